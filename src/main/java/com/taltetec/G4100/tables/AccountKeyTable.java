/*
 * Describes the claves_cuentas table: one nombre lookup field, plus two filter columns on fields 2
 * and 3 of CodeTable.tables entry 133, the same number given to the superclass constructor.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

public class AccountKeyTable extends AttachmentBaseTable {

	public AccountKeyTable(DatabaseSession db) {
		super(db, "claves_cuentas", Messages.get("clavesDeCuentas"), true, 133L);
		image = "ficheros-generico.png";
	}

	public static AccountKeyTable getInstance()
	{
		// Looks up key 132 in the session helper; the cast fails with ClassCastException if
		// another type is stored there.
		return (AccountKeyTable) DatabaseSession.getInstance().sessionHelper.get(132);
	}

	@Override
	public void defineFields()
	{
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
	}

	@Override
	public void addRelations()
	{
		addColumn(new FilterColumn(CodeTable.tables.get(133), (ListField) CodeTable.tables.get(133).getField(2)));
		addColumn(new FilterColumn(CodeTable.tables.get(133), (ListField) CodeTable.tables.get(133).getField(3)));
		super.addRelations();
	}
}
