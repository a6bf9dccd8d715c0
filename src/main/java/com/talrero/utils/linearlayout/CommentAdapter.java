/*
 * Adapts a list of comment maps to rows showing each map's "user" text. Tapping a row starts the
 * sub-comment screen for result with request code 1. The intent carries the post id and position
 * given at construction, plus the tapped comment's id and "eachName".
 */
package com.talrero.utils.linearlayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrero.circle.CircleSubCommentActivity;
import com.jiuchacha.jcc.R;

import java.util.List;
import java.util.Map;

/**
 * 朋友圈一条动态下的评论：每行显示 "user"（"名字:内容" 或 "A回复B:内容"）；
 * 点一行打开回复框回复这条评论，结果以请求码 1 回到所在的页面。
 */
public class CommentAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;
	private String infoId;
	/**
	 * Position of the owning post; it is only forwarded in the reply intent.
	 */
	private int position;

	public CommentAdapter(Context context, List<Map<String, String>> list, String infoId, int position) {
		this.context = context;
		this.list = list;
		this.infoId = infoId;
		this.position = position;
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
		if (convertView == null) {
			// A convert view, when offered, is reused. MyLinearLayoutForListView always passes
			// null, so there each row is inflated anew.
			convertView = LayoutInflater.from(context).inflate(R.layout.widgets_comment_item, parent, false);
		}
		final Map<String, String> map = list.get(i);
		TextView text = (TextView) convertView.findViewById(R.id.widgets_comment_text);
		text.setText(map.get("user"));
		// The context must be an Activity, since the click casts it in order to start the screen
		// for a result.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CircleSubCommentActivity.class);
				intent.putExtra("infoId", infoId);
				intent.putExtra("position", position);
				intent.putExtra("parentCommentId", map.get("commentId"));
				intent.putExtra("commentId", map.get("commentId"));
				intent.putExtra("eachName", map.get("eachName"));
				((Activity) context).startActivityForResult(intent, 1);
			}
		});
		return convertView;
	}
}
