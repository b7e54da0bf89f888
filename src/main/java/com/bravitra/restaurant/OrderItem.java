/*
 * Holds one order line: product id, names and language, image name, a VAT multiplier, a base price
 * with five alternate prices and unit names, a remark and remark price, quantity, status, deleted
 * and sent flags, the chosen unit, a selection id list and remark items. OrderAdapter reads these
 * fields to draw rows and compute totals, and changes them only through increaseQuantity, setPrice
 * and setRemarkPrice. The four constructors differ in which fields they fill. Each sets the chosen
 * unit to 1, and fields a constructor skips stay null, except the remark price, which starts at 0.
 */
package com.bravitra.restaurant;

import android.util.Log;

import java.util.List;

public class OrderItem 
{
	private Long nID;
	private String strName;
	private String lang;

	private String strLatinName;
	private String strImageName;
	private String strRemark;
	private Double vat;
	private Double dPrice;
	private Double dPrice1;
	private Double dPrice2;
	private Double dPrice3;
	private Double dPrice4;
	private Double dPrice5;
	private String Unit1;
	private String Unit2;
	private String Unit3;
	private String Unit4;
	private String Unit5;
	/**
	 * Starts at 0 so that a line that is never given a remark price adds nothing to the total.
	 */
	private Double dRemarkPrice=0.00;
	private Double dQuantity;
	private Integer nStatus;
	/**
	 * OrderAdapter counts a line only while this is 0, and paints a sent line red when it is 1.
	 */
	private Integer nDeleted;
	private Boolean bSent;
	private int SelUnit;
	private List<Long> selList;
	/**
	 * When null, calculateTotal uses the stored remark price instead of summing remark items.
	 */
	private List<RemarkItem> remarkItems;
	
	/**
	 * Puts a tab before each id: [3, 8] gives "\t3\t8". A null or empty list gives "".
	 */
	String getSelectionListAsString()
	{
		String strOut = "";
		
		if(selList == null)
			return strOut;
		
		for(int i = 0; i < selList.size(); i++)
		{
			strOut += "\t" +  String.valueOf(selList.get(i));			
		}
		
		return strOut;
	}
	
	List<Long> getSelectionList()
	{
		return selList;
	}
	void setSelectionList(List<Long> selList)
	{
		this.selList=selList;
	}

	List<RemarkItem> getRemarkItems()
	{
		return remarkItems;
	}

	void setRemarkItems(List<RemarkItem> remarkItems)
	{
		this.remarkItems=remarkItems;
	}

	
	String getAllRemarkString()
	{
		String orderItemRemarkStr="";
		return orderItemRemarkStr;
		
	}
	String getLang()
	{
		return lang;
	}
	String getName()
	{
		return strName;
	}
	
	String getLatinName()
	{
		return strLatinName;
	}

	String getImageName()
	{
		return strImageName;
	}
	
	String getRemark()
	{
		return strRemark;
	}
	
	void setRemark(String strRemark)
	{
	 	this.strRemark = strRemark;
	}
	
	Long getID()
	{
		return nID;
	}
	
	Double getPrice()
	{
		return dPrice;
	}

	void setPrice(Double dPrice)
	{
		this.dPrice = dPrice;
	}
	
	Double getRemarkPrice()
	{
		return dRemarkPrice;
	}

	void setRemarkPrice(Double dRemarkPrice)
	{
		this.dRemarkPrice = dRemarkPrice;
	}
	
	Integer getStatus()
	{
		return nStatus;
	}
	
	Integer getDeleted()
	{
		return nDeleted;
	}
	
	Double getQuantity()
	{
		return dQuantity;
	}
	
	/**
	 * Adds to the current quantity, so a negative argument lowers it: 2 plus -1 gives 1.
	 */
	void increaseQuantity(Double dQuantity)
	{
		this.dQuantity = this.dQuantity + dQuantity;
	}
	
	void setQuantity(Double dQuantity)
	{
		this.dQuantity = dQuantity;
	}
	
	Boolean isSent()
	{
		return bSent;
	}

	public Double getVat()
	{
		return vat;
	}

	public void setVat(Double vat)
	{
		this.vat = vat;
	}

	/**
	 * A null alternate price reads as 0.0, so lines built by constructors that skip the alternates
	 * still return a number.
	 */
	public Double getdPrice1() {
		if(dPrice1==null)
		{
			return 0.0;
		}
		return dPrice1;
	}

	public void setdPrice1(Double dPrice1) {
		this.dPrice1 = dPrice1;
	}

	public Double getdPrice2() {
		if(dPrice2==null)
		{
			return 0.0;
		}
		return dPrice2;
	}

	public void setdPrice2(Double dPrice2) {
		this.dPrice2 = dPrice2;
	}

	public Double getdPrice3() {
		if(dPrice3==null)
		{
			return 0.0;
		}
		return dPrice3;
	}

	public void setdPrice3(Double dPrice3) {
		this.dPrice3 = dPrice3;
	}

	public Double getdPrice4() {
		if(dPrice4==null)
		{
			return 0.0;
		}
		return dPrice4;
	}

	public void setdPrice4(Double dPrice4) {
		this.dPrice4 = dPrice4;
	}

	public Double getdPrice5() {
		if(dPrice5==null)
		{
			return 0.0;
		}
		return dPrice5;
	}

	public void setdPrice5(Double dPrice5) {
		this.dPrice5 = dPrice5;
	}

	public String getUnit1() {
		return Unit1;
	}

	public void setUnit1(String unit1) {
		Unit1 = unit1;
	}

	public String getUnit2() {
		return Unit2;
	}

	public void setUnit2(String unit2) {
		Unit2 = unit2;
	}

	public String getUnit3() {
		return Unit3;
	}

	public void setUnit3(String unit3) {
		Unit3 = unit3;
	}

	public String getUnit4() {
		return Unit4;
	}

	public void setUnit4(String unit4) {
		Unit4 = unit4;
	}

	public String getUnit5() {
		return Unit5;
	}

	public void setUnit5(String unit5) {
		Unit5 = unit5;
	}

	public int getSelUnit() {
		return SelUnit;
	}

	public void setSelUnit(int selUnit) {
		SelUnit = selUnit;
	}


	/**
	 * Leaves the remark items null, so calculateTotal counts this line's stored remark price.
	 */
	public OrderItem(Long nID, String strName,String strLatinName, String strLang, String strImageName, Double vat, Double dPrice, Double dQuantity, String strRemark, Integer nStatus, Integer nDeleted, Boolean bSent, List<Long> selList)
	{
		this.nID = nID;
		this.strName = strName;
		this.lang=strLang;
		Log.i("strLatinName","strLatinName"+strLatinName);
		this.strLatinName=strLatinName;
		this.strImageName=strImageName;
		this.vat=vat;
		this.dPrice = dPrice;
		this.dQuantity = dQuantity;
		this.strRemark = strRemark;
		this.nStatus = nStatus;
		this.nDeleted = nDeleted;
		this.bSent = bSent;
		this.selList = selList;
		SelUnit=1;
	}

	/**
	 * Same as the first constructor, but it also keeps the given remark items.
	 */
	public OrderItem(Long nID, String strName,String strLatinName, String strLang, String strImageName, Double vat, Double dPrice, Double dQuantity, String strRemark, Integer nStatus, Integer nDeleted, Boolean bSent, List<Long> selList,List<RemarkItem> remarkItems)
	{
		this.remarkItems=remarkItems;
		this.nID = nID;
		this.strName = strName;
		this.lang=strLang;
		Log.i("strLatinName","strLatinName"+strLatinName);
		this.strLatinName=strLatinName;
		this.strImageName=strImageName;
		this.vat=vat;
		this.dPrice = dPrice;
		this.dQuantity = dQuantity;
		this.strRemark = strRemark;
		this.nStatus = nStatus;
		this.nDeleted = nDeleted;
		this.bSent = bSent;
		this.selList = selList;
		SelUnit=1;
	}

	/**
	 * The only constructor that fills the alternate prices and unit names; OrderAdapter.addItem
	 * builds its lines with it.
	 */
	public OrderItem(Long nID, String strName,String strLatinName, String strLang,
					 String strImageName, Double vat, Double dPrice,Double dPrice1,Double dPrice2,Double dPrice3,Double dPrice4,Double dPrice5,String Unit1,String Unit2,String Unit3,String Unit4,String Unit5,Double dQuantity,
					 String strRemark, Integer nStatus, Integer nDeleted, Boolean bSent, List<Long> selList,List<RemarkItem> remarkItems)
	{
		this.nID = nID;
		this.strName = strName;
	this.lang=strLang;
		this.strLatinName=strLatinName;
	this.strImageName=strImageName;
	this.vat=vat;
		this.dPrice = dPrice;
		this.dPrice1=dPrice1;
		this.dPrice2=dPrice2;
		this.dPrice3=dPrice3;
		this.dPrice4=dPrice4;
		this.dPrice5=dPrice5;
		this.Unit1=Unit1;
		this.Unit2=Unit2;
		this.Unit3=Unit3;
		this.Unit4=Unit4;
		this.Unit5=Unit5;
		this.dQuantity = dQuantity;
		this.strRemark = strRemark;
		this.nStatus = nStatus;
		this.nDeleted = nDeleted;
		this.bSent = bSent;
		this.selList = selList;
		this.remarkItems=remarkItems;
		SelUnit=1;
		this.remarkItems=remarkItems;
	}


	/**
	 * Sets vat to 0 and leaves the alternate prices and units null.
	 */
	public OrderItem(Long nID, String strName,String strLatinName, String strLang, String strImageName, Double dPrice, Double dQuantity, String strRemark, Integer nStatus, Integer nDeleted, Boolean bSent, List<Long> selList,List<RemarkItem> remarkItems)
	{
		this.vat = 0.0;
		this.nID = nID;
		this.strName = strName;

		Log.i("strLatinName","strLatinName"+strLatinName);
		this.strLatinName=strLatinName;
		this.lang=strLang;
		this.strImageName=strImageName;
		this.dPrice = dPrice;
		this.dQuantity = dQuantity;
		this.strRemark = strRemark;
		this.nStatus = nStatus;
		this.nDeleted = nDeleted;
		this.bSent = bSent;
		this.selList = selList;
		this.remarkItems=remarkItems;
		SelUnit=1;

	}

}
