/*
 * Adapter for a personal album list. Each row shows a PersonalPage's time, one picture and one
 * text, and each is picked in a fallback order.
 */
package com.talrero.circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrero.model.PersonalPage;
import com.talrero.utils.NullFomat;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人相册页的一行：日期、第一张图（或分享的图片）、文字（或分享描述）
 */
public class PersonalAdapter extends BaseAdapter {

	private Context context;
	private List<PersonalPage> list = new ArrayList<PersonalPage>();

	public PersonalAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the list reference only; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setData(List<PersonalPage> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.circle_personal_item, null);
		}
		TextView timeTV = (TextView) convertView.findViewById(R.id.personalTime);
		ImageView image = (ImageView) convertView.findViewById(R.id.personalImage);
		TextView contentTV = (TextView) convertView.findViewById(R.id.personalContent);
		PersonalPage page = list.get(position);
		timeTV.setText(page.getTime());
		String imageUrl = "";
		// The first uploaded image wins, and the product image is used only when there are none.
		// getImages must not return null.
		if (page.getImages().size() > 0) {
			imageUrl = page.getImages().get(0).getUrls();
		} else {
			imageUrl = NullFomat.nullSafeString2(page.getProductImage());
		}
		// An empty URL hides the image. Otherwise the image is made visible again, since a
		// recycled row may have been hidden.
		if ("".equals(imageUrl)) {
			image.setVisibility(View.GONE);
		} else {
			image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(imageUrl, image);
		}
		String text = NullFomat.nullSafeString2(page.getContent());
		// Text falls back to the share description when content is empty, e.g. a row that is only
		// a share shows its description.
		if ("".equals(text)) {
			text = NullFomat.nullSafeString2(page.getShareDesc());
		}
		contentTV.setText(text);
		return convertView;
	}
}
