/*
 * Shows a feed of circle posts, with their comments and likes, for the signed-in user. onCreate
 * builds a header from the JzjActivity profile fields, binds WeChatAdapter to mList, shows a
 * loading dialog and starts ShowTask. ShowTask posts MainActivity.userid to
 * RequestPath.newCirclePathnew, turns each JSON entry into a UserInfo on a background thread, and
 * appends the results to mList on the UI thread. The adapter's click callback toggles the current
 * user in a post's like data locally, then sends ZanTask or QuZanTask to the server. A result with
 * request code 1 appends a locally built comment map to the post at the returned position.
 */
package com.talrero.circle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrero.activity.JzjActivity;
import com.talrero.activity.MainActivity;
import com.talrero.custom.CircleLoadingDialog;
import com.talrero.grzx.BgImageMainActivity;
import com.talrero.model.UserImgs;
import com.talrero.model.UserInfo;
import com.talrero.utils.ImageChick;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

/**
 * 回复main
 */
public class CircleNewReplayActivity extends Activity implements WeChatAdapter.Callback {
	private ImageView addCircle;
	ListView list;
	WeChatAdapter mWeChatAdapter;
	/**
	 * Backing list of the adapter. Rows are appended only in ShowTask.onPostExecute and changed in
	 * place by click and onActivityResult, and each of these calls notifyDataSetChanged
	 * afterwards.
	 */
	List<UserInfo> mList = new ArrayList<UserInfo>();
	
	/**
	 * Holds the comment map being built. A new HashMap is assigned for every comment because each
	 * map object is stored in a post's comment list, so reusing one would make all entries share
	 * the same contents.
	 */
	Map<String, String> map;
	/**
	 * These statics are overwritten by ShowTask while it parses, and they keep the values from the
	 * last post or array it read.
	 */
	public static String userId;
	public static JSONArray commentList;
	public static JSONArray zanList;
	public static JSONArray files;
	/**
	 * Raw body of the last feed response with status 200, set by ShowTask.
	 */
	public static String res = null;
	public static JSONObject reply = null;
	String infoContent;
	String infoId;
	String userName;
	String addTime;
	private ImageView title_bg;
	/** 背景图片 */
	public static String backImageId = null;
	String headImg;
	/**
	 * Post that ShowTask is currently filling in; it is reassigned for every entry of the data
	 * array.
	 */
	public static UserInfo mUserInfo;
	public static boolean isZan = false;
	String rename;
	String malias;
	String mrename;
	String mbackImage;
	String mheadImage;
	String muser;
	String alias;
	int page = 2;
	/**
	 * Collects the like names for one post during parsing and is reset to empty after each post,
	 * so names do not carry over into the next post.
	 */
	String zanStr = "";

	/**定义更新界面标志*/
  	public static final int REFRESH = 0;
	
	/** 保存用户信息 */
	private SharedPreferences sp = null;

	/**
	 * Created by showLoadingDialog and closed by dismissLoadingDialog when ShowTask finishes,
	 * whatever its result.
	 */
	public CircleLoadingDialog dialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_circle_newreplay_main);
		addCircle = (ImageView) findViewById(R.id.addCircle);
		list = (ListView) findViewById(R.id.commentlist);
		// Reads the saved preset background id from the isLogin preferences, or empty when none is
		// stored; getheadView uses it below.
		sp = getSharedPreferences("isLogin", MODE_PRIVATE);
		backImageId = sp.getString("backImageId", "");
		mWeChatAdapter = new WeChatAdapter(this, mList, this);
		// The header is added before setAdapter because ListView on platform versions before 4.4
		// throws if a header view is added after an adapter has been set.
		list.addHeaderView(getheadView());
		list.setAdapter(mWeChatAdapter);	
		// The dialog is shown before the load starts so that ShowTask.onPostExecute has a dialog
		// to close.
		showLoadingDialog();
		initView();
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		
	}



	/**
	 * 加载数据
	 */
	public void initView() {
		// Runs the feed load for the logged-in user. onPostExecute appends rather than replaces,
		// so each run adds another copy of the posts; in this class onCreate is the only caller.
		ShowTask st = new ShowTask();
		st.execute(MainActivity.userid);
	}
	
	public void showLoadingDialog() {
		dialog = new CircleLoadingDialog(this, R.style.myTransparent);
		dialog.showDialog();
	}
	
	public void dismissLoadingDialog() {
		// Covers a dialog that was never created or has already been dismissed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 头部布局
	 * 
	 * @return
	 */
	private View getheadView() {
		View view = LayoutInflater.from(this).inflate(R.layout.jzj_circle_head,
				null);
		TextView username = (TextView) view.findViewById(R.id.textView1);
		// The display name prefers the alias and falls back to the account username when the alias
		// is empty.
		if ("".equals(JzjActivity.alias)) {
			username.setText(JzjActivity.username);
		} else {
			username.setText(JzjActivity.alias);
		}
		ImageView headimag = (ImageView) view.findViewById(R.id.profile_image);
		title_bg = (ImageView) view.findViewById(R.id.title_bg);
		backImageId = NullFomat.nullSafeString2(backImageId);
		// A background image URL in MainActivity.uploadBackImage takes precedence; otherwise a
		// stored preset id picks a bundled image.
		if(!"".equals(NullFomat.nullSafeString2(MainActivity.uploadBackImage))) {
			ImageLoader.getInstance().displayImage(MainActivity.uploadBackImage, title_bg);
		}
		else if(!"".equals(backImageId)) {
			// Preset ids are 1-based, so id "3" selects ImageChick.imags[2]; a non-numeric id
			// throws NumberFormatException from parseInt.
			int backImage = Integer.parseInt(backImageId);
			title_bg.setImageResource(ImageChick.imags[backImage-1]);
		}
		ImageLoader.getInstance().displayImage(JzjActivity.headimg, headimag);
		return view;
	}


	/**
	 * 打开个人详细信息
	 * 
	 * @param v
	 */
	public void openPersonal(View v) {
		Intent intent = new Intent(this, PersonalActivity.class);
		// userId and targetUserId both carry the current user's id, so the profile opened is the
		// user's own.
		intent.putExtra("userId", MainActivity.userid);
		if(!"".equals(JzjActivity.alias)) {
			intent.putExtra("username", JzjActivity.alias);
		}
		else {
			intent.putExtra("username", JzjActivity.username);
		}
		intent.putExtra("headimag", JzjActivity.headimg);
		intent.putExtra("backImageId", backImageId);
		intent.putExtra("targetUserId", MainActivity.userid);
		this.startActivity(intent);
		
	}

	/**
	 * 后退
	 * 
	 * @param v
	 */
	public void back(View v) {
		this.finish();
	}

	

	public void subComment(View view) {
	
	}

	/**
	 * 接收回复结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled, and a null Intent leaves the list untouched.
		switch (requestCode) {
		case 1:
			if (data == null) {
				break;
			}
			String comment = data.getStringExtra("comment");
			// position indexes mList and defaults to 0 when the extra is missing. A
			// parentCommentId of "0" marks a top-level comment; any other value marks a reply to
			// eachName.
			int position = data.getIntExtra("position", 0);
			String parentCommentId = data.getStringExtra("parentCommentId");
			String eachName = data.getStringExtra("eachName");
			if(!"".equals(comment)) {
				map = new HashMap<String, String>();
				// The map uses the keys user, content and userId that ShowTask also writes, plus
				// headimag, username and combackImageId. A top-level comment by alias Li reading
				// hi becomes user "Li:hi". If both alias and username are empty, no user key is
				// set.
				if("0".equals(parentCommentId)) {
					if(!"".equals(JzjActivity.alias)) {
						map.put("user", JzjActivity.alias + ":" + comment);
					}
					else if(!"".equals(JzjActivity.username)){
						map.put("user", JzjActivity.username + ":" + comment);
					}
					map.put("combackImageId", JzjActivity.backImageId);
					map.put("headimag", JzjActivity.headimg);
					if("".equals(JzjActivity.alias)) {
						map.put("username", JzjActivity.username);
					}
					else {
						map.put("username", JzjActivity.alias);
					}
					map.put("content", comment);
					map.put("userId", MainActivity.userid);					
				}
				else {
					if(!"".equals(JzjActivity.alias)) {
						map.put("user", JzjActivity.alias + "回复" + eachName + ":" + comment);
					}
					else if(!"".equals(JzjActivity.username)) {
						map.put("user", JzjActivity.username + "回复" + eachName + ":" + comment);
					}
					map.put("combackImageId", JzjActivity.backImageId);
					map.put("headimag", JzjActivity.headimg);
					if("".equals(JzjActivity.alias)) {
						map.put("username", JzjActivity.username);
					}
					else {
						map.put("username", JzjActivity.alias);
					}
					map.put("content", comment);
					map.put("userId", MainActivity.userid);					
				}
				// This method only updates the local copy of the post at that position.
				UserInfo aa = mList.get(position);
				aa.getComment().add(map);
				mWeChatAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	

	/**
	 * position indexes mList directly. Whether the current user's id is in the post's getZanUser
	 * list decides if this tap likes or unlikes.
	 */
	@Override
	public void click(View v, int position) {
		System.out.println(position);

		UserInfo u = mList.get(position);
		String infoId = u.getInfoId();

		// The id list and the comma-separated name string are both updated locally before the
		// request is sent, and the result of neither task changes them afterwards.
		if (u.getZanUser().contains(MainActivity.userid)) {
			// 取消赞
			u.getZanUser().remove(MainActivity.userid);
			String names = u.getZanList();
			// The name removed must be the same one appended when liking below: alias if
			// non-empty, otherwise username. The first name has no leading comma, so "B,C" loses
			// "B," and becomes "C". A later name loses its leading comma, so "A,B,C" becomes
			// "A,C". A lone "B" becomes "".
			if(!"".equals(JzjActivity.alias)) {
				if(names.startsWith(JzjActivity.alias)) {
					names = removeZanName(names, JzjActivity.alias);
					
				}
				else {
					
					names = removeZanName(names, JzjActivity.alias);
				}
			}
			else {
				if(names.startsWith(JzjActivity.username)) {
					names = removeZanName(names, JzjActivity.username);
				}
				else {
					names = removeZanName(names, JzjActivity.username);
				}
			}
			u.setZanList(names);
			QuZanTask rt = new QuZanTask();
			rt.execute(infoId, MainActivity.userid);

		} else {
			// 点赞
			u.getZanUser().add(MainActivity.userid);
			String names = u.getZanList();
			// The appended name is the alias when non-empty, otherwise the username. "A" with
			// alias B becomes "A,B", and an empty string becomes just "B".
			if(!"".equals(JzjActivity.alias)) {
				if (names.equals("")) {
					names = JzjActivity.alias;
				} else {
					names = names.concat("," + JzjActivity.alias);
				}
			}
			else {
				if (names.equals("")) {
					names = JzjActivity.username;
				} else {
					names = names.concat("," + JzjActivity.username);
				}
			}
			u.setZanList(names);
			ZanTask zt = new ZanTask();
			zt.execute(infoId, MainActivity.userid);
		}
		// Redraws at once, so the like state changes without waiting for the request.
		mWeChatAdapter.notifyDataSetChanged();
	}

	/**
	 * Splits the names on commas, removes the first entry equal to name and joins the rest with
	 * commas. "A,B,A" without A gives "B,A". A name that is not present leaves the string
	 * unchanged, and "" stays "".
	 */
	private String removeZanName(String names, String name) {
		List<String> parts = new ArrayList<String>(Arrays.asList(names.split(",")));
		parts.remove(name);
		return TextUtils.join(",", parts);
	}

	/**
	 * Loads the feed in the background, collects the posts in its own loaded list and hands them
	 * to mList in onPostExecute on the UI thread. Inside this task, its fields backImageId and
	 * headImg hide the activity fields of the same names.
	 */
	class ShowTask extends AsyncTask<String, Integer, String> {
		// the parsed posts; the list shown changes on the UI thread only
		List<UserInfo> loaded = new ArrayList<UserInfo>();
		Bundle bd = new Bundle();
		int count = 0;
		String username = null;
		String zanalias = null;
		String zanRename = null;
		String backImageId = null;
		String combackImageId = null;
		String comuserName = null;
		String headImg = null;
		String zanuserId = "";
		String typeId = "";
		String productImage = "";
		String productName = "";
		String shareDesc = "";
		String shareUrl = "";
		String parentCommentId = "";
		String commentId = "";
		String targetUserId = "";
		String targetUserName = "";
		String targetAlias = "";
		String targetReName = "";

		@Override
		protected String doInBackground(String... params) {
			String userid = params[0];
			HttpClient hc = new DefaultHttpClient();
			// Sends the user id as a UTF-8 form field and expects a JSON object whose data key is
			// an array of posts.
			HttpPost request = new HttpPost(RequestPath.newCirclePathnew);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("userId",
					userid);
			parameters.add(nameValuePairs);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// A status other than 200 falls through to "faile". So does an empty data array,
				// which leaves mList unchanged.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					res = EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONTokener parser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) parser.nextValue();
					JSONArray dataArray = jsonObject.getJSONArray("data");
					if (dataArray.length() > 0) {
						for (int i = 0; i < dataArray.length(); i++) {
							// Each array element becomes a new UserInfo. getString throws
							// JSONException for any missing key, which ends the whole load and
							// discards the posts already parsed, because loaded is only appended
							// on success.
							mUserInfo = new UserInfo();
							JSONTokener parser2 = new JSONTokener(dataArray.get(i)
									.toString());
							JSONObject json = (JSONObject) parser2.nextValue();
							userId = json.getString("userId");
							mUserInfo.setUserId(userId);
							headImg = json.getString("headImg");
							mUserInfo.setHeadImage(headImg);
							rename = json.getString("reName");
							rename = NullFomat.nullSafeString2(rename);
							userName = json.getString("userName");
							userName = NullFomat.nullSafeString2(userName);
							alias = json.getString("alias");
							alias = NullFomat.nullSafeString2(alias);
							// The display name prefers reName, then alias, then userName; if all
							// three are empty, no name is set.
							if(!"".equals(rename)) {
								mUserInfo.setUserName(rename);
							}
							else if(!"".equals(alias)) {
								mUserInfo.setUserName(alias);
							}
							else if(!"".equals(userName)){
								mUserInfo.setUserName(userName);
							}
							infoContent = json.getString("infoContent");
							mUserInfo.setContent(infoContent);
							addTime = json.getString("addTime");
							// The age is now minus addTime in milliseconds, bucketed with integer
							// division. 2.5 days (216000000 ms) gives 216000000 / 86400000 = 2,
							// shown as "2天前". Anything over seven days shows "7天前", and anything
							// under a minute shows "刚刚".
							long ntime = new Date().getTime();
							long ctime = Long.parseLong(addTime);
							long res = ntime - ctime;
							if (res > 7 * 86400000) {
								mUserInfo.setTime("7天前");
							} else if (res > 86400000 && res < 7 * 86400000) {
								mUserInfo.setTime(res / 86400000 + "天前");
							} else if (res > 3600000 && res < 86400000) {
								mUserInfo.setTime(res / 3600000 + "小时前");
							} else if (res > 60000 && res < 3600000) {
								mUserInfo.setTime(res / 60000 + "分钟前");
							} else if (res < 60000) {
								mUserInfo.setTime("刚刚");
							}
							infoId = json.getString("infoId");
							mUserInfo.setInfoId(infoId);
							backImageId = json.getString("backImageId");
							mUserInfo.setBackImageId(backImageId);
							typeId = json.getString("typeId");
							mUserInfo.setTypeId(typeId);
							// typeId selects which fields are read. "1" takes the first entry of
							// files as its image. "2" and "4" read productImage. "4" falls back to
							// infoContent when shareDesc is empty. "0" collects every file URL
							// into getImages().
							if("1".equals(NullFomat.nullSafeString2(typeId))){
								// JSONArray.get(0) throws JSONException when files is empty, which
								// ends the load as a failure.
								files = json.getJSONArray("files");
								mUserInfo.setProductImage(files.get(0).toString());
								shareDesc = json.getString("shareDesc");
								mUserInfo.setShareDesc(shareDesc);
								shareUrl = json.getString("shareUrl");
								mUserInfo.setShareUrl(shareUrl);
							}
							else if("2".equals(NullFomat.nullSafeString2(typeId))){
								// Types "2" and "4" also read barCode with getString, so a missing
								// barCode fails the load like any other missing key.
								productImage = json.getString("productImage");
								mUserInfo.setProductImage(productImage);
								shareDesc = json.getString("shareDesc");
								mUserInfo.setShareDesc(shareDesc);
								shareUrl = json.getString("shareUrl");
								mUserInfo.setShareUrl(shareUrl);
								mUserInfo.setBarCode(json.getString("barCode"));
							}
							else if ("4".equals(NullFomat.nullSafeString2(typeId))) {
								productImage = json.getString("productImage");
								mUserInfo.setProductImage(productImage);
								productName = json.getString("productName");
								mUserInfo.setProductName(productName);
								shareDesc = json.getString("shareDesc");
								if(!"".equals(NullFomat.nullSafeString2(shareDesc))) {
									mUserInfo.setShareDesc(shareDesc);
								}
								else{
									mUserInfo.setShareDesc(infoContent);
								}
								mUserInfo.setBarCode(json.getString("barCode"));
							}
							else if("0".equals(NullFomat.nullSafeString2(typeId))){
								files = json.getJSONArray("files");
								for (int ii = 0; ii < files.length(); ii++) {
									UserImgs ui = new UserImgs();
									ui.setUrls(files.get(ii).toString());
									mUserInfo.getImages().add(ui);
								}
							}
							// Each comment becomes a map holding parentCommentId, commentId,
							// eachName and a ready-made user line. eachName is the first non-empty
							// of the author's reName, alias and userName.
							commentList = json.getJSONArray("commentList");
							if (commentList.length() > 0) {
								for (int t = 0; t < commentList.length(); t++) {
									JSONTokener parser3 = new JSONTokener(
											commentList.get(t).toString());
									JSONObject json01 = (JSONObject) parser3
											.nextValue();
									commentId = json01.getString("commentId");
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
									if(!"".equals(zanRename)) {
										map.put("eachName", zanRename);
									}
									else if(!"".equals(zanalias)) {
										map.put("eachName", zanalias);
									}
									else if(!"".equals(username)) {
										map.put("eachName", username);
									}
									// A top-level comment reads "author:content"; for example,
									// reName Zhao with text yes gives "Zhao:yes".
									if ("0".equals(parentCommentId)) {
										if(!"".equals(zanRename)) {
											map.put("user", zanRename + ":" + content);
										}
										else if(!"".equals(zanalias)){
											map.put("user", zanalias + ":" + content);
										}
										else if(!"".equals(username)){
											map.put("user", username + ":" + content);
										}
										
										map.put("content", content);
										map.put("userId", userId);

										mUserInfo.getComment().add(map);
									} else {
										// A reply names its target by targetReName, then
										// targetAlias, then targetUserName. If all three target
										// names are empty, the map gets no user key but is still
										// added.
										if(!"".equals(NullFomat.nullSafeString2(targetReName))) {
											if(!"".equals(zanRename)) {
												map.put("user", zanRename + "回复" + targetReName + ":" + content);
											}
											else if(!"".equals(zanalias)) {
												map.put("user", zanalias + "回复" + targetReName + ":" + content);
											}
											else if(!"".equals(username)) {
												map.put("user", username + "回复" + targetReName + ":" + content);
											}
										}
										else if(!"".equals(NullFomat.nullSafeString2(targetAlias))) {
											if(!"".equals(zanRename)) {
												map.put("user", zanRename + "回复" + targetAlias + ":" + content);
											}
											else if(!"".equals(zanalias)) {
												map.put("user", zanalias + "回复" + targetAlias + ":" + content);
											}
											else if(!"".equals(username)) {
												map.put("user", username + "回复" + targetAlias + ":" + content);
											}
										}
										else if(!"".equals(NullFomat.nullSafeString2(targetUserName))) {
											if(!"".equals(zanRename)) {
												map.put("user", zanRename + "回复" + targetUserName + ":" + content);
											}
											else if(!"".equals(zanalias)) {
												map.put("user", zanalias + "回复" + targetUserName + ":" + content);
											}
											else if(!"".equals(username)) {
												map.put("user", username + "回复" + targetUserName + ":" + content);
											}
										}
										map.put("content", content);
										map.put("userId", userId);

										mUserInfo.getComment().add(map);
									}
							}
							}
							// Every liker's id goes into getZanUser, but a name is added only when
							// reName, alias or userName is non-empty, so the name string can list
							// fewer people than the id list.
							zanList = json.getJSONArray("zanList");
							if (zanList.length() > 0) {
								for (int s = 0; s < zanList.length(); s++) {
									JSONTokener parser3 = new JSONTokener(
											zanList.get(s).toString());
									JSONObject json01 = (JSONObject) parser3
											.nextValue();
									zanuserId = json01.getString("userId");
									username = json01.getString("userName");
									username = NullFomat.nullSafeString2(username);
									zanRename = json01.getString("reName");
									zanRename = NullFomat.nullSafeString2(zanRename);
									zanalias = json01.getString("alias");
									zanalias = NullFomat.nullSafeString2(zanalias);
									if(!"".equals(zanRename)) {
										zanStr += zanRename + ",";
									}
									else if(!"".equals(zanalias)) {
										zanStr += zanalias + ",";
									}
									else if(!"".equals(username)) {
										zanStr += username + ",";
									}
									mUserInfo.getZanUser().add(zanuserId);
								}
								// Drops the trailing comma: likers A and B build "A,B," and end as
								// "A,B".
								if (zanStr.length() > 0) {
									zanStr = zanStr.substring(0, zanStr.length() - 1);
								}
							}
							// A post with no likes gets the empty string left by the previous
							// reset.
							mUserInfo.setZanList(zanStr);
							zanStr = "";
							
							loaded.add(mUserInfo);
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
				// Shuts down the client's connection manager on every exit, including the success
				// return.
				hc.getConnectionManager().shutdown();
			}
			return "faile";

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both outcomes close the dialog; only success appends the parsed posts to mList.
			if ("success".equals(result)) {
				mList.addAll(loaded);
				mWeChatAdapter.notifyDataSetChanged();
				dismissLoadingDialog();
			}
			else {
				dismissLoadingDialog();
			}
		}

	}

	/**
	 * Asks the server to record a like by posting userId and infoId to RequestPath.zanPath. It
	 * reports "success" only when the JSON data value parses to a positive count, and
	 * onPostExecute takes no action for either result.
	 */
	class ZanTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		Bundle bd = new Bundle();
		int count = 0;
		String message = null;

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
				HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils
							.toString(response.getEntity(), "UTF-8");
					JSONTokener parser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) parser.nextValue();
					resStr = jsonObject.getString("data");
					resStr = NullFomat.nullSafeString2(resStr);
					message = jsonObject.getString("message");
					if(!"".equals(resStr)) {
						// count holds the parsed data value. Zero or less, an empty value, or any
						// of the caught exceptions yields "faile".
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
			if ("success".equals(result)) {
			}

		}
	}

	/**
	 * Removes the like through RequestPath.qzanPath, using the same parameters and the same
	 * success rule as ZanTask.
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
				HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils
							.toString(response.getEntity(), "UTF-8");
					JSONTokener parser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) parser.nextValue();
					resStr = jsonObject.getString("data");
					resStr = NullFomat.nullSafeString2(resStr);
					message = jsonObject.getString("message");
					if(!"".equals(resStr)) {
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
			if ("success".equals(result)) {
			}

		}
	}

	/**
	 * When a dialog button that uses this listener is pressed, it opens BgImageMainActivity.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			Intent intent = new Intent(CircleNewReplayActivity.this, BgImageMainActivity.class);
			CircleNewReplayActivity.this.startActivity(intent);
		}
	};

}
