// 服务器替身（测试源码）：代替本应用访问的论坛服务器群（API、SSO 登录、图片中心、头像、天气、搜索、资讯页）。
// 每个 JVM 只启动一次：HttpServer 127.0.0.1:80 与 HttpsServer 127.0.0.1:443（stubs/server/keystore.jks），
// 主机名由 stubs/server/hosts 指到本机；按主机与路径分派到 Api（JSON）、图片、HTML 页面与 APK。
package stubserver;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static stubserver.Store.*;

public final class StubServer {
	static final Charset GBK = Charset.forName("GBK");
	private static final Map<String, byte[]> IMAGES = new HashMap<>();

	private StubServer() {
	}

	/** 启动替身（幂等：整个 JVM 只启动一次，跨 Robolectric 类加载器也一样）。 */
	public static void start() {
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		synchronized (mbs) {
			Map<String, Object> root = new HashMap<>();
			Supplier<Map<String, Object>> get = () -> root;
			try {
				if (mbs.isRegistered(name()))
					return;
				mbs.registerMBean(new StandardMBean(get, Supplier.class), name());
			} catch (JMException e) {
				throw new IllegalStateException(e);
			}
			Throwable[] fail = new Throwable[1];
			// 在守护线程里启动，服务器的分派线程随之成为守护线程，不拖住 JVM 退出
			Thread t = new Thread(() -> {
				try {
					seed(root);
					ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
						Thread w = new Thread(r, "stubserver");
						w.setDaemon(true);
						return w;
					});
					HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
					HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
					KeyStore ks = KeyStore.getInstance("JKS");
					try (InputStream in = new FileInputStream(new File("stubs/server/keystore.jks"))) {
						ks.load(in, "hongdou".toCharArray());
					}
					KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
					kmf.init(ks, "hongdou".toCharArray());
					SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
					ssl.init(kmf.getKeyManagers(), null, null);
					https.setHttpsConfigurator(new HttpsConfigurator(ssl));
					for (HttpServer s : new HttpServer[] { http, https }) {
						s.createContext("/", StubServer::handle);
						s.setExecutor(pool);
						s.start();
					}
				} catch (Throwable e) {
					fail[0] = e;
				}
			}, "stubserver-start");
			t.setDaemon(true);
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (fail[0] != null) {
				try {
					mbs.unregisterMBean(name());
				} catch (JMException ignored) {
					// 没登记上
				}
				throw new IllegalStateException("stub server failed to start", fail[0]);
			}
		}
	}

	/** 一个请求：主机、路径、查询串与表单合并的参数、Cookie、正文。 */
	static final class Req {
		final HttpExchange ex;
		final String host, path;
		final Map<String, String> params = new HashMap<>();
		final byte[] body;

		Req(HttpExchange ex) throws Exception {
			this.ex = ex;
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase();
			path = ex.getRequestURI().getRawPath();
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
			parse(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, params);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0 && (type == null || !type.toLowerCase().startsWith("multipart/")))
				parse(new String(body, StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8, params);
		}

		/** 参数值；没有则 ""。 */
		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		/** 两个有效 Cookie（sso_auth、sso_client 属同一用户）对应的 uid，否则 null。所有 Cookie 头都看。 */
		String uid() {
			String auth = null, client = null;
			List<String> all = ex.getRequestHeaders().get("Cookie");
			if (all != null)
				for (String header : all)
					for (String c : header.split(";")) {
						int eq = c.indexOf('=');
						String k = eq < 0 ? c.trim() : c.substring(0, eq).trim(), v = eq < 0 ? "" : c.substring(eq + 1).trim();
						if (k.equals("sso_auth"))
							auth = v;
						else if (k.equals("sso_client"))
							client = v;
					}
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Map<String, String> tokens = (Map<String, String>) root().get("tokens");
			String uid = tokens.get("a:" + auth);
			return uid != null && uid.equals(tokens.get("c:" + client)) ? uid : null;
		}

		/** multipart 正文里名为 name 的部分的字节。 */
		byte[] part(String name) {
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			int b = type == null ? -1 : type.indexOf("boundary=");
			if (b < 0)
				return null;
			String text = new String(body, StandardCharsets.ISO_8859_1), sep = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
			for (int i = text.indexOf(sep); i >= 0;) {
				int next = text.indexOf("\r\n" + sep, i + sep.length()), head = text.indexOf("\r\n\r\n", i);
				if (next < 0 || head < 0 || head > next)
					return null;
				if (text.substring(i, head).matches("(?si).*name=\"?" + name + "\"?[;\\s].*|(?si).*name=\"?" + name + "\"?$"))
					return text.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1);
				i = next + 2;
			}
			return null;
		}
	}

	static void parse(String s, Charset cs, Map<String, String> into) {
		if (s == null)
			return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty())
				continue;
			int eq = kv.indexOf('=');
			into.put(decode(eq < 0 ? kv : kv.substring(0, eq), cs), eq < 0 ? "" : decode(kv.substring(eq + 1), cs));
		}
	}

	private static String decode(String s, Charset cs) {
		try {
			return URLDecoder.decode(s, cs);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static void handle(HttpExchange ex) {
		try {
			Req q = new Req(ex);
			String p = q.path;
			Object[] out; // {状态, 类型, 字节}
			synchronized (root()) {
				if (p.equals("/api/index.php"))
					out = json(Api.call(q));
				else if (p.equals("/login.php"))
					out = json(Api.login(q));
				else if (p.equals("/bbs/upforwab.php"))
					out = json(Api.upload(q));
				else if (p.equals("/weather_mini"))
					out = json(Api.weather(q.p("citykey")));
				else if (q.host.equals("search.example") && p.startsWith("/hongdou/"))
					out = Pages.search(q);
				else if (p.equals("/hongdou/news.html"))
					out = Pages.news();
				else if (p.equals("/hongdou/moreapp.html"))
					out = Pages.moreApps();
				else if (p.matches("/hongdou/hongdou-[\\w.]+\\.apk"))
					out = new Object[] { 200, "application/vnd.android.package-archive", apk(p.substring(17, p.length() - 4)) };
				else if (p.matches("(?i).*\\.(jpe?g|png|gif)"))
					out = image(q.host + p);
				else
					out = new Object[] { 404, "text/plain; charset=UTF-8", ("not found: " + q.host + p).getBytes(StandardCharsets.UTF_8) };
			}
			send(ex, (Integer) out[0], (String) out[1], (byte[]) out[2]);
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Throwable ignored) {
				// 连接已断
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, ex.getRequestMethod().equals("HEAD") ? -1 : body.length == 0 ? -1 : body.length);
		if (body.length > 0 && !ex.getRequestMethod().equals("HEAD"))
			ex.getResponseBody().write(body);
	}

	private static Object[] json(Object o) {
		return new Object[] { 200, "application/json; charset=UTF-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8) };
	}

	/** 上传过的图片原样返回；其余地址生成一张单色小图（颜色由地址决定，大小按用途）。 */
	private static Object[] image(String where) throws Exception {
		String ext = where.substring(where.lastIndexOf('.') + 1).toLowerCase().replace("jpeg", "jpg");
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("piccenter\\.lordelor\\.com\\.cn/p/(\\d+)\\.jpg").matcher(where);
		byte[] data = m.matches() ? uploads().get(Integer.valueOf(m.group(1))) : null;
		if (data == null) {
			data = IMAGES.get(where);
			if (data == null) {
				boolean avatar = where.contains("avatar"), weather = where.contains("ys168.com");
				BufferedImage img = new BufferedImage(avatar ? 96 : weather ? 480 : 320, avatar ? 96 : weather ? 300 : 240, BufferedImage.TYPE_INT_RGB);
				Color c = Color.getHSBColor((where.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
				Graphics2D g = img.createGraphics();
				g.setColor(c);
				g.fillRect(0, 0, img.getWidth(), img.getHeight());
				g.setColor(c.darker());
				g.fillRect(img.getWidth() / 4, img.getHeight() / 4, img.getWidth() / 2, img.getHeight() / 2);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, ext, out);
				IMAGES.put(where, data = out.toByteArray());
			}
		}
		boolean png = data.length > 3 && data[1] == 'P' && data[2] == 'N';
		return new Object[] { 200, png ? "image/png" : ext.equals("gif") ? "image/gif" : "image/jpeg", data };
	}

	/** 该版本的安装包（一个 zip，含 AndroidManifest 说明文字）。 */
	private static byte[] apk(String version) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			// The manifest is plain text inside a zip here. A real APK stores AndroidManifest.xml
			// as compiled binary XML and must be signed, so Android cannot parse or install this
			// file.
			zip.write(("<manifest package=\"cn.com.lordelor.hongdou\" android:versionName=\"" + version + "\"/>").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}
}
