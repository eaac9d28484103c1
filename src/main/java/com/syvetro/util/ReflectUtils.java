package com.syvetro.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ReflectUtils {

	private ReflectUtils() {
	}

	/**
	 * Set the field with the supplied <code>name</code> on the specified
	 * <code>Object target</code> to the specified <code>Object value</code>.
	 * <p>
	 * Throws {@link IllegalArgumentException} if no such field can be found.
	 */
	public static void setFieldValue(Object target, String name, Object value) {
		// Null means no class from the target's runtime class up to, but not including, Object
		// declares the name.
		Field field = findField(target, name);
		if (field == null) {
			throw new IllegalArgumentException(
					"Could not find field [" + name + "] on target [" + target
							+ "]");
		}
		makeAccessible(field);
		try {
			field.set(target, value);
		} catch (IllegalAccessException e) {
		}
	}

	/**
	 * Attempt to find a {@link Field field} on the supplied {@link Object
	 * target} with the supplied <code>name</code>. Searches all superclasses up
	 * to {@link Object}.
	 * <p>
	 * Returns <code>null</code> if no {@link Field} can be found.
	 * 
	 * 
	 * @param target
	 *            the object on which to find the field
	 * @param name
	 *            the name of the field to match
	 * @return a corresponding field on the class of <code>target</code>, or
	 *         <code>null</code> if no matching field was found
	 */
	protected static Field findField(Object target, String name) {
		// Uses the runtime class, so fields of subclasses are found. A null target throws
		// NullPointerException.
		return findField(target.getClass(), name);
	}

	/**
	 * Attempt to find a {@link Field field} on the supplied {@link Class
	 * clazz} with the supplied <code>name</code>. Searches all superclasses up
	 * to {@link Object}.
	 * <p>
	 * Returns <code>null</code> if no {@link Field} can be found.
	 * 
	 * @param clazz
	 *            the class to introspect
	 * @param name
	 *            the name of the field to match
	 * @return a corresponding field on the supplied <code>clazz</code>, or
	 *         <code>null</code> if no matching field was found
	 */
	protected static Field findField(Class clazz, String name) {
		Class searchType = clazz;
		// The first class declaring the name wins, so a subclass field hides a superclass field
		// with the same name. Object itself is never searched.
		while (Object.class != searchType) {
			try {
				return searchType.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				searchType = searchType.getSuperclass();
			}
		}
		return null;
	}

	/**
	 * 
	 * Make the given field accessible, explicitly setting it accessible if
	 * necessary. The <code>setAccessible(true)</code> method is only called
	 * when the field or its declaring class is not public.
	 * 
	 * @param field
	 *            the field to make accessible
	 * @see java.lang.reflect.Field#setAccessible
	 */
	protected static void makeAccessible(Field field) {
		// Only a public field in a public class is left untouched. Any other combination needs
		// setAccessible before get or set.
		if (!Modifier.isPublic(field.getModifiers())
				|| !Modifier
						.isPublic(field.getDeclaringClass().getModifiers())) {
			field.setAccessible(true);
		}
	}

}
