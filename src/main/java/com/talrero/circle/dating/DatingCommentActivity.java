/*
 * Collects comment text and photos for the record in datId and uploads them. Each of the four
 * image slots opens the same popup, and itemsOnClick starts either the camera, writing to the file
 * named in mPhotoPath, or a gallery pick. onActivityResult copies the image under
 * FileUtils.SDPATH, appends it to bitImages and imagePaths, and redraws the slots. submit turns
 * the text into jsonContent, and uploadRunnable posts it with imagePaths on a worker thread, then
 * reports to the UI-thread handler. Leaving by back or by a successful post deletes FileUtils'
 * directory and clears Bimp.drr.
 */
package com.talrero.circle.dating;

import android.app.Activity;
import android.content.ContentResolver;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talrero.activity.MainActivity;
import com.talrero.circle.pic.Bimp;
import com.talrero.circle.pic.FileUtils;
import com.talrero.custom.CircleLoadingDialog;
import com.talrero.sao.SelectPicPopupWindow;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.jiuchacha.jcc.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Title: DatingCommentActivity
 */
public class DatingCommentActivity extends Activity {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int PICK_PHOTO = 1;
    private static final int TAKE_PHOTO = 2;
    /**
     * The two lists grow together, one entry per added image. The bitmaps fill the preview slots
     * and the paths are the files uploaded. Nothing here ever removes an entry.
     */
    List<Bitmap> bitImages = new ArrayList<Bitmap>();
    List<String> imagePaths = new ArrayList<String>();
    private EditText commentET;
    String userId;
    String datId;
    private ImageView updateImage01, updateImage02, updateImage03, updateImage04;
    /**
     * jsonContent is set by submit and read by uploadRunnable. data holds the reply's data value,
     * and mPhotoPath holds the camera's output file.
     */
    String jsonContent;
    String data, mPhotoPath;
    SelectPicPopupWindow menuWindow;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The activity may be destroyed while the camera app runs, so the target path is saved
        // here and restored in onCreate. Without it, the TAKE_PHOTO result would read a null path.
        outState.putString("mPhotoPath", mPhotoPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mPhotoPath = savedInstanceState.getString("mPhotoPath");
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.jzj_dating_subcomment);
        datId = getIntent().getStringExtra("datId");
        commentET = (EditText) findViewById(R.id.commentET);
        updateImage01 = (ImageView) findViewById(R.id.updateImage01);
        updateImage02 = (ImageView) findViewById(R.id.updateImage02);
        updateImage03 = (ImageView) findViewById(R.id.updateImage03);
        updateImage04 = (ImageView) findViewById(R.id.updateImage04);

        // All four slots open the same popup, anchored at the bottom of the noproduct view. The
        // tapped slot is not recorded, because images are placed in the order they arrive.
        updateImage01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuWindow = new SelectPicPopupWindow(DatingCommentActivity.this, itemsOnClick);
                menuWindow.showAtLocation((View) findViewById(R.id.noproduct), Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 0, 0);

            }

        });

        updateImage02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuWindow = new SelectPicPopupWindow(DatingCommentActivity.this, itemsOnClick);
                menuWindow.showAtLocation((View) findViewById(R.id.noproduct), Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 0, 0);

            }

        });

        updateImage03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuWindow = new SelectPicPopupWindow(DatingCommentActivity.this, itemsOnClick);
                menuWindow.showAtLocation((View) findViewById(R.id.noproduct), Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 0, 0);

            }

        });

        updateImage04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuWindow = new SelectPicPopupWindow(DatingCommentActivity.this, itemsOnClick);
                menuWindow.showAtLocation((View) findViewById(R.id.noproduct), Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 0, 0);

            }

        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking: this page name must match the one passed to onPageEnd in onPause.
        MobclickAgent.onPageStart("活动评论");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("活动评论");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK) {
            String sdStatus = Environment.getExternalStorageState();
            if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {  // 检测sd是否可用
                Log.v("TestFile", "SD card is not avaiable/writeable right now.");
                return;
            } else {
                // A random number from 0 to 99999 names the copy; for example, 4217 gives
                // FileUtils.SDPATH + "4217.jpeg". The picked image is saved to that path and read
                // back from it before it is listed.
                int res = new Random().nextInt(100000);
                // 获得图片的uri
                Uri uri = data.getData();
                ContentResolver cr = this.getContentResolver();
                try {
                    Bitmap bm = MediaStore.Images.Media.getBitmap(cr, uri);
                    FileUtils.saveBitmap(bm, "" + res);
                    Bitmap bitmap = Bimp.revitionImageSize(FileUtils.SDPATH + res + ".jpeg");
                    bitImages.add(bitmap);
                    imagePaths.add(FileUtils.SDPATH + res + ".jpeg");

                } catch (FileNotFoundException e) {
                    Log.e("Exception", e.getMessage(), e);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("Lostinai", e.toString());
                }
            }

        } else if (requestCode == TAKE_PHOTO) {
            String sdStatus = Environment.getExternalStorageState();
            if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {  // 检测sd是否可用
                Log.v("TestFile", "SD card is not avaiable/writeable right now.");
                return;
            } else {
                int res = new Random().nextInt(100000);
                Bitmap bm;
                try {
                    bm = Bimp.revitionImageSize(mPhotoPath);
                    bitImages.add(bm);
                    FileUtils.saveBitmap(bm, "" + res);
                    imagePaths.add(FileUtils.SDPATH + res + ".jpeg");
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        // Runs after every result, including cancelled picks, and redraws from the list size. Only
        // the slot just filled is disabled. For example, at size two, slots one and two show
        // images and slot two stops taking clicks, since slot one was disabled at size one. Empty
        // slots stay clickable, so once four images are in, no slot takes clicks.
        if (bitImages.size() == 1) {
            updateImage01.setImageBitmap(bitImages.get(0));
            updateImage01.setClickable(false);
        } else if (bitImages.size() == 2) {
            updateImage01.setImageBitmap(bitImages.get(0));
            updateImage02.setImageBitmap(bitImages.get(1));
            updateImage02.setClickable(false);
        } else if (bitImages.size() == 3) {
            updateImage01.setImageBitmap(bitImages.get(0));
            updateImage02.setImageBitmap(bitImages.get(1));
            updateImage03.setImageBitmap(bitImages.get(2));
            updateImage03.setClickable(false);
        } else if (bitImages.size() == 4) {
            updateImage01.setImageBitmap(bitImages.get(0));
            updateImage02.setImageBitmap(bitImages.get(1));
            updateImage03.setImageBitmap(bitImages.get(2));
            updateImage04.setImageBitmap(bitImages.get(3));
            updateImage04.setClickable(false);
        }
    }

    /**
     * 返回
     */
    public void back(View view) {
        // Removes the temporary image folder and clears the shared Bimp.drr list before leaving.
        // The back key and a successful post do the same cleanup.
        FileUtils.deleteDir();
        Bimp.drr.clear();
        DatingCommentActivity.this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FileUtils.deleteDir();
            Bimp.drr.clear();
            finish();
        }
        // Every key, back included, still goes on to the default handling.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 提交评论
     */
    public void submit(View view) {
        String content = commentET.getText().toString();
        // The loading dialog is shown before the worker starts; the handler dismisses it on either
        // answer.
        showLoadingDialog();
        // userId comes from the static MainActivity.userid. Gson turns the map into one JSON
        // string, such as {"userId":"7","datId":"3","content":"hi"} with keys in any order, and
        // the worker sends it as a single field.
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", MainActivity.userid);
        map.put("datId", datId);
        map.put("content", content);

        Gson gson = new Gson();
        jsonContent = gson.toJson(map);

        // The worker reads jsonContent and imagePaths, and Thread.start makes the writes above
        // visible to it.
        new Thread(uploadRunnable).start();
    }

    Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("value", jsonContent);
            try {
                // Sends the JSON under the key value, together with every listed image file.
                String result = CommantUtil.uploadSubmit(RequestPath.datingSubPath, map,
                        imagePaths);
                Log.i("TTT", "result:" + result);
                JSONTokener commentsParser = new JSONTokener(result);
                JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
                data = jsonObject.getString("data");
                String success = jsonObject.getString("success");
                // A literal "true" posts arg1 1; any other reply or exception posts an empty
                // message, which closes the loading dialog.
                if ("true".equals(success)) {

                    Message msg = new Message();
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        }
    };
    /**
     * Created on the main thread along with the activity, so messages from the worker are handled
     * there. Success removes the temporary files and closes the screen. Failure only hides the
     * loading dialog, which keeps the text and images for another try.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                Toast.makeText(DatingCommentActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
                DatingCommentActivity.this.dismissLoadingDialog();
                FileUtils.deleteDir();
                Bimp.drr.clear();
                DatingCommentActivity.this.finish();
            } else {
                DatingCommentActivity.this.dismissLoadingDialog();
            }
        }

    };

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is closed first, and then the id of the tapped button chooses the image
            // source.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    Intent openCameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);

                    File file = new File(Environment.getExternalStorageDirectory()
                            + "/jiuchacha/");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The file is named by the current time in milliseconds. EXTRA_OUTPUT makes
                    // the camera write the full image to it, and the TAKE_PHOTO branch reads it
                    // back through mPhotoPath.
                    File f = new File(file, String.valueOf(System.currentTimeMillis()) + ".jpg");
                    mPhotoPath = f.getPath();
                    Uri u = Uri.fromFile(f);

                    openCameraIntent.putExtra("orientation", 0);
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                    startActivityForResult(openCameraIntent, TAKE_PHOTO);
                    break;
                case R.id.btn_pick_photo:
                    // Asks for any image type from any app that offers content. The returned Uri
                    // is read through the ContentResolver in onActivityResult.
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, PICK_PHOTO);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds the latest loading dialog. Each showLoadingDialog call replaces it, so
     * dismissLoadingDialog reaches only the newest one.
     */
    public CircleLoadingDialog dialog = null;

    /**
     * 显示Loading页面
     */
    public void showLoadingDialog() {
        dialog = new CircleLoadingDialog(this, R.style.myTransparent);
        dialog.showDialog();
    }

    /**
     * 取消Loading页面
     */
    public void dismissLoadingDialog() {
        // Does nothing when no dialog was created or it is already hidden.
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
