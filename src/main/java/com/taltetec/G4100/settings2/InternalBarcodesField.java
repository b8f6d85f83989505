/*
 * Builds a settings group that uses the internal barcode table as its form instead of keys and
 * children.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.tables.InternalBarcodeTable;
import com.taltetec.G4100.app.text.Messages;

public class InternalBarcodesField extends SettingsGroup {

	public InternalBarcodesField(int id) {
		super(Messages.get("codigosDeBarrasInternos"),id);
		form = InternalBarcodeTable.getInstance();
	}

}
