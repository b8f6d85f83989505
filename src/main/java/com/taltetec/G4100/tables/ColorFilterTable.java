package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;

/**
 * Tabla que almacena los filtros de cada color de tabla
 */
public class ColorFilterTable extends Section
{
	@Override
	public void defineFields()
	{
		addItem(new ListField(this, "id_color_tabla", Messages.get("colorDeTabla"), Tables.DefinitionRegistry.getTable(25)));
		addItem(new LookupField(this, "camino_bd", Messages.get("campo"), 400));
		addItem(new LookupField(this, "cadena_filtro", Messages.get("filtro"), 400));
		addItem(new RelationField(this, "pestana", "O", 2, 1));
		// Index 2 is cadena_filtro in addItem order, so adding a field before it shifts the
		// selection.
		selectedIndex=2;
	}
	
	/**
	 * Constructor
	 * @param session Sesión a la que se asocia
	 */
	public ColorFilterTable(DatabaseSession session)
	{
		super(session, "filtro_colores_tabla", Messages.get("lineasDe1", new String[]{Messages.get("coloresDeTabla")}), false, 27);
		
		// La ocultamos
		visible=false;
		
		checked=true;
	}
	
	/**
	 * Método de acceso a la instancia de la clase
	 * @return Instancia de la clase en la sesión actual del administrador
	 */
	public static ColorFilterTable getInstance()
	{
		// Slot 26 is one below the class key 27 given to super. If that slot holds another table
		// type, the cast throws ClassCastException.
		return (ColorFilterTable)DatabaseSession.getInstance().sessionHelper.getTable(26);
	}
}
