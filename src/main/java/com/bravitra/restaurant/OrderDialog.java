/*
 * Edits one order line in a dialog: its quantity, price, free-text remark and its remark
 * selections of types 3, 4 and 5, which go with the bFldAdd, bFldWithout and bFldCook flags of
 * remarks in the remark XML file and are filtered through the material XML file. Each remark
 * button runs addRemark. It seeds the selections from the order line, lets fillRemarkList append
 * matching remarks to itemsList, and shows those of that type in a popup. OK parses the fields,
 * then deletes the line, updates it or, for a sent line, adds a new one, and refreshes the order
 * total. The one-argument constructor sets no layout and parses remarks for the naming and pricing
 * helpers.
 */
package com.bravitra.restaurant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class OrderDialog extends Dialog implements View.OnClickListener  {

	RemarkAdapter remarkAdapter ;
	/**
	 * Scratch name used while parsing. fillRemarkList sets it to each remark's NAME and may
	 * overwrite it with a material's name before building entries, so after a load it holds the
	 * last name written.
	 */
	public String strName ;
	/**
	 * Set to 0 by the one-argument constructor and to the order line's ID by addRemark.
	 * fillRemarkList compares it with ItemSpec material IDs and looks up its CategoryID to choose
	 * spec prices.
	 */
	private Long nSelMaterialID ;
	/**
	 * Seeded from the order line in addRemark and read by fillRemarkList for group cooking
	 * remarks. getSelectionList later clears and refills this same list object.
	 */
	private List<Long> selectionList;
	/**
	 * Seeded from the order line in addRemark. fillRemarkList matches remark IDs and material IDs
	 * against it to set each entry's selected state, and getRemarkItems clears and refills this
	 * same list object.
	 */
	private List<RemarkItem> selectionListItems;
	/**
	 * Only ever assigned false in this class, so the "selected or not sent" tests in
	 * fillRemarkList pass for every remark that reaches them, and selected only decides the
	 * entry's initial state.
	 */
	private boolean isSent;
	/**
	 * Remarks offered in the popups, across every type opened so far. fillRemarkList appends to it
	 * and never clears it, using ifExist to skip IDs or material IDs already present, and the
	 * selection getters read the selected flags from here.
	 */
	private List<RemarkItem> itemsList = new ArrayList<RemarkItem>();
	/**
	 * ItemSpec rows of the remark currently being parsed; replaced for each Remark element.
	 */
	private List<ItemSpec> itemsSpec = new ArrayList<ItemSpec>();
	/**
	 * Catalogue of parsed remarks: one entry per ItemSpec when a remark has specs, otherwise one
	 * entry, so the same remark ID can appear several times.
	 */
	private List<RemarkItem> allItemsList = new ArrayList<RemarkItem>();
	/**
	 * Holds the most recently shown remark popup.
	 */
	private AlertDialog myalertDialog = null;

	Button addition,cooked,without,freeButton,increaseButton,decreaseButton,okButton,cancelButton;
	OrderActivity orderActivity;
	EditText quantityEditText,priceEditText,remarkEditText;
	OrderItem orderItem;
	ListView lView;
	List<RemarkItem> listOrder;
	/**
	 * Index of this line in the order adapter; OK with quantity 0 deletes by it.
	 */
	int pos;

	List<MateriralGroup> listmatgrp = new ArrayList<MateriralGroup>();
	
	/**
	 * Loads remark.xml's remarks into allItemsList, so that getAllRemark and getAllRemarkPrice
	 * name and price a line's selections.
	 */
	public OrderDialog(OrderActivity context) {
		super(context);
		orderActivity=context;
		nSelMaterialID=0L;
		fillRemarkList(3);
	}

	 /**
	  * Fills the dialog fields from the order line. posi must be the line's index in the order
	  * adapter, and the quantity and price must be non-null because toString is called on them.
	  */
	 public OrderDialog(OrderActivity context,OrderItem orderItemPa,int posi,List<MateriralGroup> listmatgrp)
	    {

	    	super(context);
	    	orderActivity=context;
	    	orderItem=orderItemPa;
	    	pos=posi;
	    	this.listmatgrp=new ArrayList<MateriralGroup>(listmatgrp);
	    	setContentView(R.layout.activity_order_dialog);
	    	this.setTitle("Item Quantity and Type");

	    	addition=(Button)findViewById(R.id.addRemark);
	    	addition.setOnClickListener(this);
	    	cooked=(Button)findViewById(R.id.cookRemark);
	    	cooked.setOnClickListener(this);
	    	without=(Button)findViewById(R.id.nonRemark);
	    	without.setOnClickListener(this);
	    	freeButton=(Button)findViewById(R.id.freeDialogButton);
	    	freeButton.setOnClickListener(this);
	    	increaseButton=(Button)findViewById(R.id.increaseButton);
	    	increaseButton.setOnClickListener(this);
	    	decreaseButton=(Button)findViewById(R.id.decreaseButton);
	    	decreaseButton.setOnClickListener(this);
	    	okButton=(Button)findViewById(R.id.orderDialogOkButton);
	    	okButton.setOnClickListener(this);
	    	cancelButton=(Button)findViewById(R.id.orderDialogCancelButton);
	    	cancelButton.setOnClickListener(this);
	    	quantityEditText=(EditText)findViewById(R.id.quantityDialogEditText);
	    	quantityEditText.setText(orderItemPa.getQuantity().toString());
	    	priceEditText=(EditText)findViewById(R.id.priceDialogEditText);
	    	priceEditText.setText(orderItemPa.getPrice().toString());
	    	remarkEditText=(EditText)findViewById(R.id.remarkEditText);
	    	remarkEditText.setText(orderItemPa.getRemark());
	    	lView=(ListView) findViewById(R.id.remarkListView);
	    	listOrder=new ArrayList<RemarkItem>();
	    	
			// A sent line is not edited in place. The price row is hidden, the remark is locked,
			// OK becomes the add-return action, and the quantity box starts at the negated
			// quantity, so a sent quantity of 2.0 shows "-2.0".
			if(orderItemPa.isSent())
			{
				((LinearLayout)findViewById(R.id.priceDialogLayout)).setVisibility(View.GONE);
				remarkEditText.setEnabled(false);
				okButton.setText(orderActivity.getResources().getString(R.string.add_return));
				quantityEditText.setText(""+-orderItemPa.getQuantity());
			}
			else
				okButton.setText(orderActivity.getResources().getString(R.string.update));
			
			// With bChangePrice off the price row stays hidden even for unsent lines, but
			// priceEditText still holds the line's price, so OK can still parse it.
			if(!Settings.bChangePrice)
			{
				((LinearLayout)findViewById(R.id.priceDialogLayout)).setVisibility(View.GONE);
			}
	    }
	 
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the dialog window appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	
	}

	/**
	 * Adds a signed step to the quantity box. Text that does not parse counts as 0, so an empty
	 * box plus 1.0 shows "1.0" and "2.0" minus 1.0 shows "1.0". There is no lower bound, so
	 * repeated minus goes below zero.
	 */
	void addQuantity(Double quantity){
	 	String qtyString=quantityEditText.getText().toString();
	 	Double d=0.0;
	 	try{d=Double.parseDouble(qtyString);}catch (Exception e) { }
	 	quantityEditText.setText("" + (d+quantity));
	 	
	 }
	 

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
			case R.id.orderDialogOkButton:
				try {

					// Both fields are parsed before anything changes. If either is not a number,
					// the exception goes to the catch below, which shows a toast and leaves the
					// dialog open with the order unchanged.
					Double qnty=Double.parseDouble(quantityEditText.getText().toString());
					Double price=Double.parseDouble(priceEditText.getText().toString());
					if(orderItem.isSent())
					{
						// For a sent line a new line is added instead, copying the sent line's
						// fields, selection list and remark items with the entered price and
						// quantity; with the default "-2.0" the new line carries -2.0.
						orderActivity.getOrderAdapter().addItem(orderItem.getID(),orderItem.getName(), orderItem.getLatinName(), orderItem.getLang(), orderItem.getImageName(),orderItem.getVat(), price, orderItem.getdPrice1(),orderItem.getdPrice2(),
								orderItem.getdPrice3(), orderItem.getdPrice4(), orderItem.getdPrice5(), orderItem.getUnit1(), orderItem.getUnit2(), orderItem.getUnit3(), orderItem.getUnit4(),orderItem.getUnit5(), qnty, false,orderItem.getSelectionList(),orderItem.getRemarkItems());
					}
					else
					{
						// The Double is unboxed for this test, so "0" or "0.0" removes the line at
						// pos, while a negative quantity is kept as an ordinary update.
						if(qnty==0)
						{
							orderActivity.getOrderAdapter().deleteItem(pos);
							
						}
						else
						{
							// The selections are rebuilt from itemsList, which is only filled after
							// a remark button has opened fillRemarkList. If none was opened, the
							// line keeps its selections and remark price.
							orderItem.setRemark(remarkEditText.getText().toString());
							if(!itemsList.isEmpty()) {
								selectionList=getSelectionList();
								orderItem.setSelectionList(selectionList);
								orderItem.setRemarkItems(getRemarkItems());
								// The remark price is summed over every popup type opened so far,
								// because itemsList keeps remarks of all types.
								orderItem.setRemarkPrice(getSelectionPrice());
							}
							orderItem.setPrice(price);
							orderItem.setQuantity(qnty);


						}
						
					}
					// Runs after all three branches, so the list and the total reflect the add,
					// delete or update before the dialog closes.
					orderActivity.getOrderAdapter().notifyDataSetChanged();
					orderActivity.updateTotalPrice();

					dismiss();
				} catch (Exception ex) {
					Toast.makeText(v.getContext(),"Exception in \ufffd Dialog Click :"+ex.getMessage(),Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.orderDialogCancelButton:
				dismiss();
				break;
			case R.id.increaseButton:
				addQuantity(1.0);
				break;
			case R.id.decreaseButton:
				addQuantity(-1.0);
				break;
			case R.id.freeDialogButton:
				// Only fills the box; the order line gets the zero price when OK is pressed.
				priceEditText.setText("0.0");
				break;
			// Each remark button opens the popup for one type: 3 matches remarks flagged bFldAdd,
			// 5 those flagged bFldCook and 4 those flagged bFldWithout.
			case R.id.addRemark:
				addRemark(3);
				break;
			case R.id.cookRemark:
				addRemark(5);
				break;
			case R.id.nonRemark:
				addRemark(4);
				break;
		}
	}

	

	/**
	 * Walks allItemsList in its own order, not the order of list, and joins with commas the names
	 * of entries whose ID is in list. It adds ":price" when bRemarkWithPrice is on and the price
	 * is not 0. Example: list [7] with entry 7 "Cheese" at 1.5 gives "Cheese:1.5", or just
	 * "Cheese" with the setting off. A remark stored once per ItemSpec is named once per entry.
	 * Null or no match gives "".
	 */
	public String getAllRemark(List<Long> list){
		if(list==null)
			return "";
		String strBuilder = "";
		for(int i = 0;i<allItemsList.size();i++){			
			if(list.contains(allItemsList.get(i).getID())){
				String strPrice = "";
				if(Settings.bRemarkWithPrice && allItemsList.get(i).getPrice() != 0.0)
					strPrice = ":" + allItemsList.get(i).getPrice();					
				strBuilder+=allItemsList.get(i).getName()+strPrice+",";
			}
		}
		// Drops the trailing comma left by the loop.
		if(strBuilder.length()>0)
			return strBuilder.substring(0, strBuilder.length()-1);
		else return "";
	}
	
	/**
	 * Sums the price of every allItemsList entry whose ID is in list, so a remark with two
	 * ItemSpec entries counts both prices: entries 7 at 1.5 and 7 at 2.0 with list [7] give 3.5.
	 * Null gives 0.0. Quantities are not applied here, unlike getSelectionPrice.
	 */
	public Double getAllRemarkPrice(List<Long> list){
		Double totalPrice = 0.0;
		if(list==null)
			return totalPrice;
		for(int i = 0;i<allItemsList.size();i++){			
			if(list.contains(allItemsList.get(i).getID())){
				totalPrice += allItemsList.get(i).getPrice();
			}
		}
		return totalPrice;
	}
	
	/**
	 * Returns the selected entries of itemsList in itemsList order. The field's list is cleared
	 * and refilled, so the same object comes back on each call and any holder of an earlier result
	 * sees its contents change.
	 */
	List<RemarkItem> getRemarkItems() {
		if (selectionListItems == null) {
			selectionListItems = new ArrayList<RemarkItem>();
		}
		selectionListItems.clear();
		for (int i = 0; i < itemsList.size(); i++) {
			if (getItemSelected(i)) {
				selectionListItems.add(itemsList.get(i));
			}
		}
		return selectionListItems;
	}
	
	/**
	 * Builds the saved selection. A selected remark without a group contributes its remark ID, and
	 * one with a group contributes its material ID. Selected entries (ID 7, group 0) and (ID 9,
	 * group 4, material 12) give [7, 12]. Like getRemarkItems, it clears and refills the field's
	 * list.
	 */
	List<Long> getSelectionList() {
		if (selectionList == null) {
			selectionList = new ArrayList<Long>();}
		selectionList.clear();
		for (int i = 0; i < itemsList.size(); i++) {
			if (getItemSelected(i)&&(itemsList.get(i).getGroupID()==0))
				selectionList.add(getItemId(i));
			if(getItemSelected(i)&&(itemsList.get(i).getGroupID()!=0))
				selectionList.add(itemsList.get(i).getMatID());
				
		}
		return selectionList;
	}

	/**
	 * Returns the field itself, so callers see and change the same list the dialog uses.
	 */
	public List<RemarkItem> getAllItem() {
		return itemsList;
	}

	public long getItemId(int position) {
		return itemsList.get(position).getID();
	}

	
	/**
	 * Type 3 entries add price times quantity only when selected; type 5 entries add their price
	 * with no selected check; type 4 entries add nothing. A selected type 3 at 0.5 with quantity 2
	 * plus a type 5 at 1.0 gives 2.0.
	 */
	Double getSelectionPrice() {
		Double totalPrice=0D;
		for (int i = 0; i < itemsList.size(); i++) 
		{
			if(itemsList.get(i).getType()==3)
			{
				if (getItemSelected(i))
				{
					totalPrice = totalPrice + (getItemPrice(i)*getItemQty(i));
				}
			}
			else if(itemsList.get(i).getType()==5)
			{
				totalPrice = totalPrice +getItemPrice(i);
			}
		}
		return totalPrice;
	}

	public Double getItemPrice(int position) {
		return itemsList.get(position).getPrice();
	}

	public Double getItemQty(int position) {
		return itemsList.get(position).getQty();
	}
	
	Boolean getItemSelected(int position) {
		return itemsList.get(position).getSelected();
	}

	/**
	 * Parses every Remark element of the remark file and appends to allItemsList and itemsList the
	 * remarks that apply to type nType and the current order line. Each remark takes one of three
	 * paths: plain remarks (no group and no material, cooking only), material remarks, or group
	 * remarks expanded over the group's materials. Any exception, including a missing NAME or ID
	 * element, ends the whole load at the failing remark with a toast, and entries added before it
	 * stay.
	 */
	private void fillRemarkList(int nType)
	{
		try
		{
			itemsSpec = new ArrayList<ItemSpec>();
			Long nItemID = 0L;
			Long nGrpID = 0L;
			Long nMatID = 0L;
			Long nPOSGrpID = 0L;
			DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = null;
			// The try-with-resources block closes the reader even when parsing fails; the parse
			// exception still reaches the outer catch.
			try (FileReader fileReader = new FileReader(PasswordActivity.remarkPath)) {
				doc = docBuilder.parse(new InputSource(fileReader));
			}
			doc.getDocumentElement().normalize();
			// getElementsByTagName searches all descendants in document order, so lookups on a
			// Remark element can also match tags nested in its Item elements, and item(0) is the
			// first match in document order.
			NodeList itemsNodes = doc.getElementsByTagName("Remark");
			String sname = ""; 
			for (int itemCount = 0; itemCount < itemsNodes.getLength(); itemCount++) 
			{
				itemsSpec = new ArrayList<ItemSpec>();
				Element element = (Element) itemsNodes.item(itemCount);
				NodeList textList = element.getElementsByTagName("NAME").item(0).getChildNodes();
				// NAME is required: if it is missing, its lookup is null and the whole load ends.
				strName = textList.item(0).getNodeValue();	
				NodeList itemSpecNodeList = element.getElementsByTagName("Item");
				for(int itemSpecCount=0;itemSpecCount<itemSpecNodeList.getLength();itemSpecCount++){
					Element itemSpecElement = (Element)itemSpecNodeList.item(itemSpecCount);
					// Defaults for a missing or empty tag: group -1, ID "", material 0, and
					// quantity, price and unit 0. A value that is present but not a number throws
					// and ends the load.
					Long nItemSpecGrpID = -1L;
					String nItemSpecID = "";
					Long nItemSpecMatID = 0L;
					Double nItemSpecQty = 0D;
					Double dItemSpecPrice = 0D;
					int nItemSpecUnit = 0;
					NodeList childNodeList = itemSpecElement.getElementsByTagName("GrpID");
					if(childNodeList.getLength() > 0)
					{
						Element x = (Element) childNodeList.item(0);
						NodeList childNodes = x.getChildNodes();
						if (childNodes.getLength() > 0)
							nItemSpecGrpID = Long.parseLong(childNodes.item(0).getNodeValue());						
					}
					childNodeList = itemSpecElement.getElementsByTagName("ID");
					if (childNodeList.getLength() > 0) {
						Element x = (Element) childNodeList.item(0);
						NodeList childNodes = x.getChildNodes();
						if (childNodes.getLength() > 0)
							nItemSpecID = childNodes.item(0).getNodeValue();
					}
					childNodeList = itemSpecElement.getElementsByTagName("MatID");
					if (childNodeList.getLength() > 0) {
						Element x = (Element) childNodeList.item(0);
						NodeList childNodes = x.getChildNodes();
						if (childNodes.getLength() > 0)
							nItemSpecMatID = Long.parseLong(childNodes.item(0).getNodeValue());
					}
					childNodeList = itemSpecElement.getElementsByTagName("Qty");
					if (childNodeList.getLength() > 0) {
						Element x = (Element) childNodeList.item(0);
						NodeList childNodes = x.getChildNodes();
						if (childNodes.getLength() > 0)
							nItemSpecQty = Double.parseDouble(childNodes.item(0).getNodeValue());
					}
					childNodeList = itemSpecElement.getElementsByTagName("Price");
					if (childNodeList.getLength() > 0) {
						Element x = (Element) childNodeList.item(0);
						NodeList childNodes = x.getChildNodes();
						if (childNodes.getLength() > 0)
							dItemSpecPrice = Double.parseDouble(childNodes.item(0).getNodeValue());
					}
					childNodeList = itemSpecElement.getElementsByTagName("Unit");
					if (childNodeList.getLength() > 0) {
						Element x = (Element) childNodeList.item(0);
						NodeList childNodes = x.getChildNodes();
						if (childNodes.getLength() > 0)
							nItemSpecUnit = Integer.parseInt(childNodes.item(0).getNodeValue());
					}
					ItemSpec itemSpec = new ItemSpec(nItemSpecID, nItemSpecGrpID, nItemSpecMatID, nItemSpecQty, dItemSpecPrice, nItemSpecUnit);
					itemsSpec.add(itemSpec);
				}
				NodeList childNodeList = element.getElementsByTagName("INAME");
				if (childNodeList.getLength() > 0) {
					Element x = (Element) childNodeList.item(0);
					NodeList childNodes = x.getChildNodes();
					if (childNodes.getLength() > 0)
						sname = childNodes.item(0).getNodeValue();
				} 
				// A Remark with no ID element throws here; one whose ID text is empty or not a
				// number gets ID 0.
				NodeList textIDList = element.getElementsByTagName("ID").item(0).getChildNodes();
				try{
					nItemID = Long.parseLong(textIDList.item(0).getNodeValue());
				}
				catch (Exception e) {
					nItemID = 0L;
				}
				// Unlike the Item fields, bad PRICE, Qty, MaterialID and flag values are swallowed
				// and leave the default of 0.
				Double dItemPrice = 0D;
				childNodeList = element.getElementsByTagName("PRICE");
				if (childNodeList.getLength() > 0) {
					Element xx = (Element) childNodeList.item(0);
					NodeList textItemPriceList = xx.getChildNodes();
					try{
						if (textItemPriceList.getLength() > 0)
							dItemPrice = Double.parseDouble(textItemPriceList.item(0).getNodeValue());
					}
					catch (Exception e) {
					}
				}	
				childNodeList = element.getElementsByTagName("Qty");
				Double dItemQty = 0D;
				if (childNodeList.getLength() > 0) {
					Element x2 = (Element) childNodeList.item(0);
					NodeList textList2 = x2.getChildNodes();
					try{
						if(textList2.getLength() > 0)
							dItemQty = Double.parseDouble(textList2.item(0).getNodeValue());
					}
					catch (Exception e) {
					}
				}				
				nMatID = 0L;
				childNodeList = element.getElementsByTagName("MaterialID");
				if (childNodeList.getLength() > 0) {
					Element x9 = (Element) childNodeList.item(0);
					NodeList textMaterialIDList = x9.getChildNodes();
					try{
						if(textMaterialIDList.getLength() > 0)
							nMatID = Long.parseLong(textMaterialIDList.item(0).getNodeValue());
					}
					catch (Exception e) {
					}
				}
				
				// A flag enables the remark for its type only when its value is -1, as the tests
				// below show; any other value or a missing tag leaves it off.
				int addFlag=0;
				childNodeList=element.getElementsByTagName("bFldAdd");
				if(childNodeList.getLength() > 0){
					Element x5 = (Element) childNodeList.item(0);
					NodeList t5 = x5.getChildNodes();
					try{
						if(t5.getLength() > 0)
							addFlag = Integer.parseInt(t5.item(0).getNodeValue());
					}
					catch (Exception e) {
					}
				}
				int removeFlag=0;
				childNodeList=element.getElementsByTagName("bFldWithout");
				if(childNodeList.getLength() > 0){
					Element x4 = (Element) childNodeList.item(0);
					NodeList t4 = x4.getChildNodes();
					try{
						if(t4.getLength() > 0)
							removeFlag = Integer.parseInt(t4.item(0).getNodeValue());
					}
					catch (Exception e) {
					}
				}
				int cookingFlag=0;
				childNodeList=element.getElementsByTagName("bFldCook");
				if(childNodeList.getLength() > 0){
					Element x6 = (Element) childNodeList.item(0);
					NodeList t6 = x6.getChildNodes();
					try{
						if(t6.getLength() > 0)
							cookingFlag = Integer.parseInt(t6.item(0).getNodeValue());
					}
					catch (Exception e) {
					}
				}
				
				// GroupID and POSGrpID default to 0, and an empty element is caught and also
				// leaves 0.
				nGrpID=0L;
				childNodeList=element.getElementsByTagName("GroupID");
				if(childNodeList.getLength() > 0){
					Element x10 = (Element) childNodeList.item(0);
					NodeList textGroupIDList = x10.getChildNodes();
					try{
						nGrpID = Long.parseLong(textGroupIDList.item(0).getNodeValue());
					}
					catch (Exception e) {
					}
				}
				
				nPOSGrpID = 0L;
				childNodeList=element.getElementsByTagName("POSGrpID");
				if(childNodeList.getLength() > 0){
					Element x10 = (Element) childNodeList.item(0);
					NodeList textPOSGrpIDList = x10.getChildNodes();
					try{
						nPOSGrpID = Long.parseLong(textPOSGrpIDList.item(0).getNodeValue());						
					}
					catch (Exception e) {
					}
				}
				
				// allItemsList is keyed by remark ID, so the first Remark with a given ID wins,
				// and a remark with n Item specs adds n entries that differ only in spec price,
				// quantity and ItemSpec.
				if(!ifExist(nItemID,allItemsList,0)){
					if(itemsSpec.size()==0)
						allItemsList.add(new RemarkItem(nMatID, nGrpID, nPOSGrpID, nItemID, strName, sname, dItemPrice, false, nType, dItemQty, null));
					else
					{
						for(int i = 0;i<itemsSpec.size();i++)
						{
							allItemsList.add(new RemarkItem(nMatID,nGrpID, nPOSGrpID, nItemID, strName, sname, itemsSpec.get(i).getPrice(), false, nType, itemsSpec.get(i).getQty(), itemsSpec.get(i)));
						}
					}
				}
				// When MaterialID names a material in the material file, the entry name becomes
				// that material's name. getMatName returns "" when nothing matches, which keeps
				// NAME.
				String sTempName = "";
				sTempName = getMatName(nMatID);
				if (sTempName.equals("") == false)
					strName = sTempName;

                // grpID is the CategoryID of the material whose ID equals nSelMaterialID, or -1
                // when none matches. A remark with POSGrpID 0 passes the POS filter for any line;
                // otherwise its POSGrpID must equal grpID. The material file is read again for
                // every Remark element.
                Long grpID = getGrpIdFrmMat(nSelMaterialID);
                // Plain cooking remark: no group, no material, type 5 and bFldCook -1. It starts
                // selected when the line's remark items already hold this remark ID.
                if((nGrpID == 0 && nMatID == 0 && nType == 5 && cookingFlag == -1))
                {
                    Boolean selected = false;
                    if(selectionListItems!=null)
                    {
                        for (int i = 0; i < selectionListItems.size();i++){
                            if(nItemID.equals(selectionListItems.get(i).getID())){
                                selected = true;
                            }
                        }
                    }
                    if(selected==true||!isSent)
                    {
                        if(!ifExist(nItemID,itemsList,0)&&(nPOSGrpID==0||nPOSGrpID.equals(grpID)) )
                            itemsList.add(new RemarkItem(nMatID,nGrpID,nPOSGrpID, nItemID, strName, sname, dItemPrice, selected, nType, dItemQty, null));
                    }
                }

                // Material remark: shown only when the flag for nType is -1, and selected when any
                // of the line's remark items has this material ID.
                if(nGrpID == 0 && nMatID !=0){ //Material Remark
                
                	if(
                		(nType == 3 && addFlag == -1) || 
                		(nType == 4 && removeFlag == -1) || 
                		(nType == 5 && cookingFlag == -1)
                	 )
                	{
                		Boolean selected = false;
                		if(selectionListItems!=null)
                		{
                			for (int i = 0; i < selectionListItems.size();i++){
                				if(nMatID.equals(selectionListItems.get(i).getMatID())){
                					selected = true;
                				}
                			}
                		}				
                		if(selected==true||!isSent)
                		{
                			if(!ifExist(nItemID,itemsList,0))
                			{
                				// Specs are tried in order. A group-only spec (group set, material
                				// 0) applies when its group equals the selected material's
                				// CategoryID; a spec with both set applies when its material is
                				// nSelMaterialID. Each matching spec adds its own entry with the
                				// spec price and quantity. For example, selected material 12 in
                				// category 4 and a spec (group 4, material 0, price 0.5) give an
                				// entry at 0.5.
                				Double dTempPrice = -1D;                				
                				if(itemsSpec.size()>0)
                				{
                					for(int i = 0;i<itemsSpec.size();i++)
                					{
                						if(itemsSpec.get(i).getGrpID()!= 0 && itemsSpec.get(i).getMatID()==0)
                						{
                							if(getGrpIdFrmMat(nSelMaterialID)==itemsSpec.get(i).getGrpID()) //matched Group
                							{
                								if(selected==true||!isSent)
                                				{
	                								dTempPrice = itemsSpec.get(i).getPrice();
	                								Double dSpecQty = itemsSpec.get(i).getQty();
	                								itemsList.add(new RemarkItem(nMatID, nGrpID, nPOSGrpID, nItemID, strName, sname, dTempPrice, selected, nType, dSpecQty, null));
                                				}
                							}
                							else
                							{
	                							dTempPrice = -1D;	                							
                							}
                						}                						
                						else if(itemsSpec.get(i).getGrpID()!=0 && itemsSpec.get(i).getMatID()!=0)
                						{
                							if(itemsSpec.get(i).getMatID() == nSelMaterialID) // matched Material
                							{
                								dTempPrice = itemsSpec.get(i).getPrice();
                								Double dSpecQty = itemsSpec.get(i).getQty();
                								itemsList.add(new RemarkItem(nMatID, nGrpID, nPOSGrpID, nItemID, strName, sname, dTempPrice, selected, nType, dSpecQty, itemsSpec.get(i)));
                        					}
	                						else
	                						{
	                							dTempPrice = -1D;
	                						}
                						}
                						else
                						{
                							dTempPrice = -1D;
                						}
                					}
                				}
                				// The fallback entry at the remark's own PRICE and Qty is added
                				// only when no spec added an entry for this ID and the POS filter
                				// passes; a lone spec for group 3 in the example above leads here.
                				if(!ifExist(nItemID,itemsList,0))
                				{
	                				if((nPOSGrpID==0||nPOSGrpID.equals(grpID)) && dTempPrice == -1D)
	                					itemsList.add(new RemarkItem(nMatID,nGrpID,nPOSGrpID, nItemID, strName, sname, dItemPrice, selected, nType, dItemQty, null));
	                			}
                			}
                		}
                	}
                }
                
                // Group remark: expanded into entries for the materials whose GroupID equals
                // nGrpID, each carrying that material's ID and name. Entries are deduplicated by
                // material ID (ifExist mode 1), not by remark ID.
                if (nGrpID !=0 && nMatID == 0) {
                    
                	List<Materail> materail = getMatGroup(nGrpID);
                	for (int i = 0; i < materail.size(); i++) {
                    	String sTempMaterialName = "";
                    	sTempMaterialName = getMatName(materail.get(i).getId());
                    	if (sTempMaterialName.equals("") == false)
                    		strName = sTempMaterialName;
                    	
                    	// Cooking path for group remarks. selected is read from the line's list of
                    	// saved IDs, and each material gets either one entry at the remark's price
                    	// (no specs) or one entry per spec whose material is that material.
                    	if(nType==5&&cookingFlag==-1){
                			Boolean selected = false;
                			if(selectionList!=null)
                				selected = selectionList.contains(nItemID);
                			if(selected==true||!isSent)
                			{
                				if(!ifExist(nItemID,itemsList,1))
                				{
	                				if(itemsSpec.size()==0)
	                					itemsList.add(new RemarkItem(materail.get(i).getId(), nGrpID, nPOSGrpID, nItemID, strName, sname, dItemPrice, selected, nType, dItemQty, null));
	        						else
	        						{
	        							for(int m=0;m<itemsSpec.size();m++)
		        						{
	        								if(materail.get(i).getId().equals(itemsSpec.get(m).getMatID()))
	        								{
	        									itemsList.add(new RemarkItem(materail.get(i).getId(), nGrpID, nPOSGrpID, nItemID, strName, sname, itemsSpec.get(m).getPrice(), selected, nType, itemsSpec.get(m).getQty(), itemsSpec.get(m)));
	        								}
		        						}
	        						}
                				}
                			}
                		}
                	
                	// Flagged path, which also runs for type 5 after the cooking path; the
                	// material-ID check below skips materials that path already added.
                	if(
                		(nType == 3 && addFlag == -1) || 
                		(nType == 4 && removeFlag == -1) || 
                		(nType == 5 && cookingFlag == -1)
                	 )
                	{
	                    	Boolean selected = false;
	                    	if(selectionListItems!=null)
	                    	{
		                   		for (int m = 0; m < selectionListItems.size();m++){
		    							if(materail.get(i).getId().equals(selectionListItems.get(m).getMatID())){
		    								selected = true;
		    							}
	                        	}
	                    	}
                    		if(selected==true||!isSent)
                    		{
                    			if(!ifExist(materail.get(i).getId(),itemsList,1))
                    			{
                			
                    				Double dTempPrice = -1D;
                    				if(itemsSpec.size()>0)
                    				{
                    					for(int m=0;m<itemsSpec.size();m++)
                    					{
                    						if(itemsSpec.get(m).getGrpID()!= 0 && itemsSpec.get(m).getMatID()==0)
                    						{
												// A group-only spec matching the selected material's
												// CategoryID adds every group material not yet
												// present, not only material i, each at the spec
												// price and with its own selected state.
												if(getGrpIdFrmMat(nSelMaterialID)==itemsSpec.get(m).getGrpID())
												{
													dTempPrice = -1D;
		                    						for(int k=0; k<materail.size(); k++)
						                        	{
		    	                                		sTempMaterialName = "";
		    	                                		sTempMaterialName = getMatName(materail.get(k).getId());
		    	                                		if (sTempMaterialName.equals("") == false)
		    	                                			strName = sTempMaterialName;

		    											selected = false;
														if(selectionListItems!=null)
														{
				                                    		for (int p = 0; p < selectionListItems.size();p++)
				                                    		{
																if(materail.get(k).getId().equals(selectionListItems.get(p).getMatID())){
																	selected = true;
																}
				                                    		}
														}

        		                                		if((selected==true||!isSent) && !ifExist(materail.get(k).getId(),itemsList,1))
        		                                		{
	        						                     	dTempPrice = itemsSpec.get(m).getPrice();
	        						                     	Double dSpecQty = itemsSpec.get(m).getQty();
	        											itemsList.add(new RemarkItem(materail.get(k).getId(), nGrpID, nPOSGrpID, nItemID, strName, sname, dTempPrice, selected, nType, dSpecQty, null));
        		                                		}
						                        	}
												}
												else
												{
													dTempPrice = -1D;
												}												
												
                    						}
                    						else if(itemsSpec.get(m).getGrpID()!=0 && itemsSpec.get(m).getMatID()!=0)
                    						{
                    							if(itemsSpec.get(m).getMatID() == nSelMaterialID) // matched Material
                    							{
                    								dTempPrice = itemsSpec.get(m).getPrice();
                    								Double dSpecQty = itemsSpec.get(m).getQty();
                    								itemsList.add(new RemarkItem(materail.get(i).getId(), nGrpID, nPOSGrpID, nItemID, strName, sname, dTempPrice, selected, nType, dSpecQty, null));
                            					}
    	                						else
    	                						{
    	                							dTempPrice = -1D;
    	                						}
                    						}
                    						else
                    						{
                    							dTempPrice = -1D;
                    						}
                    					}
                    				}
		                    		// Fallback as for material remarks: material i gets the
		                    		// remark's own price when no spec added it and the POS filter
		                    		// passes.
		                    		if(!ifExist(materail.get(i).getId(),itemsList,1))
		                    		{
			                    		if((nPOSGrpID==0||nPOSGrpID.equals(grpID)) && dTempPrice == -1D)
			                    			itemsList.add(new RemarkItem(materail.get(i).getId(), nGrpID, nPOSGrpID, nItemID, strName, sname, dItemPrice, selected, nType, dItemQty, null));
		                    		}
                    			}
                    		}
                	}
            	}
            }
			}
		} catch (Exception e) {
			Toast.makeText(orderActivity, "Exception in " + " XML :" + PasswordActivity.remarkPath + e.getMessage(),Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Mode 0 compares remark IDs and any other mode compares material IDs. This keeps one entry
	 * per remark or per material in itemsList and one per remark ID in allItemsList.
	 */
	public boolean ifExist(Long id, List<RemarkItem> items, int nRemarkType){
		for(int i = 0;i<items.size();i++){
			if(nRemarkType == 0)
			{
				if(items.get(i).getID().equals(id))
					return true;
			}
			else {
				if(items.get(i).getMatID().equals(id))
					return true;
			}
		}
		return false;
	}

	/**
	 * Re-reads and parses the material file on every call and returns the NAME of the first
	 * Material whose ID equals nMatID, or "" when none does. Parser and I/O errors go to the
	 * caller, and so does the error from a Material lacking a NAME or ID element.
	 */
	private String getMatName (Long nMatID) throws ParserConfigurationException, SAXException, IOException
	{
		String materialName="";

	      
		        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		                        
		        
		        Document doc;
		        try (FileReader fileReader = new FileReader(PasswordActivity.materialPath)) {
		        	doc = dBuilder.parse(new InputSource(fileReader));
		        }

		   doc.getDocumentElement().normalize();
	        NodeList items = doc.getElementsByTagName("Material");
		   int matID=0;
		   for(int i=0;i<items.getLength();i++)
		   {
			   Element n =(Element) items.item(i);
			   
			   
				NodeList textList = n.getElementsByTagName("NAME").item(0).getChildNodes();
				try{
					materialName=textList.item(0).getNodeValue();
				}
				catch (Exception e) {
				}	
				NodeList textList2 = n.getElementsByTagName("ID").item(0).getChildNodes();
				try{
					matID=Integer.parseInt(textList2.item(0).getNodeValue());
				}
				catch (Exception e) {
				}
				if(matID==nMatID)
					return materialName;
		   }
		   return "";
	}
	
	/**
	 * Returns every Material whose GroupID equals nGrpID, each with its group, ID and NAME set.
	 * Only parser and I/O exceptions are caught; they are printed and an empty list is returned. A
	 * Material without a parseable GroupID throws out to fillRemarkList.
	 */
	private List<Materail> getMatGroup(Long nGrpID)
	{

		List<Materail> materail = new ArrayList<Materail>();
	    try {
	        
	        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	        DocumentBuilder dBuilder;
	 
	        dBuilder = dbFactory.newDocumentBuilder();

	        
	        Document doc;
	        try (FileReader fileReader = new FileReader(PasswordActivity.materialPath)) {
	        	doc = dBuilder.parse(new InputSource(fileReader));
	        }

		   doc.getDocumentElement().normalize();
	        NodeList items = doc.getElementsByTagName("Material");
		   for(int i=0;i<items.getLength();i++)
		   {
			   Element n =(Element) items.item(i);
			   
				NodeList textList = n.getElementsByTagName("GroupID").item(0).getChildNodes();
				long nItemID = Integer.parseInt(textList.item(0).getNodeValue());
				if(nGrpID == nItemID)
				{

					Materail m = new Materail();
					m.setGroupID(Long.parseLong(textList.item(0).getNodeValue()));
		        	int materialID = 0;

	    			NodeList textList2 = n.getElementsByTagName("ID").item(0).getChildNodes();
	    			try{
	    				materialID = Integer.parseInt(textList2.item(0).getNodeValue());
	    				m.setId(Long.parseLong(""+materialID));
	    			}
	    			catch (Exception e) {
	    			}
	    		    String materialName="";
	    			try
	    			{
	    				NodeList textList3 = n.getElementsByTagName("NAME").item(0).getChildNodes();
		    			if(textList3.getLength()>0)
		    			{
		    				materialName=textList3.item(0).getNodeValue();                      
		
		    				m.setName(materialName);
		    			}
	    			}
	    			catch(Exception ex)
	    			{
	    				
	    			}
				
					
					materail.add(m);

				}
				
		   }
		  
	    } catch (ParserConfigurationException e) {
	        e.printStackTrace();
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } catch (SAXException e) {
	        e.printStackTrace();
	    }
	    

		return materail;

	}
	
	/**
	 * Re-reads the material file and returns the CategoryID of the first Material whose ID equals
	 * nMatID, or -1 when none matches. fillRemarkList uses the result both as the POS filter and
	 * to match group-only ItemSpec rows. A Material lacking a CategoryID or ID element throws.
	 */
	private Long getGrpIdFrmMat (Long nMatID) throws ParserConfigurationException, SAXException, IOException
	{
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();


		Document doc;
		try (FileReader fileReader = new FileReader(PasswordActivity.materialPath)) {
			doc = dBuilder.parse(new InputSource(fileReader));
		}

		doc.getDocumentElement().normalize();
		NodeList items = doc.getElementsByTagName("Material");
		int nItemID= 0;
		int nGrpID= 0;
		for(int i=0;i<items.getLength();i++)
		{
			Element n =(Element) items.item(i);


			NodeList textList = n.getElementsByTagName("CategoryID").item(0).getChildNodes();
			try
			{
				nGrpID= Integer.parseInt(textList.item(0).getNodeValue());
			}
			catch (Exception e) {
			}

			NodeList textList2 = n.getElementsByTagName("ID").item(0).getChildNodes();
			try
			{
				nItemID = Integer.parseInt(textList2.item(0).getNodeValue());
			}
			catch (Exception e) {
			}

			if(nItemID == nMatID)

				return (long) nGrpID;
		}

		return -1L;
	}
	
	/**
	 * Prepares and shows the remark popup for one type. Selections are seeded from the order line
	 * before fillRemarkList runs, because the parse reads them to set each entry's selected state.
	 * The popup's OK only copies the remark text; the chosen selections reach the order line when
	 * the main dialog's OK runs the selection getters.
	 */
	private void addRemark(int nRemarkType) 
    {  
		
		remarkAdapter.type = nRemarkType;
		AlertDialog.Builder restoreDialog = new AlertDialog.Builder(orderActivity);  
    	restoreDialog.setTitle(R.string.order_remark);  
    	restoreDialog.setIcon(R.drawable.ic_launcher);    
    	ListView lv = new ListView(orderActivity);
		LinearLayout l = new LinearLayout(orderActivity);   
		l.setOrientation(LinearLayout.VERTICAL);
		EditText textAmount = new EditText(orderActivity);
		isSent = false;

		// The order line's ID serves as the selected material ID for spec matching and the
		// CategoryID lookup.
		this.nSelMaterialID=orderItem.getID();
		this.isSent = false;
		this.selectionList = orderItem.getSelectionList();
		this.selectionListItems = orderItem.getRemarkItems();
		
		fillRemarkList(nRemarkType);
		
		// itemsList holds every type opened so far, so the popup list is narrowed to entries of
		// this type, while the adapter also receives the full itemsList.
		listOrder=new ArrayList<RemarkItem>();
		for(int i=0;i<itemsList.size();i++)
		{
			if(itemsList.get(i).getType()==nRemarkType)
			{    
				listOrder.add(itemsList.get(i));
			}
		}
		
		remarkAdapter=new RemarkAdapter(orderActivity,orderItem.getID(),listOrder,itemsList,orderItem.getSelectionList(), false, 0, nRemarkType);
		lv.setAdapter(remarkAdapter);
		
		l.addView(lv);
		
		restoreDialog.setView(l); 		
		restoreDialog.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener()
        {  
            // remarkEditText is the main dialog's field, so this stores the text already typed
            // there on the order line.
            public void onClick(DialogInterface dialog, int whichButton)
            { 
            	orderItem.setRemark(remarkEditText.getText().toString());
            } 
        }); 		
		myalertDialog = restoreDialog.create(); //alert dialog
		myalertDialog.show();
    }
}
