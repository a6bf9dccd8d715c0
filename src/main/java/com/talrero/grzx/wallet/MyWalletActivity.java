/*
 * Shows the user's red packets in one pull-to-refresh list with two tabs, received and sent, under
 * a header with the user's avatar, name, count and total. onCreate starts two background loads,
 * one for the first received page and one for the first sent page. Each parses the JSON reply into
 * RedPacketInfo items and hands them to the main thread, where they are appended to the list the
 * adapter reads and the header is updated. Pulling up at the end of the list fetches the next page
 * of the shown tab. changeKind swaps the adapter's list, the header and the page counters between
 * tabs. isRecived is shared state that the handler, the adapter and the pull-up listener all read
 * to know which tab is shown.
 */
package com.talrero.grzx.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.talrero.model.RedPacketInfo;
import com.talrero.redpacket.GroupPacketsShow;
import com.talrero.redpacket.GroupPacketsShowNew;
import com.talrero.utils.JiaMiCommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.talrero.utils.jiami.JiaMiUtils;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyWalletActivity extends Activity {

	
	TextView recevedTV;
	TextView sendTV;
	/**
	 * True while the received tab is shown. getView reads it to pick badges and click targets, and
	 * the handler and pull-up listener read it to choose the list and page counter.
	 */
	boolean isRecived = true;
	
	TextView kingRedTV;
	TextView countTV;
	TextView allMoney;
	TextView nameTV;
	ImageView headImage;
	LinearLayout countLayout;
	
	String userMoney;
	/**
	 * Received-side totals, overwritten by each received load from the reply's data object and
	 * shown in the header by message 1 and by changeKind.
	 */
	String totalAmount;
	String totalCount;
	
	//收到红包
	List<RedPacketInfo> parentListAll = new ArrayList<RedPacketInfo>();
	/**
	 * Buffer for the first received page; message 1 appends it to parentListAll, the list the
	 * adapter shows on the received tab.
	 */
	List<RedPacketInfo> parentList = new ArrayList<RedPacketInfo>();
	/**
	 * Buffer for one pull-up page of received items; the listener clears it before each fetch and
	 * message 2 appends it to parentListAll.
	 */
	List<RedPacketInfo> parentList2 = new ArrayList<RedPacketInfo>();
	private PullToRefreshListView mPullRefreshListView;
	PublicAdapter adapter;
	ListView list;
	RedPacketInfo redInfo;
	
	Map<String,String> maps;
	
	//发出红包
	String totalAmount2;
	/**
	 * Sent-side count, and totalAmount2 above it, are written by both sent loaders and shown when
	 * the sent tab is chosen or when the first sent page arrives on that tab.
	 */
	String totalCount2;
	/**
	 * Sent list shown on the sent tab. The first page is loaded by the thread started in onCreate
	 * and added here on the main thread. Later pages arrive through datas2 and message 4.
	 */
	List<RedPacketInfo> datas = new ArrayList<RedPacketInfo>();
	/**
	 * Buffer for one pull-up page of sent items; cleared before each sent fetch and appended to
	 * datas by message 4.
	 */
	List<RedPacketInfo> datas2 = new ArrayList<RedPacketInfo>();
	
	ImageView dialogIM;
	/**
	 * Empty-state image, shown in place of the count header when the shown tab has no items;
	 * received uses grzx_mywallet_none2 and sent uses grzx_mywallet_none.
	 */
	ImageView kongRedIM;
	
	/**
	 * Page counter of the shown tab. It is raised before each pull-up fetch and swapped with
	 * otherPage on every tab switch.
	 */
	int page = 1;
	/**
	 * Page counter of the tab that is not shown.
	 */
	int otherPage = 1;
	
	/**
	 * Inflates the list header and keeps its views in fields, so the handler and changeKind can
	 * later fill in the count and total. The name shown is MainActivity.alias unless it is empty,
	 * otherwise MainActivity.username.
	 */
	@SuppressLint("InflateParams") 
	private View getheadView(){
    	View view = LayoutInflater.from(this).inflate(R.layout.grzx_mywallet_head, null);
    	recevedTV = (TextView) view.findViewById(R.id.recevedTV);
    	sendTV = (TextView) view.findViewById(R.id.sendTV);
    	nameTV = (TextView) view.findViewById(R.id.textView2);
    	kingRedTV = (TextView) view.findViewById(R.id.kingRedTV);
    	countTV = (TextView) view.findViewById(R.id.countTV);
    	allMoney = (TextView) view.findViewById(R.id.allMoney);
    	headImage = (ImageView) view.findViewById(R.id.profile_image);
    	countLayout = (LinearLayout) view.findViewById(R.id.countLayout);
    	
    	ImageLoader.getInstance().displayImage(MainActivity.headimg,headImage);
    	if(!"".equals(MainActivity.alias)){
			nameTV.setText(MainActivity.alias);
		}else{
			nameTV.setText(MainActivity.username);
		}
    	return view;
    }
	
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.grzx_mywallet);
		
		getIntent();
		
		dialogIM = (ImageView) findViewById(R.id.dialogIM);
		kongRedIM = (ImageView) findViewById(R.id.kongRedIM);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// The adapter starts on parentListAll because the received tab is shown first; changeKind
		// later points it at datas or back.
		adapter = new PublicAdapter(this,parentListAll);
		list = mPullRefreshListView.getRefreshableView();
		// The header is added before setAdapter, which older Android versions require. getView
		// positions still index the adapter's own list and do not count the header.
		list.addHeaderView(getheadView());
		
		list.setAdapter(adapter);
		
		// Loads received page 1; its items reach the list through message 1.
		new Thread(receivedRefreshLoader).start();
				
		
		// Only a pull from the end of the list starts a refresh, so every refresh here fetches a
		// further page.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("下拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
				
				// The counter is raised before the thread starts so the request asks for the next
				// page; messages 6 and 7 lower it again if the fetch fails. After the first load
				// page is 1, so the first pull-up on the received tab requests page 2.
				if(isRecived){
					parentList2.clear();
					page++;
					new Thread(receivedPageLoader).start();
				}else{
					datas2.clear();
					page++;
					// Sent pull-up fetch, 10 items a page. Items go to datas2 and reach datas only
					// through message 4 on the main thread.
					new Thread(new Runnable() {
						@SuppressLint("SimpleDateFormat")
						@Override
						public void run() {
							Map<String,String> map = new HashMap<String, String>();
							map.put("userId", MainActivity.userid);
							// page is read when the thread runs, after the increment above.
							map.put("page", page + "");
							map.put("pageSize","10");
							try {
								String result = JiaMiCommantUtil.uploadSubmit(RequestPath.url + new JiaMiUtils(MyWalletActivity.this).initPathDatas("getMyPushRedpacketsPath"), map, new ArrayList<>());
								Log.i("TTT", "result:" + result);
								JSONTokener commentsParser = new JSONTokener(result);
								JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
							
								JSONObject data = jsonObject.getJSONObject("data");
								totalAmount2 = data.getString("totalAmount");
								totalCount2 = data.getString("totalCount");
								
								JSONArray redpackets = data.getJSONArray("redpackets");
								// An empty redpackets array means there are no further pages and
								// sends message 5 instead of 4.
								if(redpackets.length() > 0){
									for(int i = 0; i < redpackets.length();i++){
										JSONTokener commentsP = new JSONTokener(redpackets.get(i).toString());
										JSONObject json = (JSONObject) commentsP.nextValue();
										redInfo = new RedPacketInfo();
										
										String type = json.getString("redpacketType");
										redInfo.setType(type);
										
										String pushId = json.getString("id");
										redInfo.setPushId(pushId);
										
										String getTypeId = json.getString("getTypeId");
										redInfo.setGetTypeId(getTypeId);
										
										String nameAss = json.getString("pushUserReName");
										String nameAli = json.getString("pushUserAlias");
										String nameReg = json.getString("pushUserName");
										// The name is the first of the three name fields whose
										// NullFomat.nullSafeString2 result is not empty, taken in
										// this order. The last field is used as it is, without
										// that check.
										if(!"".equals(NullFomat.nullSafeString2(nameAss))){
											redInfo.setUserName(nameAss);
										}else if(!"".equals(NullFomat.nullSafeString2(nameAli))){
											redInfo.setUserName(nameAli);
										}else{
											redInfo.setUserName(nameReg);
										}
										
										String amount = json.getString("amount");
										redInfo.setAmount(amount);
										
										String time = json.getString("getTime");
										// The time is parsed as epoch milliseconds and shown as
										// month-day. A non-numeric value throws
										// NumberFormatException, which the catch turns into
										// message 6.
										SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
										String date = sdf.format(new java.util.Date(Long.parseLong(time)));
										
										redInfo.setTime(date);
										
										String status = json.getString("status");
										redInfo.setStatus(status);
										
										datas2.add(redInfo);
									}
									Message msg = new Message();
									msg.arg1 = 4;
									messageHandler.sendMessage(msg);
								}else{
									Message msg = new Message();
									msg.arg1 = 5;
									messageHandler.sendMessage(msg);
								}
							} catch (Exception e) {
								// Any failure, whether from the request, a missing JSON key or a
								// bad time, sends message 6 so the page counter is lowered and the
								// refresh indicator stops.
								e.printStackTrace();
								Message msg = new Message();
								msg.arg1 = 6;
								messageHandler.sendMessage(msg);
							}
						}
					}).start();
					
				}			
			}
		});
		
		
		// Loads sent page 1 in the background and adds it to datas on the main thread. The totals
		// show when the sent tab is chosen in changeKind, or when the page arrives on that tab.
		new Thread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				Map<String,String> map = new HashMap<String, String>();
				map.put("userId", MainActivity.userid);
				map.put("page", "1");
				map.put("pageSize","10");
				try {
					String result = JiaMiCommantUtil.uploadSubmit(RequestPath.url + new JiaMiUtils(MyWalletActivity.this).initPathDatas("getMyPushRedpacketsPath"), map, new ArrayList<>());
					Log.i("TTT", "result:" + result);
					JSONTokener commentsParser = new JSONTokener(result);
					JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				
					JSONObject data = jsonObject.getJSONObject("data");
					totalAmount2 = data.getString("totalAmount");
					totalCount2 = data.getString("totalCount");
					
					JSONArray redpackets = data.getJSONArray("redpackets");
					
					// Items collect in a local list and are added to datas only inside the posted
					// Runnable, so the adapter's list changes on the main thread.
					final List<RedPacketInfo> firstSent = new ArrayList<RedPacketInfo>();
					for(int i = 0; i < redpackets.length();i++){
						JSONTokener commentsP = new JSONTokener(redpackets.get(i).toString());
						JSONObject json = (JSONObject) commentsP.nextValue();
						redInfo = new RedPacketInfo();
						
						String type = json.getString("redpacketType");
						redInfo.setType(type);
						
						String pushId = json.getString("id");
						redInfo.setPushId(pushId);
						
						String getTypeId = json.getString("getTypeId");
						redInfo.setGetTypeId(getTypeId);
						
						// This page names each item from the getUser fields, with the same
						// fallback order as the other loaders.
						String nameAss = json.getString("getUserReName");
						String nameAli = json.getString("getUserAlias");
						String nameReg = json.getString("getUserName");
						if(!"".equals(NullFomat.nullSafeString2(nameAss))){
							redInfo.setUserName(nameAss);
						}else if(!"".equals(NullFomat.nullSafeString2(nameAli))){
							redInfo.setUserName(nameAli);
						}else{
							redInfo.setUserName(nameReg);
						}
						
						String amount = json.getString("amount");
						redInfo.setAmount(amount);
						
						// The first sent page dates each item from addTime.
						String time = json.getString("addTime");
						SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
						String date = sdf.format(new java.util.Date(Long.parseLong(time)));
						
						redInfo.setTime(date);
						
						String status = json.getString("status");
						redInfo.setStatus(status);
						
						firstSent.add(redInfo);
					}
					// messageHandler was created on the main thread, so this Runnable runs there.
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
							datas.addAll(firstSent);
							adapter.notifyDataSetChanged();
							// The header is filled here only when the sent tab is already shown
							// and has items. Otherwise changeKind fills it when the sent tab is
							// chosen.
							if(!isRecived && datas.size() > 0){
								countLayout.setVisibility(View.VISIBLE);
								kingRedTV.setText("发出");
								countTV.setText(totalCount2);
								allMoney.setText(totalAmount2);
								kongRedIM.setVisibility(View.GONE);
							}
						}
					});
				} catch (Exception e) {
					// A failure here is only logged. datas stays empty and no message is sent, so
					// the sent tab shows its empty image.
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	/**
	 * Loads received page 1 into parentList and sends message 1. It writes totalAmount and
	 * totalCount before parsing items. On failure it only logs and sends no message, so the list
	 * and header stay as they were.
	 */
	Runnable receivedRefreshLoader = new Runnable() {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void run() {
			Map<String,String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("page", "1");
			// Received pages hold 5 items and sent pages 10, so page numbers count in these sizes.
			map.put("pageSize","5");
			try {
				String result = JiaMiCommantUtil.uploadSubmit(RequestPath.url + new JiaMiUtils(MyWalletActivity.this).initPathDatas("getMyGetRedpacketsPath"), map, new ArrayList<>());
				Log.i("TTT", result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
			
				JSONObject data = jsonObject.getJSONObject("data");
				totalAmount = data.getString("totalAmount");
				totalCount = data.getString("totalCount");
				
				JSONArray redpackets = data.getJSONArray("redpackets");
				
				for(int i = 0; i < redpackets.length();i++){
					JSONTokener commentsP = new JSONTokener(redpackets.get(i).toString());
					JSONObject json = (JSONObject) commentsP.nextValue();
					redInfo = new RedPacketInfo();
					
					String type = json.getString("redpacketType");
					redInfo.setType(type);
					
					// Received items take their click target id from pushId, while the sent
					// loaders take it from id.
					String pushId = json.getString("pushId");
					redInfo.setPushId(pushId);
					
					String nameAss = json.getString("pushUserReName");
					String nameAli = json.getString("pushUserAlias");
					String nameReg = json.getString("pushUserName");
					if(!"".equals(NullFomat.nullSafeString2(nameAss))){
						redInfo.setUserName(nameAss);
					}else if(!"".equals(NullFomat.nullSafeString2(nameAli))){
						redInfo.setUserName(nameAli);
					}else{
						redInfo.setUserName(nameReg);
					}
					
					String amount = json.getString("amount");
					redInfo.setAmount(amount);
					
					String time = json.getString("getTime");
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
					String date = sdf.format(new java.util.Date(Long.parseLong(time)));
					
					redInfo.setTime(date);
					
					String status = json.getString("status");
					redInfo.setStatus(status);
					
					parentList.add(redInfo);
				}
				Message msg = new Message();
				msg.arg1 = 1;
				messageHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Loads the received page named by the current page value into parentList2. It posts 2 when
	 * items were found, 3 when the page is empty and 7 when the load fails.
	 */
	Runnable receivedPageLoader = new Runnable() {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void run() {
			Map<String,String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("page", page + "");
			map.put("pageSize","5");
			try {
				String result = JiaMiCommantUtil.uploadSubmit(RequestPath.url + new JiaMiUtils(MyWalletActivity.this).initPathDatas("getMyGetRedpacketsPath"), map, new ArrayList<>());
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
			
				JSONObject data = jsonObject.getJSONObject("data");
				totalAmount = data.getString("totalAmount");
				totalCount = data.getString("totalCount");
				
				JSONArray redpackets = data.getJSONArray("redpackets");
				// An empty array sends message 3, which shows the no-more-items toast.
				if(redpackets.length() > 0){
					for(int i = 0; i < redpackets.length();i++){
						JSONTokener commentsP = new JSONTokener(redpackets.get(i).toString());
						JSONObject json = (JSONObject) commentsP.nextValue();
						redInfo = new RedPacketInfo();
						
						String pushId = json.getString("pushId");
						redInfo.setPushId(pushId);
						
						String type = json.getString("redpacketType");
						redInfo.setType(type);
						
						String nameAss = json.getString("pushUserReName");
						String nameAli = json.getString("pushUserAlias");
						String nameReg = json.getString("pushUserName");
						if(!"".equals(NullFomat.nullSafeString2(nameAss))){
							redInfo.setUserName(nameAss);
						}else if(!"".equals(NullFomat.nullSafeString2(nameAli))){
							redInfo.setUserName(nameAli);
						}else{
							redInfo.setUserName(nameReg);
						}
						
						String amount = json.getString("amount");
						redInfo.setAmount(amount);
						
						String time = json.getString("getTime");
						SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
						String date = sdf.format(new java.util.Date(Long.parseLong(time)));
						
						redInfo.setTime(date);
						
						String status = json.getString("status");
						redInfo.setStatus(status);
						
						parentList2.add(redInfo);
					}
					Message msg = new Message();
					msg.arg1 = 2;
					messageHandler.sendMessage(msg);
				}else{					
					Message msg = new Message();
					msg.arg1 = 3;
					messageHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 7;
				messageHandler.sendMessage(msg);
			}
		}
	};
	
	
	// 消息处理
	private Handler messageHandler = new Handler() {
		// Runs on the main thread, so the lists the adapter reads change only here. Codes: 1 first
		// received page, 2 more received, 3 no more received, 4 more sent, 5 no more sent, 6 and 7
		// a failed sent or received pull-up.
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1 == 1){
				parentListAll.addAll(parentList);
				if(!isRecived){
					// The sent tab is showing; changeKind fills the header when received is chosen.
				}else if(parentListAll.size() > 0){
					countLayout.setVisibility(View.VISIBLE);
					kongRedIM.setVisibility(View.GONE);
					kingRedTV.setText("收到");
					countTV.setText(totalCount);
					allMoney.setText(totalAmount);
					
					adapter.notifyDataSetChanged();
					// Stops any pull-up indicator that may already be running.
					mPullRefreshListView.onRefreshComplete();
				}else{
					countLayout.setVisibility(View.GONE);
					kongRedIM.setImageResource(R.drawable.grzx_mywallet_none2);
					kongRedIM.setVisibility(View.VISIBLE);
				}
			}else if(msg.arg1 == 2){
				// The page is appended to parentListAll even if the sent tab is shown now; the
				// adapter shows it once changeKind points the adapter back at that list.
				parentListAll.addAll(parentList2);
				
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}else if(msg.arg1 == 3){
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(MyWalletActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			}else if(msg.arg1 == 4){
				
				// datas2 joins datas whichever tab is shown; the header totals are not refreshed
				// here.
				datas.addAll(datas2);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				
			}else if(msg.arg1 == 5){
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(MyWalletActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			}else if(msg.arg1 == 6 || msg.arg1 == 7){
				// A failed pull-up (6 sent, 7 received) gives its page number back to its tab.
				if((msg.arg1 == 7) == isRecived){
					page--;
				}else{
					otherPage--;
				}
				mPullRefreshListView.onRefreshComplete();
			}
		}	
	};
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的红包");
    	MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的红包");
    	MobclickAgent.onPause(this);
	}

	/**
	 * Adapter over whichever list changeKind gives it. It keeps the list reference, so items
	 * appended to that list show after notifyDataSetChanged. getView reads mList directly rather
	 * than through getItem.
	 */
	class PublicAdapter extends BaseAdapter{

		private Context mContext;
		private List<RedPacketInfo> mList;

		public PublicAdapter(Context context,List<RedPacketInfo> list){
			this.mContext = context;
			this.mList = list;
		}
		
		/**
		 * Only replaces the reference; each caller follows it with notifyDataSetChanged.
		 */
		public void setmList(List<RedPacketInfo> mList) {
			this.mList = mList;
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

		/**
		 * Reuses row views through the ViewHolder tag. Each branch below sets the badge text,
		 * visibility and clickability, and the status label is set on every path, so a recycled
		 * row does not keep these from its earlier item.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.grzx_mywallet_item, parent, false);
				holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
				holder.moneyTV = (TextView) convertView.findViewById(R.id.moneyTV);
				holder.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
				holder.statusTV = (TextView) convertView.findViewById(R.id.statusTV);		
				
				holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.mainLayout);
				holder.qunImage = (TextView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(holder);
				
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			RedPacketInfo redInfo = mList.get(position);
			
			holder.nameTV.setText(redInfo.getUserName());
			holder.moneyTV.setText(redInfo.getAmount() + "元");
			holder.timeTV.setText(redInfo.getTime());
			// Status 0 shows 尚未领取 (not yet claimed); any other value clears the label.
			if("0".equals(redInfo.getStatus())){
				holder.statusTV.setText("尚未领取");
			}else{
				holder.statusTV.setText("");
			}
			
			// On the sent tab, types 4 and 2 replace the name with the packet kind: getTypeId 1
			// gives 拼手气红包, any other value 普通红包.
			if(!isRecived){
				if("4".equals(redInfo.getType())){
					holder.qunImage.setVisibility(View.VISIBLE);
					holder.qunImage.setText("群");
					if("1".equals(redInfo.getGetTypeId())){
						holder.nameTV.setText("拼手气红包");
					}else{
						holder.nameTV.setText("普通红包");
					}
					holder.mainLayout.setClickable(true);
					holder.mainLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The item is looked up again at click time by the captured position,
							// in whatever list mList holds then.
							RedPacketInfo redInfo = mList.get(position);
							// Type 4 opens GroupPacketsShow and type 2 opens GroupPacketsShowNew,
							// each given the packet id under the extra key data.
							Intent intent = new Intent(mContext,GroupPacketsShow.class);
							intent.putExtra("data", redInfo.getPushId());
							mContext.startActivity(intent);
						}
					});
				}else if("2".equals(redInfo.getType())){
					holder.qunImage.setVisibility(View.VISIBLE);
					holder.mainLayout.setClickable(true);
					holder.qunImage.setText("活");
					if("1".equals(redInfo.getGetTypeId())){
						holder.nameTV.setText("拼手气红包");
					}else{
						holder.nameTV.setText("普通红包");
					}
					holder.mainLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							RedPacketInfo redInfo = mList.get(position);
							Intent intent = new Intent(MyWalletActivity.this,GroupPacketsShowNew.class);
							intent.putExtra("data", redInfo.getPushId());
							startActivity(intent);
						}
					});
				}else{
					holder.qunImage.setText("");
					holder.mainLayout.setClickable(false);
					holder.qunImage.setVisibility(View.GONE);
				}
			}else{
				// The received tab keeps the sender's name. It also handles type 6, which opens
				// GroupPacketsShow, and type 5, which only shows a badge and is not clickable.
				if("4".equals(redInfo.getType())){
					holder.qunImage.setVisibility(View.VISIBLE);
					holder.qunImage.setText("群");
					holder.mainLayout.setClickable(true);
					holder.mainLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							RedPacketInfo redInfo = mList.get(position);
							Intent intent = new Intent(mContext,GroupPacketsShow.class);
							intent.putExtra("data", redInfo.getPushId());
							mContext.startActivity(intent);
						}
					});
				}else if("2".equals(redInfo.getType())){
					holder.qunImage.setVisibility(View.VISIBLE);
					holder.mainLayout.setClickable(true);
					holder.qunImage.setText("活");
					holder.mainLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							RedPacketInfo redInfo = mList.get(position);
							Intent intent = new Intent(MyWalletActivity.this,GroupPacketsShowNew.class);
							intent.putExtra("data", redInfo.getPushId());
							startActivity(intent);
						}
					});
				}else if("6".equals(redInfo.getType())){
					holder.qunImage.setVisibility(View.VISIBLE);
					holder.qunImage.setText("首");
					holder.mainLayout.setClickable(true);
					holder.mainLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							RedPacketInfo redInfo = mList.get(position);
							Intent intent = new Intent(mContext,GroupPacketsShow.class);
							intent.putExtra("data", redInfo.getPushId());
							mContext.startActivity(intent);
						}
					});
				}else if("5".equals(redInfo.getType())){
					holder.qunImage.setVisibility(View.VISIBLE);
					holder.qunImage.setText("摇");
					holder.mainLayout.setClickable(false);
				}else{
					holder.qunImage.setText("");
					holder.mainLayout.setClickable(false);
					holder.qunImage.setVisibility(View.GONE);
				}
			}			
			return convertView;
			
		}
		public class ViewHolder{
			TextView nameTV;
			TextView moneyTV;
			TextView statusTV;
			TextView timeTV;
			TextView qunImage;
			RelativeLayout mainLayout;
		}
		
	}	
	
	/**
	 * Takes a View so it can serve as a click handler; it closes the screen.
	 */
	public void back(View view){
		finish();
	}
	
	/**
	 * Switches tabs by the id of the tapped view. It restyles both tab labels, points the adapter
	 * at parentListAll or datas, and shows the header with that side's totals or the empty image.
	 * Any other view id changes nothing.
	 */
	public void changeKind(View view){
		// The old tab is kept so the page counters swap only on a real change; tapping the tab
		// already shown leaves them as they are.
		boolean wasRecived = isRecived;
		switch (view.getId()) {
		case R.id.recevedTV:
			isRecived = true;
			recevedTV.setBackgroundResource(R.drawable.grzx_mywallet_recived_02);
			recevedTV.setTextColor(Color.rgb(255, 255, 255));
			sendTV.setBackgroundResource(R.drawable.grzx_mywallet_send_01);
			sendTV.setTextColor(Color.rgb(247, 43, 46));
			
			adapter.setmList(parentListAll);
			adapter.notifyDataSetChanged();
			if(parentListAll.size() > 0){
				countLayout.setVisibility(View.VISIBLE);
				kingRedTV.setText("收到");
				countTV.setText(totalCount);
				allMoney.setText(totalAmount);
				kongRedIM.setVisibility(View.GONE);
			}else{
				countLayout.setVisibility(View.GONE);
				kongRedIM.setVisibility(View.VISIBLE);
				kongRedIM.setImageResource(R.drawable.grzx_mywallet_none2);
			}
			
			// Swaps in this tab's counter when the tab changes, so the next pull-up requests its next page.
			if(!wasRecived){
				int shownPage = page;
				page = otherPage;
				otherPage = shownPage;
			}
			break;
		case R.id.sendTV:
			isRecived = false;
			recevedTV.setBackgroundResource(R.drawable.grzx_mywallet_recived_01);
			recevedTV.setTextColor(Color.rgb(247, 43, 46));
			sendTV.setBackgroundResource(R.drawable.grzx_mywallet_send_02);
			sendTV.setTextColor(Color.rgb(255, 255, 255));
			
			adapter.setmList(datas);
			adapter.notifyDataSetChanged();
			if(datas.size() > 0){
				countLayout.setVisibility(View.VISIBLE);
				kingRedTV.setText("发出");
				countTV.setText(totalCount2);
				allMoney.setText(totalAmount2);
				kongRedIM.setVisibility(View.GONE);
			}else{
				countLayout.setVisibility(View.GONE);
				kongRedIM.setVisibility(View.VISIBLE);
				kongRedIM.setImageResource(R.drawable.grzx_mywallet_none);
			}
			
			if(wasRecived){
				int shownPage = page;
				page = otherPage;
				otherPage = shownPage;
			}
			break;

		default:
			break;
		}
	}
	
	public void openYuEr(View view){
		Intent intent = new Intent(MyWalletActivity.this, MyBalanceActivity.class);
		startActivity(intent);
	}
	 
	public void dealManage(View view){
		Intent intent = new Intent(MyWalletActivity.this, MyDealManageActivity.class);
		startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		parentListAll.clear();
		parentList.clear();
		parentList2.clear();
		datas.clear();
		datas2.clear();
		System.gc();
	}
}
