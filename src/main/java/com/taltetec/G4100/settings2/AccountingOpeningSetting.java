/*
 * Groups the opening debit and credit settings for accounting under a localized title, links the
 * accounting table as its only child, and adds 3 to the group's default ids.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.app.text.Messages;

public class AccountingOpeningSetting extends SettingsGroup {
    public AccountingOpeningSetting(int id) {
        super(Messages.get("aperturaDeContabilidad"), id);
        keys.add(ValueCache.findDescriptor("apertura_debe"));
        keys.add(ValueCache.findDescriptor("apertura_haber"));
        children.add(AccountingTable.getInstance());
        defaultIds.add(3);
    }
};
