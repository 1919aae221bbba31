/*
 * Shows a bottom panel that lets the rider pick a metered fare range or a flat fare, and reports
 * the choice as an int code through ViewResultCallback with the given requestCode. The constructor
 * fills the labels from FareInfo and TaxiType, wires three tap handlers and a key handler, then
 * slides the panel up after 100 ms. Picking an option highlights it through updateSelection and
 * reports 1 or 2 at once. Tapping the outer layout or pressing Back reports 0. The tap paths slide
 * the panel down and dismiss after 200 ms; Back closes at once.
 */
package sg.com.fendador.taxibooking.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.parser.FareInfo;
import sg.com.fendador.taxibooking.parser.TaxiType;

public class FareChoiceDialog extends Dialog {
  private ViewResultCallback listener;
  private int requestCode;
  private FareInfo fareInfo;
  private TaxiType serviceType;
  private Context context;
  private boolean showDisclaimer;
  // 1 = metered fare, 2 = flat fare, 0 = nothing chosen
  private int selectedFare = 1;

  private RelativeLayout wholeDialogLayout;
  private LinearLayout dialogLayout;
  private RelativeLayout meteredFareLayout;
  private RelativeLayout flatFareLayout;
  private TextView meteredFareLabel;
  private TextView flatFareTextLabel;
  private TextView flatFareLabel;
  private ImageView meteredFareIcon;
  private ImageView flatFareIcon;
  private TextView disclaimerLabel;

  public FareChoiceDialog(final Context context, final ViewResultCallback listener, final int requestCode,
                          FareInfo fareInfo, final int selectedFare, final TaxiType serviceType, final boolean showDisclaimer) {
    super(context);
    this.listener = listener;
    this.fareInfo = fareInfo;
    this.serviceType = serviceType;
    this.showDisclaimer = showDisclaimer;
    // The initial highlight comes from the caller; updateSelection reads this field.
    this.selectedFare = selectedFare;
    this.context = context;

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_choose_fare);
    setCancelable(true);
    this.requestCode = requestCode;

    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    wholeDialogLayout = (RelativeLayout) findViewById(R.id.wholeDialogLayout);
    dialogLayout = (LinearLayout) findViewById(R.id.dialogLayout);
    meteredFareLayout = (RelativeLayout) findViewById(R.id.meteredFareLayout);
    flatFareLayout = (RelativeLayout) findViewById(R.id.flatFareLayout);
    meteredFareLabel = (TextView) findViewById(R.id.lblMeteredFare);
    flatFareTextLabel = (TextView) findViewById(R.id.lblTextFlatFare);
    flatFareLabel = (TextView) findViewById(R.id.lblFlatFare);
    meteredFareIcon = (ImageView) findViewById(R.id.iconSelectedMeterFare);
    flatFareIcon = (ImageView) findViewById(R.id.iconSelectedFlatFare);
    disclaimerLabel = (TextView) findViewById(R.id.lblDisclaimer);

    // The panel starts hidden, so the delayed slide-up below is what first shows it.
    dialogLayout.setVisibility(View.GONE);

    if (showDisclaimer) {
      disclaimerLabel.setVisibility(View.VISIBLE);
    } else {
      disclaimerLabel.setVisibility(View.GONE);
    }

    // The code comparison is case-insensitive: "l" or "L" titles the second option as a limo
    // transfer fare, and any other code shows FLAT FARE.
    flatFareTextLabel.setText(serviceType.getCode().toUpperCase().equals("L") ? "LIMO TRANSFER FARE" : "FLAT FARE");
    // Shows the estimate as a two-decimal range; for example, lower 12.5 and higher 18 give
    // "$12.50 - $18.00".
    meteredFareLabel.setText(String.format("$%.2f - $%.2f", fareInfo.getEstFareLower(), fareInfo.getEstFareHigher()));
    flatFareLabel.setText(String.format("$%.2f", fareInfo.getFlatFare()));

    meteredFareLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FareChoiceDialog.this.selectedFare = 1;
        updateSelection();
        // The choice is reported before the 200 ms close delay, so the callback runs while the
        // dialog is still showing.
        listener.onResult(FareChoiceDialog.this.selectedFare, requestCode, 0, null);
        Animation ani = AnimationUtils.loadAnimation(context, R.anim.ani_move_down_100);
        dialogLayout.startAnimation(ani);
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            FareChoiceDialog.this.dismiss();
          }
        }, 200);
      }
    });

    // A tap on the outer layout that the option rows do not handle counts as no choice. Unlike the
    // option taps, this path reports 0 only after the slide-down delay.
    wholeDialogLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Animation ani = AnimationUtils.loadAnimation(context, R.anim.ani_move_down_100);
        dialogLayout.startAnimation(ani);
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            FareChoiceDialog.this.selectedFare = 0;
            listener.onResult(FareChoiceDialog.this.selectedFare, requestCode, 0, null);
            FareChoiceDialog.this.dismiss();
          }
        }, 200);
      }
    });

    flatFareLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FareChoiceDialog.this.selectedFare = 2;
        updateSelection();
        listener.onResult(FareChoiceDialog.this.selectedFare, requestCode, 0, null);
        Animation ani = AnimationUtils.loadAnimation(context, R.anim.ani_move_down_100);
        dialogLayout.startAnimation(ani);
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            FareChoiceDialog.this.dismiss();
          }
        }, 200);
      }
    });

    // Paints the initial highlight before the panel becomes visible.
    updateSelection();

    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        FareChoiceDialog.this.dialogLayout.setVisibility(View.VISIBLE);
        Animation ani = AnimationUtils.loadAnimation(context, R.anim.ani_move_up_100);
        dialogLayout.startAnimation(ani);
      }
    }, 100);

    // Anchors the window to the bottom of the screen, where the slide animations run.
    getWindow().getAttributes().gravity = Gravity.BOTTOM;

    this.setOnKeyListener(new Dialog.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        // Back reports 0 and closes immediately, without the slide-down animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          FareChoiceDialog.this.selectedFare = 0;
          listener.onResult(FareChoiceDialog.this.selectedFare, requestCode, 0, null);
          FareChoiceDialog.this.dismiss();
        }
        // Returning true for every key marks each key event as handled by this listener, not only
        // Back.
        return true;
      }
    });
  }

  /**
   * Applies selectedFare to the two rows. The chosen row gets the blue rounded background and its
   * check icon; the other row gets the black background with its icon hidden. A value of 0, or any
   * value other than 1 or 2, leaves both rows unselected. The amount labels stay white in every
   * case, so only the background and the icon show the choice.
   */
  public void updateSelection() {
    if (selectedFare == 1) {
      meteredFareLayout.setBackgroundResource(R.drawable.icon_rec_blue_rounded_corner);
      meteredFareLabel.setTextColor(context.getResources().getColor(R.color.white));
      meteredFareIcon.setVisibility(View.VISIBLE);

      flatFareLayout.setBackgroundResource(R.drawable.icon_rec_black_corner);
      flatFareLabel.setTextColor(context.getResources().getColor(R.color.white));
      flatFareIcon.setVisibility(View.GONE);
    } else if (selectedFare == 2) {
      meteredFareLayout.setBackgroundResource(R.drawable.icon_rec_black_corner);
      meteredFareLabel.setTextColor(context.getResources().getColor(R.color.white));
      meteredFareIcon.setVisibility(View.GONE);

      flatFareLayout.setBackgroundResource(R.drawable.icon_rec_blue_rounded_corner);
      flatFareLabel.setTextColor(context.getResources().getColor(R.color.white));
      flatFareIcon.setVisibility(View.VISIBLE);
    } else {
      meteredFareLayout.setBackgroundResource(R.drawable.icon_rec_black_corner);
      meteredFareLabel.setTextColor(context.getResources().getColor(R.color.white));
      meteredFareIcon.setVisibility(View.GONE);

      flatFareLayout.setBackgroundResource(R.drawable.icon_rec_black_corner);
      flatFareLabel.setTextColor(context.getResources().getColor(R.color.white));
      flatFareIcon.setVisibility(View.GONE);
    }
  }
}
