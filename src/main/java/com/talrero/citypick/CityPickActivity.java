/*
 * Walks a three-step province, city and district choice over one resource array. Each entry names
 * a province, a city and that city's comma-separated districts. The same list and adapter are
 * refilled at each step. The current step follows from which of the two name fields are still
 * null, so each tap sets one field, and the last tap returns all three names.
 */
package com.talrero.citypick;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jiuchacha.jcc.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 省市区选择：依次选省、市、区，返回 extra mCurrentProviceName、mCurrentCityName、mCurrentDistrictName。
 * resultCode 为 0（RESULT_CANCELED），有的调用方只认这个值。
 */
public class CityPickActivity extends Activity {
	private String[] regions; // 省|市|区,区
	private List<String> items = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView title;
	/**
	 * Null until chosen; whether each is null decides the current step.
	 */
	private String mCurrentProviceName, mCurrentCityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.g1_city_pick);
		regions = getResources().getStringArray(R.array.g1_regions);
		title = (TextView) findViewById(R.id.g1_pickTitle);
		ListView list = (ListView) findViewById(R.id.g1_pickList);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = items.get(position);
				if (mCurrentProviceName == null) {
					mCurrentProviceName = name;
					showCities();
				} else if (mCurrentCityName == null) {
					mCurrentCityName = name;
					showDistricts();
				} else {
					Intent intent = new Intent();
					intent.putExtra("mCurrentProviceName", mCurrentProviceName);
					intent.putExtra("mCurrentCityName", mCurrentCityName);
					intent.putExtra("mCurrentDistrictName", name);
					setResult(0, intent);
					finish();
				}
			}
		});
		showProvinces();
	}

	private void showProvinces() {
		items.clear();
		for (String r : regions) {
			// Several entries can share a province, so duplicates are skipped while first-seen
			// order is kept.
			String p = r.split("\\|")[0];
			if (!items.contains(p)) {
				items.add(p);
			}
		}
		title.setText(R.string.g1_pick_province);
		adapter.notifyDataSetChanged();
	}

	private void showCities() {
		items.clear();
		for (String r : regions) {
			String[] s = r.split("\\|");
			if (s[0].equals(mCurrentProviceName)) {
				// There is no duplicate check here, so two entries with the same province and city
				// would list that city twice.
				items.add(s[1]);
			}
		}
		title.setText(mCurrentProviceName);
		adapter.notifyDataSetChanged();
	}

	private void showDistricts() {
		items.clear();
		for (String r : regions) {
			String[] s = r.split("\\|");
			if (s[0].equals(mCurrentProviceName) && s[1].equals(mCurrentCityName)) {
				// Districts from every matching entry are added in array order.
				for (String d : s[2].split(",")) {
					items.add(d);
				}
			}
		}
		title.setText(mCurrentProviceName + " " + mCurrentCityName);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Back closes at any step without a result; it does not return to the previous list.
	 */
	public void back(View view) {
		finish();
	}
}
