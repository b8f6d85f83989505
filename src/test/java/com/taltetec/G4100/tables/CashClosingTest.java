/*
 * Checks that closing a cash box counts each incoming transfer once when two transfers come from
 * different boxes by the same payment method. The test creates a box with an account, a cash
 * method and an open closing. It then links two transfers to that closing, closes the box on the
 * event thread and reads the closing's total.
 */
package com.taltetec.G4100.tables;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.CashBoxOperations;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Closing a cash box (the maintenance panel's "Cerrar caja"): the count adds up what came into and went out of the box. */
class CashClosingTest {

	@Test
	void transfersFromTwoBoxesByOneMethodAreEachCountedOnce() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession session = TestDesktop.logIn();
		// The nanoTime suffix keeps the box's name and the method's name apart from earlier runs.
		LongValue box = insert(CajaTable.getInstance(), 0, new TextValue("caja " + System.nanoTime()));
		LongValue account = insert(FinancialProductTable.getInstance(), 0, new TextValue("caja"), 31, box);
		LongValue cash = insert(PaymentMethods.getInstance(), 0, new TextValue("efectivo " + System.nanoTime()), 11, new BooleanValue(true));
		CashBoxOperations.openCashBox(box, false);
		CashClosing closings = CashClosing.getInstance();
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(closings.getField(3)), box));
		Vector keys = new Vector();
		keys.add(new FilterCondition(closings.getKeyField()));
		// openCashBox creates the closing row; the first closing found for this box is the one
		// checked.
		LongValue closing = (LongValue) ((Vector) session.queryFromStart(closings, keys, filters).get(0)).get(0);
		// 10.00 and 25.00 come in by the same method from two other boxes.
		for (long amount : new long[] { 10000000L, 25000000L }) {
			// Each transfer gets its own new box and account, so the two come from different
			// boxes.
			LongValue other = insert(FinancialProductTable.getInstance(), 0, new TextValue("otra"), 31, insert(CajaTable.getInstance(), 0, new TextValue("otra")));
			// The amounts use six implied decimals: 10000000 is 10.00 and 25000000 is 25.00.
			LongValue transfer = insert(TrasvaseTable.getInstance(), 3, new DecimalValue(amount, 2), 5, cash, 6, other, 7, account);
			insert(CashClosingTransfersTable.getInstance(), 0, closing, 1, transfer);
		}

		// The frames open before closing are kept, so the window that closeCashBox opens can be
		// found and closed.
		HashSet before = new HashSet(Arrays.asList(TestDesktop.frames()));
		SwingUtilities.invokeAndWait(() -> CashBoxOperations.closeCashBox(box));
		TestDesktop.close(TestDesktop.newWindow(before));
		Vector in = new Vector();
		in.add(new FilterCondition(closings.getItem(16)));
		// 10.00 + 25.00 = 35.00; a count that took either transfer twice would give more.
		assertEquals("35.00", ((Value) session.readRecord(closings, in, closing).get(0)).asText());
	}
}
