/*
 * Builds the option strip, filter panels and result areas for a family of accounting report views,
 * and switches between them by an integer mode. The constructor first resolves a default
 * accounting: the cached default if it belongs to the global company, otherwise the first
 * accounting found for that company. It then creates every control once and lays them out as a
 * controls column on top, a centre area and a difference box at the bottom. setMode moves the
 * account, entry and summary filter views between the controls column and a tab pane, rebuilds the
 * table columns and summed columns, and shows or hides each option. setBusy and setAllowed only
 * change flags that refreshControls combines with the current mode; the public fields let other
 * classes read and fill the controls.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.a.treasury.AccountBalancePanel;
import com.taltetec.G4100.a.treasury.PaneFocusLostListener;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.compile.AccountChooser;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.forms.panels.ListRangeFilter;
import com.taltetec.G4100.forms.panels.PagedFilter;
import com.taltetec.G4100.forms.panels.NumberRangeFilter;
import com.taltetec.G4100.forms.panels.ValueRangeFilter;
import com.taltetec.G4100.forms.panels.FieldRow;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.tables.BalanceSheetItemDef;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.Value;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;

/**
 * All controls are created in the constructor and are never replaced. Afterwards only their
 * visibility, values, parent container and the table columns change, so references held in the
 * public fields stay valid across mode changes.
 */
public class LedgerReportPanel extends WatermarkedPanel
{

// ----------------------------------------------------------------------

	public ChartToolBar2 filterBar;
	/**
	 * fieldsPanel holds the totals grid of icons, labels and debit/credit buttons and is only seen
	 * through printLayoutPanel. optionsPanel is a single GridBag row of every report option.
	 * closingOptionsPanel holds only the two closing radios and is visible only in mode 9, through
	 * refreshControls.
	 */
	WatermarkedPanel fieldsPanel, optionsPanel, closingOptionsPanel;
	/**
	 * Twenty-four right-aligned buttons, twelve credit and twelve debit, each starting with the
	 * text "0". In the totals grid the debit button of each document row sits in column 2 and the
	 * credit button in column 3. paymentsCreditTotalPlaceholder fills the credit cell of the
	 * collection-batch row, which has no other credit button.
	 */
	public ImageButton invoicesCreditTotal = new ImageButton("0"),
		collectionsCreditTotal = new ImageButton("0"),
		paymentsCreditTotalPlaceholder = new ImageButton("0"),
		purchaseInvoicesCreditTotal = new ImageButton("0"),
		paymentsCreditTotal = new ImageButton("0"),
		paymentBatchCreditTotal = new ImageButton("0"),
		fiscalAmortizationCreditTotal = new ImageButton("0"),
		accountingAmortizationCreditTotal = new ImageButton("0"),
		expenseInvoicesCreditTotal = new ImageButton("0"),
		transfersCreditTotal = new ImageButton("0"),
		laborExpensesCreditTotal = new ImageButton("0"),
		financialExpensesCreditTotal = new ImageButton("0"),
		invoicesDebitTotal = new ImageButton("0"),
		collectionsDebitTotal = new ImageButton("0"),
		collectionBatchDebitTotal = new ImageButton("0"),
		purchaseInvoicesDebitTotal = new ImageButton("0"),
		paymentsDebitTotal = new ImageButton("0"),
		paymentBatchDebitTotal = new ImageButton("0"),
		fiscalAmortizationDebitTotal = new ImageButton("0"),
		accountingAmortizationDebitTotal = new ImageButton("0"),
		expenseInvoicesDebitTotal = new ImageButton("0"),
		transfersDebitTotal = new ImageButton("0"),
		laborExpensesDebitTotal = new ImageButton("0"),
		financialExpensesDebitTotal = new ImageButton("0");
	/**
	 * Sits in column 2, row 1 of the totals grid, directly under the first column header, and
	 * starts empty.
	 */
	public HelpLabel pendingAmountField = new HelpLabel("");
	/**
	 * Its controls are read by index: element 0 is the start date and element 1 the end date.
	 * Modes 1 and 5 clear both, and mode 6 sets both from the selected accounting.
	 */
	public ListRangeFilter dateRangeSelector;
	/**
	 * Filter panels over accounts, journal entries and ledger entries. Their filter views start
	 * hidden and are either re-added to the controls column or placed in accountsAndEntriesPane by
	 * setMode.
	 */
	public FilterPanel accountsSelector, entriesSelector, summarySelector;
	/**
	 * Holds the selected accounting. All three filter panels report to it, and the panel is shown
	 * only when the screen is neither busy nor disallowed.
	 */
	public AccountChooser companySelector;
	/**
	 * Main result table, reused by every table mode. setMode rebuilds its columns and summed
	 * columns and re-adds it at row 2 of centerPanel, except in mode 10, where it becomes the
	 * first tab of resultsPane.
	 */
	public DataTablePanel2 journalTable;
	/**
	 * Second result table, placed only in mode 10 as the accumulated tab, with the same one-column
	 * layout as journalTable.
	 */
	public DataTablePanel2 accumulatedTable;
	/**
	 * Scroll pane around the totals grid, shown only in mode 0; every other branch hides it.
	 */
	public ScrollPanel printLayoutPanel;
	/**
	 * startDateFilter works over ledger field 2 and endDateFilter over journal entry field 4.
	 * Every setMode branch that sets their visibility hides both the control and its label.
	 */
	public PagedFilter startDateFilter, endDateFilter;
	public NumberRangeFilter balanceFilter;
	/**
	 * Year filter over the balance sheet definition's first field. It is shown only in modes 2 and
	 * 10, where the date range selector is hidden in its place.
	 */
	public FieldRow yearFilter;
	/**
	 * Holds one check box per configured account level and is visible only in mode 5.
	 */
	public WatermarkedPanel levelsPanel;
	public WatermarkedPanel controlsPanel;
	/**
	 * One CheckBoxPanel per level that parsed from the digits-per-level setting, in setting order
	 * and all checked at start. It is a raw Vector, so readers must cast each element.
	 */
	public Vector levelItems = new Vector();
	/**
	 * Three independent ButtonGroups. The ranges group (all accounts, with movements, with
	 * balance) defaults to with movements. The amounts group (balances, amount) defaults to
	 * amount. The views group (one, two) takes its default from the cached journal view setting.
	 */
	public RadioButtonField allAccountsRadio, withMovementsRadio,
		withBalanceRadio, balancesRadio, amountRadio, viewOneRadio, viewTwoRadio;
	/**
	 * omitZerosCheck, removeClosingCheck and showPercentCheck start checked. showEntryCheck,
	 * showJournalCheck and showConceptCodeCheck are set by the view radios' listener whenever one
	 * of those radios fires.
	 */
	public CheckBoxPanel includeDraftCheck, omitZerosCheck, showReferenceCheck,
		showEntryCheck, showPersonCheck, removeClosingCheck,
		breakdownCheck, showExcludedBalancesCheck, showJournalCheck, showConceptCodeCheck,
		addPreviousEntriesCheck, showPercentCheck;
	/**
	 * viewLabel and viewModeCombo are visible only in mode 5.
	 */
	public HelpLabel viewLabel;
	public ComboField viewModeCombo;
	/**
	 * Sits at the bottom of the controls block. Mode 1 shows it with empty text; the other
	 * branches that touch it hide it.
	 */
	public ColoredLabel statusLabel = new ColoredLabel("");
	/**
	 * Depth and month range selectors, visible only in mode 2.
	 */
	public ValueRangeFilter depthSelector, monthSelector;
	/**
	 * Accepts 1 to 99 and starts at 2. Mode 1 resets it to 1, and only modes 1 and 2 show it,
	 * together with fiscalYearsLabel.
	 */
	public IntegerField levelSpinner;
	public HelpLabel fiscalYearsLabel;
	/**
	 * Receives the accounts and entries filter views as two tabs only in modes 5 and 7. Every
	 * setMode call empties it first.
	 */
	public TabbedPanel accountsAndEntriesPane = new TabbedPanel();
	/**
	 * Holds the monthly and accumulated tables as tabs in mode 10. Every setMode call empties it
	 * and takes it out of centerPanel.
	 */
	public TabbedPanel resultsPane = new TabbedPanel();
	/**
	 * Sortable account table shown only in mode 9; the constructor builds it hidden.
	 */
	public SortableTable reportPanel;
	/**
	 * Live in closingOptionsPanel, with regularization selected by default. Mode 9 invokes the
	 * regularization button's first action listener directly.
	 */
	public RadioButtonField regularizationRadio, closingRadio;
	/**
	 * centerPanel stacks printLayoutPanel at row 0 and reportPanel at row 1. Row 2 takes
	 * journalTable or resultsPane, depending on the mode.
	 */
	WatermarkedPanel centerPanel = new WatermarkedPanel();
	WatermarkedPanel southPanel = new WatermarkedPanel();
	/**
	 * Right-aligned box at the bottom of the panel. It is hidden at construction and public, so
	 * other classes can fill differenceField and show it.
	 */
	public WatermarkedPanel differencePanel = new WatermarkedPanel();
	public HelpLabel differenceField = new HelpLabel("");
	/** Other names the balance window's menus read: the accounting book chooser and the account filter. */
	public AccountChooser mainWindow, period, context;
	/**
	 * Refers to the same object as accountsSelector; the two names share one filter panel.
	 */
	public FilterPanel headerPanel;

// ----------------------------------------------------------------------

	public LedgerReportPanel (AccountBalancePanel accountPanel)
	{
		// Stays null unless one of the two lookups below produces a reference. The chooser is
		// built with whatever value remains.
		ReferenceValue defaultAccount = null;
		// Read from the value cache under "contabilidad_por_defecto"; the lookup below runs only
		// when getValue5() is positive.
		LongValue defaultBook = (LongValue) ValueCache.getByName("contabilidad_por_defecto");

		if (defaultBook != null && defaultBook.getValue5() > 0)
		{
			// The three requested fields (code, name, company) are read back from the result by
			// position in the same order. Index 2 is compared with the global company, and indices
			// 0 and 1 become the reference's code and name.
			Vector fields = new Vector();
			fields.add(new FilterCondition(AccountingTable.getInstance().getCodeField()));
			fields.add(new FilterCondition(AccountingTable.getInstance().getNameField()));
			fields.add(new FilterCondition(AccountingTable.getInstance().getField(0)));
			fields = DatabaseSession.getInstance().queryByAgent(AccountingTable.getInstance(), fields, defaultBook);
			// A default accounting whose company differs from the global company is ignored.
			// defaultAccount then stays null and the fallback query runs.
			if (fields != null && ((Value) fields.get(2)).equals(CompanySelector.getGlobalCompany()))
				defaultAccount = new ReferenceValue(defaultBook, (NumericValue) fields.elementAt(0), (TextValue) fields.elementAt(1));
		}

		// This fallback runs when no usable default was found. It queries AccountingTable filtered
		// by the global company and builds the reference from the first primary key, code and name
		// returned, in that order. With no company there is no accounting to find.
		if (defaultAccount == null || defaultAccount.getKey() == null || defaultAccount.getValue6().longValue() == 0)
		{
			// Primary key, code and name are requested in this order because the reference below
			// casts elements 0, 1 and 2 as LongValue, NumericValue and TextValue.
			Vector fieldsToQuery = new Vector();
			fieldsToQuery.add(new FilterCondition(AccountingTable.getInstance().getPrimaryField()));
			fieldsToQuery.add(new FilterCondition(AccountingTable.getInstance().getCodeField()));
			fieldsToQuery.add(new FilterCondition(AccountingTable.getInstance().getNameField()));
			Vector filterConditions = new Vector();
			// The only condition is that the accounting's company field equals the global company.
			filterConditions.add(new FilterNode(new FilterCondition(AccountingTable.getInstance().getField(0)), CompanySelector.getGlobalCompany()));
			Vector results = CompanySelector.getGlobalCompany() == null ? null : DatabaseSession.getInstance().queryFromStart(AccountingTable.getInstance(), fieldsToQuery, filterConditions);
			// The first row's values.
			results = results == null || results.isEmpty() ? results : (Vector) results.firstElement();
			// A null result or a first row with fewer than three values shows the error dialog and
			// leaves defaultAccount unchanged. The chooser is still built, with null or with the
			// unusable reference.
			if (results == null || results.size() < 3)
				Dialogs.showErrorWithHelp(Messages.get("noExisteNingunaFichaDe1CreaAlgunaAntes", new String[] { Messages.get("contabilidad") }), 4295);
			else defaultAccount = new ReferenceValue((LongValue) results.elementAt(0), (NumericValue) results.elementAt(1), (TextValue) results.elementAt(2));
		}

		// Each filter view starts hidden. Only refreshControls and setMode decide later where and
		// when it appears.
		accountsSelector = new FilterPanel(AccountTable.getInstance());
		accountsSelector.getFilterView().setVisible(false);
		// Attaches a PaneFocusLostListener bound to the owning balance panel to the accounts
		// filter panel.
		accountsSelector.addFocusListener(new PaneFocusLostListener(accountPanel));
		entriesSelector = new FilterPanel(JournalEntries.getInstance());
		entriesSelector.getFilterView().setVisible(false);
		summarySelector = new FilterPanel(LedgerEntry.fromRegistry());
		summarySelector.getFilterView().setVisible(false);
		// Chooses an accounting from the account table's first field, preselects defaultAccount
		// and calls accountPanel.refresh2() on every selection event. Its panel stays hidden until
		// refreshControls runs with busy false and allowed true.
		companySelector = new AccountChooser((ListField) AccountTable.getInstance().getField(0), defaultAccount, event -> accountPanel.refresh2());
		companySelector.getPanel().setVisible(false);
		// All three public names point at the same chooser, so any code reading mainWindow, period
		// or context sees the same selection as companySelector.
		mainWindow = period = context = companySelector;
		headerPanel = accountsSelector;
		// Every filter panel reports to the one accounting chooser.
		accountsSelector.setFilterListener(companySelector);
		entriesSelector.setFilterListener(companySelector);
		summarySelector.setFilterListener(companySelector);
		// The handler reads the reportPanel field when it runs, after this assignment has
		// completed. It ignores the row and column it receives and opens the account editor for
		// the first key of the table's current page.
		reportPanel = new SortableTable(AccountTable.getInstance(), true,
			(row, column) -> MenuActions.showRecordEditorFor((AttachmentBaseTable) AccountTable.getInstance(), (LongValue) reportPanel.getCurrentPageKeys().firstElement()), false);
		reportPanel.getPanel().setVisible(false);

		// Both option boxes carry the same "opciones" title. Only one is visible at a time:
		// closingOptionsPanel in mode 9 and optionsPanel in the other modes except 3 and 4.
		optionsPanel = new WatermarkedPanel();
		optionsPanel.setBorder(new StyledTitledBorder(Messages.get("opciones")));
		closingOptionsPanel = new WatermarkedPanel();
		closingOptionsPanel.setBorder(new StyledTitledBorder(Messages.get("opciones")));

		dateRangeSelector = new ListRangeFilter(Messages.get("fecha"));
		CalendarDate beginningOfTime = (CalendarDate) ValueCache.getByName("fecha_incial_para_informes");
		// A non-empty cached report start date is copied into the start control. Modes 1 and 5
		// clear it again, and mode 6 overwrites it from the accounting.
		if (!beginningOfTime.isEmpty2()) ((BaseField) dateRangeSelector.getControls().firstElement()).setValue2(beginningOfTime);
		// The constructor hides the start and balance filters here. The end filter is hidden by
		// whichever setMode branch runs.
		startDateFilter = new PagedFilter(new FilterCondition(LedgerEntry.fromRegistry().getField(2)));
		endDateFilter = new PagedFilter(new FilterCondition(JournalEntries.getInstance().getField(4)));
		balanceFilter = new NumberRangeFilter(new FilterCondition(LedgerEntry.fromRegistry().getField(4)));
		((ComponentPanel) startDateFilter.getComponents().firstElement()).setVisible2(false);
		((HelpLabel) startDateFilter.getLabels().firstElement()).setVisible(false);
		((ComponentPanel) balanceFilter.getComponents().firstElement()).setVisible2(false);
		((HelpLabel) balanceFilter.getLabels().firstElement()).setVisible(false);
		// A PaymentTypeListener that is handed this panel listens to changes of the year control.
		yearFilter = new FieldRow(new FilterCondition(BalanceSheetItemDef.getInstance().getField(0)));
		((BaseField) yearFilter.getControls().firstElement()).addChangeListener(new PaymentTypeListener(this));

		// Each comma-separated token is trimmed and added to a running total, giving one check box
		// per level labelled with the level number and the cumulative digit count. For "2,1,3" the
		// totals are 2, 3 and 6, so the labels read "1 (2)", "2 (3)" and "3 (6)".
		String[] splittedDigitsByLevel = ValueCache.getByName("digitos_por_nivel_cuentas").asText().split(",");
		levelsPanel = new WatermarkedPanel();
		int accumulated = 0;
		for (int index = 0; index < splittedDigitsByLevel.length; index++)
		{
			try
			{
				// A token that fails to parse throws before anything is added, so it produces no
				// check box and does not change the total. Level numbers come from the loop index,
				// so "2,x,3" yields "1 (2)" and "3 (5)".
				accumulated += Integer.parseInt(splittedDigitsByLevel[index].trim());
				levelItems.add(new CheckBoxPanel((index + 1) + " (" + accumulated + ")"));
				((CheckBoxPanel) levelItems.lastElement()).setChecked(true);
				levelsPanel.add((ComponentPanel) levelItems.lastElement());
			}
			catch (Exception exception) {}
		}
		allAccountsRadio = new RadioButtonField(Messages.get("todasLasCuentas"));
		withMovementsRadio = new RadioButtonField(Messages.get("conMovimientos"));
		withBalanceRadio = new RadioButtonField(Messages.get("conSaldo"));
		// The ranges group makes the three account-range radios mutually exclusive.
		// withMovementsRadio is selected once the check boxes have been built.
		ButtonGroup rangesGroup = new ButtonGroup();
		rangesGroup.add(allAccountsRadio.getRadioButton());
		rangesGroup.add(withMovementsRadio.getRadioButton());
		rangesGroup.add(withBalanceRadio.getRadioButton());

		viewLabel = new HelpLabel(Messages.get("vista"));
		viewModeCombo = new ComboField();
		// The four view names are added in the order normal, simplified, quarter, month. The combo
		// is shown only in mode 5.
		viewModeCombo.addItems(new String[] { Messages.get("normal"), Messages.get("simplificada"), Messages.get("trimestre"), Messages.get("mes") });

		includeDraftCheck = new CheckBoxPanel(Messages.get("incluirBorrador"));
		addPreviousEntriesCheck = new CheckBoxPanel(Messages.get("anadirAsientosAnteriores"));
		omitZerosCheck = new CheckBoxPanel(Messages.get("omitirCeros"));
		// omitZerosCheck starts checked, but it is shown only in mode 2.
		omitZerosCheck.setChecked(true);

		viewOneRadio = new RadioButtonField(Messages.get("vista") + " 1");
		viewTwoRadio = new RadioButtonField(Messages.get("vista") + " 2");
		// The shared listener reads the check-box fields when an event arrives, not when it is
		// created. It therefore acts on the check boxes constructed further down.
		ActionListener listener = new ActionListener()
			{ public void actionPerformed (ActionEvent event)
				{
					// For view one, the entry and journal checks are cleared and the concept code
					// check is set; view two gives the reverse. For example, choosing view two
					// shows entry and journal but not the concept code.
					showEntryCheck.setChecked(!viewOneRadio.isSelected2());
					showJournalCheck.setChecked(!viewOneRadio.isSelected2());
					showConceptCodeCheck.setChecked(viewOneRadio.isSelected2());
			 	}
			};
		viewOneRadio.addActionListener4(listener);
		viewTwoRadio.addActionListener4(listener);
		ButtonGroup viewsGroup = new ButtonGroup();
		viewsGroup.add(viewOneRadio.getRadioButton());
		viewsGroup.add(viewTwoRadio.getRadioButton());
		// The cached "vista_libro_diario" value is unboxed as a Long. Exactly 1 selects view one,
		// and any other number selects view two.
		if (((Long) ValueCache.getByName("vista_libro_diario").getValue()).longValue() == 1)
			viewOneRadio.setSelected2(true);
		else viewTwoRadio.setSelected2(true);

		// Each "mostrar1" message is given one inserted word naming what the check box reveals;
		// the percent check inserts a literal "%".
		showReferenceCheck = new CheckBoxPanel(Messages.get("mostrar1", new String[] { Messages.get("referencia") }));
		showEntryCheck = new CheckBoxPanel(Messages.get("mostrar1", new String[] { Messages.get("asiento") }));
		showPersonCheck = new CheckBoxPanel(Messages.get("mostrar1", new String[] { Messages.get("persona") }));
		showJournalCheck = new CheckBoxPanel(Messages.get("mostrar1", new String[] { Messages.get("diario") }));
		showConceptCodeCheck = new CheckBoxPanel(Messages.get("mostrar1", new String[] { Messages.get("codigoConcepto") }));
		// removeClosingCheck and showPercentCheck start checked. They appear only in the modes
		// that enable them: removeClosingCheck in modes 2, 7 and 10, showPercentCheck in mode 10.
		removeClosingCheck = new CheckBoxPanel(Messages.get("quitarCierre"));
		removeClosingCheck.setChecked(true);
		showPercentCheck = new CheckBoxPanel(Messages.get("mostrar1", new String[] { "%" }));
		showPercentCheck.setChecked(true);
		breakdownCheck = new CheckBoxPanel(Messages.get("desglose"));
		showExcludedBalancesCheck = new CheckBoxPanel(Messages.get("verSaldosNoIncluidos"));
		withMovementsRadio.setSelected2(true);

		// This exclusive pair, with amount selected by default, is visible only in mode 6.
		balancesRadio = new RadioButtonField(Messages.get("saldos"));
		amountRadio = new RadioButtonField(Messages.get("TAM"));
		ButtonGroup amountsGroup = new ButtonGroup();
		amountsGroup.add(balancesRadio.getRadioButton());
		amountsGroup.add(amountRadio.getRadioButton());
		amountRadio.setSelected2(true);

		depthSelector = new ValueRangeFilter(Messages.get("profundidad"), 2);
		monthSelector = new ValueRangeFilter(Messages.get("mes"), 2);
		// Limited to 1 through 99 and starting at 2. Mode 1 later resets it to 1 whenever that
		// mode is entered.
		levelSpinner = new IntegerField(1, 99);
		levelSpinner.setValue2(new IntValue(2));
		fiscalYearsLabel = new HelpLabel(Messages.get("ejercicios"));

		// Every option shares row 0, and the column index grows with each add, so left-to-right
		// order is simply the order of these calls. GridBagLayout leaves invisible components out
		// of the layout, so hidden options take no space.
		optionsPanel.setLayout(new GridBagLayout());
		int column = 0;
		// Labels are anchored east and their controls west, so each label sits against its
		// control.
		optionsPanel.add((ComponentPanel) dateRangeSelector.getLabels().firstElement(), new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add((ComponentPanel) dateRangeSelector.getComponents().firstElement(), new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add(viewLabel, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add(viewModeCombo, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add((ComponentPanel) startDateFilter.getLabels().firstElement(), new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add((ComponentPanel) startDateFilter.getComponents().firstElement(), new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add((ComponentPanel) endDateFilter.getLabels().firstElement(), new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add((ComponentPanel) endDateFilter.getComponents().firstElement(), new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add((ComponentPanel) balanceFilter.getLabels().firstElement(), new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add((ComponentPanel) balanceFilter.getComponents().firstElement(), new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add((ComponentPanel) yearFilter.getLabels().firstElement(), new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add((ComponentPanel) yearFilter.getComponents().firstElement(), new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		// The level check boxes are added as one cell, so they appear or disappear together
		// through levelsPanel.
		optionsPanel.add(levelsPanel, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add(withMovementsRadio, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add(withBalanceRadio, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add(allAccountsRadio, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add(includeDraftCheck, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add(addPreviousEntriesCheck, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add(amountRadio, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add(balancesRadio, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add(omitZerosCheck, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add(viewOneRadio, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add(viewTwoRadio, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add(showReferenceCheck, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add(showEntryCheck, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add(showPersonCheck, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add(showJournalCheck, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add(showConceptCodeCheck, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add((ComponentPanel) depthSelector.getLabels().firstElement(), new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add((ComponentPanel) depthSelector.getComponents().firstElement(), new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add((ComponentPanel) monthSelector.getLabels().firstElement(), new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add((ComponentPanel) monthSelector.getComponents().firstElement(), new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add(fiscalYearsLabel, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add(levelSpinner.getInput(), new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add(removeClosingCheck, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add(breakdownCheck, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add(showExcludedBalancesCheck, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.add(showPercentCheck, new GridBagConstraints(column++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		// An empty label at the final column, with weight 1 in both directions and a far-off row,
		// soaks up spare space. Without it the option strip would be centred instead of packed to
		// the top-left.
		optionsPanel.add(new HelpLabel(""), new GridBagConstraints(column, 1000, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// The closing pair uses the panel's default layout rather than GridBag. Regularization is
		// selected by default.
		regularizationRadio = new RadioButtonField(Messages.get("regularizacion"));
		closingRadio = new RadioButtonField(Messages.get("cierre"));
		ButtonGroup closingGroup = new ButtonGroup();
		closingGroup.add(regularizationRadio.getRadioButton());
		closingGroup.add(closingRadio.getRadioButton());
		closingOptionsPanel.add(regularizationRadio);
		closingOptionsPanel.add(closingRadio);
		regularizationRadio.setSelected2(true);

		// Gives the hosting component a preferred size of 800 by 600 pixels.
		getPanel().setPreferredSize(new Dimension(800, 600));
		// Right alignment lines up the amounts in the credit column of the totals grid.
		invoicesCreditTotal.getButton().setHorizontalAlignment(JLabel.RIGHT);
		collectionsCreditTotal.getButton().setHorizontalAlignment(JLabel.RIGHT);
		paymentsCreditTotalPlaceholder.getButton().setHorizontalAlignment(JLabel.RIGHT);
		purchaseInvoicesCreditTotal.getButton().setHorizontalAlignment(JLabel.RIGHT);
		paymentsCreditTotal.getButton().setHorizontalAlignment(JLabel.RIGHT);
		paymentBatchCreditTotal.getButton().setHorizontalAlignment(JLabel.RIGHT);
		expenseInvoicesCreditTotal.getButton().setHorizontalAlignment(JLabel.RIGHT);
		fiscalAmortizationCreditTotal.getButton().setHorizontalAlignment(JLabel.RIGHT);
		accountingAmortizationCreditTotal.getButton().setHorizontalAlignment(JLabel.RIGHT);
		transfersCreditTotal.getButton().setHorizontalAlignment(JLabel.RIGHT);
		laborExpensesCreditTotal.getButton().setHorizontalAlignment(JLabel.RIGHT);
		financialExpensesCreditTotal.getButton().setHorizontalAlignment(JLabel.RIGHT);

		// Same alignment for the debit column, so both columns line up on their right edges.
		invoicesDebitTotal.getButton().setHorizontalAlignment(JLabel.RIGHT);
		collectionsDebitTotal.getButton().setHorizontalAlignment(JLabel.RIGHT);
		collectionBatchDebitTotal.getButton().setHorizontalAlignment(JLabel.RIGHT);
		purchaseInvoicesDebitTotal.getButton().setHorizontalAlignment(JLabel.RIGHT);
		paymentsDebitTotal.getButton().setHorizontalAlignment(JLabel.RIGHT);
		paymentBatchDebitTotal.getButton().setHorizontalAlignment(JLabel.RIGHT);
		expenseInvoicesDebitTotal.getButton().setHorizontalAlignment(JLabel.RIGHT);
		fiscalAmortizationDebitTotal.getButton().setHorizontalAlignment(JLabel.RIGHT);
		accountingAmortizationDebitTotal.getButton().setHorizontalAlignment(JLabel.RIGHT);
		transfersDebitTotal.getButton().setHorizontalAlignment(JLabel.RIGHT);
		laborExpensesDebitTotal.getButton().setHorizontalAlignment(JLabel.RIGHT);
		financialExpensesDebitTotal.getButton().setHorizontalAlignment(JLabel.RIGHT);

		// The toolbar is built with the owning balance panel, and its status label is given the
		// "contabilizacion" text.
		filterBar = new ChartToolBar2(accountPanel);
		filterBar.statusLabel.setText(Messages.get("contabilizacion"));

		// Default journal layout before any mode is chosen: 0 id, 1 date, 2 unnamed, 3 concept, 4
		// comment, 5 debit, 6 credit and 7 balance.
		Vector columns = new Vector();
		columns.add("id");
		columns.add(Messages.get("fecha"));
		columns.add("");
		columns.add(Messages.get("concepto"));
		columns.add(Messages.get("comentario"));
		columns.add(Messages.get("debe"));
		columns.add(Messages.get("haber"));
		columns.add(Messages.get("saldo"));
		journalTable = new DataTablePanel2(columns, 4);
		journalTable.setSortColumn(0);
		// Summing columns 5 and 6 totals the debit and credit amounts of this default layout.
		journalTable.setSummedColumn(5);  journalTable.setSummedColumn(6);
		// The same column Vector object is passed to the second table.
		accumulatedTable = new DataTablePanel2(columns, 4);

		fieldsPanel = new WatermarkedPanel();
		fieldsPanel.setLayout(new GridBagLayout());
		// Wrapping the totals grid in a scroll pane lets it fit in the centre area when the window
		// is small.
		printLayoutPanel = new ScrollPanel(fieldsPanel);

		// The top block stacks the toolbar, the controls column and the status label.
		WatermarkedPanel contentPanel = new WatermarkedPanel();
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(filterBar, BorderLayout.NORTH);
		controlsPanel = new WatermarkedPanel();
		controlsPanel.setLayout(new GridBagLayout());

		// One column with horizontal fill: the chooser at row 1, the three filter views at rows 2
		// to 4, the tab pane at 5 and the option boxes at 6 and 7. setMode re-adds the filter
		// views with the same row numbers so this order holds.
		controlsPanel.add(companySelector.getPanel(), new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		controlsPanel.add(accountsSelector.getFilterView(), new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		controlsPanel.add(entriesSelector.getFilterView(), new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		controlsPanel.add(summarySelector.getFilterView(), new GridBagConstraints(0, 4, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		controlsPanel.add(accountsAndEntriesPane, new GridBagConstraints(0, 5, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		controlsPanel.add(optionsPanel, new GridBagConstraints(0, 6, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		controlsPanel.add(closingOptionsPanel, new GridBagConstraints(0, 7, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		contentPanel.add(controlsPanel, BorderLayout.CENTER);
		contentPanel.add(statusLabel, BorderLayout.SOUTH);

		centerPanel.setLayout(new GridBagLayout());
		// Both centre cells take weight 1 vertically and fill both ways, so the visible ones share
		// the height. The report table gets a 10-pixel gap above it.
		centerPanel.add(printLayoutPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		centerPanel.add(reportPanel.getPanel(), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));

		// The panel itself places the controls block at the top, the report area in the centre and
		// the difference box at the bottom.
		setLayout(new BorderLayout());
		add(contentPanel, BorderLayout.NORTH);
		add(centerPanel, BorderLayout.CENTER);
		add(southPanel, BorderLayout.SOUTH);

		southPanel.setLayout(new GridBagLayout());
		// Anchored east with no fill, so the difference box stays at the right edge of the bottom
		// strip.
		southPanel.add(differencePanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		differencePanel.setBorder(new StyledTitledBorder(Messages.get("diferencia")));
		differencePanel.add(differenceField);
		// Stays hidden until other code makes it visible; nothing in setMode changes it.
		differencePanel.setVisible(false);

// ----------------------------------------------------------------------

		fieldsPanel.add(new HelpLabel(Messages.get("atrasado"), true),
			new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		// The header row holds one label above column 2 and one above column 3. pendingAmountField
		// sits under the first, in row 1.
		fieldsPanel.add(pendingAmountField,
			new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(new HelpLabel(Messages.get("pendiente"), true),
			new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));

		// Each of the twelve document rows, 2 to 13, puts an icon in column 0, a label in column
		// 1, the debit button in column 2 and the credit button in column 3. Icons are loaded as
		// squares of ThemeManager.largeSpacing in the panel's colours.
		fieldsPanel.add(new ImagePanel(IconLoader.load("factura.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing, ThemeManager.panelColors.background, ThemeManager.panelColors.foreground)),
			new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(new HelpLabel(Messages.get("facturas"), true),
			new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(invoicesDebitTotal,
			new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(invoicesCreditTotal,
			new GridBagConstraints(3, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(10, 5, 10, 5), 0, 0));

		fieldsPanel.add(new ImagePanel(IconLoader.load("cobros.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing, ThemeManager.panelColors.background, ThemeManager.panelColors.foreground)),
			new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(new HelpLabel(Messages.get("cobros"), true),
			new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(collectionsDebitTotal,
			new GridBagConstraints(2, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(collectionsCreditTotal,
			new GridBagConstraints(3, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(10, 5, 10, 5), 0, 0));

		fieldsPanel.add(new ImagePanel(IconLoader.load("remesa-cobros.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing, ThemeManager.panelColors.background, ThemeManager.panelColors.foreground)),
			new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(new HelpLabel(Messages.get("remesasDeCobros"), true),
			new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(collectionBatchDebitTotal,
			new GridBagConstraints(2, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(10, 5, 10, 5), 0, 0));
		// The collection-batch row has no credit button of its own, so
		// paymentsCreditTotalPlaceholder fills its credit cell.
		fieldsPanel.add(paymentsCreditTotalPlaceholder,
			new GridBagConstraints(3, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(10, 5, 10, 5), 0, 0));

		fieldsPanel.add(new ImagePanel(IconLoader.load("factura.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing, ThemeManager.panelColors.background, ThemeManager.panelColors.foreground)),
			new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(new HelpLabel(Messages.get("facturasDeCompras"), true),
			new GridBagConstraints(1, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(purchaseInvoicesDebitTotal,
			new GridBagConstraints(2, 5, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(purchaseInvoicesCreditTotal,
			new GridBagConstraints(3, 5, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(10, 5, 10, 5), 0, 0));

		fieldsPanel.add(new ImagePanel(IconLoader.load("pagos.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing, ThemeManager.panelColors.background, ThemeManager.panelColors.foreground)),
			new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(new HelpLabel(Messages.get("pagos"), true),
			new GridBagConstraints(1, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(paymentsDebitTotal,
			new GridBagConstraints(2, 6, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(paymentsCreditTotal,
			new GridBagConstraints(3, 6, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(10, 5, 10, 5), 0, 0));

		fieldsPanel.add(new ImagePanel(IconLoader.load("remesa-pagos.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing, ThemeManager.panelColors.background, ThemeManager.panelColors.foreground)),
			new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(new HelpLabel(Messages.get("remesasDePagos"), true),
			new GridBagConstraints(1, 7, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(paymentBatchDebitTotal,
			new GridBagConstraints(2, 7, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(paymentBatchCreditTotal,
			new GridBagConstraints(3, 7, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(10, 5, 10, 5), 0, 0));

		fieldsPanel.add(new ImagePanel(IconLoader.load("factura.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing, ThemeManager.panelColors.background, ThemeManager.panelColors.foreground)),
			new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(new HelpLabel(Messages.get("facturasDeGastos"), true),
			new GridBagConstraints(1, 8, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(expenseInvoicesDebitTotal,
			new GridBagConstraints(2, 8, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(expenseInvoicesCreditTotal,
			new GridBagConstraints(3, 8, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(10, 5, 10, 5), 0, 0));

		// Rows 9 to 13 share the generic "comodin.png" icon. Only the first three invoice-type
		// rows and the collection and payment rows use specific icons.
		fieldsPanel.add(new ImagePanel(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing, ThemeManager.panelColors.background, ThemeManager.panelColors.foreground)),
			new GridBagConstraints(0, 9, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(new HelpLabel(Messages.get("amortizacionFiscal"), true),
			new GridBagConstraints(1, 9, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(fiscalAmortizationDebitTotal,
			new GridBagConstraints(2, 9, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(fiscalAmortizationCreditTotal,
			new GridBagConstraints(3, 9, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(10, 5, 10, 5), 0, 0));

		fieldsPanel.add(new ImagePanel(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing, ThemeManager.panelColors.background, ThemeManager.panelColors.foreground)),
			new GridBagConstraints(0, 10, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(new HelpLabel(Messages.get("amortizacionContable"), true),
			new GridBagConstraints(1, 10, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(accountingAmortizationDebitTotal,
			new GridBagConstraints(2, 10, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(accountingAmortizationCreditTotal,
			new GridBagConstraints(3, 10, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(10, 5, 10, 5), 0, 0));

		fieldsPanel.add(new ImagePanel(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing, ThemeManager.panelColors.background, ThemeManager.panelColors.foreground)),
			new GridBagConstraints(0, 11, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(new HelpLabel(Messages.get("trasvases"), true),
			new GridBagConstraints(1, 11, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(transfersDebitTotal,
			new GridBagConstraints(2, 11, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(transfersCreditTotal,
			new GridBagConstraints(3, 11, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(10, 5, 10, 5), 0, 0));

		fieldsPanel.add(new ImagePanel(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing, ThemeManager.panelColors.background, ThemeManager.panelColors.foreground)),
			new GridBagConstraints(0, 12, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(new HelpLabel(Messages.get("gastosLaborales"), true),
			new GridBagConstraints(1, 12, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(laborExpensesDebitTotal,
			new GridBagConstraints(2, 12, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(laborExpensesCreditTotal,
			new GridBagConstraints(3, 12, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(10, 5, 10, 5), 0, 0));

		fieldsPanel.add(new ImagePanel(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing, ThemeManager.panelColors.background, ThemeManager.panelColors.foreground)),
			new GridBagConstraints(0, 13, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(new HelpLabel(Messages.get("gastosFinancieros"), true),
			new GridBagConstraints(1, 13, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(financialExpensesDebitTotal,
			new GridBagConstraints(2, 13, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(10, 5, 10, 5), 0, 0));
		fieldsPanel.add(financialExpensesCreditTotal,
			new GridBagConstraints(3, 13, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(10, 5, 10, 5), 0, 0));
	}

// ----------------------------------------------------------------------

	boolean busy = false, allowed = true;
	/**
	 * mode starts at 0, busy at false and allowed at true. The constructor never calls setMode or
	 * refreshControls, so until the first call the constructor's own visibility settings apply.
	 */
	int mode = 0;

	/**
	 * Setting busy to true hides every option box, selector and the tab pane at once. Setting it
	 * back to false restores what the current mode and allowed flag permit.
	 */
	public void setBusy (boolean value)
	{
		this.busy = value;
		refreshControls();
	}

// ----------------------------------------------------------------------

	public void setAllowed (boolean value)
	{
		// allowed gates only the accounting chooser, the three filter views and the tab pane; the
		// two option boxes ignore it.
		this.allowed = value;
		refreshControls();
	}

// ----------------------------------------------------------------------

	// Shows only the option panels and selectors that apply to the current mode.
	private void refreshControls ()
	{
		// Example for mode 9, not busy and allowed: the option strip is hidden, the closing
		// options are shown, the accounts filter is shown, and the entries and summary filters
		// stay hidden.
		optionsPanel.setVisible(!busy && mode != 3 && mode != 4 && mode != 9);
		closingOptionsPanel.setVisible(!busy && mode == 9);
		companySelector.getPanel().setVisible(!busy && allowed);
		// The accounts filter view is visible in modes 3, 4, 6 and 9 only.
		accountsSelector.getFilterView().setVisible(!busy && allowed &&
			(mode == 3 || mode == 4 || mode == 6 || mode == 9));
		// The entries filter appears only in mode 2 and the summary filter only in modes 1 and 8,
		// each also needing not busy and allowed.
		entriesSelector.getFilterView().setVisible(!busy && allowed && mode == 2);
		summarySelector.getFilterView().setVisible(!busy && allowed &&
			(mode == 8 || mode == 1));
		// The tab pane is shown in modes 5 and 7, matching the modes in which setMode fills it
		// with the filter views.
		accountsAndEntriesPane.setVisible(!busy && allowed &&
			(mode == 5 || mode == 7));
	}

// ----------------------------------------------------------------------

	public void setMode (int mode)
	{
		// The field is stored before refreshControls runs, so visibility is worked out from the
		// new mode.
		this.mode = mode;
		filterBar.getMode();
		// Each filter view is detached before being re-added, so it ends up in exactly one place:
		// the controls column or a tab.
		accountsAndEntriesPane.removeAllChildren();
		controlsPanel.remove(accountsSelector.getFilterView());
		controlsPanel.remove(entriesSelector.getFilterView());
		controlsPanel.remove(summarySelector.getFilterView());
		// In modes 5 and 7 the accounts and entries views become tabs and the summary view is not
		// re-added anywhere. In every other mode all three return to rows 2 to 4.
		if (mode != 5 && mode != 7)
		{
			controlsPanel.add(accountsSelector.getFilterView(), new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			controlsPanel.add(entriesSelector.getFilterView(), new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			controlsPanel.add(summarySelector.getFilterView(), new GridBagConstraints(0, 4, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}
			else
			{
				accountsAndEntriesPane.addTab2(Messages.get("cuentas"), accountsSelector.getFilterView());
				accountsAndEntriesPane.addTab2(Messages.get("asientos"), entriesSelector.getFilterView());
			}

		// The view combo and its label appear only in mode 5.
		viewLabel.setVisible(mode == 5);
		viewModeCombo.setVisible(mode == 5);

		// Old tables are cleared out of row 2 of centerPanel so each branch can add its own. Modes
		// 0 and 9 add nothing there.
		resultsPane.removeAllChildren();
		centerPanel.remove(journalTable);
		centerPanel.remove(resultsPane);
		// refreshControls runs before the switch, which then sets the centre panels and each
		// individual option for the new mode.
		refreshControls();
		// Modes 3, 4 and 9 do not touch the individual option controls. The option strip is hidden
		// in those modes, so leftovers from the previous mode are not seen. Any number not listed
		// only stores the mode and refreshes the panels.
		switch (mode)
		{
			// Mode 0 shows only the totals grid, with the date range as the only option; no table
			// is placed in the centre.
			case 0:
				printLayoutPanel.setVisible(true);
				reportPanel.getPanel().setVisible(false);
				((ComponentPanel) startDateFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) startDateFilter.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) endDateFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) endDateFilter.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) balanceFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) balanceFilter.getLabels().firstElement()).setVisible(false);
				((HelpLabel) yearFilter.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) yearFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) dateRangeSelector.getLabels().firstElement()).setVisible(true);
				((ComponentPanel) dateRangeSelector.getComponents().firstElement()).setVisible2(true);
				levelsPanel.setVisible(false);
				allAccountsRadio.setVisible(false);
				withMovementsRadio.setVisible(false);
				withBalanceRadio.setVisible(false);
				includeDraftCheck.setVisible(false);
				addPreviousEntriesCheck.setVisible(false);
				balancesRadio.setVisible(false);
				amountRadio.setVisible(false);
				omitZerosCheck.setVisible(false);
				viewOneRadio.setVisible(false);
				viewTwoRadio.setVisible(false);
				showEntryCheck.setVisible(false);
				showPersonCheck.setVisible(false);
				showReferenceCheck.setVisible(false);
				showJournalCheck.setVisible(false);
				showConceptCodeCheck.setVisible(false);
				statusLabel.setVisible(false);
				removeClosingCheck.setVisible(false);
				showPercentCheck.setVisible(false);
				breakdownCheck.setVisible(false);
				showExcludedBalancesCheck.setVisible(false);
				((HelpLabel) depthSelector.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) depthSelector.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) monthSelector.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) monthSelector.getComponents().firstElement()).setVisible2(false);
				levelSpinner.getInput().setVisible(false);
				fiscalYearsLabel.setVisible(false);
				break;
			// Without the entry column the layout is 0 id, 1 date, 2 unnamed, 3 concept, 4
			// comment, 5 debit, 6 credit, 7 balance, and columns 5 and 6 are summed. Checking
			// showEntry inserts "asiento" at index 2, so every later index moves up by one and
			// columns 6 and 7 are summed.
			case 1:
			{
				printLayoutPanel.setVisible(false);
				Vector columns = new Vector();
				columns.add("id");
				columns.add(Messages.get("fecha"));
				// The column list follows the check box state at the time setMode is called.
				// Toggling showEntryCheck afterwards changes nothing until setMode runs again.
				if (showEntryCheck.isChecked())
					columns.add(Messages.get("asiento"));
				columns.add("");
				columns.add(Messages.get("concepto"));
				columns.add(Messages.get("comentario"));
				columns.add(Messages.get("debe"));
				columns.add(Messages.get("haber"));
				columns.add(Messages.get("saldo"));
				centerPanel.add(journalTable, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
				// The second argument moves with the entry column in the same way, 5 with it and 4
				// without, keeping it on the same logical column.
				journalTable.setColumns(columns, showEntryCheck.isChecked() ? 5 : 4);
				journalTable.setSortColumn(0);
				if (showEntryCheck.isChecked())
				{
					journalTable.setSummedColumn(6);
					journalTable.setSummedColumn(7);
				}
				else
				{
					journalTable.setSummedColumn(5);
					journalTable.setSummedColumn(6);
				}
				// Mode 1 shows the status label and resets its text to empty.
				reportPanel.getPanel().setVisible(false);
				statusLabel.setVisible(true);
				statusLabel.setText("");
				((ComponentPanel) startDateFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) startDateFilter.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) endDateFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) endDateFilter.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) balanceFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) balanceFilter.getLabels().firstElement()).setVisible(false);
				((HelpLabel) yearFilter.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) yearFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) dateRangeSelector.getLabels().firstElement()).setVisible(true);
				((ComponentPanel) dateRangeSelector.getComponents().firstElement()).setVisible2(true);
				((BaseField) dateRangeSelector.getControls().elementAt(0)).clear2();
				((BaseField) dateRangeSelector.getControls().elementAt(1)).clear2();
				levelsPanel.setVisible(false);
				allAccountsRadio.setVisible(false);
				withMovementsRadio.setVisible(false);
				withBalanceRadio.setVisible(false);
				includeDraftCheck.setVisible(false);
				addPreviousEntriesCheck.setVisible(false);
				balancesRadio.setVisible(false);
				amountRadio.setVisible(false);
				omitZerosCheck.setVisible(false);
				viewOneRadio.setVisible(false);
				viewTwoRadio.setVisible(false);
				showEntryCheck.setVisible(true);
				showPersonCheck.setVisible(true);
				showReferenceCheck.setVisible(false);
				showJournalCheck.setVisible(false);
				showConceptCodeCheck.setVisible(false);
				removeClosingCheck.setVisible(false);
				showPercentCheck.setVisible(false);
				breakdownCheck.setVisible(false);
				showExcludedBalancesCheck.setVisible(false);
				((HelpLabel) depthSelector.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) depthSelector.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) monthSelector.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) monthSelector.getComponents().firstElement()).setVisible2(false);
				// Mode 1 shows the level spinner and the fiscal years label, and resets the
				// spinner to 1 on each entry.
				levelSpinner.getInput().setVisible(true);
				levelSpinner.setValue2(new IntValue(1));
				fiscalYearsLabel.setVisible(true);
				break;
			}
			// Mode 2 swaps the date range for the year filter and exposes the depth, month,
			// breakdown, reference and closing options.
			case 2:
			{
				printLayoutPanel.setVisible(false);
				Vector columns = new Vector();
				columns.add("id"); // 0
				columns.add(Messages.get("linea")); // 1
				columns.add(Messages.get("concepto")); // 2
				columns.add(Messages.get("referencia")); // 3
				columns.add(Messages.get("contabilidadActual")); // 4
				columns.add(Messages.get("contabilidadAnterior")); // 5
				centerPanel.add(journalTable, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
				journalTable.setColumns(columns, 2);
				journalTable.setSortColumn(0);
				journalTable.setSortColumn(3);
				reportPanel.getPanel().setVisible(false);
				// The row sorter is toggled on column 1, so the table starts out ordered by the
				// line column.
				journalTable.table.getRowSorter().toggleSortOrder(1);
				((ComponentPanel) startDateFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) startDateFilter.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) endDateFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) endDateFilter.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) balanceFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) balanceFilter.getLabels().firstElement()).setVisible(false);
				((HelpLabel) yearFilter.getLabels().firstElement()).setVisible(true);
				((ComponentPanel) yearFilter.getComponents().firstElement()).setVisible2(true);
				((HelpLabel) dateRangeSelector.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) dateRangeSelector.getComponents().firstElement()).setVisible2(false);
				levelsPanel.setVisible(false);
				allAccountsRadio.setVisible(false);
				withMovementsRadio.setVisible(false);
				withBalanceRadio.setVisible(false);
				includeDraftCheck.setVisible(false);
				addPreviousEntriesCheck.setVisible(false);
				balancesRadio.setVisible(false);
				amountRadio.setVisible(false);
				omitZerosCheck.setVisible(true);
				viewOneRadio.setVisible(false);
				viewTwoRadio.setVisible(false);
				showReferenceCheck.setVisible(true);
				showEntryCheck.setVisible(false);
				showPersonCheck.setVisible(false);
				showJournalCheck.setVisible(false);
				showConceptCodeCheck.setVisible(false);
				removeClosingCheck.setVisible(true);
				showPercentCheck.setVisible(false);
				breakdownCheck.setVisible(true);
				showExcludedBalancesCheck.setVisible(true);
				statusLabel.setVisible(false);
				((HelpLabel) depthSelector.getLabels().firstElement()).setVisible(true);
				((ComponentPanel) depthSelector.getComponents().firstElement()).setVisible2(true);
				((HelpLabel) monthSelector.getLabels().firstElement()).setVisible(true);
				((ComponentPanel) monthSelector.getComponents().firstElement()).setVisible2(true);
				levelSpinner.getInput().setVisible(true);
				fiscalYearsLabel.setVisible(true);
				break;
			}
			// Mode 3 lays out nine columns: per-month budget, balance, difference and percent,
			// then the accumulated versions of each. The option strip is hidden in this mode.
			case 3:
			{
				printLayoutPanel.setVisible(false);
				Vector columns;
				columns = new Vector();
				columns.add(Messages.get("mes")); // 0
				columns.add(Messages.get("presupuesto")); // 1
				columns.add(Messages.get("saldo")); // 2
				columns.add(Messages.get("diferencia")); // 3
				columns.add("%"); // 4
				columns.add(Messages.get("presupuestoAcumulado")); // 5
				columns.add(Messages.get("saldoAcumulado")); // 6
				columns.add(Messages.get("diferenciaAcumulada")); // 7
				columns.add("%"); // 8
				journalTable.setColumns(columns, 0);
				centerPanel.add(journalTable, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
				reportPanel.getPanel().setVisible(false);
				statusLabel.setVisible(false);
				break;
			}
			// Mode 4 shows a five-column month table; its debit and credit columns, 1 and 2, are
			// summed.
			case 4:
			{
				printLayoutPanel.setVisible(false);
				Vector columns;
				columns = new Vector();
				columns.add(Messages.get("mes")); // 0
				columns.add(Messages.get("debe")); // 1
				columns.add(Messages.get("haber")); // 2
				columns.add(Messages.get("saldoDelMes")); // 3
				columns.add(Messages.get("saldoAcumulado")); // 4
				journalTable.setColumns(columns, 0);
				journalTable.setSummedColumn(1);
				journalTable.setSummedColumn(2);
				centerPanel.add(journalTable, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
				reportPanel.getPanel().setVisible(false);
				statusLabel.setVisible(false);
				break;
			}
			// Mode 5 puts the account and entry filters in tabs and shows the view combo, levels,
			// range radios, draft and previous-entry options. The date range is cleared.
			case 5:
			{
				((ComponentPanel) startDateFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) startDateFilter.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) endDateFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) endDateFilter.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) balanceFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) balanceFilter.getLabels().firstElement()).setVisible(false);
				((HelpLabel) yearFilter.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) yearFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) dateRangeSelector.getLabels().firstElement()).setVisible(true);
				((ComponentPanel) dateRangeSelector.getComponents().firstElement()).setVisible2(true);
				((BaseField) dateRangeSelector.getControls().elementAt(0)).clear2();
				((BaseField) dateRangeSelector.getControls().elementAt(1)).clear2();
				printLayoutPanel.setVisible(false);
				levelsPanel.setVisible(true);
				allAccountsRadio.setVisible(true);
				withMovementsRadio.setVisible(true);
				withBalanceRadio.setVisible(true);
				includeDraftCheck.setVisible(true);
				addPreviousEntriesCheck.setVisible(true);
				balancesRadio.setVisible(false);
				amountRadio.setVisible(false);
				omitZerosCheck.setVisible(false);
				viewOneRadio.setVisible(false);
				viewTwoRadio.setVisible(false);
				showEntryCheck.setVisible(false);
				showPersonCheck.setVisible(false);
				showReferenceCheck.setVisible(false);
				showJournalCheck.setVisible(false);
				showConceptCodeCheck.setVisible(false);
				removeClosingCheck.setVisible(false);
				showPercentCheck.setVisible(false);
				breakdownCheck.setVisible(false);
				showExcludedBalancesCheck.setVisible(false);
				// Column 0 is the account and 1 the name; all six amount columns from 2 to 7 are
				// summed.
				Vector columns;
				columns = new Vector();
				columns.add(Messages.get("cuenta")); // 0
				columns.add(Messages.get("nombre")); // 1
				columns.add(Messages.get("aperturaDebe")); // 2
				columns.add(Messages.get("aperturaHaber")); // 3
				columns.add(Messages.get("debe")); // 4
				columns.add(Messages.get("haber")); // 5
				columns.add(Messages.get("saldoDebe")); // 6
				columns.add(Messages.get("saldoHaber")); // 7
				journalTable.setColumns(columns, 1);
				journalTable.setSummedColumn(2);
				journalTable.setSummedColumn(3);
				journalTable.setSummedColumn(4);
				journalTable.setSummedColumn(5);
				journalTable.setSummedColumn(6);
				journalTable.setSummedColumn(7);
				centerPanel.add(journalTable, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
				reportPanel.getPanel().setVisible(false);
				statusLabel.setVisible(false);
				((HelpLabel) depthSelector.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) depthSelector.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) monthSelector.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) monthSelector.getComponents().firstElement()).setVisible2(false);
				levelSpinner.getInput().setVisible(false);
				fiscalYearsLabel.setVisible(false);
				break;
			}
			// Mode 6 starts with a single month/year column and no rows. It shows the
			// balances/amount radios and prefills the date range from the selected accounting.
			case 6:
			{
				((ComponentPanel) startDateFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) startDateFilter.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) endDateFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) endDateFilter.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) balanceFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) balanceFilter.getLabels().firstElement()).setVisible(false);
				((HelpLabel) yearFilter.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) yearFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) dateRangeSelector.getLabels().firstElement()).setVisible(true);
				((ComponentPanel) dateRangeSelector.getComponents().firstElement()).setVisible2(true);
				printLayoutPanel.setVisible(false);
				levelsPanel.setVisible(false);
				allAccountsRadio.setVisible(false);
				withMovementsRadio.setVisible(false);
				withBalanceRadio.setVisible(false);
				includeDraftCheck.setVisible(false);
				addPreviousEntriesCheck.setVisible(false);
				balancesRadio.setVisible(true);
				amountRadio.setVisible(true);
				omitZerosCheck.setVisible(false);
				viewOneRadio.setVisible(false);
				viewTwoRadio.setVisible(false);
				showEntryCheck.setVisible(false);
				showPersonCheck.setVisible(false);
				showReferenceCheck.setVisible(false);
				showJournalCheck.setVisible(false);
				showConceptCodeCheck.setVisible(false);
				removeClosingCheck.setVisible(false);
				showPercentCheck.setVisible(false);
				breakdownCheck.setVisible(false);
				showExcludedBalancesCheck.setVisible(false);
				Vector columns;
				columns = new Vector();
				columns.add(Messages.get("mes") + " / " + Messages.get("anio")); // 0
				journalTable.setColumns(columns, 0);
				journalTable.setRows(new Vector());
				centerPanel.add(journalTable, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
				reportPanel.getPanel().setVisible(false);
				Vector fields = new Vector();
				fields.add(new FilterCondition(AccountingTable.getInstance().getField(6)));
				fields.add(new FilterCondition(AccountingTable.getInstance().getField(7)));
				// Fields 6 and 7 of the selected accounting are read back by position: element 0
				// sets the start of the range and element 1 the end.
				Vector results = DatabaseSession.getInstance().queryByAgent(AccountingTable.getInstance(), fields, companySelector.getSelection().getKey());
				CalendarDate fromDate = (CalendarDate) results.elementAt(0);
				// The start is moved back sixty months, so a start in month M of year Y becomes
				// month M of year Y minus 5. An empty start or end clears the matching control
				// instead.
				if (!fromDate.isEmpty2()) ((BaseField) dateRangeSelector.getControls().firstElement()).setValue2(fromDate.addMonths(-60)); else
					((BaseField) dateRangeSelector.getControls().firstElement()).clear2();
				CalendarDate toDate = (CalendarDate) results.elementAt(1);
				if (!toDate.isEmpty2()) ((BaseField) dateRangeSelector.getControls().elementAt(1)).setValue2(toDate); else
					((BaseField) dateRangeSelector.getControls().elementAt(1)).clear2();
				statusLabel.setVisible(false);
				((HelpLabel) depthSelector.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) depthSelector.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) monthSelector.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) monthSelector.getComponents().firstElement()).setVisible2(false);
				levelSpinner.getInput().setVisible(false);
				fiscalYearsLabel.setVisible(false);
				break;
			}
			// Mode 7 hides every option except removeClosingCheck and places the account and entry
			// filters in tabs.
			case 7:
			{
				printLayoutPanel.setVisible(false);
				((ComponentPanel) startDateFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) startDateFilter.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) endDateFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) endDateFilter.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) balanceFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) balanceFilter.getLabels().firstElement()).setVisible(false);
				((HelpLabel) yearFilter.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) yearFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) dateRangeSelector.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) dateRangeSelector.getComponents().firstElement()).setVisible2(false);
				((ComponentPanel) depthSelector.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) depthSelector.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) monthSelector.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) monthSelector.getLabels().firstElement()).setVisible(false);
				fiscalYearsLabel.setVisible(false);
				levelSpinner.getInput().setVisible(false);
				levelsPanel.setVisible(false);
				allAccountsRadio.setVisible(false);
				withMovementsRadio.setVisible(false);
				withBalanceRadio.setVisible(false);
				includeDraftCheck.setVisible(false);
				addPreviousEntriesCheck.setVisible(false);
				balancesRadio.setVisible(false);
				amountRadio.setVisible(false);
				omitZerosCheck.setVisible(false);
				viewOneRadio.setVisible(false);
				viewTwoRadio.setVisible(false);
				showEntryCheck.setVisible(false);
				showPersonCheck.setVisible(false);
				showReferenceCheck.setVisible(false);
				showJournalCheck.setVisible(false);
				showConceptCodeCheck.setVisible(false);
				removeClosingCheck.setVisible(true);
				showPercentCheck.setVisible(false);
				breakdownCheck.setVisible(false);
				showExcludedBalancesCheck.setVisible(false);
				// Seven columns: 0 id, 1 account, then previous accounting, current accounting and
				// difference at 2 to 4, and two id columns at 5 and 6. The table starts with no
				// rows.
				Vector columns;
				columns = new Vector();
				columns.add("id"); // 0
				columns.add(Messages.get("cuenta")); // 1
				columns.add(Messages.get("contabilidadAnterior")); // 2
				columns.add(Messages.get("contabilidadActual")); // 3
				columns.add(Messages.get("diferencia")); // 4
				columns.add("id_asiento"); // 5
				columns.add("id_cuenta_destino"); // 6
				journalTable.setColumns(columns, 1);
				journalTable.setSortColumn(0);
				journalTable.setSortColumn(5);
				journalTable.setSortColumn(6);
				journalTable.setRows(new Vector());
				centerPanel.add(journalTable, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
				reportPanel.getPanel().setVisible(false);
				statusLabel.setVisible(false);
				break;
			}
			// Mode 8 shows the two view radios with the entry, journal and concept code checks,
			// and no date range.
			case 8:
			{
				printLayoutPanel.setVisible(false);
				Vector columns;
				columns = new Vector();
				columns.add("id");
				columns.add(Messages.get("fecha"));
				// Without the entry column the layout is 0 id, 1 date, 2 unnamed, 3 account, 4
				// unnamed, 5 concept, 6 comment, 7 debit, 8 credit, and columns 7 and 8 are
				// summed. With it every index from 2 shifts by one, so 8 and 9 are summed.
				if (showEntryCheck.isChecked())
					columns.add(Messages.get("asiento"));
				columns.add("");
				columns.add(Messages.get("cuenta"));
				columns.add("");
				columns.add(Messages.get("concepto"));
				columns.add(Messages.get("comentario"));
				columns.add(Messages.get("debe"));
				columns.add(Messages.get("haber"));
				// Unlike mode 1, the second argument stays 6 whether or not the entry column is
				// present.
				journalTable.setColumns(columns, 6);
				journalTable.setSortColumn(0);
				if (showEntryCheck.isChecked())
				{
					journalTable.setSummedColumn(8);
					journalTable.setSummedColumn(9);
				}
				else
				{
					journalTable.setSummedColumn(7);
					journalTable.setSummedColumn(8);
				}
				journalTable.setRows(new Vector());
				centerPanel.add(journalTable, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
				reportPanel.getPanel().setVisible(false);
				statusLabel.setVisible(false);
				((ComponentPanel) startDateFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) startDateFilter.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) endDateFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) endDateFilter.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) balanceFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) balanceFilter.getLabels().firstElement()).setVisible(false);
				((HelpLabel) yearFilter.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) yearFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) dateRangeSelector.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) dateRangeSelector.getComponents().firstElement()).setVisible2(false);
				levelsPanel.setVisible(false);
				allAccountsRadio.setVisible(false);
				withMovementsRadio.setVisible(false);
				withBalanceRadio.setVisible(false);
				includeDraftCheck.setVisible(false);
				addPreviousEntriesCheck.setVisible(false);
				balancesRadio.setVisible(false);
				amountRadio.setVisible(false);
				omitZerosCheck.setVisible(false);
				viewOneRadio.setVisible(true);
				viewTwoRadio.setVisible(true);
				showEntryCheck.setVisible(true);
				showPersonCheck.setVisible(false);
				showReferenceCheck.setVisible(false);
				showJournalCheck.setVisible(true);
				showConceptCodeCheck.setVisible(true);
				removeClosingCheck.setVisible(false);
				showPercentCheck.setVisible(false);
				breakdownCheck.setVisible(false);
				showExcludedBalancesCheck.setVisible(false);
				((HelpLabel) depthSelector.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) depthSelector.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) monthSelector.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) monthSelector.getComponents().firstElement()).setVisible2(false);
				levelSpinner.getInput().setVisible(false);
				fiscalYearsLabel.setVisible(false);
				break;
			}
			// Mode 9 shows the account report table and, through refreshControls, the closing
			// options instead of the option strip.
			case 9:
				printLayoutPanel.setVisible(false);
				reportPanel.getPanel().setVisible(true);
				statusLabel.setVisible(false);
				// This calls the regularization button's first action listener directly with a
				// null event. The button must have at least one action listener, and that listener
				// must accept a null event.
				regularizationRadio.getRadioButton().getActionListeners()[0].actionPerformed(null);
				break;
			// Mode 10 gives both tables a single date column and places them as monthly and
			// accumulated tabs in the centre.
			case 10:
			{
				printLayoutPanel.setVisible(false);
				Vector columns = new Vector();
				columns.add(Messages.get("fecha")); // 0
				journalTable.setColumns(columns, 0);
				accumulatedTable.setColumns(columns, 0);
				resultsPane.addTab2(journalTable, Messages.get("mensual"));
				resultsPane.addTab2(accumulatedTable, Messages.get("acumulado"));
				centerPanel.add(resultsPane, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
				reportPanel.getPanel().setVisible(false);
				// Only the monthly table's sorter is toggled, on its date column; the accumulated
				// table keeps its default order.
				journalTable.table.getRowSorter().toggleSortOrder(0);
				((ComponentPanel) startDateFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) startDateFilter.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) endDateFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) endDateFilter.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) balanceFilter.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) balanceFilter.getLabels().firstElement()).setVisible(false);
				((HelpLabel) yearFilter.getLabels().firstElement()).setVisible(true);
				((ComponentPanel) yearFilter.getComponents().firstElement()).setVisible2(true);
				((HelpLabel) dateRangeSelector.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) dateRangeSelector.getComponents().firstElement()).setVisible2(false);
				levelsPanel.setVisible(false);
				allAccountsRadio.setVisible(false);
				withMovementsRadio.setVisible(false);
				withBalanceRadio.setVisible(false);
				includeDraftCheck.setVisible(false);
				addPreviousEntriesCheck.setVisible(false);
				balancesRadio.setVisible(false);
				amountRadio.setVisible(false);
				omitZerosCheck.setVisible(false);
				viewOneRadio.setVisible(false);
				viewTwoRadio.setVisible(false);
				showEntryCheck.setVisible(false);
				showPersonCheck.setVisible(false);
				showReferenceCheck.setVisible(false);
				showJournalCheck.setVisible(false);
				showConceptCodeCheck.setVisible(false);
				// Mode 10 shows the year filter with the remove-closing and percent options, and
				// hides the rest.
				removeClosingCheck.setVisible(true);
				showPercentCheck.setVisible(true);
				breakdownCheck.setVisible(false);
				showExcludedBalancesCheck.setVisible(false);
				statusLabel.setVisible(false);
				((HelpLabel) depthSelector.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) depthSelector.getComponents().firstElement()).setVisible2(false);
				((HelpLabel) monthSelector.getLabels().firstElement()).setVisible(false);
				((ComponentPanel) monthSelector.getComponents().firstElement()).setVisible2(false);
				levelSpinner.getInput().setVisible(false);
				fiscalYearsLabel.setVisible(false);
				break;
			}
			default:
				break;
		} // switch (mode) ...

	} // public void setMode (int mode) ...

// ----------------------------------------------------------------------

} // public class LedgerReportPanel extends WatermarkedPanel ...
