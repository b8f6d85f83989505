package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;

/**
 * Líneas de albaranes de venta (lookup index 95, or 319 for the archived set). Besides the
 * inherited line fields 0 to 19 it holds the invoiced mark (20), which AlbaranView counts to set
 * the traceability situation of the note, and the percentage (21) that scales the line amount
 * when the note is commissionable.
 */
public class DeliveryNoteLines extends DocumentLines {

	/** Líneas de albaranes; alt selects the archived copy of the table. */
	public DeliveryNoteLines(DatabaseSession sesion, boolean alt)
	{
		// The id is the lookup index plus one: 96 for index 95, 320 for the alternate index 319.
		super(sesion,"lalbaranesV",Messages.format("lineasDe1",
				new String[]{Messages.get("albaranes")}), 1+(alt?319:95), alt);
	}

	@Override
	public void defineFields()
	{
		// The header is the delivery note table at index 96, or 320 when alt.
		super.initHeaderFields((DocumentoComercial)context.sessionHelper.getComponent(alt?320:96));

		addItem(new ReferenceField(this,"trazada",Messages.get("gestionada"),new BooleanValue(false)));
		addItem(new NumberField(this,"porcentaje",Messages.get("porcentaje"),
				((Integer)ValueCache.getByName("decimales_porcentaje_iva").getValue()).intValue()));
		getItem(20).setSortable(false);
	}

	/**
	 * Registers the header refreshes fed by the lines: variable 1 recounts the marked lines into
	 * the traceability situation, variable 2 recomputes the classifications from quantity,
	 * amount, price, note and article.
	 */
	@Override
	public void addRelations()
	{
		super.addRelations();

		Vector v0=new Vector();
		v0.add(getItem(0));
		v0.add(getItem(20));
		addSource(header,new FilterCondition(getItem(0)),1,v0);

		v0=new Vector();
		v0.add(getItem(2));
		v0.add(getItem(13));
		v0.add(getItem(7));
		v0.add(getItem(0));
		v0.add(getItem(1));
		addSource(header,new FilterCondition(getItem(0)),2,v0);

		// The article's stock (0) and last movement date (1) follow its delivered lines, as the
		// document generator refreshes them itself after writing lines with the refreshes off.
		DocumentLines.followArticle(this, 2, 1, 2, 8, 9);
	}

	/** The delivery note lines at index 95. */
	public static DeliveryNoteLines getInstance() {
		return (DeliveryNoteLines)DatabaseSession.getInstance().sessionHelper.getComponent(95);
	}

	/** Same as {@link #getInstance()}: the lines of current delivery notes. */
	public static DeliveryNoteLines getStandardInstance() {
		return getInstance();
	}

	/** Same as {@link #getInstance()}, under the name the data importer uses. */
	public static DeliveryNoteLines getTable() {
		return getInstance();
	}

	/** Same as {@link #getInstance()}, under the name the line listings menu uses. */
	public static DeliveryNoteLines getLinesInstance() {
		return getInstance();
	}

	/** The archived delivery note lines at index 319. */
	public static DeliveryNoteLines getAlternateInstance() {
		return (DeliveryNoteLines)DatabaseSession.getInstance().sessionHelper.getComponent(319);
	}
}
