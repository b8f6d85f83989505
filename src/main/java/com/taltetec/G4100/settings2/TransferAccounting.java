/*
 * Builds the settings group for posting trasvases. The constructor gives SettingsGroup a formatted
 * title and the given permission. It then registers five value-cache descriptors, the four shared
 * accounting tables plus TrasvaseTable, and default id 3. It adds no dialog buttons.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.TrasvaseTable;
import com.taltetec.G4100.app.text.Messages;

public class TransferAccounting extends SettingsGroup
{
  public TransferAccounting(int permissionRequired)
  {
    super(Messages.format("contabilizacionDe1", new String[] { Messages.get("trasvases") }), permissionRequired);

    this.keys.add(ValueCache.findDescriptor("cont_trasvase_diario"));
    this.keys.add(ValueCache.findDescriptor("cont_trasvase_concepto_debe"));
    this.keys.add(ValueCache.findDescriptor("cont_trasvase_concepto_haber"));
    // After the diario key and the two concepto keys come two account keys, cuenta_intermedia and
    // cuenta_bancos. Here the concepto keys come before the accounts, which is the reverse of the
    // order in the remittance groups.
    this.keys.add(ValueCache.findDescriptor("cont_trasvase_cuenta_intermedia"));
    this.keys.add(ValueCache.findDescriptor("cont_trasvase_cuenta_bancos"));

    this.children.add(AccountingTable.getInstance());
    this.children.add(JournalEntries.getInstance());
    this.children.add(ConceptTable.getInstance());
    this.children.add(AccountTable.getInstance());
    this.children.add(TrasvaseTable.getInstance());

    this.defaultIds.add(3);
  }
}
