package com.dorvivia.snaillib.apkRun.manager;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The files a plug-in runs from: its native libraries and extra dex files taken out of its APK,
 * and the host's innermost context.
 */
public final class RecordStore {
	private RecordStore() {
	}

	public static Context unwrapContext(Context context) {
		while (context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() != null) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context;
	}

	/** Copies lib/&lt;this device's ABI&gt;/*.so out of the APK into libDir. */
	public static void copyLibraries(String apkPath, String libDir) {
		String prefix = "lib/" + Build.SUPPORTED_ABIS[0] + "/";
		extract(apkPath, libDir, prefix, ".so");
	}

	/** Copies the APK's extra dex files (those other than its own classes) into dir. */
	public static void copyDexFiles(String apkPath, String dir) {
		extract(apkPath, dir, "assets/", ".dex");
	}

	private static void extract(String apkPath, String dir, String prefix, String suffix) {
		if (apkPath == null || dir == null) {
			return;
		}
		try (ZipFile zip = new ZipFile(apkPath)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				if (!name.startsWith(prefix) || !name.endsWith(suffix) || name.indexOf("..") >= 0) {
					continue;
				}
				File out = new File(dir, name.substring(name.lastIndexOf('/') + 1));
				out.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						os.write(buffer, 0, n);
					}
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot unpack " + apkPath, e);
		}
	}

	public static String getLibDir(String nativeDir) {
		return nativeDir == null ? "" : new File(nativeDir).getAbsolutePath();
	}
}
