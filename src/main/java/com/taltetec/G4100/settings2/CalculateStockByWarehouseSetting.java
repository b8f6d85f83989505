/*
 * Boolean setting named calcular_existencias_por_almacen, labeled with the
 * calcularExistenciasPorAlmacen message and false by default; the constructor sets nothing beyond
 * the super call.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class CalculateStockByWarehouseSetting extends Setting {

	public CalculateStockByWarehouseSetting(DatabaseSession session) {
		super(0, "calcular_existencias_por_almacen", Messages.get("calcularExistenciasPorAlmacen"), new BooleanValue(false));
	}

}
