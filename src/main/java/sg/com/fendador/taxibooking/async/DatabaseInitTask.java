/*
 * Prepares the address database on a background thread and reports the outcome through a
 * TaskCallback. The constructor starts the task itself, so creating an instance is enough to run
 * it, and as AsyncTask requires it must be created on the main thread. An empty errorMessage marks
 * success.
 */
package sg.com.fendador.taxibooking.async;

import android.content.Context;
import android.os.AsyncTask;

import sg.com.fendador.taxibooking.database.AddressDatabase;
import sg.com.fendador.taxibooking.dialog.LoadingDialog;

public class DatabaseInitTask extends AsyncTask<String, String, Object> {
	private int resultCode;	
	private String errorMessage = "";
	private LoadingDialog dialog;
	private boolean showDialog;
	private Context context;
	private TaskCallback callback;
	
	public DatabaseInitTask(Context context, int _resultCode, TaskCallback callbackFunction) {
		this.context = context;
		resultCode = _resultCode;
		callback = callbackFunction;
		showDialog = false;
		// Calling execute here means each instance runs once; a second execute on the same task
		// would throw.
		execute();
	}
	
	protected Object runDatabaseInit(String... dummy) {
		try {
			AddressDatabase addressDatabase = new AddressDatabase(context);
			addressDatabase.prepareDatabase();
		} catch(Exception e) {
			// Any failure becomes this fixed text, which makes onPostExecute call onError instead
			// of onSuccess.
			errorMessage = "Database Error";
		}

		return null;
	}
	
	protected void onProgress (String... dummy) {
		return;
	}
	
	@Override
	protected Object doInBackground(String... params) {
		return runDatabaseInit(params);
	}

	@Override
	protected void onPostExecute(Object result) {		
		if (errorMessage.equals("")) {			
			// Success carries no data: the result is null and the extra argument is 0.
			callback.onSuccess(result, resultCode, 0);
		} else {
			callback.onError(errorMessage, resultCode);
		}	
		
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
	  	}
	}

	@Override
	protected void onPreExecute() {
		if (showDialog) {	
			if (dialog == null) {
				dialog = new LoadingDialog(context); 
				dialog.setCancelable(true);
			}
			dialog.show();
		}
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		onProgress(progress);
	}

}
