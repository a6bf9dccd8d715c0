/*
 * Collects a platform-intervention refund request for one order: a reason, an amount, a contact
 * phone, a refund type and up to four evidence images. Tapping one of four image views records its
 * slot and opens a picker popup. A camera or gallery result is saved as a local JPEG, queued in
 * list and uploaded on a background thread; a handler message then stores the returned URL in imgs
 * and shows it. submit validates the fields, joins the stored URLs and posts the form on another
 * thread, and the handler either opens the status screen or shows the refusal code. The ids and
 * realAmount come from the launching intent, and submit parses realAmount, so it must be a number.
 */
package com.talrero.buy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.circle.pic.Bimp;
import com.talrero.circle.pic.FileUtils;
import com.talrero.custom.WheelView;
import com.talrero.sao.SelectPicPopupWindow;
import com.talrero.utils.BuyRequestPath;
import com.talrero.utils.CommantUtil;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import org.json.JSONTokener;

public class OrderAfterPingActivity extends Activity {
	
	/**
	 * Values read from the launching intent in onCreate. realAmount is both the upper limit the
	 * refund amount is checked against and the text of the amount hint.
	 */
	String orderId;
	String realAmount;
	String shopId;
	
	/**
	 * Refund order this intervention refers to; sent unchanged as backOrderId in the submit
	 * request.
	 */
	String backOrderId;
	/**
	 * Sent as backType: "1" for REFUND_TYPES[0] and "2" for REFUND_TYPES[1]. The default matches
	 * the wheel's first entry, which is also what kindType is reset to when the dialog opens.
	 */
	String backType="1";
	TextView kindTV;
	SelectPicPopupWindow menuWindow;
	EditText contentET,moneyET,telET;
	
	/**
	 * Local paths waiting to be uploaded. Each upload takes and empties it when it starts, so each
	 * upload sends only the image picked for it, even while an earlier upload is still running.
	 */
	List<String> list=Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Image slot (0 to 3) whose view was tapped last. An upload takes it when it starts and hands
	 * it back with its URL, so the URL lands in the slot the image was picked for.
	 */
	int index=0;
	/**
	 * Uploaded image URLs by slot. A new upload into the same slot overwrites the old URL, and
	 * submit skips null slots when building files.
	 */
	String[] imgs=new String[4];
	
	/**
	 * Copied from the edit texts by submit before sub starts, so the background thread sends
	 * exactly the values that passed validation.
	 */
	String content,refundAmount,tel;
	
	/**
	 * File the camera app writes to. It is kept across recreation through onSaveInstanceState and
	 * onCreate because the activity can be rebuilt while the camera runs, and request 2 reads it
	 * back in onActivityResult.
	 */
	String mPhotoPath;
	private ImageView updateImage01,updateImage02,updateImage03,updateImage04;
	
	/**
	 * Handles the popup buttons. Camera uses request code 2 with an output file, and gallery uses
	 * request code 1; onActivityResult branches on these codes.
	 */
	private OnClickListener itemsOnClick = new OnClickListener(){

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The directory is created first so that the camera app has somewhere to write the
				// output file.
				File parentFileDir=new File(Environment.getExternalStorageDirectory() + "/jiuchacha/");
			       if(!parentFileDir.exists()){
			    	   parentFileDir.mkdirs();
				   }
				File file = new File(parentFileDir,String.valueOf(System.currentTimeMillis()) + ".jpg");
				mPhotoPath=file.getPath();
				Uri imageUri = Uri.fromFile(file);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, 2);
				break;
			case R.id.btn_pick_photo:
				Intent intent1 = new Intent();
				intent1.setType("image/*");
				intent1.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent1, 1);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Order matters: the wheel lists these in this order, and choose maps the second entry to
	 * backType "2".
	 */
	private final String[] REFUND_TYPES = { "退款并退货","仅退款"};
	
	   /**
	    * Runs off the UI thread and reports back through handler. If the request or the parsing
	    * throws, a failure toast is shown and the slot stays as it was.
	    */
	   Runnable uploadRunnable=new Runnable() {
		    @Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", MainActivity.userid);
				// This upload's slot and paths, taken before a later pick can change them.
				int slot=index;
				List<String> files;
				synchronized (list) {
					files=new ArrayList<String>(list);
					list.clear();
				}
				try {
					// Sends the queued files with userId; the JSON response's data field is taken
					// as the uploaded image URL.
					String result = CommantUtil.uploadSubmit(BuyRequestPath.uploadInfoImage,map, files);
					Log.i("TTT", "result:"+result);
					JSONTokener commentsParser = new JSONTokener(result);
					JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
					String gaiImage = jsonObject.getString("data");
					
					// arg1 1 selects the upload branch of handler, and arg2 carries the slot
					// captured above.
					Message msg=new Message();
					msg.arg1=1;
					msg.arg2=slot;
					msg.obj=gaiImage;
					handler.sendMessage(msg);
				} catch (Exception e) {
				    e.printStackTrace();
				    // Posting through handler makes the toast run on the main thread rather than
				    // on this worker thread.
				    handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(OrderAfterPingActivity.this, "图片上传失败！", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		};
	
	/**
	 * Message codes in arg1: 1 means an image upload finished (arg2 holds its slot and obj its
	 * URL), 2 means the submit succeeded (obj holds the response data), 3 means the submit was
	 * refused (obj holds the code). Codes other than -1 to -4 show nothing.
	 */
	private Handler handler=new Handler(){
			public void handleMessage(Message msg) {
				// A slot outside 0 to 3 stores no URL, but the toast and deleteDir still run.
				if(msg.arg1==1){
					Toast.makeText(OrderAfterPingActivity.this, "图片上传成功！", Toast.LENGTH_SHORT).show();
					int index=msg.arg2;
					String gaiImage=(String) msg.obj;
					if (index==0) {
						imgs[index]=gaiImage;
						ImageLoader.getInstance().displayImage(gaiImage,updateImage01);
					}else if(index==1){
						imgs[index]=gaiImage;
						ImageLoader.getInstance().displayImage(gaiImage,updateImage02);
					}else if(index==2){
						imgs[index]=gaiImage;
						ImageLoader.getInstance().displayImage(gaiImage,updateImage03);
					}else if(index==3){
						imgs[index]=gaiImage;
						ImageLoader.getInstance().displayImage(gaiImage,updateImage04);
					}
					
					// Runs after every successful upload, once the URL has been stored in imgs.
					FileUtils.deleteDir();
				}else if(msg.arg1==2){
					//提交信息成功
				  Toast.makeText(OrderAfterPingActivity.this, "提交成功，请耐心等待！", Toast.LENGTH_SHORT).show();
				  // The response data is passed on with kind "pingafter", and the status screen
				  // parses orderNumber and backMoney from it. finish then removes this form from
				  // the back stack.
				  String data=(String) msg.obj;
				  Intent intent=new Intent(OrderAfterPingActivity.this,OrderAfterStutasActivity.class);
				  intent.putExtra("data", data);
				  intent.putExtra("kind", "pingafter");
				  startActivity(intent);
				  finish();
				}else if(msg.arg1==3){
					// The code is compared as a string, so a refusal code of -1 must arrive as
					// text for its toast to show.
					String code=(String) msg.obj;
				    if("-1".equals(code)){
				    	Toast.makeText(OrderAfterPingActivity.this, "源退款单不存在！", Toast.LENGTH_SHORT).show();
				    }else if("-2".equals(code)){
				    	Toast.makeText(OrderAfterPingActivity.this, "商户已经同意了该退款，不能重复申请退款！", Toast.LENGTH_SHORT).show();
				    }else if("-3".equals(code)){
				    	Toast.makeText(OrderAfterPingActivity.this, "该订单不能申请平台介入或商户正在审核退款中！", Toast.LENGTH_SHORT).show();
				    }else if("-4".equals(code)){
				    	Toast.makeText(OrderAfterPingActivity.this, "添加退款单失败！", Toast.LENGTH_SHORT).show();
				    }
				}
			};
		};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output path before any onActivityResult for request 2 can read it.
		if (savedInstanceState != null) {
			mPhotoPath = savedInstanceState.getString("mPhotoPath");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_order_detail_pingtai);
		
		updateImage01=(ImageView)findViewById(R.id.updateImage01);
		updateImage02=(ImageView)findViewById(R.id.updateImage02);
		updateImage03=(ImageView)findViewById(R.id.updateImage03);
		updateImage04=(ImageView)findViewById(R.id.updateImage04);
		
		contentET=(EditText)findViewById(R.id.contentET);
		moneyET=(EditText)findViewById(R.id.moneyET);
		telET=(EditText)findViewById(R.id.telET);
		kindTV=(TextView)findViewById(R.id.kindTV);
		
		Intent intent=getIntent();
		orderId=intent.getStringExtra("orderId");
		realAmount=intent.getStringExtra("realAmount");
		backOrderId=intent.getStringExtra("backOrderId");
		shopId=intent.getStringExtra("shopId");
		moneyET.setHint("最多"+realAmount);
		
				    // Each image view sets index to its own slot and opens a new popup anchored to
				    // the bottom of the noproduct view; the slot decides which view and imgs entry
				    // the upload fills.
				    updateImage01.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						index=0;
						menuWindow = new SelectPicPopupWindow(OrderAfterPingActivity.this, itemsOnClick);
						menuWindow.showAtLocation((View) findViewById(R.id.noproduct),Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				});
		
				    updateImage02.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						index=1;
						menuWindow = new SelectPicPopupWindow(OrderAfterPingActivity.this, itemsOnClick);
						menuWindow.showAtLocation((View) findViewById(R.id.noproduct),Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				});
				    
				    updateImage03.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							index=2;
							menuWindow = new SelectPicPopupWindow(OrderAfterPingActivity.this, itemsOnClick);
							menuWindow.showAtLocation((View) findViewById(R.id.noproduct),Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
						}
					});
				    
				    updateImage04.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							index=3;
							menuWindow = new SelectPicPopupWindow(OrderAfterPingActivity.this, itemsOnClick);
							menuWindow.showAtLocation((View) findViewById(R.id.noproduct),Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
						}
					});
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mPhotoPath", mPhotoPath);
	}

	/**
	 * Starts analytics page tracking for this screen; onPause ends it with the same page name, so
	 * the two must stay paired.
	 */
	protected void onResume() {
		super.onResume();
		   MobclickAgent.onPageStart("提交平台介入");
		   MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		  MobclickAgent.onPageEnd("提交平台介入");
		  MobclickAgent.onPause(this);
	}
	
	/**
	 * Wheel choice that is still pending; it reaches kindTV and backType only when the dialog's OK
	 * button runs choose.
	 */
	String kindType;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery results are handled only when the result is RESULT_OK. The picked image is
		// decoded from its content URI and saved under a random name.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// Without mounted external storage, the method returns before anything is queued or
			// uploaded.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Log.v("TestFile", "SD card is not avaiable/writeable right now.");
				return;
			} else {
				// Random name from 0 to 99999. For example, res 4213 queues FileUtils.SDPATH +
				// "4213.jpeg", the name passed to saveBitmap plus the extension.
				int res = new Random().nextInt(100000);
				Uri uri = data.getData();
				ContentResolver cr = OrderAfterPingActivity.this.getContentResolver();

				try {
					Bitmap bm = MediaStore.Images.Media.getBitmap(cr, uri);
					FileUtils.saveBitmap(bm, ""+res);
					list.add(FileUtils.SDPATH + res + ".jpeg");
					new Thread(uploadRunnable).start();
				} catch (FileNotFoundException e) {
					Log.e("Exception", e.getMessage(), e);
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("Lostinai", e.toString());
				}
			}
			
		}else if (requestCode == 2) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Log.v("TestFile", "SD card is not avaiable/writeable right now.");
                return;
            } else {
            	int res = new Random().nextInt(100000);
				
				try {
					Bitmap bm = Bimp.revitionImageSize(mPhotoPath);
					FileUtils.saveBitmap(bm, ""+res);
					list.add(FileUtils.SDPATH + res + ".jpeg");
					new Thread(uploadRunnable).start();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }
	}
	
	DialogInterface.OnClickListener choose = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			kindTV.setText(kindType);
			// Only the second refund type gives "2"; any other kindType, including the default,
			// gives "1".
			backType="仅退款".equals(kindType)?"2":"1";
		}
	};
	
	/**
	 * kindType is reset to the first type each time the dialog opens, so pressing OK without
	 * moving the wheel picks type "1". The listener only updates kindType, and choose applies it.
	 */
	public void chosePay(View view) {
		kindType="退款并退货";
		View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
		  WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
		  wv.setOffset(1);
		  wv.setItems(Arrays.asList(REFUND_TYPES));
		  wv.setSeletion(0);
		  wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
		                @Override
		                public void onSelected(int selectedIndex, String item) {
		                	  // selectedIndex is one past the REFUND_TYPES index: 1 means REFUND_TYPES[0]
		                	  // (type "1") and 2 means REFUND_TYPES[1] (type "2").
		                	  if(selectedIndex==1){
		                		  kindType="退款并退货";
		                	  }else if(selectedIndex==2){
		                		  kindType="仅退款";
		                	  }
		                }
		            });
		  new AlertDialog
		            .Builder(this)
		            .setTitle("退款方式")
		            .setView(outerView)
		            .setPositiveButton("确定", choose)
		            .show();
	}
	
	/**
	 * Comma-prefixed URL list built by submit. For example, imgs {a, null, b, null} gives ",a,b",
	 * which sub trims to "a,b"; with no images it stays "" and is sent empty.
	 */
	String files="";
	Runnable sub=new Runnable() {
		@Override
		public void run() {
			Map<String, String> map=new HashMap<String, String>();
			map.put("backOrderId", backOrderId);
			map.put("orderId", orderId);
			map.put("shopId", shopId);
			map.put("userId", MainActivity.userid);
			map.put("backReason", content);
			map.put("backType", backType);
			map.put("backMoney", refundAmount);
			map.put("contactPhone", tel);
			
			if(files.length()>0){
				map.put("files", files.substring(1, files.length()));
			}else{
				map.put("files",files);
			}
			try {
				// No files are attached here; the images go as URLs in the files parameter.
				String result = CommantUtil.uploadSubmit(BuyRequestPath.userApplyJiuChaCha,map, new ArrayList<String>());
				Log.i("TTT", "result:"+result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				String success = jsonObject.getString("success");
				// success is compared as the string "true". On any other value, the code field is
				// read and passed to handler as arg1 3.
				if("true".equals(success)){
					String data = jsonObject.getString("data");
					Message msg=new Message();
					msg.obj=data;
					msg.arg1=2;
					handler.sendMessage(msg);
				}else{
					String code = jsonObject.getString("code");
					Message msg=new Message();
					msg.arg1=3;
					msg.obj=code;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
			    e.printStackTrace();
			    handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(OrderAfterPingActivity.this, "提交失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};
	
	/**
	 * Checks run in order and stop at the first failure with a dialog: reason, amount present,
	 * amount numeric, amount at most realAmount, then phone.
	 */
	public void submit(View view){
		content=contentET.getText().toString();
	    refundAmount=moneyET.getText().toString();
	    tel=telET.getText().toString();
	    if("".equals(content)){
	    	new AlertDialog.Builder(this).setMessage("请输入退款理由").setPositiveButton("确定", null).show();
	    }else if("".equals(refundAmount)){
		    new AlertDialog.Builder(this).setMessage("请输入退款金额").setPositiveButton("确定", null).show();
	    }else if(!isNumber(refundAmount)){
	    	new AlertDialog.Builder(this).setMessage("请输入正确的退款金额").setPositiveButton("确定", null).show();
	    }else if((Float.parseFloat(refundAmount)>Float.parseFloat(realAmount))){
	    	new AlertDialog.Builder(this).setMessage("退款金额不能大于"+realAmount).setPositiveButton("确定", null).show();
	    }else if("".equals(tel)){
	    	new AlertDialog.Builder(this).setMessage("请输入联系方式").setPositiveButton("确定", null).show();
	    }else{
	    	// rebuild the image list so a repeated submit does not duplicate entries
	    	files="";
	    	for (int i = 0; i < 4; i++) {
				if(imgs[i]!=null)
				  files=files+","+imgs[i];
			}
	    	
	    	new Thread(sub).start();
	    }
	}
	
	/**
	 * Accepts any text that Float.parseFloat accepts, for example "12.5" or "1e2".
	 */
	private boolean isNumber(String s){
		try {
			Float.parseFloat(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	public void back(View view){
		finish();
	}
	
	/**
	 * Drops any queued local paths that have not yet been taken by an upload.
	 */
	protected void onDestroy() {
		super.onDestroy();
		list.clear();
		System.gc();
	}
}
