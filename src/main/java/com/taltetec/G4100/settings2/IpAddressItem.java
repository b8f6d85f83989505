/*
 * Text setting stored under ip_sutil, labelled IP, with a TextValue default and a 30-character
 * cap.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;

public class IpAddressItem extends Setting {

	public IpAddressItem(DatabaseSession session) {
		super(4, "ip_sutil", "IP", new TextValue(""));
		maxLength = 30;
	}

}
