package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.app.MenuActions;
import com.taltetec.G4100.app.company.CompanySelector;
import com.taltetec.G4100.app.config.ValueCache;
import com.taltetec.G4100.app.data.DatabaseSession;
import com.taltetec.G4100.app.fields.basic.BaseField;
import com.taltetec.G4100.app.fields.basic.DecimalField;
import com.taltetec.G4100.app.fields.basic.IntegerField;
import com.taltetec.G4100.app.fields.basic.ShortcutDatePanel;
import com.taltetec.G4100.app.fields.composite.ReadAddressPanel;
import com.taltetec.G4100.app.filters.AccountChooser;
import com.taltetec.G4100.app.filters.FilterPanel;
import com.taltetec.G4100.app.grids.SortableTable;
import com.taltetec.G4100.app.i18n.Messages;
import com.taltetec.G4100.core.fields.ListField;
import com.taltetec.G4100.core.filter.FilterCondition;
import com.taltetec.G4100.core.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.settings.SettingsGroup;
import com.taltetec.G4100.core.tables.AccountingTable;
import com.taltetec.G4100.core.tables.BankEntryTable;
import com.taltetec.G4100.core.tables.CreditorsTable;
import com.taltetec.G4100.core.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.core.tables.InvoiceListView;
import com.taltetec.G4100.core.tables.JournalEntries;
import com.taltetec.G4100.core.tables.PersonaTable;
import com.taltetec.G4100.core.tables.ProveedorTable;
import com.taltetec.G4100.core.tables.PurchaseInvoice;
import com.taltetec.G4100.core.tables.TableDefinition;
import com.taltetec.G4100.core.values.CalendarDate;
import com.taltetec.G4100.core.values.DecimalValue;
import com.taltetec.G4100.core.values.LongValue;
import com.taltetec.G4100.core.values.NumericValue;
import com.taltetec.G4100.core.values.ReferenceValue;
import com.taltetec.G4100.core.values.TextValue;
import com.taltetec.G4100.core.values.Value;
import com.taltetec.G4100.ui.borders.StyledTitledBorder;
import com.taltetec.G4100.ui.dialogs.Dialogs;
import com.taltetec.G4100.ui.layout.WrapFlowLayout;
import com.taltetec.G4100.ui.panels.ChartToolBar2;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.ColoredLabel;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.TabbedPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.SwingConstants;

/**
 * Window for the IVA declaration. It has option panels, a criteria table, accrued and deductible
 * IVA tables with their result line, and tabbed grids for the source documents. The mode selects
 * which data and double-click behaviour apply.
 */
public class IvaDeclarationModel extends ActionWindow
{
	WatermarkedPanel mainPanel = new WatermarkedPanel();
	WatermarkedPanel baseTable = new WatermarkedPanel();
	WatermarkedPanel inputPanel = new WatermarkedPanel();
	
	WatermarkedPanel managementPanel = new WatermarkedPanel();
	
	WatermarkedPanel confirmPanel = new WatermarkedPanel();
	
	ChartToolBar2 changeHandler = new ChartToolBar2(this);
	FilterPanel accountSelector = new FilterPanel(JournalEntries.getInstance());
	FilterPanel invoiceFilter = new FilterPanel(InvoiceListView.getInvoiceView());
	FilterPanel purchaseFilter = new FilterPanel(PurchaseInvoice.getInstance());
	FilterPanel expenseFilter = new FilterPanel(ExpenseInvoiceTable.getInstance());
	FilterPanel bankEntryFilter = new FilterPanel(BankEntryTable.getInstance());
	AccountChooser accountChooser;
	
    DataTablePanel2 accountingCriteria;
	TabbedPanel backButton, ivaAmountField;
	
	RadioButtonField clientSelection;
	RadioButtonField accountingOption;

	ShortcutDatePanel fromDate, toDate;
	WatermarkedPanel dateRangePanel;
	
	DataTablePanel2 incomeTable;
	DataTablePanel2 expenseTable;
	
	ColoredLabel baseColumn; 			/* IVA devengado */
	ColoredLabel inputVatLabel; 		/* IVA deducible */
	ColoredLabel resultLabel; 			/* Resultado IVA */
	
	RadioButtonField allIvas = new RadioButtonField(Messages.get("todosLosIVAS"));
	RadioButtonField onlyValidVats = new RadioButtonField(Messages.get("soloIVASValidos"));
	RadioButtonField activeValidIvas = new RadioButtonField(Messages.get("soloIVASValidosActivos"));
	
	CheckBoxPanel exemptBases = new CheckBoxPanel(Messages.get("basesExentas"));
	CheckBoxPanel separateIva = new CheckBoxPanel(Messages.get("separarIVA"));
	CheckBoxPanel purchases = new CheckBoxPanel(Messages.get("compras"));
	CheckBoxPanel expenses = new CheckBoxPanel(Messages.get("gastos"));
	CheckBoxPanel financialExpenses = new CheckBoxPanel(Messages.get("gastosFinancieros"));
	CheckBoxPanel deductibleIva = new CheckBoxPanel(Messages.get("ivaDeducible"));
	
	HelpLabel amountField = new HelpLabel(Messages.get("importe"));
	/**
	 * The amount is shown with the number of decimals set in "decimales_precios_totales".
	 */
	DecimalField amountFormat = new DecimalField(((Integer) ValueCache.getByName(
			"decimales_precios_totales").getValue()).intValue());
	
	RadioButtonField clientOption = new RadioButtonField(Messages.get("clientes"));
	RadioButtonField providers = new RadioButtonField(Messages.get("proveedores"));
	RadioButtonField creditorOption = new RadioButtonField(Messages.get("acreedores"));
	CheckBoxPanel byNifCheckBox = new CheckBoxPanel(Messages.format("unirPor1", 
		new String[]{Messages.get("nif")}));
	
	RadioButtonField pendingOption, managedFlag, allOption;
	ShortcutDatePanel dateFilter;

	SortableTable invoicesGrid, purchaseInvoicesGrid, expenseInvoicesGrid;
	SortableTable financeSiiQuery;
	IntegerField yearField;

	IntegerField monthField;
	ReadAddressPanel periodSelector;

	DataTablePanel2 expeditedTable;
	DataTablePanel2 expenseLines;

	/**
	 * Mode values used by the handlers here are 0, 1, 2, 3 and 6.
	 */
	int mode = 0;
	boolean suppressEvents = false;
	
	public IvaDeclarationModel(int initialMode)
	{
		super(8);

		// The toolbar becomes the owner before any panel is built.
		owner = changeHandler;

		ReferenceValue accounting;

		accounting = DatabaseSession.getInstance().loadRecord(AccountingTable.getInstance(), 
			(LongValue) ValueCache.getByName("contabilidad_por_defecto"));
		
		// A default accounting that failed to load, has no key, or has key 0 is replaced by the
		// first accounting of the active company.
		if (accounting == null || accounting.getKey() == null || accounting.getKeyValue().longValue() == 0L)
		{
			Vector fields = new Vector();
			
			fields.add(new FilterCondition(AccountingTable.getInstance().getKeyField()));
			fields.add(new FilterCondition(AccountingTable.getInstance().getCodeField()));
			fields.add(new FilterCondition(AccountingTable.getInstance().getNameField()));
			
			Vector conditions = new Vector();
			
			// Restricts the lookup to accountings whose field 0 equals the active company.
			conditions.add(new FilterNode(new FilterCondition(AccountingTable.getInstance()
				.getField(0)), CompanySelector.getGlobalCompany()));
			
			// The result is read positionally, so its order must match the fields added above:
			// key, code, name. That is why at least three values are required.
			conditions = DatabaseSession.getInstance().queryBasic(AccountingTable.getInstance(), fields, conditions);
			
			if (conditions == null || conditions.size() < 3)
			{
				Dialogs.showErrorWithHelp(Messages.format("noExisteNingunaFichaDe1CreaAlgunaAntes",
					new String[]{Messages.get("contabilidad")}), 4295);
			}
			
			// Built from the first three values in the same key, code, name order as the query
			// fields.
			accounting = new ReferenceValue((LongValue) conditions.elementAt(0),
				(NumericValue) conditions.elementAt(1), (TextValue) conditions.elementAt(2));
		}
		
		Vector fields = new Vector();

		// Reads field 0, the owning company, of the chosen accounting and compares it with the
		// active company. Another company's accounting only triggers the settings message.
		fields.add(new FilterCondition(AccountingTable.getInstance().getField(0)));

		fields = DatabaseSession.getInstance().queryByAgent(AccountingTable.getInstance(), fields, accounting.getKey());

		if (fields == null || !((Value) fields.get(0)).equals(CompanySelector.getGlobalCompany()))
		{
			Dialogs.showErrorWithSettings(Messages.get("laContabilidadNoEsDeLaEmpresaActiva"),
			SettingsGroup.findById(43));
		}
		
		accountChooser = new AccountChooser((ListField)
			JournalEntries.getInstance().getField(0), accounting,
			event -> {
				// suppressEvents lets code change the account selection without triggering a
				// refresh.
				if (!suppressEvents)
				{
					// Only modes 0, 1, 2, 3 and 6 recompute button states before refreshing. Other
					// modes just refresh.
					if (mode == 0 || mode == 1 || mode == 2 || mode == 3 || mode == 6)
					{
						refreshButtonStates();
					}
					refresh();
				}
			});

		fields = new Vector();

		// The same five-column header vector feeds all three tables, so column indexes agree
		// across them.
		fields.add(Messages.get("apartado"));
		fields.add(Messages.get("base"));
		fields.add(Messages.get("tipo"));
		fields.add(Messages.get("IVA"));
		fields.add(Messages.get("ivaDeducible"));

		accountingCriteria = new DataTablePanel2(fields, 0);

		incomeTable = new DataTablePanel2(fields, 0);
		// Column 4 is the deductible IVA column. The income table keeps it hidden, and the expense
		// table shows it.
		incomeTable.hideColumn(4);
		
		expenseTable = new DataTablePanel2(fields, 0);
		
		// Double-click on the criteria table depends on the current mode. Column 0 holds the
		// record key in modes 1, 2 and 6. Modes not listed here ignore the click.
		accountingCriteria.setCellListener((DoubleClickCellListener) (row, column) ->
			{
				switch (mode)
				{
					case 1:
						if (clientSelection.isSelected2())
						{
							MenuActions.showRecordEditorFor((TableDefinition) InvoiceListView.getInvoiceView(), (LongValue)
								accountingCriteria.getRow(row).elementAt(0));
						}
						else
						{
							MenuActions.showRecordEditorFor((TableDefinition) JournalEntries.getInstance(), (LongValue)
								accountingCriteria.getRow(row).elementAt(0));
						}
						break;
					case 2:
						// In invoice view, column 1 holds a type letter. "C" opens a purchase
						// invoice, "G" an expense invoice, and any other value a bank entry.
						if (clientSelection.isSelected2())
						{
							if (((Value) accountingCriteria.getRow(row).elementAt(1)).asText().equals("C"))
							{
								MenuActions.showRecordEditorFor((TableDefinition) PurchaseInvoice.getInstance(), (LongValue)
									accountingCriteria.getRow(row).elementAt(0));
							}
							else if (((Value) accountingCriteria.getRow(row).elementAt(1)).asText().equals("G"))
							{
								MenuActions.showRecordEditorFor(
									(TableDefinition) ExpenseInvoiceTable.getInstance(), (LongValue)
									accountingCriteria.getRow(row).elementAt(0));
							}
							else
							{							
								MenuActions.showRecordEditorFor((TableDefinition) BankEntryTable.getInstance(), (LongValue)
									accountingCriteria.getRow(row).elementAt(0));
							}
						}
						else
						{
							MenuActions.showRecordEditorFor((TableDefinition) JournalEntries.getInstance(), (LongValue)
								accountingCriteria.getRow(row).elementAt(0));
						}
						break;
					case 3:
						if (accountingOption.isSelected2())
						{
							if (accountingCriteria.getRow(row).elementAt(0) instanceof ReferenceValue)
							{
								MenuActions.showAccountingControlLater(
									((ReferenceValue) accountingCriteria.getRow(row)
									.elementAt(0)).getKey());
							}
						}
						else
						{
							// The NIF is in column 2 for suppliers and creditors and in column 1
							// for clients, whose rows have one column fewer before it.
							int nifColumn = 2;
							CalendarDate fromDate = this.fromDate.getDate();
							CalendarDate toDate = this.toDate.getDate();
							
							Vector filters = new Vector();
							
							// The listing starts from whatever the matching filter panel currently
							// holds. An empty from or to date leaves that side of the range open.
							if (clientOption.isSelected2())
							{
								filters.addAll(invoiceFilter.getCurrentFilter());
								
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
							
							// When grouping by NIF, a row with a non-blank NIF is listed by NIF
							// through the person table. The break at the end skips the per-entity
							// filter below. A blank NIF falls through to the key in column 0.
							if (byNifCheckBox.isChecked())
							{
								if (clientOption.isSelected2())
								{
									nifColumn = 1;
								}
								
								if (!((Value) accountingCriteria.getRow(row).elementAt(nifColumn))
										.asText().trim().isEmpty())
								{
									if (clientOption.isSelected2())
									{
										// The FilterList is the path from the listed table to the
										// person record's field 12. Clients go straight through
										// invoice field 3. Suppliers and creditors add a hop
										// through their own table's field 1.
										FilterList criteria = new FilterList();
										criteria.addCriterion((ListField)
											InvoiceListView.getInvoiceView().getField(3),
											Boolean.valueOf(true));
										filters.add(new FilterNode(new FilterCondition(
											PersonaTable.getPersonaTable().getField(
											12), criteria), (Value) accountingCriteria.getRow(row)
											.elementAt(nifColumn)));
										MenuActions.showListingWithFlag(
											InvoiceListView.getInvoiceView(), filters, true);
									}
									else if (providers.isSelected2())
									{
										FilterList criteria = new FilterList();
										criteria.addCriterion((ListField)
											PurchaseInvoice.getInstance().getField(3),
											Boolean.valueOf(true));
										criteria.addCriterion((ListField)
											ProveedorTable.getInstance().getField(1),
											Boolean.valueOf(true));
										filters.add(new FilterNode(new FilterCondition(
											PersonaTable.getPersonaTable().getField(
											12), criteria), (Value) accountingCriteria.getRow(row)
											.elementAt(nifColumn)));
										MenuActions.showListingWithFlag(
											PurchaseInvoice.getInstance(), filters, true);
									}
									else
									{
										FilterList criteria = new FilterList();
										// Expense invoices link their creditor through field 2,
										// not field 3 as the other two tables do. The same index
										// is used again below.
										criteria.addCriterion((ListField)
											ExpenseInvoiceTable.getInstance().getField(2),
											Boolean.valueOf(true));
										criteria.addCriterion((ListField)
											CreditorsTable.getInstance().getField(1),
											Boolean.valueOf(true));
										filters.add(new FilterNode(new FilterCondition(
											PersonaTable.getPersonaTable().getField(
											12), criteria), (Value) accountingCriteria.getRow(row)
											.elementAt(nifColumn)));
										MenuActions.showListingWithFlag(
											ExpenseInvoiceTable.getInstance(), filters, true);
									}
									break;
								}
							}
							
							// Without a usable NIF, the row's column 0 is matched against the
							// entity field of the selected table.
							if (clientOption.isSelected2())
							{
								filters.add(new FilterNode(new FilterCondition(
									InvoiceListView.getInvoiceView().getField(
									3)), (Value) accountingCriteria.getRow(row)
									.elementAt(0)));
								MenuActions.showListingWithFlag(
									InvoiceListView.getInvoiceView(), filters, true);
							}
							else if (providers.isSelected2())
							{
								filters.add(new FilterNode(new FilterCondition(
									PurchaseInvoice.getInstance().getField(3)), (Value)
									accountingCriteria.getRow(row).elementAt(0)));
								MenuActions.showListingWithFlag(
									PurchaseInvoice.getInstance(), filters, true);
							}
							else
							{
								filters.add(new FilterNode(new FilterCondition(
									ExpenseInvoiceTable.getInstance().getField(2)),
									(Value) accountingCriteria.getRow(row).elementAt(0)));
								MenuActions.showListingWithFlag(
									ExpenseInvoiceTable.getInstance(), filters, true);
							}
						}
						break;
					case 6:
						// Mode 6 has no accounting branch. Any type other than "C" opens an
						// expense invoice, so bank entries are never reached here.
						if (((Value) accountingCriteria.getRow(row).elementAt(1))
								.asText().equals("C"))
						{
							MenuActions.showRecordEditorFor((TableDefinition) PurchaseInvoice.getInstance(), (LongValue)
								accountingCriteria.getRow(row).elementAt(0));
						}
						else
						{
							MenuActions.showRecordEditorFor(
								(TableDefinition) ExpenseInvoiceTable.getInstance(), (LongValue)
								accountingCriteria.getRow(row).elementAt(0));
						}
						break;
				}
			});
		
		incomeTable.setCellListener((DoubleClickCellListener) (row, column) ->
			{
				handleRowClick(incomeTable, row, column);
			});
		
		expenseTable.setCellListener((DoubleClickCellListener) (row, column) ->
			{
				handleRowClick(expenseTable, row, column);
			});

		inputPanel.setPanelBorder(new StyledTitledBorder(Messages.get("opciones")));
		
		managementPanel.setPanelBorder(new StyledTitledBorder(Messages.get("opciones")));
		
		confirmPanel.setPanelBorder(new StyledTitledBorder(Messages.get("opciones")));
		
		{
			accountingOption = new RadioButtonField(Messages.get("contabilidad"));
			clientSelection = new RadioButtonField(Messages.get("facturas"));

			// Option changes re-run configureView with the unchanged mode and false, so the layout
			// follows the options without switching mode.
			ActionListener modeListener = (event) ->
			{
				configureView(mode, false);
			};

			// These two radios share one group, so exactly one of accounting or invoices is
			// selected. Invoices is the default.
			accountingOption.addActionListener4(modeListener);
			clientSelection.addActionListener4(modeListener);
			
			ButtonGroup group = new ButtonGroup();
			group.add(accountingOption.getRadioButton());
			group.add(clientSelection.getRadioButton());

			clientSelection.setSelected2(true);

			inputPanel.setPanelLayout(new WrapFlowLayout());
			inputPanel.addComponent(clientSelection);
			inputPanel.addComponent(accountingOption);
			
			fromDate = new ShortcutDatePanel();
			toDate = new ShortcutDatePanel();
			
			dateRangePanel = new WatermarkedPanel();
			dateRangePanel.addComponent(new HelpLabel(Messages.get("fecha") + " " + Messages.get("desde").toLowerCase()));
			dateRangePanel.addComponent(fromDate.getComponent());
			dateRangePanel.addComponent(new HelpLabel(Messages.get("hasta").toLowerCase()));
			dateRangePanel.addComponent(toDate.getComponent());
			
			inputPanel.addComponent(dateRangePanel);
			
			// The variable is reused for each radio set, and each new ButtonGroup is independent.
			// The selections made right after each group are the defaults.
			group = new ButtonGroup();
			group.add(allIvas.getRadioButton());
			group.add(onlyValidVats.getRadioButton());
			group.add(activeValidIvas.getRadioButton());
			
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
			
			// Clients, suppliers and creditors form their own exclusive group. They also re-run
			// the view through modeListener, and clients is the default.
			group = new ButtonGroup();
			group.add(clientOption.getRadioButton());
			group.add(providers.getRadioButton());
			group.add(creditorOption.getRadioButton());
			purchases.setChecked(true);
			expenses.setChecked(true);
			financialExpenses.setChecked(true);
			
			backButton = new TabbedPanel();
			backButton.setTabsVisible(false);
			
			clientOption.addActionListener4(modeListener);
			providers.addActionListener4(modeListener);
			creditorOption.addActionListener4(modeListener);
			
			clientOption.setSelected2(true);
			
			inputPanel.addComponent(clientOption);
			inputPanel.addComponent(providers);
			inputPanel.addComponent(creditorOption);
			inputPanel.addComponent(amountField);
			inputPanel.addComponent(amountFormat.getComponent());
			
			inputPanel.addComponent(byNifCheckBox);
			
			pendingOption = new RadioButtonField(Messages.get("porGestionar"));
			managedFlag = new RadioButtonField(Messages.get("gestionados"));
			allOption = new RadioButtonField(Messages.get("todos"));

			group = new ButtonGroup();
			group.add(pendingOption.getRadioButton());
			group.add(managedFlag.getRadioButton());
			group.add(allOption.getRadioButton());

			pendingOption.setSelected2(true);

			dateFilter = new ShortcutDatePanel();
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
			// Month is limited to 1 through 12.
			monthField = new IntegerField(1, 12);
			// The period selector is bound to the same person field 12 used for NIF filtering.
			// Only its first label and first control are placed on the panel.
			periodSelector = new ReadAddressPanel(new FilterCondition(
				PersonaTable.getPersonaTable().getField(12)));
			
			confirmPanel.addComponent(new HelpLabel(Messages.get("periodo")));
			confirmPanel.addComponent(yearField.getComponent());
			confirmPanel.addComponent(monthField.getComponent());
			confirmPanel.addComponent((ComponentPanel)	periodSelector.getLabels().
				firstElement());
			confirmPanel.addComponent(((BaseField)	periodSelector.getControls().
				firstElement()).getEditorComponent());
		}

		{
			expeditedTable = new DataTablePanel2(new Vector(),
				0);
			
			expeditedTable.setCellListener((DoubleClickCellListener) (row, column) ->
				{
					// Column 2 holds the invoice reference. Only a positive key opens the editor,
					// so rows without an invoice do nothing.
					if (((Long) ((Value) expeditedTable.getRow(row).elementAt(2)).getValue()
								).longValue() > 0L)
					{
						MenuActions.showRecordEditorFor((TableDefinition) InvoiceListView.getInvoiceView(),
							((ReferenceValue) expeditedTable.getRow(row).elementAt(2)).getKey());
					}
				});
			
			expenseLines = new DataTablePanel2(new Vector(),
				0);
			
			expenseLines.setCellListener((DoubleClickCellListener) (row, column) ->
				{
					// Columns 2, 3 and 4 are tried in order: purchase invoice, expense invoice,
					// then bank entry. The first positive key wins, and a row with none does
					// nothing.
					if (((Long) ((Value) expenseLines.getRow(row).elementAt(2)).getValue()
								).longValue() > 0L)
					{
						MenuActions.showRecordEditorFor((TableDefinition) PurchaseInvoice.getInstance(),
							((ReferenceValue) expenseLines.getRow(row).elementAt(2)).getKey());
					}
					else if (((Long) ((Value) expenseLines.getRow(row).elementAt(3))
								.getValue()).longValue() > 0L)
					{
						MenuActions.showRecordEditorFor(
							(TableDefinition) ExpenseInvoiceTable.getInstance(),
							((ReferenceValue) expenseLines.getRow(row).elementAt(3)).getKey());
					}
					else if (((Long) ((Value) expenseLines.getRow(row).elementAt(4))
								.getValue()).longValue() > 0L)
					{
						MenuActions.showRecordEditorFor((TableDefinition) BankEntryTable.getInstance(),
							((ReferenceValue) expenseLines.getRow(row).elementAt(4)).getKey());
					}
				});
		}
		
		// Each grid opens the record editor for its own table from the current page's keys.
		invoicesGrid = new SortableTable(InvoiceListView.getInvoiceView(),
			true, (row, click) ->
			{
				MenuActions.showRecordEditorFor((TableDefinition) InvoiceListView.getInvoiceView(),
					(LongValue) invoicesGrid.getCurrentPageKeys().elementAt(0));
			}, false);
		
		purchaseInvoicesGrid = new SortableTable(PurchaseInvoice.getInstance(),
			true, (row, click) ->
			{
				MenuActions.showRecordEditorFor((TableDefinition) PurchaseInvoice.getInstance(),
					(LongValue) purchaseInvoicesGrid.getCurrentPageKeys().elementAt(0));
			}, false);
		
		expenseInvoicesGrid = new SortableTable(ExpenseInvoiceTable.getInstance(),
			true, (row, click) ->
			{
				MenuActions.showRecordEditorFor((TableDefinition) ExpenseInvoiceTable.getInstance(),
					(LongValue) expenseInvoicesGrid.getCurrentPageKeys().elementAt(0));
			}, false);
		
		financeSiiQuery = new SortableTable(BankEntryTable.getInstance(),
			true, (row, click) ->
			{
				MenuActions.showRecordEditorFor((TableDefinition) BankEntryTable.getInstance(),
					(LongValue) financeSiiQuery.getCurrentPageKeys().elementAt(0));
			}, false);
		
		baseColumn = new ColoredLabel(Messages.get("ivaDevengado"));
		inputVatLabel = new ColoredLabel(Messages.get("ivaDeducible"));
		// The bracketed numbers are label text only. Nothing here computes the result.
		resultLabel = new ColoredLabel(Messages.get("resultadoIVA") +
			" [1]+[2]-[3]-[4]:");
		
		resultLabel.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
		
		// Tab order is invoices, purchase invoices, expense invoices, financial expenses. Code
		// that selects tabs by index depends on this order.
		ivaAmountField = new TabbedPanel();
		ivaAmountField.addTab2(Messages.get("facturas"), invoicesGrid.getPanel());
		ivaAmountField.addTab2(Messages.get("facturasDeCompras"), purchaseInvoicesGrid.getPanel());
		ivaAmountField.addTab2(Messages.get("facturasDeGastos"), expenseInvoicesGrid.getPanel());
		ivaAmountField.addTab2(Messages.get("gastosFinancieros"), financeSiiQuery.getPanel());
	
		// Default amount, scaled by 2 decimal places.
		amountFormat.setValue2(new DecimalValue(3005060000L, 2));
		
		// The header stacks, top to bottom: the toolbar, the account chooser, then a filter panel.
		// That panel holds the hidden-tab panel, the journal filter and the invoice filter with
		// all option panels.
		WatermarkedPanel headerPanel = new WatermarkedPanel();
		headerPanel.setPanelLayout(new BorderLayout());
		headerPanel.addComponent(changeHandler, BorderLayout.NORTH);
		headerPanel.addComponent(accountChooser.getView(), BorderLayout.CENTER);
		
		WatermarkedPanel filterPanel = new WatermarkedPanel();
		filterPanel.setPanelLayout(new BorderLayout());
		headerPanel.addComponent(filterPanel, BorderLayout.SOUTH);
		filterPanel.addComponent(backButton, BorderLayout.NORTH);
		filterPanel.addComponent(accountSelector.getFilterView(), BorderLayout.CENTER);

		baseTable.setPanelLayout(new BorderLayout());
		filterPanel.addComponent(baseTable, BorderLayout.SOUTH);
		baseTable.addComponent(invoiceFilter.getFilterView(), BorderLayout.NORTH);
		baseTable.addComponent(inputPanel, BorderLayout.CENTER);
		
		WatermarkedPanel modePanel = new WatermarkedPanel();
		modePanel.setPanelLayout(new BorderLayout());
		baseTable.addComponent(modePanel, BorderLayout.SOUTH);
		modePanel.addComponent(managementPanel, BorderLayout.NORTH);
		modePanel.addComponent(confirmPanel, BorderLayout.CENTER);
		
		WatermarkedPanel borderPanel = new WatermarkedPanel();
		borderPanel.setPanelLayout(new GridBagLayout());

		// All three tables and their labels sit in column 0 at rows 10 through 16. Tables get
		// vertical weight 1.0 and labels 0.0, so only the tables grow with the window.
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
		configureView(initialMode, true);
		changeHandler.filterButton.setActive(false);
		setEnabled(false);
		
		bindF5();
	}
}
