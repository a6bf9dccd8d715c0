/*
 * Adapter for a grid of images: each cell shows the URL from the matching UserImgs entry, loaded
 * through the shared ImageLoader.
 */
package com.talrero.circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrero.model.UserImgs;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 九宫格里的图片：每格显示一张 UserImgs 的地址。
 */
public class MyGridAdapter extends BaseAdapter {

	/**
	 * Kept by reference, so changes to the caller's list appear after notifyDataSetChanged.
	 */
	private List<UserImgs> list;
	private Context context;

	public MyGridAdapter(List<UserImgs> list, Context context) {
		this.list = list;
		this.context = context;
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
			// Inflating against parent with attach set to false keeps the cell's layout parameters
			// from the XML.
			convertView = LayoutInflater.from(context).inflate(R.layout.widgets_grid_image, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.widgets_grid_image);
		// Also called for recycled cells, so each cell is given its current URL every time.
		ImageLoader.getInstance().displayImage(list.get(position).getUrls(), image);
		return convertView;
	}
}
