/*
 * Shows the logged-in user's grab-orders in two tabs in a list that loads more on pull-up, ten
 * rows per page: typeId "1" holds orders the user sent and typeId "2" holds orders the user
 * grabbed. Background threads r and d fetch a page from getMyChallengeOrder and post the rows to
 * the main-thread handler h. Only h adds those rows to datas, the list the adapter reads. choose,
 * the threads and h share typeId and page, and each thread copies typeId before its request and
 * returns it in arg2 so h can drop replies for a tab that is no longer shown. On the sent tab a
 * row can be cancelled, and after a successful cancel h removes the matching row.
 */
package com.talrero.buy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.user.LoginActivity;
import com.talrero.utils.BuyRequestPath;
import com.talrero.utils.CommantUtil;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 抢单铺抢单
 */
public class MyVieForMainActivity extends Activity {
	/**
	 * Only the pull-from-end gesture is enabled below, so this list is used only to load more
	 * pages.
	 */
	private PullToRefreshListView mPullRefreshListView;
	
	/**
	 * Null until h handles the first page or a load-more reply, which is why choose and the code 2
	 * branch check it first.
	 */
	VieDetailAdapter adapter;
	ListView list;
	SharedPreferences sp;
	/**
	 * Read once in onCreate, where an empty string means no one is logged in. It is sent as userId
	 * with every list and cancel request.
	 */
	String userid;
	TextView mySend,myAready;//我发的,我抢的
	/**
	 * The one list behind the adapter: h appends rows and cancels remove them on the UI thread,
	 * and choose clears it. The adapter keeps this same reference, so each change must be followed
	 * by notifyDataSetChanged.
	 */
	List<Map<String,String>> datas=new ArrayList<Map<String,String>>();
	
	/**
	 * Sent as the server's typeId and compared in h with each reply's arg2. The value "2" also
	 * hides every row's cancel icon.
	 */
	String typeId="1";//1 我发出的,2是我抢到的
	
	/**
	 * 1-based page number sent with each request. choose resets it to 1, each pull-up adds one
	 * before d runs, and a failed load-more (code 5) takes one back.
	 */
	int page=1;
	
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_vie_main);
		
		
		mySend=(TextView)findViewById(R.id.mySend);
		myAready=(TextView)findViewById(R.id.myAready);
		
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		
		// With no stored userid the login screen opens and this activity finishes instead of
		// loading, but the refresh listener below is still installed.
		sp=getSharedPreferences("isLogin", MODE_PRIVATE);
		userid=sp.getString("userid", "");
		if("".equals(userid)){//登录页面
	        Intent intent=new Intent(MyVieForMainActivity.this,LoginActivity.class);
	        startActivity(intent);
	        finish();
		}
		else{
			
			// r runs on its own thread, and its rows reach the screen only through h.
			new Thread(r).start();
			
		}
		
		
		
		// With PULL_FROM_END only the pull-up gesture starts a refresh, so paging goes through
		// onPullUpToRefresh.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);// 设置是否支持上拉刷新和下拉刷新，具体值有四个，得看Mode类
		mPullRefreshListView
		.setOnRefreshListener(new OnRefreshListener2<ListView>() {// 监听事件，两个方法：onPullDownToRefresh下拉刷新、onPullUpToRefresh上拉刷新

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
				
				// Raised before d starts so that d asks for the next page. After page 1, the first
				// pull-up requests page 2, and a failure brings page back to 1.
				page=page+1;
				new Thread(d).start();
				

			}

		});
		
		
		
		
		
		
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// 友盟页面统计仅记录Activity
		MobclickAgent.onPageStart("我的抢单");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 友盟页面统计仅记录Activity
		MobclickAgent.onPageEnd("我的抢单");
		MobclickAgent.onPause(this);
	}
	/***返回**/
	public void back(View view){
	    finish();
	}
	
	/**
	 * Handles a click on either tab. It highlights the chosen tab in white, resets paging and the
	 * list, then loads page 1 of that tab.
	 */
	public void choose(View view) {
	    switch (view.getId()){
	        case R.id.mySend:
	        	typeId="1";
	        	mySend.setTextColor(Color.parseColor("#FFFFFF"));
	        	myAready.setTextColor(Color.parseColor("#fead78"));
	        	page=1;
	        	// Needed because h appends page 1 with addAll instead of replacing the list.
	        	// Without the clear, rows from both tabs would mix.
	        	datas.clear();//两种数据要完全分开
	        	// The adapter shares datas, so the list must be told about the clear before its
	        	// next layout.
	        	if(adapter!=null) adapter.notifyDataSetChanged();
				new Thread(r).start();
	        	
	            break;
	        case R.id.myAready:
	        	typeId="2";
	        	myAready.setTextColor(Color.parseColor("#FFFFFF"));
	        	mySend.setTextColor(Color.parseColor("#fead78"));
	        	page=1;
	        	datas.clear();
	        	if(adapter!=null) adapter.notifyDataSetChanged();
				new Thread(r).start();
	            break;
	    }
	
	}
	
	
	
	
	/**
	 * Loads the current page for the current typeId and posts its rows in msg.obj and that typeId
	 * in arg2 with arg1 = 1. Any exception, such as a network error, a missing key or a non-numeric
	 * addTime, is only printed. No message is posted and the list stays as it was.
	 */
	Runnable r=new Runnable() {
		
		@Override
		public void run() {
			
			Map<String, String> map=new HashMap<String, String>();
			map.put("userId", userid);
			// Copied once so that the request and arg2 name the same tab even if choose changes
			// typeId while this thread runs.
			String type=typeId;
			map.put("typeId", type);
			map.put("page", page+"");
			map.put("pageSize", "10");
			List<Map<String,String>> rows=new ArrayList<Map<String,String>>();
			try {
				//请求服务器
				String result=CommantUtil.uploadSubmit(BuyRequestPath.getMyChallengeOrder, map, new ArrayList<>());
				Log.i("TTT", "result:"+result);
				JSONTokener commentsParser = new JSONTokener(result);
				// The cast expects the reply to be a JSON object. Anything else throws here and is
				// caught below.
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray data=jsonObject.getJSONArray("data");
				
				// Each element is parsed again from its string form, and one missing key throws
				// and discards the whole page.
				for(int i=0;i<data.length();i++){
					JSONTokener commentsP = new JSONTokener(data.get(i).toString());
					JSONObject json = (JSONObject) commentsP.nextValue();
					String id=json.getString("id");
					String productName=json.getString("productName");
					String productImage=json.getString("productImage");
					String count=json.getString("count");
					String realAmount=json.getString("realAmount");
					String addTime=json.getString("addTime");
					String orderNumber=json.getString("orderNumber");
					String shopName=json.getString("shopName");
					String payStatus=json.getString("payStatus");//是否支付 1需要去支付,2已支付
					
					// addTime is read as epoch milliseconds and formatted in the device's default
					// zone. For example, "86400000" gives "01月02日  00:00" in UTC, with two spaces
					// before the time.
					SimpleDateFormat sdf=new SimpleDateFormat("MM月dd日  HH:mm");
					String formatInfo=sdf.format(new Date(Long.parseLong(addTime) ));
					
					String status=json.getString("status");//审核状态1未接单，2已接单,3取消了
					Map<String, String> maps=new HashMap<String, String>();
					maps.put("id", id);
					maps.put("productImage", productImage);
					maps.put("productName", productName);
					maps.put("count", count);
					maps.put("realAmount", realAmount);
					maps.put("status", status);
					maps.put("addTime", formatInfo);
					maps.put("orderNumber", orderNumber);
					maps.put("shopName", shopName);
					maps.put("payStatus", payStatus);
					rows.add(maps);
				}

				//构造显示内容
				Message msg=new Message();
				msg.arg1=1;
				msg.obj=rows;
				// The tab goes back as an int, so h compares typeId with ""+msg.arg2.
				msg.arg2=Integer.parseInt(type);
				h.sendMessage(msg);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
	};
	
	
	
	/**
	 * The load-more counterpart of r. It posts arg1 = 2 with its rows in obj and its typeId in arg2
	 * when rows came back and arg1 = 3 when the page was empty, and both stop the refresh indicator.
	 */
	Runnable d=new Runnable() {
		
		@Override
		public void run() {
			
			Map<String, String> map=new HashMap<String, String>();
			map.put("userId", userid);
			String type=typeId;
			map.put("typeId", type);
			map.put("page", page+"");
			map.put("pageSize", "10");
			List<Map<String,String>> rows=new ArrayList<Map<String,String>>();
			try {
				//请求服务器
				String result=CommantUtil.uploadSubmit(BuyRequestPath.getMyChallengeOrder, map, new ArrayList<>());
				Log.i("TTT", "result:"+result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray data=jsonObject.getJSONArray("data");
				
				// An empty data array means the page is past the last row.
				if(data.length()>0){//构造显示内容
					for(int i=0;i<data.length();i++){
						JSONTokener commentsP = new JSONTokener(data.get(i).toString());
						JSONObject json = (JSONObject) commentsP.nextValue();
						String id=json.getString("id");
						String productName=json.getString("productName");
						String productImage=json.getString("productImage");
						String count=json.getString("count");
						String realAmount=json.getString("realAmount");
						String addTime=json.getString("addTime");
						String orderNumber=json.getString("orderNumber");
						String shopName=json.getString("shopName");
						String payStatus=json.getString("payStatus");
						
						SimpleDateFormat sdf=new SimpleDateFormat("MM月dd日  HH:mm");
						String formatInfo=sdf.format(new Date(Long.parseLong(addTime) ));
						
						String status=json.getString("status");//审核状态1未接单，2已接单
						Map<String, String> maps=new HashMap<String, String>();
						maps.put("id", id);
						maps.put("productImage", productImage);
						maps.put("productName", productName);
						maps.put("count", count);
						maps.put("realAmount", realAmount);
						maps.put("status", status);
						maps.put("addTime", formatInfo);
						maps.put("orderNumber", orderNumber);
						maps.put("shopName", shopName);
						maps.put("payStatus", payStatus);
						// load-more rows go to this load's own list; the handler adds them to datas on the UI thread
						rows.add(maps);
					}
					//构造显示内容
					Message msg=new Message();
					msg.arg1=2;
					msg.obj=rows;
					msg.arg2=Integer.parseInt(type);
					h.sendMessage(msg);
				}
				else{
					Message msg=new Message();
					// Code 3 carries no rows and no tab. h only stops the indicator and shows a
					// toast.
					msg.arg1=3;
					h.sendMessage(msg);
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
				Message msg=new Message();
				// The tab travels with the failure so that h takes page back only if the same tab
				// is still shown.
				msg.arg1=5;
				msg.arg2=Integer.parseInt(type);
				h.sendMessage(msg);
			}
			
			
		}
	};
	
	
	
	
	
	
	/**
	 * This handler is created with the activity on the main thread, so handleMessage runs on the
	 * UI thread. The codes are: 1 first page, 2 more rows, 3 no more rows, 4 a row was cancelled,
	 * 5 load-more failed, 6 a cancel failed.
	 */
	private Handler h=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			// a first page of the other tab (switched while it loaded) is dropped
			if(msg.arg1==1&&typeId.equals(""+msg.arg2)){
				datas.addAll((List<Map<String,String>>) msg.obj);
				// Each first page installs a new adapter over the same datas list.
				adapter=new VieDetailAdapter(MyVieForMainActivity.this,datas);
				
				
				list = mPullRefreshListView.getRefreshableView();
				list.setAdapter(adapter);
			}
			else if(msg.arg1==2){//构造显示内容
				// Rows for a tab that has since been switched away are dropped, but the refresh
				// indicator still stops below.
				if(typeId.equals(""+msg.arg2)){
					datas.addAll((List<Map<String,String>>) msg.obj);
				}
				// A load-more reply can come before any first page, for example when r failed, so
				// the adapter may not exist yet.
				if(adapter==null){
					adapter=new VieDetailAdapter(MyVieForMainActivity.this,datas);
					list = mPullRefreshListView.getRefreshableView();
					list.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete(); 
			}
			else if(msg.arg1==3){
				mPullRefreshListView.onRefreshComplete(); 
				Toast.makeText(MyVieForMainActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			}
			else if(msg.arg1==5){
				// the failed page is asked for again on the next pull-up
				if(typeId.equals(""+msg.arg2)){
					page--;
				}
				mPullRefreshListView.onRefreshComplete(); 
			}
			else if(msg.arg1==4){
				Toast.makeText(MyVieForMainActivity.this, "取消订单成功！", Toast.LENGTH_SHORT).show();
				// The cancelled row's map, passed in msg.obj by the cancel thread.
				int position=datas.indexOf(msg.obj);
				if(position>=0){
					datas.remove(position);
				}
				// The adapter exists here because code 4 only comes from a cancel click on one of
				// its rows.
				adapter.notifyDataSetChanged();
				
			}
			else if(msg.arg1==6){
				Toast.makeText(MyVieForMainActivity.this, "取消订单失败，请重试！", Toast.LENGTH_SHORT).show();
			}
			
			
		}
	};
	
	
	
	
	
	/**适配器**/
	class VieDetailAdapter  extends BaseAdapter{
		
	    /**
	     * The same list object as datas, so changes made in h show here once the adapter is
	     * notified.
	     */
	    List<Map<String,String>> tuiList;
	    Context mContext;
	    
	
	
	    public VieDetailAdapter(Context context,List<Map<String,String>> list){
	        this.tuiList = list;
	        this.mContext=context;
	    }
	
	    @Override
	    public int getCount() {
	        return tuiList.size();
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
	        ViewHolder holder;
	        // Views are inflated and looked up only for a new row. A recycled row reuses the
	        // holder stored in its tag.
	        if(convertView==null){
	            holder=new ViewHolder();
	            convertView = LayoutInflater.from(mContext).inflate(R.layout.buy_vie_main_item, parent,false);
	            holder.headImage=(ImageView)convertView.findViewById(R.id.imageView1);
	            holder.timeTV=(TextView)convertView.findViewById(R.id.timeTV);
	            holder.statusTV=(TextView)convertView.findViewById(R.id.statusTV);
	            holder.productName=(TextView)convertView.findViewById(R.id.productName);
	            holder.priceTV=(TextView)convertView.findViewById(R.id.priceTV);
	            holder.countTV=(TextView)convertView.findViewById(R.id.countTV);
	            holder.orderNoTV=(TextView)convertView.findViewById(R.id.orderNoTV);
	            holder.shopTV=(TextView)convertView.findViewById(R.id.shopTV);
	            holder.againIcon=(TextView)convertView.findViewById(R.id.againIcon);
	            holder.upIcon=(TextView)convertView.findViewById(R.id.upIcon);
	            
	            
	            
	            convertView.setTag(holder);
	        }else{
	            holder=(ViewHolder)convertView.getTag();
	        }

	        final Map<String,String> map=tuiList.get(position);
	        
	        ImageLoader.getInstance().displayImage(map.get("productImage"), holder.headImage);//加载图片
	        
	        
	        
	        holder.timeTV.setText(map.get("addTime"));
	        //"status", status//审核状态1未接单，2已接单,3取消了,4已过期
	        if("1".equals(map.get("status"))){
	            holder.statusTV.setText("未接单");
	            holder.orderNoTV.setVisibility(View.GONE);
	            holder.shopTV.setVisibility(View.GONE);
	            holder.upIcon.setVisibility(View.VISIBLE);
	            holder.againIcon.setVisibility(View.GONE);

	        }else if("2".equals(map.get("status"))){
	            holder.statusTV.setText("已接单");
	            holder.orderNoTV.setVisibility(View.VISIBLE);
	            holder.shopTV.setVisibility(View.VISIBLE);
	            holder.againIcon.setVisibility(View.VISIBLE);
	            //"payStatus", payStatus//是否支付 1需要去支付,2已支付
	            if("1".equals(map.get("payStatus"))){
	                holder.upIcon.setVisibility(View.VISIBLE);
	                holder.againIcon.setText("去付款");
	                holder.againIcon.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The row is looked up again at click time by the position captured
							// when the view was bound.
							Map<String,String> mmap=  tuiList.get(position);
							Intent intent=new Intent(mContext,QiangPayActivity.class);
							// The payment screen gets the order's id as sourceId.
							intent.putExtra("sourceId", mmap.get("id"));
							startActivity(intent);
						}
					});
	            }
	            else{
	            	holder.upIcon.setVisibility(View.GONE);
	                holder.againIcon.setText("已付款");
	                // a recycled row must not keep another row's pay listener
	                holder.againIcon.setOnClickListener(null);
	            }

	            
	            
	            holder.orderNoTV.setText("订单号："+map.get("orderNumber"));
	            holder.shopTV.setText("接单店铺："+map.get("shopName"));
	            
	        }else if("3".equals(map.get("status"))){
	            holder.statusTV.setText("已取消");
	            holder.orderNoTV.setVisibility(View.GONE);
	            holder.shopTV.setVisibility(View.GONE);
	            holder.upIcon.setVisibility(View.GONE);
	            holder.againIcon.setVisibility(View.GONE);
	        }else if("4".equals(map.get("status"))){
	            holder.statusTV.setText("已过期");
	            holder.orderNoTV.setVisibility(View.GONE);
	            holder.shopTV.setVisibility(View.GONE);
	            holder.upIcon.setVisibility(View.GONE);
	            holder.againIcon.setVisibility(View.GONE);
	        }
	        
	        
	        //我抢到的订单不能取消
	        if("2".equals(typeId)){
	        	holder.upIcon.setVisibility(View.GONE);
	        }
	        
	        
	        
	        
	        holder.productName.setText(map.get("productName"));
	        holder.priceTV.setText("¥"+map.get("realAmount"));
	        holder.countTV.setText(map.get("count"));

	        //## 接口名：我发出的订单的取消接口 (cancelChallengeOrder)
	        //cOrderId对应当前条目的id
	        holder.upIcon.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View view) {

	                final Map<String,String> map2=  tuiList.get(position);

	                new Thread(new Runnable() {
	                    @Override
	                    public void run() {
	                        Map<String, String> map=new HashMap<String, String>();
	                        // cOrderId is the id of the row that was clicked.
	                        map.put("cOrderId", map2.get("id"));//该订单的id号
	                        map.put("userId", userid);

	                        try {
	                            String result=CommantUtil.uploadSubmit(BuyRequestPath.cancelChallengeOrder, map,  new ArrayList<>());
	                            Log.i("TTT", "result:"+result);
	                            JSONTokener commentsParser = new JSONTokener(result);
	                            JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
	                            String success=jsonObject.getString("success");

	                            // Only the string "true" counts as success. Any other reply sends
	                            // no message, so the row stays and no toast appears.
	                            if("true".equals(success)){
	                            	//取消成功后，删除掉对应条目
	                            	Message msg=new Message();
	                            	msg.arg1=4;
	                            	// The map itself is posted so h can remove the row by content,
	                            	// since its position may change before the reply arrives.
	                            	msg.obj=map2;
	                            	h.sendMessage(msg);
	                            }

	                        } catch (Exception e) {
	                            e.printStackTrace();
	                            // Any exception, including a reply that fails to parse, shows the
	                            // failure toast through code 6.
	                            Message msg=new Message();
	                            msg.arg1=6;
	                            h.sendMessage(msg);
	                        }
	                    }
	                }).start();
	            }
	        });


	        return convertView;

	    }

	    /**
	     * Caches a row's views in the row's tag so getView looks each one up only once per
	     * inflated view.
	     */
	    public class ViewHolder{
	        ImageView headImage;
	        TextView timeTV,statusTV,productName,priceTV,countTV,orderNoTV,shopTV,againIcon,upIcon;

	    }

	}
	
	
	
	
	
	
	
	
	
}
