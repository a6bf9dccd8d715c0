/*
 * Shows one review, picked by the "commentId" intent extra, as a WebView header above a comment
 * list that loads more pages when pulled up. The header also offers like, disdain, hold-to-reward,
 * collect, comment, share, report and save-image actions. onCreate reads the saved login fields
 * and starts runnable r on a worker thread. r fetches the review and its first comments, then
 * posts message 1 to Handler h, which builds the header through getheadView, fills it and attaches
 * WeChatAdapter over mList. Each pull-up increments page and runs runnable, which stages rows in
 * mLists and posts message 2 or 3. Worker threads reach the views only through h, either with an
 * arg1 code or with a posted runnable.
 */
package com.talrero.sao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.MainActivity;
import com.talrero.circle.PicShowActivity;
import com.talrero.custom.ActionSheetDialog;
import com.talrero.model.PublicUserInfo;
import com.talrero.user.LoginActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

//达人评测
public class DaRenDetailActivity extends Activity implements WeChatAdapter.Callback {
    /**
     * Copied from the "isLogin" preferences on every onCreate. An empty userid means nobody is
     * logged in, and each write action checks it before sending. The fields are static, so the
     * most recent onCreate of this class sets the values that every reader of these fields sees.
     */
    public static String username, userid, headimg, alias, backImageId,
            uploadBackImage, sex, password;
    /**
     * Set from accName by r. Share uses it as the title or text.
     */
    String title;//文章标题
    /**
     * Raw article HTML from the detail reply. It passes through Jsoup.clean before it reaches the
     * WebView.
     */
    String contents;//文章内容
    TextView accNameTV;
    TextView titleTV;
    TextView time;
    /**
     * Built by message 1, or by message 2 if a page arrives first. click and onActivityResult call
     * notifyDataSetChanged on it, so both expect message 1 to have run.
     */
    WeChatAdapter adapter;
    /**
     * Article addTime in epoch milliseconds, kept as a string. Message 1 formats it as yyyy-MM-dd.
     */
    String zongtime;
    /**
     * Review id from the detail reply. save sends it as accId.
     */
    String awesomeId;
    String content;
    String addTime;
    String userName;
    String sexs;
    String headImage;
    String accName;
    String rewardCount;
    /**
     * isZan holds the server's "true" or "false" text for the article like, and zanImage clicks
     * flip it locally. accId is the review id that a report sends as reportedAccId.
     */
    String isZan, accId;
    String commentisZan;
    String zanCount;
    String message;
    ImageView zanImage, headIamge;
    /**
     * Article state strings read by message 1 and getheadView. The toggles rewrite isZan,
     * isDisdain, disdainCount and rewardCount in place, so the fields always mirror what the
     * header shows.
     */
    String zanCountBottom, isDisdain, disdainCount, shareImages, userAlias,
            isCollect, browseCount;
    TextView zanCountTV, dashangTV, bishiTV, jiFenShangTV, saveTV,
            browseCountTV;
    ImageView dashangImage, bishiImage, saveIcon;
    PublicUserInfo pubUserInfo;
    /**
     * Passed as the third argument to uploadSubmit by every request in this class except the
     * report. Nothing in this class adds to it.
     */
    List<String> list = new ArrayList<String>();
    /**
     * Rows the adapter shows. When the article has no comments, r puts a single row with infoId
     * "0" here instead of real comments.
     */
    List<PublicUserInfo> mList = new ArrayList<PublicUserInfo>();
    /**
     * Staging buffer for one fetched page. onPullUpToRefresh clears it before each request, and
     * message 2 appends it to mList on the main thread.
     */
    List<PublicUserInfo> mLists = new ArrayList<PublicUserInfo>();
    /**
     * Starts at 1 because r already loads the first comments. A pull-up increments it before the
     * request, and a failed request decrements it again.
     */
    int page = 1;
    private WebView webView;
    /**
     * Like count parsed back out of zanCountTV's text on each zanImage click.
     */
    int count;
    /**
     * Reward ticks gathered while dashangImage is held. Message 4 increments it, and ACTION_UP
     * adds it to rewardCount and resets it to 0.
     */
    int dashangCount = 0;
    boolean iszan = false;
    LinearLayout dashangLayout, bishiLayout;
    boolean isLongClick = true;
    /**
     * One-second fade from full to no opacity, played on jiFenShangTV when the reward button is
     * released.
     */
    Animation mHiddenAction;
    /**
     * Image URL from the last WebView hit test. SaveImage reads it when it runs, not when it is
     * created.
     */
    String imgurl;
    /**
     * Repeating tick task of the current press. It is replaced on each ACTION_DOWN and cancelled
     * on ACTION_UP.
     */
    TimerTask task;
    /**
     * Cleared by a long press on the WebView so that the following ACTION_UP does not also open
     * the picture viewer. It is set again after that tap check.
     */
    boolean isTouch = true;
    /**
     * Touch-down and touch-up coordinates used to tell a tap from a leftward swipe.
     */
    float x1, y1, y2, x2;
    ListView tuiList;
    String commentId, infoId;

    /**
     * Last sub-comment map built. Each use assigns a fresh HashMap before adding it, so rows never
     * share one map instance.
     */
    Map<String, String> maps;
    SharedPreferences sp = null;
    /**
     * Review id from the intent. Every request and the share link carry it. It is static, so the
     * most recently created instance decides its value.
     */
    public static String MaincommentId;
    /**
     * Single timer that drives the reward ticks. onDestroy cancels it, and after that it accepts
     * no new tasks.
     */
    Timer timer = new Timer();
    // 正文中的图片地址
    List<String> imagList = new ArrayList<String>();

    /**
     * Loads the review detail and its first comments off the main thread. userId is sent only when
     * someone is logged in. Any exception (network, missing key, non-numeric time) is printed
     * and a toast reports the failure. In that case message 1 is never sent, so the header,
     * adapter and like listener are
     * never set up.
     */
    Runnable r = new Runnable() {
        @Override
        public void run() {
            Map<String, String> map = new HashMap<String, String>();
            if (!"".equals(userid)) {
                map.put("userId", userid);
            }
            // MaincommentId is sent even when null, which happens if the intent had no "commentId"
            // extra.
            map.put("commentId", MaincommentId);
            try {
                String result = CommantUtil.uploadSubmit(
                        RequestPath.DarenDetailPath, map, list);
                // The reply is an object whose "data" value is itself an object. getString returns
                // that value as JSON text, so a second tokener parses it again.
                JSONTokener commentsParser = new JSONTokener(result);
                JSONObject jsonObject = (JSONObject) commentsParser
                        .nextValue();
                String res = jsonObject.getString("data");
                JSONTokener commentsP = new JSONTokener(res);
                JSONObject jsons = (JSONObject) commentsP
                        .nextValue();
                awesomeId = jsons.getString("awesomeId");//保存使用
                // The review is what a report names.
                accId = awesomeId;
                accName = jsons.getString("accName");// 标题
                title = accName;
                contents = jsons.getString("content");// 文字内容
                shareImages = jsons.getString("headImage");// 头部图片
                zongtime = jsons.getString("addTime");
                zanCountBottom = jsons.getString("zanCount");
                isZan = jsons.getString("isZan");//文章的赞
                isDisdain = jsons.getString("isDisdain");//文章的鄙视
                disdainCount = jsons.getString("disdainCount");//文章的鄙视人数
                rewardCount = jsons.getString("rewardCount");//文章打赏分
                browseCount = jsons.getString("browseCount");//文章阅读量
                isCollect = jsons.getString("isCollect");// 收藏与否
                // Each comment element is turned back into text and parsed again as a separate
                // object, the same way "data" was.
                JSONArray commentList = jsons.getJSONArray("commentList");
                if (commentList.length() > 0) {
                    for (int i = 0; i < commentList.length(); i++) {
                        JSONTokener commentsP1 = new JSONTokener(
                                commentList.get(i).toString());
                        JSONObject json = (JSONObject) commentsP1
                                .nextValue();
                        pubUserInfo = new PublicUserInfo();
                        commentId = json.getString("commentId");// 评论id
                        pubUserInfo.setCommentId(commentId);
                        content = json.getString("content");// 评论内容
                        pubUserInfo.setContent(content);
                        addTime = json.getString("addTime");// 评论时间
                        // Comment times are shown as month, day and hour:minute. A non-numeric
                        // addTime throws NumberFormatException here and aborts the whole load.
                        SimpleDateFormat format = new SimpleDateFormat(
                                "MM月dd日 HH:mm");
                        String time = format
                                .format(new Date(Long.parseLong(addTime)));
                        pubUserInfo.setTime(time);
                        userName = json.getString("userName");
                        userAlias = json.getString("userAlias");
                        // The alias wins when nullSafeString2 gives a non-empty value; otherwise
                        // the plain userName is shown. For example, userAlias "" with userName "B"
                        // displays "B".
                        if (!"".equals(NullFomat.nullSafeString2(userAlias))) {
                            pubUserInfo.setUserName(userAlias);
                        } else {
                            pubUserInfo.setUserName(userName);
                        }
                        headImage = json.getString("headImg");// 评论头像
                        pubUserInfo.setHeadImage(headImage);
                        sexs = json.getString("sex");
                        pubUserInfo.setSex(sexs);
                        // 子评论
                        JSONArray eachComments = json
                                .getJSONArray("eachComments");
                        if (eachComments.length() > 0) {
                            for (int j = 0; j < eachComments.length(); j++) {
                                JSONObject json2 = (JSONObject) new JSONTokener(
                                        eachComments.get(j).toString())
                                        .nextValue();
                                String commentId = json2
                                        .getString("commentId");
                                String userId = json2.getString("userId");
                                String userName = json2
                                        .getString("userName");
                                String userAlias = json2
                                        .getString("userAlias");
                                String targetUserId = json2
                                        .getString("targetUserId");
                                String targetUserName = json2
                                        .getString("targetUserName");
                                String targetUserAlias = json2
                                        .getString("targetUserAlias");
                                String content = json2.getString("content");
                                String grandParentCommentId = json2
                                        .getString("grandParentId");
                                String parentCommentId = json2
                                        .getString("parentId");
                                maps = new HashMap<String, String>();
                                maps.put("commentId", commentId);
                                maps.put("userId", userId);
                                maps.put("grandParentCommentId",
                                        grandParentCommentId);
                                maps.put("parentCommentId", parentCommentId);
                                maps.put("content", content);

                                // An empty targetUserId marks a direct reply, shown as
                                // "name:content". Otherwise the line reads "name回复target:content".
                                // For example, alias "A", empty target alias, target name "B" and
                                // content "hi" give "A回复B:hi".
                                if ("".equals(NullFomat
                                        .nullSafeString2(targetUserId))) {
                                    if (!"".equals(NullFomat
                                            .nullSafeString2(userAlias))) {
                                        maps.put("wholeContent", userAlias
                                                + ":" + content);
                                        maps.put("eachName", userAlias);
                                    } else {
                                        maps.put("wholeContent", userName
                                                + ":" + content);
                                        maps.put("eachName", userName);
                                    }
                                } else {
                                    if (!"".equals(NullFomat
                                            .nullSafeString2(userAlias))) {
                                        if (!"".equals(NullFomat
                                                .nullSafeString2(targetUserAlias))) {
                                            maps.put("wholeContent",
                                                    userAlias + "回复"
                                                            + targetUserAlias
                                                            + ":" + content);
                                        } else {
                                            maps.put("wholeContent",
                                                    userAlias + "回复"
                                                            + targetUserName + ":"
                                                            + content);
                                        }
                                        maps.put("eachName", userAlias);
                                    } else {
                                        if (!"".equals(NullFomat
                                                .nullSafeString2(targetUserAlias))) {
                                            maps.put("wholeContent",
                                                    userName + "回复"
                                                            + targetUserAlias + ":"
                                                            + content);
                                            maps.put("eachName", targetUserAlias);
                                        } else {
                                            maps.put("wholeContent",
                                                    userName + "回复"
                                                            + targetUserName + ":"
                                                            + content);
                                            maps.put("eachName", targetUserName);
                                        }
                                        maps.put("eachName", userName);
                                    }
                                }
                                // Each map is added to the row's own comment list, in reply order.
                                pubUserInfo.getComment().add(maps);
                            }
                        }
                        // The row is added only after all its replies are attached, so a parse
                        // failure partway through leaves the incomplete row out of mList.
                        mList.add(pubUserInfo);
                    }
                } else {
                    // Placeholder row with infoId "0" and no content, added when the article has
                    // no comments.
                    pubUserInfo = new PublicUserInfo();
                    pubUserInfo.setInfoId("0");
                    mList.add(pubUserInfo);
                }

                // Posted only after the whole reply has parsed. Any exception before this point
                // skips the header build entirely.
                Message msg = new Message();
                msg.arg1 = 1;
                h.sendMessage(msg);

            } catch (Exception e) {
                e.printStackTrace();
                // The toast is posted to h because a toast cannot be made from this worker thread,
                // which has no Looper.
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DaRenDetailActivity.this, "加载失败",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }
    };


    /**
     * Created as a field initializer while the activity is built on the main thread, so
     * handleMessage runs there and may touch views. It dispatches on arg1: 1 builds the page, 2
     * appends a page, 3 ends paging, 4 adds a reward tick, 5 hides the tick label, 6 reports a
     * failed reward and 7 opens the points screen.
     */
    private Handler h = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                adapter = new WeChatAdapter(DaRenDetailActivity.this,
                        mList, DaRenDetailActivity.this);
                tuiList = mPullRefreshListView.getRefreshableView();
                // getheadView assigns webView, titleTV, time, dashangTV, bishiTV, browseCountTV
                // and headIamge, so it has to run before the lines below use them. The header is
                // also added before setAdapter, which older ListView versions require.
                tuiList.addHeaderView(getheadView());
                // Orange means the reader has liked the article and gray means not. The same two
                // colors mark the collect state below.
                if ("true".equals(isZan)) {
                    zanImage.setImageResource(R.drawable.public_detail_zan);
                    zanCountTV.setTextColor(Color.rgb(252, 115, 1));
                } else {
                    zanImage.setImageResource(R.drawable.public_detail_zan_gray);
                    zanCountTV.setTextColor(Color.rgb(172, 172, 172));
                }

                if ("true".equals(NullFomat.nullSafeString2(isCollect))) {
                    saveIcon.setImageResource(R.drawable.daren_save_icon);
                    saveTV.setTextColor(Color.rgb(252, 115, 1));
                } else {
                    saveIcon.setImageResource(R.drawable.daren_save_icon2);
                    saveTV.setTextColor(Color.rgb(172, 172, 172));
                }
                // 更新头像
                ImageLoader.getInstance().displayImage(shareImages, headIamge);
                // Example: a rewardCount of "12" shows as "打赏（12）积分", and a disdainCount of "3"
                // shows as "鄙视（3人）".
                dashangTV.setText("打赏（"
                        + NullFomat.nullSafeString(rewardCount) + "）积分");
                bishiTV.setText("鄙视（"
                        + NullFomat.nullSafeString(disdainCount) + "人）");
                zanCountTV.setText("赞（" + zanCountBottom + "人）");
                browseCountTV.setText("阅读 " + browseCount);
                titleTV.setText(accName);
                SimpleDateFormat formats = new SimpleDateFormat("yyyy-MM-dd");
                // Runs on the main thread outside any try, so a non-numeric addTime from the reply
                // throws here.
                long ltime = Long.parseLong(zongtime);
                String times = formats.format(new Date(ltime));
                time.setText(times);
                // The relaxed whitelist keeps common formatting tags and image sources. Adding
                // "style" for ":all" keeps inline styling on every element, so the article's
                // layout survives the clean.
                String articleHtml = Jsoup.clean(contents,
                        Whitelist.relaxed().addAttributes(":all", "style"));
                webView.loadDataWithBaseURL(null, articleHtml, "text/html",
                        "utf-8", null);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebChromeClient(new WebChromeClient());
                tuiList.setAdapter(adapter);

                // Image sources come from the cleaned HTML, which the WebView also loads. That
                // lets the tap handler match a hit-test URL against this list with equals.
                Document doc = Jsoup.parse(articleHtml);
                Elements elements = doc.getElementsByTag("img");
                for (Element element : elements) {
                    String imgSrc = element.attr("src");
                    imagList.add(imgSrc);
                }

                // 点赞
                zanImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (!"".equals(userid)) {
                            if ("true".equals(isZan)) {
                                zanImage.setImageResource(R.drawable.public_detail_zan_gray);
                                // The count sits between the two-character prefix "赞（" and the
                                // two-character suffix "人）". For "赞（12人）" (length 6), substring(2,
                                // 4) gives "12", so unliking shows "赞（11人）".
                                count = Integer.parseInt(NullFomat
                                        .nullSafeString(zanCountTV.getText()
                                                .toString().substring(2,
                                                        zanCountTV.getText()
                                                                .toString().length() - 2)));
                                zanCountTV
                                        .setText("赞（"
                                                + (count - 1)
                                                + "人）");
                                zanCountTV.setTextColor(Color.rgb(172, 172, 172));
                                // The screen and isZan change before the request is sent. The
                                // reply is only parsed and nothing from it is fed back, so the
                                // screen keeps the new state whatever the server answers.
                                isZan = "false";
                                // 取消赞
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("userId", userid);
                                        map.put("commentId", MaincommentId);
                                        try {
                                            String result = CommantUtil
                                                    .uploadSubmit(
                                                            RequestPath.DarenquzanPath,
                                                            map, list);
                                            Log.i("TTT", "result:"
                                                    + result);
                                            JSONTokener commentsParser = new JSONTokener(result);
                                            String res = ((JSONObject) commentsParser
                                                    .nextValue()).getString("data");
                                            JSONTokener commentsP = new JSONTokener(res);
                                            ((JSONObject) commentsP.nextValue()).getString("success");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }).start();
                            } else {
                                zanImage.setImageResource(R.drawable.public_detail_zan);
                                count = Integer.parseInt(NullFomat
                                        .nullSafeString(zanCountTV.getText()
                                                .toString().substring(2,
                                                        zanCountTV.getText()
                                                                .toString().length() - 2)));
                                zanCountTV
                                        .setText("赞（"
                                                + (count + 1)
                                                + "人）");
                                zanCountTV.setTextColor(Color.rgb(252, 115, 1));
                                isZan = "true";
                                // 点赞请求
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("userId", userid);
                                        map.put("commentId", MaincommentId);
                                        try {
                                            String result = CommantUtil
                                                    .uploadSubmit(
                                                            RequestPath.DarenzanPath,
                                                            map, list);
                                            Log.i("TTT", "result:"
                                                    + result);
                                            JSONTokener commentsParser = new JSONTokener(result);
                                            String res = ((JSONObject) commentsParser
                                                    .nextValue()).getString("data");
                                            JSONTokener commentsP = new JSONTokener(res);
                                            ((JSONObject) commentsP.nextValue()).getString("success");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }

                        } else {
                            // Shown to logged-out readers. The positive button goes through
                            // listener to LoginActivity, and the negative button just closes the
                            // dialog.
                            new AlertDialog.Builder(DaRenDetailActivity.this).setMessage("请先登录")
                                    .setPositiveButton("确定", listener)
                                    .setNegativeButton("取消", null).show();
                        }
                    }
                });
            } else if (msg.arg1 == 2) {
                // The staged page is merged on the main thread. The null branch covers a page
                // arriving before message 1 has built the adapter.
                mList.addAll(mLists);
                if (adapter == null) {
                    adapter = new WeChatAdapter(DaRenDetailActivity.this,
                            mList, DaRenDetailActivity.this);
                    mPullRefreshListView.getRefreshableView().setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Ends the footer's loading state, both here and when the list runs out in message
                // 3.
                mPullRefreshListView.onRefreshComplete();
            } else if (msg.arg1 == 3) {
                mPullRefreshListView.onRefreshComplete();
                Toast.makeText(DaRenDetailActivity.this, "没有更多内容了",
                        Toast.LENGTH_SHORT).show();
            } else if (msg.arg1 == 4) {
                // Each timer tick adds one and shows the running total. After three ticks the
                // label reads "+3".
                dashangCount++;
                jiFenShangTV.setText("+" + dashangCount);
                jiFenShangTV.setVisibility(View.VISIBLE);
            } else if (msg.arg1 == 5) {
                jiFenShangTV.setVisibility(View.GONE);
            } else if (msg.arg1 == 6) {
                Toast.makeText(DaRenDetailActivity.this, "抱歉，打赏不成功",
                        Toast.LENGTH_SHORT).show();
            } else if (msg.arg1 == 7) {
                // Always offers "20" points, whatever positive number the share reply returned.
                Intent shareSuccess = new Intent(DaRenDetailActivity.this, SaoJiFenActivity.class);
                shareSuccess.putExtra("presentPoints", "20");
                startActivity(shareSuccess);
            }

        }
    };
    /**
     * Shared by every login prompt in this class. It only opens LoginActivity.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            Intent loginIntent = new Intent(DaRenDetailActivity.this,
                    LoginActivity.class);
            startActivity(loginIntent);
        }
    };

    private PullToRefreshListView mPullRefreshListView;
    /**
     * Loads one page of 10 comments for the current page on a background thread. A non-empty data
     * array is staged in mLists and handed over with message 2. An empty array sends message 3
     * instead. On an exception the page number is stepped back and the footer completes.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            Map<String, String> map = new HashMap<String, String>();
            // userId is sent even when it is empty, unlike in r.
            map.put("userId", userid);
            map.put("commentId", MaincommentId);
            // After the first pull-up this is "2", because page 1 came with the detail.
            map.put("page", page + "");
            map.put("pageSize", "10");
            try {
                String result = CommantUtil.uploadSubmit(
                        RequestPath.DarenAllCommentPath, map, list);
                Log.i("TTT", "result:" + result);
                JSONTokener commentsParser = new JSONTokener(result);
                JSONObject jsonObject = (JSONObject) commentsParser
                        .nextValue();
                // Here "data" is the comment array itself, not a nested object as in the detail
                // reply.
                JSONArray res = jsonObject.getJSONArray("data");
                if (res.length() > 0) {
                    for (int i = 0; i < res.length(); i++) {
                        JSONTokener commentsP1 = new JSONTokener(res
                                .get(i).toString());
                        JSONObject json = (JSONObject) commentsP1
                                .nextValue();
                        pubUserInfo = new PublicUserInfo();
                        commentId = json.getString("commentId");// 评论id
                        pubUserInfo.setCommentId(commentId);
                        content = json.getString("content");// 评论内容
                        pubUserInfo.setContent(content);
                        addTime = json.getString("addTime");// 评论时间
                        SimpleDateFormat format = new SimpleDateFormat(
                                "MM月dd日 HH:mm");
                        String time = format
                                .format(new Date(Long.parseLong(addTime)));
                        pubUserInfo.setTime(time);
                        userName = json.getString("userName");
                        userAlias = json.getString("userAlias");
                        if (!"".equals(NullFomat.nullSafeString2(userAlias))) {
                            pubUserInfo.setUserName(userAlias);
                        } else {
                            pubUserInfo.setUserName(userName);
                        }
                        headImage = json.getString("headImg");// 评论头像
                        pubUserInfo.setHeadImage(headImage);
                        sexs = json.getString("sex");
                        pubUserInfo.setSex(sexs);
                        // 子评论
                        JSONArray eachComments = json
                                .getJSONArray("eachComments");
                        if (eachComments.length() > 0) {
                            for (int j = 0; j < eachComments.length(); j++) {
                                JSONObject json2 = (JSONObject) new JSONTokener(
                                        eachComments.get(j).toString())
                                        .nextValue();
                                String commentId = json2
                                        .getString("commentId");
                                String userId = json2.getString("userId");
                                String userName = json2
                                        .getString("userName");
                                String userAlias = json2
                                        .getString("userAlias");
                                String targetUserId = json2
                                        .getString("targetUserId");
                                String targetUserName = json2
                                        .getString("targetUserName");
                                String targetUserAlias = json2
                                        .getString("targetUserAlias");
                                String content = json2.getString("content");
                                String grandParentCommentId = json2
                                        .getString("grandParentId");
                                String parentCommentId = json2
                                        .getString("parentId");
                                maps = new HashMap<String, String>();
                                maps.put("commentId", commentId);
                                maps.put("userId", userId);
                                maps.put("grandParentCommentId",
                                        grandParentCommentId);
                                maps.put("parentCommentId", parentCommentId);
                                maps.put("content", content);
                                if ("".equals(NullFomat
                                        .nullSafeString2(targetUserId))) {
                                    if (!"".equals(NullFomat
                                            .nullSafeString2(userAlias))) {
                                        maps.put("wholeContent", userAlias
                                                + ":" + content);
                                        maps.put("eachName", userAlias);
                                    } else {
                                        maps.put("wholeContent", userName
                                                + ":" + content);
                                        maps.put("eachName", userName);
                                    }
                                } else {
                                    if (!"".equals(NullFomat
                                            .nullSafeString2(userAlias))) {
                                        if (!"".equals(NullFomat
                                                .nullSafeString2(targetUserAlias))) {
                                            maps.put("wholeContent",
                                                    userAlias + "回复"
                                                            + targetUserAlias
                                                            + ":" + content);
                                        } else {
                                            maps.put("wholeContent",
                                                    userAlias + "回复"
                                                            + targetUserName + ":"
                                                            + content);
                                        }
                                        maps.put("eachName", userAlias);
                                    } else {
                                        if (!"".equals(NullFomat
                                                .nullSafeString2(targetUserAlias))) {
                                            maps.put("wholeContent",
                                                    userName + "回复"
                                                            + targetUserAlias + ":"
                                                            + content);
                                            maps.put("eachName", targetUserAlias);
                                        } else {
                                            maps.put("wholeContent",
                                                    userName + "回复"
                                                            + targetUserName + ":"
                                                            + content);
                                            maps.put("eachName", targetUserName);
                                        }
                                        maps.put("eachName", userName);
                                    }
                                }
                                pubUserInfo.getComment().add(maps);
                            }
                        }
                        // Rows go into mLists rather than mList because the adapter's list may
                        // only change on the main thread. Message 2 does the merge.
                        mLists.add(pubUserInfo);
                    }
                    // A non-empty page posts 2. An empty array posts 3 and leaves mList as it was.
                    Message msg1 = new Message();
                    msg1.arg1 = 2;
                    h.sendMessage(msg1);
                } else {
                    Message msg1 = new Message();
                    msg1.arg1 = 3;
                    h.sendMessage(msg1);
                }

            } catch (Exception e) {
                e.printStackTrace();
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        // The decrement runs on the main thread, so the next pull-up asks for the
                        // same page again. For example, page goes from 1 to 2, the request fails,
                        // page returns to 1, and the next pull requests 2 again.
                        page--;
                        mPullRefreshListView.onRefreshComplete();
                    }
                });
            }
        }
    };
    // 添加头部布局
    private View getheadView() {
        // Inflated with no parent because the view becomes a ListView header, which sets its own
        // layout parameters.
        View headerView = LayoutInflater.from(this).inflate(
                R.layout.sao_product_daren_detail_head, null);

        // These fields are assigned only when message 1 calls this method. Until then they are
        // null, and onDestroy checks for that.
        webView = (WebView) headerView.findViewById(R.id.content);
        titleTV = (TextView) headerView.findViewById(R.id.titleTV);
        time = (TextView) headerView.findViewById(R.id.time);
        dashangTV = (TextView) headerView.findViewById(R.id.dashangTV);
        bishiTV = (TextView) headerView.findViewById(R.id.bishiTV);
        jiFenShangTV = (TextView) headerView.findViewById(R.id.jiFenShangTV);
        dashangImage = (ImageView) headerView.findViewById(R.id.dashangImage);
        bishiImage = (ImageView) headerView.findViewById(R.id.bishiImage);
        headIamge = (ImageView) headerView.findViewById(R.id.profile_image);
        bishiLayout = (LinearLayout) headerView.findViewById(R.id.bishiLayout);
        dashangLayout = (LinearLayout) headerView
                .findViewById(R.id.dashangLayout);
        browseCountTV = (TextView) headerView.findViewById(R.id.browseCount);
        // 处理字体大小
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // High-density screens get the FAR zoom, medium density gets MEDIUM, and every other
        // density, low or extra-high, gets CLOSE.
        int scale = dm.densityDpi;
        if (scale == DisplayMetrics.DENSITY_HIGH) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (scale == DisplayMetrics.DENSITY_MEDIUM) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        }

        // 隐藏动画
        mHiddenAction = new AlphaAnimation(1.0f, 0.0f);
        mHiddenAction.setDuration(1000);


        // A disdained article is shown with the icon at alpha 100 of 255 and the text in the same
        // orange as rgb(252, 115, 1) but with alpha 0x60. The full orange marks the normal state.
        if ("true".equals(isDisdain)) {
            bishiImage.setAlpha(100);
            bishiTV.setTextColor(0x60fc7301);
        } else {
            bishiImage.setAlpha(255);
            bishiTV.setTextColor(Color.rgb(252, 115, 1));
        }
        // 鄙视
        bishiLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // A press undoes an existing disdain and otherwise adds one. The login check is
                // inside each branch, so a logged-out reader changes nothing and sees the prompt.
                if ("true".equals(isDisdain)) {
                    if (!"".equals(userid)) {
                        bishiImage.setAlpha(255);
                        bishiTV.setTextColor(Color.rgb(252, 115, 1));
                        // Example: "5" becomes "4". A value that does not parse as a number throws
                        // here on the main thread.
                        disdainCount = (Integer
                                .parseInt(NullFomat
                                        .nullSafeString2(disdainCount)) - 1)
                                + "";
                        bishiTV.setText("鄙视（"
                                + disdainCount + "人）");
                        isDisdain = "false";
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("userId", userid);
                                map.put("commentId", MaincommentId);
                                try {
                                    String result = CommantUtil
                                            .uploadSubmit(
                                                    RequestPath.DarenQuBiPath,
                                                    map, list);
                                    Log.i("TTT", "result:"
                                            + result);
                                    // The reply is only parsed, and its value is dropped.
                                    JSONTokener commentsParser = new JSONTokener(result);
                                    JSONObject object = (JSONObject) commentsParser
                                            .nextValue();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }).start();
                    } else {
                        new AlertDialog.Builder(DaRenDetailActivity.this).setMessage("请先登录")
                                .setPositiveButton("确定", listener)
                                .setNegativeButton("取消", null).show();
                    }
                } else {
                    if (!"".equals(userid)) {
                        bishiImage.setAlpha(100);
                        bishiTV.setTextColor(0x60fc7301);
                        isDisdain = "true";
                        // Example: "4" becomes "5". The new count is shown before the request
                        // starts.
                        disdainCount = (Integer
                                .parseInt(NullFomat
                                        .nullSafeString2(disdainCount)) + 1)
                                + "";
                        bishiTV.setText("鄙视（"
                                + disdainCount + "人）");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("userId", userid);
                                map.put("commentId", MaincommentId);
                                try {
                                    String result = CommantUtil
                                            .uploadSubmit(
                                                    RequestPath.DarenBiPath,
                                                    map, list);
                                    Log.i("TTT", "result:"
                                            + result);
                                    JSONTokener commentsParser = new JSONTokener(result);
                                    JSONObject object = (JSONObject) commentsParser
                                            .nextValue();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }).start();
                    } else {
                        new AlertDialog.Builder(DaRenDetailActivity.this).setMessage("请先登录")
                                .setPositiveButton("确定", listener)
                                .setNegativeButton("取消", null).show();
                    }
                }
            }

        });

        // 长按打赏
        dashangImage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This check reads MainActivity.userid, not this class's userid. When it is empty,
                // touches pass through without starting any ticks.
                if (!"".equals(MainActivity.userid)) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            isLongClick = true;
                            task = new TimerTask() {
                                @Override
                                public void run() {
                                    Message m = new Message();
                                    m.arg1 = 4;
                                    h.sendMessage(m);

                                }
                            };
                            // The delay of 0 and period of 200 give a tick at once and then one
                            // every 200 ms, so holding for one second gives about six ticks. Each
                            // press schedules a new task on the same timer.
                            timer.schedule(task, 0, 200);
                            break;
                        case MotionEvent.ACTION_UP:
                            // task is null only if no press has started yet.
                            if (task != null) {
                                task.cancel();
                            }
                            // The fade plays and the label is then set to GONE. Its "+N" text
                            // stays in place and the worker thread below still reads it.
                            jiFenShangTV.setAnimation(mHiddenAction);
                            jiFenShangTV.startAnimation(mHiddenAction);
                            jiFenShangTV.setVisibility(View.GONE);
                            isLongClick = false;
                            // Example: a rewardCount of "10" plus six ticks shows "16". The header
                            // updates before the server answers.
                            rewardCount = (Integer.parseInt(NullFomat
                                    .nullSafeString(rewardCount)) + dashangCount)
                                    + "";
                            dashangTV.setText("打赏（"
                                    + rewardCount + "）积分");
                            // 重新归零
                            dashangCount = 0;

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("userId", userid);
                                    map.put("type", "1");
                                    map.put("count", jiFenShangTV.getText()
                                            .toString());
                                    map.put("commentId", MaincommentId);
                                    try {
                                        String result = CommantUtil
                                                .uploadSubmit(
                                                        RequestPath.DarenDashangPath,
                                                        map, list);
                                        Log.i("TTT", "result:"
                                                + result);
                                        JSONTokener commentsParser = new JSONTokener(result);
                                        JSONObject jsonObject = (JSONObject) commentsParser
                                                .nextValue();
                                        String success = jsonObject
                                                .getString("success");
                                        message = jsonObject
                                                .getString("message");
                                        // Only a reply whose "success" is not "true" is reported,
                                        // through message 6. A successful reward stays silent, and
                                        // the reply's message text is kept in the field.
                                        if (!"true".equals(success)) {
                                            Message m = new Message();
                                            m.arg1 = 6;
                                            h.sendMessage(m);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }).start();

                            break;
                    }
                }
                // Returning false leaves the event free for the view's other handlers.
                return false;
            }

        });
        // Opens the tapped article image in PicShowActivity. Taps and long presses share the
        // isTouch flag.
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x1 = event.getX();
                        y1 = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        x2 = event.getX();
                        y2 = event.getY();
                        // Movement of less than 5 pixels to the left still counts as a tap. For
                        // example, down at x=100 and up at 98 gives 2, which opens the image; up
                        // at 50 gives 50, which does not.
                        if (x1 - x2 < 5) {
                            if (isTouch) {
                                WebView myWebView = (WebView) v;
                                WebView.HitTestResult result = myWebView
                                        .getHitTestResult();
                                if (null != result) {
                                    int type = result.getType();
                                    if (type == WebView.HitTestResult.IMAGE_TYPE
                                            || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {// 是图片
                                        imgurl = result.getExtra();
                                        Bundle b = new Bundle();
                                        Intent i = new Intent(
                                                DaRenDetailActivity.this,
                                                PicShowActivity.class);
                                        // Every image goes in as "image0" up to "image(n-1)".
                                        // position is set to the last index whose URL equals the
                                        // hit. If none matches, no "position" extra is added.
                                        for (int t = 0; t < imagList.size(); t++) {
                                            String imageurl = imagList.get(t);
                                            b.putString("image" + t, imageurl);
                                            if (imageurl.equals(imgurl)) {
                                                i.putExtra("position", t);
                                            }
                                        }
                                        i.putExtras(b);
                                        i.putExtra("count", imagList.size());
                                        startActivity(i);

                                    }
                                }
                            }

                            isTouch = true;
                        }
                        break;
                }

                return false;
            }
        });

        // Takes over long presses on article images. Clearing isTouch stops the release that
        // follows from also opening the viewer.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView mWebView = (WebView) v;
                WebView.HitTestResult result = mWebView.getHitTestResult();

                if (null == result)
                    return false;
                isTouch = false;
                int type = result.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE
                        || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {// 处理长按图片的菜单项
                    // 获取图片的路径
                    imgurl = result.getExtra();
                    // The sheet has one item. Choosing it starts SaveImage, which downloads imgurl
                    // as it stands when the task runs.
                    new ActionSheetDialog(DaRenDetailActivity.this)
                            .builder().setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .addSheetItem("保存图片", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {

                                        @Override
                                        public void onClick(int which) {
                                            new SaveImage().execute();
                                        }
                                    })
                            .show();

                }
                // Returning false leaves the long press unconsumed, so the view still gets its
                // default handling.
                return false;
            }
        });
        return headerView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are reported under the same page name in onResume and onPause, which
        // the statistics library needs in order to pair them.
        MobclickAgent.onPageStart("达人评测详情"); // 统计页面
        MobclickAgent.onResume(this);// 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("达人评测详情");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature can no longer be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_public_detail);
        // 初始化控件
        initView();
        // 读取用户信息
        sp = getSharedPreferences("isLogin", MODE_PRIVATE);
        username = sp.getString("username", "");
        userid = sp.getString("userid", "");
        headimg = sp.getString("headimg", "");
        alias = sp.getString("alias", "");
        backImageId = sp.getString("backImageId", "");
        uploadBackImage = sp.getString("uploadBackImage", "");
        sex = sp.getString("sex", "");
        password = sp.getString("password", "");
        // Set before r starts, because r sends it in its request.
        MaincommentId = getIntent().getStringExtra("commentId");
        // r starts before mPullRefreshListView is assigned below. Message 1 cannot be handled
        // until onCreate returns and frees the main thread, and by then the field is set.
        new Thread(r).start();
        accNameTV.setText("达人评测");
        // 可以下拉刷新的listView
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
        // 设置下拉刷新属性
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        mPullRefreshListView
                                .getLoadingLayoutProxy(false, true).setPullLabel(
                                "下拉加载更多");
                        mPullRefreshListView.getLoadingLayoutProxy(false, true)
                                .setRefreshingLabel("正在加载");
                        mPullRefreshListView
                                .getLoadingLayoutProxy(false, true)
                                .setReleaseLabel("释放开始加载");
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        mPullRefreshListView
                                .getLoadingLayoutProxy(false, true).setPullLabel(
                                "上拉加载更多");
                        mPullRefreshListView.getLoadingLayoutProxy(false, true)
                                .setRefreshingLabel("正在加载");
                        mPullRefreshListView
                                .getLoadingLayoutProxy(false, true)
                                .setReleaseLabel("释放开始加载");
                        // Clearing before the request keeps rows from an earlier page out of the
                        // next merge.
                        mLists.clear();
                        page++;
                        new Thread(runnable).start();
                    }
                });
    }

    // 评论
    public void subComment(View view) {
        // Request code 1 with both parent ids "0" marks a top-level comment. onActivityResult adds
        // the new row only when those ids come back as "0".
        if (!"".equals(userid)) {
            Intent subCommentIntent = new Intent(this,
                    DarenSubCommentActivity.class);
            subCommentIntent.putExtra("commentId", MaincommentId);
            subCommentIntent.putExtra("grandParentCommentId", "0");
            subCommentIntent.putExtra("parentCommentId", "0");
            startActivityForResult(subCommentIntent, 1);
        } else {
            new AlertDialog.Builder(DaRenDetailActivity.this)
                    .setMessage("请先登录")
                    .setPositiveButton("确定", listener)
                    .setNegativeButton("取消", null).show();
        }

    }

    // 收藏
    public void save(View v) {
        // Always shows the collected look. There is no un-collect path, and the toast appears
        // before the server has answered.
        if (!"".equals(userid)) {
            saveIcon.setImageResource(R.drawable.daren_save_icon);
            saveTV.setTextColor(Color.rgb(252, 115, 1));

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("userId", userid);
                    map.put("accId", awesomeId);
                    map.put("commentId", MaincommentId);
                    try {
                        String result = CommantUtil
                                .uploadSubmit(
                                        RequestPath.saveDarenPath,
                                        map, list);
                        Log.i("TTT", "result:"
                                + result);
                        JSONTokener commentsParser = new JSONTokener(result);
                        String res = ((JSONObject) commentsParser
                                .nextValue()).getString("data");
                        JSONTokener commentsP = new JSONTokener(res);
                        ((JSONObject) commentsP.nextValue()).getString("success");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();
            Toast.makeText(DaRenDetailActivity.this, "已收藏", Toast.LENGTH_SHORT)
                    .show();
        } else {
            new AlertDialog.Builder(DaRenDetailActivity.this)
                    .setMessage("请先登录")
                    .setPositiveButton("确定", listener)
                    .setNegativeButton("取消", null).show();
        }

    }

    // 初始化布局
    public void initView() {
        // These views come from the activity layout, so they exist from onCreate on, unlike the
        // header views.
        accNameTV = (TextView) findViewById(R.id.accName);
        zanCountTV = (TextView) findViewById(R.id.zanCountTV);
        zanImage = (ImageView) findViewById(R.id.zanImage);
        saveIcon = (ImageView) findViewById(R.id.saveImage);
        saveTV = (TextView) findViewById(R.id.saveTV);
    }

    // 返回
    public void back(View view) {
        finish();
    }

    /**
     * WeChatAdapter calls this for a comment's like control, passing the row position as an index
     * into mList. It flips the row's isZan and zanCount, refreshes the list, then sends the
     * per-comment like or unlike request. For example, a zanCount of "3" becomes "2" on unlike or
     * "4" on like.
     */
    @Override
    public void click(View v, final int position) {
        // 更换状态
        PublicUserInfo mUserInfo = mList.get(position);
        final String commentId = mUserInfo.getCommentId();
        int count = Integer.parseInt(NullFomat.nullSafeString(mUserInfo
                .getZanCount()));
        String isZan = mUserInfo.getIsZan();
        if ("true".equals(isZan)) {
            isZan = "false";
            mUserInfo.setIsZan(isZan);
            count--;
            mUserInfo.setZanCount("" + count);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("userId", userid);
                    map.put("commentId", commentId);
                    try {
                        String result = CommantUtil
                                .uploadSubmit(
                                        RequestPath.quzanCommentPath,
                                        map, list);
                        Log.i("TTT", "result:"
                                + result);
                        JSONTokener commentsParser = new JSONTokener(result);
                        String res = ((JSONObject) commentsParser
                                .nextValue()).getString("data");
                        JSONTokener commentsP = new JSONTokener(res);
                        ((JSONObject) commentsP.nextValue()).getString("success");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        } else {
            isZan = "true";
            mUserInfo.setIsZan(isZan);
            count++;
            mUserInfo.setZanCount("" + count);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("userId", userid);
                    map.put("commentId", commentId);
                    try {
                        String result = CommantUtil
                                .uploadSubmit(
                                        RequestPath.zanCommentPath,
                                        map, list);
                        Log.i("TTT", "result:"
                                + result);
                        JSONTokener commentsParser = new JSONTokener(result);
                        String res = ((JSONObject) commentsParser
                                .nextValue()).getString("data");
                        JSONTokener commentsP = new JSONTokener(res);
                        ((JSONObject) commentsP.nextValue()).getString("success");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();

        }
        // Called on the main thread before either request finishes, so the row changes at once.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen may return null data. Returning here keeps codes 1 to 3 from
        // reading extras out of a null Intent.
        if (requestCode >= 1 && requestCode <= 3 && data == null) {
            return;
        }
        // A new top-level comment is inserted at the head of mList with the local time and the
        // reader's own name, head image and sex. Its like state starts at "0" and "false".
        if (requestCode == 1) {
            String comment = data.getStringExtra("comment");
            int position = data.getIntExtra("position", 0);
            String parentCommentId = data.getStringExtra("parentCommentId");
            String grandParentCommentId = data
                    .getStringExtra("grandParentCommentId");
            String commentId = data.getStringExtra("commentId");
            String eachName = data.getStringExtra("eachName");
            if (!"".equals(comment) && "0".equals(grandParentCommentId)
                    && "0".equals(parentCommentId)) {
                pubUserInfo = new PublicUserInfo();
                pubUserInfo.setCommentId(commentId);
                pubUserInfo.setInfoId(infoId);
                pubUserInfo.setContent(comment);
                SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
                String time = format.format(new Date());
                pubUserInfo.setTime(time);
                // As with server rows, the saved alias is shown when non-empty, otherwise
                // username.
                if (!"".equals(NullFomat.nullSafeString2(alias))) {
                    pubUserInfo.setUserName(alias);
                } else {
                    pubUserInfo.setUserName(username);
                }
                pubUserInfo.setHeadImage(headimg);
                pubUserInfo.setZanCount("0");
                pubUserInfo.setSex(sex);
                pubUserInfo.setIsZan("false");
                mList.add(0, pubUserInfo);
                adapter.notifyDataSetChanged();
            }

        } else if (requestCode == 2) {
            String comment = data.getStringExtra("comment");
            int position = data.getIntExtra("position", 0);
            String parentCommentId = data.getStringExtra("parentCommentId");
            String grandParentCommentId = data
                    .getStringExtra("grandParentCommentId");
            String commentId = data.getStringExtra("commentId");
            String eachName = data.getStringExtra("eachName");
            if (!"".equals(comment)) {
                maps = new HashMap<String, String>();
                maps.put("commentId", commentId);
                maps.put("infoId", infoId);
                maps.put("userId", userid);
                maps.put("grandParentCommentId", grandParentCommentId);
                maps.put("parentCommentId", parentCommentId);
                maps.put("content", comment);
                if (!"".equals(NullFomat.nullSafeString2(alias))) {
                    maps.put("wholeContent", alias + ":" + comment);
                } else {
                    maps.put("wholeContent", username + ":" + comment);
                }
                PublicUserInfo publicUserInfo = mList.get(position);
                publicUserInfo.getComment().add(maps);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 3) {
            String comment = data.getStringExtra("comment");
            int position = data.getIntExtra("position", 0);
            String parentCommentId = data.getStringExtra("parentCommentId");
            String grandParentCommentId = data
                    .getStringExtra("grandParentCommentId");
            String commentId = data.getStringExtra("commentId");
            String eachName = data.getStringExtra("eachName");
            if (!"".equals(comment)) {
                maps = new HashMap<String, String>();
                maps.put("commentId", commentId);
                maps.put("infoId", infoId);
                maps.put("userId", userid);
                maps.put("grandParentCommentId", grandParentCommentId);
                maps.put("parentCommentId", parentCommentId);
                maps.put("content", comment);
                if (!"".equals(NullFomat.nullSafeString2(alias))) {
                    maps.put("wholeContent", alias + "回复" + eachName + ":"
                            + comment);
                } else {
                    maps.put("wholeContent", username + "回复" + eachName + ":"
                            + comment);
                }
                PublicUserInfo publicUserInfo = mList.get(position);
                publicUserInfo.getComment().add(maps);
                adapter.notifyDataSetChanged();
            }
        } else {
            // Any other request code is passed to the share library so its platform callbacks can
            // finish.
            UMShareAPI.get(DaRenDetailActivity.this).onActivityResult(requestCode, resultCode, data);
        }
    }

    // 分享
    public void Share(View v) {
        // Five platforms plus three custom buttons with keywords "1", "2" and "3".
        // shareBoardlistener tells them apart by mKeyword.
        new ShareAction(DaRenDetailActivity.this).setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA).addButton("main_jzjCircle", "1", "umeng_share_jcc", "")
                .addButton("share_copy", "2", "share_copy_icon", "")
                .addButton("share_jibao", "3", "result_jubao", "")
                .setShareboardclickCallback(shareBoardlistener).open();
    }

    /**
     * Reports the outcome of a platform share. On success a worker reports the platform to the
     * server, and a positive numeric "data" in the reply leads to message 7.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

            Toast.makeText(DaRenDetailActivity.this, platform + " 分享成功啦",
                    Toast.LENGTH_SHORT).show();
            new Thread(new Runnable() {
                public void run() {
                    Map<String, String> map = new HashMap<String, String>();

                    // Each platform maps to its own "source" code. Any other platform sends no
                    // source.
                    map.put("userId", MainActivity.userid);
                    if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                        map.put("source", "wxhy");
                    } else if (platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                        map.put("source", "wxpyq");
                    } else if (platform.equals(SHARE_MEDIA.QQ)) {
                        map.put("source", "qq");
                    } else if (platform.equals(SHARE_MEDIA.QZONE)) {
                        map.put("source", "qqhy");
                    } else if (platform.equals(SHARE_MEDIA.SINA)) {
                        map.put("source", "xlwb");
                    }
                    try {
                        String result = CommantUtil.uploadSubmit(
                                RequestPath.shareDaRenPath, map,
                                list);
                        Log.i("TTT", "result:" + result);
                        JSONTokener commentsParser = new JSONTokener(result);
                        JSONObject jsonObject = (JSONObject) commentsParser
                                .nextValue();
                        String success = jsonObject.getString("success");
                        if ("true".equals(success)) {
                            String data = jsonObject.getString("data");
                            if (!"".equals(NullFomat.nullSafeString2(data))) {
                                // Example: a "data" of "20" is above 0, so message 7 opens the
                                // points screen. Non-numeric data throws and is only printed.
                                int parseInt = Integer.parseInt(data);
                                if (parseInt > 0) {
                                    Message msg = new Message();
                                    msg.arg1 = 7;
                                    h.sendMessage(msg);
                                }
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(DaRenDetailActivity.this, platform + " 分享失败啦",
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(DaRenDetailActivity.this, platform + " 分享取消了",
                    Toast.LENGTH_SHORT).show();

        }
    };
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // A null share_media marks one of the custom buttons added in Share. A non-null one is
            // a real platform share.
            if (share_media == null) {// 自定义按钮
                // Keyword "1" opens SaoShareMessageActivity with typeId "6" and this review's id,
                // image and link.
                if (snsPlatform.mKeyword.equals("1")) {// 分享到圈子
                    Intent shareCircle = new Intent(DaRenDetailActivity.this,
                            SaoShareMessageActivity.class);
                    shareCircle.putExtra("image", shareImages);
                    shareCircle.putExtra("typeId", "6");// 分享类型
                    shareCircle.putExtra("sharedId", MaincommentId);
                    shareCircle.putExtra("shareUrl", "http://m.tastinghome.example/share/shareAweSomeComment?commentId=" + MaincommentId);
                    shareCircle.putExtra("shareDes", "品鉴之家之达人评测");
                    startActivity(shareCircle);

                } else if ("2".equals(snsPlatform.mKeyword)) {
                    // 复制链接
                    ClipboardManager cmb = (ClipboardManager) DaRenDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);

                    // Keyword "2" copies the review link built from MaincommentId, with no toast.
                    cmb.setText("http://m.tastinghome.example/share/shareAweSomeComment?commentId=" + MaincommentId);


                } else if ("3".equals(snsPlatform.mKeyword)) {
                    JuBaoAlert();
                }
            } else {
                UMImage image = new UMImage(DaRenDetailActivity.this, shareImages);
                // 朋友圈以文章标题作为标题
                if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    new ShareAction(DaRenDetailActivity.this)
                            .setPlatform(share_media)
                            .setCallback(umShareListener)
                            .withTitle(title)
                            .withText(title)
                            .withTargetUrl("http://m.tastinghome.example/share/shareAweSomeComment?commentId=" + MaincommentId).withMedia(image).share();
                } else {
                    new ShareAction(DaRenDetailActivity.this)
                            .setPlatform(share_media)
                            .setCallback(umShareListener)
                            .withTitle("品鉴之家之达人评测")
                            .withText(title)
                            .withTargetUrl("http://m.tastinghome.example/share/shareAweSomeComment?commentId=" + MaincommentId).withMedia(image).share();

                }

            }
        }
    };

    /************************
     * 举报
     ****************/
    private void JuBaoAlert() {
        // The dialog is shown before its window content is replaced, because the window's content
        // can only be replaced after show.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.getWindow().setContentView(R.layout.social_alertdialog_changname);
        Window window = dlg.getWindow();
        // Clearing this flag lets the EditText inside the AlertDialog bring up the soft keyboard.
        dlg.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Button ok = (Button) window.findViewById(R.id.btn_ok);
        TextView mTitle = (TextView) window.findViewById(R.id.title);
        mTitle.setText("请输入您举报的原因");
        final EditText ed_name = (EditText) window.findViewById(R.id.ed_name);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressLint("ShowToast")
            public void onClick(View v) {

                final String newName = ed_name.getText().toString()
                        .trim();
                // An empty or all-space reason sends nothing and leaves the dialog open.
                if (!TextUtils.isEmpty(newName)) {
                    new Thread(new Runnable() {
                        public void run() {
                            Map<String, String> map = new HashMap<String, String>();

                            map.put("userId", MainActivity.userid);
                            // accId is set by r, so it is null if the detail never loaded.
                            map.put("reportedAccId", accId);
                            map.put("reason", newName);
                            try {
                                String result = CommantUtil.uploadSubmit(
                                        RequestPath.juPublicPath, map,
                                        new ArrayList<String>());
                                Log.i("TTT", "result:" + result);
                                JSONTokener commentsParser = new JSONTokener(result);
                                JSONObject jsonObject = (JSONObject) commentsParser
                                        .nextValue();
                                String success = jsonObject.getString("success");
                                // A "success" of "true" posts message 8. Any other reply, or an
                                // exception, is only printed.
                                if ("true".equals(success)) {
                                    Message msg = new Message();
                                    msg.arg1 = 8;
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


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending reward ticks so none reach h after the activity is gone.
        timer.cancel();

        // 头部布局在数据加载成功后才创建
        if (webView != null) {
            webView.destroy();
        }
        zanImage.setImageResource(0);
        if (dashangImage != null) {
            dashangImage.setImageResource(0);
        }
        if (bishiImage != null) {
            bishiImage.setImageResource(0);
        }
        saveIcon.setImageResource(0);

        mList.clear();
        mLists.clear();
        imagList.clear();

        // The lists are nulled after clearing. Any later use of these fields would hit null.
        mList = null;
        mLists = null;
        imagList = null;

        System.gc();
    }

    /**
     * Downloads imgurl into a folder on external storage and tells the media scanner about the
     * file. It reports "success" or "failed" to onPostExecute, which shows the toast on the main
     * thread.
     */
    private class SaveImage extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = "failed";
            try {
                String SavePath = Environment.getExternalStorageDirectory()
                        + "/tastinghome/";
                File f = new File(SavePath);
                if (!f.exists()) {
                    f.mkdirs();
                }
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyyMMddHHmmss");
                Date date = new Date();
                String str = format.format(date);
                // The name is "picture_" plus a 14-digit timestamp to the second, so two saves
                // within the same second write to the same file.
                String fileName = "picture_" + str + ".jpg";
                File file = new File(f, fileName);
                InputStream inputStream = null;
                FileOutputStream outStream = null;
                URL url = new URL(imgurl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                try {
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(20000);
                    // Any status other than 200 returns "failed" at once. The finally block then
                    // deletes the file, which has not been created yet.
                    if (conn.getResponseCode() == 200) {
                        inputStream = conn.getInputStream();
                    } else {
                        return result;
                    }
                    byte[] buffer = new byte[4096];
                    int len = 0;
                    outStream = new FileOutputStream(file);
                    while ((len = inputStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    // 通知图库更新
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                            .parse("file://" + SavePath + fileName)));

                    outStream.close();
                    // Set to null after closing, so the finally block does not close the stream
                    // twice.
                    outStream = null;
                    result = "success";
                    return result;
                } finally {
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (Exception e) {
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                        }
                    }
                    conn.disconnect();
                    // Any path that did not reach "success" deletes the file, so a partial
                    // download does not remain on disk.
                    if (!"success".equals(result)) {
                        file.delete();
                    }
                }
            } catch (Exception e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if ("success".equals(result)) {

                Toast.makeText(DaRenDetailActivity.this, "保存成功",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(DaRenDetailActivity.this, "保存失败",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

}
