/*
 * Lets the user add a comment to a shared link and upload it with an image. onCreate reads the
 * image resource id, link, description and type from the starting intent and shows them. It also
 * saves the image to a file whose path becomes the only entry in list. The submit button packs the
 * user id, link, typed text, description and type into a JSON string in str. uploadTask then sends
 * that string with the file on a worker thread, and uploadHandler acts on the result on the main
 * thread.
 */
package com.talrero.chajiujiademo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talrero.activity.MainActivity;
import com.talrero.circle.pic.FileUtils;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShareMessageActivity extends Activity {
	EditText inputET;
	Button subBtn;
	int image;
	String shareUrl;//分享链接
	String shareDesc;//分享内容
	String content;//分享心得
	String typeId;//分享文章种类
	ImageView shareImage;
	TextView shareDes;
	Bitmap bm;
	String str;
	/**
	 * Holds the paths of the files sent with the upload; onCreate adds the saved image's path,
	 * once per screen.
	 */
	List<String> list = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.jzj_share_message);
		inputET = (EditText)findViewById(R.id.inputET);
		subBtn = (Button)findViewById(R.id.subBtn);
		shareImage = (ImageView)findViewById(R.id.shareImage);
		shareDes = (TextView)findViewById(R.id.shareDes);
		Intent intent = getIntent();
		image = intent.getIntExtra("image", 0);
		shareUrl = intent.getStringExtra("shareUrl");
		shareDesc = intent.getStringExtra("shareDes");
		typeId = intent.getStringExtra("typeId");
		bm = BitmapFactory.decodeResource(getResources(),image);
		FileUtils.saveBitmap(bm,"abcdefg");
		// This path must be the file saveBitmap just wrote, or the upload has no image to send.
		list.add(FileUtils.SDPATH + "abcdefg.jpeg");
		shareImage.setImageBitmap(bm);
		shareDes.setText(shareDesc);
		subBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				content = inputET.getText().toString();
				Map<String,String> map = new HashMap<String,String>();
				map.put("userId", MainActivity.userid);
				map.put("shareUrl", shareUrl);
				map.put("content",content);
				map.put("shareDesc",shareDesc);
				map.put("typeId",typeId );
				Gson gson = new Gson();
				// str is shared with uploadTask, so it has to be set before the thread below
				// starts.
				str = gson.toJson(map);
				// The network call stays off the main thread; its outcome comes back through
				// uploadHandler.
				new Thread(uploadTask).start();
			}
		});
	}
	
	/**
	 * Runs the network upload off the main thread. On any exception or a reply whose success is not
	 * "true" a failure message is sent, so the screen stays open and shows a failure toast.
	 */
	Runnable uploadTask = new Runnable() {
		public void run() {
			Map<String,String> map = new HashMap<String,String>();
			// The whole JSON string goes under the single form key value, next to the files in
			// list.
			map.put("value",str);
			String result;
			try {
				result = CommantUtil.uploadSubmit(RequestPath.shareMessagePath, map, list);
				Log.i("TTT","result:"+result);
				Message msg = new Message();
				// 1 means success and 2 means failure to uploadHandler.
				msg.arg1 = "true".equals(new JSONObject(result).getString("success")) ? 1 : 2;
				uploadHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message failMsg = new Message();
				failMsg.arg1 = 2;
				uploadHandler.sendMessage(failMsg);
			}
		}
	};
	
	private Handler uploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.arg1==1){
				Toast.makeText(ShareMessageActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				FileUtils.deleteDir();
				// The view lets go of the bitmap before recycle, so it never draws a freed bitmap
				// while the screen closes.
				shareImage.setImageDrawable(null);
				bm.recycle();
				finish();
			} else if(msg.arg1==2){
				Toast.makeText(ShareMessageActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Closes the screen without uploading; it takes a View so it can serve as a click handler.
	 */
	public void back(View view){
		finish();
	}
}
