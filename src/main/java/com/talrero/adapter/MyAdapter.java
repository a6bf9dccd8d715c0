/*
 * Applies the same paging pattern to any prebuilt views: each view is its own page key, added on
 * instantiate and removed on destroy. Each view in the list must therefore have no other parent
 * while the pager shows it.
 */
package com.talrero.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/* 把几页现成的 View 放进 ViewPager */
public class MyAdapter extends PagerAdapter {
	private List<View> views;

	public MyAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
