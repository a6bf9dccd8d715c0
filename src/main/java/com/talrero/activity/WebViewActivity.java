/*
 * Shows a web page in a WebView that is built one second after the activity starts, behind a
 * loading dialog that closes when the page finishes. The intent's title, url and kind extras set
 * the header text, the URL that is loaded, and whether the share icon is shown; two kinds append
 * the login values held in MainActivity to the URL. For the kind "1yuan", each finished page's
 * cookie is reduced to the value of the "shop" entry. Share and the share board later read that
 * value as JSON with title and thumb fields. Share opens either a WebViewWindow or the share
 * board, whose listener builds one ShareAction per kind and platform.
 */
package com.talrero.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.custom.CircleLoadingDialog;
import com.talrero.grzx.YiJianActivity;
import com.talrero.utils.NullFomat;
import com.jiuchacha.jcc.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebViewActivity extends Activity{
	FrameLayout layoutWebView;
	TextView title;
	ImageView shareImage;
	private WebView webview;
	/**
	 * URL of the last finished page, set in onPageFinished and read by Share and the share board;
	 * it stays null until a page has finished.
	 */
	String currentUrl;
	/**
	 * For kind "1yuan" this holds the decoded cookie string after each finished page, narrowed to
	 * the entry containing "shop". It is handed to WebViewWindow and parsed as JSON by the share
	 * board.
	 */
	String CookieStr;
	/**
	 * Kind extra from the intent; it chooses the URL form, the share icon's visibility and the
	 * share texts, and is null until the delayed setup runs.
	 */
	String kind;
	String[] cookies;
	public CircleLoadingDialog dialog = null;
	/**
	 * Runs the delayed setup on the main thread; onDestroy empties its queue so the setup cannot
	 * run after the activity is gone.
	 */
	private final Handler handler = new Handler();
	
	@SuppressLint({ "JavascriptInterface", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);
		layoutWebView = (FrameLayout) findViewById(R.id.layoutWebView);
		// The dialog stays up until onPageFinished dismisses it.
		showLoadingDialog();
		// Until this runs, webview, title and kind are still null.
		handler.postDelayed(new Runnable() { 
		    public void run() { 
				title = (TextView) findViewById(R.id.title);
				shareImage = (ImageView) findViewById(R.id.imageView2);
				Intent intent = getIntent();
				String titleRes = intent.getStringExtra("title");
				String urlRes = intent.getStringExtra("url");
				kind = intent.getStringExtra("kind");
				title.setText(titleRes);
				
				
				// Created in code with the application context and added to layoutWebView as the
				// last step of this setup.
				webview = new WebView(getApplicationContext());
				webview.setVerticalScrollBarEnabled(false);
				webview.getSettings().setDefaultTextEncodingName("utf-8");
				// Makes MyJavaScriptInterface reachable from page scripts as window.myHidden,
				// which onPageFinished calls.
				webview.addJavascriptInterface(new MyJavaScriptInterface(),
						"myHidden");
				webview.setWebViewClient(new webViewClient());
				webview.getSettings().setJavaScriptEnabled(true);
				webview.getSettings().setAllowFileAccess(true);

				webview.getSettings().setDatabaseEnabled(true);
				webview.getSettings().setGeolocationEnabled(true);
				// Geolocation permissions are stored under the app's private "database" directory.
				webview.getSettings().setGeolocationDatabasePath(
						getApplicationContext().getDir("database", Context.MODE_PRIVATE)
								.getPath());

				webview.getSettings().setDomStorageEnabled(true); 
				
				webview.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onGeolocationPermissionsShowPrompt(final String origin,
							final GeolocationPermissions.Callback callback) {
						// The dialog uses the activity, not the application context the WebView
						// was built with, because a dialog needs an activity window. OK grants the
						// requesting origin and Cancel denies it; the third argument false means
						// the choice is not remembered.
						new AlertDialog.Builder(WebViewActivity.this)
								.setMessage(origin)
								.setCancelable(false)
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface d, int which) {
										callback.invoke(origin, true, false);
									}
								})
								.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface d, int which) {
										callback.invoke(origin, false, false);
									}
								})
								.show();
						super.onGeolocationPermissionsShowPrompt(origin, callback);
					}

					@Override
					public void onGeolocationPermissionsHidePrompt() {
						super.onGeolocationPermissionsHidePrompt();
					}
				});
				// The parameters are appended starting with &, so they form a proper query only if
				// the url extra already has one. Example: for kind "shopJiFen" the loaded URL is
				// url + "&username=<u>&password=<p>&back_act=exchange.php".
				if ("shopMain".equals(kind)) {
					webview.loadUrl(urlRes + "&username=" + MainActivity.username
							+ "&password=" + MainActivity.password);
				} else if ("shopJiFen".equals(kind)) {
					webview.loadUrl(urlRes + "&username=" + MainActivity.username
							+ "&password=" + MainActivity.password + "&back_act=exchange.php");
				} else if ("reword".equals(kind)) {
					// Only reword, 1yuan and play show the share icon; these are the kinds the
					// share board has texts for.
					shareImage.setVisibility(View.VISIBLE);
					webview.loadUrl(urlRes);
				} else if ("1yuan".equals(kind)) {
					shareImage.setVisibility(View.VISIBLE);
					webview.loadUrl(urlRes);
				} else if ("play".equals(kind)) {
					shareImage.setVisibility(View.VISIBLE);
					webview.loadUrl(urlRes);
				} else {
					webview.loadUrl(urlRes);
				}
				layoutWebView.addView(webview);
		    } 
		}, 1000L);
	}
	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,String url) {
			Log.i("TTTT", url);
			if (!url.contains("etao://")) {
				view.loadUrl(url);
			}
			// For the suggestion page, YiJianActivity is started and this activity finishes, so
			// the web view is closed.
			if(url.indexOf("/suggestion/toPushSuggestion?userId=")>=0){
				Intent intent = new Intent(WebViewActivity.this, YiJianActivity.class);
				startActivity(intent);
				WebViewActivity.this.finish();
			}
			// a link this client loads itself is not loaded a second time by the WebView
			return !url.contains("etao://");
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// The hiding assignment is evaluated as the argument to myHidden.hidden, whose body is
			// empty, so only the hiding of the banner element has an effect.
			view.loadUrl("javascript:window.myHidden.hidden(document.getElementById('etao-smart-banner').style.display='none');");
			currentUrl = url;
			// Only kind "1yuan" reads the cookie.
			if("1yuan".equals(kind)){
				CookieManager cookieManager = CookieManager.getInstance();

				CookieStr = cookieManager.getCookie(url);
				// Decoding is skipped when NullFomat.nullSafeString2 gives an empty string.
				if(!"".equals(NullFomat.nullSafeString2(CookieStr))){
					try {
						CookieStr = URLDecoder.decode(CookieStr, "UTF-8");
						// Example: the decoded string "a=1; shop={...}" splits into "a=1" and "
						// shop={...}", and replacing "shop=" leaves " {...}". The leading space is
						// harmless to JSONTokener. If several entries contain "shop" the last one
						// wins; if none do, the whole decoded string remains.
						cookies =CookieStr .split(";");
						// keep the value of the "shop" cookie (JSON with item data)
						for(int i=0;i<cookies.length;i++){
							if(cookies[i].contains("shop")){
								CookieStr = cookies[i].replace("shop=", "");
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				
			}
			// Runs on every finished page, including redirects, and is null-safe, so repeated
			// calls do no harm.
			dismissLoadingDialog();
			super.onPageFinished(view, url);
		}

	}

	public class MyJavaScriptInterface {
		@JavascriptInterface
		public void hidden(String schemeUrl) {
		}
	}
	
	/**
	 * Each call creates a new dialog and replaces the reference, so dismissLoadingDialog only
	 * closes the latest one.
	 */
	public void showLoadingDialog() {
		dialog = new CircleLoadingDialog(this, R.style.myTransparent);
		dialog.showDialog();
	}

	public void dismissLoadingDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
	public void back(View v){
		finish();
	}
	/**
	 * On the exact payment-success URL, sharing goes through WebViewWindow, which gets the cookie
	 * JSON and drops down under the share icon. On any other page the share board lists five
	 * platforms plus a copy button whose keyword "1" the board listener checks.
	 */
	public void Share(View v){
		if("http://m.onestore.example/index.php/mobile/cart/paysuccess".equals(currentUrl)){
			WebViewWindow webPopWindow = new WebViewWindow(this,CookieStr);
			webPopWindow.showPopupWindow(shareImage);
		}else{
			new ShareAction(WebViewActivity.this)
			.setDisplayList( SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.SINA)
			.addButton("share_copy","1","share_copy_icon","")
			.setShareboardclickCallback(shareBoardlistener)
			.open();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to UMShareAPI, which reports share outcomes through
		// umShareListener.
		UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
	}
	/**
	 * Shows a toast naming the platform for success, failure or cancellation.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(WebViewActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(WebViewActivity.this,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(WebViewActivity.this,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};
	
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			// A null platform means the custom copy button was tapped; it copies the current page
			// URL.
			if(share_media == null){
				if (snsPlatform.mKeyword.equals("1")) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
		            cmb.setText(currentUrl);
				}
			}else{
				// For WEIXIN_CIRCLE the long text is used as both title and text, while other
				// platforms get a short title. Kinds without a branch here share nothing.
				if("reword".equals(kind)){
					UMImage image = new UMImage(WebViewActivity.this, R.drawable.logo);
					if(share_media==SHARE_MEDIA.WEIXIN_CIRCLE){
						new ShareAction(WebViewActivity.this)
						.setPlatform(share_media)
						.setCallback(umShareListener)
						.withTitle("下载醇品汇客户端免费赢世界名酒，还等什么，还不快来!")
						.withText("下载醇品汇客户端免费赢世界名酒，还等什么，还不快来!")
						.withTargetUrl("http://m.share-site.example/share/shareAward")
						.withMedia(image)
						.share();
					}else{
						new ShareAction(WebViewActivity.this)
						.setPlatform(share_media)
						.setCallback(umShareListener)
						.withTitle("醇品汇之抽奖")
						.withText("下载醇品汇客户端免费赢世界名酒，还等什么，还不快来!")
						.withTargetUrl("http://m.share-site.example/share/shareAward")
						.withMedia(image)
						.share();
					}
				}else if("1yuan".equals(kind)){
					// On item pages the share takes its title and image from the cookie JSON and
					// targets the page URL. Example: {"title":"T","thumb":"U"} shares T with the
					// image at U. A missing key, or a null cookie (String.valueOf turns it into
					// "null"), raises JSONException; it is printed and nothing is shared.
					if(currentUrl.contains("http://m.onestore.example/index.php/mobile/mobile/item/")){
						JSONTokener commentsParser = new JSONTokener(String.valueOf(CookieStr));
						try {
							JSONObject json = new JSONObject(commentsParser);
							String onetitle = json.getString("title");
							String thumb = json.getString("thumb");
							
							
							new ShareAction(WebViewActivity.this)
							.setPlatform(share_media)
							.setCallback(umShareListener)
							.withTitle(onetitle)
							.withText(onetitle)
							.withTargetUrl(currentUrl)
							.withMedia(new UMImage(WebViewActivity.this, thumb))
							.share();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else if(currentUrl.contains("http://m.onestore.example/index.php/mobile/mobile/dataserver/")){
						JSONTokener commentsParser = new JSONTokener(String.valueOf(CookieStr));
						try {
							JSONObject json = new JSONObject(commentsParser);
							String onetitle = json.getString("title");
							String thumb = json.getString("thumb");
							new ShareAction(WebViewActivity.this)
							.setPlatform(share_media)
							.setCallback(umShareListener)
							.withTitle(onetitle)
							.withText(onetitle)
							.withTargetUrl(currentUrl)
							.withMedia(new UMImage(WebViewActivity.this, thumb))
							.share();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					else{
						// Other 1yuan pages share a fixed text and icon with the current URL as
						// the target.
						if(share_media==SHARE_MEDIA.WEIXIN_CIRCLE){
								new ShareAction(WebViewActivity.this)
								.setPlatform(share_media)
								.setCallback(umShareListener)
								.withTitle("只需一元，甜过初恋，大家快来凑单买吧！醇品汇一元众酒，公正公开公平！")
								.withText("只需一元，甜过初恋，大家快来凑单买吧！醇品汇一元众酒，公正公开公平！")
								.withTargetUrl(currentUrl)
								.withMedia(new UMImage(WebViewActivity.this, R.drawable.jcc_icon_15))
								.share();
							}else{ 
								new ShareAction(WebViewActivity.this)
								.setPlatform(share_media)
								.setCallback(umShareListener)
								.withTitle("醇品汇之一元众酒")
								.withText("只需一元，甜过初恋，大家快来凑单买吧！醇品汇一元众酒，公正公开公平！")
								.withTargetUrl(currentUrl)
								.withMedia(new UMImage(WebViewActivity.this, R.drawable.jcc_icon_15))
								.share();
							}
					}
				}else if("play".equals(kind)){
					if(share_media==SHARE_MEDIA.WEIXIN_CIRCLE){
						new ShareAction(WebViewActivity.this)
						.setPlatform(share_media)
						.setCallback(umShareListener)
						.withTitle("好玩，有趣，还能抢红包，查酒，买酒，又可遇知己，尽在醇品汇！")
						.withText("好玩，有趣，还能抢红包，查酒，买酒，又可遇知己，尽在醇品汇！")
						.withTargetUrl(currentUrl)
						.withMedia(new UMImage(WebViewActivity.this, R.drawable.logo))
						.share();
					}else{ 
						new ShareAction(WebViewActivity.this)
						.setPlatform(share_media)
						.setCallback(umShareListener)
						.withTitle("醇品汇之玩会儿")
						.withText("好玩，有趣，还能抢红包，查酒，买酒，又可遇知己，尽在醇品汇！")
						.withTargetUrl(currentUrl)
						.withMedia(new UMImage(WebViewActivity.this, R.drawable.logo))
						.share();
					}
				}
			}
			
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing queued callbacks stops the delayed setup from building a WebView after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		// The catch swallows every exception here, including the null webview left when the
		// activity ends before the one-second setup has run.
		try {
			// The bridge is detached and the cache and history are cleared before destroy(),
			// because a destroyed WebView must not be used again.
			webview.removeJavascriptInterface("myHidden");
			webview.removeAllViews();
			webview.clearCache(true);
			webview.clearHistory();
			webview.destroy();
			shareImage.setImageResource(0);
			cookies=null;
			System.gc();
		} catch (Exception e) {
		}
		
	}
}
