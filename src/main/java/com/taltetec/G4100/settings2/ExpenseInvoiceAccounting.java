/*
 * Builds the settings group for posting expense invoices. The constructor passes SettingsGroup a
 * formatted title and the given permission. It then registers nineteen value-cache descriptors,
 * five tables and one default id. Last it adds two image buttons to the dialogs collection, and
 * each one opens a record editor for a related table.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.ExpenseConceptTable;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.ExpensesTable;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ImageButton;

public class ExpenseInvoiceAccounting extends SettingsGroup
{
  public ExpenseInvoiceAccounting(int permissionRequired)
  {
    super(Messages.format("contabilizacionDe1", new String[] { Messages.get("facturasDeGastos") }), permissionRequired);

    // The three main account keys come first. After them come paired devengado and deducible keys
    // for the intra, isp and extra cases, with each pair kept together.
    this.keys.add(ValueCache.findDescriptor("cont_fac_g_cuenta_acreedores"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_g_cuenta_iva"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_g_cuenta_retenciones"));

    this.keys.add(ValueCache.findDescriptor("cont_fac_g_cuenta_iva_intra_devengado"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_g_cuenta_iva_intra_deducible"));

    this.keys.add(ValueCache.findDescriptor("cont_fac_g_cuenta_iva_isp_devengado"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_g_cuenta_iva_isp_deducible"));

    this.keys.add(ValueCache.findDescriptor("cont_fac_g_cuenta_iva_extra_devengado"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_g_cuenta_iva_extra_deducible"));

    // The remaining ten keys are the diario, the two concepto keys, separar_bases and fecha, then
    // five esc_ keys ending with acreedor.
    this.keys.add(ValueCache.findDescriptor("cont_fac_g_diario"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_g_concepto_debe"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_g_concepto_haber"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_g_separar_bases"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_g_fecha"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_g_esc_leyenda"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_g_esc_serie"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_g_esc_codigo"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_g_esc_referencia"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_g_esc_acreedor"));

    this.children.add(AccountingTable.getInstance());
    this.children.add(JournalEntries.getInstance());
    this.children.add(ConceptTable.getInstance());
    this.children.add(AccountTable.getInstance());
    this.children.add(ExpenseInvoiceTable.getInstance());

    this.defaultIds.add(3);

    // The label nests one format in another. The inner categoriaDe1 format takes the gasto
    // message, and the outer configuracionPor1 format wraps that phrase.
    this.dialogs.add(new ImageButton(Messages.format("configuracionPor1", new String[] { Messages.format("categoriaDe1", new String[] { Messages.get("gasto") }) })));
    // lastElement() returns the button just added, so the listener must be attached right after
    // its add call. Adding another button first would wire this action to the wrong one. The table
    // instance is looked up when the lambda runs, not when the button is built.
    this.dialogs.lastElement().addActionListener3(e -> MenuActions.showRecordEditor(ExpensesTable.getInstance()));

    this.dialogs.add(new ImageButton(Messages.format("configuracionPor1", new String[] { Messages.get("conceptosDeGastos") })));
    // Uses the same add-then-lastElement pairing. This second button opens the editor for
    // ExpenseConceptTable instead.
    this.dialogs.lastElement().addActionListener3(e -> MenuActions.showRecordEditor(ExpenseConceptTable.getInstance()));
  }
}
