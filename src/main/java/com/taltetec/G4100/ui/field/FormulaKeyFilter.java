/*
 * Keeps the decimal separator typed into a FormulaNumberField consistent with the screen number
 * format held in ValueCache. Under format 1 or 3 a comma key is dropped and a period keystroke is
 * injected in its place; under format 2 or 4 a period becomes a comma the same way.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.cache.ValueCache;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class FormulaKeyFilter extends KeyAdapter {
    final FormulaNumberField owner;

    FormulaKeyFilter(FormulaNumberField owner) {
        this.owner = owner;
    }

    @Override
    public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        if (c == '.' || c == ',') {
            int formato = 1;
            try {
                // A missing or non-Long setting leaves format 1, and formats other than 1 to 4 let
                // every key through.
                formato = ((Long) ValueCache.getByName("formato_numerico_pantalla").getValue()).intValue();
            } catch (Exception ignore) {
            }

            // Replace the typed decimal separator with the one the screen format expects
            if (formato == 1 || formato == 3) {
                if (c == ',') {
                    // The original comma is consumed, and the Robot types a period into the
                    // focused component. That period comes back through this filter but is kept,
                    // because format 1 or 3 replaces only commas.
                    e.consume();
                    try {
                        Robot robot = new Robot();
                        robot.keyPress(KeyEvent.VK_PERIOD);
                        robot.keyRelease(KeyEvent.VK_PERIOD);
                    } catch (AWTException ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (formato == 2 || formato == 4) {
                if (c == '.') {
                    // Same swap in the other direction; the injected comma is kept, because format
                    // 2 or 4 replaces only periods.
                    e.consume();
                    try {
                        Robot robot = new Robot();
                        robot.keyPress(KeyEvent.VK_COMMA);
                        robot.keyRelease(KeyEvent.VK_COMMA);
                    } catch (AWTException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
