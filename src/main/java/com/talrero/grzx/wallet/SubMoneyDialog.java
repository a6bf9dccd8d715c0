/*
 * Lists accounts in a dialog-style activity and either returns the tapped one to the caller or
 * unbinds it. Without isDeal "true", the result extra is a JSON body whose data.payTypes become
 * rows showing a masked account and carrying an id; tapping a row returns its show and id and
 * closes. With isDeal "true", result is a comma-separated list, each entry also being an extras
 * key whose value is the pay type id to unbind on a background thread. SubMoneyActivity sets no
 * isDeal, so it always gets the JSON mode.
 */
package com.talrero.grzx.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.utils.JiaMiCommantUtil;
import com.talrero.utils.RequestPath;
import com.talrero.utils.jiami.JiaMiUtils;
import com.jiuchacha.jcc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SubMoneyDialog extends Activity {

	ListView list;
	PublicAdapter adapter;
	/**
	 * Backing rows; the adapter holds this same list, and all rows are added before the adapter is
	 * set.
	 */
	List<Map<String, String>> listData = new ArrayList<Map<String,String>>();
	
	String result;
	String isDeal;
	String show;
	JSONArray payTypes;
	
	Bundle bd;
	
	/**
	 * Created on the main thread: 1 means the unbind succeeded and closes the screen, 2 means it
	 * failed or threw and keeps the list open.
	 */
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1==1){
				Toast.makeText(SubMoneyDialog.this, "解绑成功！", Toast.LENGTH_SHORT).show();
				finish();
			}else if(msg.arg1==2){
				Toast.makeText(SubMoneyDialog.this, "解绑失败，请重试！", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grzx_mywallet_subdialog);
		
		list = (ListView) findViewById(R.id.listView1);
		
		Intent intent = getIntent();
		result = intent.getStringExtra("result");
		isDeal = intent.getStringExtra("isDeal");
		bd = intent.getExtras();
		
		if("true".equals(isDeal)){
			// Example: result "a,b" gives rows "解绑(a)" and "解绑(b)"; the ids are looked up in the
			// extras only when a row is tapped.
			String[] ss = result.split(",");
			for(int i = 0;i<ss.length;i++){
				show = "解绑("+ss[i]+")";
				Map<String, String> maps = new HashMap<String,String>();
				maps.put("show", show);
				maps.put("content", ss[i]);
				listData.add(maps);
			}
			adapter = new PublicAdapter(this, listData);
			list.setAdapter(adapter);
		}else{
			JSONTokener commentsParser = new JSONTokener(result);
			JSONObject commentsP;
			try {
				commentsP = (JSONObject) commentsParser.nextValue();
				JSONObject dataObject = commentsP.getJSONObject("data");
				payTypes = dataObject.getJSONArray("payTypes");

				for(int i = 0;i<payTypes.length();i++){
					// A missing id, payTypeName or account throws JSONException, which skips
					// setting the adapter, so the list stays empty.
					JSONTokener commentsP2 = new JSONTokener(payTypes.get(i).toString());
					JSONObject commentsPP = (JSONObject) commentsP2.nextValue();
					
					String id = commentsPP.getString("id");
					String payTypeName = commentsPP.getString("payTypeName");
					String account = commentsPP.getString("account");
					
					show = payTypeName+"("+maskAccount(account)+")";
					
					Map<String, String> maps = new HashMap<String,String>();
					maps.put("show", show);
					maps.put("id", id);
					listData.add(maps);
				}
				adapter = new PublicAdapter(this, listData);
				list.setAdapter(adapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	
	//隐藏账号的部分字符后返回
	public static String maskAccount(String account){
		// Replaces the last three characters with *** (before the @ for addresses): "12345678"
		// becomes "12345***", a local part "abcdef" becomes "abc***" with the domain kept, and
		// three characters or fewer become just "***".
		String a = "";
		if(account.contains("@")){
			String[] aa = account.split("@");
			a = aa[0].substring(0, Math.max(0, aa[0].length()-3))+"***";
			a = a + "@" + aa[1];
		}else{
			a = account.substring(0, Math.max(0, account.length()-3))+"***";
		}
		return a;
	}
	
	//关闭窗口
	public void close(View view){
		
		finish();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	class PublicAdapter extends BaseAdapter {

		private Context mContext;
		private List<Map<String, String>> mList = null;

		public PublicAdapter(Context context,List<Map<String, String>> list) {

			mContext = context;
			mList = list;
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Reuses a recycled row view and its holder instead of inflating and looking up views
			// again.
			if (convertView == null) {

				holder = new ViewHolder();
				
				convertView = LayoutInflater.from(mContext).inflate(
					R.layout.grzx_mywallet_subdialog_item, parent, false);
				
				holder.itemTV = (TextView) convertView
								.findViewById(R.id.itemTV);
				holder.mainLayout = (LinearLayout) convertView
								.findViewById(R.id.mainLayout);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, String> row = mList.get(position);
				
			holder.itemTV.setText(row.get("show"));
			
			// The listener is replaced on every bind and captures this call's position, so a
			// recycled row acts on the item it now shows.
			holder.mainLayout.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View view) {
					
					if("true".equals(isDeal)){
						
						String content = mList.get(position).get("content");
						// The row's content string is the extras key under which the caller stored
						// its pay type id.
						final String id = bd.getString(content);						
						
						new Thread(new Runnable(){

							@Override
							public void run() {

								Map<String, String> map = new HashMap<String, String>();
								map.put("userId", MainActivity.userid);
								map.put("userPayTypeId", id);

								try {
									String result = JiaMiCommantUtil.uploadSubmit(
										RequestPath.url
										+ new JiaMiUtils(SubMoneyDialog.this)
										.initPathDatas("unBundlingUserPath"),
										map, new ArrayList<>());
									JSONTokener commentsParser = new JSONTokener(result);
									JSONObject commentsP = (JSONObject) commentsParser.nextValue();
									String success = commentsP.getString("success");
									if("true".equals(success)){
										Message msg = new Message();
										msg.arg1 = 1;
										h.sendMessage(msg);
									}else{
										Message msg = new Message();
										msg.arg1 = 2;
										h.sendMessage(msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
									Message msg = new Message();
									msg.arg1 = 2;
									h.sendMessage(msg);
								}
							}
						}).start();
						
					}else{
						Map<String, String> row = mList.get(position);
						Intent intent = new Intent();
						intent.putExtra("show", row.get("show"));
						intent.putExtra("id", row.get("id"));
						// The caller ignores the result code and checks only requestCode and
						// non-null data, so code 0 still delivers the choice.
						setResult(0, intent);
						finish();
						
					}
					
				}
			});
			return convertView;
		}
		
		public class ViewHolder {

			TextView itemTV;
			LinearLayout mainLayout;
		}
	}
}
