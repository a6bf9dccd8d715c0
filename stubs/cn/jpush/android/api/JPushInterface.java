// Stand-in for the JPush push SDK (cn.jpush.android.api), whose push service can't be had.
// A plain stand-in: init keeps the app's context, the activity hooks do nothing, setAlias keeps the
// alias the device is pushed to. deliver is the push service's side: a custom message for that
// alias reaches the device as the SDK hands it on, a broadcast of ACTION_MESSAGE_RECEIVED with the
// message and its extras JSON, which the app's relay receiver
// (com.talrero.activity.jpush.PushMessageReceiver) listens for.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static String sAlias;
	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	/** The push service sends a custom message to an alias; answers whether this device holds it. */
	public static boolean deliver(String alias, final String message, final String extras) {
		final Context context = sContext;
		if (context == null || alias == null || alias.isEmpty() || !alias.equals(sAlias)) {
			return false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
				intent.setPackage(context.getPackageName());
				intent.putExtra(EXTRA_MESSAGE, message);
				intent.putExtra(EXTRA_EXTRA, extras);
				context.sendBroadcast(intent);
			}
		});
		return true;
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
