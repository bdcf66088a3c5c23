package com.dorvivia.snaillib.apkRun.lib;

import java.util.TimerTask;

import android.os.Message;

final class AppTimeoutTask extends TimerTask
{
	private RunAppActivity activity;
	private boolean running = true;
	
	AppTimeoutTask(RunAppActivity activity)
	{
		this.activity = activity;
	}
	
	private synchronized boolean isRunning()
	{
		return running;
	}

	public final synchronized void stop()
	{
		cancel();
		running = false;
	}

	@Override
	public final void run()
	{
		if (isRunning())
		{
			Message message = Message.obtain();
			message.what = 1;
			message.obj = RunAppNotifyStatus.APP_RUN_FAIL;
			activity.handler.sendMessage(message);
		}
	}
}
