/*
 * Declares list setting "metodo_comision_agente_cliente" with long default 1; apply() sets panel
 * from CommissionConfigItems.getInstance(), as do the other commission-method settings alongside
 * it.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.CommissionConfigItems;
import com.taltetec.G4100.app.text.Messages;

public class AgentCustomerCommissionMethod extends AbstractListSetting
{
	public AgentCustomerCommissionMethod(DatabaseSession es)
	{
		super(es, "metodo_comision_agente_cliente",
			Messages.get("agenteCliente"), new LongValue(1));
	}
	
	@Override
	public void apply()
	{
		panel = CommissionConfigItems.getInstance();
	}
}
