/*
 * Backend stand-in (see Backend): personal centre: profile, avatar, background, my comments, prizes, reward address, feedback, wallet page.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

class PersonalApi {

	/** The profile fields that gaiMessagePath writes on the users row (headImg is kept as headimg). */
	static final String[] PROFILE = { "alias", "birthday", "sex", "email", "qq", "weixin", "signature", "province",
			"city", "district" };
	static final String[] GOODS = { "goodsPerSon", "goodsTelPhone", "goodsZipCode", "goodsProvince", "goodsCity",
			"goodsDistrict", "goodsAddress" };

	static String text(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	/** A number kept as Integer, Double (from the seed) or String. */
	static double number(Object value) {
		try {
			return Double.parseDouble(text(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static int count(Backend.Store store, String table, String userId) {
		int n = 0;
		for (Map<String, Object> row : store.table(table)) {
			if (userId.equals(text(row.get("userId")))) {
				n++;
			}
		}
		return n;
	}

	static void register(final Backend b) {
		final Backend.Store store = b.store;

		// the personal tab: activities created and joined, points summed, money
		b.on("/personcentral/enterPersonCentral", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String userId = f.get("userId");
				Map<String, Object> user = store.find("users", "userId", userId);
				if (user == null) {
					return Backend.fail("用户不存在");
				}
				double points = 0;
				for (Map<String, Object> row : store.table("points")) {
					if (userId.equals(text(row.get("userId")))) {
						points += number(row.get("points"));
					}
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("myPushDatingCount", String.valueOf(count(store, "datings", userId)));
				data.put("myJoinDatingCount", String.valueOf(count(store, "datingJoins", userId)));
				data.put("totalPoints", points == Math.rint(points) ? String.valueOf((long) points) : String.valueOf(points));
				data.put("userMoney", user.get("money") == null ? "0" : text(user.get("money")));
				return Backend.ok(b.json(data));
			}
		});

		b.on("/personcentral/getUserDetailById", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> user = store.find("users", "userId", f.get("userId"));
				if (user == null) {
					return Backend.fail("用户不存在");
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("headImg", text(user.get("headimg")));
				data.put("mobilePhone", text(user.get("mobilePhone")));
				for (String key : PROFILE) {
					data.put(key, text(user.get(key)));
				}
				return Backend.ok(data);
			}
		});

		b.on("/personcentral/writeInformation", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> user = store.find("users", "userId", f.get("userId"));
				if (user == null || f.get("birthday").isEmpty()) {
					return Backend.answer(false, "0", user == null ? "用户不存在" : "请填写生日信息");
				}
				for (String key : PROFILE) {
					user.put(key, f.get(key));
				}
				user.put("headimg", f.get("headImg"));
				return Backend.ok("1");
			}
		});

		b.on("/personcentral/writeInformationUploadImage", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> user = store.find("users", "userId", f.get("userId"));
				if (user == null || f.uploads.isEmpty()) {
					return Backend.fail(user == null ? "用户不存在" : "没有图片");
				}
				user.put("headimg", f.uploads.values().iterator().next());
				return Backend.ok(user.get("headimg"));
			}
		});

		// one of the built-in covers 1..18; the uploaded one is no longer shown
		b.on("/personcentral/updateUserBackImage", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> user = store.find("users", "userId", f.get("userId"));
				int id = (int) number(f.get("backImageId"));
				if (user == null || id < 1 || id > 18) {
					return Backend.fail("修改失败");
				}
				user.put("backImageId", String.valueOf(id));
				user.put("uploadBackImage", "");
				return Backend.ok("1");
			}
		});

		b.on("/personcentral/uploadUserSelfBackImage", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> user = store.find("users", "userId", f.get("userId"));
				if (user == null || f.uploads.isEmpty()) {
					return Backend.fail(user == null ? "用户不存在" : "没有图片");
				}
				user.put("uploadBackImage", f.uploads.values().iterator().next());
				return Backend.ok(user.get("uploadBackImage"));
			}
		});

		// what I said: my comments on scanned products, articles and activities, newest first
		b.on("/personcentral/getUserProductComments", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String userId = f.get("userId");
				if (store.find("users", "userId", userId) == null) {
					return Backend.fail("用户不存在");
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				String[][] tables = { { "saoComments", "barCode" }, { "pubComments", "infoId" },
						{ "datingComments", "datingId" } };
				for (String[] table : tables) {
					for (Map<String, Object> comment : store.table(table[0])) {
						if (userId.equals(text(comment.get("userId")))) {
							Map<String, Object> row = new LinkedHashMap<String, Object>();
							row.put("commentId", text(comment.get("commentId")));
							row.put("productName", text(comment.get("title")));
							row.put("content", text(comment.get("content")));
							row.put("addTime", text(comment.get("time")));
							row.put(table[1], text(comment.get(table[1])));
							rows.add(row);
						}
					}
				}
				Collections.sort(rows, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> a, Map<String, Object> c) {
						return text(c.get("addTime")).compareTo(text(a.get("addTime")));
					}
				});
				return Backend.ok(Backend.page(rows, f.get("page"), f.get("pageSize"), 10));
			}
		});

		// prizes won: table "awards" {awardId, userId, awardName, addTime (ms)}, newest first
		b.on("/personcentral/getMyAwardRecord", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String userId = f.get("userId");
				if (store.find("users", "userId", userId) == null) {
					return Backend.fail("用户不存在");
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> award : store.table("awards")) {
					if (userId.equals(text(award.get("userId")))) {
						Map<String, Object> row = new LinkedHashMap<String, Object>();
						row.put("awardId", text(award.get("awardId")));
						row.put("awardName", text(award.get("awardName")));
						row.put("addTime", String.valueOf((long) number(award.get("addTime"))));
						rows.add(0, row);
					}
				}
				return Backend.ok(Backend.page(rows, f.get("page"), f.get("pageSize"), 10));
			}
		});

		// the reward delivery address: table "goodsAddresses" {userId, goods...}; none yet reads as empty fields
		b.on("/personcentral/getMyGoodsAddress", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String userId = f.get("userId");
				if (store.find("users", "userId", userId) == null) {
					return Backend.fail("用户不存在");
				}
				Map<String, Object> address = store.find("goodsAddresses", "userId", userId);
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				for (String key : GOODS) {
					data.put(key, address == null ? "" : text(address.get(key)));
				}
				return Backend.ok(b.json(data));
			}
		});

		b.on("/personcentral/updateMyGoodsAddress", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String userId = f.get("userId");
				if (store.find("users", "userId", userId) == null) {
					return Backend.fail("用户不存在");
				}
				if (f.get("goodsProvince").isEmpty() || f.get("goodsCity").isEmpty()) {
					return Backend.fail("请选择省/市/区");
				}
				Map<String, Object> address = store.find("goodsAddresses", "userId", userId);
				if (address == null) {
					address = new LinkedHashMap<String, Object>();
					address.put("userId", userId);
					store.table("goodsAddresses").add(address);
				}
				for (String key : GOODS) {
					address.put(key, f.get(key));
				}
				return Backend.ok("1");
			}
		});

		// feedback: value is the JSON {userId, score, telPhone, content}, with up to 4 pictures
		b.on("/personcentral/pushSuggestion", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> value;
				try {
					value = new Gson().fromJson(f.get("value"), Map.class);
				} catch (RuntimeException e) {
					value = null;
				}
				if (value == null || text(value.get("telPhone")).isEmpty() || text(value.get("content")).isEmpty()) {
					return Backend.fail("请输入电话号码和意见");
				}
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("suggestionId", store.nextId());
				row.put("userId", text(value.get("userId")));
				row.put("score", text(value.get("score")));
				row.put("telPhone", text(value.get("telPhone")));
				row.put("content", text(value.get("content")));
				row.put("images", new ArrayList<String>(f.uploads.values()));
				row.put("time", Backend.now());
				store.table("suggestions").add(row);
				return Backend.ok(row.get("suggestionId"));
			}
		});

		// the FAQ page the personal tab opens; its link leads the app to the feedback form
		b.on("/suggestion/toFaq", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				return "<html><body><h3>常见问题</h3><p>扫码查不到价格？请确认条码清晰完整后重试。</p>"
						+ "<a href=\"/suggestion/toPushSuggestion?userId=" + f.get("userId") + "\">意见反馈</a>"
						+ "</body></html>";
			}
		});
	}
}
