/*
 * Shows a paged feed of accounts, each with a lead article and a strip of further articles, and
 * lets the user switch the feed by tab or by a category panel, follow an account, or open an
 * article or account page. Tab handlers set action and typeId, clear the lists and run
 * loadFirstPage on a new thread, and pulling up at the end of the list runs loadNextPage. Both
 * runnables parse into their own staging list and post to uiHandler, which copies the rows into
 * parentListAll, the list PublicAdapter shows. The follow button in a row posts its result to the
 * same handler, which marks that row and redraws.
 */
package com.talrero.activity.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.JccActivity;
import com.talrero.activity.MainActivity;
import com.talrero.custom.CircleLoadingDialog;
import com.talrero.model.MainInfo;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.talrero.utils.linearlayout.MyPersonalLinearLayout;
import com.talrero.utils.linearlayout.PersonalAdapter;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PublicMianArticleActivity extends Activity {
	ListView list;
	PublicAdapter adapter;
	/**
	 * True while the category panel kindDialog is shown; the moreTV case, dialogChoose and
	 * dialogGone keep it in step with the panel's visibility.
	 */
	private boolean isDialog = false;
	/**
	 * Set only by the myTV case of kindChoose and reset at the start of every kindChoose call;
	 * message 1 in uiHandler uses it to show or hide addLayout.
	 */
	private boolean isMySave = false;
	TextView allTV, myTV, moreTV;
	TextView kindTV01, kindTV02, kindTV03, kindTV04, kindTV05, kindTV06,
			kindTV07, kindTV08, kindTV09, kindTV10, kindTV11, kindTV12,
			kindTV13, kindTV14;
	private Animation mExpandAnimation;
	private Animation mCollapseAnimation;
	LinearLayout kindDialog;
	RelativeLayout addLayout;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * action is "1" for allTV, "2" for myTV and "3" for the category views, which also set typeId;
	 * only action "3" sends typeId. The two strings joined together form the tab key that
	 * uiHandler compares against a next-page message.
	 */
	String action = "1";
	String typeId = "";
	/**
	 * parentListAll is the list the adapter shows. parentList stages a first page and parentList2
	 * a next page, and uiHandler copies each staging list into parentListAll on the main thread.
	 */
	List<MainInfo> parentListAll = new ArrayList<MainInfo>();
	List<MainInfo> parentList = new ArrayList<MainInfo>();
	List<MainInfo> parentList2 = new ArrayList<MainInfo>();
	/**
	 * Page number for loadNextPage. It is incremented before each next-page request. loadFirstPage
	 * requests "1" and sets it back to 1, so a new tab's first pull-up asks for page 2.
	 */
	int page = 1;
    public CircleLoadingDialog dialog = null;
    /**
     * Scratch fields that both runnables overwrite for each account they parse; only their values
     * at the moment a row is added matter.
     */
    MainInfo pPerson;
    String infoId;
    String bigImage;
    Map<String, String> childMaps;
    String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pub_article_main);
		initView();
		// The adapter keeps parentListAll by reference, so later clear and addAll calls on that
		// list show up after notifyDataSetChanged.
		adapter = new PublicAdapter(this, parentListAll);
		list = mPullRefreshListView.getRefreshableView();
		list.setAdapter(adapter);
		// This dialog is closed by message 1 in uiHandler or by the catch branch of loadFirstPage.
		showLoadingDialog();
		new Thread(loadFirstPage).start();
		Intent intent = getIntent();
		String kind = intent.getStringExtra("kind");
		// The literal comes first, so a missing "kind" extra is a plain mismatch.
		if("main".equals(kind)){
			JccActivity.tuiDian2.setVisibility(View.GONE);
		}
		// With PULL_FROM_END only a pull from the bottom starts a load; the pull-down callback
		// below only sets labels.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		mPullRefreshListView
		    .setOnRefreshListener(new OnRefreshListener2<ListView>() {
			    @Override
			    public void onPullDownToRefresh(
					    PullToRefreshBase<ListView> refreshView) {
		            mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("下拉加载更多");
		            mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		            mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");

			    }
			    @Override
			    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		            mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		            mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		            mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
		            // parentList2 is cleared first so that message 2 appends only the new page's
		            // rows. page then moves on, for example from 1 to 2, and message 5 moves it
		            // back if the request fails.
		            parentList2.clear();
		            page++;
		            new Thread(loadNextPage).start();
			    }

		    });
		
	}

	
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("自媒体首页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("自媒体首页");
        MobclickAgent.onPause(this);
    }
    /**
     * Each call creates a new dialog and stores it in dialog, the field that dismissLoadingDialog
     * checks.
     */
    public void showLoadingDialog() {
		dialog = new CircleLoadingDialog(this, R.style.myTransparent);
		dialog.showDialog();
	}

	/**
	 * The isShowing check makes a second call do nothing once the dialog is closed.
	 */
	public void dismissLoadingDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}
	public void initView() {
		allTV = (TextView) findViewById(R.id.allTV);
		myTV = (TextView) findViewById(R.id.myTV);
		kindTV01 = (TextView) findViewById(R.id.kindTV01);
		kindTV02 = (TextView) findViewById(R.id.kindTV02);
		kindTV03 = (TextView) findViewById(R.id.kindTV03);
		kindTV04 = (TextView) findViewById(R.id.kindTV04);
		kindTV05 = (TextView) findViewById(R.id.kindTV05);
		kindTV06 = (TextView) findViewById(R.id.kindTV06);
		kindTV07 = (TextView) findViewById(R.id.kindTV07);
		kindTV08 = (TextView) findViewById(R.id.kindTV08);
		kindTV09 = (TextView) findViewById(R.id.kindTV09);
		kindTV10 = (TextView) findViewById(R.id.kindTV10);
		kindTV11 = (TextView) findViewById(R.id.kindTV11);
		kindTV12 = (TextView) findViewById(R.id.kindTV12);
		kindTV13 = (TextView) findViewById(R.id.kindTV13);
		kindTV14 = (TextView) findViewById(R.id.kindTV14);
		moreTV = (TextView) findViewById(R.id.moreTV);
		kindDialog = (LinearLayout) findViewById(R.id.kindDialog);
		mExpandAnimation = AnimationUtils.loadAnimation(this,
				R.anim.buy_float_expand);
		mCollapseAnimation = AnimationUtils.loadAnimation(this,
				R.anim.buy_float_collapse);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
		addLayout=(RelativeLayout)findViewById(R.id.addLayout);
	}

	/**
	 * Gives every tab the same text color, so a handler can then set the chosen tab to the
	 * highlight color.
	 */
	public void initTextColor() {
		allTV.setTextColor(Color.parseColor("#6f6d78"));
		myTV.setTextColor(Color.parseColor("#6f6d78"));
		kindTV01.setTextColor(Color.parseColor("#6f6d78"));
		kindTV02.setTextColor(Color.parseColor("#6f6d78"));
		kindTV03.setTextColor(Color.parseColor("#6f6d78"));
		kindTV04.setTextColor(Color.parseColor("#6f6d78"));
		kindTV05.setTextColor(Color.parseColor("#6f6d78"));
		kindTV06.setTextColor(Color.parseColor("#6f6d78"));
		kindTV07.setTextColor(Color.parseColor("#6f6d78"));
		kindTV08.setTextColor(Color.parseColor("#6f6d78"));
		kindTV09.setTextColor(Color.parseColor("#6f6d78"));
		kindTV10.setTextColor(Color.parseColor("#6f6d78"));
		kindTV11.setTextColor(Color.parseColor("#6f6d78"));
		kindTV12.setTextColor(Color.parseColor("#6f6d78"));
		kindTV13.setTextColor(Color.parseColor("#6f6d78"));
		kindTV14.setTextColor(Color.parseColor("#6f6d78"));
	}

	/**
	 * Loads page 1 of the current feed into parentList. The response must be an object whose
	 * "data" array holds accounts, each with a "headList" array. An empty array posts message 1
	 * too, so the cleared list is shown and the loading dialog closes.
	 */
	Runnable loadFirstPage = new Runnable() {

		@Override
		public void run() {
			// Resetting here means the next pull-up, after its page++, asks for page 2.
			page = 1;
			Map<String, String> map = new HashMap<String, String>();
			map.put("action", action);
			// userId is sent only when MainActivity.userid differs from the empty string.
			if (!"".equals(MainActivity.userid)) {
				map.put("userId", MainActivity.userid);
			}
			if ("3".equals(action)) {
				map.put("typeId", typeId);
			}
			// The first page always asks for page "1" with ten rows, whatever the page field
			// holds.
			map.put("page", "1");
			map.put("pageSize", "10");
			try {
				// The request blocks this worker thread, and the reply must parse as a JSON object
				// or the catch branch runs.
				String result = CommantUtil.uploadSubmit(
						RequestPath.getInformationPath, map,
						new ArrayList<>());
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray res = jsonObject.getJSONArray("data");
				if (res.length() > 0) {
					for (int i = 0; i < res.length(); i++) {
						pPerson = new MainInfo();
						JSONTokener commentsP = new JSONTokener(res.get(i)
								.toString());
						JSONObject json = (JSONObject) commentsP.nextValue();
						// 昵称
						String accName = json.getString("accName");
						pPerson.setAccName(accName);
						// 头像
						String headImage = json.getString("headImage");
						pPerson.setHeadImage(headImage);
						String isGuanZhu=json.getString("isGuanZhu");
						pPerson.setIsGuanZhu(isGuanZhu);
						String accId=json.getString("accId");
						pPerson.setAccId(accId);;
						// The first headList entry gives the row's title, bigImage and infoId. An
						// empty headList makes get(0) throw, so the whole page falls to the catch
						// branch.
						JSONArray headList = json.getJSONArray("headList");
						JSONTokener cp = new JSONTokener(headList.get(0).toString());
						JSONObject json01 = (JSONObject) cp.nextValue();
						infoId = json01.getString("infoId");
						bigImage = json01.getString("bigImage");
						title = json01.getString("title");
						// Entries from index 1 become child maps, so a headList of three entries
						// gives one lead article and two children.
						for (int j = 1; j < headList.length(); j++) {
							JSONTokener cps = new JSONTokener(headList.get(j).toString());
							JSONObject json02 = (JSONObject) cps.nextValue();
							// These locals shadow the infoId and title fields, so the setters
							// after the loop still use the first entry's values.
							String infoId = json02.getString("infoId");
							String headImages = json02.getString("headImage");
							String title = json02.getString("title");
							String addTime = json02.getString("addTime");
							// addTime is read as milliseconds since the epoch and shown as
							// month/day in the device's zone; for example "86400000" in a UTC zone
							// gives "01/02". A non-numeric value throws and drops the page.
							SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
							String date = sdf.format(new Date(Long.parseLong(addTime)));
							childMaps = new HashMap<String, String>();
							childMaps.put("headimag", headImages);
							childMaps.put("title", title);
							childMaps.put("time", date);
							childMaps.put("infoId", infoId);
							pPerson.getChildList().add(childMaps);
						}
						pPerson.setTitle(title);
						pPerson.setBigImage(bigImage);
						pPerson.setInfoId(infoId);
						parentList.add(pPerson);
					}
				}
				// This message carries no obj, so it always passes the tab check in uiHandler.
				Message msg = new Message();
				msg.arg1 = 1;
				uiHandler.sendMessage(msg);

			} catch (Exception e) {
				// Any network, JSON or parse failure drops the page and posts message 6. Rows
				// already added to parentList stay there, because no message moves them into the
				// visible list.
				e.printStackTrace();
				dismissLoadingDialog();
				Message msg = new Message();
				msg.arg1 = 6;
				uiHandler.sendMessage(msg);
			}

		}
	};
	/**
	 * Same request and parsing as loadFirstPage, but it sends the current page, fills parentList2,
	 * and posts 3 when "data" is empty. Its messages carry the tab (action + typeId) it loaded
	 * for in obj, so uiHandler drops them once another tab is chosen.
	 */
	Runnable loadNextPage = new Runnable() {

		@Override
		public void run() {
			// The tab is captured before the request, so uiHandler can tell if the user switched
			// tabs while it ran.
			String tab = action + typeId;
			Map<String, String> map = new HashMap<String, String>();
			map.put("action", action);
			if (!"".equals(MainActivity.userid)) {
				map.put("userId", MainActivity.userid);
			}
			if ("3".equals(action)) {
				map.put("typeId", typeId);
			}
			// Sends the page that onPullUpToRefresh has already incremented.
			map.put("page", "" + page);
			map.put("pageSize", "10");
			try {
				String result = CommantUtil.uploadSubmit(
						RequestPath.getInformationPath, map,
						new ArrayList<>());
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONArray res = jsonObject.getJSONArray("data");
				if (res.length() > 0) {
					for (int i = 0; i < res.length(); i++) {
						pPerson = new MainInfo();
						JSONTokener commentsP = new JSONTokener(res.get(i)
								.toString());
						JSONObject json = (JSONObject) commentsP.nextValue();
						// 昵称
						String accName = json.getString("accName");
						pPerson.setAccName(accName);
						// 头像
						String headImage = json.getString("headImage");
						pPerson.setHeadImage(headImage);
						String isGuanZhu=json.getString("isGuanZhu");
						pPerson.setIsGuanZhu(isGuanZhu);
						String accId=json.getString("accId");
						pPerson.setAccId(accId);;
						JSONArray headList = json.getJSONArray("headList");
						JSONTokener cp = new JSONTokener(headList.get(0).toString());
						JSONObject json01 = (JSONObject) cp.nextValue();
						infoId = json01.getString("infoId");
						bigImage = json01.getString("bigImage");
						title = json01.getString("title");
						for (int j = 1; j < headList.length(); j++) {
							JSONTokener cps = new JSONTokener(headList.get(j).toString());
							JSONObject json02 = (JSONObject) cps.nextValue();
							String infoId = json02.getString("infoId");
							String headImages = json02.getString("headImage");
							String title = json02.getString("title");
							String addTime = json02.getString("addTime");
							SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
							String date = sdf.format(new Date(Long.parseLong(addTime)));
							childMaps = new HashMap<String, String>();
							childMaps.put("headimag", headImages);
							childMaps.put("title", title);
							childMaps.put("time", date);
							childMaps.put("infoId", infoId);
							pPerson.getChildList().add(childMaps);
						}
						pPerson.setTitle(title);
						pPerson.setBigImage(bigImage);
						pPerson.setInfoId(infoId);
						parentList2.add(pPerson);
					}
					// Message 2 is posted only when "data" has rows, so an empty reply ends the
					// pull through message 3.
					Message msg = new Message();
					msg.arg1 = 2;
					msg.obj = tab;
					uiHandler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.arg1 = 3;
					msg.obj = tab;
					uiHandler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 5;
				msg.obj = tab;
				uiHandler.sendMessage(msg);
			}

		}
	};

	
	/**
	 * This Handler is created with the activity on the main thread, so handleMessage runs there.
	 * arg1 codes: 1 first page ready, 2 next page ready, 3 no more pages, 4 follow succeeded with
	 * arg2 holding the row position, 5 next page failed, 6 first page failed, 7 follow failed.
	 * A next-page message whose tab is no longer the chosen one only ends the pull.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only next-page messages carry obj. For example, a load begun with action "3" and
			// typeId "1" carries "31"; if the user then picks typeId "2", the key is "32", so the
			// rows are not shown and only the pull indicator stops.
			if (msg.obj != null && !msg.obj.equals(action + typeId)) {
				mPullRefreshListView.onRefreshComplete();
			} else if (msg.arg1 == 1) {
				if(isMySave){
					addLayout.setVisibility(View.VISIBLE);
				}else{
					addLayout.setVisibility(View.GONE);
				}
				// The tab handlers clear parentList before each first-page load, so parentListAll
				// receives only the new tab's rows.
				parentListAll.addAll(parentList);
				adapter.notifyDataSetChanged();
				// 停止刷新
				mPullRefreshListView.onRefreshComplete();
				dismissLoadingDialog();
			} else if (msg.arg1 == 2) {// 下一页刷新
				parentListAll.addAll(parentList2);
				adapter.notifyDataSetChanged();
				// 停止刷新
				mPullRefreshListView.onRefreshComplete();
			}else if(msg.arg1 == 3){
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(PublicMianArticleActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			}else if(msg.arg1 == 5){
				// Stepping back means the next pull-up asks for the same page again.
				page--;
				mPullRefreshListView.onRefreshComplete();
			}else if(msg.arg1 == 4){
				Toast.makeText(PublicMianArticleActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
				// arg2 is the position bound when the row was drawn, and it indexes parentListAll
				// because that list is the adapter's mList.
				parentListAll.get(msg.arg2).setIsGuanZhu("true");
				adapter.notifyDataSetChanged();
				dismissLoadingDialog();
			}else if(msg.arg1 == 6){
				Toast.makeText(PublicMianArticleActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}else if(msg.arg1 == 7){
				Toast.makeText(PublicMianArticleActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
				dismissLoadingDialog();
			}

		}

	};

	/**
	 * Draws one MainInfo per row: lead image, title, account name and avatar, a follow button, and
	 * the child articles in a MyPersonalLinearLayout. Clicks open the detail or account screens,
	 * and a follow tap runs its request on a new thread.
	 */
	public class PublicAdapter extends BaseAdapter {
		private Context mContext;
		private List<MainInfo> mList;

		public PublicAdapter(Context context, List<MainInfo> list) {
			mContext = context;
			mList = list;
		}

		public void setmList(List<MainInfo> list) {
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Views are looked up once per inflated row and kept in the tag, so a recycled row
			// only needs its contents reset.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.public_main_new_item, parent, false);
				holder.desc = (TextView) convertView.findViewById(R.id.title);
				holder.accName=(TextView)convertView.findViewById(R.id.accName);
				holder.image = (ImageView) convertView
						.findViewById(R.id.BigIamge);
				holder.linear = (MyPersonalLinearLayout) convertView
						.findViewById(R.id.listView1);
				holder.pubLayout=(LinearLayout)convertView.findViewById(R.id.pubLayout);
				holder.accImage=(ImageView)convertView.findViewById(R.id.profile_image);
				holder.guanBtn=(Button)convertView.findViewById(R.id.button1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			MainInfo map2 = mList.get(position);
			// Resetting to the default drawable first keeps a recycled row from showing the
			// previous row's image until ImageLoader delivers the new one.
			holder.image.setImageResource(R.drawable.main_banner_defult);
			holder.pubLayout.setVisibility(View.VISIBLE);
			holder.desc.setText(map2.getTitle());
			// 设置内容图片
			holder.accName.setText(map2.getAccName());
			ImageLoader.getInstance().displayImage(
					map2.getBigImage(),
					holder.image);
			ImageLoader.getInstance().displayImage(
					map2.getHeadImage(),
					holder.accImage);
			// Only the string "true" hides the button; any other value, null included, shows it.
			// The listener is set again on every bind because a recycled button may hold another
			// row's listener.
			if("true".equals(map2.getIsGuanZhu())){
				holder.guanBtn.setVisibility(View.GONE);
			}else{
				holder.guanBtn.setVisibility(View.VISIBLE);
				holder.guanBtn.setText("关注");
				holder.guanBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// This dialog is closed by message 4 or 7, which every path of the thread
						// below posts.
						showLoadingDialog();
						// The row is read again at click time, using the position captured when
						// the row was bound.
						MainInfo map2 = mList.get(position);
						final String accId = map2.getAccId();
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								Map<String, String> map = new HashMap<String, String>();
								map.put("userId", MainActivity.userid); 
								map.put("accId", accId);
								try {
									String result = CommantUtil.uploadSubmit(
											RequestPath.addLookPath, map,
											new ArrayList<>());
									Log.i("TTT", "result:" + result);
									JSONTokener commentsParser = new JSONTokener(result);
									JSONObject  jsonObject = (JSONObject) commentsParser.nextValue();
									String success=jsonObject.getString("success");
									// Only a "success" value of "true" posts message 4. Other
									// responses post message 7.
									if("true".equals(success)){
										Message msg = new Message();
										msg.arg1 = 4;
										// The row position travels in arg2 so uiHandler can mark
										// that row as followed.
										msg.arg2 = position;
										uiHandler.sendMessage(msg);
									}else{
										Message msg = new Message();
										msg.arg1 = 7;
										uiHandler.sendMessage(msg);
									}
									
								} catch (Exception e) {
									e.printStackTrace();
									Message msg = new Message();
									msg.arg1 = 7;
									uiHandler.sendMessage(msg);
								}
							
							}
						}).start();
						
					}
				});
			}
			
			// The child strip gets a fresh PersonalAdapter on every bind, so a recycled row shows
			// this row's children rather than the last ones.
			PersonalAdapter adapter = new PersonalAdapter(mContext,
					map2.getChildList());
			holder.linear.setAdapter(adapter);
			holder.linear.removeView();
			holder.linear.bindView();
			// Tapping the lead image opens PersonalDetailActivity with the lead article's infoId
			// and its bigImage as shareImage.
			holder.image
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							MainInfo map2 = mList
									.get(position);
							String infoId = map2
									.getInfoId();
							String shareImage = map2
									.getBigImage();
							Intent intent = new Intent(
									mContext,
									PersonalDetailActivity.class);
							intent.putExtra("accId",
									map2.getAccId());
							intent.putExtra("infoId",
									infoId);
							intent.putExtra("shareImage",
									shareImage);
							startActivity(intent);
						}
					});

			// index points into the row's childList, and the child's "headimag" value is sent as
			// shareImage.
			holder.linear
					.setOnItemClickListener(new MyPersonalLinearLayout.OnItemClickListener() {

						@Override
						public void onItemClicked(View parent,
								Object item, int index) {
							MainInfo map2 = mList
									.get(position);
							List<Map<String, String>> childList = map2
									.getChildList();
							Map<String, String> map = childList
									.get(index);
							String infoId = map.get("infoId");
							String shareImage = map
									.get("headimag");
							Intent intent = new Intent(
									mContext,
									PersonalDetailActivity.class);
							intent.putExtra("accId",
									map2.getAccId());
							intent.putExtra("infoId",
									infoId);
							intent.putExtra("shareImage",
									shareImage);
							startActivity(intent);

						}
					});
			// Tapping the avatar opens PublicPersonalActivity for the row's account.
			holder.accImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MainInfo map2 = mList.get(position);
					String accId = map2.getAccId();
					Intent intent = new Intent(mContext, PublicPersonalActivity.class);
					intent.putExtra("accId", accId);
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Holds the views of one inflated row, so getView can reuse them from the tag.
		 */
		public class ViewHolder {
			TextView desc;
			TextView accName;
			Button guanBtn;
			ImageView image;
			ImageView accImage;
			MyPersonalLinearLayout linear;
			LinearLayout pubLayout;
		}

	}

	/**
	 * Each feed case shows the loading dialog, recolors the tabs, sets action and typeId, clears
	 * both lists and starts loadFirstPage. The typeId values do not follow the view order; for
	 * example, kindTV03 sends "14" and kindTV14 sends "11".
	 */
	public void kindChoose(View v) {
		isMySave = false;
		switch (v.getId()) {
		case R.id.allTV:
			showLoadingDialog();
			initTextColor();
			action = "1";
			allTV.setTextColor(Color.parseColor("#fa7301"));
			parentListAll.clear();
			parentList.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.myTV:
			showLoadingDialog();
			initTextColor();
			action = "2";
			isMySave = true;
			myTV.setTextColor(Color.parseColor("#fa7301"));
			parentListAll.clear();
			parentList.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.kindTV01:
			showLoadingDialog();
			initTextColor();
			action = "3";
			typeId = "1";
			kindTV01.setTextColor(Color.parseColor("#fa7301"));
			parentListAll.clear();
			parentList.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.kindTV02:
			showLoadingDialog();
			initTextColor();
			action = "3";
			typeId = "2";
			kindTV02.setTextColor(Color.parseColor("#fa7301"));
			parentListAll.clear();
			parentList.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.kindTV03:
			showLoadingDialog();
			initTextColor();
			action = "3";
			typeId = "14";
			kindTV03.setTextColor(Color.parseColor("#fa7301"));
			parentListAll.clear();
			parentList.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.kindTV04:
			showLoadingDialog();
			initTextColor();
			action = "3";
			typeId = "3";
			kindTV04.setTextColor(Color.parseColor("#fa7301"));
			parentListAll.clear();
			parentList.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.kindTV05:
			showLoadingDialog();
			initTextColor();
			action = "3";
			typeId = "4";
			kindTV05.setTextColor(Color.parseColor("#fa7301"));
			parentListAll.clear();
			parentList.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.kindTV06:
			showLoadingDialog();
			initTextColor();
			action = "3";
			typeId = "5";
			kindTV06.setTextColor(Color.parseColor("#fa7301"));
			parentListAll.clear();
			parentList.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.kindTV07:
			showLoadingDialog();
			initTextColor();
			action = "3";
			typeId = "6";
			kindTV07.setTextColor(Color.parseColor("#fa7301"));
			parentListAll.clear();
			parentList.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.kindTV08:
			showLoadingDialog();
			initTextColor();
			action = "3";
			typeId = "7";
			kindTV08.setTextColor(Color.parseColor("#fa7301"));
			parentListAll.clear();
			parentList.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.kindTV09:
			showLoadingDialog();
			initTextColor();
			action = "3";
			typeId = "8";
			kindTV09.setTextColor(Color.parseColor("#fa7301"));
			parentListAll.clear();
			parentList.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.kindTV10:
			showLoadingDialog();
			initTextColor();
			action = "3";
			typeId = "9";
			kindTV10.setTextColor(Color.parseColor("#fa7301"));
			parentListAll.clear();
			parentList.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.kindTV11:
			showLoadingDialog();
			initTextColor();
			action = "3";
			typeId = "10";
			kindTV11.setTextColor(Color.parseColor("#fa7301"));
			parentListAll.clear();
			parentList.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.kindTV12:
			showLoadingDialog();
			initTextColor();
			action = "3";
			typeId = "12";
			kindTV12.setTextColor(Color.parseColor("#fa7301"));
			parentListAll.clear();
			parentList.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.kindTV13:
			showLoadingDialog();
			initTextColor();
			action = "3";
			typeId = "13";
			kindTV13.setTextColor(Color.parseColor("#fa7301"));
			parentListAll.clear();
			parentList.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.kindTV14:
			showLoadingDialog();
			initTextColor();
			action = "3";
			typeId = "11";
			kindTV14.setTextColor(Color.parseColor("#fa7301"));
			parentListAll.clear();
			parentList.clear();
			new Thread(loadFirstPage).start();
			break;

		// The moreTV case only opens or closes the category panel and starts no load, but isMySave
		// has still been reset above.
		case R.id.moreTV:
			if (isDialog) {
				kindDialog.setVisibility(View.GONE);
				kindDialog.setAnimation(mCollapseAnimation);
				isDialog = false;
			} else {
				kindDialog.setVisibility(View.VISIBLE);
				kindDialog.setAnimation(mExpandAnimation);
				isDialog = true;
			}
			break;
		default:
			break;
		}
		// The list view learns of the cleared list now, not when the new page comes.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Works like the category cases of kindChoose but also closes the panel. initTextColor runs
	 * first, so no tab stays highlighted, and the ids map to typeIds in a different order, for
	 * example dialogKind02 sends "14".
	 */
	public void dialogChoose(View v) {
		initTextColor();
		switch (v.getId()) {
		case R.id.dialogKind01:
			showLoadingDialog();
			action = "3";
			typeId = "1";
			kindDialog.setVisibility(View.GONE);
			kindDialog.setAnimation(mCollapseAnimation);
			isDialog = false;
			parentList.clear();
			parentListAll.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.dialogKind02:
			showLoadingDialog();
			action = "3";
			typeId = "14";
			kindDialog.setVisibility(View.GONE);
			kindDialog.setAnimation(mCollapseAnimation);
			isDialog = false;
			parentList.clear();
			parentListAll.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.dialogKind03:
			showLoadingDialog();
			action = "3";
			typeId = "13";
			kindDialog.setVisibility(View.GONE);
			kindDialog.setAnimation(mCollapseAnimation);
			isDialog = false;
			parentList.clear();
			parentListAll.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.dialogKind04:
			showLoadingDialog();
			action = "3";
			typeId = "12";
			kindDialog.setVisibility(View.GONE);
			kindDialog.setAnimation(mCollapseAnimation);
			isDialog = false;
			parentList.clear();
			parentListAll.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.dialogKind05:
			showLoadingDialog();
			action = "3";
			typeId = "2";
			kindDialog.setVisibility(View.GONE);
			kindDialog.setAnimation(mCollapseAnimation);
			isDialog = false;
			parentList.clear();
			parentListAll.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.dialogKind06:
			showLoadingDialog();
			action = "3";
			typeId = "4";
			kindDialog.setVisibility(View.GONE);
			kindDialog.setAnimation(mCollapseAnimation);
			isDialog = false;
			parentList.clear();
			parentListAll.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.dialogKind07:
			showLoadingDialog();
			action = "3";
			typeId = "7";
			kindDialog.setVisibility(View.GONE);
			kindDialog.setAnimation(mCollapseAnimation);
			isDialog = false;
			parentList.clear();
			parentListAll.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.dialogKind08:
			showLoadingDialog();
			action = "3";
			typeId = "6";
			kindDialog.setVisibility(View.GONE);
			kindDialog.setAnimation(mCollapseAnimation);
			isDialog = false;
			parentList.clear();
			parentListAll.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.dialogKind09:
			showLoadingDialog();
			action = "3";
			typeId = "3";
			kindDialog.setVisibility(View.GONE);
			kindDialog.setAnimation(mCollapseAnimation);
			isDialog = false;
			parentList.clear();
			parentListAll.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.dialogKind10:
			showLoadingDialog();
			action = "3";
			typeId = "8";
			kindDialog.setVisibility(View.GONE);
			kindDialog.setAnimation(mCollapseAnimation);
			isDialog = false;
			parentList.clear();
			parentListAll.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.dialogKind11:
			showLoadingDialog();
			action = "3";
			typeId = "5";
			kindDialog.setVisibility(View.GONE);
			kindDialog.setAnimation(mCollapseAnimation);
			isDialog = false;
			parentList.clear();
			parentListAll.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.dialogKind12:
			showLoadingDialog();
			action = "3";
			typeId = "10";
			kindDialog.setVisibility(View.GONE);
			kindDialog.setAnimation(mCollapseAnimation);
			isDialog = false;
			parentList.clear();
			parentListAll.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.dialogKind13:
			showLoadingDialog();
			action = "3";
			typeId = "9";
			kindDialog.setVisibility(View.GONE);
			kindDialog.setAnimation(mCollapseAnimation);
			isDialog = false;
			parentList.clear();
			parentListAll.clear();
			new Thread(loadFirstPage).start();
			break;
		case R.id.dialogKind14:
			showLoadingDialog();
			action = "3";
			typeId = "11";
			kindDialog.setVisibility(View.GONE);
			kindDialog.setAnimation(mCollapseAnimation);
			isDialog = false;
			parentList.clear();
			parentListAll.clear();
			new Thread(loadFirstPage).start();
			break;
		default:
			break;
		}
		// The list view learns of the cleared list now, not when the new page comes.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Closes the category panel the same way as the collapse branch of the moreTV case.
	 */
	public void dialogGone(View v) {
		kindDialog.setVisibility(View.GONE);
		kindDialog.setAnimation(mCollapseAnimation);
		isDialog = false;
	}

	/**
	 * Opens ServiceMainActivity; this screen stays on the back stack.
	 */
	public void addPub(View v){
		Intent intent=new Intent(this,ServiceMainActivity.class);
		startActivity(intent);
	}
	/**
	 * Opens ServiceSearchActivity with an empty "search" extra.
	 */
	public void search(View v) {
		Intent intent = new Intent(this, ServiceSearchActivity.class);
		intent.putExtra("search", "");
		startActivity(intent);
	}
	
	/**
	 * Finishing the activity returns to the previous screen.
	 */
	public void back(View v){
		this.finish();
	}
}
