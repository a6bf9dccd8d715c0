/*
 * Builds an order review from a star rating, text and pictures. Each picked picture is decoded,
 * saved as a local file and uploaded at once on a worker thread. On success its server URL joins
 * imgs and a thumbnail appears before the add button. submit sends orderId, userId, score, content
 * and the joined URLs. Workers report through handler codes 1 to 4: upload ok, upload failed,
 * comment ok and comment failed. The handler does all view work on the main thread.
 */
package com.talrero.buy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.talrero.circle.pic.FileUtils;
import com.talrero.utils.BuyRequestPath;
import com.talrero.utils.CommantUtil;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 评价订单：打分、写评价、最多附 4 张图（从相册选，选中即上传）。
 */
public class OrderSubCommentActivity extends Activity {

	RatingBar scoreRB;
	EditText contentET;
	LinearLayout imgLayout;
	ImageView addImage;
	/**
	 * uploadTask writes uploadedUrl on a worker thread, and the handler reads it after the message
	 * arrives. submit sets score and content before commentTask reads them.
	 */
	String orderId, userid, content, score, uploadedUrl;
	/**
	 * imgs holds the server URLs of uploaded pictures; list holds the local file path of the
	 * picture now being uploaded.
	 */
	List<String> imgs = new ArrayList<String>();
	List<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_order_sub_comment);
		orderId = getIntent().getStringExtra("orderId");
		// userid falls back to an empty string when no login is stored.
		userid = getSharedPreferences("isLogin", MODE_PRIVATE).getString("userid", "");
		scoreRB = (RatingBar) findViewById(R.id.scoreRB);
		contentET = (EditText) findViewById(R.id.contentET);
		imgLayout = (LinearLayout) findViewById(R.id.imgLayout);
		addImage = (ImageView) findViewById(R.id.addImage);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("订单评价");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("订单评价");
		MobclickAgent.onPause(this);
	}

	public void addImage(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			try {
				Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
				// A random number from 0 to 99999 names the saved file, and list gets the matching
				// path for uploadTask to send.
				int res = new Random().nextInt(100000);
				FileUtils.saveBitmap(bm, "" + res);
				list.add(FileUtils.SDPATH + res + ".jpeg");
				// The add button stays disabled until the handler gets the upload result, so only
				// one upload runs at a time.
				addImage.setClickable(false);
				new Thread(uploadTask).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	Runnable uploadTask = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userid);
			Message msg = new Message();
			// The code defaults to failure, so a thrown exception or a success flag other than
			// "true" reports a failed upload.
			msg.arg1 = 2;
			try {
				String result = CommantUtil.uploadSubmit(BuyRequestPath.uploadProductComment, map, list);
				JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
				if ("true".equals(json.getString("success"))) {
					uploadedUrl = json.getString("data");
					msg.arg1 = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
	};

	public void submit(View v) {
		content = contentET.getText().toString();
		// The cast drops any half star, so a 3.5 rating is sent as "3".
		score = (int) scoreRB.getRating() + "";
		if ("".equals(content)) {
			new AlertDialog.Builder(this).setMessage("请输入评价内容").setPositiveButton("确定", null).show();
		} else {
			new Thread(commentTask).start();
		}
	}

	Runnable commentTask = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderId", orderId);
			map.put("userId", userid);
			map.put("score", score);
			map.put("content", content);
			StringBuilder files = new StringBuilder();
			// Joins the URLs with commas and no trailing comma: two pictures give "u1,u2", and
			// none give an empty string.
			for (String url : imgs) {
				if (files.length() > 0) {
					files.append(",");
				}
				files.append(url);
			}
			map.put("files", files.toString());
			Message msg = new Message();
			// Defaults to the failure code, as in uploadTask.
			msg.arg1 = 4;
			try {
				String result = CommantUtil.uploadSubmit(BuyRequestPath.addProductComment, map, new ArrayList<String>());
				JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
				if ("true".equals(json.getString("success"))) {
					msg.arg1 = 3;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
	};

	/**
	 * This handler is created as a field on the main thread, so handleMessage runs there; worker
	 * threads only send messages to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				imgs.add(uploadedUrl);
				ImageView img = new ImageView(OrderSubCommentActivity.this);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Inserting at the add button's index keeps that button last, and each thumbnail
				// copies the button's width and height.
				imgLayout.addView(img, imgLayout.indexOfChild(addImage), new LinearLayout.LayoutParams(
						addImage.getLayoutParams().width, addImage.getLayoutParams().height));
				ImageLoader.getInstance().displayImage(uploadedUrl, img);
				FileUtils.deleteDir();
				// list is cleared so the next pick uploads only its own file.
				list.clear();
				addImage.setClickable(true);
				// At four pictures the add button is hidden, which caps the review at four.
				if (imgs.size() >= 4) {
					addImage.setVisibility(View.GONE);
				}
			} else if (msg.arg1 == 2) {
				list.clear();
				addImage.setClickable(true);
				Toast.makeText(OrderSubCommentActivity.this, "图片上传失败，请重试！", Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 3) {
				Toast.makeText(OrderSubCommentActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
				finish();
			} else if (msg.arg1 == 4) {
				Toast.makeText(OrderSubCommentActivity.this, "评价失败，请重试！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void back(View v) {
		finish();
	}
}
