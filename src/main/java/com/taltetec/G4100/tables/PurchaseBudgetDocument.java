/*
 * Defines the purchase budget table and keeps its paid amount field up to date. getInstance
 * returns the instance registered under table id 123. defineFields sets the line and totals tables
 * before the parent adds its fields, then appends a decimal paid amount field. refreshWith runs
 * the parent's pass first. For fieldToCalculate 3 it then sums, per budget id, the amounts linked
 * through table 207 and writes each sum into field 40, 1000 ids at a time.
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
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;
import java.util.Vector;

public class PurchaseBudgetDocument extends SalesDocument
{
    public static PurchaseBudgetDocument getInstance()
    {
        return (PurchaseBudgetDocument)(DatabaseSession.getInstance().sessionHelper.getTable(123));
    }
    
    public PurchaseBudgetDocument(DatabaseSession session)
    {
        super(session,"presupuestosC",Messages.get("presupuestosDeCompras"),124L);
        image = "presupuestos.png";
        displayName = Messages.get("presupuestoDeCompras");
        refreshListeners = 2;
    }
    
    @Override
    public void defineFields()
    {
        // Both tables are assigned before super.defineFields, so they are already set while the
        // parent defines its fields.
        lines = (PurchaseDocumentLineTable)(database.sessionHelper.getTable(122));
        totals = (AbstractVatBreakdownTable)(database.sessionHelper.getTable(19));
        super.defineFields();
        // The decimal places come from the decimales_precios_totales parameter, and the cast needs
        // that value to be an Integer. refreshWith scales its sums with the same parameter.
        this.addField(new DecimalField(this,"importe_pagado",Messages.get("importePagado"),((Integer)(database.config.getParameter("decimales_precios_totales").getValue())).intValue()));
        this.getField(16).setDefaultValue(new LongValue(1L));
        // refreshWith writes field 40, so it is calculated and not editable here.
        this.getField(40).setCalculated(true);
        this.getField(40).setTotalized(true);
        this.getField(40).setEditable(false);
    }
    
    @Override
    public void addRelations()
    {
        super.addRelations();
        this.addRelation(new FilterColumn(database.sessionHelper.getTable(204),(ListField)database.sessionHelper.getTable(204).getField(0),Messages.format("trazabilidad1",new String[]{Messages.get("pedidosAProveedor")})));
        this.addRelation(new FilterColumn(database.sessionHelper.getTable(207),(ListField)database.sessionHelper.getTable(207).getField(0),Messages.get("pagosACuenta")));
        this.addRelation(new FilterColumn(database.sessionHelper.getTable(376),(ListField)database.sessionHelper.getTable(376).getField(0),Messages.get("imagenes")));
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
            Cell2 summaryOperationL;
            Vector values, condition, getValues;
            int index;
            switch(fieldToCalculate)
            {
                // Only 3 is handled here; any other value does nothing beyond the parent call
                // above.
                case 3:
                    Section pamount = session.sessionHelper.getTable(207);
                    Section product = session.sessionHelper.getTable(79);
                    // Ids are taken in slices of 1000. With 2500 ids the slices are 0–999,
                    // 1000–1999 and 2000–2499, the last one bounded by records.size(). Each
                    // element must be a LongValue.
                    for(index = 0;index<records.size();index+=1000)
                    {
                        values = new Vector();
                        for(int j=index;j<records.size() && j<index+1000;j++)
                            values.add((LongValue)records.get(j));
                        summaryOperationL = new Cell2(4);
                        // The summary works over field 6 of table 79, reached through the
                        // ListField at index 1 of table 207. Result rows carry the id in column 0
                        // and a Long total in column 1, as the loop below reads them.
                        summaryOperationL.leftOutput = new FilterCondition(product.getField(6),new FilterList((ListField)(pamount.getField(1)),true));
                        condition = new Vector();
                        // Only rows whose field 0 is one of this slice's ids are queried. Field 0
                        // is requested so each row can be matched back to its id.
                        condition.add(new FilterNode(new FilterCondition(pamount.getField(0)),values));
                        getValues = new Vector();
                        getValues.add(new FilterCondition(pamount.getField(0)));
                        Vector summary = session.queryByOperationFlag(pamount,summaryOperationL,getValues,condition,false);
                        Vector modifyFields = new Vector();
                        Vector modifyValues = new Vector();
                        // Each id's row is found by a linear scan of the summary, and an id with
                        // no row gets 0. The total becomes a DecimalValue with the configured
                        // decimal places.
                        for(LongValue value:(Vector<LongValue>)values)
                        {
                            long paidVal = 0;
                            for(Vector line:(Vector<Vector>)summary)
                                if(((Value)line.get(0)).equals(value))
                                {
                                    paidVal = ((Long)(((Value)line.get(1)).getValue())).longValue();
                                    break;
                                }
                            DecimalValue paidVal2 = new DecimalValue(paidVal, (Integer)(session.config.getParameter("decimales_precios_totales").getValue()) );
                            Vector modifyIt = new Vector();
                            modifyIt.add(paidVal2);
                            // modifyFields holds the record ids and modifyValues a one-element
                            // vector per id, in the same order; updateAll pairs them by position
                            // with the single target field 40.
                            modifyFields.add(value);
                            modifyValues.add(modifyIt);
                        }
                        Vector modifyField = new Vector();
                        modifyField.add(this.getField(40));
                        session.updateAll(this,modifyFields,modifyField,modifyValues);
                        // Progress advances once per id, but only after the slice is written. A
                        // cancel stops later slices while earlier ones stay written, and a cancel
                        // on progress also skips totalProgress for that slice.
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
            // Any Exception is printed and swallowed, so the method returns normally with the
            // slices before the failure already written.
            e.printStackTrace();
        }
        session.setVerbose(true);
    }
}
