package sg.com.fendador.taxibooking.async;

/*
 * Receives the outcome of a background task: the result on success,
 * or an error message.
 */

public interface TaskCallback {
	/**
	 * The tasks in this package always pass 0 as errorCode.
	 */
	public void onSuccess(Object result, int requestType, int errorCode);

	public void onError(String errorMessage, int requestType);
}
