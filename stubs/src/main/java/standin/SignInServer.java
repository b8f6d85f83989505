package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.taltetec.G4100.crypto.AesCipher;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the vendor's sign-in and provisioning service, for running the program on this
 * machine: it answers the program's own LoginClient and AgentApiClient, and serves as its version
 * server (the list of published versions, system property g4100.updateServer), notice server
 * (no notice: g4100.noticeServer) and host of the HTML editor's files (g4100.editorServer). One user,
 * its installations (one, or two with installation2.*) and their company databases come from a
 * properties file (first argument, by default stubs/signin.properties). With mfa=email the user
 * has an e-mail second factor: the code is "sent" by writing it to standard output (run.sh keeps it
 * in target/signin.log), and until it is checked the installations and their settings are refused
 * (403). The installations list no paid modules. It listens on 127.0.0.1 at the file's port; the
 * program finds it through the system property g4100.loginServer. It also answers the program's
 * clients of the vendor's other services (system properties g4100.apiServer and
 * g4100.contactService): see VendorServices.
 */
public class SignInServer {

	final Properties settings;
	final SecureRandom random = new SecureRandom();
	/** The second-factor code last sent, until it is used. */
	String code;
	/** The second-factor tokens handed out, and until when each stands for the second factor. */
	final Map<String, Long> tokens = new HashMap<>();

	/** The vendor's other services on the same server: documentation, news, AI services and push notices. */
	final VendorServices services;

	public SignInServer(Properties settings) {
		this.settings = settings;
		services = new VendorServices(settings);
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = new SignInServer(settings(args)).start();
		System.out.println("sign-in stand-in listening on port " + server.getAddress().getPort());
	}

	/** The stand-ins' settings: the file the first argument names, by default stubs/signin.properties. */
	public static Properties settings(String[] args) throws IOException {
		Properties settings = new Properties();
		try (FileReader reader = new FileReader(args.length > 0 ? args[0] : "stubs/signin.properties", StandardCharsets.UTF_8)) {
			settings.load(reader);
		}
		return settings;
	}

	/** Starts serving on 127.0.0.1 at the settings' port (0: any free port). */
	public HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(settings.getProperty("port", "0"))), 0);
		server.createContext("/", this::handle);
		server.start();
		return server;
	}

	void handle(HttpExchange exchange) throws IOException {
		if (exchange.getRequestMethod().equals("GET")) {
			if (exchange.getRequestURI().getPath().startsWith("/docs/asset/"))
				services.asset(exchange);
			else if (exchange.getRequestURI().getPath().equals("/translate_a/single"))
				services.translation(exchange);
			else if (exchange.getRequestURI().getPath().startsWith("/remote.php/webdav/"))
				services.recording(exchange);
			else if (!staticFile(exchange))
				publishedVersions(exchange);
			return;
		}
		JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String path = exchange.getRequestURI().getPath();
		if (!path.startsWith("/login/") && !path.startsWith("/agent/")) {
			if (services.contacts(exchange, path, request))
				return;
			JSONObject answer = services.answer(path, request);
			reply(exchange, answer == null ? 404 : 200, answer == null ? new JSONObject() : answer);
			return;
		}
		String email = settings.getProperty("email"), method = settings.getProperty("mfa", "");
		boolean signedIn = email.equalsIgnoreCase(request.optString("email"))
				&& settings.getProperty("password").equals(request.optString("password"));
		Long expiry = tokens.get(request.optString("token"));
		boolean secondFactorMissing = !method.isEmpty() && (expiry == null || expiry < System.currentTimeMillis());
		if (!signedIn)
			reply(exchange, 401, new JSONObject());
		else if (path.equals("/login/mfa-options"))
			reply(exchange, 200, new JSONObject().put("methods", method.isEmpty() ? new JSONArray() : new JSONArray().put(method)));
		else if (path.equals("/login/mfa-send") && !method.isEmpty() && method.equals(request.optString("method"))) {
			code = String.format("%06d", random.nextInt(1000000));
			// the e-mail it would send, written to its log (run.sh: target/signin.log)
			System.out.println("e-mail to " + email + ": verification code " + code);
			reply(exchange, 200, new JSONObject().put("destination", email.charAt(0) + "***" + email.substring(email.indexOf('@'))));
		} else if (path.equals("/login/mfa-validate") && code != null && code.equals(request.optString("code"))) {
			code = null;
			String token = new BigInteger(130, random).toString(32);
			// a trusted device's token stands for the second factor for 30 days, any other for the day's session
			tokens.put(token, System.currentTimeMillis() + (request.optBoolean("trustDevice") ? 30 : 1) * 86400000L);
			reply(exchange, 200, new JSONObject().put("token", token));
		} else if (path.startsWith("/login/mfa-") || secondFactorMissing)
			reply(exchange, 403, new JSONObject());
		else if (path.equals("/login/installations")) {
			JSONArray installations = new JSONArray();
			for (String prefix : new String[] { "installation.", "installation2." })
				if (!settings.getProperty(prefix + "id", "").isEmpty())
					installations.put(new JSONObject().put("id", Long.parseLong(settings.getProperty(prefix + "id")))
							.put("tenant", Long.parseLong(settings.getProperty(prefix + "tenant")))
							.put("name", settings.getProperty(prefix + "name")));
			reply(exchange, 200, new JSONObject().put("installations", installations));
		} else if (path.equals("/agent/config") && database(request.optLong("tenant")) != null)
			reply(exchange, 200, new JSONObject().put("config", AesCipher.encrypt(configuration(database(request.optLong("tenant"))).toString())));
		else
			reply(exchange, 404, new JSONObject());
	}

	/** The company database of the user's installation with this tenant, or null. */
	String database(long tenant) {
		if (settings.getProperty("installation.tenant").equals(String.valueOf(tenant)))
			return settings.getProperty("db.name");
		return String.valueOf(tenant).equals(settings.getProperty("installation2.tenant")) ? settings.getProperty("installation2.db.name") : null;
	}

	/** An installation's settings in the form AppConfig.loadConfig reads: its company database, its file storage on FTP (type 1), no modules. */
	JSONObject configuration(String database) {
		return new JSONObject().put("codAgente", Long.parseLong(settings.getProperty("agent.code")))
				.put("avisoEntrada", "").put("urlAPI", "").put("tipoBD", 1)
				.put("urlBD", settings.getProperty("db.host")).put("portBD", settings.getProperty("db.port"))
				.put("userBD", settings.getProperty("db.user")).put("passBD", settings.getProperty("db.password"))
				.put("bdBD", database).put("tipoNube", 1)
				.put("urlFTP", settings.getProperty("ftp.host")).put("userFTP", settings.getProperty("ftp.user")).put("passFTP", settings.getProperty("ftp.password"))
				.put("awsRegion", "").put("awsBucket", "").put("awsPrefix", "").put("awsKeyId", "").put("awsKeySecret", "")
				.put("modulos", new JSONArray().toString());
	}

	/**
	 * The version list VersionManager reads: the published base version (settings' updates.base)
	 * and its hash, one line each under %BASE%. Any other page: not found.
	 */
	void publishedVersions(HttpExchange exchange) throws IOException {
		byte[] bytes = ("%BASE%\n" + settings.getProperty("updates.base") + "\n" + settings.getProperty("updates.base.md5", "") + "\n").getBytes(StandardCharsets.UTF_8);
		boolean found = exchange.getRequestURI().getPath().equals("/version01.php");
		exchange.sendResponseHeaders(found ? 200 : 404, found ? bytes.length : -1);
		if (found)
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		exchange.close();
	}

	/**
	 * Serves the file at the request's path in the folder named by the settings' files (the
	 * editor's scripts, g4100.editorServer); false when there is none.
	 */
	boolean staticFile(HttpExchange exchange) throws IOException {
		Path folder = Path.of(settings.getProperty("files", "target/editor")).toAbsolutePath().normalize();
		Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
		if (!file.startsWith(folder) || !Files.isRegularFile(file))
			return false;
		exchange.getResponseHeaders().add("Content-Type",
				Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(file.getFileName().toString()), "application/octet-stream"));
		exchange.sendResponseHeaders(200, Files.size(file));
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file, out);
		}
		return true;
	}

	static void reply(HttpExchange exchange, int status, JSONObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
