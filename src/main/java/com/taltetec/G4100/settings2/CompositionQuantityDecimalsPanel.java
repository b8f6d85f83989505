/*
 * Builds a read-only settings group holding the decimales_cantidades_composicion descriptor, with
 * the manufacturing table linked as its only child.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.ManufacturingTable;

public class CompositionQuantityDecimalsPanel extends SettingsGroup {
    public CompositionQuantityDecimalsPanel (int id) {
		super(Messages.get("decimalesEnCantidadesDeComposicion"), id);

		keys.add(ValueCache.findDescriptor("decimales_cantidades_composicion"));
		children.add(ManufacturingTable.getInstance());

		readOnly = true;
	}
}
