package com.dorvivia.snaillib.apkRun.applib;

import android.app.ActivityGroup;

/**
 * The base of a plug-in's activity groups; RuntimeActivity reads mSingleActivityMode to build
 * the group's activity manager.
 */
public class LibActivityGroup extends ActivityGroup {
	protected boolean mSingleActivityMode;

	public LibActivityGroup() {
		this(true);
	}

	public LibActivityGroup(boolean singleActivityMode) {
		super(singleActivityMode);
		mSingleActivityMode = singleActivityMode;
	}
}
