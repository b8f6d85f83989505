package com.taltetec.G4100.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.desktop.ChildWindow;

import java.awt.GraphicsEnvironment;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The menu tree as the main desktop shows it, and where its entries lead. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class MenuWiringTest {

	@BeforeAll
	static void logIn() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
	}

	@Test
	void theTreeHoldsTheAreasAndTheirEntries() {
		MenuItem menu = MenuBuilder.mainMenuPlus();
		for (int code : new int[] {1001, 1008, 2101, 2104, 210601, 210603, 210604, 2107, 2108, 2112, 2115, 2119, 2201, 2203, 2205, 2206, 2208, 23})
			assertNotNull(MenuItem.findByCode(menu, code), "entry " + code);
		// The custom tables menu offers only the tables defined by the user, not the built-in ones.
		java.util.List builtIn = DatabaseSession.getInstance().sessionHelper.getTables().subList(0, DatabaseSession.getInstance().sessionHelper.getBaseCount());
		for (Object area : menu.children)
			if (((MenuItem) area).code == 26)
				for (Object entry : ((MenuItem) area).children)
					assertFalse(builtIn.contains(((MenuItem) entry).handler), ((MenuItem) entry).title);
	}

	/**
	 * Each entry's action opens the window of the class that does its work, under the title its
	 * MenuActions method gives it (a part of the title, in the texts table).
	 */
	@ParameterizedTest
	@CsvSource({
			"1001, com.taltetec.G4100.views.PersonasPanel, personas",
			"1801, com.taltetec.G4100.views.DocumentPanel, documentos",
			"1921, com.taltetec.G4100.views.MailConfigPanel, ",
			"2111, com.taltetec.G4100.views.ContextMenu, roles",
			"1942, com.taltetec.G4100.views.VirtualStoreView, ",
			"1008, com.taltetec.G4100.report2.PivotReport, distribucionDe1",
			"2108, com.taltetec.G4100.cache.ConfigurationPanel, configuracionDeLaAplicacion",
			"2205, com.taltetec.G4100.dashboard.HelpBrowser, ayuda",
			"2202, com.taltetec.G4100.dashboard.HelpBrowser, ayuda",
			"2101, , asistenteDePuestaEnMarcha",
			"2112, , tablonDeNotas",
			"2114, , comparador",
			"2115, , tareasProgramadas",
			"210608, , lectorCodigoBarras",
			"2203, , contactos",
			"2208, , ultimasNoticias",
	})
	void anEntryOpensItsWindowOnTheDesktop(int code, String expected, String titleKey) throws Exception {
		ChildWindow window = TestDesktop.open(code);
		assertNotNull(window, "no window for " + code);
		if (expected != null)
			assertTrue(Class.forName(expected).isInstance(window.desktop), code + " opened " + window.desktop);
		String title = TestDesktop.title(window);
		String text = titleKey == null ? "" : Messages.get(titleKey);
		assertTrue(title.toLowerCase().contains((text.contains("%") ? text.substring(0, text.indexOf('%')).trim() : text).toLowerCase()), code + " opened " + title);
		TestDesktop.close(window);
	}

	/** The entries whose work starts with a question: the question comes from the class that does it. */
	@ParameterizedTest
	@CsvSource({
			"210601, comprobarDatos",
			"2107, auditoria",
			"2104, importar",
			"2119, leer",
			"2206, VERI*FACTU",
			"210604, copiaDeSeguridad",
			"210606, restaurarCopia",
			"210605, liberarEspacio",
	})
	void anEntryThatAsksFirstShowsItsQuestion(int code, String titleKey) throws Exception {
		String title = TestDesktop.question(code);
		assertNotNull(title, "no question for " + code);
		String text = titleKey.contains("*") ? titleKey : Messages.get(titleKey);
		assertTrue(title.startsWith(text), code + " asked " + title);
	}
}
