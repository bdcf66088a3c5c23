/*
 * Re-checks every ad item in PushAdView whenever one reports code 2 (loaded) or 3 (failed); other
 * codes only reach the base handler.
 */
package pushscreen.guomob.android;

import android.os.Handler;
import android.os.Message;

class AdViewHandler extends Handler {
	final PushAdView adView;

	AdViewHandler(PushAdView adView)
	{
		this.adView = adView;
	}
	@Override
	public void handleMessage(Message msg) {
		if (!Thread.currentThread().isInterrupted()) {
			switch (msg.what) {
			case 2:
			case 3: {
				adView.onAdResourceLoaded();
			}
			default:
				break;
			}
		}
		super.handleMessage(msg);
	}
}
