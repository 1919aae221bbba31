/*
 * Shows the car of a finished ride, a row of five tappable stars and a comment box, and posts the
 * chosen rating to the server. A star tap stores the rating and rebuilds the whole star row
 * through showStars and createStarView. Submit is refused until a star is chosen. A successful
 * reply shows a dialog and appends the booking id to the rated ids kept in AppPrefs. Closing that
 * dialog with RATE_SUCCESS returns to the previous screen.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sg.com.fendador.taxibooking.CustomView.CustomEditText;
import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.HttpPostTask;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.dialog.MessageDialog;
import sg.com.fendador.taxibooking.parser.ApiResponse;
import sg.com.fendador.taxibooking.parser.BookingHistoryItem;
import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;

/**
 *
 * The RatingFragment lets the user rate the driver of a ride and sends
 * the rating to the server
 */
@SuppressLint("ValidFragment") public class RatingFragment extends BaseFragment {
	private View rootView;
	private MessageDialog messageDialog;
	private Context context;
	private TextView carNoText,  carTypeText,submitButton;
	private LinearLayout starLayout;
	private CustomEditText commentInput;
	private BookingHistoryItem ratingInfo;
	/**
	 * Star count from 0 to 5. 0 means nothing is chosen yet, and onClick blocks submission while
	 * it stays 0.
	 */
	private int rating = 0;
	public RatingFragment() {

	}
	public RatingFragment(BookingHistoryItem ratingInfo) {
		this.ratingInfo = ratingInfo;
	}
	/**
	 * Function initializes the top navigation bar
	 */
	@Override public void onResume() {
		setDayNightBackground(false);
		setHeaderBackground(true);
		setMenuVisible(true);
		setDayNightTop(false);
		openPage(2, 0, "Rate Your Driver", false);
		super.onResume();
	}
	@Override
	public void onStop() {
		// Hides the keyboard opened for the comment box so it does not stay on screen after the
		// fragment stops.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
		super.onStop();
	}
	/**
	 * @param position
	 * 		contains the position of the star
	 *
	 * @return view
	 * */
	public View createStarView(final int position, View view, boolean isSelected) {
		// A passed-in view is reused. showStars always passes null, so each call inflates a fresh
		// star cell.
		if (view == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getApplicationContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.rating_star, null);
		}
		LinearLayout starCellLayout = (LinearLayout) view.findViewById(R.id.starRateLayout);
		ImageView starImage = (ImageView) view.findViewById(R.id.imgStar);
		if (isSelected)
			starImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star_selected));
		else
			starImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.star));
		starCellLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is zero-based, so tapping the third star (position 2) sets rating to 3
				// and fills stars 0 to 2.
				rating = position + 1;
				showStars(position + 1);
			}
		});
		return view;
	}

	/**
	 * @param inflater
	 * 		LayoutInflater
	 * @param container
	 * 		ViewGroup
	 * @param savedInstanceState
	 * 		Bundle restoring previous state
	 *
	 * @return the view for this fragment
	 */
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();

		setActivity(getActivity());
		// rootView is inflated once and kept. On later calls it is detached from its old parent
		// first, because Android throws if a view that already has a parent is added again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.rate, null);
			setupViews();
			trackScreen("Rate Your Driver");
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}
	/**
	 * @param object
	 * 		The object to get the data from
	 */
	@Override public void onSuccess(Object object, int resultCode, int flag) {
		if (resultCode == RequestCodes.RATE) {
			// A null result shows nothing, and the user can tap Submit again.
			if (object != null) {
				ApiResponse apiResponse = (ApiResponse) object;
				// The status match here is case-sensitive, so only an exact "TRUE" counts as
				// success.
				if (apiResponse.getStatus().equals("TRUE")) {
					if (messageDialog == null || !messageDialog.isShowing()) {
						messageDialog = new MessageDialog(context, "", apiResponse.getResult(), ActionCodes.RATE_SUCCESS, this);
						messageDialog.show();
					}
					// The first rated id is stored alone. Later ids are split on "@@@", the new id
					// is appended and the list is rejoined by BookingUtils.joinRecords. Existing
					// entries are not checked, so rating the same booking twice stores its id
					// twice.
					if (ratingInfo != null && !ratingInfo.getBookingId().equals("")) {
						String refId = AppPrefs.getRateRefId(context);
						if (refId.equals(""))
							AppPrefs.setRateRefId(context, ratingInfo.getBookingId());
						else {
							String[] arr = refId.split("@@@");
							List<String> refList = new ArrayList<String>(Arrays.asList(arr));
							refList.add(ratingInfo.getBookingId());
							AppPrefs.setRateRefId(context, BookingUtils.joinRecords(refList));

						}
					}
				} else {
					// The server's message is shown with RATE_FAILED. onResult passes that code on
					// to the superclass.
					if (messageDialog == null || !messageDialog.isShowing()) {
						messageDialog = new MessageDialog(context, "", apiResponse.getMessage(), ActionCodes.RATE_FAILED, this);
						messageDialog.show();
					}
				}
			}
		} else
			super.onSuccess(object, resultCode, flag);
	}

	@Override public void onResult(Object object, int resultCode, int flag, View action) {
		// Only the success dialog leads back. Other results go to BaseFragment.
		if (resultCode == ActionCodes.RATE_SUCCESS) {
			goBack();
		} else
			super.onResult(object, resultCode, flag, action);
	}
	/**
	 * Sends the rating and comments to the server
	 */
	public void submitRating() {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String mobile = AppPrefs.getMobileNo(context);
		String[] strNo = mobile.split(" ");
		// The stored mobile string must have exactly three space-separated parts. The first is
		// sent as the country code and the second as the number. Any other count shows a dialog
		// and sends nothing.
		if (strNo.length == 3) {
			nameValuePairs.add(new BasicNameValuePair("countrycode", strNo[0]));
			nameValuePairs.add(new BasicNameValuePair("mobile", strNo[1]));
			nameValuePairs.add(new BasicNameValuePair("type", "1"));
			nameValuePairs.add(new BasicNameValuePair("refId", ratingInfo.getBookingId()));
			// The star count is sent as text, for example "4".
			nameValuePairs.add(new BasicNameValuePair("feedback", rating + ""));
			nameValuePairs.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(context)));
			nameValuePairs.add(new BasicNameValuePair("comments", commentInput.getText().toString()));
			// The task is not kept. Its reply comes back through this fragment's onSuccess under
			// RequestCodes.RATE.
			new HttpPostTask(context, nameValuePairs, RequestCodes.URL_RATE, this, RequestCodes.RATE, true);
		} else {
			MessageDialog tempDialog = new MessageDialog(context, "", "No Phone Number is added");
			tempDialog.show();
		}
	}

	/**
	 * setup views
	 */
	public void setupViews() {
		Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
		carNoText = (TextView) rootView.findViewById(R.id.lblCarNo);
		carTypeText = (TextView) rootView.findViewById(R.id.lblCarType);;
		starLayout = (LinearLayout) rootView.findViewById(R.id.starLayout);
		commentInput = (CustomEditText) rootView.findViewById(R.id.txtComment);
		submitButton = (TextView) rootView.findViewById(R.id.lblSubmit);
		TextView lbl1 = (TextView) rootView.findViewById(R.id.txt1);
		lbl1.setTypeface(regularTypeface);
		submitButton.setOnClickListener(this);
		// Draws the first row. With rating at 0, all five stars are unselected.
		showStars(rating);
		if (ratingInfo != null) {
			carNoText.setText(ratingInfo.getCarNo());
			carTypeText.setText(ratingInfo.getCarType());
		}
		carNoText.setTypeface(regularTypeface);
		carTypeText.setTypeface(regularTypeface);
		commentInput.setTypeface(regularTypeface);
		submitButton.setTypeface(regularTypeface);
	}

	public void showStars(int position) {
		starLayout.removeAllViews();
		// Always five stars. Each index below position is drawn selected, so showStars(3) gives
		// three filled stars and two empty ones.
		for (int i = 0; i < 5; i++) {
			if (i < position)
				starLayout.addView(createStarView(i, null, true));
			else
				starLayout.addView(createStarView(i, null, false));
		}
	}

	/**
	 * @param v the View which was clicked;
	 * */
	@Override public void onClick(View v) {
		if (submitButton.getId() == v.getId()) {
			// Requires at least one star before submitRating builds the request.
			if (rating == 0)
				showMessageDialog("", "Please rate by tapping the stars.");
			else
				submitRating();
		} else
			super.onClick(v);
	}
}
