/*
 * Starts a chat server inside the test's process on a free port and points the program's chat
 * client at it through a system property. Meanwhile the test's own socket plays a second user,
 * speaking the same line-by-line JSON protocol. The first test greets the server, opens the
 * desktop's chat window and waits until the room lists both users. It then sends a message from
 * the window and one back from the socket, and checks that each arrives. The second test builds a
 * room view without a client and checks the icon given to a technician.
 */
package com.taltetec.G4100.a.contacts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.TabButton;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.ChatServer;

/**
 * The desktop's chat window: the program's chat client, signed in as the test's user, and another
 * user's program (played by the test over the same protocol) in the chat server's first room,
 * exchanging messages through its stand-in.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ChatTest {

	@Test
	void twoUsersExchangeMessagesInARoom() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		Properties settings = TestDatabase.settings();
		// Port 0 lets the server bind any free port, which is read back with chat.port().
		settings.setProperty("chat.port", "0");
		ChatServer chat = new ChatServer(settings);
		// The previous address is kept so the finally block can put it back, as an empty string if
		// there was none.
		String address = System.getProperty("g4100.chatServer");
		System.setProperty("g4100.chatServer", "127.0.0.1:" + chat.port());
		try (Socket other = new Socket("127.0.0.1", chat.port());
			 BufferedReader in = new BufferedReader(new InputStreamReader(other.getInputStream(), StandardCharsets.UTF_8))) {
			PrintWriter out = new PrintWriter(other.getOutputStream(), true, StandardCharsets.UTF_8);
			// A greeting as another user and installation; the server answers with the room, which
			// is expected to be named General.
			out.println(new JSONObject().put("tipo", "hola").put("usuario", "ana@example.com").put("instalacion", 2).put("ip", "10.0.0.2"));
			assertEquals("General", next(in, "sala").getString("nombre"));

			// what the session does once signed in, then the desktop's chat button
			Aplicacion.serverClient = new ChatClient();
			// Records the frames open before the chat button is used, so newWindow can tell which
			// frame the button opened.
			Set<JInternalFrame> before = new HashSet<>(List.of(TestDesktop.frames()));
			MenuActions.showChat();
			ChildWindow window = TestDesktop.newWindow(before);
			// Reads user lists until one holds two users, the socket's and the program's; the loop
			// has no body because next itself consumes the lines.
			while (next(in, "usuarios").getJSONArray("usuarios").length() < 2)
				;

			// Polls up to 100 times at 50 ms, about five seconds, until a General tab exists.
			for (int i = 0; i < 100 && TestDesktop.find(window, JTabbedPane.class, t -> t.indexOfTab("General") >= 0) == null; i++)
				Thread.sleep(50);
			// The only text field that is showing is taken as the message editor.
			JTextField editor = TestDesktop.find(window, JTextField.class, JTextField::isShowing);
			SwingUtilities.invokeAndWait(() -> {
				editor.setText("Hola Ana, ya esta el pedido");
				TestDesktop.find(window, JButton.class, b -> "Enviar".equals(b.getText())).doClick();
			});
			JSONObject received = next(in, "mensaje");
			// The relayed message carries the program's status message as its author.
			assertEquals(Aplicacion.statusMessage + ": Hola Ana, ya esta el pedido", received.getString("autor") + ": " + received.getString("texto"));

			// The reply goes to the room id that the relayed message named.
			out.println(new JSONObject().put("tipo", "mensaje").put("sala", received.getLong("sala")).put("texto", "Gracias, lo recojo hoy"));
			// Blocks on the socket until the server sends a further message line, before the
			// window is polled.
			next(in, "mensaje");
			for (int i = 0; i < 100 && !shown(window).contains("lo recojo hoy"); i++)
				Thread.sleep(50);
			// The window shows the other user in brackets; on failure, the HTML shown becomes the
			// assertion's message.
			assertTrue(shown(window).contains("[ana@example.com]") && shown(window).contains("Gracias, lo recojo hoy"), shown(window));
			TestDesktop.close(window);
		} finally {
			// Runs even when an assertion fails, so later code in the same JVM reads the saved
			// address again.
			System.setProperty("g4100.chatServer", address == null ? "" : address);
		}
	}

	/** A technician in a room's user list is shown with the contact icon. */
	@Test
	void aTechnicianIsListedWithTheContactIcon() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		ThemeManager.applyTheme();
		// A room with no client, id 1 and the name General, built only to drive its view.
		ChatRoom room = new ChatRoom(null, 1, "General");
		// Ids and names are parallel vectors, so user 7 is listed as Técnico Luis.
		SwingUtilities.invokeAndWait(() -> room.view.updateUsers(new Vector(List.of(7L)), new Vector(List.of("T\u00e9cnico Luis")), false));
		JButton technician = TestDesktop.find(room.view.getPanel(), JButton.class, b -> "T\u00e9cnico Luis".equals(b.getText()));
		// assertSame requires the very icon object that a TabButton gets for contacto.png, not an
		// equal copy.
		assertSame(new TabButton("contacto.png", null, 0).getButton().getIcon(), technician.getIcon());
	}

	/** The next line of this type the chat server sends the other user. */
	static JSONObject next(BufferedReader in, String type) throws Exception {
		// Reads and drops lines of any other type; when no matching line comes, it blocks on
		// readLine, which the class timeout bounds.
		for (JSONObject line = new JSONObject(in.readLine());; line = new JSONObject(in.readLine()))
			if (line.getString("tipo").equals(type))
				return line;
	}

	static String shown(ChildWindow window) throws Exception {
		StringBuilder text = new StringBuilder();
		// Reads on the event thread, with the builder carrying the text out of the lambda; the
		// pane chosen is the one whose text holds an HTML table.
		SwingUtilities.invokeAndWait(() -> text.append(TestDesktop.find(window, JEditorPane.class, p -> p.getText().contains("<table")).getText()));
		return text.toString();
	}
}
