/*
 * Adapts a list of reply maps to text rows that show each map's "wholeContent" value, inflating
 * the same row layout as CommentAdapter.
 */
package com.talrero.utils.linearlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jiuchacha.jcc.R;

import java.util.List;
import java.util.Map;

/**
 * 达人点评下的回复：每行显示 "wholeContent"（"名字:内容" 或 "A回复B:内容"）。
 */
public class PublicCommentAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;

	public PublicCommentAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	/**
	 * Item ids are positions, so they are not stable across list changes.
	 */
	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A non-null convert view is reused; the text is always reset, so a recycled row shows
			// only the current item.
			convertView = LayoutInflater.from(context).inflate(R.layout.widgets_comment_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.widgets_comment_text);
		text.setText(list.get(i).get("wholeContent"));
		return convertView;
	}
}
