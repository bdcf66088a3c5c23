package com.dorvivia.snaillib.apkRun.runtime;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import com.dorvivia.snail.util.AppUtils;
import com.dorvivia.snaillib.apkRun.reflect.ActivityThreadAccessor;
import com.dorvivia.snaillib.apkRun.reflect.DexLoader;
import com.dorvivia.snaillib.apkRun.reflect.LayoutInflaterAccessor;
import com.dorvivia.snaillib.apkRun.reflect.PathMapper;
import com.dorvivia.snaillib.apkRun.reflect.ResourcesLoader;
import com.dorvivia.snaillib.apkRun.runtime.core.AppRuntime;
import com.dorvivia.snaillib.apkRun.runtime.core.ComponentResolver;
import com.dorvivia.snaillib.apkRun.runtime.core.IntentResolver;
import com.dorvivia.snaillib.apkRun.runtime.core.PackageMetadata;
import com.dorvivia.snaillib.apkRun.runtime.core.ProviderInstaller;
import com.dorvivia.snaillib.apkRun.runtime.core.ProxyRegistry;
import com.dorvivia.snaillib.apkRun.runtime.wrapper.ActivityContextHolder;
import com.dorvivia.snaillib.apkRun.manager.RecordStore;
import com.dorvivia.snaillib.apkRun.utils.ComponentInfo;
import com.dorvivia.snaillib.apkRun.utils.ComponentType;

import dalvik.system.DexClassLoader;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PluginRuntime {
    private static ClassLoader pluginClassLoader = null;
    private Context context;
    private RuntimeConfig config;
    private Resources resources = null;
    private PackageInfo packageInfo = null;
    private String packagePrefix;
    private String dataDir = null;
    private String nativeDir = null;
    private String sourceDir = null;
    private String packageId;
    private AppHolder appHolder = null;
    private ComponentResolver componentResolver = null;
    private PackageMetadata packageMetadata = null;
    private IntentResolver intentResolver = null;
    private ProviderInstaller providerInstaller = null;
    private ProxyRegistry proxyRegistry = null;
    private Collection<BroadcastReceiver> receivers = new Vector<BroadcastReceiver>();
    private List<NotificationEntry> notifications = new Vector<NotificationEntry>();
    private AppRuntime signatureVerifier = null;

    public PluginRuntime(Context context, RuntimeConfig config) {
        this.context = context;
        this.config = config;
        this.packageId = this.context.getPackageName().replace(".", "-");
        this.packagePrefix = this.packageId + ".";
        this.proxyRegistry = new ProxyRegistry(this, this.context);
    }

    private Resources loadResources(String libPath, PackageInfo pkgInfo) {
        PathMapper pathMapper = new PathMapper();
        return new ResourcesLoader(this.context).load(pathMapper.map(libPath), pkgInfo);
    }

    public static void releaseClassLoader() {
        if (pluginClassLoader != null) {
            new DexLoader(pluginClassLoader).release();
            pluginClassLoader = null;
        }
    }

    public static Intent unwrapIntent(Intent intent) {
        Intent actualIntent = intent.getParcelableExtra(AppUtils.getString("", ""));
        if (actualIntent != null) {
            actualIntent.setExtrasClassLoader(pluginClassLoader);
        }
        return actualIntent;
    }

    private PackageInfo loadPackageInfo(String libPath, String appDataDir) {
        PackageInfo pkgInfo = this.context.getPackageManager().getPackageArchiveInfo(libPath, 21919);
        pkgInfo.applicationInfo.sourceDir = libPath;
        pkgInfo.applicationInfo.dataDir = appDataDir;
        if (this.signatureVerifier != null) {
            pkgInfo.signatures = this.signatureVerifier.getSignatures();
        }
        return pkgInfo;
    }

    public static ClassLoader getClassLoader() {
        return pluginClassLoader;
    }

    // Strips the host package prefix from a prefixed action.
    public final Intent restoreAction(Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            int separateIndex = action.indexOf(this.packagePrefix);
            if (separateIndex != -1) {
                action = action.substring(this.packagePrefix.length() + separateIndex);
            }
            intent.setAction(action);
        }
        return intent;
    }

    public final Intent resolveIntent(Intent rewriteIntent, ComponentType componentType) {
        return this.intentResolver.resolve(rewriteIntent, componentType);
    }

    public final ActivityContextHolder createThemeInfo(Context sourceContext) {
        ActivityContextHolder info = new ActivityContextHolder();
        Context baseContext = RecordStore.unwrapContext(sourceContext);
        ActivityThreadAccessor activityThreadWrapper = new ActivityThreadAccessor(baseContext);
        info.themeId = this.resources.getIdentifier("Theme", "style", "android");
        activityThreadWrapper.getField("mMainThread");
        return info;
    }

    // Prefixes plugin actions with the host package id, leaving system and already prefixed actions alone.
    public final String toPluginAction(String name) {
        String result;
        if (name.indexOf("android.") != -1 || name.indexOf(this.packageId) != -1 || name.equals("sso_auth_result")) {
            result = name;
        } else {
            result = this.packagePrefix + name;
        }
        return result;
    }

    public final void clearInflaterCache() {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        LayoutInflaterAccessor wrapper = new LayoutInflaterAccessor(inflater);
        ((HashMap) wrapper.getField("sConstructorMap")).clear();
    }

    public final void addNotification(String className, int id) {
        NotificationEntry notificationEntry = new NotificationEntry(id, className);
        this.notifications.add(notificationEntry);
    }

    public final void saveState(String activityName, Bundle state) {
        this.packageMetadata.saveState(activityName, state);
    }

    public final void destroyComponent(String className, Context parentContext) {
        this.intentResolver.destroy(className, parentContext);
    }

    public final void startComponent(String className, Intent intent, Context parentContext) {
        this.intentResolver.start(className, intent, parentContext);
    }

    public final void initPlugin(String libPath, String hostDataDir) {
        this.sourceDir = libPath;
        this.dataDir = hostDataDir;
        this.packageInfo = loadPackageInfo(libPath, null);
        this.resources = loadResources(libPath, this.packageInfo);
    }

    public final void loadPlugin(String libPath, String runningSig, String curDataDir, String libDir, String optimizedDir) {
        if (pluginClassLoader == null) {
            HostClassLoader hostClassLoader = new HostClassLoader(this.context, this.config.shareHostClasses);
            pluginClassLoader = new DexClassLoader(libPath, optimizedDir, null, hostClassLoader);
        }
        this.dataDir = curDataDir;
        this.nativeDir = libDir;
        this.sourceDir = libPath;
        this.signatureVerifier = new AppRuntime(runningSig);
        this.signatureVerifier.verify();
        this.packageInfo = loadPackageInfo(libPath, curDataDir);
        this.componentResolver = new ComponentResolver(libPath, this.packageInfo);
        this.resources = loadResources(libPath, this.packageInfo);
        this.packageMetadata = new PackageMetadata(this.resources, this.packageInfo);
        this.intentResolver = new IntentResolver(this.componentResolver, this.packageMetadata, this.context);
        this.providerInstaller = new ProviderInstaller(pluginClassLoader);
    }

    public final int getResourceId(String name, String resType) {
        String packageName = this.context.getPackageName();
        return this.context.getResources().getIdentifier(name, resType, packageName);
    }

    public final String getNativeLibPath(String libName) {
        return String.format("%s/lib%s.so", RecordStore.getLibDir(this.nativeDir), libName);
    }

    public final List<ResolveInfo> queryActivities(Intent intent) {
        List<String> basicResults = this.intentResolver.queryNames(intent);
        List<ResolveInfo> result = new Vector<ResolveInfo>();
        Iterator<String> iter = basicResults.iterator();
        while (iter.hasNext()) {
            String basicResult = iter.next();
            ActivityInfo activityInfo = this.packageMetadata.getActivityInfo(basicResult);
            ResolveInfo resolveInfo = new ResolveInfo();
            resolveInfo.activityInfo = activityInfo;
            result.add(resolveInfo);
        }
        return result;
    }

    public final void initDensity() {
        if ((this.packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES) == 0) {
            Bitmap.setDefaultDensity(DisplayMetrics.DENSITY_DEFAULT);
        } else {
            Bitmap.setDefaultDensity(DisplayMetrics.DENSITY_DEVICE);
        }
    }

    public final void removeNotification(String className, int id) {
        NotificationEntry notificationEntry = new NotificationEntry(id, className);
        this.notifications.remove(notificationEntry);
    }

    public final int getSystemResourceId(String name, String resType) {
        return this.context.getResources().getIdentifier(name, resType, "android");
    }

    public final Intent toPluginIntent(Intent hostIntent) {
        return this.intentResolver.toPlugin(hostIntent);
    }

    public final Resources getResourcesFor(String packageName) {
        Resources result;
        if (this.packageInfo.packageName.equals(packageName)) {
            result = this.resources;
        } else {
            result = null;
        }
        return result;
    }

    public final List<ProviderInfo> queryProviders(String authority, int flags) {
        List<ProviderInfo> result = null;
        if (this.packageInfo.packageName.equals(authority) && flags == -1) {
            result = new Vector<ProviderInfo>();
            ProviderInfo[] providerInfos = this.packageInfo.providers;
            if (providerInfos != null) {
                for (int i = 0; i < providerInfos.length; i++) {
                    result.add(providerInfos[i]);
                }
            }
        }
        return result;
    }

    public final Intent fromPluginIntent(Intent pluginIntent) {
        Intent hostIntent = this.intentResolver.fromPlugin(pluginIntent);
        if (hostIntent != null && !hostIntent.hasExtra(AppUtils.getString("", ""))) {
            String action = hostIntent.getAction();
            if (action != null) {
                hostIntent.setAction(toPluginAction(action));
            }
        }
        return hostIntent;
    }

    public final PackageInfo getPackageInfoFor(String packageName) {
        if (this.packageInfo.packageName.equals(packageName)) {
            return this.packageInfo;
        }
        return null;
    }

    public final ComponentInfo resolveComponent(String componentType, String actionName) {
        return this.componentResolver.resolve(componentType, actionName, null);
    }

    // Registers a forwarding receiver in the host for each receiver declared by the plugin.
    public final void registerReceivers() {
        Iterator<String> iter = this.componentResolver.getReceivers().iterator();
        while (iter.hasNext()) {
            String receiverName = iter.next();
            TransferReceiver receiver = new TransferReceiver(this);
            receiver.bindReceiver(receiverName);
            IntentFilter filter = new IntentFilter();
            Iterator<String> actionIter = this.componentResolver.getFilterActions(receiverName).iterator();
            while (actionIter.hasNext()) {
                String action = actionIter.next();
                action = toPluginAction(action);
                filter.addAction(action);
            }
            this.receivers.add(receiver);
            this.context.registerReceiver(receiver, filter);
        }
    }

    public final ApplicationInfo getApplicationInfo(String packageName) {
        if (this.packageInfo.packageName.equals(packageName)) {
            return this.packageInfo.applicationInfo;
        }
        return null;
    }

    public final void unregisterReceivers() {
        for (BroadcastReceiver receiver : this.receivers) {
            this.context.unregisterReceiver(receiver);
        }
        this.receivers.clear();
    }

    public final Object getProxyObject(String name) {
        return this.proxyRegistry.getProxy(name);
    }

    public final void installProviders() {
        ProviderInfo[] providerInfos = this.packageInfo.providers;
        this.providerInstaller.install(getApplication(), providerInfos);
    }

    public final int getThemeId(String activityName) {
        return this.packageMetadata.getThemeId(activityName);
    }

    public final void initApplication() {
        Application hostApp = (Application) this.context.getApplicationContext();
        if (hostApp != null) {
            this.appHolder = new AppHolder(this, hostApp);
            this.appHolder.init();
        }
    }

    public final Application getApplication() {
        if (this.appHolder == null) {
            initApplication();
        }
        if (this.appHolder == null) {
            return null;
        }
        return this.appHolder.get();
    }

    public final String getLabel(String name) {
        return this.packageMetadata.getLabel(name);
    }

    public final ActivityInfo getActivityInfo(String activityName) {
        return this.packageMetadata.getActivityInfo(activityName);
    }

    public final void cancelNotifications() {
        NotificationManager manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        int num = this.notifications.size();
        for (int i = 0; i < num; i++) {
            NotificationEntry item = this.notifications.get(i);
            manager.cancel(item.tag, item.id);
        }
        this.notifications.clear();
    }

    public final Bundle getSavedState(String name) {
        return this.packageMetadata.getSavedState(name);
    }

    public final String getSourceDir() {
        return this.sourceDir;
    }

    public final int getScreenOrientation(String activityName) {
        return this.packageMetadata.getScreenOrientation(activityName);
    }

    public final Resources getResources() {
        return this.resources;
    }

    public final int getSoftInputMode(String name) {
        return this.packageMetadata.getSoftInputMode(name);
    }

    public final PackageInfo getPackageInfo() {
        return this.packageInfo;
    }

    public final Context getContext() {
        return this.context;
    }

    public final String getComponentName(String className) {
        return this.intentResolver.resolveName(className);
    }

    public final String getDataDir() {
        return this.dataDir;
    }

    public final void removeObject(String key) {
        if (this.config.sharedObjects != null) {
            this.config.sharedObjects.remove(key);
        }
    }

    public final Object getObject(String key) {
        return this.config.sharedObjects == null ? null : this.config.sharedObjects.get(key);
    }

    public final void clearCache() {
        this.intentResolver.clear();
    }

    public final void closeAssets() {
        this.resources.getAssets().close();
    }

    public final String getNativeDir() {
        return this.nativeDir;
    }
}
