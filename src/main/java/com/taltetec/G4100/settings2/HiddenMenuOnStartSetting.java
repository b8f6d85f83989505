/*
 * Hidden boolean setting named menu_oculto_al_entrar, false by default and labeled with
 * menuOcultoAlEntrar; no limits or other flags are set.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class HiddenMenuOnStartSetting extends Setting {

	public HiddenMenuOnStartSetting(DatabaseSession session) {
		super(0, "menu_oculto_al_entrar", Messages.get("menuOcultoAlEntrar"), new BooleanValue(false));
		this.hidden = true;
	}

}
