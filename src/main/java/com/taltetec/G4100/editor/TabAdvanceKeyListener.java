/*
 * Turns Enter into field navigation for a LineItemsController's line form. Ctrl+Enter, or Enter in
 * any of the owner's focusFields, calls canSave and stops. Otherwise Enter leaves the article
 * field only when it has text, and goes from quantity to the first enabled one of finish, lot and
 * serial. From any other source, Enter moves to the next component.
 */
package com.taltetec.G4100.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

class TabAdvanceKeyListener extends KeyAdapter {

    final LineItemsController owner;

    TabAdvanceKeyListener(LineItemsController owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {

            if (e.isControlDown()) {
                owner.canSave();
                return;
            }
            if (owner.focusFields.contains(e.getSource())) {

                owner.canSave();
                return;
            }

            if (e.getSource().equals(owner.lineForm.articleField.getComponent())) {

                if (owner.lineForm.articleField.getText().length() > 0) {
                    owner.lineForm.articleField.getComponent().transferFocus();
                }
            } else if (e.getSource().equals(owner.lineForm.quantityField.getInputField().getComponent())) {
                //transferir a acabado/lote/serie
                if (owner.usesFinishes) {
                    // The order is fixed: finishes come before lots and lots before serials, and
                    // with none enabled focus stays on quantity.
                    owner.lineForm.finishField.focus();
                } else if (owner.usesLots) {
                    owner.lineForm.lotField.focus();
                } else if (owner.usesSerials) {
                    owner.lineForm.serialField.focus();
                }

            } else {
                ((JComponent) e.getSource()).transferFocus();
            }
        }

    }
}
