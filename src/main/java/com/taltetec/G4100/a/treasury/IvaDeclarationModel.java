package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.compile.AccountChooser;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.forms.panels.ReadAddressPanel;
import com.taltetec.G4100.menu.SortableTable;
import com.taltetec.G4100.text.Messages;
import com.taltetec.G4100.tables.BankEntryTable;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.ui.field.DecimalField;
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

/**
 * Fields with an initializer are created in declaration order when the window is built. Those
 * without one stay null, so code that uses them must run after they are assigned.
 */
public class IvaDeclarationModel extends ActionWindow {
	WatermarkedPanel mainPanel = new WatermarkedPanel();

	WatermarkedPanel baseTable = new WatermarkedPanel();

	WatermarkedPanel inputPanel = new WatermarkedPanel();

	WatermarkedPanel managementPanel = new WatermarkedPanel();

	WatermarkedPanel confirmPanel = new WatermarkedPanel();

	/**
	 * The window passes itself here while its fields are still being set up, so the toolbar
	 * receives it before the constructor body runs and before the filter panels and later fields
	 * exist.
	 */
	ChartToolBar2 changeHandler = new ChartToolBar2(this);

	FilterPanel accountSelector = new FilterPanel(JournalEntries.getInstance());

	FilterPanel bNList = new FilterPanel(InvoiceListView.getInvoiceView());

	FilterPanel bHList = new FilterPanel(PurchaseInvoice.getInstance());

	FilterPanel aWList = new FilterPanel(ExpenseInvoiceTable.getInstance());

	FilterPanel aXList = new FilterPanel(BankEntryTable.getInstance());

	AccountChooser accountChooser;

	DataTablePanel2 accountingCriteria;

	TabbedPanel backButton;

	TabbedPanel ivaAmountField;

	RadioButtonField clientSelection;

	RadioButtonField accountingOption;

	ShortcutDatePanel fromDate;

	ShortcutDatePanel toDate;

	WatermarkedPanel dateRangePanel;

	DataTablePanel2 incomeTable;

	DataTablePanel2 expenseTable;

	ColoredLabel baseColumn;

	ColoredLabel inputVatLabel;

	ColoredLabel resultLabel;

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
	 * The cached setting must hold an Integer. A value of another type fails the cast and a null
	 * fails on intValue, and either way the window cannot be built.
	 */
	DecimalField amountFormat = new DecimalField(((Integer) ValueCache.getByName("decimales_precios_totales").getValue()).intValue());

	RadioButtonField clientOption = new RadioButtonField(Messages.get("clientes"));

	RadioButtonField providers = new RadioButtonField(Messages.get("proveedores"));

	RadioButtonField creditorOption = new RadioButtonField(Messages.get("acreedores"));

	CheckBoxPanel byNifCheckBox = new CheckBoxPanel(Messages.format("unirPor1", new String[] { Messages.get("nif") }));

	RadioButtonField optionField;

	RadioButtonField managedFlag;

	RadioButtonField otherOptionField;

	ShortcutDatePanel dateFilter;

	SortableTable invoicesGrid;

	SortableTable purchaseInvoicesGrid;

	SortableTable expenseInvoicesGrid;

	SortableTable financeSiiQuery;

	IntegerField numberField;

	IntegerField monthField;

	ReadAddressPanel periodSelector;

	DataTablePanel2 expeditedTable;

	DataTablePanel2 expenseLines;

	/**
	 * This reads the same setting as the amount field, but separately. Both values are fixed when
	 * the window is built, so a later change to the setting does not reach them.
	 */
	int decimalsPriceTotals = ((Integer) ValueCache.getByName("decimales_precios_totales").getValue()).intValue();

	int mode = 0;

	boolean suppressEvents = false;
}
