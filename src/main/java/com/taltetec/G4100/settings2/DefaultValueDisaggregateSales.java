/*
 * Boolean setting keyed valor_defecto_desglosar_ventas that defaults to false. Its label is
 * valorPorDefectoPara1 formatted with desglosarVentas.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class DefaultValueDisaggregateSales extends Setting {
	public DefaultValueDisaggregateSales(DatabaseSession session) {
		// Every BooleanValue setting in this group passes 0 as the first argument, while the text
		// settings pass 4 and the decimal settings pass 6.
		super(0, "valor_defecto_desglosar_ventas", Messages.format("valorPorDefectoPara1", new String[]{Messages.get("desglosarVentas")}), new BooleanValue(false));
	}
}
