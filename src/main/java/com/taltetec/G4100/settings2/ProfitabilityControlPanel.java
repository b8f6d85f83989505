/*
 * Builds a settings group titled by formatting controlDe1 with the rentabilidad message. It holds
 * eight control_rentabilidad descriptors: five views (articles, presupues, pedido, albaran,
 * factura) followed by precio, unir and redondeo, in that order. It has default id 13 and no
 * linked tables.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class ProfitabilityControlPanel extends SettingsGroup {
    public ProfitabilityControlPanel (int id) {
		super(Messages.format("controlDe1", new String[]{Messages.get("rentabilidad")}), id);

		keys.add(ValueCache.findDescriptor("control_rentabilidad_vista_articulos"));
		keys.add(ValueCache.findDescriptor("control_rentabilidad_vista_presupues"));
		keys.add(ValueCache.findDescriptor("control_rentabilidad_vista_pedido"));
		keys.add(ValueCache.findDescriptor("control_rentabilidad_vista_albaran"));
		keys.add(ValueCache.findDescriptor("control_rentabilidad_vista_factura"));
		keys.add(ValueCache.findDescriptor("control_rentabilidad_precio"));
		keys.add(ValueCache.findDescriptor("control_rentabilidad_unir"));
		keys.add(ValueCache.findDescriptor("control_rentabilidad_redondeo"));
		defaultIds.add(13);
	}
}
