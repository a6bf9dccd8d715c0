/*
 * Backend stand-in (see Backend): shop: nearby shops, challenge orders, products, addresses, orders, bargains, pay, refunds, notices; and the merchants' plain paths.
 *
 * Seed catalogue: "shops" (id, userId, ecsUserName, accId, name, headImage, bizScope, lng, lat, sendTimeLength,
 * sendFee, startSendFee, mobilePhone, province, city, district, address, desc, servicePhone), "shopProducts" (id,
 * shopId, typeId, typeName, name, productImage(2,3), price, priceScope, stock, sellCount, desc, and for a limit-buy
 * product limitCount, limitPrice, percentPrice) and "shopComments" (commentId, productId, shopId, userId, alias,
 * userName, headImg, score, content, addTime, files). The screens add "addresses", "challengeOrders", "orderTmps",
 * "orders" (status 1 unpaid, 2 to send, 3 cancelled, 4 sent, 5 finished, 6 commented, 7-12 refund states),
 * "backOrders" and comments. Times the buy screens read ("addTime") are epoch milliseconds.
 *
 * The merchants use another app against this server; it can't be had. Their plain paths under /merchant/ do what a
 * merchant does and push the pu_* message (extras pushType, sourceId, shopName, shopHeadImage) to the buyer:
 * takeChallengeOrder {cOrderId, shopId, realAmount (within a price range)} pu_challenge_order_geted; answerDiscuss
 * {orderTmpId, nowAmount} pu_discuss_new; confirmDiscuss {orderTmpId} pu_discuss_confirm (sourceId: the new order);
 * sendOrder {orderId} pu_order_sended; finishOrder {orderId} pu_order_finish; remindPay {orderId} pu_remind_pay;
 * answerBackOrder {orderId, agree true|false} pu_back_order_agree / pu_back_order_refuse.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ShopApi {

	/** Shops within this many km of the asked position are near. */
	static final double NEAR_KM = 10;

	/** A field as text; a whole number read from the seed as a double (20.0) reads as 20. */
	static String s(Object o) {
		if (o instanceof Double && (Double) o == Math.rint((Double) o) && !((Double) o).isInfinite()) {
			return String.valueOf(((Double) o).longValue());
		}
		return o == null ? "" : String.valueOf(o);
	}

	static BigDecimal money(Object o) {
		try {
			return new BigDecimal(s(o).trim());
		} catch (Exception e) {
			return null;
		}
	}

	static double km(Object lng1, Object lat1, Object lng2, Object lat2) {
		double la1 = Math.toRadians(Double.parseDouble(s(lat1))), la2 = Math.toRadians(Double.parseDouble(s(lat2)));
		double dla = la2 - la1, dlo = Math.toRadians(Double.parseDouble(s(lng2)) - Double.parseDouble(s(lng1)));
		double a = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> code(String code, String message) {
		Map<String, Object> a = Backend.answer(false, "", message);
		a.put("code", code);
		return a;
	}

	static String millis() {
		return String.valueOf(System.currentTimeMillis());
	}

	static void register(final Backend b) {
		final Backend.Store store = b.store;
		final Gson gson = new Gson();

		final Helper h = new Helper(b);

		// ---- shops near a position, and their products by name or type

		b.on("/shop/getNearShop", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (money(f.get("lng")) == null || money(f.get("lat")) == null) {
					return Backend.fail("位置不明");
				}
				List<Map<String, Object>> near = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> shop : h.nearShops(f.get("lng"), f.get("lat"))) {
					near.add(row("id", shop.get("id"), "lng", shop.get("lng"), "lat", shop.get("lat"), "bizScope",
							shop.get("bizScope"), "distance", s(shop.get("distance")), "name", shop.get("name"),
							"headImage", shop.get("headImage"), "sendTimeLength", shop.get("sendTimeLength")));
				}
				return Backend.ok(near);
			}
		});

		b.on("/challenger/getNearShopProductByName", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String text = f.get("productName").trim();
				if (text.isEmpty()) {
					return Backend.fail("请输入产品");
				}
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> p : store.table("shopProducts")) {
					if (s(p.get("name")).contains(text)) {
						found.add(row("id", p.get("id"), "name", p.get("name"), "productImage", s(p.get("productImage")),
								"productImage2", s(p.get("productImage2")), "productImage3", s(p.get("productImage3")),
								"price", s(p.get("price"))));
					}
				}
				return Backend.ok(Backend.page(found, f.get("page"), f.get("pageSize"), 10));
			}
		});

		b.on("/pro/getNearProductType", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (money(f.get("lng")) == null || money(f.get("lat")) == null) {
					return Backend.fail("位置不明");
				}
				Map<String, Map<String, Object>> types = new LinkedHashMap<String, Map<String, Object>>();
				for (Map<String, Object> p : h.nearProducts(f.get("lng"), f.get("lat"), null)) {
					Map<String, Object> t = types.get(s(p.get("typeId")));
					if (t == null) {
						t = row("typeId", s(p.get("typeId")), "typeName", s(p.get("typeName")), "productCount", "0");
						types.put(s(p.get("typeId")), t);
					}
					t.put("productCount", String.valueOf(Integer.parseInt(s(t.get("productCount"))) + 1));
				}
				return Backend.ok(new ArrayList<Map<String, Object>>(types.values()));
			}
		});

		b.on("/pro/getNearProductByTypeId", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (money(f.get("lng")) == null || money(f.get("lat")) == null || f.get("typeId").isEmpty()) {
					return Backend.fail("参数错误");
				}
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> p : h.nearProducts(f.get("lng"), f.get("lat"), f.get("typeId"))) {
					found.add(row("productImage", s(p.get("productImage")), "id", p.get("id"), "name", p.get("name"),
							"price", s(p.get("price")), "priceScope", s(p.get("priceScope"))));
				}
				return Backend.ok(Backend.page(found, f.get("page"), f.get("pageSize"), 10));
			}
		});

		// ---- a shop's page

		b.on("/shop/getShopInfoByUserName", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> shop = store.find("shops", "id", f.get("shopId"));
				if (shop == null) {
					return Backend.fail("店铺不存在");
				}
				return Backend.ok(row("name", s(shop.get("name")), "headImage", s(shop.get("headImage")), "userId",
						s(shop.get("userId")), "ecsUserName", s(shop.get("ecsUserName")), "accId", s(shop.get("accId")),
						"sendFee", s(shop.get("sendFee")), "startSendFee", s(shop.get("startSendFee"))));
			}
		});

		b.on("/shop/getShopDetail", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> shop = store.find("shops", "id", f.get("shopId"));
				if (shop == null) {
					return Backend.fail("店铺不存在");
				}
				return Backend.ok(row("mobilePhone", s(shop.get("mobilePhone")), "province", s(shop.get("province")),
						"city", s(shop.get("city")), "district", s(shop.get("district")), "address", s(shop.get("address")),
						"sendTimeLength", s(shop.get("sendTimeLength")), "sendFee", s(shop.get("sendFee")), "startSendFee",
						s(shop.get("startSendFee")), "desc", s(shop.get("desc"))));
			}
		});

		b.on("/product/getShopCommentCount", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (store.find("shops", "id", f.get("shopId")) == null) {
					return Backend.fail("店铺不存在");
				}
				int[] n = new int[4];
				for (Map<String, Object> c : h.comments("shopId", f.get("shopId"))) {
					n[0]++;
					n[h.scoreType(c)]++;
				}
				return Backend.ok(row("all", n[0] + "", "good", n[1] + "", "middle", n[2] + "", "bad", n[3] + ""));
			}
		});

		b.on("/product/getShopCommentByType", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (store.find("shops", "id", f.get("shopId")) == null) {
					return Backend.fail("店铺不存在");
				}
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> c : h.comments("shopId", f.get("shopId"))) {
					// type 0 all, 1 good (4-5), 2 middle (3), 3 bad (1-2)
					if ("0".equals(f.get("type")) || "".equals(f.get("type")) || f.get("type").equals(h.scoreType(c) + "")) {
						list.add(h.commentJson(c));
					}
				}
				return Backend.ok(Backend.page(list, f.get("page"), f.get("pageSize"), 10));
			}
		});

		b.on("/shop/getShopProductTypePros", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (store.find("shops", "id", f.get("shopId")) == null) {
					return Backend.fail("店铺不存在");
				}
				Map<String, Map<String, Object>> types = new LinkedHashMap<String, Map<String, Object>>();
				for (Map<String, Object> p : store.table("shopProducts")) {
					if (!f.get("shopId").equals(s(p.get("shopId")))) {
						continue;
					}
					Map<String, Object> t = types.get(s(p.get("typeId")));
					if (t == null) {
						t = row("typeId", s(p.get("typeId")), "typeName", s(p.get("typeName")), "productCount", "0",
								"products", new ArrayList<Object>());
						types.put(s(p.get("typeId")), t);
					}
					t.put("productCount", String.valueOf(Integer.parseInt(s(t.get("productCount"))) + 1));
					@SuppressWarnings("unchecked")
					List<Object> products = (List<Object>) t.get("products");
					if (products.size() < 10) { // the first page; more through getMoreShopProductTypePros
						products.add(h.productJson(p, f.get("userId")));
					}
				}
				return Backend.ok(new ArrayList<Map<String, Object>>(types.values()));
			}
		});

		b.on("/shop/getMoreShopProductTypePros", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (store.find("shops", "id", f.get("shopId")) == null) {
					return Backend.fail("店铺不存在");
				}
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> p : store.table("shopProducts")) {
					if (f.get("shopId").equals(s(p.get("shopId"))) && f.get("typeId").equals(s(p.get("typeId")))) {
						list.add(h.productJson(p, f.get("userId")));
					}
				}
				return Backend.ok(Backend.page(list, f.get("page"), f.get("pageSize"), 10));
			}
		});

		b.on("/pro/getProductDetail", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> p = store.find("shopProducts", "id", f.get("productId"));
				if (p == null) {
					return Backend.fail("商品不存在");
				}
				Map<String, Object> shop = store.find("shops", "id", s(p.get("shopId")));
				Map<String, Object> d = h.productJson(p, "");
				List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> c : h.comments("productId", f.get("productId"))) {
					comments.add(h.commentJson(c));
				}
				d.put("sellCount", String.valueOf(h.sold(s(p.get("id")), null) + (int) Double.parseDouble("0" + s(p.get("sellCount")))));
				d.put("commentCount", comments.size() + "");
				d.put("desc", s(p.get("desc")));
				d.put("comments", Backend.page(comments, "1", "10", 10));
				d.put("shop", row("userId", s(shop.get("userId")), "name", s(shop.get("name")), "ecsUserName",
						s(shop.get("ecsUserName")), "startSendFee", s(shop.get("startSendFee")), "sendFee",
						s(shop.get("sendFee")), "id", s(shop.get("id")), "accId", s(shop.get("accId")), "lng",
						s(shop.get("lng")), "lat", s(shop.get("lat"))));
				return Backend.ok(d);
			}
		});

		b.on("/product/getProductComment", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (store.find("shopProducts", "id", f.get("productId")) == null) {
					return Backend.fail("商品不存在");
				}
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> c : h.comments("productId", f.get("productId"))) {
					list.add(h.commentJson(c));
				}
				return Backend.ok(Backend.page(list, f.get("page"), f.get("pageSize"), 10));
			}
		});

		// ---- addresses

		b.on("/order/getAllUserAddress", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (h.user(f.get("userId")) == null) {
					return Backend.fail("用户不存在");
				}
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> a : store.table("addresses")) {
					if (f.get("userId").equals(s(a.get("userId")))) {
						list.add(a);
					}
				}
				return Backend.ok(list);
			}
		});

		final String[] addrFields = { "name", "mobilePhone", "zipCode", "province", "city", "district", "address", "lng", "lat" };
		b.on("/order/setUserAddress", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (h.user(f.get("userId")) == null || h.addressMissing(f)) {
					return Backend.fail("保存失败");
				}
				Map<String, Object> a = row("id", store.nextId(), "userId", f.get("userId"));
				for (String k : addrFields) {
					a.put(k, f.get(k));
				}
				store.table("addresses").add(a);
				return Backend.ok(row("id", a.get("id")));
			}
		});

		b.on("/order/updateUserAddress", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> a = store.find("addresses", "id", f.get("userAddressId"));
				if (a == null || !f.get("userId").equals(s(a.get("userId"))) || h.addressMissing(f)) {
					return Backend.fail("保存失败");
				}
				for (String k : addrFields) {
					a.put(k, f.get(k));
				}
				return Backend.ok(row("id", a.get("id")));
			}
		});

		b.on("/order/deleteUserAddress", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> a = store.find("addresses", "id", f.get("userAddressId"));
				if (a == null || !f.get("userId").equals(s(a.get("userId")))) {
					return Backend.answer(false, "false", "地址不存在");
				}
				store.table("addresses").remove(a);
				return Backend.answer(true, "true", "");
			}
		});

		// ---- challenge orders: the buyer sends one, a near merchant takes it

		b.on("/challenger/addchallegerOrder", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> user = h.user(f.get("userId"));
				Map<String, Object> addr = store.find("addresses", "id", f.get("userAddressId"));
				int count = h.count(f.get("count"));
				if (user == null || addr == null || !f.get("userId").equals(s(addr.get("userId")))
						|| f.get("productName").isEmpty() || count <= 0 || h.range(f.get("realAmount")) == null
						|| f.get("limitTime").trim().isEmpty()) {
					return Backend.fail("挑战单信息不全");
				}
				Map<String, Object> p = store.find("shopProducts", "id", f.get("productId"));
				Map<String, Object> c = row("id", store.nextId(), "userId", f.get("userId"), "productId",
						f.get("productId"), "productName", f.get("productName"), "productImage",
						p == null ? "" : s(p.get("productImage")), "count", count + "", "realAmount", f.get("realAmount").trim(),
						"tip", f.get("tip"), "userAddressId", f.get("userAddressId"), "limitTime", f.get("limitTime"),
						"status", "1", "orderId", "", "orderNumber", "", "shopId", "", "accId", "", "addTime", millis());
				store.table("challengeOrders").add(c);
				return Backend.ok(row("id", c.get("id")));
			}
		});

		b.on("/orderComm/getChallengeOrder", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> c = store.find("challengeOrders", "id", f.get("cOrderId"));
				if (c == null) {
					return Backend.fail("挑战单不存在");
				}
				return Backend.ok(row("productName", c.get("productName"), "realAmount", c.get("realAmount"), "count",
						c.get("count"), "payStatus", h.payStatus(c), "status", c.get("status"), "orderId", c.get("orderId"),
						"accId", c.get("accId"), "shopId", c.get("shopId"), "userAddress",
						h.address(s(c.get("userAddressId")))));
			}
		});

		b.on("/challenger/getMyChallengeOrder", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (h.user(f.get("userId")) == null) {
					return Backend.fail("用户不存在");
				}
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> c : store.table("challengeOrders")) {
					// typeId 1: the ones I sent; 2: the ones a shop took
					if (f.get("userId").equals(s(c.get("userId")))
							&& (!"2".equals(f.get("typeId")) || "2".equals(s(c.get("status"))))) {
						Map<String, Object> shop = store.find("shops", "id", s(c.get("shopId")));
						list.add(0, row("id", c.get("id"), "productName", c.get("productName"), "productImage",
								c.get("productImage"), "count", c.get("count"), "realAmount", c.get("realAmount"), "addTime",
								c.get("addTime"), "orderNumber", c.get("orderNumber"), "shopName",
								shop == null ? "" : s(shop.get("name")), "payStatus", h.payStatus(c), "status", c.get("status")));
					}
				}
				return Backend.ok(Backend.page(list, f.get("page"), f.get("pageSize"), 10));
			}
		});

		b.on("/challenger/cancelChallengeOrder", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> c = store.find("challengeOrders", "id", f.get("cOrderId"));
				if (c == null || !f.get("userId").equals(s(c.get("userId"))) || !"1".equals(s(c.get("status")))) {
					return Backend.fail("该挑战单不能取消");
				}
				c.put("status", "3");
				return Backend.ok("true");
			}
		});

		// ---- orders from the cart

		b.on("/money/judgeUserMoneyEnough", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> user = h.user(f.get("userId"));
				BigDecimal need = money(f.get("money"));
				if (user == null || need == null) {
					return Backend.fail("参数错误");
				}
				boolean enough = h.balance(user).compareTo(need) >= 0;
				return Backend.answer(enough, h.balance(user).toPlainString(), enough ? "" : "余额不足");
			}
		});

		b.on("/order/addOrder", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String broken = h.checkCart(f, false);
				if (broken != null) {
					return Backend.fail(broken);
				}
				Map<String, Object> o = h.newOrder(f.get("userId"), f.get("shopId"), "1", h.details(f.get("details")),
						f.get("sendFee"), f.get("userAddressId"), f.get("remark"));
				return Backend.ok(row("id", o.get("id"), "number", o.get("number")));
			}
		});

		// ---- bargains: the buyer offers, the merchant answers with a price or confirms

		b.on("/discuss/discussPriceFirst", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String broken = h.checkCart(f, true);
				if (broken != null) {
					return "-3".equals(broken) ? code("-3", "包含限购商品不能议价") : code("-1", broken);
				}
				BigDecimal amount = money(f.get("realAmount"));
				if (amount == null || amount.signum() <= 0) {
					return code("-1", "金额错误");
				}
				Map<String, Object> shop = store.find("shops", "id", f.get("shopId"));
				Map<String, Object> t = row("id", store.nextId(), "userId", f.get("userId"), "shopId", f.get("shopId"),
						"accId", f.get("accId"), "realAmount", amount.toPlainString(), "totalAmount", f.get("totalAmount"),
						"sendFee", s(shop.get("sendFee")), "details", h.details(f.get("details")), "userAddressId",
						f.get("userAddressId"), "remark", f.get("remark"), "status", "1", "lastBy", "user", "addTime", millis());
				store.table("orderTmps").add(t);
				return Backend.ok(row("id", t.get("id")));
			}
		});

		b.on("/discuss/discussPriceSecond", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> t = store.find("orderTmps", "id", f.get("orderTmpId"));
				BigDecimal amount = money(f.get("nowAmount"));
				if (t == null || !f.get("userId").equals(s(t.get("userId"))) || !"1".equals(s(t.get("status")))
						|| amount == null || amount.signum() <= 0) {
					return code("-1", "议价失败");
				}
				t.put("realAmount", amount.toPlainString());
				t.put("lastBy", "user");
				return Backend.ok(row("id", t.get("id")));
			}
		});

		b.on("/orderComm/getOrderTmp", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> t = store.find("orderTmps", "id", f.get("tmpOrderId"));
				if (t == null) {
					return Backend.fail("议价单不存在");
				}
				return Backend.ok(row("id", t.get("id"), "realAmount", t.get("realAmount"), "sendFee", t.get("sendFee"),
						"status", t.get("status"), "details", t.get("details"), "userAddress",
						h.address(s(t.get("userAddressId")))));
			}
		});

		b.on("/discuss/confirmDiscuss", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> t = store.find("orderTmps", "id", f.get("orderTmpId"));
				if (t == null || !f.get("userId").equals(s(t.get("userId")))) {
					return code("-1", "该议价单不存在");
				}
				if ("user".equals(t.get("lastBy"))) {
					return code("-2", "自己的改价不能确认");
				}
				if (!"1".equals(s(t.get("status")))) {
					return code("-3", "订单生产失败");
				}
				Map<String, Object> o = h.orderOfTmp(t);
				Map<String, Object> a = Backend.ok(row("id", o.get("id")));
				a.put("code", "1");
				return a;
			}
		});

		// ---- pay, my orders, detail, cancel, remind, confirm, comment

		b.on("/orderComm/getOrder", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> o = store.find("orders", "id", f.get("orderId"));
				if (o == null) {
					return Backend.fail("订单不存在");
				}
				Map<String, Object> shop = store.find("shops", "id", s(o.get("shopId")));
				Map<String, Object> back = store.find("backOrders", "id", s(o.get("backOrderId")));
				return Backend.ok(row("shopName", s(shop.get("name")), "shopId", o.get("shopId"), "shopHeadImage",
						s(shop.get("headImage")), "servicePhone", s(shop.get("servicePhone")), "status", o.get("status"),
						"number", o.get("number"), "details", o.get("details"), "backOrder",
						back == null ? "null" : row("id", back.get("id"), "backMoney", back.get("backMoney")),
						"userAddress", h.address(s(o.get("userAddressId"))), "payOrder",
						o.get("payTypeId") == null ? "null" : row("payTypeId", o.get("payTypeId")), "addTime",
						o.get("addTime"), "realAmount", o.get("realAmount"), "sendFee", o.get("sendFee"), "remark",
						s(o.get("remark")), "accId", o.get("accId")));
			}
		});

		b.on("/money/payOfOrder", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> o = store.find("orders", "id", f.get("orderId"));
				Map<String, Object> user = h.user(f.get("userId"));
				if (o == null || user == null || !f.get("userId").equals(s(o.get("userId")))) {
					return code("-2", "订单不存在");
				}
				if (!"1".equals(s(o.get("status")))) {
					return code("-3", "该订单不能付款");
				}
				String type = f.get("payType");
				BigDecimal amount = money(o.get("realAmount"));
				if ("1".equals(type)) {
					if (h.balance(user).compareTo(amount) < 0) {
						return code("-1", "余额不足");
					}
					user.put("money", h.balance(user).subtract(amount).toPlainString());
					o.put("status", "2");
					o.put("payTypeId", "1");
					o.put("paid", "true");
				} else if ("5".equals(type)) {
					// cash on delivery: to be sent, paid when it arrives
					o.put("status", "2");
					o.put("payTypeId", "5");
					o.put("paid", "false");
				} else if (!"2".equals(type) && !"3".equals(type)) {
					return code("-4", "付款方式错误");
				}
				// Alipay and WeChat: the order stays unpaid until their (absent) notice comes
				Map<String, Object> a = Backend.ok(row("number", o.get("number"), "order",
						row("realAmount", o.get("realAmount"))));
				a.put("code", "1");
				return a;
			}
		});

		// The answer is the hex String.hashCode of orderDetail. Alipay's app payment needs an RSA
		// signature made with the merchant's private key, so this value cannot pass Alipay's
		// check.
		b.on("/alipay/addAliplyOrderSign", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (h.user(f.get("userId")) == null || f.get("outTradeNo").isEmpty() || f.get("orderDetail").isEmpty()) {
					return Backend.fail("签名失败");
				}
				// the signature of the order text, as the payment service would check it
				return Backend.ok(Integer.toHexString(f.get("orderDetail").hashCode()));
			}
		});

		b.on("/weixin/buildWeiXinOrderShopping", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> o = store.find("orders", "number", f.get("payOrderNumber"));
				if (h.user(f.get("userId")) == null || o == null || !"1".equals(s(o.get("status")))) {
					return Backend.fail("订单创建失败");
				}
				// prepay_id is built here from the order number, and sign is the hex
				// String.hashCode of the number plus totalFee. In WeChat Pay, prepay_id comes from
				// the unified order reply, and sign is an MD5 or HMAC-SHA256 digest over the
				// sorted parameters and the merchant key.
				return Backend.ok(row("prepay_id", "wx" + o.get("number"), "nonce_str", store.nextId(), "timestamp",
						String.valueOf(System.currentTimeMillis() / 1000), "sign",
						Integer.toHexString((o.get("number") + f.get("totalFee")).hashCode())));
			}
		});

		b.on("/order/getJccAllOrder", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (h.user(f.get("userId")) == null) {
					return Backend.fail("用户不存在");
				}
				String status = f.get("status");
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> o : store.table("orders")) {
					int st = Integer.parseInt(s(o.get("status")));
					// 0 all; 5 finished, with its refund states; otherwise that status
					boolean in = "0".equals(status) || ("5".equals(status) ? st >= 5 : status.equals(st + ""));
					if (f.get("userId").equals(s(o.get("userId"))) && in) {
						Map<String, Object> shop = store.find("shops", "id", s(o.get("shopId")));
						list.add(0, row("id", o.get("id"), "typeId", o.get("typeId"), "shopId", o.get("shopId"), "shopName",
								s(shop.get("name")), "firstProductImage", h.firstImage(o), "number", o.get("number"),
								"realAmount", o.get("realAmount"), "addTime", o.get("addTime"), "status", o.get("status")));
					}
				}
				return Backend.ok(Backend.page(list, f.get("page"), f.get("pageSize"), 10));
			}
		});

		b.on("/order/cancelOrder", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> o = store.find("orders", "id", f.get("orderId"));
				if (o == null || !f.get("userId").equals(s(o.get("userId"))) || f.get("reason").trim().isEmpty()
						|| !("1".equals(s(o.get("status"))) || "2".equals(s(o.get("status"))))) {
					return Backend.fail("该订单不能取消");
				}
				if ("true".equals(o.get("paid"))) {
					Map<String, Object> user = h.user(s(o.get("userId")));
					user.put("money", h.balance(user).add(money(o.get("realAmount"))).toPlainString());
				}
				o.put("status", "3");
				o.put("cancelReason", f.get("reason"));
				return Backend.ok("true");
			}
		});

		b.on("/order/remindSend", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> o = store.find("orders", "id", f.get("orderId"));
				if (o == null || !f.get("shopId").equals(s(o.get("shopId"))) || !"2".equals(s(o.get("status")))) {
					return Backend.fail("该订单不能提醒发货");
				}
				o.put("reminded", String.valueOf(h.count(s(o.get("reminded"))) + 1));
				return Backend.ok("true");
			}
		});

		b.on("/order/confirmOrder", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> o = store.find("orders", "id", f.get("orderId"));
				if (o == null || !f.get("userId").equals(s(o.get("userId"))) || !"4".equals(s(o.get("status")))) {
					return Backend.fail("该订单不能确认收货");
				}
				h.finish(o);
				return Backend.ok("true");
			}
		});

		final Backend.Handler uploadImage = new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (h.user(f.get("userId")) == null || f.uploads.isEmpty()) {
					return Backend.fail("上传失败");
				}
				return Backend.ok(f.uploads.values().iterator().next());
			}
		};
		b.on("/product/uploadProductCommentImage2", uploadImage);
		b.on("/backOrder/uploadInfoImage", uploadImage);

		b.on("/product/addProductComment2", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> o = store.find("orders", "id", f.get("orderId"));
				Map<String, Object> user = h.user(f.get("userId"));
				int score = h.count(f.get("score"));
				if (o == null || user == null || !f.get("userId").equals(s(o.get("userId")))
						|| !"5".equals(s(o.get("status"))) || f.get("content").trim().isEmpty() || score < 1 || score > 5) {
					return Backend.fail("评价失败");
				}
				List<String> files = new ArrayList<String>();
				for (String url : f.get("files").split(",")) {
					if (!url.trim().isEmpty()) {
						files.add(url.trim());
					}
				}
				for (Map<String, Object> d : h.detailsOf(o)) {
					store.table("shopComments").add(row("commentId", store.nextId(), "productId", s(d.get("productId")),
							"shopId", o.get("shopId"), "orderId", o.get("id"), "userId", user.get("userId"), "alias",
							s(user.get("alias")), "userName", s(user.get("userName")), "headImg", s(user.get("headimg")),
							"score", score + "", "content", f.get("content"), "addTime", millis(), "files", files));
				}
				o.put("status", "6");
				return Backend.ok("true");
			}
		});

		// ---- refunds

		b.on("/backOrder/userApplyBizBackOrder", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> o = store.find("orders", "id", f.get("orderId"));
				if (o == null || !f.get("userId").equals(s(o.get("userId")))) {
					return code("-2", "非法用户操作");
				}
				BigDecimal back = money(f.get("backMoney"));
				if (!("5".equals(s(o.get("status"))) || "6".equals(s(o.get("status")))) || back == null
						|| back.signum() <= 0 || back.compareTo(money(o.get("realAmount"))) > 0
						|| f.get("backReason").trim().isEmpty()) {
					return code("-1", "当前订单的状态不能申请退款");
				}
				Map<String, Object> r = h.backOrder(o, f, "7");
				return Backend.ok(row("orderNumber", o.get("number"), "backMoney", r.get("backMoney")));
			}
		});

		b.on("/backOrder/userApplyJiuChaChaBackOrder", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> old = store.find("backOrders", "id", f.get("backOrderId"));
				Map<String, Object> o = store.find("orders", "id", f.get("orderId"));
				if (old == null || o == null || !f.get("orderId").equals(s(old.get("orderId")))
						|| !f.get("userId").equals(s(o.get("userId")))) {
					return code("-1", "源退款单不存在");
				}
				if ("8".equals(s(o.get("status")))) {
					return code("-2", "商户已经同意");
				}
				BigDecimal back = money(f.get("backMoney"));
				if (!"9".equals(s(o.get("status"))) || back == null || back.signum() <= 0
						|| back.compareTo(money(o.get("realAmount"))) > 0 || f.get("contactPhone").trim().isEmpty()) {
					return code("-3", "该订单不能申请平台介入");
				}
				Map<String, Object> r = h.backOrder(o, f, "10");
				r.put("contactPhone", f.get("contactPhone"));
				r.put("sourceBackOrderId", old.get("id"));
				return Backend.ok(row("orderNumber", o.get("number"), "backMoney", r.get("backMoney")));
			}
		});

		// ---- notices: the pu_* pushes kept for this user

		b.on("/notice/userGetNotice", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> user = h.user(f.get("userId"));
				if (user == null) {
					return Backend.fail("用户不存在");
				}
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> p : store.table("pushes")) {
					Object extras = p.get("extras");
					if (!s(user.get("userName")).equals(s(p.get("userName"))) || !(extras instanceof Map)) {
						continue;
					}
					Map<?, ?> e = (Map<?, ?>) extras;
					if (!s(e.get("pushType")).startsWith("pu_")) {
						continue;
					}
					list.add(0, row("sourceId", s(e.get("sourceId")), "pushType", s(e.get("pushType")), "shopHeadImage",
							s(e.get("shopHeadImage")), "shopName", s(e.get("shopName")), "title", s(p.get("message")),
							"addTime", String.valueOf(h.millisOf(s(p.get("time"))))));
				}
				return Backend.ok(Backend.page(list, f.get("page"), f.get("pageSize"), 10));
			}
		});

		// ---- the merchants' side (their own app can't be had): each changes the stored order and pushes

		b.on("/merchant/takeChallengeOrder", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> c = store.find("challengeOrders", "id", f.get("cOrderId"));
				Map<String, Object> shop = store.find("shops", "id", f.get("shopId"));
				if (c == null || shop == null || !"1".equals(s(c.get("status")))) {
					return Backend.fail("该挑战单不能接");
				}
				// an order of a price range is taken at the merchant's price within it
				BigDecimal[] range = h.range(s(c.get("realAmount")));
				BigDecimal amount = range[0].equals(range[1]) ? range[0] : money(f.get("realAmount"));
				if (amount == null || amount.compareTo(range[0]) < 0 || amount.compareTo(range[1]) > 0) {
					return Backend.fail("价格不在挑战单的范围内");
				}
				c.put("realAmount", amount.toPlainString());
				int count = h.count(s(c.get("count")));
				List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
				details.add(row("productId", s(c.get("productId")), "productName", c.get("productName"), "price",
						amount.divide(new BigDecimal(count), 2, BigDecimal.ROUND_HALF_UP).toPlainString(), "count",
						count + "", "amount", amount.toPlainString()));
				Map<String, Object> o = h.newOrder(s(c.get("userId")), s(shop.get("id")), "2", details, "0",
						s(c.get("userAddressId")), "");
				c.put("status", "2");
				c.put("shopId", shop.get("id"));
				c.put("accId", shop.get("accId"));
				c.put("orderId", o.get("id"));
				c.put("orderNumber", o.get("number"));
				h.push(s(c.get("userId")), shop, "pu_challenge_order_geted", s(c.get("id")), "商家已接下您的挑战单[点击查看]");
				return Backend.ok(row("orderId", o.get("id")));
			}
		});

		b.on("/merchant/answerDiscuss", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> t = store.find("orderTmps", "id", f.get("orderTmpId"));
				BigDecimal amount = money(f.get("nowAmount"));
				if (t == null || !"1".equals(s(t.get("status"))) || amount == null || amount.signum() <= 0) {
					return Backend.fail("议价单不能改价");
				}
				t.put("realAmount", amount.toPlainString());
				t.put("lastBy", "merchant");
				h.push(s(t.get("userId")), store.find("shops", "id", s(t.get("shopId"))), "pu_discuss_new",
						s(t.get("id")), "商家给出了新的价格[点击查看]");
				return Backend.ok("true");
			}
		});

		b.on("/merchant/confirmDiscuss", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> t = store.find("orderTmps", "id", f.get("orderTmpId"));
				if (t == null || !"1".equals(s(t.get("status"))) || !"user".equals(t.get("lastBy"))) {
					return Backend.fail("议价单不能确认");
				}
				Map<String, Object> o = h.orderOfTmp(t);
				h.push(s(t.get("userId")), store.find("shops", "id", s(t.get("shopId"))), "pu_discuss_confirm",
						s(o.get("id")), "商家同意了您的议价[点击查看]");
				return Backend.ok(row("orderId", o.get("id")));
			}
		});

		b.on("/merchant/sendOrder", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> o = store.find("orders", "id", f.get("orderId"));
				if (o == null || !"2".equals(s(o.get("status")))) {
					return Backend.fail("该订单不能发货");
				}
				o.put("status", "4");
				h.push(s(o.get("userId")), h.shopOf(o), "pu_order_sended", s(o.get("id")), "您的订单已发货[点击查看]");
				return Backend.ok("true");
			}
		});

		b.on("/merchant/finishOrder", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> o = store.find("orders", "id", f.get("orderId"));
				if (o == null || !"4".equals(s(o.get("status")))) {
					return Backend.fail("该订单不能完成");
				}
				h.finish(o);
				h.push(s(o.get("userId")), h.shopOf(o), "pu_order_finish", s(o.get("id")), "您的订单已完成[点击查看]");
				return Backend.ok("true");
			}
		});

		b.on("/merchant/remindPay", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> o = store.find("orders", "id", f.get("orderId"));
				if (o == null || !"1".equals(s(o.get("status")))) {
					return Backend.fail("该订单不需付款");
				}
				h.push(s(o.get("userId")), h.shopOf(o), "pu_remind_pay", s(o.get("id")), "商家提醒您付款[点击查看]");
				return Backend.ok("true");
			}
		});

		final Backend.Handler answerRefund = new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> o = store.find("orders", "id", f.get("orderId"));
				if (o == null || !"7".equals(s(o.get("status")))) {
					return Backend.fail("该订单没有待处理的退款");
				}
				boolean agree = "true".equals(f.get("agree"));
				Map<String, Object> r = store.find("backOrders", "id", s(o.get("backOrderId")));
				o.put("status", agree ? "8" : "9");
				r.put("status", agree ? "8" : "9");
				if (agree && "true".equals(o.get("paid"))) {
					Map<String, Object> user = h.user(s(o.get("userId")));
					user.put("money", h.balance(user).add(money(r.get("backMoney"))).toPlainString());
				}
				h.push(s(o.get("userId")), h.shopOf(o), agree ? "pu_back_order_agree" : "pu_back_order_refuse",
						s(o.get("id")), agree ? "商家同意了您的退款[点击查看]" : "商家拒绝了您的退款[点击查看]");
				return Backend.ok("true");
			}
		};
		b.on("/merchant/answerBackOrder", answerRefund);
	}

	/** Lookups and rules the handlers share. */
	static class Helper {
		final Backend b;
		final Backend.Store store;

		Helper(Backend b) {
			this.b = b;
			this.store = b.store;
		}

		Map<String, Object> user(String userId) {
			return userId.isEmpty() ? null : store.find("users", "userId", userId);
		}

		BigDecimal balance(Map<String, Object> user) {
			BigDecimal m = money(user.get("money"));
			return m == null ? BigDecimal.ZERO : m;
		}

		int count(String text) {
			try {
				return Integer.parseInt(text.trim());
			} catch (Exception e) {
				return 0;
			}
		}

		/** A positive amount "12.5" or range "10-20" as its low and high ends; null when it is neither. */
		BigDecimal[] range(String text) {
			String[] ends = text.trim().split("-");
			if (ends.length < 1 || ends.length > 2) {
				return null;
			}
			BigDecimal low = money(ends[0]), high = money(ends[ends.length - 1]);
			if (low == null || high == null || low.signum() <= 0 || high.compareTo(low) < 0) {
				return null;
			}
			return new BigDecimal[] { low, high };
		}

		boolean addressMissing(Backend.Form f) {
			return f.get("name").trim().isEmpty() || f.get("mobilePhone").trim().isEmpty()
					|| f.get("address").trim().isEmpty() || f.get("province").trim().isEmpty();
		}

		/** The shops within NEAR_KM, nearest first, each with its distance in km. */
		List<Map<String, Object>> nearShops(String lng, String lat) {
			List<Map<String, Object>> near = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> shop : store.table("shops")) {
				double d = km(lng, lat, shop.get("lng"), shop.get("lat"));
				if (d <= NEAR_KM) {
					Map<String, Object> copy = new LinkedHashMap<String, Object>(shop);
					copy.put("distance", new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
					near.add(copy);
				}
			}
			Collections.sort(near, new java.util.Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> x, Map<String, Object> y) {
					return Double.compare(Double.parseDouble(s(x.get("distance"))), Double.parseDouble(s(y.get("distance"))));
				}
			});
			return near;
		}

		List<Map<String, Object>> nearProducts(String lng, String lat, String typeId) {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> shop : nearShops(lng, lat)) {
				for (Map<String, Object> p : store.table("shopProducts")) {
					if (s(shop.get("id")).equals(s(p.get("shopId"))) && (typeId == null || typeId.equals(s(p.get("typeId"))))) {
						found.add(p);
					}
				}
			}
			return found;
		}

		boolean limitBuy(Map<String, Object> p) {
			return !s(p.get("limitCount")).isEmpty();
		}

		/** How many of the product this user (null: everyone) has in orders that are not cancelled. */
		int sold(String productId, String userId) {
			int n = 0;
			for (Map<String, Object> o : store.table("orders")) {
				if ("3".equals(s(o.get("status"))) || (userId != null && !userId.equals(s(o.get("userId"))))) {
					continue;
				}
				for (Map<String, Object> d : detailsOf(o)) {
					if (productId.equals(s(d.get("productId")))) {
						n += count(s(d.get("count")));
					}
				}
			}
			return n;
		}

		Map<String, Object> productJson(Map<String, Object> p, String userId) {
			List<Object> activities = new ArrayList<Object>();
			if (limitBuy(p)) {
				activities.add(row("limitBuy", row("limitCount", s(p.get("limitCount")), "userJoinCount",
						(userId.isEmpty() ? 0 : sold(s(p.get("id")), userId)) + "", "price",
						s(p.get("limitPrice")).isEmpty() ? "0" : s(p.get("limitPrice")), "percentPrice",
						s(p.get("percentPrice")).isEmpty() ? "100" : s(p.get("percentPrice")))));
			}
			return row("productImage", s(p.get("productImage")), "id", s(p.get("id")), "name", s(p.get("name")),
					"price", s(p.get("price")), "stock", String.valueOf(count(s(p.get("stock")))),
					"isJoinActivity", limitBuy(p) ? "1" : "0", "joinActivities", activities);
		}

		List<Map<String, Object>> comments(String key, String value) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : store.table("shopComments")) {
				if (value.equals(s(c.get(key)))) {
					list.add(0, c);
				}
			}
			return list;
		}

		/** 1 good (4-5), 2 middle (3), 3 bad (1-2). */
		int scoreType(Map<String, Object> c) {
			int score = (int) Double.parseDouble("0" + s(c.get("score")));
			return score >= 4 ? 1 : score == 3 ? 2 : 3;
		}

		Map<String, Object> commentJson(Map<String, Object> c) {
			List<Object> files = new ArrayList<Object>();
			if (c.get("files") instanceof List) {
				for (Object url : (List<?>) c.get("files")) {
					files.add(row("smallFile", s(url)));
				}
			}
			return row("alias", s(c.get("alias")), "userName", s(c.get("userName")), "headImg", s(c.get("headImg")),
					"score", String.valueOf((int) Double.parseDouble("0" + s(c.get("score")))), "content",
					s(c.get("content")), "addTime", s(c.get("addTime")),
					"files", files);
		}

		@SuppressWarnings("unchecked")
		List<Map<String, Object>> details(String json) {
			try {
				List<Map<String, Object>> list = new Gson().fromJson(json,
						new TypeToken<List<Map<String, Object>>>() {
						}.getType());
				return list == null ? new ArrayList<Map<String, Object>>() : list;
			} catch (Exception e) {
				return new ArrayList<Map<String, Object>>();
			}
		}

		@SuppressWarnings("unchecked")
		List<Map<String, Object>> detailsOf(Map<String, Object> o) {
			Object d = o.get("details");
			return d instanceof List ? (List<Map<String, Object>>) d : new ArrayList<Map<String, Object>>();
		}

		/**
		 * The rules an order or a first bargain from the cart must keep; null when kept, else the message ("-3"
		 * when a bargain holds a limit-buy product).
		 */
		String checkCart(Backend.Form f, boolean bargain) {
			Map<String, Object> addr = store.find("addresses", "id", f.get("userAddressId"));
			Map<String, Object> shop = store.find("shops", "id", f.get("shopId"));
			if (user(f.get("userId")) == null || shop == null) {
				return "订单信息错误";
			}
			if (addr == null || !f.get("userId").equals(s(addr.get("userId")))) {
				return "请选择收货地址";
			}
			List<Map<String, Object>> details = details(f.get("details"));
			if (details.isEmpty()) {
				return "购物车是空的";
			}
			for (Map<String, Object> d : details) {
				Map<String, Object> p = store.find("shopProducts", "id", s(d.get("productId")));
				int n = count(s(d.get("count")));
				if (p == null || !f.get("shopId").equals(s(p.get("shopId"))) || n <= 0) {
					return "商品不存在";
				}
				if (limitBuy(p) && bargain) {
					return "-3";
				}
				if (n > count(s(p.get("stock")))) {
					return "该商品库存不足";
				}
				if (limitBuy(p) && sold(s(p.get("id")), f.get("userId")) + n > count(s(p.get("limitCount")))) {
					return "超出限购数量";
				}
			}
			return null;
		}

		Map<String, Object> newOrder(String userId, String shopId, String typeId, List<Map<String, Object>> details,
				String sendFee, String addressId, String remark) {
			BigDecimal total = BigDecimal.ZERO;
			int totalCount = 0;
			for (Map<String, Object> d : details) {
				BigDecimal amount = money(d.get("amount"));
				if (amount == null) {
					amount = money(d.get("price")).multiply(new BigDecimal(count(s(d.get("count")))));
				}
				d.put("amount", amount.toPlainString());
				d.put("count", String.valueOf(count(s(d.get("count")))));
				total = total.add(amount);
				totalCount += count(s(d.get("count")));
				Map<String, Object> p = store.find("shopProducts", "id", s(d.get("productId")));
				if (p != null) {
					p.put("stock", String.valueOf(count(s(p.get("stock"))) - count(s(d.get("count")))));
				}
			}
			BigDecimal fee = money(sendFee) == null ? BigDecimal.ZERO : money(sendFee);
			String id = store.nextId();
			Map<String, Object> shop = store.find("shops", "id", shopId);
			Map<String, Object> o = row("id", id, "number", new java.text.SimpleDateFormat("yyyyMMddHHmmss")
					.format(new java.util.Date()) + id, "userId", userId, "shopId", shopId, "accId",
					shop == null ? "" : s(shop.get("accId")), "typeId", typeId, "details", details, "totalAmount",
					total.toPlainString(), "sendFee", fee.toPlainString(), "realAmount", total.add(fee).toPlainString(),
					"totalCount", totalCount + "", "userAddressId", addressId, "remark", remark, "status", "1", "addTime",
					millis());
			store.table("orders").add(o);
			return o;
		}

		/** A bargain both sides agreed on becomes an order at its price. */
		Map<String, Object> orderOfTmp(Map<String, Object> t) {
			List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : detailsOf(t)) {
				details.add(new LinkedHashMap<String, Object>(d));
			}
			Map<String, Object> o = newOrder(s(t.get("userId")), s(t.get("shopId")), "1", details, "0",
					s(t.get("userAddressId")), s(t.get("remark")));
			o.put("realAmount", s(t.get("realAmount")));
			o.put("orderTmpId", t.get("id"));
			t.put("status", "2");
			t.put("orderId", o.get("id"));
			return o;
		}

		String payStatus(Map<String, Object> c) {
			Map<String, Object> o = store.find("orders", "id", s(c.get("orderId")));
			return o != null && !"1".equals(s(o.get("status"))) && !"3".equals(s(o.get("status"))) ? "2" : "1";
		}

		Map<String, Object> address(String id) {
			Map<String, Object> a = store.find("addresses", "id", id);
			if (a == null) {
				return row("name", "", "mobilePhone", "", "province", "", "city", "", "district", "", "address", "");
			}
			return row("name", s(a.get("name")), "mobilePhone", s(a.get("mobilePhone")), "province",
					s(a.get("province")), "city", s(a.get("city")), "district", s(a.get("district")), "address",
					s(a.get("address")));
		}

		String firstImage(Map<String, Object> o) {
			for (Map<String, Object> d : detailsOf(o)) {
				Map<String, Object> p = store.find("shopProducts", "id", s(d.get("productId")));
				if (p != null) {
					return s(p.get("productImage"));
				}
			}
			return "";
		}

		Map<String, Object> shopOf(Map<String, Object> o) {
			return store.find("shops", "id", s(o.get("shopId")));
		}

		void finish(Map<String, Object> o) {
			o.put("status", "5");
			if ("5".equals(o.get("payTypeId"))) {
				o.put("paid", "true"); // cash on delivery: paid on arrival
			}
		}

		Map<String, Object> backOrder(Map<String, Object> o, Backend.Form f, String status) {
			Map<String, Object> r = row("id", store.nextId(), "orderId", o.get("id"), "userId", f.get("userId"),
					"shopId", o.get("shopId"), "backReason", f.get("backReason"), "backType", f.get("backType"),
					"backMoney", money(f.get("backMoney")).toPlainString(), "files", f.get("files"), "status", status,
					"addTime", millis());
			store.table("backOrders").add(r);
			o.put("status", status);
			o.put("backOrderId", r.get("id"));
			return r;
		}

		long millisOf(String time) {
			try {
				return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
			} catch (Exception e) {
				return System.currentTimeMillis();
			}
		}

		/** Pushes a pu_* message about one of the shop's orders to the buyer (by user name, the push alias). */
		void push(String userId, Map<String, Object> shop, String pushType, String sourceId, String title) {
			Map<String, Object> user = user(userId);
			if (user == null) {
				return;
			}
			Map<String, Object> extras = row("pushType", pushType, "sourceId", sourceId, "shopName",
					shop == null ? "" : s(shop.get("name")), "shopHeadImage", shop == null ? "" : s(shop.get("headImage")));
			b.push(s(user.get("userName")), title, extras);
		}
	}
}
