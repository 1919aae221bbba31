/*
 * Shows a list of items as bold text rows, one row per list element. Elements that are Strings set
 * the row text; any other type leaves the text as the inflated or recycled row had it.
 */
package sg.com.fendador.taxibooking.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import sg.com.fendador.taxibooking.R;

public class StringListAdapter extends BaseAdapter {

	private List<Object> items;
	Context context;
	/**
	 * selectedIndex is kept from the constructor; offset starts at zero.
	 */
	int selectedIndex, offset = 0;
	private Typeface boldFont;
	
	private int selectedPosition = -1;
	
	public StringListAdapter(Context context, List<Object> items, int selectedIndex){
		
		boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir_Heavy.ttf");
		
		// The list is used as given, and getCount expects it to be non-null.
		this.items = items;
		this.context = context;
		this.selectedIndex = selectedIndex;
	}
	

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Inflate only when there is no row to recycle; child views are looked up again on every
		// bind.
		if(vi == null) {
			LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.string_list_detail, null);
		}
			
		RelativeLayout positionLayout =(RelativeLayout) vi.findViewById(R.id.positionLayout);
		TextView stringValue = (TextView) vi.findViewById(R.id.lblTitle);			
		stringValue.setTypeface(boldFont);
		// An element that is not a String is skipped, so a recycled row can still show an earlier
		// item's text.
		if(items != null && items.size() > 0){
			if(items.get(position) instanceof String) {
				stringValue.setText((String)items.get(position));
			}
		}
		
		return vi;
	}
	
	
}
