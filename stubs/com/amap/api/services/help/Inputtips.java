/*
 * Stand-in for the AMap search SDK (com.amap.api.services.help): the remote tip service can't be
 * had. The typed text comes back as the one tip, in the set city and district (LocationSetting);
 * empty text gives no tip. Code 0 (success), posted to the main thread.
 */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.LocationSetting;
import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

	public interface InputtipsListener {

		void onGetInputtips(List<Tip> tipList, int rCode);
	}

	private final InputtipsListener listener;

	public Inputtips(Context context, InputtipsListener listener) {
		this.listener = listener;
	}

	public void requestInputtips(String keyword, String city) throws AMapException {
		final List<Tip> tips = new ArrayList<Tip>();
		if (keyword != null && !"".equals(keyword))
			tips.add(new Tip(keyword, LocationSetting.city() + LocationSetting.district()));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGetInputtips(tips, 0);
			}
		});
	}
}
