/*
 * Defines the list keyed "ti_formulas_calculo_comisiones_configuracion" with five Messages labels:
 * a no-commission choice, a follow-the-agent-record choice, and the same three percentage bases
 * that AgentCommissionFormulaItems offers.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class CommissionConfigItems extends ListaTipo {
	private CommissionConfigItems() {
		super("ti_formulas_calculo_comisiones_configuracion", Messages.get("formulasDeCalculo"));
		addItem(new TextValue(Messages.get("sinComision")));
		addItem(new TextValue(Messages.get("segunFichaDeAgente")));
		addItem(new TextValue(Messages.get("porcentajePorAgente")));
		addItem(new TextValue(Messages.get("porcentajePorCliente")));
		addItem(new TextValue(Messages.get("porcentajePorFamilia")));
	}

	/**
	 * Builds a new instance on each call; nothing is cached.
	 */
	public static CommissionConfigItems getInstance() {
		return new CommissionConfigItems();
	}
}
