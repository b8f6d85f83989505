/*
 * Declares list setting "referencia_articulos_6" labelled "6", long default 6; apply() sets panel
 * from ArticleReferenceTypes.getInstance(), like the other item reference slots.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.ArticleReferenceTypes;

public class ItemReference6 extends AbstractListSetting
{
	public ItemReference6(DatabaseSession es)
	{
		super(es, "referencia_articulos_6", "6", new LongValue(6));
	}
	
	@Override
	public void apply()
	{
		panel = ArticleReferenceTypes.getInstance();
	}
}
