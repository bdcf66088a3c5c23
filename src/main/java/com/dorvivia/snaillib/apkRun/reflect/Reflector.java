/*
 * Holds either a live target or a loader and class name from which newInstance builds the target.
 * Field and method lookups start at a class and walk up its superclasses, making the member found
 * accessible. A missing member throws IllegalArgumentException, and other reflective failures
 * surface as IllegalStateException.
 */
package com.dorvivia.snaillib.apkRun.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reads, writes and calls the framework's hidden members of one object (or, with a null object,
 * the statics of its class), searching the class and its superclasses.
 */
class Reflector {
	/**
	 * With target null, field reads and writes act on the statics of type; invoke needs a non-null
	 * target.
	 */
	Object target;
	Class<?> type;

	ClassLoader loader;
	String className;

	Reflector(Object target, Class<?> type) {
		this.target = target;
		this.type = type;
		if (target != null) {
			// className is the target's runtime class, such as a subclass, not type.
			className = target.getClass().getName();
		}
	}

	/** For a plug-in's component, made later by newInstance from this loader. */
	Reflector(ClassLoader loader, Class<?> type) {
		this.loader = loader;
		this.type = type;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}

	public void newInstance() {
		try {
			// setClassName must run first; the class is initialised from loader, and one without a
			// no-argument constructor throws IllegalStateException carrying the class name.
			target = Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(className, e);
		}
	}

	public boolean getBoolean(String name) {
		// Unboxes the field, so a null value throws.
		return (Boolean) getField(name);
	}

	static Field findField(Class<?> cls, String name) {
		// The nearest declaration wins, so a subclass field of the same name is found before the
		// superclass field it hides.
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		throw new IllegalArgumentException("no field " + name + " in " + cls.getName());
	}

	static Method findMethod(Class<?> cls, String name, Class<?>... params) {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, params);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// look further up
			}
		}
		throw new IllegalArgumentException("no method " + name + " in " + cls.getName());
	}

	public Object getFieldValue(Object obj, String name) {
		try {
			// With obj null the search starts at type and get(null) reads a static.
			return findField(obj == null ? type : obj.getClass(), name).get(obj);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public Object getField(String name) {
		return getFieldValue(target, name);
	}

	public void setField(String name, Object value) {
		try {
			findField(target == null ? type : target.getClass(), name).set(target, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	Object invoke(String name, Class<?>[] params, Object... args) {
		try {
			return findMethod(target.getClass(), name, params).invoke(target, args);
		} catch (ReflectiveOperationException e) {
			// For a call that threw, the cause is the method's own exception, so callers see that
			// instead of the reflective wrapper.
			throw new IllegalStateException(name, e.getCause() != null ? e.getCause() : e);
		}
	}
}
