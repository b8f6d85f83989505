/*
 * Wraps a themed JSlider and turns each change of the slider's state into a call to every
 * registered ActionListener, passing a null event. The value and bound methods hand their
 * arguments straight to the slider. Listeners are kept in order and stay registered for the life
 * of the panel.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JSlider;

import com.taltetec.G4100.slider.ThemedSliderUI;
import com.taltetec.G4100.theme.ThemeManager;

public class SliderPanel extends ComponentPanel {

    public SliderPanel() {
        setComponent(new JSlider());
        getSlider().setUI(new ThemedSliderUI(getSlider()));
        getSlider().setBackground(ThemeManager.buttonColors.background);
        setSize2(new Dimension(ThemeManager.dialogWidth, ThemeManager.scrollBarWidth));
        // Assigned before the change listener is attached, so that listener always finds a vector
        // to loop over.
        listeners = new Vector<ActionListener>();
        // JSlider fires this on every value change, including each step of a drag and changes made
        // through setValue3 or a bound setter.
        getSlider().addChangeListener((c) -> {
            for(ActionListener al : listeners) {
                // Listeners get no event, so they learn the new position by calling getValue8.
                al.actionPerformed(null);
            }
        });
    }

    Vector<ActionListener> listeners;

    public JSlider getSlider() {
        return (JSlider)super.getComponent();
    }

    public int getValue8() {
        return getSlider().getValue();
    }

    public void setValue3(int value) {
        getSlider().setValue(value);
    }

    /**
     * The slider's model keeps the value in range, so raising the minimum to 50 while the value is
     * 20 also moves the value to 50 and fires the listeners.
     */
    public void setMinimum2(int value) {
        getSlider().setMinimum(value);
    }

    public void setMaximum2(int value) {
        getSlider().setMaximum(value);
    }

    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }

    @Override
    public JComponent getComponent() {
        return getSlider();
    }
}
