// Stand-in for the JPush push SDK (cn.jpush.android.api), whose push service can't be had.
// A plain stand-in: init and the activity hooks do nothing, setAlias keeps the alias the device
// would be pushed to. The action and extras name what a pushed custom message carries; the app's
// relay receiver (com.talrero.activity.jpush.PushMessageReceiver) listens for them.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static String sAlias;

	public static void init(Context context) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		sAlias = alias;
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
