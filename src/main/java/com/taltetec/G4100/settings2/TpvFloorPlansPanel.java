/*
 * Settings group for six TPV floor plan descriptors, with no children, defaults or readOnly
 * change.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class TpvFloorPlansPanel extends SettingsGroup {
	public TpvFloorPlansPanel(int firstId) {
		super(Messages.get("planosTPV"), firstId);
		// Plan names run from suffix 1 to 6 and are appended in that order.
		keys.add(ValueCache.findDescriptor("plano_TPV_1"));
		keys.add(ValueCache.findDescriptor("plano_TPV_2"));
		keys.add(ValueCache.findDescriptor("plano_TPV_3"));
		keys.add(ValueCache.findDescriptor("plano_TPV_4"));
		keys.add(ValueCache.findDescriptor("plano_TPV_5"));
		keys.add(ValueCache.findDescriptor("plano_TPV_6"));
	}
}
