/*
 * Decode callback that reports success as status 2 and failure as status 3 to the owning
 * GifLoadThread's UI handler, logging each outcome.
 */
package pushscreen.guomob.android;

class GifLoadListener implements GifDecodeCallback {
	final GifLoadThread owner;

	GifLoadListener(GifLoadThread owner) {
		this.owner = owner;
	}

	public void onDecodeSuccess() {
		GifLoadThread.log.info("***gif ok***");
		owner.sendStatus(2);
	}

	public void onDecodeFailed() {
		owner.sendStatus(3);
		GifLoadThread.log.debug("***gif error***");
	}
}
