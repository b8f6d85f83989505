/*
 * Runs the support contact window (2203) against a sign-in server started in the test's process
 * and reached through the g4100.contactService property. It drives the window only by dispatching
 * events and reading labels. The helpers share the window field, which is set when the window
 * opens, and each helper waits for the event queue to drain after acting, so the next check sees
 * the result. The first test makes two contacts, searches them by text, finishes one and reopens
 * it; the second reads the FAQ from the public database rows.
 */
package com.taltetec.G4100.a.contacts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.sun.net.httpserver.HttpServer;
import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.a.updates.AppConfig;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.desktop.ChildWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.SignInServer;

/** Ayuda › Contacto (2203): contacts with the vendor's support made, written to, searched, resolved and reopened, against its stand-in. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SupportContactsTest {

	/**
	 * Set by each test before any helper runs; find, button, label and search all look inside it.
	 */
	ChildWindow window;

	@Test
	void contactsAreMadeSearchedResolvedAndReopened() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		// Creates the configuration if the run has none yet, then sets its server info to 1.
		if (Aplicacion.config == null)
			Aplicacion.config = new AppConfig();
		Aplicacion.config.serverInfo = new LongValue(1L);
		Properties settings = TestDatabase.settings();
		// Port 0 makes the server take a free port, which is read back from its address below.
		settings.setProperty("port", "0");
		HttpServer server = new SignInServer(settings).start();
		String service = System.getProperty("g4100.contactService");
		System.setProperty("g4100.contactService", "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			window = TestDesktop.open(2203);
			// The first and third calls each start a contact; the second adds a message to the
			// first contact, which is still open.
			write(true, "La factura no imprime el logotipo");
			write(false, "Pasa con todas las series");
			write(true, "No puedo enviar correos");
			// An empty search lists every contact, newest first.
			assertEquals(List.of("[2] No puedo enviar correos", "[1] La factura no imprime el logotipo"), search(""));
			// "series" appears only in the first contact's follow-up message, so the search covers
			// messages, not just each contact's opening text.
			assertEquals(List.of("[1] La factura no imprime el logotipo"), search("series"));

			// Clicking the label that starts with "[1] " opens the first contact.
			click(label("[1] "));
			// awaitDialog clicks the button with this tool tip and returns the confirmation dialog
			// that the click opens.
			JOptionPane confirm = TestDesktop.awaitDialog(JOptionPane.class, () -> button("Finalizar contacto").doClick());
			// finished with a comment, which the contact's messages keep
			SwingUtilities.invokeAndWait(() -> {
				TestDesktop.find(confirm, JTextArea.class, a -> true).setText("Resuelto al cambiar el formato");
				// Setting OK as the pane's value closes it as accepted, with the comment already
				// typed in.
				confirm.setValue(JOptionPane.OK_OPTION);
			});
			assertEquals(List.of("[1] La factura no imprime el logotipo"), search("cambiar el formato"));
			// the finished contact's conversation is closed, not left as it was
			assertFalse(label("Situacion").isShowing());
			// When reopened, the contact shows that it is waiting for the user to confirm it as
			// completed.
			click(label("[1] "));
			assertEquals("Situacion: Contacto completado pendiente confirm", label("Situacion").getText());
			// Clicking No on that confirmation gives the status checked below.
			SwingUtilities.invokeAndWait(() -> find(JButton.class, "No").doClick());
			// An empty task queued after the click runs only once the events the click caused have
			// been handled.
			SwingUtilities.invokeAndWait(() -> {});
			assertEquals("Situacion: En espera reconsulta", label("Situacion").getText());
			TestDesktop.close(window);
		} finally {
			server.stop(0);
			System.setProperty("g4100.contactService", service);
		}
	}

	@Test
	void theFaqShowsThePublicDatabasesCurrentEntries() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		ChildWindow faq = TestDesktop.open(2203);
		// the rows of stubs/public-data.sql: one shown, one past its end date
		assertNotNull(TestDesktop.find(faq, JEditorPane.class, p -> p.getText().contains("Como recupero una factura borrada")));
		assertNull(TestDesktop.find(faq, JEditorPane.class, p -> p.getText().contains("horario de soporte en verano")));
		TestDesktop.close(faq);
	}

	/** Writes text, in a new contact (its button) or in the open one. */
	void write(boolean newContact, String text) throws Exception {
		// A new contact needs its button clicked first; otherwise the text goes to the contact
		// already open.
		if (newContact)
			click(button("Nuevo"));
		SwingUtilities.invokeAndWait(() -> {
			// A null text matches the first text area found.
			find(JTextArea.class, null).setText(text);
			button("Enviar").doClick();
		});
		// Waits until the events posted while sending have run.
		SwingUtilities.invokeAndWait(() -> {});
	}

	/** The contacts listed for the search text, as the list shows them. */
	List<String> search(String text) throws Exception {
		JTextField field = find(JTextField.class, null);
		SwingUtilities.invokeAndWait(() -> {
			field.setText(text);
			// A released Enter, sent straight to the field, starts the search without needing
			// keyboard focus.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		});
		SwingUtilities.invokeAndWait(() -> {});
		List<String> rows = new ArrayList<>();
		// Rows are gathered from the whole window once the queued search events have run.
		collect(window, rows);
		return rows;
	}

	void collect(Component component, List<String> rows) {
		// Contact rows are the labels whose text starts with "[", such as "[2] No puedo enviar
		// correos"; the walk is depth-first, in component order.
		if (component instanceof JLabel label && label.getText() != null && label.getText().startsWith("["))
			rows.add(label.getText());
		if (component instanceof Container container)
			for (Component child : container.getComponents())
				collect(child, rows);
	}

	<T extends Component> T find(Class<T> type, String text) {
		// A null text returns the first component of the type; otherwise only JLabel and JButton
		// texts can be compared, because any other type is cast to JButton.
		return TestDesktop.find(window, type, c -> text == null || (c instanceof JLabel l ? l.getText() : ((JButton) c).getText()).equals(text));
	}

	JButton button(String tip) {
		// Buttons are matched by tool tip, such as "Nuevo" or "Enviar", not by their text.
		return TestDesktop.find(window, JButton.class, b -> tip.equals(b.getToolTipText()));
	}

	JLabel label(String start) {
		// Matches by prefix, so "Situacion" finds the status label whatever follows it; labels
		// with no text are skipped.
		return TestDesktop.find(window, JLabel.class, l -> l.getText() != null && l.getText().startsWith(start));
	}

	static void click(Component c) throws Exception {
		// A MOUSE_CLICKED event at (1,1) with button 1, for components that react to clicks rather
		// than to an action; the empty task after it waits for the click's effects.
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
		SwingUtilities.invokeAndWait(() -> {});
	}
}
