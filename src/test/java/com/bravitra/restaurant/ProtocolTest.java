/*
 * Plain JUnit tests of Commander and the request and answer format, run against a socket server
 * that serve() scripts. Each script entry gives the answer code, the announced length, a body
 * appended after the echoed command name, and a delay in milliseconds. The handler records each
 * answer or exception in events and counts down done. The first two tests wait on done for two
 * callbacks, and the third polls events.
 */
package com.bravitra.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravitra.restaurant.commander.CommandEventHandler;
import com.bravitra.restaurant.commander.Commander;
import com.bravitra.restaurant.protocol.ClientCommand;
import com.bravitra.restaurant.protocol.ServerResponse;
import com.bravitra.restaurant.protocol.Text;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Commander and the protocol against a scripted server. */
public class ProtocolTest {
	final List<String> events = new CopyOnWriteArrayList<String>();
	/**
	 * Two callbacks are expected, one per command or per server.
	 */
	final CountDownLatch done = new CountDownLatch(2);

	final CommandEventHandler handler = new CommandEventHandler() {
		@Override
		public void CommandComplete(ServerResponse result) {
			events.add(result.getResponseString() + ":" + result.getPayloadAsString());
			done.countDown();
		}

		@Override
		public void ExceptionOccured(Exception e) {
			events.add("exception:" + e.getMessage());
			done.countDown();
		}
	};

	/**
	 * The read timeout passed to each Commander. Tests change it before calling serve.
	 */
	int timeout = 3000;
	/**
	 * How long the server keeps the socket open after its last answer before closing it.
	 */
	int hold = 200;

	/**
	 * A server that answers each request with the next script entry: code, length, body, after a
	 * pause; it closes hold ms after the last answer.
	 */
	Commander serve(final Object[]... script) throws Exception {
		final ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				for (Object[] answer : script) {
					// Reads the 15-byte command name and the 4-byte length that ClientCommand's
					// header carries, then exactly that many payload bytes.
					byte[] command = new byte[15];
					in.readFully(command);
					byte[] payload = new byte[in.readInt()];
					in.readFully(payload);
					Thread.sleep((Integer) answer[3]);
					out.write(Text.str2byte((String) answer[0]));
					out.writeInt((Integer) answer[1]);
					// The body is the command name followed by answer[2]. Length 17 therefore
					// matches 15 + "ab", and 15 matches the name alone.
					out.write(Text.str2byte(new String(command, "UTF-8") + (String) answer[2]));
					out.flush();
				}
				Thread.sleep(hold);
			} catch (Exception e) {
			}
		}).start();
		return new Commander(new InetSocketAddress("127.0.0.1", server.getLocalPort()), timeout);
	}

	@Test
	public void answersErrorsAndASecondCommandWaitingForTheFirst() throws Exception {
		// The first answer waits 300 ms. The second command, started at once, still gets its
		// answer second, so events keeps the order in which the commands were started.
		Commander commander = serve(new Object[] { "OK1", 17, "ab", 300 }, new Object[] { "ERR", 15, "", 0 });
		assertTrue(commander.startCommand(new ClientCommand("GET_ORDER012345", Text.str2byte("x\r"), true), handler));
		assertTrue(commander.startCommand(new ClientCommand("CLOSE_TABLE2345", null, true), handler));
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals("[OK1:GET_ORDER012345ab, ERR:CLOSE_TABLE2345]", events.toString());
		commander.Shutdown();
	}

	@Test
	public void anInvalidLengthAndAServerClosingMidAnswerFail() throws Exception {
		// An announced length of -5 is rejected as an invalid header.
		Commander invalid = serve(new Object[] { "OK1", -5, "", 0 });
		invalid.startCommand(new ClientCommand("PING_6789012345", null, true), handler);
		// 40 bytes are announced but only the 15-byte name is sent. The socket closes 200 ms
		// later, so the read ends at end of stream. Its 500 ms delay makes this the second event.
		Commander closing = serve(new Object[] { "OK1", 40, "", 500 });
		closing.startCommand(new ClientCommand("PING_6789012345", null, true), handler);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals("[exception:Server returned invalid header, exception:end of stream hit]", events.toString());
		invalid.Shutdown();
		closing.Shutdown();
	}

	@Test
	public void aServerStallingMidAnswerTimesOut() throws Exception {
		// With a 100 ms timeout and a server that holds the half-sent answer for 5 s, the read
		// times out first. The loop polls for up to 80 × 50 ms, which is 4 s.
		timeout = 100;
		hold = 5000;
		Commander stalling = serve(new Object[] { "OK1", 40, "", 0 });
		stalling.startCommand(new ClientCommand("PING_6789012345", null, true), handler);
		for (int i = 0; i < 80 && events.isEmpty(); i++)
			Thread.sleep(50);
		assertEquals("[exception:read timeout]", events.toString());
		stalling.Shutdown();
	}
}
