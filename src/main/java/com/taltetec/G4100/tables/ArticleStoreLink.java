/*
 * Declares a link table with three fields: two list fields that point at sections found in the
 * session helper, and a lookup field for a reference. Every field is marked read-only once it is
 * added.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.app.text.Messages;

public class ArticleStoreLink extends Section {

	/**
	 * These indexes are positions in addItem order in defineFields, so reordering those calls
	 * means changing these too.
	 */
	public static int articleColumn = 0;
	public static int storeColumn = 1;
	public static int referenceColumn = 2;

	public ArticleStoreLink(DatabaseSession context) {
		super(context, "articulos_tiendasvirtuales", Messages.get("articulos") + " - " + Messages.get("tiendasVirtuales"), false, 285L);
	}

	@Override
	public void defineFields() {

		addItem(new ListField(this, "id_articulo", Messages.get("articulo"), context.sessionHelper.find(64)));
		addItem(new ListField(this, "id_tienda_virtual", Messages.get("tiendaVirtual"), context.sessionHelper.find(142)));
		addItem(new LookupField(this, "referencia", Messages.get("referencia"), 60));

		getItem(articleColumn).setReadOnly(true);
		getItem(storeColumn).setReadOnly(true);
		getItem(referenceColumn).setReadOnly(true);

	}

	/**
	 * Looks the shared table up in the current session's helper instead of building a new one.
	 */
	public static ArticleStoreLink instance() {
		return (ArticleStoreLink) DatabaseSession.getInstance().sessionHelper.find(284);
	}

}
