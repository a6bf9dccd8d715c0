/*
 * Shows a paged list of dating entries fetched from the server, with a swipeable header of
 * category tiles above it. onCreate starts a background thread for page 1. Each pull-up from the
 * list's end raises the page counter and starts another thread for the next page. Both threads
 * parse the JSON into string maps and report to a Handler through codes in Message.arg1. The
 * handler builds the adapter and header on the first result, merges later pages into the shared
 * row list, and undoes the page increase when a page is empty or fails; taps on rows, tiles and
 * the add button open other screens with type and entry ids as Intent extras.
 */
package com.talrero.circle.dating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.MainActivity;
import com.talrero.adapter.MyAdapter;
import com.talrero.custom.MyViewPager;
import com.talrero.user.LoginActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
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

public class MoreDatingActivity extends Activity {

	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Every row the adapter shows, one map per entry keyed datId, imageAddress, theme, address,
	 * datingTime, addDateTime, typeId and voteIsNoName; the first-page thread appends here
	 * directly, while later pages reach it only through the handler.
	 */
	List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	/**
	 * Staging list for one further page: cleared before each pull-up request, filled by
	 * loadNextPage, then copied into mList by the handler on code 2.
	 */
	List<Map<String, String>> mList2 = new ArrayList<Map<String, String>>();

	DetialAdapter adapter;

	/**
	 * Number of the last page requested; it is raised before loadNextPage runs and lowered again
	 * by the handler when that page comes back empty or fails, so a retry asks for the same page.
	 * For example, after page 2 returns no rows, page drops from 2 to 1 and the next pull-up
	 * requests 2 again.
	 */
	int page = 1;
	ListView tuiList;
	SharedPreferences sp;
	String userId;
	MyViewPager viewPage;
	LinearLayout layout;
	/**
	 * Index of the dot shown as selected; initDots sets it to 0 and setCurDot moves it.
	 */
	private int currentIndex;
	private ImageView[] dots;
	List<View> data;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_dating_more);

		// The guest id is read before the first-page thread that sends it starts.
		sp = getSharedPreferences("random", Context.MODE_PRIVATE);
		userId = sp.getString("9random", "");
		new Thread(loadFirstPage).start();

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// Only pulling from the list end is enabled, so onPullUpToRefresh is the callback that
		// loads pages and page 1 is never requested again by a pull.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// These calls change only the labels of the end loading layout, as
						// getLoadingLayoutProxy(false, true) selects; no data is loaded in this
						// callback.
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setPullLabel("下拉加载更多");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setRefreshingLabel("正在加载");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setReleaseLabel("释放开始加载");

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setPullLabel("上拉加载更多");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setRefreshingLabel("正在加载");
						mPullRefreshListView.getLoadingLayoutProxy(false, true)
								.setReleaseLabel("释放开始加载");

						// mList2 is cleared before the thread starts so the handler merges only
						// rows of the page being requested, and rows left by an earlier failed
						// parse are dropped.
						mList2.clear();
						MoreDatingActivity.this.page++;
						new Thread(loadNextPage).start();
					}
				});

	}

	protected void onResume() {
		super.onResume();
		// Page start and session resume are reported here and matched by the end and pause calls
		// in onPause under the same page name.
		MobclickAgent.onPageStart("更多活动");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("更多活动");
		MobclickAgent.onPause(this);
	}

	/**
	 * Adapter over the shared row list; getView fills each row from it by position, while getItem
	 * and getItemId carry no data.
	 */
	class DetialAdapter extends BaseAdapter {

		private Context mContext;
		private List<Map<String, String>> mList;

		public DetialAdapter(Context context, List<Map<String, String>> list) {
			this.mContext = context;
			// Keeps the list reference itself, so rows the handler adds to the activity's mList
			// appear after notifyDataSetChanged.
			this.mList = list;
		}

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Rows are recycled: a view is inflated and its children cached in a ViewHolder tag
			// only when convertView is null, otherwise the cached holder is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.jzj_circle_yue_show_item, parent, false);
				holder.theme = (TextView) convertView.findViewById(R.id.theme);
				holder.addressTV = (TextView) convertView
						.findViewById(R.id.addressTV);
				holder.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
				holder.image = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.dain = (ImageView) convertView.findViewById(R.id.dain);
				holder.addressImage = (ImageView) convertView
						.findViewById(R.id.addressImage);
				holder.tou = (ImageView) convertView.findViewById(R.id.imageView2);
				holder.btn = (Button) convertView.findViewById(R.id.btn_query);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map2 = mList.get(position);
			holder.theme.setText(map2.get("theme"));
			holder.timeTV.setText(map2.get("datingTime"));
			ImageLoader.getInstance().displayImage(map2.get("imageAddress"),
					holder.image);
			// typeId picks the row style. Type 9 shows the vote marker and an anonymity label,
			// where voteIsNoName "1" selects the anonymous text; type 8 shows the red marker and a
			// fixed label and replaces the time with addDateTime; any other type hides the marker
			// and shows the joined address. Every branch sets marker visibility and the address
			// icon, so a recycled row does not keep the previous row's state.
			if ("9".equals(map2.get("typeId"))) {
				holder.tou.setVisibility(View.VISIBLE);
				holder.tou.setImageResource(R.drawable.vote_marker);
				holder.addressImage.setImageResource(R.drawable.jzj_circle_yue_ni);
				if ("1".equals(map2.get("voteIsNoName")))
					holder.addressTV.setText("匿名投票");
				else
					holder.addressTV.setText("不匿名投票");
			} else if ("8".equals(map2.get("typeId"))){
				holder.tou.setVisibility(View.VISIBLE);
				holder.tou.setImageResource(R.drawable.vote_red);
				holder.addressImage.setImageResource(R.drawable.jzj_circle_yue_address);
				holder.addressTV.setText("点击有惊喜！");
				holder.timeTV.setText(map2.get("addDateTime"));
			} else {
				holder.tou.setVisibility(View.GONE);
				holder.addressImage.setImageResource(R.drawable.jzj_circle_yue_address);
				holder.addressTV.setText(map2.get("address"));
			}
			// A new listener is set on each bind and looks the row up by position at click time;
			// type 9 opens the vote detail screen with only datId, other types open the general
			// detail screen with typeId and datId.
			holder.dain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Map<String, String> map = mList.get(position);
					String datId = map.get("datId");
					if ("9".equals(map.get("typeId"))) {
						Intent intent = new Intent(MoreDatingActivity.this, DatingTouDetailActivity.class);
						intent.putExtra("datId", datId);
						startActivity(intent);
					} else {
						Intent intent = new Intent(MoreDatingActivity.this, DatingDetailActivity.class);
						intent.putExtra("typeId", map.get("typeId"));
						intent.putExtra("datId", datId);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		public class ViewHolder {
			TextView theme;
			TextView addressTV;
			TextView timeTV;
			ImageView image, tou, dain, addressImage;
			Button btn;
		}

	}

	/**
	 * Builds the list header: a pager of two inflated menu pages with dots below, where each
	 * category tile opens DatingTypeActivity with a typeId extra. The eight tiles of the first
	 * page send typeId 2 to 9 in order, and the one tile wired on the second page sends 1. It
	 * assigns the layout, data and viewPage fields that initDots, setCurDot and the dot listeners
	 * read, so it must run before any of them.
	 */
	private View getheadView() {
		View view = LayoutInflater.from(MoreDatingActivity.this).inflate(
				R.layout.jzj_dating_more_head, null);
		// 下面的小点
		layout = (LinearLayout) view.findViewById(R.id.linearLayout);
		View view1=getLayoutInflater().inflate(R.layout.jzj_dating_more_menu01,
				null);
		View view2=getLayoutInflater().inflate(R.layout.jzj_dating_more_menu02,
				null);
		data = new ArrayList<View>();
		data.add(view1);
		data.add(view2);
		MyAdapter myAdapter = new MyAdapter(data);
		viewPage = (MyViewPager) view.findViewById(R.id.viewPager_main);
		viewPage.setAdapter(myAdapter);
		viewPage.setOnPageChangeListener(onPageChangeListener);
		// initDots has to follow the assignment of data and layout, since it sizes the dot array
		// from data and takes the dots from layout's children.
		initDots();

		LinearLayout typeLayout01 = (LinearLayout) view1
				.findViewById(R.id.typeLayout01);
		LinearLayout typeLayout02 = (LinearLayout) view1
				.findViewById(R.id.typeLayout02);
		LinearLayout typeLayout03 = (LinearLayout) view1
				.findViewById(R.id.typeLayout03);
		LinearLayout typeLayout04 = (LinearLayout) view1
				.findViewById(R.id.typeLayout04);
		LinearLayout typeLayout05 = (LinearLayout) view1
				.findViewById(R.id.typeLayout05);
		LinearLayout typeLayout06 = (LinearLayout) view1
				.findViewById(R.id.typeLayout06);
		LinearLayout typeLayout07 = (LinearLayout) view1
				.findViewById(R.id.typeLayout07);
		LinearLayout typeLayout08 = (LinearLayout) view1
				.findViewById(R.id.typeLayout08);
		LinearLayout typeLayout09 = (LinearLayout) view2
				.findViewById(R.id.typeLayout01);
		typeLayout01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreDatingActivity.this,
						DatingTypeActivity.class);
				intent.putExtra("typeId", "2");
				startActivity(intent);
			}
		});
		typeLayout02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreDatingActivity.this,
						DatingTypeActivity.class);
				intent.putExtra("typeId", "3");
				startActivity(intent);
			}
		});
		typeLayout03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreDatingActivity.this,
						DatingTypeActivity.class);
				intent.putExtra("typeId", "4");
				startActivity(intent);
			}
		});
		typeLayout04.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreDatingActivity.this,
						DatingTypeActivity.class);
				intent.putExtra("typeId", "5");
				startActivity(intent);
			}
		});
		typeLayout05.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreDatingActivity.this,
						DatingTypeActivity.class);
				intent.putExtra("typeId", "6");
				startActivity(intent);
			}
		});
		typeLayout06.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreDatingActivity.this,
						DatingTypeActivity.class);
				intent.putExtra("typeId", "7");
				startActivity(intent);
			}
		});
		typeLayout07.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreDatingActivity.this,
						DatingTypeActivity.class);
				intent.putExtra("typeId", "8");
				startActivity(intent);
			}
		});
		typeLayout08.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreDatingActivity.this,
						DatingTypeActivity.class);
				intent.putExtra("typeId", "9");
				startActivity(intent);
			}
		});
		typeLayout09.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreDatingActivity.this,
						DatingTypeActivity.class);
				intent.putExtra("typeId", "1");
				startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Takes a View so it can act as a click handler; it closes this screen.
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * Runs on a background thread: posts the user id, page 1 and page size 10 to the dating list
	 * endpoint, turns each entry of the "data" array into a row map appended to mList, and sends
	 * code 1. An empty array sends nothing, and any exception, such as a missing key or an
	 * unparsable timestamp, is only printed, so no header or adapter exists until a later page
	 * arrives. Rows parsed before an exception stay in mList.
	 */
	Runnable loadFirstPage = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			// A non-empty id from MainActivity takes precedence; otherwise the id read from
			// preferences in onCreate is sent.
			if (!"".equals(MainActivity.userid))
				map.put("userId", MainActivity.userid);
			else
				map.put("userId", userId);
			map.put("page", "1");
			map.put("pageSize", "10");
			try {
				String result = CommantUtil.uploadSubmit(
						RequestPath.newDatingPath, map, new ArrayList<>());
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray dataArray = jsonObject.getJSONArray("data");
				if (dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {
						JSONTokener cp = new JSONTokener(dataArray.get(i)
								.toString());
						JSONObject jsonObject2 = (JSONObject) cp.nextValue();
						String datId = jsonObject2.getString("datId");
						String imageAddress = jsonObject2
								.getString("imageAddress");
						String theme = jsonObject2.getString("theme");
						String address = jsonObject2.getString("address");
						String province = jsonObject2.getString("province");
						String city = jsonObject2.getString("city");
						String district = jsonObject2.getString("district");
						String datingTime = jsonObject2.getString("datingTime");
						final String typeId = jsonObject2.getString("typeId");
						final String voteIsNoName = jsonObject2.getString("voteIsNoName");
						// datingTime and addDateTime arrive as millisecond timestamps;
						// Long.parseLong turns each into a Date, and the pattern formats it in the
						// device's default time zone as two-digit year, month and day with their
						// suffixes followed by a 24-hour time.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yy年MM月dd日 HH:mm:ss");
						String date = sdf.format(new Date(Long
								.parseLong(datingTime)));
						
						String addDateTime = jsonObject2.getString("addDateTime");
						String date1 = sdf.format(new Date(Long
								.parseLong(addDateTime)));
						Map<String, String> maps = new HashMap<String, String>();
						maps.put("datId", datId);
						maps.put("imageAddress", imageAddress);
						maps.put("theme", theme);
						// The four address parts are joined with no separator, province first, and
						// only the joined string is kept.
						maps.put("address", province + city + district
								+ address);
						maps.put("datingTime", date);
						maps.put("addDateTime", date1);
						maps.put("typeId", typeId);
						maps.put("voteIsNoName", voteIsNoName);
						mList.add(maps);
					}
					// The arg1 codes read by the handler are 1 for the first page, 2 for a further
					// page with rows, 3 for an empty further page, and 4 for a failed further page.
					Message msg = new Message();
					msg.arg1 = 1;
					handler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Same request and parsing as loadFirstPage, but for the current page value and filling mList2
	 * instead of mList. It sends code 2 when the array has rows, 3 when it is empty and 4 when an
	 * exception is thrown, and the handler stops the refresh indicator for each of these codes.
	 */
	Runnable loadNextPage = new Runnable() {
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			if (!"".equals(MainActivity.userid))
				map.put("userId", MainActivity.userid);
			else
				map.put("userId", userId);
			// page is read here on the background thread after the pull-up callback has already
			// raised it.
			map.put("page", page + "");
			map.put("pageSize", "10");
			try {
				String result = CommantUtil.uploadSubmit(
						RequestPath.newDatingPath, map, new ArrayList<>());
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray dataArray = jsonObject.getJSONArray("data");
				if (dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {
						JSONTokener cp = new JSONTokener(dataArray.get(i)
								.toString());
						JSONObject jsonObject2 = (JSONObject) cp.nextValue();
						String datId = jsonObject2.getString("datId");
						String imageAddress = jsonObject2
								.getString("imageAddress");
						String theme = jsonObject2.getString("theme");
						String address = jsonObject2.getString("address");
						String province = jsonObject2.getString("province");
						String city = jsonObject2.getString("city");
						String district = jsonObject2.getString("district");
						String datingTime = jsonObject2.getString("datingTime");
						final String typeId = jsonObject2.getString("typeId");
						final String voteIsNoName = jsonObject2.getString("voteIsNoName");
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yy年MM月dd日 HH:mm:ss");
						String date = sdf.format(new Date(Long
								.parseLong(datingTime)));
						
						String addDateTime = jsonObject2.getString("addDateTime");
						String date1 = sdf.format(new Date(Long
								.parseLong(addDateTime)));
						Map<String, String> maps = new HashMap<String, String>();
						maps.put("datId", datId);
						maps.put("imageAddress", imageAddress);
						maps.put("theme", theme);
						maps.put("address", province + city + district
								+ address);
						maps.put("datingTime", date);
						maps.put("addDateTime", date1);
						maps.put("typeId", typeId);
						maps.put("voteIsNoName", voteIsNoName);
						mList2.add(maps);
					}
					Message msg = new Message();
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 4;
				handler.sendMessage(msg);
			}

		}

	};

	/**
	 * Created in a field initializer without a Looper argument, so it is bound to the thread that
	 * constructs the activity and handles messages there, where views may be changed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 1) {
				// Code 1 builds the adapter over mList and adds the header to the inner ListView
				// before setting the adapter on it.
				adapter = new DetialAdapter(MoreDatingActivity.this, mList);
				tuiList = mPullRefreshListView.getRefreshableView();
				tuiList.addHeaderView(getheadView());
				tuiList.setAdapter(adapter);
			} else if (msg.arg1 == 2) {
				mList.addAll(mList2);
				// If page 1 never produced code 1, the adapter is still null, so the first-page
				// setup runs here by handling a code 1 message directly. For example, an empty
				// page 1 followed by ten rows on page 2 shows those ten rows under the header.
				if (adapter == null) {
					Message first = new Message();
					first.arg1 = 1;
					handleMessage(first);
				} else
					adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			} else if (msg.arg1 == 3) {
				// Undoes the increase from onPullUpToRefresh because the requested page had no
				// rows, then tells the user there is nothing more.
				page--;
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(MoreDatingActivity.this, "没有更多内容了",
						Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 4) {
				// A failed request also undoes the increase so the same page is asked for on the
				// next pull; no message is shown.
				page--;
				mPullRefreshListView.onRefreshComplete();
			}
		}
	};
	/**
	 * 底部小点的点击
	 */

	View.OnClickListener onClickListener = new View.OnClickListener() {
		// Each dot carries its index as an Integer tag set in initDots; a tap moves the pager to
		// that page and marks that dot.
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			viewPage.setCurrentItem(position);
			setCurDot(position);
		}
	};

	/**
	 * 每个小圆点的初始化
	 */
	private void initDots() {
		// One dot per pager page: the first data.size() children of layout are used as dots, where
		// enabled means unselected and disabled means selected.
		dots = new ImageView[data.size()];
		for (int i = 0; i < data.size(); i++) {
			dots[i] = (ImageView) layout.getChildAt(i);
			dots[i].setEnabled(true);// 都设为灰色
			dots[i].setOnClickListener(onClickListener);
			dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应

		}
		currentIndex = 0;
		dots[currentIndex].setEnabled(false);// 设置为白色，即选中状态

	}

	/**
	 * 当前的小圆点
	 */
	private void setCurDot(int positon) {
		// Out-of-range positions and the already selected one are ignored. For example, with
		// currentIndex 0, position 1 disables dot 1, enables dot 0 again and stores 1.
		if (positon < 0 || positon > data.size() - 1 || currentIndex == positon)
			return; // return语句表示立即退出所在方法。 break表示退出所在循环
		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		currentIndex = positon;
	}

	/**
	 * Last position reported by onPageScrolled; it stays -1 until the pager first scrolls.
	 */
	private int lastValue = -1;

	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int positon) {
			// 设置底部小点选中状态
			setCurDot(positon);
		}

		@Override
		public void onPageScrolled(int positon, float positionOffset,
				int positionOffsetPixels) {
			lastValue = positon;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// 向左滚动到最后一页
				if (lastValue == data.size() - 1) {
				}
			}
		}

	};
	
	
	/**
	 * An empty MainActivity.userid sends the user to the login screen; otherwise the screen for
	 * choosing a dating kind opens.
	 */
	public void addDating(View view) {
		if ("".equals(MainActivity.userid)){
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
		else{
			Intent intent = new Intent(this, AddDatingKindActivity.class);
			startActivity(intent);
		}

}
}
