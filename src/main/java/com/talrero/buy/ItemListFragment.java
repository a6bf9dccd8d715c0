/*
 * Groups entries written as section, dash, rest into labelled sections with counts, and turns a
 * tapped row into the offset of that section's first entry. init fills foodsection and mygoodsbean
 * through getSection and posts the labels on EventBus, which also reaches this fragment's
 * onEventMainThread. A row tap sums earlier section counts and posts the sum as an Integer.
 */
package com.talrero.buy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jiuchacha.jcc.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ItemListFragment extends Fragment {
	private ViewGroup mview;
	private ListView ly_section;
	private LinearLayout ly_search;
	private String[] mFoods=new String[0];
	/**
	 * One bean per section, in input order; the click handler depends on that order. Both lists
	 * are only appended to.
	 */
	private ArrayList<GoodsBean> mygoodsbean=new ArrayList<GoodsBean>();
	ArrayList<String> foodsection=new ArrayList<String>();
	private Item_list_adapter myItemlist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering before onCreateView means init's post of foodsection also reaches this
		// fragment.
		EventBus.getDefault().register(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mview = (ViewGroup) inflater.inflate(R.layout.itemlist_layout, null);
		init();
		return mview;
	}

	private void init() {
		myItemlist = new Item_list_adapter(getActivity(),new ArrayList<ProductInfo>(),0);

		ly_search = (LinearLayout) mview.findViewById(R.id.ly_search);
		ly_section = (ListView) mview.findViewById(R.id.ly_section);
		ly_section.setAdapter(myItemlist);
		getSection(mFoods);

		EventBus.getDefault().post(foodsection);

		ly_section.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int index=0;
				// With sections A(2) and B(1), tapping row 1 adds only A's count and posts 2, the
				// first B entry.
				for(int i=0;i<=position-1;i++){
					index+=mygoodsbean.get(i).getNum();
				}
				EventBus.getDefault().post(index);

			}
		});
	}

	public void onEventMainThread(ArrayList<String> foodsection) {
	    myItemlist.notifyDataSetChanged();
	}

	// Groups the entries by the part before "-" and records each group's size
	private ArrayList<String> getSection(String[] mFoods) {
		// With no entries there is no section. With exactly one, the loop never runs and nothing is recorded.
		if (mFoods.length==0) {
			return foodsection;
		}
		String lastSection=mFoods[0].split("-")[0];
		int index=0;
		int last_i=0;
		int length=mFoods.length;
		boolean isfirst = true;
		// For {"A-1","A-2","B-1"}, i=2 changes section, adding "A(2)" with num 2.
		for (int i = 1; i<mFoods.length;i++) {
			if(!mFoods[i].split("-")[0].toString().equals(lastSection)){
				if (isfirst) {
					foodsection.add(lastSection+"("+i+")");// 如果是第一组的数据
					isfirst=false;
				} else {
					foodsection.add(lastSection+"("+(i-last_i)+")");
				}

				GoodsBean gbt =new GoodsBean();
				gbt.setSection(lastSection);
				gbt.setIndex(index);
				gbt.setNum(i-last_i);
				mygoodsbean.add(gbt);

				lastSection=mFoods[i].split("-")[0];

				last_i=i;
				index++;
			}
			// The last index closes the open section, so "B(1)" gets num 3-2=1.
			if (mFoods.length<=i+1) {
				GoodsBean gbt =new GoodsBean();
				gbt.setSection(lastSection);
				gbt.setIndex(index);
				gbt.setNum(i+1-last_i);
				foodsection.add(lastSection+"("+(i+1-last_i)+")");
				last_i=i;
				index++;
				mygoodsbean.add(gbt);

			}
		}
		return foodsection;

	}

}
