/*
 * Unit-level checks on settings parsing and saving, on the order adapter's totals, quantity keys,
 * line naming and row colours, on the alert list adapter and on single-choice unit selection. Each
 * test starts from TestData.install, which lays down the data files and reloads Settings. Most
 * order tests take their adapter from a demo OrderActivity opened for hall 1, table 3, and then
 * put lines into its list directly.
 */
package com.bravitra.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the jobs: settings, order lines and units. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Before
	public void setUp() throws Exception {
		TestData.install();
	}

	@Test
	public void settingsLoadKeepOldValuesOnBadNumbersAndSaveKeepsTheFileFlags() throws Exception {
		// Port and tax are set first so the unparsable PORT "80x" and Tax "x" in the file can be
		// seen to leave them at 1234 and 5, while WithTable 10 reads as true and CollectMaterial 0
		// as false.
		Settings.nPort = 1234;
		Settings.nTax = 5;
		try (FileWriter fw = new FileWriter(PasswordActivity.settingPath)) {
			fw.write("<XML><WithTable>10</WithTable><CollectMaterial>0</CollectMaterial><PORT>80x</PORT><Tax>x</Tax><IP>127.0.0.2</IP></XML>");
		}
		Settings.loadSettings();
		assertTrue(Settings.bWithTable);
		assertFalse(Settings.bCollectMaterial);
		assertEquals(1234, (int) Settings.nPort);
		assertEquals(5, (int) Settings.nTax);
		assertEquals("127.0.0.2", Settings.strIP);

		// bWithTable is cleared before saving, yet after the reload it is expected true again, so
		// the save must write the file's WithTable flag rather than the field; strIP, nulled at
		// 54, must come back as the saved 127.0.0.3.
		Settings.bWithTable = false;
		Settings.strIP = "127.0.0.3";
		Settings.saveSettings();
		Settings.strIP = null;
		Settings.loadSettings();
		assertTrue(Settings.bWithTable);
		assertEquals("127.0.0.3", Settings.strIP);
		assertEquals(1234, (int) Settings.nPort);
	}

	/**
	 * Builds a demo OrderActivity through its whole lifecycle with hall 1 and table 3 in the
	 * intent and returns its adapter; gDemo is set on the application before the build.
	 */
	OrderAdapter adapter() {
		((MainApplication) RuntimeEnvironment.getApplication()).gDemo = true;
		Intent intent = new Intent().putExtra("hallID", "1").putExtra("tableID", "3");
		return Robolectric.buildActivity(OrderActivity.class, intent).setup().get().getOrderAdapter();
	}

	/**
	 * Shorthand for an order line of menu id with name "m"+id, empty texts, language en and no
	 * remarks; status, deleted and sent go into the constructor unchanged.
	 */
	OrderItem line(long id, double price, double qty, int status, int deleted, boolean sent) {
		return new OrderItem(id, "m" + id, "", "en", "", price, qty, "", status, deleted, sent, null, null);
	}

	@Test
	public void totalLeavesOutDeletedLinesAndCountsRemarkPricesByType() {
		OrderAdapter adapter = adapter();
		OrderItem withRemarks = line(1, 10, 2, 0, 0, false);
		withRemarks.setRemarkItems(Arrays.asList(new RemarkItem(0L, 0L, 0L, 1L, "a", "", 2.0, true, 3, 3, null),
				new RemarkItem(0L, 0L, 0L, 2L, "b", "", 1.5, true, 5, 4, null),
				new RemarkItem(0L, 0L, 0L, 3L, "c", "", 9.0, true, 4, 1, null)));
		adapter.addList(Arrays.asList(withRemarks, line(2, 100, 1, 0, 1, true)));
		Settings.bRemarkWithPrice = true;
		assertEquals(35.0, adapter.calculateTotal(), 0);
		Settings.bRemarkWithPrice = false;
		assertEquals(20.0, adapter.calculateTotal(), 0);
	}

	@Test
	public void keysTouchOnlyTheLastNewLineAndSearchAddsToUnsentLines() {
		OrderAdapter adapter = adapter();
		// Two searches for menu 7 must merge into one unsent line of quantity 2 rather than two
		// rows.
		adapter.addItemAfterSearch(7L, "m7", "", "", "en", 0.0, 3.0, 3.0, 0, 0, 0, 0, "", "", "", "", "", 1.0);
		adapter.addItemAfterSearch(7L, "m7", "", "", "en", 0.0, 3.0, 3.0, 0, 0, 0, 0, "", "", "", "", "", 1.0);
		assertEquals(1, adapter.getCount());
		assertEquals(2.0, adapter.getList().get(0).getQuantity(), 0);
		adapter.IncreaseQuantity();
		assertEquals(3.0, adapter.getList().get(0).getQuantity(), 0);

		// A sent line of menu 7, now last in the list, must be left alone by the keys: after
		// increase, decrease and free it still has quantity 1 and price 3.
		adapter.getList().add(line(7, 3, 1, 1, 0, true));
		adapter.IncreaseQuantity();
		adapter.decreaseQuantity();
		adapter.setFree();
		assertEquals(1.0, adapter.getList().get(1).getQuantity(), 0);
		assertEquals(3.0, adapter.getList().get(1).getPrice(), 0);
		// The expected 2 equals the row count before the call, so menu 8 goes into a new row.
		assertEquals(2, adapter.addItemAfterSearch(8L, "m8", "", "", "en", 0.0, 1.0, 1.0, 0, 0, 0, 0, "", "", "", "", "", 1.0));
		// With the unsent line gone, menu 7's only line is sent, so a search for it must not add
		// to that line; the test again expects 2.
		adapter.getList().remove(0);
		assertEquals(2, adapter.addItemAfterSearch(7L, "m7", "", "", "en", 0.0, 3.0, 3.0, 0, 0, 0, 0, "", "", "", "", "", 1.0));
	}

	@Test
	public void aLatinNameEndingInTheSeparatorNamesTheLine() {
		OrderAdapter adapter = adapter();
		// Second name "Cay&" with language tr: the row must show the part before the trailing &.
		adapter.getList().add(new OrderItem(1L, "Tea", "Cay&", "tr", "", 2.0, 1.0, "", 0, 0, false, null, null));
		TextView name = adapter.getView(0, null, null).findViewById(R.id.orderItemName);
		assertEquals("Cay", name.getText().toString());
	}

	@Test
	public void alertListsKeepTheirOwnModeAndRecycledRowsShowTheirPrices() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomAlertAdapter titles = new CustomAlertAdapter(activity, new ArrayList<String>(Arrays.asList("a")));
		// The first row's eight prices are all -1 and the second's are 1 to 8; drawing row 1 into
		// the view of row 0 checks that recycling shows the price views again.
		String[] none = { "-1", "-1", "-1", "-1", "-1", "-1", "-1", "-1" };
		String[] eight = { "1", "2", "3", "4", "5", "6", "7", "8" };
		CustomAlertAdapter prices = new CustomAlertAdapter(activity, new ArrayList<String>(Arrays.asList("b", "c")),
				new ArrayList<String>(Arrays.asList("1", "2")), null, new ArrayList<String[]>(Arrays.asList(none, eight)));
		// The constructor with one list gives a titles-only row, whose price view is gone.
		assertEquals(View.GONE, titles.getView(0, null, null).findViewById(R.id.textView_Price).getVisibility());
		View row = prices.getView(0, null, null);
		prices.getView(1, row, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.textView_Price8).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.new_view8).getVisibility());
	}

	@Test
	public void sentLinesTakeTheirStateColour() {
		OrderAdapter adapter = adapter();
		adapter.getList().addAll(Arrays.asList(line(1, 1, 1, 1, 0, true), line(2, 1, -1, 1, 1, true), line(3, 1, 1, 1, 1, true),
				line(4, 1, 1, 1, 0, false)));
		// Color.rgb(255, 0, 0) has the same value as Color.RED, so a sent live line and a sent
		// deleted line of quantity 1 share red, the deleted line of quantity -1 is cyan and the
		// unsent line stays white.
		int[] expected = { Color.rgb(255, 0, 0), Color.CYAN, Color.RED, Color.WHITE };
		for (int i = 0; i < expected.length; i++) {
			View row = adapter.getView(i, null, null);
			assertEquals(expected[i], ((ColorDrawable) row.getBackground()).getColor());
		}
	}

	@Test
	public void exactlyOneUnitStaysSelected() {
		List<UnitItem> units = new ArrayList<UnitItem>(Arrays.asList(new UnitItem("a", 1.0, true), new UnitItem("b", 2.0, false),
				new UnitItem("c", 3.0, false)));
		UnitAdapter adapter = new UnitAdapter(RuntimeEnvironment.getApplication(), 1L, units, false);
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		CheckBox[] boxes = new CheckBox[3];
		for (int i = 0; i < 3; i++)
			boxes[i] = adapter.getView(i, null, parent).findViewById(R.id.remarkListCheckBox);
		// Clicking c must select it, report unit 3 and clear a; clicking c again must not uncheck
		// it, so one unit always stays selected, and its price 3.0 is the selection price.
		boxes[2].performClick();
		assertEquals(3, adapter.getSelectionUnit());
		assertFalse(boxes[0].isChecked());
		boxes[2].performClick();
		assertTrue(boxes[2].isChecked());
		assertEquals(3.0, adapter.getSelectionPrice(), 0);
	}
}
