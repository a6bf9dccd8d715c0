/*
 * Shows one vote event. onCreate fetches its detail on a background thread, parses the theme,
 * sponsor, comments, images and vote options into fields, and posts to messageHandler. The handler
 * then builds the comment list header, fills its views and works out the deadline text. Voting,
 * liking and reporting each send a request on a thread of their own; a successful vote refetches
 * the options and swaps them into the vote adapter through the handler. The header views are
 * static, so every instance shares them, and a destroyed flag keeps late messages away from views.
 */
package com.talrero.circle.dating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.adapter.MainAdverAdapter;
import com.talrero.circle.MyGridAdapter;
import com.talrero.circle.NoScrollGridView;
import com.talrero.circle.PicShowActivity;
import com.talrero.model.CommentInfo;
import com.talrero.model.UserImgs;
import com.talrero.sao.SaoShareMessageActivity;
import com.talrero.user.LoginActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DatingTouDetailActivity extends Activity {

	/**
	 * Holds the guest id read in onCreate; it is sent as userId whenever MainActivity.userid is
	 * empty.
	 */
	SharedPreferences sp;
	String userId;
	
	private ViewPager  mViewPager;
	
	LinearLayout layout,submit,commentTitle;
	private MainAdverAdapter pageAdapter;
	private List<ImageView> imageViewList = new ArrayList<ImageView>();
	
	/**
	 * Static, so these are shared by every instance of this activity; getheadView rebinds them and
	 * onDestroy clears them only when commentmore still belongs to the activity being destroyed.
	 */
	public static ImageView binnerImg,headImage,zanImage;
	public static TextView themeTV,faqiTV,commitCountTV,baoCountTV,zanTV,commentBottom,voteKind,baoTime,commentmore;
	private WebView webView;                // 下面WebView所使用的类是android.webkit.WebView。
	FrameLayout layoutWebView;
	
	LinearLayout commentLayout;
	List<String> imageurls=new ArrayList<String>();
	
	/**
	 * Ids of the options ticked in the vote list; voteBtn clicks fill it and joinDating joins it
	 * with commas for the request.
	 */
	List<String> optionIds=new ArrayList<String>();
	
	private ListView list;
	
	ListView commentList,voteList;
	
	String datIds=null;
	String datId=null;
	/**
	 * One map per vote option with keys optionId, option, optionImageUrl and chooseCount;
	 * DetialAdapter shows this same list, so it is refreshed by replacing its contents rather than
	 * the reference.
	 */
	List<Map<String,String>> optionData=new ArrayList<Map<String,String>>();
	
	List<String> needIds=new ArrayList<String>();
	
	String headImg,message,mobilePhone,commentCount,userName,limitCount,joinCount,browseCount,voteIsNoName;
	
	//点赞数，是否点过赞
	String zanCount,isZan;
	//点赞数
	int count;
	
	//投票开始时间和截至时间,是否允许申请，主题内容，主办方
	String applyEndTime,applyStartTime,allowShenHeApply,theme,content,datingSponsor,datingContractors,alias;
	//评论
	JSONArray comments;
	
	JSONArray voteOptions,applyUsersNew;
	
	/**
	 * datas holds the parsed comments and is shown once the user has voted; empty is shown before
	 * voting, so no comment appears until then.
	 */
	List <CommentInfo>datas=new ArrayList<CommentInfo>();
	List <CommentInfo>empty=new ArrayList<CommentInfo>();
	
	Map<String,String> map;
	
	String isVote,voteType;
	
	CommentInfo commentInfo;
	
	ImageView selectView;
	
	/**
	 * Sum of every option's chooseCount; DetialAdapter divides each option's count by it to get
	 * the percentage and bar width.
	 */
	float chooseCounts=0;
	
	/**
	 * Runs off the UI thread: posts datId and a user id to the detail path, copies the response's
	 * data fields into the activity, and sends arg1 = 1 only when every read succeeds. A missing
	 * key or a bad number throws and lands in the catch, so no message is sent and the page stays
	 * unfilled.
	 */
	Runnable loadDetailTask=new Runnable(){
		@Override
		public void run(){
			Map<String,String>map=new HashMap<String,String>();
			map.put("datId", datId);
			// The logged-in id wins; with none, the stored guest id is sent instead.
			if(!"".equals(MainActivity.userid)){
				map.put("userId", MainActivity.userid);
			}else{
				map.put("userId", userId);
			}
			
			try {
				String result=null;
				result = CommantUtil.uploadSubmit(
						RequestPath.DatingdetailPath, map, new ArrayList<>());
				Log.i("TTT", "result:"+result);
				JSONTokener commentsParser=new JSONTokener(result);
				JSONObject jsonObject=(JSONObject)commentsParser.nextValue();
				JSONObject data=jsonObject.getJSONObject("data");
				
				theme=data.getString("theme");
				limitCount=data.getString("limitCount");
				
				content=data.getString("content2");
				datingSponsor=data.getString("datingSponsor");
				datingContractors=data.getString("datingContractors");
				alias=data.getString("alias");
				userName=data.getString("userName");
				headImg=data.getString("headImg");
				mobilePhone=data.getString("mobilePhone");
				commentCount=data.getString("commentCount");
                
				joinCount=data.getString("joinCount");
				browseCount=data.getString("browseCount");
				zanCount=data.getString("zanCount");
		
				
				
				isZan=data.getString("isZan");
				comments=data.getJSONArray("comments");
				isVote=data.getString("isVote");
				
				voteType=data.getString("voteType");
				voteIsNoName=data.getString("voteIsNoName");
				// Builds one CommentInfo per comment: the alias is the display name when
				// non-empty, otherwise the user name, and addTime is read as epoch milliseconds
				// and formatted as month, day, hour and minute.
				for(int i=0;i<comments.length();i++){
					JSONTokener commentsP=new JSONTokener(comments.get(i).toString());
					JSONObject json=(JSONObject)commentsP.nextValue();
					 commentInfo=new CommentInfo();
					// 评论的内容
					String content=json.getString("content");
					commentInfo.setContent(content);
					// 用户的姓名
					String userAlias=json.getString("userAlias");
					String userName=json.getString("userName");
					if(!"".equals(NullFomat.nullSafeString2(userAlias))){
						commentInfo.setUserName(userAlias);
					}else{
						commentInfo.setUserName(userName);
					}
					
					// 用户的头像
					String userHeadImg = json.getString("userHeadImg");
					commentInfo.setHeadImage(userHeadImg);
					
					//类型转换
					String addTime = json.getString("addTime");  
					SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
					String date = sdf.format(new Date(Long.parseLong(addTime)));
					commentInfo.setScoreTime(date);
					
					JSONArray commentSmallFiles = json.getJSONArray("commentSmallFiles");
					// Each small-file entry becomes a UserImgs, so a comment's images keep the
					// server's order for the grid and the picture viewer.
					for(int j = 0;j<commentSmallFiles.length();j++){
						
						UserImgs userIms = new UserImgs();
						userIms.setUrls(commentSmallFiles.get(j).toString());
						commentInfo.getImages().add(userIms);
					}
					datas.add(commentInfo);
				}
				
				applyStartTime=data.getString("applyStartTime");
				applyEndTime=data.getString("applyEndTime");
				allowShenHeApply=data.getString("allowShenHeApply");
                
    			JSONArray imageFiles=data.getJSONArray("imageFiles");
    			
    			
    			for(int i=0;i<imageFiles.length();i++){
    		       imageurls.add(imageFiles.get(i).toString());
    				
    			}
    			
    			voteOptions=data.getJSONArray("voteOptions");
    			
    			// Also adds up chooseCount over the options, skipping empty values; counts "3" and
    			// "5" give a total of 8.
    			for(int i=0;i<voteOptions.length();i++){
					
					JSONTokener commentsParser2=new JSONTokener(voteOptions.get(i).toString());
					JSONObject json2=(JSONObject)commentsParser2.nextValue();
					String optionId=json2.getString("optionId");
					String option=json2.getString("option");
					String optionImageUrl=json2.getString("optionImageUrl");
					String chooseCount=json2.getString("chooseCount");
				
					
					Map<String,String>maps=new HashMap<String,String>();
					maps.put("optionId", optionId);
					maps.put("option", option);
					maps.put("optionImageUrl", optionImageUrl);
					maps.put("chooseCount", chooseCount);
					optionData.add(maps);
					
					if(!"".equals(NullFomat.nullSafeString(chooseCount))){
						chooseCounts=chooseCounts+Float.parseFloat(chooseCount);
					}
			
            }
				
				Message msg = new Message();
				msg.arg1 = 1;
				messageHandler.sendMessage(msg);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}; 
	
	DetialAdapter adapter;
	
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Set in onDestroy; a load that finishes after the activity is gone must not touch its
			// views.
			if(destroyed){
				return;
			}
			
			if (msg.arg1 == 1) {
				//已投票
				if("1".equals(isVote)){
					LoadAdapter adapter=new LoadAdapter(datas,DatingTouDetailActivity.this);
				    commentList.addHeaderView(getheadView());
				    commentList.setAdapter(adapter);
				    submit.setVisibility(View.GONE);
				//未投票
				}else if("0".equals(isVote)){
					LoadAdapter adapter=new LoadAdapter(empty,DatingTouDetailActivity.this);
				    commentList.addHeaderView(getheadView());
				    commentList.setAdapter(adapter);
				    commentmore.setVisibility(View.GONE);
				    commentTitle.setVisibility(View.GONE);
				    submit.setVisibility(View.VISIBLE);
				}
				// The banner stays blank when imageFiles held no URL.
				if(!imageurls.isEmpty()){
					ImageLoader.getInstance().displayImage(imageurls.get(0), binnerImg);
				}
				//点过赞
				if("true".equals(NullFomat.nullSafeString2(isZan))){
					zanImage.setImageResource(R.drawable.circle_zan_red);
				}else{
					zanImage.setImageResource(R.drawable.circle_zan_gray);
					
				}
				themeTV.setText(NullFomat.nullSafeString2(theme));
				
				adapter=new DetialAdapter(DatingTouDetailActivity.this, optionData);
				voteList.setAdapter(adapter);
				// voteList sits inside the comment list's header, so it is sized to the full
				// height of its rows and shows every option at once instead of scrolling on its
				// own.
				setListViewHeightBasedOnChildren(voteList);
				// The organiser label takes the first non-empty value among sponsor, contractors
				// and alias, and falls back to the user name.
				if(!"".equals(NullFomat.nullSafeString2(datingSponsor))){
					faqiTV.setText(datingSponsor);
				}else if(!"".equals(NullFomat.nullSafeString2(datingContractors))){
					faqiTV.setText(datingContractors);
				}else if(!"".equals(NullFomat.nullSafeString2(alias))){
					faqiTV.setText(alias);
				}else{
					faqiTV.setText(userName);
				}
				ImageLoader.getInstance().displayImage(headImg, headImage);
				commitCountTV.setText("评论"+NullFomat.nullSafeString2(commentCount));
				commentBottom.setText("评论"+NullFomat.nullSafeString2(commentCount));
				baoCountTV.setText("已投票"+NullFomat.nullSafeString2(joinCount));
				zanTV.setText("点赞"+NullFomat.nullSafeString2(zanCount));
				// The HTML body is loaded with no base URL and JavaScript switched off, then the
				// WebView is placed in the header's frame.
				webView.loadDataWithBaseURL(null, NullFomat.nullSafeString2(content), "text/html", "utf-8", null);
		        webView.getSettings().setJavaScriptEnabled(false);
		        webView.setWebChromeClient(new WebChromeClient());
		        layoutWebView.addView(webView);
		        if("0".equals(voteIsNoName)){
		        	voteKind.setText("（不匿名投票）");
		        }else{
		        	voteKind.setText("（匿名投票）");
		        }
		        
		        // With no start time no deadline label is set. Before the start the label reads
		        // not started and submit stops taking clicks; after the end it reads ended and
		        // submit likewise stops.
		        if(!"".equals(NullFomat.nullSafeString2(applyStartTime))){
		        	Long startTime=Long.parseLong(applyStartTime);
		    		Timestamp time = new Timestamp(System.currentTimeMillis());  
		    		 Long currentTime= time.getTime();
		    		if(currentTime<startTime){
		    			baoTime.setText("（投票未开始）");
		    			submit.setClickable(false);
		    			
		    		}else{
		    			if(!"".equals(NullFomat.nullSafeString2(applyEndTime))){
		    				Long overTime=Long.parseLong(applyEndTime);
		    				if(currentTime<overTime){
		    					//时间差  
			    				long ms = overTime - currentTime;  
		    					//天数   24 -- 3600-- 1000  
								 long daysRemainder = ms/1000/60/60/24;
								if(daysRemainder==0){

									//小时数
									long daysHour =ms/1000/60/60;
									// 40 minutes gives 0 hours and the less-than-an-hour label;
									// above 99 days the label is capped at 99 plus.
									if(daysHour!=0){
										baoTime.setText("（剩余"+daysHour+"小时截止）");
									}else{
										baoTime.setText("（剩余已不足1小时）");
									}									
								}else{
									if(daysRemainder>99){
										baoTime.setText("（剩余99天以上）");
									}else{
										baoTime.setText("（剩余"+daysRemainder+"天截止）");
									}									
								}
		    					
		    				}else{
		    					baoTime.setText("（投票已结束）");
		    					submit.setClickable(false);
		    				}
		    				
		    			}
		    			
		    		}
		        }
				
			} else if(msg.arg1 == 2){
				
				Toast.makeText(DatingTouDetailActivity.this, "投票成功！", Toast.LENGTH_SHORT).show();
				// The refetch builds a new option list and total off the UI thread. They replace
				// the list the vote adapter shows and the total on the UI thread, just before
				// arg1 = 5. Appending instead would show every option twice and halve every
				// percentage.
				//重新获取投票
				new Thread(new Runnable(){
					@Override
					public void run() {
						Map<String,String>map=new HashMap<String,String>();
						map.put("datId", datId);
						if(!"".equals(MainActivity.userid)){
							map.put("userId", MainActivity.userid);
						}else{
							map.put("userId", userId);
						}
						try {
							String result=null;
							result = CommantUtil.uploadSubmit(
									RequestPath.DatingdetailPath, map, new ArrayList<>());
							Log.i("TTT", "result:"+result);
							JSONTokener commentsParser=new JSONTokener(result);
							JSONObject jsonObject=(JSONObject)commentsParser.nextValue();
							JSONObject data=jsonObject.getJSONObject("data");
							// isVote is read again so DetialAdapter switches from vote buttons to
							// counts and percentages once the refreshed list is drawn.
							isVote=data.getString("isVote");
							voteOptions=data.getJSONArray("voteOptions");
							final List<Map<String,String>> newData=new ArrayList<Map<String,String>>();
							float newCounts=0;
							for(int i=0;i<voteOptions.length();i++){
								
								JSONTokener commentsParser2=new JSONTokener(voteOptions.get(i).toString());
								JSONObject json2=(JSONObject)commentsParser2.nextValue();
								String optionId=json2.getString("optionId");
								String option=json2.getString("option");
								String optionImageUrl=json2.getString("optionImageUrl");
								String chooseCount=json2.getString("chooseCount");
								Map<String,String>maps=new HashMap<String,String>();
								maps.put("optionId", optionId);
								maps.put("option", option);
								maps.put("optionImageUrl", optionImageUrl);
								maps.put("chooseCount", chooseCount);
								newData.add(maps);
								
								if(!"".equals(NullFomat.nullSafeString(chooseCount))){
									newCounts=newCounts+Float.parseFloat(chooseCount);
								}
								
								
								
							}
							
							
							final float total=newCounts;
							messageHandler.post(new Runnable(){
								@Override
								public void run() {
									optionData.clear();
									optionData.addAll(newData);
									chooseCounts=total;
								}
							});
							Message msg = new Message();
							msg.arg1 = 5;
							messageHandler.sendMessage(msg);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}}).start();
				
				
			}else if(msg.arg1 == 3){
				
			}else if(msg.arg1 == 4){
				Toast.makeText(DatingTouDetailActivity.this, "举报成功！", Toast.LENGTH_SHORT).show();
			}else if(msg.arg1 == 5){
				LoadAdapter commentAdapter=new LoadAdapter(datas,DatingTouDetailActivity.this);
			    commentList.setAdapter(commentAdapter);
			    submit.setVisibility(View.GONE);
			    commentmore.setVisibility(View.VISIBLE);
			    commentTitle.setVisibility(View.VISIBLE);
			    adapter.notifyDataSetChanged();
			    
			}
		}
		
	};
	/**
	 * Rebuilt from optionIds on every joinDating call and read by its request thread.
	 */
	String joinedOptionIds="";
	boolean isvote=false;
	/**
	 * Only for single-choice votes: true until the first option is picked, since there is no
	 * earlier selection to unmark then.
	 */
	boolean isfirst=true;
	private boolean destroyed=false;
	
	/**
	 * The static views are cleared only when commentmore was bound by this instance, so a newer
	 * instance's views stay in place. The WebView exists only if the header was built, so the try
	 * also absorbs the case where the detail never loaded.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed=true;
		if(commentmore!=null&&commentmore.getContext()==this){
			binnerImg=null;headImage=null;zanImage=null;
			themeTV=null;faqiTV=null;commitCountTV=null;baoCountTV=null;zanTV=null;
			commentBottom=null;voteKind=null;baoTime=null;commentmore=null;
		}
		try {
			webView.removeAllViews();
			webView.destroy();
			datas.clear();
			optionData.clear();
			System.gc();
		} catch (Exception e) {
		}
	
	}
	
	/**
	 * Inflates the comment list's header and rebinds the static header views to it, then creates a
	 * fresh WebView from the application context that the handler later adds to layoutWebView.
	 */
	private View getheadView(){
		View view = LayoutInflater.from(this).inflate(R.layout.jzj_dating_tou_detail_item, null);
	
		layoutWebView=(FrameLayout)view.findViewById(R.id.layoutWebView);
		layout=(LinearLayout)view.findViewById(R.id.linearLayout);
		submit=(LinearLayout)view.findViewById(R.id.submit);
		commentTitle=(LinearLayout)view.findViewById(R.id.commentTitle);
		themeTV=(TextView)view.findViewById(R.id.themeTV);
		faqiTV=(TextView)view.findViewById(R.id.faqiTV);
		commitCountTV=(TextView)view.findViewById(R.id.commitCountTV);
		baoCountTV=(TextView)view.findViewById(R.id.baoCountTV);
		zanTV=(TextView)view.findViewById(R.id.zanTV);
		commentBottom=(TextView)view.findViewById(R.id.commentBottom);
		voteKind=(TextView)view.findViewById(R.id.voteKind);
		baoTime=(TextView)view.findViewById(R.id.baoTime);
		headImage=(ImageView)view.findViewById(R.id.profile_image);
		binnerImg=(ImageView)view.findViewById(R.id.binnerImg);
		zanImage=(ImageView)view.findViewById(R.id.zanImage);
		
		list=(ListView)view.findViewById(R.id.already);
		voteList=(ListView)view.findViewById(R.id.voteList);
		
		
		webView=new WebView(getApplicationContext());
		
		webView.setVerticalScrollBarEnabled(false);
		// 按屏幕密度设置WebView的默认缩放
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int scale = dm.densityDpi;
		// densityDpi 240 and 160 are the standard high and medium densities; they get the far and
		// medium default zoom, and every other density gets close.
		if (scale == 240) { 
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (scale == 160) {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		}
		
		return view;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_dating_tou_detail);
		initVeiw();
		//获取活动id
		datId=getIntent().getStringExtra("datId");
		// the guest id is read before the load thread that sends it starts
		sp=getSharedPreferences("random",MODE_PRIVATE);
		
		userId=sp.getString("9random", "");
		//根据id再次查询详情
		new Thread(loadDetailTask).start();

	}

	
	@Override
	protected void onResume(){
		super.onResume();
		// The page-start and resume calls here pair with the page-end and pause calls in onPause,
		// so the analytics SDK can time how long this page is visible.
		MobclickAgent.onPageStart("投票详情页"); //统计页面
		MobclickAgent.onResume(this);          //友盟统计时长
    }
	
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("投票详情页"); 
		MobclickAgent.onPause(this);
	}
	public void initVeiw(){
		commentLayout=(LinearLayout)findViewById(R.id.commentLayout);
		commentmore=(TextView)findViewById(R.id.commentmore);
		commentList=(ListView)findViewById(R.id.commentList);
	}
	
	//去评论
	public void ToComment(View view){
		if("".equals(MainActivity.userid)){
			Intent intent=new Intent(this,LoginActivity.class);
			startActivity(intent);
		}else{
			
			Intent intent=new Intent(this,DatingCommentActivity.class);
			intent.putExtra("datId", datId);
			startActivity(intent);
		}
	}
	
	 /**
	  * Binds comments to comment_item rows, reusing row views through ViewHolder; getItem returns
	  * the position, not the comment.
	  */
	 class LoadAdapter extends BaseAdapter{

			private List<CommentInfo> datas;
			private LayoutInflater inflater;
			Context context=null;

			public LoadAdapter(List<CommentInfo> result,Context context) {
				datas=result;
				this.context=context;
				inflater=LayoutInflater.from(context);
			}

			@Override
			public int getCount() {
				return datas.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView,
					android.view.ViewGroup parent) {
			ViewHolder holder=null;
			getItemViewType(position);
				if(convertView==null){
					convertView=inflater.inflate(R.layout.comment_item, null);
					holder=new ViewHolder();
					
					holder.userScore01=(ImageView)convertView.findViewById(R.id.userScore01);
					holder.userScore02=(ImageView)convertView.findViewById(R.id.userScore02);
					holder.userScore03=(ImageView)convertView.findViewById(R.id.userScore03);
					holder.userScore04=(ImageView)convertView.findViewById(R.id.userScore04);
					holder.userScore05=(ImageView)convertView.findViewById(R.id.userScore05);
					holder.commentIamge=(ImageView)convertView.findViewById(R.id.comment_image);
					holder.commentTV=(TextView)convertView.findViewById(R.id.commentTV);
					holder.userName=(TextView)convertView.findViewById(R.id.userName);
					holder.commentTime=(TextView)convertView.findViewById(R.id.commentTime);
					holder.grid=(NoScrollGridView)convertView.findViewById(R.id.gridView);
					convertView.setTag(holder);
				}else{
					holder=(ViewHolder)convertView.getTag();
				}
				CommentInfo comment=datas.get(position);
				holder.userName.setText(comment.getUserName());
				holder.commentTV.setText(comment.getContent());
				holder.commentTime.setText(comment.getScoreTime());
				ImageLoader.getInstance().displayImage(comment.getHeadImage(), holder.commentIamge);
				holder.grid.setAdapter(new MyGridAdapter(comment.getImages(), context));
				holder.grid.setVisibility(View.VISIBLE);
				// A tap on a comment image opens the picture viewer with every image of that
				// comment as image0, image1 and so on, plus the tapped index and the image count.
				holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int index, long id) {
					   Bundle bundle=new Bundle();
					   CommentInfo comInfo=datas.get(position);
					   List<UserImgs> ui=comInfo.getImages();
					   for(int i=0;i<ui.size();i++){
						   bundle.putString("image"+i, ui.get(i).getUrls());
					   }
					   Intent intent=new Intent(context,PicShowActivity.class);
					   intent.putExtras(bundle);
					   intent.putExtra("position", index);
					   intent.putExtra("count", ui.size());
					   context.startActivity(intent);
					}
				});
				
				return convertView;
			}

			class ViewHolder{
				private ImageView userScore01,userScore02,userScore03,userScore04,userScore05;
				private ImageView commentIamge;
				private TextView commentTV,userName,commentTime;
				private NoScrollGridView grid;
	    	}
			

		}
	/**
	 * 设置listView高度
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		
		params.height = totalHeight + listView.getDividerHeight()
				* (listAdapter.getCount() - 1);
		
		listView.setLayoutParams(params);
	}
	
	/**
	 * Sends the selected option ids to the vote path on a new thread; only a success value of
	 * "true" leads to arg1 = 2 and the refetch. With nothing selected the loop does not run and an
	 * empty id string is sent.
	 */
	public void joinDating(View view){
		
		// Selected ids are joined with commas. ["7"] gives "7" and ["7", "9"] gives "7,9"; each
		// attempt starts from an empty string.
		joinedOptionIds="";
		for (int i = 0; i < optionIds.size(); i++) {
			if(optionIds.size()==1){
				joinedOptionIds=optionIds.get(i);
			}else{
				joinedOptionIds=joinedOptionIds+optionIds.get(i);
				if(i!=optionIds.size()-1){
					joinedOptionIds=joinedOptionIds+",";
				}	
			}
		}
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				Map<String,String>map=new HashMap<String,String>();
				if(!"".equals(MainActivity.userid)){
					map.put("userId", MainActivity.userid);
				}else{
					map.put("userId", userId);
				}
				
				map.put("datId", datId);
				map.put("optionIds", joinedOptionIds);
				
				try {
					String result=null;
					result = CommantUtil.uploadSubmit(
							RequestPath.executeVotePath, map, new ArrayList<>());
					Log.i("TTT", "result:"+result);
					JSONTokener commentsParser=new JSONTokener(result);
					JSONObject jsonObject=(JSONObject)commentsParser.nextValue();
					jsonObject.getString("data");
					String success=jsonObject.getString("success");
					
					if("true".equals(success)){
						
						Message msg = new Message();
						msg.arg1 = 2;
						messageHandler.sendMessage(msg);
						
						
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}}).start();
		
		
	}

    
	//点赞
	public void dianZan(View view){
		// The current count is read back from the label by removing its prefix, so "点赞12" gives
		// 12; a label holding no number makes parseInt throw before anything changes.
		count=Integer.parseInt(zanTV.getText().toString().replace("点赞", ""));
		//点过赞，则取消赞
		if("true".equals(NullFomat.nullSafeString2(isZan))){
			
			zanImage.setImageResource(R.drawable.circle_zan_gray);
			zanTV.setText("点赞" + (count - 1));
			isZan="false";
			//取消赞
			new Thread(new Runnable(){
				@Override
				public void run() {
					Map<String,String>map=new HashMap<String,String>();
					if(!"".equals(MainActivity.userid)){
						map.put("userId", MainActivity.userid);
					}else{
						map.put("userId", userId);
					}
					map.put("datId", datId);
					try {
						String result=null;
						result = CommantUtil.uploadSubmit(
								RequestPath.datingQuZanPath, map, new ArrayList<>());
						Log.i("TTT", "result:"+result);
						JSONTokener commentsParser=new JSONTokener(result);
						JSONObject jsonObject=(JSONObject)commentsParser.nextValue();
						jsonObject.getString("data");
						jsonObject.getString("success");
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}}).start();
			
		}else{
			//未点过赞，则点赞
			zanImage.setImageResource(R.drawable.circle_zan_red);
			zanTV.setText("点赞" + (count + 1));
			isZan="true";
			new Thread(new Runnable(){
				@Override
				public void run() {
					Map<String,String>map=new HashMap<String,String>();
					if(!"".equals(MainActivity.userid)){
						map.put("userId", MainActivity.userid);
					}else{
						map.put("userId", userId);
					}
					map.put("datId", datId);
					
					try {
						String result=null;
						result = CommantUtil.uploadSubmit(
								RequestPath.datingZanPath, map, new ArrayList<>());
						Log.i("TTT", "result:"+result);
						JSONTokener commentsParser=new JSONTokener(result);
						JSONObject jsonObject=(JSONObject)commentsParser.nextValue();
						jsonObject.getString("data");
						jsonObject.getString("success");
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}}).start();
			
			
		}
		
		
		
	}
	
	//拨打电话
	public void callPhone(View view){
		// ACTION_DIAL opens the dialer with the organiser's number filled in; no call is placed
		// until the user starts it.
		Intent intent=new Intent( Intent.ACTION_DIAL,Uri.parse("tel:"+NullFomat.nullSafeString2(mobilePhone)) );
		startActivity(intent);
	}
	
	public void moreComment(View view){
		// Opens the full comment screen only when the detail response held exactly ten comments;
		// any other count shows a no-more-comments toast.
		if(comments.length()==10){
			Intent intent=new Intent(this,DatingMoreCommentActivity.class);
			intent.putExtra("datId", datId);
			startActivity(intent);
		}else{
			Toast.makeText(this, "没有更多评论", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Binds vote options to jzj_dating_tou_item rows. Before voting (isVote "0") each row shows a
	 * select button; afterwards it shows the count, the percentage and a bar whose width follows
	 * the option's share of chooseCounts.
	 */
	public class DetialAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String,String>> mList; 
		public DetialAdapter(Context context,List<Map<String,String>> row) {
			mContext = context;
			mList = row;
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
			
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.jzj_dating_tou_item,parent, false);
				
				holder.optionTV = (TextView) convertView
						.findViewById(R.id.optionTV);
				
				holder.piaoCount=(TextView)convertView.findViewById(R.id.piaoCount);
				holder.piaoPoint=(TextView)convertView.findViewById(R.id.piaoPoint);
				holder.optionImage=(ImageView)convertView.findViewById(R.id.optionImage);
				holder.voteBtn=(ImageView)convertView.findViewById(R.id.voteBtn);
				
				holder.prograss=(LinearLayout)convertView.findViewById(R.id.prograss);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			Map<String,String>map=mList.get(position);
			
			String chooseCount=map.get("chooseCount");
			holder.optionTV.setText(map.get("option"));
			holder.piaoCount.setText(chooseCount+"票");
			
			if("0".equals(isVote)){
				holder.piaoCount.setVisibility(View.GONE);
				holder.piaoPoint.setVisibility(View.GONE);
				holder.prograss.setVisibility(View.GONE);
				
				holder.voteBtn.setVisibility(View.VISIBLE);
				
			}else{
				holder.piaoCount.setVisibility(View.VISIBLE);
				holder.piaoPoint.setVisibility(View.VISIBLE);
				holder.prograss.setVisibility(View.VISIBLE);
				
				holder.voteBtn.setVisibility(View.GONE);
				
				if(chooseCounts!=0){
					
					
					// Share of the total votes: 3 of 12 gives 25, shown as "25%", and the bar gets
					// a quarter of the screen width, 270 px on a 1080 px wide display.
					float percent=((Float.parseFloat(chooseCount))/chooseCounts)*100;
					
					holder.piaoPoint.setText((int)percent+"%");
					
					WindowManager wm = (WindowManager) mContext
					        .getSystemService(Context.WINDOW_SERVICE);

					int width = wm.getDefaultDisplay().getWidth();
					ViewGroup.LayoutParams lp = holder.prograss.getLayoutParams();
					lp.width=(int) (width *((Float.parseFloat(chooseCount))/chooseCounts));
					
				}else{
					// With a total of zero the division is skipped and the float total itself is
					// printed, which shows as "0.0%".
					holder.piaoPoint.setText(chooseCounts+"%");
				}
			}
			
			if("".equals(NullFomat.nullSafeString2(map.get("optionImageUrl")))){
				holder.optionImage.setVisibility(View.GONE);
			}else{
				holder.optionImage.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(map.get("optionImageUrl"), holder.optionImage);
				
			}
			
			holder.voteBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					String optionId=mList.get(position).get("optionId");
					
					// voteType "1" allows a single choice: the first pick just marks its button;
					// each later pick unmarks the previous button and replaces the list with the
					// new id, so optionIds holds at most one id.
					if("1".equals(voteType)){
						if(isfirst){
							isfirst=false;
							holder.voteBtn.setImageResource(R.drawable.vote_select);
							selectView=holder.voteBtn;
							optionIds.add(optionId);
						}else{
							selectView.setImageResource(R.drawable.vote_unselect);
							holder.voteBtn.setImageResource(R.drawable.vote_select);
							selectView=holder.voteBtn;
							optionIds.clear();
							optionIds.add(optionId);
							
						}
					}else{
						// each option keeps its own state: selected while its id is in optionIds
						if(!optionIds.contains(optionId)){
							holder.voteBtn.setImageResource(R.drawable.vote_select);
							optionIds.add(optionId);
						}else{
							holder.voteBtn.setImageResource(R.drawable.vote_unselect);
							optionIds.remove(optionId);
						}
					}
				}
			});
			
			
			// Opens the picture viewer on this option's image alone: one image at index 0, with
			// kind "1".
			holder.optionImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//查看大图
					String url=mList.get(position).get("optionImageUrl");
					   Bundle bundle=new Bundle();
					   
					   bundle.putString("image0", url);
					  
					   
					   Intent intent=new Intent(mContext,PicShowActivity.class);
					   intent.putExtras(bundle);
					   intent.putExtra("position", 0);
					   intent.putExtra("count", 1);
					   intent.putExtra("kind", "1");
					   
					   startActivity(intent);
					
				}
			});
			
			
			return convertView;
		}

		public class ViewHolder {
			
			 TextView optionTV;
			 
			 TextView piaoCount;
			 TextView piaoPoint;
			 ImageView optionImage;
			 //是否选中
			 ImageView voteBtn;
			 LinearLayout prograss;
		}

	}
	
	public void back(View view){
		finish();
	}
	
	/**
	 * Builds one centre-cropped page per image URL and a matching dot in layout, then hands the
	 * pages to a MainAdverAdapter on the view pager.
	 */
	public void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.viewPager_main);
		
		for (int i = 0; i < imageurls.size(); i++) {
		
			
			ImageView iv = new ImageView(this);

			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(imageurls.get(i), iv);
			
			
			imageViewList.add(iv);
			
			
		
			ImageView dotImage = new ImageView(this);
			dotImage.setPadding(3, 3, 3, 3);
			
			
			dotImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		    
		    dotImage.setImageResource(R.drawable.dot);
            
			layout.addView(dotImage);
			
		
            }

		
		pageAdapter = new MainAdverAdapter(imageViewList, this);
		mViewPager.setAdapter(pageAdapter);
	
	}
	
	/**
	 * 分享结果回调
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(DatingTouDetailActivity.this,platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(DatingTouDetailActivity.this,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();

		}
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(DatingTouDetailActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Opens the share board with five platforms plus three custom buttons keyed "1", "2" and "3";
	 * shareBoardlistener tells them apart by that keyword.
	 */
	public void Share(View view){
		new ShareAction(DatingTouDetailActivity.this)
		.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
				SHARE_MEDIA.SINA)
		.addButton("main_jzjCircle", "1", "umeng_share_jcc",
					      "")
		.addButton("share_copy", "2", "share_copy_icon", "")
		.addButton("share_jibao", "3", "result_jubao", "")
		.setShareboardclickCallback(shareBoardlistener).open();
	}
	/**
	 * 分享面板点击监听器处理
	 */
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			// A null platform means a custom button was tapped: "1" opens in-app sharing with the
			// first image, the event id and the share link, "2" copies the link to the clipboard
			// and "3" opens the report dialog.
			if (share_media == null) {
				if (snsPlatform.mKeyword.equals("1")) {
					//跳转到站内分享信息
					Intent intent = new Intent(DatingTouDetailActivity.this,SaoShareMessageActivity.class);
					intent.putExtra("image",imageurls.isEmpty()?"":imageurls.get(0));
					intent.putExtra("typeId", "3");
					intent.putExtra("sharedId", datId);
					intent.putExtra("shareUrl", "http://m.share-site.example/share/shareOneDate?datId="+datId);
					intent.putExtra("shareDes", theme);
					startActivity(intent);
				} else if ("2".equals(snsPlatform.mKeyword)) {
					//把链接复制到粘贴板
					ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);  
					cmb.setText("http://m.share-site.example/share/shareOneDate?datId="+datId);
				}else if ("3".equals(snsPlatform.mKeyword)) {
					//举报提示框
					JuBaoAlert();
				}
			} else {
				// 分享内容
				UMImage image = imageurls.isEmpty() ? new UMImage(DatingTouDetailActivity.this, R.drawable.logo)
						: new UMImage(DatingTouDetailActivity.this, imageurls.get(0));
				
				// WeChat Moments gets the theme as its title, while every other platform gets a
				// fixed title with the theme as its text.
				if(share_media == SHARE_MEDIA.WEIXIN_CIRCLE){
					new ShareAction(DatingTouDetailActivity.this).setPlatform(share_media)
					.setCallback(umShareListener).withTitle(theme)
					.withText(theme)
					.withTargetUrl("http://m.share-site.example/share/shareOneDate?datId="+datId)
					.withMedia(image)
					.share();
				}else{
					new ShareAction(DatingTouDetailActivity.this).setPlatform(share_media)
					.setCallback(umShareListener).withTitle("乐享圈之约不约")
					.withText(theme)
					.withTargetUrl("http://m.share-site.example/share/shareOneDate?datId="+datId)
					.withMedia(image)
					.share();
				}
				
			}
		}
	};
	
	/**
	 * 举报提示框
	 */
	private void JuBaoAlert(){
		// The layout is set after show() because AlertDialog builds its own content when first
		// shown and would replace a layout set earlier.
		final AlertDialog dlg = new AlertDialog.Builder(DatingTouDetailActivity.this).create();  
        dlg.show();  
        // 获取Window 对象,并给予Window 一些属性  
        Window window = dlg.getWindow();  
        window.setContentView(R.layout.social_alertdialog_changname);  
        //允许弹出输入法
        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  
        //确定按钮
        Button ok = (Button) window.findViewById(R.id.btn_ok);  
        TextView title=(TextView)window.findViewById(R.id.title);  
        title.setText("请输入您举报的原因");
        final EditText ed_name=(EditText)window.findViewById(R.id.ed_name);
        
        //确定的点击事件  
        ok.setOnClickListener(new View.OnClickListener() {  
           @SuppressLint("ShowToast")
			@Override  
           public void onClick(View v) {  
              // 执行完确定后的事件操作  
        	   String reason=ed_name.getText().toString().trim();
              // An empty or blank reason does nothing and leaves the dialog open; otherwise the
              // dialog closes at once while the report request runs, and only a success of "true"
              // sends arg1 = 4 for the toast.
              if(!TextUtils.isEmpty(reason)){
            	  new Thread(new Runnable(){
      				@Override
      				public void run() {
      					Map<String,String>map=new HashMap<String,String>();
      					if(!"".equals(MainActivity.userid)){
      						map.put("userId", MainActivity.userid);
      					}else{
      						map.put("userId", userId);
      					}
      					map.put("datId", datId);
      					map.put("reason", reason);
      					
      					try {
      						String result=null;
      						result = CommantUtil.uploadSubmit(
      								RequestPath.juDatingPath, map, new ArrayList<>());
      						Log.i("TTT", "result:"+result);
      						JSONTokener commentsParser=new JSONTokener(result);
      						JSONObject jsonObject=(JSONObject)commentsParser.nextValue();
      						String success=jsonObject.getString("success");
      						
      						if("true".equals(success)){
      							
      							Message msg = new Message();
      							msg.arg1 = 4;
      							messageHandler.sendMessage(msg);
      							
      							
      						}
      						
      						
      					} catch (Exception e) {
      						e.printStackTrace();
      					}
      					
      				}}).start();
            	  
            	  
            	  dlg.cancel();  
              }  
           }  
        });  
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
 
 		// Forwards the result to the share SDK so it can finish the share or login flows started
 		// in the platforms' own screens.
 		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
 		
    }

}
