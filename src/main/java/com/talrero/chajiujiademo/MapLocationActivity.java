/*
 * Shows the user's position on a map, marks places that others reported near the current city, and
 * lets the user report the current spot or share a page about it. The map calls activate, which
 * starts network location updates every 10 seconds or 10 metres, and each fix comes back through
 * onLocationChanged. That callback stores the position fields and posts the city code on a worker
 * thread. Results come back to the UI thread through mHandler: code 1 redraws the markers, 2 and 3
 * report how a share went. shareDrunk copies the stored fields into map, and the dialog's confirm
 * button sends them.
 */
package com.talrero.chajiujiademo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.talrero.activity.MainActivity;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/***
 * 查酒驾地图：定位当前位置，显示附近分享的查酒驾位置并可分享当前位置
 */
public class MapLocationActivity extends Activity implements LocationSource,
		AMapLocationListener {
	/**
	 * Obtained once in init and used for style, camera, and marker calls; the handler adds markers
	 * to it on the UI thread.
	 */
	private AMap aMap;
	private MapView mapView;
	/**
	 * Set by activate and cleared by deactivate; while it is null, onLocationChanged ignores every
	 * update.
	 */
	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private RadioGroup mGPSModeGroup; // 定位模式切换按钮
	/**
	 * This and the following location fields are filled only by a fix whose error code is 0, so
	 * they stay null until the first good fix; shareDrunk and the city-code request read them as
	 * they are.
	 */
	private String mLocationLng;// 结果经度
	private String mLocationLat;// 结果纬度
	private String mLocationDes;// 当前位置文字介绍
	private String mLocationCountry;// 国家
	private String mLocationProvince;// 省份
	private String mLocationCity;// 城市
	private String mLocationCounty;// 地区
	private String mLocationRoad;// 街道
	private String mLocationCityCode;// 当前区域码
	private UiSettings mUiSettings;// 定义一个UiSettings对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_location);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		init();

	}

	/**
	 * 初始化AMap对象 高德地图
	 */
	private void init() {
		// The null check means the map and setUpMap are set up only the first time init runs; the
		// settings after this block are applied on every call.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
			setUpMap();
		}
		mGPSModeGroup = (RadioGroup) findViewById(R.id.gps_radio_group);
		MyLocationStyle myLocationStyle;
		myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.argb(80, 86, 150, 255));// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(0x307DC6FE);// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(2.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);// 设置定位蓝点的样式
		aMap.setMyLocationRotateAngle(180);
		aMap.setLocationSource(this);// 设置定位监听
		mUiSettings.setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.moveCamera(CameraUpdateFactory.zoomTo(100));
		mUiSettings.setTiltGesturesEnabled(false);// 设置倾斜手势
		mUiSettings.setScaleControlsEnabled(true);// 设置比例尺
		mUiSettings.setZoomControlsEnabled(true);// 设置放大缩小按钮
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		// 设置定位模式
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView needs each Activity lifecycle call passed on to it; this method, onPause,
		// onSaveInstanceState and onDestroy do that.
		mapView.onResume();
		// The page name must match the one passed to onPageEnd in onPause so analytics pairs the
		// start and end.
		MobclickAgent.onPageStart("查酒驾");
		MobclickAgent.onResume(this);
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location while paused; activate can start it again because deactivate sets the
		// manager back to null.
		deactivate();
		MobclickAgent.onPageEnd("查酒驾");
		MobclickAgent.onPause(this);
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * These Location callbacks are left empty; updates arrive through the AMapLocation overload
	 * below.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * 定位回调：记录当前位置并请求附近的查酒驾位置
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Both checks must pass, so updates that arrive after deactivate has cleared mListener are
		// dropped.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getAMapException().getErrorCode() == 0) {
				// Passing the fix to the map's listener moves the blue dot; the stored strings
				// come from the same fix.
				mListener.onLocationChanged(amapLocation);

				mLocationLng = "" + amapLocation.getLongitude();
				mLocationLat = "" + amapLocation.getLatitude();
				mLocationDes = amapLocation.getAddress();

				mLocationCountry = amapLocation.getCountry();
				mLocationProvince = amapLocation.getProvince();
				mLocationCity = amapLocation.getCity();
				mLocationCounty = amapLocation.getDistrict();
				mLocationRoad = amapLocation.getRoad();
				mLocationCityCode = amapLocation.getCityCode();

			} else {
				new AlertDialog.Builder(this)
						.setMessage("定位失败请重试")
						.setPositiveButton("确定",
								null).show();
			}
			// This request runs after both branches above, so after a failed fix it sends
			// whichever city code was last stored. Each update starts a new thread, so with a 10
			// second interval a request goes out about every 10 seconds while the page is active.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 网络请求
					HttpClient hc = new DefaultHttpClient();
					HttpPost request = new HttpPost(RequestPath.showDrunkPath);
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					NameValuePair nameValuePairs = new BasicNameValuePair(
							"areaCode", mLocationCityCode);
					parameters.add(nameValuePairs);
					HttpEntity entity;
					HttpResponse hr;
					try {
						entity = new UrlEncodedFormEntity(parameters, "UTF-8");
						request.setEntity(entity);
						hr = hc.execute(request);
						// 判断状态码
						if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String res = EntityUtils.toString(hr.getEntity(),
									"UTF-8");
							JSONTokener commentsParser = new JSONTokener(res);
							JSONObject jsonObject = (JSONObject) commentsParser
									.nextValue();
							// dataArray is written on this worker thread and read in mHandler. The
							// message is sent only after the assignment.
							dataArray = jsonObject.getJSONArray("data");
							msg = new Message();
							msg.arg1 = 1;
							// Only a 200 response with a parseable data array reaches this point;
							// any other outcome only prints a stack trace and leaves the markers
							// as they were.
							mHandler.sendMessage(msg);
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
						// Each thread makes its own client and shuts it down here, even after an
						// exception.
						hc.getConnectionManager().shutdown();
					}
				}
			}).start();// 开启线程

		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			// Created only when no manager exists, so repeated activate calls do not register a
			// second listener.
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			/*
			 * 第一个参数是定位provider，第二个参数是时间间隔（毫秒），第三个参数距离间隔单位是米，第四个参数是定位监听者
			 */
			mAMapLocationManager.requestLocationData(
					LocationProviderProxy.AMapNetwork, 10 * 1000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		// Setting this back to null lets the next activate build a new manager.
		mAMapLocationManager = null;
	}

	/**
	 * Filled by the location thread before sending; the share thread uses its own local Message.
	 */
	Message msg;
	// 声明一个存储分享地址的Map集合，并且回传给服务器
	Map<String, String> map = new HashMap<String, String>();
	// 声明一个偏好存储
	SharedPreferences sp = null;
	JSONArray dataArray = null;
	// 确定是否添加数据到数据库信息提示框
	public void shareDrunk(View view) {
		// 实例化
		sp = getSharedPreferences("random", Context.MODE_PRIVATE);
		// 存储当前经纬度
		map.put("lng", mLocationLng);
		map.put("lat", mLocationLat);
		// 存储当前用户编号
		if (!"".equals(MainActivity.userid)) {
			// A non-empty id from MainActivity is used first; otherwise the id stored under key
			// 9random in the random preferences file is used, or an empty string if none is
			// stored.
			map.put("userId", MainActivity.userid);
		} else {
			String userId = sp.getString("9random", "");
			Log.i("TTT", userId);
			map.put("userId", userId);
		}
		// 分享位置信息
		map.put("sharePlace", mLocationDes);
		map.put("county", mLocationCountry);
		map.put("province", mLocationProvince);
		map.put("city", mLocationCity);
		map.put("district", mLocationCounty);
		map.put("street", mLocationRoad);
		map.put("areaCode", mLocationCityCode);
		// showDialog leads to onCreateDialog below; the confirm button there triggers addDrunk,
		// which sends the values just stored.
		showDialog(0);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_cjj, null);
		dialog.setView(view) // 将自定义内容布局对象设置对话框
				.setPositiveButton("确定", addDrunk).setNegativeButton("取消", null)
				.setCancelable(false);

		AlertDialog alertdialog = dialog.create();
		alertdialog.show();
		return alertdialog;
	}

	// 当确定添加附近查酒驾时请求服务器分享位置事件
	DialogInterface.OnClickListener addDrunk = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 网络请求
					HttpClient hc = new DefaultHttpClient();
					HttpPost request = new HttpPost(RequestPath.addDrunkPath);
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					// Every entry in map becomes one form field, so the request carries exactly
					// the keys last stored by shareDrunk.
					for (Map.Entry<String, String> entry : map.entrySet()) {
						NameValuePair nameValuePairs = new BasicNameValuePair(
								entry.getKey(), entry.getValue());
						parameters.add(nameValuePairs);
					}
					HttpEntity entity;
					HttpResponse hr;
					try {
						entity = new UrlEncodedFormEntity(parameters, "UTF-8");
						request.setEntity(entity);
						hr = hc.execute(request);
						// 判断状态码
						if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String result = EntityUtils.toString(
									hr.getEntity(), "UTF-8");
							JSONTokener commentsParser = new JSONTokener(
									result);
							JSONObject jsonObject = (JSONObject) commentsParser
									.nextValue();
							String resStr = jsonObject.get("data")
									.toString();
							// Stored in a field so the UI thread can show it in the toast for code
							// 3.
							message = jsonObject.getString("message");
							// The count is parsed only when NullFomat.nullSafeString2 returns a
							// non-empty string; for example, data "3" gives 3 > 0 and code 2,
							// while data "0" gives code 3 and the server's message.
							if (!"".equals(NullFomat.nullSafeString2(resStr))) {
								int ress = Integer.parseInt(resStr);
								if (ress > 0) {
									Message msg = new Message();
									msg.arg1 = 2;
									mHandler.sendMessage(msg);
								}else {
									Message msg = new Message();
									msg.arg1 = 3;
									mHandler.sendMessage(msg);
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
					} finally {
						hc.getConnectionManager().shutdown();
					}
				}
			}).start();// 开启线程
		}
	};
	// 定义一个存储服务器传回信息的对象
	String message = null;
	@SuppressLint("HandlerLeak")
	// 声明一个Handler接收返回消息的
	Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			// arg1 codes: 1 means the nearby list is in dataArray, 2 means the share was accepted, 3
			// means it was refused with the server's message.
			if (msg.arg1 == 1) {
				// Markers from the last response are removed first, so the map shows only the
				// latest list rather than adding to it each time.
				for (Marker m : nearbyMarkers) {
					m.remove();
				}
				nearbyMarkers.clear();
				// Each entry becomes one marker; an entry that throws JSONException is skipped and
				// the loop goes on. For example, lng "116.4", lat "39.9", count "2" gives a marker
				// at LatLng(39.9, 116.4) titled 此处有2人分享查酒驾, because LatLng takes latitude first.
				for (int i = 0; i < dataArray.length(); i++) {
					try {
						JSONObject jsonObject = (JSONObject) dataArray.get(i);
						lng = jsonObject.getString("lng");
						lat = jsonObject.getString("lat");
						String count = jsonObject.getString("count");
						double lng2 = Double.parseDouble(lng);
						double lat2 = Double.parseDouble(lat);

						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.map_marker));// 设置标记的图标
						markerOptions.title("此处有"+count+"人分享查酒驾");
						LatLng latLng = new LatLng(lat2, lng2);
						markerOptions.position(latLng);
						markerOptions.visible(true);
						markerOptions.draggable(false);// 设置Marker不可拖动
						// The marker is kept in nearbyMarkers so the next response can remove it.
						nearbyMarkers.add(aMap.addMarker(markerOptions));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else if (msg.arg1 == 2) {
				Toast.makeText(MapLocationActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			}else if (msg.arg1 == 3) {
				Toast.makeText(MapLocationActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Written by the handler for each entry as it parses it; after the loop they hold the last
	 * entry's values.
	 */
	String lng = null;
	String lat = null;
	// 附近查酒驾标记
	private List<Marker> nearbyMarkers = new ArrayList<Marker>();

	// 回退方法
	public void backToJzj(View view) {
		finish();
	}

	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		
		@SuppressWarnings("deprecation")
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			// A null media means one of the custom buttons added in Share was tapped; its keyword
			// tells them apart.
			if (share_media == null) {
				if (snsPlatform.mKeyword.equals("1")) {
					// Keyword 1 opens ShareMessageActivity with the image, type, page address and
					// description as extras.
					Intent intent = new Intent(MapLocationActivity.this, ShareMessageActivity.class);
					intent.putExtra("image", R.drawable.share_drink);
					intent.putExtra("typeId",  "1");
					intent.putExtra("shareUrl", "http://m.share.example/html/getdrunklocation.html");
					intent.putExtra("shareDes", "看看您所在的城市哪里在查酒驾或分享你所看到的查酒驾位置");
					startActivity(intent);
				} else if ("2".equals(snsPlatform.mKeyword)) {
					// Keyword 2 copies the page address to the clipboard and shows nothing.
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText("http://m.share.example/html/getdrunklocation.html");
				}
			}else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
				new ShareAction(MapLocationActivity.this).setPlatform(share_media).setCallback(umShareListener)
				.withTitle("看看您所在的城市哪里在查酒驾")
				.withText("看看您所在的城市哪里在查酒驾")
				.withTargetUrl("http://m.share.example/html/getdrunklocation.html")
				.withMedia(new UMImage(MapLocationActivity.this, R.drawable.share_drink)).share();
			}else {
				new ShareAction(MapLocationActivity.this).setPlatform(share_media).setCallback(umShareListener)
				.withTitle("示例应用之查酒驾")
				.withText("看看您所在的城市哪里在查酒驾")
				.withTargetUrl("http://m.share.example/html/getdrunklocation.html")
				.withMedia(new UMImage(MapLocationActivity.this, R.drawable.share_drink)).share();
			}
		}
	};
	/**
	 * 分享
	 * @param view
	 */
	public void Share(View view) {

		// Five platforms plus two custom buttons; their keywords 1 and 2 are the values
		// shareBoardlistener checks.
		new ShareAction(MapLocationActivity.this)
				.setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,
						 SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
						SHARE_MEDIA.SINA)
				.addButton("main_jzjCircle", "1","umeng_share_jcc" ,"")
				.addButton("share_copy", "2", "share_copy_icon", "")
				.setShareboardclickCallback(shareBoardlistener)
				.open();
	}
	@SuppressWarnings("deprecation")
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(MapLocationActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(MapLocationActivity.this,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(MapLocationActivity.this,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on to the share SDK so it can finish a share that went through another
		// app.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	//回退按钮
	public void back(View view){
		finish();
	}
}
