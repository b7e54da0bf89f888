package com.bravitra.restaurant.protocol;

import java.nio.charset.Charset;

/**
 * The one text encoding of the order protocol, used for requests and answers alike.
 */
public final class Text {
	public static final Charset ENCODING = Charset.forName("UTF-8");

	public static byte[] str2byte(String s) {
		return s.getBytes(ENCODING);
	}
}
