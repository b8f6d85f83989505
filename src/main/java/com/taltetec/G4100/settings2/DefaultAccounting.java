/*
 * Builds the settings group for default accounting data. It holds one value-cache descriptor, the
 * four tables every accounting group here registers, and three default ids.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.app.text.Messages;

/**
 * Datos contables por defecto.
 */
public class DefaultAccounting extends SettingsGroup
{
  public DefaultAccounting(int permissionRequired)
  {
    super(Messages.get("contabilidadPorDefecto"), permissionRequired);

    this.keys.add(ValueCache.findDescriptor("contabilidad_por_defecto"));

    this.children.add(AccountingTable.getInstance());
    this.children.add(AccountTable.getInstance());
    this.children.add(JournalEntries.getInstance());
    this.children.add(ConceptTable.getInstance());

    // The ids are added as 3, 8, 5, in that order and not sorted. The value 3 also appears in
    // every other group shown here.
    this.defaultIds.add(3);
    this.defaultIds.add(8);
    this.defaultIds.add(5);

    // Set last, after all collections are filled. No other group shown here sets this flag.
    this.readOnly = true;
  }
}
