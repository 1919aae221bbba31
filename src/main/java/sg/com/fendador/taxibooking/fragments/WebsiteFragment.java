/*
 * Shows a given address in a WebView, with a loading dialog from the start of loading until a page
 * finishes. The address comes from the constructor or, when the fragment is rebuilt, from its
 * arguments. onCreateView inflates the layout only once, and loadWebsite rewrites the address
 * before loading it.
 */
package sg.com.fendador.taxibooking.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.dialog.LoadingDialog;

@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
@SuppressLint("ValidFragment")
public class WebsiteFragment extends BaseFragment

{

	private WebView webView;
	private LoadingDialog progressDialog;
	private String url;
	View rootView;
	Context context;

	public WebsiteFragment() {

	}

	public WebsiteFragment(String url) {
		this.url = url;
		// Kept in the arguments too, so an instance the system recreates through the no-arg
		// constructor loads the same address.
		Bundle args = new Bundle();
		args.putString("url", url);
		setArguments(args);
	}

	@Override
	public void onResume() {
		setDayNightBackground(false);
		setHeaderBackground(true);
		setMenuVisible(true);
		setDayNightTop(false);
		openPage(2, 0, "", false);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		setActivity(getActivity());
		if (rootView == null) {
			// A constructor-supplied url takes precedence, and the arguments are read only when it
			// is null.
			if (url == null && getArguments() != null) {
				url = getArguments().getString("url");
			}
			rootView = inflater.inflate(R.layout.website_view, null);
			loadWebsite();
		} else {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		return rootView;

	}

	public void showProgress() {
		// At most one dialog exists at a time, and hideProgress clears the field so a later call
		// can create a new one.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(context, true);
			progressDialog.show();
		}
	}

	public void loadWebsite() {
		webView = (WebView) rootView.findViewById(R.id.webView1);
		showProgress();

		WebSettings settings = webView.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true);

		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished can fire for each navigation, but hideProgress does nothing once
				// the dialog is gone.
				hideProgress();
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps link navigation inside this WebView instead of passing it
				// to another app.
				return false;
			}
		});
		try {
			if (url.endsWith(".pdf")) {
				url = "http://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(url);
			} else if (!url.startsWith("http")) {
				url = "http://" + url;
			}
			webView.loadUrl(url);
		} catch (Exception ex) {

		}

	}

	public void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
