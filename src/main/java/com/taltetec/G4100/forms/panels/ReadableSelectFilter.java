/*
 * A filter row with one GroupedCodeField, whose label uses the same font as the field. A "leer"
 * item is added to both the label's help popup and the field's text context menu. That item speaks
 * the label text and the current value's display text joined by ". ", for example "Estado.
 * Activo", and reads both at click time.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.GroupedCodeField;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.HelpLabel;

import java.awt.Font;

/**
 * Editor de filtro con opción para leer el campo en voz alta.
 */
public class ReadableSelectFilter extends BasePanel {

    /**
     * Defaults come from ThemeManager: bodyFont as the font, borderWidth as fontSize and
     * toolbarHeight as pageWidth.
     */
    public ReadableSelectFilter(FilterCondition condition) {
        this(condition, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight);
    }

    public ReadableSelectFilter(FilterCondition condition, Font textFont, int fontSize, int pageWidth) {

        //establecer el editor por defecto para el campo
        labels.add(new HelpLabel(condition));
        labels.lastElement().getLabel().setFont(textFont);
        // This is the only control. So lastElement, used by the later "leer" actions, always
        // refers to this field.
        controls.add(new GroupedCodeField(condition, textFont, fontSize, pageWidth));
        // The field's component is the only entry in components; there is no button bar.
        components.add(controls.lastElement().getComponent());
        //leer el campo en voz alta desde el menú
        labels.lastElement().helpPopup.addItem(new ActionMenuItem(null, Messages.get("leer"), e -> SpeechUtil.speak(labels.lastElement().getLabelText() + ". " + controls.lastElement().getValue().getDisplayText())));
        ((GroupedCodeField) controls.lastElement()).textField.contextMenu.addItem(new ActionMenuItem(null, Messages.get("leer"), e -> SpeechUtil.speak(labels.lastElement().getLabelText() + ". " + controls.lastElement().getValue().getDisplayText())));

    }

}
