/*
 * Settings group with one ValueCache descriptor and seven children: the table from Rates.find, the
 * PersonaTable table and five document sources from budget to contract. Like PurchaseRateDefaults,
 * it adds no default ids.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Rates;
import com.taltetec.G4100.app.text.Messages;

public class SalesRateDefaults extends SettingsGroup {

    public SalesRateDefaults(int id) {

        super(Messages.get("tarifaPorOmisionEnVentas"), id);

        keys.add(ValueCache.findDescriptor("tarifa_por_omision_en_ventas"));

        children.add(Rates.find());
        children.add(PersonaTable.getPersonaTable());
        // The document sources come through mixed accessors: getStandardInstance, getAlbaran,
        // getInvoiceView and getStandard.
        children.add(BudgetDocument.getStandardInstance());
        children.add(OrderDocument.getStandardInstance());
        children.add(AlbaranView.getAlbaran());
        children.add(InvoiceListView.getInvoiceView());
        children.add(ContractDocument.getStandard());

    }

}
