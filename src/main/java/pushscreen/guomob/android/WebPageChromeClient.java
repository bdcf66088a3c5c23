/*
 * Once load progress passes 20 percent, hides the owner's progress bar and updates the callback
 * header's back and next buttons from the web view's history. The active images therefore appear
 * only when navigation in that direction is possible. Every progress value is logged.
 */
package pushscreen.guomob.android;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebPageChromeClient extends WebChromeClient {
	final WebPageView owner;

	WebPageChromeClient(WebPageView webPageView) {
		this.owner = webPageView;
	}

	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress > 20) {
			owner.progressBar.setVisibility(View.GONE);
			if (view.canGoBack()) {
				owner.callback.header.setBackPressed(true);
			} else {
				owner.callback.header.setBackPressed(false);
			}
			if (view.canGoForward()) {
				owner.callback.header.setNextPressed(true);
			} else {
				owner.callback.header.setNextPressed(false);
			}
		}
		WebPageView.log.info("***WebView Progress:" + newProgress);
	}
}
