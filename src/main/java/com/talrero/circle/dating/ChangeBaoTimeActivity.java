/*
 * Lets a user edit the start and end of the application window for the record named by datId, and
 * sends both times to the server. onCreate fills two text views from intent extras, and the two
 * picker methods can overwrite that text. saveChange reads the text back and posts it with the
 * user and record ids on a worker thread. On a "true" reply it signals the UI-thread handler,
 * which shows a toast and closes the screen. Between these steps the chosen times are kept only in
 * the text views.
 */
package com.talrero.circle.dating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.custom.DateTimePickerDialog;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Description:修改报名时间页面
 */

public class ChangeBaoTimeActivity extends Activity {
    TextView startTime, endTime;
    /**
     * Built on the main thread along with the activity, so handleMessage runs there and may touch
     * views. Only arg1 == 1 does anything, and saveChange sends no message on failure, so a failed
     * save leaves the screen open with no message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                Toast.makeText(ChangeBaoTimeActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                ChangeBaoTimeActivity.this.finish();
            }
        }

    };
    /**
     * These hold the raw extras after onCreate. saveChange later overwrites the two time fields
     * with the displayed text, so the server receives formatted strings, not the milliseconds this
     * screen received.
     */
    String applyStartTime, applyEndTime, datId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.jzj_dating_changetime);
        startTime = (TextView) findViewById(R.id.startTime);
        endTime = (TextView) findViewById(R.id.endTime);
        Intent intent = getIntent();
        applyStartTime = intent.getStringExtra("applyStartTime");
        applyEndTime = intent.getStringExtra("applyEndTime");
        datId = intent.getStringExtra("datId");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date;
        // An empty extra shows the current time; otherwise it is parsed as epoch milliseconds and
        // shown. The same rule applies to the end time below.
        if ("".equals(NullFomat.nullSafeString2(applyStartTime))) {
            date = sdf.format(System.currentTimeMillis());
            startTime.setText(date);
        } else {
            // nullSafeString2 decides whether the extra counts as empty, but the parsed text comes
            // from nullSafeString. A value that is not a decimal long makes parseLong throw here,
            // and onCreate fails.
            date = sdf.format(new Date(Long.parseLong(NullFomat.nullSafeString(applyStartTime))));
            startTime.setText(date);
        }
        if ("".equals(NullFomat.nullSafeString2(applyEndTime))) {
            date = sdf.format(System.currentTimeMillis());
            endTime.setText(date);
        } else {
            date = sdf.format(new Date(Long.parseLong(NullFomat.nullSafeString(applyEndTime))));
            endTime.setText(date);
        }

    }


    /**
     * 返回
     */
    public void back(View view) {
        ChangeBaoTimeActivity.this.finish();
    }


    public void startChange(View view) {
        // The picker always opens at the current time, not at the time already shown. The chosen
        // value only replaces the text of startTime and is kept nowhere else.
        DateTimePickerDialog timedialog = new DateTimePickerDialog(ChangeBaoTimeActivity.this,
                System.currentTimeMillis());
        timedialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
            @Override
            public void OnDateTimeSet(AlertDialog dialog, long date) {
                String datetime = ChangeBaoTimeActivity.getStringDate(date);
                startTime.setText(datetime);

            }
        });
        timedialog.show();
    }

    public void endChange(View view) {
        DateTimePickerDialog timedialog = new DateTimePickerDialog(ChangeBaoTimeActivity.this,
                System.currentTimeMillis());
        timedialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
            @Override
            public void OnDateTimeSet(AlertDialog dialog, long date) {
                String datetime = ChangeBaoTimeActivity.getStringDate(date);
                endTime.setText(datetime);

            }
        });
        timedialog.show();
    }

    /**
     * SimpleDateFormat.format(Object) takes a Number as epoch milliseconds and uses the device's
     * default time zone. For example, 0 gives 1970-01-01 00:00:00 when that zone is UTC.
     */
    public static String getStringDate(Long date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(date);
        return dateString;
    }

    public void saveChange(View view) {
        // Both texts are read on the UI thread before the worker starts, since views belong to
        // that thread. Thread.start makes these writes visible to the worker.
        applyStartTime = startTime.getText().toString();
        applyEndTime = endTime.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("userId", MainActivity.userid);
                map.put("datId", datId);
                map.put("applyStartTime", applyStartTime);
                map.put("applyEndTime", applyEndTime);

                try {
                    // Posts the four fields with an empty file list. The reply is expected to be a
                    // JSON object.
                    String result = CommantUtil.uploadSubmit(RequestPath.changeTimePath,
                            map, new ArrayList<String>());
                    Log.i("TTT", "result:" + result);
                    JSONTokener commentsParser = new JSONTokener(result);
                    JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
                    // The value is discarded, but getString throws when the key is absent. So a
                    // reply without data fails the same way as a parse error or a non-object
                    // reply, both caught below.
                    jsonObject.getString("data");
                    String success = jsonObject.getString("success");
                    if ("true".equals(success)) {
                        Message msg = new Message();
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }
}
