/*
 * Defines a hidden table of classification results for delivery note headers (table 96) and
 * classifications (table 254), holding a decimal sum and a decimal value. Every field is locked
 * and read-only, and the sum and value are also set unique.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.tables.Tables;
import com.taltetec.G4100.app.text.Messages;

public class DeliveryNoteClassificationsTable extends Section{

	public DeliveryNoteClassificationsTable(DatabaseSession session){
		super(session,"clasificaciones_albaranes",Messages.format("clasificacionesDe1",new String[]{Messages.get("albaranes")}),false,46L);
		visible=false;
	}	

	public static DeliveryNoteClassificationsTable getInstance(){
		return (DeliveryNoteClassificationsTable)DatabaseSession.getInstance().sessionHelper.getTable(45);
	}
	
	@Override
	public void defineFields(){
		// The sum takes the largest of the sales quantity, unit and article weight decimal places,
		// so settings of 2, 0 and 3 give 3. Each setting must hold an Integer, or the cast fails.
		int decimals=Math.max(Math.max(((Integer)Tables.settings.lookup("decimales_cantidades_ventas").getValue()).intValue(),((Integer)Tables.settings.lookup("decimales_unidades").getValue()).intValue()),((Integer)Tables.settings.lookup("peso_articulos_decimales").getValue()).intValue());
		addItem(new ListField(this,"documento",Messages.get("cabecera"),Tables.DefinitionRegistry.getTable(96)));
		addItem(new ListField(this,"clasificacion",Messages.get("clasificacion"),Tables.DefinitionRegistry.getTable(254)));
		addItem(new DecimalField(this,"suma",Messages.get("suma"),decimals));
		// The value takes its decimal places from its own setting, independent of the sum.
		addItem(new DecimalField(this,"valor",Messages.get("valor"),((Integer)Tables.settings.lookup("decimales_valores_clasificaciones").getValue()).intValue()));
		getItem(0).setLocked(true);
		getItem(1).setLocked(true);
		getItem(2).setLocked(true);
		getItem(3).setLocked(true);
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(3).setReadOnly(true);
		getItem(2).setUnique(true);
		getItem(3).setUnique(true);
	}

}
