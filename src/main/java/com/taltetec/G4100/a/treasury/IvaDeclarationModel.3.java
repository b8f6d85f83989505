package com.taltetec.G4100.a.treasury;
import com.taltetec.G4100.core.MenuActions;
import com.taltetec.G4100.core.database.DatabaseSession;
import com.taltetec.G4100.core.gui.fields.ShortcutDatePanel;
import com.taltetec.G4100.core.widgets.AccountChooser;
import com.taltetec.G4100.core.widgets.FilterPanel;
import com.taltetec.G4100.data.criteria.FilterNode;
import com.taltetec.G4100.data.fields.FieldDefinition;
import com.taltetec.G4100.data.filters.FilterCondition;
import com.taltetec.G4100.data.filters.FilterList;
import com.taltetec.G4100.data.tables.AccountingTable;
import com.taltetec.G4100.data.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.data.tables.BankEntryTable;
import com.taltetec.G4100.data.tables.JournalEntries;
import com.taltetec.G4100.data.tables.PurchaseInvoice;
import com.taltetec.G4100.data.tables.InvoiceListView;
import com.taltetec.G4100.data.tables.PurchaseInvoiceBreakdownDef;
import com.taltetec.G4100.data.tables.ExpenseInvoiceBreakdownDef;
import com.taltetec.G4100.data.tables.SalesInvoiceBreakdownDef;
import com.taltetec.G4100.data.tables.VatLines;
import com.taltetec.G4100.data.values.LongValue;
import com.taltetec.G4100.data.values.ReferenceValue;
import com.taltetec.G4100.data.values.Value;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import java.util.Vector;

/**
 * Window that opens the detail lists behind a row of the declaration table, limited by the chosen
 * account and date range.
 */
public class IvaDeclarationModel extends ActionWindow
{   //--------------------------------------------ATTRIBUTS-------------------------------------------------
    FilterPanel accountSelector  = new FilterPanel(JournalEntries.getInstance());
    FilterPanel invoiceFilter  = new FilterPanel(InvoiceListView.getInvoiceView());
    AccountChooser accountChooser;
    RadioButtonField accountingOption;
    ShortcutDatePanel fromDate;
    ShortcutDatePanel toDate;

//-------------------------------------METODES PRIVATS-------------------------------------------------------
   
    private void applyRow(DataTablePanel2 t, int detailRow, int panelPosition)
    {
    	// The option chooses between the VAT lines of journal entries and the invoice breakdown
    	// tables.
    	if (accountingOption.isSelected2()){    		
	    	if (t.getRow(detailRow).elementAt(0) instanceof ReferenceValue){
	    		LongValue type = ((ReferenceValue) t.getRow(detailRow).elementAt(0)).getKey();
	    		Value month = (Value) t.getRow(detailRow).elementAt(2);
	    		FilterList filter = new FilterList();
	    		filter.addCriterion((FieldDefinition) VatLines.getVatLines().getField(0),Boolean.valueOf(true));
	    		Vector criterions = new Vector();
	    		criterions.add(new FilterNode(new FilterCondition(VatLines.getVatLines().getField(4)),type));
	    		// The row's month is passed with both codes 3 and 4, the same pair the from and to
	    		// dates use below, so it acts as both bounds.
	    		criterions.add(new FilterNode(new FilterCondition(VatLines.getVatLines().getField(2)),month, 3));
	    		criterions.add(new FilterNode(new FilterCondition(VatLines.getVatLines().getField(2)),month, 4));
	    		criterions.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getField(0),filter), accountChooser.getSelectedValue()));
	    		// The account panel's own criteria are added on top of the row's type, month and
	    		// account.
	    		criterions.addAll(accountSelector.getFilteredRows(filter));
	    		// An empty date adds no bound, so that end of the range stays open.
	    		if (!fromDate.getDateValue().isEmpty2())
	    			criterions.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getField(1),filter),fromDate.getDateValue(), 3));
	    		if (!toDate.getDateValue().isEmpty2())
	    			criterions.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getField(1),filter),toDate.getDateValue(), 4));
	    		MenuActions.showList(VatLines.getVatLines(),criterions);
	    	}
    	}
    	else {
    		// Rows whose first cell is not a reference open nothing.
    		if (t.getRow(detailRow).elementAt(0) instanceof ReferenceValue) {
    			LongValue key = ((ReferenceValue) t.getRow(detailRow).elementAt(0)).getKey();
    			Value month = (Value) t.getRow(detailRow).elementAt(2);
    			FilterList filter = new FilterList();
    			// Keys 1 and 2 both open the sales breakdown and differ only in which month field
    			// they match; any key other than 1, 2 or 3 opens nothing.
    			switch (key.getNumber().intValue()) {
    				case 1:
    				case 2:
    					filter.addCriterion((FieldDefinition) SalesInvoiceBreakdownDef.getInstance().getField(0),Boolean.valueOf(true));
    					Vector criterions = new Vector();
    					if (key.getNumber().longValue() == 1L) {
    						criterions.add(new FilterNode(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(1)),month, 3));
    						criterions.add(new FilterNode(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(1)),month, 4));
    					}
    					else {
    						criterions.add(new FilterNode(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(4)),month, 3));
    						criterions.add(new FilterNode(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(4)),month, 4));     						
    					}
    					criterions.addAll(invoiceFilter.getFilteredRows(filter));
    					if (!fromDate.getDateValue().isEmpty2())
    						criterions.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getField(1),filter), fromDate.getDateValue(), 3));
    					if (!toDate.getDateValue().isEmpty2())
    						criterions.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getField(1),filter), toDate.getDateValue(), 4));
    					// Unlike key 3, the sales list opens without first counting matches.
    					MenuActions.showList(SalesInvoiceBreakdownDef.getInstance(),criterions, true);
    					break;
    				case 3:
    					filter.addCriterion((FieldDefinition) PurchaseInvoiceBreakdownDef.getInstance().getField(0),Boolean.valueOf(true));
    					// criterions is declared under case 1 and stays in scope here, but its
    					// initializer never runs on this path, so it must be assigned before use.
    					criterions = new Vector<FilterNode>();
    					// The invoice panel's extra criteria are only applied for keys 1 and 2,
    					// not here.
    					criterions.add(new FilterNode(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().getField(1)),month, 3));
    					criterions.add(new FilterNode(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().getField(1)),month, 4));
    					if (!fromDate.getDateValue().isEmpty2())
    						criterions.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getField(1),filter), fromDate.getDateValue(), 3));
    					if (!toDate.getDateValue().isEmpty2())
    						criterions.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getField(1),filter), toDate.getDateValue(), 4));
    					// Each of the three lists for key 3 opens only when its query matches
    					// something, so this one key can open zero to three windows.
    					if (DatabaseSession.getInstance().countFor(PurchaseInvoiceBreakdownDef.getInstance(), criterions)>0)
    						MenuActions.showList(PurchaseInvoiceBreakdownDef.getInstance(),criterions, true);

    					// Gastos
    					FilterList filter2 = new FilterList();
    					filter2.addCriterion((FieldDefinition) ExpenseInvoiceBreakdownDef.getInstance().getField(0),Boolean.valueOf(true));
    					Vector<FilterNode> criterions2 = new Vector<>();
    					criterions2.add(new FilterNode(new FilterCondition(ExpenseInvoiceBreakdownDef.getInstance().getField(1)),month, 3));
    					criterions2.add(new FilterNode(new FilterCondition(ExpenseInvoiceBreakdownDef.getInstance().getField(1)),month, 4));
    					if (!fromDate.getDateValue().isEmpty2())
    						criterions2.add(new FilterNode(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(1),filter2), fromDate.getDateValue(), 3));
    					if (!toDate.getDateValue().isEmpty2())
    						criterions2.add(new FilterNode(new FilterCondition(ExpenseInvoiceTable.getInstance().getField(1),filter2), toDate.getDateValue(), 4));
    					if (DatabaseSession.getInstance().countFor(ExpenseInvoiceBreakdownDef.getInstance(), criterions2) > 0)
    						MenuActions.showList(ExpenseInvoiceBreakdownDef.getInstance(),criterions2, true);

  					   // A fresh vector keeps the expense criteria out of the bank entry query.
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
     * Fills the date range from the chosen account's record.
     */
    private void loadPeriodDates()
    {
		Vector criterions = new Vector();
		criterions.add(new FilterCondition(AccountingTable.getInstance().getField(7)));
		criterions.add(new FilterCondition(AccountingTable.getInstance().getField(6)));
		// The result comes back in the order the fields were requested, so element 0 is field 7
		// and element 1 is field 6.
		Vector res = DatabaseSession.getInstance().readFields(AccountingTable.getInstance(),criterions,accountChooser.getSelectedValue().getKey());
		// Field 6 sets the start date and field 7 the end date; an empty stored value clears the
		// date instead of keeping the old one.
		if (!((Value) res.elementAt(1)).isEmpty2())
			fromDate.setDateValue((Value)res.elementAt(1));
		else
		  fromDate.clearDate();			
		if (!((Value) res.elementAt(0)).isEmpty2())
			toDate.setDateValue((Value)res.elementAt(0));
		else
			toDate.clearDate();
    }

}
