package com.taltetec.G4100.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.MysqlDatabase;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.setup.startup.StartupWizard;
import com.taltetec.G4100.tables.AgentTable;

import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;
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

	/**
	 * Next on the last page (Importacion generica) of a company with no agents copies the vendor's
	 * (its central database, stubs/local-db.sh): the signed-in user's agent, Demo, comes in.
	 */
	@Test
	void nextOnTheLastPageCopiesTheVendorsAgents() throws Exception {
		MysqlDatabase db = TestDatabase.open();
		db.update("DELETE FROM agentes");
		AtomicReference<WizardController> wizard = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			wizard.set(new WizardController(new StartupWizard()));
			wizard.get().step = wizard.get().model.items.size() - 1;
			wizard.get().showCurrentStep();
		});
		JOptionPane finished = TestDesktop.awaitDialog(JOptionPane.class, () -> wizard.get().goNext());
		SwingUtilities.invokeAndWait(() -> finished.setValue(JOptionPane.OK_OPTION));
		AgentTable agents = AgentTable.getInstance();
		Vector names = new Vector(List.of(new FilterCondition(agents.getField(0))));
		Vector<Vector> vendors = DatabaseSession.getMainConnection().queryFromStart(agents, names, new Vector());
		assertEquals(List.of("Demo"), vendors.stream().map(row -> ((Value) row.get(0)).asText()).toList());
		assertEquals(vendors, db.queryFromStart(agents, names, new Vector()));
	}
}
