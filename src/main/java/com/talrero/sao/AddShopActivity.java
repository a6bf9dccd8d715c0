/*
 * A form for adding shop details for a product, labelled as an online shop or a physical store
 * according to the "kind" extra, with an optional picture. initView fills the labels and fields
 * from intent extras. chooseImage opens a popup whose handler starts the camera (request 2) or the
 * gallery (request 1). onActivityResult saves the chosen bitmap through FileUtils, appends its
 * path to list and starts uploadRunnable on a new thread. That thread stores the returned image
 * address in imagAddr and reports through uploadHandler on the main thread. submitMessage later
 * copies the fields and imagAddr into the shared map, and MyTask posts them to
 * RequestPath.shopSubmitPath, closing the screen on success.
 */
package com.talrero.sao;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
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
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.circle.pic.Bimp;
import com.talrero.circle.pic.FileUtils;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 添加店铺页面
 * 
 */
public class AddShopActivity extends Activity {

	private EditText shopName;

	private EditText addIntroduce;

	private EditText addressET;

	private EditText personName;

	private EditText tel;

	private EditText priceET;

	private EditText webside;

	private EditText othertel;

	private ImageView image;

	/**
	 * Written only by uploadRunnable on a background thread; it stays null until an upload
	 * succeeds, and submitMessage sends whatever it holds at that moment as imageAddress.
	 */
	private String imagAddr;

	/**
	 * "1" selects the online-shop labels; any other value, including null, selects the
	 * physical-store labels. It is also sent as the "kind" form field.
	 */
	String kind;

	String isAdd;

	String agentName;

	String brandIntroduce;

	String address;

	String chargePersion;

	String companyPhone;

	String netAddress;

	String mobilePhone;

	String proImage;

	String productId;

	TextView name01;

	TextView name02;

	TextView name03;

	TextView name04;

	TextView name05;

	TextView name06;

	TextView name07;

	TextView name08;

	TextView price;

	/**
	 * The files handed to the image upload. Entries are only ever appended here, so after two
	 * picks it holds FileUtils.SDPATH + "abcdefg.jpeg" twice.
	 */
	List<String> list = new ArrayList<String>();

	/**
	 * Reused across submits, so each put replaces the value left by the previous submit for that
	 * key.
	 */
	Map<String, String> map = new HashMap<String, String>();

	SelectPicPopupWindow menuWindow; // 自定义的弹出框类

	/**
	 * Set just before the camera starts and saved in onSaveInstanceState, so a recreated activity
	 * can still find the camera's output file.
	 */
	String mPhotoPath;	//相机拍照时存放照片的路径

	/**
	 * Dismisses the popup first, then starts an activity with request code 2 (camera) or 1
	 * (gallery); onActivityResult branches on these same codes.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			// 拍照获取图片
			case R.id.btn_take_photo: {
				// 激活相机
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 创建存放照片的目录
				File dir = new File(Environment.getExternalStorageDirectory()
						+ "/jiuchacha/");
				// The camera needs the directory to exist before it can write the photo into it.
				if (!dir.exists()) {
					dir.mkdirs();
				}
				
				// A millisecond-timestamp file name gives each shot its own file.
				File photo = new File(dir,String.valueOf(System.currentTimeMillis())+".jpg");
				mPhotoPath = photo.getPath();
				Uri uri = Uri.fromFile(photo);
					
				openCameraIntent.putExtra("orientation", 0);
				// With EXTRA_OUTPUT the camera writes the image to this file, so the camera branch
				// of onActivityResult reads mPhotoPath and ignores the returned intent.
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				
				startActivityForResult(openCameraIntent, 2);

				break;
			}
			// 从相册中选择图片
			case R.id.btn_pick_photo: {
				// 激活系统图库，选择一张图片
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 1);
				break;
			}
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addshop);
		initView();
		// Restores the pending photo path, which was saved before the camera took over.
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
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("添加店铺"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("添加店铺"); // 保证 onPageEnd 在onPause之前调用
		MobclickAgent.onPause(this);
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		this.finish();
	}

	/**
	 * 初始化
	 */
	public void initView() {
		// 网点简介
		name01 = (TextView) findViewById(R.id.name01);
		// 网点信息
		name02 = (TextView) findViewById(R.id.name02);
		// 网点名称
		name03 = (TextView) findViewById(R.id.name03);
		// 网点地址
		name04 = (TextView) findViewById(R.id.name04);
		// 网点联系人
		name05 = (TextView) findViewById(R.id.name05);
		// 网点电话
		name06 = (TextView) findViewById(R.id.name06);
		// 网点网址
		name07 = (TextView) findViewById(R.id.name07);
		// 其他联系方式
		name08 = (TextView) findViewById(R.id.name08);
		// 网点价格
		price = (TextView) findViewById(R.id.price);

		Intent intent = getIntent();
		kind = intent.getStringExtra("kind");

		isAdd = intent.getStringExtra("add");
		
		productId = intent.getStringExtra("productId");

		if ("1".equals(kind)) {
			name01.setText("网店简介：");
			name02.setText("网店信息：");
			name03.setText("网店名称：");
			name04.setText("网店地址：");
			name05.setText("网店联系人：");
			name06.setText("网店电话：");
			name07.setText("网店网址：");
			name08.setText("网店其他联系方式：");
			price.setText("网店价格：");
		} else {
			name01.setText("实体店简介：");
			name02.setText("实体店信息：");
			name03.setText("实体店名称：");
			name04.setText("实体店地址：");
			name05.setText("实体店联系人：");
			name06.setText("实体店电话：");
			name07.setText("实体店网址：");
			name08.setText("实体店其他联系方式：");
			price.setText("实体店价格：");
		}

		agentName = intent.getStringExtra("agentName");
		agentName = NullFomat.nullSafeString2(agentName);

		brandIntroduce = intent.getStringExtra("brandIntroduce");
		brandIntroduce = NullFomat.nullSafeString2(brandIntroduce);

		address = intent.getStringExtra("address");
		address = NullFomat.nullSafeString2(address);

		chargePersion = intent.getStringExtra("chargePersion");
		chargePersion = NullFomat.nullSafeString2(chargePersion);

		companyPhone = intent.getStringExtra("companyPhone");
		companyPhone = NullFomat.nullSafeString2(companyPhone);

		netAddress = intent.getStringExtra("netAddress");
		netAddress = NullFomat.nullSafeString2(netAddress);

		mobilePhone = intent.getStringExtra("mobilePhone");
		mobilePhone = NullFomat.nullSafeString2(mobilePhone);

		proImage = intent.getStringExtra("image");
		proImage = NullFomat.nullSafeString2(proImage);

		addIntroduce = (EditText) findViewById(R.id.addIntroduce);

		addressET = (EditText) findViewById(R.id.address);

		personName = (EditText) findViewById(R.id.personName);

		tel = (EditText) findViewById(R.id.tel);

		webside = (EditText) findViewById(R.id.webside);

		othertel = (EditText) findViewById(R.id.othertel);

		shopName = (EditText) findViewById(R.id.shopName);

		priceET = (EditText) findViewById(R.id.priceET);

		image = (ImageView) findViewById(R.id.imageAddress);
		
		addIntroduce.setText(brandIntroduce);
		
		addressET.setText(address);
		
		personName.setText(chargePersion);
		
		tel.setText(companyPhone);
		
		webside.setText(netAddress);
		
		othertel.setText(mobilePhone);
		
		shopName.setText(agentName);
		
		// Only a non-empty image URL from the intent is handed to ImageLoader for display.
		if(!"".equals(proImage)){
			ImageLoader.getInstance().displayImage(proImage, image);
		}
	}

	/**
	 * 添加店铺图片
	 * 
	 * @param view
	 */
	public void chooseImage(View view) {
		// 实例化SelectPicPopupWindow
		menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
		// 显示窗口
		menuWindow.showAtLocation((View) this.findViewById(R.id.noproduct), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 通过switch进行判断
		super.onActivityResult(requestCode, resultCode, data);
		// 1 is the gallery pick and 2 is the camera shot, as set in itemsOnClick; other codes do
		// nothing.
		switch (requestCode) {
		// 如果是直接从相册获取
		case 1:
			// 如果返回码正常，就执行
			if (resultCode == RESULT_OK) {
				/**
				 * 对SDCard状态进行判断
				 */
				String sdStatus = Environment.getExternalStorageState();
				// Without mounted external storage the result is dropped before any bitmap is read
				// or saved.
				if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
					Log.v("TestFile", "SD card is not avaiable/writeable right now.");
					return;
				}
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				try {
					// 获取一份原图
					Bitmap bm = MediaStore.Images.Media.getBitmap(cr, uri);
					// 显示图片
					image.setImageBitmap(bm);

					// Both branches write the bitmap under the fixed name "abcdefg" and queue
					// FileUtils.SDPATH + "abcdefg.jpeg" for upload.
					if (!"".equals(MainActivity.userid)) {
						FileUtils.saveBitmap(bm, "abcdefg");
						list.add(FileUtils.SDPATH + "abcdefg.jpeg");
					} else {
						FileUtils.saveBitmap(bm, "abcdefg");
						list.add(FileUtils.SDPATH + "abcdefg.jpeg");
					}
					// 向服务器发送图片
					Thread th = new Thread(uploadRunnable);
					th.start();

				} catch (FileNotFoundException e) {
					Log.e("Exception", e.getMessage(), e);
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("Lostinai", e.toString());
				}

			}
			break;

		// 如果是调用相机拍照获取
		case 2:
			if (resultCode == RESULT_OK) {
				/**
				 * 对SDCard状态进行判断
				 */
				String sdStatus = Environment.getExternalStorageState();
				if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { 		// 检测sd是否可用
					Log.v("TestFile", "SD card is not avaiable/writeable right now.");
					return;
				}
				
				// The new path is appended to Bimp.drr, and the image is then read back from index
				// Bimp.max. uploadHandler clears drr after a successful upload.
				Bimp.drr.add(mPhotoPath);
				try {
					String path = Bimp.drr.get(Bimp.max);
					Bitmap bm = Bimp.revitionImageSize(path);
					image.setImageBitmap(bm);
					FileUtils.saveBitmap(bm, "abcdefg");
					list.add(FileUtils.SDPATH + "abcdefg.jpeg");
					Thread th = new Thread(uploadRunnable);
					th.start();

				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			break;
		}
	}
	
	/**
	 * This posts every file in list with type "2", and adds userId only when logged in. The
	 * reply's "data" is itself a JSON string that holds imageAddr. Any failure is logged and
	 * reported with a toast, and imagAddr keeps its previous value.
	 */
	Runnable uploadRunnable = new Runnable() {

		@Override
		public void run() {
			// This local map hides the field map, so upload parameters never mix with the shop
			// form fields.
			Map<String, String> map = new HashMap<String, String>();
			if (!"".equals(MainActivity.userid)) {
				map.put("userId", MainActivity.userid);
			}
			map.put("type", "2");
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.iamgeurl,
						map, list);
				Log.i("TTT", "result:" + result);
				JSONTokener parser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) parser.nextValue();
				String res = jsonObject.getString("data");
				JSONTokener p = new JSONTokener(res);
				JSONObject j = (JSONObject) p.nextValue();
				imagAddr = j.getString("imageAddr");
				// arg1 carries the outcome to uploadHandler: 1 means imagAddr was set, and 0 means
				// an exception occurred.
				Message msg = new Message();
				msg.arg1 = 1;
				uploadHandler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 0;
				uploadHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and can
	 * show toasts.
	 */
	private Handler uploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				Toast.makeText(AddShopActivity.this, "图片上传成功", Toast.LENGTH_SHORT)
						.show();
				// After a successful upload the FileUtils directory and Bimp.drr are cleared,
				// while list keeps its entries.
				FileUtils.deleteDir();
				Bimp.drr.clear();
			} else {
				Toast.makeText(AddShopActivity.this, "图片上传失败", Toast.LENGTH_SHORT)
						.show();
			}
		};
	};

	/**
	 * 提交信息
	 * 
	 * @param view
	 */
	public void submitMessage(View view) {
		// The fields are not checked, so empty inputs are sent as empty strings.
		String shopNames = shopName.getText().toString();
		String addIntro = addIntroduce.getText().toString();
		String addr = addressET.getText().toString();
		String person = personName.getText().toString();
		String telphone = tel.getText().toString();
		String web = webside.getText().toString();
		String otel = othertel.getText().toString();
		String price = priceET.getText().toString();

		map.put("shopName", shopNames);
		map.put("description", addIntro);
		map.put("address", addr);
		map.put("responsiblePerson", person);
		map.put("companyPhone", telphone);
		map.put("netAddress", web);
		map.put("contactPhone", otel);
		map.put("kind", kind);
		map.put("imageAddress", imagAddr);
		map.put("productId", productId);
		map.put("price", price);

		// userId is added only when a user is logged in; otherwise the value from an earlier
		// submit, if any, stays in the reused map.
		if (!"".equals(MainActivity.userid)) {
			map.put("userId", MainActivity.userid);
		}

		MyTask mt = new MyTask();
		mt.execute(map);
	}

	/**
	 * 提交店铺信息到服务器 异步
	 */
	class MyTask extends AsyncTask<Map<String, String>, Integer, String> {

		/**
		 * Filled from the reply's "message" on the worker thread.
		 */
		String message = null;

		@Override
		protected String doInBackground(Map<String, String>... arg0) {

			String response = null;

			Map<String, String> map = arg0[0];

			HttpClient hc = new DefaultHttpClient();

			HttpPost request = new HttpPost(RequestPath.shopSubmitPath);

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();

			// Each map entry becomes one form field, in the map's iteration order.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				NameValuePair nameValuePairs = new BasicNameValuePair(
						entry.getKey(), entry.getValue());
				parameters.add(nameValuePairs);
			}

			HttpEntity entity;

			try {
				entity = new UrlEncodedFormEntity(parameters, "UTF-8");

				request.setEntity(entity);
				HttpResponse re = hc.execute(request);
				if (re.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					response = EntityUtils.toString(re.getEntity(), "UTF-8");
					JSONTokener parser = new JSONTokener(response);
					JSONObject jsonObject = (JSONObject) parser.nextValue();
					// Calling toString works whether the server sends a boolean true or the string
					// "true". Because "message" is read before the check, a reply with success but
					// no "message" raises JSONException and ends as "faile".
					String resStr = jsonObject.get("success").toString();
					message = jsonObject.getString("message");
					if ("true".equals(resStr))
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
				hc.getConnectionManager().shutdown();
			}
			// Reached for a non-200 status, a success value other than "true", or any caught
			// exception.
			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Unlike success, a failure keeps the screen open, so the user can correct the fields
			// and submit again.
			if ("success".equals(result)) {
				Toast.makeText(AddShopActivity.this, "上传成功", Toast.LENGTH_SHORT)
						.show();
				AddShopActivity.this.finish();
			} else {
				Toast.makeText(AddShopActivity.this, "上传失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
