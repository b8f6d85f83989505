/*
 * Builds the settings group for posting collection remittances. The constructor passes
 * SettingsGroup a title and the permission it was given, then fills the inherited keys, children
 * and defaultIds collections in that order. The title is formatted from one message, with another
 * message as its argument.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.CollectionRemittance;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.app.text.Messages;

public class CollectionRemittanceAccounting extends SettingsGroup
{
  public CollectionRemittanceAccounting(int permissionRequired)
  {
    super(Messages.format("contabilizacionDe1", new String[] { Messages.get("remesasDeCobros") }), permissionRequired);

    this.keys.add(ValueCache.findDescriptor("cont_cob_cuenta_bancos"));
    this.keys.add(ValueCache.findDescriptor("cont_cob_diario_remesas"));
    this.keys.add(ValueCache.findDescriptor("cont_cob_debe_remesas"));
    this.keys.add(ValueCache.findDescriptor("cont_cob_haber_remesas"));

    this.children.add(AccountingTable.getInstance());
    this.children.add(JournalEntries.getInstance());
    this.children.add(ConceptTable.getInstance());
    this.children.add(AccountTable.getInstance());
    // Only this table is reached through findInstance. The four shared tables above it use
    // getInstance.
    this.children.add(CollectionRemittance.findInstance());

    this.defaultIds.add(3);
  }
}
