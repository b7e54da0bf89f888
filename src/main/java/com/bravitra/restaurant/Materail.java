package com.bravitra.restaurant;

/**
 * A material of a group in material.xml, as OrderDialog expands a group remark.
 */
public class Materail {
	private Long id;
	private Long groupID;
	private String name;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setGroupID(Long groupID) {
		this.groupID = groupID;
	}

	public void setName(String name) {
		this.name = name;
	}
}
