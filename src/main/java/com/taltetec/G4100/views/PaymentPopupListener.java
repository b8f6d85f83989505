/*
 * Shows a right-click popup over the print button with up to two payment actions. The first item
 * works on one record: the first selection entry in mode 1, or the only selection2 item in mode 3.
 * It opens that record's payment form. The second item takes that record in mode 1, or every
 * selection2 item in mode 3. Invoice lists generate collections and refresh the menu; other
 * documents generate collection receipts. Before a form or receipts, PaymentAllocator looks for
 * related documents one step down the chain. If any exist, the user needs editManagedDocuments and
 * must confirm.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.report.CashBoxOperations;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.traceability.PaymentAllocator;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.dialog.Dialogs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

class PaymentPopupListener extends MouseAdapter {
    final ActionMenu outer;
    final AttachmentBaseTable target;
    final ImageButton printButton;

    PaymentPopupListener(ActionMenu menu, AttachmentBaseTable table, ImageButton button) {
        super();
        outer = menu;
        target = table;
        printButton = button;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Other buttons do nothing.
        if (e.getButton() == MouseEvent.BUTTON3) {
            // Display menu on right-click
            PopupMenuPanel pop = new PopupMenuPanel();
            // && binds tighter than ||, so this means mode 1, or mode 3 with exactly one
            // selection2 item.
            if (outer.mode == 1 || outer.mode == 3 && outer.selection2.getItems().size() == 1) {
                pop.addChild(new ActionMenuItem(null, Messages.format("gestionar1", new String[]{Messages.get("cobros")}), c -> {
                    // Open the payment form for the selected record
                    if (outer.mode == 1) {
                        Vector records = new Vector();
                        records.add((LongValue) outer.selection.elementAt(0));
                        Vector unmanaged = null;
                        // Only three types are checked: budget against the standard OrderDocument,
                        // order against AlbaranView, and AlbaranView against InvoiceListView. Any
                        // other target leaves unmanaged null and skips the warning.
                        if (target instanceof BudgetDocument) {
                            unmanaged = PaymentAllocator.findRelatedDocuments(target, records, OrderDocument.getStandardInstance());
                        } else if (target instanceof OrderDocument) {
                            unmanaged = PaymentAllocator.findRelatedDocuments(target, records, AlbaranView.getAlbaran());
                        } else if (target instanceof AlbaranView) {
                            unmanaged = PaymentAllocator.findRelatedDocuments(target, records, InvoiceListView.getInvoiceView());
                        }
                        if (unmanaged != null && unmanaged.size() > 0) {
                            // Without the permission the user only sees an error. With it, answer
                            // 0 continues and any other answer cancels.
                            if (!RolePermissions.editManagedDocuments) {
                                Dialogs.showError(Messages.get("esteDocumentoYaHaSidoGestionado"));
                                return;
                            }
                            if (Dialogs.confirmMessage(Messages.get("atencion") + ".\n" + Messages.get("esteDocumentoYaHaSidoGestionado") + ".\n" +
                                                               Messages.get("deseasContinuar")) != 0) return;
                        }
                        MenuActions.showPaymentForm((DocumentoComercial) target, (LongValue) outer.selection.elementAt(0));
                    } else if (outer.mode == 3 && outer.selection2.getItems().size() == 1) {
                        Vector records = new Vector();
                        records.add((LongValue) outer.selection2.getItems().elementAt(0));
                        Vector unmanaged = null;
                        if (target instanceof BudgetDocument) {
                            unmanaged = PaymentAllocator.findRelatedDocuments(target, records, OrderDocument.getStandardInstance());
                        } else if (target instanceof OrderDocument) {
                            unmanaged = PaymentAllocator.findRelatedDocuments(target, records, AlbaranView.getAlbaran());
                        } else if (target instanceof AlbaranView) {
                            unmanaged = PaymentAllocator.findRelatedDocuments(target, records, InvoiceListView.getInvoiceView());
                        }
                        if (unmanaged != null && unmanaged.size() > 0) {
                            if (!RolePermissions.editManagedDocuments) {
                                Dialogs.showError(Messages.get("esteDocumentoYaHaSidoGestionado"));
                                return;
                            }
                            if (Dialogs.confirmMessage(Messages.get("atencion") + ".\n" + Messages.get("esteDocumentoYaHaSidoGestionado") + ".\n" +
                                                               Messages.get("deseasContinuar")) != 0) return;
                        }
                        MenuActions.showPaymentForm((DocumentoComercial) target, (LongValue) outer.selection2.getItems().elementAt(0));
                    }
                }));
            }
            // Unlike the first item, mode 3 accepts any number of selected items here.
            if (outer.mode == 1 || outer.mode == 3 && outer.selection2.getItems().size() > 0) {
                pop.addChild(new ActionMenuItem(null, (Messages.get("cobrosAutomaticos")), c -> {
                    Vector records = new Vector();
                    if (outer.mode == 1) {
                        records.add((LongValue) outer.selection.elementAt(0));
                    } else if (outer.mode == 3) {
                        records.addAll(outer.selection2.getItems());
                    }
                    // The list is empty when the mode is neither 1 nor 3 or selection2 has no
                    // items at click time, and then nothing runs.
                    if (records.size() > 0) {
                        // Invoice lists skip the related-document check, and the callback
                        // refreshes the menu once collections are generated.
                        if (target instanceof InvoiceListView) {
                            CashBoxOperations.generateCollections(records, c2 -> { outer.refresh(); });
                        } else {
                            Vector unmanaged = null;
                            if (target instanceof BudgetDocument) {
                                unmanaged = PaymentAllocator.findRelatedDocuments(target, records, OrderDocument.getStandardInstance());
                            } else if (target instanceof OrderDocument) {
                                unmanaged = PaymentAllocator.findRelatedDocuments(target, records, AlbaranView.getAlbaran());
                            } else if (target instanceof AlbaranView) {
                                unmanaged = PaymentAllocator.findRelatedDocuments(target, records, InvoiceListView.getInvoiceView());
                            }
                            if (unmanaged != null && unmanaged.size() > 0) {
                                if (!RolePermissions.editManagedDocuments) {
                                    // One related document anywhere in the batch blocks or warns
                                    // for the whole batch.
                                    Dialogs.showError(Messages.get("algunoDeLosDocumentosYaHaSidoGestionado"));
                                    return;
                                }
                                if (Dialogs.confirmMessage(Messages.get("atencion") + ".\n" + Messages.get("algunoDeLosDocumentosYaHaSidoGestionado") + ".\n" +
                                                                   Messages.get("deseasContinuar")) != 0) return;
                            }
                            CashBoxOperations.generateCollectionReceipts((DocumentoComercial) target, records);
                        }
                    }
                }));
            }
            // Anchored to the print button at offset (10, 10), not at the mouse position.
            pop.showAt(printButton, 10, 10);
        }
    }
}
