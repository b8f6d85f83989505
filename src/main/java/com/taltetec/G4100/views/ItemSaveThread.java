/*
 * Background thread that duplicates each record whose key is in items into a new record of the
 * owner's source. For each key it reads the row, may swap in a target reference, keeps only
 * sortable columns while negating the selected one, and inserts the copy. Depending on the source
 * it then writes a change-log entry, a delivery-note traceability link and copies of grouped child
 * rows pointed at the new key. The old and new keys then go to owner.afterDuplicate. Logging stays
 * off during the loop and is turned back on at the end, after which edit mode is set and the
 * progress dialog closed.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.pricing.DocumentGenerator;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.tables.DeliveryNoteTraceability;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.app.text.Messages;

import java.util.Vector;

class ItemSaveThread extends Thread {
    final ContextMenu owner;
    /**
     * Position in the queried row of the reference replaced by target; -1 leaves that reference as
     * read.
     */
    final int index;
    final ReferenceValue target;
    /**
     * Decimal column whose value is sign-flipped in the copy; when not null it also enables the
     * invoice and delivery-note extras.
     */
    final Field selected;
    /**
     * Enables both the duplicate-code check and the series comparison.
     */
    final boolean flag;
    final ProgressDialog progress;
    final Vector items;
    final Vector columns;

    ItemSaveThread(ContextMenu owner, String title, Vector items, Vector columns, int index, ReferenceValue target, Field field, boolean flag,ProgressDialog progress) {
        super(title);
        this.owner=owner;
        this.items=items;
        this.columns=columns;
        this.index=index;
        this.target=target;
        this.selected=field;
        this.flag=flag;
        this.progress=progress;
    }
    @Override
    public void run() {
        // Reference at index before replacement. It stays null when index is -1, which also
        // disables the series step.
        ReferenceValue priorTarget=null;
        for(int j=0;j<items.size();j++) {
            // Reads the original record's values for the requested columns by its key.
            Vector row=DatabaseSession.getInstance().queryByAgent(owner.source,columns,(LongValue)items.elementAt(j));
            if (index>-1) {
                priorTarget = (ReferenceValue) row.elementAt(index);
                row.setElementAt(target,index);
            }
            // keep only sortable columns; the selected column gets its sign flipped
            Vector newColumns=new Vector();
            // Walks backwards so that removing a value doesn't shift indexes still to visit, and
            // inserting at 0 keeps newColumns in source order. The loop assumes the row holds one
            // value per source column, in source order. Example: A sortable, B not, C sortable
            // gives row [a, c] and newColumns [A, C].
            for(int i=owner.source.getColumns().size()-1;i>=0;i--) {
                if (!owner.source.getColumn(i).isSortable()) {
                    row.removeElementAt(i);
                } else {
                    newColumns.insertElementAt(owner.source.getColumn(i),0);
                    if (owner.source.getColumn(i).equals(selected)) {
                        ((DecimalValue)row.elementAt(i)).negate();
                    }
                }
            }
            // The row's last value is taken as the auto-numbered code. Existing records with that
            // code under the same target are then counted.
            if (flag && owner.source instanceof BaseTable && owner.source.getAuxiliaryField().autoNumber) {
                newColumns.add(owner.source.getAuxiliaryField());
                Vector filters=new Vector();
                filters.add(new FilterNode(new FilterCondition(((BaseTable)owner.source).getTablaColumn()),target));
                filters.add(new FilterNode(new FilterCondition(owner.source.getAuxiliaryField()),(Value)row.lastElement()));
                if (DatabaseSession.getInstance().countFor(owner.source,filters)>0) {
                    // Option 0 drops the code from both vectors so the copy is inserted without
                    // it. Any other answer skips this item, so neither afterDuplicate nor the
                    // progress step runs for it.
                    if (Dialogs.confirmMessage(Messages.get("codigoRepetido")+"\n"+Messages.get("deseasDuplicarConOtroCodigo"))==0) {
                        row.removeElementAt(row.size()-1);
                        newColumns.removeElementAt(newColumns.size()-1);
                    } else {
                        continue;
                    }
                }
            }
            if (owner.source instanceof InvoiceListView && selected!=null) {
                // Invoice-list copies also get column 88 set to the original record's key.
                newColumns.add(owner.source.getColumn(88));
                row.add((Value)items.get(j));
            }
            // Switched off again for every item; it is only switched back on after the loop.
            DatabaseSession.getInstance().setLogEnabled(false);
            // The returned key identifies the new record; every later step links to it.
            LongValue newKey=DatabaseSession.getInstance().firstRecord(owner.source,newColumns,row,true);
            // Visible sources get a change-log row holding the new key, the duplicated label and
            // the current user in columns 0, 3 and 6.
            if (owner.source.visible) {
                ChangeLog changeLog = new ChangeLog(owner.source);
                Vector logColumns=new Vector();
                logColumns.add(changeLog.getColumn(0));
                logColumns.add(changeLog.getColumn(3));
                logColumns.add(changeLog.getColumn(6));
                Vector logValues=new Vector();
                logValues.add(newKey);
                logValues.add(new TextValue(Messages.get("duplicados")));
                logValues.add(Aplicacion.connectionState.getCurrentUser());
                DatabaseSession.getInstance().firstRecord(changeLog,logColumns,logValues,false);
            }
            // Delivery-note copies with a selected column record an original-to-copy link in
            // traceability columns 0 and 1.
            if (owner.source instanceof AlbaranView && selected!=null) {
                Vector columns=new Vector();
                columns.add(DeliveryNoteTraceability.getInstance().getColumn(0));
                columns.add(DeliveryNoteTraceability.getInstance().getColumn(1));
                Vector values=new Vector();
                values.add((Value)items.get(j));
                values.add(newKey);
                DatabaseSession.getInstance().firstRecord(DeliveryNoteTraceability.getInstance(),columns,values,false);
            }
            // copy the rows of grouped child tables over to the new record
            Vector grouped=owner.source.getFilterColumns();
            for(int i=0;i<grouped.size();i++) {
                if (((FilterColumn)grouped.elementAt(i)).grouped) {
                    Vector childColumns = new Vector();
                    Vector selections = new Vector();
                    int mainIndex=-1;
                    int selectedIndex=-1;
                    // p counts only kept columns, so mainIndex and selectedIndex are positions in
                    // the queried child row, not in the table. The key column is kept even if not
                    // sortable so it can be repointed.
                    for(int k=0,p=0;k<((FilterColumn)grouped.elementAt(i)).table.getColumns().size();k++) {
                        if (((FilterColumn) grouped.elementAt(i)).table.getColumn(k).isSortable() || ((FilterColumn) grouped.get(i)).table.getColumn(k)==((FilterColumn) grouped.get(i)).key) {
                            selections.add(new FilterCondition(((FilterColumn) grouped.elementAt(i)).table.getColumn(k)));
                            childColumns.add(((FilterColumn) grouped.elementAt(i)).table.getColumn(k));
                            if (((FilterColumn) grouped.elementAt(i)).table.getColumn(k)==selected) {
                                selectedIndex=p;
                            }
                            if (((FilterColumn) grouped.get(i)).table.getColumn(k)==((FilterColumn) grouped.get(i)).key) {
                                mainIndex=p;
                            }
                            p++;
                        }
                    }
                    Vector filters = new Vector();
                    // Selects the child rows linked to the original record through the key column.
                    filters.add(new FilterNode(new FilterCondition(((FilterColumn) grouped.elementAt(i)).key),(Value)items.elementAt(j)));
                    Vector childRows=DatabaseSession.getInstance().queryFromStart(((FilterColumn) grouped.elementAt(i)).table,selections,filters);
                    for(Vector childRow:(Vector<Vector>)childRows) {
                        if (mainIndex>-1) {
                            // Points each copied child row at the new parent record.
                            childRow.setElementAt(newKey,mainIndex);
                        }
                        if (selectedIndex > -1) {
                            Value selectedValue=(Value)childRow.elementAt(selectedIndex);
                            if (selectedValue instanceof DecimalValue) {
                                // The selected decimal column in child rows is multiplied by a
                                // fixed DecimalValue, rounded to the value's own decimal count.
                                childRow.setElementAt(((DecimalValue)selectedValue).multiplyRounded(new DecimalValue(-1000000L,2), ((DecimalValue)selectedValue).getDecimals()), selectedIndex);
                            }
                        }
                        for(int p=0;p<selections.size();p++) {
                            // With a target set, each kind-2 list column is remapped. The
                            // reference's range is looked up as an auxiliary value under the new
                            // target in the column's source, and the first match's primary key
                            // replaces the value, or 0 if none matches.
                            if (target!=null && ((FilterCondition)selections.get(p)).column instanceof ListField && ((ListField)((FilterCondition)selections.get(p)).column).getKind()==2) {
                                NumericValue reference=((ReferenceValue)childRow.elementAt(p)).getRange();
                                Vector optionCols=new Vector();
                                optionCols.add(new FilterCondition(((AttachmentBaseTable)((ListField)((FilterCondition)selections.get(p)).column).getSource()).getPrimaryField()));
                                Vector optionNodes=new Vector();
                                optionNodes.add(new FilterNode(new FilterCondition(((AttachmentBaseTable)((ListField)((FilterCondition)selections.get(p)).column).getSource()).getAuxiliaryField()),reference));
                                optionNodes.add(new FilterNode(new FilterCondition(((BaseTable)((ListField)((FilterCondition)selections.get(p)).column).getSource()).getTablaColumn()),target));
                                Vector optionRows= DatabaseSession.getInstance().queryFirst((AttachmentBaseTable)((ListField)((FilterCondition)selections.get(p)).column).getSource(), optionCols, optionNodes, 1);
                                if (optionRows!=null && optionRows.size()>0) {
                                    childRow.setElementAt((Value) ((Vector) optionRows.firstElement()).firstElement(), p);
                                } else {
                                    childRow.setElementAt(new LongValue(0L),p);
                                }
                            }
                        }
                    }
                    // Writes all adjusted child rows of this table in one call.
                    DatabaseSession.getInstance().queryAll(((FilterColumn) grouped.elementAt(i)).table, childColumns, childRows,false);
                }
            }
            // For commercial documents whose target changed, compares series column 2 of the old
            // and new targets. refreshAgentLines runs only when those values differ.
            if (flag && target!=null && priorTarget!=null && !priorTarget.equals(target) && owner.source instanceof DocumentoComercial) {
                Vector columns2=new Vector();
                columns2.add(new FilterCondition(Series.getInstance().getColumn(2)));
                Vector previousSeriesRow=DatabaseSession.getInstance().queryByAgent(Series.getInstance(),columns2,priorTarget.getKey());
                Vector newSeriesRow=DatabaseSession.getInstance().queryByAgent(Series.getInstance(),columns2,target.getKey());
                if (!((Value)previousSeriesRow.firstElement()).equals(newSeriesRow.firstElement())) {
                    DocumentGenerator.refreshAgentLines((DocumentoComercial)owner.source,newKey,(Vector) null);
                }
            }
            // Tells the owner which original key produced which new key.
            owner.afterDuplicate((LongValue)items.get(j), newKey);
            progress.reset();
        }
        // Restored once, after all items; then edit mode is set and the dialog closed.
        DatabaseSession.getInstance().setLogEnabled(true);
        owner.setEditMode(true);
        progress.close();
    }
}
