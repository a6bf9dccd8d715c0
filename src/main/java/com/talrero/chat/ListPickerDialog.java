/*
 * Dialog fragment that shows a tappable list of strings and passes the tapped index to the
 * caller's listener.
 */
package com.talrero.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * 从一组文字中选一项的对话框
 */
public class ListPickerDialog extends DialogFragment {

	private String[] list;
	private DialogInterface.OnClickListener listener;

	public ListPickerDialog() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setItems(list, listener)
				.create();
	}

	public void show(String[] list, FragmentManager fragmentManager,
			DialogInterface.OnClickListener listener) {
		// The items and listener are stored before show because onCreateDialog reads them later,
		// when the fragment builds its dialog.
		this.list = list;
		this.listener = listener;
		show(fragmentManager, "ListPickerDialog");
	}
}
