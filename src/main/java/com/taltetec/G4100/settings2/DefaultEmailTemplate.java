/*
 * Declares required, hidden list setting "modelo_email_defecto", whose label fills the
 * "1PorDefecto" message with the "modeloDeEmail" text; long default 0; apply() uses catalog entry
 * 37.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class DefaultEmailTemplate extends AbstractListSetting
{
	public DefaultEmailTemplate(DatabaseSession es)
	{
		super(es, "modelo_email_defecto",
			Messages.format("1PorDefecto", new String[] {Messages.get("modeloDeEmail")}),
			new LongValue(0));
		required = true;
		hidden = true;
	}
	
	@Override
	public void apply()
	{
		panel = Registry.catalog.get(37);
	}
}
