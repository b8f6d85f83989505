/*
 * Imports purchases and items from one remote feed, using a single fixed column definition for the
 * flags, the purchase import and the item lookup. The definition string is written out three
 * times, so a column change must be made in every copy to keep the flags and the parsed columns in
 * step.
 */
package com.taltetec.G4100.catalog;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.importing.ImportBatch;
import com.taltetec.G4100.catalog.ImportOptions;
import com.taltetec.G4100.datetime.LongValue;

import java.util.Vector;

public class MylarExporter extends PurchaseImporter {

	public MylarExporter(DatabaseSession database, LongValue accountHeaderKey) {
		super(database, accountHeaderKey);
	}

	@Override
	public ImportOptions createResult() {
		return parseFlags(("1;\"rpro,desc,rfab,,prec,stoc"));
	}

	@Override
	public ImportBatch getFilter() {
		return importPurchases(
				"http://www.mylar.es/modules/pi_export/pi_export-cron.php?key=YOUR_API_KEY&id=16&eco=0",
				"1;\"" + "rpro,desc,rfab,,prec,stoc");
	}

	@Override
	public Vector queryRows(Vector sought) {
		return importItems("http://www.mylar.es/modules/pi_export/pi_export-cron.php?key=YOUR_API_KEY&id=16&eco=0",
				"1;\"rpro,desc,rfab,,prec,stoc", sought);
	}

}
