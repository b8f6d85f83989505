/*
 * Declares a settings group, titled with the localized "comisionesDeAgente" message, whose
 * constructor looks up eight commission-method and commission-field descriptors in ValueCache by
 * key name and appends them to keys. It then appends 2 to defaultIds and adds no children.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class AgentCommissionsSection extends SettingsGroup {
	public AgentCommissionsSection(int id) {
		super(Messages.get("comisionesDeAgente"), id);
		keys.add(ValueCache.findDescriptor("metodo_comision_agente_documento"));
		keys.add(ValueCache.findDescriptor("metodo_comision_agente_documento_sup"));
		keys.add(ValueCache.findDescriptor("metodo_comision_agente_cliente"));
		keys.add(ValueCache.findDescriptor("metodo_comision_agente_cliente_sup"));
		keys.add(ValueCache.findDescriptor("metodo_comision_tecnico_documento"));
		keys.add(ValueCache.findDescriptor("comision_documento"));
		keys.add(ValueCache.findDescriptor("comision_cobrado"));
		keys.add(ValueCache.findDescriptor("comision_concepto_gasto"));
		defaultIds.add(2);
	}
}
