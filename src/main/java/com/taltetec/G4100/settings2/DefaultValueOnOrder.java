/*
 * Boolean setting stored as "valor_defecto_por_encargo", false by default, labelled by filling the
 * "valorPorDefectoPara1" template with the localized "porEncargo" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class DefaultValueOnOrder extends Setting {
	public DefaultValueOnOrder(DatabaseSession s) {
		super(0, "valor_defecto_por_encargo",
			Messages.format("valorPorDefectoPara1", new String[] { Messages.get("porEncargo") }),
			new BooleanValue(false));
	}
}
