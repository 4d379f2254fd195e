/*
 * Stand-in for the LAF core framework's laf.support.collection.LMultiData (rows of named
 * values, a column a key), which lafx.ws extends and no package registry serves.
 * Only what lafx.ws calls.
 */
package laf.support.collection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LMultiData {
	private String name;
	private HashMap columns = new HashMap();

	public LMultiData(String name) {
		this.name = name;
	}

	public void add(String key, Object value) {
		List column = (List) columns.get(key);
		if (column == null) {
			column = new ArrayList();
			columns.put(key, column);
		}
		column.add(value);
	}

	public void addString(String key, String value) {
		add(key, value);
	}

	public void addInt(String key, int value) {
		add(key, Integer.valueOf(value));
	}

	public void addLong(String key, long value) {
		add(key, Long.valueOf(value));
	}

	public void addFloat(String key, float value) {
		add(key, Float.valueOf(value));
	}

	public void addDouble(String key, double value) {
		add(key, Double.valueOf(value));
	}

	public void addBoolean(String key, boolean value) {
		add(key, Boolean.valueOf(value));
	}

	public boolean containsKey(String key) {
		return columns.containsKey(key);
	}

	public Object get(String key, int row) {
		List column = (List) columns.get(key);
		return column == null || row >= column.size() ? null : column.get(row);
	}

	public String getString(String key, int row) {
		Object value = get(key, row);
		return value == null ? "" : value.toString();
	}

	/**
	 * @return the number of rows
	 */
	public int keySize() {
		int rows = 0;
		for (Iterator i = columns.values().iterator(); i.hasNext();) {
			rows = Math.max(rows, ((List) i.next()).size());
		}
		return rows;
	}
}
