/*
 * Single-line text field that holds only TextValue values, built from a filter condition, a
 * Setting or a bare capacity. The condition constructors also add context-menu items to translate
 * the text and to show help for the column. Key handlers for product search and suggestions are
 * added only when addKeyHandlers is called.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.search.WebSearch;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.tables.Languages;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.filter.DocumentFactory;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.dashboard.FieldTooltip;
import com.taltetec.G4100.datetime.ReferenceValue;

import java.awt.Font;

/**
 * Campo de texto basico de una linea.
 */
public class TranslatableTextField extends BaseTextField {

    /**
     * Campo de texto de una linea
     */
    public TranslatableTextField(final FilterCondition condition) {
        // Uses the theme defaults for font, border and margins.
        this(condition, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight);
    }

    public TranslatableTextField(final FilterCondition condition, Font bold, int borderWidth, int margins) {
        // The panel width is capped at 80, while the document still uses the full column type. For
        // example, a type of 120 gives a capacity of 80 and a document built with 120.
        this(condition, bold, borderWidth, margins, Math.min(condition.column.getType(), 80));
    }

    public TranslatableTextField(final FilterCondition condition, Font bold, int borderWidth, int margins, int capacity) {
        super(condition, bold, borderWidth, margins, capacity);

        getInput().setDocument3(DocumentFactory.createLimitedDocument(condition.column.getType()));

        // Translate asks for a language from the Languages catalog and translates the current text
        // with the chosen key. A cancelled pick does nothing.
        getInput().contextMenu.add(new ActionMenuItem(null, Messages.get("traducir"), e -> {
            ReferenceValue dicc = AccountSearch.pickAccountFrom(Languages.create());
            if (dicc != null) {
                String txt = WebSearch.translateText(getValue2().asText(), dicc.getKey()).trim();

                // A blank translation leaves the text unchanged.
                if (!txt.isEmpty()) {
                    setValue2(new TextValue(txt));
                }
            }
        }));

        getInput().contextMenu.add(new ActionMenuItem(null, Messages.get("ayuda"), e -> FieldTooltip.showFieldTooltip(getContext().column, getInput())));
    }

    /**
     * Campo de texto de una linea
     */
    public TranslatableTextField(final Setting setting) {
        // This path adds no context-menu items.
        super(setting);
        getInput().setDocument3(DocumentFactory.createLimitedDocument(setting.maxLength));
    }

    /**
     * Campo de texto de una linea
     */
    public TranslatableTextField(int capacity) {
        this(capacity, true);
    }

    /**
     * Campo de texto de una linea
     */
    public TranslatableTextField(int capacity, boolean enableValidation) {
        super(capacity);
        // With validation off, the panel keeps the document it was built with.
        if (enableValidation) {
            getInput().setDocument3(DocumentFactory.createLimitedDocument(capacity));
        }
    }

    @Override
    public void setValue2(Value val) {
        // Values that are not TextValue are silently ignored, as with LookupKeyAdapter results.
        if (!(val instanceof TextValue)) {
            return;
        }
        getInput().setValue4((TextValue) val);
    }

    public TextValue getValue2() {
        return new TextValue(getInput().getText5());
    }

    /**
     * No constructor calls this. Each call adds another pair of listeners, so calling it twice
     * doubles every reaction.
     */
    public void addKeyHandlers() {
        getInput().addKeyListener7(new LookupKeyAdapter(this));

        TextFieldPanel inputBox = getInput();
        getInput().addKeyListener7(new SuggestKeyAdapter(this, inputBox));
    }

    @Override
    public Value getValue() {
        return getValue2();
    }

    /** Other name of getValue2: the text typed, as a value. */
    public TextValue getTextValue() { return getValue2(); }
}
