package com.taltetec.G4100.compile;

/**
 * The codes under which a stored filter keeps a relative date (the presets of DatePresetPanel):
 * a token such as "+1m" stands for "a month from the day the filter runs", and FormulaBuilder
 * turns it back into a date. Index 0 is no preset; the indexes follow DatePresetPanel's.
 */
public class DatePresetCodes {

	/** Code of each preset index: now, +1 day, +1 week, +1 month, +6 months, +1 year, the same back, today. */
	static final String[] CODES = { "", "ahora", "+1d", "+1s", "+1m", "+6m", "+1a", "-1d", "-1s", "-1m", "-6m", "-1a", "hoy" };

	/** The code stored for a preset index; empty for 0 or an index that has no preset. */
	public static String toCode(int index) {
		return index > 0 && index < CODES.length ? CODES[index] : "";
	}

	/** The preset index a stored code stands for, or -1 when the text is not a code. */
	public static int indexOf(String code) {
		if (code == null || code.isEmpty()) return -1;
		for (int i = 1; i < CODES.length; i++)
			if (CODES[i].equals(code.trim())) return i;
		return -1;
	}
}
