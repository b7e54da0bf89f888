/*
 * Robolectric tests of OrderActivity and its dialogs, run against an OrderServer that each test
 * starts with TestData.SERVER_FILES. Settings.nPort points the app at that server. open() builds
 * the order screen for a table of hall 1 as user 11 and waits until the latest dialog has closed.
 * The helper methods find material tiles, order lines, row views, the total and popup entries, so
 * each test can act as a user: adding and editing lines, searching, sending, saving, closing,
 * changing and merging tables, choosing remarks and units, printing, viewing images and working
 * with no server.
 */
package com.bravitra.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import stubs.OrderServer;

/** Jobs 12 to 23: the order screen against the order server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	OrderServer server;

	@Before
	public void setUp() throws Exception {
		TestData.install();
		// Port 0 lets the system pick a free port, and getPort reports the port actually bound.
		server = new OrderServer(0, TestData.SERVER_FILES);
		// nPort is static, so every OrderActivity built in this test uses this server.
		Settings.nPort = server.getPort();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	OrderActivity open(String tableID) throws Exception {
		// The table name is "T" followed by the ID, for example "T1". pick later matches the
		// change and merge lists by that name.
		Intent intent = new Intent().putExtra("userID", "11").putExtra("hallID", "1").putExtra("tableID", tableID)
				.putExtra("tableName", "T" + tableID);
		OrderActivity activity = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
		// The order screen shows a dialog while it loads. The test carries on only once that
		// dialog is no longer showing.
		TestData.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	/** Taps the material button of that name. */
	void tapMaterial(OrderActivity activity, String name) {
		// materialLayout holds one column per child, and each column holds tiles. In a tile, child
		// 0 is the tapped button and child 1 the name label.
		LinearLayout materials = activity.findViewById(R.id.materialLayout);
		for (int column = 0; column < materials.getChildCount(); column++) {
			LinearLayout three = (LinearLayout) materials.getChildAt(column);
			for (int i = 0; i < three.getChildCount(); i++) {
				LinearLayout tile = (LinearLayout) three.getChildAt(i);
				if (((TextView) tile.getChildAt(1)).getText().toString().equals(name)) {
					tile.getChildAt(0).performClick();
					return;
				}
			}
		}
		// Reached only when no tile in any column has that name.
		throw new AssertionError("no material " + name);
	}

	/** The picture of the first column's material tile i. */
	View tile(OrderActivity activity, int i) {
		LinearLayout three = (LinearLayout) ((LinearLayout) activity.findViewById(R.id.materialLayout)).getChildAt(0);
		return ((LinearLayout) three.getChildAt(i)).getChildAt(0);
	}

	OrderItem line(OrderActivity activity, int i) {
		return (OrderItem) activity.getOrderAdapter().getItem(i);
	}

	View row(OrderActivity activity, int i) {
		// Passing no convertView makes the adapter build a new row. Clicks on its buttons then act
		// on line i.
		return activity.getOrderAdapter().getView(i, null, (ListView) activity.findViewById(R.id.orderList));
	}

	String total(OrderActivity activity) {
		return ((TextView) activity.findViewById(R.id.totalPriceTextView)).getText().toString();
	}

	void click(OrderActivity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Picks the item of the list popup that shows text. */
	void pick(String text) {
		// Entries are matched by toString. For TableItem and MaterialItem that returns the name.
		ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
		ListView list = popup.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().equals(text)) {
				popup.performItemClick(i);
				return;
			}
		throw new AssertionError("no item " + text);
	}

	@Test
	public void menuTapsAddLinesAndTheKeysChangeTheLastNewLine() throws Exception {
		OrderActivity activity = open("3");
		// The counts of second-level and top-level category buttons come from the installed test
		// data.
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.categor2Layout)).getChildCount());
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.categoryLayout)).getChildCount());
		assertTrue(((ImageButton) tile(activity, 0)).getDrawable() != null);
		tapMaterial(activity, "Tea");
		tapMaterial(activity, "Coffee");
		assertEquals(2, activity.getOrderAdapter().getCount());
		// The plus key acts on the last new line, Coffee, and makes its quantity 2. Tea costs 2.0,
		// so Coffee must cost 2.5: 2.0 + 2 × 2.5 = 7.0.
		click(activity, R.id.increaseQuantityButton);
		assertEquals(2.0, line(activity, 1).getQuantity(), 0);
		assertEquals("Total: 7.0", total(activity));
		click(activity, R.id.decreaseQuantityButton);
		// Minus brings Coffee back to 1, and free sets its price to 0. Only Tea's 2.0 is left.
		click(activity, R.id.freeButton);
		assertEquals(0.0, line(activity, 1).getPrice(), 0);
		assertEquals(2.0, line(activity, 0).getPrice(), 0);
		// A 10 percent tax on the 2.0 subtotal is 0.20, giving a total of 2.20. nTax is static, so
		// it is set back to 0 for the other tests.
		Settings.nTax = 10;
		activity.updateTotalPrice();
		assertEquals("Subtotal: 2.0  Tax: 0.20  Total: 2.20", total(activity));
		Settings.nTax = 0;
	}

	@Test
	public void searchAddsByCodeOffersNamesAndReportsNothingFound() throws Exception {
		OrderActivity activity = open("3");
		// The code 5000102 adds Coffee directly. "Chee" offers the matching names in a list popup.
		// "zzz" finds nothing and shows item_not_found.
		for (String typed : new String[] { "5000102", "Chee", "zzz" }) {
			click(activity, R.id.searchAddMaterialButton);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) shadowOf(dialog).getView()).setText(typed);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling the main looper runs the work each search posts before the next search
			// starts.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(activity.getString(R.string.item_not_found), ShadowToast.getTextOfLatestToast());
		assertEquals("Coffee", line(activity, 0).getName());
		// The popup that "Chee" opened is still the latest one, because "zzz" opens none. Picking
		// Cheese adds a second line.
		pick("Cheese");
		assertEquals("Cheese", line(activity, 1).getName());
	}

	@Test
	public void sentOrderComesBackWithItsNoteAndNumber() throws Exception {
		OrderActivity activity = open("4");
		click(activity, R.id.sendOrderButton);
		// Sending with no lines only shows the no_ordered_item toast.
		assertEquals(activity.getString(R.string.no_ordered_item), ShadowToast.getTextOfLatestToast());
		tapMaterial(activity, "Tea");
		((EditText) activity.findViewById(R.id.orderRemarkEditText)).setText("window");
		((EditText) activity.findViewById(R.id.orderChairCountEditText)).setText("3");
		click(activity, R.id.sendOrderButton);
		// Sending completes in the background and then finishes the activity.
		TestData.waitFor(activity::isFinishing);
		assertEquals(activity.getString(R.string.send_successful), ShadowToast.getTextOfLatestToast());

		OrderActivity again = open("4");
		assertEquals(1, again.getOrderAdapter().getCount());
		assertTrue(line(again, 0).isSent());
		assertEquals("Tea", line(again, 0).getName());
		assertEquals("window", ((EditText) again.findViewById(R.id.orderRemarkEditText)).getText().toString());
		assertEquals("3", ((EditText) again.findViewById(R.id.orderChairCountEditText)).getText().toString());
		// The order ID text and BillID shown after reopening come from the server's answer for
		// table 4.
		assertEquals("-1", ((TextView) again.findViewById(R.id.orderIDTextView)).getText().toString());
		assertEquals("1", again.BillID);
	}

	@Test
	public void savedOrderReturnsWhenTheTableIsOpenedAgain() throws Exception {
		OrderActivity activity = open("2");
		tapMaterial(activity, "Coffee");
		((EditText) activity.findViewById(R.id.orderRemarkEditText)).setText("birthday");
		((EditText) activity.findViewById(R.id.orderChairCountEditText)).setText("5");
		click(activity, R.id.saveOrderButton);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertTrue(new File(PasswordActivity.invoicesPath, "1-2").isFile());
		OrderActivity again = open("2");
		assertEquals("Coffee", line(again, 0).getName());
		// A saved line comes back unsent, unlike a line from the server.
		assertFalse(line(again, 0).isSent());
		assertEquals("birthday", ((EditText) again.findViewById(R.id.orderRemarkEditText)).getText().toString());
		assertEquals("5", ((EditText) again.findViewById(R.id.orderChairCountEditText)).getText().toString());
	}

	@Test
	public void closeNeedsEverythingSentThenClosesTheTable() throws Exception {
		OrderActivity empty = open("1");
		// With no lines, close finishes the screen at once.
		click(empty, R.id.closeOrderButton);
		assertTrue(empty.isFinishing());

		OrderActivity activity = open("1");
		tapMaterial(activity, "Tea");
		click(activity, R.id.sendOrderButton);
		TestData.waitFor(activity::isFinishing);
		OrderActivity sent = open("1");
		tapMaterial(sent, "Coffee");
		click(sent, R.id.closeOrderButton);
		// A line that has not been sent, Coffee, stops the close.
		assertFalse(sent.isFinishing());
		click(sent, R.id.decreaseQuantityButton);
		// Once the unsent line is removed, close goes through, and table 1 opens empty afterwards.
		sent.getOrderAdapter().deleteItem(1);
		click(sent, R.id.closeOrderButton);
		TestData.waitFor(sent::isFinishing);
		assertEquals(0, open("1").getOrderAdapter().getCount());
	}

	@Test
	public void changeAndMergeMoveTheOrderToAnotherTable() throws Exception {
		OrderActivity activity = open("3");
		tapMaterial(activity, "Tea");
		click(activity, R.id.sendOrderButton);
		TestData.waitFor(activity::isFinishing);

		OrderActivity moving = open("3");
		click(moving, R.id.changeTableButton);
		// Choosing T1 moves the order. The screen stays open with tableID and the header switched
		// to table 1, and table 3 is left empty.
		pick("T1");
		TestData.waitFor(() -> "1".equals(moving.tableID));
		assertEquals("Table: T1", ((TextView) moving.findViewById(R.id.tableTextView)).getText().toString());
		assertEquals(0, open("3").getOrderAdapter().getCount());

		OrderActivity merging = open("1");
		click(merging, R.id.mergeWithTableButton);
		// Merging into T2 finishes the screen and moves Tea to table 2's order.
		pick("T2");
		TestData.waitFor(merging::isFinishing);
		assertEquals("Tea", line(open("2"), 0).getName());
	}

	@Test
	public void cancelLeavesAtOnceOrAsksFirst() throws Exception {
		OrderActivity activity = open("3");
		tapMaterial(activity, "Tea");
		// Back with a new line asks first. Only the positive button finishes the screen.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		OrderActivity empty = open("3");
		// With nothing ordered, cancel finishes at once.
		click(empty, R.id.cancelOrderButton);
		assertTrue(empty.isFinishing());
	}

	@Test
	public void lineDialogEditsDeletesAndReturns() throws Exception {
		OrderActivity activity = open("4");
		tapMaterial(activity, "Tea");
		// The quantity button opens OrderDialog for that line. Plus makes it 2, and the remark
		// text becomes the line's remark.
		row(activity, 0).findViewById(R.id.quantityButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.increaseButton).performClick();
		((EditText) dialog.findViewById(R.id.remarkEditText)).setText("hot");
		dialog.findViewById(R.id.orderDialogOkButton).performClick();
		assertEquals(2.0, line(activity, 0).getQuantity(), 0);
		assertEquals("hot", line(activity, 0).getRemark());

		row(activity, 0).findViewById(R.id.quantityButton).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.quantityDialogEditText)).setText("x");
		// The quantity "x" is not a number, so OK leaves the dialog open. The quantity 0 then
		// removes the line.
		dialog.findViewById(R.id.orderDialogOkButton).performClick();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.quantityDialogEditText)).setText("0");
		dialog.findViewById(R.id.orderDialogOkButton).performClick();
		assertEquals(0, activity.getOrderAdapter().getCount());

		// A line that has already been sent: Burger, price 8.0, quantity 2.
		activity.AddList(java.util.Collections.singletonList(new OrderItem(3L, "Burger", "", "en", "3.png", 8.0, 2.0, "", 0, 0, true, null, null)), "");
		row(activity, 0).findViewById(R.id.quantityButton).performClick();
		dialog = ShadowDialog.getLatestDialog();
		// OK on a sent line leaves that line as it is and appends an unsent line with -2.0, minus
		// the sent quantity.
		dialog.findViewById(R.id.orderDialogOkButton).performClick();
		assertEquals(2, activity.getOrderAdapter().getCount());
		assertEquals(-2.0, line(activity, 1).getQuantity(), 0);
		assertFalse(line(activity, 1).isSent());
	}

	@Test
	public void remarkListsFillByTheirFlags() throws Exception {
		OrderActivity activity = open("4");
		tapMaterial(activity, "Tea");
		// The add, non and cook buttons each fill remarkAdapter with two remarks. The first
		// remark's name is listed at the same index.
		int[] buttons = { R.id.addRemark, R.id.nonRemark, R.id.cookRemark };
		String[] first = { "Cheese", "Cheese", "Well done" };
		for (int i = 0; i < 3; i++) {
			row(activity, 0).findViewById(R.id.quantityButton).performClick();
			OrderDialog dialog = (OrderDialog) ShadowDialog.getLatestDialog();
			dialog.findViewById(buttons[i]).performClick();
			assertEquals(2, dialog.remarkAdapter.getCount());
			assertEquals(first[i], ((RemarkItem) dialog.remarkAdapter.getItem(0)).getName());
			// Both are dismissed, so the next pass's getLatestDialog returns the dialog that the
			// next quantity button opens.
			ShadowDialog.getLatestDialog().dismiss();
			dialog.dismiss();
		}
	}

	@Test
	public void tickedRemarksNameThePriceTheLineAndStayThroughEditsAndSending() throws Exception {
		// With this flag on, ticked remark prices are added to the line's price.
		Settings.bRemarkWithPrice = true;
		OrderActivity activity = open("4");
		tapMaterial(activity, "Tea");
		row(activity, 0).findViewById(R.id.quantityButton).performClick();
		OrderDialog dialog = (OrderDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.remarkEditText)).setText("extra napkins");
		dialog.findViewById(R.id.addRemark).performClick();
		for (int i = 0; i < 2; i++)
			dialog.remarkAdapter.getView(i, null, null).findViewById(R.id.remarkListCheckBox).performClick();
		dialog.findViewById(R.id.orderDialogOkButton).performClick();
		row(activity, 0).findViewById(R.id.quantityButton).performClick();
		// The dialog is reopened and plus pressed. The ticks are kept as [1, 2], and the total is
		// (2.0 + 1.5 + 0.5) × 2 = 8.0.
		ShadowDialog.getLatestDialog().findViewById(R.id.increaseButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.orderDialogOkButton).performClick();
		assertEquals("[1, 2]", line(activity, 0).getSelectionList().toString());
		assertEquals("Total: 8.0", total(activity));
		// The name shows the free remark first, then each ticked remark with its price.
		String named = "Tea (extra napkins,Cheese:1.5,Onion:0.5)";
		assertEquals(named, ((TextView) row(activity, 0).findViewById(R.id.orderItemName)).getText().toString());
		click(activity, R.id.sendOrderButton);
		TestData.waitFor(activity::isFinishing);

		// After sending, the reopened line has the same total and name, so the ticked remarks go
		// to the server and come back from it.
		OrderActivity again = open("4");
		assertEquals("Total: 8.0", total(again));
		assertEquals(named, ((TextView) row(again, 0).findViewById(R.id.orderItemName)).getText().toString());
	}

	@Test
	public void unitDialogSetsTheUnitAndItsPrice() throws Exception {
		OrderActivity activity = open("4");
		tapMaterial(activity, "Tea");
		View row = row(activity, 0);
		assertTrue(row.findViewById(R.id.unitButton).isEnabled());
		row.findViewById(R.id.unitButton).performClick();
		UnitDialog dialog = (UnitDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, dialog.unitAdapter.getCount());
		// Idling lets the list lay out its rows, so getChildAt can reach the check boxes.
		shadowOf(Looper.getMainLooper()).idle();
		CheckBox cup = dialog.lView.getChildAt(0).findViewById(R.id.remarkListCheckBox);
		CheckBox pot = dialog.lView.getChildAt(1).findViewById(R.id.remarkListCheckBox);
		// Ticking pot unticks cup, because only one unit can be chosen. Tapping pot again leaves
		// it ticked.
		pot.performClick();
		assertFalse(cup.isChecked());
		pot.performClick();
		assertTrue(pot.isChecked() && !cup.isChecked());
		dialog.findViewById(R.id.orderDialogOkButton).performClick();
		// Unit 2 is chosen, and the line takes that unit's price of 6.0.
		assertEquals(2, line(activity, 0).getSelUnit());
		assertEquals(6.0, line(activity, 0).getPrice(), 0);

		// with no unit 2, the second row is unit 3
		tapMaterial(activity, "Coffee");
		// With unit 2 blank, the dialog's second row stands for unit 3, priced 9.0.
		line(activity, 1).setUnit2("");
		row(activity, 1).findViewById(R.id.unitButton).performClick();
		UnitDialog jug = (UnitDialog) ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		jug.lView.getChildAt(1).findViewById(R.id.remarkListCheckBox).performClick();
		jug.findViewById(R.id.orderDialogOkButton).performClick();
		assertEquals(3, line(activity, 1).getSelUnit());
		assertEquals(9.0, line(activity, 1).getPrice(), 0);
	}

	@Test
	public void anAnsweredPrintClosesTheOrderWithoutAnError() throws Exception {
		OrderActivity activity = open("4");
		ServerData data = ((MainApplication) activity.getApplication()).serverData();
		// One answer of "OK1" with length 15 and no extra body. The 15 bytes are the echoed
		// command name.
		data.commander = new ProtocolTest().serve(new Object[] { "OK1", 15, "", 0 });
		data.sendPrintOrderToServer("11", "1", 1, 4, activity);
		// After an OK answer the print closes its progress dialog, finishes the order screen and
		// shows no toast.
		TestData.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(activity.isFinishing());
		assertEquals(null, ShadowToast.getLatestToast());
	}

	@Test
	public void longPressOnAMaterialShowsItsBigImage() throws Exception {
		OrderActivity activity = open("4");
		long down = SystemClock.uptimeMillis();
		tile(activity, 0).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Idling for one second, longer than a long press, before lifting makes this a long press.
		// It opens b1.png at full size instead of adding a line.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		tile(activity, 0).dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, activity.getOrderAdapter().getCount());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("b1.png", intent.getStringExtra("strBigImageName"));
		ImageActivity image = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
		android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) image.findViewById(R.id.imageView)).getDrawable()).getBitmap();
		// ImageActivity shows the big image at its own width of 96.
		assertEquals(96, shown.getWidth());
	}

	@Test
	public void noOrderServerShowsCommanderFailed() throws Exception {
		server.stop();
		// Stopping the server first makes every connection fail. The count of handler threads is
		// taken before the screen opens.
		long running = commanderThreads();
		OrderActivity activity = open("4");
		// The toast joins commander_faild with the text of the connection error.
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.commander_faild) + new java.net.ConnectException("Connection refused")));
		assertEquals(0, activity.getOrderAdapter().getCount());
		tapMaterial(activity, "Tea");
		click(activity, R.id.sendOrderButton);
		// After the failed send, the test waits until no extra CommandHandler thread is left
		// running.
		TestData.waitFor(() -> commanderThreads() == running);
	}

	/**
	 * Counts live threads whose stack shows CommandHandler.run.
	 */
	static long commanderThreads() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> java.util.Arrays.toString(t.getStackTrace()).contains("CommandHandler.run")).count();
	}

	@Test
	public void galleryShowsEachImageAndATapShowsItLarge() throws Exception {
		MainActivity gallery = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout strip = gallery.findViewById(R.id.mainGallery);
		// The gallery has one child per file in the images folder. Tapping the first one fills the
		// image switcher.
		assertEquals(new File(PasswordActivity.imagesPath).list().length, strip.getChildCount());
		((LinearLayout) strip.getChildAt(0)).getChildAt(0).performClick();
		android.widget.ImageSwitcher switcher = gallery.findViewById(R.id.mainImageSwitcher);
		assertTrue(((android.widget.ImageView) switcher.getCurrentView()).getDrawable() != null);
	}
}
