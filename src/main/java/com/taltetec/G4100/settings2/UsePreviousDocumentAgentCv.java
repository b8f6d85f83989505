/*
 * Boolean setting "usar_agente_documento_anterior_cv" that starts true, labelled with the
 * localized "usarAgenteDelDocumentoAnterior" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class UsePreviousDocumentAgentCv extends Setting {
	public UsePreviousDocumentAgentCv(DatabaseSession s) {
		super(0, "usar_agente_documento_anterior_cv", Messages.get(
			"usarAgenteDelDocumentoAnterior"), new BooleanValue(true));
	}
}
