package pushscreen.guomob.android;

class WebTimeoutRunnable implements Runnable {
	final AdView adActivity;
	WebTimeoutRunnable(AdView ad) {
		adActivity= ad;
	}
	@Override
	public void run(){
		try {
			Thread.sleep(adActivity.loadTimeout);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The WebView and the status are checked on the UI thread, which owns them.
		adActivity.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// Below 100 counts as timeout. The load is marked failed and loaded, so onPageFinished
				// stays silent.
				if( adActivity.webView.getProgress()<100) {
					AdView.LOG.debug("WebView timeout..........." + adActivity.url);
					adActivity.pageLoaded = true;
					adActivity.status = 3;
					adActivity.sendToUiHandler(3);
				}
			}
		});
	}
}
