/*
 * Plays the phone system against CallManager over UDP on the loopback address: poll frames a
 * request such as LLAMAR or FIN, sends it to port 20021 and returns the text of the reply. The
 * tests read and change CallManager's static state (listener, pendingCallId, active), and the
 * first two end each call they begin, with FIN or with a hang-up, before they finish. Calls are
 * started either through the desktop, by opening a record and clicking menu entries on the Swing
 * event thread, or directly with tryBegin. Settings changed through TestDatabase.setSetting are
 * put back in finally blocks, using the previous value it returned.
 */
package com.taltetec.G4100.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.Call;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.views.ContextMenu;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * SUTIL click-to-call: with "place calls" on, the desktop starts the thread that answers the phone
 * system's polls on UDP port 20021; the SUTIL entry of an agent's communications menu files the
 * call as an incident and the next poll gets the agent's number with it. The phone system is
 * played by the test.
 */
class CallManagerTest {

	/** A poll as the phone system frames it (length at byte 4, text from byte 8); returns the answer's text. */
	static String poll(DatagramSocket phone, String text) throws Exception {
		// A 264-byte frame, the same size as the reply buffer; every byte other than the length
		// and the text stays zero.
		byte[] buffer = new byte[264];
		// The length is a single byte, and the reply's length is read back from the same place.
		buffer[4] = (byte) text.length();
		System.arraycopy(text.getBytes(), 0, buffer, 8, text.length());
		phone.send(new DatagramPacket(buffer, buffer.length, InetAddress.getLoopbackAddress(), 20021));
		DatagramPacket answer = new DatagramPacket(new byte[264], 264);
		// Blocks until a reply arrives; callers set a 5000 ms socket timeout, so a silent listener
		// makes receive throw instead of hanging the test.
		phone.receive(answer);
		return new String(answer.getData(), 8, answer.getData()[4]);
	}

	/** Opens the agent in the agents window (menu 1002) and chooses SUTIL in its communications menu. */
	static void callAgent(LongValue agent) throws Exception {
		ChildWindow window = TestDesktop.open(1002);
		try {
			// Opening the agent's record runs on the event thread and finishes before the toolbar
			// is searched.
			SwingUtilities.invokeAndWait(() -> ((ContextMenu) window.desktop).openRecord(agent));
			AbstractButton communicate = TestDesktop.find(window.getContentPane(), AbstractButton.class, b -> Messages.get("comunicar").equals(b.getToolTipText()));
			SwingUtilities.invokeAndWait(communicate::doClick);
			AbstractButton sutil = null;
			// The SUTIL item is searched for in every top-level window, and the first one that
			// contains it is used.
			for (Window w : Window.getWindows())
				if (sutil == null)
					sutil = TestDesktop.find(w, JMenuItem.class, item -> "SUTIL".equals(item.getText()));
			SwingUtilities.invokeAndWait(sutil::doClick);
		} finally {
			// The agents window is disposed even if a lookup or a click throws.
			window.dispose();
		}
	}

	@Test
	void theAgentsNumberIsDialledOnThePollAndTheCallEndsOnFinOrIsHungUp() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDatabase.open();
		// setSetting returns the previous value, which the finally block writes back.
		Value before = TestDatabase.setSetting("emitir_llamadas_sutil", new BooleanValue(true));
		try (DatagramSocket phoneSystem = new DatagramSocket()) {
			TestDesktop.logIn();
			if (CallManager.listener == null) // a desktop built earlier in this run, before the setting was on
				CallManager.start(new ImageButton(""));
			// The number is "8" followed by nine digits starting with 1; for example, nanoTime %
			// 100000000 = 12345678 gives 8112345678.
			String phone = "8" + (System.nanoTime() % 100000000 + 100000000);
			LongValue person = TestDatabase.insert(PersonaTable.getPersonaTable(), 0, new TextValue("Agente " + phone), 9, new TextValue(phone));
			LongValue agent = TestDatabase.insert(AgentTable.getInstance(), 0, new TextValue("Agente " + phone), 1, person);
			phoneSystem.setSoTimeout(5000);
			// A short pause so that a listener thread started just above is waiting on its port
			// before the first poll.
			Thread.sleep(300);
			// With no call queued, LLAMAR gets an empty reply.
			assertEquals("", poll(phoneSystem, "LLAMAR"), "nothing queued");

			callAgent(agent);
			// callAgent has returned, so the incident that the SUTIL entry filed is already in
			// pendingCallId.
			LongValue incident = CallManager.pendingCallId;
			Vector columns = new Vector();
			// Field 2 of the incident holds the message text, which names the dialled number.
			columns.add(new FilterCondition(IncidentModule.getInstance().getField(2)));
			assertEquals(Messages.format("llamadaEnviadaA1", new String[] { phone }),
					DatabaseSession.getInstance().fetchValues(IncidentModule.getInstance(), columns, incident).firstElement().toString());
			// A second call is refused while the first one is still queued.
			assertFalse(CallManager.tryBegin("600333444", null), "one call at a time");
			// The reply is the number, "$", and the incident key from getValue5; a call begun
			// without an incident sends nothing after "$", as the 600333444 call below shows.
			assertEquals(phone + "$" + incident.getValue5(), poll(phoneSystem, "LLAMAR"));
			assertEquals(Messages.format("llamadaEnviadaA1", new String[] { phone }), CallManager.listener.getButton().getText());
			// FIN gets an empty reply, leaves the manager idle and clears the button text.
			assertEquals("", poll(phoneSystem, "FIN"));
			assertTrue(CallManager.isIdle());
			assertEquals("", CallManager.listener.getButton().getText());

			CallManager.tryBegin("600333444", null);
			assertEquals("600333444$", poll(phoneSystem, "LLAMAR"));
			// With active set, the next LLAMAR is answered with COLGAR and the manager becomes
			// idle.
			CallManager.active = true; // the hang-up confirmed (CallManager.hangUpIfActive)
			assertEquals("COLGAR", poll(phoneSystem, "LLAMAR"));
			assertTrue(CallManager.isIdle());
		} finally {
			TestDatabase.setSetting("emitir_llamadas_sutil", before);
		}
	}

	/** The hang-up confirmed only after the phone system ended the call leaves the next call up. */
	@Test
	void aHangUpConfirmedAfterTheCallEndedDoesNotHangUpTheNextCall() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		// This test does not open the database itself; it relies on the login and on the listener
		// started here or earlier.
		TestDesktop.logIn();
		try (DatagramSocket phoneSystem = new DatagramSocket()) {
			if (CallManager.listener == null)
				CallManager.start(new ImageButton(""));
			phoneSystem.setSoTimeout(5000);
			Thread.sleep(300);
			CallManager.tryBegin("600111222", null);
			assertEquals("600111222$", poll(phoneSystem, "LLAMAR"));
			// awaitDialog runs hangUpIfActive and returns its confirmation pane, which stays
			// unanswered while the phone system ends the call.
			JOptionPane question = TestDesktop.awaitDialog(JOptionPane.class, CallManager::hangUpIfActive);
			assertEquals("", poll(phoneSystem, "FIN"));
			// The confirmation comes only after FIN has ended the call it was asked for.
			SwingUtilities.invokeAndWait(() -> question.setValue(JOptionPane.OK_OPTION));
			// An empty task on the event thread lets any events queued by the confirmation run
			// before the next call begins.
			SwingUtilities.invokeAndWait(() -> {});
			CallManager.tryBegin("600333444", null);
			assertEquals("600333444$", poll(phoneSystem, "LLAMAR"));
			// The second call is not hung up by the late confirmation: LLAMAR gets an empty reply,
			// not COLGAR.
			assertEquals("", poll(phoneSystem, "LLAMAR"), "the next call stays up");
			// FIN ends the second call, so the manager is idle again.
			assertEquals("", poll(phoneSystem, "FIN"));
		}
	}

	/**
	 * A person's incidents menu › SUTIL (a SUTIL server set): the calls report on the person, run,
	 * and printed with no default incidents format (the usual state): its print settings asked, then
	 * the calls shown previewed as an automatic listing.
	 */
	@Test
	void aPersonsSutilEntryOpensTheCallsReportWhichPrintsItsCallsWithNoDefaultFormat() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDatabase.open();
		TestDesktop.logIn();
		String phone = "9" + (System.nanoTime() % 100000000 + 100000000);
		// The recording number links the Call row (field 0) to the person's incident (field 17).
		int recording = (int) (System.nanoTime() % 1000000000);
		LongValue person = TestDatabase.insert(PersonaTable.getPersonaTable(), 0, new TextValue("Llamante " + phone));
		TestDatabase.insert(Call.getInstance(), 0, new IntValue(recording), 6, new TextValue(phone));
		TestDatabase.insert(IncidentModule.getInstance(), 1, person, 5, new LongValue(2L), 6, new BooleanValue(true), 9, new DateTime(true), 17, new IntValue(recording));
		// A SUTIL server address is set only while the person's menu is built, and it is restored
		// in the finally block once the report window is open.
		Value server = TestDatabase.setSetting("ip_sutil", new TextValue("127.0.0.1"));
		ChildWindow window = TestDesktop.open(1001);
		ChildWindow report;
		try {
			SwingUtilities.invokeAndWait(() -> ((ContextMenu) window.desktop).openRecord(person));
			AbstractButton incidents = TestDesktop.find(window.getContentPane(), AbstractButton.class, b -> Messages.get("incidencias").equals(b.getToolTipText()));
			// A single right-button click (BUTTON3, click count 1) at (2, 2) on the incidents
			// button, sent on the event thread.
			SwingUtilities.invokeAndWait(() -> incidents.dispatchEvent(new MouseEvent(incidents, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON3)));
			AbstractButton sutil = TestDesktop.button("SUTIL");
			// The frames open before the click let newWindow find the report as the frame that was
			// added.
			Set<JInternalFrame> before = new HashSet<>(Arrays.asList(TestDesktop.frames()));
			SwingUtilities.invokeAndWait(sutil::doClick);
			report = TestDesktop.newWindow(before);
		} finally {
			TestDatabase.setSetting("ip_sutil", server);
			// The persons window is closed whether or not the report opened; the report is closed
			// in its own finally block below.
			TestDesktop.close(window);
		}
		try {
			// String.valueOf turns a missing tooltip into "null", so buttons without a tooltip
			// fail the match instead of throwing.
			AbstractButton run = TestDesktop.find(report, AbstractButton.class, b -> String.valueOf(b.getToolTipText()).startsWith(Messages.get("ejecutar")));
			SwingUtilities.invokeAndWait(run::doClick);
			javax.swing.JTable calls = TestDesktop.find(report, javax.swing.JTable.class, t -> true);
			Set<String> cells = new HashSet<>();
			// Every cell of the calls table is read on the event thread and collected as text.
			SwingUtilities.invokeAndWait(() -> {
				for (int row = 0; row < calls.getRowCount(); row++)
					for (int column = 0; column < calls.getColumnCount(); column++)
						cells.add(String.valueOf(calls.getValueAt(row, column)));
			});
			// On failure, the message lists the cells that were found.
			assertTrue(cells.contains(phone), cells.toString());
			Set<JInternalFrame> before = new HashSet<>(Arrays.asList(TestDesktop.frames()));
			AbstractButton print = TestDesktop.find(report, AbstractButton.class, b -> Messages.get("imprimir").equals(b.getToolTipText()));
			// The print settings dialog is found by its title, once the print click has opened it.
			JDialog settings = TestDesktop.awaitDialog(print::doClick, d -> Messages.get("impresionAutomatica").equals(d.getTitle()), 10);
			// The accept click is queued with invokeLater, so the test thread goes straight on to
			// wait for the preview frame.
			SwingUtilities.invokeLater(TestDesktop.find(settings, JButton.class, b -> Messages.get("aceptar").equals(b.getText()))::doClick);
			ChildWindow preview = TestDesktop.newWindow(before);
			assertEquals(Messages.get("previsualizar"), TestDesktop.title(preview));
			// The page label " 1 / 1 " shows that the calls fit on one page.
			assertTrue(TestDesktop.find(preview, JLabel.class, l -> " 1 / 1 ".equals(l.getText())) != null, "one page of calls");
			TestDesktop.close(preview);
		} finally {
			TestDesktop.close(report);
		}
	}
}
