/*
 * Declares list setting "referencia_articulos_1" labelled "1", long default 5; apply() sets panel
 * from ArticleReferenceTypes.getInstance(), as each of the seven item reference settings does.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.ArticleReferenceTypes;

public class ItemReference1 extends AbstractListSetting
{
	public ItemReference1(DatabaseSession es)
	{
		super(es, "referencia_articulos_1", "1", new LongValue(5));
	}
	
	@Override
	public void apply()
	{
		panel = ArticleReferenceTypes.getInstance();
	}
}
