/*
 * Defines the lines view of sales invoices on top of DocumentLines, in a normal or alt variant
 * chosen at construction. The alt flag picks the table numbers. The constructor passes 1+97=98 or
 * 1+321=322, the same number defineFields fetches as the header table, while the static getters
 * fetch the view itself at 97 or 321. defineFields appends two fields after the header-derived
 * ones, and addRelations adds three header sources that read fields by position, so the field
 * order must stay in step with those indexes.
 */
package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;

/**
 * Líneas de facturas de venta.
 */
public class FacturasLineasView extends DocumentLines {

	/** Líneas de facturas. */
	public FacturasLineasView(DatabaseSession sesion, boolean alt)
	{
		// The id passed up is the header table's number: 98 normally, 322 when alt.
		super(sesion,"lfacturasV", Messages.format("lineasDe1",
				new String[]{Messages.get("facturas")}), 1+(alt?321:97), alt);
	}

	@Override
	public void defineFields()
	{
		super.initHeaderFields((DocumentoComercial)(alt?session.sessionHelper.getTable(322):session.sessionHelper.getTable(98)));
		
		// tipo de IVA especial
		addItem(new NumberField(this,"tipo_especial",Messages.format("tipo_porcentaje_De1",new String[]{Messages.get("IVAEspecial")}),
					((Integer)session.preferences.getPreference("decimales_porcentaje_iva").getValue()).intValue()));
		addItem(new DecimalField(this, "importe_clasificaciones", Messages.get("importeClasificaciones"),
					((Integer)session.preferences.getPreference("decimales_valores_clasificaciones").getValue()).intValue()));
		// Locks the field at position 21. That position depends on how many fields
		// initHeaderFields adds first, so adding or reordering fields above changes which field is
		// locked.
		getItem(21).setLocked(true);
	}

	@Override
	public void addRelations()
	{
		super.addRelations();
		
		// Each addSource links header through a condition on field 0, with a code (2, 4 or 0) and
		// a Vector of fields in a set order. The third source lists only field 20, so the order of
		// items here must match what each code expects.
		Vector v0=new Vector();
		v0.add(getItem(2));
		v0.add(getItem(3));
		v0.add(getItem(6));
		v0.add(getItem(4));
		v0.add(getItem(5));
		v0.add(getItem(0));
		addSource(header,new FilterCondition(getItem(0)),2,v0);

		v0=new Vector();
		v0.add(getItem(2));
		v0.add(getItem(13));
		v0.add(getItem(3));
		v0.add(getItem(4));
		v0.add(getItem(5));
		v0.add(getItem(6));
		v0.add(getItem(1));
		v0.add(getItem(0));
		addSource(header,new FilterCondition(getItem(0)),4,v0);

		v0=new Vector();
		v0.add(getItem(20));
		addSource(header,new FilterCondition(getItem(0)),0,v0);
	}

	public static FacturasLineasView getFacturasLineas() {
		// Fetches the normal variant; the alt variant sits at 321.
		return (FacturasLineasView)DatabaseSession.getInstance().sessionHelper.getTable(97);
	}
	public static FacturasLineasView getFacturasLineasAlt() {
		return (FacturasLineasView)DatabaseSession.getInstance().sessionHelper.getTable(321);
	}

	/** Same as {@link #getFacturasLineas()}, under the name its callers use. */
	public static FacturasLineasView getInstance() {
		return getFacturasLineas();
	}

	/** Same as {@link #getFacturasLineas()}, under the name its callers use. */
	public static FacturasLineasView getLinesInstance() {
		return getFacturasLineas();
	}

	/** Same as {@link #getFacturasLineas()}, under the name its callers use. */
	public static FacturasLineasView getTable() {
		return getFacturasLineas();
	}
}
