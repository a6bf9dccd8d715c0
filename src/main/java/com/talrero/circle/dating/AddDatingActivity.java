/*
 * Collects a new event form (theme, start and end time, address, phone, head count, price, region,
 * advanced options, photos and a rich-text description) and publishes it to the server. addDating
 * validates the fields, shows the loading dialog, starts an asynchronous geocode of the address
 * and fills the shared map. The geocode listener from onCreate then adds lat and lng, serializes
 * map into contentJson and starts publishRunnable on a new thread, which uploads it with every
 * file in list and reports to resultHandler. Photos arrive in onActivityResult from the camera or
 * gallery, are resized and saved, then either become thumbnails or, when isHtml is set, are
 * uploaded at once by uploadEditorImage and inserted into the editor.
 */
package com.talrero.circle.dating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.talrero.activity.MainActivity;
import com.talrero.circle.ChooseColorActivity;
import com.talrero.circle.pic.Bimp;
import com.talrero.circle.pic.FileUtils;
import com.talrero.citypick.CityPickActivity;
import com.talrero.custom.CircleLoadingDialog;
import com.talrero.custom.DateTimePickerDialog;
import com.talrero.custom.DateTimePickerDialog.OnDateTimeSetListener;
import com.talrero.custom.RichEditor;
import com.talrero.sao.SelectPicPopupWindow;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Screen state lives in plain fields shared by the click handlers, onActivityResult, the geocode
 * callback and two worker threads. Request codes: 1 gallery, 2 camera, 3 region picker, 4 text
 * colour, 5 background colour, 6 advanced settings.
 */
public class AddDatingActivity extends Activity {
	/**
	 * Form values are copied from the views into these strings only when addDating runs. They
	 * start empty, and the validation checks compare against that empty value.
	 */
	String theme = "";
	private EditText themeET;
	private TextView timeET;
	private TextView timeET2;
	String startTime = "";
	String endTime = "";
	String address = "";
	private EditText addrET;
	String phone = "";
	private EditText phoneET;
	String payType = "";
	String count = "";
	private EditText countET;
	String discripe = "";
	private TextView pricecity;
	/**
	 * Set only by the region picker result (request 3). They stay empty until a region is chosen,
	 * and they are both sent to the server and used in the geocode query.
	 */
	String province = "";
	String city = "";
	String district = "";
	private GeocodeSearch geocoderSearch;
	/**
	 * Written only when a geocode returns at least one address. If a lookup finds nothing, the
	 * values from an earlier lookup, or the initial empty strings, are sent.
	 */
	String lat = "";
	String lng = "";
	/**
	 * Read in onResume to refill the phone field from the stored mobilePhone value.
	 */
	SharedPreferences loginPrefs;
	String money = "";
	private ImageView updateImage01;
	private ImageView updateImage02;
	private ImageView updateImage03;
	private ImageView updateImage04;
	/**
	 * A new popup is built on every click that offers a photo, and itemsOnClick dismisses it
	 * before acting on the choice.
	 */
	SelectPicPopupWindow menuWindow; // 弹出窗
	ImageView tiImage;
	ImageView kindImage;
	// 高级
	String applyStartTime = "";/* 报名开始时间 */
	String applyEndTime = "";/* 报名结束时间 */
	String datingSponsor = ""; /* 主办方 */
	String datingContractors = ""; /* 承办方 */
	String allowPush = "1"; /* 是否推送新动态 */
	String synchroJzj = "1"; /* 同步新动态 */
	String allowShenHeApply = "0";/* 允许申请需审核 */
	String allowEveryOneSee = "1"; /* 允许所有用户查看评论 */
	String typeId = ""; /* 分类ID */
	String datingMoney = ""; /* 活动现金 */
	/**
	 * Starts empty, and onCreate adds "1" and "2". gaoji casts it to ArrayList, which holds
	 * because both this initializer and the request 6 result supply an ArrayList.
	 */
	List<String> applyNeedIds = new ArrayList<String>(); /* 报名需提供信息 */
	/**
	 * Gson JSON of map, built in the geocode callback just before publishRunnable starts and read
	 * by that worker thread as the "value" field.
	 */
	String contentJson = "";
	/**
	 * Written by the uploadEditorImage worker before it sends message 2, and read by the handler
	 * when it inserts the image into the editor.
	 */
	String imagAddr = "";
	/**
	 * The file the next inline-image upload sends, set in onActivityResult just before the upload
	 * thread starts.
	 */
	String htmlImagePath = "";
	/**
	 * Local paths of every saved photo, for thumbnails and inline images alike, uploaded as files
	 * with the publish. Paths of inline images are removed once their upload answers, and
	 * addDating requires the list to be non-empty.
	 */
	List<String> list = new ArrayList<String>();
	/**
	 * The file the camera is told to write into. It is kept in the saved state so request 2 can
	 * still find the photo if the activity is recreated while the camera is open.
	 */
	String mPhotoPath = "";
	/**
	 * Request fields for the publish. It is reused across attempts, so each addDating overwrites
	 * the same keys and the geocode callback adds lat and lng.
	 */
	Map<String, Object> map = new HashMap<String, Object>();
	DateTimePickerDialog timedialog;
	private RichEditor mEditor;
	private EditText moneyET;
	/**
	 * Set by the toolbar's insert-image button so the next picked photo goes to the editor instead
	 * of the thumbnails. Only a successful inline upload (message 2) clears it.
	 */
	boolean isHtml = false;
	/**
	 * Thumbnail bitmaps in pick order. Its size, from 1 to 4, decides how many image slots
	 * onActivityResult fills.
	 */
	List<Bitmap> bitImages = new ArrayList<Bitmap>();

	/** 为弹出窗口实现监听类 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		// Camera and gallery both return through onActivityResult, as request 2 and request 1.
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// 这里是调用系统的相机
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 用于保存调用相机拍照后所生成的文件
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/jiuchacha/");
				// 判断保存图片路径是否存在
				if (!file.exists()) {
					file.mkdirs();
				}
				// The photo file is named after the current time in milliseconds. Its path is
				// stored before the camera starts because the request 2 branch reads mPhotoPath
				// rather than anything in the returned intent.
				File f = new File(file, System.currentTimeMillis() + ".jpg");
				mPhotoPath = f.getPath();
				Uri u = Uri.fromFile(f);
				openCameraIntent.putExtra("orientation", 0);
				openCameraIntent
						.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(openCameraIntent, 2);

				break;
			case R.id.btn_pick_photo:
				// 这里是相册
				Intent intent2 = new Intent();
				// 开启Pictures画面Type设定为image
				intent2.setType("image/*");
				// 使用Intent.ACTION_GET_CONTENT这个Action
				intent2.setAction(Intent.ACTION_GET_CONTENT);
				// 取得相片后返回本画面
				startActivityForResult(intent2, 1);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Runs on a worker thread for one inline editor image. It posts the file at htmlImagePath with
	 * type "1", then answers resultHandler with message 2 on success or message 4 on any failure,
	 * carrying the path in obj.
	 */
	Runnable uploadEditorImage = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			// userId is left out of the request when MainActivity.userid is empty.
			if (!"".equals(MainActivity.userid)) {
				map.put("userId", MainActivity.userid);
			}
			map.put("type", "1");
			// Copied into a local so the message reports the file this upload sent, even if
			// htmlImagePath changes meanwhile.
			String path = htmlImagePath;

			try {
				String result = CommantUtil
						.uploadSubmit(RequestPath.addDatingHtmlPath, map,
								new ArrayList<String>(Arrays.asList(path)));
				Log.i("TTT", "result:" + result);

				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject json1 = (JSONObject) commentsParser.nextValue();
				// "data" is read as text and parsed again, so it may arrive either as a nested
				// object or as a JSON-encoded string. Any parse error, or a missing key, is logged
				// and sends message 4.
				String res = json1.getString("data");
				JSONTokener cp = new JSONTokener(res);
				JSONObject json = (JSONObject) cp.nextValue();
				imagAddr = json.getString("imageAddr");
				// An empty image address sends message 4, so nothing is inserted into the editor.
				if (!"".equals(NullFomat.nullSafeString2(imagAddr))) {
					Message msg = new Message();
					msg.arg1 = 2;
					msg.obj = path;
					// 通知前台更新数据
					resultHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 4;
					msg.obj = path;
					resultHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 4;
				msg.obj = path;
				resultHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Runs on a worker thread once geocoding has answered. It sends contentJson as "value" with
	 * every path still in list as files, and sends message 1 when success reads "true", otherwise
	 * 3.
	 */
	Runnable publishRunnable = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();

			map.put("value", contentJson);
			try {
				String result = CommantUtil
						.uploadSubmit(RequestPath.addDatingNewPath, map, list);
				Log.i("TTT", "result:" + result);

				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject json = (JSONObject) commentsParser.nextValue();
				// success is compared as text, so either a JSON boolean true or the string "true"
				// counts as success.
				if ("true".equals(json.getString("success"))) {
					Message msg = new Message();
					msg.arg1 = 1;
					// 通知前台更新数据
					resultHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 3;
					// 通知前台更新数据
					resultHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				// A network or parse failure sends no message, so no toast is shown and the
				// activity stays open with the form as it was.
				e.printStackTrace();
				dismissLoadingDialog();
			}
		}
	};
	/**
	 * Receives results from the worker threads on the main thread. arg1 1 is publish success, 2 is
	 * inline image uploaded, 3 is publish rejected by the server, and 4 is inline image upload
	 * failed; 2 and 4 carry the image's path in obj.
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 1) {
				Toast.makeText(AddDatingActivity.this, "发表成功", Toast.LENGTH_SHORT)
						.show();
				FileUtils.deleteDir();
				// On success the screen closes, so there is nothing to clear on the form.
				AddDatingActivity.this.finish();
				dismissLoadingDialog();
			} else if (msg.arg1 == 2) {
				Toast.makeText(AddDatingActivity.this, "图片上传成功",
						Toast.LENGTH_SHORT).show();
				// imagAddr holds the server address the worker just parsed. Clearing isHtml sends
				// the next picked photo to the thumbnails again.
				mEditor.insertImage(imagAddr, "width:100%");
				isHtml = false;
				// The path of the image just uploaded comes in msg.obj. Its local copy is
				// deleted and dropped from list so the publish upload does not send it again as an
				// attached photo.
				File file = new File((String) msg.obj);
				file.delete();
				// msg.obj is typed Object, so this calls List.remove(Object) and drops the first
				// equal path string, not an entry by index.
				list.remove(msg.obj);
			} else if (msg.arg1 == 3) {
				Toast.makeText(AddDatingActivity.this, "发表失败，请重试！", Toast.LENGTH_SHORT)
						.show();
				FileUtils.deleteDir();
				dismissLoadingDialog();
			} else if (msg.arg1 == 4) {
				Toast.makeText(AddDatingActivity.this, "图片上传失败",
						Toast.LENGTH_SHORT).show();
				// A failed inline upload also deletes the file and drops its path, so the picture
				// is not sent later with the publish. isHtml stays set.
				new File((String) msg.obj).delete();
				list.remove(msg.obj);
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate and keeps the pending camera file path across
		// recreation.
		outState.putString("mPhotoPath", mPhotoPath);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before the thumbnail listeners below, because it assigns the
		// updateImage fields they use.
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mPhotoPath = savedInstanceState.getString("mPhotoPath");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_circle_yue_add);
		initView();
		// Default required sign-up info ids, sent unless the advanced screen replaces them.
		applyNeedIds.add("1");
		applyNeedIds.add("2");
		mEditor = (RichEditor) findViewById(R.id.editor);
		mEditor.setEditorHeight(200);
		mEditor.setPlaceholder("请描述你活动的具体情况");
		mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
			@Override
			public void onTextChange(String text) {
				Log.i("TTTT", text);
				// The latest editor text is kept in discripe and sent as content2 on publish.
				discripe = text;
			}
		});

		findViewById(R.id.action_undo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.undo();
					}
				});

		findViewById(R.id.action_redo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.redo();
					}
				});

		findViewById(R.id.action_bold).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setBold();
					}
				});

		findViewById(R.id.action_italic).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setItalic();
					}
				});

		findViewById(R.id.action_subscript).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setSubscript();
					}
				});

		findViewById(R.id.action_superscript).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setSuperscript();
					}
				});

		findViewById(R.id.action_strikethrough).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setStrikeThrough();
					}
				});

		findViewById(R.id.action_underline).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setUnderline();
					}
				});

		findViewById(R.id.action_heading1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setHeading(1);
					}
				});

		findViewById(R.id.action_heading2).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setHeading(2);
					}
				});

		findViewById(R.id.action_heading3).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setHeading(3);
					}
				});

		findViewById(R.id.action_heading4).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setHeading(4);
					}
				});

		findViewById(R.id.action_heading5).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setHeading(5);
					}
				});

		findViewById(R.id.action_heading6).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setHeading(6);
					}
				});

		findViewById(R.id.action_txt_color).setOnClickListener(
				new View.OnClickListener() {
					boolean isChanged;

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AddDatingActivity.this,
								ChooseColorActivity.class);
						// The colour picker's answer arrives as request 4 and is applied to the
						// editor's text colour; request 5 below does the same for the background.
						startActivityForResult(intent, 4);

					}
				});

		findViewById(R.id.action_bg_color).setOnClickListener(
				new View.OnClickListener() {
					boolean isChanged;

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AddDatingActivity.this,
								ChooseColorActivity.class);
						startActivityForResult(intent, 5);

					}
				});

		findViewById(R.id.action_indent).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setIndent();
					}
				});

		findViewById(R.id.action_outdent).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setOutdent();
					}
				});

		findViewById(R.id.action_align_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setAlignLeft();
					}
				});

		findViewById(R.id.action_align_center).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setAlignCenter();
					}
				});

		findViewById(R.id.action_align_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setAlignRight();
					}
				});

		findViewById(R.id.action_insert_image).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Set before the popup opens, so the photo result is routed to the inline
						// upload instead of the thumbnails.
						isHtml = true;
						// 实例化SelectPicPopupWindow
						menuWindow = new SelectPicPopupWindow(
								AddDatingActivity.this, itemsOnClick);
						// 显示窗口
						menuWindow.showAtLocation(
								(View) findViewById(R.id.noproduct),
								Gravity.BOTTOM
										| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
					}
				});

		findViewById(R.id.action_insert_link).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showNameAlert();
					}
				});
		// All four thumbnail slots open the same camera/gallery popup. onActivityResult turns off
		// clicks on the newest filled slot.
		updateImage01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// 实例化SelectPicPopupWindow
				menuWindow = new SelectPicPopupWindow(AddDatingActivity.this,
						itemsOnClick);
				// 显示窗口
				menuWindow.showAtLocation((View) findViewById(R.id.noproduct),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

			}
		});
		updateImage02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// 实例化SelectPicPopupWindow
				menuWindow = new SelectPicPopupWindow(AddDatingActivity.this,
						itemsOnClick);
				// 显示窗口
				menuWindow.showAtLocation((View) findViewById(R.id.noproduct),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

			}
		});
		updateImage03.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// 实例化SelectPicPopupWindow
				menuWindow = new SelectPicPopupWindow(AddDatingActivity.this,
						itemsOnClick);
				// 显示窗口
				menuWindow.showAtLocation((View) findViewById(R.id.noproduct),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

			}
		});
		updateImage04.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// 实例化SelectPicPopupWindow
				menuWindow = new SelectPicPopupWindow(AddDatingActivity.this,
						itemsOnClick);
				// 显示窗口
				menuWindow.showAtLocation((View) findViewById(R.id.noproduct),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

			}
		});
		// The geocode answer drives the publish, so this listener is what actually sends the form
		// after addDating.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch
				.setOnGeocodeSearchListener(new OnGeocodeSearchListener() {

					@Override
					public void onRegeocodeSearched(RegeocodeResult arg0,
							int arg1) {

					}

					@Override
					public void onGeocodeSearched(GeocodeResult result, int rCode) {

						// 解析result获取坐标信息
						if (rCode == 0) {
							if (result != null
									&& result.getGeocodeAddressList() != null
									&& result.getGeocodeAddressList().size() > 0) {
								GeocodeAddress address = result
										.getGeocodeAddressList().get(0);
								lat = address.getLatLonPoint().getLatitude()
										+ "";
								lng = address.getLatLonPoint().getLongitude()
										+ "";
							}
						}
						// the form waits for this answer (found or not) before it is sent
						map.put("lng", lng);
						map.put("lat", lat);
						// Gson turns the whole map into JSON, with applyNeedIds becoming a JSON
						// array.
						contentJson = new Gson().toJson(map);
						new Thread(publishRunnable).start();
					}
				});
	}

	/**
	 * UmengSDK
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs again on every return from a child screen, so the phone field is refilled with the
		// stored number each time the user comes back.
		loginPrefs = getSharedPreferences("isLogin", MODE_PRIVATE);
		String mobilePhone = loginPrefs.getString("mobilePhone", "");
		phoneET.setText(mobilePhone);
		MobclickAgent.onPageStart("创建活动"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("创建活动");
		MobclickAgent.onPause(this);
	}

	/**
	 * Binds the form views and picks the category icon and theme hint from the typeId extra.
	 * Values "1" to "7" each have a pair, and any other value leaves the layout defaults. typeId
	 * is also sent and chooses the validation branch in addDating.
	 */
	public void initView() {
		updateImage01 = (ImageView) findViewById(R.id.updateImage01);
		updateImage02 = (ImageView) findViewById(R.id.updateImage02);
		updateImage03 = (ImageView) findViewById(R.id.updateImage03);
		updateImage04 = (ImageView) findViewById(R.id.updateImage04);
		pricecity = (TextView) findViewById(R.id.pricecity);
		themeET = (EditText) findViewById(R.id.themeET);
		timeET = (TextView) findViewById(R.id.timeET);
		timeET2 = (TextView) findViewById(R.id.timeET2);
		addrET = (EditText) findViewById(R.id.addrET);
		phoneET = (EditText) findViewById(R.id.phoneET);
		countET = (EditText) findViewById(R.id.countET);
		moneyET = (EditText) findViewById(R.id.moneyET);

		tiImage = (ImageView) findViewById(R.id.imageView2);
		kindImage = (ImageView) findViewById(R.id.kindImage);
		tiImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Tapping this image only hides it.
				tiImage.setVisibility(View.GONE);

			}
		});
		typeId = getIntent().getStringExtra("typeId");
		if ("1".equals(typeId)) {
			kindImage.setImageResource(R.drawable.jzj_circle_dating_red_07);
			themeET.setHint("请添加一个自定义主题");
		} else if ("2".equals(typeId)) {
			kindImage.setImageResource(R.drawable.jzj_circle_dating_red_08);
			themeET.setHint("请添加一个聚会主题");
		} else if ("3".equals(typeId)) {
			kindImage.setImageResource(R.drawable.jzj_circle_dating_red_09);
			themeET.setHint("请添加一个户外活动主题");
		} else if ("4".equals(typeId)) {
			kindImage.setImageResource(R.drawable.jzj_circle_dating_red_10);
			themeET.setHint("请添加一个沙龙主题");
		} else if ("5".equals(typeId)) {
			kindImage.setImageResource(R.drawable.jzj_circle_dating_red_11);
			themeET.setHint("请添加一个促销主题");
		} else if ("6".equals(typeId)) {
			kindImage.setImageResource(R.drawable.jzj_circle_dating_red_12);
			themeET.setHint("请添加一个会议主题");
		} else if ("7".equals(typeId)) {
			kindImage.setImageResource(R.drawable.jzj_circle_dating_red_13);
			themeET.setHint("请添加一个课程主题");
		}
	}

	/**
	 * Link dialog with a custom layout. The link is inserted and the dialog closed only when the
	 * trimmed text is non-empty; otherwise OK does nothing and the dialog stays open.
	 */
	private void showNameAlert() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.social_alertdialog_changname);
		// AlertDialog windows set FLAG_ALT_FOCUSABLE_IM by default, which keeps the soft keyboard
		// from showing for the EditText; clearing it lets the user type the address.
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("请输入您要添加链接的地址");
		final EditText ed_name = (EditText) window.findViewById(R.id.ed_name);
		ok.setOnClickListener(new OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				String url = ed_name.getText().toString().trim();
				if (!TextUtils.isEmpty(url)) {
					mEditor.insertLink(url, "");
					dlg.cancel();
				}
			}
		});
	}

	/**
	 * One picker serves both time fields and opens at the current time. The view id picks which
	 * field receives the formatted result, and addDating reads that text back as startTime or
	 * endTime.
	 */
	public void chickDate(View view) {
		timedialog = new DateTimePickerDialog(this, System.currentTimeMillis());
		switch (view.getId()) {
		case R.id.timeET:
			timedialog
					.setOnDateTimeSetListener(new OnDateTimeSetListener() {
						@Override
						public void OnDateTimeSet(AlertDialog dialog, long date) {
							String datetime = getStringDate(date);
							timeET.setText(datetime);

						}
					});
			timedialog.show();
			break;
		case R.id.timeET2:
			timedialog
					.setOnDateTimeSetListener(new OnDateTimeSetListener() {
						@Override
						public void OnDateTimeSet(AlertDialog dialog, long date) {
							String datetime = getStringDate(date);
							timeET2.setText(datetime);

						}
					});
			timedialog.show();
			break;
		}

	}
	/**
	 * Formats epoch milliseconds with the pattern yyyy-MM-dd HH:mm:ss in the device's default time
	 * zone. The Long is passed to format(Object), which accepts a Number as milliseconds.
	 */
	public static String getStringDate(Long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(date);
		return dateString;
	}

	/**
	 * Handles all six request codes, then redraws the thumbnail slots from bitImages whatever the
	 * result was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnIntent);

		if (requestCode == 1 && resultCode == RESULT_OK) {

			String sdStatus = Environment.getExternalStorageState();
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				Log.v("TestFile", "SD card is not avaiable/writeable right now.");
				return;
			}
			// The saved copy gets a random number from 0 to 99999 as its name. For example, res
			// 4821 gives the path FileUtils.SDPATH + "4821.jpeg", built here the same way it is
			// passed to saveBitmap.
			int res = new Random().nextInt(100000);
			Uri uri = imageReturnIntent.getData();
			try {
				String[] proj = { MediaStore.Images.Media.DATA };
				@SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(column_index);
				if (path != null) {
					Bitmap bm = Bimp.revitionImageSize(path);
					FileUtils.saveBitmap(bm, "" + res);
					list.add(FileUtils.SDPATH + res + ".jpeg");
					if (isHtml) {
						htmlImagePath = FileUtils.SDPATH + res + ".jpeg";
						new Thread(uploadEditorImage).start();
					} else {
						bitImages.add(bm);
					}
				}
			} catch (FileNotFoundException e) {
				Log.e("Exception", e.getMessage(), e);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("Lostinai", e.toString());
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			String sdStatus = Environment.getExternalStorageState();
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				Log.v("TestFile", "SD card is not avaiable/writeable right now.");
				return;
			}
			int res = new Random().nextInt(100000);
			try {
				// Reads the file the camera wrote at mPhotoPath, then resizes and re-saves it
				// exactly like a gallery pick.
				Bitmap bitmap = Bimp.revitionImageSize(mPhotoPath);
				FileUtils.saveBitmap(bitmap, "" + res);
				list.add(FileUtils.SDPATH + res + ".jpeg");
				if (isHtml) {
					htmlImagePath = FileUtils.SDPATH + res + ".jpeg";
					new Thread(uploadEditorImage).start();
				} else {
					bitImages.add(bitmap);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (requestCode == 3 && resultCode == 0 && imageReturnIntent != null) {
			province = imageReturnIntent.getStringExtra("mCurrentProviceName");
			city = imageReturnIntent.getStringExtra("mCurrentCityName");
			district = imageReturnIntent.getStringExtra("mCurrentDistrictName");
			pricecity.setText(province + " " + city + " " + district);
		} else if (requestCode == 4) {
			if (imageReturnIntent != null) {
				int color = imageReturnIntent.getIntExtra("color", 0);
				mEditor.setTextColor(color);
			}
		} else if (requestCode == 5) {
			if (imageReturnIntent != null) {
				int color = imageReturnIntent.getIntExtra("color", 0);
				mEditor.setTextBackgroundColor(color);
			}
		} else if (requestCode == 6) {
			if (imageReturnIntent != null) {
				Bundle bd = imageReturnIntent.getExtras();
				if (bd != null) {
					datingMoney = bd.getString("datingMoney");
					applyStartTime = bd.getString("applyStartTime");
					applyEndTime = bd.getString("applyEndTime");
					datingSponsor = bd.getString("datingSponsor");
					datingContractors = bd.getString("datingContractors");
					allowPush = bd.getString("allowPush");
					synchroJzj = bd.getString("synchroJzj");
					allowShenHeApply = bd.getString("allowShenHeApply");
					allowEveryOneSee = bd.getString("allowEveryOneSee");
					applyNeedIds = bd.getStringArrayList("applyNeedIds");
				}
			}
		}
		// Fills as many slots as there are bitmaps and turns off clicks on the last filled one.
		// For example, 3 bitmaps fill slots 1 to 3 and disable slot 3. More than 4 matches no
		// branch and leaves the slots unchanged.
		if (bitImages.size() == 1) {
			updateImage01.setImageBitmap(bitImages.get(0));
			updateImage01.setClickable(false);
		} else if (bitImages.size() == 2) {
			updateImage01.setImageBitmap(bitImages.get(0));
			updateImage02.setImageBitmap(bitImages.get(1));
			updateImage02.setClickable(false);
		} else if (bitImages.size() == 3) {
			updateImage01.setImageBitmap(bitImages.get(0));
			updateImage02.setImageBitmap(bitImages.get(1));
			updateImage03.setImageBitmap(bitImages.get(2));
			updateImage03.setClickable(false);
		} else if (bitImages.size() == 4) {
			updateImage01.setImageBitmap(bitImages.get(0));
			updateImage02.setImageBitmap(bitImages.get(1));
			updateImage03.setImageBitmap(bitImages.get(2));
			updateImage04.setImageBitmap(bitImages.get(3));
			updateImage04.setClickable(false);
		}

	}

	public void back(View view) {
		finish();
	}

	/**
	 * Reads all fields, then validates per category. typeId "1" needs a theme, a photo and both
	 * times. Any other type also needs an address, a phone, a count and at least one of province,
	 * city or district. The first failing check shows a dialog and nothing is sent.
	 */
	public void addDating(View view) {
		theme = themeET.getText().toString();
		startTime = timeET.getText().toString();
		endTime = timeET2.getText().toString();
		address = addrET.getText().toString();
		phone = phoneET.getText().toString();
		count = countET.getText().toString();
		money = moneyET.getText().toString();
		if ("1".equals(typeId)) {
			if ("".equals(theme)) {
				new AlertDialog.Builder(AddDatingActivity.this)
						.setMessage("请填写主题")
						.setPositiveButton("确定", null).show();
			} else if (list.size() <= 0) {
				new AlertDialog.Builder(AddDatingActivity.this)
						.setMessage("请拍摄一张照片")
						.setPositiveButton("确定", null).show();
			} else if ("".equals(startTime)) {
				new AlertDialog.Builder(AddDatingActivity.this)
						.setMessage("请选择活动开始时间")
						.setPositiveButton("确定", null).show();
			} else if ("".equals(endTime)) {
				new AlertDialog.Builder(AddDatingActivity.this)
						.setMessage("请选择活动结束时间")
						.setPositiveButton("确定", null).show();
			} else {
				showLoadingDialog();
				// The lookup is asynchronous: lat and lng are written by onGeocodeSearched,
				// which then sends the form.
				getLatlon(province + city + district + address, city);
				// 接口
				map.put("userId", MainActivity.userid);
				map.put("theme", theme);
				map.put("datingStartTime", startTime);
				map.put("datingEndTime", endTime);

				map.put("province", NullFomat.nullSafeString2(province));
				map.put("district", NullFomat.nullSafeString2(district));
				map.put("city", NullFomat.nullSafeString2(city));
				// Region names are removed from the sent address. For example, province "P", city
				// "C" and address "PCRoad 1" leave "Road 1".
				address = address.replace(province, "");
				address = address.replace(district, "");
				address = address.replace(city, "");
				map.put("address", address);
				map.put("limitCount", count);
				// limitSex, content and datingMoney are always sent as fixed values.
				map.put("limitSex", "0");
				map.put("content", "");
				map.put("content2", discripe);
				map.put("payType", payType);
				// An empty price field sends a fixed free label instead of a number.
				if ("".equals(money)) {
					map.put("datingMoneyStr", "免费");
				} else {
					map.put("datingMoneyStr", money);
				}
				map.put("mobilePhone", phone);
				map.put("datingMoney", "0");

				map.put("applyStartTime", applyStartTime);
				map.put("applyEndTime", applyEndTime);
				map.put("datingSponsor", datingSponsor);
				map.put("datingContractors", datingContractors);
				map.put("allowPush", allowPush);
				map.put("synchroJzj", synchroJzj);
				map.put("allowShenHeApply", allowShenHeApply);
				map.put("allowEveryOneSee", allowEveryOneSee);
				map.put("applyNeedIds", applyNeedIds);
				map.put("typeId", typeId);
				// lat, lng and the publish follow in onGeocodeSearched, once the lookup answers
			}

		} else {
			if ("".equals(theme)) {
				new AlertDialog.Builder(AddDatingActivity.this)
						.setMessage("请填写主题")
						.setPositiveButton("确定", null).show();
			} else if ("".equals(startTime)) {
				new AlertDialog.Builder(AddDatingActivity.this)
						.setMessage("请选择活动开始时间")
						.setPositiveButton("确定", null).show();
			} else if ("".equals(endTime)) {
				new AlertDialog.Builder(AddDatingActivity.this)
						.setMessage("请选择活动结束时间")
						.setPositiveButton("确定", null).show();
			} else if ("".equals(address)) {
				new AlertDialog.Builder(AddDatingActivity.this)
						.setMessage("请填写活动地址")
						.setPositiveButton("确定", null).show();
			} else if ("".equals(phone)) {
				new AlertDialog.Builder(AddDatingActivity.this)
						.setMessage("请填写您的电话")
						.setPositiveButton("确定", null).show();
			} else if ("".equals(count)) {
				new AlertDialog.Builder(AddDatingActivity.this)
						.setMessage("请填写约会人数")
						.setPositiveButton("确定", null).show();
			} else if (list.size() <= 0) {
				new AlertDialog.Builder(AddDatingActivity.this)
						.setMessage("请拍摄一张照片")
						.setPositiveButton("确定", null).show();
			} else if ("".equals(province) && "".equals(city)
					&& "".equals(district)) {
				new AlertDialog.Builder(AddDatingActivity.this)
						.setMessage("请选择省市县")
						.setPositiveButton("确定", null).show();
			} else {
				showLoadingDialog();
				getLatlon(province + city + district + address, city);
				// 接口
				map.put("userId", MainActivity.userid);
				map.put("theme", theme);
				map.put("datingStartTime", startTime);
				map.put("datingEndTime", endTime);

				map.put("province", NullFomat.nullSafeString2(province));
				map.put("district", NullFomat.nullSafeString2(district));
				map.put("city", NullFomat.nullSafeString2(city));
				address = address.replace(province, "");
				address = address.replace(district, "");
				address = address.replace(city, "");
				map.put("address", address);
				map.put("limitCount", count);
				map.put("limitSex", "0");
				map.put("content", "");
				map.put("content2", discripe);
				map.put("payType", payType);
				if ("".equals(money)) {
					map.put("datingMoneyStr", "免费");
				} else {
					map.put("datingMoneyStr", money);
				}
				map.put("mobilePhone", phone);
				map.put("datingMoney", "0");

				map.put("applyStartTime", applyStartTime);
				map.put("applyEndTime", applyEndTime);
				map.put("datingSponsor", datingSponsor);
				map.put("datingContractors", datingContractors);
				map.put("allowPush", allowPush);
				map.put("synchroJzj", synchroJzj);
				map.put("allowShenHeApply", allowShenHeApply);
				map.put("allowEveryOneSee", allowEveryOneSee);
				map.put("applyNeedIds", applyNeedIds);
				map.put("typeId", typeId);
				// lat, lng and the publish follow in onGeocodeSearched, once the lookup answers
			}
		}

	}

	/**
	 * name is the address text and city narrows the search. The answer comes back in
	 * onGeocodeSearched, which publishes, so each validated addDating leads to one publish when
	 * the lookup answers.
	 */
	public void getLatlon(String name, String city) {
		GeocodeQuery query = new GeocodeQuery(name, city);// 第一个参数表示地址，第二个参数表示查询城市
		geocoderSearch.getFromLocationNameAsyn(query);
	}

	public void chooseAddr(View view) {
		// The chosen region comes back as request 3.
		Intent intent = new Intent(this, CityPickActivity.class);
		startActivityForResult(intent, 3);
	}

	public void gaoji(View view) {
		// Passes the current advanced values so the advanced screen opens with them. Its answer
		// returns as request 6.
		Bundle db = new Bundle();
		// 高级
		db.putString("datingMoney", datingMoney);
		db.putString("applyStartTime", applyStartTime);
		db.putString("applyEndTime", applyEndTime);
		db.putString("datingSponsor", datingSponsor);
		db.putString("datingContractors", datingContractors);
		db.putString("allowPush", allowPush);
		db.putString("synchroJzj", synchroJzj);
		db.putString("allowShenHeApply", allowShenHeApply);
		db.putString("allowEveryOneSee", allowEveryOneSee);
		db.putStringArrayList("applyNeedIds", (ArrayList<String>) applyNeedIds);
		Intent intent = new Intent(this, AddDatingHighActivity.class);
		intent.putExtras(db);
		startActivityForResult(intent, 6);
	}

	/** 加载动画对话框 */
	public CircleLoadingDialog dialog = null;

	/** 显示加载动画对话框 */
	public void showLoadingDialog() {
		// Each call builds a new dialog and replaces the reference, so dismissLoadingDialog can
		// only close the most recent one.
		dialog = new CircleLoadingDialog(this, R.style.myTransparent);
		dialog.showDialog();
	}

	/** 取消加载动画对话框 */
	public void dismissLoadingDialog() {
		// The null and showing checks make calling it before any dialog was shown, or twice, do
		// nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the thumbnail bitmaps held by this screen.
		bitImages.clear();
	}
}
