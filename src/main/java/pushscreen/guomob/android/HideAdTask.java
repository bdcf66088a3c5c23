/*
 * Hides the click overlay container through hideAd; onAdClicked posts this 2 seconds after a
 * click.
 */
package pushscreen.guomob.android;

public class HideAdTask implements Runnable
{
	final PushAdView adView;
	
	HideAdTask(PushAdView adView)
	{
		this.adView = adView;
	}
	
	public void run()
	{
		PushAdView.logger.debug("***RunnableClickAd***");
		adView.hideAd();
	}
}
