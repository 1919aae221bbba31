/*
 * Runs a nearest-address lookup on a background thread and hands the outcome to a TaskCallback on
 * the UI thread. onPreExecute can show a loading dialog, doInBackground queries AddressDatabase,
 * and onPostExecute dismisses the dialog. onPostExecute then picks onSuccess or onError from the
 * shared error field.
 */
package sg.com.fendador.taxibooking.async;

import android.content.Context;
import android.os.AsyncTask;

import sg.com.fendador.taxibooking.database.AddressDatabase;
import sg.com.fendador.taxibooking.dialog.LoadingDialog;
import sg.com.fendador.taxibooking.parser.Address;

/**
 * Looks up the nearest Address for latitude and longitude off the UI thread. The constructor starts the
 * task itself, with no network check.
 */
public class DatabaseLoadTask extends AsyncTask<String, String, Object> {
	private Context context;
	private TaskCallback callback;
	private LoadingDialog progressDialog;
	private int requestCode;
	private boolean showProgress;
	/**
	 * Stays empty unless the lookup throws. onPostExecute tests only this field, so a lookup that
	 * returns null without throwing still reaches onSuccess with a null result.
	 */
	private String error = "";
	private String latitude = "";
	private String longitude = "";
	private int serviceType = 0;

	public DatabaseLoadTask(Context context, String latitude, String longitude,
							int requestCode, TaskCallback callback, boolean showProgress, int serviceType) {
		this.context = context;
		this.requestCode = requestCode;
		this.callback = callback;
		this.showProgress = showProgress;
		this.latitude = latitude;
		this.longitude = longitude;
		this.serviceType = serviceType;
		// Must stay last, because execute runs onPreExecute at once on this thread, and
		// onPreExecute reads showProgress and context.
		this.execute();
	}

	protected Object loadFromDatabase(String... url) {
		Address address = null;
		try {
			address = new AddressDatabase(context).findNearestAddress(latitude, longitude, context, serviceType);
		} catch (Exception ex) {
			error = "Database Error";
		}

		return address;
	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {
			if (progressDialog == null) {
				progressDialog = new LoadingDialog(context);
				progressDialog.setCancelable(true);
			}
			progressDialog.show();
		}

	}

	protected void updateProgress(String... progress) {

	}

	@Override
	protected void onProgressUpdate(String... progress) {
		updateProgress(progress);
	}

	@Override
	protected void onPostExecute(Object result) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if (error.equals("")) {
			callback.onSuccess(result, requestCode, 0);
		} else {
			callback.onError(error, requestCode);
		}

	}

	@Override
	protected Object doInBackground(String... params) {
		return loadFromDatabase(params);
	}
}
