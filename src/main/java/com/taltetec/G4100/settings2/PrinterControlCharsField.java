/*
 * Groups five descriptors about the cash drawer port and the printer control sequences under one
 * caption. There are no child tables.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class PrinterControlCharsField extends SettingsGroup {

	public PrinterControlCharsField(int id) {
		super(Messages.get("caracteresControlImpresoraTPV"),id);
		keys.add(ValueCache.findDescriptor("puerto_portamonedas"));
		keys.add(ValueCache.findDescriptor("impresora_caracteres_impresora"));
		keys.add(ValueCache.findDescriptor("caracteres_apertura_portamonedas"));
		keys.add(ValueCache.findDescriptor("caracteres_corte_papel"));
		keys.add(ValueCache.findDescriptor("caracteres_inicio_impresora"));
	}

}
