/*
 * Reports an AdView's page-load results to its UI handler. A finished load sends message 2, and a
 * load error sets status 3 and sends message 3. Every clicked link is loaded in the same WebView.
 */
package pushscreen.guomob.android;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class AdWebViewClient extends WebViewClient {
	final AdView adActivity;
	
	AdWebViewClient(AdView ad) {
		super();
		adActivity = ad;
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		// This fires only while status is 1 and the page is not yet marked loaded, so a page that
		// already timed out or failed sends nothing.
		if(adActivity.status != 3 && !adActivity.pageLoaded && adActivity.status == 1){
			AdView.LOG.info("WebView Finished:" + url);
			adActivity.sendToUiHandler(2);
		}
	}
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		AdView.LOG.debug("WebView Error:" + adActivity.url);
		adActivity.status = 3;
		adActivity.sendToUiHandler(3);
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true after loading the URL keeps the navigation inside this WebView instead of
		// handing it to another app.
		view.loadUrl(url);
		return true;
	}
}
