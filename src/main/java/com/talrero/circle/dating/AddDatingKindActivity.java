/*
 * Shows a screen of activity kinds and opens the matching creation screen when one is tapped.
 * addDating maps each tapped image to a target: imageView1 to imageView7 open AddDatingActivity
 * with typeId "1" to "7", imageView8 opens RedPacketDatingActivity with no typeId, and imageView9
 * opens TouAddDatingActivity with typeId "9". onResume and onPause report page start and end to
 * the Umeng analytics agent under one page name.
 */
package com.talrero.circle.dating;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

public class AddDatingKindActivity extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.jzj_circle_yue_kind);

	}
	
	protected void onResume() {
    	super.onResume();
    	// The page name passed to onPageStart must equal the one given to onPageEnd in onPause so
    	// the analytics agent can pair the two calls.
    	MobclickAgent.onPageStart("选择活动种类");
    	MobclickAgent.onResume(this);
    }

    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd("选择活动种类");
    	MobclickAgent.onPause(this);
    }
    
    //返回
	public void back(View v){
		this.finish();
	}
	
	public void addDating(View v){
		
		// No case calls finish after startActivity, so this screen stays on the back stack and
		// pressing back on a creation screen returns here.
		switch(v.getId()){
		case R.id.imageView1:
			
			Intent intent1 = new Intent(AddDatingKindActivity.this, AddDatingActivity.class);
			intent1.putExtra("typeId", "1");
			startActivity(intent1);
			
			break;
			
		case R.id.imageView2:
			Intent intent2 = new Intent(AddDatingKindActivity.this, AddDatingActivity.class);
			intent2.putExtra("typeId", "2");
			startActivity(intent2);
			
			break;
			
		case R.id.imageView3:
			
			Intent intent3 = new Intent(AddDatingKindActivity.this, AddDatingActivity.class);
			intent3.putExtra("typeId", "3");
			startActivity(intent3);
			
			break;
			
		case R.id.imageView4:
			Intent intent4 = new Intent(AddDatingKindActivity.this, AddDatingActivity.class);
			intent4.putExtra("typeId", "4");
			startActivity(intent4);
			
			break;
			
		case R.id.imageView5:
			Intent intent5 = new Intent(AddDatingKindActivity.this, AddDatingActivity.class);
			intent5.putExtra("typeId", "5");
			startActivity(intent5);
			
			break;
			
		case R.id.imageView6:
			
			Intent intent6 = new Intent(AddDatingKindActivity.this, AddDatingActivity.class);
			intent6.putExtra("typeId", "6");
			startActivity(intent6);
			
			break;
			
		case R.id.imageView7:
			
			Intent intent7 = new Intent(AddDatingKindActivity.this, AddDatingActivity.class);
			intent7.putExtra("typeId", "7");
			startActivity(intent7);

			break;
			
		case R.id.imageView8://红包活动
			
			Intent intent = new Intent(AddDatingKindActivity.this, RedPacketDatingActivity.class);
			startActivity(intent);

			break;
			
		case R.id.imageView9:

			Intent intent9 = new Intent(AddDatingKindActivity.this, TouAddDatingActivity.class);
			intent9.putExtra("typeId", "9");
			startActivity(intent9);

			break;
		}
	}
}
