/*
 * Exercises the main desktop's keys, task bar buttons, menu, chat hint and phone against one
 * logged-in MainDesktopFrame shared by all tests. Keys are sent two ways: press() runs the content
 * panel's bound action directly, while type() dispatches a key event to the focus owner, so it
 * needs the focus to be in the desktop. Tests that change shared state (the session's company, the
 * menu mode, the phone, static fields) save it first and put it back in finally, because later
 * tests use the same desktop.
 */
package com.taltetec.G4100.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.menu.MenuBuilder;
import com.taltetec.G4100.settings.SettingsPanel;
import com.taltetec.G4100.tasks.EventPanelManager;
import com.taltetec.G4100.ui.panels.EmpresasButton;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.CompanyEntity;

import java.awt.GraphicsEnvironment;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The main desktop's own keys and task bar buttons. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class MainDesktopTest {

	/**
	 * Set once in logIn and used by every test and helper.
	 */
	static MainDesktopFrame desk;

	@BeforeAll
	static void logIn() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		desk = MainDesktopFrame.getInstance();
	}

	static void press(String key) throws Exception {
		// The action is looked up by its input name and run with a null event on the event thread.
		SwingUtilities.invokeAndWait(() -> desk.contentPane.getPanel().getActionMap().get(key).actionPerformed(null));
	}

	/** Presses key as the keyboard does: to the component that has the focus, through Swing's focus manager. */
	static void type(String key) throws Exception {
		javax.swing.KeyStroke stroke = javax.swing.KeyStroke.getKeyStroke(key);
		SwingUtilities.invokeAndWait(() -> {
			java.awt.Component owner = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			// Modifiers and key code come from the parsed KeyStroke, so "ctrl shift TAB" carries
			// both modifiers on a single KEY_PRESSED.
			owner.dispatchEvent(new java.awt.event.KeyEvent(owner, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), stroke.getModifiers(), stroke.getKeyCode(), java.awt.event.KeyEvent.CHAR_UNDEFINED));
		});
	}

	static ChildWindow openWindow(String title) throws Exception {
		HashSet<JInternalFrame> before = new HashSet<>(Arrays.asList(TestDesktop.frames()));
		// The set of frames from before the open lets newWindow tell the new frame apart.
		MainDesktopFrame.openFrame(new WatermarkedPanel(), title, "tabla.png");
		return TestDesktop.newWindow(before);
	}

	@Test
	void ctrlTabCyclesTheWindowsAndCloseAllHidesThem() throws Exception {
		ChildWindow first = openWindow("uno");
		ChildWindow second = openWindow("dos");
		ChildWindow third = openWindow("tres");
		SwingUtilities.invokeAndWait(() -> {
			try {
				second.setSelected(true);
			} catch (java.beans.PropertyVetoException e) {
				throw new RuntimeException(e);
			}
		});
		// Selection can complete in later events, so the test sleeps and then drains the queue
		// before checking it.
		Thread.sleep(200);
		SwingUtilities.invokeAndWait(() -> {});
		assertSame(second, desk.desktopPane.getSelectedFrame());
		SwingUtilities.invokeAndWait(() -> {
			desk.toFront();
			second.requestFocusInWindow();
		});
		// the keys go to the focus owner: wait until the focus is in the desktop (a loaded machine is slow to move it,
		// and nothing may have the focus for a while)
		for (int i = 0; i < 50; i++) {
			java.awt.Component owner = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if (owner != null && SwingUtilities.isDescendingFrom(owner, desk))
				break;
			Thread.sleep(100);
		}
		// If focus never arrives within 50 tries of 100 ms, the key is still sent and the
		// assertion below reports the result.
		type("ctrl TAB");
		// the task bar holds the windows in opening order: after the last comes the first
		int i = desk.taskItems.size();
		// i is the number of task bar entries, so the index wraps: with three windows and the
		// second at index 1, next is 2; from the last, (2 + 1) % 3 gives 0.
		assertSame(desk.desktopPane.getSelectedFrame(), ((com.taltetec.G4100.ui.panels.ToggleButtonPanel) desk.taskItems.get((indexOf(second) + 1) % i)).tag);
		// One step back returns the selection to the second window.
		type("ctrl shift TAB");
		assertSame(second, desk.desktopPane.getSelectedFrame());
		SwingUtilities.invokeAndWait(() -> new CloseAllFramesAction(desk).actionPerformed(null));
		// Only visibility is checked after close-all.
		assertFalse(first.isVisible() || second.isVisible() || third.isVisible());
	}

	/**
	 * Returns the task bar position whose button is tagged with window, compared by identity, or
	 * -1 when there is none.
	 */
	static int indexOf(ChildWindow window) {
		for (int i = 0; i < desk.taskItems.size(); i++)
			if (((com.taltetec.G4100.ui.panels.ToggleButtonPanel) desk.taskItems.get(i)).tag == window)
				return i;
		return -1;
	}

	@Test
	void ctrlFOpensAndClosesTheMenuSearchAndAltF9CollapsesTheMenu() throws Exception {
		// Each ctrl F toggles the search, so two presses must return it to not searching.
		assertFalse(desk.menu.isSearching());
		press("ctrl F");
		assertTrue(desk.menu.isSearching());
		press("ctrl F");
		assertFalse(desk.menu.isSearching());
		// The collapsed state is read first because an earlier test may have left it either way;
		// two alt F9 presses must restore it.
		boolean collapsed = desk.menu.isCollapsed();
		press("alt F9");
		assertEquals(!collapsed, desk.menu.isCollapsed());
		press("alt F9");
		assertEquals(collapsed, desk.menu.isCollapsed());
	}

	@Test
	void theEventsButtonOpensTheEventBoardOnce() throws Exception {
		HashSet<JInternalFrame> before = new HashSet<>(Arrays.asList(TestDesktop.frames()));
		// The board this button opens must hold the event panel.
		new SaveAction(desk).actionPerformed(null);
		ChildWindow board = TestDesktop.newWindow(before);
		assertNotNull(board);
		assertSame(EventPanelManager.getPanel(), board.content);
		// The board is added to the before set, so the second click is checked only for further
		// windows.
		before.add(board);
		Thread.sleep(300);
		new SaveAction(desk).actionPerformed(null);
		Thread.sleep(300);
		assertNull(TestDesktop.newWindow(before, 5));
		TestDesktop.close(board);
	}

	@Test
	void theNotesButtonOpensTheNotesBoard() throws Exception {
		HashSet<JInternalFrame> before = new HashSet<>(Arrays.asList(TestDesktop.frames()));
		new ReloadAction(desk).actionPerformed(null);
		ChildWindow board = TestDesktop.newWindow(before);
		assertNotNull(board);
		assertSame(SettingsPanel.getMainPanel(), board.content);
		TestDesktop.close(board);
	}

	@Test
	void f1OpensTheHelp() throws Exception {
		HashSet<JInternalFrame> before = new HashSet<>(Arrays.asList(TestDesktop.frames()));
		// The binding acts on the key's release, hence "released F1".
		press("released F1");
		ChildWindow help = TestDesktop.newWindow(before);
		assertNotNull(help);
		assertTrue(help.desktop instanceof com.taltetec.G4100.dashboard.HelpBrowser);
		TestDesktop.close(help);
	}

	@Test
	void theSearchAndShortcutButtonsOpenTheirDialogs() throws Exception {
		// Each button must show the dialog that asks the given message; the search dialog is also
		// kept in searchDialog.
		assertEquals(Messages.get("superBuscador"), TestDesktop.question(() -> new ReportAction(desk).actionPerformed(null)));
		assertNotNull(desk.searchDialog);
		assertEquals(Messages.get("accesosDirectos"), TestDesktop.question(() -> new ShortcutsAction(desk).actionPerformed(null)));
	}

	/**
	 * The task bar's company button, the one whose click EmpresasButton handles: found by its listener, not by its
	 * tooltip, since a test before may have put the session in a company of its own.
	 */
	static JButton companyButton() {
		// Matches a button with a listener whose class name starts with EmpresasButton's, so
		// nested and anonymous classes inside it count as well.
		return TestDesktop.find(desk.taskBar.toolsPanel, JButton.class,
				b -> Arrays.stream(b.getActionListeners()).anyMatch(l -> l.getClass().getName().startsWith(EmpresasButton.class.getName())));
	}

	/** The task bar's company button asks which company (or installation) to change to. */
	@Test
	void theCompanyButtonOffersTheCompanies() throws Exception {
		JButton button = companyButton();
		assertNotNull(button);
		assertEquals(Messages.format("cambiar1", new String[] {Messages.get("empresa") + "/" + Messages.get("instalacion")}), TestDesktop.question(button::doClick));
	}

	/**
	 * In a session begun with no company, the company button lists the company made since and, chosen
	 * for this window, works in it; the session's company, button and title are put back after.
	 */
	@Test
	void theCompanyButtonWithNoCompanyChangesToTheOneChosen() throws Exception {
		CompanySelector reader = DatabaseSession.getInstance().reader;
		ReferenceValue before = reader.currentInstallation;
		JButton button = companyButton();
		// The tooltip, the title and the verifactu flag are saved because changing company
		// rewrites them.
		String tip = button.getToolTipText(), title = desk.getTitle();
		boolean verifactu = Aplicacion.verifactuEnabled;
		String name = "empresa nueva " + System.nanoTime();
		// A unique name lets the dialog's radio button be found by the end of its text.
		LongValue company = TestDatabase.insert(CompanyEntity.getInstance(), 0, new TextValue(name));
		try {
			// A null installation makes the session one begun with no company; the earlier value
			// is put back in finally.
			reader.currentInstallation = null;
			// The title prefix is the cambiar1 message formatted with an empty argument.
			JDialog dialog = TestDesktop.awaitDialog(button::doClick, d -> d.getTitle().startsWith(Messages.format("cambiar1", new String[] {""})), 10);
			SwingUtilities.invokeAndWait(() -> {
				TestDesktop.find(dialog, JRadioButton.class, b -> b.getText().endsWith(name)).setSelected(true);
				TestDesktop.find(dialog, JButton.class, b -> Messages.get("estaVentana").equals(b.getText())).doClick();
			});
			// Drains the events the change queued before the company name and the title are
			// checked.
			SwingUtilities.invokeAndWait(() -> {});
			assertEquals(name, reader.getCurrentInstallationName());
			assertTrue(desk.getTitle().contains(name));
		} finally {
			reader.currentInstallation = before;
			Aplicacion.verifactuEnabled = verifactu;
			SwingUtilities.invokeAndWait(() -> {
				button.setToolTipText(tip);
				desk.setTitle(title);
			});
			// Menu caches are cleared so later tests build menus for the restored company, and the
			// inserted company is deleted.
			MenuBuilder.clearAllMenuCaches();
			DatabaseSession.getInstance().deleteRecord(CompanyEntity.getInstance(), company);
		}
	}

	/** The call monitor (1615), whose content asks for no size, opens over the whole desktop as the record windows do. */
	@Test
	void theCallMonitorOpensOverTheDesktop() throws Exception {
		ChildWindow monitor = TestDesktop.open(1615);
		assertNotNull(monitor);
		Thread.sleep(200);
		// Sizing can happen in events after the open, so the test sleeps and drains the queue
		// before comparing sizes.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(desk.desktopPane.getSize(), monitor.getSize());
		TestDesktop.close(monitor);
	}

	/** "Mi menú" lists the menu entries the user has put on the desktop as shortcut tiles. */
	@Test
	void aShortcutOnTheDesktopIsListedInMyMenu() throws Exception {
		com.taltetec.G4100.menu.MenuItem notes = com.taltetec.G4100.menu.MenuItem.findByCode(com.taltetec.G4100.menu.MenuBuilder.mainMenu(), 2112);
		// topItems is read by reflection to count the menu's top entries.
		java.lang.reflect.Field top = com.taltetec.G4100.ui.panels.VerticalMenuPanel.class.getDeclaredField("topItems");
		top.setAccessible(true);
		try {
			SwingUtilities.invokeAndWait(() -> {
				// Mode 1 is set and the menu built, so the count is taken in the same mode used
				// after the shortcut is added.
				desk.menuMode = 1;
				desk.buildMenu();
			});
			int before = ((java.util.Vector) top.get(desk.menu)).size();
			SwingUtilities.invokeAndWait(() -> {
				desk.desktopHolder.addShortcut(notes);
				desk.buildMenu();
			});
			assertEquals(before + 1, ((java.util.Vector) top.get(desk.menu)).size());
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				// Shortcuts are rebuilt, and mode 0 with the default menu is restored for later
				// tests.
				desk.rebuildShortcuts();
				desk.menuMode = 0;
				desk.refreshDefaultMenu();
			});
		}
		// After restoring, the default menu must again hold more than ten top entries.
		assertTrue(((java.util.Vector) top.get(desk.menu)).size() > 10);
	}

	/** A chat message that arrives while the chat is closed shows as a hint above the chat button. */
	@Test
	void aChatMessageShowsAHintOnTheDesktop() throws Exception {
		com.taltetec.G4100.ui.panels.ImageButton chat = new com.taltetec.G4100.ui.panels.ImageButton("chat.png", 24);
		SwingUtilities.invokeAndWait(() -> {
			// The chat button is added to the task bar and laid out, so it has a position the hint
			// can appear above.
			desk.taskBar.toolsPanel.add(chat.getButton());
			desk.taskBar.getPanel().revalidate();
			desk.taskBar.getPanel().validate();
		});
		int before = desk.contentPane.getPanel().getComponentCount();
		// The hint must add one component to the content panel, visible at index 0.
		SwingUtilities.invokeAndWait(() -> new HintPopupAction(desk, chat).handle("Ana: hola\nmañana a las 9", null));
		assertEquals(before + 1, desk.contentPane.getPanel().getComponentCount());
		assertTrue(desk.contentPane.getPanel().getComponent(0).isVisible());
		// The temporary button is removed, leaving the task bar as before.
		SwingUtilities.invokeAndWait(() -> desk.taskBar.toolsPanel.remove(chat.getButton()));
	}

	/** The phone as the desktop builds it at start, with the agent's SIP account: it registers once its panel listens, and the panel shows it. */
	@Test
	void thePhoneRegistersAtStartAndItsPanelShowsIt() throws Exception {
		java.lang.reflect.Field local = com.taltetec.G4100.report.DeviceUtils.class.getDeclaredField("cachedLocalAddress");
		local.setAccessible(true);
		// The cached local address is set to loopback, the same address the UDP socket listens on.
		local.set(null, InetAddress.getLoopbackAddress());
		ReferenceValue agent = Aplicacion.connectionState;
		com.taltetec.G4100.sip.SipPhoneControl desktopPhone = Aplicacion.serverLink;
		try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			// A 10-second receive timeout keeps a phone that never registers from holding the test
			// until the class timeout.
			server.setSoTimeout(10000);
			// The agent's SIP server is the local socket's address and port.
			LongValue sipAgent = TestDatabase.insert(AgentTable.getInstance(), 31, new TextValue("201"), 32, new TextValue("sip secret"), 33, new TextValue("127.0.0.1:" + server.getLocalPort()));
			Aplicacion.connectionState = new ReferenceValue(sipAgent, new NumericValue(0L), new TextValue(""));
			Aplicacion.serverLink = null;
			// buildPhone runs on its own thread, so this thread can receive the REGISTER and
			// answer it meanwhile.
			Thread start = new Thread(desk::buildPhone);
			start.start();
			DatagramPacket register = new DatagramPacket(new byte[65535], 65535);
			server.receive(register);
			// By the time the REGISTER arrives, the phone must already have its listener, the
			// panel.
			boolean listening = Aplicacion.serverLink != null && Aplicacion.serverLink.getListener() != null;
			assertTrue(listening, "the REGISTER went out before the phone panel listened");
			// the panel's phone, yellow while it registers
			java.lang.reflect.Field button = Aplicacion.serverLink.getListener().getClass().getDeclaredField("phoneButton");
			button.setAccessible(true);
			java.lang.reflect.Field image = com.taltetec.G4100.ui.panels.ImagePanel.class.getDeclaredField("image");
			image.setAccessible(true);
			// The image before the reply is kept, so a change can be detected by identity.
			Object phone = button.get(Aplicacion.serverLink.getListener()), registering = image.get(phone);
			String request = new String(register.getData(), 0, register.getLength(), StandardCharsets.UTF_8);
			StringBuilder ok = new StringBuilder("SIP/2.0 200 OK\r\n");
			// The reply echoes the request's Via, From, To, Call-ID and CSeq headers, matched
			// case-insensitively, as a SIP response carries them.
			for (String line : request.split("\r\n"))
				if (line.matches("(?i)(Via|From|To|Call-ID|CSeq):.*"))
					ok.append(line).append("\r\n");
			byte[] reply = ok.append("Content-Length: 0\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8);
			// Sent back to the address the request came from.
			server.send(new DatagramPacket(reply, reply.length, register.getSocketAddress()));
			start.join(10000);
			// registered, the panel is told and shows it (its phone turns green)
			for (int i = 0; i < 50 && image.get(phone) == registering; i++)
				Thread.sleep(100);
			assertTrue(Aplicacion.serverLink.isRegistered());
			assertNotSame(registering, image.get(phone));
		} finally {
			// the desktop's own phone back in place
			if (Aplicacion.serverLink != null && Aplicacion.serverLink != desktopPhone)
				Aplicacion.serverLink.unregister();
			Aplicacion.serverLink = desktopPhone;
			// The first task bar tool is removed, where the phone's panel is expected to have been
			// added.
			SwingUtilities.invokeAndWait(() -> desk.taskBar.toolsPanel.remove(0));
			Aplicacion.connectionState = agent;
		}
	}

}
