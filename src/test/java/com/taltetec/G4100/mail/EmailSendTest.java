/*
 * Sends mail through EmailComposer to an SMTP server that runs inside the test on the loopback
 * address, then checks the commands and message text that server recorded. The server and the
 * database connection are opened once and shared by every test. Each test empties the recorded
 * lists first and inserts a fresh account row that points at the server's port, so the tests do
 * not depend on one another's order. awaitMessage polls the recorded messages, so a message that
 * arrives after the send call returns is still seen. The two desktop tests also drive the
 * scheduled-tasks thread and the composer window, and are skipped when there is no display.
 */
package com.taltetec.G4100.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.TestStorage;
import com.taltetec.G4100.access.MysqlDatabase;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.EmailModels;
import com.taltetec.G4100.tables.EmailServers;
import com.taltetec.G4100.tasks.ScheduledTaskRegistry;
import com.taltetec.G4100.ui.panels.AttachmentPanel;
import com.taltetec.G4100.ui.panels.EmailComposerPanel;
import com.taltetec.G4100.ui.panels.TaskSchedulePanel;
import com.taltetec.G4100.util.FileEntry;

import com.sun.net.httpserver.HttpServer;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.SignInServer;

/**
 * Sending e-mail through the program's mail code (EmailComposer.sendMessage: the composer's
 * separate send, incident notices, document emission; testSmtp: the account's test action) to an
 * SMTP server on 127.0.0.1, with the account read from the EmailServers table.
 */
@ExtendWith(TestStorage.class)
class EmailSendTest {

	/** A minimal SMTP server: one session at a time, records the commands and the message data. */
	static class SmtpServer extends Thread {
		/**
		 * Bound to the loopback address on a port the system picks. Tests read the port from here,
		 * and closing it ends run.
		 */
		final ServerSocket socket;
		/**
		 * Every command line the client sent, across sessions, until a test clears it. These are
		 * thread-safe lists because the server thread writes to them while test threads read them.
		 */
		final List<String> commands = new CopyOnWriteArrayList<>();
		/**
		 * One entry per DATA block, with the lines joined by newlines and without the closing dot
		 * line.
		 */
		final List<String> messages = new CopyOnWriteArrayList<>();

		SmtpServer() throws Exception {
			// Port 0 lets the system choose a free port. The backlog of 5 queues connections that
			// arrive while a session is being served.
			socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
			// A daemon thread, so the endless accept loop does not keep the JVM alive after the
			// tests.
			setDaemon(true);
		}

		@Override
		public void run() {
			// Each pass serves one client, from the greeting to QUIT or disconnect. Once stop
			// closes the socket, accept throws, the exception is dropped, and this check ends the
			// thread.
			while (!socket.isClosed()) {
				try (Socket client = socket.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
						PrintWriter out = new PrintWriter(client.getOutputStream(), true)) {
					// The 220 greeting must go out first, because an SMTP client waits for it
					// before sending EHLO.
					out.print("220 test\r\n"); out.flush();
					String line;
					// readLine returns null when the client closes the connection, which ends the
					// session without a QUIT.
					while ((line = in.readLine()) != null) {
						commands.add(line);
						// The reply is chosen by the first four letters in upper case. So "MAIL
						// FROM:<a>" and "RCPT TO:<b>" fall through to the plain 250 reply.
						String verb = line.length() >= 4 ? line.substring(0, 4).toUpperCase() : line.toUpperCase();
						// Advertising AUTH PLAIN is what leads an authenticating client to send
						// the "AUTH PLAIN <base64>" line that the first test decodes.
						if (verb.equals("EHLO")) out.print("250-test\r\n250 AUTH PLAIN\r\n");
						else if (verb.equals("AUTH")) out.print("235 ok\r\n");
						else if (verb.equals("DATA")) {
							// Flushed before reading; otherwise the client would wait for 354
							// while the server waits for data.
							out.print("354 go\r\n"); out.flush();
							// Collects lines up to the lone "." that ends the message data.
							StringBuilder data = new StringBuilder();
							while (!(line = in.readLine()).equals(".")) data.append(line).append("\n");
							messages.add(data.toString());
							// Replies only after the data is stored, so the client sees success
							// only once messages holds the text.
							out.print("250 queued\r\n");
						} else if (verb.equals("QUIT")) { out.print("221 bye\r\n"); out.flush(); break; }
						else out.print("250 ok\r\n");
						// Each reply is flushed as soon as it is written, because the client reads
						// one reply per command.
						out.flush();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	static MysqlDatabase database;
	static SmtpServer smtp;

	@BeforeAll
	static void start() throws Exception {
		database = TestDatabase.open();
		smtp = new SmtpServer();
		// Started once, so the same server and port serve every test.
		smtp.start();
	}

	@AfterAll
	static void stop() throws Exception {
		// Closing the listening socket makes the pending accept throw, which ends the server loop.
		smtp.socket.close();
	}

	/** An account of the EmailServers table on the test's SMTP server, stored as its record form does. */
	static LongValue account(boolean auth) {
		// The default sender, which the first test expects in MAIL FROM and in the From header.
		return account(auth, "empresa@test.example");
	}

	static LongValue account(boolean auth, String address) {
		EmailServers servers = EmailServers.getInstance();
		Vector columns = new Vector();
		Vector values = new Vector();
		// Each column is paired with the value at the same position in values, so both vectors
		// must grow in step.
		columns.add(servers.getColumn(0)); values.add(new TextValue(address));
		columns.add(servers.getColumn(1)); values.add(new TextValue("127.0.0.1"));
		// The port of the in-test server, so mail sent with this account reaches it.
		columns.add(servers.getColumn(2)); values.add(new IntValue(smtp.socket.getLocalPort()));
		columns.add(servers.getColumn(3)); values.add(new TextValue("smtpuser"));
		columns.add(servers.getColumn(4)); values.add(new TextValue("smtp secret"));
		// This flag is the only value that differs between account(true) and account(false). With
		// true the client sends AUTH PLAIN, with false it sends no AUTH, as the first two tests
		// check.
		columns.add(servers.getColumn(5)); values.add(new BooleanValue(auth));
		columns.add(servers.getColumn(6)); values.add(new BooleanValue(false));
		columns.add(servers.getColumn(10)); values.add(new TextValue(" pop secret"));
		columns.add(servers.getColumn(15)); values.add(new TextValue("Empresa Test"));
		columns.add(servers.getColumn(16)); values.add(new BooleanValue(false));
		// Returns the key of the new row, which the send calls take as the account to use.
		return database.insert(servers, columns, values, false);
	}

	String awaitMessage(int count) throws InterruptedException {
		// Waits up to 100 times 50 ms, about 5 seconds, and stops early once count messages are
		// recorded.
		for (int i = 0; i < 100 && smtp.messages.size() < count; i++) Thread.sleep(50);
		// Checks the exact count, so an extra message also fails the test.
		assertEquals(count, smtp.messages.size());
		// Returns the newest message, at index count - 1.
		return smtp.messages.get(count - 1);
	}

	@Test
	void messageGoesOutThroughTheAccountsServerWithItsNameCredentialsAndAttachment() throws Exception {
		// The lists still hold earlier tests' traffic, so they are emptied before sending.
		smtp.messages.clear(); smtp.commands.clear();
		// A real file on disk, which is then attached under the name factura7.txt rather than its
		// temporary name.
		File file = File.createTempFile("factura", ".txt");
		Files.writeString(file.toPath(), "contenido adjunto");
		EmailComposer.sendMessage(database, "cliente@test.example", "Factura 7", "<html><body><p>Hola</p></body></html>",
				new FileEntry(file, "factura7.txt"), null, true, account(true));
		String data = awaitMessage(1);

		assertTrue(smtp.commands.contains("MAIL FROM:<empresa@test.example>"), smtp.commands.toString());
		assertTrue(smtp.commands.contains("RCPT TO:<cliente@test.example>"), smtp.commands.toString());
		// Throws NoSuchElementException if the client never authenticated.
		String auth = smtp.commands.stream().filter(c -> c.startsWith("AUTH PLAIN ")).findFirst().orElseThrow();
		// Cuts off the 11 characters of "AUTH PLAIN ". The decoded payload is authorization id,
		// NUL, user, NUL, password, so only its ending is compared.
		assertTrue(new String(Base64.getDecoder().decode(auth.substring(11)), StandardCharsets.UTF_8).endsWith("\0smtpuser\0smtp secret"));
		assertTrue(data.contains("From: Empresa Test <empresa@test.example>"), data);
		assertTrue(data.contains("Subject: Factura 7"), data);
		assertTrue(data.contains("<p>Hola</p>"), data);
		assertTrue(data.contains("filename=factura7.txt"), data);
	}

	@Test
	void plainTextMessageWithoutAuthenticationNamesNoAttachment() throws Exception {
		smtp.messages.clear(); smtp.commands.clear();
		// The cast selects the FileEntry form of sendMessage for the null attachment.
		EmailComposer.sendMessage(database, "otro@test.example", "Aviso", "linea de texto", (FileEntry) null, null, false, account(false));
		String data = awaitMessage(1);
		assertTrue(smtp.commands.stream().noneMatch(c -> c.startsWith("AUTH")), smtp.commands.toString());
		// The first test passes true with an HTML body. Passing false here makes the body go out
		// as a text/plain part in the Cp1252 charset.
		assertTrue(data.contains("text/plain; charset=Cp1252"), data);
		assertTrue(data.contains("linea de texto"), data);
		assertTrue(!data.contains("filename="), data);
	}

	@Test
	void accountTestSendsThroughTheServerAndFailsWhenNoServerAnswers() throws Exception {
		smtp.messages.clear(); smtp.commands.clear();
		assertTrue(EmailComposer.testSmtp(account(true)));
		assertEquals(1, smtp.messages.size());
		LongValue closed;
		// Borrows a free port. It is held while the account is pointed at it and released when the
		// try ends, so nothing listens there when testSmtp runs.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = account(false);
			EmailServers servers = EmailServers.getInstance();
			Vector columns = new Vector();
			columns.add(servers.getColumn(2));
			Vector values = new Vector();
			values.add(new IntValue(free.getLocalPort()));
			// Rewrites only the port column of the new account row.
			database.updateLinks(servers, closed, columns, values);
		}
		// No server answers on that port, so the account test must return false.
		assertTrue(!EmailComposer.testSmtp(closed));
	}

	/**
	 * A scheduled send (the composer's task panel, as its separate send passes it) of a document
	 * whose file is in the file storage: the message, attachment and all, waits in the storage as a
	 * task of the queued-mail kind, and the scheduled-tasks thread of the session sends it on its
	 * next pass.
	 */
	@Test
	void scheduledMessageWaitsInTheStorageAndTheScheduledTasksThreadSendsIt() throws Exception {
		// Logging in to the desktop needs a display, so the test is skipped without one.
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		// The storage folder that holds both the document's file and the queued message.
		File storage = TestStorage.start();
		// as SessionManager does after login, once a session
		if (Aplicacion.currentSession == null)
			Aplicacion.currentSession = new ScheduledTaskRegistry();
		smtp.messages.clear(); smtp.commands.clear();
		// A name unique to this run, so files left by earlier runs cannot be picked up.
		String stored = "doc" + System.nanoTime();
		Files.writeString(new File(storage, stored).toPath(), "contenido adjunto");
		// The document row points at the stored file and gives contrato9.txt as the name the
		// attachment should carry.
		LongValue document = TestDatabase.insert(DocumentEntity.getInstance(), 0, new TextValue("Contrato"), 10, new TextValue(stored), 11, new TextValue("contrato9.txt"));
		AttachmentPanel attachments = new AttachmentPanel("");
		attachments.addDocuments(new Vector(List.of(database.getReference(DocumentEntity.getInstance(), document))));
		TaskSchedulePanel schedule = new TaskSchedulePanel(false, false, true);
		// With scheduling on, the send is stored as a task instead of going out at once, which the
		// empty check below confirms.
		schedule.setScheduleEnabled(true);
		EmailComposer.sendMessage(database, "cliente@test.example", "Pedido 9", "<p>Adjunto</p>", attachments.getFiles(), null, true, account(true), null, schedule);
		assertTrue(smtp.messages.isEmpty());
		// The minute between passes ends now.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("TareasProgramadas"))
				thread.interrupt();
		// The message appears only after the thread's next pass.
		String data = awaitMessage(1);
		assertTrue(smtp.commands.contains("RCPT TO:<cliente@test.example>"), smtp.commands.toString());
		assertTrue(data.contains("Subject: Pedido 9"), data);
		// The attachment keeps the document's name and the stored file's content, so the file
		// travelled with the queued task.
		assertTrue(data.contains("filename=contrato9.txt") && data.contains("contenido adjunto"), data);
	}

	/**
	 * The composer of the menu entry Enviar email (1604): its HTML editor (TinyMCE, its files from
	 * the stand-in at g4100.editorServer) takes the body and gives it back, the body is saved as an
	 * e-mail template (its file in the storage) and loaded back from it, and the send button mails it
	 * through the account chosen in the form.
	 */
	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void composerFromTheMenuSendsTheBodyOfItsHtmlEditor() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		File storage = TestStorage.start();
		String template = "Plantilla " + System.nanoTime();
		LongValue model = TestDatabase.insert(EmailModels.getInstance(), 0, new TextValue(template));
		Properties settings = TestDatabase.settings();
		// Sets port 0 in the settings given to the server started next; that server's actual port
		// is then read back from getAddress.
		settings.setProperty("port", "0");
		// Fails early, with a hint, when the editor's script files are absent.
		assertTrue(new File(settings.getProperty("files"), "tinymce730/tinymce.min.js").isFile(), "the editor's files come from stubs/editor-files.sh");
		HttpServer editorFiles = new SignInServer(settings).start();
		// Keeps the previous value so the finally block can restore it for other tests.
		String editorServer = System.getProperty("g4100.editorServer");
		System.setProperty("g4100.editorServer", "http://127.0.0.1:" + editorFiles.getAddress().getPort());
		smtp.messages.clear(); smtp.commands.clear();
		// A unique sender address, so selecting it in the form picks the account inserted next and
		// not one left by earlier runs.
		String address = "redaccion" + System.nanoTime() + "@test.example";
		account(true, address);
		try {
			// an HTML editor opened and closed before: its JavaFX window was the last one
			ChildWindow earlier = TestDesktop.open(1604);
			((EmailComposerPanel) earlier.content).getContent();
			TestDesktop.close(earlier);
			Thread.sleep(1000);
			ChildWindow window = TestDesktop.open(1604);
			EmailComposerPanel form = (EmailComposerPanel) window.content;
			// Swing fields are set on the event thread, and the call waits until that is done.
			SwingUtilities.invokeAndWait(() -> {
				form.recipientsField.setSelectedItem2(address);
				form.toField.setText("cliente@test.example");
				form.subjectField.setText("Pedido 12");
			});
			String html = "<p>Hola <strong>mundo</strong></p>";
			form.setContent(html);
			// The editor must return the body unchanged, tags and all.
			assertEquals(html, form.getContent());
			// Saves the body under the template name through the record picker that the save
			// button opens.
			pick(button(window, "guardar"), template);
			// Reads two columns of the template row inserted earlier. The first must hold the
			// subject, and the second the name of the stored file whose text contains the body.
			Vector stored = database.readRecord(EmailModels.getInstance(), new Vector(List.of(new FilterCondition(EmailModels.getInstance().getItem(1)),
					new FilterCondition(EmailModels.getInstance().getItem(2)))), model);
			assertEquals("Pedido 12", ((Value) stored.get(0)).asText());
			assertTrue(Files.readString(new File(storage, ((Value) stored.get(1)).asText()).toPath()).contains(html));
			// Both body and subject are blanked, so the load below must restore them from the
			// template.
			form.setContent("");
			SwingUtilities.invokeAndWait(() -> form.subjectField.setText(""));
			pick(button(window, "cargar"), template);
			assertEquals(html, form.getContent());
			assertEquals("Pedido 12", form.subjectField.getText());
			SwingUtilities.invokeAndWait(() -> button(window, "enviar").doClick());
			String data = awaitMessage(1);
			// The sender comes from the account that was selected by its address.
			assertTrue(smtp.commands.contains("MAIL FROM:<" + address + ">"), smtp.commands.toString());
			assertTrue(smtp.commands.contains("RCPT TO:<cliente@test.example>"), smtp.commands.toString());
			assertTrue(data.contains("Subject: Pedido 12"), data);
			assertTrue(data.contains(html), data);
			TestDesktop.close(window);
		} finally {
			// Stops the file server, and restores or clears the property, even when an assertion
			// has failed.
			editorFiles.stop(0);
			if (editorServer == null) System.clearProperty("g4100.editorServer"); else System.setProperty("g4100.editorServer", editorServer);
		}
	}

	/** Clicks the button and, in the record picker it opens, types the name and picks the one row found, as a user does. */
	static void pick(AbstractButton button, String name) throws Exception {
		// Clicks the button and waits for the dialog it opens, accepting any dialog.
		JDialog picker = TestDesktop.awaitDialog(button::doClick, any -> true, 10);
		JTextField field = TestDesktop.find(picker.getContentPane(), JTextField.class, any -> true);
		JTable rows = TestDesktop.find(picker.getContentPane(), JTable.class, any -> true);
		// Typing the name filters the picker's table down to the matching rows.
		SwingUtilities.invokeAndWait(() -> field.setText(name));
		// Polls for up to about 5 seconds until exactly one row is left. If that never happens,
		// the keys below are still sent.
		for (int i = 0; i < 100 && rows.getRowCount() != 1; i++)
			Thread.sleep(50);
		// Down moves to the single row and Enter picks it. Both are sent to the field as key
		// presses on the event thread.
		for (int key : new int[] { KeyEvent.VK_DOWN, KeyEvent.VK_ENTER })
			SwingUtilities.invokeAndWait(() -> field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED)));
		// An empty task on the event thread returns only after the events queued before it have
		// run, so the pick has been handled when this method returns.
		SwingUtilities.invokeAndWait(() -> {});
	}

	/** The button whose tooltip is the text of this key in a window, as a user finds it. */
	static AbstractButton button(ChildWindow window, String tooltipKey) {
		// Compares against the translated text of the key, so the lookup follows whatever language
		// the tooltips are shown in.
		return TestDesktop.find(window.getContentPane(), AbstractButton.class, button -> Messages.get(tooltipKey).equals(button.getToolTipText()));
	}
}
