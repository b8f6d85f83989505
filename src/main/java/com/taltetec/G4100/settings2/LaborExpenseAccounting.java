/*
 * Builds the settings group for posting labor expenses. The constructor gives SettingsGroup a
 * formatted title and the permission passed in. It then registers eleven value-cache descriptors,
 * five tables and default id 3, and adds no dialog buttons.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.LaborExpense;
import com.taltetec.G4100.app.text.Messages;

public class LaborExpenseAccounting extends SettingsGroup
{
  public LaborExpenseAccounting(int permissionRequired)
  {
    super(Messages.format("contabilizacionDe1", new String[] { Messages.get("gastosLaborales") }), permissionRequired);

    // Seven account keys come first, then the concepto keys for debe, haber and diario, and last
    // the nombre_trabajador key. findDescriptor is called once for each name.
    this.keys.add(ValueCache.findDescriptor("cont_gas_lab_cuenta_remuneraciones"));
    this.keys.add(ValueCache.findDescriptor("cont_gas_lab_cuenta_sueldos_salarios"));
    this.keys.add(ValueCache.findDescriptor("cont_gas_lab_cuenta_seg_soc_acreedora"));
    this.keys.add(ValueCache.findDescriptor("cont_gas_lab_cuenta_retenciones_emple"));
    this.keys.add(ValueCache.findDescriptor("cont_gas_lab_cuenta_seg_soc_empresa"));
    this.keys.add(ValueCache.findDescriptor("cont_gas_lab_cuenta_bonifica_seg_soc"));
    this.keys.add(ValueCache.findDescriptor("cont_gas_lab_cuenta_embargos"));
    this.keys.add(ValueCache.findDescriptor("cont_gas_lab_concepto_debe"));
    this.keys.add(ValueCache.findDescriptor("cont_gas_lab_concepto_haber"));
    this.keys.add(ValueCache.findDescriptor("cont_gas_lab_concepto_diario"));
    this.keys.add(ValueCache.findDescriptor("cont_gas_lab_nombre_trabajador"));

    this.children.add(AccountingTable.getInstance());
    this.children.add(JournalEntries.getInstance());
    this.children.add(ConceptTable.getInstance());
    this.children.add(AccountTable.getInstance());
    // LaborExpense is the only table specific to this group. The four before it are the same ones
    // every accounting group here registers.
    this.children.add(LaborExpense.getInstance());

    this.defaultIds.add(3);
  }
}
