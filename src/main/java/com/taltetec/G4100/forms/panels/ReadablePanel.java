/*
 * Builds a labelled row around a ListEditor from a FilterCondition or a Setting. Both constructors
 * add a "leer"-keyed menu item to the label's help popup and the editor's context menu. Choosing
 * it speaks the label text, ". ", and the current value. No font or sizes are passed on either
 * path.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.ui.field.ListEditor;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

public class ReadablePanel extends BasePanel {

	/**
	 * Create the panel.
	 */
	public ReadablePanel(FilterCondition condition) {
		super();
		labels.add(new HelpLabel(condition));
		controls.add(new ListEditor(condition));
		components.add(controls.lastElement().getComponent());
		// The lambda reads lastElement() when the item is chosen, so it speaks whatever label and
		// control are last then. The cast on the next line needs the editor's component to be a
		// TextFieldPanel.
		labels.lastElement().helpPopup.add(new ActionMenuItem(null, Messages.get("leer"), e -> SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString())));
		((TextFieldPanel)controls.lastElement().getComponent()).contextMenu.add(new ActionMenuItem(null, Messages.get("leer"), e -> SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString())));
	}

	public ReadablePanel(Setting setting) {
		super();
		labels.add(new HelpLabel(setting));
		controls.add(new ListEditor(setting));
		components.add(controls.lastElement().getComponent());
		// Same speech items as the condition path, so Setting rows here can also be read aloud.
		labels.lastElement().helpPopup.add(new ActionMenuItem(null, Messages.get("leer"), e -> SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString())));
		((TextFieldPanel)controls.lastElement().getComponent()).contextMenu.add(new ActionMenuItem(null, Messages.get("leer"), e -> SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString())));
	}
}
