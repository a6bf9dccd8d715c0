/*
 * Signs a user in either with an account and password or through a WeChat, Weibo or QQ
 * authorization, then records the returned profile in shared preferences and signs the same user
 * into Tencent IM. Password login runs MyTask: its background step posts the credentials and the
 * static location fields of BuyShopMainActivity and fills the activity's profile fields. Its UI
 * step then either asks for a new name when the user name is all Chinese characters, or registers
 * a JPush alias, saves the profile and runs the IM login, fetching a signature first when none
 * came back. Third-party login goes from umAuthListener to the runnable r on a worker thread,
 * which reports to handler h through msg.arg1 codes 1 to 3. The profile fields are shared by all
 * these paths, so each one reads whatever the last server reply wrote.
 */
package com.talrero.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.talrero.buy.BuyShopMainActivity;
import com.talrero.chat.LocationApplication;
import com.talrero.chat.PushUtil;
import com.talrero.user.third.QQInfo;
import com.talrero.user.third.SinaInfo;
import com.talrero.user.third.WeixinInfo;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.tencent.TIMCallBack;
import com.tencent.TIMGroupBaseInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends Activity {

	private EditText username;
	private EditText password;
	private TextView forget;
	private TextView register;
	/**
	 * sp is reassigned between the "loginMessage" and "isLogin" preference files as the flow
	 * proceeds, so which file it points to depends on the last code that set it.
	 */
	private SharedPreferences sp = null;
	/**
	 * Holds the parsed "data" object of the last password-login reply; it is written on the
	 * AsyncTask's background thread.
	 */
	JSONObject json;

	ProgressDialog dialog;
	/**
	 * Text for the failure dialog; doInBackground resets it for each attempt and replaces it with
	 * the server's "message" once a reply parses.
	 */
	String messge = null;
	String kind;

	/**
	 * Profile fields filled by whichever login reply arrived last (MyTask or r) and read later on
	 * the UI thread for preferences, the JPush alias and the IM login; aiteId2 and
	 * isFirstLoginFromOthers are set only by the third-party reply.
	 */
	String userName = null, userId = null, headimg = null, alias = null,
			backImageId = null, mobilePhone = null, uploadBackImage = null,
			sex = null, aiteId2 = null, tencentImSign,isFirstLoginFromOthers;
	private ImageView clear01;
	private ImageView clear02;
	/**
	 * userSig is what cb and reLogin hand to LocationApplication, while the IM login calls
	 * themselves pass tencentImSign.
	 */
	String userSig = "YOUR_USER_SIG";
	// 即时通信服务的应用 ID
	static final int IM_APP_ID = 0;
	UMShareAPI mShareAPI;
	/**
	 * aiteId is the platform identifier sent as "aiteId" in third-party login: the openid for
	 * WeChat and the access token for Weibo and QQ.
	 */
	String aiteId, aiteIds;
	String headImg = "";
	String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		initView();
		// "loginMessage" is written only after a successful password login, and the fields are
		// prefilled only when both the saved phone and password are non-empty.
		sp = getSharedPreferences("loginMessage", Context.MODE_PRIVATE);
		String phone = sp.getString("mobilePhone", "");
		String pass = sp.getString("password", "");

		if (!"".equals(phone) && !"".equals(pass)) {
			username.setText(phone);
			password.setText(pass);
		}
		register.setOnClickListener(new OnClickListener() {// 注册

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(LoginActivity.this,
								RegistFirstActivity.class);
						startActivity(intent);
						// Registration replaces this screen, whereas the forgot-password screen
						// below is stacked on top so that back returns here.
						finish();
					}
				});

		forget.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						ForgetActivity.class);
				startActivity(intent);
			}
		});

		clear01.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				username.setText("");
			}
		});
		clear02.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				password.setText("");
			}
		});
		// Each clear icon is shown while its field holds text and hidden when it is empty; because
		// the prefill above runs before these watchers are attached, the icons' state after
		// prefill is whatever the layout sets.
		username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if ("".equals(username.getText().toString())) {
					clear01.setVisibility(ImageView.GONE);
				} else {
					clear01.setVisibility(ImageView.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				if ("".equals(password.getText().toString())) {
					clear02.setVisibility(ImageView.GONE);
				} else {
					clear02.setVisibility(ImageView.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("用户登录");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("用户登录");
		MobclickAgent.onPause(this);
	}

	/**
	 * Binds the views that the listeners in onCreate use, so it must run before they are attached;
	 * kind is read from the launching intent and is null when that extra is absent.
	 */
	@SuppressWarnings("unused")
	public void initView() {

		// One progress dialog is reused by MyTask and the IM callbacks, which dismiss it when
		// their flow ends.
		dialog = new ProgressDialog(this);

		forget = (TextView) findViewById(R.id.textView2);
		register = (TextView) findViewById(R.id.textView3);
		clear01=(ImageView) findViewById(R.id.clear01);
		clear02=(ImageView) findViewById(R.id.clear02);

		username = (EditText) findViewById(R.id.usernameET);
		password = (EditText) findViewById(R.id.passwordET);

		 kind = getIntent().getStringExtra("kind");
	}

	public void back(View view) {
		finish();
	}

	// 判断字符串是否是汉字
	public static boolean isChinese(String str) {
		// The pattern matches only when every character lies in the range U+4E00 to U+9FA5; the *
		// also lets the empty string match, while a name such as "abc1" gives false.
		String regex = "^[\u4e00-\u9fa5]*$";
		return str.matches(regex);
	}

	/**
	 * Takes name, password, longitude and latitude in that order and returns "success" or "faile",
	 * the two strings onPostExecute compares against.
	 */
	class MyTask extends AsyncTask<String, Integer, String> {

		String resStr = null;
		JSONObject jsonRes = null;

		@Override
		protected String doInBackground(String... params) {

			String name = params[0];
			String pass = params[1];
			String lng = params[2];
			String lat = params[3];
			// Default text that stays in place when the request fails before the server's message
			// is parsed.
			messge = "登录失败，请重试";

			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.userloginPath);

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("userName",
					name);
			NameValuePair nameValuePairs2 = new BasicNameValuePair("passWord",
					pass);
			NameValuePair nameValuePairs3 = new BasicNameValuePair("lng", lng);
			NameValuePair nameValuePairs4 = new BasicNameValuePair("lat", lat);

			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs2);
			parameters.add(nameValuePairs3);
			parameters.add(nameValuePairs4);

			HttpEntity entity;
			try {
				entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
				request.setEntity(entity);

				// Any status other than 200 skips parsing and falls through to "faile" with the
				// default message.
				HttpResponse response = hc.execute(request);

				// 对返回的信息进行处理
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					String res = EntityUtils
							.toString(response.getEntity(), "UTF-8");

					JSONTokener jsonTParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) jsonTParser
							.nextValue();
					// "data" is read as a string; a JSON null comes back from getString as the
					// text "null", which the check below treats as a rejected login, leaving
					// messge with the server's explanation.
					resStr = jsonObject.getString("data");
					messge = jsonObject.getString("message");

					if (!resStr.equals("null")) {
						JSONTokener jsont = new JSONTokener(resStr);
						json = (JSONObject) jsont.nextValue();

						// A missing key throws JSONException, caught below, which turns the
						// attempt into a failure, so the reply must carry all nine fields.
						userName = json.getString("userName");
						userId = json.getString("userId");
						headimg = json.getString("headimg");
						alias = json.getString("alias");
						backImageId = json.getString("backImageId");
						mobilePhone = json.getString("mobilePhone");
						uploadBackImage = json.getString("uploadBackImage");
						tencentImSign = json.getString("tencentImSign");
						sex = json.getString("sex");
						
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

				// Only this handler resets messge, so after a parse error that comes after the
				// server message was read, the default text replaces it.
				messge = "登录失败，请重试";
				e.printStackTrace();
			} finally {
				// Runs in every outcome, shutting down this attempt's DefaultHttpClient; each
				// attempt builds a new one.
				hc.getConnectionManager().shutdown();
			}

			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			// onPostExecute runs on the UI thread, after doInBackground has finished writing the
			// profile fields read here.
			if ("success".equals(result)) {

				// An all-Chinese user name opens the rename dialog instead; this branch saves no
				// preferences and does not sign into IM.
				if (isChinese(userName)) {

					showNameAlert();
					dialog.dismiss();
				} else {
					// setAlias registers the user name, not the alias field, as the JPush alias.
					setAlias(userName);

					dialog.setMessage("正在登录...");
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.show();

					// "isLogin" receives the full profile plus the password, while "loginMessage"
					// below keeps only the phone and password for prefilling this screen; commit()
					// writes synchronously before the IM login begins.
					sp = getSharedPreferences("isLogin", Context.MODE_PRIVATE);
					Editor dEditor = sp.edit();

					dEditor.putString("username", userName);
					dEditor.putString("userid", userId);
					dEditor.putString("headimg", headimg);
					dEditor.putString("alias", alias);
					dEditor.putString("backImageId", backImageId);
					dEditor.putString("mobilePhone", mobilePhone);
					dEditor.putString("uploadBackImage", uploadBackImage);
					dEditor.putString("sex", sex);
					dEditor.putString("tencentImSign", tencentImSign);
					dEditor.putString("password", password.getText()
							.toString());
					dEditor.commit();

					sp = getSharedPreferences("loginMessage",
							Context.MODE_PRIVATE);
					Editor dEditor2 = sp.edit();

					dEditor2.putString("mobilePhone", mobilePhone);
					dEditor2.putString("password", password.getText()
							.toString());
					dEditor2.commit();

					// 腾讯IM登录；没有签名时先向服务器取签名再登录
					final Runnable imLogin = new Runnable() {
						@Override
						public void run() {
						TIMUser user = new TIMUser();
						user.setAccountType("YOUR_ACCOUNT_TYPE");
						user.setAppIdAt3rd("YOUR_IM_APP_ID");
						user.setIdentifier(userName);
						// 设置群名片花名等属性
						TIMManager.getInstance().enableGroupInfoStorage(true);
						TIMManager.getInstance().login(IM_APP_ID, user,
								tencentImSign, new TIMCallBack() {
									@Override
									public void onSuccess() {

										// On IM success the user name and signature go to the
										// application object, and PushUtil and MessageEvent are
										// reached through getInstance before the group list is
										// requested.
										LocationApplication.getInstance()
												.setUserName(userName);
										LocationApplication.getInstance()
												.setUserSig(tencentImSign);
										PushUtil.getInstance();
										MessageEvent.getInstance();

										// 获取群列表
										TIMGroupManager.getInstance()
												.getGroupList(
														new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
															@Override
															public void onError(
																	int code,
																	String desc) {

																dialog.dismiss();
																Toast.makeText(
																		getBaseContext(),
																		"获取群列表失败!",
																		Toast.LENGTH_SHORT)
																		.show();

																finish();
															}

															@Override
															public void onSuccess(
																	List<TIMGroupBaseInfo> arg0) {
																// The group id to name map is built locally inside
																// the callback; both the success and error branches
																// dismiss the dialog and close the screen.
																Map<String, String> mGroup = new HashMap<String, String>();
																for (TIMGroupBaseInfo baseInfo : arg0) {
																	mGroup.put(
																			baseInfo.getGroupId(),
																			baseInfo.getGroupName()); // 将相关群信息缓存
																}

																dialog.dismiss();
																finish();
															}
														});
									}

									@Override
									public void onError(int code, String desc) {

										dialog.dismiss();

										finish();
									}
								});
						}
					};
					// imLogin runs directly here on the UI thread, or after the signature fetch
					// via runOnUiThread, so either way it runs on the UI thread; an empty
					// signature in the reply triggers the fetch from signForUserNamePath on a
					// worker thread.
					if (!"".equals(tencentImSign)) {
						imLogin.run();
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								Map<String, String> map = new HashMap<String, String>();
								map.put("userName", userName);

								try {
									String result = CommantUtil.uploadSubmit(
											RequestPath.signForUserNamePath,
											map, new ArrayList<String>());

									JSONTokener commentsParser = new JSONTokener(
											result);
									JSONObject jsonObject = (JSONObject) commentsParser
											.nextValue();

									String success = jsonObject
											.getString("success");

									// On success the new signature replaces the field and is also
									// written to "isLogin" so later reads see it.
									if ("true".equals(success)) {

										tencentImSign = jsonObject
												.getString("data");
										getSharedPreferences("isLogin", Context.MODE_PRIVATE).edit()
												.putString("tencentImSign", tencentImSign).commit();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Posted back whether or not the fetch succeeded; after a failed
								// fetch the login runs with the empty signature.
								runOnUiThread(imLogin);

							}
						}).start();
					}

				}

			} else {

				// Shows messge, which holds either the server's text or the default failure
				// message.
				new AlertDialog.Builder(LoginActivity.this).setMessage(messge)
						.setPositiveButton("确定", null).show();
			}
		}

	}

	// 登录
	public void login(View view) {
		// Checks the account first, then the password, and only when both are non-empty starts
		// MyTask with the current location values from BuyShopMainActivity.
		String name = username.getText().toString();
		String pass = password.getText().toString();

		if ("".equals(name)) {

			new AlertDialog.Builder(LoginActivity.this).setMessage("请输入示例账号/手机号")
					.setPositiveButton("确定", null).show();
		} else if ("".equals(pass)) {

			new AlertDialog.Builder(LoginActivity.this).setMessage("请输入密码")
					.setPositiveButton("确定", null).show();
		} else {

			// A new task is created for each tap because an AsyncTask instance can be executed
			// only once.
			MyTask myTask = new MyTask();
			myTask.execute(name, pass, BuyShopMainActivity.mLocationLng,
					BuyShopMainActivity.mLocationLat);
		}
	}

	ProgressDialog deleteDialog;

	/**
	 * The dialog is shown before its window gets the custom layout, and FLAG_ALT_FOCUSABLE_IM is
	 * cleared so the EditText inside the AlertDialog can bring up the soft keyboard.
	 */
	private void showNameAlert() {

		deleteDialog = new ProgressDialog(LoginActivity.this);

		final AlertDialog dlg = new AlertDialog.Builder(LoginActivity.this)
				.create();

		dlg.show();

		Window window = dlg.getWindow();

		window.setContentView(R.layout.social_alertdialog_changname);

		dlg.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		Button ok = (Button) window.findViewById(R.id.btn_ok);

		final EditText ed_name = (EditText) window.findViewById(R.id.ed_name);

		ok.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ShowToast")
			public void onClick(View v) {

				final String newName = ed_name.getText().toString().trim();

				// A blank or whitespace-only name is ignored and the dialog stays open; otherwise
				// the request runs on a worker thread and the dialog closes without waiting for
				// the result.
				if (!TextUtils.isEmpty(newName)) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							Map<String, String> map = new HashMap<String, String>();
							// The rename is keyed by userId from the last login reply.
							map.put("userId", userId);
							map.put("newUserName", newName);

							try {
								String result = CommantUtil.uploadSubmit(
										RequestPath.changeUsernamePath, map,
										new ArrayList<String>());

								Log.i("TTT", "result:" + result);

								JSONTokener commentsParser = new JSONTokener(
										result);
								JSONObject jsonObject = (JSONObject) commentsParser
										.nextValue();

								String success = jsonObject
										.getString("success");

								// Only a reply with success "true" posts arg1 = 3 to h; a failure
								// or exception is only logged, so the user sees no message for it.
								if ("true".equals(success)) {

									Message msg = new Message();
									msg.arg1 = 3;
									h.sendMessage(msg);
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

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there; arg1
	 * picks the case: 1 means third-party login succeeded, 2 means it failed, and 3 means a rename
	 * succeeded.
	 */
	private Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {

				setAlias(userName);

				// isFirstLoginFromOthers holds the reply's "isSetTelPhone" value; "false" sends
				// the user to registration with kind "third" to link a phone number, passing the
				// third-party alias, avatar, identifier and user id.
				if ("false".equals(isFirstLoginFromOthers)) {
					// 去注册页关联手机号
					Intent intent = new Intent(LoginActivity.this, RegistFirstActivity.class);
					intent.putExtra("kind", "third");
					intent.putExtra("alias", alias);
					intent.putExtra("headImg", headImg);
					intent.putExtra("aiteId", aiteId2);
					intent.putExtra("userid", userId);
					intent.putExtra("kind", "third");
					startActivity(intent);

					finish();
				} else {

					Toast.makeText(LoginActivity.this, "登陆成功", Toast.LENGTH_SHORT)
							.show();

					// Saves the third-party profile to "isLogin"; unlike the password path it
					// stores no mobilePhone or password and starts no IM login.
					sp = getSharedPreferences("isLogin", Context.MODE_PRIVATE);
					Editor dEditor = sp.edit();

					dEditor.putString("username", userName);
					dEditor.putString("userid", userId);
					dEditor.putString("headimg", headimg);
					dEditor.putString("alias", alias);
					dEditor.putString("backImageId", backImageId);
					dEditor.putString("uploadBackImage", uploadBackImage);
					dEditor.putString("tencentImSign", tencentImSign);
					dEditor.putString("sex", sex);
					dEditor.commit();

					finish();

				}

			} else if (msg.arg1 == 2) {
				new AlertDialog.Builder(LoginActivity.this)
						.setMessage("登录失败，请重试")
						.setPositiveButton("确定", null).show();
			} else if (msg.arg1 == 3) {

				Toast.makeText(LoginActivity.this, "修改成功", Toast.LENGTH_SHORT)
						.show();
			}
		};
	};

	/**
	 * IM login callback that closes the screen on error; on success it stores userName and userSig
	 * and requests the group list, closing the screen once that call returns.
	 */
	TIMCallBack cb = new TIMCallBack() {
		@Override
		public void onError(int i, String s) {

			finish();
		}

		@Override
		public void onSuccess() {

			LocationApplication.getInstance().setUserName(userName);
			LocationApplication.getInstance().setUserSig(userSig);
			PushUtil.getInstance();
			MessageEvent.getInstance();

			// 获取群列表
			TIMGroupManager.getInstance().getGroupList(
					new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
						@Override
						public void onError(int code, String desc) {

							Toast.makeText(getBaseContext(), "获取群列表失败!",
									Toast.LENGTH_SHORT).show();

							finish();
						}

						@Override
						public void onSuccess(List<TIMGroupBaseInfo> arg0) {
							Map<String, String> mGroup = new HashMap<String, String>();
							for (TIMGroupBaseInfo baseInfo : arg0) {
								mGroup.put(baseInfo.getGroupId(),
										baseInfo.getGroupName()); // 将相关群信息缓存
							}

							finish();
						}
					});
		}
	};

	/**
	 * Repeats the IM login with the current userName and tencentImSign; on a login error it shows
	 * the code and description and dismisses the progress dialog without closing the screen.
	 */
	public void reLogin() {
		TIMUser user = new TIMUser();
		user.setAccountType("YOUR_ACCOUNT_TYPE");
		user.setAppIdAt3rd("YOUR_IM_APP_ID");
		user.setIdentifier(userName);
		TIMManager.getInstance().login(IM_APP_ID, user, tencentImSign,
				new TIMCallBack() {
					@Override
					public void onSuccess() {

						LocationApplication.getInstance().setUserName(userName);
						LocationApplication.getInstance().setUserSig(userSig);
						PushUtil.getInstance();
						MessageEvent.getInstance();

						// 获取群列表
						TIMGroupManager.getInstance().getGroupList(
								new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
									@Override
									public void onError(int code, String desc) {

										dialog.dismiss();
										Toast.makeText(getBaseContext(),
												"获取群列表失败!", Toast.LENGTH_SHORT)
												.show();

										finish();
									}

									@Override
									public void onSuccess(
											List<TIMGroupBaseInfo> arg0) {
										Map<String, String> mGroup = new HashMap<String, String>();
										for (TIMGroupBaseInfo baseInfo : arg0) {
											mGroup.put(baseInfo.getGroupId(),
													baseInfo.getGroupName()); // 将相关群信息缓存
										}

										dialog.dismiss();
										finish();
									}
								});
					}

					@Override
					public void onError(int code, String desc) {

						Toast.makeText(LoginActivity.this,
								"IMServer登录失败:" + code + ":" + desc,
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				});
	}

	// 第三方登陆监听器
	private UMAuthListener umAuthListener = new UMAuthListener() {

		// Converts the platform's data map to JSON with Gson, reads it back as the matching info
		// class to take the nickname, identifier and avatar URL, then starts r on a new thread;
		// for any other platform the fields keep their earlier values.
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {

			String s = data.get("uid");

			if (data != null) {

				Gson gson = new Gson();

				String json = gson.toJson(data);

				if (platform == SHARE_MEDIA.WEIXIN) {
					WeixinInfo weixinIfo = gson.fromJson(json, WeixinInfo.class);

					alias = weixinIfo.getNickname();
					aiteId = weixinIfo.getOpenid();
					headImg = weixinIfo.getHeadimgurl();
					// from tells the server which platform issued the identifier: "weixin",
					// "weibo" or "qq".
					from = "weixin";

				} else if (platform == SHARE_MEDIA.SINA) {
					SinaInfo sinaInfo = gson.fromJson(json, SinaInfo.class);

					alias = sinaInfo.getScreen_name();
					aiteId = sinaInfo.getAccess_token();
					headImg = sinaInfo.getProfile_image_url();
					from = "weibo";

				} else if (platform == SHARE_MEDIA.QQ) {
					QQInfo qqInfo = gson.fromJson(json, QQInfo.class);

					alias = qqInfo.getScreen_name();
					aiteId = qqInfo.getAccess_token();
					headImg = qqInfo.getProfile_image_url();
					from = "qq";

				}

				new Thread(r).start();
			}
		}

		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(getApplicationContext(), "Authorize fail",
					Toast.LENGTH_SHORT).show();
		}

		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(getApplicationContext(), "Authorize cancel",
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Posts the third-party identity and location to thirdLoginPath; a "data" value judged
	 * non-empty by NullFomat.nullSafeString2 fills the profile fields and sends arg1 = 1 to h,
	 * while an empty value or any exception sends arg1 = 2.
	 */
	Runnable r = new Runnable() {
		@Override
		public void run() {

			Map<String, String> map = new HashMap<String, String>();
			map.put("alias", alias);
			map.put("aiteId", aiteId);
			map.put("headImg", headImg);
			map.put("lng", BuyShopMainActivity.mLocationLng);
			map.put("lat", BuyShopMainActivity.mLocationLat);
			map.put("from", from);
			
			try {
				String result = CommantUtil.uploadSubmit(
						RequestPath.thirdLoginPath, map, list);

				JSONTokener commentsParser = new JSONTokener(result);
				String res = ((JSONObject) commentsParser.nextValue())
						.getString("data");

				if (!"".equals(NullFomat.nullSafeString2(res))) {
					JSONTokener jsont = new JSONTokener(res);
					JSONObject json = (JSONObject) jsont.nextValue();

					userName = json.getString("userName");
					userId = json.getString("userId");
					headimg = json.getString("headImg");
					alias = json.getString("alias");
					backImageId = json.getString("backImageId");
					uploadBackImage = json.getString("uploadBackImage");
					aiteId2 = json.getString("aiteId");
					sex = json.getString("sex");
					tencentImSign = json.getString("tencentImSign");
					isFirstLoginFromOthers = json.getString("isSetTelPhone");

					Message msg = new Message();
					msg.arg1 = 1;
					h.sendMessage(msg);

				} else {
					Message msg = new Message();
					msg.arg1 = 2;
					h.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 2;
				h.sendMessage(msg);
			}
		}
	};

	/**
	 * Passed by r as the list argument of uploadSubmit; no code shown here adds to it, so it stays
	 * empty.
	 */
	List<String> list = new ArrayList<String>();

	// 第三方登录按钮单击
	public void ThirdLogin(View view) {
		// The instance is kept in a field because onActivityResult forwards results to it; the
		// clicked view's id selects the platform.
		mShareAPI = UMShareAPI.get(LoginActivity.this);

		switch (view.getId()) {
		case R.id.weixin: // 微信登录
			SHARE_MEDIA platform1 = SHARE_MEDIA.WEIXIN;
			mShareAPI.doOauthVerify(LoginActivity.this, platform1,
					umAuthListener);
			break;

		case R.id.weibo: // 新浪微博登录
			SHARE_MEDIA platform2 = SHARE_MEDIA.SINA;
			mShareAPI.doOauthVerify(this, platform2, umAuthListener);
			break;
		case R.id.qq:// QQ登录
			SHARE_MEDIA platform3 = SHARE_MEDIA.QQ;
			mShareAPI.doOauthVerify(LoginActivity.this, platform3,
					umAuthListener);
			break;

		}
	}

	/**
	 * Forwarding the result lets the Umeng SDK complete the authorization and call umAuthListener;
	 * mShareAPI is assigned only in ThirdLogin.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mShareAPI.onActivityResult(requestCode, resultCode, data);
	}

	// 注册别名
	private void setAlias(String alias) {
		// The parameter hides the alias field; both callers pass userName, and no callback is
		// given to JPush.
		JPushInterface.setAlias(getApplicationContext(), alias, null);
	}

}
