/*
 * Manages the user's linked payout accounts of two kinds. It shows each kind's saved accounts in
 * masked form, and a tap on a row opens PaymentInputActivity for that kind. onCreate starts a
 * background check that decides whether zhiLayout is shown, and each onResume starts a reload of
 * the user's accounts. Both background Runnables report to payHandler with a message code, and
 * only payHandler, on the main thread, changes the views. payHandler also fills aliStr, wxStr and
 * the map Bundle, which the long-press listeners then hand to SubMoneyDialog.
 */
package com.talrero.grzx.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrero.activity.MainActivity;
import com.talrero.custom.ActionSheetDialog;
import com.talrero.custom.ActionSheetDialog.OnSheetItemClickListener;
import com.talrero.custom.ActionSheetDialog.SheetItemColor;
import com.talrero.utils.JiaMiCommantUtil;
import com.talrero.utils.RequestPath;
import com.talrero.utils.jiami.JiaMiUtils;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

// 这个是交易管理的Activity
public class MyDealManageActivity extends Activity {
	RelativeLayout zhiLayout, wxLayout;
	TextView stutas1, stutas2; // 显示状态的TextView，有设置或者未设置
	TextView wxTV, aliTV;
	JSONArray payTypes; // 用来存放数据
	/**
	 * Comma-joined masked accounts built by payHandler. When not empty, each string ends with a
	 * trailing comma, which the display code and the long-press code cut off with length() - 1.
	 */
	String aliStr = "", wxStr = "";
	/**
	 * Maps each masked account to its server id. payHandler adds the entries, and a masked account
	 * seen again overwrites its id. The long-press listeners pass the whole Bundle as extras.
	 */
	Bundle map = new Bundle();

	// 1.Android回调

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, so the window feature is
		// set first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_mywallet_deal);
		// 1.初始化组件
		zhiLayout = (RelativeLayout) findViewById(R.id.zhiLayout);
		wxLayout = (RelativeLayout) findViewById(R.id.wxLayout);
		stutas1 = (TextView) findViewById(R.id.stutas1);
		stutas2 = (TextView) findViewById(R.id.stutas2);
		wxTV = (TextView) findViewById(R.id.textView3);
		aliTV = (TextView) findViewById(R.id.textView4);
		// 2.设置微信的监听
		wxLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyDealManageActivity.this,
						PaymentInputActivity.class);
				// The "kind" extra tells PaymentInputActivity which account type to enter: "wx"
				// here and "ali" for zhiLayout.
				intent.putExtra("kind", "wx");
				startActivity(intent);
			}
		});
		// 3.支付宝的监听
		zhiLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyDealManageActivity.this,
						PaymentInputActivity.class);
				intent.putExtra("kind", "ali");
				startActivity(intent);
			}
		});
		// 4.支付宝长按监听
		zhiLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// An empty aliStr means no account of this kind was loaded. The press then opens
				// nothing, but returning true still consumes it.
				if (!"".equals(aliStr)) {
					Intent intent = new Intent(MyDealManageActivity.this,
							SubMoneyDialog.class);
					intent.putExtra("result",
							aliStr.substring(0, aliStr.length() - 1));
					intent.putExtra("isDeal", "true");
					intent.putExtras(map);
					// SubMoneyDialog gets isDeal and every masked-account-to-id entry in map, not
					// just the ones for this row.
					startActivityForResult(intent, 1);
				}
				return true;
			}
		});
		// 5.设置微信长按监听
		wxLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!"".equals(wxStr)) {
					Intent intent = new Intent(MyDealManageActivity.this,
							SubMoneyDialog.class);
					intent.putExtra("result",
							wxStr.substring(0, wxStr.length() - 1));
					intent.putExtra("isDeal", "true");
					intent.putExtras(map);
					startActivityForResult(intent, 1);
				}
				return true;
			}
		});
		// 6.判断支付是否存在
		new Thread(isAli).start();
	}

	// 2.判断支付宝是否存在
	Runnable isAli = new Runnable() {
		@Override
		public void run() {// 1.获取要上传的数据map
			Map<String, String> map = new HashMap<String, String>();
			try {
				// Posts an empty parameter map to RequestPath.url joined with the path that
				// initPathDatas returns for this key.
				String result = JiaMiCommantUtil.uploadSubmit(RequestPath.url
						+ new JiaMiUtils(MyDealManageActivity.this)
								.initPathDatas("isAlipayCanPath"), map,
						new ArrayList<>());
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject result2 = (JSONObject) commentsParser.nextValue();
				String data = result2.getString("data");
				// Only the exact string "true" shows zhiLayout (code 3), and any other data value
				// hides it (code 4). A failed request or parse sends no message, so the row keeps
				// the visibility set in the layout.
				if ("true".equals(data)) {
					Message msg = new Message();
					msg.arg1 = 3;
					payHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 4;
					payHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 3.2.加载交易账户的线程
	Runnable payTypesLoader = new Runnable() {
		@Override
		public void run() {// 1.获取要上传的数据map
			Map<String, String> map = new HashMap<String, String>();
			// MainActivity.userid is read when the thread runs, so each load uses whichever user
			// id is set at that resume.
			map.put("userId", MainActivity.userid);
			try {
				String result = JiaMiCommantUtil.uploadSubmit(RequestPath.url
						+ new JiaMiUtils(MyDealManageActivity.this)
								.initPathDatas("getUserPayPath"), map,
						new ArrayList<>());
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject result2 = (JSONObject) commentsParser.nextValue();
				JSONObject json = result2.getJSONObject("data");
				// Each load passes its own array to payHandler in message 1.
				JSONArray loaded = json.getJSONArray("payTypes");
				// 1.判断list的长度大小
				if (loaded.length() > 0) {
					Message msg = new Message();
					msg.arg1 = 1;
					msg.obj = loaded;
					payHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 2;
					payHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				// On failure no message is sent, and the views keep what the last successful load
				// showed.
				e.printStackTrace();
			}
		}
	};

	// 4.2加载Handler
	private Handler payHandler = new Handler() {
		// The Handler is built while the activity is constructed on the main thread, so
		// handleMessage runs there. Codes 1 and 2 come from payTypesLoader, and codes 3 and 4 come
		// from isAli.
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				JSONArray payTypes = (JSONArray) msg.obj;
				// Both strings start empty again, so a reload replaces the earlier lists instead
				// of adding to them.
				aliStr = "";
				wxStr = "";
				for (int i = 0; i < payTypes.length(); i++) {
					JSONTokener commentsParser;
					try {
						commentsParser = new JSONTokener(payTypes.get(i)
								.toString());
						JSONObject jsonObject = (JSONObject) commentsParser
								.nextValue();
						String id = jsonObject.getString("id");
						String payTypeId = jsonObject.getString("payTypeId");
						String account = jsonObject.getString("account");
						// Only payTypeId "1" goes to the ali list. Every other value, including
						// one that is not expected, goes to the wx list.
						if ("1".equals(payTypeId)) {
							aliStr = aliStr + maskAccount(account) + ",";
						} else {
							// Replaces the last three characters with "***", so "wxid12345"
							// becomes "wxid12***"; a shorter account shows as "***".
							wxStr = wxStr
									+ account.substring(0,
											Math.max(0, account.length() - 3)) + "***,";
						}
						map.putString(maskAccount(account), id);
					} catch (JSONException e) {
						// A malformed entry is skipped, and the rest of the array still loads.
						e.printStackTrace();
					}
				}
				// stutas1 belongs to the wx row and stutas2 to the ali row. A status label shows
				// only while its list is empty.
				if (!"".equals(wxStr)) {
					stutas1.setVisibility(View.GONE);
					wxTV.setVisibility(View.VISIBLE);
					wxTV.setText(wxStr.subSequence(0, wxStr.length() - 1));
				} else {
					wxTV.setVisibility(View.INVISIBLE);
					stutas1.setVisibility(View.VISIBLE);
				}

				if (!"".equals(aliStr)) {
					stutas2.setVisibility(View.GONE);
					aliTV.setVisibility(View.VISIBLE);
					aliTV.setText(aliStr.subSequence(0, aliStr.length() - 1));
				} else {
					aliTV.setVisibility(View.INVISIBLE);
					stutas2.setVisibility(View.VISIBLE);
				}
			} else if (msg.arg1 == 2) {
				// The account TextViews are hidden.
				wxTV.setVisibility(View.INVISIBLE);
				aliTV.setVisibility(View.INVISIBLE);
				stutas1.setVisibility(View.VISIBLE);
				stutas2.setVisibility(View.VISIBLE);
			} else if (msg.arg1 == 3) {// 对支付宝的逻辑
				zhiLayout.setVisibility(View.VISIBLE);
			} else if (msg.arg1 == 4) {
				zhiLayout.setVisibility(View.GONE);
			}
		}
	};

	// 5.返回
	public void back(View v) {
		finish();
	}

	// 重写Resume代码
	protected void onResume() {
		super.onResume();
		// Reloading on every resume updates both lists after PaymentInputActivity or
		// SubMoneyDialog returns.
		new Thread(payTypesLoader).start();
		// onPageStart here and onPageEnd in onPause use the same page name, so the analytics calls
		// pair up.
		MobclickAgent.onPageStart("交易记录");
		MobclickAgent.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("交易记录");
		MobclickAgent.onPause(this);
		// The handler rebuilds these strings on each load; they are also emptied here.
		aliStr = "";
		wxStr = "";
	}

	// 6.隐藏账号的部分字符后返回
	public static String maskAccount(String account) {
		String email1 = "";
		if (account.contains("@")) {
			String[] ems = account.split("@");
			email1 = ems[0].substring(0, Math.max(0, ems[0].length() - 3)) + "***";
			email1 = email1 + "@" + ems[1];
		} else {
			// 末尾三位用星号代替
			email1 = account.substring(0, Math.max(0, account.length() - 3)) + "***";
		}
		return email1;
	}

	// 8.设置
	public void addDeal(View v) {
		// Both cancel options are turned off, so the sheet can only be left through one of its
		// items. The bank card item opens BankCardActivity.
		ActionSheetDialog addDealPayDialog = new ActionSheetDialog(
				this).builder();
		addDealPayDialog
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.addSheetItem("绑定微信", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {

							}
						})
				// 绑定支付宝
				.addSheetItem("绑定支付宝", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {

							}
						})
				// 绑定银行卡
				.addSheetItem("绑定银行卡", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent = new Intent(
										MyDealManageActivity.this,
										BankCardActivity.class);
								startActivity(intent);
							};
						}).show();
	}

	// 10.销毁方法
	protected void onDestroy() {
		super.onDestroy();
		System.gc(); // 程序被销毁的时候释放内存
	}
}
