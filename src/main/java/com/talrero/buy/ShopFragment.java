/*
 * Shows a shop's phone, address, delivery time, fees and HTML description in a list whose first
 * row is a blank header placeholder. shopDetailTask fetches the details on a worker thread into
 * shared fields and posts arg1 1. handler then fills the phone and address views and sets a
 * single-row adapter whose row renders the description in a WebView. List touches and scrolls are
 * reported to mScrollTabHolder with position 2, and adjustScroll lines the list up to a given
 * header height.
 */
package com.talrero.buy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrero.circle.dating.GeocoderActivity;
import com.talrero.utils.BuyRequestPath;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ShopFragment extends ScrollTabHolderFragment {

	private ViewGroup mview; 
	ListView lv_shop;
	TextView addrTV,telTV;
	LinearLayout addrLayout;
	/**
	 * Written by shopDetailTask on a worker thread and read on the main thread once handler gets
	 * arg1 1.
	 */
	String mobilePhone,province,city,district,
	address,sendTimeLength,sendFee,startSendFee,desc;
	/**
	 * Created by the adapter's getView along with the inflated row, and destroyed in onDestroy.
	 */
	private WebView webView;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a pending arg1 1 message so a reply that arrives after destroy does not touch
		// views.
		handler.removeCallbacksAndMessages(null);
		// webView is still null if no row was ever built; the resulting exception is caught and
		// ignored.
		try {
			webView.removeAllViews();
			webView.destroy();
		} catch (Exception e) {
		}
	}
	@Override
	public void onResume() {    
	    super.onResume();
	    MobclickAgent.onPageStart("店铺详情");
	}
	     
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("店铺详情");
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the returned view becomes the fragment's root.
		mview = (ViewGroup) inflater.inflate(R.layout.buy_shop_message, null);
		lv_shop=(ListView) mview.findViewById(R.id.lv_shop);
		addrTV=(TextView) mview.findViewById(R.id.addrTV);
		telTV=(TextView) mview.findViewById(R.id.telTV);
		addrLayout=(LinearLayout) mview.findViewById(R.id.addrLayout);
		
		View placeHolderView = inflater.inflate(R.layout.view_header_placeholder, lv_shop, false);
		placeHolderView.setBackgroundColor(Color.WHITE);
		// The placeholder is added before any adapter is set, which ListView requires on older
		// platforms. It takes index 0, which pushes the shop row to index 1.
		lv_shop.addHeaderView(placeHolderView);
		
		// Runs once per view creation; the list gets its adapter only after the reply arrives.
		new Thread(shopDetailTask).start();

		return mview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		lv_shop.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch reports position 2 with zero counts. Returning false leaves normal
				// touch handling to the list.
				if (mScrollTabHolder != null)
					mScrollTabHolder.onScroll(lv_shop, 0, 0, 0, 2);

				return false;
			}
		});
		
		telTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+ mobilePhone));
            	startActivity(intent);
			}
		});
		
		addrLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),GeocoderActivity.class);
				// The address sent is province, city and address, with no district, each passed
				// through NullFomat.nullSafeString2; city is also sent on its own.
				intent.putExtra("address",NullFomat.nullSafeString2(province)+NullFomat.nullSafeString2(city)+NullFomat.nullSafeString2(address));
				intent.putExtra("city", city);
				startActivity(intent);
			}
		});
	
	}

	@Override
	public void adjustScroll(int scrollHeight) {
		// With zero height and the list already at or past row 1, the position is left alone.
		// Otherwise row 1, the first row after the placeholder, is placed scrollHeight pixels from
		// the top; for example, 120 puts its top at y 120.
		if (scrollHeight == 0 && lv_shop.getFirstVisiblePosition() >= 1) {
            return;
        }

        lv_shop.setSelectionFromTop(1, scrollHeight);
	}
	
	/**
	 * Adapter for the single shop-detail row; the list passed in is used only by getItem.
	 */
	class Shop_Item_list_adapter extends BaseAdapter {

		private Context context;
		private List<String> lvb;
		private LayoutInflater inflater; // 视图容器

		public Shop_Item_list_adapter(Context context, List<String> listviewbean) {

			this.context = context;
			lvb = listviewbean;
			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			// Always one row, whatever the list holds.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return this.lvb.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// The row and its WebView are built only when no recycled view is offered. The WebView
			// goes into the fragment field so onDestroy can free it.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.shop_list_layout, parent, false);
				holder.timeTV=(TextView) convertView.findViewById(R.id.timeTV);
				holder.priceTV=(TextView) convertView.findViewById(R.id.priceTV);
				holder.sendPriceTV=(TextView) convertView.findViewById(R.id.sendPriceTV);
				holder.layoutWebView = (LinearLayout)convertView.findViewById(R.id.layoutWebView);
				webView = new WebView(getActivity());
				webView.setVerticalScrollBarEnabled(false);
				DisplayMetrics dm = getResources().getDisplayMetrics();
				int mDensity = dm.densityDpi;
				// High density gets FAR zoom, medium gets MEDIUM, and every other density gets
				// CLOSE.
				if (mDensity == DisplayMetrics.DENSITY_HIGH) {
					webView.getSettings().setDefaultZoom(ZoomDensity.FAR);
				} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
					webView.getSettings().setDefaultZoom(ZoomDensity.MEDIUM);
				} else {
					webView.getSettings().setDefaultZoom(ZoomDensity.CLOSE);
				}
				holder.layoutWebView.addView(webView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// An empty delivery time shows "暂无" instead.
			if(!"".equals(sendTimeLength)){
				holder.timeTV.setText(sendTimeLength);
			}else{
				holder.timeTV.setText("暂无");
			}
			holder.priceTV.setText(startSendFee+"元");
			
			holder.sendPriceTV.setText(sendFee+"元");
			
			// Settings and content are applied to the fragment's webView on every getView call,
			// not only when the row is new.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebChromeClient(new WebChromeClient());
			// The description is loaded as UTF-8 HTML with no base URL, after passing through
			// NullFomat.nullSafeString2.
			webView.loadDataWithBaseURL(null, NullFomat.nullSafeString2(desc), "text/html", "utf-8",
					null);
			return convertView;
		}

		private final class ViewHolder {
			TextView timeTV, priceTV,sendPriceTV;
			LinearLayout layoutWebView;
		}
	}
	
	/**
	 * Posts arg1 1 only when success is "true" and all nine data keys that getString reads are
	 * present. Otherwise, or on any exception, nothing is posted and the list stays without an
	 * adapter.
	 */
	Runnable shopDetailTask=new Runnable() {
		
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			// The shop id is read from a static field of ShopMsgMainActivity when the task runs.
			map.put("shopId", ShopMsgMainActivity.shopId);
			
			try {
				
				String path = BuyRequestPath.getShopDetail;
				String result = null;
				result = CommantUtil.uploadSubmit(path, map,
						new ArrayList<>());
				
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser
						.nextValue();
				String success = jsonObject.getString("success");
				if ("true".equals(success)) {
					JSONObject data=jsonObject.getJSONObject("data");
					mobilePhone=data.getString("mobilePhone");
					province=data.getString("province");
					city=data.getString("city");
					district=data.getString("district");
					address=data.getString("address");
					sendTimeLength=data.getString("sendTimeLength");
					sendFee=data.getString("sendFee");
					startSendFee=data.getString("startSendFee");
					desc=data.getString("desc");					
					Message msg=new Message();
					msg.arg1=1;
					handler.sendMessage(msg);
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}

			}
		
	};
	
	private Handler handler=new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			
			// getActivity() returns null once the fragment is detached, so a late reply is
			// ignored.
			if(msg.arg1==1 && getActivity()!=null){
				telTV.setText(mobilePhone);
				addrTV.setText(address);
				// A fresh adapter and scroll listener are installed for each arg1 1 message.
				mAdapter=new Shop_Item_list_adapter(getActivity(), new ArrayList<String>());
				lv_shop.setOnScrollListener(new OnScroll());
				lv_shop.setAdapter(mAdapter);
			}
			
		};
		
	};
	
	Shop_Item_list_adapter mAdapter;
	/**
	 * Forwards every list scroll to mScrollTabHolder tagged with position 2, and skips it while no
	 * holder is set.
	 */
	public class OnScroll implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView viewx, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mScrollTabHolder != null)
				mScrollTabHolder.onScroll(viewx, firstVisibleItem, visibleItemCount, totalItemCount, 2);
		}

	}

	/**
	 * Scroll reports sent to this fragment as a holder are ignored.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int position) {
		
	}

}
