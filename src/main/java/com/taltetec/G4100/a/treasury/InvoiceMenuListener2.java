/*
 * On a right click, queries the albaran view for rows that match the summary panel's source
 * filters, its optional date range and two fixed text conditions. A menu is shown only if that
 * query returns rows. One item forwards to the given listener. The other runs DocumentGenerator on
 * a background thread to turn the queried rows into invoice view documents and, after
 * confirmation, opens the generated invoices.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.pricing.DocumentGenerator;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.ShortcutDatePanel;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;

class InvoiceMenuListener2 extends MouseAdapter {
    final SummaryPanel summaryPanel;
    final ActionListener al;

    InvoiceMenuListener2(SummaryPanel panel, ActionListener al) {
        this.summaryPanel = panel;
        this.al = al;
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        // Only the right mouse button opens the menu
        if (me.getButton() != MouseEvent.BUTTON3) {
            return;
        }
        FilterList filterList = new FilterList();
        filterList.addCriterion((ListField) AlbaranView.getAlbaran().getField(3), true);
        // Copies the source's nodes into a new Vector so that the conditions appended below go
        // only into this query's list.
        Vector filters = new Vector<>(summaryPanel.source.toFilterNodes(filterList));
        // Each filled date panel adds a condition on field 1 with its own operator code, 3 for the
        // first panel and 4 for the second; an empty panel adds none.
        if (!((ShortcutDatePanel) summaryPanel.sheet.dateFields.getItems().elementAt(0)).isEmpty()) {
            CalendarDate startDate = ((ShortcutDatePanel) summaryPanel.sheet.dateFields.getItems().elementAt(0)).getDate();
            filters.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getField(1)), startDate, 3));
        }
        if (!((ShortcutDatePanel) summaryPanel.sheet.dateFields.getItems().elementAt(1)).isEmpty()) {
            CalendarDate endDate = ((ShortcutDatePanel) summaryPanel.sheet.dateFields.getItems().elementAt(1)).getDate();
            filters.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getField(1)), endDate, 4));
        }
        filters.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getField(65)), new TextValue("1,2"), 10));
        filters.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getField(16)), new TextValue("5,6"), 10));
        // The query runs inside the click handler before any menu appears. Its result is captured,
        // so the invoicing item works on these rows without querying again.
        final Vector albaranes = DatabaseSession.getInstance().queryUnsorted(AlbaranView.getAlbaran(), filters);
        if (albaranes.size() > 0) {
            PopupMenuPanel pmp = new PopupMenuPanel();
            pmp.addChild(new ActionMenuItem(null, Messages.get("irA"), (e) -> {
                al.actionPerformed(e);
            }));
            pmp.addChild(new ActionMenuItem(null, Messages.get("facturar"), (e) -> {
                final ProgressDialog pd = new ProgressDialog(Messages.get("facturar"), true, false);
                pd.setProgress(2);
                // Generation runs off the event thread; the progress dialog is handed to
                // createDocument and disposed once that call returns.
                new Thread(() -> {
                    Vector invoices = DocumentGenerator.createDocument(AlbaranView.getAlbaran(), albaranes, InvoiceListView.getInvoiceView(), pd);
                    pd.dispose();
                    // A null or empty result opens nothing. Otherwise the count fills the message,
                    // and only a confirm answer of 0 opens the invoice view filtered by the
                    // returned keys.
                    if (invoices != null && invoices.size() > 0 && Dialogs.confirmMessage(Messages.format("seHanGenerado12", new String[] { String.valueOf(invoices.size()), Messages.get("facturas") }) + "\n" + Messages.get("deseasAbrirLosDocumentosGenerados")) == 0) {
                        Vector<FilterNode> openFilters = new Vector<>();
                        openFilters.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getKeyField()), invoices));
                        MenuActions.openFiltered(InvoiceListView.getInvoiceView(), openFilters, true);
                    }
                }).start();
            }));
            pmp.showAt((JComponent) me.getSource(), me.getX(), me.getY());
        }
    }
}
