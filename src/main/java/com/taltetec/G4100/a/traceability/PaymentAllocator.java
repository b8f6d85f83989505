/*
 * Reads and writes the link tables that connect sales and purchase documents, manufacturing
 * records, contracts, collections and payments, and treats a document chain as a Vector of 8 id
 * groups in a fixed order. findMatches and findMatchesReverse pick one link table from a pair of
 * section types and read its column 0 as the from side and column 1 as the to side; applyUpdates
 * writes rows with the same orientation. The group builders seed the 8 groups, cascadeGroups
 * completes them, and the summary and fetch methods turn groups into collections, payments and
 * amounts. The class holds no fields; every method works only on its arguments and
 * DatabaseSession.getInstance().
 */
package com.taltetec.G4100.a.traceability;

import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.ContractInvoiceTrace;
import com.taltetec.G4100.tables.DeliveryNoteCollectionTrace;
import com.taltetec.G4100.tables.DeliveryNoteInvoiceTrace;
import com.taltetec.G4100.tables.DeliveryNoteInvoiceTraceability;
import com.taltetec.G4100.tables.DeliveryNotePaymentTraceability;
import com.taltetec.G4100.tables.DeliveryNoteTraceability;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.ExpenseInvoicePaymentTrace;
import com.taltetec.G4100.tables.FinancialExpensePaymentTrace;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.LaborExpensePaymentTrace;
import com.taltetec.G4100.tables.ManufacturingDeliveryNoteTrace;
import com.taltetec.G4100.tables.ManufacturingEntryTrace;
import com.taltetec.G4100.tables.ManufacturingTable;
import com.taltetec.G4100.tables.OrderCollectionTrace;
import com.taltetec.G4100.tables.OrderDeliveryNoteTrace;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseInvoicePaymentTrace;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.PurchaseOrderEntryTrace;
import com.taltetec.G4100.tables.PurchaseOrderPaymentTrace;
import com.taltetec.G4100.tables.SalesDocument;
import com.taltetec.G4100.tables.SalesInvoiceCollectionTrace;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TrazabilidadPedidosFabricacion;
import com.taltetec.G4100.tables.TrazabilidadPedidosPedidosC;
import com.taltetec.G4100.tables.TrazabilidadPresupuestosCPagos;
import com.taltetec.G4100.tables.TrazabilidadPresupuestosCPedidosC;
import com.taltetec.G4100.tables.TrazabilidadPresupuestosCobros;
import com.taltetec.G4100.tables.TrazabilidadPresupuestosPedidos;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;

import java.util.HashSet;
import java.util.Vector;

/**
 * Traceability links between sales documents (budgets, orders, delivery
 * notes, invoices), purchase documents (budgets, orders, delivery notes,
 * invoices), collections and payments. Document chains are handled as 8
 * groups of ids: sales budgets, sales orders, sales delivery notes, sales
 * invoices, purchase budgets, purchase orders, purchase delivery notes and
 * purchase invoices.
 */
public class PaymentAllocator {
    /**
     * Puts the id of the given document into its group and completes the
     * chain, only filling groups that are still empty when walking back.
     * Returns the 8 groups.
     */
    public static Vector distributeSingle(Section source, LongValue originId) {
        // Each of these 8 vectors becomes one slot of the returned list, in the fixed order
        // budgets, orders, albarans, invoices, then the four purchase groups, and cascadeGroups
        // appends to them in place.
        Vector budgets = new Vector();
        Vector orders = new Vector();
        Vector albarans = new Vector();
        Vector invoices = new Vector();
        Vector purchaseBudgets = new Vector();
        Vector purchaseOrders = new Vector();
        Vector purchaseDeliveries = new Vector();
        Vector purchaseInvoices = new Vector();

        // Only the first matching type test seeds a group. A source that is neither a
        // DocumentoComercial nor a SalesDocument, or a subtype not listed here, leaves all 8
        // groups empty; cascadeGroups then runs no query, because each of its steps is guarded by
        // a non-empty group, and it returns 8 empty vectors.
        if (source instanceof DocumentoComercial) {
            if (source instanceof BudgetDocument) {
                budgets.add(originId);
            } else if (source instanceof OrderDocument) {
                orders.add(originId);
            } else if (source instanceof AlbaranView) {
                albarans.add(originId);
            } else if (source instanceof InvoiceListView) {
                invoices.add(originId);
            }
        } else if (source instanceof SalesDocument) {
            if (source instanceof PurchaseBudgetDocument) {
                purchaseBudgets.add(originId);
            } else if (source instanceof PurchaseOrderDocument) {
                purchaseOrders.add(originId);
            } else if (source instanceof DeliveryNotes) {
                purchaseDeliveries.add(originId);
            } else if (source instanceof PurchaseInvoice) {
                purchaseInvoices.add(originId);
            }
        }

        // Passing false makes backward links fill only groups that are still empty. Example:
        // starting from one invoice, the delivery notes behind it, then their orders, then those
        // orders' budgets are found; other orders of those budgets are not added, because no
        // second forward pass runs.
        return cascadeGroups(budgets, orders, albarans, invoices, purchaseBudgets, purchaseOrders, purchaseDeliveries, purchaseInvoices, false);
    }

    /**
     * Like distributeSingle, but walks back and forth through every link
     * even when a group already holds ids.
     */
    public static Vector distributeSingleCascade(Section source, LongValue originId) {
        // The groups are created fresh on every call, so no ids are shared between calls.
        Vector budgets = new Vector();
        Vector orders = new Vector();
        Vector albarans = new Vector();
        Vector invoices = new Vector();
        Vector purchaseBudgets = new Vector();
        Vector purchaseOrders = new Vector();
        Vector purchaseDeliveries = new Vector();
        Vector purchaseInvoices = new Vector();

        if (source instanceof DocumentoComercial) {
            if (source instanceof BudgetDocument) {
                budgets.add(originId);
            } else if (source instanceof OrderDocument) {
                orders.add(originId);
            } else if (source instanceof AlbaranView) {
                albarans.add(originId);
            } else if (source instanceof InvoiceListView) {
                invoices.add(originId);
            }
        } else if (source instanceof SalesDocument) {
            if (source instanceof PurchaseBudgetDocument) {
                purchaseBudgets.add(originId);
            } else if (source instanceof PurchaseOrderDocument) {
                purchaseOrders.add(originId);
            } else if (source instanceof DeliveryNotes) {
                purchaseDeliveries.add(originId);
            } else if (source instanceof PurchaseInvoice) {
                purchaseInvoices.add(originId);
            }
        }

        // Passing true makes cascadeGroups follow every backward link even when the target group
        // already holds ids, and adds a second forward pass, so siblings reached through a shared
        // budget or order are picked up as well.
        return cascadeGroups(budgets, orders, albarans, invoices, purchaseBudgets, purchaseOrders, purchaseDeliveries, purchaseInvoices, true);
    }

    /**
     * Completes the chain starting from the 8 given groups, only filling
     * groups that are still empty when walking back.
     */
    public static Vector distributeGroups(Vector groups) {
        // groups must hold at least 8 Vectors of LongValue in the fixed order, or elementAt or the
        // casts throw. The caller's inner vectors are extended in place; only slots that the
        // cross-chain step fills are new vectors, and those appear in the returned list alone.
        return cascadeGroups((Vector) groups.elementAt(0), (Vector) groups.elementAt(1),
                (Vector) groups.elementAt(2), (Vector) groups.elementAt(3),
                (Vector) groups.elementAt(4), (Vector) groups.elementAt(5),
                (Vector) groups.elementAt(6), (Vector) groups.elementAt(7), false);
    }

    /** Like distributeGroups, walking every link in both directions. */
    public static Vector distributeGroupsCascade(Vector groups) {
        // With true, a group that already holds ids still receives ids found through backward
        // links, so the result can be larger than distributeGroups gives for the same input.
        return cascadeGroups((Vector) groups.elementAt(0), (Vector) groups.elementAt(1),
                (Vector) groups.elementAt(2), (Vector) groups.elementAt(3),
                (Vector) groups.elementAt(4), (Vector) groups.elementAt(5),
                (Vector) groups.elementAt(6), (Vector) groups.elementAt(7), true);
    }

    /**
     * Follows the traceability links forward and back through the sales
     * chain and the purchase chain, adding each new id to its group, then
     * crosses from sales orders to purchase orders (or back) when one side
     * is empty. With bijection TRUE every link is followed in both
     * directions; with FALSE a backward link only fills a group that is
     * still empty. Returns the 8 groups.
     */
    private static Vector cascadeGroups(Vector pBudgets, Vector pOrders, Vector pAlbarans,
            Vector pInvoices, Vector pPurchaseBudgets, Vector pPurchaseOrders,
            Vector pPurchaseDeliveries, Vector pPurchaseInvoices, boolean bijection) {

        // Each existing* set holds getIdValue() of the ids already in its group. New ids are
        // checked against these sets rather than the vectors, so two LongValue objects with the
        // same id value count as one, and every add below updates the vector and its set together
        // to keep them in step.
        HashSet existingBudgets = new HashSet();
        for (LongValue v : (Vector<LongValue>) pBudgets) {
            existingBudgets.add(v.getIdValue());
        }
        HashSet existingOrders = new HashSet();
        for (LongValue v : (Vector<LongValue>) pOrders) {
            existingOrders.add(v.getIdValue());
        }
        HashSet existingAlbarans = new HashSet();
        for (LongValue v : (Vector<LongValue>) pAlbarans) {
            existingAlbarans.add(v.getIdValue());
        }
        HashSet existingInvoices = new HashSet();
        for (LongValue v : (Vector<LongValue>) pInvoices) {
            existingInvoices.add(v.getIdValue());
        }
        HashSet existingPurchaseBudgets = new HashSet();
        for (LongValue v : (Vector<LongValue>) pPurchaseBudgets) {
            existingPurchaseBudgets.add(v.getIdValue());
        }
        HashSet existingPurchaseOrders = new HashSet();
        for (LongValue v : (Vector<LongValue>) pPurchaseOrders) {
            existingPurchaseOrders.add(v.getIdValue());
        }
        HashSet existingPurchaseDeliveries = new HashSet();
        for (LongValue v : (Vector<LongValue>) pPurchaseDeliveries) {
            existingPurchaseDeliveries.add(v.getIdValue());
        }
        HashSet existingPurchaseInvoices = new HashSet();
        for (LongValue v : (Vector<LongValue>) pPurchaseInvoices) {
            existingPurchaseInvoices.add(v.getIdValue());
        }

        // Filled only at the end with the current group vectors, after every lookup step has run.
        Vector result = new Vector();

        // Forward pass over the sales chain: budgets to orders, orders to delivery notes, delivery
        // notes to invoices. Each step reads its group as it stands after the step before, so ids
        // found here feed the next lookup within the same pass.
        if (pBudgets.size() > 0) {
            Vector found = findMatches(BudgetDocument.getStandardInstance(), pBudgets,
                    OrderDocument.getStandardInstance());
            // found is a separate vector, so appending to pOrders while iterating it does not
            // disturb the loop.
            for (LongValue v : (Vector<LongValue>) found) {
                if (!existingOrders.contains(v.getIdValue())) {
                    pOrders.add(v);
                    existingOrders.add(v.getIdValue());
                }
            }
        }
        // This runs even when no budgets were given, so orders passed in directly are also
        // followed forward.
        if (pOrders.size() > 0) {
            Vector found = findMatches(OrderDocument.getStandardInstance(), pOrders, AlbaranView.getAlbaran());
            for (LongValue v : (Vector<LongValue>) found) {
                if (!existingAlbarans.contains(v.getIdValue())) {
                    pAlbarans.add(v);
                    existingAlbarans.add(v.getIdValue());
                }
            }
        }
        // The delivery-note group at this point includes the ids just added from the orders.
        if (pAlbarans.size() > 0) {
            Vector found = findMatches(AlbaranView.getAlbaran(), pAlbarans, InvoiceListView.getInvoiceView());
            for (LongValue v : (Vector<LongValue>) found) {
                if (!existingInvoices.contains(v.getIdValue())) {
                    pInvoices.add(v);
                    existingInvoices.add(v.getIdValue());
                }
            }
            // Delivery note to delivery note links are read from the grown group as one hop: ids
            // added by this loop are not queried again until the next delivery-note step.
            found = findMatches(AlbaranView.getAlbaran(), pAlbarans, AlbaranView.getAlbaran());
            for (LongValue v : (Vector<LongValue>) found) {
                if (!existingAlbarans.contains(v.getIdValue())) {
                    pAlbarans.add(v);
                    existingAlbarans.add(v.getIdValue());
                }
            }
        }
        // Backward pass. Without bijection each backward step runs only when its target group is
        // still empty; for example, invoices given with no delivery notes fill the delivery notes,
        // but if delivery notes are already present the step is skipped.
        if (pInvoices.size() > 0 && (bijection || pAlbarans.size() == 0)) {
            // findMatchesReverse(to, ids, from) picks the same table as findMatches(from, ids,
            // to): here DeliveryNoteInvoiceTrace, filtered on column 1 with the invoice ids and
            // returning the delivery notes in column 0.
            Vector found = findMatchesReverse(InvoiceListView.getInvoiceView(), pInvoices, AlbaranView.getAlbaran());
            for (LongValue v : (Vector<LongValue>) found) {
                if (!existingAlbarans.contains(v.getIdValue())) {
                    pAlbarans.add(v);
                    existingAlbarans.add(v.getIdValue());
                }
            }
        }
        // The outer check covers two lookups: the order step follows the bijection-or-empty rule,
        // while the reverse delivery-note-to-delivery-note lookup runs whenever any delivery notes
        // exist.
        if (pAlbarans.size() > 0) {
            if (bijection || pOrders.size() == 0) {
                Vector found = findMatchesReverse(AlbaranView.getAlbaran(), pAlbarans, OrderDocument.getStandardInstance());
                for (LongValue v : (Vector<LongValue>) found) {
                    if (!existingOrders.contains(v.getIdValue())) {
                        pOrders.add(v);
                        existingOrders.add(v.getIdValue());
                    }
                }
            }
            // Reverse of the earlier hop, adding delivery notes that point to ones already in the
            // group.
            Vector found = findMatchesReverse(AlbaranView.getAlbaran(), pAlbarans, AlbaranView.getAlbaran());
            for (LongValue v : (Vector<LongValue>) found) {
                if (!existingAlbarans.contains(v.getIdValue())) {
                    pAlbarans.add(v);
                    existingAlbarans.add(v.getIdValue());
                }
            }
        }
        // Last backward step on the sales side; with false it fills budgets only when none were
        // given or found.
        if (pOrders.size() > 0 && (bijection || pBudgets.size() == 0)) {
            Vector found = findMatchesReverse(OrderDocument.getStandardInstance(), pOrders, BudgetDocument.getStandardInstance());
            for (LongValue v : (Vector<LongValue>) found) {
                if (!existingBudgets.contains(v.getIdValue())) {
                    pBudgets.add(v);
                    existingBudgets.add(v.getIdValue());
                }
            }
        }
        // Second forward pass, only with bijection: budgets and orders found by the backward steps
        // are followed forward again, so their other orders, delivery notes and invoices are
        // added. It runs once, so ids reached only through a further round trip are not added.
        if (bijection) {
            if (pBudgets.size() > 0) {
                Vector found = findMatches(BudgetDocument.getStandardInstance(), pBudgets,
                        OrderDocument.getStandardInstance());
                for (LongValue v : (Vector<LongValue>) found) {
                    if (!existingOrders.contains(v.getIdValue())) {
                        pOrders.add(v);
                        existingOrders.add(v.getIdValue());
                    }
                }
            }
            // Reads orders added both by the backward pass and by the budget step just above.
            if (pOrders.size() > 0) {
                Vector found = findMatches(OrderDocument.getStandardInstance(), pOrders, AlbaranView.getAlbaran());
                for (LongValue v : (Vector<LongValue>) found) {
                    if (!existingAlbarans.contains(v.getIdValue())) {
                        pAlbarans.add(v);
                        existingAlbarans.add(v.getIdValue());
                    }
                }
            }
            if (pAlbarans.size() > 0) {
                Vector found = findMatches(AlbaranView.getAlbaran(), pAlbarans, InvoiceListView.getInvoiceView());
                for (LongValue v : (Vector<LongValue>) found) {
                    if (!existingInvoices.contains(v.getIdValue())) {
                        pInvoices.add(v);
                        existingInvoices.add(v.getIdValue());
                    }
                }
                found = findMatches(AlbaranView.getAlbaran(), pAlbarans, AlbaranView.getAlbaran());
                for (LongValue v : (Vector<LongValue>) found) {
                    if (!existingAlbarans.contains(v.getIdValue())) {
                        pAlbarans.add(v);
                        existingAlbarans.add(v.getIdValue());
                    }
                }
            }
        }

        // The purchase chain is handled the same way, with PurchaseBudgetDocument,
        // PurchaseOrderDocument, DeliveryNotes and PurchaseInvoice in place of the sales types;
        // unlike the sales side it has no delivery-note-to-delivery-note step.
        if (pPurchaseBudgets.size() > 0) {
            Vector found = findMatches(PurchaseBudgetDocument.getInstance(), pPurchaseBudgets, PurchaseOrderDocument.getInstance());
            for (LongValue v : (Vector<LongValue>) found) {
                if (!existingPurchaseOrders.contains(v.getIdValue())) {
                    pPurchaseOrders.add(v);
                    existingPurchaseOrders.add(v.getIdValue());
                }
            }
        }
        // Purchase orders given directly are followed forward even when no purchase budgets were
        // given.
        if (pPurchaseOrders.size() > 0) {
            Vector found = findMatches(PurchaseOrderDocument.getInstance(), pPurchaseOrders, DeliveryNotes.getInstance());
            for (LongValue v : (Vector<LongValue>) found) {
                if (!existingPurchaseDeliveries.contains(v.getIdValue())) {
                    pPurchaseDeliveries.add(v);
                    existingPurchaseDeliveries.add(v.getIdValue());
                }
            }
        }
        // Purchase delivery notes to purchase invoices through DeliveryNoteInvoiceTraceability.
        if (pPurchaseDeliveries.size() > 0) {
            Vector found = findMatches(DeliveryNotes.getInstance(), pPurchaseDeliveries, PurchaseInvoice.getInstance());
            for (LongValue v : (Vector<LongValue>) found) {
                if (!existingPurchaseInvoices.contains(v.getIdValue())) {
                    pPurchaseInvoices.add(v);
                    existingPurchaseInvoices.add(v.getIdValue());
                }
            }
        }
        // Same bijection-or-empty rule as the sales backward pass; each purchase backward step has
        // its own guard, so with false a group that already holds ids is never extended by it.
        if (pPurchaseInvoices.size() > 0 && (bijection || pPurchaseDeliveries.size() == 0)) {
            Vector found = findMatchesReverse(PurchaseInvoice.getInstance(), pPurchaseInvoices, DeliveryNotes.getInstance());
            for (LongValue v : (Vector<LongValue>) found) {
                if (!existingPurchaseDeliveries.contains(v.getIdValue())) {
                    pPurchaseDeliveries.add(v);
                    existingPurchaseDeliveries.add(v.getIdValue());
                }
            }
        }
        // Reverse of PurchaseOrderEntryTrace: the purchase orders behind the delivery notes in the
        // group.
        if (pPurchaseDeliveries.size() > 0 && (bijection || pPurchaseOrders.size() == 0)) {
            Vector found = findMatchesReverse(DeliveryNotes.getInstance(), pPurchaseDeliveries, PurchaseOrderDocument.getInstance());
            for (LongValue v : (Vector<LongValue>) found) {
                if (!existingPurchaseOrders.contains(v.getIdValue())) {
                    pPurchaseOrders.add(v);
                    existingPurchaseOrders.add(v.getIdValue());
                }
            }
        }
        // Reverse of TrazabilidadPresupuestosCPedidosC: the purchase budgets behind the purchase
        // orders.
        if (pPurchaseOrders.size() > 0 && (bijection || pPurchaseBudgets.size() == 0)) {
            Vector found = findMatchesReverse(PurchaseOrderDocument.getInstance(), pPurchaseOrders, PurchaseBudgetDocument.getInstance());
            for (LongValue v : (Vector<LongValue>) found) {
                if (!existingPurchaseBudgets.contains(v.getIdValue())) {
                    pPurchaseBudgets.add(v);
                    existingPurchaseBudgets.add(v.getIdValue());
                }
            }
        }
        // Second forward pass on the purchase side, mirroring the sales one and likewise run once.
        if (bijection) {
            if (pPurchaseBudgets.size() > 0) {
                Vector found = findMatches(PurchaseBudgetDocument.getInstance(), pPurchaseBudgets, PurchaseOrderDocument.getInstance());
                for (LongValue v : (Vector<LongValue>) found) {
                    if (!existingPurchaseOrders.contains(v.getIdValue())) {
                        pPurchaseOrders.add(v);
                        existingPurchaseOrders.add(v.getIdValue());
                    }
                }
            }
            if (pPurchaseOrders.size() > 0) {
                Vector found = findMatches(PurchaseOrderDocument.getInstance(), pPurchaseOrders, DeliveryNotes.getInstance());
                for (LongValue v : (Vector<LongValue>) found) {
                    if (!existingPurchaseDeliveries.contains(v.getIdValue())) {
                        pPurchaseDeliveries.add(v);
                        existingPurchaseDeliveries.add(v.getIdValue());
                    }
                }
            }
            if (pPurchaseDeliveries.size() > 0) {
                Vector found = findMatches(DeliveryNotes.getInstance(), pPurchaseDeliveries, PurchaseInvoice.getInstance());
                for (LongValue v : (Vector<LongValue>) found) {
                    if (!existingPurchaseInvoices.contains(v.getIdValue())) {
                        pPurchaseInvoices.add(v);
                        existingPurchaseInvoices.add(v.getIdValue());
                    }
                }
            }
        }

        // Cross-chain step, run when sales orders exist and purchase orders do not. Orders reach
        // purchase orders through TrazabilidadPedidosPedidosC; each slot filled here takes the
        // Vector the lookup returns instead of being extended, the existing* sets are not
        // consulted, and only slots still empty are filled.
        if (pOrders.size() > 0 && pPurchaseOrders.size() == 0) {
            // From here on pPurchaseOrders is a new vector, so a caller passing groups keeps its
            // own empty vector in that slot while the returned list holds the found ids.
            pPurchaseOrders = findMatches(OrderDocument.getStandardInstance(), pOrders, PurchaseOrderDocument.getInstance());
            if (pPurchaseOrders.size() > 0 && pPurchaseDeliveries.size() == 0) {
                // Purchase delivery notes come from the purchase orders just found.
                pPurchaseDeliveries = findMatches(PurchaseOrderDocument.getInstance(), pPurchaseOrders, DeliveryNotes.getInstance());
            }
            // This test sits outside the preceding if, so delivery notes already in the group also
            // yield purchase invoices when the invoice group is empty.
            if (pPurchaseDeliveries.size() > 0 && pPurchaseInvoices.size() == 0) {
                pPurchaseInvoices = findMatches(DeliveryNotes.getInstance(), pPurchaseDeliveries, PurchaseInvoice.getInstance());
            }
            // Purchase budgets come from a reverse lookup on the purchase orders just found.
            if (pPurchaseOrders.size() > 0 && pPurchaseBudgets.size() == 0) {
                pPurchaseBudgets = findMatchesReverse(PurchaseOrderDocument.getInstance(), pPurchaseOrders, PurchaseBudgetDocument.getInstance());
            }
        }
        // Mirror crossing: purchase orders exist and sales orders do not. The block above requires
        // sales orders and leaves them unchanged, so at most one of the two crossings runs in a
        // call.
        if (pPurchaseOrders.size() > 0 && pOrders.size() == 0) {
            // Reverse of TrazabilidadPedidosPedidosC, returning the sales orders linked to the
            // purchase orders.
            pOrders = findMatchesReverse(PurchaseOrderDocument.getInstance(), pPurchaseOrders, OrderDocument.getStandardInstance());
            if (pOrders.size() > 0 && pAlbarans.size() == 0) {
                // The sales chain is then filled forward from those orders, each slot only when
                // still empty.
                pAlbarans = findMatches(OrderDocument.getStandardInstance(), pOrders, AlbaranView.getAlbaran());
            }
            if (pAlbarans.size() > 0 && pInvoices.size() == 0) {
                pInvoices = findMatches(AlbaranView.getAlbaran(), pAlbarans, InvoiceListView.getInvoiceView());
            }
            if (pOrders.size() > 0 && pBudgets.size() == 0) {
                // Budgets come from a reverse lookup on the orders found by the crossing.
                pBudgets = findMatchesReverse(OrderDocument.getStandardInstance(), pOrders, BudgetDocument.getStandardInstance());
            }
        }

        // The returned list holds the current group vectors in the fixed order 0 to 7: a slot
        // replaced by a crossing holds the new vector, any other slot holds the vector passed in.
        result.add(pBudgets);
        result.add(pOrders);
        result.add(pAlbarans);
        result.add(pInvoices);
        result.add(pPurchaseBudgets);
        result.add(pPurchaseOrders);
        result.add(pPurchaseDeliveries);
        result.add(pPurchaseInvoices);
        return result;
    }

    /**
     * From the 8 document groups builds 8 result groups: the collections
     * linked to the sales budgets, orders and delivery notes; the invoice,
     * collection and amount of each sales invoice link; the payments linked
     * to the purchase budgets, orders and delivery notes; and the invoice,
     * payment and amount of each purchase invoice link.
     */
    public static Vector buildCollectionSummary(Vector idsByLevel) {
        // idsByLevel must be an 8-group list such as cascadeGroups returns. The result also has 8
        // entries: collections, three parallel vectors for the sales invoice links, payments, and
        // three parallel vectors for the purchase invoice links.
        Vector result = new Vector();

        Vector level0 = new Vector();
        // With CollectionsList as target, findMatches falls to the BudgetDocument, OrderDocument
        // or AlbaranView fallback branch, so each loop reads that type's collection link table; a
        // collection linked from several documents appears once per link row, as nothing here
        // merges repeats.
        for (LongValue v : (Vector<LongValue>) findMatches(BudgetDocument.getStandardInstance(), (Vector) idsByLevel.elementAt(0), CollectionsList.getInstance())) {
            if (v != null) {
                level0.add(v);
            }
        }
        // Orders of group 1 through OrderCollectionTrace.
        for (LongValue v : (Vector<LongValue>) findMatches(OrderDocument.getStandardInstance(), (Vector) idsByLevel.elementAt(1), CollectionsList.getInstance())) {
            if (v != null) {
                level0.add(v);
            }
        }
        // Delivery notes of group 2 through DeliveryNoteCollectionTrace.
        for (LongValue v : (Vector<LongValue>) findMatches(AlbaranView.getAlbaran(), (Vector) idsByLevel.elementAt(2), CollectionsList.getInstance())) {
            if (v != null) {
                level0.add(v);
            }
        }
        result.add(level0);

        // Group 3 (sales invoices) is expanded by fetchSummaryGs into three vectors of equal
        // length, one entry per link row, which become entries 1, 2 and 3 of the result.
        Vector idGroups = fetchSummaryGs((Vector) idsByLevel.elementAt(3));
        result.add((Vector) idGroups.elementAt(0));
        result.add((Vector) idGroups.elementAt(1));
        result.add((Vector) idGroups.elementAt(2));

        Vector level1 = new Vector();
        // Payments use the PurchaseBudgetDocument, PurchaseOrderDocument and DeliveryNotes
        // fallback branches of findMatches, that is the three payment link tables.
        for (LongValue v : (Vector<LongValue>) findMatches(PurchaseBudgetDocument.getInstance(), (Vector) idsByLevel.elementAt(4), PaymentTable.getInstance())) {
            if (v != null) {
                level1.add(v);
            }
        }
        for (LongValue v : (Vector<LongValue>) findMatches(PurchaseOrderDocument.getInstance(), (Vector) idsByLevel.elementAt(5), PaymentTable.getInstance())) {
            if (v != null) {
                level1.add(v);
            }
        }
        for (LongValue v : (Vector<LongValue>) findMatches(DeliveryNotes.getInstance(), (Vector) idsByLevel.elementAt(6), PaymentTable.getInstance())) {
            if (v != null) {
                level1.add(v);
            }
        }
        result.add(level1);

        // Group 7 (purchase invoices) gives entries 5, 6 and 7 the same way through
        // fetchSummaryGr.
        Vector idGroups2 = fetchSummaryGr((Vector) idsByLevel.elementAt(7));
        result.add((Vector) idGroups2.elementAt(0));
        result.add((Vector) idGroups2.elementAt(1));
        result.add((Vector) idGroups2.elementAt(2));
        return result;
    }

    /** collectUnpaid with no extra id. */
    public static Vector collectPending(Vector groups) {
        // With a null extraId, collectUnpaid skips its order lookup when no manufacturing ids are
        // found; when some are found, the null it appends is stripped inside findMatchesReverse
        // and removed again afterwards.
        return collectUnpaid(groups, null);
    }

    /**
     * Collects the manufacturing records linked to the sales delivery notes
     * (group 2), the purchase delivery notes (group 6) and the sales orders
     * (group 1). When some were found, or extraId is given, and group 1 is
     * empty, group 1 is replaced by the orders linked to those records and
     * extraId.
     */
    public static Vector collectUnpaid(Vector groups, LongValue extraId) {
        // Manufacturing ids from three link tables are merged here; Vector.contains uses equals,
        // so a value equal to one already listed is skipped.
        Vector unpaid = new Vector();

        // Reverse lookup on ManufacturingDeliveryNoteTrace: filtered on column 1 with the delivery
        // notes of group 2, returning the manufacturing ids in column 0.
        Vector albaranMatch = findMatchesReverse(AlbaranView.getAlbaran(), (Vector) groups.elementAt(2), ManufacturingTable.getInstance());
        for (LongValue v : (Vector<LongValue>) albaranMatch) {
            if (v != null && !unpaid.contains(v)) {
                unpaid.add(v);
            }
        }
        // Same for the purchase delivery notes of group 6 through ManufacturingEntryTrace.
        Vector deliveryMatch = findMatchesReverse(DeliveryNotes.getInstance(), (Vector) groups.elementAt(6), ManufacturingTable.getInstance());
        for (LongValue v : (Vector<LongValue>) deliveryMatch) {
            if (v != null && !unpaid.contains(v)) {
                unpaid.add(v);
            }
        }
        // Forward lookup from the sales orders of group 1 through TrazabilidadPedidosFabricacion.
        Vector orderMatch = findMatches(OrderDocument.getStandardInstance(), (Vector) groups.elementAt(1), ManufacturingTable.getInstance());
        for (LongValue v : (Vector<LongValue>) orderMatch) {
            if (v != null && !unpaid.contains(v)) {
                unpaid.add(v);
            }
        }

        // Only when group 1 is empty: extraId is appended for the time of the reverse lookup so it
        // is covered too, slot 1 of the caller's groups is replaced in place by the orders found,
        // and the appended element is then removed, so the returned list holds only looked-up
        // manufacturing ids.
        if ((unpaid.size() > 0 || extraId != null) && ((Vector) groups.elementAt(1)).size() == 0) {
            unpaid.add(extraId);
            // findMatchesReverse works on a clone without nulls, so a null extraId adds nothing to
            // the query.
            groups.setElementAt(findMatchesReverse(ManufacturingTable.getInstance(), unpaid, OrderDocument.getStandardInstance()), 1);
            // The appended extraId is still the last element, as nothing was added in between.
            unpaid.removeElementAt(unpaid.size() - 1);
        }

        return unpaid;
    }

    /**
     * Builds the 8 groups for a collection: the sales budgets, orders and
     * delivery notes linked to it, the sales invoices it pays and four empty
     * purchase groups.
     */
    public static Vector buildInvoiceGroups(LongValue collectionId) {
        // The collection id is wrapped in a one-element vector because every lookup helper takes a
        // vector of ids.
        Vector asGroup = new Vector();
        asGroup.add(collectionId);
        Vector result = new Vector();

        // Each group is added first and then filled through result.lastElement(), so a group's
        // position equals the number of add calls before it: budgets 0, orders 1, delivery notes
        // 2.
        result.add(new Vector());
        // Reverse lookup on the budget collection table (BudgetDocument fallback branch): column 1
        // holds the collection, column 0 the budget.
        Vector matchesG = findMatchesReverse(CollectionsList.getInstance(), asGroup, BudgetDocument.getStandardInstance());
        Vector lastG = (Vector) result.lastElement();
        for (LongValue v : (Vector<LongValue>) matchesG) {
            if (v != null) {
                lastG.add(v);
            }
        }
        result.add(new Vector());
        // OrderDocument fallback branch, so the table is OrderCollectionTrace.
        Vector matchesB = findMatchesReverse(CollectionsList.getInstance(), asGroup, OrderDocument.getStandardInstance());
        lastG = (Vector) result.lastElement();
        for (LongValue v : (Vector<LongValue>) matchesB) {
            if (v != null) {
                lastG.add(v);
            }
        }
        result.add(new Vector());
        // AlbaranView fallback branch, so the table is DeliveryNoteCollectionTrace.
        Vector matchesV = findMatchesReverse(CollectionsList.getInstance(), asGroup, AlbaranView.getAlbaran());
        lastG = (Vector) result.lastElement();
        for (LongValue v : (Vector<LongValue>) matchesV) {
            if (v != null) {
                lastG.add(v);
            }
        }

        // Group 3 is the invoice list from fetchGsAmounts, read from SalesInvoiceCollectionTrace
        // by the collection in column 1; the four purchase groups stay empty.
        Vector amounts = fetchGsAmounts(asGroup);
        result.add(amounts);
        result.add(new Vector());
        result.add(new Vector());
        result.add(new Vector());
        result.add(new Vector());
        return result;
    }

    /**
     * Builds the 8 groups for a manufacturing record: the sales delivery
     * notes (group 2) and purchase delivery notes (group 6) linked to it.
     * All other groups are empty.
     */
    public static Vector buildPaymentGroups(LongValue manufacturingId) {
        Vector asGroup = new Vector();
        asGroup.add(manufacturingId);
        Vector result = new Vector();

        // Position trace: three adds give indices 0 to 2, so the first lastElement() is group 2
        // and takes the sales delivery notes; four more adds reach index 6, which takes the
        // purchase delivery notes; the last add makes group 7, for 8 groups in all.
        result.add(new Vector());
        result.add(new Vector());
        result.add(new Vector());
        // Forward lookup on ManufacturingDeliveryNoteTrace, with the manufacturing id in column 0
        // and the delivery note in column 1.
        Vector matchesT = findMatches(ManufacturingTable.getInstance(), asGroup, AlbaranView.getAlbaran());
        Vector lastT = (Vector) result.lastElement();
        for (LongValue v : (Vector<LongValue>) matchesT) {
            if (v != null) {
                lastT.add(v);
            }
        }
        result.add(new Vector());
        result.add(new Vector());
        result.add(new Vector());
        result.add(new Vector());
        // ManufacturingEntryTrace gives the DeliveryNotes ids for group 6.
        Vector matchesN = findMatches(ManufacturingTable.getInstance(), asGroup, DeliveryNotes.getInstance());
        lastT = (Vector) result.lastElement();
        for (LongValue v : (Vector<LongValue>) matchesN) {
            if (v != null) {
                lastT.add(v);
            }
        }
        result.add(new Vector());

        return result;
    }

    /**
     * Builds the 8 groups for a contract: the sales invoices linked to it
     * (group 3). All other groups are empty.
     */
    public static Vector buildSingleGroups(LongValue contractId) {
        Vector asGroup = new Vector();
        asGroup.add(contractId);
        Vector result = new Vector();

        result.add(new Vector());
        result.add(new Vector());
        result.add(new Vector());
        // Only group 3 is filled, from ContractInvoiceTrace read by the contract in column 0.
        Vector amounts = fetchGoAmounts(asGroup);
        result.add(amounts);
        result.add(new Vector());
        result.add(new Vector());
        result.add(new Vector());
        result.add(new Vector());
        return result;
    }

    /**
     * Builds the 8 groups for a payment: groups 0..3 are empty, groups 4..6
     * hold the purchase budgets, orders and delivery notes linked to it and
     * group 7 the purchase invoices it pays.
     */
    public static Vector buildDebtGroups(LongValue paymentId) {
        Vector asGroup = new Vector();
        asGroup.add(paymentId);
        Vector result = new Vector();

        // Five adds make indices 0 to 4, so the first lastElement() is group 4 (purchase budgets);
        // the next two adds are groups 5 and 6, and fetchGrAmounts supplies group 7.
        result.add(new Vector());
        result.add(new Vector());
        result.add(new Vector());
        result.add(new Vector());
        result.add(new Vector());
        // Reverse lookups on the three payment link tables, each with the payment in column 1 and
        // the document in column 0.
        Vector matchesS = findMatchesReverse(PaymentTable.getInstance(), asGroup, PurchaseBudgetDocument.getInstance());
        Vector lastS = (Vector) result.lastElement();
        for (LongValue v : (Vector<LongValue>) matchesS) {
            if (v != null) {
                lastS.add(v);
            }
        }
        result.add(new Vector());
        Vector matchesR = findMatchesReverse(PaymentTable.getInstance(), asGroup, PurchaseOrderDocument.getInstance());
        lastS = (Vector) result.lastElement();
        for (LongValue v : (Vector<LongValue>) matchesR) {
            if (v != null) {
                lastS.add(v);
            }
        }
        result.add(new Vector());
        Vector matchesN = findMatchesReverse(PaymentTable.getInstance(), asGroup, DeliveryNotes.getInstance());
        lastS = (Vector) result.lastElement();
        for (LongValue v : (Vector<LongValue>) matchesN) {
            if (v != null) {
                lastS.add(v);
            }
        }
        // fetchGrAmounts reads PurchaseInvoicePaymentTrace by the payment in column 1 and returns
        // the invoice keys of column 0.
        Vector amounts = fetchGrAmounts(asGroup);
        result.add(amounts);
        return result;
    }

    /**
     * Finds the ids of toSection linked from the given ids of fromSection,
     * reading the matching traceability table. Reference values only count
     * when their range is positive.
     */
    public static Vector findMatches(Section fromSection, Vector fromIds, Section toSection) {
        // One id is kept per matching row, in the order the query returns rows, with no merging of
        // repeats.
        Vector linkedIds = new Vector();

        // Branch order matters: pairs with a specific toSection are tested before the
        // fromSection-only fallbacks, so OrderDocument to ManufacturingTable reads
        // TrazabilidadPedidosFabricacion rather than OrderCollectionTrace, and any other
        // OrderDocument pair, such as OrderDocument to CollectionsList, lands on the collection
        // table.
        Section entity = null;
        if (fromSection instanceof BudgetDocument && toSection instanceof OrderDocument) {
            entity = TrazabilidadPresupuestosPedidos.getTrazabilidadPresupuestosPedidos();
        } else if (fromSection instanceof OrderDocument && toSection instanceof AlbaranView) {
            entity = OrderDeliveryNoteTrace.getInstance();
        } else if (fromSection instanceof AlbaranView && toSection instanceof InvoiceListView) {
            entity = DeliveryNoteInvoiceTrace.getInstance();
        } else if (fromSection instanceof AlbaranView && toSection instanceof AlbaranView) {
            entity = DeliveryNoteTraceability.getInstance();
        } else if (fromSection instanceof OrderDocument && toSection instanceof PurchaseOrderDocument) {
            entity = TrazabilidadPedidosPedidosC.getTrazabilidadPedidosPedidosC();
        } else if (fromSection instanceof OrderDocument && toSection instanceof ManufacturingTable) {
            entity = TrazabilidadPedidosFabricacion.getTrazabilidadPedidosFabricacion();
        } else if (fromSection instanceof BudgetDocument) {
            entity = TrazabilidadPresupuestosCobros.getTrazabilidadPresupuestosCobros();
        } else if (fromSection instanceof OrderDocument) {
            entity = OrderCollectionTrace.getInstance();
        } else if (fromSection instanceof AlbaranView) {
            entity = DeliveryNoteCollectionTrace.getInstance();
        } else if (fromSection instanceof PurchaseBudgetDocument && toSection instanceof PurchaseOrderDocument) {
            entity = TrazabilidadPresupuestosCPedidosC.getTrazabilidadPresupuestosCPedidosC();
        } else if (fromSection instanceof PurchaseOrderDocument && toSection instanceof DeliveryNotes) {
            entity = PurchaseOrderEntryTrace.getInstance();
        } else if (fromSection instanceof DeliveryNotes && toSection instanceof PurchaseInvoice) {
            entity = DeliveryNoteInvoiceTraceability.getInstance();
        } else if (fromSection instanceof PurchaseBudgetDocument) {
            entity = TrazabilidadPresupuestosCPagos.getTrazabilidadPresupuestosCPagos();
        } else if (fromSection instanceof PurchaseOrderDocument) {
            entity = PurchaseOrderPaymentTrace.getInstance();
        } else if (fromSection instanceof DeliveryNotes) {
            entity = DeliveryNotePaymentTraceability.getInstance();
        } else if (fromSection instanceof ManufacturingTable && toSection instanceof AlbaranView) {
            entity = ManufacturingDeliveryNoteTrace.getInstance();
        } else if (fromSection instanceof ManufacturingTable && toSection instanceof DeliveryNotes) {
            entity = ManufacturingEntryTrace.getInstance();
        }

        Vector selectFields = new Vector();
        // Only column 1, the to side, is selected; column 0, the from side, is matched against
        // fromIds.
        selectFields.add(new FilterCondition(entity.getItem(1)));
        Vector filterConditions = new Vector();
        filterConditions.add(new FilterNode(new FilterCondition(entity.getItem(0)), fromIds));

        // Each row is a Vector whose element 0 is the single selected column.
        Vector rows = DatabaseSession.getInstance().queryFromStart(entity, selectFields, filterConditions);
        for (Vector row : (Vector<Vector>) rows) {
            LongValue linkedId = null;
            // A plain LongValue is taken as is; a ReferenceValue counts only when
            // getRange().getNumber() is above 0, and then its key is used. Any other value, or a
            // reference whose range is 0 or below, adds nothing.
            if (row.elementAt(0) instanceof LongValue) {
                linkedId = (LongValue) row.elementAt(0);
            } else if (row.elementAt(0) instanceof ReferenceValue) {
                if (((ReferenceValue) row.elementAt(0)).getRange().getNumber() > 0) {
                    linkedId = ((ReferenceValue) row.elementAt(0)).getKey();
                }
            }
            if (linkedId != null) {
                linkedIds.add(linkedId);
            }
        }

        return linkedIds;
    }

    /**
     * Reads the sales invoice to collection links of the given invoices:
     * returns 3 parallel groups with each link's id, collection and amount.
     */
    public static Vector fetchSummaryGs(Vector invoiceIds) {
        // Three parallel vectors: index i of each belongs to the same link row, so callers must
        // read them together and never reorder one alone.
        Vector result = new Vector();
        result.add(new Vector());
        result.add(new Vector());
        result.add(new Vector());

        Vector selectFields = new Vector();
        // Selected columns are the table's helper column, column 1 and column 2; rows are matched
        // on column 0 against invoiceIds.
        selectFields.add(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getHelper()));
        selectFields.add(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getItem(1)));
        selectFields.add(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getItem(2)));
        Vector filterConditions = new Vector();
        filterConditions.add(new FilterNode(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getItem(0)), invoiceIds));

        // queryOrderedFull is called with 0, null, null and false. Rows are cast directly, so
        // element 1 must be a LongValue and element 2 a DecimalValue, or a ClassCastException ends
        // the call.
        Vector rows = DatabaseSession.getInstance().queryOrderedFull(SalesInvoiceCollectionTrace.getInstance(), selectFields, filterConditions, 0, null, null, false);
        for (Vector row : (Vector<Vector>) rows) {
            LongValue firstId = (LongValue) row.elementAt(0);
            LongValue secondId = (LongValue) row.elementAt(1);
            DecimalValue amount = (DecimalValue) row.elementAt(2);
            ((Vector) result.elementAt(0)).add(firstId);
            ((Vector) result.elementAt(1)).add(secondId);
            ((Vector) result.elementAt(2)).add(amount);
        }

        return result;
    }

    /**
     * Reads the purchase invoice to payment links of the given invoices:
     * returns 3 parallel groups with each link's id, payment and amount.
     */
    public static Vector fetchSummaryGr(Vector invoiceIds) {
        Vector result = new Vector();
        result.add(new Vector());
        result.add(new Vector());
        result.add(new Vector());

        Vector selectFields = new Vector();
        selectFields.add(new FilterCondition(PurchaseInvoicePaymentTrace.getInstance().getHelper()));
        selectFields.add(new FilterCondition(PurchaseInvoicePaymentTrace.getInstance().getItem(1)));
        selectFields.add(new FilterCondition(PurchaseInvoicePaymentTrace.getInstance().getItem(2)));
        Vector filterConditions = new Vector();
        filterConditions.add(new FilterNode(new FilterCondition(PurchaseInvoicePaymentTrace.getInstance().getItem(0)), invoiceIds));

        // Unlike fetchSummaryGs, column 1 arrives as a ReferenceValue and is turned into its key,
        // so both methods return LongValue ids in their second vector.
        Vector rows = DatabaseSession.getInstance().queryFromStart(PurchaseInvoicePaymentTrace.getInstance(), selectFields, filterConditions);
        for (Vector row : (Vector<Vector>) rows) {
            LongValue firstId;
            LongValue secondId;
            DecimalValue amount;

            firstId = (LongValue) row.elementAt(0);
            secondId = ((ReferenceValue) row.elementAt(1)).getKey();
            amount = (DecimalValue) row.elementAt(2);
            ((Vector) result.elementAt(0)).add(firstId);
            ((Vector) result.elementAt(1)).add(secondId);
            ((Vector) result.elementAt(2)).add(amount);
        }

        return result;
    }

    /** Returns the sales invoices linked to the given collections. */
    public static Vector fetchGsAmounts(Vector collectionIds) {
        // Direction is the reverse of fetchSummaryGs: match column 1 against the collections and
        // select column 0, the invoices.
        Vector result = new Vector();

        Vector selectFields = new Vector();
        selectFields.add(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getItem(0)));
        Vector filterConditions = new Vector();
        filterConditions.add(new FilterNode(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getItem(1)), collectionIds));

        Vector rows = DatabaseSession.getInstance().queryFromStart(SalesInvoiceCollectionTrace.getInstance(), selectFields, filterConditions);
        for (Vector row : (Vector<Vector>) rows) {
            // Each value is cast to ReferenceValue and its key taken, without the range check that
            // findMatches applies.
            result.add(((ReferenceValue) row.elementAt(0)).getKey());
        }

        return result;
    }

    /** Returns the sales invoices linked to the given contracts. */
    public static Vector fetchGoAmounts(Vector contractIds) {
        // Match ContractInvoiceTrace column 0 against the contracts and return the keys of column
        // 1.
        Vector result = new Vector();

        Vector selectFields = new Vector();
        selectFields.add(new FilterCondition(ContractInvoiceTrace.getInstance().getItem(1)));
        Vector filterConditions = new Vector();
        filterConditions.add(new FilterNode(new FilterCondition(ContractInvoiceTrace.getInstance().getItem(0)), contractIds));

        Vector rows = DatabaseSession.getInstance().queryFromStart(ContractInvoiceTrace.getInstance(), selectFields, filterConditions);
        for (Vector row : (Vector<Vector>) rows) {
            result.add(((ReferenceValue) row.elementAt(0)).getKey());
        }

        return result;
    }

    /** Reverse of fetchGoAmounts: returns the contracts linked to the given sales invoices. */
    public static Vector fetchGoReverse(Vector invoiceIds) {
        // Same table as fetchGoAmounts with the columns swapped: match column 1, return the keys
        // of column 0.
        Vector result = new Vector();

        Vector selectFields = new Vector();
        selectFields.add(new FilterCondition(ContractInvoiceTrace.getInstance().getItem(0)));
        Vector filterConditions = new Vector();
        filterConditions.add(new FilterNode(new FilterCondition(ContractInvoiceTrace.getInstance().getItem(1)), invoiceIds));

        Vector rows = DatabaseSession.getInstance().queryFromStart(ContractInvoiceTrace.getInstance(), selectFields, filterConditions);
        for (Vector row : (Vector<Vector>) rows) {
            result.add(((ReferenceValue) row.elementAt(0)).getKey());
        }

        return result;
    }

    /** Returns the purchase invoices linked to the given payments. */
    private static Vector fetchGrAmounts(Vector paymentIds) {
        // Used by buildDebtGroups for group 7; selects column 0 of PurchaseInvoicePaymentTrace
        // where column 1 matches paymentIds.
        Vector result = new Vector();

        Vector selectFields = new Vector();
        selectFields.add(new FilterCondition(PurchaseInvoicePaymentTrace.getInstance().getItem(0)));
        Vector filterConditions = new Vector();
        filterConditions.add(new FilterNode(new FilterCondition(PurchaseInvoicePaymentTrace.getInstance().getItem(1)), paymentIds));

        Vector rows = DatabaseSession.getInstance().queryFromStart(PurchaseInvoicePaymentTrace.getInstance(), selectFields, filterConditions);
        for (Vector row : (Vector<Vector>) rows) {
            result.add(((ReferenceValue) row.elementAt(0)).getKey());
        }

        return result;
    }

    /**
     * Reverse of findMatches: finds the ids of fromSection that link to the
     * given ids of toSection, reading the same traceability table. Null ids
     * are ignored.
     */
    public static Vector findMatchesReverse(Section toSection, Vector linkedToIds, Section fromSection) {
        // Parameter order is (toSection, ids of toSection, fromSection), but the table is chosen
        // by the same (fromSection, toSection) pair as findMatches, so findMatchesReverse(A, ids,
        // B) reads back what findMatches(B, ids, A) reads forward.
        Vector linkedIds = new Vector();

        // Same branches in the same order as findMatches; the two must stay in step, or a forward
        // and a reverse lookup for one pair would read different tables.
        Section entity = null;
        if (fromSection instanceof BudgetDocument && toSection instanceof OrderDocument) {
            entity = TrazabilidadPresupuestosPedidos.getTrazabilidadPresupuestosPedidos();
        } else if (fromSection instanceof OrderDocument && toSection instanceof AlbaranView) {
            entity = OrderDeliveryNoteTrace.getInstance();
        } else if (fromSection instanceof AlbaranView && toSection instanceof InvoiceListView) {
            entity = DeliveryNoteInvoiceTrace.getInstance();
        } else if (fromSection instanceof AlbaranView && toSection instanceof AlbaranView) {
            entity = DeliveryNoteTraceability.getInstance();
        } else if (fromSection instanceof OrderDocument && toSection instanceof PurchaseOrderDocument) {
            entity = TrazabilidadPedidosPedidosC.getTrazabilidadPedidosPedidosC();
        } else if (fromSection instanceof OrderDocument && toSection instanceof ManufacturingTable) {
            entity = TrazabilidadPedidosFabricacion.getTrazabilidadPedidosFabricacion();
        } else if (fromSection instanceof BudgetDocument) {
            entity = TrazabilidadPresupuestosCobros.getTrazabilidadPresupuestosCobros();
        } else if (fromSection instanceof OrderDocument) {
            entity = OrderCollectionTrace.getInstance();
        } else if (fromSection instanceof AlbaranView) {
            entity = DeliveryNoteCollectionTrace.getInstance();
        } else if (fromSection instanceof PurchaseBudgetDocument && toSection instanceof PurchaseOrderDocument) {
            entity = TrazabilidadPresupuestosCPedidosC.getTrazabilidadPresupuestosCPedidosC();
        } else if (fromSection instanceof PurchaseOrderDocument && toSection instanceof DeliveryNotes) {
            entity = PurchaseOrderEntryTrace.getInstance();
        } else if (fromSection instanceof DeliveryNotes && toSection instanceof PurchaseInvoice) {
            entity = DeliveryNoteInvoiceTraceability.getInstance();
        } else if (fromSection instanceof PurchaseBudgetDocument) {
            entity = TrazabilidadPresupuestosCPagos.getTrazabilidadPresupuestosCPagos();
        } else if (fromSection instanceof PurchaseOrderDocument) {
            entity = PurchaseOrderPaymentTrace.getInstance();
        } else if (fromSection instanceof DeliveryNotes) {
            entity = DeliveryNotePaymentTraceability.getInstance();
        } else if (fromSection instanceof ManufacturingTable && toSection instanceof AlbaranView) {
            entity = ManufacturingDeliveryNoteTrace.getInstance();
        } else if (fromSection instanceof ManufacturingTable && toSection instanceof DeliveryNotes) {
            entity = ManufacturingEntryTrace.getInstance();
        }

        Vector selectFields = new Vector();
        // Here column 0, the from side, is selected and column 1, the to side, is matched.
        selectFields.add(new FilterCondition(entity.getItem(0)));
        Vector filterConditions = new Vector();
        // The filter uses a shallow clone, so the caller's vector, which may hold a null as
        // collectUnpaid passes, is not changed; removeElement drops one null per call, hence the
        // loop until none is left.
        Vector nonNullIds = (Vector) linkedToIds.clone();
        while (nonNullIds.contains(null)) {
            nonNullIds.removeElement(null);
        }
        filterConditions.add(new FilterNode(new FilterCondition(entity.getItem(1)), nonNullIds));

        Vector rows = DatabaseSession.getInstance().queryFromStart(entity, selectFields, filterConditions);
        // Same value handling as findMatches: a LongValue as is, a ReferenceValue only with a
        // positive range.
        for (Vector row : (Vector<Vector>) rows) {
            LongValue linkedId = null;
            if (row.elementAt(0) instanceof LongValue) {
                linkedId = (LongValue) row.elementAt(0);
            } else if (row.elementAt(0) instanceof ReferenceValue) {
                if (((ReferenceValue) row.elementAt(0)).getRange().getNumber() > 0) {
                    linkedId = ((ReferenceValue) row.elementAt(0)).getKey();
                }
            }
            if (linkedId != null) {
                linkedIds.add(linkedId);
            }
        }

        return linkedIds;
    }

    /**
     * Lists the payments of the given owner that are not linked to any
     * purchase budget, order or delivery note and have a non-zero amount,
     * with that amount reduced by their invoice and expense links; payments
     * left at zero or below are dropped. Returns 2 groups: payment ids and
     * remaining amounts.
     */
    public static Vector buildPendingFunds(LongValue paymentFileId) {
        // Result entries 0 and 1 are parallel, a payment id and its remaining amount at the same
        // index; every removal below drops both entries at the same position to keep them aligned.
        Vector result = new Vector();
        result.add(new Vector());
        result.add(new Vector());

        // 1. Find the payments for the given owner
        Vector conds = new Vector();
        conds.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getItem(1)), paymentFileId));
        conds.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getItem(8)), new LongValue(8L), 1));
        // cobros is used below as a list of payment ids: link keys are looked up in it with
        // contains and taken out with removeElement.
        Vector cobros = DatabaseSession.getInstance().queryUnsorted(PaymentTable.getInstance(), conds);

        // 2. Discard those linked to a purchase budget
        Section traz = TrazabilidadPresupuestosCPagos.getTrazabilidadPresupuestosCPagos();
        Vector selField = new Vector();
        selField.add(new FilterCondition(traz.getItem(1)));
        Vector sinFiltro = new Vector();
        // The filter list is empty, so the whole link table is read and every payment key in its
        // column 1 is checked against cobros; removeElement drops only the first equal entry.
        Vector trazabilidadP = DatabaseSession.getInstance().queryFromStart(traz, selField, sinFiltro);
        for (Vector v : (Vector<Vector>) trazabilidadP) {
            LongValue val = ((ReferenceValue) v.elementAt(0)).getKey();
            if (cobros.contains(val)) {
                cobros.removeElement(val);
            }
        }

        // 3. Discard those linked to a purchase order
        traz = PurchaseOrderPaymentTrace.getInstance();
        selField = new Vector();
        selField.add(new FilterCondition(traz.getItem(1)));
        sinFiltro = new Vector();
        // Same full-table read for the purchase order payment links.
        Vector trazabilidadT = DatabaseSession.getInstance().queryFromStart(traz, selField, sinFiltro);
        for (Vector v : (Vector<Vector>) trazabilidadT) {
            LongValue val = ((ReferenceValue) v.elementAt(0)).getKey();
            if (cobros.contains(val)) {
                cobros.removeElement(val);
            }
        }

        // 4. Discard those linked to a purchase delivery note
        traz = DeliveryNotePaymentTraceability.getInstance();
        selField = new Vector();
        selField.add(new FilterCondition(traz.getItem(1)));
        sinFiltro = new Vector();
        // Same full-table read for the purchase delivery note payment links.
        Vector trazabilidadZ = DatabaseSession.getInstance().queryFromStart(traz, selField, sinFiltro);
        for (Vector v : (Vector<Vector>) trazabilidadZ) {
            LongValue val = ((ReferenceValue) v.elementAt(0)).getKey();
            if (cobros.contains(val)) {
                cobros.removeElement(val);
            }
        }

        // 5. Discard the zero amounts
        Vector cobrosFin = new Vector();
        selField = new Vector();
        selField.add(new FilterCondition(PaymentTable.getInstance().getHelper()));
        selField.add(new FilterCondition(PaymentTable.getInstance().getItem(6)));
        conds = new Vector();
        // Only the payments that passed steps 2 to 4 are read back, with the helper column as id
        // and column 6 as amount.
        conds.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getHelper()), cobros));
        Vector datos = DatabaseSession.getInstance().queryFromStart((Section) PaymentTable.getInstance(), selField, conds);
        for (Vector v : (Vector<Vector>) datos) {
            LongValue cobro = (LongValue) v.elementAt(0);
            DecimalValue importe = (DecimalValue) v.elementAt(1);
            // The test uses longValue(), so only the whole part counts and an amount whose whole
            // part is 0 is dropped. cobrosFin keeps every id that passes and filters the four link
            // queries below, even after a later step removes that id from the result.
            if (importe.getAmount().longValue() != 0) {
                ((Vector) result.elementAt(0)).add(cobro);
                ((Vector) result.elementAt(1)).add(importe);
                cobrosFin.add(cobro);
            }
        }

        // 6. Subtract the purchase invoice links
        selField = new Vector();
        selField.add(new FilterCondition(PurchaseInvoicePaymentTrace.getInstance().getItem(1)));
        selField.add(new FilterCondition(PurchaseInvoicePaymentTrace.getInstance().getItem(2)));
        conds = new Vector();
        conds.add(new FilterNode(new FilterCondition(PurchaseInvoicePaymentTrace.getInstance().getItem(1)), cobrosFin));
        Vector payLinks = DatabaseSession.getInstance().queryFromStart(PurchaseInvoicePaymentTrace.getInstance(), selField, conds);
        for (Vector v : (Vector<Vector>) payLinks) {
            // Each link row holds the payment as a ReferenceValue in element 0 and the linked
            // amount in element 1; indexOf finds the payment's slot, and -1 means it was never
            // kept or was removed by an earlier link.
            int pos = ((Vector) result.elementAt(0)).indexOf(((ReferenceValue) v.elementAt(0)).getKey());
            if (pos > -1) {
                DecimalValue importe = (DecimalValue) ((Vector) result.elementAt(1)).elementAt(pos);
                // The getAmount() check right after relies on subtract changing the DecimalValue
                // held in the result, so the reduction carries into the next link and the returned
                // amounts. Example: a payment of 100 with a purchase invoice link of 60 keeps 40;
                // an expense link of 50 then takes it to -10 and the entry is removed.
                importe.subtract((DecimalValue) v.elementAt(1));
                // Removing at pos shifts later entries down, which is why the position is looked
                // up again with indexOf for each link row rather than kept.
                if (importe.getAmount() <= 0) {
                    // Remove the record
                    ((Vector) result.elementAt(0)).removeElementAt(pos);
                    ((Vector) result.elementAt(1)).removeElementAt(pos);
                }
            }
        }

        // 7. Subtract the expense invoice links
        selField = new Vector();
        // Steps 7 to 9 repeat step 6 on ExpenseInvoicePaymentTrace, LaborExpensePaymentTrace and
        // FinancialExpensePaymentTrace, each with the payment in column 1 and the amount in column
        // 2.
        selField.add(new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getItem(1)));
        selField.add(new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getItem(2)));
        conds = new Vector();
        conds.add(new FilterNode(new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getItem(1)), cobrosFin));
        payLinks = DatabaseSession.getInstance().queryFromStart(ExpenseInvoicePaymentTrace.getInstance(), selField, conds);
        for (Vector v : (Vector<Vector>) payLinks) {
            int pos = ((Vector) result.elementAt(0)).indexOf(((ReferenceValue) v.elementAt(0)).getKey());
            if (pos > -1) {
                DecimalValue importe = (DecimalValue) ((Vector) result.elementAt(1)).elementAt(pos);
                importe.subtract((DecimalValue) v.elementAt(1));
                if (importe.getAmount() <= 0) {
                    // Remove the record
                    ((Vector) result.elementAt(0)).removeElementAt(pos);
                    ((Vector) result.elementAt(1)).removeElementAt(pos);
                }
            }
        }

        // 8. Subtract the labor expense links
        selField = new Vector();
        selField.add(new FilterCondition(LaborExpensePaymentTrace.getInstance().getItem(1)));
        selField.add(new FilterCondition(LaborExpensePaymentTrace.getInstance().getItem(2)));
        conds = new Vector();
        conds.add(new FilterNode(new FilterCondition(LaborExpensePaymentTrace.getInstance().getItem(1)), cobrosFin));
        payLinks = DatabaseSession.getInstance().queryFromStart(LaborExpensePaymentTrace.getInstance(), selField, conds);
        for (Vector v : (Vector<Vector>) payLinks) {
            int pos = ((Vector) result.elementAt(0)).indexOf(((ReferenceValue) v.elementAt(0)).getKey());
            if (pos > -1) {
                DecimalValue importe = (DecimalValue) ((Vector) result.elementAt(1)).elementAt(pos);
                importe.subtract((DecimalValue) v.elementAt(1));
                if (importe.getAmount() <= 0) {
                    // Remove the record
                    ((Vector) result.elementAt(0)).removeElementAt(pos);
                    ((Vector) result.elementAt(1)).removeElementAt(pos);
                }
            }
        }

        // 9. Subtract the financial expense links
        selField = new Vector();
        selField.add(new FilterCondition(FinancialExpensePaymentTrace.getInstance().getItem(1)));
        selField.add(new FilterCondition(FinancialExpensePaymentTrace.getInstance().getItem(2)));
        conds = new Vector();
        conds.add(new FilterNode(new FilterCondition(FinancialExpensePaymentTrace.getInstance().getItem(1)), cobrosFin));
        payLinks = DatabaseSession.getInstance().queryFromStart(FinancialExpensePaymentTrace.getInstance(), selField, conds);
        for (Vector v : (Vector<Vector>) payLinks) {
            int pos = ((Vector) result.elementAt(0)).indexOf(((ReferenceValue) v.elementAt(0)).getKey());
            if (pos > -1) {
                DecimalValue importe = (DecimalValue) ((Vector) result.elementAt(1)).elementAt(pos);
                importe.subtract((DecimalValue) v.elementAt(1));
                if (importe.getAmount() <= 0) {
                    // Remove the record
                    ((Vector) result.elementAt(0)).removeElementAt(pos);
                    ((Vector) result.elementAt(1)).removeElementAt(pos);
                }
            }
        }

        return result;
    }

    /**
     * Lists the collections of the given owner whose margin differs from the
     * "margen_cobro_facturas" setting and that are not linked to any budget,
     * order or delivery note. Returns 2 groups: ids and margins.
     */
    public static Vector buildMarginRecords(LongValue entryId) {
        // Result entry 0 gets the helper column and entry 1 column 17 of each matching collection
        // row, at the same index.
        Vector result = new Vector();
        result.add(new Vector());
        result.add(new Vector());

        Vector selField = new Vector();
        selField.add(new FilterCondition(CollectionsList.getInstance().getHelper()));
        selField.add(new FilterCondition(CollectionsList.getInstance().getItem(17)));
        Vector conds = new Vector();
        conds.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getItem(1)), entryId));
        conds.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getItem(8)), new LongValue(8L), 1));
        // The setting is fetched by name from ValueCache on each call and compared with column 17
        // under operator 8.
        conds.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getItem(17)), ValueCache.getByName("margen_cobro_facturas"), 8));
        // These three conditions with operator 12 are built alike for the budget, order and
        // delivery note collection tables: the table's helper with a FilterList over its column 1,
        // and a null value.
        conds.add(new FilterNode(new FilterCondition(TrazabilidadPresupuestosCobros.getTrazabilidadPresupuestosCobros().getHelper(), new FilterList((ListField) TrazabilidadPresupuestosCobros.getTrazabilidadPresupuestosCobros().getItem(1), false)), null, 12));
        conds.add(new FilterNode(new FilterCondition(OrderCollectionTrace.getInstance().getHelper(), new FilterList((ListField) OrderCollectionTrace.getInstance().getItem(1), false)), null, 12));
        conds.add(new FilterNode(new FilterCondition(DeliveryNoteCollectionTrace.getInstance().getHelper(), new FilterList((ListField) DeliveryNoteCollectionTrace.getInstance().getItem(1), false)), null, 12));
        Vector cobros = DatabaseSession.getInstance().queryFromStart((Section) CollectionsList.getInstance(), selField, conds);
        for (Vector cobro : (Vector<Vector>) cobros) {
            ((Vector) result.elementAt(0)).add((Value) cobro.elementAt(0));
            ((Vector) result.elementAt(1)).add((Value) cobro.elementAt(1));
        }

        return result;
    }

    /** Adds a single traceability link between two ids. */
    public static void applyUpdate(Section sourceSection, LongValue originId, Section targetSection, LongValue targetId) {
        // Both ids are wrapped in one-element vectors so the pair goes through the same table
        // choice and insert as applyUpdates.
        Vector originIds = new Vector();
        originIds.add(originId);
        Vector targetIds = new Vector();
        targetIds.add(targetId);
        applyUpdates(sourceSection, originIds, targetSection, targetIds);
    }

    /**
     * Adds one traceability row per id pair into the table that links the
     * two sections; does nothing when no table links them.
     */
    public static void applyUpdates(Section sourceSection, Vector originIds, Section targetSection, Vector targetIds) {
        // The pairs here differ from findMatches: collection and payment tables need an explicit
        // CollectionsList or PaymentTable target, and ContractDocument to InvoiceListView is
        // written only here, with reads of that table going through fetchGoAmounts and
        // fetchGoReverse.
        Section destino = null;
        if (sourceSection instanceof BudgetDocument && targetSection instanceof OrderDocument) {
            destino = TrazabilidadPresupuestosPedidos.getTrazabilidadPresupuestosPedidos();
        } else if (sourceSection instanceof OrderDocument && targetSection instanceof AlbaranView) {
            destino = OrderDeliveryNoteTrace.getInstance();
        } else if (sourceSection instanceof AlbaranView && targetSection instanceof InvoiceListView) {
            destino = DeliveryNoteInvoiceTrace.getInstance();
        } else if (sourceSection instanceof BudgetDocument && targetSection instanceof CollectionsList) {
            destino = TrazabilidadPresupuestosCobros.getTrazabilidadPresupuestosCobros();
        } else if (sourceSection instanceof OrderDocument && targetSection instanceof CollectionsList) {
            destino = OrderCollectionTrace.getInstance();
        } else if (sourceSection instanceof AlbaranView && targetSection instanceof CollectionsList) {
            destino = DeliveryNoteCollectionTrace.getInstance();
        } else if (sourceSection instanceof PurchaseBudgetDocument && targetSection instanceof PurchaseOrderDocument) {
            destino = TrazabilidadPresupuestosCPedidosC.getTrazabilidadPresupuestosCPedidosC();
        } else if (sourceSection instanceof PurchaseOrderDocument && targetSection instanceof DeliveryNotes) {
            destino = PurchaseOrderEntryTrace.getInstance();
        } else if (sourceSection instanceof DeliveryNotes && targetSection instanceof PurchaseInvoice) {
            destino = DeliveryNoteInvoiceTraceability.getInstance();
        } else if (sourceSection instanceof PurchaseBudgetDocument && targetSection instanceof PaymentTable) {
            destino = TrazabilidadPresupuestosCPagos.getTrazabilidadPresupuestosCPagos();
        } else if (sourceSection instanceof PurchaseOrderDocument && targetSection instanceof PaymentTable) {
            destino = PurchaseOrderPaymentTrace.getInstance();
        } else if (sourceSection instanceof DeliveryNotes && targetSection instanceof PaymentTable) {
            destino = DeliveryNotePaymentTraceability.getInstance();
        } else if (sourceSection instanceof ContractDocument && targetSection instanceof InvoiceListView) {
            destino = ContractInvoiceTrace.getInstance();
        } else if (sourceSection instanceof ManufacturingTable && targetSection instanceof DeliveryNotes) {
            destino = ManufacturingEntryTrace.getInstance();
        } else if (sourceSection instanceof ManufacturingTable && targetSection instanceof AlbaranView) {
            destino = ManufacturingDeliveryNoteTrace.getInstance();
        } else if (sourceSection instanceof OrderDocument && targetSection instanceof PurchaseOrderDocument) {
            destino = TrazabilidadPedidosPedidosC.getTrazabilidadPedidosPedidosC();
        } else if (sourceSection instanceof OrderDocument && targetSection instanceof ManufacturingTable) {
            destino = TrazabilidadPedidosFabricacion.getTrazabilidadPedidosFabricacion();
        } else if (sourceSection instanceof AlbaranView && targetSection instanceof AlbaranView) {
            destino = DeliveryNoteTraceability.getInstance();
        }
        // 1. Prepare the data
        if (destino != null) {
            Vector fields = new Vector();
            // Column 0 receives the origin and column 1 the target, the orientation findMatches
            // reads, so for pairs both methods map to the same table a link written here is found
            // by findMatches(sourceSection, ..., targetSection).
            fields.add(destino.getItem(0));
            fields.add(destino.getItem(1));
            Vector data = new Vector();
            // Ids are paired by position and the loop stops at the shorter vector: origins [a, b,
            // c] with targets [x, y] write (a, x) and (b, y), and c is left out.
            for (int j = 0; j < originIds.size() && j < targetIds.size(); j++) {
                Vector values = new Vector();
                values.add((Value) originIds.elementAt(j));
                values.add((Value) targetIds.elementAt(j));
                data.add(values);
            }

            // Empty input on either side gives no rows, and then no insert call is made.
            if (!data.isEmpty()) {
                // 2. Insert the data
                DatabaseSession.getInstance().queryAll(destino, fields, data, false);
            }
        }
    }

    /**
     * Removes the budget, order and delivery note links of a collection and
     * links the collection to a sales invoice with the given amount.
     */
    public static void reassignInvoice(LongValue facturaId, LongValue cobroId, DecimalValue importe) {
        // 1. Delete the budget links of the collection
        Section traz = TrazabilidadPresupuestosCobros.getTrazabilidadPresupuestosCobros();
        Vector filterConds = new Vector();
        // Rows are selected by the collection in column 1; queryUnsorted's results are cast to
        // LongValue and passed to releaseRecord as row ids of that trace table.
        filterConds.add(new FilterNode(new FilterCondition(traz.getItem(1)), cobroId));
        Vector trazabilidad = DatabaseSession.getInstance().queryUnsorted(traz, filterConds);
        for (LongValue id : (Vector<LongValue>) trazabilidad) {
            DatabaseSession.getInstance().releaseRecord(traz, id);
        }
        // 2. Delete the order links of the collection
        traz = OrderCollectionTrace.getInstance();
        filterConds = new Vector();
        // Same removal on the order collection table.
        filterConds.add(new FilterNode(new FilterCondition(traz.getItem(1)), cobroId));
        trazabilidad = DatabaseSession.getInstance().queryUnsorted(traz, filterConds);
        for (LongValue id : (Vector<LongValue>) trazabilidad) {
            DatabaseSession.getInstance().releaseRecord(traz, id);
        }
        // 3. Delete the delivery note links of the collection
        traz = DeliveryNoteCollectionTrace.getInstance();
        filterConds = new Vector();
        // Same removal on the delivery note collection table.
        filterConds.add(new FilterNode(new FilterCondition(traz.getItem(1)), cobroId));
        trazabilidad = DatabaseSession.getInstance().queryUnsorted(traz, filterConds);
        for (LongValue id : (Vector<LongValue>) trazabilidad) {
            DatabaseSession.getInstance().releaseRecord(traz, id);
        }
        // 4. Link the invoice to the collection
        Vector fields = new Vector();
        // The columns are invoice, collection and amount in that order, the layout fetchSummaryGs
        // and fetchGsAmounts read back; the deletes above run first, and existing invoice links of
        // the collection are left untouched.
        fields.add(SalesInvoiceCollectionTrace.getInstance().getItem(0));
        fields.add(SalesInvoiceCollectionTrace.getInstance().getItem(1));
        fields.add(SalesInvoiceCollectionTrace.getInstance().getItem(2));
        Vector data = new Vector();
        data.add(facturaId);
        data.add(cobroId);
        data.add(importe);
        // data is one flat row here, unlike the list of rows applyUpdates passes to queryAll.
        DatabaseSession.getInstance().firstRecord(SalesInvoiceCollectionTrace.getInstance(), fields, data, false);
    }

    /**
     * Removes the purchase budget, order and delivery note links of a
     * payment and links the payment to a purchase invoice with the given
     * amount.
     */
    public static void reassignInvoiceAlt(LongValue facturaCompraId, LongValue pagoId, DecimalValue importe) {
        // 1. Delete the purchase budget links of the payment
        Section traz = TrazabilidadPresupuestosCPagos.getTrazabilidadPresupuestosCPagos();
        Vector filterConds = new Vector();
        // Same three-step removal as reassignInvoice, on the payment link tables matched by the
        // payment in column 1.
        filterConds.add(new FilterNode(new FilterCondition(traz.getItem(1)), pagoId));
        Vector trazabilidad = DatabaseSession.getInstance().queryUnsorted(traz, filterConds);
        for (LongValue id : (Vector<LongValue>) trazabilidad) {
            DatabaseSession.getInstance().releaseRecord(traz, id);
        }
        // 2. Delete the purchase order links of the payment
        traz = PurchaseOrderPaymentTrace.getInstance();
        filterConds = new Vector();
        filterConds.add(new FilterNode(new FilterCondition(traz.getItem(1)), pagoId));
        trazabilidad = DatabaseSession.getInstance().queryUnsorted(traz, filterConds);
        for (LongValue id : (Vector<LongValue>) trazabilidad) {
            DatabaseSession.getInstance().releaseRecord(traz, id);
        }
        // 3. Delete the purchase delivery note links of the payment
        traz = DeliveryNotePaymentTraceability.getInstance();
        filterConds = new Vector();
        filterConds.add(new FilterNode(new FilterCondition(traz.getItem(1)), pagoId));
        trazabilidad = DatabaseSession.getInstance().queryUnsorted(traz, filterConds);
        for (LongValue id : (Vector<LongValue>) trazabilidad) {
            DatabaseSession.getInstance().releaseRecord(traz, id);
        }
        // 4. Link the purchase invoice to the payment
        Vector fields = new Vector();
        // Written as invoice, payment, amount; fetchSummaryGr reads column 1 back as a
        // ReferenceValue, and buildPendingFunds subtracts column 2 from the payment's amount.
        fields.add(PurchaseInvoicePaymentTrace.getInstance().getItem(0));
        fields.add(PurchaseInvoicePaymentTrace.getInstance().getItem(1));
        fields.add(PurchaseInvoicePaymentTrace.getInstance().getItem(2));
        Vector data = new Vector();
        data.add(facturaCompraId);
        data.add(pagoId);
        data.add(importe);
        DatabaseSession.getInstance().firstRecord(PurchaseInvoicePaymentTrace.getInstance(), fields, data, false);
    }

    /** Adds an expense invoice to payment link with the given amount. */
    public static void updateTypeT(LongValue gasto, LongValue pago, DecimalValue importe) {
        // 1. Prepare the data
        Vector fields = new Vector();
        // Column order is expense, payment, amount; buildPendingFunds subtracts column 2 of this
        // table from the payment found in column 1.
        fields.add(ExpenseInvoicePaymentTrace.getInstance().getItem(0));
        fields.add(ExpenseInvoicePaymentTrace.getInstance().getItem(1));
        fields.add(ExpenseInvoicePaymentTrace.getInstance().getItem(2));
        Vector data = new Vector();
        data.add(gasto);
        data.add(pago);
        data.add(importe);
        // 2. Insert the data
        DatabaseSession.getInstance().firstRecord(ExpenseInvoicePaymentTrace.getInstance(), fields, data, false);
    }

    /** Adds a labor expense to payment link with the given amount. */
    public static void updateTypeV(LongValue gasto, LongValue pago, DecimalValue importe) {
        // 1. Prepare the data
        Vector fields = new Vector();
        // Same layout as the expense invoice link; buildPendingFunds reads this table in its labor
        // expense step.
        fields.add(LaborExpensePaymentTrace.getInstance().getItem(0));
        fields.add(LaborExpensePaymentTrace.getInstance().getItem(1));
        fields.add(LaborExpensePaymentTrace.getInstance().getItem(2));
        Vector data = new Vector();
        data.add(gasto);
        data.add(pago);
        data.add(importe);
        // 2. Insert the data
        DatabaseSession.getInstance().firstRecord(LaborExpensePaymentTrace.getInstance(), fields, data, false);
    }

    /** Adds a financial expense to payment link with the given amount. */
    public static void updateTypeU(LongValue gastoFinanciero, LongValue pago, DecimalValue importe) {
        // 1. Prepare the data
        Vector fields = new Vector();
        // Same layout again; buildPendingFunds reads this table in its financial expense step.
        fields.add(FinancialExpensePaymentTrace.getInstance().getItem(0));
        fields.add(FinancialExpensePaymentTrace.getInstance().getItem(1));
        fields.add(FinancialExpensePaymentTrace.getInstance().getItem(2));
        Vector data = new Vector();
        data.add(gastoFinanciero);
        data.add(pago);
        data.add(importe);
        // 2. Insert the data
        DatabaseSession.getInstance().firstRecord(FinancialExpensePaymentTrace.getInstance(), fields, data, false);
    }

    /** Returns the journal entries whose column 7 is in ids. */
    public static Vector fetchT7(Vector ids) {
        Vector filterConds = new Vector();
        // Returns queryUnsorted's result as is; reassignInvoice treats that kind of result as
        // LongValue row ids.
        filterConds.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getItem(7)), ids));
        return DatabaseSession.getInstance().queryUnsorted(JournalEntries.getInstance(), filterConds);
    }

    /** Returns the journal entries whose column 8 is in ids. */
    public static Vector fetchT8(Vector ids) {
        Vector filterConds = new Vector();
        filterConds.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getItem(8)), ids));
        return DatabaseSession.getInstance().queryUnsorted(JournalEntries.getInstance(), filterConds);
    }

    /** Returns the journal entries whose column 9 is in ids. */
    public static Vector fetchT9(Vector ids) {
        Vector filterConds = new Vector();
        filterConds.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getItem(9)), ids));
        return DatabaseSession.getInstance().queryUnsorted(JournalEntries.getInstance(), filterConds);
    }

    /** Returns the journal entries whose column 10 is in ids. */
    public static Vector fetchT10(Vector ids) {
        Vector filterConds = new Vector();
        filterConds.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getItem(10)), ids));
        return DatabaseSession.getInstance().queryUnsorted(JournalEntries.getInstance(), filterConds);
    }

    /** Returns the journal entries whose column 11 is in ids. */
    public static Vector fetchT11(Vector ids) {
        Vector filterConds = new Vector();
        filterConds.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getItem(11)), ids));
        return DatabaseSession.getInstance().queryUnsorted(JournalEntries.getInstance(), filterConds);
    }

    /** Returns the journal entries whose column 12 is in ids. */
    public static Vector fetchT12(Vector ids) {
        Vector filterConds = new Vector();
        filterConds.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getItem(12)), ids));
        return DatabaseSession.getInstance().queryUnsorted(JournalEntries.getInstance(), filterConds);
    }

    /** Returns the journal entries whose column 20 is in ids. */
    public static Vector fetchT20(Vector ids) {
        Vector filterConds = new Vector();
        filterConds.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getItem(20)), ids));
        return DatabaseSession.getInstance().queryUnsorted(JournalEntries.getInstance(), filterConds);
    }

    /** The documents of toSection linked to the given ids of fromSection (callers' name for findMatches). */
    public static Vector findRelatedDocuments(Section fromSection, Vector fromIds, Section toSection) {
        // Same table choice as findMatches, fallback branches included.
        return findMatches(fromSection, fromIds, toSection);
    }

    /** Links each source id to the target id at the same position (callers' name for applyUpdates). */
    public static void linkDocuments(Section sourceSection, Vector originIds, Section targetSection, Vector targetIds) {
        applyUpdates(sourceSection, originIds, targetSection, targetIds);
    }

    /** The journal entries that post the given collections (column 8, id_cobro). */
    public static Vector findCollectionEntries(Vector collectionIds) {
        return fetchT8(collectionIds);
    }

    /** The journal entries that post the given payments (column 11, id_pago). */
    public static Vector findPaymentEntries(Vector paymentIds) {
        return fetchT11(paymentIds);
    }

    /** The 8 document groups around one document (callers' name for distributeSingle). */
    public static Vector relatedDocuments(Section source, LongValue originId) {
        // Backward links fill only empty groups here, since bijection is false.
        return distributeSingle(source, originId);
    }

    /**
     * The collections and payments of 8 document groups; element 0 holds the payments on account
     * linked to the budgets, orders and delivery notes (callers' name for buildCollectionSummary).
     */
    public static Vector pendingDeliveries(Vector groups) {
        // The layout is the 8 entries of buildCollectionSummary, not the 8 document groups.
        return buildCollectionSummary(groups);
    }

    /** Moves a payment on account onto a sales invoice with the given amount. */
    public static void assignDelivery(LongValue invoiceId, LongValue collectionId, DecimalValue amount) {
        reassignInvoice(invoiceId, collectionId, amount);
    }

    /** The 8 groups of a payment: its purchase budgets, orders, delivery notes and invoices. */
    public static Vector findDebts(LongValue paymentId) {
        return buildDebtGroups(paymentId);
    }

    /** Completes the chain of the groups findDebts returns; group 7 holds the purchase invoices reached. */
    public static Vector splitDebts(Vector groups) {
        // The inner vectors of groups are extended in place, as in distributeGroups.
        return distributeGroups(groups);
    }

    /** Assigns part of a payment to a purchase invoice. */
    public static void assignToPurchaseInvoice(LongValue purchaseInvoiceId, LongValue paymentId, DecimalValue amount) {
        reassignInvoiceAlt(purchaseInvoiceId, paymentId, amount);
    }

    /** Assigns part of a payment to an expense invoice. */
    public static void assignToExpenseInvoice(LongValue expenseInvoiceId, LongValue paymentId, DecimalValue amount) {
        updateTypeT(expenseInvoiceId, paymentId, amount);
    }

    /**
     * The documents of parentSection that the given documents of source were generated from
     * (callers' name for findMatchesReverse), whose lines get their traceability mark reset when
     * the documents are deleted.
     */
    public static Vector findParentLines(Section source, Vector sourceIds, Section parentSection) {
        // source is passed as the toSection argument, so the table is chosen from the pair
        // (parentSection, source) and the returned ids belong to parentSection.
        return findMatchesReverse(source, sourceIds, parentSection);
    }

    /**
     * The sales invoices already generated from the given contracts (callers' name for
     * fetchGoAmounts): once a contract has been invoiced, its one-off lines (field 21) are left
     * out of the next invoices.
     */
    public static Vector regularizationLines(Vector contractIds) {
        // Returns the invoice keys of ContractInvoiceTrace column 1.
        return fetchGoAmounts(contractIds);
    }
}
