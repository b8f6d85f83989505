/*
 * Plain holder of twelve public, mutable profile fields, each null until a caller assigns it; it
 * has no behavior, so any checking or defaulting is done by the code that reads or fills it.
 */
package com.taltetec.G4100.core.profile;

import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.ReferenceValue;

public class ProfileSettings {

	public ReferenceValue header = null;
	public CurrencyValue layout = null;
	public DecimalValue leftColumn = null;
	public DecimalValue packageUnits = null;
	public String title = null;
	public String subtitle = null;
	public String footer = null;
	public CalendarDate leftBorder = null;
	public CalendarDate manufactureDate = null;
	public DecimalValue totalColumn = null;
	public String note = null;
	public ReferenceValue footerLine = null;
}
