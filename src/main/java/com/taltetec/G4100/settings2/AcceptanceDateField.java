/*
 * Sets up one settings group whose caption is the campoFechaAceptacionEn1 message filled with the
 * comprasVentas text. The constructor passes the caption and id to SettingsGroup, then fills the
 * inherited keys list with nine descriptors looked up by name in ValueCache. It then fills the
 * inherited children list with nine document tables.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.app.text.Messages;

public class AcceptanceDateField extends SettingsGroup {

	public AcceptanceDateField(int id) {
		super(Messages.format("campoFechaAceptacionEn1",new String[]{Messages.get("comprasVentas")}),id);
		// The keys come as _v and _c pairs for pre, ped, alb and fac, plus a lone _v key for con,
		// which makes nine. The group stores whatever findDescriptor returns for each name.
		keys.add(ValueCache.findDescriptor("campo_fecha_aceptacion_pre_v"));
		keys.add(ValueCache.findDescriptor("campo_fecha_aceptacion_pre_c"));
		keys.add(ValueCache.findDescriptor("campo_fecha_aceptacion_ped_v"));
		keys.add(ValueCache.findDescriptor("campo_fecha_aceptacion_ped_c"));
		keys.add(ValueCache.findDescriptor("campo_fecha_aceptacion_alb_v"));
		keys.add(ValueCache.findDescriptor("campo_fecha_aceptacion_alb_c"));
		keys.add(ValueCache.findDescriptor("campo_fecha_aceptacion_fac_v"));
		keys.add(ValueCache.findDescriptor("campo_fecha_aceptacion_fac_c"));
		keys.add(ValueCache.findDescriptor("campo_fecha_aceptacion_con_v"));
		// The first five tables come from standard or view accessors and the last four from
		// getInstance. Only the contract table has no getInstance counterpart, just as con has no
		// _c key.
		children.add(BudgetDocument.getStandardInstance());
		children.add(OrderDocument.getStandardInstance());
		children.add(AlbaranView.getAlbaran());
		children.add(InvoiceListView.getInvoiceView());
		children.add(ContractDocument.getStandard());
		children.add(PurchaseBudgetDocument.getInstance());
		children.add(PurchaseOrderDocument.getInstance());
		children.add(DeliveryNotes.getInstance());
		children.add(PurchaseInvoice.getInstance());
	}

}
