package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the vendor's service server (documentation, portal news, AI services, push
 * notices), part of standin.SignInServer, which hands it every request outside sign-in and
 * provisioning. The help topics, the changelog and the news come from a small data file in stubs/
 * (the settings' help, by default stubs/help.json); the rest is worked out from each request: an
 * image drawn with the prompt's text at the size asked, a summary of the text's first two
 * sentences, the writing assistant's text with its sentences tidied, a transcription that gives
 * the audio's length, push notices accepted and written to standard output (the log).
 * <p>
 * It also stands in for two outside services the program reaches at their own address settings:
 * the translation service (g4100.translateServer), which can't be rebuilt and so gives the text
 * back as its translation, and the call recordings' WebDAV drive (g4100.recordingServer), which
 * serves each recording asked from a folder (the settings' recordings), 404 when it isn't there.
 * <p>
 * And it is the vendor's support contacts service (g4100.contactService: listarContactos.php,
 * verContacto.php, nuevoContacto.php, agregarMensaje.php, resolverContacto.php, verFichero.php),
 * which keeps each installation's contacts, their messages and their attachments while it runs.
 */
public class VendorServices {

	final Properties settings;
	/** The data file's content: temas, novedades and noticias. */
	JSONObject data;
	/** The support contacts, by id: id, instalacion, asunto, situacion, fecha and mensajes. */
	final Map<Long, JSONObject> contacts = new ConcurrentHashMap<>();
	/** The contacts' attachments, by the id their message names. */
	final Map<Long, byte[]> files = new ConcurrentHashMap<>();
	final AtomicLong lastId = new AtomicLong();

	public VendorServices(Properties settings) {
		this.settings = settings;
		load();
	}

	/** Reads the data file again (also the server's cache clearing). */
	void load() {
		try {
			data = new JSONObject(Files.readString(Path.of(settings.getProperty("help", "stubs/help.json"))));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Answers a call of the support contacts service (a signed request: its pack names the user,
	 * the installation and the call's params); false when path is none of its calls. The
	 * situations: 1 new, 4 being worked on (the user wrote after the support staff), 5 waiting for
	 * the user (the staff wrote), 6 completed (resolved), 2 reopened.
	 */
	boolean contacts(HttpExchange exchange, String path, JSONObject request) throws IOException {
		if (!request.has("pack"))
			return false;
		JSONObject pack = new JSONObject(request.getString("pack")), params = pack.getJSONObject("params");
		long installation = pack.getLong("instalacion");
		JSONObject contact = contacts.get(params.optLong("id", -1));
		if (contact != null && contact.getLong("instalacion") != installation)
			contact = null;
		switch (path) {
		case "/listarContactos.php":
			String text = params.optString("buscar").trim().toLowerCase(Locale.ROOT);
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject each : contacts.values())
				if (each.getLong("instalacion") == installation && each.getJSONArray("mensajes").length() > 0
						&& (each.getString("asunto") + " " + each.getJSONArray("mensajes")).toLowerCase(Locale.ROOT).contains(text))
					found.add(new JSONObject().put("id", each.getLong("id")).put("situacion", each.getInt("situacion"))
							.put("asunto", each.getString("asunto")).put("fecha", each.getLong("fecha")));
			found.sort(Comparator.comparingLong((JSONObject each) -> each.getLong("fecha")).reversed());
			byte[] bytes = new JSONArray(found).toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
			return true;
		case "/nuevoContacto.php":
			contact = new JSONObject().put("id", lastId.incrementAndGet()).put("instalacion", installation).put("usuario", pack.getString("usuario"))
					.put("asunto", "").put("situacion", 1).put("fecha", System.currentTimeMillis()).put("mensajes", new JSONArray());
			contacts.put(contact.getLong("id"), contact);
			SignInServer.reply(exchange, 200, new JSONObject().put("id", contact.getLong("id")));
			return true;
		case "/agregarMensaje.php":
			if (contact == null)
				break;
			// an attachment ("##img##" data or "##fic##" name "##" data, then "@@" text) is kept apart, its message naming it by id
			String message = params.getString("texto"), caption = message.contains("@@") ? message.substring(message.indexOf("@@")) : "";
			if (message.startsWith("##")) {
				String body = message.substring(7, message.length() - caption.length()), name = body.contains("##") ? body.substring(0, body.indexOf("##") + 2) : "";
				files.put(lastId.incrementAndGet(), Base64.getDecoder().decode(body.substring(name.length())));
				message = message.substring(0, 7) + name + lastId.get() + caption;
			}
			boolean staff = params.has("agente");
			synchronized (contact) {
				if (contact.getString("asunto").isEmpty())
					contact.put("asunto", caption.isEmpty() ? message.startsWith("##fic##") ? message.substring(7, message.lastIndexOf("##")) : "Imagen" : caption.substring(2, Math.min(caption.length(), 62)));
				contact.put("fecha", System.currentTimeMillis()).put("situacion", staff ? 5 : contact.getInt("situacion") == 1 ? 1 : 4);
				contact.getJSONArray("mensajes").put(new JSONObject().put("fecha", contact.getLong("fecha")).put("remitente", params.optLong("agente"))
						.put("nombre", staff ? "Técnico " + params.get("agente") : pack.getString("usuario")).put("texto", message));
			}
			SignInServer.reply(exchange, 200, new JSONObject());
			return true;
		case "/resolverContacto.php":
			if (contact == null)
				break;
			contact.put("situacion", params.getInt("resultado") == 1 ? 6 : 2);
			SignInServer.reply(exchange, 200, new JSONObject());
			return true;
		case "/verContacto.php":
			if (contact == null)
				break;
			SignInServer.reply(exchange, 200, contact);
			return true;
		case "/verFichero.php":
			byte[] file = files.get(params.optLong("id"));
			if (file == null)
				break;
			exchange.sendResponseHeaders(200, file.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(file);
			}
			return true;
		default:
			return false;
		}
		SignInServer.reply(exchange, 404, new JSONObject());
		return true;
	}

	/** The answer to a request at path, or null: not found. */
	JSONObject answer(String path, JSONObject request) throws IOException {
		JSONArray topics = data.getJSONArray("temas"), list = new JSONArray();
		switch (path) {
		case "/docs/menu":
			for (int i = 0; i < topics.length(); i++) {
				JSONObject topic = topics.getJSONObject(i);
				if (topic.has("posicion_menu"))
					list.put(new JSONObject().put("posicion_menu", topic.getString("posicion_menu")).put("cod", String.valueOf(topic.getInt("cod")))
							.put("nombre", topic.getString("nombre")).put("hay_texto_corto", !topic.getString("texto_corto").isEmpty()));
			}
			return new JSONObject().put("data", list);
		case "/docs/changelog":
			return new JSONObject().put("data", data.getJSONArray("novedades"));
		case "/docs/search":
			String text = request.getString("texto").toLowerCase(Locale.ROOT);
			for (int i = 0; i < topics.length(); i++) {
				JSONObject topic = topics.getJSONObject(i);
				if ((topic.getString("nombre") + " " + topic.getString("texto_corto") + " " + topic.getString("texto_largo")).toLowerCase(Locale.ROOT).contains(text))
					list.put(new JSONObject().put("cod", String.valueOf(topic.getInt("cod"))).put("nombre", topic.getString("nombre"))
							.put("texto_corto", topic.getString("texto_corto")).put("texto_largo", !topic.getString("texto_largo").isEmpty()));
			}
			return new JSONObject().put("data", list);
		case "/docs/topic":
			for (int i = 0; i < topics.length(); i++) {
				JSONObject topic = topics.getJSONObject(i);
				if (request.has("cod") ? topic.getInt("cod") == request.getInt("cod") : topic.getString("referencia").equals(request.getString("referencia")))
					return new JSONObject().put("data", list.put(topic));
			}
			System.out.println("no help topic " + request);
			return null;
		case "/portal/news":
			JSONArray news = data.getJSONArray("noticias");
			for (int i = 0; i < news.length() && (request.getBoolean("todas") || i < 3); i++)
				list.put(news.get(i));
			return new JSONObject().put("data", list);
		case "/server/clear-cache":
			load();
			return new JSONObject();
		case "/ai/images":
			String[] size = request.getString("tamano").split("x");
			for (int i = 0; i < request.getInt("cantidad"); i++)
				list.put(Base64.getEncoder().encodeToString(drawing(request.getString("prompt"), Integer.parseInt(size[0]), Integer.parseInt(size[1]), i)));
			return new JSONObject().put("data", list);
		case "/ai/summary":
			Matcher sentences = Pattern.compile("[^.!?]+[.!?]*").matcher(request.getString("texto").replaceAll("\\s+", " ").trim());
			StringBuilder summary = new StringBuilder();
			for (int i = 0; i < 2 && sentences.find(); i++)
				summary.append(sentences.group().trim()).append(' ');
			return new JSONObject().put("texto", summary.toString().trim());
		case "/ai/writing":
			return new JSONObject().put("texto", tidy(request.getString("texto")));
		case "/ai/transcription":
			try {
				AudioFileFormat format = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(Base64.getDecoder().decode(request.getString("audio"))));
				return new JSONObject().put("texto", String.format(Locale.ROOT, "[Grabación de %.1f segundos]", format.getFrameLength() / format.getFormat().getFrameRate()));
			} catch (Exception e) {
				return null;
			}
		case "/push/status":
			return new JSONObject().put("conectado", true);
		case "/push/send":
			System.out.println("push to user " + request.getLong("usuario") + ": " + request.getString("titulo") + " - " + request.getString("texto")
					+ " (" + request.getString("enlace") + ")");
			return new JSONObject().put("enviado", true);
		default:
			return null;
		}
	}

	/**
	 * The text with its sentences tidied: spaces collapsed, none before punctuation and one after
	 * it, each sentence begun with a capital. HTML tags are kept as they are; a paragraph or line
	 * break begins a sentence.
	 */
	static String tidy(String text) {
		StringBuilder out = new StringBuilder();
		boolean start = true;
		for (String part : text.split("(?=<)|(?<=>)")) {
			if (part.startsWith("<")) {
				out.append(part);
				start |= part.matches("(?i)</?(p|div|br|li)\\b.*");
				continue;
			}
			part = part.replaceAll("\\s+", " ").replaceAll(" ([.,;:!?])", "$1").replaceAll("([.,;:!?])(\\p{L})", "$1 $2");
			StringBuilder tidied = new StringBuilder();
			for (char c : part.toCharArray()) {
				if (start && Character.isLetter(c)) {
					c = Character.toUpperCase(c);
					start = false;
				}
				start |= c == '.' || c == '!' || c == '?';
				tidied.append(c);
			}
			out.append(tidied);
		}
		return out.toString().trim();
	}

	/** A PNG of width by height: the text written on a background whose colour comes from the text and the image's number. */
	static byte[] drawing(String text, int width, int height, int number) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor(((text.hashCode() & 0xff) + number * 64) / 256f, 0.35f, 0.95f));
		g.fillRect(0, 0, width, height);
		g.setColor(Color.DARK_GRAY);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, width / 16)));
		g.drawString(text, width / 16, height / 2);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	/** Answers GET /translate_a/single?...&q=text as the translation service does, with the text given back as its one segment's translation. */
	void translation(HttpExchange exchange) throws IOException {
		String text = "";
		for (String field : exchange.getRequestURI().getRawQuery().split("&"))
			if (field.startsWith("q="))
				text = URLDecoder.decode(field.substring(2), StandardCharsets.UTF_8);
		byte[] bytes = new JSONArray().put(new JSONArray().put(new JSONArray().put(text).put(text))).toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * Serves a call recording of the drive (GET /remote.php/webdav/path): the file at that path in the
	 * folder named by the settings' recordings (by default target/recordings); 404 when there is none.
	 */
	void recording(HttpExchange exchange) throws IOException {
		Path folder = Path.of(settings.getProperty("recordings", "target/recordings")).toAbsolutePath().normalize();
		Path file = folder.resolve(exchange.getRequestURI().getPath().substring("/remote.php/webdav/".length())).normalize();
		if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().add("Content-Type", "audio/wav");
		exchange.sendResponseHeaders(200, Files.size(file));
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file, out);
		}
	}

	/** Serves the image a topic names (GET /docs/asset/name): a drawing of its name. */
	void asset(HttpExchange exchange) throws IOException {
		String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/docs/asset/".length()), StandardCharsets.UTF_8);
		byte[] bytes = drawing(name, 400, 120, 0);
		exchange.getResponseHeaders().add("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
