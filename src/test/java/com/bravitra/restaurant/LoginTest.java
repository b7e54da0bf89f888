/*
 * Robolectric tests of PasswordActivity. They cover the defaults written on first start, the
 * keypad, the settings and demo passwords, the licence check, a login checked against the SQL
 * server, and the demo path through the tables into an order screen. Each test builds a fresh
 * activity with start(). Only the SQL test sets the sql field.
 */
package com.bravitra.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.SqlServer;

/** Jobs 1 to 6: the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * This field is null except in loginChecksThePasswordOnTheSqlServer. tearDown stops the server
	 * so its port is not left held.
	 */
	SqlServer sql;

	@After
	public void tearDown() throws Exception {
		if (sql != null)
			sql.stop();
	}

	PasswordActivity start() {
		return Robolectric.buildActivity(PasswordActivity.class).setup().get();
	}

	void type(PasswordActivity activity, int... ids) {
		for (int id : ids)
			activity.findViewById(id).performClick();
	}

	/**
	 * The red toast uses a custom view, so its text is read from R.id.toast_text. The method
	 * returns null when no toast has been shown.
	 */
	String redToast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	@Test
	public void firstStartWritesDefaultsAndLoadsThem() {
		// Deleting the settings and user files forces the first-start path. That path writes the
		// default files and folders checked below.
		new File(PasswordActivity.settingPath).delete();
		new File(PasswordActivity.userPath).delete();
		PasswordActivity activity = start();
		assertTrue(new File(PasswordActivity.imagesPath).isDirectory());
		assertTrue(new File(PasswordActivity.invoicesPath).isDirectory());
		assertTrue(new File(PasswordActivity.hallPath).isFile());
		assertEquals("10.10.10.1", Settings.strIP);
		Spinner users = activity.findViewById(R.id.userSpinner);
		// The default user file gives three users, with Admin first.
		assertEquals(3, users.getCount());
		assertEquals("Admin", users.getItemAtPosition(0));
	}

	@Test
	public void keypadAppendsAndClearRemovesTheLastDigit() {
		PasswordActivity activity = start();
		// Three digits go in, and the clear button removes only the last one, leaving "12".
		type(activity, R.id.button_one, R.id.button_tow, R.id.button_nine, R.id.clearButton);
		assertEquals("12", ((EditText) activity.findViewById(R.id.tableNameEditText)).getText().toString());
	}

	@Test
	public void settingsPasswordOpensSettingsAndAWrongOneShowsTheRedToast() {
		PasswordActivity activity = start();
		// With 5 typed, settings does not open and the red toast reports the wrong password. After
		// the field is emptied, 0 opens SettingsActivity.
		type(activity, R.id.button_five, R.id.settingButton);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(redToast().contains("Invalid setting password"));
		((EditText) activity.findViewById(R.id.tableNameEditText)).setText("");
		type(activity, R.id.button_zero, R.id.settingButton);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void demoPasswordOpensTheTablesOffline() {
		PasswordActivity activity = start();
		// Password 0 followed by OK sets demo mode and goes straight to the tables with the user
		// ID "DemoID".
		type(activity, R.id.button_zero, R.id.okPasswordButton);
		assertTrue(((MainApplication) activity.getApplication()).gDemo);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TableActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("DemoID", intent.getStringExtra("userID"));
	}

	@Test
	public void anotherPasswordIsRefusedWithoutALicence() {
		PasswordActivity activity = start();
		// A Base64 licence that verifyLicense refuses. Any password other than the demo one must
		// then stop at the invalid_license toast.
		Settings.strLicense = "bm90IGEgbGljZW5jZQ==";
		type(activity, R.id.button_one, R.id.okPasswordButton);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.invalid_license), redToast());
		// Input that does not decode as Base64, and null, are both refused rather than thrown.
		assertFalse(EncryptUtil.verifyLicense("not base64 at all!"));
		assertFalse(EncryptUtil.verifyLicense(null));
	}

	@Test
	public void loginChecksThePasswordOnTheSqlServer() throws Exception {
		// The SQL server listens on 1433, seeded with TestData.SEED, before the activity that logs
		// in is built.
		sql = new SqlServer(1433, TestData.SEED);
		PasswordActivity activity = start();
		TestData.install();
		// Login runs off the main thread, so the test waits for the toast. The wrong password 9999
		// for Admin gives invalid_user.
		activity.doLogin("1", "9999", "Admin");
		TestData.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.invalid_user), ShadowToast.getTextOfLatestToast());

		// a full address with a named instance
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("ipstr", "127.0.0.1\\SQLEXPRESS").commit();
		// The address now names an instance after a backslash. The correct password 1234 logs in.
		activity.doLogin("1", "1234", "Admin");
		TestData.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TableActivity.class.getName(), intent.getComponent().getClassName());
		// The user's ID and hall list come from the seed. "1|2" becomes the halls filter that
		// TableActivity splits.
		assertEquals("11", intent.getStringExtra("userID"));
		assertEquals("1|2", intent.getStringExtra("halls"));
	}

	@Test
	public void demoReachesATableOrderScreen() {
		// With the hall file removed, start() writes the default one again. The demo sends no
		// halls, so all five of its halls get tabs.
		new File(PasswordActivity.hallPath).delete();
		PasswordActivity activity = start();
		type(activity, R.id.button_zero, R.id.okPasswordButton);
		TableActivity tables = Robolectric.buildActivity(TableActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals(5, tables.getActionBar().getTabCount());
		// The view with ID 1 inside the tables layout is the table button tapped here. It starts
		// OrderActivity.
		tables.findViewById(R.id.table_Fragment_l).findViewById(1).performClick();
		Intent open = shadowOf(tables).getNextStartedActivity();
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class, open).setup().get();
		// The demo table opens with three lines, and the first is already sent.
		assertEquals(3, order.getOrderAdapter().getCount());
		assertTrue(((OrderItem) order.getOrderAdapter().getItem(0)).isSent());
	}
}
