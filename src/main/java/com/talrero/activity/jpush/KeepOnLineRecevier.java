/*
 * On each TIME_TICK broadcast, which the system sends once a minute, scans the running services
 * for WidgetUpdateService by class name and starts it if no match is found.
 */
package com.talrero.activity.jpush;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrero.activity.WidgetUpdateService;

public class KeepOnLineRecevier extends BroadcastReceiver {
	/**
	 * Reset to false at the start of every tick, so a match found on an earlier tick cannot stop a
	 * restart.
	 */
	boolean isServiceRunning = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.TIME_TICK")) {
			isServiceRunning = false;
			ActivityManager manager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager
					.getRunningServices(Integer.MAX_VALUE)) {
				if ("com.talrero.activity.WidgetUpdateService".equals(service.service
						.getClassName())) {
					isServiceRunning = true;
				}
			}
			if (!isServiceRunning) {
				Intent i = new Intent(context, WidgetUpdateService.class);
				context.startService(i);
			}
		}

	}

}
