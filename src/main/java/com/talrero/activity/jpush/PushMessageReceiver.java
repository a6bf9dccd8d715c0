/*
 * Relays JPush custom messages as an in-app broadcast. Only intents carrying JPush's
 * message-received action are handled. Their message text and extras string are copied under
 * KEY_MESSAGE and KEY_EXTRAS into a new MESSAGE_RECEIVED_ACTION intent, which is sent with the
 * receiving context.
 */
package com.talrero.activity.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送消息中转：把 JPush 推来的自定义消息转成应用内广播 MESSAGE_RECEIVED_ACTION，
 * 带上 message 和 extras，MainActivity、GrzxActivity、BuyWineMainActivity、WaitDialogActivity 接收。
 */
public class PushMessageReceiver extends BroadcastReceiver {

	public static final String MESSAGE_RECEIVED_ACTION = "com.talrero.activity.jpush.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Bundle bundle = intent.getExtras();
			Intent msgIntent = new Intent(MESSAGE_RECEIVED_ACTION);
			// Without a bundle the broadcast is still sent, just with no message or extras.
			if (bundle != null) {
				msgIntent.putExtra(KEY_MESSAGE, bundle.getString(JPushInterface.EXTRA_MESSAGE));
				msgIntent.putExtra(KEY_EXTRAS, bundle.getString(JPushInterface.EXTRA_EXTRA));
			}
			context.sendBroadcast(msgIntent);
		}
	}
}
