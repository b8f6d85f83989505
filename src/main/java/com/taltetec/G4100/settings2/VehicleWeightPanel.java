/*
 * Settings group for vehicle weight units and decimals, built like the article weight group but
 * tied to the vehicle table; readOnly is set last.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.Vehicle;

public class VehicleWeightPanel extends SettingsGroup {
    public VehicleWeightPanel(int firstId) {
        super(Messages.get("pesoDeVehiculos"), firstId);
        keys.add(ValueCache.findDescriptor("peso_vehiculos_unidades"));
        keys.add(ValueCache.findDescriptor("peso_vehiculos_decimales"));
        children.add(Vehicle.getInstance());
        readOnly = true;
    }
}
