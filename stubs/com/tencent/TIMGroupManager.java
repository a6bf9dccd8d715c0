/*
 * Stand-in for the Tencent IM SDK (com.tencent TIM*): groups of the logged-in user, kept in the
 * in-process store (TIMServer). The creator is the group's owner; everyone else is a normal
 * member. Calls other than create and details need the logged-in user to be a member. Callbacks
 * come on the main thread.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupManager {

	private static final TIMGroupManager instance = new TIMGroupManager();

	private TIMGroupManager() {
	}

	public static TIMGroupManager getInstance() {
		return instance;
	}

	/** Makes a group owned by the logged-in user with members; onSuccess gets the new group id. */
	public void createGroup(String type, List<String> members, String name, TIMValueCallBack<String> cb) {
		synchronized (TIMServer.class) {
			if (!TIMServer.loggedIn()) {
				TIMServer.error(cb, TIMServer.ERR_NOT_LOGGED_IN);
				return;
			}
			TIMServer.Group group = new TIMServer.Group();
			group.id = "grp" + System.currentTimeMillis() + "_" + (TIMServer.groups.size() + 1);
			group.type = type;
			group.name = name;
			group.owner = TIMServer.loginUser;
			group.members.add(TIMServer.loginUser);
			if (members != null) {
				for (String member : members) {
					if (member != null && !"".equals(member))
						group.members.add(member);
				}
			}
			TIMServer.groups.put(group.id, group);
			TIMServer.success(cb, group.id);
		}
	}

	/** The groups the logged-in user is in, in the order they were made. */
	public void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> cb) {
		synchronized (TIMServer.class) {
			if (!TIMServer.loggedIn()) {
				TIMServer.error(cb, TIMServer.ERR_NOT_LOGGED_IN);
				return;
			}
			List<TIMGroupBaseInfo> list = new ArrayList<TIMGroupBaseInfo>();
			for (TIMServer.Group group : TIMServer.groups.values()) {
				if (TIMServer.isMember(group))
					list.add(new TIMGroupBaseInfo(group.id, group.name));
			}
			TIMServer.success(cb, list);
		}
	}

	/** Profiles of the groups, in the order of groupIds; onError(3, ...) if one is unknown. */
	public void getGroupDetailInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
		synchronized (TIMServer.class) {
			if (!TIMServer.loggedIn()) {
				TIMServer.error(cb, TIMServer.ERR_NOT_LOGGED_IN);
				return;
			}
			List<TIMGroupDetailInfo> list = new ArrayList<TIMGroupDetailInfo>();
			for (String id : groupIds) {
				TIMServer.Group group = TIMServer.groups.get(id);
				if (group == null) {
					TIMServer.error(cb, TIMServer.ERR_NO_GROUP);
					return;
				}
				list.add(new TIMGroupDetailInfo(group.id, group.type, group.name, group.introduction,
						group.owner));
			}
			TIMServer.success(cb, list);
		}
	}

	public void modifyGroupName(String groupId, String name, TIMCallBack cb) {
		synchronized (TIMServer.class) {
			TIMServer.Group group = memberGroup(groupId, cb);
			if (group == null)
				return;
			group.name = name;
		}
		TIMServer.success(cb);
	}

	public void modifyGroupIntroduction(String groupId, String introduction, TIMCallBack cb) {
		synchronized (TIMServer.class) {
			TIMServer.Group group = memberGroup(groupId, cb);
			if (group == null)
				return;
			group.introduction = introduction;
		}
		TIMServer.success(cb);
	}

	/** The logged-in user's receive option for the group. */
	public void modifyReceiveMessageOpt(String groupId, TIMGroupReceiveMessageOpt opt, TIMCallBack cb) {
		synchronized (TIMServer.class) {
			TIMServer.Group group = memberGroup(groupId, cb);
			if (group == null)
				return;
			group.receiveOpts.put(TIMServer.loginUser, opt);
		}
		TIMServer.success(cb);
	}

	/** Adds the users to the group; one result per user (1 added, 2 already a member). */
	public void inviteGroupMember(String groupId, List<String> members,
			TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
		synchronized (TIMServer.class) {
			if (!TIMServer.loggedIn()) {
				TIMServer.error(cb, TIMServer.ERR_NOT_LOGGED_IN);
				return;
			}
			TIMServer.Group group = TIMServer.groups.get(groupId);
			if (group == null) {
				TIMServer.error(cb, TIMServer.ERR_NO_GROUP);
				return;
			}
			if (!TIMServer.isMember(group)) {
				TIMServer.error(cb, TIMServer.ERR_NOT_MEMBER);
				return;
			}
			List<TIMGroupMemberResult> results = new ArrayList<TIMGroupMemberResult>();
			for (String member : members) {
				results.add(new TIMGroupMemberResult(member, group.members.add(member) ? 1 : 2));
			}
			TIMServer.success(cb, results);
		}
	}

	/** The logged-in user leaves the group. */
	public void quitGroup(String groupId, TIMCallBack cb) {
		synchronized (TIMServer.class) {
			TIMServer.Group group = memberGroup(groupId, cb);
			if (group == null)
				return;
			group.members.remove(TIMServer.loginUser);
			group.receiveOpts.remove(TIMServer.loginUser);
		}
		TIMServer.success(cb);
	}

	/** The group if the logged-in user is in it; else answers cb's onError and returns null. */
	private TIMServer.Group memberGroup(String groupId, TIMCallBack cb) {
		if (!TIMServer.loggedIn()) {
			TIMServer.error(cb, TIMServer.ERR_NOT_LOGGED_IN);
			return null;
		}
		TIMServer.Group group = TIMServer.groups.get(groupId);
		if (group == null) {
			TIMServer.error(cb, TIMServer.ERR_NO_GROUP);
			return null;
		}
		if (!TIMServer.isMember(group)) {
			TIMServer.error(cb, TIMServer.ERR_NOT_MEMBER);
			return null;
		}
		return group;
	}
}
