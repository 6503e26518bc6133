// Stand-in for the maker's easycommons library: only the members this project calls.
package com.sellefen.easycommons.reflect;

import com.sellefen.easycommons.lang.UncheckedException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * Reflection helpers that reach non-public members too.
 */
public final class ReflectionHelper {

	private ReflectionHelper() {
	}

	/**
	 * Creates an instance through the no-argument constructor of the class, whatever its
	 * visibility. A failure of the constructor itself is thrown as is.
	 */
	public static <T> T newInstance(Class<T> cls) throws InvocationTargetException {
		try {
			final Constructor<T> constructor = cls.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (NoSuchMethodException | InstantiationException | IllegalAccessException e) {
			throw new UncheckedException(String.format("Cannot instantiate class '%s'.", cls.getName()), e);
		}
	}

	/**
	 * Reads the value of the field on the object, whatever its visibility.
	 */
	public static Object getFieldValue(Object object, Field field) {
		try {
			field.setAccessible(true);
			return field.get(object);
		} catch (IllegalAccessException e) {
			throw new UncheckedException(String.format("Cannot read field '%s'.", field.getName()), e);
		}
	}
}
