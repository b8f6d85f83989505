/*
 * Settings group with two ValueCache descriptors and four child tables; it adds no default ids and
 * leaves readOnly unset.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.CollectionRemittance;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.PaymentRemittance;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.app.text.Messages;

public class CollectionPaymentBatchDefaults extends SettingsGroup {

    public CollectionPaymentBatchDefaults(int id) {

        super(Messages.get("remesasDeCobrosPagos"), id);

        keys.add(ValueCache.findDescriptor("remesa_situacion_cobro"));
        keys.add(ValueCache.findDescriptor("remesa_situacion_pago"));

        // The two remittance tables are fetched with findInstance and the two list tables with
        // getInstance; the children list keeps this insertion order.
        children.add(CollectionRemittance.findInstance());
        children.add(PaymentRemittance.findInstance());
        children.add(CollectionsList.getInstance());
        children.add(PaymentTable.getInstance());

    }

}
