/*
 * Sends an HTTP GET to a URL on a background thread, parses the reply with ResponseParser for the
 * given resultCode and returns the parsed object through a TaskCallback. The constructor checks
 * connectivity first and either starts the task or calls onError at once with a no-network
 * message, so the callback may run before the constructor returns. Each fetch sets process-wide
 * TLS settings and builds an HttpClient whose https scheme uses the platform's default trust
 * managers. Failures are mapped to one of two user-facing messages. An optional loading dialog is
 * shown before the request and dismissed after the callback.
 */
package sg.com.fendador.taxibooking.async;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

import sg.com.fendador.taxibooking.MainActivity;
import sg.com.fendador.taxibooking.SplashScreenActivity;
import sg.com.fendador.taxibooking.dialog.LoadingDialog;
import sg.com.fendador.taxibooking.parser.ResponseParser;
import sg.com.fendador.taxibooking.util.BookingUtils;

public class ServerRequestTask extends AsyncTask<String, String, Object> {
	private int resultCode;
	private String url;
	private String errorMessage = "";
	private boolean showDialog;
	private LoadingDialog dialog;	
	private Context context;	
	private TaskCallback callback;	
	
	public ServerRequestTask(Context context, String _url, int _resultCode, TaskCallback callbackFunction, boolean _showDialog) {
		
		this.context = context;		
		resultCode = _resultCode;
		callback = callbackFunction;		
		url = _url;
		showDialog = _showDialog;
		
		// Without a network execute is never called, so for this instance no dialog appears and
		// onPostExecute never runs.
		if (BookingUtils.isNetworkAvailable(context)) {
			execute();
		} else {			
			if (dialog != null && _showDialog) {
				dialog.dismiss();
		  	}
			
			if (callback != null) {
				String errorMsg = "Sorry! No data or limited network detected. Please ensure good network connectivity before proceeding. Thanks.";
				callback.onError(errorMsg, _resultCode);
			}
		}
    }
	
	/**
	 * Returns a client that shares the given client's connection manager and parameters, with
	 * https on port 443 going through ContextSocketFactory and the browser-compatible host name
	 * check. Any failure yields null. The later execute on that null then lands in the generic
	 * catch in fetchInBackground, which gives the no-network message.
	 */
	private HttpClient withHttpsScheme(HttpClient client) {
        DefaultHttpClient secureClient = null;
        try {
            // Default trust managers of the platform
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make the context use the
            // platform defaults.
            sslContext.init(null, null, null);
            SSLSocketFactory sslFactory = new ContextSocketFactory(sslContext);
            sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            ClientConnectionManager clientConnectionManager = client.getConnectionManager();
            SchemeRegistry schemeRegistry = clientConnectionManager.getSchemeRegistry();
            Scheme scheme = new Scheme("https", sslFactory, 443);
            schemeRegistry.register(scheme);
            secureClient = new DefaultHttpClient(clientConnectionManager, client.getParams());
        } catch (Exception e) {

        }

        return secureClient;
    }
	
	/**
	 * Adapts an SSLContext to the Apache SSLSocketFactory type so that both plain and layered
	 * sockets come from that context's socket factory.
	 */
	public class ContextSocketFactory extends SSLSocketFactory {

        /**
         * The constructor replaces this default with its argument, but creating it here is why the
         * constructor must declare NoSuchAlgorithmException.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public ContextSocketFactory(SSLContext _sslContext) throws NoSuchAlgorithmException,
                KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super((KeyStore) null);
            sslContext = _sslContext;
        }

        @Override
        public Socket createSocket() throws IOException {
            return this.sslContext.getSocketFactory().createSocket();
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose)
                throws IOException {
            return sslContext.getSocketFactory().createSocket(s, host, port, autoClose);
        }

    }
	
	/**
	 * Changes JVM-wide state: it sets a system property that turns off the SNI extension. It also
	 * sets the default socket factory for every HttpsURLConnection in the process to one built
	 * from a fresh SSL context with default managers. Exceptions are ignored, so a failure leaves
	 * the earlier defaults in place.
	 */
	public static void configureHttps() {
        System.setProperty("jsse.enableSNIExtension", "false");

        // Default socket factory using the platform's trust managers
        try {
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, null, new SecureRandom());
                HttpsURLConnection
                                .setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
        	
        }
	}
		
	protected Object fetchInBackground (String... dummy) {
		
		Object fetchResult = null;
		BufferedReader reader = null;
		String line;
		StringBuffer responseContent;
		String strMessage = "";
		
		try {		
			responseContent = new StringBuffer("");
			configureHttps();
			HttpResponse response;
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();	
			HttpClient httpClient = withHttpsScheme(defaultHttpClient);
			
			HttpGet httpGet = new HttpGet();
			// Trimming drops spaces around the URL; a URL that still fails to parse throws and is
			// reported through the generic catch as no network.
			httpGet.setURI(new URI(url.trim()));
			response = httpClient.execute(httpGet);
			
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String NL = System.getProperty("line.separator");
			
			// Each line is followed by the platform line separator, so the text passed to the
			// parser ends with one even if the body did not.
			while ((line = reader.readLine()) != null) {
				responseContent.append(line + NL);
			}
			reader.close();			
			
			strMessage = responseContent.toString();
			fetchResult = new ResponseParser().parseResponse(context, strMessage, resultCode);		
		} catch (ConnectTimeoutException e) { 
			errorMessage = "Sorry! No data or limited network detected. Please ensure good network connectivity before proceeding. Thanks.";
		} catch (UnknownHostException e) { 
			errorMessage = "Sorry! No data or limited network detected. Please ensure good network connectivity before proceeding. Thanks.";
		} catch (IOException e) {
			
			// Only these two activity types get a tracking event; strMessage is still empty unless
			// the body was fully read before the failure.
			if (context instanceof SplashScreenActivity) {
				((SplashScreenActivity) context).sendTrackingEvent("API CALLED RESPONSE " + strMessage);
			} else if (context instanceof MainActivity) {
				((MainActivity) context).sendTrackingEvent("API CALLED RESPONSE " + strMessage);
			}
			
			if(e.toString().contains("org.apache.http.conn.HttpHostConnectException:")){
				errorMessage = "Server Error. Please try later.";
			}else{
				errorMessage = "Server Error. Please try later.";
			}
		} catch(Exception c) {
			errorMessage = "Sorry! No data or limited network detected. Please ensure good network connectivity before proceeding. Thanks.";
		} finally {
		    // Closing again is harmless after the close above, and it covers the paths where
		    // reading failed part way.
		    if (reader != null) {
		    	try {
		    		reader.close();
		    	} catch (IOException e) {
					e.printStackTrace();
				}
		      }
		}
		
		return fetchResult;
	}
	
	protected void onProgress (String... dummy) {
		return;
	}
	
	@Override
	protected Object doInBackground(String... params) {
		return fetchInBackground(params);
	}

	@Override
	protected void onPostExecute(Object result) {		
		// errorMessage is written on the worker thread and read here on the main thread after
		// doInBackground returns; an empty value means success.
		if (errorMessage.equals("")) {			
			callback.onSuccess(result, resultCode, 0);
		} else {
			callback.onError(errorMessage, resultCode);
		}	
		
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
	  	}
	}

	@Override
	protected void onPreExecute() {
		// The dialog is created once per task and can be dismissed by the user; onPostExecute
		// dismisses it after calling the callback.
		if (showDialog) {
			if (dialog == null) {
				dialog = new LoadingDialog(context); 
				dialog.setCancelable(true);
			}
			dialog.show();
		}
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		onProgress(progress);
	}

}
