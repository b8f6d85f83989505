/*
 * Settings group with two ValueCache descriptors and three children: Series, then the albaran view
 * and the invoice list view. It adds 6 to defaultIds.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.app.text.Messages;

public class InvoiceSeriesDefaults extends SettingsGroup {

    public InvoiceSeriesDefaults(int id) {

        // The title comes straight from a Messages key, unlike the groups that format a pattern.
        super(Messages.get("serieParaFacturarAlbaranes"), id);

        keys.add(ValueCache.findDescriptor("serie_facturar_albaranes"));
        keys.add(ValueCache.findDescriptor("serie_facturar_directo_albaranes"));

        children.add(Series.getInstance());
        children.add(AlbaranView.getAlbaran());
        children.add(InvoiceListView.getInvoiceView());

        defaultIds.add(6);

    }

}
