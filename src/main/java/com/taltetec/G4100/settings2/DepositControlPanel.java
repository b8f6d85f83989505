/*
 * Builds a settings group titled by formatting controlDe1 with the deposito message. It holds five
 * control_depositos descriptors, one filter and four views, in the order added, with default id
 * 15.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class DepositControlPanel extends SettingsGroup {
    public DepositControlPanel (int id) {
		super(Messages.format("controlDe1", new String[]{Messages.get("deposito")}), id);

		keys.add(ValueCache.findDescriptor("control_depositos_filtro"));
		keys.add(ValueCache.findDescriptor("control_depositos_vista_articulos"));
		keys.add(ValueCache.findDescriptor("control_depositos_vista_lotes"));
		keys.add(ValueCache.findDescriptor("control_depositos_vista_lineas"));
		keys.add(ValueCache.findDescriptor("control_depositos_vista_albaranes"));
		defaultIds.add(15);
	}
}
