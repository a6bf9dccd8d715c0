// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library), which can't be had:
// the texts of a loading label (pulling, release to refresh, refreshing).
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
