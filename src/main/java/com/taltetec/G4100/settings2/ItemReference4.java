/*
 * Declares list setting "referencia_articulos_4" labelled "4", long default 4; apply() sets panel
 * from ArticleReferenceTypes.getInstance(), like the other item reference slots.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.ArticleReferenceTypes;

public class ItemReference4 extends AbstractListSetting
{
	public ItemReference4(DatabaseSession es)
	{
		super(es, "referencia_articulos_4", "4", new LongValue(4));
	}
	
	@Override
	public void apply()
	{
		panel = ArticleReferenceTypes.getInstance();
	}
}
