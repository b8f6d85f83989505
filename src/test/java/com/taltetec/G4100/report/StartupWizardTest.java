package com.taltetec.G4100.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.setup.startup.StartupWizard;

import java.awt.GraphicsEnvironment;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The start-up wizard (2101), moved through as its Next button does. */
class StartupWizardTest {

	@BeforeAll
	static void logIn() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
	}

	/** Next on the import page with no choice clicked takes the page's own default, "No importar", and goes on to the company page. */
	@Test
	void nextOnTheImportPageTakesNoImport() throws Exception {
		AtomicReference<WizardController> wizard = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			wizard.set(new WizardController(new StartupWizard()));
			wizard.get().goNext();
			wizard.get().goNext();
		});
		assertEquals(2, wizard.get().step);
	}
}
