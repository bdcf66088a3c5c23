package com.dorvivia.snaillib.apkRun.lib;

import android.content.Intent;

import com.dorvivia.snail.util.AppUtils;
import com.dorvivia.snaillib.apkRun.runtime.PluginManager;
import com.dorvivia.snaillib.apkRun.runtime.RuntimeConfig;
import com.dorvivia.snaillib.apkRun.utils.AppRunInfo;
import com.dorvivia.snaillib.apkRun.reflect.LooperHelper;

final class AppRunThread extends Thread
{
	
	private RunAppActivity activity;
	// 携带主activity信息的intent
	private Intent intent;

	public AppRunThread(RunAppActivity activity, Intent intent)
	{
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public final void run()
	{
		// 将主线程的Looper设置为当前线程的Looper
		LooperHelper reflectHelper = new LooperHelper();
		((ThreadLocal) reflectHelper.getFieldValue(null, "sThreadLocal")).set(activity.looper);

		if (activity.runtime == null)
		{
			RuntimeConfig config = intent.getParcelableExtra(AppUtils.decode("", ""));
			activity.runtime = new PluginManager(activity, config);
		}

		String targetClassName = intent.getStringExtra(AppUtils.decode("", ""));

		Intent targetIntent = intent.getParcelableExtra(AppUtils.decode("", ""));
		if (targetIntent == null)
		{
			targetIntent = new Intent();
		}

		AppRunInfo appInfo = intent.getParcelableExtra(AppUtils.decode("", ""));

		activity.runtime.startComponent(targetClassName, appInfo, targetIntent);

		activity.timeoutTask.stop();
		activity.timeoutTask = null;

		activity.onNotifyStatus(RunAppNotifyStatus.APP_RUN_SUCC);
	}
}
