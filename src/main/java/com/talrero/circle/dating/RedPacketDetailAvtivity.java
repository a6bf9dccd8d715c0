/*
 * Shows the detail screen for one item. onCreate inflates the layout and binds the views. It reads
 * the item id from the launching intent and a stored user id, then starts a thread that posts both
 * to the detail endpoint. That thread parses the JSON reply into plain fields, the comment list
 * datas and the image URL list imageurls. initViewPager builds one page and one dot per URL, and
 * initDots must run after it because it finds those dots by index. Dot clicks and page changes
 * both go through setCurDot, so exactly one dot stays marked.
 */
package com.talrero.circle.dating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrero.activity.MainActivity;
import com.talrero.adapter.MainAdverAdapter;
import com.talrero.circle.MyGridAdapter;
import com.talrero.circle.NoScrollGridView;
import com.talrero.circle.PicShowActivity;
import com.talrero.custom.MyScollview;
import com.talrero.model.CommentInfo;
import com.talrero.model.UserImgs;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RedPacketDetailAvtivity extends Activity {
	List<CommentInfo> datas = new ArrayList<CommentInfo>();
	private WebView webView;
	ListView commentList;
	CommentInfo commentInfo;
	JSONArray comments;
	private String datId;
	private String theme;// 标题
	private String content;// 详情
	private String alias;// 组织者
	private String userName;
	private String headImg;
	private String mobilePhone;
	private ViewPager mViewPager;
	private SharedPreferences sp;
	private String browseCount;// 被浏览次数
	private String zanCount;// 被赞数
	private String isZan;// 赞
	private String userId;

	private String link;// 地址
	private String redGetTypeId;// 红包领取类型1普通2拼人气

	private String datingStartTime;// 红包开始时间
	private String datingEndTime;// 红包结束时间
	private String datingMoneyStr;// 配置红包
	private String datingSponsor;// 赞助商
	private MyScollview myScroll;
	LinearLayout layout; // 存放底部图标
	/**
	 * Dot state rule used throughout: an enabled dot is not current, and the disabled dot marks
	 * the current page.
	 */
	private ImageView[] dots; // 图片小圆点,判断是第几页
	/**
	 * Index of the dot that is currently disabled; setCurDot keeps it in step with the pager.
	 */
	private int currentIndex; // 当前图片的索引号
	private MainAdverAdapter pageAdapter;
	private List<ImageView> imageViewList = new ArrayList<ImageView>();
	/**
	 * Carousel image URLs filled by loadRunnable; its size also sets the dot count and the valid
	 * range checked in setCurDot.
	 */
	List<String> imageurls = new ArrayList<String>();
	LinearLayout floatLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_dating_red_detail);
		initVeiw();
		// Null when the launching intent carries no "datId" extra.
		datId = getIntent().getStringExtra("datId");
		sp = getSharedPreferences("random", MODE_PRIVATE);
		// Falls back to an empty string when the preference has never been written.
		userId = sp.getString("9random", "");
		// The request runs on its own thread, and its results land only in this activity's fields
		// and lists, not in any view.
		new Thread(loadRunnable).start();

	}

	public void back(View v) {
		finish();
	}

	Runnable loadRunnable = new Runnable() {

		@Override
		public void run() {
			// 定义个收集数据的map
			Map<String, String> map = new HashMap<String, String>();
			map.put("datId", datId);
			// Prefers the id held in MainActivity; only an empty string there falls back to the
			// stored id, so a null there is sent as it is.
			if (!"".equals(MainActivity.userid)) {
				map.put("userId", MainActivity.userid);
			} else {
				map.put("userId", userId);
			}
			try {
				// Posts the form map with no files attached; the reply must be a JSON object
				// holding a "data" object, or the cast and lookups below throw.
				String result = CommantUtil.uploadSubmit(
						RequestPath.DatingdetailPath, map, new ArrayList<File>());
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				JSONObject data = jsonObject.getJSONObject("data");
				theme = data.getString("theme");
				content = data.getString("content2");
				redGetTypeId = data.getString("redGetTypeId");

				datingSponsor = data.getString("datingSponsor");
				alias = data.getString("alias");
				userName = data.getString("userName");
				headImg = data.getString("headImg");

				mobilePhone = data.getString("mobilePhone");
				browseCount = data.getString("browseCount");
				zanCount = data.getString("zanCount");
				isZan = data.getString("isZan");

				// Keys are read in this order, and any missing key or bad value jumps to the
				// catch; e.g. without "comments", theme through isZan are set but link, the times
				// and the image URLs keep their earlier values.
				comments = data.getJSONArray("comments");
				for (int i = 0; i < comments.length(); i++) {
					JSONTokener commentsP = new JSONTokener(comments.get(i)
							.toString());
					JSONObject json = (JSONObject) commentsP.nextValue();
					commentInfo = new CommentInfo();
					String content = json.getString("content"); // 内容
					commentInfo.setContent(content);
					String userAlias = json.getString("userAlias");// 名字
					String userName = json.getString("userName");
					// Uses the alias when NullFomat.nullSafeString2 returns a non-empty string for
					// it, otherwise the plain user name.
					if (!"".equals(NullFomat.nullSafeString2(userAlias))) {
						commentInfo.setUserName(userAlias);
					} else {
						commentInfo.setUserName(userName);
					}
					String userHeadImg = json.getString("userHeadImg");// 头像
					commentInfo.setHeadImage(userHeadImg);
					String addTime = json.getString("addTime");// 评论时间
					// addTime is read as epoch milliseconds and formatted in the device's default
					// time zone; e.g. "0" gives 01月01日 00:00 under UTC, and a non-numeric value
					// throws and ends all parsing.
					SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
					String date = sdf.format(new Date(Long.parseLong(addTime)));
					commentInfo.setScoreTime(date);
					JSONArray commentSmallFiles = json
							.getJSONArray("commentSmallFiles");
					// Each entry of commentSmallFiles becomes one UserImgs whose URL is the
					// entry's string, kept in reply order.
					for (int j = 0; j < commentSmallFiles.length(); j++) {
						UserImgs userIms = new UserImgs();
						userIms.setUrls(commentSmallFiles.get(j).toString());
						commentInfo.getImages().add(userIms);
					}
					datas.add(commentInfo);
				}
				link = data.getString("link");
				datingMoneyStr = data.getString("datingMoneyStr");

				datingStartTime = data.getString("datingStartTime");
				datingEndTime = data.getString("datingEndTime");
				JSONArray imageFiles = data.getJSONArray("imageFiles");
				for (int i = 0; i < imageFiles.length(); i++) {
					imageurls.add(imageFiles.get(i).toString());
				}
			} catch (Exception e) {
				// Network and parse failures are only printed; nothing else signals them.
				e.printStackTrace();
			}
		}
	};

	/**
	 * Assigns the static view fields declared below, so they point at this instance's views until
	 * onDestroy clears them.
	 */
	public void initVeiw() {
		layout = (LinearLayout) findViewById(R.id.linearLayout);
		floatLayout = (LinearLayout) findViewById(R.id.floatLayout);
		themeTV = (TextView) findViewById(R.id.themeTV);
		timeTV = (TextView) findViewById(R.id.timeTV);
		addressTV = (TextView) findViewById(R.id.addressTV);
		faqiTV = (TextView) findViewById(R.id.faqiTV);
		zanTV = (TextView) findViewById(R.id.zanTV);
		commentBottom = (TextView) findViewById(R.id.commentBottom);
		commentmore = (TextView) findViewById(R.id.commentmore);
		yueTV = (TextView) findViewById(R.id.yueTV);

		headImage = ((ImageView) findViewById(R.id.profile_image));
		zanImage = ((ImageView) findViewById(R.id.zanImage));
		commentList = (ListView) findViewById(R.id.commentList);
		webView = (WebView) findViewById(R.id.content);
		myScroll = (MyScollview) findViewById(R.id.MyMyScroll);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int currentScale = dm.densityDpi;
		// Picks the WebView default zoom from screen density: 240 dpi gets FAR, 160 dpi gets
		// MEDIUM, and any other value, such as 320 or 120, gets CLOSE.
		if (currentScale == 240) {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (currentScale == 160) {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else {
			webView.getSettings().setDefaultZoom(
					WebSettings.ZoomDensity.CLOSE);
		}
	}

	/**
	 * Static, so they outlive the instance; onDestroy nulls them so the views, and the activity
	 * they reference, do not stay reachable after destruction.
	 */
	public static TextView themeTV, yueTV, timeTV, addressTV, faqiTV, zanTV,
			commentBottom, commentmore;
	public static ImageView headImage, zanImage;

	@Override
	protected void onDestroy() {
		themeTV = null;
		yueTV = null;
		timeTV = null;
		addressTV = null;
		faqiTV = null;
		zanTV = null;
		commentBottom = null;
		commentmore = null;
		headImage = null;
		zanImage = null;
		super.onDestroy();
	}

	/**
	 * Adds a centre-cropped page and a dot to layout for each URL in the same order, so child i of
	 * layout is the dot for page i. Call it only after imageurls is filled; ImageLoader fills each
	 * page asynchronously.
	 */
	public void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.viewPager_main);
		// 初始化引导页的广告图片
		for (int i = 0; i < imageurls.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(imageurls.get(i), iv);
			imageViewList.add(iv);
			// 初始化小圆点，用于图片的对应
			ImageView dotImage = new ImageView(this);
			dotImage.setPadding(3, 3, 3, 3);
			dotImage.setScaleType(ScaleType.FIT_CENTER);
			dotImage.setImageResource(R.drawable.dot);
			layout.addView(dotImage);
		}
		// 初始化适配器
		pageAdapter = new MainAdverAdapter(imageViewList, this);
		mViewPager.setAdapter(pageAdapter);
	}

	/**
	 * Reads dot i as child i of layout, so initViewPager must have added them first, and each
	 * child must carry LinearLayout params for the cast.
	 */
	private void initDots() {
		dots = new ImageView[imageurls.size()];
		// 通过循环来获取所有的小圆点
		for (int i = 0; i < imageurls.size(); i++) {
			dots[i] = (ImageView) layout.getChildAt(i);
			// 定义布局来获取小圆点的宽度和高度
			LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) dots[i]
					.getLayoutParams();
			// 设置小圆点的宽度而高度
			para.width = 20;
			para.height = 20;
			para.gravity = Gravity.CENTER_VERTICAL;
			dots[i].setLayoutParams(para);
			// 设置小圆点为未被选中的状态
			dots[i].setEnabled(true);
			dots[i].setOnClickListener(onClickListener);
			// The tag holds the page index that onClickListener reads back.
			dots[i].setTag(i);
		}
		currentIndex = 0;
		// 并将第一个小圆点设置为已被选中
		dots[currentIndex].setEnabled(false);
	}

	/**
	 * Measures every row unconstrained and sums the heights plus one divider between each pair of
	 * rows. For example, three rows of 100 px with a 2 px divider give 300 + 2 * 2 = 304 px.
	 * Returns unchanged when no adapter is set.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// Zero for both specs means UNSPECIFIED, so each row reports its natural size.
			listItem.measure(0, 0); // 计算子项View的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	View.OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag was set to the dot's page index in initDots.
			int position = (Integer) v.getTag();
			mViewPager.setCurrentItem(position);
			setCurDot(position);
		}
	};

	private int lastValue = -1;

	/**
	 * Ignores out-of-range positions and the current one; otherwise it disables the new dot and
	 * re-enables the old. For example, moving from 0 to 2 disables dot 2, enables dot 0 and sets
	 * currentIndex to 2.
	 */
	private void setCurDot(int positon) {
		if (positon < 0 || positon > imageurls.size() - 1 || currentIndex == positon) {
			return;
		}
		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		currentIndex = positon;
	}

	OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			setCurDot(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Records the latest scrolled page index for the idle-state check below.
			lastValue = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				if (lastValue == imageurls.size() - 1) {
				}
			}
		}
	};

	/**
	 * Adapter for comment rows over the given list; each row is inflated once and reused through a
	 * ViewHolder kept in the view's tag.
	 */
	class LoadAdapter extends BaseAdapter {
		Context context = null;
		private LayoutInflater inflater;
		private List<CommentInfo> datas;

		public LoadAdapter(List<CommentInfo> datas, Context context) {
			this.datas = datas;
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the CommentInfo at it.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			private TextView userName, commentTime, commentTV;
			private ImageView commentIamge;
			private ImageView userScore01, userScore02, userScore03,
					userScore04, userScore05;
			private NoScrollGridView grid;

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			getItemViewType(position);
			ViewHolder viewHolder;
			// Only a fresh row inflates and looks up its views; a recycled row reuses the holder
			// stored in its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.comment_item, null);
				viewHolder = new ViewHolder();
				viewHolder.userScore01 = (ImageView) convertView
						.findViewById(R.id.userScore01);
				viewHolder.userScore02 = (ImageView) convertView
						.findViewById(R.id.userScore02);
				viewHolder.userScore03 = (ImageView) convertView
						.findViewById(R.id.userScore03);
				viewHolder.userScore04 = (ImageView) convertView
						.findViewById(R.id.userScore04);
				viewHolder.userScore05 = (ImageView) convertView
						.findViewById(R.id.userScore05);
				viewHolder.commentIamge = (ImageView) convertView
						.findViewById(R.id.comment_image);
				viewHolder.commentTV = (TextView) convertView
						.findViewById(R.id.commentTV);
				viewHolder.userName = (TextView) convertView
						.findViewById(R.id.userName);
				viewHolder.commentTime = (TextView) convertView
						.findViewById(R.id.commentTime);
				viewHolder.grid = (NoScrollGridView) convertView
						.findViewById(R.id.gridView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			CommentInfo comment = datas.get(position);
			viewHolder.userName.setText(comment.getUserName());
			viewHolder.commentTV.setText(comment.getContent());
			viewHolder.commentTime.setText(comment.getScoreTime());
			ImageLoader.getInstance().displayImage(comment.getHeadImage(),
					viewHolder.commentIamge);
			// A new grid adapter is set on every bind, so a recycled row shows only this comment's
			// images.
			viewHolder.grid
					.setAdapter(new MyGridAdapter(comment.getImages(),context));
			viewHolder.grid.setVisibility(View.VISIBLE);
			viewHolder.grid
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int index, long id) {
							// Passes all of this comment's image URLs as image0 to imageN-1, plus
							// the tapped index and the count. For example, three images with the
							// second tapped give image0 to image2, position 1 and count 3. The row
							// comes from getView's captured position.
							Bundle bundle = new Bundle();
							CommentInfo comInfo = datas
									.get(position);
							List<UserImgs> ui = comInfo.getImages();
							for (int i = 0; i < ui.size(); i++) {
								bundle.putString("image" + i, ui.get(i)
										.getUrls());
							}
							Intent intent = new Intent(context,
									PicShowActivity.class);
							intent.putExtras(bundle);
							intent.putExtra("position", index);
							intent.putExtra("count", ui.size());
							context.startActivity(intent);

						}
					});
			return convertView;
		}

	}
}
