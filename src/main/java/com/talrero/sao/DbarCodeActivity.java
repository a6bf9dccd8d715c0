/*
 * Shows a QR code built from the "result" string passed in the launching intent, with that string
 * underlined beneath it, and lets the user save the shown image as a timestamped PNG or swap its
 * background. During creation a background thread posts the content, a user id and the location to
 * the server. If the reply reports success, it hands a message to the handler h, which may open
 * the points screen. The thread fills sendPoints, scanUsers and bd before sending that message,
 * and h reads them afterwards.
 */
package com.talrero.sao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.talrero.activity.MainActivity;
import com.talrero.activity.WebViewActivity;
import com.talrero.buy.BuyShopMainActivity;
import com.talrero.sao.zxing.decoding.EncodingHandler;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 本地生成二维码页面
 * 
 */
public class DbarCodeActivity extends Activity {
	private TextView webside;
	String result;
	Bitmap bitmap;
	private ImageView image;
	Button fuzhuCode,paintCode;//辅助按钮,画二维码按钮
	HorizontalScrollView horiScroll;//手动生成二维码的背景选择区域
	int[] images={R.drawable.code_bg_01,R.drawable.code_bg_02,R.drawable.code_bg_03,R.drawable.code_bg_04};//图片数组
	public void back(View view){
		finish();
	}
	String data;
	SharedPreferences sp = null;
	String sendPoints;
	JSONArray scanUsers;
	/**
	 * Holds each scan user as a string under the keys "scanUsers0", "scanUsers1" and so on, so the
	 * points screen can read them back by index using the count sent alongside.
	 */
	Bundle bd = new Bundle();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dbarcode);

		webside = (TextView) findViewById(R.id.webSide);
		image = (ImageView) findViewById(R.id.dbarCodeImage);
		image.setDrawingCacheEnabled(true);//允许使用缓存
		fuzhuCode=(Button) findViewById(R.id.fuzhuCode);
		paintCode=(Button) findViewById(R.id.paintCode);
		horiScroll=(HorizontalScrollView) findViewById(R.id.hsv_menu);
		Intent intent = getIntent();
		result = intent.getStringExtra("result");
		try {
			// If encoding throws, bitmap stays null and the image stays empty, but the text below
			// still shows result.
			bitmap = EncodingHandler.createQRCode(result, 450);//生成二维码
			image.setImageBitmap(bitmap);//将二维码显示到ImageView
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
		webside.setText(result);
		webside.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		
		//辅助生成图片按钮的点击事件
		fuzhuCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveImgaes();
			}
		});
		//手动生成图片按钮的点击事件
		paintCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				horiScroll.setVisibility(HorizontalScrollView.VISIBLE);
			}
		});
		// The upload blocks, so it runs on its own thread and returns control to the main thread
		// only through h.
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> maps = new HashMap<String, String>();
				// A non-empty logged-in id is sent; otherwise the id stored under "9random" in the
				// "random" preferences is sent, or an empty string if none is stored.
				if (!"".equals(MainActivity.userid)) {
					maps.put("userId", MainActivity.userid);
				} else {
					sp=getSharedPreferences("random", MODE_PRIVATE);
					String randoms=sp.getString("9random", "");
					maps.put("userId", randoms);
				}
				maps.put("type", "2");
				maps.put("content", result);
				maps.put("province", BuyShopMainActivity.mLocationProvince);
				maps.put("city", BuyShopMainActivity.mLocationCity);
				try {
					// Any failure from here on, such as a network error, a reply that is not an
					// object, or a missing "data", "sendPoints" or "scanUsers" key, lands in the
					// catch, so no message is sent and the page stays as it is.
					String reply = CommantUtil.uploadSubmit(RequestPath.scanOtherCodePath, maps, new ArrayList<>());
					Log.i("TTT", "result:"+reply);
					JSONTokener commentsParser = new JSONTokener(reply);
					JSONObject replyJson = (JSONObject)commentsParser.nextValue();
					String success=replyJson.getString("success");
					JSONObject data = replyJson.getJSONObject("data");
					sendPoints = data.getString("sendPoints");
					scanUsers = data.getJSONArray("scanUsers");
					// bd is filled before success is checked, but it only leaves this page when
					// the message is sent.
					for (int i = 0; i < scanUsers.length(); i++) {
						bd.putString("scanUsers"+i,String.valueOf(scanUsers.get(i)));
					}
					if ("true".equals(success)) {
						Message msg = new Message();
						msg.arg1 = 1;
						h.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Acts only on arg1 1 with a non-empty sendPoints. With one or more scan users it passes bd,
	 * the points and the user count. With no users it passes only the points, and only when they
	 * are not "0": "5" opens the points screen, while "0" opens nothing.
	 */
	private Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if ((msg.arg1 == 1)
					&& (!"".equals(NullFomat.nullSafeString2(sendPoints)))) {
				if (scanUsers.length() > 0) {
					Intent intent = new Intent(DbarCodeActivity.this,SaoJiFenActivity.class);
					intent.putExtras(bd);
					intent.putExtra("presentPoints", sendPoints);
					intent.putExtra("scanUsersLength", scanUsers.length());
					startActivity(intent);
				} else if (!"0".equals(sendPoints) && !"".equals(NullFomat.nullSafeString2(sendPoints))) {
					Intent intent = new Intent(DbarCodeActivity.this,SaoJiFenActivity.class);
					intent.putExtra("presentPoints", sendPoints);
					startActivity(intent);
				}
			}
		};
	};
	protected void onResume() {
		super.onResume();
		// The page name must match the one in onPauses onPageEnd so the analytics start and end
		// pair up.
		MobclickAgent.onPageStart("扫二维码结果"); //统计页面
		MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("扫二维码结果"); 
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Click handler, so it takes the clicked View; it opens result as a URL in the in-app web
	 * view.
	 */
	public void IntentUrl(View view){
		Intent intent = new Intent(this,WebViewActivity.class);
		intent.putExtra("title", "查看结果");
		intent.putExtra("url", result);
		startActivity(intent);
	}
	/**
	 * 保存单个图片方法
	 */
	public void saveImgaes(){
		// The folder is created if it is missing. Names carry a timestamp down to the second, so
		// two saves in the same second use one name and the later write replaces the earlier file.
		String SavePath = Environment.getExternalStorageDirectory() + "/jiuchacha/";
		File f = new File(SavePath);
		if (!f.exists()) {
			f.mkdirs();
		}
		//名称格式picture_yyyyMMddHHmmss.png
		SimpleDateFormat simpleDateFormat =new  SimpleDateFormat( "yyyyMMddHHmmss");
		Date curDate =  new Date(System.currentTimeMillis());
		String str = simpleDateFormat.format(curDate);
		String fileName = "picture_" + str + ".png";
		File file  = new File(f, fileName);
		image.setDrawingCacheEnabled(true);//重新启用缓存，以便再次保存
		// Copying the drawing cache captures the view as drawn, so the saved PNG includes any
		// background picked in changeBg, not just the QR bitmap.
		Bitmap bmp= Bitmap.createBitmap(image.getDrawingCache());
		image.setDrawingCacheEnabled(false);//保存后，不使用缓存
        try {
        	FileOutputStream out = new FileOutputStream(file);
        	bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        	out.close();
		    Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
		    // Asks the media scanner to index the new file so gallery apps can list it; the path
		    // reuses SavePath and fileName.
		    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + SavePath + fileName)));
		    bmp.recycle();//回收图片缓存
		} catch (Exception e) {
		    e.printStackTrace();
		    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
		}
       
        
	}
	
	/**
	 * 手动生成图片的方法
	 * 实现原理---图片背景切换
	 */
	public void changeBg(View view){
		// Shared click handler for the background thumbnails: each of the eight ids maps to one
		// drawable, and any other id leaves the background unchanged.
		switch(view.getId()){
			case R.id.code_01:
				image.setBackgroundResource(R.drawable.code_bg_01);//背景图片
				break;
			case R.id.code_02:
				image.setBackgroundResource(R.drawable.code_bg_02);//背景图片
				break;
			case R.id.code_03:
				image.setBackgroundResource(R.drawable.code_bg_03);//背景图片
				break;
			case R.id.code_04:
				image.setBackgroundResource(R.drawable.code_bg_04);//背景图片
				break;
			case R.id.code_05:
				image.setBackgroundResource(R.drawable.code_bg_05);//背景图片
				break;
			case R.id.code_06:
				image.setBackgroundResource(R.drawable.code_bg_06);//背景图片
				break;
			case R.id.code_07:
				image.setBackgroundResource(R.drawable.code_bg_07);//背景图片
				break;
			case R.id.code_08:
				image.setBackgroundResource(R.drawable.code_bg_08);//背景图片
				break;
		
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// bitmap is null when QR encoding failed in onCreate.
		if (bitmap != null) {
			bitmap.recycle();//回收QRcode图片引用
		}
	}

}
