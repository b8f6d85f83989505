/*
 * Declares a hidden link table between quotes in table 92 and orders in table 94, with both keys
 * read-only. The constructor registers id 197 and sets visible to false, and the static getter
 * fetches the instance at 196. Unlike the quote-collection link, it does not override
 * addRelations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Relacion entre presupuesto y pedidos.
 */
public class TrazabilidadPresupuestosPedidos extends Section {

	public TrazabilidadPresupuestosPedidos(DatabaseSession sesion)
	{
		super(sesion,"trazabilidad_presupuestos_pedidos",Messages.get("presupuestos")+" - "+Messages.get("pedidos"),false,197L);
		visible=false;
	}
	
	public static TrazabilidadPresupuestosPedidos getTrazabilidadPresupuestosPedidos() {
		return (TrazabilidadPresupuestosPedidos)DatabaseSession.getInstance().sessionHelper.getTable(196);
	}
	
	@Override
	public void defineFields(){
		addItem(new ListField(this,"id_presupuesto",Messages.get("presupuesto"),session.sessionHelper.getTable(92)));
		addItem(new ListField(this,"id_pedido",Messages.get("pedido"),session.sessionHelper.getTable(94)));

		this.getItem(0).setReadOnly(true);
		this.getItem(1).setReadOnly(true);
	}
}
