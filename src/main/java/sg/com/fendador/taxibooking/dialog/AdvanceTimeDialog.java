/*
 * Shows a bottom-anchored date and time picker, preset from the given Calendar, for choosing an
 * advance booking time. On Done it builds a GMT+8 Calendar from the picker values and compares it
 * with the current time. A time earlier than now only shows a message and keeps the dialog open.
 * Any other time is passed to the callback with the caller's request code, and the dialog closes.
 * Cancel closes the dialog without calling back.
 */
package sg.com.fendador.taxibooking.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.TimeZone;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.ViewResultCallback;

public class AdvanceTimeDialog extends Dialog {
	private Context context;
	DatePicker datePicker;
	TimePicker timePicker;
	int hour;
	int minute;
	int day;
	int month;
	int year;
	private Calendar calendar;
	
	public AdvanceTimeDialog(final Context context,final int requestCode, final ViewResultCallback callback,Calendar calendar) {
		super(context);
		this.context = context;
		this.calendar = calendar;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_advanced_time);
		setCancelable(true);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout((LayoutParams.MATCH_PARENT),
				LayoutParams.WRAP_CONTENT);
		
		
		datePicker = (DatePicker)findViewById(R.id.datePicker);
		timePicker = (TimePicker)findViewById(R.id.timePicker);
		Typeface Avenir = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
		LinearLayout layout = (LinearLayout)findViewById(R.id.layout);
		
		// The pickers are preset from the given calendar. MONTH is zero-based in Calendar, and
		// updateDate also takes a zero-based month, so it is passed through unchanged.
		hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month =calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        calendar.get(Calendar.SECOND);
        datePicker.updateDate(year, month, day);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
      
        final TextView cancel = (TextView)findViewById(R.id.btnCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        TextView done = (TextView)findViewById(R.id.btnOK);
        done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing focus first lets a value still being typed into a picker's text field
				// be committed before it is read.
				timePicker.clearFocus();
				datePicker.clearFocus();
				int month = datePicker.getMonth();
				int year = datePicker.getYear();
				int day = datePicker.getDayOfMonth();
				int hour = timePicker.getCurrentHour();
				int minute = timePicker.getCurrentMinute();	
				
				Calendar current = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
				current.getTime();
				// This calendar starts from the current time and only day, month, year, hour and
				// minute are overwritten. Seconds and milliseconds keep their current values, and
				// it is created after current. So picking the present minute gives a value no
				// earlier than current and passes the check.
				Calendar selectedCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
				selectedCalendar.set(Calendar.DAY_OF_MONTH, day);
				selectedCalendar.set(Calendar.MONTH, month);
				selectedCalendar.set(Calendar.YEAR, year);
				selectedCalendar.set(Calendar.HOUR_OF_DAY, hour);
				selectedCalendar.set(Calendar.MINUTE, minute);
				
				// Only a strictly earlier moment is rejected; an equal time counts as valid.
				if(current.getTimeInMillis()>selectedCalendar.getTimeInMillis())
				{		
					new MessageDialog(context,"","Advance Booking must be made later than current time").show();
				}
				else
				{
					// The chosen Calendar goes back under the request code given to the
					// constructor, with error code 0 and no view.
					callback.onResult(selectedCalendar, requestCode, 0, null);
					dismiss();
				}
			}
		});
        cancel.setTypeface(Avenir);
        done.setTypeface(Avenir);
        // Anchoring to the bottom makes the dialog sit at the foot of the screen at full width.
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
	}
	
}
