/*
 * Shows the home-screen red packet popup in one of two modes, chosen by whether a redpacketId
 * extra is present. Without it, the open button is hidden and a CountDownTimer counts down the
 * time extra; with it, the content is shown and openPacket passes the id and content to
 * SeparatePacketMainActivity with kind 0, then closes the popup.
 */
package com.talrero.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jiuchacha.jcc.R;

/**
 * 首页红包弹框。extra time（离开抢的毫秒数）时显示倒计时；
 * extras redpacketId、content 时可以拆红包，拆开后到 SeparatePacketMainActivity 领取。
 */
public class MainRedPacketDialog extends Activity {

	TextView contentTV;
	Button openBtn;
	String redpacketId, content;
	CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.packet_main_red_dialog);
		contentTV = (TextView) findViewById(R.id.mainRedContent);
		openBtn = (Button) findViewById(R.id.mainRedOpen);
		Intent intent = getIntent();
		redpacketId = intent.getStringExtra("redpacketId");
		content = intent.getStringExtra("content");
		if (redpacketId == null) {
			// 未开始：倒计时
			openBtn.setVisibility(View.GONE);
			// A missing time extra gives 0, so the timer finishes at once and shows the started
			// message.
			long time = intent.getLongExtra("time", 0);
			timer = new CountDownTimer(time, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Whole seconds split into hh:mm:ss: 3725000 ms is 3725 s, shown as 01:02:05.
					long sec = millisUntilFinished / 1000;
					contentTV.setText(String.format("距离开抢还有 %02d:%02d:%02d",
							sec / 3600, sec % 3600 / 60, sec % 60));
				}

				@Override
				public void onFinish() {
					contentTV.setText("红包已开抢，请返回刷新");
				}
			};
			timer.start();
		} else {
			contentTV.setText(content);
		}
	}

	public void openPacket(View view) {
		Intent intent = new Intent(this, SeparatePacketMainActivity.class);
		intent.putExtra("redpacketId", redpacketId);
		intent.putExtra("content", content);
		intent.putExtra("kind", "0");
		startActivity(intent);
		finish();
	}

	public void close(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer exists only in countdown mode; cancelling it stops ticks from touching views
		// after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
	}
}
