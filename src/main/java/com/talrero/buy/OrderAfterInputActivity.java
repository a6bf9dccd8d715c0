/*
 * Collects a refund request for an order: a reason, an amount capped by the paid amount passed in
 * the Intent, a refund type picked on a wheel, and up to four photos. Tapping one of four image
 * slots records its position in index and opens a popup that starts either the camera (request 2)
 * or the gallery (request 1). onActivityResult saves the picture as a local JPEG, queues its path
 * in list and starts uploadRunnable on a new thread. Worker threads report back through handler,
 * which on the main thread stores each returned image URL into imgs at index, and later either
 * opens the status screen or shows the server's error code. submit validates the fields, joins the
 * stored URLs and runs sub on a new thread to post the request.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import org.json.JSONTokener;

public class OrderAfterInputActivity extends Activity {

    /**
     * The four slots map to imgs positions 0 to 3 and to the index values set by their click
     * listeners.
     */
    private ImageView updateImage01;
    private ImageView updateImage02;
    private ImageView updateImage03;
    private ImageView updateImage04;

    TextView kindTV;
    EditText contentET;
    EditText moneyET;
    /**
     * Server code for the refund type: "1" for 退款并退货 (the default) and "2" for 仅退款, set by the
     * choose listener.
     */
    String backType = "1";
    String shopId;
    String orderId;

    /**
     * Absolute path the camera is told to write to; it is kept across recreation through
     * onSaveInstanceState so the request-2 result can still read it.
     */
    String mPhotoPath;
    /**
     * Last image URL returned by the upload; it is written on the upload thread and read by
     * handler when the arg1 = 1 message arrives.
     */
    String gaiImage;

    /**
     * Local JPEG paths waiting to be sent. Both uploads send it, and it is cleared after each
     * image upload, successful or not, so it usually holds only the picture just chosen.
     */
    List<String> list = new ArrayList<String>();
    /**
     * Paid amount from the Intent, shown as the hint and used by submit as the upper limit of the
     * refund.
     */
    String realAmount;
    /**
     * Slot (0 to 3) that the next uploaded picture fills; the handler reads it when the upload
     * finishes, not when the picture was chosen.
     */
    int index = 0;

    /**
     * Uploaded image URLs by slot; null entries mean an empty slot and are skipped when submit
     * joins them.
     */
    String[] imgs = new String[4];

    SelectPicPopupWindow menuWindow;
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // The popup is closed first for either button, and also for any other view id, which
            // does nothing else.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    // 调用相机拍照
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 指定调用相机拍照后照片的储存路径
                    File path = new File(Environment.getExternalStorageDirectory() + "/jiuchacha/");
                    // The folder on external storage is created on demand so the camera app has
                    // somewhere to write.
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    File f = new File(path, String.valueOf(System.currentTimeMillis()) + ".jpg");

                    // Stored before launching because the camera result carries no path;
                    // onActivityResult reads it back from this field.
                    mPhotoPath = f.getPath();

                    Uri u = Uri.fromFile(f);
                    openCameraIntent.putExtra("orientation", 0);
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                    // Request code 2 selects the camera branch of onActivityResult.
                    startActivityForResult(openCameraIntent, 2);
                    break;
                case R.id.btn_pick_photo:
                    // Request code 1 below selects the gallery branch of onActivityResult, which
                    // reads the picked image's Uri from the result data.
                    Intent intent = new Intent();
                    /* 开启Pictures画面Type设定为image */
                    intent.setType("image/*");
                    /* 使用Intent.ACTION_GET_CONTENT这个Action */
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    /* 取得相片后返回本画面 */
                    startActivityForResult(intent, 1);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target path when the activity is recreated while the camera app is
        // in front, so the request-2 branch still has a file to read.
        if (savedInstanceState != null) {
            mPhotoPath = savedInstanceState.getString("mPhotoPath");
        }

        // requestWindowFeature has to run before setContentView, otherwise the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.buy_order_detail_after);

        updateImage01 = (ImageView) findViewById(R.id.updateImage01);
        updateImage02 = (ImageView) findViewById(R.id.updateImage02);
        updateImage03 = (ImageView) findViewById(R.id.updateImage03);
        updateImage04 = (ImageView) findViewById(R.id.updateImage04);

        contentET = (EditText) findViewById(R.id.contentET);
        moneyET = (EditText) findViewById(R.id.moneyET);
        kindTV = (TextView) findViewById(R.id.kindTV);

        // orderId and shopId are only forwarded to the server in sub; realAmount drives both the
        // hint and the cap in submit.
        Intent intent = this.getIntent();
        orderId = intent.getStringExtra("orderId");
        realAmount = intent.getStringExtra("realAmount");
        shopId = intent.getStringExtra("shopId");

        moneyET.setHint("最多" + realAmount);

        // Each of the four listeners differs only in the index it records before opening the photo
        // source popup anchored at the bottom of the noproduct view.
        updateImage01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index = 0;
                //实例化SelectPicPopupWindow
                menuWindow = new SelectPicPopupWindow(OrderAfterInputActivity.this,
                        itemsOnClick);
                //显示窗口
                //设置layout在PopupWindow中显示的位置
                menuWindow.showAtLocation((View) OrderAfterInputActivity.this.findViewById(R.id.noproduct),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        updateImage02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index = 1;
                //实例化SelectPicPopupWindow
                menuWindow = new SelectPicPopupWindow(OrderAfterInputActivity.this,
                        itemsOnClick);
                //显示窗口
                //设置layout在PopupWindow中显示的位置
                menuWindow.showAtLocation((View) OrderAfterInputActivity.this.findViewById(R.id.noproduct),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        updateImage03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index = 2;
                //实例化SelectPicPopupWindow
                menuWindow = new SelectPicPopupWindow(OrderAfterInputActivity.this,
                        itemsOnClick);
                //显示窗口
                //设置layout在PopupWindow中显示的位置
                menuWindow.showAtLocation((View) OrderAfterInputActivity.this.findViewById(R.id.noproduct),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        updateImage04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index = 3;
                //实例化SelectPicPopupWindow
                menuWindow = new SelectPicPopupWindow(OrderAfterInputActivity.this,
                        itemsOnClick);
                //显示窗口
                //设置layout在PopupWindow中显示的位置
                menuWindow.showAtLocation((View) OrderAfterInputActivity.this.findViewById(R.id.noproduct),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    /**
     * Runs off the main thread and uploads every local path in list. Only on success does it post
     * arg1 = 1; on any exception it shows a failure toast on the main thread and clears list.
     */
    Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            // Only the user id goes with the queued image file; the reply is expected to be a JSON
            // object whose data field is the image URL.
            Map<String, String> map = new HashMap<String, String>();

            map.put("userId", MainActivity.userid);
            try {
                String result = CommantUtil
                        .uploadSubmit(BuyRequestPath.uploadInfoImage, map, list);
                Log.i("TTT","result:"+result);
                JSONTokener commentsParser = new JSONTokener(result);
                // A reply that is not a JSON object makes this cast throw, which lands in the
                // catch just like a network failure.
                JSONObject jsonObject = (JSONObject) commentsParser.nextValue();

                gaiImage = jsonObject.getString("data");
                Message msg = new Message();
                msg.arg1 = 1;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                // Posted to handler so the toast and the clearing of list run on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(OrderAfterInputActivity.this, "图片上传失败！",
                                Toast.LENGTH_SHORT).show();
                        list.clear();
                    }
                });
            }
        }
    };

    /**
     * Created on the main thread while the activity is built, so handleMessage runs there. arg1
     * selects the case: 1 for a finished image upload, 2 for an accepted refund with the reply's
     * data in obj, 3 for a refusal with the server code in obj; other values are ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                Toast.makeText(OrderAfterInputActivity.this,
                        "图片上传成功！",
                        Toast.LENGTH_SHORT).show();
                // The URL goes to the slot named by index at this moment and is shown in the
                // matching ImageView; an index outside 0 to 3 stores nothing.
                if (index == 0) {
                    imgs[index] = gaiImage;
                    ImageLoader.getInstance().displayImage(gaiImage, updateImage01);
                } else if (index == 1) {
                    imgs[index] = gaiImage;
                    ImageLoader.getInstance().displayImage(gaiImage, updateImage02);
                } else if (index == 2) {
                    imgs[index] = gaiImage;
                    ImageLoader.getInstance().displayImage(gaiImage, updateImage03);
                } else if (index == 3) {
                    imgs[index] = gaiImage;
                    ImageLoader.getInstance().displayImage(gaiImage, updateImage04);
                }

                // The temporary JPEGs and queued paths are dropped once the upload has succeeded.
                FileUtils.deleteDir();
                list.clear();
            } else if(msg.arg1==2){
                Toast.makeText(OrderAfterInputActivity.this,
                        "提交成功，请耐心等待！",
                        Toast.LENGTH_SHORT).show();
                String data = (String) msg.obj;
                // The status screen gets the server's data string and the kind "after"; this
                // screen then finishes so going back does not return to the filled form.
                Intent intent = new Intent(OrderAfterInputActivity.this,OrderAfterStutasActivity.class);
                intent.putExtra("data",data);
                intent.putExtra("kind","after");
                startActivity(intent);
                finish();
            }else if (msg.arg1 == 3) {
                String code = (String) msg.obj;
                // Codes -1 to -4 each have a message; any other code shows nothing.
                if ("-1".equals(code)) {
                    Toast.makeText(OrderAfterInputActivity.this, "当前订单的状态不能申请退款！",
                            Toast.LENGTH_SHORT).show();
                } else if ("-2".equals(code)) {
                    Toast.makeText(OrderAfterInputActivity.this, "非法用户操作！",
                            Toast.LENGTH_SHORT).show();
                } else if ("-3".equals(code)) {
                    Toast.makeText(OrderAfterInputActivity.this, "添加退款单失败！",
                            Toast.LENGTH_SHORT).show();
                } else if ("-4".equals(code)) {
                    Toast.makeText(OrderAfterInputActivity.this, "更新源订单状态失败！",
                            Toast.LENGTH_SHORT).show();
                }

            }

        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so the camera target survives recreation.
        outState.putString("mPhotoPath", mPhotoPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause for the analytics to
        // pair them.
        MobclickAgent.onPageStart("提交退款申请"); //统计页面 
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("提交退款申请");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches need mounted external storage because the picture is written there before
        // uploading; otherwise only a log line is written and nothing is uploaded.
        super.onActivityResult(requestCode, resultCode, data);
        // 如果有从相册中获取
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // 如果扩展卡不可用，则直接提示
            if (!Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                String content = "SD card is not avaiable/writeable right now.";
                Log.v("TestFile", content);
            } else {
                Random rand = new Random();
                // A random number below 100000 names the local copy, e.g. 4821 puts
                // FileUtils.SDPATH + "4821.jpeg" into list.
                int res = rand.nextInt(100000);
                // 照片的原始资源地址
                Uri originalUri = data.getData();
                ContentResolver cr = this.getContentResolver();
                try {
                    // 使用ContentProvider通过URI获取原始图片
                    Bitmap photo = MediaStore.Images.Media.getBitmap(cr,
                            originalUri);

                    // The bitmap is decoded from the content Uri, saved locally and its path
                    // queued before the upload thread starts, since uploadRunnable sends whatever
                    // is in list.
                    FileUtils.saveBitmap(photo, "" + res);
                    list.add(FileUtils.SDPATH + res + ".jpeg");

                    new Thread(uploadRunnable).start();
                } catch (FileNotFoundException e) {
                    Log.e("Exception", e.getMessage(), e);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("Lostinai", e.toString());
                }
            }
        }
        // 如果是调用相机拍照时
        else if (requestCode == 2) {
            // 如果扩展卡不可用，则直接提示
            if (!Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                String content = "SD card is not avaiable/writeable right now.";
                Log.v("TestFile", content);
            } else {
                Random rand = new Random();
                int res = rand.nextInt(100000);
                try {
                    // The photo is read back from mPhotoPath, the file the camera was told to
                    // write, then saved and uploaded the same way as a gallery pick.
                    Bitmap photo = Bimp.revitionImageSize(mPhotoPath);
                    FileUtils.saveBitmap(photo, "" + res);
                    list.add(FileUtils.SDPATH + res + ".jpeg");
                    new Thread(uploadRunnable).start();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Order matters: position 0 is 退款并退货 and 1 is 仅退款, matching the wheel indexes 1 and 2 handled
     * in chosePay.
     */
    private final String[] REFUND_TYPES = new String[]{
            "退款并退货", "仅退款"};
    DialogInterface.OnClickListener choose = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            // The label and backType change only when the positive button is pressed. kindType is
            // already set while scrolling.
            kindTV.setText(kindType);
            // Any choice other than 仅退款 sends "1".
            backType = "仅退款".equals(kindType) ? "2" : "1";
        }
    };
    String kindType;
    public void chosePay(View view) {
        // Reset to the first entry each time the dialog opens, so pressing 确定 without scrolling
        // picks 退款并退货.
        kindType = "退款并退货";
        View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
        WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
        // With this offset, the listener below treats selectedIndex 1 as REFUND_TYPES[0] and 2 as
        // REFUND_TYPES[1]. It does not use 0 and 1.
        wv.setOffset(1);
        wv.setItems(Arrays.asList(REFUND_TYPES));
        wv.setSeletion(0);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                if (selectedIndex == 1) {
                    kindType = "退款并退货";
                } else if (selectedIndex == 2) {
                    kindType = "仅退款";
                }
            }
        });

        // Only a positive button is set; closing the dialog any other way leaves kindTV and
        // backType unchanged.
        new AlertDialog.Builder(OrderAfterInputActivity.this)
                .setTitle("退款方式")
                .setView(outerView)
                .setPositiveButton("确定", choose)
                .show();
    }

    String content;
    String refundAmount;
    String files = "";

    /**
     * Runs the checks in order and shows the first failing one in a dialog: empty reason, empty
     * amount, unparsable amount, then amount above realAmount. isNumber comes before the
     * comparison so parseFloat there cannot throw on bad input. For example, with realAmount "10",
     * "12.5" is refused and "8" passes.
     */
    public void submit(View view) {
        content = contentET.getText().toString();
        refundAmount = moneyET.getText().toString();
        if ("".equals(content)) {
            new AlertDialog.Builder(OrderAfterInputActivity.this).setMessage("请输入退款理由").setPositiveButton("确定",null).show();
        } else if ("".equals(refundAmount)) {
            new AlertDialog.Builder(OrderAfterInputActivity.this).setMessage("请输入退款金额").setPositiveButton("确定",null).show();
        } else if (!isNumber(refundAmount)) {
            new AlertDialog.Builder(OrderAfterInputActivity.this).setMessage("请输入正确的退款金额").setPositiveButton("确定",null).show();
        } else if (Float.parseFloat(refundAmount) > Float.parseFloat(realAmount)) {
            new AlertDialog.Builder(OrderAfterInputActivity.this).setMessage("退款金额不能大于" + realAmount).setPositiveButton("确定",null).show();
        } else {
            // 每次提交重新拼接图片列表
            files = "";
            // Builds a list with a leading comma, e.g. imgs {u1, null, u3, null} gives ",u1,u3";
            // sub strips the first character.
            for (int i = 0; i < 4; i++) {
                if (imgs[i] != null) {
                    files = files + "," + imgs[i];
                }
            }
            // content, refundAmount and files are set on the main thread before the worker thread
            // reads them.
            new Thread(sub).start();
        }
    }

    /**
     * Accepts any string Float.parseFloat can parse; only a NumberFormatException counts as not a
     * number.
     */
    private boolean isNumber(String s) {
        try {
            Float.parseFloat(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    Runnable sub = new Runnable() {
        @Override
        public void run() {
            Map<String, String> map = new HashMap<String, String>();

            map.put("orderId", orderId);
            map.put("shopId", shopId);
            map.put("userId", MainActivity.userid);
            map.put("backReason", content);
            map.put("backType", backType);
            map.put("backMoney", refundAmount);
            // The leading comma from submit is cut here, so ",u1,u3" is sent as "u1,u3"; with no
            // images, files is sent as an empty string.
            if (files.length() > 0) {
                map.put("files", files.substring(1, files.length()));
            } else {
                map.put("files", files);
            }
            try {
                // list is sent along as well; every finished image upload clears it, so normally
                // no files go with this request.
                String result = CommantUtil
                        .uploadSubmit(BuyRequestPath.userApplyBizBackOrder, map, list);
                Log.i("TTT","result:"+result);
                JSONTokener commentsParser = new JSONTokener(result);
                JSONObject jsonObject = (JSONObject) commentsParser.nextValue();

                String success = jsonObject.getString("success");

                // success is compared as text, so only the exact string "true" counts; then the
                // reply's data is forwarded with arg1 = 2, otherwise its code with arg1 = 3.
                if("true".equals(success)){
                    String data = jsonObject.getString("data");
                    Message msg = new Message();
                    msg.obj = data;
                    msg.arg1 = 2;

                    handler.sendMessage(msg);

                }else{
                    String code = jsonObject.getString("code");

                    Message msg = new Message();
                    msg.arg1 = 3;
                    msg.obj = code;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Parse errors, a missing success, data or code field, and network errors all end
                // in this toast.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(OrderAfterInputActivity.this, "提交失败，请稍后重试！",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    public void back(View view) {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any paths still queued so nothing is held after the screen closes.
        list.clear();
        System.gc();
    }
}
