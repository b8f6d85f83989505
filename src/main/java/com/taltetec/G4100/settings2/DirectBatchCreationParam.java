/*
 * Declares a boolean setting under creacion_directa_lote that starts false and, unlike most
 * boolean settings here, is not marked required.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class DirectBatchCreationParam extends Setting {

	public DirectBatchCreationParam(DatabaseSession session) {
		super(0, "creacion_directa_lote", Messages.get("creacionDirecta"), new BooleanValue(false));
	}

}
