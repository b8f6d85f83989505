package com.taltetec.G4100.ui.panels;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComponent;

import com.taltetec.G4100.borders.RoundedBorder;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeColors;
import com.taltetec.G4100.theme.ThemeManager;

/**
 * Botón con imagen.
 */
public class ImageButton extends ComponentPanel {
    /**
     * Every constructor must set this before styleButton or the icon loaders read it.
     */
    ThemeColors style;                          //Estilo
    String      iconName       = null;          //Nombre del icono
    int         iconSize;                       //Tamaño del icono
    Image       icon           = null;          //Icono del botón
    Image       rolloverIcon   = null;          //Icono del botón al pasar el ratón
    
    /** Nuevo botón con texto */
    public ImageButton(String text) { this(text, ThemeManager.buttonColors); }
    
    /** Nuevo botón con texto y fuente */
    public ImageButton(String text, Font font) {
        // The font is applied after the chained constructor, so it replaces the bodyFont set by
        // styleButton.
        this(text, ThemeManager.buttonColors);
        setFont2(font);
    }
    
    /** Nuevo botón */
    public ImageButton(String text, ThemeColors style) {
        this.style = style;
        setComponent(new JButton(text));
        styleButton();
    }
    
    /** Nuevo botón con icono */
    public ImageButton(String iconName, int iconSize) {
        this(iconName, iconSize, ThemeManager.buttonColors);
    }
    
    /** Nuevo botón con icono y estilo */
    public ImageButton(String text, int size, ThemeColors style) {
        this.style = style;
        setComponent(new JButton());
        setIcon2(text, size);
        styleButton();
    }
    
    /** Nuevo botón con icono especial */
    public ImageButton(String text, String img, int fontSize, int imgSize, ThemeColors style) {
        this.style = style;
        if (img != null) {
            icon = IconLoader.load(img, imgSize, imgSize, style.rounded, style.border).getImage().getImage();
            rolloverIcon = IconLoader.load(img, imgSize, imgSize, style.enabled, style.hover).getImage().getImage();
        }
        setComponent(new ImageButtonPainter(this, imgSize));
        // text and fontSize reach setIcon2 as the icon name and size.
        setIcon2(text, fontSize);
        styleButton();
    }

    /** Establece la fuente */
    public void setFont2(Font font) { getButton().setFont(font); }
    
    //Estilo
    private void styleButton() {
        getButton().setFont(ThemeManager.bodyFont);
        getButton().setBackground(style.background);
        getButton().setForeground(style.foreground);
        getButton().setFocusPainted(false);
        // The button never takes keyboard focus.
        getButton().setFocusable(false);
        // Runs once per constructor, so each button gets a single hover listener.
        getButton().addMouseListener(new ImageButtonHoverListener(this));
    }

    /** Obtiene el botón */
    public JButton getButton() { return (JButton) super.getComponent2(); }
    
    /** Agrega una acción al botón */
    public void addActionListener3(ActionListener al) { getButton().addActionListener(al); }
    
    /** Agrega un listener al ratón */
    @Override public void addMouseListener2(MouseListener listener) { getButton().addMouseListener(listener); }
    
    /** Establece el texto del botón */
    public void setText5(String text) { getButton().setText(text); }
            
    /**
     * Establece el icono del botón con nuevos colores.
     * @param iconName Nombre del icono
     * @param size Tamaño
     */
    public void setIcon2(String iconName, int size) {
        // A null name falls back to "comodin.png". The rollover and disabled icons share the
        // enabled/hover colours.
        this.iconName = iconName;
        iconSize = size;
        if (this.iconName == null) {
            this.iconName = "comodin.png";
        }
        getButton().setIcon(IconLoader.load(this.iconName, iconSize, iconSize,
                style.rounded, style.border).getImage());
        getButton().setRolloverIcon(IconLoader.load(this.iconName, iconSize, iconSize,
                style.enabled, style.hover).getImage());
        getButton().setDisabledIcon(IconLoader.load(this.iconName, iconSize, iconSize,
                style.enabled, style.hover).getImage());
    }
    
    /**
     * Establece el icono del botón con un solo color.
     * @param iconName Nombre del icono
     * @param size  Tamaño
     * @param color Color
     */
    public void setIconWithColor(String iconName, int size, Color color) {
        // Same as setIcon2, but one colour tints all three icons.
        this.iconName = iconName;
        iconSize = size;
        if (this.iconName == null) {
            this.iconName = "comodin.png";
        }
        getButton().setIcon(IconLoader.load(this.iconName, iconSize, iconSize,
                style.rounded, color).getImage());
        getButton().setRolloverIcon(IconLoader.load(this.iconName, iconSize, iconSize,
                style.enabled, color).getImage());
        getButton().setDisabledIcon(IconLoader.load(this.iconName, iconSize, iconSize,
                style.enabled, color).getImage());
    }
    
    /** Establece un borde redondeado. @param width Anchura */
    public void setBorderWidth(int width) {
        // The border colour comes from the style's disabledText.
        setBorder2(new RoundedBorder(style.disabledText, width));
    }

    /** Other name of setTooltip. */
    public void setHint(String text) {
        setTooltip(text);
    }

    /** Establece el tooltip */
    public void setTooltip(String text) {
        // A null tooltip is stored as an empty string.
        if (text == null) {
            getButton().setToolTipText("");
        } else {
            getButton().setToolTipText(text);
        }
    }

    /** Regenera los iconos según el estado activo */
    public void setActive(boolean active) {
        // Reuses the last icon name and size; iconSize is still 0 if no icon was ever set.
        if (iconName == null) {
            iconName = "comodin.png";
        }
        getButton().setIcon(IconLoader.load(iconName, iconSize, iconSize,
                style.rounded, style.border, active,
                style.disabledBackground).getImage());
        getButton().setRolloverIcon(IconLoader.load(iconName, iconSize, iconSize,
                style.enabled, style.hover, active,
                style.disabledBackground).getImage());
        getButton().setDisabledIcon(IconLoader.load(iconName, iconSize, iconSize,
                style.enabled, style.hover, active,
                style.disabledBackground).getImage());
    }
    
    /** Devuelve el botón principal del panel */
    @Override public JComponent getComponent2() { return getButton(); }

    /** Other name of addActionListener3. */
    public void addActionListener(ActionListener al) { addActionListener3(al); }

    /** Other name of addActionListener3. */
    public void addClickListener(ActionListener al) { addActionListener3(al); }

    /** Other name of setText5. */
    public void setText(String text) { setText5(text); }

    /** Other name of setText5. */
    public void showValue(String text) { setText5(text); }

    /** Other name of setText5. */
    public void setCaption(String text) { setText5(text); }

    /** Other name of setTooltip. */
    public void setToolTip(String text) { setTooltip(text); }

    /** Other name of setIcon2. */
    public void setIcon(String iconName, int size) { setIcon2(iconName, size); }

    /** Other name of setIcon2. */
    public void setIconFile(String iconName, int size) { setIcon2(iconName, size); }


    /** Other name of addActionListener3. */
    public void addActionHandler(ActionListener al) { addActionListener3(al); }

    /** Other name of addActionListener3. */
    public void addAction(ActionListener al) { addActionListener3(al); }


    /** Other name of addActionListener3. */
    public void addClickHandler(ActionListener al) { addActionListener3(al); }

    /** Other name of addActionListener3. */
    public void onClick(ActionListener al) { addActionListener3(al); }

    /** Other name of addActionListener3. */
    public void onAction(ActionListener al) { addActionListener3(al); }

    /** Other name of addMouseListener2: the listener that opens the button's context menu. */
    public void addContextMenuListener(MouseListener listener) { addMouseListener2(listener); }

    /** Other name of setText5. */
    public void setLabel(String text) { setText5(text); }

    /** Other name of addActionListener3, as the line editors wire their toolbar buttons. */
    public void addListener(ActionListener al) { addActionListener3(al); }

    /** Other name of addMouseListener2: a right-click menu on the button. */
    public void addListener(MouseListener listener) { addMouseListener2(listener); }

    /** Fixes the button's size. */
    public void setButtonSize(java.awt.Dimension size) {
        getButton().setPreferredSize(size);
        getButton().setMinimumSize(size);
    }

    /** Other name of setVisible2. */
    public void setDisplayed(boolean visible) { setVisible2(visible); }

    /** Other name of addMouseListener2, as the desktop's tile headers take their menus. */
    public void addActionListener(MouseListener listener) { addMouseListener2(listener); }
}
