/*
 * Handles two shortcuts of the sales line editor: F2 without Shift builds a lot label from the
 * article and finish and writes it into the finish field, and F4 opens the article's finish set or
 * reports that there is none.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.tables.FinishSetTable;
import com.taltetec.G4100.dialog.Dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyShortcutListener extends KeyAdapter {
	final SalesLineEditor3 owner;
	KeyShortcutListener(SalesLineEditor3 owner) { this.owner=owner; }
	public @Override void keyPressed(KeyEvent e) {
		if (e.getKeyCode()==KeyEvent.VK_F2&&!e.isShiftDown()) {
			if (owner.articleRef!=null&&owner.articleRef.getId()>0&&(e.getKeyCode()==KeyEvent.VK_F2||e.getKeyCode()==KeyEvent.VK_F3||e.getKeyCode()==KeyEvent.VK_F12&&!e.isAltDown()&&!e.isShiftDown()&&!e.isControlDown())) {
				String s=ArticleLookup.buildLotLabel(owner.articleRef,owner.finishRef,e);
				// A null label leaves the field untouched; otherwise finishesLoaded is cleared
				// before resolveLotRef runs.
				if (s!=null) { owner.form.finishField.setText(s); owner.finishesLoaded=false; owner.resolveLotRef(); }
			}
		} else if (e.getKeyCode()==KeyEvent.VK_F4&&owner.articleRef!=null&&owner.articleRef.getId()>0) {
			// F4 needs an article with a positive id; the finish must also have a positive id, or
			// else mal.wav plays and an error message is shown.
			if (owner.finishRef!=null&&owner.finishRef.getId()>0) {
				// F4 abre el registro de acabados; con mayúsculas, la ventana propia del editor
				if (e.isShiftDown()) owner.showFinishSetPopup(owner.finishRef);
				else MenuActions.showRecordEditorFor(FinishSetTable.getInstance(),owner.finishRef);
			} else {
				SpeechUtil.playSound("mal.wav");
				Dialogs.showError(Messages.get("elArticuloNoTieneAcabados"));
			}
		}
	}
}
