/*
 * Lets the user type a barcode and, depending on the "kind" extra, looks it up in the background
 * either for price data or for authenticity data, then opens a matching result screen. submit
 * reads the typed code and a user id, shows a CircleLoadingDialog and starts MyTask for kind "1"
 * or MyTaskTrue for kind "2". Each task posts a UTF-8 form to a RequestPath URL and parses the
 * JSON reply into its own fields and a Bundle off the UI thread. Its onPostExecute then picks the
 * target activity, copies those values into the Intent and dismisses the dialog. A failed request
 * shows a toast instead.
 */
package com.talrero.sao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.custom.CircleLoadingDialog;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class InputBarCodeActivity extends Activity{
	EditText inputET;
	/**
	 * Filled from the launching Intent in onCreate and read in submit; province comes from the
	 * extra keyed "prince".
	 */
	String province,city,kind;
	String userId;
	SharedPreferences sp = null;
	/**
	 * Replaced by a new dialog on every showLoadingDialog call, so dismissLoadingDialog only
	 * reaches the most recent one.
	 */
	public CircleLoadingDialog dialog = null;
	/**
	 * The text typed at submit time; the no-product and no-true screens receive this value.
	 */
	String barCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Must run before setContentView, because Android rejects window features requested
			// after content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_result_input);
			inputET = (EditText)findViewById(R.id.editText1);
			Intent intent = getIntent() ;
			// Selects which lookup submit starts; submit shows the dialog before it checks this
			// value.
			kind = intent.getStringExtra("kind");
			province = intent.getStringExtra("prince");
			city = intent.getStringExtra("city");
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The same label is passed to onPageStart here and to onPageEnd in onPause, so the two
		// analytics calls pair up.
		MobclickAgent.onPageStart("输入条码搜索"); 
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("输入条码搜索"); 
		MobclickAgent.onPause(this);
	}
	/**
	 * Takes a View so it fits the signature that android:onClick handlers need.
	 */
	public void back(View v){
		finish();
	}

	public void submit(View v){
			// Fallback user id, read from the "random" preferences under key "9random", defaulting
			// to "" when the key is absent.
			sp = getSharedPreferences("random",Activity.MODE_PRIVATE);
			userId = sp.getString("9random", "");
			barCode = inputET.getText().toString();
			showLoadingDialog();
		// Only kind "1" and kind "2" start a request. Both are given the same barCode, province and
		// city.
		if("1".equals(kind)){
			MyTask mt = new MyTask();
			// MainActivity.userid is sent unless it is the empty string, in which case the stored
			// id is sent; e.g. userid "" and stored "abc" sends "abc". The trailing "1" becomes
			// the request's "from" field.
			if("".equals(MainActivity.userid)){
				mt.execute(barCode,province,city,userId,"1");
			}else{
				mt.execute(barCode,province,city,MainActivity.userid,"1");
			}
		}else if("2".equals(kind)){
			// MyTaskTrue takes only four params and sends no "from" field.
			MyTaskTrue mtt = new MyTaskTrue();
			if("".equals(MainActivity.userid)){
				mtt.execute(barCode,province,city,userId);
			}else{
				mtt.execute(barCode,province,city,MainActivity.userid);
			}
		}
	}
	/**
	 * Builds a fresh dialog on every call instead of reusing the one already in the field.
	 */
	public void showLoadingDialog() {
		dialog = new CircleLoadingDialog(InputBarCodeActivity.this,
				R.style.myTransparent);
		dialog.showDialog();
	}  
	public void dismissLoadingDialog() {
		// The guard makes this a no-op when no dialog was created or it is already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	/**
	 * Price lookup: doInBackground posts barCode, provinceName, cityName, from and userId to
	 * RequestPath.pricepath and copies the reply's data object into the fields below, which
	 * onPostExecute then reads on the UI thread. The fields keep their null defaults when data is
	 * "null".
	 */
	class MyTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		String res = null;
		JSONObject rootObject;
		JSONObject jsonRes = null;
		String storePrice = null;
		String shopPrice = null;
		String price = null;
		String productName = null;
		String cheapCount = null;
		String exactCount = null;
		String expensiveCount = null;
		String commentCount = null;
		String productImage = null;
		String productId = null;
		String supperAgentId = null;
		String content = null;
		String userid = null;
		String scoreTime = null;
		/**
		 * This field hides the activity's barCode, so the result screens get the server's barCode.
		 * It stays null when data is "null"; the no-product screen gets the typed code instead.
		 */
		String barCode =null;
		String score = null;
		JSONArray array = null;
		JSONArray scanUsersArray = null;
		JSONArray tuiArray = null;
		/**
		 * Holds one JSON string per list entry under indexed keys (arrayKey0, scanUsers0, tuiKey0,
		 * ...); the ...Length extras tell a result screen how many keys to read.
		 */
		Bundle bd = new Bundle();
		/**
		 * Set from params[3], the id chosen in submit.
		 */
		String useridres =null;
		String presentPoints = null;
		String isSao = null;
		String isHaveAcc = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String barcode = params[0];
			String province = params[1];
			String city = params[2];
			useridres  = params[3];
			String type = params[4];

			// A new client is made for each request and shut down in the finally block.
			HttpClient hc = new DefaultHttpClient();// 开启一个客户端 HTTP请求
			HttpPost request = new HttpPost(RequestPath.pricepath);// 创建HttpPost
			
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();// 对应post键值对
			
			NameValuePair nvp1 = new BasicNameValuePair("barCode", barcode);
			NameValuePair nvp2 = new BasicNameValuePair("provinceName", province);
			NameValuePair nvp3 = new BasicNameValuePair("cityName", city);
			NameValuePair nvp4 = new BasicNameValuePair("from", type);
			NameValuePair nvp5 = new BasicNameValuePair("userId", useridres);
			
			parameters.add(nvp1);
			parameters.add(nvp2);
			parameters.add(nvp3);
			parameters.add(nvp4);
			parameters.add(nvp5);

			try {
				HttpEntity httpEntity = new UrlEncodedFormEntity(parameters,
						HTTP.UTF_8);// 此处应注意的是UrlEncodedFormEntity对于中文的编码方式
				request.setEntity(httpEntity);
				HttpResponse response = hc.execute(request);// 发送请求取得回应
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					res = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
					JSONTokener jsonParser = new JSONTokener(res);
					rootObject = (JSONObject) jsonParser.nextValue();
					
					// "data" is itself JSON: getString returns the nested object as text, or
					// "null" when the value is JSON null, so it is parsed a second time below.
					resStr = rootObject.getString("data");
					if("null".equals(resStr)){
					}else{
						JSONTokener jsonRes = new JSONTokener(resStr);
						JSONObject Result = (JSONObject)jsonRes.nextValue();
						// getString throws JSONException for a missing key, which the catch below
						// turns into "faile"; a key that is present but JSON null comes back as
						// the text "null".
						storePrice = Result.getString("storePrice");
						shopPrice = Result.getString("shopPrice");
						price = Result.getString("price");
						productName = Result.getString("productName");
						cheapCount = Result.getString("cheapCount");
						exactCount = Result.getString("exactCount");
						expensiveCount = Result.getString("expensiveCount");
						commentCount = Result.getString("commentCount");
						productImage = Result.getString("productImage");
						barCode = Result.getString("barCode");
						score = Result.getString("score");
						productId = Result.getString("productId");
						supperAgentId = Result.getString("supperAgentId");
						presentPoints = Result.getString("presentPoints");
						isHaveAcc = Result.getString("isHaveAcc");
						scanUsersArray = Result.getJSONArray("scanUsers");
						array = Result.getJSONArray("comments");
						for(int i = 0;i<array.length();i++){
							bd.putString("arrayKey"+i, array.get(i).toString());
						}
						for(int i = 0;i<scanUsersArray.length();i++){
							bd.putString("scanUsers"+i,scanUsersArray.get(i).toString());
						}
						// Recommendations are read only when either price is "null", otherwise
						// tuiArray stays null; e.g. storePrice "12.5" with shopPrice "null" loads
						// recommendProducts.
						if("null".equals(storePrice)||"null".equals(shopPrice)){
							tuiArray = Result.getJSONArray("recommendProducts");
							for(int i = 0;i<tuiArray.length();i++){
								bd.putString("tuiKey"+i, tuiArray.get(i).toString());
							}
						}

					}
					// Returned for data "null" too; onPostExecute tells that case apart through
					// resStr.
					return "success";
				}else{
					// Any status other than 200, and any caught exception below, ends up as
					// "faile". onPostExecute then closes the dialog.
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
				// Runs on the success, non-200 and exception paths alike.
				hc.getConnectionManager().shutdown();
			}
			// Reached only after one of the catch blocks above.
			return "faile";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Screen choice: isHaveAcc "true" goes to the have-acc screen; otherwise data "null"
			// goes to the no-product screen, and any other reply goes through the price test
			// below.
			if("success".equals(result)){
				if("true".equals(isHaveAcc)){
					Intent intent = new Intent(InputBarCodeActivity.this,CaptureResultHaveACCActivity.class);
					intent.putExtra("storePrice", storePrice);
					intent.putExtra("shopPrice", shopPrice);
					intent.putExtra("price", price);
					intent.putExtra("productName", productName);
					intent.putExtra("barCode", barCode);
					intent.putExtra("cheapCount", cheapCount);
					intent.putExtra("exactCount", exactCount);
					intent.putExtra("expensiveCount", expensiveCount);
					intent.putExtra("commentCount", commentCount);
					intent.putExtra("productImage", productImage);
					intent.putExtra("score", score);
					intent.putExtra("productId", productId);
					intent.putExtra("supperAgentId", supperAgentId);
					intent.putExtra("presentPoints", presentPoints);
					intent.putExtra("scanUsersLength", scanUsersArray.length());
					intent.putExtras(bd);
					startActivity(intent);
					dismissLoadingDialog();
				}else{
					if("null".equals(resStr)){
						Intent intent = new Intent(InputBarCodeActivity.this,CaptureResultNoProductActivity.class);
						intent.putExtra("barCode", InputBarCodeActivity.this.barCode);
						startActivity(intent);
					}else{
						// Full result when storePrice is set and either shopPrice is set or the
						// server barCode is "null". E.g. storePrice "12" with shopPrice "15" gives
						// the all screen; "12" with shopPrice "null" and barCode "6901" gives
						// no-price; storePrice "null" always gives no-price.
						if(!"null".equals(storePrice)&&(!"null".equals(shopPrice)||"null".equals(barCode))){
							Intent intent = new Intent(InputBarCodeActivity.this,CaptureResultAllActivity.class);
							intent.putExtra("storePrice", storePrice);
							intent.putExtra("shopPrice", shopPrice);
							intent.putExtra("price", price);
							intent.putExtra("productName", productName);
							intent.putExtra("barCode", barCode);
							intent.putExtra("cheapCount", cheapCount);
							intent.putExtra("exactCount", exactCount);
							intent.putExtra("expensiveCount", expensiveCount);
							intent.putExtra("commentCount", commentCount);
							intent.putExtra("productImage", productImage);
							intent.putExtra("arrayLength", array.length());
							intent.putExtra("scanUsersLength", scanUsersArray.length());
							intent.putExtra("score", score);
							intent.putExtra("productId", productId);
							intent.putExtra("supperAgentId", supperAgentId);
							intent.putExtra("presentPoints", presentPoints);
							intent.putExtras(bd);
							startActivity(intent);
						}else{
							Intent intent = new Intent(InputBarCodeActivity.this,CaptureResultNoPriceActivity.class);
							intent.putExtra("price", price);
							intent.putExtra("storePrice", storePrice);
							intent.putExtra("shopPrice", shopPrice);
							intent.putExtra("barCode", barCode);
							intent.putExtra("productName", productName);
							intent.putExtra("cheapCount", cheapCount);
							intent.putExtra("exactCount", exactCount);
							intent.putExtra("expensiveCount", expensiveCount);
							intent.putExtra("productImage", productImage);
							intent.putExtra("productId", productId);
							intent.putExtra("supperAgentId", supperAgentId);
							intent.putExtra("presentPoints", presentPoints);
							intent.putExtra("commentCount", commentCount);
							intent.putExtra("arrayLength", array.length());
							intent.putExtra("scanUsersLength", scanUsersArray.length());
							// Every case reaching this branch has storePrice or shopPrice equal to
							// "null", so recommendProducts was read and tuiArray is set.
							intent.putExtra("tuiLength", tuiArray.length());
							intent.putExtra("score", score);
							intent.putExtras(bd);
							startActivity(intent);
						}

					}
					// MyTask never calls finish, so this input screen stays in the back stack
					// behind the result.
					dismissLoadingDialog();
				}
				
			}else{
				dismissLoadingDialog();
				// Shown for any "faile" result, whether from a non-200 status or a caught
				// exception.
				Toast.makeText(InputBarCodeActivity.this, "读取失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Authenticity lookup: posts barCode, provinceName, cityName and userId to
	 * RequestPath.truepath and fills the fields below from data. onPostExecute then opens one of
	 * three screens and finishes this activity.
	 */
	class MyTaskTrue extends AsyncTask<String, Integer, String> {
    	String resStr = null;
    	String res = null;
    	JSONObject rootObject;
    	JSONObject jsonRes = null;
    	String productName = null;
		String productImage = null;
		String productId = null;
		String supperAgentId = null;
		JSONArray tuiArray = null;
		JSONArray array = null;
		String falseRecognitionMethod = null;
		String score = null;
		String cheapCount = null;
		String exactCount = null;
		String expensiveCount = null;
		String officePhone = null;
		String antiFakePhone = null;
		String reportPhone = null;
		// The result screen counts its votes and comments and shows its points and first comments from these;
		// without them a vote parses null.
		String commentCount = null, falseUsefulCount = null, falseUnKnowCount = null, falseUnUsefulCount = null,
				presentPoints = null;
		JSONArray comments = null, scanUsers = null;
		Bundle bd = new Bundle();
		/**
		 * Parsed from distinguishMethodCount; it stays 0 when data is "null", which sends
		 * onPostExecute to the no-true or no-method screens.
		 */
		int count = 0;
		/**
		 * The local userid in doInBackground shadows this field, so it keeps its null default.
		 */
		String userid = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected String doInBackground(String... params) {
        	String barc = params[0];
			String province = params[1];
			String city = params[2];
			String userid = params[3];
			HttpClient hc = new DefaultHttpClient();// 开启一个客户端 HTTP请求
			HttpPost request = new HttpPost(RequestPath.truepath);// 创建HttpPost

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();// 对应post键值对

			NameValuePair nvp1 = new BasicNameValuePair("barCode", barc);
			NameValuePair nvp2 = new BasicNameValuePair("provinceName", province);
			NameValuePair nvp3 = new BasicNameValuePair("cityName", city);
			
			parameters.add(nvp1);
			parameters.add(nvp2);
			parameters.add(nvp3);
			NameValuePair nvp5 = new BasicNameValuePair("userId", userid);
			parameters.add(nvp5);
			
			try {
				HttpEntity httpEntity = new UrlEncodedFormEntity(parameters,
						HTTP.UTF_8);// 此处应注意的是UrlEncodedFormEntity对于中文的编码方式
				request.setEntity(httpEntity);
				HttpResponse response = hc.execute(request);// 发送请求取得回应
				// A non-200 status skips this block and falls through to the "faile" return after
				// finally runs.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					res = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
					JSONTokener jsonParser = new JSONTokener(res);
					rootObject = (JSONObject) jsonParser.nextValue();

					resStr = rootObject.getString("data");
					if("null".equals(resStr)){
					}else{
						JSONTokener jsonRes = new JSONTokener(resStr);
						JSONObject Result = (JSONObject)jsonRes.nextValue();
						productName = Result.getString("productName");
						productImage = Result.getString("productImage");
						score = Result.getString("score");
						productId = Result.getString("productId");
						supperAgentId = Result.getString("supperAgentId");
						falseRecognitionMethod = Result.getString("falseRecognitionMethod");
						officePhone = Result.getString("officePhone");
						antiFakePhone = Result.getString("antiFakePhone");
						reportPhone = Result.getString("reportPhone");
						cheapCount = Result.getString("cheapCount");
						exactCount = Result.getString("exactCount");
						expensiveCount = Result.getString("expensiveCount");
						commentCount = Result.getString("commentCount");
						falseUsefulCount = Result.getString("falseUsefulCount");
						falseUnKnowCount = Result.getString("falseUnKnowCount");
						falseUnUsefulCount = Result.getString("falseUnUsefulCount");
						presentPoints = Result.getString("presentPoints");
						comments = Result.getJSONArray("comments");
						scanUsers = Result.getJSONArray("scanUsers");
						// Comments are keyed "comment"+i here, because arrayKey+i holds the
						// distinguishing methods in this task.
						for(int i = 0;i<comments.length();i++){
							bd.putString("comment"+i, comments.get(i).toString());
						}
						for(int i = 0;i<scanUsers.length();i++){
							bd.putString("scanUsers"+i, scanUsers.get(i).toString());
						}
						// distinguishMethodCount arrives as text and is parsed as an int. Above 0,
						// distinguishMethods goes under arrayKey keys; otherwise recommendProducts
						// goes under productKey keys. So only one of array and tuiArray is set.
						count  = Integer.parseInt(Result.getString("distinguishMethodCount"));
						if(count>0){
							array = Result.getJSONArray("distinguishMethods");
							for(int i = 0;i<array.length();i++){
								bd.putString("arrayKey"+i, array.get(i).toString());
							}
						}else{
							tuiArray = Result.getJSONArray("recommendProducts");
							for(int i = 0;i<tuiArray.length();i++){
								bd.putString("productKey"+i, tuiArray.get(i).toString());
							}
						}
					}
					// Returned for data "null" too; resStr keeps that case visible to
					// onPostExecute.
					return "success";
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
				hc.getConnectionManager().shutdown();
			}
			return "faile";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if("success".equals(result)){
            	Toast.makeText(InputBarCodeActivity.this, "读取成功", Toast.LENGTH_SHORT).show();
            	// count > 0 opens the full screen; count 0 with data "null" opens no-true; count 0
            	// otherwise opens no-method.
            	if(count> 0){
            		Intent intent = new Intent(InputBarCodeActivity.this,CaptureResultTrueAllActivity.class);
            		intent.putExtra("productName", productName);
            		intent.putExtra("score", score);
            		intent.putExtra("productImage", productImage);
            		intent.putExtra("productId", productId);
            		intent.putExtra("supperAgentId", supperAgentId);
            		intent.putExtra("officePhone", officePhone);
            		intent.putExtra("antiFakePhone", antiFakePhone);
            		intent.putExtra("reportPhone", reportPhone);
            		intent.putExtra("falseRecognitionMethod", falseRecognitionMethod);
            		// This task has no barCode field, so this is the activity's typed code.
            		intent.putExtra("barCode", barCode);
            		// "count" carries the number of methods, while "arrayLength" carries the
            		// number of comments.
            		intent.putExtra("count", array.length());
            		intent.putExtra("commentCount", commentCount);
            		intent.putExtra("falseUsefulCount", falseUsefulCount);
            		intent.putExtra("falseUnKnowCount", falseUnKnowCount);
            		intent.putExtra("falseUnUsefulCount", falseUnUsefulCount);
            		intent.putExtra("presentPoints", presentPoints);
            		intent.putExtra("arrayLength", comments.length());
            		intent.putExtra("scanUsersLength", scanUsers.length());
            		intent.putExtras(bd);
            		startActivity(intent);
            	}else{
            		if("null".equals(resStr)){
            			Intent intent = new Intent(InputBarCodeActivity.this,CaptureResultNoTrueActivity.class);
            			intent.putExtra("barCode", barCode);
            			startActivity(intent);
            		}else{
            			Intent intent = new Intent(InputBarCodeActivity.this,CaptureResultTrueNoMethodActivity.class);
            			intent.putExtra("productName", productName);
            			intent.putExtra("productImage", productImage);
            			intent.putExtra("productId", productId);
            			intent.putExtra("supperAgentId", supperAgentId);
            			intent.putExtra("cheapCount", cheapCount);
            			intent.putExtra("exactCount", exactCount);
            			intent.putExtra("expensiveCount", expensiveCount);
            			intent.putExtra("barCode", barCode);
            			// Here "count" is the number of recommended products, the array filled
            			// when distinguishMethodCount was 0.
            			intent.putExtra("count", tuiArray.length());
            			intent.putExtras(bd);
            			startActivity(intent);
            		}
            	}
            	dismissLoadingDialog();
            	// Finishes only on success, so Back from a result screen skips this input screen;
            	// a failure leaves it open for another try.
            	finish();
            }else{
            	dismissLoadingDialog();
            	Toast.makeText(InputBarCodeActivity.this, "读取失败", Toast.LENGTH_SHORT).show();
            }
        }
	}

}
