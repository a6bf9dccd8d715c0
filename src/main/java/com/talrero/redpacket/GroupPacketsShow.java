/*
 * Shows a red packet's header (the sender's avatar, name and message, plus an amount) above a
 * paged list of who grabbed how much and when. onCreate starts a worker thread that loads the
 * first page from an endpoint chosen by the kind extra. Each pull-up starts another worker for the
 * next page. Workers fill parentList or parentList2 and then post a message to the Handler h. Its
 * arg1 value (1 for the first page, 2 for more rows, 3 for nothing more) tells h, on the UI
 * thread, what to append to parentListAll, the list the adapter shows. The page counter and these
 * lists are shared between the UI thread and the workers.
 */
package com.talrero.redpacket;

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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.MainActivity;
import com.talrero.grzx.wallet.MyBalanceActivity;
import com.talrero.model.RedPacketInfo;
import com.talrero.utils.JiaMiCommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.talrero.utils.jiami.JiaMiUtils;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GroupPacketsShow extends Activity{
	
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * The first-page worker fills these header values and h reads them on message 1. data holds
	 * the packet id from the intent extras, and kind selects the first-page endpoint.
	 */
	String userName,amount,desc,alias,headImgs,data,getTime,kind;
	PublicAdapter adapter;
	ListView list;
	RedPacketInfo redInfo;
	ImageView headImage;
	TextView nameTV,contentTV,countTV,unitTV;
	LinearLayout visableLayout;
	/**
	 * Only h, on the UI thread, appends to parentListAll. A worker first fills parentList (first
	 * page) or parentList2 (later pages).
	 */
	List<RedPacketInfo> parentListAll = new ArrayList<RedPacketInfo>();
	List<RedPacketInfo> parentList = new ArrayList<RedPacketInfo>();
	List<RedPacketInfo> parentList2 = new ArrayList<RedPacketInfo>();
	/**
	 * Number of the last page requested. Each pull-up increments it before the request and a
	 * failure decrements it again, e.g. 1 becomes 2 on a pull and goes back to 1 on an error.
	 */
	int page=1;
	
	/**
	 * Keeps the header's views in fields so h can fill them when the first page arrives.
	 */
	private View getheadView()
	{
		View view = LayoutInflater.from(this).inflate(R.layout.packet_chat_group_show_head, null);
		headImage = (ImageView) view.findViewById(R.id.profile_image);
		nameTV = (TextView) view.findViewById(R.id.nameTV);
		contentTV = (TextView) view.findViewById(R.id.contentTV);
		countTV = (TextView) view.findViewById(R.id.countTV);
		unitTV = (TextView) view.findViewById(R.id.unitTV);
		visableLayout = (LinearLayout) view.findViewById(R.id.visableLayout);
		
		
		return view;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.packet_chat_group_show);
		Intent intent = getIntent();
		data = intent.getStringExtra("data");
		kind = intent.getStringExtra("kind");
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// The adapter holds parentListAll by reference, so appending to that list and calling
		// notifyDataSetChanged shows the new rows.
		adapter = new PublicAdapter(GroupPacketsShow.this, parentListAll);
	    list = mPullRefreshListView.getRefreshableView();
		// The header is added before setAdapter, so ListView position 0 is the header, not a grab.
		list.addHeaderView(getheadView());
		list.setAdapter(adapter);
		// Only the pull from the bottom is enabled, so the list grows page by page at the end and
		// is never reloaded from the top.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			// Only relabels the loading layout; it loads nothing.
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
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
				
				 // Empties the page buffer before the new worker fills it; parentListAll already
				 // holds the earlier rows.
				 parentList2.clear();
				 page++;
				 
			      new Thread(new Runnable() {
						
						@Override
						public void run() {
							// Sends the same packet id and user as the first request, plus the
							// page number and a fixed page size of 10.
							Map<String, String> map = new HashMap<String, String>();
							map.put("redpacketId", data);
							map.put("getUserId", MainActivity.userid);
							map.put("page", page+"");
							map.put("pageSize", "10");
							try {
								// Posts to RequestPath.url plus the path found under the key
								// getAlreadyGetPath, with no files. Any failure here or during
								// parsing goes to the catch below.
								String result = JiaMiCommantUtil.uploadSubmit(RequestPath.url+
										new JiaMiUtils(GroupPacketsShow.this).initPathDatas("getAlreadyGetPath"), 
										map, new ArrayList<File>());
								JSONTokener commentsParser = new JSONTokener(result);
								JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
								JSONArray getedDetails = jsonObject.getJSONArray("data");
								// An empty data array means there are no more grabs, so message 3
								// shows a toast instead of adding rows.
								if (getedDetails.length()>0) {
									for (int i = 0; i < getedDetails.length(); i++) {

										JSONTokener commentsP = new JSONTokener(getedDetails.get(i).toString());
										JSONObject json = (JSONObject) commentsP.nextValue();
										RedPacketInfo redInfo = new RedPacketInfo();
									
										String getUserName = json.getString("getUserName");
										String getUserAlias = json.getString("getUserAlias");
										String getTime = json.getString("getTime");
										String amount = json.getString("amount");
										
										// Uses the grabber's alias when the value from
										// NullFomat.nullSafeString2 is not empty, otherwise the
										// user name.
										if (!"".equals(NullFomat.nullSafeString2(getUserAlias))) {
											redInfo.setUserName(getUserAlias);
										}else {
											redInfo.setUserName(getUserName);
										}
										
										// getTime is read as epoch milliseconds and shown as
										// hour:minute in the device time zone, e.g. 0 becomes
										// 00:00 in UTC. A non-numeric value throws and sends the
										// whole page to the catch.
										SimpleDateFormat sdf = new SimpleDateFormat("HH:mm"); 
										String date = sdf.format(new Date(Long.parseLong(getTime)));
										redInfo.setTime(date);
										
									
										redInfo.setAmount(amount);
									
									
										parentList2.add(redInfo);
									}
									// Sent only after the loop, so h sees the whole page in
									// parentList2.
									Message msg = new Message();
									msg.arg1 = 2;
									h.sendMessage(msg);
								}else {
									Message msg = new Message();
									msg.arg1 = 3;
									h.sendMessage(msg);
								}
								
								
							} catch (Exception e) {
								e.printStackTrace();
								// Undoes the page increment on the UI thread, so the next pull
								// asks for the same page again, and stops the spinner.
								h.post(new Runnable() {
									@Override
									public void run() {
										page--;
										mPullRefreshListView.onRefreshComplete();
									}
								});
							}
						}
					}).start();
			}

			
		});

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				// This data is still the field that holds the packet id; the local JSONObject with
				// the same name is declared further down.
				map.put("redpacketId", data);
				map.put("getUserId", MainActivity.userid);
				try {
					String result = "";
					// kind "main" uses the path key userGetHomePath. Any other value, including a
					// missing extra, uses hxGetGroupPath.
					if ("main".equals(kind)) {
						result = JiaMiCommantUtil.uploadSubmit(RequestPath.url+
								new JiaMiUtils(GroupPacketsShow.this).initPathDatas("userGetHomePath"), 
								map, new ArrayList<File>());
					}else {
						result = JiaMiCommantUtil.uploadSubmit(RequestPath.url+
								new JiaMiUtils(GroupPacketsShow.this).initPathDatas("hxGetGroupPath"), 
								map, new ArrayList<File>());
					}
					
					
					JSONTokener commentsParser = new JSONTokener(result);
					JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
					// Hides the data field from here to the end of the try block.
					JSONObject data = jsonObject.getJSONObject("data");
					amount = data.getString("amount");
					
					JSONObject red = data.getJSONObject("red");
					// getJSONObject throws when red is missing, and headImg, alias, userName and
					// desc must all be present or getString throws.
					if (red!=null) {
						headImgs = red.getString("headImg");
						alias = red.getString("alias");
						userName = red.getString("userName");
						desc = red.getString("desc");
					}
					
					// Each grab is parsed as in the paging request, but into parentList.
					JSONArray getedDetails = data.getJSONArray("getedDetails");
					for (int i = 0; i < getedDetails.length(); i++) {

						JSONTokener commentsP = new JSONTokener(getedDetails.get(i).toString());
						JSONObject json = (JSONObject) commentsP.nextValue();
						RedPacketInfo redInfo = new RedPacketInfo();
					
						String getUserName = json.getString("getUserName");
						String getUserAlias = json.getString("getUserAlias");
						String getTime = json.getString("getTime");
						String amount = json.getString("amount");
						
						if (!"".equals(NullFomat.nullSafeString2(getUserAlias))) {
							redInfo.setUserName(getUserAlias);
						}else {
							redInfo.setUserName(getUserName);
						}
						
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm"); 
						String date = sdf.format(new Date(Long.parseLong(getTime)));
						redInfo.setTime(date);
						
					
						redInfo.setAmount(amount);
					
					
						parentList.add(redInfo);
					}
					
					// Sent only when the header and every row parsed, because message 1 fills
					// both.
					Message msg = new Message();
					msg.arg1 = 1;
					h.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					h.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(GroupPacketsShow.this, "加载失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Created with the looper of the thread building the activity, so handleMessage can update
	 * views. Workers pass their results through fields, not inside the message.
	 */
	private Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
					
			if (msg.arg1 == 1) {
				ImageLoader.getInstance().displayImage(headImgs, headImage);
				
				// Header title is the alias when it is not empty after nullSafeString2, otherwise
				// userName, followed by a fixed suffix.
				if (!"".equals(NullFomat.nullSafeString2(alias))) {
					nameTV.setText(alias+"的红包");
				}else {
					nameTV.setText(userName+"的红包");
				}
				
				contentTV.setText(desc);
				
				// The amount is rounded half up to two places: "3.456" shows as 3.46, while
				// "0.004" rounds to 0.00 and hides the amount layout. An empty amount leaves that
				// layout as it was.
				if (!"".equals(NullFomat.nullSafeString2(amount))) {
					BigDecimal bd = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP);
					if ("0.00".equals(bd.toString())) {
						visableLayout.setVisibility(View.GONE);
					}else {
						visableLayout.setVisibility(View.VISIBLE);
						countTV.setText(bd.toString());
					}
				}
				
				
				// Appends rather than replaces, so rows added earlier stay above the new ones.
				parentListAll.addAll(parentList);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}else if(msg.arg1 == 2){
				parentListAll.addAll(parentList2);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}else if(msg.arg1 == 3){
				Toast.makeText(GroupPacketsShow.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
				mPullRefreshListView.onRefreshComplete();
			}
			
		};
	};
	
	public void back(View view){
		finish();
	}
	
	/**
	 * Opens MyBalanceActivity without closing this screen.
	 */
	public void openWallet(View view){
		Intent intent = new Intent(GroupPacketsShow.this,MyBalanceActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Adapter over the shared row list, drawing each row with the grzx_mywallet_item layout.
	 */
	class PublicAdapter extends BaseAdapter {
		private Context mContext;
		private List<RedPacketInfo> mList;

		public PublicAdapter(Context mContext, List<RedPacketInfo> mList) {
			this.mContext = mContext;
			this.mList = mList;
		}

		public void setmList(List<RedPacketInfo> mList) {
			this.mList = mList;
		}

		@Override
		public int getCount() {
			// Reads mList each time it is called, so the count follows parentListAll after every
			// addAll.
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.grzx_mywallet_item, parent, false);
				holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
				holder.moneyTV = (TextView) convertView.findViewById(R.id.moneyTV);
				holder.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
				holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.mainLayout);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			RedPacketInfo redInfo = mList.get(position);
			holder.nameTV.setText(redInfo.getUserName());
			// Appends a fixed currency suffix to the amount string exactly as the server sent it.
			holder.moneyTV.setText(redInfo.getAmount()+"元");
			holder.timeTV.setText(redInfo.getTime());
					
			return convertView;
		}

		public class ViewHolder {
			
			TextView nameTV,moneyTV,timeTV;
			RelativeLayout mainLayout;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}
