package pushscreen.guomob.android;

/**
 * What an app hears from GMSuspendedAd.
 */
public interface OnInScreenAdListener {
	void onLoadAdOk();

	void onLoadAdError(String message);

	void onNetWorkError();

	void onClose();
}
