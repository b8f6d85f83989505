package com.taltetec.G4100.ui.panels;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;

/** Casilla de verificación con iconos propios */
public class CheckBoxPanel extends ComponentPanel {

    /** Nuevo selector */
    public CheckBoxPanel(String text) {
        setComponent(new JCheckBox(text));
        getCheckBox().setFont(ThemeManager.bodyFont);
        // Both icons are tinted with the foreground colour; setColor reloads them in another
        // colour.
        getCheckBox().setIcon(IconLoader.load("cbNoSeleccionado.png", ThemeManager.iconSize, ThemeManager.iconSize,
                false, ThemeManager.foregroundColor).image);
        getCheckBox().setSelectedIcon(IconLoader.load("cbSeleccionado.png",
                ThemeManager.iconSize, ThemeManager.iconSize, false, ThemeManager.foregroundColor).image);
        // Enter moves focus forward; removeKeyListeners also removes this listener.
        addKeyListener8(new CheckBoxEnterListener(this));
        // Gaining focus scrolls the box into view.
        getCheckBox().addFocusListener(new CheckBoxFocusListener(this));
    }
    
    /** Obtiene el componente textual */
    public JCheckBox getCheckBox() { return (JCheckBox) super.getComponent2(); }
    
    /** ¿Está activo? */
    public boolean isChecked() { return getCheckBox().isSelected(); }

    /** Activa/desactiva */
    public void setChecked(boolean enable) { getCheckBox().setSelected(enable); }
    
    /** Devuelve el foco al campo básico */
    @Override public void focus() { getCheckBox().requestFocus(); }
    
    /** Listener para perder el foco */
    public void addFocusLostListener(FocusListener focus) {
        // Fires on every change, whether checked or unchecked, and passes a null event, so the
        // listener must accept null.
        getCheckBox().addItemListener(e -> focus.focusLost(null));
    }

    /** Agrega un listener de teclado */
    public void addKeyListener8(KeyListener key) {
        getCheckBox().addKeyListener(key);
    }
    
    /** Elimina los listeners de teclado */
    public void removeKeyListeners() {
        // Removes every key listener on the check box, including the Enter handler added in the
        // constructor.
        for (KeyListener k : getCheckBox().getKeyListeners()) {
            getCheckBox().removeKeyListener(k);
        }
    }
    /** Agrega una acción */
    public void addActionListener8(ActionListener listener) {
        getCheckBox().addActionListener(listener);
    }
    
    /** Cambia el color del texto */
    public void setColor(Color color) {
        // Changes the text colour and reloads both icons in the same colour.
        getCheckBox().setForeground(color);
        getCheckBox().setIcon(IconLoader.load("cbNoSeleccionado.png", ThemeManager.iconSize, ThemeManager.iconSize,
                false, color).image);
        getCheckBox().setSelectedIcon(IconLoader.load("cbSeleccionado.png",
                ThemeManager.iconSize, ThemeManager.iconSize, false, color).image);
    }

    /** Estilo personalizado */
    public void applyStyle() {
        getCheckBox().setOpaque(false);
        getCheckBox().setFont(ThemeManager.bodyFont.deriveFont(14f));
        getCheckBox().setForeground(ThemeManager.fieldBackground);
        // Fixed 18 px icons loaded without a colour argument replace the tinted ones.
        getCheckBox().setIcon(IconLoader.load("cbNoSeleccionado.png", 18, 18).image);
        getCheckBox().setSelectedIcon(IconLoader.load("cbSeleccionado.png", 18, 18).image);
        getCheckBox().setIconTextGap(15);
    }

    /** Obtiene el componente gráfico */
    @Override public JComponent getComponent2() { return getCheckBox(); }

    /** Other name of isChecked. */
    public boolean isSelected() { return isChecked(); }

    /** Other name of setChecked. */
    public void setSelected(boolean enable) { setChecked(enable); }

    /** Other name of addActionListener8. */
    public void addActionHandler(ActionListener listener) { addActionListener8(listener); }


    /** Other name of addActionListener8. */
    public void addActionListener(ActionListener listener) { addActionListener8(listener); }


    /** Other name of getCheckBox. */
    public JCheckBox getSwingComponent() { return getCheckBox(); }

    /** Other name of addMouseListener2. */
    public void addMouseHandler(java.awt.event.MouseListener listener) { addMouseListener2(listener); }

    /** Other names of the listener, state and enabling members above, as the field rows call them. */
    public void addFocusListener(FocusListener listener) { getCheckBox().addFocusListener(listener); }

    public void addKeyHandler(KeyListener key) { addKeyListener8(key); }

    public void addKeyListener(KeyListener key) { addKeyListener8(key); }

    public JCheckBox getButton() { return getCheckBox(); }

    public boolean isActive() { return isEnabled2(); }

    /** Whether the user can change the box. */
    public boolean isEditable() { return getCheckBox().isEnabled(); }

    public boolean isSelected2() { return isChecked(); }

    public void setFieldEnabled(boolean enabled) { setEnabled2(enabled); }
}
