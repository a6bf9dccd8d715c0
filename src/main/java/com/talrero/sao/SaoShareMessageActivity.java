/*
 * Shows a preview of content passed in through the launching intent and posts it with a message
 * the user types. A click on subBtn copies the typed text into content and starts shareMessageTask
 * on a new thread. That task sends the intent fields, the logged-in user id and the text to
 * RequestPath.saoshareMessagePath through CommantUtil.uploadSubmit. It reports back to
 * shareResultHandler with arg1 set to 1 for success or 2 for failure. The handler runs on the main
 * thread, shows a toast, and on success clears the FileUtils picture directory and closes the
 * screen.
 */
package com.talrero.sao;

import android.app.Activity;
import android.content.Intent;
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

import com.talrero.activity.MainActivity;
import com.talrero.circle.pic.FileUtils;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SaoShareMessageActivity extends Activity {
	EditText inputET;
	Button subBtn;
	/**
	 * All but content and text are filled once from intent extras in onCreate; the worker thread
	 * then reads these fields directly.
	 */
	String image,shareUrl,shareDesc,content,sharedId,text,typeId;
	ImageView shareImage;
	TextView shareDes;
	/**
	 * Nothing in this class adds to list, so every upload passes it to uploadSubmit empty.
	 */
	List<String> list = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.jzj_share_message);
		inputET = (EditText) findViewById(R.id.inputET);
		subBtn = (Button) findViewById(R.id.subBtn);
		shareImage = (ImageView) findViewById(R.id.shareImage);
		shareDes = (TextView) findViewById(R.id.shareDes);
		Intent intent = getIntent();
		image = intent.getStringExtra("image");
		shareUrl = intent.getStringExtra("shareUrl");
		// The extra key is "shareDes" while the field and request key use shareDesc; a caller must
		// use the key as written here.
		shareDesc = intent.getStringExtra("shareDes");
		typeId = intent.getStringExtra("typeId");
		sharedId = intent.getStringExtra("sharedId");
		ImageLoader.getInstance().displayImage(image, shareImage);
		shareDes.setText(shareDesc);
		subBtn.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				// The text is captured on the UI thread before the thread starts. Each click
				// starts another thread, so repeated taps send repeated requests.
				content = inputET.getText().toString();
				new Thread(shareMessageTask).start();
			}
			
		});
	}
	
	Runnable shareMessageTask = new Runnable(){

		// Runs on a worker thread. Success is signalled when the reply's success is "true". On an
		// exception or any other reply a failure message is sent and the screen stays open.
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("shareUrl", shareUrl);
			map.put("sharedId", sharedId);
			map.put("infoContent", content);
			map.put("shareDesc", shareDesc);
			map.put("typeId", typeId);
			try {
				String result = CommantUtil.uploadSubmit(
						RequestPath.saoshareMessagePath, map, list);
				Log.i("TTT","result:"+result);
				Message msg = new Message();
				// A reply of {"success":"true"} gives 1 and {"success":"false"} gives 2. A reply
				// without a success key throws JSONException and falls into the catch, which also
				// sends 2.
				msg.arg1 = "true".equals(new JSONObject(result).getString("success")) ? 1 : 2;
				shareResultHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 2;
				shareResultHandler.sendMessage(msg);
			}
		}
		
	};
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread. This lets handleMessage show toasts and call finish.
	 */
	private Handler shareResultHandler = new Handler(){

		public void handleMessage(Message msg) {
			if(msg.arg1 == 1){
				Toast.makeText(SaoShareMessageActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				// Cleanup happens only on success; a failure leaves the directory and the screen
				// as they were.
				FileUtils.deleteDir();
				finish();
			}else if(msg.arg1 == 2){
				Toast.makeText(SaoShareMessageActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	
	/**
	 * The public (View) signature is the one a layout onClick attribute needs. Unlike the success
	 * path, this closes without deleting the picture directory.
	 */
	public void back(View view){
		finish();
	}
}
