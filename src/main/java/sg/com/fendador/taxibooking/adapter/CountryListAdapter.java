/*
 * Shows each country in the list as one row holding its name and dial code, both in the Avenir
 * font. setCountries can swap in a new list. A null list counts as zero rows, and getItem then
 * returns null.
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
import sg.com.fendador.taxibooking.parser.Country;

public class CountryListAdapter extends BaseAdapter {

	private List<Country> countries;
	Context context;
	private int selectedPosition = -1;
	int offset = 0;
	private Typeface typeface;
	int selectedIndex;

	public CountryListAdapter(Context context,List<Country> countries,int selectedIndex) {
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
		this.countries = countries;
		this.context = context;
		this.selectedIndex = selectedIndex;
	}

	/**
	 * Only the reference is replaced here, so the caller must notify the list view for it to
	 * redraw with the new list.
	 */
	public void setCountries(List<Country> countries) {
		this.countries = countries;
	}

	@Override
	public int getCount() {
		
		return (countries != null ? countries.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		
		return (countries != null ? countries.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		
		// The id is just the position, so it follows the row rather than the country when the list
		// is swapped.
		return position;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		if (view == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row is inflated with no parent, so the list view supplies its layout parameters.
			// A recycled row skips this step.
			view = mLayoutInflater.inflate(R.layout.country_list_detail, null);
		}
		RelativeLayout positionlayout = (RelativeLayout)view.findViewById(R.id.positionLayout);
		TextView countryView = (TextView) view.findViewById(R.id.lblCountry);
		TextView dialcodeView = (TextView) view.findViewById(R.id.lblDialCode);
		countryView.setTypeface(typeface);
		dialcodeView.setTypeface(typeface);
		
		// With a null or empty list, the texts keep whatever the inflated or recycled row held.
		if (null != countries) {
			if(countries.size() > 0){
				countryView.setText(countries.get(position).getName());
				dialcodeView.setText(countries.get(position).getDialCode());
			}
		}
		return view;
	}
}
