package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.app.compile.AccountChooser;
import com.taltetec.G4100.app.compile.FilterPanel;
import com.taltetec.G4100.core.datetime.CalendarDate;
import com.taltetec.G4100.core.datetime.IntValue;
import com.taltetec.G4100.core.datetime.LongValue;
import com.taltetec.G4100.core.datetime.ReferenceValue;
import com.taltetec.G4100.core.datetime.Value;
import com.taltetec.G4100.core.tables.AccountingTable;
import com.taltetec.G4100.core.tables.BankEntryTable;
import com.taltetec.G4100.core.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.core.tables.InvoiceListView;
import com.taltetec.G4100.core.tables.PurchaseInvoice;
import com.taltetec.G4100.ui.panels.ChartToolBar2;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.ColoredLabel;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ObservingPanel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.TabbedPanel;
import com.taltetec.G4100.app.forms.field.DecimalField;
import com.taltetec.G4100.app.forms.field.IntegerField;
import com.taltetec.G4100.app.forms.field.ShortcutDatePanel;
import com.taltetec.G4100.app.menu.SortableTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.app.cache.ValueCache;
import com.taltetec.G4100.app.company.CompanySelector;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.core.filter.FilterCondition;
import com.taltetec.G4100.app.sync.SiiSender;
import com.taltetec.G4100.ui.dialog.Dialogs;
import com.taltetec.G4100.ui.theme.ThemeManager;
import java.util.GregorianCalendar;
import java.util.Vector;
import javax.swing.SwingUtilities;

public class IvaDeclarationModel extends ActionWindow {
	ObservingPanel newFieldPanel = new ObservingPanel();
	ObservingPanel filtersPanel = new ObservingPanel();
	ObservingPanel sidePanel = new ObservingPanel();
	ChartToolBar2 toolBar = new ChartToolBar2(this);

	FilterPanel invoiceFilter = new FilterPanel(InvoiceListView.getInvoiceView());

	FilterPanel purchaseFilter = new FilterPanel(PurchaseInvoice.getInstance());

	FilterPanel expenseFilter = new FilterPanel(ExpenseInvoiceTable.getInstance());

	FilterPanel financialFilter = new FilterPanel(BankEntryTable.getInstance());

	AccountChooser accountChooser;
	DataTablePanel2 accountingCriteria;
	TabbedPanel ivaAmountField;
	TabbedPanel siiTabs;
	RadioButtonField clientSelection;
	RadioButtonField accountingOption;
	ShortcutDatePanel fromDate;
	ShortcutDatePanel toDate;

	DataTablePanel2 incomeTable;
	DataTablePanel2 expenseTable;

	ColoredLabel firstSumLabel;
	ColoredLabel secondSumLabel;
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
	DecimalField amountFormat = new DecimalField(
			(Integer) ValueCache.getByName("decimales_precios_totales").getValue());
	RadioButtonField clientOption = new RadioButtonField(Messages.get("clientes"));
	RadioButtonField providers = new RadioButtonField(Messages.get("proveedores"));
	RadioButtonField creditorOption = new RadioButtonField(Messages.get("acreedores"));
	CheckBoxPanel byNifCheckBox = new CheckBoxPanel(Messages.format("unirPor1", new String[] { Messages.get("nif") }));

	SortableTable salesInvoicesGrid;
	SortableTable purchaseInvoicesGrid;
	SortableTable expenseInvoicesGrid;
	SortableTable financeSiiQuery;
	IntegerField yearField;
	IntegerField monthField;
	DataTablePanel2 expeditedTable;
	DataTablePanel2 expenseLines;
	int mode = 0;
	boolean configuring = false;

	/**
	 * Rebuilds the whole view for the given mode, 0 to 6. Each call first empties the tables,
	 * toolbar buttons, filter tabs and filter views, then adds only what the new mode uses.
	 * Calling it again with the same mode therefore does not duplicate tabs or buttons. withDates
	 * also resets the period and may move the exercise selection.
	 */
	private void configureView(int newMode, boolean withDates) {
		this.mode = newMode;
		// Stays true for the whole rebuild and is cleared only at the end. Code that checks it can
		// ignore the field changes made here.
		this.configuring = true;
		// Mode 5 adds its delete button on every call. Clearing here keeps buttons from piling up
		// when the mode is re-entered.
		this.toolBar.clearButtons();
		this.accountingCriteria.setRows(new Vector());
		this.incomeTable.setRows(new Vector());
		this.expenseTable.setRows(new Vector());
		this.resultLabel.setCaption(Messages.get("resultadoIVA") + " [1]+[2]-[3]-[4]:");

		// The filter views can sit either in these tabs or in filtersPanel, depending on the mode.
		// Both places are emptied before the switch below adds them back. financialFilter only
		// ever goes into the tabs, so removing the tabs is enough for it.
		this.ivaAmountField.removeAllChildren();
		this.filtersPanel.removeView(this.invoiceFilter.getFilterView());
		this.filtersPanel.removeView(this.purchaseFilter.getFilterView());
		this.filtersPanel.removeView(this.expenseFilter.getFilterView());

		// The purchase, expense and financial checkboxes only apply when the second client option
		// is selected. Modes 6 and 3 read the same radio state, so it must be set before this
		// method runs.
		this.purchases.setShown((newMode == 2 && this.clientSelection.isSelected2()) || newMode == 6);
		this.expenses.setShown((newMode == 2 && this.clientSelection.isSelected2()) || newMode == 6);
		this.financialExpenses.setShown(newMode == 2 && this.clientSelection.isSelected2());
		this.allIvas.setShown((newMode == 1 || newMode == 2));
		this.onlyValidVats.setShown((newMode == 1 || newMode == 2));
		this.activeValidIvas.setShown((newMode == 1 || newMode == 2));
		this.exemptBases.setShown((newMode == 1 || newMode == 2));
		this.separateIva.setShown((newMode != 6));
		this.clientSelection.setShown((newMode != 6));
		this.accountingOption.setShown((newMode != 6));
		this.clientOption.setShown((newMode == 3));
		this.providers.setShown((newMode == 3));
		this.creditorOption.setShown((newMode == 3));
		this.deductibleIva.setShown((newMode == 2));
		this.amountField.setShown((newMode == 3));
		this.amountFormat.getEditor().setShown((newMode == 3));
		this.byNifCheckBox.setShown((newMode == 3 && this.clientSelection.isSelected2()));
		if (withDates) {
			CalendarDate calendarDate = null;
			// Defaults to the last complete calendar quarter. A call in month 5 gives 01-01 to the
			// end of March of the same year. A call in months 1 or 2 gives the fourth quarter of
			// the previous year.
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
					// Built from the first of the month and then moved to its last day, so no
					// month length has to be hard-coded.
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
					// In December the current quarter is chosen, not the previous one, unlike the
					// other month groups.
					this.fromDate.setDate(new CalendarDate("01-10-" + calendarDate.getYear()));
					this.toDate.setDate(new CalendarDate("01-12-" + calendarDate.getYear()).lastDayOfMonth());
					break;
				}
			} else if (newMode == 3) {
				CalendarDate today = new CalendarDate(true);
				calendarDate = today;
				// Assumes getMonth() is 1-based, as the quarter switch above does. Months 1 and 2
				// select the whole previous year, and later months select the current year so far.
				if (today.getMonth() - 1 < 2) {
					this.fromDate.setDate(new CalendarDate("01-01-" + (calendarDate.getYear() - 1)));
					this.toDate.setDate(new CalendarDate("31-12-" + (calendarDate.getYear() - 1)));
				} else {
					this.fromDate.setDate(new CalendarDate("01-01-" + calendarDate.getYear()));
					this.toDate.setDate(new CalendarDate("31-12-" + calendarDate.getYear()));
				}
			}
			// calendarDate stays null in modes 4 and 5. For those modes the dates keep their
			// earlier values and the exercise is not searched.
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
						// The query reads two fields of the exercise. They are used below as its
						// start and end dates, and an empty value counts as open on that side.
						conditions.add(new FilterCondition(AccountingTable.getInstance().getField(6)));
						conditions.add(new FilterCondition(AccountingTable.getInstance().getField(7)));
						Vector exerciseRange = DatabaseSession.getInstance()
								.queryByAgent(AccountingTable.getInstance(), conditions, exerciseKey);
						// A null result stops the search and puts back the selection the user had
						// before.
						if (exerciseRange == null) {
							this.accountChooser.setSelection(previousSelection);
							break exerciseSearch;
						}
						// Found: the loop is left with the chooser still on this exercise, so the
						// selection is deliberately changed.
						if ((((Value) exerciseRange.get(0)).isEmpty3()
								|| ((Value) exerciseRange.get(0)).compareTo(startDate) <= 0)
								&& (((Value) exerciseRange.get(1)).isEmpty3()
										|| ((Value) exerciseRange.get(1)).compareTo(startDate) >= 0)) {
							break exerciseSearch;
						}
						// The exercise starts after the date, so an earlier one is tried. The next
						// block covers an exercise that ends before the date.
						if (!((Value) exerciseRange.get(0)).isEmpty3()
								&& ((Value) exerciseRange.get(0)).compareTo(startDate) > 0) {
							this.accountChooser.selectPrevious();
						}
						if (!((Value) exerciseRange.get(1)).isEmpty3()
								&& ((Value) exerciseRange.get(1)).compareTo(startDate) < 0) {
							this.accountChooser.selectNext();
						}
					} while (!this.accountChooser.getSelection().getKey().equals(exerciseKey));
					// Reached when the chooser did not move, so its key matched the one just read.
					// The original selection is then restored.
					this.accountChooser.setSelection(previousSelection);
				}
			}
		}

		// In every mode except 0, the two sum tables and the three labels are hidden. The per-mode
		// blocks below repeat that, so any new mode must do the same.
		switch (newMode) {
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
			// The four filter tabs are added only for the second client option. Otherwise mode 0
			// shows no filter tabs at all.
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
			this.filtersPanel.addView(this.invoiceFilter.getFilterView(), "North");
			// The second argument is the index of the "nombre" column in this layout: 5 here, 6 or
			// 7 in mode 2, 7 in mode 6. Insert columns before it only if you adjust the number to
			// match.
			this.accountingCriteria.setColumns(issuedColumns, 5);
			// Column 0 holds the row id. It stays in the row data but is not displayed.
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
			// The optional "serie" column pushes "nombre" from index 6 to 7, so the argument
			// follows the same radio state as the column list.
			this.accountingCriteria.setColumns(supportedColumns, (this.clientSelection.isSelected2() ? 7 : 6));
			this.accountingCriteria.hideColumn(0);
			this.accountingCriteria.hideColumn(1);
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
				// Totals cover T1–T4 and the total, which are indexes 3–7 here. The layout below
				// drops "cuenta", so the same columns become indexes 2–6.
				this.accountingCriteria.setTotalColumns(0,
						new Integer[] { Integer.valueOf(3), Integer.valueOf(4), Integer.valueOf(5),
								Integer.valueOf(6), Integer.valueOf(7) });
				// Overrides the NIF checkbox shown at the top, because merging by NIF does not
				// apply to the account layout.
				this.byNifCheckBox.setShown(false);
				this.accountingCriteria.setShown(true);
				this.siiTabs.setShown(false);
			} else {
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
						new Integer[] { Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4),
								Integer.valueOf(5), Integer.valueOf(6) });
				this.byNifCheckBox.setShown(true);
				this.accountingCriteria.setShown(true);
				this.siiTabs.setShown(false);
				if (this.clientOption.isSelected2()) {
					this.filtersPanel.addView(this.invoiceFilter.getFilterView(), "North");
				}
				if (this.providers.isSelected2()) {
					this.filtersPanel.addView(this.purchaseFilter.getFilterView(), "North");
				}
				if (this.creditorOption.isSelected2()) {
					this.filtersPanel.addView(this.expenseFilter.getFilterView(), "North");
				}
			}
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
			this.ivaAmountField.addTab2(Messages.get("facturas"), this.invoiceFilter.getFilterView());
			this.ivaAmountField.addTab2(Messages.get("facturasDeCompras"), this.purchaseFilter.getFilterView());
			this.ivaAmountField.addTab2(Messages.get("facturasDeGastos"), this.expenseFilter.getFilterView());
			this.ivaAmountField.addTab2(Messages.get("gastosFinancieros"), this.financialFilter.getFilterView());
			this.accountingCriteria.setShown(false);
			this.siiTabs.setShown(true);
			// Cleared before adding, since mode 5 fills this same tab panel with other tables.
			this.siiTabs.removeAllChildren();
			this.siiTabs.addTab2(Messages.get("facturas"), this.salesInvoicesGrid.getPanel());
			this.siiTabs.addTab2(Messages.get("facturasDeCompras"), this.purchaseInvoicesGrid.getPanel());
			this.siiTabs.addTab2(Messages.get("facturasDeGastos"), this.expenseInvoicesGrid.getPanel());
			this.siiTabs.addTab2(Messages.get("gastosFinancieros"), this.financeSiiQuery.getPanel());
			// Each grid is reset before its stored view is applied. The financial grid has no
			// cached view and keeps the reset state.
			this.salesInvoicesGrid.reset();
			this.purchaseInvoicesGrid.reset();
			this.expenseInvoicesGrid.reset();
			this.financeSiiQuery.reset();
			this.salesInvoicesGrid.applyView((LongValue) ValueCache.getByName("sii_vista_facturas_v"));
			this.purchaseInvoicesGrid.applyView((LongValue) ValueCache.getByName("sii_vista_facturas_c"));
			this.expenseInvoicesGrid.applyView((LongValue) ValueCache.getByName("sii_vista_facturas_g"));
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
			ImageButton deleteButton = new ImageButton("borrar.png", ThemeManager.largeSpacing);
			deleteButton.setHint(Messages.get("borrar"));
			// Tab 0 holds issued invoices and any other tab holds received ones. Each branch reads
			// its own table and its own column positions.
			deleteButton.addActionListener3(event -> {
				if (this.siiTabs.getSelectedTabIndex() == 0) {
					Vector<String> years = new Vector<String>();
					Vector<String> months = new Vector<String>();
					Vector<String> nifs = new Vector<String>();
					Vector<String> codes = new Vector<String>();
					Vector<String> dates = new Vector<String>();
					// The five lists are parallel, with one entry per selected row in the same
					// order, and are passed together to the sender.
					for (Vector row : (Vector<Vector>) this.expeditedTable.getSelectedRows()) {
						nifs.add(((Value) row.elementAt(3)).asText());
						codes.add(((Value) row.elementAt(4)).asText());
						dates.add(((Value) row.elementAt(5)).asText());
						// The date text is taken as dd-MM-yyyy. substring(6) gives the year and
						// substring(3, 5) gives the month. Any other format would send wrong or
						// failing values.
						years.add(((Value) row.elementAt(5)).asText().substring(6));
						months.add(((Value) row.elementAt(5)).asText().substring(3, 5));
					}
					// With no rows selected, nothing is asked and nothing is sent. Only a confirm
					// result of 0 goes on to send.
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
							// Reloads after both success and failure, so the grid shows whatever
							// state is left after the attempt.
							this.reload();
						}
				} else {
					Vector<String> years = new Vector<String>();
					Vector<String> months = new Vector<String>();
					Vector<String> nifs = new Vector<String>();
					Vector<String> codes = new Vector<String>();
					Vector<String> dates = new Vector<String>();
					for (Vector row : (Vector<Vector>) this.expenseLines.getSelectedRows()) {
						nifs.add(((Value) row.elementAt(4)).asText());
						codes.add(((Value) row.elementAt(5)).asText());
						dates.add(((Value) row.elementAt(6)).asText());
						years.add(((Value) row.elementAt(6)).asText().substring(6));
						months.add(((Value) row.elementAt(6)).asText().substring(3, 5));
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
			// Here the index points at the "persona" column, and at 4 in the received table below.
			this.expeditedTable.setColumns(issuedSiiColumns, 3);
			this.expeditedTable.hideColumn(0);
			// Column 1 becomes the selection checkbox. getSelectedRows() in the delete action
			// depends on it.
			this.expeditedTable.setCheckColumn(1);
			this.expeditedTable.setRows(new Vector());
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
			GregorianCalendar gregorianCalendar = new GregorianCalendar();
			// Calendar field 1 is YEAR and field 2 is MONTH. MONTH is 0-based, hence the +1, so
			// the query starts at the current month.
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
			this.ivaAmountField.addTab2(Messages.get("facturasDeCompras"), this.purchaseFilter.getFilterView());
			this.ivaAmountField.addTab2(Messages.get("facturasDeGastos"), this.expenseFilter.getFilterView());
			this.accountingCriteria.setShown(true);
			this.siiTabs.setShown(false);
			refreshStates();
			this.toolBar.statusLabel.setCaption(Messages.get("retenciones") + " "
					+ CompanySelector.getGlobalInstallation().getName());
		}
		// Cleared only after every mode block has finished, so listeners see one complete change
		// and not each step.
		this.configuring = false;
		// Deferred so the layout refresh runs once, after the current event has finished adding
		// and removing components.
		SwingUtilities.invokeLater(() -> this.newFieldPanel.getInnerPanel().updateUI());
	}
}
