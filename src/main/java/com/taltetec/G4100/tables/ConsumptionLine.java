/*
 * Defines the material lines consumed by a manufacturing order. Each row links an order and an
 * article, and carries a quantity, notes, a finish, a lot and a serial. The two links and the
 * quantity are read-only, and both links are required. getReferencedFields reports the order link,
 * and getInstance and instance both return the copy the session helper keeps.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;

import java.util.Vector;

public class ConsumptionLine extends Section
{
	public ConsumptionLine (DatabaseSession db)
	{
		super (db, "lineas_consumo",
		        Messages.format("lineasDe1",
		                        new String[] { Messages.get("consumo") }),
		        true, 382);
	}
	public static ConsumptionLine getInstance()
	{
		return (ConsumptionLine)
			DatabaseSession.getInstance().sessionHelper.getTable(381);
	}
	@Override
	public void defineFields()
	{
		addItem (new ListField(this, "id_fabricacion", Messages.get("fabricacion"),
			Tables.definitions.getTable(169)));
		addItem (new ListField(this, "id_articulo", Messages.get("articulo"),
			Tables.definitions.getTable(64)));
		// Quantity uses the larger of the sales and purchase quantity decimal settings, so with 2
		// and 3 it keeps 3 places and fits values from either side.
		addItem (new DecimalField(this, "cantidad",
			Messages.get("cantidad"), Math.max(((Integer)
			Tables.settings.getSetting("decimales_cantidades_ventas").getValue()).intValue(),
			((Integer)
			Tables.settings.getSetting("decimales_cantidades_compras").getValue()).intValue())));
		addItem (new TextField(this, "observaciones",
			Messages.get("observaciones")));
		addItem (new LookupField(this, "acabado",
			Messages.get("acabado"), 20));
		addItem (new ListField(this, "id_lote", Messages.get("lote"),
			Tables.definitions.getTable(117)));
		addItem (new LookupField(this, "serial",
			Messages.get("serial"), 50));

		getItem(0).setReadOnly (true);
		getItem(1).setReadOnly (true);
		getItem(2).setReadOnly (true);

		getItem(0).setRequired (true);
		getItem(1).setRequired (true);

		// Index 3 is observaciones.
		selectedIndex = 3;
	}
	@Override
	public Vector getReferencedFields()
	{
		// Holds only the manufacturing-order link, item 0; a new Vector is built on each call.
		Vector r = new Vector();
		r.add ((ListField) getItem(0));
		return r;
	}
	/** Same as {@link #getInstance()}, under the name its callers use. */
	public static ConsumptionLine instance() {
		return getInstance();
	}
}
