/*
 * Hosts the buy screen as a fragment with two tabs, a shop child fragment and a wine child
 * fragment. Tapping a tab header switches between them with hide/show transactions on the child
 * fragment manager. Views are bound in onCreateView, and onActivityCreated then builds or recovers
 * the children and wires the tab, share and push listeners, so that order is required. A new
 * location reaches the shop child either as the ChooseLocationActivity result or as a
 * ReLocationInfo EventBus event; both write the static coordinates on BuyShopMainActivity and then
 * call its updateView. An ordered-broadcast receiver shows the tuiDian01 dot for a fixed set of
 * push types.
 */
package com.talrero.buy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrero.user.LoginActivity;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class BuyWineMainActivity extends Fragment implements View.OnClickListener {
	private Fragment[] fragments;
	public BuyShopMainActivity shopFragment;
	private WineMainActivity wineFragment;
	RelativeLayout shopLayout, wineLayout;
	View line01, line02;
	/**
	 * Static, so it holds the view bound by the most recent onCreateView and can be reached
	 * without an instance.
	 */
	public static TextView titlePosition;

	TextView wineTV, shopTV, shareIcon;
	/**
	 * Static indicator dot that MessageReceiver makes visible; within this class it is only ever
	 * set to VISIBLE.
	 */
	public static ImageView tuiDian01;
	String addrShow;
	ViewPager mViewPager;

	/**
	 * Must equal the action of the push broadcast; both the receiver's filter and onReceive
	 * compare against it.
	 */
	public final String MESSAGE_RECEIVED_ACTION = "com.talrero.activity.jpush.MESSAGE_RECEIVED_ACTION";
	public final String KEY_EXTRAS = "extras";

	MessageReceiver receiver;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.activity_buy_main, container,
				false);

		line01 = rootView.findViewById(R.id.line01);
		line02 = rootView.findViewById(R.id.line02);
		titlePosition = (TextView) rootView.findViewById(R.id.titlePosition);
		shopTV = (TextView) rootView.findViewById(R.id.textView2);
		wineTV = (TextView) rootView.findViewById(R.id.textView3);

		tuiDian01 = (ImageView) rootView.findViewById(R.id.tuiDian01);

		shopLayout = (RelativeLayout) rootView.findViewById(R.id.shopLayout);
		wineLayout = (RelativeLayout) rootView.findViewById(R.id.wineLayout);
		mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		shareIcon = (TextView) rootView.findViewById(R.id.shareIcon);
		// The shareIcon listener set here is replaced in onActivityCreated, so onClick below only
		// ever handles titlePosition.
		titlePosition.setOnClickListener(this);
		shareIcon.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initView();

		receiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority 1003 places this receiver ahead of lower-priority ones for an ordered
		// broadcast, which matters because onReceive aborts it.
		filter.setPriority(1003);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		getActivity().registerReceiver(receiver, filter);

		shareIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferences preference = getActivity()
						.getSharedPreferences("isLogin",
								Context.MODE_PRIVATE);
				// An absent key yields the default empty string, so a missing user id and an empty
				// one both send the user to login.
				String userId = preference.getString("userid", "");
				if ("".equals(userId)) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							MoreMessageActivity.class);
					startActivity(intent);
				}
			}
		});

		shopLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Animation mExpandAnimation;
				mExpandAnimation = AnimationUtils.loadAnimation(getActivity(),
						R.anim.buy_float_expand);
				// floatLayout is a static view on the shop fragment; every tap on the shop tab
				// makes it visible and gives it the expand animation before the fragment itself is
				// shown.
				BuyShopMainActivity.floatLayout
						.setVisibility(View.VISIBLE);
				BuyShopMainActivity.floatLayout
						.setAnimation(mExpandAnimation);

				imageMove(0);
				FragmentTransaction trx = getChildFragmentManager()
						.beginTransaction();
				// Hiding the wine fragment before its first tap would start it without its view.
				if (wineFragment.isAdded()) {
					trx.hide(wineFragment);
				}
				if (!shopFragment.isAdded()) {
					trx.add(R.id.fragment_container, shopFragment, "shop");
				}
				trx.show(shopFragment).commit();
			}
		});
		wineLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageMove(1);
				FragmentTransaction trx = getChildFragmentManager()
						.beginTransaction();
				trx.hide(shopFragment);
				// The wine fragment is added lazily on its first tap; later taps only show it.
				if (!wineFragment.isAdded()) {

					trx.add(R.id.fragment_container, wineFragment, "wine");
				}
				trx.show(wineFragment).commit();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Pairs with the unregister in onDestroy; while registered, ReLocationInfo events are
		// delivered to onEventMainThread on the main thread.
		EventBus.getDefault().register(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// the push receiver registered in onActivityCreated goes with the fragment
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public void onResume() {
		super.onResume();
		// The page name must match the one passed in onPause so the analytics library can pair
		// start and end.
		MobclickAgent.onPageStart("买酒首页"); // 统计页面
	};

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("买酒首页");
	}

	public void initView() {
		// Looking the children up by tag first reuses fragments the child manager restored after
		// recreation, instead of adding second copies under the same tags.
		shopFragment = (BuyShopMainActivity) getChildFragmentManager()
				.findFragmentByTag("shop");
		wineFragment = (WineMainActivity) getChildFragmentManager()
				.findFragmentByTag("wine");
		if (shopFragment == null) {
			shopFragment = new BuyShopMainActivity();
		}
		if (wineFragment == null) {
			wineFragment = new WineMainActivity();
		}

		fragments = new Fragment[] { shopFragment, wineFragment };

		// Only the shop fragment is shown at start, so the shop tab is the initial one.
		FragmentTransaction trx = getChildFragmentManager().beginTransaction();
		if (!shopFragment.isAdded()) {
			trx.add(R.id.fragment_container, shopFragment, "shop");
		}
		if (wineFragment.isAdded()) {
			trx.hide(wineFragment);
		}
		trx.show(shopFragment).commit();
	}

	/**
	 * 标签切换：下划线显示与文字颜色
	 * 
	 * @param moveToTab
	 */
	private void imageMove(final int moveToTab) {
		// 0 selects the shop tab and any other value selects the wine tab: the chosen tab's
		// underline is shown and its text turns white (ARGB 0xffffffff), while the other tab's
		// text goes grey (0xff999999).
		if (moveToTab == 0) {

			line01.setVisibility(View.VISIBLE);
			line02.setVisibility(View.GONE);

			wineTV.setTextColor(0xff999999);
			shopTV.setTextColor(0xffffffff);

		} else {
			shopTV.setTextColor(0xff999999);
			wineTV.setTextColor(0xffffffff);
			line01.setVisibility(View.GONE);
			line02.setVisibility(View.VISIBLE);

		}
	}

	public void onEventMainThread(ReLocationInfo reLocationInfo) {
		// The coordinates are written to the statics before updateView is called, the same order
		// onActivityResult uses.
		titlePosition.setText(reLocationInfo.getAround());
		BuyShopMainActivity.mLocationLng = reLocationInfo.getLng();
		BuyShopMainActivity.mLocationLat = reLocationInfo.getLat();
		shopFragment.updateView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one onClick uses for ChooseLocationActivity, whose result carries
		// the around, lng and lat extras; a null intent, as when the user backs out, leaves the
		// location unchanged.
		if (requestCode == 1) {
			if (data != null) {
				addrShow = data.getStringExtra("around");
				titlePosition.setText(addrShow);
				BuyShopMainActivity.mLocationLng = data.getStringExtra("lng");
				BuyShopMainActivity.mLocationLat = data.getStringExtra("lat");
				shopFragment.updateView();
			}
		} else if (requestCode == 2) {
			shopFragment.updateAddr(data);
		} else if (requestCode == 3) {
			shopFragment.updateProduct(data);
		}
	}

	public void Share(View v) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlePosition:
			Intent intent = new Intent(getActivity(),
					ChooseLocationActivity.class);
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}

	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Aborting first stops the ordered broadcast from reaching lower-priority receivers,
			// whatever its payload.
			abortBroadcast();
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_EXTRAS);
				// The extras string is parsed as JSON. A parse failure or a missing pushType is
				// caught and only logged, which leaves the dot unchanged. Each of the seven listed
				// types shows the dot, and any other type is ignored.
				try {
					JSONObject jsonObject = new JSONObject(messge);
					String pushType = jsonObject.getString("pushType");
					if ("pu_challenge_order_geted".equals(pushType)) {
						tuiDian01.setVisibility(View.VISIBLE);
					} else if ("pu_order_sended".equals(pushType)) {
						tuiDian01.setVisibility(View.VISIBLE);
					} else if ("pu_order_finish".equals(pushType)) {
						tuiDian01.setVisibility(View.VISIBLE);
					} else if ("pu_discuss_confirm".equals(pushType)) {
						tuiDian01.setVisibility(View.VISIBLE);
					} else if ("pu_remind_pay".equals(pushType)) {
						tuiDian01.setVisibility(View.VISIBLE);
					} else if ("pu_back_order_agree".equals(pushType)) {
						tuiDian01.setVisibility(View.VISIBLE);
					} else if ("pu_back_order_refuse".equals(pushType)) {
						tuiDian01.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
