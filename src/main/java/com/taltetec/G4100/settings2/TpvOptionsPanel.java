/*
 * Builds the TPV options group with sixteen descriptors covering the cash-sale client, cash box,
 * default screen, ticket selection, stock and information display, printing, rate change,
 * payments, agent change, credit, remarks, article breakdown and variants. It adds no children.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class TpvOptionsPanel extends SettingsGroup {
	public TpvOptionsPanel(int firstId) {
		super(Messages.get("opcionesTPV"), firstId);
		// All sixteen are found by exact name and appended in this order, which is the order they
		// hold in keys.
		keys.add(ValueCache.findDescriptor("cliente_ventas_contado"));
		keys.add(ValueCache.findDescriptor("caja_ventas_tpv"));
		keys.add(ValueCache.findDescriptor("pantalla_tpv_defecto"));
		keys.add(ValueCache.findDescriptor("seleccion_tique_TPV"));
		keys.add(ValueCache.findDescriptor("minificha_en_tpv"));
		keys.add(ValueCache.findDescriptor("existencias_por_almacen_tpv"));
		keys.add(ValueCache.findDescriptor("tpv_informacion_extendida"));
		keys.add(ValueCache.findDescriptor("impresion_automatica_tpv"));
		keys.add(ValueCache.findDescriptor("impresion_en_curso_tpv"));
		keys.add(ValueCache.findDescriptor("cambio_tarifa_tpv"));
		keys.add(ValueCache.findDescriptor("pagos_en_tpv"));
		keys.add(ValueCache.findDescriptor("tpv_cambiar_agente"));
		keys.add(ValueCache.findDescriptor("tpv_credito"));
		keys.add(ValueCache.findDescriptor("pedir_observaciones_tpv"));
		keys.add(ValueCache.findDescriptor("tpv_desglosar_articulos"));
		keys.add(ValueCache.findDescriptor("tpv_usar_variantes"));
	}
}
