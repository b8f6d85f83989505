package com.taltetec.G4100.views;

import static com.taltetec.G4100.views.RecordWindowTest.widgetOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.model.RateTable;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.settings2.SettingsGroup;
import com.taltetec.G4100.tables.AttachmentBaseTable;

import java.awt.GraphicsEnvironment;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A rate entered in the settings' valid VAT rates (Configuracion › IVAs validos), as a fresh installation gets its rates, counts at once in the articles' window. */
class ValidVatRateTest {

	@BeforeAll
	static void logIn() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
	}

	@Test
	void rateEnteredInTheSettingsIsValidInTheArticlesWindow() throws Exception {
		long cents = 100;
		while (new RateTable(DatabaseSession.getInstance()).getKeys().contains(new CurrencyValue(cents, 2)))
			cents += 100;
		// the form the settings window shows for the group
		AttachmentBaseTable rates = SettingsGroup.findById(158).form;
		ContextMenu settings = MenuActions.createViewFor(rates);
		settings.createNew();
		widgetOf(settings, rates.getItem(0)).setValue(new TextValue("tipo " + cents / 100));
		widgetOf(settings, rates.getItem(1)).setValue(new CurrencyValue(cents, 2));
		settings.saveRecord(false);

		ChildWindow window = TestDesktop.open(1101);
		try {
			assertTrue(((ArticuloPanel) window.desktop).suppliers.contains(new CurrencyValue(cents, 2)));
		} finally {
			TestDesktop.close(window);
			// no longer active, so the next run enters it again
			widgetOf(settings, rates.getItem(3)).setValue(new BooleanValue(true));
			settings.saveRecord(false);
		}
	}
}
