/*
 * Chrome client tied to an AdView; its progress callback does nothing, so load progress is ignored
 * here.
 */
package pushscreen.guomob.android;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class AdWebChromeClient  extends WebChromeClient {
	final AdView adActivity;
	
	AdWebChromeClient(AdView ad){
		super();
		adActivity = ad;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
	}
}
