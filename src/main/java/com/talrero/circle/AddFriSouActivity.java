/*
 * Looks up one user by name and shows the match as a tappable row. startSearch stores the
 * normalised query in searchString and runs r on a new thread. r posts the current userid and the
 * query to souFriPath and sends h a message: arg1 is 1 when "data" is non-empty and 2 when it is
 * empty, and obj holds the query and the data. h runs on the thread that built the activity, drops
 * replies for an old query, then fills the row or shows a not-found dialog. Network or JSON
 * failures are only printed, so the screen stays unchanged.
 */
package com.talrero.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrero.activity.MainActivity;
import com.talrero.grzx.SimpleMessageActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddFriSouActivity extends Activity {

    private EditText edit;
    private TextView userName;

    private ImageView headimage;
    String res;
    Message msg;
    List<String> list = new ArrayList<String>();
    private String searchString;
    private LinearLayout showLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       this.requestWindowFeature(Window.FEATURE_NO_TITLE);
       setContentView(R.layout.jzj_addfriend_sou);
       edit = (EditText) findViewById(R.id.input_search_query);
       userName = (TextView) findViewById(R.id.userName);

       headimage =  (ImageView) findViewById(R.id.profile_image);
       showLayout = (LinearLayout) findViewById(R.id.showLayout);


    }
    
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("搜索好友"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("搜索好友");
		MobclickAgent.onPause(this);
	}
    
    public void startSearch(View view) {
        // For example, input " ab c " becomes "AB C", so the server always receives an upper-cased
        // query.
        searchString = edit.getText().toString().trim().toUpperCase();
        // Each tap starts a new thread. Each result comes back in its own message with its query.
        new Thread(r).start();
    }
    
    public void back(View view){
    	finish();
    }
    
    
    Runnable r = new Runnable() {
        @Override
        public void run() {
            // Captures the query when the thread starts, because a later tap can overwrite
            // searchString before this request returns.
            final String query = searchString;
            Map<String, String> map = new HashMap<String, String>();
            // 添加文本参数
            map.put("userId", MainActivity.userid);
            map.put("name", query);
            try
            {
                // 上传资源返回结果
                String result = CommantUtil.uploadSubmit(RequestPath.souFriPath, map, list);
                Log.i("TTT", "result:" + result);
                JSONTokener commentsParser = new JSONTokener(result);
                JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
                // getString throws when "data" is absent; the catch below then sends no message at
                // all.
                String res = jsonObject.getString("data");
                res = NullFomat.nullSafeString2(res);
                if (!"".equals(res)) {
                    Message msg = new Message();
                    msg.arg1 = 1;
                    msg.obj = new String[] {query, res};
                    h.sendMessage(msg);
                }else{
                	Message msg = new Message();
                	msg.arg1 = 2;
                	msg.obj = new String[] {query, res};
                	h.sendMessage(msg);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    };

    private Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String[] reply = (String[]) msg.obj;
            // Drops stale replies: after searching "A" and then "B", a late reply tagged "A" no
            // longer equals searchString "B" and is ignored.
            if (reply == null || !reply[0].equals(searchString)) {
                return;
            }
            if (msg.arg1 == 1) {
                // Parses the reply again here because the worker thread passed only the raw string.
                JSONTokener commentsParser = new JSONTokener(reply[1]);
                try {
                    JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
                    // Each getString throws if its key is missing, which skips the whole row
                    // update, so an earlier result stays on screen.
                    final String headImg = jsonObject.getString("headImg");
                    final String username = jsonObject.getString("userName");
                    final String userId = jsonObject.getString("userId");
                    final String alias = jsonObject.getString("alias");
                    // The value is discarded, but a reply without "signature" still aborts the
                    // update.
                    jsonObject.getString("signature");

                    //  头像名字
                    if (!"".equals(alias)){
                        userName.setText(alias);
                    }else{
                        userName.setText(username);
                    }

                    ImageLoader.getInstance().displayImage(headImg, headimage);


                    //点击发送消息
                    showLayout.setVisibility(View.VISIBLE);
                    // This listener replaces any earlier one, so a tap opens a chat with the
                    // userId from the latest accepted reply.
                    showLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(AddFriSouActivity.this,
                                    SimpleMessageActivity.class);
                            intent.putExtra("userId", MainActivity.userid);
                            intent.putExtra("targetUserId", userId);
                            startActivity(intent);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (msg.arg1 == 2){
            	// Clearing the listener keeps the hidden row from still pointing at the previous
            	// match.
            	showLayout.setVisibility(View.GONE);
            	showLayout.setOnClickListener(null);
            	//显示该用户不存在
            	new AlertDialog.Builder(AddFriSouActivity.this).setTitle("提示").setMessage("该用户不存在")
            	.setPositiveButton("确定", null).show();
            }

        }
    };
}
