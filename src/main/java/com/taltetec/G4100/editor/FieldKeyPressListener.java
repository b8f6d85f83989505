/*
 * Key-press shortcuts for a LineItemsController's finish field. F2, F3 or a bare F12 query the
 * manufacturing table for the current line. They build a label from the selected article, its
 * finish set, the key and the first match, then set it as the finish text and reload finishes. F4
 * opens the article's finish set, in a popup with Shift or otherwise in its record editor, but
 * only when an article with a positive id is selected.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.FinishSetTable;
import com.taltetec.G4100.tables.ManufacturingTable;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.dialog.Dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

class FieldKeyPressListener extends KeyAdapter {

	final LineItemsController owner;
	FieldKeyPressListener(LineItemsController owner) {
		this.owner = owner;
	}
	@Override
	public void keyPressed(KeyEvent e) {

		// F12 counts only with no Alt, Shift or Control held, while F2 and F3 count with any
		// modifiers.
		if (e.getKeyCode() == KeyEvent.VK_F2 || e.getKeyCode() == KeyEvent.VK_F3 || (e.getKeyCode() == KeyEvent.VK_F12 && (!e.isAltDown() && !e.isShiftDown() && !e.isControlDown()))) {
			Vector conds = new Vector();
			FilterCondition filterCondition = new FilterCondition(ManufacturingTable.getInstance().getField(6));

			conds.add(filterCondition);
			Vector queryByAgentresults = DatabaseSession.getInstance().queryByAgent(ManufacturingTable.getInstance(), conds, owner.currentLine);
			// No manufacturing row gives a null result, which leaves matchedLine null.
			ReferenceValue matchedLine = queryByAgentresults == null ? null : ((ReferenceValue) queryByAgentresults.firstElement());

			String lote = ArticleLookup.buildLotLabelWithMatch(owner.selectedArticle, owner.articleFinishSet, e, matchedLine);
			if (lote != null) {
				owner.lineForm.finishField.setText(lote);
				// The flag is set to false here before loadFinishes, whether or not the document
				// listener already did so on setText.
				owner.finishesLoaded = false;
				owner.loadFinishes();
			}

		} else if (e.getKeyCode() == KeyEvent.VK_F4 && owner.selectedArticle != null && owner.selectedArticle.getId() > 0) {
			// Show editor for related finish

			if ((owner.articleFinishSet == null || owner.articleFinishSet.getId() <= 0)) {
				// With no finish set, or one whose id is zero or less, a sound plays and an error
				// is shown, and nothing opens.
				SpeechUtil.playSound("mal.wav");
				Dialogs.showError(Messages.get("elArticuloNoTieneAcabados"));
				return;
			}

			if (e.isShiftDown()) {
                owner.showFinishPopup(owner.articleFinishSet);
			} else {
				MenuActions.showRecordEditorFor(FinishSetTable.getInstance(), owner.articleFinishSet);
			}
		}

	}
}
