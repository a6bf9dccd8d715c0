/*
 * Stand-in for the Tencent IM demo's presentation layer (com.tencent.qcloud.presentation): fetches
 * the profiles of some groups from TIMGroupManager and hands them to a GroupInfoView. Members and
 * non-members get the same profile from the stand-in server.
 */
package com.tencent.qcloud.presentation.presenter;

import android.util.Log;

import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.presentation.viewfeatures.GroupInfoView;

import java.util.List;

public class GroupInfoPresenter {

	private final GroupInfoView view;
	private final List<String> groupIds;

	public GroupInfoPresenter(GroupInfoView view, List<String> groupIds, boolean isInGroup) {
		this.view = view;
		this.groupIds = groupIds;
	}

	public void getGroupDetailInfo() {
		TIMGroupManager.getInstance().getGroupDetailInfo(groupIds,
				new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
					@Override
					public void onError(int code, String desc) {
						Log.e("GroupInfoPresenter", "group info failed: " + code + " " + desc);
					}

					@Override
					public void onSuccess(List<TIMGroupDetailInfo> infos) {
						view.showGroupInfo(infos);
					}
				});
	}
}
