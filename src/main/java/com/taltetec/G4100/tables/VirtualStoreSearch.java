/*
 * Declares a hidden log of searches made in a virtual store. Each row records the store, the date
 * and time, the term searched, how many results were found, and the person. Every field is marked
 * read-only, and the store is required.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

public class VirtualStoreSearch extends Section {

	public VirtualStoreSearch(DatabaseSession context) {
		super(context,
		"busquedasTV",
		Messages.get("busquedasTiendaVirtual"),
		false,
		231L);
		visible = false;
	}

	@Override
	public void defineFields() {

		addItem(new ListField(this, "id_tienda_virtual", Messages.get("tiendaVirtual"), context.sessionHelper.find(142)));
		addItem(new CheckField(this, "fecha_hora", Messages.get("fecha"), new DateTime(true)));
		addItem(new LookupField(this, "termino_buscado", Messages.get("terminoBuscado"), 100));
		addItem(new RelationField(this, "encontrados", Messages.get("encontrados"), 4));
		addItem(new ListField(this, "id_persona", Messages.get("persona"), context.sessionHelper.find(57)));

		// These indexes follow addItem order: 0 store, 1 date, 2 term, 3 found count, 4 person.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(3).setReadOnly(true);
		getItem(4).setReadOnly(true);

		getItem(0).setRequired(true);

		// This selects the searched-term field, position 2 in addItem order.
		selectedIndex = 2;

	}

}
