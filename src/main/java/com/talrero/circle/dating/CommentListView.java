/*
 * A LinearLayout that builds one child per adapter item all at once, with no recycling. A tap on
 * any child is reported to a single listener, together with the item and position captured when
 * that child was bound.
 */
package com.talrero.circle.dating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

public class CommentListView extends LinearLayout {
    private OnItemClickListener onItemClickListener;
    private Adapter adapter;
    View lastView = null;


    public CommentListView(Context context) {
        super(context);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        bindView();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Each call appends fresh views from getView(i, null, null) and never clears the old ones, so
     * calling setAdapter twice shows every row twice unless removeView runs first. The listener is
     * read at click time, so it may be set before or after binding.
     */
    public void bindView() {
        if (adapter == null)
            return;

        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            lastView = adapter.getView(i, null, null);
            final Object item = adapter.getItem(i);
            lastView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClicked(v, item, index);
                }
            });

            addView(lastView);
        }
    }

    public interface OnItemClickListener {
        public void onItemClicked(View v, Object obj, int index);
    }

    public void removeView() {
        this.removeAllViews();
    }

}
