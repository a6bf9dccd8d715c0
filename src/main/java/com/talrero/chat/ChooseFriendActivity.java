/*
 * Shows the user's friends as a selectable list and returns the chosen ones to the caller.
 * onCreate reads kind, plus users when kind is add, then starts loadTask. loadTask fetches the
 * friend list from the server on a worker thread and passes the rows to mHandler, which fills
 * friends and binds the adapter on the main thread. Tapping a row toggles its selection. The
 * title's action button returns the selected identities and user ids as the select and userIds
 * extras.
 */
package com.talrero.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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

public class ChooseFriendActivity extends Activity{
	
	private ListView mGroupListView;
	private ExpandGroupListAdapter mGroupListAdapter;
	/**
	 * Changed only on the main thread by mHandler; the adapter wraps this same list, so list
	 * positions index it directly.
	 */
	private List<FriendProfile> friends = new ArrayList<FriendProfile>();
	String kind;
	/**
	 * Read only when kind is add, so other callers need not pass it.
	 */
	ArrayList<String> users;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_choose_friend);
		
		Intent intent = getIntent();
		kind = intent.getStringExtra("kind");
		users = intent.getStringArrayListExtra("users");
		
		TemplateTitle title = (TemplateTitle) findViewById(R.id.chooseTitle);
		title.setMoreTextAction(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the ticks.
				if (getSelectIds().size() == 0){
					Toast.makeText(ChooseFriendActivity.this, "至少选择一个联系人",
							Toast.LENGTH_SHORT).show();
					return;
				} else if ("add".equals(kind)){
					Intent intent = new Intent();
					intent.putStringArrayListExtra("select",
							getSelectIds());
					// getUserIds walks friends in the same order and with the same filter as
					// getSelectIds, so the two lists line up index by index: ticking friends 0 and
					// 2 gives select [id0, id2] and userIds [uid0, uid2].
					intent.putStringArrayListExtra("userIds", getUserIds());
					setResult(Activity.RESULT_OK, intent);
					
					finish();
				}else{
					Intent intent = new Intent();
					intent.putStringArrayListExtra("select",
							getSelectIds());
					intent.putStringArrayListExtra("userIds", getUserIds());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
		
		mGroupListView = (ListView) findViewById(R.id.groupList);
		mGroupListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes friends directly. This works because the adapter is built
				// from that same list.
				FriendProfile info = friends.get(position);
				if ("add".equals(kind)) {
					// Friends already in users were ticked by loadTask and are locked, so a tap on
					// them changes nothing.
					if (!users.contains(info.getIdentify())) {
						onSelect(info);
						mGroupListAdapter.notifyDataSetChanged();
					}
				} else {
					onSelect(info);
					mGroupListAdapter.notifyDataSetChanged();
				}
			}
		});
		new Thread(loadTask).start();

	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		for(FriendProfile profile:friends){
			profile.setIsSelected(false);
		}
	}
	
	private void onSelect(FriendProfile profile) {
		profile.setIsSelected(!profile.isSelected());
	}
	
	/**
	 * Collects the identities of ticked friends in list order. In add mode, friends already in
	 * users are left out even though they show as ticked, so only new members are returned: with
	 * users [a] and a and b ticked, the result is [b].
	 */
	private ArrayList<String> getSelectIds() {
		ArrayList<String> result = new ArrayList<String>();
		if ("add".equals(kind)) {
			for (FriendProfile item : friends) {
				if (item.isSelected() && !users.contains(item.getIdentify())) {
					result.add(item.getIdentify());
				}
			}
		} else {
			for (FriendProfile item : friends) {
				if (item.isSelected()) {
					result.add(item.getIdentify());
				}
			}
		}

		return result;
	}

	/**
	 * Uses the same walk and filter as getSelectIds but collects each friend's server userId, so
	 * the two results have equal length and order.
	 */
	private ArrayList<String> getUserIds() {
		ArrayList<String> result = new ArrayList<String>();
		if ("add".equals(kind)) {
			for (FriendProfile item : friends) {
				if (item.isSelected() && !users.contains(item.getIdentify())) {
					result.add(item.getUserId());
				}
			}
		} else {
			for (FriendProfile item : friends) {
				if (item.isSelected()) {
					result.add(item.getUserId());
				}
			}
		}

		return result;
	}
	
	Runnable loadTask = new Runnable() {
		@Override
		public void run() {
			// Each load gets a new client; the finally block shuts down its connection manager
			// whatever the outcome.
			HttpClient hc = new  DefaultHttpClient();
			List<FriendProfile> loaded = new ArrayList<FriendProfile>();
			boolean loadedOk = false;
			HttpPost request = new HttpPost(RequestPath.showAddrPath);
			List <NameValuePair> parameters = new ArrayList <NameValuePair>();
			// The only form field is the current user's id, sent as it is.
			NameValuePair nameValuePairs= new BasicNameValuePair("userId",MainActivity.userid);
			parameters.add(nameValuePairs);
		      
			HttpEntity entity;
			try {
				entity = new UrlEncodedFormEntity(parameters,HTTP.UTF_8);
		        request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// A non-200 response or any exception sends a failure message instead, so no
				// adapter is set and a notice is shown.
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String res = EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
					// The reply must be a JSON object whose data array holds one object per
					// friend.
					JSONObject jsonObject = (JSONObject) new JSONTokener(res).nextValue();
					JSONArray dataArray = jsonObject.getJSONArray("data");
					for(int i = 0;i<dataArray.length();i++){
						// Each element is parsed again from its string form into its own object.
						JSONObject jsonObject2 = (JSONObject) new JSONTokener(dataArray.get(i).toString()).nextValue();
						
						// getString throws when a key is missing. That ends the loop and the rows
						// read so far are dropped.
						String reName = jsonObject2.getString("reName");
						reName = NullFomat.nullSafeString2(reName);
						String alias = jsonObject2.getString("alias");
						String userName = jsonObject2.getString("userName");
						String userId = jsonObject2.getString("userId");
						String headImage = jsonObject2.getString("headimg");
						FriendProfile info = new FriendProfile();
						info.setAvatarRes(headImage);
						// The display name prefers reName, then alias, then userName: an empty
						// reName with alias Tea gives the name Tea.
						if(!"".equals(reName)){
							info.setName(reName);
						}else if(!"".equals(alias)){
							info.setName(alias);
						}else{
							info.setName(userName);
						}
						// The identity is the lower-cased userName, as GroupProfileActivity's users list
						// and the chat identities are.
						info.setIdentify(userName.toLowerCase());
						info.setUserId(userId);
						
						if ("add".equals(kind)) {
							if (users.contains(info.getIdentify())) {
								// In add mode, existing members start ticked, and the click
								// handler keeps them that way.
								info.setIsSelected(true);
							}
						}
						// Rows are collected on the worker thread and moved into friends by
						// the handler on the main thread.
						loaded.add(info);
					}
					Message msg = new Message();
					msg.arg1 = 1;
					msg.obj = loaded;
					mHandler.sendMessage(msg);
					// Marking success here stops the check after the try from also sending a
					// failure message.
					loadedOk = true;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				hc.getConnectionManager().shutdown();
			}
			if (!loadedOk) {
				Message failMsg = new Message();
				failMsg.arg1 = 2;
				mHandler.sendMessage(failMsg);
			}
		}
	};
	
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.arg1==1){
				// friends is appended to rather than replaced, so the click handler, the selection
				// helpers and the adapter all read the same list.
				friends.addAll((List<FriendProfile>) msg.obj);
				// mGroupListAdapter stays null until this line runs; item clicks, which call
				// notifyDataSetChanged on it, can only happen once it has rows.
				mGroupListAdapter = new ExpandGroupListAdapter(ChooseFriendActivity.this, friends, true);
				mGroupListView.setAdapter(mGroupListAdapter);
			}else if(msg.arg1==2){
				Toast.makeText(ChooseFriendActivity.this, "加载好友列表失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}
