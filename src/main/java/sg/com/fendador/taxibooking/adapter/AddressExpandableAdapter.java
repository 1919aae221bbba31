/*
 * Binds a list of group titles and a parallel list of address lists to an ExpandableListView,
 * where the rows of group i come from childItems.get(i). A group whose title starts with "RECENT"
 * shows the layout's fixed header, and its rows show only the address text. Any other group shows
 * its own title, and its rows add the address name and a favourite icon. Group and child ids share
 * one numbering built from positions. The adapter keeps the list view so it can expand any group
 * that collapses, and it needs a MainActivity context for the pop on click.
 */
package sg.com.fendador.taxibooking.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import sg.com.fendador.taxibooking.MainActivity;
import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.parser.Address;

/**
 * Expandable list of recent and favourite addresses. Clicking a child reports the chosen address
 * to the listener and pops the current fragment.
 */

@SuppressLint("ParserError") 
public class AddressExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * Parallel to childItems: groupTitles.get(i) is the header of the rows in childItems.get(i),
	 * so both lists need the same length.
	 */
	private List<String> groupTitles;
	/**
	 * getChildrenCount reads each entry's size directly, so no entry may be null even though
	 * getChild tolerates one.
	 */
	private List<List<Address>> childItems;
	/**
	 * Must be a MainActivity, because a row click casts it to call popFragment.
	 */
	private Context context;
	private Typeface regularTypeface;
	private Typeface boldTypeface;
	private LayoutInflater inflater;
	/**
	 * Held only so onGroupCollapsed can expand the group again.
	 */
	private ExpandableListView expandableListView;
	/**
	 * Receives the chosen Address together with callbackCode, so one listener can tell which
	 * request a result answers.
	 */
	private ViewResultCallback selectListener;
	private int callbackCode;

	public AddressExpandableAdapter(Context context, List<String> groupTitles, List<List<Address>> childItems, ExpandableListView expandableListView, ViewResultCallback selectListener, int callbackCode) {
		// Both typefaces are loaded once per adapter and reused for every row.
		regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
		boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir_Heavy.ttf");
		this.context = context;
		this.groupTitles = groupTitles;
		this.childItems = childItems;
		this.expandableListView = expandableListView;
		this.selectListener = selectListener;
		this.callbackCode = callbackCode;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childItems.get(groupPosition) != null ? childItems.get(groupPosition).get(childPosition) : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Packs both positions into one id: group 2, child 5 gives 2*1024+5 = 2053. The ids stay
		// distinct only while a group has fewer than 1024 rows.
		return (groupPosition * 1024 + childPosition);
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled row may come from either kind of group, so every view state below is set
		// explicitly on each bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.address_list_detail1, parent, false);
		}
		LinearLayout childLayout = (LinearLayout) convertView.findViewById(R.id.childLayout);

		ImageView iconView = (ImageView) convertView.findViewById(R.id.imgIcon);

		TextView titleView = (TextView) convertView.findViewById(R.id.lblTitle);
		TextView addressView = (TextView) convertView.findViewById(R.id.lblAddress);

		addressView.setTypeface(regularTypeface);
		titleView.setTypeface(regularTypeface);
		// Both branches set visibility, so a row recycled from the other kind of group does not
		// keep the wrong icon or title state.
		if (groupTitles.get(groupPosition).startsWith("RECENT")) {
			iconView.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
		} else {
			iconView.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
		}

		// This also assumes childItems.get(groupPosition) is non-null and that childPosition is
		// within its size.
		if (childItems != null && childItems.size() > 0) {
			final Address address = childItems.get(groupPosition).get(childPosition);
			if(address!=null){
				titleView.setText(address.getName());
	            // The text is built as "unit/block address", as in LocationAdapter. Unit "#05-12",
	            // block "123" and address "1 Main St" give "#05-12/123 1 Main St". An empty part
	            // drops itself and the slash. Neither may be null.
	            StringBuffer sb = new StringBuffer();
	            if(!address.getUnitNumber().equals("")){
	                sb.append(address.getUnitNumber());
	            }
	            if(!address.getBlockNumber().equals("")){
	                if(!sb.toString().equals("")){
	                    sb.append("/");
	                }
	                sb.append(address.getBlockNumber());
	            }
	            if(!sb.toString().equals("")){
	                sb.append(" ");
	            }
	            sb.append(address.getAddress());
	            addressView.setText(sb.toString());

				if (!groupTitles.get(groupPosition).startsWith("RECENT")) {

					// Index strings "1" to "10" map to fav_s_1 to fav_s_10. Any other value,
					// including one with spaces, sets no background.
					if (address.getIconIndex().equals("1")) {
						iconView.setBackgroundResource(R.drawable.fav_s_1);
					} else if (address.getIconIndex().equals("2")) {
						iconView.setBackgroundResource(R.drawable.fav_s_2);
					} else if (address.getIconIndex().equals("3")) {
						iconView.setBackgroundResource(R.drawable.fav_s_3);
					} else if (address.getIconIndex().equals("4")) {
						iconView.setBackgroundResource(R.drawable.fav_s_4);
					} else if (address.getIconIndex().equals("5")) {
						iconView.setBackgroundResource(R.drawable.fav_s_5);
					} else if (address.getIconIndex().equals("6")) {
						iconView.setBackgroundResource(R.drawable.fav_s_6);
					} else if (address.getIconIndex().equals("7")) {
						iconView.setBackgroundResource(R.drawable.fav_s_7);
					} else if (address.getIconIndex().equals("8")) {
						iconView.setBackgroundResource(R.drawable.fav_s_8);
					} else if (address.getIconIndex().equals("9")) {
						iconView.setBackgroundResource(R.drawable.fav_s_9);
					} else if (address.getIconIndex().equals("10")) {
						iconView.setBackgroundResource(R.drawable.fav_s_10);
					}
				}
			}	
			// The listener is replaced on every bind, so a recycled row reports the address it
			// currently shows. A null address is reported as null.
			childLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The listener runs before the fragment is popped, so it can act while the
					// fragment is still attached.
					selectListener.onResult(address, callbackCode, 0, null);
					((MainActivity) context).popFragment();
				}
			});
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childItems.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupTitles.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupTitles.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return (groupPosition * 1024); // To be consistent with getChildId
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.title, parent, false);
		}
		if (groupTitles != null && groupTitles.size() > 0) {
			String groupTitle = groupTitles.get(groupPosition);
			TextView titleViewRecent = (TextView) convertView.findViewById(R.id.lblTitleRecent);
			TextView titleViewFav = (TextView) convertView.findViewById(R.id.lblTitleFav);

			titleViewFav.setTypeface(boldTypeface);
			titleViewRecent.setTypeface(boldTypeface);

			// The RECENT header keeps the layout's own text. Other headers display the title
			// string itself.
			if (groupTitle.startsWith("RECENT")) {
				titleViewRecent.setVisibility(View.VISIBLE);
				titleViewFav.setVisibility(View.GONE);
			} else {
				titleViewFav.setText(groupTitles.get(groupPosition));
				titleViewRecent.setVisibility(View.GONE);
				titleViewFav.setVisibility(View.VISIBLE);
			}
		}
		convertView.setEnabled(false);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids come from positions, so they stay tied to an address only while the lists keep their
		// order.
		return true;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	// Groups cannot be collapsed: a collapsing group is expanded again
	@Override
	public void onGroupCollapsed(int groupPosition) {
		expandableListView.expandGroup(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
	}

}
