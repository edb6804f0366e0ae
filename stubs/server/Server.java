// Stand-in for the app's content server and its express proxy (the real ones can't be had here).
// JDK only. Start from the project folder: java stubs/server/Server.java [stateDir]
// Answers are computed from the files in stubs/server/data; accounts, user trees and posts go to stateDir (default target/server-state).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public class Server {
	static final int PORT = 8642;
	static final long T0 = System.currentTimeMillis() / 60000 * 60;
	static final Set<String> SERVER_ONLY = new HashSet<>(Arrays.asList("u", "f", "hl", "q", "h", "signs", "below", "from", "ed"));
	static final String[] SIGNS = {"ARIES", "TAURUS", "GEMINI", "CANCER", "LEO", "VIRGO", "LIBRA", "SCORPIO", "SAGITTARIUS", "CAPRICORN", "AQUARIUS", "PISCES"};
	static Path data, state;
	static N catalog;
	static final Map<String, Element> chans = new LinkedHashMap<>(), items = new HashMap<>();
	static final Map<String, String[]> users = Collections.synchronizedMap(new LinkedHashMap<>());
	static final Map<String, String> tokens = new java.util.concurrent.ConcurrentHashMap<>();
	static final Set<String> fbSessions = java.util.concurrent.ConcurrentHashMap.newKeySet();
	static List<String[]> quotes, wx, movies, theaters, ads, horo, sports;
	static int adTurn;

	/** One node of a channel tree: a bookmark (folder) or a feed. */
	static class N {
		boolean feed, def;
		String id = "000", title = "", link = "";
		Map<String, String> a = new LinkedHashMap<>();
		List<N> kids = new ArrayList<>();
		N parent;
		int ver;

		N copy(boolean deep) {
			N c = new N();
			c.feed = feed; c.id = id; c.title = title; c.link = link; c.a.putAll(a);
			if (deep) for (N k : kids) c.add(k.copy(true));
			return c;
		}
		N add(N k) { k.parent = this; kids.add(k); return k; }
		N find(String i, boolean f) {
			for (N k : kids) {
				if (k.feed == f && k.id.equals(i)) return k;
				N r = k.find(i, f);
				if (r != null) return r;
			}
			return null;
		}
		void all(List<N> out, boolean f) { for (N k : kids) { if (k.feed == f) out.add(k); k.all(out, f); } }
	}

	static class Req {
		HttpExchange x;
		String path, base, type = "text/xml; charset=utf-8";
		Map<String, List<String>> p = new HashMap<>();
		boolean gz;
		int status = 200;
		String err = "";

		String g(String k) { List<String> l = p.get(k); return l == null ? "" : l.get(0); }
		Collection<String> all(String k) { return new LinkedHashSet<>(p.getOrDefault(k, List.of())); }
		int i(String k, int d) { try { return Integer.parseInt(g(k).trim()); } catch (Exception e) { return d; } }
	}

	public static void main(String[] args) throws Exception {
		HttpServer s;
		try {
			s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		} catch (BindException e) {
			System.out.println("stand-in server: port " + PORT + " already in use, not starting again");
			return;
		}
		System.setProperty("java.awt.headless", "true");
		data = Files.isDirectory(Paths.get("stubs/server/data")) ? Paths.get("stubs/server/data") : Paths.get("data");
		state = Paths.get(args.length > 0 ? args[0] : "target/server-state");
		Files.createDirectories(state);
		load();
		s.createContext("/", Server::handle);
		s.setExecutor(Executors.newFixedThreadPool(8));
		s.start();
		System.out.println("stand-in server on http://127.0.0.1:" + PORT + " (data " + data.toAbsolutePath() + ", state " + state.toAbsolutePath() + ")");
	}

	static void load() throws Exception {
		catalog = readTree(Files.readAllLines(data.resolve("catalog.txt")));
		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data.resolve("items.xml").toFile());
		NodeList cl = d.getElementsByTagName("channel");
		for (int i = 0; i < cl.getLength(); i++) {
			Element c = (Element) cl.item(i);
			chans.put(c.getAttribute("id"), c);
			for (Element it : kids(c, "item")) items.put(it.getAttribute("id"), it);
		}
		quotes = rows(data.resolve("quotes.txt"));
		wx = rows(data.resolve("weather.txt"));
		movies = new ArrayList<>(); theaters = new ArrayList<>();
		for (String[] r : rows(data.resolve("movies.txt"))) (r[0].equals("T") ? theaters : movies).add(r);
		ads = rows(data.resolve("ads.txt"));
		horo = rows(data.resolve("horoscope.txt"));
		signs(catalog);
		sports = rows(data.resolve("scoreboard.txt"));
		for (String[] r : rows(data.resolve("accounts.txt"))) users.put(r[0], r);
		for (String[] r : rows(state.resolve("accounts.txt"))) users.put(r[0], r);
	}

	// ---------------------------------------------------------------- transport

	static void handle(HttpExchange x) {
		try {
			Req r = new Req();
			r.x = x;
			r.path = x.getRequestURI().getPath();
			String host = x.getRequestHeaders().getFirst("Host");
			r.base = "http://" + (host != null ? host : "127.0.0.1:" + PORT);
			params(r, x.getRequestURI().getRawQuery());
			params(r, new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			Object o;
			try {
				o = route(r);
			} catch (Exception e) {
				e.printStackTrace();
				r.status = 500; r.gz = false; o = "error: " + e;
			}
			if (o == null) { r.status = 404; r.gz = false; r.type = "text/plain"; o = "not found: " + r.path; }
			byte[] b = o instanceof byte[] ? (byte[]) o : ((String) o).getBytes(r.type.startsWith("text/plain; charset=ISO") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
			if (r.gz) {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				try (GZIPOutputStream g = new GZIPOutputStream(bo)) { g.write(b); }
				b = bo.toByteArray();
			}
			x.getResponseHeaders().set("Content-Type", r.type);
			x.sendResponseHeaders(r.status, b.length == 0 ? -1 : b.length);
			if (b.length > 0) x.getResponseBody().write(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			x.close();
		}
	}

	static void params(Req r, String s) {
		if (s == null) return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int e = kv.indexOf('=');
			String k = dec(e < 0 ? kv : kv.substring(0, e)), v = e < 0 ? "" : dec(kv.substring(e + 1));
			r.p.computeIfAbsent(k, z -> new ArrayList<>()).add(v);
		}
	}

	static String dec(String s) {
		try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
	}

	static Object route(Req r) throws Exception {
		String p = r.path;
		// express replies are gzipped when the client asks for it
		String enc = r.x.getRequestHeaders().getFirst("Accept-Encoding");
		if (p.startsWith("/pexna/")) { Object o = express(r); r.gz = enc != null && enc.contains("gzip"); return o; }
		if (p.startsWith("/jexpress/express/authorize")) return authorize(r);
		if (p.startsWith("/feeds/api/videos")) return videos(r);
		if (p.equals("/shorten")) return shorten(r);
		if (p.startsWith("/s/")) return unshorten(r, p.substring(3));
		if (p.equals("/upgrade.xml")) return upgradeFile(r);
		if (p.startsWith("/story/")) return story(r, p.substring(7));
		if (p.startsWith("/sports/")) return sportsDetail(r, p.substring(8));
		if (p.startsWith("/feed/")) {
			N f = catalog.find(p.substring(6), true);
			if (f == null) return null;
			StringBuilder sb = new StringBuilder("<freenews>");
			channel(sb, r, f, null, r.i("maxitems", 25));
			return sb.append("</freenews>").toString();
		}
		if (p.contains("m.youtube.com/")) return trailerPage(r);
		if (p.endsWith(".html") || p.equals("/store")) return htmlPage(r, p.replaceAll("^/|\\.html$", ""));
		if (p.startsWith("/audit")) { log("ads.txt", "audit|" + r.g("ad")); r.type = "text/plain"; return ""; }
		if (p.endsWith(".wav")) { r.type = "audio/x-wav"; return wav(p); }
		if (p.startsWith("/video/") || p.startsWith("/media/") && p.endsWith(".mp4")) return video(r, p);
		if (p.startsWith("/img/") || p.matches(".*\\.(png|jpg|jpeg|gif)$")) {
			int sz = p.contains("/large") || p.contains("large_") ? 96 : p.contains("/small/") ? 48 : 0;
			return image(r, p, r.i("w", sz > 0 ? sz : 160), r.i("h", sz > 0 ? sz : 120), p.endsWith(".jpg") || p.endsWith(".jpeg"));
		}
		String[] seg = p.split("/");
		String s = seg.length == 0 ? "" : seg[seg.length - 1];
		r.gz = true;
		switch (s) {
			case "newUser": return newUser(r);
			case "rss": return rss(r);
			case "browser": return browser(r);
			case "search": return search(r);
			case "content": return content(r);
			case "image": r.gz = false; return image(r, r.g("url"), r.i("w", 100), r.i("h", 100), r.g("if").equals("jpeg"));
			case "auth": return auth(r);
			case "twitter": case "delicious": return share(r, s);
			case "facebook": return facebook(r);
			case "pushreg": return pushreg(r);
			case "ads": return ads(r);
			case "client": return client(r);
		}
		r.gz = false;
		return null;
	}

	// ---------------------------------------------------------------- data helpers

	static List<String[]> rows(Path f) throws IOException {
		List<String[]> l = new ArrayList<>();
		if (Files.exists(f)) for (String s : Files.readAllLines(f)) if (!s.isBlank() && !s.startsWith("#")) l.add(s.split("\\|", -1));
		return l;
	}

	static synchronized void log(String file, String line) {
		try {
			Files.writeString(state.resolve(file), line.replace("\n", " ").replace("\r", " ") + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) { e.printStackTrace(); }
	}

	static List<Element> kids(Element e, String name) {
		List<Element> l = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (name == null || n.getNodeName().equals(name))) l.add((Element) n);
		return l;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String fmt(String pattern, long ms) { return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms)); }

	static long day(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, n);
		return c.getTimeInMillis();
	}

	/** Data placeholders: $B server base, {D+n} date n days from today, {Z} zone offset. */
	static String sub(String s, Req r) {
		s = s.replace("$B", r.base).replace("{Z}", fmt("Z", T0 * 1000));
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{D([+-]\\d+)\\}").matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) m.appendReplacement(sb, fmt("yyyy-MM-dd", day(Integer.parseInt(m.group(1)))));
		return m.appendTail(sb).toString();
	}

	static String xml(Node n, Req r) {
		StringBuilder sb = new StringBuilder();
		for (Node k = n.getFirstChild(); k != null; k = k.getNextSibling()) {
			if (k instanceof Element) {
				sb.append('<').append(k.getNodeName());
				NamedNodeMap at = k.getAttributes();
				for (int i = 0; i < at.getLength(); i++)
					sb.append(' ').append(at.item(i).getNodeName()).append("=\"").append(esc(sub(at.item(i).getNodeValue(), r))).append('"');
				String in = xml(k, r);
				sb.append(in.isEmpty() ? "/>" : ">" + in + "</" + k.getNodeName() + ">");
			} else if (k instanceof Text && !k.getNodeValue().isBlank()) sb.append(esc(sub(k.getNodeValue(), r)));
		}
		return sb.toString();
	}

	static String text(Element e, String name, Req r) {
		List<Element> l = kids(e, name);
		return l.isEmpty() ? "" : sub(l.get(0).getTextContent().trim(), r);
	}

	static long t(Element it) {
		String s = it.getAttribute("t");
		return s.isEmpty() ? T0 : s.startsWith("-") || s.startsWith("+") ? T0 + Long.parseLong(s.replace("+", "")) : Long.parseLong(s);
	}

	// ---------------------------------------------------------------- trees

	static N readTree(List<String> lines) {
		N root = new N();
		Deque<N> stack = new ArrayDeque<>();
		List<Integer> depth = new ArrayList<>();
		stack.push(root); depth.add(-1);
		for (String s : lines) {
			if (s.isBlank() || s.trim().startsWith("#")) continue;
			if (s.startsWith("V ")) { root.ver = Integer.parseInt(s.substring(2).trim()); continue; }
			int d = s.length() - s.stripLeading().length();
			s = s.trim();
			N n = new N();
			if (n.def = s.startsWith("*")) s = s.substring(1);
			char kind = s.charAt(0);
			String[] f = (s.substring(1).trim() + "|||").split("\\|", -1);
			for (String kv : f[2].trim().split("\\s+")) {
				if (kv.isEmpty()) continue;
				int e = kv.indexOf('=');
				n.a.put(e < 0 ? kv : kv.substring(0, e), e < 0 ? "1" : kv.substring(e + 1));
			}
			if (kind == 'A') { root.a.putAll(n.a); continue; }
			n.feed = kind == 'F'; n.id = f[0].trim(); n.title = f[1].trim(); n.link = f[3].trim();
			while (depth.get(depth.size() - 1) >= d) { stack.pop(); depth.remove(depth.size() - 1); }
			stack.peek().add(n);
			stack.push(n); depth.add(d);
		}
		return root;
	}

	static void writeTree(N n, StringBuilder sb, String ind) {
		for (N k : n.kids) {
			StringBuilder at = new StringBuilder();
			k.a.forEach((a, v) -> at.append(at.length() > 0 ? " " : "").append(v.equals("1") ? a : a + "=" + v));
			sb.append(ind).append(k.feed ? "F " : "B ").append(k.id).append('|').append(k.title).append('|').append(at).append('|').append(k.link).append('\n');
			writeTree(k, sb, ind + " ");
		}
	}

	static N defaults(N c) {
		N n = c.copy(false);
		for (N k : c.kids) if (k.def) n.add(defaults(k));
		return n;
	}

	static N userTree(String user) throws IOException {
		Path f = state.resolve("tree-" + user + ".txt");
		return Files.exists(f) ? readTree(Files.readAllLines(f)) : new N();
	}

	static void saveTree(String user, N t) throws IOException {
		StringBuilder sb = new StringBuilder("V " + t.ver + "\n");
		writeTree(t, sb, "");
		Files.writeString(state.resolve("tree-" + user + ".txt"), sb);
	}

	static boolean visible(N n, Req r) {
		String below = n.a.get("below"), from = n.a.get("from"), ed = n.a.get("ed");
		if (ed != null && !ed.equals(r.g("l"))) return false;
		if (below == null && from == null) return true;
		return !r.g("v").isEmpty() && (below == null || older(r.g("v"), below)) && (from == null || !older(r.g("v"), from));
	}

	static boolean older(String ver, String than) {
		String[] v = ver.split("\\."), b = than.split("\\.");
		for (int i = 0; i < Math.max(v.length, b.length); i++) {
			int x = i < v.length ? parse(v[i]) : 0, y = i < b.length ? parse(b[i]) : 0;
			if (x != y) return x < y;
		}
		return false;
	}

	static int parse(String s) { try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (Exception e) { return 0; } }

	/** Writes bookmarks and feeds; with subs != null (browse) each gets s="1" when the user has it. */
	static void emit(StringBuilder sb, N n, Req r, N subs) {
		if (!visible(n, r)) return;
		String s = subs == null ? "" : " s=\"" + (subs.find(n.id, n.feed) != null ? 1 : 0) + "\"";
		if (n.feed) {
			sb.append("<feed id=\"").append(n.id).append('"').append(s).append(n.a.containsKey("hl") && subs == null ? " hl=\"1\"" : "")
				.append("><title>").append(esc(n.title)).append("</title><link>").append(esc(feedLink(n, r))).append("</link></feed>");
			return;
		}
		sb.append("<bookmark id=\"").append(n.id).append('"').append(s);
		for (String k : new String[] {"u", "f"}) if (n.a.containsKey(k)) sb.append(' ').append(k).append("=\"").append(esc(sub(n.a.get(k), r))).append('"');
		sb.append("><title>").append(esc(n.title)).append("</title>");
		behavior(sb, n.a, r);
		for (N k : n.kids) emit(sb, k, r, subs);
		sb.append("</bookmark>");
	}

	static void behavior(StringBuilder sb, Map<String, String> a, Req r) {
		StringBuilder b = new StringBuilder();
		a.forEach((k, v) -> { if (!SERVER_ONLY.contains(k)) b.append(' ').append(k).append("=\"").append(esc(sub(v, r))).append('"'); });
		if (b.length() > 0) sb.append("<behavior").append(b).append("/>");
	}

	static String feedLink(N f, Req r) { return f.link.isEmpty() ? r.base + "/feed/" + f.id : sub(f.link, r); }

	static N feedByLink(N t, String url, Req r) {
		List<N> l = new ArrayList<>();
		t.all(l, true);
		for (N f : l) if (feedLink(f, r).equals(url)) return f;
		return null;
	}

	static int nextId(N t) {
		List<N> l = new ArrayList<>();
		t.all(l, true); t.all(l, false);
		int m = 9000;
		for (N n : l) m = Math.max(m, parse(n.id) + 1);
		return m;
	}

	/** Applies the rss add/delete commands; returns 2 when the tree changed, 1 when only feed settings did. */
	static int commands(Req r, N t) {
		int ch = 0;
		for (String v : r.all("folderadd")) {
			N c = catalog.find(v.split("\r")[0], false);
			if (c == null || t.find(c.id, false) != null) continue;
			N p = c.parent == catalog ? t : t.find(c.parent.id, false);
			(p == null ? t : p).add(c.copy(true));
			ch = 2;
		}
		for (String v : r.all("catdelete")) {
			N b = t.find(v.split("\r")[0], false);
			if (b != null) { b.parent.kids.remove(b); ch = 2; }
		}
		for (String v : r.all("urladd")) {
			N c = feedByLink(catalog, v, r);
			if (c == null || t.find(c.id, true) != null) continue;
			N p = t.find(c.parent.id, false);
			if (p == null) {
				N gp = c.parent.parent == catalog || c.parent.parent == null ? t : t.find(c.parent.parent.id, false);
				p = (gp == null ? t : gp).add(c.parent.copy(false));
			}
			p.add(c.copy(true));
			ch = 2;
		}
		for (String v : r.all("feeddelete")) {
			N f = t.find(v.split("\r")[0], true);
			if (f != null) { f.parent.kids.remove(f); ch = 2; }
		}
		for (String v : r.all("feedadd")) {
			String[] f = (v + "\r\r").split("\r", -1);
			N p = f[0].equals("000") ? t : t.find(f[0], false);
			// the stand-in reads only the feeds it serves itself
			if (feedByLink(catalog, f[2].trim(), r) == null) { r.err = "No RSS or Atom feed found at " + f[2]; continue; }
			if (p == null || f[2].isBlank() || p.kids.stream().anyMatch(k -> k.feed && k.link.equals(f[2]))) continue;
			N n = new N();
			n.feed = true; n.id = "" + nextId(t); n.title = clean(f[1].isBlank() ? f[2] : f[1]); n.link = clean(f[2]);
			p.add(n);
			ch = 2;
		}
		for (String v : r.all("catadd")) {
			String[] f = (v + "\r").split("\r", -1);
			N p = f[0].equals("000") ? t : t.find(f[0], false);
			if (p == null || f[1].isBlank() || p.kids.stream().anyMatch(k -> !k.feed && k.title.equals(clean(f[1])))) continue;
			N n = new N();
			n.id = "" + nextId(t); n.title = clean(f[1]);
			p.add(n);
			ch = 2;
		}
		for (String v : r.all("feedtypeupdate")) {
			String[] f = (v + "\r\r\r").split("\r", -1);
			N n = t.find(f[0], true);
			if (n != null) { n.a.put("q", clean(f[3]).replace(" ", "")); ch = Math.max(ch, 1); }
		}
		return ch;
	}

	static String clean(String s) { return s.replaceAll("[|\r\n]", " ").trim(); }

	// ---------------------------------------------------------------- mpp servlets

	static String newUser(Req r) throws IOException {
		synchronized (users) {
			String u = r.g("unique");
			String[] acc = null;
			if (!r.g("recreate").equals("1") && !u.isEmpty())
				for (String[] a : users.values()) if (a.length > 2 && u.equals(a[2])) acc = a;
			boolean dup = acc != null;
			if (!dup) {
				String name = "u" + (1001 + users.size());
				acc = new String[] {name, Long.toString(new Random().nextLong() & 0xffffffffL, 36), u};
				users.put(name, acc);
				log("accounts.txt", String.join("|", acc) + "|" + r.g("parent"));
				N t = r.g("populate").equals("1") ? defaults(catalog) : new N();
				t.ver = 1;
				saveTree(name, t);
			}
			return "<newuser><username" + (dup ? " dup=\"1\"" : "") + ">" + acc[0] + "</username><password>" + acc[1] + "</password></newuser>";
		}
	}

	/** client?: records the caller's own parameters for its account and names them in the reply. */
	static String client(Req r) {
		if (account(r) == null) return "<client><error>Unknown user or wrong password</error></client>";
		Map<String, String> own = new TreeMap<>();
		r.p.forEach((k, v) -> { if (!Set.of("device", "v", "br", "tablet", "pl", "user", "dist", "phn", "pv", "l", "wl", "pw").contains(k)) own.put(k, v.get(0)); });
		log("client.txt", r.g("user") + "|" + own);
		return "<client><message>" + esc(r.g("user") + " " + own) + "</message></client>";
	}

	static String[] account(Req r) {
		String[] a = users.get(r.g("user"));
		return a != null && a[1].equals(r.g("pw")) ? a : null;
	}

	static String rss(Req r) throws IOException {
		String[] a = account(r);
		if (a == null) return "<freenews><error>Unknown user or wrong password</error></freenews>";
		// usage counters (t1 abstracts, t2 full stories, t5 channel views; reports per bookmark) and the stories asked per feed
		log("usage.txt", a[0] + "|maxitems=" + r.g("maxitems") + "|t1=" + r.g("t1") + "|t2=" + r.g("t2") + "|t5=" + r.g("t5") + "|reports=" + r.g("reports"));
		synchronized (a) {
			N t = userTree(a[0]);
			int ch = commands(r, t);
			if (ch == 2) t.ver++;
			if (ch > 0) saveTree(a[0], t);
			String remain = r.g("remain");
			StringBuilder sb = new StringBuilder("<freenews token=\"" + t.ver + "\">");
			if (!r.err.isEmpty()) sb.append("<error>").append(esc(r.err)).append("</error>");
			String at = r.g("auth_t");
			if (!at.isEmpty())
				sb.append(tokens.containsKey(at) ? "<authorization><token>" + at + "</token></authorization>"
					: "<authorization><error auth=\"1\">Your subscription session has expired</error></authorization>");
			if (remain.isEmpty() || ch == 2) {
				behavior(sb, catalog.a, r);
				for (N k : t.kids) emit(sb, k, r, null);
			}
			List<N> feeds = new ArrayList<>();
			if (!remain.isEmpty()) {
				for (String id : remain.split(",")) { N f = t.find(id.trim(), true); if (f != null) feeds.add(f); }
			} else if (!r.g("noitems").equals("1")) t.all(feeds, true);
			Map<String, Long> tok = new HashMap<>();
			for (String e : r.g("tokens").split(";")) {
				String[] kv = e.split(",");
				if (kv.length == 2) try { tok.put(kv[0], Long.parseLong(kv[1])); } catch (NumberFormatException x) { }
			}
			int max = r.i("maxitems", 25);
			for (N f : feeds) if (visible(f, r) && visible(f.parent, r)) channel(sb, r, f, tok.get(f.id), max);
			return sb.append("</freenews>").toString();
		}
	}

	static class It {
		String id, xml;
		long t;
		It(String id, long t, String xml) { this.id = id; this.t = t; this.xml = xml; }
	}

	static void channel(StringBuilder sb, Req r, N f, Long tok, int max) {
		List<It> l = feedItems(f, r, "");
		long top = l.stream().mapToLong(i -> i.t).max().orElse(0);
		boolean full = f.a.containsKey("hl") || f.a.containsKey("q") || f.a.containsKey("h");
		sb.append("<channel id=\"").append(f.id).append("\" token=\"").append(top).append("\" ttl=\"900\">");
		l.stream().filter(i -> full || tok == null || i.t > tok).sorted((x, y) -> Long.compare(y.t, x.t)).limit(max).forEach(i -> sb.append(i.xml));
		sb.append("</channel>");
	}

	static List<It> feedItems(N f, Req r, String pre) {
		List<It> l = new ArrayList<>();
		if (f.a.containsKey("q")) {
			for (String sym : f.a.get("q").split(",")) if (!sym.isBlank()) l.add(quoteItem(sym.trim(), r));
		} else if (f.a.containsKey("h")) {
			l.addAll(f.a.get("h").equals("1") ? horoscopeItems(r) : List.of(signItem(f.a.get("h"), r)));
		} else {
			Element c = chans.get(f.id);
			if (c == null && !f.link.isEmpty()) {
				N cf = feedByLink(catalog, feedLink(f, r), r);
				if (cf != null) c = chans.get(cf.id);
			}
			if (c != null) for (Element it : kids(c, "item")) l.add(new It(it.getAttribute("id"), t(it), item(it, r, pre)));
		}
		return l;
	}

	/** An item as the client reads it; expands img="n", story, and d="sport" into enclosures. */
	static String item(Element it, Req r, String pre) {
		String id = it.getAttribute("id");
		StringBuilder sb = new StringBuilder("<item id=\"" + pre + id + "\" t=\"" + t(it) + "\"");
		for (String k : new String[] {"p", "paid", "guid"}) if (it.hasAttribute(k)) sb.append(' ').append(k).append("=\"").append(it.getAttribute(k)).append('"');
		sb.append('>');
		boolean story = !kids(it, "story").isEmpty();
		for (Element e : kids(it, null)) {
			String n = e.getNodeName();
			if (n.equals("story") || n.equals("detail")) continue;
			if (n.equals("description") && !kids(e, null).isEmpty()) sb.append("<description>").append(esc(xml(e, r))).append("</description>");
			else sb.append('<').append(n).append(attrs(e, r))
				.append('>').append(esc(sub(e.getTextContent().trim(), r))).append("</").append(n).append('>');
		}
		if (story && kids(it, "link").isEmpty()) sb.append("<link>").append(r.base).append("/story/").append(id).append("</link>");
		int img = it.hasAttribute("img") ? Integer.parseInt(it.getAttribute("img")) : 0;
		if (img > 0) sb.append("<enclosure t=\"thumb\" u=\"").append(r.base).append("/img/").append(id).append("-t.jpg\"/>");
		for (int i = 1; i <= img; i++) sb.append("<enclosure t=\"image/jpeg\" u=\"").append(r.base).append("/img/").append(id).append('-').append(i).append(".jpg\">").append(esc(it.getAttribute("cap"))).append("</enclosure>");
		if (story) sb.append("<enclosure t=\"fs\" u=\"").append(r.base).append("/story/").append(id).append("\"/>");
		if (it.hasAttribute("d"))
			sb.append("<enclosure t=\"sports-").append(it.getAttribute("d")).append("-matches-detail\" u=\"").append(r.base).append("/sports/").append(id).append("\"/>");
		return sb.append("</item>").toString();
	}

	static String attrs(Element e, Req r) {
		StringBuilder sb = new StringBuilder();
		NamedNodeMap at = e.getAttributes();
		for (int i = 0; i < at.getLength(); i++) sb.append(' ').append(at.item(i).getNodeName()).append("=\"").append(esc(sub(at.item(i).getNodeValue(), r))).append('"');
		return sb.toString();
	}

	static String[] quote(String sym) {
		String s = sym.toUpperCase();
		for (String[] q : quotes) if (q[0].equals(s) || q[0].substring(q[0].indexOf(':') + 1).equals(s)) return q;
		return null;
	}

	/** Quote row: ID|Company|Trade|Change|DayLow|DayHigh|Volume|YearRange */
	static It quoteItem(String sym, Req r) {
		String[] q = quote(sym);
		String s = sym.substring(sym.indexOf(':') + 1).toUpperCase();
		String[] nm = q == null ? null : q[1].split(", ", 2);
		String title = q == null ? "N/A (" + s + ")" : q[0].matches("(CM|FX):.*") ? nm[0] : q[1] + " (" + s + ") " + q[2] + " " + q[3];
		String d = q == null ? "" : "Last:<b>" + q[2] + "</b>Open:<b>" + prev(q) + "</b>Change:<b>" + q[3] + "</b>Percent:<b>" + pct(q)
			+ "%</b>High:<b>" + q[5] + "</b>Low:<b>" + q[4] + "</b>52-week range:<b>" + q[7] + "</b>Volume:<b>" + q[6] + "</b>Price:<b>" + q[2]
			+ "</b>Description:<b>" + nm[nm.length - 1] + "</b>Currency:<b>" + (s.length() == 6 && q[0].startsWith("FX:") ? s.substring(3) : "USD") + "</b>";
		return new It(s.toLowerCase(), T0, "<item id=\"" + esc(s.toLowerCase()) + "\" t=\"" + T0 + "\"><title>" + esc(title) + "</title><description>" + esc(d)
			+ "</description><link>" + r.base + "/story/q-" + esc(s) + "</link>" + (q == null ? "" : "<enclosure t=\"fs\" u=\"" + r.base + "/story/q-" + esc(s) + "\">"
			+ esc(q[1]) + " market report</enclosure>") + "</item>");
	}

	static String prev(String[] q) { return String.format(Locale.US, "%.2f", Double.parseDouble(q[2]) - Double.parseDouble(q[3])); }

	static String pct(String[] q) { return String.format(Locale.US, "%.2f", Double.parseDouble(q[3]) * 100 / (Double.parseDouble(q[2]) - Double.parseDouble(q[3]))); }

	/** horoscope.txt: SIGN|Name|From|To lines, then M|message lines; a sign's message and stars follow the date. */
	static int dayNo(long ms) { return (int) (ms / 86400000L); }

	static String[] sign(int i) { for (String[] h : horo) if (h[0].equals(SIGNS[i])) return h; return null; }

	static String message(int i, int dn) {
		List<String[]> m = new ArrayList<>();
		for (String[] h : horo) if (h[0].equals("M")) m.add(h);
		return m.get(Math.floorMod(dn * 7 + i * 5, m.size()))[1];
	}

	static int stars(int i, int dn) { return Math.floorMod(dn + i * 3, 5) + 1; }

	static List<It> horoscopeItems(Req r) {
		List<It> l = new ArrayList<>();
		long today = day(0);
		int dn = dayNo(today);
		long t = T0 - T0 % 86400;
		for (int i = 0; i < 12; i++) {
			String[] s = sign(i);
			String id = "h" + i + "-" + fmt("yyyyMMdd", today);
			l.add(new It(id, t, "<item id=\"" + id + "\" t=\"" + t + "\" p=\"" + (i + 1) + "\"><title>" + s[1] + "</title><author>" + s[1] + ", " + s[2] + " - " + s[3]
				+ "</author><description>" + esc(message(i, dn) + " " + stars(i, dn) + " stars") + "</description><link>" + r.base + "/story/" + id + "</link></item>"));
		}
		String b = "Happy Birthday: " + message(12, dn);
		l.add(new It("hb-" + dn, t, "<item id=\"hb-" + dn + "\" t=\"" + t + "\" p=\"13\"><title>Birthdays</title><description>" + esc(b) + "</description></item>"));
		return l;
	}

	static final String[] TABS = {"Yesterday", "Today", "Tomorrow", "Birthday"};

	/** A bookmark marked "signs" holds the 12 signs (nav12), each with a tab per day and a birthday tab; a tab's feed is h=sign:tab. */
	static void signs(N n) {
		for (N k : new ArrayList<>(n.kids)) signs(k);
		for (int i = 0; i < 12 && n.a.containsKey("signs"); i++) {
			N s = n.add(node(n.id + String.format("%02d", i), sign(i)[1], n.def, "nav12"));
			for (int t = 0; t < 4; t++) {
				N f = s.add(node(s.id + t, TABS[t], n.def, "itemsv10")).add(node(s.id + t + "0", sign(i)[1] + " " + TABS[t], n.def, "h"));
				f.feed = true;
				f.a.put("h", i + ":" + t);
			}
		}
	}

	static N node(String id, String title, boolean def, String flag) {
		N n = new N();
		n.id = id; n.title = title; n.def = def; n.a.put(flag, "1");
		return n;
	}

	/** One sign's horoscope for yesterday, today or tomorrow (tabs 0-2), or its birthday reading (tab 3). */
	static It signItem(String h, Req r) {
		int i = parse(h.split(":")[0]), tab = parse(h.split(":")[1]), off = tab == 3 ? 0 : tab - 1, dn = dayNo(day(off));
		String[] s = sign(i);
		String id = "h" + i + "-" + fmt("yyyyMMdd", day(off)), d = tab == 3 ? "Happy Birthday: " + message(i, dn + 3) : message(i, dn) + " " + stars(i, dn) + " stars";
		long t = T0 - T0 % 86400 + off * 86400L;
		return new It(id + "-" + tab, t, "<item id=\"" + id + "-" + tab + "\" t=\"" + t + "\"><title>" + s[1] + "</title><author>" + s[1] + ", " + s[2] + " - " + s[3]
			+ "</author><description>" + esc(d) + "</description><link>" + r.base + "/story/" + id + "</link></item>");
	}

	static String browser(Req r) {
		String[] a = account(r);
		if (a == null) return "<browse><error>Unknown user or wrong password</error></browse>";
		N subs;
		try { subs = userTree(a[0]); } catch (IOException e) { subs = new N(); }
		StringBuilder sb = new StringBuilder("<browse>");
		boolean alert = r.g("alert").equals("1");
		String root = r.g("root");
		List<N> l = new ArrayList<>();
		if (!root.isEmpty()) { catalog.all(l, false); l.removeIf(n -> !n.title.equalsIgnoreCase(root)); l = l.isEmpty() ? l : l.get(0).kids; }
		else for (N k : catalog.kids) if (!k.feed && alert == k.a.containsKey("alert")) l.add(k);
		for (N k : l) emit(sb, k, r, r.g("bsubs").equals("1") ? subs : new N());
		return sb.append("</browse>").toString();
	}

	static String search(Req r) {
		if (account(r) == null) return "<freenews><error>Unknown user or wrong password</error></freenews>";
		String key = r.g("key").toLowerCase().trim();
		StringBuilder sb = new StringBuilder("<freenews><channel id=\"100\">");
		List<Element> hits = new ArrayList<>();
		if (!key.isEmpty())
			for (Element it : items.values())
				if ((text(it, "title", r) + " " + text(it, "description", r) + " " + text(it, "story", r)).toLowerCase().contains(key)) hits.add(it);
		hits.sort((x, y) -> Long.compare(t(y), t(x)));
		hits.stream().limit(r.i("maxitems", 200)).forEach(it -> sb.append(item(it, r, "s_")));
		return sb.append("</channel></freenews>").toString();
	}

	static Object content(Req r) throws Exception {
		r.type = "text/html; charset=utf-8";
		URI u;
		try { u = new URI(r.g("url").trim()); } catch (URISyntaxException e) { return "FULL_STORY_ERROR bad url"; }
		if (u.getPort() != PORT || u.getPath() == null) return "FULL_STORY_ERROR " + u.getHost() + " is not reachable from this stand-in server";
		Req q = new Req();
		q.base = r.base; q.path = u.getPath(); q.x = r.x;
		params(q, u.getRawQuery());
		Object o = route(q);
		// a page's article: its body without the heading; for an item (title given) as plain text
		if (o instanceof String && ((String) o).contains("<body>")) {
			o = ((String) o).replaceAll("(?s).*<body>(<h1>.*?</h1>)?|</body>.*", "");
			if (!r.g("title").isEmpty())
				o = ((String) o).replace("</p><p>", "\n\n").replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
		}
		return o == null ? "FULL_STORY_ERROR not found" : o;
	}

	static Object story(Req r, String id) {
		r.type = "text/html; charset=utf-8";
		if (id.startsWith("q-")) {
			String[] q = quote(id.substring(2));
			return q == null ? null : page(q[1], "<p>" + esc(q[1]) + " last traded at " + q[2] + " (" + q[3] + ", " + pct(q) + "%). Day range " + q[4] + " - " + q[5] + ", volume " + q[6] + ".</p>");
		}
		for (String[] a : ads) if (id.equals("ad" + a[0])) return page(a[2], "<p>" + esc(a[2]) + "</p>");
		if (id.equals("fbauth")) {
			String sess = Long.toString(new Random().nextLong() & 0xffffffffffL, 36);
			fbSessions.add(sess);
			return page("Facebook", "<p>Allow this app to post links for you?</p><p><a href=\"" + r.base + "/story/fbauth?sess=" + sess + "\">Allow</a></p>");
		}
		Element it = items.get(id);
		if (it == null && id.matches("h\\d+-\\d+") && parse(id.split("-")[0]) < 12)
			return page(sign(parse(id.split("-")[0]))[1], "<p>" + esc(message(parse(id.split("-")[0]), dayNo(day(0)))) + "</p>");
		if (it == null) return null;
		String st = text(it, "story", r);
		return page(text(it, "title", r), "<p>" + esc(text(it, "description", r)) + "</p>" + (st.isEmpty() ? "" : "<p>" + st.replace("\n\n", "</p><p>") + "</p>"));
	}

	/** The upgrade file (upgrade_xml_url): each release that the catalog's upgrade bookmarks announce, as version code (major x 100: the app, 1.0, is 100), link and text. */
	static String upgradeFile(Req r) {
		r.type = "text/xml; charset=utf-8";
		List<N> l = new ArrayList<>();
		catalog.all(l, false);
		StringBuilder sb = new StringBuilder("<upgrades>");
		for (N b : l)
			if (b.a.containsKey("upgrade") && b.a.containsKey("below") && !b.kids.isEmpty()) {
				Element it = kids(chans.get(b.kids.get(0).id), "item").get(0);
				sb.append("<upgrade version=\"").append(parse(b.a.get("below").split("\\.")[0]) * 100).append("\" required=\"").append(b.a.containsKey("required") ? 1 : 0)
					.append("\" link=\"").append(esc(text(it, "link", r))).append("\">").append(esc(text(it, "description", r))).append("</upgrade>");
			}
		return sb.append("</upgrades>").toString();
	}

	/** pages.txt: name|title|text; the store page also lists the store channel. */
	static Object htmlPage(Req r, String name) throws IOException {
		r.type = "text/html; charset=utf-8";
		for (String[] g : rows(data.resolve("pages.txt")))
			if (g[0].equals(name)) {
				StringBuilder b = new StringBuilder("<p>" + esc(g[2]) + "</p>");
				if (name.equals("store"))
					for (Element it : kids(chans.get("501"), "item"))
						b.append("<p><a href=\"").append(r.base).append("/story/").append(it.getAttribute("id")).append("\">").append(esc(text(it, "title", r))).append("</a></p>");
				return page(g[1], b.toString());
			}
		return null;
	}

	static String page(String title, String body) {
		return "<html><head><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
	}

	static Object sportsDetail(Req r, String id) {
		r.type = "text/xml; charset=utf-8";
		Element it = items.get(id);
		List<Element> d = it == null ? List.of() : kids(it, kids(it, "detail").isEmpty() ? "description" : "detail");
		return d.isEmpty() || kids(d.get(0), null).isEmpty() ? "Event id not found: " + id : xml(d.get(0), r);
	}

	static String auth(Req r) {
		String[] a = users.get(r.g("user"));
		if (a == null || !a[1].equals(r.g("pw"))) return "<auth><error>Invalid user name or password</error></auth>";
		String t = Long.toString(new Random().nextLong() & 0xffffffffffL, 36);
		tokens.put(t, a[0]);
		return "<auth><token>" + t + "</token></auth>";
	}

	static synchronized String share(Req r, String svc) throws IOException {
		String u = r.g("duser"), pw = r.g("dpw"), known = null;
		for (String[] s : rows(state.resolve("social.txt"))) if (s[0].equals(svc) && s[1].equals(u)) known = s[2];
		if (u.isEmpty()) return err("No " + svc + " account given");
		if (!pw.isEmpty() && known != null && !known.equals(pw)) return err("Wrong " + svc + " password for " + u);
		if (r.g("test").equals("1")) {
			if (pw.isEmpty()) return err("Password required");
			if (known == null) log("social.txt", svc + "|" + u + "|" + pw);
			return "<share><message>Signed in to " + svc + " as " + esc(u) + "</message></share>";
		}
		if (known == null) return err("Sign in to " + svc + " first");
		String text = svc.equals("twitter") ? (r.g("message") + " " + r.g("url")).trim() : r.g("title") + " " + r.g("url") + " [" + r.g("tag") + "] " + r.g("notes");
		if (svc.equals("twitter") && text.length() > 140) return err("Message is longer than 140 characters");
		log("posts.txt", System.currentTimeMillis() + "|" + svc + "|" + r.g("user") + "|" + u + "|" + text);
		return "<share><message>Posted to " + svc + "</message></share>";
	}

	static String err(String m) { return "<share><error>" + esc(m) + "</error></share>"; }

	static String facebook(Req r) {
		String sess = r.g("sess");
		boolean post = !r.g("perms").equals("1") && !r.g("key").equals("1");
		if (!post || !fbSessions.contains(sess))
			return "<facebook><facebookauth url=\"" + r.base + "/story/fbauth\"/>" + (post ? "<error>Not signed in to Facebook</error>" : "") + "</facebook>";
		log("posts.txt", System.currentTimeMillis() + "|facebook|" + r.g("user") + "|" + sess + "|" + r.g("title") + " " + r.g("url") + " " + r.g("msg"));
		return "<facebook><message>Posted to Facebook</message></facebook>";
	}

	static String pushreg(Req r) {
		if (account(r) == null) return "<push><error>Unknown user</error></push>";
		String act = r.g("action");
		if (!act.equals("add") && !act.equals("delete") || r.g("pin").isEmpty()) return "<push><error>action add|delete and pin required</error></push>";
		log("pushreg.txt", r.g("user") + "|" + act + "|" + r.g("pin"));
		return "<push><message>" + (act.equals("add") ? "registered" : "unregistered") + "</message></push>";
	}

	/** ads.txt: id|tab (* any)|text|link */
	static String ads(Req r) {
		if (r.g("noad").equals("1")) {
			log("ads.txt", r.g("type") + "|" + r.g("report") + "|" + r.g("tab") + "|" + r.g("user"));
			return "<ads/>";
		}
		List<String[]> l = new ArrayList<>();
		for (String[] a : ads) if (a[1].equalsIgnoreCase(r.g("tab"))) l.add(a);
		if (l.isEmpty()) for (String[] a : ads) if (a[1].equals("*")) l.add(a);
		if (l.isEmpty()) return "<ads><error>no ad</error></ads>";
		String[] a = l.get(Math.floorMod(adTurn++, l.size()));
		int w = Math.min(r.i("w", 320), 480);
		return "<ads ttl=\"300\"><ad end=\"" + fmt("yyyy-MM-dd'T'HH:mm:ss", day(1)) + "\"><img src=\"" + r.base + "/img/ad-" + a[0] + ".png?w=" + w + "&amp;h=" + w / 6
			+ "\"/><link>" + esc(sub(a[3], r)) + "</link><text>" + esc(a[2]) + "</text><alttext>" + esc(a[2]) + "</alttext><audit>" + r.base + "/audit?ad=" + a[0]
			+ "</audit><report>ad=" + a[0] + "</report></ad></ads>";
	}

	// ---------------------------------------------------------------- media

	static byte[] image(Req r, String key, int w, int h, boolean jpeg) throws IOException {
		r.type = jpeg ? "image/jpeg" : "image/png";
		w = Math.max(1, Math.min(w, 640)); h = Math.max(1, Math.min(h, 640));
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		Color c = Color.getHSBColor((key.hashCode() & 0xff) / 255f, 0.55f, 0.85f);
		g.setColor(c); g.fillRect(0, 0, w, h);
		g.setColor(c.darker()); g.fillOval(w / 4, h / 4, w / 2, h / 2);
		g.dispose();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(im, jpeg ? "jpg" : "png", o);
		return o.toByteArray();
	}

	/** Clips of the items that have a video enclosure: /media/ID.mp4 (a small MP4 file) and /video/ID.xml (video/xml naming it). */
	static Object video(Req r, String p) {
		String id = p.replaceAll("^/\\w+/|\\.\\w+$", "");
		Element it = items.get(id);
		if (it == null || kids(it, "enclosure").stream().noneMatch(e -> e.getAttribute("t").startsWith("video/"))) return null;
		if (p.startsWith("/video/")) return "<video id=\"" + id + "\"><media type=\"video/mp4\" url=\"" + r.base + "/media/" + id + ".mp4\"/></video>";
		r.type = "video/mp4";
		return "\0\0\0\u0018ftypisom\0\0\2\0isommp41\0\0\0\u0008mdat".getBytes(StandardCharsets.ISO_8859_1);
	}

	static byte[] wav(String key) {
		int n = 8000;
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(o);
		try {
			d.writeBytes("RIFF"); d.writeInt(Integer.reverseBytes(36 + n)); d.writeBytes("WAVEfmt ");
			d.writeInt(Integer.reverseBytes(16)); d.writeShort(Short.reverseBytes((short) 1)); d.writeShort(Short.reverseBytes((short) 1));
			d.writeInt(Integer.reverseBytes(8000)); d.writeInt(Integer.reverseBytes(8000)); d.writeShort(Short.reverseBytes((short) 1)); d.writeShort(Short.reverseBytes((short) 8));
			d.writeBytes("data"); d.writeInt(Integer.reverseBytes(n));
			double f = 220 + (key.hashCode() & 0xff);
			for (int i = 0; i < n; i++) d.writeByte((int) (128 + 60 * Math.sin(2 * Math.PI * f * i / 8000)));
		} catch (IOException e) { throw new UncheckedIOException(e); }
		return o.toByteArray();
	}

	// ---------------------------------------------------------------- express proxy

	static Object express(Req r) throws IOException {
		r.type = "text/plain; charset=ISO-8859-1";
		String page = r.path.substring(r.path.lastIndexOf('/') + 1), c = r.g("c");
		if (page.equals("express30_weather.php")) {
			String[] w = weather(r.g("p1"));
			String[] sz = (r.g("ims") + "x").split("x");
			return w == null ? null : image(r, "radar" + w[0], Math.min(parse(sz[0]), 480), Math.min(parse(sz[1]), 480), false);
		}
		if (page.equals("express30_movies.php")) {
			for (String[] m : movies) if (r.g("p2").equals("p" + m[1] + ".jpg")) return image(r, m[2], 120, 180, true);
			return null;
		}
		String phn = r.g("phn");
		StringBuilder sb = new StringBuilder();
		String[] cmds = c.split(",");
		for (int i = 0; i < cmds.length; i++) {
			String cmd = cmds[i];
			String s;
			if (page.startsWith("express30_am_sc")) s = cmd.endsWith("ACC_create") ? accCreate(r) : "error:unknown account command " + cmd;
			else if (phn.isEmpty()) s = "error:no account";
			else if (cmd.equals("MON_s_bl")) s = stocks(r.g("MON_p1_" + i));
			else if (cmd.equals("WEA_w_wf")) s = forecast(r.g("WEA_p1_" + i));
			else if (cmd.equals("MOV_m_sl")) s = moviesCmd(r.g("MOV_p1_" + i), r.g("MOV_p2_" + i), r.g("MOV_p3_" + i));
			else if (cmd.equals("ASTR_astrology")) s = astrology(r.g("ASTR_p1_" + i));
			else if (cmd.equals("SPO_bs_scoreboard")) s = scoreboard(r.g("SPO_p2_" + i));
			else if (cmd.startsWith("SPO_bs_")) s = sportsCmd(cmd.substring(7), r.g("SPO_p1_" + i), r.g("SPO_p2_" + i), r.g("SPO_p3_" + i));
			else s = "error:unknown command " + cmd;
			// an error token ends with the command's delimiter, so the client's skip to </CMD> lands on this section's tag
			String d = cmd.startsWith("MOV") ? "|" : cmd.startsWith("ASTR") || cmd.endsWith("ACC_create") ? "!@~" : "~";
			sb.append(s).append(s.startsWith("error") && !s.endsWith(d) ? d : "").append("</").append(cmd).append('>');
		}
		return sb.toString();
	}

	static synchronized String accCreate(Req r) throws IOException {
		String sn = r.g("sn"), id = null;
		if (sn.isEmpty()) return "error!@~400!@~device serial number (sn) required";
		for (String[] e : rows(state.resolve("express.txt"))) if (e[0].equals(sn)) id = e[1];
		if (id == null) {
			id = "A" + (100000 + rows(state.resolve("express.txt")).size());
			log("express.txt", sn + "|" + id);
		}
		return "success!@~auid:=" + id + "!@~prefcnt:=0!@~";
	}

	static String authorize(Req r) throws IOException {
		r.type = "text/plain; charset=ISO-8859-1";
		for (String[] e : rows(state.resolve("express.txt")))
			if (e[1].equals(r.g("phn")) || e[0].equals(r.g("sn")) && !e[0].isEmpty()) return "start!@~true!@~" + e[1];
		return "start!@~false!@~";
	}

	static String stocks(String list) {
		StringBuilder sb = new StringBuilder();
		String[] syms = list.split(",");
		int n = 0;
		for (String s : syms) {
			if (s.isBlank()) continue;
			String[] q = quote(s.trim());
			String sym = s.trim().substring(s.trim().indexOf(':') + 1).toUpperCase();
			n++;
			if (q == null) sb.append("x~").append(s.trim()).append("~0~").append(fmt("yyyy-MM-dd HH:mm:ss", T0 * 1000)).append("~0~0~0~0~0~0~0~~0~N/A~").append(sym).append('~');
			else {
				double tr = Double.parseDouble(q[2]);
				sb.append("x~").append(s.trim()).append('~').append(q[2]).append('~').append(fmt("yyyy-MM-dd HH:mm:ss", T0 * 1000)).append('~').append(q[3]).append('~')
					.append(q[4]).append('~').append(q[5]).append('~').append(prev(q)).append('~').append(q[6]).append('~')
					.append(String.format(Locale.US, "%.2f~%.2f~", tr - .01, tr + .01)).append(q[7]).append('~').append(prev(q)).append('~').append(q[1]).append('~').append(sym).append('~');
			}
		}
		return "start~symbols-" + n + "~" + sb;
	}

	/** weather.txt: City|ST|ZIP|Country|Temp|Humidity|Wind|Dir|Icon|High|Low|Watch|Warning|Sea temperature */
	static String[] weather(String id) {
		String[] p = id.replace('+', ',').split(",");
		for (String[] w : wx)
			if (p[0].trim().equalsIgnoreCase(w[0]) && (p.length < 3 || p[1].trim().equalsIgnoreCase(w[1])) || p[0].trim().equals(w[2])) return w;
		return null;
	}

	static final String[] SKY = {"Sunny", "Partly Cloudy", "Cloudy", "Showers", "Thunderstorms", "Clear"};
	static final int[] ICON = {1, 3, 7, 12, 15, 33};
	static final String[] DOW = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
	static final String[] SEG = {"Morning", "Afternoon", "Evening", "Overnight"};

	static String forecast(String id) {
		String[] w = weather(id);
		if (w == null) return "error:No weather for " + id;
		int base = Math.max(0, Arrays.stream(ICON).boxed().collect(java.util.stream.Collectors.toList()).indexOf(parse(w[8]))), hi = parse(w[9]), lo = parse(w[10]);
		String up = fmt("yyyy-MM-dd HH:mm", T0 * 1000);
		StringBuilder sb = new StringBuilder("start~").append(w[0]).append('~').append(w[1]).append('~').append(w[2]).append('~').append(w[3]).append("~w_cf~")
			.append(up).append("~KST1~").append(fmt("h:mm a", T0 * 1000)).append("~1~").append(w[2]).append('~').append(w[0]).append('~').append(SKY[base]).append('~')
			.append(w[4]).append('~').append(w[5]).append('~').append(parse(w[4]) - parse(w[6]) / 5).append('~').append(w[6]).append('~').append(w[7]).append("~30.01~Steady~").append(parse(w[4]) - 8).append("~10~").append(w[8]).append('~');
		for (int d = 0; d < 7; d++) {
			int k = (base + d) % 5;
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(day(d));
			sb.append("x~").append(fmt("yyyy-MM-dd", day(d))).append('~').append(DOW[c.get(Calendar.DAY_OF_WEEK) - 1]).append('~').append(SKY[k]).append('~')
				.append(hi + (d * 7) % 5 - 2).append('~').append(lo + (d * 3) % 4 - 1).append('~').append(w[5]).append('~').append(hi + (d * 7) % 5 - 3).append('~').append(w[6]).append('~').append(w[7])
				.append('~').append(lo - 5).append('~').append(k < 2 ? 6 : 2).append('~').append(k < 2 ? "High" : "Low").append('~').append(k == 3 ? "0.2" : k == 4 ? "0.6" : "0")
				.append("~0~").append(k * 20).append('~').append(ICON[k]).append('~');
		}
		sb.append("w_df~").append(up).append("~KST1~KST2~");
		for (int s = 0; s < 8; s++) {
			int k = (base + s / 4) % 5;
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(day(s / 4));
			sb.append("x~").append(SEG[s % 4]).append('~').append(DOW[c.get(Calendar.DAY_OF_WEEK) - 1]).append('~').append(SKY[k]).append('~').append(s % 4 == 3 ? lo : hi - s % 4)
				.append('~').append(w[5]).append('~').append((s % 4 == 3 ? lo : hi - s % 4) - 1).append('~').append(w[6]).append('~').append(w[7]).append('~').append(lo - 5).append("~10~0~0~").append(k * 20).append('~').append(ICON[k]).append('~');
		}
		String[] al = {w.length > 11 ? w[11] : "", w.length > 12 ? w[12] : ""};
		sb.append(al[0].isEmpty() && al[1].isEmpty() ? "no-w_ww~" : "w_ww~");
		for (int k = 0; k < 2 && !(al[0].isEmpty() && al[1].isEmpty()); k++) {
			sb.append(k == 0 ? "watch~" : "warning~").append(al[k].isEmpty() ? 0 : 1).append('~');
			if (!al[k].isEmpty())
				sb.append("x~").append(al[k]).append("~National Weather Service~").append(fmt("yyyy-MM-dd HH:mm", T0 * 1000)).append('~')
					.append(fmt("yyyy-MM-dd HH:mm", day(1))).append('~').append(al[k]).append("...Stay tuned to local media~");
		}
		// coastal places (a sea temperature) get the marine forecast: 8 segments
		if (w.length > 13 && !w[13].isEmpty()) {
			sb.append("w_dm~").append(up).append("~KST1~Coastal waters~");
			for (int s = 0; s < 8; s++) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(day(s / 4));
				int ft = 1 + (s + parse(w[6])) % 4;
				sb.append("x~").append(SEG[s % 4]).append('~').append(DOW[c.get(Calendar.DAY_OF_WEEK) - 1]).append('~').append(w[7]).append(" winds ").append(w[6])
					.append(" knots~").append(ft < 3 ? "Light chop" : "Choppy").append('~').append(ft).append(" to ").append(ft + 1).append(" ft~Surf ").append(ft)
					.append(" ft~").append(w[6]).append('~').append(w[7]).append('~').append(ft).append('~').append(w[7]).append("~6~").append(w[7]).append("~4~").append(w[7])
					.append("~8~").append(w[13]).append("~wave").append(ft).append("~wind").append(ft).append('~');
			}
		} else sb.append("no-w_dm~");
		return sb.append("w_ria~image-available").toString();
	}

	// movies.txt: T|id|Name|City|ST|ZIP|Phone|Address|lat|lon|Screens|Ticketing|movie ids;..|Adult|Senior|Child
	//             M|id|Name|h:mm|Genre1|Genre2|Rating|Advisory|Actors;..|Director|Release|Stars|Review|Gross|Theaters|Weeks|Cumulative|PrevRank|Trailer
	static String moviesCmd(String p1, String p2, String p3) {
		Map<String, String> k = new HashMap<>();
		for (String kv : p2.split(":")) { int e = kv.indexOf('='); if (e > 0) k.put(kv.substring(0, e), kv.substring(e + 1)); }
		if (p1.equals("box")) {
			List<String[]> l = new ArrayList<>(movies);
			l.sort((a, b) -> Integer.compare(parse(b[13]), parse(a[13])));
			StringBuilder sb = new StringBuilder("start|ranks-" + l.size() + "|");
			for (String[] m : l)
				sb.append("x|").append(m[1]).append('|').append(m[2]).append('|').append(m[17]).append('|').append(m[13]).append("|-12|").append(m[14]).append("|0|")
					.append(parse(m[13]) / Math.max(1, parse(m[14]))).append('|').append(m[16]).append('|').append(m[15]).append('|');
			return sb.toString();
		}
		if (p1.equals("mi")) {
			String[] m = movie(k.getOrDefault("id", ""));
			return m == null ? "error:movie not found" : "start|movies-1|x|x|" + movieFields(m) + m[12] + " " + m[2] + " was directed by " + m[9] + ".|";
		}
		if (!p1.equals("ti") && !p1.equals("ta")) return "error:unknown request " + p1;
		double[] ll = null;
		if (k.containsKey("lbs")) {
			String[] v = k.get("lbs").split(",");
			try { ll = new double[] {Double.parseDouble(v[0]), Double.parseDouble(v[1])}; } catch (Exception e) { return "error:bad location"; }
		}
		List<String[]> hit = new ArrayList<>();
		for (String[] t : theaters) {
			if (k.containsKey("t") && !Arrays.asList(k.get("t").split(",")).contains(t[1])) continue;
			if (k.containsKey("c") && !k.get("c").equalsIgnoreCase(t[3]) || k.containsKey("s") && !k.get("s").equalsIgnoreCase(t[4])) continue;
			if (k.containsKey("z") && !k.get("z").equals(t[5]) || k.containsKey("n") && !t[2].toLowerCase().contains(k.get("n").toLowerCase())) continue;
			if (ll != null && dist(ll, t) > 30) continue;
			if (!k.containsKey("t") && !k.containsKey("c") && !k.containsKey("z") && !k.containsKey("n") && ll == null) continue;
			hit.add(t);
		}
		final double[] at = ll;
		if (at != null) hit.sort((a, b) -> Double.compare(dist(at, a), dist(at, b)));
		String name = p3.equals("null") || p1.equals("ti") ? "" : p3.toLowerCase();
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (String[] t : hit) {
			List<String[]> ms = new ArrayList<>();
			for (String id : t[12].split(";")) { String[] m = movie(id); if (m != null && m[2].toLowerCase().contains(name)) ms.add(m); }
			if (p1.equals("ta") && !name.isEmpty() && ms.isEmpty()) continue;
			n++;
			sb.append("x|").append(t[1]).append('|').append(t[2]).append('|').append(t[8]).append(',').append(t[9]).append('|').append(t[3]).append('|').append(t[4]).append('|')
				.append(t[5]).append("|US|").append(t[3]).append('|').append(t[6]).append("|Y|Y|Stadium|N|").append(t[13]).append('|').append(t[14]).append('|').append(t[15])
				.append('|').append(t[7]).append('|').append(t[10]).append('|').append(t[11]).append('|');
			if (at != null) sb.append(String.format(Locale.US, "%.1f", dist(at, t))).append('|');
			if (p1.equals("ti")) continue;
			sb.append("movies-").append(ms.size()).append('|');
			for (String[] m : ms) {
				sb.append("x|").append(m[1]).append('|').append(movieFields(m)).append("showdates-3|");
				for (int d = 0; d < 3; d++)
					sb.append("x|").append(fmt("MM/dd/yyyy", day(d))).append('|').append(TIMES[Math.floorMod(parse(t[1]) + parse(m[1]) + d, 3)]).append("|Y|Digital||").append(1 + parse(m[1]) % parse(t[10])).append('|');
			}
		}
		return "start|theaters-" + n + "|" + sb;
	}

	static final String[] TIMES = {"12:30,3:15,6:00,8:45", "1:00,4:00,7:00,9:45", "11:45AM,2:30,5:15,8:00,10:30"};

	static String[] movie(String id) { for (String[] m : movies) if (m[1].equals(id)) return m; return null; }

	static String movieFields(String[] m) {
		String[] a = (m[8] + ";;;;").split(";", -1);
		return m[2] + "|" + m[3] + "|" + m[4] + "|" + m[5] + "|" + m[6] + "|" + m[7] + "||" + a[0] + "|" + a[1] + "|" + a[2] + "|" + a[3] + "|" + a[4] + "|" + m[9] + "|" + m[9]
			+ "|Stand-in Pictures|Stand-in Distribution|" + m[10] + "|" + m[11] + "|" + m[12] + "|p" + m[1] + ".jpg||||||||||||";
	}

	static double dist(double[] a, String[] t) {
		double dy = (Double.parseDouble(t[8]) - a[0]) * 69, dx = (Double.parseDouble(t[9]) - a[1]) * 69 * Math.cos(Math.toRadians(a[0]));
		return Math.sqrt(dx * dx + dy * dy);
	}

	static String astrology(String date) {
		long ms;
		try { ms = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime(); } catch (Exception e) { return "error!@~400!@~date YYYY-MM-DD required"; }
		int dn = dayNo(ms + 43200000L);
		StringBuilder sb = new StringBuilder("start!@~Astrology!@~x!@~" + date + "!@~");
		List<String[]> celebs = new ArrayList<>();
		for (String[] h : horo) if (h[0].equals("C") && h[1].equals(date.substring(5))) celebs.add(h);
		sb.append(celebs.size()).append("!@~");
		for (String[] c : celebs) sb.append(c[2]).append("!@~").append(parse(date.substring(0, 4)) - parse(c[3])).append("!@~");
		sb.append("x!@~").append(message(12, dn)).append("!@~Your numbers are ").append(dn % 40 + 1).append(", ").append(dn % 17 + 3).append(", ").append(dn % 29 + 11).append("!@~");
		for (int i = 0; i < 12; i++) {
			String[] s = sign(i);
			sb.append(s[0]).append("!@~").append(s[1]).append("!@~").append(s[2]).append("!@~").append(s[3]).append("!@~").append(message(i, dn)).append("!@~").append(stars(i, dn)).append("!@~");
		}
		return sb.toString();
	}

	// scoreboard.txt: T|LEAGUE|teamId|City|Name|Conference|Division
	//                 G|LEAGUE|eventId|awayId|homeId|dayOffset|HH:mm|away period scores,..|home period scores,..|pre-event/mid-event/post-event|period|time left
	static String scoreboard(String leagues) {
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (String lg : leagues.split(",")) {
			String L = lg.split(":")[0].toUpperCase();
			List<String[]> g = new ArrayList<>();
			for (String[] r : sports) if (r[0].equals("G") && r[1].equals(L)) g.add(r);
			if (g.isEmpty() && sports.stream().noneMatch(r -> r[1].equals(L))) continue;
			sb.append("sport-").append(n++).append('~').append(L).append('~');
			if (g.isEmpty()) { sb.append("no-week-schedule~"); continue; }
			for (String kind : new String[] {"pdays", "cdays", "fdays"}) {
				TreeMap<Integer, List<String[]>> days = new TreeMap<>();
				for (String[] r : g) { int d = Integer.parseInt(r[5]); if (Integer.signum(d) == (kind.equals("pdays") ? -1 : kind.equals("cdays") ? 0 : 1)) days.computeIfAbsent(d, z -> new ArrayList<>()).add(r); }
				sb.append(kind).append('-').append(days.size()).append('~');
				int j = 0;
				for (Map.Entry<Integer, List<String[]>> e : days.entrySet()) {
					sb.append("ddate-").append(j++).append('~').append(fmt("yyyy-MM-dd", day(e.getKey()))).append("~entries-").append(e.getValue().size()).append('~');
					int k = 0;
					for (String[] r : e.getValue()) {
						sb.append("entry-").append(k++).append('~');
						if (soccer(L)) sb.append(r[2]).append('~');
						sb.append(r[3]).append('~').append(r[4]).append('~');
						if (kind.equals("fdays")) sb.append(fmt("yyyy-MM-dd", day(e.getKey()))).append(' ').append(r[6]).append('~');
						else sb.append(sum(r[7])).append('-').append(sum(r[8])).append('~').append(!r[9].equals("post-event") ? "" : sum(r[7]) > sum(r[8]) ? "W-L" : "L-W").append('~')
							.append(r[9]).append('~').append(r[10]).append('~').append(r[11]).append('~');
					}
				}
			}
		}
		return "start~60~sports-" + n + "~" + sb;
	}

	static boolean soccer(String L) { return "BUND,CHLG,EPL,FRAN,LIGA,SCOT,SERI,UEFA".contains(L); }

	static int sum(String s) { int t = 0; for (String v : s.split(",")) t += parse(v); return t; }

	static final Map<String, String> SOCCER_LEAGUES = Map.of("1", "EPL", "2", "SCOT", "3", "BUND", "4", "LIGA", "5", "FRAN", "6", "SERI", "7", "UEFA", "8", "CHLG");

	static String sportsCmd(String feed, String p1, String p2, String p3) {
		String L = feed.toUpperCase();
		if (p1.equals("team_list")) {
			if (L.equals("SOCCER")) L = SOCCER_LEAGUES.getOrDefault(p2, "EPL");
			StringBuilder sb = new StringBuilder();
			int n = 0;
			for (String[] r : sports) if (r[0].equals("T") && r[1].equals(L)) { n++; sb.append("x~").append(r[2]).append('~').append(r[3]).append('~').append(r[4]).append('~').append(r[5]).append('~').append(r[6]).append('~'); }
			return "start~teams-" + n + "~" + sb;
		}
		if (!p1.equals("game_info")) return "error:unknown request " + p1;
		for (String[] r : sports) {
			if (!r[0].equals("G") || !(r[1].equals(L) || L.equals("SOCCER") && soccer(r[1]))) continue;
			long start = day(Integer.parseInt(r[5]));
			boolean byId = r[2].equals(p2), byDay = fmt("MM-dd", start).equals(p2) && p3.equals(r[3] + "-" + r[4]);
			if (!byId && !byDay) continue;
			String[] a = r[7].split(","), h = r[8].split(",");
			StringBuilder sb = new StringBuilder("start~");
			if (!L.equals("SOCCER")) sb.append(r[10]).append('~').append(r[11]).append('~');
			sb.append(r[3]).append('~').append(r[4]).append('~').append(fmt("yyyy-MM-dd", start)).append('T').append(r[6]).append(":00").append(fmt("Z", start)).append('~').append(r[9]).append('~');
			sb.append(r[9].equals("pre-event") ? "" : sum(r[7]) + "-" + sum(r[8])).append("~recap~").append(r[9].equals("pre-event") ? "no-text" : r[9].equals("post-event") ? "Final from the stand-in scoreboard" : "Period " + r[10] + ", " + r[11] + " left").append('~');
			if (!r[9].equals("pre-event")) {
				String hs = "HSCORES~x-" + h.length + "~" + String.join("~", h) + "~", as = "ASCORES~x-" + a.length + "~" + String.join("~", a) + "~";
				sb.append("scores~").append(L.equals("SOCCER") ? as + hs : hs + as);
			}
			// box score rows X|eventId|A/H|tokens, in the order the league's parser reads them (soccer: away first)
			StringBuilder box = new StringBuilder();
			for (String side : L.equals("SOCCER") ? new String[] {"A", "H"} : new String[] {"H", "A"})
				for (String[] x : sports) if (x[0].equals("X") && x[1].equals(r[2]) && x[2].equals(side)) box.append(side).append("STATS~").append(x[3]).append('~');
			if (box.length() > 0) sb.append("boxstats~").append(box);
			return sb.toString();
		}
		return "error:Event id not found";
	}

	// ---------------------------------------------------------------- third-party stand-ins (trailer search, URL shortener)

	static String videos(Req r) {
		r.type = "application/atom+xml; charset=utf-8";
		String q = r.g("q").toLowerCase();
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Videos matching: " + esc(r.g("q")) + "</title>");
		int max = r.i("max-results", 1);
		for (String[] m : movies)
			if (max > 0 && q.contains(m[2].toLowerCase()) && !m[18].isEmpty()) {
				max--;
				sb.append("<entry><title>").append(esc(m[2])).append(" - official trailer</title><link rel=\"alternate\" type=\"text/html\" href=\"").append(r.base)
					.append("/m.youtube.com/details?v=").append(m[18]).append("\"/></entry>");
			}
		return sb.append("</feed>").toString();
	}

	static Object trailerPage(Req r) {
		r.type = "text/html; charset=utf-8";
		for (String[] m : movies) if (m[18].equals(r.g("v"))) return page(m[2] + " - trailer", "<p>Trailer " + esc(m[18]) + " for " + esc(m[2]) + " (" + esc(m[3]) + ").</p>");
		return null;
	}

	static synchronized String shorten(Req r) throws IOException {
		r.type = "application/json";
		String u = r.g("longUrl");
		if (u.isEmpty()) return "{\"errorCode\":500,\"errorMessage\":\"MISSING_ARG_LONGURL\",\"results\":{}}";
		String code = null;
		List<String[]> l = rows(state.resolve("short.txt"));
		for (String[] s : l) if (s[1].equals(u)) code = s[0];
		if (code == null) log("short.txt", (code = Integer.toString(1296 + l.size(), 36)) + "|" + u);
		String j = u.replace("\\", "\\\\").replace("\"", "\\\"");
		return "{\"errorCode\":0,\"errorMessage\":\"\",\"results\":{\"" + j + "\":{\"shortUrl\":\"" + r.base + "/s/" + code + "\"}},\"statusCode\":\"OK\"}";
	}

	static Object unshorten(Req r, String code) throws IOException {
		for (String[] s : rows(state.resolve("short.txt")))
			if (s[0].equals(code)) { r.x.getResponseHeaders().set("Location", s[1]); r.status = 302; r.type = "text/plain"; return s[1]; }
		return null;
	}
}
