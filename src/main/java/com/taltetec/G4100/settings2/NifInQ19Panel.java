/*
 * Builds a settings group holding the mostrar_nif_clientes_en_q19 descriptor, with the collection
 * remittance table linked as its child.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.CollectionRemittance;

public class NifInQ19Panel extends SettingsGroup {
    public NifInQ19Panel ( int id) {
		super(Messages.get("mostrarNifClientesEnQ19"), id);

		keys.add(ValueCache.findDescriptor("mostrar_nif_clientes_en_q19"));
		children.add(CollectionRemittance.findInstance());
	}
}
