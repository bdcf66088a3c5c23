package com.dorvivia.snaillib.apkRun.lib;

/**
 * The stages of a launch that RunAppActivity reports to onNotifyStatus.
 */
public enum RunAppNotifyStatus {
	APP_RUN_SUCC("run succeeded"), APP_RUN_FAIL("run timed out"), APP_EXIT("exit");

	public final String mInfo;

	RunAppNotifyStatus(String info) {
		mInfo = info;
	}
}
