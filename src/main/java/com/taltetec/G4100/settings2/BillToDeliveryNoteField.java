/*
 * Builds a read-only settings group with the single descriptor for the facturarA field in delivery
 * notes, attached to AlbaranView.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.app.text.Messages;

public class BillToDeliveryNoteField extends SettingsGroup {

	public BillToDeliveryNoteField(int id) {
		super(Messages.format("campo1en2", new String[]{Messages.get("facturarA"), Messages.get("albaranes")}),id);
		keys.add(ValueCache.findDescriptor("campo_facturar_a_en_albaranes"));
		children.add(AlbaranView.getAlbaran());
		readOnly = true;
	}

}
