package com.taltetec.G4100.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.sun.net.httpserver.HttpServer;
import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.search.WebSearch;

import java.awt.GraphicsEnvironment;
import java.util.Properties;
import java.util.Vector;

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
		assertTrue(WebSearch.isEmailValid("ana+facturas@localhost"));
		assertFalse(WebSearch.isEmailValid("ana..prueba@localhost"));
		assertFalse(WebSearch.isEmailValid("ana@dominio-que-no-hay.invalid"));
	}

	/** What "Calcular MAPA" of an article finds for its name: the registry's rows of the product, dropping words from the end until one is found. */
	@Test
	void calcularMapaFindsTheProductOfTheArticlesName() {
		Vector found = WebSearch.lookup("Azufre mojable 80 saco 25 kg", null);
		assertEquals(1, found.size());
		assertEquals("19876 AZUFRE MOJABLE 80", ((Value) ((Vector) found.get(0)).get(0)).asText() + " " + ((Value) ((Vector) found.get(0)).get(1)).asText());
	}
}
