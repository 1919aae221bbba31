/*
 * Writes feedback text to a timestamped file on a background thread and reports the file path
 * through a TaskCallback. The constructor builds the cancelable loading dialog and starts the
 * task. onPreExecute shows the dialog, and cancels the task when there is no active network.
 * doInBackground writes the file, and onPostExecute dismisses the dialog and reports success only
 * if errorText is still empty and a path came back. The file holds a three-line device header
 * followed by each feedback line.
 */
package sg.com.fendador.taxibooking.async;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import sg.com.fendador.taxibooking.dialog.LoadingDialog;

public class FeedbackFileTask extends AsyncTask<String, String, Object> {
	private Context context;
	private TaskCallback callback;
	private LoadingDialog progressDialog;
	private int requestCode;
	private boolean showProgress;
	private String errorText = "";
	private String subject = "";
	private List<String> feedbackLines = null;
	private static final MediaScannerConnection.MediaScannerConnectionClient scannerListener = null;

	public FeedbackFileTask(Context context, List<String> data, int requestCode,
			TaskCallback callback, boolean showProgress) {
		this.context = context;
		this.requestCode = requestCode;
		this.callback = callback;
		this.feedbackLines = data;
		this.showProgress = showProgress;
		// Made here rather than in onPreExecute, so onPreExecute and onPostExecute can use it
		// without a null check.
		progressDialog = new LoadingDialog(this.context);
		progressDialog.setCancelable(true);
		this.execute();
	}

	@SuppressLint("NewApi")
	protected Object writeFeedbackFile(String... url) {

		Object dataObject = null;

		try {
			Boolean isSDPresent;
			File Root;

			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
			isSDPresent = android.os.Environment.getExternalStorageState()
					.equals(android.os.Environment.MEDIA_MOUNTED);

			// With external storage mounted, the file goes under a Comfort folder there; otherwise
			// it goes to the system data directory.
			if (isSDPresent) {
				Root = new File(Environment.getExternalStorageDirectory(),
						"Comfort");
			} else {
				Root = Environment.getDataDirectory();
			}

			Root.mkdirs();

			// The number is the current epoch milliseconds; the time zone given to Calendar does
			// not change that value.
			String name = "Feedback_"
					+ Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))
							.getTimeInMillis()
					+ ".txt";
			File file = new File(Root, name);
			String path = file.getAbsolutePath();
			BufferedWriter out = null;
			try {
				out = new BufferedWriter(new FileWriter(path));

				// A null or empty list leaves an empty file, yet the path is still returned and
				// reported as success.
				if ((feedbackLines != null) && (feedbackLines.size() > 0)) {
					// Produces a line such as "Android App version:  v2.1 (14)", with versionName
					// and then versionCode in brackets. A failing package lookup throws an
					// exception that is not an IOException, so it skips the inner catch. The
					// writer is still closed, and the outer catch returns null, which
					// onPostExecute reports as an error.
					String version = context
							.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0).versionName
							+ " ("
							+ context.getPackageManager()
									.getPackageInfo(context.getPackageName(), 0).versionCode
							+ ")"
							+ "\n";
					version = "Android App version:  v" + version;

					String model = Build.MODEL;
					String manufacturer = Build.MANUFACTURER;

					String modelPrefix = "Device model: " + model
							+ " (" + manufacturer
							+ ")"
							+ "\n";

					String androidVersionPrefix = "Android OS Version: "
							+ Build.VERSION.RELEASE + "\n";

					out.write(version);
					out.write(modelPrefix);
					out.write(androidVersionPrefix);

					for (int index = 0; index < feedbackLines.size(); index++) {
						out.write(feedbackLines.get(index)
								+ "\n");
					}

				}

			} catch (IOException e) {
				errorText = e.toString();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ex) {
					}
				}
			}

			// The returned path is always "/Comfort/" + name, even when the file went to the data
			// directory. A failed write sets errorText, and onPostExecute reports it.
			String filePath = "/Comfort/" + name;
			dataObject = filePath;

		} catch (Exception ex) {
			String error = ex.toString();
			dataObject = null;
		}
		return dataObject;
	}

	/**
	 * True only when an active network exists and is connected or connecting; onPreExecute calls
	 * it before doInBackground runs.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return (activeNetwork != null) && (activeNetwork.isConnectedOrConnecting());
	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {
			progressDialog.show();
		}
		// Offline, onError reports it and the task is cancelled: nothing is written and
		// onPostExecute is not called.
		if (!isNetworkAvailable()) {
			if ((progressDialog != null) && (showProgress))
				progressDialog.dismiss();
			callback.onError(
					"NO INTERNET CONNECTION",
					requestCode);
			cancel(true);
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
		progressDialog.dismiss();
		// A failure is reported through onError, with the text "Fail to save photo".
		if ((errorText.equals("")) && (result != null)) {
			callback.onSuccess((String) result, requestCode,
					0);
		} else {
			callback.onError("Fail to save photo", requestCode);
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected Object doInBackground(String... params) {
		return writeFeedbackFile(params);
	}
}
