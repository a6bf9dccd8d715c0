/*
 * Scroll coordination contract: adjustScroll moves a list to an offset, and onScroll reports list
 * scrolling with a page position.
 */
package com.talrero.buy;

import android.widget.AbsListView;

public interface ScrollTabHolder {

    void adjustScroll(int scrollHeight);
    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
    		int totalItemCount, int position);
}
