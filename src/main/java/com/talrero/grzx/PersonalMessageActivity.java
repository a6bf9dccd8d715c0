/*
 * Android screen that shows a user's profile, lets the user edit it, replace the avatar and save
 * the changes to the server. initView starts ShowTask, which posts the userId and, on success,
 * fills the views and the shared fields gaiImage, province, city and district. The avatar path
 * runs from the popup to the camera (request 2) or gallery (request 1), then to startPhotoZoom
 * (request 4) and setPicToView. From there uploadRunnable runs on a plain thread, and handler
 * applies its result on the main thread. save copies the views into map, and MyTask posts that
 * map, writes the same values to sp on success and finishes the activity either way.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.GrzxActivity;
import com.talrero.circle.PicShowActivity;
import com.talrero.circle.pic.FileUtils;
import com.talrero.citypick.CityPickActivity;
import com.talrero.custom.RoundImageView;
import com.talrero.sao.SelectPicPopupWindow;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.DateTimePickDialogUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PersonalMessageActivity extends Activity implements OnCheckedChangeListener {
	/**
	 * The c-prefixed fields are filled by save so that MyTask.onPostExecute writes exactly the
	 * values that were sent into the preferences.
	 */
	String cuserId, calias, cbirthday, cemail,cqq, ctelPhone, cweixin, cheadImg, csignature;
	private RoundImageView headImage;
	LinearLayout imageLayout;
	private EditText uernameET, emailET,QQET,weixinET,QianET;
	TextView phoneET,birthET;
	TextView addressET;
	SelectPicPopupWindow menuWindow;
	/**
	 * Path of the file the camera app is asked to write to; it survives recreation through
	 * onSaveInstanceState and is read back when request 2 returns.
	 */
	String mPhotoPath;
	private RadioGroup agroup;
	RadioButton btn1, btn2;
	/**
	 * csex starts at "0" and is changed only by onCheckedChanged; province, city and district come
	 * from ShowTask or from the city picker.
	 */
	String csex="0",city, province, district;
	/**
	 * Current avatar URL, set by ShowTask or by a successful upload; save sends it as headImg and
	 * showImage passes it on.
	 */
	String gaiImage;
	/**
	 * Upload file list; setPicToView clears it and adds one path before each upload, so only the
	 * latest crop is sent.
	 */
	List<String> list = new ArrayList<String>();
	/**
	 * Assigned in onResume, so the upload handler and MyTask.onPostExecute depend on onResume
	 * having run before they write to it.
	 */
	SharedPreferences sp;
	/**
	 * Reused across saves; put overwrites each key, so a second save replaces the earlier values
	 * instead of adding duplicates.
	 */
	Map<String, String> map = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mPhotoPath = savedInstanceState.getString("mPhotoPath");
		}
		// requestWindowFeature has to be called before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_personal_message);
		initView();
		imageLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on each tap and kept in menuWindow so that itemsOnClick can
				// dismiss it before acting.
				menuWindow = new SelectPicPopupWindow(
						PersonalMessageActivity.this, itemsOnClick);
				menuWindow.showAtLocation(
						(View) PersonalMessageActivity.this.findViewById(R.id.noproduct),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}

		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mPhotoPath", mPhotoPath);
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(Environment.getExternalStorageDirectory()
						+ "/jiuchacha/");
				if (!f.exists()) {
					f.mkdirs();
				}
				// The file name comes from the current time in milliseconds, so each capture gets
				// a new file in the app's directory on external storage.
				f = new File(f, String.valueOf(System.currentTimeMillis())
						+ ".jpg");
				// The path is kept because, with EXTRA_OUTPUT set, the image is written to that
				// file, and onActivityResult reopens it from mPhotoPath.
				mPhotoPath = f.getPath();
				Uri u = Uri.fromFile(f);
				openCameraIntent
						.putExtra("orientation", 0);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(openCameraIntent,2);
				break;

			case R.id.btn_pick_photo:
				Intent intent2 = new Intent();
				intent2.setType("image/*");
				intent2.setAction(Intent.ACTION_GET_CONTENT);
				// Gallery pick uses request code 1; the chosen image's Uri comes back in
				// data.getData().
				startActivityForResult(intent2,1);
				break;
			default:
				break;
			}
		}

	};

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 1 gallery, 2 camera, 3 city picker, 4 crop. Both image branches only log
		// when external storage is not mounted, and nothing else happens.
		if ((requestCode == 1) && (resultCode == RESULT_OK)) {// 相册
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Log.v("TestFile", "SD card is not avaiable/writeable right now.");
			} else {
				Uri uri = data.getData();
				startPhotoZoom(uri);
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK) {// 拍照数据返回
			try {
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Log.v("TestFile",
							"SD card is not avaiable/writeable right now.");
				} else {
					File file = new File(mPhotoPath);
					startPhotoZoom(Uri.fromFile(file));
				}

			} catch (Exception e) {
			}

		} else if (requestCode == 3 && resultCode == 0) {//城市选择
			if (data != null){
				try {
					province = data.getStringExtra("mCurrentProviceName");
					city = data.getStringExtra("mCurrentCityName");
					district = data.getStringExtra("mCurrentDistrictName");
					// The region is joined with spaces here, while ShowTask concatenates the same
					// three values with no separator.
					addressET.setText(province+" "+city+" "+district);
				} catch (Exception e) {
				} 
			}
		}else if (requestCode == 4){//裁剪
			if (data != null) {
				setPicToView(data);
			}
		}
	}

	/**
	 * 调用系统的裁剪功能
	 * 
	 * @param uri
	 */

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent();
		// Crop intent for a square 250 by 250 image; return-data true makes the bitmap come back
		// in the "data" extra that setPicToView reads.
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 4);
	}

	private void setPicToView(Intent picdata) {
		Bitmap bm = null;
		bm = picdata.getParcelableExtra("data");
		// The cropped bitmap is written under the user's id, and the next line puts the path
		// SDPATH + userid + ".jpeg" into the upload list.
		FileUtils.saveBitmap(bm, GrzxActivity.userid);
		list.clear();
		list.add(FileUtils.SDPATH + GrzxActivity.userid + ".jpeg");
		// The upload runs off the main thread; its outcome reaches the UI only through handler.
		new Thread(uploadRunnable).start(); // 上传图片

	}

	// 上传文件
	Runnable uploadRunnable = new Runnable() {
		@Override
		public void run() {
			// This local map shadows the field map, so uploads never disturb the profile fields
			// gathered by save.
			Map<String, String> map = new HashMap<String, String>();// 上传必须数据
			map.put("userId", GrzxActivity.userid);
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.changeHeadPath, map,
						list);
				Log.i("TTT", "result:" + result);
				// 上传图片返回,获取图片路径
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				// The server returns the new image URL in "data"; any failure, including a missing
				// key or a success that is not "true", is reported with arg1 2.
				Message msg = new Message();
				// arg1 starts at 2 (failure) and becomes 1 only when success is the string "true";
				// the catch block also sends 2.
				msg.arg1 = 2;
				if ("true".equals(jsonObject.getString("success"))) {
					gaiImage = jsonObject.getString("data");
					msg.arg1 = 1;
				}
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 2;
				handler.sendMessage(msg);
			}
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 1) {
				Toast.makeText(PersonalMessageActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				// On success the new URL is stored as headimg, the view reloads from it, and
				// FileUtils.deleteDir runs after the upload has finished.
				SharedPreferences.Editor dEditor = sp.edit();
				dEditor.putString("headimg", gaiImage);
				dEditor.commit();
				ImageLoader.getInstance().displayImage(gaiImage, headImage);
				FileUtils.deleteDir();
			} else if (msg.arg1 == 2) {
				Toast.makeText(PersonalMessageActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
			}
		};
	};

	public void initView() {
		uernameET = (EditText) findViewById(R.id.uernameET);
		birthET=(TextView) findViewById(R.id.birthET);
		emailET = (EditText) findViewById(R.id.emailET);
		QQET = (EditText) findViewById(R.id.QQET);
		phoneET = (TextView) findViewById(R.id.phoneET);
		addressET = (TextView) findViewById(R.id.addressET);
		weixinET = (EditText) findViewById(R.id.weixinET);
		QianET = (EditText) findViewById(R.id.QianET);
		headImage = (RoundImageView) findViewById(R.id.profile_image);
		headImage.setType(RoundImageView.TYPE_ROUND);
		imageLayout = (LinearLayout) findViewById(R.id.imageLayout);
		agroup = (RadioGroup) findViewById(R.id.radioGroup1);
		btn1 = (RadioButton) findViewById(R.id.radio0);
		btn2 = (RadioButton) findViewById(R.id.radio1);
		agroup.setOnCheckedChangeListener(this);
		// The profile to show comes from the Intent extra "userid", whereas save and the upload
		// use GrzxActivity.userid.
		String userid=this.getIntent().getStringExtra("userid");
		ShowTask showTask=new ShowTask();
		showTask.execute(userid);
	}

	// 显示带过来的值
	class ShowTask extends AsyncTask<String, Integer, String> {
		Bundle bd = new Bundle();
		int count = 0;
		// province, city and district are the activity's own fields, so save sends the loaded
		// region unless the city picker replaced it.
		String headImg=null, alias=null, birthday=null,sex=null,email=null, 
				qq=null, mobilePhone=null, weixin=null, signature=null;
		@Override
		protected String doInBackground(String... params) {
			String userid=params[0];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.perDetailPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("userId",userid);
			parameters.add(nameValuePairs);
			HttpEntity entity;
			try {
				entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) commentsParser
							.nextValue();
					// data is read as a string and parsed a second time, so its nested object is
					// turned into text and back before the fields are read.
					String resStr = jsonObject.getString("data");
					if (!"null".equals(resStr)) {
						JSONTokener cp = new JSONTokener(resStr);
						JSONObject jsonObject2 = (JSONObject) cp.nextValue();
						// The avatar URL goes straight into the activity's gaiImage, so a save
						// made without a new upload sends the loaded URL back unchanged.
						gaiImage=jsonObject2.getString("headImg");
						alias=jsonObject2.getString("alias");
						birthday=jsonObject2.getString("birthday");
						sex=jsonObject2.getString("sex");
						email=jsonObject2.getString("email");
						qq=jsonObject2.getString("qq");
						mobilePhone=jsonObject2.getString("mobilePhone");
						weixin=jsonObject2.getString("weixin");
						signature=jsonObject2.getString("signature");
						province=jsonObject2.getString("province");
						city=jsonObject2.getString("city");
						district=jsonObject2.getString("district");
					}
					return "success";
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// The connection manager is shut down in finally, so each request releases it
				// whether it succeeded or threw.
				hc.getConnectionManager().shutdown();
			}
			// A non-200 status or any caught exception ends here, and onPostExecute then leaves
			// every view empty.
			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
				ImageLoader.getInstance().displayImage(gaiImage, headImage);
				uernameET.setText(alias);
				birthET.setText(birthday);
				emailET.setText(email);
				QQET.setText(qq);
				phoneET.setText(mobilePhone);
				weixinET.setText(weixin);
				addressET.setText(province+city+district);
				// setChecked fires onCheckedChanged, so csex follows the loaded value: "0" checks
				// radio0, and any other value checks radio1, which sets "1".
				if ("0".equals(sex)) {
					btn1.setChecked(true);
				} else {
					btn2.setChecked(true);
				}
				// The server can send the literal string "null" for an empty signature, and that
				// is not shown.
				if (!"null".equals(signature)) {
					QianET.setText(signature);
				}
			} 
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// sp is reloaded on every resume from the "isLogin" preferences file, which holds the
		// profile values written after saves.
		sp=this.getSharedPreferences("isLogin", MODE_PRIVATE);
		// Umeng page tracking; onPageStart here pairs with onPageEnd in onPause under the same
		// page name.
		MobclickAgent.onPageStart("用户详细信息");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("用户详细信息"); 
		MobclickAgent.onPause(this);
	}
	
	public void save(View v) {
		cuserId = GrzxActivity.userid;
		calias = uernameET.getText().toString();
		cbirthday = birthET.getText().toString();
		// Turns the picker's yyyy年MM月dd日 text into yyyy-MM-dd: 日 is dropped, then 月 and 年 each
		// become "-".
		String new_birthday=cbirthday.replace("日", "").replace("月", "-").replace("年", "-");
		cbirthday=new_birthday;
		cemail = emailET.getText().toString();
		cqq = QQET.getText().toString();
		ctelPhone = phoneET.getText().toString();
		cweixin = weixinET.getText().toString();
		csignature = QianET.getText().toString();

		// The check runs after the conversion; an empty birthday shows a dialog and sends no
		// request.
		if ("".equals(cbirthday)) {
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("请填写生日信息").show();
			return;
		}
		map.put("userId", cuserId);
		map.put("alias", calias);
		map.put("birthday", cbirthday);
		map.put("sex", csex);
		map.put("email", cemail);
		map.put("qq", cqq);
		map.put("telPhone", ctelPhone);
		map.put("weixin", cweixin);
		map.put("headImg", gaiImage);
		map.put("signature", csignature);
		map.put("province", province);
		map.put("city", city);
		map.put("district", district);
		MyTask mq = new MyTask();
		mq.execute(map);
	}

	// 保存个人信息
	class MyTask extends AsyncTask<Map<String, String>, Integer, String> {
		String message = null;
		@Override
		protected String doInBackground(Map<String, String>... params) {
			// Each map entry becomes one form parameter, so the keys put in save are the field
			// names the server receives.
			Map<String, String> map = params[0];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.gaiMessagePath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			// Entry是map接口的内部接口
			for (Entry<String, String> entry : map.entrySet()) {
				NameValuePair nameValuePairs = new BasicNameValuePair(
						entry.getKey(), entry.getValue());
				parameters.add(nameValuePairs);
			}
			HttpEntity entity;
			try {
				entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				int querycode = response.getStatusLine().getStatusCode();
				// message starts as the HTTP status code, so a failure toast shows that code
				// whenever the JSON is never parsed.
				message = querycode + "";
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					JSONTokener commentsParser = new JSONTokener(result);
					JSONObject jsonObject = (JSONObject) commentsParser
							.nextValue();
					// Success needs data to parse as an integer above zero: "1" succeeds, while
					// "0" or "null" fail. A non-numeric value throws NumberFormatException, which
					// the generic catch turns into "faile".
					String resStr = jsonObject.get("data").toString();
					message = jsonObject.getString("message");
					if (!"null".equals(resStr)) {
						int ress = Integer.parseInt(resStr);
						if (ress > 0) {
							return "success";
						}
					}
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
			} finally {
				hc.getConnectionManager().shutdown();
			}
			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a success writes the sent values to the preferences, but both branches close
			// the screen.
			if ("success".equals(result)) {
				SharedPreferences.Editor dEditor = sp.edit();
				dEditor.putString("sex", csex);
				dEditor.putString("birthday", cbirthday);
				dEditor.putString("email", cemail);
				dEditor.putString("qq", cqq);
				dEditor.putString("telPhone", ctelPhone);
				dEditor.putString("weixin", cweixin);
				dEditor.putString("headimg", gaiImage);
				dEditor.putString("signature", csignature);
				dEditor.putString("province", province);
				dEditor.putString("city", city);
				dEditor.putString("district", district);
				dEditor.putString("alias", calias);
				dEditor.commit();
				Toast.makeText(PersonalMessageActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				PersonalMessageActivity.this.finish();
			} else {
				Toast.makeText(PersonalMessageActivity.this, "修改失败"+message,Toast.LENGTH_SHORT).show();
				PersonalMessageActivity.this.finish();
			}
		}
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the two radio ids to the sex codes "0" and "1" that save sends and that
		// MyCodeActivity receives.
		switch (checkedId) {
		case R.id.radio0:
			csex = "0";
			break;
		case R.id.radio1:
			csex = "1";
			break;
		default:
			break;

		}
	}

	public void chickDate(View v) {
		// 获取用户系统的时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		 DateTimePickDialogUtil dateTimePicKDialog = new
		 DateTimePickDialogUtil(PersonalMessageActivity.this,sdf.format(new Date()));
		 dateTimePicKDialog.dateTimePicKDialog(birthET);
	}

	public void openCity(View v) {
		Intent intent = new Intent(PersonalMessageActivity.this,
				CityPickActivity.class);
		// Request code 3 routes the picker's result to the region branch of onActivityResult.
		startActivityForResult(intent, 3);
	}
	
	//打开我的二维码
	public void openMyCode(View v) {
		Intent intent = new Intent(PersonalMessageActivity.this, MyCodeActivity.class);
		// The address is passed as it is displayed, so its form depends on whether ShowTask or the
		// city picker set it last.
		intent.putExtra("address", addressET.getText().toString());
		intent.putExtra("sex", csex);
		startActivity(intent);
	}
	
	//查看大图
		public void showImage(View view) {
			Bundle bundle = new Bundle();
			// PicShowActivity receives one image under "image0", with position 0 and count 1.
			bundle.putString("image0", gaiImage);
			Intent intent = new Intent(PersonalMessageActivity.this, PicShowActivity.class);
			intent.putExtras(bundle);
			intent.putExtra("position", 0);
			intent.putExtra("count", 1);
			intent.putExtra("kind", "1");
			startActivity(intent);
		}
}
