package com.taltetec.G4100.ui.panels;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import com.taltetec.G4100.layoutEditor.ScreenLayoutEditor;

/**
 * Panel de tabs del editor de pantallas; F6 pulsa el boton de guardar.
 * 
 */
public class ShortcutPanel extends WatermarkedPanel
{
    FillToolBar controlPanel;
    public TabbedPanel pageTabs;

    /**
     * The add-tab button opens the parent's page menu at offset 10,10 from the button itself.
     */
    public ShortcutPanel(final ScreenLayoutEditor parent)
    {
	controlPanel = new FillToolBar(parent);
	pageTabs = new TabbedPanel((e) -> parent.buildPageMenu().show(
		pageTabs.addTabButton, 10, 10));

	setLayout2(new BorderLayout());
	addChild(controlPanel, BorderLayout.NORTH);
	addChild(pageTabs, BorderLayout.CENTER);
	ShortcutAction action = new ShortcutAction(this);
	String key = "F6";
	KeyStroke keyStroke = KeyStroke.getKeyStroke(key);
	// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT: F6 fires while this panel or any of its children has focus.
	getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, key);
	getPanel().getActionMap().put(key, action);
    }
}
