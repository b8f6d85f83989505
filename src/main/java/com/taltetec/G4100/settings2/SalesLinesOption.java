/*
 * Defines the required list setting gestionar_ventas_lineas with a default of 3 and the caption
 * lineas. apply sets the panel to the result of SalesLineOptions.create().
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.SalesLineOptions;
import com.taltetec.G4100.app.text.Messages;

public class SalesLinesOption extends AbstractListSetting {
	
	public SalesLinesOption(DatabaseSession session) {
		super(
				session,
				"gestionar_ventas_lineas",
				Messages.get("lineas"),
				new LongValue((long)3)
		);
		required = true;
	}
	
	@Override
	public void apply() {
		panel = SalesLineOptions.create();
	}

}
