/*
 * Process-wide cache of the groups the logged-in IM user belongs to. refresh fetches the group
 * list, then the details for those ids. Only when both calls succeed does it replace the cache and
 * call back; an error goes to the callback and leaves the old cache. isInGroup, getRole and
 * getGroupName scan this cache, so they reflect the last successful refresh.
 */
package com.talrero.chat;

import com.tencent.TIMCallBack;
import com.tencent.TIMGroupBaseInfo;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberRoleType;
import com.tencent.TIMManager;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前用户所在的群（从 IM 取得后缓存），以及用户在群中的角色
 */
public class GroupInfo {

	private static GroupInfo instance;
	/**
	 * Empty until the first successful refresh, so lookups before then find nothing.
	 */
	private List<TIMGroupDetailInfo> groups = new ArrayList<TIMGroupDetailInfo>();

	private GroupInfo() {
	}

	public static synchronized GroupInfo getInstance() {
		if (instance == null) {
			instance = new GroupInfo();
		}
		return instance;
	}

	/**
	 * 重新取群列表和群资料，完成后回调（cb 可为 null）
	 */
	public void refresh(final TIMCallBack cb) {
		TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
			@Override
			public void onError(int code, String desc) {
				if (cb != null) {
					cb.onError(code, desc);
				}
			}

			@Override
			public void onSuccess(List<TIMGroupBaseInfo> list) {
				// The ids are collected so all details come back from one request.
				List<String> ids = new ArrayList<String>();
				for (TIMGroupBaseInfo info : list) {
					ids.add(info.getGroupId());
				}
				TIMGroupManager.getInstance().getGroupDetailInfo(ids,
						new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
							@Override
							public void onError(int code, String desc) {
								if (cb != null) {
									cb.onError(code, desc);
								}
							}

							@Override
							public void onSuccess(List<TIMGroupDetailInfo> details) {
								// The whole list is replaced, not merged, and getGroups hands out
								// this same list object.
								groups = details;
								if (cb != null) {
									cb.onSuccess();
								}
							}
						});
			}
		});
	}

	public List<TIMGroupDetailInfo> getGroups() {
		return groups;
	}

	private TIMGroupDetailInfo find(String groupId) {
		for (TIMGroupDetailInfo info : groups) {
			// The first match wins; a null groupId matches nothing, because equals(null) is false.
			if (info.getGroupId().equals(groupId)) {
				return info;
			}
		}
		return null;
	}

	public boolean isInGroup(String groupId) {
		return find(groupId) != null;
	}

	public TIMGroupMemberRoleType getRole(String groupId) {
		TIMGroupDetailInfo info = find(groupId);
		if (info == null) {
			return TIMGroupMemberRoleType.NotMember;
		}
		// Only the owner is told apart from other members: any other member reports Normal.
		if (TIMManager.getInstance().getLoginUser().equals(info.getGroupOwner())) {
			return TIMGroupMemberRoleType.Owner;
		}
		return TIMGroupMemberRoleType.Normal;
	}

	/**
	 * 群名称，不在缓存中时返回群 id
	 */
	public String getGroupName(String groupId) {
		TIMGroupDetailInfo info = find(groupId);
		// Falls back to the id so a caller such as the notification title always has text.
		return info == null ? groupId : info.getGroupName();
	}
}
