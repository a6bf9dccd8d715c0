/*
 * Hosts a shop page: a header with the shop name and picture sits above a three-page ViewPager,
 * and each page's list scrolls under it. Each page reports its list scrolls back here through
 * ScrollTabHolder.onScroll. That call moves the header up by the scrolled height of the current
 * page, never past minHeaderTranslation. On a page change, the new page's list is aligned to the
 * header's current position. Shop data is fetched on a worker thread once the ProductFragment
 * attaches, stored in static fields and then announced with a GetShopInfo event. The nested
 * CommentFragment pages through shop reviews by type, and CommentAdapter renders them.
 */
package com.talrero.buy;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.circle.MyGridAdapter;
import com.talrero.circle.NoScrollGridView;
import com.talrero.model.UserImgs;
import com.talrero.utils.BuyRequestPath;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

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
 * 店铺主页：头部（店名、头像、标签栏）盖在三页之上：0 商品（ProductFragment）、1 评价、
 * 2 商家（ShopFragment）。各页列表顶部留出头部高度，列表上滚时头部跟着上移，最多收起到只剩标签栏。
 */
public class ShopMsgMainActivity extends FragmentActivity implements ScrollTabHolder,
		ViewPager.OnPageChangeListener {

	/**
	 * These are static so that fragments and other screens can read the current shop. shopId is
	 * overwritten by each new shop page and the rest by each successful shop info request.
	 */
	public static String shopId, accId, sendFee, startSendFee, name, ecsUserName, userId;
	// 老版本 ListView 拖动时不回调 onScroll，需要触摸代理
	public static final boolean NEEDS_PROXY = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

	View header;
	ImageView shopImage;
	TextView shopName;
	TextView[] tabs = new TextView[3];
	ViewPager pager;
	ScrollTabHolderFragment[] fragments = new ScrollTabHolderFragment[3];
	/**
	 * headerHeight is the full header height. minHeaderTranslation is the tab-bar height minus the
	 * header height, e.g. 50 - 200 = -150, which leaves only the tab bar visible.
	 */
	int headerHeight, minHeaderTranslation;
	String headImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_shop_main);
		shopId = getIntent().getStringExtra("shopId");

		header = findViewById(R.id.shopHeader);
		shopImage = (ImageView) findViewById(R.id.shopImage);
		shopName = (TextView) findViewById(R.id.shopName);
		tabs[0] = (TextView) findViewById(R.id.tabProduct);
		tabs[1] = (TextView) findViewById(R.id.tabComment);
		tabs[2] = (TextView) findViewById(R.id.tabShop);
		headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		minHeaderTranslation = getResources().getDimensionPixelSize(R.dimen.buy_shop_tab_height) - headerHeight;

		pager = (ViewPager) findViewById(R.id.shopPager);
		// A limit of 2 with 3 pages keeps every page alive, so none loses its list position or
		// loaded data while off screen.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				if (position == 0) {
					return new ProductFragment();
				} else if (position == 1) {
					return new CommentFragment();
				}
				return new ShopFragment();
			}

			// 新建的和重建后找回的页都要接上头部
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// This array is how onPageSelected reaches the page it has to align.
				fragments[position] = (ScrollTabHolderFragment) super.instantiateItem(container, position);
				fragments[position].setScrollTabHolder(ShopMsgMainActivity.this);
				return fragments[position];
			}

			@Override
			public int getCount() {
				return 3;
			}
		});
		pager.addOnPageChangeListener(this);
		// Colours the first tab only, because the pager starts on page 0 without calling
		// onPageSelected.
		selectTab(0);
	}

	/**
	 * 商品页要等 GetShopInfo 才加载，所以等 ProductFragment 建好（已注册 EventBus）再取店铺信息。
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof ProductFragment) {
			// Runs on every ProductFragment attachment, including after recreation, and each one
			// starts a fresh request.
			new Thread(shopInfoTask).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("店铺主页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("店铺主页");
		MobclickAgent.onPause(this);
	}

	/**
	 * Runs on a worker thread, so results reach the UI through handler. arg1 1 means success; arg1
	 * 2 means any failure, including a false success flag, a network error or a missing key.
	 */
	Runnable shopInfoTask = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("shopId", shopId);
			try {
				String result = CommantUtil.uploadSubmit(BuyRequestPath.getShopInfo, map, new ArrayList<String>());
				JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
				// getString turns a boolean into its text, so both true and "true" pass this
				// check.
				if ("true".equals(json.getString("success"))) {
					JSONObject data = json.getJSONObject("data");
					name = data.getString("name");
					headImage = data.getString("headImage");
					userId = data.getString("userId");
					ecsUserName = data.getString("ecsUserName");
					accId = data.getString("accId");
					sendFee = data.getString("sendFee");
					startSendFee = data.getString("startSendFee");
					Message msg = new Message();
					msg.arg1 = 1;
					handler.sendMessage(msg);
					// Returning here skips the failure message below.
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 没取到店铺信息：商品页等不到 GetShopInfo，提示加载失败
			Message msg = new Message();
			msg.arg1 = 2;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Created on the UI thread while the activity is constructed, so handleMessage runs where
	 * views may be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				shopName.setText(name);
				ImageLoader.getInstance().displayImage(headImage, shopImage);
				// Posted only after the static fields are filled, so receivers can read them.
				EventBus.getDefault().post(new GetShopInfo("already"));
			} else if (msg.arg1 == 2) {
				Toast.makeText(ShopMsgMainActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void back(View v) {
		finish();
	}

	/**
	 * Matches the clicked view against the tab array by identity; a view not in the array does
	 * nothing. Tab colours then change through onPageSelected.
	 */
	public void tabClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				pager.setCurrentItem(i);
			}
		}
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(Color.parseColor(i == position ? "#fc7301" : "#a3a3a3"));
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The new page is given the header's visible bottom edge as its list top offset. For
		// example, a 200px header translated by -150 gives 50.
		selectTab(position);
		// 新页的列表对齐到头部当前的位置
		fragments[position].adjustScroll((int) (header.getHeight() + header.getTranslationY()));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * The activity itself is never aligned; only the pages implement this.
	 */
	@Override
	public void adjustScroll(int scrollHeight) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount, int position) {
		// Scroll reports from pages that are not showing are ignored, so background list layout
		// cannot move the header.
		if (pager.getCurrentItem() != position) {
			return;
		}
		// The header follows the list one to one until it reaches minHeaderTranslation. For
		// example, 80px scrolled gives -80, while 300px clamps to -150.
		header.setTranslationY(Math.max(-getScrollY(view), minHeaderTranslation));
		if (position == 0) {
			// 商品页左边的分类列表没有占位头，按头部位移调整它的上边距
			EventBus.getDefault().post(new FirstEvent("scroll", (int) header.getTranslationY()));
		}
	}

	/** 列表顶部占位头滚出去的高度；占位头整个滚出后按头部高度算 */
	private int getScrollY(AbsListView view) {
		View c = view.getChildAt(0);
		// With no rows laid out, nothing has scrolled.
		if (c == null) {
			return 0;
		}
		// Once the placeholder row is off screen, reporting the full header height pushes the
		// translation past its limit, so the header stays fully collapsed.
		if (view.getFirstVisiblePosition() >= 1) {
			return headerHeight;
		}
		// While the placeholder is the first row, its negative top is the scrolled distance, e.g.
		// a top of -40 gives 40.
		return -c.getTop();
	}

	/**
	 * 评价页：按类别（0 全部、1 好评、2 中评、3 差评）分页列出店铺评价，列表滚到底时取下一页。
	 */
	public static class CommentFragment extends ScrollTabHolderFragment {
		ListView list;
		TextView[] typeTVs = new TextView[4];
		/**
		 * comments backs the adapter and is changed only on the UI thread. pageComments is filled
		 * by the worker thread and moved into comments by handler.
		 */
		List<CommentInfo> comments = new ArrayList<CommentInfo>();
		List<CommentInfo> pageComments = new ArrayList<CommentInfo>();
		CommentAdapter adapter;
		String type = "0";
		int page = 1;
		/**
		 * loading blocks overlapping requests, and hasMore stops paging once a short page has
		 * arrived.
		 */
		boolean loading, hasMore = true;
		String[] counts = new String[4];

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.buy_shop_comment, container, false);
			list = (ListView) v.findViewById(R.id.commentList);
			// The placeholder header reserves room under the activity header. It is list position
			// 0 and the type row is position 1; adjustScroll and the activity's getScrollY both
			// rely on this order.
			list.addHeaderView(inflater.inflate(R.layout.view_header_placeholder, list, false));
			View typeRow = inflater.inflate(R.layout.buy_shop_comment_head, list, false);
			typeTVs[0] = (TextView) typeRow.findViewById(R.id.allTV);
			typeTVs[1] = (TextView) typeRow.findViewById(R.id.goodTV);
			typeTVs[2] = (TextView) typeRow.findViewById(R.id.middleTV);
			typeTVs[3] = (TextView) typeRow.findViewById(R.id.badTV);
			for (int i = 0; i < typeTVs.length; i++) {
				// Each listener captures its own index as the type code.
				final String t = i + "";
				typeTVs[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Switching type is refused while a request is running, so a late reply
						// cannot mix reviews of the old type into the new list.
						if (!loading) {
							type = t;
							page = 1;
							hasMore = true;
							// Clearing before the load shows an empty list until the first page of
							// the new type arrives.
							comments.clear();
							adapter.notifyDataSetChanged();
							showTypes();
							loadPage();
						}
					}
				});
			}
			list.addHeaderView(typeRow);
			adapter = new CommentAdapter(getActivity(), comments);
			list.setAdapter(adapter);
			list.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Loads the next page only when scrolling stops with the last row visible.
					// getCount includes both header rows, so that last row is the last review.
					if (scrollState == SCROLL_STATE_IDLE && hasMore && !loading
							&& view.getLastVisiblePosition() == view.getCount() - 1) {
						// page is advanced before the request; the failure branch in handler puts
						// it back.
						page++;
						loadPage();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Reports this list's scroll to the activity as page 1, so the header moves
					// only while this page is current.
					if (mScrollTabHolder != null)
						mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, 1);
				}
			});
			showTypes();
			// Counts and the first page load in parallel, and the labels show the counts once they
			// arrive.
			new Thread(countTask).start();
			loadPage();
			return v;
		}

		@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("店铺评价");
		}

		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("店铺评价");
		}

		void showTypes() {
			String[] labels = { "全部", "好评", "中评", "差评" };
			for (int i = 0; i < typeTVs.length; i++) {
				typeTVs[i].setText(labels[i] + "(" + NullFomat.nullSafeString(counts[i]) + ")");
				// The selected type is compared as a string against the index, so type must stay
				// one of "0" to "3" for a label to be highlighted.
				typeTVs[i].setTextColor(Color.parseColor(type.equals(i + "") ? "#fc7301" : "#a3a3a3"));
			}
		}

		void loadPage() {
			// Set before the thread starts, so a second scroll or tab click in the meantime is
			// refused.
			loading = true;
			new Thread(commentTask).start();
		}

		/**
		 * A failed count request is only logged, and the labels keep their previous values.
		 */
		Runnable countTask = new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("shopId", ShopMsgMainActivity.shopId);
				try {
					String result = CommantUtil.uploadSubmit(BuyRequestPath.getShopCommentCount, map, new ArrayList<String>());
					JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
					if ("true".equals(json.getString("success"))) {
						JSONObject data = json.getJSONObject("data");
						counts[0] = data.getString("all");
						counts[1] = data.getString("good");
						counts[2] = data.getString("middle");
						counts[3] = data.getString("bad");
						Message msg = new Message();
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		Runnable commentTask = new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("shopId", ShopMsgMainActivity.shopId);
				// type and page are read when the worker runs; they cannot change meanwhile,
				// because clicks and paging both wait for loading to clear.
				map.put("type", type);
				map.put("page", page + "");
				map.put("pageSize", 10 + "");
				Message msg = new Message();
				// Starts as the failure code and becomes 2 only after every row parses. On an
				// exception, any rows already added are discarded by the failure branch.
				msg.arg1 = 3;
				try {
					String result = CommantUtil.uploadSubmit(BuyRequestPath.getShopComment, map, new ArrayList<String>());
					JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
					if ("true".equals(json.getString("success"))) {
						JSONArray data = json.getJSONArray("data");
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						for (int i = 0; i < data.length(); i++) {
							JSONObject c = data.getJSONObject(i);
							CommentInfo info = new CommentInfo();
							String alias = NullFomat.nullSafeString2(c.getString("alias"));
							// An empty alias falls back to the user name.
							info.setName("".equals(alias) ? c.getString("userName") : alias);
							info.setHeadImg(c.getString("headImg"));
							info.setScore(c.getString("score"));
							info.setContent(c.getString("content"));
							// addTime is read as epoch milliseconds and formatted in the device's
							// default time zone.
							info.setTime(format.format(new Date(Long.parseLong(NullFomat.nullSafeString(c.getString("addTime"))))));
							JSONArray files = c.getJSONArray("files");
							for (int j = 0; j < files.length(); j++) {
								UserImgs img = new UserImgs();
								img.setUrls(files.getJSONObject(j).getString("smallFile"));
								info.getImages().add(img);
							}
							pageComments.add(info);
						}
						msg.arg1 = 2;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		};

		/**
		 * Runs on the UI thread: 1 refreshes the labels, 2 appends a loaded page, and 3 undoes a
		 * failed one.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) {
					showTypes();
				} else if (msg.arg1 == 2) {
					// 不足一页即没有更多
					hasMore = pageComments.size() >= 10;
					comments.addAll(pageComments);
					// Cleared after copying, so the next request starts from an empty buffer.
					pageComments.clear();
					adapter.notifyDataSetChanged();
					loading = false;
				} else if (msg.arg1 == 3) {
					// Undoes the scroll listener's increment, but never goes below the first page,
					// so the same page is tried again on the next scroll to the end.
					if (page > 1) {
						page--;
					}
					pageComments.clear();
					loading = false;
				}
			}
		};

		@Override
		public void adjustScroll(int scrollHeight) {
			// A zero offset while the list is already past its placeholder row leaves the list
			// where it is.
			if (scrollHeight == 0 && list.getFirstVisiblePosition() >= 1) {
				return;
			}
			// Puts the type row, position 1, at the given distance from the top so it sits just
			// under the header's visible bottom edge.
			list.setSelectionFromTop(1, scrollHeight);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount, int position) {
		}
	}

	/**
	 * Reads the same list object the fragment fills, so new pages show up after
	 * notifyDataSetChanged.
	 */
	static class CommentAdapter extends BaseAdapter {
		private Context context;
		private List<CommentInfo> comments;

		CommentAdapter(Context context, List<CommentInfo> comments) {
			this.context = context;
			this.comments = comments;
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_layout, parent, false);
			}
			CommentInfo info = comments.get(position);
			((TextView) convertView.findViewById(R.id.nameTV)).setText(info.getName());
			((TextView) convertView.findViewById(R.id.contentTV)).setText(info.getContent());
			((TextView) convertView.findViewById(R.id.timeTV)).setText(info.getTime());
			((RatingBar) convertView.findViewById(R.id.room_ratingbar)).setRating(
					Float.parseFloat(NullFomat.nullSafeString(info.getScore())));
			ImageLoader.getInstance().displayImage(info.getHeadImg(),
					(ImageView) convertView.findViewById(R.id.header_logo));
			NoScrollGridView grid = (NoScrollGridView) convertView.findViewById(R.id.gridView);
			// Rows are recycled, so the grid's visibility is set in both cases rather than only
			// when there are pictures.
			if (info.getImages().size() > 0) {
				grid.setVisibility(View.VISIBLE);
				grid.setAdapter(new MyGridAdapter(info.getImages(), context));
			} else {
				grid.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
