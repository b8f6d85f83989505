/*
 * Split pane wrapper with the basic UI, a 10-pixel divider, no one-touch arrows and the theme
 * background. The four setters place another panel's component in a side. JSplitPane treats top
 * and left as the same slot, and bottom and right as the other, so the orientation only decides
 * how they are laid out.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.theme.ThemeManager;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class SplitPanel extends ComponentPanel {
    public SplitPanel(int orientation) { //JSplitPane.VERTICAL_SPLIT|JSplitPane.HORIZONTAL_SPLIT
        setComponent(new JSplitPane());

        // Replaces the look-and-feel delegate with BasicSplitPaneUI, so the divider is drawn by
        // the basic UI.
        splitPane().setUI(new BasicSplitPaneUI());
        splitPane().setOrientation(orientation);
        splitPane().setOneTouchExpandable(false);
        splitPane().setDividerSize(10);
        splitPane().setBackground(ThemeManager.backgroundColor);

        // Removes toggleFocus from the parent action map that the UI installs, so its key binding
        // finds no action and focus does not jump between the sides.
        splitPane().getActionMap().getParent().remove("toggleFocus");
    }

    public JSplitPane splitPane() {
        return (JSplitPane) super.getComponent2();
    }

    public void setTopComponent2(ComponentPanel topComponent) {
        splitPane().setTopComponent(topComponent.getComponent2());
    }

    public void setBottomComponent2(ComponentPanel bottomComponent) {
        splitPane().setBottomComponent(bottomComponent.getComponent2());
    }

    public void setLeftComponent2(ComponentPanel leftComponent) {
        splitPane().setLeftComponent(leftComponent.getComponent2());
    }

    public void setRightComponent2(ComponentPanel rightComponent) {
        splitPane().setRightComponent(rightComponent.getComponent2());
    }

    @Override
    public JComponent getComponent2() {
        return splitPane();
    }
}
