/*
 * Declares list setting "remesa_situacion_cobro" with long default 0, labelled by filling
 * "situacionAlRemesar1" with the "cobros" text; apply() builds its panel through
 * CollectionPaymentSituations.create() on every call.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.CollectionPaymentSituations;
import com.taltetec.G4100.app.text.Messages;

public class RemittanceCollectionStatus extends AbstractListSetting
{
	public RemittanceCollectionStatus(DatabaseSession es)
	{
		super(es, "remesa_situacion_cobro",
			Messages.format("situacionAlRemesar1",
			new String[] {Messages.get("cobros")}), new LongValue(0));
	}

	@Override
	public void apply()
	{
		panel = CollectionPaymentSituations.create();
	}
}
