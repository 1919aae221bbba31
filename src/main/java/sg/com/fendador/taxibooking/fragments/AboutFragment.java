/*
 * Shows a fixed web page inside a fragment. onCreateView inflates the layout once and points its
 * WebView at the page, and later calls reuse that same view. onResume first sets the shared
 * header, menu and background state through BaseFragment and then calls super.
 */
package sg.com.fendador.taxibooking.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import sg.com.fendador.taxibooking.R;

@TargetApi(7)
public class AboutFragment extends BaseFragment {
    View view;

    Context context;

    private WebView webView;

    @Override
    public void onResume() {
        setDayNightBackground(true);
        setHeaderBackground(true);
        setMenuVisible(true);
        setDayNightTop(false);

        openPage(1,0,"About",false);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle bundle) {

        context = getActivity();

        setActivity(getActivity());

        // The inflated view is kept in a field, so a later onCreateView returns the same view. It
        // is first detached from its old parent, because Android refuses to add a view that
        // already has a parent.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.about, null);

            initWebView();

            trackScreen("About");
        } else {
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
        }
        // Return the View
        return view;
    }

    public void initWebView(){
        //  Initialize the WebView
        webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings();
        webView.loadUrl("https://sp.booking-app.example:6099/dcp-cms/aboutus.html");
    }
}
