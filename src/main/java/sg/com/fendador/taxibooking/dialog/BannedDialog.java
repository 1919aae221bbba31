/*
 * Shows a full-screen, non-cancellable dialog for a banned account. It turns the "contact us"
 * phrase in the layout's label into a coloured, clickable span. Tapping that span places a phone
 * call to the contact number in the stored app config. The title and message arguments do not
 * affect what is shown.
 */
package sg.com.fendador.taxibooking.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.parser.ResponseParser;
import sg.com.fendador.taxibooking.util.AppPrefs;

public class BannedDialog extends Dialog{
	Context context;
	
	public BannedDialog(Context context, String title, String message) {		
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_banned);	
		setCancelable(false);
		this.context = context;
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout((LayoutParams.MATCH_PARENT), (LayoutParams.MATCH_PARENT));
	
		
		LinearLayout mainLayout;
		TextView lblContactUs;
		TextView txt1;
		
		mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
		lblContactUs = (TextView)findViewById(R.id.lblContactUs);
		txt1 = (TextView)findViewById(R.id.txt1);
		String link = lblContactUs.getText().toString();
		// The movement method is set before the cast below. With it set, the TextView keeps its
		// text as a Spannable, which the cast needs, and the spans become clickable.
		lblContactUs.setMovementMethod(LinkMovementMethod.getInstance());
		 Spannable s = (Spannable) lblContactUs.getText();
		// The search is case-sensitive. If the label lacks the exact phrase "contact us", start is
		// -1 and the label stays plain text.
		int start = link.indexOf("contact us");
		if(start != -1){
			ClickableSpan clickableSpan;
			 clickableSpan = new ClickableSpan() {
			  @Override
			   public void onClick(View widget) {
			    // ACTION_CALL dials at once rather than opening the dialer, which needs the
			    // CALL_PHONE permission. The number is read from the saved config each time the
			    // span is tapped.
			    Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:"
							+ ResponseParser.parseConfig(AppPrefs.getConfig(context)).getContactNumber()));
					context.startActivity(intent);
			    }
			  };
		
			  s.setSpan(clickableSpan, start, start
					+ "contact us".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			  // 10 is the length of "contact us", so the colour covers the same range as the
			  // clickable span.
			  s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.yellow2)),
					  start, start + 10,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		Typeface Avenir = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttc");
		lblContactUs.setTypeface(Avenir);
		txt1.setTypeface(Avenir);
		getWindow().getAttributes();
	  }
}
