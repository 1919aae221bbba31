/*
 * Collects a reason for cancelling a booking: either one of three fixed reasons or a typed reason.
 * It then posts a cancellation request and, on success, records the booking's ref id in
 * preferences. Submit validates the choice, and submitCancel builds the form and starts an
 * HttpPostTask. onSuccess then shows a MessageDialog with action 111, and onResult answers that
 * code by reporting the ref id to the caller and closing. Typing text clears the adapter's
 * selection, so a typed reason and a listed reason are not normally both active. The close button
 * reports an empty string instead.
 */
package sg.com.fendador.taxibooking.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sg.com.fendador.taxibooking.CustomView.CustomEditText;
import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.adapter.ReasonListAdapter;
import sg.com.fendador.taxibooking.async.HttpPostTask;
import sg.com.fendador.taxibooking.async.TaskCallback;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.parser.ApiResponse;
import sg.com.fendador.taxibooking.parser.BookingInfo;
import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;

public class CancelBookingDialog extends Dialog implements TaskCallback, ViewResultCallback{
	private Context context;
	/**
	 * The list order fixes the feedback codes sent to the server, 1 to 3; code 0 means a typed
	 * reason.
	 */
	List<String> reasons;
	private CustomEditText otherReasonInput;
	private int requestCode;
	private ViewResultCallback callback;
	private int selectedReason;
	private ReasonListAdapter reasonAdapter;
	private BookingInfo booking;
	LinearLayout parentLayout;
	
	public CancelBookingDialog(Context context, BookingInfo booking, ViewResultCallback callback, int requestCode, LinearLayout parentLayout) {		
		super(context);
		Typeface avenir = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cancel_booking);
		this.parentLayout = parentLayout;
		setCancelable(false);	
		this.callback = callback;
		this.requestCode = requestCode;
		this.booking = booking;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout((LayoutParams.MATCH_PARENT), (LayoutParams.WRAP_CONTENT)); 
		
		//find the views
		LinearLayout mainLayout;
		mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
		ImageView closeButton = (ImageView)findViewById(R.id.imgClose);
		otherReasonInput = (CustomEditText)findViewById(R.id.lblOther);
		ListView reasonList = (ListView)findViewById(R.id.listCancel);
		TextView submitLabel = (TextView)findViewById(R.id.lblSubmit);
		TextView sorry = (TextView)findViewById(R.id.txt1);
		TextView letUsKnow = (TextView)findViewById(R.id.txt2);
		reasons = new ArrayList<String>();
		otherReasonInput.setTypeface(avenir);
		submitLabel.setTypeface(avenir);
		sorry.setTypeface(avenir);
		letUsKnow.setTypeface(avenir);
		otherReasonInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// typing an own reason clears the selected reason
				if(s.length()>0)
				{
					// -1 is the adapter's "nothing selected" value, which submit turns into
					// feedback code 0.
					reasonAdapter.setSelectedIndex(-1);
					reasonAdapter.notifyDataSetChanged();
				}
			
				
			}
		});
		
		// add cancel reasons to list
		reasons.add("Waiting time was too long.");
		reasons.add("I've got another taxi.");
		reasons.add("Taxi did not arrive.");
		
		reasonAdapter = new ReasonListAdapter(context, reasons, this, 1111, otherReasonInput);
		reasonList.setAdapter(reasonAdapter);
		reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedReason = position;
			}

		});
				
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty result with the caller's request code tells the caller the dialog was
				// closed without cancelling. A successful cancel reports the ref id instead.
				CancelBookingDialog.this.callback.onResult("", CancelBookingDialog.this.requestCode, 0, null);
				dismiss();
			}
		});
		
		submitLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The adapter index maps to a feedback code: -1 gives 0 and indexes 0 to 2 give 1
				// to 3. For example, "Taxi did not arrive." at index 2 becomes 3.
				int selectedIndex = 0;
				if(reasonAdapter.getSelectedIndex()==-1)
				{
					selectedIndex = 0;
				}
				else
				{
					selectedIndex = reasonAdapter.getSelectedIndex()+1;										
				}
				
				// Submission is refused only when no reason is selected and the text box is empty.
				if(selectedIndex==0&&otherReasonInput.getText().toString().equals(""))
				{
					new MessageDialog(context, "", "Please select one of the reasons or share your reason.").show();
				}
				else
				{
					submitCancel();
				}
				
			}
		});

		// The window behind is blurred, and the dialog is pinned to the top, leaving room for the
		// keyboard below.
		getWindow().addFlags(LayoutParams.FLAG_BLUR_BEHIND);
		getWindow().getAttributes().gravity = Gravity.TOP;
		
	}

	/**
	 * The stored mobile number must be exactly three space-separated parts, and only the first two
	 * are sent, as country code and mobile. An empty stored number does nothing at all. Any other
	 * part count shows a message.
	 */
	public void submitCancel() {
		int selectedIndex = 0;
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String mobileInfo = AppPrefs.getMobileNo(context);
		if(!mobileInfo.equals(""))
		{
			String[] mobileSplit = mobileInfo.split(" ");
			if(mobileSplit.length==3)
			{
				nameValuePairs.add(new BasicNameValuePair("countrycode",mobileSplit[0]));
				nameValuePairs.add(new BasicNameValuePair("mobile",mobileSplit[1]));
				if(reasonAdapter.getSelectedIndex()!=-1)
				{
					selectedIndex = reasonAdapter.getSelectedIndex()+1;
				}
				nameValuePairs.add(new BasicNameValuePair("type","2"));
				nameValuePairs.add(new BasicNameValuePair("refId", booking.getRefId()));
				nameValuePairs.add(new BasicNameValuePair("feedback", selectedIndex+""));
				// Typed text is sent only with feedback code 0; with a listed reason the comments
				// field is empty.
				nameValuePairs.add(new BasicNameValuePair("comments", selectedIndex==0?otherReasonInput.getText().toString():""));
				nameValuePairs.add(new BasicNameValuePair("deviceUDID",BookingUtils.getAndroidId(context)));

				// This dialog is the task's callback, so the reply arrives in onSuccess or onError
				// tagged with CANCEL_REQUEST.
				new HttpPostTask(context,nameValuePairs,RequestCodes.CANCEL_URL,this,RequestCodes.CANCEL_REQUEST,true);
			}
			else
			{
				new MessageDialog(context, "", "No Phone Number is added.").show();
			}
		}
		
	}

	@Override
	public void onSuccess(Object result, int requestType, int errorCode) {
		// Replies for other request types are ignored.
		if(requestType== RequestCodes.CANCEL_REQUEST)
		{
			if(result!=null){
				final ApiResponse res = (ApiResponse)result;
				// The status must equal "TRUE" exactly, case included. Any other value shows the
				// server's message and keeps the dialog open.
				if(res.getStatus().equals("TRUE")){
					
					if(booking!=null && !booking.getRefId().equals(""))
					{
						// cancelled ref ids are stored joined by "@@@"
						String refIds = AppPrefs.getCancelRefId(context);
						// The first id is stored as is. Later ids are split out, appended and
						// rejoined with BookingUtils.joinRecords. Duplicates are not checked, so
						// the same id can appear twice.
						if(refIds.equals(""))
						{
							AppPrefs.setCancelRefId(context, booking.getRefId());
						}
						else
						{
							String[] refIdSplit = refIds.split("@@@");
							List<String> dataList = new ArrayList<String>(Arrays.asList(refIdSplit));
							dataList.add(booking.getRefId());
							refIds = BookingUtils.joinRecords(dataList);
							AppPrefs.setCancelRefId(context,refIds);
							
						}
					}
					
					// Action code 111 and this dialog as listener route the message's result into
					// onResult below. The caller is told only from there.
					new MessageDialog(context, "", res.getMessage(), 111, this).show();
				}
				else
				{
					new MessageDialog(context, "", res.getMessage()).show();
				}
			}	
			else
			{
				new MessageDialog(context, "", "Error").show(); 
			}
		}
		
	
		
	}

	@Override
	public void onResult(Object result, int actionCode, int errorCode, View rootView) {
		// Only code 111, from the success message, reports the cancelled ref id and closes the
		// dialog.
		if(actionCode == 111){
			callback.onResult(booking.getRefId(), requestCode, 0, null);
			dismiss();
		}
		
	}

	@Override
	public void onError(String message, int requestType) {
		new MessageDialog(context, "", message).show(); 
	}
	
	/**
	 * Every close path goes through here, so the keyboard opened for the reason box is always
	 * hidden first.
	 */
	@Override
	public void dismiss() {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(otherReasonInput.getWindowToken(), 0);
		super.dismiss();		
	}

}
