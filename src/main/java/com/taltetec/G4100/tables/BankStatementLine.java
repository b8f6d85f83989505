/*
 * Describes a hidden table of bank statement lines. The constructor registers it under "q43", and
 * defineFields adds fourteen columns and then sets read-only, locked and selection flags on them
 * by position. getInstance fetches the shared copy from the session helper. The positions passed
 * to getItem, selectedIndex and firstItem follow the order of the addItem calls, so reordering
 * those calls changes which column each setting reaches.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.ImageField;

public class BankStatementLine extends Section
{
	public BankStatementLine (DatabaseSession db)
	{
		super (db, "q43", "Q43", true, 219);
		visible = false;
	}
	/**
	 * Returns the copy the current session helper keeps under 218, cast to this class; the cast
	 * fails if that slot holds another table type.
	 */
	public static BankStatementLine getInstance()
	{
		return (BankStatementLine)
			DatabaseSession.getInstance().sessionHelper.getTable(218);
	}
	@Override
	public void defineFields()
	{
		addItem (new ListField(this, "id_producto_financiero",
			Messages.get("productoFinanciero"), Tables.definitions.getTable(78)));
		addItem (new LookupField(this, "clave_oficina_origen",
			Messages.get("claveOficinaOrigen"), 4));
		addItem (new ImageField(this, "fecha_operacion",
			Messages.get("fechaDeOperacion"), new CalendarDate(false)));
		addItem (new ImageField(this, "fecha_valor",
			Messages.get("fechaDeValor"), new CalendarDate(false)));
		addItem (new LookupField(this, "concepto_comun",
			Messages.get("conceptoComun"), 2));
		addItem (new LookupField(this, "concepto_propio",
			Messages.get("conceptoPropio"), 3));
		addItem (new LookupField(this, "num_documento",
			Messages.get("numeroDeDocumento"), 10));
		addItem (new LookupField(this, "referencia1",
			Messages.get("referencia") + " 1", 12));
		addItem (new LookupField(this, "referencia2",
			Messages.get("referencia") + " 2", 16));
		addItem (new LookupField(this, "concepto",
			Messages.get("concepto"), 228));
		addItem (new DecimalField(this, "importe",
			Messages.get("importe"), 2));
		addItem (new DecimalField(this, "saldo",
			Messages.get("saldo"), 2));
		addItem (new RelationField(this, "posicion",
			Messages.get("posicion"), 3));
		addItem (new ListField(this, "id_apunte", Messages.get("apuntes"),
			Tables.definitions.getTable(137)));

		// Index 9 is concepto, counting productoFinanciero as 0.
		selectedIndex = 9;

		// Read-only by position: 2 is fecha_operacion, 9 concepto, 10 importe and 11 saldo.
		getItem(2).setReadOnly (true);
		getItem(10).setReadOnly (true);
		getItem(9).setReadOnly (true);
		getItem(11).setReadOnly (true);

		// Item 13 is the id_apunte link, which is locked and left out of sorting.
		getItem(13).setLocked (true);
		getItem(13).setSortable (false);
		
		// posicion becomes the first item and the financial product link becomes the summary.
		firstItem = getItem(12);
		summary = (ListField) getItem(0);
	}
	@Override
	public void addRelations()
	{
		// Adds no relations of its own; only the inherited ones are registered.
		super.addRelations();
	}
}
