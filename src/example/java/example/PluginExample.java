/*
 * Runs the example plug-in APK inside the host under Robolectric in five steps, each printing what
 * it got: a plug-in Context that inflates the plug-in's layout, a launch through RunAppActivity, a
 * runtime context and a broadcast, a service start through RuntimeService, and a save and restore
 * of the runtime through an Intent. Every step after the first sits in its own try block, so a
 * failure there is printed and the later steps still run. The plug-in's components all append to
 * MainActivity.log, which is printed last.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorvivia.snaillib.apkRun.lib.RunAppActivity;
import com.dorvivia.snaillib.apkRun.runtime.PluginManager;
import com.dorvivia.snaillib.apkRun.runtime.RuntimeConfig;
import com.dorvivia.snaillib.apkRun.utils.AppRunInfo;

import example.plugin.EchoService;
import example.plugin.MainActivity;
import com.dorvivia.snaillib.apkRun.runtime.RuntimeService;
import com.dorvivia.snaillib.apkRun.utils.ComponentType;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A host app's part: it runs the example plug-in (target/android/plugin.apk) through the
 * runner's own entries and prints what came up.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
	@Test
	public void run() throws Exception {
		Application host = RuntimeEnvironment.getApplication();
		File apk = new File(host.getFilesDir(), "plugin.apk");
		// apkPath and sourcePath both name this copy in the host's files directory, not the build
		// output; REPLACE_EXISTING lets a rerun overwrite an earlier copy.
		Files.copy(Paths.get("target/android/plugin.apk"), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		AppRunInfo info = new AppRunInfo();
		info.apkPath = apk.getPath();
		info.sourcePath = apk.getPath();
		info.dataDir = host.getDir("plugin", 0).getPath();
		info.libDir = host.getDir("plugin-lib", 0).getPath();
		info.optimizedDir = host.getDir("plugin-dex", 0).getPath();

		// a Context onto the plug-in: its resources, its layout
		Context plugin = PluginManager.createContext(host, info.apkPath, info.dataDir);
		// The layout id is looked up by name in the plug-in context's resources under the package
		// example.plugin.
		View layout = LayoutInflater.from(plugin).inflate(plugin.getResources().getIdentifier("main", "layout", "example.plugin"), null);
		System.out.println("plug-in context: " + plugin.getPackageName() + ", layout says \""
				+ ((TextView) layout.findViewById(example.plugin.R.id.greeting)).getText() + "\"");

		// launch its activity through RunAppActivity
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> System.out.println("launch stopped in " + where(e) + ": " + e));
		try {
			Intent run = RunAppActivity.buildRunAppIntent(host, new RuntimeConfig(), MainActivity.class.getName(), new Intent(), info, null);
			Robolectric.buildActivity(RunAppActivity.class, run).setup();
			// The real one-second sleep gives work posted from other threads time to arrive, and
			// idle then runs everything queued on the main looper.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity removes and returns the first Intent the host started, or
			// null if none was started.
			System.out.println("runner started: " + shadowOf(host).getNextStartedActivity());
		} catch (Throwable t) {
			System.out.println("launch stopped: " + t);
		}
		// start its runtime in the host, then broadcast to its receiver and start its service
		PluginManager manager = new PluginManager(host, new RuntimeConfig());
		try {
			Context runtime = manager.createPluginContext("example", info);
			System.out.println("runtime context: " + runtime.getPackageName());
			// After sending, idle delivers the queued broadcast on the main looper, so any
			// receiver for it runs before the service step.
			host.sendBroadcast(new Intent(PluginManager.getRuntime().toPluginAction("example.plugin.PING")));
			shadowOf(Looper.getMainLooper()).idle();
		} catch (Throwable t) {
			System.out.println("broadcast stopped in " + where(t) + ": " + t);
		}
		try {
			// The intent naming EchoService is resolved as a SERVICE; create then startCommand(0,
			// 1) runs onCreate and onStartCommand with flags 0 and start id 1.
			Intent service = PluginManager.getRuntime().resolveIntent(new Intent().setClassName("example.plugin", EchoService.class.getName()), ComponentType.SERVICE);
			Robolectric.buildService(RuntimeService.class, service).create().startCommand(0, 1);
		} catch (Throwable t) {
			System.out.println("service stopped in " + where(t) + ": " + t);
		}
		// carry the runtime over a restart in an Intent
		Intent saved = new Intent();
		// The runtime is saved before release, and the restore below has only this Intent to
		// rebuild from.
		PluginManager.saveToIntent(saved);
		manager.release();
		try {
			PluginManager.restoreFromIntent(host, saved);
			System.out.println("restored runtime: " + PluginManager.getRuntime().getPackageInfo().packageName);
		} catch (Throwable t) {
			System.out.println("restore stopped in " + where(t) + ": " + t);
		}
		System.out.println("plug-in says:\n" + MainActivity.log);
	}

	/** The runner's own frame where a job stopped. */
	static String where(Throwable t) {
		// Walks the stack from the throwing frame outward and returns the first frame of a class
		// directly in apkRun.lib or apkRun.runtime, since the regex needs a capital letter right
		// after the package: runtime.PluginManager matches, runtime.hook.ActivityHook does not;
		// with no match it returns "?".
		for (StackTraceElement e : t.getStackTrace()) {
			if (e.getClassName().matches(".*apkRun\\.(lib|runtime)\\.[A-Z].*")) {
				return e.toString();
			}
		}
		return "?";
	}
}
