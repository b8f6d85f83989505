/*
 * Runs a sales control window with four modes chosen by an integer. Mode 0 expands contracts into
 * billing periods, mode 1 lists delivery notes and their lines for invoicing, mode 2 sets order
 * lines against stock and the documents that serve them, and mode 3 lists invoices for collection
 * with client, collection and period breakdowns. switchMode stores the mode, rebuilds the column
 * layouts and option labels of the shared tableModel panel, and presets the date range from a
 * cached setting. refresh then queries DatabaseSession for that mode, fills the panel's grids and
 * rebuilds the toolbar buttons, whose listeners read grid selections and call DocumentGenerator,
 * EmissionDialog or CashBoxOperations. In mode 3, refresh leaves groupKeys and groupRows filled so
 * that later double clicks and actions can turn a client row back into its invoice ids.
 */
package com.taltetec.G4100.app.treasury;

import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.report.CashBoxOperations;
import com.taltetec.G4100.dialog.EmissionDialog;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.a.invoicing.InvoiceAccounting;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.pricing.DocumentGenerator;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.core.query.Aggregate;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.ListValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.ContractInvoiceTrace;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.a.treasury.ActionWindow;
import com.taltetec.G4100.tables.EmisionesFacturas;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDeliveryNoteTrace;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PedidosLineasView;
import com.taltetec.G4100.tables.PurchaseDeliveryNoteLineTable;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.PurchaseOrderEntryTrace;
import com.taltetec.G4100.tables.PurchaseOrderLineTable;
import com.taltetec.G4100.tables.SalesInvoiceCollectionTrace;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.tables.TrazabilidadPedidosPedidosC;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Color;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.function.Function;

import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

/**
 * Extends ActionWindow and passes 6 to its constructor. The window's own state is the current
 * mode, the panel tableModel and the mode 3 grouping vectors; most of the overrides below forward
 * to that panel.
 */
public class SalesControlPanel extends ActionWindow {
	/**
	 * Panel that holds every grid (listadoTable, desgloseTable, detalleTable, filterTable), the
	 * document list views, the filter lists and the option controls. Its class has the same simple
	 * name as this class, so it is written fully qualified.
	 */
	com.taltetec.G4100.ui.panels.SalesControlPanel tableModel;
	/**
	 * Icon and label of the first toolbar button, which every refresh branch pairs with
	 * reloadAction before adding its own buttons.
	 */
	String viewIcon="ver.png";
	String showLabel=Messages.format("mostrar1",new String[]{Messages.get("fichas")});
	/**
	 * Client keys of the mode 3 client breakdown, in the same order as groupRows and the
	 * desgloseTable rows. refresh assigns new vectors instead of clearing these, and the listeners
	 * read the fields when they run, so they use the latest pair.
	 */
	Vector groupKeys=new Vector();
	/**
	 * For each entry of groupKeys, the Vector of invoice ids (LongValue) counted in that client's
	 * row. A client row is turned into its invoices with
	 * groupRows.elementAt(groupKeys.indexOf(key)).
	 */
	Vector groupRows=new Vector();
	/**
	 * Listener for the first toolbar button in every mode. It is built once with this window and
	 * reused by each refresh.
	 */
	ActionListener reloadAction=new ActionDispatchListener(this);
	/**
	 * Current mode, 0 to 3. refresh, the double-click listeners and setReadOnly all read it. The
	 * constructor overwrites this starting value through switchMode.
	 */
	int mode=1;
	
	/**
	 * Sets up a six-column default layout for listadoTable and hooks double clicks on the four
	 * grids, each dispatched on mode. It then sets the billing date and switches to newMode.
	 * refresh is not called here, so the grids stay empty until it runs.
	 */
	public SalesControlPanel(int newMode) {
		super(6);
		Vector dc=new Vector();
		dc.add("id");
		dc.add("Sel");
		dc.add(Messages.get("serie"));
		dc.add(Messages.get("codigo"));
		dc.add(Messages.get("cliente"));
		dc.add(Messages.get("total"));
		tableModel=new com.taltetec.G4100.ui.panels.SalesControlPanel(this, dc, 4);
		// The toolbar becomes the window's owner, a field inherited from ActionWindow because it
		// is not declared in this class.
		owner=tableModel.toolBar;
		// Column 0 holds the record id and stays hidden. Column 1 is the check column used for
		// selection, which is why later row indices count a check cell at 1.
		tableModel.listadoTable.hideColumn(0);
		tableModel.listadoTable.setSelectionColumn(1);
		// Double click on the main list. Mode 0 opens the clicked contract. Mode 3 edits the
		// payment method in column 9, edits the expected date in column 10, or otherwise opens the
		// invoice. Those indices match the formaDePago and fechaPrevista headers that switchMode
		// sets for mode 3.
		tableModel.listadoTable.addDoubleClickListener(new DoubleClickCellListener() {
			@Override
			public void dobleClick(int row, int col) {
				// row is -1 when the click hits no row. Modes without a case ignore the click.
				if(row>-1)
				switch(mode) {
				case 0:
					MenuActions.showRecordEditorFor((AttachmentBaseTable)ContractDocument.getStandard(), (LongValue)tableModel.listadoTable.getRow(row).elementAt(0));
					break;
				case 3:
					// Payment method cell: a CodeSearchPanel preset with the current value is
					// shown in an input dialog. A result of 0 writes the chosen value to invoice
					// field 6 through updateLinks and then reloads.
					if(col==9) {
						LongValue id=(LongValue)tableModel.listadoTable.getRow(row).elementAt(0);
						ReferenceValue v=(ReferenceValue)tableModel.listadoTable.getRow(row).elementAt(col);
						CodeSearchPanel p=new CodeSearchPanel(new FilterCondition(InvoiceListView.getInvoiceView().getItem(6)));
						p.setValue2(v);
						if(Dialogs.showInputDialog(p.getComponent(),Messages.get("formaDePago"))==0) {
							Vector fields=new Vector();
							fields.add(InvoiceListView.getInvoiceView().getItem(6));
							Vector values=new Vector();
							values.add(p.getSelection());
							DatabaseSession.getInstance().updateLinks(InvoiceListView.getInvoiceView(), id, fields, values);
							// The grid is reloaded rather than having the single cell patched, so
							// every derived column is recomputed from the database.
							refresh();
						}
					}
					else if(col==10) {
						// Expected date cell: the same flow as the payment method but with a date
						// field. The picked date is written to invoice field 67.
						LongValue id=(LongValue)tableModel.listadoTable.getRow(row).elementAt(0);
						CalendarDate v=(CalendarDate)tableModel.listadoTable.getRow(row).elementAt(col);
						CampoFecha f=new CampoFecha(new FilterCondition(InvoiceListView.getInvoiceView().getItem(18)));
						f.setDate(v);
						if(Dialogs.showInputDialog(f.getDateComponent(),Messages.get("fechaPrevistaDeCobro"))==0) {
							Vector fields=new Vector();
							fields.add(InvoiceListView.getInvoiceView().getItem(67));
							Vector values=new Vector();
							values.add(f.getDate());
							DatabaseSession.getInstance().updateLinks(InvoiceListView.getInvoiceView(), id, fields, values);
							refresh();
						}
					}
					else MenuActions.showRecordEditorFor((AttachmentBaseTable)InvoiceListView.getInvoiceView(), (LongValue)tableModel.listadoTable.getRow(row).elementAt(0));
					break;
				}
				
			}
	        });
		// Double click on the breakdown grid. In mode 2 the row's id cells at 11, 12 and 13 are
		// tried in that order, and the first positive one opens its document; a row with none of
		// them opens its order, whose id sits at 1. In mode 3 the client key at 0 is looked up in
		// groupKeys and a listing of that client's invoices opens.
		tableModel.desgloseTable.addDoubleClickListener(new DoubleClickCellListener() {
			@Override
			public void dobleClick(int row, int col) {
				if(row>-1)
				switch(mode) {
				case 2:
					// Every mode 2 row carries these three id cells because refresh appends them,
					// with zero when absent, before setData. A row that matched a delivery note
					// has only the first one positive.
					if((Long)tableModel.desgloseTable.getRow(row).elementAt(11).getValue()>0L)
						MenuActions.showRecordEditorFor((AttachmentBaseTable)AlbaranView.getAlbaran(), (LongValue)tableModel.desgloseTable.getRow(row).elementAt(11));
					else if((Long)tableModel.desgloseTable.getRow(row).elementAt(12).getValue()>0L)
						MenuActions.showRecordEditorFor((AttachmentBaseTable)PurchaseOrderDocument.getInstance(), (LongValue)tableModel.desgloseTable.getRow(row).elementAt(12));
					else if((Long)tableModel.desgloseTable.getRow(row).elementAt(13).getValue()>0L)
						MenuActions.showRecordEditorFor((AttachmentBaseTable)DeliveryNotes.getInstance(), (LongValue)tableModel.desgloseTable.getRow(row).elementAt(13));
					else MenuActions.showRecordEditorFor((AttachmentBaseTable)OrderDocument.getStandardInstance(), (LongValue)tableModel.desgloseTable.getRow(row).elementAt(1));
					break;
				case 3:
					// indexOf relies on the Value's equals. A result of -1 means the key is not in
					// the latest groupKeys, and nothing opens.
					int index=groupKeys.indexOf(tableModel.desgloseTable.getRow(row).elementAt(0));
					if(index>-1) {
						Vector pr=new Vector();
						// One FilterNode lists every invoice id collected for the client, so the
						// listing shows the invoices behind the clicked row.
						pr.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getKeyField()), (Vector)groupRows.elementAt(index)));
						MenuActions.showListing((Section)InvoiceListView.getInvoiceView(), pr);
					}
					break;
				}
				
			}
	        });
		// Double click on the detail grid opens the article in mode 2 or the invoice in mode 3.
		// Both take the id from column 0, which the detail rows of both modes fill with that key.
		tableModel.detalleTable.addDoubleClickListener(new DoubleClickCellListener() {
			@Override
			public void dobleClick(int row, int col) {
				if(row>-1)
				switch(mode) {
				case 2:
					MenuActions.showRecordEditorFor(Articles.getInstance(), (LongValue)tableModel.detalleTable.getRow(row).elementAt(0));
					break;
				case 3:
					MenuActions.showRecordEditorFor((AttachmentBaseTable)InvoiceListView.getInvoiceView(), (LongValue)tableModel.detalleTable.getRow(row).elementAt(0));
					break;
				}
				
			}
	        });
		// Double click on the period grid in mode 3. Cell 2 holds the ListValue of invoice ids
		// that refresh collected for the period, and a listing filtered to those ids opens.
		tableModel.filterTable.addDoubleClickListener(new DoubleClickCellListener() {
			@Override
			public void dobleClick(int row, int col) {
				if(row>-1)
				switch(mode) {
				case 3:
					ListValue list=(ListValue)tableModel.filterTable.getRow(row).elementAt(2);
					Vector records=new Vector();
					for(Value v : (Vector<Value>)list.items) records.add((LongValue)v);
					Vector pr=new Vector();
					pr.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getKeyField()), records));
					MenuActions.showListing((Section)InvoiceListView.getInvoiceView(), pr);
					break;
				}
				
			}
	        });
		// The billing date starts with the value new CalendarDate(true), the same value the period
		// code treats as today. The generate actions pass this date to DocumentGenerator.
		tableModel.billingDateField.setValue(new CalendarDate(true));
		// Applies newMode's layout and date preset. For modes 0 and 3 it also replaces the default
		// listadoTable columns set above.
		switchMode(newMode);
		bindF5();
	}
	
	/**
	 * Reloads the grids for the current mode from the shared date range (d1, d2) and the panel's
	 * options, then rebuilds the toolbar buttons. Mode 0 runs its queries here but expands periods
	 * and fills the grids on a new thread. Modes 1 to 3 fill the grids on the calling thread and
	 * start threads only inside some button actions.
	 */
	@Override
	public void refresh() {
		// t and q are the decimal counts used for money totals and for quantities when raw longs
		// are turned back into DecimalValues.
		int t=(Integer)ValueCache.getByName("decimales_precios_totales").getValue();
		int q=(Integer)ValueCache.getByName("decimales_cantidades_ventas").getValue();
		// d1 and d2 are the from and to fields of fechaSelector, and either may be empty. Every
		// mode except 0 tests each one before using it.
		CalendarDate d1=(CalendarDate)((BaseField)tableModel.fechaSelector.getFields().elementAt(0)).getValue();
		CalendarDate d2=(CalendarDate)((BaseField)tableModel.fechaSelector.getFields().elementAt(1)).getValue();
		switch(mode) {
		case 0: {
			// Contract billing needs both ends of the range. With either end empty, the method
			// returns and the grids keep whatever they already show.
			if(d1.isEmpty() || d2.isEmpty()) {
				return;
			}
			// Column order matters below. 0 is read as the key, 3 as the client reference, 5 and 6
			// as the start and end dates, 7 as the months between periods, and 8 as the amount.
			// The period date is later inserted before the last column.
			Vector dc=new Vector();
			dc.add(new FilterCondition(ContractDocument.getStandard().getKeyField()));
			dc.add(new FilterCondition(ContractDocument.getStandard().getItem(0)));
			dc.add(new FilterCondition(ContractDocument.getStandard().getCodeField()));
			dc.add(new FilterCondition(ContractDocument.getStandard().getItem(3)));
			dc.add(new FilterCondition(ContractDocument.getStandard().getItem(67)));
			dc.add(new FilterCondition(ContractDocument.getStandard().getItem(65)));
			dc.add(new FilterCondition(ContractDocument.getStandard().getItem(66)));
			dc.add(new FilterCondition(ContractDocument.getStandard().getItem(68)));
			dc.add(new FilterCondition(ContractDocument.getStandard().getItem(21)));
			dc.add(new FilterCondition(ContractDocument.getStandard().getItem(50)));
			// Contracts are limited to the series of the global company, to the contract list's
			// filters, and to the date window built next.
			Vector pr=new Vector();
			pr.add(new FilterNode(new FilterCondition(Series.getInstance().getItem(0),
					new FilterList((ListField)ContractDocument.getStandard().getItem(0), true)),
					CompanySelector.getGlobalCompany()));
			pr.addAll(tableModel.contratosList.getFilters());
			
			// FilterNode(6) wraps two child conditions on field 66, which the loop below reads as
			// the end date: one with a null value and one against d1. Field 65, which the loop
			// reads as the start date, is tested against d2.
			FilterNode n=new FilterNode(6);
			n.children.add(new FilterNode(new FilterCondition(ContractDocument.getStandard().getItem(66)),
					null,12));
			n.children.add(new FilterNode(new FilterCondition(ContractDocument.getStandard().getItem(66)),
					d1,3));
			pr.add(n);
			pr.add(new FilterNode(new FilterCondition(ContractDocument.getStandard().getItem(65)),
					d2,4));
			Vector<Vector<Value>> data=DatabaseSession.getInstance().select(
					(Section)ContractDocument.getStandard(), dc, pr);
			// Maps a contract id to the invoice dates already traced for it. It stays empty when
			// allOption is selected, because the period test below then accepts every period
			// without looking.
			HashMap<Long, Vector<CalendarDate>> billings=new HashMap<Long, Vector<CalendarDate>>();
			if(tableModel.allOption.isSelected() == false) {
				// Trace rows for all selected contracts are fetched in one query. Each row gives
				// the contract id and, through the join on trace field 1, the linked invoice's
				// field 18.
				Vector keys=new Vector();
				for(Vector r : data) {
					keys.add((LongValue)r.get(0));
				}
				Section trace=ContractInvoiceTrace.getInstance();
				Section invoices=InvoiceListView.getInvoiceView();
				Vector columns=new Vector();
				columns.add(new FilterCondition(trace.getItem(0)));
				columns.add(new FilterCondition(invoices.getItem(18),
						new FilterList((ListField)trace.getItem(1), true)));
				Vector pr2=new Vector();
				pr2.add(new FilterNode(new FilterCondition(trace.getItem(0)),
						keys));
				for(Vector r : (Vector<Vector>)DatabaseSession.getInstance().selectSorted(trace,
						columns, pr2, 0, null, null, false)) {
					// computeIfAbsent groups the dates per contract id, so a contract with several
					// invoices ends up with several dates in its list.
					billings
						.computeIfAbsent(((LongValue)r.get(0)).getLong(), k -> new Vector<CalendarDate>())
						.add((CalendarDate)r.get(1));
				}
			}
			// With the facturacion_contratos_incluir_alba setting on, the delivery-note view is
			// also loaded for the contracts' clients. Its marked records are later passed to
			// generateDocuments together with the contracts.
			if((Boolean)ValueCache.getByName("facturacion_contratos_incluir_alba").getValue()) {
				// Distinct client keys taken from column 3. contains skips repeats, so a client
				// with several contracts is listed once.
				Vector ids=new Vector();
				for(Vector r : data) {
					if(!ids.contains(((ReferenceValue)r.get(3)).getKey())) {
						ids.add(((ReferenceValue)r.get(3)).getKey());
					}
				}
				// A copy of the list filters is built, so adding conditions here does not change
				// the vector that getFilters returned.
				Vector pr3=new Vector(tableModel.albaranesList.getFilters());
				pr3.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getItem(3)),
						ids));
				pr3.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getItem(1)),
						d2,4));
				// The unbilled and billed options add a test of field 65 against 3, with codes 1
				// and 0 respectively. With allOption selected, no state test is added.
				if(tableModel.unbilledOption.isSelected()) {
					pr3.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getItem(65)),
							new LongValue(3L),1));
				}
				else if(tableModel.billedOption.isSelected()) {
					pr3.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getItem(65)),
							new LongValue(3L),0));
				}
				tableModel.albaranesView.load(pr3);
			}
			// The expansion runs on a new thread behind a progress dialog. Everything after this
			// point, including the grid updates and the button rebuild, happens on that thread,
			// and refresh returns before it finishes.
			ProgressDialog progress=new ProgressDialog(Messages.get("calculando"), false, false);
			progress.setProgress(data.size());
			new Thread(() -> {
				progress.showDialog();
				// Collects one output row per billable period of each contract.
				Vector<Vector<Value>> billable=new Vector<Vector<Value>>();
				for(int r=0; r<data.size(); r++) {
					LongValue id=(LongValue)data.elementAt(r).elementAt(0);
					CalendarDate start=(CalendarDate)data.elementAt(r).elementAt(5);
					CalendarDate end=(CalendarDate)data.elementAt(r).elementAt(6);
					int months=(Integer)data.elementAt(r).elementAt(7).getValue();
					// Contracts with zero months or no start date have no periods and are skipped
					// entirely.
					if(months!=0 && !start.isEmpty()) {
						// Steps forward from the start date by months until it reaches the first
						// period not before d1. It then emits each period up to d2 and, when the
						// contract has an end date, up to that end. Example: start 15 Jan, 3
						// months, d1 1 May and d2 31 Dec step through 15 Jan and 15 Apr to 15 Jul.
						// It emits 15 Jul and 15 Oct, and 15 Jan of the next year stops the loop.
						CalendarDate date=start;
						while(date.compareWith(d1) < 0) {
							date=date.addMonths(months);
						}
						while((end.isEmpty() || end.compareWith(date) >= 0) && date.compareWith(d2) <= 0) {
							// A period is kept when unbilled is chosen and its date is not among
							// the contract's traced dates, when billed is chosen and it is, or
							// when all is chosen. The match uses Vector.contains, so the invoice
							// date must equal the period date under CalendarDate's equals.
							if((tableModel.unbilledOption.isSelected()
									&& !billings
									.computeIfAbsent(id.getLong(), k -> new Vector<CalendarDate>())
									.contains(date))
									|| (tableModel.billedOption.isSelected()
									&& billings
									.computeIfAbsent(id.getLong(), k -> new Vector<CalendarDate>())
									.contains(date))
									|| tableModel.allOption.isSelected()) {
								// The contract row is copied for each period so every output row
								// carries its own date. Inserting at size()-1 puts the date at 9
								// and moves the former last column to 10.
								Vector row=new Vector();
								for(int c=0; c<data.elementAt(r).size(); c++)
									row.add(data.elementAt(r).elementAt(c));
								row.insertElementAt(date, row.size()-1);
								billable.add(row);
							}
							date=date.addMonths(months);
						}
						progress.reset();
					}
				}
				// Second pass: finds the earliest and latest period dates and gives each client
				// one summary row, whose index is recorded in clients under the client key.
				CalendarDate minD=null;
				CalendarDate maxD=null;
				Vector summary=new Vector();
				HashMap clients=new HashMap();
				HashMap dates=new HashMap();
				for(Vector row : billable) {
					if(minD==null || minD.compareWith((Value)row.get(9))>0) minD=(CalendarDate)row.get(9);
					if(maxD==null || maxD.compareWith((Value)row.get(9))<0) maxD=(CalendarDate)row.get(9);
					ReferenceValue client=(ReferenceValue)row.get(3);
					if(!clients.containsKey(client.getKeyLong())) {
						summary.add(new Vector());
						((Vector)summary.lastElement()).add(client);
						clients.put(client.getKeyLong(), summary.size()-1);
					}
				}
				// Builds one column per calendar month from minD's month to maxD's month, then a
				// total column. Example: periods from 15 Jul to 15 Oct give the columns cliente,
				// Jul, Aug, Sep, Oct and total. Each summary row then holds four month cells and
				// one total cell, all zero with t decimals.
				Vector columns=new Vector();
				columns.add(Messages.get("cliente"));
				Vector totalCols=new Vector();
				// With no billable periods, minD stays null, and the breakdown has only the client
				// and total headers and no rows.
				if(minD!=null) {
					CalendarDate month=minD.toMonthDate();
					CalendarDate lastMonth=maxD.toMonthDate();
					int col=1;
					// The loop stops before the last month so that month can be added once below,
					// together with each row's extra total cell. When all periods fall in one
					// month the loop does not run and only that month and the total are added.
					while(month.compareWith(lastMonth)<0) {
						totalCols.add(Integer.valueOf(col));
						columns.add(month.getText());
						// dates maps a month's SQL string to its column index, so each period can
						// find its cell after toMonthDate.
						dates.put(month.toSqlString(), col++);
						for(Vector row : (Vector<Vector>)summary) row.add(new DecimalValue(0L,t));
						month=month.addMonths(1);
					}
					totalCols.add(Integer.valueOf(col));
					columns.add(lastMonth.getText());
					dates.put(lastMonth.toSqlString(), col++);
					for(Vector row : (Vector<Vector>)summary) {
						row.add(new DecimalValue(0L,t));
						row.add(new DecimalValue(0L,t));
					}
				}
				columns.add(Messages.get("total"));
				// totalCols lists every month column plus the total column; it is passed to
				// setTotals.
				totalCols.add(Integer.valueOf(columns.size()-1));
				// Each period's amount, cell 8, is added to its month cell and to the row's last
				// cell, the total. add is called for its effect on the DecimalValue, and its
				// result is not used.
				for(Vector row : billable) {
					CalendarDate month=((CalendarDate)row.get(9)).toMonthDate();
					Integer client=(Integer)clients.get(((ReferenceValue)row.get(3)).getKeyLong());
					Integer column=(Integer)dates.get(month.toSqlString());
					if(client!=null && column!=null) {
						((DecimalValue)((Vector)summary.get(client)).get(column))
						.add((DecimalValue)row.get(8));
						((DecimalValue)((Vector)summary.get(client)).lastElement())
						.add((DecimalValue)row.get(8));
					}
				}
				// The grids are filled from the worker thread only after the whole expansion and
				// summary are done.
				tableModel.listadoTable.setData(billable);
				tableModel.desgloseTable.setColumns(columns,0);
				tableModel.desgloseTable.setData(summary);
				tableModel.desgloseTable.setTotals(0,totalCols);
				// The generate-invoices button is offered only for the unbilled option with a
				// non-empty result. Otherwise only the first button is shown.
				if(tableModel.unbilledOption.isSelected() && billable.size()>0) {
					Vector<String> icons=new Vector<String>();
					icons.add(viewIcon);
					icons.add("tramitar.png");
					Vector<String> titles=new Vector<String>();
					titles.add(showLabel);
					titles.add(Messages.format("generar1", new String[] {Messages.get("facturas")}));
					Vector<ActionListener> listeners=new Vector<ActionListener>();
					listeners.add(reloadAction);
					listeners.add(e2 -> {
						// Each selected row (the grid's, with its check cell at 1) gives the
						// contract id, its period date (second to last) and the months each
						// invoice covers at position 8 (Meses de facturacion).
						Vector selection=tableModel.listadoTable.getSelectedRows();
						Vector<LongValue> ids=new Vector<LongValue>();
						Vector<CalendarDate> dates2=new Vector<CalendarDate>();
						Vector<IntValue> amounts=new Vector<IntValue>();
						for(Vector row2 : (Vector<Vector>)selection) {
							ids.add((LongValue)row2.firstElement());
							dates2.add((CalendarDate)row2.elementAt(row2.size()-2));
							amounts.add((IntValue)row2.elementAt(8));
						}
						// An empty selection does nothing, and the progress dialog is created only
						// when there is work.
						if(selection.size()>0) {
							ProgressDialog p2=new ProgressDialog(Messages.get("crearDocumentos"), true, false);
							p2.setProgress(2);
							Vector newIds;
							// With the setting on, the marked delivery notes of albaranesView go
							// to generateDocuments together with the contracts. Otherwise
							// createDocument receives the contracts, the billing date, the period
							// dates and the months only.
							if((Boolean)ValueCache.getByName("facturacion_contratos_incluir_alba").getValue()) {
								newIds=DocumentGenerator
										.generateDocuments(ContractDocument.getStandard(),
												ids,
												InvoiceListView.getInvoiceView(),
												p2,
												tableModel.billingDateField
												.getDate(),
												dates2,
												amounts,
												false, null,
												tableModel.albaranesView.getMarkedRecords());
							}
							else {
								newIds=DocumentGenerator
										.createDocument(ContractDocument.getStandard(),
												ids,
												InvoiceListView.getInvoiceView(),
												p2,
												tableModel.billingDateField
												.getDate(),
												dates2,
												amounts,
												false);
							}
							// The progress dialog is closed before the question is asked.
							// Confirming opens a listing of the new invoice ids; a null or empty
							// result shows nothing.
							p2.close();
							if(newIds!=null && newIds.size()>0) {
								if(Dialogs.confirm(
										Messages.format("seHanGenerado12", new String[] {
												String.valueOf(newIds.size()),
												Messages.get("facturas")}) + "\n"
										+ Messages.get(
												"deseasAbrirLosDocumentosGenerados")) == 0) {
									Vector listingFilters=new Vector();
									listingFilters.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getKeyField()), newIds));
									MenuActions.showListingWithFlag(InvoiceListView.getInvoiceView(), listingFilters, true);
								}
							}
						}
					});
					tableModel.addButtons(icons, titles, listeners);
					tableModel.getContentPanel().updateUI();
				}
				else {
					Vector<String> icons=new Vector<String>();
					icons.add(viewIcon);
					Vector<String> titles=new Vector<String>();
					titles.add(showLabel);
					Vector<ActionListener> listeners=new Vector<ActionListener>();
					listeners.add(reloadAction);
					tableModel.addButtons(icons, titles, listeners);
					tableModel.getContentPanel().updateUI();
				}
				// Closes the progress dialog shown at the start of the worker thread, after the
				// buttons have been rebuilt.
				progress.close();
			}).start();
			break;
		}
		// Mode 1 lists delivery notes of the global company's series, filtered by the list filters
		// and the date range and narrowed by state for the unbilled or billed option, and then the
		// lines of those notes.
		case 1: {
			Vector pr=new Vector();
			pr.add(new FilterNode(new FilterCondition(Series.getInstance().getItem(0),
					new FilterList((ListField)AlbaranView.getAlbaran().getItem(0), true)),
					CompanySelector.getGlobalCompany()));
			pr.addAll(tableModel.albaranesList.getFilters());
			// Each end of the date range is applied only when it is filled, unlike mode 0, which
			// requires both.
			if(!d1.isEmpty())
				pr.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getItem(1)),
						d1,3));
			if(!d2.isEmpty())
				pr.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getItem(1)),
						d2,4));
			// Field 65 of the note is matched against 1 and 2 for unbilled and against 2 and 3 for
			// billed, so a note in state 2 appears under both options.
			if(tableModel.unbilledOption.isSelected()) {
				Vector states=new Vector();
				states.add(new LongValue(1L));
				states.add(new LongValue(2L));
				pr.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getItem(65)),
						states));
			}
			else if(tableModel.billedOption.isSelected()) {
				Vector states=new Vector();
				states.add(new LongValue(2L));
				states.add(new LongValue(3L));
				pr.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getItem(65)),
						states));
			}
			// Only the key and field 68 are read. Field 68 is the flag that decides below whether
			// line amounts are scaled.
			Vector dc2=new Vector();
			dc2.add(new FilterCondition(AlbaranView.getAlbaran().getKeyField()));
			dc2.add(new FilterCondition(AlbaranView.getAlbaran().getItem(68)));
			Vector values=new Vector();
			Vector<Vector<Value>> alb=DatabaseSession.getInstance().select(
					(Section)AlbaranView.getAlbaran(), dc2, pr);
			// values collects the note ids. It feeds the line filter and decides whether the
			// generate button is shown.
			for(Vector v : alb) {
				values.add((LongValue)v.elementAt(0));
			}
			Vector pr2=new Vector();
			// Lines are limited to these notes and, for unbilled or billed, to line field 20 being
			// false or true respectively.
			pr2.add(new FilterNode(new FilterCondition(DeliveryNoteLines.getInstance().getItem(0)), values));
			if(tableModel.unbilledOption.isSelected()) {
				pr2.add(new FilterNode(new FilterCondition(DeliveryNoteLines.getInstance().getItem(20)), new BooleanValue(false)));
			}
			else if(tableModel.billedOption.isSelected()) {
				pr2.add(new FilterNode(new FilterCondition(DeliveryNoteLines.getInstance().getItem(20)), new BooleanValue(true)));
			}
			// For unbilled, the billable amounts are computed here: one per line, and one per note
			// as the sum of its lines.
			if(tableModel.unbilledOption.isSelected()) {
				Vector dc3=new Vector();
				dc3.add(new FilterCondition(DeliveryNoteLines.getInstance().getKeyField()));
				dc3.add(new FilterCondition(DeliveryNoteLines.getInstance().getItem(0)));
				dc3.add(new FilterCondition(DeliveryNoteLines.getInstance().getItem(7)));
				dc3.add(new FilterCondition(DeliveryNoteLines.getInstance().getItem(21)));
				Vector<Vector<Value>> lines=DatabaseSession.getInstance().select(
						DeliveryNoteLines.getInstance(), dc3, pr2);
				// ptsData maps a note id to a one-cell row holding the note total, and linesData
				// maps a line id to a one-cell row holding the line amount. Both feed
				// loadWithValues as the extra importeFacturable column.
				HashMap<Long,Vector<Value>> ptsData=new HashMap<Long,Vector<Value>>();
				HashMap<Long,Vector<Value>> linesData=new HashMap<Long,Vector<Value>>();
				// A note's lines are found by comparing line column 1 with the note key. A note
				// with no lines keeps a total of 0 at 2 decimals.
				for(Vector v : alb) {
					int decimals=2;
					long total=0L;
					boolean applyFactor=(Boolean)((Value)v.elementAt(1)).getValue();
					for(Vector line : lines) {
						if(((Value)v.firstElement()).equals(line.elementAt(1))) {
							decimals=((DecimalValue)line.elementAt(2)).getDecimals();
							Vector<Value> row=new Vector<Value>();
							// When the note's flag is set, the amount is line column 2 scaled
							// through FixedPointMath by column 3 times 100 and rebuilt with the
							// line's decimals. Otherwise column 2 is used as it is.
							if(applyFactor) {
								row.add(
									FixedPointMath.fromMicros(
									FixedPointMath.multiplyRoundMicros(
									(Long)((Value)line.elementAt(2)).getValue(),
									Long.valueOf(((Long)((Value)line.elementAt(3)).getValue()).longValue() * 100L)).longValue(), decimals));
							}
							else {
								row.add((Value)line.elementAt(2));
							}
							// The total adds raw long values and is turned into a DecimalValue
							// with the decimals of the last line seen for the note.
							total+=(Long)row.firstElement().getValue();
							linesData.put((Long)((Value)line.elementAt(0)).getValue(), row);
						}
					}
					Vector pdv=new Vector();
					pdv.add(FixedPointMath.fromMicros(total, decimals));
					ptsData.put((Long)((Value)v.firstElement()).getValue(), pdv);
				}
				Vector header=new Vector();
				header.add(Messages.get("importeFacturable"));
				// pr and pr2 are rebuilt as plain key filters on the notes and lines just read, so
				// the views show exactly the records the amounts were computed for.
				pr.clear();
				pr.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getKeyField()), values));
				Vector lineIds=new Vector();
				for(Vector line : lines) {
					lineIds.add((LongValue)line.get(0));
				}
				pr2.clear();
				pr2.add(new FilterNode(new FilterCondition(DeliveryNoteLines.getInstance().getKeyField()), lineIds));
				tableModel.albaranesView.loadWithValues(pr,
						ptsData, header);
				tableModel.lineasView.loadWithValues(pr2,
						linesData, header);
			}
			else {
				// For billed or all, the views load with the original filters and no computed
				// column.
				tableModel.albaranesView.load(pr);
				tableModel.lineasView.load(pr2);
			}
			// The generate button needs at least one matching note and the unbilled option.
			if(!values.isEmpty() && tableModel.unbilledOption.isSelected()) {
				Vector<String> icons=new Vector<String>();
				icons.add(viewIcon);
				icons.add("tramitar.png");
				Vector<String> titles=new Vector<String>();
				titles.add(showLabel);
				titles.add(Messages.format("generar1", new String[] {Messages.get("facturas")}));
				Vector<ActionListener> listeners=new Vector<ActionListener>();
				listeners.add(reloadAction);
				listeners.add(e3 -> {
					// Tab 0 invoices whole selected notes, and tab 1 invoices the selected lines.
					// Any other tab does nothing.
					int select=tableModel.reportTabs.getSelectedTab();
					if(select == 0) {
						Vector selection=tableModel.albaranesView.getSelectedIds();
						if(selection.size()==0) {
							return;
						}
						ProgressDialog p3=new ProgressDialog(Messages.get("facturar"), true, false);
						p3.setProgress(2);
						
						// Document creation runs on its own thread. The listing prompt and the
						// reload happen on that thread after the dialog is disposed, and only when
						// invoices were created.
						new Thread(() -> {
						Vector newIds=DocumentGenerator.createDocument(
								AlbaranView.getAlbaran(),
								selection,
								InvoiceListView.getInvoiceView(),
								p3,
								tableModel.billingDateField.getDate());
						p3.dispose();
						if(newIds!=null && newIds.size()>0) {
							if(Dialogs.confirm(Messages.format("seHanGenerado12", new String[] {String.valueOf(newIds.size()), Messages.get("facturas")}) + "\n" +
									Messages.get("deseasAbrirLosDocumentosGenerados"))==0) {
								Vector pr4=new Vector();
								pr4.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getKeyField()), newIds));
								MenuActions.showListingWithFlag(InvoiceListView.getInvoiceView(), pr4, true);
							}
							refresh();
						}
						}).start();
					}
					else if(select == 1) {
						Vector selection=tableModel.lineasView.getSelectedIds();
						if(selection.isEmpty()) {
							return;
						}
						// Selected line ids are turned into their note ids with a raw select of
						// line field 0. createDocument then receives those notes plus the selected
						// line ids as its last argument.
						Vector values3=new Vector();
						Vector pr6=new Vector();
						pr6.add(new FilterCondition(DeliveryNoteLines.getInstance().getItem(0)));
						Vector pr7=new Vector();
						pr7.add(new FilterNode(new FilterCondition(DeliveryNoteLines.getInstance().getKeyField()), selection));
						for(Vector v2 : (Vector<Vector>)DatabaseSession.getInstance().selectRaw(
								DeliveryNoteLines.getInstance(),
								pr6, pr7, 0, null, null, false)) {
							values3.add((LongValue)v2.get(0));
						}
						ProgressDialog p3=new ProgressDialog(Messages.get("facturar"), true, false);
						p3.setProgress(2);
						
						new Thread(() -> {
						Vector newIds=DocumentGenerator
										.createDocument(AlbaranView.getAlbaran(),
										values3,
										InvoiceListView.getInvoiceView(),
										p3,
										tableModel.billingDateField
										.getDate(), null, null, false,
										selection);
						p3.dispose();
						if(newIds!=null && newIds.size()>0) {
							if(Dialogs.confirm(Messages.format("seHanGenerado12", new String[] {String.valueOf(newIds.size()), Messages.get("facturas")}) + "\n" +
									Messages.get("deseasAbrirLosDocumentosGenerados"))==0) {
								Vector pr8=new Vector();
								pr8.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getKeyField()), newIds));
								MenuActions.showListingWithFlag(InvoiceListView.getInvoiceView(), pr8, true);
							}
							refresh();
						}
						}).start();
					}
				});
				tableModel.addButtons(icons, titles, listeners);
				tableModel.getContentPanel().updateUI();
			}
			else {
				Vector<String> icons=new Vector<String>();
				icons.add(viewIcon);
				Vector<String> titles=new Vector<String>();
				titles.add(showLabel);
				Vector<ActionListener> listeners=new Vector<ActionListener>();
				listeners.add(reloadAction);
				tableModel.addButtons(icons, titles, listeners);
				tableModel.getContentPanel().updateUI();
			}
			break;
		}
		// Mode 2 lists the order lines of filtered orders, setting the ordered quantity against
		// article stock. Each line is enriched with the delivery note, purchase order or entry
		// that serves it, and a per-article summary follows.
		case 2: {
			Vector pr=new Vector();
			pr.add(new FilterNode(new FilterCondition(Series.getInstance().getItem(0),
					new FilterList((ListField)OrderDocument.getStandardInstance().getItem(0), true)),
					CompanySelector.getGlobalCompany()));
			pr.addAll(tableModel.pedidosList.getFilters());
			if(!d1.isEmpty())
				pr.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getItem(1)),
						d1,3));
			if(!d2.isEmpty())
				pr.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getItem(1)),
						d2,4));
			// The same state test as mode 1, applied to order field 65.
			if(tableModel.unbilledOption.isSelected()) {
				Vector states=new Vector();
				states.add(new LongValue(1L));
				states.add(new LongValue(2L));
				pr.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getItem(65)),
						states));
			}
			else if(tableModel.billedOption.isSelected()) {
				Vector states=new Vector();
				states.add(new LongValue(2L));
				states.add(new LongValue(3L));
				pr.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getItem(65)),
						states));
			}
			// orderIds holds every order matching the filters, before the stock option removes
			// lines. It decides whether the price, shipping and generate buttons appear.
			Vector orderIds=DatabaseSession.getInstance().selectIds(OrderDocument.getStandardInstance(), pr);
			Vector linePr=new Vector();
			linePr.add(new FilterNode(new FilterCondition(PedidosLineasView.getPedidosLineas().getItem(0)), orderIds));
			if(tableModel.unbilledOption.isSelected()) {
				linePr.add(new FilterNode(new FilterCondition(PedidosLineasView.getPedidosLineas().getItem(20)), new BooleanValue(false)));
			}
			else if(tableModel.billedOption.isSelected()) {
				linePr.add(new FilterNode(new FilterCondition(PedidosLineasView.getPedidosLineas().getItem(20)), new BooleanValue(true)));
			}
			// Two joins: articleJoin reaches the article from line field 1 for stock and article
			// filters, and orderJoin reaches the order from line field 0 for its header columns.
			FilterList articleJoin=new FilterList();
			articleJoin.addJoin((ListField)PedidosLineasView.getPedidosLineas().getItem(1), true);
			// The article list's filters are turned into line filters through the article join.
			linePr.addAll(tableModel.articulosList.getFilteredRows(articleJoin));
			FilterList orderJoin=new FilterList();
			orderJoin.addJoin((ListField)PedidosLineasView.getPedidosLineas().getItem(0), true);
			// Row layout: 0 line key, 1 order key, 2 series, 3 code, 4 date, 5 client, 6 article
			// reference, 7 quantity, 8 stock. A size of 9 is later used to recognise rows not yet
			// matched to any document.
			Vector lineCols=new Vector();
			lineCols.add(new FilterCondition(PedidosLineasView.getPedidosLineas().getKeyField()));
			lineCols.add(new FilterCondition(OrderDocument.getStandardInstance().getKeyField(), orderJoin));
			lineCols.add(new FilterCondition(OrderDocument.getStandardInstance().getItem(0), orderJoin));
			lineCols.add(new FilterCondition(OrderDocument.getStandardInstance().getCodeField(), orderJoin));
			lineCols.add(new FilterCondition(OrderDocument.getStandardInstance().getItem(1), orderJoin));
			lineCols.add(new FilterCondition(OrderDocument.getStandardInstance().getItem(3), orderJoin));
			lineCols.add(new FilterCondition(PedidosLineasView.getPedidosLineas().getItem(1)));
			lineCols.add(new FilterCondition(PedidosLineasView.getPedidosLineas().getItem(2)));
			lineCols.add(new FilterCondition(Articles.getInstance().getItem(50), articleJoin));
			Vector lines=DatabaseSession.getInstance().select(PedidosLineasView.getPedidosLineas(), lineCols, linePr);
			Vector rows=new Vector();
			long quantityTotal=0L;
			long stockTotal=0L;
			Vector orders=new Vector();
			Vector articles=new Vector();
			for(Vector line : (Vector<Vector>)lines) {
				// quantity ordered above the available stock
				boolean shortage=((Long)((Value)line.elementAt(7)).getValue()).longValue()
						> ((Long)((Value)line.elementAt(8)).getValue()).longValue();
				// shortageOption keeps only lines short of stock and availableOption only covered
				// ones, while anyStockOption keeps all. Example: quantity 5 against stock 3 is a
				// shortage. Because && binds tighter than ||, each option is paired with its own
				// test.
				if(tableModel.shortageOption.isSelected() && !shortage || tableModel.availableOption.isSelected() && shortage) {
					continue;
				}
				// The totals and the order and article lists are built from kept lines only.
				quantityTotal+=(Long)((Value)line.elementAt(7)).getValue();
				stockTotal+=(Long)((Value)line.elementAt(8)).getValue();
				rows.add(line);
				if(!articles.contains(((ReferenceValue)line.elementAt(6)).getKey())) {
					articles.add(((ReferenceValue)line.elementAt(6)).getKey());
				}
				if(!orders.contains(line.elementAt(1))) {
					orders.add((LongValue)line.elementAt(1));
				}
			}
			// pedidosView is reloaded with just the orders that still have kept lines.
			pr.clear();
			pr.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getKeyField()),
					orders));
			tableModel.pedidosView.load(pr);
			// For billed or any-stock, each kept row is matched through the order-to-note trace to
			// a delivery note line with the same article and quantity.
			if(tableModel.billedOption.isSelected() || tableModel.anyStockOption.isSelected()) {
				Vector traceCols=new Vector();
				traceCols.add(new FilterCondition(OrderDeliveryNoteTrace.getInstance().getItem(0)));
				traceCols.add(new FilterCondition(OrderDeliveryNoteTrace.getInstance().getItem(1)));
				Vector traceFilters=new Vector();
				traceFilters.add(new FilterNode(new FilterCondition(OrderDeliveryNoteTrace.getInstance().getItem(0)), orders));
				Vector traces=DatabaseSession.getInstance()
						.selectSorted(OrderDeliveryNoteTrace.getInstance(), traceCols, traceFilters, 0, null, null, false);
				Vector noteIds=new Vector();
				for(Vector trace : (Vector<Vector>)traces) {
					if(!noteIds.contains(trace.elementAt(1))) {
						noteIds.add((LongValue)trace.elementAt(1));
					}
				}
				if(noteIds.size()>0) {
					Vector noteCols=new Vector();
					noteCols.add(new FilterCondition(DeliveryNoteLines.getInstance().getItem(0)));
					noteCols.add(new FilterCondition(DeliveryNoteLines.getInstance().getItem(1)));
					noteCols.add(new FilterCondition(DeliveryNoteLines.getInstance().getItem(2)));
					Vector noteFilters=new Vector();
					noteFilters.add(new FilterNode(new FilterCondition(DeliveryNoteLines.getInstance().getItem(0)), noteIds));
					Vector noteLines=DatabaseSession.getInstance()
							.selectSorted(DeliveryNoteLines.getInstance(), noteCols, noteFilters, 0,
							(FilterCondition)noteCols.firstElement(), SortOrder.ASCENDING,
							false);
					for(int r=0; r<rows.size(); r++) {
						// The size()==9 test ends the search at the first match. Appending four
						// cells makes the row 13 long, so later traces and notes are ignored for
						// it.
						for(int tr=0; tr<traces.size() && ((Vector)rows.elementAt(r)).size()==9; tr++) {
							if(((Value)((Vector)traces.elementAt(tr)).elementAt(0)).equals(((Vector)rows.elementAt(r)).elementAt(1))) {
								for(int nl=0; nl<noteLines.size(); nl++) {
									// A note line matches when its note is the traced one and its
									// article and quantity equal the row's cells 6 and 7. The
									// match writes the situation text at 9 and the note id at 10,
									// with zeros at 11 and 12.
									if(((Value)((Vector)noteLines.elementAt(nl)).elementAt(0))
											.equals(((Vector)traces.elementAt(tr)).elementAt(1))
											&& ((Value)((Vector)rows.elementAt(r)).elementAt(6))
											.equals(((Vector)noteLines.elementAt(nl)).elementAt(1))
											&& ((Value)((Vector)rows.elementAt(r)).elementAt(7))
											.equals(((Vector)noteLines.elementAt(nl)).elementAt(2))) {
										((Vector)rows.elementAt(r)).add(new TextValue(Messages.get("conAlbaran")));
										((Vector)rows.elementAt(r)).add((Value)((Vector)noteLines.elementAt(nl)).elementAt(0));
										((Vector)rows.elementAt(r)).add(new LongValue(0L));
										((Vector)rows.elementAt(r)).add(new LongValue(0L));
										break;
									}
								}
							}
						}
					}
				}
			}
			// For unbilled or any-stock, rows still unmatched are matched the same way to purchase
			// order lines, through the order-to-purchase-order trace. A match writes the purchase
			// order id at cell 11. Rows already matched to a note are skipped by the size test.
			if(tableModel.unbilledOption.isSelected() || tableModel.anyStockOption.isSelected()) {
				Vector purchaseIds=new Vector();
				Vector orderTraceCols=new Vector();
				orderTraceCols.add(new FilterCondition(TrazabilidadPedidosPedidosC.getInstance().getItem(0)));
				orderTraceCols.add(new FilterCondition(TrazabilidadPedidosPedidosC.getInstance().getItem(1)));
				Vector orderTraceFilters=new Vector();
				orderTraceFilters.add(new FilterNode(new FilterCondition(TrazabilidadPedidosPedidosC.getInstance().getItem(0)), orders));
				Vector orderTraces=DatabaseSession.getInstance()
						.selectSorted(TrazabilidadPedidosPedidosC.getInstance(), orderTraceCols, orderTraceFilters, 0, null, null, false);
				for(Vector trace : (Vector<Vector>)orderTraces) {
					if(!purchaseIds.contains(trace.elementAt(1))) {
						purchaseIds.add((LongValue)trace.elementAt(1));
					}
				}
				if(purchaseIds.size()>0) {
					Vector purchaseCols=new Vector();
					purchaseCols.add(new FilterCondition(PurchaseOrderLineTable.getInstance().getItem(0)));
					purchaseCols.add(new FilterCondition(PurchaseOrderLineTable.getInstance().getItem(1)));
					purchaseCols.add(new FilterCondition(PurchaseOrderLineTable.getInstance().getItem(2)));
					Vector purchaseFilters=new Vector();
					purchaseFilters.add(new FilterNode(new FilterCondition(PurchaseOrderLineTable.getInstance().getItem(0)), purchaseIds));
					Vector purchaseLines=DatabaseSession.getInstance()
							.selectSorted(PurchaseOrderLineTable.getInstance(), purchaseCols, purchaseFilters, 0,
							(FilterCondition)purchaseCols.firstElement(), SortOrder.ASCENDING,
							false);
					for(int r=0; r<rows.size(); r++) {
						for(int tr=0; tr<orderTraces.size() && ((Vector)rows.elementAt(r)).size()==9; tr++) {
							if(((Value)((Vector)orderTraces.elementAt(tr)).elementAt(0)).equals(((Vector)rows.elementAt(r)).elementAt(1))) {
								for(int pl=0; pl<purchaseLines.size(); pl++) {
									if(((Value)((Vector)purchaseLines.elementAt(pl)).elementAt(0))
											.equals(((Vector)orderTraces.elementAt(tr)).elementAt(1))
											&& ((Value)((Vector)rows.elementAt(r)).elementAt(6))
											.equals(((Vector)purchaseLines.elementAt(pl)).elementAt(1))
											&& ((Value)((Vector)rows.elementAt(r)).elementAt(7))
											.equals(((Vector)purchaseLines.elementAt(pl)).elementAt(2))) {
										((Vector)rows.elementAt(r)).add(new TextValue(Messages.get("pedidoAProveedor")));
										((Vector)rows.elementAt(r)).add(new LongValue(0L));
										((Vector)rows.elementAt(r)).add((Value)((Vector)purchaseLines.elementAt(pl)).elementAt(0));
										((Vector)rows.elementAt(r)).add(new LongValue(0L));
										break;
									}
								}
							}
						}
					}
				}
				// Purchase orders found above are then followed to their entries. Only rows with a
				// positive purchase order id at 11 are tried. A match overwrites the situation
				// text and replaces the id at 11 with an entry line reference at 12.
				Vector entryTraceCols=new Vector();
				entryTraceCols.add(new FilterCondition(PurchaseOrderEntryTrace.getInstance().getItem(0)));
				entryTraceCols.add(new FilterCondition(PurchaseOrderEntryTrace.getInstance().getItem(1)));
				Vector entryTraceFilters=new Vector();
				entryTraceFilters.add(new FilterNode(new FilterCondition(PurchaseOrderEntryTrace.getInstance().getItem(0)), purchaseIds));
				Vector entryTraces=DatabaseSession.getInstance()
						.selectSorted(PurchaseOrderEntryTrace.getInstance(), entryTraceCols, entryTraceFilters, 0, null, null, false);
				Vector entryIds=new Vector();
				for(Vector trace : (Vector<Vector>)entryTraces) {
					if(!entryIds.contains(trace.elementAt(1))) {
						entryIds.add((LongValue)trace.elementAt(1));
					}
				}
				if(entryIds.size()>0) {
					Vector entryLineCols=new Vector();
					entryLineCols.add(new FilterCondition(PurchaseDeliveryNoteLineTable.getInstance().getItem(0)));
					entryLineCols.add(new FilterCondition(PurchaseDeliveryNoteLineTable.getInstance().getItem(1)));
					entryLineCols.add(new FilterCondition(PurchaseDeliveryNoteLineTable.getInstance().getItem(2)));
					Vector entryLineFilters=new Vector();
					entryLineFilters.add(new FilterNode(new FilterCondition(PurchaseDeliveryNoteLineTable.getInstance().getItem(0)), entryIds));
					Vector entryLines=DatabaseSession.getInstance()
							.selectSorted(PurchaseDeliveryNoteLineTable.getInstance(), entryLineCols, entryLineFilters, 0,
							(FilterCondition)entryLineCols.firstElement(), SortOrder.ASCENDING,
							false);
					for(int r=0; r<rows.size(); r++) {
						for(int tr=0; tr<entryTraces.size() && ((Vector)rows.elementAt(r)).size()>9
								&& (Long)((Value)((Vector)rows.elementAt(r)).elementAt(11)).getValue()>0L; tr++) {
							if(((Value)((Vector)entryTraces.elementAt(tr)).elementAt(0)).equals(((Vector)rows.elementAt(r)).elementAt(11))) {
								for(int el=0; el<entryLines.size(); el++) {
									if(((Value)((Vector)entryLines.elementAt(el)).elementAt(0))
											.equals(((Vector)entryTraces.elementAt(tr)).elementAt(1))
											&& ((Value)((Vector)rows.elementAt(r)).elementAt(6))
											.equals(((Vector)entryLines.elementAt(el)).elementAt(1))
											&& ((Value)((Vector)rows.elementAt(r)).elementAt(7))
											.equals(((Vector)entryLines.elementAt(el)).elementAt(2))) {
										((Vector)rows.elementAt(r)).setElementAt(new TextValue(Messages.get("entrada")), 9);
										((Vector)rows.elementAt(r)).setElementAt(new LongValue(0L), 11);
										((Vector)rows.elementAt(r)).setElementAt((Value)((Vector)entryLines.elementAt(el)).elementAt(0), 12);
										break;
									}
								}
							}
						}
					}
				}
			}
			// Three colour groups: rows with a delivery note id at cell 10, with a purchase order
			// id at 11, and with an entry id at 12. Each group lists rows by their line key.
			Vector colorGroups=new Vector();
			colorGroups.add(new Vector());
			colorGroups.add(new Vector());
			colorGroups.add(new Vector());
			Vector foregrounds=new Vector();
			foregrounds.add(Color.DARK_GRAY);
			foregrounds.add(Color.DARK_GRAY);
			foregrounds.add(Color.DARK_GRAY);
			Vector backgrounds=new Vector();
			backgrounds.add(new Color(150, 150, 255));
			backgrounds.add(Color.YELLOW);
			backgrounds.add(Color.GREEN);
			// Unmatched rows get a pendiente situation and three zero ids, so every row now has 13
			// cells. A row padded here is not coloured.
			for(int r=0; r<rows.size(); r++) {
				if(((Vector)rows.elementAt(r)).size()==9) {
					((Vector)rows.elementAt(r)).add(new TextValue(Messages.get("pendiente")));
					((Vector)rows.elementAt(r)).add(new LongValue(0L));
					((Vector)rows.elementAt(r)).add(new LongValue(0L));
					((Vector)rows.elementAt(r)).add(new LongValue(0L));
				}
				else if((Long)((Value)((Vector)rows.elementAt(r)).elementAt(10)).getValue()>0L) {
					((Vector)colorGroups.elementAt(0)).add((LongValue)((Vector)rows.elementAt(r)).elementAt(0));
				}
				else if((Long)((Value)((Vector)rows.elementAt(r)).elementAt(11)).getValue()>0L) {
					((Vector)colorGroups.elementAt(1)).add((LongValue)((Vector)rows.elementAt(r)).elementAt(0));
				}
				else if((Long)((Value)((Vector)rows.elementAt(r)).elementAt(12)).getValue()>0L) {
					((Vector)colorGroups.elementAt(2)).add((LongValue)((Vector)rows.elementAt(r)).elementAt(0));
				}
			}
			// For each article, an aggregate of kind 8 over the purchase order's field 1, reached
			// from the purchase order lines. The value is appended to each row as cell 13, or an
			// empty date when the article has none.
			FilterList purchaseJoin=new FilterList((ListField)PurchaseOrderLineTable.getInstance().getItem(0), true);
			Aggregate lastOrder=new Aggregate(8);
			lastOrder.column=new FilterCondition(PurchaseOrderDocument.getInstance().getItem(1), purchaseJoin);
			Vector groupCols=new Vector();
			groupCols.add(new FilterCondition(PurchaseOrderLineTable.getInstance().getItem(1)));
			Vector groupFilters=new Vector();
			groupFilters.add(new FilterNode((FilterCondition)groupCols.firstElement(), articles));
			Vector lastOrders=DatabaseSession.getInstance().aggregateGrouped(PurchaseOrderLineTable.getInstance(), lastOrder, groupCols, groupFilters, false);
			for(int r=0; r<rows.size(); r++) {
				for(Vector last : (Vector<Vector>)lastOrders) {
					if(((Value)last.elementAt(0)).equals(((Vector)rows.elementAt(r)).elementAt(6))) {
						((Vector)rows.elementAt(r)).add((Value)last.elementAt(1));
						break;
					}
				}
				// Rows without a value are padded so that the next cell lands at 14 for every row.
				if(((Vector)rows.elementAt(r)).size()==13) {
					((Vector)rows.elementAt(r)).add(new CalendarDate(false));
				}
			}
			// The same per-article step over DeliveryNotes field 1 through the entry lines, giving
			// cell 14.
			FilterList entryJoin=new FilterList((ListField)PurchaseDeliveryNoteLineTable.getInstance().getItem(0), true);
			Aggregate lastEntry=new Aggregate(8);
			lastEntry.column=new FilterCondition(DeliveryNotes.getInstance().getItem(1), entryJoin);
			Vector entryCols=new Vector();
			entryCols.add(new FilterCondition(PurchaseDeliveryNoteLineTable.getInstance().getItem(1)));
			Vector entryFilters=new Vector();
			entryFilters.add(new FilterNode((FilterCondition)entryCols.firstElement(), articles));
			Vector lastEntries=DatabaseSession.getInstance().aggregateGrouped(PurchaseDeliveryNoteLineTable.getInstance(), lastEntry, entryCols, entryFilters, false);
			for(int r=0; r<rows.size(); r++) {
				for(Vector last : (Vector<Vector>)lastEntries) {
					if(((Value)last.elementAt(0)).equals(((Vector)rows.elementAt(r)).elementAt(6))) {
						((Vector)rows.elementAt(r)).add((Value)last.elementAt(1));
						break;
					}
				}
				if(((Vector)rows.elementAt(r)).size()==14) {
					((Vector)rows.elementAt(r)).add(new CalendarDate(false));
				}
			}
			tableModel.desgloseTable.setData(rows);
			// The totals row lines up with the 15 raw cells. Cell 5 shows the row count, and cells
			// 7 and 8 hold the quantity and stock sums with q decimals.
			Vector totals=new Vector();
			totals.add(new TextValue(""));
			totals.add(new TextValue(""));
			totals.add(new TextValue(""));
			totals.add(new TextValue(""));
			totals.add(new TextValue(""));
			totals.add(new TextValue(Messages.get("total")+" ("+rows.size()+")"));
			totals.add(new TextValue(""));
			totals.add(FixedPointMath.fromMicros(quantityTotal, q));
			totals.add(FixedPointMath.fromMicros(stockTotal, q));
			totals.add(new TextValue(""));
			totals.add(new TextValue(""));
			totals.add(new TextValue(""));
			totals.add(new TextValue(""));
			totals.add(new TextValue(""));
			totals.add(new TextValue(""));
			tableModel.desgloseTable.setTotalsRow(totals);
			tableModel.desgloseTable.setRowColors(colorGroups, foregrounds, backgrounds);
			// Article summary: line field 2 aggregated with kind 4 per article over the same line
			// filters. Those filters include the article filters but not the stock option, which
			// is applied afterwards per article.
			Aggregate quantitySum=new Aggregate(4);
			quantitySum.column=new FilterCondition(PedidosLineasView.getPedidosLineas().getItem(2));
			Vector sumCols=new Vector();
			sumCols.add(new FilterCondition(PedidosLineasView.getPedidosLineas().getItem(1)));
			Vector sums=DatabaseSession.getInstance().aggregate(PedidosLineasView.getPedidosLineas(), quantitySum, sumCols, linePr);
			// articleCodes is kept for the warehouse forecast button below.
			Vector articleIds=new Vector();
			Vector articleCodes=new Vector();
			for(Vector sum : (Vector<Vector>)sums) {
				articleIds.add(((ReferenceValue)sum.firstElement()).getKey());
				articleCodes.add(((ReferenceValue)sum.firstElement()).getCode());
			}
			Vector articleCols=new Vector();
			articleCols.add(new FilterCondition(Articles.getInstance().getKeyField()));
			articleCols.add(new FilterCondition(Articles.getInstance().getItem(50)));
			articleCols.add(new FilterCondition(Articles.getInstance().getItem(15)));
			articleCols.add(new FilterCondition(Articles.getInstance().getItem(56)));
			Vector articleFilters=new Vector();
			articleFilters.add(new FilterNode(new FilterCondition(Articles.getInstance().getKeyField()), articleIds));
			articleFilters.addAll(tableModel.articulosList.getFilters());
			Vector articleData=DatabaseSession.getInstance().select((Section)Articles.getInstance(), articleCols, articleFilters);
			// Each summary row starts as key, article reference and aggregate. When the article is
			// found and its field 56 is false, its field 50 is appended and field 15 is inserted
			// at 2, giving key, article, family, quantity and stock.
			Vector summaryRows=new Vector();
			for(Vector sum : (Vector<Vector>)sums) {
				summaryRows.add(new Vector());
				((Vector)summaryRows.lastElement()).add(((ReferenceValue)sum.elementAt(0)).getKey());
				((Vector)summaryRows.lastElement()).add((Value)sum.elementAt(0));
				((Vector)summaryRows.lastElement()).add((Value)sum.elementAt(1));
				for(Vector article : (Vector<Vector>)articleData) {
					if(!((Value)article.elementAt(0)).equals(((ReferenceValue)sum.elementAt(0)).getKey())) {
						continue;
					}
					if(!(Boolean)((Value)article.elementAt(3)).getValue()) {
						((Vector)summaryRows.lastElement()).add((Value)article.elementAt(1));
						((Vector)summaryRows.lastElement()).insertElementAt((Value)article.elementAt(2), 2);
					}
					break;
				}
				// Rows still under four cells, because the article was not found or had field 56
				// set, are dropped.
				if(((Vector)summaryRows.lastElement()).size()<4) {
					summaryRows.removeElementAt(summaryRows.size()-1);
				}
				else {
					// The shortage and available options are applied per article here, and the
					// missing amount is stock minus quantity. Example: quantity 8 against stock 5
					// gives -3 and counts as a shortage.
					boolean shortage=((Long)((Value)((Vector)summaryRows.lastElement()).elementAt(3)).getValue()).longValue()
							> ((Long)((Value)((Vector)summaryRows.lastElement()).elementAt(4)).getValue()).longValue();
					if(tableModel.shortageOption.isSelected() && !shortage) {
						summaryRows.removeElementAt(summaryRows.size()-1);
						continue;
					}
					if(tableModel.availableOption.isSelected() && shortage) {
						summaryRows.removeElementAt(summaryRows.size()-1);
						continue;
					}
					((Vector)summaryRows.lastElement())
							.add(FixedPointMath.fromMicros(((Long)((Value)((Vector)summaryRows.lastElement()).lastElement()).getValue()).longValue()
							- ((Long)((Value)sum.elementAt(1)).getValue()).longValue(), q));
				}
			}
			// The summary totals add up the kept rows only. The last total is stock minus
			// quantity, matching the per-row column.
			long summaryQuantity=0L;
			long summaryStock=0L;
			for(Vector summaryRow : (Vector<Vector>)summaryRows) {
				summaryQuantity+=(Long)((Value)summaryRow.elementAt(3)).getValue();
				summaryStock+=(Long)((Value)summaryRow.elementAt(4)).getValue();
			}
			tableModel.detalleTable.setData(summaryRows);
			Vector summaryTotals=new Vector();
			summaryTotals.add(new TextValue(""));
			summaryTotals.add(new TextValue(Messages.get("total")+" ("+summaryRows.size()+")"));
			summaryTotals.add(new TextValue(""));
			summaryTotals.add(FixedPointMath.fromMicros(summaryQuantity, q));
			summaryTotals.add(FixedPointMath.fromMicros(summaryStock, q));
			summaryTotals.add(FixedPointMath.fromMicros(summaryStock-summaryQuantity, q));
			tableModel.detalleTable.setTotalsRow(summaryTotals);
			tableModel.detalleTable.setRowColors(null, null, null);
			Vector<String> icons=new Vector<String>();
			icons.add(viewIcon);
			Vector<String> titles=new Vector<String>();
			titles.add(showLabel);
			Vector<ActionListener> listeners=new Vector<ActionListener>();
			listeners.add(reloadAction);
			// The forecast button appears only with the warehouseForecast permission, and it
			// receives the article codes of the summary.
			if(RolePermissions.warehouseForecast) {
				icons.add("control.png");
				titles.add(Messages.get("previsionDeAlmacen"));
				listeners.add(event -> MenuActions.showStockForecast(2, articleCodes));
			}
			if(orderIds.size()>0) {
				icons.add("cambio-precio.png");
				titles.add(Messages.get("actualizarPrecios"));
				// Price update and shipping assignment act only on orders selected in tab 0. Other
				// tabs do nothing.
				listeners.add(event -> {
					if(tableModel.reportTabs.getSelectedTab()==0) {
						Vector sel=tableModel.pedidosView.getSelectedIds();
						if(sel.size()>0) {
							DocumentGenerator.updatePrices(OrderDocument.getStandardInstance(), sel, false, event1 -> {});
						}
					}
				});
				icons.add("reparto.png");
				titles.add(Messages.format("asignar1", new String[] {Messages.get("envio")}));
				listeners.add(event -> {
					if(tableModel.reportTabs.getSelectedTab()==0) {
						Vector sel=tableModel.pedidosView.getSelectedIds();
						if(sel.size()>0) {
							DocumentGenerator.assignShipping(OrderDocument.getStandardInstance(), sel);
							Dialogs.showMessage(Messages.get("completadoConExito"));
						}
					}
				});
			}
			// Generating delivery notes requires matching orders and the unbilled option. Tab 0
			// works on whole selected orders, and tab 1 works on checked order lines.
			if(orderIds.size()>0 && tableModel.unbilledOption.isSelected()) {
				icons.add("tramitar.png");
				titles.add(Messages.format("generar1", new String[] {Messages.get("albaranes")}));
				listeners.add(event -> {
					if(tableModel.reportTabs.getSelectedTab()==0) {
						Vector sel=tableModel.pedidosView.getSelectedIds();
						if(sel.size()>0) {
							// With pedidos_habituales_rapidos on, a two-item popup opens at the
							// mouse pointer, converted from screen to content-panel coordinates.
							// Otherwise the orders go straight to generateDocumentsAsync.
							if((Boolean)ValueCache.getByName("pedidos_habituales_rapidos").getValue()) {
								PopupMenuPanel menu=new PopupMenuPanel();
								menu.addItem(new ActionMenuItem(null,
										Messages.format("generar1", new String[] {Messages.get("albaranes")}),
										event1 -> DocumentGenerator.generateDocumentsAsync(OrderDocument.getStandardInstance(), sel,
										new LongValue(5L), tableModel.billingDateField.getDate())));
								menu.addItem(new ActionMenuItem(null,
										Messages.get("pedidosHabitualesRapidos"),
										event1 -> DocumentGenerator.generateReports(sel, tableModel.billingDateField.getDate())));
								Point location=MouseInfo.getPointerInfo().getLocation();
								SwingUtilities.convertPointFromScreen(location, tableModel.getContentPanel());
								menu.showAt(tableModel, (int)location.getX(), (int)location.getY());
							}
							else {
								DocumentGenerator.generateDocumentsAsync(OrderDocument.getStandardInstance(), sel,
										new LongValue(5L), tableModel.billingDateField.getDate());
							}
						}
					}
					else if(tableModel.reportTabs.getSelectedTab()==1) {
						// In desgloseTable rows the check cell sits at 2, after the line and order
						// keys. Each order id is collected only once.
						Vector all=tableModel.desgloseTable.getRows();
						Vector selectedLines=new Vector();
						Vector docIds=new Vector();
						for(Vector row : (Vector<Vector>)all) {
							if((Boolean)((Value)row.get(2)).getValue()) {
								selectedLines.add((LongValue)row.get(0));
								if(!docIds.contains((LongValue)row.get(1))) {
									docIds.add((LongValue)row.get(1));
								}
							}
						}
						if(selectedLines.isEmpty()) {
							return;
						}
						ProgressDialog progress=new ProgressDialog(Messages.get("albaranaje"), true, false);
						progress.setProgress(2);
						// As in mode 1, creation runs on its own thread, and the listing prompt
						// and reload follow only a non-empty result.
						new Thread(() -> {
							Vector newIds=DocumentGenerator.createDocument(OrderDocument.getStandardInstance(), docIds, AlbaranView.getAlbaran(), progress,
									tableModel.billingDateField.getDate(), null, null, false, selectedLines);
							progress.dispose();
							if(newIds!=null && newIds.size()>0) {
								if(Dialogs.confirm(Messages.format("seHanGenerado12", new String[] {String.valueOf(newIds.size()), Messages.get("albaranes")}) + "\n" +
										Messages.get("deseasAbrirLosDocumentosGenerados"))==0) {
									Vector listing=new Vector();
									listing.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getKeyField()), newIds));
									MenuActions.showListingWithFlag(AlbaranView.getAlbaran(), listing, true);
								}
								refresh();
							}
						}).start();
					}
				});
			}
			tableModel.addButtons(icons, titles, listeners);
			tableModel.getContentPanel().updateUI();
			break;
		}
		// Mode 3 lists invoices for collection. Each invoice row is extended step by step to 15
		// cells and then grouped by client, expanded per collection, and grouped by period for the
		// four grids.
		case 3: {
			// Raw row: 0 key, 1 series, 2 code, 3 date, 4 client reference, 5 total, 6 collected,
			// 7 payment method, 8 expected date, 9 field 76.
			Vector cols=new Vector();
			cols.add(new FilterCondition(InvoiceListView.getInvoiceView().getKeyField()));
			cols.add(new FilterCondition(InvoiceListView.getInvoiceView().getItem(0)));
			cols.add(new FilterCondition(InvoiceListView.getInvoiceView().getCodeField()));
			cols.add(new FilterCondition(InvoiceListView.getInvoiceView().getItem(1)));
			cols.add(new FilterCondition(InvoiceListView.getInvoiceView().getItem(3)));
			cols.add(new FilterCondition(InvoiceListView.getInvoiceView().getItem(21)));
			cols.add(new FilterCondition(InvoiceListView.getInvoiceView().getItem(66)));
			cols.add(new FilterCondition(InvoiceListView.getInvoiceView().getItem(6)));
			cols.add(new FilterCondition(InvoiceListView.getInvoiceView().getItem(67)));
			cols.add(new FilterCondition(InvoiceListView.getInvoiceView().getItem(76)));
			Vector pr=new Vector();
			pr.add(new FilterNode(new FilterCondition(Series.getInstance().getItem(0),
					new FilterList((ListField)InvoiceListView.getInvoiceView().getItem(0), true)),
					CompanySelector.getGlobalCompany()));
			pr.addAll(tableModel.facturasList.getFilters());
			if(!d1.isEmpty())
				pr.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(1)),
						d1,3));
			if(!d2.isEmpty())
				pr.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(1)),
						d2,4));
			// Unbilled matches states 1 and 2 of field 65. Partial puts that test and a test of
			// field 76 against 4 and 8 under a FilterNode(6). Billed matches states 3 and 4.
			if(tableModel.unbilledOption.isSelected()) {
				Vector states=new Vector();
				states.add(new LongValue(1L));
				states.add(new LongValue(2L));
				pr.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(65)),
						states));
			}
			else if(tableModel.partialOption.isSelected()) {
				Vector states=new Vector();
				states.add(new LongValue(1L));
				states.add(new LongValue(2L));
				Vector otherStates=new Vector();
				otherStates.add(new LongValue(4L));
				otherStates.add(new LongValue(8L));
				pr.add(new FilterNode(6));
				((FilterNode)pr.lastElement()).children
						.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(65)), states));
				((FilterNode)pr.lastElement()).children
						.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(76)), otherStates, true));
			}
			else if(tableModel.billedOption.isSelected()) {
				Vector states=new Vector();
				states.add(new LongValue(3L));
				states.add(new LongValue(4L));
				pr.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(65)),
						states));
			}
			// delayedCheck compares the expected date, field 67, with the current date using code
			// 9.
			if(tableModel.delayedCheck.isSelected()) {
				pr.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(67)),
						new CalendarDate(true), 9));
			}
			Vector invoices=DatabaseSession.getInstance().select((Section)InvoiceListView.getInvoiceView(), cols, pr);
			Vector invoiceIds=new Vector();
			for(int r=0; r<invoices.size(); r++) {
				invoiceIds.add((LongValue)((Vector)invoices.elementAt(r)).elementAt(0));
			}
			// Emissions of the listed invoices, with field 1 tested against 5 under code 1 and
			// sorted on field 3 in descending order. Only the first emission met for each invoice
			// is kept, because the size()==10 test fails once its three cells are added.
			Vector emissionCols=new Vector();
			emissionCols.add(new FilterCondition(EmisionesFacturas.getInstance().getItem(0)));
			emissionCols.add(new FilterCondition(EmisionesFacturas.getInstance().getItem(1)));
			emissionCols.add(new FilterCondition(EmisionesFacturas.getInstance().getItem(3)));
			emissionCols.add(new FilterCondition(EmisionesFacturas.getInstance().getItem(4)));
			Vector emissionFilters=new Vector();
			emissionFilters.add(new FilterNode(new FilterCondition(EmisionesFacturas.getInstance().getItem(0)), invoiceIds));
			emissionFilters.add(new FilterNode(new FilterCondition(EmisionesFacturas.getInstance().getItem(1)), new LongValue(5L), 1));
			for(Vector emission : (Vector<Vector>)DatabaseSession.getInstance()
					.selectSorted(EmisionesFacturas.getInstance(), emissionCols, emissionFilters, 0, new FilterCondition(EmisionesFacturas.getInstance().getItem(3)),
					SortOrder.DESCENDING, true)) {
				int index=invoiceIds.indexOf(((ReferenceValue)emission.elementAt(0)).getKey());
				if(index>-1 && ((Vector)invoices.elementAt(index)).size()==10) {
					((Vector)invoices.elementAt(index)).add((Value)emission.elementAt(1));
					((Vector)invoices.elementAt(index)).add((Value)emission.elementAt(2));
					((Vector)invoices.elementAt(index)).add((Value)emission.elementAt(3));
				}
			}
			// Invoices without an emission get an empty reference and two empty dates, so every
			// row has 13 cells.
			for(Vector invoice : (Vector<Vector>)invoices) {
				if(invoice.size()==10) {
					invoice.add(new ReferenceValue(new LongValue(0L), new NumericValue(0L), new TextValue("")));
					invoice.add(new CalendarDate(false));
					invoice.add(new CalendarDate(false));
				}
			}
			Vector invoiceKeys=new Vector();
			for(int r=0; r<invoices.size(); r++) {
				invoiceKeys.add((LongValue)((Vector)invoices.elementAt(r)).elementAt(0));
			}
			// For each invoice, an aggregate of kind 8 over the collection's field 2, reached
			// through the trace. It becomes cell 13, or an empty date when the invoice has no
			// collection.
			FilterList collectionJoin=new FilterList();
			collectionJoin.addJoin((ListField)SalesInvoiceCollectionTrace.getInstance().getItem(1), true);
			Aggregate lastCollection=new Aggregate(8);
			lastCollection.column=new FilterCondition(CollectionsList.getInstance().getItem(2), collectionJoin);
			Vector traceCols=new Vector();
			traceCols.add(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getItem(0)));
			Vector traceFilters=new Vector();
			traceFilters.add(new FilterNode(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getItem(0)), invoiceKeys));
			for(Vector last : (Vector<Vector>)DatabaseSession.getInstance()
					.aggregate(SalesInvoiceCollectionTrace.getInstance(), lastCollection, traceCols, traceFilters)) {
				int index=invoiceKeys.indexOf(((ReferenceValue)last.elementAt(0)).getKey());
				if(index>-1) {
					((Vector)invoices.elementAt(index)).add((Value)last.elementAt(1));
				}
			}
			for(Vector invoice : (Vector<Vector>)invoices) {
				if(invoice.size()==13) {
					invoice.add(new CalendarDate(false));
				}
			}
			// Optional range on that last collection date. With from set, rows with no collection
			// or one before from are removed; with to set, rows after to are removed. The loop
			// runs backwards so removals do not shift rows still to be visited.
			CalendarDate from=(CalendarDate)((BaseField)tableModel.cobroFechaSelector.getFields().elementAt(0)).getValue();
			CalendarDate to=(CalendarDate)((BaseField)tableModel.cobroFechaSelector.getFields().elementAt(1)).getValue();
			if(!from.isEmpty() || !to.isEmpty()) {
				for(int r=invoices.size()-1; r>=0; r--) {
					CalendarDate lastPayment=(CalendarDate)((Vector)invoices.elementAt(r)).lastElement();
					if(!from.isEmpty() && (lastPayment.isEmpty() || from.compareWith(lastPayment)>0)) {
						invoices.removeElementAt(r);
					}
					else if(!to.isEmpty() && to.compareWith(lastPayment)<0) {
						invoices.removeElementAt(r);
					}
				}
			}
			// Client grouping. clientRows, groupKeys and groupRows grow together, so one index
			// addresses the same client in all three.
			Vector shownIds=new Vector();
			Vector clientRows=new Vector();
			this.groupKeys=new Vector();
			groupRows=new Vector();
			// Invoices are visited from last to first so rows can be removed for the minimum
			// pending amount without skipping any.
			for(int r=invoices.size()-1; r>=0; r--) {
				Vector invoice=(Vector)invoices.elementAt(r);
				// Pending is total minus collected in raw units, with the total's decimals. It is
				// inserted at 7, so later cells shift by one: payment method 8, expected date 9,
				// field 76 at 10, emission cells 11 to 13, and last collection 14.
				DecimalValue pending=FixedPointMath.fromMicros(((Long)((Value)invoice.elementAt(5)).getValue()).longValue()
						- ((Long)((Value)invoice.elementAt(6)).getValue()).longValue(),
						((DecimalValue)invoice.elementAt(5)).getDecimals());
				// The minimum pending amount applies only with the unbilled option and only when
				// it is above zero. Invoices with a smaller pending amount are dropped from every
				// grid.
				if(tableModel.unbilledOption.isSelected() && tableModel.minimumPendingField.getAmount().getRaw()>0L
						&& pending.getRaw()<tableModel.minimumPendingField.getAmount().getRaw()) {
					invoices.removeElementAt(r);
				}
				else {
					invoice.insertElementAt(pending, 7);
					shownIds.add((LongValue)invoice.elementAt(0));
					LongValue client=((ReferenceValue)invoice.elementAt(4)).getKey();
					int index=this.groupKeys.indexOf(client);
					// A new client row holds the key, an invoice count, the client reference,
					// three zero amounts with t decimals, and an empty last collection date.
					if(index==-1) {
						this.groupKeys.add(client);
						groupRows.add(new Vector());
						clientRows.add(new Vector());
						((Vector)clientRows.lastElement()).add(client);
						((Vector)clientRows.lastElement()).add(new IntValue(0));
						((Vector)clientRows.lastElement()).add((Value)invoice.elementAt(4));
						((Vector)clientRows.lastElement()).add(new DecimalValue(0L, t));
						((Vector)clientRows.lastElement()).add(new DecimalValue(0L, t));
						((Vector)clientRows.lastElement()).add(new DecimalValue(0L, t));
						((Vector)clientRows.lastElement()).add(new CalendarDate(false));
						// index now points at the client's row. Each invoice adds 1 to the count
						// and its total, collected and pending to cells 3, 4 and 5. Example:
						// invoices of 100 and 50 with 40 and 0 collected give a count of 2 and
						// amounts 150, 40 and 110.
						index=this.groupKeys.size()-1;
					}
					((Vector)groupRows.elementAt(index)).add((LongValue)invoice.elementAt(0));
					((Vector)clientRows.elementAt(index))
							.setElementAt(new IntValue(((Integer)((Value)((Vector)clientRows.elementAt(index))
							.elementAt(1)).getValue()).intValue()+1), 1);
					((Vector)clientRows.elementAt(index))
							.setElementAt(FixedPointMath.fromMicros(((Long)((Value)((Vector)clientRows.elementAt(index))
							.elementAt(3)).getValue()).longValue()
							+ ((Long)((Value)invoice.elementAt(5)).getValue()).longValue(), t), 3);
					((Vector)clientRows.elementAt(index))
							.setElementAt(FixedPointMath.fromMicros(((Long)((Value)((Vector)clientRows.elementAt(index))
							.elementAt(4)).getValue()).longValue()
							+ ((Long)((Value)invoice.elementAt(6)).getValue()).longValue(), t), 4);
					((Vector)clientRows.elementAt(index))
							.setElementAt(FixedPointMath.fromMicros(((Long)((Value)((Vector)clientRows.elementAt(index))
							.elementAt(5)).getValue()).longValue()
							+ ((Long)((Value)invoice.elementAt(7)).getValue()).longValue(), t), 5);
					// The client's date keeps the latest non-empty last collection date among its
					// invoices.
					CalendarDate groupLast=(CalendarDate)((Vector)clientRows.elementAt(index)).lastElement();
					CalendarDate invoiceLast=(CalendarDate)invoice.lastElement();
					if(!invoiceLast.isEmpty() && (groupLast.isEmpty() || invoiceLast.compareWith(groupLast)>0)) {
						((Vector)clientRows.elementAt(index)).setElementAt(invoiceLast, 6);
					}
				}
			}
			// Unassigned collections per client: collection field 17 is aggregated with kind 4,
			// grouped by field 1 over the group keys, with field 8 tested against 8 under code 1.
			// Clients without a result get zero.
			Aggregate unassigned=new Aggregate(4);
			unassigned.column=new FilterCondition(CollectionsList.getInstance().getItem(17));
			Vector sumCols=new Vector();
			sumCols.add(new FilterCondition(CollectionsList.getInstance().getItem(1)));
			Vector sumFilters=new Vector();
			sumFilters.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getItem(1)), this.groupKeys));
			sumFilters.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getItem(8)), new LongValue(8L), 1));
			Vector sums=DatabaseSession.getInstance().aggregate(CollectionsList.getInstance(), unassigned, sumCols, sumFilters);
			for(Vector clientRow : (Vector<Vector>)clientRows) {
				boolean found=false;
				for(Vector sum : (Vector<Vector>)sums) {
					if(((Value)clientRow.firstElement()).equals(sum.firstElement())) {
						clientRow.add((Value)sum.elementAt(1));
						found=true;
						break;
					}
				}
				if(!found) {
					clientRow.add(new DecimalValue(0L, t));
				}
				// Cell 8, pending, is cell 5 minus the unassigned amount at 7. Example: 110 still
				// owed with 30 unassigned gives 80.
				clientRow.add(FixedPointMath.fromMicros(((Long)((Value)clientRow.elementAt(clientRow.size()-3)).getValue()).longValue()
						- ((Long)((Value)clientRow.elementAt(clientRow.size()-1)).getValue()).longValue(), t));
			}
			// When a default accounting is configured, cell 9 is the client's account balance;
			// otherwise it is zero for every client.
			LongValue accounting=(LongValue)ValueCache.getByName("contabilidad_por_defecto");
			if(accounting!=null && accounting.getLong()>0L) {
				String[] levels=ValueCache.getByName("digitos_por_nivel_cuentas").getText().split(",");
				int digits=0;
				for(String level : levels) {
					try {
						digits+=Integer.parseInt(level.trim());
					} catch(Exception e) {}
				}
				// Each client account code is the formatted client-account prefix plus the client
				// code, masked to the account code format. All codes are joined with ", " into one
				// text value so a single query can fetch the balances.
				String prefix=InvoiceAccounting.formatAccountCode(ValueCache.getByName("cont_fac_cuenta_clientes").getText(), AccountTable.getInstance().getCodeField());
				StringBuilder builder=new StringBuilder();
				Iterator iterator=clientRows.iterator();
				while(iterator.hasNext()) {
					builder.append(MaskFormatter2.formatWithMask(prefix+((ReferenceValue)((Vector)iterator.next()).elementAt(2)).getCode().getText(),
							AccountTable.getInstance().getCodeField())).append(", ");
				}
				// The trailing ", " is cut off. Example: two clients give "A, B" rather than "A,
				// B, ".
				if(builder.length()>0) {
					builder=new StringBuilder(builder.substring(0, builder.length()-2));
				}
				Vector accountCols=new Vector();
				accountCols.add(new FilterCondition(AccountTable.getInstance().getCodeField()));
				accountCols.add(new FilterCondition(AccountTable.getInstance().getItem(19)));
				Vector accountFilters=new Vector();
				// The joined codes are tested on the account code field with code 5, restricted to
				// the chosen accounting through field 0.
				accountFilters.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new TextValue(builder.toString()), 5));
				accountFilters.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getItem(0)), accounting));
				Vector balances=DatabaseSession.getInstance().selectSorted(AccountTable.getInstance(), accountCols, accountFilters, 0, null, null, false);
				for(Vector clientRow : (Vector<Vector>)clientRows) {
					boolean found=false;
					// A balance is matched to the client when its account code equals the
					// client's padded account code. Clients without a match get zero.
					String account=String.valueOf(MaskFormatter2.formatWithMask(prefix+((ReferenceValue)clientRow.elementAt(2)).getCode().getText(),
							AccountTable.getInstance().getCodeField()));
					for(Vector balance : (Vector<Vector>)balances) {
						if(((Value)balance.firstElement()).getText().equals(account)) {
							clientRow.add((Value)balance.elementAt(1));
							found=true;
							break;
						}
					}
					if(!found) {
						clientRow.add(new DecimalValue(0L, t));
					}
				}
			}
			else {
				for(Vector clientRow : (Vector<Vector>)clientRows) {
					clientRow.add(new DecimalValue(0L, t));
				}
			}
			// A client row is painted red when its balance, in the last cell, is not equal to its
			// computed pending amount in the cell before it.
			Vector highlight=new Vector();
			highlight.add(new Vector());
			for(Vector clientRow : (Vector<Vector>)clientRows) {
				if(!((Value)clientRow.elementAt(clientRow.size()-1)).equals(clientRow.elementAt(clientRow.size()-2))) {
					((Vector)highlight.lastElement()).add((LongValue)clientRow.elementAt(0));
				}
			}
			tableModel.desgloseTable.setData(clientRows);
			Vector fg=new Vector();
			fg.add(Color.black);
			Vector bg=new Vector();
			bg.add(Color.red);
			tableModel.desgloseTable.setRowColors(highlight, fg, bg);
			tableModel.listadoTable.setData(invoices);
			// Detail grid: each listed invoice with its collections through the trace. For each
			// collection it reads the date, code, name and field 4, plus the trace's field 2.
			FilterList traceJoin=new FilterList((ListField)SalesInvoiceCollectionTrace.getInstance().getItem(1), true);
			Vector detailCols=new Vector();
			detailCols.add(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getItem(0)));
			detailCols.add(new FilterCondition(CollectionsList.getInstance().getItem(2), traceJoin));
			detailCols.add(new FilterCondition(CollectionsList.getInstance().getCodeField(), traceJoin));
			detailCols.add(new FilterCondition(CollectionsList.getInstance().getNameField(), traceJoin));
			detailCols.add(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getItem(2)));
			detailCols.add(new FilterCondition(CollectionsList.getInstance().getItem(4), traceJoin));
			Vector detailFilters=new Vector();
			detailFilters.add(new FilterNode(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getItem(0)), shownIds));
			Vector details=DatabaseSession.getInstance().selectSorted(SalesInvoiceCollectionTrace.getInstance(), detailCols, detailFilters, 0, null, null, false);
			Vector detailRows=new Vector();
			// The first collection of an invoice repeats invoice cells 2 to 8, and later ones
			// leave them blank so the invoice shows once. Every row keeps the invoice key at 0,
			// which the detail double click and the actions use.
			for(Vector invoice : (Vector<Vector>)invoices) {
				boolean first=true;
				for(Vector detail : (Vector<Vector>)details) {
					if(((Value)detail.firstElement()).equals(invoice.firstElement())) {
						if(first) {
							detailRows.add(new Vector());
							((Vector)detailRows.lastElement()).add((Value)invoice.elementAt(0));
							((Vector)detailRows.lastElement()).add((Value)invoice.elementAt(2));
							((Vector)detailRows.lastElement()).add((Value)invoice.elementAt(3));
							((Vector)detailRows.lastElement()).add((Value)invoice.elementAt(4));
							((Vector)detailRows.lastElement()).add((Value)invoice.elementAt(5));
							((Vector)detailRows.lastElement()).add((Value)invoice.elementAt(6));
							((Vector)detailRows.lastElement()).add((Value)invoice.elementAt(7));
							((Vector)detailRows.lastElement()).add((Value)invoice.elementAt(8));
							first=false;
						}
						else {
							detailRows.add(new Vector());
							((Vector)detailRows.lastElement()).add((Value)invoice.elementAt(0));
							((Vector)detailRows.lastElement()).add(new TextValue(""));
							((Vector)detailRows.lastElement()).add(new TextValue(""));
							((Vector)detailRows.lastElement()).add(new TextValue(""));
							((Vector)detailRows.lastElement()).add(new TextValue(""));
							((Vector)detailRows.lastElement()).add(new TextValue(""));
							((Vector)detailRows.lastElement()).add(new TextValue(""));
							((Vector)detailRows.lastElement()).add(new TextValue(""));
						}
						((Vector)detailRows.lastElement())
								.add(new ReferenceValue(new LongValue(0L),
								(NumericValue)detail.elementAt(2),
								(TextValue)detail.elementAt(3)));
						((Vector)detailRows.lastElement()).add((Value)detail.elementAt(1));
						((Vector)detailRows.lastElement()).add((Value)detail.elementAt(5));
						((Vector)detailRows.lastElement()).add((Value)detail.elementAt(4));
					}
				}
				// An invoice with no collection still gets one row, with blank collection cells
				// and a zero amount.
				if(first) {
					detailRows.add(new Vector());
					((Vector)detailRows.lastElement()).add((Value)invoice.elementAt(0));
					((Vector)detailRows.lastElement()).add((Value)invoice.elementAt(2));
					((Vector)detailRows.lastElement()).add((Value)invoice.elementAt(3));
					((Vector)detailRows.lastElement()).add((Value)invoice.elementAt(4));
					((Vector)detailRows.lastElement()).add((Value)invoice.elementAt(5));
					((Vector)detailRows.lastElement()).add((Value)invoice.elementAt(6));
					((Vector)detailRows.lastElement()).add((Value)invoice.elementAt(7));
					((Vector)detailRows.lastElement()).add((Value)invoice.elementAt(8));
					((Vector)detailRows.lastElement()).add(new TextValue(""));
					((Vector)detailRows.lastElement()).add(new TextValue(""));
					((Vector)detailRows.lastElement()).add(new TextValue(""));
					((Vector)detailRows.lastElement()).add(new DecimalValue(0L, t));
				}
			}
			tableModel.detalleTable.setData(detailRows);
			// Period grid: invoices are grouped by the text of their possibly truncated date.
			// periodRows keeps the periods in the order they are first met.
			HashMap periods=new HashMap();
			Vector periodRows=new Vector();
			for(Vector invoice : (Vector<Vector>)invoices) {
				CalendarDate date;
				// Periods are keyed on column 4 when byInvoiceDateOption is selected, otherwise on
				// column 10. The date is truncated to the month or week when chosen; with neither,
				// the full date is the key.
				if(tableModel.byInvoiceDateOption.isSelected()) {
					date=(CalendarDate)invoice.get(4);
				}
				else {
					date=(CalendarDate)invoice.get(10);
				}
				// Today is truncated the same way, so the current month or week is never marked
				// overdue.
				CalendarDate today=new CalendarDate(true);
				if(tableModel.monthlyOption.isSelected()) {
					date=date.toMonthDate();
					today=today.toMonthDate();
				}
				else if(tableModel.weekOption.isSelected()) {
					date=date.toWeekDate();
					today=today.toWeekDate();
				}
				final CalendarDate period=date;
				final CalendarDate current=today;
				// A new period row holds 0 the overdue flag, 1 the list of invoice ids, 2 the
				// period, 3 to 5 three zero amounts, and 6 the percentage with 2 decimals. The
				// flag is 1 only when markOverdueCheck is set and the period is before the current
				// one.
				Vector periodRow=(Vector)periods.computeIfAbsent(date.getText(), (Function<String, Vector>)key -> {
					Vector newRow=new Vector();
					if(tableModel.markOverdueCheck.isSelected() && period.compareWith(current)<0) {
						newRow.add(new LongValue(1L));
					}
					else {
						newRow.add(new LongValue(0L));
					}
					newRow.add(new ListValue());
					newRow.add(period);
					newRow.add(FixedPointMath.fromMicros(0L, t));
					newRow.add(FixedPointMath.fromMicros(0L, t));
					newRow.add(FixedPointMath.fromMicros(0L, t));
					newRow.add(FixedPointMath.fromMicros(0L, 2));
					periodRows.add(newRow);
					return newRow;
				});
				((ListValue)periodRow.get(1)).items.add((Value)invoice.get(0));
				((DecimalValue)periodRow.get(3)).add((DecimalValue)invoice.get(6));
				((DecimalValue)periodRow.get(4)).add((DecimalValue)invoice.get(7));
				((DecimalValue)periodRow.get(5)).add((DecimalValue)invoice.get(8));
				// percentage still pending over the period's amount
				periodRow.setElementAt(FixedPointMath.fromMicros(FixedPointMath.divideRoundMicros(Long.valueOf(((DecimalValue)periodRow.get(5))
						.getRaw().longValue()*100L), ((DecimalValue)periodRow.get(3)).getRaw())
						.longValue(), 2), 6);
			}
			// Rows whose first cell is 1, the overdue flag, form the single coloured group. The
			// theme decides which of the two colours is the text and which the background.
			Vector groups=new Vector();
			groups.add(new Vector());
			((Vector)groups.lastElement()).add(new LongValue(1L));
			Vector foreground=new Vector();
			Vector background=new Vector();
			if(ThemeManager.isDarkTheme()) {
				background.add(ThemeManager.accentColor);
				foreground.add(ThemeManager.highlightColor);
			}
			else {
				foreground.add(ThemeManager.accentColor);
				background.add(ThemeManager.highlightColor);
			}
			tableModel.filterTable.setData(periodRows);
			tableModel.filterTable.setRowColors(groups, foreground, background);
			Vector<String> icons=new Vector<String>();
			icons.add(viewIcon);
			icons.add("comunicar.png");
			Vector<String> titles=new Vector<String>();
			titles.add(showLabel);
			titles.add(Messages.get("comunicar"));
			Vector<ActionListener> listeners=new Vector<ActionListener>();
			listeners.add(reloadAction);
			// The communicate action acts on the visible tab. Invoice rows give their own id, and
			// client rows give all their invoices through groupRows. Detail rows are deduplicated
			// because one invoice can span several of them.
			listeners.add(event -> {
				if(tableModel.reportTabs.getSelectedTab()==0) {
					Vector selection=tableModel.listadoTable.getSelectedRows();
					Vector ids=new Vector();
					for(Vector row : (Vector<Vector>)selection) {
						ids.add((LongValue)row.firstElement());
					}
					if(ids.size()>0) {
						EmissionDialog.openEmissionDialog(InvoiceListView.getInvoiceView(), ids);
						refresh();
					}
				}
				else if(tableModel.reportTabs.getSelectedTab()==1) {
					Vector selection=tableModel.desgloseTable.getSelectedRows();
					Vector ids=new Vector();
					for(Vector row : (Vector<Vector>)selection) {
						ids.addAll((Collection)groupRows.elementAt(this.groupKeys.indexOf(row.firstElement())));
					}
					if(ids.size()>0) {
						EmissionDialog.openEmissionDialog(InvoiceListView.getInvoiceView(), ids);
						refresh();
					}
				}
				else if(tableModel.reportTabs.getSelectedTab()==2) {
					Vector selection=tableModel.detalleTable.getSelectedRows();
					Vector ids=new Vector();
					for(Vector row : (Vector<Vector>)selection) {
						if(!ids.contains(row.firstElement())) {
							ids.add((LongValue)row.firstElement());
						}
					}
					if(ids.size()>0) {
						EmissionDialog.openEmissionDialog(InvoiceListView.getInvoiceView(), ids);
						refresh();
					}
				}
			});
			// Generating collections is offered only for the unbilled option with a non-empty
			// result. The reload runs through the callback given to generateCollections.
			if(invoices.size()>0 && tableModel.unbilledOption.isSelected()) {
				icons.add("cobros.png");
				titles.add(Messages.format("generar1", new String[] {Messages.get("cobros")}));
				listeners.add(event -> {
					if(tableModel.reportTabs.getSelectedTab()==0) {
						Vector selection=tableModel.listadoTable.getSelectedRows();
						Vector ids=new Vector();
						for(Vector row : (Vector<Vector>)selection) {
							ids.add((LongValue)row.firstElement());
						}
						if(ids.size()>0) {
							CashBoxOperations.generateCollections(ids, event1 -> refresh());
						}
					}
					else if(tableModel.reportTabs.getSelectedTab()==1) {
						Vector selection=tableModel.desgloseTable.getSelectedRows();
						Vector ids=new Vector();
						for(Vector row : (Vector<Vector>)selection) {
							ids.addAll((Collection)groupRows.elementAt(this.groupKeys.indexOf(row.firstElement())));
						}
						if(ids.size()>0) {
							CashBoxOperations.generateCollections(ids, event1 -> refresh());
						}
					}
					else if(tableModel.reportTabs.getSelectedTab()==2) {
						Vector selection=tableModel.detalleTable.getSelectedRows();
						Vector ids=new Vector();
						for(Vector row : (Vector<Vector>)selection) {
							if(!ids.contains(row.firstElement())) {
								ids.add((LongValue)row.firstElement());
							}
						}
						if(ids.size()>0) {
							CashBoxOperations.generateCollections(ids, event1 -> refresh());
						}
					}
				});
			}
			tableModel.addButtons(icons, titles, listeners);
			tableModel.getContentPanel().updateUI();
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * When html is true, the visible grid is written to a temporary HTML page and opened. When
	 * false, a print layout listing the active filters is built and previewed.
	 */
	@Override
	public void setReadOnly(boolean html) {
		if(html) {
			String table;
			// && binds before ||, so desgloseTable is exported only in modes 2 and 3 on tab 1.
			// Otherwise mode 1 exports albaranesView, mode 2 exports pedidosView, and modes 0 and
			// 3 export listadoTable. Example: mode 2 on tab 2 exports pedidosView.
			if(mode!=2 && mode!=3 || tableModel.reportTabs.getSelectedTab()!=1) {
				if(mode==1) {
					table=tableModel.albaranesView.toHtmlTable();
				}
				else if(mode==2) {
					table=tableModel.pedidosView.toHtmlTable();
				}
				else {
					table=tableModel.listadoTable.toHtml();
				}
			}
			else {
				table=tableModel.desgloseTable.toHtml();
			}
			// The same translated title is used for the page title and the heading, with the
			// theme's style placed in the head.
			String head="<html><head><title>"+Messages.format("controlDe1",
					new String[] {Messages.get("ventas")})+"</title>"
					+ThemeManager.htmlStyle+"</head><body><h1>"
					+Messages.format("controlDe1",
					new String[] {Messages.get("ventas")})+"</h1>";
			String body=head+table;
			String page=body+"</body></html>";
			File file=FileDialogs.createTempExportable("tabla", ".html", new TextValue(page));
			DeviceUtils.openFile(file);
			// The temporary file is deleted only when the Java virtual machine ends normally, not
			// after the file has been opened.
			file.deleteOnExit();
		}
		else {
			// filterNames and filterValues run in parallel. Each name pairs with either a list's
			// filter items or, for the options entry, a Vector of [label, value] pairs. At most
			// one of view and dataTable is set for each mode.
			String title=tableModel.toolBar.titleLabel.getText();
			Vector filterNames=new Vector();
			Vector filterValues=new Vector();
			SortableTable view=null;
			DataTablePanel2 dataTable=null;
			switch(mode) {
			case 0: {
				Vector filters=tableModel.contratosList.getFilterItems();
				if(filters.size()>0) {
					filterNames.add(Messages.format("filtroDe1", new String[] {Messages.get("contratos")}));
					filterValues.add(filters);
				}
				dataTable=tableModel.listadoTable;
				break;
			}
			case 1: {
				Vector filters=tableModel.albaranesList.getFilterItems();
				if(filters.size()>0) {
					filterNames.add(Messages.format("filtroDe1", new String[] {Messages.get("albaranes")}));
					filterValues.add(filters);
				}
				if(tableModel.reportTabs.getSelectedTab()==0) {
					view=tableModel.albaranesView;
					break;
				}
				view=tableModel.lineasView;
				break;
			}
			case 2: {
				Vector filters=tableModel.pedidosList.getFilterItems();
				if(filters.size()>0) {
					filterNames.add(Messages.format("filtroDe1", new String[] {Messages.get("pedidos")}));
					filterValues.add(filters);
				}
				Vector articleFilters=tableModel.articulosList.getFilterItems();
				if(articleFilters.size()>0) {
					filterNames.add(Messages.format("filtroDe1", new String[] {Messages.get("articulos")}));
					filterValues.add(articleFilters);
				}
				if(tableModel.reportTabs.getSelectedTab()==0) {
					view=tableModel.pedidosView;
					break;
				}
				if(tableModel.reportTabs.getSelectedTab()==1) {
					dataTable=tableModel.desgloseTable;
					break;
				}
				dataTable=tableModel.detalleTable;
				break;
			}
			case 3: {
				Vector filters=tableModel.facturasList.getFilterItems();
				if(filters.size()>0) {
					filterNames.add(Messages.format("filtroDe1", new String[] {Messages.get("facturas")}));
					filterValues.add(filters);
				}
				if(tableModel.reportTabs.getSelectedTab()==0) {
					dataTable=tableModel.listadoTable;
					break;
				}
				if(tableModel.reportTabs.getSelectedTab()==1) {
					dataTable=tableModel.desgloseTable;
					break;
				}
				dataTable=tableModel.detalleTable;
				break;
			}
			default:
				break;
			}
			// The options group is added last, so each add below goes through
			// filterValues.lastElement(), and each pair is the last element of that group.
			filterNames.add(Messages.get("opciones"));
			filterValues.add(new Vector());
			if(!((CampoFecha)tableModel.fechaSelector.getFields().firstElement()).isEmpty()) {
				((Vector)filterValues.lastElement()).add(new Vector());
				((Vector)((Vector)filterValues.lastElement()).lastElement())
						.add(Messages.get("fecha")+" "+Messages.get("desde").toLowerCase());
				((Vector)((Vector)filterValues.lastElement()).lastElement())
						.add(((BaseField)tableModel.fechaSelector.getFields().firstElement()).getValue().getText());
			}
			if(!((CampoFecha)tableModel.fechaSelector.getFields().elementAt(1)).isEmpty()) {
				((Vector)filterValues.lastElement()).add(new Vector());
				((Vector)((Vector)filterValues.lastElement()).lastElement())
						.add(Messages.get("fecha")+" "+Messages.get("hasta").toLowerCase());
				((Vector)((Vector)filterValues.lastElement()).lastElement())
						.add(((BaseField)tableModel.fechaSelector.getFields().elementAt(1)).getValue().getText());
			}
			((Vector)filterValues.lastElement()).add(new Vector());
			((Vector)((Vector)filterValues.lastElement()).lastElement()).add(Messages.get("situacion"));
			// Situation shows the unbilled label (with the minimum pending amount in mode 3), the
			// billed label, or otherwise allOption's label.
			if(tableModel.unbilledOption.isSelected()) {
				if(mode==3) {
					((Vector)((Vector)filterValues.lastElement()).lastElement())
							.add(tableModel.unbilledOption.getButton().getText()+" ("+tableModel.minimumPendingField.getAmount().getText()+")");
				}
				else {
					((Vector)((Vector)filterValues.lastElement()).lastElement()).add(tableModel.unbilledOption.getButton().getText());
				}
			}
			else if(tableModel.billedOption.isSelected()) {
				((Vector)((Vector)filterValues.lastElement()).lastElement()).add(tableModel.billedOption.getButton().getText());
			}
			else {
				((Vector)((Vector)filterValues.lastElement()).lastElement()).add(tableModel.allOption.getButton().getText());
			}
			// The billing date is listed for modes 0 to 2 when it is filled. It is labelled
			// fechaDeFacturacion for modes 0 and 1 and fechaDeAlbaranaje for mode 2.
			if(mode<3 && !tableModel.billingDateField.isEmpty()) {
				((Vector)filterValues.lastElement()).add(new Vector());
				if(mode<2) {
					((Vector)((Vector)filterValues.lastElement()).lastElement()).add(Messages.get("fechaDeFacturacion"));
				}
				else {
					((Vector)((Vector)filterValues.lastElement()).lastElement()).add(Messages.get("fechaDeAlbaranaje"));
				}
				((Vector)((Vector)filterValues.lastElement()).lastElement()).add(tableModel.billingDateField.getDate().getText());
			}
			// Mode 2 also lists its stock option. Mode 3 lists the delayed flag and whichever ends
			// of the last-collection range are filled.
			if(mode==2) {
				((Vector)filterValues.lastElement()).add(new Vector());
				((Vector)((Vector)filterValues.lastElement()).lastElement()).add(Messages.get("existencias"));
				if(tableModel.anyStockOption.isSelected()) {
					((Vector)((Vector)filterValues.lastElement()).lastElement()).add(tableModel.anyStockOption.getButton().getText());
				}
				else if(tableModel.shortageOption.isSelected()) {
					((Vector)((Vector)filterValues.lastElement()).lastElement()).add(tableModel.shortageOption.getButton().getText());
				}
				else {
					((Vector)((Vector)filterValues.lastElement()).lastElement()).add(tableModel.availableOption.getButton().getText());
				}
			}
			if(mode==3) {
				if(tableModel.delayedCheck.isSelected()) {
					((Vector)filterValues.lastElement()).add(new Vector());
					((Vector)((Vector)filterValues.lastElement()).lastElement()).add(Messages.get("retrasadas"));
				}
				if(!((CampoFecha)tableModel.cobroFechaSelector.getFields().firstElement()).isEmpty()) {
					((Vector)filterValues.lastElement()).add(new Vector());
					((Vector)((Vector)filterValues.lastElement()).lastElement())
							.add(Messages.get("fechaDeUltimoCobro")+" "+Messages.get("desde").toLowerCase());
					((Vector)((Vector)filterValues.lastElement()).lastElement())
							.add(((BaseField)tableModel.cobroFechaSelector.getFields().firstElement()).getValue().getText());
				}
				if(!((CampoFecha)tableModel.cobroFechaSelector.getFields().elementAt(1)).isEmpty()) {
					((Vector)filterValues.lastElement()).add(new Vector());
					((Vector)((Vector)filterValues.lastElement()).lastElement())
							.add(Messages.get("fechaDeUltimoCobro")+" "+Messages.get("hasta").toLowerCase());
					((Vector)((Vector)filterValues.lastElement()).lastElement())
							.add(((BaseField)tableModel.cobroFechaSelector.getFields().elementAt(1)).getValue().getText());
				}
			}
			// buildLayout receives both view and dataTable, one of which is null here. The preview
			// supplier ignores its index and returns the same layout, and a null layout shows
			// nothing.
			PrintLayout definition=ReportBuilder.buildLayout(filterNames, filterValues, view, dataTable, ReportBuilder.createPrintSettings(title, filterNames, filterValues));
			if(definition!=null) {
				ReportBuilder.showPreview(1, index -> definition);
			}
		}
	}
	
	/**
	 * Mode changes go through switchMode and the setSource menu, so this override is left empty.
	 */
	@Override
	public void setMode(int m) {
	}
	
	/**
	 * Shows a popup at (10, 10) of source with one entry per mode the role may use, in the order
	 * orders, delivery notes, contracts and collections. Choosing an entry calls switchMode, which
	 * does not refresh.
	 */
	@Override
	public void setSource(ComponentPanel source) {
		PopupMenuPanel menu=new PopupMenuPanel();
		if(RolePermissions.orderManagement) {
			menu.addItem(new ActionMenuItem(null,
					Messages.format("gestionDe1", new String[] {Messages.get("pedidos")}), event -> switchMode(2)));
		}
		if(RolePermissions.deliveryNoteInvoicing) {
			menu.addItem(new ActionMenuItem(null,
					Messages.format("facturacionDe1", new String[] {Messages.get("albaranes")}), event -> switchMode(1)));
		}
		if(RolePermissions.contractInvoicing) {
			menu.addItem(new ActionMenuItem(null,
					Messages.format("facturacionDe1", new String[] {Messages.get("contratos")}), event -> switchMode(0)));
		}
		if(RolePermissions.invoiceCollection) {
			menu.addItem(new ActionMenuItem(null, Messages.get("cobroDeFacturas"), event -> switchMode(3)));
		}
		menu.showAt(source, 10, 10);
	}
	
	/**
	 * Clears the main list, stores the mode and lets tableModel.configureFor prepare the panel. It
	 * then sets the columns, labels and option visibility for the mode and presets the main date
	 * range from a per-mode cached setting.
	 */
	private void switchMode(int newMode) {
		tableModel.listadoTable.setData(new Vector());
		this.mode=newMode;
		// 1 is the fallback preset. An unknown mode, or a cached setting outside 2 to 6, ends in
		// the default branch, which clears both dates.
		int dateRange=1;
		tableModel.configureFor(newMode);
		switch(newMode) {
		case 0: {
			// Each mode reads its own preset number from ValueCache. The cast requires the cached
			// value to be a Long.
			dateRange=(int)((Long)ValueCache.getByName("fecha_facturacion_contratos").getValue()).longValue();
			tableModel.minimumPendingField.getContainer().setShown(false);
			tableModel.minimumPendingLabel.setShown(false);
			Vector columns=new Vector();
			columns.add("id");
			columns.add("Sel");
			columns.add(Messages.get("serie"));
			columns.add(Messages.get("codigo"));
			columns.add(Messages.get("cliente"));
			columns.add(Messages.get("tipo"));
			columns.add(Messages.get("fechaDeInicio"));
			columns.add(Messages.get("fechaDeFin"));
			columns.add(Messages.get("mesesDeFacturacion"));
			columns.add(Messages.get("total"));
			columns.add(Messages.get("fechaPrevista"));
			columns.add(Messages.get("observaciones"));
			// Contract list columns. Counting the check cell, they line up with the billable rows
			// built by refresh, so the period date falls under fechaPrevista.
			tableModel.listadoTable.setColumns(columns, 11);
			tableModel.listadoTable.hideColumn(0);
			tableModel.listadoTable.setSelectionColumn(1);
			tableModel.listadoTable.setNumericColumns(3, new Integer[] {8});
			Vector summaryColumns=new Vector();
			summaryColumns.add(Messages.get("cliente"));
			summaryColumns.add(Messages.get("total"));
			tableModel.desgloseTable.setColumns(summaryColumns, 0);
			tableModel.unbilledOption.getButton().setText(Messages.get("sinFacturar"));
			tableModel.partialOption.setShown(false);
			tableModel.billedOption.getButton().setText(Messages.get("facturados"));
			tableModel.dateLabel.setShown(true);
			tableModel.billingDateField.getContainer().setShown(true);
			tableModel.delayedCheck.setShown(false);
			tableModel.dateLabel.setLabelText(Messages.get("fechaDeFacturacion"));
			((HelpLabel)tableModel.cobroFechaSelector.getLabels().firstElement()).setShown(false);
			((ComponentPanel)tableModel.cobroFechaSelector.getButtons().firstElement()).setActive(false);
			tableModel.toolBar.titleLabel.setText(Messages.format("facturacionDe1",
					new String[] {Messages.get("contratos")})+" "
					+CompanySelector.getGlobalInstallation().getTag().asText());
			tableModel.anyStockOption.setShown(false);
			tableModel.shortageOption.setShown(false);
			tableModel.availableOption.setShown(false);
			break;
		}
		// Mode 1 sets no grid columns here; its data goes to albaranesView and lineasView.
		case 1:
			dateRange=(int)((Long)ValueCache.getByName("fecha_facturacion_albaranes").getValue()).longValue();
			tableModel.minimumPendingField.getContainer().setShown(false);
			tableModel.minimumPendingLabel.setShown(false);
			tableModel.unbilledOption.getButton().setText(Messages.get("sinFacturar"));
			tableModel.partialOption.setShown(false);
			tableModel.billedOption.getButton().setText(Messages.get("facturados"));
			tableModel.dateLabel.setShown(true);
			tableModel.billingDateField.getContainer().setShown(true);
			tableModel.delayedCheck.setShown(false);
			tableModel.dateLabel.setLabelText(Messages.get("fechaDeFacturacion"));
			((HelpLabel)tableModel.cobroFechaSelector.getLabels().firstElement()).setShown(false);
			((ComponentPanel)tableModel.cobroFechaSelector.getButtons().firstElement()).setActive(false);
			tableModel.toolBar.titleLabel.setText(Messages.format("facturacionDe1",
					new String[] {Messages.get("albaranes")})+" "
					+CompanySelector.getGlobalInstallation().getTag().asText());
			tableModel.anyStockOption.setShown(false);
			tableModel.shortageOption.setShown(false);
			tableModel.availableOption.setShown(false);
			break;
		case 2: {
			dateRange=(int)((Long)ValueCache.getByName("fecha_gestion_pedidos").getValue()).longValue();
			tableModel.minimumPendingField.getContainer().setShown(false);
			tableModel.minimumPendingLabel.setShown(false);
			Vector columns=new Vector();
			columns.add("id");
			columns.add("id_doc");
			columns.add("Sel");
			columns.add(Messages.get("serie"));
			columns.add(Messages.get("codigo"));
			columns.add(Messages.get("fecha"));
			columns.add(Messages.get("cliente"));
			columns.add(Messages.get("articulo"));
			columns.add(Messages.get("cantidad"));
			columns.add(Messages.get("existencias"));
			columns.add(Messages.get("situacion"));
			columns.add("id_alb");
			columns.add("id_ent");
			columns.add("id_ped");
			columns.add(Messages.format("ultimo1", new String[] {Messages.get("pedido")}));
			columns.add(Messages.format("ultimo1", new String[] {Messages.get("entrada")}));
			// Breakdown columns for order lines. The two keys and the three id columns at 11 to 13
			// are hidden but still read by the double click and the colour groups.
			tableModel.desgloseTable.setColumns(columns, 6);
			tableModel.desgloseTable.setSelectionColumn(2);
			tableModel.desgloseTable.hideColumn(0);
			tableModel.desgloseTable.hideColumn(1);
			tableModel.desgloseTable.hideColumn(11);
			tableModel.desgloseTable.hideColumn(12);
			tableModel.desgloseTable.hideColumn(13);
			Vector summaryColumns=new Vector();
			summaryColumns.add("id");
			summaryColumns.add("Sel");
			summaryColumns.add(Messages.get("articulo"));
			summaryColumns.add(Messages.get("familia"));
			summaryColumns.add(Messages.get("cantidad"));
			summaryColumns.add(Messages.get("existencias"));
			summaryColumns.add(Messages.get("faltas"));
			// Per-article summary columns: key, check, article, family, quantity, stock, and the
			// shortage that refresh computes as stock minus quantity.
			tableModel.detalleTable.setColumns(summaryColumns, 2);
			tableModel.detalleTable.setSelectionColumn(1);
			tableModel.detalleTable.hideColumn(0);
			tableModel.unbilledOption.getButton().setText(Messages.get("porGestionar"));
			tableModel.partialOption.setShown(false);
			tableModel.billedOption.getButton().setText(Messages.get("gestionados"));
			tableModel.dateLabel.setShown(true);
			tableModel.billingDateField.getContainer().setShown(true);
			tableModel.delayedCheck.setShown(false);
			tableModel.dateLabel.setLabelText(Messages.get("fechaDeAlbaranaje"));
			((HelpLabel)tableModel.cobroFechaSelector.getLabels().firstElement()).setShown(false);
			((ComponentPanel)tableModel.cobroFechaSelector.getButtons().firstElement()).setActive(false);
			tableModel.toolBar.titleLabel.setText(Messages.format("gestionDe1",
					new String[] {Messages.get("pedidos")})+" "
					+CompanySelector.getGlobalInstallation().getTag().asText());
			tableModel.anyStockOption.setShown(true);
			tableModel.shortageOption.setShown(true);
			tableModel.availableOption.setShown(true);
			break;
		}
		case 3: {
			dateRange=(int)((Long)ValueCache.getByName("fecha_cobro_facturas").getValue()).longValue();
			tableModel.minimumPendingField.getContainer().setShown(true);
			tableModel.minimumPendingLabel.setShown(true);
			Vector columns=new Vector();
			columns.add("id");
			columns.add("Sel");
			columns.add(Messages.get("serie"));
			columns.add(Messages.get("codigo"));
			columns.add(Messages.get("fecha"));
			columns.add(Messages.get("cliente"));
			columns.add(Messages.get("total"));
			columns.add(Messages.get("cobrado"));
			columns.add(Messages.get("resto"));
			columns.add(Messages.get("formaDePago"));
			columns.add(Messages.get("fechaPrevista"));
			columns.add(Messages.format("seguimiento1", new String[] {Messages.get("cobro")}));
			columns.add(Messages.get("metodo"));
			columns.add(Messages.get("fechaDeEmision"));
			columns.add(Messages.get("fechaDeEntrega"));
			columns.add(Messages.get("fechaDeUltimoCobro"));
			// Invoice list columns, matching the 15 raw cells that refresh builds plus the check
			// cell.
			tableModel.listadoTable.setColumns(columns, 5);
			tableModel.listadoTable.hideColumn(0);
			tableModel.listadoTable.setSelectionColumn(1);
			tableModel.listadoTable.setNumericColumns(4, new Integer[] {5, 6, 7});
			Vector clientColumns=new Vector();
			clientColumns.add("id");
			clientColumns.add("Sel");
			clientColumns.add(Messages.get("numeroFacturas"));
			clientColumns.add(Messages.get("cliente"));
			clientColumns.add(Messages.get("importe"));
			clientColumns.add(Messages.get("cobrado"));
			clientColumns.add(Messages.get("resto"));
			clientColumns.add(Messages.get("fechaDeUltimoCobro"));
			clientColumns.add(Messages.get("cobrosSinAsignar"));
			clientColumns.add(Messages.get("pendiente"));
			clientColumns.add(Messages.get("saldoContable"));
			// Client breakdown columns, matching the 10 raw cells of each client row plus the
			// check cell. pendiente and saldoContable are the two cells compared to colour a row
			// red.
			tableModel.desgloseTable.setColumns(clientColumns, 3);
			tableModel.desgloseTable.setSelectionColumn(1);
			tableModel.desgloseTable.hideColumn(0);
			tableModel.desgloseTable.setNumericColumns(2, new Integer[] {3, 4, 5});
			Vector detailColumns=new Vector();
			detailColumns.add("id");
			detailColumns.add("Sel");
			detailColumns.add(Messages.get("serie"));
			detailColumns.add(Messages.get("codigo"));
			detailColumns.add(Messages.get("fecha"));
			detailColumns.add(Messages.get("cliente"));
			detailColumns.add(Messages.get("total"));
			detailColumns.add(Messages.get("cobrado"));
			detailColumns.add(Messages.get("resto"));
			detailColumns.add(Messages.get("cobro"));
			detailColumns.add(Messages.get("fecha"));
			detailColumns.add(Messages.get("vencimiento"));
			detailColumns.add(Messages.get("importe"));
			// Detail columns, one row per invoice and collection. Column 12, the last one, is the
			// collection's amount cell.
			tableModel.detalleTable.setColumns(detailColumns, 5);
			tableModel.detalleTable.setSelectionColumn(1);
			tableModel.detalleTable.hideColumn(0);
			tableModel.detalleTable.setNumericColumns(4,
					new Integer[] {5, 6, 7,
					11});
			tableModel.detalleTable.setAmountColumn(12);
			Vector periodColumns=new Vector();
			periodColumns.add("id");
			periodColumns.add("Sel");
			periodColumns.add(Messages.get("numeroFacturas"));
			periodColumns.add(Messages.get("periodo"));
			periodColumns.add(Messages.get("importe"));
			periodColumns.add(Messages.get("cobrado"));
			periodColumns.add(Messages.get("resto"));
			periodColumns.add("% "+Messages.get("pendiente"));
			// Period columns for filterTable. Column 2 shows the ListValue of invoice ids that the
			// period double click reads.
			tableModel.filterTable.setColumns(periodColumns, 3);
			tableModel.filterTable.hideColumn(0);
			tableModel.filterTable.setSelectionColumn(1);
			tableModel.filterTable.setNumericColumns(2, new Integer[] {3, 4, 5});
			tableModel.unbilledOption.getButton().setText(Messages.get("sinCobrar"));
			tableModel.partialOption.setShown(true);
			tableModel.billedOption.getButton().setText(Messages.get("cobradas"));
			// Collections have no billing date, so its label and field are hidden and the
			// last-collection range controls are shown and activated instead.
			tableModel.dateLabel.setShown(false);
			tableModel.billingDateField.getContainer().setShown(false);
			tableModel.delayedCheck.setShown(true);
			((HelpLabel)tableModel.cobroFechaSelector.getLabels().firstElement()).setShown(true);
			((ComponentPanel)tableModel.cobroFechaSelector.getButtons().firstElement()).setActive(true);
			tableModel.toolBar.titleLabel.setText(Messages.get("cobroDeFacturas")+" "
					+CompanySelector.getGlobalInstallation().getTag().asText());
			tableModel.anyStockOption.setShown(false);
			tableModel.shortageOption.setShown(false);
			tableModel.availableOption.setShown(false);
			break;
		}
		default:
			break;
		}
		// Date presets. Example for 4 on a date in March: the range runs from the start of the
		// year to the last day of February.
		switch(dateRange) {
		case 2: {
			// 2: the whole previous month, from its first day to its last.
			CalendarDate lastMonth=new CalendarDate(true).addMonths(-1);
			((BaseField)tableModel.fechaSelector.getFields().firstElement()).setValue(lastMonth.firstDayOfMonth());
			((BaseField)tableModel.fechaSelector.getFields().lastElement()).setValue(lastMonth.lastDayOfMonth());
			break;
		}
		case 3:
			// 3: from the start of the year to an open end. When getMonth() is 1, the year start
			// is taken from one month earlier; if month 1 is the year's first, this opens the
			// range at the previous year's start.
			if(new CalendarDate(true).getMonth()==1) {
				((BaseField)tableModel.fechaSelector.getFields().firstElement())
						.setValue(new CalendarDate(true).addMonths(-1).startOfYear());
			}
			else {
				((BaseField)tableModel.fechaSelector.getFields().firstElement())
						.setValue(new CalendarDate(true).startOfYear());
			}
			((BaseField)tableModel.fechaSelector.getFields().lastElement()).clear();
			break;
		// 4: the same start, closed at the last day of the previous month.
		case 4:
			if(new CalendarDate(true).getMonth()==1) {
				((BaseField)tableModel.fechaSelector.getFields().firstElement())
						.setValue(new CalendarDate(true).addMonths(-1).startOfYear());
			}
			else {
				((BaseField)tableModel.fechaSelector.getFields().firstElement())
						.setValue(new CalendarDate(true).startOfYear());
			}
			((BaseField)tableModel.fechaSelector.getFields().lastElement())
					.setValue(new CalendarDate(true).addMonths(-1).lastDayOfMonth());
			break;
		// 5: the whole previous year.
		case 5: {
			CalendarDate lastYear=new CalendarDate(true).addYears(-1);
			((BaseField)tableModel.fechaSelector.getFields().firstElement()).setValue(lastYear.firstDayOfYear());
			((BaseField)tableModel.fechaSelector.getFields().lastElement()).setValue(lastYear.lastDayOfYear());
			break;
		}
		// 6: from the cached fecha_incial_para_informes value to an open end. Presets 3 and 6 both
		// leave the end empty, which mode 0's refresh rejects until an end date is set.
		case 6:
			((BaseField)tableModel.fechaSelector.getFields().firstElement())
					.setValue(ValueCache.getByName("fecha_incial_para_informes"));
			((BaseField)tableModel.fechaSelector.getFields().lastElement()).clear();
			break;
		default:
			((BaseField)tableModel.fechaSelector.getFields().firstElement()).clear();
			((BaseField)tableModel.fechaSelector.getFields().lastElement()).clear();
			break;
		}
		// The toolbar layout is refreshed last because option visibility changed above.
		tableModel.toolBar.refreshLayout();
		tableModel.getContentPanel().updateUI();
	}
	
	/**
	 * Replaces the invoice list filters with a single test of invoice field 3 against the client
	 * code as text, under code 5. The new filter takes effect at the next refresh.
	 */
	public void filterInvoicesByClient(NumericValue clientCode) {
		Vector filters=new Vector();
		filters.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(3)),
				new TextValue(clientCode.getText()), 5));
		tableModel.facturasList.setFilters(filters);
	}
	
	/**
	 * Replaces the order list filters with a key filter on the given orders. The new filter takes
	 * effect at the next refresh.
	 */
	public void filterOrders(Vector orderIds) {
		Vector filters=new Vector();
		filters.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getKeyField()), orderIds));
		tableModel.pedidosList.setFilters(filters);
	}
	
	/**
	 * The menus' name for filterInvoicesByClient (MenuActions.showSalesControlFor): the invoices
	 * to collect are narrowed to the customer of the given code. It does not refresh.
	 */
	public void setPeriod(NumericValue clientCode) {
		filterInvoicesByClient(clientCode);
	}
	
	/**
	 * The menus' name for filterOrders (MenuActions.showSalesControlFilter): the orders managed
	 * are those of the given keys. It does not refresh.
	 */
	public void setFilter(Vector orderIds) {
		filterOrders(orderIds);
	}
	
	/**
	 * Passes the flag to tableModel.setLocked.
	 */
	@Override
	public void setVisible(boolean v) {
		tableModel.setLocked(v);
	}
	
	/**
	 * Passes the flag to tableModel.setEditable.
	 */
	@Override
	public void setEnabled(boolean v) {
		tableModel.setEditable(v);
	}
	
	/**
	 * Returns the panel built in the constructor, the same object on every call.
	 */
	@Override
	public WatermarkedPanel getPanel() {
		return tableModel;
	}
	
}
