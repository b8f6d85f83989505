package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

/**
 * Stand-in for four outside web services the program looks things up in, listening on 127.0.0.1
 * at lookups.port of stubs/signin.properties:
 * - the e-mail address check (search/WebSearch.isEmailValid, system property g4100.mailCheckServer):
 *   testMail.php answers 1 when the address's syntax is right and its domain resolves, else 0;
 * - the image search (search/BusyDialogThread, g4100.imageSearchServer): /search answers a page of
 *   twenty results for the query, each a thumbnail drawn with the query's text and number, linked
 *   to a page (/page) that shows the same picture in a larger size (/image);
 * - the plant-protection products registry (search/WebSearch.searchProducts,
 *   g4100.plantRegistryServer): proexi.asp answers the rows of the data file lookups.registry
 *   (tab separated: registry number, name, formulation, holder) whose number is cod, or whose name
 *   holds nom, in the registry's table form;
 * - the mail AutoConfig of a domain and its directory (mail/EmailComposer, g4100.autoconfigServer
 *   and g4100.autoconfigDirectory): for a domain of this machine (one that resolves to one of its
 *   addresses) the POP3 and SMTP servers of that domain, at the ports that answer there (the plain
 *   ones when none does); any other domain gets a 404.
 */
public class WebLookups {

	final List<String> registry;

	public WebLookups(Properties settings) throws IOException {
		registry = Files.readAllLines(Path.of(settings.getProperty("lookups.registry", "stubs/plant-registry.txt")), StandardCharsets.UTF_8)
				.stream().filter(line -> !line.isBlank() && !line.startsWith("#")).toList();
	}

	public static void main(String[] args) throws IOException {
		System.out.println("web lookups stand-in listening on port " + start(SignInServer.settings(args)).getAddress().getPort());
	}

	/** Starts serving on 127.0.0.1 at the settings' lookups.port (0: any free port). */
	public static HttpServer start(Properties settings) throws IOException {
		return serve(settings, "lookups.port", new WebLookups(settings)::handle);
	}

	/** Serves all paths with handler on 127.0.0.1 at the settings' port under portKey (0: any free port). */
	static HttpServer serve(Properties settings, String portKey, HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(settings.getProperty(portKey, "0"))), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String self = "http://" + exchange.getRequestHeaders().getFirst("Host");
		if (path.endsWith("/testMail.php")) {
			send(exchange, 200, "text/plain", validEmail(query.getOrDefault("email", "")) ? "1" : "0", StandardCharsets.UTF_8);
		} else if (path.equals("/search")) {
			String q = query.getOrDefault("q", "");
			int first = Integer.parseInt(query.getOrDefault("start", "0"));
			StringBuilder html = new StringBuilder("<html><body><h1>" + text(q) + "</h1>\n");
			for (int n = first + 1; n <= first + 20; n++) {
				String picture = "q=" + URLEncoder.encode(q, StandardCharsets.UTF_8) + "&n=" + n;
				// the page link as the search engine wraps it: ?, =, & and % of the address escaped
				String page = (self + "/page?" + picture).replace("%", "%25").replace("?", "%3F").replace("=", "%3D").replace("&", "%26");
				html.append("<a href=\"/url?sa=i&amp;url=").append(page).append("&amp;psig=").append(n).append("\"><img src=\"")
						.append(self).append("/image?").append(picture).append("&w=192\"></a>\n");
			}
			send(exchange, 200, "text/html", html.append("</body></html>").toString(), StandardCharsets.UTF_8);
		} else if (path.equals("/page")) {
			send(exchange, 200, "text/html", "<html><body><h1>" + text(query.getOrDefault("q", "")) + "</h1><img src=\"/image?q="
					+ URLEncoder.encode(query.getOrDefault("q", ""), StandardCharsets.UTF_8) + "&n=" + query.get("n") + "&w=640\"></body></html>", StandardCharsets.UTF_8);
		} else if (path.equals("/image")) {
			sendBytes(exchange, 200, "image/png", image(query.getOrDefault("q", ""), query.getOrDefault("n", "1"), Integer.parseInt(query.getOrDefault("w", "192"))));
		} else if (path.endsWith("/proexi.asp")) {
			String cod = query.getOrDefault("cod", "").trim(), nom = query.getOrDefault("nom", "").trim().toLowerCase();
			StringBuilder html = new StringBuilder("<html><body><table>\n");
			int row = 0;
			for (String line : registry) {
				String[] p = line.split("\t");
				if (cod.isEmpty() ? !nom.isEmpty() && p[1].toLowerCase().contains(nom) : p[0].equals(cod)) {
					html.append("<tr class=\"").append(row++ % 2 == 0 ? "odd" : "even").append("\">");
					for (String cell : p)
						html.append("<td><span class=\"dato\">").append(text(cell)).append("</span></td>");
					html.append("</tr>\n");
				}
			}
			send(exchange, 200, "text/html; charset=iso-8859-15", html.append("</table></body></html>").toString(), Charset.forName("ISO-8859-15"));
		} else if (path.equals("/mail/config-v1.1.xml") || path.startsWith("/v1.1/")) {
			String domain = path.startsWith("/v1.1/") ? path.substring(6) : query.getOrDefault("emailaddress", "").replaceAll("^.*@", "");
			if (!local(domain)) {
				send(exchange, 404, "text/plain", "no configuration for " + domain, StandardCharsets.UTF_8);
				return;
			}
			String[] pop = open(domain, 995) ? new String[] {"995", "SSL"} : new String[] {"110", "plain"};
			String[] smtp = open(domain, 465) ? new String[] {"465", "SSL"} : open(domain, 587) ? new String[] {"587", "STARTTLS"} : new String[] {"25", "plain"};
			send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<clientConfig version=\"1.1\">\n  <emailProvider id=\"" + domain + "\">\n"
					+ "    <domain>" + domain + "</domain>\n"
					+ "    <incomingServer type=\"pop3\">\n      <hostname>" + domain + "</hostname>\n      <port>" + pop[0] + "</port>\n      <socketType>" + pop[1]
					+ "</socketType>\n      <username>%EMAILADDRESS%</username>\n      <authentication>password-cleartext</authentication>\n    </incomingServer>\n"
					+ "    <outgoingServer type=\"smtp\">\n      <hostname>" + domain + "</hostname>\n      <port>" + smtp[0] + "</port>\n      <socketType>" + smtp[1]
					+ "</socketType>\n      <username>%EMAILADDRESS%</username>\n      <authentication>password-cleartext</authentication>\n    </outgoingServer>\n"
					+ "  </emailProvider>\n</clientConfig>\n", StandardCharsets.UTF_8);
		} else {
			send(exchange, 404, "text/plain", "not found", StandardCharsets.UTF_8);
		}
	}

	/** An address of one @, a local part of the allowed characters and a domain of labels that resolves. */
	static boolean validEmail(String email) {
		if (!email.matches("[A-Za-z0-9!#$%&'*+/=?^_`{|}~.-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*") || email.contains("..") || email.startsWith("."))
			return false;
		try {
			InetAddress.getByName(email.substring(email.indexOf('@') + 1));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Whether the domain resolves to an address of this machine. */
	static boolean local(String domain) {
		try {
			InetAddress address = InetAddress.getByName(domain);
			return address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null;
		} catch (IOException e) {
			return false;
		}
	}

	static boolean open(String host, int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** A picture of the query's text and its number, w wide and three quarters of that high. */
	static byte[] image(String q, String n, int w) throws IOException {
		BufferedImage image = new BufferedImage(w, w * 3 / 4, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Math.abs((q + n).hashCode()) % 0xffffff));
		g.fillRect(0, 0, w, w * 3 / 4);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, w / 12));
		g.drawString(q, w / 16, w * 3 / 8);
		g.drawString("#" + n, w / 16, w * 9 / 16);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&"))
				if (pair.contains("="))
					query.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
		return query;
	}

	static String text(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void send(HttpExchange exchange, int status, String type, String body, Charset charset) throws IOException {
		sendBytes(exchange, status, type, body.getBytes(charset));
	}

	static void sendBytes(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
