/*
 * Backend stand-in (see Backend): accounts. Verification codes (the SMS gateway can't be had) are printed on the
 * console; register, then log in with that password; reset the password with a new code.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

class AccountApi {

	/** The last code sent to the phone, kept in table "codes" until it is used. */
	static boolean codeMatches(Backend.Store store, String tel, String code) {
		Map<String, Object> sent = store.find("codes", "telPhone", tel);
		return sent != null && sent.get("code").equals(code);
	}

	static void register(final Backend b) {
		final Backend.Store store = b.store;
		final Random random = new Random();

		final Backend.Handler sendCode = new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String tel = f.get("telPhone");
				boolean known = store.find("users", "mobilePhone", tel) != null;
				// a register code for a new phone, a reset code ("kind" 2) for a known one
				if (tel.isEmpty() || known != "2".equals(f.get("kind"))) {
					return Backend.fail(known ? "该手机号已注册" : "该手机号未注册");
				}
				String code = String.valueOf(100000 + random.nextInt(900000));
				Map<String, Object> sent = store.find("codes", "telPhone", tel);
				if (sent == null) {
					sent = new LinkedHashMap<String, Object>();
					sent.put("telPhone", tel);
					store.table("codes").add(sent);
				}
				sent.put("code", code);
				System.out.println("verification code for " + tel + ": " + code);
				return Backend.answer(true, "true", "");
			}
		};
		b.on("/user/sendVerifyCodeJudge", sendCode);
		b.on("/user/sendVerifyCode", sendCode);

		b.on("/user/registerNew", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String tel = f.get("telPhone");
				if (!codeMatches(store, tel, f.get("verifyCode"))) {
					return Backend.answer(false, "false", "验证码错误");
				}
				if (store.find("users", "mobilePhone", tel) != null) {
					return Backend.answer(false, "false", "该手机号已注册");
				}
				store.table("codes").remove(store.find("codes", "telPhone", tel));
				Map<String, Object> user = new LinkedHashMap<String, Object>();
				user.put("userId", store.nextId());
				user.put("userName", tel);
				user.put("mobilePhone", tel);
				user.put("passWord", f.get("passWord"));
				user.put("alias", f.get("alias"));
				user.put("headimg", f.get("headImg"));
				user.put("sex", f.get("sex"));
				user.put("backImageId", "1");
				user.put("uploadBackImage", "");
				user.put("tencentImSign", "");
				store.table("users").add(user);
				return Backend.ok("true");
			}
		});

		b.on("/user/login", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> user = store.find("users", "userName", f.get("userName"));
				if (user == null) {
					user = store.find("users", "mobilePhone", f.get("userName"));
				}
				if (user == null || !f.get("passWord").equals(user.get("passWord"))) {
					return Backend.answer(false, "null", "用户名或密码错误");
				}
				user.put("lng", f.get("lng"));
				user.put("lat", f.get("lat"));
				Map<String, Object> data = new LinkedHashMap<String, Object>(user);
				data.remove("passWord");
				return Backend.ok(data);
			}
		});

		b.on("/user/resetPassWord", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				String tel = f.get("telPhone");
				Map<String, Object> user = store.find("users", "mobilePhone", tel);
				if (user == null || !codeMatches(store, tel, f.get("verifyCode"))) {
					return Backend.answer(false, "0", "验证码错误");
				}
				store.table("codes").remove(store.find("codes", "telPhone", tel));
				user.put("passWord", f.get("newPassWord"));
				return Backend.ok("1");
			}
		});

		b.on("/image/registerUploadUserHeadImage", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				if (f.uploads.isEmpty()) {
					return Backend.fail("没有图片");
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("imageAddr", f.uploads.values().iterator().next());
				return Backend.ok(data);
			}
		});

		b.on("/tencentIM/signForUserName", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> user = store.find("users", "userName", f.get("userName"));
				if (user == null) {
					return Backend.fail("用户不存在");
				}
				// A real Tencent IM UserSig is a ticket signed with the app's secret key, which
				// Tencent's IM service checks; this random "sig-" hex string is not one, and each
				// call replaces the stored sign with a new one.
				user.put("tencentImSign", "sig-" + Long.toHexString(random.nextLong()));
				return Backend.ok(user.get("tencentImSign"));
			}
		});

		b.on("/communicate/updateUserName", new Backend.Handler() {
			public Object handle(Backend.Form f) {
				Map<String, Object> user = store.find("users", "userId", f.get("userId"));
				String name = f.get("newUserName");
				if (user == null || name.isEmpty() || store.find("users", "userName", name) != null) {
					return Backend.fail("用户名不可用");
				}
				user.put("userName", name);
				return Backend.ok("");
			}
		});
	}
}
