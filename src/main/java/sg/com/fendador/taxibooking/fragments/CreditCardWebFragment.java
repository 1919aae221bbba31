/*
 * Hosts a WebView that loads a card registration page built from the stored mobile number and the
 * device id, then inspects every finished page for an exit URL or a result URL. When the result
 * URL carries a non-empty preregistrationCode, its query values are packed into a JSON object,
 * stored through AppPrefs, and announced in a MessageDialog whose callback returns to onResult
 * with ActionCodes.CARD_REGISTERED. onResult then either returns to the Booking screen or goes
 * back one step, depending on source. The cardRegistered flag stops a repeated result page from
 * storing and announcing the card twice, and SSL errors cancel the load and show a dialog naming
 * the error kind.
 */
package sg.com.fendador.taxibooking.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.com.fendador.taxibooking.R;
import sg.com.fendador.taxibooking.async.ViewResultCallback;
import sg.com.fendador.taxibooking.constants.ActionCodes;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.dialog.LoadingDialog;
import sg.com.fendador.taxibooking.dialog.MessageDialog;
import sg.com.fendador.taxibooking.parser.PushData;
import sg.com.fendador.taxibooking.util.AppPrefs;
import sg.com.fendador.taxibooking.util.BookingUtils;

@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
public class CreditCardWebFragment extends BaseFragment {
	View view;
	Context context;
	LoadingDialog loadingDialog;
	MessageDialog messageDialog;
	ViewResultCallback listener;
	/**
	 * Set once the result page has been handled; reset in onCreateView so a fresh view can
	 * register again.
	 */
	boolean cardRegistered = false;
	private WebView webView;

	/**
	 * Tab key passed to getTabStackSize; it chooses the header page in onResume and the navigation
	 * after registration in onResult.
	 */
	private String source;

	public CreditCardWebFragment(String source) {
		super();
		this.source = source;
	}

	@Override
	public void onResume() {
		super.onResume();
		setDayNightBackground(false);
		setHeaderBackground(true);
		setMenuVisible(true);
		setDayNightTop(false);
		// A getTabStackSize result of 1 selects page 1. A null source or any other size falls back
		// to page 2.
		if (source != null && getTabStackSize(source) == 1) {
			openPage(1, 0, "Register Credit Card", false);
		} else {
			openPage(2, 0, "Register Credit Card", false);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// The fragment itself receives the success dialog's result, so dismissing that dialog
		// lands in onResult.
		listener = this;
		setActivity(getActivity());
		cardRegistered = false;
		loadingDialog = new LoadingDialog(context, true);
		// The inflated view is cached, so setup and the page load happen only on first inflation;
		// a reused view is detached from its old parent first, because a view can have only one
		// parent.
		if (view == null) {

			view = inflater.inflate(R.layout.register_credit_card_web, null);
			setupWebView();

			trackScreen("Register Credit Card");

		} else {
			if (view.getParent() != null)
				((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	@Override
	public void onResult(Object result, int requestCode, int tag, View view) {
		// Only the success dialog's code is handled. A tab stack of 1, or a source of "Register
		// Card", clears to the root and opens Booking; any other case pops one screen.
		if (requestCode == ActionCodes.CARD_REGISTERED) {
			if (this.source != null && getTabStackSize(this.source) == 1) {
				popToRootFragment();
				openScreen("Booking", (PushData) null);
			} else if (this.source != null && this.source.equals("Register Card")) {
				popToRootFragment();
				openScreen("Booking", (PushData) null);
			} else {
				goBack();
			}

		}
	}

	public void setupWebView() {
		webView = (WebView) view.findViewById(R.id.webview);
		String mobileNo = AppPrefs.getMobileNo(context);
		// The stored number is split on spaces and must give exactly three parts: "65 81234567 x"
		// sends countryCode=65 and mobile=81234567, and the third part is unused.
		String[] mobileNumbers = mobileNo.split(" ");
		if (mobileNumbers.length == 3) {
			WebSettings cardSettings = webView.getSettings();
			cardSettings.setJavaScriptEnabled(true);
			cardSettings.setBuiltInZoomControls(true);
			webView.setWebViewClient(new SslWebViewClient() {
				// Takes the text after the first "?", splits it on "&" and then "=", and
				// URL-decodes each key and value; repeated keys collect their values in order and
				// a bare key gets "", so "r?a=1&a=2&b" gives {a:[1,2], b:[""]}.
				public Map<String, List<String>> parseQueryParams(String url) {
					try {
						Map<String, List<String>> params = new HashMap<String, List<String>>();
						String[] urlParts = url.split("\\?");
						if (urlParts.length > 1) {
							String query = urlParts[1];
							for (String param : query.split("&")) {
								String[] pair = param.split("=");
								String key = URLDecoder.decode(pair[0], "UTF-8");
								String value = "";
								if (pair.length > 1) {
									value = URLDecoder.decode(pair[1], "UTF-8");
								}
								List<String> values = params.get(key);
								if (values == null) {
									values = new ArrayList<String>();
									params.put(key, values);
								}
								values.add(value);
							}
						}
						return params;

					} catch (UnsupportedEncodingException ex) {

						// UTF-8 is a charset every Java platform must support, so this branch is
						// not expected to run.
						throw new AssertionError(ex);
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// The dialog is dismissed on every finished page, including intermediate
					// redirects.
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}

					// The exit URL must match exactly, while the result URL is matched by prefix
					// because it carries the query string.
					if (url.equals(RequestCodes.CARD_REGISTRATION_EXIT_URL)) {
						goBack();
					} else if (url.startsWith(RequestCodes.CARD_REGISTRATION_RESULT_URL)) {
						Map<String, List<String>> params = parseQueryParams(url);

						// Only the first value of each parameter is read.
						if (params.get("preregistrationCode") != null
								&& !params.get("preregistrationCode").get(0).equals("")) {
							if (!cardRegistered) {
								JSONObject object = new JSONObject();

								try {
									object.put("customerReferenceNumber", params
											.get("customerReferenceNumber").get(0));
									object.put("maskCardNo", params
											.get("maskedCardNumber").get(0));
									object.put("cardRef", params
											.get("preregistrationCode").get(0));
									object.put("cardType", params.get("cardScheme")
											.get(0));
									object.put("expMonth", params
											.get("expiryDateMonth").get(0));
									object.put("cardHolderName", params.get(
											"cardholderName").get(0));
									object.put("expYear", params.get("expiryDateYear")
											.get(0));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								AppPrefs.setDeleteCardId(context,
										object.toString());
								// A new dialog is created only when none is showing, so a second
								// result page cannot stack dialogs.
								if (messageDialog == null
										|| !messageDialog.isShowing()) {
									messageDialog = new MessageDialog(
											context,
											"",
											"Credit card successfully registered. \nPlease note, you will be asked for your credit card CCV number on your first app payment.",
											ActionCodes.CARD_REGISTERED, listener);
									messageDialog.show();
								}
								cardRegistered = true;
							}

						}
					}
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				};

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every navigation stays inside this WebView; returning true tells WebView the
					// app has handled the URL itself.
					view.loadUrl(url);
					return true;
				}

			});
			String url = RequestCodes.CARD_REGISTRATION_URL + "?countryCode="
					+ mobileNumbers[0] + "&mobile=" + mobileNumbers[1]
					+ "&deviceUDID=" + BookingUtils.getAndroidId(context);
			// Shown before the load starts and dismissed in onPageFinished.
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			webView.loadUrl(url);
		} else {
			new MessageDialog(context, "", "No Phone Number is added").show();
		}

	}

	/**
	 * Base client for the anonymous client above, adding only the SSL error handling.
	 */
	class SslWebViewClient extends WebViewClient {
		@Override
		public void onReceivedSslError(final WebView view,
				final SslErrorHandler handler, SslError error) {

			// Cancelling stops the page load; the dialog that follows only informs the user, and
			// its button just dismisses it.
			handler.cancel();

			final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
					getActivity());
			String message = "SSL Certificate error.";
			// Error codes not listed keep the generic message.
			switch (error.getPrimaryError()) {
			case SslError.SSL_UNTRUSTED:
				message = "The certificate authority is not trusted.";
				break;
			case SslError.SSL_EXPIRED:
				message = "The certificate has expired.";
				break;
			case SslError.SSL_IDMISMATCH:
				message = "The certificate Hostname mismatch.";
				break;
			case SslError.SSL_NOTYETVALID:
				message = "The certificate is not yet valid.";
				break;
			}

			builder.setTitle("SSL Certificate Error");
			builder.setMessage(message);
			builder.setNegativeButton("cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			final android.app.AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

}
