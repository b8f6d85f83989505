/*
 * Boolean setting "sinli_pvp_3", default true, with no extra flags, labelled by putting the
 * sale-price text for "3" into the "actualizar1" message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class SinliPvp3Param extends Setting {

	public SinliPvp3Param(
		DatabaseSession session
	) {
		super(
			0,
			"sinli_pvp_3",
			Messages.format(
				"actualizar1",
				new String[] {
					Messages.format(
						"precioDeVenta1",
						new String[] {"3"}
					)
				}
			),
			new BooleanValue(true)
		);
	}
}
