// Stand-in for the unserved org.corebounce library: only the members cejournal calls.
package org.corebounce.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.corebounce.collections.IdentityHashMap;

public final class ClassUtilities {
	public static final Object[] EMPTY_ObjectA = new Object[0];
	public static final Class<?> CLS_HashMap = HashMap.class;
	public static final Class<?> CLS_IdentityHashMap = IdentityHashMap.class;
	public static final Class<?> CLS_ArrayList = ArrayList.class;

	private static final Set<Class<?>> WRAPPERS = Set.of(Boolean.class, Byte.class, Character.class, Short.class,
			Integer.class, Long.class, Float.class, Double.class);

	private ClassUtilities() {
	}

	/** The declared fields of cls and of its superclasses, made accessible. */
	public static Field[] getAllFields(Class<?> cls) {
		List<Field> result = new ArrayList<>();
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				field.setAccessible(true);
				result.add(field);
			}
		}
		return result.toArray(new Field[result.size()]);
	}

	/** The accessible field of that name in cls or a superclass, or null where there is none. */
	public static Field getFieldUnchecked(Class<?> cls, String name) {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}

	/** The innermost component type of an array class, or the class itself. */
	public static Class<?> getComponentType(Class<?> cls) {
		while (cls.isArray())
			cls = cls.getComponentType();
		return cls;
	}

	public static boolean isPrimitiveOrWrapper(Class<?> cls) {
		return cls.isPrimitive() || WRAPPERS.contains(cls);
	}

	public static ClassLoader getGlobalClassloader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader != null ? loader : ClassLoader.getSystemClassLoader();
	}
}
