package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Líneas de contratos (lookup index 99, or 323 for the archived set). Besides the inherited line
 * fields 0 to 19 it holds two marks read when contracts are invoiced: 20 re-prices the line from
 * the current rate before each invoicing, and 21 keeps the line out of every invoice after the
 * first one.
 */
public class ContractLines extends DocumentLines {

	/** Líneas de contratos; alt selects the archived copy of the table. */
	public ContractLines(DatabaseSession sesion, boolean alt)
	{
		// The id is the lookup index plus one: 100 for index 99, 324 for the alternate index 323.
		super(sesion,"lcontratosV",Messages.format("lineasDe1",
				new String[]{Messages.get("contratos")}), 1+(alt?323:99), alt);
	}

	@Override
	public void defineFields()
	{
		// The header is the contract table at index 100, or 324 when alt.
		super.initHeaderFields((DocumentoComercial)context.sessionHelper.getComponent(alt?324:100));

		addItem(new ReferenceField(this,"actualizar_precio",Messages.get("actualizarPrecio"),new BooleanValue(false)));
		addItem(new ReferenceField(this,"facturacion_unica",Messages.get("facturacionUnica"),new BooleanValue(false)));
	}

	/** The contract lines at index 99. */
	public static ContractLines getInstance() {
		return (ContractLines)DatabaseSession.getInstance().sessionHelper.getComponent(99);
	}

	/** Same as {@link #getInstance()}, under the name the line listings menu uses. */
	public static ContractLines getLinesInstance() {
		return getInstance();
	}

	/** The archived contract lines at index 323. */
	public static ContractLines getAlternateInstance() {
		return (ContractLines)DatabaseSession.getInstance().sessionHelper.getComponent(323);
	}
}
