/*
 * Builds a group of ten sales management descriptors and attaches the five sales-side documents.
 * The keys are eight gestionar_ventas_ entries followed by actualizar_iva_facturas and
 * pedidos_habituales_rapidos.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;

public class SalesManagementProfile extends SettingsGroup {
    public SalesManagementProfile(int code) {
        // The title is not a single lookup: Messages.format receives the gestionar1 key and a
        // one-element array holding the localized ventas text.
        super(Messages.format("gestionar1", new String[]{Messages.get("ventas")}), code);
        this.keys.add(ValueCache.findDescriptor("gestionar_ventas_cabecera"));
        this.keys.add(ValueCache.findDescriptor("gestionar_ventas_datos_cabecera"));
        this.keys.add(ValueCache.findDescriptor("gestionar_ventas_descuentos"));
        this.keys.add(ValueCache.findDescriptor("gestionar_ventas_lineas"));
        this.keys.add(ValueCache.findDescriptor("gestionar_ventas_leyendas_sueltos_pre"));
        this.keys.add(ValueCache.findDescriptor("gestionar_ventas_leyendas_sueltos_ped"));
        this.keys.add(ValueCache.findDescriptor("gestionar_ventas_leyendas_sueltos"));
        this.keys.add(ValueCache.findDescriptor("gestionar_ventas_leyenda_corta"));
        this.keys.add(ValueCache.findDescriptor("actualizar_iva_facturas"));
        this.keys.add(ValueCache.findDescriptor("pedidos_habituales_rapidos"));
        this.children.add(BudgetDocument.getStandardInstance());
        this.children.add(OrderDocument.getStandardInstance());
        this.children.add(AlbaranView.getAlbaran());
        this.children.add(InvoiceListView.getInvoiceView());
        this.children.add(ContractDocument.getStandard());
        // Appends 6 to defaultIds once the keys and children are set.
        this.defaultIds.add(6);
    }
}
