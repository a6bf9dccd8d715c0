/*
 * Shows an order's product lines, item count, subtotal, shipping fee and a delivery address, and
 * lets the user open a price-change dialog or confirm a server-side temporary order. In "first"
 * mode the lines come from the launching intent or a static product list, and the totals are
 * computed locally. In other modes a temporary order is fetched by id. Background runnables call
 * the server, write the results into shared fields, then send a message whose arg1 code (1–5)
 * tells the handler which views to update on the main thread. A successful confirmation hands the
 * new order id to the payment screen, and an EventBus "finish" event closes this screen.
 */
package com.talrero.buy;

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
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talrero.activity.Data;
import com.talrero.user.LoginActivity;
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

public class OrderChangePriceActivity extends Activity {

	RelativeLayout addrLayout, yijiaLayout;
	TextView addTV, nameTV, addrTV, telTV, totalTV, sendTV, kindTV, chageBtn,
			agreeBtn, countTV, priceTV;
	Order_Item_list_adapter mAdapter;
	/**
	 * sendFee starts as the intent extra but is overwritten by the server value once getOrder
	 * succeeds. realAmount is only set there, and kinds is only forwarded to the address manager.
	 */
	String kind, type, sendFee, kinds, realAmount;// kind用来判断是参团还是首发个购买
	String sourceId, userid;
	SharedPreferences sp;
	/**
	 * status comes from the temporary order; "2" locks the confirm and change buttons when the
	 * lines are shown.
	 */
	String kindType = "", status;
	/**
	 * Stays empty until an address is picked or loaded; the change button refuses to proceed while
	 * it is empty.
	 */
	String addrId = "";
	/**
	 * Decides whether getAddrs opens the address list or the add-address form.
	 */
	boolean isHaveAddr = false;
	ListView orderList;
	/**
	 * Created during construction on the main thread, so it is bound to the main looper and may
	 * touch views for messages sent from worker threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Code 1: the user has at least one address. Only "first" mode fills the text from it,
			// because in other modes name and address come from the temporary order under code 3.
			if (msg.arg1 == 1) {
				isHaveAddr = true;
				addTV.setVisibility(View.GONE);
				nameTV.setVisibility(View.VISIBLE);
				addrTV.setVisibility(View.VISIBLE);
				telTV.setVisibility(View.VISIBLE);
				if ("first".equals(kind)) {
					nameTV.setText(name);
					addrTV.setText(province + city + district + address);
					telTV.setText(mobilePhone);
				}
			} else if (msg.arg1 == 2) {
				isHaveAddr = false;
				addTV.setVisibility(View.VISIBLE);
				nameTV.setVisibility(View.GONE);
				addrTV.setVisibility(View.GONE);
				telTV.setVisibility(View.GONE);
			} else if (msg.arg1 == 3) {
				countTV.setText("× " + totalCount);
				priceTV.setText("¥ " + total);
				nameTV.setText(name);
				addrTV.setText(province + city + district + address);
				telTV.setText(mobilePhone);

				mAdapter = new Order_Item_list_adapter(
						OrderChangePriceActivity.this, datas);
				orderList.setAdapter(mAdapter);
				OrderChangePriceActivity.this
						.setListViewHeightBasedOnChildren(orderList);
				totalTV.setText(" ¥" + realAmount);
				sendTV.setText(" ¥" + sendFee);
				
				// A status of "2" leaves the screen read-only: confirm cannot be pressed and the
				// change button is hidden but keeps its space.
				if("2".equals(status)){
					agreeBtn.setClickable(false);
					chageBtn.setVisibility(View.INVISIBLE);
					agreeBtn.setBackgroundColor(Color.parseColor("#aeadad"));
				}
				
			} else if(msg.arg1 == 4){
				Intent intent = new Intent(OrderChangePriceActivity.this, QiangPayActivity.class);
				intent.putExtra("kind", "order");
				intent.putExtra("sourceId", orderId);
				OrderChangePriceActivity.this.startActivity(intent);
				OrderChangePriceActivity.this.finish();
			} else if(msg.arg1 == 5){
				String code = (String)msg.obj;
				if("-1".equals(code)){
					Toast.makeText(OrderChangePriceActivity.this, "该议价单不存在!", Toast.LENGTH_SHORT).show();
				} else if("-2".equals(code)){
					Toast.makeText(OrderChangePriceActivity.this, "自己的改价不能确认!", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OrderChangePriceActivity.this, "订单生产失败啦!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	float total = 0;
	int totalCount = 0;
	/**
	 * One map per line (productId, productName, price, count, amount), serialized with Gson into
	 * the details extra when the change dialog opens in "first" mode.
	 */
	List<Map<String, String>> orders = new ArrayList();
	ProductInfoDetail info;
	/**
	 * datas holds lines parsed from the temporary order; proDetail holds the single intent product
	 * used in "search" mode.
	 */
	List<ProductInfoDetail> datas = new ArrayList<ProductInfoDetail>();
	List<ProductInfoDetail> proDetail = new ArrayList<ProductInfoDetail>();
	/**
	 * Address fields are written by getAdddr or getOrder. id is the temporary order id returned by
	 * the server, and orderId is the id returned after confirmation.
	 */
	String name, mobilePhone, province, city, district, address, details, id,orderId;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		Data.activitys.remove(this);
		orders.clear();
		orders = null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_order_chang);

		Data.activitys.add(this);
		EventBus.getDefault().register(this);
		
		Intent intent = getIntent();
		kind = intent.getStringExtra("kind");
		type = intent.getStringExtra("type");
		sendFee = intent.getStringExtra("sendFee");
		kinds = intent.getStringExtra("kinds");
		info = (ProductInfoDetail) intent.getSerializableExtra("info");
		proDetail.add(info);
		sourceId = intent.getStringExtra("sourceId");

		// An empty userid under the "isLogin" preferences means nobody is logged in.
		sp = this.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
		userid = sp.getString("userid", "");

		addTV = (TextView) this.findViewById(R.id.addTV);
		nameTV = (TextView) this.findViewById(R.id.nameTV);
		addrTV = (TextView) this.findViewById(R.id.addrTV);
		telTV = (TextView) this.findViewById(R.id.telTV);
		totalTV = (TextView) this.findViewById(R.id.totalTV);
		sendTV = (TextView) this.findViewById(R.id.sendTV);
		kindTV = (TextView) this.findViewById(R.id.kindTV);
		chageBtn = (TextView) this.findViewById(R.id.chageBtn);
		agreeBtn = (TextView) this.findViewById(R.id.textView3);
		countTV = (TextView) this.findViewById(R.id.countTV);
		priceTV = (TextView) this.findViewById(R.id.priceTV);
		orderList = (ListView) this.findViewById(R.id.listView1);
		addrLayout = (RelativeLayout) this.findViewById(R.id.addrLayout);
		yijiaLayout = (RelativeLayout) this.findViewById(R.id.yijiaLayout);

		// finish() does not end onCreate, so after sending the user to login the rest of this
		// method still runs.
		if ("".equals(userid)) {
			Intent intent2 = new Intent(this, LoginActivity.class);
			this.startActivity(intent2);
			this.finish();
		} else {
			// The address lookup runs in every mode once logged in; outside "first" mode it only
			// supplies addrId.
			Thread getAddr = new Thread(getAdddr);
			getAddr.start();
		}

		if ("first".equals(kind)) {// 表示首发
			yijiaLayout.setVisibility(View.GONE);
			// Example: price "12.5", cartCount 2, sendFee "5" gives total 25.0, amount "25.0",
			// count label "× 2" and totalTV " ¥30.0".
			if ("search".equals(type)) {
				total += (Float.parseFloat(info.getPrice()) * info
						.getCartCount());
				totalCount += info.getCartCount();
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("productId", info.getProductId());
				maps.put("productName", info.getName());
				maps.put("price", info.getPrice());
				maps.put("count", info.getCartCount() + "");
				maps.put("amount",
						info.getCartCount()
								* Float.parseFloat(info.getPrice()) + "");
				orders.add(maps);

				countTV.setText("× " + totalCount);
				priceTV.setText("¥ " + total);
				agreeBtn.setBackgroundColor(Color.parseColor("#aeadad"));
				agreeBtn.setClickable(false);

				mAdapter = new Order_Item_list_adapter(
						OrderChangePriceActivity.this, proDetail);
				orderList.setAdapter(mAdapter);
				this.setListViewHeightBasedOnChildren(orderList);

				totalTV.setText(" ¥"
						+ (total + Float.parseFloat(NullFomat
								.nullSafeString(sendFee))));
				sendTV.setText(" ¥" + sendFee);
			} else {
				for (int i = 0; i < ProductFragment.proDetail.size(); i++) {
					ProductInfoDetail productInfoDetail = ProductFragment.proDetail
							.get(i);
					total += (Float.parseFloat(productInfoDetail.getPrice()) * productInfoDetail
							.getCartCount());
					totalCount += productInfoDetail.getCartCount();
					Map<String, String> maps = new HashMap<String, String>();
					maps.put("productId", productInfoDetail.getProductId());
					maps.put("productName", productInfoDetail.getName());
					maps.put("price", productInfoDetail.getPrice());
					maps.put("count", productInfoDetail.getCartCount() + "");
					maps.put("amount",
							productInfoDetail.getCartCount()
									* Float.parseFloat(productInfoDetail
											.getPrice()) + "");
					orders.add(maps);
				}
				countTV.setText("× " + totalCount);
				priceTV.setText("¥ " + total);
				agreeBtn.setBackgroundColor(Color.parseColor("#aeadad"));
				agreeBtn.setClickable(false);

				mAdapter = new Order_Item_list_adapter(
						OrderChangePriceActivity.this, ProductFragment.proDetail);
				orderList.setAdapter(mAdapter);
				this.setListViewHeightBasedOnChildren(orderList);

				totalTV.setText(" ¥"
						+ (total + Float.parseFloat(NullFomat
								.nullSafeString(ShopMsgMainActivity.sendFee))));
				sendTV.setText(" ¥" + ShopMsgMainActivity.sendFee);
			}
		} else {// 表示参团
			addrLayout.setClickable(false);
			agreeBtn.setBackgroundColor(Color.parseColor("#fc7301"));
			agreeBtn.setClickable(true);
			new Thread(getOrder).start();
		}
		
		// In "first" mode the dialog receives the line JSON, count, address and grand total.
		// Otherwise it receives only the temporary order id, which stays null until getOrder has
		// finished.
		chageBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if("".equals(addrId)){
					new AlertDialog.Builder(OrderChangePriceActivity.this)
					.setMessage("请选择收货地址").setPositiveButton("确定", null)
					.show();
				} else {
					if("first".equals(kind)){
						Gson g = new Gson();
						details = g.toJson(orders);
						Intent intent = new Intent(OrderChangePriceActivity.this, BargainInputDialog.class);
						intent.putExtra("kind", kind);
						intent.putExtra("totalCount", totalCount);
						intent.putExtra("addrId", addrId);
						if ("search".equals(type)) {
							// The total passed includes shipping, and type is forwarded only for
							// "search".
							intent.putExtra("total",total + Float.parseFloat(NullFomat.nullSafeString(sendFee)));
							intent.putExtra("type", type);
						} else {
							intent.putExtra("total", total + Float.parseFloat(NullFomat.nullSafeString(ShopMsgMainActivity.sendFee)));
						}
						intent.putExtra("details", details);
						OrderChangePriceActivity.this.startActivity(intent);
						OrderChangePriceActivity.this.overridePendingTransition(
								R.anim.fade_top_in, R.anim.fade_top_out);
					} else{
						Intent intent = new Intent(OrderChangePriceActivity.this, BargainInputDialog.class);
						intent.putExtra("kind", kind);
						intent.putExtra("orderTmpId", id);
						OrderChangePriceActivity.this.startActivity(intent);
						OrderChangePriceActivity.this.overridePendingTransition(
								R.anim.fade_top_in, R.anim.fade_top_out);
					}
				}
			}
		});
		
		// The confirmation call needs a user id, so a logged-out user is sent to login instead.
		agreeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!"".equals(userid)) {
					new Thread(agreeOrder).start();
				} else {
					Intent intent = new Intent(OrderChangePriceActivity.this,
							LoginActivity.class);
					OrderChangePriceActivity.this.startActivity(intent);
				}
			}
		});
		// Setting a click listener makes a view clickable again, so "first" mode must disable
		// confirm after the listener is attached.
		if ("first".equals(kind)) {
			agreeBtn.setClickable(false);
		}

	}

	/**
	 * Posts sourceId as tmpOrderId, then fills the fields used by handler code 3. Any unsuccessful
	 * reply or parse error shows a failure toast and closes the screen.
	 */
	Runnable getOrder = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("tmpOrderId", sourceId);
			try {
				String result = CommantUtil.uploadSubmit(
						BuyRequestPath.getOrderTmp, map, new ArrayList<>());
				Log.i("TTT", "result:" + result);
				JSONTokener jsonParser = new JSONTokener(result);
				JSONObject person = (JSONObject) jsonParser.nextValue();
				String success = person.getString("success");
				if ("true".equals(success)) {
					JSONObject data = person.getJSONObject("data");
					id = data.getString("id");
					realAmount = data.getString("realAmount");
					sendFee = data.getString("sendFee");
					status = data.getString("status");
					JSONArray details = data.getJSONArray("details");
					for (int i = 0; i < details.length(); i++) {
						// Each detail element is re-read from its string form into its own
						// JSONObject.
						JSONTokener jsonParser2 = new JSONTokener(details.get(i).toString());
						JSONObject person2 = (JSONObject) jsonParser2.nextValue();
						String productName = person2.getString("productName");
						String price = person2.getString("price");
						String count = person2.getString("count");
						// Counts are parsed as integers, so a count such as "2.0" throws, is
						// caught below, and the load is reported as failed.
						total += Float.parseFloat(price) * Integer.parseInt(count);
						totalCount += Integer.parseInt(count);
						
						ProductInfoDetail info = new ProductInfoDetail();
						info.setName(productName);
						info.setPrice(price);
						info.setCartCount(Integer.parseInt(NullFomat.nullSafeString(count)));
						datas.add(info);
					}
					
					// The delivery address is the one stored on the temporary order, not the
					// user's first saved address.
					JSONObject userAddress = data.getJSONObject("userAddress");
					name = userAddress.getString("name");
			        mobilePhone = userAddress.getString("mobilePhone");
			        province = userAddress.getString("province");
			        city = userAddress.getString("city");
			        district = userAddress.getString("district");
			        address = userAddress.getString("address");
					Message msg = new Message();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				} else {
					postLoadFailed();
				}
			} catch (Exception e) {
				e.printStackTrace();
				postLoadFailed();
			}
		}
	};
	
	/**
	 * Confirms the bargain by sending type "1", the user id and the temporary order id from the
	 * intent (sourceId, not the server's id field).
	 */
	Runnable agreeOrder = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "1");
			map.put("userId", userid);
			map.put("orderTmpId", sourceId);
			try {
				String result = CommantUtil.uploadSubmit(
						BuyRequestPath.confirmDiscuss, map, new ArrayList<>());
				Log.i("TTT", "result:" + result);
				JSONTokener jsonParser = new JSONTokener(result);
				JSONObject person = (JSONObject) jsonParser.nextValue();
				String success = person.getString("success");
				// data is read only on success and code only on failure
				if ("true".equals(success)) {
					orderId = person.getJSONObject("data").getString("id");
					Message msg = new Message();
					msg.arg1 = 4;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 5;
					// optString yields an empty code when the field is absent, which the handler
					// treats as a generic failure.
					msg.obj = person.optString("code");
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// No obj is set, so the handler shows the generic failure toast.
				Message msg = new Message();
				msg.arg1 = 5;
				handler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Reads the user's address list and uses only the first entry. An unsuccessful reply sends no
	 * message, and exceptions are only logged, so the address area keeps its layout defaults.
	 */
	Runnable getAdddr = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userid);
			try {
				String result = CommantUtil.uploadSubmit(
						BuyRequestPath.getAllUserAddress, map, new ArrayList<>());
				JSONTokener jsonParser = new JSONTokener(result);
				JSONObject person = (JSONObject) jsonParser.nextValue();
				String success = person.getString("success");
				if ("true".equals(success)) {
					JSONArray data = person.getJSONArray("data");
					if (data.length() > 0) {
						JSONTokener jsonParser0 = new JSONTokener(data.get(0)
								.toString());
						JSONObject person0 = (JSONObject) jsonParser0
								.nextValue();
						addrId = person0.getString("id");
						// Outside "first" mode the display fields are left alone, so getOrder's
						// address is not overwritten when both threads finish.
						if ("first".equals(kind)) {
						name = person0.getString("name");
				        mobilePhone = person0.getString("mobilePhone");
				        address = person0.getString("address");
				        province = person0.getString("province");
				        city = person0.getString("city");
				        district = person0.getString("district");
						}

						Message msg = new Message();
						msg.arg1 = 1;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.arg1 = 2;
						handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("议价信息页面"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("议价信息页面");
		MobclickAgent.onPause(this);
	}

	/**
	 * Fixes the list height to the sum of its rows so it can sit inside an outer scrolling layout.
	 * Example: three rows of 60px with a 2px divider give 3×60 + 2×2 = 184.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// A null convertView forces a fresh row for each measurement, since no recycled view
			// exists here.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (len - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	public void back(View v) {
		// Closes the screen without any result.
		this.finish();
	}

	/**
	 * Called from worker threads, so the toast and finish are posted to the main-thread handler.
	 */
	private void postLoadFailed() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(OrderChangePriceActivity.this, "订单加载失败!", Toast.LENGTH_SHORT).show();
				OrderChangePriceActivity.this.finish();
			}
		});
	}

	/**
	 * With an address on file, the user picks from the list (request 1). Otherwise the add form
	 * opens (request 2) with kind "none".
	 */
	public void getAddrs(View v) {
		if (isHaveAddr) {
			Intent intent = new Intent(this, AddrManageActivity.class);
			intent.putExtra("kinds", kinds);
			this.startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent(this, AddrAddActivity.class);
			intent.putExtra("kind", "none");
			this.startActivityForResult(intent, 2);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (data != null) {
				addrId = data.getStringExtra("addrId");
				nameTV.setText(data.getStringExtra("name"));
				telTV.setText(data.getStringExtra("mobilePhone"));
				addrTV.setText(data.getStringExtra("province")
						+ data.getStringExtra("city")
						+ data.getStringExtra("district")
						+ data.getStringExtra("address"));
			}
		} else if (requestCode == 2) {
			// A newly added address also switches the view out of the no-address state that code 2
			// set up.
			if (data != null) {
				isHaveAddr = true;
				addTV.setVisibility(View.GONE);
				nameTV.setVisibility(View.VISIBLE);
				addrTV.setVisibility(View.VISIBLE);
				telTV.setVisibility(View.VISIBLE);
				addrId = data.getStringExtra("addrId");
				nameTV.setText(data.getStringExtra("name"));
				telTV.setText(data.getStringExtra("mobilePhone"));
				addrTV.setText(data.getStringExtra("province")
						+ data.getStringExtra("city")
						+ data.getStringExtra("district")
						+ data.getStringExtra("address"));
			}
		}
	}
	/**
	 * Delivered on the main thread by EventBus because of the method name; a "finish" message from
	 * elsewhere closes this screen.
	 */
	public void onEventMainThread(UpdateCart event)
	  {
		if("finish".equals(event.getMsg())){
			OrderChangePriceActivity.this.finish();
		}
	  }

	/**
	 * Binds each ProductInfoDetail to a row of name, "× count" and line total. Example: price
	 * "3.5" with count 4 shows "¥14.0".
	 */
	class Order_Item_list_adapter extends BaseAdapter {

		private List<ProductInfoDetail> items;
		private LayoutInflater inflater;
		private Context context;

		public Order_Item_list_adapter(Context context,
				List<ProductInfoDetail> listviewbean) {
			this.context = context;
			this.items = listviewbean;
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;
			// Rows are inflated once and reused, and the holder caches their three text views
			// through the view tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.inflater.inflate(R.layout.buy_order_item,
						parent, false);
				holder.nameTV = (TextView) convertView
						.findViewById(R.id.nameTV);
				holder.countTV = (TextView) convertView
						.findViewById(R.id.countTV);
				holder.priceTV = (TextView) convertView
						.findViewById(R.id.priceTV);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ProductInfoDetail productInfoDetail = items.get(position);
			holder.nameTV.setText(productInfoDetail.getName());
			holder.countTV.setText("× " + productInfoDetail.getCartCount());
			holder.priceTV.setText("¥"
					+ Float.parseFloat(productInfoDetail.getPrice()) * productInfoDetail.getCartCount());

			return convertView;
		}

		private final class ViewHolder {
			TextView nameTV, countTV, priceTV;
		}

	}

}
