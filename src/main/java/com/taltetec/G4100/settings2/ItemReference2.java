/*
 * Declares list setting "referencia_articulos_2" labelled "2", long default 2; apply() sets panel
 * from ArticleReferenceTypes.getInstance(), like the other item reference slots.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.ArticleReferenceTypes;

public class ItemReference2 extends AbstractListSetting
{
	public ItemReference2(DatabaseSession es)
	{
		super(es, "referencia_articulos_2", "2", new LongValue(2));
	}
	
	@Override
	public void apply()
	{
		panel = ArticleReferenceTypes.getInstance();
	}
}
