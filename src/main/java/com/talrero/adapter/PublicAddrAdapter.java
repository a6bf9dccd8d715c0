/*
 * Lists followed accounts and shows a letter header on the first row of each group. getView asks
 * getPositionForSection for the first row whose sort letter matches this row's, and shows the
 * header only when that row is the current one. updateListView replaces the list and redraws.
 */
package com.talrero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrero.model.PublicAddrModel;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/* 关注的公众号列表：按首字母分组，显示头像和名字 */
public class PublicAddrAdapter extends BaseAdapter {
	private List<PublicAddrModel> list;
	private Context mContext;

	public PublicAddrAdapter(Context mContext, List<PublicAddrModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void updateListView(List<PublicAddrModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.g1_addr_item, null);
		}
		TextView letter = (TextView) view.findViewById(R.id.g1_catalog);
		ImageView head = (ImageView) view.findViewById(R.id.g1_headImage);
		TextView name = (TextView) view.findViewById(R.id.g1_name);
		// Example: sort letters A, A, B give headers on rows 0 and 2 only. Groups must be
		// contiguous, so the list has to be sorted by letter, and getSortLetters must be non-empty
		// for charAt(0).
		PublicAddrModel model = list.get(position);
		// 分组的第一行显示字母
		if (position == getPositionForSection(model.getSortLetters().charAt(0))) {
			letter.setVisibility(View.VISIBLE);
			letter.setText(model.getSortLetters());
		} else {
			letter.setVisibility(View.GONE);
		}
		name.setText(model.getJccname());
		ImageLoader.getInstance().displayImage(model.getHeadimg(), head);
		return view;
	}

	/* 该字母首次出现的位置，没有则为 -1 */
	public int getPositionForSection(int section) {
		// This is a linear scan from the top, so each bind makes up to getCount comparisons.
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
