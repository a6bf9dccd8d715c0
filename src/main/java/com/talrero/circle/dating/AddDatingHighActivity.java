/*
 * Edits the advanced settings of a dating entry. It receives the current values as intent extras,
 * shows them in text fields, four on/off icons and six requirement buttons, lets the user change
 * them, then hands every value back to the caller as result extras. onCreate must run initView
 * before filling the widgets, because the widget fields stay null until then. The four switch
 * flags are strings where "1" means on, and the chosen requirements live in applyNeedIds as code
 * strings that needImput keeps in step with the button colours. Picked times live only in the two
 * TextViews until submit reads them back.
 */
package com.talrero.circle.dating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrero.custom.DateTimePickerDialog;
import com.jiuchacha.jcc.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AddDatingHighActivity extends Activity {
	
	TextView statrTime;
	TextView endTime;
	
	/**
	 * Each string starts empty and is replaced by the matching extra in onCreate; submit writes
	 * them back under the same keys, so the keys in both places must stay identical.
	 */
	String applyStartTime="";
	String applyEndTime="";
	String datingSponsor="";
	String datingContractors="";
	String allowPush="";
	String synchroJzj="";
	String allowShenHeApply="";
	String allowEveryOneSee="";
	/**
	 * Never shown or edited on this screen; it is only carried from the incoming extras to the
	 * result so the caller gets it back unchanged.
	 */
	String datingMoney="";
	EditText zhubanET;
	EditText chengbanET;
	
	/**
	 * Starts as an empty list but is replaced in onCreate by the list from the extras; needImput
	 * then adds and removes codes in place, and submit casts it back to ArrayList, which holds
	 * because both sources supply an ArrayList.
	 */
	List<String> applyNeedIds = new ArrayList<String>();//3：必须在其它公司上班 4：必须有公司邮箱认证  5：必须告知现担任职位  6：需要留下性别 7：需要留下年龄  8：需要留下个人备注
	
	ImageView isPush;
	ImageView isJzj;
	ImageView isShen;
	ImageView isSee;
	
	Button companyBtn;
	Button emailBtn;
	Button zhiweiBtn;
	Button sexBtn;Button ageBtn;Button beiBtn;
	
	Bundle bd;
	
protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.jzj_circle_yue_high);
		
		initView();
		
		Intent intent = getIntent(); 
		bd = intent.getExtras();
		datingMoney = bd.getString("datingMoney");
		applyStartTime = bd.getString("applyStartTime");
		applyEndTime = bd.getString("applyEndTime");
		datingSponsor = bd.getString("datingSponsor");
		datingContractors = bd.getString("datingContractors");
		allowPush = bd.getString("allowPush");
		synchroJzj = bd.getString("synchroJzj");
		allowShenHeApply = bd.getString("allowShenHeApply");
		allowEveryOneSee = bd.getString("allowEveryOneSee");
		applyNeedIds = bd.getStringArrayList("applyNeedIds");
		
		statrTime.setText(applyStartTime);
		endTime.setText(applyEndTime);
		zhubanET.setText(datingSponsor);
		chengbanET.setText(datingContractors);
		// A flag counts as on only when it equals "1"; null, empty or any other value shows the
		// closed icon.
		if ("1".equals(allowPush))
			isPush.setImageResource(R.drawable.open_icon);
		else
			isPush.setImageResource(R.drawable.close_icon);
		if ("1".equals(synchroJzj))
			isJzj.setImageResource(R.drawable.open_icon);
		else
			isJzj.setImageResource(R.drawable.close_icon);
		if ("1".equals(allowShenHeApply))
			isShen.setImageResource(R.drawable.open_icon);
		else
			isShen.setImageResource(R.drawable.close_icon);
		if ("1".equals(allowEveryOneSee))
			isSee.setImageResource(R.drawable.open_icon);
		else
			isSee.setImageResource(R.drawable.close_icon);
		// Only codes present in the list get the orange background with white text here; buttons
		// whose code is absent keep the look the layout gives them.
		if(applyNeedIds.contains("3")){
			companyBtn.setBackgroundColor(Color.rgb(252, 115, 0));
			companyBtn.setTextColor(Color.rgb(255, 255, 255));
		}
		if(applyNeedIds.contains("4")){
			emailBtn.setBackgroundColor(Color.rgb(252, 115, 0));
			emailBtn.setTextColor(Color.rgb(255, 255, 255));
		}
		if(applyNeedIds.contains("5")){
			zhiweiBtn.setBackgroundColor(Color.rgb(252, 115, 0));
			zhiweiBtn.setTextColor(Color.rgb(255, 255, 255));
		}
		if(applyNeedIds.contains("6")){
			sexBtn.setBackgroundColor(Color.rgb(252, 115, 0));
			sexBtn.setTextColor(Color.rgb(255, 255, 255));
		}
		if(applyNeedIds.contains("7")){
			ageBtn.setBackgroundColor(Color.rgb(252, 115, 0));
			ageBtn.setTextColor(Color.rgb(255, 255, 255));
		}
		if(applyNeedIds.contains("8")){
			beiBtn.setBackgroundColor(Color.rgb(252, 115, 0));
			beiBtn.setTextColor(Color.rgb(255, 255, 255));
		}
		
	}
/**
 * Binds every widget field to the inflated layout, so it must run after setContentView or
 * findViewById finds nothing.
 */
public void initView(){
	
	zhubanET = (EditText) findViewById(R.id.zhubanET);
	chengbanET = (EditText) findViewById(R.id.chengbanET);
	statrTime = (TextView) findViewById(R.id.time1);
	endTime = (TextView) findViewById(R.id.time2);
	isPush = (ImageView)findViewById(R.id.isPush);
	isJzj = (ImageView)findViewById(R.id.isJzj);
	isShen = (ImageView)findViewById(R.id.isShen);
	isSee = (ImageView)findViewById(R.id.isSee);
	
	companyBtn = (Button) findViewById(R.id.companyBtn);
	zhiweiBtn= (Button) findViewById(R.id.zhiweiBtn);
	emailBtn= (Button) findViewById(R.id.emailBtn);
	sexBtn= (Button) findViewById(R.id.sexBtn);
	beiBtn= (Button) findViewById(R.id.beiBtn);
	ageBtn= (Button) findViewById(R.id.ageBtn);
}
//选择要填的信息
public void needImput(View v){
	// Each button toggles one code: orange with white text means selected and the code is in the
	// list, white with dark grey text means not selected and the code is absent.
	int id=v.getId();
	switch (id) {
	case R.id.companyBtn:
		if(applyNeedIds.contains("3")){
			companyBtn.setBackgroundColor(Color.rgb(255, 255, 255));
			companyBtn.setTextColor(Color.rgb(51, 51, 51));
			// indexOf cannot return -1 here because contains was checked first; remove(int) then
			// drops that single entry, so a code toggled on and off repeatedly never builds up
			// duplicates.
			int index = applyNeedIds.indexOf("3");
			applyNeedIds.remove(index);
		}else{
			companyBtn.setBackgroundColor(Color.rgb(252, 115, 0));
			companyBtn.setTextColor(Color.rgb(255, 255, 255));
			applyNeedIds.add("3");
		}
		break;
		
	case R.id.zhiweiBtn:
		if(applyNeedIds.contains("5")){
			zhiweiBtn.setBackgroundColor(Color.rgb(255, 255, 255));
			zhiweiBtn.setTextColor(Color.rgb(51, 51, 51));
			int index = applyNeedIds.indexOf("5");
			applyNeedIds.remove(index);
		}else{
			zhiweiBtn.setBackgroundColor(Color.rgb(252, 115, 0));
			zhiweiBtn.setTextColor(Color.rgb(255, 255, 255));
			applyNeedIds.add("5");
		}
		break;
	case R.id.emailBtn:
		if(applyNeedIds.contains("4")){
			emailBtn.setBackgroundColor(Color.rgb(255, 255, 255));
			emailBtn.setTextColor(Color.rgb(51, 51, 51));
			int index = applyNeedIds.indexOf("4");
			applyNeedIds.remove(index);
		}else{
			emailBtn.setBackgroundColor(Color.rgb(252, 115, 0));
			emailBtn.setTextColor(Color.rgb(255, 255, 255));
			applyNeedIds.add("4");
		}
		break;
	case R.id.sexBtn:
		if(applyNeedIds.contains("6")){
			sexBtn.setBackgroundColor(Color.rgb(255, 255, 255));
			sexBtn.setTextColor(Color.rgb(51, 51, 51));
			int index = applyNeedIds.indexOf("6");
			applyNeedIds.remove(index);
		}else{
			sexBtn.setBackgroundColor(Color.rgb(252, 115, 0));
			sexBtn.setTextColor(Color.rgb(255, 255, 255));
			applyNeedIds.add("6");
		}
		break;
	case R.id.beiBtn:
		if(applyNeedIds.contains("8")){
			beiBtn.setBackgroundColor(Color.rgb(255, 255, 255));
			beiBtn.setTextColor(Color.rgb(51, 51, 51));
			int index = applyNeedIds.indexOf("8");
			applyNeedIds.remove(index);
		}else{
			beiBtn.setBackgroundColor(Color.rgb(252, 115, 0));
			beiBtn.setTextColor(Color.rgb(255, 255, 255));
			applyNeedIds.add("8");
		}
		break;
	case R.id.ageBtn:
		if(applyNeedIds.contains("7")){
			ageBtn.setBackgroundColor(Color.rgb(255, 255, 255));
			ageBtn.setTextColor(Color.rgb(51, 51, 51));
			int index = applyNeedIds.indexOf("7");
			applyNeedIds.remove(index);
		}else{
			ageBtn.setBackgroundColor(Color.rgb(252, 115, 0));
			ageBtn.setTextColor(Color.rgb(255, 255, 255));
			applyNeedIds.add("7");
		}
		break;
	}
}

//返回按钮
public void back(View v){
	this.finish();
}
//开始时间
public void chickStartDate(View v){
	// The picker opens at the current time rather than at the value already in the field; the
	// listener formats the chosen millisecond time with getStringDate and puts it into statrTime.
	DateTimePickerDialog dateTimePicKDialog=new DateTimePickerDialog(AddDatingHighActivity.this, System.currentTimeMillis());
    dateTimePicKDialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener()
    {
	 public void OnDateTimeSet(AlertDialog dialog, long date) {
 		String datetime = getStringDate(date);
        statrTime.setText(datetime);
	 }
    });
    dateTimePicKDialog.show();
}
//结束时间
public void chickEndDate(View v){
	// Same flow as chickStartDate, writing the formatted time into endTime instead.
	DateTimePickerDialog dateTimePicKDialog=new DateTimePickerDialog(AddDatingHighActivity.this, System.currentTimeMillis());
    dateTimePicKDialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener()
    {
	 public void OnDateTimeSet(AlertDialog dialog, long date) {
		String datetime = getStringDate(date);
	    endTime.setText(datetime);
	 }
    });
    dateTimePicKDialog.show();
}

/**
 * Formats epoch milliseconds as year-month-day and 24-hour hours:minutes:seconds in the device's
 * default time zone; SimpleDateFormat.format accepts the boxed Long because it is a Number.
 */
public static String getStringDate(Long t) {
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	String dateString = formatter.format(t);
	return dateString;
}

//开关切换
public void openOrClose(View v){
	// Flips one of the four flags between "1" and "0" and swaps its icon to match; a flag that was
	// null or empty counts as off, so the first tap turns it on and stores "1".
	int id = v.getId();
	switch (id) {
	case R.id.isPush:
		if("1".equals(allowPush)){
			isPush.setImageResource(R.drawable.close_icon);
			allowPush="0";
		}
		else{
			isPush.setImageResource(R.drawable.open_icon);
			allowPush="1";
		}
		break;
	case R.id.isJzj:
		if("1".equals(synchroJzj)){
			isJzj.setImageResource(R.drawable.close_icon);
			synchroJzj="0";
		}
		else{
			isJzj.setImageResource(R.drawable.open_icon);
			synchroJzj="1";
		}
		break;
	case R.id.isSee:
		if("1".equals(allowEveryOneSee)){
			isSee.setImageResource(R.drawable.close_icon);
			allowEveryOneSee="0";
		}
		else{
			isSee.setImageResource(R.drawable.open_icon);
			allowEveryOneSee="1";
		}
		break;
	case R.id.isShen:
		if("1".equals(allowShenHeApply)){
			isShen.setImageResource(R.drawable.close_icon);
			allowShenHeApply="0";
		}
		else{
			isShen.setImageResource(R.drawable.open_icon);
			allowShenHeApply="1";
		}
		break;

	}
}

// 提交
public void submit(View v) {	
	// The times and the two text fields are read back from the widgets because the picker
	// listeners and typing update only the views, not these fields.
	applyStartTime = statrTime.getText().toString();
	applyEndTime = endTime.getText().toString();
	datingSponsor = zhubanET.getText().toString();
	datingContractors = chengbanET.getText().toString();
	Bundle db = new Bundle();
	db.putString("datingMoney", datingMoney);
	db.putString("applyStartTime", applyStartTime);
	db.putString("applyEndTime", applyEndTime);
	db.putString("datingSponsor", datingSponsor);
	db.putString("datingContractors", datingContractors);
	db.putString("allowPush", allowPush);
	db.putString("synchroJzj", synchroJzj);
	db.putString("allowShenHeApply", allowShenHeApply);
	db.putString("allowEveryOneSee", allowEveryOneSee);
	db.putStringArrayList("applyNeedIds", (ArrayList<String>) applyNeedIds);
	Intent intent  = new  Intent(); 
	intent.putExtras(db);
	// The result code is 0, and the caller reads every value from the intent extras.
	setResult(0, intent);
	finish();	
}

}
