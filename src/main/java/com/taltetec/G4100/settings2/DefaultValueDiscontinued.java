/*
 * Boolean setting keyed valor_defecto_descatalogado that defaults to false. Its label formats
 * valorPorDefectoPara1 with descatalogado.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class DefaultValueDiscontinued extends Setting {
	public DefaultValueDiscontinued(DatabaseSession session) {
		// The argument array holds exactly one string, matching the single placeholder index used
		// by its sibling DefaultValue settings.
		super(0, "valor_defecto_descatalogado", Messages.format("valorPorDefectoPara1", new String[]{Messages.get("descatalogado")}), new BooleanValue(false));
	}
}
