package sg.com.fendador.taxibooking.async;

import android.content.Context;
import android.os.AsyncTask;

import sg.com.fendador.taxibooking.database.AddressDatabase;
import sg.com.fendador.taxibooking.dialog.LoadingDialog;
import sg.com.fendador.taxibooking.parser.Address;

/**
 * Looks up the nearest Address for query and filter off the UI thread. The constructor starts the
 * task itself, with no network check.
 */
public class DatabaseLoadTask extends AsyncTask<String, String, Object> {
	private Context context;
	private TaskCallback callback;
	private LoadingDialog progressDialog;
	private int requestCode;
	private boolean showProgress;
	private String error = "";
	private String query = "";
	private String filter = "";
	private int limit = 0;

	public DatabaseLoadTask(Context context, String query, String filter,
							int requestCode, TaskCallback callback, boolean showProgress, int limit) {
		this.context = context;
		this.requestCode = requestCode;
		this.callback = callback;
		this.showProgress = showProgress;
		this.query = query;
		this.filter = filter;
		this.limit = limit;
		this.execute();
	}

	/**
	 * Any exception becomes "Database Error" and goes to onError. A null address without an
	 * exception still reaches onSuccess.
	 */
	protected Object loadFromDatabase(String... url) {
		Address address = null;
		try {
			address = new AddressDatabase(context).findNearestAddress(query, filter, context, limit);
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
