/*
 * Declares the list setting logo_email_emitir with default 1, marked required and hidden. Its
 * label fills logo1 with the emailEmitir message. apply() installs the result of
 * LogoTypes.create() as panel.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.AbstractListSetting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.LogoTypes;

public class EmailLogoSetting extends AbstractListSetting
{
	public EmailLogoSetting(DatabaseSession session)
	{
		super(session,"logo_email_emitir",Messages.format("logo1",new String[]{Messages.get("emailEmitir")}),new LongValue(1L));
		required=true;
		hidden=true;
	}

	@Override
	public void apply()
	{
		panel=LogoTypes.create();
	}
}
