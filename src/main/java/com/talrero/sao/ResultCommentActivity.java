/*
 * Shows the comments for one product in a pull-to-refresh list and loads them page by page from
 * RequestPath.loadPath. onCreate starts LoadTask for page 1, which parses the response straight
 * into data and attaches a LoadAdapter over that list. Each pull up at the list's end raises page
 * and runs LoadTask2, which parses into seData and then appends it to data. Both tasks post
 * productId, page and a page size of 10 as a UTF-8 form, read the JSON object's "data" array and
 * turn each entry into a CommentInfo with a display name, five star images, a relative time and
 * image URLs. The comment button opens login or SubmitCommentActivity depending on the saved user
 * id.
 */
package com.talrero.sao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.adapter.LoadAdapter;
import com.talrero.model.CommentInfo;
import com.talrero.model.UserImgs;
import com.talrero.user.LoginActivity;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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

public class ResultCommentActivity extends Activity {
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Backing list of the adapter: LoadTask fills it with the first page and LoadTask2 appends
	 * each later page, so it holds every comment shown so far.
	 */
	private List<CommentInfo> data = new ArrayList<CommentInfo>();
	/**
	 * Holds only the page LoadTask2 is loading; it is cleared before each pull so that
	 * data.addAll(seData) appends just that page.
	 */
	private List<CommentInfo> seData = new ArrayList<CommentInfo>();
	/**
	 * Stays null until a task gets a non-null result; LoadTask2 checks it to choose between
	 * creating the adapter and notifying it.
	 */
	LoadAdapter adapter;
	String productId;
	/**
	 * Last page number requested, starting at 1; raised before each pull-up load and lowered again
	 * when that load fails.
	 */
	int page = 1;
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must stay before setContentView, because Android rejects window feature requests once
		// content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scan_comment_main);
		Intent intent = getIntent();
		productId = intent.getStringExtra("productId");
		LoadTask loadTask = new LoadTask();
		// Arguments travel as Objects and are turned back into strings in doInBackground.
		loadTask.execute(productId, "" + page, "10");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// Only pulling up from the list's end is enabled; the pull-down handler below is left
		// empty.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// getLoadingLayoutProxy(false, true) targets only the footer layout used
						// when pulling from the end.
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setPullLabel("上拉加载更多");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setRefreshingLabel("正在加载");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setReleaseLabel("释放开始加载");
						seData.clear();
						// The page is advanced before the request; LoadTask2 lowers it again if
						// the request fails.
						page = page + 1;
						LoadTask2 loadTask = new LoadTask2();
						loadTask.execute(productId, "" + page, "10");
					}
				});
	}

	public void back(View v) {
		finish();
	}

	public void ToComment(View v) {
		// A missing or empty "userid" counts as not logged in and opens
		// LoginActivity instead.
		sp = this.getSharedPreferences("isLogin", MODE_PRIVATE);
		String userid = sp.getString("userid", "");
		if ("".equals(userid)) {
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
		} else {
			Intent intent = new Intent(this, SubmitCommentActivity.class);
			intent.putExtra("productId", productId);
			this.startActivity(intent);
		}
	}
	
	/**
	 * Loads the first page. Its result is only a signal: it returns seData as a non-null marker
	 * when the response held at least one comment, and null otherwise, while the parsed comments
	 * go straight into data.
	 */
	class LoadTask extends AsyncTask<Object, Integer, List<CommentInfo>> {
		JSONArray resArray = null;
		JSONObject jsonRes = null;
		String content = null;
		String userid = null;
		String scoreTime = null;
		String score = null;
		String userName = null;

		protected List<CommentInfo> doInBackground(Object... params) {
			String productId = params[0].toString();
			String page = params[1].toString();
			String pageSize = params[2].toString();
			// A new client per task; the finally block shuts its connection manager down on every
			// exit path.
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.loadPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("productId",
					productId);
			NameValuePair nameValuePairs2 = new BasicNameValuePair("page", page);
			NameValuePair nameValuePairs3 = new BasicNameValuePair("pageSize",
					pageSize);
			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs2);
			parameters.add(nameValuePairs3);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						"utf-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// Any status other than 200 skips parsing and falls through to return null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(),
							"utf-8");
					// getJSONArray and each getString below throw JSONException when a key is
					// missing, which is caught here, ends the rest of the page and returns null.
					JSONObject jsonObject = (JSONObject) new JSONTokener(res)
							.nextValue();
					resArray = jsonObject.getJSONArray("data");

					for (int i = 0; i < resArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) resArray.get(i);
						// 评论内容
						content = jsonObject2.getString("content");
						// 评论用户
						userid = jsonObject2.getString("userId");
						// 评论用户姓名
						userName = jsonObject2.getString("userName");
						String alias = jsonObject2.getString("alias");
						// 评论时间
						scoreTime = jsonObject2.getString("scoreTime");
						// 评论等级
						String userScore = jsonObject2.getString("score");
						// 评论人头像
						String commentImage = jsonObject2.getString("image");
						CommentInfo commentInfo = new CommentInfo();
						commentInfo.setContent(content);
						// The alias is shown unless NullFomat.nullSafeString2 turns it into an
						// empty string; then the account's userName is used.
						if (!"".equals(NullFomat.nullSafeString2(alias))) {
							commentInfo.setUserName(alias);
						} else {
							commentInfo.setUserName(userName);
						}
						// Maps the score string to five star images, red for earned and gray for
						// the rest: "3" gives red, red, red, gray, gray. Any other value sets all
						// five to 0.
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
						// Age of the comment in milliseconds, with scoreTime read as epoch
						// milliseconds.
						long time = new Date().getTime();
						long comTime = Long.parseLong(scoreTime);
						long resTime = time - comTime;
						// Picks the coarsest fitting unit and truncates: an age of 12,000,000 ms
						// is over one hour (3,600,000) and under one day (86,400,000), so
						// 12,000,000 / 3,600,000 = 3 gives "3小时前". Any age past seven days shows
						// "7天前".
						if (resTime > 1000 * 60 * 60 * 24 * 7) {
							commentInfo.setScoreTime("7天前");
						} else if (resTime > 1000 * 60 * 60 * 24
								&& resTime < 1000 * 60 * 60 * 24 * 7) {
							commentInfo.setScoreTime((resTime
									/ (1000 * 60 * 60 * 24)) + "天前");
						} else if (resTime > 1000 * 60 * 60
								&& resTime < 1000 * 60 * 60 * 24) {
							commentInfo.setScoreTime((resTime
									/ (1000 * 60 * 60)) + "小时前");
						} else if (resTime > 1000 * 60 && resTime < 1000 * 60 * 60) {
							commentInfo.setScoreTime((resTime / (1000 * 60))
									+ "分钟前");
						} else if (resTime < 1000 * 60) {
							commentInfo.setScoreTime("刚刚");
						}
						// Each entry's string form becomes one UserImgs URL, appended to the
						// comment's image list in array order.
						JSONArray commentFiles = jsonObject2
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
						// Appended directly to the adapter's list, so the page becomes visible
						// once onPostExecute attaches the adapter.
						data.add(commentInfo);
					}
					// An empty "data" array returns null, so onPostExecute attaches no adapter and
					// LoadTask2 creates one on a later successful page.
					if (resArray.length() > 0) {
						return seData;
					} else {
						return null;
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
			// Runs on the UI thread, so the adapter is created and attached here rather than in
			// doInBackground.
			if (result != null) {
				adapter = new LoadAdapter(data, ResultCommentActivity.this);
				ListView commentList = mPullRefreshListView.getRefreshableView();
				commentList.setAdapter(adapter);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Loads each further page for the pull-up gesture into seData; its failed flag lets
	 * onPostExecute tell a failed request from a successful but empty page.
	 */
	class LoadTask2 extends AsyncTask<Object, Integer, List<CommentInfo>> {
		/**
		 * Set to false only after every comment of the response is parsed; a non-200 status or any
		 * caught exception leaves it true.
		 */
		boolean failed = true;
		JSONArray resArray = null;
		JSONObject jsonRes = null;
		String content = null;
		String userid = null;
		String scoreTime = null;
		String score = null;
		String userName = null;

		protected List<CommentInfo> doInBackground(Object... params) {
			String productId = params[0].toString();
			String page = params[1].toString();
			String pageSize = params[2].toString();
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.loadPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("productId",
					productId);
			NameValuePair nameValuePairs2 = new BasicNameValuePair("page", page);
			NameValuePair nameValuePairs3 = new BasicNameValuePair("pageSize",
					pageSize);
			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs2);
			parameters.add(nameValuePairs3);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						"utf-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(),
							"utf-8");
					JSONObject jsonObject = (JSONObject) new JSONTokener(res)
							.nextValue();
					resArray = jsonObject.getJSONArray("data");

					// Builds each CommentInfo the same way LoadTask does; only the target list
					// differs.
					for (int i = 0; i < resArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) resArray.get(i);
						// 评论内容
						content = jsonObject2.getString("content");
						// 评论用户
						userid = jsonObject2.getString("userId");
						// 评论用户姓名
						userName = jsonObject2.getString("userName");
						String alias = jsonObject2.getString("alias");
						// 评论时间
						scoreTime = jsonObject2.getString("scoreTime");
						// 评论等级
						String userScore = jsonObject2.getString("score");
						// 评论人头像
						String commentImage = jsonObject2.getString("image");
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
						if (resTime > 1000 * 60 * 60 * 24 * 7) {
							commentInfo.setScoreTime("7天前");
						} else if (resTime > 1000 * 60 * 60 * 24
								&& resTime < 1000 * 60 * 60 * 24 * 7) {
							commentInfo.setScoreTime((resTime
									/ (1000 * 60 * 60 * 24)) + "天前");
						} else if (resTime > 1000 * 60 * 60
								&& resTime < 1000 * 60 * 60 * 24) {
							commentInfo.setScoreTime((resTime
									/ (1000 * 60 * 60)) + "小时前");
						} else if (resTime > 1000 * 60 && resTime < 1000 * 60 * 60) {
							commentInfo.setScoreTime((resTime / (1000 * 60))
									+ "分钟前");
						} else if (resTime < 1000 * 60) {
							commentInfo.setScoreTime("刚刚");
						}
						JSONArray commentFiles = jsonObject2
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
					// Null with failed false means the server returned an empty page, reported as
					// no more content.
					if (resArray.length() > 0) {
						return seData;
					} else {
						return null;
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
			// Uses the adapter that LoadTask created, or creates one if the first page did not
			// load.
			if (result != null) {
				// Appends the new page after the comments already shown.
				data.addAll(seData);
				if (adapter == null) {
					adapter = new LoadAdapter(data, ResultCommentActivity.this);
					mPullRefreshListView.getRefreshableView().setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// Ends the footer's loading state so the list accepts the next pull.
				mPullRefreshListView.onRefreshComplete();
			} else {
				if (failed) {
					// The page was not loaded, so the next pull requests it again.
					page = page - 1;
				}
				mPullRefreshListView.onRefreshComplete();
				// Failure shows "加载失败", an empty page shows "没有更多内容了".
				Toast.makeText(ResultCommentActivity.this, failed ? "加载失败" : "没有更多内容了", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}
}
