/*
 * Builds the settings group for posting payment remittances. It has the same layout as the
 * collection-remittance group, with cont_pag_ keys in place of cont_cob_ ones. The constructor
 * gives SettingsGroup a formatted title and the permission, then adds four descriptors, five
 * tables and default id 3.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.PaymentRemittance;
import com.taltetec.G4100.app.text.Messages;

public class PaymentRemittanceAccounting extends SettingsGroup
{
  public PaymentRemittanceAccounting(int permissionRequired)
  {
    super(Messages.format("contabilizacionDe1", new String[] { Messages.get("remesasDePagos") }), permissionRequired);

    this.keys.add(ValueCache.findDescriptor("cont_pag_cuenta_bancos"));
    this.keys.add(ValueCache.findDescriptor("cont_pag_diario_remesas"));
    this.keys.add(ValueCache.findDescriptor("cont_pag_debe_remesas"));
    this.keys.add(ValueCache.findDescriptor("cont_pag_haber_remesas"));

    this.children.add(AccountingTable.getInstance());
    this.children.add(JournalEntries.getInstance());
    this.children.add(ConceptTable.getInstance());
    this.children.add(AccountTable.getInstance());
    // PaymentRemittance is fetched through findInstance, as CollectionRemittance is in its own
    // group. The shared tables use getInstance.
    this.children.add(PaymentRemittance.findInstance());

    this.defaultIds.add(3);
  }
}
