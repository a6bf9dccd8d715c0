/*
 * Lists the users who liked one dating item, ten per page, with pull-up loading of further pages.
 * onCreate starts refreshRunnable for page 1, which fills baoData, and the handler then attaches a
 * DetialAdapter over that list. Each pull-up clears baoData2, advances page and starts
 * loadMoreRunnable, which fills baoData2 on a worker thread. The handler then appends baoData2 to
 * baoData and refreshes the list, or steps page back when the page came back empty or failed.
 * page, baoData and baoData2 are shared between the main thread and these workers.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.custom.RoundImageView;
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

public class DatingManageZanActivity extends Activity{
	ListView list;
	DetialAdapter adapter;
	TextView zanCountTV;
	Map<String, String> baoMap;
	/**
	 * Taken from the launching Intent and sent with every page request.
	 */
	String datId;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * 1-based page counter. For example, a pull-up moves it from 1 to 2, and if page 2 comes back
	 * empty the handler returns it to 1, so the next pull asks for page 2 again.
	 */
	int page=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jzj_dating_manage_com);
		Intent intent=getIntent();
		datId=intent.getStringExtra("datId");
		// Started before the list view is looked up, which works because the handler cannot
		// process the result on the main thread until onCreate has returned.
		new Thread(refreshRunnable).start();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		zanCountTV=(TextView) findViewById(R.id.textView1);
		// The count comes from a static field on DatingManageMActivity, not from this screen's
		// data.
		zanCountTV.setText(DatingManageMActivity.zanCount+"个赞");
		// Only pulling from the end is enabled, so loading happens in onPullUpToRefresh.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(
				new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView)
			{

				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("下拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView)
			{
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
				// Emptied on the main thread before the worker starts, so baoData2 holds only the
				// next page when the handler appends it.
				baoData2.clear();
				page++;
				new Thread(loadMoreRunnable).start();
			}
		});
	}
	Runnable loadMoreRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("datId",datId);
			map.put("page",""+page);
			map.put("pageSize","10");
			try {
				String result = CommantUtil.uploadSubmit(
						RequestPath.zanUsersPath, map, new ArrayList<>());
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject object = (JSONObject) commentsParser
						.nextValue();
				JSONArray datas = object.getJSONArray("data");
				// An empty array means there are no more pages, reported as code 3.
				if (datas.length()>0) {
				for(int i=0;i<datas.length();i++){
					JSONTokener itemParser = new JSONTokener(datas.get(i)
							.toString());
					JSONObject json = (JSONObject)itemParser.nextValue();
					String userName =json.getString("userName");// 用户名
					String alias = json.getString("alias");// 昵称
					String headImg = json.getString("headImg");//头像地址
					String addTime =json.getString("addTime");//添加时间 
					SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
					// addTime must be a millisecond timestamp in decimal; "0" formats as
					// 1970年01月01日 in UTC zones, and a non-numeric value throws, ending the load as
					// code 4.
					String reTime = format.format(new Date(Long.parseLong(addTime)));
					baoMap = new HashMap<String, String>();
					// The alias is shown when it is non-empty, and the user name otherwise.
					if(!"".equals(NullFomat.nullSafeString2(alias))){
						baoMap.put("username", alias);
					}else{
						baoMap.put("username", userName);
					}
					baoMap.put("addTime",reTime);
					baoMap.put("aheadImg",headImg);
					baoData2.add(baoMap);
				}
				Message msg = new Message();
				msg.arg1=2;
				handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1=3;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1=4;
				handler.sendMessage(msg);
			}
		}
	};
	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("datId",datId);
			map.put("page","1");
			map.put("pageSize","10");
			try {
				String result = CommantUtil.uploadSubmit(
						RequestPath.zanUsersPath, map, new ArrayList<>());
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject object = (JSONObject) commentsParser
						.nextValue();
				JSONArray datas = object.getJSONArray("data");
				// Unlike load-more, an empty first page is not treated specially; it still sends
				// code 1 and attaches an adapter over an empty list.
				for(int i=0;i<datas.length();i++){
					JSONTokener itemParser = new JSONTokener(datas.get(i)
							.toString());
					JSONObject json = (JSONObject)itemParser.nextValue();
					String userName =json.getString("userName");// 用户名
					String alias = json.getString("alias");// 昵称
					String headImg = json.getString("headImg");//头像地址
					String addTime =json.getString("addTime");//添加时间 
					SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
					String reTime = format.format(new Date(Long.parseLong(addTime)));
					baoMap = new HashMap<String, String>();
					if(!"".equals(NullFomat.nullSafeString2(alias))){
						baoMap.put("username", alias);
					}else{
						baoMap.put("username", userName);
					}
					baoMap.put("addTime",reTime);
					baoMap.put("aheadImg",headImg);
					baoData.add(baoMap);
				}
				Message msg = new Message();
				msg.arg1=1;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed first load still attaches the adapter (arg1 1) and uses arg2 1 to add
				// the failure toast.
				Message msg = new Message();
				msg.arg1=1;
				msg.arg2=1;
				handler.sendMessage(msg);
			}
		}
	};
	/**
	 * baoData backs the adapter for the screen's lifetime, while baoData2 carries one fetched page
	 * from the worker to the handler.
	 */
	List<Map<String, String>> baoData = new ArrayList<Map<String, String>>();
	List<Map<String, String>> baoData2 = new ArrayList<Map<String, String>>();
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 1 attaches the adapter over baoData, 2 appends the fetched page to that same list,
			// 3 ends an empty load and 4 a failed one, both stepping the page back.
			if (msg.arg1 == 1) {
				// Each code 1 builds a fresh adapter over the same baoData list.
				adapter = new DetialAdapter(DatingManageZanActivity.this, baoData);
				list = mPullRefreshListView.getRefreshableView();
				list.setAdapter(adapter);
				if (msg.arg2 == 1) {
					Toast.makeText(DatingManageZanActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			} else if(msg.arg1 == 2) {
				baoData.addAll(baoData2);
				// Covers a load-more that finishes before the initial refresh has attached an
				// adapter.
				if (adapter == null) {
					adapter = new DetialAdapter(DatingManageZanActivity.this, baoData);
					list = mPullRefreshListView.getRefreshableView();
					list.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}else if(msg.arg1 == 3) {
				// Steps back the page advanced by the pull-up, so the same page number is
				// requested next time.
				page--;
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(DatingManageZanActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			}else if(msg.arg1 == 4) {
				page--;
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(DatingManageZanActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		};
	};
	/**
	 * Keeps a reference to the list it was given, so appending to baoData and calling
	 * notifyDataSetChanged shows new rows without a new adapter.
	 */
	class DetialAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, String>> mList;

		public DetialAdapter(Context context, List<Map<String, String>> list) {
			mContext = context;
			mList = list;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// Rows are inflated once and recycled through the ViewHolder tag; the time view is
			// removed from layout, while the audit view stays invisible but still takes up space.
			if (convertView == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.jzj_dating_manage_bao_item, parent, false);
				holder.name = (TextView) view.findViewById(R.id.userName);
				holder.time = (TextView) view.findViewById(R.id.timeTV);
				holder.time.setVisibility(View.GONE);
				holder.timeTTV=(TextView) view.findViewById(R.id.timeTTV);
				holder.auditTV=(TextView) view.findViewById(R.id.auditTV);
				holder.auditTV.setVisibility(View.INVISIBLE);
				holder.headImag=(RoundImageView) view.findViewById(R.id.profile_image);
				holder.headImag.setType(RoundImageView.TYPE_ROUND);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			// The keys username, addTime and aheadImg must match those written by both runnables,
			// or the row shows empty text.
			Map<String, String> map=mList.get(pos);
			holder.name.setText(map.get("username"));
			holder.timeTTV.setText(map.get("addTime"));
			ImageLoader.getInstance().displayImage(map.get("aheadImg"), holder.headImag);
			return view;
		}

		public class ViewHolder {
			RoundImageView headImag;
			TextView name;
			TextView time;
			TextView timeTTV;
			TextView auditTV;
		}
	}
}
