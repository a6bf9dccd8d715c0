/*
 * Backend stand-in (see Backend): circle: posts, likes, comments, user pages and cards, letters, nearby people, shake.
 *
 * Tables: posts {postId, userId, content, time, typeId, files, productImage, shareDesc, shareUrl, barCode,
 * productName, sharedPlace, sharedId, sharedTypeId, sharedTime} (the keys the feed parses, by typeId; other areas'
 * shares add rows with their type's keys), circleComments {commentId, infoId, userId, parentCommentId, targetUserId,
 * content, time, title, seen}, zans {infoId, userId, time, seen}, letters {letterId, fromUserId, toUserId, content,
 * time, read, parentId, typeId}, reports, shakeRewards (seed: the winners' line of the shake screen). Friends
 * {userId, friendId, reName} and friendRequests {fromUserId, toUserId, state} are read here; the card's request
 * path (addFriPath) is served with the chat's friend paths (ChatApi). Pushes: 2_1 (a comment) and 2_2 (a like) to a
 * post's author, 3_1 to the receiver of a letter.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CircleApi {

	/** How far (km) "nearby" reaches. */
	static final double NEAR_KM = 50;

	static String s(Map<String, Object> row, String key) {
		Object v = row == null ? null : row.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	/** A stored time ("yyyy-MM-dd HH:mm:ss" or milliseconds) as milliseconds. */
	static long millis(Object time) {
		String t = time == null ? "" : String.valueOf(time);
		try {
			return Long.parseLong(t);
		} catch (NumberFormatException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t).getTime();
			} catch (Exception e2) {
				return 0;
			}
		}
	}

	static Map<String, Object> friendRow(Backend.Store store, String userId, String friendId) {
		for (Map<String, Object> row : store.table("friends")) {
			if (userId.equals(s(row, "userId")) && friendId.equals(s(row, "friendId"))) {
				return row;
			}
		}
		return null;
	}

	static double distanceKm(String lng1, String lat1, String lng2, String lat2) {
		try {
			double a1 = Math.toRadians(Double.parseDouble(lat1)), a2 = Math.toRadians(Double.parseDouble(lat2));
			double dl = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
			double c = Math.sin(a1) * Math.sin(a2) + Math.cos(a1) * Math.cos(a2) * Math.cos(dl);
			return 6371.0 * Math.acos(Math.max(-1, Math.min(1, c)));
		} catch (Exception e) {
			return -1;
		}
	}

	static void register(final Backend b) {
		final Backend.Store store = b.store;

		/** A user's names and head as another user (the viewer) sees them: prefix "" or "target". */
		class People {
			Map<String, Object> user(String id) {
				return store.find("users", "userId", id);
			}

			void put(Map<String, Object> out, String prefix, String viewerId, String userId) {
				Map<String, Object> u = user(userId);
				Map<String, Object> f = friendRow(store, viewerId, userId);
				boolean plain = prefix.isEmpty();
				out.put(plain ? "userId" : "targetUserId", userId);
				out.put(plain ? "userName" : "targetUserName", s(u, "userName"));
				out.put(plain ? "alias" : "targetAlias", s(u, "alias"));
				out.put(plain ? "reName" : "targetReName", s(f, "reName"));
				if (plain) {
					out.put("headImg", s(u, "headimg"));
					out.put("backImageId", s(u, "backImageId"));
				}
			}

			List<String> circleOf(String viewerId) {
				List<String> ids = new ArrayList<String>();
				ids.add(viewerId);
				for (Map<String, Object> row : store.table("friends")) {
					if (viewerId.equals(s(row, "userId"))) {
						ids.add(s(row, "friendId"));
					}
				}
				return ids;
			}

			/** Posts of these users, newest first (the later stored first among equal times). */
			List<Map<String, Object>> posts(List<String> userIds) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> row : store.table("posts")) {
					if (userIds.contains(s(row, "userId"))) {
						rows.add(0, row);
					}
				}
				Collections.sort(rows, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> a, Map<String, Object> c) {
						return Long.compare(millis(c.get("time")), millis(a.get("time")));
					}
				});
				return rows;
			}

			List<Map<String, Object>> comments(String viewerId, String infoId) {
				List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> c : store.table("circleComments")) {
					if (infoId.equals(s(c, "infoId"))) {
						Map<String, Object> m = new LinkedHashMap<String, Object>();
						m.put("commentId", s(c, "commentId"));
						put(m, "", viewerId, s(c, "userId"));
						put(m, "target", viewerId, s(c, "targetUserId"));
						m.put("parentCommentId", s(c, "parentCommentId"));
						m.put("content", s(c, "content"));
						m.put("addTime", String.valueOf(millis(c.get("time"))));
						out.add(m);
					}
				}
				return out;
			}

			List<Map<String, Object>> zans(String viewerId, String infoId) {
				List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> z : store.table("zans")) {
					if (infoId.equals(s(z, "infoId"))) {
						Map<String, Object> m = new LinkedHashMap<String, Object>();
						put(m, "", viewerId, s(z, "userId"));
						out.add(m);
					}
				}
				return out;
			}

			/** One post as the feed parses it: every key of every type, with its author, likes and comments. */
			Map<String, Object> info(String viewerId, Map<String, Object> post) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				put(m, "", viewerId, s(post, "userId"));
				String infoId = s(post, "postId");
				m.put("infoId", infoId);
				m.put("infoContent", s(post, "content"));
				m.put("addTime", String.valueOf(millis(post.get("time"))));
				m.put("typeId", post.get("typeId") == null ? "0" : s(post, "typeId"));
				for (String key : new String[] { "productImage", "shareDesc", "shareUrl", "barCode", "productName",
						"sharedPlace", "sharedId", "sharedTypeId" }) {
					m.put(key, s(post, key));
				}
				m.put("sharedTime", String.valueOf(millis(post.get("sharedTime"))));
				Object files = post.get("files");
				m.put("files", files instanceof List ? files : new ArrayList<Object>());
				m.put("commentList", comments(viewerId, infoId));
				m.put("zanList", zans(viewerId, infoId));
				return m;
			}

			Map<String, Object> head(String viewerId, String userId) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				put(m, "", viewerId, userId);
				m.put("uploadBackImage", s(user(userId), "uploadBackImage"));
				return m;
			}

			/** The users near a place (their last stored position), nearest first, without the asker. */
			List<Map<String, Object>> near(String askerId, String lng, String lat) {
				final Map<Map<String, Object>, Double> far = new LinkedHashMap<Map<String, Object>, Double>();
				for (Map<String, Object> u : store.table("users")) {
					double d = distanceKm(lng, lat, s(u, "lng"), s(u, "lat"));
					if (!askerId.equals(s(u, "userId")) && d >= 0 && d <= NEAR_KM) {
						far.put(u, d);
					}
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(far.keySet());
				Collections.sort(rows, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> a, Map<String, Object> c) {
						return Double.compare(far.get(a), far.get(c));
					}
				});
				return rows;
			}

			Map<String, Object> card(Map<String, Object> u) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("userId", s(u, "userId"));
				m.put("userName", s(u, "userName"));
				m.put("alias", s(u, "alias"));
				m.put("headImg", s(u, "headimg"));
				m.put("sex", s(u, "sex"));
				m.put("signature", s(u, "signature"));
				return m;
			}

			/** Creators and joiners of the datings near a place. */
			List<Map<String, Object>> nearDatings(String askerId, String lng, String lat) {
				List<String> ids = new ArrayList<String>();
				for (Map<String, Object> d : store.table("datings")) {
					double km = distanceKm(lng, lat, s(d, "lng"), s(d, "lat"));
					if (km < 0 || km > NEAR_KM) {
						continue;
					}
					List<String> people = new ArrayList<String>();
					people.add(s(d, "userId"));
					for (Map<String, Object> j : store.table("datingJoins")) {
						if (s(d, "datingId").equals(s(j, "datingId"))) {
							people.add(s(j, "userId"));
						}
					}
					for (String id : people) {
						if (!ids.contains(id) && !askerId.equals(id) && user(id) != null) {
							ids.add(id);
						}
					}
				}
				List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
				for (String id : ids) {
					out.add(card(user(id)));
				}
				return out;
			}

			void push(String userId, String type, String message, Map<String, Object> more) {
				Map<String, Object> u = user(userId);
				if (u == null) {
					return;
				}
				Map<String, Object> extras = new LinkedHashMap<String, Object>();
				extras.put("type", type);
				if (more != null) {
					extras.putAll(more);
				}
				b.push(s(u, "userName"), message, extras);
			}
		}
		final People people = new People();

		// the circle feed: my posts and my friends' posts
		b.on("/jzj/getMyFriendInformationNew", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String me = f.get("userId");
				if (people.user(me) == null) {
					return Backend.fail("用户不存在");
				}
				List<String> circle = people.circleOf(me);
				List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> post : Backend.page(people.posts(circle), f.get("page"), f.get("pageSize"), 10)) {
					infos.add(people.info(me, post));
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("isHaveFriend", circle.size() > 1 ? "true" : "false");
				data.put("userHeadResult", people.head(me, me));
				data.put("infos", infos);
				return Backend.ok(data);
			}
		});

		// one user's page: all posts for a friend or oneself, the newest 3 for others
		b.on("/jzj/getMyInformationNew", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String me = f.get("userId"), target = f.get("targetUserId");
				if (people.user(target) == null) {
					return Backend.fail("用户不存在");
				}
				List<String> one = new ArrayList<String>();
				one.add(target);
				List<Map<String, Object>> posts = people.posts(one);
				if (!me.equals(target) && friendRow(store, me, target) == null && posts.size() > 3) {
					posts = posts.subList(0, 3);
				}
				List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> post : Backend.page(posts, f.get("page"), f.get("pageSize"), 10)) {
					infos.add(people.info(me, post));
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("userHeadResult", people.head(me, target));
				data.put("infos", infos);
				return Backend.ok(data);
			}
		});

		// my posts with replies (comments, likes) from others that I have not seen yet; they count as seen now
		b.on("/jzj/getMyNewReplyInfomation", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String me = f.get("userId");
				if (people.user(me) == null) {
					return Backend.fail("用户不存在");
				}
				List<String> one = new ArrayList<String>();
				one.add(me);
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> post : people.posts(one)) {
					boolean fresh = false;
					for (String table : new String[] { "circleComments", "zans" }) {
						for (Map<String, Object> r : store.table(table)) {
							if (s(post, "postId").equals(s(r, "infoId")) && "0".equals(s(r, "seen"))) {
								r.put("seen", "1");
								fresh = true;
							}
						}
					}
					if (fresh) {
						data.add(people.info(me, post));
					}
				}
				return Backend.ok(data);
			}
		});

		// the comments of one post (the details screen)
		b.on("/jzj/getInformationCommentByInfoId", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (store.find("posts", "postId", f.get("infoId")) == null) {
					return Backend.fail("动态不存在");
				}
				return Backend.ok(people.comments(f.get("userId"), f.get("infoId")));
			}
		});

		b.on("/jzj/addInformationSingle", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (people.user(f.get("userId")) == null || f.get("content").trim().isEmpty()) {
					return Backend.answer(false, "0", "内容不能为空");
				}
				return Backend.ok(addPost(store, f.get("userId"), f.get("content"), new ArrayList<Object>()));
			}
		});

		// text and photos (uploaded files)
		b.on("/jzj/addInformationBoth", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				List<Object> files = new ArrayList<Object>(f.uploads.values());
				if (people.user(f.get("userId")) == null || (f.get("content").trim().isEmpty() && files.isEmpty())) {
					return Backend.answer(false, "0", "内容不能为空");
				}
				return Backend.ok(addPost(store, f.get("userId"), f.get("content"), files));
			}
		});

		b.on("/jzj/deleteInformationById", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> post = store.find("posts", "postId", f.get("infoId"));
				if (post == null || !f.get("userId").equals(s(post, "userId"))) {
					return Backend.answer(false, "0", "只能删除自己的动态");
				}
				store.table("posts").remove(post);
				return Backend.ok("1");
			}
		});

		b.on("/jzj/zan", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String me = f.get("userId"), infoId = f.get("infoId");
				Map<String, Object> post = store.find("posts", "postId", infoId);
				if (post == null || people.user(me) == null) {
					return Backend.answer(false, "0", "动态不存在");
				}
				for (Map<String, Object> z : store.table("zans")) {
					if (infoId.equals(s(z, "infoId")) && me.equals(s(z, "userId"))) {
						return Backend.answer(false, "0", "已经赞过");
					}
				}
				Map<String, Object> zan = new LinkedHashMap<String, Object>();
				zan.put("infoId", infoId);
				zan.put("userId", me);
				zan.put("time", Backend.now());
				boolean other = !me.equals(s(post, "userId"));
				zan.put("seen", other ? "0" : "1");
				store.table("zans").add(zan);
				if (other) {
					Map<String, Object> more = new LinkedHashMap<String, Object>();
					more.put("infoId", infoId);
					people.push(s(post, "userId"), "2_2", "有人赞了您的动态", more);
				}
				return Backend.ok("1");
			}
		});

		b.on("/jzj/deleteZan", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				for (Map<String, Object> z : store.table("zans")) {
					if (f.get("infoId").equals(s(z, "infoId")) && f.get("userId").equals(s(z, "userId"))) {
						store.table("zans").remove(z);
						return Backend.ok("1");
					}
				}
				return Backend.answer(false, "0", "没有赞过");
			}
		});

		// a comment (parentCommentId "0") or a reply to a comment
		b.on("/jzj/addEachComment", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String me = f.get("userId"), infoId = f.get("infoId"), parent = f.get("parentCommentId");
				Map<String, Object> post = store.find("posts", "postId", infoId);
				if (post == null || people.user(me) == null || f.get("content").trim().isEmpty()) {
					return Backend.fail("评论失败");
				}
				Map<String, Object> target = "0".equals(parent) || parent.isEmpty() ? null
						: store.find("circleComments", "commentId", parent);
				if (!("0".equals(parent) || parent.isEmpty()) && target == null) {
					return Backend.fail("评论不存在");
				}
				Map<String, Object> c = new LinkedHashMap<String, Object>();
				c.put("commentId", store.nextId());
				c.put("infoId", infoId);
				c.put("userId", me);
				c.put("parentCommentId", target == null ? "0" : parent);
				c.put("targetUserId", target == null ? "" : s(target, "userId"));
				c.put("content", f.get("content"));
				c.put("time", Backend.now());
				c.put("title", s(post, "content"));
				boolean other = !me.equals(s(post, "userId"));
				c.put("seen", other ? "0" : "1");
				store.table("circleComments").add(c);
				if (other) {
					Map<String, Object> more = new LinkedHashMap<String, Object>();
					more.put("infoId", infoId);
					people.push(s(post, "userId"), "2_1", "有人评论了您的动态", more);
				}
				return Backend.ok(c.get("commentId"));
			}
		});

		// recommended people for a user without friends: by sex ("0" men, "1" women, "2" all), nearest first
		b.on("/jzj/getRecommendUserForNewUser", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String sex = f.get("sex"), lng = f.get("lng"), lat = f.get("lat");
				final Map<Map<String, Object>, Double> far = new LinkedHashMap<Map<String, Object>, Double>();
				for (Map<String, Object> u : store.table("users")) {
					if ("2".equals(sex) || sex.equals(s(u, "sex"))) {
						far.put(u, distanceKm(lng, lat, s(u, "lng"), s(u, "lat")));
					}
				}
				// the nearest first; users with no stored position after them, the newest first
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(far.keySet());
				Collections.reverse(rows);
				Collections.sort(rows, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> a, Map<String, Object> c) {
						double x = far.get(a), y = far.get(c);
						return x < 0 || y < 0 ? Double.compare(y, x) : Double.compare(x, y);
					}
				});
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> u : rows) {
					Map<String, Object> m = people.card(u);
					double d = far.get(u);
					m.put("distance", d < 0 ? "" : String.format(java.util.Locale.US, "%.3f", d));
					data.add(m);
				}
				return Backend.ok(data);
			}
		});

		// one user by phone or name (the app upper-cases the input)
		b.on("/personcentral/searchUserByTelOrName", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String name = f.get("name").trim();
				for (Map<String, Object> u : store.table("users")) {
					if (!name.isEmpty() && (name.equalsIgnoreCase(s(u, "userName"))
							|| name.equals(s(u, "mobilePhone")) || name.equalsIgnoreCase(s(u, "alias")))) {
						return Backend.ok(people.card(u));
					}
				}
				return Backend.answer(true, "", "该用户不存在");
			}
		});

		// nearby people (their last stored position) and up to a few people of nearby datings
		b.on("/jzj/getNearPersionNew", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String me = f.get("userId");
				List<Map<String, Object>> nearUsers = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> u : Backend.page(people.near(me, f.get("lng"), f.get("lat")), f.get("page"),
						f.get("pageSize"), 20)) {
					nearUsers.add(people.card(u));
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("activityNearUserResultList", people.nearDatings(me, f.get("lng"), f.get("lat")));
				data.put("nearUserResultList", nearUsers);
				return Backend.ok(data);
			}
		});

		b.on("/jzj/getActivityNearPersion", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				return Backend.ok(people.nearDatings(f.get("userId"), f.get("lng"), f.get("lat")));
			}
		});

		// another user's card
		b.on("/personcentral/getUserHeadByUserId", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String me = f.get("userId"), target = f.get("targetUserId");
				Map<String, Object> u = people.user(target);
				if (u == null) {
					return Backend.answer(false, "", "用户不存在");
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				people.put(data, "", me, target);
				data.put("sex", s(u, "sex"));
				for (String key : new String[] { "address", "province", "city", "district", "signature" }) {
					data.put(key, s(u, key));
				}
				data.put("isFriend", friendRow(store, me, target) != null ? "true" : "false");
				boolean asked = false;
				for (Map<String, Object> r : store.table("friendRequests")) {
					asked |= me.equals(s(r, "fromUserId")) && target.equals(s(r, "toUserId")) && "0".equals(s(r, "state"));
				}
				data.put("isAddBefor", asked ? "true" : "false");
				List<Object> files = new ArrayList<Object>();
				List<String> one = new ArrayList<String>();
				one.add(target);
				for (Map<String, Object> post : people.posts(one)) {
					if (post.get("files") instanceof List) {
						files.addAll((List<?>) post.get("files"));
					}
				}
				data.put("infomationFiles", files.size() > 3 ? files.subList(0, 3) : files);
				return Backend.ok(data);
			}
		});

		// a remark name for a friend
		b.on("/personcentral/addUserReName", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> row = friendRow(store, f.get("userId"), f.get("targetUserId"));
				if (row == null) {
					return Backend.answer(false, "", "对方不是您的好友");
				}
				row.put("reName", f.get("reName"));
				return Backend.ok("1");
			}
		});

		b.on("/jzj/deleteFriendByBothUserId", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> mine = friendRow(store, f.get("userId"), f.get("friendId"));
				Map<String, Object> theirs = friendRow(store, f.get("friendId"), f.get("userId"));
				if (mine == null) {
					return Backend.fail("对方不是您的好友");
				}
				store.table("friends").remove(mine);
				store.table("friends").remove(theirs);
				return Backend.ok("1");
			}
		});

		b.on("/system/reportUser", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (people.user(f.get("reportedUserId")) == null || f.get("reason").trim().isEmpty()) {
					return Backend.fail("举报失败");
				}
				Map<String, Object> r = new LinkedHashMap<String, Object>();
				r.put("reportId", store.nextId());
				r.put("userId", f.get("userId"));
				r.put("reportedUserId", f.get("reportedUserId"));
				r.put("reason", f.get("reason"));
				r.put("time", Backend.now());
				store.table("reports").add(r);
				return Backend.ok("1");
			}
		});

		// a letter (or the reply to one): stored, the receiver gets a 3_1 push
		b.on("/feedback/addFeedBack", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String me = f.get("userId"), to = f.get("targetUserId");
				String type = f.get("type").isEmpty() ? "1" : f.get("type");
				if (people.user(me) == null || people.user(to) == null || f.get("content").trim().isEmpty()) {
					return Backend.answer(false, "0", "发送失败");
				}
				if (!"1".equals(type)) {
					// a letter with a red packet needs the wallet, whose paths are hidden
					return Backend.answer(false, "0", "暂不支持");
				}
				Map<String, Object> parent = store.find("letters", "letterId", f.get("parentId"));
				if (!f.get("parentId").isEmpty() && !"0".equals(f.get("parentId")) && (parent == null
						|| !(me.equals(s(parent, "toUserId")) && to.equals(s(parent, "fromUserId"))))) {
					return Backend.answer(false, "0", "私信不存在");
				}
				Map<String, Object> l = new LinkedHashMap<String, Object>();
				l.put("letterId", store.nextId());
				l.put("fromUserId", me);
				l.put("toUserId", to);
				l.put("content", f.get("content"));
				l.put("time", Backend.now());
				l.put("read", "0");
				l.put("parentId", f.get("parentId").isEmpty() ? "0" : f.get("parentId"));
				l.put("typeId", type);
				store.table("letters").add(l);
				Map<String, Object> more = new LinkedHashMap<String, Object>();
				more.put("headImage", s(people.user(me), "headimg"));
				people.push(to, "3_1", "您有一封新私信", more);
				return Backend.ok(l.get("letterId"));
			}
		});

		// the letters I received, newest first
		b.on("/feedback/getMyFeedBack", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String me = f.get("userId");
				if (people.user(me) == null) {
					return Backend.fail("用户不存在");
				}
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> l : store.table("letters")) {
					if (me.equals(s(l, "toUserId"))) {
						data.add(0, letter(store, me, l));
					}
				}
				return Backend.ok(data);
			}
		});

		// one letter (its receiver reads it: it counts as read)
		b.on("/feedback/getFeedBackById", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> l = store.find("letters", "letterId", f.get("feedBackId"));
				String me = f.get("userId");
				if (l == null || !(me.equals(s(l, "toUserId")) || me.equals(s(l, "fromUserId")))) {
					return Backend.fail("私信不存在");
				}
				if (me.equals(s(l, "toUserId"))) {
					l.put("read", "1");
				}
				return Backend.ok(letter(store, me, l));
			}
		});

		// the winners' line of the shake screen (seed catalogue: the reward shake's own path is hidden)
		b.on("/jzj/getUserShakeReward", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(store.table("shakeRewards"));
				Collections.reverse(rows);
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> r : Backend.page(rows, f.get("page"), f.get("pageSize"), 20)) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					for (String key : new String[] { "userName", "alias", "type", "amount" }) {
						m.put(key, s(r, key));
					}
					data.add(m);
				}
				return Backend.ok(data);
			}
		});
	}

	static String addPost(Backend.Store store, String userId, String content, List<Object> files) {
		Map<String, Object> post = new LinkedHashMap<String, Object>();
		post.put("postId", store.nextId());
		post.put("userId", userId);
		post.put("content", content);
		post.put("time", Backend.now());
		post.put("typeId", "0");
		post.put("files", files);
		store.table("posts").add(post);
		return (String) post.get("postId");
	}

	static Map<String, Object> letter(Backend.Store store, String viewerId, Map<String, Object> l) {
		Map<String, Object> u = store.find("users", "userId", s(l, "fromUserId"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("feedBackId", s(l, "letterId"));
		m.put("userId", s(l, "fromUserId"));
		m.put("userName", s(u, "userName"));
		m.put("userAlias", s(u, "alias"));
		m.put("userReName", s(friendRow(store, viewerId, s(l, "fromUserId")), "reName"));
		m.put("userHeadImage", s(u, "headimg"));
		m.put("content", s(l, "content"));
		m.put("typeId", s(l, "typeId"));
		m.put("amount", "0");
		m.put("read", s(l, "read"));
		m.put("time", s(l, "time"));
		return m;
	}
}
