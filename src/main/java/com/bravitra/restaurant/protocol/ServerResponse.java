package com.bravitra.restaurant.protocol;

import java.nio.ByteBuffer;

/**
 * An answer of the order server. Its 7-byte header is the 3-character answer ("OK1" or "ERR")
 * followed by the payload length as a 4-byte big-endian int.
 */
public class ServerResponse {
	public static final int HEADER_LENGTH = 7;

	public final byte[] header;
	public final byte[] payload;

	/**
	 * With copy set, the response keeps its own copies of header and payload, as in ClientCommand.
	 */
	public ServerResponse(byte[] header, byte[] payload, boolean copy) {
		this.header = copy ? header.clone() : header;
		this.payload = (copy && payload != null) ? payload.clone() : payload;
	}

	/**
	 * The payload length that the header announces; negative means the header is invalid.
	 */
	public static int parseLength(byte[] header) {
		return ByteBuffer.wrap(header, 3, 4).getInt();
	}

	public String getResponseString() {
		return new String(header, 0, 3, Text.ENCODING);
	}

	public String getPayloadAsString() {
		return payload == null ? "" : new String(payload, Text.ENCODING);
	}
}
