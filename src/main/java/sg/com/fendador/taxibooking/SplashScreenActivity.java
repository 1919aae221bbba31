/*
 * Shows a splash screen whose background follows the time of day, logs two launch entries, starts
 * database initialisation, and on each resume with a network registers for push and requests the
 * server config. The config reply drives navigation. A fresh result is stored and used. A null
 * result or an error falls back to a config saved on an earlier run. With neither, a retry dialog
 * appears whose retry action calls fetchConfig again. Navigation goes to MainActivity once the
 * main-page flag is set, otherwise to SignupActivity.
 */
package sg.com.fendador.taxibooking;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import sg.com.fendador.taxibooking.async.DatabaseInitTask;
import sg.com.fendador.taxibooking.async.GcmRegistrationTask;
import sg.com.fendador.taxibooking.async.ServerRequestTask;
import sg.com.fendador.taxibooking.async.TaskCallback;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.database.FavouriteStore;
import sg.com.fendador.taxibooking.dialog.MessageDialog;
import sg.com.fendador.taxibooking.fragments.StatusFragment;
import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;

public class SplashScreenActivity extends FragmentActivity implements TaskCallback, ViewResultCallback {
	
	/**
	 * One error dialog is tracked here so that showError does not open a second one while the
	 * first is still showing.
	 */
	private MessageDialog messageDialog;
	private RelativeLayout backgroundLayout;
	
	public SplashScreenActivity() {
		
	}

	@Override
	public void onSuccess(Object _result, int _resultId, int type) {
		if (_resultId == RequestCodes.REQUEST_CONFIG) {
			if (_result != null) {
				AppPrefs.setConfig(this, _result.toString());
				navigateToNextScreen();
			} else {
				// A null result is handled like an error: a config saved on an earlier run is
				// enough to continue.
				String launchStr = AppPrefs.getConfig(this);
				if (!launchStr.equals("")) {
					navigateToNextScreen();
				} else {
					showError("Error on parsing data, Please try again");
				}
			}
		} else if (_resultId == RequestCodes.REQUEST_NONE) {
			
		} else if (_resultId == 1231) {
			
		}
	}
	
	@Override
	public void onResult(Object _result, int _actionCode, int _resultId, View sourceView) {
		// ACTION_RETRY is the action that showError builds its dialog with, so tapping it sends
		// the config request again.
		if (_actionCode == ActionCodes.ACTION_RETRY) {
			fetchConfig();
		}
	}

	public void showError(String _message) {
		if (messageDialog == null || !messageDialog.isShowing()) {
			messageDialog = new MessageDialog(this, "", _message, ActionCodes.ACTION_RETRY, this);
			messageDialog.show();
		}
	}

	@Override
	public void onError(String _message, int _resultId) {
		String launchStr = AppPrefs.getConfig(this);
		if (!launchStr.equals("")) {
			navigateToNextScreen();
		} else {
			showError(_message);
		}
	}

	public void sendTrackingEvent(String description) {
		String time = BookingUtils.currentTimestamp();
		// Each call opens a new store and appends one entry keyed by the current timestamp.
		FavouriteStore favouriteStore = new FavouriteStore(this);
		favouriteStore.addEntry(time, description);
	}

	public void dismissMessage() {
		if (messageDialog != null && messageDialog.isShowing()) {
			messageDialog.dismiss();
		}
	}

	public void setupViews() {
		backgroundLayout = (RelativeLayout) findViewById(R.id.splashLayout1234);
		
		// Night background from 18:00 to 04:59 (GMT+8), day background otherwise
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		// HOUR is on the 12-hour clock (0 to 11), and AM_PM gives the half. For example, 17:30
		// gives hour 5 PM, which fails the > 5 test and keeps the day background, while 18:10
		// gives 6 PM and switches to night.
		int currentHr = calendar.get(Calendar.HOUR);
		int midDay = calendar.get(Calendar.AM_PM);
		if((currentHr > 5 && midDay != Calendar.AM) || (currentHr < 5 && midDay != Calendar.PM))
			backgroundLayout.setBackgroundResource(R.drawable.splash_night);
		else
			backgroundLayout.setBackgroundResource(R.drawable.splash_day);

		TextView swanTaxi = (TextView)findViewById(R.id.txt1);
		TextView taxibooking = (TextView)findViewById(R.id.txt2);
		TextView island = (TextView)findViewById(R.id.txt3);
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Avenir.ttc");
		taxibooking.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Avenir_Heavy.ttf"));
		island.setTypeface(tf);
		swanTaxi.setTypeface(tf);
	}
	
	public void fetchConfig() {
		String mobileNo = AppPrefs.getMobileNo(this);
		String countryCode = "";
		String mobile = "";
		String extra = "";
		
		// Stored mobile number has the form "<countrycode> <mobile> <date>"
		String[] data = mobileNo.split(" ");
		// The number fields are sent only when the value splits into exactly three parts with the
		// first two non-empty. For example, "65 91234567 nodate" adds
		// "&countrycode=65&mobile=91234567". Any other value, including an empty one, sends only
		// deviceUDID.
		if (data.length == 3 && !data[0].equals("") && !data[1].equals("")) {
			countryCode = data[0];
			mobile = data[1];
			
			extra = "&countrycode=" + countryCode + "&mobile=" + mobile;
		}
		
		String configUrl = RequestCodes.CONFIG_URL + "?deviceUDID=" + BookingUtils.getAndroidId(this) + extra; 

		// The reply comes back through onSuccess or onError tagged REQUEST_CONFIG.
		new ServerRequestTask(this, configUrl, RequestCodes.REQUEST_CONFIG, this, false);
	}

	public void registerForPush() {
		new GcmRegistrationTask(this, RequestCodes.REQUEST_PUSH_REGISTER, this);
	}

	public void navigateToNextScreen() {
		Intent nextAct;
		// VerificationActivity sets this flag after a successful OTP check. Calling finish() in
		// both branches keeps the splash off the back stack.
		if (AppPrefs.isMainPage(this)) {
			nextAct = new Intent(this, MainActivity.class);
			startActivity(nextAct);
			finish();
		} else {
			nextAct = new Intent(this, SignupActivity.class);
			startActivity(nextAct);
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		setupViews();

		// Clears static references held over from an earlier session and resets the starting tab
		// before any other screen opens.
		StatusFragment.instance = null;
		MainActivity.instance = null;
		MainActivity.currentTab = "Booking";
		
		AppPrefs.setFirstLaunchFlag(this, true);
		
		sendTrackingEvent("Did become active.");
		sendTrackingEvent("Launch");
		
		new DatabaseInitTask(this, 1231, this);

		// Changes the process-wide default zone, so any later Calendar or date formatting without
		// an explicit zone uses Singapore time. setupViews asks for GMT+8 itself and does not rely
		// on this.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		dismissMessage();
	}

	@Override
	protected void onResume() {
		// Closes any dialog left from before, ahead of a new config request that may raise
		// another.
		dismissMessage();
		super.onResume();

		// Without a network neither call runs, and the screen stays until a later resume finds
		// one.
		if (BookingUtils.isNetworkAvailable(this)) {
			registerForPush();
			fetchConfig();
		}
	}

}
