package com.taltetec.G4100.settings2;

import com.taltetec.G4100.app.values.BooleanValue;
import com.taltetec.G4100.core.db.DatabaseSession;
import com.taltetec.G4100.core.i18n.Messages;

public class DueDateByContractDate extends Setting {
	public DueDateByContractDate(DatabaseSession s) {
		super(0, "vcto_cobro_segun_fecha_contrato",
			Messages.get("vencimientoCobroSegunFechaContrato"), new BooleanValue(false));
		// Marked required even though its default is false, unlike the default-value flags.
		required = true;
	}
}
