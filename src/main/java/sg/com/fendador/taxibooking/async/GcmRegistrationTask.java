/*
 * Ensures a GCM registration ID is stored in AppPrefs. The constructor starts the task only when
 * BookingUtils reports a network; otherwise it passes a connectivity message to onError if a
 * callback exists. In the background it checks Play Services, and registers with GCM and saves the
 * new ID only when the stored ID equals NOPUSH. onPostExecute is empty, so callers see the outcome
 * only through AppPrefs.
 */
package sg.com.fendador.taxibooking.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;

public class GcmRegistrationTask extends AsyncTask<String, String, Object> {
	Context context;
	private TaskCallback callback;
	private int requestCode;
	GoogleCloudMessaging gcm;
	private String lastError = "";
	private static int instanceCount = 0;
	private String status = "";
	AtomicInteger retryCount = new AtomicInteger();
	String registrationId = "";

	public GcmRegistrationTask(Context context, int requestCode,
			TaskCallback callback) {
		this.context = context;
		this.requestCode = requestCode;
		this.callback = callback;
		if (BookingUtils.isNetworkAvailable(context)) {
			this.execute();
		} else {
			if (this.callback != null) {
				this.callback
						.onError(
								"Sorry! No data or limited network detected. Please ensure good network connectivity before proceeding. Thanks.",
								requestCode);
			}
		}
	}

	/**
	 * Returns true only when Play Services reports SUCCESS. For a user-recoverable code it shows
	 * the Play Services error dialog, so the context must be an Activity; for other codes it only
	 * logs.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this.context);
		boolean status = false;
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// Called from the background method: the dialog is made and shown on the UI thread.
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context,
								9000).show();
					}
				});
			} else {
				Log.i("GCM Demo", "This device is not supported.");
			}
		} else
			status = true;
		return status;
	}

	@Override
	protected void onPreExecute() {

	}

	protected Object registerInBackground(String... strings) {
		try {
			if (checkPlayServices()) {
				gcm = GoogleCloudMessaging.getInstance(this.context);
				registrationId = AppPrefs.getDeviceId(this.context);
				// Only the NOPUSH value leads to registration; any other stored value is returned
				// as it is, without contacting GCM.
				if (registrationId
						.equalsIgnoreCase("NOPUSH")) {
					try {
						if (gcm == null) {
							gcm = GoogleCloudMessaging.getInstance(this.context);
						}
						registrationId = gcm
								.register("YOUR_GCM_SENDER_ID");
						AppPrefs.setDeviceId(this.context, registrationId);
					} catch (IOException ioEx) {
						String errorText = "Error :" + ioEx.getMessage();
					}
				}
			} else {
				Log.i("GCM Demo", "No valid Google Play Services APK found.");
			}
		} catch (Exception ex) {

		}

		System.out.println(AppPrefs.getDeviceId(this.context));

		return registrationId;

	}

	protected void updateProgress(String... progress) {

	}

	@Override
	protected void onProgressUpdate(String... progress) {
		updateProgress(progress);
	}

	@Override
	protected void onPostExecute(Object result) {

	}

	@Override
	protected Object doInBackground(String... params) {
		return registerInBackground(params);
	}
}
