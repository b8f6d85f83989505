/*
 * Builds a group titled with the localized impresorasPorDefectoTPV text, holding three TPV printer
 * descriptors (impresora_defecto_tpv, impresora_regalo_tpv and impresora_extenso_tpv) and no
 * children.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class DefaultPrinterTpv extends SettingsGroup {
    public DefaultPrinterTpv(int code) {
        super(Messages.get("impresorasPorDefectoTPV"), code);
        this.keys.add(ValueCache.findDescriptor("impresora_defecto_tpv"));
        this.keys.add(ValueCache.findDescriptor("impresora_regalo_tpv"));
        this.keys.add(ValueCache.findDescriptor("impresora_extenso_tpv"));
    }
}
