/*
 * Same result callback shape as ResultCallback, plus a View argument.
 */
package sg.com.fendador.taxibooking.async;

import android.view.View;

public interface ViewResultCallback {
	public void onResult(Object result, int requestCode, int errorCode,
						 View view);
}
