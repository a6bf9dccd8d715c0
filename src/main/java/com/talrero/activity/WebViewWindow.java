/*
 * A popup with two options, jiayou and coudan, that drops down under an anchor view; each option
 * stores its choice in kind and opens the share board. The board listener parses the cookie string
 * given at construction as a JSON object with id, thumb and title, and builds the share from it.
 * Jiayou targets a fixed page, while coudan and the copy button use an item URL ending in the id.
 * showPopupWindow toggles the popup: it shows it when hidden and dismisses it when showing.
 */
package com.talrero.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jiuchacha.jcc.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebViewWindow extends PopupWindow {
	private View conentView;
	private Activity mContext;
	String kind;
	/**
	 * JSON text from WebViewActivity's shop cookie; it is parsed again on each board click.
	 */
	String cookie;
	@SuppressLint("InflateParams")
	public WebViewWindow(final Activity context,String cookie) {
		mContext = context;
		this.cookie = cookie;
		// 获取LayoutInflater实例
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the popup's size comes from the WRAP_CONTENT values set
		// below.
		conentView = inflater.inflate(R.layout.popupwindow_add_web, null);
		
		// 设置弹出窗体的View
		setContentView(conentView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// 设置点击外部可关闭弹出窗体
		this.setOutsideTouchable(true);
		this.update();
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		this.setAnimationStyle(R.style.AnimationPreview);
		
		RelativeLayout jiayou = (RelativeLayout) conentView.findViewById(R.id.jiayou);
		RelativeLayout coudan = (RelativeLayout) conentView.findViewById(R.id.coudan);
		jiayou.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// kind must be set before the board opens, because the board listener reads it to
				// pick the share text and target.
				kind = "jiayou";
				new ShareAction(mContext)
				.setDisplayList( SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.SINA)
				.addButton("share_copy","1","share_copy_icon","")
				.setShareboardclickCallback(shareBoardlistener)
				.open();
			
			}
		});
		coudan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				kind = "coudan";
				new ShareAction(mContext)
				.setDisplayList( SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.SINA)
				.addButton("share_copy","1","share_copy_icon","")
				.setShareboardclickCallback(shareBoardlistener)
				.open();
			}
		});
	}

	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			this.showAsDropDown(parent, 0, 0);
		} else {
			this.dismiss();
		}
	}
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			// Copy button: for example a cookie {"id":"42",...} copies the item URL ending in 42.
			// If id is missing, JSONException is printed and nothing is copied.
			if(share_media == null){
				if (snsPlatform.mKeyword.equals("1")) {
					ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
					JSONTokener commentsParser = new JSONTokener(cookie);
					try {
						JSONObject json = (JSONObject) commentsParser
								.nextValue();
						String id = json.getString("id");
			            cmb.setText("http://m.onestore.example/index.php/mobile/mobile/item/" + id);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else{
				if("jiayou".equals(kind)){
					JSONTokener commentsParser = new JSONTokener(cookie);
					try {
						JSONObject json = (JSONObject) commentsParser
								.nextValue();
						// The id value is unused, but reading it makes a cookie without id fail
						// before anything is shared.
						json.getString("id");
						String thumb = json.getString("thumb");
						String onetitle = json.getString("title");
						
						
						new ShareAction(mContext)
						.setPlatform(share_media)
						.setCallback(umShareListener)
						.withTitle("答案即将揭晓，请速来帮我加加油吧！围观一下也可以啊！")
						.withText(onetitle)
						.withTargetUrl("http://m.onestore.example/index.php/mobile/mobile/lottery")
						.withMedia(new UMImage(mContext, thumb))
						.share();
					} catch (JSONException e) {e.printStackTrace();}
				}else if("coudan".equals(kind)){
					// Coudan shares the item page built from id, with the cookie's title as text
					// and its thumb as image.
					JSONTokener commentsParser = new JSONTokener(cookie);
					try {
						JSONObject json = (JSONObject) commentsParser
								.nextValue();
						String id = json.getString("id");
						String thumb = json.getString("thumb");
						String onetitle = json.getString("title");
						
						
						new ShareAction(mContext)
						.setPlatform(share_media)
						.setCallback(umShareListener)
						.withTitle("即将揭晓，就差你了，快来帮我凑单！")
						.withText(onetitle)
						.withTargetUrl("http://m.onestore.example/index.php/mobile/mobile/item/" + id)
						.withMedia(new UMImage(mContext, thumb))
						.share();
					} catch (JSONException e) {e.printStackTrace();}
				}
			}
			
		}
	};
	
	/**
	 * Toasts on mContext report success, failure or cancellation for the platform.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(mContext, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(mContext,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(mContext,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};
	
}
