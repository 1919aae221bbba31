/*
 * Lists plain reason strings as survey_list_detail rows with a single-choice tick, holding the
 * choice as an index rather than inside the items. getView draws the row at selectedIndex with the
 * checkbox1_on image and black text, and every other row with checkbox1_off and gray8. A row tap
 * calls setSelectedIndex, which refreshes the list, then hands the tapped string and actionCode to
 * the ViewResultCallback.
 */
package sg.com.fendador.taxibooking.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import sg.com.fendador.taxibooking.CustomView.CustomEditText;
import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.ViewResultCallback;

public class ReasonListAdapter extends BaseAdapter {
	
    private List<String> items;    
    /**
     * -1 matches no position, so every row starts unticked until a tap.
     */
    private int selectedIndex = -1;
    int initialSelection = 0;
    
	ViewResultCallback listener;
	Context context;
	int actionCode;
	private Typeface typeface;
	
	public ReasonListAdapter(Context context, List<String> list, ViewResultCallback _listener, int _actionCode, CustomEditText editText) {
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");		
		items = list;
		this.context = context;
		listener = _listener;
        actionCode = _actionCode;
	}
	
	public int getSelectedIndex(){
        return this.selectedIndex;
    }
	
	/**
	 * Each item is written back unchanged, so the effect is to store the index and redraw. The
	 * index is not range-checked. On an empty list the loop body never runs, which leaves the old
	 * index in place. Example: with three items, setSelectedIndex(2) ticks only the third row.
	 */
	public void setSelectedIndex(int selectedIndex){
        for( int i = 0; i < items.size(); i++ ){
            String item = items.get(i);
            this.selectedIndex = selectedIndex;
            items.set(i, item);
        }
        notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {		
		// Rows are recycled, so both branches below set the tick and the text colour on every call
		// instead of relying on the inflated defaults.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
			convertView = inflater.inflate(R.layout.survey_list_detail, null);
		}
		
		ImageView imgTick = (ImageView) convertView.findViewById(R.id.imgTick);
		TextView lblSurvey = (TextView) convertView.findViewById(R.id.lblSurvey);
		lblSurvey.setTypeface(typeface);
		RelativeLayout reasonLayout = (RelativeLayout) convertView.findViewById(R.id.reasonLayout);
		
		String item = items.get(position);		
		if (item != null) {			
			lblSurvey.setText(item);
			
			// Selection is compared by position, so if the list contents change the tick stays
			// with the index, not the text.
			if (selectedIndex == position) {
                imgTick.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox1_on));
                lblSurvey.setTextColor(context.getResources().getColor(R.color.black));
            } else {
                imgTick.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox1_off));
                lblSurvey.setTextColor(context.getResources().getColor(R.color.gray8));
            }
			
			reasonLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					// The selection is updated before the listener runs, so the list already shows
					// the tick. The listener gets the string, actionCode, 0 and null.
					setSelectedIndex(position);
					listener.onResult(items.get(position), actionCode, 0, null);
				}
			});
		}
		
		return convertView;
	}
}
