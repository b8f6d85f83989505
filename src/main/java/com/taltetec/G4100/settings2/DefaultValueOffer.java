/*
 * Boolean setting keyed valor_defecto_oferta that defaults to false.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class DefaultValueOffer extends Setting {
	public DefaultValueOffer(DatabaseSession session) {
		// Built like its DefaultValue siblings, so a change to the shared label pattern affects
		// all of them.
		super(0, "valor_defecto_oferta", Messages.format("valorPorDefectoPara1", new String[]{Messages.get("oferta")}), new BooleanValue(false));
	}
}
