/*
 * Shows the lines of a parent record in two modes, chosen by the language picked in the left-hand
 * SelectionPanel toolbar. With no language picked, a SortableTable filtered by the parent field
 * fills the centre. With a language picked, a CellEditor for that language fills the centre, and
 * for TranslationTable tickets a button on the east side fills empty fields with machine
 * translations. loadLine and the toolbar's change listener run the same rebuild, both keyed on the
 * stored selected line. Editors are cached per language key in entries, and loadLine clears that
 * cache, so canSave, isEditable and hasDirty only see editors opened for the current line.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.compile.SelectionPanel;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.search.WebSearch;
import com.taltetec.G4100.tables.Languages;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TranslationTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.views.ContextMenu;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class ConversationPanel extends TicketLinesBase {
    WatermarkedPanel panel;
    SelectionPanel toolbar;
    ContextMenu host;
    ListField parent;
    ListField node;
    SortableTable messageList;
    /**
     * Maps a language key (its getValue5()) to the CellEditor built for it; filled lazily by
     * showSelection and emptied by loadLine.
     */
    HashMap entries;
    /**
     * Id of the parent record whose lines are shown; while null the table is reset instead of
     * loaded.
     */
    LongValue selected = null;
    ImageButton translateButton;
    boolean translatable;
    
    public ConversationPanel(ContextMenu host, Section ticket, ListField parent, ListField node) {
        this.host = host;
        this.ticket = ticket;
        this.parent = parent;
        this.node = node;
        // True only for a TranslationTable ticket whose node field draws from Languages; it is
        // used only to pick the editor font in showSelection.
        translatable = (ticket instanceof TranslationTable) && (node.getSource() instanceof Languages);
        this.toolbar = new SelectionPanel(new FilterCondition(node));
        // Repeats the rebuild done by loadLine but keeps selected and the entries cache, so
        // switching languages back and forth reuses the same editors and any edits in them.
        this.toolbar.addChangeListener((event) -> {
            // The panel is emptied and the toolbar re-added each time because the centre (and
            // east) content swaps between the table and an editor.
            panel.removeAllChildren();
            panel.addChild(this.toolbar.getPanel(), "West");
            Vector selection = this.toolbar.getSelection();
            if (selection.isEmpty()) {
                panel.addChild(this.messageList.getPanel(), "Center");
                if (this.selected != null) {
                    // Adds a filter restricting the parent field to the selected record to the
                    // vector returned by getSelection, and the table loads with that filter.
                    selection.add(new FilterNode(new FilterCondition(this.parent), this.selected));
                    this.messageList.loadRecords(selection);
                } else {
                    this.messageList.reset();
                }
            } else {
                showSelection(selection);
            }

            // The repaint is queued on the Swing event thread so it runs after the children added
            // above are in place.
            SwingUtilities.invokeLater(() -> {
                this.createUpdateTask().getPanel().updateUI();
            });
        });
        this.panel = new WatermarkedPanel();
        this.panel.setLayout2(new BorderLayout());
        this.panel.addChild(this.toolbar.getPanel(), "West");
        this.messageList = new SortableTable(ticket, false, parent, (first, second) -> {
        }, false);
        this.entries = new HashMap();
        this.panel.addChild(this.messageList.getPanel(), "Center");
        // The translate button exists only for TranslationTable tickets, and showSelection adds it
        // to the panel under the same condition.
        if (ticket instanceof TranslationTable) {
            this.translateButton = new ImageButton(Messages.get("traducir"));
            this.translateButton.addActionListener3((event) -> {
                Vector selection = this.toolbar.getSelection();
                // A click does nothing unless a language is picked and a line has been loaded.
                if (selection.size() > 0 && this.selected != null) {
                    // The language key is read the same way as in showSelection: from the
                    // ReferenceValue in the first FilterNode of the toolbar selection.
                    LongValue language = ((ReferenceValue) ((FilterNode) selection.firstElement()).value).getKey();
                    Vector translatableFields = new Vector();
                    // Collects the parent section's LookupFields with multiple set and TextFields
                    // with trimmed set, in the section's item order.
                    Iterator iterator = ((Section) parent.getSource()).getItems().iterator();

                    while (iterator.hasNext()) {
                        Field field = (Field) iterator.next();
                        if (field instanceof LookupField && ((LookupField) field).multiple) {
                            translatableFields.add(new FilterCondition(field));
                        }

                        if (field instanceof TextField && ((TextField) field).trimmed) {
                            translatableFields.add(new FilterCondition(field));
                        }
                    }

                    // Reads those fields of the selected record; the values come back in the same
                    // order as translatableFields.
                    Vector values = DatabaseSession.getInstance().queryByAgent((Section) parent.getSource(), translatableFields, this.selected);
                    // Finds the editor for this language, which showSelection stores in entries
                    // before it adds the button.
                    Vector columns = ((CellEditor) this.entries.get(language.getValue5())).getColumns();

                    // Only empty target fields are filled with a translation of the source value
                    for (int index = 0; index < values.size(); ++index) {
                        // The i-th queried value is paired with the control of the i-th panel in
                        // the editor's first column, so the editor's field order must match the
                        // query order.
                        if (((BaseField) ((BasePanel) ((Vector) columns.firstElement()).elementAt(index)).getControls().firstElement()).getValue().isEmpty2() && !((Value) values.elementAt(index)).isEmpty2()) {
                            // Translation is requested once for each target that gets filled,
                            // inside the button's action listener.
                            String translated = WebSearch.translateText(((Value) values.elementAt(index)).asText(), language);
                            ((BaseField) ((BasePanel) ((Vector) columns.firstElement()).elementAt(index)).getControls().firstElement()).setValue2(new TextValue(translated));
                        }
                    }
                }

            });
        }

    }
    
    /**
     * Records the line, drops every cached editor together with its unsaved edits, and rebuilds
     * the view; it returns true in every case.
     */
    public boolean loadLine(LongValue line, int index) {
        this.selected = line;
        this.entries.clear();
        this.panel.removeAllChildren();
        this.panel.addChild(this.toolbar.getPanel(), "West");
        Vector selection = this.toolbar.getSelection();
        if (selection.isEmpty()) {
            this.panel.addChild(this.messageList.getPanel(), "Center");
            if (this.selected != null) {
                selection.add(new FilterNode(new FilterCondition(this.parent), this.selected));
                this.messageList.loadRecords(selection);
            } else {
                this.messageList.reset();
            }
        } else {
            showSelection(selection);
        }

        SwingUtilities.invokeLater(() -> {
            this.createUpdateTask().getPanel().updateUI();
        });
        return true;
    }

    /**
     * Expects a non-empty selection whose first element is a FilterNode holding a ReferenceValue.
     */
    private void showSelection(Vector selection) {
        LongValue language = ((ReferenceValue) ((FilterNode) selection.firstElement()).value).getKey();
        // One editor is kept per selected language
        CellEditor editor = (CellEditor) this.entries.computeIfAbsent(language.getValue5(), (key) -> {
            Font font = ThemeManager.bodyFont;
            // The font is fixed when the editor is created: keys 11 and 12 get arabicFont and
            // notoSansFont only when translatable is true, and every other key gets bodyFont.
            if (translatable && language.getValue5() == 11) {
                font = ThemeManager.arabicFont;
            } else if (translatable && language.getValue5() == 12) {
                font = ThemeManager.notoSansFont;
            }

            CellEditor created = new CellEditor(this.host, this.ticket, this.parent, this.node, font);
            // The editor is loaded with the selected line only when it is created; later visits to
            // the same language reuse it as it is.
            created.assignValues(this.selected, language);
            return created;
        });
        // The editor's panel is wrapped in a new ScrollPanel on each call.
        this.panel.addChild(new ScrollPanel(editor.createUpdateTask()), "Center");
        if (this.ticket instanceof TranslationTable) {
            this.panel.addChild(this.translateButton, "East");
        }

    }
    
    @Override
    public boolean canSave() {
        // Returns false at the first cached editor that refuses to save; with no editors cached
        // the result is true.
        Iterator iterator = this.entries.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (!((CellEditor) entry.getValue()).canSave()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean canCancel() {
        return true;
    }

    @Override
    public WatermarkedPanel createUpdateTask() {
        return this.panel;
    }

    @Override
    public boolean isEditable() {
        // True if any cached editor is editable; false when none is cached.
        Iterator iterator = this.entries.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (((CellEditor) entry.getValue()).isEditable()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void refresh() {
    }

    @Override
    public Section getTicket() {
        return this.ticket;
    }

    @Override
    public FilterCondition getSelection() {
        // A new condition on the parent field is built on every call.
        return new FilterCondition(this.parent);
    }
    
    public boolean hasDirty() {
        // True as soon as one cached editor reports pending changes; false when none is cached.
        Iterator iterator = this.entries.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (((CellEditor) entry.getValue()).hasPendingChanges()) {
                return true;
            }
        }

        return false;
    }

    /** Loads the lines of the given record (TicketLinesBase.loadLines), as loadLine does. */
    @Override
    public boolean loadLines(LongValue lineId, int index) {
    	return loadLine(lineId, index);
    }
}
