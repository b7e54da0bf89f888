package com.sewoo.jpos.printer;

import java.io.UnsupportedEncodingException;

/**
 * Stand-in for the receipt printer vendor's SDK, which is not served; a printer is a device.
 * No printer is ever connected here, so printerCheck reports it offline (0x08) and nothing is
 * printed.
 */
public class ESCPOSPrinter {
	private int status;

	public int printerCheck() {
		status = 0x08;
		return status;
	}

	public int status() {
		return status;
	}

	public void printNormal(String data) throws UnsupportedEncodingException {
	}

	public void printBarCode(String data, int symbology, int height, int width, int alignment, int textPosition) {
	}
}
