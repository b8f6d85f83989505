/*
 * Builds the whole Swing layout of a treasury cash-flow report and exposes every table, filter,
 * radio button and read-only field as a public field, so the owning report can read the user's
 * choices and fill the tables. The constructor resolves a default accounting record and creates
 * all widgets. It puts each group of mutually exclusive radio buttons in a ButtonGroup and lays
 * out nested panels. It wires four callbacks back to the TreasuryReportPanel it receives: default
 * series on account change, unlinking, a refresh on any reconciliation-status change, and record
 * editors from the summary lists. After construction, addButtons can append extra toolbar buttons.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.a.treasury.TreasuryReportPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.field.TokenListPanel;
import com.taltetec.G4100.ui.field.PageRangeEditor;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.ListRangeFilter;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.compile.AccountChooser;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.CashClosing;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.FinancialProductTable;
import com.taltetec.G4100.tables.CajaTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.TrasvaseTable;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.dialog.Dialogs;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;

/**
 * Container whose public fields are the contract with the report: the report reads filter and
 * radio state from them and pushes rows and values into the tables and fields. All layout work
 * happens once, in the constructor, and addButtons is the only later mutation defined here.
 */
public class CashFlowPanel extends WatermarkedPanel
{
	/**
	 * Created in the constructor from the report and placed at the very top of the north panel;
	 * addButtons appends further buttons to it.
	 */
	public ChartToolBar2 toolBar = null;
	/**
	 * Ten-column summary grid (date, receipts, payments, pending sales and purchases, sales and
	 * purchase forecasts, taxes, balance, running total). It sits in the left half of topPanel
	 * under the bank header.
	 */
	public DataTablePanel2 summaryTable = null;
	/**
	 * Eight-column movement grid shown to the right of summaryTable. Column 0 holds a hidden id
	 * and columns 5 and 6 are set as amount columns, so row vectors must keep that order.
	 */
	public DataTablePanel2 movementsTable = null;
	/**
	 * Per-invoice grid for the first groupTabs tab. Its column indices count the hidden type and
	 * id columns, so the check column "Sel" is index 2.
	 */
	public DataTablePanel2 payablesTable = null;
	/**
	 * Per-supplier or per-creditor grid for the second groupTabs tab. Like payablesTable, it hides
	 * type and id at 0 and 1, and its check column is 2.
	 */
	public DataTablePanel2 supplierTable = null;
	/**
	 * Payment-detail grid for the third groupTabs tab; type and id are hidden and the check column
	 * is 2.
	 */
	public DataTablePanel2 paymentsTable = null;
	/**
	 * Period grid on the date-grouping tab. It has a single hidden id column, so its check column
	 * is index 1, not 2.
	 */
	public DataTablePanel2 periodsTable = null;
	/**
	 * Reconciliation grid with hidden id at 0, placed in the centre of reconciliationPanel beneath
	 * the day/week/month radios.
	 */
	public DataTablePanel2 reconciliationTable = null;
	public WatermarkedPanel filterPanel = null;
	public WatermarkedPanel groupingPanel = null;
	public WatermarkedPanel optionsPanel = null;
	public WatermarkedPanel topPanel = null;
	public WatermarkedPanel reconciliationPanel = null;
	public WatermarkedPanel bankPanel = null;
	public WatermarkedPanel accountingPanel = null;
	/**
	 * Tabbed view with four tabs: by invoice, by supplier/creditor, payment detail, and by date.
	 */
	public TabbedPanel groupTabs = null;
	public TabbedPanel purchaseTabs = null;
	public TabbedPanel bankTabs = null;
	/**
	 * Date range for the filter row; only the first label and first component it exposes are
	 * placed on screen.
	 */
	public ListRangeFilter dateFilter = null;
	/**
	 * daysRadio, monthsRadio and yearsRadio share one ButtonGroup, so exactly one grouping is
	 * active once monthsRadio is preselected.
	 */
	public RadioButtonField daysRadio;
	public RadioButtonField monthsRadio;
	public RadioButtonField yearsRadio;
	/**
	 * period day/week/month radios share a ButtonGroup with month preselected, and are shown in
	 * the date-grouping tab.
	 */
	public RadioButtonField periodDayRadio;
	public RadioButtonField periodWeekRadio;
	public RadioButtonField periodMonthRadio;
	/**
	 * dateRadio and forecastDateRadio form a two-way choice with dateRadio preselected, shown
	 * beside the period radios.
	 */
	public RadioButtonField dateRadio;
	public RadioButtonField forecastDateRadio;
	/**
	 * Reconciliation grouping radios, a separate ButtonGroup from the period radios even though
	 * the captions match; month is preselected.
	 */
	public RadioButtonField reconDayRadio;
	public RadioButtonField reconWeekRadio;
	public RadioButtonField reconMonthRadio;
	/**
	 * Both checkboxes start checked and sit at the end of the grouping row.
	 */
	public CheckBoxPanel includeForecastsCheck;
	public CheckBoxPanel includeUnformalizedCheck;
	public ImagePanel linkIcon;
	/**
	 * Financial-product selector in the filter row, built on that table's auxiliary field.
	 */
	public TokenListPanel bankCombo;
	/**
	 * Cash-box selector in the filter row, built on the CajaTable auxiliary field.
	 */
	public TokenListPanel accountCombo;
	/**
	 * Built on the PersonaTable auxiliary field and placed at gridx 7, right after personLabel;
	 * paymentMethodLabel follows at gridx 8.
	 */
	public TokenListPanel paymentMethodCombo;
	public HelpLabel productLabel;
	public HelpLabel bankLabel;
	public HelpLabel accountingLabel;
	/**
	 * previousBalanceLabel and accountingBalanceLabel are created with the same caption, one on
	 * the bank header and one on the accounting header.
	 */
	public HelpLabel previousBalanceLabel;
	public HelpLabel accountingBalanceLabel;
	public HelpLabel cashLabel;
	public HelpLabel personLabel;
	public HelpLabel paymentMethodLabel;
	/**
	 * Chooser for the accounting account, seeded with the default resolved in the constructor; a
	 * change triggers report.applyDefaultSeries.
	 */
	public AccountChooser accountSelector;
	public ImageButton unlinkButton;
	public TabbedPanel summaryTabs;
	public DataTablePanel2 paymentMethodTable;
	/**
	 * Four record lists shown as tabs after the summary tab. Each opens a record through the first
	 * key of its current page.
	 */
	public SortableTable receiptsList;
	public SortableTable paymentsList;
	public SortableTable entriesList;
	public SortableTable exitsList;
	/**
	 * The six numeric fields are display-only: each is bound to a CashClosing field and disabled
	 * in the constructor. paidField, inflowField and outflowField are all built on field 13.
	 */
	public DecimalEntryField previousBalanceField = new DecimalEntryField(new FilterCondition(CashClosing.getInstance().getField(4)));
	public DecimalEntryField collectedField = new DecimalEntryField(new FilterCondition(CashClosing.getInstance().getField(12)));
	public DecimalEntryField paidField = new DecimalEntryField(new FilterCondition(CashClosing.getInstance().getField(13)));
	public DecimalEntryField inflowField = new DecimalEntryField(new FilterCondition(CashClosing.getInstance().getField(13)));
	public DecimalEntryField outflowField = new DecimalEntryField(new FilterCondition(CashClosing.getInstance().getField(13)));
	public DecimalEntryField theoreticalBalanceField = new DecimalEntryField(new FilterCondition(CashClosing.getInstance().getField(6)));
	/**
	 * Opening date for the summary tab, also disabled in the constructor.
	 */
	public CampoFecha openingDateField = new CampoFecha();
	/**
	 * Starts empty and fills the centre of the centre panel between the grouping row and the
	 * purchase tabs.
	 */
	public ColoredLabel noteField = new ColoredLabel("");
	/**
	 * Declared as BasePanel but built as a ListRangeFilter; its first label and component become
	 * the first two cells of the options row.
	 */
	public BasePanel dateFilterOptions = new ListRangeFilter(Messages.get("fecha"));
	/**
	 * unpaidRadio, paidRadio and allRadio form one ButtonGroup with unpaidRadio preselected; all
	 * three sit in the options row.
	 */
	public RadioButtonField unpaidRadio;
	public RadioButtonField paidRadio;
	public RadioButtonField allRadio;
	/**
	 * The four reconciliation-status radios form one ButtonGroup with allStatusRadio preselected.
	 * Each click calls report.refresh through one shared listener.
	 */
	public RadioButtonField allStatusRadio;
	public RadioButtonField pendingRadio;
	public RadioButtonField reconciledRadio;
	public RadioButtonField differenceRadio;
	/**
	 * Initial value is the cached totals-decimals setting unboxed through Integer, so that cache
	 * entry must hold an Integer or the cast fails while the panel is built. The options row shows
	 * it after the "margen" caption.
	 */
	public DecimalEntryField decimalsField = new DecimalEntryField(((Integer) ValueCache.getByName("decimales_precios_totales").getValue()).intValue());
	/**
	 * Checkbox at gridx 7 of the options row; it starts unchecked.
	 */
	public CheckBoxPanel lateCheck = new CheckBoxPanel(Messages.get("retrasadas"));
	/**
	 * Range filter captioned from the "ultimo1" template with "pago" as its argument; its first
	 * label and component occupy gridx 12 and 13 of the options row.
	 */
	public ListRangeFilter lastPaymentFilter = new ListRangeFilter(Messages.format("ultimo1", new String[] { Messages.get("pago") }));
	/**
	 * Forecast-date range whose first label and component occupy gridx 10 and 11 of the options
	 * row.
	 */
	public ListRangeFilter forecastDateFilter = new ListRangeFilter(Messages.get("fechaPrevista"));
	/**
	 * Filter panels for purchase invoices and expenses; only their filter views are shown, as the
	 * two tabs of purchaseTabs.
	 */
	public FilterPanel purchasesPanel = new FilterPanel(PurchaseInvoice.getInstance());
	public FilterPanel expensesPanel = new FilterPanel(ExpenseInvoiceTable.getInstance());
	/**
	 * Assigned in the constructor on field 7 of CollectionsList, and shown at gridx 9 of the
	 * filter row.
	 */
	public PageRangeEditor accountFilterCombo;

	/**
	 * Everything is built in order: default accounting, tables, widgets, radio groups, then panel
	 * assembly. Lambdas that reference fields (receiptsList and the others) only run after
	 * construction, so reading those fields inside them sees the assigned value.
	 */
	public CashFlowPanel(TreasuryReportPanel report)
	{
		this.accountFilterCombo = new PageRangeEditor(new FilterCondition(CollectionsList.getInstance().getField(7)));
		toolBar = new ChartToolBar2(report);
		// Loads the accounting record whose key is the cached default-accounting setting. The
		// fallback below runs when the result is null, has no key, or its getValue6 is zero.
		ReferenceValue defaultAccount = DatabaseSession.getInstance().loadRecord(AccountingTable.getInstance(), (LongValue) ValueCache.getByName("contabilidad_por_defecto"));
		// Without a configured default accounting, fall back to the first accounting record
		if(defaultAccount == null || defaultAccount.getKey() == null || defaultAccount.getValue6().longValue() == 0L)
		{
			// Requests the first three fields of the accounting table, which later become the
			// three parts of a ReferenceValue in that same order: Long, Numeric, Text.
			Vector keyFields = new Vector();
			keyFields.add(new FilterCondition(AccountingTable.getInstance().getFirstField()));
			keyFields.add(new FilterCondition(AccountingTable.getInstance().getSecondField()));
			keyFields.add(new FilterCondition(AccountingTable.getInstance().getThirdField()));
			// The query returns a vector of rows; the next step replaces it with the first row so
			// the size check below counts field values, not rows.
			Vector matches = DatabaseSession.getInstance().queryBasic(AccountingTable.getInstance(), keyFields, new Vector());
			// The first row's values.
			matches = matches == null || matches.isEmpty() ? matches : (Vector) matches.firstElement();
			// An empty or null result, or a first row with fewer than three values, ends in an
			// error dialog with help topic 4295. For example, no accounting records gives an empty
			// vector, size 0 < 3, so the dialog shows. In that case defaultAccount keeps whatever
			// the first load returned, possibly null.
			if(matches == null || matches.size() < 3)
			{
				Dialogs.showErrorWithHelp(Messages.format("noExisteNingunaFichaDe1CreaAlgunaAntes", new String[] { Messages.get("contabilidad") }), 4295);
			}
			else defaultAccount = new ReferenceValue((LongValue) matches.elementAt(0), (NumericValue) matches.elementAt(1), (TextValue) matches.elementAt(2));
		}
		// Field 0 of AccountTable supplies the list. Each change event asks the report to apply
		// its default series, which lets the report react to the chosen account.
		this.accountSelector = new AccountChooser((ListField) AccountTable.getInstance().getField(0), defaultAccount, _e -> report.applyDefaultSeries());
		// Header order defines the column order of summaryTable: date, receipts, payments, pending
		// sales, pending purchases, sales forecast, purchase forecast, taxes, balance,
		// accumulated.
		Vector columnHeaders = new Vector();
		columnHeaders.add(Messages.get("fecha"));
		columnHeaders.add(Messages.get("cobros"));
		columnHeaders.add(Messages.get("pagos"));
		columnHeaders.add(Messages.get("ventasPendientes"));
		columnHeaders.add(Messages.get("comprasPendientes"));
		columnHeaders.add(Messages.get("previsionDeVentas"));
		columnHeaders.add(Messages.get("previsionDeCompras"));
		columnHeaders.add(Messages.get("impuestos"));
		columnHeaders.add(Messages.get("saldo"));
		columnHeaders.add(Messages.get("acumulado"));
		this.summaryTable = new DataTablePanel2(columnHeaders, 0);
		// The same vector variable is reused for each table's headers; a new Vector is created
		// each time so earlier tables keep their own header list.
		columnHeaders = new Vector();
		columnHeaders.add("id");
		columnHeaders.add(Messages.get("fecha"));
		// Untitled column at index 2 between date and concept.
		columnHeaders.add("");
		columnHeaders.add(Messages.get("concepto"));
		columnHeaders.add(Messages.get("comentario"));
		columnHeaders.add(Messages.get("debe"));
		columnHeaders.add(Messages.get("haber"));
		columnHeaders.add(Messages.get("saldo"));
		this.movementsTable = new DataTablePanel2(columnHeaders, 4);
		// Index 0 holds the id, hidden from view but still part of each row; indices 5 and 6
		// (debit and credit) are marked as amounts.
		this.movementsTable.hideColumn(0);
		this.movementsTable.setAmountColumn(5);
		this.movementsTable.setAmountColumn(6);
		// Static link icon drawn in the primary button colour at medium size. It sits in
		// topPanel's middle column, under the unlink button.
		this.linkIcon = new ImagePanel(IconLoader.load("enlace.png", ThemeManager.mediumSpacing, ThemeManager.mediumSpacing, false, ThemeManager.buttonColors.primary));
		// Uses the same image as linkIcon, but is clickable: it asks the report to unlink a
		// receipt.
		this.unlinkButton = new ImageButton("enlace.png", ThemeManager.mediumSpacing);
		this.unlinkButton.setTooltip(Messages.get("desenlazar"));
		this.unlinkButton.addActionListener3(_e -> report.unlinkCobro());
		this.bankCombo = new TokenListPanel((new FilterCondition(FinancialProductTable.instance().getAuxiliaryField())));
		this.productLabel = new HelpLabel(Messages.get("productoFinanciero"));
		this.accountCombo = new TokenListPanel(new FilterCondition(CajaTable.getInstance().getAuxiliaryField()));
		this.cashLabel = new HelpLabel(Messages.get("caja"));
		this.personLabel = new HelpLabel(Messages.get("persona"));
		this.paymentMethodLabel = new HelpLabel(Messages.get("mediosDePago"));
		this.paymentMethodCombo = new TokenListPanel((new FilterCondition(PersonaTable.getPersonaTable().getAuxiliaryField())));
		// filterPanel and groupingPanel get their titled borders here; their GridBagLayouts and
		// contents are set at the end of the constructor.
		this.filterPanel = new WatermarkedPanel();
		this.filterPanel.addChild(new StyledTitledBorder(Messages.get("filtro")));
		this.groupingPanel = new WatermarkedPanel();
		this.groupingPanel.addChild(new StyledTitledBorder(Messages.get("opciones")));
		this.dateFilter = new ListRangeFilter(Messages.get("fecha"));
		this.daysRadio = new RadioButtonField(Messages.get("dias"));
		this.monthsRadio = new RadioButtonField(Messages.get("meses"));
		this.yearsRadio = new RadioButtonField(Messages.get("anios"));
		// Grouping by days, months or years is exclusive because all three buttons share one
		// ButtonGroup; months starts selected.
		ButtonGroup alternativesGroup3 = new ButtonGroup();
		alternativesGroup3.add(this.daysRadio.getRadioButton());
		alternativesGroup3.add(this.monthsRadio.getRadioButton());
		alternativesGroup3.add(this.yearsRadio.getRadioButton());
		this.monthsRadio.setSelected2(true);
		// Forecasts and unformalized items are included by default; the report reads these
		// checkboxes.
		this.includeForecastsCheck = new CheckBoxPanel(Messages.get("incluirPrevisiones"));
		this.includeForecastsCheck.setChecked(true);
		this.includeUnformalizedCheck = new CheckBoxPanel(Messages.get("incluirNoFormalizados"));
		this.includeUnformalizedCheck.setChecked(true);
		// Only mainPanel is added to this panel, at North, so it keeps its preferred height under
		// BorderLayout rather than stretching to fill the window.
		setLayout2(new BorderLayout());
		WatermarkedPanel mainPanel = new WatermarkedPanel();
		mainPanel.setLayout2(new BorderLayout());
		WatermarkedPanel northPanel = new WatermarkedPanel();
		northPanel.setLayout2(new BorderLayout());
		WatermarkedPanel centerPanel = new WatermarkedPanel();
		centerPanel.setLayout2(new BorderLayout());
		addChild(mainPanel, "North");
		// Six columns for the payment-method breakdown at the bottom of the summary tab: method,
		// receipts, payments, inflows, outflows, difference.
		columnHeaders = new Vector();
		columnHeaders.add(Messages.get("medioDePago"));
		columnHeaders.add(Messages.get("cobros"));
		columnHeaders.add(Messages.get("pagos"));
		columnHeaders.add(Messages.get("entradas"));
		columnHeaders.add(Messages.get("salidas"));
		columnHeaders.add(Messages.get("diferencia"));
		this.paymentMethodTable = new DataTablePanel2(columnHeaders, 0);
		// A callback opens the record editor for the first key of the list's current page. If that
		// key vector is empty, Vector.firstElement throws NoSuchElementException.
		this.receiptsList = new SortableTable(CollectionsList.getInstance(), false, (_e, _i) -> MenuActions.showRecordEditorFor((AttachmentBaseTable) CollectionsList.getInstance(),
				(LongValue) this.receiptsList.getCurrentPageKeys().firstElement()), false);
		this.paymentsList = new SortableTable(PaymentTable.getInstance(), false, (_e, _i) -> MenuActions.showRecordEditorFor((AttachmentBaseTable) PaymentTable.getInstance(),
				(LongValue) this.paymentsList.getCurrentPageKeys().firstElement()), false);
		// Entries and exits are two lists over the same TrasvaseTable; each opens the entity
		// detail for its own first page key rather than a record editor.
		this.entriesList = new SortableTable(TrasvaseTable.getInstance(), false,
				(_e, _i) -> MenuActions.showEntityDetail(TrasvaseTable.getInstance(), (LongValue) this.entriesList.getCurrentPageKeys().firstElement()), false);
		this.exitsList = new SortableTable(TrasvaseTable.getInstance(), false,
				(_e, _i) -> MenuActions.showEntityDetail(TrasvaseTable.getInstance(), (LongValue) this.exitsList.getCurrentPageKeys().firstElement()), false);
		this.summaryTabs = new TabbedPanel();
		// All seven summary values are disabled, so they only display what the report writes.
		this.previousBalanceField.setEnabled3(false);
		this.collectedField.setEnabled3(false);
		this.paidField.setEnabled3(false);
		this.inflowField.setEnabled3(false);
		this.outflowField.setEnabled3(false);
		this.theoreticalBalanceField.setEnabled3(false);
		this.openingDateField.setEnabled3(false);
		// Grid of label/value pairs: captions in columns 0 and 2 are right-aligned and values in
		// columns 1 and 3 are left-aligned. Rows 0 to 3 hold values, and row 4 holds the
		// payment-method table across all four columns with both weights at 1, so it takes all
		// spare space.
		WatermarkedPanel resumenPanel = new WatermarkedPanel();
		resumenPanel.setLayout2(new GridBagLayout());
		resumenPanel.addChild(new HelpLabel(Messages.get("saldoAnterior")), new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		resumenPanel.addChild(this.previousBalanceField.getInput(), new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		resumenPanel.addChild(new HelpLabel(Messages.get("importeCobrado")), new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		resumenPanel.addChild(this.collectedField.getInput(), new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		resumenPanel.addChild(new HelpLabel(Messages.get("importePagado")), new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		resumenPanel.addChild(this.paidField.getInput(), new GridBagConstraints(1, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		resumenPanel.addChild(new HelpLabel(Messages.get("entradas")), new GridBagConstraints(2, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		resumenPanel.addChild(this.inflowField.getInput(), new GridBagConstraints(3, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		resumenPanel.addChild(new HelpLabel(Messages.get("salidas")), new GridBagConstraints(2, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		resumenPanel.addChild(this.outflowField.getInput(), new GridBagConstraints(3, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		resumenPanel.addChild(new HelpLabel(Messages.get("saldoTeorico")), new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		resumenPanel.addChild(this.theoreticalBalanceField.getInput(), new GridBagConstraints(1, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		resumenPanel.addChild(new HelpLabel(Messages.get("fechaDeApertura")), new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		// weightx 1.0 here makes column 3 absorb extra width, because a GridBag column's weight is
		// the largest weightx in it. With WEST anchors the fields stay packed to the left.
		resumenPanel.addChild(this.openingDateField.getInput(), new GridBagConstraints(3, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		resumenPanel.addChild(this.paymentMethodTable, new GridBagConstraints(0, 4, 4, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
		// Tab indices are 0 summary, 1 receipts, 2 payments, 3 entries and 4 exits, following this
		// call order.
		this.summaryTabs.addTab2(Messages.get("resumen"), resumenPanel);
		this.summaryTabs.addTab2(Messages.get("cobros"), this.receiptsList.getPanel());
		this.summaryTabs.addTab2(Messages.get("pagos"), this.paymentsList.getPanel());
		this.summaryTabs.addTab2(Messages.get("entradas"), this.entriesList.getPanel());
		this.summaryTabs.addTab2(Messages.get("salidas"), this.exitsList.getPanel());
		this.bankLabel = new HelpLabel(Messages.get("banco") + ":");
		this.accountingLabel = new HelpLabel(Messages.get("contabilidad") + ":");
		this.previousBalanceLabel = new HelpLabel(Messages.get("saldoAnterior") + ":");
		this.accountingBalanceLabel = new HelpLabel(Messages.get("saldoAnterior") + ":");
		// Header above the summary table: bank caption on the left with weightx 1, and the
		// previous-balance caption pushed to the right edge.
		this.bankPanel = new WatermarkedPanel();
		this.bankPanel.setLayout2(new GridBagLayout());
		this.bankPanel.addChild(this.bankLabel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		this.bankPanel.addChild(this.previousBalanceLabel, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// Mirror header above the movements table for the accounting side.
		this.accountingPanel = new WatermarkedPanel();
		this.accountingPanel.setLayout2(new GridBagLayout());
		this.accountingPanel.addChild(this.accountingLabel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		this.accountingPanel.addChild(this.accountingBalanceLabel, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// Three-column grid. Column 0 is the bank side with weight 9, column 1 is the link
		// controls with weight 0, and column 2 is the accounting side with weight 11, so extra
		// width splits 9:11. For example, 200 spare pixels give 90 to the summary side and 110 to
		// the movements side.
		this.topPanel = new WatermarkedPanel();
		this.topPanel.setLayout2(new GridBagLayout());
		this.topPanel.addChild(this.bankPanel, new GridBagConstraints(0, 0, 1, 1, 9.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		this.topPanel.addChild(this.accountingPanel, new GridBagConstraints(2, 0, 1, 1, 11.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		// Both tables span rows 1 and 2, so the unlink button (row 1) and link icon (row 2) stack
		// between them. summaryTabs fills row 3 across all three columns.
		this.topPanel.addChild(this.summaryTable, new GridBagConstraints(0, 1, 1, 2, 9.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		this.topPanel.addChild(this.unlinkButton, new GridBagConstraints(1, 1, 1, 1, 0.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.topPanel.addChild(this.linkIcon, new GridBagConstraints(1, 2, 1, 1, 0.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
		this.topPanel.addChild(this.movementsTable, new GridBagConstraints(2, 1, 1, 2, 11.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		this.topPanel.addChild(this.summaryTabs, new GridBagConstraints(0, 3, 3, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		this.bankTabs = new TabbedPanel();
		// Reconciliation columns: hidden id, date, bank, accounting, accumulated difference,
		// difference.
		columnHeaders = new Vector();
		columnHeaders.add("id");
		columnHeaders.add(Messages.get("fecha"));
		columnHeaders.add(Messages.get("banco"));
		columnHeaders.add(Messages.get("contabilidad"));
		columnHeaders.add(Messages.get("diferenciaAcumulada"));
		columnHeaders.add(Messages.get("diferencia"));
		this.reconciliationTable = new DataTablePanel2(columnHeaders, 1);
		this.reconciliationTable.hideColumn(0);
		this.reconDayRadio = new RadioButtonField(Messages.get("dia"));
		this.reconWeekRadio = new RadioButtonField(Messages.get("semana"));
		this.reconMonthRadio = new RadioButtonField(Messages.get("mes"));
		// Reconciliation grouping is its own ButtonGroup, independent of the period radios that
		// share its captions.
		ButtonGroup alternativesGroup4 = new ButtonGroup();
		alternativesGroup4.add(this.reconDayRadio.getRadioButton());
		alternativesGroup4.add(this.reconWeekRadio.getRadioButton());
		alternativesGroup4.add(this.reconMonthRadio.getRadioButton());
		this.reconMonthRadio.setSelected2(true);
		// Radio strip placed North with the table in the centre, so the table takes the remaining
		// height.
		WatermarkedPanel groupingNorthPanel = new WatermarkedPanel();
		groupingNorthPanel.addChild(this.reconDayRadio);
		groupingNorthPanel.addChild(this.reconWeekRadio);
		groupingNorthPanel.addChild(this.reconMonthRadio);
		this.reconciliationPanel = new WatermarkedPanel();
		this.reconciliationPanel.setLayout2(new BorderLayout());
		this.reconciliationPanel.addChild(groupingNorthPanel, "North");
		this.reconciliationPanel.addChild(this.reconciliationTable, "Center");
		this.groupTabs = new TabbedPanel();
		// Fourteen columns: type and id are hidden, "Sel" at index 2 is the check column, and the
		// options column uses indices 5, 7, 8 and 9 from this same full list.
		columnHeaders = new Vector();
		columnHeaders.add("tipo");
		columnHeaders.add("id");
		columnHeaders.add("Sel");
		columnHeaders.add(Messages.get("serie"));
		columnHeaders.add(Messages.get("codigo"));
		columnHeaders.add(Messages.get("fecha"));
		columnHeaders.add(Messages.get("proveedor") + " / " + Messages.get("acreedor"));
		columnHeaders.add(Messages.get("referenciaExterna"));
		columnHeaders.add(Messages.get("importe"));
		columnHeaders.add(Messages.get("pagado"));
		columnHeaders.add(Messages.get("resto"));
		columnHeaders.add(Messages.get("formaDePago"));
		columnHeaders.add(Messages.get("fechaPrevista"));
		columnHeaders.add(Messages.get("fechaDeUltimoPago"));
		this.payablesTable = new DataTablePanel2(columnHeaders, 6);
		this.payablesTable.hideColumn(0);
		this.payablesTable.hideColumn(1);
		this.payablesTable.setCheckColumn(2);
		this.payablesTable.setOptionsColumn(5, new Integer[] { 7, 8, 9 });
		// Starts with an empty row vector so the table is valid before the report supplies data.
		this.payablesTable.setRows(new Vector());
		// Supplier/creditor grid with twelve columns. The same hidden type/id and check-at-2
		// layout applies, and the options column uses indices 3 to 6.
		columnHeaders = new Vector();
		columnHeaders.add("tipo");
		columnHeaders.add("id");
		columnHeaders.add("Sel");
		columnHeaders.add(Messages.get("numeroFacturas"));
		columnHeaders.add(Messages.get("proveedor") + " / " + Messages.get("acreedor"));
		columnHeaders.add(Messages.get("importe"));
		columnHeaders.add(Messages.get("pagado"));
		columnHeaders.add(Messages.get("resto"));
		columnHeaders.add(Messages.get("fechaDeUltimoPago"));
		columnHeaders.add(Messages.get("pagosSinAsignar"));
		columnHeaders.add(Messages.get("pendiente"));
		columnHeaders.add(Messages.get("saldoContable"));
		this.supplierTable = new DataTablePanel2(columnHeaders, 4);
		this.supplierTable.hideColumn(0);
		this.supplierTable.hideColumn(1);
		this.supplierTable.setCheckColumn(2);
		this.supplierTable.setOptionsColumn(3, new Integer[] { 4, 5, 6 });
		this.supplierTable.setRows(new Vector());
		// Payment-detail headers include "fecha" twice: invoice date at 5 and payment date at 11.
		// The options column references 5 plus 6, 7, 8 and 12.
		columnHeaders = new Vector();
		columnHeaders.add("tipo");
		columnHeaders.add("id");
		columnHeaders.add("Sel");
		columnHeaders.add(Messages.get("serie"));
		columnHeaders.add(Messages.get("codigo"));
		columnHeaders.add(Messages.get("fecha"));
		columnHeaders.add(Messages.get("proveedor") + " / " + Messages.get("acreedor"));
		columnHeaders.add(Messages.get("total"));
		columnHeaders.add(Messages.get("pagado"));
		columnHeaders.add(Messages.get("resto"));
		columnHeaders.add(Messages.get("pago"));
		columnHeaders.add(Messages.get("fecha"));
		columnHeaders.add(Messages.get("vencimiento"));
		columnHeaders.add(Messages.get("importe"));
		this.paymentsTable = new DataTablePanel2(columnHeaders, 6);
		this.paymentsTable.hideColumn(0);
		this.paymentsTable.hideColumn(1);
		this.paymentsTable.setCheckColumn(2);
		this.paymentsTable.setOptionsColumn(5, new Integer[] { 6, 7, 8, 12 });
		// Only id is hidden here, so every index is one lower than in the invoice grids: check at
		// 1, options at 2 with 3, 4 and 5.
		columnHeaders = new Vector();
		columnHeaders.add("id");
		columnHeaders.add("Sel");
		columnHeaders.add(Messages.get("numeroFacturas"));
		columnHeaders.add(Messages.get("periodo"));
		columnHeaders.add(Messages.get("importe"));
		columnHeaders.add(Messages.get("pagado"));
		columnHeaders.add(Messages.get("resto"));
		columnHeaders.add("% " + Messages.get("pendiente"));
		this.periodsTable = new DataTablePanel2(columnHeaders, 3);
		this.periodsTable.hideColumn(0);
		this.periodsTable.setCheckColumn(1);
		this.periodsTable.setOptionsColumn(2, new Integer[] { 3, 4, 5 });
		this.periodDayRadio = new RadioButtonField(Messages.get("dia"));
		this.periodWeekRadio = new RadioButtonField(Messages.get("semana"));
		this.periodMonthRadio = new RadioButtonField(Messages.get("mes"));
		ButtonGroup alternativesGroup2 = new ButtonGroup();
		alternativesGroup2.add(this.periodDayRadio.getRadioButton());
		alternativesGroup2.add(this.periodWeekRadio.getRadioButton());
		alternativesGroup2.add(this.periodMonthRadio.getRadioButton());
		this.periodMonthRadio.setSelected2(true);
		// Chooses which date the by-date tab groups on: the document date (default) or the
		// forecast date.
		this.dateRadio = new RadioButtonField(Messages.get("fecha"));
		this.forecastDateRadio = new RadioButtonField(Messages.get("fechaPrevista"));
		ButtonGroup alternativesGroup1 = new ButtonGroup();
		alternativesGroup1.add(this.dateRadio.getRadioButton());
		alternativesGroup1.add(this.forecastDateRadio.getRadioButton());
		this.dateRadio.setSelected2(true);
		this.groupTabs.addTab2(Messages.format("por1", new String[] { Messages.get("factura") }), this.payablesTable);
		this.groupTabs.addTab2(Messages.format("por1", new String[] { Messages.get("proveedor") + " / " + Messages.get("acreedor") }), this.supplierTable);
		this.groupTabs.addTab2(Messages.get("detallePagos"), this.paymentsTable);
		// By-date tab: the radio strip is anchored west in row 0 at its natural size, and
		// periodsTable fills row 1 with both weights at 1.
		WatermarkedPanel payDueDatePanel = new WatermarkedPanel();
		payDueDatePanel.setLayout2(new GridBagLayout());
		WatermarkedPanel payDueDateNorthPanel = new WatermarkedPanel();
		payDueDateNorthPanel.addChild(this.dateRadio);
		payDueDateNorthPanel.addChild(this.forecastDateRadio);
		// A label of blank spaces acts as a spacer between the date-choice radios and the period
		// radios, which are added month, week, day.
		payDueDateNorthPanel.addChild(new HelpLabel("                  "));
		payDueDateNorthPanel.addChild(this.periodMonthRadio);
		payDueDateNorthPanel.addChild(this.periodWeekRadio);
		payDueDateNorthPanel.addChild(this.periodDayRadio);
		payDueDatePanel.addChild(payDueDateNorthPanel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		payDueDatePanel.addChild(this.periodsTable, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		// Fourth tab, after the by-invoice, by-supplier and payment-detail tabs.
		this.groupTabs.addTab2(Messages.format("por1", new String[] { Messages.get("fecha") }), payDueDatePanel);
		this.unpaidRadio = new RadioButtonField(Messages.get("sinPago"));
		this.paidRadio = new RadioButtonField(Messages.get("pagado"));
		this.allRadio = new RadioButtonField(Messages.get("todos"));
		// Payment status choice with "sin pago" (unpaid) preselected; the three radios are spread
		// across the options row around the margin field.
		ButtonGroup alternativesGroup5 = new ButtonGroup();
		alternativesGroup5.add(this.unpaidRadio.getRadioButton());
		alternativesGroup5.add(this.paidRadio.getRadioButton());
		alternativesGroup5.add(this.allRadio.getRadioButton());
		this.unpaidRadio.setSelected2(true);
		this.allStatusRadio = new RadioButtonField(Messages.get("todos"));
		this.pendingRadio = new RadioButtonField(Messages.get("pendientes"));
		this.reconciledRadio = new RadioButtonField(Messages.get("conciliados"));
		this.differenceRadio = new RadioButtonField(Messages.get("diferencia"));
		// Reconciliation status choice; the four radios appear at gridx 10 to 13 of the filter
		// row.
		ButtonGroup alternativesGroup6 = new ButtonGroup();
		alternativesGroup6.add(this.allStatusRadio.getRadioButton());
		alternativesGroup6.add(this.pendingRadio.getRadioButton());
		alternativesGroup6.add(this.reconciledRadio.getRadioButton());
		alternativesGroup6.add(this.differenceRadio.getRadioButton());
		this.allStatusRadio.setSelected2(true);
		// The listeners are attached after setSelected2, so choosing the default cannot reach
		// report.refresh through them; later clicks refresh the report.
		ActionListener resetMovements = _e -> report.refresh();
		this.allStatusRadio.addActionListener4(resetMovements);
		this.pendingRadio.addActionListener4(resetMovements);
		this.reconciledRadio.addActionListener4(resetMovements);
		this.differenceRadio.addActionListener4(resetMovements);
		// Single-row grid used as the South part of mainPanel. gridx runs 0 to 7, then jumps to
		// 10; the unused columns 8 and 9 hold no components and get no width.
		this.optionsPanel = new WatermarkedPanel();
		this.optionsPanel.addChild(new StyledTitledBorder(Messages.get("opciones")));
		this.optionsPanel.setLayout2(new GridBagLayout());
		// Each range filter contributes only the first element of its label and component vectors;
		// a filter exposing empty vectors would make firstElement throw here.
		this.optionsPanel.addChild((ComponentPanel) this.dateFilterOptions.getLabels().firstElement(), new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.optionsPanel.addChild((ComponentPanel) this.dateFilterOptions.getComponents().firstElement(), new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.optionsPanel.addChild(this.unpaidRadio, new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.optionsPanel.addChild(new HelpLabel(Messages.get("margen")), new GridBagConstraints(3, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.optionsPanel.addChild(this.decimalsField.getInput(), new GridBagConstraints(4, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.optionsPanel.addChild(this.paidRadio, new GridBagConstraints(5, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.optionsPanel.addChild(this.allRadio, new GridBagConstraints(6, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.optionsPanel.addChild(this.lateCheck, new GridBagConstraints(7, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.optionsPanel.addChild((ComponentPanel) this.forecastDateFilter.getLabels().firstElement(), new GridBagConstraints(10, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.optionsPanel.addChild((ComponentPanel) this.forecastDateFilter.getComponents().firstElement(), new GridBagConstraints(11, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.optionsPanel.addChild((ComponentPanel) this.lastPaymentFilter.getLabels().firstElement(), new GridBagConstraints(12, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.optionsPanel.addChild((ComponentPanel) this.lastPaymentFilter.getComponents().firstElement(), new GridBagConstraints(13, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		// Empty label with weightx 1 at the last column takes all spare width, keeping the options
		// left-aligned.
		this.optionsPanel.addChild(new HelpLabel(""), new GridBagConstraints(14, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		// Two tabs: purchase invoice filters first, expense filters second.
		this.purchaseTabs = new TabbedPanel();
		this.purchaseTabs.addTab2(Messages.get("facturasDeCompras"), this.purchasesPanel.getFilterView());
		this.purchaseTabs.addTab2(Messages.get("gastos"), this.expensesPanel.getFilterView());
		// Final nesting: north holds toolbar, account chooser and filter row; centre holds
		// grouping row, note and purchase tabs; the options row sits below both inside mainPanel.
		mainPanel.addChild(northPanel, "North");
		mainPanel.addChild(centerPanel, "Center");
		northPanel.addChild(this.toolBar, "North");
		northPanel.addChild(this.accountSelector.getPanel(), "Center");
		northPanel.addChild(this.filterPanel, "South");
		centerPanel.addChild(this.groupingPanel, "North");
		centerPanel.addChild(this.noteField, "Center");
		centerPanel.addChild(this.purchaseTabs, "South");
		mainPanel.addChild(this.optionsPanel, "South");
		// Filter row order: date range, financial product, cash box, person, payment method, then
		// the reconciliation status radios.
		this.filterPanel.setLayout2(new GridBagLayout());
		this.filterPanel.addChild((ComponentPanel) this.dateFilter.getLabels().firstElement(), new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.filterPanel.addChild((ComponentPanel) this.dateFilter.getComponents().firstElement(), new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.filterPanel.addChild(this.productLabel, new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.filterPanel.addChild(this.bankCombo.getInput(), new GridBagConstraints(3, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.filterPanel.addChild(this.cashLabel, new GridBagConstraints(4, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.filterPanel.addChild(this.accountCombo.getInput(), new GridBagConstraints(5, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.filterPanel.addChild(this.personLabel, new GridBagConstraints(6, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.filterPanel.addChild(this.paymentMethodCombo.getInput(), new GridBagConstraints(7, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.filterPanel.addChild(this.paymentMethodLabel, new GridBagConstraints(8, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.filterPanel.addChild(this.accountFilterCombo.getInput(), new GridBagConstraints(9, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.filterPanel.addChild(this.allStatusRadio, new GridBagConstraints(10, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.filterPanel.addChild(this.pendingRadio, new GridBagConstraints(11, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.filterPanel.addChild(this.reconciledRadio, new GridBagConstraints(12, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.filterPanel.addChild(this.differenceRadio, new GridBagConstraints(13, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		// Filler at gridx 100 with weightx 1 absorbs spare width; the empty columns between 13 and
		// 100 take no space, so the row stays left-aligned.
		this.filterPanel.addChild(new HelpLabel(""), new GridBagConstraints(100, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		// Grouping row: caption, days/months/years radios, then the two checkboxes.
		// includeForecastsCheck carries weightx 1, so the spare width falls after it.
		this.groupingPanel.setLayout2(new GridBagLayout());
		this.groupingPanel.addChild(new HelpLabel(Messages.get("agruparPor")), new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.groupingPanel.addChild(this.daysRadio, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.groupingPanel.addChild(this.monthsRadio, new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.groupingPanel.addChild(this.yearsRadio, new GridBagConstraints(3, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.groupingPanel.addChild(this.includeUnformalizedCheck, new GridBagConstraints(4, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		this.groupingPanel.addChild(this.includeForecastsCheck, new GridBagConstraints(5, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
	}

	/**
	 * Appends one button per entry of names, in order, using the same index into tips and actions.
	 * tips and actions must be at least as long as names, or elementAt throws
	 * ArrayIndexOutOfBoundsException. Each action must be an ActionListener, and a null names adds
	 * nothing.
	 */
	public void addButtons(Vector names, Vector tips, Vector actions)
	{
		this.toolBar.getMode();
		for(int i = 0; names != null && i < names.size(); i++)
		{
			// Each name is passed as the button's image name, at the large spacing size, unlike
			// the medium-sized unlink button.
			ImageButton button = new ImageButton((String) names.elementAt(i), ThemeManager.largeSpacing);
			button.setTooltip((String) tips.elementAt(i));
			button.addActionListener3((ActionListener) actions.elementAt(i));
			this.toolBar.addButton(button);
		}
	}
}
