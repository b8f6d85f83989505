/*
 * Holds the settings for posting articles. Each row has a name, notes, a method chosen from
 * ArticleAccountingTypes and four account columns looked up in the table at 133. addRelations
 * links the table at 64 through its field 90, then adds the base relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class ArticleAccountingTable extends AttachmentBaseTable {

	public ArticleAccountingTable(DatabaseSession session) {
		// The label is built by inserting the translated word for articles into the
		// contabilizacionDe1 message pattern.
		super(session, "contabilizacion_articulos", 
				Messages.format("contabilizacionDe1", new String[] {Messages.get("articulos")}),
				true, 275L);
		image = "ficheros-generico.png";
	}

	public static ArticleAccountingTable getInstance() {
		return (ArticleAccountingTable) DatabaseSession.getInstance().baseTables.get(274);
	}
	
	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		addField(new ListField(this, "metodo", Messages.get("metodoDeContabilizacion"), 
				ArticleAccountingTypes.create()));
		// The four account columns share the arguments 15 and 10 and the lookup table at 133. The
		// last two add a translated suffix in parentheses that sets them apart from the first two.
		addField(new LookupField(this, "cuenta_ventas", Messages.format("cuentaDe1", 
					new String[] {Messages.get("ventas")}), 15, 10, Tables.registry.get(133)));
		addField(new LookupField(this, "cuenta_compras", Messages.format("cuentaDe1", 
				new String[] {Messages.get("compras")}), 15, 10, Tables.registry.get(133)));
		addField(new LookupField(this, "cuenta_ventas_negativas", Messages.format("cuentaDe1", 
				new String[] {Messages.get("ventas")}) + " (" + Messages.get("negativo") + ")", 
					15, 10, Tables.registry.get(133)));
		addField(new LookupField(this, "cuenta_compras_positivas", Messages.format("cuentaDe1", 
				new String[] {Messages.get("compras")}) + " (" + Messages.get("negativo") + ")", 
					15, 10, Tables.registry.get(133)));
	}
	
	@Override
	public void addRelations() {
		// Field 90 of the table at 64 must be a ListField for this cast to succeed; the trailing
		// false is passed to FilterColumn as it stands.
		addRelation(new FilterColumn(Tables.registry.get(64), 
				(ListField) Tables.registry.get(64).getField(90), false));
		super.addRelations();
	}
}
