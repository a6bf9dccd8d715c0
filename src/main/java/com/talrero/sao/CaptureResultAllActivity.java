/*
 * Shows the result page for a scanned product. initView copies the product details from the
 * launching Intent into static fields, and getheadView builds a list header from them with the
 * name, prices, price-vote counts and a five-image rating. Below the header, the list pages
 * through the users who scanned the same bar code: worker Runnables fetch each page and report to
 * resultHandler, which updates the adapter on the main thread. Tapping the store or web panel runs
 * WeborMenTask, which turns shop prices into histogram bars, and tapping a bar runs ChartTask to
 * open shop details. Other AsyncTasks post price votes, toggle a favourite that is also stored in
 * preferences, and load agent details, while the share board builds its links from the bar code.
 */
package com.talrero.sao;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.MainActivity;
import com.talrero.activity.WebViewActivity;
import com.talrero.adapter.HistogramAdapter;
import com.talrero.custom.HistogramView;
import com.talrero.grzx.SimpleMessageActivity;
import com.talrero.model.Histogram;
import com.talrero.user.LoginActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements HistogramAdapter.Callback so that taps on bars in either chart come back to click(),
 * which finds the tapped bar in histograms by position.
 */
public class CaptureResultAllActivity extends Activity implements HistogramAdapter.Callback {
    //定义控件
    private ImageView productImage, menIcon, webIcon, saveImage, addWebShopIcon,addMenShopIcon;
    private LinearLayout menLineLayout, webLineLayout,canLayout;
    private TextView productName,canPrice, menPrice, webPrice, saveTV,
            commentCount, cheapCount, exactCount, expensiveCount;
    /**
     * Product data copied from the Intent in initView. Because these fields are static, they
     * outlive the activity and are shared with any other instance. initView must therefore run
     * before anything that reads them, such as getheadView, save and the share links.
     */
    public static String productNameRes, storePrice, shopPrice, price, cheapCountRes,
            exactCountRes, expensiveCountRes, commentCountRes, productImageRes, productId, isSao, presentPoints, barCode;
    private TextView loadTV;
    /**
     * Store and web price charts inside the list header. Each time WeborMenTask finishes, it gives
     * the matching chart a new HistogramAdapter.
     */
    private HistogramView menlayout_hv,weblayout_hv;
    Bundle bd;
    private ImageView pingImage01,pingImage02,pingImage03,pingImage04,pingImage05;
    /**
     * Numeric form of score. initView resets it to 0 before parsing, and getheadView maps it to
     * the five rating images.
     */
    public static double scoreInt = 0;
    public static String score;

    private PullToRefreshListView mPullRefreshListView;

    /**
     * Preferences file that stores one boolean per productId, recording whether that product is
     * saved as a favourite.
     */
    SharedPreferences settings;
    boolean isSave;
    public static String alias;
    public static String kind;
    public static String scoreTime;
    public static String userScore;
    public static String commentImage;
    public static String userid;
    /**
     * content, userid, userName, scoreTime and userScore are reset to null in initView each time
     * the screen is created, so values from an earlier product do not remain.
     */
    public static String content;
    public static String userName;
    int scanUsersLength;
    /**
     * Agent id taken from the Intent. details() passes it to DetailsTask.
     */
    public static String supperAgentId;
    JSONArray commentFiles;

    private Map<String, Object> map = null;
    /**
     * Total number of scanning users, as text from the server. The worker threads write it and
     * resultHandler shows it in the header.
     */
    public static String scanUserCount;
    ListView commentList;
    /**
     * Rows shown by DetialAdapter. getScanUser adds the first page here directly. Later pages go
     * into datas2 first and are appended to this list on the main thread when resultHandler
     * receives code 2.
     */
    private List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> datas2 = new ArrayList<Map<String, String>>();
    private DetialAdapter adapter = null;

    /**
     * Open or closed state of the store and web price panels. WebOrMen closes the other panel
     * whenever it opens one, so at most one is open.
     */
    boolean isMenClosed = true;
    boolean isWebClosed = true;

    List<Float> prices = new ArrayList<Float>();

    /**
     * Page 1 is always requested by getScanUser. The pull-up handler increments this value before
     * each getScanUser2 request, so the first pull asks for page 2.
     */
    private int page = 1;
    /**
     * Sent as pageSize by both scan-user requests.
     */
    private final int PAGE_SIZE = 10;

    HistogramAdapter mChartadapter;
    /**
     * Bars of the panel loaded last. WeborMenTask replaces the whole list when it finishes, and
     * click() looks up tapped positions in it, so those positions match the list given to the
     * chart adapter.
     */
    List<Histogram> histograms=new ArrayList<Histogram>();

    /**
     * Five bar colours. WeborMenTask cycles through them by the row index of each shop.
     */
    int[] colors = new int[]{Color.parseColor("#c1f76c"), Color.parseColor("#f8fa75"), Color.parseColor("#e7c15c"), Color.parseColor("#90effd"), Color.parseColor("#ef7a6b")};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_result_all);
        // initView must run first, because it fills productId and the static product fields that
        // the saved-state lookup below and getheadView both read.
        initView();
        settings = getSharedPreferences("chooseButton", Context.MODE_PRIVATE);
        // A product that was never saved has no key, so the default false shows the unselected
        // icon.
        isSave = settings.getBoolean(productId, false);
        if (isSave) {
            saveImage.setImageResource(R.drawable.sao_result01_save_clicke);
            saveTV.setTextColor(Color.parseColor("#e35122"));
        } else {
            saveImage.setImageResource(R.drawable.sao_result01_save_unclicke);
            saveTV.setTextColor(Color.parseColor("#acacac"));
        }
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commentlist);
        // Only pulling from the end is enabled, so the list loads further pages and never
        // refreshes from the top.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The labels are set on the end loading layout only (false for start, true for
                // end), and they are set again on every pull.
                mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
                mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
                mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
                // datas2 is emptied before the next request so that resultHandler appends only the
                // rows of this page.
                datas2.clear();
                // page is raised before the thread starts, so getScanUser2 reads the new value. If
                // the load fails, resultHandler steps it back.
                page++;
                new Thread(getScanUser2).start();
            }
        });
        // The adapter keeps a reference to datas itself. Rows added to that list therefore appear
        // when the adapter is first attached or after notifyDataSetChanged.
        adapter = new DetialAdapter(CaptureResultAllActivity.this, datas);
        commentList = mPullRefreshListView.getRefreshableView();
        // The header is added before any adapter is set on the list, which older ListView versions
        // require. Creating the header also creates commentCount, which resultHandler writes when
        // the first page arrives.
        commentList.addHeaderView(getheadView());

        // Loads page 1 on a plain thread. The result reaches the views only through resultHandler.
        new Thread(getScanUser).start();

        // If the Intent carries points that are neither "0" nor empty after
        // NullFomat.nullSafeString2, a points screen opens on top of this one.
        if(!"0".equals(presentPoints)&&!"".equals(NullFomat.nullSafeString2(presentPoints))){
            Intent intent3=new Intent(CaptureResultAllActivity.this,SaoJiFenActivity.class);
            intent3.putExtra("presentPoints",presentPoints);
            startActivity(intent3);
        }
    }

    /**
     * Inflates the list header and binds the static product fields to it. Each header view is also
     * kept in a field, so choose, WebOrMen and resultHandler change views inside the header rather
     * than in the activity layout.
     */
    private View getheadView() {
        View view = LayoutInflater.from(CaptureResultAllActivity.this).inflate(R.layout.sao_listview_first, null);
        productName = (TextView) view.findViewById(R.id.productName);
        canPrice= (TextView) view.findViewById(R.id.canPrice);
        menPrice = (TextView) view.findViewById(R.id.menPrice);
        webPrice = (TextView) view.findViewById(R.id.webPrice);
        commentCount = (TextView) view.findViewById(R.id.commentCount);
        cheapCount = (TextView) view.findViewById(R.id.cheapCount);
        exactCount = (TextView) view.findViewById(R.id.exactCount);
        expensiveCount = (TextView) view.findViewById(R.id.expensiveCount);
        productImage = (ImageView) view.findViewById(R.id.productImage);
        pingImage01=(ImageView) view.findViewById(R.id.ping_01);
        pingImage02=(ImageView) view.findViewById(R.id.ping_02);
        pingImage03=(ImageView) view.findViewById(R.id.ping_03);
        pingImage04=(ImageView) view.findViewById(R.id.ping_04);
        pingImage05=(ImageView) view.findViewById(R.id.ping_05);
        menIcon = (ImageView) view.findViewById(R.id.menIcon);
        webIcon = (ImageView) view.findViewById(R.id.webIcon);
        addWebShopIcon=(ImageView) view.findViewById(R.id.addWebShopIcon);
        addMenShopIcon=(ImageView) view.findViewById(R.id.addMenShopIcon);
        menLineLayout = (LinearLayout) view.findViewById(R.id.menLineLayout);
        webLineLayout = (LinearLayout) view.findViewById(R.id.webLineLayout);
        canLayout=(LinearLayout) view.findViewById(R.id.canLayout);
        menlayout_hv = (HistogramView) view.findViewById(R.id.menlayout_hv);
        weblayout_hv = (HistogramView) view.findViewById(R.id.weblayout_hv);
        productImage = (ImageView) view.findViewById(R.id.productImage);

        productName.setText(productNameRes);
        canPrice.setText(price);
        menPrice.setText(storePrice);
        webPrice.setText(shopPrice);
        cheapCount.setText(cheapCountRes + "人");
        exactCount.setText(exactCountRes + "人");
        expensiveCount.setText(expensiveCountRes + "人");
        // ImageLoader loads the image at productImageRes into the header image asynchronously.
        ImageLoader.getInstance().displayImage(productImageRes, productImage);

        // Each half point lights one more image. A score in (x, x+0.5] for a whole x ends with a
        // half image, and a score in (x+0.5, x+1] lights only full ones. Images not set here keep
        // their layout drawable. Example: 3.7 falls in (3.5, 4.0] and lights four red images,
        // while 4.3 lights four red images and a half fifth. A score of 0.5 or less sets none.
        if(scoreInt>4.5){
            pingImage01.setImageResource(R.drawable.ping_red);
            pingImage02.setImageResource(R.drawable.ping_red);
            pingImage03.setImageResource(R.drawable.ping_red);
            pingImage04.setImageResource(R.drawable.ping_red);
            pingImage05.setImageResource(R.drawable.ping_red);
        }else if(scoreInt>4&&scoreInt<=4.5){
            pingImage01.setImageResource(R.drawable.ping_red);
            pingImage02.setImageResource(R.drawable.ping_red);
            pingImage03.setImageResource(R.drawable.ping_red);
            pingImage04.setImageResource(R.drawable.ping_red);
            pingImage05.setImageResource(R.drawable.ping_middle);
        }else if(scoreInt>3.5&&scoreInt<=4.0){
            pingImage01.setImageResource(R.drawable.ping_red);
            pingImage02.setImageResource(R.drawable.ping_red);
            pingImage03.setImageResource(R.drawable.ping_red);
            pingImage04.setImageResource(R.drawable.ping_red);
        }else if(scoreInt>3&&scoreInt<=3.5){
            pingImage01.setImageResource(R.drawable.ping_red);
            pingImage02.setImageResource(R.drawable.ping_red);
            pingImage03.setImageResource(R.drawable.ping_red);
            pingImage04.setImageResource(R.drawable.ping_middle);
        }else if(scoreInt>2.5&&scoreInt<=3.0){
            pingImage01.setImageResource(R.drawable.ping_red);
            pingImage02.setImageResource(R.drawable.ping_red);
            pingImage03.setImageResource(R.drawable.ping_red);
        }else if(scoreInt>2.0&&scoreInt<=2.5){
            pingImage01.setImageResource(R.drawable.ping_red);
            pingImage02.setImageResource(R.drawable.ping_red);
            pingImage03.setImageResource(R.drawable.ping_middle);
        }else if(scoreInt>1.5&&scoreInt<=2.0){
            pingImage01.setImageResource(R.drawable.ping_red);
            pingImage02.setImageResource(R.drawable.ping_red);
        }else if(scoreInt>1.0&&scoreInt<=1.5){
            pingImage01.setImageResource(R.drawable.ping_red);
            pingImage02.setImageResource(R.drawable.ping_middle);
        }else if(scoreInt>0.5&&scoreInt<=1.0){
            pingImage01.setImageResource(R.drawable.ping_red);
        }

        // The purchase-price row is hidden when price is "0".
        if("0".equals(NullFomat.nullSafeString(price))){
            canLayout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Copies the launch extras into the static fields and clears the comment-related statics.
     * onCreate calls it before anything reads those fields.
     */
    public void initView() {
        saveTV = (TextView) findViewById(R.id.saveTV);
        saveImage = (ImageView) findViewById(R.id.saveImage);
        Intent intent = getIntent();
        storePrice = intent.getStringExtra("storePrice");
        shopPrice = intent.getStringExtra("shopPrice");
        price=intent.getStringExtra("price");
        productNameRes = intent.getStringExtra("productName");
        cheapCountRes = intent.getStringExtra("cheapCount");
        exactCountRes = intent.getStringExtra("exactCount");
        expensiveCountRes = intent.getStringExtra("expensiveCount");
        commentCountRes = intent.getStringExtra("commentCount");
        productImageRes = intent.getStringExtra("productImage");
        presentPoints=intent.getStringExtra("presentPoints");
        score=intent.getStringExtra("score");
        // The literal text "null" or a missing extra means no score was sent. In that case
        // scoreInt is not parsed and stays 0.
        scoreInt = 0;
        // Any other non-numeric text makes Double.parseDouble throw NumberFormatException, which
        // is not caught here.
        if(score!=null&&!score.equals("null")){
            scoreInt = Double.parseDouble(score);
        }
        productId = intent.getStringExtra("productId");
        supperAgentId = intent.getStringExtra("supperAgentId");
        content = null;
        userid = null;
        userName = null;
        scoreTime = null;
        userScore = null;
        barCode = intent.getStringExtra("barCode");
        intent.getIntExtra("arrayLength", 0);
        scanUsersLength = intent.getIntExtra("scanUsersLength", 0);

        bd = intent.getExtras();
    }

    public void back(View view) {
        CaptureResultAllActivity.this.finish();
    }

    /**
     * Set after the first vote. All three vote options share this flag.
     */
    boolean ischeck = false;

    /**
     * Posts at most one price vote per screen. The first tap on any of the three options sends the
     * vote, and ischeck then blocks further votes on every option until the activity is created
     * again.
     */
    public void choose(View view) {
        switch (view.getId()) {
            case R.id.cheapLayout:
                if (ischeck == false) {
                    String res = "cheapCount";
                    MyTask myTask = new MyTask();
                    myTask.execute(res, productId);
                    // The count on screen is raised at once, before the server answers, and it
                    // stays raised even if MyTask fails. Example: cheapCountRes "12" shows 13 with
                    // the suffix. The text "null" skips the update.
                    if (!"null".equals(cheapCountRes)) {
                        int temp = Integer.parseInt(cheapCountRes) + 1;
                        cheapCount.setText(temp + "人");
                    }
                    ischeck = true;
                } else {
                    Toast.makeText(CaptureResultAllActivity.this, "您已经分享过了", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.exactLayout:
                if (ischeck == false) {
                    String res = "exactCount";
                    MyTask myTask = new MyTask();
                    myTask.execute(res, productId);
                    if (!"null".equals(exactCountRes)) {
                        int temp = Integer.parseInt(exactCountRes) + 1;
                        exactCount.setText(temp + "人");
                    }
                    ischeck = true;
                } else {
                    Toast.makeText(CaptureResultAllActivity.this, "您已经分享过了", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.expensiveLayout:
                if (ischeck == false) {
                    String res = "expensiveCount";
                    MyTask myTask = new MyTask();
                    myTask.execute(res, productId);
                    if (!"null".equals(expensiveCountRes)) {
                        int temp = Integer.parseInt(expensiveCountRes) + 1;
                        expensiveCount.setText(temp + "人");
                    }
                    ischeck = true;
                } else {
                    Toast.makeText(CaptureResultAllActivity.this, "您已经分享过了", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    public void save(View view) {

        // An empty MainActivity.userid means no user is signed in, so the login screen opens
        // instead of saving.
        if ("".equals(MainActivity.userid)) {
            Intent intent = new Intent(CaptureResultAllActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            SharedPreferences.Editor editor = settings.edit();
            // The flag is read again from preferences instead of using the field, so the toggle
            // follows the stored state. SaveTask gets type "2" to remove and "1" to add, with
            // target "1" in both cases. The icon and the stored flag change at once, whatever the
            // server returns later.
            isSave = settings.getBoolean(productId, false);
            if (isSave == true) {
                saveImage.setImageResource(R.drawable.sao_result01_save_unclicke);
                saveTV.setTextColor(Color.parseColor("#acacac"));
                SaveTask saveTask = new SaveTask();
                saveTask.execute(productId, "2", "1", MainActivity.userid);
                editor.putBoolean(productId, false);
                editor.commit();
            } else {
                saveImage.setImageResource(R.drawable.sao_result01_save_clicke);
                saveTV.setTextColor(Color.parseColor("#fc7301"));
                SaveTask saveTask = new SaveTask();
                saveTask.execute(productId, "1", "1", MainActivity.userid);
                editor.putBoolean(productId, true);
                editor.commit();
            }
        }
    }

    /**
     * Loads the agent identified by supperAgentId. DetailsTask either opens the agent screen or
     * shows a toast when no data comes back.
     */
    public void details(View view) {
        DetailsTask detailsTask = new DetailsTask();
        detailsTask.execute(supperAgentId);
    }

    public void ToComment(View view) {
        Intent intent = new Intent(CaptureResultAllActivity.this, ResultCommentActivity.class);
        intent.putExtra("productId", productId);
        startActivity(intent);

    }

    public void OpenProductMes(View view) {
        Intent intent = new Intent(CaptureResultAllActivity.this, ProductMessageActivity.class);
        intent.putExtra("productId",productId);
        intent.putExtra("barCode",barCode);
        intent.putExtra("productImageRes",productImageRes);
        startActivity(intent);
    }

    /**
     * A tap on a closed panel fetches fresh prices and opens it, and a tap on an open panel only
     * closes it.
     */
    public void WebOrMen(View view) {
        switch (view.getId()) {
            case R.id.menLayout:
                if (isMenClosed == true) {
                    // histograms and prices are cleared before each fetch. WeborMenTask builds
                    // its own list and puts it in histograms when it finishes.
                    histograms.clear();
                    prices.clear();
                    // kind is static and records the panel whose data is awaited. WeborMenTask
                    // drops any result whose kind no longer matches, so switching panels quickly
                    // does not draw old bars in the wrong chart.
                    kind = "0";
                    WeborMenTask weborMenTask = new WeborMenTask();
                    // Without a signed-in user, the id stored under "9random" in the "random"
                    // preferences is passed instead. WeborMenTask, however, sends userId only when
                    // MainActivity.userid is non-empty.
                    if ("".equals(MainActivity.userid)) {
                        SharedPreferences settings2 = getSharedPreferences("random", Context.MODE_PRIVATE);
                        String userId = settings2.getString("9random", "");
                        weborMenTask.execute(productId, kind, userId);
                    } else {
                        weborMenTask.execute(productId, kind, MainActivity.userid);
                    }
                    addMenShopIcon.setVisibility(View.VISIBLE);
                    menLineLayout.setVisibility(View.VISIBLE);
                    menIcon.setImageResource(R.drawable.city_icon);
                    isMenClosed = false;
                    // Opening one panel closes the other, so at most one stays open.
                    if (webLineLayout.getVisibility() == View.VISIBLE) {
                        addWebShopIcon.setVisibility(View.GONE);
                        webLineLayout.setVisibility(View.GONE);
                        webIcon.setImageResource(R.drawable.grzx_item_icon);
                        isWebClosed = true;

                    }
                } else {
                    addMenShopIcon.setVisibility(View.GONE);
                    menLineLayout.setVisibility(View.GONE);
                    menIcon.setImageResource(R.drawable.grzx_item_icon);
                    isMenClosed = true;
                }
                break;
            case R.id.webLayout:
                if (isWebClosed == true) {
                    histograms.clear();
                    prices.clear();
                    kind = "1";
                    WeborMenTask weborMenTask2 = new WeborMenTask();
                    if ("".equals(MainActivity.userid)) {
                        SharedPreferences settings2 = getSharedPreferences("random", Context.MODE_PRIVATE);
                        String userId = settings2.getString("9random", "");
                        weborMenTask2.execute(productId, kind, userId);
                    } else {
                        weborMenTask2.execute(productId, kind, MainActivity.userid);
                    }
                    addWebShopIcon.setVisibility(View.VISIBLE);
                    webLineLayout.setVisibility(View.VISIBLE);
                    webIcon.setImageResource(R.drawable.city_icon);
                    isWebClosed = false;
                    if (menLineLayout.getVisibility() == View.VISIBLE) {
                        addMenShopIcon.setVisibility(View.GONE);
                        menLineLayout.setVisibility(View.GONE);
                        menIcon.setImageResource(R.drawable.grzx_item_icon);
                        isMenClosed = true;
                    }
                } else {
                    addWebShopIcon.setVisibility(View.GONE);
                    webLineLayout.setVisibility(View.GONE);
                    webIcon.setImageResource(R.drawable.grzx_item_icon);
                    isWebClosed = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the add-shop screen for the store panel (kind "0") or the web panel (kind "1"). These
     * are the same kind values WeborMenTask sends.
     */
    public void addShop(View view){
        switch (view.getId()){
            case R.id.addMenShopIcon:
                Intent intent1 = new Intent(CaptureResultAllActivity.this, AddShopActivity.class);
                intent1.putExtra("kind","0");
                intent1.putExtra("productId",productId);
                startActivity(intent1);
                break;
            case R.id.addWebShopIcon:
                Intent intent2 = new Intent(CaptureResultAllActivity.this, AddShopActivity.class);
                intent2.putExtra("kind","1");
                intent2.putExtra("productId",productId);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    public void openDaRen(View view){
        Intent intent = new Intent(CaptureResultAllActivity.this, DaRenActivity.class);
        intent.putExtra("productId",productId);
        startActivity(intent);
    }

    public void yaoCount(View view){
        Intent intent2 = new Intent(CaptureResultAllActivity.this, WebViewActivity.class);
        intent2.putExtra("title","一键购买");
        // Uri.encode escapes the product name so that spaces and non-ASCII characters stay inside
        // the search query parameter.
        intent2.putExtra("url","http://m.etao.com/search/search.php?q="+Uri.encode(productNameRes));
        startActivity(intent2);
    }

    /*****************分享参数*****************************/
    public void Share(View view){
        // Shows the share board with five social platforms and three custom buttons.
        // shareBoardlistener tells the custom buttons apart by their keywords "1", "2" and "3".
        new ShareAction(CaptureResultAllActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.SINA)
                .addButton("main_jzjCircle", "1", "umeng_share_jcc", "")
                .addButton("share_copy", "2", "share_copy_icon", "")
                .addButton("share_jibao", "3", "result_jubao", "")
                .setShareboardclickCallback(shareBoardlistener).open();
    }
    /************************分享Activity回调参数******************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to UMShareAPI so the share library can finish logins and shares
        // that return through another app's screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a toast that names the platform and the outcome of the share.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(CaptureResultAllActivity.this,platform + " 分享成功啦",Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(CaptureResultAllActivity.this,platform + " 分享失败啦",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(CaptureResultAllActivity.this,platform + " 分享取消了",Toast.LENGTH_SHORT).show();
        }
    };


    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // A null media means a custom button was tapped. Keyword "1" opens the in-app share
            // screen with the product image, id and link. Keyword "2" copies the product link to
            // the clipboard. Keyword "3" matches neither branch, so nothing happens here.
            if(share_media==null){
                if(snsPlatform.mKeyword.equals("1")){
                    Intent intent=new Intent(CaptureResultAllActivity.this,SaoShareMessageActivity.class);
                    intent.putExtra("image",productImageRes);
                    intent.putExtra("sharedId",productId);
                    intent.putExtra("typeId","2");
                    intent.putExtra("shareUrl","http://m.app.example/share/getProductPriceByBarCode?barCode="+barCode);
                    intent.putExtra("shareDes",productNameRes+"我用样例App扫出来的价格是这样滴，您买贵了吗？");
                    startActivity(intent);
                }else if("2".equals(snsPlatform.mKeyword)){
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText("http://m.app.example/share/getProductPriceByBarCode?barCode="+barCode) ;
                }
            }else{
                UMImage image=null;
                // Uses the product image when there is one and the logo drawable otherwise, so
                // every platform share carries an image.
                if(!"".equals(NullFomat.nullSafeString2(productImageRes))){
                    image= new UMImage(CaptureResultAllActivity.this, productImageRes);
                }else{
                    image= new UMImage(CaptureResultAllActivity.this, R.drawable.logo);
                }
                // WEIXIN_CIRCLE shares use the full product sentence as the title, while other
                // platforms use a fixed title. The text, link and image are the same in both.
                if(share_media==SHARE_MEDIA.WEIXIN_CIRCLE){
                    new ShareAction(CaptureResultAllActivity.this).setPlatform(share_media).setCallback(umShareListener)
                            .withTitle(productNameRes+"我用样例App扫出来的价格是这样滴，您买贵了吗？")
                            .withText(productNameRes+"我用样例App扫出来的价格是这样滴，您买贵了吗？")
                            .withTargetUrl("http://m.app.example/share/getProductPriceByBarCode?barCode="+barCode)
                            .withMedia(image).share();
                }else{
                    new ShareAction(CaptureResultAllActivity.this).setPlatform(share_media).setCallback(umShareListener)
                            .withTitle("样例App之扫一扫查价格")
                            .withText(productNameRes+"我用样例App扫出来的价格是这样滴，您买贵了吗？")
                            .withTargetUrl("http://m.app.example/share/getProductPriceByBarCode?barCode="+barCode)
                            .withMedia(image).share();
                }

            }

        }
    };



    @Override
    public void click(View v, int position) {
        String shopIdMess = histograms.get(position).getShopId();
        String kind = histograms.get(position).getKind();
        ChartTask detailsTask = new ChartTask();
        if ("".equals(MainActivity.userid)) {
            detailsTask.execute(shopIdMess, "0", kind);
        } else {
            detailsTask.execute(shopIdMess, MainActivity.userid, kind);
        }
    }

    /**
     * Fetches page 1 of the users who scanned this bar code. Rows are added straight to datas on
     * this worker thread, and the adapter is attached only afterwards, in resultHandler.
     */
    private Runnable getScanUser = new Runnable() {
        @Override
        public void run() {
            // The signed-in id comes from the "isLogin" preferences. A guest uses the stored
            // "9random" id, which is an empty string if none was ever stored.
            SharedPreferences settings = getSharedPreferences("isLogin", Context.MODE_PRIVATE);
            String userid = settings.getString("userid", "");
            Map<String, String> map = new HashMap<String, String>();
            if (!"".equals(userid)) {
                map.put("userId", userid);
            } else {
                settings = getSharedPreferences("random", Context.MODE_PRIVATE);
                String userId = settings.getString("9random", "");
                map.put("userId", userId);
            }
            map.put("barCode", barCode);
            map.put("page", "1");
            map.put("pageSize", String.valueOf(PAGE_SIZE));
            List<Map<String, File>> fileParams = new ArrayList<Map<String, File>>();
            try {
                String result = CommantUtil.uploadSubmit(RequestPath.getScanUser, map, fileParams);
                Log.i("TTT", result);
                JSONTokener commentsParser = new JSONTokener(result);
                JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
                String success = jsonObject.getString("success");
                if ("true".equals(success)) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    scanUserCount = data.getString("scanUserCount");
                    JSONArray scanUsers = data.getJSONArray("scanUsers");

                    // Even an empty first page gets one row, marked kind "2". DetialAdapter draws
                    // that row without a name or picture, so the list shows a placeholder row
                    // rather than nothing.
                    if (scanUsers.length() > 0) {
                        for (int i = 0; i < scanUsers.length(); i++) {
                            JSONTokener commentsP = new JSONTokener(scanUsers.get(i).toString());
                            JSONObject json = (JSONObject) commentsP.nextValue();
                            String userId = json.getString("userId");
                            String userName = json.getString("userName");
                            String alias = json.getString("alias");
                            String headImg = json.getString("headImg");

                            Map<String, String> info = new HashMap<String, String>();
                            // kind "1" marks a normal user row.
                            info.put("kind", "1");
                            info.put("userId", userId);
                            info.put("alias", alias);
                            info.put("userName", userName);
                            info.put("headImg", headImg);
                            datas.add(info);
                        }

                    } else {
                        Map<String, String> info = new HashMap<String, String>();
                        info.put("kind", "2");
                        datas.add(info);
                    }
                    Message msg = new Message();
                    msg.arg1 = 1;
                    // Code 1 tells resultHandler to show the count and attach the adapter.
                    resultHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Any failure, such as a network error or malformed JSON, still ends in code 1.
                // The list then gets its adapter with whatever rows were added before the error.
                e.printStackTrace();
                // The static count may still be an earlier product's, so none is shown.
                scanUserCount = null;
                Message msg = new Message();
                msg.arg1 = 1;
                resultHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Loads the page held in page for a pull-up. Rows go into datas2, not datas, and resultHandler
     * appends them on the main thread, so the list the adapter is showing only changes there.
     */
    private Runnable getScanUser2 = new Runnable() {
        @Override
        public void run() {
            SharedPreferences settings = getSharedPreferences("isLogin", Context.MODE_PRIVATE);
            String userid = settings.getString("userid", "");
            Map<String, String> map = new HashMap<String, String>();
            if (!"".equals(userid)) {
                map.put("userId", userid);
            } else {
                settings = getSharedPreferences("random", Context.MODE_PRIVATE);
                String userId = settings.getString("9random", "");
                map.put("userId", userId);

            }
            map.put("barCode", barCode);
            map.put("page", page + "");
            map.put("pageSize", String.valueOf(PAGE_SIZE));
            List<Map<String, File>> fileParams = new ArrayList<Map<String, File>>();
            try {
                String result = CommantUtil.uploadSubmit(RequestPath.getScanUser, map, fileParams);
                Log.i("TTT", result);
                JSONTokener commentsParser = new JSONTokener(result);
                JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
                String success = jsonObject.getString("success");
                if ("true".equals(success)) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    scanUserCount = data.getString("scanUserCount");
                    JSONArray scanUsers = data.getJSONArray("scanUsers");
                    if (scanUsers.length() > 0) {
                        for (int i = 0; i < scanUsers.length(); i++) {
                            JSONTokener commentsP = new JSONTokener(scanUsers.get(i).toString());
                            JSONObject json = (JSONObject) commentsP.nextValue();
                            String userId = json.getString("userId");
                            String userName = json.getString("userName");
                            String alias = json.getString("alias");
                            String headImg = json.getString("headImg");

                            Map<String, String> info = new HashMap<String, String>();
                            // These rows have no kind key, and DetialAdapter treats them the same
                            // as kind "1".
                            info.put("userId", userId);
                            info.put("alias", alias);
                            info.put("userName", userName);
                            info.put("headImg", headImg);
                            datas2.add(info);
                        }
                        // The code is 2 when rows came back, 3 when the page was empty, and 4 when
                        // success was not "true" or the request failed.
                        Message msg = new Message();
                        msg.arg1 = 2;
                        resultHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.arg1 = 3;
                        resultHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.arg1 = 4;
                    resultHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.arg1 = 4;
                resultHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Message codes in arg1: 1 means the first page is ready, 2 means more rows were appended,
     * 3 means the requested page was empty, and 4 means loading a further page failed.
     */
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The Handler is built while the activity is constructed on the main thread. Its
            // no-argument constructor binds it to that thread's looper, so these view calls run
            // there.
            if (msg.arg1 == 1) {
                // scanUserCount is null after a failed first load, and TextView shows null as
                // empty text.
                commentCount.setText(scanUserCount);
                commentList.setAdapter(adapter);
            } else if (msg.arg1 == 2) {

                // Example: after a first page of 10 rows and a page-2 answer of 4 rows, datas
                // grows from 10 to 14 and the adapter is told to redraw.
                datas.addAll(datas2);
                adapter.notifyDataSetChanged();

                // onRefreshComplete must be called on the 2, 3 and 4 paths. Otherwise the
                // pull-up loading layout stays visible.
                mPullRefreshListView.onRefreshComplete();
            } else if (msg.arg1 == 3) {

                mPullRefreshListView.onRefreshComplete();
                Toast.makeText(CaptureResultAllActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
            } else if (msg.arg1 == 4) {
                // page is stepped back so the next pull asks for the same page again. Example:
                // page 2 fails, page returns to 1, and the next pull raises it to 2 once more.
                page--;
                mPullRefreshListView.onRefreshComplete();
            }

        }
    };

    // 数据适配器
    public class DetialAdapter extends BaseAdapter {
        /**
         * Holds the caller's list by reference, not a copy, so rows appended to datas appear after
         * notifyDataSetChanged.
         */
        private List<Map<String, String>> mList = null;// 适配器data数据

        private Context mContext;

        public DetialAdapter(Context mContext, List<Map<String, String>> list) {
            this.mContext = mContext;
            this.mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int arg0) {

            // getItem and getItemId return fixed values. getView reads mList directly by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row is inflated and its views are cached in a ViewHolder stored as the tag,
            // and recycled rows reuse that holder. The time view is hidden once, at inflation,
            // because these rows carry no time.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.jzj_circle_yue_detail_item, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.userName);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.time.setVisibility(View.GONE);
                holder.headImag = (ImageView) convertView.findViewById(R.id.profile_image);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Map<String, String> map2 = mList.get(position);
            // kind "2" is the empty-list placeholder from getScanUser, drawn with neither name nor
            // picture.
            if("2".equals(map2.get("kind"))){
                holder.name.setVisibility(View.GONE);
                holder.headImag.setVisibility(View.GONE);
            }else{
                // An empty alias falls back to userName.
                if(!"".equals(map2.get("alias"))) {
                    holder.name.setText(map2.get("alias"));
                }else{
                    holder.name.setText(map2.get("userName"));
                }
                ImageLoader.getInstance().displayImage(map2.get("headImg"), holder.headImag);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row's map is looked up again at click time. The id stored in the
                        // "isLogin" preferences decides the target: a signed-in user opens a
                        // message screen with their own id and the row's userId, and a guest is
                        // sent to login.
                        final Map<String, String> map2 = mList.get(position);
                        SharedPreferences settings = getSharedPreferences("isLogin", Context.MODE_PRIVATE);
                        String userid=settings.getString("userid","");
                        if(!"".equals(userid)){
                            Intent intent2=new Intent(mContext,SimpleMessageActivity.class);
                            intent2.putExtra("userId", userid);
                            intent2.putExtra("targetUserId", map2.get("userId"));
                            startActivity(intent2);
                        }else {
                            Intent intent2 = new Intent(mContext, LoginActivity.class);
                            startActivity(intent2);
                        }
                    }
                });
            }

            return convertView;
        }

        public class ViewHolder {
            TextView name;
            ImageView headImag;
            TextView time;
            LinearLayout itemLayout;
        }
    }

    // 商城详情
    class ChartTask extends AsyncTask<String, Integer, String> {
        /**
         * Kind of the tapped bar, saved in doInBackground for onPostExecute. onPostExecute passes
         * "1" for "1" and "0" for any other value.
         */
        String kind;

        String resStr = null;
        JSONObject jsonRes = null;
        String brandName = null;
        String shopName = null;
        String description = null;
        String responsiblePerson = null;
        String companyPhone = null;
        String contactPhone = null;
        String contactAddress = null;
        String qq = null;
        String netAddress = null;
        String imageAddress = null;

        @Override
        protected String doInBackground(String... params) {
            // The params are shop id, user id and kind, in that order, as click() passes them.
            String shopIdMess = params[0];
            String userid = params[1];
            kind = params[2];
            // Each task creates its own DefaultHttpClient and shuts its connection manager down in
            // finally, so no connection outlives the request. A non-200 status, an I/O error or
            // bad JSON all end in the "faile" result.
            HttpClient hc = new DefaultHttpClient();
            HttpPost request = new HttpPost(RequestPath.webResPath);
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            NameValuePair nameValuePairs = new BasicNameValuePair("shopId", shopIdMess);
            parameters.add(nameValuePairs);
            NameValuePair nameValuePairs2 = new BasicNameValuePair("userId", userid);
            parameters.add(nameValuePairs2);
            try {
                HttpEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
                request.setEntity(entity);
                HttpResponse response = hc.execute(request);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String res = EntityUtils.toString(response.getEntity(), "UTF-8");

                    JSONTokener commentsParser = new JSONTokener(res);
                    JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
                    resStr = jsonObject.getString("data");
                    // A JSON null in data reads back from getString as the text "null", which is
                    // treated as no such shop.
                    if ("null".equals(resStr)) {
                        return "faile";
                    }
                    JSONTokener jsonTokener = new JSONTokener(resStr);
                    JSONObject jsonObject2 = (JSONObject) jsonTokener.nextValue();
                    shopName = jsonObject2.getString("shopName");
                    description = jsonObject2.getString("description");
                    responsiblePerson = jsonObject2.getString("responsiblePerson");
                    companyPhone = jsonObject2.getString("companyPhone");
                    contactPhone = jsonObject2.getString("contactPhone");
                    contactAddress = jsonObject2.getString("contactAddress");
                    qq = jsonObject2.getString("qq");
                    netAddress = jsonObject2.getString("netAddress");
                    imageAddress = jsonObject2.getString("imageAddress");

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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only a successful load opens the shop screen. Failures show nothing.
            if ("success".equals(result)) {
                Intent intent = new Intent(CaptureResultAllActivity.this, AgentActivity.class);
                intent.putExtra("agentName", shopName);
                intent.putExtra("brandIntroduce", description);
                intent.putExtra("chargePersion", responsiblePerson);
                intent.putExtra("companyPhone", companyPhone);
                intent.putExtra("mobilePhone", contactPhone);
                intent.putExtra("address", contactAddress);
                intent.putExtra("netAddress", netAddress);
                intent.putExtra("imageAddress", imageAddress);
                intent.putExtra("productId", productId);
				if("1".equals(kind)){
					intent.putExtra("kind","1");
				}else{
					intent.putExtra("kind","0");
				}
                startActivity(intent);
            }
        }
    }

    //网店实体店
    class WeborMenTask extends AsyncTask<String, Integer, String> {
        JSONArray resArray = null;
        JSONObject jsonRes = null;
        String kind = null;
        /**
         * Bars are built in this task's own list and handed to histograms only in onPostExecute,
         * on the main thread. The list behind a chart is therefore never filled from the
         * background.
         */
        List<Histogram> bars = new ArrayList<Histogram>();

        @Override
        protected String doInBackground(String... params) {
            String productId = params[0];
            kind = params[1];
            String userid = params[2];
            HttpClient hc = new DefaultHttpClient();
            HttpPost request = new HttpPost(RequestPath.webormenPath);
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            NameValuePair nameValuePairs = new BasicNameValuePair("productId", productId);
            NameValuePair nameValuePairs2 = new BasicNameValuePair("kind", kind);
            parameters.add(nameValuePairs);
            parameters.add(nameValuePairs2);
            // userId is sent only when MainActivity.userid is non-empty, so an id passed in
            // params[2] for a guest is left out of the request.
            if (!"".equals(MainActivity.userid)) {
                NameValuePair nameValuePairs3 = new BasicNameValuePair("userId", userid);
                parameters.add(nameValuePairs3);
            }

            try {
                HttpEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
                request.setEntity(entity);
                HttpResponse response = hc.execute(request);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String res = EntityUtils.toString(response.getEntity(), "UTF-8");
                    JSONTokener commentsParser = new JSONTokener(res);
                    JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
                    resArray = jsonObject.getJSONArray("data");

                    //找出最大的商店价格
                    JSONTokener json1 = new JSONTokener(resArray.get(0).toString());
                    JSONObject shopJson = (JSONObject) json1.nextValue();
                    String firstPrice = shopJson.getString("shopProductPrice");
                    float bigPrice = "".equals(NullFomat.nullSafeString2(firstPrice)) ? 0 : Float.parseFloat(firstPrice);
                    // Sets chartPrice to one and a half times the highest non-empty price, cut to
                    // an int, which leaves room above the tallest bar. Example: prices 20, 50 and
                    // 30 give bigPrice 50 and chartPrice 75. A single price of 33 gives (int) 49.5
                    // = 49.
                    for (int i = 0; i < resArray.length(); i++) {
                        JSONTokener json4 = new JSONTokener(resArray.get(i).toString());
                        JSONObject shopJson4 = (JSONObject) json4.nextValue();
                        String shopProductPrice = shopJson4.getString("shopProductPrice");
                        if(!"".equals(NullFomat.nullSafeString2(shopProductPrice))) {
                            float temp = Float.parseFloat(shopProductPrice);
                            if (bigPrice < temp) {
                                bigPrice = temp;
                                chartPrice = (int) (temp*1.5);
                            } else {
                                chartPrice = (int) (bigPrice*1.5);
                            }
                        }
                    }
                    for (int i = 0; i < resArray.length(); i++) {
                        JSONTokener json2 = new JSONTokener(resArray.get(i).toString());
                        JSONObject shopJson2 = (JSONObject) json2.nextValue();
                        String shopName = shopJson2.getString("shopName");
                        String shopProductPrice = shopJson2.getString("shopProductPrice");
                        String shopId = shopJson2.getString("shopId");

                        // Entries with an empty price get no bar, so bar positions can differ from
                        // positions in the data array. The colour still follows the array index i.
                        if(!"".equals(NullFomat.nullSafeString2(shopProductPrice))) {
                            float price = Float.parseFloat(shopProductPrice);
                            Histogram histogram = new Histogram();
                            // Bar height is the price as a percentage of chartPrice. Example: a
                            // price of 50 with chartPrice 75 gives about 66.7.
                            histogram.setPercentage(price / chartPrice * 100);
                            histogram.setValue(price);
                            // All four branches pick colors[i % 5]. Example: i=7 gives colors[2],
                            // i=12 gives colors[2] and i=16 gives colors[1].
                            if(i<5){
                                histogram.setColor(colors[i]);
                            }else if(i<10&&i>=5){
                                histogram.setColor(colors[i-5]);
                            }else if(i<15&&i>=10){
                                histogram.setColor(colors[i-10]);
                            }else{
                                histogram.setColor(colors[i % colors.length]);
                            }
                            histogram.setKind(kind);
                            histogram.setShopId(shopId);
                            histogram.setShopName(shopName);
                            bars.add(histogram);
                        }
                    }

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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The result is used only if this task's kind still matches the static kind, which is
            // the panel the user opened last.
            if ("success".equals(result) && kind.equals(CaptureResultAllActivity.kind)) {
                // histograms is replaced rather than filled, so the list cleared in WebOrMen is
                // dropped and click() sees exactly the bars given to this adapter.
                histograms = bars;
                if ("1".equals(kind)) {
                    // A new adapter is made for each load. It holds this activity as its callback,
                    // so bar taps reach click(). kind "1" draws into the web chart and any other
                    // kind into the store chart.
                    mChartadapter = new HistogramAdapter(CaptureResultAllActivity.this,histograms,CaptureResultAllActivity.this);
                    mChartadapter.setHistograms(histograms);
                    weblayout_hv.setAdapter(mChartadapter);
                } else {
                    mChartadapter = new HistogramAdapter(CaptureResultAllActivity.this,histograms,CaptureResultAllActivity.this);
                    mChartadapter.setHistograms(histograms);
                    menlayout_hv.setAdapter(mChartadapter);
                }
            }
        }
    }

    /**
     * Scale for bar percentages. WeborMenTask writes it and reads it within the same run, and it
     * keeps its last value between tasks.
     */
    int chartPrice;
    //收藏
    class SaveTask extends AsyncTask<String, Integer, String> {
        /**
         * type "1" adds the favourite and "2" removes it. onPostExecute picks the toast from this
         * value.
         */
        String type;
        String resStr = null;
        JSONObject jsonRes = null;

        @Override
        protected String doInBackground(String... params) {
            String productId = params[0];
            type = params[1];
            String target = params[2];
            String userid = params[3];
            HttpClient hc = new DefaultHttpClient();
            HttpPost request = new HttpPost(RequestPath.savePath);
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            NameValuePair nameValuePairs = new BasicNameValuePair("userId", userid);
            parameters.add(nameValuePairs);
            NameValuePair nameValuePairs2 = new BasicNameValuePair("collectId", productId);
            NameValuePair nameValuePairs3 = new BasicNameValuePair("type", type);
            NameValuePair nameValuePairs4 = new BasicNameValuePair("target", target);
            parameters.add(nameValuePairs2);
            parameters.add(nameValuePairs3);
            parameters.add(nameValuePairs4);

            try {
                HttpEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
                request.setEntity(entity);
                HttpResponse response = hc.execute(request);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String res = EntityUtils.toString(response.getEntity(), "UTF-8");
                    JSONTokener commentsParser = new JSONTokener(res);
                    JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
                    resStr = jsonObject.getString("data");

                    // A positive number in data counts as success. Zero, a negative number or
                    // non-numeric text counts as failure, the last through the
                    // NumberFormatException catch.
                    int data = Integer.parseInt(resStr);
                    if (data > 0) {
                        return "success";
                    } else {
                        return "faile";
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
            // A failure shows no toast, and the icon and stored flag already changed in save() are
            // left as they are.
            if ("success".equals(result)) {
                if ("1".equals(type)) {
                    Toast.makeText(CaptureResultAllActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CaptureResultAllActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
                }

            }

        }
    }

    //代理商详情
    class DetailsTask extends AsyncTask<String, Integer, String> {
        String resStr = null;
        JSONObject jsonRes = null;
        String brandName = null;
        String agentName = null;
        String brandIntroduce = null;
        String chargePersion = null;
        String companyPhone = null;
        String mobilePhone = null;
        String address = null;
        String qq = null;
        String netAddress = null;
        String imageAddress = null;

        @Override
        protected String doInBackground(String... params) {

            String agentId = params[0];

            HttpClient hc = new DefaultHttpClient();
            HttpPost request = new HttpPost(RequestPath.detailsPath);
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            NameValuePair nameValuePairs = new BasicNameValuePair("agentId", agentId);
            parameters.add(nameValuePairs);
            try {
                HttpEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
                request.setEntity(entity);
                HttpResponse response = hc.execute(request);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String res = EntityUtils.toString(response.getEntity(), "UTF-8");
                    JSONTokener commentsParser = new JSONTokener(res);
                    JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
                    resStr = jsonObject.getString("data");
                    // The text "null" means no agent exists for this id, and onPostExecute reports
                    // that with a toast.
                    if(!"null".equals(resStr)){
                        JSONTokener jsonTokener = new JSONTokener(resStr);
                        JSONObject jsonObject2 = (JSONObject) jsonTokener.nextValue();
                        brandName = jsonObject2.getString("brandName");
                        agentName = jsonObject2.getString("agentName");
                        brandIntroduce = jsonObject2.getString("brandIntroduce");
                        chargePersion = jsonObject2.getString("chargePersion");
                        companyPhone = jsonObject2.getString("companyPhone");
                        mobilePhone = jsonObject2.getString("mobilePhone");
                        address = jsonObject2.getString("address");
                        qq = jsonObject2.getString("qq");
                        netAddress = jsonObject2.getString("netAddress");
                        imageAddress = jsonObject2.getString("imageAddress");

                        return "success";
                    }else{
                        return "faile";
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
                Intent intent = new Intent(CaptureResultAllActivity.this, AgentActivity.class);
                intent.putExtra("agentName", agentName);
                intent.putExtra("brandIntroduce", brandIntroduce);
                intent.putExtra("chargePersion", chargePersion);
                intent.putExtra("companyPhone", companyPhone);
                intent.putExtra("mobilePhone", mobilePhone);
                intent.putExtra("address", address);
                intent.putExtra("netAddress", netAddress);
                intent.putExtra("productId", productId);
                intent.putExtra("imageAddress", imageAddress);
                // kind "agent" tells this launch apart from the shop launches in ChartTask, which
                // pass "0" or "1".
                intent.putExtra("kind", "agent");
                startActivity(intent);
            }else{
                // Network and parse failures also end here, so they show the same no-agent toast.
                Toast.makeText(CaptureResultAllActivity.this, "没有代理商信息", Toast.LENGTH_SHORT).show();

            }

        }
    }

    //评分处理
    class MyTask extends AsyncTask<String, Integer, String> {
        String resStr = null;
        JSONObject jsonRes = null;

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the name of the chosen vote field. It is sent as the form key with a
            // fixed value, and params[1] is the product id.
            String result = params[0];
            String productId = params[1];
            HttpClient hc = new DefaultHttpClient();
            HttpPost request = new HttpPost(RequestPath.pingpath);
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            NameValuePair nameValuePairs = new BasicNameValuePair(result, "123");
            NameValuePair nameValuePairs2 = new BasicNameValuePair("productId", productId);
            parameters.add(nameValuePairs);
            parameters.add(nameValuePairs2);
            try {
                HttpEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
                request.setEntity(entity);
                HttpResponse response = hc.execute(request);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String res = EntityUtils.toString(response.getEntity(), "UTF-8");
                    JSONTokener commentsParser = new JSONTokener(res);
                    JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
                    resStr = jsonObject.getString("data");
                    int data = Integer.parseInt(resStr);
                    // Success needs a positive number in data, and only then does the toast
                    // appear. The count on screen was already raised in choose, whatever the
                    // outcome here.
                    if (data > 0) {
                        return "success";
                    } else {
                        return "faile";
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
                Toast.makeText(CaptureResultAllActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
