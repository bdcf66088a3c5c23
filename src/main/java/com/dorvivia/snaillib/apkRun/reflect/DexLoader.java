package com.dorvivia.snaillib.apkRun.reflect;

import java.io.Closeable;
import java.io.IOException;

/**
 * A plug-in's class loader; release closes the files its dex path list holds open.
 */
public class DexLoader extends Reflector {
	public DexLoader(ClassLoader loader) {
		super((Object) loader, loader.getClass());
	}

	public void release() {
		try {
			Object pathList = getField("pathList");
			Object[] elements = (Object[]) getFieldValue(pathList, "dexElements");
			for (Object element : elements) {
				Object dexFile = getFieldValue(element, "dexFile");
				if (dexFile != null) {
					findMethod(dexFile.getClass(), "close").invoke(dexFile);
				}
			}
		} catch (ReflectiveOperationException | IllegalArgumentException e) {
			// a loader without a dex path list holds no files
		}
		if (target instanceof Closeable) {
			try {
				((Closeable) target).close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
