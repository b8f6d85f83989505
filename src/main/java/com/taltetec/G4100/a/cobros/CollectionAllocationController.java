package com.taltetec.G4100.a.cobros;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.traceability.PaymentAllocator;
import com.taltetec.G4100.views.RecordFormController;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.SalesInvoiceCollectionTrace;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.CollectionAssignPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.BorderLayout;
import java.util.Vector;

/**
 * Invoice assignment of a collection: spreads the unassigned balance of one collection over the
 * sales invoices of its customer. The collection-side twin of PaymentAllocationController; the
 * menus open it as the invoice assignment of a collection record. State 1 shows the invoices
 * already linked, 2 the open invoices and 3 the finished ones still unpaid.
 */
public class CollectionAllocationController {

	CollectionAssignPanel view;

	SortableTable invoiceTable;
	SortableTable traceTable;

	RecordFormController collectionPanel;

	LongValue collectionId;
	DecimalValue balance;

	int state = 1;

	/** Keys of the trace rows that already link this collection to invoices. */
	Vector traceIds;
	/** invoiceIds, totals and collectedAmounts are parallel: one entry per candidate invoice. */
	Vector invoiceIds;
	Vector totals;
	Vector collectedAmounts;
	Vector openIds;
	Vector finishedIds;
	/** Invoices reached from the documents this collection was taken on account of, or null. */
	Vector advanceIds = null;

	public CollectionAllocationController(LongValue collectionId) {
		this.collectionId = collectionId;

		collectionPanel = new RecordFormController(CollectionsList.getInstance(), Messages.get("cobro"), true);

		invoiceTable = new SortableTable(InvoiceListView.getInvoiceView(), true, (row, column) -> {
			MenuActions.showRecordEditorFor((AttachmentBaseTable) InvoiceListView.getInvoiceView(), (LongValue) invoiceTable.getSelectedKeys().elementAt(0));
		}, false);

		// Shows the pending total of the checked invoices (total less what was already collected).
		invoiceTable.addListener(event -> {
			long sum = 0L;
			int scale = 0;
			for (LongValue id : (Vector<LongValue>) invoiceTable.getCheckedKeys()) {
				int idx = invoiceIds.indexOf(id);
				if (idx > -1) {
					DecimalValue pending = pendingOf(idx);
					sum += pending.getAmount();
					scale = pending.getScale();
				}
			}
			view.amountLabel.setText(Messages.get("importe") + ": " + FixedPointMath.fromMicros(sum, scale).format());
		});

		// A double click opens the invoice referenced by field 0 of the selected trace row.
		traceTable = new SortableTable(SalesInvoiceCollectionTrace.getInstance(), false, SalesInvoiceCollectionTrace.getInstance().getField(0), (row, column) -> {
			Vector filter = new Vector();
			filter.add(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getField(0)));
			Vector result = DatabaseSession.getInstance().queryByAgent(SalesInvoiceCollectionTrace.getInstance(), filter, (LongValue) traceTable.getSelectedKeys().elementAt(0));
			MenuActions.showRecordEditorFor((AttachmentBaseTable) InvoiceListView.getInvoiceView(), ((ReferenceValue) result.firstElement()).getKey());
		}, false);

		// loadData ends in setState, which writes to the view.
		view = new CollectionAssignPanel(this, collectionPanel.getView(), invoiceTable.getComponent());

		loadData();
	}

	/** Pending amount of the candidate invoice at idx: its total less what it has collected. */
	private DecimalValue pendingOf(int idx) {
		DecimalValue total = (DecimalValue) totals.elementAt(idx);
		return FixedPointMath.fromMicros(total.getAmount() - ((DecimalValue) collectedAmounts.elementAt(idx)).getAmount(), total.getScale());
	}

	/**
	 * Rereads the collection, its balance (field 6 less every amount already traced to invoices)
	 * and the customer's invoices whose collection situation (field 65) is 1 or 2.
	 */
	private void loadData() {
		Vector fields = new Vector();
		fields.add(new FilterCondition(CollectionsList.getInstance().getField(6)));
		fields.add(new FilterCondition(CollectionsList.getInstance().getField(1)));
		Vector collection = DatabaseSession.getInstance().queryByAgent(CollectionsList.getInstance(), fields, collectionId);
		balance = (DecimalValue) collection.firstElement();

		collectionPanel.applyKey(collectionId);

		traceIds = new Vector();
		invoiceIds = new Vector();
		totals = new Vector();
		collectedAmounts = new Vector();
		openIds = new Vector();
		finishedIds = new Vector();

		fields = new Vector();
		fields.add(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getKeyField()));
		fields.add(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getField(2)));
		Vector nodes = new Vector();
		nodes.add(new FilterNode(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getField(1)), collectionId));
		Vector result = DatabaseSession.getInstance().queryFromStart(SalesInvoiceCollectionTrace.getInstance(), fields, nodes);
		long traced = 0;
		for (Vector row : (Vector<Vector>) result) {
			traceIds.add((LongValue) row.elementAt(0));
			traced += ((DecimalValue) row.elementAt(1)).getAmount();
		}
		balance.subtract(new DecimalValue(traced, 6));

		InvoiceListView invoices = InvoiceListView.getInvoiceView();
		fields = new Vector();
		fields.add(new FilterCondition(invoices.getKeyField()));
		fields.add(new FilterCondition(invoices.getField(21)));
		fields.add(new FilterCondition(invoices.getField(66)));
		fields.add(new FilterCondition(invoices.getField(16)));
		nodes = new Vector();
		Vector situations = new Vector();
		situations.add(new LongValue(1));
		situations.add(new LongValue(2));
		nodes.add(new FilterNode(new FilterCondition(invoices.getField(65)), situations));
		nodes.add(new FilterNode(new FilterCondition(invoices.getField(3)), ((ReferenceValue) collection.elementAt(1)).getKey()));
		result = DatabaseSession.getInstance().queryFromStart(invoices, fields, nodes);
		for (Vector row : (Vector<Vector>) result) {
			LongValue id = (LongValue) row.elementAt(0);
			invoiceIds.add(id);
			totals.add((DecimalValue) row.elementAt(1));
			collectedAmounts.add((DecimalValue) row.elementAt(2));
			// Situation 7 is a finished invoice.
			if (Long.compare((Long) ((Value) row.elementAt(3)).getObject(), 7) == 0) {
				finishedIds.add(id);
			} else {
				openIds.add(id);
			}
		}

		// A collection taken on account of budgets, orders or delivery notes belongs to the
		// invoices those documents led to; other invoices need confirmation.
		Vector asGroup = new Vector();
		asGroup.add(collectionId);
		Vector groups = new Vector();
		for (int i = 0; i < 8; i++) {
			groups.add(new Vector());
		}
		((Vector) groups.elementAt(0)).addAll(PaymentAllocator.findMatchesReverse(CollectionsList.getInstance(), asGroup, BudgetDocument.getStandardInstance()));
		((Vector) groups.elementAt(1)).addAll(PaymentAllocator.findMatchesReverse(CollectionsList.getInstance(), asGroup, OrderDocument.getStandardInstance()));
		((Vector) groups.elementAt(2)).addAll(PaymentAllocator.findMatchesReverse(CollectionsList.getInstance(), asGroup, AlbaranView.getAlbaran()));
		if (((Vector) groups.elementAt(0)).size() + ((Vector) groups.elementAt(1)).size() + ((Vector) groups.elementAt(2)).size() > 0) {
			advanceIds = (Vector) PaymentAllocator.distributeGroups(groups).elementAt(3);
		} else {
			advanceIds = null;
		}

		setState(balance.getAmount() > 0 ? 2 : 1);
	}

	/**
	 * Hands the remaining balance out over the checked invoices in their checked order, each
	 * getting its full pending amount until one absorbs the rest.
	 */
	public void allocateCollection() {
		if (state == 2 || state == 3) {
			for (LongValue id : (Vector<LongValue>) invoiceTable.getCheckedKeys()) {
				if (advanceIds != null && !advanceIds.contains(id)) {
					if (Dialogs.confirmMessage(Messages.get("esteCobroEsUnaEntregaACuentaDeUnDocumentoSinTrazabilidadConEstaFactura") + "\n"
							+ Messages.get("deseasContinuar")) != 0) {
						loadData();
						return;
					}
					advanceIds = null;
				}
				int idx = invoiceIds.indexOf(id);
				if (idx > -1) {
					DecimalValue pending = pendingOf(idx);
					if (balance.getAmount() <= pending.getAmount()) {
						if (balance.getAmount() != 0) PaymentAllocator.assignDelivery(id, collectionId, balance);
						loadData();
						return;
					}
					PaymentAllocator.assignDelivery(id, collectionId, pending);
					balance.subtract(pending);
				}
			}
		}
		loadData();
	}

	/** Shows the table of the given state, filtered by its key list, and updates the labels. */
	public void setState(int state) {
		this.state = state;
		Vector filters = new Vector();
		switch (state) {
		case 1:
			view.invoicePanel.removeContent(invoiceTable.getComponent());
			view.invoicePanel.addContent(traceTable.getComponent(), BorderLayout.CENTER);
			filters.add(new FilterNode(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getKeyField()), traceIds));
			view.assignedRadio.setSelected(true);
			traceTable.setFilters(filters);
			break;
		case 2:
		case 3:
			view.invoicePanel.removeContent(traceTable.getComponent());
			view.invoicePanel.addContent(invoiceTable.getComponent(), BorderLayout.CENTER);
			filters.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getKeyField()), state == 2 ? openIds : finishedIds));
			(state == 2 ? view.unassignedRadio : view.finishedRadio).setSelected(true);
			invoiceTable.setFilters(filters);
			break;
		}
		view.statusLabel.setText(Messages.get("restante") + ": " + balance.format());
		view.assignButton.setEnabled(state > 1);
		view.amountLabel.setEnabled(state > 1);
	}

	/** The window content, as the desktop opens it. */
	public WatermarkedPanel getPanel() {
		return view;
	}
}
