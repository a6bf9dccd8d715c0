/*
 * Lists the logged-in user's saved delivery addresses and returns the tapped one to the calling
 * activity as result extras. onResume starts getAdddr on a worker thread, which posts the parsed
 * rows to handler. handler copies them into dataAll, the list the adapter reads, and refreshes the
 * view. Delete taps send the delete request on a new thread, and handler drops the row once the
 * server confirms. When kind or kinds ask for it, each row is checked against a 10 km limit from a
 * stored location, and an out-of-range row opens a dialog that can finish the activities in
 * Data.activitys and post the row's location on EventBus.
 */
package com.talrero.buy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.talrero.activity.Data;
import com.talrero.utils.BuyRequestPath;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("deprecation")
public class AddrManageActivity extends Activity {
	String userid;
	SharedPreferences sp;
	ListView list;
	String name;
	String mobilePhone;
	String address;
	String id;
	String userAddressId;
	/**
	 * Row last chosen for deletion; it goes back through handler so the same map can be removed
	 * from dataAll.
	 */
	Map<String, String> deleted;
	String kind;//kind为order或order2时需要按距离判断地址是否可用
	String kinds;//kinds为1或2时需要按距离判断地址是否可用
	/**
	 * The adapter was given this exact list object, so it is changed only in place with clear,
	 * addAll and remove; reassigning it would leave the adapter showing the old list.
	 */
	List<Map<String, String>> dataAll=new ArrayList<Map<String, String>>();
	List<Map<String, String>> dataList=new ArrayList<Map<String, String>>();
	Addr_Item_list_adapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_addr_manage);		
		// Registers in the shared activity list so ChangDialog's relocation can finish this screen
		// along with the others; onDestroy removes it again.
		Data.activitys.add(this);
		sp = getSharedPreferences("isLogin", Context.MODE_PRIVATE);
		// Empty when no user is stored; it is still sent as userId in both the fetch and the
		// delete request.
		userid = sp.getString("userid", "");	
		
		list=(ListView) findViewById(R.id.listView1);			
		mAdapter=new Addr_Item_list_adapter(this, dataAll);
		list.setAdapter(mAdapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				Map<String, String> map=dataAll.get(position);
				Intent intent=new Intent();
				intent.putExtra("addrId",map.get("id"));
				intent.putExtra("name",map.get("name"));
				intent.putExtra("mobilePhone",map.get("mobilePhone"));
				intent.putExtra("address",map.get("address"));
				intent.putExtra("province",map.get("province"));
				intent.putExtra("city",map.get("city"));
				intent.putExtra("district",map.get("district"));
				// Result code 0 is the value of Activity.RESULT_CANCELED; the chosen address
				// travels only in the extras, with the row's id under addrId.
				setResult(0, intent);
				finish();
			}
		});	
		Intent intent=getIntent();
		// Read after the adapter is set, but getView runs only once rows arrive from the fetch, so
		// the range check already sees these values.
		kind=intent.getStringExtra("kind");
		kinds=intent.getStringExtra("kinds");
	}
	boolean isShow=false;
	/**
	 * Flips isShow and refreshes the list so getView shows or hides the delete icon on every row;
	 * the View parameter lets a layout bind it as a click handler.
	 */
	public void showDelete(View v){
		if(isShow){
			isShow=false;
			mAdapter.notifyDataSetChanged();
		}else{
			isShow=true;
			mAdapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume, so rows added or edited in AddrAddActivity appear on return.
		// The lists are cleared here, but the adapter is not notified until handler delivers the
		// new rows.
		dataAll.clear();
		dataList.clear();
		new Thread(getAdddr).start();
		MobclickAgent.onPageStart("管理收货地址");//统计页面
		MobclickAgent.onResume(this);		
	} 

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("管理收货地址");//统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Data.activitys.remove(this);
	}
	
	/**
	 * Runs on a worker thread and only writes its own list, which the handler receives in obj.
	 * dataAll backs the adapter, so it is changed only on the main thread through the handler.
	 */
	Runnable getAdddr = new Runnable() {
		public void run() {
			List<Map<String, String>> dataList=new ArrayList<Map<String, String>>();
			String id, name, mobilePhone, address;
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userid);
			
			try {
				String result = CommantUtil.uploadSubmit(BuyRequestPath.getAllUserAddress, map, new ArrayList<>());//地址
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				// getString throws when success is absent; the catch then only prints the stack
				// trace and no message is sent.
				String success = jsonObject.getString("success");				
				if("true".equals(success)){
					JSONArray data=jsonObject.getJSONArray("data");
					// An empty array, or a success other than "true", sends no message, so dataAll
					// stays empty after onResume's clear.
					if(data.length()>0){
						for(int i=0;i<data.length();i++){
							// Every field is read with getString, so one row missing a key throws,
							// ends the loop and discards the rows already parsed.
							JSONTokener cp = new JSONTokener(data.get(i).toString());
							JSONObject json01 = (JSONObject) cp.nextValue();
							id=json01.getString("id");						
							name=json01.getString("name");
							mobilePhone=json01.getString("mobilePhone");
							address=json01.getString("address");
							String province=json01.getString("province");
							String city=json01.getString("city");
							String district=json01.getString("district");
							String lng=json01.getString("lng");
							String lat=json01.getString("lat");
							Map<String, String> maps = new HashMap<String, String>();								
							maps.put("id", id);
							maps.put("name", name);
							maps.put("mobilePhone", mobilePhone);
							maps.put("address", address);
							maps.put("province", province);
							maps.put("city", city);
							maps.put("district", district);
							maps.put("lng", lng);
							maps.put("lat", lat);							
							dataList.add(maps);
						}
						Message msg=new Message();
						msg.arg1=1;
						msg.obj=dataList;
						handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// arg1 1 replaces the rows with a finished fetch, whose rows are in obj. arg1 2 removes
			// the deleted row, which is in obj. arg1 3 reports a failed delete.
			if(msg.arg1==1){
				dataList=(List<Map<String, String>>)msg.obj;
				dataAll.clear();
				dataAll.addAll(dataList);	
				mAdapter.notifyDataSetChanged();
			}else if(msg.arg1==2){
				// remove matches by equals, and deleted is a map taken from this same list, so its
				// own entry goes. If a refetch replaced the rows meanwhile, a map with identical
				// content is removed instead.
				dataAll.remove(msg.obj);
				mAdapter.notifyDataSetChanged();
			}else if(msg.arg1==3){
				Toast.makeText(AddrManageActivity.this, "删除失败，请重试！", Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * Starts AddrAddActivity with no extras; the new address shows up through onResume's refetch
	 * on return.
	 */
	public void openAdd(View view) {	
		Intent intent = new Intent(AddrManageActivity.this,
				AddrAddActivity.class);
		startActivity(intent);
	}
	/**
	 * Reads userAddressId and deleted, which the delete click's thread sets while holding this runnable's lock.
	 */
	Runnable delete = new Runnable() {
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userAddressId", userAddressId);//地址
			map.put("userId", userid);//用户id
			
			try {
				String result = CommantUtil.uploadSubmit(BuyRequestPath.deleteUserAddress, map, new ArrayList<>());//地址
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();	
				// Success is read from data being "true"; any other value sends no message, so the
				// row stays and no toast appears.
				String data=jsonObject.getString("data");
				if("true".equals(data)){
					Message msg=new Message();
					msg.arg1=2;
					msg.obj=deleted;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg=new Message();
				msg.arg1=3;
				handler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Binds one row per map of the list it was given, which is dataAll, and also reads the
	 * activity's isShow, kind and kinds; each bind sets the row's click listeners afresh.
	 */
	class Addr_Item_list_adapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> listViewBean;
		private LayoutInflater inflater;

		public Addr_Item_list_adapter(Context context, List<Map<String, String>> listviewbean) {
			this.context = context;
			this.listViewBean = listviewbean;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return listViewBean.size();
		}
		@Override
		public Object getItem(int position) {
			return listViewBean.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 组件集合对象
			final ViewHolder holder;
			// A recycled row keeps whatever the previous bind set, which is why visibility, icon,
			// background and clickability are each set in both branches below.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.buy_addr_manage_item, parent, false);

				holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
				holder.telTV = (TextView) convertView.findViewById(R.id.telTV);
				holder.addrTV = (TextView) convertView.findViewById(R.id.addrTV);
				holder.delete = (ImageView) convertView.findViewById(R.id.delete);
				holder.change = (ImageView) convertView.findViewById(R.id.change);
				holder.itemlayout=(LinearLayout) convertView.findViewById(R.id.itemlayout);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(isShow){
				holder.delete.setVisibility(View.VISIBLE);
			}else{				
				holder.delete.setVisibility(View.GONE);
			}
			Map<String, String> map=listViewBean.get(position);
			  
			boolean outOfRange=false;
			// Only one branch runs: "order" or "1" measures from ShopProductDetailActivity's
			// stored lat and lng, "order2" or "2" from BuyShopMainActivity's location. With
			// neither, rows get no range check.
			if("order".equals(kind)|"1".equals(kinds)){	
				// Double.parseDouble throws NumberFormatException on text that is not a number,
				// and nothing in getView catches it.
				LatLng startLatlng=	new LatLng(Double.parseDouble(NullFomat.nullSafeString(ShopProductDetailActivity.lat)),Double.parseDouble(NullFomat.nullSafeString(ShopProductDetailActivity.lng)));
				LatLng endLatlng=new LatLng(Double.parseDouble(NullFomat.nullSafeString(map.get("lat"))),Double.parseDouble(NullFomat.nullSafeString(map.get("lng"))));
				// calculateLineDistance gives metres, so 10000 means 10 km: a row 12,000 m away is
				// marked out of range, one 8,500 m away stays editable.
				float distance=AMapUtils.calculateLineDistance(startLatlng, endLatlng);
				Log.i("TTTT",""+distance);
				if(distance>10000){//超出10公里
					holder.change.setImageResource(R.drawable.buy_addr_manage_over);
					holder.change.setClickable(false);
					outOfRange=true;
					holder.itemlayout.setBackgroundColor(Color.parseColor("#ebebeb"));
					// Taps on this row layout go to the listener below, which offers relocation
					// through ChangDialog.
					holder.itemlayout.setClickable(true);
					
					holder.itemlayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						// position is fixed at bind time and the map is looked up again at tap
						// time, so the tap acts on whichever row holds that index then.
						Map<String, String> map=listViewBean.get(position);
						ChangDialog(map.get("lng"),map.get("lat"),map.get("address"));
						}
					});
					
				}else{
					holder.change.setImageResource(R.drawable.buy_addr_update_icon);
					holder.itemlayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
					holder.itemlayout.setClickable(false);
					holder.change.setClickable(true);
				}
			}else if("order2".equals(kind)|"2".equals(kinds)){
				LatLng startLatlng=	new LatLng(Double.parseDouble(NullFomat.nullSafeString(BuyShopMainActivity.mLocationLat)),Double.parseDouble(NullFomat.nullSafeString(BuyShopMainActivity.mLocationLng)));
				LatLng endLatlng=new LatLng(Double.parseDouble(NullFomat.nullSafeString(map.get("lat"))),Double.parseDouble(NullFomat.nullSafeString(map.get("lng"))));
				float distance=AMapUtils.calculateLineDistance(startLatlng, endLatlng);
				Log.i("TTTT",""+distance);
				if(distance>10000){					
					holder.change.setImageResource(R.drawable.buy_addr_manage_over);
					holder.change.setClickable(false);
					outOfRange=true;
					holder.itemlayout.setBackgroundColor(Color.parseColor("#ebebeb"));
					holder.itemlayout.setClickable(true);
					
					holder.itemlayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						Map<String, String> map=listViewBean.get(position);
						ChangDialog(map.get("lng"),map.get("lat"),map.get("address"));
						}
					});
					
					
				}else{
					holder.change.setImageResource(R.drawable.buy_addr_update_icon);
					holder.itemlayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
					holder.itemlayout.setClickable(false);
					holder.change.setClickable(true);
				}
			}
				
			
			holder.nameTV.setText("收货人："+map.get("name"));
			holder.telTV.setText("联系方式："+map.get("mobilePhone"));
			holder.addrTV.setText("地址："+map.get("province")+map.get("city")+map.get("district")+ map.get("address"));
		
			holder.change.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, String> map=listViewBean.get(position);
					Intent intent = new Intent(AddrManageActivity.this,AddrAddActivity.class);
					intent.putExtra("kind","change");
					intent.putExtra("userAddressId",map.get("id"));
					intent.putExtra("name",map.get("name"));
					intent.putExtra("mobilePhone",map.get("mobilePhone"));
					intent.putExtra("address",map.get("address"));
					intent.putExtra("province",map.get("province"));
					intent.putExtra("city",map.get("city"));
					intent.putExtra("district",map.get("district"));
					startActivity(intent);
				}
			});
			// setOnClickListener makes a view clickable again, so this restores the out-of-range
			// setting; out-of-range rows cannot open the edit screen.
			holder.change.setClickable(!outOfRange);
			
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Map<String, String> map=listViewBean.get(position);
					// The request runs off the main thread. Synchronizing on delete keeps two
					// quick delete taps from interleaving, so each run sends the id of the same
					// map it later asks handler to remove.
					new Thread(new Runnable() {
						public void run() {
							synchronized (delete) {
								userAddressId=map.get("id");
								deleted=map;
								delete.run();
							}
						}
					}).start();
				}
			});
			return convertView;
		}
		private final class ViewHolder {
			TextView telTV, addrTV,nameTV;
			ImageView delete,change;
			LinearLayout itemlayout;
		}

	}

	/**
	 * Offers two buttons for an out-of-range address: changeAddr only closes the dialog, while
	 * changeLocal finishes every activity in Data.activitys, this one included, and posts a
	 * ReLocationInfo with the row's lng, lat and address to EventBus's default bus. show comes
	 * first because the AlertDialog installs its own layout when first shown; setting the window
	 * content afterwards replaces it.
	 */
	private void ChangDialog(final String lng,final String lat,final String addr) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.buy_change_location);
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//设置后软件盘才会弹出来
		Button changeLocal=(Button) window.findViewById(R.id.changeLocal);
		Button changeAddr=(Button) window.findViewById(R.id.changeAddr);
		changeAddr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			dlg.cancel();					
			}
		});
		changeLocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish does not run onDestroy at once, so this activity's own removal from the
				// list happens after the loop ends.
				List<Activity> activitys=Data.activitys;
				for(int i=0;i<activitys.size();i++){
					activitys.get(i).finish();
				}
				EventBus.getDefault().post(new ReLocationInfo(lng, lat, addr));							
			}
		});
	}
	
	public void back(View view) {
		finish();
	}
}
