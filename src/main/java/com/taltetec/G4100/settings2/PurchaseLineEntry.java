/*
 * Gathers thirteen purchase line entry descriptors, each with the intro_lineas_compras_ prefix,
 * into one group whose children are the four purchase-side tables. The keys mirror the first
 * thirteen keys of SalesLineEntry in the same order, with compras in place of ventas.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;

public class PurchaseLineEntry extends SettingsGroup {
    public PurchaseLineEntry(int code) {
        super(Messages.get("introduccionDeLineasDeCompras"), code);
        // The first two keys, poner_cant_1 and permi_cant_0, match the pair in ExpenseLineEntry,
        // with gastos swapped for compras.
        this.keys.add(ValueCache.findDescriptor("intro_lineas_compras_poner_cant_1"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_compras_permi_cant_0"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_compras_cajas"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_compras_unidades"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_compras_calc_unidades"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_compras_precio"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_compras_descuento"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_compras_descuento_2"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_compras_referencia"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_compras_precio_1"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_compras_precio_2"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_compras_existencias"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_compras_desglose_almacen"));
        // The children are PurchaseBudgetDocument, PurchaseOrderDocument, DeliveryNotes and
        // PurchaseInvoice, the same four tables that SpecialIvaRegimes attaches.
        this.children.add(PurchaseBudgetDocument.getInstance());
        this.children.add(PurchaseOrderDocument.getInstance());
        this.children.add(DeliveryNotes.getInstance());
        this.children.add(PurchaseInvoice.getInstance());
    }
}
