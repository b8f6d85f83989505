/*
 * Groups the three EDI export settings, sender, identifier and supplier person, under a title
 * formatted from the export template with the literal EDI, and links the delivery-note view as its
 * child.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.app.text.Messages;

public class EdiExportSetting extends SettingsGroup {
    public EdiExportSetting(int id) {
        super(Messages.format("exportacion1","EDI"), id);
        keys.add(ValueCache.findDescriptor("edi_emisor"));
        keys.add(ValueCache.findDescriptor("edi_identificador"));
        keys.add(ValueCache.findDescriptor("edi_persona_proveedor"));
        children.add(AlbaranView.getAlbaran());
    }
};
