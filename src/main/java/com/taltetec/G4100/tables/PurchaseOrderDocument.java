/*
 * Defines the purchase order table and keeps two computed fields up to date: a traceability status
 * and a paid amount. getInstance returns the instance registered under table id 125. defineFields
 * sets the line and totals tables before the parent adds its fields, then appends both fields.
 * refreshWith runs the parent's pass first. For fieldToCalculate 1 it compares each order's line
 * count with its count of flagged lines and stores a status in field 40. For 3 it sums the amounts
 * linked through table 208 into field 41, 1000 ids at a time.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;
import java.util.Vector;

public class PurchaseOrderDocument extends SalesDocument
{
    public static PurchaseOrderDocument getInstance()
    {
        return (PurchaseOrderDocument)(DatabaseSession.getInstance().sessionHelper.getTable(125));
    }
    
    public PurchaseOrderDocument(DatabaseSession session)
    {
        super(session,"pedidosC",Messages.get("pedidosAProveedor"),126L);
        image = "pedidos.png";
        displayName = Messages.get("pedidoAProveedor");
        refreshListeners = 3;
    }
    
    @Override
    public void defineFields()
    {
        // lines is set before super.defineFields and is also the table that refreshWith queries
        // for fieldToCalculate 1.
        lines = (PurchaseDocumentLineTable)(database.sessionHelper.getTable(124));
        totals = (AbstractVatBreakdownTable)(database.sessionHelper.getTable(20));
        super.defineFields();
        // The status field starts at 1, the same value refreshWith stores for an order with no
        // flagged lines.
        this.addField(new ListField(this,"id_situacion_trazabilidad",Messages.format("situacionDe1",new String[]{Messages.get("trazabilidad")}),TraceabilityStatusFilter.getInstance(),new LongValue(1L)));
        this.addField(new DecimalField(this,"importe_pagado",Messages.get("importePagado"),((Integer)(database.config.getParameter("decimales_precios_totales").getValue())).intValue()));
        // Field 16 defaults to 3 here, against 1 in the purchase budget table and 4 in the
        // contract table.
        this.getField(16).setDefaultValue(new LongValue(3L));
        // refreshWith writes field 40 for fieldToCalculate 1 and field 41 for 3, so both are
        // read-only; only 41 is totalized.
        this.getField(40).setCalculated(true);
        this.getField(40).setEditable(false);
        this.getField(41).setCalculated(true);
        this.getField(41).setTotalized(true);
        this.getField(41).setEditable(false);
    }
    
    @Override
    public void addRelations()
    {
        super.addRelations();
        this.addRelation(new FilterColumn(database.sessionHelper.getTable(204),(ListField)database.sessionHelper.getTable(204).getField(1),Messages.format("trazabilidad1",new String[]{Messages.get("presupuestosDeCompras")})));
        this.addRelation(new FilterColumn(database.sessionHelper.getTable(205),(ListField)database.sessionHelper.getTable(205).getField(0),Messages.format("trazabilidad1",new String[]{Messages.get("entradas")})));
        this.addRelation(new FilterColumn(database.sessionHelper.getTable(208),(ListField)database.sessionHelper.getTable(208).getField(0),Messages.get("pagosACuenta")));
        this.addRelation(new FilterColumn(database.sessionHelper.getTable(231),(ListField)database.sessionHelper.getTable(231).getField(1),Messages.get("pedidos")));
        this.addRelation(new FilterColumn(database.sessionHelper.getTable(377),(ListField)database.sessionHelper.getTable(377).getField(0),Messages.get("imagenes")));
    }
    
    /**
     * Rather than load all the records in a single query, it will create shorter queries for each batch of 1000 records.
     * @param session Database session to access the data
     * @param records List of record identifiers to be processed.
     * @param fieldToCalculate Field that will be calculated or updated.
     */
    @Override
    public void refreshWith(DatabaseSession session,Vector records,int fieldToCalculate,int startIndex,ProgressDialog progress,ProgressDialog totalProgress)
    {
        super.refreshWith(session,records,fieldToCalculate,startIndex,progress,totalProgress);
        // Verbose output is off during the batch queries and back on at the end, also after a
        // caught Exception.
        session.setVerbose(false);
        try
        {
            int index;
            Cell2 summaryOperationL;
            switch(fieldToCalculate)
            {
                case 1:
                    Vector getDocs, getDocs2;
                    Vector values, condition;
                    Vector modifyIn;
                    // Ids go in slices of 1000, with the last slice cut at records.size(); each
                    // element must be a LongValue.
                    for(index = 0;index<records.size();index+=1000)
                    {
                        values = new Vector();
                        for(int j=index;j<records.size() && j<index+1000;j++)
                            values.add((LongValue)records.get(j));
                        // getDocs first serves as the list of requested columns and is then
                        // overwritten with the second query's rows.
                        getDocs = new Vector();
                        getDocs.add(new FilterCondition(lines.getField(0)));
                        condition = new Vector();
                        condition.add(new FilterNode(new FilterCondition(lines.getField(0)),values));
                        // This query runs before the field 15 condition is appended to the shared
                        // condition vector, so getDocs2 counts all lines per order. The second
                        // query counts only lines whose field 15 is true. If the order were
                        // reversed, both queries would carry the field 15 condition.
                        getDocs2 = session.queryByOperationFlag(lines,null,getDocs,condition,false);
                        condition.add(new FilterNode(new FilterCondition(lines.getField(15)),new BooleanValue(true)));
                        getDocs = session.queryByOperationFlag(lines,null,getDocs,condition,false);
                        modifyIn = new Vector();
                        for(LongValue value:(Vector<LongValue>)values)
                        {
                            int numLines = 0;
                            // Rows are matched to the id by a linear scan that reads column 1 as
                            // an Integer; an order with no row counts as 0.
                            for(Vector line:(Vector<Vector>)getDocs2)
                                if(((Value)line.get(0)).equals(value))
                                {
                                    numLines = (Integer)(((Value)line.get(1)).getValue());
                                    break;
                                }
                            int numLinesTransfered = 0;
                            for(Vector line:(Vector<Vector>)getDocs)
                                if(((Value)line.get(0)).equals(value))
                                {
                                    numLinesTransfered = (Integer)(((Value)line.get(1)).getValue());
                                    break;
                                }
                            Vector status = new Vector();
                            // The status is 1 when no line is flagged, 3 when all are and 2
                            // otherwise: 0 of 5 gives 1, 5 of 5 gives 3 and 2 of 5 gives 2. An
                            // order with no lines has 0 and 0 and gets 1, because the first test
                            // wins.
                            if(numLinesTransfered==0)
                                status.add(new LongValue(1L));
                            else if(numLinesTransfered==numLines)
                                status.add(new LongValue(3L));
                            else
                                status.add(new LongValue(2L));
                            // modifyIn gets one single-value vector per id, in the order of
                            // values, and updateAll pairs it with values by position.
                            modifyIn.add(status);
                        }
                        Vector modifyFields = new Vector();
                        modifyFields.add(this.getField(40));
                        // This case advances no progress dialog and checks no cancellation.
                        session.updateAll(this,values,modifyFields,modifyIn);
                    }
                    break;
                // Same steps as the purchase budget paid amount: the summary runs over field 6 of
                // table 79, reached through the ListField at index 1 of table 208.
                case 3:
                    Section payments = session.sessionHelper.getTable(208);
                    Section amounts = session.sessionHelper.getTable(79);
                    Vector summary;
                    for(index = 0;index<records.size();index+=1000)
                    {
                        values = new Vector();
                        for(int j=index;j<records.size() && j<index+1000;j++)
                            values.add((LongValue)records.get(j));
                        summaryOperationL = new Cell2(4);
                        summaryOperationL.leftOutput = new FilterCondition(amounts.getField(6),new FilterList((ListField)(payments.getField(1)),true));
                        condition = new Vector();
                        condition.add(new FilterNode(new FilterCondition(payments.getField(0)),values));
                        getDocs = new Vector();
                        getDocs.add(new FilterCondition(payments.getField(0)));
                        summary = session.queryByOperationFlag(payments,summaryOperationL,getDocs,condition,false);
                        Vector modifyIt = new Vector();
                        Vector modifyValues = new Vector();
                        Vector modifyFields = new Vector();
                        // An id with no summary row gets 0, and each total becomes a DecimalValue
                        // with the configured decimal places.
                        for(LongValue value:(Vector<LongValue>)values)
                        {
                            long totalImport = 0;
                            for(Vector line:(Vector<Vector>)summary)
                                if(((Value)line.get(0)).equals(value))
                                {
                                    totalImport = ((Long)(((Value)line.get(1)).getValue())).longValue();
                                    break;
                                }
                            DecimalValue totalImportValue = new DecimalValue(totalImport,(Integer)(session.config.getParameter("decimales_precios_totales").getValue()));
                            Vector modify = new Vector();
                            modify.add(totalImportValue);
                            modifyIt.add(value);
                            modifyValues.add(modify);
                        }
                        // The sums go to field 41; modifyIt carries the ids and modifyValues their
                        // values, paired by position.
                        modifyFields.add(this.getField(41));
                        session.updateAll(this,modifyIt,modifyFields,modifyValues);
                        // Progress moves once per id after the slice is written. A cancel stops
                        // later slices but keeps written ones, and a cancel on progress skips
                        // totalProgress for that slice.
                        if(progress!=null)
                        {
                            for(LongValue value:(Vector<LongValue>)values)
                                progress.increment();
                            if(progress.isCancelled())
                                break;
                        }
                        if(totalProgress!=null)
                        {
                            for(LongValue value:(Vector<LongValue>)values)
                                totalProgress.incrementTotal();
                            if(totalProgress.isCancelled())
                                break;
                        }
                    }
                    break;
            }
        }catch(Exception e)
        {
            // Exceptions are printed and swallowed, so slices written before the failure stay and
            // the method returns normally.
            e.printStackTrace();
        }
        session.setVerbose(true);
    }
}
