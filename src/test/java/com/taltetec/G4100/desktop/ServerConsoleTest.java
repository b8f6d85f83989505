/*
 * Checks, on a display, that the console built with the static server flag set shows one tab per
 * background service, titled and ordered like the root menu's entries, and that running a menu
 * entry's action selects its tab. The test logs in, forces the flag on, fetches the console and
 * the service list, and compares the three of them index by index.
 */
package com.taltetec.G4100.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.menu.MenuFactory;
import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.worker.BackgroundService;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The server console (MainWindow) that a machine with the server marker starts in place of the desktop. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ServerConsoleTest {

	@Test
	void eachServiceHasItsTabAndItsMenuEntry() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		// The flag is static and shared with other tests, so its former value is kept here and put
		// back in the finally block.
		boolean server = Aplicacion.isServerMode;
		Aplicacion.isServerMode = true;
		try {
			MainWindow console = MainWindow.getInstance();
			Vector services = BackgroundService.getServices();
			// call control, mail control, scheduled tasks, supplier API
			assertEquals(4, services.size());
			assertEquals(4, console.navigationMenu.getTabbedPane().getTabCount());
			MenuItem menu = MenuFactory.getRootMenu();
			for (int i = 0; i < services.size(); i++) {
				MenuItem entry = (MenuItem) menu.children.get(i);
				assertEquals(((BackgroundService) services.get(i)).title, entry.title);
				assertEquals(entry.title, console.navigationMenu.getTabbedPane().getTitleAt(i));
			}
			// Runs the entry with code 3 on the event thread, as a click would; it is expected to
			// select the third tab, index 2.
			SwingUtilities.invokeAndWait(() -> MenuItem.findByCode(menu, 3).action.actionPerformed(null));
			assertEquals(2, console.navigationMenu.getSelectedTabIndex());
		} finally {
			// Services are stopped even when an assertion fails, so none keeps running into later
			// tests.
			for (Object service : BackgroundService.getServices())
				((BackgroundService) service).stop();
			Aplicacion.isServerMode = server;
		}
	}
}
