/*
 * Hidden, required and enabled text setting stored under intro_lineas_ventas_mostrar, built on
 * AbstractSetting, whose constructor takes the session last.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class SalesLinesDisplayItem extends AbstractSetting {

	public SalesLinesDisplayItem(DatabaseSession session) {
		super("intro_lineas_ventas_mostrar", Messages.format("mostrar1", new String[] {Messages.get("campo")}), new TextValue(""), session);
		required = true;
		hidden = true;
		enabled = true;
	}

	@Override
	public void apply() {
		// Unlike the list settings, apply fills options with the detailed rows of table 64,
		// reached through settingHandle.
		options = settingHandle.AuditThread.getTable(64).buildRowsDetailed(false, false);
	}

}
