package stubs;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the restaurant's order server, which does not exist here: a TCP server on
 * 127.0.0.1 speaking the protocol of com.bravitra.restaurant.protocol (a request is the
 * 15-character command, the payload length as a 4-byte int and the UTF-8 payload; an answer is
 * "OK1" or "ERR", the length and the payload). It serves the files of its data folder
 * (stubs/orderserver) and keeps the orders it is sent, per hall and table, in memory.
 */
public class OrderServer implements Runnable {
	static class Order {
		String bill;
		String note = "\t\t";
		List<String> lines = new ArrayList<String>();
	}

	private final ServerSocket socket;
	private final File dataDir;
	private final Map<String, Order> orders = new HashMap<String, Order>();
	private int nextBill = 1;

	public OrderServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir.getCanonicalFile();
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this, "order-server");
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void stop() throws IOException {
		socket.close();
	}

	@Override
	public void run() {
		while (!socket.isClosed()) {
			try {
				final Socket client = socket.accept();
				new Thread(new Runnable() {
					@Override
					public void run() {
						serve(client);
					}
				}).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket client) {
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			while (true) {
				byte[] command = new byte[15];
				in.readFully(command);
				byte[] payload = new byte[in.readInt()];
				in.readFully(payload);
				String request = new String(payload, StandardCharsets.UTF_8).replace("\r", "");
				byte[] answer = answer(new String(command, StandardCharsets.UTF_8), request);
				byte[] body = answer == null ? new byte[0] : answer;
				out.write(ByteBuffer.allocate(7 + body.length).put((answer == null ? "ERR" : "OK1").getBytes(StandardCharsets.UTF_8))
						.putInt(body.length).put(body).array());
				out.flush();
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The answer's payload, or null for ERR.
	 */
	synchronized byte[] answer(String command, String request) throws IOException {
		String[] lines = request.split("\n");
		String[] f = lines[0].split("\t", -1);
		if (command.equals("GET_FILE9012345"))
			return file(f[1]);
		if (command.equals("CFILE_789012345"))
			return file("sql.xml");
		if (f.length < 4)
			return null;
		String key = f[2] + "-" + f[3];
		Order order = orders.get(key);
		if (command.equals("SEND_ORDER12345")) {
			if (order == null) {
				order = new Order();
				order.bill = String.valueOf(nextBill++);
				orders.put(key, order);
			}
			if (f.length > 6)
				order.note = f[4] + "\t" + f[5] + "\t" + f[6];
			order.lines.addAll(Arrays.asList(lines).subList(1, lines.length));
			return new byte[0];
		}
		if (command.equals("GET_ORDER012345")) {
			if (order == null)
				return new byte[0];
			StringBuilder sb = new StringBuilder(order.bill + "\n" + order.note + "\t" + order.bill);
			for (String line : order.lines)
				sb.append("\n").append(line);
			return sb.toString().getBytes(StandardCharsets.UTF_8);
		}
		if (command.equals("CLOSE_TABLE2345"))
			return orders.remove(key) == null ? null : new byte[0];
		if (f.length < 5 || order == null)
			return null;
		String otherKey = f[2] + "-" + f[4];
		Order other = orders.get(otherKey);
		if (command.equals("CHANGE_TABLE345")) {
			if (other != null)
				return null;
			orders.put(otherKey, orders.remove(key));
			return new byte[0];
		}
		if (command.equals("MERGE_TABLE2345")) {
			if (otherKey.equals(key))
				return null;
			orders.remove(key);
			if (other == null)
				orders.put(otherKey, order);
			else
				other.lines.addAll(order.lines);
			return new byte[0];
		}
		return null;
	}

	private byte[] file(String name) throws IOException {
		File file = new File(dataDir, name).getCanonicalFile();
		if (!dataDir.equals(file.getParentFile()) || !file.isFile())
			return null;
		return Files.readAllBytes(file.toPath());
	}
}
