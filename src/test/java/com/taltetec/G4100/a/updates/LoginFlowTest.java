package com.taltetec.G4100.a.updates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.sun.net.httpserver.HttpServer;
import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.StartupPanel;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.SignInServer;

/** Signing in as the login window does, against the sign-in stand-in on this machine. */
class LoginFlowTest {

	static Properties settings;
	static HttpServer server;

	@BeforeAll
	static void startSignInServer() throws Exception {
		settings = TestDatabase.settings();
		settings.setProperty("port", "0");
		server = new SignInServer(settings).start();
		String address = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("g4100.loginServer", address);
		System.setProperty("g4100.updateServer", address);
		System.setProperty("g4100.noticeServer", address);
		System.setProperty("user.home", Files.createTempDirectory("g4100-home").toString());
	}

	@AfterAll
	static void stopSignInServer() {
		server.stop(0);
	}

	@Test
	void theUserGetsTheInstallationAndItsDatabase() {
		LoginClient.setCredentials(settings.getProperty("email"), settings.getProperty("password"));
		Vector methods = new Vector();
		assertEquals(0, LoginClient.fetchMfaOptions(methods));
		assertTrue(methods.isEmpty());
		Vector sessions = new Vector();
		assertEquals(0, LoginClient.fetchAccessList(sessions));
		AppConfig config = (AppConfig) sessions.get(0);
		assertEquals(settings.getProperty("installation.name"), config.info.getText());
		assertTrue(config.loadConfig(true));
		assertEquals(1, config.dbType);
		assertEquals(settings.getProperty("db.name"), config.dbName);
		assertEquals(settings.getProperty("db.port"), config.dbPort);
		assertTrue(config.modules.isEmpty());
	}

	@Test
	void wrongCredentialsAndNoServerAreTold() {
		LoginClient.setCredentials(settings.getProperty("email"), "wrong");
		assertEquals(1, LoginClient.fetchMfaOptions(new Vector()));
		assertEquals(1, LoginClient.fetchAccessList(new Vector()));
		System.setProperty("g4100.loginServer", "http://127.0.0.1:1");
		try {
			assertEquals(3, LoginClient.fetchAccessList(new Vector()));
		} finally {
			System.setProperty("g4100.loginServer", "http://127.0.0.1:" + server.getAddress().getPort());
		}
	}

	@Test
	void theLoginWindowShowsWhatWentWrong() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		ThemeManager.applyTheme();
		SessionManager manager = new SessionManager();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("Actualizador"))
				thread.join(30000);
		manager.login(new TextValue(settings.getProperty("email")), new TextValue("wrong"), false);
		Field status = StartupPanel.class.getDeclaredField("statusLabel");
		status.setAccessible(true);
		assertEquals(Messages.get("lasCredencialesSonIncorrectas"), ((HelpLabel) status.get(manager.view)).getLabel().getText());
		manager.login(new TextValue("demo"), new TextValue(settings.getProperty("password")), false);
		assertEquals(Messages.get("noPareceUnEmailCorrecto"), ((HelpLabel) status.get(manager.view)).getLabel().getText());
	}
}
