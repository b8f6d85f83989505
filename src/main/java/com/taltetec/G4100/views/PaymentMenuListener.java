/*
 * Right-click menu for the payments button of the expense document form. On a third-button click
 * it builds a popup whose items depend on the form's mode and selection: a manage-payments item
 * when exactly one record is selected, and an automatic-payments item for one or more. Each item
 * checks the mode again when chosen, as the selection can change between showing the menu and
 * clicking.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.report.CashBoxOperations;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

class PaymentMenuListener extends MouseAdapter
{
    final ExpenseDocumentForm panel; 
    final AttachmentBaseTable session; 
    final ImageButton button;

    PaymentMenuListener(
        ExpenseDocumentForm p, AttachmentBaseTable table, ImageButton btn)
    {
        panel = p;
        session = table;
        button = btn;
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        // Only BUTTON3 opens the menu; other buttons are ignored.
        if(e.getButton() == MouseEvent.BUTTON3)
        {
            PopupMenuPanel puPagos = new PopupMenuPanel();
            // Modo 1: un registro seleccionado; modo 3: varios registros seleccionados
            if (panel.mode == 1 || 
                (panel.mode == 3 && 
                 panel.selection2.getSelectedIds().size() == 1))
            {
                // The label is the "gestionar1" message formatted with the "pagos" message.
                puPagos.addChild(new ActionMenuItem(
                    null, 
                    Messages.format("gestionar1", new String[] { Messages.get("pagos") }),
                    new ActionListener() {
                        public void actionPerformed(ActionEvent evtGestionarPagos) {
                            // Mode 1 takes element 0 of selection; mode 3 takes the first selected
                            // id, but only while exactly one is still selected, otherwise nothing
                            // opens.
                            if (panel.mode == 1)
                                MenuActions.showPaymentPanel(
                                    session,
                                    (LongValue)panel.selection.elementAt(0));
                            else if (panel.mode == 3 && 
                                panel.selection2.getSelectedIds().size() == 1)
                                MenuActions.showPaymentPanel(
                                    session,
                                    (LongValue)panel.selection2.getSelectedIds().elementAt(0));
                        }
                    }));
            }
            // Unlike the manage item, automatic payments accept any non-empty selection in mode 3.
            if (panel.mode == 1 || (panel.mode == 3 && panel.selection2.getSelectedIds().size() > 0))
            {
                puPagos.addChild(new ActionMenuItem(
                    null, Messages.get("pagosAutomaticos"),
                    new ActionListener()
                    {
                        public void actionPerformed(ActionEvent evtGestionarPagos)
                        {
                            // Mode 1 adds the one selected id, mode 3 all selected ids, so three
                            // selected rows in mode 3 give three documents.
                            Vector documentIds = new Vector();
                            if (panel.mode == 1)
                                documentIds.add((LongValue)panel.selection.elementAt(0));
                            else if (panel.mode == 3)
                                documentIds.addAll(panel.selection2.getSelectedIds());
                            
                            // An empty list, reached if the selection was emptied or the mode
                            // changed, skips generation.
                            if (documentIds.size() > 0)
                            {
                                // askPaymentOptions(true) is evaluated before generation; the last
                                // listener shows a success message and refreshes the form when
                                // CashBoxOperations calls it.
                                CashBoxOperations.generatePurchasePayments(
                                    documentIds, CashBoxOperations.askPaymentOptions(true), new ActionListener()
                                {
                                    public void actionPerformed(ActionEvent evt)
                                    {
                                        Dialogs.showInfo(Messages.get("completadoConExito"));
                                        panel.refresh();
                                    }
                                });
                            }
                        }
                    }));
            }
            // The popup is shown at offset 10,10 from the button, even when neither item was
            // added.
            puPagos.showAt(button,10,10);
        }
    }
}
