package com.bravitra.restaurant;

/**
 * One Item of a remark in remark.xml: the group and material it applies to, with its quantity
 * and price (its ID and unit are read by no caller).
 */
public class ItemSpec {
	private Long grpID;
	private Long matID;
	private Double qty;
	private Double price;

	public ItemSpec(String id, Long grpID, Long matID, Double qty, Double price, int unit) {
		this.grpID = grpID;
		this.matID = matID;
		this.qty = qty;
		this.price = price;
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
