/*
 * Builds a read-only settings group captioned with the clasificacionesDe1 message for articulos.
 * It holds five descriptors looked up by name in ValueCache and three child tables.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.ArticleClassificationTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.app.text.Messages;

public class ArticleClassificationsField extends SettingsGroup {

	public ArticleClassificationsField(int id) {
		super(Messages.format("clasificacionesDe1",new String[]{Messages.get("articulos")}),id);
		// There are two per-document keys, for albaranes and facturas, and three shared keys for
		// composition and the two decimals counts. The children list holds the two matching
		// document views plus the classification table itself.
		keys.add(ValueCache.findDescriptor("clasificaciones_albaranes"));
		keys.add(ValueCache.findDescriptor("clasificaciones_facturas"));
		keys.add(ValueCache.findDescriptor("composicion_clasificaciones"));
		keys.add(ValueCache.findDescriptor("decimales_valores_clasificaciones"));
		keys.add(ValueCache.findDescriptor("decimales_factor_clasificaciones"));
		children.add(AlbaranView.getAlbaran());
		children.add(InvoiceListView.getInvoiceView());
		children.add(ArticleClassificationTable.getInstance());
		// Set last, after keys and children are filled. This group and the other read-only ones
		// here differ only in this flag.
		readOnly = true;
	}

}
