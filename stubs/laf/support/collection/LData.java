/*
 * Stand-in for the LAF core framework's laf.support.collection.LData (one record of
 * named values), which lafx.ws extends and no package registry serves. Only what lafx.ws calls.
 */
package laf.support.collection;

import java.util.HashMap;

public class LData extends HashMap {
	private static final long serialVersionUID = 1L;
	private String name;

	public LData(String name) {
		this.name = name;
	}

	public String getString(String key) {
		Object value = get(key);
		return value == null ? "" : value.toString();
	}

	public void set(String key, String value) {
		put(key, value);
	}

	public void set(String key, Object value) {
		put(key, value);
	}

	public void setInt(String key, int value) {
		put(key, Integer.valueOf(value));
	}

	public void setLong(String key, long value) {
		put(key, Long.valueOf(value));
	}

	public void setFloat(String key, float value) {
		put(key, Float.valueOf(value));
	}

	public void setDouble(String key, double value) {
		put(key, Double.valueOf(value));
	}

	public void setBoolean(String key, boolean value) {
		put(key, Boolean.valueOf(value));
	}
}
