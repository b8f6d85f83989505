/*
 * Settings group with one ValueCache descriptor and three children: Series first, then the
 * standard order document and the albaran view. It adds 6 to defaultIds.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.app.text.Messages;

public class DeliveryNoteSeriesDefaults extends SettingsGroup {

    public DeliveryNoteSeriesDefaults(int id) {

        super(Messages.get("serieParaAlbaranarPedidos"), id);

        keys.add(ValueCache.findDescriptor("serie_albaranar_pedidos"));

        children.add(Series.getInstance());
        children.add(OrderDocument.getStandardInstance());
        children.add(AlbaranView.getAlbaran());

        // InvoiceSeriesDefaults and PaymentDueDefaults add the same value 6.
        defaultIds.add(6);

    }

}
