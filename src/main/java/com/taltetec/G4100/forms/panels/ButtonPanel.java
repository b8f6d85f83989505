/*
 * Builds a labelled form row around an IntegerField in one of four layouts: the field alone, the
 * field followed by a caption, or the field beside an image button whose action the caller
 * supplies. Each constructor adds one HelpLabel to labels, one control to controls and one
 * component to components, all inherited from BasePanel. The FilterCondition constructors also add
 * a menu item, with its text from the "leer" message key, to both the label's help popup and the
 * field's context menu. Choosing it speaks the label text and the current value. The Setting
 * constructor adds neither item.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ButtonBarPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

public class ButtonPanel extends BasePanel {
	
	/**
	 * Assigned only by the image-button constructor and stays null after the others. It is public
	 * so callers can reach the button after construction.
	 */
	public ImageButton emailButton;

	/**
	 * Create the panel.
	 */
	public ButtonPanel(FilterCondition condition) {
		// Takes the theme defaults, with ThemeManager.borderWidth passed in the colsWidth
		// position.
		this(condition, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight);
	}
	
	public ButtonPanel(FilterCondition condition, Font font, int colsWidth, int iconHeight) {
		super();
		labels.add(new HelpLabel(condition));
		labels.lastElement().getLabel().setFont(font);
		controls.add(new IntegerField(condition, font, colsWidth, iconHeight));
		// The field's own component is the row's component, with no wrapper panel.
		components.add(controls.lastElement().getComponent());
		// The lambda calls lastElement() when the item is chosen, not at construction, so it
		// speaks whatever label and control are last at that moment, joined by ". ". The cast on
		// the next line throws ClassCastException during construction if the field's component is
		// not a TextFieldPanel.
		labels.lastElement().helpPopup.add(new ActionMenuItem(null, Messages.get("leer"), e -> SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString())));
		((TextFieldPanel)controls.lastElement().getComponent()).contextMenu.add(new ActionMenuItem(null, Messages.get("leer"), e -> SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString())));
	}

	/**
	 * Puts the field in GridBag column 0 with a 5-pixel right inset and a HelpLabel holding
	 * labelText in column 1. The wrapping panel, not the field, becomes the row's component. This
	 * constructor passes no font or sizes.
	 */
	public ButtonPanel(FilterCondition condition, String labelText) {
		labels.add(new HelpLabel(condition));
		controls.add(new IntegerField(condition));
		WatermarkedPanel panel = new WatermarkedPanel();
		panel.setLayout2(new GridBagLayout());
		panel.addChild(controls.lastElement().getComponent(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		panel.addChild(new HelpLabel(labelText), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		components.add(panel);
		labels.lastElement().helpPopup.add(new ActionMenuItem(null, Messages.get("leer"), e -> SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString())));
		((TextFieldPanel)controls.lastElement().getComponent()).contextMenu.add(new ActionMenuItem(null, Messages.get("leer"), e -> SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString())));
	}
	
	/**
	 * Puts the field and an image button side by side in a ButtonBarPanel, which becomes the row's
	 * component.
	 */
	public ButtonPanel(FilterCondition condition, String imgName, String toolTip, ActionListener actionListener) {
		labels.add(new HelpLabel(condition));
		controls.add(new IntegerField(condition));
		ButtonBarPanel buttonBarPanel = new ButtonBarPanel();
		buttonBarPanel.addChild(controls.lastElement().getComponent());
		// The icon is 4 pixels under the toolbar height, so a height of 24 gives 20.
		emailButton = new ImageButton(imgName, ThemeManager.toolbarHeight - 4);
		emailButton.setBorderWidth(1);
		emailButton.setTooltip(toolTip);
		emailButton.addActionListener3(actionListener);
		buttonBarPanel.addChild(emailButton);
		components.add(buttonBarPanel);
		labels.lastElement().helpPopup.add(new ActionMenuItem(null, Messages.get("leer"), e -> SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString())));
		((TextFieldPanel)controls.lastElement().getComponent()).contextMenu.add(new ActionMenuItem(null, Messages.get("leer"), e -> SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString())));
	}

	/**
	 * No font is applied and no speech menu items are added on this path.
	 */
	public ButtonPanel(Setting setting) {
		super();
		labels.add(new HelpLabel(setting));
		controls.add(new IntegerField(setting));
		components.add(controls.lastElement().getComponent());
	}
}
