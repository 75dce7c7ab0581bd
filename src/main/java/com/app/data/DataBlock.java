/*
 * Named group of parsed entries that callers search by entry name.
 */
package com.app.data;

public final class DataBlock {
	private String name;
	private DataEntry[] entries;

	DataBlock(String name, DataEntry[] entries) {
		this.name = name;
		this.entries = entries;
	}

	/**
	 * Linear scan that returns the first entry whose name equals entryName, or null when none
	 * matches.
	 */
	public final DataEntry findEntry(String entryName) {
		DataEntry entry = null;

		for (int i = 0; i < this.entries.length; i++) {
			if (this.entries[i].getName().equals(entryName)) {
				if (i >= 0 && i < this.entries.length) {
					entry = this.entries[i];
				}
				break;
			}

		}

		return entry;
	}
}
