/*
 * A context menu panel that replaces the inherited layout with a single barcode button. In mode 1
 * the button loads the delivery note lines of the first selected record and tags each row with
 * that record. It then optionally rebuilds the record's certificate lines from those rows before
 * generating certificates. Deletes also remove the certificate lines of every deleted record, and
 * field 15 of five line tables is reset for removed items. Column filter panels are built on
 * demand, with one cached field 1 panel. LinesSupplier reads that cached panel to feed the field 6
 * panel's suggestions.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.ReadPanelWithCodeSearch;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CertificateLine;
import com.taltetec.G4100.tables.ContractLines;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.tables.FacturasLineasView;
import com.taltetec.G4100.tables.PedidosLineasView;
import com.taltetec.G4100.tables.PresupuestosLineasView;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Vector;

public class BarcodeCertifyPanel extends ContextMenu {
    public BarcodeCertifyPanel(AttachmentBaseTable dataSet) {
        super(dataSet);
        // Empties what the superclass placed in the layout, so the button added at the end is the
        // only child this constructor puts there.
        getPanelLayout().clear();
        // Create the actions button
        ImageButton actionsButton = new ImageButton("codigo-barras.png", ThemeManager.largeSpacing);
        actionsButton.setTooltip(Messages.get("certificar"));
        actionsButton.onClick(e -> {
            // Other modes make the click do nothing. Only selection.get(0) is used, so with
            // several records selected only the first is certified.
            if (mode == 1) {
                // Query the selected document lines
                Cell2 cell = new Cell2(4);
                cell.leftOutput = new FilterCondition(DeliveryNoteLines.getInstance().getField(2));
                Vector joins = new Vector();
                joins.add(new FilterCondition(Articles.getInstance().getField(96), new FilterList((ListField) DeliveryNoteLines.getInstance().getField(1), Boolean.TRUE)));
                Vector nodes = new Vector();
                // Keeps only delivery note lines whose field 15 equals the first selected record.
                nodes.add(new FilterNode(new FilterCondition(DeliveryNoteLines.getInstance().getField(15)), (Value) selection.get(0)));
                Vector data = DatabaseSession.getInstance().queryByOperationFlag(DeliveryNoteLines.getInstance(), cell, joins, nodes, false);
                // The appended value lines up with CertificateLine field 0, which comes last in
                // the field list below and is the field the existing-lines filter matches.
                for (Vector rec : (Vector<Vector>) data) {
                    rec.add((Value) selection.get(0));
                }
                // Check if this is the first generation
                boolean doAll = false;
                Vector filter = new Vector();
                filter.add(new FilterNode(new FilterCondition(CertificateLine.getInstance().getField(0)), (Value) selection.get(0)));
                // With no certificate lines for the record, there is nothing to lose, so the lines
                // are rebuilt without asking.
                if (DatabaseSession.getInstance().countFor(CertificateLine.getInstance(), filter) == 0) doAll = true;
                if (!doAll) {
                    // An answer of 0 rebuilds the lines. An answer of 1 keeps the existing lines
                    // but still generates certificates. Any other answer returns before anything
                    // is generated.
                    int res = Dialogs.confirmText(Messages.format("yaHay1", new String[]{Messages.format("lineasDe1", new String[]{Messages.get("certificado")})}) + ".\n" +
                                                          Messages.get("volverACalcular"), Messages.get("certificados"));
                    if (res == 0) doAll = true;
                    else if (res != 1) return;
                }
                if (doAll) {
                    // Update the database table
                    DatabaseSession.getInstance().removeRecords(CertificateLine.getInstance(), filter);
                    Vector fields = new Vector();
                    fields.add(CertificateLine.getInstance().getField(1));
                    fields.add(CertificateLine.getInstance().getField(2));
                    fields.add(CertificateLine.getInstance().getField(0));
                    // Passes the collected rows with CertificateLine fields 1, 2 and 0 in that
                    // order; the last column of each row is the record appended above.
                    DatabaseSession.getInstance().queryAll(CertificateLine.getInstance(), fields, data, false);
                    // Update the table view
                    refresh();
                }
                // Initialize the report generation
                generateCertificates();
            }
        });
        getPanelLayout().addChild(actionsButton);
    }

    /**
     * Delete of the selected items, together with their certificate lines.
     * @param selection: selected items
     * @return true if the delete was done
     */
    @Override
    protected boolean confirmDelete(Vector selection) {
        // The superclass decides whether the delete happens. Certificate lines are removed only
        // when it returns true, and that same result is returned.
        boolean res = super.confirmDelete(selection);
        if (res) {
            Vector queryFilter = new Vector();
            // The node takes the whole selection vector, so the lines of every selected record go
            // in one call, unlike the button, which uses only the first record.
            queryFilter.add(new FilterNode(new FilterCondition(CertificateLine.getInstance().getField(0)), selection));
            DatabaseSession.getInstance().removeRecords(CertificateLine.getInstance(), queryFilter);
        }
        return res;
    }

    /**
    * Update the items related to this after a record delete
    * @param selection - records to delete
    */
    @Override
    protected void onItemsRemoved(Vector selection) {
        // Each of these five tables has a field 15 that can point at the removed items. Resetting
        // them to 0 leaves no line referencing a deleted record.
        refreshField(PresupuestosLineasView.getPresupuestosLineas().getField(15), selection);
        refreshField(PedidosLineasView.getPedidosLineas().getField(15), selection);
        refreshField(DeliveryNoteLines.getInstance().getField(15), selection);
        refreshField(FacturasLineasView.getFacturasLineas().getField(15), selection);
        refreshField(ContractLines.getInstance().getField(15), selection);
    }

    /**
     * Refresh the field
     * @param field - field to refresh
     * @param selection - records selected for the refresh
     */
    private void refreshField(Field field, Vector selection) {
        // Set the field to 0 on the records that reference the selection
        Vector fields = new Vector();
        // The same field is both the column written and the filter column, so only rows whose
        // value is in the selection change.
        fields.add(field);
        Vector changes = new Vector();
        // One change per listed field: the single LongValue 0 goes into the single field.
        // field.getOwner() selects the table, so one helper serves all five.
        changes.add(new LongValue(0L));
        Vector refreshNodes = new Vector();
        refreshNodes.add(new FilterNode(new FilterCondition(field), selection));
        DatabaseSession.getInstance().replaceRecords(field.getOwner(), refreshNodes, fields, changes);
    }

    ///// Filtering panels

    // Panel cache
    BasePanel cachedPanel;

    /**
     * Generate the panel to filter the table by column
     * @param fok - filter info
     * @return - built panel
     */
    @Override
    protected BasePanel buildElement(FilterCondition fok) {
        // Built on the first call whatever column is asked for, and always for field 1. It
        // therefore exists before the field 6 panel below gives LinesSupplier a reference to this
        // panel.
        if (cachedPanel == null) cachedPanel = super.buildElement(new FilterCondition(source.getField(1)));
        // Only conditions without criteria get the special panels. Columns are compared by
        // reference.
        if (fok.criteria.getConditions().isEmpty()) {
            if (fok.column == source.getField(1)) {
                // Return the same panel always
                return cachedPanel;
            } else if (fok.column == source.getField(6)) {
                ReadPanelWithCodeSearch line = new ReadPanelWithCodeSearch(new FilterCondition(source.getField(6)));
                // When the cached setting is false, the field 6 panel gets no result provider and
                // searches without this filter.
                if ((boolean) ValueCache.getByName("filtrar_tercero_por_facturar_a").getValue()) {
                    // Add the allowed third parties as a result provider
                    ((CodeSearchPanel) line.getControls().firstElement()).setResultProvider(new LinesSupplier(this));
                }
                return line;
            }
        }
        // Reached for any other column and for any condition that already has criteria.
        return super.buildElement(fok);
    }
}
