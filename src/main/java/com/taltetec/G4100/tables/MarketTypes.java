/*
 * Builds the market-type table: a single name field, image ficheros-generico.png, and one filter
 * column from field 2 of table 59. getInstance returns the session's slot 58.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

public class MarketTypes extends AttachmentBaseTable {

	public MarketTypes(DatabaseSession session) {
		super(session, "tipos_mercados", Messages.format("tiposDe1", new String[] { Messages.get("mercado") }), true, 59L);
		image = "ficheros-generico.png";
	}

	public static MarketTypes getInstance() {
		return (MarketTypes) DatabaseSession.getInstance().tables.get(58);
	}

	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
	}

	@Override
	public void addRelations() {
		// Table 59 is read twice, once as the column's table and once to fetch its field 2.
		addColumn(new FilterColumn(session.tables.get(59), (ListField) session.tables.get(59).getField(2)));
		super.addRelations();
	}
}
