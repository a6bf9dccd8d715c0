/*
 * Stand-in for the Tencent IM demo's presentation layer (com.tencent.qcloud.presentation): a
 * screen that shows group profiles fetched by GroupInfoPresenter.
 */
package com.tencent.qcloud.presentation.viewfeatures;

import com.tencent.TIMGroupDetailInfo;

import java.util.List;

public interface GroupInfoView {

	void showGroupInfo(List<TIMGroupDetailInfo> groupInfos);
}
