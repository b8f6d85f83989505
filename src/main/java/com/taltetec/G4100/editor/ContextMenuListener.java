/*
 * Builds and shows the right-click popup menu for a line editor's list. On a right click with a
 * current line set, it saves the view and adds menu items that call back into the ListEditor:
 * quick add, assign and reassign in single or set mode, copy from another record, duplicate and
 * import. A bulk add through a record search is also added when the ticket has exactly one
 * qualifying relation field. Each item reads editor state such as currentLine, ticket and model
 * when it is clicked, not when the menu is built.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.sync.GenericImporter;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

class ContextMenuListener extends MouseAdapter {

    final ContextMenu view;
    /**
     * Its column receives the current line's key in bulk inserts. It is also cast to ListField for
     * copying and importing.
     */
    final FilterCondition row;
    final ListEditor editor;

    ContextMenuListener(ListEditor editor, ContextMenu view, FilterCondition r) {
        this.editor = editor;
        this.view = view;
        this.row = r;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        // Only right clicks act, and only while the editor has a current line; any other click
        // does nothing.
        if (editor.currentLine != null && event.getButton() == MouseEvent.BUTTON3) {
            view.save();
            PopupMenuPanel menuPanel = new PopupMenuPanel();
            // When the ticket is an AttachmentBaseTable, the F7 hint moves from the quick-add
            // label to the assign label, so only one of the two items shows it.
            boolean sin7 = editor.ticket instanceof AttachmentBaseTable;
            menuPanel.addChild(new ActionMenuItem(null, Messages.get("altaRapida") + (sin7 ? "" : " (F7)"),
                    action -> editor.transferSelected(false)));

            menuPanel.addChild(new ActionMenuItem(null, Messages.get("variasRapidas"),
                    action -> editor.transferSelected(true)));

            // Finds the relation field for the bulk add: a visible list field, other than the
            // editor's selection column, whose source is an AttachmentBaseTable. A second match
            // clears rel and stops the scan, so the item appears only when exactly one field
            // qualifies. For example, if fields A and C both qualify there is no item; if only A
            // qualifies, A is used.
            ListField rel = null;
            for (int i = 0; i < editor.ticket.getItems().size(); i++) {
                Field field = editor.ticket.getItem(i);
                if (field.equals(editor.lineSelection.column) || !(field instanceof ListField)) continue;
                if (rel != null && !(((ListField) field).getSource() instanceof AttachmentBaseTable)) continue;
                if (((ListField) field).getSource() instanceof AttachmentBaseTable && ((ListField) field).isListVisible()) {
                    if (rel == null)
                        rel = (ListField) field;
                    else {
                        //dos relaciones
                        rel = null;
                        break;
                    }
                }
            }
            if (rel != null) {
                // A final copy is needed because rel is reassigned, so the lambda cannot capture
                // it.
                final ListField rel2 = rel;
                menuPanel.addChild(new ActionMenuItem(null, Messages.get("agregarConjunto"),
                        action -> {
                            Vector objects = RecordSearchDialog.searchFichasOf((Section) rel2.getSource());
                            if (objects != null && !objects.isEmpty()) {
                                Vector<Vector> files = new Vector();
                                // Positions continue from the model's row count with a
                                // pre-increment: 3 existing rows give 4, 5 and 6 for three picked
                                // records.
                                int position = editor.model.getRows().size();
                                // Each picked record becomes one row of values in the same order
                                // as campos below: current line, record key, then the position
                                // when the target is the parent.
                                for (ReferenceValue referenceValue : (Vector<ReferenceValue>) objects) {
                                    files.add(new Vector());
                                    files.lastElement().add(editor.currentLine);
                                    files.lastElement().add(referenceValue.getKey());
                                    if (editor.isParentTarget)
                                        files.lastElement().add(new IntValue(++position));
                                }
                                Vector campos = new Vector();
                                campos.add(row.column);
                                campos.add(rel2);
                                if (editor.isParentTarget)
                                    campos.add(editor.ticket.getFirstItem());
                                // All rows are written in a single queryAll call with the columns
                                // built above.
                                DatabaseSession.getInstance().queryAll(editor.ticket, campos, files, false);
                            }
                            // Runs even when the search was cancelled or returned nothing.
                            view.refresh();
                        }));
            }
            // The two flags of transferSelectedMode choose reassign and set mode: (false, false)
            // assigns, (false, true) assigns a set, (true, false) reassigns and (true, true)
            // reassigns a set.
            menuPanel.addChild(new ActionMenuItem(null, Messages.get("asignar") + (sin7 ? " (F7)" : ""),
                    action -> editor.transferSelectedMode(false, false)));

            menuPanel.addChild(new ActionMenuItem(null, Messages.get("asignarConjunto"),
                    action -> editor.transferSelectedMode(false, true)));

            menuPanel.addChild(new ActionMenuItem(null, Messages.get("reasignar"),
                    action -> editor.transferSelectedMode(true, false)));

            menuPanel.addChild(new ActionMenuItem(null, Messages.get("reasignarConjunto"),
                    action -> editor.transferSelectedMode(true, true)));

            menuPanel.addChild(new ActionMenuItem(null, Messages.get("copiarLineasDeOtraFicha"),
                    action -> editor
                            .copyToOtherTicket(editor.ticket, (ListField) row.column, editor.currentLine,
                                    editor.afterChange)));
            menuPanel.addChild(new ActionMenuItem(null, Messages.get("duplicar"),
                    action -> {
                        // An empty selection returns without duplicating or refreshing.
                        Vector items = editor.model.getSelectedIds();
                        if (items.isEmpty())
                            return;
                        editor.duplicateLines(editor.ticket, items);
                        view.refresh();
                    }));

            menuPanel.addChild(new ActionMenuItem(null, Messages.get("importar"), action -> {
                // currentLine is read again when the item is clicked, and the import is skipped if
                // it is null or its key is not positive.
                if (editor.currentLine == null || editor.currentLine.longValue() <= 0)
                    return;
                new GenericImporter((ListField) row.column, editor.currentLine);
            }));

            // The menu appears at a fixed offset inside the list views, not at the mouse position.
            menuPanel.showAt(editor.listView.views, 10, 10);
        }
    }
}
