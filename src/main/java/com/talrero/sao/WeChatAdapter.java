/*
 * Binds a list of PublicUserInfo posts to ListView rows, each showing an avatar, name, sex icon,
 * time, text and a nested comment list, using the view holder pattern to reuse inflated rows.
 * Tapping a nested comment or the subComment view opens DarenSubCommentActivity for a reply. Those
 * handlers take the logged-in user id and main comment id from static fields of
 * DaRenDetailActivity; an empty user id instead prompts a login through the shared listener. A
 * long press on the text offers to copy it to the clipboard. Handlers are reattached on every
 * getView and look the post up by the captured position, because the holder and mUserInfo fields
 * are overwritten for each row bound.
 */
package com.talrero.sao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrero.model.PublicUserInfo;
import com.talrero.user.LoginActivity;
import com.talrero.utils.linearlayout.MyPublicLinearLayoutForListView;
import com.talrero.utils.linearlayout.PublicCommentAdapter;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

class WeChatAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept by reference, so changes the caller makes to it show here once the
	 * adapter is notified.
	 */
	private List<PublicUserInfo> mList;// 消息对象数组
	private Context mContext;// 运行上下文
	/**
	 * Holder of the row currently being bound; it is reassigned on each getView, so it only means
	 * something within that call.
	 */
	ViewHolder holder;// 自定义控件集合
	/**
	 * Post of the row most recently bound; each getView and the comment click handler overwrite
	 * it.
	 */
	private PublicUserInfo mUserInfo;// 消息对象
	PublicCommentAdapter adapter;
	String infoId;
	Callback callBack;
	int count;
	// 构造函数
	public WeChatAdapter(Context context, List<PublicUserInfo> contentList,
			Callback callBack) {
		mList = contentList;
		mContext = context;
		this.callBack = callBack;
	}

	// 获取ListView的item的总数
	@Override
	public int getCount() {
		return mList.size();
	}

	// 获取 ListView的每个item对象
	@Override
	public PublicUserInfo getItem(int position) {
		return mList.get(position);
	}

	// 获取ListView的每个item的id
	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they shift whenever items are inserted or removed.
		return position;
	}

	// 获取每个position位置的View
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 如果view为空，则新建view
		if (convertView == null) {

			// A new row looks up its child views once and caches them in the holder, stored as the
			// view's tag, so recycled rows skip findViewById.
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_public_persona_detail_item, parent,
					false);

			// 初始化控件
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.userName = (TextView) convertView.findViewById(R.id.userName);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.image = (ImageView) convertView
					.findViewById(R.id.profile_image);
			holder.commentIcon = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.comment = (MyPublicLinearLayoutForListView) convertView
					.findViewById(R.id.listView1);
			holder.subComment = (TextView) convertView
					.findViewById(R.id.subComment);
			holder.zanCount = (TextView) convertView.findViewById(R.id.zanCount);
			holder.zanImage = (ImageView) convertView.findViewById(R.id.zanImage);
			holder.sexImage=(ImageView)convertView.findViewById(R.id.sexImage);
			// These two views are hidden at inflation and this adapter sets nothing else on them,
			// so recycled rows keep them hidden.
			holder.zanCount.setVisibility(View.GONE);
			holder.zanImage.setVisibility(View.GONE);
			// 保存视图持有者
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mUserInfo = getItem(position);// 获取当前消息对象
		if (mList != null && mList.size() > 0) {
			ImageLoader.getInstance().displayImage(mUserInfo.getHeadImage(),
					holder.image);
			holder.userName.setText(mUserInfo.getUserName());
			// Sex "0" selects the man icon; any other value, including null, selects the other
			// icon.
			if("0".equals(mUserInfo.getSex())){
				holder.sexImage.setImageResource(R.drawable.around_sex_man);
			}else{
				holder.sexImage.setImageResource(R.drawable.around_sex_faman);
			}
			holder.time.setText(mUserInfo.getTime());
			holder.content.setText(mUserInfo.getContent());

			// A fresh comment adapter is built on every bind, and setAdapter runs before
			// removeView and bindView so both calls work from this row's comments.
			adapter = new PublicCommentAdapter(mContext, mUserInfo.getComment());// 绑定评论数据
			holder.comment.setAdapter(adapter);
			holder.comment.removeView();
			holder.comment.bindView();
			// An infoId of "0" hides every content view and leaves an empty row. Any other value
			// shows them all again, which a recycled row that was hidden earlier needs.
			if ("0".equals(mUserInfo.getInfoId())) {
				holder.image.setVisibility(View.GONE);
				holder.content.setVisibility(View.GONE);
				holder.userName.setVisibility(View.GONE);
				holder.time.setVisibility(View.GONE);
				holder.comment.setVisibility(View.GONE);
				holder.subComment.setVisibility(View.GONE);
				holder.sexImage.setVisibility(View.GONE);
				holder.commentIcon.setVisibility(View.GONE);
			}else{
				holder.image.setVisibility(View.VISIBLE);
				holder.content.setVisibility(View.VISIBLE);
				holder.userName.setVisibility(View.VISIBLE);
				holder.time.setVisibility(View.VISIBLE);
				holder.comment.setVisibility(View.VISIBLE);
				holder.subComment.setVisibility(View.VISIBLE);
				holder.sexImage.setVisibility(View.VISIBLE);
				holder.commentIcon.setVisibility(View.VISIBLE);
			}
			// Tapping a nested comment replies to it: index selects the comment map in this post's
			// list, and the reply screen starts with request code 3.
			holder.comment
					.setOnItemClickListener(new MyPublicLinearLayoutForListView.OnItemClickListener() {

						@Override
						public void onItemClicked(View view, Object item,
								final int index) {
							// An empty user id means no one is logged in, so the login prompt is
							// shown instead.
							if(!"".equals(DaRenDetailActivity.userid)){
							mUserInfo = mList.get(position);
							mUserInfo.getInfoId();
							List<Map<String, String>> comment = mUserInfo
									.getComment();
							Map<String, String> map = comment.get(index);
							String parentId = map.get("parentCommentId");
							String grandParentCommentId = map
									.get("grandParentCommentId");
							String eachName = map.get("eachName");
							String commentId = map.get("commentId");
							String userId = map.get("userId");
							// A reply to one's own comment is refused with a dialog. Otherwise
							// parentCommentId carries the tapped comment's own commentId, while
							// grandParentCommentId and eachName are copied from its map.
							if (!userId.equals(DaRenDetailActivity.userid)) {
								Intent intent = new Intent(mContext,
										DarenSubCommentActivity.class);
								intent.putExtra("commentId",
										DaRenDetailActivity.MaincommentId);
								intent.putExtra("grandParentCommentId",
										grandParentCommentId);
								intent.putExtra("parentCommentId", commentId);
								intent.putExtra("position", position);
								intent.putExtra("eachName", eachName);
								((Activity) mContext).startActivityForResult(intent, 3);
							} else {
								new AlertDialog.Builder(mContext)
										.setMessage("不能对自己回复")
										.setPositiveButton("确定", null).show();
							}
						}else{
							new AlertDialog.Builder(mContext).setMessage("请先登录")
									.setPositiveButton("确定", listener)
									.setNegativeButton("取消", null).show();
						}
					}});
					// The subComment view replies to the post itself: both grandParentCommentId
					// and parentCommentId are the post's commentId, and request code 2 sets this
					// apart from the nested reply's 3.
					holder.subComment
							.setOnClickListener(new android.view.View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (!"".equals(DaRenDetailActivity.userid)) {

										PublicUserInfo publicUserInfo = mList
												.get(position);
										Intent intent = new Intent(mContext,
												DarenSubCommentActivity.class);
										intent.putExtra("commentId",
												DaRenDetailActivity.MaincommentId);
										intent.putExtra(
												"grandParentCommentId",
												publicUserInfo.getCommentId());
										intent.putExtra("parentCommentId",
												publicUserInfo.getCommentId());
										intent.putExtra("position", position);
										((Activity) mContext).startActivityForResult(intent, 2);
									}else{
										new AlertDialog.Builder(mContext).setMessage("请先登录")
										.setPositiveButton("确定", listener)
										.setNegativeButton("取消", null).show();
									}

								}
							});
			holder.content.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// The post is captured as final here, so the dialog's button copies the text
					// of the row that was pressed even if later binds change the fields.
					final PublicUserInfo publicUserInfo = mList.get(position);
					new AlertDialog.Builder(mContext).setMessage("确定要复制文字吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(publicUserInfo.getContent());
						}
					})
					.setNegativeButton("取消", null).show();
					// Returning false leaves the long press unconsumed, so other long-click
					// handling on the view can still run.
					return false;
				}
			});

		}
		return convertView;
	}

	/**
	 * Shared positive action of both login prompts; it opens LoginActivity.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			mContext.startActivity(intent);
		}
	};

	/*
	 * 自定义控件集合
	 */
	public class ViewHolder {

		TextView content;
		TextView userName;
		TextView time;
		ImageView image;
		ImageView productImage;
		TextView tv_comment_content;
		MyPublicLinearLayoutForListView comment;
		TextView subComment;
		ImageView commentIcon;
		TextView zanCount;
		ImageView zanIcon;
		ImageView zanImage;
		ImageView sexImage;
	}

	public interface Callback {
		public void click(View v, int pos);
	}
}
