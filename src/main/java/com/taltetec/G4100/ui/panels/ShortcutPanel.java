package com.taltetec.G4100.ui.panels;

import java.awt.BorderLayout;

import javax.swing.KeyStroke;

import com.taltetec.G4100.layoutEditor.ScreenLayoutEditor;

/**
 * Panel de tabs del editor de pantallas; F6 pulsa el boton de guardar.
 * 
 */
public class ShortcutPanel extends WatermarkedPanel
{
    FillToolBar controlPanel;
    public TabbedPanel actionButton;

    /**
     * The add-tab button opens the parent's page menu at offset 10,10 from the button itself.
     */
    public ShortcutPanel(final ScreenLayoutEditor parent)
    {
	controlPanel = new FillToolBar(parent);
	actionButton = new TabbedPanel((e) -> parent.buildPageMenu().show(
		actionButton.addTabButton, 10, 10));

	setLayout2(new BorderLayout());
	addChild(controlPanel, BorderLayout.NORTH);
	addChild(actionButton, BorderLayout.CENTER);
	ShortcutAction action = new ShortcutAction(this);
	String key = "F6";
	KeyStroke keyStroke = KeyStroke.getKeyStroke(key);
	// Input map condition 0 is WHEN_FOCUSED, so F6 fires only while this panel has focus.
	getPanel().getInputMap(0).put(keyStroke, key);
	getPanel().getActionMap().put(key, action);
    }
}
