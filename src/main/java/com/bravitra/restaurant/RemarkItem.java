/*
 * Holds one remark option. It keeps ids for the material, the group, the pos group and the remark
 * itself, along with a display name, an image file name, a price, a selection flag, a quantity, an
 * ItemSpec and an int type. All values are set in the constructor and can be changed later through
 * setters. RemarkAdapter reads the name, image name, price, id and selection flag, and writes the
 * flag when a checkbox is clicked.
 */
package com.bravitra.restaurant;

public class RemarkItem {
	private Long matID;
	private Long groupID;
	private Long posGroupID;
	private Long nID;
	private String strName;
	private String strImageName;
	private Double dPrice;
	private Boolean bSelected;
	private double qty;
	private ItemSpec itemsSpec;
	private int type;

	

	public Long getMatID() {
		return matID;
	}

	public void setMatID(Long matID) {
		this.matID = matID;
	}

	public Long getGroupID() {
		return groupID;
	}

	public void setGroupID(Long groupID) {
		this.groupID = groupID;
	}

	public Long getPosGroupID() {
		return posGroupID;
	}

	public void setPosGroupID(Long posGroupID) {
		this.posGroupID = posGroupID;
	}

	public double getQty() {
		return qty;
	}

	public void setQty(double qty) {
		this.qty = qty;
	}

	public ItemSpec getItemsSpec() {
		return itemsSpec;
	}

	public void setItemsSpec(ItemSpec itemsSpec) {
		this.itemsSpec = itemsSpec;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Mind the argument order: strName is the display name, name is the image file name, and lID
	 * becomes the id used as the list row id.
	 */
	public RemarkItem(Long g_MatID, Long g_GroupID, Long g_PosGroupID, Long lID, String strName, String name,
			Double price, Boolean Selected,int g_Type, double g_qty, ItemSpec g_itemSpec) {
		this.groupID = g_GroupID;
		this.posGroupID = g_PosGroupID;
		this.matID= g_MatID;
		this.qty= g_qty;
		this.itemsSpec = g_itemSpec;
		this.nID = lID;
		this.dPrice = price;
		this.strName = strName;
		this.strImageName = name;
		this.bSelected = Selected;
		this.type = g_Type;
	}
	/**
	 * These accessors have package access, so RemarkAdapter in the same package can use them.
	 */
	String getName(){
		return strName;
	}
	String getImageName(){
		return strImageName;
	}
	Long getID(){
		return nID;
	}
	Double getPrice(){
		return dPrice;
	}
	void setPrice(Double price){
		dPrice = price;
	}
	/**
	 * Unboxes the stored Boolean into a primitive boolean.
	 */
	boolean getSelected(){
		return bSelected;
	}
	void setSelected(Boolean selected){
		bSelected = selected;
	}
}
