/*
 * Defines a cart table that links a virtual shop, a person, an article and a finish, with a
 * quantity, a price and a date. Only the finish stays editable.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.tables.Tables;
import com.taltetec.G4100.app.text.Messages;

public class CartTable extends Section{

	public CartTable(DatabaseSession session){
		super(session,"carrito",Messages.get("carrito"),false,287L);
	}	

	public static CartTable getInstance(){
		return (CartTable)DatabaseSession.getInstance().sessionHelper.getTable(286);
	}
	
	@Override
	public void defineFields(){
		addItem(new ListField(this,"id_tienda",Messages.get("tiendaVirtual"),Tables.DefinitionRegistry.getTable(142)));
		addItem(new ListField(this,"id_persona",Messages.get("persona"),Tables.DefinitionRegistry.getTable(57)));
		addItem(new ListField(this,"id_articulo",Messages.get("articulo"),Tables.DefinitionRegistry.getTable(64)));
		addItem(new ListField(this,"id_acabado",Messages.get("acabado"),Tables.DefinitionRegistry.getTable(116)));
		// The quantity and price take their decimal places from the sales settings. Each setting
		// must exist and hold an IntValue, or the cast or the getInteger() call fails while the
		// fields are defined.
		addItem(new DecimalField(this,"cantidad",Messages.get("cantidad"),((IntValue)Tables.settings.lookup("decimales_cantidades_ventas")).getInteger().intValue()));
		addItem(new DecimalField(this,"precio",Messages.get("precio"),((IntValue)Tables.settings.lookup("decimales_precios_ventas")).getInteger().intValue()));
		addItem(new CheckField(this,"fecha",Messages.get("fecha"),new DateTime(true)));
		// Index 3 (id_acabado) is skipped, so it is the one field left editable.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(4).setReadOnly(true);
		getItem(5).setReadOnly(true);
		getItem(6).setReadOnly(true);
	}

}
