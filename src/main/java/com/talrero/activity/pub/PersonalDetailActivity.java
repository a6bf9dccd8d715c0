/*
 * Shows one article and drives every action through one pattern. Each action builds a form map,
 * and post sends it to a RequestPath endpoint on a new thread. The parsed JSON comes back to
 * handler tagged with an action code in arg1. On success, handler renders detail or comments, or
 * for ZAN, BISHI, DASHANG, SAVE and SHARE adjusts local flags, counters and buttons instead of
 * reloading. Any failure toasts the server message. Like, disdain, reward, save, comment and
 * circle sharing first pass checkLogin. A reply written in PublicSubCommentActivity comes back
 * through onActivityResult and triggers a comment reload.
 */
package com.talrero.activity.pub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.sao.SaoJiFenActivity;
import com.talrero.sao.SaoShareMessageActivity;
import com.talrero.user.LoginActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/*
 * 公众号的一篇文章：正文、赞/取消赞、踩/取消踩、打赏、收藏、分享和评论（评论/回复在 PublicSubCommentActivity 里写）。
 * extras: accId, infoId, shareImage（文章的大图）
 */
public class PersonalDetailActivity extends Activity {
	/**
	 * Static, so every instance shares it. It is copied from MainActivity.userid in onCreate and
	 * refreshed by checkLogin. It is sent as is in the detail and comment requests even when
	 * blank.
	 */
	public static String userid;
	/**
	 * Action codes carried in Message.arg1; handler picks its branch by them.
	 */
	private static final int DETAIL = 1, COMMENTS = 2, ZAN = 3, BISHI = 4, DASHANG = 5, SAVE = 6, SHARE = 7;

	/**
	 * title starts empty, so a share made before the detail arrives uses an empty title.
	 * shareImage comes from the extras and is filled from bigImage only if blank.
	 */
	private String accId, infoId, title = "", shareImage;
	private boolean isZan, isDisdain;
	private TextView titleTV, accNameTV, timeTV, contentTV, countTV;
	private Button zanBtn, bishiBtn, saveBtn;
	private EditText dashangET;
	private LinearLayout commentLayout;
	/**
	 * Copies of the server's counts from showDetail, adjusted locally after each successful action
	 * rather than re-fetched.
	 */
	private int zanCount, disdainCount, rewardCount, browseCount;
	/**
	 * Amount of the last reward request, kept so handler can add it once the server confirms. It
	 * starts as "0", so parsing it gives 0.
	 */
	private String pendingReward = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.g1_pub_detail);
		userid = MainActivity.userid;
		accId = getIntent().getStringExtra("accId");
		infoId = getIntent().getStringExtra("infoId");
		shareImage = getIntent().getStringExtra("shareImage");
		// The banner loads straight from the extra, before the detail reply arrives.
		ImageLoader.getInstance().displayImage(shareImage,
				(ImageView) findViewById(R.id.g1_detailImage));
		titleTV = (TextView) findViewById(R.id.g1_detailTitle);
		accNameTV = (TextView) findViewById(R.id.g1_detailAccName);
		timeTV = (TextView) findViewById(R.id.g1_detailTime);
		contentTV = (TextView) findViewById(R.id.g1_detailContent);
		countTV = (TextView) findViewById(R.id.g1_detailCount);
		zanBtn = (Button) findViewById(R.id.g1_detailZan);
		bishiBtn = (Button) findViewById(R.id.g1_detailBishi);
		saveBtn = (Button) findViewById(R.id.g1_detailSave);
		dashangET = (EditText) findViewById(R.id.g1_detailDashangCount);
		commentLayout = (LinearLayout) findViewById(R.id.g1_detailComments);
		// Opens the account intro with the current accId, which showDetail may have replaced by
		// then.
		accNameTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalDetailActivity.this, PersonalDetailShowActivity.class);
				intent.putExtra("accId", accId);
				startActivity(intent);
			}
		});

		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", userid);
		map.put("infoId", infoId);
		// Detail and comments are requested in parallel. Their replies may arrive in either order;
		// each is handled by its own code.
		post(RequestPath.personalDetailPath, map, DETAIL);
		loadComments();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("自媒体详情页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("自媒体详情页");
		MobclickAgent.onPause(this);
	}

	private void loadComments() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", userid);
		map.put("infoId", infoId);
		map.put("page", "1");
		// Only the first 20 comments are fetched; there is no further paging here.
		map.put("pageSize", "20");
		post(RequestPath.pubCommentPath, map, COMMENTS);
	}

	/* 在线程里提交，把回复的 JSON 交给 handler，arg1 = what */
	private void post(final String path, final Map<String, String> map, final int what) {
		new Thread(new Runnable() {
			public void run() {
				try {
					String result = CommantUtil.uploadSubmit(path, map, new ArrayList<String>());
					Message msg = new Message();
					msg.arg1 = what;
					// obj is whatever JSONTokener parses. If the request or parse throws, no
					// message is sent and the screen stays as it was.
					msg.obj = new JSONTokener(result).nextValue();
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				JSONObject json = (JSONObject) msg.obj;
				// A missing success key counts as failure.
				boolean success = "true".equals(json.optString("success"));
				// Branch order matters. Successful DETAIL and COMMENTS go first, then any failure
				// toasts. Each later branch is therefore reached only on success.
				if (success && msg.arg1 == DETAIL) {
					// getString returns the data value as JSON text whether the server nested it
					// as an object or as a string, and it is then re-parsed.
					showDetail((JSONObject) new JSONTokener(json.getString("data")).nextValue());
				} else if (success && msg.arg1 == COMMENTS) {
					showComments((JSONArray) new JSONTokener(json.getString("data")).nextValue());
				} else if (!success) {
					Toast.makeText(PersonalDetailActivity.this,
							NullFomat.nullSafeString2(json.optString("message")), Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == ZAN) {
					// The toggle assumes the request matched the flag at send time. For example,
					// isZan false and zanCount 3 sends zanPagePath; on success isZan becomes true
					// and the count 4.
					isZan = !isZan;
					zanCount += isZan ? 1 : -1;
					showCount();
				} else if (msg.arg1 == BISHI) {
					isDisdain = !isDisdain;
					disdainCount += isDisdain ? 1 : -1;
					showCount();
				} else if (msg.arg1 == DASHANG) {
					// Adds the confirmed amount, e.g. a reward of "10" on rewardCount 5 gives 15,
					// and clears the input.
					rewardCount += Integer.parseInt(pendingReward);
					dashangET.setText("");
					showCount();
					Toast.makeText(PersonalDetailActivity.this, "打赏成功", Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == SAVE) {
					// Saving is one-way here: the button is disabled and there is no unsave path.
					saveBtn.setText("已收藏");
					saveBtn.setEnabled(false);
					Toast.makeText(PersonalDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == SHARE) {
					// data 是这次分享得到的积分
					String points = NullFomat.nullSafeString(json.optString("data"));
					// Only a positive all-digit value such as "3" opens the points screen; "0" or
					// "" do nothing.
					if (points.matches("\\d+") && Integer.parseInt(points) > 0) {
						Intent intent = new Intent(PersonalDetailActivity.this, SaoJiFenActivity.class);
						intent.putExtra("presentPoints", points);
						startActivity(intent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void showDetail(JSONObject data) throws Exception {
		// The accId from the detail replaces the extra only when it is non-blank.
		if (!"".equals(NullFomat.nullSafeString2(data.optString("accId")))) {
			accId = data.getString("accId");
		}
		title = data.optString("title");
		titleTV.setText(title);
		// bigImage is used only when no shareImage extra was given. Platform and circle shares
		// then use it.
		if ("".equals(NullFomat.nullSafeString2(shareImage))) {
			shareImage = data.optString("bigImage");
		}
		accNameTV.setText(data.optString("accName"));
		timeTV.setText(data.optString("addTime"));
		contentTV.setText(Html.fromHtml(data.optString("content")));
		// A non-numeric count throws out of showDetail into the handler's catch, so the later
		// fields and showCount are skipped.
		zanCount = Integer.parseInt(NullFomat.nullSafeString(data.optString("zanCount")));
		disdainCount = Integer.parseInt(NullFomat.nullSafeString(data.optString("disdainCount")));
		rewardCount = Integer.parseInt(NullFomat.nullSafeString(data.optString("rewardCount")));
		browseCount = Integer.parseInt(NullFomat.nullSafeString(data.optString("browseCount")));
		isZan = "true".equals(data.optString("isZan"));
		isDisdain = "true".equals(data.optString("isDisdain"));
		// An article already collected gets the same disabled button as after a successful save.
		if ("true".equals(data.optString("isCollect"))) {
			saveBtn.setText("已收藏");
			saveBtn.setEnabled(false);
		}
		showCount();
	}

	/**
	 * Rebuilds both labels and the count line from the current flags and counters; it runs after
	 * every state change.
	 */
	private void showCount() {
		zanBtn.setText(isZan ? "取消赞" : "赞");
		bishiBtn.setText(isDisdain ? "取消踩" : "踩");
		countTV.setText("阅读 " + browseCount + "  赞 " + zanCount + "  踩 " + disdainCount
				+ "  打赏 " + rewardCount);
	}

	/* 一条评论一行，点一行回复这条评论 */
	private void showComments(JSONArray data) throws Exception {
		// Cleared on each load, so a reload after a new reply replaces the rows rather than
		// appending to them.
		commentLayout.removeAllViews();
		for (int i = 0; i < data.length(); i++) {
			JSONObject c = data.getJSONObject(i);
			final String commentId = c.getString("commentId");
			String alias = NullFomat.nullSafeString2(c.optString("userAlias"));
			// The alias is preferred; userName is used when the alias is blank.
			final String name = "".equals(alias) ? c.optString("userName") : alias;
			TextView tv = new TextView(this);
			tv.setPadding(0, 10, 0, 10);
			tv.setText(name + "：" + c.optString("content") + "  " + c.optString("addTime"));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openComment(commentId, name);
				}
			});
			commentLayout.addView(tv);
		}
	}

	private boolean checkLogin() {
		// Reads MainActivity.userid on each call, so a login finished in LoginActivity counts when
		// the user returns here.
		if (!"".equals(NullFomat.nullSafeString2(MainActivity.userid))) {
			userid = MainActivity.userid;
			return true;
		}
		// Returns false at once and the caller gives up. The user must repeat the action after
		// logging in.
		new AlertDialog.Builder(this).setMessage("请先登录")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(PersonalDetailActivity.this, LoginActivity.class));
					}
				}).setNegativeButton("取消", null).show();
		return false;
	}

	private void openComment(String commentId, String eachName) {
		if (!checkLogin()) {
			return;
		}
		Intent intent = new Intent(this, PublicSubCommentActivity.class);
		intent.putExtra("infoId", infoId);
		// A tapped comment is passed as both grandparent and parent. comment() passes "0" for
		// both.
		intent.putExtra("grandParentCommentId", commentId);
		intent.putExtra("parentCommentId", commentId);
		intent.putExtra("eachName", eachName);
		// Request code 1 is what onActivityResult checks before reloading.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PublicSubCommentActivity 总是返回 RESULT_CANCELED，发了评论时 comment 不为空
		if (requestCode == 1 && data != null
				&& !"".equals(NullFomat.nullSafeString2(data.getStringExtra("comment")))) {
			loadComments();
		}
	}

	public void comment(View view) {
		// Opens the writer with commentId "0" and no name, unlike a row tap, which passes that
		// comment's id and author.
		openComment("0", "");
	}

	public void zan(View view) {
		if (checkLogin()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userid);
			map.put("infoId", infoId);
			// The endpoint follows the current flag: already liked sends quzanPagePath, otherwise
			// zanPagePath.
			post(isZan ? RequestPath.quzanPagePath : RequestPath.zanPagePath, map, ZAN);
		}
	}

	public void bishi(View view) {
		if (checkLogin()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userid);
			map.put("infoId", infoId);
			// Same toggle rule: already disdained sends qubishiPath, otherwise bishiPath.
			post(isDisdain ? RequestPath.qubishiPath : RequestPath.bishiPath, map, BISHI);
		}
	}

	public void dashang(View view) {
		String count = dashangET.getText().toString();
		// Accepts only positive integers without a leading zero. "10" passes; "0", "010", "-5" and
		// "" are rejected before any login check.
		if (!count.matches("[1-9]\\d*")) {
			Toast.makeText(this, "请输入打赏的积分", Toast.LENGTH_SHORT).show();
		} else if (checkLogin()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userid);
			map.put("infoId", infoId);
			map.put("count", count);
			// Stored before posting so the DASHANG branch knows how much to add.
			pendingReward = count;
			post(RequestPath.dashangPath, map, DASHANG);
		}
	}

	public void save(View view) {
		if (checkLogin()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userid);
			// Sends accId, which the detail reply may have replaced.
			map.put("accId", accId);
			map.put("infoId", infoId);
			post(RequestPath.savePublicPath, map, SAVE);
		}
	}

	private String shareUrl() {
		return "http://m.share-site.example/share/shareInformation?infoId=" + infoId;
	}

	/* 分享面板：各平台，分享到圈子（SaoShareMessageActivity，分享类型 "5"），复制链接 */
	public void Share(View view) {
		// Adds two custom buttons, keyword "1" for the circle and "2" for copying the link. They
		// reach the listener with a null platform and are told apart by mKeyword.
		new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
				SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA).addButton("main_jzjCircle", "1", "umeng_share_jcc", "")
				.addButton("share_copy", "2", "share_copy_icon", "")
				.setShareboardclickCallback(shareBoardlistener).open();
	}

	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			if (share_media != null) {
				// The title serves as both title and text, and shareImage as the picture.
				new ShareAction(PersonalDetailActivity.this).setPlatform(share_media).setCallback(umShareListener)
						.withTitle(title).withText(title).withTargetUrl(shareUrl())
						.withMedia(new UMImage(PersonalDetailActivity.this, shareImage)).share();
			} else if ("1".equals(snsPlatform.mKeyword)) {
				if (checkLogin()) {
					Intent intent = new Intent(PersonalDetailActivity.this, SaoShareMessageActivity.class);
					intent.putExtra("image", shareImage);
					intent.putExtra("typeId", "5");
					intent.putExtra("sharedId", infoId);
					intent.putExtra("shareUrl", shareUrl());
					intent.putExtra("shareDes", title);
					startActivity(intent);
				}
			} else if ("2".equals(snsPlatform.mKeyword)) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the article link built by shareUrl.
				cmb.setText(shareUrl());
				Toast.makeText(PersonalDetailActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/* 分享成功后告诉服务器，来源：wxhy 微信好友、wxpyq 朋友圈、qq、qqhy QQ 空间、xlwb 微博 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(PersonalDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			// The points request is sent only for a logged-in user; otherwise the success toast is
			// all that happens.
			if ("".equals(NullFomat.nullSafeString2(MainActivity.userid))) {
				return;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("infoId", infoId);
			// Same source codes as the comment above. Any platform not matched falls to "xlwb".
			map.put("source", platform == SHARE_MEDIA.WEIXIN ? "wxhy" : platform == SHARE_MEDIA.WEIXIN_CIRCLE ? "wxpyq"
					: platform == SHARE_MEDIA.QQ ? "qq" : platform == SHARE_MEDIA.QZONE ? "qqhy" : "xlwb");
			// The reply goes to the SHARE branch; a failure toasts the server message.
			post(RequestPath.sharePubPath, map, SHARE);
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(PersonalDetailActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(PersonalDetailActivity.this, "分享取消了", Toast.LENGTH_SHORT).show();
		}
	};

	public void back(View view) {
		finish();
	}
}
