/*
 * Backend stand-in (see Backend): scans: lookups by barcode, results, votes, comments, expert reviews, shops, history, favourites.
 *
 * Tables: products (seed, by barCode: productId, productName, image, price, prices [{province, city, storePrice,
 * shopPrice}] (no province: any place), agent {agentId...}, methods [...], phones, accs [...]; vote counters kept on the
 * row), saoShops (seed and AddShopActivity: shopId, productId, kind "0" store / "1" online, shopName,
 * shopProductPrice...), saoScans (every lookup: recordId, userId, barCode, kind "0" price / "1" authenticity / "2" QR /
 * "3" express, content, province, city, addTime ms), saoComments, saoSaves (favourite products), saoDarens (expert
 * reviews) with darenComments, darenZans, darenDisdains and darenSaves, reports; grants go to points, shares to posts.
 */
package backend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

class ScanApi {

	/** Points given for the first lookup of a code, a first comment on a product, a new product, a shared review. */
	static final String SCAN_POINTS = "10", COMMENT_POINTS = "10", NEW_PRODUCT_POINTS = "50", SHARE_POINTS = "20";

	static String text(Object o) {
		if (o == null) {
			return "";
		}
		if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) {
			return String.valueOf(((Double) o).longValue());
		}
		return String.valueOf(o);
	}

	static int number(Object o) {
		try {
			return (int) Double.parseDouble(text(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean isPrice(String s) {
		try {
			return Double.parseDouble(s.trim()) >= 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : null;
	}

	/** The seed's product picture "product.png": a plain solid square the stand-in serves. */
	static final String PICTURE = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGM4YaOBFTEMLQkAdntLARs7+acAAAAASUVORK5CYII=";

	/** The served address of the seed's product picture. */
	static String picture = "";

	/** A product row's image as a URL: the seed's "product.png" is the stand-in's own picture (other readers too). */
	static String image(Object o) {
		return "product.png".equals(text(o)) ? picture : text(o);
	}

	/** A "yyyy-MM-dd HH:mm:ss" time in milliseconds (0 if it isn't one). */
	static long millis(String time) {
		try {
			return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (java.text.ParseException e) {
			return 0;
		}
	}

	/** A user id as the scanner sends it (each digit as a letter a-j, after addCount random digits); null if not. */
	static String plainId(String letters, String addCount) {
		StringBuilder digits = new StringBuilder();
		for (char c : letters.toCharArray()) {
			if (c < 'a' || c > 'j') {
				return null;
			}
			digits.append((char) ('0' + (c - 'a')));
		}
		int skip = number(addCount);
		return skip < 0 || skip > digits.length() ? null : digits.substring(skip);
	}

	static void register(final Backend b) {
		final Backend.Store store = b.store;
		picture = b.keep("product.png", java.util.Base64.getDecoder().decode(PICTURE));

		final class Scan {
			String image(Object o) {
				return ScanApi.image(o);
			}

			Map<String, Object> user(String userId) {
				return userId.isEmpty() ? null : store.find("users", "userId", userId);
			}

			/** The user keys the screens read: userId, userName, alias, headImg, sex. */
			Map<String, Object> person(String userId) {
				Map<String, Object> u = user(userId);
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("userId", userId);
				row.put("userName", u == null ? "" : text(u.get("userName")));
				row.put("alias", u == null ? "" : text(u.get("alias")));
				row.put("headImg", u == null ? "" : text(u.get("headimg")));
				row.put("sex", u == null ? "" : text(u.get("sex")));
				return row;
			}

			/** The price for the place: the city's, else the province's, else the one with no place; "null" if none. */
			String price(Map<String, Object> p, String province, String city, String key) {
				String byProvince = null, any = null;
				for (Object o : list(p.get("prices"))) {
					Map<String, Object> price = map(o);
					String value = text(price.get(key));
					if (value.isEmpty()) {
						continue;
					}
					String prov = text(price.get("province")), c = text(price.get("city"));
					if (!prov.isEmpty() && prov.equals(province) && !c.isEmpty() && c.equals(city)) {
						return value;
					} else if (!prov.isEmpty() && prov.equals(province) && c.isEmpty()) {
						byProvince = value;
					} else if (prov.isEmpty()) {
						any = value;
					}
				}
				return byProvince != null ? byProvince : any != null ? any : "null";
			}

			List<Map<String, Object>> comments(String barCode) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> c : store.table("saoComments")) {
					if (barCode.equals(text(c.get("barCode")))) {
						Map<String, Object> row = person(text(c.get("userId")));
						row.put("commentId", text(c.get("commentId")));
						row.put("content", text(c.get("content")));
						row.put("scoreTime", text(c.get("scoreTime")));
						row.put("score", text(c.get("score")));
						row.put("image", row.get("headImg"));
						row.put("commentFiles", list(c.get("files")));
						rows.add(0, row);
					}
				}
				return rows;
			}

			/** The average of the comments' ratings (one decimal), else the catalogue's score. */
			String score(Map<String, Object> p) {
				int sum = 0, n = 0;
				for (Map<String, Object> c : store.table("saoComments")) {
					if (text(p.get("barCode")).equals(text(c.get("barCode")))) {
						sum += number(c.get("score"));
						n++;
					}
				}
				if (n == 0) {
					return p.get("score") == null ? "0" : text(p.get("score"));
				}
				return String.valueOf(Math.round(sum * 10.0 / n) / 10.0);
			}

			/** The real users who looked the code up, newest first, each once. */
			List<Map<String, Object>> scanUsers(String barCode) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				List<String> seen = new ArrayList<String>();
				List<Map<String, Object>> scans = store.table("saoScans");
				for (int i = scans.size() - 1; i >= 0; i--) {
					Map<String, Object> s = scans.get(i);
					String userId = text(s.get("userId"));
					if (barCode.equals(text(s.get("barCode"))) && user(userId) != null && !seen.contains(userId)) {
						seen.add(userId);
						Map<String, Object> row = person(userId);
						row.remove("sex");
						rows.add(row);
					}
				}
				return rows;
			}

			List<Map<String, Object>> recommend(Map<String, Object> p) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> o : store.table("products")) {
					if (o != p && rows.size() < 3) {
						Map<String, Object> row = new LinkedHashMap<String, Object>();
						row.put("productId", text(o.get("productId")));
						row.put("barCode", text(o.get("barCode")));
						row.put("productName", text(o.get("productName")));
						row.put("productImage", image(o.get("image")));
						rows.add(row);
					}
				}
				return rows;
			}

			/** Gives points to a real user, kept in table points; "0" for a guest id. */
			String grant(String userId, String points, String kind) {
				if (user(userId) == null) {
					return "0";
				}
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("userId", userId);
				row.put("points", Integer.parseInt(points));
				row.put("kind", kind);
				row.put("time", Backend.now());
				store.table("points").add(row);
				return points;
			}

			/** Records a scan; the points for a real user's first scan of this code or content. */
			String record(String userId, Map<String, Object> p, String code, String kind, String content,
					String province, String city, String price) {
				boolean first = true;
				for (Map<String, Object> s : store.table("saoScans")) {
					if (userId.equals(text(s.get("userId"))) && code.equals(text(s.get("barCode")))
							&& content.equals(text(s.get("content")))) {
						first = false;
					}
				}
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("recordId", store.nextId());
				row.put("userId", userId);
				row.put("barCode", code);
				row.put("productName", p == null ? "" : text(p.get("productName")));
				row.put("productImage", p == null ? "" : image(p.get("image")));
				row.put("kind", kind);
				row.put("content", content);
				row.put("province", province);
				row.put("city", city);
				row.put("price", price);
				row.put("addTime", String.valueOf(System.currentTimeMillis()));
				row.put("time", Backend.now());
				store.table("saoScans").add(row);
				return first && !userId.isEmpty() ? grant(userId, SCAN_POINTS, "scan") : "0";
			}

			/** The fields both lookups answer. */
			Map<String, Object> result(Map<String, Object> p, String presentPoints) {
				String barCode = text(p.get("barCode"));
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("productName", text(p.get("productName")));
				data.put("productImage", image(p.get("image")));
				data.put("barCode", barCode);
				data.put("productId", text(p.get("productId")));
				data.put("supperAgentId", p.get("agent") == null ? "" : text(map(p.get("agent")).get("agentId")));
				data.put("score", score(p));
				for (String key : new String[] { "cheapCount", "exactCount", "expensiveCount" }) {
					data.put(key, String.valueOf(number(p.get(key))));
				}
				data.put("commentCount", String.valueOf(comments(barCode).size()));
				data.put("presentPoints", presentPoints);
				data.put("scanUsers", scanUsers(barCode));
				data.put("comments", Backend.page(comments(barCode), "1", "10", 10));
				return data;
			}

			Map<String, Object> review(String commentId) {
				return commentId.isEmpty() ? null : store.find("saoDarens", "commentId", commentId);
			}

			boolean marked(String table, String userId, String commentId) {
				for (Map<String, Object> m : store.table(table)) {
					if (userId.equals(text(m.get("userId"))) && commentId.equals(text(m.get("commentId")))) {
						return true;
					}
				}
				return false;
			}

			int count(String table, String commentId) {
				int n = 0;
				for (Map<String, Object> m : store.table(table)) {
					if (commentId.equals(text(m.get("commentId")))) {
						n++;
					}
				}
				return n;
			}

			/** A review's top comments, newest first, each with its replies (eachComments). */
			List<Map<String, Object>> reviewComments(String reviewId) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> c : store.table("darenComments")) {
					if (reviewId.equals(text(c.get("reviewId"))) && "0".equals(text(c.get("parentId")))) {
						Map<String, Object> row = person(text(c.get("userId")));
						row.put("userAlias", row.remove("alias"));
						row.put("commentId", text(c.get("commentId")));
						row.put("content", text(c.get("content")));
						row.put("addTime", text(c.get("addTime")));
						List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
						for (Map<String, Object> r : store.table("darenComments")) {
							if (text(c.get("commentId")).equals(text(r.get("grandParentId")))) {
								Map<String, Object> reply = new LinkedHashMap<String, Object>();
								Map<String, Object> from = person(text(r.get("userId")));
								Map<String, Object> to = person(text(r.get("targetUserId")));
								reply.put("commentId", text(r.get("commentId")));
								reply.put("userId", from.get("userId"));
								reply.put("userName", from.get("userName"));
								reply.put("userAlias", from.get("alias"));
								reply.put("targetUserId", to.get("userId"));
								reply.put("targetUserName", to.get("userName"));
								reply.put("targetUserAlias", to.get("alias"));
								reply.put("content", text(r.get("content")));
								reply.put("grandParentId", text(r.get("grandParentId")));
								reply.put("parentId", text(r.get("parentId")));
								replies.add(reply);
							}
						}
						row.put("eachComments", replies);
						rows.add(0, row);
					}
				}
				return rows;
			}

			int userPoints(String userId) {
				int sum = 0;
				for (Map<String, Object> row : store.table("points")) {
					if (userId.equals(text(row.get("userId")))) {
						sum += number(row.get("points"));
					}
				}
				return sum;
			}
		}
		final Scan scan = new Scan();

		// price lookup: "null" data for an unknown (or empty) code; a lookup from the history ("from" 2) or the
		// scan feed ("from" 4) reopens a result and records nothing
		b.on("/scan/getProductByBarCode", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> p = store.find("products", "barCode", f.get("barCode").trim());
				if (p == null) {
					return Backend.answer(true, "null", "没有该商品");
				}
				String storePrice = scan.price(p, f.get("provinceName"), f.get("cityName"), "storePrice");
				String shop = scan.price(p, f.get("provinceName"), f.get("cityName"), "shopPrice");
				String points = "0";
				if (!"2".equals(f.get("from")) && !"4".equals(f.get("from"))) {
					points = scan.record(f.get("userId"), p, text(p.get("barCode")), "0", "", f.get("provinceName"),
							f.get("cityName"), "null".equals(storePrice) ? "" : storePrice);
				}
				Map<String, Object> data = scan.result(p, points);
				data.put("storePrice", storePrice);
				data.put("shopPrice", shop);
				data.put("price", p.get("price") == null ? "0" : text(p.get("price")));
				data.put("isHaveAcc", list(p.get("accs")).isEmpty() ? "false" : "true");
				data.put("recommendProducts", scan.recommend(p));
				return Backend.ok(data);
			}
		});

		// authenticity lookup: recognition methods and phones
		b.on("/scan/getProductBelieveByBarCode", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> p = store.find("products", "barCode", f.get("barCode").trim());
				if (p == null) {
					return Backend.answer(true, "null", "没有该商品");
				}
				String points = "0";
				if (!"2".equals(f.get("from")) && !"4".equals(f.get("from"))) {
					points = scan.record(f.get("userId"), p, text(p.get("barCode")), "1", "", f.get("provinceName"),
							f.get("cityName"), "");
				}
				Map<String, Object> data = scan.result(p, points);
				for (String key : new String[] { "falseRecognitionMethod", "officePhone", "antiFakePhone", "reportPhone" }) {
					data.put(key, text(p.get(key)));
				}
				for (String key : new String[] { "falseUsefulCount", "falseUnKnowCount", "falseUnUsefulCount" }) {
					data.put(key, String.valueOf(number(p.get(key))));
				}
				List<Map<String, Object>> methods = new ArrayList<Map<String, Object>>();
				for (Object m : list(p.get("methods"))) {
					Map<String, Object> method = new LinkedHashMap<String, Object>();
					method.put("method", text(m));
					methods.add(method);
				}
				data.put("distinguishMethodCount", String.valueOf(methods.size()));
				data.put("distinguishMethods", methods);
				data.put("recommendProducts", scan.recommend(p));
				return Backend.ok(data);
			}
		});

		// QR code (type 2) or express waybill (type 3) scanned
		b.on("/scan/scanOtherCode", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String type = f.get("type");
				if (f.get("content").isEmpty() || !("2".equals(type) || "3".equals(type))) {
					return Backend.fail("没有内容");
				}
				String points = scan.record(f.get("userId"), null, "", type, f.get("content"), f.get("province"),
						f.get("city"), "");
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("sendPoints", points);
				data.put("scanUsers", new ArrayList<Object>());
				Map<String, Object> answer = Backend.ok(data);
				answer.put("sendPoints", points);
				return answer;
			}
		});

		// who looked this code up, paged
		b.on("/scan/getScanUserByBarCode", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				List<Map<String, Object>> users = scan.scanUsers(f.get("barCode"));
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("scanUserCount", String.valueOf(users.size()));
				data.put("scanUsers", Backend.page(users, f.get("page"), f.get("pageSize"), 10));
				return Backend.ok(data);
			}
		});

		// the scan feed: everybody's scans, newest first
		b.on("/product/getUsersScanRecord", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> s : store.table("saoScans")) {
					Map<String, Object> row = scan.person(text(s.get("userId")));
					for (String key : new String[] { "recordId", "barCode", "productName", "productImage", "addTime",
							"price", "province", "city", "kind", "content" }) {
						row.put(key, text(s.get(key)));
					}
					rows.add(0, row);
				}
				return Backend.ok(Backend.page(rows, f.get("page"), f.get("pageSize"), 10));
			}
		});

		// this user's (or guest id's) scans of one kind ("0" price, "1" authenticity), newest first
		b.on("/personcentral/getUserScans", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				if (!f.get("userId").isEmpty()) {
					for (Map<String, Object> s : store.table("saoScans")) {
						if (f.get("userId").equals(text(s.get("userId"))) && f.get("type").equals(text(s.get("kind")))) {
							Map<String, Object> row = new LinkedHashMap<String, Object>();
							for (String key : new String[] { "recordId", "productImage", "productName", "addTime", "barCode" }) {
								row.put(key, text(s.get(key)));
							}
							rows.add(0, row);
						}
					}
				}
				return Backend.ok(Backend.page(rows, f.get("page"), f.get("pageSize"), 10));
			}
		});

		b.on("/personcentral/deleteScanRecord", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				int n = 0;
				for (Iterator<Map<String, Object>> it = store.table("saoScans").iterator(); it.hasNext();) {
					Map<String, Object> s = it.next();
					if (!f.get("userId").isEmpty() && f.get("userId").equals(text(s.get("userId")))
							&& f.get("type").equals(text(s.get("kind")))) {
						it.remove();
						n++;
					}
				}
				return Backend.answer(n > 0, String.valueOf(n), n > 0 ? "" : "没有记录");
			}
		});

		// one vote: the field named cheapCount, exactCount or expensiveCount
		b.on("/product/updateProduct", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> p = store.find("products", "productId", f.get("productId"));
				for (String key : new String[] { "cheapCount", "exactCount", "expensiveCount" }) {
					if (p != null && !f.get(key).isEmpty()) {
						p.put(key, String.valueOf(number(p.get(key)) + 1));
						return Backend.ok(text(p.get(key)));
					}
				}
				return Backend.answer(false, "0", "没有该商品");
			}
		});

		// authenticity vote: type 1 useful, 2 unknown, 3 useless
		b.on("/product/updateProductFalseUseful", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> p = store.find("products", "productId", f.get("productId"));
				String[] keys = { "falseUsefulCount", "falseUnKnowCount", "falseUnUsefulCount" };
				int type = number(f.get("type"));
				if (p == null || type < 1 || type > 3 || !f.get("type").trim().equals(String.valueOf(type))) {
					return Backend.answer(false, "0", "投票失败");
				}
				p.put(keys[type - 1], String.valueOf(number(p.get(keys[type - 1])) + 1));
				return Backend.ok(text(p.get(keys[type - 1])));
			}
		});

		// save (type 1) or remove (type 2) a favourite product (target 1)
		b.on("/user/userCollectManage", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String userId = f.get("userId"), productId = f.get("collectId");
				if (scan.user(userId) == null || store.find("products", "productId", productId) == null) {
					return Backend.answer(false, "0", "收藏失败");
				}
				Map<String, Object> saved = null;
				for (Map<String, Object> s : store.table("saoSaves")) {
					if (userId.equals(text(s.get("userId"))) && productId.equals(text(s.get("productId")))) {
						saved = s;
					}
				}
				if ("1".equals(f.get("type"))) {
					if (saved == null) {
						saved = new LinkedHashMap<String, Object>();
						saved.put("userId", userId);
						saved.put("productId", productId);
						saved.put("target", f.get("target"));
						saved.put("collectTime", String.valueOf(System.currentTimeMillis()));
						store.table("saoSaves").add(saved);
					}
					return Backend.ok("1");
				} else if ("2".equals(f.get("type")) && saved != null) {
					store.table("saoSaves").remove(saved);
					return Backend.ok("1");
				}
				return Backend.answer(false, "0", "没有收藏");
			}
		});

		b.on("/personcentral/getUserProductCollect", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> s : store.table("saoSaves")) {
					Map<String, Object> p = store.find("products", "productId", text(s.get("productId")));
					if (f.get("userId").equals(text(s.get("userId"))) && p != null) {
						Map<String, Object> row = new LinkedHashMap<String, Object>();
						row.put("productId", text(p.get("productId")));
						row.put("productName", text(p.get("productName")));
						row.put("productImage", scan.image(p.get("image")));
						row.put("barCode", text(p.get("barCode")));
						row.put("collectTime", text(s.get("collectTime")));
						rows.add(0, row);
					}
				}
				return Backend.ok(Backend.page(rows, f.get("page"), f.get("pageSize"), 10));
			}
		});

		// the product's agent
		b.on("/agent/findSupperAgentById", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				for (Map<String, Object> p : store.table("products")) {
					Map<String, Object> agent = map(p.get("agent"));
					if (agent != null && !f.get("agentId").isEmpty() && f.get("agentId").equals(text(agent.get("agentId")))) {
						return Backend.ok(agent);
					}
				}
				return Backend.answer(false, "null", "没有代理商信息");
			}
		});

		// the product's details
		b.on("/product/getProductDetailById", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> p = store.find("products", "productId", f.get("productId"));
				if (p == null) {
					return Backend.fail("没有该商品");
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				for (String key : new String[] { "productName", "typeSpecification", "producePlace", "produceLicence",
						"mainComponent" }) {
					data.put(key, text(p.get(key)));
				}
				return Backend.ok(data);
			}
		});

		// the shops (kind 0 store, 1 online) with the product's price there
		b.on("/shop/getProductByPricesAndKind", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> s : store.table("saoShops")) {
					if (f.get("productId").equals(text(s.get("productId"))) && f.get("kind").equals(text(s.get("kind")))) {
						Map<String, Object> row = new LinkedHashMap<String, Object>();
						row.put("shopId", text(s.get("shopId")));
						row.put("shopName", text(s.get("shopName")));
						row.put("shopProductPrice", text(s.get("shopProductPrice")));
						rows.add(row);
					}
				}
				return Backend.ok(rows);
			}
		});

		b.on("/shop/getShopDetailById", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> s = f.get("shopId").isEmpty() ? null : store.find("saoShops", "shopId", f.get("shopId"));
				if (s == null) {
					return Backend.fail("没有该店铺");
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				for (String key : new String[] { "shopName", "description", "responsiblePerson", "companyPhone",
						"contactPhone", "contactAddress", "qq", "netAddress", "imageAddress" }) {
					data.put(key, text(s.get(key)));
				}
				return Backend.ok(data);
			}
		});

		// a shop a user tells of: a name, a price and a known product
		b.on("/shop/addUserCommitShop", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (f.get("shopName").trim().isEmpty() || !isPrice(f.get("price"))
						|| store.find("products", "productId", f.get("productId")) == null) {
					return Backend.answer(false, "", "请填写店名和价格");
				}
				Map<String, Object> s = new LinkedHashMap<String, Object>();
				s.put("shopId", store.nextId());
				s.put("productId", f.get("productId"));
				s.put("kind", "1".equals(f.get("kind")) ? "1" : "0");
				s.put("shopName", f.get("shopName").trim());
				s.put("shopProductPrice", f.get("price").trim());
				s.put("description", f.get("description"));
				s.put("contactAddress", f.get("address"));
				s.put("responsiblePerson", f.get("responsiblePerson"));
				s.put("companyPhone", f.get("companyPhone"));
				s.put("contactPhone", f.get("contactPhone"));
				s.put("netAddress", f.get("netAddress"));
				s.put("imageAddress", f.get("imageAddress"));
				s.put("qq", "");
				s.put("userId", f.get("userId"));
				store.table("saoShops").add(s);
				return Backend.answer(true, s.get("shopId"), "提交成功");
			}
		});

		// a product or shop photo: its served address
		b.on("/image/userCommitImageUpload", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (f.uploads.isEmpty()) {
					return Backend.fail("没有图片");
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("imageAddr", f.uploads.values().iterator().next());
				return Backend.ok(data);
			}
		});

		// an unknown product a user tells of; its prices hold for every place
		b.on("/product/addUserCommitProductNew", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String code = f.get("barCode").trim();
				Map<String, Object> answer;
				if (code.isEmpty() || f.get("productName").trim().isEmpty() || !isPrice(f.get("storePrice"))
						|| !isPrice(f.get("shopPrice"))) {
					answer = Backend.fail("请填写条形码、商品名称和价格");
				} else if (store.find("products", "barCode", code) != null) {
					answer = Backend.fail("该商品已存在");
				} else {
					Map<String, Object> p = new LinkedHashMap<String, Object>();
					p.put("productId", store.nextId());
					p.put("barCode", code);
					p.put("productName", f.get("productName").trim());
					p.put("image", f.get("productImage"));
					p.put("price", "0");
					for (String key : new String[] { "typeSpecification", "producePlace", "produceLicence", "mainComponent" }) {
						p.put(key, f.get(key));
					}
					Map<String, Object> price = new LinkedHashMap<String, Object>();
					price.put("storePrice", f.get("storePrice").trim());
					price.put("shopPrice", f.get("shopPrice").trim());
					List<Object> prices = new ArrayList<Object>();
					prices.add(price);
					p.put("prices", prices);
					p.put("userId", f.get("userId"));
					store.table("products").add(p);
					answer = Backend.answer(true, p.get("productId"), "上传成功");
					answer.put("sendPoints", scan.grant(f.get("userId"), NEW_PRODUCT_POINTS, "product"));
					return answer;
				}
				answer.put("sendPoints", "0");
				return answer;
			}
		});

		// a product's comments, newest first
		b.on("/comment/getCommentsByProductId", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> p = store.find("products", "productId", f.get("productId"));
				List<Map<String, Object>> rows = p == null ? new ArrayList<Map<String, Object>>()
						: scan.comments(text(p.get("barCode")));
				return Backend.ok(Backend.page(rows, f.get("page"), f.get("pageSize"), 10));
			}
		});

		// a comment (form field "value": JSON {userId, productId, score, content}) with photos; data: the points
		// given, 100 when none
		b.on("/comment/addCommentWithPicture", new Backend.Handler() {
			@SuppressWarnings("unchecked")
			public Object handle(Backend.Form f) {
				Map<String, Object> value;
				try {
					value = new Gson().fromJson(f.get("value"), Map.class);
				} catch (RuntimeException e) {
					value = null;
				}
				if (value == null) {
					return Backend.fail("评论失败");
				}
				String userId = text(value.get("userId")), content = text(value.get("content")).trim();
				Map<String, Object> p = store.find("products", "productId", text(value.get("productId")));
				int score = number(value.get("score"));
				if (scan.user(userId) == null || p == null || content.isEmpty()) {
					return Backend.fail("评论失败");
				}
				boolean first = true;
				for (Map<String, Object> c : store.table("saoComments")) {
					if (userId.equals(text(c.get("userId"))) && text(p.get("barCode")).equals(text(c.get("barCode")))) {
						first = false;
					}
				}
				Map<String, Object> c = new LinkedHashMap<String, Object>();
				c.put("commentId", store.nextId());
				c.put("userId", userId);
				c.put("barCode", text(p.get("barCode")));
				c.put("productId", text(p.get("productId")));
				c.put("title", text(p.get("productName")));
				c.put("content", content);
				c.put("score", String.valueOf(Math.max(0, Math.min(5, score))));
				c.put("files", new ArrayList<String>(f.uploads.values()));
				c.put("scoreTime", String.valueOf(System.currentTimeMillis()));
				c.put("time", Backend.now());
				store.table("saoComments").add(c);
				return Backend.ok(first ? scan.grant(userId, COMMENT_POINTS, "comment") : "100");
			}
		});

		// a price or authenticity result (type 2) or an expert review (type 6) shared into the circle: a post with
		// the keys the circle feed reads for its type (an activity's share, type 3, is the dating area's)
		b.on("/jzj/shareWithIdToInformation", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String typeId = f.get("typeId");
				Map<String, Object> review = "6".equals(typeId) ? scan.review(f.get("sharedId")) : null;
				Map<String, Object> p = store.find("products", "productId",
						review == null ? f.get("sharedId") : text(review.get("productId")));
				if (scan.user(f.get("userId")) == null || p == null || !("2".equals(typeId) || review != null)) {
					return Backend.fail("分享失败");
				}
				Map<String, Object> post = new LinkedHashMap<String, Object>();
				post.put("postId", store.nextId());
				post.put("userId", f.get("userId"));
				post.put("content", f.get("infoContent"));
				post.put("infoContent", f.get("infoContent"));
				post.put("typeId", typeId);
				post.put("shareUrl", f.get("shareUrl"));
				post.put("shareDesc", f.get("shareDesc"));
				post.put("sharedId", f.get("sharedId"));
				post.put("barCode", text(p.get("barCode")));
				post.put("productName", text(p.get("productName")));
				post.put("productImage", review != null && !text(review.get("headImage")).isEmpty()
						? text(review.get("headImage")) : scan.image(p.get("image")));
				post.put("addTime", String.valueOf(System.currentTimeMillis()));
				post.put("time", Backend.now());
				store.table("posts").add(post);
				return Backend.ok(post.get("postId"));
			}
		});

		// expert reviews of a product; isAweSome "true" when this user has written one for it
		b.on("/awesome/getAweSomeCommentByProductId", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				String isAweSome = "false";
				for (Map<String, Object> r : store.table("saoDarens")) {
					if (f.get("productId").equals(text(r.get("productId")))) {
						if (!f.get("userId").isEmpty() && f.get("userId").equals(text(r.get("userId")))) {
							isAweSome = "true";
						}
						Map<String, Object> row = new LinkedHashMap<String, Object>();
						for (String key : new String[] { "commentId", "accName", "addTime", "headImage", "summary" }) {
							row.put(key, text(r.get(key)));
						}
						rows.add(0, row);
					}
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("isAweSome", isAweSome);
				data.put("commentList", Backend.page(rows, f.get("page"), f.get("pageSize"), 10));
				return Backend.ok(data);
			}
		});

		// a user writes an expert review of a product
		b.on("/awesome/applyAweSome", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> u = scan.user(f.get("userId"));
				if (u == null || f.get("accName").trim().isEmpty() || f.get("content").trim().isEmpty()
						|| store.find("products", "productId", f.get("productId")) == null) {
					return Backend.fail("提交失败");
				}
				Map<String, Object> r = new LinkedHashMap<String, Object>();
				r.put("commentId", store.nextId());
				r.put("productId", f.get("productId"));
				r.put("userId", f.get("userId"));
				r.put("accName", f.get("accName").trim());
				r.put("summary", f.get("summary"));
				r.put("content", f.get("content"));
				r.put("headImage", text(u.get("headimg")));
				r.put("addTime", String.valueOf(System.currentTimeMillis()));
				r.put("rewardCount", "0");
				r.put("browseCount", "0");
				store.table("saoDarens").add(r);
				return Backend.ok(r.get("commentId"));
			}
		});

		b.on("/awesome/getOneAweSomeCommentById", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> r = scan.review(f.get("commentId"));
				if (r == null) {
					return Backend.fail("没有该评测");
				}
				String id = text(r.get("commentId")), userId = f.get("userId");
				r.put("browseCount", String.valueOf(number(r.get("browseCount")) + 1));
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("awesomeId", id);
				for (String key : new String[] { "accName", "content", "headImage", "addTime", "rewardCount", "browseCount" }) {
					data.put(key, text(r.get(key)));
				}
				data.put("zanCount", String.valueOf(scan.count("darenZans", id)));
				data.put("isZan", String.valueOf(scan.marked("darenZans", userId, id)));
				data.put("disdainCount", String.valueOf(scan.count("darenDisdains", id)));
				data.put("isDisdain", String.valueOf(scan.marked("darenDisdains", userId, id)));
				data.put("isCollect", String.valueOf(scan.marked("darenSaves", userId, id)));
				data.put("commentList", Backend.page(scan.reviewComments(id), "1", "10", 10));
				return Backend.ok(data);
			}
		});

		b.on("/awesome/getCommentOfOneAweSomeComment", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (scan.review(f.get("commentId")) == null) {
					return Backend.fail("没有该评测");
				}
				return Backend.ok(Backend.page(scan.reviewComments(f.get("commentId")), f.get("page"), f.get("pageSize"), 10));
			}
		});

		// like / unlike, disdain / undo, save / unsave a review: one mark a user; data {success, count}
		final String[][] marks = { { "/awesome/addAweSomeCommentZan", "darenZans", "add" },
				{ "/awesome/cancelAweSomeCommentZan", "darenZans", "cancel" },
				{ "/awesome/addAweSomeCommentDisdain", "darenDisdains", "add" },
				{ "/awesome/cancelAweSomeCommentDisdain", "darenDisdains", "cancel" },
				{ "/awesome/collectAweSomeComment", "darenSaves", "add" },
				{ "/awesome/cancelCollectAweSomeComment", "darenSaves", "cancel" } };
		for (final String[] mark : marks) {
			b.on(mark[0], new Backend.Handler() {
				public Object handle(Backend.Form f) {
					String userId = f.get("userId"), id = f.get("commentId");
					if (scan.user(userId) == null || scan.review(id) == null
							|| scan.marked(mark[1], userId, id) == "add".equals(mark[2])) {
						return Backend.answer(false, "0", "操作失败");
					}
					if ("add".equals(mark[2])) {
						Map<String, Object> m = new LinkedHashMap<String, Object>();
						m.put("userId", userId);
						m.put("commentId", id);
						m.put("time", Backend.now());
						store.table(mark[1]).add(m);
					} else {
						for (Iterator<Map<String, Object>> it = store.table(mark[1]).iterator(); it.hasNext();) {
							Map<String, Object> m = it.next();
							if (userId.equals(text(m.get("userId"))) && id.equals(text(m.get("commentId")))) {
								it.remove();
							}
						}
					}
					// the review screen reads data as an object with its own success
					Map<String, Object> data = new LinkedHashMap<String, Object>();
					data.put("success", "true");
					data.put("count", String.valueOf(scan.count(mark[1], id)));
					return Backend.ok(data);
				}
			});
		}

		// reward a review with the user's own points ("+N")
		b.on("/awesome/addAweSomeCommentReward", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String userId = f.get("userId");
				Map<String, Object> r = scan.review(f.get("commentId"));
				int count = number(f.get("count").replace("+", ""));
				if (scan.user(userId) == null || r == null || count <= 0) {
					return Backend.fail("打赏失败");
				}
				if (scan.userPoints(userId) < count) {
					return Backend.fail("积分不足");
				}
				scan.grant(userId, String.valueOf(-count), "dashang");
				scan.grant(text(r.get("userId")), String.valueOf(count), "dashang");
				r.put("rewardCount", String.valueOf(number(r.get("rewardCount")) + count));
				return Backend.answer(true, text(r.get("rewardCount")), "打赏成功");
			}
		});

		// a comment on a review (parentId "0") or a reply to one of its comments
		b.on("/awesome/addCommentOfAweSomeComment", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String userId = f.get("userId"), parentId = f.get("parentId"), grandParentId = f.get("grandParentId");
				Map<String, Object> r = scan.review(f.get("commentId"));
				Map<String, Object> parent = "0".equals(parentId) ? null : store.find("darenComments", "commentId", parentId);
				if (scan.user(userId) == null || r == null || f.get("content").trim().isEmpty()
						|| (!"0".equals(parentId) && parent == null)) {
					return Backend.answer(false, "0", "评论失败");
				}
				Map<String, Object> c = new LinkedHashMap<String, Object>();
				c.put("commentId", store.nextId());
				c.put("reviewId", text(r.get("commentId")));
				c.put("userId", userId);
				c.put("content", f.get("content"));
				c.put("parentId", parent == null ? "0" : parentId);
				c.put("grandParentId", parent == null ? "0" : grandParentId);
				// a reply to a reply names the replied-to user
				c.put("targetUserId", parent == null || parentId.equals(grandParentId) ? "" : text(parent.get("userId")));
				c.put("addTime", String.valueOf(System.currentTimeMillis()));
				store.table("darenComments").add(c);
				return Backend.ok(c.get("commentId"));
			}
		});

		b.on("/awesome/shareAweSomeCommentGetPoints", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (scan.user(f.get("userId")) == null || f.get("source").isEmpty()) {
					return Backend.answer(false, "0", "分享失败");
				}
				return Backend.ok(scan.grant(f.get("userId"), SHARE_POINTS, "share"));
			}
		});

		// the user's saved reviews, newest first
		b.on("/personcentral/getUserAweSomeCommentCollect", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> m : store.table("darenSaves")) {
					Map<String, Object> r = scan.review(text(m.get("commentId")));
					if (f.get("userId").equals(text(m.get("userId"))) && r != null) {
						Map<String, Object> row = new LinkedHashMap<String, Object>();
						for (String key : new String[] { "commentId", "accName", "summary", "headImage", "addTime" }) {
							row.put(key, text(r.get(key)));
						}
						rows.add(0, row);
					}
				}
				return Backend.ok(Backend.page(rows, f.get("page"), f.get("pageSize"), 10));
			}
		});

		// a report of a review's author (reportedAccId: the review)
		b.on("/system/reportAcc", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (scan.user(f.get("userId")) == null || scan.review(f.get("reportedAccId")) == null
						|| f.get("reason").trim().isEmpty()) {
					return Backend.fail("举报失败");
				}
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("reportId", store.nextId());
				row.put("userId", f.get("userId"));
				row.put("reportedAccId", f.get("reportedAccId"));
				row.put("reason", f.get("reason").trim());
				row.put("time", Backend.now());
				store.table("reports").add(row);
				return Backend.ok(row.get("reportId"));
			}
		});

		// a user's QR code (MyCodeActivity) scanned: the card of the user it names. Both ids come in the scanner's own
		// form: digits as the letters a-j after addCount random digits.
		b.on("/jzj/scanAddFriend", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String target = plainId(f.get("targetUserId"), f.get("targetUserIdAddCount"));
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				if (target == null || scan.user(target) == null) {
					data.put("userId", "");
					return Backend.answer(false, data, "没有该用户");
				}
				data.put("userId", target);
				return Backend.ok(data);
			}
		});

		// business accounts of a product (the seed's accs), with the user's follow flag
		b.on("/scan/getBusinessAccByBarCode", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> p = store.find("products", "barCode", f.get("barCode"));
				if (p == null) {
					return Backend.fail("没有该商品");
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Object o : list(p.get("accs"))) {
					Map<String, Object> acc = new LinkedHashMap<String, Object>(map(o));
					boolean follows = false;
					for (Map<String, Object> fw : store.table("follows")) {
						if (f.get("userId").equals(text(fw.get("userId"))) && text(acc.get("accId")).equals(text(fw.get("publicId")))) {
							follows = true;
						}
					}
					acc.put("isGuanZhu", String.valueOf(follows));
					List<Object> products = new ArrayList<Object>();
					for (Object u : list(acc.get("accUpProducts"))) {
						Map<String, Object> product = new LinkedHashMap<String, Object>(map(u));
						product.put("productImage", scan.image(product.get("productImage")));
						products.add(product);
					}
					acc.put("accUpProducts", products);
					// the account's articles (the public area's pubArticles), newest first: the first one featured
					List<Map<String, Object>> articles = new ArrayList<Map<String, Object>>();
					for (Map<String, Object> a : store.table("pubArticles")) {
						if (text(acc.get("accId")).equals(text(a.get("accId")))) {
							int at = 0;
							while (at < articles.size() && text(articles.get(at).get("time")).compareTo(text(a.get("time"))) >= 0) {
								at++;
							}
							articles.add(at, a);
						}
					}
					if (!articles.isEmpty()) {
						List<Map<String, Object>> headList = new ArrayList<Map<String, Object>>();
						for (Map<String, Object> a : articles.subList(0, Math.min(4, articles.size()))) {
							Map<String, Object> head = new LinkedHashMap<String, Object>();
							head.put("infoId", text(a.get("infoId")));
							head.put("title", text(a.get("title")));
							head.put("bigImage", text(a.get("bigImage")));
							head.put("headImage", text(a.get("bigImage")));
							head.put("accountName", text(acc.get("accName")));
							head.put("addTime", String.valueOf(millis(text(a.get("time")))));
							headList.add(head);
						}
						Map<String, Object> threeInfos = new LinkedHashMap<String, Object>();
						// a timestamp's text, as "yyyy-MM-dd HH:mm:ss.0"
						threeInfos.put("addTime", text(articles.get(0).get("time")) + ".0");
						threeInfos.put("headList", headList);
						acc.put("threeInfos", threeInfos);
					}
					rows.add(acc);
				}
				return Backend.ok(rows);
			}
		});
	}
}
