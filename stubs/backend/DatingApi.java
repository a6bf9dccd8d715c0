/*
 * Backend stand-in (see Backend): datings (activities): feeds, detail, sign-up, votes, comments, create and manage.
 * Tables: datings {datingId, userId, title, typeId, time, lng, lat, and the fields the screens send and read},
 * datingJoins {applyId, datingId, userId, name, telPhone, ... isPass}, datingVotes {voteId, datingId, userId,
 * optionIds}, datingZans {datingId, userId}, datingComments {commentId, userId, content, time, title, datingId,
 * files}, datingReports {datingId, userId, reason}. Times the screens read are epoch milliseconds.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DatingApi {

	private static final Gson GSON = new Gson();

	/** A time as the screens send it (ms, or text yyyy-MM-dd HH:mm:ss) as epoch ms text; "" when empty or bad. */
	static String ms(Object time) {
		String t = time == null ? "" : String.valueOf(time).trim();
		if (t.matches("\\d+")) {
			return t;
		}
		try {
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t).getTime());
		} catch (Exception e) {
			return "";
		}
	}

	static String s(Map<String, Object> row, String key) {
		Object v = row == null ? null : row.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	static Map<String, Object> parse(String json) {
		try {
			Map<String, Object> m = GSON.fromJson(json, new TypeToken<Map<String, Object>>() {
			}.getType());
			return m == null ? new LinkedHashMap<String, Object>() : m;
		} catch (Exception e) {
			return new LinkedHashMap<String, Object>();
		}
	}

	static List<Map<String, Object>> rows(Backend.Store store, String table, String datId) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : store.table(table)) {
			if (datId.equals(s(row, "datingId"))) {
				rows.add(row);
			}
		}
		return rows;
	}

	static <T> List<T> newestFirst(List<T> rows) {
		List<T> copy = new ArrayList<T>(rows);
		Collections.reverse(copy);
		return copy;
	}

	/** A row of the activity lists (home, nearby, category, mine, joined); a row another area made gets its times. */
	static Map<String, Object> listRow(Map<String, Object> d) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		String added = ms(d.get("addDateTime")).isEmpty() ? ms(d.get("time")) : ms(d.get("addDateTime"));
		added = added.isEmpty() ? "0" : added;
		row.put("datId", s(d, "datingId"));
		row.put("imageAddress", s(d, "imageAddress"));
		row.put("theme", s(d, "theme").isEmpty() ? s(d, "title") : s(d, "theme"));
		row.put("address", s(d, "address"));
		row.put("province", s(d, "province"));
		row.put("city", s(d, "city"));
		row.put("district", s(d, "district"));
		row.put("datingTime", ms(d.get("datingTime")).isEmpty() ? added : ms(d.get("datingTime")));
		row.put("addDateTime", added);
		row.put("typeId", s(d, "typeId"));
		row.put("voteIsNoName", s(d, "voteIsNoName").isEmpty() ? "0" : s(d, "voteIsNoName"));
		return row;
	}

	static List<Map<String, Object>> listRows(List<Map<String, Object>> datings) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : datings) {
			rows.add(listRow(d));
		}
		return rows;
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static void register(final Backend b) {
		final Backend.Store store = b.store;

		final Backend.Handler newest = new Backend.Handler() {
			public Object handle(Backend.Form f) {
				return Backend.ok(listRows(Backend.page(newestFirst(store.table("datings")), f.get("page"),
						f.get("pageSize"), 10)));
			}
		};
		b.on("/dating/getNewDating", newest);

		b.on("/starting/addUserLngLat", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> user = store.find("users", "userId", f.get("userId"));
				if (user == null || f.get("lng").isEmpty() || f.get("lat").isEmpty()) {
					return Backend.fail("位置上传失败");
				}
				user.put("lng", f.get("lng"));
				user.put("lat", f.get("lat"));
				return Backend.ok("true");
			}
		});

		b.on("/dating/getNearDating", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				final double lat, lng;
				try {
					lat = Double.parseDouble(f.get("lat"));
					lng = Double.parseDouble(f.get("lng"));
				} catch (NumberFormatException e) {
					return Backend.fail("没有位置");
				}
				List<Map<String, Object>> placed = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> d : store.table("datings")) {
					if (s(d, "lat").matches("-?[\\d.]+") && s(d, "lng").matches("-?[\\d.]+")) {
						placed.add(d);
					}
				}
				Collections.sort(placed, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> x, Map<String, Object> y) {
						return Double.compare(distance(lat, lng, Double.parseDouble(s(x, "lat")), Double.parseDouble(s(x, "lng"))),
								distance(lat, lng, Double.parseDouble(s(y, "lat")), Double.parseDouble(s(y, "lng"))));
					}
				});
				return Backend.ok(listRows(Backend.page(placed, f.get("page"), f.get("pageSize"), 10)));
			}
		});

		b.on("/dating/findDatingByTypeId", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (f.get("typeId").isEmpty()) {
					return Backend.fail("没有分类");
				}
				List<Map<String, Object>> kind = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> d : newestFirst(store.table("datings"))) {
					if (f.get("typeId").equals(s(d, "typeId"))) {
						kind.add(d);
					}
				}
				return Backend.ok(listRows(Backend.page(kind, f.get("page"), f.get("pageSize"), 10)));
			}
		});

		b.on("/dating/getDatingDetail", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> d = store.find("datings", "datingId", f.get("datId"));
				if (d == null) {
					return Backend.fail("活动不存在");
				}
				String datId = s(d, "datingId"), userId = f.get("userId");
				d.put("browseCount", Integer.parseInt("0" + s(d, "browseCount")) + 1);
				Map<String, Object> owner = store.find("users", "userId", s(d, "userId"));
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				for (String key : new String[] { "theme", "province", "city", "district", "address", "limitCount",
						"content2", "payType", "datingSponsor", "datingContractors", "datingMoneyStr", "datingMoney",
						"link", "redGetTypeId", "datingStartTime", "datingEndTime", "applyStartTime", "applyEndTime",
						"allowShenHeApply", "voteType", "voteIsNoName", "browseCount" }) {
					data.put(key, s(d, key));
				}
				data.put("alias", s(owner, "alias"));
				data.put("userName", s(owner, "userName"));
				data.put("headImg", s(owner, "headimg"));
				data.put("mobilePhone", s(d, "mobilePhone").isEmpty() ? s(owner, "mobilePhone") : s(d, "mobilePhone"));
				List<Map<String, Object>> comments = newestFirst(rows(store, "datingComments", datId));
				List<Map<String, Object>> joins = rows(store, "datingJoins", datId);
				List<Map<String, Object>> votes = rows(store, "datingVotes", datId);
				List<Map<String, Object>> zans = rows(store, "datingZans", datId);
				data.put("commentCount", String.valueOf(comments.size()));
				data.put("applyCount", String.valueOf(joins.size()));
				data.put("joinCount", String.valueOf(votes.size()));
				data.put("zanCount", String.valueOf(zans.size()));
				boolean zan = false, voted = false;
				for (Map<String, Object> z : zans) {
					zan |= userId.equals(s(z, "userId"));
				}
				for (Map<String, Object> v : votes) {
					voted |= userId.equals(s(v, "userId"));
				}
				data.put("isZan", String.valueOf(zan));
				data.put("isVote", voted ? "1" : "0");
				data.put("isGetRed", "false");
				data.put("comments", commentRows(store, Backend.page(comments, "1", "10", 10)));
				List<Map<String, Object>> needs = new ArrayList<Map<String, Object>>();
				for (Object id : list(d.get("applyNeedIds"))) {
					Map<String, Object> need = new LinkedHashMap<String, Object>();
					need.put("needId", String.valueOf(id));
					needs.add(need);
				}
				data.put("applyNeeds", needs);
				data.put("imageFiles", list(d.get("imageFiles")));
				data.put("applyUsersNew", applyRows(store, Backend.page(joins, "1", "10", 10)));
				data.put("voteOptions", optionRows(d, votes));
				return Backend.ok(data);
			}
		});

		b.on("/dating/applyDating", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> d = store.find("datings", "datingId", f.get("datId"));
				if (d == null) {
					return Backend.fail("活动不存在");
				}
				if (f.get("name").isEmpty()) {
					return Backend.fail("请填写姓名");
				}
				if (f.get("telPhone").isEmpty()) {
					return Backend.fail("请填写电话号码");
				}
				List<Map<String, Object>> joins = rows(store, "datingJoins", s(d, "datingId"));
				if (s(d, "limitCount").matches("\\d+") && joins.size() >= Integer.parseInt(s(d, "limitCount"))) {
					return Backend.fail("抱歉，名额已满，看看其他活动吧！");
				}
				long now = System.currentTimeMillis();
				if ((!ms(d.get("applyStartTime")).isEmpty() && now < Long.parseLong(ms(d.get("applyStartTime"))))
						|| (!ms(d.get("applyEndTime")).isEmpty() && now > Long.parseLong(ms(d.get("applyEndTime"))))) {
					return Backend.fail("不在报名时间内");
				}
				for (Map<String, Object> j : joins) {
					if (f.get("telPhone").equals(s(j, "telPhone"))) {
						return Backend.fail("该电话号码已报名");
					}
				}
				Map<String, Object> join = new LinkedHashMap<String, Object>();
				join.put("applyId", store.nextId());
				join.put("datingId", s(d, "datingId"));
				join.put("userId", f.get("userId"));
				for (String key : new String[] { "name", "telPhone", "company", "email", "job", "sex", "age", "ps" }) {
					join.put(key, f.get(key));
				}
				// an activity that reviews its applicants ("1") keeps them waiting until the organiser passes them
				join.put("isPass", "1".equals(s(d, "allowShenHeApply")) ? "0" : "1");
				join.put("time", Backend.now());
				join.put("addTime", String.valueOf(now));
				store.table("datingJoins").add(join);
				return Backend.ok("true");
			}
		});

		b.on("/dating/zanDating", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> d = store.find("datings", "datingId", f.get("datId"));
				if (d == null || f.get("userId").isEmpty()) {
					return Backend.fail("点赞失败");
				}
				for (Map<String, Object> z : rows(store, "datingZans", s(d, "datingId"))) {
					if (f.get("userId").equals(s(z, "userId"))) {
						return Backend.fail("已经赞过了");
					}
				}
				Map<String, Object> zan = new LinkedHashMap<String, Object>();
				zan.put("datingId", s(d, "datingId"));
				zan.put("userId", f.get("userId"));
				zan.put("time", Backend.now());
				zan.put("addTime", String.valueOf(System.currentTimeMillis()));
				store.table("datingZans").add(zan);
				return Backend.ok("true");
			}
		});

		b.on("/dating/cancelZanDating", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				for (Map<String, Object> z : rows(store, "datingZans", f.get("datId"))) {
					if (f.get("userId").equals(s(z, "userId"))) {
						store.table("datingZans").remove(z);
						return Backend.ok("true");
					}
				}
				return Backend.fail("没有赞过");
			}
		});

		b.on("/dating/reportDating", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> d = store.find("datings", "datingId", f.get("datId"));
				if (d == null || f.get("reason").trim().isEmpty()) {
					return Backend.fail("举报失败");
				}
				Map<String, Object> report = new LinkedHashMap<String, Object>();
				report.put("datingId", s(d, "datingId"));
				report.put("userId", f.get("userId"));
				report.put("reason", f.get("reason"));
				report.put("time", Backend.now());
				store.table("datingReports").add(report);
				return Backend.ok("true");
			}
		});

		b.on("/dating/addDatingCommentWithPic", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> value = parse(f.get("value"));
				Map<String, Object> d = store.find("datings", "datingId", s(value, "datId"));
				if (d == null || store.find("users", "userId", s(value, "userId")) == null) {
					return Backend.fail("评论失败");
				}
				if (s(value, "content").trim().isEmpty() && f.uploads.isEmpty()) {
					return Backend.fail("请输入评论内容");
				}
				Map<String, Object> comment = new LinkedHashMap<String, Object>();
				comment.put("commentId", store.nextId());
				comment.put("userId", s(value, "userId"));
				comment.put("content", s(value, "content"));
				comment.put("time", Backend.now());
				comment.put("title", s(d, "theme"));
				comment.put("datingId", s(d, "datingId"));
				comment.put("files", new ArrayList<String>(f.uploads.values()));
				comment.put("addTime", String.valueOf(System.currentTimeMillis()));
				store.table("datingComments").add(comment);
				return Backend.ok("true");
			}
		});

		b.on("/dating/getMoreDatingComments", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (store.find("datings", "datingId", f.get("datId")) == null) {
					return Backend.fail("活动不存在");
				}
				return Backend.ok(commentRows(store, Backend.page(newestFirst(rows(store, "datingComments",
						f.get("datId"))), f.get("page"), f.get("pageSize"), 10)));
			}
		});

		b.on("/dating/getMoreDatingApplyUsers", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (store.find("datings", "datingId", f.get("datId")) == null) {
					return Backend.fail("活动不存在");
				}
				return Backend.ok(applyRows(store, Backend.page(rows(store, "datingJoins", f.get("datId")),
						f.get("page"), f.get("pageSize"), 10)));
			}
		});

		// an image uploaded alone (the rich-text body, a vote option): data is a JSON string with imageAddr
		Backend.Handler image = new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (f.uploads.isEmpty()) {
					return Backend.fail("没有图片");
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("imageAddr", f.uploads.values().iterator().next());
				return Backend.ok(b.json(data));
			}
		};
		b.on("/dating/commitImageUpload", image);
		b.on("/image/voteUploadOptionImage", image);

		b.on("/dating/addDatingNew", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> value = parse(f.get("value"));
				if (store.find("users", "userId", s(value, "userId")) == null || s(value, "theme").isEmpty()
						|| ms(value.get("datingStartTime")).isEmpty() || ms(value.get("datingEndTime")).isEmpty()
						|| f.uploads.isEmpty()) {
					return Backend.fail("发表失败");
				}
				Map<String, Object> d = newDating(store, value, f);
				d.put("typeId", s(value, "typeId"));
				for (String key : new String[] { "province", "city", "district", "address", "limitCount", "content2",
						"payType", "datingMoneyStr", "datingMoney", "mobilePhone", "datingSponsor",
						"datingContractors", "allowPush", "synchroJzj", "allowShenHeApply", "allowEveryOneSee" }) {
					d.put(key, s(value, key));
				}
				d.put("datingStartTime", ms(value.get("datingStartTime")));
				d.put("datingEndTime", ms(value.get("datingEndTime")));
				d.put("datingTime", ms(value.get("datingStartTime")));
				d.put("applyStartTime", ms(value.get("applyStartTime")));
				d.put("applyEndTime", ms(value.get("applyEndTime")));
				d.put("applyNeedIds", list(value.get("applyNeedIds")));
				store.table("datings").add(d);
				return Backend.ok("true");
			}
		});

		b.on("/dating/addDatingVote", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> value = parse(f.get("value"));
				List<Object> given = list(value.get("voteOptions"));
				if (store.find("users", "userId", s(value, "userId")) == null || s(value, "theme").isEmpty()
						|| given.size() < 2 || f.uploads.isEmpty()) {
					return Backend.fail("发表失败");
				}
				Map<String, Object> d = newDating(store, value, f);
				d.put("typeId", "9");
				d.put("content2", s(value, "content2"));
				d.put("voteType", "2".equals(s(value, "voteType")) ? "2" : "1");
				d.put("voteIsNoName", "1".equals(s(value, "voteIsNoName")) ? "1" : "0");
				d.put("datingTime", s(d, "addDateTime"));
				List<Map<String, Object>> options = new ArrayList<Map<String, Object>>();
				for (Object o : given) {
					Map<String, Object> option = new LinkedHashMap<String, Object>();
					option.put("optionId", store.nextId());
					option.put("option", o instanceof Map ? s(cast(o), "option") : "");
					option.put("optionImageUrl", o instanceof Map ? s(cast(o), "optionImageUrl") : "");
					options.add(option);
				}
				d.put("voteOptions", options);
				store.table("datings").add(d);
				return Backend.ok("true");
			}
		});

		b.on("/dating/executeVote", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> d = store.find("datings", "datingId", f.get("datId"));
				if (d == null || !"9".equals(s(d, "typeId")) || f.get("userId").isEmpty()) {
					return Backend.fail("投票失败");
				}
				List<String> chosen = new ArrayList<String>();
				for (String id : f.get("optionIds").split(",")) {
					if (!id.trim().isEmpty() && !chosen.contains(id.trim())) {
						chosen.add(id.trim());
					}
				}
				List<String> known = new ArrayList<String>();
				for (Object o : list(d.get("voteOptions"))) {
					known.add(s(cast(o), "optionId"));
				}
				if (chosen.isEmpty() || !known.containsAll(chosen)) {
					return Backend.fail("请选择投票选项");
				}
				if ("1".equals(s(d, "voteType")) && chosen.size() > 1) {
					return Backend.fail("只能选择一项");
				}
				for (Map<String, Object> v : rows(store, "datingVotes", s(d, "datingId"))) {
					if (f.get("userId").equals(s(v, "userId"))) {
						return Backend.fail("您已经投过票了");
					}
				}
				Map<String, Object> vote = new LinkedHashMap<String, Object>();
				vote.put("voteId", store.nextId());
				vote.put("datingId", s(d, "datingId"));
				vote.put("userId", f.get("userId"));
				vote.put("optionIds", chosen);
				vote.put("time", Backend.now());
				vote.put("addTime", String.valueOf(System.currentTimeMillis()));
				store.table("datingVotes").add(vote);
				return Backend.ok("true");
			}
		});

		b.on("/dating/getMyPushOneDating", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> d = store.find("datings", "datingId", f.get("datId"));
				if (d == null) {
					return Backend.fail("活动不存在");
				}
				String datId = s(d, "datingId");
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("theme", s(d, "theme"));
				data.put("applyCount", String.valueOf(rows(store, "datingJoins", datId).size()));
				data.put("joinCount", String.valueOf(rows(store, "datingVotes", datId).size()));
				data.put("zanCount", String.valueOf(rows(store, "datingZans", datId).size()));
				data.put("browseCount", s(d, "browseCount"));
				data.put("commentCount", String.valueOf(rows(store, "datingComments", datId).size()));
				data.put("reportedCount", String.valueOf(rows(store, "datingReports", datId).size()));
				data.put("applyStartTime", s(d, "applyStartTime"));
				data.put("applyEndTime", s(d, "applyEndTime"));
				data.put("imageAddress", s(d, "imageAddress"));
				data.put("voteIsNoName", s(d, "voteIsNoName"));
				return Backend.ok(data);
			}
		});

		b.on("/dating/updateDatingTheme", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> d = store.find("datings", "datingId", f.get("datId"));
				if (d == null || !s(d, "userId").equals(f.get("userId")) || f.get("theme").trim().isEmpty()) {
					return Backend.fail("修改失败");
				}
				d.put("theme", f.get("theme"));
				d.put("title", f.get("theme"));
				return Backend.ok("true");
			}
		});

		b.on("/dating/updateDatingApplyTime", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> d = store.find("datings", "datingId", f.get("datId"));
				String start = ms(f.get("applyStartTime")), end = ms(f.get("applyEndTime"));
				if (d == null || !s(d, "userId").equals(f.get("userId")) || start.isEmpty() || end.isEmpty()) {
					return Backend.fail("修改失败");
				}
				d.put("applyStartTime", start);
				d.put("applyEndTime", end);
				return Backend.ok("true");
			}
		});

		b.on("/dating/getMyPushDatingApplyUsers", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (store.find("datings", "datingId", f.get("datId")) == null) {
					return Backend.fail("活动不存在");
				}
				List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> j : Backend.page(rows(store, "datingJoins", f.get("datId")), f.get("page"),
						f.get("pageSize"), 10)) {
					Map<String, Object> row = new LinkedHashMap<String, Object>(applyRow(store, j));
					for (String key : new String[] { "applyId", "isPass", "name", "telPhone", "company", "email", "job",
							"sex", "age", "ps" }) {
						row.put(key, s(j, key));
					}
					users.add(row);
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("applyUsers", users);
				return Backend.ok(data);
			}
		});

		b.on("/dating/getMyPushDatingZanUsers", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (store.find("datings", "datingId", f.get("datId")) == null) {
					return Backend.fail("活动不存在");
				}
				List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> z : Backend.page(newestFirst(rows(store, "datingZans", f.get("datId"))),
						f.get("page"), f.get("pageSize"), 10)) {
					users.add(applyRow(store, z));
				}
				return Backend.ok(users);
			}
		});

		b.on("/dating/getVoteJoinUsers", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> d = store.find("datings", "datingId", f.get("datId"));
				if (d == null) {
					return Backend.fail("活动不存在");
				}
				List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> v : Backend.page(rows(store, "datingVotes", f.get("datId")), f.get("page"),
						f.get("pageSize"), 10)) {
					Map<String, Object> row = applyRow(store, v);
					List<Map<String, Object>> selected = new ArrayList<Map<String, Object>>();
					for (Object o : list(d.get("voteOptions"))) {
						if (list(v.get("optionIds")).contains(s(cast(o), "optionId"))) {
							Map<String, Object> option = new LinkedHashMap<String, Object>();
							option.put("option", s(cast(o), "option"));
							option.put("optionImageUrl", s(cast(o), "optionImageUrl"));
							selected.add(option);
						}
					}
					row.put("selectOptions", selected);
					users.add(row);
				}
				return Backend.ok(users);
			}
		});

		b.on("/dating/pushMsgToDatingApplyUsers", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> d = store.find("datings", "datingId", f.get("datId"));
				if (d == null) {
					return Backend.fail("活动不存在");
				}
				if (f.get("message").trim().isEmpty()) {
					return Backend.fail("请输入消息内容");
				}
				List<Map<String, Object>> joins = rows(store, "datingJoins", s(d, "datingId"));
				joins.addAll(rows(store, "datingVotes", s(d, "datingId")));
				if (joins.isEmpty()) {
					return Backend.fail("还没有人报名");
				}
				List<String> sent = new ArrayList<String>();
				for (Map<String, Object> j : joins) {
					Map<String, Object> user = store.find("users", "userId", s(j, "userId"));
					if (user != null && !sent.contains(s(user, "userName"))) {
						sent.add(s(user, "userName"));
						Map<String, Object> extras = new LinkedHashMap<String, Object>();
						extras.put("type", "4_1");
						extras.put("datId", s(d, "datingId"));
						b.push(s(user, "userName"), "【" + s(d, "theme") + "】" + f.get("message"), extras);
					}
				}
				return Backend.answer(true, "true", "发送成功");
			}
		});

		b.on("/dating/passDatingApply", reviewer(store, "1"));
		b.on("/dating/disPassDatingApply", reviewer(store, "2"));

		b.on("/dating/getNewReplyDating", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String me = f.get("userId");
				if (store.find("users", "userId", me) == null) {
					return Backend.fail("请先登录");
				}
				// comments (typeId 1), sign-ups (2) and votes (3) by others on my activities, newest first
				List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
				String[][] kinds = { { "datingComments", "1" }, { "datingJoins", "2" }, { "datingVotes", "3" } };
				for (String[] kind : kinds) {
					for (Map<String, Object> e : store.table(kind[0])) {
						Map<String, Object> d = store.find("datings", "datingId", s(e, "datingId"));
						if (d == null || !me.equals(s(d, "userId")) || me.equals(s(e, "userId"))) {
							continue;
						}
						Map<String, Object> user = store.find("users", "userId", s(e, "userId"));
						Map<String, Object> row = new LinkedHashMap<String, Object>();
						row.put("userName", user == null ? s(e, "name") : s(user, "userName"));
						row.put("alias", s(user, "alias"));
						row.put("headImg", s(user, "headimg"));
						row.put("theme", s(d, "theme"));
						row.put("typeId", kind[1]);
						row.put("datId", s(d, "datingId"));
						row.put("datIsAllowShenHe", s(d, "allowShenHeApply"));
						row.put("commentContent", s(e, "content"));
						row.put("datIsNoName", "1".equals(s(d, "voteIsNoName")) ? "1" : "0");
						row.put("at", s(e, "addTime"));
						events.add(row);
					}
				}
				Collections.sort(events, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> x, Map<String, Object> y) {
						return Long.compare(Long.parseLong("0" + s(y, "at")), Long.parseLong("0" + s(x, "at")));
					}
				});
				for (Map<String, Object> e : events) {
					e.remove("at");
				}
				return Backend.ok(Backend.page(events, f.get("page"), f.get("pageSize"), 10));
			}
		});

		// An activity shared into the circle comes through the scan area's share path (SaoShareMessageActivity, share
		// type "3"): a post with the keys the circle feed reads for that type (cover, place, kind). Other types go on
		// to that path's handler.
		final Backend.Handler otherShares = b.handler("/jzj/shareWithIdToInformation");
		b.on("/jzj/shareWithIdToInformation", new Backend.Handler() {
			public Object handle(Backend.Form f) throws Exception {
				if (!"3".equals(f.get("typeId"))) {
					return otherShares == null ? Backend.fail("分享失败") : otherShares.handle(f);
				}
				Map<String, Object> d = store.find("datings", "datingId", f.get("sharedId"));
				if (d == null || store.find("users", "userId", f.get("userId")) == null) {
					return Backend.fail("分享失败");
				}
				Map<String, Object> post = new LinkedHashMap<String, Object>();
				post.put("postId", store.nextId());
				post.put("userId", f.get("userId"));
				post.put("content", f.get("infoContent"));
				post.put("time", Backend.now());
				post.put("typeId", "3");
				post.put("productImage", s(d, "imageAddress"));
				post.put("sharedPlace", s(d, "province") + s(d, "city") + s(d, "district") + s(d, "address"));
				post.put("shareDesc", f.get("shareDesc"));
				post.put("shareUrl", f.get("shareUrl"));
				post.put("sharedId", s(d, "datingId"));
				post.put("sharedTypeId", s(d, "typeId"));
				store.table("posts").add(post);
				return Backend.ok(post.get("postId"));
			}
		});

		b.on("/dating/getMyPushDatingNew", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (f.get("userId").isEmpty()) {
					return Backend.fail("请先登录");
				}
				List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> d : newestFirst(store.table("datings"))) {
					if (f.get("userId").equals(s(d, "userId"))) {
						mine.add(d);
					}
				}
				return Backend.ok(listRows(Backend.page(mine, f.get("page"), f.get("pageSize"), 10)));
			}
		});

		b.on("/dating/getMyJoinDatingNew", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (f.get("telPhone").isEmpty()) {
					return Backend.fail("请输入报名时的电话号码");
				}
				List<Map<String, Object>> joined = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> j : newestFirst(store.table("datingJoins"))) {
					Map<String, Object> d = store.find("datings", "datingId", s(j, "datingId"));
					if (d != null && f.get("telPhone").equals(s(j, "telPhone")) && !joined.contains(d)) {
						joined.add(d);
					}
				}
				return Backend.ok(listRows(Backend.page(joined, f.get("page"), f.get("pageSize"), 10)));
			}
		});
	}

	static Backend.Handler reviewer(final Backend.Store store, final String isPass) {
		return new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> join = store.find("datingJoins", "applyId", f.get("applyId"));
				if (join == null || !s(join, "datingId").equals(f.get("datId"))) {
					return Backend.fail("审核失败");
				}
				join.put("isPass", isPass);
				return Backend.ok("true");
			}
		};
	}

	/** The fields every new activity takes: ids, owner, title, time, position (the geocoded one), photos. */
	static Map<String, Object> newDating(Backend.Store store, Map<String, Object> value, Backend.Form f) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		String id = store.nextId();
		d.put("datingId", id);
		d.put("userId", s(value, "userId"));
		d.put("title", s(value, "theme"));
		d.put("theme", s(value, "theme"));
		d.put("time", Backend.now());
		d.put("addDateTime", String.valueOf(System.currentTimeMillis()));
		d.put("lng", s(value, "lng"));
		d.put("lat", s(value, "lat"));
		List<String> images = new ArrayList<String>(f.uploads.values());
		d.put("imageFiles", images);
		d.put("imageAddress", images.isEmpty() ? "" : images.get(0));
		d.put("browseCount", "0");
		d.put("voteIsNoName", "0");
		return d;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> cast(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
	}

	static List<Map<String, Object>> commentRows(Backend.Store store, List<Map<String, Object>> comments) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : comments) {
			Map<String, Object> user = store.find("users", "userId", s(c, "userId"));
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("content", s(c, "content"));
			row.put("userAlias", s(user, "alias"));
			row.put("userName", s(user, "userName"));
			row.put("userHeadImg", s(user, "headimg"));
			row.put("addTime", s(c, "addTime"));
			row.put("commentSmallFiles", list(c.get("files")));
			rows.add(row);
		}
		return rows;
	}

	/** Who did it (an applicant, a voter, a liker): the user's names and head, the name given, the time. */
	static Map<String, Object> applyRow(Backend.Store store, Map<String, Object> e) {
		Map<String, Object> user = store.find("users", "userId", s(e, "userId"));
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("alias", s(user, "alias"));
		row.put("name", s(e, "name"));
		row.put("userName", user == null ? s(e, "name") : s(user, "userName"));
		row.put("headImg", s(user, "headimg"));
		row.put("addTime", s(e, "addTime"));
		return row;
	}

	static List<Map<String, Object>> applyRows(Backend.Store store, List<Map<String, Object>> joins) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> j : joins) {
			rows.add(applyRow(store, j));
		}
		return rows;
	}

	static List<Map<String, Object>> optionRows(Map<String, Object> d, List<Map<String, Object>> votes) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Object o : list(d.get("voteOptions"))) {
			Map<String, Object> row = new LinkedHashMap<String, Object>(cast(o));
			int count = 0;
			for (Map<String, Object> v : votes) {
				if (list(v.get("optionIds")).contains(s(row, "optionId"))) {
					count++;
				}
			}
			row.put("chooseCount", String.valueOf(count));
			rows.add(row);
		}
		return rows;
	}
}
