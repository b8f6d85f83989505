/*
 * Defines the modelos_347 table, titled with the localized modelos word followed by 347, with
 * name, notes, company, year and type columns; every column but observaciones is read-only.
 * addRelations adds a filter column over registry table 188 with the lineas caption.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

import java.util.GregorianCalendar;

public class Model347 extends AttachmentBaseTable {

	/*
	 * CONSTRUCTOR
	 */

	public Model347(DatabaseSession iDatabaseSession) {
		super(iDatabaseSession, "modelos_347", Messages.get("modelos") + " 347",false,188L);
	}

	/*
	 * STATIC INSTANCE
	 */

	public static Model347 getInstance() {
		return (Model347) DatabaseSession.getInstance().registry.get(187);
	}

	/*
	 * INICIALIZAR
	 */

	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		addField(new ListField(this, "id_empresa", Messages.get("empresa"),Tables.registry.get(86)));
		// The anio default is computed once, when defineFields runs: the current year in the
		// default time zone minus one, so a current year Y gives Y-1.
		addField(new RelationField(this,"anio",Messages.get("anio"),4,new GregorianCalendar().get(GregorianCalendar.YEAR)-1));
		addField(new ListField(this, "tipo", Messages.get("tipo"), Type347Types.create()));
		
		// CONFIGURAR
		
		getItem(0).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(3).setReadOnly(true);
		getItem(4).setReadOnly(true);
	}

	@Override
	public void addRelations() {
		addFilterColumn(new FilterColumn(Tables.registry.get(188),(ListField)Tables.registry.get(188).getItem(0),false,false,true,Messages.get("lineas")));
		super.addRelations();
	}

}
