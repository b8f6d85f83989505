/*
 * Declares the hidden boolean setting intro_lineas_busqueda_superpuesta, false by default and
 * labelled with busquedaSuperpuesta. The constructor never reads its session argument.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;

public class LineOverlaySearchSetting extends Setting
{
	public LineOverlaySearchSetting(DatabaseSession session)
	{
		super(0,"intro_lineas_busqueda_superpuesta",Messages.get("busquedaSuperpuesta"),new BooleanValue(false));
		hidden=true;
	}
}
