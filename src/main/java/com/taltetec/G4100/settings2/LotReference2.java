/*
 * Declares list setting "referencia_lotes_2" labelled "2", long default 1; apply() sets panel from
 * BatchReferenceTypes.getInstance(), shared with the first lot slot.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.BatchReferenceTypes;

public class LotReference2 extends AbstractListSetting
{
	public LotReference2(DatabaseSession es)
	{
		super(es, "referencia_lotes_2", "2", new LongValue(1));
	}
	
	@Override
	public void apply()
	{
		panel = BatchReferenceTypes.getInstance();
	}
}
