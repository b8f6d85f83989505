/*
 * Builds the settings group for posting payments. The constructor passes a formatted title and the
 * given permission to SettingsGroup. It then registers sixteen value-cache descriptors, five
 * tables and default id 3. Last it adds one image button whose listener opens the record editor
 * for the payment methods table.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.PaymentMethods;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ImageButton;

public class PaymentAccounting extends SettingsGroup
{
  public PaymentAccounting(int permissionRequired)
  {
    super(Messages.format("contabilizacionDe1", new String[] { Messages.get("pagos") }), permissionRequired);

    // There are three account keys, for proveedores, acreedores and remuneraciones. There are four
    // diario keys, covering those same three plus ventas.
    this.keys.add(ValueCache.findDescriptor("cont_pago_cuenta_proveedores"));
    this.keys.add(ValueCache.findDescriptor("cont_pago_cuenta_acreedores"));
    this.keys.add(ValueCache.findDescriptor("cont_pago_cuenta_remuneraciones"));
    this.keys.add(ValueCache.findDescriptor("cont_pago_diario_proveedores"));
    this.keys.add(ValueCache.findDescriptor("cont_pago_diario_acreedores"));
    this.keys.add(ValueCache.findDescriptor("cont_pago_diario_ventas"));
    this.keys.add(ValueCache.findDescriptor("cont_pago_diario_remuneraciones"));
    this.keys.add(ValueCache.findDescriptor("cont_pago_concepto_debe"));
    this.keys.add(ValueCache.findDescriptor("cont_pago_concepto_haber"));
    // The invertir_negativos and desglose_facturas keys sit between the two concepto keys and the
    // five esc_ keys. Every name is passed to findDescriptor exactly as written.
    this.keys.add(ValueCache.findDescriptor("cont_pago_invertir_negativos"));
    this.keys.add(ValueCache.findDescriptor("cont_pago_desglose_facturas"));
    this.keys.add(ValueCache.findDescriptor("cont_pago_esc_leyenda"));
    this.keys.add(ValueCache.findDescriptor("cont_pago_esc_serie"));
    this.keys.add(ValueCache.findDescriptor("cont_pago_esc_codigo"));
    this.keys.add(ValueCache.findDescriptor("cont_pago_esc_concepto"));
    this.keys.add(ValueCache.findDescriptor("cont_pago_esc_pesrona"));

    this.children.add(AccountingTable.getInstance());
    this.children.add(JournalEntries.getInstance());
    this.children.add(ConceptTable.getInstance());
    this.children.add(AccountTable.getInstance());
    this.children.add(PaymentTable.getInstance());

    this.defaultIds.add(3);

    this.dialogs.add(new ImageButton(Messages.format("configuracionPor1", new String[] { Messages.get("medioDePago") })));
    // Attaching through lastElement() ties the listener to the button added on the line before.
    // The PaymentMethods instance is looked up only when the lambda runs.
    this.dialogs.lastElement().addActionListener3(e -> MenuActions.showRecordEditor(PaymentMethods.getInstance()));
  }
}
