/*
 * Adapts a list of article maps to rows that load the "headimag" URL into an image through the
 * shared ImageLoader instance and show "title" and "time" as text.
 */
package com.talrero.utils.linearlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 公众号一次推送里除头条外的文章：每行显示图片 "headimag"、标题 "title" 和时间 "time"。
 */
public class PersonalAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The list is kept by reference, so getCount reflects later changes to it whenever the owning
	 * view rebinds.
	 */
	private List<Map<String, String>> list;

	public PersonalAdapter(Context context, List<Map<String, String>> list) {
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

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		// A supplied convert view is reused and all three fields are overwritten, so nothing
		// carries over from its earlier item.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.widgets_personal_item, parent, false);
		}
		Map<String, String> map = list.get(i);
		ImageView image = (ImageView) convertView.findViewById(R.id.widgets_personal_image);
		TextView title = (TextView) convertView.findViewById(R.id.widgets_personal_title);
		TextView time = (TextView) convertView.findViewById(R.id.widgets_personal_time);
		ImageLoader.getInstance().displayImage(map.get("headimag"), image);
		title.setText(map.get("title"));
		time.setText(map.get("time"));
		return convertView;
	}
}
