/*
 * Lays out every row of a DetialAdapter directly inside a LinearLayout, without recycling, and
 * forwards row taps to an OnItemClickListener. setAdapter binds at once, and bindView appends rows
 * without clearing old ones, so removeView must be called before binding again or rows are
 * duplicated.
 */
package com.talrero.circle.dating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BaoMingListView extends LinearLayout{
	private OnItemClickListener onItemClickListener;
	private DatingDetailActivity.DetialAdapter adapter;
	 View v=null;
	 
	public BaoMingListView(Context context) {
		super(context);
	}
	public BaoMingListView(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	public void setAdapter(DatingDetailActivity.DetialAdapter adapter) {
		this.adapter = adapter;
		bindView();
	}
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	public void bindView() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                 // getView receives no convertView and no parent, so each row is built fresh; the
                 // item and index are captured now, while the listener is read only at click time,
                 // so it may be set after binding.
                 v = adapter.getView(i, null, null);
                final int tmp = i;
                final Object obj = adapter.getItem(i);
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClicked(v, obj, tmp);
                        }
                    }
                });
                this.addView(v);
            }
        }
    }
	public static interface OnItemClickListener {
        void onItemClicked(View v, Object item, int position);
    }
	//删除view
	public void removeView(){
		  this.removeAllViews();
	}
}
