/*
 * Opens an accept/cancel dialog in which the user edits one text per language, chosen in a combo
 * whose first entry stands for the default text. The work is done on a clone of the given map,
 * keyed by each language's value and by null for the default text, and the caller's map is left
 * unchanged. Each combo change first saves the editor's text under the entry shown before, then
 * loads the text of the new one. Accept saves the current entry too and returns the clone; cancel
 * returns null.
 */
package com.taltetec.G4100.ui.picker;

import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Languages;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.TranslatableTextField;
import com.taltetec.G4100.ui.field.TranslatorField;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * UI for editing a field's translations in different languages.
 */
public class TranslationEditor {
	
	public static HashMap editTranslations(HashMap translations, Field field, String defaultText) {
		Vector idiomas = Languages.create().getElementos();
		Vector cadenas = new Vector();
		// Index 0 is the default text, so combo index i > 0 maps to language i - 1 in idiomas.
		cadenas.add("");
		Iterator idioms = idiomas.iterator();
		while (idioms.hasNext()) {
			cadenas.add(((ReferenceValue) idioms.next()).getTag().getText());
		}
		ComboField combolang = new ComboField();
		combolang.addItems(cadenas);
		// value holds the index whose text is in the editor; the listener reads it as the previous
		// entry before moving on.
		combolang.value = 0;
		WatermarkedPanel panel = new WatermarkedPanel();
		BaseField entrada;
		// Lookup fields get a TranslatableTextField that is placed directly; other fields get a
		// TranslatorField inside a 600x400 scroll panel.
		if (field instanceof LookupField) {
			entrada = new TranslatableTextField(new FilterCondition(field));
		} else {
			entrada = new TranslatorField(new FilterCondition(field));
		}
		entrada.setValue2(new TextValue(defaultText));
		// assemble interface
		panel.setLayout2(new GridBagLayout());
		panel.addChild(new HelpLabel(Messages.get("idioma")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		panel.addChild(combolang, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		if (field instanceof LookupField) {
			panel.addChild(entrada.getComponent(), new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
		} else {
			ScrollPanel sp = new ScrollPanel(entrada.getComponent());
			sp.setSize2(new Dimension(600, 400));
			panel.addChild(sp, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
		}
		// add listeners
		HashMap copia = (HashMap) translations.clone();
		// defaultText replaces any null-keyed entry already in the map.
		copia.put(null, defaultText);
		combolang.addActionListener2(e -> {
				int seleccion = ((Integer) combolang.value).intValue();
				if (seleccion == 0) {		// in list, default text is index 0 but stored under null
					copia.put(null, entrada.getValue().asText());
				} else {
					// An empty translation removes that language's entry, while an empty default
					// text is stored as an empty string.
					if (entrada.getValue().asText().isEmpty()) {
						copia.remove(((ReferenceValue) idiomas.elementAt(seleccion - 1)).getValue6());
					} else {
						copia.put(((ReferenceValue) idiomas.elementAt(seleccion - 1)).getValue6(), entrada.getValue().asText());
					}
				}
				// For example, moving from entry 0 to entry 2 stores the editor's text under null,
				// then shows the text kept for the second language.
				int seleccion2 = combolang.getSelectedIndex3();
				if (seleccion2 == 0) {
					entrada.setValue2(new TextValue((String) copia.get(null)));
				} else {
					entrada.setValue2(new TextValue((String) copia.get(((ReferenceValue) idiomas.elementAt(seleccion2 - 1)).getValue6())));
				}
				combolang.value = seleccion2;
			} );
		if (Dialogs.acceptCancelPanel(panel, Messages.get("traducciones")) == 0) {
			// The listener saves text only when the combo changes, so the entry still in the
			// editor is committed here before the map is returned.
			int seleccion = ((Integer) combolang.value).intValue();
			if (seleccion == 0) {		// in list, default text is index 0 but stored under null
				copia.put(null, entrada.getValue().asText());
			} else {
				if (entrada.getValue().asText().isEmpty()) {
					copia.remove(((ReferenceValue) idiomas.elementAt(seleccion - 1)).getValue6());
				} else {
					copia.put(((ReferenceValue) idiomas.elementAt(seleccion - 1)).getValue6(), entrada.getValue().asText());
				}
			}
			return copia;
		} else return null;
	}

}
