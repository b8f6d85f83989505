/*
 * Groups four credit-risk warning settings under a title formatted from the warning template, and
 * links the five standard sales documents, budget, order, delivery note, invoice and contract, as
 * children.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.app.text.Messages;

public class CreditRiskWarningSetting extends SettingsGroup {
    public CreditRiskWarningSetting(int id) {
        super(Messages.format("avisoDe1", Messages.get("riesgo")), id);
        // The descriptors come in pairs: each threshold, credit below an amount and days of
        // overdue invoices, has a second key ending in _b, added just before it.
        keys.add(ValueCache.findDescriptor("aviso_riesgo_credito_inferior_a_b"));
        keys.add(ValueCache.findDescriptor("aviso_riesgo_credito_inferior_a"));
        keys.add(ValueCache.findDescriptor("aviso_riesgo_dias_facturas_venc_b"));
        keys.add(ValueCache.findDescriptor("aviso_riesgo_dias_facturas_venc"));
        children.add(BudgetDocument.getStandardInstance());
        children.add(OrderDocument.getStandardInstance());
        children.add(AlbaranView.getAlbaran());
        children.add(InvoiceListView.getInvoiceView());
        children.add(ContractDocument.getStandard());
    }
};
