package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

import java.util.Vector;

/**
 * Tabla cabeceraTV.
 * Detalles de la clase cabeceraTV (menú de cabecera).
 */
public class MenuHeaderTable extends Section {

/**
 * Constructor.
 */
public MenuHeaderTable(DatabaseSession session) {
	// The getter uses registry index 280, one below this id.
	super(session, "cabeceraTV", Messages.get("menuCabecera"), false, 281);

	// This table will be displayed.
	visible = true;
}

/**
 * Returns the registered instance of this table.
 */
public static MenuHeaderTable getMenuHeaderTable() {

	// Throws ClassCastException if the registry entry at this index is not a MenuHeaderTable.
	return (MenuHeaderTable) DatabaseSession.getInstance().sessionHelper.get(280);
}

@Override
public void defineFields() {

	// It generates the list of fields.
	addItem(new ListField(this, "id_tienda_virtual", Messages.get("tiendaVirtual"), Tables.DefinitionRegistry.get(142)));
	addItem(new LookupField(this, "texto", Messages.get("texto"), 50, true));

	addItem(new ListField(this, "id_tipo", Messages.get("tipo"), FooterTypes.getInstance(), new LongValue(1L)));
	addItem(new ListField(this, "id_publicacion", Messages.get("publicacion"), Tables.DefinitionRegistry.get(174)));
	addItem(new LookupField(this, "enlace", Messages.get("enlace"), 500, 1));
	addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));

	// Non-editable fields.
	getItem(0).setReadOnly(true);
	getItem(1).setReadOnly(true);
	getItem(2).setReadOnly(true);
	getItem(3).setReadOnly(true);
	getItem(4).setReadOnly(true);
	// Item 0 is both read-only and required. Indices follow the order of addItem.
	getItem(0).setRequired(true);

	// posicion is locked and used as firstItem. It is left out of the read-only list.
	getItem(5).setLocked(true);

	firstItem = getItem(5);
	// The cast requires item 0 to stay a ListField.
	summary = (ListField) getItem(0);
}

/**
 * Returns a new Vector on each call holding only the id_tienda_virtual field. Changes to it do not
 * reach this table.
 */
@Override
public Vector getReferencedFields() {

	Vector result = new Vector();
	result.add((ListField) getItem(0));
	return result;
}

	/** Same as {@link #getMenuHeaderTable()}, under the name its callers use. */
	public static MenuHeaderTable getInstance() {
		return getMenuHeaderTable();
	}
}
