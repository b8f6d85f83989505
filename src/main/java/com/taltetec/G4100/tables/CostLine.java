/*
 * Spreads a journal entry over cost centres. Each line links an entry and a cost centre and holds
 * an amount and a percentage, all read-only. The entry link is required, and getReferencedFields
 * reports it as the only referenced field.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.NumberField;

import java.util.Vector;

public class CostLine extends Section
{
	public CostLine (DatabaseSession db)
	{
		super (db, "lineas_coste",
		        Messages.format("lineasDe1",
		                        new String[] { Messages.get("coste") }),
		        false, 166);
	}
	public static CostLine getInstance()
	{
		return (CostLine)
			DatabaseSession.getInstance().sessionHelper.getTable(165);
	}
	@Override
	public void defineFields()
	{
		addItem (new ListField(this, "id_asiento", Messages.get("asiento"),
			Tables.definitions.getTable(136)));
		addItem (new ListField(this, "id_centro_coste",
			Messages.get("centroDeCoste"), Tables.definitions.getTable(164)));
		// Amount precision follows the total-price decimals setting, while the percentage keeps
		// two places.
		addItem (new DecimalField(this, "importe", Messages.get("importe"),
			((Integer) Tables.settings.getSetting
			 ("decimales_precios_totales").getValue()).intValue()));
		addItem (new NumberField(this, "porcentaje",
			Messages.get("porcentaje"), 2));

		getItem(0).setReadOnly (true);
		getItem(1).setReadOnly (true);
		getItem(2).setReadOnly (true);
		getItem(3).setReadOnly (true);

		getItem(0).setRequired (true);
		// Amount and percentage are flagged unique, while the entry link is the required column.
		getItem(2).setUnique (true);
		getItem(3).setUnique (true);
	}
	@Override
	public Vector getReferencedFields()
	{
		Vector r = new Vector();

		r.add ((ListField) getItem(0));
		return r;
	}
}
