/*
 * Shows a paged list of new replies to the user's dating posts. loadTask runs on a worker thread,
 * requests one page from RequestPath.newReplyDatingPath and turns each JSON entry into a string
 * map. It hands the maps to uiHandler, which appends them to baoData, advances page and creates or
 * refreshes DetialAdapter. onCreate loads the first page and each pull from the end of the list
 * loads the next one. Tapping an entry opens DatingManageMainActivity for that post, and onResume
 * hides the new-reply markers on other screens.
 */
package com.talrero.circle.dating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.talrero.activity.GrzxActivity;
import com.talrero.activity.MainActivity;
import com.talrero.custom.RoundImageView;
import com.talrero.grzx.MyDatingActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NewDatingMessageActivity extends Activity{
	DetialAdapter adapter;
	ListView list;
	 private PullToRefreshListView mPullRefreshListView;
	/**
	 * Rows shown by the list. DetialAdapter holds this same list, so appending here and then
	 * calling notifyDataSetChanged updates the view.
	 */
	List<Map<String, String>> baoData = new ArrayList<Map<String,String>>();
	List<Map<String, String>> baoData2 = new ArrayList<Map<String,String>>();
	/**
	 * Next page to request, starting at 1. Only uiHandler advances it, and only after a non-empty
	 * page, so an empty page is asked for again on the next pull.
	 */
	int page = 1;
	
	/**
	 * Runs off the UI thread because uploadSubmit makes a blocking request. It reads page but
	 * never changes it.
	 */
	Runnable loadTask = new Runnable(){
		public void run(){
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			// Pages of 10 entries are requested one at a time.
			map.put("page", String.valueOf(page));
			map.put("pageSize", "10");
	
			try {
				// Sends userId, page and pageSize as form fields with an empty extra list. The
				// reply is parsed below as a JSON object holding a data array.
				String result = CommantUtil.uploadSubmit(
						RequestPath.newReplyDatingPath, 
						map, new ArrayList<>());
				JSONTokener commentsParser = new JSONTokener(
						result);
				JSONObject jsonObject = (JSONObject) commentsParser
						.nextValue();
				JSONArray data = jsonObject.getJSONArray("data");
				List<Map<String, String>> loaded = new ArrayList<Map<String,String>>();
				for (int i = 0; i < data.length(); i++) {
					JSONTokener commentsP = new JSONTokener( data.get(i).toString());
					JSONObject json = (JSONObject) commentsP
							.nextValue();
					// getString throws if any key is missing. That aborts the whole loop, so the
					// failure message is sent instead.
					String userName = json.getString("userName");//评论人
					String alias = json.getString("alias");
					String headImg = json.getString("headImg");
					String theme = json.getString("theme");
					String typeId = json.getString("typeId");
					String datId= json.getString("datId");
					String datIsAllowShenHe= json.getString("datIsAllowShenHe");
					String commentContent= json.getString("commentContent");
					String datIsNoName= json.getString("datIsNoName");
					Map<String, String> maps = new HashMap<String, String>();
					// The alias wins when nullSafeString2 turns it into a non-empty string. For
					// example, alias "abc" with userName "u1" shows abc, while an empty alias
					// falls back to u1.
					if(!"".equals(NullFomat.nullSafeString2(alias))){
						maps.put("userName", alias);
					}else{
						maps.put("userName", userName);
					}
					maps.put("headImg", headImg);
					maps.put("typeId", typeId);
					maps.put("datId", datId);
					maps.put("theme", NullFomat.nullSafeString2(theme));
					maps.put("datIsAllowShenHe", datIsAllowShenHe);
					maps.put("commentContent", commentContent);
					maps.put("datIsNoName", datIsNoName);
					// Entries are collected on the worker thread and handed to the UI thread in
					// the message, which adds them to baoData.
					loaded.add(maps);
				}
				Message msg = new Message();
				// arg1 1 marks success, with the page list in obj. arg1 2 marks any exception,
				// such as a failed request or a malformed reply.
				msg.arg1 = 1;
				msg.obj = loaded;
				uiHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 2;
				uiHandler.sendMessage(msg);
			}
		}
};
/**
 * Created while the activity is constructed, so it is bound to the main thread's looper. Its
 * messages therefore run after onCreate has returned and mPullRefreshListView is set, even though
 * the first load starts before that assignment.
 */
private Handler uiHandler = new Handler() {
	public void handleMessage(Message msg) {
		if (msg.arg1 == 1) {
			List<Map<String, String>> loaded = (List<Map<String, String>>) msg.obj;
			baoData.addAll(loaded);
			if (!loaded.isEmpty()) {
				page++;
			}
			// The adapter is made on the first successful reply. Later pages only notify, since
			// the adapter reads baoData directly.
			if (adapter == null) {
				adapter = new DetialAdapter(NewDatingMessageActivity.this,
						baoData);
				list = mPullRefreshListView.getRefreshableView();
				list.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} else if (msg.arg1 == 2) {
			Toast.makeText(NewDatingMessageActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
		}
		// Runs for success and failure alike, so the pull-up spinner always stops.
		mPullRefreshListView.onRefreshComplete();
	}
};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_dating_manage_new);
		new Thread(loadTask).start();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// Only pulling from the end is enabled, so onPullUpToRefresh is the callback that loads
		// more. onPullDownToRefresh only sets labels.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// 上提下拉显示对应的文字
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = "下拉加载更多";
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
						.setPullLabel(label);
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
						.setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
						.setReleaseLabel("释放开始加载");
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = "上拉加载更多";
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
						.setPullLabel(label);
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
						.setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true)
						.setReleaseLabel("释放开始加载");
				// Each pull starts a new thread, and that thread requests whatever page holds when
				// it runs.
				new Thread(loadTask).start();
			}
		});
		
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions from the pull-to-refresh list count its header row, so position 1 is
				// baoData index 0.
				Map<String , String> map = baoData.get(position - 1);
				String datIsNoName = map.get("datIsNoName");
				Intent intent = new Intent(NewDatingMessageActivity.this, DatingManageMainActivity.class);
				intent.putExtra("voteIsNoName", datIsNoName);
				// Type 3 entries open the detail screen with typeId 9. Types 1, 2 and any other
				// value pass 1.
				if("3".equals(map.get("typeId"))){
					intent.putExtra("typeId", "9");
				}else{
					intent.putExtra("typeId", "1");
				}
				intent.putExtra("theme", map.get("theme"));
				intent.putExtra("datId", map.get("datId"));
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Opening this screen counts the new replies as seen. It hides the markers held in static
		// fields of GrzxActivity and MyDatingActivity and clears MainActivity.type.
		GrzxActivity.tuiDian01.setVisibility(View.GONE);
		MyDatingActivity.newReplay.setVisibility(View.GONE);
		MainActivity.type = "";
	}
	public void back(View v){
		finish();
	}
	
	/**
	 * Binds each reply map to a row view. mList is the activity's baoData itself, so getCount
	 * follows newly appended pages.
	 */
	class DetialAdapter extends BaseAdapter{
		private Context mContext;
		private List<Map<String, String>> mList;
		public DetialAdapter(Context context, List<Map<String, String>> list) {
			super();
			this.mContext = context;
			this.mList = list;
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

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// On first use a row is inflated and its views are cached in a ViewHolder. Recycled
			// rows take the holder back from the tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.jzj_dating_manage_new_item, parent, false);
				holder.name = (TextView) convertView.findViewById(R.id.userName);
				holder.contentTV = (TextView) convertView.findViewById(R.id.contentTV);	
				holder.commentTV = (TextView) convertView.findViewById(R.id.commentTV);
				holder.headImag = (RoundImageView) convertView.findViewById(R.id.profile_image);
				holder.headImag.setType(RoundImageView.TYPE_ROUND);
				holder.niImage = (ImageView) convertView.findViewById(R.id.niImage);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
		
			Map<String, String> map2 = mList.get(position);
			// Recycled rows keep the visibility set for an earlier entry, so each typeId branch
			// sets niImage, headImag and commentTV itself.
			if("1".equals(map2.get("typeId"))){//评论
				holder.niImage.setVisibility(View.GONE);
				holder.headImag.setVisibility(View.VISIBLE);
				holder.commentTV.setVisibility(View.VISIBLE);
				holder.name.setText(map2.get("userName"));
				holder.contentTV.setText(map2.get("commentContent"));	
				holder.commentTV.setText("评论了  "+map2.get("theme"));
				ImageLoader.getInstance().displayImage(
						map2.get("headImg"),
						holder.headImag);
			}else if ("2".equals(map2.get("typeId"))){//报名
				holder.niImage.setVisibility(View.GONE);
				holder.headImag.setVisibility(View.VISIBLE);
				holder.name.setText(map2.get("userName"));
				holder.contentTV.setText("对  "+map2.get("theme")+"  进行了一次报名");	
				ImageLoader.getInstance().displayImage(
						map2.get("headImg"),
						holder.headImag);
				// Only a sign-up whose post needs approval shows the review prompt in commentTV.
				if("1".equals(map2.get("datIsAllowShenHe"))){//需要审核
					holder.commentTV.setVisibility(View.VISIBLE);
					holder.commentTV.setText("去审核");
				}else{
					holder.commentTV.setVisibility(View.GONE);
				}
			}else if ("3".equals(map2.get("typeId"))){
				holder.commentTV.setVisibility(View.GONE);
				// datIsNoName "0" shows the real name and avatar. Any other value shows the
				// anonymous label and a fixed icon, and sets headImag to INVISIBLE so it still
				// takes up its space in the row.
				if("0".equals(map2.get("datIsNoName"))){
					holder.niImage.setVisibility(View.GONE);
					holder.headImag.setVisibility(View.VISIBLE);
					holder.name.setText(map2.get("userName"));
					holder.contentTV.setText("对  "+map2.get("theme")+"  进行了一次报名");	
					ImageLoader.getInstance().displayImage(
							map2.get("headImg"),
							holder.headImag);
				}else{
					// 匿名：隐藏头像，显示匿名图标
					holder.name.setText("匿名用户");
					holder.contentTV.setText("对  "+map2.get("theme")+"  进行了一次报名");	
					holder.headImag.setVisibility(View.INVISIBLE);
					holder.niImage.setVisibility(View.VISIBLE);
					holder.niImage.setImageResource(R.drawable.bad_mifeng);
				}
				
			}
		
			return convertView;
		} 
		/**
		 * Cached child views of one row, stored as that row's tag.
		 */
		public class ViewHolder{
			TextView name;
			TextView contentTV;	
			TextView commentTV;
			RoundImageView headImag;
			ImageView niImage;
			
		}
	}
}
