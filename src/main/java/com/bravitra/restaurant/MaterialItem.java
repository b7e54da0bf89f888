package com.bravitra.restaurant;

/**
 * A material found by the search, listed by its name.
 */
public class MaterialItem {
	private long id;
	private String name;

	public MaterialItem(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}
}
