/*
 * Settings group for five TPV default format descriptors: default, extended, gift, email and
 * origins.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class TpvDefaultFormatsPanel extends SettingsGroup {
	public TpvDefaultFormatsPanel(int firstId) {
		// Reuses the formatosPorDefectoDe1 template with the localized TPV word, but passes
		// firstId instead of an id derived from a table.
		super(Messages.format("formatosPorDefectoDe1", new String[] { Messages.get("TPV") }), firstId);
		keys.add(ValueCache.findDescriptor("formato_defecto_tpv"));
		keys.add(ValueCache.findDescriptor("formato_extenso_tpv"));
		keys.add(ValueCache.findDescriptor("formato_regalo_tpv"));
		keys.add(ValueCache.findDescriptor("formato_email_tpv"));
		keys.add(ValueCache.findDescriptor("formato_origenes_tpv"));
	}
}
