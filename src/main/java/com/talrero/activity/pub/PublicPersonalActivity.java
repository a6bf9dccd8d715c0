/*
 * Shows the article feed of one public account, picked by the accId extra, in a pull-to-refresh
 * list. onCreate first fills the list from the JSON last stored for that account in pub_cache.db.
 * A background thread then fetches page 1, writes the raw response back to the cache and asks
 * uiHandler to swap the cached entries for the fresh ones. Each pull from the top fetches the next
 * page on another thread, and uiHandler prepends it, so higher pages stack above lower ones. Both
 * fetch threads parse into shared fields and staging lists under a lock on the activity, and
 * PublicAdapter draws each entry as a headline image with a row of child items.
 */
package com.talrero.activity.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.cache.MainArticleListDbHelper;
import com.talrero.model.PublicPerson;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.talrero.utils.linearlayout.MyPersonalLinearLayout;
import com.talrero.utils.linearlayout.PersonalAdapter;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

// 公众号个人信息显示
public class PublicPersonalActivity extends Activity {

	/**
	 * Sent as the request parameter, used as the cache key and passed on to both detail screens.
	 */
	String accId;// 公众号id	

	/**
	 * Scratch entry being built by whichever parse is running; onDestroy sets it to null.
	 */
	PublicPerson pPerson;
	/**
	 * Scratch map for one child item, with the keys headimag, title, time and infoId.
	 */
	Map<String, String> childMaps;

	ListView lists;
	PublicAdapter adapter;

	/**
	 * Together with title and infoId, these hold the headline values (headList[0]) of the entry
	 * being parsed until they are copied into pPerson.
	 */
	String bigImage;// 上一个图片
	String title;// 上一个标题

	private PullToRefreshListView mPullRefreshListView;

	/**
	 * titleTime keeps the entry's addTime string, which is shortened by two characters before
	 * display.
	 */
	String infoId;
	String titleTime;
	
	Map<String, String> maps;
	String dataStr;
	
	/**
	 * Only loadFirstPageTask writes the cache through the helper; onCreate reads the file only if
	 * it already exists, so a first visit starts with an empty list.
	 */
	private MainArticleListDbHelper helper = null;
	private SQLiteDatabase db = null;

	private int scrolledX;
	private int scrolledY;
	
	/**
	 * Nothing in this class adds to this list; it is passed as the third argument of every
	 * uploadSubmit call.
	 */
	List<String> list = new ArrayList<String>();

	/**
	 * Last page requested from the server: page 1 comes from loadFirstPageTask, each pull-down
	 * raises it before loadNextPageTask reads it, and a failed fetch lowers it again.
	 */
	int page = 1;// 页数
	/**
	 * Number of entries that came from the cache; uiHandler removes that many from the tail of
	 * parentListAll when page 1 arrives.
	 */
	int cacheCount;// 缓存条目数
	/**
	 * Backing list of the adapter; it is changed only in onCreate and in uiHandler, on the main
	 * thread.
	 */
	List<PublicPerson> parentListAll = new ArrayList<PublicPerson>();
	/**
	 * Staging list, first for the cached entries in onCreate and then for page 1 in
	 * loadFirstPageTask; it is emptied in between, so the page 1 result holds only fresh entries.
	 */
	List<PublicPerson> parentList = new ArrayList<PublicPerson>();
	/**
	 * Staging list for the page fetched by loadNextPageTask; it is cleared before each pull-down
	 * starts one.
	 */
	List<PublicPerson> parentList2 = new ArrayList<PublicPerson>();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_public_personal);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		// 接收参数
		Intent intent = getIntent();
		accId = intent.getStringExtra("accId");
		// the cache is the helper's pub_cache.db (the app's database folder), where loadFirstPageTask writes it
		File f = getDatabasePath("pub_cache.db");
		
		helper = new MainArticleListDbHelper(this);
		
		// The exists check stops openOrCreateDatabase from creating an empty file here on a first
		// visit.
		if (f.exists() == true) {
			db = SQLiteDatabase.openOrCreateDatabase(f, null);
			// 判断表是否存在
			String sql_table = "SELECT COUNT(*) FROM sqlite_master where type='table' and name=?";
			Cursor cursor_table = db.rawQuery(sql_table, new String[] { "tb_article_personal" });
			// COUNT(*) gives exactly one row, so this body runs once; a count of zero means the
			// table is missing and the cache is skipped.
			while (cursor_table.moveToNext()) {
				int table_count = cursor_table.getInt(0);
				if (table_count > 0) {
					String sql = "select * from tb_article_personal where accId=?";
					Cursor cursor = db.rawQuery(sql, new String[] { accId });
					if (cursor.getCount() > 0) {
						// If several rows match, only the second column of the last row is kept.
						while (cursor.moveToNext()) {
							dataStr = cursor.getString(1);
						}
						// 解析
						try {
							JSONTokener cr = new JSONTokener(dataStr);
							JSONObject jsonObject;
							jsonObject = (JSONObject) cr.nextValue();
							JSONArray res = jsonObject.getJSONArray("data");
							// Each element of data becomes one list entry: headList[0] is the
							// headline with the big image, and headList[1..] become child maps. An
							// empty headList makes get(0) throw a JSONException, which abandons
							// the rest of the cache.
							for (int i = 0; i < res.length(); i++) {
								pPerson = new PublicPerson();
								JSONTokener crs = new JSONTokener(res.get(i).toString());
								JSONObject json = (JSONObject) crs.nextValue();
								titleTime = json.getString("addTime");

								JSONArray headList = json.getJSONArray("headList");

								JSONTokener cp = new JSONTokener(headList.get(0).toString());
								JSONObject json01 = (JSONObject) cp.nextValue();
								infoId = json01.getString("infoId");
								bigImage = json01.getString("bigImage");
								title = json01.getString("title");

								for (int j = 1; j < headList.length(); j++) {
									JSONTokener cps = new JSONTokener(headList.get(j).toString());
									JSONObject json02 = (JSONObject) cps.nextValue();
									// These locals shadow the fields infoId and title, so after
									// this loop setTitle and setInfoId still get the headline
									// values from headList[0].
									String infoId = json02.getString("infoId");
									String headImage = json02.getString("headImage");
									String title = json02.getString("title");
									String addTime = json02.getString("addTime");
									SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
									// A child's addTime is read as epoch milliseconds and shown as
									// month/day in the device's default time zone, so 1 March
									// becomes 03/01.
									String date = sdf.format(new Date(Long.parseLong(addTime)));
									
									childMaps = new HashMap<String, String>();
									childMaps.put("headimag", headImage);
									childMaps.put("title", title);
									childMaps.put("time", date);
									childMaps.put("infoId", infoId);
									pPerson.getChildList().add(childMaps);
								}
								// Drops the last two characters of the entry's addTime string; a
								// 10-character value keeps its first 8.
								pPerson.setTime(titleTime.substring(0, titleTime.length() - 2));
								pPerson.setTitle(title);
								pPerson.setBigImage(bigImage);
								pPerson.setInfoId(infoId);
								parentList.add(pPerson);
							}
							// Reversing puts the first element of the stored response at the
							// bottom, which is where setSelection scrolls below.
							Collections.reverse(parentList);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					cursor.close();
				}
			}
			cursor_table.close();
			db.close();
		}
		// After this, cacheCount holds the number of cached entries in the adapter list, and
		// parentList is empty so that loadFirstPageTask fills it with page 1 only.
		parentListAll.addAll(parentList);
		cacheCount = parentListAll.size();
		parentList.clear();
		adapter = new PublicAdapter(this, parentListAll);
		lists = mPullRefreshListView.getRefreshableView();
		lists.setAdapter(adapter);
		// Selecting the last position shows the bottom of the list.
		lists.setSelection(adapter.getCount());

		// 启动加载第一页线程
		new Thread(loadFirstPageTask).start();

		// Only pulling from the top is enabled, so onPullDownToRefresh is the callback that loads
		// more.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("下拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
				// Clearing the staging list and raising page happen before the thread starts, so
				// the task sends the new page number.
				parentList2.clear();
				page++;
				new Thread(loadNextPageTask).start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
			}
		});
	}

	// 返回
	public void back(View view) {
		finish();
	}

	// 显示公众号详情
	public void showPub(View view) {
		Intent i = new Intent(PublicPersonalActivity.this, PersonalDetailShowActivity.class);
		i.putExtra("accId", accId);
		i.putExtra("isFinish", "true");
		i.putExtra("kind", "jcc");
		startActivity(i);
	}

	// 启动第一页线程
	Runnable loadFirstPageTask = new Runnable() {

		@Override
		public void run() {
			// Always asks for page 1 with 10 entries, whatever the page field holds.
			Map<String, String> map = new HashMap<>();
			map.put("accId", accId);
			map.put("page", "1");
			map.put("pageSize", "10");
			// The lock keeps this task and loadNextPageTask from parsing at the same time, because
			// both write pPerson, childMaps, titleTime, infoId, bigImage and title.
			synchronized (PublicPersonalActivity.this) {
			try {
				// Any exception, whether from the request, the parse or the database, lands in the
				// catch below with no message sent, so the cached entries stay on screen.
				String result = CommantUtil.uploadSubmit(RequestPath.publicPersonalPath, map, list);
				Log.i("TTT", "result:" + result);
				JSONTokener cr = new JSONTokener(result);
				JSONObject jsonObject;
				jsonObject = (JSONObject) cr.nextValue();
				JSONArray res = jsonObject.getJSONArray("data");
				for (int i = 0; i < res.length(); i++) {
					pPerson = new PublicPerson();
					JSONTokener crs = new JSONTokener(res.get(i).toString());
					JSONObject json = (JSONObject) crs.nextValue();
					titleTime = json.getString("addTime");

					JSONArray headList = json.getJSONArray("headList");

					JSONTokener cp = new JSONTokener(headList.get(0).toString());
					JSONObject json01 = (JSONObject) cp.nextValue();
					infoId = json01.getString("infoId");
					bigImage = json01.getString("bigImage");
					title = json01.getString("title");

					for (int j = 1; j < headList.length(); j++) {
						JSONTokener cps = new JSONTokener(headList.get(j).toString());
						JSONObject json02 = (JSONObject) cps.nextValue();
						String infoId = json02.getString("infoId");
						String headImage = json02.getString("headImage");
						String title = json02.getString("title");
						String addTime = json02.getString("addTime");
						SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
						String date = sdf.format(new Date(Long.parseLong(addTime)));
						childMaps = new HashMap<String, String>();
						childMaps.put("headimag", headImage);
						childMaps.put("title", title);
						childMaps.put("time", date);
						childMaps.put("infoId", infoId);
						pPerson.getChildList().add(childMaps);
					}
					pPerson.setTime(titleTime.substring(0, titleTime.length() - 2));
					pPerson.setTitle(title);
					pPerson.setBigImage(bigImage);
					pPerson.setInfoId(infoId);
					parentList.add(pPerson);
				}
				// the helper makes pub_cache.db and its tables when they are missing; onCreate reads it back
				db = helper.getWritableDatabase();
				String sql_select = "select * from tb_article_personal where accId=?";
				Cursor cursor = db.rawQuery(sql_select, new String[] { accId });
				// The update runs once for each matching row and each time rewrites every row of
				// this accId; with no row yet, one is inserted with an empty time.
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						String sql = "update tb_article_personal set data=? where accId=?";
						db.execSQL(sql, new String[] { result, accId });
					}
				} else {
					String sqlInsret = "insert into tb_article_personal(accId,data,time)values(?,?,?)";
					db.execSQL(sqlInsret, new Object[] { accId, result, "" });
				}
				cursor.close();
				// The list is reversed only after the raw JSON is cached, so the next onCreate
				// reads the same JSON and reverses it the same way.
				Collections.reverse(parentList);
				// 发消息给handler更新UI
				Message msg = new Message();
				// arg1 1 tells uiHandler to replace the cached entries with parentList.
				msg.arg1 = 1;
				uiHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		}
	};

	// 下拉加载内容
	Runnable loadNextPageTask = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<>();
			map.put("accId", accId);
			// page was already raised in onPullDownToRefresh, so the first pull asks for page 2.
			map.put("page", "" + page);
			map.put("pageSize", "10");
			synchronized (PublicPersonalActivity.this) {
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.publicPersonalPath, map, list);
				Log.i("TTT", "result:" + result);
				JSONTokener cr = new JSONTokener(result);
				JSONObject jsonObject;
				jsonObject = (JSONObject) cr.nextValue();
				JSONArray res = jsonObject.getJSONArray("data");
				// An empty data array sends arg1 3, which ends the refresh and shows a toast while
				// page stays raised.
				if (res.length() > 0) {
					for (int i = 0; i < res.length(); i++) {
						pPerson = new PublicPerson();
						JSONTokener crs = new JSONTokener(res.get(i).toString());
						JSONObject json = (JSONObject) crs.nextValue();
						titleTime = json.getString("addTime");

						JSONArray headList = json.getJSONArray("headList");

						JSONTokener cp = new JSONTokener(headList.get(0).toString());
						JSONObject json01 = (JSONObject) cp.nextValue();
						infoId = json01.getString("infoId");
						bigImage = json01.getString("bigImage");
						title = json01.getString("title");

						for (int j = 1; j < headList.length(); j++) {
							JSONTokener cps = new JSONTokener(headList.get(j).toString());
							JSONObject json02 = (JSONObject) cps.nextValue();
							String infoId = json02.getString("infoId");
							String headImage = json02.getString("headImage");
							String title = json02.getString("title");
							String addTime = json02.getString("addTime");
							SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
							String date = sdf.format(new Date(Long.parseLong(addTime)));
							
							childMaps = new HashMap<String, String>();
							childMaps.put("headimag", headImage);
							childMaps.put("title", title);
							childMaps.put("time", date);
							childMaps.put("infoId", infoId);
							pPerson.getChildList().add(childMaps);
						}
						pPerson.setTime(titleTime.substring(0, titleTime.length() - 2));
						pPerson.setTitle(title);
						pPerson.setBigImage(bigImage);
						pPerson.setInfoId(infoId);
						parentList2.add(pPerson);
					}
					Collections.reverse(parentList2);
					// 发消息给handler更新UI
					Message msg = new Message();
					msg.arg1 = 2;
					uiHandler.sendMessage(msg);
				} else {
					// 发消息给handler更新UI
					Message msg = new Message();
					msg.arg1 = 3;
					uiHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// arg1 4 makes uiHandler lower page again, so the next pull asks for the same
				// page.
				Message msg = new Message();
				msg.arg1 = 4;
				uiHandler.sendMessage(msg);
			}
			}
		}
	};

	/**
	 * Created with the activity on the main thread, so it handles each arg1 code there, where the
	 * list views may be touched.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// onDestroy sets parentList to null, so messages that arrive after destroy are
			// dropped.
			if (parentList == null) {
				return;
			}
			if (msg.arg1 == 1) {
				// Pulled pages are inserted at index 0, so the cached entries are the last
				// cacheCount items. With 10 cached entries and one 10-entry page prepended, size
				// is 20 and indexes 10 to 19 are removed.
				parentListAll.subList(parentListAll.size() - cacheCount, parentListAll.size()).clear();
				parentListAll.addAll(parentList);
				adapter.notifyDataSetChanged();
				lists.setSelection(adapter.getCount());
			} else if (msg.arg1 == 2) {
				ListView mList = mPullRefreshListView.getRefreshableView();
				mList.setSelected(true);
				// With transcript mode off, the list does not jump to the bottom when rows are
				// prepended.
				mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
				parentListAll.addAll(0, parentList2);
				adapter.notifyDataSetChanged();
				// FROYO is API level 8. From there on the list scrolls smoothly to position 10,
				// one page size from the top; older devices jump to (page - 1) * 10, which is 20
				// after page 3 loads.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					mList.smoothScrollToPosition(10);
				} else {
					mList.setSelection((page - 1) * 10);
				}
				mPullRefreshListView.onRefreshComplete();
			} else if (msg.arg1 == 3) {
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(PublicPersonalActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 4) {
				page--;
				mPullRefreshListView.onRefreshComplete();
			}
		}
	};

	/**
	 * Draws each PublicPerson as a headline (title, time, big image) with its child items in a
	 * MyPersonalLinearLayout; it keeps the list it is given, parentListAll, and reads it on every
	 * call.
	 */
	class PublicAdapter extends BaseAdapter {
		private Context mContext;
		private List<PublicPerson> mList;

		public PublicAdapter(Context context, List<PublicPerson> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getItem returns null and getItemId returns 0; getView reads mList directly instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_public_personal_item, parent,
						false);

				holder.desc = (TextView) convertView.findViewById(R.id.title);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.image = (ImageView) convertView.findViewById(R.id.BigIamge);
				holder.linear = (MyPersonalLinearLayout) convertView.findViewById(R.id.listView1);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();// 返回一个保存在view中viewholder对象
			}
			// Setting the default banner before the asynchronous load keeps a recycled row from
			// showing the image of the entry it showed before.
			holder.image.setImageResource(R.drawable.main_banner_defult);
			final PublicPerson person = mList.get(position);
			holder.desc.setText(person.getTitle());
			holder.time.setText(person.getTime());
			ImageLoader.getInstance().displayImage(person.getBigImage(), holder.image);
			
			// A new PersonalAdapter is built on every bind and given to the layout before
			// removeView and then bindView are called.
			PersonalAdapter adapter = new PersonalAdapter(mContext, person.getChildList());
            holder.linear.setAdapter(adapter);
            holder.linear.removeView();
            holder.linear.bindView();

			// Listeners are attached again on each bind and capture position, so a recycled row
			// opens the entry it now shows; the image opens the headline's infoId.
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PublicPerson person = mList.get(position);
					String infoId = person.getInfoId();
					person.getBigImage();
					Intent i = new Intent(mContext, PersonalDetailActivity.class);
					i.putExtra("accId", accId);
					i.putExtra("infoId", infoId);
					startActivity(i);
				}
			});
			
			holder.linear.setOnItemClickListener(new MyPersonalLinearLayout.OnItemClickListener() {
	            @Override
	            public void onItemClicked(View view, Object model, int index) {
	                PublicPerson person = mList.get(position);
	                List<Map<String, String>> pPerson = person.getChildList();
	                // index picks from this entry's child list, the same list that was given to
	                // PersonalAdapter above.
	                Map<String,String> maps01 = pPerson.get(index);
	                String infoId = maps01.get("infoId");
	                Intent i = new Intent(mContext, PersonalDetailActivity.class);
					i.putExtra("accId", accId);
					i.putExtra("infoId", infoId);
					startActivity(i);
	            }
	        });

			return convertView;
		}

		public class ViewHolder {
			ImageView image;
			TextView desc;
			MyPersonalLinearLayout linear;
			TextView time;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing the helper closes the database that loadFirstPageTask opened with
		// getWritableDatabase.
		helper.close();
		list.clear();
		parentList.clear();
		parentList2.clear();
		pPerson = null;
		list = null;
		parentList = null;
		parentList2 = null;
		System.gc();
	}
}
