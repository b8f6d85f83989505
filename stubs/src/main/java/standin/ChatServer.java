package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the vendor's chat server, which the program's ChatClient reaches at the system
 * property g4100.chatServer (host:port, by default 127.0.0.1:8096). It speaks one JSON object a
 * line over TCP: a program says "hola" (its user, installation and address) and is put in the
 * first of the settings' rooms (chat.rooms, by default General); then it enters ("entrar") and
 * leaves ("salir") rooms, writes to them ("mensaje", relayed to every user of the room, the writer
 * too), asks for a room's last messages ("historial"), opens a private room with another connected
 * user ("crearSala") and sends orders to another program ("orden", from the vendor's installation,
 * 1, only). It tells each room's users who is in it ("usuarios"), everyone the rooms and how many
 * are in each ("salas"), and the vendor's installation who is connected ("conexiones"). It listens
 * on 127.0.0.1 at the settings' chat.port.
 */
public class ChatServer {

	/** A room: its name, whether it is open to all (a private room is not), its users and last messages. */
	static class Room {
		final long id;
		final String name;
		final boolean open;
		final List<User> users = new ArrayList<>();
		final List<JSONObject> messages = new ArrayList<>();

		Room(long id, String name, boolean open) {
			this.id = id;
			this.name = name;
			this.open = open;
		}
	}

	/** One connected program: its number, what it said in "hola", and where to write to it. */
	static class User {
		long id;
		String name = "", address = "";
		long installation;
		PrintWriter out;
	}

	final Map<Long, Room> rooms = new LinkedHashMap<>();
	final List<User> users = new ArrayList<>();
	final ServerSocket server;
	long lastId;

	public ChatServer(Properties settings) throws IOException {
		for (String name : settings.getProperty("chat.rooms", "General").split(","))
			rooms.put(++lastId, new Room(lastId, name.trim(), true));
		server = new ServerSocket(Integer.parseInt(settings.getProperty("chat.port", "0")), 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::accept, "chat server");
		accept.setDaemon(true);
		accept.start();
	}

	public static void main(String[] args) throws Exception {
		ChatServer chat = new ChatServer(SignInServer.settings(args));
		System.out.println("chat stand-in listening on port " + chat.server.getLocalPort());
		Thread.currentThread().join();
	}

	public int port() {
		return server.getLocalPort();
	}

	void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				new Thread(() -> serve(socket), "chat " + socket.getPort()).start();
			} catch (IOException e) {
				if (!server.isClosed())
					e.printStackTrace();
			}
		}
	}

	void serve(Socket socket) {
		User user = new User();
		try (socket; BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
			user.out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
			for (String line = in.readLine(); line != null; line = in.readLine())
				handle(user, new JSONObject(line));
		} catch (Exception e) {
			System.out.println("chat: " + user.name + ": " + e.getMessage());
		}
		synchronized (this) {
			users.remove(user);
			for (Room room : new ArrayList<>(rooms.values()))
				if (room.users.remove(user))
					roomUsers(room);
			roomList();
			connections();
		}
		System.out.println("chat: " + user.name + " left");
	}

	synchronized void handle(User user, JSONObject message) {
		Room room = rooms.get(message.optLong("sala", -1));
		switch (message.getString("tipo")) {
		case "hola":
			user.id = ++lastId;
			user.name = message.getString("usuario");
			user.address = message.optString("ip");
			user.installation = message.optLong("instalacion");
			users.add(user);
			System.out.println("chat: " + user.name + " of installation " + user.installation + " connected");
			enter(user, rooms.values().iterator().next());
			connections();
			break;
		case "entrar":
			if (room != null && room.open)
				enter(user, room);
			break;
		case "salir":
			if (room != null && room.users.remove(user)) {
				roomUsers(room);
				roomList();
			}
			break;
		case "mensaje":
			if (room == null || !room.users.contains(user))
				break;
			JSONObject relayed = new JSONObject().put("tipo", "mensaje").put("sala", room.id).put("autor", user.name).put("texto", message.getString("texto"));
			room.messages.add(relayed);
			if (room.messages.size() > 50)
				room.messages.remove(0);
			for (User member : room.users)
				member.out.println(relayed);
			break;
		case "historial":
			if (room != null && room.users.contains(user))
				for (JSONObject old : room.messages)
					user.out.println(old);
			break;
		case "crearSala":
			for (User other : users)
				if (other != user && other.name.equals(message.getString("con"))) {
					Room own = new Room(++lastId, user.name + " - " + other.name, false);
					rooms.put(own.id, own);
					enter(user, own);
					enter(other, own);
					break;
				}
			break;
		case "orden":
			if (user.installation == 1)
				for (User other : users)
					if (other.address.equals(message.getString("destino")))
						other.out.println(new JSONObject().put("tipo", "orden").put("orden", message.getString("orden")));
			break;
		default:
			System.out.println("chat: not answered: " + message);
		}
	}

	void enter(User user, Room room) {
		if (room.users.contains(user))
			return;
		room.users.add(user);
		user.out.println(new JSONObject().put("tipo", "sala").put("id", room.id).put("nombre", room.name));
		roomUsers(room);
		roomList();
	}

	/** Tells a room's users who is in it. */
	void roomUsers(Room room) {
		JSONArray list = new JSONArray();
		for (User member : room.users)
			list.put(new JSONObject().put("id", member.id).put("nombre", member.name));
		for (User member : room.users)
			member.out.println(new JSONObject().put("tipo", "usuarios").put("sala", room.id).put("usuarios", list).put("entrada", true));
	}

	/** Tells everyone the open rooms and how many are in each. */
	void roomList() {
		JSONArray list = new JSONArray();
		for (Room room : rooms.values())
			if (room.open)
				list.put(new JSONObject().put("id", room.id).put("nombre", room.name).put("usuarios", room.users.size()));
		for (User user : users)
			user.out.println(new JSONObject().put("tipo", "salas").put("salas", list));
	}

	/** Tells the vendor's installation (1) who is connected. */
	void connections() {
		JSONArray list = new JSONArray();
		for (User user : users)
			list.put(new JSONObject().put("usuario", user.name).put("ip", user.address).put("instalacion", user.installation));
		for (User user : users)
			if (user.installation == 1)
				user.out.println(new JSONObject().put("tipo", "conexiones").put("conexiones", list));
	}
}
