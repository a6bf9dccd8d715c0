/*
 * Shows the details of one wallet transaction, either a recharge (intent extra "kind" equal to
 * "chong") or a withdrawal (any other kind). onCreate sets the title texts, then starts a worker
 * thread that posts the record id and MainActivity.userid to a path resolved through JiaMiUtils
 * and copies the JSON "data" fields into this activity's String fields. The worker then sends
 * statusHandler a Message whose arg1 is 1 for a recharge, 2 for a withdrawal or 3 for any failure.
 * statusHandler runs on the main thread and turns those fields into a status label, an icon, an
 * amount, a formatted time, a number and an account.
 */
package com.talrero.grzx.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.utils.JiaMiCommantUtil;
import com.talrero.utils.RequestPath;
import com.talrero.utils.jiami.JiaMiUtils;
import com.jiuchacha.jcc.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DealDetailShowActivity extends Activity {

	TextView statusTV;
	TextView moneyTV;
	TextView titleTV;
	TextView nameTV;
	TextView timeTV;
	TextView numTV;
	TextView userTV;
	ImageView statusIamge;

	/**
	 * Written by the worker thread before it sends its message and read by statusHandler
	 * afterwards; for withdrawals they hold liuShui, amount, statusId and account under these
	 * recharge-style names.
	 */
	String outTradeNo;
	String totalFee;
	String tradeStatus;
	String buyerEmail;
	String addTime;
	String kind;
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.grzx_mywallet_deal_show);

		// Must run before either worker starts, because statusHandler writes to these views as
		// soon as a message arrives.
		initView();

		Intent intent = getIntent();
		kind = intent.getStringExtra("kind");
		id = intent.getStringExtra("id");

		// A null or missing extra also falls through to the withdrawal branch.
		if ("chong".equals(kind)) {
			titleTV.setText("充值详情");
			nameTV.setText("充值");

			new Thread(new Runnable() {

				@Override
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", id);
					map.put("userId", MainActivity.userid);

					try {

						// The address is RequestPath.url followed by the path that JiaMiUtils
						// resolves for the key "getOneRechargePath"; no file names are sent, so
						// the list is empty.
						String result = JiaMiCommantUtil.uploadSubmit(
								RequestPath.url
										+ new JiaMiUtils(
												DealDetailShowActivity.this)
												.initPathDatas("getOneRechargePath"),
								map, new ArrayList<String>());

						// 解析json数据
						JSONTokener commentsParser = new JSONTokener(result);

						JSONObject object2 = (JSONObject) commentsParser
								.nextValue();
						JSONObject myinfo = object2.getJSONObject("data");

						// Each getString throws if its key is absent, which jumps to the catch and
						// reports failure instead of partial data.
						outTradeNo = myinfo.getString("outTradeNo");
						totalFee = myinfo.getString("totalFee");
						tradeStatus = myinfo.getString("tradeStatus");
						buyerEmail = myinfo.getString("buyerEmail");
						addTime = myinfo.getString("addTime");

						// Sent only after every field is assigned, so the handler never reads a
						// value left over from the layout.
						Message msg = new Message();
						msg.arg1 = 1;
						statusHandler.sendMessage(msg);

					} catch (Exception e) {
						// Network errors, a reply that is not a JSON object and missing keys all
						// end here and show the toast for code 3.
						e.printStackTrace();
						Message failMsg = new Message();
						failMsg.arg1 = 3;
						statusHandler.sendMessage(failMsg);
					}

				}
			}).start();

		} else {
			titleTV.setText("提现详情");
			nameTV.setText("提现");

			new Thread(new Runnable() {

				@Override
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", id);
					map.put("userId", MainActivity.userid);

					try {

						String result = JiaMiCommantUtil.uploadSubmit(
								RequestPath.url
										+ new JiaMiUtils(
												DealDetailShowActivity.this)
												.initPathDatas("getOneGetCashPath"),
								map, new ArrayList<String>());

						// 解析json数据
						JSONTokener commentsParser = new JSONTokener(result);

						JSONObject object2 = (JSONObject) commentsParser
								.nextValue();
						JSONObject myinfo = object2.getJSONObject("data");

						outTradeNo = myinfo.getString("liuShui");
						totalFee = myinfo.getString("amount");
						tradeStatus = myinfo.getString("statusId");
						buyerEmail = myinfo.getString("account");
						addTime = myinfo.getString("addTime");

						Message msg = new Message();
						msg.arg1 = 2;
						statusHandler.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();
						Message failMsg = new Message();
						failMsg.arg1 = 3;
						statusHandler.sendMessage(failMsg);
					}

				}
			}).start();

		}

	}

	private Handler statusHandler = new Handler() {
		public void handleMessage(Message msg) {

			// A tradeStatus outside these five values leaves the label and icon as the layout set
			// them, while the amount and time below are still filled in.
			if (msg.arg1 == 1) {
				if ("TRADE_SUCCESS".equals(tradeStatus)) {
					statusTV.setText("充值成功");
					statusIamge.setImageResource(R.drawable.mywallet_deal_yes);
				} else if ("WAIT_BUYER_PAY".equals(tradeStatus)) {
					statusTV.setText("等待付款");
					statusIamge.setImageResource(R.drawable.mywallet_deal_no);
				} else if ("TRADE_CLOSED".equals(tradeStatus)) {
					statusTV.setText("交易关闭");
					statusIamge.setImageResource(R.drawable.mywallet_deal_no);
				} else if ("TRADE_FINISHED".equals(tradeStatus)) {
					statusTV.setText("交易完成");
					statusIamge.setImageResource(R.drawable.mywallet_deal_yes);
				} else if ("ING".equals(tradeStatus)) {
					statusTV.setText("交易处理中");
					statusIamge.setImageResource(R.drawable.mywallet_deal_ing);
				}

				moneyTV.setText(totalFee + "元");
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// addTime must be a decimal count of milliseconds since the epoch, for example
				// "60000" is one minute past it, shown in the device's default time zone.
				String sd = sdf.format(new Date(Long.parseLong(addTime)));
				timeTV.setText(sd);
				numTV.setText(outTradeNo);
				userTV.setText(buyerEmail);
			} else if (msg.arg1 == 2) {
				// Withdrawal statuses arrive as the strings "1" to "4"; any other value leaves the
				// label and icon unchanged.
				if ("1".equals(tradeStatus)) {
					statusTV.setText("审核中");
					statusIamge.setImageResource(R.drawable.mywallet_deal_ing);
				} else if ("2".equals(tradeStatus)) {
					statusTV.setText("提现已通过");
					statusIamge.setImageResource(R.drawable.mywallet_deal_yes);
				} else if ("3".equals(tradeStatus)) {
					statusTV.setText("提现已拒绝");
					statusIamge.setImageResource(R.drawable.mywallet_deal_no);
				} else if ("4".equals(tradeStatus)) {
					statusTV.setText("有争议");
					statusIamge.setImageResource(R.drawable.mywallet_deal_no);
				}

				moneyTV.setText(totalFee + "元");
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String sd = sdf.format(new Date(Long.parseLong(addTime)));
				timeTV.setText(sd);
				numTV.setText(outTradeNo);
				userTV.setText(buyerEmail);
			} else if (msg.arg1 == 3) {
				// Failure only shows a toast, so the views keep their layout defaults.
				Toast.makeText(DealDetailShowActivity.this, "加载失败，请稍后重试",
						Toast.LENGTH_SHORT).show();
			}

		};
	};

	public void initView() {
		statusTV = (TextView) findViewById(R.id.statusTV);
		moneyTV = (TextView) findViewById(R.id.moneyTV);
		titleTV = (TextView) findViewById(R.id.titleTV);
		nameTV = (TextView) findViewById(R.id.nameTV);
		timeTV = (TextView) findViewById(R.id.timeTV);
		numTV = (TextView) findViewById(R.id.numTV);
		userTV = (TextView) findViewById(R.id.userTV);

		statusIamge = (ImageView) findViewById(R.id.imageView3);
	}

	/**
	 * Takes a View so that it can be used as a click handler.
	 */
	public void back(View view) {
		finish();
	}

}
