/*
 * Runs the final registration step for a phone number passed in by intent, either as a plain
 * signup or as a "third" kind signup that also carries a userid and aiteId. The user picks or
 * shoots an avatar, which goes through the system crop screen and is uploaded on a plain thread;
 * the returned address lands in gaiImage and is shown through handler. reqist validates the form
 * and starts RegistTask or ThirdRegistTask, and on success either one starts MyTask. MyTask logs
 * in with the same phone and password, stores the profile in two SharedPreferences files, sets the
 * push alias, and logs into Tencent IM, fetching a signature first when the login reply had none.
 * Many fields are written by background work and read later by UI callbacks, so the order of these
 * steps matters.
 */
package com.talrero.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.talrero.activity.GrzxActivity;
import com.talrero.buy.BuyShopMainActivity;
import com.talrero.chat.LocationApplication;
import com.talrero.chat.PushUtil;
import com.talrero.circle.pic.FileUtils;
import com.talrero.grzx.ServiceActivity;
import com.talrero.sao.SelectPicPopupWindow;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.MyCountTimer;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.TIMCallBack;
import com.tencent.TIMGroupBaseInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Form views, intent extras and login results are fields rather than locals so the async tasks,
 * the upload runnable and the IM callbacks can read what an earlier step wrote.
 */
public class RegistActivity extends Activity {

	TextView jishi;
	ImageView headImg;
	private EditText maET, passwordET, passwordET2, aliasET;
    SelectPicPopupWindow menuWindow;
    ProgressDialog dialog;
    /**
     * gaiImage starts empty so reqist refuses to submit until an avatar address exists, either
     * from the third-party extra in onCreate or from a successful upload; mPhotoPath carries the
     * camera output file between launching the camera and reading its result.
     */
    String tel,mPhotoPath,gaiImage="",headimg,aiteId,backImageId,mobilePhone,sex,
	messge,theadImg,talias,kind,userid,userName,userId,alias,uploadBackImage,tencentImSign;
    JSONObject json;
	private SharedPreferences sp = null;
    /**
     * setPicToView appends one local path per crop and this class never clears the list, so each
     * upload is handed every path added so far.
     */
    List<String> list = new ArrayList<String>();
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output path when the activity is recreated while the camera is in
		// front; without it the request 2 branch of onActivityResult would build a File from null
		// and throw.
		if (savedInstanceState != null) {
			mPhotoPath = savedInstanceState.getString("mPhotoPath");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist);
		initView();
		Intent intent = getIntent();
		// Only tel is used on both paths; kind decides the path, and the other extras are read
		// only for the "third" kind, where userid and aiteId go to ThirdRegistTask and to the
		// avatar upload.
		tel = intent.getStringExtra("tel");
		kind = intent.getStringExtra("kind");
		talias = intent.getStringExtra("alias");
		theadImg = intent.getStringExtra("headImg");
		aiteId = intent.getStringExtra("aiteId");
		userid = intent.getStringExtra("userid");
		// Starts the countdown on jishi as soon as the screen opens, the same way getMa does when
		// another code is requested.
		MyCountTimer myCount = new MyCountTimer(jishi, 0xfffc7301, 0xffa3a3a3);
		myCount.start();
		// For third-party signups the avatar URL from the intent counts as already uploaded, so
		// gaiImage is filled and reqist's avatar check passes without a new upload; the nickname
		// field is prefilled too.
		if("third".equals(kind)){
			gaiImage = NullFomat.nullSafeString2(theadImg);
			ImageLoader.getInstance().displayImage(theadImg, headImg);
			aliasET.setText(talias);
		}
		// Only warns when the confirm field loses focus with a different value; reqist repeats the
		// same comparison before any request is sent, so this listener is not the real gate.
		passwordET2.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					String pass1 = passwordET.getText().toString();
					String pass2 = passwordET2.getText().toString();
					if (!pass1.equals(pass2)) {
						new AlertDialog.Builder(RegistActivity.this).setMessage("两次输入的密码不一致").setPositiveButton("确定", null).show();
					}
				}
			}
		});
		headImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //实例化SelectPicPopupWindow
                menuWindow = new SelectPicPopupWindow(RegistActivity.this, itemsOnClick);
                //显示窗口，底部居中
                menuWindow.showAtLocation((View) findViewById(R.id.noproduct), Gravity.CENTER|Gravity.BOTTOM, 0, 0);
            }
        });
	}

    /**
     * Handles the two popup buttons: request code 1 opens the gallery and 2 the camera, and
     * onActivityResult sends both results on to startPhotoZoom.
     */
    private OnClickListener itemsOnClick = new OnClickListener() {
        public void onClick(View v) {
            // The popup is dismissed before branching so it is gone whichever button was hit,
            // including ids not handled below.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_pick_photo:
                    Intent intent2 = new Intent();
                    intent2.setType("image/*");// 相片类型
                    intent2.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent2, 1);
                    break;
                case R.id.btn_take_photo:
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 保存的路径
                    File file = new File(Environment.getExternalStorageDirectory() + "/jiuchacha/");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    file = new File(file, String.valueOf(System.currentTimeMillis()) + ".jpg");
                    // Kept in a field, and saved in onSaveInstanceState, because the camera result
                    // is read back from this file path rather than from the returned intent.
                    mPhotoPath = file.getPath();
                    Uri photoUri = Uri.fromFile(file);
                    openCameraIntent.putExtra("orientation", 0);
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(openCameraIntent, 2);
                    break;
            }

        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data
        );
        // Results are routed by request code: 1 and 2 both lead to cropping, 4 is the crop result.
        // The storage check returns early without cropping when external storage is not mounted.
        if (requestCode == 1 && resultCode == RESULT_OK) { // 相册
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Log.v("TestFile",
                        "SD card is not avaiable/writeable right now.");
                return;
            }
            // For a gallery result the content Uri comes from the returned intent, while for the
            // camera it is rebuilt from mPhotoPath below.
            Uri uri = data.getData();
            startPhotoZoom(uri);
        } else if (requestCode == 2 && resultCode == RESULT_OK) { // 拍照
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Log.v("TestFile",
                        "SD card is not avaiable/writeable right now.");
                return;
            }
            File file = new File(mPhotoPath);
            startPhotoZoom(Uri.fromFile(file));
        } else if (requestCode == 4) {
            if (data != null)
                setPicToView(data);
        }

    }

    /**
     * Sends the chosen image to the crop action and asks for the result under request code 4,
     * which onActivityResult passes to setPicToView.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是剪裁框宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        // return-data asks for the cropped Bitmap inside the result intent, which setPicToView
        // reads under the key data instead of from a file.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 4);
    }

    /**
     * 保存裁剪之后的图片数据并上传
     *
     * @param picdata
     */
    private void setPicToView(Intent picdata) {
        Bitmap bm = null;
        //获取数据部分
        bm = picdata.getParcelableExtra("data");
        //调用保存方法进行保存
        FileUtils.saveBitmap(bm, GrzxActivity.userid);
        list.add(FileUtils.SDPATH + GrzxActivity.userid + ".jpeg");
        // The upload does network I/O, so it runs on its own thread and reports back through
        // handler instead of touching views directly.
        new Thread(uploadRunnable).start();
    }

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart and onPageEnd use the same page name, and onResume pairs with onPause;
		// renaming one side without the other splits the statistics.
		MobclickAgent.onPageStart("用户注册"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("用户注册");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mPhotoPath", mPhotoPath);
	}

	public void initView() {
		// This single ProgressDialog is reused as the login spinner by both registration tasks and
		// dismissed by MyTask or the IM callbacks.
		dialog = new ProgressDialog(this);
		maET = (EditText) findViewById(R.id.maET);
		passwordET = (EditText) findViewById(R.id.passwordET);
		passwordET2 = (EditText) findViewById(R.id.passwordET2);
		aliasET = (EditText) findViewById(R.id.aliasET);
		jishi = (TextView) findViewById(R.id.jishi);
		headImg = (ImageView) findViewById(R.id.profile_image);
	}

	/**
	 * Returns to RegistFirstActivity and finishes this screen so it is not left on the back stack.
	 */
	public void back(View view) {
		Intent intent = new Intent(RegistActivity.this, RegistFirstActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Restarts the countdown and asks the server to send a new code to the phone number that came
	 * in with the intent.
	 */
	public void getMa(View view) {
		MyCountTimer myCount = new MyCountTimer(jishi, 0xfffc7301, 0xffa3a3a3);
		myCount.start();
		MaTask maTask = new MaTask();
		maTask.execute(tel);
	}
	
	public void reqist(View view) {
		String ma = maET.getText().toString();
		String pass = passwordET.getText().toString();
		String pass2 = passwordET2.getText().toString();
		String alias = aliasET.getText().toString();
		// Checks run in order and only the first failure is shown; for example pass "a" with
		// confirm "" shows the mismatch message, and the empty-password case is reached only when
		// both fields match and are empty.
		if(!pass.equals(pass2)){
			new AlertDialog.Builder(RegistActivity.this).setMessage("两次输入的密码不一致").setPositiveButton("确定", null).show();
		}else if("".equals(pass) && "".equals(pass2)){
			new AlertDialog.Builder(RegistActivity.this).setMessage("请输入密码").setPositiveButton("确定", null).show();
		}else if("".equals(alias)){
			new AlertDialog.Builder(RegistActivity.this).setMessage("请输入昵称").setPositiveButton("确定", null).show();
		}else if("".equals(gaiImage)){
			new AlertDialog.Builder(RegistActivity.this).setMessage("请上传头像").setPositiveButton("确定", null).show();
		}else{
			// Third-party signups send seven values and plain ones six; the order here must match
			// how each task's doInBackground unpacks params by index.
			if("third".equals(kind)){
					ThirdRegistTask registTask = new ThirdRegistTask();
					registTask.execute(userid,aiteId,tel,pass,gaiImage,ma,alias);
			}else{
				RegistTask registTask = new RegistTask();
				// The last value is the sex field, always sent as "0" on this path.
				registTask.execute(tel,pass,gaiImage,ma,alias,"0");
			}
		}
	}

	public void openXieYI(View view){
		Intent intent = new Intent(RegistActivity.this, ServiceActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Posts the plain signup form and maps the reply to "success" or "faile"; success needs HTTP
	 * 200 and a data field whose text is "true".
	 */
	class RegistTask extends AsyncTask<String, Integer, String> {

		String resStr = null;
		JSONObject jsonRes = null;
		String message = null;

		@Override
		protected String doInBackground(String... params) {
			String tel = params[0];
			String pass = params[1];
			String headImg = params[2];
			String ma = params[3];
			String alias = params[4];
			String sex = params[5];
			HttpClient hc = new DefaultHttpClient();
			// The form keys below are the ones the server reads, so renaming a key breaks the
			// request even though the client compiles.
			HttpPost request = new HttpPost(RequestPath.registNewPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("telPhone", tel);
			NameValuePair nameValuePairs2 = new BasicNameValuePair("passWord", pass);
			NameValuePair nameValuePairs3 = new BasicNameValuePair("headImg", headImg);
			NameValuePair nameValuePairs4 = new BasicNameValuePair("verifyCode", ma);
			NameValuePair nameValuePairs5 = new BasicNameValuePair("alias", alias);
			NameValuePair nameValuePairs6 = new BasicNameValuePair("sex", sex);

			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs2);
			parameters.add(nameValuePairs3);
			parameters.add(nameValuePairs4);
			parameters.add(nameValuePairs5);
			parameters.add(nameValuePairs6);
			try {
				// UTF-8 form encoding keeps non-ASCII nicknames intact.
				HttpEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
				request.setEntity(entity);

				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					// getString throws JSONException when data or message is missing, which is
					// caught and ends in "faile".
					JSONObject jsonObject = (JSONObject) new JSONTokener(res).nextValue();
					resStr = jsonObject.getString("data");
					message = jsonObject.getString("message");
					// data is compared as text, so a JSON boolean true and the string "true" both
					// count as success.
					if (resStr.equals("true")) {
						return "success";
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Only network errors replace the server message with a fixed retry text for the
				// alert.
				message = "网络异常，请稍后重试";
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Each task builds its own client, and shutting its connection manager down here
				// runs on every exit path, including the early return.
				hc.getConnectionManager().shutdown();
			}

			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On success it logs in right away with the phone, the password still in the field,
			// and the last location held in static fields on BuyShopMainActivity; the spinner
			// stays up until MyTask or its IM callbacks dismiss it.
			if ("success".equals(result)) {
				Toast.makeText(RegistActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
				dialog.setMessage("正在登录...");
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.show();
				String pass = passwordET.getText().toString();
				MyTask myTask = new MyTask();
				myTask.execute(tel, pass, BuyShopMainActivity.mLocationLng, BuyShopMainActivity.mLocationLat);
			} else {
				new AlertDialog.Builder(RegistActivity.this).setMessage(message).setPositiveButton("确定", null).show();
			}
		}
	}

	/**
	 * Same flow as RegistTask but posts to the third-party login path with userId and aiteId
	 * added, and reads the flag from success instead of data.
	 */
	class ThirdRegistTask extends AsyncTask<String, Integer, String> {

		String resStr = null;
		JSONObject jsonRes = null;
		String message = null;

		@Override
		protected String doInBackground(String... params) {
			String userId = params[0];
			String aiteId = params[1];
			String tel = params[2];
			String pass = params[3];
			String headImg = params[4];
			String ma = params[5];
			String alias = params[6];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.loginFromOthersPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("userId", userId);
			NameValuePair nameValuePairs2 = new BasicNameValuePair("aiteId", aiteId);
			NameValuePair nameValuePairs3 = new BasicNameValuePair("telPhone", tel);
			NameValuePair nameValuePairs4 = new BasicNameValuePair("verifyCode", ma);
			NameValuePair nameValuePairs5 = new BasicNameValuePair("passWord", pass);
			NameValuePair nameValuePairs6 = new BasicNameValuePair("alias", alias);
			NameValuePair nameValuePairs7 = new BasicNameValuePair("headImg", headImg);

			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs2);
			parameters.add(nameValuePairs3);
			parameters.add(nameValuePairs4);
			parameters.add(nameValuePairs5);
			parameters.add(nameValuePairs6);
			parameters.add(nameValuePairs7);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
				request.setEntity(entity);

				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					JSONObject jsonObject = (JSONObject) new JSONTokener(res).nextValue();
					// Unlike RegistTask, this reply carries its result flag under success, so the
					// two tasks cannot share parsing code as they are.
					resStr = jsonObject.getString("success");
					message = jsonObject.getString("message");
					if (resStr.equals("true")) {
						return "success";
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				message = "网络异常，请稍后重试";
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				hc.getConnectionManager().shutdown();
			}

			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
				Toast.makeText(RegistActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
				dialog.setMessage("正在登录...");
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.show();
				String pass = passwordET.getText().toString();
				MyTask myTask = new MyTask();
				myTask.execute(tel, pass, BuyShopMainActivity.mLocationLng, BuyShopMainActivity.mLocationLat);
			} else {
				new AlertDialog.Builder(RegistActivity.this).setMessage(message).setPositiveButton("确定", null).show();
			}
		}
	}


	

	/**
	 * Requests a verification code; message starts with a fixed failure text that stays in place
	 * when no reply is parsed.
	 */
	class MaTask extends AsyncTask<String, Integer, String> {

		String resStr = null;
		JSONObject jsonRes = null;
		String message = "获取验证码失败";

		@Override
		protected String doInBackground(String... params) {
			String tel = params[0];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.sendVerifyPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("telPhone", tel);
			parameters.add(nameValuePairs);

			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
					resStr = jsonObject.getString("data");
					// On a parsed reply the server message replaces the default, so a refusal
					// shows the server's own reason.
					message = jsonObject.getString("message");
					if (resStr.equals("true")) {
						return "success";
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
			} finally {
				hc.getConnectionManager().shutdown();
			}

			return "faile";

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
				Toast.makeText(RegistActivity.this, "发送成功，请注意查看手机", Toast.LENGTH_SHORT).show();
			} else {
				new AlertDialog.Builder(RegistActivity.this).setMessage(message).setPositiveButton("确定", null).show();
			}
		}
	}

	/**
	 * Logs in and copies the profile from the reply into activity fields; they are written in
	 * doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the UI thread.
	 */
	class MyTask extends AsyncTask<String, Integer, String> {

		String resStr = null;
		JSONObject jsonRes = null;
		@Override
		protected String doInBackground(String... params) {
			String name = params[0];
			String pass = params[1];
			String lng = params[2];
			String lat = params[3];
			// Set before the request so any failure before a reply is parsed still shows a
			// message.
			messge = "登录失败，请重试";
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.userloginPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("userName", name);
			NameValuePair nameValuePairs2 = new BasicNameValuePair("passWord", pass);
			NameValuePair nameValuePairs3 = new BasicNameValuePair("lng", lng);
			NameValuePair nameValuePairs4 = new BasicNameValuePair("lat", lat);
			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs2);
			parameters.add(nameValuePairs3);
			parameters.add(nameValuePairs4);

			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					JSONObject jsonObject = (JSONObject) new JSONTokener(res).nextValue();
					resStr = jsonObject.getString("data");
					messge = jsonObject.getString("message");
					// data is read as text and parsed again, which works whether the server sends
					// an object or a string holding one; the text "null" means the login was
					// refused and messge carries the reason.
					if (!resStr.equals("null")) {
						JSONTokener jsont = new JSONTokener(resStr);
						json = (JSONObject) jsont.nextValue();
						 // Every key below must be present; a single missing one throws
						 // JSONException and the whole login reports "faile" even though the reply
						 // held a user.
						 userName = json.getString("userName");
						 userId = json.getString("userId");
						 headimg = json.getString("headimg");
						 alias = json.getString("alias");
						 backImageId = json.getString("backImageId");
						 mobilePhone = json.getString("mobilePhone");
						 uploadBackImage = json.getString("uploadBackImage");
						 tencentImSign = json.getString("tencentImSign");
						 sex = json.getString("sex");
						return "success";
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
			} finally {
				hc.getConnectionManager().shutdown();
			}
			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
				// The JPush alias is set to the user name before the profile is stored.
				setAlias(userName);
				Toast.makeText(RegistActivity.this, "登陆成功", Toast.LENGTH_SHORT).show();
				// isLogin holds the full profile and the password, while loginMessage keeps only
				// the phone and password; commit writes both synchronously before IM login starts.
				sp = RegistActivity.this.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
				Editor dEditor = sp.edit();
				dEditor.putString("username", userName);
				dEditor.putString("userid", userId);
				dEditor.putString("headimg", headimg);
				dEditor.putString("alias", alias);
				dEditor.putString("backImageId", backImageId);
				dEditor.putString("mobilePhone", mobilePhone);
				dEditor.putString("uploadBackImage", uploadBackImage);
				dEditor.putString("sex", sex);
				dEditor.putString("tencentImSign", tencentImSign);
				dEditor.putString("password", passwordET.getText().toString());
				dEditor.commit();
				sp = RegistActivity.this.getSharedPreferences("loginMessage", Context.MODE_PRIVATE);
				Editor dEditor2 = sp.edit();
				dEditor2.putString("mobilePhone", mobilePhone);
				dEditor2.putString("password", passwordET.getText().toString());
				dEditor2.commit();
				//IM自动登录；没有签名时先向服务器取签名再登录
				final Runnable imLogin = new Runnable() {
					@Override
					public void run() {
					TIMUser user = new TIMUser();
					user.setAccountType("0000");
					user.setAppIdAt3rd("0000000000");
					user.setIdentifier(userName);
					TIMManager.getInstance().enableGroupInfoStorage(true);
					// The login callback runs later, so the spinner stays up until one of the
					// nested callbacks dismisses it.
					TIMManager.getInstance().login(0, user, tencentImSign, new TIMCallBack() {
						@Override
						public void onSuccess() {
							LocationApplication.getInstance().setUserName(userName);
							LocationApplication.getInstance().setUserSig(tencentImSign);
							PushUtil.getInstance();
							MessageEvent.getInstance();
							TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
								@Override
								public void onError(int code, String desc) {
									// A group list error still finishes the screen, because
									// registration and login have already succeeded by this point.
									dialog.dismiss();
									Toast.makeText(getBaseContext(), "获取群列表失败!", Toast.LENGTH_SHORT).show();
									finish();
								}

								@Override
								public void onSuccess(List<TIMGroupBaseInfo> arg0) {
									Map<String, String> mGroup = new HashMap<String, String>();
									for (TIMGroupBaseInfo info : arg0) {
										mGroup.put(info.getGroupId(), info.getGroupName());
									}
				            dialog.dismiss();
				            finish();
						}
					});}

						@Override
						public void onError(int code, String desc) {
							dialog.dismiss();
						}
								});
					}
				};
				// A non-empty signature from the login reply is used at once; an empty one is
				// fetched by user name on a worker thread first.
				if(!"".equals(tencentImSign)){
					imLogin.run();
					}else{
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											Map<String, String> map = new HashMap<String, String>();
											map.put("userName", userName);
											// No files are attached to this request, only userName
											// in the map.
											List<String> list = new ArrayList<String>();
											try {
												String result = CommantUtil.uploadSubmit(RequestPath.signForUserNamePath, map, list);
												JSONTokener jsonParser = new JSONTokener(result);
												JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
												String success = jsonObject.getString("success");
												// A fetched signature replaces the field and is
												// written into isLogin so it matches what the first
												// commit stored.
												if ("true".equals(success)) {
													tencentImSign = jsonObject.getString("data");
													getSharedPreferences("isLogin", Context.MODE_PRIVATE).edit()
															.putString("tencentImSign", tencentImSign).commit();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											// imLogin is posted back to the UI thread after the
											// fetch whether or not it worked, matching the direct
											// call in the other branch; on a failed fetch it tries
											// with the old signature.
											runOnUiThread(imLogin);
										}
									}).start();
					}
			} else {
				dialog.dismiss();
				new AlertDialog.Builder(RegistActivity.this).setMessage(messge).setPositiveButton("确定", null).show();
			}
		}
	}

	/**
	 * Registers the given name as this device's JPush alias; no callback is passed, so the outcome
	 * is not reported here.
	 */
	private void setAlias(String alias){
		JPushInterface.setAlias(getApplicationContext(), alias, null);
	}
    /**
     * Runs on the thread started by setPicToView. Third-party signups send userid to the
     * change-head path and read the address from data; others send no fields to the update-head
     * path and read data.imageAddr; a true success flag posts a message to handler.
     */
    Runnable uploadRunnable = new Runnable() {

        @Override
        public void run() {
            if("third".equals(kind)){
                Map<String, String> map = new HashMap<String, String>();
                map.put("userId", userid);
                try {
                    String result = CommantUtil.uploadSubmit(RequestPath.changeHeadPath, map, list);
                    Log.i("TTT", "result:" + result);
                    JSONTokener jsonParser = new JSONTokener(result);
                    JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                    String success = jsonObject.getString("success");
                    if ("true".equals(success)) {
                        gaiImage = jsonObject.getString("data");
                        Message msg = new Message();
                        // arg1 set to 1 is the only value handler acts on.
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                Map<String, String> map = new HashMap<String, String>();
                try {
                    String result = CommantUtil.uploadSubmit(RequestPath.updateHeadPath, map, list);
                    Log.i("TTT", "result:" + result);
                    JSONTokener jsonParser = new JSONTokener(result);
                    JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                    String success = jsonObject.getString("success");
                    JSONObject jj = jsonObject.getJSONObject("data");
                    gaiImage = jj.getString("imageAddr");
                    if ("true".equals(success)) {
                        Message msg = new Message();
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };
    /**
     * Created on the main thread while the activity is built, so its messages are handled there,
     * which is why the upload thread goes through it to update headImg.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                // gaiImage was set on the upload thread before the message was sent, so the value
                // read here is the new address that reqist will also submit.
                Toast.makeText(RegistActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                ImageLoader.getInstance().displayImage(gaiImage, headImg);
                // FileUtils.deleteDir is called only after a successful upload, once the local
                // file has already been sent.
                FileUtils.deleteDir();
            }
        }
    };
}
