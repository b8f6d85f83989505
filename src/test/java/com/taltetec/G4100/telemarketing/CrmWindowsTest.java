package com.taltetec.G4100.telemarketing;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.views.ContextMenu;

import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The windows of the CRM and phone jobs, opened from their menu entries: incidents, visit control,
 * agents' locations (replay and nearby customers), presence, commissions, call expenses, the SMS form,
 * telemarketing (its view with one menu per person relation), the call monitor and the calls.
 */
class CrmWindowsTest {

	@BeforeAll
	static void logIn() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
	}

	@ParameterizedTest
	@CsvSource({
			"1601, com.taltetec.G4100.views.IncidentView",
			"161201, com.taltetec.G4100.a.treasury.VisitReportPanel",
			"1011, com.taltetec.G4100.ui.panels.NearbyClientsPanel",
			"1012, com.taltetec.G4100.a.treasury.AttendancePanel",
			"240401, com.taltetec.G4100.app.treasury.CommissionPanel",
			"240502, com.taltetec.G4100.a.treasury.BillingPanel",
			"1605, com.taltetec.G4100.ui.panels.SendMessagePanel",
			"1614, com.taltetec.G4100.ui.panels.MainPanel",
			"1615, com.taltetec.G4100.a.monitor.CallMonitorPanel",
			"1617, com.taltetec.G4100.views.SutilImportPanel",
	})
	void theEntryOpensItsWindow(int code, String expected) throws Exception {
		ChildWindow window = TestDesktop.open(code);
		assertNotNull(window, "no window for " + code);
		Class<?> type = Class.forName(expected);
		assertTrue(type.isInstance(window.desktop) || type.isInstance(window.content), code + " opened " + window.desktop + " / " + window.content);
		window.dispose();
	}

	@Test
	void theSutilImportStartsOnTheStartDate() throws Exception {
		ChildWindow window = TestDesktop.open(1617);
		// the calls window's header menu
		AbstractButton sutil = TestDesktop.find(((ContextMenu) window.desktop).getPanel().getHeader().headerPanel.getComponent2(), AbstractButton.class, b -> "SUTIL".equals(b.getText()));
		JDialog ask = TestDesktop.awaitDialog(sutil::doClick, d -> true, 10);
		// the company, the start date, the end date
		Vector<JTextComponent> fields = new Vector<>();
		TestDesktop.find(ask, JTextComponent.class, t -> !fields.add(t));
		// the dialog asks the form to take the focus (its option pane puts it on the OK button once shown)
		for (int i = 0; i < 40 && !(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof JButton); i++)
			Thread.sleep(50);
		JComponent form = TestDesktop.find(ask, JComponent.class, c -> c.getAncestorListeners().length > 0 && c.getAncestorListeners()[0].getClass().getSimpleName().equals("GridAncestorListener"));
		SwingUtilities.invokeAndWait(() -> form.getAncestorListeners()[0].ancestorAdded(null));
		for (int i = 0; i < 40 && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != fields.get(1); i++)
			Thread.sleep(50);
		Object owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		SwingUtilities.invokeAndWait(ask::dispose);
		window.dispose();
		assertSame(fields.get(1), owner);
	}
}
