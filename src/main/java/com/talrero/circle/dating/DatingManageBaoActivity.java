/*
 * Shows the users linked to one event, given by the datId extra. With typeId "9" it lists the
 * users who voted and the options each picked; otherwise it lists the users who applied. The user
 * can also send a group message to them. Each network load runs on a plain background thread,
 * parses the JSON reply into rows and posts a Message whose arg1 tells messageHandler what to do
 * on the UI thread. onResume loads page 1 and installs a new adapter; pulling up from the list end
 * stages the next page, which the handler either appends or rolls back. The page counter, the row
 * lists and the scratch fields touInfo and baoMap are shared by these threads and the handler.
 */
package com.talrero.circle.dating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.custom.RoundImageView;
import com.talrero.model.TouInfo;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Runs in one of two modes fixed by typeId: vote mode uses touList, touList2 and touAdapter, and
 * applicant mode uses baoData, baoData2 and adapter. Each list field that an adapter shows must be
 * the same object the adapter was built with, or appended rows will not appear.
 */
public class DatingManageBaoActivity extends Activity {

	/**
	 * The ListView inside mPullRefreshListView. It is only assigned in messageHandler when the
	 * first page arrives, just before an adapter is set on it.
	 */
	ListView list;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * One-based number of the page most recently requested. onResume resets it to 1, a pull-up
	 * raises it before the request, and message codes 3 and 6 lower it again.
	 */
	int page = 1;
	/**
	 * Event id read from the launching intent and sent as "datId" with every request, including
	 * the group message.
	 */
	String datId;
	/**
	 * Rows currently shown in applicant mode, one map per applicant with the keys written by
	 * loadTask. baoData2 holds only the latest extra page until the handler appends it here.
	 */
	List<Map<String, String>> baoData = new ArrayList<Map<String,String>>();
	List<Map<String, String>> baoData2 = new ArrayList<Map<String,String>>();
	/**
	 * Built only in messageHandler for code 1; code 2 calls notifyDataSetChanged on it, so it must
	 * exist before any load-more result arrives.
	 */
	DetialAdapter adapter;
	/**
	 * Scratch map reused by loadTask and loadMoreTask; each applicant gets a fresh map before it
	 * is added to a list.
	 */
	Map<String, String> baoMap;
	TextView baoCount,tishiTV;
	/**
	 * "9" selects vote mode everywhere in this class; any other value, including null, selects
	 * applicant mode.
	 */
	String typeId;
	/**
	 * Vote-mode counterpart of baoData: the voters shown, each with the options they chose.
	 * touList2 stages one extra page.
	 */
	List<TouInfo> touList = new ArrayList<TouInfo>();
	List<TouInfo> touList2 = new ArrayList<TouInfo>();
	TouDetialAdapter touAdapter;
	/**
	 * Scratch field reassigned for every voter parsed on the background threads; rows keep their
	 * own TouInfo objects.
	 */
	TouInfo touInfo;
	/**
	 * Reads the event id and mode, sets the header count from static fields of
	 * DatingManageMActivity and wires paging and row clicks. Data is not loaded here; onResume
	 * does that, and it runs after onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jzj_dating_manage_bao);
	
		Intent intent = getIntent();
		datId = intent.getStringExtra("datId");
		typeId = intent.getStringExtra("typeId");
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		baoCount=(TextView) findViewById(R.id.textView1);
		tishiTV=(TextView) findViewById(R.id.tishiTV);
		// In vote mode the header shows DatingManageMActivity.joinCount with "人投票"; otherwise it
		// shows applyCount with "人报名". Both values are read once here, not after each reload.
		if ("9".equals(typeId)) {
			baoCount.setText(DatingManageMActivity.joinCount+"人投票");
		}else {
			baoCount.setText(DatingManageMActivity.applyCount+"人报名");
		}
		
			// 设置上拉刷新文本
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			// Only pulling from the end of the list is enabled, so paging is driven from
			// onPullUpToRefresh below.
			mPullRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
						// Only changes the pull, refreshing and release labels. The (false, true)
						// arguments address the end-side loading layout, and no data is requested
						// here.
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// 下拉
							mPullRefreshListView.getLoadingLayoutProxy(false,
									true).setPullLabel("下拉加载更多");
							mPullRefreshListView.getLoadingLayoutProxy(false,
									true).setRefreshingLabel("正在加载");
							mPullRefreshListView.getLoadingLayoutProxy(false,
									true).setReleaseLabel("释放开始加载");
						}

						// Loads the next page. The labels are set first, then the mode picks
						// either the vote request thread below or loadMoreTask. Each branch clears
						// its staging list before starting, so only the new page is appended.
						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// 上拉
							mPullRefreshListView.getLoadingLayoutProxy(false,
									true).setPullLabel("上拉加载更多");
							mPullRefreshListView.getLoadingLayoutProxy(false,
									true).setRefreshingLabel("正在加载");
							mPullRefreshListView.getLoadingLayoutProxy(false,
									true).setReleaseLabel("释放开始加载");
							
							
							// Vote mode: pages come from RequestPath.voteJoinUsersPath, with the
							// reply's "data" being an array of voters.
							if ("9".equals(typeId)) {
								
								touList2.clear();
								// The page number advances before the request and is rolled back
								// on an empty or failed page. After an empty page 4, the next pull
								// asks for page 4 again.
								page++;
								// The request is blocking network work, so it runs off the UI
								// thread. Results reach the views only through messageHandler.
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										// Form fields for one page: the event id, the page number
										// already raised above, and a fixed size of 10. With page
										// at 1, the first pull asks for page 2, rows 11 to 20.
										Map<String, String> map = new HashMap<String, String>();
										map.put("datId", datId);
										map.put("page", page + "");
										map.put("pageSize", "10");
										try {
											String result = CommantUtil.uploadSubmit(
													RequestPath.voteJoinUsersPath, map,
													new ArrayList<>());
											JSONTokener commentsParser = new JSONTokener(
													result);
											JSONObject jsonObject = (JSONObject) commentsParser
													.nextValue();
											JSONArray applyUsers = jsonObject.getJSONArray("data");
											// An empty array means there are no more voters. Code
											// 3 then undoes the page increment and shows the "no
											// more" toast.
											if (applyUsers.length()>0) {
												
												for (int i = 0; i < applyUsers.length(); i++) {
													
													JSONTokener commentsP = new JSONTokener(
															applyUsers.get(i).toString());
													JSONObject json = (JSONObject) commentsP
															.nextValue();
													
													// Each voter's name is the alias when
													// NullFomat.nullSafeString2 gives anything other
													// than the empty string, and the userName otherwise.
													// json.getString throws if a key is absent, and that
													// sends the whole page to the catch block.
													touInfo=new TouInfo();
													String alias = json.getString("alias");
													String userName = json.getString("userName");
													if (!"".equals(NullFomat.nullSafeString2(alias))) {
														
														touInfo.setUserName(alias);
													} else {
														touInfo.setUserName(userName);
													}
													String headImg = json.getString("headImg");
													touInfo.setHeadImage(headImg);
													// Every selected option becomes a map with "option"
													// text and "optionImageUrl". TouDetialAdapter reads
													// these two keys and shows lists of 1 to 10 options.
													JSONArray selectOptions = json.getJSONArray("selectOptions");
													for (int j = 0; j < selectOptions.length(); j++) {
														
														JSONTokener commentsP2 = new JSONTokener(
																selectOptions.get(j).toString());
														JSONObject jsons = (JSONObject) commentsP2
																.nextValue();
														String option = jsons.getString("option");
														String optionImageUrl = jsons.getString("optionImageUrl");
														Map<String, String> maps=new HashMap<String, String>();
														maps.put("option", option);
														maps.put("optionImageUrl", optionImageUrl);
														
														touInfo.getOptions().add(maps);
													}
													// Staged in touList2 and not touList, because
													// touList is the adapter's list and is only changed
													// on the UI thread in handler code 2.
													touList2.add(touInfo);
												}
												// Code 2 makes the handler append touList2 to
												// touList, refresh the adapter and end the pull
												// animation.
												Message msg = new Message();
												msg.arg1 = 2;
												messageHandler.sendMessage(msg);
											} else {
												Message msg = new Message();
												msg.arg1 = 3;
												messageHandler.sendMessage(msg);
											}
										} catch (Exception e) {
											// A network or JSON failure anywhere in the page ends
											// here and posts arg1 6, which only ends the refresh.
											// The list keeps its previous rows.
											e.printStackTrace();
											Message msg = new Message();
											msg.arg1 = 6;
											messageHandler.sendMessage(msg);
										}
									}
								}).start();
								
							}else {
								
								// Applicant mode: clears the staging list and raises page before
								// loadMoreTask reads it. Starting the thread after the increment
								// lets the task see the new value.
								baoData2.clear();
								page++;
								new Thread(loadMoreTask).start();
							}
						}

					});
			
			// Row clicks open the review screen for an applicant. Vote rows are ignored because of
			// the typeId check inside.
			mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (!"9".equals(typeId)) {
						
						// The clicked position is reduced by one before indexing baoData; position
						// 1 reads baoData.get(0). Rows come from baoData directly, because
						// DetialAdapter.getItem returns null.
						Map<String, String> map= baoData.get(position-1);
						String name=map.get("name");
						String telPhone=map.get("telPhone");
						String company=map.get("company");
						String email=map.get("email");
						String job=map.get("job");
						String sex=map.get("sex");
						String age=map.get("age");
						String ps=map.get("ps");
						// The head image is stored under "aheadImg" by the load tasks, but the
						// next screen receives it under the extra name "headImg".
						String headImg=map.get("aheadImg");
						String applyId=map.get("applyId");
						String isPass=map.get("isPass");
						// Every extra is a String copied from the row map, plus this activity's
						// datId, so DatingManageShenActivity can show and act on one application
						// by its applyId.
						Intent intent=new Intent(DatingManageBaoActivity.this,DatingManageShenActivity.class);
						intent.putExtra("name", name);
						intent.putExtra("telPhone", telPhone);
						intent.putExtra("company", company);
						intent.putExtra("email", email);
						intent.putExtra("job", job);
						intent.putExtra("sex", sex);
						intent.putExtra("age", age);
						intent.putExtra("ps", ps);
						intent.putExtra("headImg", headImg);
						intent.putExtra("datId", datId);
						intent.putExtra("applyId", applyId);
						 intent.putExtra("isPass", isPass);
						startActivity(intent);
					}
				}
			});
	}
	
	/**
	 * Runs on first display and on every return to this screen, for example after the review
	 * screen closes, so the list always restarts from page 1.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// baoData and touList are replaced before the reload so the first page is not
		// appended to the old rows (the shown adapter keeps its list until the new one is set), and
		// paging starts again after it.
		baoData = new ArrayList<Map<String,String>>();
		touList = new ArrayList<TouInfo>();
		page = 1;
		
		// Vote mode either hides the list for an anonymous vote or fetches page 1 of voters;
		// applicant mode runs loadTask.
		if ("9".equals(typeId)) {
			
			// When DatingManageMActivity.voteIsNoName is "1", nothing is requested. The list is
			// hidden and the header text is replaced with a notice that voters cannot be viewed.
			if ("1".equals(DatingManageMActivity.voteIsNoName)) {
				mPullRefreshListView.setVisibility(View.GONE);
				baoCount.setText("该投票为匿名投票，无法查看投票的人");
			}else {
				
				
				// Builds page 1 of voters straight into touList, the list just created above. No
				// adapter is attached to that list yet, and handler code 1 attaches one.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("datId", datId);
						// Always page 1 here, whatever the page field holds, so this load is
						// independent of paging.
						map.put("page", 1 + "");
						map.put("pageSize", "10");
						try {
							String result = CommantUtil.uploadSubmit(
									RequestPath.voteJoinUsersPath, map,
									new ArrayList<>());
							JSONTokener commentsParser = new JSONTokener(
									result);
							JSONObject jsonObject = (JSONObject) commentsParser
									.nextValue();
							JSONArray applyUsers = jsonObject.getJSONArray("data");
						
							// No empty check: an empty array still sends code 1 and installs an
							// empty adapter, which clears the list on screen.
							for (int i = 0; i < applyUsers.length(); i++) {
								
								JSONTokener commentsP = new JSONTokener(
										applyUsers.get(i).toString());
								JSONObject json = (JSONObject) commentsP
										.nextValue();
								
								touInfo=new TouInfo();
								String alias = json.getString("alias");
								String userName = json.getString("userName");
								if (!"".equals(NullFomat.nullSafeString2(alias))) {
									
									touInfo.setUserName(alias);
								} else {
									touInfo.setUserName(userName);
								}
								String headImg = json.getString("headImg");
								touInfo.setHeadImage(headImg);
								JSONArray selectOptions = json.getJSONArray("selectOptions");
								for (int j = 0; j < selectOptions.length(); j++) {
									
									JSONTokener commentsP2 = new JSONTokener(
											selectOptions.get(j).toString());
									JSONObject jsons = (JSONObject) commentsP2
											.nextValue();
									String option = jsons.getString("option");
									String optionImageUrl = jsons.getString("optionImageUrl");
									Map<String, String> maps=new HashMap<String, String>();
									maps.put("option", option);
									maps.put("optionImageUrl", optionImageUrl);
									
									touInfo.getOptions().add(maps);
								}
								touList.add(touInfo);
							}
							// Code 1 means the first page is ready. The handler builds a new
							// TouDetialAdapter over touList.
							Message msg = new Message();
							msg.arg1 = 1;
							messageHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.arg1 = 1;
							messageHandler.sendMessage(msg);
						}
					}
				}).start();
			}
			
		}else {
			
			new Thread(loadTask).start();
		}
	}

	/**
	 * Public with a single View parameter, so it can be bound as a click handler from a layout. It
	 * only opens the message dialog.
	 */
	public void qunSend(View v) {
		sendMessageAlert();
		
	}
	/**
	 * Opens a dialog with a custom layout where the user types a message for everyone linked to
	 * this event. Confirming sends it on a background thread.
	 */
	private void sendMessageAlert() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is replaced. The custom layout and its
		// views are then looked up on that window, not on the activity.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.social_alertdialog_changname);
		// 允许对话框中的输入框弹出软键盘
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// btn_ok, title and ed_name must exist in social_alertdialog_changname, because they are
		// found on the dialog window.
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("请输入您要群发的信息");
		final EditText ed_name = (EditText) window.findViewById(R.id.ed_name);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				// Leading and trailing spaces are removed. A message of only spaces counts as
				// empty, so nothing is sent and the dialog stays open.
				final String messageText = ed_name.getText().toString().trim();
				if (!TextUtils.isEmpty(messageText)) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("datId", datId);
						// The event theme comes from the static DatingManageMActivity.theme and is
						// sent with the text and the event id.
						map.put("theme", DatingManageMActivity.theme);
						map.put("message", messageText);
						try {
							String result = CommantUtil.uploadSubmit(
									RequestPath.sendMessagePath, map,
									new ArrayList<>());
							Log.i("TTT", "result:"+result);
							JSONTokener commentsParser = new JSONTokener(
									result);
							JSONObject jsonObject = (JSONObject) commentsParser
									.nextValue();
							// Success is compared as the string "true". The server's "message" is
							// saved in the field first, so the code 5 toast can show it.
							String success = jsonObject.getString("success");
							message = jsonObject.getString("message");
					if ("true".equals(success)) {
						Message msg = new Message();
						msg.arg1 = 4;
						messageHandler.sendMessage(msg);
					} else {

						Message msg = new Message();
						msg.arg1 = 5;
						messageHandler.sendMessage(msg);
					}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				// The dialog closes as soon as the send thread starts, before the result is known;
				// the outcome arrives later as a toast.
				dlg.cancel();
			  }
			}
		});
	}

	/**
	 * Server reply text for the last group message. It is written by the send thread and read by
	 * messageHandler for code 5.
	 */
	String message;
	/**
	 * Loads page 1 of applicants from RequestPath.applyUsersPath straight into baoData and always
	 * ends by posting code 1. In this reply the array sits at data.applyUsers, not directly under
	 * "data" as in vote mode.
	 */
	Runnable loadTask = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("datId", datId);
			map.put("page", 1 + "");
			map.put("pageSize", "10");
			try {
				String result = CommantUtil.uploadSubmit(
						RequestPath.applyUsersPath, map,
						new ArrayList<>());
				JSONTokener commentsParser = new JSONTokener(
						result);
				JSONObject jsonObject = (JSONObject) commentsParser
						.nextValue();
				// getJSONObject and getJSONArray throw if the key is missing or has another type;
				// either case ends in the catch block below.
				JSONObject data = jsonObject.getJSONObject("data");
				JSONArray applyUsers = data.getJSONArray("applyUsers");
			
				for (int i = 0; i < applyUsers.length(); i++) {
					
					JSONTokener commentsP = new JSONTokener(
							applyUsers.get(i).toString());
					JSONObject json = (JSONObject) commentsP
							.nextValue();
					
					
					// Every key read here is required: one missing key in any applicant stops the
					// loop, and later applicants are dropped.
					String applyId = json.getString("applyId");
					String userName = json.getString("userName");
					String alias = json.getString("alias");
					String headImg = json.getString("headImg");
					String addTime = json.getString("addTime");
					String isPass = json.getString("isPass");
					String name = json.getString("name");
					String telPhone = json.getString("telPhone");
					String company = json.getString("company");
					String email = json.getString("email");
					String job = json.getString("job");
					String sex = json.getString("sex");
					String age = json.getString("age");
					String ps = json.getString("ps");
					
					// addTime is read as epoch milliseconds and shown as a year-month-day date in
					// the device's default time zone. For example, "0" becomes 1970年01月01日 in
					// zones at or east of UTC.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
					String date = sdf.format(new Date(Long.parseLong(addTime)));
					baoMap = new HashMap<String, String>();
					// The display name uses the alias when present and falls back to userName, the
					// same rule as in vote mode. DetialAdapter reads it under "username".
					if (!"".equals(NullFomat.nullSafeString2(alias))) {
						
						baoMap.put("username", alias);
					} else {
						baoMap.put("username", userName);
					}
					baoMap.put("addTime", date);
					// The key names must match the ones read by DetialAdapter ("username",
					// "addTime", "aheadImg", "isPass") and by the row click listener.
					baoMap.put("aheadImg", headImg);
					baoMap.put("isPass", isPass);
					baoMap.put("name", name);
					baoMap.put("telPhone", telPhone);
					baoMap.put("company", company);
					baoMap.put("email", email);
					baoMap.put("job", job);
					baoMap.put("sex", sex);
					baoMap.put("age", age);
					baoMap.put("ps", ps);
					baoMap.put("applyId", applyId);
					baoData.add(baoMap);
				}
				// Code 1 makes the handler wrap baoData in a new DetialAdapter and set it on the
				// list.
				Message msg = new Message();
				msg.arg1 = 1;
				messageHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 1;
				messageHandler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Loads page number page of applicants into baoData2. It posts code 2 when the page has rows,
	 * 3 when it is empty and 6 on any exception.
	 */
	Runnable loadMoreTask = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("datId", datId);
			// Reads the shared page field when the thread runs. The pull-up handler has already
			// raised it, so the first pull requests page 2.
			map.put("page", page + "");
			map.put("pageSize", "10");
			try {
				String result = CommantUtil.uploadSubmit(
						RequestPath.applyUsersPath, map,
						new ArrayList<>());
				JSONTokener commentsParser = new JSONTokener(
						result);
				JSONObject jsonObject = (JSONObject) commentsParser
						.nextValue();
				JSONObject data = jsonObject.getJSONObject("data");
				JSONArray applyUsers = data.getJSONArray("applyUsers");
				// An empty applyUsers array marks the end of the data. Code 3 lowers page again,
				// so the next pull asks for the same page.
				if (applyUsers.length()>0) {
					
					for (int i = 0; i < applyUsers.length(); i++) {
						
						JSONTokener commentsP = new JSONTokener(
								applyUsers.get(i).toString());
						JSONObject json = (JSONObject) commentsP
								.nextValue();
						
						
						String applyId = json.getString("applyId");
						String userName = json.getString("userName");
						String alias = json.getString("alias");
						String headImg = json.getString("headImg");
						String addTime = json.getString("addTime");
						String isPass = json.getString("isPass");
						String name = json.getString("name");
						String telPhone = json.getString("telPhone");
						String company = json.getString("company");
						String email = json.getString("email");
						String job = json.getString("job");
						String sex = json.getString("sex");
						String age = json.getString("age");
						String ps = json.getString("ps");
						
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
						String date = sdf.format(new Date(Long.parseLong(addTime)));
						baoMap = new HashMap<String, String>();
						if (!"".equals(NullFomat.nullSafeString2(alias))) {
							
							baoMap.put("username", alias);
						} else {
							baoMap.put("username", userName);
						}
						baoMap.put("addTime", date);
						baoMap.put("aheadImg", headImg);
						baoMap.put("isPass", isPass);
						baoMap.put("name", name);
						baoMap.put("telPhone", telPhone);
						baoMap.put("company", company);
						baoMap.put("email", email);
						baoMap.put("job", job);
						baoMap.put("sex", sex);
						baoMap.put("age", age);
						baoMap.put("ps", ps);
						baoMap.put("applyId", applyId);
						// Rows go to the staging list only. baoData, which the adapter is
						// iterating on the UI thread, is changed only by handler code 2.
						baoData2.add(baoMap);
					}
					// Hands the staged page to the handler, which appends all of baoData2 to
					// baoData in order and refreshes the adapter.
					Message msg = new Message();
					msg.arg1 = 2;
					messageHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 3;
					messageHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 6;
				messageHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Draws one applicant per row from the list passed in. The list is kept by reference, so rows
	 * added to it later appear after notifyDataSetChanged.
	 */
	class DetialAdapter extends BaseAdapter {

		private Context mContext;
		private List<Map<String, String>> mList;

		public DetialAdapter(Context context, List<Map<String, String>> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			// The row count is the current size of the shared list, so the list must be changed
			// only on the UI thread before notifying.
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Reuses a recycled row and its ViewHolder when one is passed in, inflating
		 * jzj_dating_manage_bao_item only for a new row. Then it fills every field, so nothing
		 * from the recycled row's previous applicant remains.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.jzj_dating_manage_bao_item, parent, false);
				holder.name = (TextView) convertView
						.findViewById(R.id.userName);
				holder.time = (TextView) convertView.findViewById(R.id.timeTV);
				holder.auditTV = (TextView) convertView.findViewById(R.id.auditTV);
				holder.headImag = (RoundImageView) convertView
						.findViewById(R.id.profile_image);
				// The round style is set once when the row is created; recycled rows keep it.
				holder.headImag.setType(RoundImageView.TYPE_ROUND);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map2 = mList.get(position);
			holder.name.setText(map2.get("username"));
			// Shows the formatted date followed by "报名", for example "2015年03月08日 报名".
			holder.time.setText(map2.get("addTime")+" 报名");
			// Only the exact string "1" counts as approved; any other value, including null, shows
			// the not-reviewed label.
			if ("1".equals(map2.get("isPass"))) {
				holder.auditTV.setText("已通过审核");
			}  else {
				holder.auditTV.setText("未审核");
			}
			// The URL from "aheadImg" is handed to the shared ImageLoader, which fills the round
			// image view asynchronously.
			ImageLoader.getInstance().displayImage(map2.get("aheadImg"),
					holder.headImag);
			
			return convertView;
		}

		/**
		 * Caches the views of one row so a recycled row skips findViewById.
		 */
		public class ViewHolder {
			TextView name, time,auditTV;
			RoundImageView headImag;
		}

	}
	
	/**
	 * Draws one voter per row: name, head image and up to ten chosen options, each with text and
	 * an optional image. The list is kept by reference, like DetialAdapter.
	 */
	class TouDetialAdapter extends BaseAdapter {

		private Context mContext;
		private List<TouInfo> mList;

		public TouDetialAdapter(Context context, List<TouInfo> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Resets visibility before filling because rows are recycled: a row that showed 5 options
		 * may be reused for a voter with 2.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// jzj_dating_manage_tou_item must contain all ten option layouts, images and text
			// views with the ids looked up below.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.jzj_dating_manage_tou_item, parent, false);
				holder.name = (TextView) convertView
						.findViewById(R.id.userName);
				
				holder.headImag = (RoundImageView) convertView
						.findViewById(R.id.profile_image);
				holder.headImag.setType(RoundImageView.TYPE_ROUND);
				// The slots are numbered 01 to 10 in the layout, and option index i of a voter
				// goes to slot i + 1.
				holder.optionLayout01=(LinearLayout) convertView.findViewById(R.id.optionLayout01);
				holder.optionLayout02=(LinearLayout) convertView.findViewById(R.id.optionLayout02);
				holder.optionLayout03=(LinearLayout) convertView.findViewById(R.id.optionLayout03);
				holder.optionLayout04=(LinearLayout) convertView.findViewById(R.id.optionLayout04);
				holder.optionLayout05=(LinearLayout) convertView.findViewById(R.id.optionLayout05);
				holder.optionLayout06=(LinearLayout) convertView.findViewById(R.id.optionLayout06);
				holder.optionLayout07=(LinearLayout) convertView.findViewById(R.id.optionLayout07);
				holder.optionLayout08=(LinearLayout) convertView.findViewById(R.id.optionLayout08);
				holder.optionLayout09=(LinearLayout) convertView.findViewById(R.id.optionLayout09);
				holder.optionLayout10=(LinearLayout) convertView.findViewById(R.id.optionLayout10);
				holder.optionImage01=(ImageView) convertView.findViewById(R.id.optionImage01);
				holder.optionImage02=(ImageView) convertView.findViewById(R.id.optionImage02);
				holder.optionImage03=(ImageView) convertView.findViewById(R.id.optionImage03);
				holder.optionImage04=(ImageView) convertView.findViewById(R.id.optionImage04);
				holder.optionImage05=(ImageView) convertView.findViewById(R.id.optionImage05);
				holder.optionImage06=(ImageView) convertView.findViewById(R.id.optionImage06);
				holder.optionImage07=(ImageView) convertView.findViewById(R.id.optionImage07);
				holder.optionImage08=(ImageView) convertView.findViewById(R.id.optionImage08);
				holder.optionImage09=(ImageView) convertView.findViewById(R.id.optionImage09);
				holder.optionImage10=(ImageView) convertView.findViewById(R.id.optionImage10);
				holder.optionTV01=(TextView) convertView.findViewById(R.id.optionTV01);
				holder.optionTV02=(TextView) convertView.findViewById(R.id.optionTV02);
				holder.optionTV03=(TextView) convertView.findViewById(R.id.optionTV03);
				holder.optionTV04=(TextView) convertView.findViewById(R.id.optionTV04);
				holder.optionTV05=(TextView) convertView.findViewById(R.id.optionTV05);
				holder.optionTV06=(TextView) convertView.findViewById(R.id.optionTV06);
				holder.optionTV07=(TextView) convertView.findViewById(R.id.optionTV07);
				holder.optionTV08=(TextView) convertView.findViewById(R.id.optionTV08);
				holder.optionTV09=(TextView) convertView.findViewById(R.id.optionTV09);
				holder.optionTV10=(TextView) convertView.findViewById(R.id.optionTV10);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The voter for this row. Its options list, in server order, decides which slots are
			// filled.
			TouInfo touInfo2 = mList.get(position);
			 List<Map<String,String>> options = touInfo2.getOptions();
		
			// The name is already the alias or userName, chosen when the reply was parsed.
			holder.name.setText(touInfo2.getUserName());
			
			
			ImageLoader.getInstance().displayImage(touInfo2.getHeadImage(),
					holder.headImag);
			
			// Only counts 1 to 10 are handled. For a count of N, slots 1 to N are shown and get
			// text (slots above N are hidden), and a slot's image is set to GONE when its URL is
			// empty. For example, 3 options shows optionLayout01 to 03 and fills TV01 to TV03.
			LinearLayout[] slots = { holder.optionLayout02, holder.optionLayout03, holder.optionLayout04,
					holder.optionLayout05, holder.optionLayout06, holder.optionLayout07, holder.optionLayout08,
					holder.optionLayout09, holder.optionLayout10 };
			for (int i = 0; i < slots.length; i++) {
				slots[i].setVisibility(i + 2 <= options.size() ? View.VISIBLE : View.GONE);
			}
			holder.optionLayout01.setVisibility(options.size() >= 1 && options.size() <= 10 ? View.VISIBLE : View.GONE);
			ImageView[] images = { holder.optionImage01, holder.optionImage02, holder.optionImage03,
					holder.optionImage04, holder.optionImage05, holder.optionImage06, holder.optionImage07,
					holder.optionImage08, holder.optionImage09, holder.optionImage10 };
			// Every option image is made visible again first, because an earlier voter on this
			// recycled row may have hidden some. Each branch below then hides only the images
			// whose URL is empty.
			for (ImageView image : images) {
				image.setVisibility(View.VISIBLE);
			}
			if (options.size()==1) {
				 Map<String,String> map = options.get(0);
				 // An option with an empty image URL shows only its text. Otherwise the image is
				 // loaded asynchronously into the slot.
				 if ("".equals(NullFomat.nullSafeString2(map.get("optionImageUrl")))) {
					 
					 holder.optionImage01.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map.get("optionImageUrl"),
							holder.optionImage01);
				}
				holder.optionTV01.setText(map.get("option"));
			}else if (options.size()==2) {
				// Two options fill slots 01 and 02. Slot 02 was already made visible by the loop
				// above.
				holder.optionLayout02.setVisibility(View.VISIBLE);
				Map<String,String> map = options.get(0);
				
				 if ("".equals(NullFomat.nullSafeString2(map.get("optionImageUrl")))) {
					 
					 holder.optionImage01.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map.get("optionImageUrl"),
							holder.optionImage01);
				}
				holder.optionTV01.setText(map.get("option"));
				
				Map<String,String> map1 = options.get(1);
				
				 if ("".equals(NullFomat.nullSafeString2(map1.get("optionImageUrl")))) {
					 
					 holder.optionImage02.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map1.get("optionImageUrl"),
							holder.optionImage02);
				}
				holder.optionTV02.setText(map1.get("option"));
			}else if (options.size()==3) {
				// Three options fill slots 01 to 03 in order; option index 2 goes to optionImage03
				// and optionTV03.
				holder.optionLayout03.setVisibility(View.VISIBLE);
Map<String,String> map = options.get(0);
				
				 if ("".equals(NullFomat.nullSafeString2(map.get("optionImageUrl")))) {
					 
					 holder.optionImage01.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map.get("optionImageUrl"),
							holder.optionImage01);
				}
				holder.optionTV01.setText(map.get("option"));
				
				Map<String,String> map1 = options.get(1);
				
				 if ("".equals(NullFomat.nullSafeString2(map1.get("optionImageUrl")))) {
					 
					 holder.optionImage02.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map1.get("optionImageUrl"),
							holder.optionImage02);
				}
				holder.optionTV02.setText(map1.get("option"));
				
				 Map<String,String> map2 = options.get(2);
					
				 if ("".equals(NullFomat.nullSafeString2(map2.get("optionImageUrl")))) {
					 
					 holder.optionImage03.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map2.get("optionImageUrl"),
							holder.optionImage03);
				}
				holder.optionTV03.setText(map2.get("option"));
			}else if (options.size()==4) {
				
				// Four options: the same pattern as above, extended to slot 04 with map3.
				holder.optionLayout04.setVisibility(View.VISIBLE);
				Map<String,String> map = options.get(0);
				
				 if ("".equals(NullFomat.nullSafeString2(map.get("optionImageUrl")))) {
					 
					 holder.optionImage01.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map.get("optionImageUrl"),
							holder.optionImage01);
				}
				holder.optionTV01.setText(map.get("option"));
				
				Map<String,String> map1 = options.get(1);
				
				 if ("".equals(NullFomat.nullSafeString2(map1.get("optionImageUrl")))) {
					 
					 holder.optionImage02.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map1.get("optionImageUrl"),
							holder.optionImage02);
				}
				holder.optionTV02.setText(map1.get("option"));
				
				 Map<String,String> map2 = options.get(2);
					
				 if ("".equals(NullFomat.nullSafeString2(map2.get("optionImageUrl")))) {
					 
					 holder.optionImage03.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map2.get("optionImageUrl"),
							holder.optionImage03);
				}
				holder.optionTV03.setText(map2.get("option"));
				
				 Map<String,String> map3 = options.get(3);
					
				 if ("".equals(NullFomat.nullSafeString2(map3.get("optionImageUrl")))) {
					 
					 holder.optionImage04.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map3.get("optionImageUrl"),
							holder.optionImage04);
				}
				holder.optionTV04.setText(map3.get("option"));
			}else if (options.size()==5) {
				
				// Five options fill slots 01 to 05; map4 is the fifth option and goes to slot 05.
				holder.optionLayout05.setVisibility(View.VISIBLE);
				Map<String,String> map = options.get(0);
				
				 if ("".equals(NullFomat.nullSafeString2(map.get("optionImageUrl")))) {
					 
					 holder.optionImage01.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map.get("optionImageUrl"),
							holder.optionImage01);
				}
				holder.optionTV01.setText(map.get("option"));
				
				Map<String,String> map1 = options.get(1);
				
				 if ("".equals(NullFomat.nullSafeString2(map1.get("optionImageUrl")))) {
					 
					 holder.optionImage02.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map1.get("optionImageUrl"),
							holder.optionImage02);
				}
				holder.optionTV02.setText(map1.get("option"));
				
				 Map<String,String> map2 = options.get(2);
					
				 if ("".equals(NullFomat.nullSafeString2(map2.get("optionImageUrl")))) {
					 
					 holder.optionImage03.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map2.get("optionImageUrl"),
							holder.optionImage03);
				}
				holder.optionTV03.setText(map2.get("option"));
				
				 Map<String,String> map3 = options.get(3);
					
				 if ("".equals(NullFomat.nullSafeString2(map3.get("optionImageUrl")))) {
					 
					 holder.optionImage04.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map3.get("optionImageUrl"),
							holder.optionImage04);
				}
				holder.optionTV04.setText(map3.get("option"));
				
				Map<String,String> map4 = options.get(4);
				
				 if ("".equals(NullFomat.nullSafeString2(map4.get("optionImageUrl")))) {
					 
					 holder.optionImage05.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map4.get("optionImageUrl"),
							holder.optionImage05);
				}
				holder.optionTV05.setText(map4.get("option"));
			}else if (options.size()==6) {
				
				// Six options fill slots 01 to 06; map5 goes to slot 06.
				holder.optionLayout06.setVisibility(View.VISIBLE);
				Map<String,String> map = options.get(0);
				
				 if ("".equals(NullFomat.nullSafeString2(map.get("optionImageUrl")))) {
					 
					 holder.optionImage01.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map.get("optionImageUrl"),
							holder.optionImage01);
				}
				holder.optionTV01.setText(map.get("option"));
				
				Map<String,String> map1 = options.get(1);
				
				 if ("".equals(NullFomat.nullSafeString2(map1.get("optionImageUrl")))) {
					 
					 holder.optionImage02.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map1.get("optionImageUrl"),
							holder.optionImage02);
				}
				holder.optionTV02.setText(map1.get("option"));
				
				 Map<String,String> map2 = options.get(2);
					
				 if ("".equals(NullFomat.nullSafeString2(map2.get("optionImageUrl")))) {
					 
					 holder.optionImage03.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map2.get("optionImageUrl"),
							holder.optionImage03);
				}
				holder.optionTV03.setText(map2.get("option"));
				
				 Map<String,String> map3 = options.get(3);
					
				 if ("".equals(NullFomat.nullSafeString2(map3.get("optionImageUrl")))) {
					 
					 holder.optionImage04.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map3.get("optionImageUrl"),
							holder.optionImage04);
				}
				holder.optionTV04.setText(map3.get("option"));
				
				Map<String,String> map4 = options.get(4);
				
				 if ("".equals(NullFomat.nullSafeString2(map4.get("optionImageUrl")))) {
					 
					 holder.optionImage05.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map4.get("optionImageUrl"),
							holder.optionImage05);
				}
				holder.optionTV05.setText(map4.get("option"));
				
				Map<String,String> map5 = options.get(5);
				
				 if ("".equals(NullFomat.nullSafeString2(map5.get("optionImageUrl")))) {
					 
					 holder.optionImage06.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map5.get("optionImageUrl"),
							holder.optionImage06);
				}
				holder.optionTV06.setText(map5.get("option"));
			}else if (options.size()==7) {
				
				// Seven options fill slots 01 to 07; map6 goes to slot 07.
				holder.optionLayout07.setVisibility(View.VISIBLE);
				Map<String,String> map = options.get(0);
				
				 if ("".equals(NullFomat.nullSafeString2(map.get("optionImageUrl")))) {
					 
					 holder.optionImage01.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map.get("optionImageUrl"),
							holder.optionImage01);
				}
				holder.optionTV01.setText(map.get("option"));
				
				Map<String,String> map1 = options.get(1);
				
				 if ("".equals(NullFomat.nullSafeString2(map1.get("optionImageUrl")))) {
					 
					 holder.optionImage02.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map1.get("optionImageUrl"),
							holder.optionImage02);
				}
				holder.optionTV02.setText(map1.get("option"));
				
				 Map<String,String> map2 = options.get(2);
					
				 if ("".equals(NullFomat.nullSafeString2(map2.get("optionImageUrl")))) {
					 
					 holder.optionImage03.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map2.get("optionImageUrl"),
							holder.optionImage03);
				}
				holder.optionTV03.setText(map2.get("option"));
				
				 Map<String,String> map3 = options.get(3);
					
				 if ("".equals(NullFomat.nullSafeString2(map3.get("optionImageUrl")))) {
					 
					 holder.optionImage04.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map3.get("optionImageUrl"),
							holder.optionImage04);
				}
				holder.optionTV04.setText(map3.get("option"));
				
				Map<String,String> map4 = options.get(4);
				
				 if ("".equals(NullFomat.nullSafeString2(map4.get("optionImageUrl")))) {
					 
					 holder.optionImage05.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map4.get("optionImageUrl"),
							holder.optionImage05);
				}
				holder.optionTV05.setText(map4.get("option"));
				
				Map<String,String> map5 = options.get(5);
				
				 if ("".equals(NullFomat.nullSafeString2(map5.get("optionImageUrl")))) {
					 
					 holder.optionImage06.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map5.get("optionImageUrl"),
							holder.optionImage06);
				}
				holder.optionTV06.setText(map5.get("option"));
				
				Map<String,String> map6 = options.get(6);
				
				 if ("".equals(NullFomat.nullSafeString2(map6.get("optionImageUrl")))) {
					 
					 holder.optionImage07.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map6.get("optionImageUrl"),
							holder.optionImage07);
				}
				holder.optionTV07.setText(map6.get("option"));
			}else if (options.size()==8) {
				
				// Eight options fill slots 01 to 08; map7 goes to slot 08.
				holder.optionLayout08.setVisibility(View.VISIBLE);
				Map<String,String> map = options.get(0);
				
				 if ("".equals(NullFomat.nullSafeString2(map.get("optionImageUrl")))) {
					 
					 holder.optionImage01.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map.get("optionImageUrl"),
							holder.optionImage01);
				}
				holder.optionTV01.setText(map.get("option"));
				
				Map<String,String> map1 = options.get(1);
				
				 if ("".equals(NullFomat.nullSafeString2(map1.get("optionImageUrl")))) {
					 
					 holder.optionImage02.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map1.get("optionImageUrl"),
							holder.optionImage02);
				}
				holder.optionTV02.setText(map1.get("option"));
				
				 Map<String,String> map2 = options.get(2);
					
				 if ("".equals(NullFomat.nullSafeString2(map2.get("optionImageUrl")))) {
					 
					 holder.optionImage03.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map2.get("optionImageUrl"),
							holder.optionImage03);
				}
				holder.optionTV03.setText(map2.get("option"));
				
				 Map<String,String> map3 = options.get(3);
					
				 if ("".equals(NullFomat.nullSafeString2(map3.get("optionImageUrl")))) {
					 
					 holder.optionImage04.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map3.get("optionImageUrl"),
							holder.optionImage04);
				}
				holder.optionTV04.setText(map3.get("option"));
				
				Map<String,String> map4 = options.get(4);
				
				 if ("".equals(NullFomat.nullSafeString2(map4.get("optionImageUrl")))) {
					 
					 holder.optionImage05.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map4.get("optionImageUrl"),
							holder.optionImage05);
				}
				holder.optionTV05.setText(map4.get("option"));
				
				Map<String,String> map5 = options.get(5);
				
				 if ("".equals(NullFomat.nullSafeString2(map5.get("optionImageUrl")))) {
					 
					 holder.optionImage06.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map5.get("optionImageUrl"),
							holder.optionImage06);
				}
				holder.optionTV06.setText(map5.get("option"));
				
				Map<String,String> map6 = options.get(6);
				
				 if ("".equals(NullFomat.nullSafeString2(map6.get("optionImageUrl")))) {
					 
					 holder.optionImage07.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map6.get("optionImageUrl"),
							holder.optionImage07);
				}
				holder.optionTV07.setText(map6.get("option"));
				
				Map<String,String> map7 = options.get(7);
				
				if ("".equals(NullFomat.nullSafeString2(map7.get("optionImageUrl")))) {
					
					holder.optionImage08.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map7.get("optionImageUrl"),
							holder.optionImage08);
				}
				holder.optionTV08.setText(map7.get("option"));
			}else if (options.size()==9) {
				
// Nine options fill slots 01 to 09; map8 goes to slot 09.
holder.optionLayout09.setVisibility(View.VISIBLE);
				
				Map<String,String> map = options.get(0);
				
				 if ("".equals(NullFomat.nullSafeString2(map.get("optionImageUrl")))) {
					 
					 holder.optionImage01.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map.get("optionImageUrl"),
							holder.optionImage01);
				}
				holder.optionTV01.setText(map.get("option"));
				
				Map<String,String> map1 = options.get(1);
				
				 if ("".equals(NullFomat.nullSafeString2(map1.get("optionImageUrl")))) {
					 
					 holder.optionImage02.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map1.get("optionImageUrl"),
							holder.optionImage02);
				}
				holder.optionTV02.setText(map1.get("option"));
				
				 Map<String,String> map2 = options.get(2);
					
				 if ("".equals(NullFomat.nullSafeString2(map2.get("optionImageUrl")))) {
					 
					 holder.optionImage03.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map2.get("optionImageUrl"),
							holder.optionImage03);
				}
				holder.optionTV03.setText(map2.get("option"));
				
				 Map<String,String> map3 = options.get(3);
					
				 if ("".equals(NullFomat.nullSafeString2(map3.get("optionImageUrl")))) {
					 
					 holder.optionImage04.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map3.get("optionImageUrl"),
							holder.optionImage04);
				}
				holder.optionTV04.setText(map3.get("option"));
				
				Map<String,String> map4 = options.get(4);
				
				 if ("".equals(NullFomat.nullSafeString2(map4.get("optionImageUrl")))) {
					 
					 holder.optionImage05.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map4.get("optionImageUrl"),
							holder.optionImage05);
				}
				holder.optionTV05.setText(map4.get("option"));
				
				Map<String,String> map5 = options.get(5);
				
				 if ("".equals(NullFomat.nullSafeString2(map5.get("optionImageUrl")))) {
					 
					 holder.optionImage06.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map5.get("optionImageUrl"),
							holder.optionImage06);
				}
				holder.optionTV06.setText(map5.get("option"));
				
				Map<String,String> map6 = options.get(6);
				
				 if ("".equals(NullFomat.nullSafeString2(map6.get("optionImageUrl")))) {
					 
					 holder.optionImage07.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map6.get("optionImageUrl"),
							holder.optionImage07);
				}
				holder.optionTV07.setText(map6.get("option"));
				
				Map<String,String> map7 = options.get(7);
				
				if ("".equals(NullFomat.nullSafeString2(map7.get("optionImageUrl")))) {
					
					holder.optionImage08.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map7.get("optionImageUrl"),
							holder.optionImage08);
				}
				holder.optionTV08.setText(map7.get("option"));
				
                Map<String,String> map8= options.get(8);
				
				if ("".equals(NullFomat.nullSafeString2(map8.get("optionImageUrl")))) {
					
					holder.optionImage09.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map8.get("optionImageUrl"),
							holder.optionImage09);
				}
				holder.optionTV09.setText(map8.get("option"));
			}else if (options.size()==10) {
				
				// Ten options fill every slot, 01 to 10; map9 goes to slot 10. Ten is the most
				// this row layout can show.
				holder.optionLayout10.setVisibility(View.VISIBLE);
			
				Map<String,String> map = options.get(0);
				
				 if ("".equals(NullFomat.nullSafeString2(map.get("optionImageUrl")))) {
					 
					 holder.optionImage01.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map.get("optionImageUrl"),
							holder.optionImage01);
				}
				holder.optionTV01.setText(map.get("option"));
				
				Map<String,String> map1 = options.get(1);
				
				 if ("".equals(NullFomat.nullSafeString2(map1.get("optionImageUrl")))) {
					 
					 holder.optionImage02.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map1.get("optionImageUrl"),
							holder.optionImage02);
				}
				holder.optionTV02.setText(map1.get("option"));
				
				 Map<String,String> map2 = options.get(2);
					
				 if ("".equals(NullFomat.nullSafeString2(map2.get("optionImageUrl")))) {
					 
					 holder.optionImage03.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map2.get("optionImageUrl"),
							holder.optionImage03);
				}
				holder.optionTV03.setText(map2.get("option"));
				
				 Map<String,String> map3 = options.get(3);
					
				 if ("".equals(NullFomat.nullSafeString2(map3.get("optionImageUrl")))) {
					 
					 holder.optionImage04.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map3.get("optionImageUrl"),
							holder.optionImage04);
				}
				holder.optionTV04.setText(map3.get("option"));
				
				Map<String,String> map4 = options.get(4);
				
				 if ("".equals(NullFomat.nullSafeString2(map4.get("optionImageUrl")))) {
					 
					 holder.optionImage05.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map4.get("optionImageUrl"),
							holder.optionImage05);
				}
				holder.optionTV05.setText(map4.get("option"));
				
				Map<String,String> map5 = options.get(5);
				
				 if ("".equals(NullFomat.nullSafeString2(map5.get("optionImageUrl")))) {
					 
					 holder.optionImage06.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map5.get("optionImageUrl"),
							holder.optionImage06);
				}
				holder.optionTV06.setText(map5.get("option"));
				
				Map<String,String> map6 = options.get(6);
				
				 if ("".equals(NullFomat.nullSafeString2(map6.get("optionImageUrl")))) {
					 
					 holder.optionImage07.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map6.get("optionImageUrl"),
							holder.optionImage07);
				}
				holder.optionTV07.setText(map6.get("option"));
				
				Map<String,String> map7 = options.get(7);
				
				if ("".equals(NullFomat.nullSafeString2(map7.get("optionImageUrl")))) {
					
					holder.optionImage08.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map7.get("optionImageUrl"),
							holder.optionImage08);
				}
				holder.optionTV08.setText(map7.get("option"));
				
                Map<String,String> map8= options.get(8);
				
				if ("".equals(NullFomat.nullSafeString2(map8.get("optionImageUrl")))) {
					
					holder.optionImage09.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map8.get("optionImageUrl"),
							holder.optionImage09);
				}
				holder.optionTV09.setText(map8.get("option"));
				
				Map<String,String> map9= options.get(9);
				
				if ("".equals(NullFomat.nullSafeString2(map9.get("optionImageUrl")))) {
					
					holder.optionImage10.setVisibility(View.GONE);
				} else {
					
					ImageLoader.getInstance().displayImage(map9.get("optionImageUrl"),
							holder.optionImage10);
				}
				holder.optionTV10.setText(map9.get("option"));
			}else {
// Reached for zero options or more than ten. Slots 02 to 10 are hidden here, and slot 01 was
// hidden above, so with 11 options the row shows no options at all.
holder.optionLayout02.setVisibility(View.GONE);
				
				holder.optionLayout03.setVisibility(View.GONE);
				
				holder.optionLayout04.setVisibility(View.GONE);
				
				holder.optionLayout05.setVisibility(View.GONE);
				
				holder.optionLayout06.setVisibility(View.GONE);
				
				holder.optionLayout07.setVisibility(View.GONE);
				
				holder.optionLayout08.setVisibility(View.GONE);
				
				holder.optionLayout09.setVisibility(View.GONE);
				
				holder.optionLayout10.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		/**
		 * Holds the name, head image and ten slot views, each slot being a layout, an image and a
		 * text view.
		 */
		public class ViewHolder {
			TextView name;
			RoundImageView headImag;
			LinearLayout optionLayout01,optionLayout02,optionLayout03,optionLayout04,optionLayout05,optionLayout06,
			optionLayout07,optionLayout08,optionLayout09,optionLayout10;
			TextView optionTV01,optionTV02,optionTV03,optionTV04,optionTV05,optionTV06,optionTV07,optionTV08,
			optionTV09,optionTV10;
			ImageView optionImage01,optionImage02,optionImage03,optionImage04,optionImage05,optionImage06,
			optionImage07,optionImage08,optionImage09,optionImage10;
		}

	}

	/**
	 * Created with no Looper argument during activity construction, so handleMessage runs on the
	 * thread that built the activity and can touch views. arg1 carries one of six codes posted by
	 * the worker threads.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Code 1: the first page is ready, and a new adapter over the current touList or
			// baoData replaces any earlier one.
			if (msg.arg1 == 1) {
				
				if ("9".equals(typeId)) {
					
					// The adapter is built over the touList that onResume created, so later
					// appends to that list show up through notifyDataSetChanged.
					touAdapter = new TouDetialAdapter(DatingManageBaoActivity.this, touList);
					list = mPullRefreshListView.getRefreshableView();
					list.setAdapter(touAdapter);
				}else {
					
					// 从服务器获取数据成功，则运行以下函数，更新UI显示
					adapter = new DetialAdapter(DatingManageBaoActivity.this,
							baoData);
					list = mPullRefreshListView.getRefreshableView();
					list.setAdapter(adapter);
				}
				
			} else if (msg.arg1 == 2) {
				// Code 2: appends the staged page to the shown list, refreshes the adapter and
				// ends the pull animation. It depends on code 1 having created the adapter.
				if ("9".equals(typeId)) {
					touList.addAll(touList2);
					touAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}else {
					baoData.addAll(baoData2);
					adapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}
					
			} else if (msg.arg1 == 3) {
				// Code 3: the requested page was empty, so page goes back by one and the "no more
				// content" toast is shown.
				page--;
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(DatingManageBaoActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			}else if (msg.arg1 == 4) {
				Toast.makeText(DatingManageBaoActivity.this, "发送成功！", Toast.LENGTH_SHORT).show();
			}else if (msg.arg1 == 5) {
				// Code 5: the server refused the group message. The toast shows the server's own
				// message text saved by the send thread.
				Toast.makeText(DatingManageBaoActivity.this, message, Toast.LENGTH_SHORT).show();
			}else if (msg.arg1 == 6) {
				// Code 6: a load-more request failed. page goes back by one so the next pull
				// retries the same page.
				page--;
				mPullRefreshListView.onRefreshComplete();
				
			}
		}
	};
}
