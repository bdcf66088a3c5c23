/*
 * Runs under Robolectric against a plug-in APK built into target/android, which is copied into the
 * host application's files directory before each test. Most tests go through start, which makes a
 * PluginManager with a RuntimeConfig and a plug-in context, then reach the runtime through the
 * static PluginManager.getRuntime. The tests check resource loading, receiver registration and its
 * removal on release, notification clean-up, action prefixing, and the routing of plug-in intents
 * to proxy components. Any manager still held is released after each test, so a test that releases
 * one itself sets manager to null.
 */
package com.dorvivia.snaillib.apkRun.runtime;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.dorvivia.snaillib.apkRun.utils.AppRunInfo;
import com.dorvivia.snaillib.apkRun.utils.ComponentInfo;
import com.dorvivia.snaillib.apkRun.utils.ComponentType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginRuntimeTest {
	Application host;
	AppRunInfo info = new AppRunInfo();
	PluginManager manager;

	@Before
	public void copyThePlugin() throws Exception {
		host = RuntimeEnvironment.getApplication();
		// The copy is what the runtime loads: apkPath and sourcePath both name it, while data,
		// native libraries and optimized dex each get their own private directory under the host.
		File apk = new File(host.getFilesDir(), "plugin.apk");
		Files.copy(Paths.get("target/android/plugin.apk"), apk.toPath());
		info.apkPath = apk.getPath();
		info.sourcePath = apk.getPath();
		info.dataDir = host.getDir("plugin", 0).getPath();
		info.libDir = host.getDir("plugin-lib", 0).getPath();
		info.optimizedDir = host.getDir("plugin-dex", 0).getPath();
	}

	@After
	public void release() {
		// Null when a test never called start or has already released and cleared it, so release
		// runs at most once per manager.
		if (manager != null) {
			manager.release();
		}
	}

	/**
	 * cancelNotificationsOnRelease decides whether release cancels the notifications the runtime
	 * has tracked; the returned context is the plug-in's, created under the name example.
	 */
	Context start(boolean cancelNotifications) {
		RuntimeConfig config = new RuntimeConfig();
		config.cancelNotificationsOnRelease = cancelNotifications;
		manager = new PluginManager(host, config);
		return manager.createPluginContext("example", info);
	}

	@Test
	public void aHostContextOntoThePluginHasItsResources() {
		// Uses the static createContext alone, with no manager, so the plug-in's package name and
		// layout resolve through the host.
		Context plugin = PluginManager.createContext(host, info.apkPath, info.dataDir);
		assertEquals("example.plugin", plugin.getPackageName());
		int layout = plugin.getResources().getIdentifier("main", "layout", "example.plugin");
		TextView greeting = LayoutInflater.from(plugin).inflate(layout, null).findViewById(example.plugin.R.id.greeting);
		assertEquals("Hello from the plug-in", greeting.getText().toString());
	}

	@Test
	public void aStartedRuntimeRegistersThePluginsReceiversUntilRelease() {
		Context plugin = start(true);
		PluginRuntime runtime = PluginManager.getRuntime();
		assertEquals("Plug-in", plugin.getResources().getString(runtime.getPackageInfo().applicationInfo.labelRes));
		assertNotNull(runtime.getApplication());
		String action = runtime.toPluginAction("example.plugin.PING");
		// The plug-in's receiver is registered on the host under the prefixed action, and exactly
		// one receiver matches it.
		assertEquals(1, shadowOf(host).getReceiversForIntent(new Intent(action)).size());

		NotificationManager nm = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify("example.plugin.EchoService", 7, new Notification());
		nm.notify("example.plugin.EchoService", 8, new Notification());
		// Both notifications are posted and both tracked, then 8 is untracked, so release with
		// cancelling on should cancel 7 and leave 8.
		runtime.addNotification("example.plugin.EchoService", 7);
		runtime.addNotification("example.plugin.EchoService", 8);
		runtime.removeNotification("example.plugin.EchoService", 8);
		// Release clears the static runtime and unregisters the plug-in's receivers; manager is
		// nulled so the After method does not release a second time.
		manager.release();
		manager = null;
		assertNull(PluginManager.getRuntime());
		assertTrue(shadowOf(host).getReceiversForIntent(new Intent(action)).isEmpty());
		assertNull(shadowOf(nm).getNotification("example.plugin.EchoService", 7));
		assertNotNull(shadowOf(nm).getNotification("example.plugin.EchoService", 8));
	}

	@Test
	public void releaseKeepsNotificationsWhenTheConfigSaysSo() {
		start(false);
		NotificationManager nm = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify("t", 8, new Notification());
		PluginManager.getRuntime().addNotification("t", 8);
		// With cancelling off, even a tracked notification survives release.
		manager.release();
		manager = null;
		assertNotNull(shadowOf(nm).getNotification("t", 8));
	}

	@Test
	public void pluginActionsArePrefixedWithTheHostAndRestored() {
		start(true);
		PluginRuntime runtime = PluginManager.getRuntime();
		String action = runtime.toPluginAction("example.plugin.PING");
		// A plug-in action gets the prefix, and an action that already has it comes back
		// unchanged. A platform action such as ACTION_VIEW is not prefixed, and restoreAction
		// strips the prefix again.
		assertEquals("pushscreen-guomob-android.example.plugin.PING", action);
		assertEquals(action, runtime.toPluginAction(action));
		assertEquals(Intent.ACTION_VIEW, runtime.toPluginAction(Intent.ACTION_VIEW));
		assertEquals("example.plugin.PING", runtime.restoreAction(new Intent(action)).getAction());
	}

	@Test
	public void intentsForPluginComponentsGoToTheMatchingProxy() {
		start(true);
		PluginRuntime runtime = PluginManager.getRuntime();
		// An explicit intent for a plug-in service is redirected to RuntimeService, and an
		// action-only intent resolved as a receiver goes to RuntimeReceiver.
		Intent service = runtime.resolveIntent(new Intent().setClassName("example.plugin", "example.plugin.EchoService"), ComponentType.SERVICE);
		assertEquals(RuntimeService.class.getName(), service.getComponent().getClassName());
		Intent byAction = runtime.resolveIntent(new Intent("example.plugin.PING"), ComponentType.RECEIVER);
		assertEquals(RuntimeReceiver.class.getName(), byAction.getComponent().getClassName());
		// resolveIntent gives null when the named component is of a different type than the one
		// asked for, or is not a plug-in component at all.
		assertNull(runtime.resolveIntent(new Intent().setClassName("example.plugin", "example.plugin.EchoService"), ComponentType.ACTIVITY));
		assertNull(runtime.resolveIntent(new Intent().setClassName("other", "other.Missing"), ComponentType.SERVICE));
		assertEquals(RuntimeActivity.class.getName(), runtime.getComponentName("example.plugin.MainActivity"));

		// Looks up by component kind and action: the launcher is the activity answering
		// ACTION_MAIN, and it is the only activity that does.
		ComponentInfo launcher = runtime.resolveComponent("activity", Intent.ACTION_MAIN);
		assertEquals("example.plugin.MainActivity", launcher.className);
		assertEquals("Plug-in", runtime.getLabel("example.plugin.MainActivity"));
		assertEquals(1, runtime.queryActivities(new Intent(Intent.ACTION_MAIN)).size());
	}
}
