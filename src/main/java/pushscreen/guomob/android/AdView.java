package pushscreen.guomob.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

/**
 * One ad item of the server's reply: loads its creative (type 1 an image, 3 a GIF, any other a
 * web page) and reports each state to PushAdView's handler through AdItemHandler.
 * Status: 0 created, 1 loading, 2 ready, 3 failed.
 */
public class AdView {
	static AdLogger LOG = new AdLogger(AdView.class.getSimpleName());
	/** Milliseconds allowed for loading a creative. */
	static int defaultTimeout = 20000;

	Context context;
	Handler parentHandler;
	Handler uiHandler;
	int status;
	int type;
	int adType;
	String code;
	String url;
	/** Seconds an ad is shown before its show is reported. */
	int showTime;
	/** 1: its shows are reported only while testing; 2: its clicks only while logging. */
	int reportMode;
	int hideTime;
	int postTime;
	/** Field 2 of the item: 1 opens clickParam as a page, 2 downloads it. */
	int clickType;
	String clickUrl;
	String clickParam;
	boolean notifyDownload;
	boolean toastDownload;
	boolean hideDownload;
	int viewWidth;
	int viewHeight;
	int loadTimeout = defaultTimeout;
	boolean pageLoaded;
	ImageView imageView;
	Bitmap cachedBitmap;
	GifView gifView;
	WebView webView;
	private View touchView;
	private final int touchViewId = View.generateViewId();

	public AdView() {
	}

	public void init(Context context, String appCode, int adType, String code, String url,
			int clickType, int mode, Handler handler, int width, int height, int userSize,
			int showTime, int hideTime, int postTime, String clickUrl, String clickParam,
			boolean notifyDownload, boolean toastDownload, int retry, boolean hideDownload) {
		this.context = context;
		this.adType = adType;
		this.type = adType;
		this.code = code;
		this.url = url;
		this.clickType = clickType;
		this.parentHandler = handler;
		this.viewWidth = width;
		this.viewHeight = height;
		this.reportMode = mode;
		this.showTime = showTime;
		this.hideTime = hideTime;
		this.postTime = postTime;
		this.clickUrl = clickUrl;
		this.clickParam = clickParam;
		this.notifyDownload = notifyDownload;
		this.toastDownload = toastDownload;
		this.hideDownload = hideDownload;
		this.uiHandler = new AdItemHandler(this);
		status = 0;
		if (type == 1) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else if (type == 3) {
			gifView = new GifView(context);
		} else {
			webView = new WebView(context);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new AdWebViewClient(this));
			webView.setWebChromeClient(new AdWebChromeClient(this));
		}
	}

	/** Loads the creative; PushAdView calls it for items at status 0, and again for those at 3. */
	public void startLoading() {
		status = 1;
		pageLoaded = false;
		if (type == 1) {
			new BitmapLoadThread(this).start();
		} else if (type == 3) {
			new GifLoadThread(this).start();
		} else {
			webView.loadUrl(url);
			new Thread(new WebTimeoutRunnable(this)).start();
		}
	}

	public int getStatus() {
		return status;
	}

	public int getPostTime() {
		return postTime;
	}

	public int getClickType() {
		return clickType;
	}

	public String getCode() {
		return code;
	}

	public View getCurrentView() {
		if (type == 1) {
			return imageView;
		}
		if (type == 3) {
			return gifView;
		}
		return webView;
	}

	/** The transparent view laid over the creative that takes the touches; null until setUpViews. */
	public View getTouchView() {
		return touchView;
	}

	/** The id of the touch view. */
	public int getTouchViewId() {
		return touchViewId;
	}

	/** Makes the touch view if needed, sizes it and sets the visibility of both views. */
	public void setUpViews(int visibility, int width, int height) {
		if (touchView == null) {
			touchView = new View(context);
			touchView.setId(touchViewId);
		}
		touchView.setMinimumWidth(width);
		touchView.setMinimumHeight(height);
		touchView.setVisibility(visibility);
		getCurrentView().setVisibility(visibility);
	}

	public Bitmap scaleBitmap(Bitmap bitmap) {
		if (viewWidth <= 0 || viewHeight <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, viewWidth, viewHeight, true);
	}

	/** A click on a download item: clickParam is the APK's address, clickUrl the app's name. */
	public void startDownload() {
		int adId = 0;
		try {
			adId = Integer.parseInt(code);
		} catch (NumberFormatException e) {
			LOG.debug("code:" + code);
		}
		DownloadManager.getInstance().addTask(context, adId, clickParam, notifyDownload,
				toastDownload, hideDownload, clickUrl);
	}

	public void sendToHandler(int what) {
		if (parentHandler != null) {
			parentHandler.sendEmptyMessage(what);
		}
	}

	public void sendToUiHandler(int what) {
		uiHandler.sendEmptyMessage(what);
	}
}
