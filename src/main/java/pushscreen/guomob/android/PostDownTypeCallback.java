/*
 * Logs the reply to a download-type report sent through PostReporter, or a failure notice, using
 * the reporter's static logger.
 */
package pushscreen.guomob.android;

class PostDownTypeCallback implements ResultCallback {
	final PostReporter owner;
	PostDownTypeCallback(PostReporter owner){
		this.owner = owner;
	}
	@Override
	public void onError() {
		PostReporter.logger.debug("***PostDownType"+" Recv Error***");
	}

	@Override
	public void onResult(String result) {
		PostReporter.logger.info("***PostDownType"+" Recv:" + result);
	}
}
