/*
 * Shows a full-screen, title-less information dialog from dialog_where_driver_id in the Avenir
 * font. The user leaves only by the close icon, which reports to the callback before dismissing.
 */
package sg.com.fendador.taxibooking.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.ViewResultCallback;

/**
 * Shows the layout's message and, on close, hands requestCode back through the callback.
 */
public class WhereDriverDialog extends Dialog {

    private Context context = null;
    private ViewResultCallback callback = null;
    private Typeface typeface = null;
    private int requestCode = 0;

    /**
     * requestCode is never displayed. It only travels back to the callback on close.
     */
    public WhereDriverDialog(Context context, int requestCode, ViewResultCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.requestCode = requestCode;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_where_driver_id);
        // Back presses and outside taps do not close it, so the user's way out runs the close-icon
        // listener that notifies the callback.
        setCancelable(false);
        // The transparent background and full-screen size leave the layout to draw the whole
        // visible dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Runs after setContentView so findViewById can reach the layout's views.
        setupViews();
    }

    public void setupViews() {
        // A missing font asset makes createFromAsset throw here, during construction.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
        ImageView closeButton = (ImageView) findViewById(R.id.imgClose);
        TextView infoView = (TextView) findViewById(R.id.lblText);

        infoView.setTypeface(typeface);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller gets an empty string as the result, with its requestCode.
                callback.onResult("", requestCode, 0, null);
                WhereDriverDialog.this.dismiss();
            }
        });
    }
}
