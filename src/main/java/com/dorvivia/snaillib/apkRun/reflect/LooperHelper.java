package com.dorvivia.snaillib.apkRun.reflect;

import android.os.Looper;

/**
 * Looper's statics, such as the thread-local that holds each thread's Looper.
 */
public class LooperHelper extends Reflector {
	public LooperHelper() {
		super(null, Looper.class);
	}
}
