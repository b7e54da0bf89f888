/*
 * Drives SettingsActivity against an order server on a free port, whose port is put into Settings
 * before the activity is built so its download buttons reach that server. The tests cover the OK
 * button's writes to the settings file and shared preferences, the picture size spinner, licence
 * validation, the IP field's input filter and both download buttons. Results that arrive later are
 * polled with TestData.waitFor, and tearDown closes the server socket after each test.
 */
package com.bravitra.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.OrderServer;

/** Jobs 7 to 9: the settings screen and the downloads from the order server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	OrderServer server;
	SettingsActivity activity;

	@Before
	public void setUp() throws Exception {
		TestData.install();
		// Port 0 lets the system pick a free port; getPort reads back the one bound.
		server = new OrderServer(0, TestData.SERVER_FILES);
		Settings.nPort = server.getPort();
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void okSavesTheSettingsAndTheSqlLogin() throws Exception {
		// The device hash field is filled on start with EncryptUtil's hash, 64 characters long.
		assertEquals(EncryptUtil.getDeviceHash(), text(R.id.deviceHashEditText));
		assertEquals(64, text(R.id.deviceHashEditText).length());
		((EditText) activity.findViewById(R.id.settingsPortEditText)).setText("12777");
		((EditText) activity.findViewById(R.id.settingsTaxEditText)).setText("15");
		((EditText) activity.findViewById(R.id.SQLUser)).setText("waiter");
		((EditText) activity.findViewById(R.id.settingsUserNameEditText)).setText("Ali & <Veli>");
		((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
		// OK must close the screen, write IP, port and tax into the settings file and the SQL user
		// into shared preferences; the user name holds & and angle brackets so the reload at 229
		// shows they survive the XML file.
		activity.findViewById(R.id.settingsOKButton).performClick();
		assertTrue(activity.isFinishing());
		String saved = new String(Files.readAllBytes(new File(PasswordActivity.settingPath).toPath()));
		assertTrue(saved.contains("<IP>127.0.0.1</IP><PORT>12777</PORT>"));
		assertTrue(saved.contains("<Tax>15</Tax>"));
		assertEquals(15, (int) Settings.nTax);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals("waiter", prefs.getString("sqlusername", ""));
		// sizepic, the spinner's choice 1, is polled as it may be stored after the click returns.
		TestData.waitFor(() -> prefs.getInt("sizepic", 0) == 1);
		// strUserName is nulled so the assertion can only pass on a value read back from the file.
		Settings.strUserName = null;
		Settings.loadSettings();
		assertEquals("Ali & <Veli>", Settings.strUserName);
	}

	@Test
	public void theScreenOpensInAnyLanguageOnTheStoredPictureSize() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// With no stored language and picture size 1, a new screen must still fill its spinner,
		// Large first, and select position 1 once the main looper has run.
		prefs.edit().remove("lang").putInt("sizepic", 1).commit();
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Spinner spinner = again.findViewById(R.id.spinner);
		assertEquals("Large", spinner.getItemAtPosition(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, spinner.getSelectedItemPosition());
		assertEquals(1, prefs.getInt("sizepic", 0));
	}

	@Test
	public void validateRefusesALicenceThatIsNoSignature() {
		((EditText) activity.findViewById(R.id.licenseEditText)).setText("AAAA");
		activity.findViewById(R.id.validateLicenseButton).performClick();
		TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
		assertEquals(activity.getString(R.string.invalid_license), toast.getText().toString());
	}

	@Test
	public void ipFieldTakesPartialAddressesOnly() {
		EditText ip = activity.findViewById(R.id.settingsIPEditText);
		for (String typed : new String[] { "192.168.", "10.0.0.255", "256", "1.2.3.4.5", "1a" }) {
			ip.setText("");
			ip.append(typed);
			String expected = typed.matches("192.168.|10.0.0.255") ? typed : "";
			assertEquals(typed, expected, ip.getText().toString());
		}
	}

	@Test
	public void downloadDataFetchesTheXmlFilesAndTheSqlSettings() throws Exception {
		// The hall file is deleted before the click and ipstr removed after it, so both can only
		// come back from the download.
		new File(PasswordActivity.hallPath).delete();
		activity.findViewById(R.id.settingsDownloadXMLButton).performClick();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		prefs.edit().remove("ipstr").commit();
		TestData.waitFor(() -> prefs.getString("sqldbname", "").equals("restaurant") && prefs.contains("ipstr"));
		assertEquals("127.0.0.1", prefs.getString("ipstr", ""));
		assertEquals("2026-12-17", prefs.getString("date", ""));
		assertTrue(new String(Files.readAllBytes(new File(PasswordActivity.hallPath).toPath())).contains("Terrace"));
	}

	@Test
	public void downloadImagesFetchesEachNamedImageInsideImagesOnly() throws Exception {
		try (FileWriter fw = new FileWriter(PasswordActivity.imageNamePath)) {
			// One listed name climbs out of the images folder; only b2.png may be written, and
			// category.xml must not reappear in the data folder.
			fw.write("<XML><IMAGE><NAME>../category.xml</NAME></IMAGE><IMAGE><NAME>b2.png</NAME></IMAGE></XML>");
		}
		new File(PasswordActivity.imagesPath, "b2.png").delete();
		new File(PasswordActivity.directoryPath, "category.xml").delete();
		activity.findViewById(R.id.settingsDownloadImageButton).performClick();
		TestData.waitFor(() -> new File(PasswordActivity.imagesPath, "b2.png").length() > 0);
		assertFalse(new File(PasswordActivity.directoryPath, "category.xml").exists());
	}
}
