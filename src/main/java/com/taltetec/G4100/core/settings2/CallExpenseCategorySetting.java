/*
 * Declares the list setting llamadas_categoria_gasto with default 0. Its label fills the
 * categoriaDe1 pattern with the gasto message. apply() points panel at entry 161 of
 * Registry.lists, which it looks up on every call.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Registry;

import com.taltetec.G4100.settings2.AbstractListSetting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;

public class CallExpenseCategorySetting extends AbstractListSetting
{
	public CallExpenseCategorySetting(DatabaseSession session)
	{
		super(session,"llamadas_categoria_gasto",Messages.format("categoriaDe1",new String[]{Messages.get("gasto")}),new LongValue(0L));
	}

	@Override
	public void apply()
	{
		panel=Registry.lists.get(161);
	}
}
