/*
 * Shows a screen of recommended accounts: a pull-up list whose header holds a search field and a
 * two-page pager of category tiles with dot indicators. Network calls run on plain background
 * threads and hand results to messageHandler on the UI thread through Message.arg1 codes: 1 for
 * the first page, 2 for a further page, 3 when no further data comes back, 4 for a successful
 * follow and 5 for a failed load. The header and PublicAdapter are built once, either in onCreate
 * when MainActivity.userid is empty or when the first page arrives, and the adapter and the item
 * click handler both read the shared mList. onDestroy nulls the lists, and the handler checks for
 * that before doing anything.
 */
package com.talrero.activity.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.MainActivity;
import com.talrero.adapter.MyAdapter;
import com.talrero.custom.MyViewPager;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ServiceMainActivity extends Activity{
	
	EditText search;
	LinearLayout layout;
	ListView tuiList;
	MyViewPager viewPage;
	private PullToRefreshListView mPullRefreshListView;
	
	List<View> data;
	/**
	 * Filled from the "isLogin" preferences in onResume; the list and follow requests in this
	 * class send MainActivity.userid instead.
	 */
	public static String username;
	public static String userid;
	public static String headimg;
	public static String alias;
	public static String backImageId;
	public static String uploadBackImage;
	public static String sex;
	public static String password;

	/**
	 * Scratch values written per row by fetchRecommendRunnable on its background thread;
	 * loadMoreRunnable uses locals of the same names.
	 */
	String accId;
	String headImage;
	String accName;
	String signature;
	String isGuanZhu;
	
	Map<String,String> maps;
	/**
	 * Passed as the third argument of every CommantUtil.uploadSubmit call here; nothing in this
	 * class adds to it.
	 */
	List<String> list = new ArrayList<String>();
	/**
	 * Rows shown by PublicAdapter, which holds this same list, so appending here and calling
	 * notifyDataSetChanged is enough to show new rows; each map has accName, title, headImage,
	 * accId and isGuanZhu.
	 */
	List<Map<String, String>> mList = new ArrayList<Map<String,String>>();
	List<Map<String, String>> mList2 = new ArrayList<Map<String,String>>();
	String totalCount;
	int zongCount;
	/**
	 * Starts at 1, the page fetchRecommendRunnable always loads; each pull-up raises it before
	 * loading, so the first load-more asks for page 2.
	 */
	int page = 1;
	/**
	 * Null until onCreate (no user) or message 1 builds it; that null check is what keeps the
	 * header from being added twice.
	 */
	PublicAdapter adapter;
	
	SharedPreferences sp = null;
	
	/**
	 * Called only while adapter is null, so the header view, data and the dots are built once.
	 * Both pager pages reuse the ids typeLayout01 to typeLayout06, so each lookup goes through its
	 * own inflated page view rather than the activity.
	 */
	private View getheadView() {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_public_service_head, null);
		
		search = (EditText)view.findViewById(R.id.input_search_query);
		layout = (LinearLayout) view.findViewById(R.id.linearLayout);
		
		View view1 = getLayoutInflater().inflate(R.layout.activity_public_service_menu01, null);
		View view2 = getLayoutInflater().inflate(R.layout.activity_public_service_menu02, null);
		
		data = new ArrayList<View>();
		data.add(view1);
		data.add(view2);
		
		MyAdapter myAdapter = new MyAdapter(data);
		viewPage = (MyViewPager) view.findViewById(R.id.viewPager_main);
		viewPage.setAdapter(myAdapter);
		
		viewPage.setOnPageChangeListener(onPageChangeListener);
		// initDots reads data.size() and the children of layout, so it must run after both are set
		// above.
		initDots();
		
		LinearLayout typeLayout01 = (LinearLayout)view1.findViewById(R.id.typeLayout01);
		LinearLayout typeLayout02 = (LinearLayout)view1.findViewById(R.id.typeLayout02);
		LinearLayout typeLayout03 = (LinearLayout)view1.findViewById(R.id.typeLayout03);
		LinearLayout typeLayout04 = (LinearLayout)view1.findViewById(R.id.typeLayout04);
		LinearLayout typeLayout05 = (LinearLayout)view1.findViewById(R.id.typeLayout05);
		LinearLayout typeLayout06 = (LinearLayout)view1.findViewById(R.id.typeLayout06);
		LinearLayout typeLayout07 = (LinearLayout)view1.findViewById(R.id.typeLayout07);
		LinearLayout typeLayout08 = (LinearLayout)view1.findViewById(R.id.typeLayout08);
		
		LinearLayout typeLayout09 = (LinearLayout)view2.findViewById(R.id.typeLayout01);
		LinearLayout typeLayout10 = (LinearLayout)view2.findViewById(R.id.typeLayout02);
		LinearLayout typeLayout11 = (LinearLayout)view2.findViewById(R.id.typeLayout03);
		LinearLayout typeLayout12 = (LinearLayout)view2.findViewById(R.id.typeLayout04);
		LinearLayout typeLayout13 = (LinearLayout)view2.findViewById(R.id.typeLayout05);
		LinearLayout typeLayout14 = (LinearLayout)view2.findViewById(R.id.typeLayout06);

		// Each tile opens ServiceTypeSearchActivity with its own typeId; the ids do not follow
		// slot order, e.g. the third tile on page one sends "14" and the last tile on page two
		// sends "11".
		typeLayout01.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ServiceMainActivity.this,ServiceTypeSearchActivity.class);
				intent.putExtra("typeId", "1");
				startActivity(intent);
			}
		});
		typeLayout02.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ServiceMainActivity.this,ServiceTypeSearchActivity.class);
				intent.putExtra("typeId", "2");
				startActivity(intent);
			}
		});
		typeLayout03.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ServiceMainActivity.this,ServiceTypeSearchActivity.class);
				intent.putExtra("typeId", "14");
				startActivity(intent);
			}
		});
		typeLayout04.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ServiceMainActivity.this,ServiceTypeSearchActivity.class);
				intent.putExtra("typeId", "3");
				startActivity(intent);
			}
		});
		typeLayout05.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ServiceMainActivity.this,ServiceTypeSearchActivity.class);
				intent.putExtra("typeId", "4");
				startActivity(intent);
			}
		});
		typeLayout06.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ServiceMainActivity.this,ServiceTypeSearchActivity.class);
				intent.putExtra("typeId", "5");
				startActivity(intent);
			}
		});
		typeLayout07.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ServiceMainActivity.this,ServiceTypeSearchActivity.class);
				intent.putExtra("typeId", "6");
				startActivity(intent);
			}
		});
		typeLayout08.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ServiceMainActivity.this,ServiceTypeSearchActivity.class);
				intent.putExtra("typeId", "7");
				startActivity(intent);
			}
		});
		typeLayout09.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ServiceMainActivity.this,ServiceTypeSearchActivity.class);
				intent.putExtra("typeId", "8");
				startActivity(intent);
			}
		});
		typeLayout10.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ServiceMainActivity.this,ServiceTypeSearchActivity.class);
				intent.putExtra("typeId", "9");
				startActivity(intent);
			}
		});
		typeLayout11.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ServiceMainActivity.this,ServiceTypeSearchActivity.class);
				intent.putExtra("typeId", "10");
				startActivity(intent);
			}
		});
		typeLayout12.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ServiceMainActivity.this,ServiceTypeSearchActivity.class);
				intent.putExtra("typeId", "12");
				startActivity(intent);
			}
		});
		typeLayout13.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ServiceMainActivity.this,ServiceTypeSearchActivity.class);
				intent.putExtra("typeId", "13");
				startActivity(intent);
			}
		});
		typeLayout14.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ServiceMainActivity.this,ServiceTypeSearchActivity.class);
				intent.putExtra("typeId", "11");
				startActivity(intent);
			}
		});
		
		return view;
	}
	
	
	/**
	 * Always asks for page "1", independent of the page field; every outcome, including a network
	 * or parse exception, ends in message 1, so the list is set up even when nothing loads.
	 */
	Runnable fetchRecommendRunnable = new Runnable() {
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("page", "1");
			map.put("pageSize", 10+"");
			
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.tuiPubPath,map,list);
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject json = (JSONObject) commentsParser.nextValue();
				
				// data holds a nested JSON string that is parsed again with a second tokener; a
				// missing key throws and falls to the catch below.
				String res = json.getString("data");
				
				JSONTokener commentsP = new JSONTokener(res);
				JSONObject jsonP = (JSONObject) commentsP.nextValue();
				totalCount = jsonP.getString("totalCount");
				
				JSONArray fans = jsonP.getJSONArray("recommnedList");
				
				// When the first page is empty, message 1 carries an empty list, so the header and
				// the adapter are still built.
				if(fans.length() > 0){
				// the rows reach mList on the UI thread (message 1), where the list is shown
				List<Map<String, String>> rows = new ArrayList<Map<String,String>>();
				for (int i = 0; i < fans.length(); i++) {
					// Each element is turned back into text and reparsed as an object; getString
					// throws if any of the five keys is missing, which sends the whole page down
					// the empty-list path.
					JSONTokener comments = new JSONTokener(fans.get(i).toString());
					JSONObject jsonArray = (JSONObject) comments.nextValue();
					accId = jsonArray.getString("accId");
					headImage = jsonArray.getString("headImage");
					accName = jsonArray.getString("accName");
					signature = jsonArray.getString("signature");
					isGuanZhu = jsonArray.getString("isGuanZhu");
								
					maps= new HashMap<String, String>(); 
					maps.put("accName", accName);
					// The signature is stored under title, the key getView reads for the
					// description line.
					maps.put("title", signature);
					maps.put("headImage", headImage);
					maps.put("accId", accId);
					maps.put("isGuanZhu", isGuanZhu);
					rows.add(maps);
				}
				
				Message msg = new Message();		
				msg.arg1 = 1;	
				msg.obj = rows;
				messageHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 1;
					msg.obj = new ArrayList<Map<String,String>>();
					messageHandler.sendMessage(msg);
				}
			}  catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = new ArrayList<Map<String,String>>();
				messageHandler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Reads the page number already raised by onPullUpToRefresh. A non-empty data string gives
	 * message 2 with the rows, even when recommnedList is empty; an empty one gives message 3; any
	 * exception gives message 5 so the handler can roll page back.
	 */
	Runnable loadMoreRunnable = new Runnable() {
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("page", page+"");
			map.put("pageSize", 10+"");
			
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.tuiPubPath,map,list);
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject json = (JSONObject) commentsParser.nextValue();
				
				String res = json.getString("data");
				if (!"".equals(NullFomat.nullSafeString2(res))) {
					JSONTokener commentsP = new JSONTokener(res);
					JSONObject jsonP = (JSONObject) commentsP.nextValue();
					totalCount = jsonP.getString("totalCount");
					
					JSONArray fans = jsonP.getJSONArray("recommnedList");
					
					List<Map<String, String>> rows = new ArrayList<Map<String,String>>();
					for (int i = 0; i < fans.length(); i++) {
						JSONTokener comments = new JSONTokener(fans.get(i).toString());
						JSONObject jsonArray = (JSONObject) comments.nextValue();
						Map<String, String> maps;
						String accId = jsonArray.getString("accId");
						String headImage = jsonArray.getString("headImage");
						String accName = jsonArray.getString("accName");
						String signature = jsonArray.getString("signature");
						String isGuanZhu = jsonArray.getString("isGuanZhu");
									
						maps= new HashMap<String, String>(); 
						maps.put("accName", accName);
						maps.put("title", signature);
						maps.put("headImage", headImage);
						maps.put("accId", accId);
						maps.put("isGuanZhu", isGuanZhu);
						rows.add(maps);
					}
					
					Message msg = new Message();		
					msg.arg1 = 2;	
					msg.obj = rows;
					messageHandler.sendMessage(msg);
				}else {
					Message msg = new Message();	
					msg.arg1 = 3;	
					messageHandler.sendMessage(msg);
				}
			}  catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 5;
				messageHandler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Runs on the UI thread that created it, so all changes to mList and the adapter happen here;
	 * the worker threads only build new row lists and pass them in msg.obj.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			// onDestroy sets mList to null, so a reply that arrives after the activity is gone is
			// dropped here.
			if (mList == null) {
				return;
			}
			// Message 1 builds the list only after the first page has arrived: header view,
			// adapter over mList, and the item click handler. Logged out, onCreate has already
			// built the header and adapter, and the new rows are only shown.
			if (msg.arg1 == 1) {				
				mList.addAll((List<Map<String, String>>) msg.obj);
				if (adapter == null) {
					adapter = new PublicAdapter(ServiceMainActivity.this, mList);
					tuiList =mPullRefreshListView.getRefreshableView();
					tuiList.addHeaderView(getheadView());
					tuiList.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				tuiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions below 2 are not treated as data rows; position p maps to mList
						// index p-2, e.g. a tap at position 2 opens the first row's accId.
						if (position < 2) {
							return;
						}
						String accId = mList.get(position-2).get("accId");
						Intent intent = new Intent(ServiceMainActivity.this,PersonalDetailShowActivity.class);
						intent.putExtra("accId", accId);
						startActivity(intent);
					}
				});
			} else if (msg.arg1 == 2) {
				// Further pages are appended after the rows already shown.
				mList.addAll((List<Map<String, String>>) msg.obj);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// Ends the pull-up loading state; messages 3 and 5 do the same so the list can be
				// pulled again.
				mPullRefreshListView.onRefreshComplete();
			} else if (msg.arg1 == 3) {
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(ServiceMainActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 5) {
				// Undoes the increment from onPullUpToRefresh so the next pull asks for the same
				// page, e.g. a failed request for page 3 leaves page at 2.
				page--;
				mPullRefreshListView.onRefreshComplete();
			} else if (msg.arg1 == 4) {
				Toast.makeText(ServiceMainActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
				// arg2 is the adapter position captured when the follow button was clicked;
				// setting the map to "true" makes getView draw the followed state and drop the
				// click listener.
				Map<String,String> map = mList.get(msg.arg2);
				map.put("isGuanZhu", "true");
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_public_service);
		
		
		// The request starts before the list view is looked up; its reply is handled by
		// messageHandler on the UI thread, which cannot run until onCreate has returned and
		// mPullRefreshListView is set.
		new Thread(fetchRecommendRunnable).start();
		
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.commentlist);
		// Only pulling from the end is enabled, so a pull fetches the next page rather than
		// reloading.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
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
				mList2.clear();
				// Raised before the thread starts so loadMoreRunnable reads the next page number;
				// message 5 lowers it again on failure.
				page ++ ;
				new Thread(loadMoreRunnable).start();
			}
			
		});
		
		// With an empty user id the header and adapter are built at once, before any reply from
		// the request.
		if("".equals(MainActivity.userid)){
			adapter = new PublicAdapter(this, mList);
			tuiList =mPullRefreshListView.getRefreshableView();
			tuiList.addHeaderView(getheadView());
			tuiList.setAdapter(adapter);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reread on each resume; keys that are missing default to empty strings.
		sp = getSharedPreferences("isLogin", Activity.MODE_PRIVATE);
		username = sp.getString("username","");
		userid = sp.getString("userid","");
		headimg = sp.getString("headimg","");
		alias = sp.getString("alias","");
		backImageId = sp.getString("backImageId","");
		uploadBackImage = sp.getString("uploadBackImage","");
		sex = sp.getString("sex","");	
		password = sp.getString("password","");
		
		// The same page name is passed to onPageEnd in onPause so the analytics start and end
		// calls pair up.
		MobclickAgent.onPageStart("自媒体分类");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("自媒体分类");
		MobclickAgent.onPause(this);
	}
	
	private ImageView[] dots;
	private int currentIndex;
	
	
	/**
	 * Takes the first data.size() children of layout as ImageViews, so the layout needs at least
	 * as many image children as pager pages; each dot's tag is its page index for the click
	 * listener, and the disabled dot marks the current page, starting at 0.
	 */
	private void initDots() {
		
		dots = new ImageView[data.size()];
		
		for (int i = 0; i < data.size(); i++) {
			dots[i] = (ImageView) layout.getChildAt(i);
			dots[i].setEnabled(true);
			dots[i].setOnClickListener(onClickListener);
			dots[i].setTag(i);
		}
		
		currentIndex = 0;
		dots[currentIndex].setEnabled(false);
	}
	
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag set in initDots is the page index; e.g. tapping the second dot shows page 1
			// and disables that dot.
			int position = (Integer) v.getTag();
			viewPage.setCurrentItem(position);
			setCurDot(position);
		}
	};
	
	
	/**
	 * Ignores out-of-range indices and the page already current, then swaps which dot is disabled.
	 * A dot click calls setCurrentItem, which fires onPageSelected and moves the dot; the second
	 * call here then returns early, so the dot is not flipped twice.
	 */
	private void setCurDot(int positon) {
		if (positon < 0 || positon > data.size() - 1 || currentIndex == positon) {
			return;
		}

		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = positon;
	}
	
	private int lastValue = -1;
	
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			setCurDot(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			lastValue = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				if (lastValue == data.size() - 1) {
				}
			}
		}

	};
	
	/**
	 * Draws one row per map in the list it is given, which is the activity's mList; the item click
	 * handler indexes mList directly and does not call getItem or getItemId.
	 */
	class PublicAdapter extends BaseAdapter {
		private List<Map<String,String>> mList;
		private Context mContext;
	
		public PublicAdapter(Context context, List<Map<String, String>> list2) {
			this.mContext = context;
			this.mList = list2;	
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
			ViewHolder holder;
			// Views are recycled through ViewHolder, so every holder field, including the follow
			// button and its listener, is set again for each position.
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_public_service_item, parent,false);
				holder.pubName = (TextView) convertView.findViewById(R.id.pubName);
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				holder.image = (ImageView) convertView.findViewById(R.id.profile_image);
				holder.btn = (Button)convertView.findViewById(R.id.btn_query);
				holder.btnClick = (RelativeLayout)convertView.findViewById(R.id.btnClick);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		
		  	Map<String,String> map2 = mList.get(position);
		  	final String isGuanZhu = map2.get("isGuanZhu");
		  	final String accId = map2.get("accId");
		  	
		  	// Only rows not yet followed get a click listener on btnClick; a followed row drops the
		  	// one a recycled view still holds. position and accId are captured so the background
		  	// request and message 4 target the row that was clicked.
		  	if ("true".equals(NullFomat.nullSafeString2(isGuanZhu))) {
		  		holder.btn.setText("已关注");
				holder.btn.setBackgroundResource(R.drawable.csy_btn_gray);
				holder.btnClick.setOnClickListener(null);
			} else {
				holder.btn.setText("添加");
				holder.btn.setBackgroundResource(R.drawable.csy_btn);
				holder.btnClick.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new Thread(new Runnable() {
							public void run() {
								Map<String, String> map = new HashMap<String, String>();
								map.put("userId", MainActivity.userid);
								map.put("accId", accId);
								
								try {
									// Sends the follow request for the captured accId; only a
									// success field of "true" sends message 4, and any other reply
									// or an exception leaves the row unchanged.
									String result = CommantUtil.uploadSubmit(RequestPath.addLookPath,map,list);
									Log.i("TTT", "result:" + result);
									JSONTokener commentsParser = new JSONTokener(result);
									JSONObject json = (JSONObject) commentsParser.nextValue();
									String success = json.getString("success");
									
									if ("true".equals(success)) {
										Message msg = new Message();
										msg.arg1 = 4;
										msg.arg2 = position;
										messageHandler.sendMessage(msg);
									} 
								}  catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				});
			}
			
		  	holder.pubName.setText(map2.get("accName"));
		  	holder.desc.setText(map2.get("title"));
		  	// Universal Image Loader loads headImage into the recycled ImageView.
		  	ImageLoader.getInstance().displayImage(map2.get("headImage"), holder.image);
			
			return convertView;
		}
		
		public class ViewHolder {
			TextView pubName;
			TextView desc;
			ImageView image;
			Button btn;
			RelativeLayout btnClick;
		}
	}
	
	
	
	public void back(View v) {
		finish();
	}
	
	/**
	 * search is assigned in getheadView, so this relies on the header having been built; the typed
	 * text goes out as the "search" extra.
	 */
	public void search(View v) {
		Intent intent = new Intent(this,ServiceSearchActivity.class);
		intent.putExtra("search", search.getText().toString());
		startActivity(intent);
	}
	
	
	@Override
	protected void onDestroy() {
		// The lists are cleared and set to null; messageHandler checks mList for null, so worker
		// threads that finish later do not touch them.
		super.onDestroy();
		if (data != null) {
			data.clear();
		}
		list.clear();
		mList.clear();
		mList2.clear();
		data = null;
		list = null;
		mList = null;
		mList2 = null;
		System.gc();
	}
}
