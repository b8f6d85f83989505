package com.taltetec.G4100.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.sun.net.httpserver.HttpServer;
import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.search.WebSearch;
import com.taltetec.G4100.tables.Articles;

import java.awt.GraphicsEnvironment;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.WebLookups;

/** The web lookups of the articles' and persons' windows, answered by their stand-in: the e-mail address check and "Calcular MAPA". */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class WebLookupsTest {

	static HttpServer server;

	@BeforeAll
	static void start() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		Properties settings = TestDatabase.settings();
		settings.setProperty("lookups.port", "0");
		server = WebLookups.start(settings);
		System.setProperty("g4100.mailCheckServer", "http://127.0.0.1:" + server.getAddress().getPort());
		System.setProperty("g4100.plantRegistryServer", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@AfterAll
	static void stop() {
		if (server != null)
			server.stop(0);
		System.clearProperty("g4100.mailCheckServer");
		System.clearProperty("g4100.plantRegistryServer");
	}

	/** What "Comprobar email" of an e-mail field tells. */
	@Test
	void anAddressIsCheckedForItsSyntaxAndDomain() {
		assertTrue(WebSearch.isEmailValid("ana.prueba@localhost"));
		assertFalse(WebSearch.isEmailValid("ana..prueba@localhost"));
		assertFalse(WebSearch.isEmailValid("ana@dominio-que-no-hay.invalid"));
	}

	/** "Calcular MAPA" of an article writes the registry number of the one product its name finds. */
	@Test
	void calcularMapaWritesTheArticlesRegistryNumber() throws Exception {
		LongValue id = TestDatabase.insert(Articles.getInstance(), 0, new TextValue("Azufre mojable 80 saco 25 kg"));
		ChildWindow window = TestDesktop.open(1101);
		try {
			ArticuloPanel articles = (ArticuloPanel) window.desktop;
			SwingUtilities.invokeAndWait(() -> articles.openRecord(id));
			JMenuItem mapa = TestDesktop.find(articles.getPanelLayout().cellEditor.getComponent2(), JMenuItem.class, item -> "Calcular MAPA".equals(item.getText()));
			SwingUtilities.invokeAndWait(mapa::doClick);
			Vector columns = new Vector();
			columns.add(new FilterCondition(Articles.getInstance().getColumn(103)));
			String number = "";
			for (int i = 0; i < 100 && number.isEmpty(); i++) {
				Thread.sleep(100);
				number = ((Value) DatabaseSession.getInstance().readRecord(Articles.getInstance(), columns, id).get(0)).asText();
			}
			assertEquals("19876", number);
		} finally {
			TestDesktop.close(window);
		}
	}
}
