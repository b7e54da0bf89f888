/*
 * Plain data holder for a remark attached to a group, read and written only through getters and
 * setters that neither validate nor derive anything.
 */
package com.bravitra.restaurant;

public class GroupRemark {
    int addflagGroup;
    int withOutflagGroup;
    int cookflagGroup;
    String strImageName;
    /**
     * Boxed, so it is null until setId_remark is called.
     */
    Long id_remark;
    boolean add;
    String RemarkName;
    /**
     * Boxed, so getPrice returns null until setPrice is called, and callers that unbox it need to
     * check for that first.
     */
    Double price;
    /**
     * A primitive field, so it defaults to 0.0 when it has not been set.
     */
    double qty;

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    ItemSpec itemsSpec;

    public ItemSpec getItemsSpec() {
        return itemsSpec;
    }

    public void setItemsSpec(ItemSpec itemsSpec) {
        this.itemsSpec = itemsSpec;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public int getAddflagGroup() {
        return addflagGroup;
    }

    public void setAddflagGroup(int addflagGroup) {
        this.addflagGroup = addflagGroup;
    }

    public int getWithOutflagGroup() {
        return withOutflagGroup;
    }

    public void setWithOutflagGroup(int withOutflagGroup) {
        this.withOutflagGroup = withOutflagGroup;
    }

    public int getCookflagGroup() {
        return cookflagGroup;
    }

    public void setCookflagGroup(int cookflagGroup) {
        this.cookflagGroup = cookflagGroup;
    }

    public String getStrImageName() {
        return strImageName;
    }

    public void setStrImageName(String strImageName) {
        this.strImageName = strImageName;
    }

    public Long getId_remark() {
        return id_remark;
    }

    public void setId_remark(Long id_remark) {
        this.id_remark = id_remark;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }

    public String getRemarkName() {
        return RemarkName;
    }

    public void setRemarkName(String remarkName) {
        RemarkName = remarkName;
    }

    /**
     * groupid is a boxed Long but this returns a primitive long, so setGroupid must run first, or
     * unboxing null throws NullPointerException.
     */
    public long getGroupid() {
        return groupid;
    }

    public void setGroupid(long groupId) {
        this.groupid = groupId;
    }

    Long groupid;
}
