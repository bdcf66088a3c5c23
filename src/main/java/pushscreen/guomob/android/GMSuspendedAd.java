package pushscreen.guomob.android;

import android.content.Context;

/**
 * The SDK's entry: an app creates it on its main thread with its app code (null takes the code
 * saved by an earlier start) and a listener; it requests the ads and shows them floating.
 */
public class GMSuspendedAd {
	Context context;
	OnInScreenAdListener onInScreenAdListener;
	private final PushAdView pushAdView;

	public GMSuspendedAd(Context context, String appCode, OnInScreenAdListener listener) {
		this.context = context;
		this.onInScreenAdListener = listener;
		pushAdView = new PushAdView(context, new SuspendedAdHandler(this), appCode);
		pushAdView.requestAd();
	}

	/** Hides the floating ad. */
	public void close() {
		pushAdView.hideCurrentAd();
	}
}
