// 服务器替身（测试源码）：代替论坛的 /api/index.php（各 API 主机同一套）、SSO 登录、图片上传和天气接口。
// 每个回答都由 Store 的数据和请求算出：按 model/ac/do 分派，列表分页计数，发帖、回帖、短消息写回数据。
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import static stubserver.Store.*;

@SuppressWarnings({ "unchecked", "rawtypes" })
final class Api {
	private static final String[] WIND = { "南风", "东南风", "无持续风向", "北风", "东风" };
	private static final String WEEK = "一二三四五六日";

	private Api() {
	}

	/** /api/index.php：model、ac、do 取自查询串与表单合并后的参数。 */
	static Map call(StubServer.Req q) {
		String model = q.p("model"), ac = q.p("ac"), d = q.p("do");
		String uid = null;
		if (model.matches("postmsg|user|signin|newthread|newreply")) {
			uid = q.uid();
			if (uid == null)
				return err("2", "请先登录");
		}
		switch (model + "/" + (model.equals("postmsg") ? d : ac)) {
		case "update/":
			Map v = new HashMap(map("version"));
			v.put("error_code", "0");
			return v;
		case "config/threadtype":
			Map tt = new HashMap(map("threadtype"));
			tt.put("error_code", "0");
			return tt;
		case "home/hottest":
		case "home/focus":
		case "home/recommend":
		case "viewthreadlist/hot":
		case "viewthreadlist/good":
		case "viewthreadlist/newest":
			return custom(ac, q);
		case "home/blackboard":
			List<Map> pics = sorted(t -> !pic(t).isEmpty(), "dateline");
			Map top = null;
			for (Map t : pics)
				if (num(t.get("digest")) == 1 && top == null)
					top = t;
			if (top == null && !pics.isEmpty())
				top = pics.get(0);
			pics.remove(top);
			return ok(entry("top_threads", rows(top == null ? pics : List.of(top)), "threads", rows(pics.subList(0, Math.min(12, pics.size())))));
		case "viewforum/":
			return forum(q.p("forumid"), page(q));
		case "viewthread/index":
			return topic(q);
		case "hongdoupic/index":
			List<Object> types = new ArrayList<>();
			for (Map t : (List<Map>) root().get("tuku")) {
				List<Map> ts = sorted(x -> x.get("tuku").equals(t.get("position")), "dateline");
				types.add(entry("position", t.get("position"), "typeNm", t.get("typeNm"), "picUrl", ts.isEmpty() ? "" : pic(ts.get(0)),
						"url", "http://api.board.example/api/index.php?model=hongdoupic&ac=info&typeid=" + t.get("position")));
			}
			return ok(types);
		case "hongdoupic/info":
			return ok(slice(rows(sorted(t -> str(t.get("tuku")).equals(q.p("typeid")), "dateline")), q));
		case "newreply/quote":
			Map p = post(q.p("t"), q.p("p"));
			if (p == null)
				return err("1", "帖子不存在");
			return ok(entry("quote_text", "[QUOTE=" + user(str(p.get("userid"))).get("username") + "]" + stripQuotes((String) p.get("plain")).trim() + "[/QUOTE]"));
		case "newreply/postreply":
			return postReply(uid, q);
		case "newthread/postthread":
			return postThread(uid, q);
		case "postmsg/box":
			List<Object> box = new ArrayList<>();
			for (Map m : box(uid, num(q.p("folderid"))))
				box.add(msg(m));
			return ok(pageOf(box, page(q), LIST_PAGE));
		case "postmsg/showpm":
		case "postmsg/deletepm":
			Map pm = null;
			for (Map m : Store.<Map>list("pms"))
				if (m.get("pmid").equals(q.p("pmid")) && uid.equals(m.get("owner")))
					pm = m;
			if (pm == null)
				return err("1", "短消息不存在");
			if (d.equals("showpm"))
				pm.put("read", 1);
			else
				list("pms").remove(pm);
			return err("0", d.equals("showpm") ? "" : "删除成功");
		case "postmsg/insertpm":
			Map to = user(q.p("touser"));
			if (to == null || !to.get("username").equals(q.p("touser")))
				return err("1", "收件人不存在");
			if (q.p("title").trim().isEmpty() || q.p("message").trim().isEmpty())
				return err("1", "标题和内容不能为空");
			sendPm(uid, str(to.get("uid")), q.p("title"), q.p("message"), now(), 0, 0);
			return err("0", "发送成功");
		case "user/index":
			return ok(userInfo(user(uid)));
		case "signin/dosignin":
			Map u = user(uid);
			List<String> days = (List<String>) u.get("sign");
			String today = LocalDate.now().toString();
			if (days.contains(today))
				return err("3", "您今天已经签到过了");
			days.add(today);
			int add = 4 + Math.min(streak(days), 6);
			u.put("add_num", add);
			u.put("total_ld", num(u.get("total_ld")) + add);
			u.put("signtime", date(now(), "yyyy-MM-dd HH:mm"));
			Map res = ok(userInfo(u));
			res.put("error_msg", "签到成功，获得 " + add + " 绿豆");
			return res;
		case "user/mythread":
		case "user/myreplies":
		case "user/collectlist":
			return ok(center(uid, ac, page(q)));
		default:
			return err("1", "未知的请求：" + model + "/" + ac + "/" + d);
		}
	}

	/** 登录：核对密码，发 sso_auth 与 sso_client 两个 Cookie（本进程内一直有效）。 */
	static Map login(StubServer.Req q) {
		Map u = user(q.p("username"));
		if (u == null || !u.get("username").equals(q.p("username")) || !u.get("password").equals(q.p("password")))
			return err("1", "用户名或密码错误");
		String uid = str(u.get("uid")), auth = UUID.randomUUID().toString().replace("-", ""), client = UUID.randomUUID().toString().replace("-", "");
		Map<String, String> tokens = (Map<String, String>) root().get("tokens");
		tokens.put("a:" + auth, uid);
		tokens.put("c:" + client, uid);
		q.ex.getResponseHeaders().add("Set-Cookie", "sso_auth=" + auth + "; Path=/");
		q.ex.getResponseHeaders().add("Set-Cookie", "sso_client=" + client + "; Path=/");
		Map r = ok(entry("uid", uid, "username", u.get("username")));
		r.put("error_msg", "登录成功");
		r.put("uid", uid);
		return r;
	}

	/** 图片上传：multipart 的 photo_file 部分存下，答出它的地址 b_picurl。 */
	static Map upload(StubServer.Req q) {
		if (q.uid() == null)
			return entry("error_code", 2, "error_msg", "请先登录");
		byte[] data = q.part("photo_file");
		if (data == null || data.length == 0)
			return entry("error_code", 1, "error_msg", "没有收到图片");
		int n = seq("pic");
		uploads().put(n, data);
		return entry("error_code", 0, "error_msg", "上传成功", "b_picurl", PIC + n + ".jpg");
	}

	/** 天气：按城市码取 data.json 的城市，从今天起排五天预报。 */
	static Map weather(String key) {
		Map w = map("weather");
		List<Object> c = (List<Object>) ((Map) w.get("cities")).get(key);
		if (c == null)
			return entry("status", 1002, "desc", "invilad-citykey");
		int t = num(c.get(1));
		String[] types = str(c.get(2)).split(" ");
		List<Object> fc = new ArrayList<>();
		for (int i = 0; i < types.length; i++) {
			LocalDate day = LocalDate.now().plusDays(i);
			fc.add(entry("date", day.getDayOfMonth() + "日星期" + WEEK.charAt(day.getDayOfWeek().getValue() - 1), "high",
					"高温 " + (t + 3 - i % 3) + "℃", "low", "低温 " + (t - 5 - i % 2) + "℃", "type", types[i], "fengxiang",
					WIND[(key.hashCode() + i & 0x7fffffff) % WIND.length], "fengli", i % 2 == 0 ? "微风级" : "3-4级"));
		}
		return entry("status", 1000, "desc", "OK", "data",
				entry("wendu", String.valueOf(t), "ganmao", w.get("ganmao"), "city", c.get(0), "forecast", fc));
	}

	// ---------- 列表 ----------

	private static Map custom(String ac, StubServer.Req q) {
		Predicate<Map> all = t -> true, digest = t -> num(t.get("digest")) == 1;
		List<Object> cities = new ArrayList<>(); // 城市论坛：第二个版块组
		for (Map f : (List<Map>) ((List<Map>) root().get("plates")).get(1).get("forums"))
			cities.add(str(f.get("id")));
		List<Map> l = switch (ac) {
		case "hottest" -> sorted(all, "replies");
		case "focus" -> sorted(t -> cities.contains(t.get("forumid")), "lastpost");
		case "recommend" -> sorted(digest, "lastpost");
		case "hot" -> sorted(all, "views");
		case "good" -> sorted(digest, "dateline");
		default -> sorted(all, "dateline");
		};
		Map vo = entry("threads", slice(rows(l), q));
		List<Map> pics = new ArrayList<>();
		for (Map t : l)
			if (pics.size() < 5 && !pic(t).isEmpty())
				pics.add(t);
		if (!pics.isEmpty()) {
			vo.put("pics", rows(pics));
			vo.put("bold_thread", rows(l.subList(0, Math.min(3, l.size()))));
		}
		return ok(vo);
	}

	private static Map forum(String id, int page) {
		Object name = map("forums").get(id);
		if (name == null)
			return err("1", "版块不存在");
		List<Map> l = sorted(t -> id.equals(t.get("forumid")), "lastpost");
		Map vo = entry("forumid", Integer.valueOf(id), "forumtitle", name, "totalpage", pages(l.size(), LIST_PAGE),
				"threads", pageOf(rows(l), page, LIST_PAGE));
		List<Map> pics = new ArrayList<>(), bold = new ArrayList<>();
		for (Map t : l) {
			if (pics.size() < 5 && !pic(t).isEmpty())
				pics.add(t);
			if (bold.size() < 3 && num(t.get("digest")) == 1)
				bold.add(t);
		}
		vo.put("pics", rows(pics));
		if (!bold.isEmpty())
			vo.put("bold_thread", rows(bold));
		return ok(vo);
	}

	private static Map center(String uid, String ac, int page) {
		List<Map> l = new ArrayList<>();
		if (ac.equals("collectlist")) {
			for (String id : (List<String>) map("fav").getOrDefault(uid, new ArrayList<>()))
				if (thread(id) != null)
					l.add(thread(id));
		} else if (ac.equals("mythread")) {
			l = sorted(t -> uid.equals(t.get("postuserid")), "dateline");
		} else {
			Map<Map, Long> at = new IdentityHashMap<>();
			for (Map t : threads()) {
				List<Map> ps = (List<Map>) t.get("posts");
				for (Map p : ps.subList(1, ps.size()))
					if (uid.equals(p.get("userid")))
						at.put(t, lng(p.get("dateline")));
			}
			l.addAll(at.keySet());
			l.sort(Comparator.comparingLong(t -> -at.get(t)));
		}
		return entry("threads", pageOf(rows(l), page, LIST_PAGE));
	}

	// ---------- 主题 ----------

	private static Map topic(StubServer.Req q) {
		Map t = thread(q.p("t"));
		if (t == null)
			return err("1", "主题不存在或已被删除");
		List<Map> all = (List<Map>) t.get("posts"), ps = new ArrayList<>();
		String only = q.p("onlyuser");
		for (Map p : all)
			if (only.isEmpty() || only.equals("null") || only.equals(p.get("userid")))
				ps.add(p);
		int page = num(q.p("page").isEmpty() ? "1" : q.p("page"));
		List<Object> floors = new ArrayList<>();
		for (Map p : page <= 0 ? ps : ps.subList(Math.min(ps.size(), (page - 1) * TOPIC_PAGE), Math.min(ps.size(), page * TOPIC_PAGE))) {
			Map u = user(str(p.get("userid")));
			Map f = entry("postid", p.get("postid"), "floor", String.valueOf(all.indexOf(p) + 1), "userid", p.get("userid"),
					"username", u.get("username"), "datetime", date(lng(p.get("dateline")), "yyyy-MM-dd HH:mm"), "author_pic",
					avatar(str(u.get("uid"))), "author_pic_filemd5", u.get("md5"), "pagetext", p.get("pagetext"));
			for (String k : new String[] { "image_array", "video_array", "quote_array" })
				if (p.containsKey(k))
					f.put(k, p.get(k));
			floors.add(f);
		}
		t.put("views", num(t.get("views")) + 1);
		return ok(entry("threadid", t.get("threadid"), "threadtitle", t.get("title"), "forumid", t.get("forumid"), "forumtitle",
				map("forums").get(t.get("forumid")), "postuserid", t.get("postuserid"), "pagecount", String.valueOf(pages(ps.size(), TOPIC_PAGE)),
				"replycount", String.valueOf(all.size() - 1), "views", String.valueOf(t.get("views")), "posts", floors));
	}

	private static Map postReply(String uid, StubServer.Req q) {
		Map t = thread(q.p("threadid"));
		if (t == null)
			return err("1", "主题不存在或已被删除");
		Map p = convert(q.p("message"));
		if (str(p.get("pagetext")).isEmpty())
			return err("1", "回复内容不能为空");
		reply(t, uid, q.p("message"), now());
		Map r = err("0", "回复成功");
		r.put("lastpage", pages(((List<?>) t.get("posts")).size(), TOPIC_PAGE));
		return r;
	}

	private static Map postThread(String uid, StubServer.Req q) {
		String f = q.p("forumid"), title = q.p("title").trim();
		if (f.isEmpty() || !map("forums").containsKey(f))
			return err("1", "请选择发帖的版块");
		if (title.isEmpty() || title.length() > 80)
			return err("1", "标题不能为空，也不能超过 80 字");
		if (str(convert(q.p("message")).get("pagetext")).isEmpty())
			return err("1", "内容不能为空");
		Map t = newThread(f, title, uid, q.p("message"), now(), null);
		t.put("typeid", q.p("threadtype"));
		Map r = err("0", "发帖成功");
		r.put("threadid", t.get("threadid"));
		return r;
	}

	// ---------- 组装 ----------

	/** 主题列表行（PostThread）。 */
	private static List<Object> rows(List<Map> l) {
		List<Object> out = new ArrayList<>();
		for (Map t : l) {
			Map u = user(str(t.get("postuserid")));
			String id = str(t.get("threadid")), pic = pic(t);
			out.add(entry("threadid", id, "title", t.get("title"), "thread_url", "http://bbs.portal.example/viewthread-" + id + ".html",
					"isactivity", 0, "forumid", t.get("forumid"), "forumtitle", map("forums").get(t.get("forumid")), "postuserid",
					u.get("uid"), "postusername", u.get("username"), "postuserpic", avatar(str(u.get("uid"))), "postuserpic_filemd5",
					u.get("md5"), "replycount", String.valueOf(((List<?>) t.get("posts")).size() - 1), "views",
					String.valueOf(t.get("views")), "titlepicurl", pic, "pic", pic, "updateline", t.get("dateline"), "dateline",
					t.get("dateline")));
		}
		return out;
	}

	private static Map msg(Map m) {
		return entry("pmid", m.get("pmid"), "userid", m.get("owner"), "pmtextid", m.get("pmid"), "fromuserid", m.get("fromuserid"),
				"fromusername", user(str(m.get("fromuserid"))).get("username"), "touserid", m.get("touserid"), "tousername",
				user(str(m.get("touserid"))).get("username"), "title", m.get("title"), "message", m.get("message"), "messageread",
				String.valueOf(m.get("read")), "globalpm", String.valueOf(m.get("globalpm")), "dateline", String.valueOf(m.get("dateline")),
				"folderid", String.valueOf(m.get("folderid")));
	}

	private static Map userInfo(Map u) {
		List<String> days = (List<String>) u.get("sign");
		Object last = u.containsKey("signtime") ? u.get("signtime") : days.isEmpty() ? "" : days.get(days.size() - 1);
		return entry("userid", u.get("uid"), "username", u.get("username"), "gender", u.get("gender"), "money", u.get("money"),
				"goldenmoney", u.get("goldenmoney"), "expoint", u.get("expoint"), "signin_info",
				entry("total_num", days.size(), "continue_num", streak(days), "updatetime", last, "add_num", num(u.get("add_num")),
						"total_ld", num(u.get("total_ld")), "issignin", days.contains(LocalDate.now().toString()) ? 1 : 0));
	}

	/** 连续签到天数（到今天或昨天为止）。 */
	private static int streak(List<String> days) {
		LocalDate d = LocalDate.now();
		if (!days.contains(d.toString()))
			d = d.minusDays(1);
		int n = 0;
		while (days.contains(d.toString())) {
			n++;
			d = d.minusDays(1);
		}
		return n;
	}

	/** 第一张非表情图片；没有则 ""。 */
	static String pic(Map t) {
		Map first = ((List<Map>) t.get("posts")).get(0);
		for (Map i : (List<Map>) first.getOrDefault("image_array", new ArrayList<>()))
			if (!str(i.get("picurl")).contains("images/smilies/"))
				return str(i.get("picurl"));
		return "";
	}

	/** App.buildPicUrl 的地址：id 补零到 9 位，按 3/2/2/2 分段。 */
	static String avatar(String uid) {
		String s = String.format("%09d", Long.parseLong(uid));
		return "http://avatar.portal.example/avatar/" + s.substring(0, 3) + "/" + s.substring(3, 5) + "/" + s.substring(5, 7) + "/"
				+ s.substring(7) + "_avatar_middle.jpg";
	}

	/** 合 keep 的主题，按 order（replies 为楼层数）倒序，再按发帖时间倒序。 */
	static List<Map> sorted(Predicate<Map> keep, String order) {
		List<Map> l = new ArrayList<>();
		for (Map t : threads())
			if (keep.test(t))
				l.add(t);
		l.sort(Comparator.comparingLong((Map t) -> order.equals("replies") ? ((List<?>) t.get("posts")).size()
				: lng(t.get(order))).reversed().thenComparing(t -> -lng(t.get("dateline"))));
		return l;
	}

	private static Map post(String t, String p) {
		List<Map> ps = posts(t);
		if (ps != null)
			for (Map x : ps)
				if (x.get("postid").equals(p))
					return x;
		return null;
	}

	/** start/number 列表：从 start 起 number 条。 */
	private static List<Object> slice(List<Object> l, StubServer.Req q) {
		int start = Math.max(0, num(q.p("start").isEmpty() ? "0" : q.p("start")));
		int n = q.p("number").isEmpty() ? LIST_PAGE : num(q.p("number"));
		return new ArrayList<>(l.subList(Math.min(start, l.size()), Math.min(l.size(), start + Math.max(0, n))));
	}

	private static List<Object> pageOf(List<Object> l, int page, int size) {
		return new ArrayList<>(l.subList(Math.min(l.size(), (page - 1) * size), Math.min(l.size(), page * size)));
	}

	private static int page(StubServer.Req q) {
		return q.p("page").isEmpty() ? 1 : Math.max(1, num(q.p("page")));
	}

	private static int pages(int n, int size) {
		return Math.max(1, (n + size - 1) / size);
	}

	static Map ok(Object results) {
		Map r = err("0", "");
		r.put("results", results);
		return r;
	}

	static Map err(String code, String msg) {
		return entry("error_code", code, "error_msg", msg);
	}
}
