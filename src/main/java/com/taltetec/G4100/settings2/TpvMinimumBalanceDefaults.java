/*
 * Settings group titled from Messages with a single ValueCache descriptor and no children or
 * default ids.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class TpvMinimumBalanceDefaults extends SettingsGroup {

    public TpvMinimumBalanceDefaults(int id) {

        super(Messages.get("saldoAMantenerEnTPV"), id);

        keys.add(ValueCache.findDescriptor("saldo_a_mantener_en_tpv"));

    }

}
