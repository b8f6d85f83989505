/*
 * Declares a hidden link table between sales quotes in table 92 and collections in table 76,
 * registered with id 200 and fetched by its getter at 199. defineFields adds the two read-only
 * keys. addRelations registers each parent as a source, reading the keys by position, so it relies
 * on defineFields having run first.
 */
package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;

/**
 * Relación entre cobros y presupuestos.
 */
public class TrazabilidadPresupuestosCobros extends Section {

	public TrazabilidadPresupuestosCobros(DatabaseSession sesion)
	{
		super(sesion,"trazabilidad_presupuestos_cobros",Messages.get("presupuestos")+" - "+Messages.get("cobros"),false,200L);
		visible=false;
	}
	
	public static TrazabilidadPresupuestosCobros getTrazabilidadPresupuestosCobros() {
		return (TrazabilidadPresupuestosCobros)DatabaseSession.getInstance().sessionHelper.getTable(199);
	}
	
	@Override
	public void defineFields(){
		addItem(new ListField(this,"id_presupuesto",Messages.get("presupuesto"),session.sessionHelper.getTable(92)));
		addItem(new ListField(this,"id_cobro",Messages.get("cobro"),session.sessionHelper.getTable(76)));
		
		this.getItem(0).setReadOnly(true);
		this.getItem(1).setReadOnly(true);
	}
	
	@Override
	public void addRelations() {
		// The one vector holding both keys goes to both addSource calls: table 92 through field 0
		// with code 3, and table 76 through field 1 with code 1. This is the same pattern as the
		// purchase-quote payment link.
		Vector v=new Vector();
		v.add(getItem(0));
		v.add(getItem(1));
		addSource(session.sessionHelper.getTable(92),new FilterCondition(getItem(0)),3,v);
		addSource(session.sessionHelper.getTable(76),new FilterCondition(getItem(1)),1,v);
	}
	
}
