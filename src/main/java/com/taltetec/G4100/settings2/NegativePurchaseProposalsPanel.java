/*
 * Settings group for one descriptor about zeroing negative purchase proposals, with no children
 * and the literal 4 added to defaultIds.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class NegativePurchaseProposalsPanel extends SettingsGroup {
	public NegativePurchaseProposalsPanel(int firstId) {
		super(Messages.get("ponerACeroPropuestasDeComprasNegativas"), firstId);
		keys.add(ValueCache.findDescriptor("poner_a_cero_prop_de_compra_nega"));
		defaultIds.add(4);
	}
}
