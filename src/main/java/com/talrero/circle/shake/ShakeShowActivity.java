/*
 * Lists the users matched by a shake. A worker thread posts the current userId, keeps the
 * response's "data" array in dataArray and signals h with arg1 == 1. h turns each entry into a row
 * map in data, preferring alias over userName, and shows either the secretary panel with its
 * points message and sound (isSec "true") or the list. It then sets an adapter over data, where
 * tapping a row opens a chat with that user; jccRobot opens a chat with the secretary entry.
 */
package com.talrero.circle.shake;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrero.activity.MainActivity;
import com.talrero.grzx.SimpleMessageActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShakeShowActivity extends Activity {

	private ListView list;
	private TextView title;
	private TextView titleTV;
	/**
	 * secMessage and isSec are overwritten for each entry, so after the loop they hold the last
	 * entry's values.
	 */
	String secMessage;
	String isSec;
	String secUserId;
	LinearLayout jccLayout;
	private TextView messageTV;
	/**
	 * Rows shared by the adapter and the item click listener, so a list position indexes this list
	 * directly; secretary entries are added here as well.
	 */
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	JSONArray dataArray = null;
	/**
	 * Reused field; a new map is assigned for each entry before it is added to data.
	 */
	Map<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_shake_show);
		title = (TextView) findViewById(R.id.title);
		titleTV = (TextView) findViewById(R.id.titleTV);
		messageTV = (TextView) findViewById(R.id.messageTV);
		jccLayout = (LinearLayout) findViewById(R.id.jccLayout);
		title.setText("摇到的人");

		initView();

		// Runs the request off the main thread and hands dataArray to h with arg1 == 1. On any
		// exception no message is sent and the list gets no adapter.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", MainActivity.userid);

				try {
					String result = CommantUtil.uploadSubmit(RequestPath.shakePath, map, new ArrayList<File>());
					JSONTokener commentsParser = new JSONTokener(result);
					JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
					dataArray = jsonObject.getJSONArray("data");
					Message msg = new Message();
					msg.arg1 = 1;
					h.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	public void initView() {
		list = (ListView) this.findViewById(R.id.listView1);
	}

	/**
	 * Renders each row map as its name and head image; the distance and sex views of the shared
	 * item layout are hidden.
	 */
	class DetialAdapter extends BaseAdapter {

		public class ViewHolder {
			TextView userName;
			TextView distance;
			ImageView image;
			ImageView sex;
		}

		private Context mContext;
		private List<Map<String, String>> mList;

		public DetialAdapter(Context context, List<Map<String, String>> list) {
			this.mContext = context;
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		/**
		 * Rows are read from data by position in the click listener, so getItem and getItemId are
		 * not relied on.
		 */
		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row and caches its views in a ViewHolder tag only when there is no
			// recycled view to reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.jzj_around_item, parent, false);
				holder.userName = (TextView) convertView.findViewById(R.id.userName);
				holder.distance = (TextView) convertView.findViewById(R.id.distance);
				holder.image = (ImageView) convertView.findViewById(R.id.profile_image);
				holder.sex = (ImageView) convertView.findViewById(R.id.sex);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Map<String, String> map = mList.get(position);
			holder.userName.setText(map.get("userName"));
			holder.distance.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(map.get("image"), holder.image);
			holder.sex.setVisibility(View.GONE);
			return convertView;
		}

	}

	private Handler h = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 1) {
				// A JSONException on one entry skips only that entry; the loop carries on with the
				// rest.
				for (int i = 0; i < dataArray.length(); i++) {
					try {
						JSONTokener cp = new JSONTokener(dataArray.get(i).toString());
						JSONObject jsonObject2 = (JSONObject) cp.nextValue();
						String userId = jsonObject2.getString("userId");
						String userName = jsonObject2.getString("userName");
						String alias = jsonObject2.getString("alias");
						String headImg = jsonObject2.getString("headImg");
						secMessage = jsonObject2.getString("secMessage");
						isSec = jsonObject2.getString("isSec");

						if ("true".equals(isSec)) {
							list.setVisibility(View.GONE);
							jccLayout.setVisibility(View.VISIBLE);
							// Example: secMessage "10" gives title "摇一摇获10积分" and the
							// congratulation text, while "0" shows the try-someone-else text
							// instead.
							titleTV.setText("摇一摇获" + secMessage + "积分");
							if ("0".equals(secMessage)) {
								messageTV.setText("不要太贪心哦，试试看摇到其他小伙伴");
							} else {
								messageTV.setText("恭喜你获得由乐摇摇小秘书送出的" + secMessage + "积分");
							}
							map = new HashMap<String, String>();
							// If alias and userName are both empty, the map gets no "userName"
							// key.
							if (!"".equals(alias)) {
								map.put("userName", alias);
							} else if (!"".equals(userName)) {
								map.put("userName", userName);
							}
							
							map.put("image", headImg);
							map.put("userId", userId);
							data.add(map);
							secUserId = userId;

							// A new player is made for each secretary entry and releases itself
							// when playback completes.
							MediaPlayer mp = MediaPlayer.create(ShakeShowActivity.this, R.raw.shake_match);
							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer player) {
									player.release();
								}
							});
							mp.start();

						} else {
							// Visibility is set once per entry, so the last entry decides whether
							// the list or the secretary panel ends up visible.
							list.setVisibility(View.VISIBLE);
							jccLayout.setVisibility(View.GONE);
							map = new HashMap<String, String>();
							if (!"".equals(alias)) {
								map.put("userName", alias);
							} else if (!"".equals(userName)) {
								map.put("userName", userName);
							}
							map.put("image", headImg);
							map.put("userId", userId);
							data.add(map);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The adapter is built once, after every entry has been added.
				DetialAdapter ad = new DetialAdapter(ShakeShowActivity.this, data);
				list.setAdapter(ad);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String userId = data.get(position).get("userId");
						Intent intent = new Intent(ShakeShowActivity.this, SimpleMessageActivity.class);
						intent.putExtra("userId", MainActivity.userid);
						intent.putExtra("targetUserId", userId);
						startActivity(intent);
					}
				});
			}
		}

	};

	public void back(View view) {
		finish();
	}

	/**
	 * Opens a chat from the current user to the secretary entry; it does nothing until the handler
	 * has processed an isSec entry.
	 */
	public void jccRobot(View view) {
		// Takes the userId of the last isSec entry in the response.
		if (secUserId == null) {
			return;
		}
		Intent intent = new Intent(ShakeShowActivity.this, SimpleMessageActivity.class);
		intent.putExtra("userId", MainActivity.userid);
		intent.putExtra("targetUserId", secUserId);
		startActivity(intent);
	}
}
