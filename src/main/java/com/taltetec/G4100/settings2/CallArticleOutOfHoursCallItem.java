/*
 * List setting stored under the key llamadas_articulo_llamada_fuera_hora, defaulting to LongValue
 * 0, with a label that joins the articulo, llamadas and fueraHorario messages with spaces.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class CallArticleOutOfHoursCallItem extends AbstractListSetting {

	public CallArticleOutOfHoursCallItem(DatabaseSession session) {
		super(session, "llamadas_articulo_llamada_fuera_hora", Messages.get("articulo") + " " + Messages.get("llamadas") + " " + Messages.get("fueraHorario"), new LongValue(0L));
	}

	@Override
	public void apply() {
		// The choices come from table 64, the same table the other call article settings use.
		panel = Registry.AuditThread.getTable(64);
	}

}
