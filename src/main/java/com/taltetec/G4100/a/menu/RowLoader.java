/*
 * Fetches the rows of a section that match a given key and feeds them, split column by column,
 * into a ContractSeriesSource panel. Only PublicIncidentNoteTable sources get a fifth column.
 */
package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.editor.ArticleEditor;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.PublicIncidentNoteTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.ui.panels.ContractSeriesSource;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.util.Vector;

/**
 *
 *
 * Class that loads entries and gets the results to re-draw the results table
 *
 *
 */

public class RowLoader {
	ContractSeriesSource model;
	Section source;

	public RowLoader (Section source, ArticleEditor editor) {
		// The flag given to the model matches the extra column that loadRows adds for this table
		// type.
		model = new ContractSeriesSource(source instanceof PublicIncidentNoteTable, editor);
		this.source = source;
	}

	public void loadRows(LongValue key) {
		// Query the database for the entries of the key passed
		Vector filters = new Vector();
		// The selection order fixes the row positions read below: item 2 at 0, item 1 at 1, item 3
		// at 2, the helper at 3 and, where present, item 4 at 4.
		filters.add(new FilterCondition(source.getItem(2)));
		filters.add(new FilterCondition(source.getItem(1)));
		filters.add(new FilterCondition(source.getItem(3)));
		filters.add(new FilterCondition(source.getHelper()));
		if (source instanceof PublicIncidentNoteTable)
			filters.add(new FilterCondition(source.getItem(4)));
		Vector params = new Vector();
		// Only rows whose item 0 equals the given key are returned.
		params.add(new FilterNode(new FilterCondition(source.getItem(0)), key));
		Vector results = DatabaseSession.getInstance().queryFromStart(source, filters, params);

		// Split the result rows into one vector per column for ResultsPanel2
		Vector keys = new Vector();
		Vector dates = new Vector();
		Vector sections = new Vector();
		Vector registers = new Vector();
		Vector vectorTypeTexts = new Vector();
		for (Vector row : (Vector<Vector>) results) {
			keys.add(((ReferenceValue) row.get(0)));
			dates.add(((DateTime) row.get(1)));
			sections.add(((TextValue) row.get(2)));
			registers.add(((LongValue) row.get(3)));
			// For other source types vectorTypeTexts stays empty, while the other four vectors
			// have one entry per row.
			if (source instanceof PublicIncidentNoteTable)
				vectorTypeTexts.add(((BooleanValue) row.get(4)));
		}
		// Load results into the panel
		model.loadEntries(registers, keys, dates, sections, vectorTypeTexts);
	}

	public void refresh() {
		model.clearEntries();
	}

	public WatermarkedPanel getModel() {
		return model;
	}
}
