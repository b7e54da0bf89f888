package com.sewoo.app.port.bluetooth;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the printer vendor's alert helper: a plain dialog with the title and message.
 */
public class AlertView {
	public static void showAlert(String title, String message, Context context) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
