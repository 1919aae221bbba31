/*
 * Shows the privacy policy web page in a WebView, below a title bar that has a back button and a
 * title in a font loaded from assets.
 */
package sg.com.fendador.taxibooking;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class PrivacyPolicyActivity extends FragmentActivity {
    /**
     * Must run after setContentView, because every findViewById here looks up views in the
     * privacy_policy layout.
     */
    public void setupViews() {
        ImageView mImgBack = (ImageView) findViewById(R.id.btnBack);

        TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Avenir.ttc");
        lblTitle.setTypeface(font);

        WebView mWebView = (WebView) findViewById(R.id.webview);
        mWebView.loadUrl("https://sp.kestrelcabs.example:6099/dcp-cms/privacy.html");

        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back image acts like the system back key and closes this activity.
                onBackPressed();
            }
        });

        lblTitle.setText("Privacy Policy");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);

        setupViews();
    }
}
