/*
 * Backs the order screen's list with OrderItem lines. getView binds each line's image, a name
 * chosen by its language plus a remark suffix, its quantity and price, and two buttons that open
 * OrderDialog or UnitDialog for that position. Sent lines are tinted with a color that
 * getColorFromState reads from the state XML file on every bind, and unsent lines stay white. The
 * add, merge and last-line methods edit the same list that getList returns, and they only merge
 * into or change unsent lines. calculateTotal and calculateVAT walk that list and add only lines
 * whose deleted flag is 0.
 */
package com.bravitra.restaurant;

import android.graphics.Color;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class OrderAdapter extends BaseAdapter
{
	private OrderActivity orderActivity;
	private List<OrderItem> itemsList;
	/**
	 * Reassigned by getView, addItem and addList, which use it only to turn a selection list into
	 * remark text or a remark price, so it holds whichever dialog was created last.
	 */
	public OrderDialog orderDialog;
    private RemarkAdapter allRemarkAdapter;

    /**
     * Handed to every OrderDialog opened from a quantity button; the field is read at click time,
     * so a later setlistofgroup reaches rows that are already drawn.
     */
    public List<MateriralGroup> listmateriralGroup = new ArrayList<MateriralGroup>();

    /**
     * Keeps the caller's list object itself, so lines added here show up in the caller's list and
     * the reverse.
     */
    public OrderAdapter(OrderActivity context, List<OrderItem> itemsList)
    {
        orderActivity = context;

        this.itemsList = itemsList;
        List<RemarkItem> allRemarkList;
        allRemarkList = new ArrayList<RemarkItem>();
        allRemarkAdapter = new RemarkAdapter(context, 0L, allRemarkList, null, false);


	}
	/**
	 * Copies the argument into a new ArrayList, so later changes to the argument do not reach the
	 * dialogs.
	 */
	public void setlistofgroup( List<MateriralGroup> listmateriralgroup1)
    {
    	listmateriralGroup = new ArrayList<MateriralGroup>(listmateriralgroup1);
    }
	/**
	 * Returns the adapter's own list, not a copy.
	 */
	public List<MateriralGroup> getlistofgroup()
	{
		return listmateriralGroup;
	}

	@Override
	public int getCount() 
	{
		return itemsList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return itemsList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The id is the product id of the line, so a sent line and an unsent line of the same
		// product report the same id.
		return itemsList.get(position).getID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		OrderItem item = itemsList.get(position);


		// A recycled row is reused as is. Every view below is set again on each call, including
		// the background in both branches, so no state from the previous line is left behind.
		if(convertView == null)
		{
			LayoutInflater layoutInflater = LayoutInflater.from(new ContextThemeWrapper(orderActivity.getApplicationContext(), R.style.AppTheme));
			convertView = layoutInflater.inflate(R.layout.list_order_layout, null);
		}
		
		ImageView imageView = (ImageView)convertView.findViewById(R.id.listImgage);
		imageView.setImageURI(Uri.parse(PasswordActivity.imagesPath + File.separator + item.getImageName()));
		
		String strRemark = item.getRemark();
		orderDialog = new OrderDialog(orderActivity);
		// Turns the line's selection list into text through OrderDialog.
		String strSelection = orderDialog.getAllRemark(item.getSelectionList());
		String strRemarkText;
		
		// The remark comes before the selection: remark "no salt" with selection "extra cheese"
		// gives " (no salt,extra cheese)". Only one of them gives " (x)", and neither gives an
		// empty suffix.
		if(strSelection.isEmpty() == false && strRemark.isEmpty() == false)
			strRemarkText = " (" + strRemark + "," + strSelection + ")";
		else
			strRemarkText = "";
		
		if(strSelection.isEmpty() == false && strRemark.isEmpty())
			strRemarkText = " (" + strSelection + ")";
		
		if(strSelection.isEmpty() && strRemark.isEmpty() == false)
			strRemarkText = " (" + strRemark + ")";
		
		TextView nameTextView = (TextView)convertView.findViewById(R.id.orderItemName);

		String strLang = item.getLang();
		String strNameLatin = item.getLatinName();
		String strEnglishName = item.getLatinName();
		String strTurkishName = item.getLatinName();

		// A latin name without '&' leaves both language names equal to the whole latin name. An
		// empty latin name makes both fall back to the plain name.
		if (!strNameLatin.equals(""))
		{
			// latin name may hold two names separated by '&'
			if(strNameLatin.contains("&")) {
                // "A&B" shows A for Turkish and B for English; an empty part leaves that
                // language on the whole latin name.
                String[] list = strNameLatin.split("&", -1);
                // The -1 limit keeps a trailing empty part, so "A&" yields two entries and list[1]
                // exists; without the limit the array would have only one entry.
                if (!list[1].equals(""))
                    strEnglishName = list[1];
                if (!list[0].equals(""))
                    strTurkishName = list[0];
            }

		}else {
			strEnglishName = item.getName();
			strTurkishName = item.getName();
		}
        // Any other language shows the name with its remark suffix. Latin names are shown
        // without the remark suffix.
        nameTextView.setText(item.getName() + strRemarkText);
        // Language codes match only in all lower or all upper case, so "Tr" gets the default text.
        // Arabic gets the same text as the default.
        if(strLang.equals("ar") || strLang.equals("AR"))
        {
			nameTextView.setText(item.getName() + strRemarkText);
        }

        if(strLang.equals("tr") || strLang.equals("TR"))
        {
            if (!strNameLatin.equals(""))
				nameTextView.setText(strTurkishName);
            else
				nameTextView.setText(item.getName() + strRemarkText);
        }


        if(strLang.equals("en") || strLang.equals("EN") )
        {
            if (!strNameLatin.equals(""))
				nameTextView.setText(strEnglishName);
            else
				nameTextView.setText(item.getName() + strRemarkText);
        }


		TextView quantityTextView = (TextView)convertView.findViewById(R.id.orderQuantityTextView);
		quantityTextView.setText(item.getQuantity().toString());


		TextView priceTextView = (TextView)convertView.findViewById(R.id.orderPriceTextView);
		priceTextView.setText(item.getPrice().toString());

		Button bQuantity = (Button) convertView.findViewById(R.id.quantityButton);
		// The position is stored in the tag and read back when the button is clicked. Tag and
		// listener are both set again on every bind, so a recycled button acts on the line it now
		// shows.
		bQuantity.setTag(position);
        bQuantity.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Integer pos = (Integer)view.getTag();
                OrderItem item = itemsList.get(pos);

				OrderDialog orderDialog = new OrderDialog(orderActivity, item, pos,listmateriralGroup);
				orderDialog.show();
            }
        });
        // A line with a negative quantity or a deleted flag other than 0 can't be edited from
        // here.
        bQuantity.setEnabled(!(item.getQuantity() < 0.0) && item.getDeleted() == 0);

        Button bUnit = (Button) convertView.findViewById(R.id.unitButton);
        bUnit.setTag(position);
        bUnit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Integer pos = (Integer)view.getTag();
                    OrderItem item = itemsList.get(pos);

                    UnitDialog unitDialog = new UnitDialog(orderActivity, item, pos);
                    unitDialog.show();
                }
            });
            // Enabled when at least one of Unit2 to Unit5 is non-null and non-empty. Unit1 is not
            // checked, and a sent line is disabled again just below.
            bUnit.setEnabled((itemsList.get(position).getUnit2() != null && !itemsList.get(position).getUnit2().isEmpty()) || (itemsList.get(position).getUnit3() != null && !itemsList.get(position).getUnit3().isEmpty()) || (itemsList.get(position).getUnit4() != null && !itemsList.get(position).getUnit4().isEmpty()) || (itemsList.get(position).getUnit5() != null && !itemsList.get(position).getUnit5().isEmpty()));
            if(item.isSent())
            {
                bUnit.setEnabled(false);
                Integer nColor;

                nColor = getColorFromState(item.getStatus());

                // With red in the low byte, a state color of 255 (0x0000FF) gives red 255, green 0
                // and blue 0.
                Integer red = nColor & 0xff;				// red is in the low byte
                Integer green = (nColor & 0xff00) >> 8;
                Integer blue = (nColor & 0xff0000) >> 16;
                convertView.setBackgroundColor(Color.rgb(red, green , blue));

                // A negative quantity paints cyan and wins over the deleted flag. Red is used only
                // when the quantity is 0 or more and the deleted flag is 1.
                if(item.getQuantity() < 0.0)
					convertView.setBackgroundColor(Color.CYAN);
				else 
				{
					if(item.getDeleted() == 1)
						convertView.setBackgroundColor(Color.RED);
				}
            }
            else
            {
                convertView.setBackgroundColor(Color.WHITE);                                
            }

		return convertView;
	}

	/**
	 * Appends a line with an empty remark, status 0 and deleted flag 0, sets its remark price from
	 * the selection list, and returns its index, which is the last one.
	 */
	public int addItem(Long nID, String strName,String strLatinName, String strLang, String strImageName, double vat, double dPrice, double dPrice1, double  dPrice2, double  dPrice3, double  dPrice4, double  dPrice5, String  Unit1, String  Unit2, String  Unit3, String  Unit4, String  Unit5, double dQuantity, Boolean bSent, List<Long> selList,List<RemarkItem> remarkItems)
	{
        itemsList.add(new OrderItem(nID, strName,strLatinName, strLang, strImageName,vat, dPrice, dPrice1, dPrice2, dPrice3,dPrice4,dPrice5, Unit1, Unit2, Unit3,Unit4,Unit5,dQuantity, "", 0, 0, bSent, selList,remarkItems));
		orderDialog = new OrderDialog(orderActivity);
        orderDialog.getAllRemarkPrice(selList).doubleValue();
       itemsList.get(getCount()-1).setRemarkPrice(orderDialog.getAllRemarkPrice(selList));
		return getCount() - 1;
	}


	/**
	 * Here the image name comes before the language, the reverse of addItem. Example: an unsent
	 * line with ID 7 and quantity 2, searched again with quantity 1, becomes quantity 3 and its
	 * index is returned. A match is looked for only among unsent lines, so an existing sent line
	 * with ID 7 leaves a new line appended.
	 */
	public int addItemAfterSearch(Long nID, String strName, String strLatinName,String strImageName, String strLang, double vat, double dPrice, double dPrice1, double dPrice2, double  dPrice3, double  dPrice4, double  dPrice5, String  Unit1, String  Unit2, String  Unit3, String  Unit4, String  Unit5, double dQuantity)
	{
		// add to an unsent line with the same ID if there is one
		for(int i = 0; i < getCount(); i++)
		{
			if(hasNewItem(i))
			{
				if(Objects.equals(nID, itemsList.get(i).getID()))
				{
					itemsList.get(i).increaseQuantity(dQuantity);
					return i;
				}	
			}
		}
		
		// A line made by search starts unsent, with null selection and remark lists.
		return addItem(nID, strName,strLatinName, strLang, strImageName,vat, dPrice,dPrice1,dPrice2,dPrice3,dPrice4,dPrice5,Unit1,Unit2,Unit3,Unit4,Unit5,dQuantity, false, null, null);
	}
	
	//Increase quantity of the last item, if it is new
	public void IncreaseQuantity()
	{
		int i;
		i = getCount() - 1;
		
		// An empty list gives -1, and nothing happens.
		if(i >= 0)
		{
			if(hasNewItem(i))
			{
				itemsList.get(i).increaseQuantity(1.0);
			}
		}
	}

	//Decrease quantity for the new added item
	public void decreaseQuantity()
	{
		int i;
		i = getCount() - 1;
		
		if(i >= 0)
		{
			if(hasNewItem(i))
			{
				// No floor is applied here: quantity 1 becomes 0, then -1.
				itemsList.get(i).increaseQuantity(-1.0);
			}
		}
	}

	//Set price of the new added item to zero
	public void setFree()
	{
		int i;
		i = getCount() - 1;
		
		if(i >= 0)
		{
			if(hasNewItem(i))
			{
				// Only the base price is zeroed. With Settings.bRemarkWithPrice, calculateTotal
				// still adds the line's remark price times its quantity.
				itemsList.get(i).setPrice(0.0);
			}
		}
	}
	
	/**
	 * A line counts as new while its sent flag is false.
	 */
	private boolean hasNewItem(int i)
	{
		if(itemsList.get(i).isSent() == false)
        {
            return true;
        }
		
		return false;
	}
	
    /**
     * Stops at the first unsent line; an empty list gives false.
     */
    public boolean hasNewItem()
    {
    	for(int i = 0; i < getCount(); i++)
		{
    		if(hasNewItem(i))
    			return true;
    	}
       	return false;
    }
    
    /**
     * Stops at the first sent line; an empty list gives false.
     */
    public boolean hasSentItem()
    {
    	for(int i = 0; i < getCount(); i++)
		{
    		if(itemsList.get(i).isSent())
    			return true;
    	}
       	return false;
    }
    
    /**
     * Sums price times quantity over lines whose deleted flag is 0. With
     * Settings.bRemarkWithPrice, remark prices are added per unit: type 3 counts price times its
     * quantity, type 5 counts its price once, and other types count nothing. Example: price 10, a
     * type 3 remark at 2 x 3, a type 5 remark at 1.5, and quantity 2 give (10 + 7.5) x 2 = 35.
     * A sent or saved line has no remark items and counts the remark price that addList set.
     */
    public Double calculateTotal()
    {
    	Double total = 0.0;
    	
    	for(int i = 0; i < getCount(); i++)
		{
			OrderItem oOrderItem = itemsList.get(i);

			double dRemarkPrice = oOrderItem.getRemarkItems()==null ? oOrderItem.getRemarkPrice() : 0.0;
			if(oOrderItem.getRemarkItems()!=null)
			{

				for (int ir=0;ir<oOrderItem.getRemarkItems().size();ir++)
				{

				    if (oOrderItem.getRemarkItems().get(ir).getType() == 3)
                    {
						dRemarkPrice += oOrderItem.getRemarkItems().get(ir).getPrice() * oOrderItem.getRemarkItems().get(ir).getQty();
					}
					else if (oOrderItem.getRemarkItems().get(ir).getType() == 5)
                        dRemarkPrice += oOrderItem.getRemarkItems().get(ir).getPrice();
				}
			}

			// Without Settings.bRemarkWithPrice the remark price worked out above is not used, and
			// a line counts only price times quantity.
			if(Settings.bRemarkWithPrice)
			{
				if(oOrderItem.getDeleted() == 0)
					total += (oOrderItem.getPrice() + dRemarkPrice) * oOrderItem.getQuantity();
			}
			else
			{

				if(itemsList.get(i).getDeleted() == 0)
				{
					total += oOrderItem.getPrice() * oOrderItem.getQuantity();
				}
			}
    	}

    	return total;
    }
    
    /**
     * Sums (price + remark price) x quantity x vat over lines whose deleted flag is 0, using vat
     * as a multiplier. Example: price 10, one remark at 2 x 3, quantity 2 and vat 0.18 give (10 +
     * 6) x 2 x 0.18 = 5.76.
     */
    public Double calculateVAT()
    {
    	Double total = 0.0;

    	for(int i = 0; i < getCount(); i++)
		{

			OrderItem oOrderItem = itemsList.get(i);
			double dVat=oOrderItem.getVat();
			double dRemarkPrice = 0.0;
			if(oOrderItem.getRemarkItems()!=null)
			{

				for (int ir=0;ir<oOrderItem.getRemarkItems().size();ir++)
				{
					// Every remark type counts here as price times quantity, unlike the type 3 and
					// 5 rules of calculateTotal, and the stored remark price of a line without
					// remark items is not used.
					dRemarkPrice += oOrderItem.getRemarkItems().get(ir).getPrice() * oOrderItem.getRemarkItems().get(ir).getQty();
				}
			}

			// Both branches give the same amount for a line whose deleted flag is 0.
			if(Settings.bRemarkWithPrice)
			{
				if(oOrderItem.getDeleted() == 0)
				{
					total += ((oOrderItem.getPrice() + dRemarkPrice) * oOrderItem.getQuantity()*dVat);
				}
			}
			else
			{
				  double dBefore = ((oOrderItem.getPrice() + dRemarkPrice) * oOrderItem.getQuantity());
                  double dNow=dBefore *dVat;
				if(itemsList.get(i).getDeleted() == 0)
				{
					total += dNow;
				}
			}
			}
  		return total;
    }
    
    public void deleteItem(int i)
    {
    	// Later lines each move down one index.
    	itemsList.remove(i);
    }
    
    /**
     * Inserts the given lines at the front in their own order: [X] plus [A, B] gives [A, B, X].
     * Each inserted line gets its remark price from its selection list.
     */
    public void addList(List<OrderItem> itemsList)
    {
    	for(int i = 0; i < itemsList.size(); i++)
		{
    		this.itemsList.add(i, itemsList.get(i));
			orderDialog = new OrderDialog(orderActivity);
    		this.itemsList.get(i).setRemarkPrice(orderDialog.getAllRemarkPrice(this.itemsList.get(i).getSelectionList()));
    	}
    }
    
    /**
     * Returns the live list, so changes made through it change what the adapter shows and totals.
     */
    public List<OrderItem> getList()
    {
    	return itemsList;
    }
    
	//May cause performance reduction, read from xml every time!
    public Integer getColorFromState(Integer nStateID)
    {
    	Integer nOut = 0xc0c0c0;					// default when error or not found
    	
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try
		{
			// Asks the parser not to load or expand external entities. A parser that lacks a
			// feature throws here, the exception is ignored, and parsing goes on.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e)
		{
		}
		factory.setExpandEntityReferences(false);
		
		// The reader is closed when the block ends, whether or not parsing fails.
		try (FileReader reader = new FileReader(PasswordActivity.statePath))
		{
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(reader) );
			doc.getDocumentElement().normalize();			

	    	NodeList nodeList = doc.getElementsByTagName("State");
			
	        for (int i = 0; i < nodeList.getLength(); i++) 
	        {
	            Node node = nodeList.item(i);
	            Element stateElement = (Element) node;

	            NodeList sIDElementList = stateElement.getElementsByTagName("ID");
	            
	            Element sIDElement = (Element) sIDElementList.item(0);
	            sIDElementList = sIDElement.getChildNodes();
	            
	            String ID = sIDElementList.item(0).getNodeValue();
	            
	            // The text of the first ID child is compared as a string with the state number, so
	            // <ID>2</ID> matches state 2 but <ID>02</ID> does not.
	            if(ID.compareTo(nStateID.toString()) == 0)
	            {
		            NodeList sColorElementList = stateElement.getElementsByTagName("COLOR");
		            
		            Element sColorElement = (Element) sColorElementList.item(0);
		            
		            sColorElementList = sColorElement.getChildNodes();
		            
		            // a malformed color skips to the next entry
		            try
		            {
		            	// COLOR is read as a decimal integer. If it fails to parse, the loop goes
		            	// on to later State entries with the same ID, if there are any.
		            	return Integer.parseInt(sColorElementList.item(0).getNodeValue());    	
		            }
		            catch(Exception e)
		            {
		            }
	            }
	        }
		} 
		catch (ParserConfigurationException e1) 
		{
			// Each failure is printed, and the method returns the default color.
			e1.printStackTrace();
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
       
		return nOut;
    }
}
