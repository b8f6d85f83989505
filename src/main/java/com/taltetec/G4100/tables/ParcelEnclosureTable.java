/*
 * Declares the enclosure table: thirteen fields in a fixed order, six of them flagged read-only by
 * position, plus its image and singular display name. The constructor sets the image and display
 * name after the superclass call, and defineFields relies on the order of addItem to pick fields
 * by index.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Esta tabla almacena los datos de los recintos.
 * 
 */
public class ParcelEnclosureTable extends AttachmentBaseTable {

	/**
	 * Constructor
	 * 
	 * @param session
	 *            Identificador de la sesión.
	 */
	public ParcelEnclosureTable(DatabaseSession session) {
		// The constructor passes 358 while getInstance looks the table up as 357.
		super(session, "recintos", Messages.get("recintos"), true, 358L);
		image = "ficheros-generico.png";
		displayName = Messages.get("recinto");
	}

	public static ParcelEnclosureTable getInstance() {
		// Looks the table up as number 357 in the session's helper and casts it; a different table
		// in that slot makes the cast fail.
		return (ParcelEnclosureTable) DatabaseSession.getInstance().sessionHelper.getTable(357);
	}

	/**
	 * Define los campos de los recintos.
	 */
	@Override
	public void defineFields() {
		addItem(new LookupField(this, "identificacion", Messages.get("identificacion"), 12));
		addItem(new ListField(this, "parcela", Messages.get("parcela"), DefinitionRegistry.tables.getTable(356)));
		addItem(new LookupField(this, "recinto", Messages.get("recinto"), 4));
		addItem(new DecimalField(this, "superficie", Messages.get("superficie"), 6));
		addItem(new DecimalField(this, "perimetro", Messages.get("perimetro"), 6));
		addItem(new RelationField(this, "pendiente", Messages.get("pendiente_inc"), 3));
		addItem(new RelationField(this, "altitud", Messages.get("altitud"), 4));
		addItem(new NumberField(this, "coef_admin", Messages.get("coeficienteAdmin"), 0));
		addItem(new NumberField(this, "coef_regadio", Messages.get("coeficienteRegadio"), 0));
		// Unlike the other fields, this label is a literal string rather than a Messages lookup.
		addItem(new ListField(this, "uso_sigpac", "Uso SIGPAC", UsageCatalog.getInstance()));
		addItem(new LookupField(this, "incidencias", Messages.get("incidencias"), 40));
		addItem(new LookupField(this, "region", Messages.get("region"), 4));
		addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 150));

		// Indices 0 to 4 and 12 are identificacion, parcela, recinto, superficie, perimetro and
		// observaciones; adding or moving an addItem call above shifts them.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(3).setReadOnly(true);
		getItem(4).setReadOnly(true);
		getItem(12).setReadOnly(true);
	}
}
