/*
 * Drives the sign-in client and the login window against a local sign-in server, started once for
 * the class, and checks the installations returned, the error statuses, the e-mail second factor,
 * the device token, the remembered password and a first start. Setup points the login, update and
 * notice addresses at that server. It also moves user.home to a new temporary directory with a
 * g4100 folder, so device tokens and idlocal.dat land there. Window tests are skipped without a
 * display, wait for any thread named Actualizador, and read the window's private fields by
 * reflection.
 */
package com.taltetec.G4100.a.updates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.sun.net.httpserver.HttpServer;
import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.crypto.AesCipher;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.PasswordField;
import com.taltetec.G4100.ui.panels.StartupPanel;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.SignInServer;

/**
 * Signing in as the login window does, against the sign-in stand-in on this machine: its user has
 * two installations and, in the tests that set mfa, an e-mail second factor.
 */
class LoginFlowTest {

	/**
	 * Shared by every test and handed to the server; tests set mfa in it before signing in, and
	 * tests that do not set it run with whatever value an earlier test left.
	 */
	static Properties settings;
	static HttpServer server;

	@BeforeAll
	static void startSignInServer() throws Exception {
		settings = TestDatabase.settings();
		// Port 0 lets the system pick a free port; the real one is read back from the started
		// server.
		settings.setProperty("port", "0");
		server = new SignInServer(settings).start();
		String address = "http://127.0.0.1:" + server.getAddress().getPort();
		// Set before any client or window is built, so they read these addresses; all three point
		// at the same server.
		System.setProperty("g4100.loginServer", address);
		System.setProperty("g4100.updateServer", address);
		System.setProperty("g4100.noticeServer", address);
		// A new home for each run keeps device tokens and idlocal.dat from earlier runs out of
		// these tests.
		System.setProperty("user.home", Files.createTempDirectory("g4100-home").toString());
		// The folder must exist because the refused-token test writes its file straight into it.
		new File(System.getProperty("user.home"), "g4100").mkdirs();
	}

	@AfterAll
	static void stopSignInServer() {
		// Zero means no delay is allowed for exchanges still in progress.
		server.stop(0);
	}

	@Test
	void theUserGetsTheInstallationAndItsDatabase() {
		// An empty mfa means the account has no second factor, so no methods come back.
		settings.setProperty("mfa", "");
		LoginClient.setCredentials(settings.getProperty("email"), settings.getProperty("password"));
		Vector methods = new Vector();
		// 0 is success here; wrong credentials give 1 and an unreachable server gives 3, as the
		// next test checks.
		assertEquals(0, LoginClient.fetchMfaOptions(methods));
		assertTrue(methods.isEmpty());
		Vector sessions = new Vector();
		assertEquals(0, LoginClient.fetchAccessList(sessions));
		// Sessions come back as AppConfig entries, the first for installation and the second for
		// installation2.
		AppConfig config = (AppConfig) sessions.get(0);
		assertEquals(settings.getProperty("installation.name"), config.info.getText());
		assertTrue(config.loadConfig(true));
		assertEquals(1, config.dbType);
		assertEquals(settings.getProperty("db.name"), config.dbName);
		assertEquals(settings.getProperty("db.port"), config.dbPort);
		assertTrue(config.modules.isEmpty());
		AppConfig second = (AppConfig) sessions.get(1);
		assertEquals(settings.getProperty("installation2.name"), second.info.getText());
		assertTrue(second.loadConfig(true));
		assertEquals(settings.getProperty("installation2.db.name"), second.dbName);
	}

	@Test
	void wrongCredentialsAndNoServerAreTold() {
		LoginClient.setCredentials(settings.getProperty("email"), "wrong");
		assertEquals(1, LoginClient.fetchMfaOptions(new Vector()));
		assertEquals(1, LoginClient.fetchAccessList(new Vector()));
		// Nothing listens on port 1 of the loopback, so the fetch cannot connect; the finally
		// restores the server's address for the tests that follow.
		System.setProperty("g4100.loginServer", "http://127.0.0.1:1");
		try {
			assertEquals(3, LoginClient.fetchAccessList(new Vector()));
		} finally {
			System.setProperty("g4100.loginServer", "http://127.0.0.1:" + server.getAddress().getPort());
		}
	}

	@Test
	void theLoginWindowShowsWhatWentWrong() throws Exception {
		// Window tests need a display and are skipped, not failed, without one.
		assumeFalse(GraphicsEnvironment.isHeadless());
		ThemeManager.applyTheme();
		SessionManager manager = new SessionManager();
		// Up to 30 seconds for each thread named Actualizador, so the start-up check is done
		// before signing in.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("Actualizador"))
				thread.join(30000);
		manager.login(new TextValue(settings.getProperty("email")), new TextValue("wrong"), false);
		assertEquals(Messages.get("lasCredencialesSonIncorrectas"), status(manager));
		// A user name that is not an e-mail address gets its own status, even with the right
		// password.
		manager.login(new TextValue("demo"), new TextValue(settings.getProperty("password")), false);
		assertEquals(Messages.get("noPareceUnEmailCorrecto"), status(manager));
	}

	@Test
	void theSecondFactorIsAskedOnceOnATrustedDevice() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		settings.setProperty("mfa", "email");
		SessionManager manager = newManager();
		TextValue user = new TextValue(settings.getProperty("email")), password = new TextValue(settings.getProperty("password"));
		// The code reaches the test only through the server's printed output, which sentCode
		// captures.
		String code = sentCode(() -> manager.login(user, password, false));
		assertNotNull(code);
		assertTrue(((ComponentPanel) panel(manager, "mfaPanel")).isVisible2());
		// Picks whichever of two six-digit codes differs from the one sent, so this attempt is
		// always wrong.
		manager.verifySecondFactor(code.equals("000000") ? "111111" : "000000", true);
		assertEquals(Messages.format("errorEn1", new String[] { Messages.get("dobleAutenticacion") }), status(manager));
		// After a wrong code the window is back at the login form, so a second login is needed to
		// get a new code.
		assertTrue(((ComponentPanel) panel(manager, "loginPanel")).isVisible2());
		code = sentCode(() -> manager.login(user, password, false));
		manager.verifySecondFactor(code, true);
		// the chooser lists both installations
		ComboField installations = (ComboField) panel(manager, "installationList");
		assertEquals(2, installations.getCombo().getItemCount());
		assertEquals(settings.getProperty("installation2.name"), installations.getCombo().getItemAt(1));
		// the trusted device's next login goes straight to the chooser
		installations.clearItems();
		// Emptied beforehand, the list can only be refilled by this login; null means no code was
		// sent, and two items mean the chooser was filled again.
		assertNull(sentCode(() -> manager.login(user, password, false)));
		assertEquals(2, installations.getCombo().getItemCount());
	}

	@Test
	void aRefusedDeviceTokenAsksForTheCodeAgain() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		settings.setProperty("mfa", "email");
		SessionManager manager = newManager();
		// The token file is named after the e-mail with @ replaced by _.
		File token = new File(System.getProperty("user.home"), "g4100/" + settings.getProperty("email").replace("@", "_") + ".token");
		// An encrypted token the server does not know, so the login must fall back to asking for a
		// code.
		Files.writeString(token.toPath(), AesCipher.encryptWith("unknown", settings.getProperty("password") + "1234567890123456"));
		assertNotNull(sentCode(() -> manager.login(new TextValue(settings.getProperty("email")), new TextValue(settings.getProperty("password")), false)));
		assertFalse(token.exists());
		assertTrue(((ComponentPanel) panel(manager, "mfaPanel")).isVisible2());
	}

	@Test
	void aRememberedPasswordFillsTheNextLogin() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		settings.setProperty("mfa", "");
		// true asks to remember the password; a window built afterwards must show it filled in
		// with the box ticked.
		newManager().login(new TextValue(settings.getProperty("email")), new TextValue(settings.getProperty("password")), true);
		SessionManager next = newManager();
		assertEquals(settings.getProperty("password"), ((PasswordField) panel(next, "passwordField")).getText());
		assertTrue(((CheckBoxPanel) panel(next, "rememberPasswordBox")).isChecked());
	}

	@Test
	void aNewComputersFirstStartOnAnInstallationOpensTheProgram() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession db = TestDatabase.open();
		// Kept so the finally can put the session's company selector back after the start-up task
		// has run.
		CompanySelector company = db.reader;
		// an installation at this version, its tables made by another computer's start
		TestDatabase.setSetting("version", new TextValue(Aplicacion.jarFileName));
		// a computer it has not seen: no local id in its home
		new File(System.getProperty("user.home"), "g4100/idlocal.dat").delete();
		boolean[] opened = new boolean[1];
		// The override records that the program would open, without opening it.
		SessionManager manager = new SessionManager() {
			@Override
			public void startApplication() {
				opened[0] = true;
			}
		};
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("Actualizador"))
				thread.join(30000);
		// With no idlocal.dat in the home, the window marks this start as a first run.
		assertTrue(manager.firstRun);
		try {
			// Runs the database check on this thread; on an installation already at this version
			// it must go on to start the application.
			new StartupTask(manager, "Comprobar BD").run();
		} finally {
			db.reader = company;
		}
		assertTrue(opened[0]);
	}

	/** A new login window, once its start-up check has shown the login form. */
	static SessionManager newManager() throws InterruptedException {
		ThemeManager.applyTheme();
		SessionManager manager = new SessionManager();
		// Waits up to 30 seconds for each such thread, as the other window tests do.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("Actualizador"))
				thread.join(30000);
		return manager;
	}

	/** The code the stand-in "e-mails" (writes to its output) while action runs, or null. */
	static String sentCode(Runnable action) {
		// System.out is swapped for a buffer only while action runs and is restored even if action
		// throws; the server runs in this JVM, so what it prints lands in the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		System.setOut(new PrintStream(sent, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		// Only the first match counts: for the output "sent code 123456" the result is 123456, and
		// with no match it is null.
		Matcher code = Pattern.compile("code (\\d{6})").matcher(sent.toString());
		return code.find() ? code.group(1) : null;
	}

	/**
	 * A field renamed in StartupPanel makes this fail with NoSuchFieldException.
	 */
	static Object panel(SessionManager manager, String name) throws ReflectiveOperationException {
		Field field = StartupPanel.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(manager.view);
	}

	static String status(SessionManager manager) throws ReflectiveOperationException {
		// The status text is the text of the label inside the HelpLabel field named statusLabel.
		return ((HelpLabel) panel(manager, "statusLabel")).getLabel().getText();
	}
}
