package com.dorvivia.snaillib.apkRun.runtime.wrapper;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context a plug-in's receiver is given: its application's base context.
 */
public class ContextWrapperHelper extends ContextWrapper {
	public ContextWrapperHelper(Context base) {
		super(base);
	}
}
