/*
 * Defines the lines view of orders over DocumentLines, in a normal or alt variant. The alt flag
 * picks the numbers: the constructor passes 94 or 318, and defineFields uses that same number to
 * fetch the header table, while the getters fetch the view at 93 or 317. Two boolean reference
 * fields, false by default, are appended after the header fields and excluded from sorting.
 * addRelations then links the header to field 0 and those two flags.
 */
package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;

/**
 * Líneas de pedidos.
 */
public class PedidosLineasView extends DocumentLines {

	/** Líneas de pedidos. */
	public PedidosLineasView(DatabaseSession sesion, boolean alt)
	{
		super(sesion,"lpedidosV",Messages.format("lineasDe1",
				new String[]{Messages.get("pedidos")}), 1+(alt?317:93), alt);
	}

	@Override
	public void defineFields()
	{
		super.initHeaderFields((DocumentoComercial)(alt?session.sessionHelper.getTable(318):session.sessionHelper.getTable(94)));
		
		addItem(new ReferenceField(this,"trazada",Messages.get("gestionada"),new BooleanValue(false)));
		addItem(new ReferenceField(this,"preparada",Messages.get("preparada"),new BooleanValue(false)));
		// Indexes 20 and 21 are the two fields just added, provided initHeaderFields adds exactly
		// twenty fields before them.
		getItem(20).setSortable(false);
		getItem(21).setSortable(false);
	}

	public static PedidosLineasView getPedidosLineas() {
		return (PedidosLineasView)DatabaseSession.getInstance().sessionHelper.getTable(93);
	}
	public static PedidosLineasView getPedidosLineasAlt() {
		return (PedidosLineasView)DatabaseSession.getInstance().sessionHelper.getTable(317);
	}

	@Override
	public void addRelations()
	{
		super.addRelations();
		
		// The vector lists field 0 first, then the two appended flags; addSource links them to the
		// header with code 1 through a condition on field 0.
		Vector v0=new Vector();
		v0.add(getItem(0));
		v0.add(getItem(20));
		v0.add(getItem(21));
		addSource(header,new FilterCondition(getItem(0)),1,v0);
	}
	/** Same as {@link #getPedidosLineas()}, under the name its callers use. */
	public static PedidosLineasView getInstance() {
		return getPedidosLineas();
	}

	/** Same as {@link #getPedidosLineas()}, under the name its callers use. */
	public static PedidosLineasView getLinesInstance() {
		return getPedidosLineas();
	}
}
