/*
 * Settings group titled from Messages, holding one ValueCache descriptor and adding 3 to the
 * inherited defaultIds; it lists no child tables.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class AccountingResultsDefaults extends SettingsGroup {

    public AccountingResultsDefaults(int id) {

        super(Messages.get("resultadosContables"), id);

        keys.add(ValueCache.findDescriptor("resultados_contables_cuenta_anual"));

        defaultIds.add(3);

    }

}
