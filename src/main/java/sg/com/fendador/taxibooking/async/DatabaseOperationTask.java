/*
 * Runs one favourites or recent-drop-off operation on a background thread and returns its output
 * through a TaskCallback. The table name picks the location favourites, the journey favourites or
 * the recent drop-offs. The operation number picks list (1), update (2), insert unless already
 * present (3) or presence check (4). The constructor starts the task at once, and onPostExecute
 * passes the operation number back as the third callback argument so the receiver can tell what
 * kind of result it holds.
 */
package sg.com.fendador.taxibooking.async;

import android.content.Context;
import android.os.AsyncTask;

import sg.com.fendador.taxibooking.database.FavouriteStore;
import sg.com.fendador.taxibooking.dialog.LoadingDialog;
import sg.com.fendador.taxibooking.parser.Address;
import sg.com.fendador.taxibooking.parser.Journey;

public class DatabaseOperationTask extends AsyncTask<String, String, Object> {
	private int resultCode;	
	private String errorMessage = "";
	private LoadingDialog dialog;
	private boolean showDialog;
	private Context context;
	private TaskCallback callback;
	
	private String tableName;
	private int operation;
	private Address location;
	private Journey journey;
	
	public DatabaseOperationTask(Context context, String _tableName, int _operation, Address _location, Journey _journey, int _resultCode, TaskCallback callbackFunction) {
		this.context = context;
		resultCode = _resultCode;
		callback = callbackFunction;
		showDialog = false;
		tableName = _tableName;
		operation = _operation;
		location = _location;
		journey = _journey;
		execute();
	}
	
	/**
	 * An unknown table name or an operation outside 1 to 4 leaves output null, and that null still
	 * reaches onSuccess.
	 */
	protected Object runDbOperation(String... dummy) {
		
		Object output = null;
		
		try {
			FavouriteStore favouriteStore = new FavouriteStore(context);
			
			//"tableFavLocation"
			if(tableName.equals("tableFavLocation")) {
				
				//View Favourite Locations
				if(operation == 1) {
					
					output = favouriteStore.getFavouriteLocations();
				
				//Update Favourite Location
				}else if(operation == 2) {
					
					favouriteStore.updateFavouriteLocation(location);
					output = "true";
				
				//Insert Favourite Location
				}else if(operation == 3) {
					
					// A duplicate is not an error: its message string goes to onSuccess, so
					// callers must compare the result with "true" to know whether the insert
					// happened.
					if(!favouriteStore.isFavouriteLocation(location)) {
						
						favouriteStore.insertFavouriteLocation(context, location);						
						output = "true";						
					}else {						
						output = "This location already exists.";						
					}
				
				//Already Exist In Favourite
				}else if(operation == 4) {
					
					// Presence is reported as the string "true" or "false", not as a Boolean.
					output = favouriteStore.isFavouriteLocation(location) ? "true" : "false"; // boolean
				}
				
			//"tableFavJourney"
			}else if(tableName.equals("tableFavJourney")) {
				
				//View favourite Journey
				if(operation == 1) {
					
					output = favouriteStore.getFavouriteJourneys();
				
				//Update Favourite Journey
				}else if(operation == 2) {
					
					favouriteStore.updateFavouriteJourney(journey);
					output = "true";
				
				//Insert Favourite Journey
				}else if(operation == 3) {
					
					if(!favouriteStore.isFavouriteJourney(journey)) {
						
						favouriteStore.insertFavouriteJourney(context, journey);
						output = "true";						
					}else {						
						output = "This location already exists.";						
					}
					
				//Already Exist
				}else if(operation == 4) {
					
					output = favouriteStore.isFavouriteJourney(journey) ? "true" : "false"; // boolean 
				}
			
			//"tableRecentDropOff"
			}else if(tableName.equals("tableRecentDropOff")) {
				
				//View recent list
				if(operation == 1) {
					
					output = favouriteStore.getRecentDropOffs();
					
				//UpdateRecent
				}else if(operation == 2) {
					
					favouriteStore.updateRecentDropOff(location);
					output = "true";
				
				//SaveRecent
				}else if(operation == 3) {
					
					// The same check-then-insert as for the favourites, keyed on the drop-off
					// address.
					if(!favouriteStore.isRecentDropOff(location)) {
						
						favouriteStore.insertRecentDropOff(context, location);
						output = "true";
					}else {
						output = "This recent location already exists.";
					}
					
				//Already Exist
				}else if(operation == 4) {
					
					output = favouriteStore.isRecentDropOff(location) ? "true" : "false"; // boolean
				}
			}
		} catch(Exception e) {
			// Any exception is reported only as this fixed text through onError, which receives no
			// part of the output.
			errorMessage = "Database Error";
		}

		return output;
	}
	
	protected void onProgress (String... dummy) {
		return;
	}
	
	@Override
	protected Object doInBackground(String... params) {
		return runDbOperation(params);
	}

	@Override
	protected void onPostExecute(Object result) {		
		if (errorMessage.equals("")) {			
			// Example: table "tableFavLocation" with operation 4 on a saved address gives
			// onSuccess("true", resultCode, 4).
			callback.onSuccess(result, resultCode, operation);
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
