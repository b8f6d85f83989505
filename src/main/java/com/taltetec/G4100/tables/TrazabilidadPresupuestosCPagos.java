/*
 * Declares a hidden link table between purchase quotes in table 123 and payments in table 79,
 * registered with id 208 and fetched by its getter at 207. defineFields adds the two read-only
 * keys, and addRelations then registers both parent tables as sources. addRelations reads the keys
 * by position, so it relies on defineFields having run first.
 */
package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;

/**
 * Relación entre presupuestos de compras y pagos.
 */
public class TrazabilidadPresupuestosCPagos extends Section {

	public TrazabilidadPresupuestosCPagos(DatabaseSession sesion)
	{
		super(sesion,"trazabilidad_presupuestosC_pagos",Messages.get("presupuestosDeCompras")+" - "+Messages.get("pagos"),false,208L);
		visible=false;
	}
	
	public static TrazabilidadPresupuestosCPagos getTrazabilidadPresupuestosCPagos() {
		return (TrazabilidadPresupuestosCPagos)DatabaseSession.getInstance().sessionHelper.getTable(207);
	}
	
	@Override
	public void defineFields(){
		addItem(new ListField(this,"id_presupuesto",Messages.get("presupuestoDeCompras"),session.sessionHelper.getTable(123)));
		addItem(new ListField(this,"id_pago",Messages.get("pago"),session.sessionHelper.getTable(79)));
		
		this.getItem(0).setReadOnly(true);
		this.getItem(1).setReadOnly(true);
	}
	
	@Override
	public void addRelations() {
		// Both sources share one vector holding both keys. The first source filters on field 0
		// with code 3, and the second on field 1 with code 1.
		Vector v=new Vector();
		v.add(getItem(0));
		v.add(getItem(1));
		addSource(session.sessionHelper.getTable(123),new FilterCondition(getItem(0)),3,v);
		addSource(session.sessionHelper.getTable(79),new FilterCondition(getItem(1)),1,v);
	}
}
