/*
 * Defines a boolean setting stored under existencias_por_almacen_tpv with a default of false. Its
 * label puts the existenciasPorAlmacen message into the mostrar1 template, and it is marked
 * required, hidden and voice.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Warehouse stock TPV.
 */
public class WarehouseStockTpv extends Setting {

    public WarehouseStockTpv(DatabaseSession session) {
        super(0, "existencias_por_almacen_tpv", Messages.format("mostrar1", Messages.get("existenciasPorAlmacen")), new BooleanValue(false));
        required = true;
        hidden = true;
        voice = true;
    }

}
