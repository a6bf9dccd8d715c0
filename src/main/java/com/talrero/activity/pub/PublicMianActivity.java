package com.talrero.activity.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrero.activity.MainActivity;
import com.talrero.chat.ChatMainActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PublicMianActivity extends Activity {

	ListView showList;
	List<String> list = new ArrayList<String>();
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	PublicAdapter adapter;
	Map<String, String> maps;
	SharedPreferences sp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_public_main);
		showList = (ListView) this.findViewById(R.id.listView1);

		new Thread(r).start();

		showList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final String accId = data.get(position).get("accId");
				Intent intent = new Intent(PublicMianActivity.this, PublicPersonalActivity.class);
				String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/push.db";
				File file = new File(path);
				if (file.exists()) {
					db = SQLiteDatabase.openOrCreateDatabase(file, null);
					String sql = "select * from tb_push where accId=?";
					Cursor cur = db.rawQuery(sql, new String[] { accId });
					if (cur.getCount() > 0) {
						while (cur.moveToNext()) {
							int count = cur.getInt(2);
							if (MainActivity.pubCount >= count) {
								MainActivity.pubCount -= count;
							}
							if (MainActivity.chatUnreadCount >= count) {
								MainActivity.chatUnreadCount -= count;
							}
						}
					}
				}
				intent.putExtra("accId", accId);
				startActivityForResult(intent, 1);
				new Thread(new Runnable() {

					@Override
					public void run() {
						String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/push.db";
						File file = new File(path);
						if (file.exists() && !"".equals(MainActivity.userid)) {
							db = SQLiteDatabase.openOrCreateDatabase(file, null);
							String sql = "update tb_push set userId=?,number=0 where accId=?";
							db.execSQL(sql, new Object[] { MainActivity.userid, accId });
						}
					}
				}).start();
			}
		});
	}

	Runnable r = new Runnable() {

		@Override
		public void run() {
			Map<String, String> requestParams = new HashMap<String, String>();
			if (!"".equals(MainActivity.userid)) {
				requestParams.put("userId", MainActivity.userid);
			} else {
				sp = getSharedPreferences("random", MODE_PRIVATE);
				String random = sp.getString("9random", "");
				requestParams.put("userId", random);
			}

			try {
				String result = CommantUtil.uploadSubmit(RequestPath.publicPath, requestParams, list);
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray res = jsonObject.getJSONArray("data");

				for (int i = 0; i < res.length(); i++) {
					JSONTokener commentsP = new JSONTokener(res.get(i).toString());
					JSONObject json = (JSONObject) commentsP.nextValue();
					String accId = json.getString("accId");
					String accName = json.getString("accName");
					String headImage = json.getString("headImage");
					String title = json.getString("title");
					String addTime = json.getString("addTime");
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
					String time = sdf.format(new Date(Long.parseLong(NullFomat.nullSafeString2(addTime))));
					maps = new HashMap<String, String>();
					maps.put("accName", NullFomat.nullSafeString2(accName));
					maps.put("accId", NullFomat.nullSafeString2(accId));
					maps.put("headImage", NullFomat.nullSafeString2(headImage));
					maps.put("title", NullFomat.nullSafeString2(title));
					maps.put("time", NullFomat.nullSafeString2(time));
					data.add(maps);
				}
				Message msg = new Message();
				msg.arg1 = 1;
				h.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		ChatMainActivity.tuiHeadImage2.setVisibility(View.INVISIBLE);
		ChatMainActivity.tuiDian01.setVisibility(View.GONE);
		MainActivity.headimge = "";
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		list.clear();
		data.clear();
		list = null;
		data = null;
		System.gc();
	}

	private Handler h = new Handler() {

		public void handleMessage(android.os.Message msg) {

			if (msg.arg1 == 1 && data != null) {
				adapter = new PublicAdapter(PublicMianActivity.this, data);
				showList.setAdapter(adapter);
			}

		}

	};

	public void back(View v) {
		this.finish();
	}

	public void addPub(View v) {
		Intent in = new Intent(this, ServiceMainActivity.class);
		startActivity(in);
	}

	private SQLiteDatabase db;

	class PublicAdapter extends BaseAdapter {

		public class ViewHolder {
			TextView pubName;
			TextView desc;
			TextView time;
			TextView tui01;
			ImageView image;
		}

		private SQLiteDatabase db;
		private List<Map<String, String>> mList;
		private Context mContext;

		public PublicAdapter(Context context, List<Map<String, String>> list) {
			this.mContext = context;
			mList = list;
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
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_public_main_item, parent, false);
				holder.pubName = (TextView) convertView.findViewById(R.id.pubName);
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.tui01 = (TextView) convertView.findViewById(R.id.tui01);
				holder.image = (ImageView) convertView.findViewById(R.id.profile_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, String> map = mList.get(position);
			final String accId = map.get("accId");
			holder.pubName.setText(map.get("accName"));
			holder.desc.setText(map.get("title"));
			holder.time.setText(map.get("time"));
			holder.image.setImageResource(R.drawable.main_banner_defult);
			ImageLoader.getInstance().displayImage(map.get("headImage"), holder.image);

			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/push.db";
			File file = new File(path);
			if (file.exists()) {
				db = SQLiteDatabase.openOrCreateDatabase(file, null);
				String sql = "select * from tb_push where accId=?";
				Cursor cur = db.rawQuery(sql, new String[] { accId });
				if (cur.getCount() > 0) {
					while (cur.moveToNext()) {
						int count = cur.getInt(2);
						if (!"0".equals(count + "")) {
							holder.tui01.setVisibility(View.VISIBLE);
							holder.tui01.setText(count + "");
						} else {
							holder.tui01.setVisibility(View.GONE);
						}
					}
				} else {
					holder.tui01.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			adapter.notifyDataSetChanged();
		}
	}
}
