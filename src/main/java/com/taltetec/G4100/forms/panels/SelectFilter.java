/*
 * A filter row with one FormattedField and a label in the same font. A "leer" item is added to the
 * label's help popup and to the field component's context menu. When clicked, it speaks the label
 * text and the current value's display text joined by ". ", for example "Nombre. Ana".
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.FormattedField;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.Font;

/**
 * Editor de filtro con opción para leer el campo en voz alta.
 */
public class SelectFilter extends BasePanel {

    /**
     * Theme defaults fill the rest: bodyFont as the font, borderWidth as fontSize, toolbarHeight
     * as pageWidth.
     */
    public SelectFilter(FilterCondition condition) {
        this(condition, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight);
    }

    public SelectFilter(FilterCondition condition, Font textFont, int fontSize, int pageWidth) {

        //establecer el editor por defecto para el campo
        labels.add(new HelpLabel(condition));
        // The label reuses the field's font, so both always match.
        labels.lastElement().getLabel().setFont(textFont);
        // As the only control, this field is what lastElement returns in both "leer" actions. The
        // later context-menu cast expects its component to be a TextFieldPanel.
        controls.add(new FormattedField(condition, textFont, fontSize, pageWidth));
        components.add(controls.lastElement().getComponent());
        //leer el campo en voz alta desde el menú
        labels.lastElement().helpPopup.addItem(new ActionMenuItem(null, Messages.get("leer"), e -> SpeechUtil.speak(labels.lastElement().getLabelText() + ". " + controls.lastElement().getValue().getDisplayText())));
        ((TextFieldPanel) controls.lastElement().getComponent()).contextMenu.addItem(new ActionMenuItem(null, Messages.get("leer"), e -> SpeechUtil.speak(labels.lastElement().getLabelText() + ". " + controls.lastElement().getValue().getDisplayText())));

    }

}
