/*
 * Keeps one process-wide map from key to object behind static methods, so every caller shares the
 * same entries until clear or remove. Controller.call stores its results here under the method
 * name.
 */
package com.jalvetix.core;

import java.util.HashMap;
import java.util.Map;

public class Cache {

	private final static Map<String, Object> map = new HashMap<String, Object>();
	
	public static final void clear() {
		map.clear();
	}
	
	public static final Object get(String key) {
		return map.get(key);
	}
	
	public static final void put(String key, Object value) {
		map.put(key, value);
	}
	
	public static final void remove(String key) {
		map.remove(key);
	}
	
}
