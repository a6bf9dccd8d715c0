/*
 * Lets a logged-in user rate a product, write a comment and attach pictures, then uploads them.
 * Each picture slot opens SelectPicPopupWindow, and itemsOnClick starts either the camera (request
 * 2) or an album picker (request 1). onActivityResult saves the picture through FileUtils, appends
 * a preview to bitImages and a file path to list, and refreshes the slots. submit builds a Gson
 * JSON string, shows the loading dialog and runs commentUploadTask on a new thread. That task
 * posts the result to commentResultHandler on the main thread. FileUtils.deleteDir and
 * Bimp.drr.clear run on success, on back() and on the back key.
 */
package com.talrero.sao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talrero.activity.MainActivity;
import com.talrero.circle.pic.Bimp;
import com.talrero.circle.pic.FileUtils;
import com.talrero.custom.CircleLoadingDialog;
import com.talrero.user.LoginActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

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

/**
 * 扫码评论页面
 */
public class SubmitCommentActivity extends Activity {

	/**
	 * A successful album pick or camera result appends one preview bitmap here and one file path
	 * to list. bitImages drives the slot previews; list is what gets uploaded.
	 */
	List<Bitmap> bitImages = new ArrayList<Bitmap>();
	private EditText commentET;
	private RatingBar comRa;
	private String productId;
	/**
	 * Written by the upload thread from the reply's "data" field and read later by
	 * commentResultHandler.
	 */
	String data;
	private ImageView updateImage01, updateImage02, updateImage03,
			updateImage04;
	List<String> list = new ArrayList<String>();
	SelectPicPopupWindow menuWindow;
	/**
	 * mPhotoPath is set just before the camera starts. It is saved in onSaveInstanceState and
	 * restored in onCreate, so the path survives if the activity is recreated while the camera app
	 * is in front.
	 */
	String userId, commentJson,mPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_subcomment);
		Intent intent = getIntent();
		productId = intent.getStringExtra("productId");
		commentET = (EditText) findViewById(R.id.commentET);
		comRa = (RatingBar) findViewById(R.id.ratingBar1);
		updateImage01 = (ImageView) findViewById(R.id.updateImage01);
		updateImage02 = (ImageView) findViewById(R.id.updateImage02);
		updateImage03 = (ImageView) findViewById(R.id.updateImage03);
		updateImage04 = (ImageView) findViewById(R.id.updateImage04);
		
		// All four slots open the same popup. Results fill slots by how many pictures exist, not
		// by which slot was tapped.
		updateImage01.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				menuWindow = new SelectPicPopupWindow(
						SubmitCommentActivity.this, itemsOnClick);
				menuWindow.showAtLocation(
						(View) SubmitCommentActivity.this.findViewById(R.id.noproduct),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			
		});
		
		updateImage02.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				menuWindow = new SelectPicPopupWindow(
						SubmitCommentActivity.this, itemsOnClick);
				menuWindow.showAtLocation(
						(View) SubmitCommentActivity.this.findViewById(R.id.noproduct),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			
		});
		
		updateImage03.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				menuWindow = new SelectPicPopupWindow(
						SubmitCommentActivity.this, itemsOnClick);
				menuWindow.showAtLocation(
						(View) SubmitCommentActivity.this.findViewById(R.id.noproduct),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			
		});
		
		updateImage04.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				menuWindow = new SelectPicPopupWindow(
						SubmitCommentActivity.this, itemsOnClick);
				menuWindow.showAtLocation(
						(View) SubmitCommentActivity.this.findViewById(R.id.noproduct),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			
		});
		if (savedInstanceState != null) {
			mPhotoPath = savedInstanceState.getString("mPhotoPath");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mPhotoPath", mPhotoPath);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("扫码评论"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("扫码评论");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the album pick. The full bitmap is saved under a random
		// name from 0 to 99999, then reloaded from that file through Bimp.revitionImageSize for
		// the preview.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Log.v("TestFile",
						"SD card is not avaiable/writeable right now.");
				return;
			}
			// The name is a random number: res 4217 gives FileUtils.SDPATH + "4217.jpeg". The path
			// added to list follows that pattern, so it assumes saveBitmap writes name + ".jpeg"
			// under SDPATH.
			int res=  new Random().nextInt(100000);
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			try {
				Bitmap bm = MediaStore.Images.Media.getBitmap(cr, uri);
				FileUtils.saveBitmap(bm, "" + res);
				Bitmap bitmap = Bimp.revitionImageSize(FileUtils.SDPATH + res
						+ ".jpeg");
				bitImages.add(bitmap);
				list.add(FileUtils.SDPATH + res + ".jpeg");
			} catch (FileNotFoundException e) {
				Log.e("Exception", e.getMessage(), e);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("Lostinai", e.toString());
			}
		} else if (requestCode == 2) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Log.v("TestFile", "SD card is not avaiable/writeable right now.");
				return;
			}
			// The camera picture is read from mPhotoPath and reduced by Bimp.revitionImageSize.
			// The reduced bitmap is then saved under a random name, and that copy's path is
			// uploaded. The album branch instead saves the full bitmap and previews the reduced
			// reload.
			int res=  new Random().nextInt(100000);
			try {
				Bitmap bm = Bimp.revitionImageSize(mPhotoPath);// 根据图片路径加载图片
				bitImages.add(bm);
				FileUtils.saveBitmap(bm, "" + res);
				list.add(FileUtils.SDPATH + res + ".jpeg");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// With n pictures, slots 1 to n show bitImages in order and only slot n is made
		// unclickable; earlier slots were disabled on earlier results. After the second picture,
		// for example, slot 2 shows bitImages.get(1) and stops opening the popup. A size above
		// four matches no branch, leaving the slots as they are.
		if(bitImages.size() == 1){
			updateImage01.setImageBitmap(bitImages.get(0));
			updateImage01.setClickable(false);
		}else if(bitImages.size() == 2){
			updateImage01.setImageBitmap(bitImages.get(0));
			updateImage02.setImageBitmap(bitImages.get(1));
			updateImage02.setClickable(false);
		}else if(bitImages.size() == 3){
			updateImage01.setImageBitmap(bitImages.get(0));
			updateImage02.setImageBitmap(bitImages.get(1));
			updateImage03.setImageBitmap(bitImages.get(2));
			updateImage03.setClickable(false);
		}else if(bitImages.size() == 4){
			updateImage01.setImageBitmap(bitImages.get(0));
			updateImage02.setImageBitmap(bitImages.get(1));
			updateImage03.setImageBitmap(bitImages.get(2));
			updateImage04.setImageBitmap(bitImages.get(3));
			updateImage04.setClickable(false);
		}
	}

	public void back(View view) {
		FileUtils.deleteDir();
		Bimp.drr.clear();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The temporary picture directory and Bimp.drr are cleared before
		// finishing, the same as back().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FileUtils.deleteDir();
			Bimp.drr.clear();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void submit(View view) {
		// Only an exactly empty user id sends the user to LoginActivity; nothing is uploaded in
		// that case.
		if ("".equals(MainActivity.userid)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			String content = commentET.getText().toString();
			// The float rating is cast to int, so 3.5 stars becomes "3".
			String score = (int) comRa.getRating() + "";
			// Only the text is required; pictures are optional, and an empty text shows a dialog
			// without sending.
			if ("".equals(content)) {
				new AlertDialog.Builder(this).setMessage("请输入评论内容！")
						.setPositiveButton("确定", null).show();
			} else {
				showLoadingDialog();
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", MainActivity.userid);
				map.put("productId", productId);
				map.put("score", score);
				map.put("content", content);
				Gson gson = new Gson();
				// The four fields become one JSON string. commentUploadTask sends it as the single
				// form field "value", alongside the picture paths in list.
				commentJson = gson.toJson(map);
				new Thread(commentUploadTask).start();
			}
		}
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed first, so it is gone whichever button was pressed, including
			// the default case.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes to the EXTRA_OUTPUT file, and the result handling reads that
				// file from mPhotoPath rather than from the returned intent. The directory is
				// created if missing, and the file is named with the current milliseconds plus
				// ".jpg".
				File file = new File(Environment.getExternalStorageDirectory() + "/jiuchacha/");
		        if(!file.exists()){
		        	file.mkdirs();
		        }
		        File f=new File(file,String.valueOf(System.currentTimeMillis())+".jpg");
		        mPhotoPath=f.getPath();
		        Uri photoUri=Uri.fromFile(f);
		        openCameraIntent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
		        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(openCameraIntent, 2);
				break;
			case R.id.btn_pick_photo:
				Intent openAlbumIntent = new Intent();
				openAlbumIntent.setType("image/*");
				openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 1 matches the album branch of onActivityResult, and code 2 above
				// matches the camera branch.
				startActivityForResult(openAlbumIntent, 1);
				break;
			default:
				break;
			}

		}

	};

	Runnable commentUploadTask = new Runnable() {
		// 上传文件任务
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("value", commentJson);
			String result;
			try {
				result = CommantUtil.uploadSubmit(RequestPath.productSubPath,
						map, list);
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				// data is stored before the success check so the handler can read it. Only a
				// success value of the string "true" posts a success message; any other response or
				// an exception posts a failure message, so the loading dialog is dismissed and the
				// activity stays open.
				data = jsonObject.getString("data");
				String success = jsonObject.getString("success");
				if ("true".equals(success)) {
					Message msg = new Message();
					msg.arg1 = 1;
					commentResultHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 2;
					commentResultHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 2;
				commentResultHandler.sendMessage(msg);
			}
		}

	};
	private Handler commentResultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				// When data is non-empty after NullFomat.nullSafeString2 and is not 100,
				// SaoJiFenActivity opens with data as presentPoints. For example, "20" opens it,
				// while "100" or "" skips it and only the toast and cleanup run.
				if(!"".equals(NullFomat.nullSafeString2(data)) && Integer.parseInt(data) != 100){
					Intent intent = new Intent(SubmitCommentActivity.this,
							SaoJiFenActivity.class);
					intent.putExtra("presentPoints",data);
					SubmitCommentActivity.this.startActivity(intent);
				}
				Toast.makeText(SubmitCommentActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
				// The points screen, when started, is launched before finish, so it appears as
				// this screen closes. The temporary pictures and Bimp.drr are then cleared.
				SubmitCommentActivity.this.dismissLoadingDialog();
				FileUtils.deleteDir();
				Bimp.drr.clear();
				finish();
			} else if (msg.arg1 == 2) {
				// On failure the dialog is dismissed but pictures and text stay, so the user can
				// submit again.
				SubmitCommentActivity.this.dismissLoadingDialog();
				Toast.makeText(SubmitCommentActivity.this, "发表失败", Toast.LENGTH_SHORT).show();
			}
		}

	};
	
	/**
	 * showLoadingDialog creates a new dialog on each call. dismissLoadingDialog acts only when a
	 * dialog exists and is showing, and otherwise does nothing.
	 */
	public CircleLoadingDialog dialog = null;
	public void showLoadingDialog(){
		dialog= new CircleLoadingDialog(this, R.style.myTransparent);
		dialog.showDialog();
	}
	
	public void dismissLoadingDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
}
