/*
 * Composes a text post with up to nine images from Bimp.drr, shown in a grid that ends in a "+"
 * cell opening the picker. publish() checks there is something to send, shows a loading dialog and
 * starts publishTask. publishTask re-encodes each image into the temporary folder, uploads the
 * text and files, and reports 1 for success or 2 for failure through the handler. The handler
 * closes the dialog and deletes the temporary files in both cases; on success it also clears
 * Bimp.drr and opens the circle page. Leaving by back clears Bimp.drr as well, so the selection
 * does not outlive this page.
 */
package com.talrero.circle.pic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.circle.CircleActivity;
import com.talrero.custom.CircleLoadingDialog;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 发图文动态：文字加 Bimp.drr 里的图片（最多 9 张，点"+"去相册再选），压缩后和文字一起
 * 传到 picAndTextPath；发成功回到朋友圈。
 */
public class PublishedActivity extends Activity {

	private static final int MAX_PICS = 9;
	private EditText contentET;
	private PicAdapter adapter;
	private CircleLoadingDialog dialog;
	String content;
	/**
	 * Raw data field of the last publish reply; a positive integer counts as success.
	 */
	String res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widgets_published);
		contentET = (EditText) findViewById(R.id.widgets_published_content);
		GridView grid = (GridView) findViewById(R.id.widgets_published_grid);
		adapter = new PicAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 最后一格是"+"
				if (position == Bimp.drr.size()) {
					startActivity(new Intent(PublishedActivity.this, TestPicActivity.class));
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the grid when the page comes back from the picker, which appends to Bimp.drr.
		adapter.notifyDataSetChanged();
	}

	public void back(View view) {
		Bimp.drr.clear();
		finish();
	}

	@Override
	public void onBackPressed() {
		back(null);
	}

	public void publish(View view) {
		content = contentET.getText().toString();
		// A post is rejected only when both text and images are empty; text alone or images alone
		// may be posted.
		if ("".equals(content) && Bimp.drr.isEmpty()) {
			Toast.makeText(this, "请输入内容或选择图片", Toast.LENGTH_SHORT).show();
			return;
		}
		// Dismisses a dialog still showing from an earlier tap before replacing it.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new CircleLoadingDialog(this, R.style.myTransparent);
		dialog.showDialog();
		new Thread(publishTask).start();
	}

	Runnable publishTask = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				// 每张图压缩后存一份再上传
				List<String> files = new ArrayList<String>();
				// Reads Bimp.drr on the worker thread. Each image is scaled and saved under the
				// time plus its index, such as millis_0.jpeg and millis_1.jpeg, so files from one
				// run do not collide.
				for (int i = 0; i < Bimp.drr.size(); i++) {
					Bitmap bm = Bimp.revitionImageSize(Bimp.drr.get(i));
					String name = System.currentTimeMillis() + "_" + i;
					FileUtils.saveBitmap(bm, name);
					files.add(FileUtils.SDPATH + name + ".jpeg");
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", MainActivity.userid);
				map.put("content", content);
				String result = CommantUtil.uploadSubmit(RequestPath.picAndTextPath, map, files);
				JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
				res = jsonObject.getString("data");
				// A non-numeric data field throws and is treated as failure, like any exception
				// above.
				msg.arg1 = Integer.parseInt(res) > 0 ? 1 : 2;
			} catch (Exception e) {
				e.printStackTrace();
				msg.arg1 = 2;
			}
			handler.sendMessage(msg);
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Temporary JPEGs are removed whether or not the upload worked; a retry re-creates
			// them from Bimp.drr.
			FileUtils.deleteDir();
			if (msg.arg1 == 1) {
				Toast.makeText(PublishedActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
				Bimp.drr.clear();
				startActivity(new Intent(PublishedActivity.this, CircleActivity.class));
				finish();
			} else {
				Toast.makeText(PublishedActivity.this, "发表失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	};

	class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// While under nine images there is one extra cell for "+": 3 images give 4 cells, and
			// 9 images give 9.
			return Bimp.drr.size() < MAX_PICS ? Bimp.drr.size() + 1 : Bimp.drr.size();
		}

		@Override
		public Object getItem(int position) {
			return position < Bimp.drr.size() ? Bimp.drr.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.widgets_grid_image, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.widgets_grid_image);
			if (position < Bimp.drr.size()) {
				ImageLoader.getInstance().displayImage("file://" + Bimp.drr.get(position), image);
			} else {
				// Cancels any load still pending for a recycled view so that a late image cannot
				// replace the "+" icon.
				ImageLoader.getInstance().cancelDisplayTask(image);
				image.setImageResource(android.R.drawable.ic_input_add);
			}
			return convertView;
		}
	}
}
