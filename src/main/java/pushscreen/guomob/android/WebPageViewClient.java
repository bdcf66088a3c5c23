/*
 * Web client that hides the owner's spinner when a page finishes or an error arrives, and sets
 * loadFailed on errors. Every link stays inside the same WebView, because the client loads it
 * there itself and returns true.
 */
package pushscreen.guomob.android;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebPageViewClient extends WebViewClient {
	final WebPageView owner;

	WebPageViewClient(WebPageView owner) {
		this.owner = owner;
	}

	public void onPageFinished(WebView view, String url) {
		WebPageView.log.info("***WebView ok:" + url);
		owner.progressBar.setVisibility(View.GONE);
	}

	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		owner.loadFailed = true;
		owner.progressBar.setVisibility(View.GONE);
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
