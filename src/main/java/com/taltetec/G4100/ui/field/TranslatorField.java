/*
 * Edits free text in a TextAreaPanel and exchanges it as a TextValue. The FilterCondition
 * constructors add a context-menu item that translates the current text and a help item, while the
 * Setting constructor adds neither and leaves the font untouched. The one-argument FilterCondition
 * constructor passes the theme's body font, border width and toolbar height.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.dashboard.FieldTooltip;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.tables.Languages;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.TextAreaPanel;

import java.awt.Font;

public class TranslatorField extends BaseField {

	public TranslatorField(FilterCondition fc) {
		this(fc, com.taltetec.G4100.theme.ThemeManager.bodyFont, com.taltetec.G4100.theme.ThemeManager.borderWidth, com.taltetec.G4100.theme.ThemeManager.toolbarHeight);
	}

	public TranslatorField(FilterCondition fc, Font f, int b, int th) {

		super(fc, new TextAreaPanel());

		getTextModel().textArea().setFont(f);

		// traducir by context menu
		getTextModel().contextMenu.addChild(new ActionMenuItem(null, Messages.get("traducir"),
		(e) 
		-> {
			// Translation runs only when a language is picked, and its key names the target. A
			// blank result after trimming leaves the text as it was.
			ReferenceValue language = com.taltetec.G4100.search.AccountSearch.select(Languages.create());
			if (language != null) {
				String translatedText = com.taltetec.G4100.search.WebSearch.translateText(TranslatorField.this.getValue().asText(), language.getKey()).trim();
				if (!translatedText.isEmpty()) {
					setValue2(new TextValue(translatedText));
				}
			}
		}));
		getTextModel().contextMenu.addChild(new ActionMenuItem(null, Messages.get("ayuda"), (e) -> FieldTooltip.showFieldTooltip(this.getContext().component, getTextModel())));
	}

	public TranslatorField(Setting setting) {
		super(setting, new TextAreaPanel());
	}

	public TextAreaPanel getTextModel() {
		return (TextAreaPanel) super.getComponent();
	}

	@Override
	public void clear2() {
		getTextModel().clear();
	}

	@Override
	public void reset() {
		getTextModel().focus();
	}

	@Override
	public void addFocusListener2(java.awt.event.FocusListener f) {
		getTextModel().addFocusListener4(f);
	}

	@Override
	public void addKeyListener2(java.awt.event.KeyListener k) {
		getTextModel().addKeyListener6(k);
	}

	@Override
	public void attachListeners() {
		getTextModel().resetKeyListeners();
	}

	@Override
	public void setValue2(Value value) {
		// Non-text values are ignored rather than clearing the area, so the previous text stays.
		if (!(value instanceof TextValue)) {
			return;
		}

		getTextModel().setText6(((TextValue) value).getText());
	}

	@Override
	public Value getValue() {
		return new TextValue(getTextModel().getText4());
	}

	@Override
	public ComponentPanel getComponent() {
		return getTextModel();
	}

	@Override
	public void onActivate() {
		// Selecting all on activation lets the next typing replace the whole text.
		getTextModel().textArea().selectAll();
	}

}
