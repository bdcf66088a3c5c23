package com.dorvivia.snaillib.apkRun.reflect;

import android.view.Window;

/**
 * The fields of an Activity's window, such as its decor and content parent.
 */
public class WindowFieldHelper extends Reflector {
	public WindowFieldHelper(Window window) {
		super(window, window.getClass());
	}
}
