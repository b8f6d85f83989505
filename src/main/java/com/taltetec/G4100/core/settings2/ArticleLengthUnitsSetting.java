/*
 * Declares the list-backed setting longitud_articulos_unidades with long default 3. Each time
 * apply() runs, the panel is replaced by whatever LengthUnit.create() returns.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.AbstractListSetting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.LengthUnit;

public class ArticleLengthUnitsSetting extends AbstractListSetting
{
	public ArticleLengthUnitsSetting(DatabaseSession session)
	{
		super(session,"longitud_articulos_unidades",Messages.get("unidades"),new LongValue(3L));
	}

	@Override
	public void apply()
	{
		panel=LengthUnit.create();
	}
}
