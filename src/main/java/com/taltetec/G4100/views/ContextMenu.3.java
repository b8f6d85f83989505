package com.taltetec.G4100.views;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.app.contracts.CloseGuard;
import com.taltetec.G4100.app.contracts.DataSource;
import com.taltetec.G4100.app.data.DatabaseSession;
import com.taltetec.G4100.app.editor.ArticleEditor;
import com.taltetec.G4100.app.editor.CellEditor;
import com.taltetec.G4100.app.editor.ConversationPanel;
import com.taltetec.G4100.app.editor.JournalEntryPanel;
import com.taltetec.G4100.app.editor.LineEditor;
import com.taltetec.G4100.app.editor.LineEditor2;
import com.taltetec.G4100.app.editor.LineItemsController;
import com.taltetec.G4100.app.editor.ListEditor;
import com.taltetec.G4100.app.editor.MessageComposerPanel;
import com.taltetec.G4100.app.editor.PurchaseLineEditor;
import com.taltetec.G4100.app.editor.SaleLineEditor;
import com.taltetec.G4100.app.editor.SalesLineEditor;
import com.taltetec.G4100.app.editor.SalesLineEditor2;
import com.taltetec.G4100.app.editor.SalesLineEditor3;
import com.taltetec.G4100.app.editor.SignatureEditor;
import com.taltetec.G4100.app.editor.TicketLinesBase;
import com.taltetec.G4100.app.editor.WeighingActionDialog;
import com.taltetec.G4100.app.form.controls.CodeSearchPanel;
import com.taltetec.G4100.app.form.controls.FieldControl;
import com.taltetec.G4100.app.form.controls.RecordSearchPanel;
import com.taltetec.G4100.app.form.layout.InfoPanel;
import com.taltetec.G4100.model.expr.FilterNode;
import com.taltetec.G4100.model.fields.ListField;
import com.taltetec.G4100.model.filter.FilterCondition;
import com.taltetec.G4100.model.filter.FilterList;
import com.taltetec.G4100.model.tables.AgentTable;
import com.taltetec.G4100.model.tables.AttachmentBaseTable;
import com.taltetec.G4100.model.tables.CertificatesTable;
import com.taltetec.G4100.model.tables.ConsumptionLine;
import com.taltetec.G4100.model.tables.CreditorsTable;
import com.taltetec.G4100.model.tables.DocumentEntity;
import com.taltetec.G4100.model.tables.DocumentLines;
import com.taltetec.G4100.model.tables.DocumentoComercial;
import com.taltetec.G4100.model.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.model.tables.IncidentContactTable;
import com.taltetec.G4100.model.tables.IncidentModule;
import com.taltetec.G4100.model.tables.IncidentObservationTable;
import com.taltetec.G4100.model.tables.InternalIncidentNoteTable;
import com.taltetec.G4100.model.tables.Intervenciones;
import com.taltetec.G4100.model.tables.InterventionLines;
import com.taltetec.G4100.model.tables.InventoryCountLines;
import com.taltetec.G4100.model.tables.InventoryCountTable;
import com.taltetec.G4100.model.tables.InvoiceExpenseLines;
import com.taltetec.G4100.model.tables.JournalEntries;
import com.taltetec.G4100.model.tables.Kit;
import com.taltetec.G4100.model.tables.KitLines;
import com.taltetec.G4100.model.tables.ManufacturingLines;
import com.taltetec.G4100.model.tables.ManufacturingTable;
import com.taltetec.G4100.model.tables.OpenTabTable;
import com.taltetec.G4100.model.tables.ProveedorTable;
import com.taltetec.G4100.model.tables.PublicIncidentNoteTable;
import com.taltetec.G4100.model.tables.PurchaseDocumentLineTable;
import com.taltetec.G4100.model.tables.ResourceRental;
import com.taltetec.G4100.model.tables.SalesDocument;
import com.taltetec.G4100.model.tables.Signatures;
import com.taltetec.G4100.model.tables.TankCountLines;
import com.taltetec.G4100.model.tables.TankCountTable;
import com.taltetec.G4100.model.tables.TransportistaTable;
import com.taltetec.G4100.model.values.FieldValue;
import com.taltetec.G4100.model.values.TextValue;
import com.taltetec.G4100.ui.panels.TabbedListPanel;
import java.util.HashSet;
import java.util.Vector;

/**
 * Builds the related-record tabs for one source table from the per-user entries stored in the
 * open-tab table. It passes itself to every editor it creates as that editor's data source.
 */
public class ContextMenu implements DataSource, CloseGuard {
    AttachmentBaseTable source;
    TabbedListPanel panel;
    Vector<FieldControl> actions;
    FieldValue currentValue;

    // Adds one tab per related table whose "table+key" entry is stored in the open-tab table.
    // Returns false when no entry is stored at all.
    protected boolean collectActions(final Vector<String> titles, final Vector<Vector<Vector<InfoPanel>>> panelRows) {
        // Only column 3 of the open-tab table is selected, so each returned record holds that one
        // value at position 0.
        final var filter = new Vector<FilterCondition>();
        filter.add(new FilterCondition(OpenTabTable.getInstance().getColumn(3)));

        final var conditions = new Vector<FilterNode>();
        // Entries are scoped to this source table's name and to the connected user's key, so
        // another user's entries never open tabs here.
        conditions.add(new FilterNode(new FilterCondition(OpenTabTable.getInstance().getColumn(0)), new TextValue(this.source.getTableName())));
        conditions.add(new FilterNode(new FilterCondition(OpenTabTable.getInstance().getColumn(1)), Aplicacion.connectionState.getUserKey()));

        final var records = DatabaseSession.current().select(OpenTabTable.getInstance(), filter, conditions);

        // False means no entry is stored. True with zero tabs means entries exist but none
        // matched.
        if (records.size() == 0) {
            return false;
        }

        // A set, so duplicate entries collapse. Each link can still yield at most one tab.
        final var values = new HashSet<String>();

        for (int index = 0; index < records.size(); index++) {
            final var value = records.elementAt(index).elementAt(0).asText();

            // An empty entry means no tab is to be opened
            if (value.isEmpty()) {
                // This returns before any tab is added, even if other entries were already read,
                // and the caller still gets true.
                return true;
            }

            values.add(value);
        }

        final var columns = this.source.getLinks();
        var customOrder = 0;

        for (int index = 0; index < columns.size(); index++) {
            // Only links of level 2 or more qualify. Visible links to AgentTable, ProveedorTable,
            // CreditorsTable or TransportistaTable are skipped, but hidden links to them are kept.
            if (columns.elementAt(index).table.getLevel() >= 2 &&
                    (!columns.elementAt(index).visible ||
                            (!(columns.elementAt(index).table instanceof AgentTable) && !(columns.elementAt(index).table instanceof ProveedorTable) &&
                                    !(columns.elementAt(index).table instanceof CreditorsTable) && !(columns.elementAt(index).table instanceof TransportistaTable)))) {
                final var condition = new FilterCondition(columns.elementAt(index).key);

                // The entry must read as table name, "+", then the key condition's text. For a
                // table named "Lines" whose key renders as "12", the stored entry is "Lines+12".
                if (values.contains(columns.elementAt(index).table.getTableName() + "+" + condition.toValue().asText())) {
                    // The chain is order-sensitive and the first match wins. DocumentLines opens
                    // SalesLineEditor2 when owned by DocumentoComercial, and WeighingActionDialog
                    // only when owned by CertificatesTable. ResourceRental matches whatever the
                    // owner.
                    TicketLinesBase editor;

                    if (columns.elementAt(index).table instanceof DocumentLines && columns.elementAt(index).key.getOwner() instanceof DocumentoComercial) {
                        editor = new SalesLineEditor2((DocumentLines) columns.elementAt(index).table, this);
                    } else if (columns.elementAt(index).table instanceof PurchaseDocumentLineTable && columns.elementAt(index).key.getOwner() instanceof SalesDocument) {
                        editor = new PurchaseLineEditor((PurchaseDocumentLineTable) columns.elementAt(index).table, this);
                    } else if ((columns.elementAt(index).table instanceof InternalIncidentNoteTable || columns.elementAt(index).table instanceof PublicIncidentNoteTable ||
                            columns.elementAt(index).table instanceof IncidentObservationTable) && columns.elementAt(index).key.getOwner() instanceof IncidentModule) {
                        editor = new ArticleEditor(columns.elementAt(index).table, this);
                    } else if (columns.elementAt(index).table instanceof com.taltetec.G4100.model.tables.LedgerEntry && columns.elementAt(index).key.getOwner() instanceof JournalEntries) {
                        // This branch requires this object to be a JournalView; otherwise the cast
                        // throws ClassCastException.
                        editor = new JournalEntryPanel((JournalView) this);
                    } else if (columns.elementAt(index).table instanceof ManufacturingLines && columns.elementAt(index).key.getOwner() instanceof ManufacturingTable) {
                        editor = new LineItemsController(this);
                    } else if (columns.elementAt(index).table instanceof KitLines && columns.elementAt(index).key.getOwner() instanceof Kit) {
                        editor = new SalesLineEditor3(this);
                    } else if (columns.elementAt(index).table instanceof InventoryCountLines && columns.elementAt(index).key.getOwner() instanceof InventoryCountTable) {
                        editor = new LineEditor2(this);
                    } else if (columns.elementAt(index).table instanceof TankCountLines && columns.elementAt(index).key.getOwner() instanceof TankCountTable) {
                        editor = new SalesLineEditor(this);
                    } else if (columns.elementAt(index).table instanceof Signatures && columns.elementAt(index).key.getOwner() instanceof DocumentEntity) {
                        // The callback refreshes this view whenever the editor fires it.
                        editor = new SignatureEditor(this, columns.elementAt(index).table, columns.elementAt(index).key, event -> ContextMenu.this.refresh());
                    } else if (columns.elementAt(index).table instanceof InvoiceExpenseLines && columns.elementAt(index).key.getOwner() instanceof ExpenseInvoiceTable) {
                        editor = new LineEditor(this);
                    } else if (columns.elementAt(index).table instanceof IncidentContactTable && columns.elementAt(index).key.getOwner() instanceof IncidentModule) {
                        editor = new MessageComposerPanel(this);
                    } else if (columns.elementAt(index).table instanceof DocumentLines && columns.elementAt(index).key.getOwner() instanceof CertificatesTable) {
                        editor = new WeighingActionDialog(this, columns.elementAt(index).table, columns.elementAt(index).key, event -> ContextMenu.this.refresh());
                    } else if (columns.elementAt(index).table instanceof ResourceRental) {
                        editor = new com.taltetec.G4100.app.editor.LineEditor3(this, columns.elementAt(index).table, new FilterCondition(columns.elementAt(index).key),
                                event -> ContextMenu.this.refresh());
                    } else if (columns.elementAt(index).table instanceof ConsumptionLine && columns.get(index).key.getOwner() instanceof ManufacturingTable) {
                        editor = new SaleLineEditor(this);
                    } else if (columns.elementAt(index).visible) {
                        if (columns.elementAt(index).parentColumn != null) {
                            editor = new ConversationPanel(this, columns.elementAt(index).table, columns.elementAt(index).key, columns.elementAt(index).parentColumn);
                        } else {
                            editor = new CellEditor(this, columns.elementAt(index).table, columns.elementAt(index).key, null);
                        }
                    } else {
                        editor = new ListEditor(this, columns.elementAt(index).table, new FilterCondition(columns.elementAt(index).key), event -> ContextMenu.this.refresh());
                    }

                    // These editors are appended; all others are placed first, in the order found
                    if (editor instanceof MessageComposerPanel || editor instanceof CellEditor || editor instanceof ConversationPanel ||
                            (editor instanceof ListEditor && !(this.source instanceof Intervenciones && columns.elementAt(index).table instanceof InterventionLines))) {
                        // Each tab is one row holding a single InfoPanel with an empty label.
                        // selectedIndex records the tab's position at the moment it is added.
                        titles.add(columns.elementAt(index).title);
                        panelRows.add(new Vector<Vector<InfoPanel>>());
                        panelRows.lastElement().add(new Vector<InfoPanel>());
                        panelRows.lastElement().lastElement().add(new InfoPanel("", editor));
                        editor.selectedIndex = titles.size() - 1;

                        this.attachItem(editor);
                    } else {
                        // customOrder counts the tabs placed in front, so inserting at it keeps
                        // them in discovery order ahead of appended ones. With two front tabs
                        // already, the third goes to index 2.
                        titles.insertElementAt(columns.elementAt(index).title, customOrder);
                        panelRows.insertElementAt(new Vector<Vector<InfoPanel>>(), customOrder);
                        panelRows.elementAt(customOrder).add(new Vector<InfoPanel>());
                        panelRows.elementAt(customOrder).lastElement().add(new InfoPanel("", editor));
                        editor.selectedIndex = customOrder;

                        this.attachItem(editor);
                        customOrder += 1;
                    }
                }

                // Nested tabs are checked for every qualifying link, whether or not the link's own
                // tab opened. Only hidden references of level 2 or more count.
                final var references = columns.elementAt(index).table.getLinks();

                for (int referenceIndex = 0; referenceIndex < references.size(); referenceIndex++) {
                    if (references.elementAt(referenceIndex).table.getLevel() >= 2 && !references.elementAt(referenceIndex).visible) {
                        // Combines the link's key with the reference's key fixed to true. Its text
                        // forms the part of the entry after "table+".
                        final var booleanCondition = new FilterCondition(columns.elementAt(index).key, new FilterList(references.elementAt(referenceIndex).key, Boolean.valueOf(true)));

                        if (values.contains(references.get(referenceIndex).table.getTableName() + "+" + booleanCondition.toValue().asText())) {
                            final TicketLinesBase nestedEditor = new ListEditor(this, references.elementAt(referenceIndex).table, booleanCondition, event -> ContextMenu.this.refresh());
                            // Nested tabs are always appended, titled "link - reference".
                            titles.add(columns.elementAt(index).title + " - " + references.elementAt(referenceIndex).title);
                            panelRows.add(new Vector<Vector<InfoPanel>>());
                            panelRows.lastElement().add(new Vector<InfoPanel>());
                            panelRows.lastElement().lastElement().add(new InfoPanel("", nestedEditor));
                            nestedEditor.selectedIndex = titles.size() - 1;

                            this.attachItem(nestedEditor);
                        }
                    }
                }
            }
        }

        // Returns true even when no entry matched any link.
        return true;
    }

    /**
     * Unlike collectActions, entries are matched against the source's field keys, not "table+key"
     * text. Empty entries are kept rather than stopping the scan.
     */
    private void refreshBindings() {
        final var filter = new Vector<FilterCondition>();
        filter.add(new FilterCondition(OpenTabTable.getInstance().getColumn(3)));

        final var conditions = new Vector<FilterNode>();
        conditions.add(new FilterNode(new FilterCondition(OpenTabTable.getInstance().getColumn(0)), new TextValue(this.source.getTableName())));
        conditions.add(new FilterNode(new FilterCondition(OpenTabTable.getInstance().getColumn(1)), Aplicacion.connectionState.getUserKey()));

        final var records = DatabaseSession.current().select(OpenTabTable.getInstance(), filter, conditions);
        final var values = new HashSet<String>();

        for (int index = 0; index < records.size(); index++) {
            values.add(records.elementAt(index).elementAt(0).asText());
        }

        for (int index = 0; index < this.source.getFields().size(); index++) {
            if (values.contains(this.source.getField(index).getKey())) {
                for (int actionIndex = 0; actionIndex < this.actions.size(); actionIndex++) {
                    // An action matches only when its context name is a reference ListField equal
                    // to this field, and its source is an AttachmentBaseTable above level 3. That
                    // is a stricter threshold than the level 2 used for tabs.
                    if (this.actions.elementAt(actionIndex).getContext().name.isReference() && this.actions.elementAt(actionIndex).getContext().name instanceof ListField &&
                            ((ListField) this.actions.elementAt(actionIndex).getContext().name).getSource() instanceof AttachmentBaseTable &&
                            this.actions.elementAt(actionIndex).getContext().name.equals(this.source.getField(index)) &&
                            ((AttachmentBaseTable) ((ListField) this.actions.elementAt(actionIndex).getContext().name).getSource()).getLevel() > 3) {
                        // Re-resolves the record while keeping the value the picker held before
                        if (this.actions.elementAt(actionIndex) instanceof RecordSearchPanel) {
                            // The value is read before recordId is reassigned, then written back
                            // through the picker afterwards.
                            final var previousValue = ((RecordSearchPanel) this.actions.elementAt(actionIndex)).buildResult().getValue();

                            this.actions.elementAt(actionIndex).getComponent().recordId = this.panel.tabs.resolve(this.actions.elementAt(actionIndex).getContext().name.getDisplayName(),
                                    ((RecordSearchPanel) this.actions.elementAt(actionIndex)).openPicker(this).getSelectedId());

                            ((RecordSearchPanel) this.actions.elementAt(actionIndex)).openPicker(this).setValue(previousValue);
                        } else if (this.actions.elementAt(actionIndex) instanceof CodeSearchPanel) {
                            final var previousValue = ((CodeSearchPanel) this.actions.elementAt(actionIndex)).getSelection().getValue();

                            this.actions.elementAt(actionIndex).getComponent().recordId = this.panel.tabs.resolve(this.actions.elementAt(actionIndex).getContext().name.getDisplayName(),
                                    ((CodeSearchPanel) this.actions.elementAt(actionIndex)).openPicker(this).getSelectedId());

                            ((CodeSearchPanel) this.actions.elementAt(actionIndex)).openPicker(this).setValue(previousValue);
                        }

                        // Any matching action is disabled, including one that is neither a
                        // RecordSearchPanel nor a CodeSearchPanel.
                        this.actions.elementAt(actionIndex).setEnabled(false);
                    }
                }
            }
        }
    }
}
