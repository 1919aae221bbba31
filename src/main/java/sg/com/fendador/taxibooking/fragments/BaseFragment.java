/*
 * Base class for the app's fragments. It passes header, navigation, tracking, dialog, click and
 * async-callback calls on to the hosting activity. The host is stored by setActivity. Most methods
 * first check that the host is a MainActivity, and otherwise do nothing or return null. A subclass
 * must therefore call setActivity before these calls take effect; BookingFragment does so in
 * onCreateView.
 */
package sg.com.fendador.taxibooking.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import sg.com.fendador.taxibooking.MainActivity;
import sg.com.fendador.taxibooking.async.ResultCallback;
import sg.com.fendador.taxibooking.async.TaskCallback;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.parser.BookingConfig;
import sg.com.fendador.taxibooking.parser.PushData;

public class BaseFragment extends Fragment implements View.OnClickListener, TaskCallback, ViewResultCallback, ResultCallback {
	/**
	 * The host is set only through setActivity and stays null until then. Because instanceof on
	 * null is false, the guarded forwarders below do nothing while it is unset.
	 */
	private FragmentActivity activity;
	/**
	 * Holds the title last passed to navigateTo.
	 */
	protected String pageTitle;

	/**************************** Set Data **********************************************************/

	public void setDayNightTop(boolean b) {
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setDayNightTop(b);
		}
	}

	public void setHeaderBackground(boolean b) {
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setHeaderBackground(b);
		}
	}

	public void setDayNightBackground(boolean b, int index) {
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setDayNightBackground(b);
		}
	}

	public void setDayNightBackground(boolean b) {
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setDayNightBackground(b);
		}
	}

	public void setMenuVisible(boolean b) {
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setMenuVisible(b);
		}
	}

	public void setNearByTaxiText(String text) {
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setNearByTaxiText(text);
		}
	}

	public void setCurrentTab(String tab) {
		if (activity instanceof  MainActivity) {
			((MainActivity) activity).setCurrentTab(tab);
		}
	}

	public void sendTrackingEvent(String description) {
		if (activity instanceof MainActivity) {
			((MainActivity) activity).sendTrackingEvent(description);
		}
	}

	public void trackScreen(String screenName) {
		if (activity instanceof MainActivity) {
			((MainActivity) activity).trackScreen(screenName);
		}
	}

	/**
	 * Async success, result and error callbacks are passed to MainActivity. A subclass that
	 * handles some request types itself and calls super for the rest keeps the activity's
	 * handling, as BookingFragment.onSuccess does.
	 */
	@Override
	public void onSuccess(Object result, int type, int code) {
		if (activity instanceof MainActivity) {
			((MainActivity) activity).onSuccess(result, type, code);
		}
	}

	@Override
	public void onResult(Object result, int type, int code, View view) {
		if (activity instanceof MainActivity) {
			((MainActivity) activity).onResult(result, type, code, view);
		}
	}

	@Override
	public void onError(String message, int type) {
		if (activity instanceof MainActivity) {
			((MainActivity) activity).onError(message, type);
		}
	}

	/**
	 * Unlike most forwarders, this one has no instanceof check, so setActivity must already have
	 * received a MainActivity. A null host throws NullPointerException, and any other activity
	 * type throws ClassCastException.
	 */
	public void sendPushRequest(String type, String id) {
		((MainActivity) activity).sendPushRequest(type, id);
	}

	public void incrementUnreadCount() {
		if (activity instanceof MainActivity) {
			((MainActivity) activity).incrementUnreadCount();
		}
	}
    public void popFragment() {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).popFragment();
        }
    }
    public void popToRootFragment() {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).popToRootFragment();
        }
    }

	/**
	 * The three-argument result callback does nothing here; only the four-argument form with a
	 * View reaches MainActivity. A subclass that needs this form must override it.
	 */
	@Override
	public void onResult(Object result, int type, int code) {

	}

	/**************************** Get Data **********************************************************/

	public ImageView getBtnPlusBooking() {
		// Each header-button getter returns MainActivity's view, or null when no MainActivity host
		// is set, so callers must null-check the result before use.
		if (activity instanceof MainActivity) {
			return ((MainActivity) activity).getBtnPlusBooking();
		}
		return null;
	}

	public ImageView getBtnPlus() {
		if (activity instanceof MainActivity) {
			return ((MainActivity) activity).getBtnPlus();
		}
		return null;
	}

	public ImageView getBtnMenu() {
		if (activity instanceof MainActivity) {
			return ((MainActivity) activity).getBtnMenu();
		}
		return null;
	}

	public ImageView getBtnPlusFav() {
		if (activity instanceof MainActivity) {
			return ((MainActivity) activity).getBtnPlusFav();
		}
		return null;
	}

	public ImageView getBtnCancel() {
		if (activity instanceof MainActivity) {
			return ((MainActivity) activity).getBtnCancel();
		}
		return null;
	}

	public ImageView getBtnSwitch() {
		if (activity instanceof MainActivity) {
			return ((MainActivity) activity).getBtnSwitch();
		}
		return null;
	}

	/**
	 * getContentView and getTabStackSize also cast without a type check, so they have the same
	 * precondition as sendPushRequest.
	 */
	public View getContentView() {
		return ((MainActivity) activity).getMainLayout();
	}

    public int getTabStackSize(String tab) {
        return ((MainActivity)activity).getTabStackSize(tab);
    }

	/*************************** Show Message ***************************************************/

	public void showMessageDialog(String title, String message) {
		if (activity instanceof MainActivity) {
			((MainActivity) activity).showMessageDialog(title, message);
		}
	}

	/**
	 * Passes its arguments unchanged and in order to MainActivity.setTabLayout. BookingFragment
	 * calls it as openPage(1, 4, "", false) on every resume.
	 */
	public void openPage(int typeanimation, int position, String tag, boolean b) {
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setTabLayout(typeanimation, position, tag, b);
		}
	}

    public void openScreen(String title, PushData data) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).openTab(title, data);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns the host's current tab rather than pageTitle, so it can differ from the title last
	 * given to navigateTo.
	 */
	public String getCurrentTitle() {
		if (activity instanceof MainActivity) {
			return ((MainActivity) activity).getCurrentTab();
		}
		return null;
	}

	public void setActivity(FragmentActivity activity) {
		this.activity = activity;
	}

	/**
	 * Clicks that reach this method are handed to MainActivity. Subclasses that override onClick
	 * without calling super, such as BookingFragment, ignore unmatched views instead.
	 */
	@Override
	public void onClick(View v) {
		if (activity instanceof MainActivity) {
			((MainActivity) activity).onClick(v);
		}
}

	/**************************** Navigate To **********************************************************/

	public void goBack() {
		if (activity instanceof MainActivity) {
			((MainActivity) activity).onBackPressed();
		}
	}

    public void openMenu() {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).openMenu();
        }
    }

	public void navigateTo(String title, Fragment fragment, boolean toAnimate,
						   boolean isBackStackedSet) {
		// pageTitle is updated before the type check, so it changes even when no fragment switch
		// happens.
		pageTitle = title;
		if (activity instanceof MainActivity) {
			((MainActivity) activity).switchFragment(pageTitle, fragment,
					toAnimate, isBackStackedSet);
		}
	}

	/**
	 * Returns MainActivity's BookingConfig, or null when there is no MainActivity host.
	 */
	public BookingConfig getUserInfo() {
		if (activity instanceof MainActivity) {
			return ((MainActivity) activity).getBookingConfig();
		}
		return null;
	}
}
