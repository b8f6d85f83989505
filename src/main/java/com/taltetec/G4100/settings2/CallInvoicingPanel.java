package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.Call;

/**
 * Articles of the call invoices' lines (fee, calls and minutes in and out of hours), the minimum
 * amount to invoice and the default schedule, as call billing (120905) reads them. 101 goes into
 * defaultIds.
 */
public class CallInvoicingPanel extends SettingsGroup {
	public CallInvoicingPanel(int firstId) {
		super(Messages.format("facturacionDe1", new String[] { Messages.get("llamadas") }), firstId);
		keys.add(ValueCache.findDescriptor("llamadas_articulo_cuota"));
		keys.add(ValueCache.findDescriptor("llamadas_articulo_llamada"));
		keys.add(ValueCache.findDescriptor("llamadas_articulo_minuto"));
		keys.add(ValueCache.findDescriptor("llamadas_articulo_llamada_fuera_hora"));
		keys.add(ValueCache.findDescriptor("llamadas_articulo_minuto_fuera_hora"));
		keys.add(ValueCache.findDescriptor("facturas_llamadas_importe_minimo"));
		keys.add(ValueCache.findDescriptor("facturas_llamadas_horario_defecto"));
		defaultIds.add(101);
		children.add(Call.getInstance());
	}
}
