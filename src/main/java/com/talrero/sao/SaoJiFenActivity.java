/*
 * Shows a short-lived reward screen after a scan and then closes itself. With kind "red" it shows
 * a text with the sendRedpacket amount and finishes after 3 seconds; otherwise it shows a points
 * image chosen from presentPoints, hides the three layouts and finishes after 1 second. onDestroy
 * clears every image view and the map.
 */
package com.talrero.sao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jiuchacha.jcc.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SaoJiFenActivity extends Activity {
	ImageView image, headImage1, twoheadImage1, twoheadImage2, threeheadImage1,
			threeheadImage2, threeheadImage3;
	ImageView onebgIamge, twobgIamge, threebgIamge;
	String presentPoints;
	int scanUsersLength;
	String kind;
	String sendRedpacket;
	TextView redCount;
	RelativeLayout oneLayout, twoLayout, threeLayout;
	Bundle bd;
	Map<String, String> map = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sao_jifen_dialog);
		initView();
		Intent intent = getIntent();
		presentPoints = intent.getStringExtra("presentPoints");
		scanUsersLength = intent.getIntExtra("scanUsersLength", 0);
		kind = intent.getStringExtra("kind");
		sendRedpacket = intent.getStringExtra("sendRedpacket");
		//判断扫一扫获得的是红包还是积分
		if ("red".equals(kind)) {
			// 显示“恭喜获得xxx元红包”文字。
			redCount.setVisibility(View.VISIBLE);
			redCount.setText("恭喜获得" + sendRedpacket + "元红包");
			// Timer runs its task on its own background thread; cancel() after finish() ends that
			// thread once the single run is done.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					SaoJiFenActivity.this.finish();
					timer.cancel();
				}
			}, 3000);
		} else {
			// The points path shows the single image and hides the three layouts; the red path
			// leaves them as the layout defines them.
			image.setVisibility(View.VISIBLE);
			oneLayout.setVisibility(View.GONE);
			twoLayout.setVisibility(View.GONE);
			threeLayout.setVisibility(View.GONE);
			// Only the listed point amounts have an image; any other value, or a missing extra,
			// leaves imageView1 as the layout sets it.
			if ("6".equals(presentPoints)) {
				image.setImageResource(R.drawable.sao_jifen_6);
			} else if ("7".equals(presentPoints)) {
				image.setImageResource(R.drawable.sao_jifen_7);
			} else if ("8".equals(presentPoints)) {
				image.setImageResource(R.drawable.sao_jifen_8);
			} else if ("9".equals(presentPoints)) {
				image.setImageResource(R.drawable.sao_jifen_9);
			} else if ("10".equals(presentPoints)) {
				image.setImageResource(R.drawable.sao_jifen_10);
			} else if ("20".equals(presentPoints)) {
				image.setImageResource(R.drawable.sao_jifen_20);
			} else if ("50".equals(presentPoints)) {
				image.setImageResource(R.drawable.sao_jifen_50);
			} else if ("1000".equals(presentPoints)) {
				image.setImageResource(R.drawable.sao_jifen_1000);
			}
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					SaoJiFenActivity.this.finish();
					timer.cancel();
				}
			}, 1000);
		}
	}
	//控件初始化
	public void initView() {
		redCount = (TextView) findViewById(R.id.redCount);
		image = (ImageView) findViewById(R.id.imageView1);
		headImage1 = (ImageView) findViewById(R.id.headImage1);
		twoheadImage1 = (ImageView) findViewById(R.id.twoheadImage1);
		twoheadImage2 = (ImageView) findViewById(R.id.twoheadImage2);
		threeheadImage1 = (ImageView) findViewById(R.id.threeheadImage1);
		threeheadImage2 = (ImageView) findViewById(R.id.threeheadImage2);
		threeheadImage3 = (ImageView) findViewById(R.id.threeheadImage3);
		oneLayout = (RelativeLayout) findViewById(R.id.oneLayout);
		twoLayout = (RelativeLayout) findViewById(R.id.twoLayout);
		threeLayout = (RelativeLayout) findViewById(R.id.threeLayout);
		onebgIamge = (ImageView) findViewById(R.id.onebgIamge);
		twobgIamge = (ImageView) findViewById(R.id.twobgIamge);
		threebgIamge = (ImageView) findViewById(R.id.threebgIamge);
	}
	public void close2(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A resource id of 0 removes each view's drawable as the screen is torn down.
		image.setImageResource(0);
		onebgIamge.setImageResource(0);
		twobgIamge.setImageResource(0);
		threebgIamge.setImageResource(0);
		headImage1.setImageResource(0);
		twoheadImage1.setImageResource(0);
		twoheadImage2.setImageResource(0);
		threeheadImage1.setImageResource(0);
		threeheadImage2.setImageResource(0);
		threeheadImage3.setImageResource(0);
		map.clear();
		map = null;
		System.gc();
	}
}
