/*
 * Shows people near a given position. onCreate reads lng and lat, sets up an empty list and starts
 * a background request. The parsed rows come back to the main thread through the handler, which
 * swaps them into data and refreshes the adapter. The adapter and the item click both read that
 * same data list, and it is only changed on the main thread.
 */
package com.talrero.circle;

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

import com.talrero.activity.MainActivity;
import com.talrero.grzx.SimpleMessageActivity;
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

/**
 * 活动附近的人：extras lng、lat；点一行看对方资料
 */
public class AroundBangActivity extends Activity {

	ListView listView;
	String lng, lat;
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	BangAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.circle_around_bang);
		// Both must be set before loadRunnable starts, since it reads them from its own thread.
		lng = getIntent().getStringExtra("lng");
		lat = getIntent().getStringExtra("lat");
		listView = (ListView) findViewById(R.id.bangList);
		adapter = new BangAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AroundBangActivity.this, SimpleMessageActivity.class);
				// Passes the signed-in user and the tapped row's userId; position indexes data
				// directly because the list has no header rows.
				intent.putExtra("userId", MainActivity.userid);
				intent.putExtra("targetUserId", data.get(position).get("userId"));
				startActivity(intent);
			}
		});
		// Started last so that the adapter and the handler exist before a result can arrive.
		new Thread(loadRunnable).start();
	}

	/**
	 * {userId, lng, lat} -> data[]{userId, userName, alias, headImg, signature}
	 */
	Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("lng", lng);
			map.put("lat", lat);
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.bangPath, map,
						new ArrayList<String>());
				JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
				JSONArray array = jsonObject.getJSONArray("data");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					Map<String, String> item = new HashMap<String, String>();
					item.put("userId", json.getString("userId"));
					// The display name is the cleaned alias, falling back to userName when that is
					// empty, e.g. alias "" and userName "li" shows "li".
					String alias = NullFomat.nullSafeString2(json.getString("alias"));
					item.put("name", !"".equals(alias) ? alias : json.getString("userName"));
					item.put("headImg", NullFomat.nullSafeString2(json.getString("headImg")));
					item.put("signature", NullFomat.nullSafeString2(json.getString("signature")));
					list.add(item);
				}
				Message msg = new Message();
				msg.obj = list;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};

	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			data.clear();
			data.addAll((List<Map<String, String>>) msg.obj);
			adapter.notifyDataSetChanged();
		}
	};

	public void back(View view) {
		finish();
	}

	/**
	 * Binds one person per row from data; rows are recycled, so every field is set again on each
	 * call.
	 */
	class BangAdapter extends BaseAdapter {
		Context context;

		BangAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.circle_around_bang_item, null);
			}
			Map<String, String> item = data.get(position);
			ImageView head = (ImageView) convertView.findViewById(R.id.bangHead);
			TextView name = (TextView) convertView.findViewById(R.id.bangName);
			TextView signature = (TextView) convertView.findViewById(R.id.bangSignature);
			name.setText(item.get("name"));
			signature.setText(item.get("signature"));
			// The default avatar is set first so a recycled row never keeps the previous person's
			// picture. A remote image is loaded only when headImg is non-empty.
			head.setImageResource(R.drawable.default_useravatar);
			if (!"".equals(item.get("headImg"))) {
				ImageLoader.getInstance().displayImage(item.get("headImg"), head);
			}
			return convertView;
		}
	}
}
