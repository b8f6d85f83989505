package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Tabla enlaces_ayuda
 * Detalles de la clase enlaces_ayuda (enlaces de ayuda).
 */
public class HelpLinkTable extends Section {

/**
 * Constructor.
 */
public HelpLinkTable(DatabaseSession session) {
	// The getter uses registry index 365, one below this id.
	super(session, "enlaces_ayuda", Messages.get("enlace") + " " + Messages.get("ayuda"), false, 366);

	// This table will not be displayed.
	visible = false;
	loaded = true;
}

/**
 * Returns the registered instance of this table.
 */
public static HelpLinkTable getHelpLinkTable() {

	// Throws ClassCastException if the registry entry at this index is not a HelpLinkTable.
	return (HelpLinkTable) DatabaseSession.getInstance().sessionHelper.get(365);
}

/**
 * Both padre and hija refer to the same definition entry. Item indices below follow the order of
 * addItem.
 */
@Override
public void defineFields() {

	// It generates the list of fields.
	addItem(new ListField(this, "padre", Messages.get("padre"), Tables.DefinitionRegistry.get(360)));
	addItem(new ListField(this, "hija", Messages.get("hijos"), Tables.DefinitionRegistry.get(360)));
	addItem(new LookupField(this, "texto", Messages.get("texto"), 100));
	addItem(new RelationField(this, "prioridad", Messages.get("prioridad"), 3));

	// Non-editable fields.
	getItem(0).setReadOnly(true);
	getItem(1).setReadOnly(true);
	getItem(2).setReadOnly(true);
	// All four fields end up read-only.
	getItem(3).setReadOnly(true);
}

	/** Same as {@link #getHelpLinkTable()}, under the name its callers use. */
	public static HelpLinkTable getInstance() {
		return getHelpLinkTable();
	}
}
