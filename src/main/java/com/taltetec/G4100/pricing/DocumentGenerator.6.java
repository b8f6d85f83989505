package com.taltetec.G4100.pricing;

import com.taltetec.G4100.app.DocumentOpener;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.app.traceability.PaymentAllocator;
import com.taltetec.G4100.model.criteria.FilterNode;
import com.taltetec.G4100.model.datetime.CalendarDate;
import com.taltetec.G4100.model.datetime.CurrencyValue;
import com.taltetec.G4100.model.datetime.LongValue;
import com.taltetec.G4100.model.datetime.Value;
import com.taltetec.G4100.model.field.ListField;
import com.taltetec.G4100.model.filter.FilterCondition;
import com.taltetec.G4100.model.filter.FilterList;
import com.taltetec.G4100.model.tables.AlbaranView;
import com.taltetec.G4100.model.tables.BudgetDocument;
import com.taltetec.G4100.model.tables.DocumentType;
import com.taltetec.G4100.model.tables.DocumentoComercial;
import com.taltetec.G4100.model.tables.OrderDocument;
import com.taltetec.G4100.model.tables.PaymentMethodTable;
import com.taltetec.G4100.model.tables.Section;
import com.taltetec.G4100.ui.dialog.Dialogs;
import com.taltetec.G4100.ui.dialog.ProgressDialog;
import java.util.Iterator;
import java.util.Vector;

// Changes the state of commercial documents and generates the follow-up documents in the background.
public class DocumentGenerator {

    /**
     * Returns the first value found for the agents, preferring agent2, and a zero amount with 2
     * decimals when neither yields one.
     */
    public static CurrencyValue findOperation(DatabaseSession session,
                                              LongValue agent1, LongValue agent2) {
        // A key of 0 counts as no agent.
        if (agent1 != null && agent1.getValue().longValue() == 0) agent1 = null;
        if (agent2 != null && agent2.getValue().longValue() == 0) agent2 = null;
        Section OperationAgent = session.sessionHelper.getSection(57);
        Section RiskingOperation = session.sessionHelper.getSection(54);
        if (agent2 != null) {
            Vector<FilterCondition> v = new Vector<FilterCondition>();
            v.add(new FilterCondition(OperationAgent.getField(27)));
            Vector<Object> v2 = session.queryByAgent(OperationAgent, v, agent2);
            if (v2 != null && v2.size() > 0) {
                // agent2's value is used only when nonzero; otherwise agent1 is tried.
                if (((CurrencyValue) v2.firstElement()).getCents().longValue() != 0) {
                    return (CurrencyValue) v2.firstElement();
                }
            }
        }
        if (agent1 != null) {
            Vector<FilterCondition> v = new Vector<FilterCondition>();
            v.add(new FilterCondition(RiskingOperation.getField(1)));
            Vector<Object> v2 = session.queryByAgent(RiskingOperation, v, agent1);
            if (v2 != null && v2.size() > 0) {
                // Unlike agent2, agent1's value is returned even when it is zero.
                return (CurrencyValue) v2.firstElement();
            }
        }
        return new CurrencyValue(0L, 2);
    }

    /**
     * Shortcut for updateStateChecked that always checks the follow-up document exists.
     */
    public static void updateState(DocumentoComercial doc, LongValue docKey, LongValue oldState,
                                   LongValue newState) {
        updateStateChecked(doc, docKey, oldState, newState, true);
    }

    /**
     * Writes newState into field 16 of one document, after an optional payment range confirmation
     * and, with checkCopy, a check that the matching follow-up document exists.
     */
    public static void updateStateChecked(DocumentoComercial doc, LongValue docKey, LongValue oldState,
                                          LongValue newState, boolean checkCopy) {
        FilterList fl = new FilterList((ListField) doc.getField(6),
                true);
        Vector fiels = new Vector();
        fiels.add(new FilterCondition(PaymentMethodTable.getInstance().getField(21), fl));
        fiels.add(new FilterCondition(PaymentMethodTable.getInstance().getField(22), fl));
        fiels.add(new FilterCondition(doc.getField(21)));
        fiels.add(new FilterCondition(doc.getField(6)));
        // Result order follows fiels: 0 and 1 are the payment method's bounds, 2 is doc field 21,
        // 3 is doc field 6.
        Vector res = DatabaseSession.getInstance().queryByAgent(doc, fiels, docKey);
        // With a payment method set and field 21 below bound 0 or above bound 1, the user must
        // confirm; any answer other than 0 leaves the state unchanged.
        if (res != null && !((Value) res.elementAt(3)).isEmpty() &&
                (((Value) res.elementAt(0)).compareTo((Value) res.elementAt(2)) > 0 ||
                        ((Value) res.elementAt(1)).compareTo((Value) res.elementAt(2)) < 0) &&
                Dialogs.confirmMessage(Messages.get("formaDePago") + ": " +
                        Messages.get("importeFueraDeRango") + "\n" +
                        Messages.get("deseasContinuar")) != 0) return;
        boolean checkJump = true;
        if (checkCopy) {
            switch (newState.getValue().intValue()) {
                case 4:
                    if ((doc instanceof BudgetDocument)) {
                        // Moving a budget to 4 needs order rows for it, and an order to 5 needs
                        // albaran rows; other states are not checked.
                        checkJump = findAgentRows(doc, docKey, OrderDocument.getStandardInstance()) != null;
                    }
                    break;
                case 5:
                    if ((doc instanceof OrderDocument)) {
                        checkJump = findAgentRows(doc, docKey, AlbaranView.getAlbaran()) != null;
                    }
                    break;
            }
        }
        // Nothing is written when the state is unchanged or the follow-up check failed.
        if (!(!newState.equals(oldState) && checkJump)) return;
        Vector llink_index = new Vector();
        llink_index.add(doc.getField(16));
        Vector llink = new Vector();
        llink.add(newState);
        DatabaseSession.getInstance().updateLinks(doc, docKey, llink_index, llink);
        // When an order reaches 5, the budgets it came from that are in state 3 or 4 are moved to
        // 5 as well; budgets in other states are left as they are.
        if ((doc instanceof OrderDocument) && newState.getValue().longValue() == 5L) {
            Vector r1v = new Vector();
            r1v.add(docKey);
            Vector r2v = PaymentAllocator.findMatchesReverse(OrderDocument.getStandardInstance(), r1v,
                    BudgetDocument.getStandardInstance());
            Vector effect = new Vector();
            effect.add(new LongValue(3L));
            effect.add(new LongValue(4L));
            Vector filterfi = new Vector();
            filterfi.add(new FilterNode(new FilterCondition(BudgetDocument.getStandardInstance().getKeyField()), r2v));
            filterfi.add(new FilterNode(new FilterCondition(BudgetDocument.getStandardInstance().getField(16)),
                    effect));
            Vector llink2_index = new Vector();
            llink2_index.add(BudgetDocument.getStandardInstance().getField(16));
            Vector llink2 = new Vector();
            llink2.add(new LongValue(5L));
            DatabaseSession.getInstance().updateLinksWhere(BudgetDocument.getStandardInstance(), filterfi,
                    llink2_index, llink2);
        }
    }

    /**
     * Shortcut for generateDocumentsAsync with no new date.
     */
    public static void generateDocuments(final DocumentoComercial doc,
                                         final Vector selection, LongValue newState) {
        generateDocumentsAsync(doc, selection, newState, (CalendarDate) null);
    }

    /**
     * Checks the selected documents' payment ranges on the calling thread, then creates the
     * follow-up documents and updates states on a background thread behind a progress dialog.
     */
    public static void generateDocumentsAsync(final DocumentoComercial doc,
                                              final Vector selection, final LongValue newState, final CalendarDate newDate) {
        FilterList fl = new FilterList((ListField) doc.getField(6),
                true);
        Vector fiels = new Vector();
        fiels.add(new FilterCondition(PaymentMethodTable.getInstance().getField(21), fl));
        fiels.add(new FilterCondition(PaymentMethodTable.getInstance().getField(22), fl));
        fiels.add(new FilterCondition(doc.getField(21)));
        fiels.add(new FilterCondition(doc.getField(6)));
        Vector filterfi = new Vector();
        filterfi.add(new FilterNode(new FilterCondition(doc.getKeyField()), selection));
        // Each row holds the same four values as in updateStateChecked, one row per selected key.
        Vector r1v = DatabaseSession.getInstance().queryFromStart((Section) doc, fiels, filterfi);
        for (Iterator r1i = r1v.iterator(); r1i.hasNext(); ) {
            Vector r2v = (Vector) r1i.next();
            if (!((Value) r2v.elementAt(3)).isEmpty() &&
                    (((Value) r2v.elementAt(0)).compareTo((Value) r2v.elementAt(2)) > 0 ||
                            ((Value) r2v.elementAt(1)).compareTo((Value) r2v.elementAt(2)) < 0)) {
                // The user is asked at most once: declining aborts everything, accepting skips
                // checking the remaining rows.
                if (Dialogs.confirmMessage(Messages.get("formaDePago") + ": " +
                        Messages.get("importeFueraDeRango") + "\n" +
                        Messages.get("deseasContinuar")) != 0) return;
                else break;
            }
        }
        final ProgressDialog pd = new ProgressDialog(Messages.get("crearDocumentos"),
                true, false);
        pd.setProgress(3);
        new Thread(new Runnable() {
            public void run() {
                // Starts empty, so with a state other than 4 or 5, or a document of the wrong
                // type, nothing is created but the states below are still written; only a null
                // from createDocument skips them.
                Vector generated = new Vector();
                DocumentType newTc = null;
                switch (newState.getValue().intValue()) {
                    case 4:
                        if ((doc instanceof BudgetDocument)) {
                            generated = createDocument(doc, selection,
                                    OrderDocument.getStandardInstance(), pd, newDate);
                            newTc = OrderDocument.getStandardInstance();
                        }
                        break;
                    case 5:
                        if ((doc instanceof OrderDocument)) {
                            generated = createDocument(doc, selection,
                                    AlbaranView.getAlbaran(), pd, newDate);
                            newTc = AlbaranView.getAlbaran();
                        }
                        break;
                }
                if (generated != null) {
                    pd.advance(selection.size());
                    Vector llink_index = new Vector();
                    llink_index.add(doc.getField(16));
                    for (Iterator it = selection.iterator(); it.hasNext(); ) {
                        LongValue v = (LongValue) it.next();
                        Vector llink = new Vector();
                        llink.add(newState);
                        DatabaseSession.getInstance().updateLinks(doc, v, llink_index, llink);
                        pd.resetSubProgress();
                    }
                    // Same budget cascade as in updateStateChecked, for the whole selection.
                    if ((doc instanceof OrderDocument) && newState.getValue().longValue() == 5L) {
                        Vector r1v = PaymentAllocator.findMatchesReverse(OrderDocument.getStandardInstance(), selection,
                                BudgetDocument.getStandardInstance());
                        Vector effect = new Vector();
                        effect.add(new LongValue(3L));
                        effect.add(new LongValue(4L));
                        Vector filterfi = new Vector();
                        filterfi.add(new FilterNode(new FilterCondition(BudgetDocument.getStandardInstance().getKeyField()), r1v));
                        filterfi.add(new FilterNode(new FilterCondition(BudgetDocument.getStandardInstance().getField(16)),
                                effect));
                        Vector llink2_index = new Vector();
                        llink2_index.add(BudgetDocument.getStandardInstance().getField(16));
                        Vector llink2 = new Vector();
                        llink2.add(new LongValue(5L));
                        DatabaseSession.getInstance().updateLinksWhere(BudgetDocument.getStandardInstance(), filterfi,
                                llink2_index, llink2);
                    }
                }
                // Disposed before the question below, so the progress dialog is never left open
                // behind it.
                pd.dispose();
                // newTc is set whenever generated has elements, so the size check keeps it from
                // being dereferenced as null.
                if (generated != null && generated.size() > 0 &&
                        Dialogs.confirmMessage(Messages.format("seHanGenerado12", new String[]{
                                Integer.toString(generated.size()), newTc.getDescription()}) +
                                "\n" + Messages.get("deseasAbrirLosDocumentosGenerados")) == 0) {
                    // A single document is opened directly; several are opened as a list filtered
                    // on their keys.
                    if (generated.size() == 1) {
                        DocumentOpener.openDocument(newTc, (LongValue) generated.firstElement());
                    } else {
                        Vector v = new Vector();
                        v.add(new FilterNode(new FilterCondition(newTc.getKeyField()), generated));
                        DocumentOpener.openDocuments(newTc, v, true);
                    }
                }
            }
        }).start();
    }

}
