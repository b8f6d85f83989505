/*
 * Declares list setting "referencia_lotes_1" labelled "1", long default 2; apply() sets panel from
 * BatchReferenceTypes.getInstance(), shared with the second lot slot.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.BatchReferenceTypes;

public class LotReference1 extends AbstractListSetting
{
	public LotReference1(DatabaseSession es)
	{
		super(es, "referencia_lotes_1", "1", new LongValue(2));
	}
	
	@Override
	public void apply()
	{
		panel = BatchReferenceTypes.getInstance();
	}
}
