/*
 * Builds the menu labels fresh each time the view is created, shows them in a plain ListView and
 * reports a tap to MainActivity. onItemClick looks the label up again by position and sends the
 * label string itself, so adding or reordering labels needs no change to the click code.
 */
package sg.com.fendador.taxibooking.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import sg.com.fendador.taxibooking.MainActivity;
import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.util.AppPrefs;

/**
 * The side menu. A pick goes back to MainActivity.onResult as MENU_ITEM with the tab label and
 * tag 0; "Share Feedback" sends the current tab with tag 1, which shares the feedback log.
 */
@SuppressLint("ValidFragment")
public class NavigationFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * onItemClick compares labels to this constant with equals, and onCreateView adds the same
	 * constant, so the two always agree.
	 */
	private static final String SHARE_FEEDBACK = "Share Feedback";
	/**
	 * The host from the constructor; onCreateView and onItemClick use it rather than
	 * getActivity().
	 */
	private MainActivity activity;
	private String currentTab;
	private List<String> labels = new ArrayList<String>();

	// MainActivity passes false for the flag; nothing here depends on it.
	public NavigationFragment(MainActivity activity, String currentTab, boolean flag) {
		this.activity = activity;
		this.currentTab = currentTab;
	}

	@Override
	public void onResume() {
		super.onResume();
		setDayNightBackground(true);
		setHeaderBackground(true);
		setMenuVisible(true);
		setDayNightTop(false);
		openPage(1, 0, "Menu", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setActivity(activity);
		// Cleared first because onCreateView can run again on the same instance, and without this
		// every item would appear twice.
		labels.clear();
		labels.add("Booking");
		labels.add("Status");
		labels.add("History");
		labels.add("Favourites");
		labels.add("Profile");
		labels.add("Switch Mobile Number");
		// With no stored card the menu offers registration; otherwise the stored card.
		labels.add(AppPrefs.getDeleteCard(activity) == null ? "Register Credit Card" : "My Credit Card");
		labels.add("News & Announcements");
		labels.add("Survey");
		labels.add("Rate Your Driver");
		labels.add("About");
		labels.add(SHARE_FEEDBACK);

		View view = inflater.inflate(R.layout.navigation, container, false);
		ListView listMenu = (ListView) view.findViewById(R.id.listMenu);
		// The adapter is given this same list, so the positions it reports index into labels.
		listMenu.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, labels));
		listMenu.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String label = labels.get(position);
		if (label.equals(SHARE_FEEDBACK)) {
			// In place of its own label, the Share Feedback row sends currentTab, the tab given to
			// the constructor, and tag 1 marks the difference.
			activity.onResult(currentTab, ActionCodes.MENU_ITEM, 1, view);
		} else {
			activity.onResult(label, ActionCodes.MENU_ITEM, 0, view);
		}
	}
}
