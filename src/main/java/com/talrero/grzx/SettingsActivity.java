/*
 * Settings screen that opens the account, about, disclaimer and service screens and tracks the
 * page with MobclickAgent between onResume and onPause. Logging out goes through a confirmation
 * dialog whose confirm listener signs out of TIMManager, clears stored login data and the push
 * alias, deletes a local push file and closes the screen. Sharing opens a share board with five
 * platforms plus a custom copy-link button. Activity results are forwarded to UMShareAPI so
 * platform callbacks reach the share listener.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.talrero.user.ForgetActivity;
import com.jiuchacha.jcc.R;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;

public class SettingsActivity extends Activity {
	private SharedPreferences sp = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_settings);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("设置"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page and session that onResume started, so both calls stay paired.
		MobclickAgent.onPageEnd("设置");
		MobclickAgent.onPause(this);
	}
	public void back(View view) {
		finish();
	}
	public void openForget(View view) {
		Intent intent = new Intent(this, ForgetActivity.class);
		startActivity(intent);
	}
	public void openAbout(View view) {
		Intent intent = new Intent(this, AboutUsActivity.class);
		startActivity(intent);
	}
	
	public void openMian(View view) {
		Intent intent = new Intent(this, MianZeActivity.class);
		startActivity(intent);
	}
	public void openService(View view) {
		Intent intent = new Intent(this, ServiceActivity.class);
		startActivity(intent);
	}
	
	public void tuichu(View view) {
		// The id passed here reaches onCreateDialog, which ignores it and always builds the logout
		// dialog.
		showDialog(0);
	}
	

	DialogInterface.OnClickListener logoutListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// Both callbacks are empty, and the steps below run at once without waiting for the
			// sign-out result.
			TIMManager.getInstance().logout(new TIMCallBack() {
				@Override
				public void onError(int i, String s) {

				}

				@Override
				public void onSuccess() {

				}
			});
           	sp = getSharedPreferences("isLogin", Context.MODE_PRIVATE);
			// commit writes synchronously, so the login data is gone before the screen finishes.
			sp.edit().clear().commit();
			setAlias("");
			// The file sits in the external storage root. delete just returns false when it is
			// absent, and that result is ignored.
			String path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/push.db";
			File file=new File(path);
			file.delete();
			finish();
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
				View view = getLayoutInflater().inflate(R.layout.dialog_cjj, null);
				TextView title = (TextView) view.findViewById(R.id.title);
				TextView message = (TextView) view.findViewById(R.id.message);
				title.setText("个人中心");
				message.setText("确定要退出登录吗？");
				  builder.setView(view)
		               .setPositiveButton("确定", logoutListener)
		               .setNegativeButton("取消", null).setCancelable(false);
				AlertDialog dialog = builder.create();
		      	// The dialog is shown here before being returned.
		      	dialog.show();
				
				
		return dialog;
	}
	private void setAlias(String name) {
		// An empty name clears the push alias. No callback is passed, so the result is not
		// observed.
		JPushInterface.setAlias(getApplicationContext(), name, null);
	}


	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(SettingsActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(SettingsActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(SettingsActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};
	public void Share(View view) {
		// The custom button uses keyword "1", which the board listener checks.
		new ShareAction(SettingsActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
				.addButton("share_copy","1","share_copy_icon","").setShareboardclickCallback(shareBoardlistener).open();
	}
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

		@Override
		public void onclick(final SnsPlatform snsPlatform, final SHARE_MEDIA share_media) {

			// A null platform means a custom button was tapped rather than a share target.
			if (share_media == null) {

				// Custom "copy link" button
				if ("1".equals(snsPlatform.mKeyword)) {

					ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText("http://www.wineshop.example/ad/app.html");

				}
			} else {

				// Shares the title, text, link and logo to the chosen platform. The outcome is
				// shown by umShareListener's toasts.
				UMImage image = new UMImage(SettingsActivity.this, R.drawable.logo);

				new ShareAction(SettingsActivity.this).setPlatform(share_media).setCallback(umShareListener)
						.withTitle("品鉴宝")
						.withText("比价，真伪辨别，最新资讯，聚会分享，尽在品鉴宝！美好生活，扫码开始！")
						.withTargetUrl("http://www.wineshop.example/ad/app.html")
						.withMedia(image).share();
			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Some platform SDKs report back through the activity result, so it is passed to
		// UMShareAPI.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
