package pushscreen.guomob.android;

/**
 * Receives either the response text of a request or an error notice.
 */
interface ResultCallback {
	public void onResult(String result);
	public void onError();
}
