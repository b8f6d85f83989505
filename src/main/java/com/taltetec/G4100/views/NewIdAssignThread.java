/*
 * Background thread that renumbers the auxiliary field of the owner's source with consecutive
 * numbers, starting from a generator field's value. Numbers held by rows that aren't being
 * renumbered are skipped. It queries key and number pairs, may move one journal row to the front,
 * then assigns numbers in row order. The numbers are written with updateAll in batches, after
 * which the dialog is closed and the owner refreshed.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.JournalEntries;

import java.util.HashSet;
import java.util.Vector;

class NewIdAssignThread extends Thread {
    final ContextMenu owner;
    final ProgressDialog progress;
    final Vector items;
    final Vector keys;
    /**
     * Keys, compared by getValue5, of the rows to renumber; null means every queried row is
     * renumbered.
     */
    final HashSet assignedIds;
    final IntegerField generator;


    NewIdAssignThread(ContextMenu owner,String name,ProgressDialog progress,Vector items,Vector keys,HashSet assignedIds,IntegerField generator) {
        super(name);
        this.owner=owner;
        this.progress=progress;
        this.items=items;
        this.keys=keys;
        this.assignedIds=assignedIds;
        this.generator=generator;
    }

    @Override
    public void run() {
        Vector recordsToUpdate=new Vector();
        if (owner.source instanceof BaseTable) {
            // Only BaseTable sources pass the controller's selected items to the query.
            recordsToUpdate.addAll(owner.controller.getSelectedItems());
        }
        progress.showDialog();
        Vector columns = new Vector();
        columns.add(new FilterCondition(owner.source.getPrimaryField()));
        columns.add(new FilterCondition(owner.source.getAuxiliaryField()));
        // Each result row is [primary key, current auxiliary number].
        Vector currentKeys=DatabaseSession.getInstance().queryWithLists(owner.source,columns,recordsToUpdate,0,items,keys,false,false);
        if (owner.source instanceof JournalEntries) {
            // move the row referenced by the current record to the front
            Vector selections=new Vector();
            selections.add(new FilterCondition(AccountingTable.getInstance().getColumn(10)));
            // Column 10 of the accounting row for the current record holds the reference; if it is
            // empty the order is left unchanged.
            Vector entryRow = DatabaseSession.getInstance().queryByAgent(AccountingTable.getInstance(), selections, owner.controller.getCurrentRecord().getKey());
            if (!((Value)entryRow.firstElement()).isEmpty2()) {
                LongValue identity=((ReferenceValue) entryRow.firstElement()).getKey();
                for(int i=0;i<currentKeys.size();i++) {
                    if (((Value)((Vector)currentKeys.get(i)).get(0)).equals(identity)) {
                        Vector current=(Vector)currentKeys.get(i);
                        currentKeys.removeElementAt(i);
                        // The moved row is visited first, so it receives the first free number.
                        currentKeys.insertElementAt(current,0);
                        break;
                    }
                }
            }
        }
        // numbers kept by rows that are not renumbered
        HashSet ocuppied=new HashSet();
        if (assignedIds!=null) {
            for(Vector row:(Vector<Vector>)currentKeys) {
                // Without assignedIds no number counts as taken, since every row gets a new one.
                if (!assignedIds.contains(((LongValue)row.get(0)).getValue5())) {
                    ocuppied.add(((NumericValue) row.get(1)).getNumber());
                }
            }
        }
        progress.setProgress(currentKeys.size());
        Vector column2=new Vector();
        column2.add(owner.source.getAuxiliaryField());
        Vector rows=new Vector();
        Vector keys=new Vector();
        // Starts at the generator's number and steps past taken ones. Example: start 5 with 5 and
        // 7 taken gives 6, then 8, then 9.
        long id=generator.readNumber().getInteger().intValue();
        while (ocuppied.contains(id)) {
            id++;
        }
        for(Vector row:(Vector<Vector>)currentKeys) {
            if (assignedIds==null || assignedIds.contains(((LongValue)row.get(0)).getValue5())) {
                Vector vrow = new Vector();
                vrow.add(new NumericValue(id));
                rows.add(vrow);
                keys.add((LongValue) row.get(0));
                id++;
                while (ocuppied.contains(id)) {
                    id++;
                }
                // write updates in batches of 1000
                if (rows.size() > 999) {
                    // Written once the 1000th row is queued, then both vectors are cleared
                    // together so keys[i] always matches rows[i].
                    DatabaseSession.getInstance().updateAll(owner.source, keys, column2, rows);
                    rows.clear();
                    keys.clear();
                }
            }
            // Called once per row, renumbered or not, matching the count given to setProgress.
            progress.reset();
        }
        // Writes the last partial batch.
        if (rows.size()>0) {
            DatabaseSession.getInstance().updateAll(owner.source,keys,column2,rows);
            rows.clear();
            keys.clear();
        }
        progress.close();
        owner.refresh();
    }
}
