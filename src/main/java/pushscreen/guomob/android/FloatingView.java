/*
 * Shows a fixed-size view as its own system overlay window, centered on the default display. The
 * size starts from the static width_height string in dp, converted to pixels at construction, and
 * setSize can replace it with raw pixel values. show() builds the window parameters and adds the
 * view, and hide() removes it. The shown flag keeps the two paired so the view is not added twice.
 * After a configuration change, updatePosition recomputes the centered offsets from the current
 * screen metrics, but only once show() has stored its parameters.
 */
package pushscreen.guomob.android;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class FloatingView extends RelativeLayout {
	private static AdLogger logger = new AdLogger(FloatingView.class
			.getSimpleName());

	/**
	 * Read by applyDefaultSize on each call, so a change here affects views constructed or reset
	 * afterwards.
	 */
	public static String defaultSize = "300_250";
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams = null;
	private boolean shown = false;
	private Context appContext;
	private int height;
	private int width;

	public FloatingView(Context context) {
		super(context);
		appContext = context.getApplicationContext();
		applyDefaultSize();
	}

	/**
	 * Truncates rather than rounds: 300 dp at density 1.5 gives 450 px, and 250 dp at density 1.33
	 * gives 332 px.
	 */
	private int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale);
	}

	private void applySize(String adSize) {
		width = dpToPx(appContext, parseWidth(adSize));
		height = dpToPx(appContext, parseHeight(adSize));
	}

	/**
	 * Yields 0 for null, for a string without an underscore, or for a non-numeric first part;
	 * "300_250" gives 300.
	 */
	private int parseWidth(String adSize) {
		int result = 0;
		if (adSize != null) {
			String[] parts = adSize.split("_");
			if (parts.length >= 2 && isNumeric(parts[0])) {
				result = Integer.parseInt(parts[0]);
			}
		}
		return result;
	}

	/**
	 * Same rules as parseWidth but reads the second part, so "300_250" gives 250 and "300_x" gives
	 * 0.
	 */
	private int parseHeight(String adSize) {
		int result = 0;
		if (adSize != null) {
			String[] parts = adSize.split("_");
			if (parts.length >= 2 && isNumeric(parts[1])) {
				result = Integer.parseInt(parts[1]);
			}
		}
		return result;
	}

	private void updatePosition() {
		// Both fields are set only by show(), so calls before the first show do nothing.
		if (layoutParams == null || windowManager == null) {
			return;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		// Integer division centers the window: a screen 1080 wide with width 450 gives x = 315,
		// and a view wider than the screen gets a negative offset.
		layoutParams.x = (metrics.widthPixels - width) / 2;
		layoutParams.y = (metrics.heightPixels - height) / 2;
		layoutParams.width = width;
		layoutParams.height = height;
		windowManager.updateViewLayout(this, layoutParams);
	}

	private boolean isNumeric(String str) {
		boolean result = false;
		try {
			Integer.parseInt(str);
			result = true;
		} catch (Exception e1) {
			// not an integer
		}
		return result;
	}

	/**
	 * Sizes set by setSize after the view is shown take effect only on the next show or
	 * configuration change.
	 */
	public void show() {
		if (shown) {
			// Removing first lets a repeated show re-add the view with fresh parameters instead of
			// adding it a second time.
			windowManager.removeView(this);
		}
		shown = true;
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.x = (metrics.widthPixels - width) / 2;
		layoutParams.y = (metrics.heightPixels - height) / 2;
		layoutParams.width = width;
		layoutParams.height = height;	
		logger.debug("x:" + layoutParams.x + " y:" + layoutParams.y);
		windowManager.addView(this, layoutParams);
	}

	/**
	 * Values are stored as pixels without dp conversion, unlike applySize.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Does nothing if the view was never shown or is already hidden, so repeated calls are
	 * harmless.
	 */
	public void hide() {
		if (windowManager != null && shown) {
			windowManager.removeView(this);
			shown = false;
		}
	}

	public void applyDefaultSize() {
		applySize(defaultSize);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			updatePosition();
		} else {
			updatePosition();
		}
	}
}
