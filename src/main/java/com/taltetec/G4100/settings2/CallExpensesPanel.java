/*
 * Settings group for the call expense descriptors, tied to the call table, with the literal 102
 * added to defaultIds.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.Call;

public class CallExpensesPanel extends SettingsGroup {
	public CallExpensesPanel(int firstId) {
		// The title comes from a format template with one argument, the localized word for calls,
		// inserted into it.
		super(Messages.format("gastosDe1", new String[] { Messages.get("llamadas") }), firstId);
		keys.add(ValueCache.findDescriptor("llamadas_categoria_gasto"));
		keys.add(ValueCache.findDescriptor("llamadas_concepto_minuto"));
		keys.add(ValueCache.findDescriptor("llamadas_concepto_minuto_fuera_hora"));
		keys.add(ValueCache.findDescriptor("gastos_llamadas_horario_defecto"));
		defaultIds.add(102);
		children.add(Call.getInstance());
	}
}
