/*
 * Shows a scanned product's prices, rating and vote counts as a list header, with linked accounts
 * below it, each row able to show an article block, an event block and up to three related
 * products. initView copies the launching intent's extras into static fields; onCreate then starts
 * loadRunnable on a plain thread, which fills scanlist and clickMap and signals uiHandler to build
 * the header from those statics and attach DetialAdapter. The store and web price charts load on
 * demand through WeborMenTask into the shared histograms list, and tapping a bar runs ChartTask.
 * Votes, favorites, agent details and re-scans of a related product each run their own AsyncTask
 * that posts form fields and reads a JSON "data" value. initView must run before the loader thread
 * starts, because the thread reads the static barCode.
 */
package com.talrero.sao;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.activity.WebViewActivity;
import com.talrero.activity.pub.PersonalDetailActivity;
import com.talrero.adapter.HistogramAdapter;
import com.talrero.circle.around.SelectableRoundedImageView;
import com.talrero.circle.dating.DatingDetailActivity;
import com.talrero.circle.dating.DatingTouDetailActivity;
import com.talrero.custom.HistogramView;
import com.talrero.model.Histogram;
import com.talrero.model.MainInfo;
import com.talrero.user.LoginActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.JiaMiCommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.talrero.utils.jiami.JiaMiUtils;
import com.talrero.utils.linearlayout.MyPersonalLinearLayout;
import com.talrero.utils.linearlayout.PersonalAdapter;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements HistogramAdapter.Callback so that taps on a chart bar reach click(View, int), which
 * looks the bar up by position in histograms.
 */
public class CaptureResultHaveACCActivity extends Activity implements
		HistogramAdapter.Callback {
	private ImageView productImage;
	private TextView productName;
	private LinearLayout menLayout, webLayout, canLayout;
	private LinearLayout menLineLayout, webLineLayout;
	private TextView canPrice, menPrice, webPrice;
	private TextView icon01, icon02;
	private ImageView menIcon, webIcon;
	private TextView cheapCount, exactCount, expensiveCount;
	private ImageView pingImage01, pingImage02, pingImage03, pingImage04,
			pingImage05, vImage;
	private ImageView addWebShopIcon, addMenShopIcon;
	/**
	 * true means that chart section is collapsed. WebOrMen flips each flag, and opening one
	 * section resets the other's flag to true, so at most one section is marked open.
	 */
	boolean isMenClosed = true, isWebClosed = true;
	/**
	 * These fields are static, so every instance of this activity shares them. When SaoTask opens
	 * another instance, its initView overwrites them, and the instance underneath reads its own
	 * values again in onRestart.
	 */
	public static String storePrice, shopPrice, price, productNameRes, score,
			cheapCountRes, exactCountRes, expensiveCountRes, commentCountRes,
			productImageRes, barCode, supperAgentId, productId, userName,
			presentPoints, isSao, alias, commentImage, userScore;
	/**
	 * prices is only ever cleared here; bd keeps every extra of the launching intent so onCreate
	 * can forward them unchanged to SaoJiFenActivity.
	 */
	List<Float> prices = new ArrayList<Float>();Bundle bd;
	/*
	 * adapter layout_hv
	 */
	HistogramAdapter mChartadapter;
	/**
	 * Both are looked up in getheadView, so they stay null until uiHandler has built the header;
	 * WeborMenTask.onPostExecute sets an adapter on one of them.
	 */
	HistogramView menlayout_hv, weblayout_hv;
	/**
	 * Upper bound of the chart scale, set by WeborMenTask on its background thread to 1.5 times
	 * the highest price and read in the same thread to turn prices into bar percentages.
	 */
	int chartPrice;
	/**
	 * kind is static and records which chart was last opened ("0" store, "1" web);
	 * WeborMenTask.onPostExecute compares its own kind to it to drop stale results.
	 */
	public static String kind, content, userid, scoreTime;
	/**
	 * This is static. initView resets it to 0 and assigns it only when score is not the string
	 * "null", so a "null" score leaves it at 0.
	 */
	public static double scoreInt = 0;
	/**
	 * commentFiles, mList and mAdapter are per instance; mList is rebound in initView, and
	 * mAdapter is created by uiHandler once rows have loaded.
	 */
	JSONArray commentFiles;
	ListView mList;
	DetialAdapter mAdapter;
	/**
	 * Filled only by loadRunnable before it sends arg1 = 1, then read by DetialAdapter on the main
	 * thread; uiHandler's arg1 = 4 path updates one row's follow flag in place.
	 */
	List<ScanAccInfo> scanlist = new ArrayList<ScanAccInfo>();
	/**
	 * Maps a cooperateType from the response's adIds to its upId. Row clicks look up keys "1"
	 * (shop), "2" (article), "3" (event) and "4" (related product), and a missing key yields a
	 * null upId in the click report.
	 */
	Map<String, String> clickMap = new HashMap<String, String>();
	/**
	 * One list serves both charts: WebOrMen clears it before a load, and WeborMenTask refills it
	 * on the main thread before handing it to a new HistogramAdapter.
	 */
	List<Histogram> histograms = new ArrayList<Histogram>();
	private ImageView saveImage;
	private TextView loadTV;
	private TextView saveTV;
	/**
	 * settings is the "chooseButton" file, holding one favorite flag per productId key; sp is the
	 * "isLogin" file, read for the stored user id on both the loader thread and follow clicks.
	 */
	SharedPreferences settings, sp;
	/**
	 * isSave mirrors the stored favorite flag for productId. ischeck becomes true after the first
	 * rating vote and is never reset, so each activity instance sends at most one vote.
	 */
	boolean isSave,ischeck;
	/**
	 * Read from the "scanUsersLength" extra in initView, defaulting to 0; a positive value makes
	 * onCreate open SaoJiFenActivity with all of bd.
	 */
	int scanUsersLength;
	/**
	 * Five bar colors; WeborMenTask picks one by the row's index in the response modulo five, so
	 * row 7 gets the third color.
	 */
	int[] colors = { Color.parseColor("#c1f76c"),
			Color.parseColor("#f8fa75"), Color.parseColor("#e7c15c"),
			Color.parseColor("#90effd"), Color.parseColor("#ef7a6b") };
	/**
	 * This runs on a plain thread started in onCreate. It fills scanlist and clickMap, then posts
	 * arg1 = 1 to uiHandler. Any exception, including a malformed or empty response, is printed,
	 * a toast is shown, and arg1 = 1 is still sent so the header and any loaded rows appear.
	 */
	Runnable loadRunnable = new Runnable() {

		@Override
		public void run() {
			// The user id comes from the "isLogin" preferences on this background thread; an empty
			// id leaves userId out of the request so only the barcode is sent.
			sp = getSharedPreferences("isLogin", Context.MODE_PRIVATE);
			String userid = sp.getString("userid", "");
			Map<String, String> map = new HashMap<String, String>();
			map.put("barCode", barCode);
			if (!"".equals(userid)) {
				map.put("userId", userid);
			}
			// The upload helper takes a file list; an empty one is passed because this request
			// carries only form fields.
			List<File> files = new ArrayList<File>();
			String data = null;
			try {
				// The response body comes back as a string; a null or non-object body makes the
				// parse or cast below throw, which lands in the catch block.
				data = CommantUtil.uploadSubmit(RequestPath.getBusinessAccPath,
						map, files);
				Log.i("TTT", "result:" + data);
				JSONTokener commentsParser1 = new JSONTokener(data);
				JSONObject jsonRes1 = (JSONObject) commentsParser1.nextValue();

				// getJSONArray throws when "data" is missing or not an array. An empty array skips
				// the loop, and the header is still built with no rows.
				JSONArray userScans = jsonRes1.getJSONArray("data");
				if (userScans.length() > 0) {
					for (int i = 0; i < userScans.length(); i++) {
						// Each row is turned back into a string and parsed again, which gives a
						// fresh JSONObject even when the element is already one.
						JSONObject json01 = (JSONObject) new JSONTokener(
								userScans.get(i).toString()).nextValue();
						ScanAccInfo scanInfo = new ScanAccInfo();
						String accId = json01.getString("accId");
						String isGuanZhu = json01.getString("isGuanZhu");
						String accName = json01.getString("accName");
						String netAddress = json01.getString("netAddress");
						String netImage = json01.getString("netImage");
						scanInfo.setAccId(accId);
						scanInfo.setAccName(accName);
						scanInfo.setNetAddress(netAddress);
						scanInfo.setNetImage(netImage);
						scanInfo.setIsGuanZhu(isGuanZhu);
						// The article block is parsed only when threeInfos, after nullSafeString2,
						// is not an empty string; otherwise the row keeps a null block and the
						// adapter hides pubLayout.
						if (!"".equals(NullFomat.nullSafeString2(json01
								.getString("threeInfos")))) {
							JSONObject threeInfos = json01
									.getJSONObject("threeInfos");
							MainInfo pPerson = new MainInfo();
							String titleTime = threeInfos.getString("addTime");
							JSONArray headList = threeInfos
									.getJSONArray("headList");
							// The first headList entry supplies the main article (big image,
							// title, account name); entries from index 1 on become the child rows.
							// An empty headList throws here and aborts the whole load.
							JSONObject head0 = (JSONObject) new JSONTokener(headList.get(0).toString()).nextValue();
							String infoId = head0.getString("infoId");
							String bigImage = head0.getString("bigImage");
							String title = head0.getString("title");
							String accountName = head0.getString("accountName");
							for (int j = 1; j < headList.length(); j++) {
								JSONObject head1 = (JSONObject) new JSONTokener(
										headList.get(j).toString()).nextValue();
								String infoIds = head1.getString("infoId");
								String headImage = head1.getString("headImage");
								String titles = head1.getString("title");
								String addTime = head1.getString("addTime");
								// addTime is parsed as epoch milliseconds and shown as month/day
								// only; a non-numeric value throws NumberFormatException, which
								// the outer catch also handles.
								SimpleDateFormat sdf = new SimpleDateFormat(
										"MM/dd");
								String date = sdf.format(new Date(Long
										.parseLong(addTime)));
								Map<String, String> childMaps = new HashMap<String, String>();
								childMaps.put("headimag", headImage);
								childMaps.put("title", titles);
								childMaps.put("time", date);
								childMaps.put("infoId", infoIds);
								pPerson.getChildList().add(childMaps);
							}
							// Drops the last two characters of the block's addTime, so a
							// 10-character value keeps its first 8; a string shorter than two
							// characters throws.
							pPerson.setTime(titleTime.substring(0,
									titleTime.length() - 2));
							pPerson.setTitle(NullFomat.nullSafeString2(title));
							pPerson.setBigImage(bigImage);
							pPerson.setInfoId(infoId);
							pPerson.setTheme(NullFomat
									.nullSafeString2(accountName));
							scanInfo.setThreeInfos(pPerson);
						} else {
							scanInfo.setThreeInfos(null);
						}
						// The event block is parsed under the same non-empty test as threeInfos; a
						// missing block leaves dat null and the adapter hides datLayout.
						if (!"".equals(NullFomat.nullSafeString2(json01
								.getString("dat")))) {
							JSONObject dat = json01.getJSONObject("dat");
							String datId = dat.getString("datId");
							String imageAddress = dat
									.getString("imageAddress");
							String theme = dat.getString("theme");
							String address = dat.getString("address");
							String province = dat.getString("province");
							String city = dat.getString("city");
							String district = dat.getString("district");
							String typeId = dat.getString("typeId");
							String datingTime = dat.getString("datingTime");
							String addDateTime = dat.getString("addDateTime");
							String voteIsNoName = dat.getString("voteIsNoName");
							// One formatter with a two-digit year, month, day and 24-hour time is
							// used for both datingTime and addDateTime, each parsed as epoch
							// milliseconds.
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yy年MM月dd日 HH:mm:ss");
							String date = sdf.format(new Date(Long
									.parseLong(datingTime)));
							String date2 = sdf.format(new Date(Long
									.parseLong(addDateTime)));
							Map<String, String> maps = new HashMap<String, String>();
							maps.put("datId", datId);
							maps.put("imageAddress", imageAddress);
							maps.put("theme", NullFomat.nullSafeString2(theme));
							// The displayed address joins province, city, district and street with
							// no separators, each passed through nullSafeString2 first.
							maps.put("address", NullFomat
									.nullSafeString2(province)
									+ NullFomat.nullSafeString2(city)
									+ NullFomat.nullSafeString2(district)
									+ NullFomat.nullSafeString2(address));
							maps.put("datingTime", date);
							maps.put("addDateTime", date2);
							maps.put("typeId", typeId);
							maps.put("voteIsNoName", voteIsNoName);
							scanInfo.setDat(maps);
						} else {
							scanInfo.setDat(null);
						}
						// Products are appended to the list the row object returns; when the field
						// is empty after nullSafeString2, the list is set to null, and the adapter
						// treats null and empty alike.
						if (!"".equals(NullFomat.nullSafeString2(json01
								.getString("accUpProducts")))) {
							JSONArray accUpProducts = json01
									.getJSONArray("accUpProducts");
							for (int j = 0; j < accUpProducts.length(); j++) {
								JSONObject json = (JSONObject) new JSONTokener(
										accUpProducts.get(j).toString())
										.nextValue();
								String barCode = json.getString("barCode");
								String productImage = json
										.getString("productImage");
								Map<String, String> maps = new HashMap<String, String>();
								maps.put("productImage", productImage);
								maps.put("barCode", barCode);
								scanInfo.getAccUpProducts().add(maps);
							}
						} else {
							scanInfo.setAccUpProducts(null);
						}
						// adIds is required on every row; a missing array throws. Every row writes
						// into the one shared clickMap, so a later row's upId replaces an earlier
						// one for the same cooperateType.
						JSONArray adIds = json01.getJSONArray("adIds");
						for (int j = 0; j < adIds.length(); j++) {
							JSONObject json = (JSONObject) new JSONTokener(
									adIds.get(j).toString()).nextValue();
							String cooperateType = json
									.getString("cooperateType");
							String upId = json.getString("upId");
							clickMap.put(cooperateType, upId);
						}
						scanlist.add(scanInfo);
					}
				}
				// Sent only after every row has parsed, so uiHandler never sees a half-filled
				// scanlist on the success path.
				Message msg = new Message();
				msg.arg1 = 1;
				uiHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// Toast must run on the main thread, so the failure message is posted through
				// uiHandler rather than shown from this worker thread.
				uiHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(CaptureResultHaveACCActivity.this, "加载失败",
								Toast.LENGTH_SHORT).show();
					}
				});
				Message msg = new Message();
				msg.arg1 = 1;
				uiHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Runs on the main thread. arg1 = 1 builds the header and row adapter after loading, arg1 = 4
	 * reports a successful follow for row arg2, and any other value is ignored.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.arg1 == 1) {
				mAdapter = new DetialAdapter(CaptureResultHaveACCActivity.this,
						scanlist);
				// The header is added before setAdapter, which older ListView versions require;
				// the header view is inflated fresh, and its widgets are stored in the activity
				// fields.
				mList.addHeaderView(getheadView());
				mList.setAdapter(mAdapter);
			} else if (msg.arg1 == 4) {
				Toast.makeText(CaptureResultHaveACCActivity.this, "关注成功",
						Toast.LENGTH_SHORT).show();
				   // arg2 carries the clicked row's position. Setting isGuanZhu to "true" and
				   // refreshing makes getView hide that row's follow button.
				   scanlist.get(msg.arg2).setIsGuanZhu("true");
				   mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Inflates the header and stores its widgets in activity fields, which WebOrMen and choose
	 * later use, then fills it from the static values set by initView. It is called once per load
	 * from uiHandler.
	 */
	private View getheadView() {
		View view = LayoutInflater.from(CaptureResultHaveACCActivity.this)
				.inflate(R.layout.activity_result_acc_head, null);
		menLayout = (LinearLayout) view.findViewById(R.id.menLayout);
		webLayout = (LinearLayout) view.findViewById(R.id.webLayout);
		canLayout = (LinearLayout) view.findViewById(R.id.canLayout);
		menLineLayout = (LinearLayout) view.findViewById(R.id.menLineLayout);
		webLineLayout = (LinearLayout) view.findViewById(R.id.webLineLayout);
		icon01 = (TextView) view.findViewById(R.id.icon01);
		icon02 = (TextView) view.findViewById(R.id.icon02);
		// line01 is the divider hidden with the local price row; line02 is looked up but not
		// stored.
		View view1 = view.findViewById(R.id.line01);
		view.findViewById(R.id.line02);
		productName = (TextView) view.findViewById(R.id.productName);
		canPrice = (TextView) view.findViewById(R.id.canPrice);
		menPrice = (TextView) view.findViewById(R.id.menPrice);
		webPrice = (TextView) view.findViewById(R.id.webPrice);
		cheapCount = (TextView) view.findViewById(R.id.cheapCount);
		exactCount = (TextView) view.findViewById(R.id.exactCount);
		expensiveCount = (TextView) view.findViewById(R.id.expensiveCount);
		productImage = (ImageView) view.findViewById(R.id.productImage);
		pingImage01 = (ImageView) view.findViewById(R.id.ping_01);
		pingImage02 = (ImageView) view.findViewById(R.id.ping_02);
		pingImage03 = (ImageView) view.findViewById(R.id.ping_03);
		pingImage04 = (ImageView) view.findViewById(R.id.ping_04);
		pingImage05 = (ImageView) view.findViewById(R.id.ping_05);
		menIcon = (ImageView) view.findViewById(R.id.menIcon);
		webIcon = (ImageView) view.findViewById(R.id.webIcon);
		vImage = (ImageView) view.findViewById(R.id.v_icon_Image);
		addWebShopIcon = (ImageView) view.findViewById(R.id.addWebShopIcon);
		addMenShopIcon = (ImageView) view.findViewById(R.id.addMenShopIcon);
		menlayout_hv = (HistogramView) view.findViewById(R.id.menlayout_hv);
		weblayout_hv = (HistogramView) view.findViewById(R.id.weblayout_hv);
		productName.setText(productNameRes);
		canPrice.setText(price);
		menPrice.setText(storePrice);
		webPrice.setText(shopPrice);
		// Each count gets a person unit suffix; a count sent as the text "null" appears literally.
		cheapCount.setText(cheapCountRes + "人");
		exactCount.setText(exactCountRes + "人");
		expensiveCount.setText(expensiveCountRes + "人");
		// With no store price, the price shows a placeholder and the icon is hidden, and tapping
		// the row opens AddShopActivity with kind "0" so a store can be added for productId.
		if ("".equals(NullFomat.nullSafeString2(storePrice))) {
			icon01.setVisibility(View.GONE);
			menPrice.setText("暂无");
			menLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							CaptureResultHaveACCActivity.this,
							AddShopActivity.class);
					intent.putExtra("kind", "0");
					intent.putExtra("productId", productId);
					startActivity(intent);
				}
			});
		} else {
			menPrice.setText(storePrice);
		}
		// The same handling for a missing web price, opening AddShopActivity with kind "1".
		if ("".equals(NullFomat.nullSafeString2(shopPrice))) {
			icon02.setVisibility(View.GONE);
			webPrice.setText("暂无");
			webLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							CaptureResultHaveACCActivity.this,
							AddShopActivity.class);
					intent.putExtra("kind", "1");
					intent.putExtra("productId", productId);
					startActivity(intent);
				}
			});
		} else {
			webPrice.setText(shopPrice);
		}
		// A price of exactly "0" hides the local price row and its divider; the check at the end
		// repeats this for the row alone.
		if ("0".equals(price)) {
			canLayout.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(productImageRes, productImage);
		// Five icons show the score in half steps, each band's lower bound being exclusive. For
		// example, 4.3 gives four red icons and a half icon in fifth place, and 2.7 gives three
		// red. Whole-number bands such as 3.5 to 4 set no half icon, so the remaining icons keep
		// their layout image, and a score of 0.5 or less changes none.
		if (scoreInt > 4.5) {
			pingImage01.setImageResource(R.drawable.ping_red);
			pingImage02.setImageResource(R.drawable.ping_red);
			pingImage03.setImageResource(R.drawable.ping_red);
			pingImage04.setImageResource(R.drawable.ping_red);
			pingImage05.setImageResource(R.drawable.ping_red);
		} else if (scoreInt > 4 && scoreInt <= 4.5) {
			pingImage01.setImageResource(R.drawable.ping_red);
			pingImage02.setImageResource(R.drawable.ping_red);
			pingImage03.setImageResource(R.drawable.ping_red);
			pingImage04.setImageResource(R.drawable.ping_red);
			pingImage05.setImageResource(R.drawable.ping_middle);
		} else if (scoreInt > 3.5 && scoreInt <= 4) {
			pingImage01.setImageResource(R.drawable.ping_red);
			pingImage02.setImageResource(R.drawable.ping_red);
			pingImage03.setImageResource(R.drawable.ping_red);
			pingImage04.setImageResource(R.drawable.ping_red);
		} else if (scoreInt > 3 && scoreInt <= 3.5) {
			pingImage01.setImageResource(R.drawable.ping_red);
			pingImage02.setImageResource(R.drawable.ping_red);
			pingImage03.setImageResource(R.drawable.ping_red);
			pingImage04.setImageResource(R.drawable.ping_middle);
		} else if (scoreInt > 2.5 && scoreInt <= 3) {
			pingImage01.setImageResource(R.drawable.ping_red);
			pingImage02.setImageResource(R.drawable.ping_red);
			pingImage03.setImageResource(R.drawable.ping_red);
		} else if (scoreInt > 2 && scoreInt <= 2.5) {
			pingImage01.setImageResource(R.drawable.ping_red);
			pingImage02.setImageResource(R.drawable.ping_red);
			pingImage03.setImageResource(R.drawable.ping_middle);
		} else if (scoreInt > 1.5 && scoreInt <= 2) {
			pingImage01.setImageResource(R.drawable.ping_red);
			pingImage02.setImageResource(R.drawable.ping_red);
		} else if (scoreInt > 1 && scoreInt <= 1.5) {
			pingImage01.setImageResource(R.drawable.ping_red);
			pingImage02.setImageResource(R.drawable.ping_middle);
		} else if (scoreInt > 0.5 && scoreInt <= 1) {
			pingImage01.setImageResource(R.drawable.ping_red);
		}
		// nullSafeString normalizes price before the same "0" test, so the local row is also
		// hidden when only the normalized value is "0".
		if ("0".equals(NullFomat.nullSafeString(price))) {
			canLayout.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Order matters here: initView fills barCode and productId before the loader thread and the
	 * favorite lookup read them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_result_acc);
		initView();
		new Thread(loadRunnable).start();
		settings = getSharedPreferences("chooseButton", Context.MODE_PRIVATE);
		// The favorite state comes only from local preferences keyed by productId; the server is
		// not asked, so it can differ from the server's record.
		isSave = settings.getBoolean(productId, false);
		if (isSave) {
			saveImage.setImageResource(R.drawable.sao_result01_save_clicke);
			saveTV.setTextColor(Color.parseColor("#e35122"));
		} else {
			saveImage.setImageResource(R.drawable.sao_result01_save_unclicke);
			saveTV.setTextColor(Color.parseColor("#acacac"));
		}
		// A positive scan-user count opens the points screen with all of the original extras;
		// otherwise the screen opens only when presentPoints is neither "0" nor empty after
		// normalization, and it then receives only presentPoints.
		if (scanUsersLength > 0) {
			Intent intent2 = new Intent(CaptureResultHaveACCActivity.this,
					SaoJiFenActivity.class);
			intent2.putExtras(bd);
			intent2.putExtra("presentPoints", presentPoints);
			intent2.putExtra("scanUsersLength", scanUsersLength);
			startActivity(intent2);
		} else {
			if (!"0".equals(presentPoints)
					&& !"".equals(NullFomat.nullSafeString2(presentPoints))) {
				Intent intent2 = new Intent(CaptureResultHaveACCActivity.this,
						SaoJiFenActivity.class);
				intent2.putExtra("presentPoints", presentPoints);
				startActivity(intent2);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The header built earlier is not rebuilt here, so it keeps the text set when it was
		// created.
		initView();
	}

	/**
	 * Rebinds the list and save widgets and copies every product extra into static fields. Extras
	 * missing from the intent become null, and a missing scanUsersLength becomes 0.
	 */
	public void initView() {
		mList = (ListView) findViewById(R.id.listView1);
		saveTV = (TextView) findViewById(R.id.saveTV);
		saveImage = (ImageView) findViewById(R.id.saveImage);
		Intent intent = getIntent();bd = intent.getExtras();
		scanUsersLength=intent.getIntExtra("scanUsersLength", 0);
		storePrice = intent.getStringExtra("storePrice");
		shopPrice = intent.getStringExtra("shopPrice");
		price = intent.getStringExtra("price");
		productNameRes = intent.getStringExtra("productName");
		cheapCountRes = intent.getStringExtra("cheapCount");
		exactCountRes = intent.getStringExtra("exactCount");
		expensiveCountRes = intent.getStringExtra("expensiveCount");
		commentCountRes = intent.getStringExtra("commentCount");
		productImageRes = intent.getStringExtra("productImage");
		presentPoints = intent.getStringExtra("presentPoints");
		score = intent.getStringExtra("score");
		// scoreInt is cleared first so an earlier product's rating does not carry over. The text
		// "null" leaves it at 0, and any other value must parse as a double, for example "4.5"
		// gives 4.5.
		scoreInt = 0;
		if (!score.equals("null")) {
			scoreInt = Double.parseDouble(score);
		}
		productId = intent.getStringExtra("productId");
		supperAgentId = intent.getStringExtra("supperAgentId");
		barCode = intent.getStringExtra("barCode");
	}

	/**
	 * Handler for a back control, presumably wired from the layout; it only finishes this
	 * activity.
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * Opens the product detail screen with the id, barcode and image URL of the product shown.
	 */
	public void OpenProductMes(View v) {
		Intent intent = new Intent(CaptureResultHaveACCActivity.this,
				ProductMessageActivity.class);
		intent.putExtra("productId", productId);
		intent.putExtra("barCode", barCode);
		intent.putExtra("productImageRes", productImageRes);
		startActivity(intent);
	}

	/**
	 * One vote per instance: the first tap on any of the three rows posts that count's field name
	 * through MyTask and bumps the shown number without waiting for a reply, and later taps only
	 * show a toast.
	 */
	public void choose(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.cheapLayout: {
			if(!ischeck){
			String res = "cheapCount";
			MyTask mt = new MyTask();
			mt.execute(res,productId);
			if(!"null".equals(cheapCountRes)){
				// The local count is the server's count plus one, for example "12" shows 13. A
				// "null" count leaves the text unchanged, and a non-numeric count throws
				// NumberFormatException.
				int currentCheap=Integer.parseInt(cheapCountRes)+1;
				cheapCount.setText(currentCheap + "人");
			}
			ischeck=true;
			}else{
				Toast.makeText(this, "您已经分享过了", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case R.id.exactLayout: {
            if(!ischeck){
            String res = "exactCount";
			MyTask mt = new MyTask();
			mt.execute(res,productId);
			if(!"null".equals(exactCountRes)){
				int currentCheap=Integer.parseInt(exactCountRes)+1;
				exactCount.setText(currentCheap + "人");
			}ischeck=true;
            }else{
				Toast.makeText(this, "您已经分享过了", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case R.id.expensiveLayout: {
           if(!ischeck){
        	   String res = "expensiveCount";
    		   MyTask mt = new MyTask();
    			mt.execute(res,productId);
    			if(!"null".equals(expensiveCountRes)){
    				int currentCheap=Integer.parseInt(expensiveCountRes)+1;
    				expensiveCount.setText(currentCheap + "人");
    			}ischeck=true;
           }else{
				Toast.makeText(this, "您已经分享过了", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		}
	}

	/**
	 * Loads agent details for supperAgentId; DetailsTask either opens AgentActivity or shows a
	 * toast.
	 */
	public void details(View v) {
		DetailsTask dt = new DetailsTask();
		dt.execute(supperAgentId);
	}

	/**
	 * Each layout toggles its own chart. Opening one closes the other and resets that one's flag,
	 * so tapping it again reloads its data. histograms and prices are cleared first because
	 * WeborMenTask refills the shared histograms list when it finishes.
	 */
	public void WebOrMen(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.menLayout: {
			if (isMenClosed) {
				histograms.clear();
				prices.clear();
				kind = "0";
				WeborMenTask wt = new WeborMenTask();
				// With no logged-in user, a stored random id is passed; WeborMenTask adds userId
				// to the request only when MainActivity.userid is not empty, so that id is not
				// posted.
				if ("".equals(MainActivity.userid)) {
					SharedPreferences sp = getSharedPreferences("random", Context.MODE_PRIVATE);
					String userId = sp.getString("9random", "");
					wt.execute(productId, kind, userId);
				} else {
					wt.execute(productId, kind, MainActivity.userid);
				}
				// The section is shown at once while data loads; the chart fills in when
				// WeborMenTask finishes and the kind still matches.
				addMenShopIcon.setVisibility(View.VISIBLE);
				menLineLayout.setVisibility(View.VISIBLE);
				menIcon.setImageResource(R.drawable.city_icon);
				isMenClosed = false;
				if (webLineLayout.getVisibility() == View.VISIBLE) {
					addWebShopIcon.setVisibility(View.GONE);
					webLineLayout.setVisibility(View.GONE);
					webIcon.setImageResource(R.drawable.grzx_item_icon);
					isWebClosed = true;
				}
			} else {
				addMenShopIcon.setVisibility(View.GONE);
				menLineLayout.setVisibility(View.GONE);
				menIcon.setImageResource(R.drawable.grzx_item_icon);
				isMenClosed = true;
			}

			break;
		}
		case R.id.webLayout: {
			if (isWebClosed) {
				histograms.clear();
				prices.clear();
				kind = "1";
				WeborMenTask wt = new WeborMenTask();
				if ("".equals(MainActivity.userid)) {
					SharedPreferences sp = getSharedPreferences("random", Context.MODE_PRIVATE);
					String userId = sp.getString("9random", "");
					wt.execute(productId, kind, userId);
				} else {
					wt.execute(productId, kind, MainActivity.userid);
				}
				addWebShopIcon.setVisibility(View.VISIBLE);
				webLineLayout.setVisibility(View.VISIBLE);
				webIcon.setImageResource(R.drawable.city_icon);
				isWebClosed = false;
				if (menLineLayout.getVisibility() == View.VISIBLE) {
					addMenShopIcon.setVisibility(View.GONE);
					menLineLayout.setVisibility(View.GONE);
					menIcon.setImageResource(R.drawable.grzx_item_icon);
					isMenClosed = true;
				}
			} else {
				addWebShopIcon.setVisibility(View.GONE);
				webLineLayout.setVisibility(View.GONE);
				webIcon.setImageResource(R.drawable.grzx_item_icon);
				isWebClosed = true;
			}
			break;
		}
		}
	}

	/**
	 * Manual add-shop entry points: kind "0" for the store chart and "1" for the web chart, the
	 * same codes used for WeborMenTask and ChartTask.
	 */
	public void addShop(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.addMenShopIcon: {
			Intent intent = new Intent(CaptureResultHaveACCActivity.this,
					AddShopActivity.class);
			intent.putExtra("kind", "0");
			intent.putExtra("productId", productId);
			startActivity(intent);
			break;
		}
		case R.id.addWebShopIcon: {
			Intent intent = new Intent(CaptureResultHaveACCActivity.this,
					AddShopActivity.class);
			intent.putExtra("kind", "1");
			intent.putExtra("productId", productId);
			startActivity(intent);
			break;
		}
		}

	}

	/**
	 * Opens the share board with five social platforms plus three custom buttons whose keywords
	 * are "1", "2" and "3"; taps come back through shareBoardlistener.
	 */
	public void Share(View v) {
		new ShareAction(CaptureResultHaveACCActivity.this)
				.setDisplayList(SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
						SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
				.addButton("main_jzjCircle", "1", "umeng_share_jcc", "")
				.addButton("share_copy", "2", "share_copy_icon", "")
				.addButton("share_jibao", "3", "result_jubao", "")
				.setShareboardclickCallback(shareBoardlistener).open();

	}

	/**
	 * Result callbacks for platform shares; each shows a toast naming the platform with the
	 * outcome.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(CaptureResultHaveACCActivity.this,
					platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(CaptureResultHaveACCActivity.this,
					platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(CaptureResultHaveACCActivity.this,
					platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the share API, which needs them to finish platform logins
		// and deliver umShareListener callbacks.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			// A null platform means a custom button was tapped. Keyword "1" opens the in-app share
			// screen for this product, "2" copies the product price page link to the clipboard,
			// and "3" has no branch here.
			if (share_media == null) {
				if (snsPlatform.mKeyword.equals("1")) {
					Intent intent = new Intent(
							CaptureResultHaveACCActivity.this,
							SaoShareMessageActivity.class);
					intent.putExtra("image", productImageRes);// 分享图片
					intent.putExtra("sharedId", productId);// 分享对象
					intent.putExtra("typeId", "2");
					intent.putExtra("shareUrl",
							"http://m.share.example/share/getProductPriceByBarCode?barCode="
									+ barCode);// 分享链接
					intent.putExtra("shareDes", productNameRes
							+ "我用比价通扫出来的价格是这样滴，您买贵了吗？");
					startActivity(intent);
				} else if ("2".equals(snsPlatform.mKeyword)) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(
							"http://m.share.example/share/getProductPriceByBarCode?barCode="
									+ barCode);
				}

			} else {
				UMImage image = null;
				// Uses the product image URL when present after normalization, and otherwise the
				// bundled logo, so a share always has an image.
				if (!"".equals(NullFomat.nullSafeString2(productImageRes))) {
					image = new UMImage(CaptureResultHaveACCActivity.this,
							productImageRes);
				} else {
					image = new UMImage(CaptureResultHaveACCActivity.this,
							R.drawable.logo);
				}
				// The moments-style target gets the product sentence as its title as well as its
				// text; other platforms get a fixed title and the same text and link.
				if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
					new ShareAction(CaptureResultHaveACCActivity.this)
							.setPlatform(share_media)
							.setCallback(umShareListener)
							.withTitle(
									productNameRes + "我用比价通扫出来的价格是这样滴，您买贵了吗？")
							.withText(
									productNameRes + "我用比价通扫出来的价格是这样滴，您买贵了吗？")
							.withTargetUrl(
									"http://m.share.example/share/getProductPriceByBarCode?barCode="
											+ barCode).withMedia(image).share();
				} else {
					new ShareAction(CaptureResultHaveACCActivity.this)
							.setPlatform(share_media)
							.setCallback(umShareListener)
							.withTitle("比价通之扫一扫查价格")
							.withText(
									productNameRes + "我用比价通扫出来的价格是这样滴，您买贵了吗？")
							.withTargetUrl(
									"http://m.share.example/share/getProductPriceByBarCode?barCode="
											+ barCode).withMedia(image).share();
				}
			}
		}
	};

	/**
	 * position indexes histograms, which holds the bars of the chart loaded most recently. The
	 * bar's own kind is passed so ChartTask can tag the detail screen; a logged-out user is sent
	 * as "0".
	 */
	@Override
	public void click(View v, int position) {
		String shopIdMess = histograms.get(position).getShopId();
		String kind = histograms.get(position).getKind();
		ChartTask dt = new ChartTask();
		if ("".equals(MainActivity.userid)) {
			dt.execute(shopIdMess, "0", kind);
		} else {
			dt.execute(shopIdMess, MainActivity.userid, kind);
		}
	}

	/**
	 * Logged-out users are sent to login. Otherwise the stored flag is flipped and committed at
	 * once and SaveTask posts type "2" to remove or "1" to add, always with target "1"; a failed
	 * request does not undo the local flag.
	 */
	public void save(View v) {
		if ("".equals(MainActivity.userid)) {
			Intent intent = new Intent(CaptureResultHaveACCActivity.this,
					LoginActivity.class);
			startActivity(intent);
		} else {
			SharedPreferences.Editor editor = settings.edit();
			isSave = settings.getBoolean(productId, false);
			if (isSave) {
				saveImage
						.setImageResource(R.drawable.sao_result01_save_unclicke);
				saveTV.setTextColor(Color.parseColor("#acacac"));
				SaveTask st = new SaveTask();
				st.execute(productId, "2", "1", MainActivity.userid);
				editor.putBoolean(productId, false);
				editor.commit();
			} else {
				saveImage.setImageResource(R.drawable.sao_result01_save_clicke);
				saveTV.setTextColor(Color.parseColor("#fc7301"));
				SaveTask st = new SaveTask();
				st.execute(productId, "1", "1", MainActivity.userid);
				editor.putBoolean(productId, true);
				editor.commit();
			}

		}
	}

	/**
	 * Opens the comment screen for productId.
	 */
	public void ToComment(View v) {
		Intent intent = new Intent(CaptureResultHaveACCActivity.this,
				ResultCommentActivity.class);
		intent.putExtra("productId", productId);
		startActivity(intent);
	}

	/**
	 * Opens DaRenActivity for productId.
	 */
	public void openDaRen(View v) {
		Intent intent = new Intent(CaptureResultHaveACCActivity.this,
				DaRenActivity.class);
		intent.putExtra("productId", productId);
		startActivity(intent);
	}

	public void yaoCount(View v) {
		Intent intent = new Intent(CaptureResultHaveACCActivity.this,
				WebViewActivity.class);
		intent.putExtra("title", "一键购买");
		// Searches an external shopping site by product name; Uri.encode escapes the name so
		// spaces and non-ASCII text survive in the query.
		intent.putExtra("url", "http://m.etao.com/search/search.php?q="
				+ Uri.encode(productNameRes));
		startActivity(intent);
	}

	/**
	 * Looks up a barcode and opens whichever result screen fits the reply. Its fields have the
	 * same names as the outer statics, so the assignments below change only the task's copies, and
	 * the next screen gets them as extras. Parameters in order are barcode, province, city, user
	 * id and source.
	 */
	class SaoTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		JSONObject jsonRes = null;
		String storePrice = null;
		String shopPrice = null;
		String price = null;
		String productName = null;
		String cheapCount = null;
		String exactCount = null;
		String expensiveCount = null;
		String commentCount = null;
		String productImage = null;
		String productId = null;
		String supperAgentId = null;
		String content = null;
		String userid = null;
		String scoreTime = null;
		String barCode = null;
		String score = null;
		JSONArray comments = null;
		JSONArray scanUsers = null;
		JSONArray recommendProducts = null;
		Bundle bd = new Bundle();
		String useridres;/* 用户ID */
		String presentPoints;
		String isSao, isHaveAcc;

		@Override
		protected String doInBackground(String... params) {
			String result = params[0];
			// Kept so the no-product screen gets the looked-up code; a found product overwrites it.
			barCode = result;
			String province = params[1];
			String city = params[2];
			useridres = params[3];
			String from = params[4];
			// A new client per call; the finally block shuts its connection manager down whether
			// the request succeeds or throws.
			HttpClient hc = new DefaultHttpClient();

			HttpPost request = new HttpPost(RequestPath.pricepath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("barCode",
					result);
			NameValuePair nameValuePairs2 = new BasicNameValuePair(
					"provinceName", province);
			NameValuePair nameValuePairs3 = new BasicNameValuePair("cityName",
					city);
			NameValuePair nameValuePairs5 = new BasicNameValuePair("from", from);
			NameValuePair nameValuePairs4 = new BasicNameValuePair("userId",
					useridres);
			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs2);
			parameters.add(nameValuePairs3);
			parameters.add(nameValuePairs5);
			parameters.add(nameValuePairs4);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// Only HTTP 200 is parsed; any other status falls through to "faile", and
				// onPostExecute then does nothing.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils
							.toString(response.getEntity(), "UTF-8");
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonRes = (JSONObject) commentsParser
							.nextValue();
					// The text "null" for data means the barcode is not known, and the product
					// fields stay null.
					resStr = jsonRes.getString("data");
					if (!"null".equals(resStr)) {
						JSONTokener jsonTokener = new JSONTokener(resStr);
						JSONObject jsonObject = (JSONObject) jsonTokener
								.nextValue();
						storePrice = jsonObject.getString("storePrice");
						shopPrice = jsonObject.getString("shopPrice");
						price = jsonObject.getString("price");
						productName = jsonObject.getString("productName");
						cheapCount = jsonObject.getString("cheapCount");
						exactCount = jsonObject.getString("exactCount");
						expensiveCount = jsonObject.getString("expensiveCount");
						commentCount = jsonObject.getString("commentCount");
						productImage = jsonObject.getString("productImage");
						barCode = jsonObject.getString("barCode");
						score = jsonObject.getString("score");
						productId = jsonObject.getString("productId");
						supperAgentId = jsonObject.getString("supperAgentId");
						presentPoints = jsonObject.getString("presentPoints");
						isHaveAcc = jsonObject.getString("isHaveAcc");
						scanUsers = jsonObject.getJSONArray("scanUsers");
						comments = jsonObject.getJSONArray("comments");
						// Arrays are flattened into bd as strings under indexed keys ("arrayKey0",
						// "scanUsers0", and so on), and the next screen is given the matching
						// lengths to read them back.
						for (int i = 0; i < comments.length(); i++) {
							bd.putString("arrayKey" + i, comments.get(i)
									.toString());
						}
						for (int i = 0; i < scanUsers.length(); i++) {
							bd.putString("scanUsers" + i, scanUsers.get(i)
									.toString());
						}

						// Recommendations are read only when at least one price is "null", which
						// is exactly when onPostExecute can reach the no-price branch that reads
						// recommendProducts.
						if ("null".equals(storePrice)
								|| "null".equals(shopPrice)) {
							recommendProducts = jsonObject
									.getJSONArray("recommendProducts");
							for (int i = 0; i < recommendProducts.length(); i++) {
								bd.putString("tuiKey" + i, recommendProducts
										.get(i).toString());
							}
						}
					}

					// Returns success for both known and unknown barcodes; onPostExecute tells
					// them apart through resStr.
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

			return "faile";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// 第一个执行方法

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			// Branches in order: isHaveAcc "true" opens another instance of this screen; data
			// "null" opens the not-found screen (isHaveAcc is still null then); a store price with
			// a web price, or a "null" barcode, opens the full result; everything else opens the
			// no-price screen. For example, store "5" with web "null" and a real barcode lands in
			// the last branch.
			if ("success".equals(result)) {

				if ("true".equals(isHaveAcc)) {
					Intent intent2 = new Intent(
							CaptureResultHaveACCActivity.this,
							CaptureResultHaveACCActivity.class);
					intent2.putExtra("storePrice", storePrice);
					intent2.putExtra("shopPrice", shopPrice);
					intent2.putExtra("price", price);
					intent2.putExtra("productName", productName);
					intent2.putExtra("barCode", barCode);
					intent2.putExtra("cheapCount", cheapCount);
					intent2.putExtra("exactCount", exactCount);
					intent2.putExtra("expensiveCount", expensiveCount);
					intent2.putExtra("commentCount", commentCount);
					intent2.putExtra("productImage", productImage);
					intent2.putExtra("score", score);
					intent2.putExtra("productId", productId);
					intent2.putExtra("supperAgentId", supperAgentId);
					intent2.putExtra("presentPoints", presentPoints);
					// The new instance receives scanUsersLength and all of bd, so its onCreate may
					// open the points screen.
					intent2.putExtra("scanUsersLength", scanUsers.length());
					intent2.putExtras(bd);
					startActivity(intent2);
				} else if ("null".equals(resStr)) {
					Intent intent = new Intent(
							CaptureResultHaveACCActivity.this,
							CaptureResultNoProductActivity.class);
					intent.putExtra("barCode", barCode);
					startActivity(intent);
				} else if (!"null".equals(storePrice)
						&& (!"null".equals(shopPrice) || "null".equals(barCode))) {
					Intent intent = new Intent(
							CaptureResultHaveACCActivity.this,
							CaptureResultAllActivity.class);
					intent.putExtra("storePrice", storePrice);
					intent.putExtra("shopPrice", shopPrice);
					intent.putExtra("price", price);
					intent.putExtra("productName", productName);
					intent.putExtra("barCode", barCode);
					intent.putExtra("cheapCount", cheapCount);
					intent.putExtra("exactCount", exactCount);
					intent.putExtra("expensiveCount", expensiveCount);
					intent.putExtra("commentCount", commentCount);
					intent.putExtra("productImage", productImage);
					intent.putExtra("arrayLength", comments.length());
					intent.putExtra("scanUsersLength", scanUsers.length());
					intent.putExtra("score", score);
					intent.putExtra("productId", productId);
					intent.putExtra("supperAgentId", supperAgentId);
					intent.putExtra("presentPoints", presentPoints);
					intent.putExtras(bd);
					startActivity(intent);
				} else {
					Intent intent = new Intent(
							CaptureResultHaveACCActivity.this,
							CaptureResultNoPriceActivity.class);
					intent.putExtra("price", price);
					intent.putExtra("storePrice", storePrice);
					intent.putExtra("shopPrice", shopPrice);
					intent.putExtra("barCode", barCode);
					intent.putExtra("productName", productName);
					intent.putExtra("cheapCount", cheapCount);
					intent.putExtra("exactCount", exactCount);
					intent.putExtra("expensiveCount", expensiveCount);
					intent.putExtra("productImage", productImage);
					intent.putExtra("productId", productId);
					intent.putExtra("supperAgentId", supperAgentId);
					intent.putExtra("presentPoints", presentPoints);
					intent.putExtra("commentCount", commentCount);
					intent.putExtra("arrayLength", comments.length());
					intent.putExtra("scanUsersLength", scanUsers.length());
					// Reaching this branch means storePrice or shopPrice was "null", so
					// recommendProducts was read in doInBackground.
					intent.putExtra("tuiLength", recommendProducts.length());
					intent.putExtra("score", score);
					intent.putExtras(bd);
					startActivity(intent);
				}

			}
		}
	}

	/**
	 * Loads agent details by agent id. It succeeds only when data is not "null" and every listed
	 * field is present, and on any other outcome onPostExecute shows a no-agent toast.
	 */
	class DetailsTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		JSONObject jsonRes = null;
		String brandName = null;
		String agentName = null;
		String brandIntroduce = null;
		String chargePersion = null;
		String companyPhone = null;
		String mobilePhone = null;
		String address = null;
		String qq = null;
		String netAddress = null;
		String imageAddress = null;

		@Override
		protected String doInBackground(String... params) {
			String agentId = params[0];

			HttpClient hc = new DefaultHttpClient();

			HttpPost request = new HttpPost(RequestPath.detailsPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("agentId",
					agentId);
			parameters.add(nameValuePairs);

			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils
							.toString(response.getEntity(), "UTF-8");
					JSONTokener commentsParser = new JSONTokener(res);
					jsonRes = (JSONObject) commentsParser.nextValue();
					// data holds a nested JSON document as text, so it is parsed a second time to
					// reach the agent fields.
					resStr = jsonRes.getString("data");
					if (!"null".equals(resStr)) {
						JSONTokener jsonTokener = new JSONTokener(resStr);
						JSONObject jsonObject = (JSONObject) jsonTokener
								.nextValue();
						brandName = jsonObject.getString("brandName");
						agentName = jsonObject.getString("agentName");
						brandIntroduce = jsonObject.getString("brandIntroduce");
						chargePersion = jsonObject.getString("chargePersion");
						companyPhone = jsonObject.getString("companyPhone");
						mobilePhone = jsonObject.getString("mobilePhone");
						address = jsonObject.getString("address");
						qq = jsonObject.getString("qq");
						netAddress = jsonObject.getString("netAddress");
						imageAddress = jsonObject.getString("imageAddress");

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
				Intent intent = new Intent(CaptureResultHaveACCActivity.this,
						AgentActivity.class);
				intent.putExtra("agentName", agentName);
				intent.putExtra("brandIntroduce", brandIntroduce);
				intent.putExtra("chargePersion", chargePersion);
				intent.putExtra("companyPhone", companyPhone);
				intent.putExtra("mobilePhone", mobilePhone);
				intent.putExtra("address", address);
				intent.putExtra("netAddress", netAddress);
				intent.putExtra("productId", productId);
				intent.putExtra("imageAddress", imageAddress);
				// kind "agent" tells AgentActivity this came from the agent lookup rather than a
				// chart bar, which ChartTask sends as "0" or "1".
				intent.putExtra("kind", "agent");
				startActivity(intent);
			} else {
				Toast.makeText(CaptureResultHaveACCActivity.this, "没有代理商信息",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Loads one shop's details for a tapped bar. Parameters are shop id, user id and bar kind. On
	 * success it reuses AgentActivity and its extra names, mapping shop fields onto them; on
	 * failure nothing is shown.
	 */
	class ChartTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		JSONObject jsonRes = null;
		String brandName = null;
		String shopName = null;
		String description = null;
		String responsiblePerson = null;
		String companyPhone = null;
		String contactPhone = null;
		String contactAddress = null;
		String qq = null;
		String netAddress = null;
		String imageAddress = null;
		String kind;

		@Override
		protected String doInBackground(String... params) {
			String shopIdMess = params[0];
			String userid = params[1];
			kind = params[2];
			HttpClient hc = new DefaultHttpClient();

			HttpPost request = new HttpPost(RequestPath.webResPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("shopId",
					shopIdMess);
			parameters.add(nameValuePairs);
			// userId is always added here, as "0" when no one is logged in, unlike WeborMenTask,
			// which leaves it out.
			NameValuePair nameValuePairs2 = new BasicNameValuePair("userId",
					userid);
			parameters.add(nameValuePairs2);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils
							.toString(response.getEntity(), "UTF-8");
					JSONTokener commentsParser = new JSONTokener(res);
					jsonRes = (JSONObject) commentsParser.nextValue();
					resStr = jsonRes.getString("data");
					// A "null" data value returns "faile", as in DetailsTask. Otherwise the data
					// value is parsed directly as an object.
					if ("null".equals(resStr)) {
						return "faile";
					}
					JSONTokener jsonTokener = new JSONTokener(resStr);
					JSONObject jsonObject = (JSONObject) jsonTokener
							.nextValue();
					shopName = jsonObject.getString("shopName");
					description = jsonObject.getString("description");
					responsiblePerson = jsonObject
							.getString("responsiblePerson");
					companyPhone = jsonObject.getString("companyPhone");
					contactPhone = jsonObject.getString("contactPhone");
					contactAddress = jsonObject.getString("contactAddress");
					qq = jsonObject.getString("qq");
					netAddress = jsonObject.getString("netAddress");
					imageAddress = jsonObject.getString("imageAddress");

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
			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			if ("success".equals(result)) {
				Intent intent = new Intent(CaptureResultHaveACCActivity.this,
						AgentActivity.class);
				intent.putExtra("agentName", shopName);
				intent.putExtra("brandIntroduce", description);
				intent.putExtra("chargePersion", responsiblePerson);
				intent.putExtra("companyPhone", companyPhone);
				intent.putExtra("mobilePhone", contactPhone);
				intent.putExtra("address", contactAddress);
				intent.putExtra("netAddress", netAddress);
				intent.putExtra("imageAddress", imageAddress);
				intent.putExtra("productId", productId);
				// Any kind other than "1" is reported as "0", so a null or unexpected bar kind is
				// treated as a store shop.
				if ("1".equals(kind)) {
					intent.putExtra("kind", "1");
				} else {
					intent.putExtra("kind", "0");
				}
				startActivity(intent);
			}
		}
	}

	/**
	 * This task loads the shop prices for one kind and, when finished, fills histograms with one
	 * Histogram per row with a non-empty price.
	 */
	class WeborMenTask extends AsyncTask<String, Integer, String> {
		JSONArray resArray = null;
		/**
		 * Bars are built in this task-private list on the background thread and copied into the
		 * shared histograms only on the main thread.
		 */
		List<Histogram> loaded = new ArrayList<Histogram>();
		JSONObject jsonRes = null;
		/**
		 * The kind this task was started with; onPostExecute compares it to the static kind to
		 * decide whether its result is still wanted.
		 */
		String kind = null;

		@Override
		protected String doInBackground(String... params) {
			String productId = params[0];
			kind = params[1];
			String userid = params[2];
			HttpClient hc = new DefaultHttpClient();

			HttpPost request = new HttpPost(RequestPath.webormenPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("productId",
					productId);
			NameValuePair nameValuePairs2 = new BasicNameValuePair("kind", kind);
			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs2);
            // Read at run time on the background thread, so a login in the meantime changes
            // whether userId is sent.
            if(!"".equals(MainActivity.userid)){
            	NameValuePair nameValuePairs3 = new BasicNameValuePair("userId",
    					userid);
    			parameters.add(nameValuePairs3);
            }
			
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils
							.toString(response.getEntity(), "UTF-8");
					JSONObject jsonObject = (JSONObject) new JSONTokener(res)
							.nextValue();

					resArray = jsonObject.getJSONArray("data");
					// Reads element 0 as the starting maximum; an empty data array throws
					// JSONException here, giving "faile" and leaving the chart empty.
					JSONObject json = (JSONObject) new JSONTokener(resArray
							.get(0).toString()).nextValue();
					String firstPrice = json.getString("shopProductPrice");
					float first = "".equals(NullFomat.nullSafeString2(firstPrice)) ? 0
							: Float.parseFloat(firstPrice);
					// First pass: keeps the highest non-empty price and sets chartPrice to 1.5
					// times it, truncated. For prices 10, 40 and 20, chartPrice becomes 15, then
					// 60, then stays 60.
					for (int i = 0; i < resArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) new JSONTokener(
								resArray.get(i).toString()).nextValue();

						String shopPrice = jsonObject2
								.getString("shopProductPrice");
						if (!"".equals(NullFomat.nullSafeString2(shopPrice))) {
							float price = Float.parseFloat(shopPrice);
							if (first < price) {
								first = price;
								chartPrice = (int) (price * 1.5);
							} else {
								chartPrice = (int) (first * 1.5);
							}
						}
					}
					// Second pass: builds one bar per non-empty price, scaled against chartPrice,
					// so 40 against 60 gives about 66.7 percent. Rows with empty prices are
					// skipped but still use up an index.
					for (int i = 0; i < resArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) new JSONTokener(
								resArray.get(i).toString()).nextValue();

						String shopName = jsonObject2.getString("shopName");
						String shopProductPrice = jsonObject2
								.getString("shopProductPrice");
						String shopId = jsonObject2.getString("shopId");
						if (!"".equals(NullFomat.nullSafeString2(shopProductPrice))) {
							float price = Float.parseFloat(shopProductPrice);
							Histogram histogram = new Histogram();
							histogram
									.setPercentage((price / chartPrice) * 100f);
							histogram.setValue(price);
							// Every branch reduces to i modulo five; the index counts all response
							// rows, skipped ones included.
							if (i < 5) {
								histogram.setColor(colors[i]);
							} else if (i < 10 && i >= 5) {
								histogram.setColor(colors[i - 5]);
							} else if (i < 15 && i >= 10) {
								histogram.setColor(colors[i - 10]);
							} else {
								histogram.setColor(colors[i % colors.length]);
							}
							histogram.setKind(kind);
							histogram.setShopId(shopId);
							histogram.setShopName(shopName);
							loaded.add(histogram);
						}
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
				hc.getConnectionManager().shutdown();
			}
			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			// Both charts share mChartadapter and histograms. kind "1" selects the web chart, and
			// any other value selects the store chart. A task for the chart no longer chosen is
			// dropped.
			if ("success".equals(result) && kind.equals(CaptureResultHaveACCActivity.kind)) {
				// Clears and refills on the main thread so the new adapter and click(View, int)
				// see the same list contents.
				histograms.clear();
				histograms.addAll(loaded);
				if ("1".equals(kind)) {
					mChartadapter = new HistogramAdapter(
							CaptureResultHaveACCActivity.this, histograms,
							CaptureResultHaveACCActivity.this);
					mChartadapter.setHistograms(histograms);
					weblayout_hv.setAdapter(mChartadapter);
				} else {
					mChartadapter = new HistogramAdapter(
							CaptureResultHaveACCActivity.this, histograms,
							CaptureResultHaveACCActivity.this);
					mChartadapter.setHistograms(histograms);
					menlayout_hv.setAdapter(mChartadapter);
				}
			}
		}

	}

	/*
	 * mytask
	 */

	class MyTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		JSONObject jsonRes = null;

		@Override
		protected String doInBackground(String... params) {
			String result = params[0];
			String productId = params[1];
			HttpClient hc = new DefaultHttpClient();

			HttpPost request = new HttpPost(RequestPath.pingpath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair(result, "123");
			NameValuePair nameValuePairs2 = new BasicNameValuePair("productId",
					productId);
			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs2);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils
							.toString(response.getEntity(), "UTF-8");
					JSONTokener commentsParser = new JSONTokener(res);
					jsonRes = (JSONObject) commentsParser.nextValue();
					resStr = jsonRes.getString("data");
					// A non-numeric data value throws NumberFormatException, which is caught
					// below, so the task returns "faile".
					int data = Integer.parseInt(resStr);
					if (data > 0) {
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
			} catch (NumberFormatException e) {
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
				Toast.makeText(CaptureResultHaveACCActivity.this, "分享成功",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/*
	 * savetask
	 */

	class SaveTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		JSONObject jsonRes = null;
		String type;

		@Override
		protected String doInBackground(String... params) {
			String productId = params[0];
			type = params[1];
			String target = params[2];
			String userid = params[3];
			HttpClient hc = new DefaultHttpClient();

			HttpPost request = new HttpPost(RequestPath.savePath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("userId",
					userid);
			parameters.add(nameValuePairs);
			NameValuePair nameValuePairs2 = new BasicNameValuePair("collectId",
					productId);
			NameValuePair nameValuePairs3 = new BasicNameValuePair("type", type);
			NameValuePair nameValuePairs4 = new BasicNameValuePair("target",
					target);
			parameters.add(nameValuePairs2);
			parameters.add(nameValuePairs3);
			parameters.add(nameValuePairs4);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils
							.toString(response.getEntity(), "UTF-8");
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonRes = (JSONObject) commentsParser
							.nextValue();
					resStr = jsonRes.getString("data");
					int data = Integer.parseInt(resStr);
					if (data > 0) {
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
			} catch (NumberFormatException e) {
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
				// type is kept in a field so the toast can tell an add from a removal; failures
				// show nothing.
				if ("1".equals(type)) {
					Toast.makeText(CaptureResultHaveACCActivity.this, "收藏成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CaptureResultHaveACCActivity.this, "取消收藏",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * Row adapter over the list passed in, which is scanlist. getItem and getItemId are not used
	 * for lookups; click handlers read scanlist by position directly.
	 */
	class DetialAdapter extends BaseAdapter {
		private Context mContext;
		private List<ScanAccInfo> mList;

		public DetialAdapter(Context context, List<ScanAccInfo> list) {
			this.mContext = context;
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Caches the row's views in the convertView tag so recycled rows skip findViewById.
		 */
		public class ViewHolder {
			ImageView shopIM, datImage, pubImage, addressImage;
			TextView shopNameTV, theme, addressTV, timeTV, time, pubName,
					pubTitle, xiangguanTV;
			Button enterBtn, guanBtn;
			MyPersonalLinearLayout linear;
			RelativeLayout datLayout;
			LinearLayout pubLayout, productsLayout, border01, border02,
					border03,shopLayout;
			SelectableRoundedImageView product01, product02, product03;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh = null;
			// A new row inflates the item layout and rounds the three product thumbnails once; a
			// recycled row reuses its cached holder.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_result_acc_item, parent, false);
				vh.shopIM = (ImageView) convertView.findViewById(R.id.shopIM);
				vh.shopNameTV = (TextView) convertView
						.findViewById(R.id.shopNameTV);
				vh.enterBtn = (Button) convertView.findViewById(R.id.button1);
				vh.guanBtn = (Button) convertView.findViewById(R.id.button2);
				vh.time = (TextView) convertView.findViewById(R.id.time);
				vh.pubImage = (ImageView) convertView
						.findViewById(R.id.BigIamge);
				vh.pubTitle = (TextView) convertView
						.findViewById(R.id.pubTitle);
				vh.pubName = (TextView) convertView.findViewById(R.id.pubName);
				vh.theme = (TextView) convertView.findViewById(R.id.theme);
				vh.addressTV = (TextView) convertView
						.findViewById(R.id.addressTV);
				vh.xiangguanTV = (TextView) convertView.findViewById(R.id.textView3);
				vh.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
				vh.datImage = (ImageView) convertView
						.findViewById(R.id.datingPic);
				vh.pubLayout = (LinearLayout) convertView
						.findViewById(R.id.pubLayout);
				vh.productsLayout = (LinearLayout) convertView
						.findViewById(R.id.productsLayout);
				vh.border01 = (LinearLayout) convertView
						.findViewById(R.id.border01);
				vh.border02 = (LinearLayout) convertView
						.findViewById(R.id.border02);
				vh.border03 = (LinearLayout) convertView
						.findViewById(R.id.border03);
				vh.shopLayout = (LinearLayout) convertView
						.findViewById(R.id.shopLayout);
				vh.linear = (MyPersonalLinearLayout) convertView
						.findViewById(R.id.listView1);
				vh.datLayout = (RelativeLayout) convertView
						.findViewById(R.id.datLayout);
				vh.product01 = (SelectableRoundedImageView) convertView
						.findViewById(R.id.product01);
				vh.product02 = (SelectableRoundedImageView) convertView
						.findViewById(R.id.product02);
				vh.product03 = (SelectableRoundedImageView) convertView
						.findViewById(R.id.product03);
				vh.product01.setCornerRadiiDP(5.0f, 5.0f, 5.0f, 5.0f);
				vh.product02.setCornerRadiiDP(5.0f, 5.0f, 5.0f, 5.0f);
				vh.product03.setCornerRadiiDP(5.0f, 5.0f, 5.0f, 5.0f);
				vh.addressImage = (ImageView) convertView
						.findViewById(R.id.addressImage);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			final ScanAccInfo scanAccInfo = mList.get(position);
			// A row with no web address clears the name and image and makes the enter button
			// unclickable, which also disables any listener left from a recycled row.
			if ("".equals(NullFomat.nullSafeString2(scanAccInfo.getNetAddress()))) {
				vh.shopNameTV.setText("");
				ImageLoader.getInstance().displayImage(null, vh.shopIM);
				vh.enterBtn.setClickable(false);
			} else {
				ImageLoader.getInstance().displayImage(scanAccInfo.getNetImage(),
						vh.shopIM);
				vh.shopNameTV.setText(NullFomat.nullSafeString2(scanAccInfo.getAccName()));
				vh.enterBtn.setClickable(true);
				vh.enterBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each click reports an ad click with upId for key "1" on a separate
						// thread, not waiting for or reading the reply, then opens the account's
						// web address.
						final String accId = scanAccInfo.getAccId();
						final String upId = clickMap.get("1");
						new Thread(new Runnable() {
							public void run() {
								Map<String, String> map = new HashMap<String, String>();
								map.put("upId", upId);
								map.put("accId", accId);
								map.put("userId", MainActivity.userid);
								List<File> files = new ArrayList<File>();
								try {
									JiaMiCommantUtil.uploadSubmit(
											RequestPath.url + new JiaMiUtils(CaptureResultHaveACCActivity.this)
													.initPathDatas("clickAdChargingPath"),
													map, files);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
						Intent intent=new Intent(mContext, WebViewActivity.class);
						intent.putExtra("title", NullFomat.nullSafeString2(scanAccInfo.getAccName()));
						intent.putExtra("url", scanAccInfo.getNetAddress());
						startActivity(intent);
					}
				});
			}
			// The shop image gets its listener in every case, including rows without a web
			// address.
			vh.shopIM.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final String accId = scanAccInfo.getAccId();
					final String upId = clickMap.get("1");
					new Thread(new Runnable() {
						public void run() {
							Map<String, String> map = new HashMap<String, String>();
							map.put("upId", upId);
							map.put("accId", accId);
							map.put("userId", MainActivity.userid);
							List<File> files = new ArrayList<File>();
							try {
								JiaMiCommantUtil.uploadSubmit(
										RequestPath.url + new JiaMiUtils(CaptureResultHaveACCActivity.this)
												.initPathDatas("clickAdChargingPath"),
												map, files);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
					Intent intent=new Intent(mContext, WebViewActivity.class);
					intent.putExtra("title", NullFomat.nullSafeString2(scanAccInfo.getAccName()));
					intent.putExtra("url", scanAccInfo.getNetAddress());
					startActivity(intent);
				}
			});
			// Resets the article image to the default so a recycled row does not show another
			// row's image while the new one loads.
			vh.pubImage.setImageResource(R.drawable.main_banner_defult);
			final MainInfo threeInfos = scanAccInfo.getThreeInfos();
			if (threeInfos != null) {
				vh.pubLayout.setVisibility(View.VISIBLE);
				// The follow button shows only when isGuanZhu is not "true"; uiHandler's arg1 = 4
				// path sets it to "true" after a successful follow.
				if ("true".equals(scanAccInfo.getIsGuanZhu())) {
					vh.guanBtn.setVisibility(View.GONE);
				} else {
					vh.guanBtn.setVisibility(View.VISIBLE);
					vh.guanBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Login is checked at click time from the "isLogin" preferences; an
							// empty id sends the user to login and posts nothing.
							sp = getSharedPreferences("isLogin", Context.MODE_PRIVATE);
							final String userid = sp.getString("userid", "");
							if ("".equals(userid)) {
								Intent intent = new Intent(mContext,
										LoginActivity.class);
								startActivity(intent);
							} else {
								final String accId = scanAccInfo.getAccId();
								new Thread(new Runnable() {
									public void run() {
										Map<String, String> map = new HashMap<String, String>();
										map.put("userId", userid);
										map.put("accId", accId);
										List<File> files = new ArrayList<File>();
										String data = null;
										try {
											data = CommantUtil
													.uploadSubmit(
															RequestPath.addLookPath,
															map, files);
											Log.i("TTT", "result:" + data);
											JSONTokener commentsParser1 = new JSONTokener(
													data);
											JSONObject jsonRes1 = (JSONObject) commentsParser1
													.nextValue();
											String success = jsonRes1
													.getString("success");
											// Only a "success" value of "true" notifies uiHandler;
											// other replies and exceptions leave the button as it
											// was.
											if ("true".equals(success)) {
												Message msg = new Message();
												msg.arg1 = 4;
												msg.arg2=position;
												uiHandler.sendMessage(msg);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).start();
							}
						}
					});
				}
				vh.pubName.setText("▎" + threeInfos.getTheme() + " "
						+ "自媒体号");
				vh.pubTitle.setText(threeInfos.getTitle());
				vh.time.setText(threeInfos.getTime());
				ImageLoader.getInstance().displayImage(
						threeInfos.getBigImage(),
						vh.pubImage);
				// A new adapter is set on every bind, and removeView followed by bindView rebuilds
				// the child rows so none remain from a recycled row.
				PersonalAdapter adapter = new PersonalAdapter(mContext,
						threeInfos.getChildList());
				vh.linear.setAdapter(adapter);
				vh.linear.removeView();
				vh.linear.bindView();
				vh.pubImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final String accId = scanAccInfo.getAccId();
						// Article clicks report key "2", then open the main article with its id
						// and big image as the share image.
						final String upId = clickMap.get("2");
						new Thread(new Runnable() {
							public void run() {
								Map<String, String> map = new HashMap<String, String>();
								map.put("upId", upId);
								map.put("accId", accId);
								map.put("userId", MainActivity.userid);
								List<File> files = new ArrayList<File>();
								try {
									JiaMiCommantUtil.uploadSubmit(
											RequestPath.url + new JiaMiUtils(CaptureResultHaveACCActivity.this)
													.initPathDatas("clickAdChargingPath"),
													map, files);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
						MainInfo map = scanlist.get(position).getThreeInfos();
						String infoId = map.getInfoId();
						String bigImage = map.getBigImage();
						Intent intent = new Intent(mContext,
								PersonalDetailActivity.class);
						intent.putExtra("accId", "1");
						intent.putExtra("infoId", infoId);
						intent.putExtra("shareImage", bigImage);
						startActivity(intent);
					}
				});
				vh.linear
						.setOnItemClickListener(new MyPersonalLinearLayout.OnItemClickListener() {

							@Override
							public void onItemClicked(View v, Object obj,
									int position2) {
								// position2 indexes the child list, which holds headList entries
								// from index 1 on, so child 0 is the second headline.
								final String accId = scanAccInfo.getAccId();
								final String upId = clickMap.get("2");
								new Thread(new Runnable() {
									public void run() {
										Map<String, String> map = new HashMap<String, String>();
										map.put("upId", upId);
										map.put("accId", accId);
										map.put("userId", MainActivity.userid);
										List<File> files = new ArrayList<File>();
										try {
											JiaMiCommantUtil
													.uploadSubmit(
															RequestPath.url + new JiaMiUtils(CaptureResultHaveACCActivity.this)
																	.initPathDatas("clickAdChargingPath"),
																	map, files);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).start();
								MainInfo map = scanlist.get(position)
										.getThreeInfos();
								List<Map<String, String>> childList = map
										.getChildList();
								Map<String, String> map2 = childList
										.get(position2);
								String infoId = map2.get("infoId");
								String headImage = map2.get("headimag");
								Intent intent = new Intent(mContext,
										PersonalDetailActivity.class);
								intent.putExtra("accId", "1");
								intent.putExtra("infoId", infoId);
								intent.putExtra("shareImage", headImage);
								startActivity(intent);
							}
						});
			} else {
				vh.pubLayout.setVisibility(View.GONE);
			}
			final Map<String, String> dat = scanAccInfo.getDat();
			// Event rows: typeId "9" replaces the address line with anonymous or named vote text
			// depending on voteIsNoName; "8" shows fixed text and the added time instead of the
			// event time; other types keep address and time.
			if (dat != null) {
				vh.datLayout.setVisibility(View.VISIBLE);
				vh.theme.setText(dat.get("theme"));
				vh.addressTV.setText(dat.get("address"));
				vh.timeTV.setText(dat.get("datingTime"));
				ImageLoader.getInstance().displayImage(dat.get("imageAddress"),
						vh.datImage);
				if ("9".equals(dat.get("typeId"))) {
					vh.addressImage.setImageResource(R.drawable.jzj_circle_yue_ni);
					if("1".equals(dat.get("voteIsNoName"))){
						vh.addressTV.setText("匿名投票");
					}else{
						vh.addressTV.setText("不匿名投票");
					}
				} else if ("8".equals(dat.get("typeId"))) {
					vh.addressImage.setImageResource(R.drawable.jzj_circle_yue_address);
					vh.addressTV.setText("点击有惊喜！");
					vh.timeTV.setText(dat.get("addDateTime"));
				} else {
					vh.addressImage.setImageResource(R.drawable.jzj_circle_yue_address);
				}
				vh.datLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						final String accId = scanAccInfo.getAccId();
						// Event clicks report key "3", then open the vote detail screen for typeId
						// "9" or the general event screen with typeId for other types.
						final String upId = clickMap.get("3");
						new Thread(new Runnable() {
							public void run() {
								Map<String, String> map = new HashMap<String, String>();
								map.put("upId", upId);
								map.put("accId", accId);
								map.put("userId", MainActivity.userid);
								List<File> files = new ArrayList<File>();
								try {
									JiaMiCommantUtil
											.uploadSubmit(
													RequestPath.url + new JiaMiUtils(CaptureResultHaveACCActivity.this)
															.initPathDatas("clickAdChargingPath"),
															map, files);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
						Map<String, String> map = scanlist.get(position)
								.getDat();
						String datId = map.get("datId");
						if ("9".equals(map.get("typeId"))) {
							Intent intent = new Intent(mContext,
									DatingTouDetailActivity.class);
							intent.putExtra("datId", datId);
							startActivity(intent);
						} else {
							Intent intent = new Intent(mContext,
									DatingDetailActivity.class);
							intent.putExtra("typeId", map.get("typeId"));
							intent.putExtra("datId", datId);
							startActivity(intent);
						}
					}
				});
			} else {
				vh.datLayout.setVisibility(View.GONE);
			}
			// All three frames are hidden first, then one is shown per product up to three, so a
			// recycled row drops frames it no longer needs; a list longer than three shows only
			// the first three.
			if (scanAccInfo.getAccUpProducts() != null) {
				if (scanAccInfo.getAccUpProducts().size() > 0) {
					vh.xiangguanTV.setVisibility(View.VISIBLE);
					vh.productsLayout.setVisibility(View.VISIBLE);
					vh.border01.setVisibility(View.GONE);
					vh.border02.setVisibility(View.GONE);
					vh.border03.setVisibility(View.GONE);
					if (scanAccInfo.getAccUpProducts().size() == 1) {
						vh.border01.setVisibility(View.VISIBLE);
						String productImage1 = scanAccInfo.getAccUpProducts().get(0)
								.get("productImage");
						ImageLoader.getInstance().displayImage(productImage1,
								vh.product01);
					} else if (scanAccInfo.getAccUpProducts().size() == 2) {
						vh.border01.setVisibility(View.VISIBLE);
						vh.border02.setVisibility(View.VISIBLE);
						String productImage1 = scanAccInfo.getAccUpProducts().get(0)
								.get("productImage");
						String productImage2 = scanAccInfo.getAccUpProducts().get(1)
								.get("productImage");
						ImageLoader.getInstance().displayImage(productImage1,
								vh.product01);
						ImageLoader.getInstance().displayImage(productImage2,
								vh.product02);
					} else if (scanAccInfo.getAccUpProducts().size() >= 3) {
						vh.border01.setVisibility(View.VISIBLE);
						vh.border02.setVisibility(View.VISIBLE);
						vh.border03.setVisibility(View.VISIBLE);
						String productImage1 = scanAccInfo.getAccUpProducts().get(0)
								.get("productImage");
						String productImage2 = scanAccInfo.getAccUpProducts().get(1)
								.get("productImage");
						String productImage3 = scanAccInfo.getAccUpProducts().get(2)
								.get("productImage");
						ImageLoader.getInstance().displayImage(productImage1,
								vh.product01);
						ImageLoader.getInstance().displayImage(productImage2,
								vh.product02);
						ImageLoader.getInstance().displayImage(productImage3,
								vh.product03);
					}
					vh.product01.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							final String accId = scanAccInfo.getAccId();
							// Product clicks report key "4", then run SaoTask on that product's
							// barcode with source "1", which opens the result screen that fits the
							// reply; a logged-out user is sent with the capture screen's stored
							// user id.
							final String upId = clickMap.get("4");
							new Thread(new Runnable() {
								public void run() {
									Map<String, String> map = new HashMap<String, String>();
									map.put("upId", upId);
									map.put("accId", accId);
									map.put("userId", MainActivity.userid);
									List<File> files = new ArrayList<File>();
									try {
										JiaMiCommantUtil
												.uploadSubmit(
														RequestPath.url + new JiaMiUtils(CaptureResultHaveACCActivity.this)
																.initPathDatas("clickAdChargingPath"),
																map, files);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
							String barCode = scanlist.get(position)
									.getAccUpProducts().get(0).get("barCode");
							SaoTask mt = new SaoTask();
							if ("".equals(MainActivity.userid)) {
								mt.execute(barCode,
										MipcaActivityCapture.province,
										MipcaActivityCapture.city,
										MipcaActivityCapture.userId, "1");
							} else {
								mt.execute(barCode,
										MipcaActivityCapture.province,
										MipcaActivityCapture.city,
										MainActivity.userid, "1");
							}
						}
					});
					// The same flow for the second thumbnail, reading index 1 of the product list.
					vh.product02.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							final String accId = scanAccInfo.getAccId();
							final String upId = clickMap.get("4");
							new Thread(new Runnable() {
								public void run() {
									Map<String, String> map = new HashMap<String, String>();
									map.put("upId", upId);
									map.put("accId", accId);
									map.put("userId", MainActivity.userid);
									List<File> files = new ArrayList<File>();
									try {
										JiaMiCommantUtil
												.uploadSubmit(
														RequestPath.url + new JiaMiUtils(CaptureResultHaveACCActivity.this)
																.initPathDatas("clickAdChargingPath"),
																map, files);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
							String barCode = scanlist.get(position)
									.getAccUpProducts().get(1).get("barCode");
							SaoTask mt = new SaoTask();
							if ("".equals(MainActivity.userid)) {
								mt.execute(barCode,
										MipcaActivityCapture.province,
										MipcaActivityCapture.city,
										MipcaActivityCapture.userId, "1");
							} else {
								mt.execute(barCode,
										MipcaActivityCapture.province,
										MipcaActivityCapture.city,
										MainActivity.userid, "1");
							}
						}
					});
					// The same flow for the third thumbnail, reading index 2 of the product list.
					vh.product03.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							final String accId = scanAccInfo.getAccId();
							final String upId = clickMap.get("4");
							new Thread(new Runnable() {
								public void run() {
									Map<String, String> map = new HashMap<String, String>();
									map.put("upId", upId);
									map.put("accId", accId);
									map.put("userId", MainActivity.userid);
									List<File> files = new ArrayList<File>();
									try {
										JiaMiCommantUtil
												.uploadSubmit(
														RequestPath.url + new JiaMiUtils(CaptureResultHaveACCActivity.this)
																.initPathDatas("clickAdChargingPath"),
																map, files);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
							String barCode = scanlist.get(position)
									.getAccUpProducts().get(2).get("barCode");
							SaoTask mt = new SaoTask();
							if ("".equals(MainActivity.userid)) {
								mt.execute(barCode,
										MipcaActivityCapture.province,
										MipcaActivityCapture.city,
										MipcaActivityCapture.userId, "1");
							} else {
								mt.execute(barCode,
										MipcaActivityCapture.province,
										MipcaActivityCapture.city,
										MainActivity.userid, "1");
							}
						}
					});
				}else{
				          // An empty product list hides the related-products title and strip.
				          vh.xiangguanTV.setVisibility(View.GONE);
				          vh.productsLayout.setVisibility(View.GONE);
				}
			}else{
				// A null product list is handled the same way as an empty one.
				vh.xiangguanTV.setVisibility(View.GONE);
				vh.productsLayout.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

}
