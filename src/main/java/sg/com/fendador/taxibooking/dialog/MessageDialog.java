/*
 * Shows a one-button message box from the dialog_ok layout, offered through five constructors.
 * Each builds the same views and differs only in what the OK button does and, in one case, the
 * button's text. Each constructor sets the message, hides the title label, applies the Avenir font
 * and pins the window near the top. The dialog cannot be cancelled, so Back and outside taps leave
 * it open and the OK button is the way to close it. The callback variants pass actionType as the
 * request code so the caller can tell which prompt was confirmed.
 */
package sg.com.fendador.taxibooking.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.parser.ApiResponse;

public class MessageDialog extends Dialog {
  private TextView okButton;
  private String title;

  /**
   * Plain notice: OK only dismisses, with no callback.
   */
  public MessageDialog(Context context, String title, String message) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_ok);
    this.title = title;

    this.setCancelable(false);
    getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    TextView lblMessage = (TextView) findViewById(R.id.lblMessage);
    TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
    RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);

    lblMessage.setText(message);
    // title must not be null, because equals is called on it; an empty title leaves the label's
    // layout text untouched.
    if (!title.equals("")) {
      lblTitle.setText(title);
    }

    // The title label is hidden in every case, so any title text set above is never visible.
    lblTitle.setVisibility(LinearLayout.GONE);

    okButton = (TextView) findViewById(R.id.btnOk);

    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    WindowManager.LayoutParams wmlp = getWindow().getAttributes();
    Typeface tfAvenir = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
    okButton.setTypeface(tfAvenir);
    lblTitle.setTypeface(tfAvenir);
    lblMessage.setTypeface(tfAvenir);

    // With Gravity TOP, y is an offset from the top edge, so the dialog sits 200 pixels down.
    wmlp.gravity = Gravity.TOP;
    wmlp.y = 200;   //y position
  }

  /**
   * Reports the string "OK" with actionType as the request code, and stays open when actionType is
   * KEEP_DIALOG_OPEN.
   */
  public MessageDialog(Context context, String title, String message, final int actionType, final ViewResultCallback callback) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_ok);
    this.title = title;

    this.setCancelable(false);
    getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    TextView lblMessage = (TextView) findViewById(R.id.lblMessage);
    TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
    RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);

    lblMessage.setText(message);
    if (!title.equals("")) {
      lblTitle.setText(title);
    }

    lblTitle.setVisibility(LinearLayout.GONE);

    okButton = (TextView) findViewById(R.id.btnOk);

    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // the dialog stays open for this action code
        if (actionType != ActionCodes.KEEP_DIALOG_OPEN) {
          dismiss();
        }
        // The callback runs whether or not the dialog was dismissed, so with KEEP_DIALOG_OPEN the
        // caller gets a result on each tap while the dialog stays up.
        callback.onResult("OK", actionType, 0, null);
      }
    });

    WindowManager.LayoutParams wmlp = getWindow().getAttributes();
    Typeface tfAvenir = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
    okButton.setTypeface(tfAvenir);
    lblTitle.setTypeface(tfAvenir);
    lblMessage.setTypeface(tfAvenir);

    wmlp.gravity = Gravity.TOP;
    wmlp.y = 200;   //y position
  }

  /**
   * Always dismisses, then hands back the caller's data object with actionType as the request
   * code; this variant does not check KEEP_DIALOG_OPEN.
   */
  public MessageDialog(Context context, String title, String message, final int actionType, final ViewResultCallback callback, final Object data) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_ok);
    this.title = title;

    this.setCancelable(false);
    getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    TextView lblMessage = (TextView) findViewById(R.id.lblMessage);
    TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
    RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);

    lblMessage.setText(message);
    if (!title.equals("")) {
      lblTitle.setText(title);
    }

    lblTitle.setVisibility(LinearLayout.GONE);

    okButton = (TextView) findViewById(R.id.btnOk);

    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Dismissal is requested before the callback runs, for every actionType.
        dismiss();
        callback.onResult(data, actionType, 0, null);
      }
    });

    WindowManager.LayoutParams wmlp = getWindow().getAttributes();
    Typeface tfAvenir = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
    okButton.setTypeface(tfAvenir);
    lblTitle.setTypeface(tfAvenir);
    lblMessage.setTypeface(tfAvenir);

    wmlp.gravity = Gravity.TOP;
    wmlp.y = 200;   //y position
  }

  /**
   * Like the action-code variant, but it returns the given ApiResponse instead of "OK". The
   * message text is passed separately, and response is only handed back.
   */
  public MessageDialog(Context context, String title, final ApiResponse response, String message, final int actionType, final ViewResultCallback callback) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_ok);
    this.title = title;

    this.setCancelable(false);
    getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    TextView lblMessage = (TextView) findViewById(R.id.lblMessage);
    TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
    RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);

    lblMessage.setText(message);
    if (!title.equals("")) {
      lblTitle.setText(title);
    }

    lblTitle.setVisibility(LinearLayout.GONE);

    okButton = (TextView) findViewById(R.id.btnOk);

    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (actionType != ActionCodes.KEEP_DIALOG_OPEN) {
          dismiss();
        }
        callback.onResult(response, actionType, 0, null);
      }
    });

    WindowManager.LayoutParams wmlp = getWindow().getAttributes();
    Typeface tfAvenir = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
    okButton.setTypeface(tfAvenir);
    lblTitle.setTypeface(tfAvenir);
    lblMessage.setTypeface(tfAvenir);

    wmlp.gravity = Gravity.TOP;
    wmlp.y = 200;   //y position
  }

  /**
   * Same as the action-code variant, except the button text comes from the first parameter.
   */
  public MessageDialog(String _okButtonText, Context context, String title, String message, final int actionType, final ViewResultCallback callback) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_ok);
    this.title = title;

    this.setCancelable(false);
    getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    TextView lblMessage = (TextView) findViewById(R.id.lblMessage);
    TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
    RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);

    lblMessage.setText(message);
    if (!title.equals("")) {
      lblTitle.setText(title);
    }

    lblTitle.setVisibility(LinearLayout.GONE);

    okButton = (TextView) findViewById(R.id.btnOk);
    // Replaces the layout's button text; for example, passing "Retry" makes the button read Retry.
    okButton.setText(_okButtonText);

    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (actionType != ActionCodes.KEEP_DIALOG_OPEN) {
          dismiss();
        }
        callback.onResult("OK", actionType, 0, null);
      }
    });

    WindowManager.LayoutParams wmlp = getWindow().getAttributes();
    Typeface tfAvenir = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
    okButton.setTypeface(tfAvenir);
    lblTitle.setTypeface(tfAvenir);
    lblMessage.setTypeface(tfAvenir);

    wmlp.gravity = Gravity.TOP;
    wmlp.y = 200;   //y position
  }
}
