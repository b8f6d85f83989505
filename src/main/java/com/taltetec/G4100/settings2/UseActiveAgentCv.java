/*
 * Boolean setting "usar_agente_activo_cv" that starts true, unlike most flags here, labelled
 * "usarAgenteActivo".
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class UseActiveAgentCv extends Setting {
	public UseActiveAgentCv(DatabaseSession s) {
		super(0, "usar_agente_activo_cv", Messages.get("usarAgenteActivo"), new BooleanValue(true));
	}
}
