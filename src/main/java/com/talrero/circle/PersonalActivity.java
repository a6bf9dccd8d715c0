/*
 * Shows one user's feed of shared posts in a pull-to-refresh list under a profile header, and
 * opens a detail screen when a post is tapped. onCreate reads the kind and targetUserId extras,
 * shows a loading dialog and starts ShowTask for page 1. Later pull-ups run ShowCircleTask for
 * further pages, and both tasks POST the same form to RequestPath.personalCommentnew and turn each
 * entry of data.infos into a PersonalPage. ShowTask fills mList directly and attaches a new
 * PersonalAdapter with a header built from the m-prefixed user fields, while ShowCircleTask fills
 * mLists, merges it into mList on the UI thread and creates the adapter only if none exists yet. A
 * tap copies the item into activity fields and the db Bundle, then IntentTask fetches more data by
 * infoId before CircleDetailsActivity starts; onDestroy nulls both lists, which each onPostExecute
 * checks.
 */
package com.talrero.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.JzjActivity;
import com.talrero.activity.MainActivity;
import com.talrero.custom.CircleLoadingDialog;
import com.talrero.grzx.SimpleMessageActivity;
import com.talrero.model.PersonalPage;
import com.talrero.model.UserImgs;
import com.talrero.utils.ImageChick;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
 * 个人动态周边
 */
public class PersonalActivity extends Activity {
	/**
	 * Inner ListView of mPullRefreshListView, assigned when an adapter and header are attached in
	 * either task's onPostExecute.
	 */
	ListView list; 
	/**
	 * Null until the first successful load; ShowCircleTask checks it to choose between creating
	 * the adapter and only calling notifyDataSetChanged.
	 */
	PersonalAdapter pAdapter; 
	String headImg;
	String userName;
	String content;
	String addTime;
	String infoId;
	/**
	 * These m-prefixed fields, plus uploadBackImage below, hold data.userHeadResult from the
	 * latest page response and are read by getheadView; uploadBackImage is written only by
	 * ShowTask.
	 */
	String malias;
	String muser;
	String mheadImage;
	String mrename;
	/**
	 * This field and the ones after it hold copies of the tapped item, set in onItemClick and sent
	 * as extras by IntentTask.onPostExecute. ShowCircleTask also writes pubInfoId while parsing,
	 * because it declares no field of that name.
	 */
	String time;
	String userName2;
	String headImage;
	String content2;
	String zanList2;
	String infoIds;
	String mbackImage;
	List<String> zanUserId;
	String typeId;
	String productImage;
	String productName;
	String shareDesc;
	String shareUrl;
	String barCodes;
	String pubInfoId;
	String uploadBackImage;

	/**
	 * Extras for the detail screen, recreated on every tap. onItemClick adds url0.. and userid0..
	 * keys, and IntentTask adds array0.. keys before it is attached to the Intent.
	 */
	Bundle db;
	/**
	 * The PersonalPage being built by a parse loop. After a load it is the last entry of the last
	 * page parsed, which openPersonal uses to choose the target user.
	 */
	PersonalPage pPage;
	/**
	 * The tapped item, read again by IntentTask.onPostExecute for its image and like counts.
	 */
	PersonalPage personalPage;

	private PullToRefreshListView mPullRefreshListView;
	/**
	 * mList backs the adapter. mLists is a per-pull buffer that ShowCircleTask fills off the UI
	 * thread and its onPostExecute appends to mList.
	 */
	List<PersonalPage> mList = new ArrayList<PersonalPage>();
	List<PersonalPage> mLists = new ArrayList<PersonalPage>();
	Map<String, String> map;
	/**
	 * Next page to request on pull-up; it starts at 2 because initView always loads page 1. It is
	 * incremented right after the task starts, whether or not the task succeeds, so the first
	 * pull-up asks for page 2 and leaves 3.
	 */
	int page = 2;
	public static JSONArray commentList;
	/**
	 * 点赞用户数组
	 */
	public static JSONArray zanList;
	/**
	 * 图片url数组
	 */
	public static JSONArray files;
	/**
	 * Comma-joined display names of one item's likers, built by the parse loops and reset to empty
	 * after each item.
	 */
	String zanStr = "";
	
	/**
	 * A kind of "noFriend" limits every request to page 1 with pageSize 3. targetUserId is the
	 * user whose posts are requested.
	 */
	private String kind;
	private String targetUserId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_circle_personal);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// Only pulling from the end is enabled, so onPullUpToRefresh does the loading and
		// onPullDownToRefresh only sets labels.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setPullLabel("下拉加载更多");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setRefreshingLabel("正在加载");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setReleaseLabel("释放开始加载");

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setPullLabel("上拉加载更多");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setRefreshingLabel("正在加载");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setReleaseLabel("释放开始加载");
						// For a non-friend there is no paging: both lists are emptied, the adapter
						// is refreshed, and page 1 with 3 items is fetched again. page is never
						// advanced on this path.
						if ("noFriend".equals(NullFomat.nullSafeString2(kind))) {
							Toast.makeText(PersonalActivity.this, "查看更多，请添加好友", Toast.LENGTH_SHORT).show();
							mLists.clear();
							mList.clear();
							if (pAdapter != null) {
								pAdapter.notifyDataSetChanged();
							}
							ShowCircleTask hat = new ShowCircleTask();
							 hat.execute(MainActivity.userid,"1","3",targetUserId);
						} else {
							// mLists is emptied first so that ShowCircleTask.onPostExecute appends
							// only this page to mList.
							mLists.clear();
							ShowCircleTask hat = new ShowCircleTask();
							 hat.execute(MainActivity.userid,""+page,"10",targetUserId);
						page++;
						}
					} 
				});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				db = new Bundle();
				// The data rows are taken to start at list position 2, after the views ahead of
				// them, so position 2 maps to mList index 0. Taps outside the data range are
				// ignored.
				int index = position - 2;
				if (index < 0 || index >= mList.size()) {
					return;
				}
				personalPage = mList.get(index); 
				headImage = personalPage.getHeadImage();
				userName2 = personalPage.getUserName();
				time = personalPage.getTime();
				content2 = personalPage.getContent();
				zanList2 = personalPage.getZanList();
				infoIds = personalPage.getInfoId();
				zanUserId = personalPage.getZanUser();
				productImage = personalPage.getProductImage();
				productName = personalPage.getProductName();
				shareDesc = personalPage.getShareDesc();
				shareUrl = personalPage.getShareUrl();
				typeId = personalPage.getTypeId();
				barCodes = personalPage.getBarCode();
				pubInfoId = personalPage.getPubInfoId();
				// Image URLs and liker ids go under numbered keys (url0, url1, … and userid0, …).
				// The count and userSize extras added later tell the receiver how many of each to
				// read.
				for (int i = 0; i < personalPage.getImages().size(); i++) {
					db.putString("url" + i,
							personalPage.getImages().get(i).getUrls());
				}
				for (int i = 0; i < personalPage.getZanUser().size(); i++) {
					db.putString("userid" + i,
							personalPage.getZanUser().get(i));
				}
				// The detail screen is opened from IntentTask.onPostExecute whether or not that
				// request succeeds, so a tap on a data row always navigates.
				IntentTask ia = new IntentTask();
				ia.execute(infoIds, MainActivity.userid);
			}
		});
		Intent intent = getIntent();
		kind = intent.getStringExtra("kind");
		targetUserId = intent.getStringExtra("targetUserId");
		// The dialog is dismissed in ShowTask.onPostExecute on either outcome.
		showLoadingDialog();
		 initView();
	}

	public CircleLoadingDialog dialog = null;

	/**
	 * Replaces the dialog field on each call, so only the most recent dialog can be dismissed
	 * through it.
	 */
	public void showLoadingDialog() {
		dialog = new CircleLoadingDialog(this, R.style.myTransparent);
		dialog.showDialog();
	}

	/**
	 * Does nothing when no dialog was created or it is already hidden.
	 */
	public void dismissLoadingDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Loads page 1: 3 items for a non-friend, otherwise 10.
	 */
	public void initView() {
		if ("noFriend".equals(NullFomat.nullSafeString2(kind))) {
			ShowTask hat = new ShowTask();
			hat.execute(MainActivity.userid,"1","3",targetUserId);
		} else {
			ShowTask hat = new ShowTask();
			hat.execute(MainActivity.userid,"1","10",targetUserId);
		}
	}

	/**
	 * 加载个人动态首页
	 */
	class ShowTask extends AsyncTask<String, Integer, String> {
		JSONObject data = null;
		Bundle bd = new Bundle();
		int count = 0;
		String username = null, rename = null, alias = null;
		String userId = null,backImageId=null;
		String zanuserId = "";
		/**
		 * typeId, productImage, productName, shareDesc, shareUrl, barCode and pubInfoId here
		 * shadow the activity fields of the same names, so parsing leaves the tapped-item copies
		 * alone. headImg, userName, content, addTime and infoId are not shadowed, so the
		 * activity's fields get overwritten.
		 */
		String typeId = "";
		String productImage = "";
		String productName = "";
		String shareDesc = "";
		String shareUrl = "";
		String barCode = "";
		String pubInfoId="";
		/**
		 * Items are appended straight into mList from the background thread, and nothing clears it
		 * first.
		 */
		List<PersonalPage> items = mList;

		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(String... params) {
			// params are userId, page, pageSize and targetUserId, in that order, sent as a UTF-8
			// form POST. The result is "success" for any 200 response that parses, even with no
			// infos, and "faile" otherwise.
			String userid = params[0];
			String page = params[1];
			String pageSize = params[2];
			String targetUserId=params[3];
			HttpClient hc = new DefaultHttpClient();
			String path = RequestPath.personalCommentnew;
			HttpPost request = new HttpPost(path);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("userId",
					userid);
			NameValuePair nameValuePairs2 = new BasicNameValuePair("page", page);
			NameValuePair nameValuePairs3 = new BasicNameValuePair("pageSize",
					pageSize);
			NameValuePair nameValuePairs4 = new BasicNameValuePair("targetUserId",
					targetUserId);
			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs2);
			parameters.add(nameValuePairs3);
			parameters.add(nameValuePairs4);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// A non-200 status skips parsing and falls through to the "faile" return after the
				// finally block.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					// 解析返回值
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) commentsParser
							.nextValue();
					// Each getString, getJSONObject and getJSONArray throws JSONException when its
					// key is missing. That ends the whole page with "faile", and items already
					// added to mList stay.
					data = jsonObject.getJSONObject("data");
					JSONObject json = data.getJSONObject("userHeadResult");
					muser = json.getString("userName");
					mheadImage = json.getString("headImg");
					malias = json.getString("alias");
					mrename = json.getString("reName");
					mbackImage = json.getString("backImageId");
					uploadBackImage = json.getString("uploadBackImage");
					JSONArray infos = data.getJSONArray("infos");
					if (infos.length() > 0) {
						for (int i = 0; i < infos.length(); i++) {
							pPage = new PersonalPage();
							JSONObject jsonObject2 = (JSONObject) new JSONTokener(
									infos.get(i).toString()).nextValue();
							userId = jsonObject2.getString("userId");
							pPage.setUserId(userId);
							headImg = jsonObject2.getString("headImg");
							pPage.setHeadImage(headImg);
							rename = jsonObject2.getString("reName");
							rename = NullFomat.nullSafeString2(rename);
							userName = jsonObject2.getString("userName");
							userName = NullFomat.nullSafeString2(userName);
							alias = jsonObject2.getString("alias");
							alias = NullFomat.nullSafeString2(alias);
							// Display name precedence is reName, then alias, then userName. If all
							// three are empty, the name is left unset.
							if (!("".equals(rename))) {
								pPage.setUserName(rename);
							} else if (!"".equals(alias)) {
								pPage.setUserName(alias);
							} else {
								if (!"".equals(userName)) {
									pPage.setUserName(userName);
								}
							}
							content = jsonObject2.getString("infoContent");
							pPage.setContent(content);
							addTime = jsonObject2.getString("addTime");
							// addTime is epoch milliseconds shown as month/day in the device time
							// zone; for example, 0 in a UTC+8 zone becomes 01/01.
							SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
							String date = sdf.format(new Date(Long
									.parseLong(addTime)));
							pPage.setTime(date);
							infoId = jsonObject2.getString("infoId");
							pPage.setInfoId(infoId);
							backImageId = jsonObject2.getString("backImageId");
							pPage.setBackImageId(backImageId);
							typeId = jsonObject2.getString("typeId");
							pPage.setTypeId(typeId);
							// typeId selects which extra keys are read. Type 0 turns each file
							// into an image; type 1 uses the first file as product image plus
							// shareDesc and shareUrl; type 2 reads productImage, shareDesc,
							// shareUrl and barCode; types 3 to 7 follow. Any other value keeps
							// only the common fields.
							if ("1".equals(NullFomat.nullSafeString2(typeId))) {
								// files is a static field, replaced by each item of type 0 or 1.
								// An empty array makes get(0) throw JSONException, which ends the
								// page.
								files = jsonObject2.getJSONArray("files");
								pPage.setProductImage(files.get(0).toString());
								shareDesc = jsonObject2.getString("shareDesc");
								pPage.setShareDesc(shareDesc);
								shareUrl = jsonObject2.getString("shareUrl");
								pPage.setShareUrl(shareUrl);
							} else if ("2".equals(NullFomat.nullSafeString2(typeId))) {
								productImage = jsonObject2
										.getString("productImage");
								pPage.setProductImage(productImage);
								shareDesc = jsonObject2.getString("shareDesc");
								pPage.setShareDesc(shareDesc);
								shareUrl = jsonObject2.getString("shareUrl");
								pPage.setShareUrl(shareUrl);
								barCode = jsonObject2.getString("barCode");
								pPage.setBarCode(barCode);
							} else if ("3".equals(NullFomat.nullSafeString2(typeId))) {
								productImage = jsonObject2
										.getString("productImage");
								pPage.setProductImage(productImage);
								// Type 3 remaps keys: sharedPlace is stored as shareDesc,
								// shareDesc as productName, and sharedId as pubInfoId.
								shareDesc = jsonObject2
										.getString("sharedPlace");
								pPage.setShareDesc(shareDesc);
								productName = jsonObject2
										.getString("shareDesc");
								pPage.setProductName(productName);
								pubInfoId = jsonObject2.getString("sharedId");
								pPage.setPubInfoId(pubInfoId);
							} else if ("4".equals(NullFomat.nullSafeString2(typeId))) {
								productImage = jsonObject2
										.getString("productImage");
								pPage.setProductImage(productImage);
								productName = jsonObject2
										.getString("productName");
								pPage.setProductName(productName);
								 shareDesc = jsonObject2
								 .getString("shareDesc");
								// Type 4 falls back to the post's infoContent when shareDesc is
								// empty.
								if(!"".equals(NullFomat.nullSafeString2(shareDesc))){
									pPage.setShareDesc(shareDesc);
								}else{
									pPage.setShareDesc(content);
								}
								barCode = jsonObject2.getString("barCode");
								pPage.setBarCode(barCode);
							} else if ("0".equals(NullFomat.nullSafeString2(typeId))) {
								files = jsonObject2.getJSONArray("files");
								for (int j = 0; j < files.length(); j++) {
									UserImgs m = new UserImgs();
									m.setUrls(files.get(j).toString());
									pPage.getImages().add(m);
								}
							}else if ("5".equals(NullFomat.nullSafeString2(typeId))) {
								// Types 5 and 6 read the same keys: productImage, shareDesc,
								// shareUrl and sharedId.
								productImage = jsonObject2
										.getString("productImage");
								pPage.setProductImage(productImage);
								 shareDesc = jsonObject2
								 .getString("shareDesc");
								 pPage.setShareDesc(shareDesc);
								shareUrl = jsonObject2.getString("shareUrl");
								pPage.setShareUrl(shareUrl);
								pubInfoId = jsonObject2.getString("sharedId");
								pPage.setPubInfoId(pubInfoId);
							}else if ("6".equals(NullFomat.nullSafeString2(typeId))) {
								productImage = jsonObject2
										.getString("productImage");
								pPage.setProductImage(productImage);
								 shareDesc = jsonObject2
								 .getString("shareDesc");
								 pPage.setShareDesc(shareDesc);
								shareUrl = jsonObject2.getString("shareUrl");
								pPage.setShareUrl(shareUrl);
								pubInfoId = jsonObject2.getString("sharedId");
								pPage.setPubInfoId(pubInfoId);
							}else if ("7".equals(NullFomat.nullSafeString2(typeId))) {
								productImage = jsonObject2
										.getString("productImage");
								pPage.setProductImage(productImage);
								// Type 7 stores sharedPlace as productName and turns the
								// sharedTime milliseconds into a full year-month-day date stored
								// as shareDesc.
								productName =jsonObject2.getString("sharedPlace");
								pPage.setProductName(productName);
								 shareDesc = jsonObject2
								 .getString("sharedTime");
								SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
								String date2 = sdf2.format(new Date(Long
										.parseLong(shareDesc)));
								 pPage.setShareDesc(date2);
								pubInfoId = jsonObject2.getString("sharedId");
								pPage.setPubInfoId(pubInfoId);
							}
							// zanList is static and replaced for each item. Each liker adds one
							// display name (same precedence as above) plus a comma, and always its
							// userId; the final comma is then cut. Likers with reName "A" and
							// userName-only "B" give "A,B", and a liker with no name adds only its
							// id.
							zanList = jsonObject2.getJSONArray("zanList");
							if (zanList.length() > 0) {
								for (int j = 0; j < zanList.length(); j++) {
									JSONObject json01 = (JSONObject) new JSONTokener(
											zanList.get(j).toString())
											.nextValue();
									zanuserId = json01.getString("userId");
									username = json01.getString("userName");
									username = NullFomat
											.nullSafeString2(username);
									rename = json01.getString("reName");
									rename = NullFomat.nullSafeString2(rename);
									alias = json01.getString("alias");
									alias = NullFomat.nullSafeString2(alias);
									if (!("".equals(rename))) {
										zanStr = zanStr + rename + ",";
									} else if (!"".equals(alias)) {
										zanStr = zanStr + alias + ",";
									} else {
										if (!"".equals(username)) {
											zanStr = zanStr + username + ",";
										}
									}
									pPage.getZanUser().add(zanuserId);
								}
								if (zanStr.length() > 0) {
									zanStr = zanStr.substring(0,
											zanStr.length() - 1);
								}
							}
							// The string is stored even when empty, then zanStr is reset so the
							// next item starts fresh.
							pPage.setZanList(zanStr);
							zanStr = "";
							items.add(pPage);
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
				// The connection manager is shut down on every path, including after the early
				// "success" return.
				hc.getConnectionManager().shutdown();
			}
			return "faile";
		}

		// 运行在UI线程中，在doInBackground（）执行完毕后执行
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onDestroy sets mList to null, so a task that finishes after the activity is
			// destroyed stops here.
			if (mList == null) {
				return;
			}
			// 执行完就让菊花不见
			if ("success".equals(result)) {
				// pAdapter is created here on a successful first load, otherwise by the first
				// successful pull-up page.
				pAdapter = new PersonalAdapter(PersonalActivity.this);
				pAdapter.setData(mList); 
				list = mPullRefreshListView.getRefreshableView();
				list.addHeaderView(getheadView());
				list.setAdapter(pAdapter);
				// The loading dialog is dismissed on both outcomes. On failure the list stays
				// without an adapter until a pull-up page loads.
				dismissLoadingDialog();
			} else {
				dismissLoadingDialog();
			}
		}

	}

	/**
	 * Builds the profile header from the m-prefixed fields of the latest response. The name uses
	 * reName, then alias, and otherwise userName as it is.
	 */
	private View getheadView() {
		View view = LayoutInflater.from(PersonalActivity.this).inflate(
				R.layout.jzj_circle_head, null);
		TextView usernames = (TextView) view.findViewById(R.id.textView1);
		if (!"".equals(NullFomat.nullSafeString2(mrename))) {
			usernames.setText(mrename);
		} else if (!"".equals(NullFomat.nullSafeString2(malias))) {
			usernames.setText(malias);
		} else {
			usernames.setText(muser);
		}
		ImageView headimags = (ImageView) view.findViewById(R.id.profile_image);
		ImageView title_bg = (ImageView) view.findViewById(R.id.title_bg);
		// An uploaded background URL wins. Otherwise backImageId is a 1-based index into
		// ImageChick.imags, so "3" selects imags[2]. With neither, the layout's own background
		// stays.
		if(!"".equals(NullFomat.nullSafeString2(uploadBackImage))){
			ImageLoader.getInstance().displayImage(
					uploadBackImage, title_bg);
		}else if(!"".equals(NullFomat.nullSafeString2(mbackImage))){
			int id=Integer.parseInt(mbackImage);
			title_bg.setImageResource(ImageChick.imags[id - 1]);
		}
		ImageLoader.getInstance().displayImage(mheadImage,
				headimags);
		return view;
	}

	public void openPersonal(View view) {
		// JzjActivity.isCircle is set globally before being copied into the extra. The target is
		// the user of pPage, the last item parsed, or the current user when nothing has been
		// parsed or that item has no userId.
		JzjActivity.isCircle=true;
		Intent intent=new Intent(PersonalActivity.this,
				SimpleMessageActivity.class);
		intent.putExtra("userId", MainActivity.userid);
		if(pPage==null){
			intent.putExtra("targetUserId", MainActivity.userid);
			intent.putExtra("isCircle", JzjActivity.isCircle);
			startActivity(intent);
		}else{
			String user=NullFomat.nullSafeString2(pPage.getUserId());
			if("".equals(user)){
				intent.putExtra("targetUserId", MainActivity.userid);
			}else{
				intent.putExtra("targetUserId", pPage.getUserId());
			}
			
			intent.putExtra("isCircle", JzjActivity.isCircle);
			startActivity(intent);
		}
		
	}

	/**
	 * Pull-up loader: same request and per-item parsing as ShowTask, but results go into mLists
	 * and reach mList only in onPostExecute on the UI thread.
	 */
	class ShowCircleTask extends AsyncTask<String, Integer, String> {
		JSONObject data = null;
		Bundle bd = new Bundle();
		int count = 0;
		String username = null, rename = null, alias = null;
		/**
		 * No barCode or pubInfoId field is declared here, so type 3 and 7 items assign the
		 * activity's pubInfoId, while types 2, 4, 5 and 6 pass those values straight to the page.
		 */
		String userId = null,backImageId=null;
		String zanuserId = "";
		String typeId = "";
		String productImage = "";
		String productName = "";
		String shareDesc = "";
		String shareUrl = ""; 
		List<PersonalPage> items = mLists;
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(String... params) {
			String userid = params[0];
			String page = params[1];
			String pageSize = params[2];
			String targetUserId=params[3];
			HttpClient hc = new DefaultHttpClient();
			String path = RequestPath.personalCommentnew;
			HttpPost request = new HttpPost(path);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("userId",
					userid);
			NameValuePair nameValuePairs2 = new BasicNameValuePair("page", page);
			NameValuePair nameValuePairs3 = new BasicNameValuePair("pageSize",
					pageSize);
			NameValuePair nameValuePairs4 = new BasicNameValuePair("targetUserId",
					targetUserId);
			parameters.add(nameValuePairs);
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
					// 解析返回值
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) commentsParser
							.nextValue();
					data = jsonObject.getJSONObject("data");
					// The header fields are refreshed from every page, but uploadBackImage keeps
					// whatever ShowTask set.
					JSONObject json = data.getJSONObject("userHeadResult");
					muser = json.getString("userName");
					mheadImage = json.getString("headImg");
					malias = json.getString("alias");
					mrename = json.getString("reName");
					mbackImage = json.getString("backImageId");
					JSONArray infos = data.getJSONArray("infos");
					if (infos.length() > 0) {
						for (int i = 0; i < infos.length(); i++) {
							pPage = new PersonalPage();
							JSONObject jsonObject2 = (JSONObject) new JSONTokener(
									infos.get(i).toString()).nextValue();
							userId = jsonObject2.getString("userId");
							pPage.setUserId(userId);
							headImg = jsonObject2.getString("headImg");
							pPage.setHeadImage(headImg);
							rename = jsonObject2.getString("reName");
							rename = NullFomat.nullSafeString2(rename);
							userName = jsonObject2.getString("userName");
							userName = NullFomat.nullSafeString2(userName);
							alias = jsonObject2.getString("alias");
							alias = NullFomat.nullSafeString2(alias);
							if (!("".equals(rename))) {
								pPage.setUserName(rename);
							} else if (!"".equals(alias)) {
								pPage.setUserName(alias);
							} else {
								if (!"".equals(userName)) {
									pPage.setUserName(userName);
								}
							}
							content = jsonObject2.getString("infoContent");
							pPage.setContent(content);
							addTime = jsonObject2.getString("addTime");
							SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
							String date = sdf.format(new Date(Long
									.parseLong(addTime)));
							pPage.setTime(date);
							infoId = jsonObject2.getString("infoId");
							pPage.setInfoId(infoId);
							backImageId = jsonObject2.getString("backImageId");
							pPage.setBackImageId(backImageId);
							typeId = jsonObject2.getString("typeId");
							pPage.setTypeId(typeId);
							if ("1".equals(NullFomat.nullSafeString2(typeId))) {
								files = jsonObject2.getJSONArray("files");
								pPage.setProductImage(files.get(0).toString());
								shareDesc = jsonObject2.getString("shareDesc");
								pPage.setShareDesc(shareDesc);
								shareUrl = jsonObject2.getString("shareUrl");
								pPage.setShareUrl(shareUrl);
							} else if ("2".equals(NullFomat.nullSafeString2(typeId))) {
								productImage = jsonObject2
										.getString("productImage");
								pPage.setProductImage(productImage);
								shareDesc = jsonObject2.getString("shareDesc");
								pPage.setShareDesc(shareDesc);
								shareUrl = jsonObject2.getString("shareUrl");
								pPage.setShareUrl(shareUrl);
								pPage.setBarCode(jsonObject2.getString("barCode"));
							} else if ("3".equals(NullFomat.nullSafeString2(typeId))) {
								productImage = jsonObject2
										.getString("productImage");
								pPage.setProductImage(productImage);
								shareDesc = jsonObject2
										.getString("sharedPlace");
								pPage.setShareDesc(shareDesc);
								productName = jsonObject2
										.getString("shareDesc");
								pPage.setProductName(productName);
								pubInfoId = jsonObject2.getString("sharedId");
								pPage.setPubInfoId(pubInfoId);
							} else if ("4".equals(NullFomat.nullSafeString2(typeId))) {
								productImage = jsonObject2
										.getString("productImage");
								pPage.setProductImage(productImage);
								productName = jsonObject2
										.getString("productName");
								pPage.setProductName(productName);
								 shareDesc = jsonObject2
								 .getString("shareDesc");
									if(!"".equals(NullFomat.nullSafeString2(shareDesc))){
										pPage.setShareDesc(shareDesc);
									}else{
										pPage.setShareDesc(content);
									}
								pPage.setBarCode(jsonObject2.getString("barCode"));
							} else if ("0".equals(NullFomat.nullSafeString2(typeId))) {
								files = jsonObject2.getJSONArray("files");
								for (int j = 0; j < files.length(); j++) {
									UserImgs m = new UserImgs();
									m.setUrls(files.get(j).toString());
									pPage.getImages().add(m);
								}
							}else if ("5".equals(NullFomat.nullSafeString2(typeId))) {
								productImage = jsonObject2
										.getString("productImage");
								pPage.setProductImage(productImage);
								 shareDesc = jsonObject2
								 .getString("shareDesc");
								 pPage.setShareDesc(shareDesc);
								shareUrl = jsonObject2.getString("shareUrl");
								pPage.setShareUrl(shareUrl);
								pPage.setPubInfoId(jsonObject2.getString("sharedId"));
							}else if ("6".equals(NullFomat.nullSafeString2(typeId))) {
								productImage = jsonObject2
										.getString("productImage");
								pPage.setProductImage(productImage);
								 shareDesc = jsonObject2
								 .getString("shareDesc");
								 pPage.setShareDesc(shareDesc);
								shareUrl = jsonObject2.getString("shareUrl");
								pPage.setShareUrl(shareUrl);
								pPage.setPubInfoId(jsonObject2.getString("sharedId"));
							}else if ("7".equals(NullFomat.nullSafeString2(typeId))) {
								productImage = jsonObject2
										.getString("productImage");
								pPage.setProductImage(productImage);
								productName =jsonObject2.getString("sharedPlace");
								pPage.setProductName(productName);
								 shareDesc = jsonObject2
								 .getString("sharedTime");
								SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
								String date2 = sdf2.format(new Date(Long
										.parseLong(shareDesc)));
								 pPage.setShareDesc(date2);
								pubInfoId = jsonObject2.getString("sharedId");
								pPage.setPubInfoId(pubInfoId);
							}
							// Unlike ShowTask, setZanList is called only inside this branch, so an
							// item without likers never has its zan list set here.
							zanList = jsonObject2.getJSONArray("zanList");
							if (zanList.length() > 0) {
								for (int j = 0; j < zanList.length(); j++) {
									JSONObject json01 = (JSONObject) new JSONTokener(
											zanList.get(j).toString())
											.nextValue();
									zanuserId = json01.getString("userId");
									username = json01.getString("userName");
									username = NullFomat
											.nullSafeString2(username);
									rename = json01.getString("reName");
									rename = NullFomat.nullSafeString2(rename);
									alias = json01.getString("alias");
									alias = NullFomat.nullSafeString2(alias);
									if (!("".equals(rename))) {
										zanStr = zanStr + rename + ",";
									} else if (!"".equals(alias)) {
										zanStr = zanStr + alias + ",";
									} else {
										if (!"".equals(username)) {
											zanStr = zanStr + username + ",";
										}
									}
									pPage.getZanUser().add(zanuserId);
								}
								if (zanStr.length() > 0) {
									zanStr = zanStr.substring(0,
											zanStr.length() - 1);
								}
								pPage.setZanList(zanStr);
								zanStr = "";
							}
							items.add(pPage);
						}
					}
					// "success" is returned even for an empty infos array, so a page past the end
					// adds nothing and shows no toast.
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

		// 运行在UI线程中，在doInBackground（）执行完毕后执行
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Guards against the lists nulled by onDestroy.
			if (mList == null) {
				return;
			}
			if ("success".equals(result)) {
				// mLists holds only this page because the pull-up handler cleared it before
				// starting the task.
				mList.addAll(mLists);
				// If ShowTask failed, the first successful page creates the adapter and header
				// here.
				if (pAdapter == null) {
					pAdapter = new PersonalAdapter(PersonalActivity.this);
					pAdapter.setData(mList);
					list = mPullRefreshListView.getRefreshableView();
					list.addHeaderView(getheadView());
					list.setAdapter(pAdapter);
				}
				pAdapter.notifyDataSetChanged();
				// onRefreshComplete ends the pull indicator on both outcomes.
				mPullRefreshListView.onRefreshComplete();
			} else {
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(PersonalActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			}
		}

	}

	public void back(View view) {
		finish();
	}
	/**
	 * 
	 * @Description 根据信息ID查找朋友圈分享内容

	 */
	class IntentTask extends AsyncTask<String, Integer, String> {
		JSONArray dataArray;
		Bundle bd = new Bundle();
		int count = 0;
		String username = null, headImg = null, content = null, addTime = null;

		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(String... params) {
			// params are the tapped item's infoId and the current userId. The result is "success"
			// only for a 200 response whose data array has at least one element.
			String itemInfoId = params[0];
			String userId=params[1];
			HttpClient hc = new DefaultHttpClient();
			String path = RequestPath.infoIdPath;
			HttpPost request = new HttpPost(path);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("infoId",
					itemInfoId);
			NameValuePair nameValuePairs4 = new BasicNameValuePair("userId",
					userId);
			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs4);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					// 解析返回值
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) commentsParser
							.nextValue();
					// A missing or non-array data key throws JSONException and gives "faile".
					dataArray = jsonObject.getJSONArray("data");
					if (dataArray.length() > 0) {
						for (int i = 0; i < dataArray.length(); i++) {
							// Each element is stored as a string under array0, array1, … in the db
							// Bundle made by the tap that started this task. It is written here
							// before onPostExecute attaches it.
							db.putString("array" + i, dataArray.get(i).toString());
						}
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

		// 运行在UI线程中，在doInBackground（）执行完毕后执行
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both branches start CircleDetailsActivity with the same extras. They differ only in
			// counts, which is the data array length on success and 0 when no array was parsed.
			if ("success".equals(result)) {
				Intent intent = new Intent(PersonalActivity.this,
						CircleDetailsActivity.class);
				// userId carries targetUserId, the feed owner, not the poster read from the tapped
				// item.
				intent.putExtra("userId", targetUserId);
				intent.putExtra("headImage", headImage);
				intent.putExtra("time", time);
				intent.putExtra("content", content2);
				intent.putExtra("zanList", zanList2);
				intent.putExtra("userName", userName2);
				intent.putExtra("infoId", infoIds);
				intent.putExtra("productImage", productImage);
				intent.putExtra("productName", productName);
				intent.putExtra("shareDesc", shareDesc);
				intent.putExtra("shareUrl", shareUrl);
				intent.putExtra("barCode", barCodes);
				intent.putExtra("pubInfoId", pubInfoId);
				intent.putExtra("typeId", typeId);
				// count and userSize tell the receiver how many url and userid keys db holds;
				// counts does the same for the array keys.
				intent.putExtra("count", personalPage.getImages().size());
				intent.putExtra("counts", dataArray.length());
				intent.putExtra("userSize", personalPage.getZanUser().size());
				intent.putExtras(db);
				startActivity(intent);
			} else {
				Intent intent = new Intent(PersonalActivity.this,
						CircleDetailsActivity.class);
				intent.putExtra("userId", targetUserId);
				intent.putExtra("headImage", headImage);
				intent.putExtra("time", time);
				intent.putExtra("content", content2);
				intent.putExtra("zanList", zanList2);
				intent.putExtra("userName", userName2);
				intent.putExtra("infoId", infoIds);
				intent.putExtra("productImage", productImage);
				intent.putExtra("productName", productName);
				intent.putExtra("shareDesc", shareDesc);
				intent.putExtra("shareUrl", shareUrl);
				intent.putExtra("barCode", barCodes);
				intent.putExtra("pubInfoId", pubInfoId);
				intent.putExtra("typeId", typeId);
				intent.putExtra("count", personalPage.getImages().size());
				// dataArray stays null when the request failed
				intent.putExtra("counts", dataArray == null ? 0 : dataArray.length());
				intent.putExtra("userSize", personalPage.getZanUser().size());
				intent.putExtras(db);
				startActivity(intent);
			}
		}
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the lists makes any pending task's onPostExecute return early instead of
        // touching the adapter.
        mList.clear();
        mList = null;
        mLists.clear();
        mLists = null;
      // System.gc only requests a collection; the runtime may ignore it.
      System.gc();
    }
}
