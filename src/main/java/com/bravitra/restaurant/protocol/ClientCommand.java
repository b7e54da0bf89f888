package com.bravitra.restaurant.protocol;

import java.nio.ByteBuffer;

/**
 * A request to the order server. The header is the 15-character command name followed by the
 * payload length as a 4-byte big-endian int, so the server knows where the request ends.
 */
public class ClientCommand {
	public final byte[] header;
	public final byte[] payload;

	/**
	 * With copy set, the command keeps its own copy of payload, so later changes to the caller's
	 * array do not reach the request.
	 */
	public ClientCommand(String command, byte[] payload, boolean copy) {
		byte[] name = Text.str2byte(command);
		this.payload = (copy && payload != null) ? payload.clone() : payload;
		header = ByteBuffer.allocate(name.length + 4).put(name)
				.putInt(payload == null ? 0 : payload.length).array();
	}
}
