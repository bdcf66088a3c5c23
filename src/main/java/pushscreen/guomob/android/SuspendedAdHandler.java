/*
 * Turns message codes into listener callbacks for a suspended ad. Code 4 resumes stored downloads
 * and then reports a loaded ad. Code 6 reports a load error with the Bundle's "data" string, and
 * code 2 reports a network error. Code 7 closes the ad and then notifies the listener. Other codes
 * are ignored.
 */
package pushscreen.guomob.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class SuspendedAdHandler extends Handler {
	final GMSuspendedAd suspendedAd;
	
	SuspendedAdHandler(GMSuspendedAd ad) {
		super();
		suspendedAd = ad;
	}

	@Override
	public void handleMessage(final Message msg) {
		// Messages are skipped when the handling thread is interrupted, but they still reach the
		// base class below.
		if (!Thread.currentThread().isInterrupted()) {
			switch (msg.what) {
			case 4:
					
				// Downloads resume even when no listener is set.
				DownloadManager.getInstance().resumeAll(suspendedAd.context);
				if (suspendedAd.onInScreenAdListener != null) {
					suspendedAd.onInScreenAdListener.onLoadAdOk();
				}
				break;
				
			case 6:
		        Bundle bData = msg.getData();
				String errMsg = bData.getString("data");
				if (suspendedAd.onInScreenAdListener != null) {
					suspendedAd.onInScreenAdListener.onLoadAdError(errMsg);
				}
				break;
			case 2:
				if (suspendedAd.onInScreenAdListener != null) {
					suspendedAd.onInScreenAdListener.onNetWorkError();
				}
				break;
			case 7:
				suspendedAd.close();
				if (suspendedAd.onInScreenAdListener != null) {
					suspendedAd.onInScreenAdListener.onClose();
				}
				break;
			default:
				break;
		    }
		}
		super.handleMessage(msg);
	}
}
