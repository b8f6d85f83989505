/*
 * Builds a labelled row around a CampoFecha control tied to a FilterCondition or a Setting. The
 * condition path sets the label font, passes the font and sizes to the field, and adds a
 * "leer"-keyed menu item to the help popup and the context menu that speaks the label and the
 * value. The Setting path adds only the label, the control and its component.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Font;

public class ComboPanel extends BasePanel {

	/**
	 * Create the panel.
	 */
	public ComboPanel(FilterCondition condition) {
		this(condition, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight);
	}
	
	public ComboPanel(FilterCondition condition, Font font, int colsWidth, int iconHeight) {
		labels.add(new HelpLabel(condition));
		labels.lastElement().getLabel().setFont(font);
		// The cast two lines down requires this field's component to be a TextFieldPanel.
		controls.add(new CampoFecha(condition, font, colsWidth, iconHeight));
		components.add(controls.lastElement().getComponent());
		// The label and control are looked up each time the item is chosen, not captured at
		// construction.
		labels.lastElement().helpPopup.add(new ActionMenuItem(null, Messages.get("leer"), e -> SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString())));
		((TextFieldPanel)controls.lastElement().getComponent()).contextMenu.add(new ActionMenuItem(null, Messages.get("leer"), e -> SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString())));
	}

	public ComboPanel(Setting setting) {
		labels.add(new HelpLabel(setting));
		controls.add(new CampoFecha(setting));
		components.add(controls.lastElement().getComponent());
	}

}
