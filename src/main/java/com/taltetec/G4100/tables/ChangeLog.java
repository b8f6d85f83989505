/*
 * Builds a change-history table beside a given source table, named "rc_" plus the source caption.
 * Each row records a column name with its old and new values, an agent and a timestamp, against a
 * source row and an optional line table and line id.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;

public class ChangeLog extends Section
{
	/**
	 * Table whose rows this history refers to; defineFields reads it for the first column's link
	 * and label.
	 */
	Section source;

	public ChangeLog (Section source)
	{
		super (source.context, "rc_" + source.getCaption(),
			Messages.get("historialDeCambios") + ": " +
			source.getTableName(), false, 0);
		this.source = source;
		// Called here because defineFields reads source, which is only set after super returns;
		// any earlier call would see null.
		defineFields();
	}
	@Override
	public void defineFields()
	{
		addItem (new ListField (this, "id_externo",
			source.getNameByLevel(1), source));
		addItem (new LookupField (this, "tabla_lineas", "", 200));
		addItem (new ListField (this, "id_lineas", "", null));
		addItem (new LookupField (this, "campo", Messages.get("campo"), 200));
		addItem (new TextField(this, "valorAntiguo", Messages.get("valorAntiguo")));
		addItem (new TextField(this, "valorNuevo", Messages.get("valorNuevo")));
		addItem (new ListField (this, "id_agente", Messages.get("agente"),
			Tables.definitions.getTable(67)));
		addItem (new CheckField (this, "fecha", Messages.get("fecha"),
			new DateTime(true)));

		// The two line columns have empty labels and are only made filterable, not read-only.
		getItem(1).setFilterable (true);
		getItem(2).setFilterable (true);

		// Columns 3 to 7, campo through fecha, are read-only; the first three stay editable.
		getItem(3).setReadOnly (true);
		getItem(4).setReadOnly (true);
		getItem(5).setReadOnly (true);
		getItem(6).setReadOnly (true);
		getItem(7).setReadOnly (true);
	}
}
