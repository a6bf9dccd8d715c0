// Stand-in for the Umeng social share SDK (com.umeng.socialize), not served at this API.
// open() shows the share board as a plain list dialog of the platforms and the custom buttons
// (their label and icon are resource names) and tells the ShareBoardlistener which was picked
// (media null for a custom button). share() hands title, text and link to Android's own
// ACTION_SEND chooser and reports onResult to the UMShareListener.
package com.umeng.socialize;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

	private final Activity activity;
	private final List<SHARE_MEDIA> displayList = new ArrayList<SHARE_MEDIA>();
	private final List<String[]> buttons = new ArrayList<String[]>(); // showword, keyword, icon
	private ShareBoardlistener boardListener;
	private SHARE_MEDIA platform;
	private UMShareListener callback;
	private String title, text, targetUrl;
	private UMImage media;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList.clear();
		for (SHARE_MEDIA m : list) {
			displayList.add(m);
		}
		return this;
	}

	public ShareAction addButton(String showword, String keyword, String icon, String grayicon) {
		buttons.add(new String[] { showword, keyword, icon });
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		boardListener = listener;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		callback = listener;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		targetUrl = url;
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		media = image;
		return this;
	}

	private static String label(SHARE_MEDIA m) {
		switch (m) {
		case WEIXIN:
			return "微信";
		case WEIXIN_CIRCLE:
			return "微信朋友圈";
		case QQ:
			return "QQ";
		case QZONE:
			return "QQ空间";
		default:
			return "新浪微博";
		}
	}

	/** Shows the share board. */
	public void open() {
		final Resources res = activity.getResources();
		final String pkg = activity.getPackageName();
		final int count = displayList.size() + buttons.size();
		final String[] labels = new String[count];
		final int[] icons = new int[count];
		for (int i = 0; i < displayList.size(); i++) {
			labels[i] = label(displayList.get(i));
		}
		for (int i = 0; i < buttons.size(); i++) {
			String[] b = buttons.get(i);
			int strId = res.getIdentifier(b[0], "string", pkg);
			labels[displayList.size() + i] = strId != 0 ? res.getString(strId) : b[0];
			icons[displayList.size() + i] = res.getIdentifier(b[2], "drawable", pkg);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.select_dialog_item, android.R.id.text1, labels) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				tv.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
				tv.setCompoundDrawablePadding(16);
				return tv;
			}
		};
		new AlertDialog.Builder(activity).setTitle("分享到")
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (boardListener == null) {
							return;
						}
						if (which < displayList.size()) {
							SHARE_MEDIA m = displayList.get(which);
							boardListener.onclick(new SnsPlatform(m.name()), m);
						} else {
							String keyword = buttons.get(which - displayList.size())[1];
							boardListener.onclick(new SnsPlatform(keyword), null);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/** Hands the title, text and link to the system's share chooser. */
	public void share() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		StringBuilder body = new StringBuilder();
		if (text != null) {
			body.append(text);
		}
		if (targetUrl != null) {
			if (body.length() > 0) {
				body.append('\n');
			}
			body.append(targetUrl);
		}
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		String chooserTitle = platform != null ? label(platform) : "分享";
		activity.startActivity(Intent.createChooser(send, chooserTitle));
		// onResult is reported as soon as the chooser opens, whether or not anything gets shared,
		// unlike Umeng, which reports it only once the platform confirms the share; onError and
		// onCancel are never called here.
		if (callback != null) {
			callback.onResult(platform);
		}
	}
}
