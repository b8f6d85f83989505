/*
 * Drives the start-up wizard page by page with goNext on the event thread, up to the series page,
 * and checks that the series it creates is stored as the default series setting. The page indexes
 * in model.items are relied on: item 2 is the company page, which is given the current company,
 * and item 3 is the series list. The two settings that the wizard can change are read before the
 * run and written back in the finally block.
 */
package com.taltetec.G4100.tasks2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.report.WizardController;
import com.taltetec.G4100.setup.startup.StartupWizard;
import com.taltetec.G4100.ui.field.BaseField;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The start-up wizard's series page, reached with Next through its pages on the current company. */
class SeriesPageTest {

	/** The series typed on the series page is made the default series ("Series por defecto"). */
	@Test
	void theNewSeriesBecomesTheDefault() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		LongValue company = CompanySelector.getGlobalCompany();
		// Values read before the wizard runs, so the finally block can restore them.
		Value activeCompany = ValueCache.getByName("empresa_activa_al_entrar");
		Value defaultSeries = ValueCache.getByName("serie_de_cv_por_defecto");
		try {
			// The whole wizard run and both assertions happen in one task on the event thread.
			SwingUtilities.invokeAndWait(() -> {
				WizardController wizard = new WizardController(new StartupWizard());
				// Two steps lead to the company page at index 2.
				wizard.goNext();
				wizard.goNext();
				((CreatePage) wizard.model.items.get(2)).view.openRecord(company);
				wizard.goNext();
				// The page at index 3 is the series list; its first option's first control
				// receives the new series code.
				ListPage series = (ListPage) wizard.model.items.get(3);
				((BaseField) ((ConfigOption) series.options.get(0)).model.getControls().firstElement()).setValue2(new TextValue("S" + System.nanoTime() % 100000L));
				// Leaving the series page runs its first child task, whose result is the key of
				// the series it made.
				wizard.goNext();
				LongValue made = ((QueryTask) series.children.get(0)).result;
				assertNotNull(made);
				// The cached setting is invalidated, so the read below takes the stored value and
				// not the cached one.
				DatabaseSession.getInstance().config.invalidate(ValueCache.findDescriptor("serie_de_cv_por_defecto"));
				assertEquals(made.getLong(), ((LongValue) DatabaseSession.getInstance().config.getValueByName("serie_de_cv_por_defecto")).getLong());
			});
		} finally {
			TestDatabase.setSetting("empresa_activa_al_entrar", activeCompany);
			TestDatabase.setSetting("serie_de_cv_por_defecto", defaultSeries);
		}
	}
}
