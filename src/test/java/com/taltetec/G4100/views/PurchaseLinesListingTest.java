/*
 * Checks that the lines-listing button in the purchase invoices window (1304) shows only the lines
 * of the invoice on screen. Two invoices of one supplier are inserted: the shown one gets two
 * lines and the other gets one. After the click, the listing window is found by comparing the open
 * frames before and after, and its status label and table are polled until they report two rows.
 * The session's company selector is saved at the start and put back at the end.
 */
package com.taltetec.G4100.views;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseInvoice;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The button at the top of Compras › Facturas de compras that lists the lines of the invoice shown. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PurchaseLinesListingTest {

	@Test
	void listsTheLinesOfTheInvoiceShownAndNoOthers() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession session = TestDesktop.logIn();
		CompanySelector before = session.reader;
		// The series key returned here is the one both invoices are inserted under.
		LongValue series = TestDesktop.signedIn(insert(CompanyEntity.getInstance(), 0, new TextValue("empresa")), "L");
		LongValue supplier = insert(ProveedorTable.getInstance(), 1, insert(PersonaTable.getPersonaTable(), 0, new TextValue("proveedor")));
		PurchaseInvoice invoices = PurchaseInvoice.getInstance();
		LongValue shown = insert(invoices, 0, series, 1, new CalendarDate(true), 3, supplier);
		LongValue other = insert(invoices, 0, series, 1, new CalendarDate(true), 3, supplier);
		// shown appears twice in the array, so it gets two lines and other gets one; the expected
		// count of 2 comes from those two entries.
		for (LongValue invoice : new LongValue[] { shown, shown, other })
			insert(invoices.lines, 0, invoice);

		ChildWindow window = TestDesktop.open(1304);
		SwingUtilities.invokeAndWait(() -> ((DocumentDetailPanel) window.desktop).openRecord(shown));
		// The button is found by its text, which is the listadoDe1 message filled with the lines
		// table's name.
		JButton button = TestDesktop.find(window, JButton.class, b -> Messages.format("listadoDe1", new String[] { invoices.lines.getTableName() }).equals(b.getText()));
		Set<JInternalFrame> open = new HashSet<>(Arrays.asList(TestDesktop.frames()));
		SwingUtilities.invokeAndWait(button::doClick);
		ChildWindow listing = TestDesktop.newWindow(open);
		// the shown invoice's two lines, filtered by its series' code and its own ("1:5")
		String two = Messages.format("mostrando1registrosDe2", new String[] { "2", "2" });
		// The listing fills in after its window opens, so the label is polled up to 100 × 50 ms
		// before it is asserted.
		for (int i = 0; i < 100 && TestDesktop.find(listing, JLabel.class, l -> two.equals(l.getText())) == null; i++)
			Thread.sleep(50);
		assertEquals(two, TestDesktop.find(listing, JLabel.class, l -> l.getText() != null && l.getText().startsWith("Mostrando")).getText());
		for (int i = 0; i < 100 && TestDesktop.find(listing, JTable.class, t -> t.getRowCount() == 2) == null; i++)
			Thread.sleep(50);
		// The table gets the same wait, and then its row count must be exactly 2.
		assertEquals(2, TestDesktop.find(listing, JTable.class, t -> t.getRowCount() > 0).getRowCount());
		TestDesktop.close(listing);
		TestDesktop.close(window);
		session.reader = before;
	}
}
