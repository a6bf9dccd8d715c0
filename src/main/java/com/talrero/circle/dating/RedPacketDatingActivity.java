/*
 * Builds and publishes a red-packet activity post: a theme, sponsor, link, rich-text description,
 * red-packet count and amount, two on/off flags, and up to four header photos. Photos come from
 * the camera or gallery through onActivityResult, which saves a resized copy and either queues it
 * for the final request or uploads it at once for the rich editor. addDating validates the fields,
 * and commitValue freezes them into JSON. A chain of worker threads and messageHandler codes then
 * checks for a pay password, asks for it, verifies it and sends the post. The fields list, isHtml
 * and htmlImagePath are shared between the UI thread and these workers.
 */
package com.talrero.circle.dating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talrero.activity.MainActivity;
import com.talrero.circle.ChooseColorActivity;
import com.talrero.circle.pic.Bimp;
import com.talrero.circle.pic.FileUtils;
import com.talrero.custom.CircleLoadingDialog;
import com.talrero.custom.DateTimePickerDialog;
import com.talrero.custom.RichEditor;
import com.talrero.custom.WheelView;
import com.talrero.grzx.pay.PayPasswordView;
import com.talrero.grzx.pay.PaySetActivity;
import com.talrero.sao.SelectPicPopupWindow;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.JiaMiCommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.talrero.utils.jiami.JiaMiUtils;
import com.jiuchacha.jcc.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 红包版本
 */
public class RedPacketDatingActivity extends Activity {
	String startTime = "";
	String endTime = "";

	private WheelView wheelView;
	/**
	 * Labels shown in the wheel in chosePay; the wheel's onSelected indices 1 and 2 are matched to
	 * these two labels in that order.
	 */
	private static final String[] strings = { "普通红包", "拼手气红包" };

	private ImageView updateImage01;
	private ImageView updateImage02;
	private ImageView updateImage03;
	private ImageView updateImage04;
	/**
	 * File path the camera is told to write to; it is set before the camera starts and read back
	 * when request 2 returns.
	 */
	String mPhotoPath;


	private EditText themeET;
	private EditText linkET;
	private EditText countET;
	private EditText personET;
	private EditText moneyET;
	private ImageView isJzj, isSee;
	ImageView tiImage;

	SelectPicPopupWindow menuWindow;

	private RichEditor mEditor;
	/**
	 * Latest editor text from the change listener; commitValue sends it as content2.
	 */
	String discripe = "";
	/**
	 * Chooses where the next picked or taken picture goes: true uploads it into the rich editor,
	 * false adds it to the header photo slots.
	 */
	boolean isHtml = false;
	/**
	 * Paths of every saved picture copy, editor and header alike; editor copies are removed again
	 * on message 2 or 9, so what remains goes out as files with the final request.
	 */
	List<String> list = new ArrayList<String>();
	/**
	 * JSON of map frozen by commitValue; sendRedPacketRunnable sends this string, so edits made
	 * after commitValue are not included.
	 */
	String jsonParams = "";
	/**
	 * Address returned by the editor image upload; message 2 inserts it into the editor.
	 */
	String imagAddr = "";
	/**
	 * Path of the saved copy waiting to be uploaded to the editor; uploadEditorImage reads it once
	 * when it starts.
	 */
	String htmlImagePath = "";
	/**
	 * Decoded bitmaps for the header slots only, in the order they were added; their count drives
	 * the slot refresh at the end of onActivityResult.
	 */
	List<Bitmap> bitImages = new ArrayList<Bitmap>();

	String theme = "";
	/**
	 * Red-packet mode: "1" total amount shared among recipients, "2" fixed single amount each;
	 * empty until chosePay is opened, and addDating refuses to submit while empty.
	 */
	String getTypeId = "";
	String count = "";
	String money = "";
	String link = "";
	String person = "";
	/**
	 * Flag sent as "1" or "0"; openOrClose flips it together with its icon.
	 */
	String synchroJzj = "1";
	String allowEveryOneSee = "1";
	/**
	 * Label for the chosen mode; it is copied to payTypeTV only when the wheel dialog is
	 * confirmed.
	 */
	String payKind = "";

	TextView moneyKind, payTypeTV;
	String payValue;
	DateTimePickerDialog timedialog;
	/**
	 * Request fields collected by commitValue; keys are overwritten on each call, so a retry
	 * replaces the earlier values.
	 */
	Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Positive button of the mode dialog; it shows payKind as left by the last wheel selection, or
	 * the default set when the dialog opened.
	 */
	DialogInterface.OnClickListener choose = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface arg0, int arg1) {
			payTypeTV.setText(payKind);
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mPhotoPath", mPhotoPath);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a recreated activity has a saved path to restore; a fresh start leaves mPhotoPath
		// null until a photo is taken.
		if (savedInstanceState != null) {
			mPhotoPath = savedInstanceState.getString("mPhotoPath");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题栏
		setContentView(R.layout.jzj_dating_redpacket);
		initView();

		mEditor = (RichEditor) findViewById(R.id.editor);

		mEditor.setEditorHeight(200);
		mEditor.setPlaceholder("请描述你活动的具体情况");

		// The listener only records the text; nothing is validated here, and an empty description
		// is accepted by addDating.
		mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
			@Override
			public void onTextChange(final String text) {
				discripe = text;
			}
		});

		findViewById(R.id.action_undo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.undo();
					}
				});

		findViewById(R.id.action_redo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.redo();
					}
				});

		findViewById(R.id.action_bold).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setBold();
					}
				});

		findViewById(R.id.action_italic).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setItalic();
					}
				});

		findViewById(R.id.action_subscript).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setSubscript();
					}
				});

		findViewById(R.id.action_superscript).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						mEditor.setSuperscript();

					}
				});

		findViewById(R.id.action_strikethrough).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setStrikeThrough();
					}
				});

		findViewById(R.id.action_underline).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setUnderline();
					}
				});

		findViewById(R.id.action_heading1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setHeading(1);
					}
				});

		findViewById(R.id.action_heading2).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setHeading(2);
					}
				});

		findViewById(R.id.action_heading3).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setHeading(3);
					}
				});

		findViewById(R.id.action_heading4).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setHeading(4);
					}
				});

		findViewById(R.id.action_heading5).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setHeading(5);
					}
				});

		findViewById(R.id.action_heading6).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setHeading(6);
					}
				});

		// Text and background colour use the same picker and differ only by request code, 4 or 5,
		// which onActivityResult uses to choose which colour to apply.
		findViewById(R.id.action_txt_color).setOnClickListener(
				new View.OnClickListener() {
					// 字体颜色（前景色）
					boolean isChanged;

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								RedPacketDatingActivity.this,
								ChooseColorActivity.class);
						startActivityForResult(intent, 4);
					}
				});

		findViewById(R.id.action_bg_color).setOnClickListener(
				new View.OnClickListener() {
					// 背景色（backColor）
					boolean isChanged;

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								RedPacketDatingActivity.this,
								ChooseColorActivity.class);
						startActivityForResult(intent, 5);
					}
				});

		findViewById(R.id.action_indent).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setIndent();
					}
				});

		findViewById(R.id.action_outdent).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setOutdent();
					}
				});

		findViewById(R.id.action_align_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setAlignLeft();
					}
				});

		findViewById(R.id.action_align_center).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setAlignCenter();
					}
				});

		findViewById(R.id.action_align_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditor.setAlignRight();
					}
				});

		// Marking isHtml before the picker opens routes the resulting picture to the editor upload
		// instead of the header slots.
		findViewById(R.id.action_insert_image).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isHtml = true;
						menuWindow = new SelectPicPopupWindow(
								RedPacketDatingActivity.this, itemsOnClick);
						menuWindow.showAtLocation(
								(View) findViewById(R.id.noproduct),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
								0);
					}
				});

		findViewById(R.id.action_insert_link).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showNameAlert();
					}
				});

		// All four header slots open the same picker with isHtml false; which slot shows the
		// picture is decided later by the count of bitImages, not by the slot tapped.
		updateImage01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				isHtml = false;
				menuWindow = new SelectPicPopupWindow(
						RedPacketDatingActivity.this, itemsOnClick);
				menuWindow.showAtLocation((View) findViewById(R.id.noproduct),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		updateImage02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				isHtml = false;
				menuWindow = new SelectPicPopupWindow(
						RedPacketDatingActivity.this, itemsOnClick);
				menuWindow.showAtLocation((View) findViewById(R.id.noproduct),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		updateImage03.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				isHtml = false;
				menuWindow = new SelectPicPopupWindow(
						RedPacketDatingActivity.this, itemsOnClick);
				menuWindow.showAtLocation((View) findViewById(R.id.noproduct),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		updateImage04.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				isHtml = false;
				menuWindow = new SelectPicPopupWindow(
						RedPacketDatingActivity.this, itemsOnClick);
				menuWindow.showAtLocation((View) findViewById(R.id.noproduct),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

	}

	public void initView() {
		updateImage01 = (ImageView) findViewById(R.id.updateImage01);
		updateImage02 = (ImageView) findViewById(R.id.updateImage02);
		updateImage03 = (ImageView) findViewById(R.id.updateImage03);
		updateImage04 = (ImageView) findViewById(R.id.updateImage04);

		themeET = (EditText) findViewById(R.id.themeET);
		linkET = (EditText) findViewById(R.id.linkET);
		personET = (EditText) findViewById(R.id.personET);

		countET = (EditText) findViewById(R.id.countET);
		moneyET = (EditText) findViewById(R.id.moneyET);

		moneyKind = (TextView) findViewById(R.id.moneyKind);
		payTypeTV = (TextView) findViewById(R.id.payTypeTV);

		isJzj = (ImageView) findViewById(R.id.isJzj);
		isSee = (ImageView) findViewById(R.id.isSee);
		tiImage = (ImageView) findViewById(R.id.imageView2);
		// Tapping this image hides it for good; nothing shown here makes it visible again.
		tiImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				tiImage.setVisibility(View.GONE);
			}
		});

	}

	public void back(View view) {
		finish();
	}

	/**
	 * Asks for a URL in a custom dialog and inserts it as a link in the editor.
	 */
	private void showNameAlert() {
		final AlertDialog dlg = new AlertDialog.Builder(
				RedPacketDatingActivity.this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.social_alertdialog_changname);
		// An AlertDialog window normally keeps the soft keyboard from appearing for its own
		// EditText; clearing this flag lets the user type the URL.
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("请输入您要添加链接的地址");
		final EditText ed_name = (EditText) window
				.findViewById(R.id.ed_name);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			@SuppressLint("ShowToast")
			public void onClick(View v) {
				String url = ed_name.getText().toString().trim();
				// An empty or blank entry leaves the dialog open and inserts nothing.
				if (!TextUtils.isEmpty(url)) {
					mEditor.insertLink(url, "");
					dlg.cancel();
				}
			}
		});

	}

	/**
	 * Opens a wheel for choosing the red-packet mode. Opening it sets mode "1" at once, so a user
	 * who confirms without scrolling gets the shared-amount mode.
	 */
	public void chosePay(View view) {

		getTypeId = "1";
		payKind = "拼手气红包";
		moneyKind.setText("红包金额");

		LayoutInflater inflater = LayoutInflater.from(this);
		final View outerView = inflater.inflate(R.layout.wheel_view, null);
		WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
		wv.setOffset(1);
		wv.setItems(Arrays.asList(strings));
		wv.setSeletion(3);
		// Index 1 selects the fixed single-amount mode "2" and index 2 the shared mode "1"; any
		// other index leaves the mode unchanged.
		wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			public void onSelected(int selectedIndex, String item) {
				if (selectedIndex == 1) {
					getTypeId = "2";
					payKind = "普通红包";
					moneyKind.setText("单个金额");
				} else if (selectedIndex == 2) {
					getTypeId = "1";
					payKind = "拼手气红包";
					moneyKind.setText("红包金额");
				}
			}
		});

		new AlertDialog.Builder(this).setTitle("红包方式").setView(outerView)
				.setPositiveButton("确定", choose).show();
	}

	/**
	 * Flips one of the two flags between "1" and "0" and swaps its icon to match; views with other
	 * ids are ignored.
	 */
	public void openOrClose(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.isJzj:
			if ("1".equals(synchroJzj)) {
				isJzj.setImageResource(R.drawable.close_icon);
				synchroJzj = "0";
			} else {
				isJzj.setImageResource(R.drawable.open_icon);
				synchroJzj = "1";
			}
			break;
		case R.id.isSee:
			if ("1".equals(allowEveryOneSee)) {
				isSee.setImageResource(R.drawable.close_icon);
				allowEveryOneSee = "0";
			} else {
				isSee.setImageResource(R.drawable.open_icon);
				allowEveryOneSee = "1";
			}
			break;
		}
	}

	/**
	 * Handles the choice in the picture popup: camera (request 2) or gallery (request 1). The
	 * popup is dismissed first in every case.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// Creates the photo folder if needed, then names the file after the current time
				// in milliseconds so each shot gets its own file.
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/jiuchacha/");
				if (!file.exists()) {
					file.mkdirs();
				}
				File f = new File(file, String.valueOf(System
						.currentTimeMillis())
						+ ".jpg");
				// Stored before the camera starts because the camera result carries no path;
				// onActivityResult reads it back.
				mPhotoPath = f.getPath();
				Uri u = Uri.fromFile(f);

				openCameraIntent.putExtra("orientation", 0);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(openCameraIntent, 2);
				break;
			case R.id.btn_pick_photo:
				Intent intent2 = new Intent();
				intent2.setType("image/*");
				intent2.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent2, 1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Besides dispatching on the request code, every call ends by refreshing the header slots from
	 * bitImages, even for colour or password results.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 1 gallery, 2 camera, 4 text color, 5 background color, 6 pay password.
		if (requestCode == 1 && resultCode == RESULT_OK) {// 从相册选择图片
			// Without mounted external storage the picture is neither saved nor queued, and the
			// method returns before the slot refresh.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Log.v("TestFile",
						"SD card is not avaiable/writeable right now.");
				return;
			}
			// Saved copies get a random name from 0 to 99999 under FileUtils.SDPATH with a .jpeg
			// suffix; that same path is what list and the editor upload use.
			int res = new Random().nextInt(100000);// 取100000的随机数
			String name = res + "";
			Uri uri = data.getData();
			try {
				String[] proj = { MediaStore.Images.Media.DATA };
				// The gallery returns a content URI; asking for the DATA column turns it into a
				// file path, and a null path skips the picture quietly.
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(column_index);
				if (path != null) {
					Bitmap bm = Bimp.revitionImageSize(path);
					FileUtils.saveBitmap(bm, "" + name);

					list.add(FileUtils.SDPATH + name + ".jpeg");
					// An editor picture is uploaded on a worker thread and is not added to
					// bitImages; a header picture is kept as a bitmap for the slots.
					if (isHtml) {
						htmlImagePath = FileUtils.SDPATH + name + ".jpeg";
						new Thread(uploadEditorImage).start();
					} else {
						bitImages.add(bm);
					}
				}

			} catch (FileNotFoundException e) {
				Log.e("Exception", e.getMessage(), e);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("Lostinai", e.toString());
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK) {// 拍照结束
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Log.v("TestFile",
						"SD card is not avaiable/writeable right now.");
				return;
			}
			int res = new Random().nextInt(100000);// 取100000的随机数
			String name = res + "";
			try {
				// Uses the path stored before the camera started; it is restored in onCreate if
				// the activity was recreated in the meantime.
				Bitmap bm = Bimp.revitionImageSize(mPhotoPath);
				FileUtils.saveBitmap(bm, "" + name);

				list.add(FileUtils.SDPATH + name + ".jpeg");
				if (isHtml) {
					htmlImagePath = FileUtils.SDPATH + name + ".jpeg";
					new Thread(uploadEditorImage).start();
				} else {
					bitImages.add(bm);

				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// 选择颜色
		else if (requestCode == 4) {
			// The colour comes back as an int extra; a missing extra gives 0, which is still
			// applied.
			if (data != null) {
				int color = data.getIntExtra("color", 0);
				mEditor.setTextColor(color);
			}
		}
		// 背景颜色
		else if (requestCode == 5) {
			if (data != null) {
				int color = data.getIntExtra("color", 0);
				mEditor.setTextBackgroundColor(color);
			}
		} else if (requestCode == 6) {
			if (data != null) {
				payValue = data.getStringExtra("payValue");
				// Verification runs on a worker thread because it is a network call; its result
				// goes back to messageHandler as 6, 7 or 8.
				if (!"".equals(payValue)) {
					new Thread(new Runnable() {
						public void run() {
							Map<String, String> map = new HashMap<String, String>();
							map.put("userId", MainActivity.userid);
							map.put("payPassWord", payValue);
							try {
								String result = JiaMiCommantUtil
										.uploadSubmit(
												RequestPath.url
														+ new JiaMiUtils(
																RedPacketDatingActivity.this)
																.initPathDatas("verifyPayPassWordPath"),
												map, new ArrayList<String>());
								JSONTokener commentsParser = new JSONTokener(
										result);
								JSONObject jsonObject = (JSONObject) commentsParser
										.nextValue();
								String success = jsonObject
										.getString("success");
								// The password counts as correct only when both success and data
								// are "true". When success is anything else message 8 reports the
								// failure.
								if ("true".equals(success)) {
									String data = jsonObject.getString("data");
									if ("true".equals(data)) {
										Message msg = new Message();
										msg.arg1 = 6;
										messageHandler.sendMessage(msg);
									} else {
										Message msg = new Message();
										msg.arg1 = 7;
										messageHandler.sendMessage(msg);
									}
								} else {
									Message msg = new Message();
									msg.arg1 = 8;
									messageHandler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.arg1 = 8;
								messageHandler.sendMessage(msg);
							}

						}
					}).start();

				}
			}
		}

		// Shows the first n bitmaps in the first n slots and makes slot n no longer clickable;
		// with 3 photos, slots 1 to 3 are filled and slot 3 stops opening the picker. Earlier
		// slots keep the unclickable state set on earlier calls.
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

	// 上传插入到编辑器中的图片
	Runnable uploadEditorImage = new Runnable() {
		// Uploads the editor picture saved at htmlImagePath and reports back with message 2 or 9,
		// always carrying that path in obj.
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			// The user id is sent only when it is not empty; type is always "1".
			if (!"".equals(MainActivity.userid)) {
				map.put("userId", MainActivity.userid);
			}
			map.put("type", "1");
			// Copied once so the reply refers to this picture even if htmlImagePath is changed by
			// a later pick.
			String path = htmlImagePath;
			try {
				String result = CommantUtil.uploadSubmit(
						RequestPath.addDatingHtmlPath, map,
						new ArrayList<String>(Arrays.asList(path)));
				Log.i("TTT", "result:" + result);
				// 解析json数据
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();

				// The data field is itself JSON text, so it is parsed a second time to reach
				// imageAddr; any parse failure goes to message 9.
				String res = jsonObject.getString("data");
				JSONTokener cp = new JSONTokener(res);
				JSONObject json = (JSONObject) cp.nextValue();
				imagAddr = json.getString("imageAddr");
				// Only a non-empty address posts message 2; otherwise message 9 is sent.
				if (!"".equals(NullFomat.nullSafeString2(imagAddr))) {
					Message msg = new Message();
					msg.arg1 = 2;
					msg.obj = path;
					messageHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 9;
					msg.obj = path;
					messageHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 9;
				msg.obj = path;
				messageHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Reads every field and checks them in a fixed order, showing only the first problem it finds;
	 * nothing is sent until commitValue.
	 */
	public void addDating(View view) {
		theme = themeET.getText().toString();
		link = linkET.getText().toString();
		count = countET.getText().toString();
		person = personET.getText().toString();
		money = moneyET.getText().toString();
		// Only empty strings fail these checks; whitespace counts as filled in.
		if ("".equals(theme)) {
			new AlertDialog.Builder(this).setMessage("请填写主题")
					.setPositiveButton("确定", null).show();
		} else if ("".equals(person)) {
			new AlertDialog.Builder(this).setMessage("请填写活动发起人")
					.setPositiveButton("确定", null).show();
		} else if ("".equals(count)) {
			new AlertDialog.Builder(this).setMessage("请填写红包人数")
					.setPositiveButton("确定", null).show();
		} else if ("".equals(money)) {
			new AlertDialog.Builder(this).setMessage("请填写红包金额")
					.setPositiveButton("确定", null).show();
		} else if ("".equals(getTypeId)) {
			new AlertDialog.Builder(this).setMessage("请选择红包方式")
					.setPositiveButton("确定", null).show();
		} else if (list.size() <= 0) {
			new AlertDialog.Builder(this).setMessage("请拍摄一张照片")
					.setPositiveButton("确定", null).show();
		} else {
			// Count and amount must both parse; text such as "abc" or "1.5" for the count shows
			// one shared error and stops.
			Float amount;
			int num;
			try {
				amount = Float.parseFloat(money);
				num = Integer.parseInt(count);
			} catch (NumberFormatException e) {
				new AlertDialog.Builder(this).setMessage("请填写正确的红包人数和金额")
						.setPositiveButton("确定", null).show();
				return;
			}
			// Shared mode checks the total: at least 10, at least one recipient, and at least 0.01
			// each; for example 20 over 5 people gives 4 each and passes.
			if ("1".equals(getTypeId)) {
				if (amount < 10) {
					new AlertDialog.Builder(this).setMessage("红包金额不能小于10")
							.setPositiveButton("确定", null).show();
				} else if (num < 1) {
					new AlertDialog.Builder(this).setMessage("红包人数不能小于1")
							.setPositiveButton("确定", null).show();
				} else if ((amount / num) < 0.01) {
					new AlertDialog.Builder(this)
							.setMessage("单个红包金额不能小于0.01元")
							.setPositiveButton("确定", null).show();
				} else {
					commitValue(amount);
				}
			} else if ("2".equals(getTypeId)) {
				// Fixed mode checks the product: 0.5 each for 20 people totals 10, which is not
				// below 10, so it passes; 0.4 for 20 (8) is refused.
				if ((amount * Integer.parseInt(count)) < 10) {
					new AlertDialog.Builder(this).setMessage("红包金额不能小于10")
							.setPositiveButton("确定", null).show();
				} else if (amount < 0.01) {
					new AlertDialog.Builder(this)
							.setMessage("单个红包金额不能小于0.01元")
							.setPositiveButton("确定", null).show();
				} else {
					commitValue(amount);
				}
			}
		}
	}

	/**
	 * Publishing runs as a chain of messages: check that a pay password is set (4 or 5), ask for
	 * it (request 6), verify it (6 or 7), then send (1 or 3). The loading dialog shown here is
	 * dismissed on 1, 3, 5, 7, 8 or an exception while sending.
	 */
	public void commitValue(Float amount) {
		// The loading dialog stays up across the password screen and is closed only by the
		// outcomes listed above.
		showLoadingDialog();
		// typeId is always "8", and the start and end times are always sent empty.
		map.put("typeId", "8");
		map.put("userId", MainActivity.userid);
		map.put("theme", theme);
		map.put("datingStartTime", "");
		map.put("datingEndTime", "");
		map.put("link", link);
		map.put("getTypeId", getTypeId);
		map.put("limitCount", count);
		// In shared mode the entered amount is already the total and is sent unchanged.
		if ("1".equals(getTypeId)) {
			map.put("redMoney", money);
		} else {
			// redMoney is always sent as a total: in per-packet mode the single amount is
			// multiplied out, so 0.5 × 20 is sent as "10.0" (exact decimal product), and money is
			// overwritten so the password screen shows that total too.
			money = new BigDecimal(amount.toString()).multiply(
					BigDecimal.valueOf(Integer.parseInt(count))).toPlainString();
			map.put("redMoney", money);
		}
		map.put("content2", discripe);
		map.put("datingSponsor", person);
		map.put("synchroJzj", synchroJzj);
		map.put("allowEveryOneSee", allowEveryOneSee);
		Gson gson = new Gson();
		// The request body is frozen here; sendRedPacketRunnable sends this JSON together with the
		// files still in list.
		jsonParams = gson.toJson(map);
		// Asks the server whether the user has a pay password; data "true" leads to message 4,
		// anything else to 5, and a failure to 8.
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", MainActivity.userid);
				try {
					String result = JiaMiCommantUtil.uploadSubmit(
							RequestPath.url
									+ new JiaMiUtils(
											RedPacketDatingActivity.this)
											.initPathDatas("judgeIsSetPath"),
							map, new ArrayList<String>());
					JSONTokener commentsParser = new JSONTokener(result);
					JSONObject jsonObject = (JSONObject) commentsParser
							.nextValue();
					String data = jsonObject.getString("data");
					if ("true".equals(data)) {
						Message msg = new Message();
						msg.arg1 = 4;
						messageHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.arg1 = 5;
						messageHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.arg1 = 8;
					messageHandler.sendMessage(msg);
				}

			}
		}).start();

	}

	/**
	 * arg1 codes: 1 published, 2 editor image uploaded, 3 server refused with its message in obj,
	 * 4 password is set, 5 no password yet, 6 password verified, 7 wrong password, 8 request
	 * failed, 9 editor image upload failed with its path in obj.
	 */
	private Handler messageHandler = new Handler() {
		// Runs on the thread that created the handler, the UI thread here, so all view updates and
		// dialogs for the worker threads happen here.
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				// On success the saved picture copies are deleted through FileUtils.deleteDir and
				// the screen closes.
				Toast.makeText(RedPacketDatingActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
				FileUtils.deleteDir();
				finish();
				dismissLoadingDialog();
			} else if (msg.arg1 == 2) {
				Toast.makeText(RedPacketDatingActivity.this, "图片上传成功", Toast.LENGTH_SHORT)
						.show();
				// Inserts the uploaded address at full width and sets isHtml back to false, so the
				// next picture goes to the header slots unless insert image is tapped again.
				mEditor.insertImage(imagAddr, "width:100%");
				isHtml = false;
				// The path of the image just inserted into the editor comes in msg.obj;
				// removing it keeps list holding the photos that go out with the final request.
				File file = new File((String) msg.obj);
				file.delete();
				list.remove(msg.obj);// 插入后就删除
			} else if (msg.arg1 == 3) {
				// Shows the server's refusal message, deletes the saved copies and closes the
				// loading dialog; the form stays open.
				Toast.makeText(RedPacketDatingActivity.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				FileUtils.deleteDir();
				dismissLoadingDialog();
			} else if (msg.arg1 == 4) {
				// The password screen shows money, which in fixed mode commitValue has already
				// replaced with the total; its answer returns as request 6.
				Intent intent = new Intent(RedPacketDatingActivity.this,
						PayPasswordView.class);
				intent.putExtra("monney", money);
				startActivityForResult(intent, 6);

			} else if (msg.arg1 == 5) {
				// Without a password the flow stops here; the user may open the password setup
				// screen, after which publishing must be started again.
				dismissLoadingDialog();
				new AlertDialog.Builder(RedPacketDatingActivity.this)
						.setMessage("您没有设置过密码，需要设置吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {
										Intent intent = new Intent(
												RedPacketDatingActivity.this,
												PaySetActivity.class);
										startActivity(intent);
									}
								})
						.setNegativeButton("取消",
								null)
						.show();
			} else if (msg.arg1 == 6) {
				// A verified password starts the final send on a new worker thread; the loading
				// dialog is still showing.
				new Thread(sendRedPacketRunnable).start();
			} else if (msg.arg1 == 7) {
				dismissLoadingDialog();
				Toast.makeText(RedPacketDatingActivity.this, "支付密码错误，请重试！", Toast.LENGTH_SHORT)
						.show();
			} else if (msg.arg1 == 8) {
				dismissLoadingDialog();
				Toast.makeText(RedPacketDatingActivity.this, "网络异常，请重试！", Toast.LENGTH_SHORT)
						.show();
			} else if (msg.arg1 == 9) {
				// A failed editor upload deletes the saved copy and removes it from list, so it
				// does not go out with the final request.
				Toast.makeText(RedPacketDatingActivity.this, "图片上传失败", Toast.LENGTH_SHORT)
						.show();
				new File((String) msg.obj).delete();
				list.remove(msg.obj);
			}
		}
	};

	/**
	 * Sends the frozen JSON as "value" and uploads every path still in list as files, then reports
	 * message 1 on success or 3 with the server message.
	 */
	Runnable sendRedPacketRunnable = new Runnable() {
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("value", jsonParams);
			try {
				String result = JiaMiCommantUtil
						.uploadSubmit(RequestPath.url
								+ new JiaMiUtils(RedPacketDatingActivity.this)
										.initPathDatas("addDatingRedPath"),
								map, list);
				// 解析json数据
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				// Only success "true" counts as published; any other value passes the server's
				// message field to message 3.
				if ("true".equals(jsonObject.getString("success"))) {
					Message msg = new Message();
					msg.arg1 = 1;
					messageHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 3;
					msg.obj = jsonObject.getString("message");
					messageHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				dismissLoadingDialog();
			}
		}
	};

	/**
	 * Empties the header bitmap list when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		bitImages.clear();
	}

	/**
	 * Only the dialog from the latest showLoadingDialog call is kept; each call replaces the
	 * reference.
	 */
	public CircleLoadingDialog dialog = null;

	/**
	 * Creates a new loading dialog each time rather than reusing one.
	 */
	public void showLoadingDialog() {
		dialog = new CircleLoadingDialog(RedPacketDatingActivity.this,
				R.style.myTransparent);
		dialog.showDialog();
	}

	/**
	 * Does nothing if no dialog was created or it is already hidden, so repeated outcomes can call
	 * it safely.
	 */
	public void dismissLoadingDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
