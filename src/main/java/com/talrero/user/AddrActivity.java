/*
 * Shows the signed-in user's contact list with a search box, a letter side bar and a header row of
 * shortcuts, with rows sorted by the first letter of each name. onCreate reads any cached server
 * reply for MainActivity.userid from pub_cache.db on external storage; if it finds one, it posts
 * message 1 so the list is built from the cache. It then always starts loadRunnable, which fetches
 * the list over HTTP, writes the reply back into the cache and posts message 2. Both paths leave
 * the parsed array in dataArray, which getJccName turns into names, filledData into rows, and
 * filterData into what the adapter shows.
 */
package com.talrero.user;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.activity.pub.MyAddrPublicActivity;
import com.talrero.adapter.AddrAdapter;
import com.talrero.cache.AddrlDbHelper;
import com.talrero.chat.GroupListActivity;
import com.talrero.chat.LocationApplication;
import com.talrero.chat.User;
import com.talrero.chat.UserDao;
import com.talrero.circle.AddFriMainActivity;
import com.talrero.circle.NewFriendActivity;
import com.talrero.custom.AddrPinyinComparator;
import com.talrero.custom.CharacterParser;
import com.talrero.grzx.SimpleMessageActivity;
import com.talrero.model.AddrModel;
import com.talrero.utils.ClearEditText;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddrActivity extends Activity {
	
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private AddrAdapter adapter;
	private ClearEditText mClearEditText;
	String userid=null; 
	private SQLiteDatabase db;
	AddrlDbHelper dbHelper;
	
	String dataStr;
	/**
	 * Shared lookup that getJccName fills and filledData reads. A display name maps to its head
	 * image value, and the display name with the row index appended maps to the user id, so "Li"
	 * at index 3 stores its id under "Li3". Two friends with the same name therefore keep separate
	 * ids, while the head image of a repeated name is the last one written.
	 */
	Map<String,String> map=new HashMap<String,String>();
	
	boolean isNotify = false; //是否发送通知
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Full, unfiltered rows; filterData always filters from this list, and an empty search shows
	 * this same list object, which then gets sorted in place.
	 */
	private List<AddrModel> sourceDateList;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private AddrPinyinComparator pinyinComparator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//去除Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_addr);
		
		// The cache is only read when the file already exists; nothing here creates the file, so
		// without it the screen waits for the network load.
		String path=Environment.getExternalStorageDirectory().getAbsolutePath() +  "/pub_cache.db"; 
		File file = new File(path);
		if(file.exists()){
			db=SQLiteDatabase.openOrCreateDatabase(file, null);
			// Counts tables named tb_addr_list in sqlite_master, giving 1 when the cache table
			// exists and 0 when it still has to be created.
			String tabsql="SELECT COUNT(*) FROM sqlite_master where type='table' and name=?";
			Cursor c=db.rawQuery(tabsql, new String[]{"tb_addr_list"});
			if(c.moveToNext()){
				int tabCount=c.getInt(0);//存在则为1
				if(tabCount>0){
					//查询该用户缓存的通讯录
					String sql="select * from tb_addr_list where userId=?";
					Cursor cursor=db.rawQuery(sql,new String[]{MainActivity.userid});
					
					if(cursor.getCount()>0){
						// If several rows match, only the last row's second column, the stored
						// reply text, is kept.
						while (cursor.moveToNext()) {
							dataStr=cursor.getString(1);								
						}	
						try {
							JSONTokener commentsParser = new JSONTokener(dataStr);
							JSONObject jsonRes = (JSONObject) commentsParser.nextValue();
							 dataArray = jsonRes.getJSONArray("data");//之前已经请求成功
							
							// Posting defers building the list until onCreate has returned; arg1 1
							// tells mHandler to build the views from cached data.
							Message msg1 = new Message();
							msg1.arg1 = 1;
							mHandler.sendMessage(msg1);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					
					cursor.close();
				}else{//不存在         创建
					// The helper's onCreate is called by hand on the already open database to
					// create the cache table, and no list is shown until the network reply
					// arrives.
					dbHelper = new AddrlDbHelper(this);
					dbHelper.onCreate(db);
				}
			}
			c.close();
			db.close();
		}
		
		// The network load always runs, even after a cache hit, so a cached list is later replaced
		// by the server's current one.
		new Thread(loadRunnable).start();
	
	}
	/**
	 * Parsed "data" array of the server reply. It is written on the main thread from the cache and
	 * on the worker thread from the network, and getJccName reads it when mHandler handles a
	 * message.
	 */
	JSONArray dataArray=null;

	@Override
	protected void onResume() {
		super.onResume();
		// The page name and session are reported to the analytics library; onPause ends the same
		// page name.
		MobclickAgent.onPageStart("我的通讯录"); // 统计页面
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的通讯录"); 
		MobclickAgent.onPause(this);
	};
	
	Runnable loadRunnable = new Runnable()
	{

		@Override
		public void run()
		{				
			// Runs on a plain background thread and posts the user id as a UTF-8 form. On HTTP 200
			// it stores the "data" array, caches the raw reply text and posts arg1 2. Any other
			// status or caught exception falls through to the empty message with what 3, which
			// shows the failure toast.
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.showAddrPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair parameter = new BasicNameValuePair("userId", MainActivity.userid);
			parameters.add(parameter);
			
			try{
				HttpEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
				request.setEntity(entity); // 设置参数，并使用utf-8编码
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					
					String res = EntityUtils.toString(response.getEntity(), "UTF-8");
					 JSONTokener commentsParser = new JSONTokener(res);
						JSONObject jsonRes = (JSONObject) commentsParser.nextValue();
						
						dataArray = jsonRes.getJSONArray("data");
					
					String path=Environment.getExternalStorageDirectory().getAbsolutePath() +  "/pub_cache.db"; 
					File file = new File(path);
					if(file.exists()){
						db=SQLiteDatabase.openOrCreateDatabase(file, null);
						//查找数据库是否存在该用户信息
						String sql="select * from tb_addr_list where userId=?";
						Cursor cursor=db.rawQuery(sql, new String[]{MainActivity.userid});
						// An existing row for this user is overwritten with the new reply,
						// otherwise a row is inserted, so the cache holds the latest reply per
						// user id.
						if(cursor.getCount()>0){
							while (cursor.moveToNext()) {
								//数据库已经存在     则更新新数据
								sql="update tb_addr_list set result=? where userId=?";
								db.execSQL(sql, new String[]{res,MainActivity.userid});
							}	
						}else{
						//数据插入数据库
							String sql2="insert into tb_addr_list(userId,result)values(?,?)";
							db.execSQL(sql2, new Object[]{MainActivity.userid,res});
						}
						cursor.close();
						db.close();
					}					
					// The fresh list is shown whether or not the SD-card cache exists.
					Message msg = new Message();
					msg.arg1 = 2;
					mHandler.sendMessage(msg);
					// Returning here skips the failure message below; the finally block still
					// shuts down the client's connection manager.
					return;
					

				}
			}
			catch (UnsupportedEncodingException e){
				e.printStackTrace();
			}
			catch (ClientProtocolException e){
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				hc.getConnectionManager().shutdown();
			}
			mHandler.sendEmptyMessage(3);

		}	
	};
	// 处理来自子线程的消息
	Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// Message 1 (cache) or the first message 2 builds the views once. A later message 2
			// only rebuilds sourceDateList and re-applies the current search text, so the header
			// view and listeners are not added twice. The failure branch tests what rather than
			// arg1 because sendEmptyMessage(3) sets only what.
			if (msg.arg1 == 1 || (msg.arg1 == 2 && adapter == null))
			{

				initViews();
			}
			else if (msg.arg1 == 2)
			{
				// fresh data after the cached list: refill the list already shown
				try {
					sourceDateList = filledData(getJccName());
				} catch (Exception e) {
					e.printStackTrace();
				}
				filterData(mClearEditText.getText().toString());
			}
			else if (msg.what == 3)
			{
				Toast.makeText(AddrActivity.this, "加载联系人失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private View getheadView(){
		// Inflates the shortcut header placed above the contacts and keeps its badge TextView in
		// the static tui01, which initViews fills when the screen is opened from a chat and
		// onDestroy clears.
		LayoutInflater inflater=LayoutInflater.from(this);
		View view=inflater.inflate(R.layout.activity_addr_head, null);
		tui01=(TextView) view.findViewById(R.id.tui01);
		return view;
	}
	public static TextView tui01;
	
	/**
	 * 获得好友名称列表
	 */
	public List<String> getJccName() throws Exception {
		
		
		// Picks each friend's display name from dataArray: reName after NullFomat.nullSafeString2,
		// else alias, else userName. Names come back in array order and map is filled for
		// filledData. One User is built per lower-cased userName, so entries sharing a userName
		// keep only the last; those users go to LocationApplication and are saved through UserDao.
		// A null dataArray or a missing key throws, and both callers catch it.
		List<String> name=new ArrayList<String>();
		Map<String, User> userMap=new HashMap<String, User>();
		for (int i = 0; i < dataArray.length(); i++){
			
			JSONTokener commentsParser = new JSONTokener(dataArray.get(i).toString());
			JSONObject jsonRes = (JSONObject) commentsParser.nextValue();
			
			String reName=jsonRes.getString("reName");
			reName=NullFomat.nullSafeString2(reName);

			String alias=jsonRes.getString("alias");
			
			String userName = jsonRes.getString("userName");//备用
			String userId=jsonRes.getString("userId");
			String headImage = jsonRes.getString("headimg");
			User user=new User();
			
			if (!"".equals(reName)) {
				name.add(reName);
				map.put(reName, headImage);//获得头像，
				map.put(reName+i, userId);//获得id
				user.setAlias(reName);
			}else if(!"".equals(alias)){
				name.add(alias);
				map.put(alias, headImage);//获得头像，
				map.put(alias+i, userId);//获得id
				user.setAlias(alias);
			}else {
				name.add(userName);
				map.put(userName, headImage);//获得头像，
				map.put(userName+i, userId);//获得id
				user.setAlias(userName);
			}
			
			userName=userName.toLowerCase();
			user.setUserId(userId);
			user.setHeadimg(headImage);
			user.setUserName(userName);
			userMap.put(userName,user);
			
			} 
		LocationApplication.getInstance().setContactList(userMap);
		
		//保存数据
		UserDao dao = new UserDao(this);
		List<User> users = new ArrayList<User>(userMap.values());
		dao.saveContactList(users);
		
		
		return name;
	}
	/**
	 * 初始化界面
	 */
	private void initViews() {
		
		// Must run once and only after dataArray is set. It creates the parser and comparator that
		// filledData and filterData use, wires the side bar and list, builds and sorts the rows,
		// and creates the adapter that later messages reuse.
		characterParser = CharacterParser.getInstance();
		
		pinyinComparator = new AddrPinyinComparator();
		
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		
		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// Jumps to the first row in the touched letter's section; -1 means no row has that
				// letter, so the list stays where it is.
				if(position != -1){
					sortListView.setSelection(position);
				}
				
			}
		});
		
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.addHeaderView(getheadView());//添加头布局
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//列表带有头布局，所以要做减1的处理（头布局本身不是好友）
				if (position == 0) {
					return;
				}
				String otherId=((AddrModel) adapter.getItem(position-1)).getUserId();
				// Opens a chat between the signed-in user and the tapped friend.
				Intent intent=new Intent(AddrActivity.this,SimpleMessageActivity.class);
				intent.putExtra("userId", MainActivity.userid);
				intent.putExtra("targetUserId", otherId);
				startActivity(intent);
				
			}
		});
		
		try {
			sourceDateList = filledData(getJccName());
		} catch (Exception e) {
			e.printStackTrace();
			// Falling back to an empty list keeps the adapter and the search filter working when
			// the data cannot be read.
			sourceDateList = new ArrayList<AddrModel>();
		}
		
		// 根据a-z进行排序源数据
		try {
			Collections.sort(sourceDateList, pinyinComparator);
			adapter = new AddrAdapter(this, sourceDateList);
			sortListView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		
		//根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		//聊天中跳转过来
		if(   "true".equals(   getIntent().getStringExtra("isChat")    )   ){
			
			// Only when opened from a chat: the header badge shows MainActivity.friCount and is
			// hidden at zero, and MainActivity.type is cleared.
			if(MainActivity.friCount==0){
				tui01.setVisibility(View.GONE);
			}else{
				tui01.setVisibility(View.VISIBLE);
				tui01.setText(String.valueOf(MainActivity.friCount));
			}
			MainActivity.type="";
		}
		
		
		
		
	}
	/**
	 * 为ListView填充数据
	 */
	private List<AddrModel> filledData(List<String > name) {
		// Builds one row per name in name order, so index i matches the i that getJccName used in
		// the id keys. Each row's section is the upper-cased first character of the name's
		// getSelling result, or "#" when that is not A to Z. For example, a result starting with
		// "w" gives "W", and one starting with a digit gives "#".
		List<AddrModel> mSortList = new ArrayList<AddrModel>();
		
		for (int i = 0; i < name.size(); i++) {
			
			AddrModel sortModel = new AddrModel();
			sortModel.setJccname(name.get(i));
			//汉字转换成拼音
			String pinyin = characterParser.getSelling(name.get(i));
			
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			
			// The id key is the name plus its index, matching what getJccName stored for this same
			// name list.
			String headImage=map.get(name.get(i));
			String userId=map.get(name.get(i)+i);
			
			sortModel.setHeadimg(headImage);
			sortModel.setUserId(userId);
			
			mSortList.add(sortModel);
		}
		return mSortList;
		
	}
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		// An empty search shows every row. Otherwise a row is kept when its name contains the text
		// or its getSelling result starts with it. The kept rows are sorted again before the
		// adapter is updated.
		List<AddrModel> filterDateList = new ArrayList<AddrModel>();
		
		if(TextUtils.isEmpty(filterStr)){
			filterDateList = sourceDateList;
		}else{
			filterDateList.clear();
			for(AddrModel sortModel : sourceDateList){
				String name = sortModel.getJccname();
				if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())){
					filterDateList.add(sortModel);
				}
			}
		}
		
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}
	public void back(View view) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// tui01 is static, so it is cleared here so it does not keep this screen's views after the
		// screen is gone.
		tui01 = null;
	}
	
	/**
	 * 新的朋友
	 * @param view
	 */
	public void openNewFri(View view){
		Intent intent=new Intent(AddrActivity.this,NewFriendActivity.class);
		// Tells the new-friends screen it was opened from here through the same "isChat" extra
		// this screen reads.
		intent.putExtra("isChat", "true");
		startActivity(intent);
	}
	
	/**
	 * 打开MyAddrPublicActivity
	 * @param view
	 */
	public void openMyPublic(View view){
		Intent intent=new Intent(AddrActivity.this,MyAddrPublicActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 群
	 * @param view
	 */
	public void openGroup(View view){
		Intent intent=new Intent(AddrActivity.this,GroupListActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 添加新的朋友
	 * @param view
	 */
	public void addNewFri(View view){
		Intent intent=new Intent(AddrActivity.this,AddFriMainActivity.class);
		startActivity(intent);
	}
	
	
}
