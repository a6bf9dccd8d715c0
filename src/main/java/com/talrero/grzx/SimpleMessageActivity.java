/*
 * Shows a short profile of another user, loaded from the server on a background thread, and offers
 * actions on it. initView reads userId, targetUserId and the isCircle and isChat flags from the
 * launching Intent, then starts loadInfoTask. That task posts the request, parses the "data"
 * object into this activity's string fields and sends a message with arg1 1 to messageHandler. On
 * the main thread the handler fills the views and attaches the chat, add-friend and profile click
 * listeners, so those controls do nothing until a load has succeeded. Delete and report requests
 * run on their own threads and report back through the same handler with arg1 2 and 3.
 */
package com.talrero.grzx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.chat.ChatActivity;
import com.talrero.circle.PersonalActivity;
import com.talrero.circle.PicShowActivity;
import com.talrero.custom.ActionSheetDialog;
import com.talrero.custom.ActionSheetDialog.OnSheetItemClickListener;
import com.talrero.custom.ActionSheetDialog.SheetItemColor;
import com.talrero.redpacket.SendPersonalActivity;
import com.talrero.user.LoginActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.TIMConversationType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SimpleMessageActivity extends Activity{

	/**
	 * Raw "data" string from the profile response; the profile fields below are parsed out of it.
	 */
	String resStr="";
	String userId="";
	String aliass="";
	String reName="";
	String userName="";
	String targetUserId="";
	String sexs="";
	String addresss="";
	String province="";
	String city="";
	String district="";
	String signature="";
	String isFriend="";
	/**
	 * Stays null until loadInfoTask sets it, so the head-image click passes whatever it holds at
	 * the time of the click.
	 */
	String headImg;
	String backImageId="";
	String isAddBefor="";
	String profileUserId;
	boolean isCircle = false;
	boolean isChat =false;
	TextView alias;
	TextView username;
	TextView address;
	TextView qian;
	ImageView headImage;
	ImageView sex;
	/**
	 * Shared by loadInfoTask and the delete thread, each of which replaces it with a new Message
	 * before sending.
	 */
	Message msg;
	String message="";
	/**
	 * Static so that the static changeView can reach btn_query; initView reassigns all three, so
	 * they hold the buttons of the most recently created instance.
	 */
	static Button btn_query;
	static Button btn_chat;
	static Button addCircle;
	ImageView image01;
	ImageView image02;
	ImageView image03;
	LinearLayout person;
	TextView beizhuTV;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(	Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_simple_message);
		initView();
		
		// Opens the head image in PicShowActivity as a one-picture gallery: key "image0", starting
		// position 0 and count 1.
		headImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				Bundle bundle = new Bundle();
				bundle.putString("image0", headImg);
				Intent intent = new Intent();
				intent.setClass(SimpleMessageActivity.this, PicShowActivity.class);
				intent.putExtras(bundle);
				intent.putExtra("position", 0);
				intent.putExtra("count", 1);
				intent.putExtra("kind", "1");
				startActivity(intent);
			}
		});
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so that start and end
		// are paired.
		MobclickAgent.onPageStart("用户简要信息"); //统计页面
		MobclickAgent.onResume(this);        //统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("用户简要信息"); 
		MobclickAgent.onPause(this);
	}
	
	
	public void initView(){
		alias = (TextView) findViewById(R.id.alias);
		username = (TextView) findViewById(R.id.username);
		address = (TextView) findViewById(R.id.address);
		qian = (TextView) findViewById(R.id.qian);
		beizhuTV = (TextView) findViewById(R.id.textView2);
		image01 = (ImageView) findViewById(R.id.image01);
		image02 = (ImageView) findViewById(R.id.image02);
		image03 = (ImageView) findViewById(R.id.image03);
		headImage = (ImageView) findViewById(R.id.profile_image);
		sex = (ImageView) findViewById(R.id.sex);
		btn_query = (Button)findViewById(R.id.btn_query);
		btn_chat = (Button)findViewById(R.id.btn_chat);
		addCircle = (Button)findViewById(R.id.addCircle);
		person =(LinearLayout)findViewById(R.id.person);
		// userId and targetUserId come from the caller. profileUserId is filled later from the server
		// response and is what most actions use.
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		targetUserId = intent.getStringExtra("targetUserId");
		isCircle = intent.getBooleanExtra("isCircle", false);
		isChat = intent.getBooleanExtra("isChat", false);
		
		// The request runs off the main thread; its result reaches the views only through
		// messageHandler.
		new Thread(loadInfoTask).start();
	}
	JSONObject jsonRes = null;
	JSONArray infomationFiles = null;
	/**
	 * Passed as the file list to uploadSubmit; nothing in this class adds to it, so these requests
	 * carry no files.
	 */
	List<String> list = new ArrayList<String>();
	Runnable loadInfoTask = new Runnable() {
		public void run(){
			Map<String, String> map=new HashMap<String, String>();
			map.put("userId", userId);
			map.put("targetUserId", targetUserId);
			
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.simpleMessagePath ,map  ,list);
				
				Log.i("TTT", "result:" + result);
	    		
	    		JSONTokener commentsParser = new JSONTokener(result);
	    		JSONObject json = (JSONObject) commentsParser.nextValue();
	    		
	    		resStr=json.getString("data");
	    		// If the data string is empty, nothing is parsed and no message is sent, so the
	    		// views keep their layout defaults and no action listeners are attached.
	    		if(!"".equals(NullFomat.nullSafeString2(resStr))){
	    			JSONTokener jsonParser = new JSONTokener(resStr);
	    			JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
           		// getString throws JSONException when a key is missing; the catch below swallows
           		// it, no message is sent and the screen stays unfilled.
           		profileUserId=jsonObject.getString("userId");
           		userName=jsonObject.getString("userName");
           		userName=NullFomat.nullSafeString2(userName);
           		reName = jsonObject.getString("reName");
           		reName=NullFomat.nullSafeString2(reName);
           		aliass=jsonObject.getString("alias");
           		aliass=NullFomat.nullSafeString2(aliass);
           		sexs=jsonObject.getString("sex");
           		addresss=jsonObject.getString("address");
           		province=jsonObject.getString("province"); 
           		city=jsonObject.getString("city");
           		district=jsonObject.getString("district");
           		signature=jsonObject.getString("signature");
           		isFriend=jsonObject.getString("isFriend");
           		headImg=jsonObject.getString("headImg");
           		backImageId=jsonObject.getString("backImageId");
           		isAddBefor=jsonObject.getString("isAddBefor");
           		infomationFiles = jsonObject.getJSONArray("infomationFiles");
           		
           		
	    		// Sent only after every field is assigned, so the handler reads a complete
	    		// profile.
	    		msg=new Message();
	    		msg.arg1=1;
				messageHandler.sendMessage(msg);
				
	    		}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 1 means the profile loaded, 2 means the friend was deleted, 3 means the report
			// was accepted.
			if (msg.arg1 == 1) {
				// Display name precedence is reName, then alias, then userName; for example reName
				// "" and alias "Bob" shows "Bob".
				if(!"".equals(reName)){
					alias.setText(reName);
				}else if(!"".equals(aliass)){
					alias.setText(aliass);
				}else{
					alias.setText(userName);
				}
				username.setText("知己号："+userName);
				// Province, city and district are joined with no separator.
				address.setText(NullFomat.nullSafeString2(province)+NullFomat.nullSafeString2(city)+NullFomat.nullSafeString2(district));
				qian.setText(NullFomat.nullSafeString2(signature));
				// Up to three images are shown: one entry fills image01, two fill image01 and
				// image02, three or more fill all three slots and the rest are ignored (five
				// entries show the first three).
				if(infomationFiles!=null){
					if(infomationFiles.length()>0){
						if(infomationFiles.length()==1){
							try {
								String image1 = infomationFiles.get(0).toString();
								ImageLoader.getInstance().displayImage(image1,image01);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else if(infomationFiles.length()==2){
							try {
								String image1 = infomationFiles.get(0).toString();
								ImageLoader.getInstance().displayImage(image1,image01);
								String image2 = infomationFiles.get(1).toString();
								ImageLoader.getInstance().displayImage(image2,image02);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else {
							try {
								String image1 = infomationFiles.get(0).toString();
								ImageLoader.getInstance().displayImage(image1,image01);
								String image2 = infomationFiles.get(1).toString();
								ImageLoader.getInstance().displayImage(image2,image02);
								String image3 = infomationFiles.get(2).toString();
								ImageLoader.getInstance().displayImage(image3,image03);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				ImageLoader.getInstance().displayImage(headImg, headImage);
				
				// Only "1" changes the sex icon; any other value keeps the icon from the layout.
				if("1".equals(sexs)){
					sex.setImageResource(R.drawable.around_sex_faman);
				}
				// Friends and the user's own profile get the chat button and the note and circle
				// controls; everyone else gets the add-friend button.
				if("true".equals(isFriend) || profileUserId.equals(MainActivity.userid)){
					btn_query.setVisibility(View.GONE);
					btn_chat.setVisibility(View.VISIBLE);
					beizhuTV.setVisibility(View.VISIBLE);
					addCircle.setVisibility(View.VISIBLE);
					btn_chat.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// When opened from a chat, finishing returns to that chat instead of
							// stacking a second ChatActivity.
							if(isChat){
								finish();
							}else{
								Intent intent = new Intent();
								if(!"".equals(reName)){
									intent.putExtra("userNick", reName);
								}else if(!"".equals(aliass)){
									intent.putExtra("userNick", aliass);
								}else{
									intent.putExtra("userNick", userName);
								}
								// This also replaces the userName field with its lowercase form,
								// so anything that reads userName afterwards sees the lowercase
								// value.
								userName = userName.toLowerCase();
								intent.putExtra("identify", userName);
								intent.putExtra("targetUserId", profileUserId);
							    intent.putExtra("type", TIMConversationType.C2C);
							    intent.setClass(SimpleMessageActivity.this, ChatActivity.class);
				            	startActivity(intent);
							}
						}
					});
					
				}else{
					// A request already sent shows the button as sent with a gray background and
					// attaches no listener.
					if("true".equals(isAddBefor)){
						btn_query.setText("已发送");
						btn_query.setBackgroundResource(R.drawable.csy_btn_gray);
					}else{
						btn_query.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// An empty MainActivity.userid is treated as logged out and leads
								// to the login screen.
								if("".equals(MainActivity.userid)){
									Intent intent = new Intent(SimpleMessageActivity.this, LoginActivity.class);
									startActivity(intent);
								}else{
									Intent intent = new Intent(SimpleMessageActivity.this, SimpleSendMessageActivity.class);
									intent.putExtra("friendId", profileUserId);
									// Kind "1" makes SimpleSendMessageActivity call changeView on
									// success, marking this button as sent.
									intent.putExtra("kind", "1");
									startActivity(intent);
								}
							}
						});
					}
				}
				person.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// When opened from the circle page, finishing returns there instead of
						// opening another PersonalActivity.
						if(isCircle){
							finish();
						}else{
							if("".equals(MainActivity.userid)){
								Intent intent = new Intent(SimpleMessageActivity.this, LoginActivity.class);
								startActivity(intent);
							}else if("true".equals(isFriend) || profileUserId.equals(MainActivity.userid)){
								Intent intent = new Intent(SimpleMessageActivity.this, PersonalActivity.class);
								intent.putExtra("kind", "yesFriend");
								intent.putExtra("targetUserId", profileUserId);
								startActivity(intent);
							}else{
								Intent intent = new Intent(SimpleMessageActivity.this, PersonalActivity.class);
								intent.putExtra("kind", "noFriend");
								intent.putExtra("targetUserId", profileUserId);
								startActivity(intent);
							}
						}
					}
				});
				
			}else if(msg.arg1 == 2){
				Toast.makeText(SimpleMessageActivity.this, "删除成功！",Toast.LENGTH_SHORT).show();
			}else if(msg.arg1 == 3){
				Toast.makeText(SimpleMessageActivity.this,"举报成功！", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	public void back(View v){
		finish();
	}
	
	public void openBeizhu(View v){
		Intent intent = new Intent(this, BeiZhuActivity.class);
		// This uses the caller's targetUserId, not the profileUserId returned by the server.
		intent.putExtra("targetUserId",targetUserId );
		startActivity(intent);
		
	}
	
	/**
	 * The red-packet item opens without a login check; the private-note item sends a logged-out
	 * user to login first.
	 */
	public void leaveNote(View v){
		new ActionSheetDialog(SimpleMessageActivity.this).builder().setCancelable(false)
		.setCanceledOnTouchOutside(false)
		.addSheetItem("发红包", SheetItemColor.Blue,
				new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
					
						Intent intent = new Intent(SimpleMessageActivity.this, SendPersonalActivity.class);
						intent.putExtra("kind", "isPrivate");
						intent.putExtra("targetUserId", profileUserId);
						startActivity(intent);
					}
				}).addSheetItem("发私信", SheetItemColor.Blue,
				new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						if("".equals(MainActivity.userid)){
							Intent intent = new Intent(SimpleMessageActivity.this, LoginActivity.class);
							startActivity(intent);
						}else{
							Intent intent = new Intent(SimpleMessageActivity.this, LeaveNoteActivity.class);
							intent.putExtra("targetUserId", profileUserId);
							startActivity(intent);
						}
					}
				}).show();
		
		
	}
	
	/**
	 * Static so SimpleSendMessageActivity can mark the request as sent without a reference to this
	 * activity; it acts on the static btn_query.
	 */
	public static void changeView(){
		btn_query.setText("已发送");
		btn_query.setBackgroundResource(R.drawable.csy_btn_gray);
	}
	/**
	 * Both menu items require a logged-in user; delete and report identify the other user by the
	 * caller's targetUserId.
	 */
	public void moreIcon(View v){
		if("".equals(MainActivity.userid)){
			Intent intent = new Intent(SimpleMessageActivity.this, LoginActivity.class);
			startActivity(intent);
		}else{
			new ActionSheetDialog(SimpleMessageActivity.this).builder().setCancelable(false)
			.setCanceledOnTouchOutside(false)
			.addSheetItem("举报好友", SheetItemColor.Blue,
					new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
						
							JuBaoAlert();
						}
					}).addSheetItem("删除好友", SheetItemColor.Blue,
					new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							
							new Thread(new Runnable() {
								public void run(){
									Map<String, String> map=new HashMap<String, String>();
									map.put("userId", MainActivity.userid);
									map.put("friendId", targetUserId);
									
									try {
										String result = CommantUtil.uploadSubmit(RequestPath.deleteFriendPath ,map  ,list);
										
										Log.i("TTT", "result:" + result);
							    		
							    		JSONTokener commentsParser = new JSONTokener(result);
							    		JSONObject json = (JSONObject) commentsParser.nextValue();
							    		
							    		json.getString("data");
							    		// Only a "success" of "true" produces the toast; any other
							    		// result is silent.
							    		String success = json.getString("success");
							    		if("true".equals(success)){
							    			msg=new Message();
							    			msg.arg1=2;
											messageHandler.sendMessage(msg);
										}
							    		
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
							
						}
					}).show();
		}
		
		
	}
	
	
	/**
	 * Reuses a rename dialog layout with a new title; an empty or whitespace-only reason does
	 * nothing and leaves the dialog open.
	 */
	private void JuBaoAlert() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.social_alertdialog_changname);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the EditText inside the
		// AlertDialog.
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("请输入您举报的原因");
		final EditText ed_name = (EditText) window.findViewById(R.id.ed_name);
		
		ok.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				final String  newName =ed_name.getText().toString().trim();
				if (!TextUtils.isEmpty(newName)) {
					
					new Thread(new Runnable() {
						public void run(){
							Map<String, String> map=new HashMap<String, String>();
							map.put("userId", MainActivity.userid);
							map.put("reportedUserId", targetUserId);
							map.put("reason", newName);
							
							try {
								String result = CommantUtil.uploadSubmit(RequestPath.juFriendPath ,map  ,new ArrayList<String>());
								
								Log.i("TTT", "result:" + result);
					    		
					    		JSONTokener commentsParser = new JSONTokener(result);
					    		JSONObject json = (JSONObject) commentsParser.nextValue();
					    		
					    		String success = json.getString("success");
					    		if("true".equals(success)){
					    			Message msg=new Message();
				    				msg.arg1=3;
				    				messageHandler.sendMessage(msg);
								}
					    		
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
					// The dialog closes right after the thread starts, before the result is known;
					// success is reported by a toast.
					dlg.cancel();
				}
			}
		});

	}
	
	
}
