/*
 * Feeds a ListView of circle posts. getView inflates or reuses a row, caches its child views in a
 * ViewHolder tag, and fills them from the UserInfo at that position, choosing the preview block by
 * the item's typeId string. Row taps open profile, picture, comment, detail or web screens.
 * Barcode-type shares start MyTask, which posts the barcode with location and user id and picks
 * one of four result screens from the reply. Deleting goes through a confirm dialog whose shared
 * listener starts DeleteTask with the infoId field. The holder, mUserInfo and infoId fields are
 * overwritten on every call, so click handlers look the item up again by position when they fire.
 */
package com.talrero.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.activity.pub.PersonalDetailActivity;
import com.talrero.buy.BuyShopMainActivity;
import com.talrero.circle.dating.DatingDetailActivity;
import com.talrero.circle.dating.DatingTouDetailActivity;
import com.talrero.model.UserImgs;
import com.talrero.model.UserInfo;
import com.talrero.sao.CaptureResultAllActivity;
import com.talrero.sao.CaptureResultHaveACCActivity;
import com.talrero.sao.CaptureResultNoPriceActivity;
import com.talrero.sao.CaptureResultNoProductActivity;
import com.talrero.sao.DaRenDetailActivity;
import com.talrero.utils.RequestPath;
import com.talrero.utils.linearlayout.CommentAdapter;
import com.talrero.utils.linearlayout.MyLinearLayoutForListView;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.thefinestartist.finestwebview.FinestWebView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WeChatAdapter extends BaseAdapter {
	/**
	 * Backing list. It is read by getCount, getItem and every click handler, and DeleteTask
	 * shrinks it in place. The one-argument constructor leaves it null, so setData must run before
	 * the list asks for a count.
	 */
	private List<UserInfo> mList;
	private Context mContext;
	/**
	 * Item of the row being bound. Every getView call and click handler overwrites it, so it only
	 * names the right item just after it is assigned.
	 */
	private UserInfo mUserInfo;
	// 声明ViewHolder
	ViewHolder holder;
	/**
	 * Replaced by a new CommentAdapter for each bound row, so after a layout pass it refers to the
	 * last row filled.
	 */
	public static CommentAdapter adapter;
	/**
	 * One-space prefix built just before addClickablePart is called. That method copies it and
	 * shifts every name span by its length.
	 */
	SpannableString spanStr;
	/**
	 * Post id picked by the last comment or delete tap. The delete dialog's listener reads it when
	 * the user confirms.
	 */
	String infoId;

	// 添加点赞图标的点击监听事件
	Callback callBack;

	public WeChatAdapter(Context context, List<UserInfo> contentList,
			Callback callback) {
		mList = contentList;
		mContext = context;
		callBack = callback;
	}

	public WeChatAdapter(Context _context) {
		mContext = _context;
	}

	/**
	 * Swaps the backing list without refreshing it, so callers need notifyDataSetChanged
	 * afterwards for the view to redraw.
	 */
	public void setData(List<UserInfo> _list) {
		mList = _list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public UserInfo getItem(int position) {
		return mList.get(position);
	}

	/**
	 * 获取当前布局item的位置
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 1、加载布局 2、获得控件的引用--加载xml为view 3、ListView中的所有item都有相同的控件 3、加载控件的数据
	 */

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row inflates the layout once and stores every child view in a ViewHolder tag. A
		// recycled row reads the tag back, so the child lookups happen once per row view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.jzj_circle_item, parent, false);
			holder.gridView = (NoScrollGridView) convertView
					.findViewById(R.id.gridView);

			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.userName = (TextView) convertView.findViewById(R.id.userName);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.image = (ImageView) convertView
					.findViewById(R.id.profile_image);
			holder.zanLayout = (LinearLayout) convertView
					.findViewById(R.id.zanLayout);

			holder.shareLayout = (LinearLayout) convertView
					.findViewById(R.id.shareLayout);
			holder.tv_share_names = (TextView) convertView
					.findViewById(R.id.tv_share_names);
			holder.comment = (MyLinearLayoutForListView) convertView
					.findViewById(R.id.listView1);
			holder.commentLayout = (LinearLayout) convertView
					.findViewById(R.id.commentLayout);
			holder.subComment = (TextView) convertView
					.findViewById(R.id.subComment);
			holder.delete = (TextView) convertView.findViewById(R.id.delete);
			holder.shareDesc = (TextView) convertView
					.findViewById(R.id.shareDesc);
			holder.productName = (TextView) convertView
					.findViewById(R.id.productName);
			holder.zanImage = (ImageView) convertView
					.findViewById(R.id.zanImage);
			holder.zanIcon = (ImageView) convertView
					.findViewById(R.id.iv_share_heart);
			
			holder.productImage = (ImageView) convertView
					.findViewById(R.id.productImage);
			holder.oneImage = (ImageView) convertView
					.findViewById(R.id.oneImage);
			holder.zhanBtn = (TextView) convertView
					.findViewById(R.id.zhanBtn);
			convertView.setTag(holder);
		} else {
			/**
			 * 缓存convertView
			 */
			holder = (ViewHolder) convertView.getTag();
		}

		/**
		 * 赋值 --把数据加入到相对应的控件
		 */
		mUserInfo = getItem(position);
		// The like icon carries the post id as its tag, so the Callback can tell which post was
		// tapped from the view alone.
		holder.zanImage.setTag(mUserInfo.getInfoId());

		if (mList != null && mList.size() > 0) {

			// typeId picks the preview. 1, 2, 5 and 6 show the share block with description and
			// product image; 3 and 7 add the labelled productName line; 4 shows name and
			// description without labels; 0 shows the post's own pictures. Any other value leaves
			// whatever visibilities the recycled row had.
			if ("1".equals(mUserInfo.getTypeId())) {
				holder.gridView.setVisibility(View.GONE);
				holder.oneImage.setVisibility(View.GONE);
				holder.shareLayout.setVisibility(View.VISIBLE);
				holder.productName.setVisibility(View.GONE);
				holder.shareDesc.setText(mUserInfo.getShareDesc());
				ImageLoader.getInstance().displayImage(
						mUserInfo.getProductImage(), holder.productImage);
			} else if ("2".equals(mUserInfo.getTypeId())) {
				holder.gridView.setVisibility(View.GONE);
				holder.oneImage.setVisibility(View.GONE);
				holder.shareLayout.setVisibility(View.VISIBLE);
				holder.productName.setVisibility(View.GONE);
				holder.shareDesc.setText(mUserInfo.getShareDesc());
				ImageLoader.getInstance().displayImage(
						mUserInfo.getProductImage(), holder.productImage);
			} else if ("3".equals(mUserInfo.getTypeId())) {
				holder.gridView.setVisibility(View.GONE);
				holder.oneImage.setVisibility(View.GONE);
				holder.shareLayout.setVisibility(View.VISIBLE);
				holder.productName.setVisibility(View.VISIBLE);
				holder.productName.setText("主题：" + mUserInfo.getProductName());
				// A sharedTypeId of 9 replaces the address line with the fixed label 投票.
				if ("9".equals(mUserInfo.getSharedTypeId())) {
					holder.shareDesc.setText("投票");
				}else{
					holder.shareDesc.setText("地址：" + mUserInfo.getShareDesc());	
				}
				ImageLoader.getInstance().displayImage(
						mUserInfo.getProductImage(), holder.productImage);
			} else if ("4".equals(mUserInfo.getTypeId())) {
				holder.gridView.setVisibility(View.GONE);
				holder.oneImage.setVisibility(View.GONE);
				holder.shareLayout.setVisibility(View.VISIBLE);
				holder.productName.setVisibility(View.VISIBLE);
				holder.productName.setText(mUserInfo.getProductName());
				holder.shareDesc.setText(mUserInfo.getShareDesc());
				ImageLoader.getInstance().displayImage(
						mUserInfo.getProductImage(), holder.productImage);
			} else if ("0".equals(mUserInfo.getTypeId())) {
				// Two or more pictures go into the grid, exactly one goes into the single
				// ImageView with its own tap handler, and none hides all three blocks. For
				// example, 3 images show the grid and 1 image shows oneImage.
				if (mUserInfo.getImages().size() > 1) {
					holder.shareLayout.setVisibility(View.GONE);
					holder.oneImage.setVisibility(View.GONE);
					holder.gridView.setVisibility(View.VISIBLE);
					holder.gridView.setAdapter(new MyGridAdapter(mUserInfo
							.getImages(), mContext));
				} else if (mUserInfo.getImages().size() <= 1
						&& mUserInfo.getImages().size() > 0) {
					holder.shareLayout.setVisibility(View.GONE);
					holder.oneImage.setVisibility(View.VISIBLE);
					holder.gridView.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(
							mUserInfo.getImages().get(0).getUrls(), holder.oneImage);
					holder.oneImage.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// Each picture URL goes into the bundle as image0, image1 and
									// so on. count is set to the list size and position to 0, so
									// the viewer opens on the only picture.
									Bundle bundle = new Bundle();
									mUserInfo = mList.get(position);
									List<UserImgs> images = mUserInfo.getImages();
									for (int i = 0; i < images.size(); i++) {
										bundle.putString("image" + i, images
												.get(i).getUrls());
									}
									Intent intent = new Intent(mContext,
											PicShowActivity.class);
									intent.putExtras(bundle);
									intent.putExtra("position", 0);
									intent.putExtra("count", images.size());
									mContext.startActivity(intent);
								}
							});
				} else {
					holder.shareLayout.setVisibility(View.GONE);
					holder.oneImage.setVisibility(View.GONE);
					holder.gridView.setVisibility(View.GONE);
				}

			} else if ("5".equals(mUserInfo.getTypeId())) {
				holder.gridView.setVisibility(View.GONE);
				holder.oneImage.setVisibility(View.GONE);
				holder.shareLayout.setVisibility(View.VISIBLE);
				holder.productName.setVisibility(View.GONE);
				holder.shareDesc.setText(mUserInfo.getShareDesc());
				ImageLoader.getInstance().displayImage(
						mUserInfo.getProductImage(), holder.productImage);
			} else if ("6".equals(mUserInfo.getTypeId())) {
				holder.gridView.setVisibility(View.GONE);
				holder.oneImage.setVisibility(View.GONE);
				holder.shareLayout.setVisibility(View.VISIBLE);
				holder.productName.setVisibility(View.GONE);
				holder.shareDesc.setText(mUserInfo.getShareDesc());
				ImageLoader.getInstance().displayImage(
						mUserInfo.getProductImage(), holder.productImage);
			} else if ("7".equals(mUserInfo.getTypeId())) {
				holder.gridView.setVisibility(View.GONE);
				holder.oneImage.setVisibility(View.GONE);
				holder.shareLayout.setVisibility(View.VISIBLE);
				holder.productName.setVisibility(View.VISIBLE);
				if ("9".equals(mUserInfo.getSharedTypeId())) {
					holder.productName.setText("投票");
				}else{
					holder.productName.setText("地址：" + mUserInfo.getProductName());	
				}
				holder.shareDesc.setText("时间：" + mUserInfo.getShareDesc());
				ImageLoader.getInstance().displayImage(
						mUserInfo.getProductImage(), holder.productImage);
			}

			// Only activity posts (typeId 7) get the 我发布了一个活动： prefix. The length check below
			// measures the raw content without it.
			if ("7".equals(mUserInfo.getTypeId())) {
				holder.content.setText("我发布了一个活动："
						+ mUserInfo.getContent());
			} else {
				holder.content.setText(mUserInfo.getContent());
			}

			// More than 110 characters of raw content shows the expand button; 110 or fewer hides
			// it.
			if (mUserInfo.getContent().length() > 110) {
				holder.zhanBtn.setVisibility(View.VISIBLE);
			} else {
				holder.zhanBtn.setVisibility(View.GONE);
			}

			// longContent is keyed by the content text. A value of "true" collapses the text to 6
			// lines with the 全文 label. "false" or no entry shows the full text (10000 lines) with
			// 收起, so a long post is expanded until its button is first tapped.
			if ("true".equals(mUserInfo.getLongContent().get(mUserInfo.getContent()))) {
				holder.content.setMaxLines(6);
				holder.zhanBtn.setText("全文");
			} else {
				holder.content.setMaxLines(10000);
				holder.zhanBtn.setText("收起");
			}

			holder.time.setText(mUserInfo.getTime());
			holder.userName.setText(mUserInfo.getUserName());
			ImageLoader.getInstance().displayImage(mUserInfo.getHeadImage(),
					holder.image);

			// Avatar and name open the same profile screen. Both re-read the item by position at
			// tap time, because mUserInfo may belong to another row by then.
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mUserInfo = mList.get(position);
					String userId = mUserInfo.getUserId();
					Intent intent = new Intent(mContext, PersonalActivity.class);
					intent.putExtra("targetUserId", userId);

					mContext.startActivity(intent);
				}
			});

			holder.userName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mUserInfo = mList.get(position);
					String userId = mUserInfo.getUserId();
					Intent intent = new Intent(mContext, PersonalActivity.class);
					intent.putExtra("targetUserId", userId);

					mContext.startActivity(intent);
				}
			});

			// Routes a share-block tap by typeId. 1 opens shareUrl in a web view, 2 and 4 look up
			// the barcode through MyTask, and 3 and 7 open the dating detail, or the vote screen
			// when sharedTypeId is 9. 5 opens the personal detail and 6 the DaRen detail; typeId 0
			// does nothing here.
			holder.shareLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mUserInfo = mList.get(position);
					if ("1".equals(mUserInfo.getTypeId())) {
						String shareUrl = mUserInfo.getShareUrl();

						new FinestWebView.Builder(mContext)
								.titleDefault("详情").show(shareUrl);
					} else if ("2".equals(mUserInfo.getTypeId())) {
						String barCode = mUserInfo.getBarCode();
						MyTask mt = new MyTask();
						mt.execute(barCode, BuyShopMainActivity.mLocationProvince,BuyShopMainActivity.mLocationCity,MainActivity.userid);
					} else if ("3".equals(mUserInfo.getTypeId())) {
						String pubInfoId = mUserInfo.getPubInfoId();
						String sharedTypeId = mUserInfo.getSharedTypeId();
						if ("9".equals(sharedTypeId)) {
							Intent intent = new Intent(mContext,DatingTouDetailActivity.class);
							intent.putExtra("datId", pubInfoId);
							mContext.startActivity(intent);
						}else{
							Intent intent = new Intent(mContext,DatingDetailActivity.class);
							intent.putExtra("typeId", sharedTypeId);
							intent.putExtra("datId", pubInfoId);
							mContext.startActivity(intent);
						}
					} else if ("4".equals(mUserInfo.getTypeId())) {
						String barCode = mUserInfo.getBarCode();
						MyTask mt = new MyTask();
						mt.execute(barCode, BuyShopMainActivity.mLocationProvince,BuyShopMainActivity.mLocationCity,MainActivity.userid);

					} else if ("5".equals(mUserInfo.getTypeId())) {
						String pubInfoId = mUserInfo.getPubInfoId();
						Intent intent = new Intent(mContext,PersonalDetailActivity.class);
						intent.putExtra("infoId", pubInfoId);
						intent.putExtra("shareImage", mUserInfo.getProductImage());
						mContext.startActivity(intent);
					} else if ("6".equals(mUserInfo.getTypeId())) {
						String pubInfoId = mUserInfo.getPubInfoId();
						Intent intent = new Intent(mContext,DaRenDetailActivity.class);
						intent.putExtra("commentId", pubInfoId);
						mContext.startActivity(intent);
					} else if ("7".equals(mUserInfo.getTypeId())) {
						String pubInfoId = mUserInfo.getPubInfoId();
						String sharedTypeId = mUserInfo.getSharedTypeId();
						if ("9".equals(sharedTypeId)) {
							Intent intent = new Intent(mContext,DatingTouDetailActivity.class);
							intent.putExtra("datId", pubInfoId);
							mContext.startActivity(intent);
						}else{
							Intent intent = new Intent(mContext,DatingDetailActivity.class);
							intent.putExtra("typeId", sharedTypeId);
							intent.putExtra("datId", pubInfoId);
							mContext.startActivity(intent);
						}
					}
				}
			});

			// An empty zanList hides the like row. Otherwise the names become tappable links,
			// which need LinkMovementMethod to receive touches.
			if (!("").equals(mUserInfo.getZanList())) {
				spanStr = new SpannableString(" ");
				spanStr.setSpan(holder.zanIcon, 0, 1,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				holder.tv_share_names
						.setMovementMethod(LinkMovementMethod.getInstance());
				holder.tv_share_names.setText(addClickablePart(
						mUserInfo.getZanList(), mUserInfo.getZanUser()),
						BufferType.SPANNABLE);
				holder.zanLayout.setVisibility(View.VISIBLE);
			} else {
				holder.zanLayout.setVisibility(View.GONE);
			}

			// The icon is red when the current user's id is among the likers and gray otherwise.
			if (mUserInfo.getZanUser().contains(MainActivity.userid)) {
				holder.zanImage.setImageResource(R.drawable.circle_zan_red);
			} else {
				holder.zanImage.setImageResource(R.drawable.circle_zan_gray);
			}

			// Only the post's author sees the delete button.
			if (!(MainActivity.userid).equals(mUserInfo.getUserId())) {
				holder.delete.setVisibility(View.GONE);
			} else {
				holder.delete.setVisibility(View.VISIBLE);
			}

			// Each bind builds a new CommentAdapter from this post's comments, infoId and row
			// position. The comment layout gets it before removeView and bindView run, in that
			// order.
			adapter = new CommentAdapter(mContext, mUserInfo.getComment(),
					mUserInfo.getInfoId(), position);

			holder.comment.setAdapter(adapter);
			holder.comment.removeView();
			holder.comment.bindView();

			// Opens the comment screen for a top-level comment, with parentCommentId and commentId
			// both "0", using request code 1. mContext has to be an Activity for the cast below to
			// succeed.
			holder.subComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mUserInfo = mList.get(position);
					infoId = mUserInfo.getInfoId();
					Intent intent = new Intent();
					intent.setClass(mContext, CircleSubCommentActivity.class);
					intent.putExtra("infoId", infoId);
					intent.putExtra("position", position);
					intent.putExtra("parentCommentId", "0");
					intent.putExtra("commentId", "0");
					((Activity) mContext).startActivityForResult(intent, 1);

				}
			});

			/* 点赞监听 */
			holder.zanImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Like handling lives in the owner, which receives the icon view (tag holding
					// the post id) and the row position.
					callBack.click(v, position);
				}
			});

			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// show() returns at once, so infoId is set from this row before the user can
					// press 确定 and listen reads it.
					new AlertDialog.Builder(mContext).setTitle("提示")
							.setMessage("确认删除吗？")
							.setPositiveButton("确定", listen)
							.setNegativeButton("取消", null).show();
					mUserInfo = mList.get(position);
					infoId = mUserInfo.getInfoId();
				}
			});

			// Sends the whole picture list plus the tapped index, so the viewer opens on the
			// picture that was touched. For example, tapping the third of five sends position 2
			// and count 5.
			holder.gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int index, long arg3) {
					Bundle bundle = new Bundle();
					mUserInfo = mList.get(position);
					List<UserImgs> images = mUserInfo.getImages();
					for (int i = 0; i < images.size(); i++) {
						bundle.putString("image" + i, images.get(i).getUrls());
					}
					Intent intent = new Intent(mContext, PicShowActivity.class);
					intent.putExtras(bundle);
					intent.putExtra("position", index);
					intent.putExtra("count", images.size());
					mContext.startActivity(intent);
				}

			});

			// A long press asks before copying the raw content to the clipboard. Returning false
			// leaves the event unconsumed.
			holder.content.setOnLongClickListener(new OnLongClickListener() {
				@SuppressLint("NewApi")
				@Override
				public boolean onLongClick(View arg0) {
					mUserInfo = mList.get(position);
					final String text = mUserInfo.getContent();
					new AlertDialog.Builder(mContext)
							.setMessage("确定要复制文字吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ClipboardManager cmb = (ClipboardManager) mContext
											.getSystemService(Context.CLIPBOARD_SERVICE);
									cmb.setText(text);
								}
							})
							.setNegativeButton("取消", null).show();
					return false;
				}

			});
			
			// Flips the item's longContent flag between "true" and "false". The next getView pass
			// reads the flag to collapse or expand the text.
			holder.zhanBtn.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					mUserInfo = mList.get(position);
					Map<String,String> longContent = mUserInfo.getLongContent();
					String isLong = longContent.get(mUserInfo.getContent());
					
					if("true".equals(isLong)){
						notifyDataSetChanged();
						mUserInfo.getLongContent().put(mUserInfo.getContent(), "false");
					}else{
						notifyDataSetChanged();
						mUserInfo.getLongContent().put(mUserInfo.getContent(), "true");
					}
				}
			});

		}

		return convertView;
	}

	/**
	 * Looks up a barcode on the price service and opens a result screen. doInBackground parses the
	 * reply into the fields below, and onPostExecute reads them on the main thread to choose the
	 * screen.
	 */
	class MyTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		JSONObject jsonRes = null;
		String storePrice = null;
		String shopPrice = null;
		String price = null;
		String productName = null;
		String cheapCount = null;
		String exactCount = null;
		String expensiveCount = null;
		String commentCount = null;
		String productImage = null;
		String productId = null;
		String supperAgentId = null;
		String content = null;
		String userid = null;
		String scoreTime = null;
		String barCode = null;
		String score = null;
		JSONArray comments = null;
		JSONArray scanUsers = null;
		JSONArray recommendProducts = null;
		/**
		 * Holds comments, scanUsers and recommendProducts as JSON strings under numbered keys
		 * (arrayKey0, scanUsers0, tuiKey0 and so on) for the result screen.
		 */
		Bundle bd = new Bundle();
		String useridres = null;
		String presentPoints = null;
		String isSao = null;
		String isHaveAcc = null;

		@Override
		protected String doInBackground(String... params) {
			// params order is 0 barcode, 1 province, 2 city and 3 user id, matching both execute
			// calls in the share handler.
			String result = params[0];
			barCode = result;
			String province = params[1];
			String city = params[2];
			useridres = params[3];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.pricepath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("barCode",
					result);
			NameValuePair nameValuePairs2 = new BasicNameValuePair(
					"provinceName", province);
			NameValuePair nameValuePairs3 = new BasicNameValuePair("cityName",
					city);
			NameValuePair nameValuePairs4 = new BasicNameValuePair("userId",
					useridres);
			String res = null;

			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs2);
			parameters.add(nameValuePairs3);
			parameters.add(nameValuePairs4);
			try {
				// Sends the form fields barCode, provinceName, cityName and userId, UTF-8 encoded.
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// A status other than 200, or any exception, falls through to "faile". A 200 reply
				// returns "success" even when data is null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					res = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonObject2 = (JSONObject) commentsParser
							.nextValue();
					// data is read as text and parsed a second time. A JSON null there reads back
					// as the text "null", which is what the checks below and in onPostExecute
					// compare against.
					resStr = jsonObject2.getString("data");

					if (!"null".equals(resStr)) {
						JSONTokener commentsParser1 = new JSONTokener(resStr);
						JSONObject jsonObject = (JSONObject) commentsParser1
								.nextValue();
						storePrice = jsonObject.getString("storePrice");
						shopPrice = jsonObject.getString("shopPrice");
						price = jsonObject.getString("price");
						productName = jsonObject.getString("productName");
						cheapCount = jsonObject.getString("cheapCount");
						exactCount = jsonObject.getString("exactCount");
						expensiveCount = jsonObject.getString("expensiveCount");
						commentCount = jsonObject.getString("commentCount");
						productImage = jsonObject.getString("productImage");
						barCode = jsonObject.getString("barCode");
						score = jsonObject.getString("score");
						productId = jsonObject.getString("productId");
						supperAgentId = jsonObject.getString("supperAgentId");
						presentPoints = jsonObject.getString("presentPoints");
						isHaveAcc = jsonObject.getString("isHaveAcc");
						scanUsers = jsonObject.getJSONArray("scanUsers");
						comments = jsonObject.getJSONArray("comments");
						// For example, two comments become arrayKey0 and arrayKey1; the result
						// screen gets their count separately as arrayLength.
						for (int i = 0; i < comments.length(); i++) {
							bd.putString("arrayKey" + i, comments.get(i)
									.toString());
						}
						for (int i = 0; i < scanUsers.length(); i++) {
							bd.putString("scanUsers" + i, scanUsers.get(i)
									.toString());
						}
						// Recommendations are read only when a store or shop price is "null". That
						// is exactly when onPostExecute can reach the no-price screen that reads
						// tuiLength.
						if ("null".equals(storePrice)
								|| "null".equals(shopPrice)) {
							recommendProducts = jsonObject
									.getJSONArray("recommendProducts");
							for (int i = 0; i < recommendProducts.length(); i++) {
								bd.putString("tuiKey" + i, recommendProducts
										.get(i).toString());
							}
						}
					}
					return "success";
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Runs on every exit path and releases the client's connections.
				hc.getConnectionManager().shutdown();
			}

			return "faile";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Screen choice, in order: isHaveAcc "true" wins; otherwise data "null" means no
			// product; a store price plus either a shop price or a "null" barCode shows all
			// prices; anything else shows the no-price screen. A "faile" result opens nothing.
			if ("success".equals(result)) {
				if ("true".equals(isHaveAcc)) {
					Intent intent = new Intent(mContext,
							CaptureResultHaveACCActivity.class);
					intent.putExtra("storePrice", storePrice);
					intent.putExtra("shopPrice", shopPrice);
					intent.putExtra("price", price);
					intent.putExtra("productName", productName);
					intent.putExtra("barCode", barCode);
					intent.putExtra("cheapCount", cheapCount);
					intent.putExtra("exactCount", exactCount);
					intent.putExtra("expensiveCount", expensiveCount);
					intent.putExtra("commentCount", commentCount);
					intent.putExtra("productImage", productImage);
					intent.putExtra("score", score);
					intent.putExtra("productId", productId);
					intent.putExtra("supperAgentId", supperAgentId);
					intent.putExtra("presentPoints", presentPoints);
					intent.putExtra("scanUsersLength", scanUsers.length());
					intent.putExtras(bd);
					mContext.startActivity(intent);
				} else {
					// This branch runs only on success, where resStr holds the data text.
					if ("null".equals(resStr)) {
						Intent intent = new Intent(mContext,
								CaptureResultNoProductActivity.class);
						// barCode starts as the scanned code and is only replaced when the
						// response carries product data.
						intent.putExtra("barCode", barCode);
						mContext.startActivity(intent);
					} else if (!"null".equals(storePrice)
							&& (!"null".equals(shopPrice) || "null"
									.equals(barCode))) {
						Intent intent = new Intent(mContext,
								CaptureResultAllActivity.class);
						intent.putExtra("storePrice", storePrice);
						intent.putExtra("shopPrice", shopPrice);
						intent.putExtra("price", price);
						intent.putExtra("productName", productName);
						intent.putExtra("barCode", barCode);
						intent.putExtra("cheapCount", cheapCount);
						intent.putExtra("exactCount", exactCount);
						intent.putExtra("expensiveCount", expensiveCount);
						intent.putExtra("commentCount", commentCount);
						intent.putExtra("productImage", productImage);
						intent.putExtra("arrayLength", comments.length());
						intent.putExtra("scanUsersLength", scanUsers.length());
						intent.putExtra("score", score);
						intent.putExtra("productId", productId);
						intent.putExtra("supperAgentId", supperAgentId);
						intent.putExtra("presentPoints", presentPoints);
						intent.putExtras(bd);
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent(mContext,
								CaptureResultNoPriceActivity.class);
						intent.putExtra("price", price);
						intent.putExtra("storePrice", storePrice);
						intent.putExtra("shopPrice", shopPrice);
						intent.putExtra("barCode", barCode);
						intent.putExtra("productName", productName);
						intent.putExtra("cheapCount", cheapCount);
						intent.putExtra("exactCount", exactCount);
						intent.putExtra("expensiveCount", expensiveCount);
						intent.putExtra("productImage", productImage);
						intent.putExtra("productId", productId);
						intent.putExtra("supperAgentId", supperAgentId);
						intent.putExtra("presentPoints", presentPoints);
						intent.putExtra("commentCount", commentCount);
						intent.putExtra("arrayLength", comments.length());
						intent.putExtra("scanUsersLength", scanUsers.length());
						intent.putExtra("tuiLength",
								recommendProducts.length());
						intent.putExtra("score", score);
						intent.putExtras(bd);
						mContext.startActivity(intent);
					}
				}
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Shared by every delete dialog. It reads infoId at confirm time and passes it, followed by
	 * the current user id, to DeleteTask.
	 */
	DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			DeleteTask deleteTask = new DeleteTask();
			deleteTask.execute(infoId, MainActivity.userid);
		}
	};

	/**
	 * Asks the server to delete one post and, when the reply reports success, drops that post from
	 * mList.
	 */
	class DeleteTask extends AsyncTask<String, Integer, String> {

		String resStr = null;
		Bundle bd = new Bundle();
		int count = 0;
		String message = null;
		String delInfoId = null;

		@Override
		protected String doInBackground(String... params) {
			String infoId = params[0];
			delInfoId = infoId;
			String userid = params[1];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.deletePath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("userId",
					userid);
			NameValuePair nameValuePairs2 = new BasicNameValuePair("infoId",
					infoId);
			String res = null;
			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs2);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					res = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) commentsParser
							.nextValue();
					resStr = jsonObject.getString("data");
					message = jsonObject.getString("message");
					// data must parse as an integer, and a count above zero means success. Zero, a
					// non-number or any earlier failure gives "faile".
					count = Integer.parseInt(resStr);
					if (count > 0) {
						return "success";
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} finally {
				hc.getConnectionManager().shutdown();
			}

			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
				// Removes the first item whose infoId matches, then refreshes. The search goes by
				// id rather than by the tapped position.
				for (int i = 0; i < mList.size(); i++) {
					if (delInfoId.equals(mList.get(i).getInfoId())) {
						mList.remove(i);
						break;
					}
				}
				notifyDataSetChanged();
				Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
			} else {
				// On failure the toast shows the message field read from the reply.
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Builds the like line: the spanStr prefix followed by str. Each comma-separated name links to
	 * the PersonalActivity of the user at the same index in likerIds.
	 */
	private SpannableStringBuilder addClickablePart(String str,
			final List<String> likerIds) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
		ssb.append(str);
		// Splits on commas only, so a space after a comma stays part of the next name.
		String[] likeUsers = str.split(",");
		if (likeUsers.length > 0) {
			int from = 0;
			for (int i = 0; i < likeUsers.length; i++) {
				final String name = likeUsers[i];
				// Every offset is shifted by the one-character spanStr prefix. Example: str
				// "Ann,Bob" gives the builder " Ann,Bob"; "Bob" is found at 4 in str, so its span
				// runs from 5 to 8. Each search starts after the previous name, so every name
				// links its own spot.
				int start = str.indexOf(name, from) + spanStr.length();
				from = start - spanStr.length() + name.length();
				// Names and likerIds are paired by index, so the list needs at least as many
				// entries as there are comma-separated names.
				final String userId = likerIds.get(i);
				ssb.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(mContext,
								PersonalActivity.class);
						intent.putExtra("targetUserId", userId);
						mContext.startActivity(intent);
					}

					@Override
					public void updateDrawState(TextPaint ds) {// 改变文字的颜色
						super.updateDrawState(ds);
						// Overrides the default link style with a fixed color and no underline.
						ds.setColor(Color.rgb(120, 136, 169));
						ds.setUnderlineText(false);
					}
				}, start, (start + name.length()), 0);
			}
		}
		return ssb;
	}

	/**
	 * Caches one row's child views. They are filled once when the row is inflated and reused
	 * through the view tag.
	 */
	public class ViewHolder {
		NoScrollGridView gridView;
		MyLinearLayoutForListView comment;
		LinearLayout mContentimg;
		TextView tv_comment_content;
		TextView tv_share_names;
		LinearLayout zanLayout;
		ImageView zanImage;
		ImageView zanIcon;
		ImageView productImage;
		ImageView oneImage;
		TextView userName;
		TextView content;
		TextView time;
		ImageView image;
		TextView delete;
		TextView subComment;
		LinearLayout shareLayout;
		TextView shareDesc;
		TextView productName;
		LinearLayout commentLayout;
		TextView zhanBtn;
	}

	/**
	 * Implemented by the list's owner to handle like-icon taps.
	 */
	public interface Callback {
		public void click(View v, int position);
	}

}
