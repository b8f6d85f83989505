/*
 * Defines the mercados table with name, observations, type, priority, activity start date and
 * free-text notes columns, the first and third read-only. addRelations adds six filter columns
 * over other registry tables: three carry localized labels (actividades, competencias, campanas),
 * three pass false instead, and the base relations run last.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class Markets extends AttachmentBaseTable {

	/*
	 * CONSTRUCTOR
	 */

	public Markets(DatabaseSession iDatabaseSession) {
		super(iDatabaseSession, "mercados", Messages.get("mercados"), true, 60L);
	}

	/*
	 * STATIC INSTANCE
	 */

	public static Markets getInstance() {
		return (Markets) DatabaseSession.getInstance().registry.get(59);
	}

	/*
	 * INITIALIZE
	 */

	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		// Choices come from registry table 58; this is item 2, made read-only below.
		addField(new ListField(this, "id_tipo", Messages.get("tipo"), Tables.registry.get(58)));
		addField(new RelationField(this, "prioridad", Messages.get("prioridad"), 2));
		addField(new ImageField(this, "fecha_inicio_actividad", Messages.get("fechaInicioActividad"), new CalendarDate(false)));
		addField(new TextField(this, "notas", Messages.get("notas")));

		// Counting fields in addField order, items 0 and 2 are nombre and id_tipo; the other
		// columns stay editable.
		getItem(0).setReadOnly(true);
		getItem(2).setReadOnly(true);
	}

	@Override
	public void addRelations() {
		// Each filter column takes a ListField from the other table by position and casts it, so
		// the cast fails if that item is a different field type.
		addFilterColumn(new FilterColumn(Tables.registry.get(65),(ListField)Tables.registry.get(65).getItem(0),Messages.get("actividades")));
		addFilterColumn(new FilterColumn(Tables.registry.get(66),(ListField)Tables.registry.get(66).getItem(0),Messages.get("competencias")));
		addFilterColumn(new FilterColumn(Tables.registry.get(62),(ListField)Tables.registry.get(62).getItem(1),Messages.get("campanas")));
		addFilterColumn(new FilterColumn(Tables.registry.get(154),(ListField)Tables.registry.get(154).getItem(3),false));
		addFilterColumn(new FilterColumn(Tables.registry.get(173),(ListField)Tables.registry.get(173).getItem(5),false));
		addFilterColumn(new FilterColumn(Tables.registry.get(333),(ListField)Tables.registry.get(333).getItem(1),false));
		
		super.addRelations();
	}

}
