/*
 * Opens a price information view when Alt+F1 is pressed on a line whose current article id has a
 * positive value. It passes the owner's section and article keys, the lot index, the line source's
 * header and the committed price and discount values.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.pricing.DocumentConversion;
import com.taltetec.G4100.tables.PurchaseDocumentLineTable;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class AltLookupKeyListener extends KeyAdapter {

	final PurchaseDocumentLineTable lineSource;
	final PurchaseLineEditor owner;

	AltLookupKeyListener(final PurchaseLineEditor ownerArg, final PurchaseDocumentLineTable lineSourceArg) {
		super();
		owner = ownerArg;
		lineSource = lineSourceArg;
	}

	public void keyPressed(final KeyEvent keyEvent) {
		if (keyEvent.isAltDown() && keyEvent.getKeyCode() == KeyEvent.VK_F1 && owner.currentArticleId != null
				&& owner.currentArticleId.getValue5() > 0) {
			// Both references are read for their keys, so the price view is skipped silently when
			// either one is null.
			if (owner.sectionRef != null && owner.articleRef != null) {
				DocumentConversion.showPriceInfo(owner.currentArticleId, owner.sectionRef.getKey(),
						owner.articleRef.getKey(), owner.lotIndex, lineSource.getHeader(),
						owner.formPanel.priceField.commitValue(), owner.formPanel.discountField
								.commitValue());
			}
		}
	}

}
