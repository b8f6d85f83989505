/*
 * Builds the invoice-type table: a name, an aplazada flag given BooleanValue(false), and print and
 * e-mail format lists both drawn from table 258. addRelations adds a column from field 33 of table
 * 57, lets the base class add its relations, and only then narrows both format lists.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import java.util.Vector;

public class InvoiceTypes extends AttachmentBaseTable {
	
	public InvoiceTypes(DatabaseSession session) {
		super(session, "tipos_factura", Messages.format("tiposDe1", new String[] { Messages.get("factura") }), false, 256L);
	}
	
	public static InvoiceTypes getInstance() {
		return (InvoiceTypes) DatabaseSession.getInstance().tables.get(255);
	}
	
	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new ReferenceField(this, "aplazada", Messages.get("aplazada"), new BooleanValue(false)));
		addField(new ListField(this, "formato_impresion", Messages.get("formatoParaImpresion"), session.tables.get(258)));
		addField(new ListField(this, "formato_email", Messages.get("formatoParaEmail"), session.tables.get(258)));
		selectedIndex = 0;
		// Indices 0 and 1 are the name and aplazada fields by addField order; the two format lists
		// stay editable.
		getField(0).setReadOnly(true);
		getField(1).setReadOnly(true);
	}
	
	@Override
	public void addRelations() {
		addColumn(new FilterColumn(session.tables.get(57), (ListField) session.tables.get(57).getField(33), false));
		super.addRelations();
		// Both format lists only offer formats whose field 2 matches the name of table 98
		Vector items = new Vector();
		// The one-node Vector built here is the same object handed to both setItems calls below,
		// not a copy per field.
		items.add(new FilterNode(new FilterCondition(session.tables.get(258).getField(2)), new TextValue(session.tables.get(98).getName())));
		((ListField) getField(2)).setItems(items);
		((ListField) getField(3)).setItems(items);
	}
}
