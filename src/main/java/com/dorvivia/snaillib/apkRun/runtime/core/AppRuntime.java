package com.dorvivia.snaillib.apkRun.runtime.core;

import android.content.pm.Signature;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The signatures of the APK a plug-in came from, read from its signed entries; an unsigned APK
 * has none.
 */
public class AppRuntime {
	private final String apkPath;
	private Signature[] signatures = new Signature[0];

	public AppRuntime(String apkPath) {
		this.apkPath = apkPath;
	}

	/** Reads every entry, which checks it against its signature, and keeps the signers. */
	public void verify() {
		if (apkPath == null) {
			return;
		}
		Set<Certificate> certs = new LinkedHashSet<Certificate>();
		byte[] buffer = new byte[8192];
		try (JarFile jar = new JarFile(apkPath, true)) {
			Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
					continue;
				}
				try (InputStream in = jar.getInputStream(entry)) {
					while (in.read(buffer) != -1) {
						// reading checks the entry's digest
					}
				}
				Certificate[] entryCerts = entry.getCertificates();
				if (entryCerts != null) {
					for (Certificate cert : entryCerts) {
						certs.add(cert);
					}
				}
			}
			List<Signature> result = new ArrayList<Signature>();
			for (Certificate cert : certs) {
				result.add(new Signature(cert.getEncoded()));
			}
			signatures = result.toArray(new Signature[0]);
		} catch (IOException | java.security.GeneralSecurityException e) {
			throw new SecurityException("cannot verify " + apkPath, e);
		}
	}

	public Signature[] getSignatures() {
		return signatures;
	}
}
