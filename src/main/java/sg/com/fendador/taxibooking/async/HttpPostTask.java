/*
 * Posts form parameters to a URL on a background thread, parses the reply with ResponseParser and
 * reports to a TaskCallback. The constructor starts the task only when BookingUtils reports a
 * network; otherwise it calls onError with a connectivity message. executeRequest sets up SSL,
 * posts, parses and turns each kind of failure into an errorMessage text. onPostExecute dismisses
 * the loading dialog, then calls onSuccess when errorMessage is empty, or onError unless the
 * request code is one of the five silent requests. Parse and server failures are also sent as
 * tracking events to MainActivity or SplashScreenActivity.
 */
package sg.com.fendador.taxibooking.async;

import android.content.Context;
import android.os.AsyncTask;

import com.google.analytics.tracking.android.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import sg.com.fendador.taxibooking.MainActivity;
import sg.com.fendador.taxibooking.SplashScreenActivity;
import sg.com.fendador.taxibooking.constants.RequestCodes;
import sg.com.fendador.taxibooking.dialog.LoadingDialog;
import sg.com.fendador.taxibooking.parser.ResponseParser;
import sg.com.fendador.taxibooking.util.BookingUtils;

public class HttpPostTask extends AsyncTask<String, String, Object> {
	private TaskCallback callback;
	private List<? extends NameValuePair> params;
	private LoadingDialog progressDialog;
	private int requestType;
	/**
	 * Empty means success. executeRequest sets it on any failure, and onPostExecute tests only
	 * this field, not the result.
	 */
	private String errorMessage = "";
	public String url;
	private boolean showProgress;
	/**
	 * Never changed from true, so the user can always dismiss the loading dialog.
	 */
	private boolean cancelable = true;
	private Context context;

	/*
	 * HTTP Post Task class with different parameters as follow:---
	 * @params: context-we have to pass current class object so it can
	 * be used further to identify the context, it can be either
	 * this or any class object.
	 * 
	 * @params: params-the array list of NameValuePair class, it contains
	 * the parameters that are passed with the request.
	 * 
	 * @params: callback- TaskCallback object where we implement the
	 * methods of onSuccess and onError to validate request at client side.
	 * 
	 * @params: showProgress- boolean value that represent that we have
	 * to show progress bar or not.
	 */

	public HttpPostTask(Context context, List<? extends NameValuePair> params,
			String url, TaskCallback callback, int requestType,
			boolean showProgress) {
		this.url = url;
		this.callback = callback;
		this.params = params;
		this.requestType = requestType;
		this.showProgress = showProgress;
		this.context = context;
		if (BookingUtils.isNetworkAvailable(context)) {
			this.execute();
		} else {
			if (progressDialog != null) {
				if (showProgress) {
					progressDialog.dismiss();
				}
			}
			if (callback != null) {
				callback.onError(
						"Sorry! No data or limited network detected. Please ensure good network connectivity before proceeding. Thanks.",
						requestType);
			}
		}

	}

	@SuppressWarnings("deprecation")
	private HttpClient createSslClient(HttpClient client) {
		try {

			SSLContext sslContext = SSLContext
					.getInstance("TLS");

			// Default trust managers, so the server certificate is verified
			sslContext.init(null, null, null);

			SSLSocketFactory sslSocketFactory = new TlsSocketFactory(
					sslContext);
			sslSocketFactory
					.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			ClientConnectionManager connectionManager = client
					.getConnectionManager();
			SchemeRegistry registry = connectionManager.getSchemeRegistry();
			registry.register(new Scheme("https", sslSocketFactory,
					443));

			return new DefaultHttpClient(connectionManager, client.getParams());

		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Socket factory for the HttpClient scheme registry that hands socket creation to a given
	 * SSLContext. The field's initial TLS context is replaced by the constructor argument, so only
	 * the passed context makes sockets; the two overrides do not use the null KeyStore given to
	 * the superclass.
	 */
	public class TlsSocketFactory extends SSLSocketFactory {

		SSLContext sslContext = SSLContext.getInstance("TLS");

		public TlsSocketFactory(SSLContext context) throws KeyManagementException,
				KeyStoreException, NoSuchAlgorithmException,
				UnrecoverableKeyException {
			super((KeyStore) null);
			sslContext = context;
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException {
			return sslContext.getSocketFactory().createSocket(socket,
					host, port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}

	}

	/**
	 * Changes process-wide settings: it sets the JSSE property that turns off the SNI extension
	 * and installs a default SSL socket factory for every HttpsURLConnection. executeRequest calls
	 * it on each request, and any failure is ignored.
	 */
	public static void configureSsl() {

		System.setProperty("jsse.enableSNIExtension", "false");

		// Install an SSL context that uses the default trust managers
		try {
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
		}
	}

	/*
	 * Posts the parameters to the URL and parses the response. Failures
	 * are stored in errorMessage and null is returned.
	 */

	protected Object executeRequest(String... url) {
		BufferedReader in = null;
		Object dataObject = null;
		try {
			configureSsl();

			HttpPost request = new HttpPost(this.url);
			request.setHeader("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params,
					120);
			HttpConnectionParams.setSoTimeout(params,
			120);
			HttpClient httpClient = createSslClient(new DefaultHttpClient());
			
			if (this.params != null) {
				// The form body comes from the constructor's list; with null parameters the
				// request is sent with no body.
				request.setEntity(new UrlEncodedFormEntity(this.params));
				Log.i(this.params.toString());
			}
	
			Log.i("url" + this.url);
			HttpResponse response = httpClient.execute(request);
			String result =
			EntityUtils.toString(response.getEntity());
					
			Log.i("result" + result);
			// A reply that cannot be parsed sets errorMessage. The raw reply is also logged as the
			// activity's tracking event, labelled for CREATE_BOOKING and BOOKING_STATUS.
			try {
				// The parser turns the raw text into the object that onSuccess receives, based on
				// requestType; if it returns null without throwing, onSuccess gets null.
				dataObject = new ResponseParser().parseResponse(context,
						result, requestType);
			} catch (Exception ex) {
				errorMessage = "Error in data parsing.";

				if (requestType == RequestCodes.CREATE_BOOKING) {
					if (context instanceof SplashScreenActivity) {
						((SplashScreenActivity) context)
								.sendTrackingEvent("ERROR_IN_CREATE_BOOKING  RESPONSE " + result);
					} else if (context instanceof MainActivity) {
						((MainActivity) context)
								.sendTrackingEvent("ERROR_IN_CREATE_BOOKING  RESPONSE " + result);
					}
				} else if (requestType == RequestCodes.BOOKING_STATUS) {
					if (context instanceof SplashScreenActivity) {
						((SplashScreenActivity) context)
								.sendTrackingEvent("ERROR_IN_BOOKING_STATUS  RESPONSE " + result);
					} else if (context instanceof MainActivity) {
						((MainActivity) context)
								.sendTrackingEvent("ERROR_IN_BOOKING_STATUS  RESPONSE " + result);
					}
				} else {
					if (context instanceof SplashScreenActivity) {
						((SplashScreenActivity) context)
								.sendTrackingEvent("API CALLED RESPONSE " + result);
					} else if (context instanceof MainActivity) {
						((MainActivity) context)
								.sendTrackingEvent("API CALLED RESPONSE " + result);
					}
				}

			}
		} catch (SocketTimeoutException ex) {
			// SocketTimeoutException, ConnectTimeoutException and UnknownHostException are all
			// IOException subclasses, so these catches must stay ahead of the IOException catch.
			errorMessage = "Sorry, socket timeout.";
		} catch (ConnectTimeoutException ex) {
			errorMessage = "Sorry! No data or limited network detected. Please ensure good network connectivity before proceeding. Thanks.";
		} catch (UnknownHostException ex) {
			errorMessage = "Sorry! No data or limited network detected. Please ensure good network connectivity before proceeding. Thanks.";
		} catch (IOException ex) {
			// Only MainActivity logs the exception text as a tracking event; other contexts just
			// get the message.
			errorMessage = "Server Error. Please try later.";

			if (context instanceof MainActivity) {
				if (requestType == RequestCodes.CREATE_BOOKING) {
					((MainActivity) context)
							.sendTrackingEvent("SERVER_ERROR_IN_CREATE_BOOKING  RESPONSE "
									+ ex.toString());
				} else if (requestType == RequestCodes.BOOKING_STATUS) {
					((MainActivity) context)
							.sendTrackingEvent("SERVER_ERROR_IN_BOOKING_STATUS  RESPONSE "
									+ ex.toString());
				} else {
					((MainActivity) context)
							.sendTrackingEvent("API CALLED RESPONSE "
									+ ex.toString());
				}
			}
		} catch (Exception ex) {
			// Any other exception, including the one from a null client, gets the same no-network
			// message as an unreachable host.
			errorMessage = "Sorry! No data or limited network detected. Please ensure good network connectivity before proceeding. Thanks.";
		} finally {
			if (in != null) {
				try {
					System.gc();
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return dataObject;
	}

	@Override
	protected Object doInBackground(String... params) {
		return executeRequest(params);
	}

	@Override
	protected void onPreExecute() {
		// The dialog is made once per task and shown only if it is not already on screen.
		if (showProgress) {
			if (progressDialog == null) {
				progressDialog = new LoadingDialog(context);
				progressDialog.setCancelable(cancelable);
			}
			if (!progressDialog.isShowing())
				progressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if ((progressDialog != null) && (progressDialog.isShowing())) {
			progressDialog.dismiss();
		}
		
		// For example, a parse failure sets "Error in data parsing."; with requestType
		// FIRST_SILENT_REQUEST the callback is not called at all, while with CREATE_BOOKING
		// onError receives that text.
		if (errorMessage.equals("")) {
			callback.onSuccess(result, requestType,
					0);
		} else {
			if (!((requestType == RequestCodes.FIRST_SILENT_REQUEST)
					|| (requestType == RequestCodes.SECOND_SILENT_REQUEST)
							|| (requestType == RequestCodes.THIRD_SILENT_REQUEST)
							|| (requestType == RequestCodes.FOURTH_SILENT_REQUEST) || (requestType == RequestCodes.FIFTH_SILENT_REQUEST))) {
			
			callback.onError(
					errorMessage, requestType);
			}
		}
	}
}
