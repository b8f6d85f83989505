/*
 * Defines the list keyed "ti_formatos_electronicos_pf" with five literal format codes that are
 * shown exactly as written, bypassing Messages; only the title is localized.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class ElectronicFinancialFormatItems extends ListaTipo {
	private ElectronicFinancialFormatItems() {
		super("ti_formatos_electronicos_pf", Messages.get("formatosElectronicosProductoFinanciero"));
		addItem(new TextValue("Q19.44 (B2B)"));
		addItem(new TextValue("Q19.14 (CORE)"));
		addItem(new TextValue("Q19-XML"));
		addItem(new TextValue("Q19-AEB"));
		addItem(new TextValue("Q58"));
	}
	
	/**
	 * Builds a new instance on every call.
	 */
	public static ElectronicFinancialFormatItems getInstance() {
		return new ElectronicFinancialFormatItems();
	}
}
