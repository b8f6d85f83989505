package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.datetime.LongValue;

import java.util.Arrays;

/**
 * What a data audit checks: deleted data, repeated codes, repeated fields, traceability, decimals,
 * and each of the 21 accounting checks; exercise limits the audit to one accounting (fiscal year)
 * when set.
 */
public class AuditSettings {
	public boolean deletedData = true;
	public boolean repeatedCodes = true;
	public boolean repeatedFields = true;
	public boolean traceability = true;
	public boolean decimals = true;
	public boolean[] accounting = new boolean[21];
	public LongValue exercise;

	public AuditSettings() {
		Arrays.fill(accounting, true);
	}
}
