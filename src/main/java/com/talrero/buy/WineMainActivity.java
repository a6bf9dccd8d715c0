/*
 * Lists nearby products by type: a list of types beside a pull-up-to-load list of products for the
 * selected type. onCreate starts a worker that fetches the types for the location stored in
 * BuyShopMainActivity. Its handler message installs both adapters and starts the first-page fetch
 * for the first type. Picking a type clears the rows and fetches page 1 again, and pulling up
 * fetches the next page into mList2, which the handler appends to mListAll. Network calls run on
 * plain threads and report back to messageHandler with a numeric code in arg1.
 */
package com.talrero.buy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.user.LoginActivity;
import com.talrero.utils.BuyRequestPath;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WineMainActivity extends Fragment {
	/**
	 * Holds the highlighted type row, and is static, so it is shared by every instance. The click
	 * listener uses it without a null check, so it must point at a row before the first click.
	 */
	public static TextView lastView;
	 private Item_list_adapter myItemlist;
	 ListView kindList,list;
	 /**
	  * Starts as the first type that getProduct returns and changes on each click. Both page
	  * fetchers and the code 2 check read it.
	  */
	 String selectedTypeId;
	 List<ProductInfo> kinds=new ArrayList<ProductInfo>();
	 /**
	  * The same list object is handed to GoodsAdapter, so changing it and calling
	  * notifyDataSetChanged updates the product list.
	  */
	 List<ProductInfoDetail> mListAll = new ArrayList<ProductInfoDetail>();
	 List<ProductInfoDetail> mList = new ArrayList<ProductInfoDetail>();
	 /**
	  * Holds the next page while getDetails2 fills it on its worker thread; code 3 appends it to
	  * mListAll.
	  */
	 List<ProductInfoDetail> mList2 = new ArrayList<ProductInfoDetail>();
	 /**
	  * The page most recently requested by a pull-up. Page 1 always comes from getDetails.
	  */
	 int page=1;
	 private GoodsAdapter mAdapter;
	 private PullToRefreshListView productList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Types are fetched off the main thread and arrive as code 1, which builds the adapters
		// that the click listener and handler later rely on.
		new Thread(getProduct).start();
		
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
	
	}

	

	@Override
	public void onResume() {
		super.onResume();
		
		// Paired with onPageEnd in onPause so the analytics page time covers only the visible
		// period.
		MobclickAgent.onPageStart("附近的酒");
	}

	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd("附近的酒");
	}


@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.activity_buy_wine, container, false);
		kindList=(ListView) view.findViewById(R.id.kindList);
		productList=(PullToRefreshListView) view.findViewById(R.id.productList);
		// Adapters and footer loading go on this inner ListView, while refresh mode and labels go
		// on the PullToRefreshListView around it.
		list=productList.getRefreshableView();
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		kindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Restores the plain colors of the old row, then gives the tapped row the
				// highlight colors.
				lastView.setTextColor(Color.parseColor("#a3a3a3"));
				lastView.setBackgroundColor(Color.parseColor("#eae9e7"));
				((TextView) arg1).setTextColor(Color.parseColor("#fc7301"));
				((TextView) arg1).setBackgroundColor(Color.parseColor("#f9f9f9"));
				lastView = (TextView) arg1;
				ProductInfo productInfo = kinds.get(arg2);
				selectedTypeId=productInfo.getTypeId();
                // A new type restarts paging at 1 and drops the old rows, because getDetails
                // always requests page 1 and its rows are put into mListAll.
                page=1;
				mListAll.clear(); 
				// Notifying right after the clear empties the list on screen while the new first
				// page loads.
				mAdapter.notifyDataSetChanged();
				mList.clear();
				new Thread(getDetails).start();
			}
		});
		
		// Loading is offered only from the bottom end, so a pull-up is what fetches more pages.
		productList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		productList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
				// The proxy arguments select only the end loading layout, the one used by
				// pull-from-end.
				productList.getLoadingLayoutProxy(false, true).setPullLabel("下拉加载更多");
		        productList.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		        productList.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
				productList.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		        productList.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		        productList.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
		        // mList2 is cleared before page is raised, so getDetails2 asks for the next page.
		        // For example, with page 1 the first pull-up requests page 2.
		        mList2.clear();
				page++;
				new Thread(getDetails2).start();
			}
		});
	   
		
	}

	Runnable getProduct=new Runnable() {
		
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			// Location comes from static fields of BuyShopMainActivity and is sent as text.
			map.put("lng", BuyShopMainActivity.mLocationLng);
			map.put("lat", BuyShopMainActivity.mLocationLat);
			try {
				String result = CommantUtil.uploadSubmit(BuyRequestPath.getNearProductType, map,new ArrayList<String>());
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();	
				String success = jsonObject.getString("success");
				// Any value of success other than "true" drops the reply without posting a
				// message.
				if ("true".equals(success)) {
				
					JSONArray data=jsonObject.getJSONArray("data");
					if (data.length() > 0) {
						for (int i = 0; i < data.length(); i++) {
							JSONTokener cp = new JSONTokener(data.get(i).toString());
							JSONObject json01 = (JSONObject) cp.nextValue();
							String typeId=json01.getString("typeId");
							// The first type becomes the default selection, so the getDetails run
							// started by code 1 loads it.
							if(i==0){
								selectedTypeId=typeId;
							}
							String typeName=json01.getString("typeName");
							String productCount=json01.getString("productCount");
							ProductInfo pro = new ProductInfo();
							pro.setTypeId(typeId);
							// Builds the label as name(count). For example, type "Red" with count
							// "12" becomes "Red(12)".
							pro.setTypeName(NullFomat.nullSafeString2(typeName)+"("+NullFomat.nullSafeString2(productCount)+")");
						    kinds.add(pro);	
						
						}
						// Posted only when at least one type came back. Otherwise the adapters are
						// never set and no product fetch starts.
						Message msg = new Message();
						msg.arg1 = 1;
						messageHandler.sendMessage(msg);
					}
					

				}
			} catch (Exception e) {
				// Failures are only logged. No message is posted, so the lists stay empty.
				e.printStackTrace();		
			}
		}

	};
	
	Runnable getDetails=new Runnable() {
		
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("lng", BuyShopMainActivity.mLocationLng);
			map.put("lat", BuyShopMainActivity.mLocationLat);
			// Captures the type when the run starts so the reply can carry it. Code 2 then ignores
			// a reply if the user picked another type meanwhile.
			final String typeId = selectedTypeId;
			// A local list keeps this worker away from the shared lists. The rows reach the main
			// thread through msg.obj.
			final List<ProductInfoDetail> rows = new ArrayList<ProductInfoDetail>();
			map.put("typeId", typeId);
			map.put("page", "1");
			map.put("pageSize", "10");
			try {
				String result = CommantUtil.uploadSubmit(BuyRequestPath.getNearProductByType, map,new ArrayList<String>());
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();	
				String success = jsonObject.getString("success");
				if ("true".equals(success)) {
				
					JSONArray data=jsonObject.getJSONArray("data");
					// An empty first page posts nothing, so the list stays empty.
					if (data.length() > 0) {
						for (int i = 0; i < data.length(); i++) {
							JSONTokener cp2 = new JSONTokener(data.get(i).toString());
							JSONObject json02 = (JSONObject) cp2.nextValue();
							String productImage=json02.getString("productImage");
							String id=json02.getString("id");
							String name=json02.getString("name");
							String price=json02.getString("price");
							String priceScope=json02.getString("priceScope");
							ProductInfoDetail info = new ProductInfoDetail();
							info.setProductId(id);
							info.setProductImage(productImage);
							info.setName(name);
							// A non-empty priceScope wins over price. For example, priceScope ""
							// and price "88" give "88", which shows as "88元".
							if(!"".equals(NullFomat.nullSafeString2(priceScope))){
							info.setPrice(priceScope);
							}
							else{
							info.setPrice(price);
							}
							rows.add(info);
						}
						Message msg = new Message();
						msg.arg1 = 2;
						msg.obj = rows;
						Bundle data2 = new Bundle();
						data2.putString("typeId", typeId);
						msg.setData(data2);
						messageHandler.sendMessage(msg);
					}
					

				}
			} catch (Exception e) {
				e.printStackTrace();		
			}
		}

	};
	

	Runnable getDetails2=new Runnable() {
		
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("lng", BuyShopMainActivity.mLocationLng);
			map.put("lat", BuyShopMainActivity.mLocationLat);
			map.put("typeId", selectedTypeId);
			// Reads page when the thread runs, after onPullUpToRefresh has raised it.
			map.put("page", page+"");
			map.put("pageSize", "10");
			try {
				String result = CommantUtil.uploadSubmit(BuyRequestPath.getNearProductByType, map,new ArrayList<String>());
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();	
				String success = jsonObject.getString("success");
				if ("true".equals(success)) {
				
					JSONArray data=jsonObject.getJSONArray("data");
					if (data.length() > 0) {
						for (int i = 0; i < data.length(); i++) {
							JSONTokener cp2 = new JSONTokener(data.get(i).toString());
							JSONObject json02 = (JSONObject) cp2.nextValue();
							String productImage=json02.getString("productImage");
							String id=json02.getString("id");
							String name=json02.getString("name");
							String price=json02.getString("price");
							String priceScope=json02.getString("priceScope");
							ProductInfoDetail info = new ProductInfoDetail();
							info.setProductId(id);
							info.setProductImage(productImage);
							info.setName(name);
							if(!"".equals(NullFomat.nullSafeString2(priceScope))){
							info.setPrice(priceScope);
							}
							else{
							info.setPrice(price);
							}
							// Writes the shared staging list, which code 3 appends.
							mList2.add(info);
						}
						Message msg = new Message();
						msg.arg1 = 3;
						messageHandler.sendMessage(msg);
					}	
					else{
						Message msg = new Message();
						msg.arg1 = 4;
						messageHandler.sendMessage(msg);
					}

				}
				else{
					// A failed reply and an exception both post code 5, which rolls page back.
					Message msg = new Message();
					msg.arg1 = 5;
					messageHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.arg1 = 5;
				messageHandler.sendMessage(msg);
				e.printStackTrace();		
			}
		}

	};
	 
	 /**
	  * All changes to mListAll and the views happen here, on the thread that built the fragment.
	  * The worker threads only fill kinds or mList2, or pass the first page in msg.obj, and post a
	  * code: 1 means types loaded, 2 means first page loaded, 3 means next page loaded, 4 means the
	  * next page was empty, 5 means the next page failed.
	  */
	 private Handler messageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (msg.arg1 == 1) {
					// mAdapter is created here, before getDetails starts, because code 2 calls
					// notifyDataSetChanged on it.
					myItemlist = new Item_list_adapter(
							getActivity(),kinds,2);
					kindList.setAdapter(myItemlist);
				    mAdapter = new GoodsAdapter(getActivity(), mListAll);
				    list.setAdapter(mAdapter);
				    new Thread(getDetails).start();
				}
				else if (msg.arg1 == 2) {
					
					// Only the reply for the type shown now is kept, and it replaces the rows.
					String shown = msg.getData().getString("typeId");
					// Compares in a null-safe way, so a null type in the reply matches only a null
					// selection.
					if (shown == null ? selectedTypeId == null : shown.equals(selectedTypeId)) {
						mListAll.clear();
						mListAll.addAll((List<ProductInfoDetail>) msg.obj);
						mAdapter.notifyDataSetChanged();
					}
					
				}
				
				else if (msg.arg1 == 3) {
					
					 	// Appends the staged page, refreshes the rows, then ends the pull-up
					 	// indicator.
					 	mListAll.addAll(mList2);
						mAdapter.notifyDataSetChanged();
						productList.onRefreshComplete();
						
					}
				
				else if (msg.arg1 == 5) {
					 // Undoes the raise so the next pull asks for the same page again. For
					 // example, failing on page 2 resets page to 1, and the next pull requests 2.
					 page--;
					 productList.onRefreshComplete();
				}
				
				else if (msg.arg1 == 4) {
					 // Ends the indicator and shows a short toast saying there is nothing more to
					 // load.
					 productList.onRefreshComplete();
					 Toast.makeText(getActivity(), "没有更多内容了", Toast.LENGTH_SHORT).show();
						
				}
			}

		};
		
		public class GoodsAdapter extends BaseAdapter {
			private Context mContext;
			/**
			 * This is mListAll from the fragment, not the fragment's own mList, so counts and rows
			 * follow it live.
			 */
			private List<ProductInfoDetail> mList;
			
			public GoodsAdapter(Context context, List<ProductInfoDetail> list) {
				this.mContext = context;
				this.mList = list;
				
			}
			
			@Override
			public int getCount() {
				return mList.size();
			}
			
			@Override
			public Object getItem(int arg0) {
				return null;
			}
			
			@Override
			public long getItemId(int arg0) {
				return 0;
			}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// A new row view is inflated only when none is recycled. The ViewHolder in its tag
				// saves the findViewById lookups on reuse.
				if (convertView == null) {
					holder = new ViewHolder();
					
					convertView = LayoutInflater.from(mContext).inflate(R.layout.goods_qiang_item, parent, false);
					holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
					holder.productImage = (ImageView) convertView.findViewById(R.id.imageView2);
					holder.priceTV = (TextView) convertView.findViewById(R.id.tv_num);
					holder.btn=(Button)convertView.findViewById(R.id.button1);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				final ProductInfoDetail productInfoDetail = mList.get(position);
				holder.nameTV.setText(productInfoDetail.getName());
				// Shows the price chosen in the fetchers with the 元 suffix.
				holder.priceTV.setText(productInfoDetail.getPrice()+"元");
				ImageLoader.getInstance().displayImage(productInfoDetail.getProductImage(), holder.productImage);
				// The listener is set again on each bind, so a recycled button acts on the row at
				// its current position.
				holder.btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						ProductInfoDetail pf=mList.get(position);

				    	SharedPreferences prefs = mContext.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
						String userid=prefs.getString("userid", "");
						// An empty stored userid sends the user to LoginActivity. Otherwise the
						// order dialog opens with the row's name, id and price as extras.
						if("".equals(userid))
						{
							Intent intent2 = new Intent(mContext,LoginActivity.class);
						    startActivity(intent2);
						}
						else{
							Intent intent = new Intent(mContext,QiangOrderDialog.class);
							intent.putExtra("name", pf.getName());
							intent.putExtra("productId", pf.getProductId());
							intent.putExtra("price", pf.getPrice());
							startActivity(intent);
						  }
					

					}
				});
				
				return convertView;
			}
			
			public class ViewHolder {
				TextView nameTV;
				TextView priceTV;
				ImageView productImage;
				Button btn;
			}
		}
		
}
