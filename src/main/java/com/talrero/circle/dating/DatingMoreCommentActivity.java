/*
 * Shows a paged list of comments on one dating event, identified by the datId intent extra. A
 * first-page thread starts in onCreate, and each pull-up at the list's end starts a next-page
 * thread. Each JSON record becomes a CommentInfo holding a display name, text, avatar, formatted
 * time and a list of image URLs. messageHandler applies results on the UI thread: arg1 1 attaches
 * the adapter (with arg2 1 also reporting a failed first load), 2 merges baoData2 into baoData,
 * and 3 and 4 roll back the page counter. Tapping an image in a comment's grid opens
 * PicShowActivity with all of that comment's image URLs.
 */
package com.talrero.circle.dating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.circle.MyGridAdapter;
import com.talrero.circle.NoScrollGridView;
import com.talrero.circle.PicShowActivity;
import com.talrero.model.CommentInfo;
import com.talrero.model.UserImgs;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DatingMoreCommentActivity extends Activity {

	LoadAdapter adapter;
	/**
	 * Backing list shared by reference with the adapter; it grows only on the UI thread, through
	 * message 2, once the first load has filled it.
	 */
	List<CommentInfo> baoData = new ArrayList<CommentInfo>();
	/**
	 * Buffer for one next-page request. It is cleared before each thread starts and merged by
	 * message 2.
	 */
	List<CommentInfo> baoData2 = new ArrayList<CommentInfo>();
	Map<String, String> baoMap;
	TextView title;
	ListView list;
	String datId;
	/**
	 * Scratch reference reassigned for every parsed record by the running load thread. Each new
	 * instance is added to a list, so rows never share an object.
	 */
	CommentInfo commentInfo;
	/**
	 * Last page requested, starting at 2 because the first load asks for page 2. A pull raises it
	 * before fetching, and messages 3 and 4 lower it again so the same page is retried.
	 */
	int page = 2;

	private PullToRefreshListView mPullRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_public_detail_moretui);
		title = (TextView) findViewById(R.id.title);

		title.setText("评论");

		datId = getIntent().getStringExtra("datId");
		// The reply is handled on the UI thread after onCreate returns, so the list view looked up
		// below is already set.
		new Thread(loadFirstPageTask).start();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("下拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");// 刷新时
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");// 释放时
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");// 刷新时
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");// 释放时
				// Cleared and advanced before the thread starts. For example, page 2 becomes 3,
				// and the thread reads 3 for its request.
				baoData2.clear();
				page++;
				new Thread(loadNextPageTask).start();
			}
		});
	}

	Runnable loadFirstPageTask = new Runnable() {
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("datId", datId);
			// The first load always requests page 2 with 10 rows.
			map.put("page", "2");
			map.put("pageSize", "10");

			try {
				String result = CommantUtil.uploadSubmit(RequestPath.MoreDatingCommentsPath, map,
						new ArrayList<>());
				Log.i("TTT", "result:" + result);

				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray data = jsonObject.getJSONArray("data");
				// Any missing key or a non-numeric addTime throws and ends the load in the catch.
				// A failure message is posted, and rows added so far remain in baoData.
				for (int i = 0; i < data.length(); i++) {
					JSONTokener commentsP = new JSONTokener(data.get(i).toString());
					JSONObject json = (JSONObject) commentsP.nextValue();
					commentInfo = new CommentInfo();
					String content = json.getString("content");
					commentInfo.setContent(content);
					String userAlias = json.getString("userAlias");
					String userName = json.getString("userName");
					// userAlias is preferred whenever nullSafeString2 returns something other than
					// an empty string; otherwise userName is shown.
					if (!"".equals(NullFomat.nullSafeString2(userAlias))) {
						commentInfo.setUserName(userAlias);
					} else {
						commentInfo.setUserName(userName);
					}
					String userHeadImg = json.getString("userHeadImg");
					commentInfo.setHeadImage(userHeadImg);
					String addTime = json.getString("addTime");
					SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
					// addTime must be numeric epoch milliseconds, or parseLong throws and the load
					// ends in the catch.
					String date = sdf.format(new Date(Long.parseLong(addTime)));
					commentInfo.setScoreTime(date);
					// Each record must carry a commentSmallFiles array. Its entries become
					// UserImgs URLs in order, so the grid and the picture viewer use the same
					// indexes.
					JSONArray commentSmallFiles = json.getJSONArray("commentSmallFiles");
					for (int j = 0; j < commentSmallFiles.length(); j++) {
						UserImgs userIms = new UserImgs();
						userIms.setUrls(commentSmallFiles.get(j).toString());
						commentInfo.getImages().add(userIms);
					}

					baoData.add(commentInfo);
				}
				Message msg = new Message();
				msg.arg1 = 1;
				messageHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 1;
				// arg2 1 marks a failed first load. The handler still attaches the adapter, so
				// rows parsed before the error show, and it adds a failure toast.
				msg.arg2 = 1;
				messageHandler.sendMessage(msg);
			}
		}
	};

	Runnable loadNextPageTask = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("datId", datId);
			map.put("page", page + "");
			map.put("pageSize", "10");

			try {
				String result = CommantUtil.uploadSubmit(RequestPath.MoreDatingCommentsPath, map,
						new ArrayList<>());
				Log.i("TTT", "result:" + result);

				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray data = jsonObject.getJSONArray("data");
				// An empty page posts message 3, which undoes the page increment and reports that
				// nothing more exists.
				if (data.length() > 0) {
					for (int i = 0; i < data.length(); i++) {
						JSONTokener commentsP = new JSONTokener(data.get(i).toString());
						JSONObject json = (JSONObject) commentsP.nextValue();
						commentInfo = new CommentInfo();
						String content = json.getString("content");
						commentInfo.setContent(content);
						String userAlias = json.getString("userAlias");
						String userName = json.getString("userName");
						if (!"".equals(NullFomat.nullSafeString2(userAlias))) {
							commentInfo.setUserName(userAlias);
						} else {
							commentInfo.setUserName(userName);
						}
						String userHeadImg = json.getString("userHeadImg");
						commentInfo.setHeadImage(userHeadImg);
						String addTime = json.getString("addTime");
						SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
						String date = sdf.format(new Date(Long.parseLong(addTime)));
						commentInfo.setScoreTime(date);
						JSONArray commentSmallFiles = json.getJSONArray("commentSmallFiles");
						for (int j = 0; j < commentSmallFiles.length(); j++) {
							UserImgs userIms = new UserImgs();
							userIms.setUrls(commentSmallFiles.get(j).toString());
							commentInfo.getImages().add(userIms);
						}

						baoData2.add(commentInfo);
					}
					Message msg = new Message();
					msg.arg1 = 2;
					messageHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 3;
					messageHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Request or parse failures post message 4. Partial rows in baoData2 are never
				// merged, and the next pull clears them.
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 4;
				messageHandler.sendMessage(msg);
			}
		}
	};

	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				adapter = new LoadAdapter(baoData, DatingMoreCommentActivity.this);
				list = mPullRefreshListView.getRefreshableView();
				list.setAdapter(adapter);
				if (msg.arg2 == 1) {
					Toast.makeText(DatingMoreCommentActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			} else if (msg.arg1 == 2) {
				baoData.addAll(baoData2);
				// The adapter is created only by message 1. A page that arrives earlier is merged
				// without a refresh and shows once the adapter is attached.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				mPullRefreshListView.onRefreshComplete();
			} else if (msg.arg1 == 3) {
				page--;
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(DatingMoreCommentActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 4) {
				page--;
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(DatingMoreCommentActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * Closes the screen. The View parameter matches the signature Android needs for a layout
	 * onClick handler.
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * Binds CommentInfo rows to comment_item views, reusing recycled rows through a ViewHolder
	 * tag; getItem and getItemId both return the position.
	 */
	class LoadAdapter extends BaseAdapter {
		Context context = null;

		private List<CommentInfo> datas;
		private LayoutInflater inflater;

		public LoadAdapter(List<CommentInfo> datas, Context context) {
			this.datas = datas;
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return datas.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			getItemViewType(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.comment_item, null);
				viewHolder = new ViewHolder();
				viewHolder.userScore01 = (ImageView) convertView.findViewById(R.id.userScore01);
				viewHolder.userScore02 = (ImageView) convertView.findViewById(R.id.userScore02);
				viewHolder.userScore03 = (ImageView) convertView.findViewById(R.id.userScore03);
				viewHolder.userScore04 = (ImageView) convertView.findViewById(R.id.userScore04);
				viewHolder.userScore05 = (ImageView) convertView.findViewById(R.id.userScore05);
				viewHolder.commentIamge = (ImageView) convertView.findViewById(R.id.comment_image);
				viewHolder.commentTV = (TextView) convertView.findViewById(R.id.commentTV);
				viewHolder.userName = (TextView) convertView.findViewById(R.id.userName);
				viewHolder.commentTime = (TextView) convertView.findViewById(R.id.commentTime);
				viewHolder.grid = (NoScrollGridView) convertView.findViewById(R.id.gridView);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			CommentInfo comment = datas.get(position);
			viewHolder.userName.setText(comment.getUserName());

			viewHolder.commentTV.setText(comment.getContent());
			viewHolder.commentTime.setText(comment.getScoreTime());
			ImageLoader.getInstance().displayImage(comment.getHeadImage(), viewHolder.commentIamge);
			// A new MyGridAdapter is built on every bind, so a recycled row never keeps the
			// previous comment's images.
			viewHolder.grid.setAdapter(new MyGridAdapter(comment.getImages(), context));
			viewHolder.grid.setVisibility(View.VISIBLE);
			viewHolder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					// Image URLs are passed under keys image0, image1 and so on, with the tapped
					// index as position and the total as count. For example, tapping the second of
					// three images sends image0 to image2, position 1 and count 3.
					Bundle bundle = new Bundle();
					// position is the final argument of getView that this listener captured, so
					// the click reads the comment of the row it was bound to.
					CommentInfo comInfo = datas.get(position);
					List<UserImgs> ui = comInfo.getImages();
					for (int i = 0; i < ui.size(); i++) {
						bundle.putString("image" + i, ui.get(i).getUrls());
					}
					Intent intent = new Intent(context, PicShowActivity.class);
					intent.putExtras(bundle);
					intent.putExtra("position", index);
					intent.putExtra("count", ui.size());
					context.startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Cached child views of one comment row, kept as the row's tag so findViewById runs only
		 * when a row is first inflated.
		 */
		class ViewHolder {
			private ImageView userScore01;
			private ImageView userScore02;
			private ImageView userScore03;
			private ImageView userScore04;
			private ImageView userScore05;
			private TextView commentTV;
			private ImageView commentIamge;
			private TextView userName;
			private TextView commentTime;
			private NoScrollGridView grid;
		}
	}
}
