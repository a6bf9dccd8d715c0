/*
 * Shows one event's detail screen, fetched from the server by the `datId` intent extra, and lets
 * the user apply, like, comment, share, report, or for type "8" events open a red packet.
 * `onCreate` inflates the header and footer views, which bind most view fields, then starts
 * `loadDetailTask` on a background thread. That task parses the JSON reply into fields and lists,
 * then posts `arg1` 1 to `uiHandler`, which fills every view on the main thread. Apply and report
 * requests also run on their own threads and report back through `uiHandler` codes 2, 3 and 4.
 * Views must be bound before any handler touches them.
 */
package com.talrero.circle.dating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.adapter.MainAdverAdapter;
import com.talrero.circle.MyGridAdapter;
import com.talrero.circle.NoScrollGridView;
import com.talrero.circle.PicShowActivity;
import com.talrero.model.CommentInfo;
import com.talrero.model.UserImgs;
import com.talrero.redpacket.GroupPacketsShowNew;
import com.talrero.redpacket.SeparatePacketDatingActivity;
import com.talrero.sao.SaoShareMessageActivity;
import com.talrero.user.LoginActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.JiaMiCommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.talrero.utils.jiami.JiaMiUtils;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.thefinestartist.finestwebview.FinestWebView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DatingDetailActivity extends Activity
{

	private boolean isLoop = true;

	private MainAdverAdapter pageAdapter;

	private int itemPosition;

	private List<ImageView> imageViewList = new ArrayList<ImageView>();

	CommentListView commentList;
	SharedPreferences sp;

	ListView baoList;

	/**
	 * Detail values copied from the reply's `data` object by `loadDetailTask`, and null until it
	 * runs. `applyCount` alone starts as an empty string, so `joinDating` can call
	 * `applyCount.equals(limitCount)` before the load has finished.
	 */
	String userId, theme, city, headImg, commentCount, province, district, address, limitCount, content, payType, datingSponsor,
	        datingContractors, alias, userName, mobilePhone, link, applyCount = "", browseCount, zanCount, datingMoneyStr, datingEndTime,
	        datingStartTime, datingMoney, applyStartTime, applyEndTime, allowShenHeApply, isGetRed, isZan,redGetTypeId;

	/**
	 * Server message from a failed apply; `uiHandler` shows it as a toast on code 3.
	 */
	String message;

	LinearLayout layout;

	CommentInfo commentInfo;

	EditText nameET, emailET, telET, zhiweiET, sexET, ageET, beizhuET, companyET;

	Map<String, String> map;

	List<String> imageurls = new ArrayList<String>();

	/**
	 * `datId` and `typeId` come from the launching intent. A `typeId` of "8" switches the screen
	 * into red packet mode in `onCreate` and `uiHandler`.
	 */
	String datIds = null, datId = null, typeId = null;

	/**
	 * One map per applicant with keys username, addTime, aheadImg and name. `DetialAdapter` holds
	 * this same list, so the rows filled by `loadDetailTask` appear once `uiHandler` sets the
	 * adapter.
	 */
	List<Map<String, String>> baoData = new ArrayList<Map<String, String>>();

	DetialAdapter adapter;

	public ImageView zanImage, headImage, locaIcon;

	ImageView binnerImg;

	LinearLayout baoLayout, floatLayout, redGone, baoGoneLayout, redLayout;

	public TextView themeTV, timeTV, addressTV, faqiTV, commentBottom, baoBottom, zanTV, baomore, redStatus,
			commentmore, payTV, redTV01, redTV02, yueTV, baoTime;

	FrameLayout layoutWebView;

	int count;

	private WebView webView;

	/**
	 * Ids of the extra apply fields this event asks for. "3" to "8" stand for company, email, job,
	 * sex, age and notes in both `uiHandler` and `joinDating`.
	 */
	List<String> needIds = new ArrayList<String>();

	List<CommentInfo> datas = new ArrayList<CommentInfo>();

	public Button submit;

	AlphaAnimation visiable, gone;

	RelativeLayout baoTitle;

	public static boolean isMyDating = false;

	/**
	 * These start as empty arrays, so `moreComment` and `moreApply` can call `length()` before the
	 * detail has loaded.
	 */
	JSONArray comments = new JSONArray(), applyUsersNew = new JSONArray();

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{

			// Any exception during teardown is swallowed, so the lists are still cleared only if
			// the `WebView` calls succeed.
			webView.removeAllViews();
			webView.destroy();
			datas.clear();
			baoData.clear();
			System.gc();
		}
		catch (Exception e)
		{
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must run before `setContentView`, or the window feature request throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_dating_detail);
		// Binds `floatLayout`, `baoList` and `baoTime` from the activity layout before the
		// listeners below reference them.
		initVeiw();
		Intent intent = getIntent();
		datId = intent.getStringExtra("datId");
		typeId = intent.getStringExtra("typeId");
		adapter = new DetialAdapter(DatingDetailActivity.this, baoData);
		// Inflating the header and footer also assigns the view fields that `uiHandler` and the
		// red packet branch use, so this has to happen before the load thread can post its result.
		baoList.addHeaderView(getheadView());
		baoList.addFooterView(getFootView());

		// the guest id is read before the load thread that sends it starts
		sp = getSharedPreferences("random", Activity.MODE_PRIVATE);
		userId = sp.getString("9random", "");
		new Thread(loadDetailTask).start();

		// Red packet mode: hides the address icon and all apply sections, and makes the red packet
		// row the main action.
		if("8".equals(typeId)){
			redTV01.setText("活动链接：");
			redTV02.setText("红包方式：");
			redLayout.setVisibility(View.VISIBLE);
			redGone.setVisibility(View.GONE);
			
			baoTitle.setVisibility(View.GONE);
			floatLayout.setVisibility(View.GONE);
			baoGoneLayout.setVisibility(View.GONE);
			baoLayout.setVisibility(View.GONE);
			locaIcon.setVisibility(View.GONE);
			
			redLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0){
					// "false" means the packet is locked until the user shares, so the share board
					// opens. Before the detail loads, `isGetRed` is null and this test fails,
					// which leads to the claim branch.
					if("false".equals(isGetRed)){
						new ShareAction(DatingDetailActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA).addButton("main_jzjCircle", "1", "umeng_share_jcc", "").addButton("share_copy", "2", "share_copy_icon", "").addButton("share_jibao", "3", "result_jubao", "").setShareboardclickCallback(shareBoardlistener).open();	
						}else{
							// A logged-in user id is required to claim. An empty id sends the user
							// to the login screen instead.
							sp = getSharedPreferences("isLogin", Activity.MODE_PRIVATE);
							final String userid = sp.getString("userid", "");
							if(!"".equals(userid)){
							new Thread(new Runnable(){
								@Override
								public void run(){
									Map<String, String> form = new HashMap<String, String>();
									form.put("datId", datId);
									form.put("userId", userid);
									try{
										// The request path is built by `JiaMiUtils` from the key
										// "shareDatGetPath" and appended to the base URL.
										String result = JiaMiCommantUtil.uploadSubmit(RequestPath.url
												+ new JiaMiUtils(DatingDetailActivity.this).initPathDatas("shareDatGetPath"), form,
												new ArrayList<>());
										Log.i("TTT", "result:" + result);
										JSONTokener parser = new JSONTokener(result);
										JSONObject jsonObject = (JSONObject) parser.nextValue();
										String success = jsonObject.getString("success");
										if("true".equals(success)){
										
											JSONObject data = jsonObject.getJSONObject("data");
											String redpacketId = data.getString("redpacketId");
											String isGet = data.getString("isGet");
											String amount = data.getString("amount");
											// `isGet` "true" opens the group packet view via
											// `toRed` kind "1". Otherwise kind "2" opens the
											// separate packet screen with the link, amount and the
											// first event image, or "" when there are none.
											if("true".equals(isGet)){
												toRed("1", redpacketId, theme, "" ,datingSponsor,"","");
											}else{
												toRed("2", redpacketId, theme, link,datingSponsor,amount,imageurls.isEmpty()?"":imageurls.get(0));
											}
										}
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							}).start();
							}else{
								Intent intent = new Intent(DatingDetailActivity.this, LoginActivity.class);
								startActivity(intent);
							}
						}
				}
			});
		}else{
			// Half-second fade animations attached to `floatLayout` as it is hidden or shown while
			// scrolling.
			visiable = new AlphaAnimation(0.1f, 1.0f);
		visiable.setDuration(500);
		gone = new AlphaAnimation(1.0f, 0.0f);
		gone.setDuration(500);

		baoList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int arg2, int arg3)
			{

				// Only acts while the header (position 0) is the first visible row. If the last
				// visible position is the final one, the footer is on screen and the floating bar
				// hides. For example, with 5 applicants the count is 7 (header, 5 rows, footer),
				// so last visible 6 hides it.
				switch(firstVisibleItem)
				{
					case 0:
						if(view.getLastVisiblePosition() == view.getCount() - 1 ){
							// 消失
							floatLayout.setAnimation(visiable);
							floatLayout.setVisibility(View.GONE);
						} else{
							floatLayout.setAnimation(gone);
							floatLayout.setVisibility(View.VISIBLE);
						}

						break;
				}
			}
		});
		floatLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				floatLayout.setVisibility(View.GONE);
				// Positions include the header, so with n applicants `adapter.getCount()` equals n
				// and selects the last applicant row. With 3 applicants, selection 3 is the third
				// row. With none, position 1 is the footer itself.
				if(baoData.size() > 0){
					baoList.setSelection(adapter.getCount());
				}else{
					baoList.setSelection(1);
				}
			}
		});
		}
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The page name is started here and ended in `onPause`, so the analytics pairs each
		// visit's start and end.
		MobclickAgent.onPageStart("活动详情页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("活动详情页");
		MobclickAgent.onPause(this);
	}

	Runnable loadDetailTask = new Runnable()
	{
		@Override
		public void run()
		{
			Map<String, String> form = new HashMap<String, String>();
			form.put("datId", datId);
			// A logged-in user's id is sent when present. Otherwise the guest id read from
			// preferences in `onCreate` is sent.
			if(!"".equals(MainActivity.userid)){
			form.put("userId", MainActivity.userid);

			}else{
				form.put("userId", userId);
			}
			try
			{
				String result = CommantUtil.uploadSubmit(RequestPath.DatingdetailPath, form, new ArrayList<>());
				Log.i("TTT", "result:" + result);
				JSONTokener parser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) parser.nextValue();
				// Every `getString` or `getJSONArray` below throws if its key is missing. The
				// catch then skips the message to `uiHandler`, so the screen stays unfilled.
				JSONObject data = jsonObject.getJSONObject("data");
				theme = data.getString("theme");
				province = data.getString("province");
				city = data.getString("city");
				district = data.getString("district");
				address = data.getString("address");
				limitCount = data.getString("limitCount");
				content = data.getString("content2");
				payType = data.getString("payType");
				datingSponsor = data.getString("datingSponsor");
				datingContractors = data.getString("datingContractors");
				alias = data.getString("alias");
				userName = data.getString("userName");
				headImg = data.getString("headImg");
				mobilePhone = data.getString("mobilePhone");
				commentCount = data.getString("commentCount");
				applyCount = data.getString("applyCount");
				browseCount = data.getString("browseCount");
				zanCount = data.getString("zanCount");
				isZan = data.getString("isZan");	
				redGetTypeId = data.getString("redGetTypeId");
				datingMoneyStr = data.getString("datingMoneyStr");
				link = data.getString("link");
				isGetRed = data.getString("isGetRed");
				comments = data.getJSONArray("comments");
				for(int i = 0; i < comments.length(); i++)
				{
					// Each comment object is reparsed from its string form into a `JSONObject`.
					// Within this loop, the locals `content` and `userName` shadow the fields of
					// the same name.
					JSONTokener commentsP = new JSONTokener(comments.get(i).toString());
					JSONObject json = (JSONObject) commentsP.nextValue();
					commentInfo = new CommentInfo();
					String content = json.getString("content");
					commentInfo.setContent(content);
					String userAlias = json.getString("userAlias");
					String userName = json.getString("userName");
					// The display name prefers the user's alias and falls back to the user name
					// when the alias is empty.
					if(!"".equals(NullFomat.nullSafeString2(userAlias)))
					{
						commentInfo.setUserName(userAlias);
					} else{
						commentInfo.setUserName(userName);
					}
					String userHeadImg = json.getString("userHeadImg");
					commentInfo.setHeadImage(userHeadImg);
					String addTime = json.getString("addTime");
					// `addTime` is epoch milliseconds, formatted as month/day and hour:minute in
					// the device time zone. A non-numeric value throws and aborts the whole load.
					SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
					String date = sdf.format(new Date(Long.parseLong(addTime)));
					commentInfo.setScoreTime(date);
					JSONArray commentSmallFiles = json.getJSONArray("commentSmallFiles");
					for(int j = 0; j < commentSmallFiles.length(); j++)
					{
						UserImgs userIms = new UserImgs();
						userIms.setUrls(commentSmallFiles.get(j).toString());
						commentInfo.getImages().add(userIms);
					}

					datas.add(commentInfo);
				}

				datingMoney = data.getString("datingMoney");
				datingStartTime = data.getString("datingStartTime");
				datingEndTime = data.getString("datingEndTime");
				applyStartTime = data.getString("applyStartTime");
				applyEndTime = data.getString("applyEndTime");
				allowShenHeApply = data.getString("allowShenHeApply");
				JSONArray applyNeeds = data.getJSONArray("applyNeeds");

				// Only the `needId` of each requirement is kept; the other keys are ignored.
				for(int i = 0; i < applyNeeds.length(); i++)
				{
					JSONTokener applyP = new JSONTokener(applyNeeds.get(i).toString());
					JSONObject json = (JSONObject) applyP.nextValue();
					String needId = json.getString("needId");
					needIds.add(needId);
				}
				JSONArray imageFiles = data.getJSONArray("imageFiles");
				for(int i = 0; i < imageFiles.length(); i++)
				{
					imageurls.add(imageFiles.get(i).toString());

				}
				// The locals `alias`, `userName` and `headImg` in this loop shadow fields, so the
				// event's own sponsor values are left untouched. The raw `name` is kept too;
				// `DetialAdapter` shows it when it is non-empty.
				applyUsersNew = data.getJSONArray("applyUsersNew");
				for(int i = 0; i < applyUsersNew.length(); i++)
				{
					JSONTokener parser1 = new JSONTokener(applyUsersNew.get(i).toString());
					JSONObject json1 = (JSONObject) parser1.nextValue();

					String alias = json1.getString("alias");
					String name = json1.getString("name");
					String userName = json1.getString("userName");
					String headImg = json1.getString("headImg");
					String addTime = json1.getString("addTime");
					SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
					String date = sdf.format(new Date(Long.parseLong(addTime)));
					Map<String, String> maps = new HashMap<String, String>();
					if(!"".equals(NullFomat.nullSafeString2(alias)))
					{
						maps.put("username", alias);
					} else{
						maps.put("username", userName);
					}
					maps.put("addTime", date);
					maps.put("aheadImg", headImg);
					maps.put("name", name);
					baoData.add(maps);
				}

				// Posted only after every list and field is filled, so `uiHandler` code 1 sees a
				// complete detail.
				Message msg = new Message();
				msg.arg1 = 1;
				uiHandler.sendMessage(msg);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * Kind "1" opens the group packet screen with only the packet id. Any other kind opens the
	 * separate packet screen with link, amount and background image. In both cases `headImg` comes
	 * from the field holding the sponsor's head image, not from a parameter.
	 */
	public void toRed(String kind, String redpacketId, String content, String link,String datingSponsor,String amount,String headBg){
		if("1".equals(kind)){
			Intent intent = new Intent(DatingDetailActivity.this, GroupPacketsShowNew.class);
			intent.putExtra("data", redpacketId);
			intent.putExtra("content", content);
			intent.putExtra("headImg", headImg);
			intent.putExtra("datingSponsor", datingSponsor);
			intent.putExtra("kind", "2");
			startActivity(intent);
		}else{
			Intent intent = new Intent(DatingDetailActivity.this, SeparatePacketDatingActivity.class);
			intent.putExtra("content", content);
			intent.putExtra("link", link);
			intent.putExtra("headImg", headImg);
			intent.putExtra("datingSponsor", datingSponsor);
			intent.putExtra("amount", amount);
			intent.putExtra("redpacketId", redpacketId);
			intent.putExtra("headBg", headBg);
			startActivity(intent);
		}
	}
	
	/**
	 * Created with the activity on the main thread, so `handleMessage` runs there. It dispatches
	 * on `arg1`: 1 loaded, 2 applied, 3 server message, 4 report sent.
	 */
	private Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.arg1 == 1)
			{
				baoList.setAdapter(adapter);
				
				// Zero applicants hides the "more applicants" link. `applyCount` is parsed as an
				// integer, so a non-numeric value throws here.
				if(Integer.parseInt(NullFomat.nullSafeString(applyCount))==0){
						baomore.setVisibility(View.GONE);
				}
				if(!imageurls.isEmpty()){
					ImageLoader.getInstance().displayImage(imageurls.get(0), binnerImg);
				}
				if("true".equals(NullFomat.nullSafeString2(isZan))){
					zanImage.setImageResource(R.drawable.circle_zan_red);
				}else{
					zanImage.setImageResource(R.drawable.circle_zan_gray);
				}
				
				themeTV.setText(NullFomat.nullSafeString2(theme));
				yueTV.setText("阅读"+browseCount);
				if(datas.size() > 0){
					LoadAdapter commentAdapter = new LoadAdapter(datas, DatingDetailActivity.this);
					commentList.setAdapter(commentAdapter);
				}else{
					commentmore.setVisibility(View.GONE);
				}
				SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
				// Start and end times are epoch milliseconds rendered in the same month/day
				// hour:minute format as the comments.
				String date1 = sdf.format(new Date(Long.parseLong(NullFomat.nullSafeString(datingStartTime))));
				String date2 = sdf.format(new Date(Long.parseLong(NullFomat.nullSafeString(datingEndTime))));
				// A ready-made fee string from the server wins. Otherwise the label is prefixed to
				// the raw `datingMoney`.
				if("".equals(NullFomat.nullSafeString2(datingMoneyStr))){
					payTV.setText("活动收费："+NullFomat.nullSafeString(datingMoney));
				}else{
					payTV.setText(datingMoneyStr);
				}
				// In red packet mode the address line shows the activity link, which opens in an
				// in-app browser. The time line instead shows the packet kind: `redGetTypeId` "1"
				// gives one label, anything else the other.
				if("8".equals(typeId)){
					addressTV.setText(link);
					addressTV.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0){
							new FinestWebView.Builder(DatingDetailActivity.this).titleDefault(theme).show(link);
						}
					});
					if("1".equals(redGetTypeId)){
						timeTV.setText("拼手气红包");
					}else{
						timeTV.setText("普通红包");
					}
					// "true" paints the row bright red with the "tap to open" text. Otherwise it
					// is pale red and asks the user to share first, matching the branches in the
					// `redLayout` click listener.
					if("true".equals(isGetRed)){
						redLayout.setBackgroundColor(Color.rgb(250, 41, 46));
						redStatus.setText("点击拆开");
					}else{
						redLayout.setBackgroundColor(Color.rgb(247, 143, 144));
						redStatus.setText("分享后拆红包");
					}
				}else{
					addressTV.setText(NullFomat.nullSafeString2(province) + NullFomat.nullSafeString2(city)
							+ NullFomat.nullSafeString2(district) + NullFomat.nullSafeString2(address));
					timeTV.setText(date1 + " 至 " + date2);
				}

				// Organizer name fallback order is sponsor, then contractor, then the poster's
				// alias, then the poster's user name.
				if(!"".equals(NullFomat.nullSafeString2(datingSponsor)))
					faqiTV.setText(datingSponsor);
				else if(!"".equals(NullFomat.nullSafeString2(datingContractors)))
					faqiTV.setText(datingContractors);
				else if(!"".equals(NullFomat.nullSafeString2(alias)))
					faqiTV.setText(alias);
				else
					faqiTV.setText(userName);
				ImageLoader.getInstance().displayImage(headImg, headImage);
				commentBottom.setText("评论" + NullFomat.nullSafeString2(commentCount));
				baoBottom.setText("已报名" + NullFomat.nullSafeString2(applyCount) + "/" + NullFomat.nullSafeString2(limitCount));
				zanTV.setText("点赞" + NullFomat.nullSafeString2(zanCount));

				// The event body is HTML loaded with no base URL. The `WebView`, created in
				// `getheadView`, is only attached to its frame here after the content is set.
				webView.loadDataWithBaseURL(null, NullFomat.nullSafeString2(content), "text/html", "utf-8", null);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebChromeClient(new WebChromeClient());
				layoutWebView.addView(webView);

				// Extra apply fields stay hidden unless the event requires them. `joinDating`
				// validates a field only when it is visible.
				if(needIds.contains("3"))
					companyET.setVisibility(View.VISIBLE);
				if(needIds.contains("4"))
					emailET.setVisibility(View.VISIBLE);
				if(needIds.contains("5"))
					zhiweiET.setVisibility(View.VISIBLE);
				if(needIds.contains("6"))
					sexET.setVisibility(View.VISIBLE);
				if(needIds.contains("7"))
					ageET.setVisibility(View.VISIBLE);
				if(needIds.contains("8"))
					beizhuET.setVisibility(View.VISIBLE);

				// With no apply start time, the button text is left as is. Before the start, apply
				// is blocked. Between start and end, the time left is shown. After the end, apply
				// is blocked again.
				if(!"".equals(NullFomat.nullSafeString2(applyStartTime)))
				{
					long start = Long.parseLong(applyStartTime);
					Long now = System.currentTimeMillis();
					if(now < start)
					{
						baoTime.setText("立即报名（报名未开始）");
						submit.setClickable(false);
					} else if(!"".equals(NullFomat.nullSafeString2(applyEndTime)))
					{
						long end = Long.parseLong(applyEndTime);
						if(now < end)
						{
							// Remaining time is computed in whole days, rounded down. For example,
							// 30 hours left gives day 1 and "1 day". 5.5 hours gives day 0 and h
							// 5. 40 minutes gives h 0 and the "less than an hour" text. More than
							// 99 days is capped in the text.
							long day = ((end - now) / 1000 / 60 / 60) / 24;
							if(day == 0)
							{
								long h = (end - now) / 1000 / 60 / 60;
								if(h != 0)
									baoTime.setText("立即报名（剩余" + h + "小时截止）");
								else
									baoTime.setText("立即报名（剩余已不足1小时）");
							} else if(day > 99)
							{
								baoTime.setText("立即报名（剩余99天以上）");
							} else
								baoTime.setText("立即报名（剩余" + day + "天截止）");
						} else
						{
							baoTime.setText("立即报名（报名已结束）");
							submit.setClickable(false);
						}
					}
				}
			}else if(msg.arg1 == 2)
			{
				// A successful apply clears every form field, including hidden ones.
				Toast.makeText(DatingDetailActivity.this, "报名成功！", Toast.LENGTH_SHORT).show();
				nameET.setText("");
				telET.setText("");
				companyET.setText("");
				emailET.setText("");
				zhiweiET.setText("");
				sexET.setText("");
				ageET.setText("");
				beizhuET.setText("");
			}else if(msg.arg1 == 3)
			{
				Toast.makeText(DatingDetailActivity.this, message, Toast.LENGTH_SHORT).show();
			}else if(msg.arg1 == 4)
			{
				Toast.makeText(DatingDetailActivity.this, "举报成功！", Toast.LENGTH_SHORT).show();
			}

		}

	};

	private View getheadView()
	{
		// Binds every header view used by `uiHandler` and the red packet branch. `redTV01` lives
		// under the id `textView4`.
		View view = LayoutInflater.from(this).inflate(R.layout.jzj_dating_detail_head, null);
		layoutWebView = (FrameLayout) view.findViewById(R.id.layoutWebView);
		layout = (LinearLayout) view.findViewById(R.id.linearLayout);
		redGone = (LinearLayout) view.findViewById(R.id.redGone);
		baoGoneLayout = (LinearLayout) view.findViewById(R.id.baoGoneLayout);
		binnerImg = (ImageView) view.findViewById(R.id.binnerImg);
		redTV01 = (TextView)view.findViewById(R.id.textView4);
		redTV02 = (TextView)view.findViewById(R.id.redTV02);
		themeTV = (TextView) view.findViewById(R.id.themeTV);
		timeTV = (TextView) view.findViewById(R.id.timeTV);
		payTV = (TextView) view.findViewById(R.id.payTV);
		addressTV = (TextView) view.findViewById(R.id.addressTV);
		faqiTV = (TextView) view.findViewById(R.id.faqiTV);
		commentBottom = (TextView) view.findViewById(R.id.commentBottom);
		baoBottom = (TextView) view.findViewById(R.id.baoBottom);
		commentmore = (TextView) view.findViewById(R.id.commentmore);
		
		yueTV = (TextView) view.findViewById(R.id.yueTV);
		headImage = (ImageView) view.findViewById(R.id.profile_image);
		locaIcon = (ImageView) view.findViewById(R.id.imageView3);

		commentList = (CommentListView) view.findViewById(R.id.commentList);

		
		// Built with the application context and only attached to `layoutWebView` after the detail
		// loads.
		webView = new WebView(getApplicationContext());
		webView.setVerticalScrollBarEnabled(false);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Picks the default zoom by screen density: 240 dpi gives FAR, 160 dpi gives MEDIUM, and
		// every other density gives CLOSE.
		int scale = dm.densityDpi;
		if(scale == 240)
		{
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if(scale == 160)
		{
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else
		{
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		}
		return view;
	}

	private View getFootView()
	{
		// Binds the apply form, like row and red packet row from the footer layout.
		View view = LayoutInflater.from(this).inflate(R.layout.jzj_dating_detail_foot, null);
		baomore = (TextView) view.findViewById(R.id.baomore);
		zanImage = (ImageView) view.findViewById(R.id.zanImage);
		zanTV = (TextView) view.findViewById(R.id.zanTV);
		baoTitle = (RelativeLayout) view.findViewById(R.id.baoTitle);
		baoLayout = (LinearLayout) view.findViewById(R.id.baoLayout);
		
		nameET = (EditText) view.findViewById(R.id.nameET);
		telET = (EditText) view.findViewById(R.id.telET);
		companyET = (EditText) view.findViewById(R.id.companyET);
		emailET = (EditText) view.findViewById(R.id.emailET);
		zhiweiET = (EditText) view.findViewById(R.id.zhiweiET);
		sexET = (EditText) view.findViewById(R.id.sexET);
		ageET = (EditText) view.findViewById(R.id.ageET);
		beizhuET = (EditText) view.findViewById(R.id.beizhuET);
		submit = (Button) view.findViewById(R.id.submit);
		redLayout = (LinearLayout) view.findViewById(R.id.redLayout);
		redStatus = (TextView) view.findViewById(R.id.redStatus);
		return view;
	}

	public void initVeiw()
	{
		floatLayout = (LinearLayout) findViewById(R.id.floatLayout);
		baoList = (ListView) findViewById(R.id.baoList);
		baoTime = (TextView)findViewById(R.id.baoTime);

	}

	public void ToComment(View view)
	{
		// Commenting requires a logged-in user. An empty `MainActivity.userid` leads to the login
		// screen.
		if("".equals(MainActivity.userid))
		{
			Intent intent = new Intent(DatingDetailActivity.this, LoginActivity.class);
			startActivity(intent);
		} else
		{

			Intent intent = new Intent(DatingDetailActivity.this, DatingCommentActivity.class);
			intent.putExtra("datId", datId);
			startActivity(intent);
		}
	}

	public void joinDating(View view)
	{
		// Full when the two counts match as strings, for example "20" and "20". Before the load
		// finishes, `limitCount` is null and this is false.
		if(applyCount.equals(limitCount))
		{
			Toast.makeText(DatingDetailActivity.this, "抱歉，名额已满，看看其他活动吧！", Toast.LENGTH_SHORT).show();
		} else
		{
			final String name = nameET.getText().toString();
			final String telPhone = telET.getText().toString();
			final String company = companyET.getText().toString();
			final String email = emailET.getText().toString();
			final String job = zhiweiET.getText().toString();
			final String sex = sexET.getText().toString();
			final String age = ageET.getText().toString();
			final String ps = beizhuET.getText().toString();
			// Name and phone are always required. The other fields are required only while
			// visible, and the notes field is never checked.
			if("".equals(name))
			{
				new AlertDialog.Builder(DatingDetailActivity.this).setMessage("请填写姓名").setPositiveButton("确定", null).show();
			} else if("".equals(telPhone))
			{
				new AlertDialog.Builder(DatingDetailActivity.this).setMessage("请填写电话号码").setPositiveButton("确定", null).show();
			} else if(companyET.getVisibility() == View.VISIBLE && "".equals(company))
			{
				new AlertDialog.Builder(DatingDetailActivity.this).setMessage("请填写公司").setPositiveButton("确定", null).show();
			} else if(emailET.getVisibility() == View.VISIBLE && "".equals(email))
			{
				new AlertDialog.Builder(DatingDetailActivity.this).setMessage("请填写邮箱").setPositiveButton("确定", null).show();
			} else if(zhiweiET.getVisibility() == View.VISIBLE && "".equals(job))
			{
				new AlertDialog.Builder(DatingDetailActivity.this).setMessage("请填写职位").setPositiveButton("确定", null).show();
			} else if(sexET.getVisibility() == View.VISIBLE && "".equals(sex))
			{
				new AlertDialog.Builder(DatingDetailActivity.this).setMessage("请填写性别").setPositiveButton("确定", null).show();
			} else if(ageET.getVisibility() == View.VISIBLE && "".equals(age))
			{
				new AlertDialog.Builder(DatingDetailActivity.this).setMessage("请填写年龄").setPositiveButton("确定", null).show();
			} else
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						Map<String, String> form = new HashMap<String, String>();
						form.put("datId", datId);
						// Guests may apply; their id from preferences is sent when no user is
						// logged in.
						if(!"".equals(MainActivity.userid))
						{
							form.put("userId", MainActivity.userid);

						} else
						{
							form.put("userId", userId);
						}

						form.put("allowShenHeApply", allowShenHeApply);
						form.put("name", name);
						form.put("telPhone", telPhone);
						if(needIds.contains("3"))
							form.put("company", company);
						if(needIds.contains("4"))
							form.put("email", email);
						if(needIds.contains("5"))
							form.put("job", job);
						// Free text "男" maps to "0" and "女" to "1". Any other text sends no sex
						// key at all.
						if(needIds.contains("6"))
							if("男".equals(sex))
							{
								form.put("sex", "0");
							} else if("女".equals(sex))
							{
								form.put("sex", "1");
							}
						if(needIds.contains("7"))
							form.put("age", age);
						if(needIds.contains("8"))
							form.put("ps", ps);
						try
						{
							String result = CommantUtil.uploadSubmit(RequestPath.joinDatingPath, form, new ArrayList<>());
							Log.i("TTT", "result:" + result);
							JSONTokener parser = new JSONTokener(result);
							JSONObject jsonObject = (JSONObject) parser.nextValue();
							// A reply without `data` or `success` throws here, so no toast is
							// shown.
							jsonObject.getString("data");
							String success = jsonObject.getString("success");
							message = jsonObject.getString("message");
							// Success posts code 2. A failure with a non-empty server message
							// posts code 3. A failure without a message shows nothing.
							if("true".equals(success))
							{
								Message msg = new Message();
								msg.arg1 = 2;
								uiHandler.sendMessage(msg);
							}else if(!"".equals(NullFomat.nullSafeString2(message))){
								Message msg = new Message();
								msg.arg1 = 3;
								uiHandler.sendMessage(msg);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}

	public void dianZan(View view)
	{
		// The current count is read back from the label by stripping its prefix. For example,
		// "点赞12" gives 12, so the label must keep that exact format.
		count = Integer.parseInt(zanTV.getText().toString().replace("点赞", ""));
		// The icon, count and flag toggle immediately, before the request. The server reply is
		// parsed but never used to undo the change.
		if("true".equals(NullFomat.nullSafeString2(isZan))){
			
			zanImage.setImageResource(R.drawable.circle_zan_gray);
			zanTV.setText("点赞" + (count - 1));
			isZan = "false";
			new Thread(new Runnable(){
				@Override
				public void run(){
					Map<String, String> form = new HashMap<String, String>();
					if(!"".equals(MainActivity.userid))
					{
						form.put("userId", MainActivity.userid);
						
					}else{
						form.put("userId", userId);
					}
					form.put("datId", datId);
					try{
						// Un-liking posts to `datingQuZanPath`; liking, in the other branch, posts
						// to `datingZanPath`.
						String result = CommantUtil.uploadSubmit(RequestPath.datingQuZanPath, form, new ArrayList<>());
						Log.i("TTT", "result:" + result);
						JSONTokener parser = new JSONTokener(result);
						JSONObject jsonObject = (JSONObject) parser.nextValue();
						jsonObject.getString("data");
						jsonObject.getString("success");
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}).start();
		}else{
			
			zanImage.setImageResource(R.drawable.circle_zan_red);
			zanTV.setText("点赞" + (count + 1));
			isZan = "true";
			
			new Thread(new Runnable(){
				@Override
				public void run(){
					Map<String, String> form = new HashMap<String, String>();
					if(!"".equals(MainActivity.userid))
					{
						form.put("userId", MainActivity.userid);
						
					}else{
						form.put("userId", userId);
					}
					form.put("datId", datId);
					try{
						String result = CommantUtil.uploadSubmit(RequestPath.datingZanPath, form, new ArrayList<>());
						Log.i("TTT", "result:" + result);
						JSONTokener parser = new JSONTokener(result);
						JSONObject jsonObject = (JSONObject) parser.nextValue();
						jsonObject.getString("data");
						jsonObject.getString("success");
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}).start();
		}
		
	}

	public void callPhone(View view)
	{
		// `ACTION_DIAL` opens the dialer with the organizer's number filled in, without placing
		// the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + NullFomat.nullSafeString2(mobilePhone)));
		startActivity(intent);
	}

	public void datingGeo(View view)
	{
		Intent intent = new Intent(DatingDetailActivity.this, GeocoderActivity.class);
		// The address passed to the geocoder screen omits the district, unlike the text in
		// `addressTV`.
		intent.putExtra("address", NullFomat.nullSafeString2(province) + NullFomat.nullSafeString2(city)
		        + NullFomat.nullSafeString2(address));
		intent.putExtra("city", city);
		startActivity(intent);
	}

	public void moreComment(View view)
	{
		// The detail reply carries a first batch of comments. Exactly 10 is taken to mean more
		// exist; any other count shows the "no more comments" toast.
		if(comments.length() == 10){
			Intent intent = new Intent(DatingDetailActivity.this, DatingMoreCommentActivity.class);
			intent.putExtra("datId", datId);
			startActivity(intent);
		}else{
			Toast.makeText(DatingDetailActivity.this, "没有更多评论", Toast.LENGTH_SHORT).show();
		}
	}

	public void moreApply(View view){
		// Same rule as `moreComment`: exactly 10 loaded applicants opens the full list.
		if(applyUsersNew.length() == 10){
			
			Intent intent = new Intent(DatingDetailActivity.this, DatingMoreApplyActivity.class);
			intent.putExtra("datId", datId);
			startActivity(intent);
		}else{
			Toast.makeText(DatingDetailActivity.this, "没有更多报名人", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Renders `baoData` rows in the applicant list, reusing row views through a `ViewHolder`
	 * stored as the view tag.
	 */
	public class DetialAdapter extends BaseAdapter
	{

		private Context mContext;
		private List<Map<String, String>> mList;

		/** 适配器的构造方法，参数是上下文和数据列表 */
		public DetialAdapter(Context context, List<Map<String, String>> list)
		{
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.jzj_circle_yue_detail_item, parent, false);
				holder.name = (TextView) convertView.findViewById(R.id.userName);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.headImag = (ImageView) convertView.findViewById(R.id.profile_image);
				convertView.setTag(holder);
			}else{
				
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map2 = mList.get(position);
			// The applicant's entered name wins. When it is empty, the alias-or-user-name chosen
			// in `loadDetailTask` is shown.
			if(!"".equals(map2.get("name"))){
				holder.name.setText(map2.get("name"));
			}else{
				holder.name.setText(map2.get("username"));
			}
			holder.time.setText(map2.get("addTime"));
			ImageLoader.getInstance().displayImage(map2.get("aheadImg"), holder.headImag);
			return convertView;
		}

		public class ViewHolder
		{
			TextView name, time;
			ImageView headImag;
		}

	}

	/**
	 * Renders the loaded comments in the header's comment list, one row per `CommentInfo` with its
	 * images in a nested grid.
	 */
	public class LoadAdapter extends BaseAdapter
	{
		Context context = null;

		public LoadAdapter(List<CommentInfo> datas, Context context)
		{
			this.datas = datas;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		private List<CommentInfo> datas;
		private LayoutInflater inflater;

		public int getCount()
		{
			return datas.size();
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			getItemViewType(position);
			ViewHolder viewHolder;
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.comment_item, null);
				viewHolder = new ViewHolder();
				viewHolder.userScore01 = (ImageView) convertView.findViewById(R.id.userScore01);
				viewHolder.userScore02 = (ImageView) convertView.findViewById(R.id.userScore02);
				viewHolder.userScore03 = (ImageView) convertView.findViewById(R.id.userScore03);
				viewHolder.userScore04 = (ImageView) convertView.findViewById(R.id.userScore04);
				viewHolder.userScore05 = (ImageView) convertView.findViewById(R.id.userScore05);
				viewHolder.commentIamge = (ImageView) convertView.findViewById(R.id.comment_image);
				viewHolder.commentTV = (TextView) convertView.findViewById(R.id.commentTV);
				viewHolder.userName = (TextView) convertView.findViewById(R.id.userName);
				viewHolder.commentTime = (TextView) convertView.findViewById(R.id.commentTime);
				viewHolder.grid = (NoScrollGridView) convertView.findViewById(R.id.gridView);

				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final CommentInfo comment = datas.get(position);

			viewHolder.userName.setText(comment.getUserName());
			viewHolder.commentTV.setText(comment.getContent());
			viewHolder.commentTime.setText(comment.getScoreTime());
			ImageLoader.getInstance().displayImage(comment.getHeadImage(), viewHolder.commentIamge);

			// A fresh grid adapter is set on every bind, so recycled rows always show the current
			// comment's images.
			viewHolder.grid.setAdapter(new MyGridAdapter(comment.getImages(), context));
			viewHolder.grid.setVisibility(View.VISIBLE);
			viewHolder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id)
				{
					// The image viewer gets every image URL of this comment as keys image0, image1
					// and so on, plus the count and the tapped index. With 3 images and the second
					// tapped, it gets image0 to image2, count 3 and position 1.
					Bundle bundle = new Bundle();
					CommentInfo comInfo = datas.get(position);
					List<UserImgs> ui = comInfo.getImages();
					for(int i = 0; i < ui.size(); i++)
					{
						bundle.putString("image" + i, ui.get(i).getUrls());
					}
					Intent intent = new Intent(context, PicShowActivity.class);
					intent.putExtras(bundle);
					intent.putExtra("position", index);
					intent.putExtra("count", ui.size());
					context.startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder
		{
			private ImageView userScore01, userScore02, userScore03, userScore04, userScore05;
			private TextView userName, commentTV, commentTime;
			private NoScrollGridView grid;
			private ImageView commentIamge;
		}
	}

	public void setListViewHeightBasedOnChildren(ListView listView)
	{
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if(listAdapter == null)
			return;

		// Sums the measured height of every row, then adds the dividers between rows. For example,
		// 3 rows of 100 px with 2 px dividers give 300 + 2×2 = 304.
		int totalHeight = 0;
		for(int i = 0, len = listAdapter.getCount(); i < len; i++)
		{ // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// Measuring with 0 for both specs means unspecified, so each row reports its natural
			// size.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	public void back(View view)
	{
		finish();
	}

	public void Share(View view)
	{
		// Five social platforms plus three custom buttons keyed "1", "2" and "3", which
		// `shareBoardlistener` handles by keyword.
		new ShareAction(DatingDetailActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
		        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA).addButton("main_jzjCircle", "1", "umeng_share_jcc", "")
		        .addButton("share_copy", "2", "share_copy_icon", "").addButton("share_jibao", "3", "result_jubao", "")
		        .setShareboardclickCallback(shareBoardlistener).open();

	}

	private UMShareListener umShareListener = new UMShareListener()
	{
		@Override
		public void onResult(SHARE_MEDIA platform)
		{
			// A completed share unlocks the red packet: the row turns bright red and `isGetRed`
			// becomes "true", so the next `redLayout` tap takes the claim branch.
			Toast.makeText(DatingDetailActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
			redLayout.setBackgroundColor(Color.rgb(250, 41, 46));
			redStatus.setText("点击拆开");
			isGetRed = "true";
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t)
		{
			Toast.makeText(DatingDetailActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform)
		{
			Toast.makeText(DatingDetailActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener()
	{

		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media)
		{

			// A null platform means one of the three custom buttons was tapped: "1" opens the
			// in-app share screen with `typeId` "3", "2" copies the event's share URL to the
			// clipboard, and "3" opens the report dialog.
			if(share_media == null)
			{
				if(snsPlatform.mKeyword.equals("1"))
				{
					Intent intent = new Intent(DatingDetailActivity.this, SaoShareMessageActivity.class);
					intent.putExtra("image", imageurls.isEmpty() ? "" : imageurls.get(0));
					intent.putExtra("typeId", "3");
					intent.putExtra("sharedId", datId);
					intent.putExtra("shareUrl", "http://m.app.example/share/shareOneDate?datId=" + datId);
					intent.putExtra("shareDes", theme);
					startActivity(intent);
				} else if("2".equals(snsPlatform.mKeyword))
				{
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText("http://m.app.example/share/shareOneDate?datId=" + datId);
				} else if("3".equals(snsPlatform.mKeyword))
				{
					JuBaoAlert();
				}
			} else
			{
				// The shared image is the first event image, or the app logo when the event has
				// none. Moments shares use the theme as title; the other platforms use a fixed app
				// title.
				UMImage image = imageurls.isEmpty() ? new UMImage(DatingDetailActivity.this, R.drawable.logo)
						: new UMImage(DatingDetailActivity.this, imageurls.get(0));
				if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
				      new ShareAction(DatingDetailActivity.this).setPlatform(share_media)
				              .setCallback(umShareListener)
				              .withTitle(theme)
				              .withText(theme)
				              .withTargetUrl("http://m.app.example/share/shareOneDate?datId=" + datId)
				              .withMedia(image).share();
				          } else {
				              new ShareAction(DatingDetailActivity.this).setPlatform(share_media)
				              .setCallback(umShareListener)
				              .withTitle("示例App之约不约")
				              .withText(theme)
				              .withTargetUrl("http://m.app.example/share/shareOneDate?datId=" + datId)
				              .withMedia(image).share();
				          }

			}

		}
	};

	/**
	 * 举报
	 */
	private void JuBaoAlert()
	{
		// The layout is set on the window after `show()`, when the dialog window exists.
		final android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(DatingDetailActivity.this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.social_alertdialog_changname);
		// Clearing this flag lets the `EditText` inside the dialog bring up the soft keyboard.
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("请输入您举报的原因");
		final EditText ed_name = (EditText) window.findViewById(R.id.ed_name);
		ok.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v)
			{
				final String reason = ed_name.getText().toString().trim();
				// An empty reason does nothing and keeps the dialog open. Otherwise the request
				// starts and the dialog closes at once, with the success toast arriving later as
				// code 4.
				if(!TextUtils.isEmpty(reason))
				{
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							Map<String, String> form = new HashMap<String, String>();
							if(!"".equals(MainActivity.userid))
							{
								form.put("userId", MainActivity.userid);

							} else
							{
								form.put("userId", userId);
							}
							form.put("datId", datId);
							form.put("reason", reason);
							try
							{
								String result = CommantUtil.uploadSubmit(RequestPath.juDatingPath, form, new ArrayList<>());
								Log.i("TTT", "result:" + result);
								JSONTokener parser = new JSONTokener(result);
								JSONObject jsonObject = (JSONObject) parser.nextValue();
								String success = jsonObject.getString("success");
								if("true".equals(success))
								{
									Message msg = new Message();
									msg.arg1 = 4;
									uiHandler.sendMessage(msg);
								}
							}catch(Exception e){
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
	    // Forwards results from the platform apps so the share SDK can call `umShareListener`.
	    UMShareAPI.get(DatingDetailActivity.this).onActivityResult(requestCode, resultCode, data);
	}
}
