package com.taltetec.G4100.ui.panels;

import javax.swing.JComponent;
import javax.swing.JProgressBar;

/** Barra de progreso general. */
public class ProgressBarPanel extends ComponentPanel {
    
    /** Nueva barra de progreso */
    public ProgressBarPanel(int orientation, String defaultValue) {
        setComponent(new JProgressBar(orientation));
        // The bar stays indeterminate until setMaximumValue gets a positive maximum.
        getProgressBar().setIndeterminate(true);
        // Text is painted only for a non-null, non-empty default; otherwise no string is shown.
        if (defaultValue != null && !defaultValue.isEmpty()) {
            getProgressBar().setStringPainted(true);
            getProgressBar().setString(defaultValue);
        }
    }

    /** Obtiene el componente textual */
    public JProgressBar getProgressBar() { return (JProgressBar) super.getComponent2(); }
    
    /** Muestra/oculta la barra */
    @Override public void setVisible2(boolean enable) { getProgressBar().setVisible(enable); }

    /** Establece el valor máximo; si no es positivo la barra queda indeterminada */
    public void setMaximumValue(int value) {
        // A positive maximum makes the bar determinate and resets it to 0. Zero or negative goes
        // back to indeterminate and keeps the old maximum.
        if (value > 0) {
            getProgressBar().setIndeterminate(false);
            getProgressBar().setMaximum(value);
            getProgressBar().setValue(0);
        } else {
            getProgressBar().setIndeterminate(true);
        }
    }
    
    /** Establece el valor de la barra */
    public void setValue5(int value) {
        getProgressBar().setValue(value);
    }
    
    /** Establece el texto de la barra */
    public void setText(String s) {
        getProgressBar().setString(s);
    }

    /** Obtiene el componente gráfico */
    @Override public JComponent getComponent2() { return getProgressBar(); }


    /** Other name of setValue5. */
    public void setValue(int value) { setValue5(value); }

    /** Other name of getProgressBar, as the replay timeline reads it. */
    public JProgressBar getSlider() { return getProgressBar(); }

    /** Told when the bar's value changes. */
    public void addChangeListener(javax.swing.event.ChangeListener listener) {
        getProgressBar().addChangeListener(listener);
    }
}
