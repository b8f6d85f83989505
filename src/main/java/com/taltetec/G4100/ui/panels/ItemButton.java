package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

import com.taltetec.G4100.datetime.ImageValue;

/**
 * Botón que muestra una imagen escalada con el texto en la parte inferior.
 */
public class ItemButton extends ComponentPanel {
    ImageValue item         = null; //Imagen a mostrar
    /**
     * The resized copy is valid only for cachedWidth × cachedHeight; -1 forces a resize on first
     * paint.
     */
    ImageValue cachedImage  = null; //Imagen redimensionada
    int        cachedWidth  = -1;   //Anchura anterior
    int        cachedHeight = -1;   //Altura anterior

    /** Nuevo botón */
    public ItemButton() {
        setComponent(new ItemButtonPainter(this, ""));
    }
    
    /** Obtiene el botón */
    public JButton getButton() { return (JButton) super.getComponent2(); }

    /** Establece el texto del botón */
    public void setText9(String text) { getButton().setText(text); }
    
    /** Establece la imagen del botón */
    public void setItem(ImageValue item) {
        this.item = item;
        // Dropping the cache makes the next paint resize the new item.
        cachedImage = null;
    }
    
    /** Agrega un listener  */
    public void addActionListener7(ActionListener action) { getButton().addActionListener(action); }
    
    /** Devuelve el botón principal del panel */
    @Override public JComponent getComponent2() { return getButton(); }
}
