/*
 * Shows raw address strings, one per row, by parsing each string with BookingUtils.parseAddress
 * and displaying the address text of the result in the Avenir font. A null list gives zero rows,
 * and getItem then returns null.
 */
package sg.com.fendador.taxibooking.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.util.BookingUtils;

public class SearchAddressAdapter extends BaseAdapter {

	private List<String> items;
	Context context;
	private int selectedPosition = -1;
	int offset = 0;
	private Typeface regularTypeface;

	public SearchAddressAdapter(Context context, List<String> items) {
		regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {

		return (items != null ? items.size() : 0);
	}

	@Override
	public Object getItem(int position) {

		return (items != null ? items.get(position) : null);
	}

	@Override
	public long getItemId(int position) {

		// The id is the position, which is enough because the rows carry no other identity.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		if (view == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row is inflated without a parent only when no recycled row is given.
			view = mLayoutInflater.inflate(R.layout.search_address_list_detail, null);
		}
		TextView titleView = (TextView) view.findViewById(R.id.lblTitle);

		titleView.setTypeface(regularTypeface);

		if (null != items) {
			// The string is parsed again on every bind, and nothing is cached. A null entry leaves
			// the recycled row's old text in place.
			String address = items.get(position);
			if (address != null) {
				titleView.setText(BookingUtils.parseAddress(context, address).getAddress());
			}
		}
		return view;
	}
}
