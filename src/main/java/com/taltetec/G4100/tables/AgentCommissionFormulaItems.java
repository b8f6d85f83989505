/*
 * Defines the list keyed "ti_formulas_calculo_comisiones_agente" with three percentage-basis
 * labels from Messages. CommissionConfigItems ends with the same three and puts two further
 * options ahead of them.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class AgentCommissionFormulaItems extends ListaTipo {
	private AgentCommissionFormulaItems() {
		// The title joins two message texts with a bare hyphen and no surrounding spaces.
		super("ti_formulas_calculo_comisiones_agente", Messages.get("formulasDeCalculo") + "-" + Messages.get("agente"));
		addItem(new TextValue(Messages.get("porcentajePorAgente")));
		addItem(new TextValue(Messages.get("porcentajePorCliente")));
		addItem(new TextValue(Messages.get("porcentajePorFamilia")));
	}

	public static AgentCommissionFormulaItems getInstance() {
		return new AgentCommissionFormulaItems();
	}
}
