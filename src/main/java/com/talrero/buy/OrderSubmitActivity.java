/*
 * Works out the totals in onCreate with BigDecimal, then starts two workers: one loads the saved
 * address and the other checks the balance. submit runs addOrder. Handler codes 1 to 5 update the
 * views on the main thread: address found, no address, balance result, order placed and order
 * failed. Users with no stored userid are sent to login before any of this runs.
 */
package com.talrero.buy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talrero.user.LoginActivity;
import com.talrero.utils.BuyRequestPath;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 提交订单：kind "order"（商品详情页）或 "order2"（店铺商品页）。type 为 "search" 时只买 info 这一件商品，
 * 配送费取 sendFee；否则买购物车 ProductFragment.proDetail，店铺取 ShopMsgMainActivity。
 * 下单成功后转到付款页。
 */
public class OrderSubmitActivity extends Activity {

	TextView addTV, nameTV, telTV, addrTV, sendTV, totalTV, moneyTV, submitBtn;
	EditText remarkET;
	ListView orderList;
	String kind, type, sendFee, userid, accId, shopId, orderId;
	/**
	 * addrId stays empty until an address is loaded or chosen, and submit refuses to run while it
	 * is empty.
	 */
	String addrId = "";
	boolean isHaveAddr = false;
	String name, mobilePhone, province, city, district, address;
	String remark, details;
	List<ProductInfoDetail> products = new ArrayList<ProductInfoDetail>();
	/**
	 * total is the sum for the goods without delivery; realAmount adds sendFee to it.
	 */
	BigDecimal total = new BigDecimal(0);
	BigDecimal realAmount;
	int totalCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_order_submit);

		SharedPreferences sp = getSharedPreferences("isLogin", Context.MODE_PRIVATE);
		userid = sp.getString("userid", "");
		// return ends onCreate before any views or fields are set up, so nothing else here runs
		// for a logged-out user.
		if ("".equals(userid)) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}

		addTV = (TextView) findViewById(R.id.addTV);
		nameTV = (TextView) findViewById(R.id.nameTV);
		telTV = (TextView) findViewById(R.id.telTV);
		addrTV = (TextView) findViewById(R.id.addrTV);
		sendTV = (TextView) findViewById(R.id.sendTV);
		totalTV = (TextView) findViewById(R.id.totalTV);
		moneyTV = (TextView) findViewById(R.id.moneyTV);
		submitBtn = (TextView) findViewById(R.id.submitBtn);
		remarkET = (EditText) findViewById(R.id.remarkET);
		orderList = (ListView) findViewById(R.id.listView1);

		Intent intent = getIntent();
		kind = intent.getStringExtra("kind");
		type = intent.getStringExtra("type");
		if ("search".equals(type)) {
			products.add((ProductInfoDetail) intent.getSerializableExtra("info"));
			sendFee = intent.getStringExtra("sendFee");
			// The single-product path reads the shop from ShopProductDetailActivity's static
			// fields. The cart path reads products, fee and shop from statics in ProductFragment
			// and ShopMsgMainActivity, which those screens must have filled first.
			accId = ShopProductDetailActivity.accId;
			shopId = ShopProductDetailActivity.shopId;
		} else {
			products.addAll(ProductFragment.proDetail);
			sendFee = ShopMsgMainActivity.sendFee;
			accId = ShopMsgMainActivity.accId;
			shopId = ShopMsgMainActivity.shopId;
		}
		// sendFee is later parsed with new BigDecimal, which throws NumberFormatException unless
		// it is numeric text.
		sendFee = NullFomat.nullSafeString(sendFee);

		// details：每件商品的 productId、productName、price、count、amount
		List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
		for (ProductInfoDetail p : products) {
			// Price and count are multiplied as decimals, so no float rounding occurs. Price
			// "12.50" with count 3 gives an amount of 37.50. With sendFee "5" and only that line,
			// realAmount is 42.50 and totalCount is 3.
			BigDecimal amount = new BigDecimal(p.getPrice()).multiply(new BigDecimal(p.getCartCount()));
			total = total.add(amount);
			totalCount += p.getCartCount();
			Map<String, String> map = new HashMap<String, String>();
			map.put("productId", p.getProductId());
			map.put("productName", p.getName());
			map.put("price", p.getPrice());
			map.put("count", p.getCartCount() + "");
			map.put("amount", amount.toPlainString());
			orders.add(map);
		}
		// details is a JSON array with one object per product, each holding the five string fields
		// set above.
		details = new Gson().toJson(orders);
		realAmount = total.add(new BigDecimal(sendFee));

		orderList.setAdapter(new OrderAdapter(this, products));
		sendTV.setText("¥" + sendFee);
		totalTV.setText("¥" + realAmount.toPlainString());

		// These threads start last because judgeMoney reads realAmount, which is only set above.
		new Thread(getAddr).start();
		new Thread(judgeMoney).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("提交订单页面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("提交订单页面");
		MobclickAgent.onPause(this);
	}

	/** 取第一个收货地址作为默认地址 */
	Runnable getAddr = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userid);
			try {
				String result = CommantUtil.uploadSubmit(BuyRequestPath.getAllUserAddress, map, new ArrayList<String>());
				JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
				// No message is sent when success is not "true" or the call throws, so the page
				// then keeps its initial address views.
				if ("true".equals(json.getString("success"))) {
					JSONArray data = json.getJSONArray("data");
					Message msg = new Message();
					msg.arg1 = 2;
					// The address fields are written on this thread before the message is sent,
					// and showAddr reads them on the main thread.
					if (data.length() > 0) {
						JSONObject addr = data.getJSONObject(0);
						addrId = addr.getString("id");
						name = addr.getString("name");
						mobilePhone = addr.getString("mobilePhone");
						province = addr.getString("province");
						city = addr.getString("city");
						district = addr.getString("district");
						address = addr.getString("address");
						msg.arg1 = 1;
					}
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** 余额是否够付这笔订单，只作提示；付款方式在付款页选 */
	Runnable judgeMoney = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userid);
			map.put("money", realAmount.toPlainString());
			try {
				String result = CommantUtil.uploadSubmit(BuyRequestPath.judgeUserMoneyEnough, map, new ArrayList<String>());
				JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
				Message msg = new Message();
				msg.arg1 = 3;
				// The raw success string goes to the handler, which treats only "true" as enough
				// balance.
				msg.obj = json.getString("success");
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	Runnable addOrder = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userid);
			map.put("accId", accId);
			map.put("shopId", shopId);
			// totalAmount leaves out delivery, while realAmount includes it.
			map.put("totalAmount", total.toPlainString());
			map.put("sendFee", sendFee);
			map.put("realAmount", realAmount.toPlainString());
			map.put("totalCount", totalCount + "");
			map.put("userAddressId", addrId);
			map.put("remark", remark);
			map.put("details", details);
			Message msg = new Message();
			// Defaults to failure, so any exception or a success value other than "true" reports
			// failure and re-enables the button.
			msg.arg1 = 5;
			try {
				String result = CommantUtil.uploadSubmit(BuyRequestPath.addOrder, map, new ArrayList<String>());
				JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
				if ("true".equals(json.getString("success"))) {
					// The new order's id, read from data.id, is passed to the payment page as
					// sourceId.
					orderId = json.getJSONObject("data").getString("id");
					msg.arg1 = 4;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				showAddr();
			} else if (msg.arg1 == 2) {
				isHaveAddr = false;
				addTV.setVisibility(View.VISIBLE);
			} else if (msg.arg1 == 3) {
				moneyTV.setText("true".equals(msg.obj) ? "账户余额足够支付" : "账户余额不足，付款时可选择其他方式");
			} else if (msg.arg1 == 4) {
				// 购物车里的商品已下单，清空购物车
				if (!"search".equals(type)) {
					EventBus.getDefault().post(new ProductUpdate("update"));
				}
				// kind is always "order" here, whatever this page's own kind is. finish removes
				// this page, so pressing back does not return to an order already placed.
				Intent intent = new Intent(OrderSubmitActivity.this, QiangPayActivity.class);
				intent.putExtra("kind", "order");
				intent.putExtra("sourceId", orderId);
				startActivity(intent);
				finish();
			} else if (msg.arg1 == 5) {
				submitBtn.setClickable(true);
				// The button is re-enabled only on failure; on success the page finishes.
				Toast.makeText(OrderSubmitActivity.this, "订单提交失败，请重试！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void showAddr() {
		isHaveAddr = true;
		addTV.setVisibility(View.GONE);
		nameTV.setText(name);
		telTV.setText(mobilePhone);
		// The address line is the four parts joined with no separator.
		addrTV.setText(province + city + district + address);
	}

	public void back(View v) {
		finish();
	}

	/** 有地址时从地址列表选（按 kind 判断距离），没有时新增一个 */
	public void getAddrs(View v) {
		// Request code 1 chooses from the saved list; code 2 adds a new address with kind "none".
		// onActivityResult handles both results the same way.
		if (isHaveAddr) {
			Intent intent = new Intent(this, AddrManageActivity.class);
			intent.putExtra("kind", kind);
			startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent(this, AddrAddActivity.class);
			intent.putExtra("kind", "none");
			startActivityForResult(intent, 2);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code is accepted as long as data is present, and the same extras are read for
		// both requests.
		if ((requestCode == 1 || requestCode == 2) && data != null) {
			addrId = data.getStringExtra("addrId");
			name = data.getStringExtra("name");
			mobilePhone = data.getStringExtra("mobilePhone");
			province = data.getStringExtra("province");
			city = data.getStringExtra("city");
			district = data.getStringExtra("district");
			address = data.getStringExtra("address");
			showAddr();
		}
	}

	public void submit(View v) {
		if ("".equals(addrId)) {
			new AlertDialog.Builder(this).setMessage("请选择收货地址").setPositiveButton("确定", null).show();
		} else {
			remark = remarkET.getText().toString();
			// The button is disabled while addOrder runs, so one tap makes one request; code 5
			// turns it back on.
			submitBtn.setClickable(false);
			new Thread(addOrder).start();
		}
	}

	/**
	 * Shows one row for each order line in the list passed to it.
	 */
	class OrderAdapter extends BaseAdapter {
		private List<ProductInfoDetail> items;
		private LayoutInflater inflater;

		OrderAdapter(Context context, List<ProductInfoDetail> items) {
			this.items = items;
			inflater = LayoutInflater.from(context);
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

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Passing parent with false gives the row the parent's layout params without
				// attaching it; the ListView adds the row itself.
				convertView = inflater.inflate(R.layout.buy_order_item, parent, false);
			}
			// The row shows the name, the count as "× 3" and the line amount, which is price times
			// count computed as in onCreate, for example "¥37.50".
			ProductInfoDetail p = items.get(position);
			((TextView) convertView.findViewById(R.id.nameTV)).setText(p.getName());
			((TextView) convertView.findViewById(R.id.countTV)).setText("× " + p.getCartCount());
			((TextView) convertView.findViewById(R.id.priceTV)).setText("¥"
					+ new BigDecimal(p.getPrice()).multiply(new BigDecimal(p.getCartCount())).toPlainString());
			return convertView;
		}
	}
}
