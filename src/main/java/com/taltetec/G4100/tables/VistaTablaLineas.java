/*
 * Declares the hidden table of line records for a table view, each holding a reference to table 41
 * followed by nine text, numeric and boolean fields. The constructor registers id 44 with an empty
 * title, sets visible to false and checked to true, and the static getter fetches the instance at
 * 43. defineFields ends by setting selectedIndex to 1.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class VistaTablaLineas extends Section {

	public VistaTablaLineas(DatabaseSession sesion)
	{
		super(sesion,"lineas_vista_tabla","",false,44L);
		visible=false;
		checked=true;
	}

	@Override
	public void defineFields()
	{
		addItem(new ListField(this, "id_vista_tabla", Messages.get("vistaTabla"), session.sessionHelper.getTable(41)));
		// Fields are added in this fixed order, so index 0 is id_vista_tabla and index 1 is
		// camino; the selectedIndex assignment below relies on that order.
		addItem(new LookupField(this, "camino",       Messages.get("nombre"),                                      400));
		addItem(new RelationField(this, "ancho",      Messages.get("ancho"),                                         4));
		addItem(new ReferenceField(this, "derecha",   Messages.get("derecha"),                       new BooleanValue(false)));
		addItem(new LookupField(this,    "caracter",  Messages.get("caracter"),                                        1));
		addItem(new RelationField(this,  "decimales", Messages.get("decimales"),                                       1));
		addItem(new RelationField(this,  "orden",     Messages.get("orden"),                                           1));
		addItem(new LookupField(this,    "pestana",   Messages.get("pestana"),                                        40));
		addItem(new RelationField(this,  "columna",   Messages.get("columna"),                                         2));
		addItem(new RelationField(this,  "fila",      Messages.get("fila"),                                            2));
		// Selects index 1, the camino field, so reordering the addItem calls changes which field
		// is selected.
		this.selectedIndex=1;
	}
	
	public static Section getVistaTablaLineas() {
		// Returns a plain Section; getInstance casts it, so a table of another type stored at 43
		// would fail there with a ClassCastException.
		return DatabaseSession.getInstance().sessionHelper.getTable(43);
	}

	/** Same as {@link #getVistaTablaLineas()}, under the name its callers use. */
	public static VistaTablaLineas getInstance() {
		return (VistaTablaLineas)getVistaTablaLineas();
	}
}
