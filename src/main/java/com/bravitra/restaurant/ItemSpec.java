package com.bravitra.restaurant;

/**
 * One Item of a remark in remark.xml: the group and material it applies to, with its quantity,
 * price and unit.
 */
public class ItemSpec {
	private String id;
	private Long grpID;
	private Long matID;
	private Double qty;
	private Double price;
	private int unit;

	public ItemSpec(String id, Long grpID, Long matID, Double qty, Double price, int unit) {
		this.id = id;
		this.grpID = grpID;
		this.matID = matID;
		this.qty = qty;
		this.price = price;
		this.unit = unit;
	}

	public long getGrpID() {
		return grpID;
	}

	public long getMatID() {
		return matID;
	}

	public Double getQty() {
		return qty;
	}

	public Double getPrice() {
		return price;
	}
}
