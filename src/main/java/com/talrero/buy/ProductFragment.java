/*
 * Shows one shop's products as a category list beside a product list, with a cart badge and total,
 * plus order, price-change and chat buttons. A GetShopInfo event with message "already" starts a
 * background load of every category, and handler h receives the parsed result on the main thread
 * to fill both lists; pull-up loads later pages into the selected category the same way. Cart
 * events (ProductInfoDetail and ProductCount) change the static countAll, cartPrice and proDetail,
 * which outlive the instance until onDestroy or an "update" event resets them. The order button
 * becomes active once the rounded total reaches the shop's startSendFee.
 */
package com.talrero.buy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.chat.ChatActivity;
import com.talrero.utils.BuyRequestPath;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.jiuchacha.jcc.R;
import com.tencent.TIMConversationType;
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

public class ProductFragment extends ScrollTabHolderFragment{
	ListView list,kindList;
	TextView submit,countTV,chageBtn;
	ShopGoodsDetailAdapter mAdapter;
	/**
	 * Cart contents, static so other classes can read them; each entry carries its quantity in
	 * cartCount and is removed when that drops to 0.
	 */
	public static List<ProductInfoDetail> proDetail=new ArrayList<ProductInfoDetail>();
	List<ProductInfo> kinds=new ArrayList<ProductInfo>();
	LinearLayout bottom;
	/**
	 * page is the last page requested for the selected category; index is that category's position
	 * in kinds and in kindList.
	 */
	int page=1,index=0;
	/**
	 * Last page reached for each typeId, saved when the user leaves a category so that returning
	 * to it resumes paging instead of restarting at 1.
	 */
	Map<String, Integer> pages=new HashMap<String, Integer>();
	/**
	 * countAll and cartPrice are the cart's unit count and price total; cartPrice is kept at 2
	 * decimals by decimal() on every change.
	 */
	public static int countAll=0;
	public static float cartPrice=0;
	ProductInfoDetail productInfoDetail;
	/**
	 * Category row currently highlighted; the category click restores its grey colours before
	 * highlighting the newly picked row.
	 */
	public static TextView lastView;
	public static TextView tui01;
	String userid;
	ImageView chatIcon;
	
	
	/**上拉加载*/
	String selectedTypeId;
	private PullToRefreshListView lv_commemt;
	private Item_list_adapter myItemlist;
	
	int mMinHeaderHeight;
	int padding;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here and unregistration in onDestroy bound the period in which the
		// onEventMainThread methods receive events.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// The cart fields are static, so they are cleared here or the next instance would start
		// with this shop's cart.
		proDetail.clear();
		countAll=0;
		cartPrice=0;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("店铺热卖商品"); //统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("店铺热卖商品");
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.buy_main_product, container, false);
		kindList = (ListView) v.findViewById(R.id.listView2);
		bottom=(LinearLayout) v.findViewById(R.id.bottom);
		countTV=(TextView) v.findViewById(R.id.countTV);
		submit=(TextView) v.findViewById(R.id.submit);
		// Stays unclickable until a cart event brings the total up to startSendFee.
		submit.setClickable(false);
		chageBtn=(TextView) v.findViewById(R.id.chageBtn);
		tui01=(TextView) v.findViewById(R.id.tui01);
		chatIcon=(ImageView) v.findViewById(R.id.chatIcon);
		View placeHolderView = inflater.inflate(R.layout.view_header_placeholder, list, false);
		placeHolderView.setBackgroundColor(Color.WHITE);
		lv_commemt=(PullToRefreshListView) v.findViewById(R.id.listView1);
		list=lv_commemt.getRefreshableView();
		// The blank header reserves room for the tab header that scrolls over the list, which is
		// why item click positions are offset.
		list.addHeaderView(placeHolderView);
		padding=getResources().getDimensionPixelSize(R.dimen.header_height);
		mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		return v;
	}
	
	public void onEventMainThread(GetShopInfo msg){
		String msgStr=msg.getMsg();
		if("already".equals(msgStr)){
			// getShopProduct sends the user's id (for the limit-buy counts)
			userid=getActivity().getSharedPreferences("isLogin", Context.MODE_PRIVATE).getString("userid", "");
			// The request runs on a worker thread; its result comes back through h.
			new Thread(getProduct).start();
		}
	}
	
	Runnable getProduct=new Runnable() {
		@Override
		public void run() {
			Map<String, String> map=new HashMap<String, String>();
			map.put("shopId", ShopMsgMainActivity.shopId);
			map.put("userId", userid);
			map.put("accId",ShopMsgMainActivity.accId);
			try {
				// The reply must be a JSON object with a "success" string and a "data" array of
				// categories, each holding a "products" array.
				String result=CommantUtil.uploadSubmit(BuyRequestPath.getShopProduct,map, new ArrayList<>());
				JSONTokener commentsParser = new JSONTokener(result);  
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				String success=jsonObject.getString("success");
				if("true".equals(success)){
					JSONArray data=jsonObject.getJSONArray("data");
					List<ProductInfo> loaded=new ArrayList<ProductInfo>();
					// An empty data array sends no message, so the lists keep whatever they showed
					// before.
					if(data.length()>0){
						for(int i=0;i<data.length();i++){
							JSONTokener cp = new JSONTokener(data.get(i).toString());  
				            JSONObject json01 = (JSONObject) cp.nextValue();  
				            String typeId=json01.getString("typeId");
				            // The first category is preselected, matching the index 0 that h sets
				            // after a full load.
				            if(i==0){
				            	selectedTypeId=typeId;
				            }
				            
				            String typeName=json01.getString("typeName");
				            String productCount=json01.getString("productCount");
				            ProductInfo pro=new ProductInfo();
				            pro.setTypeId(typeId);
				            // For example typeName "Red" with productCount "12" gives the label
				            // "Red(12)".
				            pro.setTypeName(NullFomat.nullSafeString2(typeName)+"("+NullFomat.nullSafeString2(productCount)+")");
				            //一级类别下得商品
				            JSONArray products=json01.getJSONArray("products");
				            for(int j=0;j<products.length();j++){
				            	ProductInfoDetail info=new ProductInfoDetail();
				            	JSONTokener cp1 = new JSONTokener(products.get(j).toString());  
					            JSONObject json02 = (JSONObject) cp1.nextValue();
					           
					            String productImage=json02.getString("productImage");//productImage
					            String id=json02.getString("id");//id
					            String name=json02.getString("name");//name
					            String price=json02.getString("price");//price
					            String stock=json02.getString("stock");//stock
					            String isJoinActivity=json02.getString("isJoinActivity");
					            info.setProductId(id);
					            info.setProductImage(productImage);
					            info.setName(name);
					            info.setPrice(price);
					            info.setStock(stock);
					            info.setIsJoinActivity(isJoinActivity);
					            
					            //为1时有值
					            if("1".equals(isJoinActivity)){
					            	JSONArray joinActivities=json02.getJSONArray("joinActivities");
					            	for(int JA=0;JA<joinActivities.length();JA++){
					            		JSONTokener cp2 = new JSONTokener(joinActivities.get(JA).toString());  
					            		JSONObject json_1 = (JSONObject) cp2.nextValue();
					            		JSONObject limitBuys=json_1.getJSONObject("limitBuy");
					            		
					            		 String limitCount=limitBuys.getString("limitCount");//限购份数：最多可以买多少份
							             String userJoinCount=limitBuys.getString("userJoinCount");//自己已经买了多少份
							             String prices=limitBuys.getString("price");//优惠后的价格
							             String percentPrice=limitBuys.getString("percentPrice");//原价的多少折
							            
							             // Each limitBuy is flattened into a map; its discounted
							             // price is stored under "prices", not "price".
							             Map<String, String> maps=new HashMap<String, String>();
							             maps.put("limitCount", limitCount);
							             maps.put("userJoinCount", userJoinCount);
							             maps.put("prices", prices);
							             maps.put("percentPrice", percentPrice);
							             
					            		info.getJoinActivities().add(maps);
					            	}
					            }
					            
					            pro.getInfo().add(info);
				            }
				            loaded.add(pro);
						}
						// Code 1 means a full reload; obj is the new category list.
						Message msg=new Message();
						msg.arg1=1;
						msg.obj=loaded;
						h.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Runs on the main thread. arg1 selects the action: 1 full load, 2 page appended to category
	 * arg2, 3 empty page, 4 failed page.
	 */
	private Handler h=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.arg1==1){
				// A full load replaces every category and resets paging state, so pages saved for
				// the old data are not reused.
				kinds.clear();
				kinds.addAll((List<ProductInfo>) msg.obj);
				index=0;
				page=1;
				pages.clear();
				ProductInfo productInfo=kinds.get(0);
				List<ProductInfoDetail> info=productInfo.getInfo();
				// Short categories are padded with "white" filler items to 7 rows; for example 3
				// products get 4 fillers. The product click ignores fillers.
				if(info.size()<7){
					int size=7-info.size();
					for(int i=0;i<size;i++){
						ProductInfoDetail pro=new ProductInfoDetail();
						pro.setKind("white");
						info.add(pro);
					}
				}
				// Both adapters are rebuilt on each full load; the product adapter starts on the
				// first category.
				myItemlist = new Item_list_adapter(getActivity(), kinds, 1);
				kindList.setAdapter(myItemlist);
				
				mAdapter=new ShopGoodsDetailAdapter(getActivity(),countTV);
				mAdapter.setProducts(info);
				list.setOnScrollListener(new OnScroll());
				list.setAdapter(mAdapter);
			}else if(msg.arg1==2){
				// arg2 is the category index captured when the request began, so a page lands in
				// the category it was asked for even if the user switched meanwhile.
				kinds.get(msg.arg2).getInfo().addAll((List<ProductInfoDetail>) msg.obj);
				mAdapter.notifyDataSetChanged();
				lv_commemt.onRefreshComplete();
			}else if(msg.arg1==3){
				lv_commemt.onRefreshComplete();
				Toast.makeText(getActivity(), "没有更多内容了", Toast.LENGTH_SHORT).show();
			}else if(msg.arg1==4){
				// Undoes the increment made by the pull, so the next pull asks for the same page
				// again.
				page--;
				lv_commemt.onRefreshComplete();
			}
		};
	};
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (ShopMsgMainActivity.NEEDS_PROXY) {
			// Forwards touches as a zero scroll to the tab holder; returning false leaves the list
			// to handle the touch normally.
			list.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (mScrollTabHolder != null)
						mScrollTabHolder.onScroll(list, 0, 0, 0, 0);
					return false;
				}
			});
		}
		kindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void  onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				index=position;
				lastView.setTextColor(Color.parseColor("#a3a3a3"));
				lastView.setBackgroundColor(Color.parseColor("#eae9e7"));
				((TextView)arg1).setTextColor(Color.parseColor("#fc7301"));
				((TextView)arg1).setBackgroundColor(Color.parseColor("#f9f9f9"));
				lastView=(TextView) arg1;
				ProductInfo productInfo=kinds.get(position);
				// Stores the page reached in the category being left, keyed by its typeId, before
				// selectedTypeId moves to the new one.
				pages.put(selectedTypeId, page);
				selectedTypeId=productInfo.getTypeId();
				// the next pull-up continues this category after its last loaded page
				page=pages.containsKey(selectedTypeId)?pages.get(selectedTypeId):1;
				List<ProductInfoDetail> info=productInfo.getInfo();
				
				// Applies the same 7-row filler padding as the first load.
				if(info.size()<7){
					int size=7-info.size();
					for(int i=0;i<size;i++){
						ProductInfoDetail pro=new ProductInfoDetail();
						pro.setKind("white");
						info.add(pro);
					}
				}
				
				mAdapter.setProducts(info);
				mAdapter.notifyDataSetChanged();
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {	
				ProductInfo productInfo=kinds.get(index);
				List<ProductInfoDetail> info=productInfo.getInfo();
				// Subtracting 2 skips the header rows ahead of the products, so the first product
				// row maps to index 0 of the category list.
				productInfoDetail=info.get(position-2);
					if(!"white".equals(productInfoDetail.getKind())){
						Intent intent=new Intent(getActivity(),ShopProductDetailActivity.class);
						intent.putExtra("productId",productInfoDetail.getProductId());
						// The current cart quantity is passed along so the detail screen can show
						// it.
						intent.putExtra("count",productInfoDetail.getCartCount());
						intent.putExtra("model",productInfoDetail);
						startActivity(intent);
					}
				
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only opens the order screen when the cart holds at least one product.
				if(proDetail.size()>0){
					Intent intent=new Intent(getActivity(),OrderSubmitActivity.class);
					intent.putExtra("kind","order2");
					startActivity(intent);
				}
			}
		});
		
		chageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(getActivity(),OrderChangePriceActivity.class);
				intent.putExtra("kind","first");
				intent.putExtra("kinds","2");
				startActivity(intent);
			}
		});
		
		//单聊
		chatIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("userNick", ShopMsgMainActivity.name);
				intent.putExtra("identify", ShopMsgMainActivity.ecsUserName);
				intent.putExtra("targetUserId",ShopMsgMainActivity.userId); // 对方用户账号
				intent.putExtra("type", TIMConversationType.C2C);
				intent.setClass(getActivity() , ChatActivity.class);
				startActivity(intent);
			}
		});
		// With only PULL_FROM_END enabled, loading happens in the pull-up callback; the pull-down
		// one only sets labels.
		lv_commemt.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_commemt.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				lv_commemt.getLoadingLayoutProxy(false, true).setPullLabel("下拉加载更多");
						lv_commemt.getLoadingLayoutProxy(false, true).setRefreshingLabel(
								"正在加载");
						lv_commemt.getLoadingLayoutProxy(false, true).setReleaseLabel(
								"释放开始加载");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						lv_commemt.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
						lv_commemt.getLoadingLayoutProxy(false, true).setRefreshingLabel(
								"正在加载");
						lv_commemt.getLoadingLayoutProxy(false, true).setReleaseLabel(
								"释放开始加载");
						// The page is advanced before the request; a failure (code 4) takes it
						// back.
						page++;
						new Thread(getDetail).start();
					}
				});
		
	}

	/**
	 * Loads the next page of 10 for the category at index, using selectedTypeId and the current page, and
	 * appends it to that category's list. An empty page sends code 3.
	 */
	Runnable getDetail=new Runnable() {
		@Override
		public void run() {
			Map<String, String> map=new HashMap<String, String>();
			map.put("shopId", ShopMsgMainActivity.shopId);
			map.put("typeId", selectedTypeId);
			map.put("page", page+"");
			map.put("pageSize", 10+"");
			try {
				String result=CommantUtil.uploadSubmit(BuyRequestPath.getMoreShopProduct,map, new ArrayList<>());
				JSONTokener commentsParser = new JSONTokener(result);  
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				String success=jsonObject.getString("success");
				if("true".equals(success)){
					// the page is gathered here and added to the category's list (the adapter's) on the UI
					// thread
					int pro=index;
					List<ProductInfoDetail> more=new ArrayList<ProductInfoDetail>();
					JSONArray data=jsonObject.getJSONArray("data");
					if(data.length()>0){
						for(int i=0;i<data.length();i++){
			            	ProductInfoDetail info=new ProductInfoDetail();
			            	JSONTokener cp1 = new JSONTokener(data.get(i).toString());  
				            JSONObject json02 = (JSONObject) cp1.nextValue();
				           
				            String productImage=json02.getString("productImage");//productImage
				            String id=json02.getString("id");//id
				            String name=json02.getString("name");//name
				            String price=json02.getString("price");//price
				            String stock=json02.getString("stock");//stock
				            String isJoinActivity=json02.getString("isJoinActivity");
				            
				            //为1时有值
				            if("1".equals(isJoinActivity)){
				            	JSONArray joinActivities=json02.getJSONArray("joinActivities");
				            	for(int j=0;j<joinActivities.length();j++){
				            		JSONTokener cp2 = new JSONTokener(joinActivities.get(j).toString());  
				            		JSONObject json_1 = (JSONObject) cp2.nextValue();
				            		JSONObject limitBuys=json_1.getJSONObject("limitBuy");
				            		
				            		 String limitCount=limitBuys.getString("limitCount");//限购份数：最多可以买多少份
						             String userJoinCount=limitBuys.getString("userJoinCount");//自己已经买了多少份
						             String prices=limitBuys.getString("price");//优惠后的价格
						             String percentPrice=limitBuys.getString("percentPrice");//原价的多少折
						            
						             Map<String, String> maps=new HashMap<String, String>();
						             maps.put("limitCount", limitCount);
						             maps.put("userJoinCount", userJoinCount);
						             maps.put("prices", prices);
						             maps.put("percentPrice", percentPrice);
						             
						             info.getJoinActivities().add(maps);
				            	}
				            }
				            info.setProductId(id);
				            info.setProductImage(productImage);
				            info.setName(name);
				            info.setPrice(price);
				            info.setStock(stock);
				            // paged products keep their limit-buy flag, as on the first load
				            info.setIsJoinActivity(isJoinActivity);
				            more.add(info);
			            }
						Message msg=new Message();
						msg.arg1=2;
						msg.arg2=pro;
						msg.obj=more;
						h.sendMessage(msg);
					}else{
						Message msg=new Message();
						msg.arg1=3;
						h.sendMessage(msg);
					}
				}else{
					// Code 4 reports a failed or unsuccessful page so h can undo the page step and
					// stop the spinner.
					h.obtainMessage(0, 4, 0).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
				h.obtainMessage(0, 4, 0).sendToTarget();
			}
		}
	};

	/**
	 * Cart change from a product: the cart entry updated is the field productInfoDetail, the
	 * product last opened from the list, with the quantity taken from the event.
	 */
	public void onEventMainThread(ProductInfoDetail product) {
		int count=product.getCartCount();
		// A negative quantity skips the totals and cart list but still reaches the list refresh
		// and button checks below.
		if(count>=0){
			if("加".equals(product.getMsg())){
				countAll=countAll+1;
				// Each "加" adds one unit at the product's price; for example price "12.5" adds
				// 12.5 to cartPrice and 1 to countAll.
				cartPrice+=decimal(Float.parseFloat(product.getPrice()));
			}else if("减".equals(product.getMsg())){
				countAll=countAll-1;
				cartPrice-=decimal(Float.parseFloat(product.getPrice()));
			}
			tui01.setVisibility(View.VISIBLE);
			tui01.setText(""+countAll);
			countTV.setText(""+decimal(cartPrice));
			// Quantity above 0 adds the product or updates its entry; quantity 0 removes it and
			// resets the badge and total display.
			if(count>0){
				if(proDetail.contains(productInfoDetail)){
					int index=proDetail.indexOf(productInfoDetail);
					productInfoDetail.setCartCount(product.getCartCount());
					proDetail.set(index,productInfoDetail);
				}else{
					productInfoDetail.setCartCount(product.getCartCount());
					proDetail.add(productInfoDetail);
				}
			}else{
				if(proDetail.contains(productInfoDetail)){
					proDetail.remove(productInfoDetail);
				}
				tui01.setVisibility(View.GONE);
				countTV.setText("0");
			}
		}
		// Updates the quantity shown in the product list when the product belongs to the visible
		// category.
		ProductInfo pro=kinds.get(index);
		List<ProductInfoDetail> info=pro.getInfo();
		if(info.contains(productInfoDetail)){
			productInfoDetail.setCartCount(product.getCartCount());
			mAdapter.notifyDataSetChanged();
		}
		// For example with startSendFee "20", a total of 15.5 keeps the button grey and disabled,
		// while 25 makes it orange and clickable.
		if(decimal(cartPrice)<Float.parseFloat(ShopMsgMainActivity.startSendFee)){
			submit.setBackgroundColor(Color.parseColor("#aeadad"));
			submit.setClickable(false);
			// Below the minimum, only a decrease refreshes the change button; products with a
			// limit-buy activity never do.
			if("减".equals(product.getMsg())){
				if(!"1".equals(product.getIsJoinActivity())){
					updateChangeButton(countAll);
				}
			}
		}else if(decimal(cartPrice)>0){
			submit.setBackgroundColor(Color.parseColor("#fc7301"));
			submit.setClickable(true);
			if(!"1".equals(product.getIsJoinActivity())){
				updateChangeButton(countAll);
			}
		}else{
			submit.setBackgroundColor(Color.parseColor("#aeadad"));
			submit.setClickable(false);
		}
	}
	
	//第一屏
	public void onEventMainThread(FirstEvent msg) {
		msg.getmMsg();
		int scrollY=msg.getmScrollY();
	
		// Shifts the category list down as the header scrolls; for example header height 200 and
		// scrollY -50 give padding 150. A zero scrollY or negative result leaves the padding as it
		// is.
		if(scrollY!=0){
			padding=mMinHeaderHeight+scrollY;
			if(padding>=0)
			kindList.setPadding(0, padding, 0, 0);
		}
		
	}
	
	/**
	 * Cart change reported as a kind and a price rather than a product; it updates the badge and
	 * total but not proDetail.
	 */
	public void onEventMainThread(ProductCount msg){
		String msgStr=msg.getmMsg();
		float price=msg.getPrice();
		if("加".equals(msgStr)){
			cartPrice+=decimal(price);
			countAll++;
			if(countAll>0){
				tui01.setVisibility(View.VISIBLE);
				tui01.setText(""+countAll);
				countTV.setText(""+decimal(cartPrice));
			}
		}else if("减".equals(msgStr)){
			cartPrice-=decimal(price);
			countAll--;
			// When the count reaches 0 or below, the badge hides and the total shows 0.
			if(countAll<=0){
				tui01.setVisibility(View.GONE);
				countTV.setText("0");
			}else{
				tui01.setVisibility(View.VISIBLE);
				tui01.setText(""+countAll);
				countTV.setText(""+decimal(cartPrice));
			}
		}

		if(decimal(cartPrice)<Float.parseFloat(ShopMsgMainActivity.startSendFee)){
			submit.setBackgroundColor(Color.parseColor("#aeadad"));
			submit.setClickable(false);
			if("减".equals(msgStr)){
				// Items of kind "xian" never change the visibility of the price-change button.
				if(!"xian".equals(msg.getKind())){
					updateChangeButton(countAll);
				}
			}
		}else if(decimal(cartPrice)>0){
			submit.setBackgroundColor(Color.parseColor("#fc7301"));
			submit.setClickable(true);
			if(!"xian".equals(msg.getKind())){
				updateChangeButton(countAll);
			}
		}else{
			submit.setBackgroundColor(Color.parseColor("#aeadad"));
			submit.setClickable(false);
			// At a zero total the price-change button is hidden as well as the order button
			// disabled.
			chageBtn.setVisibility(View.GONE);
			
		}
	}
	
	/**
	 * "update" clears the cart, resets the totals and buttons, then reloads everything from the
	 * first request; the categories are replaced when the reload arrives.
	 */
	public void onEventMainThread(ProductUpdate msg){
		 String kind=msg.getMsg();
		if("update".equals(kind)){
			proDetail.clear();
			cartPrice=0;
			countAll=0;
			countTV.setText("0");
			submit.setBackgroundColor(Color.parseColor("#aeadad"));
			submit.setClickable(false);
			tui01.setVisibility(View.GONE);
			chageBtn.setVisibility(View.GONE);
			new Thread(getProduct).start();
		}
	}
	
	
	
	/**
	 * The tab holder callback here does nothing; list scrolls reach mScrollTabHolder through
	 * OnScroll instead.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int posotion) {
		
	}
	
	/**
	 * Forwards every list scroll to the tab holder, passing 0 as the position argument.
	 */
	public class OnScroll implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if(mScrollTabHolder!=null){
				mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, 0);
			}
		}
		
	}
	
	public float decimal(float s){
		// Going through the float's string form keeps its short decimal text; for example 12.345f
		// becomes 12.35 with half-up rounding, and 3.1f becomes 3.1.
		BigDecimal b = new BigDecimal(""+s);
		return Float.parseFloat(b.setScale(2,  
		BigDecimal.ROUND_HALF_UP).toString())   ; 
	}
	
	public void updateChangeButton(int countAll){
		// The price-change button shows only for 2 or more units; for example 1 unit hides it.
		if(countAll>=2){
			chageBtn.setVisibility(View.VISIBLE);
		}else{
			chageBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void adjustScroll(int scrollHeight) {
		// When the header is fully open (0) and the list is already scrolled past the placeholder,
		// the list keeps its position; otherwise row 1 is placed scrollHeight pixels from the top
		// so the list lines up with the header.
		if (scrollHeight == 0 && list.getFirstVisiblePosition() >= 1)
			return;
		list.setSelectionFromTop(1, scrollHeight);
	}
	
}
