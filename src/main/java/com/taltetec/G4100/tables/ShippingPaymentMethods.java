/*
 * Describes the table linking each shipping method to a payment method with a percentage surcharge
 * and a minimum surcharge. The constructor passes the table name, a combined title and a numeric
 * code to Section, and defineFields adds four fields whose add order fixes the getItem indices
 * used after them.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Clase que gestiona la tabla formas_envio_formas_pago
 */
public class ShippingPaymentMethods extends Section {

	/**
	 * Crea una nueva instancia de ShippingPaymentMethods
	 */
	public ShippingPaymentMethods(DatabaseSession dbSession) {
		super(dbSession, "formas_envio_formas_pago", Messages.get("formasDeEnvio") + " - " + Messages.get("formasDePago"), false, 230L);
	}

	/**
	 * Define los campos de la tabla 
	 */
	@Override
	public void defineFields () {
		addItem(new ListField(this, "id_forma_envio", Messages.get("formaDeEnvio"), Tables.DefinitionRegistry.getSection(175)));
		addItem(new ListField(this, "id_forma_pago", Messages.get("formaDePago"), Tables.DefinitionRegistry.getSection(56)));
		addItem(new NumberField(this, "recargo", "% " +Messages.get("recargo"), 2));
		// The decimal places come from the "decimales_precios_totales" setting, whose value must
		// be an Integer or the cast throws.
		addItem(new DecimalField(this, "recargo_minimo", Messages.get("recargoMinimo"), ((Integer)Tables.settings.get("decimales_precios_totales").getValue()).intValue()));
		// Indices follow the add order: 0 shipping method, 1 payment method, 2 surcharge, 3
		// minimum surcharge.
		getItem(1).setReadOnly(true);
		getItem(0).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(3).setReadOnly(true);
		// Only the two linked methods are marked required here.
		getItem(0).setRequired(true);
		getItem(1).setRequired(true);
	}

}
