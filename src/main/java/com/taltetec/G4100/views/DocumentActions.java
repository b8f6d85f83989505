/*
 * Context menu for document tables that adds a manage button offering journal posting, a
 * traceability button, and a payment button whose right-click menu comes from
 * PaymentMenuListener2. The button actions read the inherited mode and selections: mode 1 acts on
 * the first element of selection, mode 3 on selection2.getSelected(). collectRowValues lays out
 * the record form, putting most fields on the last row of the last page, notes on a tab of their
 * own and read-only fields on separate rows. checkBeforeUpdate reads field 13 of the stored
 * record, then allows the update, asks for confirmation or refuses.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.report.CashBoxOperations;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.a.invoicing.InvoiceAccounting;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.ComboBoxPanel;
import com.taltetec.G4100.forms.panels.ComboPanel;
import com.taltetec.G4100.forms.panels.ReadPanelWithCodeSearch;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Vector;

public class DocumentActions extends ContextMenu {
    public DocumentActions(AttachmentBaseTable table) {
        super(table);

        // This separator is added unconditionally, ahead of all buttons, so it appears even when
        // only the trace button is present.
        this.getPanelLayout().addSeparator();

        // The manage button needs access level 4 or higher on this table; the payment button
        // checks the level of PaymentTable separately.
        if (table.getAccessLevel() >= 4) {
            ImageButton manageButton;

            manageButton = new ImageButton("tramitar.png", ThemeManager.largeSpacing);
            manageButton.addActionListener3(actionEvent -> {
                Vector records = null;

                // Mode 1 wraps the first selected id in a new Vector, so both modes hand the query
                // the same list shape. In any other mode records stays null and nothing happens.
                if (mode == 1) {
                    records = new Vector();
                    records.add(selection.elementAt(0));
                } else if (mode == 3) records = selection2.getSelected();

                if (records != null && records.size() > 0) {
                    Vector oc2 = new Vector();
                    // Two conditions apply: field 13 must be false and the id must be in records,
                    // so the count is the number of selected documents whose field 13 is false.
                    // With three documents selected and one of them flagged, the count is 2, not
                    // 3, and no menu appears.
                    oc2.add(new FilterNode(new FilterCondition(table.getField(13)), new BooleanValue(false)));
                    oc2.add(new FilterNode(new FilterCondition(table.getIdField()), records));

                    // only offer posting when none of the selected documents has been managed yet
                    if (DatabaseSession.getInstance().countFor(table, oc2) == records.size()) {
                        // records is assigned more than once, so it is not effectively final. This
                        // copy lets the lambda below capture it.
                        Vector selectedRecords = records;
                        PopupMenuPanel menu = new PopupMenuPanel();

                        menu.addChild(new ActionMenuItem(null, Messages.get("contabilizar"), menuEvent -> {
                            InvoiceAccounting.postPayrollJournal(selectedRecords, doneEvent -> refresh(), null);
                        }));

                        menu.showAt(manageButton, 10, 10);
                    }
                }
            });

            manageButton.setTooltip(Messages.get("gestionar"));

            this.getPanelLayout().addButton(manageButton);
        }

        ImageButton traceButton = new ImageButton("trazabilidad.png", ThemeManager.largeSpacing);
        traceButton.addActionListener3(actionEvent -> {
            // Traceability acts only in mode 1 and only on the first selected id, so clicks in
            // mode 3 do nothing.
            if (mode == 1) MenuActions.showTraceabilityFor((LongValue) selection.elementAt(0), table);
        });

        traceButton.setTooltip(Messages.get("trazabilidad"));

        this.getPanelLayout().addButton(traceButton);

        if (PaymentTable.getInstance().getAccessLevel() >= 4) {
            ImageButton paymentButton = new ImageButton("pagos.png", ThemeManager.largeSpacing);
            paymentButton.setTooltip(Messages.get("pagar"));
            paymentButton.addActionListener3(actionEvent -> {
                // A left click opens the payment panel for exactly one document. In mode 3 with
                // two or more documents selected, it asks for options and then generates expense
                // payments for all of them. With none selected, it does nothing.
                if (mode == 1) MenuActions.showPaymentPanel(table, (LongValue) selection.elementAt(0));
                else {
                    if (mode == 3 && selection2.getSelected().size() == 1) MenuActions.showPaymentPanel(table, (LongValue) selection2.getSelected().elementAt(0));
                    else if (mode == 3 && selection2.getSelected().size() > 1) {
                        CashBoxOperations.generateExpensePayments(selection2.getSelected(), CashBoxOperations.askPaymentOptions(false));
                    }
                }
            });

            // The right-click menu is handled separately and needs this view, the table, and the
            // button that anchors its popup.
            paymentButton.addMouseListener2(new PaymentMenuListener2(this, table, paymentButton));

            this.getPanelLayout().addSeparator();
            this.getPanelLayout().addButton(paymentButton);
        }
    }

    @Override
    protected void collectRowValues(Vector pages, Vector rows, Vector cells, Vector fields) {
        // Each visible field is appended to the last row of the last page, so pages must already
        // hold a page with a row, or lastElement throws. Screen order follows these calls, not the
        // field numbers: 1, 2, 3, 18, 4 to 10, 20, 21, 19.
        if (!source.getField(1).isHidden()) ((Vector) ((Vector) pages.lastElement()).lastElement()).add(new ComboPanel(new FilterCondition(source.getField(1))));
        if (!source.getField(2).isHidden()) ((Vector) ((Vector) pages.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(source.getField(2))));
        if (!source.getField(3).isHidden()) ((Vector) ((Vector) pages.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(3))));
        if (!source.getField(18).isHidden()) ((Vector) ((Vector) pages.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(source.getField(18))));
        if (!source.getField(4).isHidden()) ((Vector) ((Vector) pages.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(4))));
        if (!source.getField(5).isHidden()) ((Vector) ((Vector) pages.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(5))));
        if (!source.getField(6).isHidden()) ((Vector) ((Vector) pages.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(6))));
        if (!source.getField(7).isHidden()) ((Vector) ((Vector) pages.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(7))));
        if (!source.getField(8).isHidden()) ((Vector) ((Vector) pages.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(8))));
        if (!source.getField(9).isHidden()) ((Vector) ((Vector) pages.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(9))));
        if (!source.getField(10).isHidden()) ((Vector) ((Vector) pages.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(10))));
        if (!source.getField(20).isHidden()) ((Vector) ((Vector) pages.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(20))));
        if (!source.getField(21).isHidden()) ((Vector) ((Vector) pages.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(21))));
        if (!source.getField(19).isHidden()) ((Vector) ((Vector) pages.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(source.getField(19))));

        // The notes field gets its own tab. Its label goes into cells and a new page with one row
        // holding the editor goes into fields, which keeps the two lists aligned.
        if (!source.getField(12).isHidden()) {
            cells.add(Messages.get("notas"));
            fields.add(new Vector());
            ((Vector) fields.lastElement()).add(new Vector());

            ((Vector) ((Vector) fields.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(source.getField(12))));
        }

        // Fields 17 and 11 each get a row of their own, with the control disabled so the value is
        // shown but cannot be edited there.
        if (!source.getField(17).isHidden()) {
            rows.add(new Vector());
            ((Vector) rows.lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(17))));
            ((BaseField) ((BasePanel) ((Vector) rows.lastElement()).lastElement()).getControls().firstElement()).getComponent().setEnabled2(false);
        }

        if (!source.getField(11).isHidden()) {
            rows.add(new Vector());
            ((Vector) rows.lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(11))));
            ((BaseField) ((BasePanel) ((Vector) rows.lastElement()).lastElement()).getControls().firstElement()).getComponent().setEnabled2(false);
        }

        // This row is added even when field 15 is hidden, which leaves an empty row.
        rows.add(new Vector());

        // The label of field 15 is overwritten with the "pagado" text, and its control is
        // disabled.
        if (!source.getField(15).isHidden()) {
            ((Vector) rows.lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(15))));
            ((HelpLabel) ((BasePanel) ((Vector) rows.lastElement()).lastElement()).getLabels().firstElement()).setText3(Messages.get("pagado"));
            ((BaseField) ((BasePanel) ((Vector) rows.lastElement()).lastElement()).getControls().firstElement()).getComponent().setEnabled2(false);
        }
    }

    @Override
    protected boolean checkBeforeUpdate(LongValue id, Vector originalValues, Vector newValues) {
        // Only field 13 is requested, so the first element of the result is that flag for the
        // record with this id.
        Vector oc2 = new Vector();
        oc2.add(new FilterCondition(source.getField(13)));

        Vector values = DatabaseSession.getInstance().queryByAgent(source, oc2, id);

        // When no result comes back, the method returns true. When the flag is true, users with
        // permission60 may confirm, and only answer 0 counts as yes; everyone else sees an error
        // and gets false.
        if (values != null && (Boolean) ((Value) values.get(0)).getValue()) {
            if (RolePermissions.permission60) {
                return Dialogs.confirmMessage(Messages.get("atencion") + ".\n" + Messages.get("esteDocumentoYaHaSidoGestionado") + ".\n" + Messages.get("deseasContinuar")) == 0;
            } else {
                Dialogs.showError(Messages.get("esteDocumentoYaHaSidoGestionado"));

                return false;
            }
        }

        return true;
    }
}
