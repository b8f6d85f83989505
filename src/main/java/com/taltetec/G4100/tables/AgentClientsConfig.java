/*
 * Builds a fixed three-entry option list whose labels come from the Messages keys libre, buscar
 * and restringido. The constructor is private, so create is the only way to get one.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class AgentClientsConfig extends ListaTipo {
	private AgentClientsConfig(){
		super("ti_configuracion_clientes_del_agente", Messages.get("clientesDelAgente"));
		addValue(new TextValue(Messages.get("libre")));
		addValue(new TextValue(Messages.get("buscar")));
		addValue(new TextValue(Messages.get("restringido")));
	}

	public static AgentClientsConfig create() {
		return new AgentClientsConfig();
	}
}
