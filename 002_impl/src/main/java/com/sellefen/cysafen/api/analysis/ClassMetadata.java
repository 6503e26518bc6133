package com.sellefen.cysafen.api.analysis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values kept by class and key, such as the implementation class metadata of the schema bindings.
 */
public final class ClassMetadata {

	private final Map<Class<?>, Map<String, Object>> valuesByClass = new ConcurrentHashMap<Class<?>, Map<String, Object>>();

	public Object get(Class<?> cls, String key) {
		final Map<String, Object> values = valuesByClass.get(cls);
		return values == null ? null : values.get(key);
	}

	public boolean has(Class<?> cls, String key) {
		final Map<String, Object> values = valuesByClass.get(cls);
		return values != null && values.containsKey(key);
	}

	public void put(Class<?> cls, String key, Object value) {
		valuesByClass.computeIfAbsent(cls, c -> new ConcurrentHashMap<String, Object>()).put(key, value);
	}

}
