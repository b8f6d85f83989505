/*
 * Drives the help, news, writing-assistant, image-generation and push features of a logged-in
 * desktop against a local HTTP server started once for the class. The three service URL properties
 * are pointed at that server; startServer saves their earlier values and stopServer restores them,
 * so every test shares one server. Each test opens a window through TestDesktop, acts on the Swing
 * event thread, and asserts on the text gathered by text(); passing the whole text as the failure
 * message shows what the window held.
 */
package com.taltetec.G4100.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.sun.net.httpserver.HttpServer;
import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.EmailServers;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.ui.panels.EmailComposerPanel;
import com.taltetec.G4100.views.ContextMenu;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.SignInServer;

/**
 * The windows that rest on the vendor's service server (help, news, writing assistant), against
 * its stand-in on this machine (SignInServer with stubs/help.json), and the help browser when the
 * server can't be reached.
 */
@Timeout(value = 90, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class VendorServicesTest {

	/**
	 * Shared by all tests; it stays null when the class is skipped, which stopServer checks.
	 */
	static HttpServer server;
	/**
	 * Property values from before the class, put back by stopServer.
	 */
	static String apiServer, editorServer, translateServer;

	@BeforeAll
	static void startServer() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		Properties settings = TestDatabase.settings();
		// Port 0 lets the system choose a free port, which is read back from the server's address.
		settings.setProperty("port", "0");
		server = new SignInServer(settings).start();
		apiServer = System.getProperty("g4100.apiServer");
		editorServer = System.getProperty("g4100.editorServer");
		translateServer = System.getProperty("g4100.translateServer");
		System.setProperty("g4100.apiServer", "http://127.0.0.1:" + server.getAddress().getPort());
		System.setProperty("g4100.editorServer", "http://127.0.0.1:" + server.getAddress().getPort());
		System.setProperty("g4100.translateServer", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@AfterAll
	static void stopServer() {
		// Without a display, the assumption in startServer aborts before the server starts, so
		// there is nothing to stop or restore.
		if (server == null)
			return;
		server.stop(0);
		System.setProperty("g4100.apiServer", apiServer);
		System.setProperty("g4100.editorServer", editorServer);
		System.setProperty("g4100.translateServer", translateServer);
	}

	/** The text of the window's HTML panes, one after another. */
	static String text(Component component) {
		// Depth-first walk: a pane's own text comes first, then each child's in component order;
		// non-pane containers add nothing themselves but are still descended into.
		StringBuilder text = new StringBuilder(component instanceof JEditorPane pane ? pane.getText() : "");
		if (component instanceof Container container)
			for (Component child : container.getComponents())
				text.append(text(child));
		return text.toString();
	}

	@Test
	void helpShowsTheServersMenuAndOpensATopicFromIt() throws Exception {
		ChildWindow window = TestDesktop.open(2205);
		// The help window must open on the server's welcome page before a topic is chosen.
		assertTrue(text(window).contains("Bienvenido a la ayuda"), text(window));
		AbstractButton entry = TestDesktop.find(window, AbstractButton.class, b -> "Personas".equals(b.getText()));
		assertNotNull(entry, "the menu holds the server's topics");
		// invokeAndWait runs the click on the event thread and returns only after it has finished,
		// before the text is read again.
		SwingUtilities.invokeAndWait(entry::doClick);
		assertTrue(text(window).contains("La ficha de personas guarda"), text(window));
		TestDesktop.close(window);
	}

	@Test
	void f1OnAFieldShowsItsHelp() throws Exception {
		ChildWindow persons = TestDesktop.open(1001);
		JLabel label = TestDesktop.find(persons, JLabel.class, l -> "Nombre".equals(l.getText()));
		Component[] row = label.getParent().getComponents();
		// The name field is the component right after the Nombre label in that label's parent.
		JTextField name = (JTextField) row[Arrays.asList(row).indexOf(label) + 1];
		Set<JInternalFrame> before = new HashSet<>(Arrays.asList(TestDesktop.frames()));
		// a key stroke is a press, then a release
		for (int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED})
			SwingUtilities.invokeAndWait(() -> name.dispatchEvent(new KeyEvent(name, id, System.currentTimeMillis(), 0, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED)));
		ChildWindow help = TestDesktop.newWindow(before);
		assertNotNull(help);
		assertTrue(text(help).contains("El nombre con el que la persona aparece"), text(help));
		// the field's help alone: the window's general help (F1) does not open beside it
		Thread.sleep(1000);
		Set<JInternalFrame> opened = new HashSet<>(Arrays.asList(TestDesktop.frames()));
		opened.removeAll(before);
		// Exactly one new frame, the field's help, after the one-second wait gave any second
		// window time to appear.
		assertEquals(1, opened.size());
		TestDesktop.close(help);
		TestDesktop.close(persons);
	}

	@Test
	void withTheServerUnreachableTheHelpOfAReferenceOpensEmpty() throws Exception {
		// Port 1 on the loopback address is used as a URL that nothing is expected to answer, and
		// only for this test.
		System.setProperty("g4100.apiServer", "http://127.0.0.1:1");
		try {
			Set<JInternalFrame> before = new HashSet<>(Arrays.asList(TestDesktop.frames()));
			MenuActions.showHelpForText("c.Personas.alias");
			ChildWindow help = TestDesktop.newWindow(before);
			assertNotNull(help, "the help window opens");
			TestDesktop.close(help);
		} finally {
			// Restored in finally, so a failure here doesn't leave later tests pointing at the
			// unreachable address.
			System.setProperty("g4100.apiServer", "http://127.0.0.1:" + server.getAddress().getPort());
		}
	}

	@Test
	void latestNewsShowsTheServersNews() throws Exception {
		ChildWindow window = TestDesktop.open(2208);
		String text = text(window);
		assertTrue(text.contains("Nueva versi") && text.contains("Cierre del ejercicio"), text);
		TestDesktop.close(window);
		// the desktop's news tile, in its one column, shows them all
		MainDesktopFrame.getInstance().refreshAction.run();
		// Two empty invokeAndWait calls let the events the refresh queued, and any they queued in
		// turn, run before the tile is read.
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		text = text(MainDesktopFrame.getInstance().desktopHolder.getPanel());
		assertTrue(text.contains("Nueva versi") && text.contains("Horario de verano"), text);
	}

	@Test
	void theWritingAssistantTidiesTheEmailsText() throws Exception {
		// An email server record is stored before the composer opens.
		TestDatabase.insert(EmailServers.getInstance(), 0, new TextValue("redaccion@test.example"), 1, new TextValue("127.0.0.1"));
		ChildWindow window = TestDesktop.open(1604);
		EmailComposerPanel form = (EmailComposerPanel) window.content;
		form.setContent("<p>hola   mundo .te escribo por el pedido</p><p>gracias ,un saludo</p>");
		AbstractButton ai = TestDesktop.find(window, AbstractButton.class, b -> "Generar con IA".equals(b.getToolTipText()));
		SwingUtilities.invokeAndWait(ai::doClick);
		JMenuItem improve = null;
		// Every open window is searched and the first showing match is kept, since a popup menu
		// can sit in a window of its own.
		for (Window w : Window.getWindows())
			if (improve == null)
				improve = TestDesktop.find(w, JMenuItem.class, item -> item.isShowing() && "Mejorar redaccion IA".equals(item.getText()));
		assertNotNull(improve);
		SwingUtilities.invokeAndWait(improve::doClick);
		// Line breaks and the whitespace around them are removed before comparing, so only the
		// tidied text decides.
		assertEquals("<p>Hola mundo. Te escribo por el pedido</p><p>Gracias, un saludo</p>", form.getContent().replaceAll("\\s*\n\\s*", ""));
		TestDesktop.close(window);
	}

	@Test
	void anImageGeneratedFromThePromptLandsInTheArticlesImageField() throws Exception {
		TestDatabase.validGeneralVatRate();
		LongValue article = TestDatabase.insert(Articles.getInstance(), 0, new TextValue("Taladro percutor"), 36, new CurrencyValue(2100L, 2));
		ChildWindow window = TestDesktop.open(1101);
		ContextMenu form = (ContextMenu) window.desktop;
		SwingUtilities.invokeAndWait(() -> form.openRecord(article));
		JLabel label = TestDesktop.find(window, JLabel.class, l -> "Imagen".equals(l.getText()));
		Component[] row = label.getParent().getComponents();
		// The first button inside the component after the Imagen label is clicked, which is what
		// the b -> true filter picks.
		SwingUtilities.invokeAndWait(TestDesktop.find(row[Arrays.asList(row).indexOf(label) + 1], AbstractButton.class, b -> true)::doClick);
		JMenuItem generate = null;
		for (Window w : Window.getWindows())
			if (generate == null)
				generate = TestDesktop.find(w, JMenuItem.class, item -> item.isShowing() && "Generar con IA".equals(item.getText()));
		JDialog generator = TestDesktop.awaitDialog(generate::doClick, d -> "Generar con IA".equals(d.getTitle()), 10);
		// the prompt, through the translation service's stand-in, which gives the text back
		assertNotNull(TestDesktop.find(generator, JTextField.class, t -> "Photo of Taladro percutor".equals(t.getText())));
		SwingUtilities.invokeAndWait(TestDesktop.find(generator, AbstractButton.class, b -> "Ejecutar".equals(b.getToolTipText()))::doClick);
		// A label whose icon is wider than 100 pixels is taken as the generated image.
		JLabel image = TestDesktop.find(generator, JLabel.class, l -> l.getIcon() != null && l.getIcon().getIconWidth() > 100);
		JDialog resize = TestDesktop.awaitDialog(() -> image.dispatchEvent(new MouseEvent(image, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)),
				d -> TestDesktop.find(d, AbstractButton.class, b -> "Redimensionar".equals(b.getText())) != null, 10);
		SwingUtilities.invokeAndWait(TestDesktop.find(resize, AbstractButton.class, b -> "Redimensionar".equals(b.getText()))::doClick);
		// The form is saved on the event thread before the image field is read back from the
		// database.
		SwingUtilities.invokeAndWait(form::save);
		Vector columns = new Vector();
		columns.add(new FilterCondition(Articles.getInstance().getField(8)));
		LabelValue saved = (LabelValue) DatabaseSession.getInstance().readRecord(Articles.getInstance(), columns, article).get(0);
		// Passes only if the stored value has a positive id and its data decodes to an image of
		// non-zero width.
		assertTrue(saved.getLong() > 0 && saved.data.toBufferedImage().getWidth() > 0, "the article's image is saved");
		TestDesktop.close(window);
	}

	@Test
	void aNewIncidentIsPushedToTheResponsibleAgent() throws Exception {
		// an agent warned of incidents by push (aviso_incidencias 1)
		LongValue agent = TestDatabase.insert(AgentTable.getInstance(), 0, new TextValue("Tecnica " + System.nanoTime() % 100000), 15, new LongValue(1L));
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Standard output is captured with autoflush, because the push shows as a printed line.
		System.setOut(new PrintStream(log, true));
		try {
			LongValue incident = TestDatabase.insert(IncidentModule.getInstance(), 2, new TextValue("Revisar la caldera"), 3, agent);
			// The line must name the agent, and the incident's path must carry the new incident's
			// id.
			assertTrue(log.toString().contains("push to user " + agent.getLong() + ": Nueva incidencia Zelvo")
					&& log.toString().contains("(/my-incidences/" + incident.getLong() + ")"), log.toString());
		} finally {
			// Restored in finally, so a failure still leaves standard output as it was found.
			System.setOut(out);
		}
	}
}
