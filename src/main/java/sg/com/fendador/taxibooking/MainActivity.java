/*
 * Hosts the taxi booking screens in one fragment container and keeps a separate back stack of
 * fragments for each tab, keyed by the exact tab title strings used throughout. Menu picks, push
 * notifications and back presses all lead into openTab, switchFragment and popFragment, which set
 * the static currentTab and change the matching stack before replacing the container's fragment.
 * The shared header is set up per screen through setTabLayout, which also decides whether an
 * unread news count is fetched. Background tasks report back through the callback interfaces this
 * activity implements. onCreate must bind views and build the stacks before the first tab is
 * opened.
 */
package sg.com.fendador.taxibooking;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sg.com.fendador.taxibooking.async.FeedbackFileTask;
import sg.com.fendador.taxibooking.async.HttpPostTask;
import sg.com.fendador.taxibooking.async.ServerRequestTask;
import sg.com.fendador.taxibooking.async.TaskCallback;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.async.ResultCallback;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.database.FavouriteStore;
import sg.com.fendador.taxibooking.dialog.MessageDialog;
import sg.com.fendador.taxibooking.dialog.OkCancelDialog;
import sg.com.fendador.taxibooking.dialog.AdSplashDialog;
import sg.com.fendador.taxibooking.fragments.AboutFragment;
import sg.com.fendador.taxibooking.fragments.BookingFragment;
import sg.com.fendador.taxibooking.fragments.CreditCardFragment;
import sg.com.fendador.taxibooking.fragments.CreditCardWebFragment;
import sg.com.fendador.taxibooking.fragments.RegisterCardFragment;
import sg.com.fendador.taxibooking.fragments.FavouritesFragment;
import sg.com.fendador.taxibooking.fragments.HistoryFragment;
import sg.com.fendador.taxibooking.fragments.NavigationFragment;
import sg.com.fendador.taxibooking.fragments.NewsFragment;
import sg.com.fendador.taxibooking.fragments.PaymentFragment;
import sg.com.fendador.taxibooking.fragments.ProfileFragment;
import sg.com.fendador.taxibooking.fragments.StatusFragment;
import sg.com.fendador.taxibooking.fragments.SwitchNumberFragment;
import sg.com.fendador.taxibooking.parser.TaxiType;
import sg.com.fendador.taxibooking.parser.ResponseParser;
import sg.com.fendador.taxibooking.parser.PushData;
import sg.com.fendador.taxibooking.parser.BookingConfig;
import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;

public class MainActivity extends FragmentActivity implements View.OnClickListener, TaskCallback, ViewResultCallback, ResultCallback {
	private RelativeLayout gifLayout;
	private RelativeLayout notiNoLayout;
	private TextView lblPushNo;
	private BookingConfig bookingConfig;
	private ViewResultCallback viewResultCallback;
	/**
	 * Raised by incrementUnreadCount and sent, then reset to 0, by sendPushRequest.
	 */
	private int unreadCount;
	private FavouriteStore favouriteStore;
	private RelativeLayout notificationLayout, nearByTaxiLayout;
	private TextView lblNearByTaxi;
	private ImageView imageviewDayNight;
	private AdSplashDialog adSplashDialog;
	/**
	 * The dialog opened by showMessageDialog, kept so that a second message is dropped while one
	 * is still on screen.
	 */
	private MessageDialog activeDialog;
	/**
	 * Static handle to the current activity as a result listener; set in onCreate and cleared in
	 * onDestroy.
	 */
	public static ResultCallback mainListener;
	/**
	 * One back stack per tab name, filled by initTabStacks; the top of a stack is the fragment
	 * that tab shows. Any tab name passed to openTab, switchFragment or onBackPressed must be one
	 * of these keys, or the lookup returns null.
	 */
	private HashMap<String, Stack<android.support.v4.app.Fragment>> tabStacks;
	private ImageView btnMenu, btnPlus, btnBack, btnCancel, btnPlusSwitch, btnPlusBooking, btnPlusFav,imgNotification;
	private TaskCallback taskCallback = null;
	private RelativeLayout taxiMainLayout, menuLayout;
	/**
	 * Static, so the last tab survives into a new instance of the activity in the same process
	 * unless readCurrentTab overwrites it.
	 */
	public static String currentTab = "Booking";
	/**
	 * Gate for showNotificationCount: only a count reply that arrives while this is true puts a
	 * number on the badge.
	 */
	public boolean isPushCountRequested = false;
	/**
	 * Stored mobile number split on spaces, filled once in onCreate.
	 */
	public static String[] phoneParts;
	/**
	 * Points at the activity only while it is resumed; onPause clears it and onResume sets it
	 * again.
	 */
	public static MainActivity instance;
	private TextView lblTitle;
	Handler handler = null;
	/**
	 * Taxi types from the parsed booking config, shared statically and filled in onCreate.
	 */
	public static List<TaxiType> taxiTypes = null;
	Typeface typeface = null;

	private void addPermissionIfMissing(List<String> permissionsList, String permission) {
		// Below API 23 permissions are granted at install, so nothing is added and no runtime
		// request follows.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Check for permission
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				permissionsList.add(permission);
			}
		}

	}

	private boolean collectMissingPermissions(List<String> permissionsList) {
		addPermissionIfMissing(permissionsList, "android.permission.ACCESS_FINE_LOCATION");
		addPermissionIfMissing(permissionsList, "android.permission.ACCESS_COARSE_LOCATION");
		// True when at least one of the two location permissions still needs asking; onStart then
		// requests the list.
		return (permissionsList.size() > 0);
	}

	public int getTabStackSize(String tab) {
		// Returns 0 both when the stacks are not built yet and when the tab name has no stack.
		return this.tabStacks == null || this.tabStacks.get(tab) == null ? 0 : this.tabStacks.get(tab).size();
	}

	/**
	 * Configures the header for a screen. menu picks the left button (1 menu, 2 back, 3 plus,
	 * anything else none). type picks the right-side control (8 favourite plus, 7 switch plus, 3
	 * plus, 4 news bell, 5 nearby-taxi label, 6 cancel, 9 booking plus, others none). Each type
	 * branch sets all seven right-side controls, so nothing carries over from the previous screen.
	 * Because every type except 3 hides btnPlus again, menu 3 shows the plus button only when type
	 * is 3.
	 */
	public void setTabLayout(int menu, int type, String title, boolean isVisibleCancelBtn) {
		if (menu == 1) {
			this.btnMenu.setVisibility(View.VISIBLE);
			this.btnBack.setVisibility(View.GONE);
			this.btnPlus.setVisibility(View.GONE);
		} else if (menu == 2) {
			this.btnMenu.setVisibility(View.GONE);
			this.btnBack.setVisibility(View.VISIBLE);
			this.btnPlus.setVisibility(View.GONE);
		} else if (menu == 3) {
			this.btnMenu.setVisibility(View.GONE);
			this.btnBack.setVisibility(View.GONE);
			this.btnPlus.setVisibility(View.VISIBLE);
		} else {
			this.btnMenu.setVisibility(View.GONE);
			this.btnBack.setVisibility(View.GONE);
			this.btnPlus.setVisibility(View.GONE);
		}

		// Cleared on every call, and the badge is hidden, so a count reply that arrives after the
		// user has moved to another screen is not shown.
		this.isPushCountRequested = false;
		this.notiNoLayout.setVisibility(View.GONE);
		if (type == 8) {
			this.isPushCountRequested = false;
			this.btnPlus.setVisibility(View.GONE);
			this.btnPlusSwitch.setVisibility(View.GONE);
			this.btnPlusBooking.setVisibility(View.GONE);
			this.btnPlusFav.setVisibility(View.VISIBLE);
			this.notificationLayout.setVisibility(View.GONE);
			this.nearByTaxiLayout.setVisibility(View.GONE);
			this.btnCancel.setVisibility(View.GONE);
		} else if (type == 7) {
			this.isPushCountRequested = false;
			this.btnPlus.setVisibility(View.GONE);
			this.btnPlusSwitch.setVisibility(View.VISIBLE);
			this.btnPlusBooking.setVisibility(View.GONE);
			this.btnPlusFav.setVisibility(View.GONE);
			this.notificationLayout.setVisibility(View.GONE);
			this.nearByTaxiLayout.setVisibility(View.GONE);
			this.btnCancel.setVisibility(View.GONE);
		} else if (type == 3) {
			this.isPushCountRequested = false;
			this.btnPlus.setVisibility(View.VISIBLE);
			this.btnPlusBooking.setVisibility(View.GONE);
			this.btnPlusFav.setVisibility(View.GONE);
			this.btnPlusSwitch.setVisibility(View.GONE);
			this.notificationLayout.setVisibility(View.GONE);
			this.nearByTaxiLayout.setVisibility(View.GONE);
			this.btnCancel.setVisibility(View.GONE);
		} else if (type == 4) {
			// For the news screen, the count is fetched only when BookingUtils.isNowNotAfter
			// accepts the configured news date and a news timestamp is already stored. In the
			// other two cases the current time in GMT+8 is saved as the news timestamp instead,
			// and the badge stays hidden.
			if (!BookingUtils.isNowNotAfter(this, this.getBookingConfig().getNewsNotiDate())) {
				this.isPushCountRequested = false;
				AppPrefs.setNewsNoti(this, Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).getTimeInMillis());
			} else if (AppPrefs.getNewsNoti(this) == 0) {
				this.isPushCountRequested = false;
				AppPrefs.setNewsNoti(this, Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).getTimeInMillis());
			} else {
				this.requestPushCount();
				// Set right after the request so that showNotificationCount accepts the count when
				// the reply reaches onSuccess.
				this.isPushCountRequested = true;
			}

			this.btnPlusBooking.setVisibility(View.GONE);
			this.btnPlus.setVisibility(View.GONE);
			this.btnPlusFav.setVisibility(View.GONE);
			this.btnPlusSwitch.setVisibility(View.GONE);
			this.notificationLayout.setVisibility(View.VISIBLE);
			this.nearByTaxiLayout.setVisibility(View.GONE);
			this.btnCancel.setVisibility(View.GONE);
		} else if (type == 5) {
			this.isPushCountRequested = false;
			this.btnPlus.setVisibility(View.GONE);
			this.btnPlusBooking.setVisibility(View.GONE);
			this.btnPlusFav.setVisibility(View.GONE);
			this.btnPlusSwitch.setVisibility(View.GONE);
			this.notificationLayout.setVisibility(View.GONE);
			this.nearByTaxiLayout.setVisibility(View.VISIBLE);
			this.btnCancel.setVisibility(View.GONE);
		} else if (type == 6) {
			this.isPushCountRequested = false;
			this.btnPlus.setVisibility(View.GONE);
			this.notificationLayout.setVisibility(View.GONE);
			this.nearByTaxiLayout.setVisibility(View.GONE);
			this.btnPlusSwitch.setVisibility(View.GONE);
			this.btnPlusFav.setVisibility(View.GONE);
			this.btnPlusBooking.setVisibility(View.GONE);
			this.btnCancel.setVisibility(View.VISIBLE);
		} else if (type == 9) {
			this.isPushCountRequested = false;
			this.btnPlus.setVisibility(View.GONE);
			this.notificationLayout.setVisibility(View.GONE);
			this.nearByTaxiLayout.setVisibility(View.GONE);
			this.btnPlusSwitch.setVisibility(View.GONE);
			this.btnPlusFav.setVisibility(View.GONE);
			this.btnPlusBooking.setVisibility(View.VISIBLE);
			this.btnCancel.setVisibility(View.GONE);
		} else {
			this.isPushCountRequested = false;
			this.btnPlus.setVisibility(View.GONE);
			this.btnPlusSwitch.setVisibility(View.GONE);
			this.notificationLayout.setVisibility(View.GONE);
			this.btnPlusFav.setVisibility(View.GONE);
			this.btnPlusBooking.setVisibility(View.GONE);
			this.nearByTaxiLayout.setVisibility(View.GONE);
			this.btnCancel.setVisibility(View.GONE);
		}

		// A null or empty title clears the label, so an earlier screen's title is never left
		// showing.
		if (title != null && !title.equals("")) {
			this.lblTitle.setText(title);
		} else {
			this.lblTitle.setText("");
		}
	}

	@Override
	public void onSuccess(Object result, int resultCode, int requestCode) {
		// Result of the FeedbackFileTask started from onResult, which is created with this request
		// code and this activity as callback.
		if (resultCode == ActionCodes.SHARE_FEEDBACK) {

			String[] mobile = AppPrefs.getMobileNo(this).split(" ");
			String countrycode = "";
			// Only a stored number that splits into exactly three space-separated parts gives a
			// country code, made by joining the first two parts. Any other form sends an empty
			// code.
			if (mobile.length == 3) {
				countrycode = mobile[0] + mobile[1];
			}

			BookingUtils.sendEreceiptEmail(this, this.getString(R.string.title_sharing_email), "", "", result.toString(), this.getBookingConfig().getFeedbackEmail(), true,
					AppPrefs.getTitle(this) + " " + AppPrefs.getUserName(this), countrycode, "", "", "");
		} else if (resultCode == RequestCodes.PUSH_COUNT) {
			if (result != null) {
				// ResponseParser.parseCount gives an Integer, or null for an empty or failed reply.
				// Zero or a negative count leaves the badge untouched.
				int unreadPushCount = Integer.parseInt(result.toString());
				// The badge is also only drawn when isPushCountRequested is still set (see
				// showNotificationCount).
				if (unreadPushCount > 0) {
					this.showNotificationCount(unreadPushCount);
				}
			}
		}
	}

	@Override
	public void onResult(Object data, int actionCode, int tag, View view) {
		// Menu selection from the navigation fragment. A non-zero tag first writes a tracking
		// entry and a feedback entry into the store. It then hands all stored entries to a
		// FeedbackFileTask, whose result comes back to onSuccess as SHARE_FEEDBACK.
		if (actionCode == ActionCodes.MENU_ITEM) {
			if (tag != 0) {
				this.sendTrackingEvent("Feedback will appear");

				this.favouriteStore.addEntry(BookingUtils.currentTimestamp(), BookingUtils.getFeedbackInfo(this));

				List<String> mailList = favouriteStore.getEntries();
				new FeedbackFileTask(this, mailList, ActionCodes.SHARE_FEEDBACK, taskCallback, true);
			}

			// A known menu title becomes the current tab. Any other text leaves currentTab as it
			// was, so the current tab is simply reopened.
			if (data.toString().equals("About")) {
				currentTab = "About";
			} else if (data.toString().equals("Booking")) {
				currentTab = "Booking";
			} else if (data.toString().equals("Favourites")) {
				currentTab = "Favourites";
			} else if (data.toString().equals("History")) {
				currentTab = "History";
			} else if (data.toString().equals("News & Announcements")) {
				currentTab = "News & Announcements";
			} else if (data.toString().equals("Profile")) {
				currentTab = "Profile";
			} else if (data.toString().equals("Status")) {
				currentTab = "Status";
			} else if (data.toString().equals("Survey")) {
				currentTab = "Survey";
			} else if (data.toString().equals("Rate Your Driver")) {
				currentTab = "Rate Your Driver";
			} else if (data.toString().equals("Switch Mobile Number")) {
				currentTab = "Switch Mobile Number";
			} else if (data.toString().equals("Register Card")) {
				currentTab = "Register Card";
			} else if (data.toString().equals("My Credit Card")) {
				currentTab = "My Credit Card";
			} else if (data.toString().equals("Register Credit Card")) {
				currentTab = "Register Credit Card";
			}

			this.openTab(currentTab, null);
		} else if (actionCode == ActionCodes.UPDATE_APP) {
			// Any answer other than "CANCEL" opens the store page. The activity then closes only
			// when the config's force-update flag is exactly the lowercase string "true".
			if (!data.toString().equals("CANCEL")) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("market://details?id=sg.com.fendador.taxibooking"));
				this.startActivity(i);

				if (this.getBookingConfig().getForceUpdate().equals("true")) {
					finish();
				}
			}
		} else if (actionCode == ActionCodes.EXIT_APP) {
			// Calls the framework's back handling directly, twice, so this class's own
			// onBackPressed and its tab stacks are bypassed after the user confirms the exit.
			super.onBackPressed();
			super.onBackPressed();
		}
	}

	@Override
	public void onError(String error, int resultCode) {
		// SILENT requests fail without any dialog. Other errors go through showMessageDialog, so
		// at most one error dialog is open at a time.
		if (resultCode != RequestCodes.SILENT) {
			this.showMessageDialog("", error);
		}
	}

	/**
	 * Makes switchTab current and shows newFragment. With isFirst the fragment is also pushed onto
	 * that tab's stack. With isFirst false the fragment must already be on the stack, as when
	 * openTab shows a tab's top element again.
	 */
	public void switchFragment(String switchTab, android.support.v4.app.Fragment newFragment, boolean animation,
			boolean isFirst) {
		// Update the new current tab
		currentTab = switchTab;
		if (isFirst) {
			this.tabStacks.get(switchTab).push(newFragment);
		}

		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		if (animation) {
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		}

		ft.replace(R.id.mainFragment, newFragment);
		ft.commit();
	}

	public void sendPushRequest(String nofiType, String id) {
		// The read report is sent only when more than one notification is unread. For example,
		// with unreadCount 3 the POST carries count=3.
		if (this.unreadCount > 1) {
			List<NameValuePair> extraParams = new ArrayList<NameValuePair>();
			extraParams.add(new BasicNameValuePair("deviceUDID", BookingUtils.getAndroidId(this)));
			extraParams.add(new BasicNameValuePair("type", nofiType));
			extraParams.add(new BasicNameValuePair("id", id));

			extraParams.add(new BasicNameValuePair("count", this.unreadCount + ""));
			String[] mobile = AppPrefs.getMobileNo(this).split(" ");

			// The counter is reset only when the stored number splits into three parts and the
			// POST is sent. Otherwise a dialog is shown and the count keeps growing. onSuccess has
			// no PUSH_READ branch, so the reply is not acted on.
			if (mobile != null && mobile.length == 3) {
				extraParams.add(new BasicNameValuePair("countrycode", mobile[0]));
				extraParams.add(new BasicNameValuePair("mobile", mobile[1]));
				this.unreadCount = 0;
				new HttpPostTask(this, extraParams, RequestCodes.PUSH_READ_URL, this, RequestCodes.PUSH_READ, false);
			} else {
				new MessageDialog(this, "", "No Phone Number is added").show();
			}
		}
	}

	/**
	 * Opens a tab, either normally (no push, or push type "6") or to show a received push (other
	 * types). currentTab is set first because popToRootFragment works on currentTab, not on
	 * switchTab.
	 */
	public void openTab(String switchTab, PushData pushInfo) {
		currentTab = switchTab;

		if (pushInfo == null || pushInfo.getType().equals("6")) { 
			// An empty stack means the tab has never been opened, so its root fragment is created
			// and pushed.
			if (this.tabStacks.get(switchTab).size() == 0) {
				if (switchTab.equals("Booking")) {
					// The ad popup is shown only on the very first open of Booking after install,
					// and the flag is then cleared.
					if (AppPrefs.isFirstLaunch(this)) {
						this.showAdPopup();

						AppPrefs.setFirstLaunchFlag(this, false);
					}
					this.switchFragment(switchTab, new BookingFragment(), false, true);
				} else if (switchTab.equals("About")) {
					this.switchFragment(switchTab, new AboutFragment(), false, true);
				} else if (switchTab.equals("History")) {
					this.switchFragment(switchTab, new HistoryFragment("History"), false, true);
				} else if (switchTab.equals("Profile")) {
					this.switchFragment(switchTab, new ProfileFragment("Booking"), false, true);
				} else if (switchTab.equals("Favourites")) {
					this.switchFragment(switchTab, new FavouritesFragment(), false, true);
				} else if (switchTab.equals("News & Announcements")) {
					this.switchFragment(switchTab, new NewsFragment(), false, true);
				} else if (switchTab.equals("Survey")) {
					// Survey and Rate Your Driver become the root of the History stack (their
					// screens push there), and switchFragment makes "History" current. Their own
					// stacks stay empty, so each visit builds a new fragment.
					this.tabStacks.get("History").clear();
					this.switchFragment("History", new HistoryFragment("Survey"), false, true);
				} else if (switchTab.equals("Rate Your Driver")) {
					this.tabStacks.get("History").clear();
					this.switchFragment("History", new HistoryFragment("Rate Your Driver"), false, true);
				} else if (switchTab.equals("Switch Mobile Number")) {
					this.switchFragment(switchTab, new SwitchNumberFragment(), false, true);
				} else if (switchTab.equals("Status")) {
					this.switchFragment(switchTab, new StatusFragment(), false, true);
				} else if (switchTab.equals("Register Card")) {
					this.switchFragment(switchTab, new RegisterCardFragment("Register Card"), false, true);
				} else if (switchTab.equals("Register Credit Card")) {
					// A null stored delete-card value opens the card registration web page;
					// otherwise the payment screen opens.
					if (AppPrefs.getDeleteCard(this) == null) {
						this.switchFragment(switchTab, new CreditCardWebFragment(switchTab), false, true);
					} else {
						this.switchFragment(switchTab, new PaymentFragment(switchTab), false, true);
					}
				} else if (switchTab.equals("My Credit Card")) {
					this.switchFragment(switchTab, new CreditCardFragment(switchTab), false, true);
				}
			} else {
				// A Status stack holding only its root is rebuilt, so the status screen is created
				// fresh. Register Credit Card is rebuilt on every visit so that the stored
				// delete-card value is checked again. Any other tab just shows its current top
				// fragment without pushing it again.
				if (switchTab.equals("Status") && this.tabStacks.get("Status").size() == 1) {
					this.popToRootFragment();
					this.switchFragment(switchTab, new StatusFragment(), false, true);
				} else if (switchTab.equals("Register Credit Card")) {
					this.popToRootFragment();
					if (AppPrefs.getDeleteCard(this) == null) {
						this.switchFragment(switchTab, new CreditCardWebFragment(switchTab), false, true);
					} else {
						this.switchFragment(switchTab, new PaymentFragment(switchTab), false, true);
					}
				} else {
					this.switchFragment(switchTab, this.tabStacks.get(switchTab).lastElement(), false, false);
				}
			}

			// A type "6" push opens the tab normally, shows the alert text, and clears the stored
			// push so that onResume does not handle it again.
			if (pushInfo != null && pushInfo.getType().equals("6")) {
				new MessageDialog(this, "", pushInfo.getAlert()).show();

				AppPrefs.setPushInfo(this, "");
			}
		} else {
			// Other push types rebuild the target tab from a new root fragment that receives the
			// push under the "push" argument. A tab other than Status, History or News opens
			// nothing, but the stored push is still cleared.
			if (switchTab.equals("Status")) {
				this.popToRootFragment();
				StatusFragment statusFragment = new StatusFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("push", pushInfo);
				// set Fragmentclass Arguments
				statusFragment.setArguments(bundle);

				this.switchFragment(switchTab, statusFragment, false, true);
			} else if (switchTab.equals("History")) {
				this.popToRootFragment();
				HistoryFragment histFragment = new HistoryFragment("History");
				Bundle bundle = new Bundle();
				bundle.putSerializable("push", pushInfo);
				// set Fragmentclass Arguments
				histFragment.setArguments(bundle);

				this.switchFragment(switchTab, histFragment, false, true);
			} else if (switchTab.equals("News & Announcements")) {
				this.popToRootFragment();
				NewsFragment newsFragment = new NewsFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("push", pushInfo);
				// set Fragmentclass Arguments
				newsFragment.setArguments(bundle);

				this.switchFragment(switchTab, newsFragment, false, true);
			}

			AppPrefs.setPushInfo(this, "");
		}
	}

	/**
	 * Maps the push type to a tab: "1", "2" and "3" go to Status, "4" to History and "5" to News.
	 * Any other type, including "6", keeps the current tab. For example, type "6" while on Booking
	 * reopens Booking and shows the alert.
	 */
	public void handlePush(PushData pushData) {
		if (pushData != null) {
			if (pushData.getType().equals("1") || pushData.getType().equals("2") || pushData.getType().equals("3")) {
				currentTab = "Status";

			} else if (pushData.getType().equals("4")) {
				currentTab = "History";
			} else if (pushData.getType().equals("5")) {
				currentTab = "News & Announcements";
			}

			this.openTab(currentTab, pushData);
		}
	}

	public void showNotificationCount(int count) {
		// Both a positive count and a pending request made by setTabLayout for the news screen are
		// needed. A zero count leaves the badge as it is.
		if (count > 0 && this.isPushCountRequested) {
			this.notiNoLayout.setVisibility(View.VISIBLE);
			this.notificationLayout.setVisibility(View.VISIBLE);
			this.lblPushNo.setText(count + "");
		}
	}

	@Override
	public void onResult(Object result, int resultCode, int tag) {

	}

	/**
	 * Adds an entry keyed by the current timestamp to a FavouriteStore. onResult later collects
	 * all stored entries for the feedback file.
	 */
	public void sendTrackingEvent(String description) {
		String time = BookingUtils.currentTimestamp();
		new FavouriteStore(this).addEntry(time, description);
	}

	/**
	 * Same stack handling as switchFragment, but with no transition animation applied.
	 */
	public void replaceFragment(String tab, android.support.v4.app.Fragment newFragment, boolean animation, boolean isFirst) {
		// Update the new current tab
		currentTab = tab;
		if (isFirst) {
			this.tabStacks.get(tab).push(newFragment);
		}

		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();

		ft.replace(R.id.mainFragment, newFragment);
		ft.commit();
	}

	public void showMessageDialog(String title, String message) {
		// A message that arrives while another dialog is still showing is dropped, not queued.
		if (this.activeDialog == null || !this.activeDialog.isShowing()) {
			this.activeDialog = new MessageDialog(this, title, message);
			this.activeDialog.show();
		}
	}

	public void setHeaderBackground(boolean enable) {
		if (enable) {
			this.menuLayout.setBackgroundResource(R.drawable.bg_header);
		} else {
			this.menuLayout.setBackgroundColor(this.getResources().getColor(R.color.transparant));
		}
	}

	public void trackScreen(String screenName) {
		try{
			// Screen views go to both trackers only below API 21. Any exception from either
			// tracker is caught here, so the caller carries on.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				trackMainAnalytics(screenName);
				trackComfortAnalytics(screenName);
		}

		}catch (Exception ex){
		}
	}

	public void setMenuVisible(boolean visible) {
		if (visible) {
			this.menuLayout.setVisibility(View.VISIBLE);
		} else {
			this.menuLayout.setVisibility(View.GONE);
		}
	}

	public void trackMainAnalytics(String screenName) {
		try {
			GoogleAnalytics.getInstance(this).getTracker(this.getString(R.string.ga_trackingId)).sendView(screenName);

			// After sending the view, the EasyTracker instance is also told the activity has
			// started.
			EasyTracker.getInstance().activityStart(MainActivity.this);
		} catch (Exception ex) {
		}
	}

	/**
	 * Shows a night or day header image by the GMT+8 clock and hides the GIF layout in both cases.
	 * Any exception is caught, so a missing view does not stop the caller.
	 */
	public void setDayNightTop(boolean set) {
		try{
		if (set) {
			this.gifLayout.setVisibility(View.GONE);

			// GMT +8 time == SGT
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

			int hour = calendar.get(Calendar.HOUR);
			int amPm = calendar.get(Calendar.AM_PM);

			// Calendar.HOUR runs 0 to 11 alongside AM_PM. Night covers 18:00 to 23:59 (hour 6 to
			// 11 PM) and 00:00 to 04:59 (hour 0 to 4 AM). Everything else is day: 17:30 is hour 5
			// PM and 05:10 is hour 5 AM, so both count as day, and 12:00 is hour 0 PM, also day.
			if (hour > 5 && amPm != Calendar.AM || hour < 5 && amPm != Calendar.PM) {
				imageviewDayNight.setBackgroundResource(R.drawable.night_top);
				imageviewDayNight.setVisibility(View.VISIBLE);
			} else {
				imageviewDayNight.setBackgroundResource(R.drawable.day_top);
				imageviewDayNight.setVisibility(View.VISIBLE);
			}
		} else {
			this.gifLayout.setVisibility(View.GONE);
			imageviewDayNight.setVisibility(View.GONE);
		}
		}catch (Exception ex){
		}
	}

	public void trackComfortAnalytics(String screenName) {
		try {
			GoogleAnalytics.getInstance(this).getTracker(this.getString(R.string.ga_trackingId_comfort)).sendView(screenName);

			EasyTracker.getInstance().activityStart(MainActivity.this);

		} catch (Exception ex) {
		}
	}

	public void setDayNightBackground(boolean set) {
		if (set) {

			// GMT +8 time == SGT
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
			int hour = calendar.get(Calendar.HOUR);
			int amPm = calendar.get(Calendar.AM_PM);

			// Same day and night rule as setDayNightTop, here choosing the main background
			// drawable.
			if (hour > 5 && amPm != Calendar.AM || hour < 5 && amPm != Calendar.PM) {
				taxiMainLayout.setBackgroundResource(R.drawable.bg_night);
			} else {
				taxiMainLayout.setBackgroundResource(R.drawable.bg_day);
			}
		} else {
			// false removes the background, making the main layout transparent.
			this.taxiMainLayout.setBackgroundColor(this.getResources().getColor(R.color.transparant));
		}
	}

	public void setNearByTaxiText(String text) {
		this.lblNearByTaxi.setText(text);
	}

	public void readCurrentTab() {
		Bundle bundle = this.getIntent().getExtras();

		// Only an explicit CURRENT_TAB extra replaces the static tab. The value must be a
		// tabStacks key, because onCreate passes it straight to openTab.
		if (this.getIntent() != null && bundle != null) {
			currentTab = bundle.getString("CURRENT_TAB");
		}
	}

	public void setCurrentTab(String curTab) {
		currentTab = curTab;
	}

	public void requestPushCount() {
		List<NameValuePair> extraParams = new ArrayList<NameValuePair>();

		String[] mobile = AppPrefs.getMobileNo(this).split(" ");
		String countryCode = "&countrycode=";
		String mobileNo = "&mobile=";

		// A stored number that does not split into three parts sends empty countrycode and mobile
		// values. For "A B C", the query ends with &countrycode=A&mobile=B.
		if (mobile != null && mobile.length == 3) {
			countryCode = "&countrycode=" + mobile[0];
			mobileNo = "&mobile=" + mobile[1];
		}

		String url = RequestCodes.PUSH_COUNT_URL + "?deviceUDID=" + BookingUtils.getAndroidId(this) + countryCode + mobileNo;
		// The reply reaches onSuccess as PUSH_COUNT.
		new ServerRequestTask(this, url, RequestCodes.PUSH_COUNT, this, false);
	}

	public void incrementUnreadCount() {
		this.unreadCount++;
	}

	public BookingConfig getBookingConfig() {
		// Parsed from the stored config once and cached for the activity's lifetime, so later
		// changes to the stored config are not seen by this instance.
		if (this.bookingConfig == null) {
			this.bookingConfig = ResponseParser.parseConfig(AppPrefs.getConfig(this));
		}

		return this.bookingConfig;
	}

	public void showAdPopup() {
		if (BookingUtils.isNetworkAvailable(this)) {
			BookingConfig config = this.getBookingConfig();
			// The ad needs network access, a config, an advertisement entry and a non-empty image
			// URL. Results from the dialog go to this activity's onResult.
			if (config != null && config.getAdvertisement() != null && !config.getAdvertisement().getImageUrl().equals("")) {
				this.adSplashDialog = new AdSplashDialog(this, this.viewResultCallback, config.getAdvertisement());
				this.adSplashDialog.show();

				// Closes the ad after the configured banner interval, converted from seconds to
				// milliseconds. The check allows for the user having already dismissed it.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (adSplashDialog != null && adSplashDialog.isShowing()) {
							adSplashDialog.dismiss();
						}
					}
				}, BookingUtils.parseSecondsToMillis(this.getBookingConfig().getBannerInterval()));
			}
		}
	}

	/**
	 * Builds 13 empty stacks. Survey and Rate Your Driver have their own keys even though openTab
	 * places their screens on the History stack. This must run before openTab, as onCreate does.
	 */
	public void initTabStacks() {
		this.tabStacks = new HashMap<>();

		this.tabStacks.put("Booking", new Stack<>());
		this.tabStacks.put("History", new Stack<>());
		this.tabStacks.put("Profile", new Stack<>());
		this.tabStacks.put("Status", new Stack<>());
		this.tabStacks.put("Switch Mobile Number", new Stack<>());
		this.tabStacks.put("Favourites", new Stack<>());
		this.tabStacks.put("News & Announcements", new Stack<>());
		this.tabStacks.put("Survey", new Stack<>());
		this.tabStacks.put("About", new Stack<>());
		this.tabStacks.put("Rate Your Driver", new Stack<>());
		this.tabStacks.put("Register Card", new Stack<>());
		this.tabStacks.put("My Credit Card", new Stack<>());
		this.tabStacks.put("Register Credit Card", new Stack<>());
	}

	public void checkForUpdate() {
		// Both values default to 1, so when either lookup fails no prompt appears unless the other
		// value differs. For example, installed version 12 with config "14" prompts, while config
		// "abc" leaves versionNo at 1 and nothing is shown.
		int versionCode = 1;
		int versionNo = 1;
		try {
			versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (Exception ex) {
		}

		try {
			versionNo = Integer.parseInt(this.getBookingConfig().getLatestVersion());
		} catch (Exception ex) {
		}

		if (versionCode < versionNo) {
			// A forced update (case-insensitive "true") offers only an Update button. Otherwise
			// the user may choose Later. Both dialogs report back as UPDATE_APP.
			if (this.getBookingConfig().getForceUpdate().equalsIgnoreCase("true")) {
				new MessageDialog("Update", this, "", "A new version is available.", ActionCodes.UPDATE_APP, this).show();
			} else {
				new OkCancelDialog("Update", "Later", this, "A new version is available.", this, ActionCodes.UPDATE_APP).show();
			}
		}
	}

	// Getter and Setter

	public String getCurrentTab() {
		return currentTab;
	}

	public ImageView getBtnPlus() {
		return this.btnPlus;
	}

	@Override
	public void onBackPressed() {
		// A stack holding more than one fragment pops one. A stack with only its root, or an empty
		// one, asks to exit instead, and that answer arrives in onResult as EXIT_APP.
		if (this.tabStacks.get(currentTab).size() > 0) {
			if (this.tabStacks.get(currentTab).size() == 1) {
				new OkCancelDialog(this, "Are you sure you want to exit from the application?", this, ActionCodes.EXIT_APP).show();
			} else {
				this.popFragment();
			}
		} else {
			new OkCancelDialog(this, "Are you sure you want to exit from the application?", this, ActionCodes.EXIT_APP).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == this.btnMenu.getId()) {
			this.openMenu();
		} else if (v.getId() == this.btnPlusSwitch.getId()) {

		} else if (v.getId() == this.imgNotification.getId()) {
			// The bell pushes a new news screen onto the News stack with the slide animation and
			// hides the count badge.
			this.switchFragment("News & Announcements", new NewsFragment(), true, true);
			
			this.notiNoLayout.setVisibility(View.GONE);
		} else if (v.getId() == this.btnBack.getId()) {
			this.onBackPressed();
		} else if (v.getId() == this.btnCancel.getId()) {
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_main);

		// Reads the tab before anything opens. The typeface is loaded before bindViews because
		// bindViews applies it to the labels.
		this.readCurrentTab();
		this.typeface = Typeface.createFromAsset(getAssets(), "fonts/Avenir.ttc");

		this.taskCallback = this;
		MainActivity.mainListener = this;
		this.viewResultCallback = this;
		this.initTabStacks();

		instance = this;

		// Bind Views
		this.bindViews();
		this.handler = new Handler();
		this.favouriteStore = new FavouriteStore(this);
		taxiTypes = this.getBookingConfig().getTaxiTypes();

		phoneParts = AppPrefs.getMobileNo(this).split(" ");
		// When a push is stored, the update check and normal opening are skipped. onResume, which
		// runs after onCreate, handles the push and opens its tab instead.
		if (AppPrefs.getPushInfo(this) == null) {

			this.checkForUpdate();

			this.openTab(currentTab, null);
		}

	}

	@Override
	protected void onDestroy() {
		// Clears both static handles so that other classes do not reach a destroyed activity.
		instance = null;
		mainListener = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		instance = null;
		super.onPause();
	}

	@Override
	protected void onResume() {
		instance = this;
		// Every resume handles any stored push. openTab clears the stored push info once it has
		// been used.
		PushData pushData = AppPrefs.getPushInfo(this);
		if (pushData != null) {
			handlePush(pushData);
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		List<String> permissionsList = new ArrayList<String>();
		// On API 23 and later, the location permissions not yet granted are requested together
		// with request code 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && collectMissingPermissions(permissionsList)) {
			requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 0);
		}
	}

	public ImageView getBtnMenu() {
		return this.btnMenu;
	}

	public ImageView getBtnSwitch() {
		return this.btnPlusSwitch;
	}

	public ImageView getBtnCancel() {
		return this.btnCancel;
	}

	public ImageView getBtnPlusFav() {
		return this.btnPlusFav;
	}

	public ImageView getBtnPlusBooking() {
		return this.btnPlusBooking;
	}

	// Bind all views
	public void bindViews() {
		// Each view is looked up in main_main, so this must run after setContentView. The click
		// listeners are attached to cancel, back, menu and the bell only.
		notiNoLayout=(RelativeLayout)findViewById(R.id.notiNoLayout);
		gifLayout = (RelativeLayout) findViewById(R.id.layout_GIF1);
		imageviewDayNight = (ImageView) findViewById(R.id.imageview2);
		btnPlusFav = (ImageView) findViewById(R.id.btnPlusFav);
		btnPlusBooking = (ImageView) findViewById(R.id.btnPlusBooking);
		lblPushNo = (TextView) findViewById(R.id.lblPushNo);
		lblPushNo = (TextView) findViewById(R.id.lblPushNo);
		btnPlusSwitch = (ImageView) findViewById(R.id.btnPlusSwitch);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		this.lblNearByTaxi = (TextView) findViewById(R.id.lblNearByTaxi);
		notificationLayout = (RelativeLayout) findViewById(R.id.notificationLayout);
		imgNotification = (ImageView) findViewById(R.id.imgNotification);
		nearByTaxiLayout = (RelativeLayout) findViewById(R.id.nearByTaxiLayout);
		taxiMainLayout = (RelativeLayout) findViewById(R.id.taxiMainLayout1);
		menuLayout = (RelativeLayout) findViewById(R.id.menuLayout);
		btnMenu = (ImageView) findViewById(R.id.btnMenu);
		btnPlus = (ImageView) findViewById(R.id.btnPlus);
		this.lblTitle = (TextView) findViewById(R.id.lblTitle);
		btnCancel = (ImageView) findViewById(R.id.btnCancel);

		this.btnCancel.setOnClickListener(this);
		this.btnBack.setOnClickListener(this);
		this.btnMenu.setOnClickListener(this);
		this.imgNotification.setOnClickListener(this);

		// Set Font
		this.lblPushNo.setTypeface(this.typeface);
		this.lblNearByTaxi.setTypeface(this.typeface);
		lblPushNo.setTypeface(this.typeface);
		this.lblTitle.setTypeface(this.typeface);
	}

	public View getMainLayout() {
		return this.taxiMainLayout;
	}

	// TabManager

	public void openMenu() {
		
		// The navigation menu replaces the screen without being pushed, so the tab's stack still
		// ends with the screen that was showing.
		this.replaceFragment(currentTab, new NavigationFragment(this, currentTab, false), true, false);
	}

	/**
	 * Shows the current tab's root fragment and then empties the whole stack, root included.
	 * Callers in openTab then push a new root. An empty or missing stack does nothing.
	 */
	public void popToRootFragment() {
		Stack<android.support.v4.app.Fragment> tabStack = this.tabStacks.get(currentTab);
		if (tabStack != null && tabStack.size() > 0) {
			android.support.v4.app.Fragment firstFragment = tabStack.firstElement();

			while (tabStack.size() > 0) {
				tabStack.pop();
			}

			FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.mainFragment, firstFragment);
			ft.commit();
		}
	}

	public void popFragment() {
		try {
			// Shows the element just below the top and pops the top. With 3 entries, index 1 is
			// shown and the stack drops to 2. With a single entry the root is shown again and the
			// stack becomes empty. Any exception is caught, leaving the screen unchanged.
			int positon = this.tabStacks.get(currentTab).size() - 2 < 0 ? 0 : this.tabStacks.get(currentTab).size() - 2;

			android.support.v4.app.Fragment previousFragment = this.tabStacks.get(currentTab).elementAt(positon);
			this.tabStacks.get(currentTab).pop();

			FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.mainFragment, previousFragment);
			ft.commit();
		} catch (Exception ex) {
		}
	}
}
