/*
 * Shows a map fragment that locates the user, loads nearby shops for each location fix and lets
 * the user place a quick order. Each fix arrives in onLocationChanged, which stores the
 * coordinates in static fields and starts the nearShopLoader thread; the loader's reply refills
 * datas and the map markers through handler. Each marker's title is its index into datas, which
 * onMarkerClick uses to fill the shop card. The order form takes an address and a product from
 * updateAddr, updateProduct or onEventMainThread, an optional edited price from
 * showPriceInputDialog and a delivery time, and submit sends it on a background thread. Background
 * threads report back through handler using arg1 codes 1, 2 and 3.
 */
package com.talrero.buy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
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
import com.talrero.user.LoginActivity;
import com.talrero.utils.BuyRequestPath;
import com.talrero.utils.CommantUtil;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Serves as both the map's LocationSource and the location listener, so the map drives activate
 * and deactivate, and fixes come back to this same object.
 */
public class BuyShopMainActivity extends Fragment implements LocationSource,
		AMapLocationListener {

	private AMap aMap;
	private MapView mapView;
	/**
	 * Public static: they hold the views from the most recent onCreateView and can be reached
	 * without an instance.
	 */
	public static LinearLayout floatLayout, shopdialog;
	/**
	 * 手势：旋转、滚动(平移)、缩放(含双击缩放)、倾斜（3D视图下）、地图模式、地图类型和定位图标
	 */
	private UiSettings mUiSettings;
	/**
	 * Loaded in onCreateView; the collapse animations run when floatLayout or shopdialog is
	 * hidden, and mExpandAnimation2 runs when the shop card opens.
	 */
	private Animation mCollapseAnimation, mCollapseAnimation2,
			mExpandAnimation, mExpandAnimation2;
	/**
	 * 定位
	 */
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Callback the map hands to activate; it is non-null only while location is active, and
	 * onLocationChanged forwards each fix to it so the location dot is drawn.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Start as empty strings and become the last fix's coordinates and address parts;
	 * nearShopLoader sends lng and lat as they stand, and updateView parses them as doubles, so
	 * updateView needs a fix to have arrived first.
	 */
	public static String mLocationLng = "", mLocationLat = "",
			mLocationDes = "", mLocationProvince = "", mLocationCity = "",
			mLocationCounty = "";
	private String mLocationRoad, mLocationCityCode, mLocationCountry;
	LinearLayout addrLayout, buylayout;
	RelativeLayout noShopLayout;
	ImageView visableView, visableView2, latIcon, shopImage;
	TextView distanceTV, addressTV, shopName, contentTV, priceTV, productTV,
			timeTV, countTV, changBtn, enterDetail;
	Button subBtn;
	LinearLayout visalayout;
	SharedPreferences sp;
	String userid;
	EditText timeSendTV;
	Map<String, String> map = new HashMap<String, String>();
	/**
	 * Runs on a thread started by the submit button, which stays disabled until the finally block
	 * below.
	 */
	Runnable submit = new Runnable() {
		@Override
		public void run() {
			// realAmount is whatever priceTV shows, either the computed total or a price typed in
			// the edit dialog, and limitTime is the raw delivery-time text.
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userid);
			map.put("productId", productId);
			map.put("productName", productName);
			map.put("count", "" + count);
			map.put("realAmount", priceTV.getText().toString());
			map.put("tip", "0");
			map.put("userAddressId", addrId);
			map.put("limitTime", timeSendTV.getText().toString());
			try {
				String res = CommantUtil.uploadSubmit(BuyRequestPath.addchallegerOrder, map,
						new ArrayList<>());
				Log.i("TTT", res);
				JSONTokener parser = new JSONTokener(res);
				JSONObject json = (JSONObject) parser.nextValue();
				String success = json.getString("success");
				// Only a success value of "true" leads to message code 2; any other value skips
				// straight to finally, which re-enables the button.
				if ("true".equals(success)) {
					// data must be an object: if it is missing or not an object, getJSONObject
					// throws and the failure toast shows instead of code 2.
					json.getJSONObject("data");
					Message msg = new Message();
					msg.arg1 = 2;
					handler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Posted to handler because a Toast has to be shown from the main thread, not from
				// this worker thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getActivity(), "订单发送失败，请重试", Toast.LENGTH_SHORT).show();
					}
				});
			} finally {
				// Runs on every outcome and undoes the setEnabled(false) from the submit click, so
				// the user can send again.
				handler.post(new Runnable() {
					@Override
					public void run() {
						subBtn.setEnabled(true);
					}
				});
			}
		}
	};

	String addrId = "";
	int count;
	List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
	/**
	 * Background task started by updateView or onLocationChanged. It posts the current static
	 * coordinates and sends code 1 with the shop array, or code 3 when the array is empty or any
	 * step throws. A reply whose success is not "true" sends no message, so the map stays as the
	 * caller cleared it.
	 */
	Runnable nearShopLoader = new Runnable() {
		@Override
		public void run() {

			Map<String, String> map = new HashMap<String, String>();
			map.put("lng", mLocationLng);
			map.put("lat", mLocationLat);
			try {
				String res = CommantUtil.uploadSubmit(
						BuyRequestPath.getNearShop, map,
						new ArrayList<>());
				JSONTokener parser = new JSONTokener(res);
				JSONObject json = (JSONObject) parser.nextValue();
				String success = json.getString("success");
				if ("true".equals(success)) {
					JSONArray data = json.getJSONArray("data");
					if (data.length() > 0) {
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = data;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.arg1 = 3;
						handler.sendMessage(msg);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}
		}

	};
	/**
	 * The marker currently drawn as selected; the next marker tap switches it back to the plain
	 * icon.
	 */
	Marker latMarker;
	Message msg;
	JSONArray data;
	/**
	 * Main-thread dispatcher for background results: arg1 1 rebuilds the shops and markers, 2
	 * confirms a sent order and opens the waiting screen, and 3 shows the no-shop notice.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.arg1 == 1) {
				noShopLayout.setVisibility(View.GONE);
				JSONArray data = (JSONArray) msg.obj;
				// Both are cleared together so marker titles, which are indexes into datas, start
				// again at 0.
				datas.clear();
				aMap.clear();
				for (int i = 0; i < data.length(); i++) {
					try {
						JSONTokener parser = new JSONTokener(data.get(i)
								.toString());

						JSONObject json = (JSONObject) parser.nextValue();
						// Values pass through the shared fields id, lng, lat and the rest, so
						// after the loop those fields hold the last shop read; only the per-shop
						// map in datas keeps each shop.
						id = json.getString("id");
						lng = json.getString("lng");
						lat = json.getString("lat");
						bizScope = json.getString("bizScope");
						distance = json.getString("distance");
						name = json.getString("name");
						headImage = json.getString("headImage");
						sendTimeLength = json.getString("sendTimeLength");
						Map<String, String> map = new HashMap<String, String>();
						map.put("bizScope", bizScope);
						map.put("distance", distance);
						map.put("name", name);
						map.put("headImage", headImage);
						map.put("sendTimeLength", sendTimeLength);
						map.put("id", id);
						datas.add(map);

						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.buy_shop_maker2));
						// LatLng takes latitude first. If parsing fails here, the shop is already
						// in datas but has no marker; later titles still match their entries
						// because each title uses datas.size() - 1.
						LatLng latLng = new LatLng(Double.parseDouble(lat),
								Double.parseDouble(lng));
						markerOptions.position(latLng);
						// The title is the shop's index in datas, e.g. the third shop added gets
						// "2", which onMarkerClick parses back.
						markerOptions.title((datas.size() - 1) + "");
						markerOptions.visible(true);
						markerOptions.draggable(false);
						aMap.addMarker(markerOptions);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			} else if (msg.arg1 == 2) {
				Toast.makeText(getActivity(), "订单发送成功！", Toast.LENGTH_SHORT).show();
				// The order panel closes only on success; the address, product and time fields
				// keep their text.
				visalayout.setVisibility(View.GONE);
				Intent intent = new Intent(getActivity(),
						WaitDialogActivity.class);
				intent.putExtra("kind", "qiang");
				startActivity(intent);
			} else if (msg.arg1 == 3) {
				noShopLayout.setVisibility(View.VISIBLE);
				// Replaces the hide-on-tap listener set in onActivityCreated, so after a code-3
				// message, tapping the notice opens a web page in a browser instead of hiding it.
				noShopLayout
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Uri uri = Uri
										.parse("http://www.shop.example/mobile/shopapp/app.htm");
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								startActivity(intent);
							}
						});
			}
		}
	};
	String id;
	JSONArray dataArray = null;
	String bizScope;
	String distance;
	String name;
	String headImage;
	String sendTimeLength;
	/**
	 * Position of the last fix, set in onLocationChanged; it stays null until then, which latIcon
	 * checks before recentering.
	 */
	LatLng latLng;
	/**
	 * Set by updateProduct or onEventMainThread and read by submit.
	 */
	String productId;
	String productName;
	String lng = null, lat = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lets onEventMainThread receive posted Intents; onDestroy unregisters to match this call.
		EventBus.getDefault().register(this);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_buy_shop, container,
				false);
		mapView = (MapView) view.findViewById(R.id.map);
		floatLayout = (LinearLayout) view.findViewById(R.id.floatLayout); // 悬浮窗口

		shopdialog = (LinearLayout) view.findViewById(R.id.shopdialog);
		addrLayout = (LinearLayout) view.findViewById(R.id.addrLayout);
		buylayout = (LinearLayout) view.findViewById(R.id.buylayout);
		visalayout = (LinearLayout) view.findViewById(R.id.visalayout);
		noShopLayout = (RelativeLayout) view.findViewById(R.id.noShopLayout);
		visableView = (ImageView) view.findViewById(R.id.visableView);
		visableView2 = (ImageView) view.findViewById(R.id.visableView2);
		addressTV = (TextView) view.findViewById(R.id.addressTV);
		enterDetail = (TextView) view.findViewById(R.id.enterDetail);
		shopName = (TextView) view.findViewById(R.id.shopName);
		contentTV = (TextView) view.findViewById(R.id.contentTV);
		distanceTV = (TextView) view.findViewById(R.id.distanceTV);
		priceTV = (TextView) view.findViewById(R.id.priceTV);
		productTV = (TextView) view.findViewById(R.id.productTV);
		timeTV = (TextView) view.findViewById(R.id.timeTV);
		countTV = (TextView) view.findViewById(R.id.countTV);
		latIcon = (ImageView) view.findViewById(R.id.latIcon);
		shopImage = (ImageView) view.findViewById(R.id.profile_image);
		subBtn = (Button) view.findViewById(R.id.button1);
		changBtn = (TextView) view.findViewById(R.id.textView1);
		timeSendTV = (EditText) view.findViewById(R.id.timeSendTV);
		// MapView must receive the fragment's lifecycle calls; onCreate is forwarded here before
		// init uses the map, and onResume, onPause, onSaveInstanceState and onDestroy forward the
		// rest.
		mapView.onCreate(savedInstanceState);
		mCollapseAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.buy_float_collapse);
		mCollapseAnimation2 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.top_to_down);
		mExpandAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.buy_float_expand);
		mExpandAnimation2 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.down_to_top);
		init();
		return view;
	}

	/**
	 * The listeners below rely on the views and aMap that onCreateView and init have already set.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		visableView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				floatLayout.setVisibility(View.GONE);
				floatLayout.setAnimation(mCollapseAnimation);
			}
		});

		visableView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shopdialog.setVisibility(View.GONE);
				shopdialog.setAnimation(mCollapseAnimation2);
			}
		});
		latIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Recenters on the last fix at zoom 15, the same zoom init starts with; before the
				// first fix a tap does nothing.
				if (latLng != null)
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,
							15));
			}
		});

		aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			// marker 对象被点击时回调的接口
			// 返回 true 则表示接口已响应事件，否则返回false
			@Override
			public boolean onMarkerClick(Marker marker) {
				marker.hideInfoWindow();
				// A marker whose title is null or the text "null" carries no shop index, so the
				// tap is consumed without opening the card.
				final String index = marker.getTitle();
				if (index == null || "null".equals(index))
					return true;
				// Swaps icons so that only one marker at a time shows the selected icon.
				if (latMarker != null)
					latMarker.setIcon(BitmapDescriptorFactory
							.fromResource(R.drawable.buy_shop_maker2));
				marker.setIcon(BitmapDescriptorFactory
						.fromResource(R.drawable.buy_shop_maker));
				latMarker = marker;
				shopdialog.setVisibility(View.VISIBLE);
				shopdialog.setAnimation(mExpandAnimation2);
				// The index from the title picks the shop record. The distance is parsed as a
				// float and rounded by decimal, e.g. "1.236" shows as 1.24 followed by the
				// kilometre suffix.
				final Map<String, String> map2 = datas.get(Integer
						.parseInt(index));
				distanceTV.setText(decimal(Float.parseFloat(map2
						.get("distance"))) + "千米");

				contentTV.setText("主营："
						+ map2.get("bizScope"));
				shopName.setText(map2.get("name"));
				timeTV.setText("配送时间：" + map2.get("sendTimeLength"));
				ImageLoader.getInstance().displayImage(
						map2.get("headImage"), shopImage);
				// The card's listener is replaced on every marker tap, so tapping the card opens
				// the shop selected last.
				shopdialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String shopId = map2.get("id");
						// Login is judged by a non-empty userid in the isLogin preferences; an
						// empty value sends the user to LoginActivity instead.
						sp = getActivity().getSharedPreferences(
								"isLogin", Context.MODE_PRIVATE);
						userid = sp.getString("userid", "");
						if ("".equals(userid)) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(),
									ShopMsgMainActivity.class);
							intent.putExtra("shopId", shopId);
							startActivity(intent);
						}
					}
				});
				return true;
			}
		});

		addrLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sp = getActivity().getSharedPreferences("isLogin",
						Context.MODE_PRIVATE);
				userid = sp.getString("userid", "");
				if ("".equals(userid)) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							AddrManageActivity.class);
					// Started through the parent fragment, so the result reaches the parent's
					// onActivityResult with request code 2, not this fragment.
					getParentFragment().startActivityForResult(intent, 2);
				}

			}
		});
		buylayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),
						SearchProductActivity.class);
				// Request code 3 separates the product pick from the address pick (code 2) in the
				// parent's result handling.
				getParentFragment().startActivityForResult(intent, 3);
			}
		});
		changBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPriceInputDialog();
			}
		});
		
		subBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The checks run in a fixed order: address, then product, then delivery time, and
				// only then login; the first failing check shows its prompt and stops.
				if ("".equals(addrId)) {

					new AlertDialog.Builder(getActivity()).setMessage("请选择收货地址")
							.setPositiveButton("确定", null).show();

				} else if ("".equals(productTV.getText().toString())) {

					new AlertDialog.Builder(getActivity()).setMessage("请选择您要购买的商品")
							.setPositiveButton("确定", null).show();

				} else if ("".equals(timeSendTV.getText().toString())) {
					new AlertDialog.Builder(getActivity())
							.setMessage("请填写您期望的配送时间")
							.setPositiveButton("确定", null).show();
				} else {
					sp = getActivity().getSharedPreferences("isLogin",
							Context.MODE_PRIVATE);
					userid = sp.getString("userid", "");
					if ("".equals(userid)) {
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent);
					} else {
						// Disabled until submit's finally block re-enables it, so repeated taps
						// cannot start a second order while one is in flight.
						subBtn.setEnabled(false);
						new Thread(submit).start();
					}
				}
			}
		});
		// Hides the no-shop notice on tap, until a code-3 message replaces this listener.
		noShopLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				noShopLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Rounds half up to two decimals through the float's string form, e.g. 1.235f gives "1.235",
	 * which rounds to 1.24, and 3.0f stays 3.0.
	 */
	public float decimal(float s) {
		return Float.parseFloat(new BigDecimal("" + s).setScale(2,
				BigDecimal.ROUND_HALF_UP).toString());
	}

	/**
	 * 弹出修改价格的对话框
	 */
	private void showPriceInputDialog() {
		// show() comes before setContentView because an AlertDialog's window is only set up on
		// show; clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the EditText inside
		// the custom content.
		final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,social_alertdialog_changname.xml文件中定义view内容
		window.setContentView(R.layout.social_alertdialog_changname);
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("请输入您修改的价格");
		// 为确认按钮添加事件,将输入的价格写入价格栏
		final EditText ed_name = (EditText) window.findViewById(R.id.ed_name);
		// Numeric input with a decimal point, so prices like 12.5 can be typed.
		ed_name.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("ShowToast")
			public void onClick(View v) {
				String newName = ed_name.getText().toString().trim();
				// Empty or blank input leaves the dialog open and the price unchanged; any other
				// text is shown as typed and is later sent as realAmount.
				if (!TextUtils.isEmpty(newName)) {
					priceTV.setText(newName);
					dlg.cancel();
				}
			}
		});

	}

	/**
	 * A null Intent leaves the address unchanged. The four extras are joined with no separator,
	 * and Java string concatenation turns a missing extra into the text "null".
	 */
	public void updateAddr(Intent data) {
		if (data != null) {
			addrId = data.getStringExtra("addrId");
			addressTV.setText(data.getStringExtra("province")
					+ data.getStringExtra("city")
					+ data.getStringExtra("district")
					+ data.getStringExtra("address"));
		}

	}

	/**
	 * The total is unit price times count, e.g. price "12.5" and count 2 show 25.0. A missing
	 * count gives 0 and a total of 0.0, while a missing or non-numeric price makes parseFloat
	 * throw.
	 */
	public void updateProduct(Intent data) {
		if (data != null) {
			countTV.setText("×" + data.getIntExtra("count", 0));
			// Opens the order panel that the handler's code 2 closes after a successful order.
			visalayout.setVisibility(View.VISIBLE);
			productId = data.getStringExtra("id");
			productName = data.getStringExtra("productName");
			count = data.getIntExtra("count", 0);
			float res = Float.parseFloat(data.getStringExtra("price"))
					* data.getIntExtra("count", 0);
			priceTV.setText("" + res);
			productTV.setText(productName);
		}
	}

	/**
	 * EventBus calls this on the main thread for each posted Intent; it repeats updateProduct's
	 * steps without the null check.
	 */
	public void onEventMainThread(Intent data) {
		countTV.setText("×" + data.getIntExtra("count", 0));
		visalayout.setVisibility(View.VISIBLE);
		productId = data.getStringExtra("id");
		productName = data.getStringExtra("productName");
		count = data.getIntExtra("count", 0);
		float res = Float.parseFloat(data.getStringExtra("price"))
				* data.getIntExtra("count", 0);
		priceTV.setText("" + res);
		productTV.setText(productName);
	}

	/**
	 * Needs a fix first: mLocationLat and mLocationLng start as empty strings, and parseDouble
	 * throws on those.
	 */
	public void updateView() {
		datas.clear();
		aMap.clear();
		new Thread(nearShopLoader).start();
		// changeLatLng moves the centre and keeps the current zoom.
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Double
				.parseDouble(mLocationLat), Double
				.parseDouble(mLocationLng))));
	}

	private void init() {
		// getMap and setUpMap run once per fragment instance; the style and UI settings below are
		// applied on every call.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
			setUpMap();
		}
		MyLocationStyle myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory // 设置小蓝点的图标
				.fromResource(R.drawable.location_icon_ding));
		myLocationStyle.strokeColor(Color.argb(80, 86, 150, 255));// 设置圆形的边框颜色
		myLocationStyle
				.radiusFillColor(Color.argb(48, 125, 198, 254));// 设置圆形的填充颜色
		myLocationStyle
				.strokeWidth(2.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setMyLocationRotateAngle(180);
		aMap.setLocationSource(this);// 设置定位资源。如果不设置此定位资源则定位按钮不可点击。
		// Hides the built-in locate button that setUpMap enabled; latIcon recenters the map
		// instead.
		mUiSettings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false。
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		mUiSettings.setTiltGesturesEnabled(false);
		mUiSettings.setScaleControlsEnabled(true);
		mUiSettings.setZoomControlsEnabled(true);
	}

	private void setUpMap() {
		aMap.setLocationSource(this); // 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true); // 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true); // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		// 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// Page tracking starts here and ends in onPause, so each visible period is counted once.
		MobclickAgent.onPageStart("附近的店");
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// deactivate drops the location manager, so the next activate call creates a new one.
		deactivate();
		MobclickAgent.onPageEnd("附近的店");
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		mapView.onDestroy();
	}

	/**
	 * Platform listener callbacks required by the interface; fixes are handled only in the
	 * AMapLocation overload below.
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

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A fix is ignored when no listener is set, as after deactivate, or when its error code is
		// non-zero.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				latLng = new LatLng(amapLocation.getLatitude(),
						amapLocation.getLongitude());
				mLocationLng = amapLocation.getLongitude() + "";
				mLocationLat = amapLocation.getLatitude() + "";
				mLocationDes = amapLocation.getAddress();
				mLocationCountry = amapLocation.getCountry();
				mLocationProvince = amapLocation.getProvince();
				mLocationCity = amapLocation.getCity();
				mLocationCounty = amapLocation.getDistrict();
				mLocationRoad = amapLocation.getRoad();
				mLocationCityCode = amapLocation.getCityCode();
				// Removes every occurrence of the province, city and district names to get a short
				// label, e.g. with province "P", city "C" and district "D", the address "PCDRoad
				// 1" becomes "Road 1".
				String res = mLocationDes.replace(mLocationProvince, "")
						.replace(mLocationCity, "")
						.replace(mLocationCounty, "");
				// Writes into a static view of BuyWineMainActivity, which must already exist when
				// the fix arrives.
				BuyWineMainActivity.titlePosition.setText(res);
				// mLocationDes is stripped the same way, so it ends up equal to res.
				mLocationDes = mLocationDes.replace(mLocationProvince, "");
				mLocationDes = mLocationDes.replace(mLocationCity, "");
				mLocationDes = mLocationDes.replace(mLocationCounty, "");
				// a new fix replaces the shops and markers, as updateView does
				datas.clear();
				aMap.clear();
				new Thread(nearShopLoader).start();
			}
		}
	}

	/**
	 * 定位激活
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// Only one manager exists at a time; repeated activate calls just swap the listener.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
			// Registers this fragment for updates from the "lbs" provider with a minimum distance
			// of 10.
			mAMapLocationManager.requestLocationData(
					"lbs", 10 * 1000 * 1000, 10,
					this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Clearing mListener first turns any late fix into a no-op in onLocationChanged.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

}
