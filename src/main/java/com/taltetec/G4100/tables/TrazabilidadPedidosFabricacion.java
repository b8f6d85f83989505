/*
 * Declares a hidden link table pairing an order from table 94 with a record from table 169, with
 * both fields read-only. The constructor registers it with id 233 and sets visible to false, while
 * the static getter fetches it from the session at 232. It does not override addRelations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

public class TrazabilidadPedidosFabricacion extends Section {

	public TrazabilidadPedidosFabricacion(DatabaseSession sesion)
	{
		super(sesion,"trazabilidad_pedidos_fabricacion",Messages.get("pedidos")+" - "+Messages.get("fabricacion"),false,233L);
		visible=false;
	}
	
	public static TrazabilidadPedidosFabricacion getTrazabilidadPedidosFabricacion() {
		return (TrazabilidadPedidosFabricacion)DatabaseSession.getInstance().sessionHelper.getTable(232);
	}
	
	@Override
	public void defineFields(){
		addItem(new ListField(this,"id_pedido",Messages.get("pedido"),session.sessionHelper.getTable(94)));
		addItem(new ListField(this,"id_fabricacion",Messages.get("pedidoAProveedor"),session.sessionHelper.getTable(169)));
		
		this.getItem(0).setReadOnly(true);
		this.getItem(1).setReadOnly(true);
	}

}
