/*
 * Declares list setting "peso_articulos_unidades" labelled by the "unidades" message, with long
 * default 2; apply() builds its panel through WeightUnit.create() on every call.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.WeightUnit;
import com.taltetec.G4100.app.text.Messages;

public class ItemWeightUnits extends AbstractListSetting
{
	public ItemWeightUnits(DatabaseSession es)
	{
		super(es, "peso_articulos_unidades", Messages.get("unidades"), new LongValue(2));
	}

	@Override
	public void apply()
	{
		panel = WeightUnit.create();
	}
}
