/*
 * Settings group with fifteen series descriptors fetched from ValueCache and eighteen child
 * tables, flagged readOnly. The constructor fills the inherited keys and children lists. The
 * static defaultSeries reads one of those same settings straight from ValueCache by name, so
 * callers can use it without building the group.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.CollectionRemittance;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.Intervenciones;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.LaborExpense;
import com.taltetec.G4100.tables.ManufacturingTable;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PaymentRemittance;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.Value;

public class SeriesDefaults extends SettingsGroup {

    public SeriesDefaults(int id) {

        super(Messages.format("1PorDefecto", Messages.get("series")), id);

        // Fifteen descriptors are fetched by exact name, and the list keeps this order.
        // serie_de_cv_por_defecto, first here, is also the setting that defaultSeries reads.
        keys.add(ValueCache.findDescriptor("serie_de_cv_por_defecto"));
        keys.add(ValueCache.findDescriptor("serie_de_v_por_defecto"));
        keys.add(ValueCache.findDescriptor("serie_de_c_por_defecto"));
        keys.add(ValueCache.findDescriptor("serie_ventas_tpv"));
        keys.add(ValueCache.findDescriptor("serie_cobros_defecto"));
        keys.add(ValueCache.findDescriptor("serie_pagos_defecto"));
        keys.add(ValueCache.findDescriptor("serie_intervenciones_por_defecto"));
        keys.add(ValueCache.findDescriptor("serie_fabriacion_por_defecto"));
        keys.add(ValueCache.findDescriptor("serie_presupestos_defecto"));
        keys.add(ValueCache.findDescriptor("serie_pedidos_defecto"));
        keys.add(ValueCache.findDescriptor("serie_albaranes_defecto"));
        keys.add(ValueCache.findDescriptor("serie_facturas_defecto"));
        keys.add(ValueCache.findDescriptor("serie_contratos_defecto"));
        keys.add(ValueCache.findDescriptor("serie_remesas_cobros"));
        keys.add(ValueCache.findDescriptor("serie_remesas_pagos"));

        // Series goes first. The remaining seventeen children follow in groups separated by blank
        // lines, ending with the two remittance tables.
        children.add(Series.getInstance());

        children.add(BudgetDocument.getStandardInstance());
        children.add(OrderDocument.getStandardInstance());
        children.add(AlbaranView.getAlbaran());
        children.add(InvoiceListView.getInvoiceView());
        children.add(ContractDocument.getStandard());

        children.add(PurchaseBudgetDocument.getInstance());
        children.add(PurchaseOrderDocument.getInstance());
        children.add(DeliveryNotes.getInstance());
        children.add(PurchaseInvoice.getInstance());

        children.add(ExpenseInvoiceTable.getInstance());
        children.add(LaborExpense.getInstance());

        children.add(CollectionsList.getInstance());
        children.add(PaymentTable.getInstance());

        children.add(Intervenciones.getInstance());

        children.add(ManufacturingTable.getInstance());

        // The remittance tables use findInstance, as in CollectionPaymentBatchDefaults.
        children.add(CollectionRemittance.findInstance());
        children.add(PaymentRemittance.findInstance());

        // readOnly is set after all keys and children are registered, as in ArticleVolumeDefaults
        // and DefaultArticleValues.
        readOnly = true;

    }

    /**
     * The default sales/purchases series ("serie_de_cv_por_defecto"), which the dashboard summaries
     * filter their documents by.
     */
    public static Value defaultSeries() {
        // Uses getByName, which returns a Value, instead of the findDescriptor call the
        // constructor uses, so it needs no instance of this group.
        return ValueCache.getByName("serie_de_cv_por_defecto");
    }

}
