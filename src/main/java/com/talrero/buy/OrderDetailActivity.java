/*
 * Shows one order's details: onCreate reads the order id from the launching intent and starts a
 * background thread running getDetail, which fetches and parses the order JSON into this
 * activity's fields and into datas. getDetail then posts a message to uiHandler, whose arg1 is 1
 * on success or 2 on any exception. On the main thread, uiHandler fills the views, binds datas to
 * the nested adapter and resizes the list. The click handlers (back, enterShop, openAfter, getTel)
 * read the same fields, so they only carry real values once the load has succeeded.
 */
package com.talrero.buy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.utils.BuyRequestPath;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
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

public class OrderDetailActivity extends Activity {

	ListView list;
	/**
	 * Filled only by getDetail on the worker thread and read by the adapter after the success
	 * message, so the list is never bound while it is still being appended to.
	 */
	List<ProductInfoDetail> datas = new ArrayList<ProductInfoDetail>();
	Order_Item_list_adapter mAdapter;

	TextView shopNameTV;
	TextView peCountTV;
	TextView allCountTV;
	TextView addrTV;
	TextView timeTV;
	TextView payTV;
	TextView beizhuTV;
	String orderId;
	String status;
	String number;
	String backMoney;
	String backOrderId;
	String shopName, shopId;
	String shopHeadImage;
	String realAmount;
	String sendFee;
	String servicePhone;

	/*
	 * 收货人信息
	 */
	String name;
	String mobilePhone;
	String province;
	String city;
	String district;
	String address;
	String payTypeId;
	String time;
	String remark;

	ImageView shopImage, tuiImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_order_detail);
		list = (ListView) findViewById(R.id.listView1);
		peCountTV = (TextView) findViewById(R.id.peCountTV);
		allCountTV = (TextView) findViewById(R.id.allCountTV);
		addrTV = (TextView) findViewById(R.id.addrTV);
		timeTV = (TextView) findViewById(R.id.timeTV);
		payTV = (TextView) findViewById(R.id.payTV);
		beizhuTV = (TextView) findViewById(R.id.beizhuTV);

		shopNameTV = (TextView) findViewById(R.id.shopName);
		shopImage = (ImageView) findViewById(R.id.profile_image);
		tuiImg = (ImageView) findViewById(R.id.tuiImg);

		// The order id is the only input the screen needs; every other field is derived from the
		// server reply.
		orderId = getIntent().getStringExtra("orderId");

		// The network call runs off the main thread; results come back only through uiHandler
		// messages.
		new Thread(getDetail).start();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are paired in onResume and onPause so the analytics library can time
		// visits to this screen.
		MobclickAgent.onPageStart("订单详情");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("订单详情");
		MobclickAgent.onPause(this);
	}

	/**
	 * Every getString, getJSONObject and getJSONArray call throws if its key is missing, and
	 * parseInt or parseLong throw on non-numeric text. Any of these jumps to the catch block and
	 * reports failure, even if earlier fields were already assigned.
	 */
	Runnable getDetail = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderId", orderId);
			try {
				String result = CommantUtil.uploadSubmit(
						BuyRequestPath.getOrder, map, new ArrayList<>());
				Log.i("TTT", "result:" + result);
				JSONTokener jsonParser = new JSONTokener(result);
				JSONObject json = (JSONObject) jsonParser.nextValue();
				JSONObject data = json.getJSONObject("data");
				shopName = data.getString("shopName");
				shopId = data.getString("shopId");
				shopHeadImage = data.getString("shopHeadImage");
				status = data.getString("status");
				servicePhone = data.getString("servicePhone");
				number = data.getString("number");
				JSONArray details = data.getJSONArray("details");
				for (int i = 0; i < details.length(); i++) {
					// Each array element is turned back into text and parsed again as its own
					// JSONObject; a non-object element makes the cast fail and the whole load
					// fails.
					JSONTokener parser = new JSONTokener(details.get(i)
							.toString());
					JSONObject productDetil = (JSONObject) parser.nextValue();
					String productName = productDetil.getString("productName");
					String count = productDetil.getString("count");
					String amount = productDetil.getString("amount");
					ProductInfoDetail detail = new ProductInfoDetail();
					detail.setName(productName);
					// count must be integer text such as "3"; amount is kept as text and shown
					// unchanged.
					detail.setCartCount(Integer.parseInt(count));
					detail.setPrice(amount);
					datas.add(detail);
				}
				// A JSON null comes back from getString as the text "null", so this check skips
				// the refund block when the order has no refund; backMoney and backOrderId then
				// stay null.
				String backOrderStr = data.getString("backOrder");
				if (!"null".equals(backOrderStr)) {
					JSONObject backObj = data.getJSONObject("backOrder");
					backMoney = backObj.getString("backMoney");
					backOrderId = backObj.getString("id");
				}
				JSONObject userAddress = data.getJSONObject("userAddress");
				name = userAddress.getString("name");
				mobilePhone = userAddress.getString("mobilePhone");
				province = userAddress.getString("province");
				city = userAddress.getString("city");
				district = userAddress.getString("district");
				address = userAddress.getString("address");
				// Same "null" test as above. An unpaid order stores a fixed label in payTypeId
				// that uiHandler later compares against to show it unchanged.
				String payOrder = data.getString("payOrder");
				if (!"null".equals(payOrder)) {
					JSONObject payOrderObxj = data.getJSONObject("payOrder");
					payTypeId = payOrderObxj.getString("payTypeId");
				}else{
					payTypeId = "该订单还未付款";
				}
				String addTime = data.getString("addTime");
				// addTime is read as epoch milliseconds; for example "86400000" is formatted as
				// one day after the epoch in the device's time zone, with two spaces between the
				// date and the time.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
				time = df.format(new Date(Long.parseLong(addTime)));

				realAmount = data.getString("realAmount");
				sendFee = data.getString("sendFee");
				remark = data.getString("remark");
				// arg1 is the only signal: 1 means every field was parsed.
				Message msg = new Message();
				msg.arg1 = 1;
				uiHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message failMsg = new Message();
				failMsg.arg1 = 2;
				uiHandler.sendMessage(failMsg);
			}
		}
	};

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. arg1 3 is
	 * accepted but does nothing.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				// status is parsed as an integer, so a value such as "5" or higher shows the
				// tuiImg marker, while "4" or lower leaves it hidden.
				if (Integer.parseInt(NullFomat.nullSafeString(status)) > 4) {
					tuiImg.setVisibility(View.VISIBLE);
				}
				mAdapter = new Order_Item_list_adapter(OrderDetailActivity.this, datas);
				list.setAdapter(mAdapter);
				// Must run after setAdapter, because the resize measures rows taken from the
				// adapter.
				setListViewHeightBasedOnChildren(list);
				shopNameTV.setText(shopName);
				ImageLoader.getInstance().displayImage(shopHeadImage, shopImage);
				peCountTV.setText("¥" + sendFee);
				addrTV.setText(name + "  " + mobilePhone + "  " + province + city + district
						+ address);
				timeTV.setText(time);
				allCountTV.setText("¥" + realAmount);
				beizhuTV.setText(remark);
				// Only codes 1, 2, 3 and 5 plus the unpaid label get text; any other code leaves
				// payTV as the layout set it.
				if ("该订单还未付款".equals(payTypeId)) {
					payTV.setText(payTypeId);
				} else if ("1".equals(payTypeId)) {
					payTV.setText("余额支付");
				} else if ("2".equals(payTypeId)) {
					payTV.setText("支付宝");
				} else if ("3".equals(payTypeId)) {
					payTV.setText("微信支付");
				} else if ("5".equals(payTypeId)) {
					payTV.setText("货到付款");
				}
			} else if (msg.arg1 == 2) {
				Toast.makeText(OrderDetailActivity.this, "订单详情加载失败", Toast.LENGTH_SHORT).show();

			} else if (msg.arg1 == 3) {

			}
		};
	};

	/**
	 * 
	 * 在scrollview中嵌套listview计算listview高度
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// Each row is built and measured with no width limit, and the heights are summed. For
		// example, three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		// Requires the ListView to already have layout params, which it gets from being inflated
		// in the content view.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度，
		listView.setLayoutParams(params);
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Uses shopId from the loaded order, so before the load finishes the extra is null.
	 */
	public void enterShop(View v) {
		Intent intent = new Intent(this, ShopMsgMainActivity.class);
		intent.putExtra("shopId", shopId);
		startActivity(intent);
	}

	/**
	 * Status "5" and "6" open the after-sale input screen with the paid amount. Every other status
	 * opens the status screen, passing the refund amount backMoney under the key "realAmount"
	 * along with the refund id.
	 */
	public void openAfter(View v) {
		if ("5".equals(status)) {
			Intent intent = new Intent(this, OrderAfterInputActivity.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("shopId", shopId);
			intent.putExtra("realAmount", realAmount);
			startActivity(intent);
		} else if ("6".equals(status)) {
			Intent intent = new Intent(this, OrderAfterInputActivity.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("shopId", shopId);
			intent.putExtra("realAmount", realAmount);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, OrderAfterStutasActivity.class);
			intent.putExtra("kind", "find");
			intent.putExtra("status", status);
			intent.putExtra("number", number);
			intent.putExtra("realAmount", backMoney);
			intent.putExtra("backOrderId", backOrderId);
			intent.putExtra("shopId", shopId);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
		}
	}

	/**
	 * A dial intent only opens the dialer with the number filled in and does not place the call.
	 */
	public void getTel(View view) {
		Intent phoneIntent = new Intent("android.intent.action.DIAL",
				Uri.parse("tel:" + servicePhone));
		startActivity(phoneIntent);
	}

	/**
	 * Holds a reference to the activity's datas list rather than a copy, so later changes to datas
	 * show after notifyDataSetChanged.
	 */
	class Order_Item_list_adapter extends BaseAdapter {

		private List<ProductInfoDetail> lvb;
		private LayoutInflater inflater;
		private Context context;

		public Order_Item_list_adapter(Context c, List<ProductInfoDetail> listviewbean) {
			context = c;
			lvb = listviewbean;
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return lvb.size();
		}

		@Override
		public Object getItem(int position) {
			return lvb.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no ids of their own, so the position is used as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is given and caches its three text views
			// in a ViewHolder tag; recycled views reuse the tag and skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.buy_order_item, parent, false);
				holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
				holder.countTV = (TextView) convertView.findViewById(R.id.countTV);
				holder.priceTV = (TextView) convertView.findViewById(R.id.priceTV);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ProductInfoDetail productInfoDetail = lvb.get(position);
			holder.nameTV.setText(productInfoDetail.getName());
			// Count and price come from the parsed details: a count of 2 shows as "× 2", and price
			// text is shown after the currency sign.
			holder.countTV.setText("× " + productInfoDetail.getCartCount());
			holder.priceTV.setText("¥" + productInfoDetail.getPrice());
			return convertView;
		}

		private final class ViewHolder {

			TextView nameTV;
			TextView countTV;
			TextView priceTV;

		}
	}
}
