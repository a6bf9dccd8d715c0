/*
 * Shows a home fragment with a header of shortcut tiles above a paged list of dating entries. On
 * start, the list is first filled from a SQLite cache row keyed by userId "1". A background loader
 * then fetches page 1, rewrites that cache row and posts the rows to uiHandler, which swaps them
 * into parentListAll, the list the adapter reads. Pulling up at the list end fetches the next page
 * into data2, a circle pull-down reruns the page-1 loader, and uiHandler's arg1 codes 1 to 4 tell
 * the results apart. Location values are copied from BuyShopMainActivity's statics and posted once
 * if a user id is set.
 */
package com.talrero.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.pub.PublicMianArticleActivity;
import com.talrero.activity.search.MoreWindow;
import com.talrero.buy.BuyShopMainActivity;
import com.talrero.cache.MainArticleListDbHelper;
import com.talrero.circle.dating.DatingDetailActivity;
import com.talrero.circle.dating.DatingTouDetailActivity;
import com.talrero.circle.shake.ShakeNewActivity;
import com.talrero.city.CityListActivity;
import com.talrero.custom.CircleRefreshLayout;
import com.talrero.grzx.CaptureREMainActivity;
import com.talrero.model.MainInfo;
import com.talrero.redpacket.RedPacketMainActivity;
import com.talrero.sao.MipcaActivityCapture;
import com.talrero.user.LoginActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
 * Most header tiles, the title city text and the back-to-top image route clicks through the single
 * onClick switch below; searchLay gets its own listener, which opens the search window.
 */
public class JccActivity extends Fragment implements View.OnClickListener{
	
	private TextView titlePosition;
	private LinearLayout qianLayout,makeCodeLayout,rewardLayout,shakeLayout,dynLayout,redpacketLayout;
	private LinearLayout menuLayout,moreLayout;
	/**
	 * Assigned in getheadView; being public static, it can be reached without an instance of this
	 * fragment.
	 */
	public static ImageView tuiDian2;
	private LinearLayout yuanLayout;
	private SharedPreferences sp = null;
	RelativeLayout jifenLayout;
	private LinearLayout searchLay;
	/**
	 * City name from the location statics, or one picked in CityListActivity with "市" appended; it
	 * is sent to the capture screen as "city".
	 */
	public static String position = "";
	public static String currentCity="";
	public static String province = "";
	public static String kind = null;
	/**
	 * Recomputed on each scroll stop: true while getScrollY is under 600, false from 600 up.
	 */
	public static boolean isScrollToTop = true;
	ImageView saoImage;
	private SQLiteDatabase db;
	private MainArticleListDbHelper helper;
	private PullToRefreshListView mPullRefreshListView;
	ListView list;
	/**
	 * Last page number asked for by a pull-up. It starts at 1 because the loader always fetches
	 * page 1. It rises before each pull-up request and falls again on failure (arg1 4), so a retry
	 * asks for the same page.
	 */
	int page = 1;
	PublicAdapter pubAdapter;
	/**
	 * Backing list of the adapter. It is only changed on the UI thread: cleared and refilled for
	 * page 1, appended for later pages. It is set to null in onDestroy, which handleMessage
	 * checks.
	 */
	List<MainInfo> parentListAll = new ArrayList<MainInfo>();
	/**
	 * Holds the cached rows at start, then the list the loader last posted with arg1 1.
	 */
	List<MainInfo> data = new ArrayList<MainInfo>();
	/**
	 * Rows of the latest pull-up page. The worker thread fills them and handler code 2 appends
	 * them to parentListAll.
	 */
	List<MainInfo> data2 = new ArrayList<MainInfo>();
	MainInfo pPerson;
	boolean isDong = true;
	public static String userid;//用户ID
	MoreWindow mMoreWindow;
	private long touchTime;
	private CircleRefreshLayout mRefreshLayout;
	ImageView dialogGone,backImage;
	/**
	 * Set true by the circle pull-down. While true, each later loader result also ends that
	 * layout's refresh animation.
	 */
	boolean isDown = false;
	boolean isDialogChange = false;
	 DisplayImageOptions options;

		@Override
		public View onCreateView(LayoutInflater inflater,
                ViewGroup container, Bundle savedInstanceState)
        {
		    // Only the outer views are found here. The header views (titlePosition, searchLay and
		    // the tiles) stay null until getheadView runs in onActivityCreated.
		    View view = inflater.inflate(R.layout.activity_jcc, container, false);
			mRefreshLayout = (CircleRefreshLayout) view.findViewById(R.id.refresh_layout);
			mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.commentlist);
			menuLayout = (LinearLayout) view.findViewById(R.id.menuLayout);
			backImage = (ImageView) view.findViewById(R.id.backImage);
			backImage.setOnClickListener(this);
            return view;
        }

		String dataStr;
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			// the cache is read from the same file that datingLoader writes (MainArticleListDbHelper's)
			File sFile = getActivity().getDatabasePath("pub_cache.db");
			
			// With no cache file, no rows are read and the list starts empty until the loader
			// answers.
			if (sFile.exists())
			{
				db = SQLiteDatabase.openOrCreateDatabase(sFile, null);
				// Checks sqlite_master first, so the select below is not run against a database
				// that lacks the table.
				String sql2 = "SELECT COUNT(*) FROM sqlite_master where type='table' and name=?";
                Cursor cursor2 = db.rawQuery(sql2, new String[]{"tb_article_main_list"});
                // COUNT(*) always yields exactly one row, so this branch is taken whenever the
                // query runs.
                if(cursor2.moveToNext())
                {
                    int count = cursor2.getInt(0);
                    cursor2.close();
                    if(count>0)
                    {
                    	 String sql = "select * from tb_article_main_list where userId=?";
                         // The loader writes its cache under userId "1" whoever is logged in, so
                         // this reads that one shared row.
                         Cursor cursor = db.rawQuery(sql, new String[]{"1"});//用户ID为1 
                         if(cursor.getCount()>0)
                         {
                        	// If several rows match, only column index 1 of the last one is kept.
                        	// It is parsed below as the same JSON page text the loader stores.
                        	while(cursor.moveToNext())
                        	{
                        		dataStr = cursor.getString(1);
                        	}
                        	// A JSONException stops parsing; rows added to data before it stay and
                        	// are shown.
                        	try
              				{
              					//最外层对象
              					JSONTokener commentsParser = new JSONTokener(dataStr);
              					JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
              					JSONArray res = jsonObject.getJSONArray("data");
              					if(res.length()>0)
              					{
              						for(int i=0;i<res.length();i++)
              						{
              							JSONTokener cp = new JSONTokener(res.get(i).toString());
              							JSONObject jsonObject2 = (JSONObject) cp.nextValue();
              							 String datId = jsonObject2.getString("datId");//编号id
              							 String imageAddress = jsonObject2.getString("imageAddress");
              							 String theme = jsonObject2.getString("theme");
              							String address = jsonObject2.getString("address");
              							 String province = jsonObject2.getString("province");
              							 String city = jsonObject2.getString("city");
              							 String district = jsonObject2.getString("district");
              							String datingTime = jsonObject2.getString("datingTime");
              							String addDateTime = jsonObject2.getString("addDateTime");
              							String typeId = jsonObject2.getString("typeId");
              							String voteIsNoName = jsonObject2.getString("voteIsNoName");
              							// Times are epoch milliseconds, formatted in the device
              							// zone. For example, "0" in a UTC zone becomes "70年01月01日
              							// 00:00:00".
              							SimpleDateFormat sdf =new SimpleDateFormat("yy年MM月dd日 HH:mm:ss");       
                       	                String date =  sdf.format(new Date(Long.parseLong(datingTime)));   
                                        String date2 =  sdf.format(new Date(Long.parseLong(addDateTime)));   
              							pPerson = new MainInfo();
              							pPerson.setDatId(datId);
              							pPerson.setImageAddress(imageAddress);
              							pPerson.setTheme(theme);
              							// The four parts are joined with no separator, for example
              							// province "A", city "B", district "C" and address "D"
              							// give "ABCD".
              							pPerson.setAddress(province+city+district+address);
              							pPerson.setDatingTime(date);
              							pPerson.setTypeId(typeId);
              							pPerson.setVoteIsNoName(voteIsNoName);
              							pPerson.setAddDateTime(date2);
              							data.add(pPerson);
              						}
              						
              					}
              				}catch(JSONException e)
              				{
              					e.printStackTrace();
              				}
                         }
                         cursor.close();
                    }
            
                }
				
				
			}
		
			
			// db is null only when the cache file was missing. This read connection is closed
			// before the loader opens its own.
			if(db != null)
			{
				db.close();
			}
			parentListAll.addAll(data);
		    pubAdapter = new PublicAdapter(getActivity(), parentListAll);
			list = mPullRefreshListView.getRefreshableView();
			// The header goes in before setAdapter, and it takes list position 0, so adapter rows
			// start at list position 1.
			list.addHeaderView(getheadView());
			list.setAdapter(pubAdapter);
			
			// the cached rows stay shown; datingLoader fills a fresh list that replaces them
			data = new ArrayList<MainInfo>();
			// Runs off the UI thread and reports back through uiHandler; the cached rows stay
			// until code 1 arrives.
			new Thread(datingLoader).start();
		    // Location is copied once here from the statics and is not refreshed later by this
		    // fragment.
		    longitude = BuyShopMainActivity.mLocationLng;
			latitude = BuyShopMainActivity.mLocationLat;
			position = BuyShopMainActivity.mLocationCity;
			if(!"".equals(position))
			{
				// Drops the last character and appends "市". For example, "北京市" becomes "北京" plus
				// "市", and a name with no suffix loses its last character instead.
				titlePosition.setText(position.substring(0, position.length()-1)+"市");
			}
			province = BuyShopMainActivity.mLocationProvince;
			currentCity = position;
			// The location post is sent only when a user id is known.
			if(!"".equals(MainActivity.userid))
			{
				new Thread(subLocation).start();
			}
			
			// In this mode only the pull-up callback is driven by the list end; the pull-down
			// callback below just sets labels.
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 只支持上拉加载
		    mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
		        @Override
		        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		        //下拉
		    	 mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("下拉加载更多");
		    	 mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		    	 mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
		    	 }
		      @Override
		         public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		      //上拉
		    	mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
			    mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
			    mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
			    // data2 is emptied on the UI thread before the worker fills it. page is raised
			    // before the request is sent.
			    data2.clear();
			    page++;
			    new Thread(new Runnable(){

					@Override
					public void run() {
					    // Chooses the user id like the loader does: the logged-in id, or the
					    // stored "9random" value when none is set.
					    sp = getActivity().getSharedPreferences("isLogin", Context.MODE_PRIVATE); 
						userid = sp.getString("userid", "");
						Map<String,String> map = new HashMap<String,String>();
						if(!"".equals(userid))
						{
							map.put("userId", userid);
						}else
						{
							sp = getActivity().getSharedPreferences("random", Context.MODE_PRIVATE); 
							String userId = sp.getString("9random", "");
							map.put("userId", userId);
						}
						map.put("page", page+"");
						map.put("pageSize", "10");
						try {
							String result = CommantUtil.uploadSubmit(RequestPath.newDatingPath, map, new ArrayList<File>());
							JSONTokener commentsParser = new JSONTokener(result);
							JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
							JSONArray dataArray = jsonObject.getJSONArray("data");
							// An empty page sends code 3, which shows the "no more" toast. page
							// stays raised, so the next pull asks for the page after it.
							if(dataArray.length()>0)
							{
								for(int i=0;i<dataArray.length();i++)
								{
									JSONTokener cp = new JSONTokener(dataArray.get(i).toString());
									JSONObject jsonObject2 = (JSONObject) cp.nextValue();
									 String datId = jsonObject2.getString("datId");//编号id
									 String imageAddress = jsonObject2.getString("imageAddress");
									 String theme = jsonObject2.getString("theme");
									String address = jsonObject2.getString("address");
									 String province = jsonObject2.getString("province");
									 String city = jsonObject2.getString("city");
									 String district = jsonObject2.getString("district");
									String datingTime = jsonObject2.getString("datingTime");
									String addDateTime = jsonObject2.getString("addDateTime");
									String typeId = jsonObject2.getString("typeId");
									String voteIsNoName = jsonObject2.getString("voteIsNoName");
									SimpleDateFormat sdf =new SimpleDateFormat("yy年MM月dd日 HH:mm:ss");       
		                       	    String date =  sdf.format(new Date(Long.parseLong(datingTime)));   
                                    String date2 =  sdf.format(new Date(Long.parseLong(addDateTime))); 
									pPerson = new MainInfo();
									pPerson.setDatId(datId);
									pPerson.setImageAddress(imageAddress);
									pPerson.setTheme(theme);
									pPerson.setAddress(province+city+district+address);
									pPerson.setDatingTime(date);
									pPerson.setTypeId(typeId);
									pPerson.setVoteIsNoName(voteIsNoName);
									pPerson.setAddDateTime(date2);
									data2.add(pPerson);
									
								}
								Message msg = new Message();
								msg.arg1 = 2;
								uiHandler.sendMessage(msg);
							}else
							{
								Message msg = new Message();
								msg.arg1 = 3;
								uiHandler.sendMessage(msg);
							}
							
						}catch(Exception e)
						{
							e.printStackTrace();
							Message msg = new Message();
							msg.arg1 = 4;
							uiHandler.sendMessage(msg);
						}
						
					}
			    	
			    }).start();
			    	
		         }
			  });	
		   // Clearing data only empties the field list. parentListAll holds its own copy of the
		   // references, so the shown rows stay until the loader posts new ones.
		   mRefreshLayout.setOnRefreshListener(new CircleRefreshLayout.OnCircleRefreshListener() {
	    	@Override
			public void refreshing() {
				 isDown = true;
			     data.clear();//先clear List
				 new Thread(datingLoader).start();
			}

			@Override
			public void completeRefresh() {
		    	   
			}
			    });
		   list.setOnScrollListener(new AbsListView.OnScrollListener(){

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
						 // Acts only when scrolling stops. Above 1500 the back image shows and
						 // below it the image hides; at exactly 1500 nothing changes.
						 if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						   {
							    if(getScrollY()>1500)
								{
							    	 backImage.setVisibility(View.VISIBLE);
								}else if(getScrollY()<1500)
								{
									backImage.setVisibility(View.GONE);
								}
				            if(getScrollY()<600)
				            {
				            	isScrollToTop = true;
				            }else
				            {
				            	isScrollToTop = false;
				            }
						   }
					
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int arg2, int arg3) {
					
				}
		   	});
		   searchLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showMoreWindow(view);
				}
			});
		}
		
		
		private void showMoreWindow(View view) {
			if (mMoreWindow == null) {
				mMoreWindow = new MoreWindow(getActivity());
				mMoreWindow.init();
			}
			mMoreWindow.showMoreWindow(view, 300);
		}
		Map<String,String> maps;
		Map<String,String> childMaps;
		String titleTime,infoId,accId,title,bigImage;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
		}
		
		  /**
		   * Estimates the scroll offset by treating every row as tall as the first visible child.
		   * For example, position 3, height 400 and top -120 give 120 + 1200 = 1320. The header
		   * counts as position 0, and with no children it returns 0.
		   */
		  public int getScrollY() {  
			    View c = list.getChildAt(0);  
			    if (c == null) {  
			        return 0;  
			    }  

			    int firstVisiblePosition = list.getFirstVisiblePosition();  
			    int top = c.getTop();  

			    return -top + firstVisiblePosition * c.getHeight() ;  
			}  
		
	/**
	 * Copied from BuyShopMainActivity in onActivityCreated and sent by subLocation.
	 */
	public static String longitude;
	public static String latitude;
	/**
	 * Posts lng, lat and userId as a UTF-8 form to lngLatPath. The reply is only checked for a
	 * "data" key and is not kept. The client's connection manager is shut down in finally on every
	 * path.
	 */
	Runnable subLocation = new Runnable(){

		@Override
		public void run() {
			HttpClient hc = new DefaultHttpClient();
			String urlStr=RequestPath.lngLatPath;
			HttpPost request = new HttpPost(urlStr);
			 List   <NameValuePair>   parameters   =   new   ArrayList<NameValuePair>();
			 NameValuePair   nameValuePairs   =   new   BasicNameValuePair("lng",longitude);//经度
			 NameValuePair   nameValuePairs2   =   new   BasicNameValuePair("lat",latitude);//纬度
			 NameValuePair   nameValuePairs3   =   new   BasicNameValuePair("userId",MainActivity.userid);
			 parameters.add(nameValuePairs);
			 parameters.add(nameValuePairs2);
			 parameters.add(nameValuePairs3);
			
			try
			{
				HttpEntity   entity   =   new   UrlEncodedFormEntity(parameters,"UTF-8"); 
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(), "UTF-8");
					//解析返回的json格式数据
					//最外层对象
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
					// The value is unused; getString throws JSONException when "data" is absent,
					// and that is caught below.
					jsonObject.getString("data");
					
				}
			}catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}catch(ClientProtocolException cee)
			{
				 cee.printStackTrace();
			}catch(IOException iee)
			{
				iee.printStackTrace();
			}catch(JSONException je)
			{
				je.printStackTrace();
			}finally
			{
				hc.getConnectionManager().shutdown();
			}
			
		}
		
	};
	/**
	 * Fetches page 1 of 10 rows for the same user id choice as the pull-up. On a non-empty page it
	 * stores the raw reply in the cache row with userId "1", then posts the parsed list as code 1.
	 * Empty pages and errors only end a pull-down animation.
	 */
	Runnable datingLoader = new Runnable(){

		@Override
		public void run() {
			sp = getActivity().getSharedPreferences("isLogin", Context.MODE_PRIVATE); 
			userid = sp.getString("userid", "");
			Map<String,String> map = new HashMap<String,String>();
			if(!"".equals(userid))
			{
				map.put("userId", userid);
			}else
			{
				sp = getActivity().getSharedPreferences("random", Context.MODE_PRIVATE); 
				String userId = sp.getString("9random", "");
				map.put("userId", userId);
			}
			map.put("page", "1");
			map.put("pageSize", "10");
			// The local data, pPerson and db shadow the fields, so this thread builds its own list
			// and hands it to the UI thread through msg.obj.
			List<MainInfo> data = new ArrayList<MainInfo>();
			MainInfo pPerson;
			SQLiteDatabase db;
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.newDatingPath, map, new ArrayList<File>());
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray dataArray = jsonObject.getJSONArray("data");
				if(dataArray.length()>0)
				{
					for(int i=0;i<dataArray.length();i++)
					{
						JSONTokener cp = new JSONTokener(dataArray.get(i).toString());
						JSONObject jsonObject2 = (JSONObject) cp.nextValue();
						 String datId = jsonObject2.getString("datId");//编号id
						 String imageAddress = jsonObject2.getString("imageAddress");
						 String theme = jsonObject2.getString("theme");
						String address = jsonObject2.getString("address");
						 String province = jsonObject2.getString("province");
						 String city = jsonObject2.getString("city");
						 String district = jsonObject2.getString("district");
						String datingTime = jsonObject2.getString("datingTime");
						String addDateTime = jsonObject2.getString("addDateTime");
						String typeId = jsonObject2.getString("typeId");
						String voteIsNoName = jsonObject2.getString("voteIsNoName");
						SimpleDateFormat sdf =new SimpleDateFormat("yy年MM月dd日 HH:mm:ss");       
	                	String date =  sdf.format(new Date(Long.parseLong(datingTime)));   
                        String date2 =  sdf.format(new Date(Long.parseLong(addDateTime))); 
						pPerson = new MainInfo();
						pPerson.setDatId(datId);
						pPerson.setImageAddress(imageAddress);
						pPerson.setTheme(theme);
						pPerson.setAddress(province+city+district+address);
						pPerson.setDatingTime(date);
						pPerson.setTypeId(typeId);
						pPerson.setVoteIsNoName(voteIsNoName);
						pPerson.setAddDateTime(date2);
						data.add(pPerson);
						
					}
					//把获取的数据保存到缓存中去
					File sFile = getActivity().getDatabasePath("pub_cache.db");
						if (sFile.exists())
						{
								// through the helper, which makes the table when another cache made the file
								db = new MainArticleListDbHelper(getActivity()).getWritableDatabase();
								String sql2 = "select * from tb_article_main_list where userId=?";
								Cursor cursor2 = db.rawQuery(sql2, new String[]{"1"});
								if(cursor2.getCount()>0)
								{
									// The update runs once for each matching row, and every run
									// writes the same text to all userId 1 rows.
									while(cursor2.moveToNext())
									{
										String sql = "update tb_article_main_list set data=? where userId=1";
					        			db.execSQL(sql,new Object[]{result});	
									}
									cursor2.close();
				        		}else
				        		{
				        			cursor2.close();
				        			String sql = "insert into tb_article_main_list(userId,data,time)values(?,?,?)";
				        			db.execSQL(sql,new Object[]{"1",result,""});	
				        		}
						}else
	        			{
							// With no cache file, the table is created through helper.onCreate
							// before the first insert.
							helper = new MainArticleListDbHelper(getActivity());
							db = helper.getWritableDatabase();     
							helper.onCreate(db);     
	        			    String sql = "insert into tb_article_main_list(userId,data,time)values(?,?,?)";
		        			db.execSQL(sql,new Object[]{"1",result,""});		
	        			}
					// Closes whichever connection the branch above opened, before the list is
					// posted.
					db.close();
					Message msg = new Message();
					msg.arg1 = 1;
					msg.obj = data;
					uiHandler.sendMessage(msg);
				}else if(isDown)
				{
					uiHandler.post(new Runnable(){
						@Override
						public void run() {
							mRefreshLayout.finishRefreshing();
						}
					});
				}
			}catch(Exception e)
			{
				e.printStackTrace();
				if(isDown){
					uiHandler.post(new Runnable(){
						@Override
						public void run() {
							mRefreshLayout.finishRefreshing();
						}
					});
		    	   }
			}
			
		}
		
	};
	/**
	 * Runs on the thread that built the fragment. arg1 1 replaces the list with page 1, 2 appends
	 * data2, 3 means an empty page and 4 means the pull-up failed.
	 */
	private Handler uiHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			// After onDestroy this list is null, so late results from worker threads are dropped
			// here.
			if(parentListAll == null)
			{
				return;
			}
			if(msg.arg1 == 1)
			{
				// The field now points at the posted list, so a later pull-down clears that list
				// rather than the one on screen.
				data = (List<MainInfo>) msg.obj;
				parentListAll.clear();
				parentListAll.addAll(data);
				pubAdapter.notifyDataSetChanged();
			    mPullRefreshListView.onRefreshComplete();
			    if(isDown){
			    	// The circle animation is ended two seconds after the new rows are shown.
			    	new Handler().postDelayed(new Runnable(){  
			    		 @Override
			    		 public void run() { 
			    			 mRefreshLayout.finishRefreshing();  
			    		        }  
			    		}, 2000);
		    	}
			}else if(msg.arg1 == 2)
			{
				parentListAll.addAll(data2);
				pubAdapter.notifyDataSetChanged();
			    mPullRefreshListView.onRefreshComplete();
			}else if(msg.arg1 == 3)
			{
				 mPullRefreshListView.onRefreshComplete();
				 Toast.makeText(getActivity(), "没有更多内容了", Toast.LENGTH_SHORT).show();
			}else if(msg.arg1 == 4)
			{
				page--;
				mPullRefreshListView.onRefreshComplete();
			}
		}
		
	};
	
	/**
	 * Inflates the header with no parent and assigns every header field and its click listener. It
	 * must run before anything reads titlePosition or searchLay.
	 */
	private View getheadView()
	{
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_jcc_head, null);
		titlePosition = (TextView) view.findViewById(R.id.titlePosition);
		qianLayout = (LinearLayout) view.findViewById(R.id.qianLayout);
		makeCodeLayout = (LinearLayout) view.findViewById(R.id.makeCodeLayout);
		rewardLayout = (LinearLayout) view.findViewById(R.id.rewardLayout);
		shakeLayout = (LinearLayout) view.findViewById(R.id.shakeLayout);
		moreLayout = (LinearLayout) view.findViewById(R.id.moreLayout);
		dynLayout = (LinearLayout) view.findViewById(R.id.dynLayout);
		redpacketLayout = (LinearLayout) view.findViewById(R.id.redpacketLayout);
		jifenLayout = (RelativeLayout) view.findViewById(R.id.jifenLayout);
		yuanLayout = (LinearLayout) view.findViewById(R.id.yuanLayout);
		searchLay = (LinearLayout) view.findViewById(R.id.searchLay);
		saoImage = (ImageView) view.findViewById(R.id.saoImage);
		tuiDian2 = (ImageView) view.findViewById(R.id.tuiDian2);
		titlePosition.setOnClickListener(this);
		qianLayout.setOnClickListener(this);  
		makeCodeLayout.setOnClickListener(this);
		rewardLayout.setOnClickListener(this);
		shakeLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		dynLayout.setOnClickListener(this);
		redpacketLayout.setOnClickListener(this);
		jifenLayout.setOnClickListener(this);
		yuanLayout.setOnClickListener(this);
		saoImage.setOnClickListener(this);
		
		return view;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==0&&resultCode==1)
		{
			String city = data.getStringExtra("city");
			position = city+"市";
			province = "";
			titlePosition.setText(city+"市");
		}
	}
	

	public void openExpress(View v) {

	}
	public void openFly(View v) {

	}

	String action="1";
	/**
	 * Builds and shows a dialog saying login is needed. Its confirm button opens LoginActivity,
	 * and because it is not cancelable, back does not close it.
	 */
	protected Dialog onCreateDialog(int id,Bundle args)
	{
		
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		View vv=getActivity().getLayoutInflater().inflate(R.layout.dialog_cjj, null);
		TextView title=(TextView)vv.findViewById(R.id.title);
		TextView  message=(TextView)vv.findViewById(R.id.message);
	
		title.setText("示例应用");
		message.setText("此功能需要先登录");
		builder.setView(vv)
			.setPositiveButton("确定", showlogin)
			.setNegativeButton("取消", null)
			.setCancelable(false);
		AlertDialog dialog=builder.create();
		dialog.show();
		return dialog;
	}
	DialogInterface.OnClickListener showlogin=new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
	        startActivity(intent);
		}
	};

	String typeId = "";
	public void openKuai(View v) {
		
	}
	public void openCarQuery(View v) {
		
	}
	/**
	 * Keeps the list reference it is given rather than a copy, so changes made to parentListAll
	 * show after notifyDataSetChanged.
	 */
	public class PublicAdapter extends BaseAdapter
	{
		private Context mContext;
		private List<MainInfo> mList;
		public void setmList(List<MainInfo>list){
			mList = list;
		}

		public PublicAdapter(Context context,List<MainInfo> mList)
		{
			mContext = context;
			this.mList= mList;
		}
		public class ViewHolder
		{
			TextView theme,addressTV,timeTV;
			ImageView image2,dain,addressImage,tou;
			Drawable addressDefault;
			FrameLayout datingLayout;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		/**
		 * Row clicks are not taken from these values; each row's dain image carries its own
		 * listener instead.
		 */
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
			
			ViewHolder holder = null;
			
			// A new row is inflated and its views cached in a ViewHolder; recycled rows reuse the
			// holder. addressDefault keeps the icon from inflation, so a type 8 row can restore it
			// after the view showed another type.
			if(convertView==null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.jzj_circle_yue_show_item,parent,false);
				holder.theme = (TextView) convertView.findViewById(R.id.theme);
				holder.addressTV = (TextView) convertView.findViewById(R.id.addressTV);
				holder.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
				holder.image2 = (ImageView) convertView.findViewById(R.id.imageView1);  
				holder.dain = (ImageView) convertView.findViewById(R.id.dain);
				holder.addressImage = (ImageView) convertView.findViewById(R.id.addressImage);
				holder.addressDefault = holder.addressImage.getDrawable();
				holder.tou = (ImageView) convertView.findViewById(R.id.imageView2);
				holder.datingLayout = (FrameLayout) convertView.findViewById(R.id.datingLayout);
				convertView.setTag(holder);
			}else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			MainInfo map2 = mList.get(position);
			holder.theme.setText(map2.getTheme());
			holder.timeTV.setText(map2.getDatingTime());
			ImageLoader.getInstance().displayImage(map2.getImageAddress(), holder.image2);  
			// Type "9" rows show the vote marker, and voteIsNoName "1" selects the anonymous
			// label.
			if("9".equals(map2.getTypeId()))
			{
				holder.tou.setVisibility(View.VISIBLE);
				holder.tou.setImageResource(R.drawable.vote_marker);
				holder.addressImage.setImageResource(R.drawable.jzj_circle_yue_ni);
				if("1".equals(map2.getVoteIsNoName()))
				{
					holder.addressTV.setText("匿名投票");
				}else
				{
					holder.addressTV.setText("不匿名投票");
				}
			}else if("8".equals(map2.getTypeId()))
			{
				holder.tou.setVisibility(View.VISIBLE);
				holder.tou.setImageResource(R.drawable.vote_red);
				holder.addressImage.setImageDrawable(holder.addressDefault);
				holder.addressTV.setText("点击有惊喜！");
				holder.timeTV.setText(map2.getAddDateTime());
			}else
			{
				holder.tou.setVisibility(View.GONE);
				holder.addressImage.setImageResource(R.drawable.jzj_circle_yue_address);
				holder.addressTV.setText(map2.getAddress());
			}
			// A new listener is set on each bind and captures this row's adapter position, which
			// does not count the header.
			holder.dain.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					MainInfo map = mList.get(position);
					String datId = map.getDatId();
					String typeId = map.getTypeId();
					// Type "9" opens the vote detail with only datId; every other type also passes
					// typeId.
					if("9".equals(map.getTypeId()))
					{
						Intent intent = new Intent(getActivity(), DatingTouDetailActivity.class);
						intent.putExtra("datId", datId);
						startActivity(intent);
					}else
					{
						Intent intent = new Intent(getActivity(), DatingDetailActivity.class);
						intent.putExtra("typeId", typeId);
						intent.putExtra("datId", datId);
						startActivity(intent);
					}
					
				}
				
			});
			return convertView;
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("示例应用页面");	
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		MobclickAgent.onPageStart("示例应用页面"); 
	}
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Clears and nulls the lists; uiHandler checks parentListAll for null so worker results
	    // arriving later do nothing.
	    parentListAll.clear();
		data.clear();
		data2.clear();
		pPerson = null;
		parentListAll = null;
		data = null;
		data2 = null;
		System.gc();
	}
	@Override
	public void onClick(View v) 
	{
		// Dispatches on view id; ids not listed fall to default and do nothing.
		switch(v.getId())
		{
		case R.id.titlePosition:
			Intent i = new Intent(getActivity(),CityListActivity.class);
			// Strips "市" before passing the city, since the result path adds it back.
			i.putExtra("currentcity", currentCity.replace("市", ""));
			startActivityForResult(i, 0);
			break;
		case R.id.backImage:
			list.smoothScrollToPosition(0);
			break;
		case R.id.qianLayout:
			// qianLayout, rewardLayout and shakeLayout send a user with an empty
			// MainActivity.userid to LoginActivity first.
			if("".equals(MainActivity.userid))
			{
				Intent intent = new Intent(getActivity(), LoginActivity.class);
		        startActivity(intent);
			}else
			{
				Intent intent = new Intent(getActivity(), QianDaoActivity.class);
		        startActivity(intent);
			}
			
			break;
		case R.id.saoImage:
			// Passes kind "1", province, city and isMain; userid is added only when one is set.
			Intent i1 = new Intent(getActivity(),MipcaActivityCapture.class);
			i1.putExtra("kind", "1");
			i1.putExtra("prince", province);
			i1.putExtra("city", position);
			i1.putExtra("isMain", "true");
			if(!"".equals(MainActivity.userid))
		      {
			    i1.putExtra("userid", MainActivity.userid);
		      }
			startActivity(i1);
			break;
		case R.id.makeCodeLayout:
			Intent iss = new Intent(getActivity(), RedPacketMainActivity.class);
			startActivity(iss);
			break;
		case R.id.rewardLayout:
			if("".equals(MainActivity.userid))
			{
				Intent intent = new Intent(getActivity(), LoginActivity.class);
		        startActivity(intent);
			}else
			{
				 // Opens the lottery web page with the user id in the page address.
				 Intent intent = new Intent(getActivity(), WebViewActivity.class);
			     intent.putExtra("title", "抽奖");
			     intent.putExtra("url", "http://m.shop.example/lottery?userId="+MainActivity.userid);
			     intent.putExtra("kind", "reword");
			     startActivity(intent);
			}
				break;
		case R.id.shakeLayout:
			if("".equals(MainActivity.userid))
			{
				Intent intent = new Intent(getActivity(), LoginActivity.class);
		        startActivity(intent);
			}else
			{
			    Intent intent = new Intent(getActivity(), ShakeNewActivity.class);
			    startActivity(intent);
			}
			break;
		case R.id.moreLayout:
			MainActivity.openMore();
			break;
		case R.id.dynLayout:
			Intent intent = new Intent(getActivity(),BarcodeDynActivity.class);
			startActivity(intent);
			break;
		case R.id.redpacketLayout:
			Intent intent1 = new Intent(getActivity(),
					    CaptureREMainActivity.class);
			startActivity(intent1);
			break;
		case R.id.jifenLayout:
			Intent intent3 = new Intent(getActivity(),PublicMianArticleActivity.class);
			intent3.putExtra("kind", "main");
			startActivity(intent3);
			break;
		case R.id.yuanLayout:
			Intent intent4 = new Intent(getActivity(), WebViewActivity.class);
			intent4.putExtra("title", "积分商城");
			// Unlike the lottery tile, this opens without a login check, so userId in the address
			// may be empty.
			intent4.putExtra("url", RequestPath.url+"/pointsExchange/toPointsExchange?userId="+MainActivity.userid);
			intent4.putExtra("kind", "reword");
			startActivity(intent4);
			break;
		default:
			break;
		}
	}
	

}
