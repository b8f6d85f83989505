/*
 * Builds one configuration page, titled with the "contabilizacionDe1" message filled in with the
 * "cobros" label. It lists eleven cont_cob_ settings looked up by name in ValueCache, ties the
 * page to five tables and to default-table index 3, and adds one button that opens the
 * payment-method record editor. The constructor fills all of this into the inherited SettingsGroup
 * fields, which the configuration screen reads.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.PaymentMethods;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ImageButton;

/**
 * Settings group for collection accounting under cont_cob_ (the counterpart of PaymentAccounting).
 * Invoice accounting sends the user here when a cont_cob_ account, journal or concept is missing.
 * The remittance keys (cont_cob_*_remesas, cont_cob_cuenta_bancos) stay in
 * CollectionRemittanceAccounting.
 */
public class CollectionAccounting extends SettingsGroup
{
  /**
   * SettingsGroupRegistry passes 69, which is also this group's position in the fixed list.
   */
  public CollectionAccounting(int id)
  {
    super(Messages.format("contabilizacionDe1", new String[] { Messages.get("cobros") }), id);

    // The order of these adds is the order the page shows them in, so moving a line moves that
    // setting on screen.
    this.keys.add(ValueCache.findDescriptor("cont_cob_cuenta_clientes"));
    this.keys.add(ValueCache.findDescriptor("cont_cob_diario"));
    this.keys.add(ValueCache.findDescriptor("cont_cob_concepto_debe"));
    this.keys.add(ValueCache.findDescriptor("cont_cob_concepto_haber"));
    this.keys.add(ValueCache.findDescriptor("cont_cob_invertir_negativos"));
    this.keys.add(ValueCache.findDescriptor("cont_cob_desglose_facturas"));
    this.keys.add(ValueCache.findDescriptor("cont_cob_esc_leyenda"));
    this.keys.add(ValueCache.findDescriptor("cont_cob_esc_serie"));
    this.keys.add(ValueCache.findDescriptor("cont_cob_esc_codigo"));
    this.keys.add(ValueCache.findDescriptor("cont_cob_esc_concepto"));
    this.keys.add(ValueCache.findDescriptor("cont_cob_esc_persona"));

    // Removing a table here hides the page when the screen is filtered by that table.
    this.children.add(AccountingTable.getInstance());
    this.children.add(JournalEntries.getInstance());
    this.children.add(ConceptTable.getInstance());
    this.children.add(AccountTable.getInstance());
    this.children.add(CollectionsList.getInstance());

    this.defaultIds.add(3);

    // The button must be added before the next line, which reaches it through lastElement().
    this.dialogs.add(new ImageButton(Messages.format("configuracionPor1", new String[] { Messages.get("medioDePago") })));
    // PaymentMethods.getInstance() runs on each click, not when the group is built.
    this.dialogs.lastElement().addActionListener3(e -> MenuActions.showRecordEditor(PaymentMethods.getInstance()));
  }
}
