/*
 * Lets the user page through saved mobile numbers, choose one as the default, add numbers up to a
 * cap and delete any number that is not the default. Numbers are read from FavouriteStore into a
 * ViewPager, and currentPage tracks the shown page for the arrows and the default choice. Choosing
 * a page that differs from the default first posts a job-status request, and only a "0" reply in
 * onSuccess saves the number as "country mobile date" in AppPrefs and MainActivity.phoneParts.
 * Adding goes through a dialog over a blurred snapshot, and both its result and the delete
 * confirmation return through onResult. refreshSwitchState, run on every resume, decides whether
 * the add icon shows and reloads the list.
 */
package sg.com.fendador.taxibooking.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sg.com.fendador.taxibooking.CustomView.BlurHelper;
import sg.com.fendador.taxibooking.MainActivity;
import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.adapter.PhoneNumberPagerAdapter;
import sg.com.fendador.taxibooking.async.HttpPostTask;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.dialog.MessageDialog;
import sg.com.fendador.taxibooking.dialog.MobileNumberDialog;
import sg.com.fendador.taxibooking.dialog.OkCancelDialog;
import sg.com.fendador.taxibooking.parser.ContactRecord;
import sg.com.fendador.taxibooking.database.FavouriteStore;
import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;

public class SwitchNumberFragment extends BaseFragment{
	View view;
	Context context;
	private ViewPager pager ;
	private ImageView leftArrow;
	private ImageView rightArrow;
	/**
	 * Index of the shown page; set by the page listener and reset to 0 each time the list is
	 * reloaded.
	 */
	private int currentPage;
	private TextView selectHint;
	private List<ContactRecord> mobileNumbers;
	private PhoneNumberPagerAdapter pagerAdapter;
	private RelativeLayout wholeLayout;
	private RelativeLayout bgLayout;
	/**
	 * Holds this for the anonymous click handler, which passes it to the add dialog as the result
	 * callback.
	 */
	private ViewResultCallback listener;
	private RelativeLayout blurLayout;
	private RelativeLayout deleteLayout;
	private OkCancelDialog deleteDialog;
	private MobileNumberDialog addDialog;
	@Override
	public void onResume() {
		setDayNightBackground(false);
		setHeaderBackground(true);
		setMenuVisible(true);
		refreshSwitchState();
		setDayNightTop(false);
		super.onResume();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		context = getActivity();
		setActivity(getActivity());
		listener = this;
		WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();

		// Wider screens get wider pager padding so neighbouring pages peek in. Example: a width of
		// 720 gives 150.
		if (width < 600) {
			sidePadding = 80;
		} else if (width >= 600 && width < 800) {
			sidePadding = 150;
		} else {
			sidePadding = 200;
		}
		// The view is inflated once; on later calls it is detached from its old parent before
		// being returned.
		if (view == null) {
			view = inflater.inflate(R.layout.switch_phone_no, null);
			setupViews();
			trackScreen("Switch Mobile Number");
		} else {
			if (view.getParent() != null) {
				ViewGroup parent = (ViewGroup)view.getParent();
				parent.removeView(view);
			}

		}
		return view;
	}

	/**
	 * Overwritten on every onCreateView from the screen width before the pager uses it.
	 */
	private int sidePadding = 200;
	@Override
	public void onSuccess(Object data,int requestCode,int httpResult) {
		if (requestCode == RequestCodes.CHECK_JOB_STATUS) {
			// The reply "0" allows the change; anything else, including null, shows the refusal
			// message.
			if (data != null && data.toString().equals("0")) {
				// Uses the page shown when the reply arrives, not a value saved when the request
				// was sent.
				ContactRecord record = mobileNumbers.get(currentPage);
				// A null or empty date becomes "nodate" so the stored string always splits into
				// three parts. Example: country "65", mobile "91234567", no date gives "65
				// 91234567 nodate".
				MainActivity.phoneParts = new String[]{record.getCountryCode(),record.getMobile(),(record.getDate() != null && !record.getDate().equals(""))? record.getDate():"nodate"};
				String date = (record.getDate() != null && !record.getDate().equals(""))? record.getDate():"nodate";
				AppPrefs.setMobileNo(context, record.getCountryCode() + " " + record.getMobile() + " " + date);	
				// Rebuilds the adapter over the same list and returns to the page that was shown.
				int pos = pager.getCurrentItem();
				pager.removeAllViews();

				pagerAdapter = new PhoneNumberPagerAdapter(context,mobileNumbers);
				if (mobileNumbers.size() > 1) {
					pager.setClipToPadding(false);	
					pager.setPadding(sidePadding, 0, sidePadding, 0);
				} 
				pager.setAdapter(pagerAdapter);
				pager.setCurrentItem(pos);	
				AppPrefs.setDeleteCardId(context, "");
			} else {
				MessageDialog dialog = new MessageDialog(context,"","Current Default Mobile number is in the process of booking and not allowed to change  new number");
				dialog.show();

			}
		}
		// The base handler runs for every request code, including CHECK_JOB_STATUS after it is
		// handled here.
		super.onSuccess(data, requestCode, httpResult);
	}

	@Override
	public void onResult(Object data,int requestCode, int resultCode,View view) {
		// Non-null data means a number was added: the list is reloaded and the pager jumps to the
		// last page, where no right arrow is needed.
		if (requestCode == ActionCodes.ADD_MOBILE_NUMBER) {
			if (data != null) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						refreshSwitchState();
						pager.setCurrentItem(mobileNumbers.size() - 1);
						rightArrow.setVisibility(View.GONE);
					}
				});

			}	
			((Activity)context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Undoes the setMenuVisible(false) and blur made when the add dialog opened.
					setMenuVisible(true);
					blurLayout.setVisibility(View.GONE);

				}
			});
		} else if (requestCode == ActionCodes.DELETE_MOBILE_NUMBER) {
			// Reads the pager's current item again rather than currentPage.
			ContactRecord record = mobileNumbers.get(pager.getCurrentItem());
			FavouriteStore store = new FavouriteStore(context);
			// At least one stored number must remain, so a store with one or fewer is refused.
			if (store.getCount() <= 1) {
				showMessageDialog("","Can't delete.You must have to save at least one mobile no to book");
			} else {
				String source[] = AppPrefs.getMobileNo(context).split(" ");
				if (source.length == 3) {		
					// Compares only the mobile part, exactly. If the stored default does not split
					// into three parts, nothing is removed and no message shows.
					if (!source[1].equals(record.getMobile())) {
						// The key record carries only the mobile number, with "0" in its fourth
						// field.
						store.removeContact(new ContactRecord("","",record.getMobile(),"0",""));
						loadMobileNumbers();	
						MessageDialog dialog = new MessageDialog(context,"","Mobile number is successfully deleted.");
						dialog.show();
					} else {
						MessageDialog dialog = new MessageDialog(context,"","Default mobile number cannot be deleted.");
						dialog.show();
					}
				} 

			}
			// Runs for every delete outcome so the add icon follows the new count.
			refreshSwitchState();

		} else if (requestCode == ActionCodes.SET_DEFAULT_NUMBER) {
			ContactRecord record = mobileNumbers.get(currentPage);
			MainActivity.phoneParts = new String[]{record.getCountryCode(),record.getMobile(),(record.getDate() != null && !record.getDate().equals(""))? record.getDate():"nodate"};
			AppPrefs.setMobileNo(context, record.getCountryCode() + " " + record.getMobile() + " " + ((record.getDate() != null && !record.getDate().equals(""))? record.getDate():"nodate"));
		} else {
			super.onResult(data,requestCode, resultCode,view);
		}
	}


	/**
	 * Replaces the list, adapter and page listener in full and resets the arrows to the first-page
	 * state.
	 */
	public void loadMobileNumbers() {
		FavouriteStore store = new FavouriteStore(context);
		mobileNumbers = store.getContacts();
		try {
			int numbers = Integer.parseInt(getUserInfo().getMaxNumbers());
		} catch (Exception e) {

		}

		pager.removeAllViews();
		pagerAdapter = new PhoneNumberPagerAdapter(context,mobileNumbers);
		// Side padding is only applied when there is more than one page to peek at.
		if (mobileNumbers.size() > 1) {
			pager.setClipToPadding(false);	
			pager.setPadding(sidePadding, 0, sidePadding, 0);
		}
		pager.setAdapter(pagerAdapter);
		// A new adapter puts the pager on the first page without telling the listener.
		currentPage = 0;


		// Replaces any earlier listener, so only one tracks currentPage.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				currentPage = pos;
				if (currentPage ==  0) {
					leftArrow.setVisibility(View.GONE);
				} else {
					leftArrow.setVisibility(View.VISIBLE);
				}
				// Example: with three numbers, page 1 shows both arrows and page 2 hides the right
				// one.
				if (currentPage == mobileNumbers.size() - 1 ) {
					rightArrow.setVisibility(View.GONE);
				} else {
					rightArrow.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// These are the arrow states for the first page. One number hides both arrows; two or more
		// hide only the left one.
		if (mobileNumbers.size() == 1) {
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.GONE);
		} else if (mobileNumbers.size() >= 2) {
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Binds the views that loadMobileNumbers and onClick use; the pager is filled later by
	 * refreshSwitchState from onResume.
	 */
	public void setupViews() {
		Typeface fontface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
		TextView titleView = (TextView)view.findViewById(R.id.lblTitle);
		selectHint = (TextView)view.findViewById(R.id.lblSelectAsDefault);
		wholeLayout = (RelativeLayout)view.findViewById(R.id.wholeLayout);
		titleView.setTypeface(fontface);
		selectHint.setTypeface(fontface);
		blurLayout = (RelativeLayout)view.findViewById(R.id.bgblurLayout);
		bgLayout = (RelativeLayout)view.findViewById(R.id.bgLayout);
		// Taps are ignored while an add dialog is already showing.
		getBtnSwitch().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (addDialog != null && addDialog.isShowing()) {

				} else {
					// Blur a snapshot of the screen behind the add-number dialog
					View rootView = getContentView();
					if (rootView != null) {
						// Copies the drawing cache before disabling it, so the bitmap remains
						// after the cache is dropped.
						rootView.setDrawingCacheEnabled(true);
						rootView.buildDrawingCache(true);
						Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
						if (bitmap != null) {

							rootView.setDrawingCacheEnabled(false);

							// Scales to 70% before blurring with radius 6. Example: 1080x1920
							// becomes 756x1344.
							Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, 
									(int) (bitmap.getWidth()*0.7), (int) (bitmap.getHeight()*0.7), true); 
							if (resizedBitmap != null) {
								Bitmap blurredBitmap = BlurHelper.blur(context, resizedBitmap,6);
								if (blurredBitmap != null) {
									blurLayout.setBackgroundDrawable(new BitmapDrawable(blurredBitmap));
									blurLayout.setVisibility(View.VISIBLE);
									// The header bar is hidden while the blur shows. It is shown
									// again in onResult after the add dialog returns.
									setMenuVisible(false);
								}
							}

						}
					}

					FavouriteStore store = new FavouriteStore(context);
					// The cap is 3 when user info is missing or not a number. A count at the cap
					// is refused, as refreshSwitchState hides this icon there.
					int maxNumber = 3;
					try {
						getUserInfo().getMaxNumbers();
						maxNumber = Integer.parseInt(getUserInfo().getMaxNumbers());
					} catch(Exception e) {

					}
					if (store.getCount() < maxNumber) {
						addDialog = new MobileNumberDialog(context,ActionCodes.ADD_MOBILE_NUMBER,listener);
						addDialog.show();	
					} else {
						// No dialog will report back to undo the blur, so it is undone here.
						setMenuVisible(true);
						blurLayout.setVisibility(View.GONE);
						new MessageDialog(context,"","You can only add up to " + maxNumber + " mobile numbers.").show();
					}
				}
			}

		});
		leftArrow = (ImageView)view.findViewById(R.id.leftArrow);
		rightArrow = (ImageView)view.findViewById(R.id.rightArrow);
		deleteLayout = (RelativeLayout)view.findViewById(R.id.deleteLlayout);
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
		selectHint.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);


		pager = (ViewPager)view.findViewById(R.id.pager1);


	}

	/**
	 * The country code is taken from MainActivity.phoneParts and the mobile from the stored
	 * string; the reply reaches onSuccess under CHECK_JOB_STATUS.
	 */
	public void requestJobStatus() {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		String source[] = AppPrefs.getMobileNo(context).split(" ");
		if (source.length == 3) {
			params.add(new BasicNameValuePair("countrycode",MainActivity.phoneParts[0]));
			params.add(new BasicNameValuePair("mobile",source[1]));
			sendTrackingEvent("Request job status");
			params.add(new BasicNameValuePair("deviceUDID",BookingUtils.getAndroidId(context)));
			new HttpPostTask(context,params,RequestCodes.JOB_STATUS_API,this,RequestCodes.CHECK_JOB_STATUS,true);

		} else {
			MessageDialog dialog = new MessageDialog(context,"","No Phone Number is added");
			dialog.show();
		}
	}


	/**
	 * If the cap or the store count cannot be read, switchAllow stays true and the add icon shows.
	 */
	public void refreshSwitchState() {
		boolean switchAllow = true;
		try {
			FavouriteStore store = new FavouriteStore(context);
			int num = Integer.parseInt(getUserInfo().getMaxNumbers());
			// At or above the cap, openPage gets 0 instead of 7, so the add icon is hidden.
			if (store.getCount() >= num) {
				switchAllow = false;
			} else {
				switchAllow = true;
			}
		} catch (Exception e) {

		}
		if (switchAllow) {

			openPage(1, 7, "Switch Mobile Number", false);
		} else {

			openPage(1, 0, "Switch Mobile Number", false);
		}
		loadMobileNumbers();
	}

	@Override
	public void onClick(View v) {
		if (leftArrow.getId() == v.getId()) {
			if (currentPage != 0) {

				// ViewPager calls onPageSelected, which updates currentPage and the arrows.
				pager.setCurrentItem(currentPage - 1);
			}
		} else if (rightArrow.getId() == v.getId()) {
			if (currentPage + 1 <= mobileNumbers.size()) {

				// ViewPager keeps any index past the last page within range.
				pager.setCurrentItem(currentPage + 1);
			}
		} else if (selectHint.getId() == v.getId()) {
			String source[] = AppPrefs.getMobileNo(context).split(" ");
			ContactRecord record = mobileNumbers.get(currentPage);
			// A job-status check is only requested when the page differs from the default. The
			// mobile part is compared case-insensitively.
			// Without a three-part stored number, requestJobStatus shows that none is added.
			if (source.length != 3 || !record.getMobile().equalsIgnoreCase(source[1])) {
				requestJobStatus();	
			}

		} else if (deleteLayout.getId() == v.getId()) {
			if (deleteDialog != null && deleteDialog.isShowing()) {

			} else {
				// The confirmed result returns as DELETE_MOBILE_NUMBER to onResult, which reads
				// the current page again.
				ContactRecord record = mobileNumbers.get(pager.getCurrentItem());
				deleteDialog = new OkCancelDialog(context,"Are you sure you want to delete " + record.getCountryCode() +  record.getMobile() + "?",this,ActionCodes.DELETE_MOBILE_NUMBER);
				deleteDialog.show();
			}

		}

	}

}
