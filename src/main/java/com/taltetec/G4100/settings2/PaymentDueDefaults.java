/*
 * Settings group with one ValueCache descriptor and two children, CollectionsList and the standard
 * ContractDocument. It adds 6 to defaultIds, the same value DeliveryNoteSeriesDefaults uses.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.app.text.Messages;

public class PaymentDueDefaults extends SettingsGroup {

    public PaymentDueDefaults(int id) {

        super(Messages.get("vencimientoCobroSegunFechaContrato"), id);

        keys.add(ValueCache.findDescriptor("vcto_cobro_segun_fecha_contrato"));

        children.add(CollectionsList.getInstance());
        children.add(ContractDocument.getStandard());

        defaultIds.add(6);

    }

}
