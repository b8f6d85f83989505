/*
 * Defines the list setting impresion_automatica_tpv with a default of 1 and flags it required,
 * hidden and voice. Its caption fills the opciones1 message with the localized impresion text, and
 * apply takes its choices from PrintOptionTypes.create().
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.PrintOptionTypes;
import com.taltetec.G4100.app.text.Messages;

public class AutoPrintTpvOption extends AbstractListSetting {

	public AutoPrintTpvOption(DatabaseSession session) {
		super(
				session,
				"impresion_automatica_tpv",
				Messages.format(
						"opciones1",
						new String[] { Messages.get("impresion") }
				),
				new LongValue(1L)
		);
		// These assignments run after the superclass constructor returns, so they replace any
		// values it set for these flags.
		required = true;
		hidden = true;
		voice = true;
	}

	@Override
	public void apply() {
		panel = PrintOptionTypes.create();
	}

}
