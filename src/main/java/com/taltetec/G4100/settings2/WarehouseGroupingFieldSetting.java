/*
 * Required, hidden setting named campo_agrupacion_almacen whose default text is id_familia; it
 * extends AbstractSetting and passes the session last.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class WarehouseGroupingFieldSetting extends AbstractSetting {

	public WarehouseGroupingFieldSetting(DatabaseSession session) {
		super("campo_agrupacion_almacen", Messages.get("agrupacionAlmacen"), new TextValue("id_familia"), session);
		this.required = true;
		this.hidden = true;
	}

	/**
	 * Fills options with the rows that table 64 of the settingHandle's AuditThread builds, passing
	 * false to buildRows.
	 */
	@Override
	public void apply() {
		this.options = this.settingHandle.AuditThread.getTable(64).buildRows(false);
	}

}
