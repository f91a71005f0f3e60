/*
 * SyncServer: a small stand-in for the app's sync server https://sync-server.example/DataExchange/sync.php,
 * which cannot be had. It is not that server: it is written from the app's own DBSync and DBCode, i.e. from
 * the form fields DBSync.PostData posts (user_name, password, action_type, data), the XML DBCode builds for
 * an upload and the records DBSync's parsers read from a reply. Plain JDK HttpsServer on 127.0.0.1:443,
 * started in-process by the tests and the start (StartApp). Its self-signed certificate for
 * sync-server.example is made by the build (pom.xml, keytool), and the test JVM reaches it through
 * -Djdk.net.hosts.file and -Djavax.net.ssl.trustStore, so DBSync's address stays as written.
 *
 * It starts with what stubs/syncserver/sync-server-data.xml holds and keeps everything in memory:
 *  11 sign-in: a user name and password of one of its accounts gets that account's UserData, CompanyData
 *     and ContentPersonData records; anything else gets "Error".
 *  1  athletes: stores the uploaded <Person> records by UID, answers with all athletes held (<ContentData>).
 *  5  activities: answers with the activities held, then their activity definitions.
 *  8  results: stores the uploaded <Event> and <ActivityMeasurement> records by id and answers with all held.
 * Actions 1, 5 and 8 also need the user name and password of an account, as the app posts them.
 */
package syncserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class SyncServer {
	/** Keystore and password made by the build (pom.xml); the data file the server starts with. */
	static final String KEYSTORE = System.getProperty("syncserver.keystore", "target/syncserver/server.p12");
	static final String STOREPASS = "changeit";
	static final String DATA = System.getProperty("syncserver.data", "stubs/syncserver/sync-server-data.xml");

	private static final Pattern FIELD = Pattern.compile("<(\\w+)>([^<]*)</\\1>");

	/** Accounts: password, UserData, CompanyData, ContentPersonData records. */
	private static final List<Map<String, Object>> accounts = new ArrayList<Map<String, Object>>();
	private static final Map<String, Map<String, String>> athletes = new LinkedHashMap<String, Map<String, String>>();
	private static final List<Map<String, String>> activities = new ArrayList<Map<String, String>>();
	private static final List<Map<String, String>> definitions = new ArrayList<Map<String, String>>();
	private static final Map<String, Map<String, String>> events = new LinkedHashMap<String, Map<String, String>>();
	private static final Map<String, Map<String, String>> measurements = new LinkedHashMap<String, Map<String, String>>();

	private static HttpsServer server;

	private SyncServer() {}

	/** Starts the server once per JVM (later calls do nothing). */
	public static synchronized void start() throws Exception {
		if (server != null || System.getProperty("syncserver.running") != null) return;
		load(new String(Files.readAllBytes(new File(DATA).toPath()), StandardCharsets.UTF_8));
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(KEYSTORE);
		keys.load(in, STOREPASS.toCharArray());
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, STOREPASS.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		// An engine made now sets up the TLS provider's tables while the JVM's own providers are first
		// (Robolectric puts Conscrypt first inside a test, whose EC parameters JSSE's tables fail on).
		ssl.createSSLEngine();
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/DataExchange/sync.php", SyncServer::handle);
		server.start();
		System.setProperty("syncserver.running", "127.0.0.1:443");
		System.out.println("Sync-server stand-in: https://sync-server.example/DataExchange/sync.php on 127.0.0.1:443");
	}

	private static void load(String xml) {
		for (String account : bodies(xml, "Account")) {
			Map<String, Object> a = new HashMap<String, Object>();
			a.put("Password", fields(account).get("Password"));
			for (String tag : new String[] {"UserData", "CompanyData", "ContentPersonData"}) {
				List<Map<String, String>> records = new ArrayList<Map<String, String>>();
				for (String body : bodies(account, tag)) records.add(fields(body));
				a.put(tag, records);
			}
			accounts.add(a);
		}
		xml = xml.replaceAll("(?s)<Account>.*?</Account>", "");
		storeAthletes(xml, "ContentData");
		for (String body : bodies(xml, "Activity")) activities.add(fields(body));
		// an ActivityMeasurement's own ActivityDefinition field is no definition record
		for (String body : bodies(xml.replaceAll("(?s)<ActivityMeasurement>.*?</ActivityMeasurement>", ""), "ActivityDefinition")) definitions.add(fields(body));
		storeResults(xml);
	}

	private static void handle(HttpExchange exchange) {
		try {
			Map<String, String> form = form(exchange.getRequestBody());
			String reply = answer(form.get("user_name"), form.get("password"), form.get("action_type"), form.get("data"));
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	static synchronized String answer(String user, String password, String action, String data) {
		Map<String, Object> account = account(user, password);
		if (account == null) return "Error";
		StringBuilder out = new StringBuilder("<SyncData>");
		if ("11".equals(action)) {
			for (String tag : new String[] {"UserData", "CompanyData", "ContentPersonData"}) write(out, tag, records(account, tag));
		} else if ("1".equals(action)) {
			storeAthletes(data == null ? "" : data, "Person");
			write(out, "ContentData", athletes.values());
		} else if ("5".equals(action)) {
			write(out, "Activity", activities);
			write(out, "ActivityDefinition", definitions);
		} else if ("8".equals(action)) {
			storeResults(data == null ? "" : data);
			out.append("<Events>");
			write(out, "Event", events.values());
			out.append("</Events><ActivityMeasurements>");
			write(out, "ActivityMeasurement", measurements.values());
			out.append("</ActivityMeasurements>");
		} else {
			return "Error";
		}
		return out.append("</SyncData>").toString();
	}

	private static Map<String, Object> account(String user, String password) {
		for (Map<String, Object> a : accounts) {
			for (Map<String, String> u : records(a, "UserData")) {
				if (u.get("UserName").equals(user) && a.get("Password").equals(password)) return a;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> records(Map<String, Object> account, String tag) {
		return (List<Map<String, String>>) account.get(tag);
	}

	private static void storeAthletes(String xml, String tag) {
		for (String body : bodies(xml, tag)) {
			Map<String, String> athlete = fields(body);
			if (athlete.get("UID") != null) athletes.put(athlete.get("UID"), athlete);
		}
	}

	private static void storeResults(String xml) {
		for (String body : bodies(xml, "Event")) {
			Map<String, String> event = fields(body);
			if (event.get("EventId") != null) events.put(event.get("EventId"), event);
		}
		for (String body : bodies(xml, "ActivityMeasurement")) {
			Map<String, String> m = fields(body);
			if (m.get("ActivityMeasurementId") != null) measurements.put(m.get("ActivityMeasurementId"), m);
		}
	}

	/** The athletes held (a copy), for a look at what the server stores. */
	public static synchronized Map<String, Map<String, String>> athletes() {
		return new LinkedHashMap<String, Map<String, String>>(athletes);
	}

	/** The results held (a copy), by ActivityMeasurementId. */
	public static synchronized Map<String, Map<String, String>> measurements() {
		return new LinkedHashMap<String, Map<String, String>>(measurements);
	}

	/** The texts between <tag> and </tag> (a complete record each; a record the upload broke off is skipped). */
	private static List<String> bodies(String xml, String tag) {
		List<String> out = new ArrayList<String>();
		Matcher m = Pattern.compile("(?s)<" + tag + ">(.*?)</" + tag + ">").matcher(xml);
		while (m.find()) out.add(m.group(1));
		return out;
	}

	private static Map<String, String> fields(String body) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		Matcher m = FIELD.matcher(body);
		while (m.find()) out.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
		return out;
	}

	private static void write(StringBuilder out, String tag, Iterable<Map<String, String>> records) {
		for (Map<String, String> r : records) {
			out.append('<').append(tag).append('>');
			for (Map.Entry<String, String> f : r.entrySet()) {
				String v = f.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
				out.append('<').append(f.getKey()).append('>').append(v).append("</").append(f.getKey()).append('>');
			}
			out.append("</").append(tag).append('>');
		}
	}

	/** application/x-www-form-urlencoded; DBSync's UrlEncodedFormEntity sends ISO-8859-1. */
	private static Map<String, String> form(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
		Map<String, String> out = new HashMap<String, String>();
		for (String pair : buf.toString("ISO-8859-1").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), "ISO-8859-1"), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
		}
		return out;
	}
}
