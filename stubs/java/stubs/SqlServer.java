package stubs;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Properties;

import org.h2.tools.RunScript;
import org.h2.tools.Server;

/**
 * Stand-in for the restaurant's SQL Server, which cannot run here: an H2 TCP server on this
 * machine, its database "restaurant" (user sa, password sa) made anew and seeded from
 * stubs/sqlserver/seed.sql. The jTDS stand-in hands the app's connections on to it.
 */
public class SqlServer {
	public static final String DATABASE = "restaurant";
	public static final String USER = "sa";
	public static final String PASSWORD = "sa";

	private final Server server;
	private final Connection keep;

	public SqlServer(int port, File seed) throws Exception {
		File dir = Files.createTempDirectory("sqlserver").toFile();
		Properties props = new Properties();
		props.setProperty("user", USER);
		props.setProperty("password", PASSWORD);
		keep = new org.h2.Driver().connect("jdbc:h2:" + dir.getAbsolutePath() + "/" + DATABASE
				+ ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE", props);
		RunScript.execute(keep, new FileReader(seed));
		server = Server.createTcpServer("-tcpPort", String.valueOf(port), "-baseDir", dir.getAbsolutePath()).start();
	}

	public void stop() throws Exception {
		server.stop();
		keep.close();
	}
}
