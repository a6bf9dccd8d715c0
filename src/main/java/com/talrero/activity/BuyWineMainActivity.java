/*
 * Hosts a shop fragment and a wine fragment in one container and switches between them from two
 * tab buttons, recoloring the tab labels and toggling two underline views. onCreate posts initView
 * to a Handler, so the layout is wired after onCreate returns. initView reuses fragments restored
 * by tag or creates new ones, and builds the arrays that onTabClicked indexes with
 * currentTabIndex, so tab clicks need initView to have run first. The title TextView is held in a
 * static field that onActivityResult fills with the city picked in chooseCity.
 */
package com.talrero.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrero.buy.SearchProductActivity;
import com.talrero.chajiujiademo.BuyShopMainActivity;
import com.talrero.chajiujiademo.WineMainActivity;
import com.talrero.chat.BaseActivity;
import com.talrero.city.CityListActivity;
import com.jiuchacha.jcc.R;

public class BuyWineMainActivity extends BaseActivity {

    public BuyShopMainActivity shopFragment;
    private WineMainActivity wineFragment;
    /**
     * Index 0 is the shop fragment and index 1 the wine fragment, matching textviews and
     * currentTabIndex.
     */
    private Fragment[] fragments;

    // 用于展示商城和酒街的TextView
	private TextView[] textviews;
    private int index;

    // 当前fragment的index
    private int currentTabIndex;
    /**
     * Static so it can be reached without this instance; onDestroy clears it.
     */
    public static TextView titlePosition;
    RelativeLayout shopLayout;
    RelativeLayout wineLayout;

    TextView shopTV;
    TextView wineTV;
	View line01;
	View line02;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_main);
		
        Handler handler = new Handler();
        // A zero delay still runs initView on a later pass of the main thread's message queue, not
        // inside onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initView();
            }
        }, 0);
		
    }

    @Override
    protected void onDestroy() {
        // Cleared only when the view belongs to this activity, so a newer instance's title view is
        // not dropped.
        if (titlePosition != null && titlePosition.getContext() == this) {
            titlePosition = null;
        }
        super.onDestroy();
    }
	
    public void initView() {
		line01 = (View)findViewById(R.id.line01);
		line02 = (View)findViewById(R.id.line02);
        titlePosition = (TextView) findViewById(R.id.titlePosition);

        // After recreation the fragment manager brings back the tagged fragments; both must come
        // back with the right types to be reused, otherwise two new ones are made.
        Fragment restoredShop = getSupportFragmentManager().findFragmentByTag("shop");
        Fragment restoredWine = getSupportFragmentManager().findFragmentByTag("wine");
        if (restoredShop instanceof BuyShopMainActivity && restoredWine instanceof WineMainActivity) {
            shopFragment = (BuyShopMainActivity) restoredShop;
            wineFragment = (WineMainActivity) restoredWine;
        } else {
            shopFragment = new BuyShopMainActivity();
            wineFragment = new WineMainActivity();
        }

        fragments = new Fragment[]{shopFragment, wineFragment};
        textviews = new TextView[2];
        textviews[0] = (TextView) findViewById(R.id.textView2);
        textviews[1] = (TextView) findViewById(R.id.textView3);
        // The shop label starts highlighted, matching currentTabIndex's default of 0.
        textviews[0].setTextColor(Color.parseColor("#FFFFFF"));

        FragmentTransaction initTrx = getSupportFragmentManager().beginTransaction();
        // The isAdded checks keep a restored fragment from being added to the container a second
        // time.
        if (!shopFragment.isAdded()) {
            initTrx.add(R.id.fragment_container, shopFragment, "shop");
        }
        if (!wineFragment.isAdded()) {
            initTrx.add(R.id.fragment_container, wineFragment, "wine");
        }
        initTrx.hide(wineFragment).show(shopFragment)
                .commit();
    }

    public void onTabClicked(View view) {
        switch (view.getId()) {
            case R.id.shopLayout:
                index = 0;
                // Re-clicking the current tab skips the transaction but still recolors the labels
                // and replays the animation.
                if (currentTabIndex != index) {
                    FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
                    trx.hide(fragments[currentTabIndex]);
                    if (!fragments[index].isAdded()) {
                        trx.add(R.id.fragment_container, fragments[index]);
                    }
                    trx.show(fragments[index]).commit();
                }
				line01.setVisibility(View.VISIBLE);
				line02.setVisibility(View.GONE);
                // The old tab is greyed before currentTabIndex moves; when both indices are equal
                // the same label ends up white.
                textviews[currentTabIndex].setTextColor(0xff999999);
                textviews[index].setTextColor(0xffffffff);
                currentTabIndex = index;
                Animation mExpandAnimation = AnimationUtils.loadAnimation(this, R.anim.buy_float_expand);
                // floatLayout is a static view on the shop fragment class, shown with the expand
                // animation on each shop-tab click.
                BuyShopMainActivity.floatLayout.setVisibility(View.VISIBLE);
                BuyShopMainActivity.floatLayout.setAnimation(mExpandAnimation);
                break;
            case R.id.wineLayout:
                index = 1;
                if (currentTabIndex != index) {
                    FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
                    trx.hide(fragments[currentTabIndex]);
                    if (!fragments[index].isAdded()) {
                        trx.add(R.id.fragment_container, fragments[index]);
                    }
                    trx.show(fragments[index]).commit();
                }
                textviews[currentTabIndex].setTextColor(0xff999999);
                textviews[index].setTextColor(0xffffffff);
                currentTabIndex = index;
				line01.setVisibility(View.GONE);
				line02.setVisibility(View.VISIBLE);
			default:
			break;
        }
    }

    public void Share(View view) {
    }

    public void chooseCity(View view) {
        Intent intent = new Intent(this,CityListActivity.class);
        // An empty city means no location yet, so a placeholder is passed; otherwise the city
        // suffix is stripped, and onActivityResult appends it again.
        if (!"".equals(BuyShopMainActivity.mLocationCity)) {
            intent.putExtra("currentcity",BuyShopMainActivity.mLocationCity.replace("市",""));
        }else{
            intent.putExtra("currentcity","定位中");
        }
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches chooseCity; only result code 1 updates the title.
        if (requestCode == 0 && resultCode == 1) {
            String city = data.getStringExtra("city");
            titlePosition.setText(city + "市");
        }
    }

    public void openSearch(View view) {
        Intent intent = new Intent(this,SearchProductActivity.class);
        startActivity(intent);
    }

}
