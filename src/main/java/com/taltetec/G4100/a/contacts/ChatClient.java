package com.taltetec.G4100.a.contacts;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.MonitorPanel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.SqlEditorPanel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the internal chat server: the rooms the user is in, private rooms with other users,
 * the support staff's monitor of connected installations (only in the vendor's own installation,
 * tenant 1), remote orders such as a restart, and the text suggestions of the assistant
 * ({@link #chat}). The server speaks one JSON object per line over TCP; its address is the system
 * property {@code g4100.chatServer} (host:port), the assistant's {@code g4100.assistantServer}.
 */
public class ChatClient {

	/** Whether the chat window is open on the desktop. */
	public boolean chatOpen = false;
	/** Whether the monitor window is open on the desktop. */
	public boolean monitorOpen = false;
	/** Shows a message that arrives while the chat window is closed; set by the desktop. */
	public PointHandler notifier = null;

	final Vector rooms = new Vector();
	/** The rooms the server offers, as [LongValue id, TextValue name, IntValue users] rows. */
	Vector roomList = new Vector();
	final SqlEditorPanel chatPanel;
	final MonitorPanel monitorPanel;
	PrintWriter out = null;

	/** Builds the panels and connects to the chat server in the background, retrying every minute. */
	public ChatClient() {
		chatPanel = new SqlEditorPanel(this);
		monitorPanel = Aplicacion.lastActivityTime == 1 ? new MonitorPanel(this) : null;
		Thread reader = new Thread(this::listen, "ClienteChat");
		reader.setDaemon(true);
		reader.start();
	}

	/** The chat window's content. */
	public ComponentPanel getChatPanel() {
		return chatPanel;
	}

	/** The monitor of connections, or null outside the vendor's installation. */
	public ComponentPanel getMonitorPanel() {
		return monitorPanel;
	}

	static String server() {
		return System.getProperty("g4100.chatServer", "127.0.0.1:8096");
	}

	/** Connects, says who this is, and handles each line the server sends until the connection drops. */
	void listen() {
		while (true) {
			String[] address = server().split(":");
			try (Socket socket = new Socket(address[0], Integer.parseInt(address[1]));
				 BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				synchronized (this) {
					out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
				}
				send(new JSONObject().put("tipo", "hola").put("usuario", Aplicacion.statusMessage)
						.put("instalacion", Aplicacion.lastActivityTime).put("ip", Aplicacion.currentUser));
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					JSONObject message = new JSONObject(line);
					SwingUtilities.invokeLater(() -> receive(message));
				}
			} catch (Exception e) {
				System.err.println("Chat: " + e.getMessage());
			}
			synchronized (this) {
				out = null;
			}
			try {
				Thread.sleep(60 * 1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Sends one message to the server; dropped while there is no connection. */
	synchronized void send(JSONObject message) {
		if (out != null)
			out.println(message);
	}

	/** Acts on one message from the server. */
	void receive(JSONObject message) {
		switch (message.getString("tipo")) {
			case "sala": {
				if (findRoom(message.getLong("id")) != null)
					break;
				ChatRoom room = new ChatRoom(this, message.getLong("id"), message.getString("nombre"));
				rooms.add(room);
				chatPanel.addTab(room);
				break;
			}
			case "mensaje": {
				ChatRoom room = findRoom(message.getLong("sala"));
				if (room != null)
					room.view.appendMessage(message.getString("autor"), message.getString("texto"));
				if (!chatOpen && notifier != null)
					notifier.handle(message.getString("autor") + ":\n" + message.getString("texto"), null);
				break;
			}
			case "usuarios": {
				ChatRoom room = findRoom(message.getLong("sala"));
				if (room != null) {
					Vector ids = new Vector();
					Vector names = new Vector();
					JSONArray users = message.getJSONArray("usuarios");
					for (int i = 0; i < users.length(); i++) {
						ids.add(users.getJSONObject(i).getLong("id"));
						names.add(users.getJSONObject(i).getString("nombre"));
					}
					room.view.updateUsers(ids, names, message.optBoolean("entrada", true));
				}
				break;
			}
			case "salas": {
				Vector rows = new Vector();
				JSONArray list = message.getJSONArray("salas");
				for (int i = 0; i < list.length(); i++) {
					Vector row = new Vector();
					row.add(new LongValue(list.getJSONObject(i).getLong("id")));
					row.add(new TextValue(list.getJSONObject(i).getString("nombre")));
					row.add(new IntValue(list.getJSONObject(i).getInt("usuarios")));
					rows.add(row);
				}
				roomList = rows;
				if (monitorPanel != null)
					monitorPanel.setRooms(rows);
				break;
			}
			case "conexiones": {
				if (monitorPanel == null)
					break;
				Vector rows = new Vector();
				JSONArray list = message.getJSONArray("conexiones");
				for (int i = 0; i < list.length(); i++) {
					JSONObject connection = list.getJSONObject(i);
					Vector row = new Vector();
					row.add(new TextValue(connection.getString("usuario")));
					row.add(new TextValue(connection.optString("nombre", "")));
					row.add(new TextValue(connection.getString("ip")));
					row.add(new NumericValue(connection.getLong("instalacion")));
					rows.add(row);
				}
				monitorPanel.updateConnections(rows);
				break;
			}
			case "orden":
				// Orders come from the support staff's monitor.
				if ("restart".equals(message.getString("orden")))
					MenuActions.restartAndExit();
				break;
			default:
				break;
		}
	}

	ChatRoom findRoom(long id) {
		for (Object room : rooms)
			if (((ChatRoom) room).id == id)
				return (ChatRoom) room;
		return null;
	}

	/** Sends the editor's text to the room of the selected tab. */
	public void sendMessage() {
		int index = chatPanel.getTabIndex();
		String text = chatPanel.getText().trim();
		if (index < 0 || index >= rooms.size() || text.isEmpty())
			return;
		send(new JSONObject().put("tipo", "mensaje").put("sala", ((ChatRoom) rooms.get(index)).id).put("texto", text));
		chatPanel.clear();
	}

	/** Offers the rooms the server has, to enter one. */
	public void showRoomMenu() {
		PopupMenuPanel menu = new PopupMenuPanel();
		for (Object row : roomList) {
			LongValue id = (LongValue) ((Vector) row).get(0);
			menu.addChild(new ActionMenuItem(null, ((TextValue) ((Vector) row).get(1)).getText(), _ -> sendEnterRoom(id)));
		}
		menu.showAt(chatPanel, 10, 10);
	}

	/** Asks the server for the recent messages of every room the user is in. */
	public void loadChatHistory() {
		for (Object room : rooms)
			send(new JSONObject().put("tipo", "historial").put("sala", ((ChatRoom) room).id));
	}

	/** Invites user of installation to a remote assistance session. */
	public void sendInvite(String user, long installation) {
		send(new JSONObject().put("tipo", "invitar").put("usuario", user).put("instalacion", installation));
	}

	/** Opens a private room with user. */
	public void createRoom(String user) {
		send(new JSONObject().put("tipo", "crearSala").put("con", user));
	}

	/** Opens a private room with user, from a room's list of users. */
	public void requestPrivateRoom(String user) {
		createRoom(user);
	}

	/** Sends an order (such as "restart") to the program connected from ip. */
	public void sendProfile(String ip, String order) {
		send(new JSONObject().put("tipo", "orden").put("destino", ip).put("orden", order));
	}

	/** Enters room id. */
	public void sendEnterRoom(LongValue id) {
		send(new JSONObject().put("tipo", "entrar").put("sala", id.getValue5()));
	}

	/** Leaves room and closes its tab. */
	void leaveRoom(ChatRoom room) {
		send(new JSONObject().put("tipo", "salir").put("sala", room.id));
		int index = rooms.indexOf(room);
		rooms.remove(room);
		if (index >= 0)
			chatPanel.selectTab(index);
	}

	static String assistant() {
		return System.getProperty("g4100.assistantServer", "http://127.0.0.1:8097");
	}

	/** Asks the assistant for count answers to prompt; an empty list when it cannot be reached. */
	public static Vector chat(String prompt, int count) {
		Vector answers = new Vector();
		try {
			HttpRequest request = HttpRequest.newBuilder(URI.create(assistant() + "/sugerencias")).timeout(Duration.ofSeconds(60))
					.header("Content-Type", "application/json")
					.POST(HttpRequest.BodyPublishers.ofString(new JSONObject().put("prompt", prompt).put("n", count).toString())).build();
			HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
			if (response.statusCode() == 200) {
				JSONArray list = new JSONArray(response.body());
				for (int i = 0; i < list.length() && i < count; i++)
					answers.add(list.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return answers;
	}
}
