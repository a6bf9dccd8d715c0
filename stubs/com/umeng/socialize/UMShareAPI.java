// Stand-in for the Umeng social share SDK (com.umeng.socialize), not served at this API.
// Third-party sign-in (WeChat, QQ, Weibo) is a remote service that can't be had here: every
// doOauthVerify ends in onError. Activity results carry nothing for it.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

	private static final int ACTION_AUTHORIZE = 0;
	private static UMShareAPI sInstance;

	public static synchronized UMShareAPI get(Context context) {
		if (sInstance == null) {
			sInstance = new UMShareAPI();
		}
		return sInstance;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		if (listener != null) {
			listener.onError(platform, ACTION_AUTHORIZE,
					new IllegalStateException("sign-in service for " + platform + " is not available"));
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
