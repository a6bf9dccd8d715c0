/*
 * Shows a fixed column of colour blocks. Tapping one returns that colour as the int extra "color"
 * with RESULT_OK and closes the screen at once.
 */
package com.talrero.circle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.jiuchacha.jcc.R;

/**
 * 选择文字颜色：点一个色块，以 int extra "color" 返回 RESULT_OK
 */
public class ChooseColorActivity extends Activity {

	/**
	 * Twelve ARGB values, shown top to bottom in this order; the two hex entries are literal
	 * opaque colours.
	 */
	private static final int[] COLORS = { Color.BLACK, Color.DKGRAY, Color.GRAY,
			Color.WHITE, Color.RED, 0xfffe8012, Color.YELLOW, Color.GREEN,
			Color.CYAN, Color.BLUE, Color.MAGENTA, 0xff8b4513 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.circle_choose_color);
		LinearLayout colorLayout = (LinearLayout) findViewById(R.id.colorLayout);
		// 40 dp in pixels, e.g. density 2 gives 80 px per block.
		int height = (int) (40 * getResources().getDisplayMetrics().density);
		for (final int color : COLORS) {
			View block = new View(this);
			block.setBackgroundColor(color);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height);
			// These margins are raw pixels and are not scaled by density.
			lp.setMargins(0, 4, 0, 4);
			colorLayout.addView(block, lp);
			// Each listener captures its own block's color, so a tap returns exactly the colour
			// that was drawn.
			block.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("color", color);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
	}

	public void back(View view) {
		finish();
	}
}
