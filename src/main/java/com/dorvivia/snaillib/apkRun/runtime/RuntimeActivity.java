package com.dorvivia.snaillib.apkRun.runtime;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dorvivia.snail.util.AppUtils;
import com.dorvivia.snaillib.apkRun.applib.LibActivity;
import com.dorvivia.snaillib.apkRun.applib.LibActivityGroup;
import com.dorvivia.snaillib.apkRun.reflect.ActivityHelper;
import com.dorvivia.snaillib.apkRun.reflect.ActivityThreadAccessor;
import com.dorvivia.snaillib.apkRun.reflect.WindowFieldHelper;
import com.dorvivia.snaillib.apkRun.runtime.wrapper.ActivityContextHolder;
import com.dorvivia.snaillib.apkRun.runtime.wrapper.ActivityWindowHolder;
import com.dorvivia.snaillib.apkRun.runtime.wrapper.LocalActivityManagerHolder;
import com.dorvivia.snaillib.apkRun.utils.ComponentType;

public class RuntimeActivity extends ActivityGroup
{
	// 反射类
	private ActivityHelper activityHelper = null;
	// 运行时
	private PluginRuntime appRuntime = null;
	// Proxy Activity
	private Activity proxyActivity = null;
	// 当前的配置信息
	private Configuration lastConfig = null;
	// 当前的window proxy
	private ActivityWindowHolder windowHelper = null;
	// 当前Activity的window manager
	private WindowManager windowManager = null;
	// Proxy Activity的反射类
	private ActivityHelper activityWrapper = null;
	private String appName;
	
	/*
	 * 启动Activity
	 */
	private void launchApp(Intent intent)
	{
		PluginManager.restoreFromIntent(this, intent);
		
		activityWrapper = new ActivityHelper(this);

		appRuntime = PluginManager.getRuntime();

		appName = intent.getStringExtra(AppUtils.decode("" , ""));
		
		appRuntime.startComponent(appName, intent, this);

		String proxyActivityClassName = intent.getStringExtra(AppUtils.decode("", ""));

		// 保存Proxy Activity类名
		ActivityHelper proxyHelper = new ActivityHelper(appRuntime.getClassLoader());

		proxyHelper.setClassName(proxyActivityClassName);

		activityHelper = proxyHelper;

		// 创建Proxy Activity实例对象
		proxyHelper.newInstance();

		// Proxy Activity
		proxyActivity = proxyHelper.getInstance();

		// 获取this的的反射类
		Activity wrapperActivity = activityWrapper.getInstance();

		// 保存当前的主题信息
		ActivityContextHolder contextHolder = appRuntime.createThemeInfo(wrapperActivity);

		// 创建window proxy
		ActivityWindowHolder windowProxy = new ActivityWindowHolder(wrapperActivity.getBaseContext(), activityHelper.getInstance(), appRuntime, contextHolder);

		// 设置activity的相关配置信息
		proxyHelper.attach(appRuntime, activityWrapper, proxyHelper, windowProxy);
		proxyHelper.configureWindow(windowProxy);
		windowHelper = windowProxy;

		// 调用window proxy的setWindowManager函数，获得当前Activity的window manager
		Window activityWindow = wrapperActivity.getWindow();
		IBinder token = (IBinder) activityWrapper.getField("mToken");
		String activityId = wrapperActivity.getComponentName().flattenToString();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			ActivityInfo activityInfo = appRuntime.getActivityInfo(proxyHelper.getClassName());
			activityWindow.setWindowManager(null, token, activityId, (activityInfo.flags & ActivityInfo.FLAG_HARDWARE_ACCELERATED) != 0);
		}
		else
		{
			activityWindow.setWindowManager(null, token, activityId);
		}
		windowManager = activityWindow.getWindowManager();

		// 更新window的proxy实例对象
		Object internalWindow = activityWrapper.getField("mWindow");
		proxyHelper.setField("mWindow", internalWindow);

		// 替换为新的WindowManager
		proxyHelper.setField("mWindowManager", windowManager);
		
		// 替换为Application
		proxyHelper.setField("mApplication", appRuntime.getApplication());
		
		Intent proxyIntent = appRuntime.unwrapIntent(intent);
		// 替换intent
		proxyHelper.setField("mIntent", proxyIntent);

		// 创建的是Proxy Activity，需要单独更新类名信息
		String proxyActivityName = proxyHelper.getClassName();
		String packageName = appRuntime.getPackageInfo().applicationInfo.packageName;
		ComponentName componentName = new ComponentName(packageName, proxyActivityName);
		proxyHelper.setField("mComponent", componentName);
		
		RuntimeActivity parent = (RuntimeActivity) activityWrapper.getField("mParent");
		
		if (parent != null)
		{
			proxyHelper.setField("mParent", parent.getProxyActivity());
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// 由于mParent的改变，需要重
			// 新设置mFragments的值
			Object mFragments = activityWrapper.getField("mFragments");
			proxyHelper.setField("mFragments", mFragments);
		}
		
		String targetActivityName = intent.getStringExtra(AppUtils.decode("" , ""));
		// 为proxy Activity设置Theme等属性
		String title = appRuntime.getLabel(targetActivityName);

		proxyHelper.setField("mTitle", title);
		// 为proxy Activity设置主题
		int themeId = appRuntime.getThemeId(targetActivityName);
		proxyHelper.getInstance().setTheme(themeId);
		
		String targetArg = intent.getStringExtra(AppUtils.decode("" , ""));
		
		// 当前Activity的反射类
		Activity wrapper = activityWrapper.getInstance();

		Object originalBase = activityWrapper.getField("mBase");
		
		ActivityThreadAccessor threadWrapper = new ActivityThreadAccessor(originalBase);

		threadWrapper.setField("mResources", appRuntime.getResources());

		threadWrapper.setField("mTheme", null);

		activityWrapper.setField("mTheme", null);

		// 为当前Activity设置主题
		int activityThemeId = appRuntime.getThemeId(targetArg);
		wrapper.setTheme(activityThemeId);
		
		String targetTitle = appRuntime.getLabel(targetArg);

		activityWrapper.setField("mTitle", targetTitle);
		
		int orientation = appRuntime.getScreenOrientation(targetArg);

		wrapper.setRequestedOrientation(orientation);
		
		int softInputMode = appRuntime.getSoftInputMode(targetArg);
		
		// 设置SoftInputMode
		wrapper.getWindow().setSoftInputMode(softInputMode);

		// 将window的mDecor设置为null
		Window window = wrapper.getWindow();
		WindowFieldHelper windowFields = new WindowFieldHelper(window);

		windowFields.setField("mDecor", null);
		windowFields.setField("mContentParent", null);
		
		// 替换window manager实例对象
		activityWrapper.setField("mWindowManager", windowManager);

		// 修改LocalActivityManager的引用
		if (proxyActivity instanceof LibActivityGroup)
		{
			boolean value = proxyHelper.getBooleanField("mSingleActivityMode");

			mLocalActivityManager = new LocalActivityManagerHolder(this, value, appRuntime);
		}
	}

	/**
	 * 获取proxy Activity
	 */
	public final Activity getProxyActivity()
	{
		if (proxyActivity == null)
		{
			launchApp(getIntent());
		}
		return proxyActivity;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent arg0)
	{
		return proxyActivity == null ? false : proxyActivity.dispatchTouchEvent(arg0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (activityHelper != null)
		{
			activityHelper.dispatchActivityResult(requestCode, resultCode, data);
		}
	}

	// 交给Proxy Activity处理
	@Override
	public void onBackPressed()
	{
		if (proxyActivity != null)
		{
			proxyActivity.onBackPressed();
		}
	}

	public void onBackPressedSuper()
	{
		super.onBackPressed();
	}

	@Override
	protected void onChildTitleChanged(Activity paramActivity1, CharSequence paramCharSequence)
	{
		activityHelper.dispatchChildTitleChanged(((RuntimeActivity) paramActivity1).getProxyActivity(), paramCharSequence);
	}

	/*
	 * 对于activity来说，需要根据ActivityManifast的信息来判断是否进行分发
	 */
	@Override
	public void onConfigurationChanged(Configuration paramConfiguration)
	{
		super.onConfigurationChanged(paramConfiguration);
		boolean shouldDispatch = true;
		if (lastConfig != null)
		{
			// 当前targetActivity名字
			String activityName = activityHelper.getClassName();
			// 当前targetActivity的ActivityInfo
			ActivityInfo activityInfo = appRuntime.getActivityInfo(activityName);
			// 比较得出当前分发的条件，是否因当前的configure的改变而需要重启
			int diff = lastConfig.diff(paramConfiguration);
			if (diff == 0 || (~activityInfo.configChanges & diff) != 0)
			{
				shouldDispatch = false;
			}
			else
			{
				shouldDispatch = true;
			}
		}

		if (shouldDispatch && proxyActivity != null)
		{
			proxyActivity.onConfigurationChanged(paramConfiguration);
		}
		lastConfig = new Configuration(paramConfiguration);
	}

	@Override
	public void onContentChanged()
	{
		super.onContentChanged();
		if (proxyActivity != null)
		{
			proxyActivity.onContentChanged();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem paramMenuItem)
	{
		return proxyActivity != null ? ((LibActivity) proxyActivity).onContextItemSelectedProxy(paramMenuItem) : false;
	}

	/**
	 * 创建Activity，需要加载Proxy Activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		launchApp(getIntent());

		super.onCreate(savedInstanceState);

		String targetActivity = getIntent().getStringExtra(AppUtils.decode("", ""));

		// 获取targetActivity的Bundle
		Bundle targetBundle = appRuntime.getSavedState(targetActivity);

		// 通知Proxy Activity实例对象
		activityHelper.dispatchCreate(targetBundle);
	}

	@Override
	public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
	{
		if (proxyActivity != null)
		{
			((LibActivity) proxyActivity).onCreateContextMenuProxy(paramContextMenu, paramView, paramContextMenuInfo);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return proxyActivity != null ? ((LibActivity) proxyActivity).onCreateOptionsMenuProxy(menu) : false;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// 通知Proxy Activity, 已经Destory
		if (activityHelper != null)
		{
			activityHelper.invokeLifecycle("onDestroy");
		}
		// 处理window
		windowHelper.destroy();
		appRuntime.destroyComponent(appName, this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return proxyActivity == null ? false : proxyActivity.onKeyDown(keyCode, event);
	}

	public boolean onKeyDownSuper(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		return proxyActivity == null ? false : proxyActivity.onKeyLongPress(keyCode, event);
	}

	public boolean onKeyLongPressSuper(int keyCode, KeyEvent event)
	{
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{
		return proxyActivity == null ? false : proxyActivity.onKeyMultiple(keyCode, repeatCount, event);
	}

	public boolean onKeyMultipleSuper(int keyCode, int repeatCount, KeyEvent event)
	{
		return super.onKeyMultiple(keyCode, repeatCount, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return proxyActivity == null ? false : proxyActivity.onKeyUp(keyCode, event);
	}

	public boolean onKeyUpSuper(int keyCode, KeyEvent event)
	{
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		if (proxyActivity != null)
		{
			proxyActivity.onLowMemory();
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		if (activityHelper != null)
		{
			Intent proxyIntent = appRuntime.unwrapIntent(intent);
			activityHelper.dispatchNewIntent(proxyIntent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menu)
	{
		return proxyActivity != null ? ((LibActivity) proxyActivity).onOptionsItemSelectedProxy(menu) : false;
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu)
	{
		super.onPanelClosed(featureId, menu);
		if (proxyActivity != null)
		{
			proxyActivity.onPanelClosed(featureId, menu);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (activityHelper != null)
		{
			activityHelper.invokeLifecycle("onPause");
		}
	}

	@Override
	protected void onPostCreate(Bundle bundle)
	{
		super.onPostCreate(bundle);
		if (activityHelper != null)
		{
			bundle = appRuntime.getSavedState(activityHelper.getClassName());
			activityHelper.dispatchPostCreate(bundle);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return proxyActivity != null ? ((LibActivity) proxyActivity).onPrepareOptionsMenuProxy(menu) : false;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (activityHelper != null)
		{
			activityHelper.invokeLifecycle("onRestart");
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle outState)
	{
		String targetActivity = activityHelper.getClassName();
		Bundle targetBundle = appRuntime.getSavedState(targetActivity);
		if (targetBundle != null)
		{
			super.onRestoreInstanceState(targetBundle);
			activityHelper.dispatchRestoreInstanceState(targetBundle);
			activityHelper.restoreExtraState(targetBundle);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (activityHelper != null)
		{
			activityHelper.invokeLifecycle("onResume");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState = new Bundle();

		// 通知activity的父类, 保存Activity的状态
		super.onSaveInstanceState(outState);
		// 保存proxy activity中的信息
		activityHelper.dispatchSaveInstanceState(outState);
		activityHelper.saveExtraState(outState);

		// 保存targetActivity的状态
		String targetActivityName = activityHelper.getClassName();
		// 保存Activity的状态
		appRuntime.saveState(targetActivityName, outState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (activityHelper != null)
		{
			activityHelper.invokeLifecycle("onStart");
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (activityHelper != null)
		{
			activityHelper.invokeLifecycle("onStop");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return proxyActivity == null ? false : proxyActivity.onTouchEvent(event);
	}

	public boolean onTouchEventSuper(MotionEvent event)
	{
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event)
	{
		return proxyActivity == null ? false : proxyActivity.onTrackballEvent(event);
	}

	public boolean onTrackballEventSuper(MotionEvent event)
	{
		return super.onTrackballEvent(event);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		Intent targetIntent = appRuntime.resolveIntent(intent, ComponentType.ACTIVITY);
		if (targetIntent != null)
		{
			super.startActivityForResult(targetIntent, requestCode);
		}
	}
}
