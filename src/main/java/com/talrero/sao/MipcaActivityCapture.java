/*
 * Runs the scan screen: camera frames go through the ZXing capture handler to handleDecode, while
 * a picked gallery image is decoded directly in onActivityResult with a MultiFormatReader built by
 * initMulti. Decoded text is routed by barcode format and the current kind. QR text is matched
 * against add-friend, wallet and recharge links or shown in DbarCodeActivity. CODE_128 text is
 * posted from a plain thread, and other formats go to MyTask when kind is "1" or MyTaskTrue when
 * kind is "2". Background results come back through Handlers or onPostExecute, which start result
 * screens and dismiss the loading dialog. Much of the state these paths share sits in fields,
 * several of them static, such as resultString, kind, province and city.
 */
package com.talrero.sao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.HybridBinarizer;
import com.talrero.activity.MainActivity;
import com.talrero.activity.WebViewActivity;
import com.talrero.circle.pic.Bimp;
import com.talrero.circle.pic.FileUtils;
import com.talrero.custom.CircleLoadingDialog;
import com.talrero.grzx.SimpleMessageActivity;
import com.talrero.grzx.wallet.RechargeChooseActivity;
import com.talrero.sao.zxing.camera.CameraManager;
import com.talrero.sao.zxing.decoding.CaptureActivityHandler;
import com.talrero.sao.zxing.decoding.DecodeFormatManager;
import com.talrero.sao.zxing.decoding.InactivityTimer;
import com.talrero.sao.zxing.read.BitmapLuminanceSource;
import com.talrero.sao.zxing.view.ViewfinderView;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.IntegerUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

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

/**
 * 
 * 扫描
 *
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback {
	/**
	 * Camera parameters are fetched again on each torch tap, changed, and written back to
	 * CameraManager.camera.
	 */
	private Camera.Parameters parameters=null;
	/**
	 * True means the next tap turns the torch on. Because the field is static, a new instance of
	 * this screen starts from whatever value the last one left.
	 */
	public static boolean kaiguan = true;
	/**
	 * Created in initCamera once the camera opens, then quit and nulled in onPause, so it is null
	 * whenever the camera is not running.
	 */
	private CaptureActivityHandler handler; 
	private ViewfinderView viewfinderView;
	/**
	 * Records whether the preview surface exists. onResume uses it to choose between opening the
	 * camera at once and waiting for surfaceCreated.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null on every onResume before being handed to CaptureActivityHandler.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Cleared in onResume when the ringer is not in normal mode; initBeepSound and
	 * playBeepSoundAndVibrate both check it.
	 */
	private boolean playBeep;
	/**
	 * Used as both the left and the right channel volume of the beep player.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	/**
	 * Vibration length in milliseconds, so each successful decode vibrates for 200 ms.
	 */
	private static final long VIBRATE_DURATION = 200L;
	/**
	 * Holds the last decoded text. It is read later by codeResultHandler and both AsyncTasks'
	 * onPostExecute, so a newer decode overwrites what those callbacks pass on.
	 */
	private static String resultString=null;
	/**
	 * Preferences file "random"; its key "9random" supplies userId, which is used whenever
	 * MainActivity.userid is empty.
	 */
	SharedPreferences randomPrefs=null;
	private ImageView image = null;
	private TextView lightStatusText = null;
	private LinearLayout lightLayout,inputBarCode,imageBarCode;
	/**
	 * kind "1" routes non-QR codes to the price lookup and "2" to the authenticity lookup.
	 * onCreate and kindChoose overwrite it, and province and city are sent with every lookup.
	 */
	public static String kind="1",province=null,city=null;
	int CODE_TYPE = -1;
	/**
	 * Compared against result.getBarcodeFormat().toString() to pick the handling branch.
	 */
	final String QR_CODE = "QR_CODE";
	final String DATA_MATRIX = "DATA_MATRIX";
	final String CODE_128="CODE_128";
	public static String userId;
	/**
	 * The picked gallery image; onDestroy recycles it.
	 */
	Bitmap bitmap ;
	/**
	 * Built fresh by initMulti each time the picker opens, and read only in onActivityResult.
	 */
	MultiFormatReader multiFormatReader;
	private String photo_path;
	String mBarcodeFormat;
	ImageView imageView5,imageView6,imageView7;
	TextView title;
	LinearLayout titleLayout,titleLayout2;
	/**
	 * When this extra is "true", the title bar shows the kind selector layout instead of a fixed
	 * title.
	 */
	public static String isMain;
	/**
	 * Written by the CODE_128 thread before it posts its message, and then parsed by
	 * codeResultHandler.
	 */
	private String sendPoints;
	/**
	 * Inflates the screen, reads the stored user id, and wires the torch, manual entry and gallery
	 * buttons. It then sets the title from the launching intent's kind and isMain extras and
	 * stores province and city from it. The click listeners read kind, province and city only when
	 * clicked, so setting them after the listeners is fine.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		randomPrefs =getSharedPreferences("random", MODE_PRIVATE);
		userId=randomPrefs.getString("9random","");
		// CameraManager must be initialised before initCamera calls openDriver on the shared
		// instance.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		// The three action buttons live inside the included layout include2, so each is found
		// through that container.
		lightLayout=(LinearLayout) findViewById(R.id.include2).findViewById(R.id.lightLayout);
		inputBarCode=(LinearLayout) findViewById(R.id.include2).findViewById(R.id.inputBarCode);
		imageBarCode=(LinearLayout) findViewById(R.id.include2).findViewById(R.id.imageBarCode);
		image = (ImageView)lightLayout.findViewById(R.id.imageView1);
		lightStatusText=(TextView)lightLayout.findViewById(R.id.textView2);
		lightLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
  	    	 // Any exception while reading or writing the shared camera's parameters falls to the
  	    	 // catch below, which shows a dialog asking the user to enable camera permission.
  	    	 parameters = CameraManager.camera.getParameters(); 

	    	 // Torch on: icon and label switch to the lit state, the flash mode becomes TORCH and
	    	 // the preview is restarted. Torch off: flash mode OFF with no restart.
	    	 if(kaiguan){
	    		 image.setImageResource(R.drawable.sao_light_on);
	    		 lightStatusText.setText("闪光灯开");
	    		 lightStatusText.setTextColor(Color.parseColor("#e35122"));
	    		 parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH); 
		         CameraManager.camera.setParameters(parameters);  
		         CameraManager.camera.startPreview(); 
		         kaiguan=false;
	    	 }else{
	    		 image.setImageResource(R.drawable.sao_light_off);
	    		 lightStatusText.setText("闪光灯关");
	    		 lightStatusText.setTextColor(Color.parseColor("#b9b8b7"));
	    		 parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); 
		         CameraManager.camera.setParameters(parameters); 
		         kaiguan=true;
	    	 }
  	    } catch (Exception e) {
  	    	new AlertDialog.Builder(MipcaActivityCapture.this).setMessage("请开启系统相机权限").setPositiveButton("确定", null).show();
  	    }
			
			}
		});
		inputBarCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens manual barcode entry. Province travels under the key "prince", the same
				// key onCreate reads back.
				Intent intent=new Intent(MipcaActivityCapture.this,InputBarCodeActivity.class);
				intent.putExtra("kind",kind);
				intent.putExtra("prince",province);
		        intent.putExtra("city",city);
				startActivity(intent);
			}
		});
		imageBarCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		
				// The reader must exist before the picker returns, because onActivityResult
				// decodes with multiFormatReader.
				initMulti();
				// Asks for any image. Request code 1 is the one onActivityResult checks for.
				Intent intent = new Intent();

				/* 开启Pictures画面Type设定为image */

				intent.setType("image/*");

				/* 使用Intent.ACTION_GET_CONTENT这个Action */

				intent.setAction(Intent.ACTION_GET_CONTENT);

				/* 取得相片后返回本画面 */

				startActivityForResult(intent, 1);
				
			}
		});
		// The title text and both title variants come from the included layout include1.
		title=(TextView) findViewById(R.id.include1).findViewById(R.id.textView1);
		titleLayout=(LinearLayout) findViewById(R.id.include1).findViewById(R.id.titleLayout);
		titleLayout2=(LinearLayout) findViewById(R.id.include1).findViewById(R.id.titleLayout2);
		imageView5=(ImageView) findViewById(R.id.include1).findViewById(R.id.imageView5);
		imageView6=(ImageView) findViewById(R.id.include1).findViewById(R.id.imageView6);
		imageView7=(ImageView) findViewById(R.id.include1).findViewById(R.id.imageView7);
		Intent intent=getIntent();
		// If the extra is missing, kind becomes null and matches neither "1" nor "2", so non-QR
		// results start no lookup.
		kind = intent.getStringExtra("kind");
		isMain = intent.getStringExtra("isMain");
		// For isMain "true" the selector layout titleLayout2 is shown and kindChoose sets kind.
		// Otherwise the title text follows kind "1" or "2".
		if("true".equals(isMain)){
			title.setText("扫一扫");
			titleLayout.setVisibility(View.GONE);
			titleLayout2.setVisibility(View.VISIBLE);
		}else{
		if("1".equals(kind)){
			title.setText("扫一扫查价格");
		}else if("2".equals(kind)){
			title.setText("扫一扫查真伪");
		}
		}
		province = intent.getStringExtra("prince");
		city = intent.getStringExtra("city");
	}
	
	/**
	 * Decodes a picked image and routes it like a camera result, but with fewer branches. QR codes
	 * go straight to DbarCodeActivity without the link matching that handleDecode does.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the gallery request (code 1) with RESULT_OK is handled; a cancelled pick does
		// nothing.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			String sdStatus = Environment.getExternalStorageState();
			// External storage must be mounted. Otherwise it only logs and returns, with no
			// message to the user.
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				Log.v("TestFile",
						"SD card is not avaiable/writeable right now.");
				return;
			}
			// Resolves the content Uri to a file path through the MediaStore DATA column, reading
			// the first row of the cursor.
			Uri uri = data.getData();

			String[] proj = { MediaStore.Images.Media.DATA };

			Cursor cursor = managedQuery(uri, proj, null, null, null);

			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

			cursor.moveToFirst();			

			String path = cursor.getString(column_index);
			
			/* 解析压缩后的图片 */
			try {
				// Loads the bitmap through Bimp.revitionImageSize, whose IOException is caught
				// below and only logged.
				bitmap=Bimp.revitionImageSize(path);
				// Wraps the bitmap as a luminance source and binarizes it with HybridBinarizer,
				// which is the input MultiFormatReader expects.
				BinaryBitmap bb = new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap)));
				
				// Uses the format hints set in initMulti. If no code is found it throws
				// NotFoundException, which becomes a retry toast.
				com.google.zxing.Result result = multiFormatReader.decodeWithState(bb);
				resultString=result.getText().toString();
				mBarcodeFormat = result.getBarcodeFormat().toString();
				
			    // For a QR code the bitmap is saved under a fixed name before the raw text is
			    // shown.
			    if(mBarcodeFormat.equals(QR_CODE)){
			    	FileUtils.saveBitmap(bitmap, "abcdefg");
			    	Intent intent=new Intent(this, DbarCodeActivity.class);
	                intent.putExtra("result", resultString);
	                startActivity(intent);
				}else if ("1".equals(kind)) {
					
					// Arguments are barcode text, province, city, user id and a from value of "1",
					// in the order doInBackground reads them. No loading dialog is shown on this
					// path, and dismissLoadingDialog handles that through its null and isShowing
					// check.
					MyTask mt = new MyTask();
					// Uses the logged-in MainActivity.userid when it is non-empty, and otherwise
					// falls back to the stored userId.
					if("".equals(MainActivity.userid))
					{
					mt.execute(resultString, province, city, userId,"1");
					}
					else{
						mt.execute(resultString, province, city,MainActivity.userid,"1");
						}
				} else if ("2".equals(kind)) {
					
					// Same arguments and user id rule as MyTask, sent to the authenticity lookup.
					MyTaskTrue myTaskTrue = new MyTaskTrue();
					if("".equals(MainActivity.userid))
					{
						myTaskTrue.execute(resultString, province, city, userId,"1");
					}
					else{
						myTaskTrue.execute(resultString, province, city,MainActivity.userid,"1");
						}
				}
			}catch (NotFoundException e) {
				e.printStackTrace();
				// Shown when the image holds no code of the hinted formats.
				Toast.makeText(MipcaActivityCapture.this, "扫描失败，请重试", Toast.LENGTH_SHORT).show();
				
			} catch (IOException e) {
				// Image loading failures are only logged; the user sees nothing.
				e.printStackTrace();
				}
			
			}
	}
	/**
	 * Creates a new reader limited to 1D, QR and Data Matrix formats. The local decodeFormats
	 * hides the field and starts null, so the format list is rebuilt on every call.
	 */
	public void initMulti() {
		multiFormatReader=new MultiFormatReader();
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(2);
		Vector<BarcodeFormat> decodeFormats = null;
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();			
			decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		multiFormatReader.setHints(hints);
	}
	/**
	 * Opens the camera at once if the surface survived the pause. Otherwise it registers for
	 * surface callbacks so surfaceCreated opens it. It also resets decode settings and decides on
	 * the beep again, because the ringer mode may have changed while paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// PUSH_BUFFERS is the surface type camera preview needed on old Android versions;
			// newer versions ignore it.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn the beep off, but vibration still runs.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
		// Analytics page tracking starts here and is ended in onPause.
		MobclickAgent.onPageStart("扫码");
		MobclickAgent.onResume(this);
	}
	/**
	 * Stops the decode handler before closing the camera driver. Nulling the handler makes the
	 * next initCamera build a new one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
		MobclickAgent.onPageEnd("扫码");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the timer, the beep player and the picked bitmap; a camera decode bitmap has
		// already been recycled in handleDecode.
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(bitmap!=null){
			bitmap.recycle();
		}
	}
	/**
	 * Receives the CODE_128 server outcome on the main thread. arg1 == 1 means success;
	 * sendEmptyMessage(0) arrives with arg1 0 and takes the failure branch.
	 */
	private Handler codeResultHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1==1){
				Intent i=new Intent(MipcaActivityCapture.this,WebViewActivity.class);
				i.putExtra("title", "快递结果");
				// Opens a web page titled as a delivery result, with the scanned text appended as
				// the tracking number parameter.
				i.putExtra("url", "http://m.kuaidi100.com/result.jsp?com=kuayue&nu="+resultString);
				startActivity(i);
				// A non-empty sendPoints is parsed as an int; for example "5" also opens
				// SaoJiFenActivity. A non-numeric value makes Integer.parseInt throw here.
				if(!"".equals(NullFomat.nullSafeString2(sendPoints))){
					int presentPoints=Integer.parseInt(sendPoints);
					if(presentPoints>0){
						Intent i2=new Intent(MipcaActivityCapture.this,SaoJiFenActivity.class);
						i2.putExtra("presentPoints",sendPoints);
						startActivity(i2);
					}
				}
				dismissLoadingDialog();
			}else{
				Toast.makeText(MipcaActivityCapture.this, "扫描失败，请重试", Toast.LENGTH_SHORT).show();
				dismissLoadingDialog();
			}
		}
	};
	/**
	 * Handler scan result
	 * 
	 * @param result
	 * @param barcode
	 */
	public void handleDecode(com.google.zxing.Result result, Bitmap barcode) {
		// Each decoded camera frame lands here. The loading dialog shown below must be dismissed
		// by whichever branch runs, either directly or from its background callback.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		resultString=result.getText();
		showLoadingDialog();
		// An empty decode gives a toast and closes the dialog at once.
		if (resultString.equals("")) {
			Toast.makeText(MipcaActivityCapture.this, "Scan failed!",	Toast.LENGTH_SHORT).show();
			dismissLoadingDialog();
		}else{
			mBarcodeFormat = result.getBarcodeFormat().toString();
		    if(mBarcodeFormat.equals(QR_CODE)){
		    	// Add-friend link: the prefix up to "targetUserId=" is removed. For a remainder of
		    	// "123456&targetUserIdAddCount=3", targetUserId becomes the first six characters
		    	// "123456", and targetUserIdAddCount becomes the last character "3".
		    	if(resultString.startsWith(RequestPath.url+"/jzj/scanAddFriend?")){
		    	//加好友
		    		resultString=resultString.replace(RequestPath.url+"/jzj/scanAddFriend?targetUserId=", "");
		    	// The pad count is 6 minus the length of the own id. For the id "42" it is 4, sent
		    	// as userIdAdd "4", while jiaMi pads and maps that same id.
		    	int length=6-MainActivity.userid.length();
		    	addFriendUserId=jiaMi(MainActivity.userid);
		    	targetUserId=resultString.replace("&targetUserIdAddCount=", "").substring(0,6);
		    	userIdAdd=length+"";
		    	targetUserIdAddCount=resultString.replace(resultString.substring(0, resultString.length()-1), "");
		    	// The request runs on its own thread, and addFriendHandler reports the outcome.
		    	new Thread(addFriendTask).start();
		    	}else if(resultString.startsWith(RequestPath.url+"/")&&resultString.indexOf("/accinfo/previewInforFromWap")>=0){
		    		//钱包
		    		Intent i=new Intent(MipcaActivityCapture.this,WebViewActivity.class);
		    		// Links under RequestPath.url that contain the wallet preview path open as
		    		// given in a WebViewActivity.
		    		i.putExtra("title", "查看结果");
		    		i.putExtra("url", resultString);
		    		startActivity(i);
		    		dismissLoadingDialog();
		    	}
		    	else if(resultString.indexOf("/businessPayPartner")>=0){
		    		//店扫我(商家充值)
		    		String goucha=resultString.substring(resultString.indexOf("PayPartner"), resultString.length()).replace("PayPartner", "");
		    		if(goucha.equals(MainActivity.userid)){
		    			Intent intent = new Intent(MipcaActivityCapture.this,RechargeChooseActivity.class);
			    		startActivity(intent);
			    		dismissLoadingDialog();
		    		}else{
		    			new AlertDialog.Builder(MipcaActivityCapture.this).setMessage("当前用户不能进行充值").setPositiveButton("确定", null).show();
			    		dismissLoadingDialog();
		    		}
		    	}else{
		    		// Any other QR text is passed unchanged to DbarCodeActivity.
		    		Intent i=new Intent(MipcaActivityCapture.this,DbarCodeActivity.class);
		    		i.putExtra("result", resultString);
		    		startActivity(i);
		    	dismissLoadingDialog();
		    	}
			}else if(mBarcodeFormat.equals(CODE_128)){
		    	// CODE_128 codes are posted to scanOtherCodePath off the main thread.
		    	// codeResultHandler gets the result and dismisses the dialog.
		    	new Thread(new Runnable() {
					
					@Override
					public void run() {
						Map<String,String> paramsMap = new HashMap<String, String>();
						// Same user id choice as the lookup tasks: the logged-in id if non-empty,
						// else the stored one.
						if(!"".equals(MainActivity.userid)){
							paramsMap.put("userId",MainActivity.userid);
    					}else{
    						paramsMap.put("userId",userId);
    					}
						// code "000000" and type "3" are fixed values for this request.
						paramsMap.put("code","000000");
						paramsMap.put("type", "3");
						paramsMap.put("content",resultString);
						paramsMap.put("province", province);
					    paramsMap.put("city",city);
						List<String> list = new ArrayList<String>();
							String result;
							try {
								result = CommantUtil.uploadSubmit(RequestPath.scanOtherCodePath, paramsMap, list);
								Log.i("TTT", "result:"+result);
			       				JSONTokener commentsParser = new JSONTokener(result);
			   					JSONObject jsonObject = (JSONObject)commentsParser.nextValue();
			   					String success=jsonObject.getString("success");
			   					// The value is discarded, but getString throws if "data" is
			   					// missing, which sends the failure message.
			   					jsonObject.getString("data");
			   					// Written before the message is sent, so the handler reads the
			   					// value from this response.
			   					sendPoints=jsonObject.getString("sendPoints");
			   					if("true".equals(success)){
			   						Message msg = new Message();
			   					    msg.arg1 = 1;
			   					    codeResultHandler.sendMessage(msg);
			   					}else{
			   						codeResultHandler.sendEmptyMessage(0);
			   					}
							} catch (Exception e) {
								e.printStackTrace();
								codeResultHandler.sendEmptyMessage(0);
							}
							
					}
				}).start();
		    }else {
		    	// 1D and Data Matrix codes take the lookup chosen by kind. With any other kind,
		    	// only the dialog is dismissed.
		    	if ("1".equals(kind)) {
		    		
		    		MyTask mt = new MyTask();
		    		if("".equals(MainActivity.userid))
		    		{
		    			mt.execute(resultString, province, city, userId,"1");
		    		}
		    		else{
		    			mt.execute(resultString, province, city,MainActivity.userid,"1");
		    		}
				} else if ("2".equals(kind)) {
					
					MyTaskTrue myTaskTrue = new MyTaskTrue();
					if("".equals(MainActivity.userid))
		    		{
						myTaskTrue.execute(resultString, province, city, userId,"1");
		    		}
					else{
						myTaskTrue.execute(resultString, province, city,MainActivity.userid,"1");
					}
				} else {
					dismissLoadingDialog();
				}
			}
		}
	// The frame bitmap is not kept after routing, so it is recycled here.
	if (barcode != null) {
		barcode.recycle();
	}
	}
	/**
	 * Opens the camera on the given surface. If opening fails, it returns quietly and leaves
	 * handler null, so no frames are decoded until a later resume succeeds.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// The guard ensures only one decode handler exists while the camera is open.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}
	/**
	 * Size changes need no action; the camera is opened once per surface.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}
	/**
	 * The hasSurface check keeps the camera from being opened twice when onResume has already
	 * handled an existing surface.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}
	/**
	 * Clearing the flag makes the next onResume wait for a new surfaceCreated.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}
	/**
	 * Returns null between onPause and the next successful initCamera.
	 */
	public Handler getHandler() {
		return handler;
	}
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}
	/**
	 * Builds the beep player only once and only when playBeep is set. The raw beep resource is
	 * read through a file descriptor with its start offset and length. On IOException the
	 * descriptor is closed and the player released, leaving mediaPlayer null so no beep plays.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			// Makes the volume keys adjust the music stream the beep plays on.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				try {
					file.close();
				} catch (IOException e2) {
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
	/**
	 * Beeps only if the player was prepared. onResume always sets vibrate, so every decode
	 * vibrates.
	 */
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
	/**
	 * Rewinds after each play so the next start plays the beep from its beginning.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
	/**
	 * Click handler that closes the scan screen.
	 */
	public void backToJcc(View view){
		finish();
	}
	/**
	 * showLoadingDialog replaces this reference each time, so dismissLoadingDialog only reaches
	 * the most recent dialog.
	 */
	public CircleLoadingDialog dialog=null;
	public void showLoadingDialog(){
		dialog=new CircleLoadingDialog(MipcaActivityCapture.this,R.style.myTransparent);
		dialog.showDialog();
	}
	/**
	 * Can be called any number of times, including when no dialog was ever shown.
	 */
	public void dismissLoadingDialog(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
	/**
	 * Selector click handler that highlights the tapped icon. imageView5 sets kind "1" and
	 * imageView6 sets kind "2"; imageView7 changes the icons but leaves kind as it was.
	 */
	public void kindChoose(View view){
		switch(view.getId()){
		case R.id.imageView5:
			imageView5.setImageResource(R.drawable.main_sao_price1);
			imageView6.setImageResource(R.drawable.main_sao_true2);
			imageView7.setImageResource(R.drawable.main_sao_er2);
			kind="1";
			break;
		case R.id.imageView6:
			imageView5.setImageResource(R.drawable.main_sao_price2);
			imageView6.setImageResource(R.drawable.main_sao_true1);
			imageView7.setImageResource(R.drawable.main_sao_er2);
			kind="2";
			break;
		case R.id.imageView7:
			imageView5.setImageResource(R.drawable.main_sao_price2);
			imageView6.setImageResource(R.drawable.main_sao_true2);
			imageView7.setImageResource(R.drawable.main_sao_er1);
			break;
		}
	}
	/**
	 * Posts the add-friend fields prepared in handleDecode. It reads the nested "data" object's
	 * userId before checking success, so a response without that object goes to the exception
	 * path. The result is sent as arg1 1 for success, 2 for refusal, or an empty message 0.
	 */
	Runnable addFriendTask=new Runnable(){

		@Override
		public void run() {
			Map<String,String> paramsMap = new HashMap<String, String>();
			paramsMap.put("userId",addFriendUserId );
			paramsMap.put("targetUserId", targetUserId);
			paramsMap.put("userIdAddCount", userIdAdd);//随机位数
			paramsMap.put("targetUserIdAddCount", targetUserIdAddCount);
		 
		try {
			String result = CommantUtil.uploadSubmit(RequestPath.saoAddFriPath, paramsMap, list);
			Log.i("TTT", "result:"+result);
			JSONTokener commentsParser = new JSONTokener(result);
			JSONObject jsonObject = (JSONObject)commentsParser.nextValue();
			String data=jsonObject.getString("data");
			String success = jsonObject.getString("success");
			commentsParser = new JSONTokener(data);
			jsonObject = (JSONObject)commentsParser.nextValue();
			targetuserId=jsonObject.getString("userId");
			if("true".equals(success)){
				Message msg = new Message();
			    msg.arg1 = 1;
			    addFriendHandler.sendMessage(msg);
			}else{
				Message msg = new Message();
			    msg.arg1 = 2;
			    addFriendHandler.sendMessage(msg);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			addFriendHandler.sendEmptyMessage(0);
		}
		}
	};
	/**
	 * On success it opens a chat with the returned target id and finishes this screen. Any other
	 * arg1 shows a retry toast.
	 */
	private Handler addFriendHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1==1){
				   Intent intent = new Intent(MipcaActivityCapture.this, SimpleMessageActivity.class);
				   intent.putExtra("userId", MainActivity.userid);  //发送者Id
				   intent.putExtra("targetUserId", targetuserId); //聊天对象Id
				   startActivity(intent);
				   dismissLoadingDialog();
				   finish();
			}else{
				Toast.makeText(MipcaActivityCapture.this, "扫描失败，请重试", Toast.LENGTH_SHORT).show();
				dismissLoadingDialog();
			}
		}
	};
	//扫码商品信息
	class MyTask extends AsyncTask<String,Integer,String>{
    	/**
    	 * The fields below are filled by doInBackground and read by onPostExecute, so each task
    	 * instance serves one lookup only.
    	 */
    	String resStr=null;
    	JSONObject jsonRes=null;
    	String storePrice=null;//现价
    	String shopPrice=null;//面价
    	String price=null;//出厂价
    	String productName=null;//商品名称
    	String cheapCount=null;//偏低
    	String exactCount=null;//真实
    	String expensiveCount=null;//偏高
    	String commentCount=null;//用户评论数
    	String productImage=null;//商品图片
    	String productId=null;//商品Id
    	String supperAgentId=null;//代理商ID
    	String content=null;//内容
    	String userid=null;
    	String scoreTime=null;//时间
    	String barCode=null;//条码
    	String score=null;
    	JSONArray comments=null;//评论集合
    	JSONArray scanUsers=null;
    	JSONArray recommendProducts=null;
        /**
         * Collects JSON array items as strings under numbered keys: "arrayKey"+i for comments,
         * "scanUsers"+i and "tuiKey"+i. The receiver gets each count as a separate extra.
         */
        Bundle bd=new Bundle();
        String useridres=null;
        String presentPoints=null;
        String isSao=null;
        String isHaveAcc=null;
		/**
		 * Posts barcode, province, city, from and userId as a UTF-8 form to pricepath. It returns
		 * "success" for any HTTP 200, even when data is empty. Other statuses and caught
		 * exceptions return "faile".
		 */
		@Override
		protected String doInBackground(String... arg0) {
			String result=arg0[0];
			String province=arg0[1];
			String city=arg0[2];
			useridres=arg0[3];
			String from=arg0[4];
			HttpClient hc=new DefaultHttpClient();
			HttpPost request=new HttpPost(RequestPath.pricepath);
			List<NameValuePair> parameters=new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs=new BasicNameValuePair("barCode",result);
			NameValuePair nameValuePairs2=new BasicNameValuePair("provinceName",province);
			NameValuePair nameValuePairs3=new BasicNameValuePair("cityName",city);
			NameValuePair nameValuePairs5=new BasicNameValuePair("from",from);
			NameValuePair nameValuePairs4=new BasicNameValuePair("userId",useridres);
			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs2);
			parameters.add(nameValuePairs3);
			parameters.add(nameValuePairs5);
			parameters.add(nameValuePairs4);
				
			HttpEntity entity;
			try {
				entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response=hc.execute(request);
				if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					String res=EntityUtils.toString(response.getEntity(),"UTF-8");
					JSONTokener jsonParser2 = new JSONTokener(res);
			        JSONObject jsonObject2 = (JSONObject) jsonParser2.nextValue();
			        // org.json's getString turns a JSON null into the text "null", and this string
			        // marks "no product" for onPostExecute.
			        resStr=jsonObject2.getString("data");
			     if(!"null".equals(resStr))
			     {
			        JSONTokener jsonParser3 = new JSONTokener(resStr);
			        JSONObject jsonObject =(JSONObject) jsonParser3.nextValue();
			        
			        storePrice=jsonObject.getString("storePrice");
			        shopPrice=jsonObject.getString("shopPrice");
			        price=jsonObject.getString("price");
			        productName=jsonObject.getString("productName");
			        cheapCount=jsonObject.getString("cheapCount");
			        exactCount=jsonObject.getString("exactCount");
			        expensiveCount=jsonObject.getString("expensiveCount");
			        commentCount=jsonObject.getString("commentCount");
			        productImage=jsonObject.getString("productImage");
			        barCode=jsonObject.getString("barCode");
			        score=jsonObject.getString("score");
			        productId=jsonObject.getString("productId");
			        supperAgentId=jsonObject.getString("supperAgentId");
			        presentPoints=jsonObject.getString("presentPoints");
			        isHaveAcc=jsonObject.getString("isHaveAcc");
			        
			        scanUsers=jsonObject.getJSONArray("scanUsers");
			        comments=jsonObject.getJSONArray("comments");
			      // For two comments, this gives keys arrayKey0 and arrayKey1.
			      for(int i=0;i<comments.length();i++){
			    	 bd.putString("arrayKey"+i, comments.get(i).toString());
			        }
			      for(int i=0;i<scanUsers.length();i++){
			    	  bd.putString("scanUsers"+i, scanUsers.get(i).toString());
			      }
			      // Recommended products are read only when either price is "null"; otherwise
			      // recommendProducts stays null.
			      if("null".equals(storePrice)||"null".equals(shopPrice))
			      {
			        recommendProducts=jsonObject.getJSONArray("recommendProducts");
			      for(int i=0;i<recommendProducts.length();i++){
			    	 bd.putString("tuiKey"+i, recommendProducts.get(i).toString());
				}
			
			      }
			}
				return "success";
		}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs on every path, including the success return, so each task's client is
					// shut down.
					hc.getConnectionManager().shutdown();
				}
			return "faile";
			
		}

        @Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}
		/**
		 * Routing order: isHaveAcc "true" goes to the HaveACC screen. Otherwise a "null" data goes
		 * to the no-product screen, a missing price goes to the no-price screen, and anything else
		 * goes to the full result screen.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if("success".equals(result)){
				if("true".equals(isHaveAcc)){
					 Intent intent=new Intent(MipcaActivityCapture.this,CaptureResultHaveACCActivity.class);
					 intent.putExtra("storePrice", storePrice);
					    intent.putExtra("shopPrice", shopPrice);
						intent.putExtra("price", price);
						intent.putExtra("productName", productName);
						intent.putExtra("barCode", resultString);
						intent.putExtra("cheapCount", cheapCount);
						intent.putExtra("exactCount", exactCount);
						intent.putExtra("expensiveCount", expensiveCount);
						intent.putExtra("commentCount", commentCount);
						intent.putExtra("productImage", productImage);
						intent.putExtra("score", score);
						intent.putExtra("productId", productId);
					    intent.putExtra("supperAgentId", supperAgentId);
					    intent.putExtra("presentPoints", presentPoints);
						intent.putExtra("scanUsersLength", scanUsers.length());
						intent.putExtras(bd);
						startActivity(intent);
						dismissLoadingDialog();
				}else{
				if("null".equals(resStr)){
					Intent intent=new Intent(MipcaActivityCapture.this,CaptureResultNoProductActivity.class);
					intent.putExtra("barCode",resultString );
					startActivity(intent);
				}else{
				// && binds tighter than ||, so this reads storePrice "null", or else shopPrice
				// "null" with barCode not "null".
				if("null".equals(storePrice)||"null".equals(shopPrice)&&!"null".equals(barCode))
				{
					Intent intent=new Intent(MipcaActivityCapture.this,CaptureResultNoPriceActivity.class);
					intent.putExtra("price", price);
					intent.putExtra("storePrice", storePrice);
					intent.putExtra("shopPrice", shopPrice);
					intent.putExtra("barCode", resultString);
					intent.putExtra("productName", productName);
					intent.putExtra("cheapCount", cheapCount);
					intent.putExtra("exactCount", exactCount);
					intent.putExtra("expensiveCount", expensiveCount);
					intent.putExtra("productImage", productImage);
					intent.putExtra("productId", productId);
					intent.putExtra("supperAgentId", supperAgentId);
					intent.putExtra("presentPoints", presentPoints);
					intent.putExtra("commentCount", commentCount);
					intent.putExtra("arrayLength",comments.length());
					intent.putExtra("scanUsersLength", scanUsers.length());
					intent.putExtra("tuiLength",recommendProducts.length());
					intent.putExtra("score", score);
					intent.putExtras(bd);
					startActivity(intent);
				}else
				{
				 Intent intent=new Intent(MipcaActivityCapture.this,CaptureResultAllActivity.class);
				    intent.putExtra("storePrice", storePrice);
				    intent.putExtra("shopPrice", shopPrice);
					intent.putExtra("price", price);
					intent.putExtra("productName", productName);
					intent.putExtra("barCode", resultString);
					intent.putExtra("cheapCount", cheapCount);
					intent.putExtra("exactCount", exactCount);
					intent.putExtra("expensiveCount", expensiveCount);
					intent.putExtra("commentCount", commentCount);
					intent.putExtra("productImage", productImage);
					intent.putExtra("arrayLength",comments.length());
					intent.putExtra("scanUsersLength", scanUsers.length());
					intent.putExtra("score", score);
					intent.putExtra("productId", productId);
				    intent.putExtra("supperAgentId", supperAgentId);
				    intent.putExtra("presentPoints", presentPoints);
					intent.putExtras(bd);
					startActivity(intent);
				}
			}
				// Reached after every branch except the HaveACC one, which dismisses on its own.
				dismissLoadingDialog();
			}
		}else{
			dismissLoadingDialog();
			Toast.makeText(MipcaActivityCapture.this, "扫描失败，请重试", Toast.LENGTH_SHORT).show();
		}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
   }
	//真伪返回
	class MyTaskTrue extends AsyncTask<String,Integer,String>{
		/**
		 * Same pattern as MyTask. Here bd uses "arrayKey" for identification methods, "productKey"
		 * for recommended products, "comment" and "scanUsers".
		 */
		String resStr=null;
    	JSONObject jsonRes=null;
		String productName=null;//商品名称
		String productImage=null;//商品图片
		String productId=null;//商品Id
    	String supperAgentId=null;//代理商ID
    	JSONArray recommendProducts=null;//商品推
    	JSONArray distinguishMethods=null;//辨别方法
    	String falseRecognitionMethod=null;//防伪编码辨别教程
    	String score=null;//商品得分
    	String cheapCount=null;//偏低
    	String exactCount=null;//真实
    	String expensiveCount=null;//偏高
    	String falseUsefulCount=null;
    	String falseUnKnowCount=null;
    	String falseUnUsefulCount=null;
    	String officePhone=null;
    	String antiFakePhone=null;
    	String reportPhone=null;
    	String commentCount=null;//用户评论数
    	JSONArray comments=null;
    	JSONArray scanUsers=null;
    	Bundle bd=new Bundle();
    	/**
    	 * Stays 0 when data is "null". This is how onPostExecute reaches the no-product check.
    	 */
    	int count=0;
    	String userid=null;
    	String presentPoints=null;
        String isSao=null;
		/**
		 * Sends the same form fields as MyTask, to truepath. The same "success"/"faile" rule
		 * applies.
		 */
		@Override
		protected String doInBackground(String... arg0) {
			String result=arg0[0];
			String province=arg0[1];
			String city=arg0[2];
			String userid=arg0[3];
			String from=arg0[4];
			HttpClient hc=new DefaultHttpClient();
			HttpPost request=new HttpPost(RequestPath.truepath);
			List<NameValuePair> parameters=new ArrayList<NameValuePair>();
			NameValuePair nameValuePairs=new BasicNameValuePair("barCode",result);
			NameValuePair nameValuePairs2=new BasicNameValuePair("provinceName",province);
			NameValuePair nameValuePairs3=new BasicNameValuePair("cityName",city);
			NameValuePair nameValuePairs5=new BasicNameValuePair("from",from);
			parameters.add(nameValuePairs);
			parameters.add(nameValuePairs2);
			parameters.add(nameValuePairs3);
			parameters.add(nameValuePairs5);
			NameValuePair nameValuePairs4=new BasicNameValuePair("userId",userid);
			parameters.add(nameValuePairs4);
			HttpEntity entity;
			try {
				entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response=hc.execute(request);
				if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					String res=EntityUtils.toString(response.getEntity(),"UTF-8");
					JSONTokener jsonParser2 = new JSONTokener(res);
			        JSONObject jsonObject2 = (JSONObject) jsonParser2.nextValue();
			        resStr=jsonObject2.getString("data");
			    if(!"null".equals(resStr))
			    {
			        JSONTokener jsonParser3 = new JSONTokener(resStr);
			        JSONObject jsonObject =(JSONObject) jsonParser3.nextValue();
			        productName=jsonObject.getString("productName");
			        productImage=jsonObject.getString("productImage");
			        score=jsonObject.getString("score");
			        productId=jsonObject.getString("productId");
			        supperAgentId=jsonObject.getString("supperAgentId");
			        falseRecognitionMethod=jsonObject.getString("falseRecognitionMethod");
			        officePhone = jsonObject.getString("officePhone");
			        antiFakePhone = jsonObject.getString("antiFakePhone");
			        reportPhone = jsonObject.getString("reportPhone");
			        
			        cheapCount=jsonObject.getString("cheapCount");
			        exactCount=jsonObject.getString("exactCount");
			        commentCount=jsonObject.getString("commentCount");
			        expensiveCount=jsonObject.getString("expensiveCount");
			        presentPoints=jsonObject.getString("presentPoints");
			        falseUsefulCount=jsonObject.getString("falseUsefulCount");
			        falseUnKnowCount=jsonObject.getString("falseUnKnowCount");
			        falseUnUsefulCount=jsonObject.getString("falseUnUsefulCount");
			     
			        // When count is above 0 only distinguishMethods is loaded; otherwise only
			        // recommendProducts is loaded. The other array stays null.
			        count=Integer.parseInt(jsonObject.getString("distinguishMethodCount"));
			        if(count>0){
			        distinguishMethods=jsonObject.getJSONArray("distinguishMethods");
			        for(int i=0;i<distinguishMethods.length();i++){
				    	 bd.putString("arrayKey"+i, distinguishMethods.get(i).toString());
					        }
			        }else{
			        recommendProducts=jsonObject.getJSONArray("recommendProducts");
			       for(int i=0;i<recommendProducts.length();i++){
			    		 bd.putString("productKey"+i, recommendProducts.get(i).toString());
					        }
			        }
			        comments=jsonObject.getJSONArray("comments");
				      for(int i=0;i<comments.length();i++){
				    	 bd.putString("comment"+i, comments.get(i).toString());
				        }
				      scanUsers=jsonObject.getJSONArray("scanUsers");
				      for(int i=0;i<scanUsers.length();i++){
				    	  bd.putString("scanUsers"+i, scanUsers.get(i).toString());
				      }
			      }
				return "success";
		}
			} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}catch (JSONException e) {
					e.printStackTrace();
				} finally {
					hc.getConnectionManager().shutdown();
				}
			return "faile";
			
		}

        @Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}
		/**
		 * With count above 0 the full authenticity screen gets the method count. With data "null"
		 * the no-result screen opens. Otherwise the no-method screen opens, and its "count" extra
		 * holds the recommended product count instead.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if("success".equals(result)){
				if(count>0){
					Intent intent=new Intent(MipcaActivityCapture.this,CaptureResultTrueAllActivity.class);
					intent.putExtra("productName", productName);
					intent.putExtra("score", score);
					intent.putExtra("productImage", productImage);
					intent.putExtra("productId", productId);
					intent.putExtra("supperAgentId", supperAgentId);
					intent.putExtra("officePhone", officePhone);
					intent.putExtra("antiFakePhone", antiFakePhone);
					intent.putExtra("reportPhone", reportPhone);
					intent.putExtra("falseRecognitionMethod", falseRecognitionMethod);
					intent.putExtra("barCode", resultString);
					intent.putExtra("presentPoints", presentPoints);
					intent.putExtra("count", distinguishMethods.length());
					intent.putExtra("commentCount", commentCount);
					intent.putExtra("arrayLength",comments.length());
					intent.putExtra("scanUsersLength",scanUsers.length());
					intent.putExtra("falseUsefulCount",falseUsefulCount);
					intent.putExtra("falseUnKnowCount",falseUnKnowCount);
					intent.putExtra("falseUnUsefulCount",falseUnUsefulCount);
					intent.putExtras(bd);
					startActivity(intent);
				}else{
					if("null".equals(resStr)){
						Intent intent=new Intent(MipcaActivityCapture.this,CaptureResultNoTrueActivity.class);
						intent.putExtra("barCode",resultString );
						startActivity(intent);
					}else{
					Intent intent=new Intent(MipcaActivityCapture.this,CaptureResultTrueNoMethodActivity.class);
					intent.putExtra("productName", productName);
					intent.putExtra("productImage", productImage);
					intent.putExtra("productId", productId);
					intent.putExtra("supperAgentId", supperAgentId);
					intent.putExtra("cheapCount", cheapCount);
					intent.putExtra("exactCount", exactCount);
					intent.putExtra("expensiveCount", expensiveCount);
					intent.putExtra("barCode", resultString);
					intent.putExtra("commentCount", commentCount);
					intent.putExtra("presentPoints", presentPoints);
					intent.putExtra("arrayLength",comments.length());
					intent.putExtra("scanUsersLength",scanUsers.length());
					intent.putExtra("count", recommendProducts.length());
					intent.putExtra("falseUsefulCount",falseUsefulCount);
					intent.putExtra("falseUnKnowCount",falseUnKnowCount);
					intent.putExtra("falseUnUsefulCount",falseUnUsefulCount);
					intent.putExtras(bd);
					startActivity(intent);
				}
			}
				dismissLoadingDialog();
			}else{
				dismissLoadingDialog();
				Toast.makeText(MipcaActivityCapture.this, "扫描失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
   }
	/**
	 * targetuserId comes from the add-friend response, while targetUserId is cut from the scanned
	 * text; userIdAdd and targetUserIdAddCount also come from the scan.
	 */
	String targetuserId;
	String targetUserId,userIdAdd,targetUserIdAddCount;
	String addFriendUserId;
	/**
	 * Passed as the third argument of uploadSubmit, and never filled in the code shown here.
	 */
	List<String> list=new ArrayList<String>();
	/**
	 * When str is shorter than six, n = 6 − length picks the case that prefixes
	 * IntegerUtil.getRandomInteger(true, n); an empty str is replaced outright. For "42", n is 4;
	 * if the call gives 7315, str becomes "731542" and the result is "hdbfec".
	 */
	public static String jiaMi(String str){
		int length=str.length();
		if(length<6){
			int n=6-str.length();
			switch(n){
			case 0:
				break;
			case 1:
				int w=IntegerUtil.getRandomInteger(true, 1);
			    str=w+str;	
			    break;
			case 2:
				int w1=IntegerUtil.getRandomInteger(true, 2);
			    str=w1+str;	
			    break;
			case 3: 
				int w2=IntegerUtil.getRandomInteger(true, 3);
			    str=w2+str;	
			    break;
			case 4: 
				int w3=IntegerUtil.getRandomInteger(true, 4);
			    str=w3+str;	
			    break;
			case 5: 
				int w4=IntegerUtil.getRandomInteger(true, 5);
			    str=w4+str;	
			    break;
			default:
				str=IntegerUtil.getRandomInteger(true, 6)+"";
			    break;
			}
		}
		// Strings of six or more characters skip padding and are mapped as they are.
		String jiaMiResult = randomInt2String(str);
		return jiaMiResult;
	}
	
    /**
    * 随机数转字符串用于加密解密
    */
   public static String randomInt2String(String old)
   {
       // Maps each character in turn. For example "305" gives "daf". Integer.valueOf throws
       // NumberFormatException on any non-digit character.
       String ss="";
       String s="";
       String strResult="";       
       { 
           for (int i=1;i<=old.length();i++)
           {
               // The 1-based loop takes the character at index i−1 as a one-character string.
               s=old.substring(i-1,i);
                //数字转字符
               ss=int2String(Integer.valueOf(s));
               strResult=strResult+ss;
           } 
       } 
       return strResult;
   }
   /**
    * Maps 0 through 9 to "a" through "j"; any other value gives an empty string.
    */
   public static String int2String(int i)
   {
       String ss="";
       switch (i)
       {
           case 0:
               ss = "a";
               break;
           case 1: ss = "b";
               break;
           case 2: ss = "c";
               break;
           case 3: ss = "d";
               break;
           case 4: ss = "e";
               break;
           case 5: ss = "f";
               break;
           case 6: ss = "g";
               break;
           case 7: ss = "h";
               break;
           case 8: ss = "i";
               break;
           case 9: ss = "j";
               break;
       };
       return ss;
   }
}
