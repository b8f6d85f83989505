/*
 * Settings group for six TPV payment method slots, tied to the payment method table, with the
 * title built from the formasdePagoPara1 template and the localized TPV word.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.PaymentMethodTable;

public class TpvPaymentMethodsPanel extends SettingsGroup {
	public TpvPaymentMethodsPanel(int firstId) {
		super(Messages.format("formasdePagoPara1", new String[] { Messages.get("TPV") }), firstId);
		// Slots 1 to 6 are appended in ascending order.
		keys.add(ValueCache.findDescriptor("forma_pago_tpv_1"));
		keys.add(ValueCache.findDescriptor("forma_pago_tpv_2"));
		keys.add(ValueCache.findDescriptor("forma_pago_tpv_3"));
		keys.add(ValueCache.findDescriptor("forma_pago_tpv_4"));
		keys.add(ValueCache.findDescriptor("forma_pago_tpv_5"));
		keys.add(ValueCache.findDescriptor("forma_pago_tpv_6"));
		children.add(PaymentMethodTable.getInstance());
	}
}
