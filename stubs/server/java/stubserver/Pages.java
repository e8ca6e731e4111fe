// 服务器替身（测试源码）：代替站点的网页——资讯页 news.html、更多应用页 moreapp.html，
// 以及 GBK 编码的帖子搜索页（至少 6 个 table，第 6 个放结果链接），内容都取自 Store。
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Store.*;

@SuppressWarnings({ "unchecked", "rawtypes" })
final class Pages {
	private Pages() {
	}

	/** 搜索页：关键字查标题（search_type=full 时连主帖正文），用户名查发帖人，可限版块与 yeartb 天内；查询串按 GBK 解码。 */
	static Object[] search(StubServer.Req q) {
		Map<String, String> p = new HashMap<>();
		StubServer.parse(q.ex.getRequestURI().getRawQuery(), StubServer.GBK, p);
		String key = p.getOrDefault("keyword", "").trim().toLowerCase(), name = p.getOrDefault("username", "").trim();
		String forum = p.getOrDefault("forumid", "").trim(), days = p.getOrDefault("yeartb", "").trim();
		boolean full = "full".equals(p.get("search_type"));
		long since = days.matches("[1-9]\\d{0,4}") ? now() - Long.parseLong(days) * 86400 : 0;
		List<Map> hits = key.isEmpty() && name.isEmpty() ? new ArrayList<>() : Api.sorted(t -> {
			Map u = user(str(t.get("postuserid")));
			String text = str(t.get("title")) + (full ? str(posts(str(t.get("threadid"))).get(0).get("plain")) : "");
			return text.toLowerCase().contains(key) && (name.isEmpty() || u.get("username").equals(name)) && lng(t.get("dateline")) >= since
					&& (!forum.matches("\\d+") || forum.equals("0") || forum.equals(t.get("forumid")));
		}, "dateline");
		StringBuilder rows = new StringBuilder();
		for (Map t : hits.subList(0, Math.min(50, hits.size())))
			rows.append("<tr><td>").append(link(t)).append("</td><td>").append(map("forums").get(t.get("forumid"))).append("</td><td>")
					.append(esc(str(user(str(t.get("postuserid"))).get("username")))).append("</td><td>")
					.append(date(lng(t.get("dateline")), "yyyy-MM-dd")).append("</td></tr>");
		if (hits.isEmpty())
			rows.append("<tr><td>没有找到相关的帖子</td></tr>");
		String html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gbk\"><title>红豆搜索</title></head><body>"
				+ "<table><tr><td>红豆社区 帖子搜索</td></tr></table>"
				+ "<table><tr><td>关键字：" + esc(key) + "</td><td>作者：" + esc(name) + "</td></tr></table>"
				+ "<table><tr><td><a href=\"http://search.example/hongdou/\">重新搜索</a></td></tr></table>"
				+ "<table><tr><td>共找到 " + hits.size() + " 个帖子</td></tr></table>"
				+ "<table><tr><th>标题</th><th>版块</th><th>作者</th><th>时间</th></tr></table>"
				+ "<table>" + rows + "</table></body></html>";
		return new Object[] { 200, "text/html; charset=GBK", html.getBytes(StubServer.GBK) };
	}

	/** 资讯页：最新的精华帖。 */
	static Object[] news() {
		StringBuilder b = new StringBuilder("<h3>站内资讯</h3><ul>");
		int n = 0;
		for (Map t : Api.sorted(x -> num(x.get("digest")) == 1, "dateline"))
			if (n++ < 15)
				b.append("<li>").append(link(t)).append(" <small>").append(date(lng(t.get("dateline")), "MM-dd HH:mm")).append("</small></li>");
		return page("资讯", b.append("</ul>").toString());
	}

	/** 更多应用：本站应用与当前版本的下载地址。 */
	static Object[] moreApps() {
		Map v = map("version");
		return page("更多应用", "<h3>更多应用</h3><ul><li><a href=\"" + v.get("address") + "\">红豆社区 " + esc(str(v.get("version_name")))
				+ "</a> 手机上逛红豆社区</li></ul>");
	}

	private static String link(Map t) {
		return "<a href=\"http://bbs.portal.example/viewthread-" + t.get("threadid") + ".html\">" + esc(str(t.get("title"))) + "</a>";
	}

	private static Object[] page(String title, String body) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
				+ "</title></head><body>" + body + "</body></html>";
		return new Object[] { 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8) };
	}
}
