/*
 * Window for VAT reporting with seven modes held in mode: the VAT summary (0), the output and
 * input VAT registers (1, 2), the 347 listing (3), SII sending (4), SII query (5) and withholdings
 * (6). The constructor resolves the accounting to show, builds and places every table, option
 * panel and SII grid, and ends with configureView, which sets the mode's columns, filter tabs,
 * toolbar buttons and default date range but loads no data. refresh, called by the accounting
 * chooser's listener and by the SII actions, runs the mode's loader, which queries through read
 * and fills accountingCriteria, the summary tables or the SII tables. Option changes re-run
 * configureView, and refreshStates recomputes which controls are usable from mode, locked, active
 * and the selected options. setSource offers the modes in a popup according to permissions, and
 * setReadOnly prints the current listing together with a description of its filters.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.compile.AccountChooser;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.forms.panels.ReadAddressPanel;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.BankEntryTable;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.ui.field.ShortcutDatePanel;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.ChartToolBar2;
import com.taltetec.G4100.ui.panels.ColoredLabel;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.TabbedPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.compile.AccountChooser;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.settings2.SettingsGroup;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.CreditorsTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.layout.WrapFlowLayout;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.SwingConstants;
import com.taltetec.G4100.compile.AccountChooser;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.tables.PurchaseInvoiceBreakdownDef;
import com.taltetec.G4100.tables.ExpenseInvoiceBreakdownDef;
import com.taltetec.G4100.tables.SalesInvoiceBreakdownDef;
import com.taltetec.G4100.tables.VatLines;
import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.compile.AccountChooser;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.sync.ReportFileWriter;
import com.taltetec.G4100.sync.SiiSender;
import com.taltetec.G4100.theme.ThemeManager;
import java.util.GregorianCalendar;
import javax.swing.SwingUtilities;
import com.taltetec.G4100.compile.AccountChooser;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TipoApartados;
import com.taltetec.G4100.tables.ValidVatTable;
import com.taltetec.G4100.datetime.BooleanValue;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.TreeMap;

public class IvaDeclarationModel extends ActionWindow {
	/**
	 * Root of the window: getPanel returns it, and configureView reaches it as newFieldPanel to
	 * refresh the layout after a mode change. The header goes to the north and the column of
	 * tables and labels to the centre.
	 */
	WatermarkedPanel mainPanel = new WatermarkedPanel();

	/**
	 * Holds the active filter view to the north, the options panel in the centre and the SII
	 * option panels to the south. configureView, through the alias filtersPanel, removes the three
	 * invoice-side filter views from here and adds back the one the mode needs.
	 */
	WatermarkedPanel baseTable = new WatermarkedPanel();

	/**
	 * Options for modes 0 to 3 and 6: source, dates, rate choices, received kinds, holder kind and
	 * the 347 amount. refreshStates makes it usable only in those modes and only while not locked.
	 */
	WatermarkedPanel inputPanel = new WatermarkedPanel();

	/**
	 * SII sending options, the lower date bound and the presented state; refreshStates makes it
	 * usable only in mode 4.
	 */
	WatermarkedPanel managementPanel = new WatermarkedPanel();

	/**
	 * SII query options, the period (year and month) and the NIF; refreshStates makes it usable
	 * only in mode 5.
	 */
	WatermarkedPanel confirmPanel = new WatermarkedPanel();

	/**
	 * Its status label carries the mode's title, which setReadOnly also uses as the start of the
	 * report title. configureView clears its buttons and then adds the 347 file, SII send or SII
	 * delete button that the mode needs.
	 */
	ChartToolBar2 windowToolBar = new ChartToolBar2(this);

	/**
	 * Filters on the journal entries. accountingConditions and applyRow add its rows, joined to
	 * each queried line, and it is usable only in modes 0 to 3 with the accounting option.
	 */
	FilterPanel accountSelector = new FilterPanel(JournalEntries.getInstance());

	FilterPanel salesInvoiceSelector = new FilterPanel(InvoiceListView.getInvoiceView());

	FilterPanel purchaseInvoiceSelector = new FilterPanel(PurchaseInvoice.getInstance());

	FilterPanel expenseInvoiceSelector = new FilterPanel(ExpenseInvoiceTable.getInstance());

	FilterPanel bankEntrySelector = new FilterPanel(BankEntryTable.getInstance());

	/**
	 * The accounting whose entries the accounting-based figures read. Its change listener
	 * refreshes the view, and configureView may move it to the exercise that covers the from date.
	 */
	AccountChooser accountChooser;

	/**
	 * Shared listing of modes 1, 2, 3 and 6. configureView replaces its columns for each mode, the
	 * loaders fill it, its double-click opens records according to the mode, and setReadOnly
	 * prints it.
	 */
	DataTablePanel2 accountingCriteria;

	/**
	 * A tab panel whose tabs are hidden and which holds the filter views as pages. After the
	 * constructor it is also reached as ivaAmountField.
	 */
	TabbedPanel backButton;

	/**
	 * Built as the tab panel of the four SII grids. The constructor hands that panel to siiTabs
	 * and then points this field at backButton, so from configureView on it means the filter tabs.
	 */
	TabbedPanel ivaAmountField;

	/**
	 * Source choice, in one button group with accountingOption: when selected, the figures come
	 * from the invoices' breakdowns; otherwise they come from the accounting's VAT lines.
	 */
	RadioButtonField clientSelection;

	RadioButtonField accountingOption;

	/**
	 * fromDate and toDate bound every listing in modes 0 to 3 and 6. configureView fills in
	 * default values when it is called with withDates.
	 */
	ShortcutDatePanel fromDate;

	ShortcutDatePanel toDate;

	WatermarkedPanel dateRangePanel;

	/**
	 * Output VAT groups of the summary, sections 1 and 2, with the deductible column hidden.
	 */
	DataTablePanel2 incomeTable;

	/**
	 * Input VAT groups of the summary, section 3 onwards, including the deductible column.
	 */
	DataTablePanel2 expenseTable;

	/**
	 * Reached as firstSumLabel after construction; showSummary writes the total accrued VAT into
	 * it.
	 */
	ColoredLabel baseColumn;

	/**
	 * Reached as secondSumLabel after construction; showSummary writes the total deductible VAT
	 * into it.
	 */
	ColoredLabel inputVatLabel;

	/**
	 * showSummary rewrites this caption with accrued minus deductible, and configureView resets it
	 * to the bare legend.
	 */
	ColoredLabel resultLabel;

	/**
	 * The three rate options form one button group: all rates, only the rates of the valid VAT
	 * table, or only its active ones. validRates turns the choice into the set that rateListed
	 * checks.
	 */
	RadioButtonField allIvas = new RadioButtonField(Messages.get("todosLosIVAS"));

	RadioButtonField onlyValidVats = new RadioButtonField(Messages.get("soloIVASValidos"));

	RadioButtonField activeValidIvas = new RadioButtonField(Messages.get("soloIVASValidosActivos"));

	/**
	 * When unchecked, lines with a zero rate are left out of both registers, whatever rate option
	 * is chosen.
	 */
	CheckBoxPanel exemptBases = new CheckBoxPanel(Messages.get("basesExentas"));

	CheckBoxPanel separateIva = new CheckBoxPanel(Messages.get("separarIVA"));

	/**
	 * purchases, expenses and financialExpenses choose which received documents the input register
	 * reads. Withholdings use the first two, and never read bank entries.
	 */
	CheckBoxPanel purchases = new CheckBoxPanel(Messages.get("compras"));

	CheckBoxPanel expenses = new CheckBoxPanel(Messages.get("gastos"));

	CheckBoxPanel financialExpenses = new CheckBoxPanel(Messages.get("gastosFinancieros"));

	/**
	 * In the input register, the VAT column shows the deductible VAT instead of the full VAT.
	 */
	CheckBoxPanel deductibleIva = new CheckBoxPanel(Messages.get("ivaDeducible"));

	HelpLabel amountField = new HelpLabel(Messages.get("importe"));

	/**
	 * Threshold of the 347 listing. showOperations347 keeps the holders whose absolute yearly
	 * total is above the absolute value of this threshold.
	 */
	DecimalEntryField amountFormat = new DecimalEntryField(((Integer) ValueCache.getByName("decimales_precios_totales").getValue()).intValue());

	/**
	 * clientOption, providers and creditorOption, in one button group, set the holder kind of the
	 * 347. The choice also picks the filter view, the invoice table and, with the accounting
	 * source, the account group.
	 */
	RadioButtonField clientOption = new RadioButtonField(Messages.get("clientes"));

	RadioButtonField providers = new RadioButtonField(Messages.get("proveedores"));

	RadioButtonField creditorOption = new RadioButtonField(Messages.get("acreedores"));

	/**
	 * When checked, the 347 merges holders that share a non-blank NIF into one row, and a
	 * double-click lists invoices by that NIF.
	 */
	CheckBoxPanel byNifCheckBox = new CheckBoxPanel(Messages.format("unirPor1", new String[] { Messages.get("nif") }));

	RadioButtonField optionField;

	RadioButtonField managedFlag;

	RadioButtonField otherOptionField;

	/**
	 * Lower bound of the SII sending grids' date; loadSiiGrid uses it only when it is not empty.
	 */
	ShortcutDatePanel dateFilter;

	/**
	 * SII sending grids, one for each book. loadSiiGrid sets their filters, and the send button
	 * reads their checked keys.
	 */
	SortableTable invoicesGrid;

	SortableTable purchaseInvoicesGrid;

	SortableTable expenseInvoicesGrid;

	SortableTable financeSiiQuery;

	IntegerField numberField;

	IntegerField monthField;

	ReadAddressPanel nifField;

	/**
	 * SII query results, issued (expeditedTable) and received (expenseLines), filled by reload;
	 * their checked rows feed the delete action.
	 */
	DataTablePanel2 expeditedTable;

	DataTablePanel2 expenseLines;

	/**
	 * Precision of every amount that money builds. It is read once, when the field is initialised.
	 */
	int decimalsPriceTotals = ((Integer) ValueCache.getByName("decimales_precios_totales").getValue()).intValue();

	/**
	 * Current mode, 0 to 6 as refresh dispatches it. Only configureView sets it; listeners,
	 * refreshStates and setReadOnly read it.
	 */
	int mode = 0;

	/**
	 * While true, the accounting chooser's listener does nothing.
	 */
	boolean suppressEvents = false;
	/**
	 * Filters of sales, purchase and expense invoices. The loaders add their conditions, joined to
	 * the queried lines where needed, and configureView shows them as tabs or above the options.
	 */
	FilterPanel invoiceFilter = new FilterPanel(InvoiceListView.getInvoiceView());
	FilterPanel purchaseFilter = new FilterPanel(PurchaseInvoice.getInstance());
	FilterPanel expenseFilter = new FilterPanel(ExpenseInvoiceTable.getInstance());
	FilterPanel bankEntryFilter = new FilterPanel(BankEntryTable.getInstance());
	/**
	 * pendingOption and allOption, with managedFlag, choose which SII records the sending grids
	 * show according to their presented mark.
	 */
	RadioButtonField pendingOption, allOption;
	/**
	 * yearField and monthField give the SII query period that reload and setReadOnly read.
	 */
	IntegerField yearField;
	
	/**
	 * Builds the window for the given starting mode: it resolves the accounting to show, builds
	 * and places every control, then configures the mode with default dates. It leaves active
	 * false, so the filter views stay unusable until setEnabled is called with true.
	 */
	public IvaDeclarationModel(int initialMode)
	{
		super(8);

		owner = windowToolBar;

		ReferenceValue accounting;

		// Starts from the accounting stored as the default setting. The record may be missing or
		// have no key, which the next check handles.
		accounting = DatabaseSession.getInstance().loadRecord(AccountingTable.getInstance(), 
			(LongValue) ValueCache.getByName("contabilidad_por_defecto"));
		
		// When there is no usable default, the code falls back to the first accounting that
		// belongs to the active company.
		if (accounting == null || accounting.getKey() == null || accounting.getKeyValue().longValue() == 0L)
		{
			Vector fields = new Vector();
			
			fields.add(new FilterCondition(AccountingTable.getInstance().getKeyField()));
			fields.add(new FilterCondition(AccountingTable.getInstance().getCodeField()));
			fields.add(new FilterCondition(AccountingTable.getInstance().getNameField()));
			
			Vector conditions = new Vector();
			
			// Field 0 of the accounting table is compared with the global company; the ownership
			// check further down reads the same field.
			conditions.add(new FilterNode(new FilterCondition(AccountingTable.getInstance()
				.getField(0)), CompanySelector.getGlobalCompany()));
			
			// conditions is reused to hold the result, a list of rows, each a Vector of the three
			// requested values in request order.
			conditions = DatabaseSession.getInstance().queryBasic(AccountingTable.getInstance(), fields, conditions);
			// The first row's values.
			conditions = conditions == null || conditions.isEmpty() ? conditions : (Vector) conditions.firstElement();
			
			if (conditions == null || conditions.size() < 3)
			{
				// When the company has no accounting, an error is shown and construction goes on
				// with the loaded value, which may be null.
				Dialogs.showErrorWithHelp(Messages.format("noExisteNingunaFichaDe1CreaAlgunaAntes",
					new String[]{Messages.get("contabilidad")}), 4295);
			}
			// Built from the first three values in the same key, code, name order as the query
			// fields. With none, the window opens with no accounting chosen.
			else accounting = new ReferenceValue((LongValue) conditions.elementAt(0),
				(NumericValue) conditions.elementAt(1), (TextValue) conditions.elementAt(2));
		}
		
		Vector fields = new Vector();

		// Reads field 0, the owning company, of the chosen accounting and compares it with the
		// active company. Another company's accounting only triggers the settings message; with no
		// accounting there is nothing to compare.
		fields.add(new FilterCondition(AccountingTable.getInstance().getField(0)));

		fields = accounting == null ? null : DatabaseSession.getInstance().queryByAgent(AccountingTable.getInstance(), fields, accounting.getKey());

		if (accounting != null && (fields == null || !((Value) fields.get(0)).equals(CompanySelector.getGlobalCompany())))
		{
			Dialogs.showErrorWithSettings(Messages.get("laContabilidadNoEsDeLaEmpresaActiva"),
			SettingsGroup.findById(43));
		}
		
		// The chooser works on field 0 of the journal entries and starts at the resolved
		// accounting. Each change it reports refreshes the view unless suppressEvents is set.
		accountChooser = new AccountChooser((ListField)
			JournalEntries.getInstance().getField(0), accounting,
			event -> {
				if (!suppressEvents)
				{
					// Modes 0 to 3 and 6 depend on the accounting choice, so their control states
					// are recomputed before the reload.
					if (mode == 0 || mode == 1 || mode == 2 || mode == 3 || mode == 6)
					{
						refreshStates();
					}
					refresh();
				}
			});

		fields = new Vector();

		// Five headings shared by the summary tables and the initial listing: section, base, rate,
		// VAT and deductible VAT, in the order of the rows showSummary builds.
		fields.add(Messages.get("apartado"));
		fields.add(Messages.get("base"));
		fields.add(Messages.get("tipo"));
		fields.add(Messages.get("IVA"));
		fields.add(Messages.get("ivaDeducible"));

		accountingCriteria = new DataTablePanel2(fields, 0);

		incomeTable = new DataTablePanel2(fields, 0);
		// showSummary writes 0 as the deductible part of sections 1 and 2, so the output table
		// hides that column.
		incomeTable.hideColumn(4);
		
		expenseTable = new DataTablePanel2(fields, 0);
		
		// A double-click on the shared listing opens the record behind the row. The meaning of
		// each column comes from the current mode's layout set by configureView.
		accountingCriteria.setCellListener((DoubleClickCellListener) (row, column) ->
			{
				switch (mode)
				{
					// Issued register: column 0 holds the invoice key when invoices are selected,
					// and the journal entry key otherwise.
					case 1:
						if (clientSelection.isSelected2())
						{
							MenuActions.showRecordEditorFor((AttachmentBaseTable) InvoiceListView.getInvoiceView(), (LongValue)
								accountingCriteria.getRow(row).elementAt(0));
						}
						else
						{
							MenuActions.showRecordEditorFor((AttachmentBaseTable) JournalEntries.getInstance(), (LongValue)
								accountingCriteria.getRow(row).elementAt(0));
						}
						break;
					// Input register: column 1 is the kind letter that showReceivedRegister writes
					// (C purchase, G expense, B bank entry). With the accounting source, column 0
					// is a journal entry key.
					case 2:
						if (clientSelection.isSelected2())
						{
							if (accountingCriteria.getRow(row).elementAt(1).asText().equals("C"))
							{
								MenuActions.showRecordEditorFor((AttachmentBaseTable) PurchaseInvoice.getInstance(), (LongValue)
									accountingCriteria.getRow(row).elementAt(0));
							}
							else if (accountingCriteria.getRow(row).elementAt(1).asText().equals("G"))
							{
								MenuActions.showRecordEditorFor(
									(AttachmentBaseTable) ExpenseInvoiceTable.getInstance(), (LongValue)
									accountingCriteria.getRow(row).elementAt(0));
							}
							else
							{							
								MenuActions.showRecordEditorFor((AttachmentBaseTable) BankEntryTable.getInstance(), (LongValue)
									accountingCriteria.getRow(row).elementAt(0));
							}
						}
						else
						{
							MenuActions.showRecordEditorFor((AttachmentBaseTable) JournalEntries.getInstance(), (LongValue)
								accountingCriteria.getRow(row).elementAt(0));
						}
						break;
					case 3:
						if (accountingOption.isSelected2())
						{
							// The account column holds a reference only in accounting rows; any
							// other value opens nothing.
							if (accountingCriteria.getRow(row).elementAt(0) instanceof ReferenceValue)
							{
								MenuActions.showAccountingControlLater(
									((ReferenceValue) accountingCriteria.getRow(row)
									.elementAt(0)).getKey());
							}
						}
						else
						{
							// With invoices selected the 347 listing is by holder, and a
							// double-click opens the holder's invoices within the filter panel and
							// date range on screen. nifColumn starts at 2 and becomes 1 for
							// clients.
							int nifColumn = 2;
							CalendarDate fromDate = this.fromDate.getDate();
							CalendarDate toDate = this.toDate.getDate();
							
							Vector filters = new Vector();
							
							if (clientOption.isSelected2())
							{
								filters.addAll(invoiceFilter.getCurrentFilter());
								
								// Operator 3 bounds the date from below and operator 4 from above,
								// the same codes addDates uses.
								if (!fromDate.isEmpty2())
								{
									filters.add(new FilterNode(new FilterCondition(
										InvoiceListView.getInvoiceView().getField(
										1)), fromDate, 3));
								}
								
								if (!toDate.isEmpty2())
								{
									filters.add(new FilterNode(new FilterCondition(
										InvoiceListView.getInvoiceView().getField(
										1)), toDate, 4));
								}
							}
							else if (providers.isSelected2())
							{
								filters.addAll(purchaseFilter.getCurrentFilter());
								
								if (!fromDate.isEmpty2())
								{
									filters.add(new FilterNode(new FilterCondition(
										PurchaseInvoice.getInstance().getField(1)), fromDate,
										3));
								}
								
								if (!toDate.isEmpty2())
								{
									filters.add(new FilterNode(new FilterCondition(
										PurchaseInvoice.getInstance().getField(1)), toDate,
										4));
								}
							}
							else
							{
								filters.addAll(expenseFilter.getCurrentFilter());
								
								if (!fromDate.isEmpty2())
								{
									filters.add(new FilterNode(new FilterCondition(
										ExpenseInvoiceTable.getInstance().getField(1)), fromDate,
										3));
								}
								
								if (!toDate.isEmpty2())
								{
									filters.add(new FilterNode(new FilterCondition(
										ExpenseInvoiceTable.getInstance().getField(1)), toDate,
										4));
								}
							}
							
							// When joined by NIF, a row with a non-blank NIF lists every invoice
							// whose holder's person has that NIF, through a join to Persona field
							// 12. The break then leaves the switch, so the per-holder listing
							// below does not open as well.
							if (byNifCheckBox.isChecked())
							{
								if (clientOption.isSelected2())
								{
									nifColumn = 1;
								}
								
								if (!accountingCriteria.getRow(row).elementAt(nifColumn)
										.asText().trim().isEmpty())
								{
									if (clientOption.isSelected2())
									{
										FilterList criteria = new FilterList();
										criteria.addCriterion((ListField)
											InvoiceListView.getInvoiceView().getField(3),
											true);
										filters.add(new FilterNode(new FilterCondition(
											PersonaTable.getPersonaTable().getField(
											12), criteria), accountingCriteria.getRow(row)
											.elementAt(nifColumn)));
										MenuActions.showListingWithFlag(
											InvoiceListView.getInvoiceView(), filters, true);
									}
									else if (providers.isSelected2())
									{
										// Purchase invoices reach the person in two steps: field 3
										// leads to the supplier, then the supplier's field 1 leads
										// to the person.
										FilterList criteria = new FilterList();
										criteria.addCriterion((ListField)
											PurchaseInvoice.getInstance().getField(3),
											true);
										criteria.addCriterion((ListField)
											ProveedorTable.getInstance().getField(1),
											true);
										filters.add(new FilterNode(new FilterCondition(
											PersonaTable.getPersonaTable().getField(
											12), criteria), accountingCriteria.getRow(row)
											.elementAt(nifColumn)));
										MenuActions.showListingWithFlag(
											PurchaseInvoice.getInstance(), filters, true);
									}
									else
									{
										// Expense invoices use field 2 for the creditor, then the
										// creditor's field 1 for the person.
										FilterList criteria = new FilterList();
										criteria.addCriterion((ListField)
											ExpenseInvoiceTable.getInstance().getField(2),
											true);
										criteria.addCriterion((ListField)
											CreditorsTable.getInstance().getField(1),
											true);
										filters.add(new FilterNode(new FilterCondition(
											PersonaTable.getPersonaTable().getField(
											12), criteria), accountingCriteria.getRow(row)
											.elementAt(nifColumn)));
										MenuActions.showListingWithFlag(
											ExpenseInvoiceTable.getInstance(), filters, true);
									}
									break;
								}
							}
							
							// Without a NIF to join on, the listing is filtered by the holder in
							// column 0, matched against the invoice's holder field (3, or 2 for
							// expense invoices).
							if (clientOption.isSelected2())
							{
								filters.add(new FilterNode(new FilterCondition(
									InvoiceListView.getInvoiceView().getField(
									3)), accountingCriteria.getRow(row)
									.elementAt(0)));
								MenuActions.showListingWithFlag(
									InvoiceListView.getInvoiceView(), filters, true);
							}
							else if (providers.isSelected2())
							{
								filters.add(new FilterNode(new FilterCondition(
									PurchaseInvoice.getInstance().getField(3)),
									accountingCriteria.getRow(row).elementAt(0)));
								MenuActions.showListingWithFlag(
									PurchaseInvoice.getInstance(), filters, true);
							}
							else
							{
								filters.add(new FilterNode(new FilterCondition(
									ExpenseInvoiceTable.getInstance().getField(2)),
									accountingCriteria.getRow(row).elementAt(0)));
								MenuActions.showListingWithFlag(
									ExpenseInvoiceTable.getInstance(), filters, true);
							}
						}
						break;
					// Withholdings: C in column 1 opens the purchase invoice; any other letter
					// opens the expense invoice.
					case 6:
						if (accountingCriteria.getRow(row).elementAt(1)
								.asText().equals("C"))
						{
							MenuActions.showRecordEditorFor((AttachmentBaseTable) PurchaseInvoice.getInstance(), (LongValue)
								accountingCriteria.getRow(row).elementAt(0));
						}
						else
						{
							MenuActions.showRecordEditorFor(
								(AttachmentBaseTable) ExpenseInvoiceTable.getInstance(), (LongValue)
								accountingCriteria.getRow(row).elementAt(0));
						}
						break;
				}
			});
		
		// The summary tables send their double-clicks to applyRow, which lists the lines summed
		// into that row.
		incomeTable.setCellListener((DoubleClickCellListener) (row, column) ->
			{
				applyRow(incomeTable, row, column);
			});
		
		expenseTable.setCellListener((DoubleClickCellListener) (row, column) ->
			{
				applyRow(expenseTable, row, column);
			});

		// The three option panels share the same titled border.
		inputPanel.setPanelBorder(new StyledTitledBorder(Messages.get("opciones")));
		
		managementPanel.setPanelBorder(new StyledTitledBorder(Messages.get("opciones")));
		
		confirmPanel.setPanelBorder(new StyledTitledBorder(Messages.get("opciones")));
		
		{
			accountingOption = new RadioButtonField(Messages.get("contabilidad"));
			clientSelection = new RadioButtonField(Messages.get("facturas"));

			// Switching the source or the holder kind re-runs configureView for the current mode
			// with withDates false. The columns and filter views follow the new choice, and the
			// dates on screen stay as they are.
			ActionListener modeListener = (event) ->
			{
				configureView(mode, false);
			};

			accountingOption.addActionListener4(modeListener);
			clientSelection.addActionListener4(modeListener);
			
			// Each ButtonGroup lets only one of its radio buttons be selected at a time.
			ButtonGroup group = new ButtonGroup();
			group.add(accountingOption.getRadioButton());
			group.add(clientSelection.getRadioButton());

			// Invoices are the starting source.
			clientSelection.setSelected2(true);

			inputPanel.setPanelLayout(new WrapFlowLayout());
			inputPanel.addComponent(clientSelection);
			inputPanel.addComponent(accountingOption);
			
			fromDate = new ShortcutDatePanel();
			toDate = new ShortcutDatePanel();
			
			// Range row: a label, the from date, a label, the to date.
			dateRangePanel = new WatermarkedPanel();
			dateRangePanel.addComponent(new HelpLabel(Messages.get("fecha") + " " + Messages.get("desde").toLowerCase()));
			dateRangePanel.addComponent(fromDate.getComponent());
			dateRangePanel.addComponent(new HelpLabel(Messages.get("hasta").toLowerCase()));
			dateRangePanel.addComponent(toDate.getComponent());
			
			inputPanel.addComponent(dateRangePanel);
			
			group = new ButtonGroup();
			group.add(allIvas.getRadioButton());
			group.add(onlyValidVats.getRadioButton());
			group.add(activeValidIvas.getRadioButton());
			
			// Defaults: every rate listed and zero-rated lines included; further down, all three
			// received kinds are checked.
			allIvas.setSelected2(true);
			exemptBases.setChecked(true);
			
			inputPanel.addComponent(purchases);
			inputPanel.addComponent(expenses);
			inputPanel.addComponent(financialExpenses);
			inputPanel.addComponent(allIvas);
			inputPanel.addComponent(onlyValidVats);
			inputPanel.addComponent(activeValidIvas);
			inputPanel.addComponent(exemptBases);
			inputPanel.addComponent(separateIva);
			inputPanel.addComponent(deductibleIva);
			
			group = new ButtonGroup();
			group.add(clientOption.getRadioButton());
			group.add(providers.getRadioButton());
			group.add(creditorOption.getRadioButton());
			purchases.setChecked(true);
			expenses.setChecked(true);
			financialExpenses.setChecked(true);
			
			// The tabs stay hidden, and configureView adds the filter views the mode needs as
			// pages of this panel.
			backButton = new TabbedPanel();
			backButton.setTabsVisible(false);
			
			clientOption.addActionListener4(modeListener);
			providers.addActionListener4(modeListener);
			creditorOption.addActionListener4(modeListener);
			
			// Clients are the starting 347 holder kind.
			clientOption.setSelected2(true);
			
			inputPanel.addComponent(clientOption);
			inputPanel.addComponent(providers);
			inputPanel.addComponent(creditorOption);
			inputPanel.addComponent(amountField);
			inputPanel.addComponent(amountFormat.getComponent());
			
			inputPanel.addComponent(byNifCheckBox);
			
			// Pending is the starting SII state, so the sending grids first show records whose
			// presented mark is false.
			pendingOption = new RadioButtonField(Messages.get("porGestionar"));
			managedFlag = new RadioButtonField(Messages.get("gestionados"));
			allOption = new RadioButtonField(Messages.get("todos"));

			group = new ButtonGroup();
			group.add(pendingOption.getRadioButton());
			group.add(managedFlag.getRadioButton());
			group.add(allOption.getRadioButton());

			pendingOption.setSelected2(true);

			dateFilter = new ShortcutDatePanel();
			// The sending lower bound starts at a fixed value; loadSiiGrid applies it whenever
			// dateFilter is not empty.
			dateFilter.setDate(new CalendarDate("01-07-2017"));
			
			managementPanel.addComponent(new HelpLabel(Messages.get("fecha") + " " +
				Messages.get("desde").toLowerCase()));
			managementPanel.addComponent(dateFilter.getComponent());
			
			managementPanel.addComponent(pendingOption);
			managementPanel.addComponent(managedFlag);
			managementPanel.addComponent(allOption);
		}
		
		{
			yearField = new IntegerField(4);
			monthField = new IntegerField(1, 12);
			// NIF entry on Persona field 12. Only its first label and first control are placed,
			// and reload and setReadOnly read the value from that same first control.
			nifField = new ReadAddressPanel(new FilterCondition(
				PersonaTable.getPersonaTable().getField(12)));
			
			confirmPanel.addComponent(new HelpLabel(Messages.get("periodo")));
			confirmPanel.addComponent(yearField.getComponent());
			confirmPanel.addComponent(monthField.getComponent());
			confirmPanel.addComponent((ComponentPanel)	nifField.getLabels().
				firstElement());
			confirmPanel.addComponent(((BaseField)	nifField.getControls().
				firstElement()).getEditorComponent());
		}

		{
			// Columns are set later, in configureView's mode 5 branch, and reload supplies the
			// rows.
			expeditedTable = new DataTablePanel2(new Vector(),
				0);
			
			// When the value at position 2 of the row has a positive Long content, this opens the
			// sales invoice with that value's reference key.
			expeditedTable.setCellListener((DoubleClickCellListener) (row, column) ->
				{
					if (((Long) expeditedTable.getRow(row).elementAt(2).getValue()
								).longValue() > 0L)
					{
						MenuActions.showRecordEditorFor((AttachmentBaseTable) InvoiceListView.getInvoiceView(),
							((ReferenceValue) expeditedTable.getRow(row).elementAt(2)).getKey());
					}
				});
			
			expenseLines = new DataTablePanel2(new Vector(),
				0);
			
			// Tries position 2 for a purchase invoice, then position 3 for an expense invoice,
			// then position 4 for a bank entry, and opens the first whose value is positive.
			expenseLines.setCellListener((DoubleClickCellListener) (row, column) ->
				{
					if (((Long) expenseLines.getRow(row).elementAt(2).getValue()
								).longValue() > 0L)
					{
						MenuActions.showRecordEditorFor((AttachmentBaseTable) PurchaseInvoice.getInstance(),
							((ReferenceValue) expenseLines.getRow(row).elementAt(2)).getKey());
					}
					else if (((Long) expenseLines.getRow(row).elementAt(3)
								.getValue()).longValue() > 0L)
					{
						MenuActions.showRecordEditorFor(
							(AttachmentBaseTable) ExpenseInvoiceTable.getInstance(),
							((ReferenceValue) expenseLines.getRow(row).elementAt(3)).getKey());
					}
					else if (((Long) expenseLines.getRow(row).elementAt(4)
								.getValue()).longValue() > 0L)
					{
						MenuActions.showRecordEditorFor((AttachmentBaseTable) BankEntryTable.getInstance(),
							((ReferenceValue) expenseLines.getRow(row).elementAt(4)).getKey());
					}
				});
		}
		
		// SII grids over the four books. A double-click opens the record for the first key of the
		// grid's current page.
		invoicesGrid = new SortableTable(InvoiceListView.getInvoiceView(),
			true, (row, click) ->
			{
				MenuActions.showRecordEditorFor((AttachmentBaseTable) InvoiceListView.getInvoiceView(),
					(LongValue) invoicesGrid.getCurrentPageKeys().elementAt(0));
			}, false);
		
		purchaseInvoicesGrid = new SortableTable(PurchaseInvoice.getInstance(),
			true, (row, click) ->
			{
				MenuActions.showRecordEditorFor((AttachmentBaseTable) PurchaseInvoice.getInstance(),
					(LongValue) purchaseInvoicesGrid.getCurrentPageKeys().elementAt(0));
			}, false);
		
		expenseInvoicesGrid = new SortableTable(ExpenseInvoiceTable.getInstance(),
			true, (row, click) ->
			{
				MenuActions.showRecordEditorFor((AttachmentBaseTable) ExpenseInvoiceTable.getInstance(),
					(LongValue) expenseInvoicesGrid.getCurrentPageKeys().elementAt(0));
			}, false);
		
		financeSiiQuery = new SortableTable(BankEntryTable.getInstance(),
			true, (row, click) ->
			{
				MenuActions.showRecordEditorFor((AttachmentBaseTable) BankEntryTable.getInstance(),
					(LongValue) financeSiiQuery.getCurrentPageKeys().elementAt(0));
			}, false);
		
		// Accrued VAT, deductible VAT and result captions of the summary; showSummary rewrites
		// them with the totals.
		baseColumn = new ColoredLabel(Messages.get("ivaDevengado"));
		inputVatLabel = new ColoredLabel(Messages.get("ivaDeducible"));
		resultLabel = new ColoredLabel(Messages.get("resultadoIVA") +
			" [1]+[2]-[3]-[4]:");
		
		resultLabel.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
		
		// The four grid pages, in the order that the send button's tab index expects: sales,
		// purchase, expense, bank.
		ivaAmountField = new TabbedPanel();
		ivaAmountField.addTab2(Messages.get("facturas"), invoicesGrid.getPanel());
		ivaAmountField.addTab2(Messages.get("facturasDeCompras"), purchaseInvoicesGrid.getPanel());
		ivaAmountField.addTab2(Messages.get("facturasDeGastos"), expenseInvoicesGrid.getPanel());
		ivaAmountField.addTab2(Messages.get("gastosFinancieros"), financeSiiQuery.getPanel());
	
		amountFormat.setValue2(new DecimalValue(3005060000L, 2));
		
		// Header: the toolbar on top, the accounting chooser in the middle and the filter area
		// below.
		WatermarkedPanel headerPanel = new WatermarkedPanel();
		headerPanel.setPanelLayout(new BorderLayout());
		headerPanel.addComponent(windowToolBar, BorderLayout.NORTH);
		headerPanel.addComponent(accountChooser.getView(), BorderLayout.CENTER);
		
		// Filter area: the hidden-tab filter panel, then the journal-entry filters, then
		// baseTable.
		WatermarkedPanel filterPanel = new WatermarkedPanel();
		filterPanel.setPanelLayout(new BorderLayout());
		headerPanel.addComponent(filterPanel, BorderLayout.SOUTH);
		filterPanel.addComponent(backButton, BorderLayout.NORTH);
		filterPanel.addComponent(accountSelector.getFilterView(), BorderLayout.CENTER);

		baseTable.setPanelLayout(new BorderLayout());
		filterPanel.addComponent(baseTable, BorderLayout.SOUTH);
		baseTable.addComponent(invoiceFilter.getFilterView(), BorderLayout.NORTH);
		baseTable.addComponent(inputPanel, BorderLayout.CENTER);
		
		// The SII sending options sit above the SII query options at the foot of baseTable.
		WatermarkedPanel modePanel = new WatermarkedPanel();
		modePanel.setPanelLayout(new BorderLayout());
		baseTable.addComponent(modePanel, BorderLayout.SOUTH);
		modePanel.addComponent(managementPanel, BorderLayout.NORTH);
		modePanel.addComponent(confirmPanel, BorderLayout.CENTER);
		
		// Body: a single column of grid rows 10 to 16 holding the listing, accrued label, income
		// table, deductible label, expense table, result label and SII tabs. Tables have weight
		// 1.0 and labels 0.0, so extra height goes to the tables that configureView leaves shown.
		WatermarkedPanel borderPanel = new WatermarkedPanel();
		borderPanel.setPanelLayout(new GridBagLayout());

		borderPanel.addComponent(accountingCriteria, new GridBagConstraints(0, 10, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		borderPanel.addComponent(baseColumn, new GridBagConstraints(0, 11, 1, 1, 1.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		borderPanel.addComponent(incomeTable, new GridBagConstraints(0, 12, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		borderPanel.addComponent(inputVatLabel, new GridBagConstraints(0, 13, 1, 1, 1.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		borderPanel.addComponent(expenseTable, new GridBagConstraints(0, 14, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		borderPanel.addComponent(resultLabel, new GridBagConstraints(0, 15, 1, 1, 1.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		borderPanel.addComponent(ivaAmountField, new GridBagConstraints(0, 16, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	
		mainPanel.setPanelLayout(new BorderLayout());
		mainPanel.addComponent(headerPanel, BorderLayout.NORTH);
		mainPanel.addComponent(borderPanel, BorderLayout.CENTER);

		// configureView runs only after every table, field and panel has been built and placed.
		// The window then starts with the filter button inactive and itself disabled.
		// configureView and the report reach these parts under their own names: the sums' labels,
		// the SII grids' tabs (built as ivaAmountField) and the filters' tabs (backButton).
		firstSumLabel = baseColumn;
		secondSumLabel = inputVatLabel;
		siiTabs = ivaAmountField;
		ivaAmountField = backButton;
		// salesInvoicesGrid and pendingFlag are further names for invoicesGrid and pendingOption,
		// read by configureView, loadSiiGrids and setReadOnly.
		salesInvoicesGrid = invoicesGrid;
		pendingFlag = pendingOption;

		configureView(initialMode, true);
		windowToolBar.filterButton.setActive(false);
		setEnabled(false);
		
		bindF5();
	}

//-------------------------------------METODES PRIVATS-------------------------------------------------------
   
    private void applyRow(DataTablePanel2 t, int detailRow, int panelPosition)
    {
    	// Lists the lines behind a double-clicked summary row. Position 0 holds the section
    	// reference and position 2 the rate, which is matched exactly by giving it as both the
    	// lower (3) and the upper (4) bound. With the accounting source one VAT line list opens;
    	// with invoices, the list depends on the section.
    	if (accountingOption.isSelected2()){    		
	    	if (t.getRow(detailRow).elementAt(0) instanceof ReferenceValue){
	    		// type is the section key, compared with VAT line field 4, the field that
	    		// showSummary reads as the section.
	    		LongValue type = ((ReferenceValue) t.getRow(detailRow).elementAt(0)).getKey();
	    		Value month = t.getRow(detailRow).elementAt(2);
	    		FilterList filter = new FilterList();
	    		// Join from the VAT line to its journal entry through line field 0, shared by the
	    		// chooser, filter and date conditions below.
	    		filter.addCriterion((ListField) VatLines.getVatLines().getField(0),true);
	    		Vector criterions = new Vector();
	    		criterions.add(new FilterNode(new FilterCondition(VatLines.getVatLines().getField(4)),type));
	    		criterions.add(new FilterNode(new FilterCondition(VatLines.getVatLines().getField(2)),month, 3));
	    		criterions.add(new FilterNode(new FilterCondition(VatLines.getVatLines().getField(2)),month, 4));
	    		// Keeps only the lines of entries that belong to the selected accounting.
	    		criterions.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getField(0),filter), accountChooser.getSelectedValue()));
	    		criterions.addAll(accountSelector.getFilteredRows(filter));
	    		if (!fromDate.getDateValue().isEmpty2())
	    			criterions.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getField(1),filter),fromDate.getDateValue(), 3));
	    		if (!toDate.getDateValue().isEmpty2())
	    			criterions.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getField(1),filter),toDate.getDateValue(), 4));
	    		MenuActions.showList(VatLines.getVatLines(),criterions);
	    	}
    	}
    	else {
    		// Invoice source: key 1 is output VAT and key 2 the surcharge, both read from sales
    		// breakdowns; key 3 gathers every input kind; other keys open nothing.
    		if (t.getRow(detailRow).elementAt(0) instanceof ReferenceValue) {
    			LongValue key = ((ReferenceValue) t.getRow(detailRow).elementAt(0)).getKey();
    			Value month = t.getRow(detailRow).elementAt(2);
    			FilterList filter = new FilterList();
    			switch (key.getNumber().intValue()) {
    				case 1:
    				case 2:
    					filter.addCriterion((ListField) SalesInvoiceBreakdownDef.getInstance().getField(0),true);
    					Vector criterions = new Vector();
    					// Section 1 matches the VAT rate (field 1) and section 2 the surcharge
    					// rate (field 4), the same fields showSummary groups them by.
    					if (key.getNumber().longValue() == 1L) {
    						criterions.add(new FilterNode(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(1)),month, 3));
    						criterions.add(new FilterNode(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(1)),month, 4));
    					}
    					else {
    						criterions.add(new FilterNode(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(4)),month, 3));
    						criterions.add(new FilterNode(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(4)),month, 4));     						
    					}
    					// Sales rows also keep the invoice filter panel's conditions, joined from
    					// the breakdown to its invoice.
    					criterions.addAll(invoiceFilter.getFilteredRows(filter));
    					if (!fromDate.getDateValue().isEmpty2())
    						criterions.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getField(1),filter), fromDate.getDateValue(), 3));
    					if (!toDate.getDateValue().isEmpty2())
    						criterions.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getField(1),filter), toDate.getDateValue(), 4));
    					MenuActions.showList(SalesInvoiceBreakdownDef.getInstance(),criterions, true);
    					break;
    				case 3:
    					// Section 3 opens up to three lists: purchase breakdowns, expense
    					// breakdowns and bank entries at that rate. Each is counted first, so a
    					// kind with no matching line opens no empty list.
    					filter.addCriterion((ListField) PurchaseInvoiceBreakdownDef.getInstance().getField(0),true);
    					criterions = new Vector<FilterNode>();
    					criterions.add(new FilterNode(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().getField(1)),month, 3));
    					criterions.add(new FilterNode(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().getField(1)),month, 4));
    					if (!fromDate.getDateValue().isEmpty2())
    						criterions.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getField(1),filter), fromDate.getDateValue(), 3));
    					if (!toDate.getDateValue().isEmpty2())
    						criterions.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getField(1),filter), toDate.getDateValue(), 4));
    					if (DatabaseSession.getInstance().countFor(PurchaseInvoiceBreakdownDef.getInstance(), criterions)>0)
    						MenuActions.showList(PurchaseInvoiceBreakdownDef.getInstance(),criterions, true);

    					// Gastos
    					FilterList filter2 = new FilterList();
    					// Expense breakdowns are joined through their field 0 to the expense
    					// invoice for the date bounds.
    					filter2.addCriterion((ListField) ExpenseInvoiceBreakdownDef.getInstance().getField(0),true);
    					Vector<FilterNode> criterions2 = new Vector<>();
    					criterions2.add(new FilterNode(new FilterCondition(ExpenseInvoiceBreakdownDef.getInstance().getField(1)),month, 3));
    					criterions2.add(new FilterNode(new FilterCondition(ExpenseInvoiceBreakdownDef.getInstance().getField(1)),month, 4));
    					if (!fromDate.getDateValue().isEmpty2())
    						criterions2.add(new FilterNode(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(1),filter2), fromDate.getDateValue(), 3));
    					if (!toDate.getDateValue().isEmpty2())
    						criterions2.add(new FilterNode(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(1),filter2), toDate.getDateValue(), 4));
    					if (DatabaseSession.getInstance().countFor(ExpenseInvoiceBreakdownDef.getInstance(), criterions2) > 0)
    						MenuActions.showList(ExpenseInvoiceBreakdownDef.getInstance(),criterions2, true);

  					   // Bank entries are filtered by rate field 10 and date field 2, read
  					   // directly with no join.
  					   criterions2 = new Vector<FilterNode>();
    					criterions2.add(new FilterNode(new FilterCondition(BankEntryTable.getInstance().getField(10)),month, 3));
    					criterions2.add(new FilterNode(new FilterCondition(BankEntryTable.getInstance().getField(10)),month, 4));
    					if (!fromDate.getDateValue().isEmpty2())
    						criterions2.add(new FilterNode(new FilterCondition(BankEntryTable.getInstance().getField(2)), fromDate.getDateValue(), 3));
    					if (!toDate.getDateValue().isEmpty2())
    						criterions2.add(new FilterNode(new FilterCondition(BankEntryTable.getInstance().getField(2)), toDate.getDateValue(), 4));
    					if (DatabaseSession.getInstance().countFor(BankEntryTable.getInstance(), criterions2) > 0)
    						MenuActions.showList(BankEntryTable.getInstance(),criterions2, true);

    					break;
    				default:
    					break;
    			}
    		}		
    	}	
	}
	
    /**
     * Copies the selected accounting's period into the date range: field 6 goes to fromDate and
     * field 7 to toDate, the start and end that configureView's exercise search also compares. The
     * result lists the values in request order, field 7 first, and an empty bound clears its date
     * field.
     */
    private void loadPeriodDates()
    {
		Vector criterions = new Vector();
		criterions.add(new FilterCondition(AccountingTable.getInstance().getField(7)));
		criterions.add(new FilterCondition(AccountingTable.getInstance().getField(6)));
		Vector res = DatabaseSession.getInstance().readFields(AccountingTable.getInstance(),criterions,accountChooser.getSelectedValue().getKey());
		if (!((Value) res.elementAt(1)).isEmpty2())
			fromDate.setValue2((Value)res.elementAt(1));
		else
		  fromDate.clear2();			
		if (!((Value) res.elementAt(0)).isEmpty2())
			toDate.setValue2((Value)res.elementAt(0));
		else
			toDate.clear2();
    }
	/**
	 * Filter of the bank entries for financial expenses; also reached as financialFilter.
	 */
	FilterPanel financialExpenseFilter=new FilterPanel(BankEntryTable.getInstance());
	/**
	 * Set in the constructor to pendingOption.
	 */
	RadioButtonField pendingFlag;
	/**
	 * Set in the constructor to invoicesGrid.
	 */
	SortableTable salesInvoicesGrid;
	
	/**
	 * Builds a print preview of what the current mode shows. Each entry of filterTitles pairs with
	 * the entry at the same index of filterContents, a list of rows of one or two values (label,
	 * value) describing the options in force. ReportBuilder receives both lists with the chosen
	 * grid or table and a title built from the status caption.
	 */
	@Override
	public void setReadOnly(boolean readOnly){
		
	//este método monta la descripción de la situación actual y muestra la vista previa del informe
		try{
			// The status caption set by configureView (mode title and installation name) starts
			// the report title.
			String baseName=windowToolBar.statusLabel.getText();
			
			Vector filterTitles=new Vector();
			Vector filterContents=new Vector();
		//monto las cabeceras y los filtros
			switch(mode){			
			// Summary: with the accounting source, one filter block names the accounting and its
			// entry filters, followed by a dates block when either bound is set. With invoices,
			// there is one block for each of the four filter panels that holds conditions.
			case 0://resumen del IVA
				if(accountingOption.isSelected2()){
					filterTitles.add(Messages.get("filtro"));
					filterContents.add(new Vector());
					((Vector)filterContents.lastElement()).add(new Vector());
					((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("contabilidad"));
					((Vector)((Vector)filterContents.lastElement()).lastElement()).add(accountChooser.getSelectedAccount().getName());
					((Vector)filterContents.lastElement()).addAll(accountSelector.getFilterItems());
					if((!fromDate.getDate().isEmpty())||(!toDate.getDate().isEmpty())){
						filterTitles.add(Messages.get("fechas"));
						filterContents.add(new Vector());
						if(!fromDate.getDate().isEmpty()){
							//se añade el filtro por la fecha desde
							((Vector)filterContents.lastElement()).add(new Vector());
							((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("fecha")+" "+Messages.get("desde").toLowerCase());
							((Vector)((Vector)filterContents.lastElement()).lastElement()).add(fromDate.getDate().getValue());
						}
						if(!toDate.getDate().isEmpty()){
							//se añade el filtro por la fecha hasta
							((Vector)filterContents.lastElement()).add(new Vector());
							((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("fecha")+" "+Messages.get("hasta").toLowerCase());
							((Vector)((Vector)filterContents.lastElement()).lastElement()).add(toDate.getDate().getValue());
						}
					}
				}else{
					//se añaden las opciones de filtado del listado de facturas
					if(!invoiceFilter.getCurrentFilter().isEmpty()){
						filterTitles.add(Messages.format("filtroDe1", new String[]{Messages.get("facturas")}));
						filterContents.add(invoiceFilter.getFilterItems());
					}if(!purchaseFilter.getCurrentFilter().isEmpty()){
					//se añaden las opciones para el filtrado de las compras
						filterTitles.add(Messages.format("filtroDe1", new String[]{Messages.get("facturasDeCompras")}));
						filterContents.add(purchaseFilter.getFilterItems());
					}if(!expenseFilter.getCurrentFilter().isEmpty()){
					//se añaden las opciones para el filtrado de los gastos
						filterTitles.add(Messages.format("filtroDe1", new String[]{Messages.get("facturasDeGastos")}));
						filterContents.add(expenseFilter.getFilterItems());
					}if(!financialExpenseFilter.getCurrentFilter().isEmpty()){
					//se añaden las opciones para el filtro de los gastos financieros
						filterTitles.add(Messages.format("filtroDe1", new String[]{Messages.get("gastosFinancieros")}));
						filterContents.add(financialExpenseFilter.getFilterItems());
					}if((!fromDate.getDate().isEmpty())||(!toDate.getDate().isEmpty())){
					//se añaden las fechas del filtro de las fechas
						filterTitles.add(Messages.get("fechas"));
						filterContents.add(new Vector());
						if(!fromDate.getDate().isEmpty()){
						//se añade el filtro por la fecha desde
							((Vector)filterContents.lastElement()).add(new Vector());
							((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("fecha")+" "+Messages.get("desde").toLowerCase());
							((Vector)((Vector)filterContents.lastElement()).lastElement()).add(fromDate.getDate().getValue());
						}
						if(!toDate.getDate().isEmpty()){
						//se añade el filtro por la fecha hasta
							((Vector)filterContents.lastElement()).add(new Vector());
							((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("fecha")+" "+Messages.get("hasta").toLowerCase());
							((Vector)((Vector)filterContents.lastElement()).lastElement()).add(toDate.getDate().getValue());
						}
					}
				}
				break;
			case 1://registro IVA repercutido
				if(clientSelection.isSelected2()){
					// Copied with the Vector constructor, so the date rows added here do not go
					// into the vector that the filter panel returned.
					Vector temp=new Vector(invoiceFilter.getFilterItems());
					if (!fromDate.getDate().isEmpty()){
						//se añade el filtro por la fecha desde
						temp.add(new Vector());
						((Vector)temp.lastElement()).add(Messages.get("fecha")+" "+Messages.get("desde").toLowerCase());
						((Vector)temp.lastElement()).add(fromDate.getDate().getValue());
					}
					if (!toDate.getDate().isEmpty()){
						//se añade el filtro por la fecha hasta
						temp.add(new Vector());
						((Vector)temp.lastElement()).add(Messages.get("fecha")+" "+Messages.get("hasta").toLowerCase());
						((Vector)temp.lastElement()).add(toDate.getDate().getValue());
					}
					// The filter block is left out when there are neither filters nor dates; the
					// options block is added either way.
					if(!temp.isEmpty()){
						filterTitles.add(Messages.get("filtro"));
						filterContents.add(temp);
					}
					filterTitles.add(Messages.get("opciones"));
					filterContents.add(new Vector());
					// Only one rate option can be selected, so exactly one of the three rows is
					// added, followed by the exempt row when it is checked.
					if(allIvas.isSelected2()){
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(allIvas.getRadioButton().getText());
					}if(onlyValidVats.isSelected2()){
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(onlyValidVats.getRadioButton().getText());
					}if(activeValidIvas.isSelected2()){
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(activeValidIvas.getRadioButton().getText());
					}if(exemptBases.isChecked()){
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(exemptBases.getCheckBox().getText());
					}
				}else{
					//selección por contabilidad
					filterTitles.add(Messages.get("filtro"));
					filterContents.add(new Vector());
					((Vector)filterContents.lastElement()).add(new Vector());
					((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("contabilidad"));
					((Vector)((Vector)filterContents.lastElement()).lastElement()).add(accountChooser.getSelectedAccount().getName());
					if (!fromDate.getDate().isEmpty()){
						//se añade el filtro por la fecha desde
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("fecha")+" "+Messages.get("desde").toLowerCase());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(fromDate.getDate().getValue());
					}
					if (!toDate.getDate().isEmpty()){
						//se añade el filtro por la fecha hasta
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("fecha")+" "+Messages.get("hasta").toLowerCase());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(toDate.getDate().getValue());
					}
					((Vector)filterContents.lastElement()).addAll(accountSelector.getFilterItems());
					filterTitles.add(Messages.get("opciones"));
					filterContents.add(new Vector());
					if(allIvas.isSelected2()){
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(allIvas.getRadioButton().getText());
					}if(onlyValidVats.isSelected2()){
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(onlyValidVats.getRadioButton().getText());
					}if(activeValidIvas.isSelected2()){
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(activeValidIvas.getRadioButton().getText());
					}if(exemptBases.isChecked()){
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(exemptBases.getCheckBox().getText());
					}
				}
				break;
			case 2://registro IVA soportado
				if(clientSelection.isSelected2()){
					// Purchase and expense blocks appear only for the checked kinds, each followed
					// by its date rows; financial expenses get no block here.
					if(purchases.isChecked()){
					//se añaden las opciones para el filtrado de las compras
						filterTitles.add(Messages.format("filtroDe1", new String[]{Messages.get("facturaDeCompras")}));
						filterContents.add(purchaseFilter.getFilterItems());
						if(!fromDate.getDate().isEmpty()){
						//se añade el filtro por la fecha desde
							((Vector)filterContents.lastElement()).add(new Vector());
							((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("fecha")+" "+Messages.get("desde").toLowerCase());
							((Vector)((Vector)filterContents.lastElement()).lastElement()).add(fromDate.getDate().getValue());
						}
						if(!toDate.getDate().isEmpty()){
						//se añade el filtro por la fecha hasta
							((Vector)filterContents.lastElement()).add(new Vector());
							((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("fecha")+" "+Messages.get("hasta").toLowerCase());
							((Vector)((Vector)filterContents.lastElement()).lastElement()).add(toDate.getDate().getValue());
						}
					}
					if(expenses.isChecked()){
					//se añaden las opciones para el filtrado del gasto
						filterTitles.add(Messages.format("filtroDe1", new String[]{Messages.get("facturasDeGastos")}));
						filterContents.add(expenseFilter.getFilterItems());
						if(!fromDate.getDate().isEmpty()){
						//se añade el filtro por la fecha desde
							((Vector)filterContents.lastElement()).add(new Vector());
							((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("fecha")+" "+Messages.get("desde").toLowerCase());
							((Vector)((Vector)filterContents.lastElement()).lastElement()).add(fromDate.getDate().getValue());
						}
						if(!toDate.getDate().isEmpty()){
						//se añade el filtro por la fecha hasta
							((Vector)filterContents.lastElement()).add(new Vector());
							((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("fecha")+" "+Messages.get("hasta").toLowerCase());
							((Vector)((Vector)filterContents.lastElement()).lastElement()).add(toDate.getDate().getValue());
						}
					}
					filterTitles.add(Messages.get("opciones"));
					filterContents.add(new Vector());
					if(allIvas.isSelected2()){
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(allIvas.getRadioButton().getText());
					}if(onlyValidVats.isSelected2()){
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(onlyValidVats.getRadioButton().getText());
					}if(activeValidIvas.isSelected2()){
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(activeValidIvas.getRadioButton().getText());
					}if(exemptBases.isChecked()){
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(exemptBases.getCheckBox().getText());
					}
				}else{
					//selección por contabilidad
					filterTitles.add(Messages.get("filtro"));
					filterContents.add(new Vector());
					((Vector)filterContents.lastElement()).add(new Vector());
					((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("contabilidad"));
					((Vector)((Vector)filterContents.lastElement()).lastElement()).add(accountChooser.getSelectedAccount().getName());
					if (!fromDate.getDate().isEmpty()){
						//se añade el filtro por la fecha desde
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("fecha")+" "+Messages.get("desde").toLowerCase());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(fromDate.getDate().getValue());
					}
					if (!toDate.getDate().isEmpty()){
						//se añade el filtro por la fecha hasta
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("fecha")+" "+Messages.get("hasta").toLowerCase());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(toDate.getDate().getValue());
					}
					((Vector)filterContents.lastElement()).addAll(accountSelector.getFilterItems());
					filterTitles.add(Messages.get("opciones"));
					filterContents.add(new Vector());
					if(allIvas.isSelected2()){
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(allIvas.getRadioButton().getText());
					}if(onlyValidVats.isSelected2()){
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(onlyValidVats.getRadioButton().getText());
					}if(activeValidIvas.isSelected2()){
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(activeValidIvas.getRadioButton().getText());
					}if(exemptBases.isChecked()){
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(exemptBases.getCheckBox().getText());
					}
				}
				break;
			case 3://347
				// 347 with the accounting source: the accounting, the dates and the entry filters,
				// then the amount threshold and the holder kind.
				if(accountingOption.isSelected2()){
					filterTitles.add(Messages.get("filtro"));
					filterContents.add(new Vector());
					((Vector)filterContents.lastElement()).add(new Vector());
					((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("contabilidad"));
					((Vector)((Vector)filterContents.lastElement()).lastElement()).add(accountChooser.getSelectedAccount().getName());
					if (!fromDate.getDate().isEmpty()){
						//se añade el filtro por la fecha desde
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("fecha")+" "+Messages.get("desde").toLowerCase());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(fromDate.getDate().getValue());
					}
					if (!toDate.getDate().isEmpty()){
						//se añade el filtro por la fecha hasta
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("fecha")+" "+Messages.get("hasta").toLowerCase());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(toDate.getDate().getValue());
					}
					((Vector)filterContents.lastElement()).addAll(accountSelector.getFilterItems());
					// The threshold is read with commitValue, the same call showOperations347
					// uses.
					filterTitles.add(Messages.get("opciones"));
					filterContents.add(new Vector());
					((Vector)filterContents.lastElement()).add(new Vector());
					((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("importe"));
					((Vector)((Vector)filterContents.lastElement()).lastElement()).add(amountFormat.commitValue().getValue());
					//se indica si debe hacerse para clientes, proveedores o acreedores
					if(clientOption.isSelected2()){
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("clientes"));
					}if(providers.isSelected2()){
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("proveedores"));
					}if(creditorOption.isSelected2()){
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("acreedores"));
					}
					
				}else{
					// 347 with invoices: the dates, then the filter panel of the selected holder
					// kind.
					filterTitles.add(Messages.get("filtro"));
					filterContents.add(new Vector());
					if(!fromDate.getDate().isEmpty()){
						//se añade el filtro por la fecha desde
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("fecha")+" "+Messages.get("desde").toLowerCase());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(fromDate.getDate().getValue());
					}
					if(!toDate.getDate().isEmpty()){
						//se añade el filtro por la fecha hasta
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("fecha")+" "+Messages.get("hasta").toLowerCase());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(toDate.getDate().getValue());
					}
					if(clientOption.isSelected2()){
						//se añade el filtro
						((Vector)filterContents.lastElement()).addAll(invoiceFilter.getFilterItems());
					}else if(providers.isSelected2()){
						//se añade el filtro
						((Vector)filterContents.lastElement()).addAll(purchaseFilter.getFilterItems());
					}else if(creditorOption.isSelected2()){
						//se añade el filtro
						((Vector)filterContents.lastElement()).addAll(expenseFilter.getFilterItems());
					}
					filterTitles.add(Messages.get("opciones"));
					filterContents.add(new Vector());
					((Vector)filterContents.lastElement()).add(new Vector());
					((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("importe"));
					((Vector)((Vector)filterContents.lastElement()).lastElement()).add(amountFormat.commitValue().getValue());
					//se indica si debe hacerse para clientes, proveedores o acreedores
					if(clientOption.isSelected2()){
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("clientes"));
					}if(providers.isSelected2()){
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("proveedores"));
					}if(creditorOption.isSelected2()){
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("acreedores"));
					}
				}
				break;
			case 4://SII envío
				Vector temp=new Vector();
				// SII sending: the sending date, the presented state (none when all is chosen) and
				// the items of the filter tab selected on ivaAmountField. Index 0 takes the
				// invoice filter's items, 1 the purchase filter's, and any other index the expense
				// filter's.
				if(!dateFilter.isEmpty()){
					//se añade el filtro por la fecha desde
					temp.add(new Vector());
					((Vector)temp.lastElement()).add(Messages.get("fecha")+" "+Messages.get("desde").toLowerCase());
					((Vector)temp.lastElement()).add(dateFilter.getDate().getValue());
				}
				if(pendingFlag.isSelected2()){
					temp.add(new Vector());
					((Vector)temp.lastElement()).add(Messages.get("porGestionar"));
				}else if(managedFlag.isSelected2()){
					temp.add(new Vector());
					((Vector)temp.lastElement()).add(Messages.get("gestionados"));
				}if(ivaAmountField.getSelectedTabIndex()==0){
					temp.addAll(invoiceFilter.getFilterItems());
				}else if(ivaAmountField.getSelectedTabIndex()==1){
					temp.addAll(purchaseFilter.getFilterItems());
				}else {
					temp.addAll(expenseFilter.getFilterItems());
				}if(!temp.isEmpty()){
					filterTitles.add(Messages.get("filtro"));
					filterContents.add(temp);
				}
				break;
			case 5://SII consulta
				Vector temp2=new Vector();
				// SII query: the period as year-month text, where month 7 is written as 7 with no
				// leading zero; the NIF row follows when a NIF is entered.
				temp2.add(new Vector());
				((Vector)temp2.lastElement()).add(Messages.get("periodo"));
				((Vector)temp2.lastElement()).add(yearField.readNumber().getValue()+"-"+monthField.readNumber().getValue());
				// The NIF row is added only when the first control of nifField holds a
				// value. That control is cast to BaseField, so the panel's first control must be
				// one.
				if(!((BaseField)nifField.getControls().firstElement()).getValue().isEmpty()){
					temp2.add(new Vector());
					((Vector)temp2.lastElement()).add(Messages.get("nif"));
					((Vector)temp2.lastElement()).add(((BaseField)nifField.getControls().firstElement()).getValue().getValue());
				}
				filterTitles.add(Messages.get("filtro"));
				filterContents.add(temp2);
				break;
			// Withholdings: purchase and expense blocks for the checked kinds, each with its date
			// rows.
			case 6://retenciones
				if(purchases.isChecked()){
					//se añaden las opciones para el filtrado de las compras
					filterTitles.add(Messages.format("filtroDe1", new String[]{Messages.get("facturaDeCompras")}));
					filterContents.add(purchaseFilter.getFilterItems());
					if(!fromDate.getDate().isEmpty()){
					//se añade el filtro por la fecha desde
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("fecha")+" "+Messages.get("desde").toLowerCase());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(fromDate.getDate().getValue());
					}
					if(!toDate.getDate().isEmpty()){
					//se añade el filtro por la fecha hasta
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("fecha")+" "+Messages.get("hasta").toLowerCase());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(toDate.getDate().getValue());
					}
				}
				if(expenses.isChecked()){
					//se añaden las opciones para el filtrado del gasto
					filterTitles.add(Messages.format("filtroDe1", new String[]{Messages.get("facturasDeGastos")}));
					filterContents.add(expenseFilter.getFilterItems());
					if(!fromDate.getDate().isEmpty()){
					//se añade el filtro por la fecha desde
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("fecha")+" "+Messages.get("desde").toLowerCase());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(fromDate.getDate().getValue());
					}
					if(!toDate.getDate().isEmpty()){
					//se añade el filtro por la fecha hasta
						((Vector)filterContents.lastElement()).add(new Vector());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("fecha")+" "+Messages.get("hasta").toLowerCase());
						((Vector)((Vector)filterContents.lastElement()).lastElement()).add(toDate.getDate().getValue());
					}
				}
				break;
		}
		//selecciono la tabla sortable que recoge los listados generales de facturas y gastos para filtrarla
		//además se hace la selección de la tabla principal para generar un filtro con la situación actual de la tabla
		SortableTable sorter=null;
		DataTablePanel2 tablaDatos=null;
		String titulo=baseName+" ";
		if(mode==4){
		//SII envío
			//se elige según se estén enviando las facturas o bien los gastos
			if(ivaAmountField.getSelectedTabIndex()==0){
				// The page index picks both the title and the grid, in the same order as the
				// filter tabs and grid tabs.
				titulo+=Messages.get("facturas");
				sorter=salesInvoicesGrid;
			}else if(ivaAmountField.getSelectedTabIndex()==1){
				titulo+=Messages.get("facturasDeCompras");
				sorter=purchaseInvoicesGrid;
			}else if(ivaAmountField.getSelectedTabIndex()==2){
				titulo+=Messages.get("facturasDeGastos");
				sorter=expenseInvoicesGrid;
			}else{
				titulo+=Messages.get("gastosFinancieros");
				sorter=financeSiiQuery;
			}if(sorter.getPageKeys().size()==0){
			//se indica que debe hacerse una selección
				SpeechUtil.playSound("mal.wav");
				return;
			}
		}else if(mode==5){
		//SII consulta entradas
			if(ivaAmountField.getSelectedTabIndex()==0){
				// SII query: page 0 prints the issued results, and any other page the received
				// ones.
				titulo+=Messages.get("facturasExpedidas");
				tablaDatos=expeditedTable;
			}else{
				titulo+=Messages.get("facturasRecibidas");
				tablaDatos=expenseLines;
			}
		}else{
			// Modes 0 to 3 add the source in parentheses to the title; withholdings add nothing.
			if (mode!=6){
				titulo+=(clientSelection.isSelected2())?"("+Messages.get("facturas")+")":"("+Messages.get("contabilidad")+")";
			}
			tablaDatos=accountingCriteria;
		}
		//obtengo el informe para la tabla seleccionada
		
		PrintLayout printer=ReportBuilder.buildLayout(filterTitles, filterContents, sorter, tablaDatos, ReportBuilder.createPrintSettings(titulo, filterTitles, filterContents));
		//se muestra la vista previa del informe
		if(printer!=null)ReportBuilder.showPreview(1, p->printer);
		}catch(Exception e){
			// Any exception raised while building is printed to the error stream, and no preview
			// is shown.
			e.printStackTrace();
		}
	}
	
	@Override
	public void setMode(int mode){
		//este método está por herencia pero no se hace nada
	}
	
	/**
	 * Opens a popup of the modes at the given component. Each permission flag of RolePermissions
	 * adds its entries: summary and withholdings, the two registers, the 347, and the SII send and
	 * query. Choosing an entry calls configureView with withDates true, so the default dates are
	 * set again.
	 */
	@Override
	public void setSource(final ComponentPanel source){
	//muestra el menú de las acciones disponibles
		PopupMenuPanel menu=new PopupMenuPanel();
		//añado opciones según el nivel de privilegios de usuario
		if(RolePermissions.permission40){
			//añado la opción para ver el resumen del IVA
			menu.addChild(new SmallActionMenuItem(null,Messages.format("resumenDe1", new String[]{Messages.get("IVA")}),evt->configureView(0,true)));
			//se incluye la posibilidad de ver las retenciones
			menu.addChild(new SmallActionMenuItem(null,Messages.get("retenciones"),evt->configureView(6,true)));
		}if(RolePermissions.permission41){
			//añado la entrada para el registro de IVA repercutido
			menu.addChild(new SmallActionMenuItem(null,Messages.format("registro1", new String[]{Messages.get("IVARepercutido")}),evt->configureView(1,true)));
			//entrada para registro de iva soportado
			menu.addChild(new SmallActionMenuItem(null,Messages.format("registro1", new String[]{Messages.get("IVASoportado")}),evt->configureView(2,true)));
		}if(RolePermissions.permission47){
			//entrada para el 347
			menu.addChild(new SmallActionMenuItem(null,Messages.get("calculo")+" 347",evt->configureView(3,true)));
		}if(RolePermissions.permission48){
			//entrada para el envío SII
			menu.addChild(new SmallActionMenuItem(null,"SII "+Messages.get("enviar"),evt->configureView(4,true)));
			//entrada para consultar las facturas del SII
			menu.addChild(new SmallActionMenuItem(null,"SII "+Messages.get("consulta"),evt->configureView(5,true)));
		}
		//se muestra el menu emergente
		menu.showAt(source, 10, 10);
	}
	/**
	 * Aliases. Field initializers run in declaration order, after the superclass constructor and
	 * before the constructor body, so each name here refers to the object its source field already
	 * holds; moving an alias above its source would leave it null.
	 */
	WatermarkedPanel newFieldPanel = mainPanel;
	WatermarkedPanel filtersPanel = baseTable;
	ChartToolBar2 toolBar = windowToolBar;

	/**
	 * Same object as financialExpenseFilter; showSummary, showReceivedRegister and loadSiiGrids
	 * read bank filters through it.
	 */
	FilterPanel financialFilter = financialExpenseFilter;
	/**
	 * siiTabs, firstSumLabel and secondSumLabel have no initializer; the constructor assigns them
	 * before it calls configureView, which uses them.
	 */
	TabbedPanel siiTabs;

	ColoredLabel firstSumLabel;
	ColoredLabel secondSumLabel;
	/**
	 * True while configureView runs. refresh returns at once while it is set, so no query runs
	 * against columns that are only half set.
	 */
	boolean configuring = false;

	/**
	 * Switches the window to newMode. mode and configuring are set first; then toolbar buttons,
	 * rows, filter tabs and filter views are cleared, options are shown or hidden, and, when
	 * withDates is set, default dates and the exercise are chosen. The mode's branch adds columns,
	 * tabs, buttons and the title. It ends by clearing configuring and queuing a layout update,
	 * and loads no data itself.
	 */
	private void configureView(int newMode, boolean withDates) {
		this.mode = newMode;
		this.configuring = true;
		this.toolBar.clearButtons();
		// Rows are emptied before the columns change, so no old row is shown under the new
		// headings.
		this.accountingCriteria.setRows(new Vector());
		this.incomeTable.setRows(new Vector());
		this.expenseTable.setRows(new Vector());
		this.resultLabel.setCaption(Messages.get("resultadoIVA") + " [1]+[2]-[3]-[4]:");

		// Removes every filter tab; the branches below add back the ones the mode uses.
		this.ivaAmountField.removeAllChildren();
		// The three invoice-side filter views are taken out of baseTable; only mode 1, and mode 3
		// with invoices, put one back above the options.
		this.filtersPanel.remove(this.invoiceFilter.getFilterView());
		this.filtersPanel.remove(this.purchaseFilter.getFilterView());
		this.filtersPanel.remove(this.expenseFilter.getFilterView());

		// Received kinds are offered in the input register with invoices, and in withholdings.
		this.purchases.setShown((newMode == 2 && this.clientSelection.isSelected2()) || newMode == 6);
		this.expenses.setShown((newMode == 2 && this.clientSelection.isSelected2()) || newMode == 6);
		this.financialExpenses.setShown(newMode == 2 && this.clientSelection.isSelected2());
		this.allIvas.setShown((newMode == 1 || newMode == 2));
		this.onlyValidVats.setShown((newMode == 1 || newMode == 2));
		this.activeValidIvas.setShown((newMode == 1 || newMode == 2));
		this.exemptBases.setShown((newMode == 1 || newMode == 2));
		// Withholdings hide separateIva and the source choice, since they read invoices only.
		this.separateIva.setShown((newMode != 6));
		this.clientSelection.setShown((newMode != 6));
		this.accountingOption.setShown((newMode != 6));
		this.clientOption.setShown((newMode == 3));
		this.providers.setShown((newMode == 3));
		this.creditorOption.setShown((newMode == 3));
		this.deductibleIva.setShown((newMode == 2));
		this.amountField.setShown((newMode == 3));
		this.amountFormat.getEditor().setShown((newMode == 3));
		// The mode 3 branch sets this check box again according to the source.
		this.byNifCheckBox.setShown((newMode == 3 && this.clientSelection.isSelected2()));
		if (withDates) {
			CalendarDate calendarDate = null;
			// Quarter defaults for modes 0, 1, 2 and 6, taken from today's month (1-based, since
			// the case list runs to 12). Months 1 and 2 give the fourth quarter of the previous
			// year; 3 to 5 the first quarter; 6 to 8 the second; 9 to 11 the third; 12 the fourth
			// of the current year. For month 5, the range runs from the first day of month 1 to
			// the last day of month 3.
			if (newMode == 0 || newMode == 1 || newMode == 2 || newMode == 6) {
				calendarDate = new CalendarDate(true);
				switch (calendarDate.getMonth()) {
				case 1:
				case 2:
					this.fromDate.setDate(new CalendarDate("01-10-" + (calendarDate.getYear() - 1)));
					this.toDate.setDate(new CalendarDate("31-12-" + (calendarDate.getYear() - 1)));
					break;
				case 3:
				case 4:
				case 5:
					this.fromDate.setDate(new CalendarDate("01-01-" + calendarDate.getYear()));
					this.toDate.setDate(new CalendarDate("01-03-" + calendarDate.getYear()).lastDayOfMonth());
					break;
				case 6:
				case 7:
				case 8:
					this.fromDate.setDate(new CalendarDate("01-04-" + calendarDate.getYear()));
					this.toDate.setDate(new CalendarDate("01-06-" + calendarDate.getYear()).lastDayOfMonth());
					break;
				case 9:
				case 10:
				case 11:
					this.fromDate.setDate(new CalendarDate("01-07-" + calendarDate.getYear()));
					this.toDate.setDate(new CalendarDate("01-09-" + calendarDate.getYear()).lastDayOfMonth());
					break;
				case 12:
					this.fromDate.setDate(new CalendarDate("01-10-" + calendarDate.getYear()));
					this.toDate.setDate(new CalendarDate("01-12-" + calendarDate.getYear()).lastDayOfMonth());
					break;
				}
			} else if (newMode == 3) {
				CalendarDate today = new CalendarDate(true);
				calendarDate = today;
				// getMonth() - 1 < 2 holds in months 1 and 2, which take the whole previous year;
				// from month 3 on, the range is the whole current year.
				if (today.getMonth() - 1 < 2) {
					this.fromDate.setDate(new CalendarDate("01-01-" + (calendarDate.getYear() - 1)));
					this.toDate.setDate(new CalendarDate("31-12-" + (calendarDate.getYear() - 1)));
				} else {
					this.fromDate.setDate(new CalendarDate("01-01-" + calendarDate.getYear()));
					this.toDate.setDate(new CalendarDate("31-12-" + calendarDate.getYear()));
				}
			}
			// Only when a default range was set is the chooser moved to the accounting exercise
			// that covers the new from date.
			if (calendarDate != null) {
				CalendarDate startDate = this.fromDate.getDate();
				ReferenceValue previousSelection = this.accountChooser.getSelection();
				LongValue exerciseKey;
				// Steps through the exercises until one covers the start date; the previous
				// selection comes back when no exercise does
				exerciseSearch: {
					do {
						exerciseKey = this.accountChooser.getSelection().getKey();
						Vector<FilterCondition> conditions = new Vector<FilterCondition>();
						conditions.add(new FilterCondition(AccountingTable.getInstance().getField(6)));
						conditions.add(new FilterCondition(AccountingTable.getInstance().getField(7)));
						Vector exerciseRange = DatabaseSession.getInstance()
								.queryByAgent(AccountingTable.getInstance(), conditions, exerciseKey);
						// When no record is returned, the search ends with the first selection
						// restored.
						if (exerciseRange == null) {
							this.accountChooser.setSelection(previousSelection);
							break exerciseSearch;
						}
						// An empty bound counts as open, so an exercise with no start or no end
						// covers any date on that side.
						if ((((Value) exerciseRange.get(0)).isEmpty3()
								|| ((Value) exerciseRange.get(0)).compareTo(startDate) <= 0)
								&& (((Value) exerciseRange.get(1)).isEmpty3()
										|| ((Value) exerciseRange.get(1)).compareTo(startDate) >= 0)) {
							break exerciseSearch;
						}
						// When the exercise starts after the date, the chooser steps to the
						// previous exercise; when it ends before the date, it steps to the next.
						if (!((Value) exerciseRange.get(0)).isEmpty3()
								&& ((Value) exerciseRange.get(0)).compareTo(startDate) > 0) {
							this.accountChooser.selectPrevious();
						}
						if (!((Value) exerciseRange.get(1)).isEmpty3()
								&& ((Value) exerciseRange.get(1)).compareTo(startDate) < 0) {
							this.accountChooser.selectNext();
						}
					} while (!this.accountChooser.getSelection().getKey().equals(exerciseKey));
					// Reached when a step left the selected key unchanged, so no exercise covered
					// the date and the starting selection is restored. For example, if the chosen
					// exercise starts after the from date and stepping back gives the same key,
					// the loop ends here.
					this.accountChooser.setSelection(previousSelection);
				}
			}
		}

		// Each branch shows its tables, sets columns and tabs, calls refreshStates, and sets the
		// status caption that setReadOnly reuses.
		switch (newMode) {
		// Summary: the two summary tables and the three captions take the place of the listing.
		case 0:
			this.accountingCriteria.setShown(false);
			this.incomeTable.setShown(true);
			this.expenseTable.setShown(true);
			this.firstSumLabel.setShown(true);
			this.secondSumLabel.setShown(true);
			this.resultLabel.setShown(true);
			this.toolBar.statusLabel.setCaption(
					Messages.format("resumenDe1", new String[] { Messages.get("IVA") }) + " "
							+ CompanySelector.getGlobalInstallation().getName());
			// With invoices, all four filter panels become tabs, because the summary reads all
			// four kinds.
			if (this.clientSelection.isSelected2()) {
				this.ivaAmountField.addTab2(Messages.get("facturas"), this.invoiceFilter.getFilterView());
				this.ivaAmountField.addTab2(Messages.get("facturasDeCompras"), this.purchaseFilter.getFilterView());
				this.ivaAmountField.addTab2(Messages.get("facturasDeGastos"), this.expenseFilter.getFilterView());
				this.ivaAmountField.addTab2(Messages.get("gastosFinancieros"), this.financialFilter.getFilterView());
			}
			this.siiTabs.setShown(false);
			refreshStates();
			break;
		case 1:
			this.incomeTable.setShown(false);
			this.expenseTable.setShown(false);
			this.firstSumLabel.setShown(false);
			this.secondSumLabel.setShown(false);
			this.resultLabel.setShown(false);
			// Twelve headings, one for each of the twelve values in the rows showIssuedRegister
			// builds for either source; the second heading is the series with invoices and the
			// invoice heading otherwise.
			Vector<String> issuedColumns = new Vector<String>();
			issuedColumns.add("id");
			if (this.clientSelection.isSelected2()) {
				issuedColumns.add(Messages.get("serie"));
			} else {
				issuedColumns.add(Messages.get("factura"));
			}
			issuedColumns.add(Messages.get("codigo"));
			issuedColumns.add(Messages.get("fecha"));
			issuedColumns.add(Messages.get("cliente"));
			issuedColumns.add(Messages.get("nombre"));
			issuedColumns.add(Messages.get("nif"));
			issuedColumns.add(Messages.get("neto"));
			issuedColumns.add(Messages.get("base"));
			issuedColumns.add(Messages.get("IVA"));
			issuedColumns.add(Messages.get("recargo"));
			issuedColumns.add(Messages.get("total"));
			this.filtersPanel.addComponent(this.invoiceFilter.getFilterView(), "North");
			this.accountingCriteria.setColumns(issuedColumns, 5);
			// Column 0 holds the key, which only the double-click reads.
			this.accountingCriteria.hideColumn(0);
			this.accountingCriteria.setShown(true);
			this.siiTabs.setShown(false);
			refreshStates();
			this.toolBar.statusLabel.setCaption(Messages.format("registro1", new String[] { Messages.get("IVARepercutido") }) + " "
					+ CompanySelector.getGlobalInstallation().getName());
			break;
		case 2:
			this.incomeTable.setShown(false);
			this.expenseTable.setShown(false);
			this.firstSumLabel.setShown(false);
			this.secondSumLabel.setShown(false);
			this.resultLabel.setShown(false);
			// Fourteen headings with invoices and thirteen without the series, one for each value
			// of the rows showReceivedRegister builds. Column 0 (key) and column 1 (kind letter)
			// are hidden and read by the double-click.
			Vector<String> supportedColumns = new Vector<String>();
			supportedColumns.add("id");
			supportedColumns.add("tipo");
			supportedColumns.add(Messages.get("factura"));
			if (this.clientSelection.isSelected2()) {
				supportedColumns.add(Messages.get("serie"));
			}
			supportedColumns.add(Messages.get("codigo"));
			supportedColumns.add(Messages.get("fecha"));
			supportedColumns.add(Messages.get("proveedor") + " / " + Messages.get("acreedor"));
			supportedColumns.add(Messages.get("nombre"));
			supportedColumns.add(Messages.get("nif"));
			supportedColumns.add(Messages.get("neto"));
			supportedColumns.add(Messages.get("base"));
			supportedColumns.add(Messages.get("IVA"));
			supportedColumns.add(Messages.get("recargo"));
			supportedColumns.add(Messages.get("total"));
			this.accountingCriteria.setColumns(supportedColumns, (this.clientSelection.isSelected2() ? 7 : 6));
			this.accountingCriteria.hideColumn(0);
			this.accountingCriteria.hideColumn(1);
			// Purchase, expense and bank filters become tabs for either source; refreshStates
			// makes them usable only with invoices.
			this.ivaAmountField.addTab2(Messages.get("facturasDeCompras"), this.purchaseFilter.getFilterView());
			this.ivaAmountField.addTab2(Messages.get("facturasDeGastos"), this.expenseFilter.getFilterView());
			this.ivaAmountField.addTab2(Messages.get("gastosFinancieros"), this.financialFilter.getFilterView());
			this.accountingCriteria.setShown(true);
			this.siiTabs.setShown(false);
			refreshStates();
			this.toolBar.statusLabel.setCaption(Messages.format("registro1", new String[] { Messages.get("IVASoportado") }) + " "
					+ CompanySelector.getGlobalInstallation().getName());
			break;
		case 3:
			this.incomeTable.setShown(false);
			this.expenseTable.setShown(false);
			this.firstSumLabel.setShown(false);
			this.secondSumLabel.setShown(false);
			this.resultLabel.setShown(false);
			// 347 by accounting: account, person, NIF, four quarters and the year's total, with
			// totals on columns 3 to 7.
			if (this.accountingOption.isSelected2()) {
				Vector<String> accountColumns = new Vector<String>();
				accountColumns.add(Messages.get("cuenta"));
				accountColumns.add(Messages.get("persona"));
				accountColumns.add(Messages.get("nif"));
				accountColumns.add("T1");
				accountColumns.add("T2");
				accountColumns.add("T3");
				accountColumns.add("T4");
				accountColumns.add(Messages.get("total"));
				this.accountingCriteria.setColumns(accountColumns, 0);
				this.accountingCriteria.setTotalColumns(0,
						new Integer[] { 3, 4, 5,
								6, 7 });
				this.byNifCheckBox.setShown(false);
				this.accountingCriteria.setShown(true);
				this.siiTabs.setShown(false);
			} else {
				// 347 by holder: person, NIF, quarters and total, with totals on columns 2 to 6;
				// the holder kind's filter view goes above the options.
				Vector<String> personColumns = new Vector<String>();
				personColumns.add(Messages.get("persona"));
				personColumns.add(Messages.get("nif"));
				personColumns.add("T1");
				personColumns.add("T2");
				personColumns.add("T3");
				personColumns.add("T4");
				personColumns.add(Messages.get("total"));
				this.accountingCriteria.setColumns(personColumns, 0);
				this.accountingCriteria.setTotalColumns(0,
						new Integer[] { 2, 3, 4,
								5, 6 });
				this.byNifCheckBox.setShown(true);
				this.accountingCriteria.setShown(true);
				this.siiTabs.setShown(false);
				if (this.clientOption.isSelected2()) {
					this.filtersPanel.addComponent(this.invoiceFilter.getFilterView(), "North");
				}
				if (this.providers.isSelected2()) {
					this.filtersPanel.addComponent(this.purchaseFilter.getFilterView(), "North");
				}
				if (this.creditorOption.isSelected2()) {
					this.filtersPanel.addComponent(this.expenseFilter.getFilterView(), "North");
				}
			}
			// This button writes the 347 file from the rows that are on screen at the time it is
			// pressed.
			ImageButton fileButton = new ImageButton("exportar.png", ThemeManager.largeSpacing);
			fileButton.setHint(Messages.get("fichero") + " 347");
			fileButton.addActionListener3(event -> write347File());
			this.toolBar.addButton(fileButton);
			refreshStates();
			this.toolBar.statusLabel.setCaption(Messages.get("calculo") + " 347 "
					+ CompanySelector.getGlobalInstallation().getName());
			break;
		case 4:
			this.incomeTable.setShown(false);
			this.expenseTable.setShown(false);
			this.firstSumLabel.setShown(false);
			this.secondSumLabel.setShown(false);
			this.resultLabel.setShown(false);
			// SII sending: all four filter panels become tabs, and the SII grid tabs take the
			// place of the listing.
			this.ivaAmountField.addTab2(Messages.get("facturas"), this.invoiceFilter.getFilterView());
			this.ivaAmountField.addTab2(Messages.get("facturasDeCompras"), this.purchaseFilter.getFilterView());
			this.ivaAmountField.addTab2(Messages.get("facturasDeGastos"), this.expenseFilter.getFilterView());
			this.ivaAmountField.addTab2(Messages.get("gastosFinancieros"), this.financialFilter.getFilterView());
			this.accountingCriteria.setShown(false);
			this.siiTabs.setShown(true);
			// siiTabs is emptied and refilled, because mode 5 puts its own tables into it.
			this.siiTabs.removeAllChildren();
			this.siiTabs.addTab2(Messages.get("facturas"), this.salesInvoicesGrid.getPanel());
			this.siiTabs.addTab2(Messages.get("facturasDeCompras"), this.purchaseInvoicesGrid.getPanel());
			this.siiTabs.addTab2(Messages.get("facturasDeGastos"), this.expenseInvoicesGrid.getPanel());
			this.siiTabs.addTab2(Messages.get("gastosFinancieros"), this.financeSiiQuery.getPanel());
			// Each grid is reset and given its stored view; the bank grid gets no view.
			this.salesInvoicesGrid.reset();
			this.purchaseInvoicesGrid.reset();
			this.expenseInvoicesGrid.reset();
			this.financeSiiQuery.reset();
			// The views come from the settings cache by name, one for each invoice book.
			this.salesInvoicesGrid.applyView((LongValue) ValueCache.getByName("sii_vista_facturas_v"));
			this.purchaseInvoicesGrid.applyView((LongValue) ValueCache.getByName("sii_vista_facturas_c"));
			this.expenseInvoicesGrid.applyView((LongValue) ValueCache.getByName("sii_vista_facturas_g"));
			ImageButton sendButton = new ImageButton("exportar.png", ThemeManager.largeSpacing);
			sendButton.setHint("SII " + Messages.get("enviar"));
			// The checked rows of the tab shown go to their own SII book; the grids then reload,
			// showing what the answer left of them.
			sendButton.addActionListener3(event -> {
				int tab = this.siiTabs.getSelectedTabIndex();
				Vector keys = (tab == 0 ? this.salesInvoicesGrid : tab == 1 ? this.purchaseInvoicesGrid : tab == 2 ? this.expenseInvoicesGrid : this.financeSiiQuery).getSelectedKeys();
				if (keys.isEmpty()) return;
				if (tab == 0) SiiSender.sendIssuedInvoices(keys, false);
				else if (tab == 1) SiiSender.sendReceivedInvoices(keys, false);
				else if (tab == 2) SiiSender.sendReceivedExpenses(keys, false);
				else SiiSender.sendFinancialExpenses(keys, false);
				refresh();
			});
			this.toolBar.addButton(sendButton);
			refreshStates();
			this.toolBar.statusLabel
					.setCaption("SII " + Messages.get("enviar") + " "
							+ CompanySelector.getGlobalInstallation().getName());
			break;
		case 5:
			this.incomeTable.setShown(false);
			this.expenseTable.setShown(false);
			this.firstSumLabel.setShown(false);
			this.secondSumLabel.setShown(false);
			this.resultLabel.setShown(false);
			// SII query: the delete button cancels, at the tax service, the checked records of the
			// page on screen.
			ImageButton deleteButton = new ImageButton("borrar.png", ThemeManager.largeSpacing);
			deleteButton.setHint(Messages.get("borrar"));
			deleteButton.addActionListener3(event -> {
				if (this.siiTabs.getSelectedTabIndex() == 0) {
					Vector<String> years = new Vector<String>();
					Vector<String> months = new Vector<String>();
					Vector<String> nifs = new Vector<String>();
					Vector<String> codes = new Vector<String>();
					Vector<String> dates = new Vector<String>();
					// Reads NIF, code and date from positions 3, 4 and 5 of each checked issued
					// row. For a date text laid out as dd-mm-yyyy, substring(6) is the year and
					// substring(3, 5) the month.
					for (Vector row : this.expeditedTable.getCheckedRowsWithoutGroup()) {
						nifs.add(((Value) row.elementAt(3)).asText());
						codes.add(((Value) row.elementAt(4)).asText());
						dates.add(((Value) row.elementAt(5)).asText());
						years.add(((Value) row.elementAt(5)).asText().substring(6));
						months.add(((Value) row.elementAt(5)).asText().substring(3, 5));
					}
					// Nothing is sent when no row is checked. Otherwise confirmMessage must return
					// 0 before the cancel runs, and after either outcome the results are reloaded
					// from the service.
					if (years.size() > 0)
						if (Dialogs
								.confirmMessage(
										Messages.format("deseasBorrarLas1FichasSeleccionadas",
												new String[] { String.valueOf(years.size()) })) == 0) {
							if (SiiSender.cancelIssuedInvoices(years, months, nifs, codes, dates)) {
								Dialogs.showInfo(Messages.get("completadoConExito"));
							} else {
								Dialogs.showInfo(Messages.get("errorEnElEnvio"));
							}
							this.reload();
						}
				} else {
					Vector<String> years = new Vector<String>();
					Vector<String> months = new Vector<String>();
					Vector<String> nifs = new Vector<String>();
					Vector<String> codes = new Vector<String>();
					Vector<String> dates = new Vector<String>();
					// Received rows hold the same values two positions further on: NIF at 5, code
					// at 6, date at 7.
					for (Vector row : this.expenseLines.getCheckedRowsWithoutGroup()) {
						nifs.add(((Value) row.elementAt(5)).asText());
						codes.add(((Value) row.elementAt(6)).asText());
						dates.add(((Value) row.elementAt(7)).asText());
						years.add(((Value) row.elementAt(7)).asText().substring(6));
						months.add(((Value) row.elementAt(7)).asText().substring(3, 5));
					}
					if (years.size() > 0)
						if (Dialogs
								.confirmMessage(
										Messages.format("deseasBorrarLas1FichasSeleccionadas",
												new String[] { String.valueOf(years.size()) })) == 0) {
							if (SiiSender.cancelReceivedInvoices(years, months, nifs, codes, dates)) {
								Dialogs.showInfo(Messages.get("completadoConExito"));
							} else {
								Dialogs.showInfo(Messages.get("errorEnElEnvio"));
							}
							this.reload();
						}
				}
			});
			this.toolBar.addButton(deleteButton);
			// Fifteen headings for the issued results; column 0 is the hidden counter and column 1
			// the check column.
			Vector<String> issuedSiiColumns = new Vector<String>();
			issuedSiiColumns.add("id");
			issuedSiiColumns.add("Sel");
			issuedSiiColumns.add(Messages.get("factura"));
			issuedSiiColumns.add(Messages.get("persona"));
			issuedSiiColumns.add(Messages.get("nif"));
			issuedSiiColumns.add(Messages.get("codigo"));
			issuedSiiColumns.add(Messages.get("fecha"));
			issuedSiiColumns.add(Messages.get("tipo"));
			issuedSiiColumns.add(Messages.get("descripcion"));
			issuedSiiColumns.add(Messages.get("fechaPresentacion"));
			issuedSiiColumns.add("CSV");
			issuedSiiColumns.add(Messages.get("neto"));
			issuedSiiColumns.add(Messages.get("IVA"));
			issuedSiiColumns.add(Messages.get("recargo"));
			issuedSiiColumns.add(Messages.get("total"));
			this.expeditedTable.setColumns(issuedSiiColumns, 3);
			this.expeditedTable.hideColumn(0);
			// Column 1 becomes the selection checkbox. The delete action, reading the checked rows,
			// depends on it.
			this.expeditedTable.setCheckColumn(1);
			this.expeditedTable.setRows(new Vector());
			// The received headings add the purchase, expense and bank links, seventeen headings
			// in all.
			Vector<String> receivedSiiColumns = new Vector<String>();
			receivedSiiColumns.add("id");
			receivedSiiColumns.add("Sel");
			receivedSiiColumns.add(Messages.get("facturaDeCompras"));
			receivedSiiColumns.add(Messages.get("facturasDeGastos"));
			receivedSiiColumns.add(Messages.get("gastosFinancieros"));
			receivedSiiColumns.add(Messages.get("proveedor") + " / " + Messages.get("acreedor"));
			receivedSiiColumns.add(Messages.get("nif"));
			receivedSiiColumns.add(Messages.get("codigo"));
			receivedSiiColumns.add(Messages.get("fecha"));
			receivedSiiColumns.add(Messages.get("tipo"));
			receivedSiiColumns.add(Messages.get("descripcion"));
			receivedSiiColumns.add(Messages.get("fechaPresentacion"));
			receivedSiiColumns.add("CSV");
			receivedSiiColumns.add(Messages.get("neto"));
			receivedSiiColumns.add(Messages.get("IVA"));
			receivedSiiColumns.add(Messages.get("recargo"));
			receivedSiiColumns.add(Messages.get("total"));
			this.expenseLines.setColumns(receivedSiiColumns, 4);
			this.expenseLines.hideColumn(0);
			this.expenseLines.setCheckColumn(1);
			this.expenseLines.setRows(new Vector());
			this.accountingCriteria.setShown(false);
			this.siiTabs.setShown(true);
			this.siiTabs.removeAllChildren();
			this.siiTabs.addTab2(Messages.get("facturasExpedidas"), this.expeditedTable);
			this.siiTabs.addTab2(Messages.get("facturasRecibidas"), this.expenseLines);
			// The period defaults to the current month. Calendar field 1 is YEAR and field 2 is
			// MONTH, which counts from 0, hence the + 1: in the sixth month get(2) returns 5 and 6
			// is shown.
			GregorianCalendar gregorianCalendar = new GregorianCalendar();
			this.yearField.setValue2(new IntValue(gregorianCalendar.get(1)));
			this.monthField.setValue2(new IntValue(gregorianCalendar.get(2) + 1));
			refreshStates();
			this.toolBar.statusLabel
					.setCaption("SII " + Messages.get("consulta") + " "
							+ CompanySelector.getGlobalInstallation().getName());
			break;
		case 6:
			this.incomeTable.setShown(false);
			this.expenseTable.setShown(false);
			this.firstSumLabel.setShown(false);
			this.secondSumLabel.setShown(false);
			this.resultLabel.setShown(false);
			// Fifteen headings; the last three are the withholding base, rate and amount that
			// showWithholdings appends.
			Vector<String> withholdingColumns = new Vector<String>();
			withholdingColumns.add("id");
			withholdingColumns.add("tipo");
			withholdingColumns.add(Messages.get("factura"));
			withholdingColumns.add(Messages.get("serie"));
			withholdingColumns.add(Messages.get("codigo"));
			withholdingColumns.add(Messages.get("fecha"));
			withholdingColumns.add(Messages.get("proveedor") + " / " + Messages.get("acreedor"));
			withholdingColumns.add(Messages.get("nombre"));
			withholdingColumns.add(Messages.get("nif"));
			withholdingColumns.add(Messages.get("neto"));
			withholdingColumns.add(Messages.get("IVA"));
			withholdingColumns.add(Messages.get("total"));
			withholdingColumns.add(Messages.get("base"));
			withholdingColumns.add("% " + Messages.get("retenciones"));
			withholdingColumns.add(Messages.get("retenciones"));
			this.accountingCriteria.setColumns(withholdingColumns, 7);
			this.accountingCriteria.hideColumn(0);
			this.accountingCriteria.hideColumn(1);
			// Only the purchase and expense filters become tabs, because withholdings read no bank
			// entries.
			this.ivaAmountField.addTab2(Messages.get("facturasDeCompras"), this.purchaseFilter.getFilterView());
			this.ivaAmountField.addTab2(Messages.get("facturasDeGastos"), this.expenseFilter.getFilterView());
			this.accountingCriteria.setShown(true);
			this.siiTabs.setShown(false);
			refreshStates();
			this.toolBar.statusLabel.setCaption(Messages.get("retenciones") + " "
					+ CompanySelector.getGlobalInstallation().getName());
		}
		// configuring is cleared only at the end, so a refresh reached during any step above does
		// nothing.
		this.configuring = false;
		// The layout update is queued on the Swing event thread, so it runs after the current
		// event, once every component has been shown or hidden.
		SwingUtilities.invokeLater(() -> this.newFieldPanel.getPanel().updateUI());
	}
	/**
	 * Names that refreshStates uses for the three invoice-side filter panels; they refer to the
	 * same objects.
	 */
	FilterPanel clientFilter = invoiceFilter;
	FilterPanel supplierFilter = purchaseFilter;
	FilterPanel creditorFilter = expenseFilter;

	/**
	 * Set by setVisible. While it is true, refreshStates makes every control it handles unusable.
	 */
	boolean locked = false;
	/**
	 * Set by setEnabled. When false, the filter views and filter tabs are unusable, but the
	 * chooser and option panels are not affected.
	 */
	boolean active = true;

	/**
	 * Only stores the flag and recomputes the control states.
	 */
	@Override
	public void setVisible (boolean visible) {
		locked = visible;
		refreshStates();
	}

	/**
	 * Only stores the flag and recomputes the control states.
	 */
	@Override
	public void setEnabled (boolean enabled) {
		active = enabled;
		refreshStates();
	}

	// Enables each control according to the current mode, the lock flag and the selected options
	private void refreshStates() {
		// The chooser is usable in modes 0 to 3 with the accounting source.
		accountChooser.getSelector().setUsable( ! locked && mode < 4 && accountingOption.isSelected2());
		accountSelector.getFilterView().setUsable( ! locked && active && mode < 4 && accountingOption.isSelected2());
		// The invoice filter view above the options is usable in the issued register with
		// invoices, or in the 347 for clients with invoices; the purchase and expense views follow
		// the same rule for the other holder kinds.
		clientFilter.getFilterView().setUsable( ! locked && active && (mode == 1 && clientSelection.isSelected2() || mode == 3 && clientSelection.isSelected2() && clientOption.isSelected2()));
		supplierFilter.getFilterView().setUsable( ! locked && active && mode == 3 && clientSelection.isSelected2() && providers.isSelected2());
		creditorFilter.getFilterView().setUsable( ! locked && active && mode == 3 && clientSelection.isSelected2() && creditorOption.isSelected2());
		// The options panel is usable in modes 0 to 3 and 6, the SII sending options in 4 and the
		// SII query options in 5.
		inputPanel.setUsable( ! locked && (mode < 4 || mode == 6));
		managementPanel.setUsable( ! locked && mode == 4);
		confirmPanel.setUsable( ! locked && mode == 5);
		// The filter tabs are usable in the summary or input register with invoices, in SII
		// sending and in withholdings.
		backButton.setUsable( ! locked && active && (mode == 0 && clientSelection.isSelected2() || mode == 2 && clientSelection.isSelected2() || mode == 4 || mode == 6));
	}
	
	
	/**
	 * Recomputes what the active mode shows, for the chosen accounting (its entries' VAT lines)
	 * or for the invoices' VAT breakdowns, within the date range and the filters on screen: the
	 * VAT summary and result (0), the output and input VAT registers (1, 2), the 347 operations
	 * by person and quarter (3), the invoices for SII sending (4), the SII query (5) and the
	 * withholdings (6).
	 */
	@Override
	public void refresh() {
		// While configuring is set, refresh returns without loading anything.
		if (configuring) return;
		switch (mode) {
		case 0:
			showSummary();
			break;
		case 1:
			showIssuedRegister();
			break;
		case 2:
			showReceivedRegister();
			break;
		case 3:
			showOperations347();
			break;
		case 4:
			loadSiiGrids();
			break;
		case 5:
			reload();
			break;
		case 6:
			showWithholdings();
			break;
		}
	}

	/** One line of the VAT summary: a section (apartado) and a rate with its summed figures. */
	private static class VatGroup {
		/**
		 * The section as a reference for display, the rate as read from the first line, and raw
		 * sums of base, VAT and deductible VAT.
		 */
		ReferenceValue section;
		Value rate;
		long base, vat, deductible;
	}

	/** The raw amount of a queried figure (0 for an empty or missing one). */
	private static long raw(Object value) {
		// Objects that are not a Value, and Values whose content is not a Number, count as 0, so a
		// missing figure adds nothing to a sum.
		if (value instanceof Value && ((Value) value).getValue() instanceof Number)
			return ((Number) ((Value) value).getValue()).longValue();
		return 0L;
	}

	/** An amount at the precision of the totals setting. */
	private DecimalValue money(long amount) {
		// Wraps a raw sum with decimalsPriceTotals, the precision read at construction.
		return new DecimalValue(amount, decimalsPriceTotals);
	}

	/** A section of the VAT return (TipoApartados: 1 general, 2 surcharge, 3 input...). */
	private static ReferenceValue section(long key) {
		// The key also serves as the code, and the text comes from TipoApartados.
		return new ReferenceValue(new LongValue(key), new NumericValue(key), TipoApartados.create().valueAt(new LongValue(key)));
	}

	/** The rows a query returns, never null. */
	private static Vector<Vector> read(Section table, Vector columns, Vector conditions) {
		// A null result becomes an empty list, so callers can loop without checks; otherwise the
		// rows are placed in a new Vector.
		Vector read = DatabaseSession.getInstance().queryFromStart(table, columns, conditions);
		return read == null ? new Vector<Vector>() : new Vector<Vector>(read);
	}

	/** Adds the from and to dates (3 from, 4 to, as the lists use) on a date field, through a join. */
	private void addDates(Vector conditions, Field date, FilterList join) {
		// Each bound receives its own copy of the join, as in column, so the conditions do not
		// share the list passed in.
		if (!fromDate.getDate().isEmpty())
			conditions.add(new FilterNode(join == null ? new FilterCondition(date) : new FilterCondition(date, join.copy()), fromDate.getDate(), 3));
		if (!toDate.getDate().isEmpty())
			conditions.add(new FilterNode(join == null ? new FilterCondition(date) : new FilterCondition(date, join.copy()), toDate.getDate(), 4));
	}

	/** A column read through a join (null: from the queried table itself). */
	private static FilterCondition column(Field field, FilterList join) {
		return join == null ? new FilterCondition(field) : new FilterCondition(field, join.copy());
	}

	/** A join list that goes one more step, through the given reference field. */
	private static FilterList through(FilterList join, Field reference) {
		// Extends a copy, so the join passed in keeps its length for the other columns that use
		// it. For example, through(head, invoice field 3) reads from the line to its invoice and
		// then to the person.
		FilterList next = join == null ? new FilterList() : join.copy();
		next.addCriterion((ListField) reference, Boolean.TRUE);
		return next;
	}

	/** The conditions that tie the VAT lines to the entries of the chosen accounting. */
	private Vector accountingConditions(FilterList entry) {
		// The entry join is copied for each use. The result holds the chooser match, the entry
		// filters and the date bounds on entry field 1.
		Vector conditions = new Vector();
		conditions.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getField(0), entry.copy()), accountChooser.getSelectedValue()));
		conditions.addAll(accountSelector.getFilteredRows(entry.copy()));
		addDates(conditions, JournalEntries.getInstance().getField(1), entry);
		return conditions;
	}

	/**
	 * Whether a line of this rate is listed under the register options: zero rates only with
	 * exempt bases, and with the valid-VAT options only the rates of the valid VAT table (the
	 * active ones, for the third option).
	 */
	private boolean rateListed(Value rate, HashSet<String> validRates) {
		// A zero rate passes only when exempt bases is checked, whatever the rate option. Other
		// rates pass when every rate is allowed or when their text is in the set.
		if (raw(rate) == 0L) return exemptBases.isChecked();
		return validRates == null || validRates.contains(rate.asText());
	}

	/** The rates of the valid VAT table that the register options allow, or null for all. */
	private HashSet<String> validRates() {
		// null stands for every rate, which rateListed treats as a pass.
		if (allIvas.isSelected2()) return null;
		Vector columns = new Vector();
		columns.add(new FilterCondition(ValidVatTable.getInstance().getField(1)));
		Vector conditions = new Vector();
		// For active rates, only rows whose field 3 is false are read.
		if (activeValidIvas.isSelected2())
			conditions.add(new FilterNode(new FilterCondition(ValidVatTable.getInstance().getField(3)), new BooleanValue(false)));
		HashSet<String> rates = new HashSet<String>();
		// Rates are kept as text, so a line's rate matches when its asText equals the table's.
		for (Vector row : read(ValidVatTable.getInstance(), columns, conditions))
			rates.add(((Value) row.elementAt(0)).asText());
		return rates;
	}

	/** Adds figures to the summary line of a section and rate. */
	private static void addGroup(TreeMap<String, VatGroup> groups, long section, Value rate, long base, long vat, long deductible) {
		// Zero-padded so that the TreeMap's text order equals numeric order by section, then rate.
		// Section 3 with raw rate 2100 gives 03|00000000000000002100, which sorts after every key
		// of sections 1 and 2.
		String key = String.format("%02d|%020d", section, raw(rate));
		VatGroup group = groups.get(key);
		// The first line of a key creates the group with that line's rate value; later lines only
		// add to its sums.
		if (group == null) {
			group = new VatGroup();
			group.section = section(section);
			group.rate = rate;
			groups.put(key, group);
		}
		group.base += base;
		group.vat += vat;
		group.deductible += deductible;
	}

	/**
	 * VAT summary (mode 0), the figures of the VAT return: output VAT by rate (section 1) and
	 * equivalence surcharge (2) in the income table, input VAT by section and rate with its
	 * deductible part in the expense table, and the result, output VAT and surcharge less the
	 * deductible VAT.
	 */
	private void showSummary() {
		// Groups keyed by section and rate, held in sorted order.
		TreeMap<String, VatGroup> groups = new TreeMap<String, VatGroup>();
		if (accountingOption.isSelected2()) {
			Section lines = VatLines.getVatLines();
			// Accounting source: VAT lines read through their entry, with section, base, rate and
			// VAT in columns 0 to 3.
			FilterList entry = new FilterList((ListField) lines.getField(0), Boolean.TRUE);
			Vector columns = new Vector();
			columns.add(new FilterCondition(lines.getField(4)));
			columns.add(new FilterCondition(lines.getField(1)));
			columns.add(new FilterCondition(lines.getField(2)));
			columns.add(new FilterCondition(lines.getField(3)));
			for (Vector row : read(lines, columns, accountingConditions(entry))) {
				// The section may arrive as a reference or as a plain number; both yield the key.
				long section = row.elementAt(0) instanceof ReferenceValue ? ((ReferenceValue) row.elementAt(0)).getKey().getNumber().longValue() : raw(row.elementAt(0));
				long vat = raw(row.elementAt(3));
				// Input lines (section above 2) count their full VAT as deductible; output lines
				// count none.
				addGroup(groups, section, (Value) row.elementAt(2), raw(row.elementAt(1)), vat, section > 2 ? vat : 0L);
			}
		} else {
			Section sales = SalesInvoiceBreakdownDef.getInstance();
			FilterList head = new FilterList((ListField) sales.getField(0), Boolean.TRUE);
			Vector columns = new Vector();
			// Sales breakdown fields 1 to 5, read in the order VAT rate, base, VAT, surcharge
			// rate, surcharge.
			for (int i = 1; i <= 5; i++) columns.add(new FilterCondition(sales.getField(i)));
			Vector conditions = new Vector(invoiceFilter.getFilteredRows(head.copy()));
			addDates(conditions, InvoiceListView.getInvoiceView().getField(1), head);
			for (Vector row : read(sales, columns, conditions)) {
				addGroup(groups, 1L, (Value) row.elementAt(0), raw(row.elementAt(1)), raw(row.elementAt(2)), 0L);
				// A line with a surcharge also adds a section 2 group at the surcharge rate, with
				// the same base; this happens only when the surcharge is non-zero.
				if (raw(row.elementAt(4)) != 0L)
					addGroup(groups, 2L, (Value) row.elementAt(3), raw(row.elementAt(1)), raw(row.elementAt(4)), 0L);
			}
			Section purchases = PurchaseInvoiceBreakdownDef.getInstance();
			head = new FilterList((ListField) purchases.getField(0), Boolean.TRUE);
			columns = new Vector();
			// Purchase breakdowns give rate, base and VAT, and the whole VAT counts as deductible.
			for (int i = 1; i <= 3; i++) columns.add(new FilterCondition(purchases.getField(i)));
			conditions = new Vector(purchaseFilter.getFilteredRows(head.copy()));
			addDates(conditions, PurchaseInvoice.getInstance().getField(1), head);
			for (Vector row : read(purchases, columns, conditions))
				addGroup(groups, 3L, (Value) row.elementAt(0), raw(row.elementAt(1)), raw(row.elementAt(2)), raw(row.elementAt(2)));
			Section expenses = ExpenseInvoiceBreakdownDef.getInstance();
			head = new FilterList((ListField) expenses.getField(0), Boolean.TRUE);
			columns = new Vector();
			// Expense breakdowns give rate, base, VAT and a separate deductible figure.
			for (int i = 1; i <= 4; i++) columns.add(new FilterCondition(expenses.getField(i)));
			conditions = new Vector(expenseFilter.getFilteredRows(head.copy()));
			addDates(conditions, ExpenseInvoiceTable.getInstance().getField(1), head);
			for (Vector row : read(expenses, columns, conditions))
				addGroup(groups, 3L, (Value) row.elementAt(0), raw(row.elementAt(1)), raw(row.elementAt(2)), raw(row.elementAt(3)));
			// Financial expenses: rate 10, amount 9, VAT 11 and deductible VAT 13 of the bank entries.
			Section bank = BankEntryTable.getInstance();
			columns = new Vector();
			columns.add(new FilterCondition(bank.getField(10)));
			columns.add(new FilterCondition(bank.getField(9)));
			columns.add(new FilterCondition(bank.getField(11)));
			columns.add(new FilterCondition(bank.getField(13)));
			conditions = new Vector(financialFilter.getCurrentFilter());
			addDates(conditions, bank.getField(2), null);
			// Bank entries whose VAT is zero are skipped.
			for (Vector row : read(bank, columns, conditions))
				if (raw(row.elementAt(2)) != 0L)
					addGroup(groups, 3L, (Value) row.elementAt(0), raw(row.elementAt(1)), raw(row.elementAt(2)), raw(row.elementAt(3)));
		}
		// Splits the groups by section: sections 1 and 2 fill income and add their VAT to accrued;
		// the rest fill expense and add their deductible part.
		Vector income = new Vector(), expense = new Vector();
		long accrued = 0L, deductible = 0L;
		for (VatGroup group : groups.values()) {
			Vector row = new Vector();
			row.add(group.section);
			row.add(money(group.base));
			row.add(group.rate);
			row.add(money(group.vat));
			row.add(money(group.deductible));
			if (group.section.getKey().getNumber().longValue() <= 2L) {
				income.add(row);
				accrued += group.vat;
			} else {
				expense.add(row);
				deductible += group.deductible;
			}
		}
		incomeTable.setRows(income);
		expenseTable.setRows(expense);
		firstSumLabel.setCaption(Messages.get("ivaDevengado") + ": " + money(accrued).toScreenString());
		secondSumLabel.setCaption(Messages.get("ivaDeducible") + ": " + money(deductible).toScreenString());
		// The result is accrued minus deductible. For example, income of base 1000.00 with VAT
		// 210.00 and expense deductible VAT of 42.00 show captions of 210.00 and 42.00 and a
		// result of 168.00.
		resultLabel.setCaption(Messages.get("resultadoIVA") + " [1]+[2]-[3]-[4]: " + money(accrued - deductible).toScreenString());
	}

	/** Orders register rows by a date column and then by a code column. */
	private static void sortByDate(Vector<Vector> rows, int dateColumn, int codeColumn) {
		// Dates are compared as values; equal dates fall back to the code's text, so code 10 sorts
		// before code 9.
		rows.sort((a, b) -> {
			int byDate = ((Value) a.elementAt(dateColumn)).compareTo(b.elementAt(dateColumn));
			return byDate != 0 ? byDate : ((Value) a.elementAt(codeColumn)).asText().compareTo(((Value) b.elementAt(codeColumn)).asText());
		});
	}

	/**
	 * Output VAT register (mode 1): one row for each invoice and rate of the sales invoices'
	 * breakdowns, or for each output VAT line (sections 1 and 2) of the accounting's entries.
	 */
	private void showIssuedRegister() {
		// The allowed rates are read once per run and checked line by line.
		HashSet<String> valid = validRates();
		Vector<Vector> rows = new Vector<Vector>();
		if (clientSelection.isSelected2()) {
			Section lines = SalesInvoiceBreakdownDef.getInstance();
			AttachmentBaseTable invoices = (AttachmentBaseTable) InvoiceListView.getInvoiceView();
			// head joins each breakdown line to its invoice, and person extends that join from the
			// invoice's field 3 to the person.
			FilterList head = new FilterList((ListField) lines.getField(0), Boolean.TRUE);
			FilterList person = through(head, invoices.getField(3));
			Vector columns = new Vector();
			// Thirteen columns: twelve for display and the line's rate last.
			columns.add(column(invoices.getKeyField(), head));
			columns.add(column(invoices.getField(0), head));
			columns.add(column(invoices.getCodeField(), head));
			columns.add(column(invoices.getField(1), head));
			columns.add(column(invoices.getField(3), head));
			columns.add(column(PersonaTable.getPersonaTable().getField(0), person));
			columns.add(column(PersonaTable.getPersonaTable().getField(12), person));
			columns.add(column(invoices.getField(19), head));
			columns.add(new FilterCondition(lines.getField(2)));
			columns.add(new FilterCondition(lines.getField(3)));
			columns.add(new FilterCondition(lines.getField(5)));
			columns.add(column(invoices.getField(21), head));
			columns.add(new FilterCondition(lines.getField(1)));
			Vector conditions = new Vector(invoiceFilter.getFilteredRows(head.copy()));
			addDates(conditions, invoices.getField(1), head);
			// remove(12) takes the rate out of the row, leaving the twelve display values, and
			// checks it in the same step.
			for (Vector row : read(lines, columns, conditions))
				if (rateListed((Value) row.remove(12), valid)) rows.add(row);
		} else {
			// Accounting source: entry key, field 7, code, date (field 1) and field 5, then the
			// line's base, rate, VAT and section.
			Section lines = VatLines.getVatLines();
			FilterList entry = new FilterList((ListField) lines.getField(0), Boolean.TRUE);
			Vector columns = new Vector();
			columns.add(column(JournalEntries.getInstance().getKeyField(), entry));
			columns.add(column(JournalEntries.getInstance().getField(7), entry));
			columns.add(column(((AttachmentBaseTable) JournalEntries.getInstance()).getCodeField(), entry));
			columns.add(column(JournalEntries.getInstance().getField(1), entry));
			columns.add(column(JournalEntries.getInstance().getField(5), entry));
			columns.add(new FilterCondition(lines.getField(1)));
			columns.add(new FilterCondition(lines.getField(2)));
			columns.add(new FilterCondition(lines.getField(3)));
			columns.add(new FilterCondition(lines.getField(4)));
			for (Vector line : read(lines, columns, accountingConditions(entry))) {
				long section = line.elementAt(8) instanceof ReferenceValue ? ((ReferenceValue) line.elementAt(8)).getKey().getNumber().longValue() : raw(line.elementAt(8));
				// Input sections and unlisted rates are skipped.
				if (section > 2L || !rateListed((Value) line.elementAt(6), valid)) continue;
				long base = raw(line.elementAt(5)), vat = raw(line.elementAt(7));
				Vector row = new Vector();
				// Copies values 0 to 3, then adds an empty client, field 5 as the name and an
				// empty NIF. Net and base are both the line base, and the VAT goes under VAT for
				// section 1 or under surcharge for section 2. For example, a section 2 line of
				// base 100 and VAT 5.2 shows 0 VAT, 5.2 surcharge and a total of 105.2.
				for (int i = 0; i < 4; i++) row.add(line.elementAt(i));
				row.add(new TextValue(""));
				row.add(line.elementAt(4));
				row.add(new TextValue(""));
				row.add(money(base));
				row.add(money(base));
				row.add(money(section == 1L ? vat : 0L));
				row.add(money(section == 2L ? vat : 0L));
				row.add(money(base + vat));
				rows.add(row);
			}
		}
		// For both sources, the date is in column 3 and the code in column 2.
		sortByDate(rows, 3, 2);
		accountingCriteria.setRows((Vector) rows);
	}

	/**
	 * Reads received invoices of one kind with the figures the input register and the
	 * withholdings need, one row for each invoice (lines null) or for each rate of its breakdown.
	 * Each row holds: key, kind letter, external reference, series, code, date, supplier or
	 * creditor, name, NIF, net, then the breakdown's base, VAT, surcharge and rate (or the
	 * withholding base, rate and amount), the total and the deductible VAT.
	 */
	private Vector<Vector> receivedRows(String kind, Section purchaseTable, Section lines, boolean withholdings) {
		// Kind C reads purchase invoices from purchaseTable; any other kind reads the expense
		// invoices.
		Section header = kind.equals("C") ? purchaseTable : ExpenseInvoiceTable.getInstance();
		// For withholdings the header table is queried directly, with no join; otherwise the
		// breakdown lines are queried, with head joining them to the header.
		FilterList head = withholdings ? null : new FilterList((ListField) lines.getField(0), Boolean.TRUE);
		FilterList holder = kind.equals("C") ? through(through(head, header.getField(3)), ProveedorTable.getInstance().getField(1))
				: through(through(head, header.getField(2)), CreditorsTable.getInstance().getField(1));
		// Header field numbers that depend on the kind: external reference, net and total.
		int reference = kind.equals("C") ? 9 : 3, net = kind.equals("C") ? 19 : 9, total = kind.equals("C") ? 21 : 12;
		Vector columns = new Vector();
		columns.add(column(header.getKeyField(), head));
		columns.add(column(header.getField(reference), head));
		columns.add(column(header.getField(0), head));
		columns.add(column(((AttachmentBaseTable) header).getCodeField(), head));
		columns.add(column(header.getField(1), head));
		columns.add(column(header.getField(kind.equals("C") ? 3 : 2), head));
		columns.add(column(PersonaTable.getPersonaTable().getField(0), holder));
		columns.add(column(PersonaTable.getPersonaTable().getField(12), holder));
		columns.add(column(header.getField(net), head));
		// Withholdings read four more header columns: the one shown as VAT, the total, then the
		// withholding rate and amount, which showWithholdings places under its last headings.
		if (withholdings) {
			columns.add(column(header.getField(kind.equals("C") ? 20 : 10), null));
			columns.add(column(header.getField(total), null));
			columns.add(column(header.getField(kind.equals("C") ? 27 : 7), null));
			columns.add(column(header.getField(kind.equals("C") ? 26 : 11), null));
		} else {
			// Breakdown columns: base, VAT, a third figure, rate, the header's total and the
			// deductible VAT (field 3, the VAT itself, for purchases; field 4 for expenses).
			columns.add(new FilterCondition(lines.getField(2)));
			columns.add(new FilterCondition(lines.getField(3)));
			columns.add(new FilterCondition(lines.getField(kind.equals("C") ? 5 : 3)));
			columns.add(new FilterCondition(lines.getField(1)));
			columns.add(column(header.getField(total), head));
			columns.add(new FilterCondition(lines.getField(kind.equals("C") ? 3 : 4)));
		}
		// With a join, the filter panel's conditions are rebuilt through head; without one, they
		// apply to the header as they are.
		Vector conditions = new Vector(kind.equals("C") ? (withholdings ? purchaseFilter.getCurrentFilter() : purchaseFilter.getFilteredRows(head.copy()))
				: (withholdings ? expenseFilter.getCurrentFilter() : expenseFilter.getFilteredRows(head.copy())));
		addDates(conditions, header.getField(1), head);
		Vector<Vector> rows = read(withholdings ? header : lines, columns, conditions);
		for (Vector row : rows) {
			// The kind letter is inserted at position 1, moving the other values one place on; the
			// positions used later count it.
			row.insertElementAt(new TextValue(kind), 1);
			// Expense breakdowns have no surcharge: their third figure is the VAT again.
			if (!withholdings && kind.equals("G")) row.setElementAt(money(0L), 12);
		}
		return rows;
	}

	/**
	 * Input VAT register (mode 2): for each rate of the purchase and expense invoices' breakdowns
	 * and each bank entry with VAT (as the option boxes choose), or for each input VAT line
	 * (sections 3 onwards) of the accounting's entries. With deductible VAT checked the VAT
	 * column holds the deductible part.
	 */
	private void showReceivedRegister() {
		HashSet<String> valid = validRates();
		boolean deductible = deductibleIva.isChecked();
		Vector<Vector> rows = new Vector<Vector>();
		if (clientSelection.isSelected2()) {
			Vector<Vector> read = new Vector<Vector>();
			// Purchase and expense lines share one layout, built by receivedRows.
			if (purchases.isChecked()) read.addAll(receivedRows("C", PurchaseInvoice.getInstance(), PurchaseInvoiceBreakdownDef.getInstance(), false));
			if (expenses.isChecked()) read.addAll(receivedRows("G", null, ExpenseInvoiceBreakdownDef.getInstance(), false));
			for (Vector line : read) {
				if (!rateListed((Value) line.elementAt(13), valid)) continue;
				// Takes the first thirteen values, from key to surcharge. With deductible checked,
				// the VAT at 11 is replaced by the deductible VAT at 15; the total at 14 goes
				// last, for fourteen values in all.
				Vector row = new Vector(line.subList(0, 13));
				if (deductible) row.setElementAt(line.elementAt(15), 11);
				row.add(line.elementAt(14));
				rows.add(row);
			}
			// Bank entries with VAT join as kind B, read directly with financialFilter.
			if (financialExpenses.isChecked()) {
				Section bank = BankEntryTable.getInstance();
				Vector columns = new Vector();
				columns.add(new FilterCondition(bank.getKeyField()));
				columns.add(new FilterCondition(bank.getField(3)));
				columns.add(new FilterCondition(bank.getField(0)));
				columns.add(new FilterCondition(((AttachmentBaseTable) bank).getCodeField()));
				columns.add(new FilterCondition(bank.getField(2)));
				columns.add(new FilterCondition(bank.getField(1)));
				columns.add(new FilterCondition(bank.getField(4)));
				columns.add(new FilterCondition(bank.getField(9)));
				columns.add(new FilterCondition(bank.getField(11)));
				columns.add(new FilterCondition(bank.getField(13)));
				columns.add(new FilterCondition(bank.getField(14)));
				columns.add(new FilterCondition(bank.getField(10)));
				Vector conditions = new Vector(financialFilter.getCurrentFilter());
				addDates(conditions, bank.getField(2), null);
				for (Vector line : read(bank, columns, conditions)) {
					// Entries with no VAT (value 8, field 11) or with an unlisted rate are
					// skipped.
					if (raw(line.elementAt(8)) == 0L || !rateListed((Value) line.elementAt(11), valid)) continue;
					Vector row = new Vector();
					row.add(line.elementAt(0));
					row.add(new TextValue("B"));
					// Values 1 to 6 fill positions 2 to 7, under the invoice, series, code, date,
					// holder and name headings. The NIF stays empty, the amount serves as both net
					// and base, then come VAT or deductible VAT, no surcharge, and the total last.
					for (int i = 1; i < 7; i++) row.add(line.elementAt(i));
					row.add(new TextValue(""));
					row.add(line.elementAt(7));
					row.add(line.elementAt(7));
					row.add(line.elementAt(deductible ? 9 : 8));
					row.add(money(0L));
					row.add(line.elementAt(10));
					rows.add(row);
				}
			}
			sortByDate(rows, 5, 4);
		} else {
			// Accounting source: input VAT lines as kind A, with entry field 10 under the invoice
			// heading and no series.
			Section lines = VatLines.getVatLines();
			FilterList entry = new FilterList((ListField) lines.getField(0), Boolean.TRUE);
			Vector columns = new Vector();
			columns.add(column(JournalEntries.getInstance().getKeyField(), entry));
			columns.add(column(JournalEntries.getInstance().getField(10), entry));
			columns.add(column(((AttachmentBaseTable) JournalEntries.getInstance()).getCodeField(), entry));
			columns.add(column(JournalEntries.getInstance().getField(1), entry));
			columns.add(column(JournalEntries.getInstance().getField(5), entry));
			columns.add(new FilterCondition(lines.getField(1)));
			columns.add(new FilterCondition(lines.getField(2)));
			columns.add(new FilterCondition(lines.getField(3)));
			columns.add(new FilterCondition(lines.getField(4)));
			for (Vector line : read(lines, columns, accountingConditions(entry))) {
				long section = line.elementAt(8) instanceof ReferenceValue ? ((ReferenceValue) line.elementAt(8)).getKey().getNumber().longValue() : raw(line.elementAt(8));
				// Output sections (1 and 2) and unlisted rates are skipped.
				if (section <= 2L || !rateListed((Value) line.elementAt(6), valid)) continue;
				long base = raw(line.elementAt(5)), vat = raw(line.elementAt(7));
				Vector row = new Vector();
				row.add(line.elementAt(0));
				row.add(new TextValue("A"));
				row.add(line.elementAt(1));
				row.add(line.elementAt(2));
				row.add(line.elementAt(3));
				row.add(new TextValue(""));
				row.add(line.elementAt(4));
				row.add(new TextValue(""));
				row.add(money(base));
				row.add(money(base));
				row.add(money(vat));
				row.add(money(0L));
				row.add(money(base + vat));
				rows.add(row);
			}
			// Without the series column, the date and code sit one place earlier, at positions 4
			// and 3.
			sortByDate(rows, 4, 3);
		}
		accountingCriteria.setRows((Vector) rows);
	}

	/**
	 * Operations with third parties, model 347 (mode 3): for each client, supplier or creditor
	 * (or each NIF, when joined by NIF) the invoiced totals of each quarter of the range and of
	 * the year, keeping those whose yearly total passes the amount; from the accounting, the same
	 * by account of the chosen group (43 clients, 40 suppliers, 41 creditors) from its debits
	 * (clients) or credits.
	 */
	private void showOperations347() {
		// Raw threshold, compared with the raw yearly totals: a threshold of 300000 keeps a total
		// of 300001 and drops 300000 or -300000.
		long threshold = Math.abs(raw(amountFormat.commitValue()));
		// Insertion-ordered, so the listing keeps the order in which holders first appear in the
		// query.
		LinkedHashMap<String, Object[]> people = new LinkedHashMap<String, Object[]>();
		if (accountingOption.isSelected2()) {
			Section lines = LedgerEntry.fromRegistry();
			// entry joins each ledger line to its journal entry for the accounting, filters and
			// dates. person goes from line field 1 (the account) to account field 4, and on to the
			// person's NIF.
			FilterList entry = new FilterList((ListField) lines.getField(0), Boolean.TRUE);
			FilterList person = through(new FilterList((ListField) lines.getField(1), Boolean.TRUE), AccountTable.getInstance().getField(4));
			Vector columns = new Vector();
			columns.add(new FilterCondition(lines.getField(1)));
			columns.add(column(AccountTable.getInstance().getField(4), new FilterList((ListField) lines.getField(1), Boolean.TRUE)));
			columns.add(column(PersonaTable.getPersonaTable().getField(12), person));
			columns.add(column(JournalEntries.getInstance().getField(1), entry));
			columns.add(new FilterCondition(lines.getField(4)));
			// Account group prefix for the selected holder kind.
			String group = clientOption.isSelected2() ? "43" : providers.isSelected2() ? "40" : "41";
			for (Vector line : read(lines, columns, accountingConditions(entry))) {
				ReferenceValue account = (ReferenceValue) line.elementAt(0);
				// Lines on accounts whose range text does not start with the prefix are skipped.
				if (!account.getRange().asText().startsWith(group)) continue;
				// Clients take the line amount as read; the other kinds take its negation, so a
				// supplier line of -500 adds 500.
				long amount = clientOption.isSelected2() ? raw(line.elementAt(4)) : -raw(line.elementAt(4));
				addQuarter(people, account.getKey().asText(), new Object[] { account, line.elementAt(1), line.elementAt(2) }, (CalendarDate) line.elementAt(3), amount);
			}
		} else {
			// Invoice source: the holder kind picks the invoice table. The holder is field 3, or
			// field 2 for expense invoices, and the person is reached through the supplier's or
			// creditor's field 1.
			Section invoices = clientOption.isSelected2() ? InvoiceListView.getInvoiceView() : providers.isSelected2() ? PurchaseInvoice.getInstance() : ExpenseInvoiceTable.getInstance();
			int holderField = creditorOption.isSelected2() ? 2 : 3;
			FilterList person = through(null, invoices.getField(holderField));
			if (providers.isSelected2()) person.addCriterion((ListField) ProveedorTable.getInstance().getField(1), Boolean.TRUE);
			if (creditorOption.isSelected2()) person.addCriterion((ListField) CreditorsTable.getInstance().getField(1), Boolean.TRUE);
			Vector columns = new Vector();
			columns.add(new FilterCondition(invoices.getField(holderField)));
			columns.add(column(PersonaTable.getPersonaTable().getField(12), person));
			columns.add(new FilterCondition(invoices.getField(1)));
			// The amount is field 21 for sales and purchase invoices and field 12 for expense
			// invoices.
			columns.add(new FilterCondition(invoices.getField(creditorOption.isSelected2() ? 12 : 21)));
			Vector conditions = new Vector((clientOption.isSelected2() ? invoiceFilter : providers.isSelected2() ? purchaseFilter : expenseFilter).getCurrentFilter());
			addDates(conditions, invoices.getField(1), null);
			for (Vector line : read(invoices, columns, conditions)) {
				String nif = ((Value) line.elementAt(1)).asText().trim();
				// When joined by NIF, a non-blank NIF groups every holder that shares it under one
				// key, and the prefix keeps NIF keys apart from holder texts. The first holder
				// seen supplies the row's columns.
				String key = byNifCheckBox.isChecked() && !nif.isEmpty() ? "nif:" + nif : ((Value) line.elementAt(0)).asText();
				addQuarter(people, key, new Object[] { line.elementAt(0), line.elementAt(1) }, (CalendarDate) line.elementAt(2), raw(line.elementAt(3)));
			}
		}
		Vector rows = new Vector();
		for (Object[] holder : people.values()) {
			// The long[5] added by addQuarter sits in the last slot, and its index 4 is the year's
			// total.
			long[] quarters = (long[]) holder[holder.length - 1];
			if (Math.abs(quarters[4]) <= threshold) continue;
			Vector row = new Vector();
			// The row holds the columns before the quarters, followed by the five amounts.
			for (int i = 0; i < holder.length - 1; i++) row.add(holder[i]);
			for (long amount : quarters) row.add(money(amount));
			rows.add(row);
		}
		accountingCriteria.setRows(rows);
	}

	/**
	 * Writes the model 347 file of the listing's rows: each holder's person (a supplier's or a
	 * creditor's through its own), its four quarters, declared as sales (B) for clients and as
	 * purchases (A) otherwise, for the year of the range.
	 */
	private void write347File() {
		// holder is the position of the person column: 1 in the accounting layout, after the
		// account, and 0 in the invoice layout.
		int holder = accountingOption.isSelected2() ? 1 : 0;
		Vector people = new Vector(), sales = new Vector(), quarters = new Vector();
		for (Vector row : (Vector<Vector>) (Vector) accountingCriteria.getRows()) {
			LongValue key = ((ReferenceValue) row.elementAt(holder)).getKey();
			// For suppliers and creditors, the invoice layout holds the supplier or creditor
			// record, and its field 1 gives the person's key. The first returned value is cast to
			// a reference.
			if (holder == 0 && !clientOption.isSelected2()) {
				Section owners = providers.isSelected2() ? ProveedorTable.getInstance() : (Section) CreditorsTable.getInstance();
				Vector person = new Vector();
				person.add(new FilterCondition(owners.getField(1)));
				key = ((ReferenceValue) DatabaseSession.getInstance().queryByAgent(owners, person, key).firstElement()).getKey();
			}
			people.add(key);
			sales.add(Boolean.valueOf(clientOption.isSelected2()));
			// The four quarter values, skipping the NIF: positions 2 to 5 for holder 0 and 3 to 6
			// for holder 1. The yearly total is left out.
			quarters.add(new Vector(row.subList(holder + 2, holder + 6)));
		}
		// The file's year comes from the to date, or from today when the to date is empty.
		CalendarDate year = toDate.getDate().isEmpty() ? new CalendarDate(true) : toDate.getDate();
		// An empty listing writes no file.
		if (!people.isEmpty())
			ReportFileWriter.buildReportFile(year.getYear(), CompanySelector.getGlobalInstallation().getKey(), people, sales, quarters);
	}

	/** Adds an amount to a holder's quarter (from the date's month) and to its yearly total. */
	private static void addQuarter(LinkedHashMap<String, Object[]> people, String key, Object[] columns, CalendarDate date, long amount) {
		Object[] holder = people.get(key);
		if (holder == null) {
			// A new holder copies its display columns and adds a long[5] after them.
			holder = java.util.Arrays.copyOf(columns, columns.length + 1);
			holder[columns.length] = new long[5];
			people.put(key, holder);
		}
		long[] quarters = (long[]) holder[columns.length];
		// Months 1 to 3 go to slot 0, 4 to 6 to slot 1, 7 to 9 to slot 2 and 10 to 12 to slot 3;
		// month 8 gives (8 - 1) / 3 = 2, the third quarter. Every amount is also added to slot 4.
		quarters[(date.getMonth() - 1) / 3] += amount;
		quarters[4] += amount;
	}

	/**
	 * Withholdings (mode 6): the purchase and expense invoices (as the option boxes choose) that
	 * carry a withholding, with its base (the net), rate and amount.
	 */
	private void showWithholdings() {
		// Withholdings read the invoice headers directly, so no lines table is passed.
		Vector<Vector> read = new Vector<Vector>();
		if (purchases.isChecked()) read.addAll(receivedRows("C", PurchaseInvoice.getInstance(), null, true));
		if (expenses.isChecked()) read.addAll(receivedRows("G", null, null, true));
		Vector<Vector> rows = new Vector<Vector>();
		for (Vector line : read) {
			// Invoices whose withholding amount is zero are skipped.
			if (raw(line.elementAt(13)) == 0L) continue;
			// The table's order ends with net, VAT, total, then the base (the net), rate and amount.
			Vector row = new Vector(line.subList(0, 12));
			row.add(line.elementAt(9));
			row.add(line.elementAt(12));
			row.add(line.elementAt(13));
			rows.add(row);
		}
		sortByDate(rows, 5, 4);
		accountingCriteria.setRows((Vector) rows);
	}

	/** A field of a table by its column name, or null when the table has none. */
	private static Field fieldNamed(Section table, String name) {
		// Matches the label or the name exactly, and the first matching field is returned.
		for (Object item : table.getItems())
			if (name.equals(((Field) item).getLabel()) || name.equals(((Field) item).getName())) return (Field) item;
		return null;
	}

	/**
	 * SII sending (mode 4): loads the four grids with the invoices, purchase and expense invoices
	 * and bank entries dated from the sending date on, still to present or already presented as
	 * the options choose, within each one's filter.
	 */
	private void loadSiiGrids() {
		loadSiiGrid(salesInvoicesGrid, InvoiceListView.getInvoiceView(), invoiceFilter, 1);
		loadSiiGrid(purchaseInvoicesGrid, PurchaseInvoice.getInstance(), purchaseFilter, 1);
		loadSiiGrid(expenseInvoicesGrid, ExpenseInvoiceTable.getInstance(), expenseFilter, 1);
		// Bank entries use date field 2; the invoice books use field 1.
		loadSiiGrid(financeSiiQuery, BankEntryTable.getInstance(), financialFilter, 2);
	}

	/** Loads one SII grid: its filter, the sending date and the presented mark. */
	private void loadSiiGrid(SortableTable grid, Section table, FilterPanel filter, int dateField) {
		Vector conditions = new Vector(filter.getCurrentFilter());
		// Only a lower bound is applied (operator 3).
		if (!dateFilter.isEmpty())
			conditions.add(new FilterNode(new FilterCondition(table.getField(dateField)), dateFilter.getDate(), 3));
		// A table with no field named presentado_sii gets no state condition. With one, pending
		// compares it with false and managed with true, while all adds nothing.
		Field presented = fieldNamed(table, "presentado_sii");
		if (presented != null && !allOption.isSelected2())
			conditions.add(new FilterNode(new FilterCondition(presented), new BooleanValue(managedFlag.isSelected2())));
		// The grid applies the conditions itself; nothing is read here.
		grid.setFilters(conditions);
	}

	/**
	 * The record of a table that holds an SII CSV, as a reference (key 0 when none does), and its
	 * person (through the given field; null for none).
	 */
	private static Value[] byCsv(Section table, Object csv, Field holder) {
		// Looks the record up by its csv_sii field.
		Field csvField = fieldNamed(table, "csv_sii");
		Vector columns = new Vector();
		columns.add(new FilterCondition(table.getKeyField()));
		columns.add(new FilterCondition(((AttachmentBaseTable) table).getCodeField()));
		if (holder != null) columns.add(new FilterCondition(holder));
		Vector conditions = new Vector();
		Vector<Vector> found = new Vector<Vector>();
		// A blank CSV, or a table without the field, finds nothing and yields the key-0 reference
		// and an empty holder.
		if (csvField != null && !((Value) csv).asText().trim().isEmpty()) {
			conditions.add(new FilterNode(new FilterCondition(csvField), (Value) csv));
			found = read(table, columns, conditions);
		}
		if (found.isEmpty())
			return new Value[] { new ReferenceValue(new LongValue(0L), new NumericValue(0L), new TextValue("")), new TextValue("") };
		// The first match is used. The code is kept as a number when it is one, otherwise as its
		// raw amount, and its text becomes the reference's text.
		Vector row = found.firstElement();
		Value code = (Value) row.elementAt(1);
		return new Value[] { new ReferenceValue((LongValue) row.elementAt(0), code instanceof NumericValue ? (NumericValue) code : new NumericValue(raw(code)), new TextValue(code.asText())),
				holder != null ? (Value) row.elementAt(2) : new TextValue("") };
	}

	/**
	 * SII query (mode 5): asks the tax agency's service for the issued and received invoices of
	 * the period (and of the NIF, when one is given) and lists them, each tied to the record of
	 * this company that holds its CSV. Each answer holds NIF, number, date, type, description,
	 * presentation time, CSV, base, VAT, surcharge and total.
	 */
	private void reload() {
		// Year and month come from the query panel, and the NIF is trimmed; it may be empty.
		int year = ((Number) yearField.readNumber().getValue()).intValue();
		int month = ((Number) monthField.readNumber().getValue()).intValue();
		String nif = ((BaseField) nifField.getControls().firstElement()).getValue().asText().trim();
		Vector issued = new Vector();
		// Each answer's CSV, at position 6, ties it to the sales invoice that holds that CSV.
		for (Vector answer : (Vector<Vector>) SiiSender.queryIssuedInvoices(year, month, nif)) {
			Value[] invoice = byCsv(InvoiceListView.getInvoiceView(), answer.elementAt(6), InvoiceListView.getInvoiceView().getField(3));
			Vector row = new Vector();
			// Row layout: a running number from 1, the invoice reference, its holder, then the
			// answer's values.
			row.add(new LongValue(issued.size() + 1));
			row.add(invoice[0]);
			row.add(invoice[1]);
			row.addAll(answer);
			issued.add(row);
		}
		expeditedTable.setRows(issued);
		Vector received = new Vector();
		for (Vector answer : (Vector<Vector>) SiiSender.queryReceivedInvoices(year, month, nif)) {
			// Received answers are looked up in purchase invoices, expense invoices and bank
			// entries, each lookup giving a reference with key 0 when nothing matches.
			Value[] purchase = byCsv(PurchaseInvoice.getInstance(), answer.elementAt(6), PurchaseInvoice.getInstance().getField(3));
			Value[] expense = byCsv(ExpenseInvoiceTable.getInstance(), answer.elementAt(6), ExpenseInvoiceTable.getInstance().getField(2));
			Value[] bank = byCsv(BankEntryTable.getInstance(), answer.elementAt(6), BankEntryTable.getInstance().getField(1));
			Vector row = new Vector();
			row.add(new LongValue(received.size() + 1));
			row.add(purchase[0]);
			row.add(expense[0]);
			row.add(bank[0]);
			// The holder comes from the first table with a positive key, purchase before expense
			// before bank.
			row.add(raw(purchase[0]) > 0L ? purchase[1] : raw(expense[0]) > 0L ? expense[1] : bank[1]);
			row.addAll(answer);
			received.add(row);
		}
		expenseLines.setRows(received);
	}

	@Override
	public WatermarkedPanel getPanel() {
		return mainPanel;
	}
}
