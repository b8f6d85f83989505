/*
 * Builds a settings group of three collaboration descriptors. It has no child tables and has 2
 * added to its defaultIds.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class CollaboratorCommissionsField extends SettingsGroup {

	public CollaboratorCommissionsField(int id) {
		super(Messages.get("comisionesDeColaboradores"),id);
		keys.add(ValueCache.findDescriptor("colaboracion_documento"));
		keys.add(ValueCache.findDescriptor("colaboracion_cobrado"));
		keys.add(ValueCache.findDescriptor("colaboracion_concepto_gasto"));
		// This is the only group in this set that fills defaultIds, and it leaves children empty.
		defaultIds.add(2);
	}

}
