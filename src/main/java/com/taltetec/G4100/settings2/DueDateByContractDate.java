/*
 * Required boolean setting "vcto_cobro_segun_fecha_contrato", false by default, labelled with the
 * localized "vencimientoCobroSegunFechaContrato" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class DueDateByContractDate extends Setting {
	public DueDateByContractDate(DatabaseSession s) {
		super(0, "vcto_cobro_segun_fecha_contrato",
			Messages.get("vencimientoCobroSegunFechaContrato"), new BooleanValue(false));
		required = true;
	}
}
