package com.taltetec.G4100.ui.panels;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * An action bound to a key stroke on one component: building it registers it in the component's
 * focused input map, so the stroke runs actionPerformed while the component has the focus, ahead
 * of the component's own bindings for that stroke.
 */
public abstract class BaseAction extends AbstractAction {

	public BaseAction(JComponent component, KeyStroke stroke) {
		component.getInputMap(JComponent.WHEN_FOCUSED).put(stroke, this);
		component.getActionMap().put(this, this);
	}
}
