/*
 * Pages a fixed list of ImageViews in a ViewPager. instantiateItem adds the view for a position to
 * the container and returns that same view as the page key, which isViewFromObject matches by
 * identity. destroyItem removes it again, because a view that still has a parent cannot be added a
 * second time.
 */
package com.talrero.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/* 详情页顶部的图片轮播 */
public class MainAdverAdapter extends PagerAdapter {
	private List<ImageView> imageViews;

	public MainAdverAdapter(List<ImageView> imageViews, Context context) {
		this.imageViews = imageViews;
	}

	@Override
	public int getCount() {
		return imageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(imageViews.get(position));
		return imageViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
