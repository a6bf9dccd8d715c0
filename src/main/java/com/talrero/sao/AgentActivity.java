/*
 * Shows the details of one agent, maker or store passed in through the launching Intent, and lets
 * that entry be forwarded to AddShopActivity. onCreate inflates the layout and then runs initView,
 * which reads every extra into fields and views, picks a label set from kind and loads the image;
 * productId is only known after that, so the SharedPreferences lookup must follow initView.
 * addShop reads the displayed text back out of the views and forwards it with kind, productId and
 * the raw image address.
 */
package com.talrero.sao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrero.utils.NullFomat;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 跳转到代理商信息页面，
 * 该页面包括品牌代理商，生产商，实体店，网店，的详细信息
 * 根据上一个页面传过来的数据来显示
 */
public class AgentActivity extends Activity {

    /**
     * Set from the "kind" extra; "agent", "make", "1" and "0" each select a label set in initView,
     * while any other value, including null, leaves the layout's own labels and does not touch
     * addImage.
     */
    private String kind;
    private ImageView addImage;
    /**
     * Key for the "chooseButton" preference lookup; it stays null until initView has read the
     * Intent.
     */
    private String productId;
    private String userid;
    /**
     * Kept unformatted so that addShop forwards exactly the address that was handed to
     * ImageLoader.
     */
    private String imageAddressRes;
    private ImageView imageAddress;
    private TextView group07TV;
    private TextView group06TV;
    private TextView group05TV;
    private TextView group04TV;
    private TextView group03TV;
    private TextView group02TV;
    private TextView group01TV;
    private TextView agentName;
    private TextView brandIntroduce;
    private TextView address;
    private TextView chargePersion;
    private TextView companyPhone;
    private TextView netAddress;
    private TextView mobilePhone;

    /**
     * Maps a productId to a stored flag; isSave receives that flag for this product, or false when
     * nothing was stored under the key.
     */
    SharedPreferences settings;
    boolean isSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
        setContentView(R.layout.activity_agent);
        // Must run before the lookup below, because it is what assigns productId.
        initView();
        //声明SharedPreferences对象并获取
        settings = getSharedPreferences("chooseButton", MODE_PRIVATE);
        isSave = settings.getBoolean(productId, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name here must match the one in onPause so that the two calls pair up.
        MobclickAgent.onPageStart("品牌商信息");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("品牌商信息");
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化控件并根据上个页面传过来的数据进行显示
     */
    public void initView() {
        agentName = (TextView) findViewById(R.id.agentName);
        brandIntroduce = (TextView) findViewById(R.id.brandIntroduce);
        address = (TextView) findViewById(R.id.address);
        chargePersion = (TextView) findViewById(R.id.chargePersion);
        companyPhone = (TextView) findViewById(R.id.companyPhone);
        netAddress = (TextView) findViewById(R.id.netAddress);
        mobilePhone = (TextView) findViewById(R.id.mobilePhone);
        group01TV = (TextView) findViewById(R.id.group01TV);
        group02TV = (TextView) findViewById(R.id.group02TV);
        group03TV = (TextView) findViewById(R.id.group03TV);
        group04TV = (TextView) findViewById(R.id.group04TV);
        group05TV = (TextView) findViewById(R.id.group05TV);
        group06TV = (TextView) findViewById(R.id.group06TV);
        group07TV = (TextView) findViewById(R.id.group07TV);

        imageAddress = (ImageView) findViewById(R.id.imageAddress);
        addImage = (ImageView) findViewById(R.id.imageView2);
        // A missing extra comes back as null; each text value passes through
        // NullFomat.nullSafeString2 before display, but the image address goes to ImageLoader as
        // it stands.
        Intent intent = getIntent();
        String agentNameRes = intent.getStringExtra("agentName");
        String brandIntroduceRes = intent.getStringExtra("brandIntroduce");
        String addressRes = intent.getStringExtra("address");
        String chargePersionRes = intent.getStringExtra("chargePersion");
        String companyPhonerRes = intent.getStringExtra("companyPhone");
        String netAddressRes = intent.getStringExtra("netAddress");
        String mobilePhoneRes = intent.getStringExtra("mobilePhone");
        imageAddressRes = intent.getStringExtra("imageAddress");
        productId = intent.getStringExtra("productId");
        kind = intent.getStringExtra("kind");

        // Calling equals on the literal means a null kind simply matches no branch instead of
        // throwing.
        if ("agent".equals(kind)) {
            group01TV.setText("代理商简介：");
            group02TV.setText("代理商信息");
            group03TV.setText("代理商地址：");
            group04TV.setText("代理商联系人：");
            group05TV.setText("代理商电话：");
            group06TV.setText("代理商网址：");
            group07TV.setText("代理商其他联系方式：");
        } else if ("make".equals(kind)) {
            group01TV.setText("生产商简介：");
            group02TV.setText("生产商信息");
            group03TV.setText("生产商地址：");
            group04TV.setText("生产商联系人：");
            group05TV.setText("生产商电话：");
            group06TV.setText("生产商网址：");
            group07TV.setText("生产商其他联系方式：");
        } else if ("1".equals(kind)) {
            group01TV.setText("网店简介：");
            group02TV.setText("网店信息");
            group03TV.setText("网店地址：");
            group04TV.setText("网店联系人：");
            group05TV.setText("网店电话：");
            group06TV.setText("网店网址：");
            group07TV.setText("网店其他联系方式：");
            // Only the two store kinds, "1" and "0", make the add-shop image visible; agent and
            // maker pages leave it as the layout sets it.
            addImage.setVisibility(View.VISIBLE);
        } else if ("0".equals(kind)) {
            group01TV.setText("实体店简介：");
            group02TV.setText("实体店信息");
            group03TV.setText("实体店地址：");
            group04TV.setText("实体店联系人：");
            group05TV.setText("实体店电话：");
            group06TV.setText("实体店网址：");
            group07TV.setText("实体店其他联系方式：");
            addImage.setVisibility(View.VISIBLE);
        }

        agentName.setText(NullFomat.nullSafeString2(agentNameRes));
        brandIntroduce.setText(NullFomat.nullSafeString2(brandIntroduceRes));
        address.setText(NullFomat.nullSafeString2(addressRes));
        chargePersion.setText(NullFomat.nullSafeString2(chargePersionRes));
        companyPhone.setText(NullFomat.nullSafeString2(companyPhonerRes));
        netAddress.setText(NullFomat.nullSafeString2(netAddressRes));
        mobilePhone.setText(NullFomat.nullSafeString2(mobilePhoneRes));

        //设置图片
        ImageLoader.getInstance().displayImage(imageAddressRes, imageAddress);

    }

    /**
     * 监听返回按钮
     */
    public void back(View view) {
        finish();
    }

    /**
     * 当点击添加门店时跳转到添加门店页面
     */
    public void addShop(View view) {
        // Values are read back from the TextViews, so the next page receives the null-formatted
        // text that is on screen, not the raw extras.
        Intent intent = new Intent(this, AddShopActivity.class);
        intent.putExtra("agentName", agentName.getText().toString());
        intent.putExtra("brandIntroduce", brandIntroduce.getText().toString());
        intent.putExtra("address", address.getText().toString());
        intent.putExtra("chargePersion", chargePersion.getText().toString());
        intent.putExtra("companyPhone", companyPhone.getText().toString());
        intent.putExtra("netAddress", netAddress.getText().toString());
        intent.putExtra("mobilePhone", mobilePhone.getText().toString());
        intent.putExtra("image", imageAddressRes);

        intent.putExtra("kind", kind);
        intent.putExtra("productId", productId);
        startActivity(intent);
    }

}
