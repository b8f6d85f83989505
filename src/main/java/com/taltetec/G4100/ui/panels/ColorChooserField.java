/*
 * A colour swatch: a square, opaque label whose background is the chosen colour, so getColor and
 * setColor just read and write that background. When editable, a click opens the colour dialog
 * seeded with the current colour, stores the result and notifies the single action listener.
 * Disabling the label blocks picking.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.LineBorder;

public class ColorChooserField extends ComponentPanel
{
    ActionListener actionListener = null;

    public ColorChooserField()
    {
        this(true, ThemeManager.toolbarHeight);
    }

    public ColorChooserField(final boolean canEdit)
    {
        this(canEdit, ThemeManager.toolbarHeight);
    }

    public ColorChooserField(final boolean canEdit, final int height)
    {
        setComponent(new JLabel());

        // The swatch is height by height pixels. setOpaque is needed, or the label would not paint
        // its background and the colour would not show.
        getLabel().setPreferredSize(new Dimension(height, height));
        getLabel().setOpaque(true);
        getLabel().setBorder(new LineBorder(ThemeManager.foregroundColor));

        if (canEdit)
            getLabel().addMouseListener(new ColorSwatchMouseAdapter(this));
    }

    public void pickColor()
    {
        // A swatch switched off with setValue(false) keeps its colour.
        if (!getLabel().isEnabled())
            return;
        setColor(Dialogs.pickColor(getLabel().getBackground()));
        // The listener is called with a null event, so it must not read the event.
        if (actionListener != null)
            actionListener.actionPerformed(null);
    }

    public void setColor(final Color color)
    {
        getLabel().setBackground(color);
    }

    public Color getColor()
    {
        return getLabel().getBackground();
    }

    /** Other names of setColor and getColor, as the element editor's controller calls them. */
    public void setValue(final Color color)
    {
        setColor(color);
    }

    public Color getValue()
    {
        return getColor();
    }

    /** Lets the colour be picked or not (the controller switches it off for lines). */
    public void setValue(final boolean enabled)
    {
        getLabel().setEnabled(enabled);
    }

    public JLabel getLabel()
    {
        // This has to call super.getComponent2, because the override below calls getLabel and
        // would otherwise recurse without end.
        return ((JLabel) super.getComponent2());
    }

    public void setActionListener(final ActionListener listener)
    {
        // Only one listener is kept. A later call replaces it, and null turns notification off.
        this.actionListener = listener;
    }

    @Override
    public JComponent getComponent2()
    {
        return getLabel();
    }
}
