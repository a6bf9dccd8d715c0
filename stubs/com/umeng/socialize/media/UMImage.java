// Stand-in for the Umeng social share SDK (com.umeng.socialize), not served at this API:
// the picture attached to a share, a drawable resource or an image URL. The plain share of
// ShareAction sends text only, so the picture is kept but not sent.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	final Context context;
	final int resId;
	final String url;

	public UMImage(Context context, int resId) {
		this.context = context;
		this.resId = resId;
		this.url = null;
	}

	public UMImage(Context context, String url) {
		this.context = context;
		this.resId = 0;
		this.url = url;
	}
}
