/*
 * Side menu layer drawn beneath an activity's content. attachToActivity must run first: it records
 * the decor view's first child as the content and inserts this layout at index 0, behind it.
 * openMenu moves the shared header into the chosen side, shows that side, scales the content
 * toward the opposite edge and lays a click shield over the shrunken content; closeMenu, called
 * directly or by tapping the shield, restores the scale and removes the shield.
 */
package com.talrero.reside;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/*
 * 侧边菜单：放在 Activity 的 DecorView 里、内容的下面。打开时把内容缩小（scaleValue）并推到另一边，
 * 露出菜单（头像、名字和菜单项）；点缩小后的内容就关上。
 */
public class ResideMenu extends FrameLayout {
	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	private ViewGroup decorView;
	private View contentView;
	private View shield;
	private LinearLayout leftMenu, rightMenu, header;
	private ImageView headImage;
	private TextView nameText;
	/**
	 * Scale applied to the content while open; 0.5 shows it at half size.
	 */
	private float scaleValue = 0.5f;

	public ResideMenu(Activity activity) {
		super(activity);
		// 20 dp in pixels, which is 40 px at density 2; reused for padding and, times three, for
		// the head image size.
		int pad = (int) (20 * getResources().getDisplayMetrics().density);
		leftMenu = new LinearLayout(activity);
		rightMenu = new LinearLayout(activity);
		leftMenu.setOrientation(LinearLayout.VERTICAL);
		rightMenu.setOrientation(LinearLayout.VERTICAL);
		leftMenu.setPadding(pad, pad, pad, pad);
		rightMenu.setPadding(pad, pad, pad, pad);
		addView(leftMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.CENTER_VERTICAL));
		addView(rightMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL));

		header = new LinearLayout(activity);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setPadding(0, 0, 0, pad);
		headImage = new ImageView(activity);
		headImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		header.addView(headImage, new LinearLayout.LayoutParams(pad * 3, pad * 3));
		nameText = new TextView(activity);
		nameText.setTextColor(Color.WHITE);
		nameText.setTextSize(18);
		header.addView(nameText);

		shield = new View(activity);
		shield.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});
		// Hidden until openMenu runs.
		setVisibility(GONE);
	}

	/* 挂到 Activity 的 DecorView 上，放在原内容下面 */
	public void attachToActivity(Activity activity) {
		decorView = (ViewGroup) activity.getWindow().getDecorView();
		// Taken as the content before this view is inserted at index 0, which would otherwise push
		// it to index 1.
		contentView = decorView.getChildAt(0);
		decorView.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setScaleValue(float scaleValue) {
		this.scaleValue = scaleValue;
	}

	public void addMenuItem(ResideMenuItem item, int direction) {
		(direction == DIRECTION_LEFT ? leftMenu : rightMenu).addView(item);
	}

	/* 菜单上显示用户的名字和头像 */
	public void setImage(String name, String headUrl) {
		nameText.setText(name);
		ImageLoader.getInstance().displayImage(headUrl, headImage);
	}

	public void openMenu(int direction) {
		LinearLayout menu = direction == DIRECTION_LEFT ? leftMenu : rightMenu;
		// header is one view shared by both sides, so it is detached from its current parent
		// before going to the top of the chosen menu, since a view can have only one parent.
		if (header.getParent() != menu) {
			if (header.getParent() != null) {
				((ViewGroup) header.getParent()).removeView(header);
			}
			menu.addView(header, 0);
		}
		leftMenu.setVisibility(menu == leftMenu ? VISIBLE : GONE);
		rightMenu.setVisibility(menu == rightMenu ? VISIBLE : GONE);
		setVisibility(VISIBLE);

		// 内容缩小后贴到菜单的另一边
		int w = decorView.getWidth();
		int h = decorView.getHeight();
		contentView.setPivotX(direction == DIRECTION_LEFT ? w : 0);
		contentView.setPivotY(h / 2f);
		contentView.setScaleX(scaleValue);
		contentView.setScaleY(scaleValue);
		// With w 1080, h 1920 and scale 0.5, the shield is 540 by 960, placed 540 from the left
		// for a left menu and 480 from the top, exactly over the content scaled about its pivot.
		int sw = (int) (w * scaleValue);
		int sh = (int) (h * scaleValue);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(sw, sh);
		lp.leftMargin = direction == DIRECTION_LEFT ? w - sw : 0;
		lp.topMargin = (h - sh) / 2;
		// Removed first so that a second open doesn't add a view that already has a parent, which
		// would throw.
		if (shield.getParent() != null) {
			decorView.removeView(shield);
		}
		decorView.addView(shield, lp);
	}

	public void closeMenu() {
		contentView.setScaleX(1f);
		contentView.setScaleY(1f);
		decorView.removeView(shield);
		setVisibility(GONE);
	}
}
