package sg.com.fendador.taxibooking.async;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import sg.com.fendador.taxibooking.database.AddressDatabase;

/**
 * Looks up address suggestions for query and queryType in the address database on a background
 * thread and hands the resulting list to a TaskCallback.
 */
public class LocationSearchTask extends AsyncTask<String, String, Object> {
	private int resultCode;
	private String query;	
	private int queryType;	
	private String errorMessage = "";	
	Context context;
	private TaskCallback callback;
	private static int unusedCounter = 0;
	
	protected Object runQuery(String... dummy) {
		List<String> output = null;
		try {
			AddressDatabase addressDatabase = new AddressDatabase(context);
			
			output = addressDatabase.findAddressSuggestions(query, context, queryType);
		} catch(Exception e) {
			// A failed lookup yields null without setting errorMessage, so the callback gets
			// onSuccess with a null list rather than onError.
			output = null;
		}

		return output;
	}
	
	protected void onProgress (String... dummy) {
		return;
	}
	
	@Override
	protected Object doInBackground(String... params) {
		return runQuery(params);
	}

	@Override
	protected void onPostExecute(Object result) {		
		// resultCode is passed back so that one callback can tell several searches apart.
		if (errorMessage.equals("")) {			
			callback.onSuccess(result, resultCode, 0);
		} else {
			callback.onError(errorMessage, resultCode);
		}
	}

	@Override
	protected void onPreExecute() {
		return;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		onProgress(progress);
	}
}
