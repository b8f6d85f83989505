/*
 * Toggle button panel styled from ThemeManager.toggleColors. Each constructor creates the button,
 * either with text or with icons, and then calls initButton, which turns focus off, adds the hover
 * listener, sets the palette colors and refreshes the UI. Icons come in four states (normal,
 * rollover, selected and rollover-selected), each loaded by IconLoader from one image name and two
 * palette colors. setIconsEnabled reloads all four with an enabled flag. The remaining members
 * forward to the selection, listener and tooltip methods under other names.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

public class ToggleButtonPanel extends ComponentPanel {
    /**
     * Color set for the foreground, background and icon tinting. Both constructors take it from
     * ThemeManager.toggleColors before any icon is loaded.
     */
    com.taltetec.G4100.theme.ExtendedThemeColors palette;
    /**
     * Image name for the icons. It stays null for text buttons until setIcons or setIconsEnabled
     * replaces a null with comodin.png.
     */
    String iconName = null;
    /**
     * Icon width and height in pixels. It stays 0 unless setIcons was called, and setIconsEnabled
     * reuses it.
     */
    int iconSize;

    public ToggleButtonPanel(String text) {
        // A null text gives an unlabeled button instead of passing null to the JToggleButton
        // constructor.
        if (text == null) {
            setComponent(new JToggleButton());
        } else {
            setComponent(new JToggleButton(text));
        }

        toggleButton().setFont(ThemeManager.bodyFont);

        // Must be set before initButton, which reads the palette's colors.
        palette = ThemeManager.toggleColors;
        initButton();
    }

    public ToggleButtonPanel(String iconName, int iconSize) {
        // Set before setIcons because setIcons passes palette colors to IconLoader; if the order
        // were reversed, setIcons would read a null palette.
        this.palette = ThemeManager.toggleColors;
        setComponent(new JToggleButton());
        toggleButton().setFont(ThemeManager.bodyFont);
        setIcons(iconName, iconSize);
        initButton();
    }

    private void initButton() {
        toggleButton().setFocusPainted(false);
        // Not focusable, so clicking the toggle leaves keyboard focus where it was.
        toggleButton().setFocusable(false);
        toggleButton().addMouseListener(new ButtonHoverListener(this));

        // Reads the selection state only here, giving the thumb color to a selected button and the
        // foreground color otherwise. A newly created JToggleButton is unselected.
        if (toggleButton().isSelected()) {
            toggleButton().setForeground(palette.thumb);
        } else {
            toggleButton().setForeground(palette.foreground);
        }

        toggleButton().setBackground(palette.background);
        // Reinstalls the UI delegate from the current look and feel after the explicit properties
        // above have been set.
        SwingUtilities.updateComponentTreeUI(toggleButton());
    }

    public void setIcons(String iconName, int iconSize) {
        this.iconSize = iconSize;
        this.iconName = iconName;

        // A null name falls back to comodin.png, so IconLoader receives a file name from this
        // method.
        if (this.iconName == null) {
            this.iconName = "comodin.png";
        }

        // The states pair different colors: normal uses rounded and border, selected uses animated
        // and track, and both rollover states share enabled and hover.
        toggleButton().setIcon(IconLoader.load(this.iconName, this.iconSize, this.iconSize, palette.rounded, palette.border).getIcon());
        toggleButton().setRolloverIcon(IconLoader.load(this.iconName, this.iconSize, this.iconSize, palette.enabled, palette.hover).getIcon());
        toggleButton().setSelectedIcon(IconLoader.load(this.iconName, this.iconSize, this.iconSize, palette.animated, palette.track).getIcon());
        toggleButton().setRolloverSelectedIcon(IconLoader.load(this.iconName, this.iconSize, this.iconSize, palette.enabled, palette.hover).getIcon());
    }

    public JToggleButton toggleButton() {
        return (JToggleButton) super.getComponent2();
    }

    public void addActionListener5(ActionListener l) {
        toggleButton().addActionListener(l);
    }

    /**
     * Null becomes an empty label, the same way setToolTipText2 handles a null tooltip.
     */
    public void setText8(String s) {
        if (s == null) {
            toggleButton().setText("");
        } else {
            toggleButton().setText(s);
        }
    }

    public void setSelected3(boolean b) {
        toggleButton().setSelected(b);
    }

    public boolean isSelected3() {
        return toggleButton().isSelected();
    }

    public void setToolTipText2(String s) {
        if (s == null) {
            toggleButton().setToolTipText("");
        } else {
            toggleButton().setToolTipText(s);
        }
    }

    /**
     * Like setIcons, but it passes b and the palette's disabledBackground to IconLoader for all
     * four states. It keeps the current iconName and iconSize, so a text-only button needs
     * setIcons first to get a real size.
     */
    public void setIconsEnabled(boolean b) {
        if (iconName == null) {
            iconName = "comodin.png";
        }

        toggleButton().setIcon(IconLoader.load(this.iconName, this.iconSize, this.iconSize, palette.rounded, palette.border, b, palette.disabledBackground).getIcon());
        toggleButton().setRolloverIcon(IconLoader.load(this.iconName, this.iconSize, this.iconSize, palette.enabled, palette.hover, b, palette.disabledBackground).getIcon());
        toggleButton().setSelectedIcon(IconLoader.load(this.iconName, this.iconSize, this.iconSize, palette.animated, palette.track, b, palette.disabledBackground).getIcon());
        toggleButton().setRolloverSelectedIcon(IconLoader.load(this.iconName, this.iconSize, this.iconSize, palette.enabled, palette.hover, b, palette.disabledBackground).getIcon());
    }

    @Override
    public JComponent getComponent2() {
        return toggleButton();
    }

    /** Other name of setSelected3. */
    public void setSelected(boolean b) { setSelected3(b); }

    /** Other name of isSelected3. */
    public boolean isToggled() { return isSelected3(); }

    /** Other name of isSelected3. */
    public boolean isButtonSelected() { return isSelected3(); }

    /** Other name of addActionListener5. */
    public void addButtonListener(ActionListener l) { addActionListener5(l); }

    /** Other name of setToolTipText2. */
    public void setButtonToolTip(String s) { setToolTipText2(s); }

    /** Other name of isSelected3, for a toggle used as a mode switch (the edit wand). */
    public boolean isWandOn() { return isSelected3(); }

    /** Other name of setSelected3. */
    public void setWandOn(boolean b) { setSelected3(b); }


    /** Other name of addActionListener5. */
    public void addActionListener(ActionListener l) { addActionListener5(l); }

    /** Other name of addActionListener5. */
    public void addActionHandler(ActionListener l) { addActionListener5(l); }

    /** Other name of addActionListener5. */
    public void addClickListener(ActionListener l) { addActionListener5(l); }

    /** Other name of setToolTipText2. */
    public void setTooltip(String s) { setToolTipText2(s); }


    /** Other name of setSelected3. */
    public void setToggled(boolean b) { setSelected3(b); }

    /** Other names of the listener, state and hint members above, as the sales and tax views call them. */
    public void addButtonMouseListener(java.awt.event.MouseListener l) { toggleButton().addMouseListener(l); }

    /**
     * These forward through the alias methods above. A change to addButtonListener, isToggled,
     * setToggled or setTooltip therefore also changes these.
     */
    public void addSelectionListener(ActionListener l) { addButtonListener(l); }

    public void addToggleListener(ActionListener l) { addButtonListener(l); }

    public boolean isSelected() { return isToggled(); }

    public void setSelected2(boolean b) { setToggled(b); }

    public void setHint(String s) { setTooltip(s); }

    /** Fixes the button's size. */
    public void setButtonSize(java.awt.Dimension size) {
        // Only the preferred and minimum sizes are fixed, so a layout that honors the maximum size
        // can still stretch the button.
        toggleButton().setPreferredSize(size);
        toggleButton().setMinimumSize(size);
    }

    /** Other names of addActionListener5, as the line editors wire their toolbar toggles. */
    public void addListener(ActionListener l) { addActionListener5(l); }

    public void onClick(ActionListener l) { addActionListener5(l); }

    /** Other names of toggleButton, setSelected3 and isSelected3. */
    public JToggleButton getButton() { return toggleButton(); }

    /**
     * setChecked, isChecked and setEditable all act on the selection state only; none of them
     * changes whether the button responds to clicks.
     */
    public void setChecked(boolean b) { setSelected3(b); }

    public boolean isChecked() { return isSelected3(); }

    /** Shows the toggle pressed (true) or released, as an edit-mode button is set. */
    public void setEditable(boolean b) { setSelected3(b); }
}
