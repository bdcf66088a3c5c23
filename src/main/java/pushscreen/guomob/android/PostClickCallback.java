/*
 * Logs the reply to a click report sent through PostReporter, or a failure notice, using the
 * reporter's static logger.
 */
package pushscreen.guomob.android;

class PostClickCallback implements ResultCallback {
	final PostReporter owner;
	PostClickCallback(PostReporter owner){
		this.owner = owner;
	}
	@Override
	public void onError() {
		PostReporter.logger.debug("***PostClick"+" Recv Error***");
	}

	@Override
	public void onResult(String result) {
		PostReporter.logger.info("***PostClick"+" Recv:" + result);
	}
}
