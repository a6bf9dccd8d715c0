/*
 * Feedback form that collects a phone number, free text, a star rating and picked or photographed
 * images, then uploads them and closes on success. Each image slot opens a SelectPicPopupWindow
 * whose buttons are handled by itemsOnClick, which starts the gallery (request 1) or the camera
 * (request 2). onActivityResult saves a JPEG copy, appends its preview to bitImages and its path
 * to list, and redraws the slots. Submitting checks the fields, serializes them into jsonParams
 * with Gson and starts uploadTask on a worker thread, which reports back to resultHandler on the
 * main thread. jsonParams and list are written on the UI thread and read by that worker thread.
 */
package com.talrero.grzx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talrero.activity.MainActivity;
import com.talrero.circle.pic.Bimp;
import com.talrero.circle.pic.FileUtils;
import com.talrero.sao.SelectPicPopupWindow;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import org.json.JSONTokener;

//意见反馈
@SuppressLint("HandlerLeak")
public class YiJianActivity extends Activity{
	private EditText telET,contentET;
	private Button btn_query;
	private ImageView updateImage01,updateImage02,updateImage03,updateImage04;
	private RatingBar xing;
	
	/**
	 * Preview bitmaps in the order images were added; index i is drawn in slot i+1 by
	 * onActivityResult, and each one is recycled in onDestroy.
	 */
	List<Bitmap> bitImages=new ArrayList<Bitmap>();
	
	/**
	 * Paths of the saved JPEG copies, sent with the form as the files to upload; entries are only
	 * added while the page is open and are cleared in onDestroy.
	 */
	List<String> list=new ArrayList<String>();
	
	SharedPreferences sp=null;
	String userId;
	String jsonParams; //json字段拼接
	boolean image01 = true;
	boolean image02 = true;
	boolean image03 = true;
	boolean image04 = true;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//销毁位图
		for (int i = 0; i < bitImages.size(); i++) {
			bitImages.get(i).recycle();
		}
		bitImages.clear();
		list.clear();
		System.gc();

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera app can cause this activity to be recreated while it runs; restoring the path
		// saved in onSaveInstanceState lets the request-2 result find the photo file.
		if (savedInstanceState != null) {
			mPhotoPath = savedInstanceState.getString("mPhotoPath");
		}
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yijian);
		xing = (RatingBar) findViewById(R.id.ratingBar1);
		telET=(EditText) findViewById(R.id.telET);
		contentET=(EditText) findViewById(R.id.contentET);
		updateImage01=(ImageView) findViewById(R.id.updateImage01);
		updateImage02=(ImageView) findViewById(R.id.updateImage02);
		updateImage03=(ImageView) findViewById(R.id.updateImage03);
		updateImage04=(ImageView) findViewById(R.id.updateImage04);
		btn_query=(Button) findViewById(R.id.btn_query);

		// Fallback id for users without a logged-in id, read from the "random" preferences; it is
		// "" when the key has never been written.
		sp=getSharedPreferences("random", MODE_PRIVATE);
		userId=sp.getString("9random", "");
		updateImage01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
                
                // All four slots share the same popup and the same itemsOnClick handler, so which
                // slot was tapped does not matter; a new image goes to the slot given by the
                // preview count.
                menuWindow = new  SelectPicPopupWindow(YiJianActivity.this, itemsOnClick);
                menuWindow.showAtLocation((View) findViewById(R.id.noproduct),
                        Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
				
			}
		});
		updateImage02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
                menuWindow = new  SelectPicPopupWindow(YiJianActivity.this, itemsOnClick);
                menuWindow.showAtLocation((View) findViewById(R.id.noproduct),
                        Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			
			}
		});
		updateImage03.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
                menuWindow = new  SelectPicPopupWindow(YiJianActivity.this, itemsOnClick);
                menuWindow.showAtLocation((View) findViewById(R.id.noproduct),
                        Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			
			}
		});
		
		updateImage04.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
                menuWindow = new  SelectPicPopupWindow(YiJianActivity.this, itemsOnClick);
                menuWindow.showAtLocation((View) findViewById(R.id.noproduct),
                        Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			
			}
		});
		btn_query.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String tel = telET.getText().toString();
				String content = contentET.getText().toString();
				// Casting truncates half stars, so a rating of 3.5 is sent as score "3".
				int rating1=(int) xing.getRating();
				String score=rating1+"";
				
				// Phone is checked before content, so only the first empty field is reported;
				// input is not trimmed, so a single space passes.
				if ("".equals(tel)) {
					new AlertDialog.Builder(YiJianActivity.this)
					.setMessage("请输入电话号码，方便我们与您联系")
					.setPositiveButton("确定", null).show();
				}else if ("".equals(content)) {
					new AlertDialog.Builder(YiJianActivity.this)
					.setMessage("请输入您的意见")
					.setPositiveButton("确定", null).show();
				}else {
					//拼接人与临时人的userid
					Map<String, String> map=new HashMap<String, String>();
					// MainActivity.userid equal to "" means there is no logged-in id, so the
					// stored fallback is sent instead.
					if ("".equals(MainActivity.userid)) {
						map.put("userId", userId);
					}else {
						map.put("userId", MainActivity.userid);
					}
					map.put("score", score);
					map.put("telPhone", tel);
					map.put("content", content);
					Gson gson = new Gson();
					// Produces one JSON object of four string fields, for example
					// {"score":"4","telPhone":"…","content":"…","userId":"…"}; HashMap gives no
					// fixed key order.
					jsonParams= gson.toJson(map);
					//启动线程上传信息
					new Thread(uploadTask).start();
				}
			}
		});
	}
	
	/**
	 * Runs off the UI thread and reads jsonParams and list as they are when it starts. Any
	 * exception (network, a reply that is not a JSON object, a missing key) is printed and sent
	 * as arg1 == 2, so the user sees a failure message and the page stays open.
	 */
	Runnable uploadTask=new Runnable() {
		
		@Override
		public void run() {
			Map<String, String> params=new HashMap<String, String>();
			params.put("value", jsonParams);
			String result;
			try {
				// The whole form travels as one parameter named "value", with the files in list
				// passed alongside it.
				result = CommantUtil.uploadSubmit(RequestPath.yijianPath, params, list);
				Log.i("TTT", "result:"+result);
				//对服务器返回结果解析
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				
				// The value is discarded, but a reply without a "data" key throws here and is
				// reported as a failure.
				jsonObject.getString("data");
				String success =  jsonObject.getString("success");
				// Any success value other than the string "true" sends no message, so the page
				// shows nothing and stays open.
				if ("true".equals(success)) {
					//发送
					Message msg=new Message();
					msg.arg1=1;
					resultHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg=new Message();
				msg.arg1=2;
				resultHandler.sendMessage(msg);
			}
					
		}
	};
	/**
	 * Runs on the main thread, so it can show the toast and close the page. arg1 == 1 (upload
	 * succeeded) closes the page; arg1 == 2 (upload failed) only shows a failure toast.
	 */
	private Handler resultHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1==1) {
				Toast.makeText(YiJianActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
				// 删除目录
				FileUtils.deleteDir();
				//清空集合
				Bimp.drr.clear();
				finish();
			}else if (msg.arg1==2) {
				Toast.makeText(YiJianActivity.this, "发表失败", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	SelectPicPopupWindow menuWindow;
	private OnClickListener itemsOnClick = new OnClickListener() {
        public void onClick(View v) {
        	// The popup is closed before acting on the choice; request codes 1 (gallery) and 2
        	// (camera) select the branch in onActivityResult.
        	menuWindow.dismiss();
            switch (v.getId()) {
            case R.id.btn_pick_photo:
            	//选择图片
            	Intent intent2 = new Intent();
        		intent2.setType("image/*");
        		intent2.setAction("android.intent.action.GET_CONTENT");
        		startActivityForResult(intent2,1);
        		
                break;
            case R.id.btn_take_photo:
                Intent openCameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image to a timestamped file under an external-storage
                // folder; mPhotoPath keeps that path because the result is read back from it, not
                // from the returned intent.
                File file = new File(Environment.getExternalStorageDirectory() + "/jiuchacha/");
        		if (!file.exists())
        			file.mkdirs();
        		File f = new File(file, "" + System.currentTimeMillis() + ".jpg");
        		mPhotoPath = f.getPath();
        		Uri u = Uri.fromFile(f);
        		openCameraIntent.putExtra("orientation", 0);
        		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                startActivityForResult(openCameraIntent, 2);
                break;
            default:
                break;
            }


        }

    };
    String mPhotoPath;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending camera path across recreation so onCreate can restore it.
		outState.putString("mPhotoPath", mPhotoPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//防止没有找到SD卡
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// The copy is written under FileUtils.SDPATH, so nothing is added when external
			// storage is not mounted.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Log.v("TestFile",
						"SD card is not avaiable/writeable right now.");
				return;
			}
			
			// Random name from 0 to 99999 for the saved copy; the same number builds the path that
			// is reloaded and added to list, for example 4711 gives SDPATH + "4711.jpeg".
			int res=new Random().nextInt(100000);
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			Bitmap bm;
			try {
				bm = MediaStore.Images.Media.getBitmap(cr, uri);
				FileUtils.saveBitmap(bm, ""+res);
				// The preview is decoded from the saved copy rather than from bm.
				Bitmap bitmap = Bimp.revitionImageSize( FileUtils.SDPATH+res+".jpeg");
				bitImages.add(bitmap);
				
				list.add(FileUtils.SDPATH + res + ".jpeg");
			} catch (FileNotFoundException e) {
				Log.e("Exception", e.getMessage(), e);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("Lostinai", e.toString());
			}
		}else if (requestCode == 2)  {
			if (!Environment.getExternalStorageState().equals(
				    Environment.MEDIA_MOUNTED)) {
				  
				  Log.v("TestFile",
				    "SD card is not avaiable/writeable right now.");
				  return;
			}
				  int res=new Random().nextInt(100000);
				  try {
					// The preview is added before saving, so an exception from saveBitmap leaves
					// bitImages one entry longer than list.
					Bitmap bm= Bimp.revitionImageSize(mPhotoPath);
					bitImages.add(bm);
					FileUtils.saveBitmap(bm, ""+res);
					
					list.add(FileUtils.SDPATH + res + ".jpeg");
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		// With n previews, slots 1 to n are redrawn and slot n stops responding to taps; for
		// example n = 2 fills slots 1 and 2 and disables slot 2. Counts of 0 or above 4 leave the
		// slots unchanged.
		if (bitImages.size()==1) {
			updateImage01.setImageBitmap(bitImages.get(0));
			updateImage01.setClickable(false);
		}else if (bitImages.size()==2) {
			updateImage01.setImageBitmap(bitImages.get(0));
			updateImage02.setImageBitmap(bitImages.get(1));
			updateImage02.setClickable(false);
		}else if (bitImages.size()==3) {
			updateImage01.setImageBitmap(bitImages.get(0));
			updateImage02.setImageBitmap(bitImages.get(1));
			updateImage03.setImageBitmap(bitImages.get(2));
			updateImage03.setClickable(false);
		}else if (bitImages.size()==4) {
			updateImage01.setImageBitmap(bitImages.get(0));
			updateImage02.setImageBitmap(bitImages.get(1));
			updateImage03.setImageBitmap(bitImages.get(2));
			updateImage04.setImageBitmap(bitImages.get(3));
			updateImage04.setClickable(false);
		}
	}
	//返回键监听
	public void back(View view){
		finish();
	}
}
