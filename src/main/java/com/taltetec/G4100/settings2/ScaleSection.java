/*
 * Settings group titled with the localized "bascula" text that holds only the "puerto_bascula"
 * descriptor.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class ScaleSection extends SettingsGroup {
	public ScaleSection(int id) {
		super(Messages.get("bascula"), id);
		keys.add(ValueCache.findDescriptor("puerto_bascula"));
	}
}
