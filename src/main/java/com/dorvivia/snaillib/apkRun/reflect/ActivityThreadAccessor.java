package com.dorvivia.snaillib.apkRun.reflect;

/**
 * The fields of a context implementation (ContextImpl): its main thread, resources and theme.
 */
public class ActivityThreadAccessor extends Reflector {
	public ActivityThreadAccessor(Object context) {
		super(context, context.getClass());
	}
}
