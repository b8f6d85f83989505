/*
 * Lays out a result grid beside two optional image buttons, with an optional titled border. One
 * button asks the controller to show its popup at the mouse, and the other asks it to open the
 * selected entry.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.views.RecordFormController;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

public class ActionPanel extends WatermarkedPanel {
    public ActionPanel(
            RecordFormController controller,
            String title,
            ResultGridPanel grid,
            boolean showButtons
    ) {
        
        var add = new ImageButton("nuevo.png", ThemeManager.smallSpacing);
        add.setTooltip(Messages.get("agregar"));
        add.addActionListener3((ActionEvent e) -> {
            controller.showPopupAtMouse();
        });
        var view = new ImageButton("ver.png", ThemeManager.smallSpacing);
        view.setTooltip(Messages.get("irA"));
        view.addActionListener3((ActionEvent e) -> {
            controller.openSelected();
        });
        
        setLayout2(new GridBagLayout());
        // When showButtons is false the buttons are still built but never added, so the grid fills
        // the panel alone.
        if(showButtons) {
            addChild(add, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                 GridBagConstraints.NORTHEAST,
                                                 GridBagConstraints.NONE,
                                                 new Insets(5, 5, 0, 5), 0, 0));
            // Weighty 1.0 gives this cell all the spare height in column 0, so the NORTHEAST
            // anchor keeps this button directly under the add button.
            addChild(view, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0,
                                                  GridBagConstraints.NORTHEAST,
                                                  GridBagConstraints.NONE,
                                                  new Insets(0, 5, 5, 5), 0, 0));
        }
        // Spanning both rows with weights 1.0 and BOTH fill gives the grid all the extra width and
        // height.
        addChild(grid, new GridBagConstraints(1, 0, 1, 2, 1.0, 1.0,
                                              GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH,
                                              ThemeManager.smallInsets, 0, 0));
        // An empty title means no border. A null title would throw NullPointerException here.
        if(title.length() > 0) {
            setBorder2(new StyledTitledBorder(title));
        }
    }
}
