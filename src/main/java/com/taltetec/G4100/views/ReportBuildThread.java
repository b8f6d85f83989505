package com.taltetec.G4100.views;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.ui.picker.PickerField;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.RelatedArticles;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.SortOrder;

/**
 * Thread that groups the selected records and stores the related items.
 */
class ReportBuildThread extends Thread
{
    final AttachmentBaseTable config;
    final PickerField selection;
    final ProgressDialog progress;
    final ArticuloPanel owner;

    /**
     * Constructor.
     * @param name Thread name.
     * @param config Table.
     * @param selection Picker with the selected values.
     * @param progress ProgressDialog.
     */
    ReportBuildThread(ArticuloPanel owner, String name, AttachmentBaseTable config,
                          PickerField selection, ProgressDialog progress)
    {
        super(name);
        this.owner = owner;
        this.config = config;
        this.selection = selection;
        this.progress = progress;
    }

    @Override
    public void run()
    {
        // The RelatedArticles session is closed before the selection is queried and related rows
        // are written.
        DatabaseSession.getInstance().closeSession(RelatedArticles.instance());

        // Queries the records of the selection.
        Vector conditionsTable = new Vector();
        // The first element, the key item filter, also serves as the ascending sort key of the
        // query.
        conditionsTable.add(new FilterCondition(config.getKeyItem()));
        conditionsTable.add(selection.getSelected());
        Vector records = DatabaseSession.getInstance().queryOrderedFull(
            config, conditionsTable, new Vector(), 0,
            (FilterCondition) conditionsTable.firstElement(), SortOrder.ASCENDING, false);

        // Collects necessary data from records into HashMap.
        Vector fields;
        String code;
        // Maps the grouping code (column 1 as text) to [first column 0 value, count]. A null value
        // becomes the key "null", so such records are grouped together.
        HashMap<String, Vector> processed = new HashMap<String,Vector>();
        Vector items = new Vector();
        // The order 0, 2, 1 matches values: first value, count, current value.
        items.add(RelatedArticles.instance().getItem(0));
        items.add(RelatedArticles.instance().getItem(2));
        items.add(RelatedArticles.instance().getItem(1));

        progress.setProgress(records.size());
        for (Vector record : (Vector<Vector>) records) {
            // Extracts the grouping key.
            code = String.valueOf(((Value) record.get(1)).getValue());

            // Processes record.
            if (processed.containsKey(code)) {
                // Code is repeated, item in HashMap is updated.
                fields = processed.get(code);
                // The copy keeps fields at two entries. On the third record with a code, values is
                // [first, 2, current], and the count then becomes 3.
                Vector values = new Vector(fields);
                values.add((Value) record.get(0));
                DatabaseSession.getInstance().firstRecord(RelatedArticles.instance(), items, values, false);
                ((IntValue) fields.elementAt(1)).add(new IntValue(1));
            } else {
                // Code is now added to the list.
                fields = new Vector();
                // The first record of a code only registers it. A code seen once writes nothing.
                fields.add((Value) record.get(0));
                fields.add(new IntValue(1));
                processed.put(code, fields);
            }

            progress.reset();

            // Cancel is checked after each record. Rows already written stay in place, and the
            // reload below still runs.
            if (progress.isCancelled()) break;
        }

        progress.close();

        owner.reloadRelatedItems();
    }
}
