/*
 * Splits a receipt code at its first B, F and D and checks the last two characters against
 * CodeGenerator.checksum. It returns the section and line as a CalculationResult only when the
 * batch matches and the section is found.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.validation.CodeGenerator;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TableCatalog;
import com.taltetec.G4100.util.CalculationResult;

/**
 * Reads a code with format: Bbatch F file D line, followed by two check
 * characters. Returns null if the code is not valid.
 */
public class ReceiptCodeParser {
	public static CalculationResult parseReceiptCode(DatabaseSession session, long batch, String code) {
		int batchPos = code.indexOf("B");
		int filePos = code.indexOf("F", batchPos + 1);
		int linePos = code.indexOf("D", filePos + 1);
		// B must be the first character, with F and then D after it.
		if (batchPos == 0 && filePos > -1 && linePos > -1) {
			int file = -1;
			long lineId = -1, line = -1;
			try {
				lineId = Long.parseLong(code.substring(batchPos + 1, filePos));
			} catch (Exception ex) {}
			try {
				file = Integer.parseInt(code.substring(filePos + 1, linePos));
			} catch (Exception ex) {}
			try {
				line = Long.parseLong(code.substring(linePos + 1, code.length() - 2));
			} catch (Exception ex) {}
			String check = code.substring(code.length() - 2);
			if (lineId > -1 && file > -1 && line > -1
					&& check.equals(CodeGenerator.checksum(code.substring(0, code.length() - 2)))) {
				if (lineId == batch) {
					Section section = TableCatalog.findRecord(new LongValue(file), session);
					if (section != null) {
						LongValue l = new LongValue(line);
						return new CalculationResult(section, l);
					}
				}
			}
		}
		return null;
	}
}
