/*
 * Lists SurveyOption objects as survey_list_detail rows with a single-choice tick, keeping the
 * choice in each option's own selected flag. getView reads isSelected() to pick either the
 * checkbox1_on image with black text or checkbox1_off with gray10. A row tap runs selectOnly on
 * that position, which rewrites every flag and refreshes the list. It then passes the tapped
 * SurveyOption and actionCode to the ViewResultCallback.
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

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.parser.SurveyOption;

public class SurveyOptionAdapter extends BaseAdapter {
	
	private List<SurveyOption> options;
    
	int initialSelection = 0;
    
	ViewResultCallback listener;
	Context context;
	int actionCode;
	private Typeface typeface;
	
	private int selectedIndex = -1;
	
	public SurveyOptionAdapter(Context context, List<SurveyOption> list, ViewResultCallback _listener, int _actionCode) {
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
		options = list;
		this.context = context;
		listener = _listener;
        actionCode = _actionCode;
	}
	
	/**
	 * Sets the flag on the given position and clears it on all others, changing the option objects
	 * held in the caller's list. Example: with four options, selectOnly(1) leaves only the second
	 * one selected. An index outside 0..3, such as -1, clears every option.
	 */
	public void selectOnly(int selectedIndex){    	
		for(int i = 0; i < options.size(); i++) {
			
			SurveyOption optionObj = options.get(i);			
			
			if(i != selectedIndex) {				
				optionObj.setSelected(false);
			}else {
				optionObj.setSelected(true);
			}
			
			options.set(i, optionObj);
		}
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {		
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
			convertView = inflater.inflate(R.layout.survey_list_detail, null);
		}
		
		ImageView imgTick = (ImageView) convertView.findViewById(R.id.imgTick);
		TextView lblSurvey = (TextView) convertView.findViewById(R.id.lblSurvey);		
		RelativeLayout reasonLayout = (RelativeLayout) convertView.findViewById(R.id.reasonLayout);
		
		SurveyOption option = options.get(position);		
		if (option != null) {			
			lblSurvey.setText(option.getText());
			
			// Because the state lives in the options, a list built with flags already set shows
			// those ticks on the first draw.
			if (option.isSelected()) {
                imgTick.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox1_on));
                lblSurvey.setTextColor(context.getResources().getColor(R.color.black));
            } else {
                imgTick.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox1_off));
                lblSurvey.setTextColor(context.getResources().getColor(R.color.gray10));
            }
			
			reasonLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					selectOnly(position);
					// The listener receives the whole option object, not only its text.
					listener.onResult(options.get(position), actionCode, 0, null);					
				}
			});
		}
		
		// This runs outside the null check, so a row whose option is null still gets the font.
		lblSurvey.setTypeface(typeface);
		return convertView;
	}
}
