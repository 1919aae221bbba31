/*
 * Contract for handing a received push result to a listener.
 */
package sg.com.fendador.taxibooking.network;

/**
 * Receives a push (a PushData) while the status screen is showing.
 */
public interface PushCallback {
	public void onPushReceived(Object result, int requestCode, int taskId);
}
