package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.app.ReportBuilder;
import com.taltetec.G4100.app.cache.ValueCache;
import com.taltetec.G4100.app.compile.AccountChooser;
import com.taltetec.G4100.app.compile.FilterPanel;
import com.taltetec.G4100.app.forms.field.BaseField;
import com.taltetec.G4100.app.forms.field.DecimalField;
import com.taltetec.G4100.app.forms.field.IntegerField;
import com.taltetec.G4100.app.forms.field.ShortcutDatePanel;
import com.taltetec.G4100.app.forms.panels.ReadAddressPanel;
import com.taltetec.G4100.app.menu.SortableTable;
import com.taltetec.G4100.app.security.RolePermissions;
import com.taltetec.G4100.app.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.element.PrintLayout;
import com.taltetec.G4100.core.tables.BankEntryTable;
import com.taltetec.G4100.core.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.core.tables.InvoiceListView;
import com.taltetec.G4100.core.tables.JournalEntries;
import com.taltetec.G4100.core.tables.PurchaseInvoice;
import com.taltetec.G4100.ui.panels.ChartToolBar2;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.ui.panels.TabbedPanel;
import java.util.Vector;

public class IvaDeclarationModel extends ActionWindow{

	/**
	 * The statusLabel text of this toolbar becomes the base of the report title.
	 */
	ChartToolBar2 changeHandler=new ChartToolBar2(this);
	//acciones
		//RolePermissions.permission40 resumen del IVA y retenciones
		//RolePermissions.permission41 registros de IVA
		//RolePermissions.permission47 347
		//RolePermissions.permission48 SII
	
	//controles para la declaración del IVA
	FilterPanel accountSelector=new FilterPanel(JournalEntries.getInstance());
	/**
	 * Here these filter panels are read for their current filter and items, and the mode and tab
	 * decide which ones appear in the description.
	 */
	FilterPanel invoiceFilter=new FilterPanel(InvoiceListView.getInvoiceView());
	FilterPanel purchaseFilter=new FilterPanel(PurchaseInvoice.getInstance());
	FilterPanel expenseFilter=new FilterPanel(ExpenseInvoiceTable.getInstance());
	FilterPanel financialExpenseFilter=new FilterPanel(BankEntryTable.getInstance());
	AccountChooser accountChooser;
	DataTablePanel2 accountingCriteria;
	TabbedPanel ivaAmountField;
	RadioButtonField clientSelection;
	RadioButtonField accountingOption;
	ShortcutDatePanel fromDate;
	ShortcutDatePanel toDate;
	/**
	 * When describing, each of these three options is checked separately, so every selected one
	 * adds its own row using the button's own text.
	 */
	RadioButtonField allIvas=new RadioButtonField(Messages.get("todosLosIVAS"));
	RadioButtonField onlyValidVats=new RadioButtonField(Messages.get("soloIVASValidos"));
	RadioButtonField activeValidIvas=new RadioButtonField(Messages.get("soloIVASValidosActivos"));
	CheckBoxPanel exemptBases=new CheckBoxPanel(Messages.get("basesExentas"));
	CheckBoxPanel purchases=new CheckBoxPanel(Messages.get("compras"));
	CheckBoxPanel expenses=new CheckBoxPanel(Messages.get("gastos"));
	//controles para la declaración 347
	DecimalField amountFormat = new DecimalField(((Integer)ValueCache.getByName("decimales_precios_totales").getValue()).intValue());
	/**
	 * In mode 3 these choose which party filter is described when working from invoices, and each
	 * selected one is also listed in the options.
	 */
	RadioButtonField clientOption=new RadioButtonField(Messages.get("clientes"));
	RadioButtonField providers=new RadioButtonField(Messages.get("proveedores"));
	RadioButtonField creditorOption=new RadioButtonField(Messages.get("acreedores"));
	RadioButtonField pendingFlag;
	RadioButtonField managedFlag;
	//controles para el SII
	ShortcutDatePanel dateFilter;
	SortableTable salesInvoicesGrid;
	SortableTable purchaseInvoicesGrid;
	SortableTable expenseInvoicesGrid;
	SortableTable financeSiiQuery;
	IntegerField yearField;
	IntegerField monthField;
	ReadAddressPanel periodSelector;
	DataTablePanel2 expeditedTable;
	DataTablePanel2 expenseLines;
	/**
	* Define el modo actual de trabajo de la pantalla de la siguiente forma:
	* 0 resumen de IVA, 1 IVA repercutido,2 IVA soportado,3 Cálculo 347,4 SII (envío),5 SII (consulta),6 retenciones
	*/
	int mode=0;
	
	/**
	 * Builds a description of the filters and options for the active mode, then opens the report
	 * preview with it.
	 */
	@Override
	public void setReadOnly(boolean readOnly){
		
	//este método monta la descripción de la situación actual y muestra la vista previa del informe
		try{
			String baseName=changeHandler.statusLabel.getText();
			
			// filterTitles and filterContents are kept in step: every title is added together with
			// exactly one contents vector, so index i of one describes index i of the other. Each
			// contents vector holds rows, and each row is a vector of one label, or of a label and
			// a value.
			Vector filterTitles=new Vector();
			Vector filterContents=new Vector();
		//monto las cabeceras y los filtros
			switch(mode){			
			case 0://resumen del IVA
				// In the accounting branch the "filtro" group is always added, with the chosen
				// account name as its first row, followed by the account filter items.
				if(accountingOption.isSelected2()){
					filterTitles.add(Messages.get("filtro"));
					// Rows below are added to filterContents.lastElement(), so a group's vector
					// has to be added before its rows. Adding it after them would put the rows
					// into the previous group.
					filterContents.add(new Vector());
					((Vector)filterContents.lastElement()).add(new Vector());
					((Vector)((Vector)filterContents.lastElement()).lastElement()).add(Messages.get("contabilidad"));
					((Vector)((Vector)filterContents.lastElement()).lastElement()).add(accountChooser.getSelectedAccount().getName());
					((Vector)filterContents.lastElement()).addAll(accountSelector.getFilterItems());
					// The dates group is added only when at least one of the two dates is set, and
					// it then holds only the dates that are set.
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
						// In the invoice branch each source gets its own group, and only when its
						// current filter is not empty.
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
					// This is a new vector built from the invoice filter items, so the date rows
					// go into this copy rather than into the vector that getFilterItems returned.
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
					// The filter group is listed only when it ends up with at least one row. The
					// options group after it is always listed, even when no option is chosen.
					if(!temp.isEmpty()){
						filterTitles.add(Messages.get("filtro"));
						filterContents.add(temp);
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
					// The date rows go into the same "filtro" group, after the account row and
					// before the account filter items.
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
					// Purchases and expenses each get their own group only when checked. Any set
					// dates are repeated inside each group rather than listed once.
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
					// The options group is always added, with one row for each selected IVA option
					// and one for exempt bases. Each is checked on its own.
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
					// The amount row always comes first in the options group and shows the
					// committed value of amountFormat. Its decimals come from the cached
					// "decimales_precios_totales" setting.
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
					// In this branch the filter group is always added, even when no date is set
					// and the chosen filter has no items.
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
					// Only the first selected of clients, providers and creditors adds its filter
					// rows here, through the else-if chain. The options group below adds a row for
					// every selected one.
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
				// SII sending has only a start date, so no end date row is ever added here.
				if(!dateFilter.isEmpty()){
					//se añade el filtro por la fecha desde
					temp.add(new Vector());
					((Vector)temp.lastElement()).add(Messages.get("fecha")+" "+Messages.get("desde").toLowerCase());
					((Vector)temp.lastElement()).add(dateFilter.getDate().getValue());
				}
				// Pending takes precedence, and managed is described only when pending is not
				// selected.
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
					// In SII sending the filter group is listed only if it has at least one row.
					filterTitles.add(Messages.get("filtro"));
					filterContents.add(temp);
				}
				break;
			case 5://SII consulta
				Vector temp2=new Vector();
				// The period row is always present and shows the year and month values joined by a
				// hyphen. For example, year 2024 and month 3 give "2024-3" when both values print
				// as plain numbers.
				temp2.add(new Vector());
				((Vector)temp2.lastElement()).add(Messages.get("periodo"));
				((Vector)temp2.lastElement()).add(yearField.readNumber().getValue()+"-"+monthField.readNumber().getValue());
				// The NIF row is added only when the first control of periodSelector holds a
				// value. That control is cast to BaseField, so the panel's first control must be
				// one.
				if(!((BaseField)periodSelector.getControls().firstElement()).getValue().isEmpty()){
					temp2.add(new Vector());
					((Vector)temp2.lastElement()).add(Messages.get("nif"));
					((Vector)temp2.lastElement()).add(((BaseField)periodSelector.getControls().firstElement()).getValue().getValue());
				}
				// Mode 5 always lists the filter group, because the period row is always there.
				filterTitles.add(Messages.get("filtro"));
				filterContents.add(temp2);
				break;
			case 6://retenciones
				// Withholdings have no options group, only the checked purchase and expense
				// groups, each carrying the set dates.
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
		// The title starts with the toolbar's status label text followed by a space, and each mode
		// then appends its own suffix.
		String titulo=baseName+" ";
		// sorter is set only in mode 4 and tablaDatos only in the other modes, so the report
		// always gets one of them and null for the other.
		if(mode==4){
		//SII envío
			//se elige según se estén enviando las facturas o bien los gastos
			if(ivaAmountField.getSelectedTabIndex()==0){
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
				// In SII sending nothing is printed unless the chosen grid has at least one page
				// key. The sound signals that a selection is needed, and the method returns
				// without a preview.
				return;
			}
		}else if(mode==5){
		//SII consulta entradas
			if(ivaAmountField.getSelectedTabIndex()==0){
				titulo+=Messages.get("facturasExpedidas");
				tablaDatos=expeditedTable;
			}else{
				titulo+=Messages.get("facturasRecibidas");
				tablaDatos=expenseLines;
			}
		}else{
			// Withholdings get no "(facturas)" or "(contabilidad)" suffix, so their title is the
			// base name plus a trailing space. In the other modes the suffix follows
			// clientSelection.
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
			// Any exception raised while building the description or the layout is printed and
			// dropped, so the user simply sees no preview.
			e.printStackTrace();
		}
	}
	
	/**
	 * Left empty; the screen mode is changed through configureView from the menu entries in
	 * setSource, not here.
	 */
	@Override
	public void setMode(int mode){
		//este método está por herencia pero no se hace nada
	}
	
	/**
	 * Shows a popup with one entry per mode that the user's permissions allow. Each entry calls
	 * configureView with the mode number described on the mode field. Without any of these
	 * permissions the menu is still shown, but empty.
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
}
