/*
 * Builds the action strip of a document context menu and shapes how its filter panels are built
 * and laid out. The constructor adds a posting button, a traceability button and a payments
 * button, the first and last only when the matching table's access level is at least 4. The button
 * handlers read the inherited mode, selection and selection2 when clicked, not when built, and
 * PaymentMouseListener reads the same state. buildElement builds six filter panels once and keeps
 * them in fields, which SelectionListener later fills. collectRowValues places each non-filterable
 * field into the header, one of two captioned tabs, or its own table row.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.report.CashBoxOperations;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.a.invoicing.InvoiceAccounting;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;

import java.util.Vector;

/**
 * Adds its buttons after the controls set up by the superclass constructor, each group after a
 * separator.
 */
public class DocumentActionsPanel extends ContextMenu {
    public DocumentActionsPanel(AttachmentBaseTable source) {
        super(source);

        getPanelLayout().addSeparator();

        // With a lower access level no posting button is made, so the separator is followed
        // directly by the traceability button.
        if (source.getAccessLevel() >= 4) {
            ImageButton processInvoice = new ImageButton("tramitar.png", ThemeManager.largeSpacing);
            processInvoice.addActionListener3(e -> {
                Vector<LongValue> vector = null;

                // Mode 1 posts the single key in selection and mode 3 posts every item of
                // selection2; in any other mode vector stays null and the click does nothing.
                if (mode == 1) {
                    vector = new Vector<>();
                    vector.add((LongValue) selection.elementAt(0));
                } else if (mode == 3) {
                    vector = selection2.getItems();
                }

                if (vector != null && vector.size() > 0) {
                    // all selected documents must have field 18 set to false
                    Vector<Object> parameters = new Vector<>();
                    // countFor counts rows that pass both conditions, and the menu opens only when
                    // that count equals the number of selected keys; for example, with 3 keys of
                    // which 2 pass, the count is 2 and no menu appears.
                    parameters.add(new FilterNode(new FilterCondition(source.getField(18)), new BooleanValue(false)));
                    parameters.add(new FilterNode(new FilterCondition(source.getKeyField()), vector));
                    // The lambda below may only capture an effectively final variable, and vector
                    // is assigned more than once, so it is copied into finalVector.
                    final Vector<LongValue> finalVector = vector;
                    if (DatabaseSession.getInstance().countFor(source, parameters) == vector.size()) {
                        PopupMenuPanel pop = new PopupMenuPanel();
                        pop.addChild(new ActionMenuItem(null, Messages.get("contabilizar"), e1 -> {
                            // The callback given to postInvoices calls refresh on this panel.
                            InvoiceAccounting.postInvoices(finalVector, e2 -> refresh(), null);
                        }));
                        pop.showAt(processInvoice, 10, 10);
                    }
                }
            });

            processInvoice.setTooltip(Messages.get("gestionar"));
            getPanelLayout().addChild(processInvoice);
        }

        ImageButton traceability = new ImageButton("trazabilidad.png", ThemeManager.largeSpacing);
        // Traceability is shown only in mode 1; in other modes, including mode 3 with a single
        // item, the click is ignored.
        traceability.addActionListener3(e -> {
            if (mode == 1) {
                MenuActions.showTraceabilityFor((LongValue) selection.elementAt(0), source);
            }
        });
        traceability.setTooltip(Messages.get("trazabilidad"));
        getPanelLayout().addChild(traceability);

        // This check uses the payment table's access level, not that of source.
        if (PaymentTable.getInstance().getAccessLevel() >= 4) {
            ImageButton payments = new ImageButton("pagos.png", ThemeManager.largeSpacing);
            payments.setTooltip(Messages.get("pagar"));
            // Mode 1, or mode 3 with exactly one item, opens the payment panel for that key; mode
            // 3 with more than one item first asks for payment options and then generates refund
            // payments for all items; mode 3 with no items does nothing.
            payments.addActionListener3(e -> {
                if (mode == 1) {
                    MenuActions.showPaymentPanel(source, (LongValue) selection.elementAt(0));
                } else if (mode == 3 && selection2.getItems().size() == 1) {
                    MenuActions.showPaymentPanel(source, (LongValue) selection2.getItems().elementAt(0));
                } else if (mode == 3 && selection2.getItems().size() > 1) {
                    CashBoxOperations.generateRefundPayments(selection2.getItems(), CashBoxOperations.askPaymentOptions(false));
                }
            });
            // Right clicks are handled by PaymentMouseListener, which reads this panel's mode and
            // selections.
            payments.addMouseListener2(new PaymentMouseListener(this, source, payments));

            getPanelLayout().addSeparator();
            getPanelLayout().addChild(payments);
        }
    }

    /**
     * A null rootNode means the six cached panels are not built yet; all six are assigned together
     * on the first buildElement call.
     */
    BasePanel rootNode = null;
    BasePanel ivaNode;
    BasePanel taxKeyNode;
    BasePanel accountNode;
    BasePanel taxTypeNode;
    BasePanel taxSubtypeNode;

    /**
     * The first call builds the six cached panels through super.buildElement, so building them
     * does not re-enter this override. A request then gets a cached panel only when its condition
     * has no criteria and its column is the same field object (==) as one of the six; for example,
     * an empty condition on field 16 returns ivaNode, while one with criteria or on field 2 gets a
     * newly built panel from super.
     */
    @Override
    protected BasePanel buildElement(FilterCondition filterCondition) {
        if (rootNode == null) {
            rootNode = super.buildElement(new FilterCondition(source.getField(1)));
            ivaNode = super.buildElement(new FilterCondition(source.getField(16)));
            taxKeyNode = super.buildElement(new FilterCondition(source.getField(10)));
            accountNode = super.buildElement(new FilterCondition(source.getField(12)));
            taxTypeNode = super.buildElement(new FilterCondition(source.getField(20)));
            taxSubtypeNode = super.buildElement(new FilterCondition(source.getField(21)));

            // choosing a value in the first field fills in the cached ones
            BaseField filterField = (BaseField) rootNode.getControls().firstElement();
            // Registered only inside the null guard, so the first control of rootNode gets exactly
            // one SelectionListener.
            filterField.addChangeListener(new SelectionListener(this));
        }
        // The cached panels were built without criteria, so a request that carries any criteria
        // falls through to super.
        if (filterCondition.criteria.getConditions().isEmpty()) {
            if (filterCondition.column == this.source.getField(1)) {
                return rootNode;
            } else if (filterCondition.column == this.source.getField(16)) {
                return ivaNode;
            } else if (filterCondition.column == source.getField(10)) {
                return taxKeyNode;
            } else if (filterCondition.column == source.getField(12)) {
                return accountNode;
            } else if (filterCondition.column == source.getField(20)) {
                return taxTypeNode;
            } else if (filterCondition.column == source.getField(21)) {
                return taxSubtypeNode;
            }
        }

        return super.buildElement(filterCondition);
    }

    /**
     * Expects tabHeader's last element to be a non-empty vector of rows; otherwise lastElement
     * throws NoSuchElementException. Fields 1, 2, 3, 4, 6, 7, 8 and 16 are appended to that last
     * row when they are not filterable.
     */
    @Override
    protected void collectRowValues(Vector tabHeader, Vector tableRows, Vector tabCaption, Vector tabContent) {
        if (!source.getField(1).isFilterable()) {
            ((Vector<Vector<BasePanel>>) tabHeader.lastElement()).lastElement().add(attachItem(new FilterCondition(source.getField(1))));
        }
        if (!source.getField(2).isFilterable()) {
            ((Vector<Vector<BasePanel>>) tabHeader.lastElement()).lastElement().add(attachItem(new FilterCondition(source.getField(2))));
        }
        if (!source.getField(3).isFilterable()) {
            ((Vector<Vector<BasePanel>>) tabHeader.lastElement()).lastElement().add(attachItem(new FilterCondition(source.getField(3))));
        }
        if (!source.getField(4).isFilterable()) {
            ((Vector<Vector<BasePanel>>) tabHeader.lastElement()).lastElement().add(attachItem(new FilterCondition(source.getField(4))));
        }
        if (!source.getField(6).isFilterable()) {
            ((Vector<Vector<BasePanel>>) tabHeader.lastElement()).lastElement().add(attachItem(new FilterCondition(source.getField(6))));
        }
        if (!source.getField(7).isFilterable()) {
            ((Vector<Vector<BasePanel>>) tabHeader.lastElement()).lastElement().add(attachItem(new FilterCondition(source.getField(7))));
        }
        if (!source.getField(8).isFilterable()) {
            ((Vector<Vector<BasePanel>>) tabHeader.lastElement()).lastElement().add(attachItem(new FilterCondition(source.getField(8))));
        }
        if (!source.getField(16).isFilterable()) {
            ((Vector<Vector<BasePanel>>) tabHeader.lastElement()).lastElement().add(attachItem(new FilterCondition(source.getField(16))));
        }

        // Captions and tab contents are added in pairs so that the caption at each index belongs
        // to the tab at the same index; the tab and its row exist even if fields 10, 12 and 20 are
        // all filterable.
        tabCaption.add(Messages.get("IVA"));
        tabContent.add(new Vector()); // new tab
        ((Vector<Vector>) tabContent.lastElement()).add(new Vector()); // new row

        if (!source.getField(10).isFilterable()) {
            ((Vector<Vector<BasePanel>>) tabContent.lastElement()).lastElement().add(attachItem(new FilterCondition(source.getField(10))));
        }
        if (!source.getField(12).isFilterable()) {
            ((Vector<Vector<BasePanel>>) tabContent.lastElement()).lastElement().add(attachItem(new FilterCondition(source.getField(12))));
        }
        if (!source.getField(20).isFilterable()) {
            ((Vector<Vector<BasePanel>>) tabContent.lastElement()).lastElement().add(attachItem(new FilterCondition(source.getField(20))));
        }

        // A second tab with one row for fields 19 and 21, again created whatever those fields'
        // filterable state is.
        tabCaption.add(Messages.get("clavesFiscales"));
        tabContent.add(new Vector()); // new tab
        ((Vector<Vector>) tabContent.lastElement()).add(new Vector()); // new row

        if (!source.getField(19).isFilterable()) {
            ((Vector<Vector<BasePanel>>) tabContent.lastElement()).lastElement().add(attachItem(new FilterCondition(source.getField(19))));
        }
        if (!source.getField(21).isFilterable()) {
            ((Vector<Vector<BasePanel>>) tabContent.lastElement()).lastElement().add(attachItem(new FilterCondition(source.getField(21))));
        }

        // Unlike the tabs, a table row is created only for a field that is not filterable, and
        // each such field gets a row of its own.
        if (!source.getField(9).isFilterable()) {
            tableRows.add(new Vector());
            ((Vector<BasePanel>) tableRows.lastElement()).add(attachItem(new FilterCondition(source.getField(9))));
        }
        if (!source.getField(11).isFilterable()) {
            tableRows.add(new Vector());
            ((Vector<BasePanel>) tableRows.lastElement()).add(attachItem(new FilterCondition(source.getField(11))));
        }
        if (!source.getField(13).isFilterable()) {
            tableRows.add(new Vector());
            ((Vector<BasePanel>) tableRows.lastElement()).add(attachItem(new FilterCondition(source.getField(13))));
        }
        if (!source.getField(14).isFilterable()) {
            tableRows.add(new Vector());
            ((Vector<BasePanel>) tableRows.lastElement()).add(attachItem(new FilterCondition(source.getField(14))));
        }
        if (!source.getField(15).isFilterable()) {
            tableRows.add(new Vector());
            ((Vector<BasePanel>) tableRows.lastElement()).add(attachItem(new FilterCondition(source.getField(15))));
        }
    }
}
