package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Líneas de presupuestos de venta.
 */
public class PresupuestosLineasView extends DocumentLines {

	/** Líneas de presupuestos. */
	public PresupuestosLineasView(DatabaseSession sesion, boolean alt)
	{
		// The id is the lookup index plus one: 92 for index 91, 316 for the alternate index 315.
		super(sesion,"lpresupuestosV",Messages.format("lineasDe1",
				new String[]{Messages.get("presupuestos")}), 1+(alt?315:91), alt);
	}

	@Override
	public void defineFields()
	{
		// The header comes from index 92, or 316 when alt, and must be a DocumentoComercial.
		super.initHeaderFields((DocumentoComercial)(alt?session.sessionHelper.getTable(316):session.sessionHelper.getTable(92)));
		
		addItem(new ReferenceField(this,"trazada",Messages.get("gestionada"),new BooleanValue(false)));
		// Index 20 is trazada only while the inherited fields fill 0 to 19.
		getItem(20).setSortable(false);
	}

	public static PresupuestosLineasView getPresupuestosLineas() {
		return (PresupuestosLineasView)DatabaseSession.getInstance().sessionHelper.getTable(91);
	}
	
	public static PresupuestosLineasView getPresupuestosLineasAlt() {
		return (PresupuestosLineasView)DatabaseSession.getInstance().sessionHelper.getTable(315);
	}
	/** Same as {@link #getPresupuestosLineas()}, under the name its callers use. */
	public static PresupuestosLineasView getInstance() {
		return getPresupuestosLineas();
	}

	/** Same as {@link #getPresupuestosLineas()}, under the name its callers use. */
	public static PresupuestosLineasView getLinesInstance() {
		return getPresupuestosLineas();
	}
}
