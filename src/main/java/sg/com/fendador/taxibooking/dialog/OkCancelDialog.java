/*
 * Builds a two-button confirmation dialog whose buttons report through a ViewResultCallback,
 * tagged with the caller's action code. Each constructor inflates a layout, hides or fills the
 * title, wires both buttons, applies an asset font and pins the window near the top. They differ
 * in which texts are set and what each button passes back. OK always calls the callback and then
 * dismisses. Cancel calls it only for specific action codes, or not at all. None of these dialogs
 * can be closed with the back button.
 */
package sg.com.fendador.taxibooking.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.constants.ActionCodes;

public class OkCancelDialog extends Dialog{

	private int actionType;
	
	private Button cancelButton, okButton;
	
	/**
	 * This is the only constructor that takes a theme and uses the android_ok_cancel1 layout. Both
	 * button labels come from the caller.
	 */
	public OkCancelDialog(int theme, Context activity, String cancelBtnTxt,
			String okBtnTxt, String message, 
			final ViewResultCallback callback, final int actionType) {
		super(activity, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.android_ok_cancel1);
		setCancelable(false);
		this.actionType = actionType;
		

		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		TextView lblMessage = (TextView) findViewById(R.id.lblMessage);
		TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
		
		lblMessage.setText(message);
		
		lblTitle.setVisibility(View.GONE);
		
		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Cancel reaches the callback only for ActionCodes.NOTIFY_CANCEL. For any other
				// action code it just closes, so a caller that must react to Cancel has to pass
				// that code.
				if(actionType == ActionCodes.NOTIFY_CANCEL){
				callback.onResult("CANCEL", actionType,0,null);
				}
				dismiss();
			}
		});

		okButton = (Button) findViewById(R.id.btnOK);
		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// OK passes the literal "OK", the action code, 0 and no view. The dialog closes
				// after the callback returns.
				callback.onResult("OK", actionType,0,null);
				dismiss();
			}
		});
		cancelButton.setText(cancelBtnTxt);
		okButton.setText(okBtnTxt);
		// The window's attribute object is changed in place below, and the font asset is loaded
		// again for every dialog built.
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/Avenir.ttc");
		okButton.setTypeface(font);
		lblTitle.setTypeface(font);
		lblMessage.setTypeface(font);
		cancelButton.setTypeface(font);
		
		// With top gravity, y is an offset of 200 pixels down from the top edge, instead of the
		// default centring.
		wmlp.gravity = Gravity.TOP;
		wmlp.y = 200;

	}
	
/**
 * Behaves like the themed constructor, but uses the dialog_ok_cancel layout, the default theme and
 * the layout's own button labels.
 */
public OkCancelDialog(Context activity,
			String message, 
			final ViewResultCallback callback, final int actionType) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_ok_cancel);
		setCancelable(false);
		this.actionType = actionType;
		

		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		TextView lblMessage = (TextView) findViewById(R.id.lblMessage);
		TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
		
		lblMessage.setText(message);
		
		lblTitle.setVisibility(View.GONE);
		
		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if(actionType == ActionCodes.NOTIFY_CANCEL){
				callback.onResult("CANCEL", actionType,0,null);
				}
				dismiss();
			}
		});

		okButton = (Button) findViewById(R.id.btnOK);
		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				callback.onResult("OK", actionType,0,null);
				dismiss();
			}
		});
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/Avenir.ttc");
		okButton.setTypeface(font);
		lblTitle.setTypeface(font);
		lblMessage.setTypeface(font);
		cancelButton.setTypeface(font);
		
		wmlp.gravity = Gravity.TOP;
		wmlp.y = 200;

	}
/**
 * In this data-carrying variant, OK hands back obj and anchorView with 1 as the third argument, so
 * the receiver can tell which item and view were confirmed.
 */
public OkCancelDialog(Context activity,
		String message, 
		final ViewResultCallback callback, final int actionType, final View anchorView, final Object obj) {
	super(activity);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.dialog_ok_cancel);
	setCancelable(false);
	this.actionType = actionType;
	

	getWindow().setBackgroundDrawable(new ColorDrawable(0));
	getWindow().setLayout(LayoutParams.MATCH_PARENT,
			LayoutParams.WRAP_CONTENT);
	
	TextView lblMessage = (TextView) findViewById(R.id.lblMessage);
	TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
	RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
	
	lblMessage.setText(message);
	
	lblTitle.setVisibility(View.GONE);
	
	cancelButton = (Button) findViewById(R.id.btnCancel);
	cancelButton.setOnClickListener(new View.OnClickListener() {

		public void onClick(View v) {

			
			// Cancel here never reaches the callback, whatever the action code.
			dismiss();
		}
	});

	okButton = (Button) findViewById(R.id.btnOK);
	okButton.setOnClickListener(new View.OnClickListener() {

		public void onClick(View v) {
			callback.onResult(obj, actionType,1,anchorView);
			dismiss();
		}
	});
	WindowManager.LayoutParams wmlp = getWindow().getAttributes();
	Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/Avenir.ttc");
	okButton.setTypeface(font);
	lblTitle.setTypeface(font);
	lblMessage.setTypeface(font);
	cancelButton.setTypeface(font);
	
	wmlp.gravity = Gravity.TOP;
	wmlp.y = 200;

}
/**
 * Like the anchor variant but without a view. OK sends obj with 1. Cancel sends the same obj with
 * 0, but only when the code is NOTIFY_CANCEL_WITH_DATA, so the third argument tells the two apart.
 */
public OkCancelDialog(Context activity,
		String message, 
		final ViewResultCallback callback, final int actionType, final Object obj) {
	super(activity);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.dialog_ok_cancel);
	setCancelable(false);
	this.actionType = actionType;
	

	getWindow().setBackgroundDrawable(new ColorDrawable(0));
	getWindow().setLayout(LayoutParams.MATCH_PARENT,
			LayoutParams.WRAP_CONTENT);
	
	TextView lblMessage = (TextView) findViewById(R.id.lblMessage);
	TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
	RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
	
	lblMessage.setText(message);
	
	lblTitle.setVisibility(View.GONE);
	
	cancelButton = (Button) findViewById(R.id.btnCancel);
	cancelButton.setOnClickListener(new View.OnClickListener() {

		public void onClick(View v) {
			if(actionType == ActionCodes.NOTIFY_CANCEL_WITH_DATA){
			callback.onResult(obj, actionType,0,null);
			}
			dismiss();
		}
	});

	okButton = (Button) findViewById(R.id.btnOK);
	okButton.setOnClickListener(new View.OnClickListener() {

		public void onClick(View v) {
			callback.onResult(obj, actionType,1,null);
			
			dismiss();
		}
	});
	WindowManager.LayoutParams wmlp = getWindow().getAttributes();
	Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/Avenir.ttc");
	okButton.setTypeface(font);
	lblTitle.setTypeface(font);
	lblMessage.setTypeface(font);
	cancelButton.setTypeface(font);
	
	wmlp.gravity = Gravity.TOP;
	wmlp.y = 200;

}
	/**
	 * This titled variant shows the given title and bolds part of the message. Its button labels
	 * are fixed to "Cancel" and "OK", and its font path comes from a string resource, not a
	 * literal.
	 */
	public OkCancelDialog(String highlightText,Context activity, String title,
			String message, 
			final ViewResultCallback callback, final int actionType) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_ok_cancel);
		setCancelable(false);
		this.actionType = actionType;
		

		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		TextView lblMessage = (TextView) findViewById(R.id.lblMessage);
		TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
		
		lblMessage.setText(message);
		lblTitle.setText(title);
		
		lblTitle.setVisibility(View.VISIBLE);
		
		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(actionType == ActionCodes.NOTIFY_CANCEL){
				callback.onResult("CANCEL", actionType,0,null);
				}
				dismiss();
			}
		});

		okButton = (Button) findViewById(R.id.btnOK);
		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				callback.onResult("OK", actionType,0,null);
				dismiss();
			}
		});
		cancelButton.setText("Cancel");
		okButton.setText("OK");
		
		
		// Setting a movement method makes the TextView store its text as a Spannable, which the
		// cast on the next line relies on. These two lines must keep this order.
		lblMessage.setMovementMethod(LinkMovementMethod.getInstance());
	     Spannable mySpannable = (Spannable)lblMessage.getText();
		
		// bold the first occurrence of the highlight text inside the message
		String strIndex = lblMessage.getText().toString();
		// For example, with highlight "Fare" in "Your Fare is ready", indexOf gives 5 and the span
		// covers 5 to 9. A miss gives -1, and the message stays plain. The exclusive flags keep
		// text inserted at either edge unbolded.
		int selectSTart = strIndex.indexOf(highlightText);
		if(selectSTart!=-1){
		StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
		mySpannable.setSpan(boldSpan, selectSTart, selectSTart+highlightText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		Typeface font = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font));
		okButton.setTypeface(font);
		lblTitle.setTypeface(font);
		lblMessage.setTypeface(font);
		cancelButton.setTypeface(font);
		
		wmlp.gravity = Gravity.TOP;
		wmlp.y = 200;

	}
	/**
	 * Custom labels come first in the argument list, ahead of the context. Otherwise the buttons
	 * behave as in the untitled constructor.
	 */
	public OkCancelDialog(String okBtnTxt,
			String cancelBtnTxt,Context activity, String message, 
			final ViewResultCallback callback, final int actionType) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_ok_cancel);
		setCancelable(false);
		this.actionType = actionType;
		

		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		TextView lblMessage = (TextView) findViewById(R.id.lblMessage);
		TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
		
		lblMessage.setText(message);
		
		lblTitle.setVisibility(View.GONE);
		
		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setText(cancelBtnTxt);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if(actionType == ActionCodes.NOTIFY_CANCEL){
				callback.onResult("CANCEL", actionType,0,null);
				}
				dismiss();
			}
		});

		okButton = (Button) findViewById(R.id.btnOK);
		okButton.setText(okBtnTxt);
		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				callback.onResult("OK", actionType,0,null);
				dismiss();
			}
		});
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/Avenir.ttc");
		okButton.setTypeface(font);
		lblTitle.setTypeface(font);
		lblMessage.setTypeface(font);
		cancelButton.setTypeface(font);
		
		wmlp.gravity = Gravity.TOP;
		wmlp.y = 200;

	}
}
