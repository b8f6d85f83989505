package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.taltetec.G4100.crypto.AesCipher;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the vendor's sign-in and provisioning service, for running the program on this
 * machine: it answers the program's own LoginClient and AgentApiClient, and serves as its version
 * server (the list of published versions, system property g4100.updateServer), notice server
 * (no notice: g4100.noticeServer) and host of the HTML editor's files (g4100.editorServer). One user, one
 * installation and its company database come from a properties file (first argument, by default
 * stubs/signin.properties). The user has no second factor and the installation lists no paid
 * modules. It listens on 127.0.0.1 at the file's port; the program finds it through the system
 * property g4100.loginServer.
 */
public class SignInServer {

	final Properties settings;

	public SignInServer(Properties settings) {
		this.settings = settings;
	}

	public static void main(String[] args) throws IOException {
		Properties settings = new Properties();
		try (FileReader reader = new FileReader(args.length > 0 ? args[0] : "stubs/signin.properties", StandardCharsets.UTF_8)) {
			settings.load(reader);
		}
		HttpServer server = new SignInServer(settings).start();
		System.out.println("sign-in stand-in listening on port " + server.getAddress().getPort());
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
			if (!staticFile(exchange))
				publishedVersions(exchange);
			return;
		}
		JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String path = exchange.getRequestURI().getPath();
		boolean signedIn = settings.getProperty("email").equalsIgnoreCase(request.optString("email"))
				&& settings.getProperty("password").equals(request.optString("password"));
		if (!signedIn)
			reply(exchange, 401, new JSONObject());
		else if (path.equals("/login/mfa-options"))
			reply(exchange, 200, new JSONObject().put("methods", new JSONArray()));
		else if (path.equals("/login/installations"))
			reply(exchange, 200, new JSONObject().put("installations", new JSONArray().put(new JSONObject()
					.put("id", Long.parseLong(settings.getProperty("installation.id")))
					.put("tenant", Long.parseLong(settings.getProperty("installation.tenant")))
					.put("name", settings.getProperty("installation.name")))));
		else if (path.equals("/agent/config") && settings.getProperty("installation.tenant").equals(String.valueOf(request.optLong("tenant"))))
			reply(exchange, 200, new JSONObject().put("config", AesCipher.encrypt(configuration().toString())));
		else
			reply(exchange, 404, new JSONObject());
	}

	/** The installation's settings in the form AppConfig.loadConfig reads; its file storage on FTP (type 1), no modules. */
	JSONObject configuration() {
		return new JSONObject().put("codAgente", Long.parseLong(settings.getProperty("agent.code")))
				.put("avisoEntrada", "").put("urlAPI", "").put("tipoBD", 1)
				.put("urlBD", settings.getProperty("db.host")).put("portBD", settings.getProperty("db.port"))
				.put("userBD", settings.getProperty("db.user")).put("passBD", settings.getProperty("db.password"))
				.put("bdBD", settings.getProperty("db.name")).put("tipoNube", 1)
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
