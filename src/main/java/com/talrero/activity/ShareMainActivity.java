/*
 * Runs the "share for reward" screen. The Share button opens the share SDK's board with five
 * platforms, and picking one sends a share with a fixed title, text, link and logo. When a share
 * succeeds, a background thread posts the user and platform to RequestPath.shareAppPath to claim
 * points. The worker passes the server's answer to the main-thread handler through Message.arg1 (1
 * success, 2 failure) and obj. The handler then opens SaoJiFenActivity with the awarded points or
 * toasts the server's message. Analytics page timing is paired across onResume and onPause under
 * the same page name.
 */
package com.talrero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.talrero.sao.SaoJiFenActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/* 分享有奖：把软件分享出去，分享成功后向 shareAppPath 领积分 */
public class ShareMainActivity extends Activity {
	/**
	 * Target link attached to every platform share sent from this screen.
	 */
	private static final String SHARE_URL = "http://m.share-site.example/share/shareAward";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.g1_share_main);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart and onPageEnd use the same page name so analytics can pair the visit.
		MobclickAgent.onPageStart("分享有奖");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("分享有奖");
		MobclickAgent.onPause(this);
	}

	/**
	 * Only the five listed platforms appear on the board, and a choice is routed to
	 * shareBoardlistener, which performs the actual share.
	 */
	public void Share(View view) {
		new ShareAction(this)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
						SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
				.setShareboardclickCallback(shareBoardlistener).open();
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the share SDK so shares that come back through an activity
		// result can finish and fire umShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			// A null platform is ignored; this board adds no custom buttons.
			if (share_media != null) {
				new ShareAction(ShareMainActivity.this).setPlatform(share_media)
						.setCallback(umShareListener)
						.withTitle(getString(R.string.g1_share_title))
						.withText(getString(R.string.g1_share_text))
						.withTargetUrl(SHARE_URL)
						.withMedia(new UMImage(ShareMainActivity.this, R.drawable.logo))
						.share();
			}
		}
	};

	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(final SHARE_MEDIA platform) {
			Toast.makeText(ShareMainActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			// Points are claimed only for a logged-in user. With a blank MainActivity.userid the
			// success toast still shows, but no request is sent.
			if ("".equals(NullFomat.nullSafeString2(MainActivity.userid))) {
				return;
			}
			// The network call runs off the main thread; only the handler touches the UI.
			new Thread(new Runnable() {
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userId", MainActivity.userid);
					// 分享渠道：微信好友 wxhy，朋友圈 wxpyq，QQ qq，QQ空间 qqhy，新浪 xlwb
					if (platform == SHARE_MEDIA.WEIXIN) {
						map.put("source", "wxhy");
					} else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
						map.put("source", "wxpyq");
					} else if (platform == SHARE_MEDIA.QQ) {
						map.put("source", "qq");
					} else if (platform == SHARE_MEDIA.QZONE) {
						map.put("source", "qqhy");
					} else {
						map.put("source", "xlwb");
					}
					try {
						String result = CommantUtil.uploadSubmit(RequestPath.shareAppPath, map,
								new ArrayList<String>());
						// A reply that is not a JSON object throws here; the catch below swallows
						// it, so nothing is shown.
						JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
						Message msg = new Message();
						// The success key must be present, because getString throws when it is
						// missing. The value must equal "true" for arg1 = 1; any other value gives
						// 2.
						msg.arg1 = "true".equals(json.getString("success")) ? 1 : 2;
						// On success obj carries data (the points), otherwise message for the
						// toast. optString yields an empty string when the key is absent.
						msg.obj = json.optString(msg.arg1 == 1 ? "data" : "message");
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(ShareMainActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(ShareMainActivity.this, "分享取消了", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may update views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String text = NullFomat.nullSafeString2((String) msg.obj);
			if (msg.arg1 == 1) {
				// data 是这次得到的积分
				if (text.matches("\\d+") && Integer.parseInt(text) > 0) {
					Intent intent = new Intent(ShareMainActivity.this, SaoJiFenActivity.class);
					intent.putExtra("presentPoints", text);
					startActivity(intent);
				}
			} else if (!"".equals(text)) {
				Toast.makeText(ShareMainActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
