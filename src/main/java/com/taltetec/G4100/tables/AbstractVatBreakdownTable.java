package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.NumberField;

/**
 * Esta clase es la base para el resto de tablas de desgloses de base imponible, impuesto,
 * recargo de equivalencia y sus respectivos tipos de las cabeceras de documentos.
 */
public abstract class AbstractVatBreakdownTable extends Section
{
	/**
	 * Cabecera a la que se relaciona
	 */
	SalesDocument header;
	
	/**
	 * Prepara la estructura básica de la clase
	 * @param header Cabecera a la que se une
	 */
	public void defineHeaderColumns(SalesDocument header)
	{
		// Guardamos la cabecera a la que se conecta
		this.header=header;
		
		// Generamos los campos específicos de esta tabla
		addItem(new ListField(this, "id_documento", Messages.get("cabecera"), header));
		// Decimal places are read from settings when the fields are defined. Each value must be an
		// Integer, or the cast throws ClassCastException. A null value throws NullPointerException
		// on intValue.
		addItem(new NumberField(this, "tipo", Messages.get("tipo_porcentaje"), 
			  ((Integer)Tables.settings.getParameter("decimales_porcentaje_iva").getValue()).intValue()
		));
		addItem(new DecimalField(this, "base", Messages.get("base"), 
			  ((Integer)Tables.settings.getParameter("decimales_precios_totales").getValue()).intValue()
		));
		addItem(new DecimalField(this, "iva", Messages.get("IVA"), 
			  ((Integer)Tables.settings.getParameter("decimales_precios_totales").getValue()).intValue()
		));
		addItem(new DecimalField(this, "tipo_recargo", "% " + Messages.get("recargo"), 
			  ((Integer)Tables.settings.getParameter("decimales_recargos_equivalencia").getValue()).intValue()
		));
		addItem(new DecimalField(this, "recargo", Messages.get("recargo"), 
			  ((Integer)Tables.settings.getParameter("decimales_precios_totales").getValue()).intValue()
		));
		// In addItem order the items are 1 tipo, 2 base, 3 iva, 4 tipo_recargo and 5 recargo. All
		// five are locked. Tipo, base and iva are read-only, and base, iva and recargo are unique.
		// Item 0, the document link, gets none of these.
		getItem(1).setLocked(true);
		getItem(3).setLocked(true);
		getItem(2).setLocked(true);
		getItem(4).setLocked(true);
		getItem(5).setLocked(true);
		getItem(1).setReadOnly(true);
		getItem(3).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(3).setUnique(true);
		getItem(2).setUnique(true);
		getItem(5).setUnique(true);
	}
	
	/**
	 * Constructor de la clase.
	 * 
	 * @param session Sesión a la que se asocia la tabla
	 * @param name Nombre de la tabla
	 * @param tableLabel Rótulo de la tabla
	 * @param classId Clave de la clase para la que se genera
	 */
	public AbstractVatBreakdownTable(DatabaseSession session, String name, String tableLabel, long classId)
	{
		super(session, name, tableLabel, false, classId);
		
		// La ocultamos
		visible=false;
	}

	/** getItem(int) under the name the purchase documents use for breakdown fields. */
	public com.taltetec.G4100.field.Field getTotalField(int index)
	{
		return getItem(index);
	}
}
