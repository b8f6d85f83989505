/*
 * Declares list setting "referencia_articulos_5" labelled "5", long default 1; apply() sets panel
 * from ArticleReferenceTypes.getInstance(), like the other item reference slots.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.ArticleReferenceTypes;

public class ItemReference5 extends AbstractListSetting
{
	public ItemReference5(DatabaseSession es)
	{
		super(es, "referencia_articulos_5", "5", new LongValue(1));
	}
	
	@Override
	public void apply()
	{
		panel = ArticleReferenceTypes.getInstance();
	}
}
