/*
 * Declares list setting "referencia_articulos_7" labelled "7", long default 0; apply() sets panel
 * from ArticleReferenceTypes.getInstance(), like the other item reference slots.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.ArticleReferenceTypes;

public class ItemReference7 extends AbstractListSetting
{
	public ItemReference7(DatabaseSession es)
	{
		super(es, "referencia_articulos_7", "7", new LongValue(0));
	}
	
	@Override
	public void apply()
	{
		panel = ArticleReferenceTypes.getInstance();
	}
}
