package com.dorvivia.snaillib.apkRun.runtime;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.dorvivia.snail.util.AppUtils;
import com.dorvivia.snaillib.apkRun.reflect.ApkLoader;
import com.dorvivia.snaillib.apkRun.runtime.wrapper.ActivityContextHolder;
import com.dorvivia.snaillib.apkRun.runtime.hook.ActivityHook;
import com.dorvivia.snaillib.apkRun.runtime.wrapper.ActivityWindowHolder;

public class RuntimeService extends Service {
    private ApkLoader hostLoader;
    private String pluginName;
    private PluginRuntime runtime = null;
    private ApkLoader pluginLoader = null;
    private Service pluginService = null;
    private boolean started = false;

    // Loads the plugin service and attaches it to this host service's context.
    private void startPlugin(Intent intent) {
        PluginManager.restoreFromIntent(this, intent);
        this.hostLoader = new ApkLoader(this);
        this.runtime = PluginManager.getRuntime();
        this.pluginName = intent.getStringExtra(AppUtils.getString("", ""));
        this.runtime.startComponent(this.pluginName, intent, this);
        String classname = intent.getStringExtra(AppUtils.getString("", ""));
        ApkLoader serviceLoader = new ApkLoader(PluginRuntime.getClassLoader());
        serviceLoader.setPluginName(classname);
        this.pluginLoader = serviceLoader;
        this.pluginLoader.load();
        this.pluginService = this.pluginLoader.getService();
        Service hostService = this.hostLoader.getService();
        ActivityContextHolder themeInfo = this.runtime.createThemeInfo(hostService);
        ActivityWindowHolder theme = new ActivityWindowHolder(hostService.getBaseContext(), this.pluginLoader.getService(), this.runtime, themeInfo);
        Object mainThread = this.hostLoader.getField("mThread");
        String serviceClassName = (String) this.hostLoader.getField("mClassName");
        IBinder token = (IBinder) this.hostLoader.getField("mToken");
        Object activityManager = this.hostLoader.getField("mActivityManager");
        ActivityHook activityManagerProxy = new ActivityHook(activityManager, this.hostLoader);
        this.pluginLoader.attach(theme, mainThread, serviceClassName, token, null, activityManagerProxy);
        this.pluginLoader.inject(this.runtime, this.hostLoader, theme);
        this.pluginLoader.setField("mApplication", this.runtime.getApplication());
        this.pluginService.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (!this.started) {
            this.started = true;
            startPlugin(intent);
        }
        Intent actualIntent = PluginRuntime.unwrapIntent(intent);
        return this.pluginService.onBind(actualIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.pluginService != null) {
            this.pluginService.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.started = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.pluginService != null) {
            this.pluginService.onDestroy();
        }
        if (this.runtime != null) {
            this.runtime.destroyComponent(this.pluginName, this);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (this.pluginService != null) {
            this.pluginService.onLowMemory();
        }
    }

    @Override
    public void onRebind(Intent intent) {
        Intent actualIntent = PluginRuntime.unwrapIntent(intent);
        this.pluginService.onRebind(actualIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_STICKY_COMPATIBILITY;
        }
        if (!this.started) {
            this.started = true;
            startPlugin(intent);
        }
        Intent actualIntent = PluginRuntime.unwrapIntent(intent);
        return this.pluginService.onStartCommand(actualIntent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Intent actualIntent = PluginRuntime.unwrapIntent(intent);
        return this.pluginService.onUnbind(actualIntent);
    }
}
