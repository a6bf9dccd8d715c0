/*
 * Lets the user search for a place by text and returns its coordinates to the caller. Each text
 * change clears the list and asks AMap's input tips for the trimmed text in
 * BuyShopMainActivity.mLocationCity; the reply fills mList with each tip's name and district and
 * rebuilds the list adapter. Tapping an entry stores its name in addr and starts an asynchronous
 * geocode for it. The geocode listener takes the first match, returns around, lng and lat as
 * result extras and finishes. mList and addr are shared between these callbacks, so the list shown
 * and the tapped name must come from the same fill.
 */
package com.talrero.buy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jiuchacha.jcc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseLocationSearchActivity extends Activity {

	ListView aroundList;
	EditText contentET;
	SimpleAdapter adapter;

	List<Map<String, String>> mList = new ArrayList<Map<String, String>>();

	private GeocodeSearch geocoderSearch;
	private PoiOverlay poiOverlay;
	private PoiResult poiResult;
	private PoiSearch poiSearch;

	private List<PoiItem> poiItems;

	private String keyWord = "小区";

	private PoiSearch.Query query;

	/**
	 * All three are kept as text: lat and lng are set by the geocode callback, and addr by the
	 * list tap just before the geocode request.
	 */
	String lat, lng, addr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_choose_location_search);

		contentET = (EditText) findViewById(R.id.filter_edit);
		aroundList = (ListView) findViewById(R.id.listView1);

		/**
		 * 输入提示： 输入提示接口
		 */
		contentET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mList.clear();
				final String newText = s.toString().trim();
				Inputtips inputTips = new Inputtips(
						ChooseLocationSearchActivity.this,
						new Inputtips.InputtipsListener() {

							@Override
							public void onGetInputtips(List<Tip> tipList,
									int rCode) {
								// rCode 0 is the success case. The text check drops replies for
								// text the user has since changed, e.g. a late reply for "ab"
								// arriving after "abc" was typed.
								if (rCode == 0 && newText.equals(contentET.getText().toString().trim())) {
									// 正确返回
									mList.clear();
									for (int i = 0; i < tipList.size(); i++) {
										Map<String, String> map = new HashMap<String, String>();
										// The keys adress and city must match the adapter's
										// from-array below, which maps them to textView1 and
										// textView2.
										map.put("adress", tipList.get(i)
												.getName());
										map.put("city", tipList.get(i)
												.getDistrict());

										mList.add(map);
									}

									adapter = new SimpleAdapter(
											ChooseLocationSearchActivity.this,
											mList,
											R.layout.buy_choose_location_item2,
											new String[] { "adress", "city" },
											new int[] { R.id.textView1,
													R.id.textView2 });
									aroundList.setAdapter(adapter);
								}
							}
						});
				try {
					// The query is limited to the city held in BuyShopMainActivity.mLocationCity;
					// a failure to send is only logged, and the list stays cleared.
					inputTips.requestInputtips(newText, BuyShopMainActivity.mLocationCity);
				} catch (AMapException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		aroundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mList directly because the adapter is built on that same list.
				Map<String, String> map = mList.get(position);
				addr = map.get("adress");
				getLatlon(addr, BuyShopMainActivity.mLocationCity);

			}
		});
		geocoderSearch = new GeocodeSearch(this);

		geocoderSearch
				.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

					@Override
					public void onRegeocodeSearched(RegeocodeResult arg0,
							int arg1) {

					}

					@Override
					public void onGeocodeSearched(GeocodeResult result,
							int rCode) {
						if (rCode == 0) {
							// Only the first of possibly several matches is used; with no match
							// nothing happens and the screen stays open.
							if (result != null
									&& result.getGeocodeAddressList() != null
									&& result.getGeocodeAddressList().size() > 0) {
								GeocodeAddress address = result
										.getGeocodeAddressList().get(0);
								// Concatenating with "" turns the double into its string form,
								// e.g. 31.23 becomes "31.23", since the caller reads these extras
								// as strings.
								lat = address.getLatLonPoint().getLatitude() + "";
								lng = address.getLatLonPoint().getLongitude() + "";

								 Intent intent=new Intent();
								 intent.putExtra("around", addr);
								 intent.putExtra("lng", lng);
								 intent.putExtra("lat", lat);
								 // The result code passed is 0, so a caller has to check the
								 // extras rather than expect RESULT_OK.
								 setResult(0, intent);
								 finish();
							}
						}

					}
				});

	}

	/**
	 * Needs geocoderSearch from onCreate; the answer comes back through onGeocodeSearched, not as
	 * a return value.
	 */
	public void getLatlon(String name, String city) {
		GeocodeQuery query = new GeocodeQuery(name, city);// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
		geocoderSearch.getFromLocationNameAsyn(query);// 异步地理编码请求
	}

	/**
	 * Finishing without setResult gives the caller no data intent, so no location is returned.
	 */
	public void back(View v) {
		this.finish();
	}

}
