/*
 * Keeps the Activity passed to its constructor and has no other behavior.
 */
package com.talrero.utils;

import android.app.Activity;

public class SharePubUtils {
	Activity activity;
	public SharePubUtils(Activity activity) {
		this.activity = activity;
	}
}
