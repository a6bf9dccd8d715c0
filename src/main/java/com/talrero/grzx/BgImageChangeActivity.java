/*
 * Shows the built-in background images in a grid. A tap sends the chosen 1-based image id to the
 * server on a new thread. The result goes back to the UI thread through a Handler. On success the
 * handler stores the id in the "isLogin" prefs, clears any uploaded background, updates the
 * MainActivity static fields and closes the page. On failure it shows a retry toast.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.ImageChick;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 从内置图库选择背景图：第 n 张（1..18）即 backImageId
 */
public class BgImageChangeActivity extends Activity {
	/**
	 * Written on the UI thread by each tap and read by the worker thread.
	 */
	String backImageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_bg_change);
		GridView grid = (GridView) findViewById(R.id.imageGrid);
		grid.setAdapter(new ImageAdapter());
		grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position is 0-based and the server id is 1-based. For example, the
				// third image sends "3".
				backImageId = String.valueOf(position + 1);
				new Thread(changeRunnable).start();
			}
		});
	}

	public void back(View view) {
		finish();
	}

	Runnable changeRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			// Copied once, so the request and the message carry the same id even if another tap
			// changes the field meanwhile.
			String imageId = backImageId;
			map.put("backImageId", imageId);
			Message msg = new Message();
			// 2 is the failure value by default. It becomes 1 only when the response's success
			// field reads "true", so a network or parse exception falls through as failure.
			msg.arg1 = 2;
			msg.obj = imageId;
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.changImagePath, map, new ArrayList<String>());
				Log.i("TTT", "result:" + result);
				JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
				if ("true".equals(json.getString("success"))) {
					msg.arg1 = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			h.sendMessage(msg);
		}
	};

	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and can touch views
	 * and prefs.
	 */
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				// 选了内置图片，自定义上传的背景不再显示
				String imageId = (String) msg.obj;
				Editor editor = getSharedPreferences("isLogin", MODE_PRIVATE).edit();
				editor.putString("backImageId", imageId);
				editor.putString("uploadBackImage", "");
				editor.commit();
				// Keeps the MainActivity static fields in step with the values just saved to
				// prefs.
				MainActivity.backImageId = imageId;
				MainActivity.uploadBackImage = "";
				Toast.makeText(BgImageChangeActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(BgImageChangeActivity.this, "修改失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	};

	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The grid shows exactly as many cells as ImageChick.imags has entries.
			return ImageChick.imags.length;
		}

		@Override
		public Object getItem(int position) {
			return ImageChick.imags[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused and only its image resource is swapped.
			ImageView image = (ImageView) convertView;
			if (image == null) {
				image = new ImageView(BgImageChangeActivity.this);
				image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			image.setImageResource(ImageChick.imags[position]);
			return image;
		}
	}
}
