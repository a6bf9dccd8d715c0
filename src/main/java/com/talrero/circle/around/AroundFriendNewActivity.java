/*
 * Shows nearby users as a stack of swipeable cards, with up to three avatars from a second list
 * above them. onCreate starts the search animation and a self-reposting handler loop. After 3 s,
 * loadNearbyTask runs on a worker thread: it fills alList, heads, headUserIds and map2, then
 * messages updateHandler. On success, updateHandler wraps alList in a CardAdapter, shows the
 * avatars and installs the fling listener. A right exit sends an add-friend request on a new
 * thread, and a nearly empty stack starts a ShowCircleTask that appends the next page to alList on
 * the UI thread.
 */
package com.talrero.circle.around;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.buy.BuyShopMainActivity;
import com.talrero.circle.AroundBangActivity;
import com.talrero.grzx.SimpleMessageActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AroundFriendNewActivity extends Activity{

	private WhewView wv;
	FrameLayout aroundLayout;
	RelativeLayout findLayout;
	LinearLayout bangLayout;
	private SwipeFlingAdapterView flingContainer;
	private ImageView left;
	private ImageView right;
	private ImageView info;
	ImageView profile_image;
	/**
	 * Both coordinates are copied from BuyShopMainActivity's static fields once, when this
	 * activity object is constructed. Later changes there are not seen by any request made here.
	 */
	private String latitude = BuyShopMainActivity.mLocationLat;
	private String longitude = BuyShopMainActivity.mLocationLng;
	
	ImageView imageView1;
	ImageView imageView2;
	ImageView imageView3;
	ImageView imageView4;
	
	private CardAdapter adapter;
	/**
	 * The adapter is given this exact list, so removing and appending here changes the displayed
	 * cards directly. Each ShowCircleTask buffers its page in its own alList2 before it is merged in.
	 */
	private List<CardMode> alList = new ArrayList<CardMode>();
	private List<CardMode> alList2 = new ArrayList<CardMode>();
	
	/**
	 * Written only inside the synchronized block in onRightCardExit, just before addFriendTask
	 * reads it on the same thread.
	 */
	String friendIdToAdd;
	
	/**
	 * heads keeps avatar URLs in order, capped at three by loadNearbyTask. map2 is keyed by URL,
	 * so headUserIds keeps the matching userIds in the same order for the avatar clicks.
	 */
	List<String> heads = new ArrayList<>();
	List<String> headUserIds = new ArrayList<>();
	List<String> imageUrls = new ArrayList<>();
	private static final int MSG_REFRESH = 1;  
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which Android requires for
        // window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my);
        // initView assigns wv and the other views, so it must run before wv.start and the
        // visibility changes below.
        initView();
        wv.start();
        // One message starts the MSG_REFRESH loop, which reposts itself every 5 s until
        // updateHandler or onDestroy removes it.
        handler.sendEmptyMessage(MSG_REFRESH);  
        findLayout.setVisibility(View.VISIBLE);
        
        ImageLoader.getInstance().displayImage(MainActivity.headimg, profile_image);
        
        // This Handler is created on the UI thread, so the Runnable runs there and only starts the
        // network thread. The search view therefore stays up for at least 3 s.
        new Handler().postDelayed(new Runnable() {
			@Override
            public void run() {
				new Thread(loadNearbyTask).start();
			}
		}, 3000);
        
        left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				left();
			}
		});
        
        right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				right();
			}
		});
        
        
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                info();
            }
        });
    }
    
    protected void onResume() {
        super.onResume();
        // onPageEnd in onPause uses the same page name, which lets the analytics library pair the
        // two calls.
        MobclickAgent.onPageStart("附近的知己"); // 统计页面
        MobclickAgent.onResume(this);
    };

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("附近的知己");
        MobclickAgent.onPause(this);
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the MSG_REFRESH loop, which would otherwise keep re-posting itself every 5 s after
        // the activity is gone.
        handler.removeMessages(MSG_REFRESH);
    }
	
	/**
	 * Runs off the UI thread and asks for page 1 with 20 users, the size of the later pages. Any exception, including a
	 * missing JSON key, is printed and a message with arg1 2 is sent, which ends the search view.
	 */
	Runnable loadNearbyTask = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("lng", longitude);
			map.put("lat", latitude);
			map.put("page", "1");
			map.put("pageSize", "20");
			try {
				String result = CommantUtil.uploadSubmit(
						RequestPath.aroundPathNew, map, new ArrayList<>());
				Log.i("TTT", "result:" + result);
				// If the top-level value is not an object, the cast throws ClassCastException. The
				// catch below handles it like any other failure, with arg1 2.
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser
						.nextValue();
				JSONObject data = jsonObject.getJSONObject("data");
				
				// Only the first three entries are read; for five entries, heads gets three URLs.
				// A missing headImg or userId in any of them aborts the whole load, including the
				// card list below.
				JSONArray activityNearUserResultList = data.getJSONArray("activityNearUserResultList");
				if (activityNearUserResultList.length() > 0) {
					for (int a = 0; a < activityNearUserResultList.length(); a++) {
						if(a < 3) {
							JSONTokener commentsP = new JSONTokener(activityNearUserResultList
									.get(a).toString());
							JSONObject json = (JSONObject) commentsP.nextValue();
							String bangheadImg = json.getString("headImg");
							heads.add(bangheadImg);
							
							String banguserId = json.getString("userId");
							map2.put(bangheadImg, banguserId);
							headUserIds.add(banguserId);
						}
					}
				}
				
				JSONArray nearUserResultList = data.getJSONArray("nearUserResultList");
				if (nearUserResultList.length() > 0) {
					// Each user becomes one CardMode appended to alList. This runs on the worker
					// thread before any adapter exists, so no notify is needed here.
					for (int i = 0; i < nearUserResultList.length(); i++) {
						JSONTokener cp = new JSONTokener(nearUserResultList
								.get(i).toString());
						JSONObject jsonObject2 = (JSONObject) cp.nextValue();
						String userId = jsonObject2.getString("userId");
						String userName = jsonObject2.getString("userName");
						String alias = jsonObject2.getString("alias");
						String headImg = jsonObject2.getString("headImg");
						String sex = jsonObject2.getString("sex");
						String signature = jsonObject2.getString("signature");
						
						CardMode info = new CardMode();
	                    // The name prefers alias, then userName. If both are empty strings, the
	                    // name is left as CardMode sets it by default.
	                    if (!"".equals(alias)) {
	                        info.setName(alias);
	                    } else if (!"".equals(userName)) {
	                        info.setName(userName);
	                    }
	                    info.setUserId(userId);
	                    info.setSex(sex);
	                    info.setSignature(signature);
	                    info.setImages(headImg);
	                    alList.add(info);
					}
				}
				
				// msg.what stays 0; updateHandler switches on arg1 only. It is created on the UI
				// thread, so its handleMessage runs there.
				Message msg = new Message();
				msg.arg1 = 1;
				updateHandler.sendMessage(msg);
			}catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 2;
				updateHandler.sendMessage(msg);
			}
		}
	};
	
	 private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				// The adapter holds alList itself, so the later remove(0) and addAll calls change
				// what the container shows once notifyDataSetChanged is called.
				adapter = new CardAdapter(AroundFriendNewActivity.this, alList);
		        flingContainer.setAdapter(adapter);
		        
		        findLayout.setVisibility(View.GONE);
		        wv.stop();  
		        handler.removeMessages(MSG_REFRESH);
		        bangLayout.setVisibility(View.VISIBLE);
		        aroundLayout.setVisibility(View.VISIBLE);
		        // Avatars fill imageView2, then 3, then 4, in the order of heads. With zero heads
		        // none is touched. imageView1 is never filled here because it opens
		        // AroundBangActivity instead.
		        if (heads.size() == 1) {
					ImageLoader.getInstance().displayImage(
							heads.get(0), imageView2);
				}else if(heads.size() == 2){
					ImageLoader.getInstance().displayImage(
							heads.get(0), imageView2);
					ImageLoader.getInstance().displayImage(
							heads.get(1), imageView3);
				}else if(heads.size() >= 3){
					ImageLoader.getInstance().displayImage(
							heads.get(0), imageView2);
					ImageLoader.getInstance().displayImage(
							heads.get(1), imageView3);
					ImageLoader.getInstance().displayImage(
							heads.get(2), imageView4);
				}
		        
		        adapter.notifyDataSetChanged();
		        flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
					@Override
					public void removeFirstObjectInAdapter() {
						// The top card is always index 0 of alList, so removing it makes the next
						// card the top.
						alList.remove(0);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onLeftCardExit(Object dataObject) {

					}

					@Override
					public void onRightCardExit(Object dataObject) {
						// dataObject is the item the adapter returned for the top card, which is
						// always a CardMode.
						CardMode cardMode = (CardMode) dataObject;
						// friendIdToAdd is a field that addFriendTask reads, so each request sets it and
						// runs while holding the lock on addFriendTask.
						final String friendId = cardMode.getUserId();
						new Thread(new Runnable() {
							@Override
							public void run() {
								synchronized (addFriendTask) {
									friendIdToAdd = friendId;
									addFriendTask.run();
								}
							}
						}).start();
					}

					@Override
					public void onAdapterAboutToEmpty(int itemsInAdapter) {
						alList2.clear();
						// page starts at 1, covered by loadNearbyTask, so the first refill asks
						// for page 2 with 20 users.
						page++;
						// A new task is needed each time because an AsyncTask instance can be
						// executed only once.
						ShowCircleTask showCircleTask = new ShowCircleTask();
				        showCircleTask.execute(MainActivity.userid,
				                longitude, latitude,
				                page + "", "20");
					}

					@Override
					public void onScroll(float scrollProgressPercent) {
						View view = flingContainer.getSelectedView();
						// Negative progress lights the right indicator and positive lights the
						// left. For example, -0.4 gives the right indicator alpha 0.4 and the left
						// 0.
						view.findViewById(R.id.item_swipe_right_indicator).setAlpha(scrollProgressPercent < 0 ? -scrollProgressPercent : 0);
						view.findViewById(R.id.item_swipe_left_indicator).setAlpha(scrollProgressPercent > 0 ? scrollProgressPercent : 0);
					}
				});
		        
		        
		        flingContainer.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
		            @Override
		            public void onItemClicked(int itemPosition, Object dataObject) {

		            }
		        });
			} else if (msg.arg1 == 2) {
				// On failure only the search view ends. No adapter is set, no avatars load, and
				// aroundLayout and bangLayout keep the visibility the layout gives them.
				findLayout.setVisibility(View.GONE);
				wv.stop();
				handler.removeMessages(MSG_REFRESH);
			}
		}
	 };
	
	/**
	 * Sends one add-friend request for friendIdToAdd with type "2" and a fixed message. Any
	 * failure is only printed, and the card has already left the stack either way.
	 */
	Runnable addFriendTask = new Runnable() {
        @Override
        public void run() {
        	Map<String, String> map = new HashMap<String, String>();
            map.put("userId", MainActivity.userid);
            map.put("friendId", friendIdToAdd);
            map.put("type", "2");
            map.put("message", "来自：附近的知己");
            try {
                String result = CommantUtil.uploadSubmit(
                        RequestPath.addFriPath, map, new ArrayList<>());
                Log.i("TTT", "result:" + result);
                JSONTokener commentsParser = new JSONTokener(result);
                JSONObject jsonObject = (JSONObject) commentsParser
                        .nextValue();
                String resStr = jsonObject.getString("data");
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Must be called after setContentView, since every findViewById here looks in that layout.
     */
    public void initView() {
        aroundLayout = (FrameLayout) findViewById(R.id.aroundLayout);
        bangLayout = (LinearLayout) findViewById(R.id.bangLayout);
        findLayout = (RelativeLayout) findViewById(R.id.findLayout);
        wv = (WhewView) findViewById(R.id.wv);
        flingContainer = (SwipeFlingAdapterView) findViewById(R.id.frame);
        left = (ImageView) findViewById(R.id.left);
        right = (ImageView) findViewById(R.id.right);
        info = (ImageView) findViewById(R.id.info);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView3 = (ImageView) findViewById(R.id.imageView3);
        imageView4 = (ImageView) findViewById(R.id.imageView4);
        profile_image = (ImageView) findViewById(R.id.profile_image);
        
        // Opens AroundBangActivity with the same coordinates this activity used for its own
        // requests.
        imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AroundFriendNewActivity.this,
                        AroundBangActivity.class);
                intent.putExtra("lng", longitude);
                intent.putExtra("lat", latitude);
                startActivity(intent);
			}
		});
        
        // Does nothing until headUserIds has an entry for the slot.
        imageView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (headUserIds.size() < 1) return;
				Intent intent = new Intent(AroundFriendNewActivity.this,
                        SimpleMessageActivity.class);
                intent.putExtra("userId", MainActivity.userid);
                intent.putExtra("targetUserId",
                        headUserIds.get(0));
                startActivity(intent);
			}
		});
        
        // This slot and the next follow imageView2's pattern with indices 1 and 2, each guarded by
        // the size of headUserIds.
        imageView3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (headUserIds.size() < 2) return;
				Intent intent = new Intent(AroundFriendNewActivity.this,
                        SimpleMessageActivity.class);
                intent.putExtra("userId", MainActivity.userid);
                intent.putExtra("targetUserId",
                        headUserIds.get(1));
                startActivity(intent);
			}
		});
        
        imageView4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (headUserIds.size() < 3) return;
				Intent intent = new Intent(AroundFriendNewActivity.this,
                        SimpleMessageActivity.class);
                intent.putExtra("userId", MainActivity.userid);
                intent.putExtra("targetUserId",
                        headUserIds.get(2));
                startActivity(intent);
			}
		});
    }
    
    static void makeToast(Context ctx, String s){
        Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show();
    }


    /**
     * Same outcome as swiping right, so it ends in onRightCardExit and an add-friend request.
     */
    public void right() {
        /**
         * Trigger the right event manually.
         */
        flingContainer.getTopCardListener().selectRight();
    }

    public void left() {
        // onLeftCardExit is empty, so a left exit only drops the card through
        // removeFirstObjectInAdapter.
        flingContainer.getTopCardListener().selectLeft();
    }

    public void info() {
        // onClicked returns the top card's data object. The cast relies on the adapter holding
        // only CardMode items.
        Object data = flingContainer.getTopCardListener().onClicked();
        CardMode cardMode = (CardMode) data;
        String targetUserId = cardMode.getUserId();
        // Uses the same extras as the avatar clicks: the current user and the card's user as
        // target.
        Intent intent = new Intent(AroundFriendNewActivity.this,
                SimpleMessageActivity.class);
        intent.putExtra("userId", MainActivity.userid);
        intent.putExtra("targetUserId",
                targetUserId);
        startActivity(intent);
    }
    
    public void back(View view){
        this.finish();
    }
    
    /**
     * Holds the number of the last page requested. Only onAdapterAboutToEmpty increments it,
     * before each ShowCircleTask.
     */
    int page = 1;
    /**
     * Loads one later page and hands it to the UI thread. params are userId, lng, lat, page and
     * pageSize, in the order onAdapterAboutToEmpty passes them. Only nearUserResultList is read,
     * so the avatars come from page 1 alone.
     */
    class ShowCircleTask extends AsyncTask<String, Integer, String> {

        JSONObject data = null;
        JSONArray nearUserResultList = null;
        JSONArray activityNearUserResultList = null;
        Bundle bundle = new Bundle();
        int count = 0;
        String userId = null;
        String userName = null;
        String headImg = null;
        String alias = null;
        String distance = null;
        String sex = null;
        String signature = null;
        
        String bangheadImg = null;
        String banguserId = null;

        double ress = 0;

        /**
         * Shadows the activity's alList2, so clearing that field in onAdapterAboutToEmpty does not
         * touch this buffer.
         */
        List<CardMode> alList2 = new ArrayList<CardMode>();

        @Override
        protected String doInBackground(String... params) {
            String userId2 = params[0];
            String longitude = params[1];
            String latitude = params[2];
            String page = params[3];
            String pageSize = params[4];

            // Each task makes its own client, and the finally block shuts down its connection
            // manager.
            HttpClient hc = new DefaultHttpClient();
            HttpPost request = new HttpPost(RequestPath.aroundPathNew);

            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            NameValuePair nameValuePairs5 = new BasicNameValuePair("userId",
                    userId2);
            NameValuePair nameValuePairs = new BasicNameValuePair("lng",
                    longitude);
            NameValuePair nameValuePairs2 = new BasicNameValuePair("lat",
                    latitude);
            NameValuePair nameValuePairs3 = new BasicNameValuePair("page", page);
            NameValuePair nameValuePairs4 = new BasicNameValuePair("pageSize",
                    pageSize);
            parameters.add(nameValuePairs);
            parameters.add(nameValuePairs2);
            parameters.add(nameValuePairs3);
            parameters.add(nameValuePairs4);
            parameters.add(nameValuePairs5);

            try {
                HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
                request.setEntity(entity);
                HttpResponse response = hc.execute(request);

                // A non-200 status returns "faile" without parsing, so onPostExecute adds nothing.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String res = EntityUtils.toString(response.getEntity(),
                            "UTF-8");
                    JSONTokener commentsParser = new JSONTokener(res);
                    JSONObject jsonObject = (JSONObject) commentsParser
                            .nextValue();
                    data = jsonObject.getJSONObject("data");

                    
                    nearUserResultList = data
                            .getJSONArray("nearUserResultList");
                    
                    for (int i = 0; i < nearUserResultList.length(); i++) {
                        JSONTokener cp = new JSONTokener(nearUserResultList
                                .get(i).toString());
                        JSONObject jsonObject2 = (JSONObject) cp.nextValue();
                        userId = jsonObject2.getString("userId");
                        userName = jsonObject2.getString("userName");
                        alias = jsonObject2.getString("alias");
                        headImg = jsonObject2.getString("headImg");
                        sex = jsonObject2.getString("sex");
                        signature = jsonObject2.getString("signature");

                        CardMode info = new CardMode();
                        // Name choice matches loadNearbyTask: alias first, then userName.
                        if (!"".equals(alias)) {
                            info.setName(alias);
                        } else if (!"".equals(userName)) {
                            info.setName(userName);
                        }
                        info.setUserId(userId);
                        info.setSex(sex);
                        info.setSignature(signature);
                        info.setImages(headImg);
                        // collected here, merged into the adapter's list on the UI thread
                        alList2.add(info);
                    }

                    return "success";
                } else {
                    return "faile";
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
                // Runs on every path out of the try, including both returns above.
                hc.getConnectionManager().shutdown();
            }

            // Reached only after one of the caught exceptions. Any cards parsed before the failure
            // stay in alList2 and are never shown.
            return "faile";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if ("success".equals(result)) {
            	// onPostExecute runs on the UI thread, so appending to the adapter's own list and
            	// notifying here does not race with the fling callbacks.
            	alList.addAll(alList2);
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Maps each avatar URL to its userId, filled only by loadNearbyTask. Two avatars with the same
     * URL share one entry, with the later userId kept.
     */
    Map<String, String> map2 = new HashMap<>();

	/**
	 * This loop has no effect beyond re-posting itself. It is stopped by removeMessages in
	 * updateHandler or onDestroy.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REFRESH) {
				handler.sendEmptyMessageDelayed(MSG_REFRESH, 5000);
			}
		}
	};
}
