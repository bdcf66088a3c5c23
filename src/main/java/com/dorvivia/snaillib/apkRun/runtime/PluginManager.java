package com.dorvivia.snaillib.apkRun.runtime;

import android.content.Context;
import android.content.Intent;

import com.dorvivia.snail.util.AppUtils;
import com.dorvivia.snaillib.apkRun.runtime.core.DebugSetup;
import com.dorvivia.snaillib.apkRun.runtime.wrapper.ActivityContextHolder;
import com.dorvivia.snaillib.apkRun.runtime.wrapper.ActivityWindowHolder;
import com.dorvivia.snaillib.apkRun.manager.RecordStore;
import com.dorvivia.snaillib.apkRun.utils.AppRunInfo;
import com.dorvivia.snaillib.apkRun.utils.ComponentInfo;
import com.dorvivia.snaillib.apkRun.utils.ComponentType;

public final class PluginManager {

    private static PluginRuntime runtime = null;
    private static RunInfoHolder pendingInfo;
    private Context context;
    private RuntimeConfig config;

    public PluginManager(Context context, RuntimeConfig config) {
        this.context = context;
        this.config = config;
        DebugSetup.setup(config.debugMode);
    }

    public static Context createContext(Context context, String hostLibPath, String hostDataDir) {
        RuntimeConfig config = new RuntimeConfig();
        PluginRuntime runtime = new PluginRuntime(context, config);
        runtime.initPlugin(hostLibPath, hostDataDir);
        ActivityContextHolder theme = runtime.createThemeInfo(context);
        Context baseContext = RecordStore.unwrapContext(context);
        return new ActivityWindowHolder(baseContext, null, runtime, theme);
    }

    public static synchronized PluginRuntime getRuntime() {
        return runtime;
    }

    // Rebuilds the runtime from the run info carried in the intent extras when none is active.
    public static void restoreFromIntent(Context context, Intent extrasIntent) {
        if (runtime != null) {
            RunInfoHolder.clearExtras(extrasIntent);
        } else if (extrasIntent.hasExtra(AppUtils.getString("", ""))) {
            RunInfoHolder runtimeInfo = new RunInfoHolder();
            runtimeInfo.pluginName = extrasIntent.getStringExtra(AppUtils.getString("", ""));
            runtimeInfo.runInfo.apkPath = extrasIntent.getStringExtra(AppUtils.getString("", ""));
            runtimeInfo.runInfo.sourcePath = extrasIntent.getStringExtra(AppUtils.getString("", ""));
            runtimeInfo.runInfo.dataDir = extrasIntent.getStringExtra(AppUtils.getString("", ""));
            runtimeInfo.runInfo.libDir = extrasIntent.getStringExtra(AppUtils.getString("", ""));
            runtimeInfo.runInfo.optimizedDir = extrasIntent.getStringExtra(AppUtils.getString("", ""));
            RuntimeConfig config = new RuntimeConfig();
            startRuntime(context, config, runtimeInfo.runInfo);
            RunInfoHolder.clearExtras(extrasIntent);
        }
    }

    private static void startRuntime(Context context, RuntimeConfig config, AppRunInfo runInfo) {
        PluginRuntime runtime = new PluginRuntime(context, config);
        runtime.loadPlugin(runInfo.apkPath, runInfo.sourcePath, runInfo.dataDir, runInfo.libDir, runInfo.optimizedDir);
        setRuntime(runtime);
        runtime.initApplication();
        runtime.registerReceivers();
        runtime.installProviders();
        runtime.clearInflaterCache();
        runtime.initDensity();
    }

    public static void saveToIntent(Intent extrasIntent) {
        RunInfoHolder runInfoHolder = pendingInfo;
        if (runInfoHolder != null) {
            extrasIntent.putExtra(AppUtils.getString("", ""), true);
            extrasIntent.putExtra(AppUtils.getString("", ""), runInfoHolder.pluginName);
            extrasIntent.putExtra(AppUtils.getString("", ""), runInfoHolder.runInfo.apkPath);
            extrasIntent.putExtra(AppUtils.getString("", ""), runInfoHolder.runInfo.sourcePath);
            extrasIntent.putExtra(AppUtils.getString("", ""), runInfoHolder.runInfo.dataDir);
            extrasIntent.putExtra(AppUtils.getString("", ""), runInfoHolder.runInfo.libDir);
            extrasIntent.putExtra(AppUtils.getString("", ""), runInfoHolder.runInfo.optimizedDir);
        }
    }

    private static synchronized void setRuntime(PluginRuntime pluginRuntime) {
        runtime = pluginRuntime;
    }

    private static void setPendingInfo(String pluginName, AppRunInfo runInfo) {
        RunInfoHolder runtimeInfo = new RunInfoHolder();
        runtimeInfo.pluginName = pluginName;
        runtimeInfo.runInfo = runInfo;
        pendingInfo = runtimeInfo;
    }

    public static void releaseLoader() {
        PluginRuntime.releaseClassLoader();
    }

    public static void stopRuntime() {
        if (runtime != null) {
            runtime.clearCache();
        }
    }

    public final Context createPluginContext(String name, AppRunInfo runInfo) {
        setPendingInfo(name, runInfo);
        startRuntime(context, config, runInfo);
        ActivityContextHolder info = runtime.createThemeInfo(context);
        Context baseContext = RecordStore.unwrapContext(context);
        return new ActivityWindowHolder(baseContext, context, runtime, info);
    }

    public final void setContext(Context currentActivity) {
        context = currentActivity;
    }

    public final void startComponent(String pluginName, AppRunInfo runInfo, Intent extrasIntent) {
        release();
        setPendingInfo(pluginName, runInfo);
        RecordStore.copyLibraries(runInfo.sourcePath, runInfo.libDir);
        RecordStore.copyDexFiles(runInfo.sourcePath, runInfo.libDir);
        startRuntime(context, config, runInfo);
        ActivityWindowHolder.reset();
        ComponentInfo componentInfo = runtime.resolveComponent("", "");
        Intent actionIntent = new Intent();
        actionIntent.setClassName(runtime.getPackageInfo().packageName, componentInfo.className);
        Intent startIntent = runtime.resolveIntent(actionIntent, componentInfo.type);
        startIntent.putExtra(AppUtils.getString("", ""), extrasIntent);
        if (componentInfo.type == ComponentType.ACTIVITY) {
            context.startActivity(startIntent);
        } else if (componentInfo.type == ComponentType.SERVICE) {
            context.startService(startIntent);
        }
    }

    public final void destroy() {
        release();
    }

    public final void release() {
        if (runtime != null) {
            runtime.unregisterReceivers();
            runtime.clearCache();
            if (config.cancelNotificationsOnRelease) {
                runtime.cancelNotifications();
            }
            runtime.closeAssets();
            runtime = null;
            System.gc();
        }
    }
}
