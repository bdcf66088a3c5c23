/*
 * Applies one AdView's load-status messages on the handler's thread: it stores the new status in
 * the item and forwards it through sendToHandler. Code 0 resets the status. Code 2 first finishes
 * the view, scaling the cached bitmap for type 1 or sizing the GIF for type 3, and drops to 3 when
 * the needed view or bitmap is missing. Code 3 marks failure and stops the web view if its page
 * had loaded.
 */
package pushscreen.guomob.android;

import android.os.Handler;
import android.os.Message;

class AdItemHandler extends Handler {
	final AdView adItem;
	
	AdItemHandler(AdView adItem)
	{
		this.adItem = adItem;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (!Thread.currentThread().isInterrupted()) {
			switch (msg.what) {
			case 0: {
				adItem.status = 0;
				adItem.sendToHandler(msg.what);
				break;
			}
			case 2:// 设置显示图片参数
			{
				AdView.LOG.debug("VIEWSTATUS_OK");
				if (adItem.type == 1) {
					if ((adItem.imageView == null) || (adItem.cachedBitmap == null)) {
						AdView.LOG.debug("VIEWSTATUS_OK22");
						adItem.status = 3;
						adItem.sendToHandler(adItem.status);
						return;
					}
									
					adItem.imageView.setImageBitmap(adItem.scaleBitmap(adItem.cachedBitmap));
				}
				
				if (adItem.type == 3) {
					if (adItem.gifView == null) {
						adItem.status = 3;
						adItem.sendToHandler(adItem.status);
						return;
					}
				
	                adItem.gifView.setSize(adItem.viewWidth, adItem.viewHeight);
				}
				AdView.LOG.debug("VIEWSTATUS_OK11");
				adItem.status = 2;
				adItem.sendToHandler(msg.what);
				break;
			}

			case 3: {

				adItem.status = 3;
				if (adItem.pageLoaded && adItem.webView != null)
					adItem.webView.stopLoading();
				adItem.sendToHandler(msg.what);
			}
			default:
				break;
			}
		}
		super.handleMessage(msg);
	}
}
