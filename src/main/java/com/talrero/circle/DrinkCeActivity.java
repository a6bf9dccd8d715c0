/*
 * Builds a drinking-capacity quiz in code. onCreate adds one RadioGroup per question, and submit
 * adds up the chosen option indexes and maps the total to one of three verdicts.
 */
package com.talrero.circle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jiuchacha.jcc.R;

/**
 * 酒量测试：回答几道题，按得分给出酒量
 */
public class DrinkCeActivity extends Activity {

	private static final String[] QUESTIONS = { "喝一杯啤酒后你会：", "平时一次能喝多少白酒：",
			"第二天醒来你通常：" };
	/** 每题三个选项，得分依次为 0、1、2 */
	private static final String[][] OPTIONS = { { "马上脸红", "微微发热", "毫无感觉" },
			{ "一两以内", "二到四两", "半斤以上" }, { "头疼难受", "有些疲倦", "精神如常" } };
	private static final String[] RESULTS = { "小酌怡情，浅尝即可", "酒量中等，适可而止", "海量，但也要注意身体" };

	/**
	 * One group per question, filled in onCreate and read by submit.
	 */
	RadioGroup[] groups = new RadioGroup[QUESTIONS.length];
	TextView resultTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.circle_drink_ce);
		LinearLayout questionLayout = (LinearLayout) findViewById(R.id.drinkQuestions);
		resultTV = (TextView) findViewById(R.id.drinkResult);
		for (int i = 0; i < QUESTIONS.length; i++) {
			TextView question = new TextView(this);
			question.setText((i + 1) + ". " + QUESTIONS[i]);
			questionLayout.addView(question);
			groups[i] = new RadioGroup(this);
			for (int j = 0; j < OPTIONS[i].length; j++) {
				RadioButton option = new RadioButton(this);
				// The id encodes the option index as i*10+j+1, e.g. question 2 option 3 gives 13.
				// The +1 keeps ids above 0 and clear of -1. This works while each question has
				// fewer than ten options.
				option.setId(i * 10 + j + 1);
				option.setText(OPTIONS[i][j]);
				groups[i].addView(option);
			}
			questionLayout.addView(groups[i]);
		}
	}

	public void submit(View view) {
		// Total over the three questions, e.g. picks scoring 2, 1 and 0 give 3, which falls in the
		// middle band.
		int score = 0;
		for (int i = 0; i < groups.length; i++) {
			int checked = groups[i].getCheckedRadioButtonId();
			// -1 means nothing is chosen in that group; submit stops at the first unanswered
			// question.
			if (checked == -1) {
				Toast.makeText(this, "请回答第" + (i + 1) + "题", Toast.LENGTH_SHORT).show();
				return;
			}
			// Recovers j from the id, e.g. (13-1)%10 = 2, so each answer scores 0 to 2.
			score += (checked - 1) % 10;
		}
		// 0-6 分分成三档
		resultTV.setText(RESULTS[score <= 1 ? 0 : score <= 3 ? 1 : 2]);
	}

	public void back(View view) {
		finish();
	}
}
