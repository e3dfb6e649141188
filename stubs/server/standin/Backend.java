/*
 * Stand-in for the app's backend web server (Config.theurl): the /User, /MsgBd, /Msg and /Home
 * endpoints that encounter.netconn posts to, the uploaded files, the sticker images /licons/*.jpg
 * and the About page. A small working server on 127.0.0.1 with its state in memory; it runs in the
 * same JVM as the app. Form posts must carry the sign that HttpHelper adds (else HTTP 403); the
 * SMS code is checked against the SMS stand-in and chat messages go out through the push stand-in.
 */
package standin;

import cn.smssdk.SMSSDK;

import com.baidu.android.pushservice.PushManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Backend implements HttpHandler {
	private static final String SIGN_KEY = "YOUR_SIGN_KEY";
	private static final int PAGE = 20;
	private static Backend instance;

	private final HttpServer server;
	private final long started = now();

	static class User {
		int id, sex;
		String account = "", password = "", nickname = "", img = "", info = "", third;
		String bduserid, channelid;
		float lat, lng;
		boolean located;
		long seen;
	}

	static class Post {
		int id, uid, parentid, voiceLength;
		String addr, img, title, voices;
		float lat, lng;
		long time;
	}

	static class Reply {
		int id, msgid, parentid, uid;
		String msg, replyimg;
		long time;
	}

	private final List<User> users = new ArrayList<User>();
	private final List<Post> posts = new ArrayList<Post>();
	private final List<Reply> replies = new ArrayList<Reply>();
	private final Map<String, Integer> likes = new HashMap<String, Integer>();
	private final List<String[]> feedback = new ArrayList<String[]>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	/** One server per JVM, on 127.0.0.1 at a free port. */
	public static synchronized Backend start() {
		if (instance == null) {
			try {
				instance = new Backend();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return instance;
	}

	private Backend() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		// The dispatcher thread takes the daemon flag of the thread that starts the server.
		Thread t = new Thread(server::start);
		t.setDaemon(true);
		t.start();
		t.join();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (ex.getRequestMethod().equals("GET")) {
				byte[] f = null;
				Matcher m = Pattern.compile("/licons/([bg](wz|yz)[1-8])\\.jpg").matcher(path);
				if (path.equals("/User/About")) {
					type = "text/html; charset=utf-8";
					f = about().getBytes(StandardCharsets.UTF_8);
				} else if (m.matches()) {
					type = "image/png";
					File png = new File("src/main/res/drawable/" + m.group(1) + ".png");
					f = png.isFile() ? Files.readAllBytes(png.toPath()) : null;
				} else {
					type = "application/octet-stream";
					synchronized (this) {
						f = files.get(path);
					}
				}
				if (f == null) {
					status = 404;
					type = "text/plain; charset=utf-8";
					f = "not found".getBytes(StandardCharsets.UTF_8);
				}
				out = f;
			} else {
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				Map<String, String> p = new LinkedHashMap<String, String>();
				Object[] file = new Object[2]; // file name, bytes
				boolean signed = true; // uploads are unsigned
				if (ct != null && ct.startsWith("multipart/form-data"))
					multipart(body, ct, p, file);
				else
					signed = form(new String(body, StandardCharsets.UTF_8), p);
				if (!signed) {
					status = 403;
					type = "text/plain; charset=utf-8";
					out = "bad sign".getBytes(StandardCharsets.UTF_8);
				} else {
					String[] push = new String[2]; // channel id, message
					String reply;
					synchronized (this) {
						reply = post(path, p, file, push);
					}
					if (push[1] != null) {
						boolean sent = push[0] != null && PushManager.push(push[0], push[1]);
						reply = sent ? code(200, "发送成功") : code(1, "对方暂时收不到消息");
					}
					if (reply == null) {
						status = 404;
						type = "text/plain; charset=utf-8";
						reply = "not found";
					}
					out = reply.getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			status = 500;
			type = "text/plain; charset=utf-8";
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** Reads k=v&... in order into p; true when the last field "sign" matches the values before it. */
	private static boolean form(String body, Map<String, String> p) throws Exception {
		StringBuilder values = new StringBuilder();
		String sign = null;
		for (String kv : body.split("&")) {
			if (kv.isEmpty())
				continue;
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
			if (k.equals("sign")) {
				sign = v;
			} else {
				values.append(v);
				p.put(k, v);
			}
		}
		return sign != null && sign.equals(md5(values + SIGN_KEY));
	}

	/** Text parts into p, the part with a file name into file[0] (name) and file[1] (bytes). */
	private static void multipart(byte[] b, String ct, Map<String, String> p, Object[] file) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
		if (!bm.find())
			return;
		byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), 0);
		while (pos >= 0) {
			int start = pos + delim.length - 2;
			if (start + 2 > b.length || (b[start] == '-' && b[start + 1] == '-'))
				break;
			int head = start + 2;
			int hend = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
			int next = hend < 0 ? -1 : indexOf(b, delim, hend + 4);
			if (next < 0)
				break;
			String headers = new String(b, head, hend - head, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(b, hend + 4, next);
			Matcher nm = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
			Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (fm.find()) {
				file[0] = fm.group(1);
				file[1] = data;
			} else if (nm.find()) {
				p.put(nm.group(1), new String(data, StandardCharsets.UTF_8));
			}
			pos = next + 2;
		}
	}

	private static int indexOf(byte[] b, byte[] s, int from) {
		outer: for (int i = Math.max(from, 0); i <= b.length - s.length; i++) {
			for (int j = 0; j < s.length; j++)
				if (b[i + j] != s[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** The POST endpoints; null for an unknown path. push is filled by SendMsg and SendAIMsg. */
	private String post(String path, Map<String, String> p, Object[] file, String[] push) throws Exception {
		User me = user(num(p.get("uid")));
		switch (path) {
		// ---------------- /User ----------------
		case "/User/Reg": {
			String account = s(p.get("account"));
			if (byAccount(account) != null)
				return code(1, "该手机号已注册");
			String issued = SMSSDK.issuedCode(account);
			if (issued == null || !issued.equals(p.get("sms_code")))
				return code(2, "验证码错误");
			User u = newUser();
			u.account = account;
			u.password = s(p.get("password"));
			u.nickname = "用户" + account.substring(Math.max(0, account.length() - 4));
			return self(u);
		}
		case "/User/Login": {
			User u = byAccount(s(p.get("account")));
			if (u == null || !u.password.equals(p.get("password")))
				return code(1, "账号或密码错误");
			return self(u);
		}
		case "/User/ThirdLogin": {
			User u = byThird(p.get("type") + ":" + p.get("appid"));
			return u == null ? new JSONObject().put("id", 0).toString() : self(u);
		}
		case "/User/ThirdBind": {
			String third = p.get("type") + ":" + p.get("appid");
			if (byThird(third) == null) {
				User u = newUser();
				u.third = third;
				u.img = s(p.get("img"));
				u.nickname = s(p.get("nickname"));
				u.sex = num(p.get("sex"));
			}
			return code(200, "绑定成功");
		}
		case "/User/Update":
			if (me == null)
				return code(1, "用户不存在");
			me.info = s(p.get("info"));
			me.nickname = s(p.get("nickname"));
			me.sex = num(p.get("sex"));
			return code(200, "修改成功");
		case "/User/ModifyPsw": {
			User u = byAccount(s(p.get("account")));
			if (u == null || !u.password.equals(p.get("password")))
				return code(1, "原密码错误");
			u.password = s(p.get("newpassword"));
			return code(200, "密码修改成功");
		}
		case "/User/ForgetPsw": {
			String account = s(p.get("account"));
			User u = byAccount(account);
			if (u == null)
				return code(1, "该手机号未注册");
			String issued = SMSSDK.issuedCode(account);
			if (issued == null || !issued.equals(p.get("sms_code")))
				return code(2, "验证码错误");
			u.password = s(p.get("password"));
			return code(200, "密码已重置，请用新密码登录");
		}
		case "/User/ViewUserDetail": {
			User u = user(num(p.get("showuid")));
			return u == null ? code(1, "用户不存在") : profile(u).toString();
		}
		case "/User/LikeorHite":
			likes.put(p.get("uid") + ":" + p.get("touid"), num(p.get("like")));
			return new JSONObject().put("result", num(p.get("like"))).toString();
		case "/User/GetLike": {
			Integer like = likes.get(p.get("uid") + ":" + p.get("touid"));
			return new JSONObject().put("result", like == null ? 0 : like).toString();
		}
		case "/User/ModifyHead":
			if (me == null || file[1] == null)
				return code(1, "上传失败");
			me.img = url() + store("head", file);
			return code(200, me.img);
		case "/User/GetNearPeople": {
			if (me != null) {
				me.lat = flo(p.get("lat"));
				me.lng = flo(p.get("lng"));
				me.located = true;
				me.seen = now();
			}
			final float lat = flo(p.get("lat")), lng = flo(p.get("lng"));
			List<User> near = new ArrayList<User>();
			for (User u : users)
				if (u.located && u != me)
					near.add(u);
			near.sort(Comparator.comparingDouble(u -> dist(lat, lng, u.lat, u.lng)));
			JSONArray arr = new JSONArray();
			for (User u : page(near, p.get("pindex")))
				arr.put(new JSONObject().put("uid", u.id).put("img", u.img).put("name", u.nickname)
						.put("far", dist(lat, lng, u.lat, u.lng)).put("lasttime", ago(u.seen)));
			return arr.toString();
		}
		// ---------------- /MsgBd ----------------
		case "/MsgBd/GetList": {
			final float lat = flo(p.get("lat")), lng = flo(p.get("lng"));
			int groupid = num(p.get("groupid"));
			List<Post> list = new ArrayList<Post>();
			for (Post m : posts)
				if (m.parentid == groupid)
					list.add(m);
			// nearest first by whole kilometres, newest first within the same distance
			list.sort(Comparator.comparingLong((Post m) -> (long) (dist(lat, lng, m.lat, m.lng) / 1000))
					.thenComparing(m -> -m.id));
			JSONArray arr = new JSONArray();
			for (Post m : page(list, p.get("pindex"))) {
				int sub = 0;
				for (Post o : posts)
					if (o.parentid == m.id)
						sub++;
				String addr = m.addr.isEmpty() ? far(dist(lat, lng, m.lat, m.lng)) : m.addr;
				arr.put(msgbd(m, sub).put("addr", addr));
			}
			return arr.toString();
		}
		case "/MsgBd/GetMyCodeList": {
			List<Post> list = new ArrayList<Post>();
			for (int i = posts.size() - 1; i >= 0; i--)
				if (posts.get(i).uid == num(p.get("uid")))
					list.add(posts.get(i));
			JSONArray arr = new JSONArray();
			for (Post m : page(list, p.get("pindex"))) {
				int n = 0; // MyLbsAdapter shows isgroup as the reply count
				for (Reply r : replies)
					if (r.msgid == m.id)
						n++;
				arr.put(msgbd(m, n).put("addr", m.addr));
			}
			return arr.toString();
		}
		case "/MsgBd/GetDetail": {
			Post m = post(num(p.get("id")));
			if (m == null)
				return code(1, "留言不存在");
			User a = user(m.uid);
			JSONArray first = replyPage(m.id, "1");
			// a post with no replies yet comes without a replylist
			return new JSONObject().put("uid", m.uid).put("voicelength", m.voiceLength).put("words", m.title)
					.put("img", m.img).put("voices", m.voices).put("nickname", a == null ? "" : a.nickname)
					.put("headimg", a == null ? "" : a.img).put("time", time(m.time))
					.put("replylist", first.length() > 0 ? first : null).toString();
		}
		case "/MsgBd/GetDetailList":
			return replyPage(num(p.get("id")), p.get("pindex")).toString();
		case "/MsgBd/Publish": {
			if (me == null)
				return code(1, "请先登录");
			Post m = new Post();
			m.id = posts.size() + 1;
			m.uid = me.id;
			m.parentid = num(p.get("parentid"));
			m.addr = s(p.get("addr"));
			m.img = s(p.get("img"));
			m.title = s(p.get("title"));
			m.voices = s(p.get("voices"));
			m.voiceLength = num(p.get("voice_length"));
			m.lat = flo(p.get("lat"));
			m.lng = flo(p.get("lng"));
			m.time = now();
			posts.add(m);
			return code(200, "发布成功");
		}
		case "/MsgBd/UpdImg":
			if (me == null || file[1] == null)
				return code(1, "上传失败");
			return code(200, store("img", file));
		case "/MsgBd/UpdVoices":
			if (me == null || file[1] == null)
				return code(1, "上传失败");
			return code(200, store("voice", file));
		case "/MsgBd/Reply": {
			if (me == null)
				return code(1, "请先登录");
			if (post(num(p.get("msgid"))) == null)
				return code(1, "留言不存在");
			Reply r = new Reply();
			r.id = replies.size() + 1;
			r.msgid = num(p.get("msgid"));
			r.parentid = num(p.get("parentid"));
			r.uid = me.id;
			r.msg = s(p.get("msg"));
			r.replyimg = s(p.get("replyimg"));
			r.time = now();
			replies.add(r);
			return code(200, "回复成功");
		}
		case "/MsgBd/GetMyReplyList": {
			List<Reply> list = new ArrayList<Reply>();
			for (int i = replies.size() - 1; i >= 0; i--)
				if (replies.get(i).uid == num(p.get("uid")))
					list.add(replies.get(i));
			JSONArray arr = new JSONArray();
			for (Reply r : page(list, p.get("pindex"))) {
				Post m = post(r.msgid);
				User a = user(m.uid);
				// id is the post's: My_ReplyLbs_Activity opens the detail of that id
				arr.put(new JSONObject().put("id", m.id).put("time", time(r.time)).put("msg", r.msg)
						.put("mainmsg", m.title).put("mainname", a == null ? "" : a.nickname));
			}
			return arr.toString();
		}
		case "/MsgBd/Check":
			if (!"AskHelper".equals(p.get("action")))
				return code(1, "未知操作");
			feedback.add(new String[] { s(p.get("uid")), s(p.get("problem")), time(now()) });
			return code(200, "感谢您的反馈");
		// ---------------- /Msg ----------------
		case "/Msg/PushSet":
			if (me == null)
				return code(1, "用户不存在");
			me.bduserid = s(p.get("bduserid"));
			me.channelid = s(p.get("channelid"));
			return code(200, "设置成功");
		case "/Msg/SendMsg":
		case "/Msg/SendAIMsg": {
			User to = user(num(p.get("touid")));
			if (me == null || to == null)
				return code(1, "用户不存在");
			String pic = s(p.get("pic"));
			JSONObject j = new JSONObject().put("title", s(p.get("msg"))).put("fromuid", me.id)
					.put("fromname", me.nickname).put("uimg", me.img);
			if (path.endsWith("AIMsg"))
				j.put("type", "ai").put("l", num(p.get("l"))).put("ll", num(p.get("ll")));
			else
				j.put("type", pic.isEmpty() ? "msg" : "pic").put("pic", pic);
			push[0] = to.channelid == null || to.channelid.isEmpty() ? null : to.channelid;
			push[1] = j.toString();
			return "";
		}
		case "/Msg/GetNickName": {
			User u = user(num(p.get("uid")));
			return new JSONObject().put("name", u == null ? "" : u.nickname).toString();
		}
		// ---------------- banners ----------------
		case "/Home/GetNewImgs": {
			// The newest (up to 3) posts with an image, oldest of them first, so the app's last
			// stored row holds the newest lv; nothing when none is newer than the lv sent.
			List<Post> list = new ArrayList<Post>();
			for (int i = posts.size() - 1; i >= 0 && list.size() < 3; i--)
				if (posts.get(i).parentid == 0 && !posts.get(i).img.isEmpty())
					list.add(0, posts.get(i));
			JSONArray arr = new JSONArray();
			if (!list.isEmpty() && list.get(list.size() - 1).id > num(p.get("lv")))
				for (Post m : list)
					arr.put(new JSONObject().put("clickurl", "").put("imgurl", m.img).put("lv", m.id)
							.put("title", m.title).put("type", 1));
			return arr.toString();
		}
		default:
			return null;
		}
	}

	// ---------------- helpers ----------------

	private User newUser() {
		User u = new User();
		u.id = users.size() + 1;
		users.add(u);
		return u;
	}

	private User user(int id) {
		return id >= 1 && id <= users.size() ? users.get(id - 1) : null;
	}

	private Post post(int id) {
		return id >= 1 && id <= posts.size() ? posts.get(id - 1) : null;
	}

	private User byAccount(String account) {
		for (User u : users)
			if (!account.isEmpty() && account.equals(u.account))
				return u;
		return null;
	}

	private User byThird(String third) {
		for (User u : users)
			if (third.equals(u.third))
				return u;
		return null;
	}

	/** What anyone may see of a user (UserModel fields). */
	private JSONObject profile(User u) throws Exception {
		int score = 0;
		for (Post m : posts)
			if (m.uid == u.id)
				score++;
		for (Reply r : replies)
			if (r.uid == u.id)
				score++;
		return new JSONObject().put("id", u.id).put("lv", 1 + score / 10).put("score", score).put("sex", u.sex)
				.put("nickname", u.nickname).put("img", u.img).put("info", u.info);
	}

	/** The signed-in user's own UserModel, with the account and password the app keeps. */
	private String self(User u) throws Exception {
		return profile(u).put("account", u.account).put("password", u.password).toString();
	}

	private JSONObject msgbd(Post m, int isgroup) throws Exception {
		return new JSONObject().put("ID", m.id).put("uid", m.uid).put("isgroup", isgroup)
				.put("voice_length", m.voiceLength).put("title", m.title).put("img", m.img)
				.put("time", time(m.time)).put("voices", m.voices);
	}

	/** A page of the post's top-level replies, newest first, each with its replies nested in "list". */
	private JSONArray replyPage(int msgid, String pindex) throws Exception {
		List<Reply> top = new ArrayList<Reply>();
		for (int i = replies.size() - 1; i >= 0; i--)
			if (replies.get(i).msgid == msgid && replies.get(i).parentid == 0)
				top.add(replies.get(i));
		JSONArray arr = new JSONArray();
		for (Reply r : page(top, pindex))
			arr.put(reply(r));
		return arr;
	}

	private JSONObject reply(Reply r) throws Exception {
		User a = user(r.uid);
		JSONArray list = new JSONArray();
		for (Reply c : replies)
			if (c.parentid == r.id)
				list.put(reply(c));
		return new JSONObject().put("id", r.id).put("nickname", a == null ? "" : a.nickname)
				.put("img", a == null ? "" : a.img).put("msg", r.msg).put("time", time(r.time))
				.put("replyimg", r.replyimg).put("list", list);
	}

	/** Keeps an upload and returns the path it is served at. */
	private String store(String kind, Object[] file) {
		Matcher m = Pattern.compile("(\\.[A-Za-z0-9]{1,5})$").matcher(String.valueOf(file[0]));
		String path = "/upload/" + kind + started + "_" + (files.size() + 1) + (m.find() ? m.group(1) : "");
		files.put(path, (byte[]) file[1]);
		return path;
	}

	private static <T> List<T> page(List<T> list, String pindex) {
		int from = (Math.max(num(pindex), 1) - 1) * PAGE;
		return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(from + PAGE, list.size()));
	}

	private static String code(int code, String msg) {
		try {
			return new JSONObject().put("code", code).put("msg", msg).toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Metres between two points (haversine). */
	private static double dist(float lat1, float lng1, float lat2, float lng2) {
		double dlat = Math.toRadians(lat2 - lat1), dlng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dlat / 2) * Math.sin(dlat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dlng / 2) * Math.sin(dlng / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	private static String far(double m) {
		return m < 1000 ? Math.round(m) + "米" : String.format("%.1f公里", m / 1000);
	}

	private static String ago(long t) {
		long min = (now() - t) / 60000;
		return min < 1 ? "刚刚" : min < 60 ? min + "分钟前" : min < 1440 ? min / 60 + "小时前" : min / 1440 + "天前";
	}

	private static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
	}

	/** Wall-clock time (java.util.Date, not a System call the Robolectric sandbox may replace). */
	private static long now() {
		return new Date().getTime();
	}

	private static int num(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static float flo(String v) {
		try {
			return Float.parseFloat(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String s(String v) {
		return v == null ? "" : v;
	}

	private static String md5(String str) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	private static String about() {
		return "<html><head><meta charset=\"utf-8\"><title>关于</title></head><body>"
				+ "<h3>关于</h3><p>发现身边的人：附近的人、附近留言板、私聊、聊天室和谁是卧底。</p></body></html>";
	}
}
