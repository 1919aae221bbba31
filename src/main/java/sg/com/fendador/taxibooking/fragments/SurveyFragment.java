/*
 * Shows a four-option rating list under a title header, with a comment box, and posts the chosen
 * answer and comment to the survey endpoint. The survey id and title come either from a push
 * payload in the fragment arguments or from the values given to the constructor. An option is
 * selected by a list tap or by an adapter callback into onResult, and the submit click only sends
 * when an option is selected. A "TRUE" reply adds the booking id to the stored answered ref ids
 * and shows a dialog whose result leads back. The inflated view is kept in a field and reused on
 * later onCreateView calls.
 */
package sg.com.fendador.taxibooking.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sg.com.fendador.taxibooking.CustomView.CustomEditText;
import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.adapter.SurveyOptionAdapter;
import sg.com.fendador.taxibooking.async.HttpPostTask;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.dialog.MessageDialog;
import sg.com.fendador.taxibooking.parser.ApiResponse;
import sg.com.fendador.taxibooking.parser.BookingHistoryItem;
import sg.com.fendador.taxibooking.parser.PushData;
import sg.com.fendador.taxibooking.parser.SurveyOption;
import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;

@SuppressLint("ValidFragment")
public class SurveyFragment extends BaseFragment {
	/**
	 * Inflated once and kept, so later onCreateView calls return the same tree with its selection
	 * and typed comment.
	 */
	View view;
	Context context;
	private TextView titleView;
	private ListView surveyList;
	private List<SurveyOption> options;
	/**
	 * Stays null until the user picks a rating; onClick refuses to send while it is null.
	 */
	private SurveyOption selectedOption = null;
	CustomEditText commentInput;
	/**
	 * Read by sendSurvey for the surveyid parameter; built in onCreateView from either the push
	 * data or the constructor title and detail.
	 */
	private ApiResponse surveyInfo;
	TextView submitButton;
	private PushData pushData;
	BookingHistoryItem booking;
	private String surveyTitle;
	private String surveyDetail;


	/**
	 * Values set here are not restored if the system recreates the fragment through the
	 * no-argument constructor.
	 */
	public SurveyFragment(BookingHistoryItem booking, String surveyTitle, String surveyDetail) {
		super();
		this.booking = booking;
		this.surveyTitle = surveyTitle;
		this.surveyDetail = surveyDetail;
	}

	/**
	 * Used with fragment arguments, which onCreateView reads for the "push" and "surveytitle"
	 * entries.
	 */
	public SurveyFragment() {
		super();
		
	}

	@Override
	public void onResume() {
		setDayNightBackground(false);
		setHeaderBackground(true);
		setMenuVisible(true);
		setDayNightTop(false);
		openPage(2, 0, "Survey", false);
		super.onResume();
	}

	@Override
	public void onPause() {
		// Assumes onCreateView has already run, since commentInput is only bound in setupViews.
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		setActivity(getActivity());
		// First creation only: builds the options and views, then reads the survey source.
		if (view == null) {
			view = inflater.inflate(R.layout.survey, null);
			// List order here fixes each option's index, which the item click handler maps back to
			// after subtracting the header.
			options = new ArrayList<SurveyOption>();
			options.add(new SurveyOption("Excellent", false));
			options.add(new SurveyOption("Good", false));
			options.add(new SurveyOption("Fair", false));
			options.add(new SurveyOption("Poor", false));
			setupViews();
			if (getArguments() != null) {
				pushData = (PushData)getArguments().getSerializable("push");
				surveyTitle = getArguments().getString("surveytitle");
				if (pushData != null)
					surveyInfo = new ApiResponse("","", pushData.getAlert(),pushData.getSurveyId());
				// setupViews already ran createHeaderView with the constructor title, so the
				// argument title is applied to the header again here.
				if (surveyTitle != null && !surveyTitle.equals(""))
					titleView.setText(surveyTitle);
			} else {
				// Passes surveyDetail in the same position where the push path passes the survey
				// id.
				surveyInfo = new ApiResponse("","", surveyTitle,surveyDetail);
			}
			trackScreen("Survey");
		} else {
			// A view can only have one parent, so the kept view is detached before being returned
			// again.
			if (view.getParent() != null) {
				ViewGroup parent = (ViewGroup)view.getParent();
				parent.removeView(view);
			}

		}
		return view;
	}

	@Override
	public void onSuccess(Object data,int requestCode,int httpResult) {
		if (requestCode == RequestCodes.SUBMIT_SURVEY) {
			if (data != null) {
				ApiResponse response = (ApiResponse)data;
				// Only the exact string "TRUE" counts as success; any other status shows the
				// server message.
				if (response.getStatus().equals("TRUE")) {
					// Only the booking path records a ref id; a survey opened from push data
					// records nothing.
					if (booking != null && !booking.getBookingId().equals("")) {
						// Answered surveys are remembered as ref ids joined by "@@@"
						String source = AppPrefs.getSurveyRefId(context);
						if (source.equals("")) {
							AppPrefs.setSurveyRefId(context, booking.getBookingId());
						} else {
							// Example: stored "A@@@B" splits to [A, B], booking C is appended and
							// the three are saved back. An id already present is added again.
							String parts[] = source.split("@@@");
							List<String> refIds = new ArrayList<String>(Arrays.asList(parts));
							refIds.add(booking.getBookingId());
							AppPrefs.setSurveyRefId(context, BookingUtils.joinRecords(refIds));
						}
					}
					// Passing SURVEY_SUBMITTED and this makes the dialog's result come back to
					// onResult, which calls goBack.
					MessageDialog dialog = new MessageDialog(context,"",response.getMessage(),ActionCodes.SURVEY_SUBMITTED,this);
					dialog.show();
				} else {
					MessageDialog dialog = new MessageDialog(context,"",response.getMessage());
					dialog.show();
				}
			}
		} else {
			super.onSuccess(data,requestCode, httpResult);
		}
	}

	@Override
	public void onResult(Object data,int requestCode, int resultCode,View view) {
		if (requestCode == ActionCodes.SURVEY_SUBMITTED) {
			goBack();
		} else if (requestCode == ActionCodes.SURVEY_OPTION) {
			if (data != null) {
				selectedOption = (SurveyOption)data;
			}
		} else if (requestCode == ActionCodes.SURVEY_CLOSE) {
			goBack();
		} else if (requestCode == ActionCodes.SURVEY_NO_SELECTION) {

		} else {
			super.onResult(data,requestCode, resultCode,view);
		}
	}

	/**
	 * Called only with selectedOption set. The stored number must split on spaces into exactly
	 * three parts, such as "65 91234567 nodate", where the first two are country code and mobile.
	 */
	public void sendSurvey() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		
		String source[] = AppPrefs.getMobileNo(context).split(" ");
		if (source.length == 3) {
			params.add(new BasicNameValuePair("countrycode",source[0]));
			params.add(new BasicNameValuePair("mobile",source[1]));
			params.add(new BasicNameValuePair("deviceUDID",BookingUtils.getAndroidId(context)));
			params.add(new BasicNameValuePair("survey_comment",commentInput.getText().toString()));
			params.add(new BasicNameValuePair("answer",selectedOption.getText()));
			// The ref id is the booking id first, then the push ref id, then an empty string.
			params.add(new BasicNameValuePair("refId",(booking != null)?booking.getBookingId():(pushData != null)?pushData.getRefId():""));
			params.add(new BasicNameValuePair("surveyid",surveyInfo.getSurveyId()));
			
			// The SUBMIT_SURVEY request code given here is the one onSuccess matches.
			new HttpPostTask(context,params,RequestCodes.SURVEY_API,this,RequestCodes.SUBMIT_SURVEY,true);

		} else {
			MessageDialog dialog = new MessageDialog(context,"","No Phone Number is added");
			dialog.show();
		}
	}


	/**
	 * Sets the titleView field that onCreateView later writes to, so it must run before the
	 * argument title is applied.
	 */
	public View createHeaderView() {
		Typeface fontface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
		LayoutInflater lf = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header =  lf.inflate(R.layout.survey_header,null);
		titleView = (TextView)header.findViewById(R.id.lblTitleSurvey);
		titleView.setTypeface(fontface);
		if (surveyTitle != null && !surveyTitle.equals(""))
			titleView.setText(surveyTitle);
		return header;
	}

	/**
	 * Needs view inflated and options filled, as onCreateView does first.
	 */
	public void setupViews() {
		Typeface fontface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
		submitButton = (TextView)view.findViewById(R.id.lblSubmit);
		surveyList = (ListView)view.findViewById(R.id.listSurvey);
		SurveyOptionAdapter adapter = new SurveyOptionAdapter(context,options,this,ActionCodes.SURVEY_OPTION);
		// The header is added before setAdapter, as older ListView versions require.
		surveyList.addHeaderView(createHeaderView());
		surveyList.setAdapter(adapter);
		commentInput = (CustomEditText)view.findViewById(R.id.txtComment);
		submitButton.setOnClickListener(this);

		surveyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions count the header row. Example: with one header, tapping "Good" at
				// position 2 selects index 1.
				selectedOption = options.get(position - surveyList.getHeaderViewsCount());
			}
		});
		submitButton.setTypeface(fontface);
		commentInput.setTypeface(fontface);
	}

	@Override
	public void onClick(View v) {
		// Only the submit button is handled; other clicks are ignored.
		if (v.getId() == submitButton.getId()) {
			if (selectedOption != null) {
				sendSurvey();
			} else {
				MessageDialog dialog = new MessageDialog(context,"","Please select one feedback.",ActionCodes.SURVEY_NO_SELECTION,this);
				dialog.show();
			}



		}
	}

}
