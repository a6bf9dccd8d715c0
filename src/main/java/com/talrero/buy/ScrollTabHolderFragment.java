/*
 * Fragment base that holds a ScrollTabHolder so subclasses can forward list scroll events to it;
 * the holder stays null until set.
 */
package com.talrero.buy;

import android.support.v4.app.Fragment;

public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

    protected ScrollTabHolder mScrollTabHolder;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }
}
