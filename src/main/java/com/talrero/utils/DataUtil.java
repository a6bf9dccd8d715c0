/*
 * Shows a one-button modal alert. setCancelable(false) stops back presses and outside taps from
 * closing it, so only the button, which cancels the dialog, dismisses it.
 */
package com.talrero.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DataUtil {
	public static void Alert(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton("确锟斤拷", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.show();
	}
}
