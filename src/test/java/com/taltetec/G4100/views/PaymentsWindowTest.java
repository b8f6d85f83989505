/*
 * Builds the payments view directly through MenuActions and checks that its record bar is present.
 * It then saves one new payment through the view's methods and expects the Asignar facturas button
 * to open a new internal frame. createNew and saveRecord are called on the test thread, while the
 * button click goes through the Swing event thread.
 */
package com.taltetec.G4100.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.PaymentTable;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Tesorería › Pagos (1403): the payments' record window keeps its record bar beside its own buttons. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PaymentsWindowTest {

	@Test
	void aPaymentEnteredThroughTheWindowOpensItsInvoiceAssignment() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		ContextMenu payments = MenuActions.createViewFor(PaymentTable.getInstance());
		// Nuevo, Primero, Ultimo... are there to enter or load a payment.
		for (String tip : new String[] { "Nuevo", "Primero", "Ultimo" })
			assertNotNull(TestDesktop.find(payments.getPanel().getComponent(), JButton.class, b -> b.getToolTipText() != null && b.getToolTipText().startsWith(tip)), tip);
		payments.createNew();
		// Item 6 is set to 50000000 at scale 2, the only value entered before saving.
		RecordWindowTest.widgetOf(payments, PaymentTable.getInstance().getItem(6)).setValue(new DecimalValue(50000000L, 2));
		payments.saveRecord(false);
		// mode must be 1 after saveRecord(false), so a failed save is reported here rather than as
		// a missing window later.
		assertEquals(1, payments.mode);

		// Its Asignar facturas opens the assignment of that payment.
		JButton assign = TestDesktop.find(payments.getPanel().getComponent(), JButton.class, b -> "Asignar facturas".equals(b.getToolTipText()));
		// The open frames are snapshot before the click, and newWindow(before) finds the one the
		// click added.
		HashSet before = new HashSet<>(Arrays.asList(TestDesktop.frames()));
		SwingUtilities.invokeAndWait(assign::doClick);
		assertNotNull(TestDesktop.newWindow(before), "Asignar facturas opened nothing");
	}
}
