/*
 * Declares the required text setting "cont_cob_cuenta_bancos" on AbstractListSetting with the
 * session. It defaults to "572" and is labelled by "cuentaDe1" filled with the "bancos" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class CobroCuentaBancos extends AbstractListSetting
{
	public CobroCuentaBancos(DatabaseSession session)
	{
		super(14, session, "cont_cob_cuenta_bancos", Messages.format(
				"cuentaDe1", new String[] { Messages.get("bancos") }),
				new TextValue("572"));
		// The three-character default fits well inside this 15-character limit.
		maxLength = 15;
		required = true;
	}

	@Override
	public void apply()
	{
		// The override only assigns panel, taking Registry.panels entry 133.
		panel = Registry.panels.get(133);
	}
}
