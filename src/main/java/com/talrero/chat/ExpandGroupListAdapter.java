/*
 * Renders FriendProfile rows from chat_friend_item with name and avatar and, in selectable mode, a
 * checkbox that mirrors each profile's selected flag. The list is kept by reference, so changing
 * it and calling notifyDataSetChanged redraws the rows.
 */
package com.talrero.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 好友列表：头像、名字，可选择时带勾选框
 */
public class ExpandGroupListAdapter extends BaseAdapter {

	private Context context;
	private List<FriendProfile> list;
	private boolean isSelectable;

	public ExpandGroupListAdapter(Context context, List<FriendProfile> list,
			boolean isSelectable) {
		this.context = context;
		this.list = list;
		this.isSelectable = isSelectable;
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
		// Recycled rows come back with old content, so every view below is set again on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.chat_friend_item, null);
		}
		ImageView avatar = (ImageView) convertView.findViewById(R.id.chatFriendAvatar);
		TextView name = (TextView) convertView.findViewById(R.id.chatFriendName);
		CheckBox select = (CheckBox) convertView.findViewById(R.id.chatFriendSelect);
		FriendProfile profile = list.get(position);
		name.setText(profile.getName());
		// The default image is set first so a recycled row never keeps a previous friend's avatar
		// while a URL loads or when there is none.
		avatar.setImageResource(R.drawable.default_useravatar);
		// A null or empty avatar address keeps the default image.
		if (profile.getAvatarRes() != null && !"".equals(profile.getAvatarRes())) {
			ImageLoader.getInstance().displayImage(profile.getAvatarRes(), avatar);
		}
		select.setVisibility(isSelectable ? View.VISIBLE : View.GONE);
		// The checkbox only reflects the profile's flag, so a selection change must update the
		// profile and then refresh the adapter.
		select.setChecked(profile.isSelected());
		return convertView;
	}
}
