/*
 * Boolean setting "usar_agente_cliente_cv" that starts true, labelled with the localized
 * "usarAgenteDelClienteProveedorAcreedor" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class UseClientAgentCv extends Setting {
	public UseClientAgentCv(DatabaseSession s) {
		super(0, "usar_agente_cliente_cv", Messages.get("usarAgenteDelClienteProveedorAcreedor"),
			new BooleanValue(true));
	}
}
