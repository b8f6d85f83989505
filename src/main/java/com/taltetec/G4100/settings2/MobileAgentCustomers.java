/*
 * Declares list setting "mobile_clientes_del_agente" with long default 1; its panel is built once
 * in the constructor via AgentClientsConfig.create(), so apply() does nothing.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.AgentClientsConfig;
import com.taltetec.G4100.app.text.Messages;

public class MobileAgentCustomers extends AbstractListSetting
{
	public MobileAgentCustomers(DatabaseSession es)
	{
		super(es, "mobile_clientes_del_agente", Messages.get("clientesDelAgente"), new LongValue(1));
		panel = AgentClientsConfig.create();
	}

	@Override
	public void apply()
	{
	}
}
