/*
 * Holds one unit row's name, price and selected flag; UnitAdapter flips the flag on clicks.
 * getSelected unboxes the stored Boolean, so a null flag throws NullPointerException.
 */
package com.bravitra.restaurant;

public class UnitItem {
    private String strName;
    private Double dPrice;
    private Boolean bSelected;

    public UnitItem(String Name, Double Price,Boolean Selected) {
        this.dPrice = Price;
        this.strName = Name;
        this.bSelected = Selected;
    }
    String getName() {
        return this.strName;
    }
    Double getPrice() {
        return this.dPrice;
    }
    void setPrice(Double nPrice) {
        this.dPrice = nPrice;
    }
    boolean getSelected() {
        return this.bSelected;
    }
    void setSelected(Boolean bSelect) {
        this.bSelected = bSelect;
    }
}
