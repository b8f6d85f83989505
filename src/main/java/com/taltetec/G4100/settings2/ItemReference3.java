/*
 * Declares list setting "referencia_articulos_3" labelled "3", long default 3; apply() sets panel
 * from ArticleReferenceTypes.getInstance(), like the other item reference slots.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.ArticleReferenceTypes;

public class ItemReference3 extends AbstractListSetting
{
	public ItemReference3(DatabaseSession es)
	{
		super(es, "referencia_articulos_3", "3", new LongValue(3));
	}
	
	@Override
	public void apply()
	{
		panel = ArticleReferenceTypes.getInstance();
	}
}
