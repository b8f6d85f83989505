/*
 * Declares a hidden link table pairing an order from table 94 with a record from table 125. Both
 * key fields are read-only, and the constructor sets visible to false after registering id 232.
 * The static getter and getInstance both fetch the instance stored at 231 in the session, so they
 * return the same object.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

public class TrazabilidadPedidosPedidosC extends Section {

	public TrazabilidadPedidosPedidosC(DatabaseSession sesion)
	{
		super(sesion,"trazabilidad_pedidos_pedidosC",Messages.get("pedidos")+" - "+Messages.get("pedidosAProveedor"),false,232L);
		visible=false;
	}
	
	public static TrazabilidadPedidosPedidosC getTrazabilidadPedidosPedidosC() {
		return (TrazabilidadPedidosPedidosC)DatabaseSession.getInstance().sessionHelper.getTable(231);
	}
	
	@Override
	public void defineFields(){
		addItem(new ListField(this,"id_pedido",Messages.get("pedido"),session.sessionHelper.getTable(94)));
		addItem(new ListField(this,"id_pedidoC",Messages.get("pedidoAProveedor"),session.sessionHelper.getTable(125)));
		
		// Index 0 is id_pedido and index 1 is id_pedidoC, in the order they were added.
		this.getItem(0).setReadOnly(true);
		this.getItem(1).setReadOnly(true);
	}

	/** Same as {@link #getTrazabilidadPedidosPedidosC()}, under the name its callers use. */
	public static TrazabilidadPedidosPedidosC getInstance() {
		return getTrazabilidadPedidosPedidosC();
	}
}
