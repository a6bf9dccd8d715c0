/*
 * Lets the user complete and submit a product record after a scan finds no match. initView
 * prefills the form from Intent extras, and the camera or the gallery supplies a picture, which is
 * shown, saved through FileUtils and uploaded on a plain Thread by r. r stores the returned
 * address in imagAddr and reports to h on the main thread. submitMessage checks the required
 * fields, puts the form and the current imagAddr into map and runs MyTask, which posts it and, on
 * success, opens SaoJiFenActivity.
 */
package com.talrero.sao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.circle.pic.Bimp;
import com.talrero.circle.pic.FileUtils;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 当扫描的结果在商品库中查询不到时跳转到该页面，
 * 在该页面中 标出不能为空的商品信息，如 条形码，商品名称，门店价格/网上价格
 * 上传图片可以用照相或者是去图库中取
 */
public class CaptureResultNoProductActivity extends Activity {

    private EditText barCodeET;
    private EditText productNameET;
    private EditText standardET;
    private EditText placeET;
    private EditText licenceET;
    private EditText componentET;
    private EditText storeET;
    private EditText webET;
    private ImageView image;
    /**
     * Starts as the "productImageRes" extra after null formatting, and r replaces it after a
     * successful upload; submitMessage sends whatever it holds at that moment, so a submit made
     * before the upload thread finishes sends the earlier value.
     */
    private String imagAddr;
    SelectPicPopupWindow menuWindow;
    /**
     * Kept on the activity and refilled by each valid submit; keys are overwritten, never removed.
     */
    Map<String, String> map = new HashMap<String, String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        setContentView(R.layout.activity_result_noproduct);
        initView();
        // Restores the camera target path, because the activity can be recreated while the camera
        // app is in front and onActivityResult still needs the path.
        if (savedInstanceState != null) {
            mPhotoPath = savedInstanceState.getString("mPhotoPath");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mPhotoPath", mPhotoPath);
    }
    /**
     * 监听返回按钮
     * 点击 ----》 关闭当前页面
     */
    public void back(View view){
        finish();
    }


    /**
     * 初始化控件且将上一个页面扫描到的结果显示到各个控件上
     */
    public void initView(){
        barCodeET=(EditText)findViewById(R.id.barCodeET);
        productNameET=(EditText)findViewById(R.id.productNameET);
        standardET=(EditText)findViewById(R.id.standardET);
        licenceET=(EditText)findViewById(R.id.licenceET);
        componentET=(EditText)findViewById(R.id.componentET);
        storeET=(EditText)findViewById(R.id.storeET);
        webET=(EditText)findViewById(R.id.webET);
        placeET=(EditText)findViewById(R.id.placeET);

        image=(ImageView)findViewById(R.id.productImage);

        Intent intent=getIntent();
        String barCodeRes=intent.getStringExtra("barCode");
        // Empty optional fields are not written below, so those EditTexts keep what the layout
        // gives them; barcode and name are always written.
        barCodeRes=NullFomat.nullSafeString2(barCodeRes);
        String productNameRes=intent.getStringExtra("productNameRes");
        productNameRes=NullFomat.nullSafeString2(productNameRes);
        String typeSpecification=intent.getStringExtra("typeSpecification");
        typeSpecification=NullFomat.nullSafeString2(typeSpecification);
        String producePlace=intent.getStringExtra("producePlace");
        producePlace=NullFomat.nullSafeString2(producePlace);
        String produceLicence=intent.getStringExtra("produceLicence");
        produceLicence=NullFomat.nullSafeString2(produceLicence);
        String mainComponent=intent.getStringExtra("mainComponent");
        mainComponent=NullFomat.nullSafeString2(mainComponent);
        imagAddr=intent.getStringExtra("productImageRes");
        imagAddr=NullFomat.nullSafeString2(imagAddr);

        barCodeET.setText(barCodeRes);
        productNameET.setText(productNameRes);
        if(!"".equals(typeSpecification))
            standardET.setText(typeSpecification);
        if(!"".equals(producePlace))
            placeET.setText(producePlace);
        if(!"".equals(produceLicence))
            licenceET.setText(produceLicence);
        if(!"".equals(mainComponent))
            componentET.setText(mainComponent);
        // An image is only requested when an address was passed in.
        if(!"".equals(imagAddr)){
            ImageLoader.getInstance().displayImage(imagAddr, image);

        }
    }

    /**
     * 点击上传图片，出现对话框，包含照相，去相册获取
     */
    public void uploadImage(View view){
        // The popup is anchored to the noproduct root at bottom centre; its buttons are routed to
        // itemsOnClick.
        menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
        //显示窗口
        menuWindow.showAtLocation((View) this.findViewById(R.id.noproduct),
                Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    /**
     * Paths handed to CommantUtil.uploadSubmit by r; each picture result appends one entry.
     */
    List<String> list = new ArrayList<String>();
    /**
     * Assigned just before the camera starts and read back when the request-code-2 result arrives.
     */
    String mPhotoPath;
    /**
     * 为图片的选择添加监听事件
     */
    private OnClickListener itemsOnClick = new OnClickListener(){
        public void onClick(View v) {
            // The popup is dismissed first, whichever button was pressed.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    Intent openCameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);

                    File mPhotoFile = new File(Environment.getExternalStorageDirectory()+"/jiuchacha/");
                    if (!mPhotoFile.exists()) { // 如果不存在照片存放的目录，则创建此目录
                        mPhotoFile.mkdirs(); // mkdirs 创建多级目录
                    }
                    // 照片命名
                    File f = new File(mPhotoFile,System.currentTimeMillis() + ".jpg");
                    mPhotoPath=f.getPath();
                    Uri u = Uri.fromFile(f);
                    openCameraIntent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
                    // With EXTRA_OUTPUT the camera writes the picture to that file, so the result
                    // is read from mPhotoPath rather than from the returned Intent; request code 2
                    // routes it to the camera branch.
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                    startActivityForResult(openCameraIntent, 2);
                    break;
                case R.id.btn_pick_photo:
                    Intent i = new Intent();
                    i.setType("image/*");
                    i.setAction(Intent.ACTION_GET_CONTENT);
                    // Request code 1 marks a gallery pick in onActivityResult.
                    startActivityForResult(i,1);
                    break;
                default:
                    break;
            }
        }
    };


    String jiujing;
    /**
     * 处理从相册选取或拍照得到的图片，显示并上传
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so a cancelled pick or capture changes nothing; without
        // mounted external storage the result is logged and dropped before anything is shown.
        if (requestCode == 1&&resultCode == RESULT_OK) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Log.v("TestFile",
                        "SD card is not avaiable/writeable right now.");
                return;
            }
            Uri originalUri = data.getData();  //获得图片的uri
            //外界的程序访问ContentProvider所提供数据 可以通过ContentResolver接口
            ContentResolver resolver = getContentResolver();
            try {
                // Decodes the full-size picture from the content URI through the ContentResolver.
                Bitmap bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);  //显得到bitmap图片
                image.setImageBitmap(bm);
                // Both branches save to the fixed name "abcdefg" under FileUtils.SDPATH, so each
                // new picture overwrites the same file, and list gets that same path appended once
                // per result.
                FileUtils.saveBitmap(bm, "abcdefg");
                list.add(FileUtils.SDPATH+"abcdefg"+".jpeg");
                // The upload starts at once on its own thread, independent of the submit button.
                new Thread(r).start();

            } catch (FileNotFoundException e) {
                Log.e("Exception", e.getMessage(),e);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("Lostinai", e.toString());
            }
        }else if(requestCode==2&&resultCode == RESULT_OK){
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Log.v("TestFile",
                        "SD card is not avaiable/writeable right now.");
                return;
            }

            // The captured path is appended to Bimp.drr, and the entry at index Bimp.max is then
            // read back and passed through Bimp.revitionImageSize before display and saving.
            Bimp.drr.add(mPhotoPath);
            try {
                String path = Bimp.drr.get(Bimp.max);
                Bitmap bm = Bimp.revitionImageSize(path);
                image.setImageBitmap(bm);
                FileUtils.saveBitmap(bm, "abcdefg");
                list.add(FileUtils.SDPATH+"abcdefg"+".jpeg");
                new Thread(r).start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads the list with type "1", adding userId only when MainActivity.userid is non-empty.
     * The reply's "data" field is itself a JSON string and is parsed a second time to get
     * imageAddr. Any failure, including a non-object value, is logged and reported with a toast,
     * and imagAddr is unchanged.
     */
    Runnable r=new Runnable() {

        @Override
        public void run() {
            // Rebuilt on each run, so only the login state at upload time decides whether userId
            // is sent.
            Map<String, String> par = new HashMap<String, String>();
            //判断是否登陆，如果登陆了，上传时带上 userid
            if (!"".equals(MainActivity.userid)) {
                par.put("userId", MainActivity.userid);
            }
            par.put("type", "1");
            try {
                // A blocking network call, which is why r runs on a worker thread rather than the
                // UI thread.
                String result = CommantUtil.uploadSubmit(RequestPath.iamgeurl, par, list);
                Log.i("TTT", "result:" + result);
                JSONTokener commentsParser = new JSONTokener(result);
                JSONObject jsonObject;
                jsonObject = (JSONObject) commentsParser.nextValue();
                String res = jsonObject.getString("data");
                JSONTokener cp = new JSONTokener(res);
                JSONObject json;
                json = (JSONObject) cp.nextValue();
                imagAddr=json.getString("imageAddr");

                // arg1 = 1 reports success, arg1 = 0 a failure.
                Message msg = new Message();
                msg.arg1 = 1;
                h.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.arg1 = 0;
                h.sendMessage(msg);
            }


        }

    };

    /**
     * Created without a Looper argument during activity construction, so it is bound to the main
     * thread and the toasts run there.
     */
    private Handler h = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.arg1) {
                case 1:
                    Toast.makeText(CaptureResultNoProductActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
                    //删除保存在 本地sd卡 FileUtils.SDPATH 下的临时图片
                    FileUtils.deleteDir();
                    Bimp.drr.clear();
                    break;
                case 0:
                    Toast.makeText(CaptureResultNoProductActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }


    };
    /**
     * 点击提交，提交商品信息到服务器
     */
    public void submitMessage(View view){
        String standard=standardET.getText().toString();
        String barCode=barCodeET.getText().toString();
        String place=placeET.getText().toString();
        String licence=licenceET.getText().toString();
        String component=componentET.getText().toString();
        String productName=productNameET.getText().toString();
        String storePrice=storeET.getText().toString();
        String shopPrice=webET.getText().toString();
        // Checks run in order (barcode, name, prices) and the first failure shows a dialog and
        // sends nothing; trim makes a whitespace-only entry count as empty.
        if("".equals(barCode.trim())){
            new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("条形码不能为空")
                    .setPositiveButton("确定", null)
                    .show();
        }else if("".equals(productName.trim())){
            new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("商品名称不能为空")
                    .setPositiveButton("确定", null)
                    .show();
        }else if("".equals(storePrice.trim())|"".equals(shopPrice.trim())){
            // Both prices are required: either one being empty shows this dialog.
            new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("请填写门店价格/网上价格")
                    .setPositiveButton("确定", null)
                    .show();
        }else{
            // Optional fields are sent even when empty; only userId depends on login.
            map.put("barCode", barCode);
            map.put("productName", productName);
            map.put("typeSpecification", standard);
            map.put("producePlace", place);
            map.put("produceLicence", licence);
            map.put("mainComponent", component);
            map.put("storePrice", storePrice);
            map.put("shopPrice", shopPrice);
            map.put("productImage", imagAddr);
            if (!"".equals(MainActivity.userid))
                map.put("userId", MainActivity.userid);
            // A new task is built for each submit, since an AsyncTask instance can execute only
            // once.
            MyTask mt=new MyTask();
            mt.execute(map);

        }
    }
    class MyTask extends AsyncTask<Map<String, String>, Integer, String> {
        String message=null;
        String sendPoints=null;
        //后台处理
        @Override
        protected String doInBackground(Map<String, String>... params) {
            Map<String, String> map = params[0];
            // A fresh client is made for each request and its connection manager is shut down in
            // the finally block, whether the post succeeds or fails.
            HttpClient hc = new DefaultHttpClient();
            HttpPost request = new HttpPost(RequestPath.submitNewPath);
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                NameValuePair nameValuePairs = new BasicNameValuePair(
                        entry.getKey(), entry.getValue());
                parameters.add(nameValuePairs);
            }
            try {
                HttpEntity entity = new UrlEncodedFormEntity(
                        parameters, "UTF-8");
                request.setEntity(entity);
                HttpResponse response;
                response = hc.execute(request);
                // A non-200 status skips parsing and falls through to the final "faile".
                if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                    String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                    JSONTokener commentsParser = new JSONTokener(result);
                    JSONObject jsonObject;
                    jsonObject = (JSONObject) commentsParser.nextValue();
                    // "success" must read "true"; a missing "message" or "sendPoints" key throws
                    // JSONException, which also ends in "faile" even when success is true.
                    String resStr=jsonObject.getString("success");
                    message=jsonObject.getString("message");
                    sendPoints=jsonObject.getString("sendPoints");
                    if("true".equals(resStr))
                        return "success";
                    else return "faile";

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                hc.getConnectionManager().shutdown();
            }
            return "faile";
        }
        //异步处理之后执行
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the toast and the navigation are performed here.
            if("success".equals(result)){
                Toast.makeText(CaptureResultNoProductActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                Intent intent=new Intent(CaptureResultNoProductActivity.this,SaoJiFenActivity.class);
                // The points value passed on is the fixed string "50", not a value from the server
                // reply.
                intent.putExtra("presentPoints", "50");
                startActivity(intent);
                // Closing the form means Back from the points page does not return to it.
                finish();
            }else{
                Toast.makeText(CaptureResultNoProductActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }

        }
    }


}
