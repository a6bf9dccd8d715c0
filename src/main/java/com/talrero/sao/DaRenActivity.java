/*
 * Shows a product's expert reviews in a pull-to-refresh list, fetched ten at a time from
 * RequestPath.DarenListPath for the product id passed in the launching intent. Two runnables do
 * the network work on plain threads: one loads page 1 straight into data, the other loads the page
 * held in page into data2. Each posts a Message whose arg1 tells the main-thread handler whether
 * to build the adapter over data, merge data2 into it, or end the refresh. Tapping a row opens
 * that review by commentId, and the add button leads to the review form or to login.
 */
package com.talrero.sao;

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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.MainActivity;
import com.talrero.user.LoginActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DaRenActivity extends Activity {
	
	private PullToRefreshListView mPullRefreshListView;
	DetialAdapter adapter;
	
	/**
	 * Scratch fields that both runnables overwrite for each parsed comment; every row gets its own
	 * damap, so rows never share these values.
	 */
	String productId;
	String accName;
	String titleTime;
	String headImage;
	String summary;
	String commentId;
    /**
     * Set from the first page's response; the handler compares it with the string "true" to decide
     * whether to hide the add-review entry.
     */
    String isAweSome;
    
    /**
     * Backing list of the adapter: filled by loadRunnable on its own thread before any adapter
     * exists, then only grown on the main thread from data2.
     */
    List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	Map<String, String> damap;
	
	/**
	 * Holds one extra page until the handler appends it to data; cleared on the main thread before
	 * each load-more thread starts.
	 */
	List<Map<String, String>> data2 = new ArrayList<Map<String, String>>();
	/**
	 * Page the next load-more request asks for; page 1 comes from loadRunnable, so the first pull
	 * up raises this to 2 and asks for rows 11-20.
	 */
	int page = 1;
	
	TextView addDa;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sao_product_daren);
		
		productId = getIntent().getStringExtra("productId");
		
		addDa = (TextView) findViewById(R.id.imageView2);
		
		// The first page is requested before the list is looked up; the list has no adapter until
		// the handler receives arg1 1.
		new Thread(loadRunnable).start();
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// With only PULL_FROM_END, paging happens on pull up; the pull-down callback below only
		// sets labels.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("下拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
				// Cleared before page is raised so rows of the previous batch, already copied into
				// data, are not appended again; e.g. after page 2 is merged, this pull empties
				// data2, sets page to 3 and fetches rows 21-30.
				data2.clear();
                page++;
				new Thread(loadMoreRunnable).start();
			}
		};
		mPullRefreshListView.setOnRefreshListener(refreshListener);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("达人评测列表"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("达人评测列表");

		MobclickAgent.onPause(this);
	}
	
	public void back(View view) {
		finish();
	}

	public void addDaRen(View view) {
		// Only an empty MainActivity.userid sends the user to login; any other value, null
		// included, opens the review form.
		if(!"".equals(MainActivity.userid)) {
			Intent intent = new Intent(DaRenActivity.this, AddDaRenActivity.class);
			// The review is written for this list's product.
			intent.putExtra("productId", productId);
			startActivity(intent);
		}
		else {
			Intent intent = new Intent(DaRenActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	}
	
	Runnable loadRunnable = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("productId", productId);
			map.put("userId", MainActivity.userid);
			map.put("page", "1");
			map.put("pageSize", "10");
			List<Map<String, File>> fileMap = new ArrayList<Map<String, File>>();
			try {
				// Blocking network call, which is why this runs on its own thread; an empty file
				// list is passed with the form fields.
				String result = CommantUtil.uploadSubmit(RequestPath.DarenListPath, map, fileMap);
				Log.i("TTT", "result:" + result);
				
				JSONTokener commentsParser = new JSONTokener(result);
				
				JSONObject res = (JSONObject) commentsParser.nextValue();
				
				JSONObject res2 = res.getJSONObject("data");
				
				// getString throws if data lacks isAweSome, and any exception here ends in the
				// catch below without posting a message.
				isAweSome = res2.getString("isAweSome");
				
				JSONArray commentList = res2.getJSONArray("commentList");
				
				for(int i=0; i<commentList.length(); i++) {
					
					JSONTokener commentItemParser = new JSONTokener(commentList.get(i).toString());
					
					JSONObject json = (JSONObject) commentItemParser.nextValue();
					
					commentId = json.getString("commentId");
					accName = json.getString("accName");
					titleTime = json.getString("addTime");
					headImage = json.getString("headImage");
					summary = json.getString("summary");
					
					damap = new HashMap<String, String>();
					damap.put("accName", accName);
					
					// addTime is parsed as milliseconds since the epoch; a non-numeric value makes
					// Long.parseLong throw and stops the rest of the page.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		            String date = sdf.format(new java.util.Date(Long.parseLong(titleTime)));
				
					damap.put("titleTime", date);
					damap.put("headImage", headImage);
					damap.put("summary", summary);
					
					damap.put("commentId", commentId);
					
					// Rows go straight into data from this thread; the adapter that reads it is
					// only created later, by the handler.
					data.add(damap);
				}
				
				Message msg = new Message();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	};
	
	/**
	 * Loads the current page into data2. It sends arg1 = 2 when rows came back and arg1 = 3 when
	 * the list is empty. A failure sends arg1 = 4.
	 */
	Runnable loadMoreRunnable = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("productId", productId);
			map.put("userId", MainActivity.userid);
			map.put("page", page+"");
			map.put("pageSize", "10");
			List<Map<String, File>> fileMap = new ArrayList<Map<String, File>>();
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.DarenListPath, map, fileMap);
				Log.i("TTT", "result:" + result);
				
				JSONTokener commentsParser = new JSONTokener(result);
				
				JSONObject res = (JSONObject) commentsParser.nextValue();
				
				JSONArray commentList = res.getJSONObject("data").getJSONArray("commentList");
				
				if(commentList.length()>0) {
				for(int i=0; i<commentList.length(); i++) {
					
					JSONTokener commentItemParser = new JSONTokener(commentList.get(i).toString());
					
					JSONObject json = (JSONObject) commentItemParser.nextValue();
					
					commentId = json.getString("commentId");
					accName = json.getString("accName");
					titleTime = json.getString("addTime");
					headImage = json.getString("headImage");
					summary = json.getString("summary");
					
					damap = new HashMap<String, String>();
					damap.put("accName", accName);
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		            String date = sdf.format(new java.util.Date(Long.parseLong(titleTime)));
				
					damap.put("titleTime", date);
					damap.put("headImage", headImage);
					damap.put("summary", summary);
					
					damap.put("commentId", commentId);
					
					data2.add(damap);
				}
				
				Message msg = new Message();
				msg.arg1 = 2;
				handler.sendMessage(msg);
				}
				else {
					// 没有更多数据
					Message msg = new Message();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Parse errors land here too, including a bad addTime; rows already put in data2
				// are never merged, because the next pull clears data2 first.
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 4;
				handler.sendMessage(msg);
			}
		}
		
	};
	
	/**
	 * The arg1 codes: 1 is the first page, 2 is more rows, 3 means no more rows and 4 means loading
	 * more failed. Only this
	 * handler changes what the adapter shows.
	 */
	private Handler handler = new Handler() {
    	public void handleMessage(android.os.Message msg) {
    		if(msg.arg1 == 1) {
    			// The adapter keeps a reference to data itself, so later additions only need
    			// notifyDataSetChanged.
    			adapter = new DetialAdapter(DaRenActivity.this, data);
    			ListView list = mPullRefreshListView.getRefreshableView();
    			list.setAdapter(adapter);
    			
    			// Only the exact string "true" hides the add-review entry; any other value leaves
    			// it visible.
    			if("true".equals(isAweSome)) {
    				addDa.setVisibility(View.INVISIBLE);
    			}
                
    		} else if(msg.arg1 == 2) {
    			data.addAll(data2);
    			// Covers a first page that failed to load, so later pages can still be shown in a
    			// newly created adapter.
    			if(adapter == null) {
    				adapter = new DetialAdapter(DaRenActivity.this, data);
    				mPullRefreshListView.getRefreshableView().setAdapter(adapter);
    			} else {
    				adapter.notifyDataSetChanged();
    			}
    			// Each load-more outcome ends the refresh, otherwise the footer would stay in its
    			// loading state.
    			mPullRefreshListView.onRefreshComplete();
    		} else if(msg.arg1 == 3) {
    			mPullRefreshListView.onRefreshComplete();
    			Toast.makeText(DaRenActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
    		} else if(msg.arg1 == 4) {
    			// Undoes the increment from onPullUpToRefresh so the next pull asks for the same
    			// page again; e.g. failing on page 3 leaves page at 2, and the next pull requests
    			// 3 once more.
    			page--;
    			mPullRefreshListView.onRefreshComplete();
    		}
    	}
	};
	
	/**
	 * Adapter over a shared list of row maps keyed accName, titleTime, headImage, summary and
	 * commentId; getView reads rows by position from mList rather than through getItem.
	 */
	class DetialAdapter extends BaseAdapter {
		private Context mContext;
	    private List<Map<String, String>> mList;
		
		public DetialAdapter(Context context, List<Map<String, String>> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates only when no recycled row is offered; the ViewHolder stored as the tag
			// spares repeated findViewById calls on reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.sao_product_daren_item, parent, false);

				holder.userName = (TextView) convertView.findViewById(R.id.userName);

				holder.contentTV = (TextView) convertView.findViewById(R.id.contentTV);

				holder.time = (TextView) convertView.findViewById(R.id.time);

				holder.image = (ImageView) convertView.findViewById(R.id.profile_image);
				
				holder.dianji = (LinearLayout) convertView.findViewById(R.id.dianji);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// data binding
			final Map<String, String> itemMap = mList.get(position);

			holder.userName.setText(itemMap.get("accName"));

			holder.time.setText(itemMap.get("titleTime"));

			ImageLoader.getInstance().displayImage(itemMap.get("headImage"), holder.image);

			// Two leading spaces indent the summary's first line.
			holder.contentTV.setText("  " + itemMap.get("summary"));
			
			// A new listener is set on every bind, replacing the one from the row's previous
			// position, so a recycled row opens the review it now shows.
			holder.dianji.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the id from mList at click time; it matches itemMap unless the list
					// changed after binding.
					String commentId = mList.get(position).get("commentId");
					Intent intent = new Intent(DaRenActivity.this, DaRenDetailActivity.class);
					intent.putExtra("commentId", commentId);
					startActivity(intent);
				}
			});

			return convertView;
		}
		
		public class ViewHolder {

			TextView userName;

			TextView contentTV;

			TextView time;

			ImageView image;
			
			LinearLayout dianji;
		}
		
	}
	
}
