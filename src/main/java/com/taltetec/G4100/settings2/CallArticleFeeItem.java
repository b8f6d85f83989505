/*
 * List setting stored under the key llamadas_articulo_cuota, defaulting to LongValue 0, with a
 * label that joins the articulo and cuota messages with a space.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class CallArticleFeeItem extends AbstractListSetting {

	public CallArticleFeeItem(DatabaseSession session) {
		super(session, "llamadas_articulo_cuota", Messages.get("articulo") + " " + Messages.get("cuota"), new LongValue(0L));
	}

	@Override
	public void apply() {
		// The choices come from table 64 of Registry.AuditThread.
		panel = Registry.AuditThread.getTable(64);
	}

}
