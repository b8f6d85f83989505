/*
 * Settings group for three screen descriptors whose names carry a g4100 prefix (scale, panoramic,
 * touch), with no children and readOnly set.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class ScreenOptionsPanel extends SettingsGroup {
	public ScreenOptionsPanel(int firstId) {
		super(Messages.get("pantalla"), firstId);
		keys.add(ValueCache.findDescriptor("g4100.escala"));
		keys.add(ValueCache.findDescriptor("g4100.panoramica"));
		keys.add(ValueCache.findDescriptor("g4100.tactil"));
		readOnly = true;
	}
}
