/*
 * Builds a SelectionBundle from a folder holding SubCta.dbf and Diario.dbf, each read through
 * FileDialogs.readAccessFile as rows of Value cells. Each account row becomes a code-and-name
 * option, each distinct journal code gets one ItemDefinition, and each journal row becomes a
 * RecordEntry with a side and a signed amount.
 */
package com.taltetec.G4100.a.C.a.exports;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.model2.ItemDefinition;
import com.taltetec.G4100.model2.KeyValueOption;
import com.taltetec.G4100.model2.RecordEntry;
import com.taltetec.G4100.model2.SelectionBundle;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;

import java.io.File;
import java.util.HashSet;
import java.util.Vector;

public class DbfLedgerReader {
	/**
	 * Returns null when the folder is not a directory, when either file is absent, or when reading
	 * fails outside the per-row handling.
	 */
	public static SelectionBundle readDbfFolder(File folder) {
		try {
			if (!folder.isDirectory()) {
				return null;
			}
			File sub = new File(folder, "SubCta.dbf");
			File diario = new File(folder, "Diario.dbf");
			if (!sub.exists() || !diario.exists()) {
				return null;
			}
			int exportpricedecimals = (Integer) ValueCache.getByName("decimales_precios_totales").getValue();
			SelectionBundle result = new SelectionBundle();
			HashSet accountcodesmap = new HashSet();
			Vector accounts = FileDialogs.readAccessFile(sub);
			// The first row holds the column names
			for (int i = 1; i < accounts.size(); i++) {
				Vector entry = (Vector) accounts.get(i);
				result.options.add(new KeyValueOption(((Value) entry.get(0)).asText(), ((Value) entry.get(1)).asText()));
			}
			Vector journals = FileDialogs.readAccessFile(diario);
			for (int i = 1; i < journals.size(); i++) {
				Vector entry = (Vector) journals.get(i);
				try {
					// A row whose cells fail to parse is printed and skipped, so the remaining
					// rows still load.
					long code = Long.parseLong(((Value) entry.get(0)).asText());
					String ref = ((Value) entry.get(2)).asText();
					CalendarDate date2 = new CalendarDate(((Value) entry.get(1)).asText());
					String accountcode = ((Value) entry.get(5)).asText();
					String debeStr = ((Value) entry.get(27)).asText();
					String haberStr = ((Value) entry.get(28)).asText();
					// Only the first row seen for a journal code sets that item's date and
					// account.
					if (!accountcodesmap.contains(code)) {
						accountcodesmap.add(code);
						result.names.add(new ItemDefinition(code, date2, accountcode, ""));
					}
					long disposition;
					DecimalValue importe;
					// A credit cell of exactly "0.00" marks a debit (side 1) that uses the debit
					// amount. Any other text marks a credit (side 2) that is negated, so a credit
					// of 12.50 becomes 12500000 micros, is scaled to the configured decimals, and
					// is then made negative.
					if (haberStr.equals("0.00")) {
						disposition = 1;
						importe = FixedPointMath.fromMicros(Math.round(Double.parseDouble(debeStr) * 1000000), exportpricedecimals);
					} else {
						disposition = 2;
						importe = FixedPointMath.fromMicros(Math.round(Double.parseDouble(haberStr) * 1000000), exportpricedecimals);
						importe.negate();
					}
					RecordEntry pp = new RecordEntry(code, ref, disposition, importe, accountcode);
					result.extras.add(pp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
