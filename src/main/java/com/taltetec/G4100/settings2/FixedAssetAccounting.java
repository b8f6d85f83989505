/*
 * Builds the settings group for posting fixed assets. It holds three value-cache descriptors for
 * the diario and the debe and haber concepts, the four shared accounting tables plus
 * FixedAssetModule, and default id 3. It adds no dialog buttons.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.FixedAssetModule;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.app.text.Messages;

public class FixedAssetAccounting extends SettingsGroup
{
  public FixedAssetAccounting(int permissionRequired)
  {
    super(Messages.format("contabilizacionDe1", new String[] { Messages.get("inmovilizado") }), permissionRequired);

    this.keys.add(ValueCache.findDescriptor("cont_inmo_diario"));
    this.keys.add(ValueCache.findDescriptor("cont_inmo_concepto_debe"));
    this.keys.add(ValueCache.findDescriptor("cont_inmo_concepto_haber"));

    this.children.add(AccountingTable.getInstance());
    this.children.add(JournalEntries.getInstance());
    this.children.add(ConceptTable.getInstance());
    this.children.add(AccountTable.getInstance());
    this.children.add(FixedAssetModule.getInstance());

    // A single default id, the same value 3 that every group shown here includes.
    this.defaultIds.add(3);
  }
}
