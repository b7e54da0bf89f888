/*
 * Checks TableActivity, which makes one action bar tab per hall in the halls extra and a
 * TableFramgment per tab that lays out table buttons and colours and numbers them from table
 * state. The first test reads that state from the seeded SQL database, the second runs without
 * tables and with no SQL server, and the third feeds status strings straight to updateTables.
 * Fragments are found with their hall id as tag.
 */
package com.bravitra.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.SqlServer;

/** Jobs 10 and 11: the tables screen, a tab and a TableFramgment per hall. */
@RunWith(RobolectricTestRunner.class)
public class TablesTest {
	SqlServer sql;

	@Before
	public void setUp() throws Exception {
		TestData.install();
	}

	@After
	public void tearDown() throws Exception {
		if (sql != null)
			sql.stop();
	}

	/**
	 * Starts the screen for user 11 with the given hall ids, separated by |.
	 */
	TableActivity start(String halls) {
		Intent intent = new Intent().putExtra("userID", "11").putExtra("halls", halls);
		return Robolectric.buildActivity(TableActivity.class, intent).setup().get();
	}

	RelativeLayout tables(TableActivity activity) {
		return activity.findViewById(R.id.table_Fragment_l);
	}

	@Test
	public void hallTablesTakeTheirStateFromSql() throws Exception {
		// The SQL server takes port 1433, and ipstr carries a named instance after the backslash.
		sql = new SqlServer(1433, TestData.SEED);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("ipstr", "127.0.0.1\\SQLEXPRESS").commit();
		TableActivity activity = start("1|2");
		assertEquals(2, activity.getActionBar().getTabCount());
		assertEquals("Terrace", activity.getActionBar().getTabAt(1).getText());
		TableFramgment hall = (TableFramgment) activity.getFragmentManager().findFragmentByTag("1");
		// Hall 1 has four table buttons, and table ids serve as view ids.
		assertEquals(4, hall.buttonList.size());
		Button t2 = tables(activity).findViewById(2);
		// Table 2's order number arrives after the SQL read, so the caption is polled.
		TestData.waitFor(() -> t2.getText().toString().contains("Order No. 101"));
		assertEquals("(2)T2\nOrder No. 101", t2.getText().toString());
		Button t1 = tables(activity).findViewById(1);
		assertEquals(shadowOf(activity.getDrawable(R.drawable.red)).getCreatedFromResId(),
				shadowOf(t1.getBackground()).getCreatedFromResId());

		// Clicking a table must start OrderActivity with its hall and table ids as strings.
		t1.performClick();
		Intent order = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("1", order.getStringExtra("hallID"));
		assertEquals("1", order.getStringExtra("tableID"));
		// The caption is reset by hand so only the refresh run for STATIC_RESULT can bring the
		// order number back.
		hall.buttonList.get(1).setText("T2");
		hall.onActivityResult(TableFramgment.STATIC_RESULT, 0, null);
		TestData.waitFor(() -> t2.getText().toString().contains("Order No. 101"));

		// the bill is closed: the order number goes with the next refresh
		TestData.sql("UPDATE mnrPOSTable SET Flag=0 WHERE ID=2");
		hall.onActivityResult(TableFramgment.STATIC_RESULT, 0, null);
		TestData.waitFor(() -> t2.getText().toString().equals("T2"));
	}

	@Test
	public void withoutTablesFourCustomerTilesAndNoServerGivesTheNetworkToast() throws Exception {
		// Without tables each hall shows four customer tiles, two tabs even for an empty halls
		// extra, and with no SQL server the load must end in a toast starting NetWork error.
		Settings.bWithTable = false;
		TableActivity activity = start("");
		assertEquals(2, activity.getActionBar().getTabCount());
		assertEquals(4, tables(activity).getChildCount());
		assertEquals("()Customer 1", ((Button) tables(activity).getChildAt(0)).getText().toString());
		TestData.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("NetWork error"));
	}

	@Test
	public void statusTokensColourAndNumberTheTables() throws Exception {
		TableActivity activity = start("2");
		TableFramgment hall = (TableFramgment) activity.getFragmentManager().findFragmentByTag("2");
		// Each status token is a tab, then id|state: state -1 must colour table 1 yellow, and a
		// number is shown as the order number, as 78 on table 2.
		hall.updateTables("\t1|-1\t2|77");
		assertEquals(shadowOf(activity.getDrawable(R.drawable.yello)).getCreatedFromResId(),
				shadowOf(hall.buttonList.get(0).getBackground()).getCreatedFromResId());
		hall.updateTables("\t2|78");
		assertEquals("(4)E2\nOrder No. 78", hall.buttonList.get(1).getText().toString());
	}
}
