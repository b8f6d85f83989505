package com.taltetec.G4100.pricing;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.data.fields.DecimalField;
import com.taltetec.G4100.data.fields.ListField;
import com.taltetec.G4100.data.filter.FilterNode;
import com.taltetec.G4100.data.query.FilterCondition;
import com.taltetec.G4100.data.query.FilterList;
import com.taltetec.G4100.data.tables.AdvancePaymentTable;
import com.taltetec.G4100.data.tables.AlbaranLineTable;
import com.taltetec.G4100.data.tables.AlbaranView;
import com.taltetec.G4100.data.tables.ArticleClassificationTable;
import com.taltetec.G4100.data.tables.Articles;
import com.taltetec.G4100.data.tables.BudgetDocument;
import com.taltetec.G4100.data.tables.ContractDocument;
import com.taltetec.G4100.data.tables.DecimalsTable;
import com.taltetec.G4100.data.tables.DeliveryNotes;
import com.taltetec.G4100.data.tables.DocumentTable;
import com.taltetec.G4100.data.tables.EditableTable;
import com.taltetec.G4100.data.tables.InvoiceListView;
import com.taltetec.G4100.data.tables.InvoiceTypes;
import com.taltetec.G4100.data.tables.LotTable;
import com.taltetec.G4100.data.tables.OrderDocument;
import com.taltetec.G4100.data.tables.PaymentMethodTable;
import com.taltetec.G4100.data.tables.PersonaTable;
import com.taltetec.G4100.data.tables.ProveedorTable;
import com.taltetec.G4100.data.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.data.tables.PurchaseDocument;
import com.taltetec.G4100.data.tables.PurchaseInvoice;
import com.taltetec.G4100.data.tables.PurchaseOrderDocument;
import com.taltetec.G4100.data.tables.SalesDocument;
import com.taltetec.G4100.data.tables.SearchableTable;
import com.taltetec.G4100.data.tables.Section;
import com.taltetec.G4100.data.tables.SeriesTable;
import com.taltetec.G4100.data.values.BooleanValue;
import com.taltetec.G4100.data.values.CalendarDate;
import com.taltetec.G4100.data.values.CurrencyValue;
import com.taltetec.G4100.data.values.DecimalValue;
import com.taltetec.G4100.data.values.IntValue;
import com.taltetec.G4100.data.values.LongValue;
import com.taltetec.G4100.data.values.NumericValue;
import com.taltetec.G4100.data.values.ReferenceValue;
import com.taltetec.G4100.data.values.TextValue;
import com.taltetec.G4100.data.values.Value;
import com.taltetec.G4100.logic.CollectionGenerator;
import com.taltetec.G4100.logic.DecimalMath;
import com.taltetec.G4100.logic.MenuActions;
import com.taltetec.G4100.logic.config.ValueCache;
import com.taltetec.G4100.logic.db.DatabaseSession;
import com.taltetec.G4100.logic.editors.fields.BigEdit;
import com.taltetec.G4100.logic.filters.BaseTable;
import com.taltetec.G4100.logic.i18n.Messages;
import com.taltetec.G4100.logic.payments.PaymentAllocator;
import com.taltetec.G4100.logic.search.AccountSearch;
import com.taltetec.G4100.ui.components.ComboField;
import com.taltetec.G4100.ui.components.ComponentPanel;
import com.taltetec.G4100.ui.components.HelpLabel;
import com.taltetec.G4100.ui.components.LineTransferPanel;
import com.taltetec.G4100.ui.components.TextFieldPanel;
import com.taltetec.G4100.ui.components.WatermarkedPanel;
import com.taltetec.G4100.ui.dialogs.Dialogs;
import com.taltetec.G4100.ui.dialogs.ProgressDialog;
import com.taltetec.G4100.ui.theme.ThemeManager;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Vector;
import javax.swing.SortOrder;

/**
 * Logica de generacion de documentos a partir de documentos origen.
 */
public class DocumentGenerator {

    /** Genera un documento de destino a partir de un documento origen. */
    public static Vector createDocument(SalesDocument source, LongValue sourceId,
            SalesDocument target, boolean direct, boolean askToOpen,
            CalendarDate dueDate, ReferenceValue series, ReferenceValue agent) {
        // Steps run in this order: pick the lines, resolve the destination and the header values,
        // run every dialog, then write. Each dialog returns null on cancel, and none of them comes
        // after the first insert, so a cancel leaves nothing written. On success the result holds
        // the new document id first, followed by any generated collection ids.
        Vector lineFilters = new Vector<>();
        lineFilters.add(new FilterNode(new FilterCondition(source.lineas.getField(0)), sourceId));
        if (target != null) {
            if (source instanceof ContractDocument) {
                Vector ids = new Vector<>();
                ids.add(sourceId);
                // Contract lines are filtered on field 21 only when fetchGoAmounts returns
                // something for this contract. Otherwise all its lines are offered.
                if (PaymentAllocator.fetchGoAmounts(ids).size() > 0) {
                    lineFilters.add(new FilterNode(new FilterCondition(source.lineas.getField(21)),
                            new BooleanValue(false)));
                }
            } else {
                // Other sources offer only lines whose field 20 is still false. See the marking at
                // line 747.
                lineFilters.add(new FilterNode(new FilterCondition(source.lineas.getField(20)),
                        new BooleanValue(false)));
            }
        }
        Vector sourceLineIds = DatabaseSession.getInstance().queryUnsorted(source.lineas, lineFilters);
        DocumentTable destination = target;
        LongValue supplierId = null;
        Vector result = new Vector<>();
        if (destination == null) {
            ComboField typeCombo = new ComboField();
            typeCombo.addItems(new String[]{Messages.get("presupuesto"),
                    Messages.get("pedido"), Messages.get("albaran"),
                    Messages.get("factura"), Messages.get("contrato"),
                    Messages.get("presupuestoDeCompras"),
                    Messages.get("pedidoAProveedor"),
                    Messages.get("entrada"),
                    Messages.get("facturaDeCompras")});
            // Direct mode skips the dialog and always picks index 1, the order.
            if (direct) {
                typeCombo.selectIndex(1);
            } else if (Dialogs.confirmPanel(typeCombo, Messages.get("destino")) != 0) {
                return null;
            }
            switch (typeCombo.getSelection()) {
                case 0:
                    destination = BudgetDocument.getStandardInstance();
                    break;
                case 1:
                    destination = OrderDocument.getStandardInstance();
                    break;
                case 2:
                    destination = AlbaranView.getAlbaran();
                    break;
                case 3:
                    destination = InvoiceListView.getInvoiceView();
                    break;
                case 4:
                    destination = ContractDocument.getStandard();
                    break;
                case 5:
                    destination = PurchaseBudgetDocument.getInstance();
                    break;
                case 6:
                    destination = PurchaseOrderDocument.getInstance();
                    break;
                case 7:
                    destination = DeliveryNotes.getInstance();
                    break;
                case 8:
                    destination = PurchaseInvoice.getInstance();
                    break;
                default:
                    break;
            }
            // A destination with a page size below 4 is refused before anything is read or
            // written.
            if (destination.getPageSize() < 4) {
                Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
                return null;
            }
            // Los documentos de compras necesitan un proveedor
            if (typeCombo.getSelection() > 4) {
                ReferenceValue supplier = AccountSearch.search((SearchableTable) ProveedorTable.getInstance());
                // A cancelled search or an empty supplier key aborts with null.
                if (supplier == null || supplier.getKey() == null) {
                    return null;
                }
                supplierId = supplier.getKey();
            }
        } else if (destination instanceof InvoiceListView) {
            FilterList criteria = new FilterList();
            criteria.addCriterion((ListField) source.getField(3), Boolean.valueOf(true));
            criteria.addCriterion((ListField) PersonaTable.getPersonaTable().getField(33), Boolean.valueOf(true));
            Vector deferredFields = new Vector<>();
            deferredFields.add(new FilterCondition(InvoiceTypes.getInstance().getField(1), criteria));
            // The first value of the query is a boolean. When it is true the user must confirm
            // before invoicing continues.
            if ((Boolean) ((Value) DatabaseSession.getInstance()
                    .queryByAgent(source, deferredFields, sourceId).firstElement()).getValue()
                    && Dialogs.confirmMessage(Messages.get("esteClienteTieneFacturaAplazada")
                    + ".\n" + Messages.get("deseasContinuar")) != 0) {
                return null;
            }
        }
        // headerFields and destinationFields (from line 589) are parallel lists, and the insert
        // pairs them by position. Both therefore list 11 before 10 and repeat the same entries.
        // Any change must be made to both in the same order.
        Vector headerFields = new Vector<>();
        // Positions used later: 0 series (field 0), 2 customer (field 3), 3 agent (field 4), 5
        // payment method (field 6), 6 warehouse (field 7).
        headerFields.add(new FilterCondition(source.getField(0)));
        headerFields.add(new FilterCondition(source.getField(2)));
        headerFields.add(new FilterCondition(source.getField(3)));
        headerFields.add(new FilterCondition(source.getField(4)));
        headerFields.add(new FilterCondition(source.getField(5)));
        headerFields.add(new FilterCondition(source.getField(6)));
        headerFields.add(new FilterCondition(source.getField(7)));
        headerFields.add(new FilterCondition(source.getField(8)));
        headerFields.add(new FilterCondition(source.getField(9)));
        headerFields.add(new FilterCondition(source.getField(11)));
        headerFields.add(new FilterCondition(source.getField(10)));
        headerFields.add(new FilterCondition(source.getField(12)));
        headerFields.add(new FilterCondition(source.getField(13)));
        headerFields.add(new FilterCondition(source.getField(14)));
        headerFields.add(new FilterCondition(source.getField(15)));
        headerFields.add(new FilterCondition(source.getField(17)));
        headerFields.add(new FilterCondition(source.getField(18)));
        headerFields.add(new FilterCondition(source.getField(22)));
        headerFields.add(new FilterCondition(source.getField(23)));
        headerFields.add(new FilterCondition(source.getField(24)));
        headerFields.add(new FilterCondition(source.getField(25)));
        headerFields.add(new FilterCondition(source.getField(27)));
        headerFields.add(new FilterCondition(source.getField(28)));
        headerFields.add(new FilterCondition(source.getField(31)));
        if (destination instanceof SalesDocument) {
            headerFields.add(new FilterCondition(source.getField(51)));
            headerFields.add(new FilterCondition(source.getField(52)));
            headerFields.add(new FilterCondition(source.getField(53)));
            headerFields.add(new FilterCondition(source.getField(36)));
            headerFields.add(new FilterCondition(source.getField(37)));
            headerFields.add(new FilterCondition(source.getField(38)));
            headerFields.add(new FilterCondition(source.getField(39)));
            headerFields.add(new FilterCondition(source.getField(40)));
            headerFields.add(new FilterCondition(source.getField(41)));
            headerFields.add(new FilterCondition(source.getField(42)));
            headerFields.add(new FilterCondition(source.getField(43)));
            headerFields.add(new FilterCondition(source.getField(45)));
            headerFields.add(new FilterCondition(source.getField(46)));
            headerFields.add(new FilterCondition(source.getField(47)));
            headerFields.add(new FilterCondition(source.getField(48)));
            headerFields.add(new FilterCondition(source.getField(49)));
            headerFields.add(new FilterCondition(source.getField(50)));
            headerFields.add(new FilterCondition(source.getField(51)));
            headerFields.add(new FilterCondition(source.getField(52)));
            headerFields.add(new FilterCondition(source.getField(53)));
            headerFields.add(new FilterCondition(source.getField(55)));
            headerFields.add(new FilterCondition(source.getField(56)));
            headerFields.add(new FilterCondition(source.getField(57)));
            headerFields.add(new FilterCondition(source.getField(58)));
            headerFields.add(new FilterCondition(source.getField(59)));
            headerFields.add(new FilterCondition(source.getField(64)));
            headerFields.add(new FilterCondition(source.getField(32)));
            headerFields.add(new FilterCondition(source.getField(60)));
            headerFields.add(new FilterCondition(source.getField(62)));
            headerFields.add(new FilterCondition(source.getField(63)));
            headerFields.add(new FilterCondition(source.getField(61)));
            if (source instanceof AlbaranView && destination instanceof InvoiceListView) {
                headerFields.add(new FilterCondition(source.getField(68)));
            }
        }
        Vector headerValues = DatabaseSession.getInstance().queryByAgent(source, headerFields, sourceId);
        boolean markTransferred = true;
        // These series defaults apply only when the caller passed target. A destination picked in
        // the combo keeps the source document's series unless the panel changes it.
        if (target instanceof AlbaranView && source instanceof OrderDocument) {
            if (series == null) {
                // The first lookup that finds a non-empty id wins, because each later step runs
                // only while series is still null. A series passed in by the caller is never
                // replaced.
                LongValue seriesId = (LongValue) ValueCache.getByName("serie_albaranar_pedidos");
                if (!seriesId.isEmpty()) {
                    series = DatabaseSession.getInstance().firstRecord(SeriesTable.getInstance(), seriesId);
                }
            }
            // Orders in the habitual-orders series fall back to the general default series. Their
            // lines also stay unmarked (line 252), so the same order can be delivered repeatedly.
            if (((Value) headerValues.elementAt(0)).equals(ValueCache.getByName("serie_pedidos_habituales"))) {
                if (series == null) {
                    LongValue seriesId = (LongValue) ValueCache.getByName("serie_de_v_por_defecto");
                    if (!seriesId.isEmpty()) {
                        series = DatabaseSession.getInstance().firstRecord(SeriesTable.getInstance(), seriesId);
                    }
                }
                if (series == null) {
                    LongValue seriesId = (LongValue) ValueCache.getByName("serie_de_cv_por_defecto");
                    if (!seriesId.isEmpty()) {
                        series = DatabaseSession.getInstance().firstRecord(SeriesTable.getInstance(), seriesId);
                    }
                }
                markTransferred = false;
            }
        } else if (target instanceof InvoiceListView && source instanceof AlbaranView) {
            // For direct invoicing the direct-invoicing series is tried first. The general
            // albaran-invoicing series is the fallback for both modes.
            if (series == null && direct) {
                LongValue seriesId = (LongValue) ValueCache.getByName("serie_facturar_directo_albaranes");
                if (!seriesId.isEmpty()) {
                    series = DatabaseSession.getInstance().firstRecord(SeriesTable.getInstance(), seriesId);
                }
            }
            if (series == null) {
                LongValue seriesId = (LongValue) ValueCache.getByName("serie_facturar_albaranes");
                if (!seriesId.isEmpty()) {
                    series = DatabaseSession.getInstance().firstRecord(SeriesTable.getInstance(), seriesId);
                }
            }
        }
        CalendarDate documentDate = new CalendarDate(true);
        ReferenceValue paymentMethod = (ReferenceValue) headerValues.elementAt(5);
        // Final fallback: the source document's own series, slot 0 of the header read.
        if (series == null) {
            series = (ReferenceValue) headerValues.elementAt(0);
        }
        Vector selectedLineIds;
        if (direct) {
            selectedLineIds = sourceLineIds;
        } else {
            boolean linesEditable = true;
            // This pre-scan only decides whether the panel may edit lines. The actual lot and
            // serial prompt is at line 438 and uses the lines finally selected.
            if (target != null && target.equals(AlbaranView.getAlbaran())
                    && ((Boolean) ValueCache.getByName("usar_numeros_seriales").getValue()
                    || (Boolean) ValueCache.getByName("usar_lotes").getValue()
                    && (Boolean) ValueCache.getByName("usar_lotes_ventas").getValue())) {
                Vector lineFields = new Vector<>();
                lineFields.add(new FilterCondition(source.lineas.getKeyField()));
                FilterList articleJoin = new FilterList();
                articleJoin.addCriterion((ListField) source.lineas.getField(1), Boolean.valueOf(true));
                lineFields.add(new FilterCondition(Articles.getInstance().getField(46), articleJoin));
                lineFields.add(new FilterCondition(Articles.getInstance().getField(55), articleJoin));
                lineFields.add(new FilterCondition(source.lineas.getField(9)));
                lineFields.add(new FilterCondition(source.lineas.getField(11)));
                lineFields.add(new FilterCondition(source.lineas.getField(1)));
                Vector idFilters = new Vector<>();
                idFilters.add(new FilterNode(new FilterCondition(source.lineas.getKeyField()), sourceLineIds));
                Vector lines = DatabaseSession.getInstance()
                        .queryFirstSorted(source.lineas, lineFields, idFilters, 0,
                        new FilterCondition(source.lineas.getOrderField()), SortOrder.ASCENDING);
                Vector lotRows = new Vector<>();
                if ((Boolean) ValueCache.getByName("usar_lotes").getValue()
                        && (Boolean) ValueCache.getByName("usar_lotes_ventas").getValue()) {
                    for (int row = 0; row < lines.size(); row++) {
                        // Column 1 is article field 46 and column 3 is line field 9. A flagged
                        // article with a zero field 9 needs a lot.
                        if ((Boolean) ((Value) ((Vector) lines.elementAt(row)).elementAt(1)).getValue()
                                && ((Long) ((Value) ((Vector) lines.elementAt(row)).elementAt(3)).getValue())
                                .longValue() == 0L) {
                            lotRows.add(Integer.valueOf(row));
                        }
                    }
                }
                Vector serialRows = new Vector<>();
                if ((Boolean) ValueCache.getByName("usar_numeros_seriales").getValue()) {
                    for (int row = 0; row < lines.size(); row++) {
                        // Column 2 is article field 55 and column 4 is line field 11. A flagged
                        // article with a blank field 11 needs a serial.
                        if ((Boolean) ((Value) ((Vector) lines.elementAt(row)).elementAt(2)).getValue()
                                && ((String) ((Value) ((Vector) lines.elementAt(row)).elementAt(4)).getValue())
                                .trim().length() == 0) {
                            serialRows.add(Integer.valueOf(row));
                        }
                    }
                }
                // Con lotes o series pendientes no se pueden editar las lineas en el panel
                if (lotRows.size() + serialRows.size() > 0) {
                    linesEditable = false;
                }
            }
            LineTransferPanel transferPanel = new LineTransferPanel(source.lineas, sourceLineIds, linesEditable,
                    target != null, paymentMethod, series);
            if (Dialogs.acceptCancelPanel(transferPanel,
                    Messages.get("crear1", new String[]{destination.getName(1)})) != 0) {
                return null;
            }
            // The panel's date, payment method and series override the header values. An empty
            // series in the panel keeps the one resolved above.
            selectedLineIds = transferPanel.getRightItems();
            documentDate = (CalendarDate) ((BigEdit) transferPanel.dateEditor.getEditors().firstElement())
                    .getValue();
            paymentMethod = (ReferenceValue) ((BigEdit) transferPanel.paymentMethodEditor.getEditors()
                    .firstElement()).getValue();
            headerValues.setElementAt(paymentMethod, 5);
            if (!((BigEdit) transferPanel.seriesEditor.getEditors().firstElement()).getValue().isEmpty()) {
                series = (ReferenceValue) ((BigEdit) transferPanel.seriesEditor.getEditors()
                        .firstElement()).getValue();
            }
        }
        headerValues.setElementAt(series, 0);
        Vector selectionFilters = new Vector<>();
        selectionFilters.add(new FilterNode(new FilterCondition(source.lineas.getKeyField()), selectedLineIds));
        // Line ids are re-read in line order, so the new document keeps the source ordering
        // whatever order the panel returned.
        Vector orderedLineIds = DatabaseSession.getInstance()
                .queryFirstSorted(source.lineas, selectionFilters, 0,
                new FilterCondition(source.lineas.getOrderField()), SortOrder.ASCENDING);
        boolean generateCollections = false;
        boolean assignAdvances = false;
        if (destination instanceof InvoiceListView) {
            Vector paymentFields = new Vector<>();
            paymentFields.add(new FilterCondition(PaymentMethodTable.getInstance().getField(3)));
            paymentFields.add(new FilterCondition(PaymentMethodTable.getInstance().getField(18)));
            Vector paymentFlags = DatabaseSession.getInstance()
                    .queryByAgent(PaymentMethodTable.getInstance(), paymentFields, paymentMethod.getKey());
            // Collections and automatic advance assignment stay off when the payment method has no
            // row.
            if (paymentFlags != null && paymentFlags.size() > 0) {
                generateCollections = (Boolean) ((Value) paymentFlags.elementAt(0)).getValue();
                assignAdvances = (Boolean) ((Value) paymentFlags.elementAt(1)).getValue();
            }
        }
        // The original customer name is kept here for the legend, before any billing customer
        // replaces slot 2.
        ReferenceValue customer = (ReferenceValue) headerValues.elementAt(2);
        String customerName = customer.getTag().asText();
        boolean customerChanged = false;
        if (destination instanceof InvoiceListView) {
            boolean billingFound = false;
            if (source instanceof AlbaranView) {
                Vector billingFields = new Vector<>();
                billingFields.add(new FilterCondition(source.getField(66)));
                Vector billing = DatabaseSession.getInstance().queryByAgent(source, billingFields, sourceId);
                // An albaran's field 66, when positive and different from the customer, becomes
                // the invoice customer. Otherwise the customer's own field 32 is tried the same
                // way.
                if ((Long) ((Value) billing.firstElement()).getValue() > 0L
                        && !((Value) billing.firstElement()).equals(customer)) {
                    customer = (ReferenceValue) billing.elementAt(0);
                    headerValues.setElementAt(customer, 2);
                    billingFound = true;
                    customerChanged = true;
                }
            }
            if (!billingFound) {
                Vector billingFields = new Vector<>();
                billingFields.add(new FilterCondition(PersonaTable.getPersonaTable().getField(32)));
                Vector billing = DatabaseSession.getInstance()
                        .queryByAgent(PersonaTable.getPersonaTable(), billingFields, customer.getKey());
                if (billing != null && (Long) ((Value) billing.firstElement()).getValue() > 0L
                        && !((Value) billing.firstElement()).equals(customer)) {
                    customer = (ReferenceValue) billing.firstElement();
                    headerValues.setElementAt(customer, 2);
                    customerChanged = true;
                }
            }
        }
        if (agent == null) {
            agent = (ReferenceValue) headerValues.elementAt(3);
            // The source agent is kept unless the option is off, the agent id is 0, or invoices
            // force the customer agent.
            if (!(Boolean) ValueCache.getByName("usar_agente_documento_anterior_cv").getValue()
                    || agent.getId().longValue() == 0L || target instanceof InvoiceListView
                    && (Boolean) ValueCache.getByName("forzar_agente_cliente_facturas_ventas").getValue()) {
                boolean agentFound = false;
                // The customer's field 28 agent is used when it is positive or when invoices force
                // it. Otherwise the active connection or an empty reference with key 0 is used.
                if ((Boolean) ValueCache.getByName("usar_agente_cliente_cv").getValue()
                        || target instanceof InvoiceListView
                        && (Boolean) ValueCache.getByName("forzar_agente_cliente_facturas_ventas").getValue()) {
                    Vector agentFields = new Vector<>();
                    agentFields.add(new FilterCondition(PersonaTable.getPersonaTable().getField(28)));
                    Vector customerAgent = DatabaseSession.getInstance()
                            .queryByAgent(PersonaTable.getPersonaTable(), agentFields, customer.getKey());
                    if (customerAgent != null && (Long) ((Value) customerAgent.elementAt(0)).getValue() > 0L
                            || target instanceof InvoiceListView
                            && (Boolean) ValueCache.getByName("forzar_agente_cliente_facturas_ventas").getValue()) {
                        agent = (ReferenceValue) customerAgent.elementAt(0);
                        agentFound = true;
                    }
                }
                if (!agentFound) {
                    if ((Boolean) ValueCache.getByName("usar_agente_activo_cv").getValue()) {
                        agent = Aplicacion.connectionState;
                    } else {
                        agent = new ReferenceValue(new LongValue(0L), new NumericValue(0L), new TextValue(""));
                    }
                }
            }
        }
        headerValues.setElementAt(agent, 3);
        // From here on, slot 0 holds the series key instead of a ReferenceValue. Nothing after
        // this line may cast it back.
        headerValues.setElementAt(((ReferenceValue) headerValues.elementAt(0)).getKey(), 0);

        // Type codes stored in field 16: 1 for budgets, 4 for orders, 5 for every other
        // destination.
        if (destination.equals(BudgetDocument.getStandardInstance())
                || destination.equals(PurchaseBudgetDocument.getInstance())) {
            headerValues.add(new LongValue(1L));
        } else if (destination.equals(OrderDocument.getStandardInstance())
                || destination.equals(PurchaseOrderDocument.getInstance())) {
            headerValues.add(new LongValue(4L));
        } else {
            headerValues.add(new LongValue(5L));
        }
        headerValues.add(documentDate);

        // For purchase destinations the supplier overwrites the customer only after the agent was
        // derived from that customer.
        if (supplierId != null) {
            headerValues.setElementAt(supplierId, 2);
        }
        Vector lotLineIds = new Vector<>();
        Vector lotValues = new Vector<>();
        Vector serialLineIds = new Vector<>();
        Vector serialValues = new Vector<>();
        // The lot and serial prompt runs only when the caller passed an albaran as target. A
        // destination chosen in the combo skips it.
        if (target instanceof AlbaranView) {
            Vector lineFields = new Vector<>();
            lineFields.add(new FilterCondition(source.lineas.getKeyField()));
            FilterList articleJoin = new FilterList();
            articleJoin.addCriterion((ListField) source.lineas.getField(1), Boolean.valueOf(true));
            lineFields.add(new FilterCondition(Articles.getInstance().getField(46), articleJoin));
            lineFields.add(new FilterCondition(Articles.getInstance().getField(55), articleJoin));
            lineFields.add(new FilterCondition(source.lineas.getField(9)));
            lineFields.add(new FilterCondition(source.lineas.getField(11)));
            lineFields.add(new FilterCondition(source.lineas.getField(1)));
            Vector idFilters = new Vector<>();
            idFilters.add(new FilterNode(new FilterCondition(source.lineas.getKeyField()), orderedLineIds));
            Vector lines = DatabaseSession.getInstance()
                    .queryFirstSorted(source.lineas, lineFields, idFilters, 0,
                    new FilterCondition(source.lineas.getOrderField()), SortOrder.ASCENDING);
            Vector lotRows = new Vector<>();
            if ((Boolean) ValueCache.getByName("usar_lotes").getValue()
                    && (Boolean) ValueCache.getByName("usar_lotes_ventas").getValue()) {
                for (int row = 0; row < lines.size(); row++) {
                    if ((Boolean) ((Value) ((Vector) lines.elementAt(row)).elementAt(1)).getValue()
                            && ((Long) ((Value) ((Vector) lines.elementAt(row)).elementAt(3)).getValue())
                            .longValue() == 0L) {
                        lotRows.add(Integer.valueOf(row));
                    }
                }
            }
            Vector serialRows = new Vector<>();
            if ((Boolean) ValueCache.getByName("usar_numeros_seriales").getValue()) {
                for (int row = 0; row < lines.size(); row++) {
                    if ((Boolean) ((Value) ((Vector) lines.elementAt(row)).elementAt(2)).getValue()
                            && ((String) ((Value) ((Vector) lines.elementAt(row)).elementAt(4)).getValue())
                            .trim().length() == 0) {
                        serialRows.add(Integer.valueOf(row));
                    }
                }
            }
            // Pide los lotes y numeros de serie que faltan en las lineas
            if (lotRows.size() + serialRows.size() > 0) {
                Vector lotFields = new Vector<>();
                Vector serialFields = new Vector<>();
                WatermarkedPanel panel = new WatermarkedPanel();
                panel.applyLayout(new GridBagLayout());
                // Grid layout: column 0 article, 1 lot, 2 serial. Row 0 holds the headings and
                // each line uses row + 1. Anchor 13 is GridBagConstraints.EAST and fill 0 is NONE.
                panel.addChild(new HelpLabel(Messages.get("articulo")),
                        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 13, 0, ThemeManager.smallInsets, 0, 0));
                if (lotRows.size() > 0) {
                    panel.addChild(new HelpLabel(Messages.get("lote")),
                            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, 13, 0, ThemeManager.smallInsets, 0, 0));
                }
                if (serialRows.size() > 0) {
                    panel.addChild(new HelpLabel(Messages.get("serial")),
                            new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, 13, 0, ThemeManager.smallInsets, 0, 0));
                }
                for (int row = 0; row < lines.size(); row++) {
                    if (lotRows.contains(row) || serialRows.contains(row)) {
                        panel.addChild(new HelpLabel(((Value) ((Vector) lines.elementAt(row)).elementAt(5)).asText()),
                                new GridBagConstraints(0, row + 1, 1, 1, 0.0, 0.0, 13, 0,
                                ThemeManager.smallInsets, 0, 0));
                    }
                    int lineRow = row;
                    int lotIndex = lotRows.indexOf(Integer.valueOf(row));
                    if (lotIndex > -1) {
                        ReferenceValue warehouse = (ReferenceValue) headerValues.elementAt(6);
                        // Rows are scanned in ascending order, so the field just added is at
                        // lotIndex. lotFields and lotRows stay aligned by position, and the same
                        // holds for serialFields and serialRows.
                        lotFields.add(new TextFieldPanel(20));
                        ((TextFieldPanel) lotFields.lastElement())
                                .attachKeyListener(new TableSearchKeyAdapter(lines, lineRow, warehouse, lotFields,
                                lotIndex));
                        ((TextFieldPanel) lotFields.lastElement())
                                .setFieldText(ArticleLookup.suggestLot(((ReferenceValue) ((Vector) lines
                                .elementAt(lineRow)).elementAt(5)).getKey()));
                        panel.addChild((ComponentPanel) lotFields.elementAt(lotIndex),
                                new GridBagConstraints(1, row + 1, 1, 1, 0.0, 0.0, 13, 0,
                                ThemeManager.smallInsets, 0, 0));
                    }
                    int serialIndex = serialRows.indexOf(Integer.valueOf(row));
                    if (serialIndex > -1) {
                        serialFields.add(new TextFieldPanel(20));
                        panel.addChild((ComponentPanel) serialFields.elementAt(serialIndex),
                                new GridBagConstraints(2, row + 1, 1, 1, 0.0, 0.0, 13, 0,
                                ThemeManager.smallInsets, 0, 0));
                    }
                }
                boolean warnExpiry = (Boolean) ValueCache.getByName("intro_lineas_ventas_aviso_caducidad")
                        .getValue();
                int warnDays = (Integer) ValueCache.getByName("intro_lineas_ventas_dias_aviso_caducidad")
                        .getValue();
                boolean valid;
                // The dialog repeats until every lot resolves to a positive id and every serial is
                // non-blank. Cancel returns null before anything has been written.
                do {
                    if (Dialogs.acceptCancelPanel(panel, Messages.get("datos")) != 0) {
                        return null;
                    }
                    valid = true;
                    for (int j = 0; j < lotRows.size(); j++) {
                        LongValue lot = ArticleLookup.findLotByUsage(((ReferenceValue) ((Vector) lines
                                .elementAt(((Integer) lotRows.elementAt(j)).intValue())).elementAt(5)).getKey(),
                                ((TextFieldPanel) lotFields.elementAt(j)).getFieldText(), false);
                        if (lot == null || lot.getLong() <= 0L) {
                            valid = false;
                            break;
                        }
                    }
                    if (valid) {
                        for (int j = 0; j < serialRows.size(); j++) {
                            if (((TextFieldPanel) serialFields.elementAt(j)).getFieldText().trim().length() == 0) {
                                valid = false;
                                break;
                            }
                        }
                    }
                    if (valid) {
                        for (int j = 0; j < lotRows.size(); j++) {
                            LongValue lot = ArticleLookup.findLotByUsage(((ReferenceValue) ((Vector) lines
                                    .elementAt(((Integer) lotRows.elementAt(j)).intValue())).elementAt(5)).getKey(),
                                    ((TextFieldPanel) lotFields.elementAt(j)).getFieldText(), false);
                            // The lot lookup is repeated because the first pass only validated. It
                            // cannot return null here, since that pass already rejected null and
                            // non-positive lots.
                            if (lot.getLong() > 0L && warnExpiry) {
                                Vector expiryFields = new Vector<>();
                                expiryFields.add(new FilterCondition(LotTable.getInstance().getField(6)));
                                Vector expiry = DatabaseSession.getInstance()
                                        .queryByAgent(LotTable.getInstance(), expiryFields, lot);
                                if (expiry != null) {
                                    CalendarDate expiryDate = (CalendarDate) expiry.firstElement();
                                    // The user is warned when the lot expires on or before today
                                    // plus warnDays. With warnDays 30, a lot expiring in 30 days
                                    // still triggers the warning.
                                    if (!expiryDate.isEmpty()
                                            && expiryDate.compareWith(new CalendarDate(true).addDays(warnDays)) <= 0
                                            && Dialogs.confirmMessage(Messages.get("atencion")
                                            + "\n" + Messages.get("elLoteCaducaEl1",
                                            new String[]{expiryDate.asText()}) + "\n"
                                            + Messages.get("deseasContinuar")) != 0) {
                                        // Declining the warning discards the lots collected so far
                                        // and shows the dialog again. Serials are collected only
                                        // after every lot has passed.
                                        valid = false;
                                        lotValues.clear();
                                        lotLineIds.clear();
                                        break;
                                    }
                                }
                            }
                            lotLineIds.add((Long) ((Value) ((Vector) lines
                                    .elementAt(((Integer) lotRows.elementAt(j)).intValue())).elementAt(0)).getValue());
                            lotValues.add(lot);
                        }
                    }
                    if (valid) {
                        for (int j = 0; j < serialRows.size(); j++) {
                            serialLineIds.add((Long) ((Value) ((Vector) lines
                                    .elementAt(((Integer) serialRows.elementAt(j)).intValue())).elementAt(0))
                                    .getValue());
                            serialValues.add(new TextValue(((TextFieldPanel) serialFields.elementAt(j))
                                    .getFieldText().trim()));
                        }
                    }
                } while (!valid);
            }
        }
        boolean applyLineDiscount = false;
        Vector destinationFields = new Vector<>();
        destinationFields.add(destination.getField(0));
        destinationFields.add(destination.getField(2));
        destinationFields.add(destination.getField(3));
        destinationFields.add(destination.getField(4));
        destinationFields.add(destination.getField(5));
        destinationFields.add(destination.getField(6));
        destinationFields.add(destination.getField(7));
        destinationFields.add(destination.getField(8));
        destinationFields.add(destination.getField(9));
        destinationFields.add(destination.getField(11));
        destinationFields.add(destination.getField(10));
        destinationFields.add(destination.getField(12));
        destinationFields.add(destination.getField(13));
        destinationFields.add(destination.getField(14));
        destinationFields.add(destination.getField(15));
        destinationFields.add(destination.getField(17));
        destinationFields.add(destination.getField(18));
        destinationFields.add(destination.getField(22));
        destinationFields.add(destination.getField(23));
        destinationFields.add(destination.getField(24));
        destinationFields.add(destination.getField(25));
        destinationFields.add(destination.getField(27));
        destinationFields.add(destination.getField(28));
        destinationFields.add(destination.getField(31));

        if (destination instanceof SalesDocument) {
            destinationFields.add(destination.getField(51));
            destinationFields.add(destination.getField(52));
            destinationFields.add(destination.getField(53));
            destinationFields.add(destination.getField(36));
            destinationFields.add(destination.getField(37));
            destinationFields.add(destination.getField(38));
            destinationFields.add(destination.getField(39));
            destinationFields.add(destination.getField(40));
            destinationFields.add(destination.getField(41));
            destinationFields.add(destination.getField(42));
            destinationFields.add(destination.getField(43));
            destinationFields.add(destination.getField(45));
            destinationFields.add(destination.getField(46));
            destinationFields.add(destination.getField(47));
            destinationFields.add(destination.getField(48));
            destinationFields.add(destination.getField(49));
            destinationFields.add(destination.getField(50));
            destinationFields.add(destination.getField(51));
            destinationFields.add(destination.getField(52));
            destinationFields.add(destination.getField(53));
            destinationFields.add(destination.getField(55));
            destinationFields.add(destination.getField(56));
            destinationFields.add(destination.getField(57));
            destinationFields.add(destination.getField(58));
            destinationFields.add(destination.getField(59));
            destinationFields.add(destination.getField(64));
            destinationFields.add(destination.getField(32));
            destinationFields.add(destination.getField(60));
            destinationFields.add(destination.getField(62));
            destinationFields.add(destination.getField(63));
            destinationFields.add(destination.getField(61));
            if (source instanceof AlbaranView && destination instanceof InvoiceListView) {
                destinationFields.add(destination.getField(77));
                // The last two entries of headerValues are the type code and the document date
                // added above. So size - 3 is the value read for source field 68, the last header
                // field requested in the albaran-to-invoice case.
                applyLineDiscount = (Boolean) ((Value) headerValues.elementAt(headerValues.size() - 3)).getValue();
            }
        }
        // Field 16 receives the type code and field 1 the document date, the two values appended
        // to headerValues at lines 422-429. They must stay last and in this order, before any
        // type-specific extra.
        destinationFields.add(destination.getField(16));
        destinationFields.add(destination.getField(1));
        if (destination instanceof AlbaranView) {
            destinationFields.add(destination.getField(70));
            headerValues.add(new LongValue(1L));
        } else if (destination instanceof InvoiceListView) {
            Vector personFields = new Vector<>();
            personFields.add(new FilterCondition(PersonaTable.getPersonaTable().getField(53)));
            Vector person = DatabaseSession.getInstance()
                    .queryByAgent(PersonaTable.getPersonaTable(), personFields,
                    ((ReferenceValue) headerValues.get(2)).getKey());
            if (person != null) {
                destinationFields.add(destination.getField(78));
                headerValues.add(((ReferenceValue) person.get(0)).getKey());
            }
        }
        // Verbose output is off for the whole batch of inserts and turned back on at line 939,
        // before the recalculations.
        DatabaseSession.getInstance().setVerbose(false);
        LongValue newId = DatabaseSession.getInstance().insertRecord(destination, destinationFields, headerValues,
                true);
        int legendLines = 0;

        // Linea de leyenda con la referencia del documento origen
        if (target != null && ((Boolean) ValueCache.getByName("gestionar_ventas_leyendas_sueltos_pre").getValue()
                && source instanceof BudgetDocument
                || (Boolean) ValueCache.getByName("gestionar_ventas_leyendas_sueltos_ped").getValue()
                && source instanceof OrderDocument
                || (Boolean) ValueCache.getByName("gestionar_ventas_leyendas_sueltos").getValue()
                && source instanceof AlbaranView)) {
            Vector legendFields = new Vector<>();
            legendFields.add(new FilterCondition(source.getCodeField()));
            legendFields.add(new FilterCondition(source.getField(1)));
            legendFields.add(new FilterCondition(source.getField(9)));
            legendFields.add(new FilterCondition(source.getField(45)));
            Vector legendValues = DatabaseSession.getInstance().queryByAgent(source, legendFields, sourceId);
            String legend = ((Value) legendValues.elementAt(0)).asText();
            // The short legend keeps only the document code. The long one appends field 1, field 9
            // if present, the original customer name if billing changed it, and the field 45 tag
            // when that list points to an editable table.
            if (!(Boolean) ValueCache.getByName("gestionar_ventas_leyenda_corta").getValue()) {
                legend = legend + " " + ((Value) legendValues.elementAt(1)).asText();
                if (!((Value) legendValues.elementAt(2)).isEmpty()) {
                    legend = legend + " " + ((Value) legendValues.elementAt(2)).asText();
                }
                if (customerChanged) {
                    legend = legend + " " + customerName;
                }
                if (((ListField) source.getField(45)).getSource() instanceof EditableTable
                        && legendValues.elementAt(3) != null
                        && (Long) ((Value) legendValues.elementAt(3)).getValue() > 0L) {
                    legend = legend + " " + ((ReferenceValue) legendValues.elementAt(3)).getTag().asText();
                }
            }
            Vector legendLineFields = new Vector<>();
            legendLineFields.add(target.lineas.getField(0));
            legendLineFields.add(target.lineas.getField(10));
            legendLineFields.add(target.lineas.getField(12));
            Vector legendLineValues = new Vector<>();
            legendLineValues.add(newId);
            legendLineValues.add(new TextValue(source.getName(1) + ": " + legend));
            legendLineValues.add(new IntValue(++legendLines));
            DatabaseSession.getInstance().insertRecord(target.lineas, legendLineFields, legendLineValues, false);
        }
        for (int lineIndex = 0; lineIndex < orderedLineIds.size(); lineIndex++) {
            Vector lineFields = new Vector<>();
            lineFields.add(new FilterCondition(source.lineas.getField(1)));
            lineFields.add(new FilterCondition(source.lineas.getField(2)));
            lineFields.add(new FilterCondition(source.lineas.getField(3)));
            lineFields.add(new FilterCondition(source.lineas.getField(4)));
            lineFields.add(new FilterCondition(source.lineas.getField(5)));
            lineFields.add(new FilterCondition(source.lineas.getField(6)));
            lineFields.add(new FilterCondition(source.lineas.getField(8)));
            lineFields.add(new FilterCondition(source.lineas.getField(9)));
            lineFields.add(new FilterCondition(source.lineas.getField(10)));
            lineFields.add(new FilterCondition(source.lineas.getField(11)));
            lineFields.add(new FilterCondition(source.lineas.getField(13)));
            lineFields.add(new FilterCondition(source.lineas.getField(14)));
            if (applyLineDiscount) {
                lineFields.add(new FilterCondition(source.lineas.getField(21)));
            }
            Vector lineValues = DatabaseSession.getInstance()
                    .queryByAgent(source.lineas, lineFields, (LongValue) orderedLineIds.elementAt(lineIndex));

            if (applyLineDiscount) {
                // Replaces index 2 (source field 3) with field 3 times field 21 * 100, rounded to
                // field 3's own decimals. For example, a field 21 value of 5 multiplies by 500.
                lineValues.setElementAt(DecimalMath.fromMicros(DecimalMath.multiplyRoundMicros(
                        (Long) ((Value) lineValues.elementAt(2)).getValue(),
                        Long.valueOf(((Long) ((Value) lineValues.elementAt(12)).getValue()).longValue() * 100L))
                        .longValue(),
                        ((DecimalValue) lineValues.elementAt(2)).getDecimals()), 2);
                // The discount value at index 12 has no matching destination field, so it is
                // removed to keep lineValues the same length and order as newLineFields.
                lineValues.removeElementAt(12);
            }
            // lotLineIds holds Long values, so getLong() is boxed to a Long for indexOf to match.
            int lotPosition = lotLineIds.indexOf(((LongValue) orderedLineIds.elementAt(lineIndex)).getLong());
            if (lotPosition > -1) {
                // Index 7 holds source field 9, the same field tested for zero when the lot rows
                // were found. Index 9 holds field 11, the field tested for blank serials.
                lineValues.setElementAt((Value) lotValues.elementAt(lotPosition), 7);
            }
            int serialPosition = serialLineIds.indexOf(((LongValue) orderedLineIds.elementAt(lineIndex)).getLong());
            if (serialPosition > -1) {
                lineValues.setElementAt((Value) serialValues.elementAt(serialPosition), 9);
            }
            // Setting field 20 to true keeps these lines out of the field-20 filter at line 91 on
            // the next transfer. Contracts and lines from the habitual-orders series
            // (markTransferred false) are never marked, so they can be transferred again.
            if (target != null && !(source instanceof ContractDocument) && markTransferred) {
                Vector transferredFields = new Vector<>();
                transferredFields.add(source.lineas.getField(20));
                Vector transferredValues = new Vector<>();
                transferredValues.add(new BooleanValue(true));
                DatabaseSession.getInstance().updateLinks(source.lineas,
                        (LongValue) orderedLineIds.elementAt(lineIndex), transferredFields, transferredValues);
            }
            Vector newLineFields = new Vector<>();
            // This insert shifts every index up by one. The lot, serial and discount replacements
            // above use the pre-insert positions, so they must stay before this line. After it,
            // index 3 is source field 3 and index 6 is source field 6.
            lineValues.insertElementAt(newId, 0);
            // Numbering starts at 1. When a legend line was written it takes number 1, and the
            // copied lines start at 2.
            lineValues.add(new IntValue(lineIndex + 1 + legendLines));
            if (destination instanceof SalesDocument) {
                newLineFields.add(((SalesDocument) destination).lineas.getField(0));
                newLineFields.add(((SalesDocument) destination).lineas.getField(1));
                newLineFields.add(((SalesDocument) destination).lineas.getField(2));
                newLineFields.add(((SalesDocument) destination).lineas.getField(3));
                newLineFields.add(((SalesDocument) destination).lineas.getField(4));
                newLineFields.add(((SalesDocument) destination).lineas.getField(5));
                newLineFields.add(((SalesDocument) destination).lineas.getField(6));
                newLineFields.add(((SalesDocument) destination).lineas.getField(8));
                newLineFields.add(((SalesDocument) destination).lineas.getField(9));
                newLineFields.add(((SalesDocument) destination).lineas.getField(10));
                newLineFields.add(((SalesDocument) destination).lineas.getField(11));
                newLineFields.add(((SalesDocument) destination).lineas.getField(13));
                newLineFields.add(((SalesDocument) destination).lineas.getField(14));
                newLineFields.add(((SalesDocument) destination).lineas.getField(12));
                DatabaseSession.getInstance().insertRecord(((SalesDocument) destination).lineas, newLineFields,
                        lineValues, false);
            } else {
                // Ajusta el precio si ventas y compras difieren en incluir el IVA
                boolean vatIncludedSales = (Boolean) ValueCache.getByName("iva_incluido_en_ventas").getValue();
                boolean vatIncludedPurchases = (Boolean) ValueCache.getByName("iva_incluido_en_compras").getValue();
                if (vatIncludedSales && !vatIncludedPurchases) {
                    long price = (Long) ((Value) lineValues.elementAt(3)).getValue();
                    int decimals = (Integer) ValueCache.getByName("decimales_precios_compras").getValue();
                    long vatRate = (Long) ((Value) lineValues.elementAt(6)).getValue();
                    // The factor is 1000000 + 100 * vatRate. A vatRate of 2100 gives 1210000, i.e.
                    // 1.21, so a price of 121 becomes 100 when sales include VAT and purchases do
                    // not. The other branch multiplies by the same factor.
                    lineValues.setElementAt(DecimalMath.fromMicros(DecimalMath.divideToMicros(Long.valueOf(price),
                            Long.valueOf(1000000L + 100L * vatRate)).longValue(), decimals), 3);
                } else if (!vatIncludedSales && vatIncludedPurchases) {
                    long price = (Long) ((Value) lineValues.elementAt(3)).getValue();
                    int decimals = (Integer) ValueCache.getByName("decimales_precios_compras").getValue();
                    long vatRate = (Long) ((Value) lineValues.elementAt(6)).getValue();
                    lineValues.setElementAt(DecimalMath.fromMicros(DecimalMath.multiplyRoundMicros(
                            Long.valueOf(price), Long.valueOf(1000000L + 100L * vatRate)).longValue(), decimals), 3);
                }
                newLineFields.add(((PurchaseDocument) destination).lines.getField(0));
                newLineFields.add(((PurchaseDocument) destination).lines.getField(1));
                newLineFields.add(((PurchaseDocument) destination).lines.getField(2));
                newLineFields.add(((PurchaseDocument) destination).lines.getField(3));
                newLineFields.add(((PurchaseDocument) destination).lines.getField(4));
                newLineFields.add(((PurchaseDocument) destination).lines.getField(5));
                newLineFields.add(((PurchaseDocument) destination).lines.getField(6));
                newLineFields.add(((PurchaseDocument) destination).lines.getField(8));
                newLineFields.add(((PurchaseDocument) destination).lines.getField(9));
                newLineFields.add(((PurchaseDocument) destination).lines.getField(10));
                newLineFields.add(((PurchaseDocument) destination).lines.getField(11));
                newLineFields.add(((PurchaseDocument) destination).lines.getField(13));
                newLineFields.add(((PurchaseDocument) destination).lines.getField(14));
                newLineFields.add(((PurchaseDocument) destination).lines.getField(12));
                DatabaseSession.getInstance().insertRecord(((PurchaseDocument) destination).lines, newLineFields,
                        lineValues, false);
            }
        }

        // Lineas de importes por clasificacion de articulos
        if (destination instanceof InvoiceListView && source instanceof AlbaranView
                && (Boolean) ValueCache.getByName("clasificaciones_albaranes").getValue()) {
            int amountDecimals = ((DecimalField) DecimalsTable.getInstance().getField(2)).getPrecision();
            int totalDecimals = ((DecimalField) DecimalsTable.getInstance().getField(3)).getPrecision();
            // Join chain: albaran line, then article (line field 1), then classification (article
            // field 84), then its parent (classification field 6).
            FilterList articleJoin = new FilterList((ListField) AlbaranLineTable.getInstance().getField(1),
                    Boolean.valueOf(true));
            FilterList classificationJoin = articleJoin.copy();
            classificationJoin.addCriterion((ListField) Articles.getInstance().getField(84), Boolean.valueOf(true));
            FilterList parentJoin = classificationJoin.copy();
            parentJoin.addCriterion((ListField) ArticleClassificationTable.getInstance().getField(6),
                    Boolean.valueOf(true));
            Vector classificationFields = new Vector<>();
            classificationFields.add(new FilterCondition(ArticleClassificationTable.getInstance().getField(6),
                    classificationJoin));
            classificationFields.add(new FilterCondition(ArticleClassificationTable.getInstance().getField(5),
                    classificationJoin));
            classificationFields.add(new FilterCondition(ArticleClassificationTable.getInstance().getField(4),
                    classificationJoin));
            classificationFields.add(new FilterCondition(AlbaranLineTable.getInstance().getField(2)));
            classificationFields.add(new FilterCondition(AlbaranLineTable.getInstance().getField(13)));
            classificationFields.add(new FilterCondition(Articles.getInstance().getField(14), articleJoin));
            classificationFields.add(new FilterCondition(AlbaranLineTable.getInstance().getField(7)));
            classificationFields.add(new FilterCondition(Articles.getInstance().getField(36), parentJoin));
            classificationFields.add(new FilterCondition(ArticleClassificationTable.getInstance().getField(7),
                    classificationJoin));
            classificationFields.add(new FilterCondition(ArticleClassificationTable.getInstance().getField(9),
                    classificationJoin));
            Vector classificationFilters = new Vector<>();
            classificationFilters.add(new FilterNode(new FilterCondition(AlbaranLineTable.getInstance()
                    .getKeyField()), orderedLineIds));
            classificationFilters.add(new FilterNode(new FilterCondition(ArticleClassificationTable.getInstance()
                    .getField(6), classificationJoin), new LongValue(0L), 8));
            Vector classificationRows = DatabaseSession.getInstance()
                    .queryOrderedFull(AlbaranLineTable.getInstance(), classificationFields, classificationFilters, 0,
                    null, null, false);
            Vector classificationIds = new Vector<>();
            Vector classificationTotals = new Vector<>();
            Vector classificationAmounts = new Vector<>();
            Vector classificationSeries = new Vector<>();
            // Row columns: 0 classification id, 1 pricing mode, 2 quantity, 3 line field 2, 4 line
            // field 13, 5 article field 14, 6 line field 7, 7 amount, 8 series, 9 skip flag.
            for (Vector row : (Vector<Vector>) classificationRows) {
                long classificationId = (Long) ((Value) row.firstElement()).getValue();
                int position = classificationIds.indexOf(Long.valueOf(classificationId));
                if (position == -1) {
                    // The amount and series come from the first row seen for each classification.
                    classificationIds.add(Long.valueOf(classificationId));
                    classificationTotals.add(new DecimalValue(0L, totalDecimals));
                    classificationAmounts.add((CurrencyValue) row.get(7));
                    classificationSeries.add((LongValue) row.get(8));
                    position = classificationIds.size() - 1;
                }
                // The group is created before this skip. A classification whose rows are all
                // skipped still produces a summary with a zero total.
                if ((Boolean) ((Value) row.elementAt(9)).getValue()
                        && ((Long) ((Value) row.elementAt(6)).getValue()).longValue() == 0L) {
                    continue;
                }
                DecimalValue quantity = (DecimalValue) row.elementAt(2);
                DecimalValue unitAmount = new DecimalValue(0L, amountDecimals);
                // The mode picks the unit amount: 1 uses column 3, 2 uses column 4, 3 uses column
                // 3 times column 5, 4 uses column 6. Any other mode gives zero.
                switch (((Long) ((Value) row.elementAt(1)).getValue()).intValue()) {
                    case 1:
                        unitAmount = (DecimalValue) row.elementAt(3);
                        break;
                    case 2:
                        unitAmount = (DecimalValue) row.elementAt(4);
                        break;
                    case 3:
                        unitAmount = DecimalMath.fromMicros(DecimalMath.multiplyRoundMicros(
                                (Long) ((Value) row.elementAt(3)).getValue(),
                                (Long) ((Value) row.elementAt(5)).getValue()).longValue(), amountDecimals);
                        break;
                    case 4:
                        unitAmount = (DecimalValue) row.elementAt(6);
                        break;
                    default:
                        break;
                }
                // Each line adds unit amount times quantity, rounded to the total decimals, to its
                // classification.
                DecimalValue lineTotal = DecimalMath.fromMicros(DecimalMath.multiplyRoundMicros(
                        unitAmount.getAmount(), quantity.getAmount()).longValue(), totalDecimals);
                ((DecimalValue) classificationTotals.elementAt(position)).add(lineTotal);
            }
            Vector summaries = new Vector<>();
            for (int position = 0; position < classificationIds.size(); position++) {
                summaries.add(new Vector());
                ((Vector) summaries.lastElement())
                        .add(new LongValue(((Long) classificationIds.elementAt(position)).longValue()));
                ((Vector) summaries.lastElement()).add((Value) classificationAmounts.get(position));
                ((Vector) summaries.lastElement()).add((Value) classificationTotals.get(position));
                ((Vector) summaries.lastElement()).add((Value) classificationSeries.get(position));
            }
            Vector newLines = new Vector<>();
            HashMap positions = new HashMap<>();
            // Numbering starts at orderedLineIds.size() + 1. With 3 copied lines, the first
            // classification line is number 4.
            int lineNumber = orderedLineIds.size() + 1;
            for (Vector summary : (Vector<Vector>) summaries) {
                if (!((Value) summary.elementAt(0)).isEmpty()) {
                    LongValue seriesId = (LongValue) summary.elementAt(3);
                    Vector seriesFilters = BaseTable.buildTokens(AlbaranView.getAlbaran(), seriesId,
                            Aplicacion.connectionState.getUserKey());
                    seriesFilters.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getKeyField()),
                            sourceId));
                    // A classification with a series is skipped unless this albaran matches that
                    // series' filter tokens.
                    if (!seriesId.isEmpty() && DatabaseSession.getInstance().countFor(source, seriesFilters) <= 0) {
                        continue;
                    }
                    // Each classification id gets one new line, and later summaries with the same
                    // id add into its slot 3.
                    Integer position = (Integer) positions.get((Long) ((Value) summary.elementAt(0)).getValue());
                    if (position == null) {
                        position = newLines.size();
                        positions.put((Long) ((Value) summary.elementAt(0)).getValue(), position);
                        newLines.add(new Vector());
                        ((Vector) newLines.lastElement()).add(newId);
                        ((Vector) newLines.lastElement()).add((Value) summary.elementAt(0));
                        ((Vector) newLines.lastElement()).add(new DecimalValue(1000000L, 0));
                        ((Vector) newLines.lastElement())
                                .add(new DecimalValue(0L, ((DecimalValue) summary.elementAt(2)).getDecimals()));
                        ((Vector) newLines.lastElement()).add((Value) summary.elementAt(1));
                        ((Vector) newLines.lastElement()).add(new IntValue(lineNumber++));
                    }
                    ((DecimalValue) ((Vector) newLines.get(position)).get(3))
                            .add((DecimalValue) summary.get(2));
                }
            }
            // These six fields pair with newLines entries in order: id, classification, quantity,
            // total, amount, line number.
            Vector newLineFields = new Vector<>();
            newLineFields.add(((SalesDocument) destination).lineas.getField(0));
            newLineFields.add(((SalesDocument) destination).lineas.getField(1));
            newLineFields.add(((SalesDocument) destination).lineas.getField(2));
            newLineFields.add(((SalesDocument) destination).lineas.getField(3));
            newLineFields.add(((SalesDocument) destination).lineas.getField(6));
            newLineFields.add(((SalesDocument) destination).lineas.getField(12));
            DatabaseSession.getInstance().queryAll(((SalesDocument) destination).lineas, newLineFields, newLines,
                    false);
        }

        DatabaseSession.getInstance().setVerbose(true);

        // The agent lines are refreshed before the recalculation passes, so the passes work on the
        // refreshed lines.
        if (destination instanceof InvoiceListView
                && (Boolean) ValueCache.getByName("actualizar_iva_facturas").getValue()) {
            refreshAgentLines((SalesDocument) destination, newId, (Vector) null);
        }

        // The general pass runs first, then the passes specific to albaranes or invoices.
        destination.recalculate(DatabaseSession.getInstance(), newId, 0, 0);

        if (destination instanceof AlbaranView) {
            destination.recalculate(DatabaseSession.getInstance(), newId, 2, 0);
            destination.recalculate(DatabaseSession.getInstance(), newId, 100, 3);
        } else if (destination instanceof InvoiceListView) {
            destination.recalculate(DatabaseSession.getInstance(), newId, 1, 0);
            destination.recalculate(DatabaseSession.getInstance(), newId, 2, 0);
            destination.recalculate(DatabaseSession.getInstance(), newId, 4, 0);
        }
        result.add(newId);

        // Only a caller-supplied target recalculates the source and links it to the new document.
        if (target != null) {
            if (source instanceof OrderDocument || source instanceof AlbaranView) {
                source.recalculate(DatabaseSession.getInstance(), sourceId, 1, 0);
            }
            Vector sourceIds = new Vector<>();
            sourceIds.add(sourceId);
            Vector newIds = new Vector<>();
            newIds.add(newId);
            PaymentAllocator.applyUpdates(source, sourceIds, target, newIds);
        }
        // Asigna las entregas a cuenta pendientes a la nueva factura
        if (target instanceof InvoiceListView) {
            Vector summary = PaymentAllocator.buildCollectionSummary(
                    PaymentAllocator.distributeSingle(InvoiceListView.getInvoiceView(), newId));
            Vector advanceIds = new Vector<>();
            for (Value value : (Vector<Value>) summary.elementAt(0)) {
                advanceIds.add((LongValue) value);
            }
            if (advanceIds.size() > 0 && (assignAdvances
                    || Dialogs.confirmMessage(Messages.get("asignar1",
                    new String[]{Messages.get("entregasACuenta")})) == 0)) {
                Vector advanceFields = new Vector<>();
                advanceFields.add(new FilterCondition(AdvancePaymentTable.getInstance().getKeyField()));
                advanceFields.add(new FilterCondition(AdvancePaymentTable.getInstance().getField(6)));
                Vector advanceFilters = new Vector<>();
                advanceFilters.add(new FilterNode(new FilterCondition(AdvancePaymentTable.getInstance().getKeyField()),
                        advanceIds));
                for (Vector advance : (Vector<Vector>) DatabaseSession.getInstance()
                        .queryFromStart((Section) AdvancePaymentTable.getInstance(), advanceFields, advanceFilters)) {
                    PaymentAllocator.applyUpdate(newId, (LongValue) advance.elementAt(0),
                            (DecimalValue) advance.elementAt(1));
                }
            }
        }
        // Collection ids are appended after the new document id.
        if (generateCollections) {
            result.addAll(CollectionGenerator.createCollectionsFromInvoice(newId, dueDate));
        }
        if (askToOpen && Dialogs.confirmMessage(Messages.get("completadoConExito") + "\n"
                + Messages.get("deseasAbrirElDocumentoGenerado")) == 0) {
            MenuActions.showRecordEditorFor((EditableTable) destination, newId);
        }
        return result;
    }

    /**
     * Genera documentos de destino a partir de los documentos origen.
     */
    public static Vector createDocument(SalesDocument source, Vector sourceIds,
            SalesDocument target, ProgressDialog progress) {
        // Same as the overload with a date, using a null date.
        return createDocument(source, sourceIds, target, progress, (CalendarDate) null);
    }

    /**
     * Genera documentos de destino a partir de los documentos origen.
     */
    public static Vector createDocument(SalesDocument source, Vector sourceIds,
            SalesDocument target, ProgressDialog progress, CalendarDate date) {
        // Uses no line selection, no line values and no merging.
        return createDocument(source, sourceIds, target, progress, date, (Vector) null,
                (Vector) null, false);
    }

    /**
     * Genera documentos de destino a partir de los documentos origen.
     */
    public static Vector createDocument(SalesDocument source, Vector sourceIds,
            SalesDocument target, ProgressDialog progress, CalendarDate date,
            Vector lineSelection, Vector lineValues, boolean merge) {
        // Uses no extra filters.
        return createDocument(source, sourceIds, target, progress, date, lineSelection, lineValues, merge,
                (Vector) null);
    }

    /**
     * Genera documentos de destino a partir de los documentos origen.
     */
    public static Vector createDocument(SalesDocument source, Vector sourceIds,
            SalesDocument target, ProgressDialog progress, CalendarDate date,
            Vector lineSelection, Vector lineValues, boolean merge, Vector extraFilters) {
        // Passes everything on with a trailing null.
        return createDocument(source, sourceIds, target, progress, date, lineSelection, lineValues, merge,
                extraFilters, null);
    }

}
