/*
 * Routes Enter in the SalesLineEditor3 form. Ctrl+Enter, or Enter on any component in the owner's
 * tabOrder, saves. Enter on a non-empty article field moves focus on. Enter on the quantity field
 * jumps to the finish, lot or serial field. Any other source just passes focus forward.
 */
package com.taltetec.G4100.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

class EnterKeyNavigationHandler extends KeyAdapter {
    final SalesLineEditor3 owner;

    EnterKeyNavigationHandler(SalesLineEditor3 owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
            // The tabOrder test runs first, so a component in tabOrder saves even if it is the
            // article or quantity field.
            if (keyEvent.isControlDown() || this.owner.tabOrder.contains(keyEvent.getSource())) {
                this.owner.canSave();
            } else if (keyEvent.getSource().equals(this.owner.form.articleField.textField())) {
                // An empty article field keeps focus, so Enter cannot move past an article that
                // has not been filled in.
                if (this.owner.form.articleField.getText().length() > 0) {
                    this.owner.form.articleField.textField().transferFocus();
                }
            } else if (keyEvent.getSource().equals(this.owner.form.quantityField.getInput().textField())) {
                // The first set flag picks the target. With none set, Enter on the quantity field
                // does nothing.
                if (this.owner.usesFinishes) {
                    this.owner.form.finishField.activate();
                } else if (this.owner.usesLots) {
                    this.owner.form.lotField.activate();
                } else if (this.owner.usesSerials) {
                    this.owner.form.serialField.activate();
                }
            } else {
                ((JComponent) keyEvent.getSource()).transferFocus();
            }
        }
    }


}
