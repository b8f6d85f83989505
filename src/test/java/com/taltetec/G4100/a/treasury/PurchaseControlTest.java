/*
 * Drives two purchase-control windows against records the tests insert into a company of their
 * own. A shared setup logs in once, activates the new company and creates the series that both
 * tests' documents use. Each test narrows its window to its own record through the filter panel's
 * first group, refreshes on the event thread, and then either reads the window's table model or
 * triggers a button and checks the database records it wrote.
 */
package com.taltetec.G4100.a.treasury;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PedidosLineasView;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.PurchaseOrderEntryTrace;
import com.taltetec.G4100.tables.Series;

import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Compras › Control de compras: the windows whose figures are sums of order and receipt lines. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PurchaseControlTest {

	/**
	 * Shared by both tests, set once in logIn, which runs before any test method.
	 */
	static DatabaseSession session;
	/**
	 * A series of the new company. Its code gets a nanoTime suffix so that repeated runs on the
	 * same database do not clash.
	 */
	static LongValue series;

	@BeforeAll
	static void logIn() {
		// Inside @BeforeAll this skips the whole class in a headless environment, before any login
		// happens.
		assumeFalse(GraphicsEnvironment.isHeadless());
		session = TestDesktop.logIn();
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa " + System.nanoTime()));
		CompanySelector.setGlobalInstallation(session.loadRecord(CompanyEntity.getInstance(), company));
		series = insert(Series.getInstance(), 0, company, 1, new TextValue("P" + System.nanoTime() % 100000));
	}

	/** Only this record, as a filter handed to the first group of a filter panel. */
	static Vector only(Articles table, LongValue id) {
		Vector nodes = new Vector();
		// A single node pairing the id field with a one-element list, so the filter matches only
		// the given record.
		nodes.add(new FilterNode(new FilterCondition(table.getIdField()), new Vector(List.of(id))));
		return nodes;
	}

	@Test
	void orderManagementTurnsTheSelectedOrderIntoALinkedReceipt() throws Exception {
		LongValue article = insert(Articles.getInstance(), 0, new TextValue("pedido"));
		PurchaseOrderDocument orders = PurchaseOrderDocument.getInstance();
		LongValue order = insert(orders, 0, series, 1, new CalendarDate(true));
		// One order line of 6 units at 5.00 of the fresh article. These are the 6 units the
		// receipt must bring into stock.
		insert(orders.lines, 0, order, 1, article, 2, new DecimalValue(6000000L, 2), 3, new DecimalValue(5000000L, 2));

		// 130602
		PurchaseControlPanel control = new PurchaseControlPanel(2);
		Vector mine = new Vector();
		// Restricts the orders filter to this order's id, so row 0 of the orders table after
		// refresh is this order.
		mine.add(new FilterNode(new FilterCondition(orders.getIdField()), new Vector(List.of(order))));
		// Filter, refresh and selection run together on the event thread, in this order, because
		// the selection needs the rows the refresh loads.
		SwingUtilities.invokeAndWait(() -> {
			control.panel.purchaseOrdersFilter.updateFirstGroup(mine);
			control.refresh();
			control.panel.ordersTable.select(0);
		});
		JButton receipts = TestDesktop.find(control.getPanel().getComponent(), JButton.class, b -> "Generar entradas".equals(b.getToolTipText()));
		assertNotNull(receipts, "no Generar entradas");
		// Waits up to 20 for a dialog whose label mentions "generado", which is taken as the sign
		// that the receipt was created.
		JDialog done = TestDesktop.awaitDialog(receipts::doClick,
				shown -> TestDesktop.find(shown, JLabel.class, l -> l.getText() != null && l.getText().contains("generado")) != null, 20);
		SwingUtilities.invokeAndWait(TestDesktop.find(done, JButton.class, b -> "Cancelar".equals(b.getText()))::doClick);

		Vector receipt = new Vector();
		// Trace records whose item 0 is the order link it to its receipts. Exactly one is expected
		// for one selected order.
		receipt.add(new FilterNode(new FilterCondition(PurchaseOrderEntryTrace.getInstance().getItem(0)), order));
		assertEquals(1, session.findKeys(PurchaseOrderEntryTrace.getInstance(), receipt).size());
		// The order is served (state 5), as its own "servir" writes, and the 6 units received are in stock.
		Vector state = new Vector();
		state.add(new FilterCondition(orders.getItem(16)));
		assertEquals(5L, ((com.taltetec.G4100.datetime.ReferenceValue) session.readRecord(orders, state, order).get(0)).getKey().longValue());
		Vector stock = new Vector();
		stock.add(new FilterCondition(Articles.getInstance().getItem(50)));
		// The article is new, so its stock field holds only what this receipt brought in: the 6
		// units of the order line.
		assertEquals("6", ((Value) session.readRecord(Articles.getInstance(), stock, article).get(0)).asText());
	}

	@Test
	void orderingFromSuppliersProposesWhatCustomersOrdered() throws Exception {
		LongValue article = insert(Articles.getInstance(), 0, new TextValue("encargado"));
		LongValue customer = insert(PersonaTable.getPersonaTable(), 0, new TextValue("cliente " + System.nanoTime()));
		LongValue order = insert(OrderDocument.getStandardInstance(), 0, series, 1, new CalendarDate(true), 3, customer);
		// A customer order for 40 units at 6.00 of a new article, which nothing has sold or served
		// yet.
		insert(PedidosLineasView.getPedidosLineas(), 0, order, 1, article, 2, new DecimalValue(40000000L, 2), 3, new DecimalValue(6000000L, 2));

		// 130603
		PurchaseControlPanel control = new PurchaseControlPanel(0);
		SwingUtilities.invokeAndWait(() -> {
			// Narrowed to the new article, so the model holds one row. Ordered 40, sold 0 and
			// proposed 40 show that the proposal covers the whole customer order.
			control.panel.articlesFilter.updateFirstGroup(only(Articles.getInstance(), article));
			control.refresh();
		});
		// Article, ordered, sold and proposed.
		assertEquals(List.of("[encargado, 40, 0, 40]"), control.panel.linesModel.getRows().stream()
				.map(row -> List.of(row.get(3), row.get(7), row.get(8), row.get(9)).stream().map(Value::asText).toList().toString()).toList());
	}
}
