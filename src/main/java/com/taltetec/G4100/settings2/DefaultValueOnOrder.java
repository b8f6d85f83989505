package com.taltetec.G4100.settings2;

import com.taltetec.G4100.app.values.BooleanValue;
import com.taltetec.G4100.core.db.DatabaseSession;
import com.taltetec.G4100.core.i18n.Messages;

/**
 * Boolean setting that starts false; its label reuses the shared "valorPorDefectoPara1" template
 * with one argument.
 */
public class DefaultValueOnOrder extends Setting {
	public DefaultValueOnOrder(DatabaseSession s) {
		super(0, "valor_defecto_por_encargo",
			Messages.format("valorPorDefectoPara1", new String[] { Messages.get("porEncargo") }),
			new BooleanValue(false));
	}
}
