/*
 * Collects a four-part one-time code and checks it with the server for the mobile number, name and
 * title passed in through the intent. Typing moves focus between the boxes, and once all four are
 * filled the code is joined and posted. The verify button runs the same path and points at the
 * first empty box. A successful reply stores the profile defaults, the main-page flag and the
 * number as "<countrycode> <mobile> nodate", the form that SplashScreenActivity.fetchConfig
 * splits. It then opens MainActivity on its card tab. A resend is gated by a rate check.
 */
package sg.com.fendador.taxibooking;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sg.com.fendador.taxibooking.async.GcmRegistrationTask;
import sg.com.fendador.taxibooking.async.HttpPostTask;
import sg.com.fendador.taxibooking.async.TaskCallback;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.database.FavouriteStore;
import sg.com.fendador.taxibooking.dialog.MessageDialog;
import sg.com.fendador.taxibooking.parser.ApiResponse;
import sg.com.fendador.taxibooking.parser.ResponseParser;
import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;

public class VerificationActivity extends FragmentActivity implements View.OnClickListener,
		TaskCallback {

	private TextView verifyButton;
	private EditText otpBox1;
	private EditText otpBox2;
	private EditText otpBox3;
	private EditText otpBox4;
	private TextView resendButton;
	public MessageDialog alertDialog = null;
	/**
	 * Starts false, and nothing in this class sets it, so back presses are ignored unless outside
	 * code enables it.
	 */
	public boolean canGoBack = false;
	private RelativeLayout backgroundLayout;		
	
	/**
	 * Set once from the intent extras. mobile and countryCode go with both the verify and the
	 * resend requests; username and title go only with verify.
	 */
	private String mobile;
	private String countryCode;
	private String title;
	private String username;
	/**
	 * Chooses the stored default profile and is sent as comRef.
	 */
	private boolean pushEnabled;
	
	/**
	 * Set to this activity in onCreate before any other use; showAlert, the post tasks and the
	 * stores all read it.
	 */
	private Context context;

	@Override
	public void onSuccess(Object _result, int _reslutId, int type) {
		if (_reslutId == RequestCodes.REQUEST_RESEND_OTP) {
			// A null resend result leaves the screen unchanged, unlike the verify branch below,
			// which alerts.
			if (_result != null) {
				ApiResponse reponse = (ApiResponse) _result;
				// A resend counts as successful only for the exact upper-case "TRUE"; the verify
				// reply below ignores case.
				if (reponse.getStatus().equals("TRUE")) {
					otpBox1.setText("");
					otpBox2.setText("");
					otpBox3.setText("");
					otpBox4.setText("");
					// Focus is set last because clearing the boxes fires their watchers, which can
					// move focus between them.
					otpBox1.requestFocus();
				} else {
					showAlert("ERROR", reponse.getMessage());
					return;
				}
			}
		} else if (_reslutId == RequestCodes.REQUEST_VERIFY_OTP) {
			if (_result != null) {
				ApiResponse reponse = (ApiResponse) _result;
				if (reponse.getStatus().equalsIgnoreCase("TRUE")) {
					// Seven @@@-separated flags; pushEnabled alone picks between the two patterns.
					String defaultProfile = (pushEnabled ? "true@@@true@@@true@@@false@@@false@@@false@@@true"
							: "false@@@false@@@false@@@false@@@false@@@false@@@false");
					AppPrefs.setProfileInfo(this, defaultProfile);
					// Once this flag is set, SplashScreenActivity goes straight to MainActivity.
					AppPrefs.setMainPage(this, true);
					AppPrefs.setUserName(this, username);
					AppPrefs.setTitle(this, title);
					// The literal nodate fills the third part so the value splits into exactly
					// three fields, e.g. "65 91234567 nodate".
					AppPrefs.setMobileNo(context,countryCode+" "+mobile+" nodate");
					
					FavouriteStore store = new FavouriteStore(context);
					store.saveUser(countryCode,mobile,"1","nodate");
					
					Intent lNextAct = new Intent(this, MainActivity.class);
					
                    Bundle extras = new Bundle();
               	    // Tells MainActivity which tab to open first.
               	    extras.putString("CURRENT_TAB", "Register Card");
               	    
               	    lNextAct.putExtras(extras);
               	    
					startActivity(lNextAct);
					finish();
				} else {
					// Error code 1 also clears the boxes for a fresh entry, code 2 only alerts,
					// and any other code returns without a message.
					if (reponse.getErrorCode().equals("1")) 
					{
						
						otpBox1.setText("");
						otpBox2.setText("");
						otpBox3.setText("");
						otpBox4.setText("");
						showAlert("", reponse.getMessage());
					}
					
					else if(reponse.getErrorCode().equals("2"))
					{
						showAlert("", reponse.getMessage());
					}
					
					else
						return;
				}
			} else {
				showAlert("", "Server no response.");
				return;
			}
		}
	}

	/**
	 * Builds the form fields for VERIFY_OTP_URL; the reply reaches onSuccess or onError tagged
	 * REQUEST_VERIFY_OTP.
	 */
	public void submitOtp(String _otp) {
		
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("name", username));
		param.add(new BasicNameValuePair("salutation", title));
		param.add(new BasicNameValuePair("countrycode", countryCode));
		param.add(new BasicNameValuePair("mobile", mobile));
		param.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(this)));
		// Concatenating the boolean with a string gives "true" or "false".
		param.add(new BasicNameValuePair("comRef", pushEnabled + ""));
		param.add(new BasicNameValuePair("deviceType", "ANDROID"));
		// Read at submit time, so it holds whatever token the background registration has saved by
		// then, possibly still NOPUSH.
		param.add(new BasicNameValuePair("notificationToken", AppPrefs.getDeviceId(this)));
		param.add(new BasicNameValuePair("otp", _otp));

		new HttpPostTask(context, param, RequestCodes.VERIFY_OTP_URL, this, RequestCodes.REQUEST_VERIFY_OTP,
				true);
	}

	@Override
	public void onError(String _message, int _resultId) {
		showAlert("", _message);
	}

	public void showAlert(String _title, String _message) {
		// Each call builds and shows its own dialog; earlier dialogs are not dismissed here.
		MessageDialog messageDialog = new MessageDialog(context, _title, _message);
		messageDialog.show();
	}

	public void registerPushToken() {
		
		
		try {
			
				// Registration is attempted only when Play Services is available. Any exception
				// from the check or the task start is caught and ignored.
				if(BookingUtils.isPlayServicesAvailable(this))
				{
					// Register only while no push token has been stored yet. GCM's register blocks
					// and fails on the UI thread, so the task registers and saves the token in the
					// background.
					if (AppPrefs.getDeviceId(context).equalsIgnoreCase("NOPUSH")) 
					{
						// The null callback means no result comes back to this activity.
						new GcmRegistrationTask(context, RequestCodes.REQUEST_PUSH_REGISTER, null);
					}
				}
				
			
			
		} catch (Exception e) {
			
		}
	}

	public void readIntentExtras() {
		// Requires the launching intent to carry extras. A missing PUSH key reads as false.
		Bundle extras = getIntent().getExtras();
		
		mobile = extras.getString("MOBILE");
		countryCode = extras.getString("COUNTRYCODE");
		username = extras.getString("USERNAME");
		title = extras.getString("TITLE");
		pushEnabled = extras.getBoolean("PUSH");
	}

	public void setupViews() {
		Typeface mTypefaceLightC = Typeface.createFromAsset(getAssets(),
				"fonts/Avenir.ttc");
		Typeface mTypefaceBookingHeading = Typeface.createFromAsset(
				getAssets(), "fonts/Avenir_Heavy.ttf");
		
		backgroundLayout = (RelativeLayout) findViewById(R.id.bgLayout);
		
		TimeZone tz = TimeZone.getTimeZone("GMT+8");
		Calendar c = Calendar.getInstance(tz);
		
		Date date = c.getTime();
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		String strTime = df.format(date);
		
		// Zero-padded HH:mm:ss strings sort like times, so this string compare selects 06:00:00
		// through 17:59:59 as day. For example, 05:59:59 sorts before 06:00:00 and gets the night
		// background.
		if((strTime.compareTo("06:00:00") >= 0) && (strTime.compareTo("17:59:59") <= 0))
			backgroundLayout.setBackgroundResource(R.drawable.bg_day);
		else
			backgroundLayout.setBackgroundResource(R.drawable.bg_night);

		verifyButton = (TextView) findViewById(R.id.lblVerify);
		TextView verifyOtpheading = (TextView) findViewById(R.id.txt11);
		TextView verifyOtpText = (TextView) findViewById(R.id.txt12);
		TextView chkCartext = (TextView) findViewById(R.id.txt10);		
		otpBox1 = (EditText) findViewById(R.id.lblText1);
		otpBox2 = (EditText) findViewById(R.id.lblText2);
		otpBox3 = (EditText) findViewById(R.id.lblText3);
		otpBox4 = (EditText) findViewById(R.id.lblText4);
		resendButton = (TextView) findViewById(R.id.lblResendCode);

		verifyButton.setOnClickListener(this);
		resendButton.setOnClickListener(this);

		verifyButton.setTypeface(mTypefaceLightC);
		otpBox1.setTypeface(mTypefaceBookingHeading);
		otpBox2.setTypeface(mTypefaceBookingHeading);
		otpBox3.setTypeface(mTypefaceBookingHeading);
		otpBox4.setTypeface(mTypefaceBookingHeading);
		chkCartext.setTypeface(mTypefaceLightC);
		verifyOtpText.setTypeface(mTypefaceLightC);
		verifyOtpheading.setTypeface(mTypefaceBookingHeading);
		resendButton.setTypeface(mTypefaceLightC);

		TextView lblOtp = (TextView) findViewById(R.id.lblOTP);
		lblOtp.setVisibility(View.GONE);
		
		// Each box moves focus forward when filled and back when cleared;
		// the OTP is submitted as soon as all four boxes are filled
		otpBox1.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				 
			}

			public void afterTextChanged(Editable edit) {
				
				// Only the first three boxes move focus forward; the fourth box only checks for
				// completion.
				if(edit.length()>0)
					otpBox2.requestFocus();
				// Any edit that leaves all four boxes non-empty submits again, including a change
				// to a box that was already filled.
				if (allOtpFilled())
					verifyOtp();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
		});
		
		otpBox2.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s + "" != null) {
					if (((s + "").equals(""))) {
						// Matches one character deleted from the start of the box, which empties a
						// one-character box, and steps focus back to the previous box.
						if (start == 0 && before == 1 && count == 0) {
							otpBox1.requestFocus();
						}
					}
				}
			}

			public void afterTextChanged(Editable edit) {
				if(edit.length()>0)
					otpBox3.requestFocus();
				if (allOtpFilled())
					verifyOtp();
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
		});
		
		otpBox3.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s + "" != null) {
					if (((s + "").equals(""))) {
						if (start == 0 && before == 1 && count == 0) {
							otpBox2.requestFocus();
						}
					}
				}
			}

			public void afterTextChanged(Editable edit) {
				if(edit.length()>0)
					otpBox4.requestFocus();
				if (allOtpFilled())
					verifyOtp();
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}		
			
		});
		
		otpBox4.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s + "" != null) {
					if (((s + "").equals(""))) {
						if (start == 0 && before == 1 && count == 0) {
							otpBox3.requestFocus();
						}
					}
				}
			}

			public void afterTextChanged(Editable edit) {
			
				if (allOtpFilled())
					verifyOtp();
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
		});

		// Keeps the keyboard open whenever this window has focus, so the boxes can be typed into
		// without tapping.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);		
		
	}

	public void resendOtp() {
		// The rate check decides whether a resend request goes out; the reply arrives in onSuccess
		// tagged REQUEST_RESEND_OTP.
		if (BookingUtils.checkRateLimit(context)) {
			ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("mobile", mobile));
			param.add(new BasicNameValuePair("countrycode", countryCode));
			param.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(this)));
			param.add(new BasicNameValuePair("deviceType", "ANDROID"));
			new HttpPostTask(context, param, RequestCodes.RESEND_OTP_URL, this, RequestCodes.REQUEST_RESEND_OTP,
					true);
		} else {
			// The wait shown comes from the saved config's otpWaitMinutes. Integer.parseInt throws
			// NumberFormatException if that value is not a whole number; "5" gives "after 5
			// minutes."
			String limit = ResponseParser.parseConfig(
					AppPrefs.getConfig(this)).getOtpWaitMinutes();
			showAlert(
					"",
					"OTP request is over limit.  Please try again after "
							+ Integer.parseInt(limit) + " minutes.");
		}
	}

	public boolean allOtpFilled() {
		// Empty means zero characters, so a box holding only a space counts as filled.
		return !otpBox1.getText().toString().equals("")
				&& !otpBox2.getText().toString().equals("")
				&& !otpBox3.getText().toString().equals("")
				&& !otpBox4.getText().toString().equals("");
	}

	public void verifyOtp() {
		// Checks the boxes in order and focuses the first empty one. For example, with boxes 2 and
		// 4 empty, only box 2 is reported.
		if (otpBox1.getText().toString().equals("")) {
			showAlert("", "Please enter OTP.");
			otpBox1.requestFocus();
		} else if (otpBox2.getText().toString().equals("")) {
			showAlert("", "Please enter OTP.");
			otpBox2.requestFocus();
		} else if (otpBox3.getText().toString().equals("")) {
			showAlert("", "Please enter OTP.");
			otpBox3.requestFocus();
		} else if (otpBox4.getText().toString().equals("")) {
			showAlert("", "Please enter OTP.");
			otpBox4.requestFocus();
		} else {
			// Boxes are joined in order; for example, 1, 2, 3 and 4 give "1234".
			String otp = otpBox1.getText().toString()
					+ otpBox2.getText().toString()
					+ otpBox3.getText().toString()
					+ otpBox4.getText().toString();

			submitOtp(otp);
		}		
	}
	
	@Override
	public void onBackPressed() {
		handleBack();
	}	
	
	// Back navigation is blocked unless canGoBack is set
	public void handleBack() {
		if (canGoBack)
			super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by view id, so the two need distinct ids in the layout.
		if (verifyButton.getId() == v.getId()) {

			verifyOtp();
		} else if (resendButton.getId() == v.getId()) {

			resendOtp();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verification);
		
		// Set before readIntentExtras and setupViews so that every later step and callback sees
		// it.
		context=this;
		readIntentExtras();
		setupViews();
	}
	
	@Override
	protected void onDestroy() {
		// Closes the keyboard before the window is torn down, using the first box's window token.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	  	imm.hideSoftInputFromWindow(otpBox1.getWindowToken(), 0);
	  	
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();		
	}

	@Override
	protected void onResume() {

		super.onResume();

        // Runs on every resume. The NOPUSH check inside stops it registering again once a token is
        // saved.
        registerPushToken();
		
		InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(otpBox1,0);
		
		// After a successful verification, this screen closes itself if it comes back into view.
		if (AppPrefs.isMainPage(context)) {
			finish();
		}

			int rateLimit = 0;
			try {
				String limit = ResponseParser.parseConfig(
						AppPrefs.getConfig(context)).getRateLimit();
				rateLimit = Integer.parseInt(limit);
			} catch (Exception e) {

			}
		
	}
}
