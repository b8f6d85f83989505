/*
 * Required, hidden list setting named busqueda_trazabilidad with default id 1, labeled by filling
 * busquedaDe1 with the trazabilidad message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.SimpliExtend;
import com.taltetec.G4100.app.text.Messages;

public class TraceabilitySearchSetting extends AbstractListSetting {

	public TraceabilitySearchSetting(DatabaseSession session) {
		super(session, "busqueda_trazabilidad", Messages.format("busquedaDe1", new String[] { Messages.get("trazabilidad") }), new LongValue(1L));
		this.required = true;
		this.hidden = true;
	}

	/**
	 * Uses the SimpliExtend singleton as the panel instead of a Registry.AuditThread table.
	 */
	@Override
	public void apply() {
		panel = SimpliExtend.getInstance();
	}

}
