/*
 * Shows, in a sortable paged table, the lines of the ticket section that are linked to one parent
 * record through the column in lineSelection, and runs the add, link, delete, edit and open
 * actions on them. The constructor decides the editable columns in items, whether changes go to
 * afterChange (singleTarget), whether lines carry a line number (isParentTarget), and which drop
 * handlers to register. setCurrentLine and onIndexChanged share the handled flag, so a parent's
 * lines load once, and only when the tab is current. Most actions share the same guards: hasError,
 * extra criteria, and getPageSize below 4. After a database change they call afterChange when
 * singleTarget is set, and canMove(currentLine) otherwise.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.a.accountdigits.EmptyFieldMessage;
import com.taltetec.G4100.a.accountdigits.FieldChecker;
import com.taltetec.G4100.a.accountdigits.QuickEntryDialog;
import com.taltetec.G4100.dnd.DragSupport;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.DocumentLines;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.InvoiceExpenseLines;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.tables.PurchaseDocumentLineTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.UnionDocumentos;
import com.taltetec.G4100.transfer.OrganizableFlavor;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.PagedRecordListPanel;
import com.taltetec.G4100.ui.panels.LineToolbar;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public class ListEditor extends TicketLinesBase { 

    /**
     * Panel that holds the toolbar and the model's table; the constructor registers drop targets
     * on both, so a drop is taken on rows and on the empty area alike.
     */
    PagedRecordListPanel<LineToolbar> listView;
    SortableTable model;
    /**
     * Columns that can be edited: element 0 is always a condition on ticket.getHelper(), followed
     * by one condition for each editable visible field other than the link column, so a size of 2
     * means exactly one editable column, found at index 1.
     */
    Vector items;
    /**
     * Set only when the selection has no extra criteria and the link column's source is one of the
     * ticket's source sections; actions then call afterChange instead of canMove.
     */
    boolean singleTarget = false;
    ActionListener afterChange;
    /**
     * True when the link column is the ticket's summary field; inserted lines then get a line
     * number, and lines are renumbered before loading.
     */
    boolean isParentTarget = false;
    LongValue selectedId = null;
    ContextMenu context;
    QuickEntryDialog copyHandler;
    EmptyFieldMessage emptyFieldChecker;
    FieldChecker deleteHandler;
    /**
     * Marks that the current parent's lines are already loaded or cleared; onIndexChanged does
     * nothing while it is true, and setCurrentLine clears it for a new non-null parent.
     */
    boolean handled = false;

    public ListEditor(ContextMenu context, Section ticket, Field found,
                      ActionListener afterChange) {

        // Wraps the single link field in a FilterCondition with no criteria, so the other
        // constructor treats it as a plain link column.
        this(context, ticket, new FilterCondition(found), afterChange); 
    }

    public ListEditor(ContextMenu context, Section ticket, FilterCondition lines, 
        ActionListener afterChange) {

        // The order below matters: items must be complete before the drop setup reads items.size()
        // and element 1.
        this.lineSelection = lines; 
        this.ticket = ticket; 
        this.context = context; 
        copyHandler = new QuickEntryDialog(ticket, context); 
        emptyFieldChecker = new EmptyFieldMessage(ticket);
        deleteHandler = new FieldChecker(ticket);

        items = new Vector(); 
        // The helper condition always takes slot 0, which is why every later test on items looks
        // at size 2 and index 1.
        items.add(new FilterCondition(this.ticket.getHelper())); 

        /*
         * Si el origen de la columna es una de las secciones de origen del
         * comprobante, los cambios se notifican al listener
         */
        if (lines.criteria.getConditions().size() == 0) {
            // Runs only for a selection without criteria, and casts the link column to ListField,
            // so the column must be a ListField here. The first source section equal to that
            // column's source sets singleTarget.
            Iterator links = ticket.getSourceSections().iterator();
            while (links.hasNext()) {
                if (((Section) links.next()).equals(
                            ((ListField) lines.column).getSource())) {
                    singleTarget = true; 
                    break ; 
                }
            }
        }

        this.afterChange = afterChange; 

        // Attachment tables use their visible items with the auxiliary field put first; other
        // tables use all items. Example: items link, qty and note, with note not editable, give
        // items = [helper, qty], of size 2.
        Vector visible = null; 
        if (ticket instanceof AttachmentBaseTable) {
            visible = ticket.getVisibleItems(); 
            visible.insertElementAt(((AttachmentBaseTable) ticket).
                getAuxiliaryField(), 0); 
        }
        else {
            visible = ticket.getItems(); 
        }
        for (int i = 0; i < visible.size(); i++) {
            if (!lines.column.equals(visible.elementAt(i))) { 
                if (((Field) visible.elementAt(i)).isEditable()) {
                    items.add(new FilterCondition((Field) visible.elementAt(i))); 
                }
            } 
        }

        isParentTarget = lines.column.equals(ticket.getSummary()); 
        // The table's callback ignores both of its arguments and always opens the selected row
        // directly.
        model = new SortableTable(ticket, true, lines.column, (l, s) ->
                openSelection(true), isParentTarget);

        // The toolbar flag is true only for a required ticket that is not an attachment table.
        listView = new PagedRecordListPanel<>(new LineToolbar(this, ticket.isRequired() && ! (ticket instanceof 
                AttachmentBaseTable), isParentTarget), model.getPanel(), null);

        // Drops and the add button's listener are set only for a selection with no extra criteria,
        // the same case in which the actions further down are allowed.
        if (lines.criteria.getConditions().size() == 0) {
            if (ticket instanceof AttachmentBaseTable) {
                // An attachment table accepts records of its own section, which are handled by
                // FieldChangeHandler.
                FieldChangeHandler delegate = new FieldChangeHandler(this, lines); 

                DragSupport.enableDrop(model.getTable(), delegate,
                    new DataFlavor[] {
                        new OrganizableFlavor(ticket)
                    }); 
                DragSupport.enableDrop(listView, delegate,
                    new DataFlavor[] {
                        new OrganizableFlavor(ticket)
                    }); 
            }
            else if (items.size() == 2 &&
                ((FilterCondition) items.elementAt(1)).column instanceof ListField) { 
                // With exactly one editable ListField column, drops of records from that column's
                // source are imported. For UnionDocumentos whose link column is item 1, file lists
                // are also accepted.
                ImportDropHandler delegate = new ImportDropHandler(this, lines); 

                if (ticket instanceof UnionDocumentos && lines.column.equals(
                            ticket.getItem(1))) {
                    DragSupport.enableDrop(model.getTable(), delegate,
                        new DataFlavor[] {
                            new OrganizableFlavor(((ListField)
                                (((FilterCondition) items.elementAt(1)).column)).getSource()),
                            DataFlavor.javaFileListFlavor
                        }); 
                    DragSupport.enableDrop(listView, delegate,
                        new DataFlavor[] {
                            new OrganizableFlavor(((ListField)
                                (((FilterCondition) items.elementAt(1)).column)).getSource()),
                            DataFlavor.javaFileListFlavor
                        }); 
                }
                else {
                    DragSupport.enableDrop(model.getTable(), delegate,
                        new DataFlavor[] {
                            new OrganizableFlavor(((ListField)
                                (((FilterCondition) items.elementAt(1)).column)).getSource())
                        }); 
                    DragSupport.enableDrop(listView, delegate,
                        new DataFlavor[] {
                            new OrganizableFlavor(((ListField)
                                (((FilterCondition) items.elementAt(1)).column)).getSource())
                        }); 
                }
            }
            else {
                // Otherwise, drops are enabled only when exactly one other visible ListField
                // points at an attachment table; a second match clears selected and stops the
                // loop, so two candidates give no drop target.
                Field selected = null; 

                /*
                 * Solo se usa si hay una unica lista visible de fichas
                 */
                for (int i = 0; i < ticket.getItems().size(); i++) {
                    Field member = ticket.getItem(i); 

                    if (! member.equals(lines.column) && member instanceof ListField &&
                        ((ListField) member).getSource() instanceof AttachmentBaseTable &&
                        ((ListField) member).isListVisible()) {
                        if (selected == null) {
                            selected = member;
                        }
                        else {
                            selected = null; 
                            break; 
                        }
                    }
                }

                if (selected != null) { 
                    DropHandler delegate = new DropHandler(this, lines, selected);
                    DragSupport.enableDrop(model.getTable(), delegate,
                        new DataFlavor[] {
                            new OrganizableFlavor(((ListField) selected).getSource())
                        }); 
                    DragSupport.enableDrop(listView, delegate,
                        new DataFlavor[] {
                            new OrganizableFlavor(((ListField) selected).getSource())
                        }); 
                }
            }
            listView.listView.addButton.addMouseListener2(new ContextMenuListener(this, context, 
                lines)); 
        }

        // Starts with the model not busy; setEditable only forwards the flag to model.setBusy.
        setEditable(false); 
    }

    @Override
    public Section getTicket() {

        return ticket; 
    }

    @Override
    public FilterCondition getSelection() {

        return lineSelection; 
    }

    @Override
    public WatermarkedPanel createUpdateTask() {

        return listView; 
    }

    /**
     * Always false, whatever setEditable was given, since setEditable only changes the model's
     * busy state.
     */
    @Override
    public boolean isEditable() {

        return false; 
    }

    /**
     * Always returns true. A null id clears the table and marks it handled. A new id loads at once
     * when the context's current tab index equals selectedIndex; otherwise it clears the table and
     * leaves handled false, so a later onIndexChanged call loads the lines.
     */
    public boolean setCurrentLine(LongValue identifier, int currentIndex) {

        currentLine = identifier; 
        if (currentLine == null) {
            model.reset(); 

            handled = true; 
        }
        else {
            handled = false; 

            if (context.getCurrentTabIndex() == selectedIndex) {
                onIndexChanged(currentIndex); 
            }
            else {
                model.reset(); 
            }
        }

        return true; 
    }

    /**
     * Loads the lines whose link column equals currentLine and selects row newRecordIndex, where
     * -1 means select none. Example: setCurrentLine(42, 3) on the current tab loads the lines of
     * 42 and selects row 3. The method then sets handled, so repeated calls do nothing until the
     * parent changes.
     */
    @Override
    public void onIndexChanged(int newRecordIndex) {

        if (! handled) {
            if (currentLine == null) {
                model.reset(); 
            }
            else {
                Vector criteria = new Vector(); 
                criteria.add(new FilterNode(lineSelection, currentLine)); 

                if (isParentTarget) {
                    // Parent-target lines are renumbered before loading, and with no row requested
                    // the model is moved back by goBack.
                    renumberLines(); 
                    model.loadRecords(criteria); 

                    if (newRecordIndex == -1) {
                        model.goBack(); 
                    }
                }
                else {
                    model.loadRecords(criteria); 
                }

                if (newRecordIndex > -1) {
                    model.selectRow(newRecordIndex); 
                }
            }

            handled = true; 
        }
    }

    @Override
    public boolean canSave() {

        return true; 
    }

    @Override
    public boolean canCancel() {

        return true; 
    }

    /**
     * Adds lines to the current parent. It refuses on error or on extra criteria, saves the
     * context first, and then, for a null currentLine, does nothing more. The entry dialog is used
     * unless the only editable column is a ListField whose source is an attachment table; in that
     * case picked records are inserted as new lines instead.
     */
    public void transferSelected(boolean resume) {

        if (hasError()) {
            return ; 
        }
        if (lineSelection.criteria.getConditions().size() > 0) {
            SpeechUtil.playSound("mal.wav"); 
            return ; 
        }

        context.save(); 
        if (currentLine != null) { 
            // A getPageSize below 4 stops the action with the sinPrivilegios message and help code
            // 4308, after the context has already been saved.
            if (ticket.getPageSize() < 4) {
                SpeechUtil.playSound("mal.wav"); 
                Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 
                    4308); 
                return ; 
            }

            if (ticket instanceof AttachmentBaseTable  || items.size() != 2
                           || ! (((FilterCondition) items.elementAt(1)).column instanceof 
                 ListField) || ! (((ListField) ((FilterCondition) items.elementAt(1)).column).
                    getSource() instanceof AttachmentBaseTable)) {
                // The dialog gets the link column prefilled with currentLine; resume repeats
                // entry, otherwise a single dialog is shown.
                QuickEntryDialog dialog = new QuickEntryDialog(ticket); 

                dialog.addExtraField(lineSelection.column, currentLine); 
                if (resume) {
                    dialog.repeatEntry(); 
                }
                else {
                    dialog.showDialog(); 
                }

                if (singleTarget) {
                    afterChange.actionPerformed(null); 
                }
                else {
                    canMove(currentLine); 
                }
            }
            else {
                Vector results = null; 

                // With resume, several records of the column's source can be picked; otherwise
                // only one, and an empty vector is left when the pick is cancelled.
                if (resume) {
                    results = RecordSearchDialog.searchFichasOf((Section) 
                        ((ListField) ((FilterCondition) items.elementAt(1)).column).getSource()); 
                }
                else {
                    results = new Vector(); 

                    ReferenceValue result = AccountSearch.selectRecord(
                        ((ListField) ((FilterCondition) items.elementAt(1)).column).getSource());
                    if (result != null) {
                        results.add(result); 
                    }
                }

                // Each picked record becomes one row holding the parent id and the record
                // reference, plus, for parent targets, a line number one past the row count
                // already loaded, e.g. 5 loaded rows give 6.
                for (ReferenceValue result : (Vector<ReferenceValue>) results) {
                    Vector columns = new Vector(); 
                    Vector values = new Vector(); 
                    columns.add(lineSelection.column); 
                    values.add(currentLine); 

                    columns.add(((FilterCondition) items.elementAt(1)).column); 
                    values.add(result); 

                    if (isParentTarget) {
                        columns.add(ticket.getLineNumberField()); 
                        values.add(new IntValue(model.getAllRows().size() + 1)); 
                    }

                    DatabaseSession.getInstance().firstRecord(ticket, columns,
                        values,  false); 
                }

                // The view is refreshed only when something was inserted.
                if (results.size() > 0) { 
                    if (singleTarget) {
                        afterChange.actionPerformed(null); 
                    }
                    else {
                        canMove(currentLine); 
                    }
                }
            }
        }
    }

    /**
     * The same as transferSelectedWith with no extra filter conditions.
     */
    public void transferSelectedMode(boolean resume, boolean selection) {

        transferSelectedWith(resume, selection, new Vector()); 
    }

    /**
     * Links existing ticket records to the current parent instead of creating them: the picked
     * keys get their link column set to currentLine, plus a line number for parent targets. The
     * guards and the save order match transferSelected.
     */
    public void transferSelectedWith(boolean resume, boolean selection, Vector mode) {

        if (hasError()) {
            return ; 
        }
        if (lineSelection.criteria.getConditions().size() > 0) {
            SpeechUtil.playSound("mal.wav"); 
            return ; 
        }
        context.save(); 
        if (currentLine != null) { 
            if (ticket.getPageSize() < 4) {
                SpeechUtil.playSound("mal.wav"); 
                Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 
                    4308); 
                return ; 
            }
            Vector filter = new Vector(); 

            // With resume the search is filtered on currentLine with argument 1; otherwise it is
            // filtered on link value 0 with argument 0.
            if (resume) {
                filter.add(new FilterNode(lineSelection, currentLine, 1));
            }
            else {
                filter.add(new FilterNode(lineSelection, new LongValue(0L), 0));
            }

            Vector results = null; 

            if (selection) {
                results = RecordSearchDialog.searchFichasWithSelection(ticket,
                    filter, mode); 
            }
            else {
                // Attachment tables append the mode conditions to the filter and pick one record
                // from the table as a catalog; other tables pass mode separately to the filtered
                // pick.
                if (ticket instanceof AttachmentBaseTable) {
                    filter.addAll(mode); 

                    results = new Vector(); 
                    ReferenceValue result = AccountSearch.selectRecord(
                        (CatalogBase) ticket, filter);
                    if (result != null) {
                        results.add(result); 
                    }
                }
                else {
                    results = new Vector(); 

                    ReferenceValue result = RecordSearchDialog.pickFichaFiltered(ticket,
                        filter, mode);
                    if (result != null) {
                        results.add(result); 
                    }
                }
            }

            // Only the selection search can leave results null; nothing is changed then.
            if (results != null) {
                Vector columns = new Vector(); 
                columns.add(lineSelection.column); 

                if (isParentTarget) {
                    columns.add(ticket.getLineNumberField()); 
                }
                // keys and values are parallel: each key gets its own value vector, ordered like
                // columns (link id first, then the line number if present).
                Vector keys = new Vector(); 
                Vector values = new Vector(); 
                for (ReferenceValue result : (Vector<ReferenceValue>) results) {
                    keys.add(result.getKey()); 
                    values.add(new Vector()); 
                    ((Vector) values.lastElement()).add(currentLine); 

                    if (isParentTarget) {
                        ((Vector) values.lastElement()).add(new IntValue(model.getAllRows().size() + 1)); 
                    }
                }

                if (results.size() > 0) { 
                    DatabaseSession.getInstance().updateAll(ticket, keys, columns,
                        values); 

                    if (singleTarget) {
                        afterChange.actionPerformed(null); 
                    }
                    else {
                        canMove(currentLine); 
                    }
                }
            }
        }
    }

    /**
     * The model allows editing only while no error message is set; passing null turns editing back
     * on.
     */
    @Override
    public void setErrorMessage(String messageCode) {

        super.setErrorMessage(messageCode); 
        model.setEditing(messageCode == null); 
    }

    /**
     * Opens whatever the first row of the current page points at; nothing happens without a
     * current row.
     */
    public void openSelection(boolean direct) {

        if (model.getCurrentPageKeys() == null) return ; 

        if (ticket instanceof AttachmentBaseTable) {
            // For a DocumentEntity, a direct open goes through openSupportLink with the row key;
            // other attachment tables open their record editor.
            if (direct && ticket instanceof DocumentEntity) {
                DeviceUtils.openSupportLink((LongValue) model.getCurrentPageKeys().
                    elementAt(0)); 

                return ; 
            }

            MenuActions.showRecordEditorFor((AttachmentBaseTable) ticket,
                (LongValue) model.getCurrentPageKeys().elementAt(0)); 
        }
        else {
            model.refreshColumns(); 
            // The clone keeps the model's own column vector unchanged while non-openable columns
            // are removed from it. The loop runs backward, so removing an element does not shift
            // the indexes still to be checked.
            Vector shown = (Vector) model.getColumns().clone(); 
            for (int i = shown.size() - 1; i >= 0; i--) {
                // Kept columns are ListFields pointing at an attachment table or at Images, and
                // LookupFields of width 1.
                if ((! (((FilterCondition) shown.elementAt(i)).column instanceof ListField)
                        || ! (((ListField) ((FilterCondition) shown.elementAt(i)).column).
                           getSource() instanceof AttachmentBaseTable)) && (! 
                         (((FilterCondition) shown.elementAt(i)).column instanceof ListField)
                        || ! (((ListField) ((FilterCondition) shown.elementAt(i)).column).
                            getSource() instanceof Images)) && (! 
                       (((FilterCondition) shown.elementAt(i)).column instanceof LookupField)
                        || ((LookupField) ((FilterCondition) shown.elementAt(i)).column).getWidth()
                            != 1)) {
                    shown.removeElementAt(i); 
                }
            }

            if (shown.size() > 0) {
                // ids holds one value per kept column for the current row, in the same order as
                // shown.
                Vector ids = DatabaseSession.getInstance().queryByAgent(
                    ticket, shown, (LongValue) model.getCurrentPageKeys().elementAt(0));

                // The first column that gives an action wins. Example: a link column with key 0 is
                // skipped, and a width-1 lookup with non-blank text next to it is opened as a URL.
                for (int j = 0; j < shown.size(); j++) {
                    if (((FilterCondition) shown.elementAt(j)).column instanceof ListField &&
                        ((ListField) ((FilterCondition) shown.elementAt(j)).column).getSource() instanceof
                        AttachmentBaseTable) {
                        LongValue subId = ((ReferenceValue) ids.elementAt(j)).getKey(); 

                        if (direct && ((ListField) ((FilterCondition) shown.elementAt(j)).column).getSource() instanceof
                                DocumentEntity) {
                            DeviceUtils.openSupportLink(subId); 

                            return ; 
                        }
                        if (subId.getValue() > 0) {
                            MenuActions.showRecordEditorFor((AttachmentBaseTable)
                                ((ListField) ((FilterCondition) shown.elementAt(j)).column).getSource(),
                                subId);

                            return ; 
                        }
                    }
                    else if (((FilterCondition) shown.elementAt(j)).column instanceof ListField
                            && ((ListField) ((FilterCondition) shown.elementAt(j)).column).getSource() 
                              instanceof Images) {
                        // The image data is written to a temporary .png file; if no file is
                        // created, the loop goes on to the next column.
                        File file = FileDialogs.createTempExportable("temp", ".png",
                           ((LabelValue) ids.elementAt(j)).data);

                        if (file != null) {
                            DeviceUtils.openFile(file); 
                            return ; 
                        }
                    }
                    else if (((FilterCondition) shown.elementAt(j)).column instanceof LookupField
                            && ((LookupField) ((FilterCondition) shown.elementAt(j)).column).getWidth() 
                                 == 1) {
                        TextValue result = (TextValue) ids.elementAt(j); 

                        if (result.getText().trim().length() > 0) {
                            DeviceUtils.openUrl(result.getText()); 
                            return ; 
                        }
                    }
                }
            }
        }
    }

    /**
     * The keys of the selected rows, as opposed to getDisplayedLines, which gives all loaded rows.
     */
    @Override
    public Vector getSelectedLines() {

        return model.getPageKeys(); 
    }

    @Override
    public Vector getDisplayedLines() {

        return model.getAllRows(); 
    }

    /**
     * Removes the selected lines after confirmation. An empty selection returns silently, before
     * the privilege check is made.
     */
    public void deleteSelected() {

        if (hasError()) {
            return ; 
        }
        if (lineSelection.criteria.getConditions().size() > 0) {
            SpeechUtil.playSound("mal.wav"); 
            return ; 
        }
        Vector v = model.getPageKeys(); 
        if (v.size() == 0) return ; 

        if (ticket.getPageSize() < 4) {
            SpeechUtil.playSound("mal.wav"); 
            Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 
                4308); 
            return ; 
        }

        // An attachment table whose link column is required cannot lose lines; the error names
        // that column.
        if (ticket instanceof AttachmentBaseTable && lineSelection.column.isRequired()) {
            SpeechUtil.playSound("mal.wav"); 
            Dialogs.showError(Messages.format("elCampo1EsNecesario",
                new String[] {
                    lineSelection.column.getDisplayName()
                })); 
            return ; 
        }

        // A link column whose getSortOrder is 2 blocks deletion with the bloqueado message.
        if (lineSelection.column instanceof ListField && ((ListField)
                    lineSelection.column).getSortOrder() == 2) {
            SpeechUtil.playSound("mal.wav"); 
            Dialogs.showError(Messages.get("bloqueado")); 
            return ; 
        }
        // The prompt is singular for one line and otherwise carries the count; the action goes on
        // only when confirmMessage returns 0.
        if (Dialogs.confirmMessage(v.size() == 1 ? Messages.get("deseasBorrarLaLineaSeleccionada") :
                    Messages.format("deseasBorrarLas1LineasSeleccionadas", new String[] {
                            String.valueOf(v.size())
                        })) == 0) {
            // Attachment tables and ListFields with getSortOrder 1 unlink their lines; the other
            // cases pass the keys to queryFlag with false.
            if (ticket instanceof AttachmentBaseTable || (lineSelection.column instanceof ListField &&
                       ((ListField) lineSelection.column).getSortOrder() ==
                       1)) {
                Vector columns = new Vector(); 
                Vector fields = new Vector(); 
                columns.add(lineSelection.column); 
                fields.add(new LongValue(0L)); 

                /*
                 * Las lineas se desvinculan poniendo la columna en 0
                 */
                DatabaseSession.getInstance().updateEach(ticket, v, columns, fields); 
            }
            else {
                DatabaseSession.getInstance().queryFlag(ticket, v, false); 
            }

            if (singleTarget) { 
                afterChange.actionPerformed(null); 
            }
            else {
                canMove(currentLine); 
            }
        }
    }

    /**
     * Edits the current row. When items is not exactly one ListField column, the ticket record
     * itself is edited, after the privilege check; otherwise the record that the ListField refers
     * to is opened, without that check.
     */
    public void editSelected() {

        if (hasError()) {
            return ; 
        }
        if (lineSelection.criteria.getConditions().size() > 0) {
            SpeechUtil.playSound("mal.wav"); 
            return ; 
        }
        if (model.getCurrentPageKeys() == null) return ; 

        if (items.size() != 2 ||
                ! (((FilterCondition) items.elementAt(1)).column instanceof ListField)) {
            if (ticket.getPageSize() < 4) {
                SpeechUtil.playSound("mal.wav"); 
                Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 
                    4308); 
                return ; 
            }
            if (ticket instanceof AttachmentBaseTable) {
                MenuActions.showRecordEditorFor((AttachmentBaseTable) ticket,
                    (LongValue) model.getCurrentPageKeys().elementAt(0)); 

                return ; 
            }
            // A non-attachment ticket re-saves only the current row through the entry dialog, with
            // the link column fixed to currentLine.
            QuickEntryDialog dialog = new QuickEntryDialog(ticket); 
            dialog.addExtraField(lineSelection.column, currentLine); 

            Vector keys = new Vector(); 
            keys.add((LongValue) model.getCurrentPageKeys().elementAt(0)); 
            dialog.saveAll(keys); 

            if (singleTarget) {
                afterChange.actionPerformed(null); 
            }
            else { 
                canMove(currentLine); 
            }
        }
        else {
            if (((FilterCondition) items.elementAt(1)).column instanceof ListField &&
                    ((ListField) ((FilterCondition) items.elementAt(1)).column).getSource() instanceof
                AttachmentBaseTable) {
                // The reference is read from index 2 of the current page keys.
                MenuActions.showRecordEditorFor((AttachmentBaseTable) ((ListField)
                        ((FilterCondition) items.elementAt(1)).column).getSource(),
                    ((ReferenceValue) model.getCurrentPageKeys().elementAt(2)).getKey()); 
            }
        }
    }

    public void openSelected() {

        // With no current parent the filter stays empty, so the listing is not limited to one
        // parent.
        Vector filters = new Vector(); 
        if (currentLine != null) {
            filters.add(new FilterNode(lineSelection, currentLine)); 
        }

        // Ledger and document line tables first try a listing that carries the context's search
        // criteria; any exception falls back to the plain listing.
        if (ticket instanceof LedgerEntry || ticket instanceof DocumentLines ||
            ticket instanceof PurchaseDocumentLineTable || ticket instanceof 
            InvoiceExpenseLines) {
            try {
                MenuActions.showListingWithModel(ticket, filters, context.getSearchCriteria()); 
            }
            catch (Exception e) {
                MenuActions.showListing(ticket, filters); 
            }
        }
        else {
            MenuActions.showListing(ticket, filters); 
        }
    }

    public void setEditable(boolean value) {

        model.setBusy(value); 
    }

    /**
     * Attaches the records picked for the current parent through attachAgent, one call per
     * selected key. Unlike the other actions, it makes no criteria or getPageSize check.
     */
    public void executeSelected() { 

        if (hasError()) {
            return ; 
        }
        if (currentLine != null) {
            Vector filter = new Vector(); 
            filter.add(new FilterNode(lineSelection, currentLine)); 

            Vector selection = RecordSearchDialog.searchFichasWithMode(ticket,
                filter, DatabaseSession.getInstance(), true); 
            for (ReferenceValue record : (Vector<ReferenceValue>) selection) {
                DatabaseSession.getInstance().attachAgent(ticket, record.getKey()); 
            }

            if (singleTarget) {
                afterChange.actionPerformed(null); 
            }
            else {
                canMove(currentLine); 
            }
        }
    }

    /*
     * Renumera las lineas mostradas en el orden actual, empezando por 1
     */
    public void sortLines() {

        // Keys are taken in displayed order and numbered from 1, e.g. three rows get 1, 2 and 3;
        // the table is reloaded after the update so it shows the new order.
        if (Dialogs.confirmMessage(Messages.get("ordenarLineas")) == 0) {
            Vector keys = getDisplayedLines(); 
            Vector values = new Vector(); 

            int z = 1; 
            for (LongValue key : (Vector<LongValue>) keys) {
                values.add(new IntValue(z++));
            }

            updateLinePositions(keys, values);
            model.reload(); 
        }
    }

    public void refreshView() {

        model.reload(); 
    }

    /**
     * Starts the add flow: linking for attachment tables, new-line entry otherwise, both without
     * resume.
     */
    @Override
    public void refresh() {

        if (ticket instanceof AttachmentBaseTable) {
            transferSelectedMode(false, false); 
        }
        else {
            transferSelected(false); 
        }
    }

    /** Loads the lines of the given record (TicketLinesBase.loadLines), as setCurrentLine does. */
    @Override
    public boolean loadLines(LongValue lineId, int index) {
    	// Always returns true, since setCurrentLine does.
    	return setCurrentLine(lineId, index);
    }

    /** Reloads the lines of the given record with no row selected, after lines were added to it. */
    public void selectLine(LongValue line) {
        // Passing -1 requests no row selection, which for parent targets also makes onIndexChanged
        // call goBack.
        setCurrentLine(line, -1);
    }
}
