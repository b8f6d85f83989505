package com.taltetec.G4100.ui.panels;

import java.awt.Dimension;
import java.util.GregorianCalendar;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import com.taltetec.G4100.borders.RoundedBorder;
import com.taltetec.G4100.theme.ThemeManager;

/**
 * Barra de progreso con estimación del tiempo restante.
 */
public class TimedProgressPanel extends ComponentPanel {
    String                   label         = null;   //Etiqueta personalizada
    /**
     * While startTime is null the bar is not timing, and neither the ticker nor setLabel computes
     * an estimate.
     */
    GregorianCalendar        startTime     = null;   //Hora de comienzo
    GregorianCalendar        lastUpdate    = null;   //Hora de última actualización
    TimedProgressPanel       parent        = null;   //Panel padre
    boolean                  finished      = false;  //Tarea terminada
    /**
     * The work done is taken to grow as value^exponent; 1 means linear.
     */
    double                   exponent      = 1;      //Exponente de linealidad del proceso
    
    /** Nueva barra */
    public TimedProgressPanel() { this(null); }
    
    /** Nueva barra con padre */
    public TimedProgressPanel(TimedProgressPanel parent) {
        this.parent = parent;
        setComponent(new JProgressBar());
        getProgressBar().setIndeterminate(true);
        getProgressBar().setStringPainted(true);
        getProgressBar().setString("");
        // Each panel starts its own ticker thread, which refreshes the label every 500 ms until
        // finish() is called.
        new ProgressTicker(this, "BarraProgreso").start();
    }

    /** Obtiene el componente textual */
    public JProgressBar getProgressBar() { return (JProgressBar) super.getComponent2(); }
    
    /** Muestra/oculta la barra */
    @Override public void setVisible2(boolean enable) { getProgressBar().setVisible(enable); }

    /**
     * Activa una barra linear
     * @param max Valor máximo
     */
    public void start5(int max) { startWithExponent(max, 1); }

    /**
     * Activa una barra linear o no linear (exponencial, logarítmica, etc)
     * @param max      Valor máximo; si no es positivo la barra queda indeterminada
     * @param exponent Exponente de linealidad del proceso
     */
     public void startWithExponent(final int max, final double exponent) {
        // Runs on the event thread; startTime, lastUpdate and exponent written here are also read
        // by the ticker thread.
        SwingUtilities.invokeLater(() -> {
            if (max > 0) {
                getProgressBar().setIndeterminate(false);
                getProgressBar().setMaximum(max);
                getProgressBar().setValue(0);
                if (label == null || label.length() == 0) {
                    getProgressBar().setString("0 / " + max);
                }
                // Both timestamps start as the same instance; increment replaces lastUpdate with a
                // new object and never mutates it.
                lastUpdate = startTime = new GregorianCalendar();
                TimedProgressPanel.this.exponent = exponent;
            } else {
                getProgressBar().setIndeterminate(true);
                if (label == null || label.length() == 0) {
                    getProgressBar().setString("");
                }
                // Clearing startTime stops the estimates.
                startTime = null;
            }
        });
    }
    
    /** Incrementa el valor actual de la barra */
    public void increment() {
        SwingUtilities.invokeLater(() -> {
            getProgressBar().setValue(getProgressBar().getValue() + 1);
            // The estimate extrapolates from the time of this latest step.
            lastUpdate = new GregorianCalendar();
        });
    }
    
    /** Establece el valor de la barra */
    public void setValue6(int value) {
        SwingUtilities.invokeLater(() -> getProgressBar().setValue(value));
    }
    
    /** Establece el texto de la barra */
    public void setLabel(String s) {
        SwingUtilities.invokeLater(() -> {
            label = s;
            getProgressBar().setString(label);
            // The estimate is appended only while timing is running.
            if (startTime != null) {
                updateLabel();
            }
        });
    }

    /** Actualiza el texto con el tiempo restante estimado */
    public void updateLabel() {
        // value0 keeps the real value for display; value is raised by one when a parent
        // contributes time.
        int value0 = getProgressBar().getValue();
        int value = getProgressBar().getValue();
        int max = getProgressBar().getMaximum();
        // Requires startTime and lastUpdate to be set; callers check startTime, and lastUpdate is
        // always set together with it.
        long totalTime = lastUpdate.getTimeInMillis() - startTime.getTimeInMillis();
        double parentTime = 0;
        
        //Determinamos el tiempo total según los padres
        if (parent != null && parent.startTime != null) {
            int parentValue = parent.getProgressBar().getValue();
            if (parentValue > 0) {
                int parentMax = parent.getProgressBar().getMaximum();
                // The parent's projected total is elapsed × (max/value)^exponent: 2 of 4 done in
                // 10 s with exponent 1 gives 20 s.
                parentTime = (parent.lastUpdate.getTimeInMillis()
                        - parent.startTime.getTimeInMillis())
                        * Math.pow(parentMax, parent.exponent) / Math.pow(parentValue, parent.exponent);
                value++;
                totalTime += parentTime;
            }
        }

        //Calculamos el tiempo restante
        if (value > 0) {
            // Remaining = elapsed × (max/value)^exponent − elapsed + parentTime − time since the
            // last update. For 3 of 10 done in 6 s, with 1 s since the update: 6/3×10 − 6 − 1 = 13
            // s.
            long endTime = (long) (totalTime / Math.pow(value, exponent) * Math.pow(max, exponent) - totalTime + parentTime
                                    - (new GregorianCalendar().getTimeInMillis() - lastUpdate.getTimeInMillis()));
            String timeText = "(";

            //No se puede calcular
            if (endTime < 0) {
                timeText = "";
                
            //Calculado
            } else {
                // 3 725 000 ms splits into 1 h, 2 min, 5 s and shows as "(01:02:05)". Hours are
                // left out when zero, so 65 000 ms shows "(01:05)".
                int hours = (int) (endTime / (60 * 60 * 1000));
                int mins = (int) (endTime / (60 * 1000)) - hours * 60;
                int secs = (int) (endTime / 1000) - hours * 60 * 60 - mins * 60;
                
                //Horas
                if (hours > 9) {
                    timeText += hours + ":";
                } else if (hours > 0) {
                    timeText += "0" + hours + ":";
                }
                
                //Minutos
                if (mins > 9) {
                    timeText += mins + ":";
                } else if (mins > 0) {
                    timeText += "0" + mins + ":";
                } else {
                    timeText += "00:";
                }
                
                //Segundos
                if (secs > 9) {
                    timeText += secs;
                } else {
                    timeText += "0" + secs;
                }
                
                timeText += ")";
            }
            
            // Without a label the text is "value / max" followed by the time.
            if (label == null || label.length() == 0) {
                getProgressBar().setString(value0 + " / " + max + " " + timeText);
            } else {
                getProgressBar().setString(label + " " + timeText);
            }
        }
    }
    
    /** Termina el proceso */
    public void finish() { finished = true; }
    
    /** Aplica el estilo básico */
    public void styleBar() {
        getProgressBar().setPreferredSize(new Dimension(100, 40));
        getProgressBar().setForeground(ThemeManager.brandColor);
        getProgressBar().setBackground(ThemeManager.fieldBackground);
        getProgressBar().setBorder(new RoundedBorder(
                ThemeManager.brandColor, 5, 0, 0));
    }

    /** Obtiene el componente gráfico */
    @Override public JComponent getComponent2() { return getProgressBar(); }

    /** Other name of start5: a positive maximum starts a linear bar, zero leaves it indeterminate. */
    public void setMaximum(int max) { start5(max); }

    /** Other name of start5. */
    public void setMaxValue(int max) { start5(max); }

    /** Other name of setValue6. */
    public void setCurrentValue(int value) { setValue6(value); }


    /** Other name of setValue6. */
    public void setValue(int value) { setValue6(value); }
}
