/*
 * Renders each combo list row as the default label with a RoundedBorder of thickness zero, which
 * draws no line and only pads the row by 15 pixels on every side.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.borders.RoundedBorder;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;

class ComboCellRenderer extends DefaultListCellRenderer
{
    final ComboField owner;

    ComboCellRenderer(final ComboField owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean selected, final boolean cellHasFocus)
    {
        final JComponent l = (JComponent) super.getListCellRendererComponent(list, value, index, selected, cellHasFocus);

        l.setBorder(new RoundedBorder(ThemeManager.foregroundColor, 15, 0, 0));

        return l;
    }
}
