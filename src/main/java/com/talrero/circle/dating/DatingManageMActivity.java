/*
 * Shows the management screen for one dating event. onCreate reads the event id and type from the
 * launching intent and starts a background thread that fetches the event's details. Each network
 * result comes back to the UI thread through messageHandler, keyed by msg.arg1: 1 means details
 * loaded, 2 means theme changed, 3 means the broadcast was sent, and 4 means the broadcast was
 * rejected. Fields the loader fills, such as theme, imageAddress and the apply times, are later
 * read by the dialogs, the share board and the launched activities. Those actions therefore use
 * whatever the loader last stored. addDating sends taps on the image buttons to QR saving, detail
 * views, broadcasting, time editing or sharing.
 */
package com.talrero.circle.dating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.talrero.activity.MainActivity;
import com.talrero.sao.SaoShareMessageActivity;
import com.talrero.sao.zxing.decoding.EncodingHandler;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 经纪人管理约会页面的.管理
 */
public class DatingManageMActivity extends Activity {

	/**
	 * Event id read in onCreate. It is sent with every request in this class and appended to the
	 * QR and share links.
	 */
	String datId;
	
	/**
	 * Event type from the intent. The value "9" marks a vote event, which changes the detail
	 * screen that opens and the wording of the first counter.
	 */
	String typeId;
	
	/** 约会主题*/
	static String theme;
	/** 报名截止日期*/
	String applyEndTime;
	/** 报名开始日期*/
	String applyStartTime;
	/** 报名数量*/
	static String applyCount;
	/** 参与数量*/
	static String joinCount;
	/** 赞数量*/
	static String zanCount;
	/** 浏览数量*/
	String browseCount;
	/** 评论数量*/
	static String commentCount;
	/** 举报数量*/
	String reportedCount;
	/** 图片地址*/
	String imageAddress;
	/** 二维码图片*/
	Bitmap bitmap;
	
	/**
	 * Kept in a field so the handler's arg1 2 branch can copy it into theme and the title once the
	 * server confirms the change.
	 */
	String newTheme;
	
	/**
	 * Server text from the broadcast reply. The handler shows it as the toast when arg1 is 4.
	 */
	String message;
	static String voteIsNoName;
	
	/**
	 * The handler's arg1 1 branch fills these counters. baoCount shows joinCount for vote events
	 * and applyCount otherwise, and yueCount shows browseCount.
	 */
	TextView baoCount;
	TextView zanCountTV;
	TextView yueCount;
	TextView commentCountTV;
	TextView juCount;
	
	TextView titleTV;
	
	/**
	 * Label beside baoCount, switched between vote and signup wording by typeId.
	 */
	TextView baoTV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jzj_dating_manage_m);
		// Views are bound first so they exist before any handler message can touch them.
		initView();
		Intent intent = getIntent();
		datId = intent.getStringExtra("datId");
		typeId = intent.getStringExtra("typeId");
		
		// The detail request runs off the main thread. Its result returns only through
		// messageHandler with arg1 1.
		new Thread(loadDetailRunnable).start();
	}
	
	public void initView() {
		baoCount = (TextView) findViewById(R.id.baoCount);
		zanCountTV = (TextView) findViewById(R.id.zanCount);
		yueCount = (TextView) findViewById(R.id.yueCount);
		commentCountTV = (TextView) findViewById(R.id.commentCount);
		juCount = (TextView) findViewById(R.id.juCount);
		titleTV = (TextView) findViewById(R.id.titleTV);
		baoTV = (TextView) findViewById(R.id.baoTV);
	}
	
	public void changeTheme(View v) {
		showNameAlert();
	}
	
	/**
	 * 修改约会主题
	 */
	private void showNameAlert() {
		// The dialog is shown first so its window exists, then the window content is replaced with
		// the custom input layout. The same layout is reused by sendMessageAlert.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.social_alertdialog_changname);
		// 清除该标志，使对话框中的输入框能弹出软键盘
		dlg.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("请修改您的约会主题");
		final EditText ed_name = (EditText)window.findViewById(R.id.ed_name);
		ok.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ShowToast")
			public void onClick(View v) {
				newTheme = ed_name.getText().toString().trim();
				// Input is trimmed, so blank or whitespace-only text sends nothing and leaves the
				// dialog open.
				if(!TextUtils.isEmpty(newTheme)) {
					new Thread(new Runnable() {
						public void run() {
							// Request body: the event id, the current user id held by
							// MainActivity, and the new theme.
							Map<String, String> map = new HashMap<String, String>();
							map.put("datId", datId);
							map.put("userId", MainActivity.userid);
							map.put("theme", newTheme);
							try {
								String result = CommantUtil.uploadSubmit(RequestPath.changeThemePath, map, new ArrayList<>());
								Log.i("TTT", "result:" + result);
								JSONTokener jsonParser = new JSONTokener(result);
								JSONObject userInfo = (JSONObject) jsonParser.nextValue();
								String success = userInfo.getString("success");
								// Only a success value of "true" posts arg1 2. Any other reply, or
								// a parse exception, leaves the title unchanged and shows nothing
								// to the user.
								if("true".equals(success)) {
									Message msg = new Message();
									msg.arg1 = 2;
									messageHandler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
					// The dialog closes at once while the request carries on in its own thread.
					dlg.cancel();
				}
			}
		});
	}
	
	/**
	 * 管理约会事件.
	 * @param v
	 */
	public void addDating(View v) {
		
		// Dispatches on the tapped view's id. Ids not listed here do nothing.
		switch (v.getId()) {
		// 生成二维码并保存
		case R.id.imageView2:
			try {
				// The QR code encodes the same share page link, with datId appended, that the
				// share board uses, and the bitmap is passed straight to saveImgaes.
				bitmap = EncodingHandler.createQRCode("http://m.sampleapp.example/share/shareOneDate?datId=" + datId, 450);// 生成二维码
				saveImgaes(bitmap);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			break;
		// 查看约会详情
		case R.id.imageView3:
			// Vote events open DatingTouDetailActivity with only datId. Every other type opens
			// DatingDetailActivity with typeId as well.
			if("9".equals(typeId)){//投票类型
				Intent intent=new Intent(this,DatingTouDetailActivity.class);
				intent.putExtra("datId", datId);
				startActivity(intent);
			}else{
				Intent intent=new Intent(this,DatingDetailActivity.class);
				intent.putExtra("typeId", typeId);
				intent.putExtra("datId", datId);
				startActivity(intent);
			}
			break;
		// 群发消息
		case R.id.imageView4:
			sendMessageAlert();
			break;
		case R.id.imageView5:
			Intent intent2 = new Intent(this, AddDatingKindActivity.class);
			startActivity(intent2);
			break;
		// 修改报名时间
		case R.id.imageView6:
			// Passes the apply window as this screen's loader stored it. Both values are null if
			// the load has not yet succeeded.
			Intent intent3 = new Intent(this, ChangeBaoTimeActivity.class);
			intent3.putExtra("applyStartTime", applyStartTime);
			intent3.putExtra("applyEndTime", applyEndTime);
			intent3.putExtra("datId", datId);
			startActivity(intent3);
			break;
		// 分享
		case R.id.imageView7:
			// Board with five platforms plus two custom buttons. Their keywords, "1" and "2", are
			// handled by shareBoardlistener as in-app share and copy link.
			new ShareAction(DatingManageMActivity.this)
					.setDisplayList(SHARE_MEDIA.WEIXIN,
							SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
							SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
					.addButton("main_jzjCircle", "1", "umeng_share_jcc", "")
					.addButton("share_copy","2","share_copy_icon", "")
					.setShareboardclickCallback(shareBoardlistener)
					.open();
			break;
		}
	}
	
	// 保存图片
	public void saveImgaes(Bitmap mbitmap) {
		// Target folder under the external storage root, created on first use.
		String SavePath = Environment.getExternalStorageDirectory() + "/sampleapp/";
		File fileDriectory = new File(SavePath);
		if (!fileDriectory.exists()) {
			fileDriectory.mkdirs();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		String dateTime = format.format(date);
		// The file name is the current time to the second in yyyyMMddHHmmss form.
		String fileName = "picture_" + dateTime + ".png";
		File file = new File(fileDriectory, fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			mbitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
			// 这里实现即时刷新相册功能
			Uri uri = Uri.parse("file://" + SavePath + fileName);
			Intent inte = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			sendBroadcast(inte);
			// Recycling happens only on the success path. The bitmap field still refers to this
			// now unusable bitmap.
			mbitmap.recycle();
		} catch (Exception e) {
			// Any error while opening, compressing or closing lands here and shows the failure
			// toast.
			e.printStackTrace();
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 群发消息
	 */
	private void sendMessageAlert() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.social_alertdialog_changname);
		// 清除该标志，使对话框中的输入框能弹出软键盘
		dlg.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("请输入您要群发的信息");
		final EditText ed_name = (EditText)window.findViewById(R.id.ed_name);
		ok.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ShowToast")
			public void onClick(View v) {
				// Trimmed text. Blank input sends nothing and leaves the dialog open.
				final String messageText = ed_name.getText().toString().trim();
				if(!TextUtils.isEmpty(messageText)) {
					new Thread(new Runnable() {
						public void run() {
							Map<String, String> map = new HashMap<String, String>();
							map.put("datId", datId);
							// The theme is taken from the static field, as last set by the loader
							// or by a confirmed theme change.
							map.put("theme", theme);
							map.put("message", messageText);
							try {
								String result = CommantUtil.uploadSubmit(RequestPath.sendMessagePath, map, new ArrayList<>());
								Log.i("TTT", "result:" + result);
								JSONTokener jsonParser = new JSONTokener(result);
								JSONObject userInfo = (JSONObject) jsonParser.nextValue();
								String success = userInfo.getString("success");
								// message is read before success is checked. A reply without it
								// throws, so neither the arg1 3 nor the arg1 4 toast appears.
								message = userInfo.getString("message");
								if("true".equals(success)) {
									Message msg = new Message();
									msg.arg1 = 3;
									messageHandler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.arg1 = 4;
									messageHandler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
					dlg.cancel();
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results are forwarded to UMShareAPI, which needs them to finish shares started
		// from this activity.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 加载当前约会的报名详情.也就是各个界面上的数量
	 */
	Runnable loadDetailRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("datId", datId);
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.myDatingDetailPath, map, new ArrayList<>());
				Log.i("TTT", "result:" + result);
				JSONTokener jsonParser = new JSONTokener(result);
				JSONObject userRes = (JSONObject)jsonParser.nextValue();
				// Every value is read with getString, which throws on a missing key. Values read
				// before that key keep their new contents, and the arg1 1 update is skipped.
				JSONObject userInfo = userRes.getJSONObject("data");
				theme=userInfo.getString("theme");
				applyCount=userInfo.getString("applyCount");
				joinCount=userInfo.getString("joinCount");
				zanCount=userInfo.getString("zanCount");
				browseCount=userInfo.getString("browseCount");
				commentCount=userInfo.getString("commentCount");
				reportedCount=userInfo.getString("reportedCount");
				applyStartTime=userInfo.getString("applyStartTime");
				applyEndTime=userInfo.getString("applyEndTime");
				imageAddress=userInfo.getString("imageAddress");
				voteIsNoName = userInfo.getString("voteIsNoName");
				// Posted only after every field is set, so the handler reads a complete set from
				// this reply.
				Message msg = new Message();
				msg.arg1 = 1;
				messageHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Built on the main thread with the no-argument constructor, so it binds to the main looper.
	 * That lets the worker threads hand view updates to it.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1 == 1) {
				titleTV.setText(NullFomat.nullSafeString2(theme));
				zanCountTV.setText(NullFomat.nullSafeString(zanCount));
				yueCount.setText(NullFomat.nullSafeString(browseCount));
				commentCountTV.setText(NullFomat.nullSafeString(commentCount));
				juCount.setText(NullFomat.nullSafeString(reportedCount));
				// Vote events (typeId "9") show joinCount under the vote label. Others show
				// applyCount under the signup label.
				if("9".equals(typeId)){
					baoTV.setText("投票");
					baoCount.setText(NullFomat.nullSafeString(joinCount));
				}else{
					baoTV.setText("报名");
					baoCount.setText(NullFomat.nullSafeString(applyCount));
				}
				
			} else if(msg.arg1 == 2) {
				Toast.makeText(DatingManageMActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
				// Updating theme makes later broadcasts and shares use the confirmed text, not the
				// loaded one.
				theme = newTheme;
				titleTV.setText(newTheme);
			} else if(msg.arg1 == 3) {
				Toast.makeText(DatingManageMActivity.this, "发送成功！", Toast.LENGTH_SHORT).show();
			} else if(msg.arg1 == 4) {
				Toast.makeText(DatingManageMActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Receives results only for the platform shares started in shareBoardlistener. Each toast
	 * prints the SHARE_MEDIA value followed by the outcome.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(DatingManageMActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(DatingManageMActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(DatingManageMActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * 设置自定义分享到圈子的点击事件
	 */
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
	        @Override
	        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
	            // A null share_media marks one of the custom board buttons. mKeyword is the second
	            // argument given to addButton.
	            if (share_media == null) {
	                if(snsPlatform.mKeyword.equals("1")){
	            	   Intent intent=new Intent(DatingManageMActivity.this,SaoShareMessageActivity.class);
						// A fixed typeId of "3" is sent to the share screen, not this event's own
						// typeId. The description is the current theme.
						intent.putExtra("image", imageAddress);
						intent.putExtra("typeId", "3");
						intent.putExtra("sharedId", datId);
						intent.putExtra("shareUrl", "http://m.sampleapp.example/share/shareOneDate?datId="+datId);
						intent.putExtra("shareDes", theme);
						startActivity(intent);
	               }else if("2".equals(snsPlatform.mKeyword)){
						// Copies the event's share link to the system clipboard, with no
						// confirmation shown.
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		         		cmb.setText("http://m.sampleapp.example/share/shareOneDate?datId="+datId); 
	            	}
	            } else {
	            		 // a real platform (not a custom button) shares the activity's page
	            		 UMImage image = new UMImage(DatingManageMActivity.this, imageAddress);//网络图片
	            		// WEIXIN_CIRCLE gets the theme as both title and text. Every other
	            		// platform gets a fixed app title with the theme as text.
	            		if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
	            			new ShareAction(DatingManageMActivity.this).setPlatform(share_media).setCallback(umShareListener)
	            			.withTitle(theme)
	            			.withText(theme)
	            			.withTargetUrl("http://m.sampleapp.example/share/shareOneDate?datId="+datId).withMedia(image).share();
	            		} else {
	            			new ShareAction(DatingManageMActivity.this).setPlatform(share_media).setCallback(umShareListener)
	            			.withTitle("示例应用之约不约")
	            			.withText(theme)
	            			.withTargetUrl("http://m.sampleapp.example/share/shareOneDate?datId="+datId).withMedia(image).share();
	            		}
	            }
	        }
	    };
}
