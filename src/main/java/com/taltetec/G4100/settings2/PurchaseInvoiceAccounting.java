/*
 * Builds the settings group for posting purchase invoices. The constructor passes SettingsGroup a
 * formatted title and the given permission. It then registers twenty-two value-cache descriptors,
 * five tables and default ids 3 and 10. Last it adds two image buttons to dialogs, and each one
 * opens a record editor for a related table.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.ArticleAccountingTable;
import com.taltetec.G4100.tables.ClassTable;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ImageButton;

public class PurchaseInvoiceAccounting extends SettingsGroup
{
  public PurchaseInvoiceAccounting(int permissionRequired)
  {
    super(Messages.format("contabilizacionDe1", new String[] { Messages.get("facturasDeCompras") }), permissionRequired);

    // This list differs from the expense group in two places. A compras account follows
    // proveedores, and a rectificativas key sits between the intra pair and the isp pair.
    this.keys.add(ValueCache.findDescriptor("cont_fac_c_cuenta_proveedores"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_c_cuenta_compras"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_c_cuenta_iva"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_c_cuenta_retenciones"));

    this.keys.add(ValueCache.findDescriptor("cont_fac_c_cuenta_iva_intra_devengado"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_c_cuenta_iva_intra_deducible"));

    this.keys.add(ValueCache.findDescriptor("cont_fac_c_cuenta_rectificativas"));

    this.keys.add(ValueCache.findDescriptor("cont_fac_c_cuenta_iva_isp_devengado"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_c_cuenta_iva_isp_deducible"));

    this.keys.add(ValueCache.findDescriptor("cont_fac_c_cuenta_iva_extra_devengado"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_c_cuenta_iva_extra_deducible"));

    this.keys.add(ValueCache.findDescriptor("cont_fac_c_diario"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_c_concepto_debe"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_c_concepto_haber"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_c_separar_bases"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_c_fecha"));
    // invertir_dh appears here and in the sales group but not in the expense group. The fecha key
    // appears here and in the expense group but not in sales.
    this.keys.add(ValueCache.findDescriptor("cont_fac_c_invertir_dh"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_c_esc_leyenda"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_c_esc_serie"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_c_esc_codigo"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_c_esc_referencia"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_c_esc_proveedor"));

    this.children.add(AccountingTable.getInstance());
    this.children.add(JournalEntries.getInstance());
    this.children.add(ConceptTable.getInstance());
    this.children.add(AccountTable.getInstance());
    this.children.add(PurchaseInvoice.getInstance());

    this.defaultIds.add(3);
    // The ids are appended in order, 3 then 10. No other group shown here uses 10.
    this.defaultIds.add(10);

    // The label formats configuracionPor1 with the clase message. The next button nests
    // contabilizacionDe1 inside the same wrapper, which is the pattern the constructor uses for
    // its own title.
    this.dialogs.add(new ImageButton(Messages.format("configuracionPor1", new String[] { Messages.get("clase") })));
    // lastElement() must follow the matching add so this listener lands on the clase button. The
    // ClassTable instance is looked up only when the lambda runs.
    this.dialogs.lastElement().addActionListener3(e -> MenuActions.showRecordEditor(ClassTable.getInstance()));

    this.dialogs.add(new ImageButton(Messages.format("configuracionPor1", new String[] { Messages.format("contabilizacionDe1", new String[] { Messages.get("articulos") }) })));
    // The same pairing wires the second button to the editor for ArticleAccountingTable.
    this.dialogs.lastElement().addActionListener3(e -> MenuActions.showRecordEditor(ArticleAccountingTable.getInstance()));
  }
}
