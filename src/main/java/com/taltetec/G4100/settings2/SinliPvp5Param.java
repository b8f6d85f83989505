/*
 * Boolean setting "sinli_pvp_5", default true, with no extra flags, labelled by putting the
 * sale-price text for "5" into the "actualizar1" message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class SinliPvp5Param extends Setting {

	public SinliPvp5Param(
		DatabaseSession session
	) {
		super(
			0,
			"sinli_pvp_5",
			Messages.format(
				"actualizar1",
				new String[] {
					Messages.format(
						"precioDeVenta1",
						new String[] {"5"}
					)
				}
			),
			new BooleanValue(true)
		);
	}
}
