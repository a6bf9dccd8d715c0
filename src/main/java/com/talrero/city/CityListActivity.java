/*
 * Lets the user choose a city from a fixed resource list, showing the current city passed in; a
 * tap returns the chosen name and closes. Back closes without setting a result, so the caller gets
 * the default cancelled code instead of 1.
 */
package com.talrero.city;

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

/* 选城市：显示当前城市（extra currentcity），点一个城市返回 resultCode 1 和 extra city */
public class CityListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.g1_city_list);
		TextView current = (TextView) findViewById(R.id.g1_currentCity);
		current.setText("当前城市：" + getIntent().getStringExtra("currentcity"));
		final String[] cities = getResources().getStringArray(R.array.g1_cities);
		ListView list = (ListView) findViewById(R.id.g1_cityList);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("city", cities[position]);
				// The code 1 differs from RESULT_OK, which is -1, so the caller must check for 1.
				setResult(1, intent);
				finish();
			}
		});
	}

	public void back(View view) {
		finish();
	}
}
