/*
 * Builds a settings group with the vehicle-in-header field descriptor, attached only to
 * AlbaranView.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.app.text.Messages;

public class VehicleHeaderField2 extends SettingsGroup {

	public VehicleHeaderField2(int id) {
		super(Messages.get("campoVehiculoEnCabecera"),id);
		keys.add(ValueCache.findDescriptor("campo_vehiculo_en_cabecera"));
		children.add(AlbaranView.getAlbaran());
	}

}
