/*
 * Builds a report of personas with columns for last visit, last sale, sales in a chosen range, the
 * change against an equally long earlier range and the pending balance, plus one visited-or-not
 * column per week, month or year of a visit range. The constructor lays out the persona filter,
 * the options and the result table, then applyDatePreset sets the mode and fills the visit dates;
 * setSource offers the same preset from a popup menu. refresh runs one persona select and several
 * per-persona aggregations limited to the selected keys, and joins them row by row in memory. It
 * also builds a totals footer and three key lists handed to the table as highlights.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.field.ShortcutDatePanel;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ReferenciasComerciales;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.layout.WrapFlowLayout;
import com.taltetec.G4100.ui.panels.ChartToolBar2;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.SortOrder;

/**
 * Reporte de personas, generalmente clientes, sin visitas en determinado lapso de tiempo.
 */
public class VisitReportPanel extends ActionWindow
		{
		/**
		 * Root panel returned by getPanel, with the filter area on top and the result table in the
		 * center.
		 */
		WatermarkedPanel mainPanel=new WatermarkedPanel();
		
		/**
		 * Holds the period radio buttons and the visit-date, sales-date and sales-amount inputs,
		 * and is shown or hidden as one block by setVisible.
		 */
		WatermarkedPanel optionsPanel=new WatermarkedPanel();
			/**
			 * Grouped in the constructor so exactly one is selected; refresh reads them to pick
			 * weekly, monthly or yearly visit columns.
			 */
			RadioButtonField weekRadio,monthRadio,yearRadio;
			
		/**
		 * The visit range is required by refresh and also sets the span of the period columns; the
		 * sales range is optional and bounds only the sales sum and the earlier comparison range.
		 */
		ShortcutDatePanel visitFromFilter=new ShortcutDatePanel(),
				visitToFilter=new ShortcutDatePanel(),
				salesFromFilter=new ShortcutDatePanel(),
				salesToFilter=new ShortcutDatePanel();
			/**
			 * Both bounds sit on invoice field 21, the same field summed into the sales column, so
			 * refresh compares each persona's sales sum against them; an empty field applies no
			 * bound.
			 */
			DecimalEntryField salesAmountFromFilter=new DecimalEntryField(new FilterCondition(InvoiceListView.getInvoiceView().getField(21))),
					salesAmountToFilter=new DecimalEntryField(new FilterCondition(InvoiceListView.getInvoiceView().getField(21)));
		
		/**
		 * Header bar holding the status label that applyDatePreset sets.
		 */
		ChartToolBar2 headerPanel=new ChartToolBar2(this);
		/**
		 * Its current filter picks which personas refresh lists.
		 */
		FilterPanel tablePanel=new FilterPanel(PersonaTable.getPersonaTable());
		/**
		 * Replaced column set, rows, footer and highlights on each refresh.
		 */
		DataTablePanel2 resultTable;
		
        /**
         * Report mode chosen by applyDatePreset; refresh and the double-click action only act when
         * it is 0, so any other value leaves the report inert.
         */
        int mode=0;
		/**
		 * Takes the mode passed to applyDatePreset; 0 loads the commercial visits preset, any
		 * other value clears both visit dates.
		 */
		public VisitReportPanel(int prefillFilterValue)
			{
			super(9);
			owner=headerPanel;
			// Initial headers matching the six fixed cells of each row; refresh replaces them with
			// the same six plus the period columns.
			Vector<String> columnNames=new Vector<String>();
			columnNames.add(Messages.get("persona"));
			columnNames.add(Messages.get("ultimaVisita"));
			columnNames.add(Messages.get("ultimaVenta"));
            columnNames.add(Messages.get("ventas"));
            columnNames.add(Messages.get("variacionVentas"));
            columnNames.add(Messages.get("pendienteDeCobro"));
			resultTable=new DataTablePanel2(columnNames,0);
			// Opens the persona behind a row, read from column 0, which refresh always fills with
			// a ReferenceValue for that persona.
			resultTable.addDoubleClickListener(new DoubleClickCellListener()
				{
				public void dobleClick(int row,int column)
					{
                    if(mode==0)
                        {
						MenuActions.showEntityDetail(PersonaTable.getPersonaTable(),
								((ReferenceValue) resultTable.getRow(row).elementAt(0)).getKey());
                        }
					}
				});
			optionsPanel.setBorder2(new StyledTitledBorder(Messages.get("opciones")));
			weekRadio=new RadioButtonField(Messages.get("semana"));
			monthRadio=new RadioButtonField(Messages.get("mes"));
			yearRadio=new RadioButtonField(Messages.get("anio"));
			ButtonGroup buttonGroup=new ButtonGroup();
			buttonGroup.add(weekRadio.getRadioButton());
			buttonGroup.add(monthRadio.getRadioButton());
			buttonGroup.add(yearRadio.getRadioButton());
			// Week mode is the default period split.
			weekRadio.setSelected2(true);
			optionsPanel.setLayout2(new WrapFlowLayout());
			optionsPanel.addChild(weekRadio);
			optionsPanel.addChild(monthRadio);
			optionsPanel.addChild(yearRadio);
            optionsPanel.addChild(new HelpLabel(Messages.get("fechaVisitas")));
            optionsPanel.addChild(visitFromFilter.getInput());
            optionsPanel.addChild(new HelpLabel(Messages.get("hasta").toLowerCase()));
            optionsPanel.addChild(visitToFilter.getInput());
            optionsPanel.addChild(new HelpLabel(Messages.get("fechaVentas")));
            optionsPanel.addChild(salesFromFilter.getInput());
            optionsPanel.addChild(new HelpLabel(Messages.get("hasta").toLowerCase()));
            optionsPanel.addChild(salesToFilter.getInput());
            optionsPanel.addChild(new HelpLabel(Messages.get("ventas")));
            optionsPanel.addChild(salesAmountFromFilter.getInput());
            optionsPanel.addChild(new HelpLabel(Messages.get("hasta").toLowerCase()));
            optionsPanel.addChild(salesAmountToFilter.getInput());
			// The filter area stacks the header, the persona filter view and the options, so all
			// three stay above the table.
			mainPanel.setLayout2(new BorderLayout());
			WatermarkedPanel filterPanel=new WatermarkedPanel();
            filterPanel.setLayout2(new BorderLayout());
			filterPanel.addChild(headerPanel,BorderLayout.NORTH);
			filterPanel.addChild(tablePanel.getFilterView(),BorderLayout.CENTER);
			filterPanel.addChild(optionsPanel,BorderLayout.SOUTH);
			mainPanel.addChild(filterPanel,BorderLayout.NORTH);
			mainPanel.addChild(resultTable,BorderLayout.CENTER);
            // Runs after resultTable exists, since applyDatePreset clears its rows.
            applyDatePreset(prefillFilterValue);
			bindF5();
			}
		
		@Override
		public void refresh()
            {
            // Only mode 0 has a report; for other modes refresh does nothing.
            switch(mode)
                {
                case 0:
    				CalendarDate date1=visitFromFilter.getDate();
    				CalendarDate date2=visitToFilter.getDate();
                    // Both visit dates are needed to bound the visit query and the period columns;
                    // if either is empty the error is shown and the table keeps its previous
                    // content.
                    if(date1.isEmpty2()
                            || date2.isEmpty2())
                        {
                        Dialogs.showError(Messages.format("elCampo1EsNecesario",new String[]{Messages.get("fechaVisitas")}));
                        break;
                        }
    				// Built anew on each call because the period headers are appended to this
    				// vector; reusing one would pile up columns across refreshes.
    				Vector<String> columnNames=new Vector<String>();
    				columnNames.add(Messages.get("persona"));
    				columnNames.add(Messages.get("ultimaVisita"));
    				columnNames.add(Messages.get("ultimaVenta"));
                    columnNames.add(Messages.get("ventas"));
                    columnNames.add(Messages.get("variacionVentas"));
                    columnNames.add(Messages.get("pendienteDeCobro"));
                    CalendarDate date3=salesFromFilter.getDate();
                    CalendarDate date4=salesToFilter.getDate();
                    // start of a period as long as the sales period, placed right before it
                    CalendarDate deltaPeriodDate1=null;
                    // Example: sales from March 11 to March 20 spans 9 whole days, so the earlier
                    // range starts March 2 and ends at March 11; the day count is a truncated
                    // division of the millisecond gap.
                    if(!date3.isEmpty2()
                            && !date4.isEmpty2())
                        deltaPeriodDate1=date3.addDays(-(((int)((date4.getTimeInMillis()-date3.getTimeInMillis())/1000/60/60/24))));
    				// Lists key, auxiliary field and name of each persona passing the filter
    				// panel's current filter, ordered by the auxiliary field ascending; this order
    				// is the row order of the report.
    				Vector<Vector<Value>> personaList
                            =DatabaseSession.getInstance().select(
                            		PersonaTable.getPersonaTable(),
	    							new Vector<FilterCondition>()
	    							{{
	    							add(new FilterCondition(PersonaTable.getPersonaTable().getKeyField()));
	    							add(new FilterCondition(PersonaTable.getPersonaTable().getAuxiliaryField()));
	                                add(new FilterCondition(PersonaTable.getPersonaTable().getNameField()));
	    							}},
			                        tablePanel.getCurrentFilter(),
                                    0,
                                    new FilterCondition(PersonaTable.getPersonaTable().getAuxiliaryField()),
                                    SortOrder.ASCENDING,
                                    false);
					// Every later query is limited to these keys so the aggregates cover only the
					// listed personas.
					Vector<LongValue> keyList=new Vector<LongValue>();
					for(Vector<Value> persona:personaList)
						keyList.add((LongValue)persona.firstElement());
					// One result row per persona, key at index 0 and the aggregate of field 1 at
					// index 1; it fills the last-visit column.
					Cell2 cell=new Cell2(8);
					cell.leftOutput=new FilterCondition(ReferenciasComerciales.lookup().getField(1));
					Vector<FilterCondition> valueList=new Vector<FilterCondition>();
					valueList.add(new FilterCondition(ReferenciasComerciales.lookup().getField(0)));
					Vector<FilterNode> filterList=new Vector<FilterNode>();
					filterList.add(new FilterNode(new FilterCondition(ReferenciasComerciales.lookup().getField(0)),
							keyList));
					Vector<Vector<Value>> reasonsList=DatabaseSession.getInstance().aggregate(
							ReferenciasComerciales.lookup(),
							cell,
							valueList,
							filterList);
                    // Aggregate of invoice field 1 per persona from field 3; it fills the
                    // last-sale column.
                    Cell2 cell2=new Cell2(8);
                    cell2.leftOutput=new FilterCondition(InvoiceListView.getInvoiceView().getField(1));
                    Vector<FilterCondition> valueList2=new Vector<FilterCondition>();
                    valueList2.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(3)));
                    Vector<FilterNode> filterList2=new Vector<FilterNode>();
                    filterList2.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getField(3)),
                            keyList));
                    Vector<Vector<Value>> invoiceList
                            =DatabaseSession.getInstance().aggregate(
                            InvoiceListView.getInvoiceView(),
                            cell2,
                            valueList2,
                            filterList2);
                    // Sum source for the sales column; the sales dates bound it only when they are
                    // set, each one on its own.
                    Cell2 cell2arco=new Cell2(4);
                    cell2arco.leftOutput=new FilterCondition(InvoiceListView.getInvoiceView().getField(21));
                    Vector<FilterCondition> valueList2arco=new Vector<FilterCondition>();
                    valueList2arco.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(3)));
                    Vector<FilterNode> filterList2arco=new Vector<FilterNode>();
                    filterList2arco.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getField(3)),
                            keyList));
                    if(!date3.isEmpty2())
                        filterList2arco.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getField(1)),
                                date3,3));
                    if(!date4.isEmpty2())
                        filterList2arco.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getField(1)),
                                date4,4));
                    Vector<Vector<Value>> arcoList
                            =DatabaseSession.getInstance().aggregate(
                            InvoiceListView.getInvoiceView(),
                            cell2arco,
                            valueList2arco,
                            filterList2arco);
                    // Same field as the sales column but with no date bounds, so it covers all
                    // invoices of the persona; it is the start value of the pending column.
                    Cell2 cell2crdt=new Cell2(4);
                    cell2crdt.leftOutput=new FilterCondition(InvoiceListView.getInvoiceView().getField(21));
                    Vector<FilterCondition> valueList2crdt=new Vector<FilterCondition>();
                    valueList2crdt.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(3)));
                    Vector<FilterNode> filterList2crdt=new Vector<FilterNode>();
                    filterList2crdt.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getField(3)),
                            keyList));
                    Vector<Vector<Value>> crdtList
                            =DatabaseSession.getInstance().aggregate(
                            InvoiceListView.getInvoiceView(),
                            cell2crdt,
                            valueList2crdt,
                            filterList2crdt);
                    // Per-persona aggregate of invoice field 66, subtracted later from the pending
                    // value.
                    Cell2 cell2paid=new Cell2(4);
                    cell2paid.leftOutput=new FilterCondition(InvoiceListView.getInvoiceView().getField(66));
                    Vector<FilterCondition> valueList2paid=new Vector<FilterCondition>();
                    valueList2paid.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(3)));
                    Vector<FilterNode> filterList2paid=new Vector<FilterNode>();
                    filterList2paid.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getField(3)),
                            keyList));
                    Vector<Vector<Value>> paidList
                            =DatabaseSession.getInstance().aggregate(
                            InvoiceListView.getInvoiceView(),
                            cell2paid,
                            valueList2paid,
                            filterList2paid);
                    // Stays null unless both sales dates are set. Each row then shows " --- " for
                    // the variation, and the footer shows "---".
                    Vector<Vector<Value>> deltaArcoList=null;
                    // The earlier range runs from deltaPeriodDate1 up to date3, and the sales sum
                    // in it is the base the change column is measured against.
                    if(deltaPeriodDate1!=null)
                        {
                        Cell2 cell2deltacrdt=new Cell2(4);
                        cell2deltacrdt.leftOutput=new FilterCondition(InvoiceListView.getInvoiceView().getField(21));
                        Vector<FilterCondition> valueList2deltacrdt=new Vector<FilterCondition>();
                        valueList2deltacrdt.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(3)));
                        Vector<FilterNode> filterList2deltacrdt=new Vector<FilterNode>();
                        filterList2deltacrdt.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getField(3)),
                                keyList));
                        filterList2deltacrdt.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getField(1)),
                                deltaPeriodDate1,3));
                        filterList2deltacrdt.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getField(1)),
                                date3,9));
                        deltaArcoList
                                =DatabaseSession.getInstance().aggregate(
                                InvoiceListView.getInvoiceView(),
                                cell2deltacrdt,
                                valueList2deltacrdt,
                                filterList2deltacrdt);
                        }
    				// Unlike the aggregates, this keeps one row per visit entry with its date, so
    				// each period column can test whether any visit fell in it.
    				Vector<FilterCondition> columnNamesTemp=new Vector<FilterCondition>();
    				columnNamesTemp.add(new FilterCondition(ReferenciasComerciales.lookup().getField(0)));
    				columnNamesTemp.add(new FilterCondition(ReferenciasComerciales.lookup().getField(1)));
    				Vector<FilterNode> filterListTemp=new Vector<FilterNode>();
    				filterListTemp.add(new FilterNode(new FilterCondition(ReferenciasComerciales.lookup().getField(0)),
    						keyList));
    				filterListTemp.add(new FilterNode(new FilterCondition(ReferenciasComerciales.lookup().getField(1)),
    						date1,3));
    				// Moves the upper bound to 23:59 of the last visit date, so entries timed
    				// during that day still fall inside the range.
    				filterListTemp.add(new FilterNode(new FilterCondition(ReferenciasComerciales.lookup().getField(1)),
                            new DateTime(date2.asText()+" 23:59"),4));
                    Vector<Vector<Value>> highlightsList=DatabaseSession.getInstance().select(ReferenciasComerciales.lookup(),
    						columnNamesTemp,
    						filterListTemp,
    						0,
    						null,
    						null,
    						false);
                    // Null means no bound; commitValue is only read when the field holds input.
                    DecimalValue minArcoValue=null,maxArcoValue=null;
                    if(!salesAmountFromFilter.isEmpty())
                        minArcoValue=salesAmountFromFilter.commitValue();
                    if(!salesAmountToFilter.isEmpty())
                        maxArcoValue=salesAmountToFilter.commitValue();
    				Vector<Vector<Value>> rowList=new Vector<Vector<Value>>();
                    Vector<Value> tableFooter=new Vector<Value>();
                    // Keys for the highlights: negativeReasonList gets personas whose sales fell
                    // against the earlier range; the period loops later move or add keys, and each
                    // key ends in at most one list.
                    Vector<LongValue> negativeReasonList=new Vector<LongValue>(),
                            healedReasonList=new Vector<LongValue>(),
                            newReasonList=new Vector<LongValue>();
    				// True until a row survives the amount bounds and reaches the end of the loop
    				// body, so the period headers are appended only once.
    				boolean th1=true;
                    // Each stays null until a row contributes, which makes the footer show "---"
                    // for that column.
                    DecimalValue arcoTotal=null,deltaArcoTotal=null,crdtTotal=null;
    				for(Vector<Value> personaObj:personaList)
    					{
    					// A row is appended first and filled cell by cell through lastElement(),
    					// so every lookup must add exactly one cell to keep column positions
    					// aligned.
    					rowList.add(new Vector<Value>());
			    		rowList.lastElement().add(
			    				new ReferenceValue(
			    						(LongValue)personaObj.elementAt(0),
			    						(NumericValue)personaObj.elementAt(1),
			    						(TextValue)personaObj.elementAt(2)));
    					boolean th2=true;
                        for(Vector<Value> reason:reasonsList)
	    					{
				    		// First match wins and stops the search; with no match a placeholder
				    		// cell keeps the column count.
				    		if(reason.elementAt(0).equals(rowList.lastElement().firstElement()))
                                {
				    			rowList.lastElement().add(reason.elementAt(1));
                                th2=false;
                                break;
                                }
	    					}
			    		if(th2)
			    			rowList.lastElement().add(new DateTime(false));
                        th2=true;
                        for(Vector<Value> invoiceObj:invoiceList)
                            {
                            if(invoiceObj.elementAt(0).equals(rowList.lastElement().firstElement()))
                                {
                                rowList.lastElement().add(invoiceObj.elementAt(1));
                                th2=false;
                                break;
                                }
                            }
                        if(th2)
                            rowList.lastElement().add(new CalendarDate(false));
                        th2=true;
                        boolean th3=false;
                        // The sales match also applies the amount bounds: with a minimum of 500, a
                        // persona summing 300 has its row removed and th3 set so the rest of the
                        // body is skipped.
                        for(Vector<Value> arcoObj:arcoList)
                            {
                            if(!(arcoObj.elementAt(0).equals(rowList.lastElement().firstElement()))) continue;
                            if(minArcoValue!=null)
                                if(minArcoValue.getAmount()>(Long)arcoObj.elementAt(1).getValue())
                                    {
                                    rowList.removeElementAt(rowList.size()-1);
                                    th3=true;
                                    break;
                                    }
                            if(maxArcoValue!=null)
                                if(maxArcoValue.getAmount()<(Long)arcoObj.elementAt(1).getValue())
                                    {
                                    rowList.removeElementAt(rowList.size()-1);
                                    th3=true;
                                    break;
                                    }
                            rowList.lastElement().add(arcoObj.elementAt(1));
                            // The total starts as a copy because add changes its target in place;
                            // adding straight onto the first row's cell would change the value
                            // shown in that row.
                            if(arcoTotal==null)
                                arcoTotal=new DecimalValue(((DecimalValue)arcoObj.elementAt(1)).getAmount(),
                                        ((DecimalValue)arcoObj.elementAt(1)).getDecimals());
                            else
                                arcoTotal.add((DecimalValue)arcoObj.elementAt(1));
                            th2=false;
                            break;
                            }
                        // No sales row means zero sales, so the bounds are checked against zero: a
                        // minimum above zero or a maximum below zero drops the persona, otherwise
                        // a zero cell with the configured total-price decimals is added.
                        if(th2&&!th3)
                            {
                            if(minArcoValue!=null&&minArcoValue.getAmount()>0)
                                {
                                rowList.removeElementAt(rowList.size()-1);
                                th3=true;
                                }
                            else if(maxArcoValue!=null&&maxArcoValue.getAmount()<0)
                                {
                                rowList.removeElementAt(rowList.size()-1);
                                th3=true;
                                }
                            else
                                rowList.lastElement().add(new DecimalValue(0,
                                        (Integer)ValueCache.getByName("decimales_precios_totales").getValue()));
                            }
                        // Skips the rest of the row, including th1=false, so when the first
                        // persona is dropped the next kept row still appends the period headers.
                        if(th3) continue;
                        if(deltaArcoList!=null)
                            {
                            th2=true;
                            for(Vector<Value> deltaArcoObj:deltaArcoList)
                                {
                                // The earlier-range value is turned into current minus earlier in
                                // place: with earlier 100 and current 150, 100-150 gives -50,
                                // negated to 50; the same object then becomes the cell.
                                if(deltaArcoObj.elementAt(0).equals(rowList.lastElement().firstElement()))
                                    {
                                    ((DecimalValue)deltaArcoObj.elementAt(1)).subtract((DecimalValue)rowList.lastElement().lastElement());
                                    ((DecimalValue)deltaArcoObj.elementAt(1)).negate();
                                    rowList.lastElement().add(deltaArcoObj.elementAt(1));
                                    if(deltaArcoTotal==null)
                                        deltaArcoTotal=new DecimalValue(((DecimalValue)deltaArcoObj.elementAt(1)).getAmount(),
                                                ((DecimalValue)deltaArcoObj.elementAt(1)).getDecimals());
                                    else
                                        deltaArcoTotal.add((DecimalValue)deltaArcoObj.elementAt(1));
                                    // A negative change, i.e. sales lower than in the earlier
                                    // range, marks the persona for the first highlight list.
                                    if(((DecimalValue)deltaArcoObj.elementAt(1)).getAmount()<0)
                                        negativeReasonList.add(((ReferenceValue)rowList.lastElement().elementAt(0)).getKey());
                                    th2=false;
                                    break;
                                    }
                                }
                            // With no earlier-range sales the change equals the full current
                            // sales, added as a copy so the sales cell and change cell are
                            // separate objects.
                            if(th2)
                                {
                                DecimalValue currentSales=(DecimalValue)rowList.lastElement().lastElement();
                                DecimalValue deltaValue=new DecimalValue(currentSales.getAmount(),currentSales.getDecimals());
                                rowList.lastElement().add(deltaValue);
                                if(deltaArcoTotal==null)
                                    deltaArcoTotal=new DecimalValue(deltaValue.getAmount(),deltaValue.getDecimals());
                                else
                                    deltaArcoTotal.add(deltaValue);
                                }
                            }
                        else
                            rowList.lastElement().add(new TextValue(" --- "));
                        // The pending cell starts from the undated field-21 sum, or zero when the
                        // persona has none.
                        th2=true;
                        for(Vector<Value> crdtObj:crdtList)
                            {
                            if(crdtObj.elementAt(0).equals(rowList.lastElement().firstElement()))
                                {
                                rowList.lastElement().add(crdtObj.elementAt(1));
                                th2=false;
                                break;
                                }
                            }
                        if(th2)
                            rowList.lastElement().add(new DecimalValue(0,
                                    (Integer)ValueCache.getByName("decimales_precios_totales").getValue()));
                        // Subtracts the persona's paid amount from the pending cell in place; this
                        // works only because the pending cell was the last one added. The pending
                        // total only grows for personas that have a paid row.
                        for(Vector<Value> paidObj:paidList)
                            {
                            if(!(paidObj.elementAt(0).equals(rowList.lastElement().firstElement())))
                                continue;
                            ((DecimalValue)rowList.lastElement().lastElement()).subtract((DecimalValue)paidObj.elementAt(1));
                            if(crdtTotal==null)
                                crdtTotal=new DecimalValue(((DecimalValue)rowList.lastElement().lastElement()).getAmount(),
                                        ((DecimalValue)rowList.lastElement().lastElement()).getDecimals());
                            else
                                crdtTotal.add((DecimalValue)rowList.lastElement().lastElement());
                            break;
                            }
	    					// Period columns are added only when the visit range runs forward;
	    					// with from after to the rows keep just the six fixed cells.
	    					if(date1.compareWith(date2)<=0)
	    						{
			    				if(weekRadio.isSelected2())
				    				{
		    						// Points hold (week of year, week-based year) so weeks
		    						// spanning a new year are counted once under their week-year.
		    						Point startPoint=new Point(date1.getWeekOfYear(),date1.getWeekYear());
				    				Point endPoint=new Point(date2.getWeekOfYear(),date2.getWeekYear());
		    						Point currentPoint=null;
		    						// The test runs before each step, so both ends are included:
		    						// weeks 51-2023 to 2-2024 give columns for 51, 52, 1 and 2
		    						// when 2023 has 52 weeks.
		    						while(!(endPoint.equals(currentPoint)))
				    					{
				    					if(currentPoint==null) currentPoint=startPoint;
				    					else
				    						{
		    								currentPoint.x++;
				    						// Uses February 1 so the calendar surely lies inside
				    						// week-year y when asking for that year's number of
				    						// weeks, which decides when to wrap to week 1 of the
				    						// next year.
				    						GregorianCalendar calendar=new GregorianCalendar(currentPoint.y,Calendar.FEBRUARY,1);
				    						if(currentPoint.x>calendar.getActualMaximum(Calendar.WEEK_OF_YEAR))
					    						{
					    						currentPoint.x=1;
					    						currentPoint.y++;
					    						}
				    						}
			    						boolean dateFound=false;
			    						// Headers are written only on the first kept row; all rows
			    						// walk the same periods, so their cells line up under
			    						// them.
			    						if(th1)
	    									columnNames.add(Messages.get("semana")+" "+currentPoint.x
    											+"-"+currentPoint.y);
    									// Marks the period as visited if any visit entry of this
    									// persona falls in the same week and week-year.
    									for(Vector<Value> reason:highlightsList)
    										{
			    							if(!(rowList.lastElement().elementAt(0).equals(reason.elementAt(0))))
			    								continue;
			    							if(!(((DateTime)reason.elementAt(1)).getWeekYear()==currentPoint.y
			    									&&((DateTime)reason.elementAt(1)).getWeekOfYear()==currentPoint.x))
			    								continue;
			    							dateFound=true;
			    							break;
			    							}
			    						// A missed period moves a key from the negative list to
			    						// healedReasonList; a key that was never negative goes to
			    						// newReasonList once, and keys already healed stay only
			    						// there.
			    						if(!dateFound)
                                            {
                                            LongValue key=((ReferenceValue)rowList.lastElement().elementAt(0)).getKey();
                                            if(negativeReasonList.contains(key))
                                                {
                                                negativeReasonList.remove(key);
                                                if(!healedReasonList.contains(key))
                                                    healedReasonList.add(key);
                                                }
                                            else if(!healedReasonList.contains(key)
                                                    &&!newReasonList.contains(key))
		    									newReasonList.add(key);
                                            }
			    						// One boolean cell per period, true when the persona had a
			    						// visit in it.
			    						rowList.lastElement().add(new BooleanValue(dateFound));
			    						}
				    				}
			    				else if(monthRadio.isSelected2())
			    					{
		    						// Months are counted 1 to 12, as the wrap below shows; both
		    						// the start and end month get a column.
		    						Point startPoint=new Point(date1.getMonth(),date1.getYear());
				    				Point endPoint=new Point(date2.getMonth(),date2.getYear());
		    						Point currentPoint=null;
		    						while(!(endPoint.equals(currentPoint)))
				    					{
				    					if(currentPoint==null) currentPoint=startPoint;
				    					else
				    						{
		    								currentPoint.x++;
				    						if(currentPoint.x>12)
					    						{
					    						currentPoint.x=1;
					    						currentPoint.y++;
					    						}
				    						}
			    						boolean dateFound=false;
			    						if(th1)
	    									columnNames.add(Messages.get("mes")+" "+currentPoint.x
	    											+"-"+currentPoint.y);
    									// Same test as the weekly loop, comparing calendar month
    									// and year of each visit.
    									for(Vector<Value> peer:highlightsList)
    										{
			    							if(!(rowList.lastElement().elementAt(0).equals(peer.elementAt(0))))
                                                continue;
			    							if(!(((DateTime)peer.elementAt(1)).getYear()==currentPoint.y
			    									&&((DateTime)peer.elementAt(1)).getMonth()==currentPoint.x))
                                                continue;
			    							dateFound=true;
			    							break;
			    							}
			    						if(!dateFound)
                                            {
                                            LongValue key=((ReferenceValue)rowList.lastElement().elementAt(0)).getKey();
                                            if(negativeReasonList.contains(key))
                                                {
                                                negativeReasonList.remove(key);
                                                if(!healedReasonList.contains(key))
                                                    healedReasonList.add(key);
                                                }
                                            else if(!healedReasonList.contains(key)
                                                    &&!newReasonList.contains(key))
                                                newReasonList.add(key);
                                            }
			    						rowList.lastElement().add(new BooleanValue(dateFound));
			    						}
			    					}
			    				else if(yearRadio.isSelected2())
			    					{
		    						// Years step by one from the start year; -1 marks that no year
		    						// has been processed yet, and the end year is included.
		    						int startPoint=date1.getYear();
				    				int endPoint=date2.getYear();
		    						int currentPoint=-1;
		    						while(!(endPoint==currentPoint))
				    					{
				    					if(currentPoint==-1) currentPoint=startPoint;
				    					else
				    						{
		    								currentPoint++;
				    						}
			    						boolean dateFound=false;
			    						if(th1)
	    									columnNames.add(String.valueOf(currentPoint));
		    							for(Vector<Value> peer:highlightsList)
		    								{
			    							if((rowList.lastElement().elementAt(0).equals(peer.elementAt(0)))
			    									&&((DateTime)peer.elementAt(1)).getYear()==currentPoint)
                                                {
			    								dateFound=true;
			    								break;
                                                }
			    							}
			    						if(!dateFound)
                                            {
                                            LongValue key=((ReferenceValue)rowList.lastElement().elementAt(0)).getKey();
			                                if(negativeReasonList.contains(key))
			                                    {
			                                    negativeReasonList.remove(key);
			                                    if(!healedReasonList.contains(key))
			                                        healedReasonList.add(key);
			                                    }
			                                else if(!healedReasonList.contains(key)
			                                        &&!newReasonList.contains(key))
	                                            newReasonList.add(key);
                                            }
			    						rowList.lastElement().add(new BooleanValue(dateFound));
			    						}
			    					}
	    						}
    					th1=false;
    					}
	    			// Columns are replaced before the rows so the new period headers are in place
	    			// when the rows arrive.
	    			resultTable.setColumns(columnNames,0);
	    			resultTable.setRows(rowList);
                    // The footer has one cell per fixed column: a row count, two blanks for the
                    // date columns, then the three totals or "---" when none was summed; period
                    // columns get no footer cell.
                    tableFooter.add(
                            new TextValue(
                                    Messages.get("total")+" ("+rowList.size()+")"));
                    tableFooter.add(new TextValue(""));
                    tableFooter.add(new TextValue(""));
                    if(arcoTotal!=null)
                        tableFooter.add(arcoTotal);
                    else
                        tableFooter.add(new TextValue("---"));
                    if(deltaArcoTotal!=null)
                        tableFooter.add(deltaArcoTotal);
                    else
                        tableFooter.add(new TextValue("---"));
                    if(crdtTotal!=null)
                        tableFooter.add(crdtTotal);
                    else
                        tableFooter.add(new TextValue("---"));
	    			resultTable.setFooter(tableFooter);
                    // Keys, fill colors and line colors are built in the same order: negative,
                    // new, healed.
                    Vector<Vector<LongValue>> highlightKeyList=new Vector<Vector<LongValue>>();
                    highlightKeyList.add(negativeReasonList);
                    highlightKeyList.add(newReasonList);
                    highlightKeyList.add(healedReasonList);
                    Vector<Color> highlightColors=new Vector<Color>();
                    highlightColors.add(new Color(255,200,200));
                    highlightColors.add(new Color(255,255,200));
                    highlightColors.add(new Color(255,220,170));
                    Vector<Color> highlightLineColors=new Vector<Color>();
                    highlightLineColors.add(Color.DARK_GRAY);
                    highlightLineColors.add(Color.DARK_GRAY);
                    highlightLineColors.add(Color.DARK_GRAY);
	    			resultTable.setHighlights(highlightKeyList,highlightLineColors,highlightColors);
                    break;
                }
            }
        /**
         * Has no effect in this report.
         */
        @Override
        public void setReadOnly(boolean newMode)
            {}
        /**
         * Has no effect; the mode is set only through applyDatePreset.
         */
        @Override
        public void setMode(int newMode)
            {}
        /**
         * Shows a popup at the given component with one entry, present only when the role permits
         * commercial visits; choosing it reapplies mode 0 and its date preset.
         */
        @Override
        public void setSource(ComponentPanel component)
            {
            PopupMenuPanel popupMenuPanel=new PopupMenuPanel();
            if(RolePermissions.commercialVisits)
                popupMenuPanel.addChild(
                        new SmallActionMenuItem(
                                null,
                                Messages.get("visitasComerciales"),
                                new ActionListener()
                                    {
                                    public void actionPerformed(ActionEvent e)
                                        {
                                        applyDatePreset(0);
                                        }
                                    }));
            popupMenuPanel.showAt(component,10,10);
            }
        /**
         * Sets the mode, empties the table so no rows from an earlier query stay visible, and
         * fills the visit dates from a preset; mode 0 reads the preset number from the cached
         * setting, any other mode keeps preset 1, which clears both dates.
         */
        private void applyDatePreset(int mode)
            {
            this.mode=mode;
            resultTable.setRows(new Vector<Vector<Value>>());
            int datePreset=1;
            switch(this.mode)
                {
                case 0:
                    datePreset=(int)((Long)ValueCache.getByName("fecha_visitas_comerciales").getValue()).longValue();
                    headerPanel.statusLabel.setText3(Messages.get("visitasComerciales"));
                    break;
                }
            // Presets: 2 is the previous month, 4 runs from the start of this year to the end of
            // last month, 5 is the previous year; 3, 6 and the default leave the end date empty,
            // so refresh reports the missing field until one is entered. In January preset 4 gives
            // a from date after the to date, and refresh then adds no period columns.
            switch(datePreset)
                {
                case 2:
                    CalendarDate date1=new CalendarDate(true);
                    date1=date1.addMonths(-1);
                    visitFromFilter.setValue(date1.firstDayOfMonth());
                    visitToFilter.setValue(date1.lastDayOfMonth());
                    break;
                case 3:
                    visitFromFilter.setValue((new CalendarDate(true)).startOfYear());
                    visitToFilter.clear2();
                    break;
                case 4:
                    visitFromFilter.setValue((new CalendarDate(true)).startOfYear());
                    visitToFilter.setValue((new CalendarDate(true)).addMonths(-1).lastDayOfMonth());
                    break;
                case 5:
                    CalendarDate date2=new CalendarDate(true);
                    date2=date2.addYears(-1);
                    visitFromFilter.setValue(date2.firstDayOfYear());
                    visitToFilter.setValue(date2.lastDayOfYear());
                    break;
                case 6:
                    visitFromFilter.setValue(ValueCache.getByName("fecha_incial_para_informes"));
                    visitToFilter.clear2();
                    break;
                default:
                    visitFromFilter.clear2();
                    visitToFilter.clear2();
                }
            }
        /**
         * Both flags feed the filter view's visibility: it shows only while readOnly is false and
         * enabled is true.
         */
        boolean readOnly=false,enabled=true;
		/**
		 * Stores the argument in readOnly: true hides the options and the persona filter view,
		 * false shows the options and shows the filter view only while enabled.
		 */
		@Override
		public void setVisible(boolean newValue)
			{
            readOnly=newValue;
			tablePanel.getFilterView().setVisible2(!readOnly&&enabled);
			optionsPanel.setVisible2(!readOnly);
			}
		/**
		 * Recomputes only the filter view's visibility; the options panel depends on readOnly
		 * alone.
		 */
		@Override
		public void setEnabled(boolean newValue)
			{
            enabled=newValue;
    		tablePanel.getFilterView().setVisible2(!readOnly&&enabled);
			}
		@Override
		public WatermarkedPanel getPanel()
			{
			return mainPanel;
			}
		}
