/*
 * Builds and publishes a vote from a theme, a description, one cover image, option rows that may
 * each carry an image, single or multiple choice, and anonymity. Each option image is uploaded on
 * its own thread as soon as it is picked. Its returned address reaches optionImages by row index
 * through the handler. uploadingCount tracks the uploads still pending, so submit() can refuse to
 * publish until they finish. submit() validates the form, serialises it with Gson into contentJson
 * and posts it with the cover file on a worker thread. The handler reports the outcome and, on
 * success, clears the temporary image folder and closes.
 */
package com.talrero.circle.dating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talrero.activity.MainActivity;
import com.talrero.circle.pic.FileUtils;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 发起投票（typeId 9）：主题、说明、封面、至少两个选项（每个选项可带一张图片）、单选/多选、是否匿名
 */
public class TouAddDatingActivity extends Activity {
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell a cover pick
	 * from an option-image pick.
	 */
	private static final int PICK_COVER = 1;
	private static final int PICK_OPTION = 2;

	EditText themeET, contentET;
	LinearLayout optionLayout;
	CheckBox voteTypeCB, noNameCB;
	ImageView coverImage;
	String typeId;
	/**
	 * Written by submit() on the UI thread just before publishRunnable starts and reads it.
	 */
	String contentJson;
	// 封面图片的本地路径，随表单上传
	List<String> list = new ArrayList<String>();
	// 各选项图片上传后的地址，与 optionLayout 的行一一对应
	List<String> optionImages = new ArrayList<String>();
	// 正在选图的选项行
	int imageIndex;
	// 尚未返回的选项图片上传数
	int uploadingCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_dating_tou_add);
		typeId = getIntent().getStringExtra("typeId");
		themeET = (EditText) findViewById(R.id.themeET);
		contentET = (EditText) findViewById(R.id.contentET);
		optionLayout = (LinearLayout) findViewById(R.id.optionLayout);
		voteTypeCB = (CheckBox) findViewById(R.id.voteTypeCB);
		noNameCB = (CheckBox) findViewById(R.id.noNameCB);
		coverImage = (ImageView) findViewById(R.id.coverImage);
		coverImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickImage(PICK_COVER);
			}
		});
		// The form starts with two empty rows, the minimum number of options submit() accepts.
		addOption(null);
		addOption(null);
	}

	public void back(View view) {
		finish();
	}

	// 增加一个选项
	public void addOption(View view) {
		View row = LayoutInflater.from(this).inflate(R.layout.jzj_dating_tou_add_option, optionLayout, false);
		// Rows are only appended, so this index is the row's position in both optionImages and
		// optionLayout; the listener captures it so the picked image updates the right row.
		final int index = optionImages.size();
		// Stays an empty string until that row's upload succeeds, so rows without an image send an
		// empty optionImageUrl.
		optionImages.add("");
		row.findViewById(R.id.optionImage).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageIndex = index;
				pickImage(PICK_OPTION);
			}
		});
		optionLayout.addView(row);
	}

	/**
	 * Asks any app that returns an image; the request code comes back unchanged in
	 * onActivityResult.
	 */
	private void pickImage(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or missing data changes nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			// Decodes the picked image at full size, then saves it as a JPEG in the temporary
			// folder, named by the current time in milliseconds.
			Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
			String name = String.valueOf(System.currentTimeMillis());
			FileUtils.saveBitmap(bm, name);
			// Rebuilds the path the same way saveBitmap names the file.
			String path = FileUtils.SDPATH + name + ".jpeg";
			if (requestCode == PICK_COVER) {
				// Only one cover is kept; a new pick replaces the previous path.
				list.clear();
				list.add(path);
				coverImage.setImageBitmap(bm);
			} else if (requestCode == PICK_OPTION) {
				((ImageView) optionLayout.getChildAt(imageIndex).findViewById(R.id.optionImage)).setImageBitmap(bm);
				// Incremented on the UI thread here and decremented in the handler when the upload
				// reports back, whether it succeeded or failed.
				uploadingCount++;
				new Thread(new OptionImageUpload(imageIndex, path)).start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 上传一个选项图片，返回的地址放进 optionImages
	class OptionImageUpload implements Runnable {
		int index;
		String path;

		OptionImageUpload(int index, String path) {
			this.index = index;
			this.path = path;
		}

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			List<String> files = new ArrayList<String>();
			files.add(path);
			Message msg = new Message();
			// arg1 starts as 3 (failure) and becomes 4 only after the reply parses and yields
			// data.imageAddr, so any exception still sends a failure message.
			msg.arg1 = 3;
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.getOptionImagePath, map, files);
				Log.i("TTT", "result:" + result);
				JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
				// The data field holds JSON text of its own, which is parsed a second time.
				JSONObject data = (JSONObject) new JSONTokener(json.getString("data")).nextValue();
				msg.arg1 = 4;
				msg.arg2 = index;
				msg.obj = data.getString("imageAddr");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent after the try whether it succeeded or not, so the handler can balance
			// uploadingCount.
			handler.sendMessage(msg);
		}
	}

	public void submit(View view) {
		String theme = themeET.getText().toString();
		List<Map<String, String>> options = new ArrayList<Map<String, String>>();
		// Rows with empty text are skipped; optionImages is read with the same index i, so each
		// image stays with its row's text.
		for (int i = 0; i < optionLayout.getChildCount(); i++) {
			String option = ((EditText) optionLayout.getChildAt(i).findViewById(R.id.optionET)).getText().toString();
			if (!"".equals(option)) {
				Map<String, String> m = new HashMap<String, String>();
				m.put("option", option);
				m.put("optionImageUrl", optionImages.get(i));
				options.add(m);
			}
		}
		// Checks run in the order theme, at least two non-empty options, a cover, then no pending
		// uploads; the first check that fails shows its dialog and nothing is sent.
		if ("".equals(theme)) {
			new AlertDialog.Builder(this).setMessage("请填写主题").setPositiveButton("确定", null).show();
		} else if (options.size() < 2) {
			new AlertDialog.Builder(this).setMessage("请至少填写两个选项").setPositiveButton("确定", null).show();
		} else if (list.isEmpty()) {
			// the vote's detail shows its cover (imageFiles[0]): one is needed
			new AlertDialog.Builder(this).setMessage("请选择一张封面图片").setPositiveButton("确定", null).show();
		} else if (uploadingCount > 0) {
			new AlertDialog.Builder(this).setMessage("图片正在上传，请稍候").setPositiveButton("确定", null).show();
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", MainActivity.userid);
			map.put("typeId", typeId);
			map.put("theme", theme);
			// The description is HTML-escaped before sending, while the theme is sent as typed.
			map.put("content2", TextUtils.htmlEncode(contentET.getText().toString()));
			// voteType "1" 单选，"2" 多选；voteIsNoName "1" 匿名，"0" 不匿名
			map.put("voteType", voteTypeCB.isChecked() ? "2" : "1");
			map.put("voteIsNoName", noNameCB.isChecked() ? "1" : "0");
			map.put("voteOptions", options);
			// contentJson carries the whole form; the cover file travels separately as the
			// upload's file list.
			contentJson = new Gson().toJson(map);
			new Thread(publishRunnable).start();
		}
	}

	/**
	 * Posts contentJson as the value field with the cover path from list; arg1 stays 2 unless the
	 * reply's success field is the string true.
	 */
	Runnable publishRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("value", contentJson);
			Message msg = new Message();
			msg.arg1 = 2;
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.addDatingTouPath, map, list);
				Log.i("TTT", "result:" + result);
				JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
				if ("true".equals(json.getString("success"))) {
					msg.arg1 = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
	};

	/**
	 * Runs on the thread that created the activity, so it can touch views and the counter. Codes 1
	 * and 2 are publish results; 3 and 4 are option-image results, with the row index in arg2 and
	 * the address in obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				Toast.makeText(TouAddDatingActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
				// Temporary JPEGs are deleted only after a successful publish, so a failed attempt
				// can retry with the same cover file.
				FileUtils.deleteDir();
				finish();
			} else if (msg.arg1 == 2) {
				Toast.makeText(TouAddDatingActivity.this, "发表失败，请重试！", Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 3) {
				uploadingCount--;
				Toast.makeText(TouAddDatingActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 4) {
				uploadingCount--;
				optionImages.set(msg.arg2, (String) msg.obj);
			}
		}
	};
}
