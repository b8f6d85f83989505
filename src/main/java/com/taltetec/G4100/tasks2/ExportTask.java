/*
 * A task that queries every record of a section matching the filters and hands them to
 * BatchProcessor. It does this only when refresh is set or the session reports a version of 0 or
 * lower for that section.
 */
package com.taltetec.G4100.tasks2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.sync.BatchProcessor;
import com.taltetec.G4100.tables.Section;

import java.util.Vector;

public class ExportTask extends Task {

	public Section source;
	public Vector filters;
	public boolean refresh;

	public ExportTask(Section section, boolean refresh) {
		this(section, new Vector(), refresh);
	}
	public ExportTask(Section section, Vector filters, boolean refresh) {
		this.source = section;
		this.filters = filters;
		this.refresh = refresh;
		// Raises priority to 1000 from Task's default of 0.
		this.priority = 1000;
	}
	@Override
	public void execute(ProgressDialog progress) {
		if (refresh || DatabaseSession.getInstance().getVersion(source) <= 0) {
			Vector records = DatabaseSession.getMainConnection().queryUnsorted(
					source, filters);
			if (progress != null) {
				// Progress advances by the record count before processing, and only when a dialog
				// was given; a null progress is still passed on to processBatches.
				progress.advance(records.size());
			}
			BatchProcessor.processBatches(source, records, DatabaseSession.getMainConnection(), progress, false);
		}
	}

}
