/*
 * Shows the news and announcements list. On the first onCreateView it reports any PushData passed
 * under "push", then fetches the list. onSuccess fills the ListView with a NewsAdapter and stores
 * the current time as the last-read news time. The inflated view is cached in rootView, so the
 * push report, the fetch and the screen tracking run only once for each instance.
 */
package sg.com.fendador.taxibooking.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.adapter.NewsAdapter;
import sg.com.fendador.taxibooking.async.ServerRequestTask;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.parser.Announcement;
import sg.com.fendador.taxibooking.parser.PushData;
import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;

/**
 * News & Announcements list. An optional "push" argument (the news push that opened this tab) is
 * reported as read through sendPushRequest.
 */
public class NewsFragment extends BaseFragment {
	private static final String TITLE = "News & Announcements";
	/**
	 * Set in onCreateView, and used by requestNews and onSuccess, so neither may run before the
	 * view is first created.
	 */
	private Context context;
	private View rootView;
	private ListView listNews;

	public NewsFragment() {
	}

	@Override
	public void onResume() {
		super.onResume();
		setDayNightBackground(true);
		setHeaderBackground(true);
		setMenuVisible(true);
		setDayNightTop(false);
		// Opened from the bell over an existing News page, the page gets a back button.
		openPage(getTabStackSize(TITLE) <= 1 ? 1 : 2, 0, TITLE, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		setActivity(getActivity());

		// The view is kept across view recreations; a reused one is detached from its old parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.news, null);
			listNews = (ListView) rootView.findViewById(R.id.listNews);

			// This runs only on first inflation, so a view reused after returning to this tab
			// never reports the same push twice.
			if (getArguments() != null) {
				PushData pushData = (PushData) getArguments().getSerializable("push");
				if (pushData != null) {
					sendPushRequest(pushData.getType(), pushData.getId());
				}
			}
			requestNews();
			trackScreen(TITLE);
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	private void requestNews() {
		// The stored mobile number is split on single spaces, and the query is filled only when
		// there are exactly three parts: part 0 is the country code and part 1 the mobile. So "A B
		// C" gives "&countrycode=A&mobile=B", while any other part count sends both empty.
		String[] mobile = AppPrefs.getMobileNo(context).split(" ");
		String params = "&countrycode=&mobile=";
		if (mobile.length == 3) {
			params = "&countrycode=" + mobile[0] + "&mobile=" + mobile[1];
		}
		String url = RequestCodes.NEWS_URL + "?deviceUDID=" + BookingUtils.getAndroidId(context) + params;
		// This fragment is passed as the listener, and onSuccess handles the reply under
		// RequestCodes.ANNOUNCEMENTS.
		new ServerRequestTask(context, url, RequestCodes.ANNOUNCEMENTS, this, true);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object result, int requestCode, int status) {
		if (requestCode == RequestCodes.ANNOUNCEMENTS) {
			// The parser gives null for an empty list.
			if (result != null) {
				// A non-null list replaces the current adapter with a new one; a null result
				// leaves whatever the list already showed.
				listNews.setAdapter(new NewsAdapter(context, (List<Announcement>) result, ImageLoader.getInstance()));
			}
			// Shown now means read: ResponseParser.countNewAnnouncements counts only later dates.
			AppPrefs.setNewsNoti(context, Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).getTimeInMillis());
		} else {
			// Any other request code is handled by BaseFragment.
			super.onSuccess(result, requestCode, status);
		}
	}
}
