/*
 * Shows the terms and conditions page, loaded from a fixed HTTPS address into a WebView, under a
 * titled header whose back arrow acts like the system back key.
 */
package sg.com.fendador.taxibooking;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class TermAndConditionActivity extends FragmentActivity {
	
	public TermAndConditionActivity() {
	
	}
	
	public void loadTerms(){
		ImageView backBtn=(ImageView) findViewById(R.id.btnBack);
		TextView title=(TextView) findViewById(R.id.lblTitle);	
		WebView mWebView = (WebView) findViewById(R.id.webview);
		mWebView.loadUrl("https://sp.booking.example:6099/dcp-cms/terms.html");
		Typeface mTypefaceLightC = Typeface.createFromAsset(getAssets(), "fonts/Avenir.ttc");	
		
		// Delegates to onBackPressed so that the arrow and the hardware key close the screen the
		// same way.
		backBtn.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				onBackPressed();
 			}
 		});	
		
		title.setText("Terms and Conditions");
		title.setTypeface(mTypefaceLightC);	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t_c);
		loadTerms();
	}

}
