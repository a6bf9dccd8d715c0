/*
 * Changes the user's background image. The image can come from an in-app image grid, the phone
 * gallery (request 1) or the camera (request 2). Gallery and camera images both go to the system
 * crop action (request 4), which returns a bitmap. That bitmap is saved to a file and uploaded on
 * a worker thread. The Handler then stores the returned image value in the "isLogin" preferences
 * and in MainActivity.uploadBackImage.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.circle.pic.FileUtils;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class BgImageMainActivity extends Activity {
	/**
	 * Holds the camera output path between takePhoto and the request-2 result. It is saved and
	 * restored through the instance state, so the path survives if the activity is recreated while
	 * the camera is open.
	 */
	String mPhotoPath;
	Intent intent;
	/**
	 * Assigned in onResume; the Handler writes the uploaded image value through it.
	 */
	SharedPreferences sp;
	/**
	 * The file paths to upload; setPicToView clears it and adds exactly one entry each time.
	 */
	List<String> list = new ArrayList<String>();
	/**
	 * Written by the upload thread and read by the Handler after the message arrives.
	 */
	String gaiImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mPhotoPath = savedInstanceState.getString("mPhotoPath");
		}
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_chageimage_main);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mPhotoPath", mPhotoPath);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sp = getSharedPreferences("isLogin", MODE_PRIVATE);
	}
	/**
	 * 返回
	 * @param v
	 */
	public void back(View v){
		finish();
	}
	
	/**
	 * 从九茶茶图库选择
	 * @param v
	 */
	public void gridImage(View v){
		// This is a plain launch with no result, so picking from the grid does not go through
		// onActivityResult here.
		Intent mintent = new Intent(BgImageMainActivity.this,BgImageChangeActivity.class);
		startActivity(mintent);
	}
	/**
	 * 从手机相册选择
	 * @param v
	 */
	public void pickImage(View v){
		// Request code 1 comes back to onActivityResult, which passes the chosen Uri on to
		// cropping.
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得相片后返回本画面 */
		startActivityForResult(intent, 1);
	}
	
	
	/**
	 * 从手机拍照获取头像
	 * @param v
	 */
	public void takePhoto(View v){
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The folder is created on first use so the camera has somewhere to write the file.
        File file = new File(Environment.getExternalStorageDirectory()+"/jiuchacha/");
        if (!file.exists()) {
            file.mkdirs();
        }
        File f =new File(file,String.valueOf(System.currentTimeMillis()) + ".jpg");
        // The path is recorded before launch because the request-2 branch opens the file from
        // mPhotoPath rather than from the returned intent.
        mPhotoPath =f.getPath();
        Uri u =Uri.fromFile(f);
        openCameraIntent.putExtra ("orientation", 0);
        openCameraIntent.putExtra( MediaStore.EXTRA_OUTPUT, u);
        startActivityForResult(openCameraIntent, 2);  
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// If external storage is not mounted, the result is only logged and no crop starts.
		if(requestCode==1&&resultCode==RESULT_OK){
			//检查SD卡是否存在 
	        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	            Log.v("TestFile", "SD card is not avaiable/writeable right now."); 
	        }else{
	        	Uri u = data.getData();
	        	startPhotoZoom(u);
		}
	        
		}else if(requestCode == 2&&resultCode==RESULT_OK){//选择相机照片
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	            Log.v("TestFile", "SD card is not avaiable/writeable right now."); 
	        }else{
	        	File file=new File(mPhotoPath);
	        	Uri u = Uri.fromFile(file);
	        	startPhotoZoom(u);
		}
			
		}else if(requestCode == 4){
			if(data!=null){
				setPicToView(data);  
			}
		}
	}
	

	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent();
		// With "return-data" set to true, the cropped bitmap comes back in the result's "data"
		// extra rather than as a file.
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 64);
		intent.putExtra("aspectY", 45);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 340);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 4);
	}

	/* 保存裁剪之后的图片数据 */
	private void setPicToView(Intent picdata) { 
		Bitmap bm = (Bitmap) picdata.getParcelableExtra("data"); 
		// The upload path below is built from the same FileUtils.SDPATH and user id that are
		// passed to saveBitmap, with a ".jpeg" suffix.
		FileUtils.saveBitmap(bm,MainActivity.userid);
		list.clear();
		list.add(FileUtils.SDPATH +MainActivity.userid+ ".jpeg");
		// The upload runs off the main thread because uploadSubmit blocks until the server
		// replies.
		Thread t = new Thread(r);
		t.start();
	}
	Runnable r = new Runnable(){
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId",MainActivity.userid);
			try {
		    		// Sends the userId field together with the files in list; the reply's "data"
		    		// field is taken as the new image value.
		    		String result = CommantUtil.uploadSubmit(RequestPath.uploadPath,map, list);
		    		Log.i("TTT", "result:"+result);
		    		 JSONTokener commentsParser = new JSONTokener(result);
			    	JSONObject jsonObject=(JSONObject) commentsParser.nextValue();
			    	gaiImage = jsonObject.getString("data");
			    	Message msg = new Message();
			    	// arg1 = 1 is the only success signal; on any exception no message is sent and
			    	// the user sees nothing.
			    	msg.arg1 = 1;
			    	h.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Created as a field on the main thread, so handleMessage runs there and can show toasts and
	 * write preferences.
	 */
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				Toast.makeText(BgImageMainActivity.this, "修改成功",Toast.LENGTH_SHORT).show();
				//插入或者修改数据
				Editor dEditor = sp.edit();
				dEditor.putString("uploadBackImage", gaiImage);
				dEditor.commit();
				// the circle shows the cover from MainActivity.uploadBackImage
				MainActivity.uploadBackImage = gaiImage;
				FileUtils.deleteDir();
			}
		}
	};
}
