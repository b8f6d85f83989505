/*
 * Defines the hidden VAT breakdown rows of expense invoices. Each row links to an invoice header
 * in CodeTable table 184 and carries rate, base, VAT and deductible VAT. The decimal places for
 * these are read from the subtotals settings when defineFields runs. Flags are then set by item
 * position, so the order of the addItem calls must stay as it is.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Desglose del iva de las facturas de gastos.
 */

public class ExpenseInvoiceBreakdownDef extends Section {

	/**
	 * Constructor de la clase
	 * @param session referencia de la sesión
	 */

	public ExpenseInvoiceBreakdownDef(DatabaseSession session) {

		super(session,"desglose_facturas_gastos",Messages.get("IVA")+" - "+Messages.get("facturasDeGastos"),false,34L);
		visible=false;

	}     //ExpenseInvoiceBreakdownDef(DatabaseSession)

	public static ExpenseInvoiceBreakdownDef getInstance() {

		return (ExpenseInvoiceBreakdownDef)DatabaseSession.getInstance().sessionHelper.getTable(33);

	}

	/**
	 Asigna la definición de los campos
	*/

	@Override
	public void defineFields() {

        addItem(new ListField(this,"id_factura",Messages.get("cabecera"),RoleHiddenFieldsTable.CodeTable.getTable(184)));
		// Each decimal setting is cast to Integer, so a setting holding any other type throws
		// ClassCastException here. The rate uses decimales_porcentaje_iva and the three amounts
		// use decimales_precios_totales.
		addItem(new NumberField(this,"tipo",Messages.get("tipo_porcentaje"),((Integer)RoleHiddenFieldsTable.subtotals.getSetting("decimales_porcentaje_iva").getValue()).intValue()));
		addItem(new DecimalField(this,"base",Messages.get("base"),((Integer)RoleHiddenFieldsTable.subtotals.getSetting("decimales_precios_totales").getValue()).intValue()));
		addItem(new DecimalField(this,"iva",Messages.get("IVA"),((Integer)RoleHiddenFieldsTable.subtotals.getSetting("decimales_precios_totales").getValue()).intValue()));
		addItem(new DecimalField(this,"iva_deducible",Messages.get("ivaDeducible"),((Integer)RoleHiddenFieldsTable.subtotals.getSetting("decimales_precios_totales").getValue()).intValue()));
		// Items 1 to 4 are locked, 1 to 3 are read-only and 2 to 4 are unique. The header link at
		// 0 gets none of these flags, and deductible VAT is locked and unique but not read-only.
		getItem(1).setLocked(true);
		getItem(3).setLocked(true);
		getItem(2).setLocked(true);
		getItem(4).setLocked(true);
		getItem(1).setReadOnly(true);
		getItem(3).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(3).setUnique(true);
		getItem(2).setUnique(true);
		getItem(4).setUnique(true);

	}     //defineFields()

	/** Same as {@link #getInstance()}, under the name its callers use. */
	public static ExpenseInvoiceBreakdownDef getInvoiceBreakdown() {
		return getInstance();
	}
}     //ExpenseInvoiceBreakdownDef
