/*
 * Turns a picked item into article input: a ReferenceValue writes "=" plus its range code into the
 * article field, focuses it, loads the article and then injects an Enter keystroke; any other item
 * empties the field.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.datetime.ReferenceValue;

import java.awt.AWTException;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;

class ItemSelectionHandler extends PointHandler {
	final LineEditorHolder owner;
	ItemSelectionHandler(LineEditorHolder owner) { this.owner=owner; }
	/**
	 * The point is ignored; only the item's type decides the branch.
	 */
	public @Override void handle(Object item, Point point) {
		if (item instanceof ReferenceValue) {
			owner.editor.form.articleField.setText("="+((ReferenceValue)item).getRange().getCode());
			owner.editor.form.articleField.focus();
			owner.editor.loadArticleFromInput();
			// simular la pulsación de Intro para confirmar la entrada
			try { Robot r=new Robot(); r.keyPress(KeyEvent.VK_ENTER); r.keyRelease(KeyEvent.VK_ENTER); } catch (AWTException e) { e.printStackTrace(); }
		} else owner.editor.form.articleField.setText("");
	}
}
