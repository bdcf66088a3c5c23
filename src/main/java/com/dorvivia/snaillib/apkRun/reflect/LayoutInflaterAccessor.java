package com.dorvivia.snaillib.apkRun.reflect;

import android.view.LayoutInflater;

/**
 * LayoutInflater's fields, such as its static cache of view constructors.
 */
public class LayoutInflaterAccessor extends Reflector {
	public LayoutInflaterAccessor(LayoutInflater inflater) {
		super(inflater, LayoutInflater.class);
	}
}
