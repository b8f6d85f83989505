/*
 * List setting stored under agente_servidor_isbue, neither hidden nor required, defaulting to
 * LongValue 0, with its label from the agenteServidorIsbue message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class ServerAgentIsbueItem extends AbstractListSetting {

	public ServerAgentIsbueItem(DatabaseSession session) {
		super(session, "agente_servidor_isbue", Messages.get("agenteServidorIsbue"), new LongValue(0L));
	}

	@Override
	public void apply() {
		// The choices come from table 67 of Registry.AuditThread.
		panel = Registry.AuditThread.getTable(67);
	}

}
