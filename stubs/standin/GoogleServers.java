/*
 * In-process stand-in for Google's ClientLogin, Blogger, Picasa Web Albums and YouTube servers.
 * It is installed as the google-api-client library's low-level HTTP transport, so every request the
 * app builds through the library is answered here, from in-memory state, instead of going over the
 * network. Used by the start command and the tests.
 */
package standin;

import com.google.api.client.escape.CharEscapers;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.http.LowLevelHttpTransport;
import com.google.api.client.util.DateTime;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.*;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public final class GoogleServers extends LowLevelHttpTransport {

	private static final String ATOM_NS = "http://www.w3.org/2005/Atom", APP_NS = "http://www.w3.org/2007/app";
	private static final String ATOM_TYPE = "application/atom+xml; charset=UTF-8", TEXT_TYPE = "text/plain; charset=UTF-8";
	private static final String NAMESPACES = " xmlns='" + ATOM_NS + "' xmlns:app='" + APP_NS + "'"
			+ " xmlns:openSearch='http://a9.com/-/spec/opensearch/1.1/' xmlns:media='http://search.yahoo.com/mrss/'"
			+ " xmlns:gphoto='http://schemas.google.com/photos/2007' xmlns:yt='http://gdata.youtube.com/schemas/2007'";
	private static final String LABEL_SCHEME = "http://www.blogger.com/atom/ns#", LOGIN = "GoogleLogin auth=";
	private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	/** Newest first; posts published at the same moment: the later created (higher id) first. */
	private static final Comparator<Post> NEWEST_FIRST = (a, b) -> a.published != b.published
			? Long.compare(b.published, a.published) : Long.compare(Long.parseLong(b.id), Long.parseLong(a.id));

	/** One blog post as the Blogger stand-in keeps it. */
	public static final class Post {
		public final String id;
		public long published;
		public String title, content;
		public List<String> labels;
		public boolean draft;
		public final List<String> comments = new ArrayList<>();

		Post(String id, long published, String title, String content, List<String> labels, boolean draft) {
			this.id = id; this.published = published; this.title = title; this.content = content; this.labels = labels;
			this.draft = draft;
		}
	}

	/** One uploaded photo or video. */
	public static final class Upload {
		public final String id, user, name, contentType;
		public final byte[] bytes;

		Upload(String id, String user, String name, String contentType, byte[] bytes) {
			this.id = id; this.user = user; this.name = name; this.contentType = contentType; this.bytes = bytes;
		}
	}

	private record Account(String password, boolean picasa, boolean youTube) {}

	private record Blog(String id, String user, String name, long created, List<Post> posts) {}

	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Blog> blogs = new LinkedHashMap<>();
	private final List<Upload> photos = new ArrayList<>(), videos = new ArrayList<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Random random = new Random();
	private long lastId = 1000;

	/** Initialises the app's GoogleUtil (which installs the Apache transport), then puts a new stand-in in its place. */
	public static GoogleServers install() {
		try {
			Class.forName("and.blogger.util.GoogleUtil", true, GoogleServers.class.getClassLoader());
		} catch (ClassNotFoundException | LinkageError e) {
			throw new RuntimeException("cannot initialise and.blogger.util.GoogleUtil", e);
		}
		final GoogleServers servers = new GoogleServers();
		HttpTransport.setLowLevelHttpTransport(servers);
		return servers;
	}

	public synchronized void addAccount(String user, String password, boolean picasa, boolean youTube) {
		accounts.put(user, new Account(password, picasa, youTube));
	}

	public synchronized String addBlog(String user, String name) {
		Objects.requireNonNull(accounts.get(user), () -> "no account " + user);
		final Blog blog = new Blog(newId(), user, name, System.currentTimeMillis(), new ArrayList<>());
		blogs.put(blog.id, blog);
		return blog.id;
	}

	public synchronized String addPost(String blogId, String title, String content, boolean draft, long published,
			String... labels) {
		final Post post = new Post(newId(), published, title, content, new ArrayList<>(Arrays.asList(labels)), draft);
		blog(blogId).posts.add(post);
		return post.id;
	}

	public synchronized List<Post> posts(String blogId) {
		final List<Post> result = new ArrayList<>(blog(blogId).posts);
		result.sort(NEWEST_FIRST);
		return result;
	}

	public synchronized List<Upload> photos() { return new ArrayList<>(photos); }
	public synchronized List<Upload> videos() { return new ArrayList<>(videos); }

	private Blog blog(String blogId) { return Objects.requireNonNull(blogs.get(blogId), () -> "no blog " + blogId); }

	private String newId() {
		return Long.toString(++lastId);
	}

	/** A random string of letters and digits, not among those taken. */
	private String unique(int length, Collection<String> taken) {
		final StringBuilder buf = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			buf.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
		}
		return taken.contains(buf.toString()) ? unique(length, taken) : buf.toString();
	}

	// ---- the low-level transport

	@Override public LowLevelHttpRequest buildGetRequest(String url) { return new Request("GET", url); }
	@Override public LowLevelHttpRequest buildPostRequest(String url) { return new Request("POST", url); }
	@Override public LowLevelHttpRequest buildPutRequest(String url) { return new Request("PUT", url); }
	@Override public LowLevelHttpRequest buildDeleteRequest(String url) { return new Request("DELETE", url); }

	private final class Request extends LowLevelHttpRequest {
		final String method, url;
		final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		String type;
		byte[] body = new byte[0];

		Request(String method, String url) {
			this.method = method; this.url = url;
		}

		/**
		 * A header added twice keeps only its first value here, whereas a real HTTP request sends
		 * every value it is given for that name.
		 */
		@Override public void addHeader(String name, String value) { headers.putIfAbsent(name, value); }

		@Override
		public void setContent(HttpContent content) throws IOException {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			content.writeTo(out);
			body = out.toByteArray();
			if ("gzip".equals(content.getEncoding())) {
				try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
					body = in.readAllBytes();
				}
			}
			type = content.getType();
		}

		@Override public LowLevelHttpResponse execute() { return handle(this); }
	}

	private static final class Response extends LowLevelHttpResponse {
		final int code;
		final String reason, type;
		final byte[] bytes;

		Response(int code, String reason, String type, String body) {
			this.code = code; this.reason = reason; this.type = type; this.bytes = body.getBytes(StandardCharsets.UTF_8);
		}

		@Override public InputStream getContent() { return new ByteArrayInputStream(bytes); }
		@Override public String getContentEncoding() { return null; }
		@Override public long getContentLength() { return bytes.length; }
		@Override public String getContentType() { return type; }
		@Override public String getStatusLine() { return "HTTP/1.1 " + code + " " + reason; }
		@Override public int getStatusCode() { return code; }
		@Override public String getReasonPhrase() { return reason; }
		/**
		 * Responses carry no headers at all, unlike those of a real HTTP server, which sends
		 * headers such as Content-Type; here the content type is reported only through
		 * getContentType.
		 */
		@Override public int getHeaderCount() { return 0; }
		@Override public String getHeaderName(int index) { return null; }
		@Override public String getHeaderValue(int index) { return null; }
	}

	private static Response error(int code, String reason) { return new Response(code, reason, TEXT_TYPE, reason + "\n"); }
	private static Response notFound() { return error(404, "Not Found"); }

	/** An Atom document whose root element (entry or feed) declares all the namespaces used. */
	private static Response atom(int code, String reason, String root, String inner) {
		return new Response(code, reason, ATOM_TYPE, "<?xml version='1.0' encoding='UTF-8'?><" + root + NAMESPACES + ">"
				+ inner + "</" + root + ">");
	}

	// ---- the servers

	private synchronized Response handle(Request r) {
		final URI uri = URI.create(r.url);
		final String host = uri.getHost(), path = uri.getPath();
		if ("www.google.com".equals(host) && "/accounts/ClientLogin".equals(path) && r.method.equals("POST")) {
			return clientLogin(decodeForm(new String(r.body, StandardCharsets.UTF_8)));
		}
		final String auth = r.headers.get("Authorization");
		final String user = auth != null && auth.startsWith(LOGIN) ? tokens.get(auth.substring(LOGIN.length())) : null;
		if (user == null) {
			return error(401, "Unauthorized");
		}
		final String[] p = (path.startsWith("/") ? path.substring(1) : path).split("/");
		if ("www.blogger.com".equals(host)) {
			return blogger(r, user, p, decodeForm(uri.getRawQuery()));
		} else if ("picasaweb.google.com".equals(host)) {
			return picasa(r, user, p);
		} else if ("gdata.youtube.com".equals(host) && r.method.equals("GET") && is(p, "feeds", "api", "users", "default")) {
			return accounts.get(user).youTube ? atom(200, "OK", "entry", "<id>tag:youtube.com,2008:user:" + esc(user) + "</id>"
					+ el("title", user) + author(user) + el("yt:username", user)) : error(401, "Unauthorized");
		} else if ("uploads.gdata.youtube.com".equals(host) && r.method.equals("POST")
				&& is(p, "feeds", "api", "users", "default", "uploads")) {
			return accounts.get(user).youTube ? uploadVideo(r, user) : error(401, "Unauthorized");
		}
		return notFound();
	}

	private Response clientLogin(Map<String, String> form) {
		final String user = form.get("Email");
		final Account account = user == null ? null : accounts.get(user);
		if (account == null || !account.password.equals(form.get("Passwd"))) {
			return new Response(403, "Forbidden", TEXT_TYPE, "Error=BadAuthentication\n");
		}
		final String token = unique(64, tokens.keySet());
		tokens.put(token, user);
		return new Response(200, "OK", TEXT_TYPE, "SID=" + unique(64, tokens.keySet()) + "\nLSID="
				+ unique(64, tokens.keySet()) + "\nAuth=" + token + "\n");
	}

	private Response blogger(Request r, String user, String[] p, Map<String, String> query) {
		if (r.method.equals("GET") && is(p, "feeds", "default", "blogs")) {
			final List<Blog> own = blogs.values().stream().filter(blog -> blog.user.equals(user)).collect(Collectors.toList());
			final StringBuilder feed = new StringBuilder("<id>tag:blogger.com,1999:user-" + esc(user) + ".blogs</id>"
					+ el("title", user + "'s Blogs") + author(user) + el("openSearch:totalResults", Integer.toString(own.size())));
			for (Blog blog : own) {
				feed.append("<entry><id>tag:blogger.com,1999:user-").append(esc(user)).append(".blog-").append(blog.id).append("</id>")
						.append(el("published", rfc3339(blog.created))).append(el("title", blog.name))
						.append(link("alternate", "text/html", blogUrl(blog))).append(author(user)).append("</entry>");
			}
			return atom(200, "OK", "feed", feed.toString());
		}
		final Blog blog = p.length > 1 ? blogs.get(p[1]) : null;
		if (blog == null || !blog.user.equals(user)) {
			return notFound();
		}
		final Post sent = r.method.equals("POST") || r.method.equals("PUT") ? parseEntry(r.body) : null;
		if (sent == null && (r.method.equals("POST") || r.method.equals("PUT"))) {
			return error(400, "Bad Request");
		}
		if (is(p, "feeds", "*", "posts", "default") && r.method.equals("GET")) {
			final List<Post> all = posts(blog.id);
			final int start = Math.max(1, query.containsKey("start-index") ? Integer.parseInt(query.get("start-index")) : 1);
			final int max = query.containsKey("max-results") ? Integer.parseInt(query.get("max-results")) : 25;
			final StringBuilder feed = new StringBuilder("<id>tag:blogger.com,1999:blog-" + blog.id + ".posts</id>"
					+ el("title", blog.name) + link("alternate", "text/html", blogUrl(blog)) + author(user)
					+ el("openSearch:totalResults", Integer.toString(all.size()))
					+ el("openSearch:startIndex", Integer.toString(start)) + el("openSearch:itemsPerPage", Integer.toString(max)));
			for (int i = start - 1; i < all.size() && i < start - 1 + max; i++) {
				feed.append("<entry>").append(postXml(blog, all.get(i))).append("</entry>");
			}
			return atom(200, "OK", "feed", feed.toString());
		}
		if (is(p, "feeds", "*", "posts", "default") && r.method.equals("POST")) {
			final Post post = new Post(newId(), System.currentTimeMillis(), sent.title, sent.content, sent.labels, sent.draft);
			blog.posts.add(post);
			return atom(201, "Created", "entry", postXml(blog, post));
		}
		final Post post = p.length > 4 ? find(blog, is(p, "feeds", "*", "*", "comments", "default") ? p[2] : p[4]) : null;
		if (post != null && is(p, "feeds", "*", "posts", "default", "*") && r.method.equals("PUT")) {
			post.title = sent.title; post.content = sent.content; post.labels = sent.labels; post.draft = sent.draft;
			return atom(200, "OK", "entry", postXml(blog, post));
		}
		if (post != null && is(p, "feeds", "*", "posts", "default", "*") && r.method.equals("DELETE")) {
			blog.posts.remove(post);
			return new Response(200, "OK", null, "");
		}
		if (post != null && is(p, "feeds", "*", "*", "comments", "default") && r.method.equals("POST")) {
			post.comments.add(sent.content);
			return atom(201, "Created", "entry", "<id>tag:blogger.com,1999:blog-" + blog.id + ".post-" + newId() + "</id>"
					+ el("published", rfc3339(System.currentTimeMillis()))
					+ el("content", sent.content) + author(user));
		}
		return notFound();
	}

	private static Post find(Blog blog, String postId) {
		return blog.posts.stream().filter(post -> post.id.equals(postId)).findFirst().orElse(null);
	}

	private static String blogUrl(Blog blog) {
		return "http://" + blog.name.replace(" ", "").toLowerCase() + ".blogspot.com/";
	}

	private String postXml(Blog blog, Post post) {
		final StringBuilder xml = new StringBuilder("<id>tag:blogger.com,1999:blog-" + blog.id + ".post-" + post.id + "</id>"
				+ el("published", rfc3339(post.published))
				+ el("title", post.title) + "<content type='html'>" + esc(post.content) + "</content>");
		for (String label : post.labels) {
			xml.append("<category scheme='" + LABEL_SCHEME + "' term='").append(esc(label)).append("'/>");
		}
		final String month = String.format("%1$tY/%1$tm/", Instant.ofEpochMilli(post.published).atZone(ZoneOffset.UTC));
		xml.append(link("alternate", "text/html", blogUrl(blog) + month + post.id + ".html"))
				.append(link("edit", "application/atom+xml", "https://www.blogger.com/feeds/" + blog.id + "/posts/default/" + post.id))
				.append(author(blog.user));
		if (post.draft) {
			xml.append("<app:control><app:draft>yes</app:draft></app:control>");
		}
		return xml.toString();
	}

	/** Reads title, content, category terms and app:control/app:draft of a sent Atom entry; null if it isn't XML. */
	private static Post parseEntry(byte[] body) {
		final Element root;
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
		final Post sent = new Post(null, 0, "", "", new ArrayList<>(), false);
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				final Element e = (Element) node;
				final String name = ATOM_NS.equals(e.getNamespaceURI()) ? e.getLocalName()
						: APP_NS.equals(e.getNamespaceURI()) ? "app:" + e.getLocalName() : "";
				if (name.equals("title")) {
					sent.title = e.getTextContent();
				} else if (name.equals("content")) {
					sent.content = e.getTextContent();
				} else if (name.equals("category")) {
					sent.labels.add(e.getAttribute("term"));
				} else if (name.equals("app:control")) {
					final Node draft = e.getElementsByTagNameNS(APP_NS, "draft").item(0);
					sent.draft = draft != null && "yes".equals(draft.getTextContent().trim());
				}
			}
		}
		return sent;
	}

	private Response picasa(Request r, String user, String[] p) {
		final boolean feed = is(p, "data", "feed", "api", "user", "*");
		// Uploads are accepted only into the album id "default"; the real Picasa Web Albums
		// service also takes uploads into a user's own numeric album ids, which give 404 here.
		final boolean album = is(p, "data", "feed", "api", "user", "*", "albumid", "default");
		if (!(feed && r.method.equals("GET") || album && r.method.equals("POST")) || !accounts.get(user).picasa) {
			return notFound();
		}
		if (feed) {
			final String who = p[4].equals("default") ? user : p[4];
			if (!accounts.containsKey(who) || !accounts.get(who).picasa) {
				return notFound();
			}
			final long count = photos.stream().filter(photo -> photo.user.equals(who)).count();
			return atom(200, "OK", "feed", el("id", "http://picasaweb.google.com/data/feed/api/user/" + who) + el("title", who)
					+ author(who) + el("gphoto:user", who) + el("openSearch:totalResults", Long.toString(count))
					+ el("openSearch:startIndex", "1"));
		}
		if (!p[4].equals("default") && !p[4].equals(user)) {
			return error(403, "Forbidden");
		}
		final Upload photo = new Upload(newId(), user, slug(r), r.type, r.body);
		photos.add(photo);
		final String url = "http://lh3.ggpht.com/" + CharEscapers.escapeUriPath(user) + "/" + photo.id + "/"
				+ CharEscapers.escapeUriPath(photo.name);
		return atom(201, "Created", "entry", el("id", "http://picasaweb.google.com/data/entry/api/user/" + user
				+ "/albumid/default/photoid/" + photo.id) + el("gphoto:id", photo.id) + el("title", photo.name)
				+ "<media:group><media:content url='" + esc(url) + "' type='" + esc(String.valueOf(photo.contentType))
				+ "' medium='image'/>" + el("media:title", photo.name) + "</media:group>");
	}

	private Response uploadVideo(Request r, String user) {
		final String id = unique(11, videos.stream().map(v -> v.id).collect(Collectors.toSet()));
		final Upload video = new Upload(id, user, slug(r), r.type, r.body);
		videos.add(video);
		return atom(201, "Created", "entry", "<id>tag:youtube.com,2008:video:" + id + "</id>"
				+ el("published", rfc3339(System.currentTimeMillis())) + el("title", video.name)
				+ link("alternate", "text/html", "http://www.youtube.com/watch?v=" + id) + author(user));
	}

	/** The Slug header's file name; the library percent-escapes it (leaving '+' as it is). */
	private static String slug(Request r) {
		final String slug = r.headers.get("Slug");
		return slug == null ? "" : URLDecoder.decode(slug.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	// ---- small helpers

	/** True when the path segments match the pattern, "*" matching any one segment. */
	private static boolean is(String[] p, String... pattern) {
		return p.length == pattern.length
				&& IntStream.range(0, p.length).allMatch(i -> pattern[i].equals("*") || pattern[i].equals(p[i]));
	}

	/** Decodes an application/x-www-form-urlencoded body or query string (null gives an empty map). */
	private static Map<String, String> decodeForm(String form) {
		final Map<String, String> result = new HashMap<>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				final int eq = pair.indexOf('=');
				result.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return result;
	}

	private static String el(String name, String text) { return "<" + name + ">" + esc(text) + "</" + name + ">"; }
	private static String link(String rel, String type, String href) {
		return "<link rel='" + rel + "' type='" + type + "' href='" + esc(href) + "'/>";
	}

	private static String author(String user) { return "<author>" + el("name", user) + "</author>"; }
	private static String rfc3339(long millis) { return new DateTime(millis, 0).toStringRfc3339(); }

	private static String esc(String text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
				.replace("\"", "&quot;");
	}
}
