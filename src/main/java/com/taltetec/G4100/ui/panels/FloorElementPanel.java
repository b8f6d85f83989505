/*
 * Vertical toolbar with two toggle buttons, floor and element, that exclude each other. A shared
 * listener unselects the other button whenever one becomes selected, and getMode turns the current
 * selection into 0, 1 or -1 for callers.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionListener;

import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

/**
 * Panel vertical con los botones de suelo y elemento.
 */
public class FloorElementPanel extends ToolBarPanel {

    /**
     * Read once when the class loads, so later changes to ThemeManager.buttonWidth do not affect
     * these buttons.
     */
    final static int ICON_SIZE = ThemeManager.buttonWidth;

    ToggleButtonPanel floorButton = new ToggleButtonPanel("comodin.png", ICON_SIZE),
                      elementButton = new ToggleButtonPanel("comodin.png", ICON_SIZE);

    public FloorElementPanel() {
        super(JToolBar.VERTICAL);

        // Solo un botón de la barra queda seleccionado a la vez
        ActionListener listener = e -> {
            // Acts only when the clicked button turned on; clicking the selected button again
            // turns it off and leaves none selected, so getMode then returns -1.
            if (((JToggleButton) e.getSource()).isSelected()) {
                for (int i = 0; i < getToolBar().getComponentCount(); i++) {
                    if (!getToolBar().getComponent(i).equals(e.getSource())) ((JToggleButton) getToolBar().getComponent(i)).setSelected(false);
                }
            }
        };

        floorButton.addButtonListener(listener);
        floorButton.setButtonToolTip(Messages.get("suelo"));
        elementButton.addButtonListener(listener);
        elementButton.setButtonToolTip(Messages.get("elemento"));

        addChild(floorButton);
        addChild(elementButton);
    }

    public int getMode() {
        if (floorButton.isButtonSelected()) return 0;

        if (elementButton.isButtonSelected()) return 1;

        return -1;
    }

    public void deselectAll() {
        for (int i = 0; i < getToolBar().getComponentCount(); i++) {
            ((JToggleButton) getToolBar().getComponent(i)).setSelected(false);
        }
    }

}
