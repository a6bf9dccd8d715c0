/*
 * Shows the settings screen for one chat group and lets the user edit it, invite members or leave
 * it. The group id comes from the intent, and the group details come from GroupInfoPresenter,
 * whose showGroupInfo callback fills the name and intro rows and turns on editing for owners and
 * admins. A background runnable loads the member grid from the app server and hands the result to
 * messageHandler, keyed by an arg1 code. Inviting and quitting first call TIMGroupManager, then
 * report the change to the app server on a worker thread, and the outcome returns to the UI
 * through the same handler.
 */
package com.talrero.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.grzx.SimpleMessageActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.TIMCallBack;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberResult;
import com.tencent.TIMGroupMemberRoleType;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.presentation.presenter.GroupInfoPresenter;
import com.tencent.qcloud.presentation.viewfeatures.GroupInfoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Serves as the GroupInfoView for the presenter and as the one click listener for the name, intro,
 * message-option and quit rows, dispatching on the view id.
 */
public class GroupProfileActivity extends FragmentActivity implements GroupInfoView, View.OnClickListener {

    private final String TAG = "GroupProfileActivity";

    /**
     * Request codes for the two EditActivity launches; the member picker uses the literal 300
     * instead, so a new code must avoid all three values.
     */
    private final int REQ_CHANGE_NAME = 100;
    private final int REQ_CHANGE_INTRO = 200;

    private GroupInfoPresenter groupInfoPresenter;
    /**
     * Group id read from the "identify" extra, used both for every TIMGroupManager call and as the
     * hxGroupId sent to the app server.
     */
    private String identify;

    private LineControllerView name;
    private LineControllerView intro;
    private String type;
    private boolean isInGroup;
    /**
     * Stays NotMember until showGroupInfo reads the real role, so isManager is false and nothing
     * is editable before the details arrive.
     */
    private TIMGroupMemberRoleType roleType = TIMGroupMemberRoleType.NotMember;
    /**
     * Built only for owners and admins in showGroupInfo, which is also the only place the addOpt
     * click listener is set, so the addOpt branch of onClick never sees it null.
     */
    private Map<String, TIMGroupReceiveMessageOpt> allowTypeContent;
    private List<ProfileSummary> list = new ArrayList<ProfileSummary>();
    private ExpandGridView gridview;
    private GridAdapter adapter;
    /**
     * The same list object is handed to GridAdapter, so clearing or refilling it here changes what
     * the grid shows without a new adapter.
     */
    List<User> members = new ArrayList<User>();
    /**
     * Lower-cased user names of the current members, passed to ChooseFriendActivity as "users"; it
     * is filled in step with members.
     */
    ArrayList<String> usersList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_group_chat_setting);

        // isInGroup is read before the presenter is built because the presenter takes it as an
        // argument, and it also picks which of the two control blocks is visible below.
        identify = getIntent().getStringExtra("identify");
        isInGroup = GroupInfo.getInstance().isInGroup(identify);
        groupInfoPresenter = new GroupInfoPresenter(this, Collections.singletonList(identify), isInGroup);
        groupInfoPresenter.getGroupDetailInfo();

        name = (LineControllerView) findViewById(R.id.nameText);
        intro = (LineControllerView) findViewById(R.id.groupIntro);

        gridview = (ExpandGridView) findViewById(R.id.gridview);

        LinearLayout controlInGroup = (LinearLayout) findViewById(R.id.controlInGroup);
        controlInGroup.setVisibility(isInGroup ? View.VISIBLE : View.GONE);
        TextView controlOutGroup = (TextView) findViewById(R.id.controlOutGroup);
        controlOutGroup.setVisibility(isInGroup ? View.GONE : View.VISIBLE);

        // The member list is fetched off the main thread; the grid gets its adapter only when the
        // result code 1 reaches messageHandler.
        new Thread(loadMembersTask).start();

    }

    @Override
    public void showGroupInfo(List<TIMGroupDetailInfo> groupInfos) {
        // The presenter was given a one-element list holding identify, so only the first entry is
        // read.
        TIMGroupDetailInfo info = groupInfos.get(0);
        roleType = GroupInfo.getInstance().getRole(identify);
        type = info.getGroupType();
        name.setContent(info.getGroupName());
        intro.setContent(info.getGroupIntroduction());

        LineControllerView opt = (LineControllerView) findViewById(R.id.addOpt);
        opt.setContent("请选择消息提醒");
        // Only owners and admins get the option picker and the tappable name and intro rows; for
        // anyone else those rows just show text.
        if (isManager()){
            opt.setCanNav(true);
            opt.setOnClickListener(this);
            allowTypeContent = new HashMap<>();
            allowTypeContent.put("接收消息",TIMGroupReceiveMessageOpt.ReceiveAndNotify);
            allowTypeContent.put("不接收消息",TIMGroupReceiveMessageOpt.NotReceive);
            allowTypeContent.put("接收消息，不提醒",TIMGroupReceiveMessageOpt.ReceiveNotNotify);

            name.setCanNav(true);
            name.setOnClickListener(this);
            intro.setCanNav(true);
            intro.setOnClickListener(this);
        }

        // The quit button is wired for every role, managers included.
        TextView delete = (TextView) findViewById(R.id.btnDel);
        delete.setText("退出群");
        delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nameText:
                // The first tap opens the editor.
                Intent nameIntent = new Intent(GroupProfileActivity.this, EditActivity.class);
                nameIntent.putExtra("defaultString", name.getContent());
                nameIntent.putExtra("title", "修改群名称");
                startActivityForResult(nameIntent, REQ_CHANGE_NAME);
                break;
            case R.id.groupIntro:
                Intent introIntent = new Intent(GroupProfileActivity.this, EditActivity.class);
                introIntent.putExtra("defaultString", intro.getContent());
                introIntent.putExtra("title", "修改群介绍");
                startActivityForResult(introIntent, REQ_CHANGE_INTRO);
                break;
            case R.id.addOpt:
                // The key array is captured once, so the index the dialog returns maps to the same
                // label shown to the user even though HashMap key order is not fixed.
                final String[] stringList = allowTypeContent.keySet().toArray(new String[allowTypeContent.size()]);
                new ListPickerDialog().show(stringList, getSupportFragmentManager(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        // The row text changes only in onSuccess, so on failure it keeps its
                        // previous label and a toast is shown.
                        TIMGroupManager.getInstance().modifyReceiveMessageOpt(identify, allowTypeContent.get(stringList[which]), new TIMCallBack() {
                            @Override
                            public void onError(int code, String desc) {
                                Toast.makeText(GroupProfileActivity.this,"修改失败",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess() {
                                LineControllerView opt = (LineControllerView) findViewById(R.id.addOpt);
                                opt.setContent(stringList[which]);
                            }
                        });
                    }
                });
                break;
            case R.id.btnDel:
                // The IM quit comes first; the app server is told only after it succeeds, and
                // success or failure of that second call returns as code 5 or 6.
                TIMGroupManager.getInstance().quitGroup(identify, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        Toast.makeText(GroupProfileActivity.this,"退出群失败，请重试！",Toast.LENGTH_SHORT).show();
                        Log.i(TAG, "onError code"+i+" msg " + s);
                    }

                    @Override
                    public void onSuccess() {
                    	// The server request blocks on network I/O, so it runs on its own thread
                    	// and reports back only through messageHandler.
                    	new Thread(new Runnable() {

                    	    @Override
                    	    public void run() {
                    	    	Map<String,String> map = new HashMap<String,String>();
                        	    map.put("userId", MainActivity.userid);
                                map.put("hxGroupId", identify);
                                try {
                					String result;
                					result = CommantUtil.uploadSubmit(
                					        RequestPath.unjoinMemberPath, map, new ArrayList<>());
                					Log.i("TTT", "result:" + result);
                					JSONTokener commentsParser = new JSONTokener(result);
                					JSONObject json = (JSONObject) commentsParser.nextValue();
                					String success = json.getString("success");
                					// Only the exact string "true" in the success field counts as
                					// success; any other value, a missing field or a parse error
                					// posts 6, and by then the IM quit has already gone through.
                					if("true".equals(success)){
                						Message msg = new Message();  
                                        msg.arg1 = 5;  
                                        messageHandler.sendMessage(msg);
                					} else {
                						postCode(6);
                					}
                					
                				} catch (Exception e) {
                					e.printStackTrace();
                					postCode(6);
                				}
                    	    }
                    	}).start();
                    }
                });
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both edit paths take the text from the "result" extra and show it on the row only after
        // the IM update succeeds, so the row never shows a value the server rejected.
        if (requestCode == REQ_CHANGE_NAME){
            if (resultCode == RESULT_OK){
                final String newName = data.getStringExtra("result");
                TIMGroupManager.getInstance().modifyGroupName(identify, newName, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        Toast.makeText(GroupProfileActivity.this,"修改失败，请重试！",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess() {
                        name.setContent(newName);
                        Toast.makeText(GroupProfileActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else if (requestCode == REQ_CHANGE_INTRO){
            if (resultCode == RESULT_OK){
                final String des = data.getStringExtra("result");
                TIMGroupManager.getInstance().modifyGroupIntroduction(identify, des, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        Toast.makeText(GroupProfileActivity.this,"修改失败，请重试！",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess() {
                        intro.setContent(des);
                        Toast.makeText(GroupProfileActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }else if(requestCode == 300){
        	// A cancelled picker can return null data, and an empty pick, then nothing is invited.
        	if(data!=null && data.getStringArrayListExtra("userIds").size()>0){
        		ArrayList<String> userIds = data.getStringArrayListExtra("userIds");
        		// Each invite sends only the ids picked this time.
        		userIdList = "";
        		for(int i=0;i<userIds.size();i++){
        			userIdList = userIdList+","+userIds.get(i);
        		}
        		// inviteCallback runs addMember on success, and addMember reads userIdList, so
        		// userIdList must be rebuilt before this call.
        		TIMGroupManager.getInstance().inviteGroupMember(identify,  data.getStringArrayListExtra("select"), inviteCallback);
        	}
        }
    }

    /**
     * Owner and Admin count as managers; any other role, NotMember included, does not.
     */
    private boolean isManager(){
        return roleType == TIMGroupMemberRoleType.Owner || roleType == TIMGroupMemberRoleType.Admin;
    }

    /**
     * Sends a bare result code to messageHandler; used for the failure codes 2, 4 and 6.
     */
    private void postCode(int code) {
        Message msg = new Message();
        msg.arg1 = code;
        messageHandler.sendMessage(msg);
    }
    
    
    /**
     * Grid adapter that shows one cell per member plus a final add button cell, reusing
     * convertView when the grid offers one.
     */
    private class GridAdapter extends BaseAdapter {

        private List<User> objects;
        Context context;
        public boolean isInDeleteMode;

        public GridAdapter(Context context, List<User> objects) {
            this.objects = objects;
            this.context = context;
            isInDeleteMode = false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.social_chatsetting_gridview_item, null);
            }

            ImageView iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            TextView tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            ImageView badge_delete = (ImageView) convertView.findViewById(R.id.badge_delete);
            // A reused cell may come from either branch, so the delete badge is hidden and both
            // branches set the avatar image and its click listener again.
            convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);

            // 最后一个item，加人按钮
            if (position == getCount() - 1) {
                tv_username.setText("");
                badge_delete.setVisibility(View.GONE);
                iv_avatar.setImageResource(R.drawable.jy_drltsz_btn_addperson);
                iv_avatar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	Intent intent = new Intent(GridAdapter.this.context,ChooseFriendActivity.class);
                        intent.putExtra("kind", "add");
                        intent.putStringArrayListExtra("users", usersList);
                        // Uses the activity's startActivityForResult, so the picked ids come back
                        // to onActivityResult under request code 300.
                        startActivityForResult(intent,300);
                    }
                });

            } else { // 普通item，显示群组成员
            	
            	// Alias was filled in loadMembersTask from reName, then alias, then userName, so
            	// it is the first of those that is not empty.
            	final User user = objects.get(position);
            	String usernick = user.getAlias();
                String useravatar = user.getHeadimg();

                tv_username.setText(usernick);
                iv_avatar.setImageResource(R.drawable.default_useravatar);
                // The default avatar is set first so a recycled cell does not show the previous
                // member's picture while the new one loads, or at all when the URL is empty.
                iv_avatar.setTag(useravatar);
                if (!"".equals(useravatar)) {
                	ImageLoader.getInstance().displayImage(useravatar,iv_avatar);
                }

                // Tapping a member opens a one-to-one message screen from the current user to that
                // member's userId.
                iv_avatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(GridAdapter.this.context,SimpleMessageActivity.class);
						intent.putExtra("userId", MainActivity.userid);
						intent.putExtra("targetUserId", user.getUserId());
						startActivity(intent);
					}
                });


            }

            return convertView;
        }

        @Override
        public int getCount() {
            // One cell more than there are members for the add button; for example, 3 members give
            // a count of 4, and position 3 is the add button.
            return objects.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return objects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
    /**
     * Posts user names and avatars for the group to the server and builds User objects from
     * data.users. It runs again after each successful invite (code 3).
     */
    Runnable loadMembersTask = new Runnable() {

        @Override
        public void run() {
            Map<String,String> map = new HashMap<String,String>();
            map.put("userId", MainActivity.userid);
            map.put("hxGroupId", identify);
            final List<User> loadedMembers = new ArrayList<User>();
            final ArrayList<String> loadedNames = new ArrayList<String>();
            try {
                // The call blocks, which is why this runnable is only started on a new Thread.
                String result = CommantUtil.uploadSubmit(
                        RequestPath.showGroupImagePath, map, new ArrayList<>());
                Log.i("TTT", "result:" + result);
                JSONTokener commentsParser = new JSONTokener(result);
                JSONObject json = (JSONObject) commentsParser.nextValue();
                JSONObject data = json.getJSONObject("data");
                JSONArray array = data.getJSONArray("users");
                for(int i=0;i<array.length();i++){
                    JSONTokener commentsP = new JSONTokener(array.get(i).toString());
                    JSONObject userJson = (JSONObject) commentsP.nextValue();
                    String userName = userJson.getString("userName");
                    // Lower-cased before being stored both as the user name and in loadedNames,
                    // while the alias fallback below reads the raw userName from the JSON.
                    userName = userName.toLowerCase();
                    User user = new User();
                    user.setUserName(userName);
                    user.setHeadimg(userJson.getString("headImg"));
                    // reName wins over alias, and alias over userName; for example, reName "" and
                    // alias "Tom" gives Tom, and both empty gives the JSON userName as sent.
                    if(!"".equals(NullFomat.nullSafeString2(userJson.getString("reName")))){
                        user.setAlias(userJson.getString("reName"));
                    }else if(!"".equals(NullFomat.nullSafeString2(userJson.getString("alias")))){
                        user.setAlias(userJson.getString("alias"));
                    }else{
                        user.setAlias(userJson.getString("userName"));
                    }
                    
                    user.setUserId(userJson.getString("userId"));
                    // loadedMembers and loadedNames are filled in step, one entry each per JSON user.
                    loadedMembers.add(user);
                    loadedNames.add(userName);
                }
                // Posted only after the whole array parses. The lists are replaced on the main
                // thread, and any exception posts the failure code instead.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, so the adapter's list is never changed while
                        // the grid is drawing from it.
                        members.clear();
                        members.addAll(loadedMembers);
                        usersList.clear();
                        usersList.addAll(loadedNames);
                    }
                });
                // Sent after the post above to the same handler, so the lists are already replaced
                // when code 1 builds the adapter.
                Message msg = new Message();
                msg.arg1 = 1;
                messageHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                postCode(2);
            }
        }
    };
    
    /**
     * Created on the main thread, so background tasks post here to touch views. arg1 codes: 1
     * means the member list is loaded, 3 means the server recorded the join, and 5 means the
     * server recorded the quit. 2, 4 and 6 mean the load, join or quit request failed.
     */
    private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
                // A fresh adapter is made on each code 1 and bound to the members list as it is
                // now.
                adapter = new GridAdapter(GroupProfileActivity.this, members);
                gridview.setAdapter(adapter);
			} else if(msg.arg1 == 3){
				Toast.makeText(GroupProfileActivity.this, "加入成功", Toast.LENGTH_SHORT).show();
				// Both lists are emptied and the grid refreshed here, on the main thread.
				// loadMembersTask refills them on this thread once the reload finishes.
				members.clear();
				usersList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				new Thread(loadMembersTask).start();
			} else if(msg.arg1 == 5){
				Toast.makeText(GroupProfileActivity.this, "退出群成功", Toast.LENGTH_SHORT).show();
				finish();
			} else if(msg.arg1 == 2){
				Toast.makeText(GroupProfileActivity.this, "加载群成员失败", Toast.LENGTH_SHORT).show();
			} else if(msg.arg1 == 4){
				Toast.makeText(GroupProfileActivity.this, "加入失败！", Toast.LENGTH_SHORT).show();
			} else if(msg.arg1 == 6){
				Toast.makeText(GroupProfileActivity.this, "退出群失败，请重试！", Toast.LENGTH_SHORT).show();
			}
		}
    };
    
    
    /**
     * Called by TIMGroupManager after inviteGroupMember; on success the app server is told through
     * addMember, and on error only a toast is shown.
     */
    TIMValueCallBack inviteCallback = new TIMValueCallBack<List<TIMGroupMemberResult>>() {

		@Override
		public void onError(int i, String s) {
			Toast.makeText(GroupProfileActivity.this, "加入失败！", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(List<TIMGroupMemberResult> timGroupMemberResults) {
			// The server update does network I/O, so it runs on a new thread; its outcome comes
			// back as code 3 or 4.
			new Thread(addMember).start();
		}
	};
	
	/**
	 * Comma-joined ids built in onActivityResult with a leading comma, for example ids a and b
	 * give ",a,b".
	 */
	String userIdList = "";
	Runnable addMember = new Runnable() {

        @Override
        public void run() {
            Map<String,String> map = new HashMap<String,String>();
            map.put("hxGroupId", identify);
            // substring(1) drops the leading comma, so ",a,b" is sent as "a,b".
            map.put("userIds", userIdList.substring(1, userIdList.length()));
            try {
                String result = CommantUtil.uploadSubmit(
                        RequestPath.joinMemberPath, map, new ArrayList<>());
                Log.i("TTT", "result:" + result);
                JSONTokener commentsParser = new JSONTokener(result);
                JSONObject json = (JSONObject) commentsParser.nextValue();
                String success = json.getString("success");
                if("true".equals(success)){
                	Message msg = new Message();  
                    msg.arg1 = 3;  
                    messageHandler.sendMessage(msg);
                } else {
                    postCode(4);
                }
            } catch (Exception e) {
                e.printStackTrace();
                postCode(4);
            }
        }
		
    };

}
