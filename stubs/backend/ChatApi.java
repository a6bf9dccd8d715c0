/*
 * Backend stand-in (see Backend): chat: friends, friend requests, phone-book friends, groups.
 * Tables: friends {userId, friendId, reName} (one row per direction); friendRequests {requestId, fromUserId,
 * toUserId, state "0" waiting / "1" agreed / "2" refused, message, time}; invites {userId, telPhone, time} (the
 * SMS gateway can't be had: the invitation is printed on the console); chatGroups {hxGroupId, groupName, userId
 * (the creator), time} and chatGroupMembers {hxGroupId, userId}. The IM side of a group lives in the IM stand-in.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ChatApi {

	static void register(final Backend b) {
		final Backend.Store store = b.store;

		// the friend list {userId} -> data[]{userId, userName, alias, headimg, reName}
		b.on("/jzj/getMyFriend", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				synchronized (store) {
					if (store.find("users", "userId", f.get("userId")) == null) {
						return Backend.fail("请先登录");
					}
					List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
					for (Map<String, Object> row : store.table("friends")) {
						Map<String, Object> friend = store.find("users", "userId", String.valueOf(row.get("friendId")));
						if (f.get("userId").equals(String.valueOf(row.get("userId"))) && friend != null) {
							data.add(person(store, f.get("userId"), friend, "headimg"));
						}
					}
					return Backend.ok(data);
				}
			}
		});

		// requests waiting for me {userId} -> data[]{userId (the sender), userName, alias, headImg, message}
		b.on("/jzj/getVerifyFriend", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				synchronized (store) {
					if (store.find("users", "userId", f.get("userId")) == null) {
						return Backend.fail("请先登录");
					}
					List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
					for (Map<String, Object> request : store.table("friendRequests")) {
						Map<String, Object> from = store.find("users", "userId", String.valueOf(request.get("fromUserId")));
						if (f.get("userId").equals(String.valueOf(request.get("toUserId")))
								&& "0".equals(String.valueOf(request.get("state"))) && from != null) {
							Map<String, Object> item = person(store, f.get("userId"), from, "headImg");
							item.put("message", request.get("message") == null ? "" : request.get("message"));
							data.add(item);
						}
					}
					return Backend.ok(data);
				}
			}
		});

		// agree ("1") or refuse ("2") the waiting request of friendId {userId, friendId, type}; agree makes both rows
		b.on("/jzj/dealWithFrindApply", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				synchronized (store) {
					Map<String, Object> request = null;
					for (Map<String, Object> row : store.table("friendRequests")) {
						if (f.get("userId").equals(String.valueOf(row.get("toUserId")))
								&& f.get("friendId").equals(String.valueOf(row.get("fromUserId")))
								&& "0".equals(String.valueOf(row.get("state")))) {
							request = row;
						}
					}
					String type = f.get("type");
					if (request == null || !("1".equals(type) || "2".equals(type))) {
						return Backend.fail("没有这条好友申请");
					}
					request.put("state", type);
					if ("1".equals(type)) {
						befriend(store, f.get("userId"), f.get("friendId"));
						befriend(store, f.get("friendId"), f.get("userId"));
					}
					return Backend.ok("true");
				}
			}
		});

		// the phone book {userId, telPhones "a,b"} -> data[]{telPhone, type "1" friend / "2" can be added /
		// "3" not registered (invite), friendId, userName, alias}
		b.on("/jzj/judgePhoneBook", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				synchronized (store) {
					String userId = f.get("userId");
					if (store.find("users", "userId", userId) == null) {
						return Backend.fail("请先登录");
					}
					List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
					for (String tel : f.get("telPhones").split(",")) {
						if (tel.trim().isEmpty()) {
							continue;
						}
						Map<String, Object> user = store.find("users", "mobilePhone", tel.trim());
						Map<String, Object> item = new LinkedHashMap<String, Object>();
						item.put("telPhone", tel.trim());
						if (user == null) {
							item.put("type", "3");
							item.put("friendId", "");
							item.put("userName", "");
							item.put("alias", "");
						} else if (userId.equals(String.valueOf(user.get("userId")))) {
							continue;
						} else {
							String friendId = String.valueOf(user.get("userId"));
							item.put("type", friendRow(store, userId, friendId) != null ? "1" : "2");
							item.put("friendId", friendId);
							item.put("userName", user.get("userName"));
							item.put("alias", text(user.get("alias")));
						}
						data.add(item);
					}
					return Backend.ok(data);
				}
			}
		});

		// a friend request (type "2": {userId, friendId, message} -> data "21", the receiver gets a pushed 1_1) or an
		// invitation by SMS (type "3": {userId, friendId "0", telPhone} -> data "31")
		b.on("/jzj/addFriendFromPhoneBook", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> to;
				synchronized (store) {
					String userId = f.get("userId");
					Map<String, Object> from = store.find("users", "userId", userId);
					if (from == null) {
						return Backend.fail("请先登录");
					}
					if ("3".equals(f.get("type"))) {
						if (!f.get("telPhone").matches("[0-9]+")) {
							return Backend.fail("手机号不正确");
						}
						Map<String, Object> invite = new LinkedHashMap<String, Object>();
						invite.put("userId", userId);
						invite.put("telPhone", f.get("telPhone"));
						invite.put("time", Backend.now());
						store.table("invites").add(invite);
						System.out.println("invitation SMS to " + f.get("telPhone") + " from " + from.get("userName"));
						return Backend.answer(true, "31", "");
					}
					String friendId = f.get("friendId");
					to = store.find("users", "userId", friendId);
					if (!"2".equals(f.get("type")) || to == null || userId.equals(friendId)
							|| friendRow(store, userId, friendId) != null) {
						return Backend.fail("不能添加该好友");
					}
					Map<String, Object> request = null;
					for (Map<String, Object> row : store.table("friendRequests")) {
						if (userId.equals(String.valueOf(row.get("fromUserId")))
								&& friendId.equals(String.valueOf(row.get("toUserId")))
								&& "0".equals(String.valueOf(row.get("state")))) {
							request = row;
						}
					}
					if (request == null) {
						request = new LinkedHashMap<String, Object>();
						request.put("requestId", store.nextId());
						request.put("fromUserId", userId);
						request.put("toUserId", friendId);
						request.put("state", "0");
						store.table("friendRequests").add(request);
					}
					request.put("message", f.get("message"));
					request.put("time", Backend.now());
				}
				Map<String, Object> extras = new LinkedHashMap<String, Object>();
				extras.put("type", "1_1");
				b.push(String.valueOf(to.get("userName")), "新的好友申请", extras);
				return Backend.answer(true, "21", "");
			}
		});

		// a new group {userId (creator), hxGroupId (the IM group id), groupName, userIds "a,b"}
		b.on("/communicate/buildCommunicateGroup", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				synchronized (store) {
					String groupId = f.get("hxGroupId");
					List<String> ids = new ArrayList<String>();
					ids.add(f.get("userId"));
					if (!f.get("userIds").isEmpty()) {
						for (String id : f.get("userIds").split(",")) {
							ids.add(id);
						}
					}
					if (groupId.isEmpty() || f.get("groupName").isEmpty() || !allUsers(store, ids)
							|| store.find("chatGroups", "hxGroupId", groupId) != null) {
						return Backend.fail("创建群失败");
					}
					Map<String, Object> group = new LinkedHashMap<String, Object>();
					group.put("hxGroupId", groupId);
					group.put("groupName", f.get("groupName"));
					group.put("userId", f.get("userId"));
					group.put("time", Backend.now());
					store.table("chatGroups").add(group);
					for (String id : ids) {
						join(store, groupId, id);
					}
					return Backend.ok("true");
				}
			}
		});

		// the members {userId, hxGroupId} -> data{hxGroupId, groupName, users[]{userId, userName, alias, headImg,
		// reName (the name userId gave that friend)}}
		b.on("/communicate/getGroupAndGroupPerSon", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				synchronized (store) {
					Map<String, Object> group = store.find("chatGroups", "hxGroupId", f.get("hxGroupId"));
					if (group == null) {
						return Backend.fail("群不存在");
					}
					List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
					for (Map<String, Object> row : store.table("chatGroupMembers")) {
						Map<String, Object> user = store.find("users", "userId", String.valueOf(row.get("userId")));
						if (f.get("hxGroupId").equals(String.valueOf(row.get("hxGroupId"))) && user != null) {
							users.add(person(store, f.get("userId"), user, "headImg"));
						}
					}
					Map<String, Object> data = new LinkedHashMap<String, Object>();
					data.put("hxGroupId", group.get("hxGroupId"));
					data.put("groupName", group.get("groupName"));
					data.put("users", users);
					return Backend.ok(data);
				}
			}
		});

		// invited members {hxGroupId, userIds "a,b"}
		b.on("/communicate/laRen", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				synchronized (store) {
					List<String> ids = new ArrayList<String>();
					for (String id : f.get("userIds").split(",")) {
						ids.add(id);
					}
					if (store.find("chatGroups", "hxGroupId", f.get("hxGroupId")) == null || !allUsers(store, ids)) {
						return Backend.fail("加入失败");
					}
					for (String id : ids) {
						join(store, f.get("hxGroupId"), id);
					}
					return Backend.ok("true");
				}
			}
		});

		// a member leaves {userId, hxGroupId}
		b.on("/communicate/exitGroup", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				synchronized (store) {
					Map<String, Object> member = member(store, f.get("hxGroupId"), f.get("userId"));
					if (member == null) {
						return Backend.fail("不在此群中");
					}
					store.table("chatGroupMembers").remove(member);
					return Backend.ok("true");
				}
			}
		});
	}

	private static String text(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	/** A user as the friend screens show one: userId, userName, alias, the head image (under headKey), reName. */
	private static Map<String, Object> person(Backend.Store store, String viewerId, Map<String, Object> user,
			String headKey) {
		Map<String, Object> friend = friendRow(store, viewerId, String.valueOf(user.get("userId")));
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("userId", user.get("userId"));
		item.put("userName", user.get("userName"));
		item.put("alias", text(user.get("alias")));
		item.put(headKey, text(user.get("headimg")));
		item.put("reName", friend == null ? "" : text(friend.get("reName")));
		return item;
	}

	private static Map<String, Object> friendRow(Backend.Store store, String userId, String friendId) {
		for (Map<String, Object> row : store.table("friends")) {
			if (userId.equals(String.valueOf(row.get("userId"))) && friendId.equals(String.valueOf(row.get("friendId")))) {
				return row;
			}
		}
		return null;
	}

	private static void befriend(Backend.Store store, String userId, String friendId) {
		if (friendRow(store, userId, friendId) == null) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("userId", userId);
			row.put("friendId", friendId);
			row.put("reName", "");
			store.table("friends").add(row);
		}
	}

	private static boolean allUsers(Backend.Store store, List<String> ids) {
		for (String id : ids) {
			if (store.find("users", "userId", id) == null) {
				return false;
			}
		}
		return true;
	}

	private static Map<String, Object> member(Backend.Store store, String groupId, String userId) {
		for (Map<String, Object> row : store.table("chatGroupMembers")) {
			if (groupId.equals(String.valueOf(row.get("hxGroupId"))) && userId.equals(String.valueOf(row.get("userId")))) {
				return row;
			}
		}
		return null;
	}

	private static void join(Backend.Store store, String groupId, String userId) {
		if (member(store, groupId, userId) == null) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("hxGroupId", groupId);
			row.put("userId", userId);
			store.table("chatGroupMembers").add(row);
		}
	}
}
