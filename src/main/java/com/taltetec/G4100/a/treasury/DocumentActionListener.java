/*
 * Opens a filtered list window for whatever the purchase control panel is showing, choosing the
 * table by its mode field. In mode 1, and in mode 2 on the first tab, it filters delivery notes or
 * purchase order documents by the keys selected in the matching list and returns early. The switch
 * then covers three cases: mode 0 opens articles keyed by every panel row, mode 2 on other tabs
 * opens articles matched by the selected codes, and mode 3 opens purchase invoices matched by code
 * and text pairs. Other modes do nothing.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

class DocumentActionListener implements ActionListener {
    final PurchaseControlPanel pcp;

    DocumentActionListener(PurchaseControlPanel controlPanel) {
        this.pcp = controlPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Mode 1, and mode 2 on its first tab, open the selected documents directly
        if (pcp.mode == 1 || pcp.mode == 2 && pcp.panel.tabs.getSelectedTab() == 0) {
            // Only modes 1 and 2 reach this point, so the else branch is mode 2 on its first tab.
            if (pcp.mode == 1) {
                Vector vDelv = pcp.panel.deliveryList.getSelectedKeys();
                Vector<FilterNode> fv = new Vector<>();
                fv.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getKeyField()), vDelv));
                MenuActions.openFiltered(DeliveryNotes.getInstance(), fv, true);
            } else {
                Vector vAlbs = pcp.panel.orderList.getSelectedKeys();
                Vector<FilterNode> fv = new Vector<>();
                fv.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance().getKeyField()), vAlbs));
                MenuActions.openFiltered(PurchaseOrderDocument.getInstance(), fv, true);
            }
            return;
        }
        switch (pcp.mode) {
            case 0:
                Vector vArts = new Vector();
                // Every row of pcp.rows contributes its first element, which must be a LongValue
                // or the cast throws; the selection plays no part in this mode.
                for (Vector v : (Vector<Vector>) pcp.rows) {
                    vArts.add((LongValue) v.elementAt(0));
                }
                Vector<FilterNode> fv = new Vector<>();
                fv.add(new FilterNode(new FilterCondition(Articles.getInstance().getKeyField()), vArts));
                MenuActions.openFiltered(Articles.getInstance(), fv, false);
                break;
            case 2:
                AttachmentBaseTable articles = Articles.getInstance();
                Vector<? extends Vector> selectedRows = pcp.panel.lf.getSelectedRows();
                StringBuilder[] builders = { new StringBuilder() };
                // Each selected row's third element is a ReferenceValue whose range code is
                // appended with a trailing separator, so codes A and B give "A, B, ".
                for (int i = 0; i < selectedRows.size(); i++) {
                    builders[0].append(((ReferenceValue) selectedRows.elementAt(i).elementAt(2)).getRange().getCode()).append(", ");
                }
                // Drops the final separator, turning "A, B, " into "A, B".
                if (builders[0].toString().endsWith(", ")) {
                    builders[0] = new StringBuilder(builders[0].substring(0, builders[0].length() - 2));
                }
                Vector<FilterNode> fv2 = new Vector<>();
                fv2.add(new FilterNode(new FilterCondition(articles.getAuxiliaryField()), new TextValue(builders[0].toString()), 5));
                MenuActions.openFiltered(articles, fv2, false);
                break;
            case 3:
                AttachmentBaseTable invoices = PurchaseInvoice.getInstance();
                StringBuilder builder = new StringBuilder();
                // In this mode the selection comes from pcp.panel.model, not from the lf field
                // used in mode 2.
                Vector<? extends Vector> invoiceRows = pcp.panel.model.getSelectedRows();
                for (int i = 0; i < invoiceRows.size(); i++) {
                    // Joins each code to the fourth element's text with a colon, so codes 7 and 8
                    // with texts X and Y end up as "7:X, 8:Y" after the trim below.
                    builder.append(((ReferenceValue) invoiceRows.elementAt(i).elementAt(2)).getRange().getCode()).append(":").append(((Value) invoiceRows.elementAt(i).elementAt(3)).asText()).append(", ");
                }
                if (builder.toString().endsWith(", ")) {
                    builder = new StringBuilder(builder.substring(0, builder.length() - 2));
                }
                Vector<FilterNode> fv3 = new Vector<>();
                fv3.add(new FilterNode(new FilterCondition(invoices.getAuxiliaryField()), new TextValue(builder.toString()), 5));
                MenuActions.openFiltered(invoices, fv3, true);
                break;
        }
    }
}
