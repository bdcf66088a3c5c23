/*
 * A close-button tap sends code 7 to the host and asks for the retry task in 30 seconds.
 */
package pushscreen.guomob.android;

import android.view.View;

class CloseButtonListener implements View.OnClickListener
{
	final PushAdView  adView;
	
	CloseButtonListener(PushAdView adView)
	{
		this.adView = adView;
	}
	@Override
	public void onClick(View v)
	{
		adView.notifyListener(7, "");
		adView.postNotNetShowAd(30000L);
	}
}
