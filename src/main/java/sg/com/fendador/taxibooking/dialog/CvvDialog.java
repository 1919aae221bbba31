/*
 * Prompts for a card's CVV in a non-cancellable dialog placed near the top of the screen, and
 * opens the soft keyboard shortly after it is built. OK checks the input. A failed check shows a
 * MessageDialog with action 1000 and this dialog as listener, and onResult then reopens the
 * keyboard. Valid input goes to the caller's callback as a String with the request code before the
 * keyboard is hidden and the dialog dismissed. Close dismisses without calling back.
 */
package sg.com.fendador.taxibooking.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.ViewResultCallback;

public class CvvDialog extends Dialog implements ViewResultCallback {
	private Context context;
	private EditText cvvInput;
	private TextView okButton, closeButton;
	/**
	 * Holds this dialog so the anonymous click listeners, where this means the listener, can pass
	 * it to MessageDialog.
	 */
	private ViewResultCallback selfListener;
	private int requestCode;
	public CvvDialog(Context mContext, ViewResultCallback callback, int requestCode) {
		super(mContext);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_cvv);
		this.context = mContext;
		this.selfListener = this;
		setCancelable(false);
		this.requestCode = requestCode;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout((LayoutParams.MATCH_PARENT), (LayoutParams.WRAP_CONTENT));
		
		
		TextView lblMessage;
		TextView lblTitle;
		RelativeLayout layout;
		
		lblMessage = (TextView)findViewById(R.id.lblMessage);
		lblTitle = (TextView)findViewById(R.id.lblTitle);
		layout = (RelativeLayout)findViewById(R.id.layout);
		cvvInput = (EditText) findViewById(R.id.txtCVV);
		closeButton = (TextView) findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideKeyboard();
				CvvDialog.this.dismiss();
			}
		});
		okButton = (TextView) findViewById(R.id.btnOk);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty input and input shorter than three characters get separate messages. For
				// example, "12" gets the second message and "123" is accepted.
				if(CvvDialog.this.cvvInput.getText().toString().equals(""))
				{
					new MessageDialog(mContext,"", "Please fill CVV number",1000,CvvDialog.this.selfListener).show();
				}
				else if(CvvDialog.this.cvvInput.getText().toString().length()<3)
				{
					new MessageDialog(mContext,"", "CCV number must  be 3-4 digit",1000,CvvDialog.this.selfListener).show();
				}
				else
				{
					// The caller gets the CVV before the keyboard is hidden and the dialog
					// dismissed.
					callback.onResult(CvvDialog.this.cvvInput.getText().toString(), requestCode, 0, null);
					hideKeyboard();
					CvvDialog.this.dismiss();
				}
			}
		});
		showKeyboard();

		LayoutParams p = getWindow().getAttributes();
		
		Typeface typeFaceAvenir = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
		Typeface typeFaceAvenirHeavy = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir_Heavy.ttf");
		
		okButton.setTypeface(typeFaceAvenir);
		lblTitle.setTypeface(typeFaceAvenirHeavy);
		lblMessage.setTypeface(typeFaceAvenir);
		closeButton.setTypeface(typeFaceAvenir);
		cvvInput.setTypeface(typeFaceAvenir);
		
		// Gravity TOP with y = 200 places the dialog 200 pixels below the top edge, keeping it
		// above the keyboard.
		p.gravity = Gravity.TOP;
		p.y = 200;
	}
	
	public void showKeyboard()
	{
		
		// The request is posted 300 ms later on the creating thread's Handler, giving the dialog
		// window time to be shown before the keyboard is asked for.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(cvvInput, InputMethodManager.SHOW_IMPLICIT);
				
			}
		},300);
		
		
	}

	@Override
	public void onResult(Object result, int actionCode, int errorCode, View view) {
		
		// Code 1000 comes from the validation messages. Once one is answered, the keyboard is
		// brought back for another try.
		if(actionCode == 1000)
		{
			showKeyboard();
		}		
		
	}
	
	/**
	 * Hiding uses the input's window token, so it works only while cvvInput is attached to a
	 * window.
	 */
	public void hideKeyboard() {		
	    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputManager.hideSoftInputFromWindow(cvvInput.getWindowToken(), 0);
	}

}
