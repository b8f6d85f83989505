/*
 * Specialises ListEditor with its own quick-add path and line loading, both backed by
 * ResourceRental queries. Quick add opens a QuickEntryDialog and compares the chosen resource's
 * item-3 value with the latest recorded one from findMatch, asking for confirmation when they
 * match. onIndexChanged loads the lines for the current line. It either filters the model or ranks
 * ResourceRental ids in query order and shows the rank as an extra column. findMatch and the
 * ranking query share the same four-key descending order.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.a.accountdigits.QuickEntryDialog;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.ResourceRental;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.dialog.Dialogs;

import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SortOrder;

public class LineEditor3 extends ListEditor {
    public LineEditor3(ContextMenu p, Section sp, FilterCondition r, ActionListener a) {
        super(p, sp, r, a);
    }

    @Override
    public void transferSelected(boolean reenter) {
        // The custom path runs only on a first entry (reenter false), when the selection column is
        // ticket item 1 and has no criteria conditions. Every other case falls back to
        // ListEditor's behaviour.
        if (!reenter && lineSelection.column == ticket.getItem(1) &&
                lineSelection.criteria.getConditions().isEmpty()) {
            if (lineSelection.criteria.getConditions().size() > 0) {

                SpeechUtil.playSound("mal.wav");
                return;
            }

            context.save();
            if (currentLine != null) {
                // A page size below 4 stops here with the same sound and help dialog used for a
                // rejected drop.
                if (ticket.getPageSize() < 4) {
                    SpeechUtil.playSound("mal.wav");
                    Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
                    return;
                }
                QuickEntryDialog entryDialog = new QuickEntryDialog(ticket);
                // The new record is preset to the current line, and item 0 gets a QuickEntryEditor
                // for choosing the resource.
                entryDialog.addPresetValue(lineSelection.column, currentLine);
                entryDialog.addEditor(ticket.getItem(0), new QuickEntryEditor(this, entryDialog));
                boolean exit = entryDialog.showForm(false, null);
                if (exit) {
                    // If the new item-3 value equals the latest recorded one, the user must
                    // confirm, and the record is saved only when the dialog returns 0. For
                    // example, a latest value of true and a new value of true prompts with
                    // "dentro"; differing values save at once.
                    BooleanValue regular = findMatch(((ReferenceValue) (entryDialog
                            .getFieldValue(ticket.getItem(0)))).getKey());
                    if (((BooleanValue) entryDialog.getFieldValue(ticket.getItem(3)))
                            .equals(regular)) {
                        if (Dialogs.confirmMessage(Messages.format("el1YaPareceEstar2",
                                new String[] {Messages.get("recurso"),
                                        Messages.get(regular.getBoolean() ? "dentro" : "fuera")})) == 0)
                            entryDialog.saveRecord(true);
                    } else
                        entryDialog.saveRecord(true);

                }
                // The reload runs whether or not the dialog was accepted.
                if (singleTarget)
                    afterChange.actionPerformed(null);
                else
                    selectLine(currentLine);
            }
        } else
            super.transferSelected(reenter);
    }

    /**
     * Reads item 3 of the first ResourceRental record whose item 0 equals r. Records are sorted
     * descending by AlbaranView item 1, its sort field and its id (all reached through list field
     * item 1), then by ResourceRental item 5. When no record matches, the result is true.
     */
    BooleanValue findMatch(LongValue r) {
        Vector camposv = new Vector();
        camposv.add(new FilterCondition(ResourceRental.fromRegistry().getItem(3)));
        Vector myfilters = new Vector();
        myfilters.add(new FilterNode(new FilterCondition(ResourceRental.fromRegistry().getItem(0)), r));
        FilterList fv = new FilterList((ListField) ResourceRental.fromRegistry().getItem(1), Boolean.TRUE);
        Vector camposo = new Vector();
        Vector orden = new Vector();
        camposo.add(new FilterCondition(AlbaranView.getAlbaran().getItem(1), fv));
        orden.add(SortOrder.DESCENDING);
        camposo.add(new FilterCondition(AlbaranView.getAlbaran().getSortField(), fv));
        orden.add(SortOrder.DESCENDING);
        camposo.add(new FilterCondition(AlbaranView.getAlbaran().getIdField(), fv));
        orden.add(SortOrder.DESCENDING);
        camposo.add(new FilterCondition(ResourceRental.fromRegistry().getItem(5)));
        orden.add(SortOrder.DESCENDING);
        Vector data = DatabaseSession.getInstance()
                .queryWithLists(ResourceRental.fromRegistry(), camposv, myfilters, 1, camposo, orden, false, false);
        return data.isEmpty() ? new BooleanValue(true) : ((BooleanValue) ((Vector) data.get(0)).get(0));
    }

    @Override
    public void onIndexChanged(int index) {
        // Loads only while handled is false, and sets it at the end, so repeated index changes
        // don't reload.
        if (!handled) {
            // Without a current line the list is emptied.
            if (currentLine == null)
                model.clear();
            else {
                Vector<FilterNode> tags = new Vector();
                tags.add(new FilterNode(lineSelection, currentLine));
                // A parent target only filters the model by the selection column. Selection is
                // reset first, and again when no index is requested.
                if (isParentTarget) {
                    model.resetSelection();
                    model.filterBy(tags);
                    if (index == -1)
                        model.resetSelection();
                } else {
                    // Otherwise, the ResourceRental ids for this line are fetched in the same
                    // descending order findMatch uses, and each id is given a rank.
                    HashMap order = new HashMap();
                    Vector campos = new Vector();
                    campos.add(new FilterCondition(ResourceRental.fromRegistry().getIdField()));
                    Vector mycolumns = new Vector();
                    mycolumns.add(new FilterNode(new FilterCondition(lineSelection.column), currentLine));
                    FilterList fv = new FilterList((ListField) ResourceRental.fromRegistry().getItem(1), Boolean.TRUE);
                    Vector camposo = new Vector();
                    Vector orden = new Vector();
                    camposo.add(new FilterCondition(AlbaranView.getAlbaran().getItem(1), fv));
                    orden.add(SortOrder.DESCENDING);
                    camposo.add(new FilterCondition(AlbaranView.getAlbaran().getSortField(), fv));
                    orden.add(SortOrder.DESCENDING);
                    camposo.add(new FilterCondition(AlbaranView.getAlbaran().getIdField(), fv));
                    orden.add(SortOrder.DESCENDING);
                    camposo.add(new FilterCondition(ResourceRental.fromRegistry().getItem(5)));
                    orden.add(SortOrder.DESCENDING);
                    Vector data = DatabaseSession.getInstance()
                            .queryWithLists(ResourceRental.fromRegistry(), campos, mycolumns, 0, camposo, orden, false, false);
                    for (int i = 0; i < data.size(); i++) {
                        Vector item = new Vector();
                        // Ranks count down from the row count: with 3 rows, the first in query
                        // order gets 3 and the last gets 1. Map keys are the ids as Long.
                        item.add(new IntValue(data.size() - i));
                        order.put((Long) ((Value) ((Vector) data.get(i)).get(0)).getValue(), item);
                    }
                    Vector<String> cabeceras = new Vector();
                    cabeceras.add(Messages.get("orden"));
                    // The ranks fill an extra column headed by the "orden" message, and sorting
                    // that column descending restores the query order.
                    model.loadWithExtraColumns(tags, order, cabeceras);
                    model.sortByExtraColumn(0, SortOrder.DESCENDING);
                }
                // In either branch, a requested index is selected after loading.
                if (index > -1)
                    model.selectRow(index);
            }
            handled = true;
        }
    }
}
