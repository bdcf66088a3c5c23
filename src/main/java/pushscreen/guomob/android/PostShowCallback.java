/*
 * Logs the reply to a show report sent through PostReporter, or a failure notice, using the
 * reporter's static logger.
 */
package pushscreen.guomob.android;

class PostShowCallback implements ResultCallback {
	final PostReporter owner;
	PostShowCallback(PostReporter owner){
		this.owner = owner;
	}
	@Override
	public void onError() {
		PostReporter.logger.debug("***PostShow"+" Recv Error***");
	}

	@Override
	public void onResult(String result) {
		PostReporter.logger.info("***PostShow"+" Recv:" + result);
	}
}
