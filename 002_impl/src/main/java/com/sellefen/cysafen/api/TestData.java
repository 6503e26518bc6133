package com.sellefen.cysafen.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The expected values of a data-driven test, by key.
 */
public final class TestData {

	private final Map<String, Object> valuesByKey = new HashMap<String, Object>();

	public TestData put(String key, Object value) {
		valuesByKey.put(key, value);
		return this;
	}

	public Object get(String key) {
		return valuesByKey.get(key);
	}

}
