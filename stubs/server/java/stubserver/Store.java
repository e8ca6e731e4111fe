// 服务器替身（测试源码）：代替论坛服务器的数据库。从 stubs/server/data.json 播种的内存数据
// （用户、版块、主题与楼层、短消息、收藏、图库、签到、版本、天气、上传的图片），以及把客户端发来的
// 帖子/短消息文本转成客户端读取的 pagetext、image_array、quote_array 格式。
// 数据只用 java.util 类型，登记在平台 MBeanServer 上：Robolectric 各沙箱类加载器里的 Store 读写的是同一份数据。
package stubserver;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

@SuppressWarnings({ "unchecked", "rawtypes" })
public final class Store {
	static final File DATA = new File("stubs/server/data.json");
	static final int TOPIC_PAGE = 10, LIST_PAGE = 20;
	static final String PIC = "http://piccenter.lordelor.com.cn/p/";
	static final String[] FACES = (":D biggrin :boss: boss :brick: brick :burn: burn :byebye: byebye :cold: cold :confused: confused "
			+ ":cool: cool :cry: cry :foxmx_dri dribble :eek: eek :embarrass embarrassed :( frown :gogo: go :mad: mad :d redface "
			+ ":rolleyes: rolleyes :sexy_girl sexy_girl :) smile :spiderman spiderman :super: super :sure: sure :sweat: sweat "
			+ ":sweet_kis sweet_kiss :p: tongue :too_sad: too_sad ;) wink").split(" ");
	private static final Pattern MEDIA = Pattern.compile("\\[img\\](.*?)\\[/img\\]|\\[video=(.*?)\\](.*?)\\[/video\\]",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static Map root;

	private Store() {
	}

	// ---------- 给测试用（返回的是活数据；改动时 synchronized (Store.root())） ----------

	/** 整个数据（StubServer.start() 之后才有）。 */
	public static Map root() {
		if (root == null)
			try {
				root = (Map) ManagementFactory.getPlatformMBeanServer().invoke(name(), "get", null, null);
			} catch (Exception e) {
				throw new IllegalStateException("StubServer.start() not called", e);
			}
		return root;
	}

	static ObjectName name() throws MalformedObjectNameException {
		return new ObjectName("stubserver:type=Store");
	}

	/** 重新按 data.json 播种（登录令牌保留）。 */
	public static void reset() {
		Map r = root();
		synchronized (r) {
			Object tokens = r.get("tokens");
			r.clear();
			seed(r);
			r.put("tokens", tokens);
		}
	}

	/** 宣布一个新版本（address 指向服务器提供的 APK）。 */
	public static void setVersion(String name, int isforce, String log) {
		Map v = entry("version_name", name, "version_code", Integer.parseInt(name.replaceAll("\\D", "")), "isforce", isforce, "alway", 0,
				"update_log", log, "address", "http://m.portal.example/hongdou/hongdou-" + name + ".apk");
		synchronized (root()) {
			root().put("version", v);
		}
	}

	public static Map thread(String id) {
		return (Map) map("tmap").get(id);
	}

	/** 主题的全部楼层，按楼层顺序（postid, userid, dateline, pagetext, image_array, quote_array, plain）。 */
	public static List<Map> posts(String threadid) {
		Map t = thread(threadid);
		return t == null ? null : (List<Map>) t.get("posts");
	}

	/** 全部主题（threadid, forumid, title, postuserid, views, digest, tuku, dateline, lastpost, posts）。 */
	public static List<Map> threads() {
		return list("threads");
	}

	public static Map user(String name) {
		for (Map u : Store.<Map>list("users"))
			if (u.get("username").equals(name) || u.get("uid").equals(name))
				return u;
		return null;
	}

	/** 某用户某信箱（0 收件箱，-1 发件箱）的短消息，新的在前。 */
	public static List<Map> box(String uid, int folderid) {
		List<Map> out = new ArrayList<>();
		for (Map m : Store.<Map>list("pms"))
			if (uid.equals(m.get("owner")) && folderid == num(m.get("folderid")))
				out.add(m);
		out.sort(Comparator.comparingLong(m -> -lng(m.get("dateline"))));
		return out;
	}

	/** 上传图片的字节，键为 /p/<n>.jpg 的 n。 */
	public static Map<Integer, byte[]> uploads() {
		return (Map<Integer, byte[]>) root().get("uploads");
	}

	// ---------- 播种 ----------

	/** 把 data.json 播种进 r（r 须已是 root()）。 */
	static void seed(Map r) {
		Map s;
		try {
			s = JSON.parseObject(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + DATA.getAbsolutePath(), e);
		}
		r.putAll(s);
		r.put("seq", entry("thread", 2001, "post", 50001, "pm", 801, "pic", 10));
		r.put("threads", new ArrayList<>());
		r.put("tmap", new HashMap());
		r.put("pms", new ArrayList<>());
		r.put("uploads", new HashMap<>());
		r.put("tokens", new HashMap<>());
		Map forums = new LinkedHashMap();
		for (Map p : (List<Map>) s.get("plates"))
			for (Map f : (List<Map>) p.get("forums"))
				forums.put(str(f.get("id")), f.get("forumnm"));
		r.put("forums", forums);
		long today = LocalDate.now().toEpochDay();
		for (Map u : (List<Map>) s.get("users")) {
			List<String> days = new ArrayList<>();
			for (Object o : (List<Object>) u.get("sign"))
				days.add(LocalDate.ofEpochDay(today + num(o)).toString());
			u.put("sign", days);
		}
		generate(s, r);
	}

	/** 按种子生成主题：图库主题最早，再是各版块批量主题（轮流），最后是 data.json 写明的主题。 */
	private static void generate(Map s, Map r) {
		List<String> users = new ArrayList<>();
		for (Map u : Store.<Map>list("users"))
			users.add(str(u.get("uid")));
		List<String> titles = (List<String>) s.get("titles"), phrases = (List<String>) s.get("phrases");
		List<Object[]> plan = new ArrayList<>(); // {版块, 标题, 楼主, 正文, 精华, 图库类别, 生成的回复数, 固定 id, 写明的回复}
		int k = 0;
		for (Map t : (List<Map>) s.get("tuku"))
			for (int i = 1; i <= 5; i++, k++)
				plan.add(new Object[] { "102", t.get("typeNm") + "图集 " + i, users.get(k % users.size()),
						"[img]" + nextPic() + "[/img]\n\n" + t.get("typeNm") + "随拍，第 " + i + " 组\n\n[img]" + nextPic() + "[/img]",
						0, num(t.get("position")), k % 3, null, List.of() });
		Map<String, Integer> bulk = new LinkedHashMap<>();
		int others = 0;
		for (Map b : (List<Map>) s.get("bulk"))
			if ("*".equals(b.get("f")))
				others = num(b.get("n"));
			else
				bulk.put(str(b.get("f")), num(b.get("n")));
		for (String f : map("forums").keySet())
			bulk.putIfAbsent(f, others);
		for (int i = 0, more = 1; more > 0; i++) {
			more = 0;
			for (Map.Entry<String, Integer> e : bulk.entrySet()) {
				if (i >= e.getValue())
					continue;
				more++;
				k++;
				String title = titles.get(i % titles.size());
				String msg = title + "，大家怎么看？\n" + phrases.get(k % phrases.size())
						+ (i % 3 == 1 ? "\n\n[img]" + nextPic() + "[/img]" : "");
				plan.add(new Object[] { e.getKey(), map("forums").get(e.getKey()) + "·" + title + (i < titles.size() ? "" : " (" + (i / titles.size() + 1) + ")"), users.get(k % users.size()), msg,
						k % 3 == 0 ? 1 : 0, -1, (k * 7) % 12, null, List.of() });
			}
		}
		for (Map t : (List<Map>) s.get("threads")) {
			List<List<Object>> ps = (List<List<Object>>) t.get("posts");
			plan.add(new Object[] { str(t.get("f")), t.get("t"), str(ps.get(0).get(0)), ps.get(0).get(1), num(t.get("d")), -1,
					num(t.get("more")), str(t.get("id")), ps.subList(1, ps.size()) });
		}
		long now = now(), step = 3 * 3600;
		for (int i = 0; i < plan.size(); i++) {
			Object[] p = plan.get(i);
			long at = now - (plan.size() - i) * step;
			Map t = newThread((String) p[0], (String) p[1], (String) p[2], (String) p[3], at, (String) p[7]);
			t.put("digest", p[4]);
			t.put("tuku", p[5]);
			t.put("views", 30 + (i * 37) % 500);
			List<List<Object>> extra = (List<List<Object>>) p[8];
			int n = extra.size() + (Integer) p[6];
			for (int j = 0; j < n; j++) {
				String uid = j < extra.size() ? str(extra.get(j).get(0)) : users.get((i + j + 1) % users.size());
				String msg = j < extra.size() ? (String) extra.get(j).get(1) : phrases.get((i + j) % phrases.size());
				reply(t, uid, msg, Math.min(now - 60, at + (j + 1) * 600L));
			}
		}
		for (Map m : (List<Map>) s.get("pms"))
			sendPm(str(m.get("from")), str(m.get("to")), (String) m.get("t"), (String) m.get("m"), now - num(m.get("ago")),
					num(m.get("r")), num(m.get("g")));
		Map fav = new HashMap();
		for (Map.Entry<String, Object> e : ((Map<String, Object>) s.get("favourites")).entrySet()) {
			List<String> ids = new ArrayList<>();
			for (Object o : (List<Object>) e.getValue()) {
				String[] a = str(o).split("-");
				for (int i = Integer.parseInt(a[0]); i <= Integer.parseInt(a[a.length - 1]); i++)
					ids.add(String.valueOf(i));
			}
			fav.put(e.getKey(), ids);
		}
		r.put("fav", fav);
	}

	// ---------- 写入 ----------

	static String nextPic() {
		return PIC + seq("pic") + ".jpg";
	}

	static int seq(String name) {
		Map seq = map("seq");
		int v = num(seq.get(name));
		seq.put(name, v + 1);
		return v;
	}

	static Map newThread(String forumid, String title, String uid, String message, long at, String id) {
		Map t = entry("threadid", id != null ? id : String.valueOf(seq("thread")), "forumid", forumid, "title", title, "postuserid", uid,
				"views", 0, "digest", 0, "tuku", -1, "dateline", at, "posts", new ArrayList<>());
		reply(t, uid, message, at);
		threads().add(t);
		map("tmap").put((String) t.get("threadid"), t);
		return t;
	}

	static Map reply(Map t, String uid, String message, long at) {
		Map p = convert(message);
		p.put("postid", String.valueOf(seq("post")));
		p.put("userid", uid);
		p.put("dateline", at);
		((List<Object>) t.get("posts")).add(p);
		t.put("lastpost", at);
		return p;
	}

	/** 建收件人的收件箱副本与发件人的发件箱副本。 */
	static void sendPm(String from, String to, String title, String message, long at, int read, int global) {
		for (int folder = 0; folder >= -1; folder--) {
			list("pms").add(entry("pmid", String.valueOf(seq("pm")), "owner", folder == 0 ? to : from, "folderid", folder, "fromuserid", from,
					"touserid", to, "title", title, "message", esc(message.replace("\r\n", "\n").trim()).replace("\n", "<br />"), "read",
					folder == 0 ? read : 1, "globalpm", global, "dateline", at));
		}
	}

	/**
	 * 客户端文本 → 楼层：开头的 [QUOTE=名]…[/QUOTE] 成 quote_array；[img]地址[/img] 与 [video=缩略图]地址[/video]
	 * 各占一段并成占位符；表情标记成内嵌表情占位符；其余文字转义，空行分段，换行成 &lt;br /&gt;。
	 */
	static Map convert(String message) {
		String m = message.replace("\r\n", "\n").replace('\r', '\n').trim();
		Map post = new HashMap();
		if (m.startsWith("[QUOTE=")) {
			int depth = 0, i = 0, end = -1;
			while (end < 0 && i < m.length()) {
				if (m.startsWith("[QUOTE=", i))
					depth++;
				else if (m.startsWith("[/QUOTE]", i) && --depth == 0)
					end = i;
				i++;
			}
			int rb = m.indexOf(']');
			if (end > rb) {
				post.put("quote_array", entry("username", m.substring(7, rb), "message", stripQuotes(m.substring(rb + 1, end)).trim()));
				m = m.substring(end + 8).trim();
			}
		}
		List<Object> images = new ArrayList<>(), videos = new ArrayList<>();
		StringBuilder html = new StringBuilder();
		Matcher mt = MEDIA.matcher(m);
		int last = 0;
		while (mt.find()) {
			paragraphs(m.substring(last, mt.start()), html, images);
			String key = mt.group(1) != null ? "[!--{image" + (images.size() + 1) + "}--]" : "[!--{tvvideo" + (videos.size() + 1) + "}--]";
			if (mt.group(1) != null)
				images.add(entry("replace_str", key, "picurl", mt.group(1).trim()));
			else
				videos.add(entry("replace_str", key, "vurl", mt.group(3).trim(), "thumbnail", mt.group(2).trim()));
			html.append("<p>").append(key).append("</p>");
			last = mt.end();
		}
		paragraphs(m.substring(last), html, images);
		post.put("pagetext", html.toString());
		if (!images.isEmpty())
			post.put("image_array", images);
		if (!videos.isEmpty())
			post.put("video_array", videos);
		post.put("plain", MEDIA.matcher(m).replaceAll("").trim());
		return post;
	}

	private static void paragraphs(String text, StringBuilder html, List<Object> images) {
		for (String para : text.split("\n{2,}")) {
			para = para.trim();
			if (para.isEmpty())
				continue;
			html.append("<p>");
			for (int i = 0; i < para.length();) {
				String face = null;
				int fi = 0;
				for (int f = 0; f < FACES.length; f += 2)
					if (para.startsWith(FACES[f], i) && (face == null || FACES[f].length() > face.length()))
						face = FACES[fi = f];
				if (face != null) {
					String key = "[!--{image" + (images.size() + 1) + "}--]";
					images.add(entry("replace_str", key, "picurl",
							"http://forum.example/images/smilies/" + FACES[fi + 1] + ".gif"));
					html.append(key);
					i += face.length();
				} else {
					char c = para.charAt(i++);
					html.append(c == '\n' ? "<br />" : esc(String.valueOf(c)));
				}
			}
			html.append("</p>");
		}
	}

	static String stripQuotes(String s) {
		for (int end; (end = s.indexOf("[/QUOTE]")) >= 0;) {
			int start = s.lastIndexOf("[QUOTE=", end);
			s = start < 0 ? s.substring(end + 8) : s.substring(0, start) + s.substring(end + 8);
		}
		return s;
	}

	// ---------- 小工具 ----------

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static Map entry(Object... kv) {
		Map m = new LinkedHashMap();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static <T> List<T> list(String key) {
		return (List<T>) root().get(key);
	}

	static Map<String, Object> map(String key) {
		return (Map) root().get(key);
	}

	static String str(Object o) {
		return o == null ? null : o.toString();
	}

	static int num(Object o) {
		return o == null ? 0 : o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(o.toString().trim());
	}

	static long lng(Object o) {
		return o == null ? 0 : o instanceof Number ? ((Number) o).longValue() : Long.parseLong(o.toString().trim());
	}

	/** 现在（秒）；用 java.time，不经 System.currentTimeMillis（Robolectric 会替换那个时钟）。 */
	static long now() {
		return Instant.now().getEpochSecond();
	}

	static String date(long sec, String pattern) {
		return LocalDateTime.ofInstant(Instant.ofEpochSecond(sec), ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern(pattern));
	}
}
