/*
 * Dates, start and end references and description copied into each payment; an empty description
 * makes the threads build one.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.ReferenceValue;

public class InvoiceParams {
	public int count;
	public CalendarDate paymentDate;
	public CalendarDate paymentDueDate;
	public ReferenceValue start;
	public ReferenceValue end;
	public String description;
}
