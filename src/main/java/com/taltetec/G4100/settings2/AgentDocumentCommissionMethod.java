/*
 * Declares list setting "metodo_comision_agente_documento" defaulting to long 3, while the other
 * commission-method settings here default to 1; apply() sets panel from
 * CommissionConfigItems.getInstance().
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.CommissionConfigItems;
import com.taltetec.G4100.app.text.Messages;

public class AgentDocumentCommissionMethod extends AbstractListSetting
{
	public AgentDocumentCommissionMethod(DatabaseSession es)
	{
		super(es, "metodo_comision_agente_documento", Messages.get("agenteDocumento"), 
			new LongValue(3));
	}
	
	@Override
	public void apply()
	{
		panel = CommissionConfigItems.getInstance();
	}
}
