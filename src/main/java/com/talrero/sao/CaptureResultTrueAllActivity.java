/*
 * Shows the result screen for a scanned product rated genuine, built from what the launching
 * intent carries. initView copies the intent extras into fields: the score, the phone numbers, the
 * vote tallies, the identification methods and the first batch of comments. getheadView turns
 * those fields into the list header, so it must run after initView, and onCreate keeps that order.
 * The click handlers, which take the clicked View, send a vote (MyTask), toggle a favorite
 * (SaveTask, mirrored in preferences), dial a number or share. LoadTask fetches further comment
 * pages into seData, which onPostExecute appends to data, the list behind adapter2.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.MainActivity;
import com.talrero.activity.WebViewActivity;
import com.talrero.adapter.LoadAdapter;
import com.talrero.model.CommentInfo;
import com.talrero.model.UserImgs;
import com.talrero.user.LoginActivity;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 真酒接口返回的数据
 */
public class CaptureResultTrueAllActivity extends Activity {

	/**
	 * These three views show the cheap, exact and expensive vote tallies from the intent. choose
	 * raises one of them locally after a vote.
	 */
	private TextView cheapCount, exactCount, expensiveCount;
	private TextView saveTV, productNameTV, tel1, tel2, tel3, methodTV,
			commentCount;
	private ImageView image, saveImage;
	private SimpleAdapter adapter;
	/**
	 * Filled from intent extras in initView. productId doubles as the preference key for the saved
	 * state.
	 */
	String productImage = null, productId = null, supperAgentId = null,
			barCode = null, recommendProducts = null;
	/**
	 * When this is above zero, onCreate forwards every extra to SaoJiFenActivity.
	 */
	int scanUsersLength;
	/**
	 * alias, userScore, commentImage and the other comment fields are reused as scratch values for
	 * each parsed comment, by both initView and LoadTask. They hold only the last comment's
	 * values.
	 */
	private String officePhone = null, antiFakePhone = null,
			reportPhone = null, userid = null, userScore = null,
			commentImage = null, content = null, userName = null,
			scoreTime = null, commentCountRes = null, alias = null,
			isSao = null, presentPoints = null;

	/**
	 * Mirrors the boolean stored under productId. save reads it again before each toggle, so the
	 * stored value, not this field, decides the action.
	 */
	boolean isSave;
	/**
	 * All intent extras. initView reads the numbered "arrayKey"/"comment" entries from it, and
	 * onCreate may forward it whole.
	 */
	Bundle bd;
	SharedPreferences settings;
	private Map<String, Object> map;
	/**
	 * Holds one map per identification method, under the key "method". This is the data behind the
	 * SimpleAdapter built in getheadView.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	JSONArray commentFiles;
	private ImageView pingImage01, pingImage02, pingImage03, pingImage04,
			pingImage05;
	private ListView list;
	/**
	 * Next comment page that LoadTask will request.
	 */
	private int page = 2;
	private final int PAGE_SIZE = 10;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * data backs adapter2 for the whole screen. seData collects one LoadTask page and is cleared
	 * before each load.
	 */
	private List<CommentInfo> data = new ArrayList<CommentInfo>();
	private List<CommentInfo> seData = new ArrayList<CommentInfo>();
	LoadAdapter adapter2;

	String productName = null, score = null, falseRecognitionMethod = null,
			distinguishMethods = null, falseUsefulCount = null,
			falseUnKnowCount = null, falseUnUsefulCount = null;
	/**
	 * Allows one vote per instance of this screen. It is not persisted, so reopening the screen
	 * allows another vote.
	 */
	boolean ischeck = false;
	/**
	 * Stays 0.0 when the score extra is empty. In that case getheadView sets no star image.
	 */
	double scoreInt;

	/**
	 * Inflates the header and fills it from fields that initView has already set. Phones that come
	 * out empty show the placeholder "暂无", which CallTel checks before dialing.
	 */
	private View getheadView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_result_all_true_head, null);

		cheapCount = (TextView) view.findViewById(R.id.cheapCount);
		exactCount = (TextView) view.findViewById(R.id.exactCount);
		expensiveCount = (TextView) view.findViewById(R.id.expensiveCount);

		productNameTV = (TextView) view.findViewById(R.id.productName);
		tel1 = (TextView) view.findViewById(R.id.tel01);
		tel2 = (TextView) view.findViewById(R.id.tel02);
		tel3 = (TextView) view.findViewById(R.id.tel03);
		methodTV = (TextView) view.findViewById(R.id.methodTV);
		image = (ImageView) view.findViewById(R.id.productImage);

		pingImage01 = (ImageView) view.findViewById(R.id.ping_01);
		pingImage02 = (ImageView) view.findViewById(R.id.ping_02);
		pingImage03 = (ImageView) view.findViewById(R.id.ping_03);
		pingImage04 = (ImageView) view.findViewById(R.id.ping_04);
		pingImage05 = (ImageView) view.findViewById(R.id.ping_05);

		list = (ListView) view.findViewById(R.id.listView1);
		commentCount = (TextView) view.findViewById(R.id.commentCount);

		commentCount.setText(commentCountRes);
		cheapCount.setText(falseUsefulCount + "人");
		exactCount.setText(falseUnKnowCount + "人");
		expensiveCount.setText(falseUnUsefulCount + "人");
		productNameTV.setText(NullFomat.nullSafeString2(productName));

		// The same placeholder rule applies to all three numbers, each checked on its own.
		if ("".equals(NullFomat.nullSafeString2(officePhone))) {
			tel1.setText("暂无");
		} else {
			tel1.setText(NullFomat.nullSafeString2(officePhone));
		}

		if ("".equals(NullFomat.nullSafeString2(antiFakePhone))) {
			tel2.setText("暂无");
		} else {
			tel2.setText(NullFomat.nullSafeString2(antiFakePhone));
		}

		if ("".equals(NullFomat.nullSafeString2(reportPhone))) {
			tel3.setText("暂无");
		} else {
			tel3.setText(NullFomat.nullSafeString2(reportPhone));
		}

		methodTV.setText(NullFomat.nullSafeString2(falseRecognitionMethod));
		// Universal Image Loader fetches productImage and sets it on the view once it has loaded.
		ImageLoader.getInstance().displayImage(productImage, image);

		// Each full point lights one red star, and a remaining half point shows ping_middle on the
		// next slot. Slots not listed keep their layout image. Example: 3.7 falls in (3.5, 4.0],
		// giving four red stars. 4.2 gives four red stars plus a middle one. 0.5 or less sets
		// none.
		if (scoreInt > 4.5) {
			pingImage01.setImageResource(R.drawable.ping_red);
			pingImage02.setImageResource(R.drawable.ping_red);
			pingImage03.setImageResource(R.drawable.ping_red);
			pingImage04.setImageResource(R.drawable.ping_red);
			pingImage05.setImageResource(R.drawable.ping_red);
		} else if (scoreInt > 4.0 && scoreInt <= 4.5) {
			pingImage01.setImageResource(R.drawable.ping_red);
			pingImage02.setImageResource(R.drawable.ping_red);
			pingImage03.setImageResource(R.drawable.ping_red);
			pingImage04.setImageResource(R.drawable.ping_red);
			pingImage05.setImageResource(R.drawable.ping_middle);
		} else if (scoreInt > 3.5 && scoreInt <= 4.0) {
			pingImage01.setImageResource(R.drawable.ping_red);
			pingImage02.setImageResource(R.drawable.ping_red);
			pingImage03.setImageResource(R.drawable.ping_red);
			pingImage04.setImageResource(R.drawable.ping_red);
		} else if (scoreInt > 3.0 && scoreInt <= 3.5) {
			pingImage01.setImageResource(R.drawable.ping_red);
			pingImage02.setImageResource(R.drawable.ping_red);
			pingImage03.setImageResource(R.drawable.ping_red);
			pingImage04.setImageResource(R.drawable.ping_middle);
		} else if (scoreInt > 2.5 && scoreInt <= 3.0) {
			pingImage01.setImageResource(R.drawable.ping_red);
			pingImage02.setImageResource(R.drawable.ping_red);
			pingImage03.setImageResource(R.drawable.ping_red);
		} else if (scoreInt > 2.0 && scoreInt <= 2.5) {
			pingImage01.setImageResource(R.drawable.ping_red);
			pingImage02.setImageResource(R.drawable.ping_red);
			pingImage03.setImageResource(R.drawable.ping_middle);
		} else if (scoreInt > 1.5 && scoreInt <= 2.0) {
			pingImage01.setImageResource(R.drawable.ping_red);
			pingImage02.setImageResource(R.drawable.ping_red);
		} else if (scoreInt > 1.0 && scoreInt <= 1.5) {
			pingImage01.setImageResource(R.drawable.ping_red);
			pingImage02.setImageResource(R.drawable.ping_middle);
		} else if (scoreInt > 0.5 && scoreInt <= 1.0) {
			pingImage01.setImageResource(R.drawable.ping_red);
		}

		// Binds each mList map's "method" value to R.id.method in the header's inner list. mList
		// is already full because initView ran first.
		adapter = new SimpleAdapter(this, mList,
				R.layout.activity_result_all_true_item,
				new String[] { "method" }, new int[] { R.id.method });

		list.setAdapter(adapter);
		return view;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_result_all_true);
		// initView must run first, because it sets productId, which the preference lookup below
		// uses as its key.
		initView();
		// The "chooseButton" preferences store one boolean per productId, recording whether the
		// product is saved.
		settings = getSharedPreferences("chooseButton", Context.MODE_PRIVATE);
		isSave = settings.getBoolean(productId, false);
		if (isSave) {
			saveImage.setImageResource(R.drawable.sao_result01_save_clicke);
			saveTV.setTextColor(Color.parseColor("#e35122"));
		} else {
			saveImage.setImageResource(R.drawable.sao_result01_save_unclicke);
			saveTV.setTextColor(Color.parseColor("#acacac"));
		}
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// Only pulling from the bottom triggers a load, which is why onPullDownToRefresh does
		// nothing.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setPullLabel("上拉加载更多");// 刚下拉时，显示的提示
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setRefreshingLabel("正在加载");// 刷新时
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setReleaseLabel("释放开始加载");// 下来达到一定距离时，显示的提示
						// Clearing seData first means a successful LoadTask returns only this
						// page's comments.
						seData.clear();
						LoadTask loadTask = new LoadTask();
						// Pull-up loading starts at page 2, because the comments that arrive as
						// intent extras are already in data. The counter advances as soon as the
						// task starts, so an empty page is not requested again; a failed one
						// steps it back.
						loadTask.execute(productId, page, PAGE_SIZE);
						page++;
					}
				});

		// data already holds the intent's comments, or the single "noMessage" placeholder, before
		// the adapter is attached.
		adapter2 = new LoadAdapter(data, this);
		ListView commentList = mPullRefreshListView.getRefreshableView();
		// The header is added before setAdapter, as older ListView versions require.
		commentList.addHeaderView(getheadView());
		commentList.setAdapter(adapter2);

		// With scan users, all extras plus presentPoints and the count are forwarded. Otherwise
		// only presentPoints is sent, and only when it is non-empty and not "0". Example:
		// scanUsersLength 0 and presentPoints "5" start SaoJiFenActivity with just
		// "presentPoints".
		if (scanUsersLength > 0) {
			Intent intent = new Intent(this, SaoJiFenActivity.class);
			intent.putExtras(bd);
			intent.putExtra("presentPoints", presentPoints);
			intent.putExtra("scanUsersLength", scanUsersLength);
			startActivity(intent);
		} else {
			if (!"0".equals(presentPoints)
					&& !"".equals(NullFomat.nullSafeString2(presentPoints))) {
				Intent intent = new Intent(this, SaoJiFenActivity.class);
				intent.putExtra("presentPoints", presentPoints);
				startActivity(intent);
			}
		}

	}

	/**
	 * 初始化组件
	 */
	public void initView() {
		// Copies the scalar extras into fields. score is parsed as a double only when non-empty,
		// so when present it must be numeric or Double.parseDouble throws.
		saveImage = (ImageView) findViewById(R.id.saveImage);
		saveTV = (TextView) findViewById(R.id.saveTV);
		Intent intent = getIntent();
		presentPoints = intent.getStringExtra("presentPoints");
		productName = intent.getStringExtra("productName");
		score = intent.getStringExtra("score");

		if (!"".equals(NullFomat.nullSafeString2(score))) {
			scoreInt = Double.parseDouble(score);
		}

		commentCountRes = intent.getStringExtra("commentCount");
		productId = intent.getStringExtra("productId");
		supperAgentId = intent.getStringExtra("supperAgentId");
		officePhone = intent.getStringExtra("officePhone");
		antiFakePhone = intent.getStringExtra("antiFakePhone");
		reportPhone = intent.getStringExtra("reportPhone");
		productImage = intent.getStringExtra("productImage");
		falseRecognitionMethod = intent.getStringExtra("falseRecognitionMethod");
		falseUsefulCount = intent.getStringExtra("falseUsefulCount");
		falseUnKnowCount = intent.getStringExtra("falseUnKnowCount");
		falseUnUsefulCount = intent.getStringExtra("falseUnUsefulCount");
		barCode = intent.getStringExtra("barCode");

		// count and arrayLength give how many "arrayKey0".."arrayKey{count-1}" and "comment0"..
		// extras exist. Each of those keys must be present, because bd.get(...).toString()
		// dereferences the value.
		int count = intent.getIntExtra("count", 0);
		int comments = intent.getIntExtra("arrayLength", 0);
		scanUsersLength = intent.getIntExtra("scanUsersLength", 0);
		bd = intent.getExtras();

		// Each entry is a JSON object whose "method" becomes one row in mList. An entry that fails
		// to parse is logged and skipped.
		for (int i = 0; i < count; i++) {
			String resStr = bd.get("arrayKey" + i).toString();
			// Json解析,解析鉴别方法
			JSONTokener parser = new JSONTokener(resStr);
			try {
				JSONObject object = (JSONObject) parser.nextValue();
				distinguishMethods = object.getString("method");
				map = new HashMap<String, Object>();
				map.put("method", distinguishMethods);
				mList.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Each "commentN" extra is parsed into a CommentInfo using the same rules LoadTask applies
		// to server pages. A JSONException drops only that comment.
		if (comments > 0) {
			for (int i = 0; i < comments; i++) {
				String commentStr = bd.get("comment" + i).toString();
				// Json解析,解析评论信息
				JSONTokener parser = new JSONTokener(commentStr);
				try {
					JSONObject commentObject = (JSONObject) parser.nextValue();
					content = commentObject.getString("content");
					userid = commentObject.getString("userId");
					userName = commentObject.getString("userName");
					alias = commentObject.getString("alias");
					scoreTime = commentObject.getString("scoreTime");
					userScore = commentObject.getString("score");
					commentImage = commentObject.getString("image");

					CommentInfo commentInfo = new CommentInfo();
					commentInfo.setContent(content);

					// A non-empty alias is shown in place of the user name.
					if (!"".equals(NullFomat.nullSafeString2(alias))) {
						commentInfo.setUserName(alias);
					} else {
						commentInfo.setUserName(userName);
					}

					// The score string "1" to "5" lights that many red stars and fills the rest
					// with gray. Any other value sets all five to 0, meaning no drawable.
					if ("5".equals(userScore)) {
						commentInfo.setShow01(R.drawable.ping_red);
						commentInfo.setShow02(R.drawable.ping_red);
						commentInfo.setShow03(R.drawable.ping_red);
						commentInfo.setShow04(R.drawable.ping_red);
						commentInfo.setShow05(R.drawable.ping_red);
					} else if ("4".equals(userScore)) {
						commentInfo.setShow01(R.drawable.ping_red);
						commentInfo.setShow02(R.drawable.ping_red);
						commentInfo.setShow03(R.drawable.ping_red);
						commentInfo.setShow04(R.drawable.ping_red);
						commentInfo.setShow05(R.drawable.ping_gray);
					} else if ("3".equals(userScore)) {
						commentInfo.setShow01(R.drawable.ping_red);
						commentInfo.setShow02(R.drawable.ping_red);
						commentInfo.setShow03(R.drawable.ping_red);
						commentInfo.setShow04(R.drawable.ping_gray);
						commentInfo.setShow05(R.drawable.ping_gray);
					} else if ("2".equals(userScore)) {
						commentInfo.setShow01(R.drawable.ping_red);
						commentInfo.setShow02(R.drawable.ping_red);
						commentInfo.setShow03(R.drawable.ping_gray);
						commentInfo.setShow04(R.drawable.ping_gray);
						commentInfo.setShow05(R.drawable.ping_gray);
					} else if ("1".equals(userScore)) {
						commentInfo.setShow01(R.drawable.ping_red);
						commentInfo.setShow02(R.drawable.ping_gray);
						commentInfo.setShow03(R.drawable.ping_gray);
						commentInfo.setShow04(R.drawable.ping_gray);
						commentInfo.setShow05(R.drawable.ping_gray);
					} else {
						commentInfo.setShow01(0);
						commentInfo.setShow02(0);
						commentInfo.setShow03(0);
						commentInfo.setShow04(0);
						commentInfo.setShow05(0);
					}

					// Turns elapsed milliseconds into a relative label, with each unit rounded
					// down by integer division. Example: 216,000,000 ms, which is 2.5 days, is
					// above 86,400,000, giving 216000000/86400000 = 2, so "2天前". Anything over
					// 604,800,000 ms reads "7天前". scoreTime must be a millisecond number.
					long time = new Date().getTime();
					long comTime = Long.parseLong(scoreTime);
					long resTime = time - comTime;
					if (resTime > 7 * 24 * 60 * 60 * 1000) {
						commentInfo.setScoreTime("7天前");
					} else if (resTime > 24 * 60 * 60 * 1000
							&& resTime < 7 * 24 * 60 * 60 * 1000) {
						commentInfo.setScoreTime((resTime / (24 * 60 * 60 * 1000))
								+ "天前");
					} else if (resTime > 60 * 60 * 1000
							&& resTime < 24 * 60 * 60 * 1000) {
						commentInfo.setScoreTime((resTime / (60 * 60 * 1000))
								+ "小时前");
					} else if (resTime > 60 * 1000 && resTime < 60 * 60 * 1000) {
						commentInfo.setScoreTime((resTime / ( 60 *  1000))
								+ "分钟前");
					} else if (resTime < 60 * 1000) {
						commentInfo.setScoreTime("刚刚");
					}

					// commentFiles must exist, or getJSONArray throws and the comment is dropped.
					// Each element becomes a UserImgs URL in the comment's image list.
					commentFiles = commentObject.getJSONArray("commentFiles");
					if (commentFiles.length() > 0) {
						for (int j = 0; j < commentFiles.length(); j++) {
							UserImgs userimage = new UserImgs();
							String image = commentFiles.get(j).toString();
							userimage.setUrls(image);
							commentInfo.getImages().add(userimage);
						}
					}

					commentInfo.setHeadImage(commentImage);
					data.add(commentInfo);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} else {
			// With no comments, a single entry whose user name is "noMessage" is added to data.
			CommentInfo commentInfo = new CommentInfo();
			commentInfo.setUserName("noMessage");
			data.add(commentInfo);
		}
	}

	public void addMethod(View v) {
		// Passes the product image URL under the key "productImageRes", together with productId
		// and barCode.
		Intent intent = new Intent(this, ProductMessageActivity.class);
		intent.putExtra("productId", productId);
		intent.putExtra("barCode", barCode);
		intent.putExtra("productImageRes", productImage);
		startActivity(intent);
	}

	public void back(View v) {
		finish();
	}

	public void OpenProductMes(View v) {

	}

	/**
	 * 用户保存
	 * 
	 * @param v
	 */
	public void save(View v) {
		// An empty MainActivity.userid opens LoginActivity instead of saving.
		if ("".equals(MainActivity.userid)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			// The preference and icon flip at once, without waiting for the server. SaveTask only
			// shows a toast on success. Example: stored true sends type "2" and stores false,
			// while stored false sends type "1" and stores true. commit() writes synchronously.
			SharedPreferences.Editor editor = settings.edit();
			isSave = settings.getBoolean(productId, false);
			if (isSave) {
				saveImage.setImageResource(R.drawable.sao_result01_save_unclicke);
				saveTV.setTextColor(Color.parseColor("#acacac"));

				SaveTask saveTask = new SaveTask();
				saveTask.execute(new String[] {
						// 是否保存
						productId, "2", "1", MainActivity.userid });

				editor.putBoolean(productId, false);
				editor.commit();
			} else {
				saveImage.setImageResource(R.drawable.sao_result01_save_clicke);
				saveTV.setTextColor(Color.parseColor("#e35122"));

				SaveTask saveTask = new SaveTask();
				saveTask.execute(new String[] { productId, "1", "1",
						MainActivity.userid });

				editor.putBoolean(productId, true);
				editor.commit();
			}
		}

	}

	/**
	 * 用户选择操作
	 * 
	 * @param v
	 */
	public void choose(View v) {
		// Each image sends one vote type, "1", "2" or "3", for productId. It then shows the
		// intent's tally plus one without refetching it. A tally equal to the string "null" leaves
		// the label as it was, and any other value must parse as an int. Once ischeck is set,
		// every later tap on any of the three only shows a toast.
		int id = v.getId();
		switch (id) {
		case R.id.cheapImage:
			if (!ischeck) {
				MyTask myTask = new MyTask();
				myTask.execute(new String[] {
						// 1：便宜 2：真的 3:贵
						"1", productId });
				if (!"null".equals(falseUsefulCount)) {
					int currentCheap = Integer.parseInt(falseUsefulCount) + 1;
					cheapCount.setText(currentCheap + "人");
				}

				ischeck = true;
			} else {
				Toast.makeText(this, "您已经分享过了", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.exactImage:
			if (!ischeck) {
				MyTask myTask = new MyTask();
				myTask.execute(new String[] {
						// 1：便宜 2：真的 3:贵
						"2", productId });
				if (!"null".equals(falseUnKnowCount)) {
					int currentCheap = Integer.parseInt(falseUnKnowCount) + 1;
					exactCount.setText(currentCheap + "人");
				}
				ischeck = true;
			} else {
				Toast.makeText(this, "您已经分享过了", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.expensiveImage:
			if (!ischeck) {
				MyTask myTask = new MyTask();
				myTask.execute(new String[] {
						// 1：便宜 2：真的 3:贵
						"3", productId });
				if (!"null".equals(falseUnUsefulCount)) {
					int currentCheap = Integer.parseInt(falseUnUsefulCount) + 1;
					expensiveCount.setText(currentCheap + "人");
				}
				ischeck = true;
			} else {
				Toast.makeText(this, "您已经分享过了", Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 到评论页面
	 * 
	 * @param v
	 */
	public void ToComment(View v) {
		if ("".equals(MainActivity.userid)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, SubmitCommentActivity.class);
			intent.putExtra("productId", productId);
			startActivity(intent);
		}

	}

	/**
	 * 拨打电话
	 * 
	 * @param v
	 */
	public void CallTel(View v) {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		// "暂无".endsWith(text) is also true for "无" and for empty text, so those are skipped too.
		int id = v.getId();
		switch (id) {
		case R.id.telImage01:

			if (!"暂无".endsWith(tel1.getText().toString())) {
				Intent intent = new Intent(
						Intent.ACTION_DIAL,
						Uri.parse("tel:" + tel1.getText().toString()));
				startActivity(intent);
			}
			break;
		case R.id.telImage02:
			if (!"暂无".endsWith(tel2.getText().toString())) {
				Intent intent = new Intent(
						Intent.ACTION_DIAL,
						Uri.parse("tel:" + tel2.getText().toString()));
				startActivity(intent);
			}

			break;
		case R.id.telImage03:
			if (!"暂无".endsWith(tel3.getText().toString())) {
				Intent intent = new Intent(
						Intent.ACTION_DIAL,
						Uri.parse("tel:" + tel3.getText().toString()));
				startActivity(intent);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 举报
	 * 
	 * @param v
	 */
	public void report(View v) {
		// Opens WebViewActivity with a fixed title and page address.
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("title", "一键举报");
		intent.putExtra("url", "http://www.315.gov.cn/");
		startActivity(intent);
	}

	public void Share(View v) {

		// Besides five platforms, the share board shows two custom buttons with keywords "1" and
		// "2". shareBoardlistener handles every click.
		new ShareAction(this)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
				.addButton("main_jzjCircle", "1", "umeng_share_jcc", "")
				.addButton("share_copy", "2", "share_copy_icon", "")
				.setShareboardclickCallback(shareBoardlistener).open();
	}

	/**
	 * Custom buttons arrive with a null share_media and are told apart by mKeyword. "1" opens
	 * SaoShareMessageActivity with the product image, id, typeId "2", the barcode share link and a
	 * description. "2" copies the share link to the clipboard.
	 */
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

			if (share_media == null) {
				if (snsPlatform.mKeyword.equals("1")) {
					Intent intent = new Intent(
							CaptureResultTrueAllActivity.this,
							SaoShareMessageActivity.class);
					intent.putExtra("image", productImage);
					intent.putExtra("sharedId", productId);// 分享对象Id
					intent.putExtra("typeId", "2");
					intent.putExtra(
							"shareUrl",
							"http://m.scanapp.example/share/getProductBelieveByBarCode?barCode="
									+ barCode);
					intent.putExtra("shareDes", productName
							+ "我用扫码宝扫出来的价格是这样滴，您买贵了吗？");
					startActivity(intent);
				} else if ("2".equals(snsPlatform.mKeyword)) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText("http://m.scanapp.example/share/getProductBelieveByBarCode?barCode="
							+ barCode);

				}

			} else {
				// For real platforms, the shared image is the product URL when it is non-empty and
				// the app logo otherwise.
				UMImage image;
				if (!"".equals(NullFomat.nullSafeString2(productImage))) {
					image = new UMImage(CaptureResultTrueAllActivity.this,
							productImage);// 网络图片
				} else {
					image = new UMImage(CaptureResultTrueAllActivity.this,
							R.drawable.logo);
				}

				// Moments sharing uses the product sentence as the title. The other platforms get
				// a fixed title and carry that sentence as text.
				if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
					new ShareAction(CaptureResultTrueAllActivity.this)
							.setPlatform(share_media)
							.setCallback(umShareListener)
							.withTitle(
									productName + "我用扫码宝扫出来的真伪详情是这样滴"
											+ "，您买对了吗？")
							.withText(
									productName + "我用扫码宝扫出来的真伪详情是这样滴"
											+ "，您买对了吗？")
							.withTargetUrl(
									"http://m.scanapp.example/share/getProductBelieveByBarCode?barCode="
											+ barCode).withMedia(image).share();

				} else {
					new ShareAction(CaptureResultTrueAllActivity.this)
							.setPlatform(share_media)
							.setCallback(umShareListener)
							.withTitle("扫码宝之扫一扫查真伪")
							.withText(productName + "我用扫码宝扫出来的真伪详情是这样滴"
									+ "，您买对了吗？")
							.withTargetUrl(
									"http://m.scanapp.example/share/getProductBelieveByBarCode?barCode="
											+ barCode).withMedia(image).share();
				}
			}
		}
	};

	/**
	 * Reports each platform's share outcome with a toast naming the platform.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {

			Toast.makeText(CaptureResultTrueAllActivity.this,
					platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {

			Toast.makeText(CaptureResultTrueAllActivity.this,
					platform + " 分享失败啦", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(CaptureResultTrueAllActivity.this,
					platform + " 分享取消了", Toast.LENGTH_SHORT).show();

		}

	};

	/**
	 * The share library needs activity results passed on to finish shares that return through
	 * another app and to call umShareListener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 发送分享数量
	 */
	class MyTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		JSONObject jsonRes = null;

		/**
		 * Posts "type" and "productId" as a UTF-8 form to RequestPath.userfulPath. It returns
		 * "success" only on HTTP 200 with a JSON "success" of "true"; any exception or other
		 * answer gives "faile". The connection manager is shut down in finally on every path.
		 */
		@Override
		protected String doInBackground(String... params) {
			String type = params[0];
			String productId = params[1];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.userfulPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("type", type);
			NameValuePair nameValuePairs2 = new BasicNameValuePair("productId",
					productId);
			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs2);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					JSONTokener parser = new JSONTokener(res);
					JSONObject object = (JSONObject) parser.nextValue();
					String success = object.getString("success");
					if ("true".equals(success)) {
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
				Toast.makeText(CaptureResultTrueAllActivity.this, "分享成功",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * 收藏
	 */
	class SaveTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		JSONObject jsonRes = null;

		/**
		 * Params must be productId, type, target and userid, in that order. They are sent as
		 * userId, collectId, type and target. Success needs HTTP 200 and a "data" field that
		 * parses to an int greater than 0. Non-numeric data is caught as a NumberFormatException
		 * and counts as failure.
		 */
		@Override
		protected String doInBackground(String... params) {
			String productId = params[0];
			String type = params[1];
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
				HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					JSONTokener parser = new JSONTokener(res);
					JSONObject object = (JSONObject) parser.nextValue();
					resStr = object.getString("data");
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
				Toast.makeText(CaptureResultTrueAllActivity.this, "操作成功",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 加载更多评论，参数依次为 productId、page、pageSize
	 */
	class LoadTask extends AsyncTask<Object, Integer, List<CommentInfo>> {
		/**
		 * Starts true and is cleared only after a 200 response whose data array parsed fully. This
		 * lets onPostExecute tell a failed request from a page that came back empty.
		 */
		boolean failed = true;
		JSONArray resArray = null;
		JSONObject jsonRes = null;
		String content = null;
		String userid = null;
		String scoreTime = null;
		String score = null;
		String userName = null;

		/**
		 * Params are productId, the page as an Integer and the page size as an Integer, hence the
		 * Object type. Each array item is parsed with the same alias, star and relative-time rules
		 * as initView and appended to seData. seData is returned only when the page had at least
		 * one item.
		 */
		@Override
		protected List<CommentInfo> doInBackground(Object... params) {
			String productId = params[0].toString();
			int page = (Integer) params[1];
			int pageSize = (Integer) params[2];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.loadPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("productId",
					productId);
			NameValuePair nameValuePairs2 = new BasicNameValuePair("page", page
					+ "");
			NameValuePair nameValuePairs3 = new BasicNameValuePair("pageSize",
					pageSize + "");
			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs2);
			parameters.add(nameValuePairs3);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					JSONTokener parser = new JSONTokener(res);
					JSONObject object = (JSONObject) parser.nextValue();
					resArray = object.getJSONArray("data");
					// An exception partway through leaves failed set to true, so this page's
					// partial seData is never added to data.
					for (int i = 0; i < resArray.length(); i++) {
						JSONObject commentObject = (JSONObject) resArray.get(i);
						content = commentObject.getString("content");
						userid = commentObject.getString("userId");
						userName = commentObject.getString("userName");
						alias = commentObject.getString("alias");
						scoreTime = commentObject.getString("scoreTime");
						userScore = commentObject.getString("score");
						commentImage = commentObject.getString("image");

						CommentInfo commentInfo = new CommentInfo();
						commentInfo.setContent(content);

						if (!"".equals(NullFomat.nullSafeString2(alias))) {
							commentInfo.setUserName(alias);
						} else {
							commentInfo.setUserName(userName);
						}

						if ("5".equals(userScore)) {
							commentInfo.setShow01(R.drawable.ping_red);
							commentInfo.setShow02(R.drawable.ping_red);
							commentInfo.setShow03(R.drawable.ping_red);
							commentInfo.setShow04(R.drawable.ping_red);
							commentInfo.setShow05(R.drawable.ping_red);
						} else if ("4".equals(userScore)) {
							commentInfo.setShow01(R.drawable.ping_red);
							commentInfo.setShow02(R.drawable.ping_red);
							commentInfo.setShow03(R.drawable.ping_red);
							commentInfo.setShow04(R.drawable.ping_red);
							commentInfo.setShow05(R.drawable.ping_gray);
						} else if ("3".equals(userScore)) {
							commentInfo.setShow01(R.drawable.ping_red);
							commentInfo.setShow02(R.drawable.ping_red);
							commentInfo.setShow03(R.drawable.ping_red);
							commentInfo.setShow04(R.drawable.ping_gray);
							commentInfo.setShow05(R.drawable.ping_gray);
						} else if ("2".equals(userScore)) {
							commentInfo.setShow01(R.drawable.ping_red);
							commentInfo.setShow02(R.drawable.ping_red);
							commentInfo.setShow03(R.drawable.ping_gray);
							commentInfo.setShow04(R.drawable.ping_gray);
							commentInfo.setShow05(R.drawable.ping_gray);
						} else if ("1".equals(userScore)) {
							commentInfo.setShow01(R.drawable.ping_red);
							commentInfo.setShow02(R.drawable.ping_gray);
							commentInfo.setShow03(R.drawable.ping_gray);
							commentInfo.setShow04(R.drawable.ping_gray);
							commentInfo.setShow05(R.drawable.ping_gray);
						} else {
							commentInfo.setShow01(0);
							commentInfo.setShow02(0);
							commentInfo.setShow03(0);
							commentInfo.setShow04(0);
							commentInfo.setShow05(0);
						}

						long time = new Date().getTime();
						long comTime = Long.parseLong(scoreTime);
						long resTime = time - comTime;

						// Same labels as initView. Example: 10,800,000 ms is between one hour and
						// one day, so 10800000/3600000 gives "3小时前".
						if (resTime > 7 * 24 * 60 * 60 * 1000) {
							commentInfo.setScoreTime("7天前");
						} else if (resTime > 24 * 60 * 60 * 1000
								&& resTime < 7 * 24 * 60 * 60 * 1000) {
							commentInfo
									.setScoreTime((resTime / (24 * 60 * 60 * 1000))
											+ "天前");
						} else if (resTime > 60 * 60 * 1000
								&& resTime < 24 * 60 * 60 * 1000) {
							commentInfo.setScoreTime((resTime / (60 * 60 * 1000))
									+ "小时前");
						} else if (resTime > 60 * 1000
								&& resTime < 60 * 60 * 1000) {
							commentInfo.setScoreTime((resTime / ( 60 *  1000))
									+ "分钟前");
						} else if (resTime < 60 * 1000) {
							commentInfo.setScoreTime("刚刚");
						}

						// A missing commentFiles array throws here and ends the whole page as a
						// failure.
						commentFiles = commentObject
								.getJSONArray("commentFiles");
						if (commentFiles.length() > 0) {
							for (int j = 0; j < commentFiles.length(); j++) {
								UserImgs userimage = new UserImgs();
								String image = commentFiles.get(j).toString();
								userimage.setUrls(image);
								commentInfo.getImages().add(userimage);
							}
						}

						commentInfo.setHeadImage(commentImage);
						seData.add(commentInfo);

					}
					failed = false;
					if (resArray.length() > 0) {
						return seData;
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

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(List<CommentInfo> result) {
			// On success the page joins data and the list redraws. Both branches call
			// onRefreshComplete so the loading footer closes. Otherwise a toast says whether the
			// load failed or there were no more comments.
			if (result != null) {
				data.addAll(seData);
				adapter2.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			} else {
				if (failed) {
					page--;
				}
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(CaptureResultTrueAllActivity.this, failed ? "加载失败" : "没有更多内容了",
						Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

}
