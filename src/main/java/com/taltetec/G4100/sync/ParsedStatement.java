package com.taltetec.G4100.sync;

import java.util.Vector;

import com.taltetec.G4100.datetime.CalendarDate;

// ============================================================================
// Extracto bancario leído de un fichero (Q43 u hoja de cálculo)
// ============================================================================
public class ParsedStatement {
	
	public String name;			// Nombre
	public String code;			// Código
	public String reference;
	public CalendarDate issueDate = null;
	public CalendarDate dueDate;
	public Vector lines = new Vector();
	
}
