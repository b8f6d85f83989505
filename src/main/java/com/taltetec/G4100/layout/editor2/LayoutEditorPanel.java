/*
 * Lets a user arrange the fields of one data table into a form layout and stores that layout as
 * line records keyed by `tableModel`. The constructor resolves the table, builds a toolbar above a
 * content area, then calls `rebuildModel` to read the stored lines into an `Arrangement` of
 * sections, named tabs and bottom rows, and `refreshView` to draw it. Every add, delete or move
 * control edits `model` in place and then redraws. `save` deletes the stored lines for the key,
 * writes one record per field and reloads. `builder` keeps the state as loaded, and
 * `permitirCerrar` compares it with `model` to decide whether to offer a save.
 */
package com.taltetec.G4100.layout.editor2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.support.callbacks.CloseGuard;
import com.taltetec.G4100.support.callbacks.DataSource;
import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.ButtonRow;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.picker.PickerField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.field.IdField;
import com.taltetec.G4100.util.CalculationResult;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.TableView;
import com.taltetec.G4100.tables.VistaTablaLineas;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ResultGridPanel;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.TabbedPanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.ToggleButtonPanel;
import com.taltetec.G4100.ui.panels.ToolBarPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.KeyStroke;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

/**
 * Acts as the data source for the field panels it builds, exposing the resolved table through
 * `getFooter`, and as a close guard that can veto closing while edits are unsaved.
 */
public class LayoutEditorPanel implements DataSource, CloseGuard {
    /**
     * The table whose fields are being arranged. It is resolved once in the constructor and passed
     * to `FilterCondition`, the element factory and the field picker.
     */
    AttachmentBaseTable dataSource;
    /**
     * Key of the layout being edited. It selects the table in the constructor, filters the stored
     * lines on load and delete, and is written as the first value of each saved record.
     */
    LongValue tableModel;
    /**
     * The arrangement exactly as last read from storage. It is only replaced by `rebuildModel` and
     * serves as the baseline for the unsaved-changes check.
     */
    Arrangement builder;
    /**
     * Working arrangement built by `builder.copy()`. Every button and menu entry edits it,
     * `refreshView` draws it and `save` writes it.
     */
    Arrangement model;
    WatermarkedPanel rootPanel;
    WatermarkedPanel contentPanel;
    /**
     * While this toggle is selected, `refreshView` leaves out every add button, so only the field
     * panels are shown.
     */
    ToggleButtonPanel previewButton;

    public LayoutEditorPanel(LongValue tableModel) {
        this.tableModel = tableModel;
        Vector conditions = new Vector<>();
        conditions.add(new FilterCondition(TableView.getInstance().getColumn(0)));
        // Looks up `tableModel` by column 0 of `TableView`. Only the first result is used, so an
        // empty result makes `get(0)` throw and construction fails.
        Vector results = DatabaseSession.getInstance().queryByAgent(TableView.getInstance(), conditions, tableModel);
        // The key of that first result names the component that becomes `dataSource`, and the cast
        // requires it to be an `AttachmentBaseTable`.
        this.dataSource = (AttachmentBaseTable) DatabaseSession.getInstance().sessionHelper.findComponentByKey(((ReferenceValue) results.get(0)).getKey());
        ToolBarPanel toolBar = new ToolBarPanel(0);
        ImageButton reloadButton = new ImageButton("recargar.png", ThemeManager.largeSpacing);
        this.previewButton = new ToggleButtonPanel("ver.png", ThemeManager.largeSpacing);
        ImageButton saveButton = new ImageButton("guardar.png", ThemeManager.largeSpacing);
        reloadButton.setTooltip(Messages.get("recargar"));
        this.previewButton.setToolTipText2(Messages.get("previsualizar"));
        saveButton.setTooltip(Messages.get("guardar") + " (F6)");
        // Reload rereads storage before redrawing, so unsaved edits in `model` are discarded.
        reloadButton.addActionListener3(event -> {
            rebuildModel();
            refreshView();
        });
        // Toggling preview only redraws and leaves `model` unchanged.
        this.previewButton.addActionListener5(event -> refreshView());
        saveButton.addActionListener3(event -> save());
        toolBar.addChild(reloadButton);
        toolBar.addChild(this.previewButton);
        toolBar.addChild(saveButton);
        this.contentPanel = new WatermarkedPanel();
        this.contentPanel.setLayout2(new BorderLayout());
        this.rootPanel = new WatermarkedPanel();
        this.rootPanel.setLayout2(new BorderLayout());
        this.rootPanel.addChild(toolBar, "North");
        this.rootPanel.addChild(this.contentPanel, "Center");
        // F6 is registered in the input map for condition 1
        // (`WHEN_ANCESTOR_OF_FOCUSED_COMPONENT`), so it fires while focus is anywhere inside the
        // root panel. The string "F6" links the input-map entry to the action-map entry.
        SaveAction saveAction = new SaveAction(this);
        String keyName = "F6";
        KeyStroke keyStroke = KeyStroke.getKeyStroke(keyName);
        this.rootPanel.getPanel().getInputMap(1).put(keyStroke, keyName);
        this.rootPanel.getPanel().getActionMap().put(keyName, saveAction);
        // `model` must exist before `refreshView` reads it, so the load has to come first.
        rebuildModel();
        refreshView();
    }

    // Loads the saved layout. Each field belongs to a block (main
    // sections, named tabs stored as "@NN" + name, or the bottom rows
    // stored as "@") and to a row inside it; fields with the same block
    // and row index are drawn side by side
    private void rebuildModel() {
        // Seeds the first row of the first section with the id column and the auxiliary field
        // before any stored line is read, so those two fields always lead the layout.
        this.builder = new Arrangement();
        this.builder.sections.add(new Vector());
        ((Vector) this.builder.sections.lastElement()).add(new Vector());
        ((Vector) ((Vector) this.builder.sections.lastElement()).lastElement())
                .add(new FilterCondition(this.dataSource.getIdColumn()));
        ((Vector) ((Vector) this.builder.sections.lastElement()).lastElement())
                .add(new FilterCondition(this.dataSource.getAuxiliaryField()));
        // Reads columns 1, 7 and 8, which arrive as `row.get(0)` (the field), `row.get(1)` (the
        // block text) and `row.get(2)` (the row index).
        Vector selectColumns = new Vector<>();
        selectColumns.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getColumn(1)));
        selectColumns.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getColumn(7)));
        selectColumns.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getColumn(8)));
        Vector filters = new Vector<>();
        // Limits the query to lines that belong to this layout.
        filters.add(
                new FilterNode(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getColumn(0)), this.tableModel));
        // Sorts by block, then row, then column 9 and id. Lines of one block and row therefore
        // arrive together and in column order, which the grouping below needs because it compares
        // each line only with the previous kept one.
        Vector orderColumns = new Vector<>();
        orderColumns.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getColumn(7)));
        orderColumns.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getColumn(8)));
        orderColumns.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getColumn(9)));
        orderColumns.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getIdColumn()));
        Vector orderDirections = new Vector<>();
        orderDirections.add(SortOrder.ASCENDING);
        orderDirections.add(SortOrder.ASCENDING);
        orderDirections.add(SortOrder.ASCENDING);
        orderDirections.add(SortOrder.ASCENDING);
        Vector resultRows = DatabaseSession.getInstance().queryWithLists(VistaTablaLineas.getVistaTablaLineas(),
                selectColumns, filters, 0, orderColumns, orderDirections, false, false);
        // `previousGroup` and `previousLevel` hold the block and row of the last kept line. A line
        // joins the current row only when both match, starts a new row when only the block
        // matches, and otherwise opens a new block.
        String previousGroup = "";
        int previousLevel = 0;
        // Each result row is a Vector of the three selected values.
        for (Vector row : (Vector<Vector>) resultRows) {
            FilterCondition condition = new FilterCondition(this.dataSource,
                    (TextValue) row.get(0));
            // Skips lines whose field cannot be resolved, lines that report a required column, id
            // and code fields, and the table's own `getTablaColumn` column when `dataSource` is a
            // `BaseTable`. Skipped lines also leave the previous block and row unchanged.
            if (condition.column != null && !condition.hasRequiredColumn()
                    && !(condition.column instanceof IdField)
                    && !(condition.column instanceof CodeField)
                    && (!(this.dataSource instanceof BaseTable)
                    || condition.column != ((BaseTable) this.dataSource).getTablaColumn())) {
                String group = ((Value) row.get(1)).asText();
                // The row value must hold an `Integer`, otherwise the cast throws.
                int level = (Integer) ((Value) row.get(2)).getValue();
                if (!group.startsWith("@")) {
                    // Regular section
                    if (level == previousLevel && group.equals(previousGroup)) {
                        ((Vector) ((Vector) this.builder.sections.lastElement()).lastElement())
                                .add(condition);
                    } else if (group.equals(previousGroup)) {
                        ((Vector) this.builder.sections.lastElement()).add(new Vector());
                        ((Vector) ((Vector) this.builder.sections.lastElement()).lastElement())
                                .add(condition);
                    } else {
                        // Example: lines (block "1", row 0, a), ("1", 0, b), ("1", 1, c), ("2", 0,
                        // d) give a section with rows [a, b] and [c], followed by a new section
                        // [d].
                        this.builder.sections.add(new Vector());
                        ((Vector) this.builder.sections.lastElement()).add(new Vector());
                        ((Vector) ((Vector) this.builder.sections.lastElement()).lastElement())
                                .add(condition);
                    }
                } else if (group.length() == 1) {
                    // Plain row at the bottom
                    if (group.equals(previousGroup) && level == previousLevel) {
                        ((Vector) this.builder.rows.lastElement()).add(condition);
                    } else {
                        // Bottom rows form a flat list with no section level, so each change of
                        // row index starts a new row.
                        this.builder.rows.add(new Vector());
                        ((Vector) this.builder.rows.lastElement()).add(condition);
                    }
                } else {
                    // Tab stored as "@NN" + name
                    if (!group.equals(previousGroup)) {
                        // By default the tab name is everything after "@".
                        String name = group.substring(1);
                        // Drops two leading digits when present. "@03Notes" becomes "Notes", while
                        // "@x" keeps the name "x".
                        if (group.length() > 2 && Pattern.matches("\\d{2}", group.substring(1, 3))) {
                            name = group.substring(3);
                        }
                        // A tab is stored as a pair of its name and its list of rows, and it
                        // starts with one row holding this field.
                        this.builder.namedGroups.add(new CalculationResult(name, new Vector<>()));
                        ((Vector) ((CalculationResult) this.builder.namedGroups.lastElement()).getSecond())
                                .add(new Vector());
                        ((Vector) ((Vector) ((CalculationResult) this.builder.namedGroups.lastElement()).getSecond())
                                .lastElement()).add(condition);
                    } else if (level != previousLevel) {
                        ((Vector) ((CalculationResult) this.builder.namedGroups.lastElement()).getSecond())
                                .add(new Vector());
                        ((Vector) ((Vector) ((CalculationResult) this.builder.namedGroups.lastElement()).getSecond())
                                .lastElement()).add(condition);
                    } else {
                        ((Vector) ((Vector) ((CalculationResult) this.builder.namedGroups.lastElement()).getSecond())
                                .lastElement()).add(condition);
                    }
                }
                // Only kept lines update the markers that the next line is compared against.
                previousGroup = group;
                previousLevel = level;
            }
        }
        // From here on, edits go to `model`, and `builder` stays as the comparison baseline.
        this.model = this.builder.copy();
    }

    /**
     * Redraws the whole content area from `model`. Every edit handler calls it after changing
     * `model`.
     */
    private void refreshView() {
        // Runs the Swing work on the event dispatch thread, and a call made from inside a button
        // handler only queues the redraw for after the handler returns.
        SwingUtilities.invokeLater(() -> {
            // Clears the previous drawing first, otherwise each redraw would stack a new layout on
            // top of the old one.
            LayoutEditorPanel.this.contentPanel.removeAllChildren();
            WatermarkedPanel grid = new WatermarkedPanel();
            grid.setLayout2(new GridBagLayout());
            // This is the model's own list, so the new-section handler below appends straight into
            // `model`.
            Vector sections = LayoutEditorPanel.this.model.sections;
            for (int sectionIndex = 0; sectionIndex < sections.size(); sectionIndex++) {
                final Vector section = (Vector) sections.get(sectionIndex);
                Vector rowBlocks = new Vector<>();
                for (final Vector row : (Vector<Vector>) section) {
                    // `buildRows` returns one panel per field in this row.
                    rowBlocks.add(buildRows(row));
                    // Disables the first control of each field panel, so the fields are shown but
                    // cannot take input in the editor.
                    for (BasePanel block : (Vector<BasePanel>) rowBlocks.lastElement())
                        ((BaseField) block.getControls().firstElement()).setEnabled3(false);
                    // In edit mode each row ends with a button that appends a picked field to that
                    // row. `row` is the model's own row Vector, so adding to it edits `model`
                    // directly.
                    if (!previewButton.isSelected3())
                        ((Vector) rowBlocks.lastElement()).add(
                                new ButtonRow("nuevo.png", ThemeManager.mediumSpacing, Messages.get("campo"), ev -> {
                                    FilterCondition condition = LayoutEditorPanel.this.pickField();
                                    if (condition != null) {
                                        // The duplicate check covers the whole model (sections,
                                        // tabs and bottom rows), so a field can be placed at most
                                        // once.
                                        if (LayoutEditorPanel.this.model.contains(condition)) {
                                            Dialogs.showError(Messages.get("duplicado"));
                                        } else {
                                            row.add(condition);
                                            LayoutEditorPanel.this.refreshView();
                                        }
                                    }
                                }));
                }
                if (!previewButton.isSelected3()) {
                    // "New column" button adds a new row at the end of the section
                    rowBlocks.add(new Vector());
                    ((Vector) rowBlocks.lastElement()).add(
                            new ButtonRow("nuevo.png", ThemeManager.mediumSpacing, Messages.get("columna"), ev -> {
                                FilterCondition condition = LayoutEditorPanel.this.pickField();
                                if (condition != null) {
                                    if (LayoutEditorPanel.this.model.contains(condition)) {
                                        Dialogs.showError(Messages.get("duplicado"));
                                    } else {
                                        section.add(new Vector());
                                        ((Vector) section.lastElement()).add(condition);
                                        LayoutEditorPanel.this.refreshView();
                                    }
                                }
                            }));
                }
                // Each section becomes one grid row at `gridy` = `sectionIndex`, with weightx 1.0
                // so it stretches across the width and weighty 0 so sections stack at their
                // natural height.
                grid.addChild(
                        new ResultGridPanel(rowBlocks),
                        new GridBagConstraints(0, sectionIndex, 1, 1, 1.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            }
            if (!previewButton.isSelected3())
                // "New section" button adds a section at the end
                grid.addChild((ComponentPanel) new ButtonRow("nuevo.png", ThemeManager.mediumSpacing, Messages.get("zona"), ev -> {
                    FilterCondition condition = LayoutEditorPanel.this.pickField();
                    if (condition != null) {
                        if (LayoutEditorPanel.this.model.contains(condition)) {
                            Dialogs.showError(Messages.get("duplicado"));
                        } else {
                            sections.add(new Vector());
                            ((Vector) sections.lastElement()).add(new Vector());
                            ((Vector) ((Vector) sections.lastElement()).lastElement()).add(condition);
                            LayoutEditorPanel.this.refreshView();
                        }
                    }
                }).getComponents().firstElement(),
                        new GridBagConstraints(0, sections.size(), 1, 1, 1.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0,
                                0));
            // Sections go at the top inside a scroll panel, tabs fill the centre, and bottom rows
            // go at the bottom.
            contentPanel.addChild(new ScrollPanel(grid), "North");
            // Handler for adding a tab: it picks a field, asks for a name, and on answer 0 adds a
            // tab whose single row holds that field.
            TabbedPanel tabs = new TabbedPanel(ev -> {
                FilterCondition condition = LayoutEditorPanel.this.pickField();
                if (condition != null)
                    if (LayoutEditorPanel.this.model.contains(condition)) {
                        Dialogs.showError(Messages.get("duplicado"));
                    } else {
                        TextFieldPanel nameField = new TextFieldPanel(20);
                        if (Dialogs.confirmPanel(nameField, Messages.get("pestana")) == 0) {
                            Vector newSection = new Vector<>();
                            newSection.add(new Vector());
                            ((Vector) newSection.lastElement()).add(condition);
                            LayoutEditorPanel.this.model.namedGroups.add(new CalculationResult(nameField.getText5(),
                                    newSection));
                            LayoutEditorPanel.this.refreshView();
                        }
                    }
            });
            // Each named group becomes a tab titled with its stored name and gets the same per-row
            // and new-row buttons as a section.
            for (CalculationResult group : (Vector<CalculationResult>) LayoutEditorPanel.this.model.namedGroups) {
                Vector groupBlocks = new Vector<>();
                for (final Vector groupRow : (Vector<Vector>) group.getSecond()) {
                    groupBlocks.add(buildRows(groupRow));
                    for (BasePanel block : (Vector<BasePanel>) groupBlocks.lastElement())
                        ((BaseField) block.getControls().firstElement()).setEnabled3(false);
                    if (!previewButton.isSelected3())
                        ((Vector) groupBlocks.lastElement()).add(
                                new ButtonRow("nuevo.png", ThemeManager.mediumSpacing, Messages.get("campo"), ev -> {
                                    FilterCondition condition = LayoutEditorPanel.this.pickField();
                                    if (condition != null) {
                                        if (LayoutEditorPanel.this.model.contains(condition)) {
                                            Dialogs.showError(Messages.get("duplicado"));
                                        } else {
                                            groupRow.add(condition);
                                            LayoutEditorPanel.this.refreshView();
                                        }
                                    }
                                }));
                }
                if (!previewButton.isSelected3()) {
                    groupBlocks.add(new Vector());
                    ((Vector) groupBlocks.lastElement()).add(
                            new ButtonRow("nuevo.png", ThemeManager.mediumSpacing, Messages.get("columna"), ev -> {
                                FilterCondition condition = LayoutEditorPanel.this.pickField();
                                if (condition != null) {
                                    if (LayoutEditorPanel.this.model.contains(condition)) {
                                        Dialogs.showError(Messages.get("duplicado"));
                                    } else {
                                        ((Vector) group.getSecond()).add(new Vector());
                                        ((Vector) ((Vector) group.getSecond()).lastElement()).add(condition);
                                        LayoutEditorPanel.this.refreshView();
                                    }
                                }
                            }));
                }
                ResultGridPanel groupPanel = new ResultGridPanel(groupBlocks);
                // The title is the name without any "@NN" prefix, because `rebuildModel` strips
                // the prefix and `save` regenerates it.
                tabs.addTab2((String) group.getFirst(), groupPanel);
            }
            contentPanel.addChild(tabs, "Center");
            Vector plainBlocks = new Vector<>();
            // Bottom rows are drawn like section rows but all sit in one grid with no section
            // level.
            for (Vector plainRow : (Vector<Vector>) LayoutEditorPanel.this.model.rows) {
                plainBlocks.add(buildRows(plainRow));
                for (BasePanel block : (Vector<BasePanel>) plainBlocks.lastElement())
                    ((BaseField) block.getControls().firstElement()).setEnabled3(false);
                if (!previewButton.isSelected3())
                    ((Vector) plainBlocks.lastElement()).add(
                            new ButtonRow("nuevo.png", ThemeManager.mediumSpacing, Messages.get("campo"), ev -> {
                                FilterCondition condition = LayoutEditorPanel.this.pickField();
                                if (condition != null) {
                                    if (LayoutEditorPanel.this.model.contains(condition)) {
                                        Dialogs.showError(Messages.get("duplicado"));
                                    } else {
                                        plainRow.add(condition);
                                        LayoutEditorPanel.this.refreshView();
                                    }
                                }
                            }));
            }
            if (!previewButton.isSelected3()) {
                // "New column" button adds a new bottom row
                plainBlocks.add(new Vector());
                ((Vector) plainBlocks.lastElement()).add(
                        new ButtonRow("nuevo.png", ThemeManager.mediumSpacing, Messages.get("columna"), ev -> {
                            FilterCondition condition = LayoutEditorPanel.this.pickField();
                            if (condition != null) {
                                if (LayoutEditorPanel.this.model.contains(condition)) {
                                    Dialogs.showError(Messages.get("duplicado"));
                                } else {
                                    // Appends a new bottom row holding the picked field.
                                    LayoutEditorPanel.this.model.rows.add(new Vector());
                                    ((Vector) LayoutEditorPanel.this.model.rows.lastElement()).add(condition);
                                    LayoutEditorPanel.this.refreshView();
                                }
                            }
                        }));
            }
            ResultGridPanel rowsPanel = new ResultGridPanel(plainBlocks);
            contentPanel.addChild(rowsPanel, "South");
            // Forces Swing to lay out and repaint after the children were replaced.
            contentPanel.getPanel().updateUI();
        });
    }

    // Replaces the stored layout lines with the current arrangement
    final void save() {
        // Deletes every stored line for this layout before writing, so rows, tabs or fields that
        // were removed from `model` disappear from storage.
        Vector conditions = new Vector<>();
        conditions.add(new FilterNode(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getColumn(0)),
                this.tableModel));
        DatabaseSession.getInstance().removeRecords(VistaTablaLineas.getVistaTablaLineas(), conditions);
        // The order of these columns matches the order of values in each record: layout key,
        // field, block, row, column.
        Vector keyColumns = new Vector<>();
        keyColumns.add(VistaTablaLineas.getVistaTablaLineas().getColumn(0));
        keyColumns.add(VistaTablaLineas.getVistaTablaLineas().getColumn(1));
        keyColumns.add(VistaTablaLineas.getVistaTablaLineas().getColumn(7));
        keyColumns.add(VistaTablaLineas.getVistaTablaLineas().getColumn(8));
        keyColumns.add(VistaTablaLineas.getVistaTablaLineas().getColumn(9));
        Vector records = new Vector<>();
        // Section 0 is written with an empty block text and each later section with its index as
        // text, so the third section gets block "2". On reload, different block texts become
        // separate sections.
        Vector sections = this.model.sections;
        for (int sectionIndex = 0; sectionIndex < sections.size(); sectionIndex++) {
            Vector section = (Vector) sections.get(sectionIndex);
            for (int rowIndex = 0; rowIndex < section.size(); rowIndex++) {
                Vector row = (Vector) section.get(rowIndex);
                for (int colIndex = 0; colIndex < row.size(); colIndex++) {
                    // One record is written per field, with its row index and its column position
                    // inside that row.
                    records.add(new Vector());
                    ((Vector) records.lastElement()).add(this.tableModel);
                    ((Vector) records.lastElement()).add(((FilterCondition) row.get(colIndex)).toValue());
                    if (sectionIndex == 0)
                        ((Vector) records.lastElement()).add(new TextValue(""));
                    else
                        ((Vector) records.lastElement()).add(new TextValue(String.valueOf(sectionIndex)));
                    ((Vector) records.lastElement()).add(new IntValue(rowIndex));
                    ((Vector) records.lastElement()).add(new IntValue(colIndex));
                }
            }
        }
        // Tabs are written as "@", the two-digit tab index and the name. Tab 3 named "Notes"
        // becomes "@03Notes", so the load sort restores tab order and `rebuildModel` strips the
        // prefix again.
        Vector groups = this.model.namedGroups;
        for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
            CalculationResult group = (CalculationResult) groups.get(groupIndex);
            Vector groupSections = (Vector) group.getSecond();
            for (int rowIndex = 0; rowIndex < groupSections.size(); rowIndex++) {
                Vector groupRow = (Vector) groupSections.get(rowIndex);
                for (int colIndex = 0; colIndex < groupRow.size(); colIndex++) {
                    records.add(new Vector());
                    ((Vector) records.lastElement()).add(this.tableModel);
                    ((Vector) records.lastElement()).add(((FilterCondition) groupRow.get(colIndex)).toValue());
                    ((Vector) records.lastElement()).add(new TextValue("@" + String.format("%02d", Integer.valueOf(groupIndex)) + (String) group.getFirst()));
                    ((Vector) records.lastElement()).add(new IntValue(rowIndex));
                    ((Vector) records.lastElement()).add(new IntValue(colIndex));
                }
            }
        }
        // Bottom rows all share the block text "@", and only the row index separates them.
        Vector plainRows = this.model.rows;
        for (int rowIndex = 0; rowIndex < plainRows.size(); rowIndex++) {
            Vector row = (Vector) plainRows.get(rowIndex);
            for (int colIndex = 0; colIndex < row.size(); colIndex++) {
                records.add(new Vector());
                ((Vector) records.lastElement()).add(this.tableModel);
                ((Vector) records.lastElement()).add(((FilterCondition) row.get(colIndex)).toValue());
                ((Vector) records.lastElement()).add(new TextValue("@"));
                ((Vector) records.lastElement()).add(new IntValue(rowIndex));
                ((Vector) records.lastElement()).add(new IntValue(colIndex));
            }
        }
        // Writes all records, then reloads so `builder` and `model` both reflect what was stored
        // and the unsaved-changes check sees no difference.
        DatabaseSession.getInstance().queryAll(VistaTablaLineas.getVistaTablaLineas(), keyColumns, records, false);
        rebuildModel();
        refreshView();
    }

    /**
     * Shows a picker over `dataSource` in a confirm dialog. Returns null when the dialog answer is
     * not 0, or when the chosen field reports a required column, or is a `CodeField` with empty
     * criteria. Otherwise it returns the picker's selection, which may itself be null.
     */
    private FilterCondition pickField() {
        PickerField picker = new PickerField(this.dataSource, false);
        if (Dialogs.confirmPanel(picker.getContainer(),
                Messages.format("seleccionar1", new String[]{Messages.get("campo")})) == 0) {
            FilterCondition selected = picker.getSelected();
            if (selected != null && (selected.hasRequiredColumn()
                    || selected.criteria.getElements().isEmpty() && selected.column instanceof CodeField))
                return null;
            return selected;
        }
        return null;
    }

    // Builds a row of field panels, adding menu entries to the labels for
    // deleting/moving each field
    private Vector buildRows(Vector fields) {
        // The element factory builds one panel per field, using this editor as their data source.
        Vector blocks = ElementFactory.createElements(fields, this);
        // Set once a `CodeField` with empty criteria has been met and kept for later blocks.
        // Example: with blocks [code, a, b], the code field gets no menu, `a` at index 1 gets no
        // move-up entry because 1 > 1 is false, and `b` gets one. Without the code field, index 1
        // would get it.
        boolean insertAtIndex1 = false;
        for (int blockIndex = 0; blockIndex < blocks.size(); blockIndex++) {
            BasePanel block = (BasePanel) blocks.get(blockIndex);
            Vector labels = block.getLabels();
            // Panels without controls have no field context and get no menu.
            if (block.getControls().isEmpty())
                continue;
            final FilterCondition condition = ((BaseField) block.getControls().firstElement()).getContext();
            for (int labelIndex = 0; labelIndex < labels.size(); labelIndex++) {
                HelpLabel helpLabel = (HelpLabel) labels.get(labelIndex);
                // The label popups are cleared and refilled on every build, so entries never
                // accumulate across redraws.
                helpLabel.helpPopup.clear();
                if (condition.criteria.getElements().isEmpty()
                        && (condition.column instanceof CodeField))
                    insertAtIndex1 = true;
                else {
                    // The delete entry removes this field from wherever it sits in `model`.
                    helpLabel.helpPopup.addItem(
                            new ActionMenuItem(null, Messages.get("borrar"), ev -> {
                                LayoutEditorPanel.this.model.removeElement(condition);
                                LayoutEditorPanel.this.refreshView();
                            }));
                    if ((insertAtIndex1 && blockIndex > 1)
                            || (!insertAtIndex1 && blockIndex > 0))
                        helpLabel.helpPopup.addItem(new ActionMenuItem(null, Messages.get("subir"), ev -> {
                            LayoutEditorPanel.this.model.moveBackward(condition);
                            LayoutEditorPanel.this.refreshView();
                        }));
                    // Move-down is offered on every block except the last one in the row.
                    if (blockIndex < blocks.size() - 1)
                        helpLabel.helpPopup.addItem(new ActionMenuItem(null, Messages.get("bajar"), ev -> {
                            LayoutEditorPanel.this.model.moveForward(condition);
                            LayoutEditorPanel.this.refreshView();
                        }));
                }
            }
        }
        return blocks;
    }

    @Override
    public boolean permitirCerrar(boolean confirm) {
        // Asks only when `confirm` is true and `model` no longer equals `builder`. Answers 2 or -1
        // keep the editor open, 0 saves and then closes, and any other answer closes without
        // saving.
        if (confirm && !this.builder.equals(this.model)) {
            int answer = Dialogs.confirmText(
                    Messages.get("hayCambiosSinGuardarDeseaGuardarAntesDeContinuar"),
                    Messages.get("formatos"));
            if (answer == 2 || answer == -1)
                return false;
            if (answer == 0)
                save();
        }
        return true;
    }
    /**
     * The outer panel, holding the toolbar on top and the content area below, with F6 bound to
     * save.
     */
    public WatermarkedPanel getRootPanel() {
        return this.rootPanel;
    }

    /**
     * The view editor's window panel, as the desktop frames open it.
     */
    public WatermarkedPanel getPanel() {
        return getRootPanel();
    }

    @Override
    public LongValue getHeader() {
        // Always returns null for the header value.
        return null;
    }

    @Override
    public AttachmentBaseTable getFooter() {
        // Gives the field panels the table being arranged.
        return this.dataSource;
    }
}
