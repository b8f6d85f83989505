package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.dialog.ProgressDialog;

/**
 * Base of the amortization schedules of the fixed assets, fiscal and accounting: one line per
 * period with 0 the asset (index 183), 1 the date, 2 the amount and 3 whether a journal entry has
 * already posted it. The journal entries point at the lines through their own field (16 fiscal,
 * 17 accounting) and ask for refresh 0 when it changes, which recomputes the posted mark.
 */
public abstract class AmortizationLines extends Section {

	/** The field of the journal entries (index 136) that points at lines of this table. */
	private final int entryField;

	public AmortizationLines(DatabaseSession session, String name, String title, long id, int entryField) {
		super(session, name, title, false, id);
		this.entryField = entryField;
		visible = false;
	}

	@Override
	public void defineFields() {
		addItem(new ListField(this, "id_inmovilizado", Messages.get("inmovilizado"), context.sessionHelper.getComponent(183)));
		addItem(new ImageField(this, "fecha", Messages.get("fecha"), new CalendarDate(false)));
		addItem(new DecimalField(this, "importe", Messages.get("importe"),
				((Integer)ValueCache.getByName("decimales_precios_totales").getValue()).intValue()));
		addItem(new ReferenceField(this, "contabilizada", Messages.get("contabilizada"), new BooleanValue(false)));
		getItem(0).setReadOnly(true);
		getItem(0).setRequired(true);
		// The posted mark is kept by the refresh below, never typed.
		getItem(3).setLocked(true);
		summary = (ListField)getItem(0);
		firstItem = getItem(1);
	}

	/**
	 * Refresh 0 marks as posted the given lines that some journal entry points at, and unmarks
	 * the others, in batches of 1000 ids.
	 */
	@Override
	public void refreshWith(DatabaseSession db, Vector keys, int variable, int step, ProgressDialog progress, ProgressDialog subProgress) {
		super.refreshWith(db, keys, variable, step, progress, subProgress);
		if (variable != 0)
			return;
		Section entries = db.sessionHelper.getComponent(136);
		for (int first = 0; first < keys.size(); first += 1000) {
			Vector batch = new Vector();
			for (int i = first; i < keys.size() && i < first + 1000; i++)
				batch.add(keys.get(i));
			Vector columns = new Vector();
			columns.add(new FilterCondition(entries.getItem(entryField)));
			Vector filters = new Vector();
			filters.add(new FilterNode(new FilterCondition(entries.getItem(entryField)), batch));
			Vector linked = db.queryOrderedFull(entries, columns, filters, 0, null, null, false);
			Vector values = new Vector();
			for (Object key : batch) {
				boolean posted = false;
				for (Object row : linked)
					if (((Value)((Vector)row).firstElement()).equals(key))
						posted = true;
				Vector value = new Vector();
				value.add(new BooleanValue(posted));
				values.add(value);
			}
			Vector posted = new Vector();
			posted.add(getItem(3));
			db.updateAll(this, batch, posted, values);
		}
	}
}
