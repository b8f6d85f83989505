/*
 * Defines a hidden table of running totals for each cash closing and payment method, covering
 * collections, payments, entries and outflows. The closing (table 143) and the payment method
 * (table 55) are required. All six fields are read-only, and no relation actions are added.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.tables.Tables;
import com.taltetec.G4100.app.text.Messages;

public class CashClosingTotalsByPaymentMethodTable extends Section {
	
	public static CashClosingTotalsByPaymentMethodTable getInstance() {
		return (CashClosingTotalsByPaymentMethodTable)DatabaseSession.getInstance().sessionHelper.getTable(146);
	}
	
	public CashClosingTotalsByPaymentMethodTable(DatabaseSession session){
		super(session,"cierres_acumulados_fp",Messages.get("acumuladosPorMedioDePagoYArqueo"),false,147L);
		visible=false;
	}

	@Override
	public void defineFields() {
		addItem(new ListField(this,"id_cierre",Messages.get("arqueoDeCaja"),Tables.DefinitionRegistry.getTable(143)));
		addItem(new ListField(this,"id_forma_pago",Messages.get("medioDePago"),Tables.DefinitionRegistry.getTable(55)));
		// All four totals share the decimal places of the decimales_precios_totales setting, which
		// is looked up again for each field. The setting must hold an IntValue, or the cast fails.
		addItem(new DecimalField(this,"acumulado_cobros",Messages.get("acumuladoDeCobros"),((IntValue)Tables.settings.lookup("decimales_precios_totales")).getInteger().intValue()));
		addItem(new DecimalField(this,"acumulado_pagos",Messages.get("acumuladoDePagos"),((IntValue)Tables.settings.lookup("decimales_precios_totales")).getInteger().intValue()));
		addItem(new DecimalField(this,"acumulado_entradas",Messages.get("acumuladoEntradas"),((IntValue)Tables.settings.lookup("decimales_precios_totales")).getInteger().intValue()));
		addItem(new DecimalField(this,"acumulado_salidas",Messages.get("acumuladoSalidas"),((IntValue)Tables.settings.lookup("decimales_precios_totales")).getInteger().intValue()));
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(3).setReadOnly(true);
		getItem(4).setReadOnly(true);
		getItem(5).setReadOnly(true);
		getItem(0).setRequired(true);
		getItem(1).setRequired(true);
	}
	
	/**
	 * Left empty and without a call to super.addRelations(), so Section adds no relation actions.
	 */
	@Override
	public void addRelations() {
	}

}
