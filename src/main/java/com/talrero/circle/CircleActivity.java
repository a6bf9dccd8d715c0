/*
 * Shows a paged feed of posts fetched from a server, with a header for the current user, likes,
 * comments, and entry points for posting text or photos. onCreate attaches a header view and a
 * WeChatAdapter to the list mList and shows a loading dialog. It then runs ShowTask for page 1;
 * that task parses the JSON off the UI thread into UserInfo objects and replaces mList's contents
 * when it finishes. Pull-up runs ShowCircleTask for the page held in page, which fills mLists and
 * appends it to mList. Likes are changed locally in click and then sent with ZanTask or QuZanTask,
 * and comments come back through onActivityResult and are appended to the matching item in place.
 */
package com.talrero.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.JzjActivity;
import com.talrero.activity.MainActivity;
import com.talrero.circle.pic.Bimp;
import com.talrero.circle.pic.PublishedActivity;
import com.talrero.circle.pic.TestPicActivity;
import com.talrero.custom.CircleLoadingDialog;
import com.talrero.grzx.BgImageMainActivity;
import com.talrero.model.UserImgs;
import com.talrero.model.UserInfo;
import com.talrero.utils.ImageChick;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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

public class CircleActivity extends Activity implements WeChatAdapter.Callback{
	/**
	 * Request code used by photo() for the camera intent; onActivityResult tells it apart from the
	 * comment result handled under request code 1.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	public static final int REFRESH = 0;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * title_bg is the cover image in the list header, set up in getheadView; addCircle is the
	 * button that opens the posting choices.
	 */
	private ImageView title_bg,addCircle;
	/**
	 * These are shared by ShowTask and ShowCircleTask. Each request overwrites res, feedData, files,
	 * commentList, zanList and mUserInfo, so they hold only the last parsed response or item.
	 */
	public static JSONObject feedData = null;
	public static JSONArray files,commentList,zanList;
	public static String res = null;
	/**
	 * The adapter is built over the same mList instance, so every change goes into that list and
	 * is followed by notifyDataSetChanged rather than replacing the list object.
	 */
	WeChatAdapter mWeChatAdapter;
	ListView list;
	public static UserInfo mUserInfo;
	/**
	 * mList is what the adapter shows and mLists is one extra page from ShowCircleTask; onDestroy
	 * sets both to null, and the tasks test for that before touching them.
	 */
	List<UserInfo> mList = new ArrayList<UserInfo>();
	List<UserInfo> mLists = new ArrayList<UserInfo>();
	/**
	 * Scratch values written while parsing each item, so after a load they hold the last item's
	 * values; muser, mheadImage, malias, mrename and mbackImage take the userHeadResult of the
	 * latest response.
	 */
	String headImg,addTime,infoContent,userName,alias,rename,infoId,pubInfoId
	,muser,mheadImage,malias,mrename,mbackImage;
	/**
	 * Read from the "isLogin" preferences in onCreate, normalized in getheadView and passed on by
	 * openPersonal; the parsing tasks declare their own backImageId field, which hides this one,
	 * so parsing never changes it.
	 */
	public static String backImageId = null;
	/**
	 * Next page number for pull-up loading. It starts at 2 because the first load and every
	 * pull-down fetch page 1, it is set back to 2 after each successful ShowTask, and it goes up
	 * by one after each successful ShowCircleTask.
	 */
	int page = 2;
	public static boolean isZan=false;
	/**
	 * Collects one item's like names during parsing; it is cleared after each item so names do not
	 * carry over to the next post.
	 */
	String zanStr = "";
	private SharedPreferences sp = null;

	/**
	 * Holds the comment map being built; a new HashMap is made for each comment, so every map
	 * added to an item is a separate object.
	 */
	Map<String, String> map;
	/**
	 * isHaveFriend is filled only by ShowTask and decides in its onPostExecute whether
	 * CircleFirstActivity is opened after the feed loads.
	 */
	String barCode,isHaveFriend;
	public CircleLoadingDialog dialog = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mList.clear();
		mList = null;
		mLists.clear();
		mLists = null;
		System.gc();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mPhotoPath", mPhotoPath);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mPhotoPath = savedInstanceState.getString("mPhotoPath");
		}
		// requestWindowFeature has to come before setContentView, or Android rejects the window
		// feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_circle_main);
	
		addCircle = (ImageView) findViewById(R.id.addCircle);
		// A long press skips the popup and goes straight to AddTextActivity, closing this screen.
		addCircle.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				//弹出输入控件
				Intent intent=new Intent(CircleActivity.this,AddTextActivity.class);
				startActivity(intent);
				finish();
				return true;
			}
		});
		addCircle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The PopupWindows constructor inflates and shows itself, so constructing it is
				// all a tap needs.
				new PopupWindows(CircleActivity.this, addCircle);
			}
		});
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// BOTH enables pull-down and pull-up, which OnRefreshListener2 routes to
		// onPullDownToRefresh and onPullUpToRefresh respectively.
		mPullRefreshListView.setMode(Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The proxy is requested with includeStart false and includeEnd true, so these
				// labels change only the loading layout at the end (bottom) of the list.
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("下拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
				// Pull-down replaces the feed: ShowTask empties mList and refills it from page
				// 1 with 10 items, on the UI thread once the page is parsed.
				ShowTask showTask=new ShowTask();
				showTask.execute(MainActivity.userid,"1","10");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
					mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
					mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
					mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
					ShowCircleTask showCircleTask=new ShowCircleTask();
					// page is sent as its decimal string, for example 3 becomes "3"; it is not
					// changed here.
					showCircleTask.execute(MainActivity.userid,page+"","10");
					
					// page advances in ShowCircleTask once a page has loaded, so successive
					// pulls ask for pages 2, 3, 4 and so on.
					// mLists holds a single page fetched by ShowCircleTask, which onPostExecute
					// appends to mList, so it is emptied on each pull-up.
					mLists.clear();
			}
		});
		// backImageId comes back as "" when the key has never been stored.
		sp = getSharedPreferences("isLogin", Context.MODE_PRIVATE);
		backImageId = sp.getString("backImageId","");
		// Passing this activity as the Callback is what routes like taps from the rows to click(v,
		// position).
		mWeChatAdapter = new WeChatAdapter(this, mList,this);
		list = mPullRefreshListView.getRefreshableView();
		// The header is added before setAdapter, which older ListView versions require.
		list.addHeaderView(getheadView());
		list.setAdapter(mWeChatAdapter);
		// The dialog stays up until ShowTask finishes; its onPostExecute dismisses it on both
		// success and failure.
		showLoadingDialog();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// getheadView already read commentCount and type during onCreate, which runs before
		// onResume, so the new-reply banner shows the old values before they are cleared here.
		MainActivity.commentCount = 0;
		MainActivity.type = "";
		// These are static views belonging to the other activities; they have to be set before
		// this screen resumes, or these calls throw NullPointerException.
		JzjActivity.tuiDian01.setVisibility(View.GONE);
		JzjActivity.tui01.setVisibility(View.GONE);
		MainActivity.tuiDian.setVisibility(View.GONE);
		JzjActivity.tuiHeadImage.setVisibility(View.INVISIBLE);
		MainActivity.headimg = "";
		// The page-start and resume calls are paired with the page-end and pause calls in onPause
		// so the analytics library can time this screen.
		MobclickAgent.onPageStart("知己圈");
		MobclickAgent.onResume(this);
		
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("知己圈");
	    MobclickAgent.onPause(this);
	}
	/**
	 * Full-screen popup with camera, album and cancel buttons; the constructor builds the view,
	 * animates it, and shows it at the bottom of the parent.
	 */
	public class PopupWindows extends PopupWindow {
		
		public PopupWindows(Context mContext, View parent) {
			
			View view = View
					.inflate(mContext, R.layout.jzj_circle_popupwindow, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_in_2));

			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// With an empty background drawable, focusable and outside-touchable set, a touch
			// outside the content or the back key dismisses the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			
			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					//拍照发布图片
					photo();
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					//跳转相册选图页面
					Intent intent=new Intent(CircleActivity.this,TestPicActivity.class);
					startActivity(intent);
					finish();
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	/**
	 * Loads page 1 with a page size of 10, the same request a pull-down makes.
	 */
	public void initView(){
		ShowTask showTask=new ShowTask();
		showTask.execute(MainActivity.userid,"1","10");
	}
	public void showLoadingDialog() {
		dialog = new CircleLoadingDialog(this , R.style.myTransparent);
		dialog.showDialog();
	}
	
	public void dismissLoadingDialog() {
		// Returns early when the dialog was never made or is already hidden, so it can be called
		// more than once.
		if(dialog == null || !dialog.isShowing()) {
			return ;
		}
		dialog.dismiss();
	}
	/**
	 * Fetches one feed page and replaces the list. The params are user id, page and page size as
	 * strings. doInBackground returns "success" when the reply is HTTP 200 and every item parsed,
	 * and "faile" on any other status or on any caught parsing or network exception.
	 */
	class ShowTask extends AsyncTask<String ,Integer ,String>{
		// the parsed page; the list shown changes on the UI thread only
		List<UserInfo> loaded = new ArrayList<UserInfo>();
		Bundle bd = new Bundle();
		int count = 0;
		String username = null, zanalias = null, zanRename = null, zanuserId = "",backImageId=null, combackImageId=null, comuserName=null, headImg = null ;
		String typeId="",productImage="",productName="",shareDesc="",shareUrl="",parentCommentId="",commentId="",
				targetUserId="",targetUserName="",targetAlias="",targetReName="",sharedTypeId="";
		@Override
		protected String doInBackground(String... params) {
			String userid = params[0], page = params[1], pageSize = params[2];
			// A new client is made for every request and its connection manager is shut down in
			// the finally block, whichever way the method returns.
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.showCirclePathnew);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("userId",userid);
			NameValuePair nameValuePairs1 = new BasicNameValuePair("page",page);
			NameValuePair nameValuePairs2 = new BasicNameValuePair("pageSize",pageSize);
			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs1);
			parameters.add(nameValuePairs2);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// Any status other than 200 skips parsing and falls through to return "faile".
				if (response.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
					res = EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONTokener itemsParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) itemsParser.nextValue();
					feedData = jsonObject.getJSONObject("data");
					//發布者自己的信息用做顯示
					isHaveFriend = feedData.getString("isHaveFriend");
					JSONObject json = feedData.getJSONObject("userHeadResult");
					muser = json.getString("userName");
					mheadImage = json.getString("headImg");
					malias = json.getString("alias");
					mrename = json.getString("reName");
					mbackImage = json.getString("backImageId");
					JSONArray listArr = feedData.getJSONArray("infos");
					// An empty infos array still returns "success" with nothing in loaded, so
					// onPostExecute clears the feed.
					if (listArr.length()>0) {
						for (int i = 0; i < listArr.length(); i++) {
							mUserInfo = new UserInfo();
							JSONObject jsonObject2 = (JSONObject) new JSONTokener(listArr.get(i).toString()).nextValue();
							// There is no local userId here, so this writes the activity's static
							// userId, which ends up holding the last item's poster.
							userId = jsonObject2.getString("userId");
							mUserInfo.setUserId(userId);
							headImg = jsonObject2.getString("headImg");
							mUserInfo.setHeadImage(headImg);
							rename = jsonObject2.getString("reName");
							rename = NullFomat.nullSafeString2(rename);
							userName = jsonObject2.getString("userName");
							userName = NullFomat.nullSafeString2(userName);
							alias = jsonObject2.getString("alias");
							alias = NullFomat.nullSafeString2(alias);
							// The shown name is chosen in this order: reName, then alias, then
							// userName. If all three are empty after null-normalizing, setUserName
							// is not called.
							if (!"".equals(rename)) {
								mUserInfo.setUserName(rename);
							}else if (!"".equals(alias)) {
								mUserInfo.setUserName(alias);
							}else if (!"".equals(userName)) {
								mUserInfo.setUserName(userName);
							}
							infoContent = jsonObject2.getString("infoContent");
							mUserInfo.setContent(NullFomat.nullSafeString2(infoContent));
							//分析是否超过110个字符
							if (infoContent.length()>110) {
								mUserInfo.getLongContent().put(infoContent, "true");
							}else {
								mUserInfo.getLongContent().put(infoContent, "false");
							}
							//分析时间戳转时间
							addTime = jsonObject2.getString("addTime");
							// The age is the current time minus addTime in milliseconds, rounded
							// down by integer division. For example, 277200000 ms / 86400000 = 3
							// gives "3天前", and 9000000 ms / 3600000 = 2 gives "2小时前".
							long l =new Date().getTime();
							long k = Long.parseLong(addTime);
							l=l-k;
							// Every age past seven days shows the same "7天前" label; a negative
							// age, from an addTime in the future, falls into the last branch and
							// shows "刚刚".
							if (l>7*86400000L) {
								mUserInfo.setTime("7天前");
							}else if (l>86400000L&&l<7*86400000L) {
								mUserInfo.setTime((l/86400000L)+"天前");
							}else if (l>3600000L&&l<86400000L) {
								mUserInfo.setTime((l/3600000L)+"小时前");
							}else if (l>60000L&&l<3600000L) {
								mUserInfo.setTime((l/60000L)+"分钟前");
							}else if (l<60000L) {
								mUserInfo.setTime("刚刚");
							}
							// infoId is what click later sends with like and unlike requests.
							infoId = jsonObject2.getString("infoId");
							mUserInfo.setInfoId(infoId);
							backImageId = jsonObject2.getString("backImageId");
							
							mUserInfo.setBackImageId(backImageId);
							typeId = jsonObject2.getString("typeId");
							mUserInfo.setTypeId(typeId);
							// typeId decides which extra keys are read; each branch calls
							// getString or getJSONArray on its own keys, so a missing one throws
							// JSONException and the whole page fails. A typeId outside 0 to 7 gets
							// only the common fields.
							if ("1".equals(NullFomat.nullSafeString2(typeId))) {
								files = jsonObject2.getJSONArray("files");
								// Type 1 shows the first entry of files as its image; an empty
								// files array throws JSONException here.
								mUserInfo.setProductImage(files.get(0).toString());
								shareDesc = jsonObject2.getString("shareDesc");
								mUserInfo.setShareDesc(shareDesc);
								shareUrl = jsonObject2.getString("shareUrl");
								mUserInfo.setShareUrl(shareUrl);
							}else if ("2".equals(NullFomat.nullSafeString2(typeId))) {
								productImage = jsonObject2.getString("productImage");
								mUserInfo.setProductImage(productImage);
								shareDesc = jsonObject2.getString("shareDesc");
								mUserInfo.setShareDesc(shareDesc);
								shareUrl = jsonObject2.getString("shareUrl");
								mUserInfo.setShareUrl(shareUrl);
								barCode = jsonObject2.getString("barCode");
								mUserInfo.setBarCode(barCode);
							}else if ("3".equals(NullFomat.nullSafeString2(typeId))) {
								productImage = jsonObject2.getString("productImage");
								mUserInfo.setProductImage(productImage);
								shareDesc = jsonObject2.getString("sharedPlace");
								mUserInfo.setShareDesc(shareDesc);
								productName = jsonObject2.getString("shareDesc");
								mUserInfo.setProductName(productName);
								pubInfoId = jsonObject2.getString("sharedId");
								mUserInfo.setPubInfoId(pubInfoId);
								sharedTypeId = jsonObject2.getString("sharedTypeId");
								mUserInfo.setSharedTypeId(sharedTypeId);
							}else if ("4".equals(NullFomat.nullSafeString2(typeId))) {
								productImage = jsonObject2.getString("productImage");
								mUserInfo.setProductImage(productImage);
								productName = jsonObject2.getString("productName");
								mUserInfo.setProductName(productName);
								shareDesc = jsonObject2.getString("shareDesc");
								// Type 4 falls back to the post's infoContent when shareDesc is
								// empty after null-normalizing.
								if (!"".equals(NullFomat.nullSafeString2(shareDesc))) {
									mUserInfo.setShareDesc(shareDesc);
								}else {
									mUserInfo.setShareDesc(infoContent);
								}
								barCode = jsonObject2.getString("barCode");
								mUserInfo.setBarCode(barCode);
							}else if ("0".equals(NullFomat.nullSafeString2(typeId))) {
								// Type 0 is an image post: every URL in files becomes a UserImgs
								// in order, and an empty array gives no images.
								files = jsonObject2.getJSONArray("files");
								for (int j = 0; j < files.length(); j++) {
									UserImgs m = new UserImgs();
									m.setUrls(files.get(j).toString());
									mUserInfo.getImages().add(m);
								}
							}else if ("5".equals(NullFomat.nullSafeString2(typeId))) {
								productImage = jsonObject2.getString("productImage");
								mUserInfo.setProductImage(productImage);
								shareDesc = jsonObject2.getString("shareDesc");
								mUserInfo.setShareDesc(shareDesc);
								shareUrl = jsonObject2.getString("shareUrl");
								mUserInfo.setShareUrl(shareUrl);
								pubInfoId = jsonObject2.getString("sharedId");
								mUserInfo.setPubInfoId(pubInfoId);
							}else if ("6".equals(NullFomat.nullSafeString2(typeId))) {
								productImage = jsonObject2.getString("productImage");
								mUserInfo.setProductImage(productImage);
								shareDesc = jsonObject2.getString("shareDesc");
								mUserInfo.setShareDesc(shareDesc);
								shareUrl = jsonObject2.getString("shareUrl");
								mUserInfo.setShareUrl(shareUrl);
								pubInfoId = jsonObject2.getString("sharedId");
								mUserInfo.setPubInfoId(pubInfoId);
							}else if ("7".equals(NullFomat.nullSafeString2(typeId))) {
								productImage = jsonObject2.getString("productImage");
								mUserInfo.setProductImage(productImage);
								productName = jsonObject2.getString("sharedPlace");
								mUserInfo.setProductName(productName);
								shareDesc = jsonObject2.getString("sharedTime");
								// Type 7 stores sharedTime, a millisecond timestamp, as a date
								// formatted in the device's default time zone; a non-numeric value
								// makes Long.parseLong throw.
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
								String date = sdf.format(new java.util.Date(Long.parseLong(shareDesc)));
								mUserInfo.setShareDesc(date);
								pubInfoId = jsonObject2.getString("sharedId");
								mUserInfo.setPubInfoId(pubInfoId);
								sharedTypeId = jsonObject2.getString("sharedTypeId");
								mUserInfo.setSharedTypeId(sharedTypeId);
							}
							//评论
							commentList = jsonObject2.getJSONArray("commentList");
							if (commentList.length()>0) {
								for (int j = 0; j < commentList.length(); j++) {
									JSONObject json01 = (JSONObject) new JSONTokener(commentList.get(j).toString()).nextValue();
									commentId=json01.getString("commentId");
									username = json01.getString("userName");
									username = NullFomat.nullSafeString2(username);
									zanRename = json01.getString("reName");
									zanRename = NullFomat.nullSafeString2(zanRename);
									zanalias = json01.getString("alias");
									zanalias = NullFomat.nullSafeString2(zanalias);
									headImg = json01.getString("headImg");
									comuserName = json01.getString("userName");
									combackImageId = json01.getString("backImageId");
									parentCommentId = json01.getString("parentCommentId");
									targetUserId = json01.getString("targetUserId");
									targetUserName = json01.getString("targetUserName");
									targetAlias = json01.getString("targetAlias");
									targetReName = json01.getString("targetReName");
									String content = json01.getString("content");
									String userId = json01.getString("userId");
									map = new HashMap<String, String>();
									map.put("parentCommentId", parentCommentId);
									map.put("commentId", commentId);
									// eachName uses the same name order as the poster: reName,
									// then alias, then userName.
									if (!"".equals(zanRename)) {
										map.put("eachName", zanRename);
									}else if (!"".equals(zanalias)) {
										map.put("eachName", zanalias);
									}else if (!"".equals(username)) {
										map.put("eachName", username);
									}
									// A parentCommentId of "0" marks a top-level comment shown as
									// "name:content". Any other value is a reply shown as
									// "name回复target:content", where target is targetReName, else
									// targetAlias, else targetUserName. For example, alias A
									// replying to reName B with "ok" gives "A回复B:ok".
									if ("0".equals(parentCommentId)) {
										if (!"".equals(zanRename)) {
											map.put("user", zanRename+":"+content);
										}else if (!"".equals(zanalias)) {
											map.put("user", zanalias+":"+content);
										}else if (!"".equals(username)) {
											map.put("user", username+":"+content);
										}
										map.put("content", content);
										map.put("userId", userId);
										mUserInfo.getComment().add(map);
									}else {
										if (!"".equals(NullFomat.nullSafeString2(targetReName))) {
											if (!"".equals(zanRename)) {
												map.put("user", zanRename+"回复"+targetReName+":"+content);
											}else if (!"".equals(zanalias)) {
												map.put("user", zanalias+"回复"+targetReName+":"+content);
											}else if (!"".equals(username)) {
												map.put("user", username+"回复"+targetReName+":"+content);	
											}
										}else if (!"".equals(NullFomat.nullSafeString2(targetAlias))) {
											if (!"".equals(zanRename)) {
												map.put("user", zanRename+"回复"+targetAlias+":"+content);
											}else if (!"".equals(zanalias)) {
												map.put("user", zanalias+"回复"+targetAlias+":"+content);
											}else if (!"".equals(username)) {
												map.put("user", username+"回复"+targetAlias+":"+content);	
											}
										}else if (!"".equals(NullFomat.nullSafeString2(targetUserName))) {
											if (!"".equals(zanRename)) {
												map.put("user", zanRename+"回复"+targetUserName+":"+content);
											}else if (!"".equals(zanalias)) {
												map.put("user", zanalias+"回复"+targetUserName+":"+content);
											}else if (!"".equals(username)) {
												map.put("user", username+"回复"+targetUserName+":"+content);	
											}
										}
										// When the commenter or all target names are empty, no
										// "user" entry is written, but the map is still added with
										// its content and userId.
										map.put("content", content);
										map.put("userId", userId);
										mUserInfo.getComment().add(map);
									}
								}
							}
							
							//赞
							zanList = jsonObject2.getJSONArray("zanList");
							if (zanList.length()>0) {
								for (int j = 0; j < zanList.length(); j++) {
									JSONObject json01 = (JSONObject) new JSONTokener(zanList.get(j).toString()).nextValue();
									zanuserId = json01.getString("userId");
									username = json01.getString("userName");
									username = NullFomat.nullSafeString2(username);
									zanRename = json01.getString("reName");
									zanRename = NullFomat.nullSafeString2(zanRename);
									zanalias = json01.getString("alias");
									zanalias = NullFomat.nullSafeString2(zanalias);
									if (!"".equals(zanRename)) {
										zanStr = zanStr+zanRename+",";
									}else if (!"".equals(zanalias)) {
										zanStr = zanStr+zanalias+",";
									}else if (!"".equals(username)) {
										zanStr = zanStr+username+",";
									}
									mUserInfo.getZanUser().add(zanuserId);
								}
								if (zanStr.length() > 0) {
									// The trailing comma is dropped, so likers A and B give "A,B,"
									// and then "A,B".
									zanStr = zanStr.substring(0, zanStr.length()-1);
								}
							}
							mUserInfo.setZanList(zanStr);
							// Clearing zanStr here is what keeps one post's like names from
							// leaking into the next item.
							zanStr = "";
							loaded.add(mUserInfo);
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
			// mList is null once onDestroy has run, so a late result is dropped.
			if (mList == null) {
				return;
			}
			if ("success".equals(result)) {
				// The list is cleared and refilled rather than replaced, because the adapter holds
				// this exact instance.
				mList.clear();
				mList.addAll(loaded);
				page = 2;
				// Both branches refresh the list and close the dialog; when isHaveFriend is
				// anything but "true", CircleFirstActivity is also opened over this screen.
				if ("true".equals(NullFomat.nullSafeString2(isHaveFriend))) {
					mWeChatAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					dismissLoadingDialog();
				}else {
					mWeChatAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					dismissLoadingDialog();
					Intent i = new Intent(CircleActivity.this, CircleFirstActivity.class);
					startActivity(i);
				}
			}else {
				// On failure only the loading dialog is closed, and the list keeps what it showed
				// before.
				dismissLoadingDialog();
			}
		}
	}
	/**
	 * Fetches the next page for pull-up and parses items the same way as ShowTask, without reading
	 * isHaveFriend, adding each item straight into mLists. It returns "success" only when infos
	 * has at least one item, so an empty page, a non-200 reply or a caught exception all return
	 * "faile".
	 */
	class ShowCircleTask extends AsyncTask<String ,Integer ,String>{
		Bundle bd = new Bundle();
		int count = 0;
		String username = null, zanalias = null, zanRename = null, zanuserId=null, backImageId=null, combackImageId=null, comuserName=null;
		String typeId="",productImage="",productName="",shareDesc="",shareUrl="",
				commentId="",parentCommentId="",targetUserId="",targetUserName="",targetAlias="",targetReName="",sharedTypeId="";
		@Override
		protected String doInBackground(String... params) {
			// page here is the string passed by the pull-up handler and hides the activity's int
			// page within this method.
			String userid = params[0], page = params[1], pageSize = params[2];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.showCirclePathnew);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("userId",userid);
			NameValuePair nameValuePairs1 = new BasicNameValuePair("page",page);
			NameValuePair nameValuePairs2 = new BasicNameValuePair("pageSize",pageSize);
			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs1);
			parameters.add(nameValuePairs2);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
					res = EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONTokener itemsParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) itemsParser.nextValue();
					feedData = jsonObject.getJSONObject("data");
					//發布者自己的信息用做顯示
					JSONObject json = feedData.getJSONObject("userHeadResult");
					muser = json.getString("userName");
					mheadImage = json.getString("headImg");
					malias = json.getString("alias");
					mrename = json.getString("reName");
					mbackImage = json.getString("backImageId");
					JSONArray listArr = feedData.getJSONArray("infos");
					// An empty infos array skips the loop and falls through to return "faile",
					// which onPostExecute reports as no more content.
					if (listArr.length()>0) {
						for (int i = 0; i < listArr.length(); i++) {
							mUserInfo = new UserInfo();
							JSONObject jsonObject2 = (JSONObject) new JSONTokener(listArr.get(i).toString()).nextValue();
							userId = jsonObject2.getString("userId");
							mUserInfo.setUserId(userId);
							headImg = jsonObject2.getString("headImg");
							mUserInfo.setHeadImage(headImg);
							rename = jsonObject2.getString("reName");
							rename = NullFomat.nullSafeString2(rename);
							userName = jsonObject2.getString("userName");
							userName = NullFomat.nullSafeString2(userName);
							alias = jsonObject2.getString("alias");
							alias = NullFomat.nullSafeString2(alias);
							if (!"".equals(rename)) {
								mUserInfo.setUserName(rename);
							}else if (!"".equals(alias)) {
								mUserInfo.setUserName(alias);
							}else if (!"".equals(userName)) {
								mUserInfo.setUserName(userName);
							}
							infoContent = jsonObject2.getString("infoContent");
							mUserInfo.setContent(NullFomat.nullSafeString2(infoContent));
							//分析是否超过110个字符
							if (infoContent.length()>110) {
								mUserInfo.getLongContent().put(infoContent, "true");
							}else {
								mUserInfo.getLongContent().put(infoContent, "false");
							}
							//分析时间戳转时间
							addTime = jsonObject2.getString("addTime");
							// Same age buckets as ShowTask; for example, 1800000 ms / 60000 = 30
							// gives "30分钟前".
							long l =new Date().getTime();
							long k = Long.parseLong(addTime);
							l=l-k;
							if (l>7*86400000L) {
								mUserInfo.setTime("7天前");
							}else if (l>86400000L&&l<7*86400000L) {
								mUserInfo.setTime((l/86400000L)+"天前");
							}else if (l>3600000L&&l<86400000L) {
								mUserInfo.setTime((l/3600000L)+"小时前");
							}else if (l>60000L&&l<3600000L) {
								mUserInfo.setTime((l/60000L)+"分钟前");
							}else if (l<60000L) {
								mUserInfo.setTime("刚刚");
							}
							infoId = jsonObject2.getString("infoId");
							mUserInfo.setInfoId(infoId);
							backImageId = jsonObject2.getString("backImageId");
							mUserInfo.setBackImageId(backImageId);
							typeId = jsonObject2.getString("typeId");
							mUserInfo.setTypeId(typeId);
							// Same per-type field mapping as ShowTask; a missing key for the
							// item's type throws JSONException and fails the whole page.
							if ("1".equals(NullFomat.nullSafeString2(typeId))) {
								files = jsonObject2.getJSONArray("files");
								mUserInfo.setProductImage(files.get(0).toString());
								shareDesc = jsonObject2.getString("shareDesc");
								mUserInfo.setShareDesc(shareDesc);
								shareUrl = jsonObject2.getString("shareUrl");
								mUserInfo.setShareUrl(shareUrl);
							}else if ("2".equals(NullFomat.nullSafeString2(typeId))) {
								productImage = jsonObject2.getString("productImage");
								mUserInfo.setProductImage(productImage);
								shareDesc = jsonObject2.getString("shareDesc");
								mUserInfo.setShareDesc(shareDesc);
								shareUrl = jsonObject2.getString("shareUrl");
								mUserInfo.setShareUrl(shareUrl);
								barCode = jsonObject2.getString("barCode");
								mUserInfo.setBarCode(barCode);
							}else if ("3".equals(NullFomat.nullSafeString2(typeId))) {
								productImage = jsonObject2.getString("productImage");
								mUserInfo.setProductImage(productImage);
								shareDesc = jsonObject2.getString("sharedPlace");
								mUserInfo.setShareDesc(shareDesc);
								productName = jsonObject2.getString("shareDesc");
								mUserInfo.setProductName(productName);
								pubInfoId = jsonObject2.getString("sharedId");
								mUserInfo.setPubInfoId(pubInfoId);
								sharedTypeId = jsonObject2.getString("sharedTypeId");
								mUserInfo.setSharedTypeId(sharedTypeId);
							}else if ("4".equals(NullFomat.nullSafeString2(typeId))) {
								productImage = jsonObject2.getString("productImage");
								mUserInfo.setProductImage(productImage);
								productName = jsonObject2.getString("productName");
								mUserInfo.setProductName(productName);
								shareDesc = jsonObject2.getString("shareDesc");
								if (!"".equals(NullFomat.nullSafeString2(shareDesc))) {
									mUserInfo.setShareDesc(shareDesc);
								}else {
									mUserInfo.setShareDesc(infoContent);
								}
								barCode = jsonObject2.getString("barCode");
								mUserInfo.setBarCode(barCode);
							}else if ("0".equals(NullFomat.nullSafeString2(typeId))) {
								files = jsonObject2.getJSONArray("files");
								for (int j = 0; j < files.length(); j++) {
									UserImgs m = new UserImgs();
									m.setUrls(files.get(j).toString());
									mUserInfo.getImages().add(m);
								}
							}else if ("5".equals(NullFomat.nullSafeString2(typeId))) {
								productImage = jsonObject2.getString("productImage");
								mUserInfo.setProductImage(productImage);
								shareDesc = jsonObject2.getString("shareDesc");
								mUserInfo.setShareDesc(shareDesc);
								shareUrl = jsonObject2.getString("shareUrl");
								mUserInfo.setShareUrl(shareUrl);
								pubInfoId = jsonObject2.getString("sharedId");
								mUserInfo.setPubInfoId(pubInfoId);
							}else if ("6".equals(NullFomat.nullSafeString2(typeId))) {
								productImage = jsonObject2.getString("productImage");
								mUserInfo.setProductImage(productImage);
								shareDesc = jsonObject2.getString("shareDesc");
								mUserInfo.setShareDesc(shareDesc);
								shareUrl = jsonObject2.getString("shareUrl");
								mUserInfo.setShareUrl(shareUrl);
								pubInfoId = jsonObject2.getString("sharedId");
								mUserInfo.setPubInfoId(pubInfoId);
							}else if ("7".equals(NullFomat.nullSafeString2(typeId))) {
								productImage = jsonObject2.getString("productImage");
								mUserInfo.setProductImage(productImage);
								productName = jsonObject2.getString("sharedPlace");
								mUserInfo.setProductName(productName);
								shareDesc = jsonObject2.getString("sharedTime");
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
								String date = sdf.format(new java.util.Date(Long.parseLong(shareDesc)));
								mUserInfo.setShareDesc(date);
								pubInfoId = jsonObject2.getString("sharedId");
								mUserInfo.setPubInfoId(pubInfoId);
								sharedTypeId = jsonObject2.getString("sharedTypeId");
								mUserInfo.setSharedTypeId(sharedTypeId);
							}
							//评论
							commentList = jsonObject2.getJSONArray("commentList");
							if (commentList.length()>0) {
								for (int j = 0; j < commentList.length(); j++) {
									JSONObject json01 = (JSONObject) new JSONTokener(commentList.get(j).toString()).nextValue();
									commentId=json01.getString("commentId");
									username = json01.getString("userName");
									username = NullFomat.nullSafeString2(username);
									zanRename = json01.getString("reName");
									zanRename = NullFomat.nullSafeString2(zanRename);
									zanalias = json01.getString("alias");
									zanalias = NullFomat.nullSafeString2(zanalias);
									headImg = json01.getString("headImg");
									comuserName = json01.getString("userName");
									combackImageId = json01.getString("backImageId");
									parentCommentId = json01.getString("parentCommentId");
									targetUserId = json01.getString("targetUserId");
									targetUserName = json01.getString("targetUserName");
									targetAlias = json01.getString("targetAlias");
									targetReName = json01.getString("targetReName");
									String content = json01.getString("content");
									String userId = json01.getString("userId");
									map = new HashMap<String, String>();
									map.put("parentCommentId", parentCommentId);
									map.put("commentId", commentId);
									if (!"".equals(zanRename)) {
										map.put("eachName", zanRename);
									}else if (!"".equals(zanalias)) {
										map.put("eachName", zanalias);
									}else if (!"".equals(username)) {
										map.put("eachName", username);
									}
									if ("0".equals(parentCommentId)) {
										if (!"".equals(zanRename)) {
											map.put("user", zanRename+":"+content);
										}else if (!"".equals(zanalias)) {
											map.put("user", zanalias+":"+content);
										}else if (!"".equals(username)) {
											map.put("user", username+":"+content);
										}
										map.put("content", content);
										map.put("userId", userId);
										mUserInfo.getComment().add(map);
									}else {
										if (!"".equals(NullFomat.nullSafeString2(targetReName))) {
											if (!"".equals(zanRename)) {
												map.put("user", zanRename+"回复"+targetReName+":"+content);
											}else if (!"".equals(zanalias)) {
												map.put("user", zanalias+"回复"+targetReName+":"+content);
											}else if (!"".equals(username)) {
												map.put("user", username+"回复"+targetReName+":"+content);	
											}
										}else if (!"".equals(NullFomat.nullSafeString2(targetAlias))) {
											if (!"".equals(zanRename)) {
												map.put("user", zanRename+"回复"+targetAlias+":"+content);
											}else if (!"".equals(zanalias)) {
												map.put("user", zanalias+"回复"+targetAlias+":"+content);
											}else if (!"".equals(username)) {
												map.put("user", username+"回复"+targetAlias+":"+content);	
											}
										}else if (!"".equals(NullFomat.nullSafeString2(targetUserName))) {
											if (!"".equals(zanRename)) {
												map.put("user", zanRename+"回复"+targetUserName+":"+content);
											}else if (!"".equals(zanalias)) {
												map.put("user", zanalias+"回复"+targetUserName+":"+content);
											}else if (!"".equals(username)) {
												map.put("user", username+"回复"+targetUserName+":"+content);	
											}
										}
										map.put("content", content);
										map.put("userId", userId);
										mUserInfo.getComment().add(map);
									}
								}
							}
							
							//赞
							zanList = jsonObject2.getJSONArray("zanList");
							// Like names and ids are collected as in ShowTask, with the trailing
							// comma removed.
							if (zanList.length()>0) {
								for (int j = 0; j < zanList.length(); j++) {
									JSONObject json01 = (JSONObject) new JSONTokener(zanList.get(j).toString()).nextValue();
									zanuserId = json01.getString("userId");
									username = json01.getString("userName");
									username = NullFomat.nullSafeString2(username);
									zanRename = json01.getString("reName");
									zanRename = NullFomat.nullSafeString2(zanRename);
									zanalias = json01.getString("alias");
									zanalias = NullFomat.nullSafeString2(zanalias);
									if (!"".equals(zanRename)) {
										zanStr = zanStr+zanRename+",";
									}else if (!"".equals(zanalias)) {
										zanStr = zanStr+zanalias+",";
									}else if (!"".equals(username)) {
										zanStr = zanStr+username+",";
									}
									mUserInfo.getZanUser().add(zanuserId);
								}
								if (zanStr.length() > 0) {
									zanStr = zanStr.substring(0, zanStr.length()-1);
								}
							}
							mUserInfo.setZanList(zanStr);
							zanStr = "";
							// mLists becomes null if the activity is destroyed while this runs in
							// the background; the task then stops adding items and reports
							// failure.
							if (mLists == null) {
								return "faile";
							}
							mLists.add(mUserInfo);
						}
						// Reached only after every item in a non-empty page has been added.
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
			if (mList == null) {
				return;
			}
			if ("success".equals(result)) {
				// The new page is appended after the existing items, and page moves on so the next
				// pull-up asks for the following page.
				mList.addAll(mLists);
				page++;
				mWeChatAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}else {
				// Any failure, including an empty page, ends the refresh animation and shows a "no
				// more content" toast without changing page.
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(CircleActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds the list header from static values of the other activities: display name, avatar,
	 * cover image, and a banner for new replies. It is called once in onCreate, so later changes
	 * to those values do not show until the screen is rebuilt.
	 */
	private View getheadView(){
		View v=LayoutInflater.from(this).inflate(R.layout.jzj_circle_head, null);
		TextView username=(TextView) v.findViewById(R.id.textView1);
		final TextView newReplay=(TextView) v.findViewById(R.id.newReplay);
		// The banner appears only when MainActivity.type is "2_1" or "2_2" and shows commentCount;
		// tapping it opens CircleNewReplayActivity and hides the banner.
		if ("2_2".equals(MainActivity.type)||"2_1".equals(MainActivity.type)) {
			newReplay.setVisibility(View.VISIBLE);
			newReplay.setText("您有"+MainActivity.commentCount+"条新回复");
			newReplay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(CircleActivity.this,CircleNewReplayActivity.class);
					startActivity(intent);
					newReplay.setVisibility(View.GONE);
				}
			});
		}else {
			newReplay.setVisibility(View.GONE);
		}
		// The alias is shown when it is not exactly ""; otherwise the username is shown.
		if("".equals(JzjActivity.alias)){
			username.setText(JzjActivity.username);
		}else{
			username.setText(JzjActivity.alias);
		}
		
		ImageView headimag=(ImageView) v.findViewById(R.id.profile_image);
		title_bg = (ImageView) v.findViewById(R.id.title_bg);
		backImageId = NullFomat.nullSafeString2(backImageId);
		// An uploaded cover URL takes priority. Otherwise a non-empty backImageId must be a
		// decimal number from 1 to imags.length and is used as a 1-based index, for example "3"
		// selects imags[2]. An empty id leaves the layout's default image.
		if (!"".equals(NullFomat.nullSafeString2(MainActivity.uploadBackImage))) {
			ImageLoader.getInstance().displayImage(MainActivity.uploadBackImage, title_bg);
		}else {
			if (!"".equals(backImageId)) {
				int backImage = Integer.parseInt(backImageId);
				title_bg.setImageResource(ImageChick.imags[backImage-1]);
			} 
		}

		ImageLoader.getInstance().displayImage(JzjActivity.headimg, headimag);
		// The positive button uses the listener field; field initializers run when the activity
		// object is built, so it is already set when onCreate calls this method.
		title_bg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(CircleActivity.this)
						.setMessage("更换相册封面").setPositiveButton("确定", listener)
						.setNegativeButton("取消", null).show();

			}
		});
		return v;
	}

	/**
	 * Confirming the cover change opens BgImageMainActivity without closing this screen.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			Intent intent = new Intent(CircleActivity.this,
					BgImageMainActivity.class);
			startActivity(intent);
		}

	};
	/**
	 * This has the public method-with-View signature Android requires for a layout onClick
	 * handler. It opens the current user's own page, passing their id as both userId and
	 * targetUserId.
	 */
	public void openPersonal(View view){
		Intent intent=new Intent(this,PersonalActivity.class);
		intent.putExtra("userId", MainActivity.userid);
		if (!"".equals(JzjActivity.alias)) {
			intent.putExtra("username", JzjActivity.alias);
		}else {
			intent.putExtra("username", JzjActivity.username);
		}
		intent.putExtra("headimag", JzjActivity.headimg);
		intent.putExtra("backImageId", backImageId);
		intent.putExtra("targetUserId", MainActivity.userid);
		startActivity(intent);
	}
	
	public void back(View view){
		finish();
	}
	public void subComment(View view){
		
	}
	/**
	 * Written by both parsing tasks, so it holds the poster id of the last item parsed.
	 */
	public static String userId = null;
	
	/**
	 * Path of the file the camera was told to write; onActivityResult reads it because the camera
	 * output goes to this file.
	 */
	private String mPhotoPath = "";
	public void photo() {

		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The folder is created under external storage if missing, and the file is named after
		// System.currentTimeMillis() so each shot gets a new name.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/jiuchacha/");
		if (!file.exists()) {
			file.mkdirs();
		}
		File f = new File(file, String.valueOf(System.currentTimeMillis())
				+ ".jpg");
		mPhotoPath = f.getPath();
		Uri u = Uri.fromFile(f);
		openCameraIntent
				.putExtra("orientation", 0);
		// EXTRA_OUTPUT makes the camera save the full image to this file, which is why the path is
		// kept here instead of being read from the result intent.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case TAKE_PICTURE:// 拍照
			// The photo path is kept only when Bimp.drr holds fewer than
			// 9 entries. PublishedActivity is opened and this activity finished whether or not a
			// photo was taken.
			if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
				Bimp.drr.add(mPhotoPath);
			}
			Intent i = new Intent(this, PublishedActivity.class);
			startActivity(i);
			finish();
			break;
			
		// Returns a new comment for one feed item: the text, the item's position in mList, the
		// parent comment id, and the name being replied to.
		case 1:
			String comment = data.getStringExtra("comment");
			int position = data.getIntExtra("position", 0);
			String parentCommentId = data.getStringExtra("parentCommentId");
			String eachName = data.getStringExtra("eachName");
			// An empty comment adds nothing and leaves the list unchanged.
			if (!"".equals(comment)) {
				map=new HashMap<String, String>();
				// The map copies the parsed format, "alias:comment" for a top-level comment or
				// "alias回复eachName:comment" for a reply, with username used when the alias is
				// empty. It also adds combackImageId, headimag and username keys, and it has no
				// commentId or parentCommentId.
				if ("0".equals(parentCommentId)) {
					if (!"".equals(JzjActivity.alias)) {
						map.put("user",JzjActivity.alias + ":" + comment);
					}else if (!"".equals(JzjActivity.username)) {
						map.put("user",JzjActivity.username + ":" + comment);
					}
					map.put("combackImageId", JzjActivity.backImageId);
					map.put("headimag", JzjActivity.headimg);
					if("".equals(JzjActivity.alias)){
						map.put("username", JzjActivity.username);
					}else{
						map.put("username", JzjActivity.alias);
					}
					map.put("content", comment);
					map.put("userId",MainActivity.userid);
				}else {
					if (!"".equals(JzjActivity.alias)) {
						map.put("user", JzjActivity.alias+"回复"+ eachName+":"+comment);
					}else if (!"".equals(JzjActivity.username)) {
						map.put("user", JzjActivity.username+"回复"+ eachName+":"+comment);
					}
					map.put("combackImageId", JzjActivity.backImageId);
					map.put("headimag", JzjActivity.headimg);
					if("".equals(JzjActivity.alias)){
						map.put("username", JzjActivity.username);
					}else{
						map.put("username", JzjActivity.alias);
					}
					map.put("content", comment);
					map.put("userId",MainActivity.userid);
				}
				// position indexes mList directly, so it has to be in range; the comment is added
				// locally only and no request is sent here.
				UserInfo userInfo = mList.get(position);
				userInfo.getComment().add(map);
				mWeChatAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}

	}
    
	@Override
	public void click(View v, int position) {
		UserInfo userInfo = mList.get(position);
		String infoId = userInfo.getInfoId();
		if (userInfo.getZanUser().contains(MainActivity.userid)) {
			// With a String argument this is remove(Object), so it drops the first matching id,
			// not an element by index.
			userInfo.getZanUser().remove(MainActivity.userid);
			String zanList = userInfo.getZanList();
			// Removes the user's display name (alias if set, else username) from the
			// comma-separated like names as a whole entry, so "Me,A" and "A,Me" become "A"
			// and "Me" becomes "".
			if (!"".equals(JzjActivity.alias)) {
				zanList = removeZanName(zanList, JzjActivity.alias);
			}else {
				zanList = removeZanName(zanList, JzjActivity.username);
				
			}
			userInfo.setZanList(zanList);
			QuZanTask qzanTask=new QuZanTask();
			qzanTask.execute(infoId,MainActivity.userid);
		} else {
			// Adding a like appends the user's name: "" becomes "Me", and "A" becomes "A,Me".
			userInfo.getZanUser().add(MainActivity.userid);
			String zanList = userInfo.getZanList();
			if (!"".equals(JzjActivity.alias)) {
				if (zanList.equals("")) {
					zanList = JzjActivity.alias;
				}  else {
					zanList = zanList.concat("," + JzjActivity.alias);
				}
			}else {
				if (zanList.equals("")) {
					zanList = JzjActivity.username;
				}  else {
					zanList = zanList.concat("," + JzjActivity.username);
				}
			}
			userInfo.setZanList(zanList);
			ZanTask zanTask=new ZanTask();
			zanTask.execute(infoId,MainActivity.userid);
		}
		// Called on both paths so the row redraws right away, before the server replies.
		mWeChatAdapter.notifyDataSetChanged();
	}
	/**
	 * Splits on commas, removes the first entry equal to name, and joins the rest. For example,
	 * "A,Me,B" minus "Me" gives "A,B"; a name that is absent leaves the string as it was, and ""
	 * stays "".
	 */
	private String removeZanName(String zanList, String name) {
		List<String> names = new ArrayList<String>(Arrays.asList(zanList.split(",")));
		names.remove(name);
		return TextUtils.join(",", names);
	}
	/**
	 * 点赞
	 *
	 */
	class ZanTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		Bundle bd = new Bundle();
		int count = 0;
		String message = null;

		/**
		 * Sends userId and infoId to the like endpoint; "success" needs an HTTP 200 reply whose
		 * data parses as an integer above 0, and a non-numeric value returns "faile" through the
		 * NumberFormatException catch.
		 */
		@Override
		protected String doInBackground(String... params) {
			String infoId = params[0];
			String userid = params[1];

			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.zanPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("userId",
					userid);
			NameValuePair nameValuePairs2 = new BasicNameValuePair("infoId",
					infoId);
			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs2);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						"UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils
							.toString(response.getEntity(), "UTF-8");
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
					resStr = jsonObject.getString("data");
					message = jsonObject.getString("message");

					try {
						count = Integer.parseInt(resStr);
					} catch (NumberFormatException e) {
						return "faile";
					}
					if (count > 0) {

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
			// The result is not acted on, so a failed like request leaves the local change in
			// place.
			if ("success".equals(result)) {
			}
		}
	}
	/**
	 * 取消点赞
	 *
	 */
	class QuZanTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		Bundle bd = new Bundle();
		int count = 0;
		String message = null;

		@Override
		protected String doInBackground(String... params) {
			String infoId = params[0];
			String userid = params[1];

			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.qzanPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("userId",
					userid);
			NameValuePair nameValuePairs2 = new BasicNameValuePair("infoId",
					infoId);
			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs2);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						"UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils
							.toString(response.getEntity(), "UTF-8");
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
					resStr = jsonObject.getString("data");
					resStr = NullFomat.nullSafeString2(resStr);
					message = jsonObject.getString("message");
					if (!"".equals(resStr)) {
						count = Integer.parseInt(resStr);
						if (count > 0) {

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
			} finally {
				hc.getConnectionManager().shutdown();
			}
			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// As with ZanTask, the outcome does not change the list or the like names.
			if ("success".equals(result)) {
			}
		}
	}
}
