/*
 * Backend stand-in (see Backend): public accounts: articles, follows, directory, search, article actions.
 * Accounts (seed table "pubAccounts": accId, accName, headImage, signature, typeId) and their articles ("pubArticles":
 * infoId, accId, title, bigImage, content, time) are published by their owners, which this app has no screen for.
 * Articles of one account with the same time were sent together: one push, a lead article and its further ones.
 * What the screens make: follows {userId, publicId}, pubComments {commentId, userId, content, time, title, infoId,
 * parentCommentId, grandParentCommentId}, pubZans and pubDisdains {infoId, userId}, pubRewards {infoId, userId,
 * count, time}, pubSaves {userId, accId, infoId, time}, pubShares {infoId, userId, source, time}; points rows for
 * rewards (spent), comments and shares (given); a circle post (table posts, share type "5") for an article shared
 * into the circle.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PublicApi {

	/** Points a user gets for the first comment on an article and for the first share of one. */
	static final int COMMENT_POINTS = 5, SHARE_POINTS = 10;

	static void register(final Backend b) {
		final Backend.Store store = b.store;

		// the feed: every account with articles (1), the followed ones (2) or one category's (3); each with its
		// latest push
		b.on("/publicAccount/getInformationByAction", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String action = f.get("action"), userId = f.get("userId");
				if ("2".equals(action) && store.find("users", "userId", userId) == null
						|| "3".equals(action) && f.get("typeId").isEmpty()
						|| !action.matches("[123]")) {
					return Backend.fail("参数错误");
				}
				List<Map<String, Object>> accounts = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> acc : store.table("pubAccounts")) {
					String accId = str(acc.get("accId"));
					if ("2".equals(action) && !following(store, userId, accId)
							|| "3".equals(action) && !f.get("typeId").equals(str(acc.get("typeId")))
							|| pushes(store, accId).isEmpty()) {
						continue;
					}
					accounts.add(acc);
				}
				Collections.sort(accounts, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> a, Map<String, Object> c) {
						return latest(store, str(c.get("accId"))).compareTo(latest(store, str(a.get("accId"))));
					}
				});
				List<Object> data = new ArrayList<Object>();
				for (Map<String, Object> acc : Backend.page(accounts, f.get("page"), f.get("pageSize"), 10)) {
					String accId = str(acc.get("accId"));
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					row.put("accId", accId);
					row.put("accName", acc.get("accName"));
					row.put("headImage", acc.get("headImage"));
					row.put("isGuanZhu", String.valueOf(following(store, userId, accId)));
					row.put("headList", headList(pushes(store, accId).get(0)));
					data.add(row);
				}
				return Backend.ok(data);
			}
		});

		// one account's pushes, newest first, paged
		b.on("/publicAccount/getInformationByAccId", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String accId = f.get("accId");
				if (store.find("pubAccounts", "accId", accId) == null) {
					return Backend.fail("公众号不存在");
				}
				List<Object> data = new ArrayList<Object>();
				for (List<Map<String, Object>> push : Backend.page(pushes(store, accId), f.get("page"),
						f.get("pageSize"), 10)) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					// a timestamp as the database prints it; the screen drops the ".0"
					row.put("addTime", push.get(0).get("time") + ".0");
					row.put("headList", headList(push));
					data.add(row);
				}
				return Backend.ok(data);
			}
		});

		b.on("/publicAccount/getPublicAccountDetailByAccId", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> acc = store.find("pubAccounts", "accId", f.get("accId"));
				if (acc == null) {
					return Backend.fail("公众号不存在");
				}
				Map<String, Object> data = account(acc);
				data.put("isGuanZhu", String.valueOf(following(store, f.get("userId"), f.get("accId"))));
				return Backend.ok(data);
			}
		});

		b.on("/publicAccount/addGuanZhu", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String userId = f.get("userId"), accId = f.get("accId");
				if (store.find("users", "userId", userId) == null || store.find("pubAccounts", "accId", accId) == null) {
					return Backend.fail("关注失败");
				}
				if (following(store, userId, accId)) {
					return Backend.fail("已关注");
				}
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("userId", userId);
				row.put("publicId", accId);
				store.table("follows").add(row);
				return Backend.ok("true");
			}
		});

		b.on("/publicAccount/deleteGuanZhu", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> row = follow(store, f.get("userId"), f.get("accId"));
				if (row == null) {
					return Backend.fail("未关注");
				}
				store.table("follows").remove(row);
				return Backend.ok("true");
			}
		});

		// the followed accounts, for the A-Z list
		b.on("/publicAccount/getMyGuanZhuPublicAccount", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (store.find("users", "userId", f.get("userId")) == null) {
					return Backend.fail("请先登录");
				}
				List<Object> data = new ArrayList<Object>();
				for (Map<String, Object> acc : store.table("pubAccounts")) {
					if (following(store, f.get("userId"), str(acc.get("accId")))) {
						data.add(account(acc));
					}
				}
				return Backend.ok(data);
			}
		});

		// the followed accounts with their latest article (the chat tab's public accounts), the newest first
		b.on("/publicAccount/getMyGuanZhuPublicAccount2", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (store.find("users", "userId", f.get("userId")) == null) {
					return Backend.fail("请先登录");
				}
				List<Map<String, Object>> followed = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> acc : store.table("pubAccounts")) {
					if (following(store, f.get("userId"), str(acc.get("accId")))) {
						followed.add(acc);
					}
				}
				Collections.sort(followed, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> a, Map<String, Object> c) {
						return latest(store, str(c.get("accId"))).compareTo(latest(store, str(a.get("accId"))));
					}
				});
				List<Object> data = new ArrayList<Object>();
				for (Map<String, Object> acc : followed) {
					List<List<Map<String, Object>>> pushes = pushes(store, str(acc.get("accId")));
					Map<String, Object> row = account(acc);
					row.put("title", pushes.isEmpty() ? "" : pushes.get(0).get(0).get("title"));
					row.put("addTime", String.valueOf(pushes.isEmpty() ? 0 : millis(latest(store, str(acc.get("accId"))))));
					data.add(row);
				}
				return Backend.ok(data);
			}
		});

		// the directory: every account, those with the most followers first; data is a JSON string
		b.on("/publicAccount/getCommendPublicAccount", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				List<Map<String, Object>> accounts = new ArrayList<Map<String, Object>>(store.table("pubAccounts"));
				Collections.sort(accounts, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> a, Map<String, Object> c) {
						return followers(store, str(c.get("accId"))) - followers(store, str(a.get("accId")));
					}
				});
				List<Object> list = new ArrayList<Object>();
				for (Map<String, Object> acc : Backend.page(accounts, f.get("page"), f.get("pageSize"), 10)) {
					Map<String, Object> row = account(acc);
					row.put("isGuanZhu", String.valueOf(following(store, f.get("userId"), str(acc.get("accId")))));
					list.add(row);
				}
				if (list.isEmpty()) {
					return Backend.ok(""); // the screen's "no more"
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("totalCount", String.valueOf(accounts.size()));
				data.put("recommnedList", list);
				return Backend.ok(b.json(data));
			}
		});

		// one category's articles, newest first
		b.on("/publicAccount/getInformationByTypeId", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (f.get("typeId").isEmpty()) {
					return Backend.fail("参数错误");
				}
				List<Map<String, Object>> articles = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> a : newestFirst(store.table("pubArticles"))) {
					Map<String, Object> acc = store.find("pubAccounts", "accId", str(a.get("accId")));
					if (acc != null && f.get("typeId").equals(str(acc.get("typeId")))) {
						articles.add(a);
					}
				}
				List<Object> data = new ArrayList<Object>();
				for (Map<String, Object> a : Backend.page(articles, f.get("page"), f.get("pageSize"), 10)) {
					Map<String, Object> acc = store.find("pubAccounts", "accId", str(a.get("accId")));
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					row.put("infoId", a.get("infoId"));
					row.put("accountId", acc.get("accId"));
					row.put("accountName", acc.get("accName"));
					row.put("headImage", acc.get("headImage"));
					row.put("title", a.get("title"));
					data.add(row);
				}
				return Backend.ok(data);
			}
		});

		// accounts whose name holds the text
		b.on("/publicAccount/searchPublicAccountByName", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String name = f.get("accName").trim();
				if (name.isEmpty()) {
					return Backend.fail("请输入搜索内容");
				}
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> acc : store.table("pubAccounts")) {
					if (str(acc.get("accName")).contains(name)) {
						found.add(account(acc));
					}
				}
				return Backend.ok(Backend.page(found, f.get("page"), f.get("pageSize"), 20));
			}
		});

		// one article: a read is counted; the user's own like, disdain and save are told
		b.on("/publicAccount/getInformationDetailByInfoId", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> a = store.find("pubArticles", "infoId", f.get("infoId"));
				if (a == null) {
					return Backend.fail("文章不存在");
				}
				a.put("browseCount", String.valueOf(number(a.get("browseCount")) + 1));
				String infoId = f.get("infoId"), userId = f.get("userId");
				Map<String, Object> acc = store.find("pubAccounts", "accId", str(a.get("accId")));
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("infoId", infoId);
				data.put("accId", a.get("accId"));
				data.put("accName", acc == null ? "" : acc.get("accName"));
				data.put("title", a.get("title"));
				data.put("bigImage", a.get("bigImage"));
				data.put("addTime", a.get("time"));
				data.put("content", a.get("content"));
				data.put("browseCount", a.get("browseCount"));
				data.put("zanCount", String.valueOf(rows(store, "pubZans", infoId, null).size()));
				data.put("disdainCount", String.valueOf(rows(store, "pubDisdains", infoId, null).size()));
				int rewarded = 0;
				for (Map<String, Object> r : rows(store, "pubRewards", infoId, null)) {
					rewarded += number(r.get("count"));
				}
				data.put("rewardCount", String.valueOf(rewarded));
				data.put("isZan", String.valueOf(!rows(store, "pubZans", infoId, userId).isEmpty()));
				data.put("isDisdain", String.valueOf(!rows(store, "pubDisdains", infoId, userId).isEmpty()));
				data.put("isCollect", String.valueOf(!rows(store, "pubSaves", infoId, userId).isEmpty()));
				return Backend.ok(data);
			}
		});

		// an article's comments and replies, newest first
		b.on("/publicAccount/getCommentByInfoId", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (store.find("pubArticles", "infoId", f.get("infoId")) == null) {
					return Backend.fail("文章不存在");
				}
				List<Map<String, Object>> comments = rows(store, "pubComments", f.get("infoId"), null);
				Collections.reverse(comments);
				List<Object> data = new ArrayList<Object>();
				for (Map<String, Object> c : Backend.page(comments, f.get("page"), f.get("pageSize"), 20)) {
					Map<String, Object> user = store.find("users", "userId", str(c.get("userId")));
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					row.put("commentId", c.get("commentId"));
					row.put("parentCommentId", c.get("parentCommentId"));
					row.put("grandParentCommentId", c.get("grandParentCommentId"));
					row.put("userName", user == null ? "" : user.get("userName"));
					row.put("userAlias", user == null ? "" : user.get("alias"));
					row.put("content", c.get("content"));
					row.put("addTime", c.get("time"));
					data.add(row);
				}
				return Backend.ok(data);
			}
		});

		// a comment ("0" as the parent) or a reply; the first comment on an article gives points
		b.on("/publicAccount/addInformationComment", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String userId = f.get("userId"), infoId = f.get("infoId");
				Map<String, Object> a = store.find("pubArticles", "infoId", infoId);
				if (a == null || store.find("users", "userId", userId) == null || f.get("content").trim().isEmpty()) {
					return Backend.fail("评论失败");
				}
				int points = rows(store, "pubComments", infoId, userId).isEmpty() ? COMMENT_POINTS : 0;
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("commentId", store.nextId());
				row.put("userId", userId);
				row.put("content", f.get("content"));
				row.put("time", Backend.now());
				row.put("title", a.get("title"));
				row.put("infoId", infoId);
				row.put("parentCommentId", f.get("parentCommentId"));
				row.put("grandParentCommentId", f.get("grandParentCommentId"));
				store.table("pubComments").add(row);
				if (points > 0) {
					grant(store, userId, points, "pubComment");
				}
				Map<String, Object> answer = Backend.ok(row.get("commentId"));
				answer.put("sendPoints", String.valueOf(points));
				return answer;
			}
		});

		b.on("/publicAccount/addInformationZan", mark(store, "pubZans", true, "已赞过"));
		b.on("/publicAccount/deleteInformationZan", mark(store, "pubZans", false, "还没有赞"));
		b.on("/publicAccount/disdainInfo", mark(store, "pubDisdains", true, "已踩过"));
		b.on("/publicAccount/deleteDisdainInfo", mark(store, "pubDisdains", false, "还没有踩"));

		// a reward moves the user's points to the article; refused when the user has too few
		b.on("/publicAccount/rewardInfo", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String userId = f.get("userId"), infoId = f.get("infoId");
				int count = number(f.get("count"));
				if (store.find("users", "userId", userId) == null || store.find("pubArticles", "infoId", infoId) == null
						|| count <= 0) {
					return Backend.fail("打赏失败");
				}
				if (points(store, userId) < count) {
					return Backend.fail("积分不足");
				}
				grant(store, userId, -count, "pubReward");
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("infoId", infoId);
				row.put("userId", userId);
				row.put("count", String.valueOf(count));
				row.put("time", Backend.now());
				store.table("pubRewards").add(row);
				return Backend.ok("true");
			}
		});

		b.on("/personcentral/addUserPublicAccountInformationCollect", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String userId = f.get("userId"), infoId = f.get("infoId");
				Map<String, Object> a = store.find("pubArticles", "infoId", infoId);
				if (a == null || store.find("users", "userId", userId) == null) {
					return Backend.fail("收藏失败");
				}
				if (!rows(store, "pubSaves", infoId, userId).isEmpty()) {
					return Backend.fail("已收藏");
				}
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("userId", userId);
				row.put("accId", a.get("accId"));
				row.put("infoId", infoId);
				row.put("time", Backend.now());
				store.table("pubSaves").add(row);
				return Backend.ok("true");
			}
		});

		// the saved articles, the latest saved first
		b.on("/personcentral/getMyCollectPublicAccountInformation", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (store.find("users", "userId", f.get("userId")) == null) {
					return Backend.fail("请先登录");
				}
				List<Map<String, Object>> saves = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> s : store.table("pubSaves")) {
					if (f.get("userId").equals(str(s.get("userId")))) {
						saves.add(0, s);
					}
				}
				List<Object> data = new ArrayList<Object>();
				for (Map<String, Object> s : Backend.page(saves, f.get("page"), f.get("pageSize"), 10)) {
					Map<String, Object> a = store.find("pubArticles", "infoId", str(s.get("infoId")));
					Map<String, Object> acc = store.find("pubAccounts", "accId", str(a.get("accId")));
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					row.put("accId", a.get("accId"));
					row.put("infoId", a.get("infoId"));
					row.put("accName", acc == null ? "" : acc.get("accName"));
					row.put("title", a.get("title"));
					row.put("headImage", a.get("bigImage"));
					row.put("addTime", a.get("time"));
					data.add(row);
				}
				return Backend.ok(data);
			}
		});

		b.on("/personcentral/cancelUserPublicAccountInformationCollect", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				List<Map<String, Object>> saved = rows(store, "pubSaves", f.get("infoId"), f.get("userId"));
				if (saved.isEmpty()) {
					return Backend.fail("未收藏");
				}
				store.table("pubSaves").removeAll(saved);
				return Backend.ok("true");
			}
		});

		// a share to a platform: the first share of an article gives points; data is the points given
		b.on("/publicAccount/shareInformationGetPointsOrRedpacket", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String userId = f.get("userId"), infoId = f.get("infoId");
				if (store.find("users", "userId", userId) == null || store.find("pubArticles", "infoId", infoId) == null) {
					return Backend.fail("分享失败");
				}
				int points = rows(store, "pubShares", infoId, userId).isEmpty() ? SHARE_POINTS : 0;
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("infoId", infoId);
				row.put("userId", userId);
				row.put("source", f.get("source"));
				row.put("time", Backend.now());
				store.table("pubShares").add(row);
				if (points > 0) {
					grant(store, userId, points, "pubShare");
				}
				return Backend.ok(String.valueOf(points));
			}
		});
		// An article shared into the circle comes through the scan area's share path (SaoShareMessageActivity, share
		// type "5"), whose form has no image: the post gets the article's. Other types go on to that path's handler.
		final Backend.Handler otherShares = b.handler("/jzj/shareWithIdToInformation");
		b.on("/jzj/shareWithIdToInformation", new Backend.Handler() {
			public Object handle(Backend.Form f) throws Exception {
				if (!"5".equals(f.get("typeId"))) {
					return otherShares == null ? Backend.fail("分享失败") : otherShares.handle(f);
				}
				Map<String, Object> a = store.find("pubArticles", "infoId", f.get("sharedId"));
				if (a == null || store.find("users", "userId", f.get("userId")) == null) {
					return Backend.fail("分享失败");
				}
				Map<String, Object> post = new LinkedHashMap<String, Object>();
				post.put("postId", store.nextId());
				post.put("userId", f.get("userId"));
				post.put("content", f.get("infoContent"));
				post.put("time", Backend.now());
				post.put("typeId", "5");
				post.put("productImage", a.get("bigImage"));
				post.put("shareDesc", f.get("shareDesc"));
				post.put("shareUrl", f.get("shareUrl"));
				post.put("sharedId", a.get("infoId"));
				store.table("posts").add(post);
				return Backend.ok(post.get("postId"));
			}
		});
	}

	/** Marks (or unmarks) the article for the user in the table: a like or a disdain. */
	private static Backend.Handler mark(final Backend.Store store, final String table, final boolean add,
			final String refusal) {
		return new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String userId = f.get("userId"), infoId = f.get("infoId");
				if (store.find("users", "userId", userId) == null || store.find("pubArticles", "infoId", infoId) == null) {
					return Backend.fail("操作失败");
				}
				List<Map<String, Object>> mine = rows(store, table, infoId, userId);
				if (add != mine.isEmpty()) {
					return Backend.fail(refusal);
				}
				if (add) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					row.put("infoId", infoId);
					row.put("userId", userId);
					store.table(table).add(row);
				} else {
					store.table(table).removeAll(mine);
				}
				return Backend.ok("true");
			}
		};
	}

	/** The article's rows in the table, the user's only when userId is not null, in stored order. */
	static List<Map<String, Object>> rows(Backend.Store store, String table, String infoId, String userId) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : store.table(table)) {
			if (str(r.get("infoId")).equals(infoId) && (userId == null || str(r.get("userId")).equals(userId))) {
				found.add(r);
			}
		}
		return found;
	}

	static Map<String, Object> follow(Backend.Store store, String userId, String accId) {
		for (Map<String, Object> r : store.table("follows")) {
			if (str(r.get("userId")).equals(userId) && str(r.get("publicId")).equals(accId)) {
				return r;
			}
		}
		return null;
	}

	static boolean following(Backend.Store store, String userId, String accId) {
		return follow(store, userId, accId) != null;
	}

	static int followers(Backend.Store store, String accId) {
		int n = 0;
		for (Map<String, Object> r : store.table("follows")) {
			if (str(r.get("publicId")).equals(accId)) {
				n++;
			}
		}
		return n;
	}

	/** accId, accName, headImage, signature. */
	static Map<String, Object> account(Map<String, Object> acc) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("accId", acc.get("accId"));
		row.put("accName", acc.get("accName"));
		row.put("headImage", acc.get("headImage"));
		row.put("signature", acc.get("signature"));
		return row;
	}

	static List<Map<String, Object>> newestFirst(List<Map<String, Object>> articles) {
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(articles);
		Collections.sort(sorted, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> c) {
				return str(c.get("time")).compareTo(str(a.get("time")));
			}
		});
		return sorted;
	}

	/** The account's pushes (its articles grouped by time), the newest first. */
	static List<List<Map<String, Object>>> pushes(Backend.Store store, String accId) {
		List<List<Map<String, Object>>> pushes = new ArrayList<List<Map<String, Object>>>();
		for (Map<String, Object> a : newestFirst(store.table("pubArticles"))) {
			if (!str(a.get("accId")).equals(accId)) {
				continue;
			}
			List<Map<String, Object>> last = pushes.isEmpty() ? null : pushes.get(pushes.size() - 1);
			if (last != null && str(last.get(0).get("time")).equals(str(a.get("time")))) {
				last.add(a);
			} else {
				List<Map<String, Object>> push = new ArrayList<Map<String, Object>>();
				push.add(a);
				pushes.add(push);
			}
		}
		return pushes;
	}

	static String latest(Backend.Store store, String accId) {
		List<List<Map<String, Object>>> pushes = pushes(store, accId);
		return pushes.isEmpty() ? "" : str(pushes.get(0).get(0).get("time"));
	}

	/** A push as the screens read it: the lead {infoId, bigImage, title}, then {infoId, headImage, title, addTime (ms)}. */
	static List<Object> headList(List<Map<String, Object>> push) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> a : push) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("infoId", a.get("infoId"));
			row.put(list.isEmpty() ? "bigImage" : "headImage", a.get("bigImage"));
			row.put("title", a.get("title"));
			if (!list.isEmpty()) {
				row.put("addTime", String.valueOf(millis(str(a.get("time")))));
			}
			list.add(row);
		}
		return list;
	}

	/** The user's points: the sum of the rows of table points. */
	static int points(Backend.Store store, String userId) {
		int sum = 0;
		for (Map<String, Object> r : store.table("points")) {
			if (str(r.get("userId")).equals(userId)) {
				sum += number(r.get("points"));
			}
		}
		return sum;
	}

	static void grant(Backend.Store store, String userId, int points, String kind) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("userId", userId);
		row.put("points", points);
		row.put("kind", kind);
		row.put("time", Backend.now());
		store.table("points").add(row);
	}

	static long millis(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	static int number(Object o) {
		try {
			return (int) Double.parseDouble(String.valueOf(o).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}
}
