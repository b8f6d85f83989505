/*
 * Attaches images to sales budgets. Each row links a budget document and an image and is ordered
 * by a locked posicion column, which is also the first item. All three columns are read-only, and
 * the document link serves as both the summary and the only referenced field.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;

import java.util.Vector;

public class SalesBudgetImage extends Section
{
	public SalesBudgetImage (DatabaseSession db)
	{
		super (db, "presupuestosV_imagenes",
		        Messages.format("imagenesDe1",
		                        new String[] { Messages.get("presupuestos") }),
		        false, 372);
	}
	public static SalesBudgetImage getInstance()
	{
		return (SalesBudgetImage)
			DatabaseSession.getInstance().sessionHelper.getTable(371);
	}
	@Override
	public void defineFields()
	{
		addItem (new ListField(this, "documento",
			Messages.get("presupuesto"), Tables.definitions.getTable(92)));
		addItem (new RelationField(this, "posicion", Messages.get("posicion"),
			3));
		addItem (new ListField(this, "imagen", Messages.get("imagen"),
			Tables.definitions.getTable(3)));

		// posicion is locked and also made read-only, along with both links.
		getItem(1).setLocked (true);
		getItem(0).setReadOnly (true);
		getItem(1).setReadOnly (true);
		getItem(2).setReadOnly (true);

		firstItem = getItem(1);
		summary = (ListField) getItem(0);
	}
	@Override
	public Vector getReferencedFields()
	{
		// Builds a new one-element Vector holding the document link on each call.
		Vector r = new Vector();

		r.add ((ListField) getItem(0));
		return r;
	}
}
