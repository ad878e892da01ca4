/*
 * Stand-in for the app's HTTP server (interface5/d_android_interface.php and its pages), which can't
 * be had here. It keeps accounts in memory and does the work of each action the app posts; the SMS
 * gateway is a plain stand-in that prints each message, the call exchange places no call, and the
 * card billing answers unpaid for every card but those a test registers with addCard.
 * The app reaches it through the JVM's proxy setting (http.proxyHost/http.proxyPort).
 * Run alone: java stubs/AppServer.java <port>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppServer {

	static final String VERSION = "1.0";

	static class Account {
		String pass, bindphone = "", expired, sippwd;
		BigDecimal balance = new BigDecimal("0.00");
		List<String[]> records = new ArrayList<String[]>();	// number, time, kind
	}

	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, String> authcodes = new HashMap<String, String>();
	private final Map<String, String[]> cards = new HashMap<String, String[]>();	// cardid -> pass, type, value
	private final SecureRandom random = new SecureRandom();
	private final PrintStream out;
	private final HttpServer server;

	private AppServer(int port, PrintStream out) throws IOException {
		this.out = out;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static AppServer start(int port, PrintStream out) throws IOException {
		return new AppServer(port, out);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** A card that the billing stand-in accepts once (tests only). */
	public synchronized void addCard(String cardid, String cardpass, String cardtype, String value) {
		cards.put(cardid, new String[] { cardpass, cardtype, value });
	}

	public static void main(String[] args) throws IOException {
		AppServer s = start(Integer.parseInt(args[0]), System.out);
		System.out.println("app server stand-in on 127.0.0.1:" + s.port());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, String> p = form(ex.getRequestMethod().equals("POST") ? new String(body, StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery());
		String type = "text/html; charset=utf-8", answer;
		if (path.equals("/interface5/announ.php")) {
			answer = page("系统公告", "<p>欢迎使用 WMtel 网络电话。</p>");
		} else if (path.equals("/interface5/about.php")) {
			answer = page("关于我们", "<p>WMtel 网络电话 " + VERSION + "</p>");
		} else if (path.equals("/interface5/d_android_interface.php") && ex.getRequestMethod().equals("GET")) {
			answer = records(p.get("username"), p.get("passwd"));
		} else if (path.equals("/interface5/d_android_interface.php")) {
			type = "text/xml; charset=utf-8";
			answer = action(p);
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private static Map<String, String> form(String s) {
		Map<String, String> p = new HashMap<String, String>();
		if (s == null) return p;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	private String action(Map<String, String> p) {
		String action = p.getOrDefault("action", ""), user = p.getOrDefault("username", "");
		Account a = accounts.get(user);
		switch (action) {
		case "getauth":
			if (a != null) return xml("errormsg", "获取验证码|该号码已注册");
			String code = String.format("%04d", random.nextInt(10000));
			authcodes.put(user, code);
			sms(user, "您的注册验证码是 " + code);
			return xml("ok", "获取验证码|验证码已发送，请查收短信");
		case "reg":
			if (a != null) return xml("errormsg", "注册|该号码已注册");
			if (!p.getOrDefault("authcode", "").equals(authcodes.get(user))) return xml("errormsg", "注册|验证码不正确");
			authcodes.remove(user);
			a = new Account();
			a.pass = p.getOrDefault("userpass", "");
			a.sippwd = Integer.toHexString(random.nextInt());
			Calendar c = Calendar.getInstance();
			c.add(Calendar.YEAR, 1);
			a.expired = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
			accounts.put(user, a);
			return xml("regok", "注册|注册成功");
		case "getpwd":
			if (a == null) return xml("errormsg", "找回密码|该号码未注册");
			sms(user, "您的密码是 " + a.pass);
			return xml("ok", "找回密码|密码已发送到您的手机");
		case "isupdate":
			if (new BigDecimal(p.getOrDefault("version", "0")).compareTo(new BigDecimal(VERSION)) >= 0) return xml("noupdate", "检查更新|当前已是最新版本");
			return xml("update", "检查更新|有新版本 " + VERSION);
		}
		if (a == null || !a.pass.equals(p.get("userpass"))) return xml("errormsg", "登录|帐号或密码错误");
		switch (action) {
		case "login":
		case "getinfo":
			return xml("ok", "登录|登录成功", "dnid", user, "passsec", "0", "balance", a.balance.toPlainString(), "bindphone", a.bindphone,
					"expired", a.expired, "callerid", user, "sipid", user, "sippwd", a.sippwd, "sipserver", "sip.example");
		case "editpass":
			if (!a.pass.equals(p.get("oldpass"))) return xml("errormsg", "修改密码|原密码不正确");
			a.pass = p.getOrDefault("newpass", "");
			return xml("ok", "修改密码|密码修改成功");
		case "setbindphone":
			a.bindphone = p.getOrDefault("bindphone", "");
			return xml("ok", "绑定手机|" + (a.bindphone.isEmpty() ? "已解除绑定" : "绑定成功"));
		case "callback":
		case "softcall":
			a.records.add(new String[] { p.getOrDefault("phone", ""), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), action });
			return xml("ok", "呼叫|正在为您接通");
		case "hangupcall":
			return xml("ok", "挂断|已挂断");
		case "cardacct":
			String[] card = cards.get(p.getOrDefault("cardid", ""));
			if (card == null || !card[0].equals(p.get("cardpass")) || !card[1].equals(p.get("cardtype"))) return xml("errormsg", "充值|充值卡无效");
			cards.remove(p.get("cardid"));
			a.balance = a.balance.add(new BigDecimal(card[2]));
			return xml("ok", "充值|充值成功，当前余额 " + a.balance.toPlainString() + " 元");
		default:
			return xml("errormsg", "错误|未知的请求");
		}
	}

	private void sms(String number, String text) {
		out.println("SMS to " + number + ": " + text);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String xml(String stats, String msg, String... fields) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><stats>" + stats + "</stats><msg>" + esc(msg) + "</msg>");
		for (int i = 0; i < fields.length; i += 2) sb.append('<').append(fields[i]).append('>').append(esc(fields[i + 1])).append("</").append(fields[i]).append('>');
		return sb.append("</root>").toString();
	}

	private static String page(String title, String content) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + content + "</body></html>";
	}

	private String records(String user, String pass) {
		Account a = accounts.get(user);
		if (a == null || !a.pass.equals(pass)) return page("通话记录", "<p>帐号或密码错误</p>");
		StringBuilder sb = new StringBuilder("<table><tr><th>号码</th><th>时间</th><th>方式</th></tr>");
		for (String[] r : a.records) sb.append("<tr><td>" + esc(r[0]) + "</td><td>" + r[1] + "</td><td>" + r[2] + "</td></tr>");
		return page("通话记录", sb.append("</table>").toString());
	}
}
