package com.dorvivia.snaillib.apkRun.runtime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dorvivia.snail.util.AppUtils;
import com.dorvivia.snaillib.apkRun.reflect.ReceiverHelper;
import com.dorvivia.snaillib.apkRun.runtime.wrapper.ContextWrapperHelper;

public class RuntimeReceiver extends BroadcastReceiver
{
	// 运行时
	private PluginRuntime runtime;
	// 管理Receiver内部实例对象
	private ReceiverHelper selfHelper = null;
	// Proxy Receiver的反射类
	private ReceiverHelper receiverHelper = null;
	// proxy instance
	private BroadcastReceiver target = null;
	// receiver环境
	private Context targetContext = null;
	// 標記当前的Receiver的模式
	// 1: Proxy Receiver
	// 2: 启动Proxy Receiver
	private int mode;

	public RuntimeReceiver()
	{
		mode = 2;
	}

	public RuntimeReceiver(BroadcastReceiver proxyReceiver, Context wrapperContext)
	{
		init();

		target = proxyReceiver;

		receiverHelper = new ReceiverHelper(target);

		targetContext = wrapperContext;

		mode = 1;
	}

	private void init()
	{
		runtime = PluginManager.getRuntime();
		selfHelper = new ReceiverHelper(this);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (mode == 2)
		{
			PluginManager.restoreFromIntent(context, intent);

			init();

			Context appBaseContext = runtime.getApplication().getBaseContext();

			ContextWrapperHelper contextWrapper = new ContextWrapperHelper(appBaseContext);
			// 设置receiver环境
			targetContext = contextWrapper;

			// 获取Receiver的类名
			String proxyReceiverName = intent.getStringExtra(AppUtils.decode("" , ""));

			ReceiverHelper proxyReceiverHelper = new ReceiverHelper(runtime.getClassLoader());

			proxyReceiverHelper.setClassName(proxyReceiverName);

			// 赋值给全局变量
			receiverHelper = proxyReceiverHelper;

			// 创建instance
			receiverHelper.newInstance();
			// 获取instance
			target = receiverHelper.getInstance();

			intent = runtime.unwrapIntent(intent);
		}

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			boolean boolValue = false;

			// 替换BroadcastReceiver代理实例对象的相关字段
			target.setDebugUnregister(getDebugUnregister());
			target.setOrderedHint(true);
			target.setResultCode(getResultCode());
			target.setResultData(getResultData());
			target.setResultExtras(getResultExtras(false));
			boolValue = isOrderedBroadcast();
			target.setOrderedHint(boolValue);
			boolValue = selfHelper.getBoolean("mInitialStickyHint");
			receiverHelper.setField("mInitialStickyHint", boolValue);
		}
		else
		{
			target.setDebugUnregister(getDebugUnregister());
			// 替换mPendingResult的值
			Object pendingResult = selfHelper.getField("mPendingResult");
			receiverHelper.setField("mPendingResult", pendingResult);
		}

		// 还原intent的action
		Intent targetIntent = runtime.restoreAction(intent);

		target.onReceive(targetContext, targetIntent);

		if (target.getAbortBroadcast())
		{
			abortBroadcast();
		}
	}
}
