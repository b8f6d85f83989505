/*
 * Groups the digits-per-level setting for account codes under a title formatted from the
 * code-structure template, links the accounting and account tables as children, and sets the
 * inherited read-only flag.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.app.text.Messages;

public class AccountCodeStructureSetting extends SettingsGroup {
    public AccountCodeStructureSetting(int id) {
        super(Messages.format("estructuraCodigo1", Messages.get("cuentas")), id);
        keys.add(ValueCache.findDescriptor("digitos_por_nivel_cuentas"));
        children.add(AccountingTable.getInstance());
        children.add(AccountTable.getInstance());
        readOnly=true;
    }
};
