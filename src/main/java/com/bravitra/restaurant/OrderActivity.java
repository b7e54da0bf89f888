/*
 * Runs the order screen for one table. It builds category and item tiles from the category2,
 * category and material XML files, keeps order lines in an OrderAdapter, and sends button actions
 * either to ServerData calls or to a local tab-separated file. Selection flows in one direction:
 * fillCategory2 sets nCategory2ID and calls fillCategory, which filters categories by that ID,
 * sets nCategoryID and calls fillMaterial, which shows only that category's materials. Generated
 * tiles carry a buttonInfo in their tag, and the click handlers read that tag to decide whether to
 * reload a level or add an order line. Unsent lines live in a file named hallID-tableID under
 * invoicesPath; saveOrderActivity writes it, onCreate reads it back, changeToTable renames it, and
 * closeOrderActivity deletes it.
 */
package com.bravitra.restaurant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.sewoo.app.port.bluetooth.AlertView;
import com.sewoo.jpos.printer.ESCPOSPrinter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The activity is its own click and long-click listener for the generated tiles, and its own
 * ViewFactory, whose makeView supplies the full-size black image view.
 */
@SuppressWarnings("deprecation")
public class OrderActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, ViewSwitcher.ViewFactory {

	/**
	 * These are the runtime containers. fillCategory and fillMaterial clear and rebuild
	 * categoryLayout and materialLayout on every call, while category2Layout is filled only once,
	 * by fillCategory2.
	 */
	private LinearLayout category2Layout;
	private LinearLayout categoryLayout;
	private LinearLayout materialLayout;

	private ListView lvOrder;
	private OrderAdapter orderAdapter;
	/**
	 * ID of the category whose materials fillMaterial shows. It stays 0 when no category is shown,
	 * and 0 then matches materials whose CategoryID is 0 or unparsable.
	 */
	int nCategoryID;
	/**
	 * Selected category2 ID that fillCategory compares with each category's Category2ID. It is
	 * only consulted when Settings.bWith2Category is true.
	 */
	int nCategory2ID;

	/**
	 * Forms part of the saved-file name hallID-tableID and is passed in every ServerData table
	 * call. changeToTable replaces it after a move.
	 */
	String tableID;

	/**
	 * Side in pixels of category and category2 tiles, set to screen height / 6; buttonHeight, set
	 * to screen height / 4.4, sizes material tiles. On a 1200 px tall screen these are 200 and 272
	 * (272.7 truncated by the int cast).
	 */
	int height;
	int buttonHeight;
	int width;

	int nCounter;
	int nTemp;
	String hallID;
	String userID;
	String tableName;
	/**
	 * Set by the changeTable popup before the server call and shown later by changeToTable, so it
	 * must be assigned before that callback runs.
	 */
	String tableNewName;
	String BillID;

	/**
	 * Data carried in the tag of each generated view; onClick and onLongClick read it back instead
	 * of looking anything up by view ID. Index 0..4 of strUnits and dPrices stands for
	 * UNIT1..UNIT5 and PRICE..PRICE5. The defaults (empty strings and zeros) are what addOrderItem
	 * gets for items added by search.
	 */
	class buttonInfo {
		Byte nType; // 0 = Material, 1 = Category, 2 = Category2
		Integer nID; // Material ID & Category ID
		Integer nCategoryID; // Category ID
		String strImageName;
		String strBigImageName;
		String strName;
		Double dPrice;
		String[] strUnits = { "", "", "", "", "" }; // UNIT1..UNIT5
		Double[] dPrices = { 0.0, 0.0, 0.0, 0.0, 0.0 }; // PRICE, PRICE2..PRICE5
	}

	/**
	 * Type markers compared with == in onClick. Reference comparison works because every generated
	 * buttonInfo.nType is assigned one of these same three objects.
	 */
	final Byte nTypeMaterial = 0;
	final Byte nTypeCategory = 1;
	final Byte nTypeCategory2 = 2;

	@Override
	// --------------------------------------------------------------------------------------------
	public void onCreate(Bundle savedInstanceState) {
		// --------------------------------------------------------------------------------------------
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView, so these two
		// calls cannot be swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order);
		Intent intent = getIntent();
		// Extras from the launching intent. A missing extra leaves the field null, and hallID and
		// tableID then go into the saved-file name and server calls as they are.
		userID = intent.getStringExtra("userID");
		hallID = intent.getStringExtra("hallID");
		tableID = intent.getStringExtra("tableID");
		tableName = intent.getStringExtra("tableName");

		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = (displaymetrics.heightPixels / 6);
		buttonHeight = (int) (displaymetrics.heightPixels / 4.4);
		width = displaymetrics.widthPixels;

		if (Settings.bWithRemark == false) {
			LinearLayout remarkLayout = (LinearLayout) findViewById(R.id.remarkLayout);
			remarkLayout.setVisibility(android.view.View.GONE);
		}

		if (Settings.bOrderWithChair == false) {
			LinearLayout chairCountLayout = (LinearLayout) findViewById(R.id.chairCountLayout);
			chairCountLayout.setVisibility(android.view.View.GONE);
		}

		if (Settings.bUserAllowCloseOrder == false) {
			Button closeButton = (Button) findViewById(R.id.closeOrderButton);
			closeButton.setVisibility(android.view.View.GONE);
		}

		// The free button stays visible only when price change is allowed both globally and for
		// this user.
		if (Settings.bAllowPriceChange == false || Settings.bUserAllowPriceChange == false) {
			Button hiddenFreeButton = (Button) findViewById(R.id.freeButton);
			hiddenFreeButton.setVisibility(android.view.View.GONE);
		}

		Button printButton = (Button) findViewById(R.id.printOrderButton);
		// The print button is hidden unconditionally, although its click handler is still wired
		// below.
		printButton.setVisibility(android.view.View.GONE);

		// These lookups must come before fillCategory and fillCategory2, which add views to these
		// containers.
		category2Layout = (LinearLayout) findViewById(R.id.categor2Layout);
		categoryLayout = (LinearLayout) findViewById(R.id.categoryLayout);
		materialLayout = (LinearLayout) findViewById(R.id.materialLayout);

		// Without second-level categories, the category2 strip is hidden and every category is
		// listed. Otherwise fillCategory2 selects the first category2 and then calls fillCategory
		// itself.
		if (Settings.bWith2Category == false) {
			ScrollView category2Scroll = (ScrollView) findViewById(R.id.category2ScrollView);
			category2Scroll.setVisibility(android.view.View.GONE); // GONE = Dock Hidden
			fillCategory();
		} else
			fillCategory2();

		Button sendOrderButton = (Button) findViewById(R.id.sendOrderButton);
		Button closeOrderButton = (Button) findViewById(R.id.closeOrderButton);
		Button cancelOrderButton = (Button) findViewById(R.id.cancelOrderButton);
		Button increaseQuantityButton = (Button) findViewById(R.id.increaseQuantityButton);
		Button decreaseQuantityButton = (Button) findViewById(R.id.decreaseQuantityButton);
		Button freeButton = (Button) findViewById(R.id.freeButton);
		Button changeTableButton = (Button) findViewById(R.id.changeTableButton);
		Button mergeWithTableButton = (Button) findViewById(R.id.mergeWithTableButton);
		Button saveOrderButton = (Button) findViewById(R.id.saveOrderButton);
		Button printOrderButton = (Button) findViewById(R.id.printOrderButton);
		Button searchAddMaterialButton = (Button) findViewById(R.id.searchAddMaterialButton);

		sendOrderButton.setOnClickListener(buttonClickListener);
		closeOrderButton.setOnClickListener(buttonClickListener);
		cancelOrderButton.setOnClickListener(buttonClickListener);
		increaseQuantityButton.setOnClickListener(buttonClickListener);
		decreaseQuantityButton.setOnClickListener(buttonClickListener);
		freeButton.setOnClickListener(buttonClickListener);
		changeTableButton.setOnClickListener(buttonClickListener);
		mergeWithTableButton.setOnClickListener(buttonClickListener);
		saveOrderButton.setOnClickListener(buttonClickListener);
		printOrderButton.setOnClickListener(buttonClickListener);
		searchAddMaterialButton.setOnClickListener(buttonClickListener);

		if (Settings.bAddSearchMaterial == false)
			searchAddMaterialButton.setVisibility(android.view.View.INVISIBLE); // INVISIBLE = Take Space

		TextView tableTextView = (TextView) findViewById(R.id.tableTextView);
		tableTextView.setText(getResources().getString(R.string.table) + " " + tableName);

		// The adapter must exist before fillSavedItems and fillSentItems run, since both feed
		// lines into it.
		lvOrder = (ListView) findViewById(R.id.orderList);
		List<OrderItem> listOrder = new ArrayList<OrderItem>();
		orderAdapter = new OrderAdapter(this, listOrder);
		lvOrder.setAdapter(orderAdapter);

		// Locally saved unsent lines are loaded first; the server is then asked for the lines
		// already sent for this table.
		fillSavedItems();
		fillSentItems();
	}
	// ---------------------------------------------
	private void fillCategory2() {
		// ---------------------------------------------
		try {
			// Parses the category2 file and adds one rotated text button per Category2 element, in
			// document order.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new FileReader(PasswordActivity.category2Path)));

			doc.getDocumentElement().normalize();
			NodeList nodeList = doc.getElementsByTagName("Category2");
			for (int i = 0; i < nodeList.getLength(); i++) {
				buttonInfo bInfo = new buttonInfo();
				bInfo.nType = nTypeCategory2;
				Element categoryElement = (Element) nodeList.item(i);

				NodeList tempNodeList = categoryElement.getElementsByTagName("NAME");
				Element nameElement = (Element) tempNodeList.item(0);
				NodeList nameNodeList = nameElement.getChildNodes();
				// NAME and ID must exist and hold text. A missing one throws, the outer catch
				// shows a toast, and the buttons built so far remain.
				bInfo.strName = nameNodeList.item(0).getNodeValue();

				tempNodeList = categoryElement.getElementsByTagName("INAME");
				if (tempNodeList.getLength() > 0) {
					Element imageNameElement = (Element) tempNodeList.item(0);
					nameNodeList = imageNameElement.getChildNodes();
					if (nameNodeList.getLength() > 0)
						bInfo.strImageName = nameNodeList.item(0).getNodeValue();
				}

				tempNodeList = categoryElement.getElementsByTagName("ID");
				Element idElement = (Element) tempNodeList.item(0);
				nameNodeList = idElement.getChildNodes();
				try {
					bInfo.nID = Integer.parseInt(nameNodeList.item(0).getNodeValue());
				} catch (Exception e) {
					bInfo.nID = 0;
				}
				// The first category2 becomes the initial selection that fillCategory filters by;
				// a non-numeric ID has already become 0 above.
				if (i == 0)
					nCategory2ID = bInfo.nID;

				category2Layout.addView(insertTextButton(height, height, bInfo));
			}
		} catch (Exception x) {
			Toast.makeText(getApplicationContext(), "Exception in Folder :" + PasswordActivity.category2Path,
					Toast.LENGTH_LONG).show();
		}
		// Runs after the try as well, so categories and materials still load when the category2
		// file fails. nCategory2ID then keeps its current value, which is 0 on first load.
		fillCategory();
	}

	/**
	 * Rebuilds the category tiles, makes the first tile shown the current category, and ends by
	 * calling fillMaterial. With two-level categories, a category is shown only if its Category2ID
	 * parses and equals nCategory2ID; a missing or unparsable value hides it. Example: categories
	 * (ID 5, Category2ID 2) and (ID 7, Category2ID 1) with nCategory2ID 1 show only 7 and set
	 * nCategoryID to 7.
	 */
	private void fillCategory() {
		// ---------------------------------------------
		categoryLayout.removeAllViews();
		// Reset so the first matching category below becomes current; if nothing matches, it stays
		// 0.
		nCategoryID = 0;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new FileReader(PasswordActivity.categoryPath)));

			doc.getDocumentElement().normalize();
			NodeList nodeList = doc.getElementsByTagName("Category");

			for (int i = 0; i < nodeList.getLength(); i++) {
				buttonInfo bInfo = new buttonInfo();
				bInfo.nType = nTypeCategory;
				bInfo.nCategoryID = 0;
				Element categoryElement = (Element) nodeList.item(i);

				NodeList tempNodeList = categoryElement.getElementsByTagName("NAME");
				Element nameElement = (Element) tempNodeList.item(0);
				NodeList nameNodeList = nameElement.getChildNodes();
				bInfo.strName = nameNodeList.item(0).getNodeValue();

				tempNodeList = categoryElement.getElementsByTagName("INAME");
				if (tempNodeList.getLength() > 0) {
					Element imageNameElement = (Element) tempNodeList.item(0);
					nameNodeList = imageNameElement.getChildNodes();
					if (nameNodeList.getLength() > 0)
						bInfo.strImageName = nameNodeList.item(0).getNodeValue();
				}

				tempNodeList = categoryElement.getElementsByTagName("ID");
				Element idElement = (Element) tempNodeList.item(0);
				nameNodeList = idElement.getChildNodes();
				try {
					bInfo.nID = Integer.parseInt(nameNodeList.item(0).getNodeValue());
				} catch (Exception e) {
					bInfo.nID = 0;
				}

				if (Settings.bWith2Category) {
					tempNodeList = categoryElement.getElementsByTagName("Category2ID");
					if (tempNodeList.getLength() > 0) {
						Element category2IDElement = (Element) tempNodeList.item(0);
						nameNodeList = category2IDElement.getChildNodes();
						try {
							if (nameNodeList.getLength() > 0
									&& Integer.parseInt(nameNodeList.item(0).getNodeValue()) == nCategory2ID) {
								categoryLayout.addView(insertTextPhoto(height, height, bInfo));
								if (nCategoryID == 0)
									nCategoryID = bInfo.nID;
							}
						} catch (Exception e) {

						}
					}
				} else {
					categoryLayout.addView(insertTextPhoto(height, height, bInfo));
					if (nCategoryID == 0)
						nCategoryID = bInfo.nID;
				}
			}
		} catch (Exception x) {
			Toast.makeText(getApplicationContext(), "fillCategory: Exception in Folder :" + PasswordActivity.categoryPath,
					Toast.LENGTH_LONG).show();
		}
		// Called outside the try, so a bad category file still refreshes the material area.
		fillMaterial();
	}

	// ---------------------------------------------
	void fillMaterial() {
		// ---------------------------------------------
		materialLayout.removeAllViews();
		// Holds the current column. A new vertical column is started before every third matching
		// material.
		LinearLayout threeButtonLayout = null;

		// try-with-resources closes the reader even when parsing or view building throws.
		try (FileReader reader = new FileReader(PasswordActivity.materialPath)) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(reader));

			doc.getDocumentElement().normalize();
			NodeList nodeList = doc.getElementsByTagName("Material");
			int nMaterialCount = 0;
			for (int i = 0; i < nodeList.getLength(); i++) {
				buttonInfo bMaterialInfo = new buttonInfo();
				bMaterialInfo.nType = nTypeMaterial;
				Element materialElement = (Element) nodeList.item(i);

				NodeList nameNodeList = materialElement.getElementsByTagName("CategoryID");
				Element categoryIDElement = (Element) nameNodeList.item(0);
				nameNodeList = categoryIDElement.getChildNodes();
				// Defaults to 0 when CategoryID has no text or is not numeric, so such materials
				// match only while nCategoryID is 0.
				int nID = 0;
				try {
					nID = Integer.parseInt(nameNodeList.item(0).getNodeValue());
				} catch (Exception e) {
				}

				// Only materials of the current category are built; the rest are skipped before
				// their other tags are read.
				if (nID == nCategoryID) {
					bMaterialInfo.nCategoryID = nID;

					nameNodeList = materialElement.getElementsByTagName("INAME");
					if (nameNodeList.getLength() > 0) {
						Element imageNameElement = (Element) nameNodeList.item(0);
						nameNodeList = imageNameElement.getChildNodes();
						if (nameNodeList.getLength() > 0)
							bMaterialInfo.strImageName = nameNodeList.item(0).getNodeValue();
					}

					nameNodeList = materialElement.getElementsByTagName("BINAME");
					if (nameNodeList.getLength() > 0) {
						Element bImageNameElement = (Element) nameNodeList.item(0);
						nameNodeList = bImageNameElement.getChildNodes();
						if (nameNodeList.getLength() > 0)
							bMaterialInfo.strBigImageName = nameNodeList.item(0).getNodeValue();
					}

					nameNodeList = materialElement.getElementsByTagName("NAME");
					Element nameElement = (Element) nameNodeList.item(0);
					nameNodeList = nameElement.getChildNodes();
					// NAME and ID are required for a matching material. A missing element throws,
					// and the outer catch reports it after the tiles built so far.
					bMaterialInfo.strName = nameNodeList.item(0).getNodeValue();

					nameNodeList = materialElement.getElementsByTagName("ID");
					Element idElement = (Element) nameNodeList.item(0);
					nameNodeList = idElement.getChildNodes();
					try {
						bMaterialInfo.nID = Integer.parseInt(nameNodeList.item(0).getNodeValue());
					} catch (Exception e) {
						bMaterialInfo.nID = 0;
					}

					nameNodeList = materialElement.getElementsByTagName("PRICE");
					Element priceElement = (Element) nameNodeList.item(0);
					nameNodeList = priceElement.getChildNodes();
					try {
						bMaterialInfo.dPrice = Double.parseDouble(nameNodeList.item(0).getNodeValue());
					} catch (Exception e) {
						bMaterialInfo.dPrice = 0.0;
					}

					// Fills the five unit/price pairs; UNIT tags are optional. For u = 1 the PRICE
					// tag is read again, so dPrices[0] equals dPrice. getElementsByTagName matches
					// exact names, so "PRICE" does not pick up PRICE2..PRICE5, and a missing or
					// non-numeric price becomes 0.0.
					for (int u = 1; u <= 5; u++) {
						nameNodeList = materialElement.getElementsByTagName("UNIT" + u);
						if (nameNodeList.getLength() > 0 && nameNodeList.item(0).getChildNodes().getLength() > 0)
							bMaterialInfo.strUnits[u - 1] = nameNodeList.item(0).getChildNodes().item(0).getNodeValue();
						nameNodeList = materialElement.getElementsByTagName(u == 1 ? "PRICE" : "PRICE" + u);
						try {
							bMaterialInfo.dPrices[u - 1] = Double.parseDouble(nameNodeList.item(0).getChildNodes().item(0).getNodeValue());
						} catch (Exception e) {
							bMaterialInfo.dPrices[u - 1] = 0.0;
						}
					}

					// Example with 7 matching materials: counts 0, 3 and 6 start new columns,
					// giving columns of 3, 3 and 1 tiles.
					if (nMaterialCount % 3 == 0) {
						threeButtonLayout = new LinearLayout(materialLayout.getContext());
						threeButtonLayout.setOrientation(LinearLayout.VERTICAL);
						threeButtonLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						materialLayout.addView(threeButtonLayout);
					}
					nMaterialCount++;

					threeButtonLayout.addView(insertTextPhoto(buttonHeight, buttonHeight, bMaterialInfo));
				}
			}
		} catch (Exception x) {
			Toast.makeText(getApplicationContext(), "Exception " + x.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	// ---------------------------------------------
	void fillSavedItems() {
		// ---------------------------------------------
		List<OrderItem> lst = new ArrayList<OrderItem>();

		try {
			// Reads the file written by saveOrderActivity. If it does not exist,
			// FileNotFoundException is caught and nothing is added.
			BufferedReader in = new BufferedReader(new FileReader(PasswordActivity.invoicesPath + File.separator + hallID + "-" + tableID));
			// The first line is the header (remark, date-time, chair count) handed to AddList;
			// every later line is one item.
			String strFirstLine = in.readLine();
			String strLine;
			while ((strLine = in.readLine()) != null) {
				// Fields are ID, name, image name, price, quantity, remark, then any extra values;
				// the limit of 15 caps the field count.
				String[] strItems = strLine.split("\t", 15);
				int nLength = 5;
				// Lines with five or fewer fields are skipped, since index 5 is read below.
				if (strItems.length > nLength) {
					List<Long> lID = new ArrayList<Long>();
					// Every field from index 5 on is tried as a long, including the remark, which
					// is kept only if it is numeric. Example: "12\tSoup\tsoup.png\t4.5\t2.0\tno
					// salt\t31\t40" gives the ID list [31, 40].
					for (int i = 0; i < strItems.length - nLength; i++) {
						try {
							lID.add(Long.parseLong(strItems[i + nLength]));
						} catch (Exception e) {
							;
						}
					}
					// The ID must parse as a long and the price and quantity as doubles. A
					// NumberFormatException here is not caught by the handlers below and leaves
					// fillSavedItems for onCreate.
					lst.add(new OrderItem(Long.parseLong(strItems[0]), strItems[1], "", ((MainApplication) getApplicationContext()).serverData().lang,
							strItems[2], Double.parseDouble(strItems[3]), Double.parseDouble(strItems[4]), strItems[5], 0, 0, false, lID, null));
				}
			}
			in.close();
			// AddList ignores the header when no item line was read.
			AddList(lst, strFirstLine);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks ServerData for the items already sent for this device, user, hall and table, passing
	 * this activity with the request.
	 */
	void fillSentItems() {
		((MainApplication) getApplicationContext()).serverData().getSentItem(Settings.strDeviceID, userID, hallID, tableID, this);
	}

	// ----------------------------------
	public void AddList(List<OrderItem> lst, String header) {
		// ----------------------------------
		try {
			// Returns before touching the header, so an empty file (null first line, no items)
			// never reaches split.
			if (lst == null || lst.size() == 0)
				return;
			// Header fields are remark, date-time, chair count and, optionally, an order ID; the
			// date-time is not shown. Example: "window\tT\t4\t88" sets the remark to "window", the
			// chair count to 4 and the order label to "-88".
			String[] strFirstItems = header.split("\t", 4);
			if (strFirstItems.length > 2) {
				EditText orderRemarkEditText = (EditText) findViewById(R.id.orderRemarkEditText);
				orderRemarkEditText.setText(strFirstItems[0]);

				EditText orderChairCountEditText = (EditText) findViewById(R.id.orderChairCountEditText);
				orderChairCountEditText.setText(strFirstItems[2]);

				TextView tViewOrderID = (TextView) findViewById(R.id.orderIDTextView);
				if (strFirstItems.length > 3)
					tViewOrderID.setText("-" + strFirstItems[3]);
			}
			orderAdapter.addList(lst);
			orderAdapter.notifyDataSetChanged();
			// lst.size() - 1 is used as a position in the whole adapter list, which may already
			// hold earlier lines.
			if (lst.size() > 0)
				selectLastAdded((lst.size() - 1));
			updateTotalPrice();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Exception in  :" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	void selectLastAdded(int pos) {
		lvOrder.setSelection(pos);
	}

	/**
	 * Shows the adapter total. With a non-zero Settings.nTax it shows the subtotal, tax and taxed
	 * total, the last two rounded to two decimals. Example: total 50.0 and nTax 10 give "50.0",
	 * "Tax: 5.00" and "Total: 55.00".
	 */
	void updateTotalPrice() {
		TextView tView = ((TextView) findViewById(R.id.totalPriceTextView));
		if (Settings.nTax == 0)
			tView.setText(getResources().getString(R.string.total) + " " + String.valueOf(orderAdapter.calculateTotal()));
		else {
			double total = orderAdapter.calculateTotal();
			tView.setText(getResources().getString(R.string.subtotal) + " " + total + String.format(Locale.US, "  Tax: %.2f", (Settings.nTax * total / 100.0))
					+ "  Total: " + String.format(Locale.US, "%.2f", ((100 + Settings.nTax) * total / 100.0)));
		}
	}
	// ----------------------------------
	void sendItemsToServer() {
		// ----------------------------------
		if (orderAdapter.hasNewItem() == true) {
			// The header uses the same remark, date-time, chair-count layout as the saved file.
			// The full adapter list is passed, sent lines included.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
			String currentDateTime = sdf.format(new Date());
			String header = "";
			EditText orderRemarkEditText = (EditText) findViewById(R.id.orderRemarkEditText);
			header = orderRemarkEditText.getText().toString() + "\t" + currentDateTime + "\t";

			EditText orderChairCountEditText = (EditText) findViewById(R.id.orderChairCountEditText);
			header += orderChairCountEditText.getText().toString();

			((MainApplication) getApplicationContext()).serverData().sendOrderToServer(Settings.strDeviceID, userID, hallID, tableID, header,
					orderAdapter.getList(), this);
		} else
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_ordered_item), Toast.LENGTH_LONG).show();
	}

	/**
	 * This method and the two below change the adapter's lines, then refresh the list and the
	 * total; the adapter decides which line is affected.
	 */
	void increaseOrderQuantity() {
		orderAdapter.IncreaseQuantity();
		orderAdapter.notifyDataSetChanged();
		updateTotalPrice();
	}

	void decreaseOrderQuantity() {
		orderAdapter.decreaseQuantity();
		orderAdapter.notifyDataSetChanged();
		updateTotalPrice();
	}

	private void setFree() {
		orderAdapter.setFree();
		orderAdapter.notifyDataSetChanged();
		updateTotalPrice();
	}

	/**
	 * Closes directly when there is no unsent line. Otherwise it asks first, because closing
	 * deletes the saved file and leaves the screen with the unsent lines.
	 */
	void cancelOrder() {
		if (!orderAdapter.hasNewItem())
			closeOrderActivity();
		else {
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.confirm));
			builder.setMessage(getResources().getString(R.string.question_cancel_order));
			builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					closeOrderActivity();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			android.app.AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * An empty order just closes the screen. Unsent lines block closing with an error toast.
	 * Otherwise the table is closed through ServerData, which is handed this activity.
	 */
	void closeOrder() {
		if (orderAdapter.getCount() == 0)
			closeOrderActivity();
		else {
			if (orderAdapter.hasNewItem() == true) {
				redToast.show(this, getResources().getString(R.string.error_item_not_sent_to_server));
			} else
				((MainApplication) getApplicationContext()).serverData().closeTable(Settings.strDeviceID, userID, hallID, tableID, this);
		}
	}

	/**
	 * Common exit used by cancel, empty close and mergeToTable: it deletes the saved file, then
	 * finishes.
	 */
	public void closeOrderActivity() {
		deleteSavedOrder();
		finish();
	}

	/**
	 * File.delete returns false rather than throwing when the file is absent, so nothing fails
	 * when no order was saved.
	 */
	private void deleteSavedOrder() {
		File file = new File(PasswordActivity.invoicesPath + File.separator + hallID + "-" + tableID);
		file.delete();
	}

	/**
	 * Asks for confirmation; only "yes" writes the file and leaves the screen.
	 */
	private void saveOrder() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.confirm));
		builder.setMessage(getResources().getString(R.string.question_save_order));
		builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveOrderActivity();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		android.app.AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Writes the header plus one line per unsent item, overwriting any earlier file for this
	 * table. It finishes only if the write succeeds; on IOException the screen stays open. Sent
	 * items are not written; they are requested through fillSentItems on the next open.
	 */
	private void saveOrderActivity() {
		EditText orderRemarkEditText = (EditText) findViewById(R.id.orderRemarkEditText);
		String strRem = orderRemarkEditText.getText().toString();
		EditText orderChairCountEditText = (EditText) findViewById(R.id.orderChairCountEditText);
		String strChairCount = orderChairCountEditText.getText().toString();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
		String currentDateTime = sdf.format(new Date());
		FileWriter fw;
		try {
			String strSave = strRem + "\t" + currentDateTime + "\t" + strChairCount;
			List<OrderItem> lst = orderAdapter.getList();
			for (int i = 0; i < lst.size(); i++) {
				if (lst.get(i).isSent() == false) {
					// Field order must match what fillSavedItems parses: ID, name, image name,
					// price, quantity, remark, then the text from getSelectionListAsString.
					strSave = strSave + "\n" + lst.get(i).getID() + "\t" + lst.get(i).getName() + "\t" + lst.get(i).getImageName() + "\t"
							+ lst.get(i).getPrice() + "\t" + lst.get(i).getQuantity() + "\t" + lst.get(i).getRemark();
					strSave += lst.get(i).getSelectionListAsString();
				}
			}
			fw = new FileWriter(PasswordActivity.invoicesPath + File.separator + hallID + "-" + tableID);
			fw.write(strSave);
			fw.flush();
			fw.close();
			finish();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps non-zero status bits from printSEWOO to labels and shows them with the raw value; 0
	 * means nothing is reported. Example: status 0x30 lists Cover Open and Paper Empty.
	 */
	private void printOrder() {
		int retval = printSEWOO();

		if (retval != 0) {
			String msg = "";
			if ((retval & 0x08) > 0)
				msg += "";
			if ((retval & 0x10) > 0)
				msg += "Cover Open" + "\r\n";
			if ((retval & 0x40) > 0)
				msg += "MSR Read status" + "\r\n";
			if ((retval & 0x20) > 0)
				msg += "Paper Empty" + "\r\n";
			AlertView.showAlert("Status Error", msg + " : " + retval, this);
		}
	}

	/**
	 * Checks the printer status first and, if it is non-zero, returns it without printing.
	 * Otherwise it sends fixed text lines and a barcode and returns 0. An encoding failure is only
	 * logged, so 0 is returned in that case too.
	 */
	private int printSEWOO() {

		ESCPOSPrinter posPtr = new ESCPOSPrinter();
		int status = 0;

		/* To perform status detection before printing, you should call the printerCheck method */
		posPtr.printerCheck();
		if (posPtr.status() != 0) {
			status = posPtr.status();
			return status;
		}
		try {
			/* print character */
			posPtr.printNormal("");
			posPtr.printNormal("");

			/* print character, center alignment */
			posPtr.printNormal("" //$NON-NLS-1$
					+ "\u001b|cA" + "Thank you for coming to our shop!" + "\n"); //$NON-NLS-1$ //$NON-NLS-2$

			posPtr.printNormal("");

			/* print List */
			posPtr.printNormal("Chicken                             $10.00" + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			posPtr.printNormal("Hamburger                           $20.00" + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			posPtr.printNormal("Pizza                               $30.00" + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			posPtr.printNormal("Lemons                              $40.00" + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			posPtr.printNormal("Drink                               $50.00" + "\n"); //$NON-NLS-1$ //$NON-NLS-2$

			posPtr.printNormal("Excluded tax                       $150.00" + "\n"); //$NON-NLS-1$ //$NON-NLS-2$

			posPtr.printNormal("");
			posPtr.printNormal(""); //$NON-NLS-1$
			posPtr.printNormal("Payment                            $200.00" + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			posPtr.printNormal("Change                              $42.50" + "\n" + "\n"); //$NON-NLS-1$ //$NON-NLS-2$

			posPtr.printBarCode("{Babc456789012", 111, 40, 512, 1, 2);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Appends every TABLE of the hall whose first ID descendant, in document order, matches hallID
	 * ignoring case, as a TableItem of its ID and NAME. A table without NAME or ID text throws;
	 * the catch keeps the items added so far and shows a toast.
	 */
	private void FillTableList(List<TableItem> items) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new FileReader(PasswordActivity.hallPath)));

			doc.getDocumentElement().normalize();
			NodeList nodeList = doc.getElementsByTagName("Hall");

			for (int i = 0; i < nodeList.getLength(); i++) {
				Element hallElement = (Element) nodeList.item(i);
				NodeList tempNodeList = hallElement.getElementsByTagName("ID");
				Element hallIDElement = (Element) tempNodeList.item(0);
				NodeList nameNodeList = hallIDElement.getChildNodes();
				if (hallID.equalsIgnoreCase(nameNodeList.item(0).getNodeValue())) {
					NodeList tableList = hallElement.getElementsByTagName("TABLE");
					for (int j = 0; j < tableList.getLength(); j++) {
						Element tableElement = (Element) tableList.item(j);
						tempNodeList = tableElement.getElementsByTagName("NAME");
						Element tableNameElement = (Element) tempNodeList.item(0);
						nameNodeList = tableNameElement.getChildNodes();
						String strTableName = nameNodeList.item(0).getNodeValue();

						tempNodeList = tableElement.getElementsByTagName("ID");
						Element tableIDElement = (Element) tempNodeList.item(0);
						nameNodeList = tableIDElement.getChildNodes();
						String strTableID = nameNodeList.item(0).getNodeValue();

						TableItem tableItem = new TableItem(strTableID, strTableName);
						items.add(tableItem);
					}
				}
			}
		} catch (Exception x) {
			Toast.makeText(getApplicationContext(), "Exception in \u0652 XML :" + PasswordActivity.hallPath + x.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Renames the saved file to the new table's name and switches tableID; a failed rename
	 * (renameTo returns false) is ignored. The label uses tableNewName, which changeTable sets
	 * before calling the server.
	 */
	public void changeToTable(String newTableID) {
		try {
			File file = new File(PasswordActivity.invoicesPath + File.separator + hallID + "-" + tableID);
			File newFile = new File(PasswordActivity.invoicesPath + File.separator + hallID + "-" + newTableID);
			file.renameTo(newFile);
		} catch (Exception e) {
			;
		}
		tableID = newTableID;
		TextView tableTextView = (TextView) findViewById(R.id.tableTextView);
		tableTextView.setText("Table: " + tableNewName);
	}

	/**
	 * Lists the hall's tables in a 150x300 popup under the change-table button. Picking one stores
	 * its name and calls changeTable on ServerData with the current and chosen table IDs.
	 */
	private void changeTable() {
		List<TableItem> items = new ArrayList<TableItem>();
		FillTableList(items);
		final ArrayAdapter<TableItem> tableAdapter = new ArrayAdapter<TableItem>(this, android.R.layout.simple_list_item_1, items);

		final ListPopupWindow popupWindow = new ListPopupWindow(this);
		popupWindow.setAdapter(tableAdapter);
		popupWindow.setAnchorView(findViewById(R.id.changeTableButton));
		popupWindow.setWidth(150);
		popupWindow.setHeight(300);
		popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupWindow.dismiss();
				tableNewName = tableAdapter.getItem(position).getName();
				((MainApplication) getApplicationContext()).serverData().changeTable(Settings.strDeviceID, userID, hallID, tableID,
						OrderActivity.this, tableAdapter.getItem(position).getId());
			}
		});

		popupWindow.show();
	}

	/**
	 * Same popup as changeTable, anchored to the merge button. The chosen table ID goes to
	 * ServerData.mergeTable, and no name is stored.
	 */
	private void mergeWithTable() {
		List<TableItem> items = new ArrayList<TableItem>();
		FillTableList(items);
		final ArrayAdapter<TableItem> tableAdapter = new ArrayAdapter<TableItem>(this, android.R.layout.simple_list_item_1, items);

		final ListPopupWindow popupWindow = new ListPopupWindow(this);
		popupWindow.setAdapter(tableAdapter);
		popupWindow.setAnchorView(findViewById(R.id.mergeWithTableButton));
		popupWindow.setWidth(150);
		popupWindow.setHeight(300);
		popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupWindow.dismiss();
				((MainApplication) getApplicationContext()).serverData().mergeTable(Settings.strDeviceID, userID, hallID, tableID,
						OrderActivity.this, tableAdapter.getItem(position).getId());
			}
		});

		popupWindow.show();
	}

	/**
	 * Ignores secondTable and leaves the screen through closeOrderActivity, deleting the saved
	 * file for the current table.
	 */
	public void mergeToTable(String secondTable) {
		closeOrderActivity();
	}

	/**
	 * Hides the keyboard, then tries strID as an exact code through ServerData and, on success,
	 * adds the returned material at once. Otherwise it searches the material file by name and
	 * offers the matches in a popup; choosing one fetches that material by ID and adds it. Items
	 * added here carry a fresh buttonInfo, so their units are empty and their five prices are 0.0.
	 */
	private void searchAddMaterial(String strID, EditText input) {
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

		if (((MainApplication) getApplicationContext()).serverData().getMaterialInfoFromCode(strID)) {
			ServerData serverInfo = ((MainApplication) getApplicationContext()).serverData();
			addOrderItem(serverInfo.nMaterialID, serverInfo.strMaterialName, serverInfo.strMaterialImageName, serverInfo.dMaterialPrice, new buttonInfo());
		} else {
			List<MaterialItem> items = new ArrayList<MaterialItem>();
			FillMaterialList(items, strID);
			if (items.size() == 0)
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.item_not_found), Toast.LENGTH_LONG).show();
			else {
				final ArrayAdapter<MaterialItem> materialAdapter = new ArrayAdapter<MaterialItem>(this, android.R.layout.simple_list_item_1, items);

				final ListPopupWindow popupWindow = new ListPopupWindow(this);
				popupWindow.setAdapter(materialAdapter);
				popupWindow.setAnchorView(findViewById(R.id.searchAddMaterialButton));
				popupWindow.setWidth(150);
				popupWindow.setHeight(300);
				popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						popupWindow.dismiss();
						if (((MainApplication) getApplicationContext()).serverData().getMaterialInfoFromID(
								Long.toString(materialAdapter.getItem(position).getId()))) {
							ServerData serverInfo = ((MainApplication) getApplicationContext()).serverData();
							addOrderItem(serverInfo.nMaterialID, serverInfo.strMaterialName, serverInfo.strMaterialImageName, serverInfo.dMaterialPrice, new buttonInfo());
						}
					}
				});

				popupWindow.show();
			}
		}
	}

	/**
	 * Collects materials whose NAME contains strMaterialName, case-sensitively; an empty search
	 * string matches every non-empty name. IDs are parsed as int, so non-numeric or
	 * out-of-int-range values become 0.
	 */
	private void FillMaterialList(List<MaterialItem> items, String strMaterialName) {
		try (FileReader reader = new FileReader(PasswordActivity.materialPath)) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(reader));

			doc.getDocumentElement().normalize();
			NodeList nodeList = doc.getElementsByTagName("Material");

			for (int i = 0; i < nodeList.getLength(); i++) {
				Element materialElement = (Element) nodeList.item(i);
				NodeList tempNodeList = materialElement.getElementsByTagName("NAME");
				Element materialNameElement = (Element) tempNodeList.item(0);

				NodeList nameNodeList = materialNameElement.getChildNodes();
				String strName = nameNodeList.item(0).getNodeValue();
				if (strName.length() > 0 && strName.contains(strMaterialName)) {
					tempNodeList = materialElement.getElementsByTagName("ID");
					Element materialIDElement = (Element) tempNodeList.item(0);
					nameNodeList = materialIDElement.getChildNodes();
					long nID;
					try {
						nID = Integer.parseInt(nameNodeList.item(0).getNodeValue());
					} catch (Exception e) {
						nID = 0;
					}
					MaterialItem materialItem = new MaterialItem(nID, strName);
					items.add(materialItem);
				}
			}
		} catch (Exception x) {
			Toast.makeText(getApplicationContext(), "Exception " + x.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Prompts for a code or name; both the OK button and the keyboard's Done action run the
	 * search.
	 */
	private void searchAddMaterial() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);
		input.setSingleLine();

		alert.setTitle(getResources().getString(R.string.enter_material_id));
		alert.setView(input);

		alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				searchAddMaterial(input.getText().toString(), input);
			}
		});

		alert.setNegativeButton(getResources().getString((R.string.cancel)), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		// Keeps the shown dialog so the Done handler can dismiss it; the OK button closes the
		// dialog by itself.
		final AlertDialog alertDialog = alert.show();

		input.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					searchAddMaterial(v.getText().toString(), input);
					alertDialog.dismiss();
					handled = true;
				}
				// Returning false for other actions lets the EditText handle them normally.
				return handled;
			}
		});
	}

	/**
	 * Dispatches the fixed toolbar buttons by view ID; generated tiles go to the activity's own
	 * onClick instead.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.searchAddMaterialButton:
				searchAddMaterial();
				break;
			case R.id.printOrderButton:
				printOrder();
				break;
			case R.id.changeTableButton:
				changeTable();
				break;
			case R.id.mergeWithTableButton:
				mergeWithTable();
				break;
			case R.id.cancelOrderButton:
				cancelOrder();
				break;
			case R.id.closeOrderButton:
				closeOrder();
				break;
			case R.id.sendOrderButton:
				sendItemsToServer();
				break;
			case R.id.saveOrderButton:
				saveOrder();
				break;
			case R.id.increaseQuantityButton:
				increaseOrderQuantity();
				break;
			case R.id.decreaseQuantityButton:
				decreaseOrderQuantity();
				break;
			case R.id.freeButton:
				setFree();
				break;
			}
		}
	};

	/**
	 * Back goes through cancelOrder, so unsent lines trigger a prompt before leaving.
	 */
	@Override
	// ---------------------------------------------
	public void onBackPressed() {
		// ---------------------------------------------
		cancelOrder();
	}

	// ---------------------------------
	View insertTextPhoto(int width, int height, buttonInfo bInfo) {
		// ---------------------------------
		Bitmap bitmap = decodeSampledBitmapFromUri(PasswordActivity.imagesPath + File.separator + bInfo.strImageName, 150, 150);
		// Builds a vertical tile: an ImageButton filling the top three quarters of the height (204
		// px for a 272 px tile) with the centered name below. The image is decoded for a 150x150
		// target; a null bitmap leaves the button without an image.
		LinearLayout layout = new LinearLayout(new ContextThemeWrapper(this.getApplicationContext(), R.style.AppTheme));
		layout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		layout.setOrientation(LinearLayout.VERTICAL);

		ImageButton imageView = new ImageButton(layout.getContext());
		// View IDs come from the item ID: nID for the image, nID + 1000 for the label and nID +
		// 2000 for text buttons. The click handlers read the tag, not these IDs.
		imageView.setId(bInfo.nID);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height * 3 / 4));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setTag(bInfo);
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		imageView.setOnClickListener(this);
		// Category tiles get this long-click listener too; onLongClick consumes their long presses
		// without any action.
		imageView.setOnLongClickListener(this);

		TextView textView = new TextView(layout.getContext());
		textView.setId(bInfo.nID + 1000);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setText(bInfo.strName);

		layout.addView(imageView);
		layout.addView(textView);
		return layout;
	}

	// ---------------------------------
	View insertTextButton(int width, int height, buttonInfo bInfo) {
		// ---------------------------------
		Button bView = new Button(new ContextThemeWrapper(this.getApplicationContext(), R.style.AppTheme));
		// Text-only button for category2 entries, rotated -90 degrees. No long-click listener is
		// attached.
		bView.setId(bInfo.nID + 2000);
		bView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		bView.setText(bInfo.strName);
		bView.setTextAppearance(new ContextThemeWrapper(this.getApplicationContext(), R.style.AppTheme),
				android.R.style.TextAppearance_DeviceDefault_Small);
		bView.setGravity(Gravity.CENTER_HORIZONTAL);
		bView.setTag(bInfo);
		bView.setRotation(-90);
		bView.setOnClickListener(this);

		return bView;
	}

	@Override
	// ---------------------------------
	public void onClick(View view) {
		// ---------------------------------
		try {
			// The tag decides the action. A category reloads materials, a material adds an order
			// line with its units and prices, and a category2 reloads categories and, through
			// fillCategory, materials. A view without a buttonInfo tag throws and ends in the
			// toast.
			buttonInfo bInfo = (buttonInfo) view.getTag();

			if (bInfo.nType == nTypeCategory) {
				nCategoryID = bInfo.nID;
				fillMaterial();
			}

			if (bInfo.nType == nTypeMaterial)
				addOrderItem(bInfo.nID, bInfo.strName, bInfo.strImageName, bInfo.dPrice, bInfo);

			if (bInfo.nType == nTypeCategory2) {
				nCategory2ID = bInfo.nID;
				fillCategory();
			}
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Adds one unit (quantity 1.0) of the item with its base price and the five unit/price pairs
	 * from units. It then refreshes the list, scrolls to the returned position and updates the
	 * total. With Settings.bCollectMaterial the adapter's addItemAfterSearch is used, otherwise
	 * addItem.
	 */
	void addOrderItem(long nID, String strName, String strImageName, double dPrice, buttonInfo units) {
		int nPos;
		String lang = ((MainApplication) getApplicationContext()).serverData().lang;
		String[] u = units.strUnits;
		Double[] p = units.dPrices;
		if (Settings.bCollectMaterial)
			nPos = orderAdapter.addItemAfterSearch(nID, strName, "", strImageName, lang, 0.0, dPrice, p[0], p[1], p[2], p[3], p[4], u[0], u[1], u[2],
					u[3], u[4], 1.0);
		else
			nPos = orderAdapter.addItem(nID, strName, "", lang, strImageName, 0.0, dPrice, p[0], p[1], p[2], p[3], p[4], u[0], u[1], u[2], u[3],
					u[4], 1.0, false, null, null);
		orderAdapter.notifyDataSetChanged();
		selectLastAdded(nPos);
		updateTotalPrice();
	}

	@Override
	// ---------------------------------
	public boolean onLongClick(View view) {
		// ---------------------------------
		try {
			// Only material tiles open ImageActivity, passing their big image name, which stays
			// null when BINAME is absent. Returning true marks every long press as consumed, so no
			// click follows it.
			buttonInfo bInfo = (buttonInfo) view.getTag();

			if (bInfo.nType == nTypeMaterial) {
				Intent intent = new Intent(view.getContext(), ImageActivity.class);
				intent.putExtra("strBigImageName", bInfo.strBigImageName);
				startActivityForResult(intent, 0);
			}
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		return true;
	}

	// ---------------------------------
	static public Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight) {
		// ---------------------------------
		Bitmap bitmap = null;
		// Decodes in two passes: the bounds-only pass fills outWidth and outHeight without
		// allocating pixels, then the real decode uses the computed sample size. Any exception
		// leaves the result null.
		try {
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
			;
		}
		return bitmap;
	}

	// ---------------------------------
	static public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// ---------------------------------
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Uses the ratio of the smaller side and rounds it. Example: a 600x400 image with a
		// 150x150 target gives round(400/150) = 3; a 300x900 portrait gives round(300/150) = 2; an
		// image within the target keeps 1.
		if (height > reqHeight || width > reqWidth) {
			if (width > height)
				inSampleSize = Math.round((float) height / (float) reqHeight);
			else
				inSampleSize = Math.round((float) width / (float) reqWidth);
		}
		return inSampleSize;
	}

	/**
	 * ViewFactory callback that supplies a black, full-size ImageView scaled with FIT_XY for each
	 * child a ViewSwitcher requests.
	 */
	@Override
	// ----------------------------------------------------------------------
	public View makeView() {
		// ----------------------------------------------------------------------
		ImageView bigImageView = new ImageView(this);
		bigImageView.setBackgroundColor(Color.BLACK);
		bigImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		bigImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return bigImageView;
	}

	/**
	 * Gives other classes access to the adapter that holds this table's order lines.
	 */
	public OrderAdapter getOrderAdapter() {
		return orderAdapter;
	}
}
