package com.bravitra.restaurant;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers: the order server's files laid out as a finished download leaves them, and waiting
 * for the app's worker threads.
 */
final class TestData {
	static final File SERVER_FILES = new File("stubs/orderserver");
	static final File SEED = new File("stubs/sqlserver/seed.sql");

	static void install() throws Exception {
		new File(PasswordActivity.imagesPath).mkdirs();
		new File(PasswordActivity.invoicesPath).mkdirs();
		for (File f : SERVER_FILES.listFiles()) {
			String dir = f.getName().endsWith(".xml") ? PasswordActivity.directoryPath : PasswordActivity.imagesPath;
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Settings.c = RuntimeEnvironment.getApplication();
		Settings.loadSettings();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("ipstr", "127.0.0.1").putString("sqldbname", "restaurant")
				.putString("sqlusername", "sa").putString("sqlpassword", "sa").putString("lang", "en").commit();
	}

	/** Runs one statement on the SQL stand-in; a query gives the first value it returns. */
	static int sql(String statement) throws Exception {
		try (Connection c = new net.sourceforge.jtds.jdbc.Driver().connect(
				"jdbc:jtds:sqlserver://127.0.0.1:1433;DatabaseName=restaurant;user=sa;password=sa", new Properties());
				Statement st = c.createStatement()) {
			if (!st.execute(statement))
				return st.getUpdateCount();
			ResultSet rs = st.getResultSet();
			rs.next();
			return rs.getInt(1);
		}
	}

	/** Runs the main looper until the condition holds, failing after 20 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
	}
}
