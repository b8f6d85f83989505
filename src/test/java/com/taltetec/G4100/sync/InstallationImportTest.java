package com.taltetec.G4100.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.sun.net.httpserver.HttpServer;
import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.a.updates.AppConfig;
import com.taltetec.G4100.a.updates.LoginClient;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.MysqlDatabase;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.menu.MenuBuilder;
import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.Section;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import standin.SignInServer;

/**
 * Importaciones iniciales › from another installation: the user's installations come from the
 * sign-in stand-in, the other one's company database is the tests' database name plus "_src" on
 * the same server, and a table listed in the import window is copied from it into the tests'
 * database.
 */
class InstallationImportTest {

	@Test
	void aListedTableIsCopiedFromTheOtherInstallation() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession db = TestDesktop.logIn();
		Properties settings = TestDatabase.settings();
		String name = System.getProperty("g4100.testDatabase", settings.getProperty("db.name") + "_test");
		// The other installation's company database, made as the first start makes one, with one article.
		MysqlDatabase other = new MysqlDatabase(TestDatabase.url().replace("/" + name + "?", "/" + name + "_src?"));
		LongValue id;
		String description = "Tornillo " + System.nanoTime();
		try {
			DatabaseSession.setInstance(other);
			other.initialize(true);
			for (Object section : other.sessionHelper.getSections())
				if (section != null && !other.isRegistered((Section) section))
					other.registerSession((Section) section);
			Articles articles = (Articles) other.sessionHelper.getTable(64);
			other.closeSession(articles);
			id = other.insertRecord(articles, new Vector(List.of(articles.getItem(0))), new Vector(List.of(new TextValue(description))), false);
		} finally {
			DatabaseSession.setInstance(db);
		}
		settings.setProperty("port", "0");
		settings.setProperty("mfa", "");
		settings.setProperty("installation.id", "2");
		settings.setProperty("db.name", name + "_src");
		HttpServer server = new SignInServer(settings).start();
		Vector installations = Aplicacion.openWindows;
		LongValue running = Aplicacion.serverStatus;
		try {
			System.setProperty("g4100.loginServer", "http://127.0.0.1:" + server.getAddress().getPort());
			LoginClient.setCredentials(settings.getProperty("email"), settings.getProperty("password"));
			// what the login keeps: the user's installations (the one this test runs in and the stand-in's), and the running one
			AppConfig here = new AppConfig();
			here.serverInfo = Aplicacion.serverStatus = new LongValue(1L);
			Vector list = new Vector();
			assertEquals(0, LoginClient.fetchAccessList(list));
			list.add(0, here);
			Aplicacion.openWindows = list;
			MenuBuilder.clearAllMenuCaches();
			MenuItem entry = MenuItem.findByCode(MenuBuilder.mainMenuPlus(), 211304);
			assertNotNull(entry);
			HashSet before = new HashSet(Arrays.asList(TestDesktop.frames()));
			JOptionPane warning = TestDesktop.awaitDialog(JOptionPane.class, () -> entry.action.actionPerformed(null));
			assertNotNull(TestDesktop.find(warning, JLabel.class, label -> String.valueOf(label.getText()).contains("Esta utilidad borra todos los datos")));
			JOptionPane choice = TestDesktop.awaitDialog(JOptionPane.class, () -> warning.setValue(JOptionPane.OK_OPTION));
			assertEquals(settings.getProperty("installation.name"), TestDesktop.find(choice, JComboBox.class, any -> true).getSelectedItem().toString());
			answer(choice, JOptionPane.OK_OPTION); // the installation, the stand-in's
			ChildWindow window = TestDesktop.newWindow(before, 600);
			assertNotNull(window);
			List<JButton> buttons = new ArrayList<>();
			collect(window.content.getComponent2(), buttons);
			// the window's buttons: delete all and import above, add and remove at the side
			JOptionPane table = TestDesktop.awaitDialog(JOptionPane.class, buttons.get(2)::doClick);
			JOptionPane related = TestDesktop.awaitDialog(JOptionPane.class, () -> table.setValue(JOptionPane.OK_OPTION)); // the table, Articles as offered
			answer(related, JOptionPane.CANCEL_OPTION); // none of its related tables
			JTable grid = TestDesktop.find(window, JTable.class, any -> true);
			SwingUtilities.invokeAndWait(() -> {});
			assertEquals(1, grid.getRowCount());
			SwingUtilities.invokeLater(buttons.get(1)::doClick);
			// the list is emptied once every listed table is copied
			assertNotNull(InitialImportsTest.await(() -> grid.getRowCount() == 0 ? grid : null));
			Articles articles = Articles.getInstance();
			Vector record = db.readRecord(articles, new Vector(List.of(new FilterCondition(articles.getItem(0)))), id);
			assertEquals(description, ((Value) record.get(0)).asText());
		} finally {
			server.stop(0);
			Aplicacion.openWindows = installations;
			Aplicacion.serverStatus = running;
			MenuBuilder.clearAllMenuCaches();
		}
	}

	/** Answers the dialog of this pane with this option, and waits until it closes. */
	static void answer(JOptionPane pane, int option) throws Exception {
		SwingUtilities.invokeAndWait(() -> pane.setValue(option));
		InitialImportsTest.await(() -> pane.isShowing() ? null : pane);
	}

	static void collect(Component component, List<JButton> buttons) {
		if (component instanceof JButton button && button.getIcon() != null)
			buttons.add(button);
		else if (component instanceof Container container)
			for (Component child : container.getComponents())
				collect(child, buttons);
	}
}
