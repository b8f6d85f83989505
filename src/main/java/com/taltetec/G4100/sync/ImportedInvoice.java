package com.taltetec.G4100.sync;

import java.util.Vector;

import com.taltetec.G4100.datetime.CalendarDate;

// ============================================================================
// Factura importada desde XML
// ============================================================================
public class ImportedInvoice {
	
	public String name;			// Nombre
	public String code;			// Código
	public String reference;
	public CalendarDate issueDate = null;
	public CalendarDate dueDate;
	public Vector lines = new Vector();
	
}
