/*
 * A fixed-size password entry that wraps a JPasswordField. Its width is one character more than
 * the column count, and its size, minimum, maximum and preferred sizes are all set to the same
 * value, so layouts that honour them keep it fixed. The constructor wires Enter to move focus,
 * focus gain to scroll the field into view, and a hotkey listener. applyStyle later installs a
 * rounded UI that can show placeholder text, and it enlarges the field by the padding.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.text.PlainDocument;

public class PasswordField extends ComponentPanel
{
    // set to non-null value to show placeholder text when empty
    public String placeholder = null;

    public PasswordField(final int columns)
    {
        // This form passes the theme's borderWidth as charWidth and toolbarHeight as height.
        this(columns, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight);
    }

    int columns;
    int charWidth;
    int height;
    Font font;

    public PasswordField(final int columns, final Font font, final int charWidth, final int height)
    {
        this.columns = columns;
        this.charWidth = charWidth;
        this.height = height;
        this.font = font;

        setComponent(new JPasswordField());

        getTextField().setFont(font);
        // For example, columns 10 and charWidth 8 give (10 * 8) + 8 = 88 pixels, used for all four
        // sizes.
        getTextField().setSize(new Dimension((columns * charWidth) + charWidth, height));
        getTextField().setMinimumSize(new Dimension((columns * charWidth) + charWidth, height));
        getTextField().setMaximumSize(new Dimension((columns * charWidth) + charWidth, height));
        getTextField().setPreferredSize(new Dimension((columns * charWidth) + charWidth, height));

        addKeyListener3(new TransferFocusKeyAdapter(this));
        addFocusListener3(new ScrollOnFocusListener(this));

        getTextField().addKeyListener(new PasswordHotkeyListener(this));
    }

    public JPasswordField getTextField()
    {
        return ((JPasswordField) super.getComponent2());
    }

    public void setText2(final String text)
    {
        // A null text clears the field instead of being passed to setText.
        if (text == null)
        {
            clear();
        }
        else
        {
            getTextField().setText(text);
        }
    }

    public String getText()
    {
        // getPassword returns a char array, which is joined into a String; an empty field gives an
        // empty string.
        return String.valueOf(getTextField().getPassword());
    }

    @Override
    public void focus()
    {
        getTextField().requestFocus();
    }

    public void addFocusListener3(final FocusListener focus)
    {
        getTextField().addFocusListener(focus);
    }

    public void addKeyListener3(final KeyListener key)
    {
        getTextField().addKeyListener(key);
    }

    public void removeKeyListeners()
    {
        // This removes every key listener on the field, including the two the constructor adds.
        final KeyListener[] keys = getTextField().getKeyListeners();

        for (final KeyListener key : keys)
            getTextField().removeKeyListener(key);
    }

    public void setDocument2(final PlainDocument document)
    {
        getTextField().setDocument(document);
    }

    public void clear()
    {
        getTextField().setText("");
    }

    public void applyStyle()
    {
        final int padding = 12;
        final int arcRadius = 10;

        // The width follows the constructor's rule plus padding on both sides, so 88 becomes 88 +
        // 24 = 112, and a height of 30 becomes 54.
        final int width = (columns * charWidth) + charWidth + 2 * padding;
        final int height = this.height + 2 * padding;

        // The UI is installed before the font, border and colours are set, so installing it cannot
        // replace them. Padding is also the placeholder's x offset, so the hint starts where typed
        // text starts inside the empty border.
        getTextField().setUI(new PlaceholderPasswordUI(this, arcRadius, padding));
        getTextField().setFont(ThemeManager.bodyFont.deriveFont(14f));
        getTextField().setBorder(BorderFactory.createEmptyBorder(padding, padding, padding, padding));
        getTextField().setForeground(ThemeManager.foregroundColor);
        getTextField().setBackground(ThemeManager.fieldBackground);
        getTextField().setDisabledTextColor(Color.GRAY);

        getTextField().setSize(new Dimension(width, height));
        getTextField().setMinimumSize(new Dimension(width, height));
        getTextField().setMaximumSize(new Dimension(width, height));
        getTextField().setPreferredSize(new Dimension(width, height));
    }

    @Override
    public JComponent getComponent2()
    {
        return getTextField();
    }
}
