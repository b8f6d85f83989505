/*
 * Opens the article price panel on ALT+F1 in a sales line editor, passing the owner's article,
 * tariff, customer and serial, plus the panel header and the current price and first extra field
 * values.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.pricing.DocumentGenerator;
import com.taltetec.G4100.tables.DocumentLines;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class HelpKeyListener extends KeyAdapter {
	final DocumentLines panel;
	final SalesLineEditor2 owner;
	HelpKeyListener(SalesLineEditor2 owner, DocumentLines panel) { this.owner=owner; this.panel=panel; }
	/**
	 * Nothing happens unless the article has a positive id and both tariff and customer are set;
	 * the serial is passed without a check.
	 */
	public @Override void keyPressed(KeyEvent e) {
		// ALT+F1 abre el panel de precios del artículo
		if (e.isAltDown()&&e.getKeyCode()==KeyEvent.VK_F1&&owner.articleRef!=null&&owner.articleRef.getId()>0&&owner.currentTariff!=null&&owner.currentCustomer!=null)
			DocumentGenerator.buildPricePanel(owner.articleRef,owner.currentTariff,owner.currentCustomer,owner.currentSerial,panel.getHeader(),owner.form.priceField.currentValue(),owner.form.extraFieldOne.currentValue());
	}
}
