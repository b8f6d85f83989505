/*
 * Builds a per-customer dashboard over the persona selection held in a FilterPanel. refresh() runs
 * aggregate queries through DatabaseSession for budgets, orders, delivery notes (AlbaranView),
 * invoices, collections, contracts, incidents and projects, and writes counts, amounts, star
 * ratings, risk figures and an account balance into the labels of a DashboardPanel. Each table
 * query starts from source.getFilteredRows, which derives rows for that table from the persona
 * filter through a FilterList on one of the table's list fields, and then adds the from and to
 * dates of sheet.dateSelector when they are set. Click listeners registered in the constructor
 * rebuild row sets in the same way when they fire and open the matching listing through
 * MenuActions. The account part of refresh stores clientNames and selectedAccount, which the two
 * account listeners read later, so those listeners only act after a refresh has filled them.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.ui.field.ShortcutDatePanel;
import com.taltetec.G4100.a.invoicing.InvoiceAccounting;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.CollectionRemittance;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.FinancialProductTable;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProjectTable;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.DashboardPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Window wrapper around a DashboardPanel: every visible figure is recomputed by refresh(), and the
 * overrides at the end send enable and lock requests to the sheet while ignoring read-only, mode
 * and source changes.
 */
public class SummaryPanel extends ActionWindow {
	/**
	 * Dashboard that owns every label, rating and date selector this class reads or writes; it is
	 * built over source's filter view, so source must exist before it, and both must exist before
	 * any listener or refresh runs.
	 */
	DashboardPanel sheet;
	/**
	 * Persona filter behind the whole panel; every query here starts from its current filter,
	 * either directly through getCurrentFilter on the persona table or through getFilteredRows for
	 * another table.
	 */
	FilterPanel source;
	/**
	 * Account codes found by the last refresh, joined with ", ". It is reset to empty at the start
	 * of the account section, so it stays empty when there is no usable default accounting or its
	 * lookup returns null, and both account listeners then do nothing.
	 */
	String clientNames = "";
	/**
	 * Key of the last account row read by refresh; it is only used when clientNames holds a single
	 * code, and then it is that code's row. It is not reset between refreshes.
	 */
	LongValue selectedAccount = null;
	/**
	 * Read once in the constructor from ValueCache; refresh treats null or a value below 1 as no
	 * default accounting. Nothing shown reassigns it, so changing the setting needs a new panel.
	 */
	LongValue defaultAccount;
	
	/**
	 * With a non-null initialValue the persona filter is fixed to that one auxiliary-field value,
	 * editing is turned off and the dashboard is filled at once; with null the labels keep
	 * whatever DashboardPanel starts with until refresh is called.
	 */
	public SummaryPanel(NumericValue initialValue) {
		super(1);
		// The cached value must be a LongValue or null, otherwise this cast fails and the panel is
		// never built.
		defaultAccount = (LongValue)ValueCache.getByName("contabilidad_por_defecto");
		source = new FilterPanel(PersonaTable.getPersonaTable());
		// The dashboard is handed source's filter view, which is why source is created on the line
		// before.
		sheet = new DashboardPanel(this, source.getFilterView());
		owner = sheet.headerPanel;
		
		// Lists every budget of the selected personas within the date range; it backs the total
		// quantity and total amount labels, whose figures refresh computes from rows built the
		// same way.
		ActionListener budgetsListener = event -> {
			FilterList filter;
			Vector<FilterNode> rows;
		
			filter = new FilterList();
			// Item 3 of the budget table is the list field through which source derives budget
			// rows from the persona filter; the result is copied into a new Vector, and the date
			// nodes are appended to that copy.
			filter.addCriterion((ListField)BudgetDocument.getStandardInstance().getItem(3), true);
			rows = new Vector<>(source.getFilteredRows(filter));
			
			// The date fields are read when the click happens, not when refresh last ran, so the
			// listing follows the selector's current state. The from date is added against item 1
			// with code 3 and the to date with code 4, the same pair refresh uses; an empty field
			// adds no bound.
			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
				rows.add(new FilterNode(new FilterCondition(BudgetDocument.getStandardInstance().getItem(1)), date, 3));
			}
			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
				rows.add(new FilterNode(new FilterCondition(BudgetDocument.getStandardInstance().getItem(1)), date, 4));
			}
			
			// Every document listener here passes true as the flag; the incident and project
			// listeners use showListing instead.
			MenuActions.showListingWithFlag(BudgetDocument.getStandardInstance(), rows, true);
		};
			
		// Same rows as budgetsListener plus item 16 equal to 1, which is the group key refresh
		// adds into budget2 for the pending budget labels.
		ActionListener budgetsStatusListener = event -> {
			FilterList filter;
			Vector<FilterNode> rows;
		
			filter = new FilterList();
			filter.addCriterion((ListField)BudgetDocument.getStandardInstance().getItem(3), true);
			rows = new Vector<>(source.getFilteredRows(filter));
			
			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
				rows.add(new FilterNode(new FilterCondition(BudgetDocument.getStandardInstance().getItem(1)), date, 3));
			}
			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
				rows.add(new FilterNode(new FilterCondition(BudgetDocument.getStandardInstance().getItem(1)), date, 4));
			}
			rows.add(new FilterNode(new FilterCondition(BudgetDocument.getStandardInstance().getItem(16)), new LongValue(1)));
			
			MenuActions.showListingWithFlag(BudgetDocument.getStandardInstance(), rows, true);
		};

		// Adds item 16 against the list 3,4,5,6,7 with code 5; these are the group keys refresh
		// adds into budget3 for the accepted budget labels.
		ActionListener budgetsStatusRangeListener = event -> {
			FilterList filter;
			Vector<FilterNode> rows;
		
			filter = new FilterList();
			filter.addCriterion((ListField)BudgetDocument.getStandardInstance().getItem(3), true);
			rows = new Vector<>(source.getFilteredRows(filter));
			
			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
				rows.add(new FilterNode(new FilterCondition(BudgetDocument.getStandardInstance().getItem(1)), date, 3));
			}
			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
				rows.add(new FilterNode(new FilterCondition(BudgetDocument.getStandardInstance().getItem(1)), date, 4));
			}
			rows.add(new FilterNode(new FilterCondition(BudgetDocument.getStandardInstance().getItem(16)), new TextValue("3,4,5,6,7"), 5));
			
			MenuActions.showListingWithFlag(BudgetDocument.getStandardInstance(), rows, true);
		};

		// Lists all orders of the selected personas in the date range, behind the order quantity
		// and amount labels.
		ActionListener ordersListener = event -> {
			FilterList filter;
			Vector<FilterNode> rows;
		
			filter = new FilterList();
			filter.addCriterion((ListField)OrderDocument.getStandardInstance().getItem(3), true);
			rows = new Vector<>(source.getFilteredRows(filter));

			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
				rows.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getItem(1)), date, 3));
			}
			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
				rows.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getItem(1)), date, 4));
			}

			MenuActions.showListingWithFlag(OrderDocument.getStandardInstance(), rows, true);
		};

		// Adds item 65 in 1,2 and item 16 in 4,5, both with code 10, before opening the order
		// listing; it is both the click action and the context-menu action of the billed-order
		// labels.
		ActionListener ordersFilteredListener = event -> {
			FilterList filter;
			Vector<FilterNode> rows;
		
			filter = new FilterList();
			filter.addCriterion((ListField)OrderDocument.getStandardInstance().getItem(3), true);
			rows = new Vector<>(source.getFilteredRows(filter));

			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
				rows.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getItem(1)), date, 3));
			}
			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
				rows.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getItem(1)), date, 4));
			}
			rows.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getItem(65)), new TextValue("1,2"), 10));
			rows.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getItem(16)), new TextValue("4,5"), 10));

			MenuActions.showListingWithFlag(OrderDocument.getStandardInstance(), rows, true);
		};
		
		// Built around ordersFilteredListener and attached to both billed-order labels below.
		ContextMenuListener ordersContextMenu = new ContextMenuListener(this, ordersFilteredListener); 

		// Lists all delivery notes of the selected personas in the date range; AlbaranView links
		// through item 3 and is dated by item 1, like the other document tables.
		ActionListener deliveryNotesListener = event -> {
			FilterList filter;
			Vector<FilterNode> rows;
		
			filter = new FilterList();
			filter.addCriterion((ListField)AlbaranView.getAlbaran().getItem(3), true);
			rows = new Vector<>(source.getFilteredRows(filter));

			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
				rows.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getItem(1)), date, 3));
			}
			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
				rows.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getItem(1)), date, 4));
			}

			MenuActions.showListingWithFlag(AlbaranView.getAlbaran(), rows, true);
		};

		// Works like ordersFilteredListener but against AlbaranView, with item 16 in 5,6 instead
		// of 4,5.
		ActionListener deliveryNotesFilteredListener = event -> {
			FilterList filter;
			Vector<FilterNode> rows;
		
			filter = new FilterList();
			filter.addCriterion((ListField)AlbaranView.getAlbaran().getItem(3), true);
			rows = new Vector<>(source.getFilteredRows(filter));

			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
				rows.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getItem(1)), date, 3));
			}
			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
				rows.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getItem(1)), date, 4));
			}
			rows.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getItem(65)), new TextValue("1,2"), 10));
			rows.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getItem(16)), new TextValue("5,6"), 10));

			MenuActions.showListingWithFlag(AlbaranView.getAlbaran(), rows, true);
		};

		// Built around deliveryNotesFilteredListener and attached to both billed delivery-note
		// labels below.
		InvoiceMenuListener2 deliveryNotesMenu = new InvoiceMenuListener2(this, deliveryNotesFilteredListener); 

		// Lists all invoices of the selected personas in the date range, behind the invoice
		// quantity and amount labels.
		ActionListener invoicesListener = event -> {
			FilterList filter;
			Vector<FilterNode> rows;
		
			filter = new FilterList();
			filter.addCriterion((ListField)InvoiceListView.getInvoiceView().getItem(3), true);
			rows = new Vector<>(source.getFilteredRows(filter));

			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
				rows.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(1)), date, 3));
			}
			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
				rows.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(1)), date, 4));
			}

			MenuActions.showListingWithFlag(InvoiceListView.getInvoiceView(), rows, true);
		};

		// Adds only item 65 in 1,2 with code 10; refresh appends the same node before computing
		// the collected-invoice figures.
		ActionListener invoicesFilteredListener = event -> {
			FilterList filter;
			Vector<FilterNode> rows;
		
			filter = new FilterList();
			filter.addCriterion((ListField)InvoiceListView.getInvoiceView().getItem(3), true);
			rows = new Vector<>(source.getFilteredRows(filter));

			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
				rows.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(1)), date, 3));
			}
			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
				rows.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(1)), date, 4));
			}
			rows.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(65)), new TextValue("1,2"), 10));

			MenuActions.showListingWithFlag(InvoiceListView.getInvoiceView(), rows, true);
		};

		// Collections link to personas through item 1 and are dated by item 2, unlike the document
		// tables, which use items 3 and 1.
		ActionListener collectionsListener = event -> {
			FilterList filter;
			Vector<FilterNode> rows;
		
			filter = new FilterList();
			filter.addCriterion((ListField)CollectionsList.getInstance().getItem(1), true);
			rows = new Vector<>(source.getFilteredRows(filter));

			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
				rows.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getItem(2)), date, 3));
			}
			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
				rows.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getItem(2)), date, 4));
			}

			MenuActions.showListingWithFlag(CollectionsList.getInstance(), rows, true);
		};

		// Besides the range, item 4 is compared with code 3 against tomorrow's date (today plus
		// one day); this listener backs the overdue collection labels.
		ActionListener collectionsDateListener = event -> {
			FilterList filter;
			Vector<FilterNode> rows;
		
			filter = new FilterList();
			filter.addCriterion((ListField)CollectionsList.getInstance().getItem(1), true);
			rows = new Vector<>(source.getFilteredRows(filter));

			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
				rows.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getItem(2)), date, 3));
			}
			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
				rows.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getItem(2)), date, 4));
			}
			rows.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getItem(4)), new CalendarDate(true).addDays(1), 3));

			MenuActions.showListingWithFlag(CollectionsList.getInstance(), rows, true);
		};

		// Item 8 equal to 4 matches the group key refresh adds into plazos2 for the cobrosTotal
		// labels.
		ActionListener collectionsStatusFourListener = event -> {
			FilterList filter;
			Vector<FilterNode> rows;
		
			filter = new FilterList();
			filter.addCriterion((ListField)CollectionsList.getInstance().getItem(1), true);
			rows = new Vector<>(source.getFilteredRows(filter));

			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
				rows.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getItem(2)), date, 3));
			}
			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
				rows.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getItem(2)), date, 4));
			}
			rows.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getItem(8)), new LongValue(4)));

			MenuActions.showListingWithFlag(CollectionsList.getInstance(), rows, true);
		};

		// Item 8 equal to 5 matches the group key refresh adds into plazos3 for the
		// cobrosRemaining labels.
		ActionListener collectionsStatusFiveListener = event -> {
			FilterList filter;
			Vector<FilterNode> rows;
		
			filter = new FilterList();
			filter.addCriterion((ListField)CollectionsList.getInstance().getItem(1), true);
			rows = new Vector<>(source.getFilteredRows(filter));

			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
				rows.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getItem(2)), date, 3));
			}
			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
				rows.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getItem(2)), date, 4));
			}
			rows.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getItem(8)), new LongValue(5)));

			MenuActions.showListingWithFlag(CollectionsList.getInstance(), rows, true);
		};

		// ContractDocument is reached through getStandard rather than getStandardInstance;
		// otherwise the row building matches the other document listeners.
		ActionListener contractsListener = event -> {
			FilterList filter;
			Vector<FilterNode> rows;
		
			filter = new FilterList();
			filter.addCriterion((ListField)ContractDocument.getStandard().getItem(3), true);
			rows = new Vector<>(source.getFilteredRows(filter));

			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
				rows.add(new FilterNode(new FilterCondition(ContractDocument.getStandard().getItem(1)), date, 3));
			}
			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
				rows.add(new FilterNode(new FilterCondition(ContractDocument.getStandard().getItem(1)), date, 4));
			}

			MenuActions.showListingWithFlag(ContractDocument.getStandard(), rows, true);
		};

		// Item 16 equal to 1 is the group key refresh counts into contrato2 for the active
		// contract labels.
		ActionListener contractsStatusOneListener = event -> {
			FilterList filter;
			Vector<FilterNode> rows;
		
			filter = new FilterList();
			filter.addCriterion((ListField)ContractDocument.getStandard().getItem(3), true);
			rows = new Vector<>(source.getFilteredRows(filter));

			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
				rows.add(new FilterNode(new FilterCondition(ContractDocument.getStandard().getItem(1)), date, 3));
			}
			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
				rows.add(new FilterNode(new FilterCondition(ContractDocument.getStandard().getItem(1)), date, 4));
			}
			rows.add(new FilterNode(new FilterCondition(ContractDocument.getStandard().getItem(16)), new LongValue(1)));

			MenuActions.showListingWithFlag(ContractDocument.getStandard(), rows, true);
		};

		// Keys 3 to 7 of item 16 with code 5, the same set refresh adds into contrato3 for the
		// ended contract labels.
		ActionListener contractsStatusRangeListener = event -> {
			FilterList filter;
			Vector<FilterNode> rows;
		
			filter = new FilterList();
			filter.addCriterion((ListField)ContractDocument.getStandard().getItem(3), true);
			rows = new Vector<>(source.getFilteredRows(filter));

			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
				rows.add(new FilterNode(new FilterCondition(ContractDocument.getStandard().getItem(1)), date, 3));
			}
			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
				rows.add(new FilterNode(new FilterCondition(ContractDocument.getStandard().getItem(1)), date, 4));
			}
			rows.add(new FilterNode(new FilterCondition(ContractDocument.getStandard().getItem(16)), new TextValue("3,4,5,6,7"), 5));

			MenuActions.showListingWithFlag(ContractDocument.getStandard(), rows, true);
		};

		// Item 16 equal to 2 matches the group key refresh counts into contrato4 for the pending
		// contract labels.
		ActionListener contractsStatusTwoListener = event -> {
			FilterList filter;
			Vector<FilterNode> rows;
		
			filter = new FilterList();
			filter.addCriterion((ListField)ContractDocument.getStandard().getItem(3), true);
			rows = new Vector<>(source.getFilteredRows(filter));

			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
				rows.add(new FilterNode(new FilterCondition(ContractDocument.getStandard().getItem(1)), date, 3));
			}
			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
				rows.add(new FilterNode(new FilterCondition(ContractDocument.getStandard().getItem(1)), date, 4));
			}
			rows.add(new FilterNode(new FilterCondition(ContractDocument.getStandard().getItem(16)), new LongValue(2)));

			MenuActions.showListingWithFlag(ContractDocument.getStandard(), rows, true);
		};

		// Incidents link to personas through item 1 and are dated by item 9, and their listing
		// opens through showListing without the flag.
		ActionListener incidentsListener = event -> {
			FilterList filter;
			Vector<FilterNode> rows;
		
			filter = new FilterList();
			filter.addCriterion((ListField)IncidentModule.getInstance().getItem(1), true);
			rows = new Vector<>(source.getFilteredRows(filter));

			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
				rows.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getItem(9)), date, 3));
			}
			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
				rows.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getItem(9)), date, 4));
			}

			MenuActions.showListing((Section)IncidentModule.getInstance(), rows);
		};

		// Adds item 13 with a null value and code 12, the same node refresh appends before
		// counting incidencias1 for the open-incident label.
		ActionListener incidentsNullListener = event -> {
			FilterList filter;
			Vector<FilterNode> rows;
		
			filter = new FilterList();
			filter.addCriterion((ListField)IncidentModule.getInstance().getItem(1), true);
			rows = new Vector<>(source.getFilteredRows(filter));

			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
				rows.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getItem(9)), date, 3));
			}
			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
				rows.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getItem(9)), date, 4));
			}
			rows.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getItem(13)), null, 12));

			MenuActions.showListing((Section)IncidentModule.getInstance(), rows);
		};

		// Projects link to personas through item 6 and are dated by item 10.
		ActionListener projectsListener = event -> {
			FilterList filter;
			Vector<FilterNode> rows;
		
			filter = new FilterList();
			filter.addCriterion((ListField)ProjectTable.getInstance().getItem(6), true);
			rows = new Vector<>(source.getFilteredRows(filter));

			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
				rows.add(new FilterNode(new FilterCondition(ProjectTable.getInstance().getItem(10)), date, 3));
			}
			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
				rows.add(new FilterNode(new FilterCondition(ProjectTable.getInstance().getItem(10)), date, 4));
			}

			MenuActions.showListing((Section)ProjectTable.getInstance(), rows);
		};

		// Item 8 equal to 1 is the same node refresh adds before counting proyectos1 for the
		// active-project label.
		ActionListener projectsStatusOneListener = event -> {
			FilterList filter;
			Vector<FilterNode> rows;
		
			filter = new FilterList();
			filter.addCriterion((ListField)ProjectTable.getInstance().getItem(6), true);
			rows = new Vector<>(source.getFilteredRows(filter));

			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
				rows.add(new FilterNode(new FilterCondition(ProjectTable.getInstance().getItem(10)), date, 3));
			}
			if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
				rows.add(new FilterNode(new FilterCondition(ProjectTable.getInstance().getItem(10)), date, 4));
			}
			rows.add(new FilterNode(new FilterCondition(ProjectTable.getInstance().getItem(8)), new LongValue(1)));

			MenuActions.showListing((Section)ProjectTable.getInstance(), rows);
		};

		// Depends on the clientNames and selectedAccount left by the last refresh. An empty value
		// does nothing; a value containing ", " (several codes joined by refresh) opens an account
		// listing filtered by that list with code 5; a single code opens the record editor for
		// selectedAccount. Example: codes A and B give "A, B" and a listing, while only A opens
		// A's record.
		ActionListener clientInvoicesListener = event -> {
			if(clientNames.length() > 0)
				if(clientNames.contains(", ")) {
					Vector<FilterNode> rows;
	
					rows = new Vector<>();
					rows.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAuxiliaryField()), new TextValue(clientNames), 5));
					MenuActions.showListing((Section)AccountTable.getInstance(), rows);
				} else
					MenuActions.showRecordEditorFor((AttachmentBaseTable)AccountTable.getInstance(), selectedAccount);
		};
		
		// Passes no reference and the clientNames list as text; it does nothing until a refresh
		// has found at least one account.
		ActionListener companyListener = event -> {
			if(clientNames.length() > 0)
				MenuActions.showAccountingControlForCompany((ReferenceValue)null, new TextValue(clientNames));
		};
		
		// Each quantity/amount label pair shares one listener, so both labels of a pair open the
		// same listing.
		sheet.presupuestosTotalQty.addClickListener(budgetsListener);
		sheet.presupuestosTotalAmount.addClickListener(budgetsListener);
		sheet.presupuestosPendingQty.addClickListener(budgetsStatusListener);
		sheet.presupuestosPendingAmount.addClickListener(budgetsStatusListener);
		sheet.presupuestosAcceptedQty.addClickListener(budgetsStatusRangeListener);
		sheet.presupuestosAcceptedAmount.addClickListener(budgetsStatusRangeListener);
		sheet.pedidosQty.addClickListener(ordersListener);
		sheet.pedidosAmount.addClickListener(ordersListener);
		sheet.pedidosBilledQty.addClickListener(ordersFilteredListener);
		// Only the billed-order and billed delivery-note labels also get context menus.
		sheet.pedidosBilledQty.addContextMenuListener(ordersContextMenu);
		sheet.pedidosBilledAmount.addClickListener(ordersFilteredListener);
		sheet.pedidosBilledAmount.addContextMenuListener(ordersContextMenu);
		sheet.albaranesQty.addClickListener(deliveryNotesListener);
		sheet.albaranesAmount.addClickListener(deliveryNotesListener);
		sheet.albaranesBilledQty.addClickListener(deliveryNotesFilteredListener);
		sheet.albaranesBilledQty.addContextMenuListener(deliveryNotesMenu);
		sheet.albaranesBilledAmount.addClickListener(deliveryNotesFilteredListener);
		sheet.albaranesBilledAmount.addContextMenuListener(deliveryNotesMenu);
		sheet.facturasQty.addClickListener(invoicesListener);
		sheet.facturasAmount.addClickListener(invoicesListener);
		sheet.facturasCollectedQty.addClickListener(invoicesFilteredListener);
		sheet.facturasCollectedAmount.addClickListener(invoicesFilteredListener);
		sheet.cobrosQty.addClickListener(collectionsListener);
		sheet.cobrosAmount.addClickListener(collectionsListener);
		sheet.cobrosOverdueQty.addClickListener(collectionsDateListener);
		sheet.cobrosOverdueAmount.addClickListener(collectionsDateListener);
		sheet.cobrosTotalQty.addClickListener(collectionsStatusFourListener);
		sheet.cobrosTotalAmount.addClickListener(collectionsStatusFourListener);
		sheet.cobrosRemainingQty.addClickListener(collectionsStatusFiveListener);
		sheet.cobrosRemainingAmount.addClickListener(collectionsStatusFiveListener);
		sheet.contratosQty.addClickListener(contractsListener);
		sheet.contratosAmount.addClickListener(contractsListener);
		sheet.contratosActiveQty.addClickListener(contractsStatusOneListener);
		sheet.contratosActiveAmount.addClickListener(contractsStatusOneListener);
		sheet.contratosEndedQty.addClickListener(contractsStatusRangeListener);
		sheet.contratosEndedAmount.addClickListener(contractsStatusRangeListener);
		sheet.contratosPendingQty.addClickListener(contractsStatusTwoListener);
		sheet.contratosPendingAmount.addClickListener(contractsStatusTwoListener);
		sheet.incidenciasQty.addClickListener(incidentsListener);
		sheet.incidenciasOpenQty.addClickListener(incidentsNullListener);
		sheet.proyectosQty.addClickListener(projectsListener);
		sheet.proyectosActiveQty.addClickListener(projectsStatusOneListener);
		sheet.saldoClientesLabel.addClickListener(clientInvoicesListener);
		sheet.saldoIndicator.addClickListener(companyListener);

		bindF5();
		
		// The criterion is put into source before refresh runs, because every query in refresh
		// reads source's filter.
		if(initialValue != null) {
			Vector<FilterNode> criteria = new Vector<>();
			
			criteria.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getAuxiliaryField()), initialValue));
			source.applyFilterRows(criteria);
			// setEnabled is overridden below so that it only makes the sheet non-editable.
			setEnabled(false);
			// The header filter field is locked separately, because setEnabled only reaches the
			// sheet.
			sheet.headerPanel.filterField.setEditable(false);
			// This is the only place the constructor fills the figures.
			refresh();
		}
	}
	
	/**
	 * Recomputes every figure on the sheet: the persona title and risk first, then one block per
	 * table, then the pending and live risk, and finally the customer-account balance. Each block
	 * rebuilds its own rows from source, so the blocks share only fromDate, toDate and decimals.
	 * Where firstElement or elementAt is read, a query that returns no rows throws
	 * NoSuchElementException, and values of another type than the cast expects throw
	 * ClassCastException.
	 */
	@Override
	public void refresh() {
		// -1 marks that no from date is set; each rated block checks for it and then looks up its
		// own earliest document date.
		long fromDate = -1L;
		if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty())
			fromDate = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate().getTimeInMillis();
		// Without a to date the period ends at the current moment, so ratings measure up to now.
		long toDate;
		if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty())
			toDate = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate().getTimeInMillis();
		else
			toDate = new GregorianCalendar().getTimeInMillis();

		// Number of decimals used for every amount shown; the cached value must be an Integer.
		int decimals = (Integer)ValueCache.getByName("decimales_precios_totales").getValue();
		
		long riskAmount = 0L;
		Vector entities = new Vector<>();
		// Column 0 is the persona name used in the title; column 1 is item 36, whose Long values
		// are summed into riskAmount.
		entities.add(new FilterCondition(PersonaTable.getPersonaTable().getNameField()));
		entities.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(36)));
		// This query is on the persona table itself, so source's current filter is applied
		// directly instead of through getFilteredRows.
		Vector rows = DatabaseSession.getInstance().queryFromStart((Section)PersonaTable.getPersonaTable(), entities, source.getCurrentFilter());
		// title lists the first two names, then "and more"
		StringBuilder sb = new StringBuilder();
		// Trace: one name "Ann" builds "Ann, ", which the trim below turns into "Ann."; two give
		// "Ann, Bob."; at the third row the trailing ", " is replaced by a space and the
		// lower-cased "yMas" text, and later rows add nothing to the title. riskAmount still sums
		// over every row.
		for(int x = 0; x < rows.size(); x++) {
			if(x < 2)
				sb.append(((Value)((Vector<?>)rows.elementAt(x)).firstElement()).asText()).append(", ");
			else if(x < 3)
				sb = new StringBuilder(sb.substring(0, sb.length() - 2) + " " + Messages.get("yMas").toLowerCase());
			riskAmount += (Long)((Value)((Vector<?>)rows.elementAt(x)).elementAt(1)).getValue();
		}
		// Drops the last two characters and ends the title with a full stop; an empty selection
		// leaves the title empty.
		if(sb.length() > 0)
			sb = new StringBuilder(sb.substring(0, sb.length() - 2) + ".");
		sheet.titleLabel.showValue(sb.toString());
		// riskAmount is shown through DecimalValue with the configured decimals rather than
		// through FixedPointMath.
		sheet.riesgoLabel.showValue((new DecimalValue(riskAmount, decimals)).asText());

		// The operation carries item 21 as its output field; the companion query with a null
		// operation is read below as IntValue counts.
		Cell2 amountOperation = new Cell2(4);
		amountOperation.leftOutput = new FilterCondition(BudgetDocument.getStandardInstance().getItem(21));
		
		Vector groups = new Vector<>();
		// Grouping by item 16 makes each result row start with the group key, a ReferenceValue,
		// followed by the aggregate in column 1.
		groups.add(new FilterCondition(BudgetDocument.getStandardInstance().getItem(16)));

		FilterList filter = new FilterList();
		filter.addCriterion((ListField)BudgetDocument.getStandardInstance().getItem(3), true);
		// Built the same way as budgetsListener's rows, so a figure and the listing opened from
		// its label use the same persona and date nodes.
		Vector budgetRows = new Vector<>(source.getFilteredRows(filter));
		if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
			CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
			budgetRows.add(new FilterNode(new FilterCondition(BudgetDocument.getStandardInstance().getItem(1)), date, 3));
		}
		if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
			CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
			budgetRows.add(new FilterNode(new FilterCondition(BudgetDocument.getStandardInstance().getItem(1)), date, 4));
		}
		
		// Both queries use the same groups and rows, so amounts and counts come back as separate
		// row sets keyed by the same item 16 values.
		Vector amounts = DatabaseSession.getInstance().queryByOperation(BudgetDocument.getStandardInstance(), amountOperation, groups, budgetRows);
		Vector counts = DatabaseSession.getInstance().queryByOperation((Section)BudgetDocument.getStandardInstance(), (Cell2)null, groups, budgetRows);
		
		long budget1 = 0, budget1Amount = 0, budget2 = 0, budget2Amount = 0, budget3 = 0, budget3Amount = 0;
		// Every group adds to budget1; key 1 also adds to budget2 and keys 3 to 7 add to budget3,
		// while any other key counts only in the total. Example: groups 1→4, 2→2 and 5→3 give
		// budget1 9, budget2 4 and budget3 3.
		for(Vector<?> row: (Vector<Vector<?>>)counts) {
			budget1 += ((IntValue)row.elementAt(1)).getInteger().intValue();
			switch(((ReferenceValue)row.elementAt(0)).getKey().getInteger().intValue()) {
				case 1:
					budget2 += ((IntValue)row.elementAt(1)).getInteger().intValue();
					break;
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					budget3 += ((IntValue)row.elementAt(1)).getInteger().intValue();
					break;
			}
		}
		// Same bucketing as the counts, summing DecimalValue amounts from column 1.
		for(Vector<?> row: (Vector<Vector<?>>)amounts) {
			budget1Amount += ((DecimalValue)row.elementAt(1)).getAmount();
			switch(((ReferenceValue)row.elementAt(0)).getKey().getInteger().intValue()) {
				case 1:
					budget2Amount += ((DecimalValue)row.elementAt(1)).getAmount();
					break;
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					budget3Amount += ((DecimalValue)row.elementAt(1)).getAmount();
					break;
			}
		}
			
		// without a start date the period begins at the earliest document
		long budgetFrom = fromDate;
		// The dates are sorted in memory by their first column and the earliest one becomes the
		// start; no matching budget makes the start 0, so years then spans back to time 0.
		if(budgetFrom == -1) {
			Vector dateColumns = new Vector<>();
			dateColumns.add(new FilterCondition(BudgetDocument.getStandardInstance().getItem(1)));
			Vector dates = DatabaseSession.getInstance().queryFromStart((Section)BudgetDocument.getStandardInstance(), dateColumns, budgetRows);
			if(dates.size() > 0) {
				Collections.sort(dates, Comparator.comparing(o -> (Comparable) ((Vector) o).firstElement()));
				budgetFrom = ((CalendarDate)(((Vector)dates.firstElement()).firstElement())).getTimeInMillis();
			} else
				budgetFrom = 0;
		}
		// milliseconds in a 365-day year
		float years = (toDate - budgetFrom) / 3.1536E10F;
		
		// Under half a year no rating is given and -1 is passed to showRating.
		if(years < 0.5f)
			sheet.presupuestosRating.showRating(-1);
		else {
			// the yearly average amount is rated against the configured star thresholds
			long average = FixedPointMath.fromMicros(Math.round(budget1Amount / years), decimals).getAmount();

			// Stars drop by one for each threshold above the average, checked from 5 down and
			// stopping at the first that is not above it, so the result is 0 to 5. Example:
			// presupuestos_5_estrella 1000, presupuestos_4_estrella 500 and an average of 600 give
			// 4 stars; an average below every threshold gives 0. Each threshold must be cached as
			// a Long.
			int stars = 5;
			if(((Long)ValueCache.getByName("presupuestos_5_estrella").getValue()).longValue() > average) {
				stars--;
				if(((Long)ValueCache.getByName("presupuestos_4_estrella").getValue()).longValue() > average) {
					stars--;
					if(((Long)ValueCache.getByName("presupuestos_3_estrella").getValue()).longValue() > average) {
						stars--;
						if(((Long)ValueCache.getByName("presupuestos_2_estrella").getValue()).longValue() > average) {
							stars--;
							if(((Long)ValueCache.getByName("presupuestos_1_estrella").getValue()).longValue() > average)
								stars--;
						}
					}
				}
			}
			sheet.presupuestosRating.showRating(stars);
		}
		// Counts are shown as plain numbers and amounts through FixedPointMath with the configured
		// decimals.
		sheet.presupuestosTotalQty.showValue(String.valueOf(budget1));
		sheet.presupuestosTotalAmount.showValue(FixedPointMath.fromMicros(budget1Amount, decimals).asText());
		sheet.presupuestosPendingQty.showValue(String.valueOf(budget2));
		sheet.presupuestosPendingAmount.showValue(FixedPointMath.fromMicros(budget2Amount, decimals).asText());
		sheet.presupuestosAcceptedQty.showValue(String.valueOf(budget3));
		sheet.presupuestosAcceptedAmount.showValue(FixedPointMath.fromMicros(budget3Amount, decimals).asText());

		// Orders are not grouped: the empty Vector passed as groups leaves the aggregate in column
		// 0 of each row.
		amountOperation = new Cell2(4);
		amountOperation.leftOutput = new FilterCondition(OrderDocument.getStandardInstance().getItem(21));
		
		filter = new FilterList();
		filter.addCriterion((ListField)OrderDocument.getStandardInstance().getItem(3), true);
		Vector orderRows = new Vector<>(source.getFilteredRows(filter));
		if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
			CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
			orderRows.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getItem(1)), date, 3));
		}
		if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
			CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
			orderRows.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getItem(1)), date, 4));
		}
		
		amounts = DatabaseSession.getInstance().queryByOperation(OrderDocument.getStandardInstance(), amountOperation, new Vector<>(), orderRows);
		counts = DatabaseSession.getInstance().queryByOperation((Section)OrderDocument.getStandardInstance(), (Cell2)null, new Vector<>(), orderRows);
		
		// The two billed-order conditions are appended only after the totals are queried, so the
		// totals see just the persona and date nodes while the filtered queries see all of them.
		orderRows.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getItem(65)), new LongValue(3), 1));
		orderRows.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getItem(16)), new TextValue("4,5"), 10));
		Vector filteredAmounts = DatabaseSession.getInstance().queryByOperation(OrderDocument.getStandardInstance(), amountOperation, new Vector<>(), orderRows);
		Vector filteredCounts = DatabaseSession.getInstance().queryByOperation((Section)OrderDocument.getStandardInstance(), (Cell2)null, new Vector<>(), orderRows);
		
		// Counts and amounts are summed over whatever rows the ungrouped queries return, for the
		// totals and for the billed figures separately.
		long order1 = 0, order1Amount = 0, order2 = 0, order2Amount = 0;
		for(Vector<?> row: (Vector<Vector<?>>)counts) {
			order1 += ((IntValue)row.elementAt(0)).getInteger().intValue();
		}
		for(Vector<?> row: (Vector<Vector<?>>)amounts) {
			order1Amount += ((DecimalValue)row.elementAt(0)).getAmount();
		}
		for(Vector<?> row: (Vector<Vector<?>>)filteredCounts) {
			order2 += ((IntValue)row.elementAt(0)).getInteger().intValue();
		}
		for(Vector<?> row: (Vector<Vector<?>>)filteredAmounts) {
			order2Amount += ((DecimalValue)row.elementAt(0)).getAmount();
		}
			
		long orderFrom = fromDate;
		if(orderFrom == -1) {
			// The two billed conditions are removed from the end so the earliest-date lookup
			// covers the same orders as the totals; this relies on them being the last two nodes
			// appended.
			orderRows.removeElementAt(orderRows.size() - 1);
			orderRows.removeElementAt(orderRows.size() - 1);
			Vector dateColumns = new Vector<>();
			dateColumns.add(new FilterCondition(OrderDocument.getStandardInstance().getItem(1)));
			Vector dates = DatabaseSession.getInstance().queryFromStart((Section)OrderDocument.getStandardInstance(), dateColumns, orderRows);
			if(dates.size() > 0) {
				Collections.sort(dates, Comparator.comparing(o -> (Comparable) ((Vector) o).firstElement()));
				orderFrom = ((CalendarDate)(((Vector)dates.firstElement()).firstElement())).getTimeInMillis();
			} else
				orderFrom = 0;
		}
		years = (toDate - orderFrom) / 3.1536E10F;
		
		if(years < 0.5f)
			sheet.pedidosRating.showRating(-1);
		else {
			long average = FixedPointMath.fromMicros(Math.round(order1Amount / years), decimals).getAmount();

			int stars = 5;
			// Same star ladder as for budgets, using the pedidos thresholds.
			if(((Long)ValueCache.getByName("pedidos_5_estrella").getValue()).longValue() > average) {
				stars--;
				if(((Long)ValueCache.getByName("pedidos_4_estrella").getValue()).longValue() > average) {
					stars--;
					if(((Long)ValueCache.getByName("pedidos_3_estrella").getValue()).longValue() > average) {
						stars--;
						if(((Long)ValueCache.getByName("pedidos_2_estrella").getValue()).longValue() > average) {
							stars--;
							if(((Long)ValueCache.getByName("pedidos_1_estrella").getValue()).longValue() > average)
								stars--;
						}
					}
				}
			}
			sheet.pedidosRating.showRating(stars);
		}
		
		sheet.pedidosQty.showValue(String.valueOf(order1));
		sheet.pedidosAmount.showValue(FixedPointMath.fromMicros(order1Amount, decimals).asText());
		sheet.pedidosBilledQty.showValue(String.valueOf(order2));
		sheet.pedidosBilledAmount.showValue(FixedPointMath.fromMicros(order2Amount, decimals).asText());

		// Same structure as the order block, against AlbaranView and with item 16 in 5,6 for the
		// billed figures.
		amountOperation = new Cell2(4);
		amountOperation.leftOutput = new FilterCondition(AlbaranView.getAlbaran().getItem(21));
		
		filter = new FilterList();
		filter.addCriterion((ListField)AlbaranView.getAlbaran().getItem(3), true);
		Vector albaranRows = new Vector<>(source.getFilteredRows(filter));
		if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
			CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
			albaranRows.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getItem(1)), date, 3));
		}
		if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
			CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
			albaranRows.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getItem(1)), date, 4));
		}
		
		amounts = DatabaseSession.getInstance().queryByOperation(AlbaranView.getAlbaran(), amountOperation, new Vector<>(), albaranRows);
		counts = DatabaseSession.getInstance().queryByOperation((Section)AlbaranView.getAlbaran(), (Cell2)null, new Vector<>(), albaranRows);
		
		// Appended after the totals are queried, like the order conditions, so only the billed
		// queries see them.
		albaranRows.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getItem(65)), new LongValue(3), 1));
		albaranRows.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getItem(16)), new TextValue("5,6"), 10));
		filteredAmounts = DatabaseSession.getInstance().queryByOperation(AlbaranView.getAlbaran(), amountOperation, new Vector<>(), albaranRows);
		filteredCounts = DatabaseSession.getInstance().queryByOperation((Section)AlbaranView.getAlbaran(), (Cell2)null, new Vector<>(), albaranRows);
		
		long albaran1 = 0, albaran1Amount = 0, albaran2 = 0, albaran2Amount = 0;
		for(Vector<?> row: (Vector<Vector<?>>)counts) {
			albaran1 += ((IntValue)row.elementAt(0)).getInteger().intValue();
		}
		for(Vector<?> row: (Vector<Vector<?>>)amounts) {
			albaran1Amount += ((DecimalValue)row.elementAt(0)).getAmount();
		}
		for(Vector<?> row: (Vector<Vector<?>>)filteredCounts) {
			albaran2 += ((IntValue)row.elementAt(0)).getInteger().intValue();
		}
		for(Vector<?> row: (Vector<Vector<?>>)filteredAmounts) {
			albaran2Amount += ((DecimalValue)row.elementAt(0)).getAmount();
		}
			
		long albaranFrom = fromDate;
		if(albaranFrom == -1) {
			// Removes the two billed conditions again before the earliest-date lookup.
			albaranRows.removeElementAt(albaranRows.size() - 1);
			albaranRows.removeElementAt(albaranRows.size() - 1);
			Vector dateColumns = new Vector<>();
			dateColumns.add(new FilterCondition(AlbaranView.getAlbaran().getItem(1)));
			Vector dates = DatabaseSession.getInstance().queryFromStart((Section)AlbaranView.getAlbaran(), dateColumns, albaranRows);
			if(dates.size() > 0) {
				Collections.sort(dates, Comparator.comparing(o -> (Comparable) ((Vector) o).firstElement()));
				albaranFrom = ((CalendarDate)(((Vector)dates.firstElement()).firstElement())).getTimeInMillis();
			} else
				albaranFrom = 0;
		}
		years = (toDate - albaranFrom) / 3.1536E10F;
		
		if(years < 0.5f)
			sheet.albaranesRating.showRating(-1);
		else {
			long average = FixedPointMath.fromMicros(Math.round(albaran1Amount / years), decimals).getAmount();

			int stars = 5;
			// Same star ladder, using the albaranes thresholds.
			if(((Long)ValueCache.getByName("albaranes_5_estrella").getValue()).longValue() > average) {
				stars--;
				if(((Long)ValueCache.getByName("albaranes_4_estrella").getValue()).longValue() > average) {
					stars--;
					if(((Long)ValueCache.getByName("albaranes_3_estrella").getValue()).longValue() > average) {
						stars--;
						if(((Long)ValueCache.getByName("albaranes_2_estrella").getValue()).longValue() > average) {
							stars--;
							if(((Long)ValueCache.getByName("albaranes_1_estrella").getValue()).longValue() > average)
								stars--;
						}
					}
				}
			}
			sheet.albaranesRating.showRating(stars);
		}
		
		sheet.albaranesQty.showValue(String.valueOf(albaran1));
		sheet.albaranesAmount.showValue(FixedPointMath.fromMicros(albaran1Amount, decimals).asText());
		sheet.albaranesBilledQty.showValue(String.valueOf(albaran2));
		sheet.albaranesBilledAmount.showValue(FixedPointMath.fromMicros(albaran2Amount, decimals).asText());

		// Same structure as the order block, but only one condition, item 65 in 1,2 with code 10,
		// separates the collected figures from the totals.
		amountOperation = new Cell2(4);
		amountOperation.leftOutput = new FilterCondition(InvoiceListView.getInvoiceView().getItem(21));
		
		filter = new FilterList();
		filter.addCriterion((ListField)InvoiceListView.getInvoiceView().getItem(3), true);
		Vector facturaRows = new Vector<>(source.getFilteredRows(filter));
		if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
			CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
			facturaRows.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(1)), date, 3));
		}
		if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
			CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
			facturaRows.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(1)), date, 4));
		}
		
		amounts = DatabaseSession.getInstance().queryByOperation(InvoiceListView.getInvoiceView(), amountOperation, new Vector<>(), facturaRows);
		counts = DatabaseSession.getInstance().queryByOperation((Section)InvoiceListView.getInvoiceView(), (Cell2)null, new Vector<>(), facturaRows);
		
		facturaRows.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(65)), new TextValue("1,2"), 10));
		filteredAmounts = DatabaseSession.getInstance().queryByOperation(InvoiceListView.getInvoiceView(), amountOperation, new Vector<>(), facturaRows);
		filteredCounts = DatabaseSession.getInstance().queryByOperation((Section)InvoiceListView.getInvoiceView(), (Cell2)null, new Vector<>(), facturaRows);
		
		long factura1 = 0, factura1Amount = 0, factura2 = 0, factura2Amount = 0;
		for(Vector<?> row: (Vector<Vector<?>>)counts) {
			factura1 += ((IntValue)row.elementAt(0)).getInteger().intValue();
		}
		for(Vector<?> row: (Vector<Vector<?>>)amounts) {
			factura1Amount += ((DecimalValue)row.elementAt(0)).getAmount();
		}
		for(Vector<?> row: (Vector<Vector<?>>)filteredCounts) {
			factura2 += ((IntValue)row.elementAt(0)).getInteger().intValue();
		}
		for(Vector<?> row: (Vector<Vector<?>>)filteredAmounts) {
			factura2Amount += ((DecimalValue)row.elementAt(0)).getAmount();
		}
			
		long facturaFrom = fromDate;
		if(facturaFrom == -1) {
			// Only one node was appended, so only one is removed before the earliest-date lookup.
			facturaRows.removeElementAt(facturaRows.size() - 1);
			Vector dateColumns = new Vector<>();
			dateColumns.add(new FilterCondition(InvoiceListView.getInvoiceView().getItem(1)));
			Vector dates = DatabaseSession.getInstance().queryFromStart((Section)InvoiceListView.getInvoiceView(), dateColumns, facturaRows);
			if(dates.size() > 0) {
				Collections.sort(dates, Comparator.comparing(o -> (Comparable) ((Vector) o).firstElement()));
				facturaFrom = ((CalendarDate)(((Vector)dates.firstElement()).firstElement())).getTimeInMillis();
			} else
				facturaFrom = 0;
		}
		years = (toDate - facturaFrom) / 3.1536E10F;
		
		if(years < 0.5f)
			sheet.facturasRating.showRating(-1);
		else {
			long average = FixedPointMath.fromMicros(Math.round(factura1Amount / years), decimals).getAmount();

			int stars = 5;
			// Same star ladder, using the facturas thresholds.
			if(((Long)ValueCache.getByName("facturas_5_estrella").getValue()).longValue() > average) {
				stars--;
				if(((Long)ValueCache.getByName("facturas_4_estrella").getValue()).longValue() > average) {
					stars--;
					if(((Long)ValueCache.getByName("facturas_3_estrella").getValue()).longValue() > average) {
						stars--;
						if(((Long)ValueCache.getByName("facturas_2_estrella").getValue()).longValue() > average) {
							stars--;
							if(((Long)ValueCache.getByName("facturas_1_estrella").getValue()).longValue() > average)
								stars--;
						}
					}
				}
			}
			sheet.facturasRating.showRating(stars);
		}
		
		sheet.facturasQty.showValue(String.valueOf(factura1));
		sheet.facturasAmount.showValue(FixedPointMath.fromMicros(factura1Amount, decimals).asText());
		sheet.facturasCollectedQty.showValue(String.valueOf(factura2));
		sheet.facturasCollectedAmount.showValue(FixedPointMath.fromMicros(factura2Amount, decimals).asText());

		// Collections aggregate item 6 and group by item 8; this block has no rating and no
		// earliest-date lookup.
		amountOperation = new Cell2(4);
		amountOperation.leftOutput = new FilterCondition(CollectionsList.getInstance().getItem(6));
		
		groups = new Vector<>();
		groups.add(new FilterCondition(CollectionsList.getInstance().getItem(8)));
		filter = new FilterList();
		filter.addCriterion((ListField)CollectionsList.getInstance().getItem(1), true);
		Vector collectionRows = new Vector<>(source.getFilteredRows(filter));
		if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
			CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
			collectionRows.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getItem(2)), date, 3));
		}
		if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
			CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
			collectionRows.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getItem(2)), date, 4));
		}
		
		amounts = DatabaseSession.getInstance().queryByOperation(CollectionsList.getInstance(), amountOperation, groups, collectionRows);
		counts = DatabaseSession.getInstance().queryByOperation((Section)CollectionsList.getInstance(), (Cell2)null, groups, collectionRows);

		// Item 4 against today with code 8 selects the overdue set; it is queried without
		// grouping, so its aggregate sits in column 0.
		collectionRows.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getItem(4)), new CalendarDate(true), 8));
		filteredAmounts = DatabaseSession.getInstance().queryByOperation(CollectionsList.getInstance(), amountOperation, new Vector<>(), collectionRows);
		filteredCounts = DatabaseSession.getInstance().queryByOperation((Section)CollectionsList.getInstance(), (Cell2)null, new Vector<>(), collectionRows);
		
		long plazos = 0, plazosAmount = 0, plazos1 = 0, plazos1Amount = 0, plazos2 = 0, plazos2Amount = 0, plazos3 = 0, plazos3Amount = 0;
		// Every status group adds to plazos; key 4 also goes to plazos2 and key 5 to plazos3, and
		// any other key counts only in the total.
		for(Vector<?> row: (Vector<Vector<?>>)counts) {
			plazos += ((IntValue)row.elementAt(1)).getInteger().intValue();
			switch(((ReferenceValue)row.elementAt(0)).getKey().getInteger().intValue()) {
				case 4:
					plazos2 += ((IntValue)row.elementAt(1)).getInteger().intValue();
					break;
				case 5:
					plazos3 += ((IntValue)row.elementAt(1)).getInteger().intValue();
					break;
			}
		}
		for(Vector<?> row: (Vector<Vector<?>>)amounts) {
			plazosAmount += ((DecimalValue)row.elementAt(1)).getAmount();
			switch(((ReferenceValue)row.elementAt(0)).getKey().getInteger().intValue()) {
				case 4:
					plazos2Amount += ((DecimalValue)row.elementAt(1)).getAmount();
					break;
				case 5:
					plazos3Amount += ((DecimalValue)row.elementAt(1)).getAmount();
					break;
			}
		}
		for(Vector<?> row: (Vector<Vector<?>>)filteredCounts) {
			plazos1 += ((IntValue)row.elementAt(0)).getInteger().intValue();
		}
		for(Vector<?> row: (Vector<Vector<?>>)filteredAmounts) {
			plazos1Amount += ((DecimalValue)row.elementAt(0)).getAmount();
		}
			
		// The overdue labels show the date-filtered plazos1, the cobrosTotal labels the key-4
		// group and the cobrosRemaining labels the key-5 group.
		sheet.cobrosQty.showValue(String.valueOf(plazos));
		sheet.cobrosAmount.showValue(FixedPointMath.fromMicros(plazosAmount, decimals).asText());
		sheet.cobrosOverdueQty.showValue(String.valueOf(plazos1));
		sheet.cobrosOverdueAmount.showValue(FixedPointMath.fromMicros(plazos1Amount, decimals).asText());
		sheet.cobrosTotalQty.showValue(String.valueOf(plazos2));
		sheet.cobrosTotalAmount.showValue(FixedPointMath.fromMicros(plazos2Amount, decimals).asText());
		sheet.cobrosRemainingQty.showValue(String.valueOf(plazos3));
		sheet.cobrosRemainingAmount.showValue(FixedPointMath.fromMicros(plazos3Amount, decimals).asText());

		// The pending risk starts from delivery notes whose item 65 equals 1; unlike the blocks
		// above, these risk queries ignore the date selector and use only source's rows.
		filter = new FilterList();
		filter.addCriterion((ListField)AlbaranView.getAlbaran().getItem(3), true);
		amountOperation = new Cell2(4);
		amountOperation.leftOutput = new FilterCondition(AlbaranView.getAlbaran().getItem(21));
		rows = new Vector<>(source.getFilteredRows(filter));
		rows.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getItem(65)), new LongValue(1)));
		// Reads the first value of the first row as a Long, so the query must return at least one
		// row and a Long value.
		long pendingAmount = (Long)((Value)((Vector<?>)DatabaseSession.getInstance().queryByOperation(AlbaranView.getAlbaran(), amountOperation, new Vector<>(), rows).firstElement()).firstElement()).getValue();

		// Adds the item 21 total of the selected personas' invoices; the next query subtracts
		// their item 66 total.
		filter = new FilterList();
		filter.addCriterion((ListField)InvoiceListView.getInvoiceView().getItem(3), true);
		amountOperation = new Cell2(4);
		amountOperation.leftOutput = new FilterCondition(InvoiceListView.getInvoiceView().getItem(21));
		rows = new Vector<>(source.getFilteredRows(filter));
		pendingAmount += (Long)((Value)((Vector<?>)DatabaseSession.getInstance().queryByOperation(InvoiceListView.getInvoiceView(), amountOperation, new Vector<>(), rows).firstElement()).firstElement()).getValue();

		amountOperation = new Cell2(4);
		amountOperation.leftOutput = new FilterCondition(InvoiceListView.getInvoiceView().getItem(66));
		// Reuses the invoice filter but builds a fresh row Vector for the second operation.
		rows = new Vector<>(source.getFilteredRows(filter));
		pendingAmount -= (Long)((Value)((Vector<?>)DatabaseSession.getInstance().queryByOperation(InvoiceListView.getInvoiceView(), amountOperation, new Vector<>(), rows).firstElement()).firstElement()).getValue();

		filter = new FilterList();
		filter.addCriterion((ListField)CollectionsList.getInstance().getItem(1), true);
		rows = new Vector<>(source.getFilteredRows(filter));
		// The keys of the selected personas' collections are fetched first, and the detail query
		// below filters the collection table by those keys.
		Vector collectionIds = DatabaseSession.getInstance().queryUnsorted(CollectionsList.getInstance(), rows);
		Vector columns = new Vector<>();
		columns.add(new FilterCondition(CollectionsList.getInstance().getItem(4)));
		// productFilter chains collection item 11 and remittance item 6, so that column 1 reads
		// item 15 of the financial product reached through them; the loops read it as an Integer
		// number of days.
		FilterList productFilter = new FilterList();
		productFilter.addCriterion((ListField)CollectionsList.getInstance().getItem(11), true);
		productFilter.addCriterion((ListField)CollectionRemittance.findInstance().getItem(6), true);
		columns.add(new FilterCondition(FinancialProductTable.instance().getItem(15), productFilter));
		// Column order matters to both loops: 0 is the maturity date (item 4), 1 the product days,
		// 2 item 17 read as the pending amount, 3 item 6 read as the amount.
		columns.add(new FilterCondition(CollectionsList.getInstance().getItem(17)));
		columns.add(new FilterCondition(CollectionsList.getInstance().getItem(6)));
		Vector keyFilter = new Vector<>();
		keyFilter.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getKeyField()), collectionIds));
		Vector data = DatabaseSession.getInstance().queryFromStart((Section)CollectionsList.getInstance(), columns, keyFilter);
		// collections due before today minus the product's days are taken off the pending amount
		for(Vector<?> row: (Vector<Vector<?>>)data) {
			CalendarDate maturity = (CalendarDate)row.elementAt(0);
			int days = (Integer)((Value)row.elementAt(1)).getValue();
			DecimalValue pending = (DecimalValue)row.elementAt(2);
			// limit is today minus the product's days. Example: days 3 with today the 10th gives
			// the 7th; a row maturing on the 5th with pending 200 lowers pendingAmount by 200,
			// while one maturing on the 8th is left alone. Rows with zero pending never change it.
			CalendarDate limit = new CalendarDate(true).addDays(-days);
			if(pending.getAmount().longValue() != 0L && maturity.compareDate(limit) < 0)
				pendingAmount -= pending.getAmount();
		}
		sheet.riesgoPendienteLabel.showValue((new DecimalValue(pendingAmount, decimals)).asText());
		
		// The live amount takes the other side of the same limit: rows maturing on or after today
		// minus their days add their column-3 amount when it is nonzero, so each row falls on only
		// one side of its limit.
		long liveAmount = 0;
		for(Vector<?> row: (Vector<Vector<?>>)data) {
			CalendarDate maturity = (CalendarDate)row.elementAt(0);
			int days = (Integer)((Value)row.elementAt(1)).getValue();
			DecimalValue amount = (DecimalValue)row.elementAt(3);
			CalendarDate limit = new CalendarDate(true).addDays(-days);
			if(amount.getAmount().longValue() != 0L && maturity.compareDate(limit) >= 0)
				liveAmount += amount.getAmount();
		}
		sheet.riesgoVivoLabel.showValue((new DecimalValue(liveAmount, decimals)).asText());
		// The total risk is the adjusted pending amount plus the live amount.
		sheet.riesgoTotalLabel.showValue((new DecimalValue(pendingAmount + liveAmount, decimals)).asText());

		// Contracts group item 16 like budgets, with key 2 as an extra bucket.
		amountOperation = new Cell2(4);
		amountOperation.leftOutput = new FilterCondition(ContractDocument.getStandard().getItem(21));
		
		groups = new Vector<>();
		groups.add(new FilterCondition(ContractDocument.getStandard().getItem(16)));

		filter = new FilterList();
		filter.addCriterion((ListField)ContractDocument.getStandard().getItem(3), true);
		Vector contratoRows = new Vector<>(source.getFilteredRows(filter));
		if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
			CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
			contratoRows.add(new FilterNode(new FilterCondition(ContractDocument.getStandard().getItem(1)), date, 3));
		}
		if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
			CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
			contratoRows.add(new FilterNode(new FilterCondition(ContractDocument.getStandard().getItem(1)), date, 4));
		}
		
		amounts = DatabaseSession.getInstance().queryByOperation(ContractDocument.getStandard(), amountOperation, groups, contratoRows);
		counts = DatabaseSession.getInstance().queryByOperation((Section)ContractDocument.getStandard(), (Cell2)null, groups, contratoRows);
		
		long contrato1 = 0, contrato1Amount = 0, contrato2 = 0, contrato2Amount = 0, contrato3 = 0, contrato3Amount = 0, contrato4 = 0, contrato4Amount = 0;
		// Example: groups 1→3, 2→1 and 4→2 give contrato1 6, contrato2 3, contrato4 1 and
		// contrato3 2; keys outside 1 to 7 count only in contrato1.
		for(Vector<?> row: (Vector<Vector<?>>)counts) {
			contrato1 += ((IntValue)row.elementAt(1)).getInteger().intValue();
			switch(((ReferenceValue)row.elementAt(0)).getKey().getInteger().intValue()) {
				case 1:
					contrato2 += ((IntValue)row.elementAt(1)).getInteger().intValue();
					break;
				case 2:
					contrato4 += ((IntValue)row.elementAt(1)).getInteger().intValue();
					break;
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					contrato3 += ((IntValue)row.elementAt(1)).getInteger().intValue();
					break;
			}
		}
		for(Vector<?> row: (Vector<Vector<?>>)amounts) {
			contrato1Amount += ((DecimalValue)row.elementAt(1)).getAmount();
			switch(((ReferenceValue)row.elementAt(0)).getKey().getInteger().intValue()) {
				case 1:
					contrato2Amount += ((DecimalValue)row.elementAt(1)).getAmount();
					break;
				case 2:
					contrato4Amount += ((DecimalValue)row.elementAt(1)).getAmount();
					break;
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					contrato3Amount += ((DecimalValue)row.elementAt(1)).getAmount();
					break;
			}
		}
			
		long contratoFrom = fromDate;
		// Nothing was appended to contratoRows after the aggregate queries, so the earliest-date
		// lookup uses them unchanged.
		if(contratoFrom == -1) {
			Vector dateColumns = new Vector<>();
			dateColumns.add(new FilterCondition(ContractDocument.getStandard().getItem(1)));
			Vector dates = DatabaseSession.getInstance().queryFromStart((Section)ContractDocument.getStandard(), dateColumns, contratoRows);
			if(dates.size() > 0) {
				Collections.sort(dates, Comparator.comparing(o -> (Comparable) ((Vector) o).firstElement()));
				contratoFrom = ((CalendarDate)(((Vector)dates.firstElement()).firstElement())).getTimeInMillis();
			} else
				contratoFrom = 0;
		}
		years = (toDate - contratoFrom) / 3.1536E10F;
		
		if(years < 0.5f)
			sheet.contratosRating.showRating(-1);
		else {
			long average = FixedPointMath.fromMicros(Math.round(contrato1Amount / years), decimals).getAmount();

			int stars = 5;
			// Same star ladder, using the contratos thresholds.
			if(((Long)ValueCache.getByName("contratos_5_estrella").getValue()).longValue() > average) {
				stars--;
				if(((Long)ValueCache.getByName("contratos_4_estrella").getValue()).longValue() > average) {
					stars--;
					if(((Long)ValueCache.getByName("contratos_3_estrella").getValue()).longValue() > average) {
						stars--;
						if(((Long)ValueCache.getByName("contratos_2_estrella").getValue()).longValue() > average) {
							stars--;
							if(((Long)ValueCache.getByName("contratos_1_estrella").getValue()).longValue() > average)
								stars--;
						}
					}
				}
			}
			sheet.contratosRating.showRating(stars);
		}
		
		sheet.contratosQty.showValue(String.valueOf(contrato1));
		sheet.contratosAmount.showValue(FixedPointMath.fromMicros(contrato1Amount, decimals).asText());
		sheet.contratosActiveQty.showValue(String.valueOf(contrato2));
		sheet.contratosActiveAmount.showValue(FixedPointMath.fromMicros(contrato2Amount, decimals).asText());
		sheet.contratosEndedQty.showValue(String.valueOf(contrato3));
		sheet.contratosEndedAmount.showValue(FixedPointMath.fromMicros(contrato3Amount, decimals).asText());
		sheet.contratosPendingQty.showValue(String.valueOf(contrato4));
		sheet.contratosPendingAmount.showValue(FixedPointMath.fromMicros(contrato4Amount, decimals).asText());

		filter = new FilterList();
		filter.addCriterion((ListField)IncidentModule.getInstance().getItem(1), true);
		Vector incidentRows = new Vector<>(source.getFilteredRows(filter));
		if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
			CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
			incidentRows.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getItem(9)), date, 3));
		}
		if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
			CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
			incidentRows.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getItem(9)), date, 4));
		}
		
		// Incidents are only counted; countFor returns the number of rows that match the nodes.
		long incidencias = DatabaseSession.getInstance().countFor(IncidentModule.getInstance(), incidentRows);

		// Appended after the first count, so both counts share the persona and date nodes and only
		// the second is narrowed.
		incidentRows.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getItem(13)), null, 12));
		long incidencias1 = DatabaseSession.getInstance().countFor(IncidentModule.getInstance(), incidentRows);

		sheet.incidenciasQty.showValue(String.valueOf(incidencias));
		sheet.incidenciasOpenQty.showValue(String.valueOf(incidencias1));

		filter = new FilterList();
		filter.addCriterion((ListField)ProjectTable.getInstance().getItem(6), true);
		Vector projectRows = new Vector<>(source.getFilteredRows(filter));
		if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).isEmpty()) {
			CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(0)).getDate();
			projectRows.add(new FilterNode(new FilterCondition(ProjectTable.getInstance().getItem(10)), date, 3));
		}
		if(!((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).isEmpty()) {
			CalendarDate date = ((ShortcutDatePanel)sheet.dateSelector.getFields().elementAt(1)).getDate();
			projectRows.add(new FilterNode(new FilterCondition(ProjectTable.getInstance().getItem(10)), date, 4));
		}
		// Projects are counted like incidents, with the item 8 node appended only for the second
		// count.
		long proyectos = DatabaseSession.getInstance().countFor(ProjectTable.getInstance(), projectRows);
		projectRows.add(new FilterNode(new FilterCondition(ProjectTable.getInstance().getItem(8)), new LongValue(1)));
		long proyectos1 = DatabaseSession.getInstance().countFor(ProjectTable.getInstance(), projectRows);
		sheet.proyectosQty.showValue(String.valueOf(proyectos));
		sheet.proyectosActiveQty.showValue(String.valueOf(proyectos1));

		// Reset before the lookup so the listeners never act on codes from an earlier refresh when
		// this one finds none.
		clientNames = "";
		if(defaultAccount != null && defaultAccount.getLong() >= 1) {
			Vector accountColumns = new Vector<>();
			accountColumns.add(new FilterCondition(AccountingTable.getInstance().getAuxiliaryField()));
			accountColumns.add(new FilterCondition(AccountingTable.getInstance().getNameField()));
			// Reads the default accounting's auxiliary field and name; a null result shows a zero
			// balance and leaves contabilidadLabel as it was.
			Vector account = DatabaseSession.getInstance().queryByAgent(AccountingTable.getInstance(), accountColumns, defaultAccount);
			if(account == null)
				sheet.saldoClientesLabel.showValue(FixedPointMath.fromMicros(0, decimals).asText());
			else {
				sheet.contabilidadLabel.showValue("[" + ((Value)account.firstElement()).asText() + "] " + ((Value)account.elementAt(1)).asText());
				// name is the prefix for customer account codes, built from the
				// cont_fac_cuenta_clientes setting and the account table's auxiliary field; each
				// persona's auxiliary value is appended to it below.
				String name = InvoiceAccounting.formatAccountCode(ValueCache.getByName("cont_fac_cuenta_clientes").asText(), AccountTable.getInstance().getAuxiliaryField());
				entities = new Vector<>();
				entities.add(new FilterCondition(PersonaTable.getPersonaTable().getAuxiliaryField()));
				rows = DatabaseSession.getInstance().queryFromStart((Section)PersonaTable.getPersonaTable(), entities, source.getCurrentFilter());
				sb = new StringBuilder();
				// Each persona yields one masked code, and the codes are joined with ", " and then
				// stripped of the trailing separator, the same comma-list form used for the
				// account filter.
				for(Vector<?> row: (Vector<Vector<?>>)rows)
					sb.append(MaskFormatter2.formatWithMask(name + ((Value)row.firstElement()).asText(), AccountTable.getInstance().getAuxiliaryField())).append(", ");
				if(sb.length() > 0)
					sb = new StringBuilder(sb.substring(0, sb.length() - 2));
				entities = new Vector<>();
				entities.add(new FilterCondition(AccountTable.getInstance().getAuxiliaryField()));
				entities.add(new FilterCondition(AccountTable.getInstance().getItem(19)));
				entities.add(new FilterCondition(AccountTable.getInstance().getKeyField()));
				rows = new Vector<>();
				// The joined codes are matched with code 5, the form the account listener reuses,
				// and the next node restricts the rows to accounts whose item 0 is the default
				// accounting.
				rows.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAuxiliaryField()), new TextValue(sb.toString()), 5));
				rows.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getItem(0)), defaultAccount));
				rows = DatabaseSession.getInstance().queryFromStart((Section)AccountTable.getInstance(), entities, rows);
				long balance = 0;
				// balance sums item 19 over the matching accounts; each code is added to
				// clientNames, and selectedAccount keeps the key of the last row, which is the
				// only row when one account matches.
				for(Vector<?> row: (Vector<Vector<?>>)rows) {
					balance += ((DecimalValue)row.elementAt(1)).getAmount();
					clientNames += ((Value)row.elementAt(0)).asText() + ", ";
					selectedAccount = (LongValue)row.elementAt(2);
				}
				if(clientNames.length() > 0)
					clientNames = clientNames.substring(0, clientNames.length() - 2);
				sheet.saldoClientesLabel.showValue(FixedPointMath.fromMicros(balance, decimals).asText());
			}
		} else {
			// Without a usable default accounting the label shows the formatted message, the
			// balance is zero and clientNames stays empty.
			sheet.contabilidadLabel.showValue(Messages.format("noHay1PorDefecto", new String[] { Messages.get("contabilidad") }));
			sheet.saldoClientesLabel.showValue(FixedPointMath.fromMicros(0, decimals).asText());
		}
	}

	/**
	 * Has no effect on this window.
	 */
	@Override
	public void setReadOnly(boolean readOnly) {
	}

	/**
	 * Has no effect on this window.
	 */
	@Override
	public void setMode(int mode) {
	}

	/**
	 * Has no effect; the persona source is fixed when the panel is built.
	 */
	@Override
	public void setSource(ComponentPanel panel) {
	}

	/**
	 * Forwards the flag to the sheet's lock state and does nothing else with it.
	 */
	@Override
	public void setVisible(boolean locked) {
		sheet.setLocked(locked);
	}

	/**
	 * Changes only the sheet's editability; the constructor calls this to turn editing off.
	 */
	@Override
	public void setEnabled(boolean editable) {
		sheet.setEditable(editable);
	}

	/**
	 * The dashboard itself serves as this window's panel.
	 */
	@Override
	public WatermarkedPanel getPanel() {
		return sheet;
	}
}
