/*
 * Groups five quantity-dimension settings, numbered 1 to 5, under a localized title and links the
 * five standard sales documents, budget, order, delivery note, invoice and contract, as children.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.app.text.Messages;

public class QuantityDimensionsSetting extends SettingsGroup {
    public QuantityDimensionsSetting(int id) {
        super(Messages.get("dimensionesEnCantidad"), id);
        // Keys go in number order; the children are the same five instances, in the same order, as
        // in CreditRiskWarningSetting and SalesDiscountSetting.
        keys.add(ValueCache.findDescriptor("cantidad_dimension_1"));
        keys.add(ValueCache.findDescriptor("cantidad_dimension_2"));
        keys.add(ValueCache.findDescriptor("cantidad_dimension_3"));
        keys.add(ValueCache.findDescriptor("cantidad_dimension_4"));
        keys.add(ValueCache.findDescriptor("cantidad_dimension_5"));
        children.add(BudgetDocument.getStandardInstance());
        children.add(OrderDocument.getStandardInstance());
        children.add(AlbaranView.getAlbaran());
        children.add(InvoiceListView.getInvoiceView());
        children.add(ContractDocument.getStandard());
    }
};
