/*
 * Feeds a ListView of contacts grouped by sort letter, showing a letter header only on the first
 * row of each group and an action button chosen by the row's type. Rows come from the list given
 * to the constructor or to updateListView, and getView reads them by position. The section methods
 * map a row to the character code of its sort letter, and that code back to the first row holding
 * it. The invite button starts a SendTask, which posts the request on a background thread and
 * reports the outcome in a toast on the UI thread.
 */
package com.talrero.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.grzx.SimpleSendMessageActivity;
import com.talrero.model.SortModel;
import com.talrero.user.AddFriendActivity;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
    private List<SortModel> list = null;
    private Context mContext;
    
    String resStr = null;
    JSONObject jsonRes = null;
    String message = null;
    /**
     * One holder shared by every getView call; each call refills its views from the newly inflated
     * row before using them.
     */
    ViewHolder viewHolder = new ViewHolder();
    
    /**
     * 加载Adapter
     * 
     * @param mContext
     * @param list
     */
    public SortAdapter(Context mContext, List<SortModel> list){
        this.mContext = mContext;
        this.list = list;
    }
    
    /**
     * 
     * 更新ListView
     * 
     * @param list
     */
    public void updateListView(List<SortModel> list){
        // Keeps the given list reference rather than copying it and asks the ListView to redraw;
        // getCount and getView read the new list from then on.
        this.list = list;
        notifyDataSetChanged();
    }
    
    public int getCount(){
        return this.list.size();
    }
    
    public Object getItem(int position){
        return list.get(position);
    }
    
    public long getItemId(int position){
        return position;
    }
    
    public View getView(int position, View view, ViewGroup arg2){
    	final SortModel mContent = list.get(position);
        // A fresh row is inflated on each call and the view argument is not used, so every row
        // starts from the layout's default button state.
        View view1 = LayoutInflater.from(mContext).inflate(
                R.layout.activity_addfriend_item, null);
        viewHolder.tvTitle = (TextView) view1.findViewById(R.id.telname);
        viewHolder.tvLetter = (TextView) view1.findViewById(R.id.catalog);
        viewHolder.tvTel = (TextView) view1.findViewById(R.id.jccname);
        viewHolder.btn = (Button) view1.findViewById(R.id.btn_query);
        view1.setTag(viewHolder);
        // 获取位置对应的ASCII码,即int型
        int section = getSectionForPosition(position);
        
        // 如果等于所在分组首次出现的位置
        if(position == getPositionForSection(section)){
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getSortLetters());
        }else{
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.tvTitle.setText(this.list.get(position).getName());
        viewHolder.tvTel.setText(this.list.get(position).getJccname());
        final String type = mContent.getType();
        // Type "1" shows a white, non-clickable button; "2" opens the message screen for the row's
        // friendId; any other value, null included, offers an invite.
        if("1".equals(type)){
        	viewHolder.btn.setText("已添加");
        	viewHolder.btn.setBackgroundColor(Color.WHITE);
        	viewHolder.btn.setTextColor(Color.BLACK);
        	viewHolder.btn.setClickable(false);
        }else if("2".equals(type)){
        	viewHolder.btn.setText("添加");
        	viewHolder.btn.setOnClickListener(new OnClickListener() {			
        		public void onClick(View v) {
        			// 这里要利用mContent, 内容是每一行的Model.
        			String friendId = mContent.getFriendId();
        			Intent intent = new Intent(mContext,SimpleSendMessageActivity.class);
                    intent.putExtra("friendId",friendId);
                    mContext.startActivity(intent);
        		}
        	});
        }else{
        	viewHolder.btn.setText("邀请");
        	viewHolder.btn.setOnClickListener(new OnClickListener() {
        		public void onClick(View v) {
        			// 这里要利用mContent, 内容是每一行的Model.
        			String friendId = mContent.getFriendId();
        			String tel_phone = mContent.getTel();
        			SendTask sendtask = new SendTask();
                    // doInBackground reads these by position as userId, friendId, type and
                    // telPhone; the friendId slot carries the literal "0" here.
                    sendtask.execute(AddFriendActivity.userId,"0",type,tel_phone);
        		}
        	});
        }
        return view1;
        
    }
    
    /**
     * Returns the raw char code of the first sort letter without upper-casing, so "a" gives 97,
     * while getPositionForSection compares upper-cased letters; an empty sort string throws.
     */
    public int getSectionForPosition(int position){
        return list.get(position).getSortLetters().charAt(0);
    }

    public int getPositionForSection(int section){
        // Linear scan for the first row whose upper-cased first letter equals section, returning
        // -1 when none does; -1 never equals a row position in getView.
        for(int i = 0; i < getCount(); i++){
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if(firstChar == section){
                return i;
            }
        }
        return -1;
    }
    
    /**
     * 提取英文的首字母，非英文字母用#代替。
     * 
     * @param str
     * @return
     */
    private String getAlpha(String str){
        // Trims, takes the first character and upper-cases it; an empty or all-blank string throws
        // from substring. Example: " zed" gives "Z", "3d" gives "#".
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if(sortStr.matches("[A-Z]")){
            return sortStr;
        }else{
            return "#";
        }
    }
    
    public Object[] getSections(){
        return null;
    }
    
    final static class ViewHolder {
        TextView tvTitle;
        TextView tvLetter;
        TextView tvTel;
        Button btn;
    }
    
    /**
     * Runs the invite request off the UI thread: doInBackground returns "success" or "", and
     * onPostExecute turns that into a toast.
     */
    class SendTask extends AsyncTask<String,Integer,String> {
        String resStr = null;
        JSONObject jsonRes = null;
        String message = null;
        ViewHolder viewHolder = new ViewHolder();

        @Override
        protected String doInBackground(String... params) {
            String userid = params[0];
            String friendId = params[1];
            String type = params[2];
            String tel = params[3];
            HttpClient hc = new DefaultHttpClient();
            HttpPost request = new HttpPost(RequestPath.addFriPath);
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            NameValuePair nameValuePairs = new BasicNameValuePair("userId", userid);
            NameValuePair nameValuePairs2 = new BasicNameValuePair("friendId",friendId);
            NameValuePair nameValuePairs3 = new BasicNameValuePair("type",type);
            NameValuePair nameValuePairs4 = new BasicNameValuePair("telPhone",tel);
            parameters.add(nameValuePairs);
            parameters.add(nameValuePairs2);
            parameters.add(nameValuePairs3);
            parameters.add(nameValuePairs4);
            try {
                HttpEntity entity = new UrlEncodedFormEntity(parameters,
                        "UTF-8");
                request.setEntity(entity);
                HttpResponse response = hc.execute(request); 
                // Only an HTTP 200 reply is parsed; another status, a caught exception, or a reply
                // whose data field is missing or not "31" all end in "" and the failure toast.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String res = EntityUtils.toString(response.getEntity(),"UTF-8");
                    JSONTokener commentsParser = new JSONTokener(res);
                    JSONObject jsonObject = (JSONObject) commentsParser
                            .nextValue();
                    resStr = jsonObject.getString("data");
                    message = jsonObject.getString("message");
                    if("31".equals(resStr)){
                        return "success";
                    }else{
                        return "";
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
                // Runs on every exit path, the early returns included, releasing the client's
                // connections.
                hc.getConnectionManager().shutdown();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so showing toasts with the adapter's context is allowed here.
            if ("success".equals(result)) {
                Toast.makeText(mContext, "短信发送成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "短信发送失败,请重试", Toast.LENGTH_SHORT)
                        .show();
            }
            super.onPostExecute(result);
        }
        
    }
}
