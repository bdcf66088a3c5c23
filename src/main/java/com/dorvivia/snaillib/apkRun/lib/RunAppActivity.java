package com.dorvivia.snaillib.apkRun.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.dorvivia.snail.util.AppUtils;
import com.dorvivia.snaillib.apkRun.runtime.PluginManager;
import com.dorvivia.snaillib.apkRun.runtime.RuntimeConfig;
import com.dorvivia.snaillib.apkRun.runtime.core.DebugSetup;
import com.dorvivia.snaillib.apkRun.utils.AppRunInfo;

import java.util.Timer;

@SuppressWarnings("deprecation")
public class RunAppActivity extends Activity
{
	private Intent activityArg;

	PluginManager runtime = null;
	Looper looper = null;
	RunAppHandler handler = new RunAppHandler(this);
	private Timer timer = new Timer();

	AppTimeoutTask timeoutTask;

	public static Intent buildRunAppIntent(Context context, RuntimeConfig config, String activity, Intent targetIntent, AppRunInfo runInfo, Intent componentIntent)
	{
		String runAction = DebugSetup.getRunAction();
		Intent intent = new Intent(runAction);
		intent.putExtra(AppUtils.decode("", "") , config);
		intent.putExtra(AppUtils.decode("", ""), activity);
		intent.putExtra(AppUtils.decode("", ""), targetIntent);
		intent.putExtra(AppUtils.decode("", ""), runInfo);
		intent.putExtra(AppUtils.decode("", ""), componentIntent);
		intent.putExtra(AppUtils.decode("", ""), System.currentTimeMillis());
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		return intent;
	}

	/**
	 * 启动使用的Intent
	 */
	protected Intent getActivityArg()
	{
		return activityArg;
	}

	@Override
	public void onBackPressed()
	{
		onNotifyStatus(RunAppNotifyStatus.APP_EXIT);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		activityArg = intent.getParcelableExtra(AppUtils.decode("", ""));

		long timeStamp = intent.getLongExtra(AppUtils.decode("", ""), 0);

		boolean shouldStart = true;

		SharedPreferences sp = getSharedPreferences(AppUtils.decode("", ""), MODE_PRIVATE);

		long lastTimeStamp = sp.getLong(AppUtils.decode("", ""), 0);
		if (timeStamp == lastTimeStamp)
		{
			shouldStart = false;
		}
		else
		{
			SharedPreferences.Editor editor = getSharedPreferences(AppUtils.decode("", ""), MODE_PRIVATE).edit();
			editor.putLong(AppUtils.decode("", ""), timeStamp);
			editor.commit();
		}

		if (!shouldStart)
		{
			setIntent(null);
		}
	}

	/**
	 * 销毁时，主动杀死进程
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (runtime != null)
		{
			runtime.release();
			runtime = null;
		}
		
		onNotifyStatus(RunAppNotifyStatus.APP_EXIT);

		System.exit(0);
	}

	/**
	 * 一些事情的阶段结果通知，可以在子类中实现
	 */
	protected void onNotifyStatus(RunAppNotifyStatus status)
	{
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		/**
		 * 参数异常，直接关闭
		 */
		if (getIntent() == null)
		{
			finish();
		}
		else
		{
			Intent arg = getIntent();

			setIntent(null);

			looper = Looper.myLooper();

			timeoutTask = new AppTimeoutTask(this);

			timer.schedule(timeoutTask, 30 * 1000);

			new AppRunThread(this, arg).start();
		}
	}
}
