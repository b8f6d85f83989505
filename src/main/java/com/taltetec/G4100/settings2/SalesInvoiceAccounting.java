/*
 * Builds the settings group for posting sales invoices. The constructor gives SettingsGroup a
 * formatted title and the given permission. It then registers twenty-one value-cache descriptors,
 * the four shared tables plus the invoice view, and default ids 1 and 3. Last it adds three image
 * buttons, and each one opens a record editor.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.ArticleAccountingTable;
import com.taltetec.G4100.tables.ClassTable;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ImageButton;

public class SalesInvoiceAccounting extends SettingsGroup
{
  public SalesInvoiceAccounting(int permissionRequired)
  {
    super(Messages.format("contabilizacionDe1", new String[] { Messages.get("facturas") }), permissionRequired);

    // The layout matches the purchase group but without the _c infix. It has clientes and ventas
    // accounts, the iva, retenciones and rectificativas keys, and devengado and deducible pairs
    // for intra, isp and extra.
    this.keys.add(ValueCache.findDescriptor("cont_fac_cuenta_clientes"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_cuenta_ventas"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_cuenta_iva"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_cuenta_retenciones"));

    this.keys.add(ValueCache.findDescriptor("cont_fac_cuenta_iva_intra_devengado"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_cuenta_iva_intra_deducible"));

    this.keys.add(ValueCache.findDescriptor("cont_fac_cuenta_rectificativas"));

    this.keys.add(ValueCache.findDescriptor("cont_fac_cuenta_iva_isp_devengado"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_cuenta_iva_isp_deducible"));

    this.keys.add(ValueCache.findDescriptor("cont_fac_cuenta_iva_extra_devengado"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_cuenta_iva_extra_deducible"));

    // No fecha key is registered here, unlike the purchase and expense groups. The esc_ block ends
    // with cliente instead of proveedor.
    this.keys.add(ValueCache.findDescriptor("cont_fac_diario"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_concepto_debe"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_concepto_haber"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_separar_bases"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_invertir_dh"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_esc_leyenda"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_esc_serie"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_esc_codigo"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_esc_referencia"));
    this.keys.add(ValueCache.findDescriptor("cont_fac_esc_cliente"));

    this.children.add(AccountingTable.getInstance());
    this.children.add(JournalEntries.getInstance());
    this.children.add(ConceptTable.getInstance());
    this.children.add(AccountTable.getInstance());
    // The fifth child comes from InvoiceListView.getInvoiceView(). In the other groups shown here
    // it comes from a getInstance or findInstance call.
    this.children.add(InvoiceListView.getInvoiceView());

    // Here 1 is added before 3. This is the only group whose first id is not 3.
    this.defaultIds.add(1);
    this.defaultIds.add(3);

    // Three buttons are built in a row, and each add is followed at once by lastElement() so the
    // listener binds to that button. Reordering these lines would change which editor each label
    // opens.
    this.dialogs.add(new ImageButton(Messages.format("configuracionPor1", new String[] { Messages.get("serie") })));
    this.dialogs.lastElement().addActionListener3(e -> MenuActions.showRecordEditor(Series.getInstance()));

    // The clase button and the article-accounting button repeat the purchase group's pair. They
    // open the ClassTable and ArticleAccountingTable editors.
    this.dialogs.add(new ImageButton(Messages.format("configuracionPor1", new String[] { Messages.get("clase") })));
    this.dialogs.lastElement().addActionListener3(e -> MenuActions.showRecordEditor(ClassTable.getInstance()));

    this.dialogs.add(new ImageButton(Messages.format("configuracionPor1", new String[] { Messages.format("contabilizacionDe1", new String[] { Messages.get("articulos") }) })));
    this.dialogs.lastElement().addActionListener3(e -> MenuActions.showRecordEditor(ArticleAccountingTable.getInstance()));
  }
}
