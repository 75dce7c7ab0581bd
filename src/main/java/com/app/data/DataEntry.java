/*
 * One parsed entry: a name, a DataParser type code and the three-level array it decoded. Only the
 * name and the value have getters.
 */
package com.app.data;

public final class DataEntry {
	private String name;
	private byte type;
	private Object value;

	DataEntry(String name, byte type, Object value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public final Object getValue() {
		return this.value;
	}

	public final String getName() {
		return this.name;
	}
}
