package com.bravitra.restaurant;

/**
 * A table of hall.xml as the change and merge lists show it: by its name.
 */
public class TableItem {
	private String id;
	private String name;

	public TableItem(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
