/*
 * Lets a user spread one PaymentTable record over purchase invoices or expense invoices. loadData
 * reads the payment's amount and linked party, subtracts what trace rows already assign, and fills
 * id and amount vectors. The four tables, their sum listeners and allocatePayment read those
 * vectors by index. setState swaps one table into the view and filters it to one id list, while
 * allocatePayment writes assignments through PaymentAllocator and then reloads. The tables and the
 * view must exist before loadData runs, because loadData ends by calling setState, which updates
 * the view.
 */
package com.taltetec.G4100.a.cobros;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.traceability.PaymentAllocator;
import com.taltetec.G4100.views.RecordFormController;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CreditorsTable;
import com.taltetec.G4100.tables.ExpenseInvoicePaymentTrace;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseInvoicePaymentTrace;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.PaymentAssignPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.BorderLayout;
import java.util.Vector;

public class PaymentAllocationController {

	/**
	 * Built around the payment form's panel and the purchase invoice table; setState later swaps
	 * other tables into its invoicePanel.
	 */
	PaymentAssignPanel view;

	/**
	 * Checkable PurchaseInvoice list shown in states 3 and 5; allocatePayment assigns to its
	 * checked keys.
	 */
	SortableTable purchaseInvoiceTable;
	/**
	 * Checkable ExpenseInvoiceTable list, shown only in state 4.
	 */
	SortableTable collectionAction;
	/**
	 * Purchase trace rows already linked to this payment, shown in state 1; state 2 shows the
	 * expense trace rows below.
	 */
	SortableTable advanceAction;
	SortableTable assignAction;
	
	RecordFormController paymentPanel;
	
	LongValue invoiceId;
	/**
	 * Remaining amount: the payment's own amount minus every traced assignment, rebuilt by each
	 * loadData and lowered in memory by allocatePayment while it loops.
	 */
	DecimalValue balance;
	
	/**
	 * Chooses the visible list: 1 purchase traces, 2 expense traces, 3 purchase invoices whose
	 * field 16 is not 7, 4 expense invoices, 5 purchase invoices whose field 16 is 7.
	 */
	int state = 1;
  
	Vector pendingInvoiceIds;
	/**
	 * paymentIds, paidAfterAmounts and paidBeforeAmounts are parallel: index i of each describes
	 * the same purchase invoice, and its pending amount is after minus before.
	 */
	Vector paymentIds;
	/**
	 * partialIds and settledIds split paymentIds by field 16 and feed the state 3 and state 5
	 * filters.
	 */
	Vector partialIds;
	Vector settledIds;
	Vector paidBeforeAmounts;
	Vector paidAfterAmounts;
	
	/**
	 * Null when findDebts reports nothing at positions 4 to 6, or once the user has accepted the
	 * confirmation in allocatePayment.
	 */
	Vector advanceIds = null;
	
	/**
	 * Expense counterparts: collectionInvoiceIds feeds state 2, and the other three are parallel
	 * by index like the purchase vectors.
	 */
	Vector collectionInvoiceIds;
	Vector collectionPaymentIds;
	Vector collectionPaidBefore;
	Vector collectionPaidAfter;
	
	public PaymentAllocationController(LongValue invoiceId){
		this.invoiceId = invoiceId;
		
		paymentPanel = new RecordFormController(PaymentTable.getInstance(), Messages.get("pago"), true);
		
		// Activation opens the editor for the first selected key, not for the row argument.
		purchaseInvoiceTable = new SortableTable(PurchaseInvoice.getInstance(), true, (row, column) -> {
			MenuActions.showRecordEditorFor((AttachmentBaseTable) PurchaseInvoice.getInstance(),(LongValue) purchaseInvoiceTable.getSelectedKeys().elementAt(0));
		}, false);

		// On each table event the label shows the total pending on checked invoices; keys missing
		// from paymentIds add nothing. The scale is that of the last matched invoice, or 0 if none
		// matched; e.g. pending 12.50 and 7.50 show 20.00.
		purchaseInvoiceTable.addListener(event -> {
			Vector ids = purchaseInvoiceTable.getCheckedKeys();
			long sum = 0L;
			int scale = 0;
			int idx;
			for (LongValue id: (Vector<LongValue>) ids){
				idx = paymentIds.indexOf(id);
				if (idx > -1){
					DecimalValue pending = FixedPointMath.fromMicros(((DecimalValue)paidAfterAmounts.elementAt(idx)).getAmount() - 
							((DecimalValue)paidBeforeAmounts.elementAt(idx)).getAmount(),
							((DecimalValue)paidAfterAmounts.elementAt(idx)).getScale());
					sum += pending.getAmount();
					scale = pending.getScale();
				}
			}
			view.amountLabel.setText(Messages.get("importe") + ": " + FixedPointMath.fromMicros(sum, scale).format());
		});
		
		collectionAction = new SortableTable(ExpenseInvoiceTable.getInstance(), true, (row, column) -> {
			MenuActions.showRecordEditorFor((AttachmentBaseTable) ExpenseInvoiceTable.getInstance(),(LongValue) collectionAction.getSelectedKeys().elementAt(0));
		}, false);

		collectionAction.addListener(event -> {
			Vector ids = collectionAction.getCheckedKeys();
			long sum = 0L;
			int scale = 0;
			int idx;
			for (LongValue id: (Vector<LongValue>) ids){
				idx = collectionPaymentIds.indexOf(id);
				if (idx > -1){
					DecimalValue pending = FixedPointMath.fromMicros(((DecimalValue)collectionPaidAfter.elementAt(idx)).getAmount() - 
							((DecimalValue)collectionPaidBefore.elementAt(idx)).getAmount(),
							((DecimalValue)collectionPaidAfter.elementAt(idx)).getScale());
					sum += pending.getAmount();
					scale = pending.getScale();
				}
			}
			view.amountLabel.setText(Messages.get("importe") + ": " + FixedPointMath.fromMicros(sum, scale).format());
		});
		
		// Not checkable, keyed by the trace view's field 1. Activation reads field 0 of the
		// selected trace row and opens the PurchaseInvoice record its reference holds.
		advanceAction = new SortableTable(PurchaseInvoicePaymentTrace.getViewInstance(), false, PurchaseInvoicePaymentTrace.getViewInstance().getField(1), (row, column) -> {
			Vector filtro = new Vector();
			filtro.add(new FilterCondition(PurchaseInvoicePaymentTrace.getViewInstance().getField(0)));
			
			Vector result = DatabaseSession.getInstance().queryByAgent(PurchaseInvoicePaymentTrace.getViewInstance(), filtro, (LongValue) advanceAction.getSelectedKeys().elementAt(0));
			MenuActions.showRecordEditorFor((AttachmentBaseTable) PurchaseInvoice.getInstance(),((ReferenceValue)result.firstElement()).getKey());
		}, false);
		
		// Expense counterpart: field 0 of the selected trace row names the ExpenseInvoiceTable
		// record to open.
		assignAction = 
				new SortableTable(ExpenseInvoicePaymentTrace.getViewInstance(), false, ExpenseInvoicePaymentTrace.getViewInstance().getField(1), (row, column) -> {
			         Vector filtro = new Vector();
			         filtro.add(new FilterCondition(ExpenseInvoicePaymentTrace.getViewInstance().getField(0)));
			
			         Vector result = DatabaseSession.getInstance().queryByAgent(ExpenseInvoicePaymentTrace.getViewInstance(), filtro, (LongValue) assignAction.getSelectedKeys().elementAt(0));
			         MenuActions.showRecordEditorFor((AttachmentBaseTable) ExpenseInvoiceTable.getInstance(),((ReferenceValue)result.firstElement()).getKey());
				}, false);

		
		view = new PaymentAssignPanel(this, paymentPanel.getPanel(), purchaseInvoiceTable.getComponent());

		loadData();
	}
	
	/**
	 * Rebuilds all lists and the balance from the database, so changes made to balance in memory
	 * last only until the next call.
	 */
	private void loadData(){
		
		Vector filtros = new Vector();
		filtros.add(new FilterCondition(PaymentTable.getInstance().getField(6)));
		filtros.add(new FilterCondition(PaymentTable.getInstance().getField(1)));
		
		// Returns field 6, which seeds the balance, then field 1, a reference whose key picks the
		// party matched below.
		Vector cobro = DatabaseSession.getInstance().queryByAgent(PaymentTable.getInstance(), filtros, invoiceId);
		
		balance = (DecimalValue)cobro.firstElement();
		
		paymentPanel.applyKey(invoiceId);

		pendingInvoiceIds = new Vector();
		paymentIds = new Vector();
		partialIds = new Vector();
		settledIds = new Vector();
		paidBeforeAmounts = new Vector();
		paidAfterAmounts = new Vector();
		
		filtros = new Vector();
		filtros.add(new FilterCondition(PurchaseInvoicePaymentTrace.getViewInstance().getKeyField()));
		filtros.add(new FilterCondition(PurchaseInvoicePaymentTrace.getViewInstance().getField(2)));
		
		Vector nodes = new Vector();
		nodes.add(new FilterNode(new FilterCondition(PurchaseInvoicePaymentTrace.getViewInstance().getField(1)), invoiceId));
		
		Vector result = DatabaseSession.getInstance().queryRows(PurchaseInvoicePaymentTrace.getViewInstance(), filtros, nodes);
		
		// Raw amounts are summed and rebuilt at scale 6; e.g. a balance of 100 with traces of 30
		// and 20 leaves 50.
		long paymentsTotal = 0;
		for (int i = 0; i < result.size(); i++){	
			pendingInvoiceIds.add( (LongValue) ((Vector)result.elementAt(i)).elementAt(0));
			paymentsTotal += ((DecimalValue)((Vector)result.elementAt(i)).elementAt(1)).getAmount();
		}
		
		balance.subtract(new DecimalValue(paymentsTotal, 6));
		
		// Row columns: key, paidAfterAmounts (field 21), paidBeforeAmounts (field 41), and the
		// field 16 code tested against 7.
		filtros = new Vector();
		filtros.add(new FilterCondition(PurchaseInvoice.getInstance().getKeyField()));
		filtros.add(new FilterCondition(PurchaseInvoice.getInstance().getField(21)));
		filtros.add(new FilterCondition(PurchaseInvoice.getInstance().getField(41)));
		filtros.add(new FilterCondition(PurchaseInvoice.getInstance().getField(16)));
		
		nodes = new Vector();
          
        Vector subnodes = new Vector();
        subnodes.add(new LongValue(1));
        subnodes.add(new LongValue(2));
        
		// Keeps only invoices whose field 40 is 1 or 2.
		nodes.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getField(40)), subnodes));	
		
		FilterList subFiltrosAnidados = new FilterList();
		subFiltrosAnidados.addCondition( (ListField)PurchaseInvoice.getInstance().getField(3), true);
		
		// Nested condition reaching ProveedorTable through field 3, matched to the payment's field
		// 1 reference key.
		nodes.add(new FilterNode(
				new FilterCondition(ProveedorTable.getInstance().getField(1), subFiltrosAnidados),
				((ReferenceValue)cobro.elementAt(1)).getKey()));
		
		result = DatabaseSession.getInstance().queryRows(PurchaseInvoice.getInstance(), filtros, nodes, 0, null, null, false);
		
		for (int i = 0; i < result.size(); i++){	
			paymentIds.add( (LongValue) ((Vector)result.elementAt(i)).elementAt(0));
			paidAfterAmounts.add((DecimalValue) ((Vector)result.elementAt(i)).elementAt(1));
			paidBeforeAmounts.add((DecimalValue) ((Vector)result.elementAt(i)).elementAt(2));
			// Both groups stay in paymentIds, so invoices from either list can be allocated.
			if (Long.compare((Long) ((Value) ((Vector) result.get(i)).get(3)).getObject(), 7) == 0){
				settledIds.add((LongValue) ((Vector)result.elementAt(i)).elementAt(0));
			}else{
				partialIds.add((LongValue) ((Vector)result.elementAt(i)).elementAt(0));
			}
		}
		
		//Obtiene las entregas a cuenta no trazables
		Vector debtsResult = PaymentAllocator.findDebts(invoiceId);
		
		// For example, sizes 0, 2 and 0 sum to 2, so element 7 of splitDebts becomes advanceIds.
		if (((Vector)debtsResult.elementAt(4)).size() + 
				((Vector)debtsResult.elementAt(5)).size() + 
				((Vector)debtsResult.elementAt(6)).size() > 0){
			advanceIds = (Vector)PaymentAllocator.splitDebts(debtsResult).elementAt(7);
		}else{
			advanceIds = null;
		}
		
		collectionInvoiceIds = new Vector();
		collectionPaymentIds = new Vector();
		collectionPaidBefore = new Vector();
		collectionPaidAfter = new Vector();
		
		filtros = new Vector();
		filtros.add(new FilterCondition(ExpenseInvoicePaymentTrace.getViewInstance().getKeyField()));
		filtros.add(new FilterCondition(ExpenseInvoicePaymentTrace.getViewInstance().getField(2)));
		
		nodes = new Vector();
		nodes.add(new FilterNode(new FilterCondition(ExpenseInvoicePaymentTrace.getViewInstance().getField(1)), invoiceId));
		
		result = DatabaseSession.getInstance().queryRows(ExpenseInvoicePaymentTrace.getViewInstance(), filtros, nodes);
			
		long collectionsTotal = 0;
		for (int i = 0; i < result.size(); i++){	
			collectionInvoiceIds.add( (LongValue) ((Vector)result.elementAt(i)).elementAt(0));
			collectionsTotal += ((DecimalValue)((Vector)result.elementAt(i)).elementAt(1)).getAmount();
		}
		
		balance.subtract(new DecimalValue(collectionsTotal, 6));
		
		// Columns: key, collectionPaidAfter (field 12), collectionPaidBefore (field 14); field 13
		// must be 1 or 2, and CreditorsTable is reached through field 2.
		filtros = new Vector();
		filtros.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getKeyField()));
		filtros.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(12)));
		filtros.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(14)));
		
		nodes = new Vector();
          
        subnodes = new Vector();
        subnodes.add(new LongValue(1));
        subnodes.add(new LongValue(2));
        
		nodes.add(new FilterNode(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(13)), subnodes));	
		
		subFiltrosAnidados = new FilterList();
		subFiltrosAnidados.addCondition( (ListField)ExpenseInvoiceTable.getInstance().getField(2), true);
		
		nodes.add(new FilterNode(
				new FilterCondition(CreditorsTable.getInstance().getField(1), subFiltrosAnidados),
				((ReferenceValue)cobro.elementAt(1)).getKey()));
		
		result = DatabaseSession.getInstance().queryRows((Section) ExpenseInvoiceTable.getInstance(), filtros, nodes);
		
		for (int i = 0; i < result.size(); i++){	
			collectionPaymentIds.add( (LongValue) ((Vector)result.elementAt(i)).elementAt(0));
			collectionPaidAfter.add((DecimalValue) ((Vector)result.elementAt(i)).elementAt(1));
			collectionPaidBefore.add((DecimalValue) ((Vector)result.elementAt(i)).elementAt(2));
		}
		
		// A balance of zero or below opens the assigned purchase traces, where assigning is
		// disabled.
		if (balance.getAmount() > 0){
			setState(3); //Sin finalizar
		}else{
			setState(1);
		}
	}

	/**
	 * Applies the balance to the visible table's checked rows in checked order. Each invoice takes
	 * its full pending amount until one pending amount reaches the balance; that invoice takes
	 * just the balance and the loop stops. E.g. a balance of 50 with pending 30 then 40 assigns
	 * 30, then 20. States 1 and 2 assign nothing, and every path ends in loadData.
	 */
	public void allocatePayment(){
		
		if (state == 3 || state == 5){			
			Vector ids = purchaseInvoiceTable.getCheckedKeys();
			int idx;
			
			for (LongValue id: (Vector<LongValue>) ids){
				// A checked invoice outside advanceIds needs confirmation. Accepting clears
				// advanceIds, so later rows are not asked again. Declining reloads the data and
				// returns.
				if (advanceIds != null && !advanceIds.contains(id)){
					int opc = Dialogs.confirm( Messages.get("esteCobroEsUnaEntregaACuentaDeUnDocumentoSinTrazabilidadConEstaFactura") + "\n" +
							Messages.get("deseasContinuar"));
					if (opc == 0){
						advanceIds = null;
					}else{
						loadData();
						return;
					}
				}
			
				// Checked keys missing from paymentIds are skipped.
				idx = paymentIds.indexOf(id);

				if (idx > -1){
					DecimalValue paidByInvoice = FixedPointMath.fromMicros(((DecimalValue)paidAfterAmounts.elementAt(idx)).getAmount() - 
															  ((DecimalValue)paidBeforeAmounts.elementAt(idx)).getAmount(),
															  ((DecimalValue)paidAfterAmounts.elementAt(idx)).getScale());
					// Equality also lands here, so a balance of 30 against pending 30 assigns 30
					// and stops; a zero balance assigns nothing.
					if (balance.getAmount() <= paidByInvoice.getAmount()){
						if (balance.getAmount() != 0) PaymentAllocator.assignToPurchaseInvoice(id, invoiceId, balance);
						loadData();
						return;
					}else{
						PaymentAllocator.assignToPurchaseInvoice(id, invoiceId, paidByInvoice);
						// This only sizes the next invoice's share; loadData rereads the balance
						// afterwards.
						balance.subtract(paidByInvoice);
					}
				}
			}
		}else if (state == 4){
			// Same rule for expense invoices, without the advanceIds confirmation.
			Vector ids = collectionAction.getCheckedKeys();
			int idx;
			
			for (LongValue id: (Vector<LongValue>) ids){
				idx = collectionPaymentIds.indexOf(id);

				if (idx > -1){
					DecimalValue paidByInvoice = FixedPointMath.fromMicros(((DecimalValue)collectionPaidAfter.elementAt(idx)).getAmount() - 
															  ((DecimalValue)collectionPaidBefore.elementAt(idx)).getAmount(),
															  ((DecimalValue)collectionPaidAfter.elementAt(idx)).getScale());
					if (balance.getAmount() <= paidByInvoice.getAmount()){
						if (balance.getAmount() != 0) PaymentAllocator.assignToExpenseInvoice(id, invoiceId, balance);
						loadData();
						return;
					}else{
						PaymentAllocator.assignToExpenseInvoice(id, invoiceId, paidByInvoice);
						balance.subtract(paidByInvoice);
					}
				}
			}
		}

		loadData();
	}
	
	/**
	 * Removes the other three tables, centers the chosen one, restricts it to its key list and
	 * selects its radio button, then refreshes the balance label. A value above 5 leaves the panel
	 * as it is but still enables assigning.
	 */
	public void setState(int state){
		this.state = state;
		
		Vector filtros = new Vector();
		
		switch(state){
		case 1:
			view.invoicePanel.removeContent(purchaseInvoiceTable.getComponent());
			view.invoicePanel.removeContent(collectionAction.getComponent());
			view.invoicePanel.removeContent(assignAction.getComponent());
			view.invoicePanel.addContent(advanceAction.getComponent(), BorderLayout.CENTER);
			
			filtros.add( new FilterNode(new FilterCondition(PurchaseInvoicePaymentTrace.getViewInstance().getKeyField()), pendingInvoiceIds));

			view.assignedRadio.setSelected(true);
			advanceAction.setFilters(filtros);
			break;
		case 2:
			view.invoicePanel.removeContent(purchaseInvoiceTable.getComponent());
			view.invoicePanel.removeContent(collectionAction.getComponent());
			view.invoicePanel.removeContent(advanceAction.getComponent());
			view.invoicePanel.addContent(assignAction.getComponent(), BorderLayout.CENTER);
			
			filtros.add( new FilterNode(new FilterCondition(ExpenseInvoicePaymentTrace.getViewInstance().getKeyField()), collectionInvoiceIds));

			view.expenseAssignedRadio.setSelected(true);
			assignAction.setFilters(filtros);
			break;
		case 3:
			view.invoicePanel.removeContent(collectionAction.getComponent());
			view.invoicePanel.removeContent(assignAction.getComponent());
			view.invoicePanel.removeContent(advanceAction.getComponent());
			view.invoicePanel.addContent(purchaseInvoiceTable.getComponent(), BorderLayout.CENTER);
			
			// States 3 and 5 share purchaseInvoiceTable and differ only in the id list.
			filtros.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getKeyField()), partialIds));
			
			view.unassignedRadio.setSelected(true);
			purchaseInvoiceTable.setFilters(filtros);
			break;
		case 4:
			view.invoicePanel.removeContent(purchaseInvoiceTable.getComponent());
			view.invoicePanel.removeContent(assignAction.getComponent());
			view.invoicePanel.removeContent(advanceAction.getComponent());
			view.invoicePanel.addContent(collectionAction.getComponent(), BorderLayout.CENTER);
			
			filtros.add(new FilterNode(new FilterCondition(ExpenseInvoiceTable.getInstance().getKeyField()), collectionPaymentIds));

			view.expenseUnassignedRadio.setSelected(true);
			collectionAction.setFilters(filtros);
			break;
			
		case 5:
			view.invoicePanel.removeContent(collectionAction.getComponent());
			view.invoicePanel.removeContent(assignAction.getComponent());
			view.invoicePanel.removeContent(advanceAction.getComponent());
			view.invoicePanel.addContent(purchaseInvoiceTable.getComponent(), BorderLayout.CENTER);
			
			filtros.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getKeyField()), settledIds));
			
			view.finishedRadio.setSelected(true);
			purchaseInvoiceTable.setFilters(filtros);
			break;
		}
		
		// Reads balance, so the first call must follow the assignment in loadData.
		view.statusLabel.setText( Messages.get("restante") + ": " + balance.format());
		
		if (state < 3){
			view.assignButton.setEnabled(false); //No se puede asignar
			view.amountLabel.setEnabled(false);
		}else{
			view.assignButton.setEnabled(true);
			view.amountLabel.setEnabled(true);
		}
	}
	
	/**
	 * Returns the same panel as getPanel.
	 */
	public WatermarkedPanel getView(){
		return view;
	}

	/** The window content, as the desktop opens it (the purchase invoice assignment of a payment). */
	public WatermarkedPanel getPanel(){
		return view;
	}
}
