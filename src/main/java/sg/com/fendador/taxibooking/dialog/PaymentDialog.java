/*
 * Shows the outcome of a payment request held in an ApiResponse and turns the user's choice into a
 * callback result tagged with actionType. A status of "TRUE" shows the success panel. Otherwise
 * the error code picks which of three panels is visible, and the response message fills the text
 * in both cases. Most labels report a string or the response itself before closing. The plain
 * close label only dismisses, and OK reports only for error codes "1" and "4".
 */
package sg.com.fendador.taxibooking.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.parser.ApiResponse;

public class PaymentDialog extends Dialog{

	public PaymentDialog(final Context activity,final ApiResponse response,final int actionType,final ViewResultCallback callback) {
		super(activity);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_payment);
		setCancelable(false);

		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.getWindow()
				.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		
		LinearLayout layout1 = (LinearLayout) this.findViewById(R.id.layout1);
		LinearLayout layout2 = (LinearLayout) this.findViewById(R.id.layout2);
		LinearLayout layout3 = (LinearLayout) this.findViewById(R.id.layout3);
		
		TextView lblHeader = (TextView) this.findViewById(R.id.lblTitle);
		TextView lblMessage = (TextView) this.findViewById(R.id.lblMessage);
		// With a null response, each panel keeps its visibility from the layout and no title or
		// message text is set.
		if(response!=null){
			if(response.getStatus().equals("TRUE")){
				lblHeader.setText("Payment Successful!");
				lblHeader.setTextColor(activity.getResources().getColor(R.color.black));
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.GONE);
				layout3.setVisibility(View.VISIBLE);
			}else{
				lblHeader.setText("There was a problem \nprocessing your payment");
				lblHeader.setTextColor(activity.getResources().getColor(R.color.red));
				// Codes "1", "4" and any unmatched code all show layout2; only "2" shows layout1.
				// A new error code needs its own branch only if it needs a different panel.
				if(response.getErrorCode().equals("1")){
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					layout3.setVisibility(View.GONE);
				}else if(response.getErrorCode().equals("2")){
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.GONE);
					layout3.setVisibility(View.GONE);
				}else if(response.getErrorCode().equals("4")){
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					layout3.setVisibility(View.GONE);
				}else{
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					layout3.setVisibility(View.GONE);
				}
			}
			// The server's message is shown in both outcomes, beneath the header chosen above.
			lblMessage.setText(response.getMessage());
		}
		
		TextView lblClose1 = (TextView) this.findViewById(R.id.lblClose1);
		TextView lblViewReceipe = (TextView) this.findViewById(R.id.lblViewReceipe);
		
		TextView lblOk = (TextView) this.findViewById(R.id.lblOk);
		TextView lblClose = (TextView) this.findViewById(R.id.lblClose);
		TextView lblTryAnother = (TextView) this.findViewById(R.id.lblTryAnother);
		
		lblClose1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reports the literal "close" and then dismisses.
				callback.onResult("close", actionType,0,null);
				dismiss();
			}
		});
		lblViewReceipe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the whole response object back, so the receiver can read the payment
				// details from it.
				callback.onResult(response, actionType,0,null);
				dismiss();
			}
		});
		lblOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// OK sends "DriverIDWrong" for code "1" and "CVV-FRAUD" for code "4". For every
				// other code it only dismisses.
				if(response.getErrorCode().equals("1")){
					callback.onResult("DriverIDWrong", actionType,0,null);
				}else if(response.getErrorCode().equals("4")){
					callback.onResult("CVV-FRAUD", actionType,0,null);
					}
				dismiss();
			}
		});
		lblClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		lblTryAnother.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Here the dialog is dismissed before the callback runs, the reverse of the other
				// labels.
				dismiss();
				callback.onResult("TryAnother", actionType,0,null);
			}
		});
	

		WindowManager.LayoutParams wmlp = this.getWindow()
				.getAttributes();
		Typeface font = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Avenir.ttc");
		// The heavy face is used only for the header and the receipt label; every other label uses
		// the regular font.
		Typeface fontHeavy = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Avenir_Heavy.ttf");
		lblClose1.setTypeface(font);
		lblViewReceipe.setTypeface(fontHeavy);
		lblOk.setTypeface(font);
		lblClose.setTypeface(font);
		lblTryAnother.setTypeface(font);
		lblHeader.setTypeface(fontHeavy);
		lblMessage.setTypeface(font);
		wmlp.gravity = Gravity.TOP;
		wmlp.y = 200;
	}

	
}
