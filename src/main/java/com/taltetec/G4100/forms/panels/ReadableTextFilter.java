/*
 * A text filter row built on a DateRangePanel, with separate fonts for the label and the field. A
 * "leer" item is added to the label's help popup and to the field component's context menu. When
 * clicked, it speaks the label text, then ". ", then the current value's display text, all read at
 * that moment.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.DateRangePanel;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.Font;

/**
 * Editor de filtro de texto con opción para leer el campo en voz alta.
 */
public class ReadableTextFilter extends BasePanel {

    /**
     * The default text width is 40.
     */
    public ReadableTextFilter(FilterCondition condition) {
        this(condition, 40);
    }

    public ReadableTextFilter(FilterCondition condition, int textWidth) {
        // All other defaults come from ThemeManager: bodyFont for both field and label,
        // borderWidth as fontSize, toolbarHeight as pageWidth.
        this(condition, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight, textWidth, ThemeManager.bodyFont);
    }

    public ReadableTextFilter(FilterCondition condition, Font textFont, int fontSize, int pageWidth, int textWidth, Font labelFont) {

        //establecer el editor por defecto para el campo
        labels.add(new HelpLabel(condition));
        // The label font is set apart from the field's textFont, so callers can style them
        // differently.
        labels.lastElement().getLabel().setFont(labelFont);
        // textWidth is passed only to the field. The later cast to TextFieldPanel relies on
        // getComponent returning that type for this field.
        controls.add(new DateRangePanel(condition, textFont, fontSize, pageWidth, textWidth));
        // The single component goes straight into components.
        components.add(controls.lastElement().getComponent());
        //leer el campo en voz alta desde el menú
        labels.lastElement().helpPopup.addItem(new ActionMenuItem(null, Messages.get("leer"), e -> SpeechUtil.speak(labels.lastElement().getLabelText() + ". " + controls.lastElement().getValue().getDisplayText())));
        ((TextFieldPanel) controls.lastElement().getComponent()).contextMenu.addItem(new ActionMenuItem(null, Messages.get("leer"), e -> SpeechUtil.speak(labels.lastElement().getLabelText() + ". " + controls.lastElement().getValue().getDisplayText())));

    }

}
