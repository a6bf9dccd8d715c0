/*
 * Shows one circle post with its likes and comments, and lets the viewer like it, delete it, open
 * what it shares, or add comments. initView copies everything from the launching intent's extras
 * into fields and the data list: post fields, indexed image urls, comment JSON strings and liker
 * ids. onCreate then builds the list header from those fields with getheadView and attaches
 * DetialAdapter over data, so initView has to run first. Likes, unlikes, deletes and barcode
 * lookups go to the server through the AsyncTask inner classes. Comments are written in
 * CircleSubCommentActivity, and onActivityResult appends them to data locally.
 */
package com.talrero.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.JzjActivity;
import com.talrero.activity.MainActivity;
import com.talrero.activity.WebViewActivity;
import com.talrero.activity.pub.PersonalDetailActivity;
import com.talrero.buy.BuyShopMainActivity;
import com.talrero.model.UserImgs;
import com.talrero.sao.CaptureResultAllActivity;
import com.talrero.sao.CaptureResultHaveACCActivity;
import com.talrero.sao.CaptureResultNoPriceActivity;
import com.talrero.sao.CaptureResultNoProductActivity;
import com.talrero.sao.DaRenDetailActivity;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CircleDetailsActivity extends Activity {

	private GridView gridView;
	private ImageView headImage, zanImage, productImage;
	private TextView userName, content, productName, shareDesc, time,
			tv_share_names, delete;
	/**
	 * Created only when typeId is "0"; for every other post type it stays null and the grid is
	 * hidden.
	 */
	MyGridAdapter adapter;
	/**
	 * One UserImgs per "url"+i extra, filled in initView in index order, so a grid position
	 * matches the same "url"+i key.
	 */
	List<UserImgs> mList = new ArrayList<UserImgs>();

	LinearLayout shareLayout;

	/**
	 * Static, so one value is shared by every instance of this activity. onCreate resets it to
	 * false. The like click sets it from the shown names and flips it at the end of each branch,
	 * so it tracks whether the current user's like is on.
	 */
	public static boolean isZan = false;
	Intent intent;
	/**
	 * All of these are read from intent extras in initView. zanList is the comma-separated text of
	 * likers' names, and infoIdRes is the id sent to the like, unlike, delete and comment screens.
	 */
	String userNameRes, headImageRes, timeRes, contentRes, zanList, infoIdRes,
			typeId;
	String productImages, productNames, shareDescs, shareUrls, barCode, pubInfoId;
	String userId; // 发布此条的人
	Bundle bd;
	/**
	 * Scratch slot for the row being built. Each comment assigns a fresh HashMap here before
	 * filling it, so rows already added to data are not overwritten.
	 */
	Map<String, String> map;
	/**
	 * Comment rows in display order. DetialAdapter holds this same list object, so anything
	 * appended here shows once notifyDataSetChanged is called. Keys are parentCommentId,
	 * commentId, userId, eachName, username, content, time, image and, for replies,
	 * targetusername.
	 */
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
	private ListView list;
	ListView commentList;
	/**
	 * Ids of users who liked the post, read from "userid"+i extras. They decide only the heart
	 * icon first shown; later clicks judge the like from the shown names.
	 */
	List<String> user = new ArrayList<String>();
	DetialAdapter da = null;
	int page = 2;
	/**
	 * Number of "url"+i image extras. initView uses it to fill mList, and the grid click uses it
	 * to copy the urls again; an absent extra gives 0 and an empty grid.
	 */
	int count = 0;

	/**
	 * Inflates the list header, binds its views to fields and fills them from values initView
	 * stored. It therefore must run after initView, or userId and typeId are null here. It also
	 * installs the delete, like and share-row click handlers, which share the zanLayout local and
	 * the tv_share_names text.
	 */
	private View getheadView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.jzj_circle_details_head, null);
		headImage = (ImageView) view.findViewById(R.id.profile_image);
		zanImage = (ImageView) view.findViewById(R.id.zanImage);
		productImage = (ImageView) view.findViewById(R.id.productImage);
		userName = (TextView) view.findViewById(R.id.userName);
		content = (TextView) view.findViewById(R.id.content);
		productName = (TextView) view.findViewById(R.id.productName);
		shareDesc = (TextView) view.findViewById(R.id.shareDesc);
		time = (TextView) view.findViewById(R.id.time);
		tv_share_names = (TextView) view.findViewById(R.id.tv_share_names);
		delete = (TextView) view.findViewById(R.id.delete);
		gridView = (GridView) view.findViewById(R.id.gridView);
		LinearLayout zanLayout = (LinearLayout) view
				.findViewById(R.id.zanLayout);
		shareLayout = (LinearLayout) view.findViewById(R.id.shareLayout);
		
		ImageLoader.getInstance().displayImage(headImageRes, headImage);
		userName.setText(userNameRes);
		content.setText(contentRes);
		time.setText(timeRes);

		// An empty liker string hides the whole like row. Otherwise the names go into
		// tv_share_names, and that text then becomes the running like state that later clicks read
		// and edit.
		if ("".equals(zanList)) {
			zanLayout.setVisibility(View.GONE);
		} else {
			tv_share_names.setText(zanList);
		}
		// The delete link stays visible only when the poster's id equals the current user's id.
		if (!userId.equals(MainActivity.userid)) {
			delete.setVisibility(View.GONE);
		}

		// The starting icon is red when the current user's id is among the liker ids passed in,
		// and gray otherwise.
		if (user.contains(MainActivity.userid)) {
			zanImage.setImageResource(R.drawable.circle_zan_red);
		} else {
			zanImage.setImageResource(R.drawable.circle_zan_gray);
		}

		// typeId picks the header layout. "0" shows the image grid. "1", "2", "5" and "6" show the
		// share row with description and image, and hide the product name. "3" and "7" show name
		// and description, each with its own text prefix. "4" shows name and share url. Any other
		// value leaves the layout's defaults untouched.
		if ("1".equals(typeId)) {
			gridView.setVisibility(View.GONE);
			shareLayout.setVisibility(View.VISIBLE);
			productName.setVisibility(View.GONE);
			shareDesc.setText(shareDescs);
			ImageLoader.getInstance().displayImage(productImages, productImage);
		} else if ("2".equals(typeId)) {
			gridView.setVisibility(View.GONE);
			shareLayout.setVisibility(View.VISIBLE);
			productName.setVisibility(View.GONE);
			shareDesc.setText(shareDescs);
			ImageLoader.getInstance().displayImage(productImages, productImage);
		} else if ("3".equals(typeId)) {
			gridView.setVisibility(View.GONE);
			shareLayout.setVisibility(View.VISIBLE);
			productName.setVisibility(View.VISIBLE);
			productName.setText("主题：" + productNames);
			shareDesc.setText("地址：" + shareDescs);
			ImageLoader.getInstance().displayImage(productImages, productImage);
		} else if ("4".equals(typeId)) {
			gridView.setVisibility(View.GONE);
			shareLayout.setVisibility(View.VISIBLE);
			productName.setText(productNames);
			shareDesc.setText(shareUrls);
			ImageLoader.getInstance().displayImage(productImages, productImage);
		} else if ("0".equals(typeId)) {
			adapter = new MyGridAdapter(mList, this);
			gridView.setVisibility(View.VISIBLE);
			gridView.setAdapter(adapter);
		} else if ("5".equals(typeId)) {
			gridView.setVisibility(View.GONE);
			shareLayout.setVisibility(View.VISIBLE);
			productName.setVisibility(View.GONE);
			shareDesc.setText(shareDescs);
			ImageLoader.getInstance().displayImage(productImages, productImage);
		} else if ("6".equals(typeId)) {
			gridView.setVisibility(View.GONE);
			shareLayout.setVisibility(View.VISIBLE);
			productName.setVisibility(View.GONE);
			shareDesc.setText(shareDescs);
			ImageLoader.getInstance().displayImage(productImages, productImage);
		} else if ("7".equals(typeId)) {
			gridView.setVisibility(View.GONE);
			shareLayout.setVisibility(View.VISIBLE);
			productName.setVisibility(View.VISIBLE);
			productName.setText("地址：" + productNames);
			shareDesc.setText("时间：" + shareDescs);
			ImageLoader.getInstance().displayImage(productImages, productImage);
		}

		// The click only opens a confirmation dialog. Its positive button runs listen, which
		// starts DeleteTask, and the null negative listener just dismisses the dialog.
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(CircleDetailsActivity.this)
						.setTitle("提示").setMessage("确认删除吗？")
						.setPositiveButton("确定", listen)
						.setNegativeButton("取消", null).show();
			}
		});
		zanImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The like state is recomputed from the shown names on every click. It is true
				// when a non-empty alias occurs in the text, else when the username occurs.
				// indexOf finds a name anywhere in the text, including inside a longer name. The
				// check only ever sets true; false comes from the reset at the end of the unlike
				// branch.
				if(!"".equals(JzjActivity.alias) && tv_share_names.getText().toString().indexOf(JzjActivity.alias)!=-1){
					isZan=true;
				}else if(tv_share_names.getText().toString().indexOf(JzjActivity.username)!=-1){
					isZan=true;
				}
				// Unlike path. QuZanTask gets the post id and user id, while the icon and names
				// change at once without waiting for the server. The task's result changes nothing
				// on screen.
				if (isZan) {
					QuZanTask zanTask = new QuZanTask();
					zanTask.execute(infoIdRes, MainActivity.userid);
					zanImage.setImageResource(R.drawable.circle_zan_gray);
					// The same name is chosen here as in the like path: the alias when non-empty,
					// otherwise the username.
					if(!"".equals(JzjActivity.alias)){
					// The names are one comma-separated string, and the name goes as a whole
					// entry: "A,B,C" without B gives "A,C", and "BB,B" gives "BB". A sole name
					// empties the text and hides the row.
					if (JzjActivity.alias.equals(tv_share_names.getText()
							.toString())) {
						zanLayout.setVisibility(View.GONE);
						tv_share_names.setText("");
					} else {
						tv_share_names.setText(removeZanName(tv_share_names.getText()
								.toString(), JzjActivity.alias));
					}
					}else{
						if (JzjActivity.username.equals(tv_share_names.getText()
								.toString())) {
							zanLayout.setVisibility(View.GONE);
							tv_share_names.setText("");
						} else {
							tv_share_names.setText(removeZanName(tv_share_names.getText()
									.toString(), JzjActivity.username));
						}
					}
					isZan = false;
				} else {
					// Like path. ZanTask is started and the user's name is appended at once. An
					// empty text gets the bare name and makes the row visible again, since it may
					// have been hidden at load or by an earlier unlike. Otherwise ",name" is
					// added, so "A" plus "B" becomes "A,B".
					ZanTask zanTask = new ZanTask();
					zanTask.execute(infoIdRes, MainActivity.userid);
					zanImage.setImageResource(R.drawable.circle_zan_red);
					if ("".equals(tv_share_names.getText().toString())) {
						zanLayout.setVisibility(View.VISIBLE);
						if(!"".equals(JzjActivity.alias)){
							tv_share_names.setText(tv_share_names.getText()
									.toString() + JzjActivity.alias);
						}else{
							tv_share_names.setText(tv_share_names.getText()
									.toString() + JzjActivity.username);
						}
					} else {
						if(!"".equals(JzjActivity.alias)){
							tv_share_names.setText(tv_share_names.getText()
									.toString() + "," + JzjActivity.alias);
						}else{
							tv_share_names.setText(tv_share_names.getText()
									.toString() + "," + JzjActivity.username);
						}
					}
					isZan = true;
				}
			}
		});

		// 分享条目点击事件
		shareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// What a tap on the share row does depends on typeId. "1" opens the share url in
				// WebViewActivity. "2" and "4" run MyTask with the barcode, the province and city
				// held in BuyShopMainActivity, and the user id. "5" and "6" open their detail
				// screens with pubInfoId. Types "0", "3" and "7" do nothing.
				if ("1".equals(typeId)) {
					Intent intent = new Intent(CircleDetailsActivity.this,
							WebViewActivity.class);
					intent.putExtra("title", "详情");
					intent.putExtra("url", shareUrls);
					startActivity(intent);
				} else if ("2".equals(typeId)) {
					MyTask mt = new MyTask();
					mt.execute(barCode, BuyShopMainActivity.mLocationProvince,
							BuyShopMainActivity.mLocationCity, MainActivity.userid);
				} else if ("4".equals(typeId)) {
					MyTask mt = new MyTask();
					mt.execute(barCode, BuyShopMainActivity.mLocationProvince,
							BuyShopMainActivity.mLocationCity, MainActivity.userid);
				} else if ("5".equals(typeId)) {
					Intent intent = new Intent(CircleDetailsActivity.this,
							PersonalDetailActivity.class);
					intent.putExtra("infoId", pubInfoId);
					intent.putExtra("shareImage", productImages);
					startActivity(intent);
				} else if ("6".equals(typeId)) {
					Intent intent = new Intent(CircleDetailsActivity.this,
							DaRenDetailActivity.class);
					intent.putExtra("commentId", pubInfoId);
					startActivity(intent);
				}
			}
		});

		return view;
	}
	/**
	 * Splits on commas, removes the first entry equal to name and joins the rest. A name that is
	 * absent leaves the text as it was ("A,B" without "C" stays "A,B"), and a repeated name loses
	 * one copy ("B,B" gives "B").
	 */
	private String removeZanName(String shown, String name) {
		List<String> names = new ArrayList<String>(Arrays.asList(shown.split(",")));
		names.remove(name);
		return TextUtils.join(",", names);
	}
	/**
	 * Positive button of the delete dialog. It sends the post id and the current user id to
	 * DeleteTask. The activity stays open, and the outcome shows only as a toast.
	 */
	DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			DeleteTask deleteTask = new DeleteTask();
			deleteTask.execute(infoIdRes, MainActivity.userid);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_circle_details);
		initView();
		// The flag is static and may still hold a value from an earlier instance of this screen,
		// so it is cleared before the header's listeners can read it.
		isZan = false;
		list = (ListView) findViewById(R.id.listView1);
		// The header is added before setAdapter because older platform versions of ListView accept
		// header views only before an adapter is set.
		list.addHeaderView(getheadView());

		da = new DetialAdapter(this, data);
		list.setAdapter(da);

		// Rebuilds the image urls under new keys for PicShowActivity: "url"+i becomes "image"+i,
		// and the tapped position and count go with them. With count 3 the bundle holds image0,
		// image1 and image2.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				for (int i = 0; i < count; i++) {
					String string = bd.getString("url" + i);
					bundle.putString("image" + i, string);
				}

				Intent intent = new Intent(CircleDetailsActivity.this,
						PicShowActivity.class);
				intent.putExtras(bundle);
				intent.putExtra("position", position);
				intent.putExtra("count", count);
				startActivity(intent);
			}
		});

		// A tap on another user's comment opens CircleSubCommentActivity to reply, with request
		// code 1 so onActivityResult adds the reply. A tap on one of the user's own comments shows
		// a dialog refusing the reply instead.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list has a header view added in onCreate, so position 0 is the header and
				// the first comment is at position 1. Subtracting one maps the row back to its
				// index in data; a tap on the header itself is no comment.
				if (position == 0) {
					return;
				}
				Map<String, String> map = data.get(position - 1);
				String parentCommentId = map.get("parentCommentId");
				String eachName = map.get("eachName");
				String commentId = map.get("commentId");
				String userId = map.get("userId");
				if (!userId.equals(MainActivity.userid)) {
					Intent intent = new Intent();
					intent.setClass(CircleDetailsActivity.this,
							CircleSubCommentActivity.class);
					intent.putExtra("infoId", infoIdRes);
					intent.putExtra("parentCommentId", parentCommentId);
					intent.putExtra("eachName", eachName);
					intent.putExtra("commentId", commentId);
					startActivityForResult(intent, 1);
				} else {
					new AlertDialog.Builder(CircleDetailsActivity.this)
							.setMessage("不能对自己回复").setPositiveButton("确定", null)
							.show();
				}
			}
		});
	}

	/**
	 * Reads the post from the launching intent's extras. The indexed keys come with their counts:
	 * "url"+i up to count, "array"+j up to counts, and "userid"+i up to userSize. An absent count
	 * gives 0 and skips that loop.
	 */
	public void initView() {
		intent = getIntent();
		userId = intent.getStringExtra("userId"); // 发布此条人的id
		userNameRes = intent.getStringExtra("userName");
		headImageRes = intent.getStringExtra("headImage");
		timeRes = intent.getStringExtra("time");
		contentRes = intent.getStringExtra("content");
		zanList = intent.getStringExtra("zanList");
		infoIdRes = intent.getStringExtra("infoId");
		pubInfoId = intent.getStringExtra("pubInfoId");
		productImages = intent.getStringExtra("productImage");
		productNames = intent.getStringExtra("productName");
		shareDescs = intent.getStringExtra("shareDesc");
		shareUrls = intent.getStringExtra("shareUrl");
		barCode = intent.getStringExtra("barCode");
		typeId = intent.getStringExtra("typeId");
		// All extras are kept, so the grid click can read the "url"+i keys again later.
		bd = intent.getExtras();
		int i = 0;
		count = intent.getIntExtra("count", 0);

		for (i = 0; i < count; i++) {
			String url = bd.getString("url" + i);
			UserImgs ui = new UserImgs();
			ui.setUrls(url);
			mList.add(ui);

		}

		int counts = intent.getIntExtra("counts", 0);
		// Each "array"+j extra is one comment as a JSON object string. The try sits inside the
		// loop, so a comment missing any key is skipped and the rest still load.
		for (int j = 0; j < counts; j++) {
			String ress = bd.getString("array" + j);
			JSONTokener cp = new JSONTokener(ress);
			JSONObject jsonObject2;
			try {
				jsonObject2 = (JSONObject) cp.nextValue();
				String userId = jsonObject2.getString("userId");
				String commentId = jsonObject2.getString("commentId");
				String username = jsonObject2.getString("userName");
				String alias = jsonObject2.getString("alias");
				String reName = jsonObject2.getString("reName");
				String content = jsonObject2.getString("content");
				String headImg = jsonObject2.getString("headImg");
				String addTime = jsonObject2.getString("addTime");
				String parentCommentId = jsonObject2
						.getString("parentCommentId");
				// The value is thrown away, but getString still throws JSONException when the key
				// is absent, so a comment without targetUserId is skipped like any other malformed
				// one.
				jsonObject2.getString("targetUserId");
				String targetUserName = jsonObject2
						.getString("targetUserName");
				String targetAlias = jsonObject2.getString("targetAlias");
				String targetReName = jsonObject2.getString("targetReName");
				// addTime is read as milliseconds since the epoch and formatted as two-digit month
				// and day in the device's time zone; 0 in UTC gives 01月01日.
				SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
				String date = sdf.format(new Date(Long.parseLong(addTime)));
				map = new HashMap<String, String>();
				map.put("parentCommentId", parentCommentId);
				map.put("commentId", commentId);
				map.put("userId", userId);
				// Display name precedence is reName, then alias, then username. reName is passed
				// through NullFomat.nullSafeString2 before the empty check, while alias is
				// compared as read. eachName is the name a reply to this comment is addressed to.
				if (!"".equals(NullFomat.nullSafeString2(reName))) {
					map.put("eachName", reName);
				} else if (!"".equals(alias)) {
					map.put("eachName", alias);
				} else {
					map.put("eachName", username);
				}
				//发布的评论
				if ("0".equals(parentCommentId)) {
					if (!"".equals(NullFomat.nullSafeString2(reName))) {
						map.put("username", reName);
					} else if (!"".equals(alias)) {
						map.put("username", alias);
					} else {
						map.put("username", username);
					}
					map.put("content", content);
					map.put("time", date);
					map.put("image", headImg);
					data.add(map);
				} else {//回复的评论
					if (!"".equals(NullFomat.nullSafeString2(reName))) {
						map.put("username", reName);
					} else if (!"".equals(alias)) {
						map.put("username", alias);
					} else {
						map.put("username", username);
					}

					if (!"".equals(NullFomat.nullSafeString2(targetReName))) {
						map.put("targetusername", targetReName);
					} else if (!"".equals(NullFomat
							.nullSafeString2(targetAlias))) {
						map.put("targetusername", targetAlias);
					} else {
						map.put("targetusername", targetUserName);
					}

					map.put("content", content);
					map.put("time", date);
					map.put("image", headImg);
					data.add(map);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Liker ids, read into user. getheadView later checks this list for the current user's id
		// to choose the starting icon.
		int userCount = intent.getIntExtra("userSize", 0);
		for (i = 0; i < userCount; i++) {
			String suerid = bd.getString("userid" + i);
			user.add(suerid);
		}
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Starts a new top-level comment. Both ids are "0" and no eachName is sent, and it uses the
	 * same request code 1 as replies so onActivityResult handles both.
	 */
	public void subComment(View view) {// 发布评论
		Intent intent = new Intent();
		intent.setClass(CircleDetailsActivity.this,
				CircleSubCommentActivity.class);
		intent.putExtra("infoId", infoIdRes);
		intent.putExtra("parentCommentId", "0");
		intent.putExtra("commentId", "0");
		startActivityForResult(intent, 1);
	}

	/**
	 * Handles request code 1 whatever the result code. The new comment is shown at once from the
	 * returned extras, with today's date and the current user's alias or username and head image,
	 * without reloading from the server.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 1) {
			String comment = intent.getStringExtra("comment");
			String parentCommentId = intent.getStringExtra("parentCommentId");
			String eachName = intent.getStringExtra("eachName"); // @的互相对象

			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
			String date = sdf.format(new Date());
			// An empty comment adds no row, but the adapter is still notified.
			if (!"".equals(comment)) {
				map = new HashMap<String, String>();
				map.put("userId", MainActivity.userid); // one's own comment: a tap on it reads its author
				if ("0".equals(parentCommentId)) {
					map.put("parentCommentId", parentCommentId);
					// When both alias and username are empty, no username key is put and the row's
					// name field gets null.
					if (!"".equals(JzjActivity.alias)) {
						map.put("username", JzjActivity.alias);
					} else if (!"".equals(JzjActivity.username)) {
						map.put("username", JzjActivity.username);
					}
					map.put("content", comment);
					map.put("time", date);
					map.put("image", JzjActivity.headimg);
					data.add(map);
				} else {
					map.put("parentCommentId", parentCommentId);
					if (!"".equals(JzjActivity.alias)) {
						map.put("username", JzjActivity.alias);
					} else if (!"".equals(JzjActivity.username)) {
						map.put("username", JzjActivity.username);
					}
					map.put("targetusername", eachName);
					map.put("content", comment);
					map.put("time", date);
					map.put("image", JzjActivity.headimg);
					data.add(map);
				}
			}
			da.notifyDataSetChanged();
		}
	}

	// 获取商品信息
	class MyTask extends AsyncTask<String, Integer, String> {

		/**
		 * Written in doInBackground and read in onPostExecute, which is how values from the
		 * response reach the screen choice.
		 */
		String resStr = null;
		JSONObject jsonRes = null;
		String storePrice = null;
		String shopPrice = null;
		String price = null;
		String productName = null;
		String cheapCount = null;
		String exactCount = null;
		String expensiveCount = null;
		String commentCount = null;
		String productImage = null;
		String productId = null;
		String supperAgentId = null;
		String content = null;
		String userid = null;
		String scoreTime = null;
		String barCode = null;
		String score = null;
		JSONArray comments = null;
		JSONArray scanUsers = null;
		JSONArray recommendProducts = null;
		/**
		 * The task's own bundle, not the activity's bd. It holds indexed JSON strings under
		 * "arrayKey"+i, "scanUsers"+i and "tuiKey"+i, and all of them are copied into the next
		 * screen's extras.
		 */
		Bundle bd = new Bundle();
		String useridres = null;
		String presentPoints = null;
		String isSao=null;
		String isHaveAcc=null;
		

		@Override
		protected String doInBackground(String... params) {
			// The parameters must come in the order MyTask is executed with: barcode, province,
			// city, user id.
			String result = params[0];
			String province = params[1];
			String city = params[2];
			 useridres = params[3];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.pricepath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("barCode",
					result);

			NameValuePair nameValuePairs2 = new BasicNameValuePair(
					"provinceName", province);

			NameValuePair nameValuePairs3 = new BasicNameValuePair("cityName",
					city);

			NameValuePair nameValuePairs4 = new BasicNameValuePair("userId",
					useridres);

			parameters.add(nameValuePairs); // barcode
			parameters.add(nameValuePairs2); // 省
			parameters.add(nameValuePairs3); // 市
			parameters.add(nameValuePairs4);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// A status other than 200 skips parsing and returns "faile".
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					JSONObject jsonObject2 = (JSONObject) new JSONTokener(res)
							.nextValue();// 构造一个JSONObjec对象

					resStr = jsonObject2.getString("data");
					// A data field whose text is "null" means the barcode matched no product. The
					// method still returns "success", with the product fields left null and resStr
					// set to "null".
					if (!"null".equals(resStr)) {
						JSONObject jsonObject = (JSONObject) new JSONTokener(
								resStr).nextValue();
						// 获取数据

						storePrice = jsonObject.getString("storePrice");
						shopPrice = jsonObject.getString("shopPrice");
						price = jsonObject.getString("price");
						productName = jsonObject.getString("productName");
						cheapCount = jsonObject.getString("cheapCount");
						exactCount = jsonObject.getString("exactCount");
						expensiveCount = jsonObject
								.getString("expensiveCount");
						commentCount = jsonObject.getString("commentCount");
						productImage = jsonObject.getString("productImage");
						barCode = jsonObject.getString("barCode");
						score = jsonObject.getString("score");
						productId = jsonObject.getString("productId");
						supperAgentId = jsonObject.getString("supperAgentId");
						presentPoints = jsonObject.getString("presentPoints");
						isHaveAcc = jsonObject.getString("isHaveAcc");

						scanUsers = jsonObject.getJSONArray("scanUsers");
						comments = jsonObject.getJSONArray("comments");
						int i = 0;
						for (i = 0; i < comments.length(); i++) {
							bd.putString("arrayKey" + i, comments.get(i)
									.toString());
						}

						for (i = 0; i < scanUsers.length(); i++) {
							bd.putString("scanUsers" + i, scanUsers.get(i)
									.toString());
						}
						// Recommended products are read only when the store price or shop price is
						// "null". Otherwise recommendProducts stays null.
						if ("null".equals(storePrice)
								|| "null".equals(shopPrice)) {
							recommendProducts = jsonObject
									.getJSONArray("recommendProducts");
							for (i = 0; i < recommendProducts.length(); i++) {
								bd.putString("tuiKey" + i, recommendProducts
										.get(i).toString());
							}
						}
					}
					// "success" needs a 200 response that parsed without an exception. Any caught
					// exception falls through to "faile". The finally block shuts down the client
					// created for this single request in both cases.
					return "success";
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				hc.getConnectionManager().shutdown();
			}

			return "faile";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Screen choice: isHaveAcc "true" opens the HaveACC screen. Otherwise a "null" data
			// field opens the no-product screen. A "null" store price, or a "null" shop price with
			// a real barcode, opens the no-price screen. Anything else opens the full result. For
			// example storePrice "12", shopPrice "null" and barCode "123" go to the no-price
			// screen. A failed request opens nothing.
			if ("success".equals(result)) {
					if("true".equals(isHaveAcc)){
						Intent intent = new Intent(
								CircleDetailsActivity.this,
								CaptureResultHaveACCActivity.class);
						intent.putExtra("storePrice", storePrice);
						intent.putExtra("shopPrice", shopPrice);
						intent.putExtra("price", price);
						intent.putExtra("productName", productName);
						intent.putExtra("barCode", barCode);
						intent.putExtra("cheapCount", cheapCount);
						intent.putExtra("exactCount", exactCount);
						intent.putExtra("expensiveCount", expensiveCount);
						intent.putExtra("commentCount", commentCount);
						intent.putExtra("productImage", productImage);
						intent.putExtra("score", score);
						intent.putExtra("productId", productId);
						intent.putExtra("supperAgentId", supperAgentId);
						intent.putExtra("presentPoints", presentPoints);
						// The length tells the next screen how many "scanUsers"+i keys are in the
						// copied bundle.
						intent.putExtra("scanUsersLength", scanUsers.length());
						intent.putExtras(bd);
						startActivity(intent);
					}else{
						if ("null".equals(resStr)) {// 没有此商品信息
							Intent intent = new Intent(
									CircleDetailsActivity.this,
									CaptureResultNoProductActivity.class);
							// The product fields are null in this case, so the barcode comes from
							// the activity's own field, qualified because the task's barCode field
							// shadows it.
							intent.putExtra("barCode", CircleDetailsActivity.this.barCode);
							startActivity(intent);

						} else {
							if ("null".equals(storePrice)
									|| ("null".equals(shopPrice) && !"null".equals(barCode))) {// 没有价格
								Intent intent = new Intent(
										CircleDetailsActivity.this,
										CaptureResultNoPriceActivity.class);
								intent.putExtra("price", price);
								intent.putExtra("storePrice", storePrice);
								intent.putExtra("shopPrice", shopPrice);
								intent.putExtra("barCode", barCode);
								intent.putExtra("productName",
										productName);

								intent.putExtra("cheapCount", cheapCount);
								intent.putExtra("exactCount", exactCount);
								intent.putExtra("expensiveCount", expensiveCount);
								intent.putExtra("productImage", productImage);

								intent.putExtra("productId", productId);
								intent.putExtra("supperAgentId", supperAgentId);
								intent.putExtra("presentPoints", presentPoints);

								intent.putExtra("commentCount",
										commentCount);
								// These lengths tell the no-price screen how many "arrayKey"+i and
								// "tuiKey"+i entries the bundle carries.
								intent.putExtra("arrayLength",
										comments.length());
								intent.putExtra("scanUsersLength",
										scanUsers.length());
								intent.putExtra("tuiLength",
										recommendProducts.length());

								intent.putExtra("score", score);
								intent.putExtras(bd);
								startActivity(intent);

							} else {
								Intent intent = new Intent(
										CircleDetailsActivity.this,
										CaptureResultAllActivity.class);
								intent.putExtra("storePrice", storePrice);
								intent.putExtra("shopPrice", shopPrice);
								intent.putExtra("price", price);
								intent.putExtra("productName", productName);
								intent.putExtra("barCode", barCode);
								intent.putExtra("cheapCount", cheapCount);
								intent.putExtra("exactCount", exactCount);
								intent.putExtra("expensiveCount", expensiveCount);
								intent.putExtra("commentCount", commentCount);
								intent.putExtra("productImage", productImage);
								intent.putExtra("arrayLength",
										comments.length());
								intent.putExtra("scanUsersLength",
										scanUsers.length());
								intent.putExtra("score", score);
								intent.putExtra("productId", productId);
								intent.putExtra("supperAgentId", supperAgentId);
								intent.putExtra("presentPoints", presentPoints);
								intent.putExtras(bd);
								startActivity(intent);
							}
						}
					}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	// 点赞
	class ZanTask extends AsyncTask<String, Integer, String> {

		String resStr = null;
		Bundle bd = new Bundle();
		int count = 0;
		String message = null;

		@Override
		protected String doInBackground(String... params) {
			String infoId = params[0];
			String userid = params[1];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.zanPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("userId",
					userid); // 当前用户的id
			NameValuePair nameValuePairs2 = new BasicNameValuePair("infoId",
					infoId); // 点赞信息的id

			parameters.add(nameValuePairs); // userid
			parameters.add(nameValuePairs2); // infoid
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) commentsParser
							.nextValue();
					resStr = jsonObject.getString("data");
					// Logs the raw data field before it is parsed.
					Log.i("TTT", resStr);
					message = jsonObject.getString("message");
					// Non-numeric data throws NumberFormatException, which is caught below and
					// gives "faile".
					count = Integer.parseInt(resStr);
					if (count > 0) {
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
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} finally {
				hc.getConnectionManager().shutdown();
			}

			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
			}

		}
	}

	// 取消点赞
	class QuZanTask extends AsyncTask<String, Integer, String> {

		String resStr = null;
		Bundle bd = new Bundle();
		int count = 0;
		String message = null;

		@Override
		protected String doInBackground(String... params) {
			String infoId = params[0];
			String userid = params[1];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.qzanPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("userId",
					userid); // 当前用户的id
			NameValuePair nameValuePairs2 = new BasicNameValuePair("infoId",
					infoId); // 点赞信息的id

			parameters.add(nameValuePairs); // userid
			parameters.add(nameValuePairs2); // infoid
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) commentsParser
							.nextValue();
					resStr = jsonObject.getString("data");
					resStr = NullFomat.nullSafeString2(resStr);
					message = jsonObject.getString("message");
					if (!"".equals(resStr)) {
						count = Integer.parseInt(resStr);
						if (count > 0) {
							return "success";
						}
					}
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				hc.getConnectionManager().shutdown();
			}

			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
			}
		}
	}

	// 删除信息
	class DeleteTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		Bundle bd = new Bundle();
		int count = 0;
		String message = null;

		@Override
		protected String doInBackground(String... params) {
			String infoId = params[0];
			String userid = params[1];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.deletePath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs = new BasicNameValuePair("userId",
					userid); // 当前用户的id
			NameValuePair nameValuePairs2 = new BasicNameValuePair("infoId",
					infoId); // 信息的id

			parameters.add(nameValuePairs); // userid
			parameters.add(nameValuePairs2); // infoid
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) commentsParser
							.nextValue();
					resStr = jsonObject.getString("data");

					// Kept in a field so onPostExecute can show the server's text when the delete
					// fails. It stays null if the request fails before the response is parsed.
					message = jsonObject.getString("message");
					count = Integer.parseInt(resStr);
					if (count > 0) {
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
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} finally {
				hc.getConnectionManager().shutdown();
			}

			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
				// On failure the server's message is shown.
				Toast.makeText(CircleDetailsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(CircleDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Renders the comment rows in data. getItem returns null and getItemId returns 0, so the list
	 * click reads rows straight from data instead of through the adapter.
	 */
	class DetialAdapter extends BaseAdapter {

		private List<Map<String, String>> mList;
		private Context mContext;

		public DetialAdapter(Context context, List<Map<String, String>> list) {
			this.mContext = context;
			this.mList = list;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Recycled rows reuse their ViewHolder from the tag, so findViewById runs only when a
			// row view is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.jzj_circle_details_comment, parent, false);

				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.targetname = (TextView) convertView
						.findViewById(R.id.targetname);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.huifu = (TextView) convertView.findViewById(R.id.huifu);
				holder.image = (ImageView) convertView
						.findViewById(R.id.profile_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, String> map = mList.get(position);

			holder.content.setText(map.get("content"));
			holder.name.setText(map.get("username"));
			holder.time.setText(map.get("time"));

			String parentCommentId = map.get("parentCommentId");
			// Both branches set visibility because a recycled row may come from the other kind.
			// Without the GONE branch, a top-level comment could show a reply's target name.
			if ("0".equals(parentCommentId)) {// 只是评论
				holder.huifu.setVisibility(View.GONE);
				holder.targetname.setVisibility(View.GONE);
			} else {// 回复别人的评论
				holder.huifu.setVisibility(View.VISIBLE);
				holder.targetname.setVisibility(View.VISIBLE);
				holder.targetname.setText(map.get("targetusername"));
			}

			ImageLoader.getInstance()
					.displayImage(map.get("image"), holder.image);
			return convertView;
		}

		/**
		 * Caches one row's child views. It is stored as the row's tag and read back when the row
		 * is reused.
		 */
		public class ViewHolder {
			TextView name, targetname, content, time, huifu;
			ImageView image;
		}
	}
}
