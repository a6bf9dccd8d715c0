/*
 * Builds a dialog anchored to the bottom of the screen, made of full-width text rows. builder()
 * must be called first, because it creates the layout and the Dialog that setCancelable,
 * setCanceledOnTouchOutside and show() use. addSheetItem only records a name, a colour and a
 * listener in three parallel lists. show() turns them into rows in order, adds the cancel row and
 * widens the window to the screen's width.
 */
package com.talrero.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的操作菜单：builder() 后逐项 addSheetItem，最后 show()。点击一项先关闭菜单再回调，
 * which 为该项从 1 起的序号；末尾固定一项"取消"。
 */
public class ActionSheetDialog {

	public enum SheetItemColor {
		Blue("#037BFF");

		private final String color;

		SheetItemColor(String color) {
			this.color = color;
		}

		public String getColor() {
			return color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private Context context;
	private Dialog dialog;
	private LinearLayout content;
	/**
	 * Parallel lists: index i holds one item's name, colour and listener.
	 */
	private List<String> names = new ArrayList<String>();
	private List<SheetItemColor> colors = new ArrayList<SheetItemColor>();
	private List<OnSheetItemClickListener> listeners = new ArrayList<OnSheetItemClickListener>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String name, SheetItemColor color,
			OnSheetItemClickListener listener) {
		names.add(name);
		// A null colour falls back to blue, so show() always has a colour to parse.
		colors.add(color == null ? SheetItemColor.Blue : color);
		listeners.add(listener);
		return this;
	}

	public void show() {
		// Clears earlier rows so a second show() does not duplicate them; the lists are kept, so
		// items added later appear after the earlier ones.
		content.removeAllViews();
		for (int i = 0; i < names.size(); i++) {
			// The first item reports 1 and the second reports 2; the cancel row reports nothing.
			final int which = i + 1;
			final OnSheetItemClickListener listener = listeners.get(i);
			TextView item = row(names.get(i), Color.parseColor(colors.get(i).getColor()));
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet closes before the listener runs; an item with a null listener just
					// closes it.
					dialog.dismiss();
					if (listener != null) {
						listener.onClick(which);
					}
				}
			});
			content.addView(item);
		}
		TextView cancel = row("取消", Color.BLACK);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		content.addView(cancel);
		dialog.show();
		// The size is set after show(), giving the window full width and a height that fits the
		// rows.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	private TextView row(String text, int color) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(color);
		// Text size 18 in scaled pixels, the unit setTextSize uses by default.
		tv.setTextSize(18);
		tv.setGravity(Gravity.CENTER);
		// Converts 14 dp of padding to pixels, for example 28 px at density 2.0.
		int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return tv;
	}
}
