/*
 * Declares one callback that takes a result, a request code and an error code.
 */
package sg.com.fendador.taxibooking.async;

public interface ResultCallback {
	public void onResult(Object result, int requestCode, int errorCode);

}
