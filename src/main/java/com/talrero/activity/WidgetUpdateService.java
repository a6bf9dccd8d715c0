/*
 * A service stub; onBind returns null, so no client can bind to it.
 */
package com.talrero.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WidgetUpdateService extends Service
{
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
