// Stand-in for the app's server (see AppServer): its endpoints, one method per php file, each dispatching on the
// act/query/set/channel/obj parameter. Replies take the shapes the app's parsers read:
// "result" ("success" or "failed"), the echoed "response" tag, "arr". To add an endpoint: add a case to the php
// file's switch (or a new file to answer()), read the store through list()/user(), change it in place.
package yijuantong.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

class Routes {
	static Object answer(String path, Map<String, String> q) throws Exception {
		String file = path.substring(path.lastIndexOf('/') + 1);
		if (file.endsWith(".html") || file.endsWith(".htm")) return webpage(path);
		if (file.equals("yqt.apk")) return "yqt.apk"; // the update download (CHelperMisc.getApkPath): a placeholder body
		switch (file) {
			case "sessionid.php": return sessionid(q);
			case "login.php": return login(q);
			case "user.php": return user(q);
			case "password.php": return password(q);
			case "suggest.php": return suggest(q);
			case "query.php": return query(q);
			case "coupon.php": return coupon(q);
			case "coupon20140511.php": return coupon20140511(q);
			case "deals.php": return deals(q);
			case "goods.php": return goods(q);
			case "bus_guangxi.php": return busGuangxi(q);
			case "get_batch_deals_by_id": return dianpingDeals(q);
			default: return failed(null); // android_smswaiter.php (one-key register) has no caller in the app's code
		}
	}

	// web pages the app opens (help, download, deal and coupon pages): the page's text from data.json "pages", else its path
	static Object webpage(String path) throws Exception {
		String body = data().getJSONObject("pages").optString(path, path);
		return "<html><head><meta charset=\"utf-8\"><title>易券通</title></head><body>" + body + "</body></html>";
	}

	// sessionid.php?query=unique: a fresh session id as plain text
	static Object sessionid(Map<String, String> q) throws Exception {
		if (!"unique".equals(q.get("query"))) return "";
		String sid = Long.toHexString(System.nanoTime()) + Integer.toHexString((int) (Math.random() * 0xffff));
		list("sessions").put(sid);
		return sid;
	}

	// login.php: own accounts (login/mobile/email + pwd), third-party ids (xcome), binding a third-party id (xbind)
	static Object login(Map<String, String> q) throws Exception {
		String act = q.get("act"), login = val(q, "login");
		JSONObject u;
		switch (act == null ? "" : act) {
			case "login":
				u = find("users", r -> !login.isEmpty() && (login.equals(r.optString("login")) || login.equals(r.optString("mobile")) || login.equals(r.optString("email"))));
				return u != null && u.getString("pwd").equals(val(q, "pwd")) ? userReply(u, "login") : failed("login");
			case "xcome":
				u = login.length() > val(q, "xtype").length() ? find("users", r -> login.equals(r.optString("qqid")) || login.equals(r.optString("sinaid")) || login.equals(r.optString("topid"))) : null;
				return u != null ? userReply(u, "login") : failed("login");
			case "xbind":
				u = user(q.get("uid"));
				if (u == null || login.length() <= val(q, "xtype").length()) return failed("xbind");
				u.put("sina".equals(q.get("xtype")) ? "sinaid" : "qq".equals(q.get("xtype")) ? "qqid" : "topid", login);
				return userReply(u, "xbind");
			case "changepwd":
				u = user(q.get("uid"));
				if (u == null || !u.getString("pwd").equals(val(q, "pwd")) || val(q, "newpwd").isEmpty()) return failed("changepwd");
				u.put("pwd", q.get("newpwd"));
				return ok("changepwd");
			case "queryregister":
				return ok("queryregister").put("arr", list("vipkeys"));
		}
		return failed(act);
	}

	// user.php: balance, e-mail check/bind, withdrawals, Alipay account, points history
	static Object user(Map<String, String> q) throws Exception {
		String act = String.valueOf(q.get("act"));
		JSONObject u = user(q.get("uid"));
		switch (act) {
			case "querybalance":
				return u != null ? userReply(u, act) : failed(act);
			case "mail_check": {
				JSONObject owner = val(q, "email").isEmpty() ? null : find("users", r -> r.optString("email").equalsIgnoreCase(q.get("email")));
				return ok(act).put("arr", new JSONObject().put("status", owner == null ? "not_user" : "user").put("uid", owner == null ? "" : owner.getString("uid")));
			}
			case "mail_bind":
				if (u == null || !val(q, "email").contains("@")) return failed(act);
				u.put("email", q.get("email"));
				return ok(act);
			case "edit_tixian_infor":
				if (u == null || val(q, "zfbuser").isEmpty()) return failed(act);
				u.put("zfbuser", q.get("zfbuser")).put("zfbname", val(q, "zfbname"));
				return ok(act);
			case "tixian2": {
				double value = num(q.get("tixianvalue"), 0);
				if (u == null || !u.optString("tixian_pwd", "\u0000").equals(val(q, "pwd")) || value <= 0
						|| value > u.getDouble("fanli_sum") - u.getDouble("tixian_paid") - u.getDouble("tixian_wait")) return failed(act);
				u.put("tixian_wait", String.format("%.2f", u.getDouble("tixian_wait") + value));
				list("withdrawals").put(new JSONObject().put("uid", u.getString("uid")).put("value", value).put("to", val(q, "tixianto")).put("state", "wait"));
				return ok(act);
			}
			case "set_vip_flag": // registervipuser: the VIP fee asked for is recorded; the account becomes VIP only when paid, which no stand-in does
				if (u == null || !val(q, "vipmoney").matches("10|30|60")) return failed(act);
				u.put("vip_money", q.get("vipmoney"));
				return userReply(u, act);
			case "prestigehistory": {
				if (u == null) return failed(act);
				JSONArray done = page(rows("prestige", r -> u.getString("uid").equals(r.optString("uid"))), q);
				return ok(act).put("arr", done.length() == 0 ? "no-data" : new JSONObject().put("done", done));
			}
		}
		return failed(act);
	}

	// password.php: mobile change without SMS code
	static Object password(Map<String, String> q) throws Exception {
		String act = String.valueOf(q.get("act"));
		JSONObject u = user(q.get("uid"));
		if (act.equals("editmobile_edit_nocheckcode") && u != null && val(q, "mobile").trim().matches("1\\d{10}")) {
			u.put("mobile", q.get("mobile").trim());
			return ok(act);
		}
		// sign-in pages: SMS codes (kept in "sms" until used), accounts by mobile, forgotten passwords, withdrawal password
		String mobile = val(q, "mobile");
		JSONObject owner = mobile.isEmpty() ? null : find("users", r -> mobile.equals(r.optString("mobile")));
		switch (act) {
			case "createuser_bysms_check": // chechmobile
				return ok(act).put("arr", new JSONObject().put("status", owner == null ? "not_user" : "user"));
			case "createuser_bysms_push": // registersmstomobile: a code to a new number
			case "editpwd_bysms_push": // sendsmstomobile: a code to a registered number
				return !mobile.matches("1\\d{10}") || (owner == null) == act.startsWith("editpwd") ? failed(act) : sms(mobile, act);
			case "tixianpwd_push": // mibaosendsms: a code to the account's bound mobile
				return u == null || u.optString("mobile").isEmpty() ? failed(act) : sms(u.getString("mobile"), act);
			case "createuser_bysms_edit": // creategeneraluser: the mobile becomes the login of the account uid, or of a new account
				if (owner != null || val(q, "pwd").isEmpty() || !smsUsed(mobile, q)) return failed(act);
				if (u == null) {
					int id = 0;
					for (JSONObject r : rows("users", r -> true)) id = Math.max(id, r.optInt("uid"));
					u = new JSONObject(list("users").getJSONObject(0).toString());
					for (String k : new String[] { "login", "nick", "avatar", "zfbname", "zfbuser", "email", "tixian_mobile" }) u.put(k, "");
					for (String k : new String[] { "credit_vip", "prestige_earn", "prestige_remain", "prestige_paid", "djq_remain", "djq_no_ready", "fanli_sum",
							"fanli_sum_antiquated", "fanli_month", "tixian_paid", "tixian_wait", "is_vip" }) u.put(k, "0");
					u.put("uid", String.valueOf(id + 1)).put("tixian_pwd_isset", "no").put("topid", "top").put("sinaid", "sina").put("qqid", "qq").remove("tixian_pwd");
					list("users").put(u);
				}
				if (u.optString("login").isEmpty()) u.put("login", mobile);
				u.put("mobile", mobile).put("pwd", q.get("pwd"));
				return userReply(u, act);
			case "editpwd_bysms_edit": // sendsmschangpwd: a new password with the code
				if (owner == null || val(q, "pwd").isEmpty() || !smsUsed(mobile, q)) return failed(act);
				owner.put("pwd", q.get("pwd"));
				return ok(act);
			case "tixianpwd_edit": // tixianpwdedit: the six-digit withdrawal password with the code
				if (u == null || !val(q, "pwd").matches("\\d{6}") || !smsUsed(u.optString("mobile"), q)) return failed(act);
				u.put("tixian_pwd", q.get("pwd")).put("tixian_pwd_isset", "yes");
				return ok(act);
			case "editpwd_byemail_send": { // emailsearchpwd: a mail to the account's address
				JSONObject m = val(q, "email").isEmpty() ? null : find("users", r -> r.optString("email").equalsIgnoreCase(q.get("email")));
				if (m == null) return failed(act);
				list("mails").put(new JSONObject().put("email", m.getString("email")).put("uid", m.getString("uid")).put("subject", "找回密码"));
				return ok(act);
			}
		}
		return failed(act);
	}

	static JSONObject sms(String mobile, String act) throws Exception {
		list("sms").put(new JSONObject().put("mobile", mobile).put("code", String.format("%06d", (int) (Math.random() * 1000000))).put("act", act));
		return ok(act);
	}

	/** The code sent to the mobile, used once. */
	static boolean smsUsed(String mobile, Map<String, String> q) throws Exception {
		return remove("sms", r -> r.getString("mobile").equals(mobile) && r.getString("code").equals(val(q, "code")));
	}

	// suggest.php?obj=advise: feedback
	static Object suggest(Map<String, String> q) throws Exception {
		if (!"advise".equals(q.get("obj")) || val(q, "suggestion").trim().isEmpty()) return failed("advise");
		list("feedback").put(new JSONObject().put("uid", val(q, "uid")).put("contact", val(q, "contact")).put("suggestion", q.get("suggestion")));
		return ok("advise");
	}

	// query.php?set=...: service address, version, home ads, sign-in app keys, hot search words
	static Object query(Map<String, String> q) throws Exception {
		String set = String.valueOf(q.get("set"));
		switch (set) {
			case "svr_list": return ok(set).put("arr", data().getJSONObject("service"));
			case "lastversion": return ok("query").put("arr", new JSONObject().put("curVersion", data().getString("lastversion")));
			case "lastmessage": return ok(set).put("arr", data().getJSONObject("pushmessage")); // MessageService (androidpush)
			case "homepage_ads": return ok("set=homepage_ads").put("arr", list("ads"));
			case "temp__appid_list": return ok(set).put("arr", list("appids"));
			case "hot_word_for_coupons": return ok(set).put("arr", list("hotwords"));
		}
		return failed(set);
	}

	// coupon.php?type=local|online&query=classlist|list|listfav|addfav|delfav
	static Object coupon(Map<String, String> q) throws Exception {
		String query = String.valueOf(q.get("query")), type = "local".equals(q.get("type")) ? "local" : "online";
		String table = type.equals("online") ? "coupons_online" : "coupons", favs = "fav_" + type;
		if (!data().has(favs)) data().put(favs, new JSONArray());
		if (query.equals("classlist")) return ok("classlist_" + type).put("arr", list("classlist_" + type));
		if (query.equals("list")) return ok("coupononline_list").put("arr", page(rows(table, r -> like(r.optString("cls"), q.get("cls"))), q));
		JSONObject u = user(q.get("uid"));
		if (u == null) return failed(query);
		String uid = u.getString("uid"), id = val(q, "coupon");
		Test mine = r -> uid.equals(r.optString("uid")) && id.equals(r.optString("coupon"));
		switch (query) {
			case "listfav": {
				List<JSONObject> out = new ArrayList<JSONObject>();
				for (JSONObject f : rows(favs, r -> uid.equals(r.optString("uid")))) {
					JSONObject c = find(table, r -> r.optString("id").equals(f.optString("coupon")));
					if (c != null) out.add(c);
				}
				return ok(query).put("arr", page(out, q));
			}
			case "addfav":
				// the coupon column (coupon20140511) adds its own coupons as online favourites too
				if (find(table, r -> id.equals(r.optString("id"))) == null && find("coupons", r -> id.equals(r.optString("id"))) == null) return failed(query);
				if (find(favs, mine) == null) list(favs).put(new JSONObject().put("uid", uid).put("coupon", id));
				return ok(query);
			case "delfav":
				return remove(favs, mine) ? ok(query) : failed(query);
		}
		return failed(query);
	}

	// coupon20140511.php?query=couponlist: local coupons, paged
	static Object coupon20140511(Map<String, String> q) throws Exception {
		if (!"couponlist".equals(q.get("query"))) return failed(q.get("query"));
		return ok("couponlist").put("arr", page(rows("coupons", r -> like(r.optString("id_class"), q.get("category"))), q));
	}

	// deals.php: group-buy deals by category/keyword and city, cities, categories, nearby businesses, purchase history
	static Object deals(Map<String, String> q) throws Exception {
		String query = String.valueOf(q.get("query"));
		switch (query) {
			case "load_deallist": {
				String cat = val(q, "category");
				List<JSONObject> found = rows("deals", r -> like(r.optString("city"), q.get("city"))
						&& (cat.isEmpty() || r.optString("category").equals(cat) || r.optString("title").contains(cat) || r.optString("description").contains(cat)));
				// sort (KeeperSundrySetting.groupSortList): 2 价格最低, 3 销量最高, else the stored order
				if ("2".equals(q.get("sort"))) found.sort((a, b) -> Double.compare(a.optDouble("current_price"), b.optDouble("current_price")));
				if ("3".equals(q.get("sort"))) found.sort((a, b) -> Integer.compare(b.optInt("purchase_count"), a.optInt("purchase_count")));
				JSONArray deals = page(found, q);
				return ok(query).put("arr", deals.length() == 0 ? new JSONObject() : new JSONObject().put("deals", deals));
			}
			case "list_city": {
				JSONArray out = new JSONArray();
				for (JSONObject c : rows("cities", r -> val(q, "prov").isEmpty() || r.optString("prov").equals(q.get("prov"))))
					out.put(new JSONObject().put("title", c.getString("title")).put("letters", c.getString("letters")));
				return ok(query).put("arr", out);
			}
			case "list_category":
				return ok(query).put("arr", list("deal_categories"));
			case "deallist_nearby":
			case "deallist_by_word": {
				double lat = num(q.get("latitude"), Double.NaN), lng = num(q.get("longitude"), Double.NaN), r = num(q.get("r"), 5000);
				String cat = val(q, "category"), word = val(q, "word");
				List<JSONObject> found = rows("businesses", b -> (cat.isEmpty() || b.getJSONArray("categories").toString().contains("\"" + cat + "\""))
						&& (word.isEmpty() || (b.getString("name") + b.getString("branch_name") + b.getJSONArray("categories")).contains(word)));
				List<JSONObject> near = new ArrayList<JSONObject>();
				for (JSONObject b : found) {
					JSONObject c = new JSONObject(b.toString());
					if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
						double d = meters(lat, lng, b.getDouble("latitude"), b.getDouble("longitude"));
						if (d > r) continue;
						c.put("distance", (int) d);
					}
					near.add(c);
				}
				near.sort((a, b) -> Integer.compare(a.optInt("distance"), b.optInt("distance")));
				JSONArray out = page(near, q);
				return ok(query).put("arr", out.length() == 0 ? "" : new JSONObject().put("businesses", out));
			}
			case "history": {
				JSONObject u = user(q.get("outcode"));
				if (u == null) return failed(query);
				// the whole history: the app asks for no page of it and fetches its deals 40 at a time
				return ok(query).put("arr", new JSONObject().put("transactions", new JSONArray(rows("groupbuy_history", r -> u.getString("uid").equals(r.optString("uid"))))));
			}
		}
		return failed(query);
	}

	// goods.php: flash sale, promotions, rebate rates, periodicals and their orders, red-packet history
	static Object goods(Map<String, String> q) throws Exception {
		String what = q.containsKey("channel") ? q.get("channel") : String.valueOf(q.get("query"));
		JSONObject u = user(q.get("uid"));
		switch (what) {
			case "vip_goods": return ok(what).put("arr", page(rows("vip_goods", r -> true), q));
			case "v3_activelist": return ok(what).put("arr", page(rows("activities", r -> true), q));
			case "tbk": return ok(what).put("arr", page(rows("tbk_goods", r -> like(r.optString("title"), q.get("keyword"))), q)); // goodslist_taobao_category
			case "lookup_tbk_rate": {
				JSONArray out = new JSONArray();
				for (String id : val(q, "goodsid_list").split(","))
					if (data().getJSONObject("tbk_rates").has(id)) out.put(new JSONObject().put("goodsid", id).put("commission_rate", data().getJSONObject("tbk_rates").getString(id)));
				return out.length() == 0 ? failed(what) : ok(what).put("arr", out);
			}
			case "postonline": {
				String cat = val(q, "category");
				return ok(what).put("arr", page(rows("periodicals", r -> cat.isEmpty() || r.optString("category").equals(cat) || r.optString("name").contains(cat)), q));
			}
			case "order_list":
				return u == null ? failed(what) : ok(what).put("arr", page(rows("periodical_orders", r -> u.getString("uid").equals(r.optString("uid"))), q));
			case "order_add": { // buyqikan (lsvw_youzheng_confirom_order_page): one periodical, half a year or a year, to an address
				JSONObject g = find("periodicals", r -> r.optString("id").equals(q.get("goodsid")));
				if (u == null || g == null || val(q, "address").trim().isEmpty()) return failed(what);
				String tradeid = "T" + (900001 + list("periodical_orders").length());
				list("periodical_orders").put(new JSONObject().put("uid", u.getString("uid")).put("tradeid", tradeid).put("goodsid", g.getString("id"))
						.put("name", g.getString("name")).put("category_title", g.getString("category_title")).put("image", g.getString("image"))
						.put("paid_value", g.getString("year".equals(q.get("period")) ? "price_one_year" : "price_half_year"))
						.put("the_day", java.time.LocalDate.now().toString()).put("period", "year".equals(q.get("period")) ? "year" : "half")
						.put("address", q.get("address").trim()).put("youbian", val(q, "youbian")).put("mobile", val(q, "mobile")));
				return ok(what).put("arr", new JSONObject().put("tradeid", tradeid));
			}
			case "hongbao_history":
				return u == null ? failed(what) : ok(what).put("arr", page(rows("hongbao", r -> u.getString("uid").equals(r.optString("uid"))), q));
		}
		return failed(what);
	}

	// bus_guangxi.php: stations, passengers (id cards), locked tickets and ticket orders
	static Object busGuangxi(Map<String, String> q) throws Exception {
		String query = String.valueOf(q.get("query"));
		if (query.equals("stationlist")) return ok(query).put("arr", data().getJSONObject("stations"));
		JSONObject u = user(q.get("uid"));
		if (u == null) return failed(query.equals("history") ? (q.containsKey("days") ? "stationlist" : "锁票") : query);
		String uid = u.getString("uid");
		switch (query) {
			case "idcard_list":
				return ok(query).put("arr", page(rows("idcards", r -> uid.equals(r.optString("uid"))), q));
			case "idcard_del":
				return remove("idcards", r -> uid.equals(r.optString("uid")) && r.optString("id").equals(q.get("id"))) ? ok(query) : failed(query);
			case "idcard_add": {
				if (val(q, "title").trim().isEmpty() || val(q, "idcard").trim().isEmpty()) return failed(query);
				int id = 0;
				for (JSONObject r : rows("idcards", r -> true)) id = Math.max(id, r.optInt("id"));
				list("idcards").put(new JSONObject().put("uid", uid).put("id", String.valueOf(id + 1)).put("title", q.get("title").trim())
						.put("idcard", q.get("idcard").trim()).put("AdultOrChild", "yes".equals(q.get("AdultOrChild")) ? "yes" : "no").put("mobile", val(q, "mobile")));
				return ok(query).put("arr", new JSONObject().put("id", String.valueOf(id + 1)));
			}
			case "history":
				if (!q.containsKey("days")) return ok("锁票").put("arr", page(rows("locked_tickets", r -> uid.equals(r.optString("uid"))), q));
				int days = (int) num(q.get("days"), 0);
				String since = java.time.LocalDate.now().minusDays(Math.max(days - 1, 0)).toString();
				return ok("stationlist").put("arr", page(rows("ticket_orders", r -> uid.equals(r.optString("uid")) && (days == 0 || r.optString("tInsert").compareTo(since) >= 0)), q));
		}
		return failed(query);
	}

	// api.dianping.com /v1/deal/get_batch_deals_by_id?appkey=&sign=&deal_ids=a,b: the deals, in the order asked.
	// sign = SHA-1 (upper hex) of appkey + each other parameter's name and value in name order + secret (data "dianping")
	static Object dianpingDeals(Map<String, String> q) throws Exception {
		JSONObject key = data().getJSONObject("dianping");
		StringBuilder signed = new StringBuilder(val(q, "appkey"));
		for (String k : new java.util.TreeSet<String>(q.keySet())) if (!k.equals("appkey") && !k.equals("sign")) signed.append(k).append(q.get(k));
		byte[] sha = java.security.MessageDigest.getInstance("SHA-1").digest((signed + key.getString("secret")).getBytes("UTF-8"));
		if (!key.getString("appkey").equals(q.get("appkey")) || !String.format("%040X", new java.math.BigInteger(1, sha)).equals(q.get("sign")))
			return new JSONObject().put("status", "ERROR").put("error", new JSONObject().put("errorCode", 10003).put("errorMessage", "invalid signature"));
		JSONArray out = new JSONArray();
		for (String id : val(q, "deal_ids").split(",")) {
			JSONObject d = find("deals", r -> r.optString("deal_id").equals(id));
			if (d != null) out.put(d);
		}
		return new JSONObject().put("status", "OK").put("count", out.length()).put("deals", out);
	}

	// ---- store and reply helpers ----
	static JSONObject data() {
		return AppServer.data();
	}

	static JSONArray list(String name) throws Exception {
		if (!data().has(name)) data().put(name, new JSONArray());
		return data().getJSONArray(name);
	}

	interface Test {
		boolean test(JSONObject r) throws Exception;
	}

	static List<JSONObject> rows(String name, Test p) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = list(name);
		for (int i = 0; i < a.length(); i++) if (p.test(a.getJSONObject(i))) out.add(a.getJSONObject(i));
		return out;
	}

	static JSONObject find(String name, Test p) throws Exception {
		List<JSONObject> r = rows(name, p);
		return r.isEmpty() ? null : r.get(0);
	}

	static boolean remove(String name, Test p) throws Exception {
		JSONArray a = list(name);
		for (int i = 0; i < a.length(); i++) if (p.test(a.getJSONObject(i))) { a.remove(i); return true; }
		return false;
	}

	static JSONObject user(String uid) throws Exception {
		return uid == null || uid.isEmpty() ? null : find("users", r -> uid.equals(r.getString("uid")));
	}

	/** The USER reply: the account without its passwords, as "arr":{"0":{...}}. */
	static JSONObject userReply(JSONObject u, String response) throws Exception {
		JSONObject row = new JSONObject(u.toString());
		row.remove("pwd");
		row.remove("tixian_pwd");
		return ok(response).put("arr", new JSONObject().put("0", row));
	}

	/** Rows pagefrom (a row offset, default 0) .. + pagesize (default 20). */
	static JSONArray page(List<JSONObject> rows, Map<String, String> q) {
		int from = (int) Math.max(0, num(q.get("pagefrom"), 0)), size = (int) num(q.get("pagesize"), 20);
		JSONArray out = new JSONArray();
		for (int i = from; i < rows.size() && i < from + size; i++) out.put(rows.get(i));
		return out;
	}

	static boolean like(String field, String want) {
		return want == null || want.isEmpty() || field.contains(want) || (!field.isEmpty() && want.contains(field));
	}

	static String val(Map<String, String> q, String k) {
		return q.get(k) == null ? "" : q.get(k);
	}

	static double num(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static double meters(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static JSONObject ok(String response) throws Exception {
		JSONObject o = new JSONObject().put("result", "success");
		return response == null ? o : o.put("response", response);
	}

	static JSONObject failed(String response) throws Exception {
		JSONObject o = new JSONObject().put("result", "failed");
		return response == null ? o : o.put("response", response);
	}
}
