/*
 * Builds a read-only settings group holding the decimales_cantidades_empaquetado descriptor, with
 * the Articles table linked as its only child.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.Articles;

public class PackagingQuantityDecimalsPanel extends SettingsGroup {
    public PackagingQuantityDecimalsPanel (int id) {
		super(Messages.get("decimalesEnCantidadesDeEmpaquetado"), id);

		keys.add(ValueCache.findDescriptor("decimales_cantidades_empaquetado"));
		children.add(Articles.getInstance());

		readOnly = true;
	}
}
