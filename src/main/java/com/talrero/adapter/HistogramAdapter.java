/*
 * Turns a list of Histogram items into price bars, one row per item with its value, shop name and
 * a coloured bar. getView reuses recycled rows, and a tap on a row reports that row's position
 * through the Callback given at construction. setHistograms swaps in a new list and redraws.
 */
package com.talrero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrero.model.Histogram;
import com.jiuchacha.jcc.R;

import java.util.List;

/* 价格柱状图：每项一根柱子（价格、按百分比的高度、颜色、店名），点击回调 click */
public class HistogramAdapter extends BaseAdapter {
	/**
	 * The adapter calls this with the tapped row view and its position, so it must be non-null by
	 * the time a row is tapped.
	 */
	public interface Callback {
		void click(View v, int position);
	}

	private Context mContext;
	private List<Histogram> histograms;
	private Callback mCallback;

	public HistogramAdapter(Context context, List<Histogram> histograms, Callback callback) {
		this.mContext = context;
		this.histograms = histograms;
		this.mCallback = callback;
	}

	public void setHistograms(List<Histogram> histograms) {
		this.histograms = histograms;
		notifyDataSetChanged();
	}

	public int getCount() {
		return histograms.size();
	}

	public Object getItem(int position) {
		return histograms.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.g1_histogram_item, null);
		}
		Histogram h = histograms.get(position);
		TextView value = (TextView) view.findViewById(R.id.g1_histogramValue);
		View bar = view.findViewById(R.id.g1_histogramBar);
		TextView name = (TextView) view.findViewById(R.id.g1_histogramName);
		value.setText(String.valueOf(h.getValue()));
		name.setText(h.getShopName());
		bar.setBackgroundColor(h.getColor());
		// 柱子满高 150dp，按百分比缩放
		float full = 150 * mContext.getResources().getDisplayMetrics().density;
		// Worked example: at density 2.0 the full height is 300 px, so a percentage of 40 gives a
		// bar 120 px high; the cast drops any fraction.
		bar.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (full * h.getPercentage() / 100)));
		// A new listener is set on every bind because rows are recycled; it captures this call's
		// position, so a reused row never reports its old index.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.click(v, position);
			}
		});
		return view;
	}
}
