/*
 * Defines the valid-VAT table ("ivas_validos"): name, VAT percentage, equivalence surcharge and an
 * inactive flag. The two numeric columns take their decimal places from settings when defineFields
 * runs. It does not override addRelations, so only the inherited relations apply.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.datetime.BooleanValue;

public class ValidVatTable extends AttachmentBaseTable
{
	public ValidVatTable(DatabaseSession databaseSession)
	{
		super(databaseSession, "ivas_validos", Messages.get("IVAsValidos"), true, 119L);
	}

	public static ValidVatTable instance()
	{
		// Returns the shared definition at registry slot 118; the cast fails if that slot holds
		// another class.
		return (ValidVatTable) DatabaseSession.getInstance().definitionRegistry.getTable(118);
	}

	@Override
	public void defineFields()
	{
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		// Precision comes from "decimales_porcentaje_iva", the same setting the financial
		// products' iva column uses; the cast assumes an Integer.
		addField(new NumberField(this, "porcentaje_iva", Messages.format("porcentajeDe1", new String[]
		{
			Messages.get("IVA")
		}), ((Integer) Tables.settings.getSetting("decimales_porcentaje_iva").getValue()).intValue()));
		// The surcharge has its own setting, "decimales_recargos_equivalencia", so its precision
		// can differ from the VAT percentage's.
		addField(new DecimalField(this, "recargo_equivalencia", Messages.get("recargoDeEquivalencia"),
			((Integer) Tables.settings.getSetting("decimales_recargos_equivalencia").getValue()).intValue()));
		addField(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));
		getField(1).setReadOnly(true);
		getField(2).setReadOnly(true);
		// defaultItem is no_activo (field 3); fields 1 and 2 are read-only.
		defaultItem = getField(3);
	}
	/** Same as {@link #instance()}, under the name its callers use. */
	public static ValidVatTable getInstance() {
		return instance();
	}
}
