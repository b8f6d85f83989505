/*
 * Runs the sales control panels in code, signed in on the tests' desktop: delivery-note billing,
 * invoice collection and contract billing. Each works on documents that document() builds for one
 * shared company, series, customer and article. Each test builds a SalesControlPanel with a mode
 * number and refreshes it as Ejecutar does. It then finds its document's row by the first column
 * and compares amounts as text. Contract billing also clicks through the generate-invoices dialogs
 * and reads the new invoice back through the contract-invoice trace.
 */
package com.taltetec.G4100.app.treasury;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.ContractInvoiceTrace;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PaymentMethodTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Rates;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.ui.field.BaseField;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Ventas › Control de ventas as its menu entries open it and its Ejecutar and toolbar buttons run it, signed in on the tests' database. */
class SalesControlsTest {

	static DatabaseSession session;
	/**
	 * Created once in setup and shared by every document the tests build.
	 */
	static LongValue series, customer, article;

	@BeforeAll
	static void open() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		session = TestDesktop.logIn();
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa " + System.nanoTime()));
		// Loads the new company's record and makes it the global installation before any panel is
		// built.
		CompanySelector.setGlobalInstallation(session.loadRecord(CompanyEntity.getInstance(), company));
		series = insert(Series.getInstance(), 0, company, 1, new TextValue("V"));
		customer = insert(PersonaTable.getPersonaTable(), 0, new TextValue("cliente"));
		article = insert(Articles.getInstance(), 0, new TextValue("articulo"));
	}

	/** A document of the customer with one line of two units at 12.50 and 21 % VAT (30.25), its totals worked out. */
	static LongValue document(DocumentoComercial type, Object... header) {
		// Series at column 0, today's date at 1 and the customer at 3; the caller's column and
		// value pairs follow.
		Vector pairs = new Vector(java.util.List.of(0, series, 1, new CalendarDate(true), 3, customer));
		pairs.addAll(java.util.List.of(header));
		LongValue id = insert(type, pairs.toArray());
		// Two units at 12.50 give a 25.00 base; 21 % VAT adds 5.25, for the 30.25 total the tests
		// expect.
		insert(type.lineas, 0, id, 1, article, 2, new DecimalValue(2000000L, 2), 3, new DecimalValue(12500000L, 2), 6, new CurrencyValue(2100L, 2));
		// Calls recalculate with refresh 0, 1 and 2 in that order, so the totals are worked out
		// before any panel reads them.
		for (int refresh = 0; refresh <= 2; refresh++)
			type.recalculate(session, id, refresh, 0);
		return id;
	}

	static AbstractButton button(SalesControlPanel control, String tooltip) {
		// Finds a button by tooltip in the panel's inner panel; null when none matches, which the
		// contract test polls on.
		return TestDesktop.find(control.getPanel().getPanel(), AbstractButton.class, b -> tooltip.equals(b.getToolTipText()));
	}

	@Test
	void deliveryNoteBillingListsTheNoteWithItsBillableAmountAndOffersItsInvoices() {
		LongValue note = document(AlbaranView.getAlbaran());
		// 120901, then Ejecutar.
		SalesControlPanel billing = new SalesControlPanel(1);
		billing.refresh();
		// Finds the note's row by its key in the first column; orElseThrow fails the test if the
		// note is not listed.
		Vector<Value> row = billing.tableModel.albaranesView.grid.getRows().stream().filter(r -> r.firstElement().equals(note)).findFirst().orElseThrow();
		// The header holds the billable amount that each row carries last.
		assertEquals(billing.tableModel.albaranesView.grid.getTable().getColumnCount(), row.size());
		// 25.00 is the line's 2 × 12.50 before VAT.
		assertEquals("25.00", ((Value) row.lastElement()).asText());
		assertNotNull(button(billing, Messages.format("generar1", new String[] { Messages.get("facturas") })));
	}

	@Test
	void invoiceCollectionListsAnInvoiceNothingWasCollectedFor() {
		LongValue invoice = document(InvoiceListView.getInvoiceView());
		// 120904, then Ejecutar: the invoices still to collect.
		SalesControlPanel collection = new SalesControlPanel(3);
		collection.refresh();
		// 30.25 is 25.00 plus 21 % VAT; with nothing collected, all of it is pending.
		Vector<Value> row = collection.tableModel.listadoTable.getRows().stream().filter(r -> r.firstElement().equals(invoice)).findFirst().orElseThrow();
		// Total, collected and pending (the check cell at 1 shifts them one place right).
		assertEquals("30.25 0.00 30.25", ((Value) row.get(6)).asText() + " " + ((Value) row.get(7)).asText() + " " + ((Value) row.get(8)).asText());
	}

	@Test
	void contractBillingInvoicesTheTickedContractForItsPeriod() throws Exception {
		// A year taken from the clock, different between most runs, keeps this contract's period
		// apart from those of earlier runs on the same database.
		int year = 2200 + (int) (System.nanoTime() % 700);
		LongValue contract = document(ContractDocument.getStandard(), 65, new CalendarDate("01-03-" + year), 66, new CalendarDate("31-12-" + year), 68,
				new IntValue(1), 71, new LongValue(3L), 6, insert(PaymentMethodTable.getInstance(), 0, new TextValue("contado")), 8, insert(Rates.getInstance(), 0, new TextValue("General")));
		// 120903 over March, then Ejecutar; the periods are worked out on a thread of their own.
		SalesControlPanel billing = new SalesControlPanel(0);
		((BaseField) billing.tableModel.fechaSelector.getFields().get(0)).setValue(new CalendarDate("01-03-" + year));
		((BaseField) billing.tableModel.fechaSelector.getFields().get(1)).setValue(new CalendarDate("31-03-" + year));
		billing.refresh();
		String generate = Messages.format("generar1", new String[] { Messages.get("facturas") });
		// Polls up to 200 times 50 ms, ten seconds, until the generate button appears after the
		// periods are worked out.
		for (int i = 0; i < 200 && button(billing, generate) == null; i++)
			Thread.sleep(50);
		Vector<Vector<Value>> rows = billing.tableModel.listadoTable.getRows();
		// Only this contract falls in March of that year.
		assertEquals(1, rows.size());
		// The user ticks the contract and clicks Generar facturas; the options are accepted as offered.
		rows.get(0).set(1, new BooleanValue(true));
		// awaitDialog runs the click and waits, up to the limit given, for a dialog with that
		// title.
		JDialog options = TestDesktop.awaitDialog(() -> button(billing, generate).doClick(), d -> Messages.get("crearDocumentos").equals(d.getTitle()), 10);
		JDialog done = TestDesktop.awaitDialog(() -> TestDesktop.find(options, AbstractButton.class, b -> Messages.get("aceptar").equals(b.getText())).doClick(),
				d -> Messages.get("confirmacion").equals(d.getTitle()), 20);
		// The confirmation dialog is disposed on the event thread.
		SwingUtilities.invokeAndWait(done::dispose);
		Vector invoiceColumn = new Vector();
		invoiceColumn.add(new FilterCondition(ContractInvoiceTrace.getInstance().getItem(1)));
		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(ContractInvoiceTrace.getInstance().getItem(0)), contract));
		// Trace rows whose column 0 is the contract; billing one March period must give exactly
		// one invoice.
		Vector traced = session.queryFromStart(ContractInvoiceTrace.getInstance(), invoiceColumn, filter);
		assertEquals(1, traced.size());
		Vector total = new Vector();
		total.add(new FilterCondition(InvoiceListView.getInvoiceView().getItem(21)));
		Value invoice = (Value) ((Vector) traced.get(0)).get(0);
		// The trace column may come back as a plain key or as a reference; both yield the
		// invoice's key.
		LongValue key = invoice instanceof LongValue id ? id : ((com.taltetec.G4100.datetime.ReferenceValue) invoice).getKey();
		// Item 21 of the invoice view is read as its total; one period billed gives the document's
		// 30.25.
		assertEquals("30.25", ((Value) session.readRecord(InvoiceListView.getInvoiceView(), total, key).get(0)).asText());
	}
}
