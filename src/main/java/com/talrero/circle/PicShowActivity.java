/*
 * Full-screen image viewer. onCreate collects count URLs from numbered extras and feeds them to a
 * ViewPager. An "n/total" label is kept in step with the selected page. Tapping any image closes
 * the viewer.
 */
package com.talrero.circle;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 看大图：extras 为 image0..image{count-1}（图片地址）、count、position（先显示第几张）；
 * 左右滑动翻页，点图片关闭。
 */
public class PicShowActivity extends Activity {

	private List<String> urls = new ArrayList<String>();
	private TextView indexTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widgets_pic_show);
		// Missing extras give 0, so without a count the pager is empty and the first page is
		// shown.
		int count = getIntent().getIntExtra("count", 0);
		int position = getIntent().getIntExtra("position", 0);
		for (int i = 0; i < count; i++) {
			urls.add(getIntent().getStringExtra("image" + i));
		}
		indexTV = (TextView) findViewById(R.id.widgets_pic_index);
		ViewPager pager = (ViewPager) findViewById(R.id.widgets_pic_pager);
		pager.setAdapter(new PicAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Page indexes are 0-based and showIndex adds 1, e.g. page 2 of 5 shows "3/5".
				showIndex(position);
			}
		});
		pager.setCurrentItem(position);
		// Called directly because setting the current item may not report a page change, e.g. when
		// position is already 0.
		showIndex(position);
	}

	private void showIndex(int position) {
		indexTV.setText((position + 1) + "/" + urls.size());
	}

	class PicAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its ImageView, so an identity comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(PicShowActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ImageLoader.getInstance().displayImage(urls.get(position), image);
			// The view is added here and removed in destroyItem, as the pager creates and drops
			// pages while the user swipes.
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
