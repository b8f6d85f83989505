package com.taltetec.G4100.ui.panels;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

import com.taltetec.G4100.theme.ThemeManager;

/**
 * Botón de navegación cuyo estilo, tamaño y sangría dependen del nivel.
 */
public class TabButton extends ImageButton {
    public String    description = "";           //Descripción
    int             level;                      //Nivel

    /** Nuevo botón */
    public TabButton(String iconName, String description, int level) {
        // The level picks the third and fifth arguments: 0 uses sectionGap/panelColors, 1 uses
        // lineGap/inputColors, and any other value uses columnGap/menuColors.
        super(iconName, description,
              level == 0 ? ThemeManager.sectionGap : level == 1 ? ThemeManager.lineGap : ThemeManager.columnGap,
              ThemeManager.padding,
              level == 0 ? ThemeManager.panelColors : level == 1 ? ThemeManager.inputColors : ThemeManager.menuColors);
        this.level = level;
        styleButton();
    }
    
    //Estilo
    private void styleButton() {
        getButton().setForeground(style.foreground);
        getButton().setBackground(style.background);
        // The left inset grows by 5 px per level, so level 2 gives 15 px.
        setBorder2(BorderFactory.createEmptyBorder(5, 5 + level * 5, 5, 5));
        getButton().setHorizontalAlignment(SwingConstants.LEFT);
    }
    

    /** Shows or hides the item, as the menu's search filter does. */
    public void setVisibleItem(boolean visible) {
        setVisible2(visible);
    }

    public boolean isVisibleItem() {
        return isVisible2();
    }

    /** Marks the item with the highlight colour of its style, or restores its background. */
    public void setHighlighted(boolean highlighted) {
        getButton().setBackground(highlighted ? style.highlight : style.background);
    }

    /** Makes action the one thing a click on the button does. */
    public void setAction(java.awt.event.ActionListener action) {
        for (java.awt.event.ActionListener l : getButton().getActionListeners()) getButton().removeActionListener(l);
        if (action != null) addActionListener3(action);
    }

    /** Whether keyboard navigation may stop on this item: only the items shown. */
    public boolean isSelectable() {
        return isVisibleItem();
    }
}
