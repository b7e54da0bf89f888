/*
 * Forwards to H2 rather than speaking TDS to SQL Server as jTDS does; URL options other than
 * DatabaseName, user and password are dropped, and the info argument is never read.
 */
package net.sourceforge.jtds.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the jTDS driver: no Microsoft SQL Server can run here, so a
 * jdbc:jtds:sqlserver://HOST:PORT;DatabaseName=DB;user=U;password=P URL is handed on to the H2
 * server at the same host and port (stubs.SqlServer), in H2's SQL Server mode.
 */
public class Driver implements java.sql.Driver {
	private static final String PREFIX = "jdbc:jtds:sqlserver://";

	static {
		try {
			DriverManager.registerDriver(new Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String[] parts = url.substring(PREFIX.length()).split(";");
		Properties props = new Properties();
		String database = "";
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			if (eq < 0)
				continue;
			String key = parts[i].substring(0, eq).toLowerCase();
			String value = parts[i].substring(eq + 1);
			if (key.equals("databasename"))
				database = value;
			else if (key.equals("user") || key.equals("password"))
				props.setProperty(key, value);
		}
		String h2 = "jdbc:h2:tcp://" + parts[0] + "/" + database
				+ ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
		return new org.h2.Driver().connect(h2, props);
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 3;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
