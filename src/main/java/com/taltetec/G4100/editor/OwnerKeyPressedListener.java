/*
 * Adds function-key shortcuts to the purchase line editor. F2, F3 or an unmodified F12 builds a
 * lot label from the article, the current lot and a header value of the current line, then
 * resolves it. F4 opens the finish set of the current lot. Both branches read owner state set
 * elsewhere, chiefly currentArticleId, currentLotId and currentLine.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.tables.FinishSetTable;
import com.taltetec.G4100.tables.PurchaseDocumentLineTable;
import com.taltetec.G4100.app.text.Messages;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

class OwnerKeyPressedListener extends KeyAdapter {

	final PurchaseLineEditor owner;

	OwnerKeyPressedListener(final PurchaseLineEditor ownerArg) {
		super();
		owner = ownerArg;
	}

	public void keyPressed(final KeyEvent keyEvent) {
		// The modifier checks apply only to F12; F2 and F3 fire with any modifiers held.
		if (keyEvent.getKeyCode() == KeyEvent.VK_F2 || keyEvent.getKeyCode() == KeyEvent.VK_F3
				|| keyEvent.getKeyCode() == KeyEvent.VK_F12 && !keyEvent.isAltDown() && !keyEvent.isShiftDown()
						&& !keyEvent.isControlDown()) {
			final Vector vector = new Vector();
			// owner.ticket is cast to PurchaseDocumentLineTable. Header column 7 is fetched for
			// the current line, and its first result goes to the label builder.
			vector.add(new FilterCondition(((PurchaseDocumentLineTable) owner.ticket).getHeader().getColumn(7)));
			final Vector results = DatabaseSession.getInstance().queryByAgent(
					((PurchaseDocumentLineTable) owner.ticket).getHeader(), vector, owner.currentLine);
			final String label = ArticleLookup.buildLotLabelWithMatch(owner.currentArticleId, owner.currentLotId,
					keyEvent, (ReferenceValue) results.firstElement());
			if (label != null) {
				// A null label leaves everything unchanged. Otherwise lotsLoaded is cleared before
				// resolveLot, so resolveLot sees the lots as not loaded.
				owner.formPanel.finishField.setText7(label);
				owner.lotsLoaded = false;
				owner.resolveLot();
			}
		} else if (keyEvent.getKeyCode() == KeyEvent.VK_F4 && owner.currentArticleId != null
				&& owner.currentArticleId.getValue5() > 0) {
			// If the lot id is missing or not positive, a sound plays and Dialogs.showError
			// reports it; nothing is opened.
			if (owner.currentLotId == null || owner.currentLotId.getValue5() <= 0) {
				SpeechUtil.playSound("mal.wav");
				Dialogs.showError(Messages.get("elArticuloNoTieneAcabados"));
			} else {
				// Shift+F4 opens the finish set popup; plain F4 opens the finish set record.
				if (keyEvent.isShiftDown()) {
					owner.showFinishSetPopup(owner.currentLotId);
				} else {
					MenuActions.showRecordEditorFor(FinishSetTable.getInstance(), owner.currentLotId);
				}
			}
		}
	}

}
