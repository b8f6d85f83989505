/*
 * Declares a hidden link table between purchase quotes in table 123 and records of table 125, with
 * both keys read-only. The constructor registers id 205 and sets visible to false, and the static
 * getter fetches the instance at 204. addRelations is not overridden here.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

public class TrazabilidadPresupuestosCPedidosC extends Section {

	public TrazabilidadPresupuestosCPedidosC(DatabaseSession sesion)
	{
		super(sesion,"trazabilidad_presupuestosC_pedidosC",Messages.get("presupuestosDeCompras")+" - "+Messages.get("pedidosAProveedor"),false,205L);
		visible=false;
	}
	
	public static TrazabilidadPresupuestosCPedidosC getTrazabilidadPresupuestosCPedidosC() {
		return (TrazabilidadPresupuestosCPedidosC)DatabaseSession.getInstance().sessionHelper.getTable(204);
	}
	
	@Override
	public void defineFields(){
		addItem(new ListField(this,"id_presupuesto",Messages.get("presupuestoDeCompras"),session.sessionHelper.getTable(123)));
		addItem(new ListField(this,"id_pedido",Messages.get("pedidoAProveedor"),session.sessionHelper.getTable(125)));
		
		this.getItem(0).setReadOnly(true);
		this.getItem(1).setReadOnly(true);
	}

}
