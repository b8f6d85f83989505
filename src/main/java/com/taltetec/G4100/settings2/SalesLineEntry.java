/*
 * Gathers twenty-two sales line entry descriptors, all with the intro_lineas_ventas_ prefix, into
 * one group whose children are the five sales-side documents including contracts. The first
 * thirteen keys parallel those of PurchaseLineEntry one for one; the remaining nine appear only on
 * the sales side.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;

public class SalesLineEntry extends SettingsGroup {
    public SalesLineEntry(int code) {
        super(Messages.get("introduccionDeLineasDeVentas"), code);
        this.keys.add(ValueCache.findDescriptor("intro_lineas_ventas_poner_cant_1"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_ventas_permi_cant_0"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_ventas_cajas"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_ventas_unidades"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_ventas_calc_unidades"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_ventas_precio"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_ventas_descuento"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_ventas_descuento_2"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_ventas_referencia"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_ventas_precio_1"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_ventas_precio_2"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_ventas_existencias"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_ventas_desglose_almacen"));
        // From here on the keys have no purchase counterpart: precio_cliente, observaciones_art,
        // mostrar and rentabilidad, followed by the aviso_ block.
        this.keys.add(ValueCache.findDescriptor("intro_lineas_ventas_precio_cliente"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_ventas_observaciones_art"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_ventas_mostrar"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_ventas_rentabilidad"));
        // aviso_costo, aviso_existencias and aviso_exis_nulas also appear among the TpvLineEntry
        // keys, with tpv in place of ventas.
        this.keys.add(ValueCache.findDescriptor("intro_lineas_ventas_aviso_costo"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_ventas_aviso_existencias"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_ventas_aviso_exis_nulas"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_ventas_aviso_caducidad"));
        // dias_aviso_caducidad is added directly after aviso_caducidad, so the two stay adjacent
        // at the end of keys.
        this.keys.add(ValueCache.findDescriptor("intro_lineas_ventas_dias_aviso_caducidad"));
        // These five children match those of SalesManagementProfile and the first five children of
        // LineEntryIntroduction.
        this.children.add(BudgetDocument.getStandardInstance());
        this.children.add(OrderDocument.getStandardInstance());
        this.children.add(AlbaranView.getAlbaran());
        this.children.add(InvoiceListView.getInvoiceView());
        this.children.add(ContractDocument.getStandard());
    }
}
