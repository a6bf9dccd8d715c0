/*
 * Backend stand-in (see Backend): home: side menu, sign-in and points, global search, web pages, drink-driving map.
 *
 * Tables: points {userId, points, kind, time} (sign-in kind "qiandao", 50 a day; share-the-app kind "share", 10 a
 * day), cooperations {cooperationId, userId, name, telPhone, cooperationContent, time}, drunkPlaces {placeId,
 * userId, lng, lat, sharePlace, county, province, city, district, street, areaCode, time}; shares into the circle
 * feed are rows of posts (typeId and the keys the feed parses for it). Search reads products (scan's seed), shops
 * and shopProducts (shop's seed), datings and users. The pages the app opens in its web view (FAQ, points
 * exchange, points rules) are plain HTML pages; the FAQ page (/suggestion/toFaq) is PersonalApi's.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HomeApi {

	static final int SIGN_IN_POINTS = 50;
	static final int SHARE_POINTS = 10;

	static String s(Map<String, Object> row, String key) {
		Object v = row == null ? null : row.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	/** The first non-empty of these fields. */
	static String first(Map<String, Object> row, String... keys) {
		for (String key : keys) {
			if (!s(row, key).isEmpty()) {
				return s(row, key);
			}
		}
		return "";
	}

	static boolean has(Map<String, Object> row, String condition, String... keys) {
		for (String key : keys) {
			if (s(row, key).toLowerCase().contains(condition.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	static String today() {
		return Backend.now().substring(0, 10);
	}

	/** A user's total points, every kind. */
	static long total(Backend.Store store, String userId) {
		long sum = 0;
		for (Map<String, Object> row : store.table("points")) {
			if (userId.equals(s(row, "userId"))) {
				Double points = number(s(row, "points"));
				sum += points == null ? 0 : points.longValue();
			}
		}
		return sum;
	}

	/** The day (yyyy-MM-dd) of each grant of this kind to the user. */
	static List<String> days(Backend.Store store, String userId, String kind) {
		List<String> days = new ArrayList<String>();
		for (Map<String, Object> row : store.table("points")) {
			String time = s(row, "time").matches("\\d+") ? new SimpleDateFormat("yyyy-MM-dd").format(
					new java.util.Date(Long.parseLong(s(row, "time")))) : s(row, "time");
			if (userId.equals(s(row, "userId")) && kind.equals(s(row, "kind")) && time.length() >= 10) {
				days.add(time.substring(0, 10));
			}
		}
		return days;
	}

	static void grant(Backend.Store store, String userId, int points, String kind) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("userId", userId);
		row.put("points", points);
		row.put("kind", kind);
		row.put("time", Backend.now());
		store.table("points").add(row);
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static Double number(String text) {
		try {
			return Double.valueOf(text.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/** A time as epoch milliseconds text (the dating rows' times), from ms or yyyy-MM-dd HH:mm:ss. */
	static String ms(String time) {
		if (time.matches("\\d+")) {
			return time;
		}
		try {
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime());
		} catch (Exception e) {
			return "0";
		}
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3>" + body + "</body></html>";
	}

	static void register(final Backend b) {
		final Backend.Store store = b.store;

		// ---- side menu: share the app for points, merchant cooperation

		b.on("/share/shareAppSoftWareGetPoints", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String userId = f.get("userId");
				if (store.find("users", "userId", userId) == null) {
					return Backend.fail("请先登录");
				}
				if (f.get("source").isEmpty()) {
					return Backend.fail("分享渠道不明");
				}
				// points for the first share of the day; later shares are thanked with none
				if (days(store, userId, "share").contains(today())) {
					return Backend.ok("0");
				}
				grant(store, userId, SHARE_POINTS, "share");
				return Backend.ok(String.valueOf(SHARE_POINTS));
			}
		});

		b.on("/system/addCooperationMessage", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (f.get("name").trim().isEmpty() || f.get("telPhone").trim().isEmpty()
						|| f.get("cooperationContent").trim().isEmpty()) {
					return Backend.answer(false, "false", "请填写姓名、电话和合作内容");
				}
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("cooperationId", store.nextId());
				row.put("userId", f.get("userId"));
				row.put("name", f.get("name"));
				row.put("telPhone", f.get("telPhone"));
				row.put("cooperationContent", f.get("cooperationContent"));
				row.put("time", Backend.now());
				store.table("cooperations").add(row);
				return Backend.ok("true");
			}
		});

		// ---- daily sign-in and points

		b.on("/personcentral/getMyPoints", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String userId = f.get("userId");
				if (store.find("users", "userId", userId) == null) {
					return Backend.fail("请先登录");
				}
				List<String> signed = days(store, userId, "qiandao");
				Map<String, Object> week = new LinkedHashMap<String, Object>();
				Calendar day = Calendar.getInstance();
				while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
					day.add(Calendar.DATE, -1);
				}
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				for (int i = 0; i < 7; i++) {
					String date = format.format(day.getTime());
					week.put(date, signed.contains(date) ? "true" : "false");
					day.add(Calendar.DATE, 1);
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("totalPoint", String.valueOf(total(store, userId)));
				data.put("weekSign", week);
				return Backend.ok(b.json(data));
			}
		});

		b.on("/personcentral/signIn", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String userId = f.get("userId");
				if (store.find("users", "userId", userId) == null) {
					return Backend.fail("请先登录");
				}
				if (days(store, userId, "qiandao").contains(today())) {
					return Backend.fail("今天已经签到过了");
				}
				grant(store, userId, SIGN_IN_POINTS, "qiandao");
				return Backend.ok(String.valueOf(SIGN_IN_POINTS));
			}
		});

		b.on("/systemConfig/getPointIntroduceAddress", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				return Backend.ok(b.url() + "/systemConfig/pointIntroduce");
			}
		});

		// ---- pages opened in the web view

		b.on("/systemConfig/pointIntroduce", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				return html("积分说明", "<p>每日签到得 " + SIGN_IN_POINTS + " 积分，每天第一次分享软件得 " + SHARE_POINTS
						+ " 积分，扫码得积分。积分可在积分兑换中换取礼品。</p>");
			}
		});

		b.on("/pointsExchange/toPointsExchange", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> user = store.find("users", "userId", f.get("userId"));
				if (user == null) {
					return html("积分兑换", "<p>请先登录</p>");
				}
				return html("积分兑换", "<p>" + s(user, "userName") + "，您的积分：" + total(store, f.get("userId"))
						+ "</p><p>暂无可兑换的礼品</p>");
			}
		});

		// ---- global search: products, shops, activities, people

		b.on("/search/searchProduct", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String condition = f.get("condition").trim();
				if (condition.isEmpty()) {
					return Backend.fail("请输入搜索内容");
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				List<Object> joined = new ArrayList<Object>();
				for (Map<String, Object> p : store.table("products")) {
					if (!has(p, condition, "productName", "barCode")) {
						continue;
					}
					// buyable when a shop sells it: same bar code, or the same name
					Map<String, Object> sold = null;
					for (Map<String, Object> sp : store.table("shopProducts")) {
						if ((!s(p, "barCode").isEmpty() && s(p, "barCode").equals(s(sp, "barCode")))
								|| (!s(p, "productName").isEmpty() && s(p, "productName").equals(s(sp, "name")))) {
							sold = sp;
							break;
						}
					}
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					row.put("productId", sold != null ? s(sold, "id") : first(p, "productId", "id", "barCode"));
					row.put("productName", s(p, "productName"));
					row.put("productImage", ScanApi.image(first(p, "productImage", "image")));
					row.put("type", sold != null ? "1" : "0");
					row.put("barCode", s(p, "barCode"));
					rows.add(row);
					joined.add(sold);
				}
				for (Map<String, Object> sp : store.table("shopProducts")) {
					if (!joined.contains(sp) && has(sp, condition, "name", "barCode")) {
						Map<String, Object> row = new LinkedHashMap<String, Object>();
						row.put("productId", s(sp, "id"));
						row.put("productName", s(sp, "name"));
						row.put("productImage", s(sp, "productImage"));
						row.put("type", "1");
						row.put("barCode", s(sp, "barCode"));
						rows.add(row);
					}
				}
				return Backend.ok(Backend.page(rows, f.get("page"), f.get("pageSize"), 10));
			}
		});

		b.on("/search/searchShop", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String condition = f.get("condition").trim();
				final Double lng = number(f.get("lng")), lat = number(f.get("lat"));
				if (condition.isEmpty()) {
					return Backend.fail("请输入搜索内容");
				}
				if (lng == null || lat == null) {
					return Backend.fail("没有位置");
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> shop : store.table("shops")) {
					Double shopLng = number(s(shop, "lng")), shopLat = number(s(shop, "lat"));
					if (shopLng == null || shopLat == null || !has(shop, condition, "name", "bizScope", "address")) {
						continue;
					}
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					row.put("shopId", s(shop, "id"));
					row.put("shopName", s(shop, "name"));
					row.put("headImage", s(shop, "headImage"));
					row.put("distance", String.valueOf(km(lat, lng, shopLat, shopLng)));
					rows.add(row);
				}
				Collections.sort(rows, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> x, Map<String, Object> y) {
						return Double.compare(Double.parseDouble(s(x, "distance")), Double.parseDouble(s(y, "distance")));
					}
				});
				return Backend.ok(Backend.page(rows, f.get("page"), f.get("pageSize"), 10));
			}
		});

		b.on("/search/searchDating", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String condition = f.get("condition").trim();
				if (condition.isEmpty()) {
					return Backend.fail("请输入搜索内容");
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> d : store.table("datings")) {
					if (!has(d, condition, "theme", "title", "address", "content")) {
						continue;
					}
					String added = ms(first(d, "addDateTime", "time"));
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					row.put("datId", first(d, "datingId", "datId"));
					row.put("imageAddress", s(d, "imageAddress"));
					row.put("theme", first(d, "theme", "title"));
					row.put("address", s(d, "address"));
					row.put("province", s(d, "province"));
					row.put("city", s(d, "city"));
					row.put("district", s(d, "district"));
					row.put("datingTime", s(d, "datingTime").isEmpty() ? added : ms(s(d, "datingTime")));
					row.put("addDateTime", added);
					row.put("typeId", s(d, "typeId"));
					row.put("voteIsNoName", s(d, "voteIsNoName").isEmpty() ? "0" : s(d, "voteIsNoName"));
					rows.add(0, row);
				}
				return Backend.ok(Backend.page(rows, f.get("page"), f.get("pageSize"), 10));
			}
		});

		b.on("/search/searchFriend", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String condition = f.get("condition").trim();
				if (condition.isEmpty()) {
					return Backend.fail("请输入搜索内容");
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> u : store.table("users")) {
					if (s(u, "userId").equals(f.get("userId")) || !has(u, condition, "userName", "alias", "mobilePhone")) {
						continue;
					}
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					row.put("userId", s(u, "userId"));
					row.put("userName", s(u, "userName"));
					row.put("alias", s(u, "alias"));
					row.put("headImg", s(u, "headimg"));
					rows.add(row);
				}
				return Backend.ok(Backend.page(rows, f.get("page"), f.get("pageSize"), 10));
			}
		});

		// ---- drink-driving map: reported places in the city, report one, share into the circle

		b.on("/drunk/getDrunkDriverLocationByAreaCode", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (f.get("areaCode").isEmpty()) {
					return Backend.fail("没有位置");
				}
				// one marker a place, with the number of people who reported it
				Map<String, Map<String, Object>> places = new LinkedHashMap<String, Map<String, Object>>();
				for (Map<String, Object> p : store.table("drunkPlaces")) {
					if (!f.get("areaCode").equals(s(p, "areaCode"))) {
						continue;
					}
					String key = s(p, "lng") + "," + s(p, "lat");
					Map<String, Object> place = places.get(key);
					if (place == null) {
						place = new LinkedHashMap<String, Object>();
						place.put("lng", s(p, "lng"));
						place.put("lat", s(p, "lat"));
						place.put("count", "0");
						places.put(key, place);
					}
					place.put("count", String.valueOf(Integer.parseInt(s(place, "count")) + 1));
				}
				return Backend.ok(new ArrayList<Map<String, Object>>(places.values()));
			}
		});

		b.on("/drunk/saveDrunkDriverLocation", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (number(f.get("lng")) == null || number(f.get("lat")) == null || f.get("areaCode").isEmpty()) {
					return Backend.answer(false, "0", "定位失败，请稍后再分享");
				}
				if (f.get("userId").isEmpty()) {
					return Backend.answer(false, "0", "分享失败");
				}
				for (Map<String, Object> p : store.table("drunkPlaces")) {
					if (f.get("userId").equals(s(p, "userId")) && f.get("lng").equals(s(p, "lng"))
							&& f.get("lat").equals(s(p, "lat")) && s(p, "time").startsWith(today())) {
						return Backend.answer(false, "0", "您今天已经分享过这个位置了");
					}
				}
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("placeId", store.nextId());
				for (String key : new String[] { "userId", "lng", "lat", "sharePlace", "county", "province", "city",
						"district", "street", "areaCode" }) {
					row.put(key, f.get(key));
				}
				row.put("time", Backend.now());
				store.table("drunkPlaces").add(row);
				return Backend.ok(row.get("placeId"));
			}
		});

		b.on("/jzj/shareWithImageToInformation", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> value;
				try {
					value = new Gson().fromJson(f.get("value"), new TypeToken<Map<String, Object>>() {
					}.getType());
				} catch (Exception e) {
					value = null;
				}
				if (value == null || store.find("users", "userId", s(value, "userId")) == null) {
					return Backend.fail("请先登录");
				}
				if (s(value, "shareUrl").isEmpty() || f.uploads.isEmpty()) {
					return Backend.fail("分享内容不全");
				}
				Map<String, Object> post = new LinkedHashMap<String, Object>();
				post.put("postId", store.nextId());
				post.put("userId", s(value, "userId"));
				post.put("content", s(value, "content"));
				post.put("time", Backend.now());
				post.put("typeId", s(value, "typeId").isEmpty() ? "1" : s(value, "typeId"));
				post.put("files", new ArrayList<Object>(f.uploads.values()));
				post.put("shareDesc", s(value, "shareDesc"));
				post.put("shareUrl", s(value, "shareUrl"));
				store.table("posts").add(post);
				return Backend.ok(post.get("postId"));
			}
		});
	}
}
