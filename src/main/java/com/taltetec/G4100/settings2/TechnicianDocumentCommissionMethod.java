/*
 * Declares list setting "metodo_comision_tecnico_documento" labelled by "tecnicoDocumento", with
 * long default 1; apply() sets panel from CommissionConfigItems.getInstance(), as the other
 * commission-method settings do.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.CommissionConfigItems;
import com.taltetec.G4100.app.text.Messages;

public class TechnicianDocumentCommissionMethod extends AbstractListSetting
{
	public TechnicianDocumentCommissionMethod(DatabaseSession es)
	{
		super(es, "metodo_comision_tecnico_documento", 
			Messages.get("tecnicoDocumento"), new LongValue(1));
	}
	
	@Override
	public void apply()
	{
		panel = CommissionConfigItems.getInstance();
	}
}
