/*
 * List setting stored under the key llamadas_articulo_llamada, defaulting to LongValue 0, with a
 * label that joins the articulo and llamadas messages with a space.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class CallArticleCallItem extends AbstractListSetting {

	public CallArticleCallItem(DatabaseSession session) {
		super(session, "llamadas_articulo_llamada", Messages.get("articulo") + " " + Messages.get("llamadas"), new LongValue(0L));
	}

	@Override
	public void apply() {
		// The choices come from table 64 of Registry.AuditThread.
		panel = Registry.AuditThread.getTable(64);
	}

}
